// Stand-in for Minecraft's DataComponentType (the game is not served here): the key of one item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
