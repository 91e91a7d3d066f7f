// Stand-in for Minecraft's ItemContainerContents (the game is not served here): a shulker box's slots, empty ones included.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> slots) {
}
