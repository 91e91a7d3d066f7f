// Stand-in for Minecraft's Gui (the game is not served here): the open screen, and the chat and
// action-bar messages the player has been shown.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final List<String> messages = new ArrayList<>();
    private Consumer<String> messageListener = System.out::println;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public void addMessage(String channel, String text) {
        String line = "[" + channel + "] " + text;
        messages.add(line);
        messageListener.accept(line);
    }

    /** Every message so far, as "[chat] text" or "[action bar] text". */
    public List<String> messages() {
        return messages;
    }

    public void setMessageListener(Consumer<String> messageListener) {
        this.messageListener = messageListener;
    }
}
