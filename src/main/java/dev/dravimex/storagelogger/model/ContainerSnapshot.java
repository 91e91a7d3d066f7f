package dev.dravimex.storagelogger.model;

import java.util.List;

/**
 * What one container held when it was saved. snapshotHash is filled in by SnapshotHasher.
 */
public record ContainerSnapshot(
        TrackedContainerKey key,
        String customName,
        String category,
        long capturedAt,
        int slotCount,
        List<ContainerSlotEntry> occupiedSlots,
        List<NestedItemEntry> nestedContents,
        String snapshotHash
) {
}
