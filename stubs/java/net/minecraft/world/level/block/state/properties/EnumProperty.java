// Stand-in for Minecraft's EnumProperty (the game is not served here): a block state property and its default.
package net.minecraft.world.level.block.state.properties;

public record EnumProperty<T extends Enum<T>>(String name, T defaultValue) {
}
