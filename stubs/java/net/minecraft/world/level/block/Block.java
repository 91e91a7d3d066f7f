// Stand-in for Minecraft's Block (the game is not served here). containerSize is the slot count of
// the block's container, 0 for a block without one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final int containerSize;

    public Block(int containerSize) {
        this.containerSize = containerSize;
    }

    public int containerSize() {
        return containerSize;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this, java.util.Map.of());
    }
}
