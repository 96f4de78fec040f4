// Stand-in for Minecraft's Component: chat text, literal or translated, with a style and
// appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Message;

import net.minecraft.locale.Language;

public interface Component extends Message {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** This component's own text, translated with the given language, without its siblings. */
    String contentString(Language language);

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    @Override
    default String getString() {
        return getString(Language.getInstance());
    }

    default String getString(Language language) {
        StringBuilder text = new StringBuilder(contentString(language));
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString(language));
        }
        return text.toString();
    }

    /** The text broken into its parts, each with its inherited style, in reading order. */
    default List<Component> toFlatList(Style parent, Language language) {
        Style style = getStyle().applyTo(parent);
        List<Component> parts = new ArrayList<>();
        String own = contentString(language);
        if (!own.isEmpty()) {
            parts.add(literal(own).setStyle(style));
        }
        for (Component sibling : getSiblings()) {
            parts.addAll(sibling.toFlatList(style, language));
        }
        return parts;
    }
}
