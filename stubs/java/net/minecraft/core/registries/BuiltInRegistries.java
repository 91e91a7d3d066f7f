// Stand-in for Minecraft's BuiltInRegistries (the game is not served here). Enchantments are data
// driven in the game; the stand-in keeps them here with the rest.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>("air");
    public static final Registry<Block> BLOCK = new Registry<>("air");
    public static final Registry<Potion> POTION = new Registry<>(null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(null);
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(null);

    static {
        Items.bootstrap();
        Blocks.bootstrap();
        // Only these few potions, effects and enchantments exist here, so any other id reads as
        // null, while the game registers them all.
        for (String path : new String[] {"water", "swiftness", "strength", "healing", "night_vision", "fire_resistance", "invisibility"}) {
            POTION.register(path, new Potion());
        }
        for (String path : new String[] {"speed", "strength", "instant_health", "night_vision", "fire_resistance", "invisibility"}) {
            MOB_EFFECT.register(path, new MobEffect());
        }
        for (String spec : new String[] {"sharpness:5", "unbreaking:3", "efficiency:5", "fortune:3", "protection:4", "mending:1", "silk_touch:1"}) {
            String[] parts = spec.split(":");
            ENCHANTMENT.register(parts[0], new Enchantment(Integer.parseInt(parts[1])));
        }
    }

    private BuiltInRegistries() {
    }
}
