package dev.dravimex.storagelogger.model;

/**
 * An item inside a shulker box or bundle that sits in container slot parentSlotIndex.
 */
public record NestedItemEntry(
        int parentSlotIndex,
        int nestedSlotIndex,
        String itemId,
        String displayName,
        long count,
        String iconData
) {
}
