// Stand-in for Minecraft's EditBox: a one-line text field with a caret, a selection, a length
// limit, typing, deleting, caret keys and caret placement by click, and a responder told of each
// change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int SHIFT = 1;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * Ignored in this stub; Minecraft's EditBox keeps the colour it draws editable text with.
     */
    public void setTextColor(int color) {
    }

    /**
     * Ignored in this stub; Minecraft's EditBox keeps the colour it draws uneditable text with.
     */
    public void setTextColorUneditable(int color) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        highlightPos = cursorPos;
        changed();
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        String typed = text.codePoints().filter(c -> c >= 32 && c != 127)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - value.length() + (end - start);
        if (typed.length() > room) {
            typed = typed.substring(0, Math.max(0, room));
        }
        value = value.substring(0, start) + typed + value.substring(end);
        cursorPos = start + typed.length();
        highlightPos = cursorPos;
        changed();
    }

    private void deleteChars(int direction) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursorPos + direction));
        highlightPos = other;
        insertText("");
    }

    private void moveCursorTo(int position, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
        if (!select) {
            highlightPos = cursorPos;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) {
            return false;
        }
        boolean select = (event.modifiers() & SHIFT) != 0;
        switch (event.key()) {
            case 42 -> deleteChars(-1);
            case 76 -> deleteChars(1);
            case 79 -> moveCursorTo(cursorPos + 1, select);
            case 80 -> moveCursorTo(cursorPos - 1, select);
            case 74 -> moveCursorTo(0, select);
            case 77 -> moveCursorTo(value.length(), select);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused()) {
            return false;
        }
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) {
            return false;
        }
        // Measures from the first character of the value; Minecraft's EditBox measures from its
        // scrolled first visible character.
        int offset = (int) Math.floor(event.x()) - x - (bordered ? 4 : 0);
        int position = 0;
        while (position < value.length() && font.width(value.substring(0, position + 1)) <= offset) {
            position++;
        }
        moveCursorTo(position, false);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible) {
            // Records the whole value at the top edge; Minecraft draws only the part that fits,
            // vertically centred when bordered, plus the border, caret and selection.
            graphics.text(font, value, x + (bordered ? 4 : 0), y, 0xFFFFFFFF, true);
        }
    }
}
