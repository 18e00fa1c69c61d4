/*
 * Runs one shared inventory screen with two views over the party's item stock in
 * BattleUnit.itemCounts. The bag view (paintMain, handleKeyInput and handleTouch) lists items by
 * category and lets a chosen party member use, discard or compare them. The recycle view
 * (paintRecycle, which reads its own keys and taps) sells items for money. Input handlers mostly
 * set flags such as useRequested, confirmYes or errorShown, and the next paint call carries out
 * the action, changes counts and rebuilds the item list. Both views read and write the same
 * cursor, scroll row and confirm-dialog fields.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Layout metrics (gap, lineHeight, charWidth, fieldY, margin), rectBuffer, currentUnit,
 * selectedIndex and the draw and hit-test helpers used below are inherited, since this class
 * declares none of them.
 */
public final class SellScreen extends UiHelper {
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object and its state.
     */
    private static SellScreen instance = null;

    /**
     * Six-int bounds buffers filled by computeBounds; only index 2 is read as a width and index 3
     * as a height. slotBounds is the size of one item cell, headerBounds the size of a party
     * portrait tile, and topBarBounds the width of the bar tile placed at the right edge.
     */
    private int[] topBarBounds = new int[6];
    private int[] slotBounds = new int[6];
    private int[] headerBounds = new int[6];

    // item ids shown in the bag grid for the current category
    private static int[] slotItemIds = new int[100];
    /**
     * Entries 0 to 5 label the six stats of the compare dialog, paired by position with
     * statIndices; entries 7 and 8 head its two halves.
     */
    private String[] statNames = {"体力:", "真气:", "攻击:", "防御:", "暴击:", "攻速:", "等级：", "当前已装备属性", "对比装备属性"};
    /**
     * Shown for items whose type field (param 10) is below 4; the picked position becomes
     * submenuIndex, where 0 is use, 1 is discard and 2 is compare.
     */
    private String[] itemMenuActions = {"使用", "丢弃", "比较"};
    /**
     * Two-option list for all other item types, so compare (index 2) cannot be reached for them.
     */
    private String[] basicMenuActions = {"使用", "丢弃"};
    /**
     * Entry 0 is reset and then overwritten during each use attempt; entry 1 is shown only when
     * skillNotLearned is false.
     */
    private String[] errorMessages = {"不能使用", "已学该技能"};
    /**
     * Entry 0 is the showUnusable banner text; entries 1 and 2 report a failed level check and a
     * failed gender check.
     */
    private String[] equipErrorMessages = {"不能使用该物品", "等级不足", "性别不符"};
    // attribute index of the equipment slot for each equippable item type
    private int[] slotTypeMap = {2, 4, 3, 5};
    private int[] statIndices = {0, 1, 2, 3, 4, 5};
    /**
     * Two glyphs per category tab, drawn one above the other. Tab n uses entries 2n and 2n+1 when
     * not selected and the same pair offset by 6 when it is the selected tab.
     */
    private String[] labelWords = {"其", "他", "仁", "吴", "药", "品", "齐", "它", "人", "误", "要", "拼"};
    private int barHeight = 7;
    private int menuButtonWidth = 50;
    private int menuButtonHeight = 20;
    private int panelWidth = 160;
    private int panelHeight = 180;
    /**
     * Filled in by the constructor, because it depends on the inherited lineHeight and gap.
     */
    private int compareDialogHeight = 0;
    private int partyPanelHeight = 70;
    /**
     * Count of 7-item rows scrolled off the top of the grid; visible cell s shows list entry s +
     * scrollRow * 7.
     */
    private int scrollRow = 0;
    /**
     * Highlighted option while the option list is open; once subMenuOpen is set it selects the
     * action (0 use, 1 discard, 2 compare).
     */
    private int submenuIndex = 0;
    /**
     * Rows needed for the current list, set by refreshItemList; four rows are visible, so the
     * scroll bar range is rowCount - 4.
     */
    private int rowCount = 0;
    /**
     * When true, paintMain rebuilds the item list once; the back key sets it again on leaving so
     * the next visit starts fresh.
     */
    private boolean needsRefresh = true;
    /**
     * The bag view's input layers, innermost first: confirmOpen (discard dialog), subMenuOpen (an
     * option was chosen), itemMenuOpen (option list shown), then browsing the grid while menuMode
     * is not -1, else choosing a category tab.
     */
    private boolean itemMenuOpen = false;
    private boolean subMenuOpen = false;
    /**
     * Set by the confirm key or a second tap on a party member; the next paintMain applies the
     * item to currentUnit and clears it.
     */
    private boolean useRequested = false;
    private boolean errorShown = false;
    private boolean confirmOpen = false;
    /**
     * Set when Yes is confirmed in the dialog; the paint method of the active view performs the
     * discard or sale and clears it.
     */
    private boolean confirmYes = false;
    /**
     * Chooses which message the error dialog shows; it becomes false only when a skill item's
     * skill is already known.
     */
    private boolean skillNotLearned = true;
    /**
     * Keeps the unusable banner drawn until a tap anywhere or key 32772 or 16390 clears it in
     * handleKeyInput.
     */
    private boolean showUnusable = false;

    /**
     * Lazily creates the single instance on the first call and returns the same object afterwards.
     */
    public static SellScreen getInstance() {
        if (instance == null) {
            instance = new SellScreen();
        }
        return instance;
    }

    /**
     * Prepares the shared arrow sprites and measures the item cell (buffIcons frame 34) and
     * portrait tile (bannerTiles frame 50) that all grid and party layout below depends on.
     */
    private SellScreen() {
        // The arrows are inherited fields, so an existing pair is reused and only given its frames
        // again.
        if (leftArrow == null) {
            leftArrow = GameObject.spawnStatic(113, 55, 0, 0);
        }
        if (rightArrow == null) {
            rightArrow = GameObject.spawnStatic(113, 56, 0, 0);
        }
        leftArrow.setFrame(39, 15);
        rightArrow.setFrame(38, 15);
        BattleScreen.buffIcons.computeBounds(slotBounds, 34);
        BattleScreen.bannerTiles.computeBounds(headerBounds, 50);
        // Six text rows of lineHeight + gap plus six extra gaps of padding. Example: lineHeight 12
        // and gap 2 give 14 * 6 + 12 = 96.
        compareDialogHeight = (lineHeight + gap) * 6 + gap * 6;
    }

    private int gap2 = 10;
    /**
     * -1 while a category tab is being chosen; otherwise the index of the category being browsed
     * (0, 1 or 2).
     */
    private int menuMode = -1;
    private int categoryIndex = 0;
    /**
     * Visible cell under the cursor, 0 to 27, counted row by row across the 7-column grid.
     */
    private int selectedSlot = 0;
    /**
     * Highlighted confirm-dialog button; confirming with 0 sets confirmYes, confirming with 1
     * closes the dialog.
     */
    private int dialogButton = 0;
    private int itemCount = 0;

