/*
 * Fixed 384x296 panel layout in unscaled units, plus the maths that fits it to the screen. Rect
 * positions are relative to the panel's top-left corner. The scale functions pick a factor that
 * keeps the panel, or in one variant a 512-wide stage for side cards, inside the window. Viewport
 * maps screen bounds back into panel units, so side cards can sit left of 0 or right of WIDTH.
 */
package br.com.melmevik.landirect.forge.ui2;

/** Layout constants and helpers for the Forge 1.20.1 UI 2.0 screen. */
public final class UiCore {
    private UiCore() {}

    public record Rect(int x, int y, int w, int h) {
        /**
         * Half-open: a point on the right or bottom edge (x + w or y + h) is outside.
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

    public static final int PANEL = 0xFF0E1728;
    public static final int EDGE = 0xFF3C4E6B;

    public static final int TOOLTIP_PANEL = 0xFF0A1526;

    public static final int TOOLTIP_TEXT = 0xFFD6E0ED;

    public static final int INPUT = 0xFF080F1D;
    public static final int FIELD_EDGE = 0xFF3A4D67;
    public static final int SEPARATOR = 0xFF29384E;
    public static final int SELECTOR = 0xFF101D31;

    public static final int RADMIN_RED = 0xFFFF858D;
    public static final int RADMIN_GREEN = 0xFF8DE4AF;
    public static final int RADMIN_BLUE = 0xFF83CAFF;

    /**
     * Three 116-wide tabs with 4-unit gaps span x 14 to 370, leaving a 14-unit margin on each
     * side.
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

    // Side cards sit outside the panel: a gap to the panel, a pad to the screen edge,
    // and a width clamped between the minimum and maximum below.
    public static final int SIDE_GAP = 8;
    public static final int SIDE_MIN_WIDTH = 56;
    public static final int SIDE_MAX_WIDTH = 112;
    public static final int SIDE_EDGE_PAD = 4;

    /**
     * Example: a 424x312 screen gives min(404/384, 296/296) = 1.0, and a 212x164 screen gives 0.5;
     * the result stays between 0.1 and 1.0.
     */
    public static float scale(int screenWidth, int screenHeight) {
        return Math.max(
                0.1F,
                Math.min(1.0F, Math.min((screenWidth - 20.0F) / WIDTH, (screenHeight - 16.0F) / HEIGHT))
        );
    }

    /**
     * Chooses the drawing scale from Minecraft's active GUI-scale value, capped so the
     * panel still fits the screen. Falls back to {@link #scale} for invalid values.
     */
    public static float scaleForGui(int screenWidth, int screenHeight, double activeGuiScale) {
        if (!Double.isFinite(activeGuiScale) || activeGuiScale <= 0.0) {
            return scale(screenWidth, screenHeight);
        }
        // Targets 3 divided by the GUI scale, so GUI scale 3 draws at 1.0; unlike scale, this can
        // exceed 1.0. Example: GUI scale 2 on a 960x540 screen gives target 1.5 and fit 1.77, so
        // the result is 1.5.
        float target = (float) (3.0 / activeGuiScale);
        float fit = Math.min((screenWidth - 20.0F) / WIDTH, (screenHeight - 16.0F) / HEIGHT);
        return Math.max(0.1F, Math.min(target, fit));
    }

    /**
     * Scale that leaves room for the side cards: fits a 512-wide stage in physical
     * pixels, capped at 3 physical pixels per unit, then converted back to GUI units.
     */
    public static float scaleForGuiWithSideCards(int screenWidth, int screenHeight, double activeGuiScale) {
        if (!Double.isFinite(activeGuiScale) || activeGuiScale <= 0.0) {
            return Math.max(0.1F, Math.min(scale(screenWidth, screenHeight), (screenWidth - 8.0F) / 512.0F));
        }

        // Example: a 960x540 screen at GUI scale 2 is 1920x1080 physical; (1920-32)/512 = 3.69 and
        // (1080-32)/296 = 3.54 are capped at 3, giving 1.5 GUI units.
        double physicalWidth = screenWidth * activeGuiScale;
        double physicalHeight = screenHeight * activeGuiScale;
        double physicalUnitCap = 3.0;
        double physicalUnit = Math.min(
                physicalUnitCap,
                Math.min((physicalWidth - 32.0) / 512.0, (physicalHeight - 32.0) / HEIGHT)
        );
        return (float) Math.max(0.1, physicalUnit / activeGuiScale);
    }

