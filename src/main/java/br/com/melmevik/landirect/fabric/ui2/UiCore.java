/*
 * Holds the layout for a fixed 384 by 296 panel: ARGB colours, widget rectangles in panel units,
 * and the math that maps a screen size to a panel scale. Viewport turns a screen size and scale
 * into the visible bounds in panel units, with the panel's top-left at the origin. The side-card
 * helpers use those bounds to place cards to the left or right of the panel, so the same scale
 * must be used for the viewport and for drawing.
 */
package br.com.melmevik.landirect.fabric.ui2;

public final class UiCore {
    private UiCore() {}

    public record Rect(int x, int y, int w, int h) {
        /**
         * Half-open on the right and bottom: PORT (14, 88, 170, 18) contains x 14 but not x 184.
         */
        public boolean contains(double px, double py) {
            return px >= x && py >= y && px < x + w && py < y + h;
        }
    }

    public static final int WIDTH = 384;
    public static final int HEIGHT = 296;
    public static final int GOLD = 0xFFFFCC35;
    public static final int GOLD_HOVER = 0xFFFFE06C;
    public static final int WHITE = 0xFFF4F5F8;
    public static final int MUTED = 0xFFB4C0CF;
    public static final int NOTE = 0xFF98A8BC;
    public static final int ERROR = 0xFFEE8686;
    public static final int SUCCESS = 0xFF87DAB8;
    public static final int CAUTION = 0xFFF0C183;
    public static final int FALSE_PINK = 0xFFFF91BF;
    public static final int UUID_LAVENDER = 0xFFB8A6FF;
    public static final int RADMIN_RED = 0xFFFF858D;
    public static final int RADMIN_GREEN = 0xFF8DE4AF;
    public static final int RADMIN_BLUE = 0xFF83CAFF;
    public static final int PANEL = 0xFF0E1728;
    public static final int EDGE = 0xFF3C4E6B;
    public static final int INPUT = 0xFF080F1D;
    public static final int FIELD_EDGE = 0xFF3A4D67;
    public static final int SEPARATOR = 0xFF29384E;
    public static final int SELECTOR = 0xFF101D31;
    public static final int TOOLTIP_PANEL = 0xFF0A1526;
    public static final int TOOLTIP_TEXT = 0xFFD6E0ED;

    /**
     * Three tabs of equal width, 116 units each with a 4-unit gap between them, spanning x 14 to
     * 370.
     */
    public static final Rect[] TABS = {
            new Rect(14, 39, 116, 23),
            new Rect(134, 39, 116, 23),
            new Rect(254, 39, 116, 23)
    };
    public static final Rect PORT = new Rect(14, 88, 170, 18);
    public static final Rect MAX_PLAYERS = new Rect(200, 88, 170, 18);
    public static final Rect MOTD = new Rect(14, 135, 356, 18);
    public static final Rect ONLINE = new Rect(14, 180, 214, 20);
    public static final Rect WHITELIST = new Rect(312, 178, 58, 20);
    public static final Rect PVP = new Rect(312, 208, 58, 20);
    public static final Rect GAME_MODE = new Rect(14, 107, 170, 20);
    public static final Rect COMMANDS = new Rect(200, 107, 170, 20);
    public static final int SIDE_GAP = 8;
    public static final int SIDE_MIN_WIDTH = 56;
    public static final int SIDE_MAX_WIDTH = 112;
    public static final int SIDE_EDGE_PAD = 4;
    public static final Rect TUTORIAL = new Rect(14, 194, 356, 22);
    public static final Rect START = new Rect(14, 263, 235, 25);
    public static final Rect CANCEL = new Rect(257, 263, 113, 25);

    /**
     * Fits the panel into the screen less 20 units of width and 16 of height, clamped to 0.1 to
     * 1.0; at 320 by 240 the factors are 300/384 = 0.781 and 224/296 = 0.757, so the result is
     * 0.757.
     */
    public static float scale(int screenWidth, int screenHeight) {
        float byWidth = (screenWidth - 20.0f) / WIDTH;
        float byHeight = (screenHeight - 16.0f) / HEIGHT;
        return Math.max(0.1f, Math.min(1.0f, Math.min(byWidth, byHeight)));
    }

    /**
     * Works in physical pixels, with 128 extra units of width for the side cards, capped at 3
     * pixels per unit and then divided back by the GUI scale. For example, 640 by 360 at scale 3
     * gives 1920 by 1080, where min(3, 3.69, 3.54) = 3 becomes 1.0. A non-finite or non-positive
     * scale falls back to scale() limited by (width - 8) / 512.
     */
    public static float scaleForGuiWithSideCards(
            int screenWidth, int screenHeight, double activeGuiScale) {
        if (!Double.isFinite(activeGuiScale) || activeGuiScale <= 0.0) {
            return Math.max(0.1f, Math.min(scale(screenWidth, screenHeight),
                    (screenWidth - 8.0f) / 512.0f));
        }
        double physicalWidth = screenWidth * activeGuiScale;
        double physicalHeight = screenHeight * activeGuiScale;
        double physicalUnit = Math.min(3.0, Math.min(
                (physicalWidth - 32.0) / (WIDTH + 128.0), (physicalHeight - 32.0) / HEIGHT));
        return (float) Math.max(0.1, physicalUnit / activeGuiScale);
    }

