// Stand-in for Minecraft's BarrelBlock (the game is not served here).
package net.minecraft.world.level.block;

public class BarrelBlock extends Block {
    public BarrelBlock(int containerSize) {
        super(containerSize);
    }
}
