// Stand-in for Mojang's InputConstants (the game is not served here).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, SCANCODE, MOUSE
    }
}
