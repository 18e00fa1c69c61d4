/*
 * Draws and drives the treasure screen for the party's units: the selected unit's portrait, level
 * and experience, its treasure's tier, level, bonuses and experience bar, and two tabs that list
 * the unit's own skills and its treasure's skills. update reads keys and paint reads the pointer,
 * and both only change a few shared flags (menuOpen, confirming, casting, messageShown) plus
 * tabIndex, selectedRow, targetIndex and the inherited selectedIndex. paint then acts on those
 * flags in a fixed order: it draws the skill menu, turns a pending confirmation into the target
 * dialog or drops it, applies a pending cast, and finally shows the out-of-magic popup. A cast
 * requested in one frame therefore takes effect on the next paint, normally after drawTargetDialog
 * has refreshed targetUnit in that same paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 法宝界面：显示当前角色及其法宝信息，可查看并施放自身技能与法宝技能
 */
public final class TreasureUpgradeScreen extends UiHelper {

    /**
     * getInstance creates this lazily and then reuses it, so tab, menu and selection fields keep
     * their values between visits; only the exit paths reset tabIndex.
     */
    private static TreasureUpgradeScreen instance = null;

    // ---- 布局参数 ----
    private int[] touchBox = new int[6];
    /**
     * Bounds of banner tile 13, recomputed every paint; its width centres the treasure title row
     * and the experience bar, and its height (index 3) pushes the rows below it down.
     */
    private int[] titleBox = new int[6];
    /**
     * Bounds of banner tile 58, the label in front of the treasure experience bar; the bar starts
     * after this width and fills the rest of titleBox's width.
     */
    private int[] attributeBox = new int[6];
    /**
     * Bounds of buff icon 72, used to centre both that icon and the treasure's own icon, which is
     * drawn on top of it.
     */
    private int[] upgradeBox = new int[6];
    /**
     * Bounds of banner tile 39 from the constructor; its width and height size both unit-arrow hit
     * areas in drawTouchControls.
     */
    private int[] buttonBox = new int[6];
    /**
     * Bounds of the target's portrait tile, refreshed by drawTargetDialog; drawTouchControls reads
     * its height to rebuild the same dialog rectangle, relying on drawTargetDialog having run
     * earlier in that paint.
     */
    private int[] dialogBox = new int[6];
    /**
     * Indexed directly by the tier and level values levelState[0] and levelState[1], so both must
     * stay within 0..7.
     */
    private String[] digitNames = new String[] { "零", "一", "二", "三", "四", "五", "六","七" };
    /**
     * Entries 0 to 3 are suffixes for the tier, level, critical and speed figures; 4 and 5 are the
     * two tab captions, centred by their length times charWidth.
     */
    private String[] statLabels = new String[] { "阶", "级", "暴", "速", "自身技能", "法宝技能" };
    /**
     * Text of the popup shown while messageShown is set; its length times charWidth both sizes and
     * centres that popup.
     */
    private String insufficientMsg = new String("魔法不足");

    // ---- 当前选中项 ----
    private BattleUnit targetUnit;
    /**
     * Slot in unitSlots[0] that a cast will hit. The key and touch handlers both wrap it to
     * 0..slotCounts[0]-1, and only drawTargetDialog copies it into targetUnit.
     */
    private int targetIndex = 0;

    // ---- 文本 ----
    private String treasureName = "法宝";
    /**
     * Captions drawn beside attributes[0] and beside the attributes[1]/expTable pair in the header
     * panel.
     */
    private String[] expLabels = new String[] { "等级", "经验" };

    // ---- 布局参数 ----
    private int panelWidth = GameCanvas.screenWidth - (UiHelper.gap << 1);
    /**
     * These three heights, together with panelWidth above (screen width less one gap per side,
     * fixed at construction: a 240-pixel screen with gap 4 gives 232), stack the panels; each
     * section's y adds the ones above it, so changing one shifts everything below, including touch
     * rectangles.
     */
    private int headerHeight = 60;
    private int sectionHeight = 120;
    private int footerHeight = 76;
    /**
     * Width of each of the four stat boxes; doubled, it is also the width of the two tab buttons.
     */
    private int buttonWidth = 50;
    /**
     * One text line plus 6 pixels of padding; it is also the row pitch of the menu and of the tab
     * bar.
     */
    private int buttonHeight = UiHelper.lineHeight + 2 + 4;
    /**
     * Height of the vertically centred skill menu; its top, (screenHeight - dialogHeight) / 2, is
     * shared by paint and the menu touch rows.
     */
    private int dialogHeight = 200;

    // ---- 状态 ----
    private boolean menuOpen = false;
    /**
     * Set when a menu row is chosen; paint keeps it only while the chosen skill's skillTable
     * column 15 equals 5, and otherwise clears it on the next frame.
     */
    private boolean confirming = false;
    /**
     * Request consumed by paint's cast block, which clears both this and confirming whether or not
     * the magic sufficed.
     */
    private boolean casting = false;
    /**
     * Takes priority over every other state: the confirm and back keys only clear it, and the back
     * touch area clears it first.
     */
    private boolean messageShown = false;
    /**
     * 0 lists the unit's own skills (count attributes[37], ids from attributes[38]); 1 lists the
     * treasure's skills (count treasureSkills[0], ids from treasureSkills[1]).
     */
    private int tabIndex = 0;
    /**
     * Highlighted menu row, 0..2; key navigation also keeps it below the current tab's skill
     * count.
     */
    private int selectedRow = 0;

