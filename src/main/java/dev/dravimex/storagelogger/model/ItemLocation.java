package dev.dravimex.storagelogger.model;

import net.minecraft.core.BlockPos;

/**
 * One container holding an item: countHere in its own slots, nestedCountHere inside shulker boxes
 * and bundles.
 */
public record ItemLocation(
        TrackedContainerKey key,
        String containerName,
        String category,
        String displayName,
        long countHere,
        long nestedCountHere,
        String dimensionId,
        BlockPos pos,
        long lastSeen
) {
}
