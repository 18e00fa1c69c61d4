import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollableList
{
    int left;
    int top;
    int width;
    int height;
    int scrollbarWidth;
    int contentHeight;
    int scrollPos;
    int maxScroll;
    int selectedIndex;
    private boolean hasScroll;
    int lineHeight;
    int align;
    private Font font;
    private boolean dirty;
    char wrapMode;
    boolean centerContent;
    int pageStep;
    // Per item: [0] height, [1] wrap width, [2] text length, [3] first line, [4] line end, [5] wrap mode, then the text
    char[][] items;
    private int maxItems;
    int itemCount;
    // Pairs of (start, length) for each wrapped line
    char[] lineSpans;
    private int lineSpanEnd;
    private int[] itemData;
    private int columns;
    
    public ScrollableList(final int maxItems, final int columns, final Font font) {
        super();
        this.lineSpans = new char[256];
        this.maxItems = maxItems;
        this.items = new char[this.maxItems << 1][];
        this.columns = columns;
        this.itemData = new int[this.columns * this.maxItems];
        this.font = font;
        this.lineHeight = font.getHeight() * 11 / 10 + 1;
        this.reset();
    }
    
    public final void reset() {
        this.itemCount = 0;
        this.lineSpanEnd = 0;
        this.contentHeight = 0;
        this.scrollPos = 0;
        this.maxScroll = 0;
        this.pageStep = 0;
        this.align = Graphics.TOP | Graphics.LEFT;
        this.dirty = true;
        this.centerContent = true;
        this.wrapMode = (char)0;
    }
    
    public final void setBounds(final int left, final int top, final int width, final int height, final int scrollbarWidth) {
        this.scrollbarWidth = scrollbarWidth;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    
    public final void scrollBy(final int delta) {
        this.scrollTo(this.scrollPos + delta);
    }
    
    public final void scrollTo(final int position) {
        if (position < 0) {
            this.scrollPos = 0;
            return;
        }
        if (position > this.maxScroll) {
            this.scrollPos = this.maxScroll;
            return;
        }
        this.scrollPos = position;
    }
    
    public final boolean isAtEnd() {
        return this.scrollPos == this.maxScroll;
    }
    
    public final void setCell(final int row, final int column, final int value) {
        this.itemData[row * this.columns + column] = value;
    }
    
    public final int getCell(final int row, final int column) {
        return this.itemData[row * this.columns + column];
    }
    
    public final int addItem(final String text) {
        int length = (text == null) ? 0 : text.length();
        length += 6;
        if (length > 512) {
            length = 512;
        }
        int index;
        if (this.itemCount == this.maxItems) {
            index = this.itemCount - 1;
            // the overwritten last item's lines are the last in the buffer
            this.lineSpanEnd = this.items[index][3];
        }
        else {
            index = this.itemCount;
            this.itemCount = index + 1;
        }
        if (this.items[index] == null || this.items[index].length < length) {
            this.items[index] = new char[length];
        }
        length -= 6;
        final char[] header = this.items[index];
        header[1] = '\0';
        header[0] = '\0';
        header[3] = '\0';
        header[4] = '\0';
        header[5] = this.wrapMode;
        header[2] = (char)length;
        this.dirty = true;
        final int last = this.itemCount - 1;
        if (length > 0) {
            text.getChars(0, length, this.items[last], 6);
        }
        final Font font = this.font;
        final int wrapWidth = this.width - this.scrollbarWidth;
        final char[] entry = this.items[last];
        entry[1] = (char)wrapWidth;
        final char textLength = entry[2];
        // at most one line per character, and one for an empty text
        if (this.lineSpanEnd + (textLength + 1 << 1) > this.lineSpans.length) {
            final char[] grown = new char[this.lineSpanEnd + (textLength + 1 << 1) << 1];
            System.arraycopy(this.lineSpans, 0, grown, 0, this.lineSpanEnd);
            this.lineSpans = grown;
        }
        int lineCount;
        // Wrap mode 0 wraps by width, 1 keeps a single line, anything else also breaks on that character
        if (entry[5] == '\0') {
            lineCount = BitmapFont.wrapLines(font, wrapWidth, entry, 6, textLength, this.lineSpans, this.lineSpanEnd);
        }
        else if (entry[5] == '\u0001') {
            this.lineSpans[this.lineSpanEnd] = '\u0006';
            this.lineSpans[this.lineSpanEnd + 1] = textLength;
            lineCount = 1;
        }
        else {
            lineCount = BitmapFont.wrapLinesOn(font, wrapWidth, entry[5], entry, 6, textLength, this.lineSpans, this.lineSpanEnd);
        }
        entry[3] = (char)this.lineSpanEnd;
        this.lineSpanEnd += lineCount << 1;
        entry[4] = (char)this.lineSpanEnd;
        this.measureItem(last);
        return last;
    }
    
    protected final void layoutItems() {
        this.contentHeight = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            this.contentHeight += this.items[i][0];
        }
        this.maxScroll = this.contentHeight - this.height;
        if (this.pageStep > 0) {
            this.maxScroll = ((this.contentHeight + this.pageStep - 1) / this.pageStep - 1) * this.pageStep;
        }
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.scrollTo(this.scrollPos);
        this.hasScroll = this.contentHeight > 0 && this.maxScroll > 0;
        this.dirty = false;
    }
    
    public final void paint(final Graphics graphics, final boolean colored) {
        if (this.dirty) {
            this.layoutItems();
        }
        graphics.setClip(this.left, this.top, this.width, this.height + 10);
        int x = this.hasScroll ? this.left : (this.left + (this.scrollbarWidth >> 1));
        final int textWidth = this.width - this.scrollbarWidth;
        if ((this.align & Graphics.HCENTER) != 0x0) {
            x += textWidth >> 1;
        }
        else if ((this.align & Graphics.RIGHT) != 0x0) {
            x += textWidth;
        }
        int y = this.top - this.scrollPos;
        if (this.centerContent && this.height > this.contentHeight) {
            y += this.height - this.contentHeight >> 1;
        }
        for (int i = 0; i < this.itemCount; ++i) {
            final char itemHeight = this.items[i][0];
            if (y + itemHeight > this.top) {
                this.paintItem(i, graphics, x, y, this.align, this.selectedIndex == i, colored);
            }
            y += itemHeight;
        }
        if (this.hasScroll && this.scrollbarWidth > 0) {
            this.paintScrollbar(graphics);
        }
    }
    
    protected void paintScrollbar(final Graphics graphics) {
        if (this.contentHeight == 0) {
            return;
        }
        final int x = this.left + this.width - 4;
        final int thumbHeight = this.height * this.height / this.contentHeight;
        final int thumbOffset = this.scrollPos * this.height / this.contentHeight;
        graphics.setColor(15658734);
        graphics.drawLine(x, this.top, x, this.top + this.height);
        graphics.setColor(16777215);
        graphics.fillRect(x - 2, this.top + thumbOffset, 4, thumbHeight);
    }
    
    protected void paintItem(final int index, final Graphics graphics, final int x, int y, final int anchor, final boolean selected, final boolean colored) {
        final char[] item = this.items[index];
        int line = item[3];
        final char end = item[4];
        for (; line < end && y < this.top + this.height; line += 2, y += this.lineHeight) {
            if (y >= this.top) {
                if (colored) {
                    int offset = 0;
                    // 'r' followed by a digit selects a color, 'g' resets it to black
                    for (int i = this.lineSpans[line]; i < this.lineSpans[line] + this.lineSpans[line + 1]; ++i) {
                        if (item[i] == 'r') {
                            final int colorIndex = Integer.parseInt(new StringBuffer(String.valueOf(item[i + 1])).toString());
                            graphics.setColor(BattleUnit.allColors[colorIndex]);
                            ++i;
                        }
                        else if (item[i] == 'g') {
                            graphics.setColor(0);
                        }
                        else {
                            graphics.drawChar(item[i], x + offset, y, anchor);
                            offset += GameCanvas.font.charWidth(item[i]);
                        }
                    }
                    continue;
                }
                graphics.drawChars(item, this.lineSpans[line], this.lineSpans[line + 1], x, y + 10, anchor);
            }
        }
    }
    
    protected void measureItem(final int index) {
        final char[] item = this.items[index];
        item[0] = (char)((item[4] - item[3] >> 1) * this.lineHeight);
    }
}
