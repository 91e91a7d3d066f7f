// Stand-in for Minecraft's Player (the game is not served here).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class Player {
    private final UUID uuid;
    private final Inventory inventory = new Inventory();

    protected Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public abstract void sendSystemMessage(Component message);
}
