/*
 * Keeps a disk-backed index of container snapshots and of the items inside them, using an H2
 * MVStore file whose string-keyed maps hold Gson JSON records. Every asynchronous operation runs
 * on one single-thread executor, so each read-modify-write sequence over several maps finishes
 * before the next starts. Auto-commit is off, so each mutating operation ends with an explicit
 * commit. Tracking a snapshot first subtracts the container's previous per-item counts from the
 * item totals and location lists, then stores the new record and adds the new counts. Searches and
 * lookups read those derived maps, then filter, score, sort and page the results. An in-memory map
 * of snapshot hashes, filled at startup, lets unchanged snapshots be skipped and lets isTracked
 * answer on the caller's thread.
 */
package dev.dravimex.storagelogger.persistence;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.dravimex.storagelogger.model.ContainerDetail;
import dev.dravimex.storagelogger.model.ContainerItemEntry;
import dev.dravimex.storagelogger.model.ContainerSlotEntry;
import dev.dravimex.storagelogger.model.ContainerSnapshot;
import dev.dravimex.storagelogger.model.ItemAggregate;
import dev.dravimex.storagelogger.model.ItemLocation;
import dev.dravimex.storagelogger.model.NestedItemEntry;
import dev.dravimex.storagelogger.model.StorageScope;
import dev.dravimex.storagelogger.model.TrackedContainerKey;
import dev.dravimex.storagelogger.model.TrackedContainerSummary;
import dev.dravimex.storagelogger.util.SearchTokenizer;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

public final class MvStoreStorageRepository implements StorageRepository {
    private static final Gson GSON = new Gson();
    /**
     * Anonymous TypeToken subclasses keep the generic element type that erasure would drop, so
     * Gson builds record objects rather than generic maps when reading these lists.
     */
    private static final Type SLOT_LIST_TYPE = new TypeToken<List<SlotRecord>>() {
    }.getType();
    private static final Type NESTED_LIST_TYPE = new TypeToken<List<NestedRecord>>() {
    }.getType();
    private static final Type LOCATION_LIST_TYPE = new TypeToken<List<LocationCountRecord>>() {
    }.getType();

    private final StorageScope scope;
    private final ExecutorService executor;
    private final MVStore store;
    /**
     * Container id to ContainerRecord JSON.
     */
    private final MVMap<String, String> containers;
    /**
     * Container id to the JSON list of its top-level slot records.
     */
    private final MVMap<String, String> containerSlots;
    /**
     * Container id to the JSON list of items found inside items in its slots.
     */
    private final MVMap<String, String> nestedSlots;
    /**
     * Item id to a DictionaryRecord whose normalized text is what search queries are scored
     * against.
     */
    private final MVMap<String, String> itemDictionary;
    /**
     * Item id to an AggregateRecord summing that item over every tracked container.
     */
    private final MVMap<String, String> itemTotals;
    /**
     * Item id to a JSON list with one LocationCountRecord per container that holds the item.
     */
    private final MVMap<String, String> itemLocations;
    /**
     * Lowercased category key to the display name it was first registered with.
     */
    private final MVMap<String, String> categories;
    /**
     * Container id to its last stored snapshot hash. It is read by isTracked on caller threads and
     * written on the executor thread, hence a concurrent map.
     */
    private final ConcurrentMap<String, String> trackedHashes = new ConcurrentHashMap<>();

