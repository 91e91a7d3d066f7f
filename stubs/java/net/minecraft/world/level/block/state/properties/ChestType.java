// Stand-in for Minecraft's ChestType (the game is not served here).
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
