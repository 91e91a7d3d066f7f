/*
 * A searched item's total count and how many containers hold it.
 */
package dev.dravimex.storagelogger.model;

public record ItemAggregate(String itemId, String displayName, long totalCount, int containerCount, String iconData) {
}
