// Stand-in for Minecraft's Items (the game is not served here): the items the stand-in world offers.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item BARRIER = register("barrier");
    public static final Item ENCHANTED_BOOK = register("enchanted_book");
    public static final Item PLAYER_HEAD = register("player_head");
    public static final Item POTION = register("potion");
    public static final Item SHULKER_BOX = register("shulker_box");
    public static final Item BUNDLE = register("bundle");

    static {
        // Only these items exist here, so any other id reads as air through the registry default,
        // unlike the game's full item list.
        for (String path : new String[] {"splash_potion", "lingering_potion", "tipped_arrow", "book", "diamond", "diamond_sword",
            "diamond_pickaxe", "iron_ingot", "gold_ingot", "emerald", "stone", "cobblestone", "dirt", "oak_log", "oak_planks",
            "torch", "arrow", "bread", "coal", "redstone", "chest", "barrel", "hopper", "furnace", "beacon"}) {
            register(path);
        }
    }

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(path, new Item());
    }
}
