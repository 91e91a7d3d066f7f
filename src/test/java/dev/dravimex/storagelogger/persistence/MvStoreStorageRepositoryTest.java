/*
 * Runs MvStoreStorageRepository against a file in a JUnit temporary directory, covering tracking
 * outcomes, untracking, item search and locations, area management and reopening the file. Most
 * repository calls return CompletableFutures that get joins, so each assertion sees finished work;
 * isTracked and getCategory answer directly. Every snapshot passes through SnapshotHasher.withHash
 * first, and the outcomes line up with what that hash follows: a new capture time alone gives
 * UNCHANGED, while a changed count or area gives UPDATED.
 */
package dev.dravimex.storagelogger.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dravimex.storagelogger.model.ContainerSlotEntry;
import dev.dravimex.storagelogger.model.ContainerSnapshot;
import dev.dravimex.storagelogger.model.ItemAggregate;
import dev.dravimex.storagelogger.model.ItemLocation;
import dev.dravimex.storagelogger.model.NestedItemEntry;
import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.model.StorageScopeType;
import dev.dravimex.storagelogger.model.TrackedContainerKey;
import dev.dravimex.storagelogger.persistence.StorageRepository.TrackOutcome;
import dev.dravimex.storagelogger.persistence.StorageRepository.TrackResult;
import dev.dravimex.storagelogger.util.SnapshotHasher;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MvStoreStorageRepositoryTest {
    /**
     * Every key is built from this scope's id, and its storageFileStem names the database file.
     */
    private static final StorageScope SCOPE = new StorageScope(StorageScopeType.SINGLEPLAYER, "/saves/World", "uuid");
    private static final String DIAMOND = "minecraft:diamond";
    /**
     * A and B are single chests five blocks apart in the overworld, so they are separate
     * containers.
     */
    private static final TrackedContainerKey A = key(0);
    private static final TrackedContainerKey B = key(5);

    /**
     * JUnit gives each test its own empty directory, so tests share no data, while two opens
     * inside one test reach the same file.
     */
    @TempDir
    Path dir;

    private static TrackedContainerKey key(int x) {
        return TrackedContainerKey.canonical(SCOPE.id(), "minecraft:overworld", new BlockPos(x, 64, 0), null, "chest");
    }

    /**
     * Slot 0 holds the diamonds, slot 1 optionally 64 of otherItem, and nestedDiamonds, when not
     * zero, sit at index 0 inside slot 2; capacity is 27.
     */
    private static ContainerSnapshot snapshot(TrackedContainerKey key, String area, long time, long diamonds, long nestedDiamonds, String otherItem) {
        List<ContainerSlotEntry> slots = otherItem == null
                ? List.of(new ContainerSlotEntry(0, DIAMOND, "Diamond", diamonds, null))
                : List.of(new ContainerSlotEntry(0, DIAMOND, "Diamond", diamonds, null), new ContainerSlotEntry(1, otherItem, "Cobblestone", 64, null));
        List<NestedItemEntry> nested = nestedDiamonds == 0 ? List.of() : List.of(new NestedItemEntry(2, 0, DIAMOND, "Diamond", nestedDiamonds, null));
        return SnapshotHasher.withHash(new ContainerSnapshot(key, "", area, time, 27, slots, nested, ""));
    }

    /**
     * join rethrows a failed future as CompletionException, which the area test asserts on.
     */
    private static <T> T get(CompletableFuture<T> future) {
        return future.join();
    }

    private MvStoreStorageRepository open() {
        return new MvStoreStorageRepository(SCOPE, this.dir.resolve(SCOPE.storageFileStem() + ".mv.db"));
    }

    /**
     * Fails unless exactly one aggregate came back, printing the list so the failure shows what
     * matched.
     */
    private static ItemAggregate only(List<ItemAggregate> items) {
        assertEquals(1, items.size(), items.toString());
        return items.get(0);
    }

    @Test
    void trackUpdateUnchangedAndUntrack() {
        try (MvStoreStorageRepository repository = open()) {
            assertEquals(TrackOutcome.INSERTED, get(repository.trackSnapshot(snapshot(A, "Other", 1, 10, 0, null))).outcome());
            // The same diamonds at a later time give UNCHANGED; then 12 diamonds, and then area
            // Other changed to Mine, each give UPDATED.
            assertEquals(TrackOutcome.UNCHANGED, get(repository.trackSnapshot(snapshot(A, "Other", 2, 10, 0, null))).outcome());
            assertEquals(TrackOutcome.UPDATED, get(repository.trackSnapshot(snapshot(A, "Other", 3, 12, 0, null))).outcome());
            assertEquals(TrackOutcome.UPDATED, get(repository.trackSnapshot(snapshot(A, "Mine", 4, 12, 0, null))).outcome());
            // The partial query diam still finds diamonds, and the total is 12, not 22, so later
            // snapshots of a container are not added to earlier ones.
            ItemAggregate diamond = only(get(repository.searchItems("diam", null, 10, 0)));
            assertEquals(12, diamond.totalCount());
            assertEquals(1, diamond.containerCount());
            assertTrue(repository.isTracked(A));

            assertTrue(get(repository.untrackContainer(A)));
            // A second untrack of the same key reports false, as nothing is left to remove.
            assertFalse(get(repository.untrackContainer(A)));
            assertFalse(repository.isTracked(A));
            // An empty query matches all items, so this shows no item entries outlive the
            // container.
            assertTrue(get(repository.searchItems("", null, 10, 0)).isEmpty());
            assertTrue(get(repository.getItemLocations(DIAMOND, null, 10, 0)).isEmpty());
            assertNull(get(repository.getContainerDetail(A)));
        }
    }

    @Test
    void locationsNewestFirstAndAreaFilter() {
        try (MvStoreStorageRepository repository = open()) {
            get(repository.trackSnapshot(snapshot(A, "Mine", 1_000, 5, 2, null)));
            get(repository.trackSnapshot(snapshot(B, "Other", 3_000, 4, 0, "minecraft:cobblestone")));

            List<ItemLocation> locations = get(repository.getItemLocations(DIAMOND, null, 10, 0));
            // B, captured at 3000, comes before A, captured at 1000: newest first.
            assertEquals(List.of(B, A), locations.stream().map(ItemLocation::key).toList());
            // A's 7 diamonds split into 5 in slots and 2 nested, while its detail view sums them.
            assertEquals(5, locations.get(1).countHere());
            assertEquals(2, locations.get(1).nestedCountHere());
            assertEquals(7, get(repository.getContainerDetail(A)).items().get(0).totalCount());

            // 11 is A's 5 plus 2 nested plus B's 4.
            assertEquals(11, get(repository.searchItems("diamond", null, 10, 0)).get(0).totalCount());
            // With area Mine only A counts, so B's cobblestone drops out and diamonds total 7.
            ItemAggregate mine = only(get(repository.searchItems("", "Mine", 10, 0)));
            assertEquals(DIAMOND, mine.itemId());
            assertEquals(7, mine.totalCount());
            assertEquals("minecraft:cobblestone", only(get(repository.searchItems("cobble", null, 10, 0))).itemId());
        }
    }

    @Test
    void areasCreateDeleteAndReservedNames() {
        try (MvStoreStorageRepository repository = open()) {
            // Names are trimmed before they are stored and returned.
            assertEquals("Mine", get(repository.createCategory("  Mine ")));
            // The reserved name is refused in lowercase as well.
            assertThrows(CompletionException.class, () -> get(repository.createCategory("all")));
            // Blank never makes an area of its own.
            repository.createCategory(" ").handle((name, error) -> name).join();
            // Other is listed though it was never created.
            assertEquals(List.of("Mine", "Other"), get(repository.listCategories()));
            // Neither the fallback area Other nor All can be deleted.
            for (String refused : List.of("Other", "All")) {
                assertThrows(CompletionException.class, () -> get(repository.deleteCategory(refused)));
            }
            get(repository.trackSnapshot(snapshot(A, "Mine", 1, 3, 0, null)));
            get(repository.trackSnapshot(snapshot(B, "MINE", 1, 4, 0, null)));

            // B was stored under MINE, yet deleting Mine moves it to Other too, so area names
            // match regardless of case.
            assertTrue(get(repository.deleteCategory("Mine")));
            assertEquals("Other", repository.getCategory(A));
            assertEquals("Other", repository.getCategory(B));
            assertEquals(List.of("Other"), get(repository.listCategories()));
            assertTrue(get(repository.searchItems("", "Mine", 10, 0)).isEmpty());
            // 7 is A's 3 plus B's 4, now all in Other.
            assertEquals(7, only(get(repository.searchItems("", "Other", 10, 0))).totalCount());
        }
    }

    @Test
    void reopenedFileKeepsItsData() {
        List<CompletableFuture<TrackResult>> queued;
        try (MvStoreStorageRepository repository = open()) {
            get(repository.trackSnapshot(snapshot(A, "Mine", 1, 3, 0, null)));
            // Saves still queued when the repository closes land, and their futures complete.
            queued = List.of(repository.trackSnapshot(snapshot(B, "Other", 1, 1, 0, null)), repository.trackSnapshot(snapshot(B, "Other", 2, 2, 0, null)));
        }
        // The second queued save, 2 diamonds at time 2, completed as UPDATED after close;
        // orTimeout makes a future that never completes fail within 5 seconds instead of hanging.
        assertEquals(TrackOutcome.UPDATED, queued.get(1).orTimeout(5, TimeUnit.SECONDS).join().outcome());
        try (MvStoreStorageRepository repository = open()) {
            assertTrue(repository.isTracked(A));
            assertTrue(repository.isTracked(B));
            assertEquals("Mine", repository.getCategory(A));
            assertTrue(get(repository.listCategories()).contains("Mine"));
            // 5 is A's 3 plus B's latest 2, from the saves that landed during close.
            assertEquals(5, only(get(repository.searchItems("diamond", null, 10, 0))).totalCount());
            // Same contents at a new time are still UNCHANGED after reopening, so the stored state
            // survived.
            assertEquals(TrackOutcome.UNCHANGED, get(repository.trackSnapshot(snapshot(A, "Mine", 2, 3, 0, null))).outcome());
        }
    }
}
