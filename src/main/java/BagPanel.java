/*
 * Shows the bag as a grid of item icons with counts, five columns and four visible rows, above a
 * text box for the item under the cursor. All state is static. slotItems is rebuilt from
 * BattleUnit.itemCounts only while needsRefresh is set. cursor (0 to 19 within the visible grid)
 * and scrollRow (rows scrolled) together address slotItems[cursor + scrollRow * 5], the value
 * getSelectedItem returns. drawPanel paints the grid and then applies taps, and handleKeys moves
 * the cursor, scrolling at the grid's edges.
 */
import javax.microedition.lcdui.Graphics;

public final class BagPanel {
   static boolean needsRefresh = true;
   /**
    * Item ids in display order; a 0 entry marks an empty cell, because the scan starts at id 1.
    */
   private static int[] slotItems = new int[50];
   private static int[] cellSize = new int[6];
   private static int scrollRow = 0;
   private static int cursor = 0;
   private static int itemCount = 0;
   private static int padding = 5;
   private static int rowCount = 0;
   private static int panelWidth = 160;
   private static int listHeight = 150;
   private static int infoHeight = 66;
   private static int panelX;
   private static int panelY;

   public static void drawPanel(Graphics gfx) {
      // The list is rebuilt only when a caller sets needsRefresh, not on each frame.
      if (needsRefresh) {
         itemCount = 0;

         int index;
         for(index = 0; index < slotItems.length; ++index) {
            slotItems[index] = 0;
         }

         for(index = 1; index < BattleUnit.itemCounts.length; ++index) {
            // itemParams holds 14 values per item; only items the bag holds whose field 10 equals
            // 4 are listed.
            if (BattleUnit.itemCounts[index] != 0 && GameTables.itemParams[index * 14 + 10] == 4) {
               slotItems[itemCount++] = index;
            }
         }

         // Rounds up, so 12 items give 3 rows; the scroll bar then allows rowCount - 4 scroll
         // steps for the four visible rows.
         rowCount = UiHelper.ceilDiv(itemCount, 5);
         BattleScreen.buffIcons.computeBounds(cellSize, 34);
         needsRefresh = false;
      }

      BattleScreen.drawPanel(gfx, panelX, (padding << 1) + panelY, panelWidth, listHeight, 13352821, 3);
      BattleScreen.drawPanel(gfx, panelX, (padding << 1) + panelY + listHeight - 2, panelWidth, infoHeight, 13352821, 3);
      gfx.setColor(7296039);
      gfx.fillRect(panelX + (padding << 1), (padding << 2) + panelY, panelWidth - (padding << 2), listHeight - (padding << 2));
      gfx.fillRect(panelX + padding * 3, (padding << 2) + panelY + listHeight - 2, panelWidth - padding * 6, infoHeight - (padding << 2));

      for(int slot = 0; slot <= 19; ++slot) {
         if (slotItems[slot + scrollRow * 5] > 0) {
            gfx.setColor(3285254);
            int cellX;
            int cellY;
            // Cell position for slot s: column s % 5 and row s / 5, each step adding the cell size
            // plus padding, or two paddings vertically. Slot 7 gives x = panelX + 25 + 2*width and
            // y = panelY + 40 + height.
            gfx.fillRect(cellX = panelX + padding * (3 + slot % 5) + cellSize[2] * (slot % 5), cellY = padding * (6 + (slot / 5 << 1)) + panelY + cellSize[3] * (slot / 5), cellSize[2], cellSize[3]);
            BattleScreen.buffIcons.drawLinked(gfx, GameTables.itemParams[slotItems[slot + scrollRow * 5] * 14 + 11], cellX, cellY, false);
            gfx.setColor(16777215);
            // The count is drawn two thirds across and halfway down the icon.
            BattleScreen.fonts[4].drawString("" + BattleUnit.itemCounts[slotItems[slot + scrollRow * 5]], gfx, cellX + (cellSize[2] << 1) / 3, cellY + cellSize[3] / 2, 0);
         }
      }

      // Skipped for an empty bag, so no cursor or item text is drawn.
      if (itemCount > 0) {
         gfx.setColor(65280);
         int cursorX = panelX + padding * (3 + cursor % 5) + cellSize[2] * (cursor % 5);
         int cursorY = padding * (6 + (cursor / 5 << 1)) + panelY + cellSize[3] * (cursor / 5);
         gfx.drawRect(cursorX, cursorY, cellSize[2], cellSize[3]);
         gfx.setColor(16777215);
         BattleScreen.drawText(gfx, BattleScreen.labels[GameTables.itemParams[slotItems[cursor + scrollRow * 5] * 14 + 7]], panelX + (padding << 2), (padding << 2) + panelY + listHeight - 2, panelWidth - padding * 6, infoHeight - (padding << 2), 16777215, true);
      }

      UiHelper.drawScrollBar(gfx, 3285254, 9860155, panelX + panelWidth - (padding << 2), (padding << 2) + panelY, listHeight - (padding << 2), scrollRow, rowCount - 4);
      handleTouch(gfx);
   }

