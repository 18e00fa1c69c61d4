/*
 * Shows and edits the four equipment slots of the selected party member. The screen has a stats
 * column with a before/after comparison, a grid seven cells wide of owned items that fit the
 * chosen slot, and popup menus for equip, unequip and discard. handleInput and handleTouchButtons
 * only move the selection and set request flags. render, on its next pass, carries out any
 * requested equip, unequip or discard against BattleUnit.itemCounts and the unit's attributes,
 * then calls rebuildItemLists to regroup stock by slot. One instance is reached through
 * getInstance, and its mode flags persist between visits except where the cancel and back paths
 * reset them.
 */
import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends UiHelper {
    /**
     * Created lazily by getInstance. Selection and mode state survive leaving the screen except
     * for what the exit branches reset.
     */
    private static EquipmentScreen instance = null;
    /**
     * Filled by computeBounds in the constructor; only entry 2 (width) is read, to place the
     * right-hand unit-switch hit area.
     */
    private int[] rowSizes = new int[6];
    private int[] frameSize = new int[6];
    /**
     * Display names for slot indexes 0..3 (weapon, hat, clothes, shoes), drawn beside an empty
     * slot and after the no-equipment text in the description box.
     */
    private static String[] slotNames = new String[]{"武器", "帽子", "衣服", "鞋子"};
    /**
     * Indexed by the unit's kind and drawn as one letter in the header, so kind must stay within
     * 0..3.
     */
    private static String[] attrCodes = new String[]{"H", "L", "T", "X"};
    private int panelWidth = GameCanvas.screenWidth - (UiHelper.gap << 1);
    private int headerHeight = 40;
    private int bodyHeight = 130;
    private int footerHeight = 90;
    private int listHeight;
    /**
     * Entries 0..5 label the six stat rows in the same order as statFieldIndices, and entry 6 is
     * the level label in the header.
     */
    private String[] statLabels = new String[]{"体力:", "真气:", "攻击:", "防御:", "暴击:", "攻速:", "等级：", "当前已装备属性", "对比装备属性差值"};
    private String[] equipActions = new String[]{"装备", "卸下"};
    private String[] itemActions = new String[]{"装备", "丢弃"};
    /**
     * Entry 0 is drawn as the first line of every error dialog; entry 1 (level too low), entry 2
     * (gender mismatch), or both joined, become errorMessage for the second line.
     */
    private String[] errorMessages = new String[]{"不能使用该物品", "等级不足", "性别不符"};
    private String errorMessage;
    private String noUnequipMessage;
    /**
     * Confirm/cancel labels whose lengths size the touch rectangles of the discard confirmation
     * buttons.
     */
    private String[] dialogButtons;
    private int popupWidth;       // 弹出项宽度
    private int popupItemHeight;      // 弹出项高度
    private int[] cellSize;      // 物品cell
    private int[] statBuffer;
    private int[] slotPositions;
    private int rowHeight;       // 属性行高
    /**
     * Width of the dark band behind each stat row, computed in the constructor as the panel width
     * minus the slot column and margins.
     */
    private int valueColumnWidth;
    private int dialogWidth;
    private int dialogHeight;
    private int[] statOffsets;
    private int[] statFieldIndices;
    private int[] slotFieldIndices;
    /**
     * Per slot, the ids of stocked items packed from index 0, with slotCounts[slot] valid entries
     * and the rest zeroed by rebuildItemLists; each slot has room for 50 ids.
     */
    private int[][] itemsBySlot;
    /**
     * Index 0..3 into slotFieldIndices, slotPositions pairs and itemsBySlot.
     */
    private int selectedSlot;
    /**
     * Visible cell 0..13 in the two grid rows; the list entry is selectedItem + scrollRow * 7, so
     * cell 9 at scrollRow 2 is entry 23.
     */
    private int selectedItem;
    private int dialogSelection;
    /**
     * Set at start and on leaving the screen so the next render regroups stock before it draws
     * anything.
     */
    private boolean needsRebuild;
    /**
     * Interaction layers, checked innermost first by input: confirmOpen, errorOpen, messageOpen,
     * subMenuOpen (item popup), itemListMode (grid focus), actionMenuOpen (slot popup), then
     * slotMode (slot focus).
     */
    private boolean slotMode;
    private boolean itemListMode;
    private boolean confirmOpen;
    private boolean confirmAccepted;
    private boolean actionMenuOpen;
    private boolean subMenuOpen;
    /**
     * Requests raised by input and consumed by render. unequipRequested and equipPending are
     * cleared once handled, while equipRequested stays set as long as the grid is open and drives
     * the stat preview and the description text.
     */
    private boolean unequipRequested;
    private boolean equipRequested;
    private boolean equipPending;
    private boolean errorOpen;
    private boolean messageOpen;
    /**
     * Highlighted row of the slot popup (0 equip, 1 unequip); subActionIndex does the same for the
     * item popup (0 equip, 1 discard).
     */
    private int actionIndex;
    private int subActionIndex;
    /**
     * Number of grid rows scrolled past, each row holding seven entries.
     */
    private int scrollRow;
    /**
     * Number of distinct stocked item ids per slot, recomputed by rebuildItemLists and used as the
     * upper bound for selection, scrolling and drawing.
     */
    private int[] slotCounts;

    /**
     * Fixes the layout once. Sizes come from sprite frame bounds, where index 2 is read as width
     * and index 3 as height. The constructor dereferences BattleScreen.bannerTiles and buffIcons,
     * so those must already be loaded.
     */
    private EquipmentScreen() {
        this.errorMessage = this.errorMessages[0];
        this.noUnequipMessage = "没有装备可以卸下";
        this.dialogButtons = new String[]{"确定", "取消"};
        this.popupWidth = 50;
        this.popupItemHeight = 20;
        this.cellSize = new int[6];
        this.statBuffer = new int[6];
        this.slotPositions = new int[8];
        this.rowHeight = 15;
        this.valueColumnWidth = 0;
        // Wide enough for the eight-character no-equipment notice plus three gaps on each side.
        this.dialogWidth = UiHelper.charWidth * this.noUnequipMessage.length() + UiHelper.gap * 6;
        this.dialogHeight = GameCanvas.screenHeight / 6;
        // statOffsets gives each stat row's offset inside an item's 14-value record.
        // slotFieldIndices maps slot 0..3 to the attribute holding the equipped id, so the hat
        // (slot 1) uses attribute 4 and the clothes (slot 2) use attribute 3.
        this.statOffsets = new int[]{0, 1, 2, 3, 4, 5};
        this.statFieldIndices = new int[]{9, 13, 17, 21, 25, 29};
        this.slotFieldIndices = new int[]{2, 4, 3, 5};
        this.itemsBySlot = new int[4][50];
        this.selectedSlot = 0;
        this.selectedItem = 0;
        this.dialogSelection = 0;
        this.needsRebuild = true;
        this.slotMode = true;
        this.itemListMode = false;
        this.confirmOpen = false;
        this.confirmAccepted = false;
        this.actionMenuOpen = false;
        this.subMenuOpen = false;
        this.unequipRequested = false;
        this.equipRequested = false;
        this.equipPending = false;
        this.errorOpen = false;
        this.messageOpen = false;
        this.actionIndex = 0;
        this.subActionIndex = 0;
        this.scrollRow = 0;
        this.slotCounts = new int[4];
        // The arrow objects sit in static UiHelper fields and are spawned only while still null;
        // their frames are set on every construction regardless.
        if (UiHelper.leftArrow == null) {
            UiHelper.leftArrow = GameObject.spawnStatic(113, 55, 0, 0);
        }
        if (UiHelper.rightArrow == null) {
            UiHelper.rightArrow = GameObject.spawnStatic(113, 56, 0, 0);
        }
        UiHelper.leftArrow.setFrame(39, 15);
        UiHelper.rightArrow.setFrame(38, 15);
        // computeBounds writes a frame's bounds into the passed array; the width and height
        // entries feed the arithmetic below.
        BattleScreen.bannerTiles.computeBounds(this.frameSize, 39);
        BattleScreen.bannerTiles.computeBounds(this.rowSizes, 14);
        BattleScreen.buffIcons.computeBounds(this.cellSize, 18);
        BattleScreen.bannerTiles.computeBounds(this.statBuffer, 13);
        // Panel width minus eight gaps of margin and minus the slot column (three cell widths plus
        // seven gaps).
        this.valueColumnWidth = this.panelWidth - (UiHelper.gap << 3) - (this.cellSize[2] * 3 + UiHelper.gap * 7);
        this.listHeight = this.cellSize[3] * 14 + (UiHelper.gap << 3);
        // fieldBounds is a shared scratch array; here it holds the bounds of frame 17, whose
        // height shifts every slot row down.
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 17);
        // Even entries are x and odd entries are y. All slots share x = 7 gaps, and slot i sits at
        // y = gap*(5+i) + frame height + headerHeight + i cell heights, so each slot lies one cell
        // plus one gap below the one before.
        this.slotPositions[0] = UiHelper.gap * 7;
        this.slotPositions[1] = UiHelper.gap * 5 + fieldBounds[3] + headerHeight;
        this.slotPositions[2] = UiHelper.gap * 7;
        this.slotPositions[3] = UiHelper.gap * 6 + fieldBounds[3] + headerHeight + this.cellSize[3];
        this.slotPositions[4] = UiHelper.gap * 7;
        this.slotPositions[5] = UiHelper.gap * 7 + fieldBounds[3] + headerHeight + (this.cellSize[3] << 1);
        this.slotPositions[6] = UiHelper.gap * 7;
        this.slotPositions[7] = (UiHelper.gap << 3) + fieldBounds[3] + headerHeight + this.cellSize[3] * 3;
    }

    /**
     * Returns the single shared screen, building it on the first call.
     */
    public static EquipmentScreen getInstance() {
        if (instance == null) {
            instance = new EquipmentScreen();
        }

        return instance;
    }

    /**
     * Draws the whole screen and, between the drawing steps, carries out any action that input has
     * flagged. Unequip and equip are applied after the stat rows and the description are drawn, so
     * their effect shows on the following frame.
     */
    public final void render(Graphics graphics) {
        BattleScreen.drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 25, 9860155, 2);
        // Re-read every frame, so a change to UiHelper.selectedIndex shows at once.
        UiHelper.currentUnit = BattleUnit.unitSlots[0][UiHelper.selectedIndex];
        // Runs before any drawing so the grid and counts match current stock on the first frame
        // after entering.
        if (this.needsRebuild) {
            this.rebuildItemLists();
            this.needsRebuild = false;
        }

        // fieldBounds is first loaded with the title frame 8 to centre it, then reloaded with
        // frame 17, whose height the rest of the layout uses; swapping these steps would shift
        // every row.
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 8);
        BattleScreen.bannerTiles.drawLinked(graphics, 8, (GameCanvas.screenWidth - fieldBounds[2]) / 2, UiHelper.gap * 3, false);
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 17);
        BattleScreen.bannerTiles.drawLinked(graphics, 17, (GameCanvas.screenWidth - fieldX) / 2 - fieldBounds[2] + UiHelper.gap * 3, 8, false);
        BattleScreen.bannerTiles.drawLinked(graphics, 18, (GameCanvas.screenWidth - fieldX) / 2 + fieldX - UiHelper.gap * 3, 8, false);
        BattleScreen.fonts[3].drawString("装备", graphics, (GameCanvas.screenWidth - (UiHelper.labelWidth << 1)) / 2, UiHelper.gap << 1, Graphics.TOP | Graphics.LEFT);
        BattleScreen.drawPanel(graphics, UiHelper.gap, UiHelper.gap + fieldBounds[3], this.panelWidth, this.headerHeight, 7296039, 6);
        BattleScreen.bannerTiles.drawLinked(graphics, UiHelper.currentUnit.attributes[8], GameCanvas.centerX - 18, this.fieldY + UiHelper.gap + 2, false);
        // Header line: the kind letter at a quarter of the width, then the level label and
        // attributes[0] toward the right.
        BattleScreen.fonts[3].drawString(new StringBuffer().append(attrCodes[UiHelper.currentUnit.kind]).toString(), graphics, GameCanvas.screenWidth / 4, UiHelper.gap + fieldBounds[3] + (this.headerHeight - UiHelper.glyphHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        BattleScreen.fonts[3].drawString(new StringBuffer().append(this.statLabels[6]).toString(), graphics, (GameCanvas.screenWidth << 2) / 5 - 30, UiHelper.gap + fieldBounds[3] + (this.headerHeight - UiHelper.glyphHeight) / 2, 0);
        BattleScreen.fonts[3].drawString(new StringBuffer().append(UiHelper.currentUnit.attributes[0]).toString(), graphics, (GameCanvas.screenWidth << 2) / 5, UiHelper.gap + fieldBounds[3] + (this.headerHeight - UiHelper.glyphHeight) / 2 + 2, 0);
        BattleScreen.drawPanel(graphics, UiHelper.gap, UiHelper.gap + fieldBounds[3] + this.headerHeight, this.panelWidth, this.bodyHeight, 13352821, 6);
        graphics.setColor(7296039);
        // Dark backing behind the slot column, then a strip 50 wide to the right of each slot cell
        // for the item name.
        graphics.fillRect(UiHelper.gap * 6, (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight, this.cellSize[2] * 3 + (UiHelper.gap << 2), (this.cellSize[3] << 2) + (UiHelper.gap << 2));
        graphics.setColor(3285254);

        for (int i = 0; i < 4; ++i) {
            graphics.fillRect(this.slotPositions[i << 1] + this.cellSize[2] + 3, this.slotPositions[(i << 1) + 1], 50, this.cellSize[3]);
        }

        graphics.setColor(15920805);
        // A non-positive slot attribute means empty, so the placeholder frame and the slot name
        // are drawn. Otherwise the item's icon (record offset 11) and name label (offset 6) are
        // drawn. The four blocks use attributes 2, 4, 3 and 5 in slot order, matching
        // slotFieldIndices.
        if (UiHelper.currentUnit.attributes[2] <= 0) {
            BattleScreen.bannerTiles.drawLinked(graphics, 11, this.slotPositions[0], this.slotPositions[1], false);
            graphics.drawString(slotNames[0], this.slotPositions[0] + 25, this.slotPositions[1], 0);
        } else {
            BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[UiHelper.currentUnit.attributes[2] * 14 + 11], this.slotPositions[0], this.slotPositions[1], false);
            graphics.drawString(new StringBuffer().append(BattleScreen.labels[GameTables.itemParams[UiHelper.currentUnit.attributes[2] * 14 + 6]]).toString(), this.slotPositions[0] + 25, this.slotPositions[1], 0);
        }

        if (UiHelper.currentUnit.attributes[4] <= 0) {
            BattleScreen.bannerTiles.drawLinked(graphics, 10, this.slotPositions[2], this.slotPositions[3], false);
            graphics.drawString(slotNames[1], this.slotPositions[2] + 25, this.slotPositions[3], 0);
        } else {
            BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[UiHelper.currentUnit.attributes[4] * 14 + 11], this.slotPositions[2], this.slotPositions[3], false);
            graphics.drawString(new StringBuffer().append(BattleScreen.labels[GameTables.itemParams[UiHelper.currentUnit.attributes[4] * 14 + 6]]).toString(), this.slotPositions[2] + 25, this.slotPositions[3], 0);
        }

        if (UiHelper.currentUnit.attributes[3] <= 0) {
            BattleScreen.bannerTiles.drawLinked(graphics, 9, this.slotPositions[4], this.slotPositions[5], false);
            graphics.drawString(slotNames[2], this.slotPositions[4] + 25, this.slotPositions[5], 0);
        } else {
            BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[UiHelper.currentUnit.attributes[3] * 14 + 11], this.slotPositions[4], this.slotPositions[5], false);
            graphics.drawString(new StringBuffer().append(BattleScreen.labels[GameTables.itemParams[UiHelper.currentUnit.attributes[3] * 14 + 6]]).toString(), this.slotPositions[4] + 25, this.slotPositions[5], 0);
        }

        if (UiHelper.currentUnit.attributes[5] <= 0) {
            BattleScreen.bannerTiles.drawLinked(graphics, 12, this.slotPositions[6], this.slotPositions[7], false);
            graphics.drawString(slotNames[3], this.slotPositions[6] + 25, this.slotPositions[7], 0);
        } else {
            BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[UiHelper.currentUnit.attributes[5] * 14 + 11], this.slotPositions[6], this.slotPositions[7], false);
            graphics.drawString(new StringBuffer().append(BattleScreen.labels[GameTables.itemParams[UiHelper.currentUnit.attributes[5] * 14 + 6]]).toString(), this.slotPositions[6] + 25, this.slotPositions[7], 0);
        }

        graphics.setColor(13352821);

        for (int i = 0; i < 4; ++i) {
            graphics.drawRect(this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], this.cellSize[2], this.cellSize[3]);
        }

        // Only the focused slot gets the highlight frame, and only while slot focus is active.
        if (this.slotMode) {
            graphics.setColor(65280);
            graphics.drawRect(this.slotPositions[this.selectedSlot << 1], this.slotPositions[(this.selectedSlot << 1) + 1], this.cellSize[2], this.cellSize[3]);
        }

        graphics.setColor(7296039);
        int attrValue = 0;
        int itemAttrValue = 0;
        int valueX = 0;
        int valueY = 0;

        int col;
        // One row per stat, with row y = top + (gap/2 + rowHeight) * col.
        for (col = 0; col < this.statFieldIndices.length; ++col) {
            graphics.fillRect(UiHelper.gap * 7 + this.cellSize[2] * 3 + (UiHelper.gap << 2), (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight + (UiHelper.gap / 2 + this.rowHeight) * col, this.valueColumnWidth, this.rowHeight);

            // 显示属性名称
            BattleScreen.fonts[3].drawString(new StringBuffer().append(this.statLabels[col]).toString(), graphics, (UiHelper.gap << 3) + this.cellSize[2] * 3 + (UiHelper.gap << 2), (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight + (UiHelper.gap / 2 + this.rowHeight) * col + (this.rowHeight - UiHelper.glyphHeight) / 2, 0);

            // 显示属性值
            if (col < 2) {
                // Rows 0 and 1 read the field after their statFieldIndices entry (10 and 14) and
                // set valueX. Later rows reuse that valueX, which relies on the loop starting at
                // row 0.
                BattleScreen.fonts[3].drawString(new StringBuffer().append(attrValue = UiHelper.currentUnit.attributes[this.statFieldIndices[col] + 1]).toString(), graphics,
                        valueX = UiHelper.gap * 9 + this.cellSize[2] * 3 + (UiHelper.gap << 2) + UiHelper.glyphWidth * 3,
                        valueY = (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight + (UiHelper.gap / 2 + this.rowHeight) * col + (this.rowHeight - UiHelper.glyphHeight) / 2 + 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                BattleScreen.fonts[3].drawString(new StringBuffer().append(attrValue = UiHelper.currentUnit.attributes[this.statFieldIndices[col]]).toString(), graphics, valueX, valueY = (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight + (UiHelper.gap / 2 + this.rowHeight) * col + (this.rowHeight - UiHelper.glyphHeight) / 2 + 2, Graphics.TOP | Graphics.HCENTER);
            }

            // 绘制装备属性箭头
            if (this.equipRequested) {
                // Preview value = current stat - the equipped item's stat + the candidate's stat
                // at the same record offset. Example: attack 30, equipped item gives 5, candidate
                // gives 12, so the preview is 30 - 5 + 12 = 37, drawn 40 px to the right.
                int newValue;
                if (col < 2) {
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(newValue = UiHelper.currentUnit.attributes[this.statFieldIndices[col] + 1] - GameTables.itemParams[UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] * 14 + this.statOffsets[col]] + GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + this.statOffsets[col]]).toString(), graphics, valueX + 40, valueY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(newValue = UiHelper.currentUnit.attributes[this.statFieldIndices[col]] - GameTables.itemParams[UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] * 14 + this.statOffsets[col]] + GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + this.statOffsets[col]]).toString(), graphics, valueX + 40, valueY, Graphics.TOP | Graphics.HCENTER);
                }

                // Frame 60 marks a rise and frame 61 a fall; equal values get no marker.
                if (attrValue < newValue) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 60, valueX + 15, valueY, false);
                } else if (attrValue > newValue) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 61, valueX + 15, valueY, false);
                }
            }
        }
        // ========== 绘制底部物品部分 ==========
        BattleScreen.drawPanel(graphics, UiHelper.gap, UiHelper.gap + fieldBounds[3] + this.headerHeight + this.bodyHeight, this.panelWidth, this.footerHeight, 7296039, 6);// 背景
        graphics.setColor(0);
        graphics.drawLine(UiHelper.gap << 2, fieldBounds[3] * 3 + this.headerHeight + this.bodyHeight + 3, this.panelWidth - (UiHelper.gap << 1) - 1, fieldBounds[3] * 3 + this.headerHeight + this.bodyHeight + 3);
        graphics.fillRect(UiHelper.gap << 2, UiHelper.gap + fieldBounds[3] * 3 + this.headerHeight + this.bodyHeight, this.panelWidth - UiHelper.gap * 6, UiHelper.gap << 2);// 显示物品说明
        // Description: the candidate's text (offset 7) while the grid is open, else the equipped
        // item's text, else the no-equipment text with the slot name.
        if (this.equipRequested) {
            BattleScreen.drawText(graphics, new StringBuffer().append(BattleScreen.labels[GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 7]]).toString(), UiHelper.gap * 5, UiHelper.gap + fieldBounds[3] * 3 + this.headerHeight + this.bodyHeight, this.panelWidth - UiHelper.gap * 6, UiHelper.gap << 2, 16777215, true);
        } else if (UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] > 0) {
            BattleScreen.drawText(graphics, new StringBuffer().append(BattleScreen.labels[GameTables.itemParams[UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] * 14 + 7]]).toString(), UiHelper.gap * 5, UiHelper.gap + fieldBounds[3] * 3 + this.headerHeight + this.bodyHeight, this.panelWidth - UiHelper.gap * 6, UiHelper.gap << 2, 16777215, true);
        } else {
            BattleScreen.drawText(graphics, new StringBuffer("没有装备").append(slotNames[this.selectedSlot]).toString(), UiHelper.gap * 5, UiHelper.gap + fieldBounds[3] * 3 + this.headerHeight + this.bodyHeight, this.panelWidth - UiHelper.gap * 6, UiHelper.gap << 2, 16777215, true);
        }

        if (this.unequipRequested) { // 卸下处理
            // An empty slot raises the notice instead. Otherwise the equipped id goes back into
            // stock, the slot is cleared and the lists are rebuilt so the returned item appears in
            // the grid. Stats are recalculated in both cases.
            if (UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] <= 0) {
                this.messageOpen = true;
            } else {
                BattleUnit.itemCounts[UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]]]++;
                UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] = 0;
                this.rebuildItemLists();
            }

            UiHelper.currentUnit.recalculateStats(false, true);
            this.unequipRequested = false;
        }

        // Centred notice; it stays up until the confirm, cancel or back input clears messageOpen.
        if (this.messageOpen) {
            BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - this.dialogWidth) / 2, (GameCanvas.screenHeight - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight, 15920805, 3);
            graphics.setColor(3285254);
            graphics.drawString(new StringBuffer().append(this.noUnequipMessage).toString(), (GameCanvas.screenWidth - UiHelper.charWidth * this.noUnequipMessage.length()) / 2, (GameCanvas.screenHeight - UiHelper.lineHeight) / 2, 0);
        }

        // ========== 绘制物品列表（底部面板14个物品格） ==========
        for (col = 0; col < 14; ++col) {
            graphics.setColor(3285254);
            // Cell x = 5 gaps + (cell width + gap) * (col % 7); the second row sits one cell
            // height plus one gap lower.
            graphics.fillRect(UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (col % 7), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + col / 7 * (this.cellSize[3] + UiHelper.gap), this.cellSize[2], this.cellSize[3]);
            // An icon is drawn only for entries inside slotCounts that still have stock; the
            // highlight frame below follows selectedItem whether or not the cell is filled.
            if (BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][col + this.scrollRow * 7]] > 0 && col + this.scrollRow * 7 < this.slotCounts[this.selectedSlot]) {
                BattleScreen.buffIcons.drawLinked(graphics, GameTables.itemParams[this.itemsBySlot[this.selectedSlot][col + this.scrollRow * 7] * 14 + 11], UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (col % 7), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + col / 7 * (this.cellSize[3] + UiHelper.gap), false);
            }

            if (this.itemListMode && this.selectedItem == col) {
                graphics.setColor(65280);
                graphics.drawRect(UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (col % 7), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + col / 7 * (this.cellSize[3] + UiHelper.gap), this.cellSize[2], this.cellSize[3]);
            }
        }

        // Scroll range is the number of list rows minus the two visible ones: 20 items give
        // ceilDiv(20, 7) - 2 = 1.
        UiHelper.drawScrollBar(graphics, 3285254, 13352821, this.panelWidth - (UiHelper.gap << 2), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight, (this.cellSize[3] << 1) + UiHelper.gap, this.scrollRow, UiHelper.ceilDiv(this.slotCounts[this.selectedSlot], 7) - 2);
        // Both popups are anchored at the centre of their slot or grid cell and list two rows of
        // popupItemHeight each.
        if (this.actionMenuOpen) {
            UiHelper.drawOptionList(graphics, this.equipActions, this.slotPositions[this.selectedSlot << 1] + this.cellSize[2] / 2, this.slotPositions[(this.selectedSlot << 1) + 1] + this.cellSize[3] / 2, popupWidth, popupItemHeight, 2, actionIndex);
        }

        if (this.subMenuOpen) {
            UiHelper.drawOptionList(graphics, this.itemActions, UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (this.selectedItem % 7) + (this.cellSize[2] >> 1), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + this.selectedItem / 7 * (this.cellSize[3] + UiHelper.gap) + (this.cellSize[3] >> 1), popupWidth, popupItemHeight, 2, this.subActionIndex);
        }

        // Equip goes ahead only when the item's required level (offset 13) is at most
        // attributes[0] and its gender field (offset 12) equals the unit's gender or is 3.
        if (this.equipPending) {
            if (GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 13] <= UiHelper.currentUnit.attributes[0] && (GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] == UiHelper.currentUnit.gender || GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] == 3)) {
                // Empty slot: fill it and take one unit from stock. Occupied slot: first return
                // the old item to stock, then swap the new one in.
                if (UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] <= 0) {
                    UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] = (short) this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7];
                    BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7]]--;
                } else {
                    BattleUnit.itemCounts[UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]]]++;
                    UiHelper.currentUnit.attributes[this.slotFieldIndices[this.selectedSlot]] = (short) this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7];
                    BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7]]--;
                }

                // If that was the last unit, the entry leaves the list on the rebuild below, so a
                // scrolled view steps back one row.
                if (this.scrollRow > 0 && BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7]] == 0) {
                    --this.scrollRow;
                }

                UiHelper.currentUnit.recalculateStats(true, true);
            } else {
                // Picks the reason for the second line: level only, gender only, or both joined
                // with a comma. errorMessage keeps its previous text until one of these three
                // assignments replaces it.
                if ((GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] == UiHelper.currentUnit.gender || GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] == 3) && GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 13] > UiHelper.currentUnit.attributes[0]) {
                    this.errorMessage = this.errorMessages[1];
                }

                if (GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 13] <= UiHelper.currentUnit.attributes[0] && GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] != UiHelper.currentUnit.gender && GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] != 3) {
                    this.errorMessage = this.errorMessages[2];
                }

                if (GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] != UiHelper.currentUnit.gender && GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 12] != 3 && GameTables.itemParams[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7] * 14 + 13] > UiHelper.currentUnit.attributes[0]) {
                    this.errorMessage = new StringBuffer(String.valueOf(this.errorMessages[1])).append("，").append(this.errorMessages[2]).toString();
                }

                this.errorOpen = true;
            }

            // Whatever the outcome, both popups close and stock is regrouped; itemListMode and
            // equipRequested stay set, so the grid remains open.
            this.equipPending = false;
            this.actionMenuOpen = false;
            this.subMenuOpen = false;
            this.subActionIndex = 0;
            this.rebuildItemLists();
        }

        if (this.errorOpen) {
            // Dialog width is twice the character width of entry 0, and its height is a fifth of
            // the screen.
            BattleScreen.drawPanel(graphics, (GameCanvas.screenWidth - (this.errorMessages[0].length() << 1) * UiHelper.charWidth) / 2, (GameCanvas.screenHeight - GameCanvas.screenHeight / 5) / 2, (this.errorMessages[0].length() << 1) * UiHelper.charWidth, GameCanvas.screenHeight / 5, 15920805, 1);
            graphics.setColor(3285254);
            graphics.drawString(this.errorMessages[0], (GameCanvas.screenWidth - this.errorMessages[0].length() * UiHelper.charWidth) / 2, (GameCanvas.screenHeight - (UiHelper.lineHeight << 1)) / 2, 0);
            graphics.drawString(this.errorMessage, (GameCanvas.screenWidth - this.errorMessage.length() * UiHelper.charWidth) / 2, (GameCanvas.screenHeight - (UiHelper.lineHeight << 1)) / 2 + UiHelper.lineHeight, 0);
        }

        // Input sets confirmAccepted, and this render then zeroes the selected item's whole stack
        // rather than one unit. It also steps back a row if scrolled, rebuilds the lists and
        // closes the dialog and popup.
        if (this.confirmOpen) {
            UiHelper.drawDialogButtons(graphics, this.dialogSelection);
            if (this.confirmAccepted) {
                if (this.slotCounts[this.selectedSlot] > 0) {
                    BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7]] = 0;
                }

                if (this.scrollRow > 0) {
                    --this.scrollRow;
                }

                this.rebuildItemLists();
                this.dialogSelection = 0;
                this.confirmOpen = false;
                this.confirmAccepted = false;
                this.subMenuOpen = false;
                this.subActionIndex = 0;
            }
        }

        // Touch handling runs after drawing, so taps act on this frame's layout and their effects
        // appear on the next render.
        UiHelper.drawBottomBar(graphics, 1);
        handleTouchButtons(graphics);
    }

    /**
     * Clears the counts and ids, then walks item ids upward from 1 and appends each id with stock
     * to the list chosen by its slot type (offset 10); types outside 0..3 are skipped. Lists stay
     * in ascending id order, with one entry per id whatever its stack size. Example: stock at ids
     * 3 and 7, both type 0, gives itemsBySlot[0] = {3, 7, 0, ...} and slotCounts[0] = 2.
     */
    private void rebuildItemLists() {
        int slot;
        for (slot = 0; slot < 4; ++slot) {
            this.slotCounts[slot] = 0;
        }

        for (slot = 0; slot < this.itemsBySlot.length; ++slot) {
            for (int i = 0; i < this.itemsBySlot[slot].length; ++i) {
                this.itemsBySlot[slot][i] = 0;
            }
        }
        // ========== 物品归类到4种装备槽 =========
        for (int item = 1; item < BattleUnit.itemCounts.length; ++item) {
            if (BattleUnit.itemCounts[item] > 0) {
                switch (GameTables.itemParams[item * 14 + 10]) {
                    case 0:
                        new StringBuffer("武器=").append(item).toString();
                        this.itemsBySlot[0][this.slotCounts[0]++] = item;
                        break;
                    case 1:
                        new StringBuffer("头盔=").append(item).toString();
                        this.itemsBySlot[1][this.slotCounts[1]++] = item;
                        break;
                    case 2:
                        new StringBuffer("衣服=").append(item).toString();
                        this.itemsBySlot[2][this.slotCounts[2]++] = item;
                        break;
                    case 3:
                        new StringBuffer("鞋子=").append(item).toString();
                        this.itemsBySlot[3][this.slotCounts[3]++] = item;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the unit-cycling key on its own, then handles at most one navigation or action key
     * per call, the first found in the else-if chain. Each key goes to the innermost open layer,
     * and BattleScreen.resetScroll runs after every handled key.
     */
    public final void handleInput() {
        // Cycles the shown party member through BattleUnit.slotCounts[0] entries, wrapping to 0
        // after the last.
        if (GameCanvas.wasKeyPressed(48)) {
            ++UiHelper.selectedIndex;
            if (UiHelper.selectedIndex > BattleUnit.slotCounts[0] - 1) {
                UiHelper.selectedIndex = 0;
            }

            BattleScreen.resetScroll();
        }

        if (GameCanvas.wasKeyPressed(32770)) {
            // 上
            if (this.confirmOpen) {
                this.dialogSelection = 0;
            } else if (!this.subMenuOpen) {
                // Moves back one cell. From cell 0 of a scrolled view it jumps to cell 6 one row
                // up, which is the previous entry: cell 0 at scrollRow 2 (entry 14) becomes cell 6
                // at scrollRow 1 (entry 13). At the very top it stays on cell 0.
                if (this.itemListMode) {
                    --this.selectedItem;
                    if (this.selectedItem < 0) {
                        if (this.scrollRow > 0) {
                            this.selectedItem = 6;
                            --this.scrollRow;
                        } else {
                            this.selectedItem = 0;
                        }
                    }

                    BattleScreen.resetScroll();
                }
            }

            BattleScreen.resetScroll();
        } else if (GameCanvas.wasKeyPressed(32771)) {
            // 下
            if (this.confirmOpen) {
                this.dialogSelection = 1;
            } else if (!this.subMenuOpen) {
                if (this.itemListMode) {
                    // Moves forward while a next entry exists, so with 10 items and no scroll the
                    // last reachable cell is 9. From cell 13 it scrolls one row and lands on cell
                    // 7: entry 13 at scrollRow 0 becomes entry 14 at scrollRow 1.
                    if (this.selectedItem < 13 && this.selectedItem < this.slotCounts[this.selectedSlot] - 7 * this.scrollRow - 1) {
                        ++this.selectedItem;
                    } else if (this.selectedItem == 13) {
                        if (this.selectedItem + this.scrollRow * 7 < this.slotCounts[this.selectedSlot] - 1) {
                            this.selectedItem = 7;
                            ++this.scrollRow;
                        }
                    }

                    BattleScreen.resetScroll();
                }
            }

            BattleScreen.resetScroll();
        } else if (GameCanvas.wasKeyPressed(32768)) {
            // 左
            if (!this.confirmOpen) {

                if (this.subMenuOpen) {
                    --this.subActionIndex;
                    if (this.subActionIndex < 0) {
                        this.subActionIndex = 0;
                    }
                } else if (this.itemListMode) {
                    // In the grid, left and right move by a whole row of seven. From the top row,
                    // a scrolled view scrolls up and keeps the cell; otherwise the selection moves
                    // up a row if one exists.
                    if (this.selectedItem < 7 && this.scrollRow > 0) {
                        --this.scrollRow;
                    } else if (this.selectedItem - 7 >= 0) {
                        this.selectedItem -= 7;
                    }

                    BattleScreen.resetScroll();
                } else if (this.actionMenuOpen) {
                    // In the slot popup, left picks equip and right picks unequip. In slot focus
                    // they cycle through the four slots with wrap-around.
                    this.actionIndex = 0;
                } else if (this.slotMode) {
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 3;
                    }

                    BattleScreen.resetScroll();
                }
            }

            BattleScreen.resetScroll();
        } else if (GameCanvas.wasKeyPressed(32769)) {
            // 右
            if (!this.confirmOpen) {
                if (this.subMenuOpen) {
                    ++this.subActionIndex;
                    if (this.subActionIndex > 1) {
                        this.subActionIndex = 1;
                    }
                } else if (this.itemListMode) {
                    // From the bottom row the view scrolls down if the entry one row below exists;
                    // from the top row the selection moves down. Example: 12 items, cell 3,
                    // scrollRow 0: 3 + 7 = 10 < 12, so the selection moves to cell 10.
                    if (this.selectedItem >= 7 && this.selectedItem + (this.scrollRow + 1) * 7 < this.slotCounts[this.selectedSlot]) {
                        ++this.scrollRow;
                    } else if (this.selectedItem + 7 < 14 && this.selectedItem + (this.scrollRow + 1) * 7 < this.slotCounts[this.selectedSlot]) {
                        this.selectedItem += 7;
                    }

                    BattleScreen.resetScroll();
                } else if (this.actionMenuOpen) {
                    this.actionIndex = 1;
                } else if (this.slotMode) {
                    ++this.selectedSlot;
                    if (this.selectedSlot >= 4) {
                        this.selectedSlot = 0;
                    }

                    BattleScreen.resetScroll();
                }
            }

            BattleScreen.resetScroll();
        } else if (GameCanvas.wasKeyPressed(16388)) {
            // 确定
            if (this.confirmOpen) {
                if (this.dialogSelection == 0) {// 确定键
                    this.confirmAccepted = true;
                } else if (this.dialogSelection == 1) {// 取消键
                    this.dialogSelection = 0;
                    this.confirmOpen = false;
                    this.confirmAccepted = false;
                    this.subMenuOpen = false;
                    this.subActionIndex = 0;
                }
            } else if (this.errorOpen) {
                this.errorOpen = false;
            } else if (this.messageOpen) {
                this.messageOpen = false;
                this.actionIndex = 0;
            } else if (!this.slotMode) {
                this.slotMode = true;
            } else if (this.slotMode && !this.actionMenuOpen && !this.itemListMode) {
                this.actionMenuOpen = true;
            } else if (this.actionMenuOpen && !this.itemListMode) {
                this.actionMenuOpen = false;
                // Equip opens the grid for this slot and turns on the stat preview; unequip is
                // flagged for render to apply.
                if (this.actionIndex == 0) {
                    this.itemListMode = true;
                    this.equipRequested = true;
                }

                if (this.actionIndex == 1) {
                    this.unequipRequested = true;
                    this.actionIndex = 0;
                }
            } else if (this.itemListMode && !this.subMenuOpen) {
                // The item popup opens only on a cell whose item still has stock.
                if (BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][this.selectedItem + this.scrollRow * 7]] > 0) {
                    this.subMenuOpen = true;
                }
            } else if (this.subMenuOpen) {
                if (this.subActionIndex == 0) {
                    this.equipPending = true;
                }

                if (this.subActionIndex == 1) {
                    this.confirmOpen = true;
                }

                this.subMenuOpen = false;
            }

            BattleScreen.resetScroll();
        } else if (GameCanvas.wasKeyPressed(16390)) {
            // 取消
            if (this.confirmOpen) {
                this.dialogSelection = 0;
                this.confirmOpen = false;
                this.confirmAccepted = false;
                this.subMenuOpen = false;
                this.subActionIndex = 0;
            } else if (this.errorOpen) {
                this.errorOpen = false;
            } else if (this.messageOpen) {
                this.messageOpen = false;
            } else if (this.subMenuOpen) {
                this.subMenuOpen = false;
                this.subActionIndex = 0;
            } else if (this.itemListMode) {
                this.equipRequested = false;
                this.itemListMode = false;
                this.selectedItem = 0;
                this.scrollRow = 0;
                this.actionMenuOpen = false;
                this.actionIndex = 0;
            } else if (this.slotMode && this.actionMenuOpen) {
                this.actionMenuOpen = false;
                this.actionIndex = 0;
            } else {
                MenuScreen.setState(-1);
                this.selectedSlot = 0;
                this.needsRebuild = true;
                UiHelper.selectedIndex = 0;
                this.scrollRow = 0;
                this.selectedSlot = 0;
                BattleScreen.resetScroll();
            }
        }
    }

    // ========== 触屏交互处理 ==========
    private void handleTouchButtons(Graphics graphics) {
        // Runs only while a pointer event is pending, testing hit areas of the innermost open
        // layer that mirror the drawn layout. Tapping an unselected entry selects it, and tapping
        // the selected entry activates it in the same way as the confirm key.
        if (!GameCanvas.pointerIdle) {
            graphics.setColor(16711680);
            if (this.confirmOpen) {
                for (int i = 0; i < 2; ++i) {
                    // Two buttons placed around the centre, each two characters wide; button i is
                    // shifted by its label width plus four gaps.
                    UiHelper.setRect(UiHelper.rectBuffer, (GameCanvas.screenWidth - (this.dialogButtons[i].length() << 1) * UiHelper.charWidth - (UiHelper.gap << 2)) / 2 + (this.dialogButtons[i].length() * UiHelper.charWidth + (UiHelper.gap << 2)) * i, (GameCanvas.screenHeight - UiHelper.lineHeight) / 2, (GameCanvas.screenWidth - (this.dialogButtons[i].length() << 1) * UiHelper.charWidth - (UiHelper.gap << 2)) / 2 + (this.dialogButtons[i].length() * UiHelper.charWidth + (UiHelper.gap << 2)) * i + (UiHelper.charWidth << 1), (GameCanvas.screenHeight - UiHelper.lineHeight) / 2 + UiHelper.lineHeight);
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (i != this.dialogSelection) {
                            this.dialogSelection = i;
                        } else {
                            if (i == 0) {
                                this.confirmAccepted = true;
                            }

                            if (i == 1) {
                                this.dialogSelection = 0;
                                this.confirmOpen = false;
                                this.confirmAccepted = false;
                                this.subMenuOpen = false;
                                this.subActionIndex = 0;
                            }
                        }
                    }
                }
            } else if (this.subMenuOpen) {
                for (int i = 0; i < 2; ++i) {
                    // Popup rows start at the cell centre, are popupWidth wide and are spaced
                    // popupItemHeight apart, matching drawOptionList.
                    UiHelper.setRect(UiHelper.rectBuffer, UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (this.selectedItem % 7) + (this.cellSize[2] >> 1), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + this.selectedItem / 7 * (this.cellSize[3] + UiHelper.gap) + (this.cellSize[3] >> 1) + this.popupItemHeight * i, UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (this.selectedItem % 7) + (this.cellSize[2] >> 1) + this.popupWidth, UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + this.selectedItem / 7 * (this.cellSize[3] + UiHelper.gap) + (this.cellSize[3] >> 1) + this.popupItemHeight * (i + 1));
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (i != this.subActionIndex) {
                            this.subActionIndex = i;
                        } else {
                            if (this.subActionIndex == 0) {
                                this.equipPending = true;
                            }

                            if (this.subActionIndex == 1) {
                                this.confirmOpen = true;
                            }

                            this.subMenuOpen = false;
                        }
                    }
                }
            } else if (this.itemListMode) {
                // Only cells with stock inside the list respond, and a second tap on the selected
                // cell opens the item popup.
                for (int i = 0; i < 14; ++i) {
                    if (BattleUnit.itemCounts[this.itemsBySlot[this.selectedSlot][i + this.scrollRow * 7]] > 0 && i + this.scrollRow * 7 < this.slotCounts[this.selectedSlot]) {
                        UiHelper.setRect(UiHelper.rectBuffer, UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (i % 7), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + i / 7 * (this.cellSize[3] + UiHelper.gap), UiHelper.gap * 5 + (this.cellSize[2] + UiHelper.gap) * (i % 7) + this.cellSize[2], UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight + i / 7 * (this.cellSize[3] + UiHelper.gap) + this.cellSize[3]);
                        if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                            if (this.selectedItem != i) {
                                this.selectedItem = i;
                            } else {
                                this.subMenuOpen = true;
                            }
                        }
                    }
                }

                // scrollRow is reassigned from the scroll bar hit test on every pass, using the
                // same geometry and range as the drawn bar.
                this.scrollRow = UiHelper.hitTestScrollBar(this.panelWidth - (UiHelper.gap << 2), UiHelper.gap * 3 + fieldBounds[3] + this.headerHeight + this.bodyHeight, (this.cellSize[3] << 1) + UiHelper.gap, this.scrollRow, UiHelper.ceilDiv(this.slotCounts[this.selectedSlot], 7) - 2);
            } else if (this.actionMenuOpen) {
                for (int i = 0; i < 2; ++i) {
                    // Same row geometry as the item popup, anchored at the selected slot's centre
                    // instead.
                    UiHelper.setRect(UiHelper.rectBuffer, this.slotPositions[this.selectedSlot << 1] + this.cellSize[2] / 2, this.slotPositions[(this.selectedSlot << 1) + 1] + this.cellSize[3] / 2 + this.popupItemHeight * i, this.slotPositions[this.selectedSlot << 1] + this.cellSize[2] / 2 + this.popupWidth, this.slotPositions[(this.selectedSlot << 1) + 1] + this.cellSize[3] / 2 + this.popupItemHeight * (i + 1));
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (this.actionIndex != i) {
                            this.actionIndex = i;
                        } else {
                            if (this.actionIndex == 0) {
                                this.itemListMode = true;
                                this.equipRequested = true;
                                this.actionMenuOpen = false;
                            }

                            if (this.actionIndex == 1) {
                                this.unequipRequested = true;
                                this.actionIndex = 0;
                                this.actionMenuOpen = false;
                            }
                        }
                    }
                }
            } else if (!this.actionMenuOpen) {
                // A tap on a new slot selects it and a tap on the selected slot opens its popup;
                // slot focus is restored first if it was off.
                for (int i = 0; i < 4; ++i) {
                    UiHelper.setRect(UiHelper.rectBuffer, this.slotPositions[i << 1], this.slotPositions[1 + (i << 1)], this.slotPositions[i << 1] + this.cellSize[2], this.slotPositions[1 + (i << 1)] + this.cellSize[3]);
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (!this.slotMode) {
                            this.slotMode = true;
                        }

                        if (this.slotMode) {
                            if (this.selectedSlot != i) {
                                this.selectedSlot = i;
                                BattleScreen.resetScroll();
                            } else if (this.selectedSlot == i) {
                                this.actionMenuOpen = true;
                            }
                        }
                    }
                }
            }

            // 左右切换角色
            if (!this.slotMode) {
                // Tap unit switching works only while slot focus is off, and only the back area
                // below turns it off. The left area steps back and wraps to the last unit; the
                // right area steps forward and wraps to 0.
                UiHelper.setRect(UiHelper.rectBuffer, UiHelper.gap * 6, (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight / 3, UiHelper.gap * 6 + this.frameSize[2], (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight / 3 + this.frameSize[3]);
                if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                    if (--UiHelper.selectedIndex < 0) {
                        UiHelper.selectedIndex = BattleUnit.slotCounts[0] - 1;
                    }
                    String hint = "-----------左键-------------";
                }

                UiHelper.setRect(UiHelper.rectBuffer, UiHelper.gap + this.panelWidth - this.rowSizes[2] - UiHelper.gap * 5, (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight / 3, UiHelper.gap + this.panelWidth - this.rowSizes[2] - UiHelper.gap * 5 + this.frameSize[2], (UiHelper.gap << 2) + fieldBounds[3] + this.headerHeight / 3 + this.frameSize[3]);
                if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                    if (++UiHelper.selectedIndex >= BattleUnit.slotCounts[0]) {
                        UiHelper.selectedIndex = 0;
                    }
                    String hint = "-----------右键-------------";
                }
            }

            // 底部右侧"返回"按钮
            UiHelper.setRect(UiHelper.rectBuffer, GameCanvas.screenWidth - (UiHelper.charWidth << 1) - UiHelper.charWidth / 2, GameCanvas.screenHeight - UiHelper.lineHeight, GameCanvas.screenWidth - (UiHelper.charWidth << 1) - UiHelper.charWidth / 2 + (UiHelper.charWidth << 1), GameCanvas.screenHeight);
            // Back area at the bottom right, two characters wide. It closes layers in the same
            // order as the cancel key, but from plain slot focus it first turns slot focus off,
            // which enables the unit-switch areas, and exits only on a further tap.
            if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                if (this.confirmOpen) {
                    this.dialogSelection = 0;
                    this.confirmOpen = false;
                    this.confirmAccepted = false;
                    this.subMenuOpen = false;
                    this.subActionIndex = 0;
                } else if (this.errorOpen) {
                    this.errorOpen = false;
                } else if (this.messageOpen) {
                    this.messageOpen = false;
                } else if (this.subMenuOpen) {
                    this.subMenuOpen = false;
                    this.subActionIndex = 0;
                } else if (this.itemListMode) {
                    this.equipRequested = false;
                    this.itemListMode = false;
                    this.selectedItem = 0;
                    this.scrollRow = 0;
                } else if (this.slotMode && this.actionMenuOpen) {
                    this.actionMenuOpen = false;
                    this.actionIndex = 0;
                } else if (this.slotMode) {
                    this.slotMode = false;
                    this.scrollRow = 0;
                    this.selectedSlot = 0;
                } else {
                    MenuScreen.setState(-1);
                    this.selectedSlot = 0;
                    UiHelper.selectedIndex = 0;
                    this.needsRebuild = true;
                    BattleScreen.resetScroll();
                }
            }
        }
    }
}
