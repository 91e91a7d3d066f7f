// Stand-in for Minecraft's GuiGraphicsExtractor (the game's renderer is not served here): draws fills,
// text and item placeholders at GUI coordinates into an image, and keeps the text it drew.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;

public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        this.graphics = image.createGraphics();
        this.graphics.scale(guiScale, guiScale);
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 8);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public List<String> texts() {
        return texts;
    }

    /** A 16x16 tile coloured from the item id, with the item's initial, or a head owner's in lower case. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        fill(x, y, x + 16, y + 16, 0xFF000000 | (id.hashCode() & 0x7F7F7F) + 0x404040);
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        String initial = profile != null && profile.name().isPresent() ? profile.name().get().substring(0, 1).toLowerCase(Locale.ROOT) : id.substring(0, 1).toUpperCase(Locale.ROOT);
        graphics.setColor(Color.WHITE);
        graphics.drawString(initial, x + 5, y + 12);
    }
}
