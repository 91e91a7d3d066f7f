// Stand-in for Minecraft's chat Component (the game is not served here): literal or translated text,
// resolved through the loaded language when read.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final boolean translatable;
    private final String fallback;

    private Component(String text, boolean translatable, String fallback) {
        this.text = text;
        this.translatable = translatable;
        this.fallback = fallback;
    }

    public static Component literal(String text) {
        return new Component(text, false, null);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key) {
        return new Component(key, true, key);
    }

    public static Component translatableWithFallback(String key, String fallback) {
        return new Component(key, true, fallback);
    }

    /** The name of a registered thing, e.g. item.minecraft.diamond_sword, falling back to "Diamond Sword". */
    public static Component registryName(String kind, net.minecraft.resources.Identifier id) {
        StringBuilder fallback = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            fallback.append(fallback.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return translatableWithFallback(kind + "." + id.getNamespace() + "." + id.getPath(), fallback.toString());
    }

    public String getString() {
        return translatable ? Language.getInstance().getOrDefault(text, fallback) : text;
    }

    @Override
    public String toString() {
        return getString();
    }
}
