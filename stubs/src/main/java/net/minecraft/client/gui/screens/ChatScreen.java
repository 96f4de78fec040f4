// Stand-in for Minecraft's ChatScreen: open while the player clicks in the chat.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.translatable("chat_screen.title"));
    }
}
