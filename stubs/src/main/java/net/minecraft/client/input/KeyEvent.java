// Stand-in for Minecraft's KeyEvent: a key press (key codes as the game reads them: 40 enter,
// 41 escape, 42 backspace, 79 right, 80 left, 81 down, 82 up, 74 home, 77 end, 76 delete).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
