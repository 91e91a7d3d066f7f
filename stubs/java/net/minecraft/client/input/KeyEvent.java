// Stand-in for Minecraft's KeyEvent (the game is not served here): key is the key code the mod
// compares, from GLFW's table as in the game (Enter 257, Escape 256, Backspace 259, keypad Enter 335).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
