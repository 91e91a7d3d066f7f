// Stand-in for Minecraft's container menus (the game is not served here): one menu for every
// container block, a double chest holding both halves.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(List<Container> containers, Inventory inventory) {
        super(containers, inventory);
    }
}
