/*
 * Shared layout, scaling and colour constants for a panel designed on a fixed 384x296 logical
 * surface. The scale functions fit that surface, optionally with side cards, into the screen.
 * Viewport turns a scale into the logical bounds visible around the panel, and sideCardWidth and
 * sideCardRect use those bounds to place the side cards. The Rect constants give control positions
 * in panel units, and popup places drop-down lists so they avoid the bottom area of the panel.
 */
package br.com.melmevik.landirect.client;

/** Matemática, geometria e paleta compartilhadas pela interface. */
public final class UiCore {
    public static final int WIDTH = 384;
    public static final int HEIGHT = 296;

    /**
     * Colours are opaque ARGB values, with an alpha byte of FF.
     */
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

    private UiCore() { }

    /**
     * Keeps 20 units of horizontal and 16 of vertical margin and never goes above 1 or below 0.10.
     * Example: 424x312 gives min(404/384, 296/296) = 1.0.
     */
    public static float scale(int width, int height) {
        return Math.max(0.10F, Math.min(1.00F, Math.min((width - 20F) / WIDTH, (height - 16F) / HEIGHT)));
    }

    /** Limita a escala a 3 pixels físicos por unidade, sem ultrapassar o espaço da tela. */
    public static float scaleForGui(int width, int height, final double guiScale) {
        if (!Double.isFinite(guiScale) || guiScale <= 0.0D) return scale(width, height);
        // Caps physical pixels per unit at 3. Example: GUI scale 2 allows 1.5, and a 500x400
        // screen fits 1.25, so the result is 1.25.
        float reachableByGuiScale = (float) (3.0D / guiScale);
        float fitAvailableScreen = Math.min((width - 20F) / WIDTH, (height - 16F) / HEIGHT);
        return Math.max(0.10F, Math.min(reachableByGuiScale, fitAvailableScreen));
    }

    /**
     * Escala do painel reservando espaço para os cartões laterais, calculada em pixels
     * físicos quando o GUI Scale é válido.
     */
    public static float scaleForGuiWithSideCards(final int width, final int height, final double guiScale) {
        // With an unusable GUI scale, falls back to scale() but also fits the width of the panel
        // plus two minimum-width cards and their gaps, within an 8-unit margin.
        if (!Double.isFinite(guiScale) || guiScale <= 0.0D) {
            return Math.max(0.10F, Math.min(scale(width, height), (width - 8F) / (WIDTH + 2F * SIDE_MIN_WIDTH + 2F * SIDE_GAP)));
        }

        final double physicalWidth = width * guiScale;
        final double physicalHeight = height * guiScale;

        /*
         * Reserva a largura mínima de cada cartão lateral e o espaçamento entre
         * os cartões e o painel.
         */
        final double maxLogicalWidth = WIDTH + 2D * SIDE_MIN_WIDTH + 2D * SIDE_GAP;
        // Works in physical pixels with a 32-pixel margin and a cap of 3 pixels per unit. Example:
        // 960x540 at GUI scale 2 is 1920x1080, and the logical width is 512. That gives min(3,
        // 1888/512, 1048/296) = 3, returned as 1.5.
        final double physicalUnit = Math.min(3D, Math.min(
                (physicalWidth - 32D) / maxLogicalWidth,
                (physicalHeight - 32D) / HEIGHT));
        return (float) Math.max(0.10D, physicalUnit / guiScale);
    }

    /** Limites e espaçamentos dos cartões laterais. */
    public static final int SIDE_GAP = 8;
    public static final int SIDE_MAX_WIDTH = 112;
    public static final int SIDE_MIN_WIDTH = 56;
    public static final int SIDE_EDGE_PAD = 4;

    /** Usa a faixa lateral disponível no viewport, dentro dos limites dos cartões. */
    public static int sideCardWidth(final Viewport viewport, final boolean left) {
        // Uses the space outside the panel on the chosen side, in panel units, minus the gap and
        // edge padding. Example: viewport right 500 gives 500-384-8-4 = 104, which lies inside
        // 56..112.
        float availablePanelUnits = left ? -viewport.left() : (viewport.right() - WIDTH);
        int availablePixels = (int) Math.floor(availablePanelUnits - SIDE_GAP - SIDE_EDGE_PAD);
        return Math.max(SIDE_MIN_WIDTH, Math.min(SIDE_MAX_WIDTH, availablePixels));
    }