    public MvStoreStorageRepository(StorageScope scope, Path dbFile) {
        this.scope = scope;
        // One worker thread means the private Sync methods never run at the same time, and tasks
        // run in submission order.
        this.executor = Executors.newSingleThreadExecutor(new RepositoryThreadFactory(scope));
        try {
            // Missing parent directories are created before the store opens. A failure here
            // surfaces as an IllegalStateException from the constructor.
            Files.createDirectories(dbFile.getParent());
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to create storage directory", exception);
        }
        this.store = new MVStore.Builder()
                .fileName(dbFile.toAbsolutePath().toString())
                .autoCommitDisabled()
                .compress()
                .open();
        this.containers = store.openMap("containers");
        this.containerSlots = store.openMap("container_slots");
        this.nestedSlots = store.openMap("nested_slots");
        this.itemDictionary = store.openMap("item_dictionary");
        this.itemTotals = store.openMap("item_totals");
        this.itemLocations = store.openMap("item_locations");
        this.categories = store.openMap("categories");
        // Load known snapshot hashes and register any categories used by stored containers.
        boolean categoryMigrationChanged = false;
        // Each stored container's category is registered in case the categories map lacks it.
        // record.category() turns a blank category into "Other". A commit is issued only if at
        // least one new key was added.
        for (Map.Entry<String, String> entry : containers.entrySet()) {
            ContainerRecord record = GSON.fromJson(entry.getValue(), ContainerRecord.class);
            this.trackedHashes.put(entry.getKey(), record.snapshotHash);
            categoryMigrationChanged |= this.registerCategory(record.category());
        }
        if (categoryMigrationChanged) {
            this.store.commit();
        }
    }

    @Override
    public StorageScope scope() {
        return this.scope;
    }

    @Override
    public boolean isTracked(TrackedContainerKey key) {
        return this.trackedHashes.containsKey(key.id());
    }

    @Override
    public CompletableFuture<TrackResult> trackSnapshot(ContainerSnapshot snapshot) {
        // Each async wrapper queues its Sync counterpart on the executor, so the returned future
        // completes on that worker thread.
        return CompletableFuture.supplyAsync(() -> this.trackSnapshotSync(snapshot), this.executor);
    }

    @Override
    public CompletableFuture<Boolean> untrackContainer(TrackedContainerKey key) {
        return CompletableFuture.supplyAsync(() -> this.untrackSync(key), this.executor);
    }

    @Override
    public CompletableFuture<List<ItemAggregate>> searchItems(String query, String categoryFilter, int limit, int offset) {
        return CompletableFuture.supplyAsync(() -> this.searchItemsSync(query, categoryFilter, limit, offset), this.executor);
    }

    @Override
    public CompletableFuture<List<ItemLocation>> getItemLocations(String itemId, String categoryFilter, int limit, int offset) {
        return CompletableFuture.supplyAsync(() -> this.getItemLocationsSync(itemId, categoryFilter, limit, offset), this.executor);
    }

    @Override
    public CompletableFuture<ContainerDetail> getContainerDetail(TrackedContainerKey key) {
        return CompletableFuture.supplyAsync(() -> this.getContainerDetailSync(key), this.executor);
    }

    @Override
    public CompletableFuture<String> createCategory(String category) {
        return CompletableFuture.supplyAsync(() -> this.createCategorySync(category), this.executor);
    }

    @Override
    public CompletableFuture<Boolean> deleteCategory(String category) {
        return CompletableFuture.supplyAsync(() -> this.deleteCategorySync(category), this.executor);
    }

    @Override
    public CompletableFuture<List<String>> listCategories() {
        return CompletableFuture.supplyAsync(this::listCategoriesSync, this.executor);
    }

    @Override
    public CompletableFuture<List<TrackedContainerSummary>> listTrackedContainers(int limit, int offset) {
        return CompletableFuture.supplyAsync(() -> this.listTrackedContainersSync(limit, offset), this.executor);
    }

    /**
     * Runs on the caller's thread and reads the map directly instead of going through the
     * executor. An untracked container reports "Other".
     */
    @Override
    public String getCategory(TrackedContainerKey key) {
        String value = this.containers.get(key.id());
        if (value == null) return "Other";
        ContainerRecord record = GSON.fromJson(value, ContainerRecord.class);
        return record.category();
    }