   public static void reset() {
      // needsRefresh is left alone; set it separately to rebuild the list.
      cursor = scrollRow = 0;
   }

   public static int getSelectedItem() {
      return slotItems[cursor + scrollRow * 5];
   }

   public static void handleKeys() {
      if (GameCanvas.wasKeyPressed(32770)) {
         // Stepping back from the first visible cell scrolls up one row and lands on cell 4, which
         // is the item just before the old one.
         if (scrollRow > 0 && cursor == 0) {
            --scrollRow;
            cursor = 4;
         } else if (--cursor < 0) {
            cursor = 0;
         }

         BattleScreen.resetScroll();
      } else if (GameCanvas.wasKeyPressed(32771)) {
         // Stepping past cell 19 when an item exists at index 20 + 5*scrollRow scrolls down and
         // lands on cell 15, which is the next item. Otherwise the step is undone if it passes the
         // last item.
         if (20 + 5 * scrollRow < itemCount && cursor == 19) {
            ++scrollRow;
            cursor = 15;
         } else if (++cursor + 5 * scrollRow > itemCount - 1) {
            --cursor;
         }

         BattleScreen.resetScroll();
      } else if (GameCanvas.wasKeyPressed(32768)) {
         // On the top visible row the grid scrolls up instead, so the cursor keeps its cell and
         // the item moves five back.
         if (scrollRow > 0 && cursor < 5) {
            --scrollRow;
         } else if ((cursor -= 5) < 0) {
            cursor += 5;
         }

         BattleScreen.resetScroll();
      } else if (GameCanvas.wasKeyPressed(32769)) {
         // On the bottom row the grid scrolls if more items follow, and the cursor is clamped to
         // the last item if the new row is short.
         if (cursor >= 15) {
            if (20 + 5 * scrollRow < itemCount) {
               ++scrollRow;
               if (cursor + 5 * scrollRow > itemCount - 1) {
                  cursor = itemCount - 1 - 5 * scrollRow;
               }
            }
         } else if ((cursor += 5) + 5 * scrollRow > itemCount - 1) {
            cursor -= 5;
         }

         BattleScreen.resetScroll();
      }

   }

   private static void handleTouch(Graphics gfx) {
      if (!GameCanvas.pointerIdle) {
         gfx.setColor(16711680);

         for(int slot = 0; slot <= 19; ++slot) {
            if (slotItems[slot + scrollRow * 5] > 0) {
               int cellX;
               int cellY;
               UiHelper.setRect(UiHelper.rectBuffer, cellX = panelX + padding * (3 + slot % 5) + cellSize[2] * (slot % 5), cellY = padding * (6 + (slot / 5 << 1)) + panelY + cellSize[3] * (slot / 5), cellX + cellSize[2], cellY + cellSize[3]);
               // Only a tap on a non-empty cell other than the current one moves the cursor.
               if (GameCanvas.pointerInside(UiHelper.rectBuffer) && cursor != slot) {
                  cursor = slot;
                  BattleScreen.resetScroll();
               }
            }
         }

      }
   }

   static {
      // Centres the panel, and stacks the list and info boxes vertically; a 240-pixel screen gives
      // panelX = 40.
      panelX = (GameCanvas.screenWidth - panelWidth) / 2;
      panelY = (GameCanvas.screenHeight - listHeight - infoHeight) / 2;
   }
}
