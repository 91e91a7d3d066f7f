// Stand-in for Minecraft's EditBox (the game is not served here): a one-line text field of at most
// 32 characters with a cursor, a hint shown while empty, and a responder told of every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line field with a cursor but no text selection or clipboard, and Ctrl does not move or
 * delete by word; unlike Minecraft's EditBox, its 32-character limit cannot be changed.
 */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private String value = "";
    private int cursor;
    private final int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        this.cursor = this.value.length();
        changed();
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void insertText(String text) {
        // Only control characters are stripped here, while Minecraft's filter also drops the
        // section sign.
        String inserted = text.replaceAll("[\\p{Cntrl}]", "");
        inserted = inserted.substring(0, Math.min(inserted.length(), maxLength - value.length()));
        if (inserted.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed();
    }

    /** Editing keys act only while the box is focused and shown; other keys are left to the screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !visible) {
            return false;
        }
        switch (event.key()) {
            case KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public void render(GuiGraphicsExtractor graphics) {
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null;
        String text = showHint ? hint.getString() : value + (isFocused() ? "_" : "");
        graphics.text(null, text, x + 4, y + (height - 8) / 2, showHint ? 0xFF808080 : 0xFFE0E0E0);
    }
}
