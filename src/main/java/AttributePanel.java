/*
 * Draws a full-screen attribute page for one unit from row 0 of BattleUnit.unitSlots, picked by
 * the shared selectedIndex, and lets the player step through those units. The constructor runs
 * once, through getInstance. It precomputes the stat-table geometry and prepares the shared arrow
 * sprites. drawPage paints the banners, a header box with attributes[0] and attributes[1] shown
 * against GameTables.expTable, and a six-row stat table, and then checks pointer taps. Taps and
 * handleKeys both wrap selectedIndex over BattleUnit.slotCounts[0], and both leave through
 * MenuScreen.setState(-1).
 */
import javax.microedition.lcdui.Graphics;

public final class AttributePanel extends UiHelper {
   /**
    * Created lazily by getInstance, so the constructor's layout work and sprite setup happen only
    * once per run.
    */
   private static AttributePanel instance = null;
   /**
    * Filled by computeBounds for frame 14; element 2 is used as a width when placing the
    * right-hand tap box.
    */
   private int[] offsets = new int[6];
   /**
    * Filled by computeBounds for frame 39; elements 2 and 3 give the width and height of both
    * arrow tap boxes.
    */
   private int[] sizes = new int[6];
   private int panelWidth = GameCanvas.screenWidth - (gap << 1);
   private int topOffset = 60;
   private int panelHeight = 180;
   private int rowHeight;
   private int labelColumnWidth;
   private int valueWidth;
   private String[] labels;
   private int[] statIndexes;

   private AttributePanel() {
      // Leaves room for nine gaps around six equal rows, using integer division; with gap 5 this
      // gives (180 - 45) / 6 = 22.
      this.rowHeight = (this.panelHeight - gap * 9) / 6;
      this.labelColumnWidth = 46;
      this.labels = new String[]{"\u4f53\u529b", "\u771f\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb", "\u653b\u901f", "\u7b49\u7ea7:", "\u7ecf\u9a8c:", "\u91d1\u94b1"};
      // Attribute indexes for the six table rows, paired with labels[0..5]; rows 0 and 1 also read
      // the next index, so row 0 shows attributes[9]/attributes[10].
      this.statIndexes = new int[]{9, 13, 17, 21, 25, 29};
      // Fills the rest of the panel width after the label column and seven gaps.
      this.valueWidth = this.panelWidth - gap * 7 - this.labelColumnWidth;
      // The arrows are shared and created only if no earlier panel made them; their frames are
      // reset here either way.
      if (leftArrow == null) {
         leftArrow = GameObject.spawnStatic(113, 55, 0, 0);
      }

      if (rightArrow == null) {
         rightArrow = GameObject.spawnStatic(113, 56, 0, 0);
      }

      leftArrow.setFrame(39, 15);
      rightArrow.setFrame(38, 15);
      BattleScreen.bannerTiles.computeBounds(this.sizes, 39);
      BattleScreen.bannerTiles.computeBounds(this.offsets, 14);
   }

   /**
    * Single shared instance; the first call builds the layout.
    */
   public static AttributePanel getInstance() {
      if (instance == null) {
         instance = new AttributePanel();
      }

      return instance;
   }

