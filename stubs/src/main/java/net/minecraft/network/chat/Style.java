// Stand-in for Minecraft's Style: colour, bold and italic, click and hover events of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public ChatFormatting getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public Style withColor(ChatFormatting value) {
        return new Style(value, bold, italic, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent value) {
        return new Style(color, bold, italic, value, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent value) {
        return new Style(color, bold, italic, clickEvent, value);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> format.isColor() ? withColor(format) : this;
        };
    }

    /** Fills what this style leaves unset from the parent's style. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
