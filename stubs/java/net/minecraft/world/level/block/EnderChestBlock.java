// Stand-in for Minecraft's EnderChestBlock (the game is not served here).
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block {
    public EnderChestBlock(int containerSize) {
        super(containerSize);
    }
}
