// Stand-in for Minecraft's World Options screen (from the pause menu): its title, the multiplayer
// block (vanilla's would lead to the vanilla Open to LAN screen, which has no stand-in) and Done.
package net.minecraft.client.gui.screens;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.LayoutSettings;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class WorldOptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Level level;

    public WorldOptionsScreen(Screen lastScreen, Level level) {
        super(Component.translatable("options.worldOptions.title"));
        this.lastScreen = lastScreen;
        this.level = level;
    }

    @Override
    protected void init() {
        LinearLayout content = LinearLayout.vertical().spacing(8);
        content.addChild(new StringWidget(310, 20, title, font), LayoutSettings::alignHorizontallyCenter);
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            multiplayerOptions(content, server);
        }
        content.addChild(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(0, 0, 200, 20).build(),
                LayoutSettings::alignHorizontallyCenter);
        content.setX((width - content.getWidth()) / 2);
        content.setY(30);
        content.arrangeElements();
        content.visitWidgets(this::addRenderableWidget);
    }

    private void multiplayerOptions(LinearLayout content, IntegratedServer server) {
        LinearLayout entry = LinearLayout.vertical().spacing(4);
        entry.addChild(new StringWidget(310, 20, Component.translatable("options.worldOptions.multiplayer.title")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.UNDERLINE), font), LayoutSettings::alignHorizontallyCenter);
        Button openToLan = Button.builder(Component.translatable("menu.shareToLan"), button -> { }).bounds(0, 0, 310, 20).build();
        openToLan.active = false;
        entry.addChild(openToLan, LayoutSettings::alignHorizontallyCenter);
        content.addChild(entry, LayoutSettings::alignHorizontallyCenter);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
