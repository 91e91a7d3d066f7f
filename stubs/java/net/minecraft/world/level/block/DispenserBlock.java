// Stand-in for Minecraft's DispenserBlock (the game is not served here).
package net.minecraft.world.level.block;

public class DispenserBlock extends Block {
    public DispenserBlock(int containerSize) {
        super(containerSize);
    }
}
