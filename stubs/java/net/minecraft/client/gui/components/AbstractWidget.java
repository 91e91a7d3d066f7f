// Stand-in for Minecraft's AbstractWidget (the game is not served here): a widget with bounds, a
// message, visibility, an active flag and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's widget, the stored tooltip is never drawn.
 */
public abstract class AbstractWidget {
    public boolean visible = true;
    public boolean active = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A click on an active, visible widget is taken by it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button counts here and no click sound plays, unlike Minecraft, which takes
        // only the left button and plays one.
        if (!active || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event);
        return true;
    }

    protected void onClick(MouseButtonEvent event) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public void render(GuiGraphicsExtractor graphics) {
        graphics.fill(x, y, x + width, y + height, active ? 0xFF3C4A50 : 0xFF262C30);
        graphics.fill(x, y + height - 1, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFF1A2226);
        graphics.text(null, message.getString(), x + 4, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFF8A8A8A);
    }
}