    /**
     * Draws the bag view each frame, then runs the deferred actions in a fixed order: pending
     * discard, pending use, error dialog and unusable banner, and finally the bottom bar and touch
     * handling. Because handleTouch runs last, a tap sets flags that only take effect on the
     * following frame.
     */
    public final void paintMain(Graphics graphics) {
        BattleScreen.drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 25, 9860155, 2);
        // Taken again every frame from selectedIndex, so use, compare and the highlight always
        // follow the party member picked with the left and right keys.
        currentUnit = BattleUnit.unitSlots[0][selectedIndex];
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 8);
        // Each banner tile is centred by subtracting its measured width (fieldBounds[2]) from the
        // screen width and halving the rest.
        BattleScreen.bannerTiles.drawLinked(graphics, 8, (GameCanvas.screenWidth - fieldBounds[2]) / 2, gap * 3, false);
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 17);
        BattleScreen.bannerTiles.drawLinked(graphics, 17, (GameCanvas.screenWidth - fieldX) / 2 - fieldBounds[2] + gap * 3, 8, false);
        BattleScreen.bannerTiles.drawLinked(graphics, 18, (GameCanvas.screenWidth - fieldX) / 2 + fieldX - gap * 3, 8, false);
        BattleScreen.fonts[3].drawString("行囊", graphics, (GameCanvas.screenWidth - labelWidth * 2) / 2, gap * 2, Graphics.TOP | Graphics.LEFT);
        BattleScreen.drawPanel(graphics, 0, fieldY, GameCanvas.screenWidth, partyPanelHeight, 13352821, 6);
        BattleScreen.drawPanel(graphics, 0, fieldY + partyPanelHeight, GameCanvas.screenWidth, panelHeight + 3, 13352821, 6);
        graphics.setColor(7296039);
        // Grid background, then a darker strip 4 * gap wide on its left where the category tabs
        // sit.
        graphics.fillRect(gap * 2, gap * 4 + fieldY + partyPanelHeight, GameCanvas.screenWidth - gap * 4, slotBounds[3] * 4 + gap * 5);
        graphics.setColor(3285254);
        graphics.fillRect(gap * 2, gap * 4 + fieldY + partyPanelHeight, gap * 4, slotBounds[3] * 4 + gap * 5);
        BattleScreen.bannerTiles.computeBounds(topBarBounds, 14);
        BattleScreen.bannerTiles.drawLinked(graphics, 14, 0, gap * 5 + fieldY, false);
        BattleScreen.bannerTiles.drawLinked(graphics, 15, GameCanvas.screenWidth - topBarBounds[2], gap * 5 + fieldY, false);
        // Splits the grid height into three equal tab rows. Example: cell height 24 and gap 2 give
        // (96 + 6) / 3 = 34 pixels per tab.
        int rowStep = (slotBounds[3] * 4 + gap * 3) / 3;
        for (int cat = 0; cat < 3; cat++) {
            // The selected tab gets a light rounded backing and its alternate glyph pair; the
            // fillRect squares off the backing's left corners.
            if (categoryIndex != cat) {
                BattleScreen.fonts[3].drawString(new StringBuffer().append(labelWords[cat << 1]).toString(), graphics, gap * 3, gap * 5 + fieldY + partyPanelHeight + rowStep * cat, 0);
                BattleScreen.fonts[3].drawString(new StringBuffer().append(labelWords[(cat << 1) + 1]).toString(), graphics, gap * 3, gap * 5 + fieldY + partyPanelHeight + rowStep * cat + 15, 0);
            } else {
                graphics.setColor(15920805);
                graphics.fillRect(gap * 2, gap * 4 + fieldY + partyPanelHeight + rowStep * cat, gap * 2, rowStep + 3);
                graphics.fillRoundRect(gap * 2, gap * 4 + fieldY + partyPanelHeight + rowStep * cat, gap * 4, rowStep + 3, 12, 12);
                BattleScreen.fonts[3].drawString(new StringBuffer().append(labelWords[(cat << 1) + 6]).toString(), graphics, gap * 3, gap * 5 + fieldY + partyPanelHeight + rowStep * cat, 0);
                BattleScreen.fonts[3].drawString(new StringBuffer().append(labelWords[(cat << 1) + 1 + 6]).toString(), graphics, gap * 3, gap * 5 + fieldY + partyPanelHeight + rowStep * cat + 15, 0);
            }
        }
        // One column per party member, centred in thirds of the screen: on a 240-pixel screen the
        // centres are 40, 120 and 200. The bars take a percent of current over maximum, e.g. 45 of
        // 90 gives 50.
        int unit = 0;
        while (unit < BattleUnit.slotCounts[0]) {
            BattleScreen.bannerTiles.drawLinked(graphics, BattleUnit.unitSlots[0][unit].attributes[8] + 1, GameCanvas.screenWidth / 6 - (headerBounds[2] >> 1) + GameCanvas.screenWidth / 3 * unit, gap * 3 + fieldY, false);
            BattleScreen.fonts[4].drawString(BattleScreen.labels[BattleUnit.unitSlots[0][unit].attributes[7]], graphics, GameCanvas.screenWidth / 6 + GameCanvas.screenWidth / 3 * unit, fieldY + gap * 3 + headerBounds[3] + 2, Graphics.TOP | Graphics.HCENTER);
            drawProgressBar(graphics, 11274259, GameCanvas.screenWidth / 6 + GameCanvas.screenWidth / 3 * unit - (GameCanvas.screenWidth - panelWidth - gap * 4) / 2, fieldY + gap * 4 + headerBounds[3] + margin, GameCanvas.screenWidth - panelWidth - gap * 4, barHeight, BattleUnit.unitSlots[0][unit].attributes[9] * 100 / BattleUnit.unitSlots[0][unit].attributes[10]);
            drawProgressBar(graphics, 761584, GameCanvas.screenWidth / 6 + GameCanvas.screenWidth / 3 * unit - (GameCanvas.screenWidth - panelWidth - gap * 4) / 2 + 10, fieldY + gap * 4 + headerBounds[3] + margin + barHeight + 2, GameCanvas.screenWidth - panelWidth - gap * 4, barHeight, BattleUnit.unitSlots[0][unit].attributes[13] * 100 / BattleUnit.unitSlots[0][unit].attributes[14]);
            BattleScreen.fonts[4].drawString(new StringBuffer().append(BattleUnit.unitSlots[0][unit].attributes[9]).append("/").append(BattleUnit.unitSlots[0][unit].attributes[10]).toString(), graphics, GameCanvas.screenWidth / 6 + GameCanvas.screenWidth / 3 * unit, fieldY + gap * 4 + headerBounds[3] + margin, Graphics.TOP | Graphics.HCENTER);
            BattleScreen.fonts[4].drawString(new StringBuffer().append(BattleUnit.unitSlots[0][unit].attributes[13]).append("/").append(BattleUnit.unitSlots[0][unit].attributes[14]).toString(), graphics, GameCanvas.screenWidth / 6 + GameCanvas.screenWidth / 3 * unit + 10, fieldY + gap * 4 + headerBounds[3] + margin + barHeight + 2, Graphics.TOP | Graphics.HCENTER);
            unit++;
        }
        // The list is rebuilt here at most once per visit; later changes call refreshItemList
        // directly.
        if (needsRefresh) {
            refreshItemList();
            needsRefresh = false;
        }
        graphics.setColor(3285254);
        graphics.fillRoundRect(GameCanvas.centerX, gap * 4 + fieldY + panelHeight - 2, 35, gap * 4 - 2, 10, 10);
        graphics.fillRoundRect(GameCanvas.centerX + 45, gap * 4 + fieldY + panelHeight - 2, 60, gap * 4 - 2, 10, 10);
        BattleScreen.fonts[3].drawString("金钱：", graphics, GameCanvas.centerX + 5, gap * 5 + fieldY + panelHeight - 2, 0);
        BattleScreen.fonts[3].drawString(new StringBuffer().append(BattleUnit.money).toString(), graphics, GameCanvas.centerX + 50, gap * 5 + fieldY + panelHeight, 0);
        graphics.setColor(0);
        // Black strip that receives the selected item's description text drawn in the grid loop.
        graphics.fillRect(gap * 2, gap * 8 + fieldY + panelHeight - 2, GameCanvas.screenWidth - gap * 4, gap * 4);
        int cursorRow = 0;
        // 28 visible cells in 7 columns and 4 rows. Cell x is gap * (7 + col) + width * col; with
        // gap 2 and width 20, column 3 starts at 20 + 60 = 80.
        for (int slot = 0; slot <= 27; slot++) {
            graphics.setColor(3285254);
            int slotX;
            int slotY;
            graphics.fillRect(slotX = gap * (7 + slot % 7) + slotBounds[2] * (slot % 7), slotY = gap * (5 + slot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (slot / 7), slotBounds[2], slotBounds[3]);
            if (slotItemIds[slot + scrollRow * 7] > 0) {
                // Icon frame comes from param 11 of the item's 14-short record in
                // GameTables.itemParams; the stack count is drawn two thirds across the cell.
                BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[slotItemIds[slot + scrollRow * 7] * 14 + 11], slotX, slotY, false);
                graphics.setColor(16777215);
                BattleScreen.fonts[4].drawString(new StringBuffer().append(BattleUnit.itemCounts[slotItemIds[slot + scrollRow * 7]]).toString(), graphics, slotX + (slotBounds[2] << 1) / 3, slotY + slotBounds[3] / 2, 0);
            }
            // The cursor and description are drawn only while a category is being browsed and
            // holds items.
            if (itemCount > 0 && menuMode != -1) {
                graphics.setColor(65280);
                // Pulls the cursor back onto the last entry after the list shrank. Example:
                // itemCount 9, scrollRow 0, selectedSlot 10 becomes 8.
                if (selectedSlot + scrollRow * 7 >= itemCount) {
                    selectedSlot = itemCount - scrollRow * 7 - 1;
                }
                if (selectedSlot == slot) {
                    graphics.drawRect(slotX, slotY, slotBounds[2], slotBounds[3]);
                    graphics.setColor(16777215);
                    // Joins the name label (param 6) and description label (param 7) behind the
                    // literal markers "r" and ":g" before wrapping it into the black strip.
                    BattleScreen.drawText(graphics, new StringBuffer("r").append(BattleScreen.labels[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 6]]).append(":g").append(BattleScreen.labels[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 7]]).toString(), gap << 2, gap * 8 + fieldY + panelHeight - 2, GameCanvas.screenWidth - gap * 8, gap << 2, 16777215, true);
                }
            }
        }
        // Four rows are visible, so the scroll maximum is rowCount - 4; 30 items give 5 rows and a
        // maximum of 1.
        drawScrollBar(graphics, 3285254, 9860155, GameCanvas.screenWidth - gap * 4, gap * 4 + fieldY + partyPanelHeight, slotBounds[3] * 4 + gap * 5, scrollRow, rowCount - 4);
        if (itemMenuOpen) {
            // The option list opens 8 pixels right of and below the selected cell's corner.
            // Category 2 always gets the two-option list; category 1 never sets itemMenuOpen, so
            // no list is drawn for it.
            if (menuMode == 0) {
                if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] < 4) {
                    drawOptionList(graphics, itemMenuActions, gap * (7 + selectedSlot % 7) + slotBounds[2] * (selectedSlot % 7) + 8, gap * (5 + selectedSlot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (selectedSlot / 7) + 8, menuButtonWidth, menuButtonHeight, 3, submenuIndex);
                } else {
                    drawOptionList(graphics, basicMenuActions, gap * (7 + selectedSlot % 7) + slotBounds[2] * (selectedSlot % 7) + 8, gap * (5 + selectedSlot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (selectedSlot / 7) + 8, menuButtonWidth, menuButtonHeight, 2, submenuIndex);
                }
            }
            if (menuMode == 2) {
                drawOptionList(graphics, basicMenuActions, gap * (7 + selectedSlot % 7) + slotBounds[2] * (selectedSlot % 7) + 8, gap * (5 + selectedSlot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (selectedSlot / 7) + 8, menuButtonWidth, menuButtonHeight, 2, submenuIndex);
            }
        }
        if (subMenuOpen) {
            // Use: the portrait and name of the party member under selectedIndex are drawn again
            // with frame attributes[8] and fonts[3] to mark who will receive the item.
            if (submenuIndex == 0) {
                BattleScreen.bannerTiles.drawLinked(graphics, currentUnit.attributes[8], GameCanvas.screenWidth / 6 - (headerBounds[2] >> 1) + GameCanvas.screenWidth / 3 * selectedIndex, gap * 3 + fieldY, false);
                BattleScreen.fonts[3].drawString(BattleScreen.labels[currentUnit.attributes[7]], graphics, GameCanvas.screenWidth / 6 + GameCanvas.screenWidth / 3 * selectedIndex, fieldY + gap * 3 + headerBounds[3] + 2, Graphics.TOP | Graphics.HCENTER);
            } else if (submenuIndex != 1) {
                BattleScreen.drawPanel(graphics, 0, (GameCanvas.screenHeight - compareDialogHeight) / 2, GameCanvas.screenWidth, compareDialogHeight, 15920805, 1);
                graphics.setColor(13409101);
                graphics.fillRect(gap * 2, (GameCanvas.screenHeight - compareDialogHeight) / 2 + (gap << 1), GameCanvas.screenWidth - gap * 4, (lineHeight + gap) * 3);
                graphics.fillRect(gap * 2, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 4 + (lineHeight + gap) * 3, GameCanvas.screenWidth - gap * 4, (lineHeight + gap) * 3);
                graphics.setColor(7296039);
                graphics.fillRect(gap * 2, (GameCanvas.screenHeight - compareDialogHeight) / 2 + (gap << 1), GameCanvas.screenWidth - gap * 4, lineHeight + gap);
                graphics.fillRect(gap * 2, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 4 + (lineHeight + gap) * 3, GameCanvas.screenWidth - gap * 4, lineHeight + gap);
                graphics.setColor(15920805);
                graphics.drawString(new StringBuffer().append(statNames[7]).toString(), gap * 3, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 3, 0);
                graphics.drawString(new StringBuffer().append(statNames[8]).toString(), gap * 3, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 5 + (lineHeight + gap) * 3, 0);
                int i2 = 0;
                // Six stats in three columns and two rows; column i % 3 is a third of the inner
                // width and row 1 + i / 3 is a lineHeight step.
                while (i2 < statIndices.length) {
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(statNames[i2]).toString(), graphics, gap * 3 + (GameCanvas.screenWidth - gap * 4) / 3 * (i2 % 3), (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 4 + lineHeight * (1 + i2 / 3), 0);
                    short baseValue;
                    // baseValue follows three lookups: the item type (param 10) picks the
                    // attribute via slotTypeMap, that attribute holds the equipped item id, and
                    // the stat is read from that item's record.
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(baseValue = GameTables.itemParams[currentUnit.attributes[slotTypeMap[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10]]] * 14 + statIndices[i2]]).toString(), graphics, gap * 3 + (GameCanvas.screenWidth - gap * 4) / 3 * (i2 % 3) + glyphWidth * 3, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 4 + lineHeight * (1 + i2 / 3) + 2, 0);
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(statNames[i2]).toString(), graphics, gap * 3 + (GameCanvas.screenWidth - gap * 4) / 3 * (i2 % 3), (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 6 + (lineHeight + gap) * 3 + lineHeight * (1 + i2 / 3), 0);
                    short candidateValue = GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + statIndices[i2]];
                    int diff;
                    // The shown difference is absolute; the arrow tile conveys its sign. Example:
                    // equipped attack 12 and candidate 15 show 3 with tile 60, candidate 9 shows 3
                    // with tile 61, equal values show no tile.
                    if ((diff = candidateValue - baseValue) < 0) {
                        diff = -diff;
                    }
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(diff).toString(), graphics, gap * 3 + (GameCanvas.screenWidth - gap * 4) / 3 * (i2 % 3) + glyphWidth * 3, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 6 + (lineHeight + gap) * 3 + lineHeight * (1 + i2 / 3) + 2, 0);
                    if (baseValue < candidateValue) {
                        BattleScreen.bannerTiles.drawLinked(graphics, 60, gap * 6 + (GameCanvas.screenWidth - gap * 4) / 3 * (i2 % 3) + glyphWidth * 3, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 6 + (lineHeight + gap) * 3 + lineHeight * (1 + i2 / 3), false);
                    } else if (baseValue > candidateValue) {
                        BattleScreen.bannerTiles.drawLinked(graphics, 61, gap * 6 + (GameCanvas.screenWidth - gap * 4) / 3 * (i2 % 3) + glyphWidth * 3, (GameCanvas.screenHeight - compareDialogHeight) / 2 + gap * 6 + (lineHeight + gap) * 3 + lineHeight * (1 + i2 / 3), false);
                    }
                    i2++;
                }
            } else {
                // Discard (submenuIndex 1) only opens the confirm dialog; the count changes once
                // confirmYes is set.
                confirmOpen = true;
            }
            // Closing the option list keeps it from being drawn behind the chosen action.
            itemMenuOpen = false;
        }
        if (confirmOpen) {
            drawDialogButtons(graphics, dialogButton);
            if (confirmYes) {
                // Discard removes the whole stack, not one unit.
                BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]] = 0;
                // The cursor steps back one cell when the removed item was the last entry, so it
                // stays on an item after the list shrinks.
                if (selectedSlot + scrollRow * 7 == itemCount - 1 && BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]] == 0) {
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 0;
                    }
                }
                subMenuOpen = false;
                confirmOpen = false;
                confirmYes = false;
                refreshItemList();
                submenuIndex = 0;
            }
        }
        if (useRequested) {
            // Both defaults are restored on each attempt, since an earlier failure may have
            // overwritten errorMessages[0].
            skillNotLearned = true;
            errorMessages[0] = "不能使用";
            // Types below 4 are equipment. It fails if param 12 is neither the unit's gender nor
            // 3, or if param 13 exceeds attributes[0].
            if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] < 4) {
                if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] != currentUnit.gender && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] != 3 || GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] > currentUnit.attributes[0]) {
                    // Picks the message from which check failed: only the level check gives entry
                    // 1, only the gender check gives entry 2, both give the two joined.
                    if ((GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] == currentUnit.gender || GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] == 3) && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] > currentUnit.attributes[0]) {
                        errorMessages[0] = equipErrorMessages[1];
                    }
                    if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] <= currentUnit.attributes[0] && (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] != currentUnit.gender && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] != 3)) {
                        errorMessages[0] = equipErrorMessages[2];
                    }
                    if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] != currentUnit.gender && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] != 3 && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] > currentUnit.attributes[0]) {
                        errorMessages[0] = new StringBuffer(String.valueOf(equipErrorMessages[1])).append("，").append(equipErrorMessages[2]).toString();
                    }
                    errorShown = true;
                } else {
                    // A value of 0 or less in the slot attribute means nothing is equipped, so the
                    // item goes straight in.
                    if (currentUnit.attributes[slotTypeMap[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10]]] <= 0) {
                        currentUnit.attributes[slotTypeMap[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10]]] = (short) slotItemIds[selectedSlot + scrollRow * 7];
                        BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]]--;
                    } else {
                        // The old item is returned to the bag before the slot attribute is
                        // overwritten, since that attribute is the only place its id is held.
                        BattleUnit.itemCounts[currentUnit.attributes[slotTypeMap[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10]]]]++;
                        currentUnit.attributes[slotTypeMap[GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10]]] = (short) slotItemIds[selectedSlot + scrollRow * 7];
                        BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]]--;
                    }
                    // Equipment changes the unit's derived stats, so they are recalculated after
                    // the swap.
                    currentUnit.recalculateStats(true, true);
                }
            } else if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] != 4 && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] != 9) {
                // A skill item needs param 12 equal to the unit's kind (no catch-all value here)
                // and param 13 no higher than attributes[0].
                if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] == 8 && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 12] == currentUnit.kind && GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] <= currentUnit.attributes[0]) {
                    // attributes[37] counts the learned skills and their ids start at
                    // attributes[38]; a match with param 8 shows the already-learned message.
                    for (int attrIndex = 0; attrIndex < currentUnit.attributes[37]; attrIndex++) {
                        if (currentUnit.attributes[attrIndex + 38] == GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 8]) {
                            errorShown = true;
                            skillNotLearned = false;
                        }
                    }
                    if (skillNotLearned) {
                        currentUnit.addOwnSkill(GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 8]);
                        BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]]--;
                        refreshItemList();
                    }
                } else {
                    errorShown = true;
                }
            } else if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] == 0) {
                currentUnit.addAttribute(9, GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14]);
                currentUnit.addAttribute(13, GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 1]);
                BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]]--;
            } else if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 13] == 1) {
                // Mode 1 treats params 0 and 1 as percents of the maxima (attributes 10 and 14).
                // Example: 30 with a maximum of 200 adds 60.
                currentUnit.addAttribute(9, GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14] * currentUnit.getAttribute(10) / 100);
                currentUnit.addAttribute(13, GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 1] * currentUnit.getAttribute(14) / 100);
                BattleUnit.itemCounts[slotItemIds[selectedSlot + scrollRow * 7]]--;
            } else {
                showUnusable = true;
            }
            // Runs after every attempt, success or failure, so the bag drops back to category
            // selection with the cursor, scroll and party choice at zero.
            refreshItemList();
            selectedSlot = 0;
            menuMode = -1;
            submenuIndex = 0;
            selectedIndex = 0;
            scrollRow = 0;
            itemMenuOpen = false;
            subMenuOpen = false;
            useRequested = false;
        }
        // The dialog is drawn every frame until the confirm key, the back key or the back region
        // clears errorShown; meanwhile the menu flags are held closed.
        if (errorShown) {
            // Two thirds of the width by a sixth of the height, centred; a 240 by 320 screen gives
            // 160 by 53.
            int dialogWidth = (GameCanvas.screenWidth << 1) / 3;
            int dialogHeight = GameCanvas.screenHeight / 6;
            BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - dialogWidth) / 2, (GameCanvas.screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight, 15920805, 3);
            graphics.setColor(3285254);
            if (skillNotLearned) {
                // Text is centred by estimating its width as charWidth times its character count.
                graphics.drawString(errorMessages[0], (GameCanvas.screenWidth - charWidth * errorMessages[0].length()) / 2, (GameCanvas.screenHeight - lineHeight) / 2, 0);
            } else {
                graphics.drawString(errorMessages[1], (GameCanvas.screenWidth - charWidth * errorMessages[1].length()) / 2, (GameCanvas.screenHeight - lineHeight) / 2, 0);
            }
            submenuIndex = 0;
            selectedIndex = 0;
            itemMenuOpen = false;
            subMenuOpen = false;
            useRequested = false;
        }
        if (showUnusable) {
            BattleScreen.drawPanel(graphics, 0, GameCanvas.centerY - 10, GameCanvas.screenWidth, 40, 7296039, 3);
            graphics.setColor(15920805);
            graphics.drawString(equipErrorMessages[0], GameCanvas.centerX, GameCanvas.centerY, Graphics.TOP | Graphics.HCENTER);
        }
        drawBottomBar(graphics, 1);
        // Touch handling runs after drawing so it can use the Graphics object and the layout just
        // painted.
        handleTouch(graphics);
    }

    // category 0: all items except types 4 and 5; category 1: type 5; category 2: type 4
    private void refreshItemList() {
        // Rebuilds slotItemIds from zero, scanning ids from 1 in ascending order, so the grid
        // follows id order. itemCount ends as the number listed and rowCount as the rows needed,
        // e.g. 15 items give 3 rows.
        itemCount = 0;
        for (int idx = 0; idx < slotItemIds.length; idx++) {
            slotItemIds[idx] = 0;
        }
        if (categoryIndex == 0) {
            for (int idx = 1; idx < BattleUnit.itemCounts.length; idx++) {
                if (BattleUnit.itemCounts[idx] != 0 && GameTables.itemParams[idx * 14 + 10] != 4 && BattleUnit.itemCounts[idx] != 0 && GameTables.itemParams[idx * 14 + 10] != 5) {
                    slotItemIds[itemCount++] = idx;
                }
            }
        } else if (categoryIndex == 1) {
            for (int idx = 1; idx < BattleUnit.itemCounts.length; idx++) {
                if (BattleUnit.itemCounts[idx] != 0 && GameTables.itemParams[idx * 14 + 10] == 5) {
                    slotItemIds[itemCount++] = idx;
                }
            }
        } else if (categoryIndex == 2) {
            for (int idx = 1; idx < BattleUnit.itemCounts.length; idx++) {
                if (BattleUnit.itemCounts[idx] != 0 && GameTables.itemParams[idx * 14 + 10] == 4) {
                    slotItemIds[itemCount++] = idx;
                }
            }
        }
        rowCount = ceilDiv(itemCount, 7);
    }

    /**
     * Sized to the full item table, so every id could be listed at once.
     */
    private int[] recycleIds = new int[BattleUnit.itemCounts.length];
    private int recycleCount = 0;
    /**
     * When true, paintRecycle rebuilds recycleIds on its next call; set after each sale and on
     * leaving.
     */
    private boolean recycleListDirty = true;
    /**
     * Quantity picker for the selected item, opened between choosing an item and confirming the
     * sale.
     */
    private boolean detailOpen = false;
    private int detailWidth = GameCanvas.screenWidth / 2;
    private int detailHeight = gap * 6 + lineHeight * 3;
    /**
     * Units to sell, kept between 1 and the stack size by both the keys and the arrow taps.
     */
    private int sellCount = 1;
    private String recycleTitle = "选择需要贩卖的物品";
    private String priceLabel = "价格：";
    private int[] detailBounds = new int[6];

    /**
     * Draws the recycle view and also handles its keys and taps in the same call. Confirming moves
     * through three steps (open the quantity picker, open the dialog, confirm), and the back key
     * undoes one step per press.
     */
    public final void paintRecycle(Graphics graphics) {
        // This local 210 hides the panelWidth field for the recycle view only; panelHeight is
        // still the field.
        int panelWidth = 210;
        if (recycleListDirty) {
            recycleCount = 0;
            for (int idx = 0; idx < recycleIds.length; idx++) {
                recycleIds[idx] = 0;
            }
            for (int idx = 1; idx < BattleUnit.itemCounts.length; idx++) {
                // Empty stacks and items of types 5 and 6 are left out. The same pass measures
                // tile 62, whose width and height size the quantity-arrow hit areas.
                if (BattleUnit.itemCounts[idx] <= 0 || GameTables.itemParams[idx * 14 + 10] == 5 || GameTables.itemParams[idx * 14 + 10] == 6) {
                    continue;
                }
                recycleIds[recycleCount++] = idx;
            }
            recycleListDirty = false;
            BattleScreen.bannerTiles.computeBounds(detailBounds, 62);
        }
        BattleScreen.drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 25, 9860155, 2);
        // Small title panel stacked above the main panel, with the title centred by the charWidth
        // estimate.
        BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - panelWidth) / 2, (GameCanvas.screenHeight - panelHeight) / 2 - (lineHeight + (gap << 1)) - 10, panelWidth, lineHeight + (gap << 2), 13352821, 6);
        BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - panelWidth) / 2, (GameCanvas.screenHeight - panelHeight) / 2, panelWidth, panelHeight, 13352821, 6);
        graphics.setColor(3285254);
        graphics.drawString(recycleTitle, (GameCanvas.screenWidth - recycleTitle.length() * charWidth) / 2, (GameCanvas.screenHeight - panelHeight) / 2 - (gap + lineHeight) - 5, 0);
        int cellX = 0;
        int cellY = 0;
        for (int slot = 0; slot <= 27; slot++) {
            if (recycleIds[slot + scrollRow * 7] > 0) {
                graphics.setColor(3285254);
                // Vertical spacing here is gap * (2 + 2 * row), twice the bag grid's spacing; only
                // filled cells are drawn.
                graphics.fillRect(cellX = (GameCanvas.screenWidth - panelWidth) / 2 + gap * (2 + slot % 7) + slotBounds[2] * (slot % 7), cellY = (GameCanvas.screenHeight - panelHeight) / 2 + gap * (2 + (slot / 7 << 1)) + slotBounds[3] * (slot / 7), slotBounds[2], slotBounds[3]);
                BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[recycleIds[slot + scrollRow * 7] * 14 + 11], cellX, cellY, false);
                graphics.setColor(16777215);
                BattleScreen.fonts[4].drawString(new StringBuffer().append(BattleUnit.itemCounts[recycleIds[slot + scrollRow * 7]]).toString(), graphics, cellX + (slotBounds[2] << 1) / 3, cellY + slotBounds[3] / 2, 0);
            }
            if (selectedSlot == slot) {
                graphics.setColor(65280);
                graphics.drawRect(cellX, cellY, slotBounds[2], slotBounds[3]);
            }
        }
        drawScrollBar(graphics, 3285254, 9860155, (GameCanvas.screenWidth - panelWidth) / 2 + panelWidth - (gap << 1) - 10, (GameCanvas.screenHeight - panelHeight) / 2 + (gap << 1), slotBounds[3] * 4 + gap * 6, scrollRow, ceilDiv(recycleCount, 7) - 4);
        graphics.setColor(7296039);
        graphics.fillRoundRect((GameCanvas.screenWidth - panelWidth) / 2 + (gap << 1), (GameCanvas.screenHeight - panelHeight) / 2 + (slotBounds[3] * 4 + gap * 9), panelWidth - (gap << 2), panelHeight - slotBounds[3] * 4 - gap * 11, 20, 20);
        // Unit price is param 9 divided by 5 with integer division, so a price of 47 sells for 9.
        if (recycleIds[selectedSlot + scrollRow * 7] > 0) {
            BattleScreen.drawText(
                graphics,
                new StringBuffer("r")
                    .append(BattleScreen.labels[GameTables.itemParams[recycleIds[selectedSlot + scrollRow * 7] * 14 + 6]])
                    .append(":g回收单价：")
                    .append(GameTables.itemParams[recycleIds[selectedSlot + scrollRow * 7] * 14 + 9] / 5)
                    .append("金").toString(),
                (GameCanvas.screenWidth - panelWidth) / 2 + gap * 3,
                (GameCanvas.screenHeight - panelHeight) / 2 + (slotBounds[3] * 4 + gap * 10),
                panelWidth - (gap << 2),
                panelHeight - slotBounds[3] * 4 - gap * 11,
                16777215,
                true);
        }
        // Bottom bar with the two soft-key labels and the current money, drawn by this view
        // itself.
        BattleScreen.drawPanel(graphics, 0, GameCanvas.screenHeight - 25, GameCanvas.screenWidth, 25, 542571, 7);
        graphics.setColor(16776960);
        graphics.drawString("贩卖", 5, GameCanvas.screenHeight - lineHeight - 3, 0);
        graphics.drawString(BattleScreen.labels[16], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - lineHeight - 3, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(new StringBuffer("金钱：").append(BattleUnit.money).toString(), GameCanvas.centerX, GameCanvas.screenHeight - GameCanvas.font.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        if (detailOpen) {
            BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - detailWidth) / 2, (GameCanvas.screenHeight - detailHeight) / 2, detailWidth, detailHeight, 13352821, 3);
            graphics.setColor(3285254);
            graphics.drawString(BattleScreen.labels[GameTables.itemParams[recycleIds[selectedSlot + scrollRow * 7] * 14 + 6]], (GameCanvas.screenWidth - BattleScreen.labels[GameTables.itemParams[recycleIds[selectedSlot + scrollRow * 7] * 14 + 6]].length() * charWidth) / 2, (GameCanvas.screenHeight - detailHeight) / 2 + gap, 0);
            graphics.drawString(new StringBuffer().append(sellCount).toString(), (GameCanvas.screenWidth - charWidth) / 2, (GameCanvas.screenHeight - detailHeight) / 2 + (gap << 1) + lineHeight, 0);
            // Total is the unit price times sellCount; unit 9 and quantity 3 show 27.
            graphics.drawString(new StringBuffer(String.valueOf(priceLabel)).append(GameTables.itemParams[recycleIds[selectedSlot + scrollRow * 7] * 14 + 9] / 5 * sellCount).append("金").toString(), GameCanvas.screenWidth / 2 - priceLabel.length() * charWidth, (GameCanvas.screenHeight - detailHeight) / 2 + (gap << 2) + (lineHeight << 1), 0);
            BattleScreen.bannerTiles.drawLinked(graphics, 62, (GameCanvas.screenWidth - detailWidth) / 2 + gap * 6, (GameCanvas.screenHeight - detailHeight) / 2 + gap * 3 + lineHeight, true);
            BattleScreen.bannerTiles.drawLinked(graphics, 62, (GameCanvas.screenWidth - detailWidth) / 2 + detailWidth - gap * 6, (GameCanvas.screenHeight - detailHeight) / 2 + gap * 3 + lineHeight, false);
        }
        if (confirmOpen) {
            drawDialogButtons(graphics, dialogButton);
            if (confirmYes) {
                // The sale takes sellCount units off the stack and adds the total to
                // BattleUnit.money.
                BattleUnit.itemCounts[recycleIds[selectedSlot + scrollRow * 7]] -= sellCount;
                BattleUnit.money += GameTables.itemParams[recycleIds[selectedSlot + scrollRow * 7] * 14 + 9] / 5 * sellCount;
                detailOpen = false;
                confirmYes = false;
                confirmOpen = false;
                recycleListDirty = true;
                sellCount = 1;
                // recycleCount still holds the pre-sale size because the list is rebuilt only on
                // the next frame, so this test finds the last entry and steps the cursor back when
                // its stack emptied.
                if (selectedSlot + scrollRow * 7 == recycleCount - 1 && BattleUnit.itemCounts[recycleIds[selectedSlot + scrollRow * 7]] == 0) {
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 0;
                    }
                }
            }
        }
        // Key 32770 picks the first dialog button, lowers the quantity, or moves the cursor back
        // one item.
        if (GameCanvas.wasKeyPressed(32770)) {
            if (confirmOpen) {
                dialogButton = 0;
            } else if (detailOpen) {
                if (sellCount > 1) {
                    sellCount--;
                }
            } else {
                // Stepping back from the first visible cell scrolls up one row and lands on its
                // last column. Example: scroll 2, slot 0 is entry 14; after the move, scroll 1,
                // slot 6 is entry 13.
                if (scrollRow > 0 && selectedSlot == 0) {
                    scrollRow--;
                    selectedSlot = 6;
                } else {
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 0;
                    }
                }
                BattleScreen.resetScroll();
            }
        } else if (GameCanvas.wasKeyPressed(32771)) {
            if (confirmOpen) {
                dialogButton = 1;
            } else if (detailOpen) {
                // The quantity cannot exceed the units held.
                if (BattleUnit.itemCounts[recycleIds[selectedSlot + scrollRow * 7]] > sellCount) {
                    sellCount++;
                }
            } else {
                // Advancing from the last visible cell scrolls down and lands on the first cell of
                // the new bottom row, the next entry; if no entry exists there the move is undone.
                if (selectedSlot == 27) {
                    scrollRow++;
                    selectedSlot = 21;
                    if (selectedSlot + 7 * scrollRow > recycleCount - 1) {
                        scrollRow--;
                        selectedSlot = 27;
                    }
                } else {
                    selectedSlot++;
                    if (selectedSlot + 7 * scrollRow > recycleCount - 1) {
                        selectedSlot--;
                    }
                }
                BattleScreen.resetScroll();
            }
        } else if (GameCanvas.wasKeyPressed(32768)) {
            if (!confirmOpen) {
                // In the top row with rows scrolled off, the view scrolls up and the cursor cell
                // stays put; otherwise the cursor moves up a row, staying put in the top row.
                if (scrollRow > 0 && selectedSlot < 7) {
                    scrollRow--;
                } else {
                    selectedSlot -= 7;
                    if (selectedSlot < 0) {
                        selectedSlot += 7;
                    }
                }
                BattleScreen.resetScroll();
            }
        } else if (GameCanvas.wasKeyPressed(32769)) {
            if (!confirmOpen) {
                // From the bottom row the view scrolls, and any move that points past the last
                // entry is reversed.
                if (selectedSlot >= 21) {
                    scrollRow++;
                    if (selectedSlot + 7 * scrollRow > recycleCount - 1) {
                        scrollRow--;
                    }
                } else {
                    selectedSlot += 7;
                    if (selectedSlot + 7 * scrollRow > recycleCount - 1) {
                        selectedSlot -= 7;
                    }
                }
                BattleScreen.resetScroll();
            }
        } else if (GameCanvas.wasKeyPressed(16388)) {
            // Key 16388 advances one step: quantity picker, then confirm dialog, then apply or
            // cancel by dialogButton.
            if (!detailOpen && recycleIds[selectedSlot + scrollRow * 7] > 0) {
                detailOpen = true;
            } else if (detailOpen && !confirmOpen) {
                confirmOpen = true;
            } else if (confirmOpen) {
                if (dialogButton == 0) {
                    confirmYes = true;
                } else if (dialogButton == 1) {
                    detailOpen = false;
                    confirmYes = false;
                    confirmOpen = false;
                    dialogButton = 0;
                }
            }
        } else if (GameCanvas.wasKeyPressed(16390)) {
            // Key 16390 backs out one step; from the grid it resets the cursor, marks the list
            // dirty and switches to scene 7.
            if (confirmOpen) {
                dialogButton = 0;
                confirmOpen = false;
            } else if (detailOpen) {
                detailOpen = false;
                sellCount = 1;
            } else {
                sellCount = 1;
                scrollRow = 0;
                selectedSlot = 0;
                recycleListDirty = true;
                BattleScreen.switchScene(7);
                BattleScreen.resetScroll();
            }
        }
        // The tap checks below run while GameCanvas.pointerIdle is false.
        if (!GameCanvas.pointerIdle) {
            // The banner flag is shared with the bag view, so a tap anywhere clears it here too.
            if (showUnusable) {
                setRect(rectBuffer, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (GameCanvas.pointerInside(rectBuffer)) {
                    showUnusable = false;
                }
            }
            graphics.setColor(16711680);
            if (confirmOpen) {
                for (int i2 = 0; i2 < 2; i2++) {
                    // Hit areas match the dialog layout: the first button starts where two label
                    // widths plus 4 * gap, centred, begin; the second is one label width plus 4 *
                    // gap to the right; each is 2 * charWidth wide.
                    setRect(rectBuffer, (GameCanvas.screenWidth - (buttonLabels[i2].length() << 1) * charWidth - (gap << 2)) / 2 + (buttonLabels[i2].length() * charWidth + (gap << 2)) * i2, (GameCanvas.screenHeight - lineHeight) / 2, (GameCanvas.screenWidth - (buttonLabels[i2].length() << 1) * charWidth - (gap << 2)) / 2 + (buttonLabels[i2].length() * charWidth + (gap << 2)) * i2 + (charWidth << 1), (GameCanvas.screenHeight - lineHeight) / 2 + lineHeight);
                    if (GameCanvas.pointerInside(rectBuffer)) {
                        if (dialogButton != i2) {
                            dialogButton = i2;
                        } else if (i2 == 0) {
                            confirmYes = true;
                        } else {
                            detailOpen = false;
                            confirmYes = false;
                            confirmOpen = false;
                            dialogButton = 0;
                        }
                    }
                }
            } else if (!detailOpen) {
                // First tap on a cell selects it; a second tap on the same cell opens the quantity
                // picker.
                for (int i2 = 0; i2 <= 27; i2++) {
                    if (recycleIds[i2 + scrollRow * 7] > 0) {
                        int slotX;
                        int slotY;
                        setRect(rectBuffer, slotX = (GameCanvas.screenWidth - panelWidth) / 2 + gap * (2 + i2 % 7) + slotBounds[2] * (i2 % 7), slotY = (GameCanvas.screenHeight - panelHeight) / 2 + gap * (2 + (i2 / 7 << 1)) + slotBounds[3] * (i2 / 7), slotX + slotBounds[2], slotY + slotBounds[3]);
                        if (GameCanvas.pointerInside(rectBuffer)) {
                            if (selectedSlot != i2) {
                                selectedSlot = i2;
                            } else if (recycleIds[selectedSlot + scrollRow * 7] > 0) {
                                detailOpen = true;
                            }
                        }
                    }
                }
                // The scroll bar hit test returns the scroll row it leaves in place, unchanged
                // when the tap misses it.
                scrollRow = hitTestScrollBar((GameCanvas.screenWidth - panelWidth) / 2 + panelWidth - (gap << 1) - 10, (GameCanvas.screenHeight - panelHeight) / 2 + (gap << 1), slotBounds[3] * 4 + gap * 6, scrollRow, ceilDiv(recycleCount, 7) - 4);
            } else {
                // The minus area ends at the left arrow's x and reaches back one tile width; the
                // plus area starts at the right arrow's x. Both use the tile-62 size measured when
                // the list was built.
                setRect(rectBuffer, (GameCanvas.screenWidth - detailWidth) / 2 + gap * 6 - detailBounds[2], (GameCanvas.screenHeight - detailHeight) / 2 + gap * 3 + lineHeight, (GameCanvas.screenWidth - detailWidth) / 2 + gap * 6, (GameCanvas.screenHeight - detailHeight) / 2 + gap * 3 + lineHeight + detailBounds[3]);
                if (GameCanvas.pointerInside(rectBuffer) && sellCount > 1) {
                    sellCount--;
                }
                setRect(rectBuffer, (GameCanvas.screenWidth - detailWidth) / 2 + detailWidth - gap * 6, (GameCanvas.screenHeight - detailHeight) / 2 + gap * 3 + lineHeight, (GameCanvas.screenWidth - detailWidth) / 2 + detailWidth - gap * 6 + detailBounds[2], (GameCanvas.screenHeight - detailHeight) / 2 + gap * 3 + lineHeight + detailBounds[3]);
                if (GameCanvas.pointerInside(rectBuffer) && BattleUnit.itemCounts[recycleIds[selectedSlot + scrollRow * 7]] > sellCount) {
                    sellCount++;
                }
            }
            // Bottom-left corner region, two characters wide, repeats the confirm-key steps.
            setRect(rectBuffer, charWidth / 2, GameCanvas.screenHeight - lineHeight, charWidth / 2 + (charWidth << 1), GameCanvas.screenHeight);
            new StringBuffer("CPaint.is_released===").append(GameCanvas.pointerIdle).toString();
            if (GameCanvas.pointerInside(rectBuffer)) {
                if (!detailOpen && recycleIds[selectedSlot + scrollRow * 7] > 0) {
                    detailOpen = true;
                } else if (detailOpen && !confirmOpen) {
                    confirmOpen = true;
                } else if (confirmOpen) {
                    if (dialogButton == 0) {
                        confirmYes = true;
                    } else if (dialogButton == 1) {
                        detailOpen = false;
                        confirmYes = false;
                        confirmOpen = false;
                        dialogButton = 0;
                    }
                }
            }
            // Bottom-right corner region repeats the back-key steps.
            setRect(rectBuffer, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2, GameCanvas.screenHeight - lineHeight, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2 + (charWidth << 1), GameCanvas.screenHeight);
            if (GameCanvas.pointerInside(rectBuffer)) {
                if (confirmOpen) {
                    dialogButton = 0;
                    confirmOpen = false;
                } else if (detailOpen) {
                    detailOpen = false;
                    sellCount = 1;
                } else {
                    sellCount = 1;
                    scrollRow = 0;
                    selectedSlot = 0;
                    recycleListDirty = true;
                    BattleScreen.switchScene(7);
                    BattleScreen.resetScroll();
                }
            }
        }
    }

    /**
     * Handles the bag view's keys. Only the first pressed key among those checked is acted on;
     * each change goes to the innermost open layer, and actions that need drawing are left as
     * flags for paintMain.
     */
    public final void handleKeyInput() {
        // Key 32772, key 16390 or a tap anywhere clears the banner before any other key handling.
        if (showUnusable) {
            setRect(rectBuffer, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16390) || GameCanvas.pointerInside(rectBuffer)) {
                showUnusable = false;
            }
        }
        if (GameCanvas.wasKeyPressed(32770)) {
            if (confirmOpen) {
                dialogButton = 0;
            } else if (subMenuOpen) {
                // While choosing who uses an item, left and right move selectedIndex across party
                // members, clamped to 0 and slotCounts[0] - 1.
                if (--selectedIndex < 0) {
                    selectedIndex = 0;
                }
            } else if (!itemMenuOpen && menuMode != -1) {
                if (scrollRow > 0 && selectedSlot == 0) {
                    scrollRow--;
                    selectedSlot = 6;
                } else {
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 0;
                    }
                }
            }
            BattleScreen.resetScroll();
            return;
        }
        if (GameCanvas.wasKeyPressed(32771)) {
            if (confirmOpen) {
                dialogButton = 1;
            } else if (subMenuOpen) {
                if (++selectedIndex > BattleUnit.slotCounts[0] - 1) {
                    selectedIndex = BattleUnit.slotCounts[0] - 1;
                }
            } else if (!itemMenuOpen && menuMode != -1) {
                // The view scrolls only from the last visible cell and only when entries remain
                // beyond the cursor; otherwise the cursor advances and a step past the end is
                // undone.
                if (selectedSlot + 7 * scrollRow < itemCount - 1 && selectedSlot == 27) {
                    scrollRow++;
                    selectedSlot = 21;
                } else {
                    selectedSlot++;
                    if (selectedSlot + 7 * scrollRow > itemCount - 1) {
                        selectedSlot--;
                    }
                }
            }
            BattleScreen.resetScroll();
            return;
        }
        if (GameCanvas.wasKeyPressed(32768)) {
            if (!confirmOpen && !subMenuOpen) {
                if (itemMenuOpen) {
                    // Equipment items move through three options; any other item jumps to option 0
                    // (use).
                    if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] < 4) {
                        submenuIndex--;
                        if (submenuIndex < 0) {
                            submenuIndex = 0;
                        }
                    } else {
                        submenuIndex = 0;
                    }
                } else if (menuMode != -1) {
                    if (scrollRow > 0 && selectedSlot < 7) {
                        scrollRow--;
                    } else {
                        selectedSlot -= 7;
                        if (selectedSlot < 0) {
                            selectedSlot += 7;
                        }
                    }
                } else {
                    categoryIndex--;
                    if (categoryIndex < 0) {
                        categoryIndex = 0;
                    }
                    refreshItemList();
                }
            }
            BattleScreen.resetScroll();
            return;
        }
        if (GameCanvas.wasKeyPressed(32769)) {
            if (!confirmOpen && !subMenuOpen) {
                if (itemMenuOpen) {
                    if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] < 4) {
                        submenuIndex++;
                        if (submenuIndex > 2) {
                            submenuIndex = 2;
                        }
                    } else {
                        // Items with the two-option list jump to option 1 (discard).
                        submenuIndex = 1;
                    }
                } else if (menuMode != -1) {
                    // On the bottom row the view scrolls only if entries remain, and scrolls back
                    // if the same column would pass the end. Example: 30 items, slot 22 reaches
                    // entry 29; slot 23 would reach 30 and is reversed.
                    if (selectedSlot >= 21) {
                        if (selectedSlot + 7 * scrollRow < itemCount - 1) {
                            scrollRow++;
                        }
                        if (selectedSlot + 7 * scrollRow > itemCount - 1) {
                            scrollRow--;
                        }
                    } else {
                        selectedSlot += 7;
                        if (selectedSlot + 7 * scrollRow > itemCount - 1) {
                            selectedSlot -= 7;
                        }
                    }
                } else {
                    categoryIndex++;
                    if (categoryIndex > 2) {
                        categoryIndex = 2;
                    }
                    refreshItemList();
                }
            }
            BattleScreen.resetScroll();
            return;
        }
        if (GameCanvas.wasKeyPressed(16388)) {
            if (confirmOpen) {
                if (dialogButton == 0) {
                    confirmYes = true;
                    return;
                }
                if (dialogButton == 1) {
                    dialogButton = 0;
                    confirmOpen = false;
                    subMenuOpen = false;
                    submenuIndex = 0;
                    return;
                }
            } else {
                if (errorShown) {
                    errorShown = false;
                    return;
                }
                // Option 0 requests use; option 2 closes the compare dialog. Option 1 needs
                // nothing here, because paintMain already opened the confirm dialog.
                if (subMenuOpen && itemCount > 0) {
                    if (submenuIndex == 0) {
                        useRequested = true;
                    }
                    if (submenuIndex == 2) {
                        subMenuOpen = false;
                        submenuIndex = 0;
                        return;
                    }
                } else {
                    if (itemMenuOpen && itemCount > 0) {
                        subMenuOpen = true;
                        return;
                    }
                    // Only categories 0 and 2 open an option list; items in category 1 can be
                    // browsed but not acted on.
                    if ((menuMode == 0 || menuMode == 2) && itemCount > 0) {
                        itemMenuOpen = true;
                        return;
                    }
                    // The first confirm on a tab enters browsing with menuMode set to the current
                    // category.
                    if (menuMode < 0 && itemCount > 0) {
                        menuMode = categoryIndex;
                        return;
                    }
                }
            }
        } else if (GameCanvas.wasKeyPressed(16390)) {
            if (confirmOpen) {
                dialogButton = 0;
                confirmOpen = false;
                subMenuOpen = false;
                submenuIndex = 0;
                return;
            }
            if (errorShown) {
                errorShown = false;
                return;
            }
            if (useRequested) {
                useRequested = false;
                return;
            }
            if (subMenuOpen) {
                subMenuOpen = false;
                selectedIndex = 0;
                return;
            }
            if (itemMenuOpen) {
                itemMenuOpen = false;
                submenuIndex = 0;
                return;
            }
            if (menuMode != -1) {
                menuMode = -1;
                selectedSlot = 0;
                scrollRow = 0;
                return;
            }
            // With nothing left open, control returns to the menu via MenuScreen.setState(-1), and
            // the flags are reset so the next visit rebuilds the list on the first tab.
            if (menuMode == -1) {
                MenuScreen.setState(-1);
                needsRefresh = true;
                categoryIndex = 0;
                selectedIndex = 0;
                BattleScreen.resetScroll();
            }
        }
    }

    /**
     * Handles taps for the bag view; it runs at the end of paintMain. A first tap usually selects
     * or highlights, and a second tap on the same target acts, mirroring the confirm key.
     */
    private void handleTouch(Graphics graphics) {
        if (!GameCanvas.pointerIdle) {
            graphics.setColor(16711680);
            if (confirmOpen) {
                for (int choice = 0; choice < 2; choice++) {
                    setRect(rectBuffer, (GameCanvas.screenWidth - (buttonLabels[choice].length() << 1) * charWidth - (gap << 2)) / 2 + (buttonLabels[choice].length() * charWidth + (gap << 2)) * choice, (GameCanvas.screenHeight - lineHeight) / 2, (GameCanvas.screenWidth - (buttonLabels[choice].length() << 1) * charWidth - (gap << 2)) / 2 + (buttonLabels[choice].length() * charWidth + (gap << 2)) * choice + (charWidth << 1), (GameCanvas.screenHeight - lineHeight) / 2 + lineHeight);
                    if (GameCanvas.pointerInside(rectBuffer)) {
                        if (dialogButton != choice) {
                            dialogButton = choice;
                        } else if (choice == 0) {
                            confirmYes = true;
                        } else {
                            dialogButton = 0;
                            confirmOpen = false;
                            subMenuOpen = false;
                            submenuIndex = 0;
                        }
                    }
                }
            }
            // While choosing who uses an item, each party portrait area is a target; tapping the
            // selected member again requests use.
            if (subMenuOpen && submenuIndex == 0) {
                for (int row = 0; row < BattleUnit.slotCounts[0]; row++) {
                    setRect(rectBuffer, GameCanvas.screenWidth / 6 - (headerBounds[2] >> 1) + GameCanvas.screenWidth / 3 * row, fieldY + gap * 3, GameCanvas.screenWidth / 6 - (headerBounds[2] >> 1) + GameCanvas.screenWidth / 3 * row + headerBounds[2], fieldY + gap * 5 + headerBounds[3] + margin);
                    if (GameCanvas.pointerInside(rectBuffer)) {
                        if (selectedIndex != row) {
                            selectedIndex = row;
                        } else {
                            useRequested = true;
                        }
                    }
                }
            } else if (!itemMenuOpen) {
                if (menuMode >= 0) {
                    for (int slot = 0; slot <= 27; slot++) {
                        if (slotItemIds[slot + scrollRow * 7] > 0) {
                            int slotX;
                            int slotY;
                            setRect(rectBuffer, slotX = gap * (7 + slot % 7) + slotBounds[2] * (slot % 7), slotY = gap * (5 + slot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (slot / 7), slotX + slotBounds[2], slotY + slotBounds[3]);
                            if (GameCanvas.pointerInside(rectBuffer)) {
                                if (selectedSlot != slot) {
                                    selectedSlot = slot;
                                } else if ((menuMode == 0 || menuMode == 2) && itemCount > 0) {
                                    itemMenuOpen = true;
                                }
                            }
                        }
                    }
                    scrollRow = hitTestScrollBar(GameCanvas.screenWidth - gap * 4, gap * 4 + fieldY + partyPanelHeight, slotBounds[3] * 4 + gap * 5, scrollRow, rowCount - 4);
                } else {
                    // On the tab column, tapping another tab switches category and rebuilds the
                    // list.
                    for (int col = 0; col < 3; col++) {
                        setRect(rectBuffer, gap * 2, gap * 4 + fieldY + partyPanelHeight + (slotBounds[3] * 4 + gap * 3) / 3 * col, gap * 6, gap * 4 + fieldY + partyPanelHeight + (slotBounds[3] * 4 + gap * 3) / 3 * (col + 1));
                        if (GameCanvas.pointerInside(rectBuffer) && col != categoryIndex) {
                            categoryIndex = col;
                            refreshItemList();
                        }
                    }
                    // A tap on a filled cell while on the tab column enters browsing and selects
                    // that cell in one step.
                    for (int slot = 0; slot <= 27; slot++) {
                        if (slotItemIds[slot + scrollRow * 7] > 0) {
                            int slotX;
                            int slotY;
                            setRect(rectBuffer, slotX = gap * (7 + slot % 7) + slotBounds[2] * (slot % 7), slotY = gap * (5 + slot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (slot / 7), slotX + slotBounds[2], slotY + slotBounds[3]);
                            if (GameCanvas.pointerInside(rectBuffer)) {
                                menuMode = categoryIndex;
                                selectedSlot = slot;
                            }
                        }
                    }
                }
            } else {
                // Option hit areas stack menuButtonHeight apart from the same anchor the option
                // list is drawn at.
                if (menuMode == 0) {
                    if (GameTables.itemParams[slotItemIds[selectedSlot + scrollRow * 7] * 14 + 10] < 4) {
                        for (int option = 0; option < 3; option++) {
                            int slotX;
                            int slotY;
                            setRect(rectBuffer, slotX = gap * (7 + selectedSlot % 7) + slotBounds[2] * (selectedSlot % 7) + 8, slotY = gap * (5 + selectedSlot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (selectedSlot / 7) + 8 + menuButtonHeight * option, slotX + menuButtonWidth, slotY + menuButtonHeight);
                            if (GameCanvas.pointerInside(rectBuffer)) {
                                if (submenuIndex != option) {
                                    submenuIndex = option;
                                } else {
                                    subMenuOpen = true;
                                }
                            }
                        }
                    } else {
                        for (int option = 0; option < 2; option++) {
                            int slotX;
                            int slotY;
                            setRect(rectBuffer, slotX = gap * (7 + selectedSlot % 7) + slotBounds[2] * (selectedSlot % 7) + 8, slotY = gap * (5 + selectedSlot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (selectedSlot / 7) + 8 + menuButtonHeight * option, slotX + menuButtonWidth, slotY + menuButtonHeight);
                            if (GameCanvas.pointerInside(rectBuffer)) {
                                if (submenuIndex != option) {
                                    submenuIndex = option;
                                } else {
                                    subMenuOpen = true;
                                }
                            }
                        }
                    }
                }
                if (menuMode == 2) {
                    for (int option = 0; option < 2; option++) {
                        int slotX;
                        int slotY;
                        setRect(rectBuffer, slotX = gap * (7 + selectedSlot % 7) + slotBounds[2] * (selectedSlot % 7) + 8, slotY = gap * (5 + selectedSlot / 7) + fieldY + partyPanelHeight + slotBounds[3] * (selectedSlot / 7) + 8 + menuButtonHeight * option, slotX + menuButtonWidth, slotY + menuButtonHeight);
                        if (GameCanvas.pointerInside(rectBuffer)) {
                            if (submenuIndex != option) {
                                submenuIndex = option;
                            } else {
                                subMenuOpen = true;
                            }
                        }
                    }
                }
            }
            // Bottom-right corner region closes one layer per tap, with the same order and resets
            // as the back key.
            setRect(rectBuffer, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2, GameCanvas.screenHeight - lineHeight, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2 + (charWidth << 1), GameCanvas.screenHeight);
            if (GameCanvas.pointerInside(rectBuffer)) {
                if (confirmOpen) {
                    dialogButton = 0;
                    confirmOpen = false;
                    subMenuOpen = false;
                    submenuIndex = 0;
                    return;
                }
                if (errorShown) {
                    errorShown = false;
                    return;
                }
                if (useRequested) {
                    useRequested = false;
                    return;
                }
                if (subMenuOpen) {
                    subMenuOpen = false;
                    selectedIndex = 0;
                    return;
                }
                if (itemMenuOpen) {
                    itemMenuOpen = false;
                    submenuIndex = 0;
                    return;
                }
                if (menuMode != -1) {
                    menuMode = -1;
                    selectedSlot = 0;
                    scrollRow = 0;
                    return;
                }
                if (menuMode == -1) {
                    MenuScreen.setState(-1);
                    needsRefresh = true;
                    categoryIndex = 0;
                    selectedIndex = 0;
                    BattleScreen.resetScroll();
                }
            }
        }
    }
}