    /**
     * Unlike scale(), there is no 1.0 cap here, only a 3-physical-pixel cap; at GUI scale 2 on 960
     * by 540 the limits are 1.5 and min(2.45, 1.77), so the result is 1.5.
     */
    public static float scaleForGui(int screenWidth, int screenHeight, double activeGuiScale) {
        if (!Double.isFinite(activeGuiScale) || activeGuiScale <= 0.0) {
            return scale(screenWidth, screenHeight);
        }
        float guiScaleLimit = (float) (3.0 / activeGuiScale);
        float screenLimit = Math.min(
                (screenWidth - 20.0f) / WIDTH,
                (screenHeight - 16.0f) / HEIGHT);
        return Math.max(0.1f, Math.min(guiScaleLimit, screenLimit));
    }

    /**
     * Each entry is 14 units tall, plus 6 units of padding, so three items give 48.
     */
    public static int popupHeight(int items) {
        return items * 14 + 6;
    }

    /**
     * Opens 1 unit below the anchor unless its bottom would pass y 255, in which case it flips
     * above. For example, ONLINE with 4 items gives h 62, and y 201 would end at 263, so it moves
     * to 180 - 62 - 1 = 117.
     */
    public static Rect popup(Rect anchor, int items) {
        int h = popupHeight(items);
        int y = anchor.y() + anchor.h() + 1;
        if (y + h > 255) {
            y = anchor.y() - h - 1;
        }
        return new Rect(anchor.x(), y, anchor.w(), h);
    }

    /**
     * The viewport's left is negative, so its negation is the room to the left of the panel. The
     * free space minus the gap and edge padding is clamped to 56 to 112; a right bound of 500
     * gives 500 - 384 - 8 - 4 = 104.
     */
    public static int sideCardWidth(Viewport viewport, boolean left) {
        float available = left ? -viewport.left() : viewport.right() - WIDTH;
        int width = (int) Math.floor(available - SIDE_GAP - SIDE_EDGE_PAD);
        return Math.max(SIDE_MIN_WIDTH, Math.min(SIDE_MAX_WIDTH, width));
    }

    public static Rect sideCardRect(
            Viewport viewport, boolean left, int y, int height) {
        int width = sideCardWidth(viewport, left);
        // A left card ends SIDE_GAP before x 0, and a right card starts SIDE_GAP after the panel's
        // right edge.
        int x = left ? -SIDE_GAP - width : WIDTH + SIDE_GAP;
        return new Rect(x, y, width, height);
    }

    public static int inputTextY(Rect field, int fontLineHeight) {
        // Integer division rounds the centring down before the 2-unit nudge: a field at y 88, h
        // 18, with a font line of 9 gives 88 + 4 + 2 = 94.
        return field.y() + (field.h() - fontLineHeight) / 2 + 2;
    }

    public static int toggleTextY(Rect button) {
        // Assumes a 9-unit text line; a 20-high button puts text at y + 5 + 1.
        return button.y() + (button.h() - 9) / 2 + 1;
    }

    public static boolean shouldRefreshRadmin(long now, long lastPoll, long interval) {
        // A non-positive interval never refreshes, and a lastPoll of 0 always does, regardless of
        // now.
        return interval > 0L && (now - lastPoll >= interval || lastPoll == 0L);
    }

    /**
     * Visible screen bounds in panel units, with the panel centred and its top-left corner at the
     * origin.
     */
    public record Viewport(float left, float top, float right, float bottom) {
        public static Viewport of(int logicalScreenWidth, int logicalScreenHeight) {
            return of(
                    logicalScreenWidth,
                    logicalScreenHeight,
                    UiCore.scale(logicalScreenWidth, logicalScreenHeight));
        }

        public static Viewport of(
                int logicalScreenWidth, int logicalScreenHeight, float panelScale) {
            // The scale is floored at 0.1 so the divisions below never use zero. At 854 by 480 and
            // scale 1, the margins are 235 and 92, giving (-235, -92, 619, 388).
            float s = Math.max(0.1f, panelScale);
            float left = (logicalScreenWidth - WIDTH * s) / (2.0f * s);
            float top = (logicalScreenHeight - HEIGHT * s) / (2.0f * s);
            return new Viewport(-left, -top, WIDTH + left, HEIGHT + top);
        }
    }
}
