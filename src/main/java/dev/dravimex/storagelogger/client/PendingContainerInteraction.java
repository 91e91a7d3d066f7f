/*
 * Holds a captured container interaction, expiring once more than 4,000 ms pass after capture.
 */
package dev.dravimex.storagelogger.client;

import net.minecraft.core.BlockPos;

record PendingContainerInteraction(
    BlockPos blockPos,
    String dimensionId,
    String containerType,
    long capturedAtMillis
) {
    boolean isExpired(long nowMillis) {
        return nowMillis - capturedAtMillis > 4_000L;
    }
}
