import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements PaymentListener {
    public static boolean noEncounterMode = true;
    private static short[][] layoutTable;
    static Image[] images;
    static int[] flags;
    static Sprite[] buttonSprites;
    static String[] labels;
    static GameObject effects;
    static GameObject current;
    private static byte phase;
    static Sprite bannerTiles;
    private static Sprite leftSprite;
    private static Sprite armorSlot;
    static Sprite buffIcons;
    private static Sprite accessorySlot;
    private static Sprite downSprite;
    private static Sprite mountSlot;
    private static int[] layoutRects;
    private static int[] offsetY;
    static BitmapFont[] fonts;
    private static ScrollableList dialog;
    private static EquipList listMenu;
    private static String dialogTitle;
    static String[] labels2;
    static String[] messages;
    private static boolean autoClose;
    private static byte[] byteBuf;
    private static int fadeStep;
    private static int fadeAlpha;
    private static int dialogType;
    private static int[] bounds;
    static int talkIndex;
    private static int menuIndex;
    private static int cameraX;
    private static boolean cameraLock;
    private static int mapWidth;
    private static int mapHeight;
    private static boolean isMoving;
    static boolean battleMode2;
    private static int enemyCount;
    private static int battleMode;
    private static boolean hasSave;
    private static boolean autoSave;
    private static int cursorIndex2;
    private static boolean confirmPending2;
    private static boolean cancelPending;
    private static int scaleX;
    private static int scaleY;
    private static int anchorX;
    private static int anchorY;
    private static int colIndex;
    private static short[] spriteSizes;
    static boolean isPaused;
    static byte idleTicks;
    private static BattleUnit activeCanvas;
    private static short[] damageArr;
    private static short[] critArr;
    private static int maxHp;
    private static int maxMp;
    private int posRow;
    private int posCol;
    private BattleUnit currentMenu;
    
    private static void drawMenuScreen(final Graphics graphics) {
        GameCanvas.applyClip(graphics);
        if (BattleScreen.dialogType == 5) {
            final BattleUnit unit = BattleScreen.activeCanvas;
            BattleScreen.bannerTiles.drawLinked(graphics, 54, GameCanvas.centerX, GameCanvas.centerY, false);
            if (GameCanvas.wasKeyPressed(32770)) {
                if (--BattleScreen.scaleX < 0) {
                    BattleScreen.scaleX = 2;
                }
                if (BattleScreen.scaleY == 0 || BattleScreen.scaleY == 2) {
                    BattleScreen.scaleY = 1;
                }
            }
            if (GameCanvas.wasKeyPressed(32771)) {
                if (++BattleScreen.scaleX > 2) {
                    BattleScreen.scaleX = 0;
                }
                if (BattleScreen.scaleY == 0 || BattleScreen.scaleY == 2) {
                    BattleScreen.scaleY = 1;
                }
            }
            if (GameCanvas.wasKeyPressed(32769)) {
                if (++BattleScreen.scaleY > 2) {
                    BattleScreen.scaleY = 0;
                }
                if (BattleScreen.scaleX == 0 || BattleScreen.scaleX == 2) {
                    BattleScreen.scaleX = 1;
                }
            }
            if (GameCanvas.wasKeyPressed(32768)) {
                if (--BattleScreen.scaleY < 0) {
                    BattleScreen.scaleY = 2;
                }
                if (BattleScreen.scaleX == 0 || BattleScreen.scaleX == 2) {
                    BattleScreen.scaleX = 1;
                }
            }
            for (int slot = 0; slot < 9; ++slot) {
                if (!GameCanvas.pointerIdle) {
                    UiHelper.setRect(UiHelper.rectBuffer, BattleScreen.anchorX + slot % 3 * BattleScreen.colIndex, BattleScreen.colIndex + BattleScreen.anchorY + slot / 3 * BattleScreen.colIndex, BattleScreen.anchorX + slot % 3 * BattleScreen.colIndex + 30, BattleScreen.colIndex + BattleScreen.anchorY + slot / 3 * BattleScreen.colIndex + 15);
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        switch (slot) {
                            case 1: {
                                if (BattleScreen.scaleX != 1 || BattleScreen.scaleY != 0) {
                                    BattleScreen.scaleX = 1;
                                    BattleScreen.scaleY = 0;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.spriteSizes[BattleScreen.scaleX + BattleScreen.scaleY * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
                                    if (unit.isSealed && (BattleScreen.cameraX == 7 || BattleScreen.cameraX == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                            case 3: {
                                if (BattleScreen.scaleX != 0 || BattleScreen.scaleY != 1) {
                                    BattleScreen.scaleX = 0;
                                    BattleScreen.scaleY = 1;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.spriteSizes[BattleScreen.scaleX + BattleScreen.scaleY * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
                                    if (unit.isSealed && (BattleScreen.cameraX == 7 || BattleScreen.cameraX == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                BattleScreen.scaleX = 0;
                                BattleScreen.scaleY = 1;
                                break;
                            }
                            case 4: {
                                if (BattleScreen.scaleX != 1 || BattleScreen.scaleY != 1) {
                                    BattleScreen.scaleX = 1;
                                    BattleScreen.scaleY = 1;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.spriteSizes[BattleScreen.scaleX + BattleScreen.scaleY * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
                                    if (unit.isSealed && (BattleScreen.cameraX == 7 || BattleScreen.cameraX == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                            case 5: {
                                if (BattleScreen.scaleX != 2 || BattleScreen.scaleY != 1) {
                                    BattleScreen.scaleX = 2;
                                    BattleScreen.scaleY = 1;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.spriteSizes[BattleScreen.scaleX + BattleScreen.scaleY * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
                                    if (unit.isSealed && (BattleScreen.cameraX == 7 || BattleScreen.cameraX == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                            case 7: {
                                if (BattleScreen.scaleX != 1 || BattleScreen.scaleY != 2) {
                                    BattleScreen.scaleX = 1;
                                    BattleScreen.scaleY = 2;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.spriteSizes[BattleScreen.scaleX + BattleScreen.scaleY * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
                                    if (unit.isSealed && (BattleScreen.cameraX == 7 || BattleScreen.cameraX == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                        }
                    }
                }
                if ((BattleScreen.spriteSizes[slot] & 0xFF) != 0x0) {
                    if (BattleScreen.scaleX + BattleScreen.scaleY * 3 == slot) {
                        BattleScreen.bannerTiles.drawLinked(graphics, BattleScreen.spriteSizes[slot] & 0xFE, BattleScreen.anchorX + slot % 3 * BattleScreen.colIndex, BattleScreen.colIndex + BattleScreen.anchorY + slot / 3 * BattleScreen.colIndex, false);
                    }
                    else {
                        BattleScreen.bannerTiles.drawLinked(graphics, BattleScreen.spriteSizes[slot] & 0xFF, BattleScreen.anchorX + slot % 3 * BattleScreen.colIndex, BattleScreen.colIndex + BattleScreen.anchorY + slot / 3 * BattleScreen.colIndex, false);
                    }
                }
            }
            if (GameCanvas.wasKeyPressed(32772)) {
                if ((BattleScreen.talkIndex = (BattleScreen.spriteSizes[BattleScreen.scaleX + BattleScreen.scaleY * 3] >> 8 & 0xF)) >= 0) {
                    executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
                    if (unit.isSealed && (BattleScreen.cameraX == 7 || BattleScreen.cameraX == 8)) {
                        return;
                    }
                }
                resetState();
            }
            return;
        }
        drawPanel(graphics, BattleScreen.bounds[0], BattleScreen.bounds[1], BattleScreen.bounds[2], BattleScreen.bounds[3], 16775065, 1);
        System.arraycopy(BattleScreen.bounds, 0, BattleScreen.offsetY, 0, 4);
        final int centerX = BattleScreen.offsetY[0] + (BattleScreen.offsetY[2] >> 1);
        int rowY = BattleScreen.offsetY[1] + 6;
        if (BattleScreen.dialogTitle != null) {
            graphics.setColor(13475150);
            graphics.fillRect(BattleScreen.offsetY[0] + 3, BattleScreen.bounds[1] + 3, BattleScreen.offsetY[2] - 6, GameCanvas.font.getHeight() + 4);
            graphics.setColor(9856019);
            graphics.drawRect(BattleScreen.offsetY[0] + 3, BattleScreen.bounds[1] + 3, BattleScreen.offsetY[2] - 7, GameCanvas.font.getHeight() + 4);
            graphics.setColor(16775065);
            graphics.drawString(BattleScreen.dialogTitle, centerX, rowY, 17);
            rowY += BattleScreen.listMenu.lineHeight;
        }
        boolean hasArrows = false;
        graphics.setColor(4396288);
        for (int row = 0; row < BattleScreen.fadeAlpha; ++row) {
            if (BattleScreen.talkIndex == row) {
                graphics.setColor(13409101);
                graphics.fillRect(BattleScreen.offsetY[0] + 10, rowY + 3, BattleScreen.offsetY[2] - 20, GameCanvas.font.getHeight() + 1);
                graphics.setColor(9856019);
                graphics.drawRect(BattleScreen.offsetY[0] + 10, rowY + 3, BattleScreen.offsetY[2] - 20, GameCanvas.font.getHeight() + 1);
            }
            if (BattleScreen.autoClose) {
                if (BattleScreen.talkIndex >= 0) {
                    BattleScreen.fonts[1].drawString(BattleScreen.messages[row], graphics, BattleScreen.offsetY[0] + 15, rowY, 20);
                }
                else {
                    graphics.drawString(BattleScreen.messages[row], BattleScreen.offsetY[0] + 15, rowY, 20);
                }
                byte arrowMode;
                if ((arrowMode = BattleScreen.byteBuf[row]) == 1 || arrowMode == 3) {
                    graphics.drawString("<", BattleScreen.offsetY[0] + 56, rowY, 24);
                    graphics.drawString(">", BattleScreen.offsetY[0] + 144, rowY, 20);
                    graphics.drawString(BattleScreen.labels[BattleUnit.getUnit(0, BattleScreen.menuIndex).getAttribute(7)], BattleScreen.offsetY[0] + 100, rowY, 17);
                    if (BattleScreen.talkIndex == row) {
                        hasArrows = true;
                        if (GameCanvas.pointerInRect(BattleScreen.offsetY[0] + 70, rowY, BattleScreen.offsetY[0] + 90, rowY + 20)) {
                            GameCanvas.pressKeys(2, 16386);
                        }
                        else if (GameCanvas.pointerInRect(BattleScreen.offsetY[0] + 130, rowY, BattleScreen.offsetY[0] + 150, rowY + 20)) {
                            GameCanvas.pressKeys(2, 16387);
                        }
                    }
                }
            }
            else if (BattleScreen.talkIndex >= 0) {
                graphics.setColor(6554770);
                graphics.drawString(BattleScreen.messages[row], centerX, rowY + 5, 17);
            }
            else {
                if (BattleScreen.cancelPending || (BattleScreen.confirmPending2 && row == 1)) {
                    graphics.setColor(16711680);
                }
                else {
                    graphics.setColor(6554770);
                }
                graphics.drawString(BattleScreen.messages[row], centerX, rowY, 17);
                if (BattleUnit.isRewardGiven) {
                    graphics.drawString(BattleScreen.labels2[0], centerX, rowY + 15, 17);
                    graphics.drawString(BattleScreen.labels2[1], centerX, rowY + 30, 17);
                }
            }
            if (BattleScreen.talkIndex < 0) {
                if (GameCanvas.pointerInsideAlt(BattleScreen.bounds)) {
                    GameCanvas.pressKeys(2, 16388);
                }
            }
            else if (GameCanvas.pointerInRect(BattleScreen.offsetY[0], rowY, BattleScreen.offsetY[0] + BattleScreen.offsetY[2], rowY + 20)) {
                if (BattleScreen.talkIndex == row) {
                    GameCanvas.pressKeys(2, 16388);
                }
                BattleScreen.talkIndex = row;
            }
            rowY += BattleScreen.listMenu.lineHeight;
        }
        if (BattleScreen.talkIndex >= 0) {
            BattleScreen.talkIndex = moveCursor(BattleScreen.talkIndex, 0, BattleScreen.fadeAlpha, 1);
        }
        if (hasArrows) {
            if (GameCanvas.wasKeyPressed(32771)) {
                BattleScreen.menuIndex = BattleUnit.findNextAlive(0, BattleScreen.menuIndex, 1, true);
            }
            else if (GameCanvas.wasKeyPressed(32770)) {
                BattleScreen.menuIndex = BattleUnit.findNextAlive(0, BattleScreen.menuIndex, -1, true);
            }
        }
        if (BattleScreen.isPaused) {
            ++BattleScreen.idleTicks;
        }
        if (GameCanvas.wasKeyPressed(32772) || BattleScreen.idleTicks > 20) {
            BattleScreen.isPaused = false;
            BattleScreen.idleTicks = 0;
            if (BattleUnit.isRewardGiven) {
                BattleUnit.isRewardGiven = false;
            }
            if (BattleScreen.talkIndex >= 0) {
                executeAction(BattleScreen.byteBuf[BattleScreen.talkIndex]);
            }
            resetState();
        }
    }
    
    private static int moveCursor(final int current, final int low, final int high, final int mode) {
        int delta = 0;
        if ((mode & 0x1) != 0x0) {
            if (GameCanvas.wasKeyPressed(32768)) {
                resetScroll();
                delta = -1;
            }
            else if (GameCanvas.wasKeyPressed(32769)) {
                resetScroll();
                delta = 1;
            }
        }
        if ((mode & 0x2) != 0x0) {
            if (GameCanvas.wasKeyPressed(32770)) {
                delta = -1;
            }
            else if (GameCanvas.wasKeyPressed(32771)) {
                delta = 1;
            }
        }
        if (delta != 0) {
            return MathUtil.wrapInRange(current + delta, low, high);
        }
        return current;
    }
    
    private static void executeAction(int type) {
        final BattleUnit unit = BattleUnit.getUnit(0, 0);
        BattleScreen.cameraX = type;
        switch (type) {
            case 2: {
                unit.setAttribute(GameTables.itemParams[BattleScreen.fadeStep + 8] + 2 - 1, 0);
                BattleUnit.addItemCount(BattleScreen.fadeStep / 14, 1);
                unit.recalculateStats(true, true);
                break;
            }
            case 1: {
                final BattleUnit selected = BattleUnit.getUnit(0, BattleScreen.menuIndex);
                final short param = GameTables.itemParams[BattleScreen.fadeStep + 8];
                int oldId;
                if ((oldId = selected.getAttribute(param + 2 - 1)) != 0) {
                    BattleUnit.addItemCount(oldId, 1);
                }
                selected.setAttribute(param + 2 - 1, BattleScreen.fadeStep / 14);
                BattleUnit.addItemCount(BattleScreen.fadeStep / 14, -1);
                selected.recalculateStats(true, true);
                break;
            }
            case 3: {
                final BattleUnit selected = BattleUnit.getUnit(0, BattleScreen.menuIndex);
                final short hp;
                if ((hp = GameTables.itemParams[BattleScreen.fadeStep]) > 0) {
                    selected.addAttribute(9, hp);
                }
                final short mp;
                if ((mp = GameTables.itemParams[BattleScreen.fadeStep + 1]) > 0) {
                    selected.addAttribute(13, mp);
                }
                BattleUnit.addItemCount(BattleScreen.fadeStep / 14, -1);
                break;
            }
            case 4: {
                final short price;
                if ((price = GameTables.itemParams[BattleScreen.fadeStep + 9]) <= BattleUnit.money) {
                    BattleUnit.money -= price;
                    BattleUnit.addItemCount(BattleScreen.fadeStep / 14, 1);
                }
                break;
            }
            case 5: {
                // items sell for half their price
                BattleUnit.money += GameTables.itemParams[BattleScreen.fadeStep + 9] / 2;
                BattleUnit.addItemCount(BattleScreen.fadeStep / 14, -1);
                break;
            }
        }
        if (type != 0) {
            hasSave = true;
            BattleScreen.autoSave = false;
        }
    }
    
    public static void openMenu(final int entryIndex) {
        BattleScreen.cameraLock = true;
        TileMap.active = false;
        BattleScreen.mapWidth = entryIndex;
        BattleScreen.mapHeight = 0;
        BattleScreen.bounds[0] = 0;
        BattleScreen.bounds[1] = 0;
        BattleScreen.bounds[2] = GameCanvas.screenWidth - 6;
        BattleScreen.bounds[3] = GameCanvas.screenHeight - 3;
        BattleScreen.bounds[4] = 0;
        BattleScreen.bounds[5] = (BattleScreen.listMenu.lineHeight << 1) + 36;
        BattleScreen.isMoving = ((MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight] & 0x400) == 0x0);
        BattleScreen.dialog.setBounds(BattleScreen.bounds[0] + 15, BattleScreen.bounds[3] - BattleScreen.bounds[5] + 20, BattleScreen.bounds[2] - 30, BattleScreen.listMenu.lineHeight << 1, 0);
        BattleScreen.dialog.reset();
        final ScrollableList dialog = BattleScreen.dialog;
        final int n = 43;
        final ScrollableList list = dialog;
        list.fillChar = (char)n;
        BattleScreen.dialog.pageItems = BattleScreen.dialog.lineHeight << 1;
        BattleScreen.dialog.centerContent = false;
        BattleScreen.dialog.addItem(BattleScreen.labels[MenuTable.rows[BattleScreen.mapWidth][2]]);
        GameObject owner;
        if (MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 3] != -1 && (owner = (BattleUnit)GameObject.acquire(MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 3])) != null) {
            owner.setOverlay(94, MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 4], false);
        }
        GameCanvas.spriteSets = GameCanvas.hitBoxes;
        GameCanvas.hitBoxes = BattleScreen.layoutTable[4];
    }
    
    private static void drawListPage(final Graphics graphics) {
        if (MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight] >= 0) {
            Sprite frameSprite = null;
            switch (MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight] & 0xFF) {
                case 0: {
                    frameSprite = BattleScreen.leftSprite;
                    break;
                }
                case 1: {
                    frameSprite = BattleScreen.armorSlot;
                    break;
                }
                case 2: {
                    frameSprite = BattleScreen.accessorySlot;
                    break;
                }
                case 3: {
                    frameSprite = BattleScreen.downSprite;
                    break;
                }
                case 4: {
                    frameSprite = BattleScreen.mountSlot;
                    break;
                }
                case 5: {
                    frameSprite = null;
                    break;
                }
                default: {
                    frameSprite = BattleScreen.leftSprite;
                    break;
                }
            }
            if (frameSprite != null) {
                if (BattleScreen.isMoving) {
                    frameSprite.drawLinked(graphics, MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 1], 0, BattleScreen.bounds[3] - 70, true);
                }
                else {
                    frameSprite.drawLinked(graphics, MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 1], BattleScreen.bounds[2] + 6, BattleScreen.bounds[3] - 70, false);
                }
            }
        }
        BattleScreen.bannerTiles.computeBounds(BattleScreen.layoutRects, 22);
        graphics.setColor(16775624);
        graphics.fillRect(6, BattleScreen.bounds[3] - BattleScreen.bounds[5] + 2, GameCanvas.screenWidth - 12, BattleScreen.bounds[5] - 2);
        BattleScreen.bannerTiles.computeBounds(BattleScreen.offsetY, 28);
        for (int i = 0; i < GameCanvas.screenWidth / BattleScreen.offsetY[2] + 1; ++i) {
            BattleScreen.bannerTiles.drawLinked(graphics, 28, BattleScreen.offsetY[2] * i, BattleScreen.bounds[3] - BattleScreen.bounds[5], false);
            BattleScreen.bannerTiles.drawLinked(graphics, 29, BattleScreen.offsetY[2] * i, GameCanvas.screenHeight - BattleScreen.offsetY[3], false);
        }
        BattleScreen.bannerTiles.computeBounds(BattleScreen.offsetY, 26);
        final int sideRows = (BattleScreen.bounds[3] - BattleScreen.bounds[5]) / BattleScreen.offsetY[3];
        for (int i = 0; i < sideRows; ++i) {
            BattleScreen.bannerTiles.drawLinked(graphics, 26, 4, BattleScreen.bounds[3] - BattleScreen.bounds[5] + i * BattleScreen.offsetY[3], false);
            BattleScreen.bannerTiles.drawLinked(graphics, 27, GameCanvas.screenWidth - 4 - BattleScreen.offsetY[2], BattleScreen.bounds[3] - BattleScreen.bounds[5] + i * BattleScreen.offsetY[3], false);
        }
        BattleScreen.bannerTiles.drawLinked(graphics, 22, BattleScreen.bounds[0], BattleScreen.bounds[3] - BattleScreen.bounds[5], false);
        BattleScreen.bannerTiles.drawLinked(graphics, 23, GameCanvas.screenWidth - BattleScreen.layoutRects[2], BattleScreen.bounds[3] - BattleScreen.bounds[5], false);
        BattleScreen.bannerTiles.drawLinked(graphics, 24, BattleScreen.bounds[0], GameCanvas.screenHeight - BattleScreen.layoutRects[3], false);
        BattleScreen.bannerTiles.drawLinked(graphics, 25, GameCanvas.screenWidth - BattleScreen.layoutRects[2], GameCanvas.screenHeight - BattleScreen.layoutRects[3], false);
        graphics.setColor(0);
        BattleScreen.dialog.paint(graphics, true);
        GameCanvas.applyClip(graphics);
        if (BattleScreen.dialog.isAtEnd()) {
            MenuTable.rows[BattleScreen.mapWidth].getClass();
        }
        if (GameCanvas.wasKeyPressed(32772)) {
            if (BattleScreen.dialog.isAtEnd()) {
                // each dialog entry takes 5 values in its row
                if (BattleScreen.mapHeight == MenuTable.rows[BattleScreen.mapWidth].length - 5) {
                    closeMenu();
                    return;
                }
                BattleScreen.mapHeight += 5;
                BattleScreen.dialog.reset();
                BattleScreen.dialog.pageItems = BattleScreen.dialog.lineHeight << 1;
                BattleScreen.dialog.centerContent = false;
                BattleScreen.isMoving = ((MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight] & 0x400) == 0x0);
                final ScrollableList dialog = BattleScreen.dialog;
                final int n = 43;
                final ScrollableList list = dialog;
                list.fillChar = (char)n;
                BattleScreen.dialog.setBounds(BattleScreen.bounds[0] + 15, BattleScreen.bounds[3] - BattleScreen.bounds[5] + 20, BattleScreen.bounds[2] - 30, BattleScreen.listMenu.lineHeight << 1, 0);
                BattleScreen.dialog.addItem(BattleScreen.labels[MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 2]]);
                GameObject owner;
                if (MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 3] != -1 && (owner = (BattleUnit)GameObject.acquire(MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 3])) != null) {
                    owner.setOverlay(94, MenuTable.rows[BattleScreen.mapWidth][BattleScreen.mapHeight + 4], false);
                }
            }
            else {
                final ScrollableList dialog2 = BattleScreen.dialog;
                final int n2 = 1;
                final ScrollableList list2 = dialog2;
                list2.scrollTo(list2.scrollPos + list2.pageItems);
            }
        }
    }
    
    private static void closeMenu() {
        BattleScreen.cameraLock = false;
        TileMap.active = true;
        GameCanvas.hitBoxes = GameCanvas.spriteSets;
    }
    
    public static void configureBattle(final boolean boss, final int bgm) {
        BattleScreen.battleMode2 = boss;
        BattleScreen.enemyCount = 0;
        BattleScreen.battleMode = 0;
        BattleScreen.cursorIndex2 = 0;
        final boolean battleMode2 = BattleScreen.battleMode2;
    }
    
    private static BattleUnit buildTurnOrder() {
        final int partySize = BattleUnit.slotCounts[0];
        final int enemySize = BattleUnit.slotCounts[1];
        BattleScreen.maxHp = 0;
        BattleScreen.maxMp = 0;
        // each entry packs the unit's speed above a 4-bit slot index
        for (int idx = 0; idx < partySize + enemySize; ++idx) {
            if (idx < partySize) {
                if (BattleUnit.unitSlots[0][idx].getAttribute(9) > 0) {
                    if (BattleUnit.unitSlots[0][idx].hitCounter == 2) {
                        BattleUnit.unitSlots[0][idx].applyEffects();
                        BattleScreen.critArr[BattleScreen.maxMp] = (short)(BattleUnit.unitSlots[0][idx].moveSpeed + BattleUnit.unitSlots[0][idx].attackSpeed << 4 | idx);
                        ++BattleScreen.maxMp;
                    }
                    else {
                        BattleUnit.unitSlots[0][idx].applyEffects();
                        BattleScreen.damageArr[BattleScreen.maxHp] = (short)(BattleUnit.unitSlots[0][idx].moveSpeed + BattleUnit.unitSlots[0][idx].attackSpeed << 4 | idx);
                        ++BattleScreen.maxHp;
                    }
                }
            }
            else if (BattleUnit.unitSlots[1][idx - partySize].getAttribute(9) > 0) {
                if (BattleUnit.unitSlots[1][idx - partySize].hitCounter == 2) {
                    BattleUnit.unitSlots[1][idx - partySize].applyEffects();
                    BattleScreen.critArr[BattleScreen.maxMp] = (short)(BattleUnit.unitSlots[1][idx - partySize].moveSpeed + BattleUnit.unitSlots[1][idx - partySize].attackSpeed << 4 | idx);
                    ++BattleScreen.maxMp;
                }
                else {
                    BattleUnit.unitSlots[1][idx - partySize].applyEffects();
                    BattleScreen.damageArr[BattleScreen.maxHp] = (short)(BattleUnit.unitSlots[1][idx - partySize].moveSpeed + BattleUnit.unitSlots[1][idx - partySize].attackSpeed << 4 | idx);
                    ++BattleScreen.maxHp;
                }
            }
        }
        sortBySlot(BattleScreen.damageArr, 0, BattleScreen.maxHp);
        sortBySlot(BattleScreen.critArr, 0, BattleScreen.maxMp);
        final int leadIdx = BattleScreen.damageArr[0] & 0xF;
        BattleUnit leader;
        (leader = BattleUnit.unitSlots[(leadIdx < partySize) ? 0 : 1][(leadIdx < partySize) ? leadIdx : (leadIdx - partySize)]).hitCounter = 2;
        return leader;
    }
    
    private void drawTurnOrder(final Graphics graphics) {
        this.posRow = GameCanvas.centerX - ((BattleScreen.maxHp + BattleScreen.maxMp) * 20 >> 1);
        for (int i = 0; i < BattleScreen.maxHp; ++i) {
            this.posCol = (BattleScreen.damageArr[i] & 0xF);
            this.currentMenu = BattleUnit.unitSlots[(this.posCol < BattleUnit.slotCounts[0]) ? 0 : 1][(this.posCol < BattleUnit.slotCounts[0]) ? this.posCol : (this.posCol - BattleUnit.slotCounts[0])];
            if (this.currentMenu != null) {
                BattleScreen.buffIcons.drawLinked(graphics, this.currentMenu.attributes[6], this.posRow + i * 20, 0, false);
                if (this.posCol >= BattleUnit.slotCounts[0]) {
                    BattleScreen.fonts[4].drawString(String.valueOf(this.posCol - BattleUnit.slotCounts[0] + 1), graphics, this.posRow + i * 20 + 10, 12, 0);
                }
            }
        }
        for (int i = 0; i < BattleScreen.maxMp; ++i) {
            this.posCol = (BattleScreen.critArr[i] & 0xF);
            this.currentMenu = BattleUnit.unitSlots[(this.posCol < BattleUnit.slotCounts[0]) ? 0 : 1][(this.posCol < BattleUnit.slotCounts[0]) ? this.posCol : (this.posCol - BattleUnit.slotCounts[0])];
            if (this.currentMenu != null) {
                BattleScreen.buffIcons.drawLinked(graphics, this.currentMenu.attributes[6], BattleScreen.maxHp * 20 + this.posRow + i * 20, 0, false);
                if (this.posCol >= BattleUnit.slotCounts[0]) {
                    BattleScreen.fonts[4].drawString(String.valueOf(this.posCol - BattleUnit.slotCounts[0] + 1), graphics, BattleScreen.maxHp * 20 + this.posRow + i * 20 + 10, 12, 0);
                }
            }
        }
    }
    
    // orders entries by descending value of the bits above the slot index
    private static void sortBySlot(final short[] values, final int start, final int count) {
        int unused = 0;
        for (int outer = 0; outer < count; ++outer) {
            for (int inner = 0; inner < count - 1; ++inner) {
                if (values[outer] >> 4 > values[inner] >> 4) {
                    unused = values[outer];
                    values[outer] = values[inner];
                    values[inner] = (short)unused;
                }
            }
        }
    }
    
    private static void clearCounters() {
        if (BattleScreen.maxHp == 1) {
            final int total = BattleUnit.slotCounts[0] + BattleUnit.slotCounts[1];
            for (int idx = 0; idx < total; ++idx) {
                BattleUnit.unitSlots[(idx < BattleUnit.slotCounts[0]) ? 0 : 1][(idx < BattleUnit.slotCounts[0]) ? idx : (idx - BattleUnit.slotCounts[0])].hitCounter = 0;
            }
        }
    }
}
