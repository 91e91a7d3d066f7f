// Stand-in for Minecraft's BeaconBlock (the game is not served here).
package net.minecraft.world.level.block;

public class BeaconBlock extends Block {
    public BeaconBlock(int containerSize) {
        super(containerSize);
    }
}
