/*
 * One occupied container slot: index, item, name, count and icon data.
 */
package dev.dravimex.storagelogger.model;

public record ContainerSlotEntry(int slotIndex, String itemId, String displayName, long count, String iconData) {
}
