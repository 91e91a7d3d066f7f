// Stand-in for Minecraft's Blocks (the game is not served here): the blocks the stand-in world offers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.register("air", new Block(0));

    static {
        // Only these blocks exist here, so any other block id is missing, whereas Minecraft
        // registers every vanilla block.
        BuiltInRegistries.BLOCK.register("stone", new Block(0));
        BuiltInRegistries.BLOCK.register("chest", new ChestBlock(27));
        BuiltInRegistries.BLOCK.register("trapped_chest", new ChestBlock(27));
        BuiltInRegistries.BLOCK.register("barrel", new BarrelBlock(27));
        BuiltInRegistries.BLOCK.register("shulker_box", new ShulkerBoxBlock(27));
        BuiltInRegistries.BLOCK.register("hopper", new HopperBlock(5));
        BuiltInRegistries.BLOCK.register("dispenser", new DispenserBlock(9));
        BuiltInRegistries.BLOCK.register("dropper", new DropperBlock(9));
        BuiltInRegistries.BLOCK.register("ender_chest", new EnderChestBlock(27));
        BuiltInRegistries.BLOCK.register("furnace", new AbstractFurnaceBlock(3));
        BuiltInRegistries.BLOCK.register("blast_furnace", new AbstractFurnaceBlock(3));
        BuiltInRegistries.BLOCK.register("smoker", new AbstractFurnaceBlock(3));
        BuiltInRegistries.BLOCK.register("brewing_stand", new BrewingStandBlock(5));
        BuiltInRegistries.BLOCK.register("crafter", new CrafterBlock(9));
        BuiltInRegistries.BLOCK.register("beacon", new BeaconBlock(1));
    }

    private Blocks() {
    }

    public static void bootstrap() {
    }
}
