// Stand-in for Minecraft's Enchantment (the game is not served here).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class Enchantment {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private final int maxLevel;

    public Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /** The name with its level in roman numerals, as "Sharpness V"; a one-level enchantment at level 1 has none. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        String name = Component.registryName("enchantment", BuiltInRegistries.ENCHANTMENT.getKey(enchantment.value())).getString();
        if (level == 1 && enchantment.value().maxLevel == 1) {
            return Component.literal(name);
        }
        return Component.literal(name + " " + (level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : String.valueOf(level)));
    }
}
