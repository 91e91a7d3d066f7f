// Stand-in for Minecraft's Potion (the game is not served here).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class Potion {
    public Component getName() {
        return Component.registryName("potion", BuiltInRegistries.POTION.getKey(this));
    }
}
