/*
 * Static drawing and hit-test helpers for menu screens: scrollbars split into max+1 equal slots, a
 * tiled background, option lists, a two-button dialog, progress bars, a bottom bar, a scrolling
 * marquee and labelled boxes. The layout metrics are read once in the static initializer from
 * BattleScreen.fonts[3] and GameCanvas.font, and currentUnit reads BattleUnit.unitSlots when the
 * class loads, so those must exist before the first use. The marquee keeps its delay and offset in
 * shared static fields, so only one marquee animates at a time, and resetScrollingText restarts
 * it.
 */
import javax.microedition.lcdui.Graphics;

public class UiHelper
{
    private static boolean initialized = false;
    static int[] rectBuffer = new int[4];
    static GameObject leftArrow;
    static GameObject rightArrow;
    static int selectedIndex = 0;
    static BattleUnit currentUnit = BattleUnit.unitSlots[0][UiHelper.selectedIndex];
    static String[] buttonLabels = { "\u786e\u5b9a", "\u53d6\u6d88" };
    int[] fieldBounds = new int[6];
    int fieldX = 146;
    int fieldY = 40;
    static int gap = 5;
    static int margin = 10;
    static int labelWidth = BattleScreen.fonts[3].getGlyphWidth('\u5c5e');
    static int glyphWidth;
    static int glyphHeight;
    static int charWidth;
    static int lineHeight;
    private static int[] gridRect;
    static int marqueeDelay;
    static int marqueeOffset;
    
    static {
        BattleScreen.fonts[3].getGlyphHeight('\u5c5e');
        UiHelper.glyphWidth = BattleScreen.fonts[3].getGlyphWidth('\u653b');
        UiHelper.glyphHeight = BattleScreen.fonts[3].getGlyphHeight('\u653b');
        UiHelper.charWidth = GameCanvas.font.charWidth('\u6e38');
        UiHelper.lineHeight = GameCanvas.font.getHeight();
        GameCanvas.font.charWidth('8');
        UiHelper.gridRect = new int[6];
        UiHelper.marqueeDelay = 0;
        UiHelper.marqueeOffset = 0;
    }
    
    public static void ignoreText(final String text) {
    }
    
    public static void drawScrollBar(final Graphics graphics, final int style, final int color, final int x, final int y, final int height, int position, int max) {
        if (max < 0) {
            max = 0;
        }
        if (position < 0) {
            position = 0;
        }
        // The track is 10 px wide, and the thumb height is (height-2)/(max+1). For example, height
        // 102 and max 4 give a 20-px thumb, which at position 2 is drawn at y+41. When max is 0,
        // only the track is drawn.
        final int thumbHeight = (height - 2) / (max + 1);
        graphics.setColor(3285254);
        graphics.fillRect(x, y, 10, height);
        if (max != 0) {
            graphics.setColor(color);
            // The last position is pinned to the bottom edge so that leftover rounding pixels
            // leave no gap. With height 100 and max 2, the thumb is 32 px and is drawn at y+67
            // instead of y+65.
            if (position == max) {
                graphics.fillRect(x + 1, y + height - thumbHeight - 1, 8, thumbHeight);
                return;
            }
            graphics.fillRect(x + 1, y + 1 + thumbHeight * position, 8, thumbHeight);
        }
    }
    
    public static int hitTestScrollBar(final int x, final int y, final int height, int current, int max) {
        if (max < 0) {
            max = 0;
        }
        if (current < 0) {
            current = 0;
        }
        if (GameCanvas.pointerX > x && GameCanvas.pointerX < x + 10 && GameCanvas.pointerY > y && GameCanvas.pointerY < y + height) {
            for (int i = 0; i <= max; ++i) {
                // Finds the slot band that holds the pointer, with strict edges. With height 100
                // and max 2, slot 1 covers pointerY between y+33 and y+66. A pointer on a boundary
                // pixel, or outside the column, keeps current.
                if (GameCanvas.pointerY > y + i * height / (max + 1) && GameCanvas.pointerY < y + height / (max + 1) * (i + 1)) {
                    return i;
                }
            }
            return current;
        }
        return current;
    }
    
    public static void drawBackground(final Graphics graphics) {
        BattleScreen.bannerTiles.computeBounds(UiHelper.gridRect, 6);
        // gridRect[2] and gridRect[3] serve as the tile steps. The bounds run inclusive of
        // screen/step, so a partial last row and column are covered: a 240-px screen with 64-px
        // tiles draws rows 0 to 3.
        for (int row = 0; row <= GameCanvas.screenHeight / UiHelper.gridRect[3]; ++row) {
            for (int column = 0; column <= GameCanvas.screenWidth / UiHelper.gridRect[2]; ++column) {
                BattleScreen.bannerTiles.drawLinked(graphics, 6, column * UiHelper.gridRect[2], row * UiHelper.gridRect[3], false);
            }
        }
    }
    
