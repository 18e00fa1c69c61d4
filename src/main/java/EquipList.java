/*
 * Shows equipment rows in a scrollable list, each holding an item id in cell 0 and a count in cell
 * 1, filled through setEquipInfo. Unless plainMode is set, measureItem gives every row one fixed
 * height, and paintItem draws a highlight, an icon looked up from GameTables.itemParams, the row's
 * first text line and an "xN" count. paintScrollbar replaces the base scrollbar with a centred
 * track and an 8-pixel thumb. rowBounds and savedBounds are static scratch boxes shared by every
 * instance and rewritten on each paint call.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class EquipList extends ScrollableList
{
    private BitmapFont countFont;
    private int itemHeight;
    boolean plainMode;
    private static int[] rowBounds;
    private static int[] savedBounds;
    private static String[] equipLabels;
    
    /**
     * Room for 128 rows of two cells each. Wrap mode 10 makes addItem break lines at '\n', so a
     * label and its stats land on separate lines. The row height is at least 30, or the line
     * height plus 4 when the font is taller.
     */
    public EquipList(final int listType, final Sprite sprite, final BitmapFont countFont, final Font font) {
        super(128, 2, font);
        this.countFont = countFont;
        super.wrapMode = (char)10;
        this.itemHeight = Math.max(30, super.lineHeight + 4);
        EquipList.rowBounds[3] = this.itemHeight;
        super.centerContent = false;
    }
    
    public final void setEquipInfo(final int itemId, final int count) {
        // For an empty slot (id 0) the placeholder is picked by the index the new row will get, so
        // empty slots only have labels for rows 0 to 2.
        final int row = this.addItem((itemId == 0) ? EquipList.equipLabels[super.itemCount] : (BattleScreen.getLabel(itemId) + "\n" + BattleScreen.describeStats(itemId)));
        super.setCell(row, 0, itemId);
        super.setCell(row, 1, count);
    }
    
    @Override
    protected final void paintScrollbar(final Graphics graphics) {
        if (super.contentHeight == 0) {
            return;
        }
        EquipList.rowBounds[0] = super.left + super.width - super.scrollbarWidth;
        EquipList.rowBounds[1] = super.top;
        EquipList.rowBounds[2] = super.scrollbarWidth;
        EquipList.rowBounds[3] = super.height;
        EquipList.rowBounds[4] = 0;
        EquipList.rowBounds[5] = super.height - 8;
        // The thumb travels height-8 pixels in proportion to scrollPos. For example, height 100,
        // maxScroll 50 and scrollPos 25 give 25*92/50 = 46, so the thumb sits at top+46. The base
        // paint only calls this when maxScroll > 0, so the division is by a positive number.
        EquipList.rowBounds[1] += super.scrollPos * EquipList.rowBounds[5] / super.maxScroll;
        // the track down the middle of the column, the 8-px thumb at rowBounds[1]
        graphics.setColor(11760929);
        graphics.drawLine(EquipList.rowBounds[0] + (EquipList.rowBounds[2] >> 1), super.top, EquipList.rowBounds[0] + (EquipList.rowBounds[2] >> 1), super.top + super.height);
        graphics.fillRect(EquipList.rowBounds[0] + (EquipList.rowBounds[2] >> 1) - 3, EquipList.rowBounds[1], 7, 8);
    }
    
    @Override
    protected final void paintItem(final int index, final Graphics graphics, final int x, final int y, final int anchor, final boolean selected, final boolean colored) {
        if (this.plainMode) {
            super.paintItem(index, graphics, x, y, anchor, selected, false);
            return;
        }
        final int cell = this.getCell(index, 0);
        EquipList.rowBounds[0] = x;
        EquipList.rowBounds[1] = y + 6;
        EquipList.rowBounds[2] = super.items[index][1];
        EquipList.rowBounds[3] = this.itemHeight - 2;
        EquipList.rowBounds[4] = 0;
        EquipList.rowBounds[5] = 0;
        if (selected) {
            graphics.setColor(15120444);
            // The bar is font height + 2 tall and ends 2 px above the row bottom: its top is
            // y+6+(itemHeight-2)-6-fontHeight-2 = y+itemHeight-fontHeight-4. It is inset on the
            // left by itemHeight-2 and is 26 px narrower than the row's wrap width.
            graphics.fillRoundRect(EquipList.rowBounds[0] + EquipList.rowBounds[3], EquipList.rowBounds[1] + EquipList.rowBounds[3] - 6 - GameCanvas.font.getHeight() - 2, EquipList.rowBounds[2] - 26, GameCanvas.font.getHeight() + 2, 6, 6);
        }
        graphics.setColor(11760929);
        // Keeps the row box, because the icon branch squares rowBounds[2] to the height before
        // drawing.
        System.arraycopy(EquipList.rowBounds, 0, EquipList.savedBounds, 0, 6);
        short icon;
        // Entry cell+11 of itemParams is the icon index, and a negative value means the row has no
        // icon.
        if ((icon = GameTables.itemParams[cell + 11]) >= 0) {
            EquipList.rowBounds[2] = EquipList.rowBounds[3];
            BattleScreen.buffIcons.drawAligned(graphics, GameTables.itemParams[cell + 11], EquipList.rowBounds, Graphics.VCENTER | Graphics.HCENTER, null);
        }
        final char[] item = super.items[index];
        final char line = item[3];
        final int textX = EquipList.savedBounds[0] + 30;
        graphics.setColor(0);
        // Only the first wrapped line is drawn (item[3] points at its span). It sits 30 px right
        // of x, clear of the icon, with its bottom 5 px above the box bottom.
        graphics.drawChars(item, super.lineSpans[line], super.lineSpans[line + 1], textX, EquipList.savedBounds[1] + EquipList.savedBounds[3] - 5, Graphics.BOTTOM | Graphics.LEFT);
        int count;
        // The count is shown only for a non-empty slot with a positive count.
        if (cell != 0 && (count = this.getCell(index, 1)) > 0) {
            this.countFont.drawString("x" + count, graphics, EquipList.savedBounds[0] + EquipList.savedBounds[2] - 5 - 5, EquipList.savedBounds[1] + 2 + this.countFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
        }
    }
    
    @Override
    protected final void measureItem(final int index) {
        if (this.plainMode) {
            super.measureItem(index);
            return;
        }
        // Every row takes the same height, whatever its wrapped line count.
        super.items[index][0] = (char)this.itemHeight;
    }
    
    static {
        EquipList.rowBounds = new int[6];
        EquipList.savedBounds = new int[6];
        (EquipList.equipLabels = new String[3])[0] = "\u6b66\u5668:--";
        EquipList.equipLabels[1] = "\u76d4\u7532:--";
        EquipList.equipLabels[2] = "\u5750\u9a91:--";
    }
}