    public static Rect sideCardRect(final Viewport viewport, final boolean left, final int y, final int height) {
        final int width = sideCardWidth(viewport, left);
        // The left card ends SIDE_GAP units before the panel's x = 0. The right card starts
        // SIDE_GAP units after its right edge.
        final int x = left ? -SIDE_GAP - width : WIDTH + SIDE_GAP;
        return new Rect(x, y, width, height);
    }

    /**
     * Centraliza o conteúdo do EditBox no eixo vertical usando a altura real da fonte,
     * com deslocamento de 2 px.
     */
    public static int inputTextY(final Rect field, final int fontHeight) {
        // Example: an 18-unit field with a 9-unit font gives y + 4 + 2.
        return field.y() + (field.h() - fontHeight) / 2 + 2;
    }

    /** Centraliza verticalmente o texto da pílula de alternância. */
    public static int toggleTextY(final Rect button) {
        // Assumes text 9 units tall. Example: a 20-unit button gives y + 5 + 1.
        return button.y() + (button.h() - 9) / 2 + 1;
    }

    /** Atualiza quando o intervalo já passou ou ainda não houve consulta. */
    public static boolean shouldRefreshRadmin(final long now, final long lastRefresh,
                                              final long intervalMillis) {
        // lastRefresh 0 means no query has happened yet. A non-positive interval turns refreshing
        // off entirely.
        return intervalMillis > 0L && (now - lastRefresh >= intervalMillis || lastRefresh == 0L);
    }

    public static int popupHeight(int rows) { return rows * 14 + 6; }

    /**
     * Opens 1 unit below the anchor. If it would go past HEIGHT-41 = 255, it flips above instead.
     * Example: ONLINE with 3 rows is 48 tall at y 201, ending at 249, so it stays below. With 4
     * rows it is 62 tall and would end at 263, so it moves to y 117.
     */
    public static Rect popup(Rect anchor, int rows) {
        int height = popupHeight(rows);
        int y = anchor.y() + anchor.h() + 1;
        if (y + height > HEIGHT - 41) y = anchor.y() - height - 1;
        return new Rect(anchor.x(), y, anchor.w(), height);
    }

    public record Rect(int x, int y, int w, int h) {
        public boolean contains(double mx, double my) {
            // Half-open: the right and bottom edges are outside the rectangle.
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    /** Limites da superfície lógica antes da escala aplicada pela UI. */
    public record Viewport(float left, float top, float right, float bottom) {
        public static Viewport of(int width, int height) {
            return of(width, height, scale(width, height));
        }
        public static Viewport of(int width, int height, float scale) {
            float effective = Math.max(0.10F, scale);
            // Extra logical space on each side once the panel is scaled and centred. Example:
            // width 424 at scale 1 gives 20, so the bounds run from -20 to 404.
            float extraX = (width - WIDTH * effective) / (2F * effective);
            float extraY = (height - HEIGHT * effective) / (2F * effective);
            return new Viewport(-extraX, -extraY, WIDTH + extraX, HEIGHT + extraY);
        }
    }

    public static final Rect TUTORIAL = new Rect(14, 194, 356, 22);
    public static final Rect START = new Rect(14, 263, 235, 25);
    public static final Rect CANCEL = new Rect(257, 263, 113, 25);

    /**
     * Three tabs, each 116 wide, with 4-unit gaps between them.
     */
    public static final Rect[] TABS = {
            new Rect(14, 39, 116, 23), new Rect(134, 39, 116, 23), new Rect(254, 39, 116, 23)
    };
    public static final Rect PORT = new Rect(14, 88, 170, 18);
    public static final Rect MAX_PLAYERS = new Rect(200, 88, 170, 18);
    public static final Rect MOTD = new Rect(14, 135, 356, 18);

    public static final Rect ONLINE = new Rect(14, 180, 214, 20);
    public static final Rect WHITELIST = new Rect(312, 178, 58, 20);
    public static final Rect PVP = new Rect(312, 208, 58, 20);

    public static final Rect GAME_MODE = new Rect(14, 107, 170, 20);
    public static final Rect COMMANDS = new Rect(200, 107, 170, 20);
}
