// Stand-in for Minecraft's HopperBlock (the game is not served here).
package net.minecraft.world.level.block;

public class HopperBlock extends Block {
    public HopperBlock(int containerSize) {
        super(containerSize);
    }
}
