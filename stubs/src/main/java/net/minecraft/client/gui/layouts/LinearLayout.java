// Stand-in for Minecraft's LinearLayout: children stacked vertically with spacing, each
// optionally centred across the layout's width.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements LayoutElement {
    private record Child(LayoutElement element, LayoutSettings settings) {
    }

    private final List<Child> children = new ArrayList<>();
    private int spacing;
    private int x;
    private int y;

    public static LinearLayout vertical() {
        return new LinearLayout();
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends LayoutElement> T addChild(T child, Consumer<LayoutSettings> settings) {
        LayoutSettings layoutSettings = new LayoutSettings();
        settings.accept(layoutSettings);
        children.add(new Child(child, layoutSettings));
        return child;
    }

    public <T extends LayoutElement> T addChild(T child) {
        return addChild(child, settings -> { });
    }

    /** Places the children from the layout's position down. */
    public void arrangeElements() {
        int width = getWidth();
        int top = y;
        for (Child child : children) {
            child.element().setX(child.settings().centeredHorizontally ? x + (width - child.element().getWidth()) / 2 : x);
            child.element().setY(top);
            if (child.element() instanceof LinearLayout layout) {
                layout.arrangeElements();
            }
            top += child.element().getHeight() + spacing;
        }
    }

    /**
     * Only stores the position, unlike Minecraft's layouts, whose setX and setY shift the children
     * at once; here children move only in arrangeElements.
     */
    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return children.stream().mapToInt(child -> child.element().getWidth()).max().orElse(0);
    }

    @Override
    public int getHeight() {
        return children.stream().mapToInt(child -> child.element().getHeight()).sum() + Math.max(0, children.size() - 1) * spacing;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(child -> child.element().visitWidgets(visitor));
    }
}