   public final void drawPage(Graphics graphics) {
      BattleScreen.drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 25, 9860155, 2);
      // The unit is fetched before the taps at the end of this method are handled, so a tap that
      // changes selectedIndex shows the new unit on the next draw.
      currentUnit = BattleUnit.unitSlots[0][selectedIndex];
      BattleScreen.bannerTiles.computeBounds(fieldBounds, 8);
      BattleScreen.bannerTiles.drawLinked(graphics, 8, (GameCanvas.screenWidth - fieldBounds[2]) / 2, gap * 3, false);
      BattleScreen.bannerTiles.computeBounds(fieldBounds, 17);
      // Banners 17 and 18 sit on either side of a fieldX-wide centred area, each pulled inward by
      // three gaps.
      BattleScreen.bannerTiles.drawLinked(graphics, 17, (GameCanvas.screenWidth - this.fieldX) / 2 - fieldBounds[2] + gap * 3, 8, false);
      BattleScreen.bannerTiles.drawLinked(graphics, 18, (GameCanvas.screenWidth - this.fieldX) / 2 + this.fieldX - gap * 3, 8, false);
      BattleScreen.fonts[3].drawString("\u5c5e\u6027", graphics, (GameCanvas.screenWidth - (labelWidth << 1)) / 2, gap << 1, Graphics.TOP | Graphics.LEFT);
      BattleScreen.drawPanel(graphics, gap, (gap << 2) + fieldBounds[3], this.panelWidth, this.topOffset, 7296039, 6);
      BattleScreen.bannerTiles.drawLinked(graphics, currentUnit.attributes[8], (GameCanvas.screenWidth - this.fieldX) / 2 + gap * 3, this.fieldY + gap * 5, false);
      BattleScreen.bannerTiles.drawLinked(graphics, 7, (GameCanvas.screenWidth - this.fieldX) / 2 + gap, this.fieldY + (gap << 3) + 3, false);
      BattleScreen.fonts[3].drawString("" + BattleScreen.labels[currentUnit.attributes[7]], graphics, (GameCanvas.screenWidth - this.fieldX) / 2 + gap * 3, this.fieldY + gap * 9, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(15920805);
      BattleScreen.fonts[3].drawString("" + this.labels[6], graphics, GameCanvas.screenWidth / 2 - gap, this.fieldY + gap * 5, 0);
      BattleScreen.fonts[3].drawString("" + currentUnit.attributes[0], graphics, GameCanvas.screenWidth / 2 + gap * 5, this.fieldY + gap * 5 + 2, 0);
      BattleScreen.fonts[3].drawString("" + this.labels[7], graphics, GameCanvas.screenWidth / 2 - gap, this.fieldY + gap * 9, 0);
      // attributes[0] indexes GameTables.expTable directly, so it must lie within that table.
      BattleScreen.fonts[3].drawString("" + currentUnit.attributes[1] + "/" + GameTables.expTable[currentUnit.attributes[0]], graphics, GameCanvas.screenWidth / 2 + gap * 5, this.fieldY + gap * 9 + 2, 0);
      BattleScreen.drawPanel(graphics, gap, (gap << 1) + fieldBounds[3] + this.topOffset, this.panelWidth, this.panelHeight, 13352821, 6);

      // Row r starts at gap*(r+4) + fieldBounds[3] + topOffset + rowHeight*r, so each row is
      // rowHeight plus one gap below the last; the text uses r+5, one gap lower than the box top.
      for(int row = 0; row < 6; ++row) {
         graphics.setColor(7296039);
         graphics.drawRect(gap << 2, gap * (row + 4) + fieldBounds[3] + this.topOffset + this.rowHeight * row, this.labelColumnWidth, this.rowHeight);
         graphics.drawRect(gap * 5 + this.labelColumnWidth, gap * (row + 4) + fieldBounds[3] + this.topOffset + this.rowHeight * row, this.valueWidth, this.rowHeight);
         // The fill is inset 2 pixels and 3 smaller than the outline, so the outline stays visible
         // around it.
         graphics.fillRect((gap << 2) + 2, gap * (row + 4) + fieldBounds[3] + this.topOffset + this.rowHeight * row + 2, this.labelColumnWidth - 3, this.rowHeight - 3);
         graphics.fillRect(gap * 5 + this.labelColumnWidth + 2, gap * (row + 4) + fieldBounds[3] + this.topOffset + this.rowHeight * row + 2, this.valueWidth - 3, this.rowHeight - 3);
         graphics.setColor(15920805);
         // The first two rows show a current/maximum pair from consecutive attributes; the others
         // show one value.
         if (row < 2) {
            BattleScreen.fonts[3].drawString("" + this.labels[row], graphics, gap * 6, gap * (row + 5) + fieldBounds[3] + this.topOffset + this.rowHeight * row, 0);
            BattleScreen.fonts[3].drawString(currentUnit.attributes[this.statIndexes[row]] + "/" + currentUnit.attributes[this.statIndexes[row] + 1], graphics, gap * 6 + this.labelColumnWidth, gap * (row + 5) + fieldBounds[3] + this.topOffset + this.rowHeight * row + 2, 0);
         } else {
            BattleScreen.fonts[3].drawString("" + this.labels[row], graphics, gap * 6, gap * (row + 5) + fieldBounds[3] + this.topOffset + this.rowHeight * row, 0);
            BattleScreen.fonts[3].drawString("" + currentUnit.attributes[this.statIndexes[row]], graphics, gap * 6 + this.labelColumnWidth, gap * (row + 5) + fieldBounds[3] + this.topOffset + this.rowHeight * row + 2, 0);
         }
      }

      drawBottomBar(graphics, 1);
      // Taps are tested only while the pointer is not idle; each box is rebuilt in the shared
      // rectBuffer before its test.
      if (!GameCanvas.pointerIdle) {
         // This box sits near the left edge, level with the header at a third of topOffset, and
         // steps back one unit, wrapping from 0 to the last slot.
         setRect(rectBuffer, gap * 6, (gap << 2) + this.fieldBounds[3] + this.topOffset / 3, gap * 6 + this.sizes[2], (gap << 2) + this.fieldBounds[3] + this.topOffset / 3 + this.sizes[3]);
         if (GameCanvas.pointerInside(rectBuffer)) {
            if (--selectedIndex < 0) {
               selectedIndex = BattleUnit.slotCounts[0] - 1;
            }

            String leftMarker = "-----------\u5de6\u952e-------------";
         }

         // This box is measured in from the panel's right edge by offsets[2] plus five gaps and
         // steps forward, wrapping to 0 past the last slot.
         setRect(rectBuffer, gap + this.panelWidth - this.offsets[2] - gap * 5, (gap << 2) + this.fieldBounds[3] + this.topOffset / 3, gap + this.panelWidth - this.offsets[2] - gap * 5 + this.sizes[2], (gap << 2) + this.fieldBounds[3] + this.topOffset / 3 + this.sizes[3]);
         if (GameCanvas.pointerInside(rectBuffer)) {
            if (++selectedIndex >= BattleUnit.slotCounts[0]) {
               selectedIndex = 0;
            }

            String rightMarker = "-----------\u53f3\u952e-------------";
         }

         // The two bottom corner boxes are two characters wide and one line tall; both leave the
         // page, and only the right one also resets selectedIndex.
         setRect(rectBuffer, charWidth / 2, GameCanvas.screenHeight - lineHeight, charWidth / 2 + (charWidth << 1), GameCanvas.screenHeight);
         if (GameCanvas.pointerInside(rectBuffer)) {
            MenuScreen.setState(-1);
         }

         setRect(rectBuffer, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2, GameCanvas.screenHeight - lineHeight, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2 + (charWidth << 1), GameCanvas.screenHeight);
         if (GameCanvas.pointerInside(rectBuffer)) {
            MenuScreen.setState(-1);
            selectedIndex = 0;
         }

      }
   }

   /**
    * Only the first matching key is handled per call. Two key codes advance the unit and one steps
    * back, each wrapping at BattleUnit.slotCounts[0]. The early returns change nothing, because
    * each is the last statement run.
    */
   public static void handleKeys() {
      if (GameCanvas.wasKeyPressed(48)) {
         if (++selectedIndex > BattleUnit.slotCounts[0] - 1) {
            selectedIndex = 0;
            return;
         }
      } else if (GameCanvas.wasKeyPressed(32770)) {
         if (--selectedIndex < 0) {
            selectedIndex = BattleUnit.slotCounts[0] - 1;
            return;
         }
      } else if (GameCanvas.wasKeyPressed(32771)) {
         if (++selectedIndex >= BattleUnit.slotCounts[0]) {
            selectedIndex = 0;
            return;
         }
      } else if (GameCanvas.wasKeyPressed(16388)) {
         ;
      } else if (GameCanvas.wasKeyPressed(16390)) {
         // Leaves the page with the first unit selected, so it opens on unit 0 next time.
         selectedIndex = 0;
         MenuScreen.setState(-1);
      }

   }
}
