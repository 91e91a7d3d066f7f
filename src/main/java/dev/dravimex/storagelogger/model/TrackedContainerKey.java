package dev.dravimex.storagelogger.model;

import java.util.Comparator;

import net.minecraft.core.BlockPos;

/**
 * Names one container in one scope and dimension. secondaryPos is the other half of a double
 * chest, or null for a single block.
 */
public record TrackedContainerKey(
        String scopeId,
        String dimensionId,
        BlockPos primaryPos,
        BlockPos secondaryPos,
        String containerType
) {
    private static final Comparator<BlockPos> POSITION_ORDER = Comparator.comparingInt(BlockPos::getX)
            .thenComparingInt(BlockPos::getY)
            .thenComparingInt(BlockPos::getZ);

    /**
     * The two halves of a double chest are ordered by x, then y, then z, so opening either half
     * gives one equal key whose primary is the lower position.
     */
    public static TrackedContainerKey canonical(String scopeId, String dimensionId, BlockPos pos, BlockPos secondaryPos, String containerType) {
        if (secondaryPos != null && POSITION_ORDER.compare(secondaryPos, pos) < 0) {
            return new TrackedContainerKey(scopeId, dimensionId, secondaryPos, pos, containerType);
        }
        return new TrackedContainerKey(scopeId, dimensionId, pos, secondaryPos, containerType);
    }

    /**
     * The scope id goes last because it is the only part that may hold '|'; the others cannot,
     * so the id stays unique. A single block writes "-" for its missing second half.
     */
    public String id() {
        return this.containerType + "|" + this.dimensionId + "|" + encode(this.primaryPos) + "|"
                + (this.secondaryPos == null ? "-" : encode(this.secondaryPos)) + "|" + this.scopeId;
    }

    /**
     * The position shown to the player: the primary one.
     */
    public BlockPos displayPos() {
        return this.primaryPos;
    }

    /**
     * "x,y,z", for example "-12,64,300".
     */
    public static String encode(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    public static BlockPos decode(String encoded) {
        String[] parts = encoded.split(",");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not an encoded block position: " + encoded);
        }
        return new BlockPos(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
}
