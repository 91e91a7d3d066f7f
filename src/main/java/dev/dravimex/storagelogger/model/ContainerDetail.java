/*
 * One tracked container as read back: name, area, capture time, slot count and items.
 */
package dev.dravimex.storagelogger.model;

import java.util.List;

public record ContainerDetail(
        TrackedContainerKey key,
        String containerName,
        String category,
        long capturedAt,
        int slotCount,
        List<ContainerItemEntry> items
) {
}
