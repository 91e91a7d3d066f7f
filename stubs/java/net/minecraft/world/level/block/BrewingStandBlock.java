// Stand-in for Minecraft's BrewingStandBlock (the game is not served here).
package net.minecraft.world.level.block;

public class BrewingStandBlock extends Block {
    public BrewingStandBlock(int containerSize) {
        super(containerSize);
    }
}
