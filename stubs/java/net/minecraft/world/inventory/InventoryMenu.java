// Stand-in for Minecraft's InventoryMenu (the game is not served here): the player's own slots.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(List.of(), inventory);
    }
}
