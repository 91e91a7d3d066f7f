// Stand-in for Minecraft's DropperBlock (the game is not served here).
package net.minecraft.world.level.block;

public class DropperBlock extends DispenserBlock {
    public DropperBlock(int containerSize) {
        super(containerSize);
    }
}
