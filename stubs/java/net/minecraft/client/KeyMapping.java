// Stand-in for Minecraft's KeyMapping (the game is not served here): a key pressed outside a screen
// clicks the mapping bound to it among the options' key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<Integer, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public String getName() {
        return name;
    }

    public boolean matches(int key) {
        return key == keyCode;
    }

    public static void click(int key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Rebuilds the key lookup from the options' key mappings. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            MAP.put(mapping.keyCode, mapping);
        }
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
