/*
 * An item's count in one container, kept as top-level and nested parts.
 */
package dev.dravimex.storagelogger.model;

public record ContainerItemEntry(String itemId, String displayName, long topLevelCount, long nestedCount, String iconData) {
    public long totalCount() {
        return this.topLevelCount + this.nestedCount;
    }
}
