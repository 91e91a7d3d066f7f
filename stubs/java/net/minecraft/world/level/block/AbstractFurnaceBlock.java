// Stand-in for Minecraft's AbstractFurnaceBlock (the game is not served here).
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock extends Block {
    public AbstractFurnaceBlock(int containerSize) {
        super(containerSize);
    }
}