    public static void drawOptionList(final Graphics graphics, final String[] options, final int x, final int y, final int width, final int rowHeight, final int rows, final int selected) {
        graphics.setColor(13352821);
        graphics.fillRect(x, y, width, rowHeight * rows);
        graphics.setColor(15920805);
        graphics.fillRect(x, y + rowHeight * selected, width, rowHeight);
        graphics.setColor(13409101);
        for (int i = 0; i < rows; ++i) {
            // Rows are spaced rowHeight-1 apart, so neighbouring borders share one line.
            graphics.drawRect(x + 1, y + 1 + (rowHeight - 1) * i, width - 2, rowHeight);
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, width, rowHeight * rows);
        graphics.setColor(7296039);
        for (int j = 0; j < rows; ++j) {
            if (j < options.length) {
                // Rows beyond options.length stay empty. Text is centred as if every character
                // were charWidth wide.
                graphics.drawString(new StringBuffer().append(options[j]).toString(), x + 1 + (width - 2 - options[j].length() * UiHelper.charWidth) / 2, y + 1 + (rowHeight - 1) * j + (rowHeight - 1 - UiHelper.lineHeight) / 2, 0);
            }
        }
    }
    
    public static void drawDialogButtons(final Graphics graphics, int selected) {
        if (selected > 1) {
            selected = 0;
        }
        // The panel width assumes both labels have the first label's length: 2*len*charWidth +
        // 10*gap. For length 2, charWidth 12 and gap 5, that is 48+50 = 98.
        BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - (UiHelper.buttonLabels[0].length() << 1) * UiHelper.charWidth - UiHelper.gap * 10) / 2, (GameCanvas.screenHeight - UiHelper.lineHeight - (UiHelper.gap << 2)) / 2, (UiHelper.buttonLabels[0].length() << 1) * UiHelper.charWidth + UiHelper.gap * 10, UiHelper.lineHeight + (UiHelper.gap << 2), 15920805, 1);
        for (int i = 0; i < 2; ++i) {
            if (selected == i) {
                graphics.setColor(16711680);
            }
            else {
                graphics.setColor(3285254);
            }
            graphics.drawString(UiHelper.buttonLabels[i], (GameCanvas.screenWidth - (UiHelper.buttonLabels[i].length() << 1) * UiHelper.charWidth - (UiHelper.gap << 2)) / 2 + (UiHelper.buttonLabels[i].length() * UiHelper.charWidth + (UiHelper.gap << 2)) * i, (GameCanvas.screenHeight - UiHelper.lineHeight) / 2, 0);
        }
    }
    
    public static void drawProgressBar(final Graphics graphics, final int color, final int x, final int y, final int width, final int height, final int percent) {
        graphics.setColor(3550763);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(color);
        // percent scales the fill, so 50 on a width of 80 fills 40 px.
        graphics.fillRect(x, y, percent * width / 100, height);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
    }
    
    public static void drawBottomBar(final Graphics graphics, final int style) {
        BattleScreen.drawPanel(graphics, 0, GameCanvas.screenHeight - 25, GameCanvas.screenWidth, 25, 542571, 7);
        graphics.setColor(16776960);
        // labels[17] is drawn left-aligned and labels[16] right-aligned, both inside the 25-px
        // bar.
        graphics.drawString(BattleScreen.labels[17], 5, GameCanvas.screenHeight - UiHelper.lineHeight - 3, 0);
        graphics.drawString(BattleScreen.labels[16], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - UiHelper.lineHeight - 3, Graphics.TOP | Graphics.RIGHT);
    }
    
    public static int ceilDiv(final int dividend, final int divisor) {
        // Rounds up only when the remainder is positive: 7/2 gives 4 and 6/2 gives 3, while -7/2
        // gives -3.
        if (dividend % divisor > 0) {
            return dividend / divisor + 1;
        }
        return dividend / divisor;
    }
    
    /**
     * Stores right and bottom edges, not a size, which is the format the containment tests read.
     */
    public static void setRect(final int[] array, final int x, final int y, final int right, final int bottom) {
        array[0] = x;
        array[1] = y;
        array[2] = right;
        array[3] = bottom;
    }
    
    public static void resetScrollingText() {
        UiHelper.marqueeDelay = 0;
        UiHelper.marqueeOffset = 0;
    }
    
    public static void drawScrollingText(final Graphics graphics, final String text, final int x, final int y, final int maxWidth, final int step) {
        final int textWidth = GameCanvas.font.stringWidth(text);
        graphics.setClip(x, y, maxWidth, UiHelper.lineHeight);
        // Text that fits never advances the marquee. Longer text waits 30 calls, then moves step
        // px per call, and once the offset passes the text width it restarts at -maxWidth, so the
        // text re-enters from the right edge.
        if (textWidth > maxWidth) {
            if (UiHelper.marqueeDelay < 30) {
                ++UiHelper.marqueeDelay;
            }
            else {
                UiHelper.marqueeOffset += step;
                if (UiHelper.marqueeOffset > textWidth) {
                    UiHelper.marqueeOffset = -maxWidth;
                }
            }
        }
        graphics.drawString(text, x - UiHelper.marqueeOffset, y, 0);
        // Restores the clip narrowed above to one line.
        GameCanvas.applyClip(graphics);
    }
    
    public static void drawLabel(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final int style) {
        graphics.setColor(7296039);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(3285254);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(15920805);
        graphics.drawString(text, x + width / 2, y + (height - UiHelper.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
