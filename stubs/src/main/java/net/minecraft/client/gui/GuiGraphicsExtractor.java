// Stand-in for Minecraft's GuiGraphicsExtractor (what a screen draws with). Nothing is rendered:
// each text drawn is recorded with its screen position, through the pose stack.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    /** One drawn text, at screen coordinates. */
    public record DrawnText(int x, int y, String text, int width) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void blurBeforeThisStratum() {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        Vector2f end = pose.transformPosition(new Vector2f(x + font.width(text), y));
        texts.add(new DrawnText(Math.round(at.x), Math.round(at.y), text, Math.round(end.x - at.x)));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }
}