    @Override
    public void close() {
        // Running and queued tasks finish before the store closes, so every write lands in an
        // open store and every returned future completes.
        this.executor.shutdown();
        try {
            // Waits with no practical time limit. If the wait is interrupted, the interrupt flag
            // is restored and the store is closed without waiting further.
            this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        this.store.close();
    }

    private TrackResult trackSnapshotSync(ContainerSnapshot snapshot) {
        String containerId = snapshot.key().id();
        String currentHash = this.trackedHashes.get(containerId);
        // A matching hash means the container's contents are already stored, so no map is touched
        // and nothing is committed.
        if (Objects.equals(currentHash, snapshot.snapshotHash())) {
            return new TrackResult(TrackOutcome.UNCHANGED);
        }

        // The old slot lists are read before they are overwritten so their counts can be
        // subtracted. Example: a container held 10 stone and now holds 4; a total of 30 becomes 20
        // after removal and 24 after the add below.
        List<ContainerSlotEntry> previousSlots = this.readSlots(this.containerSlots.get(containerId));
        List<NestedItemEntry> previousNested = this.readNested(this.nestedSlots.get(containerId));
        if (!previousSlots.isEmpty() || !previousNested.isEmpty()) {
            this.removeCounts(containerId, previousSlots, previousNested);
        }

        ContainerRecord record = ContainerRecord.fromSnapshot(snapshot);
        // registerCategory does not commit by itself; the commit below persists it together with
        // the container write.
        this.registerCategory(record.category());
        this.containers.put(containerId, GSON.toJson(record));
        this.containerSlots.put(containerId, GSON.toJson(snapshot.occupiedSlots().stream().map(SlotRecord::fromModel).toList()));
        this.nestedSlots.put(containerId, GSON.toJson(snapshot.nestedContents().stream().map(NestedRecord::fromModel).toList()));
        // Runs after removeCounts, so the totals and location lists reflect only this snapshot for
        // this container.
        this.addCounts(containerId, record, snapshot.occupiedSlots(), snapshot.nestedContents());
        // The in-memory hash is updated before the commit, so isTracked on another thread may
        // report true just before the data is persisted.
        this.trackedHashes.put(containerId, snapshot.snapshotHash());
        this.store.commit();

        // With no previously known hash, the outcome is INSERTED; otherwise it is UPDATED.
        return new TrackResult(currentHash == null ? TrackOutcome.INSERTED : TrackOutcome.UPDATED);
    }

    private boolean untrackSync(TrackedContainerKey key) {
        String containerId = key.id();
        if (!this.trackedHashes.containsKey(containerId)) {
            return false;
        }

        // MVMap.remove returns the removed JSON, so each slot list is deleted and read in one
        // step. A missing list becomes an empty list.
        this.removeCounts(containerId, this.readSlots(this.containerSlots.remove(containerId)), this.readNested(this.nestedSlots.remove(containerId)));
        this.containers.remove(containerId);
        this.trackedHashes.remove(containerId);
        this.store.commit();
        return true;
    }

    private List<ItemAggregate> searchItemsSync(String query, String categoryFilter, int limit, int offset) {
        // Without a filter, the stored per-item totals are used as they are. With a filter, the
        // totals are rebuilt from the location lists, counting only containers of that category.
        Map<String, AggregateRecord> aggregates = categoryFilter == null
                ? this.itemTotals.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> GSON.fromJson(entry.getValue(), AggregateRecord.class)
                ))
                : this.buildCategoryFilteredAggregates(categoryFilter);

