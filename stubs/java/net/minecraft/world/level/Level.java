// Stand-in for Minecraft's Level (the game is not served here): one dimension's blocks and the
// containers of its container blocks.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, SimpleContainer> containers = new HashMap<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** A container block gets an empty container of its size; any other block drops the old one. */
    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        containers.remove(pos);
        if (state.getBlock().containerSize() > 0) {
            containers.put(pos, new SimpleContainer(state.getBlock().containerSize()));
        }
    }

    public SimpleContainer getContainer(BlockPos pos) {
        return containers.get(pos);
    }
}