    /**
     * Takes the margin on the chosen side, minus gap and pad. Example: a viewport from -128 to 512
     * gives 128 - 12 = 116, clamped to 112. On small screens the 56 minimum still applies, so the
     * card can extend past the visible edge.
     */
    public static int sideCardWidth(Viewport view, boolean left) {
        float available = left ? -view.left() : view.right() - WIDTH;
        return Math.max(
                SIDE_MIN_WIDTH,
                Math.min(SIDE_MAX_WIDTH, (int) Math.floor(available - SIDE_GAP - SIDE_EDGE_PAD))
        );
    }

    public static Rect sideCardRect(Viewport view, boolean left, int y, int height) {
        int w = sideCardWidth(view, left);
        // Left cards end SIDE_GAP before x 0, and right cards start SIDE_GAP after WIDTH; with
        // width 112 that gives x -120 or 392.
        return new Rect(left ? -SIDE_GAP - w : WIDTH + SIDE_GAP, y, w, height);
    }

    /**
     * Centres a line in the field and shifts it 2 down; PORT with line height 9 gives 88 + 4 + 2 =
     * 94.
     */
    public static int inputTextY(Rect field, int fontLineHeight) {
        return field.y() + (field.h() - fontLineHeight) / 2 + 2;
    }

    /**
     * Assumes a fixed 9-unit line height; WHITELIST gives 178 + 5 + 1 = 184.
     */
    public static int toggleTextY(Rect button) {
        return button.y() + (button.h() - 9) / 2 + 1;
    }

    /**
     * A non-positive interval disables refresh, and lastPoll 0 forces one at once. Example: now
     * 5000, lastPoll 3000 and interval 2000 refreshes.
     */
    public static boolean shouldRefreshRadmin(long now, long lastPoll, long interval) {
        return interval > 0L && (now - lastPoll >= interval || lastPoll == 0L);
    }

    public static final Rect TUTORIAL = new Rect(14, 194, 356, 22);
    public static final Rect START = new Rect(14, 263, 235, 25);
    public static final Rect CANCEL = new Rect(257, 263, 113, 25);

    public static int popupHeight(int items) {
        return items * 14 + 6;
    }

    /**
     * Opens below the anchor unless it would pass HEIGHT - 41 (255), in which case it opens above.
     * Example: under ONLINE, 3 items (48 high) start at 201 and fit; 4 items (62 high) would end
     * at 263, so the popup moves up to 117.
     */
    public static Rect popup(Rect anchor, int items) {
        int h = popupHeight(items);
        int y = anchor.y() + anchor.h() + 1;
        if (y + h > HEIGHT - 41) y = anchor.y() - h - 1;
        return new Rect(anchor.x(), y, anchor.w(), h);
    }

    /** Visible screen bounds expressed in the centered, scaled panel coordinate system. */
    public record Viewport(float left, float top, float right, float bottom) {
        public static Viewport of(int logicalScreenWidth, int logicalScreenHeight) {
            return of(logicalScreenWidth, logicalScreenHeight, scale(logicalScreenWidth, logicalScreenHeight));
        }

        /**
         * left and top are the screen margins in panel units. Example: 960x540 at scale 1.5 gives
         * (960-576)/3 = 128 and (540-444)/3 = 32, so the result is Viewport(-128, -32, 512, 328).
         */
        public static Viewport of(int logicalScreenWidth, int logicalScreenHeight, float panelScale) {
            float s = Math.max(0.1F, panelScale);
            float left = (logicalScreenWidth - WIDTH * s) / (2.0F * s);
            float top = (logicalScreenHeight - HEIGHT * s) / (2.0F * s);
            return new Viewport(-left, -top, WIDTH + left, HEIGHT + top);
        }
    }
}