        // Items scoring below zero are dropped. The rest are sorted by lower score first, then by
        // higher total count, then by display name, and paged only after sorting. Example: A
        // (score 0, total 50), B (score 0, total 80) and C (score 2) come out as B, A, C.
        return aggregates.values().stream()
                .map(record -> new ScoredAggregate(record, scoreQuery(query, record.itemId)))
                .filter(scored -> scored.score >= 0)
                .sorted(Comparator.comparingInt((ScoredAggregate scored) -> scored.score)
                        .thenComparingLong(scored -> -scored.aggregate.totalCount)
                        .thenComparing(scored -> scored.aggregate.displayName))
                .skip(offset)
                .limit(limit)
                .map(scored -> new ItemAggregate(scored.aggregate.itemId, scored.aggregate.displayName, scored.aggregate.totalCount, scored.aggregate.containerCount, scored.aggregate.iconData))
                .toList();
    }

    // Returns -1 for items without a dictionary entry so they are filtered out of the search.
    private int scoreQuery(String query, String itemId) {
        // An empty or blank query gives every item score 0, so the ordering falls through to total
        // count and name.
        if (query == null || query.isBlank()) {
            return 0;
        }
        // Gson returns null for a null JSON string, so an item missing from the dictionary reaches
        // the null check below.
        DictionaryRecord dictionary = GSON.fromJson(this.itemDictionary.get(itemId), DictionaryRecord.class);
        if (dictionary == null) {
            return -1;
        }
        return SearchTokenizer.fuzzyScore(query, dictionary.normalized);
    }

    /**
     * Locations whose container record is missing are skipped. The category filter is an exact,
     * case-sensitive comparison.
     */
    private List<ItemLocation> getItemLocationsSync(String itemId, String categoryFilter, int limit, int offset) {
        List<LocationCountRecord> locations = this.readLocationCounts(this.itemLocations.get(itemId));
        List<ItemLocation> result = new ArrayList<>();
        for (LocationCountRecord location : locations) {
            ContainerRecord container = GSON.fromJson(this.containers.get(location.containerId), ContainerRecord.class);
            if (container == null) continue;
            if (categoryFilter != null && !container.category().equals(categoryFilter)) continue;
            TrackedContainerKey key = container.toKey();
            result.add(new ItemLocation(key, container.displayName(), container.category(), location.displayName, location.countHere, location.nestedCountHere, key.dimensionId(), key.displayPos(), container.capturedAt));
        }
        // Results are sorted with the most recently captured container first, then paged.
        return result.stream()
                .sorted(Comparator.comparingLong(ItemLocation::lastSeen).reversed())
                .skip(offset)
                .limit(limit)
                .toList();
    }

    private ContainerDetail getContainerDetailSync(TrackedContainerKey key) {
        String containerId = key.id();
        ContainerRecord container = GSON.fromJson(this.containers.get(containerId), ContainerRecord.class);
        if (container == null) return null;

        // Per-item counts are rebuilt from the stored slot lists of this container alone, not read
        // from the global totals.
        Map<String, ItemCountAccumulator> counts = this.buildAccumulators(this.readSlots(this.containerSlots.get(containerId)), this.readNested(this.nestedSlots.get(containerId)));
        // Items are ordered by top-level plus nested count, highest first, with ties broken by
        // display name.
        List<ContainerItemEntry> items = counts.entrySet().stream()
                .map(entry -> new ContainerItemEntry(entry.getKey(), entry.getValue().displayName(), entry.getValue().topLevelCount(), entry.getValue().nestedCount(), entry.getValue().iconData()))
                .sorted(Comparator.comparingLong(ContainerItemEntry::totalCount).reversed().thenComparing(ContainerItemEntry::displayName))
                .toList();
        return new ContainerDetail(container.toKey(), container.displayName(), container.category(), container.capturedAt, container.slotCount, items);
    }

    private String createCategorySync(String category) {
        String displayName = this.sanitizeCategory(category);
        if (displayName.isBlank()) {
            throw new IllegalArgumentException("Area name cannot be blank.");
        }
        // Comparing with equalsIgnoreCase means "all" and "ALL" are also rejected.
        if ("All".equalsIgnoreCase(displayName)) {
            throw new IllegalArgumentException("Area name 'All' is reserved.");
        }
        this.registerCategory(displayName);
        this.store.commit();
        // Returns the stored display name, so an existing category keeps its first casing.
        // Example: with "Mine" registered, creating "MINE" returns "Mine".
        return this.categories.get(this.categoryKey(displayName));
    }

    private boolean deleteCategorySync(String category) {
        String displayName = this.sanitizeCategory(category);
        // "Other" is the fallback category that containers fall back to, so it cannot be removed.
        if ("Other".equalsIgnoreCase(displayName)) {
            throw new IllegalArgumentException("Area 'Other' cannot be deleted.");
        }
        if ("All".equalsIgnoreCase(displayName)) {
            throw new IllegalArgumentException("Area 'All' cannot be deleted.");
        }

        String key = this.categoryKey(displayName);
        // A category that was never registered returns false, even if some container record names
        // it.
        if (!this.categories.containsKey(key)) {
            return false;
        }

        // The entries are copied into a list first because the loop writes back into the same map
        // while iterating.
        for (Map.Entry<String, String> entry : new ArrayList<>(this.containers.entrySet())) {
            ContainerRecord record = GSON.fromJson(entry.getValue(), ContainerRecord.class);
            // Containers are matched on their category key, so any casing of the name matches,
            // then reassigned to "Other".
            if (!this.categoryKey(record.category()).equals(key)) {
                continue;
            }
            record.category = "Other";
            this.containers.put(entry.getKey(), GSON.toJson(record));
        }
        // The key is removed only after every matching container has been moved to "Other", and
        // both changes share one commit.
        this.categories.remove(key);
        this.store.commit();
        return true;
    }

    /**
     * Merges "Other", the registered names and every container's category. The set removes exact
     * duplicates only, and the sort is case-sensitive natural string order.
     */
    private List<String> listCategoriesSync() {
        Set<String> categories = new LinkedHashSet<>();
        categories.add("Other");
        categories.addAll(this.categories.values());
        for (String value : this.containers.values()) {
            ContainerRecord container = GSON.fromJson(value, ContainerRecord.class);
            categories.add(container.category());
        }
        return categories.stream().sorted().toList();
    }

    private List<TrackedContainerSummary> listTrackedContainersSync(int limit, int offset) {
        // Orders containers by capture time, newest first, before paging.
        return this.containers.values().stream()
                .map(value -> GSON.fromJson(value, ContainerRecord.class))
                .sorted(Comparator.comparingLong((ContainerRecord record) -> record.capturedAt).reversed())
                .skip(offset)
                .limit(limit)
                .map(record -> new TrackedContainerSummary(record.toKey(), record.displayName(), record.capturedAt))
                .toList();
    }

    /**
     * Rebuilds per-item totals for one category by reading the container record of each location.
     * Example: an item held in three containers, two of them in "Mine" with 5+1 and 3 units, gives
     * total 9 and container count 2. Items with no matching container are left out.
     */
    private Map<String, AggregateRecord> buildCategoryFilteredAggregates(String categoryFilter) {
        Map<String, AggregateRecord> aggregates = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : this.itemLocations.entrySet()) {
            String itemId = entry.getKey();
            List<LocationCountRecord> locations = this.readLocationCounts(entry.getValue());
            long totalCount = 0L;
            int containerCount = 0;
            String displayName = null;
            String iconData = null;
            for (LocationCountRecord location : locations) {
                ContainerRecord container = GSON.fromJson(this.containers.get(location.containerId), ContainerRecord.class);
                if (container == null || !container.category().equals(categoryFilter)) {
                    continue;
                }
                // The display name comes from the last matching location, while the icon comes
                // from the first location that has one.
                displayName = location.displayName;
                iconData = iconData == null ? location.iconData : iconData;
                totalCount += location.countHere + location.nestedCountHere;
                containerCount += 1;
            }
            if (containerCount > 0) {
                // If no display name was found, the item id is used in its place.
                aggregates.put(itemId, new AggregateRecord(itemId, displayName == null ? itemId : displayName, totalCount, containerCount, iconData));
            }
        }
        return aggregates;
    }

    /**
     * For each item in the new contents, this refreshes the dictionary entry, adds to the global
     * total, and puts this container into the item's location list.
     */
    private void addCounts(String containerId, ContainerRecord containerRecord, List<ContainerSlotEntry> slots, List<NestedItemEntry> nestedEntries) {
        Map<String, ItemCountAccumulator> counts = this.buildAccumulators(slots, nestedEntries);
        for (Map.Entry<String, ItemCountAccumulator> entry : counts.entrySet()) {
            String itemId = entry.getKey();
            ItemCountAccumulator count = entry.getValue();
            this.putDictionary(itemId, count.displayName);

            AggregateRecord aggregate = this.readAggregate(itemId);
            aggregate.totalCount += count.totalCount();
            // Each container counts once per item, however many slots the item fills.
            aggregate.containerCount += 1;
            // The newest snapshot's name and icon replace the stored ones.
            aggregate.displayName = count.displayName;
            aggregate.iconData = count.iconData;
            this.itemTotals.put(itemId, GSON.toJson(aggregate));

            List<LocationCountRecord> locations = this.readLocationCounts(this.itemLocations.get(itemId));
            // Any earlier entry for this container is dropped first, so the list holds at most one
            // record per container.
            locations.removeIf(existing -> existing.containerId.equals(containerId));
            locations.add(new LocationCountRecord(containerId, count.displayName, count.topLevelCount, count.nestedCount, count.iconData));
            this.itemLocations.put(itemId, GSON.toJson(locations));
        }
    }

    /**
     * Undoes addCounts for one container's old contents.
     */
    private void removeCounts(String containerId, List<ContainerSlotEntry> slots, List<NestedItemEntry> nestedEntries) {
        Map<String, ItemCountAccumulator> counts = this.buildAccumulators(slots, nestedEntries);
        for (Map.Entry<String, ItemCountAccumulator> entry : counts.entrySet()) {
            String itemId = entry.getKey();
            ItemCountAccumulator count = entry.getValue();
            AggregateRecord aggregate = this.readAggregate(itemId);
            aggregate.totalCount -= count.totalCount();
            aggregate.containerCount -= 1;

            // Once no count or no container remains, the item is dropped from the totals,
            // dictionary and locations. Example: 10 stone held only here gives total 0 and
            // container count 0, so stone disappears from search.
            if (aggregate.totalCount <= 0L || aggregate.containerCount <= 0) {
                this.itemTotals.remove(itemId);
                this.itemDictionary.remove(itemId);
                this.itemLocations.remove(itemId);
                continue;
            }

            this.itemTotals.put(itemId, GSON.toJson(aggregate));
            List<LocationCountRecord> locations = this.readLocationCounts(this.itemLocations.get(itemId));
            locations.removeIf(existing -> existing.containerId.equals(containerId));
            this.itemLocations.put(itemId, GSON.toJson(locations));
        }
    }

    private void putDictionary(String itemId, String displayName) {
        // The normalized form is computed once at write time, so scoreQuery only has to read it.
        this.itemDictionary.put(itemId, GSON.toJson(new DictionaryRecord(displayName, SearchTokenizer.normalize(displayName, itemId))));
    }

    /**
     * Returns true only when something was written. A key that already has a non-blank name is
     * left alone, so the first casing wins. The caller has to commit.
     */
    private boolean registerCategory(String category) {
        String displayName = this.sanitizeCategory(category);
        String key = this.categoryKey(displayName);
        String existing = this.categories.get(key);
        if (existing != null && !existing.isBlank()) {
            return false;
        }
        this.categories.put(key, displayName);
        return true;
    }

    private String sanitizeCategory(String category) {
        // Null or blank becomes "Other"; otherwise the surrounding whitespace is trimmed.
        return category == null || category.isBlank() ? "Other" : category.trim();
    }

    private String categoryKey(String category) {
        // Locale.ROOT keeps the lowercased key the same whatever the default locale of the JVM.
        return this.sanitizeCategory(category).toLowerCase(Locale.ROOT);
    }

    private AggregateRecord readAggregate(String itemId) {
        String value = this.itemTotals.get(itemId);
        if (value == null) {
            // A missing item starts from zero with its id as the name. This way removeCounts on an
            // unknown item ends at or below zero and falls into the removal branch.
            return new AggregateRecord(itemId, itemId, 0L, 0, null);
        }
        return GSON.fromJson(value, AggregateRecord.class);
    }

    private List<ContainerSlotEntry> readSlots(String json) {
        // Returns an immutable empty list, which is fine because callers only read it.
        if (json == null) return List.of();
        List<SlotRecord> records = GSON.fromJson(json, SLOT_LIST_TYPE);
        return records.stream().map(SlotRecord::toModel).toList();
    }

    private List<NestedItemEntry> readNested(String json) {
        if (json == null) return List.of();
        List<NestedRecord> records = GSON.fromJson(json, NESTED_LIST_TYPE);
        return records.stream().map(NestedRecord::toModel).toList();
    }

    private List<LocationCountRecord> readLocationCounts(String json) {
        // Always returns a mutable ArrayList, because addCounts and removeCounts call removeIf and
        // add on it.
        if (json == null) return new ArrayList<>();
        return new ArrayList<>(GSON.fromJson(json, LOCATION_LIST_TYPE));
    }

    /**
     * Groups entries by item id, keeping top-level and nested counts apart. The LinkedHashMap
     * keeps first-seen order. Example: stone 64 and stone 32 in slots plus 5 nested gives
     * top-level 96, nested 5, total 101.
     */
    private Map<String, ItemCountAccumulator> buildAccumulators(List<ContainerSlotEntry> slots, List<NestedItemEntry> nestedEntries) {
        Map<String, ItemCountAccumulator> counts = new LinkedHashMap<>();
        for (ContainerSlotEntry slot : slots) {
            // The first entry for an item supplies its name and icon, so the remember call right
            // after it changes nothing for that entry.
            ItemCountAccumulator accumulator = counts.computeIfAbsent(slot.itemId(), ignored -> new ItemCountAccumulator(slot.displayName(), slot.iconData()));
            accumulator.remember(slot.displayName(), slot.iconData());
            accumulator.topLevelCount += slot.count();
        }
        for (NestedItemEntry nested : nestedEntries) {
            ItemCountAccumulator accumulator = counts.computeIfAbsent(nested.itemId(), ignored -> new ItemCountAccumulator(nested.displayName(), nested.iconData()));
            accumulator.remember(nested.displayName(), nested.iconData());
            accumulator.nestedCount += nested.count();
        }
        return counts;
    }

    /**
     * Holds one item's counts while a container's contents are being grouped.
     */
    private static final class ItemCountAccumulator {
        private String displayName;
        private String iconData;
        private long topLevelCount;
        private long nestedCount;

        private ItemCountAccumulator(String displayName, String iconData) {
            this.displayName = displayName;
            this.iconData = iconData;
        }

        /**
         * Fills in a name or icon only when the current one is blank and the new one is not, so
         * values found earlier are never replaced.
         */
        private void remember(String displayName, String iconData) {
            if ((this.displayName == null || this.displayName.isBlank()) && displayName != null && !displayName.isBlank()) this.displayName = displayName;
            if ((this.iconData == null || this.iconData.isBlank()) && iconData != null && !iconData.isBlank()) this.iconData = iconData;
        }

        private long totalCount() {
            return this.topLevelCount + this.nestedCount;
        }

        private String displayName() {
            return this.displayName;
        }

        private String iconData() {
            return this.iconData;
        }

        private long topLevelCount() {
            return this.topLevelCount;
        }

        private long nestedCount() {
            return this.nestedCount;
        }
    }

    /**
     * The stored form of a container. Its positions are kept as strings made by
     * TrackedContainerKey.encode.
     */
    private static final class ContainerRecord {
        private String scopeId;
        private String dimensionId;
        private String primaryPos;
        private String secondaryPos;
        private String containerType;
        private String customName;
        private String category;
        private long capturedAt;
        private int slotCount;
        private String snapshotHash;

        private static ContainerRecord fromSnapshot(ContainerSnapshot snapshot) {
            ContainerRecord record = new ContainerRecord();
            record.scopeId = snapshot.key().scopeId();
            record.dimensionId = snapshot.key().dimensionId();
            record.primaryPos = TrackedContainerKey.encode(snapshot.key().primaryPos());
            // Stays null when the key has no secondary position, and toKey mirrors this by
            // skipping the decode.
            record.secondaryPos = snapshot.key().secondaryPos() == null ? null : TrackedContainerKey.encode(snapshot.key().secondaryPos());
            record.containerType = snapshot.key().containerType();
            record.customName = snapshot.customName();
            record.category = snapshot.category();
            record.capturedAt = snapshot.capturedAt();
            record.slotCount = snapshot.slotCount();
            record.snapshotHash = snapshot.snapshotHash();
            return record;
        }

        /**
         * Rebuilds the key by decoding the positions and passing them through
         * TrackedContainerKey.canonical.
         */
        private TrackedContainerKey toKey() {
            return TrackedContainerKey.canonical(this.scopeId, this.dimensionId, TrackedContainerKey.decode(this.primaryPos), this.secondaryPos == null ? null : TrackedContainerKey.decode(this.secondaryPos), this.containerType);
        }

        private String displayName() {
            // A blank custom name falls back to the container type.
            return this.customName == null || this.customName.isBlank() ? this.containerType : this.customName;
        }

        private String category() {
            // Same fallback as sanitizeCategory, but without trimming the stored value.
            return this.category == null || this.category.isBlank() ? "Other" : this.category;
        }
    }

    /**
     * The JSON form of one occupied top-level slot, converted one-to-one with ContainerSlotEntry.
     */
    private static final class SlotRecord {
        private int slotIndex;
        private String itemId;
        private String displayName;
        private long count;
        private String iconData;

        private static SlotRecord fromModel(ContainerSlotEntry slot) {
            SlotRecord record = new SlotRecord();
            record.slotIndex = slot.slotIndex();
            record.itemId = slot.itemId();
            record.displayName = slot.displayName();
            record.count = slot.count();
            record.iconData = slot.iconData();
            return record;
        }

        private ContainerSlotEntry toModel() {
            return new ContainerSlotEntry(this.slotIndex, this.itemId, this.displayName, this.count, this.iconData);
        }
    }

    /**
     * The JSON form of an item found inside the item in parentSlotIndex, at position
     * nestedSlotIndex.
     */
    private static final class NestedRecord {
        private int parentSlotIndex;
        private int nestedSlotIndex;
        private String itemId;
        private String displayName;
        private long count;
        private String iconData;

        private static NestedRecord fromModel(NestedItemEntry entry) {
            NestedRecord record = new NestedRecord();
            record.parentSlotIndex = entry.parentSlotIndex();
            record.nestedSlotIndex = entry.nestedSlotIndex();
            record.itemId = entry.itemId();
            record.displayName = entry.displayName();
            record.count = entry.count();
            record.iconData = entry.iconData();
            return record;
        }

        private NestedItemEntry toModel() {
            return new NestedItemEntry(this.parentSlotIndex, this.nestedSlotIndex, this.itemId, this.displayName, this.count, this.iconData);
        }
    }

    /**
     * Only the normalized field is read back, by scoreQuery. Gson fills the final fields by
     * reflection.
     */
    private static final class DictionaryRecord {
        private final String displayName;
        private final String normalized;

        private DictionaryRecord(String displayName, String normalized) {
            this.displayName = displayName;
            this.normalized = normalized;
        }
    }

    /**
     * containerCount counts the tracked containers that hold the item, and totalCount counts
     * top-level plus nested units across them.
     */
    private static final class AggregateRecord {
        private String itemId;
        private String displayName;
        private long totalCount;
        private int containerCount;
        private String iconData;

        private AggregateRecord(String itemId, String displayName, long totalCount, int containerCount, String iconData) {
            this.itemId = itemId;
            this.displayName = displayName;
            this.totalCount = totalCount;
            this.containerCount = containerCount;
            this.iconData = iconData;
        }
    }

    /**
     * countHere holds the top-level units and nestedCountHere the nested units of one item in one
     * container.
     */
    private static final class LocationCountRecord {
        private String containerId;
        private String displayName;
        private long countHere;
        private long nestedCountHere;
        private String iconData;

        private LocationCountRecord(String containerId, String displayName, long countHere, long nestedCountHere, String iconData) {
            this.containerId = containerId;
            this.displayName = displayName;
            this.countHere = countHere;
            this.nestedCountHere = nestedCountHere;
            this.iconData = iconData;
        }
    }

    /**
     * Pairs an aggregate with its query score so the stream can sort on both.
     */
    private record ScoredAggregate(AggregateRecord aggregate, int score) {
    }

    private static final class RepositoryThreadFactory implements ThreadFactory {
        private final StorageScope scope;

        private RepositoryThreadFactory(StorageScope scope) {
            this.scope = scope;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The thread name includes the scope's storage file stem, which tells apart the worker
            // threads of different repositories.
            Thread thread = new Thread(runnable, "storage-logger-" + this.scope.storageFileStem());
            // As a daemon thread, the worker does not keep the JVM alive if close is never called.
            thread.setDaemon(true);
            return thread;
        }
    }
}
