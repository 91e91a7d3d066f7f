/*
 * Decides by block class whether a block state is trackable storage and builds a
 * TrackedContainerKey for it. For a double chest the key includes the second half. isSupported
 * lists the accepted classes and isExplicitlyUnsupported singles out beacons. createKey combines
 * the scope, dimension id, position, optional pair position and block id path.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.model.TrackedContainerKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

final class SupportedContainerTypes {
    private SupportedContainerTypes() {
    }

    static boolean isSupported(BlockState state) {
        Block block = state.getBlock();
        return block instanceof ChestBlock
                || block instanceof BarrelBlock
                || block instanceof ShulkerBoxBlock
                || block instanceof HopperBlock
                || block instanceof DispenserBlock
                || block instanceof DropperBlock
                || block instanceof EnderChestBlock
                || block instanceof AbstractFurnaceBlock
                || block instanceof BrewingStandBlock
                || block instanceof CrafterBlock;
    }

    static boolean isExplicitlyUnsupported(BlockState state) {
        return state.getBlock() instanceof BeaconBlock;
    }

    static TrackedContainerKey createKey(String scopeId, Level level, BlockPos blockPos, BlockState state) {
        // Only the registry path is kept as the container type, without its namespace.
        String containerType = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        BlockPos secondaryPos = null;
        // Only chests get a secondary position; every other type passes null.
        if (state.getBlock() instanceof ChestBlock) {
            secondaryPos = findDoubleChestPair(blockPos, state);
        }
        return TrackedContainerKey.canonical(scopeId, level.dimension().identifier().toString(), blockPos, secondaryPos, containerType);
    }

    /**
     * Returns null for a single chest. Otherwise the partner is beside the block: clockwise from
     * facing for LEFT, counter-clockwise for RIGHT. Example: a LEFT half facing NORTH turns EAST,
     * so its pair is at x+1, while a RIGHT half facing NORTH pairs at x-1.
     */
    private static BlockPos findDoubleChestPair(BlockPos blockPos, BlockState state) {
        ChestType chestType = state.getValue(ChestBlock.TYPE);
        if (chestType == ChestType.SINGLE) {
            return null;
        }
        Direction facing = state.getValue(ChestBlock.FACING);
        Direction offset = chestType == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
        return blockPos.relative(offset);
    }
}
