// Stand-in for Minecraft's ShulkerBoxBlock (the game is not served here).
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(int containerSize) {
        super(containerSize);
    }
}
