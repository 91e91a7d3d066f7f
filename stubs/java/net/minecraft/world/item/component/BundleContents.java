// Stand-in for Minecraft's BundleContents (the game is not served here): the stacks in a bundle.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record BundleContents(List<ItemStack> items) {
}
