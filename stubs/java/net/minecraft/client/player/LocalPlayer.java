// Stand-in for Minecraft's LocalPlayer (the game is not served here): messages go to the game's chat
// and action bar.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid) {
        super(uuid);
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addMessage("chat", message.getString());
    }

    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.addMessage("action bar", message.getString());
    }
}
