// Stand-in for Minecraft's CrafterBlock (the game is not served here).
package net.minecraft.world.level.block;

public class CrafterBlock extends Block {
    public CrafterBlock(int containerSize) {
        super(containerSize);
    }
}