    /**
     * Creates the shared arrow sprites in UiHelper only when they are absent, so later instances
     * and other users reuse them, but resets their frames every time; the two computeBounds calls
     * fill the hit-area sizes that drawTouchControls needs.
     */
    private TreasureUpgradeScreen() {
        if (UiHelper.leftArrow == null)
            UiHelper.leftArrow = GameObject.spawnStatic(113, 55, 0, 0);
        if (UiHelper.rightArrow == null)
            UiHelper.rightArrow = GameObject.spawnStatic(113, 56, 0, 0);
        UiHelper.leftArrow.setFrame(39, 15);
        UiHelper.rightArrow.setFrame(38, 15);
        BattleScreen.bannerTiles.computeBounds(buttonBox, 39);
        BattleScreen.bannerTiles.computeBounds(touchBox, 14);
    }

    /**
     * Builds the screen on first use; every later call returns the same object.
     */
    public static TreasureUpgradeScreen getInstance() {
        if (instance == null) instance = new TreasureUpgradeScreen();
        return instance;
    }

    /**
     * Recomputes currentUnit from selectedIndex each frame and then draws top to bottom.
     * fieldBounds is overwritten with tile 17's bounds before the panels are placed, so every
     * later fieldBounds[3], here and in drawTouchControls, is tile 17's height, not tile 8's.
     */
    public final void paint(Graphics g) {
        // ---- 背景 ----
        BattleScreen.drawPanel(g, 0, 0,
                GameCanvas.screenWidth, GameCanvas.screenHeight - 25,
                0x96743B, 2);

        // ---- 头像区域 ----
        currentUnit = BattleUnit.unitSlots[0][selectedIndex];
        // Tile 8 is centred using its own width; right after drawing, the array is refilled with
        // tile 17's bounds.
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 8);
        BattleScreen.bannerTiles.drawLinked(g, 8, (GameCanvas.screenWidth - fieldBounds[2]) / 2, gap * 3, false);
        BattleScreen.bannerTiles.computeBounds(fieldBounds, 17);
        // Tile 17 ends 3 gaps right of the left edge of a fieldX-wide centred area, and tile 18
        // starts 3 gaps left of its right edge.
        BattleScreen.bannerTiles.drawLinked(g, 17, (GameCanvas.screenWidth - fieldX) / 2 - fieldBounds[2] + gap * 3, 8, false);
        BattleScreen.bannerTiles.drawLinked(g, 18, (GameCanvas.screenWidth - fieldX) / 2 + fieldX - gap * 3, 8, false);

        // 标题
        BattleScreen.fonts[3].drawString(treasureName, g, (GameCanvas.screenWidth - (labelWidth << 1)) / 2, gap << 1, Graphics.LEFT | Graphics.TOP);
        // 头像信息
        // 框
        BattleScreen.drawPanel(g, gap * 3, (gap << 1) + fieldBounds[3],
                panelWidth - (gap << 2), headerHeight, 0x6F5427, 6);
        // 头像
        BattleScreen.bannerTiles.drawLinked(g, currentUnit.attributes[8], (GameCanvas.screenWidth - fieldX) / 2 + gap * 3,
                fieldY + gap * 3, false);
        BattleScreen.bannerTiles.drawLinked(g, 7,
                (GameCanvas.screenWidth - fieldX) / 2 + gap,
                fieldY + gap * 6 + 3, false);
        // attributes[7] indexes BattleScreen.labels for the unit's name, while attributes[8] above
        // picks its portrait tile.
        BattleScreen.fonts[3].drawString("" + BattleScreen.labels[currentUnit.attributes[7]],
                g, (GameCanvas.screenWidth - fieldX) / 2 + gap * 3,
                fieldY + gap * 7, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xF2EEA5);
        BattleScreen.fonts[3].drawString(expLabels[0], 
                g, GameCanvas.screenWidth / 2 - gap,
                fieldY + gap * 3, 0);
        BattleScreen.fonts[3].drawString(currentUnit.attributes[0] + "", 
                g, GameCanvas.screenWidth / 2 + gap * 5,
                fieldY + gap * 3 + 2, 0);
        BattleScreen.fonts[3].drawString(expLabels[1], 
                g, GameCanvas.screenWidth / 2 - gap,
                fieldY + gap * 7, 0);
        // attributes[0] indexes expTable directly, so expTable needs an entry for every value it
        // can reach; a value of 3 shows attributes[1] against expTable[3].
        BattleScreen.fonts[3].drawString(currentUnit.attributes[1] + "/" + GameTables.expTable[currentUnit.attributes[0]], 
                g, GameCanvas.screenWidth / 2 + gap * 5,
                fieldY + gap * 7 + 2, 0);
        // 法宝信息框
        BattleScreen.drawPanel(g, gap * 3, (gap << 1) + fieldBounds[3] + headerHeight,
                panelWidth - (gap << 2), sectionHeight, 0xCBBF75, 6);
        // 技能框
        BattleScreen.drawPanel(g, gap * 3, (gap << 1) + fieldBounds[3] + headerHeight + sectionHeight,
                panelWidth - (gap << 2), footerHeight, 0xCBBF75, 6);
        
