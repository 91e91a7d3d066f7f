package dev.dravimex.storagelogger.persistence;

import dev.dravimex.storagelogger.model.ContainerDetail;
import dev.dravimex.storagelogger.model.ContainerSnapshot;
import dev.dravimex.storagelogger.model.ItemAggregate;
import dev.dravimex.storagelogger.model.ItemLocation;
import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.model.TrackedContainerKey;
import dev.dravimex.storagelogger.model.TrackedContainerSummary;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The tracked containers of one scope. Work that reads or writes the database returns a future;
 * a refused request (a reserved or blank area name) completes it exceptionally.
 */
public interface StorageRepository extends AutoCloseable {
    StorageScope scope();

    boolean isTracked(TrackedContainerKey key);

    CompletableFuture<TrackResult> trackSnapshot(ContainerSnapshot snapshot);

    /**
     * Completes with false when the container was not tracked.
     */
    CompletableFuture<Boolean> untrackContainer(TrackedContainerKey key);

    /**
     * A null categoryFilter searches every area.
     */
    CompletableFuture<List<ItemAggregate>> searchItems(String query, String categoryFilter, int limit, int offset);

    /**
     * Newest first.
     */
    CompletableFuture<List<ItemLocation>> getItemLocations(String itemId, String categoryFilter, int limit, int offset);

    /**
     * Completes with null for a container that is not tracked.
     */
    CompletableFuture<ContainerDetail> getContainerDetail(TrackedContainerKey key);

    /**
     * Completes with the stored name of the area.
     */
    CompletableFuture<String> createCategory(String category);

    /**
     * The area's containers move to "Other".
     */
    CompletableFuture<Boolean> deleteCategory(String category);

    CompletableFuture<List<String>> listCategories();

    CompletableFuture<List<TrackedContainerSummary>> listTrackedContainers(int limit, int offset);

    /**
     * "Other" for a container that is not tracked.
     */
    String getCategory(TrackedContainerKey key);

    @Override
    void close();

    record TrackResult(TrackOutcome outcome) {
    }

    /**
     * INSERTED for a first save, UPDATED when the snapshot hash changed, UNCHANGED otherwise.
     */
    enum TrackOutcome {
        INSERTED,
        UPDATED,
        UNCHANGED
    }
}
