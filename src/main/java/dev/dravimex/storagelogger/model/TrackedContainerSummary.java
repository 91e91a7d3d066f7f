/*
 * A tracked container's key, name and capture time, as listTrackedContainers returns.
 */
package dev.dravimex.storagelogger.model;

public record TrackedContainerSummary(TrackedContainerKey key, String displayName, long capturedAt) {
}
