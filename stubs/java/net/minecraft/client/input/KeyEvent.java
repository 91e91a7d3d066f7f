// Stand-in for Minecraft's KeyEvent (the game is not served here): key is the key code the mod
// compares (Enter 40, Escape 41, Backspace 42, keypad Enter 88).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
