// Stand-in for Minecraft's ChatComponent: the host's chat, printed as "[chat] ...".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Keeps every message without limit and prints it, unlike Minecraft's chat, which keeps only the
 * latest 100.
 */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public synchronized void addMessage(Component message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public synchronized List<Component> getMessages() {
        return List.copyOf(messages);
    }
}
