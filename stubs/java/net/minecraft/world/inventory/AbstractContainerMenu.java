// Stand-in for Minecraft's AbstractContainerMenu (the game is not served here): a container's slots,
// then the player's 36, laid out in rows of nine.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final int containerRows;

    protected AbstractContainerMenu(List<Container> containers, Inventory inventory) {
        int index = 0;
        for (Container container : containers) {
            for (int slot = 0; slot < container.getContainerSize(); slot++, index++) {
                slots.add(new Slot(container, slot, 8 + index % 9 * 18, 18 + index / 9 * 18));
            }
        }
        this.containerRows = (index + 8) / 9;
        for (int slot = 0; slot < 36; slot++) {
            int row = slot < 9 ? 3 : slot / 9 - 1;
            slots.add(new Slot(inventory, slot, 8 + slot % 9 * 18, 31 + containerRows * 18 + row * 18 + (slot < 9 ? 4 : 0)));
        }
    }

    public int containerRows() {
        return containerRows;
    }
}