        g.setColor(0x6F5427);
        // Title tile 13 is drawn even when the unit has no treasure; its bounds are measured here
        // because the treasure rows below also centre on its width.
        BattleScreen.bannerTiles.computeBounds(titleBox, 13);
        BattleScreen.bannerTiles.drawLinked(g, 13, (GameCanvas.screenWidth - titleBox[2]) / 2,
                gap * 5 + fieldBounds[3] + headerHeight, false);
        // ---- 法宝信息 ----

        if (currentUnit.attributes[33] > 0) {
            // Only reached when attributes[33] is positive; that value selects a 14-column row of
            // itemParams, so a value of 2 reads column 39 for the icon and 34 for the name label.
            BattleScreen.buffIcons.computeBounds(upgradeBox, 72);
            BattleScreen.buffIcons.drawLinked(g, 72, (GameCanvas.screenWidth - upgradeBox[2]) / 2,
                    gap * 5 + fieldBounds[3] + headerHeight, false);
            // The treasure's own icon is drawn at the same spot as icon 72, on top of it.
            BattleScreen.buffIcons.drawLinked(g, GameTables.itemParams[(currentUnit.attributes[33] * 14) + 11], (GameCanvas.screenWidth - upgradeBox[2]) / 2,
                    gap * 5 + fieldBounds[3] + headerHeight, false);
            g.setColor(0xF2EEA5);
            // Four stat boxes: the left column holds tier and critical, the right column holds
            // level and speed, and the second row sits one gap plus one buttonHeight lower.
            g.fillRect(gap * 5, gap * 6 + fieldBounds[3] + headerHeight, buttonWidth, buttonHeight);
            g.fillRect(gap * 5, gap * 7 + fieldBounds[3] + headerHeight + buttonHeight, buttonWidth, buttonHeight);
            g.fillRect(GameCanvas.screenWidth - gap * 5 - buttonWidth,
                    gap * 6 + fieldBounds[3] + headerHeight, buttonWidth, buttonHeight);
            g.fillRect(GameCanvas.screenWidth - gap * 5 - buttonWidth,
                    gap * 7 + fieldBounds[3] + headerHeight + buttonHeight, buttonWidth, buttonHeight);
            g.setColor(0x96743B);
            // 框
            g.drawRect(gap * 5, gap * 6 + fieldBounds[3] + headerHeight, buttonWidth, buttonHeight);
            g.drawRect(gap * 5, gap * 7 + fieldBounds[3] + headerHeight + buttonHeight, buttonWidth, buttonHeight);
            g.drawRect(GameCanvas.screenWidth - gap * 5 - buttonWidth,
                    gap * 6 + fieldBounds[3] + headerHeight, buttonWidth, buttonHeight);
            g.drawRect(GameCanvas.screenWidth - gap * 5 - buttonWidth,
                    gap * 7 + fieldBounds[3] + headerHeight + buttonHeight, buttonWidth, buttonHeight);

            BattleScreen.bannerTiles.computeBounds(attributeBox, 58);
            BattleScreen.bannerTiles.drawLinked(g, 58, (GameCanvas.screenWidth - titleBox[2]) / 2,
                    gap * 5 + fieldBounds[3] + headerHeight + titleBox[3], false);
            // 法宝经验条
            drawProgressBar(g, 0x2CC45F, (GameCanvas.screenWidth - titleBox[2]) / 2 + attributeBox[2],
                    gap * 5 + fieldBounds[3] + headerHeight + titleBox[3] + 2, titleBox[2] - attributeBox[2], gap,
                    currentUnit.levelState[2] * 100 / BattleUnit.expThresholds[currentUnit.levelState[1] - 1 + currentUnit.levelState[0] * 7]);
            // The bar above and this text share one threshold at index levelState[1] - 1 +
            // levelState[0] * 7, seven per tier: tier 2, level 3 reads entry 16, and 45 of 120
            // experience fills 37 percent by integer division. levelState[1] must be at least 1
            // and the threshold nonzero.
            BattleScreen.fonts[4].drawString(currentUnit.levelState[2] + "/" + BattleUnit.expThresholds[currentUnit.levelState[1] - 1 + currentUnit.levelState[0] * 7], 
                g, (GameCanvas.screenWidth - titleBox[2]) / 2 + attributeBox[2] + gap,
                gap * 5 + fieldBounds[3] + headerHeight + titleBox[3], 0);
            // 阶、级、暴击、速度
            g.setColor(0x000000);
            // The two-character labels are centred by hand as (buttonWidth - 2 * charWidth) / 2,
            // while the bottom row anchors HCENTER at the box middle.
            g.drawString(
                    digitNames[currentUnit.levelState[0]] + statLabels[0], gap * 5 + (buttonWidth - (charWidth << 1)) / 2,
                    gap * 6 + fieldBounds[3] + headerHeight, Graphics.LEFT | Graphics.TOP);
            g.drawString(
                    digitNames[currentUnit.levelState[1]] + statLabels[1],
                    GameCanvas.screenWidth - gap * 5 - buttonWidth + (buttonWidth - (charWidth << 1)) / 2,
                    gap * 6 + fieldBounds[3] + headerHeight, Graphics.LEFT | Graphics.TOP);
            // levelState[3] is shown as a percentage beside the critical label, and levelState[4]
            // as a plain number beside the speed label.
            g.drawString(
                    "+" + currentUnit.levelState[3] + "%" + statLabels[2], gap * 5 + buttonWidth / 2,
                    gap * 7 + fieldBounds[3] + headerHeight + buttonHeight, Graphics.HCENTER | Graphics.TOP);
            g.drawString("+" + currentUnit.levelState[4] + statLabels[3],
                    GameCanvas.screenWidth - gap * 5 - buttonWidth + buttonWidth / 2,
                    gap * 7 + fieldBounds[3] + headerHeight + buttonHeight, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0x322106);
            // The treasure name label from itemParams column 6 is centred by its length times
            // charWidth, two gaps below the experience row.
            g.drawString(BattleScreen.labels[GameTables.itemParams[(currentUnit.attributes[33] * 14) + 6]],(GameCanvas.screenWidth -  BattleScreen.labels[GameTables.itemParams[(currentUnit.attributes[33] * 14) + 6]].length()*charWidth)/2,
            gap * 5 + fieldBounds[3] + headerHeight + titleBox[3] + (gap << 1) , Graphics.LEFT | Graphics.TOP);
        }
        // ---- 标签栏 ----
        g.setColor(0xF2EEA5);
        // The tab bar background spans the middle two thirds of panelWidth, starting at gap +
        // panelWidth / 6.
        g.fillRect(gap + panelWidth / 6, (gap << 2) + fieldBounds[3] + headerHeight + sectionHeight,
                (panelWidth << 1) / 3, footerHeight - (gap << 2));
        g.setColor(0x000000);
        g.drawRect(gap + panelWidth / 6, (gap << 2) + fieldBounds[3] + headerHeight + sectionHeight,
                (panelWidth << 1) / 3, footerHeight - (gap << 2));
        // ---- 标签 ----
        BattleScreen.drawPanel(g, (GameCanvas.screenWidth - (buttonWidth << 1)) / 2,
                gap * 5 + fieldBounds[3] + headerHeight + sectionHeight, buttonWidth << 1, buttonHeight,
                0x6F5427, 3);
        // Both tab buttons are first drawn in the base colour; the highlight below then repaints
        // the one at buttonHeight * tabIndex.
        BattleScreen.drawPanel(g, (GameCanvas.screenWidth - (buttonWidth << 1)) / 2,
                gap * 5 + fieldBounds[3] + headerHeight + sectionHeight + buttonHeight, buttonWidth << 1,
                buttonHeight, 0x6F5427, 3);
        // 当前标签高亮
        BattleScreen.drawPanel(g, (GameCanvas.screenWidth - (buttonWidth << 1)) / 2,
                gap * 5 + buttonHeight * tabIndex + fieldBounds[3] + headerHeight + sectionHeight,
                buttonWidth << 1, buttonHeight, 0x6E2136, 3);
        // 标签文字
        g.setColor(0xFFFFFF);
        g.drawString(statLabels[4],
                (GameCanvas.screenWidth - (buttonWidth << 1)) / 2 + ((buttonWidth << 1) - statLabels[4].length() * charWidth) / 2,
                gap * 5 + fieldBounds[3] + headerHeight + sectionHeight + 3, Graphics.LEFT | Graphics.TOP);
        g.drawString(statLabels[5],
                (GameCanvas.screenWidth - (buttonWidth << 1)) / 2 + ((buttonWidth << 1) - statLabels[5].length() * charWidth) / 2,
                gap * 5 + fieldBounds[3] + headerHeight + sectionHeight + buttonHeight + 3, Graphics.LEFT | Graphics.TOP);
        // ---- 菜单 ----
        if (menuOpen) {
            // Full-width menu panel centred vertically; row i sits 5 gaps plus buttonHeight * (i +
            // 1) below its top, the same formula the menu touch rows use.
            BattleScreen.drawPanel(g, 0, (GameCanvas.screenHeight - dialogHeight) / 2,
                    GameCanvas.screenWidth, dialogHeight, 0xCBBF75, 6);
            // 标签
            BattleScreen.drawPanel(g, gap << 2, (GameCanvas.screenHeight - dialogHeight) / 2 + (gap << 1),
                    GameCanvas.screenWidth - (gap << 3), buttonHeight + 5, 0x6F5427, 3);
            // Three row frames are always drawn, even when the tab has fewer skills; only the text
            // loops below are bounded by the skill count.
            for (int i = 0; i < 3; i++) {
                if (selectedRow != i) {
                    BattleScreen.drawPanel(g, gap * 6,
                            (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 5 + buttonHeight * (i + 1),
                            GameCanvas.screenWidth - gap * 12, buttonHeight, 0x6F5427, 3);
                } else {
                    BattleScreen.drawPanel(g, gap * 6,
                            (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 5 + buttonHeight * (i + 1),
                            GameCanvas.screenWidth - gap * 12, buttonHeight, 0x6E2136, 3);
                }
            }
            // 技能说明背景
            g.setColor(0x6F5427);
            // buttonHeight + gap << 2 parses as (buttonHeight + gap) << 2 because + binds tighter
            // than <<; with buttonHeight 20 and gap 4 it is 96, which places the description box
            // below the rows.
            g.fillRoundRect(gap << 1,
                    (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 3 + (buttonHeight + gap << 2),
                    GameCanvas.screenWidth - (gap << 2),
                    dialogHeight - (buttonHeight + gap << 2) - gap * 6, 20, 20);
            // 标签文字

            g.setColor(0xFFFFFF);
            // The heading reuses the tab caption; each skill id comes from attributes[38 + i], and
            // skillTable columns 0 and 2 are label indices for its name and description.
            if (tabIndex == 0) {
                g.drawString(statLabels[4],
                        (GameCanvas.screenWidth - (buttonWidth << 1)) / 2 + ((buttonWidth << 1) - statLabels[4].length() * charWidth) / 2,
                (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 3, Graphics.LEFT | Graphics.TOP);

                for (int i = 0; i < currentUnit.attributes[37]; i++) {
                    g.drawString(BattleScreen.labels[GameTables.skillTable[currentUnit.attributes[i + 38]][0]],(GameCanvas.screenWidth -  BattleScreen.labels[GameTables.skillTable[currentUnit.attributes[i + 38]][0]].length()*charWidth)/2,
                    (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 5 + buttonHeight * (i + 1) + 3, Graphics.LEFT | Graphics.TOP);
                    // Only the highlighted row's description is drawn, wrapped into the box under
                    // the rows.
                    if(selectedRow == i){
                        BattleScreen.drawText(g, 
                            BattleScreen.labels[GameTables.skillTable[currentUnit.attributes[i + 38]][2]], 
                            gap * 3, (GameCanvas.screenHeight - dialogHeight) / 2 + (gap << 2) + (buttonHeight + gap << 2), 
                            GameCanvas.screenWidth - gap * 6,
                            dialogHeight - (buttonHeight + gap << 2) - (gap << 3), 
                            0xFFFFFF, true);
                    }
                }
            } else if (tabIndex == 1) {
                g.drawString(statLabels[5],
                        (GameCanvas.screenWidth - (buttonWidth << 1)) / 2 + ((buttonWidth << 1) - statLabels[5].length() * charWidth) / 2,
                (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 3, Graphics.LEFT | Graphics.TOP);

                // Same layout as the first tab, with the count in treasureSkills[0] and ids from
                // treasureSkills[i + 1].
                for (int i = 0; i < currentUnit.treasureSkills[0]; i++) {
                    g.drawString(BattleScreen.labels[GameTables.skillTable[currentUnit.treasureSkills[i + 1]][0]],(GameCanvas.screenWidth -  BattleScreen.labels[GameTables.skillTable[currentUnit.treasureSkills[i + 1]][0]].length()*charWidth)/2,
                    (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 5 + buttonHeight * (i + 1) + 3, Graphics.LEFT | Graphics.TOP);
                    if(selectedRow == i){
                        BattleScreen.drawText(g, 
                            BattleScreen.labels[GameTables.skillTable[currentUnit.treasureSkills[i + 1]][2]], 
                            gap * 3, (GameCanvas.screenHeight - dialogHeight) / 2 + (gap << 2) + (buttonHeight + gap << 2), 
                            GameCanvas.screenWidth - gap * 6,
                            dialogHeight - (buttonHeight + gap << 2) - (gap << 3), 
                            0xFFFFFF, true);
                    }
                }
            }
        }
        // ---- 确认对话框 ----
        if (confirming) {
            // Decides each frame whether a confirmation stands: a skill whose skillTable column 15
            // equals 5 keeps the target dialog open, and any other value drops the confirmation
            // without a message.
            if (tabIndex == 0) {
                if (GameTables.skillTable[currentUnit.attributes[38 + selectedRow]][15] == 5) {
                    drawTargetDialog(g);
                } else {
                    confirming = false;
                }
            } else {
                if (GameTables.skillTable[currentUnit.treasureSkills[1 + selectedRow]][15] == 5) {
                    drawTargetDialog(g);
                } else {
                    confirming = false;
                }
            }
        }
        // ---- 施放技能：消耗魔法，为目标增加属性 9 ----
        if (casting) {
            // Cost is column 6 plus five per target level above 1: base 10 on a level-3 target
            // costs 10 + 15 - 5 = 20, paid from the caster's attribute 13 only if it holds at
            // least that. The variable is then reused for the amount added to the target's
            // attribute 9, column 16 times target level plus column 7, e.g. 8 * 3 + 30 = 54.
            int amount = 0;
            if (tabIndex == 0) {
                if ((amount = GameTables.skillTable[currentUnit.attributes[38 + selectedRow]][6]
                        + (targetUnit.attributes[0] * 5) - 5) <= currentUnit.attributes[13]) {
                    currentUnit.attributes[13] -= amount;
                    amount = GameTables.skillTable[currentUnit.attributes[38 + selectedRow]][16]
                            * targetUnit.attributes[0]
                            + GameTables.skillTable[currentUnit.attributes[38 + selectedRow]][7];
                    targetUnit.addAttribute(9, amount);
                } else {
                    // On a shortfall nothing is spent; the popup appears and stays until the
                    // confirm key, back key or back area clears it.
                    messageShown = true;
                }
            } else if (tabIndex == 1) {
                if ((amount = GameTables.skillTable[currentUnit.treasureSkills[1 + selectedRow]][6]
                        + (targetUnit.attributes[0] * 5) - 5) <= currentUnit.attributes[13]) {
                    currentUnit.attributes[13] -= amount;
                    amount = GameTables.skillTable[currentUnit.treasureSkills[1 + selectedRow]][16]
                            * targetUnit.attributes[0]
                            + GameTables.skillTable[currentUnit.treasureSkills[1 + selectedRow]][7];
                    targetUnit.addAttribute(9, amount);
                } else {
                    messageShown = true;
                }
            }
            // Both flags clear after one attempt, whether it succeeded or not, which returns the
            // player to the open menu.
            confirming = false;
            casting = false;
        }
        // Drawn after the menu and the dialog so the popup sits above them.
        if (messageShown) {
            BattleScreen.drawPanel(g,
                    (GameCanvas.screenWidth - insufficientMsg.length() * charWidth - (gap << 2)) / 2,
                    (GameCanvas.screenHeight - lineHeight - (gap << 2)) / 2,
                    insufficientMsg.length() * charWidth + (gap << 2),
                    lineHeight + (gap << 2),
                    0xCBBF75, 3);
            g.setColor(0x000000);
            g.drawString(insufficientMsg,
                    (GameCanvas.screenWidth - insufficientMsg.length() * charWidth) / 2,
                    (GameCanvas.screenHeight - lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
        }
        // ---- 底部栏 ----
        drawBottomBar(g, 1);
        // Pointer handling runs after all drawing, so a tap changes state for the next frame's
        // paint.
        drawTouchControls(g);
    }

    /**
     * Refreshes targetUnit from targetIndex and draws its card centred on screen: half the screen
     * wide and tall enough for portrait, name and two 7-pixel bars, hence the 14. Tile 62 is drawn
     * at the vertical middle of both side edges, the left copy with the flag set.
     */
    private void drawTargetDialog(Graphics g) {
        targetUnit = BattleUnit.unitSlots[0][targetIndex];
        BattleScreen.bannerTiles.computeBounds(dialogBox, targetUnit.attributes[8]);
        int dialogWidth1 = GameCanvas.screenWidth / 2;
        int dialogHeight1 = dialogBox[3] + (gap * 5) + glyphHeight + 14;
        BattleScreen.drawPanel(g,
                (GameCanvas.screenWidth - dialogWidth1) / 2, (GameCanvas.screenHeight - dialogHeight1) / 2,
                dialogWidth1, dialogHeight1, 0xCBBF75, 3);
        BattleScreen.bannerTiles.drawLinked(g, 62, (GameCanvas.screenWidth - dialogWidth1) / 2 + (gap << 2),
                (GameCanvas.screenHeight - dialogHeight1) / 2 + dialogHeight1 / 2,
                true);
        BattleScreen.bannerTiles.drawLinked(g, 62,
                (GameCanvas.screenWidth - dialogWidth1) / 2 + dialogWidth1 - (gap << 2),
                (GameCanvas.screenHeight - dialogHeight1) / 2 + dialogHeight1 / 2,
                false);
        // 头像
        BattleScreen.bannerTiles.drawLinked(g, targetUnit.attributes[8], (GameCanvas.screenWidth - dialogBox[2]) / 2,
                (GameCanvas.screenHeight - dialogHeight1) / 2 + (gap << 1),false);
        // 名字
        BattleScreen.fonts[3].drawString(BattleScreen.labels[targetUnit.attributes[7]],
                g, (GameCanvas.screenWidth - BattleScreen.labels[targetUnit.attributes[7]].length() * glyphWidth) / 2,
                (GameCanvas.screenHeight - dialogHeight1) / 2 + (gap << 1) + dialogBox[3], 0);
        // 血条
        drawProgressBar(g, 0xAC0813, (GameCanvas.screenWidth - 60) / 2,
                (GameCanvas.screenHeight - dialogHeight1) / 2 + gap * 3 + dialogBox[3] + glyphHeight, 60, 7,
                targetUnit.attributes[9] * 100 / targetUnit.attributes[10]);
        // 魔法条
        drawProgressBar(g, 0x0B9EF0, (GameCanvas.screenWidth - 60) / 2,
                (GameCanvas.screenHeight - dialogHeight1) / 2 + gap * 3 + dialogBox[3] + glyphHeight + 7,
                60, 7,
                targetUnit.attributes[13] * 100 / targetUnit.attributes[14]);
        // 血条与魔法条文字
        BattleScreen.fonts[4].drawString(targetUnit.attributes[9] + "/" + targetUnit.attributes[10], 
            g, (GameCanvas.screenWidth - 60) / 2,
                (GameCanvas.screenHeight - dialogHeight1) / 2 + gap * 3 + dialogBox[3] + glyphHeight, 
                0);
        // The bars above show attributes[9] over [10] and [13] over [14] as whole percents (30 of
        // 120 gives 25), so both denominators must be nonzero; these figures are printed over each
        // bar's left end, 7 pixels apart.
        BattleScreen.fonts[4].drawString(targetUnit.attributes[13] + "/" + targetUnit.attributes[14], 
            g, (GameCanvas.screenWidth - 60) / 2,
                (GameCanvas.screenHeight - dialogHeight1) / 2 + gap * 3 + dialogBox[3] + glyphHeight + 7, 
                0);
    }

    /**
     * Handles at most one key per call, tested in a fixed order. While the menu is open the
     * sideways keys leave selectedIndex alone, so currentUnit cannot change under the menu; while
     * confirming they move targetIndex instead.
     */
    public final void update() {
        // Key 48 only steps to the next unit, wrapping past slotCounts[0] - 1 back to slot 0;
        // while the menu is open it falls through to the other tests.
        if (GameCanvas.wasKeyPressed(48) && !menuOpen) {
            selectedIndex++;
            if (selectedIndex > BattleUnit.slotCounts[0] - 1) {
                selectedIndex = 0;
            }
        } else if (GameCanvas.wasKeyPressed(32770)) {
            // Steps back: the target while confirming, otherwise the unit when no menu is open,
            // wrapping from 0 to slotCounts[0] - 1.
            if (confirming) {
                targetIndex--;
                if (targetIndex < 0) {
                    targetIndex = BattleUnit.slotCounts[0] - 1;
                }
            } else if (!menuOpen) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = BattleUnit.slotCounts[0] - 1;
                }
            }
        } else if (GameCanvas.wasKeyPressed(32771)) {
            // Steps forward with the same rules as the key above, wrapping past slotCounts[0] - 1
            // to 0.
            if (confirming) {
                targetIndex++;
                if (targetIndex > BattleUnit.slotCounts[0] - 1) {
                    targetIndex = 0;
                }
            } else if (!menuOpen) {
                selectedIndex++;
                if (selectedIndex > BattleUnit.slotCounts[0] - 1) {
                    selectedIndex = 0;
                }
            }
        } else if (GameCanvas.wasKeyPressed(32768)) {
            // Ignored while confirming; outside the menu it selects tab 0, and inside it moves the
            // highlight up, stopping at row 0.
            if (confirming) {
                return;
            } else if (!menuOpen) {
                tabIndex = 0;
            } else {
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
                BattleScreen.resetScroll();
            }
        } else if (GameCanvas.wasKeyPressed(32769)) {
            // Ignored while confirming; outside the menu it selects tab 1, and inside it moves the
            // highlight down.
            if (confirming) {
                return;
            } else if (!menuOpen) {
                tabIndex = 1;
            } else {
                // Clamped twice, first to the three visible rows and then below the tab's skill
                // count; with two skills, moving down from row 1 gives 2 and then back to 1, and
                // with none it stays at 0.
                selectedRow++;
                if (selectedRow > 2) {
                    selectedRow = 2;
                }
                if (selectedRow > (tabIndex == 0 ? currentUnit.attributes[37] : currentUnit.treasureSkills[0]) - 1) {
                    selectedRow--;
                }
                BattleScreen.resetScroll();
            }
        } else if (GameCanvas.wasKeyPressed(16388)) {// 确定
            // The first matching state wins: dismiss the popup, turn a standing confirmation into
            // a cast, confirm the highlighted row, or open the menu.
            if (messageShown) {
                messageShown = false;
                return;
            } else if (confirming && !casting) {
                casting = true;
            } else if (menuOpen) {
                confirming = true;
            } else if (!menuOpen) {
                // 打开菜单
                menuOpen = true;
            }
        } else if (GameCanvas.wasKeyPressed(16390)) {
            // Unwinds one layer at a time in the same priority; closing the menu resets the row,
            // and only with everything closed does it leave via MenuScreen.setState(-1), resetting
            // the tab and scroll.
            if (messageShown) {
                messageShown = false;
                return;
            } else if (confirming) {
                confirming = false;
            } else if (menuOpen) {
                // 关闭菜单
                menuOpen = false;
                selectedRow = 0;
            } else {
                MenuScreen.setState(-1);
                tabIndex = 0;
                BattleScreen.resetScroll();
            }
        }
    }

    /**
     * Hit-tests the pointer against rectangles rebuilt from the same formulas paint uses, choosing
     * one set by state: the target dialog, the menu rows, or the tabs and unit arrows. The back
     * area is tested in every state, and nothing happens while the pointer is idle.
     */
    private void drawTouchControls(Graphics g) {
        g.setColor(255 << 16);
        String s = "";
        if (!GameCanvas.pointerIdle) {
            if (confirming) {
                // 对话框：左右三分之一换目标，中间施放
                int dialogWidth1 = GameCanvas.screenWidth / 2;
                int dialogHeight1 = dialogBox[3] + (gap * 5) + glyphHeight + 14;
                // The dialog is cut into three equal columns: the middle one requests the cast,
                // and the outer ones add i - 1, that is -1 or +1, to targetIndex and wrap, so a
                // left tap from 0 gives slotCounts[0] - 1.
                for (int i = 0; i < 3; i++) {
                    setRect(UiHelper.rectBuffer, (GameCanvas.screenWidth - dialogWidth1) / 2 + dialogWidth1 / 3 * i,
                            (GameCanvas.screenHeight - dialogHeight1) / 2,
                            (GameCanvas.screenWidth - dialogWidth1) / 2 + dialogWidth1 / 3 * (i + 1),
                            (GameCanvas.screenHeight - dialogHeight1) / 2 + dialogHeight1);
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (i == 1) {
                            casting = true;
                        } else if ((targetIndex += i - 1) < 0) {
                            targetIndex = BattleUnit.slotCounts[0] - 1;
                        } else if (targetIndex > BattleUnit.slotCounts[0] - 1) {
                            targetIndex = 0;
                        }
                    }
                }
            } else if (menuOpen) {
                // Only rows that hold a skill are tested, at most three; a first tap moves the
                // highlight there and a second tap on the highlighted row confirms it.
                for (int i = 0; i < 3 && i < (tabIndex == 0 ? currentUnit.attributes[37] : currentUnit.treasureSkills[0]); i++) {
                    setRect(UiHelper.rectBuffer, gap * 6,
                            (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 5
                                    + buttonHeight * (i + 1),
                            gap * 6 + GameCanvas.screenWidth - gap * 12,
                            (GameCanvas.screenHeight - dialogHeight) / 2 + gap * 5
                                    + buttonHeight * (i + 1) + buttonHeight);
                    //定位到选项
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (selectedRow != i) {
                            selectedRow = i;
                        } else {
                            confirming = true;
                        }
                    }
                }
            } else {
                // A tap on the inactive tab switches to it and resets scroll; a tap on the active
                // tab opens its menu.
                for (int i = 0; i < 2; i++) {
                    setRect(UiHelper.rectBuffer, (GameCanvas.screenWidth - (buttonWidth << 1)) / 2,
                            gap * 5 + buttonHeight * i + fieldBounds[3] + headerHeight + sectionHeight,
                            (GameCanvas.screenWidth - (buttonWidth << 1)) / 2 + (buttonWidth << 1),
                            gap * 5 + buttonHeight * i + fieldBounds[3] + headerHeight + sectionHeight + buttonHeight);
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        if (tabIndex != i) {
                            tabIndex = i;
                            BattleScreen.resetScroll();
                        } else {
                            // 打开菜单
                            menuOpen = true;
                        }
                    }
                }
                // 左键
                setRect(UiHelper.rectBuffer, gap * 6,
                        (gap << 2) + fieldBounds[3] + (headerHeight / 3),
                        gap * 6 + buttonBox[2],
                        (gap << 2) + fieldBounds[3] + (headerHeight / 3) + buttonBox[3]);

                // The left arrow area starts 6 gaps in and headerHeight / 3 (20 with the default
                // 60) below the header top; a tap steps the unit back, wrapping from 0 to the last
                // slot.
                if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = BattleUnit.slotCounts[0] - 1;
                    }
                    s = "-----------左键-------------";
                }
                // 右键
                setRect(UiHelper.rectBuffer,
                        gap + panelWidth - touchBox[2] - gap * 5,
                        (gap << 2) + fieldBounds[3] + (headerHeight / 3),
                        gap + panelWidth - touchBox[2] - gap * 5 + buttonBox[2],
                        (gap << 2) + fieldBounds[3] + (headerHeight / 3) + buttonBox[3]);
                // The right arrow area starts at gap + panelWidth - touchBox width - 5 gaps but
                // takes its size from buttonBox; a tap steps forward and wraps at slotCounts[0].
                if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                    selectedIndex++;
                    if (selectedIndex >= BattleUnit.slotCounts[0]) {
                        selectedIndex = 0;
                    }
                    s = "-----------右键-------------";
                }
            }
            // 返回
            setRect(UiHelper.rectBuffer,
                    GameCanvas.screenWidth - charWidth * 2 - charWidth / 2,
                    GameCanvas.screenHeight - lineHeight,
                    GameCanvas.screenWidth - charWidth * 2 - charWidth / 2 + charWidth * 2,
                    GameCanvas.screenHeight);
            // The back area is two characters wide along the bottom line, starting 2.5 characters
            // from the right edge (30 to 6 pixels from it with 12-pixel characters); it unwinds
            // one layer like the back key and always resets scroll.
            if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                if (messageShown) {
                    messageShown = false;
                } else if (confirming) {
                    confirming = false;
                } else if (menuOpen) {
                    menuOpen = false;
                    selectedRow = 0;
                } else {
                    // 返回主菜单
                    MenuScreen.setState(-1);
                    tabIndex = 0;
                }
                BattleScreen.resetScroll();
            }
        }
    }

}
