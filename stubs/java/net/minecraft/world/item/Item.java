// Stand-in for Minecraft's Item (the game is not served here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    public Component getName() {
        return Component.registryName("item", BuiltInRegistries.ITEM.getKey(this));
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }
}
