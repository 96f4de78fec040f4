package br.com.melmevik.landirect.client.ui2;

/**
 * Medidas puras do painel de referência de 384x296, sem classes
 * Forge/Minecraft.
 */
public final class UiCore {

    private UiCore() {
    }

    /** Tamanho do painel de referência. */
    public static final int WIDTH = 384;
    /**
     * Every Rect below is in these 384x296 panel units, not screen pixels.
     */
    public static final int HEIGHT = 296;

    // ---- PALETA ----------------------------------------------------------------------------
    public static final int GOLD = 0xFFFFCC35;
    public static final int GOLD_HOVER = 0xFFFFE06C;
    public static final int WHITE = 0xFFF4F5F8;
    public static final int MUTED = 0xFFB4C0CF;
    public static final int NOTE = 0xFF98A8BC;
    public static final int ERROR = 0xFFEE8686;
    public static final int SUCCESS = 0xFF87DAB8;
    public static final int CAUTION = 0xFFF0C183;
    public static final int FALSE_PINK = 0xFFFF91BF;

    /** Cor do campo UUID. */
    public static final int UUID_LAVENDER = 0xFFB8A6FF;

    // ---- CORES DO RADMIN VPN E DO PAINEL ---------------------------------------------------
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

    /** Retângulo imutável em pixels do painel de referência. */
    public static final class Rect {
        private final int x;
        private final int y;
        private final int w;
        private final int h;

        public Rect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int x() { return x; }

        public int y() { return y; }

        public int w() { return w; }

        public int h() { return h; }

        /** Intervalo semiaberto: borda direita/inferior pertence ao vizinho. */
        public boolean contains(double px, double py) {
            return px >= x && py >= y && px < x + w && py < y + h;
        }
    }

    /**
     * There are three 116-wide tabs with 4-pixel gaps at x 14, 134 and 254. The last ends at 370,
     * the same right edge as MOTD (14+356).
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

    // ---- CARTÕES LATERAIS ------------------------------------------------------------------
    /** Intervalo entre a borda do painel e os cartões laterais. */
    public static final int SIDE_GAP = 8;

    /** Largura mínima dos cartões laterais. */
    public static final int SIDE_MIN_WIDTH = 56;

    /** Largura máxima dos cartões laterais. */
    public static final int SIDE_MAX_WIDTH = 112;

    /** Margem mínima até a borda da tela. */
    public static final int SIDE_EDGE_PAD = 4;

    /**
     * Escala do painel que deixa espaço para os cartões laterais, limitada a
     * 3 pixels físicos por pixel lógico e convertida de volta ao fator usado
     * pelo Minecraft. Com escala de GUI inválida, usa a escala padrão.
     */
    public static float scaleForGuiWithSideCards(int screenWidth,
                                                 int screenHeight,
                                                 double activeGuiScale) {
        // 512 is WIDTH plus SIDE_GAP and SIDE_MIN_WIDTH on each side (384 + 2*64), so
        // minimum-width side cards fit.
        if (!Double.isFinite(activeGuiScale) || activeGuiScale <= 0.0) {
            return Math.max(0.1F, Math.min(
                    scale(screenWidth, screenHeight),
                    (screenWidth - 8.0F) / 512.0F));
        }

        double physicalWidth = screenWidth * activeGuiScale;
        double physicalHeight = screenHeight * activeGuiScale;
        // Example: 960x540 at GUI scale 2 is 1920x1080 physical. Width gives (1920-32)/512=3.69
        // and height gives (1080-32)/296=3.54. The cap of 3 applies, so the result is 3/2 = 1.5.
        double physicalUnit = Math.min(3.0, Math.min(
                (physicalWidth - 32.0) / 512.0,
                (physicalHeight - 32.0) / (double) HEIGHT));

        return (float) Math.max(0.1, physicalUnit / activeGuiScale);
    }

    /** Largura estável de uma coluna, não das mensagens atuais. */
    public static int sideCardWidth(Viewport view, boolean left) {
        // This is the space beside the panel in panel units. view.left() is negative when the
        // panel is inset. Example: right 500 gives 500-384-8-4 = 104.
        float available = left ? -view.left() : view.right() - WIDTH;
        // The width is clamped to 56..112, so at the 56 minimum a card can extend past the screen
        // edge.
        return Math.max(SIDE_MIN_WIDTH,
                Math.min(SIDE_MAX_WIDTH,
                        (int) Math.floor(available - SIDE_GAP - SIDE_EDGE_PAD)));
    }

    /** Retângulo de um cartão lateral à esquerda ou à direita do painel. */
    public static Rect sideCardRect(Viewport view, boolean left, int y, int height) {
        int w = sideCardWidth(view, left);
        // Left cards end SIDE_GAP before x 0, and right cards start SIDE_GAP after WIDTH.
        return new Rect(left ? -SIDE_GAP - w : WIDTH + SIDE_GAP, y, w, height);
    }

    /** Centralização vertical do texto em um campo. */
    public static int inputTextY(Rect field, int fontLineHeight) {
        // Integer division rounds down, and +2 shifts the text lower. Example: h 18 with line
        // height 9 gives y + 4 + 2.
        return field.y() + (field.h() - fontLineHeight) / 2 + 2;
    }

    /** Centralização vertical do texto de um toggle (fonte de 9px). */
    public static int toggleTextY(Rect button) {
        // Example: h 20 gives y + 5 + 1.
        return button.y() + (button.h() - 9) / 2 + 1;
    }

    public static boolean shouldRefreshRadmin(long now, long lastPoll, long interval) {
        // lastPoll 0 means never polled and forces a refresh. An interval <= 0 disables refreshing
        // entirely.
        return interval > 0 && (now - lastPoll >= interval || lastPoll == 0);
    }

    public static final Rect TUTORIAL = new Rect(14, 194, 356, 22);

    public static final Rect START = new Rect(14, 263, 235, 25);
    public static final Rect CANCEL = new Rect(257, 263, 113, 25);

    /** Escala que faz o painel caber na tela, no máximo 1. */
    public static float scale(int screenWidth, int screenHeight) {
        // The result stays within 0.1..1 and leaves 20 pixels of width and 16 of height free.
        // Example: 640x360 gives min(1.61, 1.16), which is capped to 1.
        return Math.max(0.1F, Math.min(1.0F,
                Math.min((screenWidth - 20.0F) / WIDTH, (screenHeight - 16.0F) / HEIGHT)));
    }

    /**
     * Calcula a escala a partir da escala de GUI ativa: {@code 3/activeGuiScale}
     * mantém o painel em aproximadamente 3 pixels físicos por pixel lógico,
     * salvo quando a tela é menor. Valores inválidos usam {@link #scale}.
     */
    public static float scaleForGui(int screenWidth,
                                    int screenHeight,
                                    double activeGuiScale) {
        if (!Double.isFinite(activeGuiScale) || activeGuiScale <= 0.0) {
            return scale(screenWidth, screenHeight);
        }

        // Unlike scale, this can exceed 1. Example: GUI scale 2 on 960x540 gives target 1.5 and
        // fit min(2.45, 1.77), so the result is 1.5.
        float targetPhysicalScale = (float) (3.0 / activeGuiScale);
        // Preserva folga da borda e o painel completo em telas pequenas.
        float availableFit = Math.min(
                (screenWidth - 20.0F) / WIDTH,
                (screenHeight - 16.0F) / HEIGHT);

        return Math.max(0.1F, Math.min(targetPhysicalScale, availableFit));
    }

    /** Altura de um popup de registros. */
    public static int popupHeight(int items) {
        // Each row is 14 pixels plus 6 in total, so 3 items give 48.
        return items * 14 + 6;
    }

    /** Abre abaixo do controle, ou acima se passar de y 255. */
    public static Rect popup(Rect anchor, int items) {
        int h = popupHeight(items);
        int y = anchor.y() + anchor.h() + 1;

        // The flipped position is not re-checked, so a tall popup near the top can get a negative
        // y.
        if (y + h > 255) {
            y = anchor.y() - h - 1;
        }

        return new Rect(anchor.x(), y, anchor.w(), h);
    }

    /** Área lógica necessária para preencher uma janela independentemente da escala. */
    public static final class Viewport {
        private final float left;
        private final float top;
        private final float right;
        private final float bottom;

        public Viewport(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public float left() { return left; }

        public float top() { return top; }

        public float right() { return right; }

        public float bottom() { return bottom; }

        /** Usa a escala padrão de {@link UiCore#scale}. */
        public static Viewport of(int logicalScreenWidth, int logicalScreenHeight) {
            return of(logicalScreenWidth, logicalScreenHeight,
                    scale(logicalScreenWidth, logicalScreenHeight));
        }

        /** Limites visíveis da tela em coordenadas do painel. */
        public static Viewport of(int logicalScreenWidth,
                                  int logicalScreenHeight,
                                  float panelScale) {
            // Tiny or negative scales count as 0.1, which avoids dividing by zero.
            float safeScale = Math.max(0.1F, panelScale);
            // This is the margin on each side of the centered panel, in panel units. Example:
            // width 960 at scale 1.5 gives (960-576)/3 = 128, so left is -128 and right is 512.
            float left = (logicalScreenWidth - WIDTH * safeScale) / (2.0F * safeScale);
            float top = (logicalScreenHeight - HEIGHT * safeScale) / (2.0F * safeScale);
            return new Viewport(
                    -left,
                    -top,
                    WIDTH + left,
                    HEIGHT + top);
        }
    }

}
