/*
 * Runs the in-game menu: a five-row list of pages drawn over the tile map, plus the routing of
 * each frame to whichever page is open. init must run first: it fetches the page singletons,
 * measures the rows and selection arrows from banner links 17 and 55, and stops the map. render
 * both draws and handles input. In state -1 it paints the list and reads keys and pointer, while
 * states 0 to 4 pass drawing and input to the matching page. Closing the menu turns the map back
 * on and returns BattleScreen to its last state.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    /**
     * Used only for key wrap-around and the size of itemBounds; drawing and hit tests assume five
     * rows, so both must agree with menuLabels.
     */
    private static int menuCount = 5;
    /**
     * -1 shows the list; 0 to 4 show the page at the same index in menuLabels.
     */
    private static int state = -1;
    private static int selected = 0;
    /**
     * Sized from menuCount when the class loads; setState(-1) reads the entry for the selected
     * row.
     */
    private static int[] itemBounds = new int[menuCount];

    /**
     * Row banner bounds, refreshed on every frame the list is shown; [3] is the row height.
     */
    private static int[] menuBox = new int[6];
    private static int[] hitBox = new int[4];
    /**
     * Holds the link 17 bounds during init and then the link 55 bounds; render later uses [2] as
     * the arrow width.
     */
    private static int[] scratchBox = new int[6];

    private static AttributePanel attributePanel;
    private static EquipmentScreen equipmentScreen;
    static SellScreen bagScreen;
    private static TreasureUpgradeScreen treasureScreen;
    private static TaskScreen taskScreen;
    static ForgeScreen forgeScreen;

    private static int titleWidth;

    /**
     * Spacing in pixels around the rows and the soft-key panels.
     */
    private static int margin = 10;
    private static int menuWidth = 0;
    private static int menuHeight = 0;

    private static String[] menuLabels = { "属性", "装备", "行囊", "法宝", "任务" };
    
    public static void init() {
    	new BattleUnit();
        attributePanel = AttributePanel.getInstance();
        equipmentScreen = EquipmentScreen.getInstance();
        bagScreen = SellScreen.getInstance();
        treasureScreen = TreasureUpgradeScreen.getInstance();
        taskScreen = TaskScreen.getInstance();
        forgeScreen = ForgeScreen.getInstance();
        
        // Measure menu item size from link 17
        BattleScreen.bannerTiles.computeBounds(scratchBox, 17);
        // The menu is treated as two link-17 widths wide.
        menuWidth = scratchBox[2] << 1;
        menuHeight = scratchBox[3];

        BattleScreen.bannerTiles.computeBounds(scratchBox, 55);
        // The arrows are created once and then reused, but every init resets their frames.
        if (BattleScreen.menuLeftArrow == null) {
            BattleScreen.menuLeftArrow = GameObject.spawnStatic(113, 55, 0, 0);
        }
        if (BattleScreen.menuRightArrow == null) {
            BattleScreen.menuRightArrow = GameObject.spawnStatic(113, 56, 0, 0);
        }
        BattleScreen.menuLeftArrow.setFrame(55, 15);
        BattleScreen.menuRightArrow.setFrame(56, 15);
        
        selected = 0;
        // the map stays as it is while the menu is open
        TileMap.active = false;
        // Every label is two characters long, so twice this width is used to centre a label.
        titleWidth = BattleScreen.fonts[3].getGlyphWidth('属');
        BattleScreen.fonts[3].getGlyphHeight('属');
    }

    /**
     * Key and pointer input is read after the list is drawn, so a change shows on the next frame.
     * The task page reads input before drawing, while the other pages draw first.
     */
    public static void render(Graphics g) {
        switch (state) {
            case -1:
                TileMap.render(g);
                BattleScreen.drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 30, 0x96743B, 2);

                BattleScreen.bannerTiles.computeBounds(menuBox, 17);
                // Example with screen height 320 and row height 30: the rows start at
                // (320-25-150)/2 = 72, and the panel starts 10 pixels above them and is 30 pixels
                // taller than the five rows.
                BattleScreen.drawPanel(g, 50, ((GameCanvas.screenHeight - 25 - menuBox[3] * 5) >> 1) - 10, GameCanvas.screenWidth - 100, menuBox[3] * 5 + 30, 0xCBBF75, 6);

                for (int i = 0; i < 5; i++) {
                    if (selected == i) {
                        g.setColor(0xFFFF00);
                        // The highlight sits 2 pixels above the label; with the numbers above, row
                        // 2 is filled from y=140 and its label is drawn at 142.
                        g.fillRect(55, (GameCanvas.screenHeight - 25 - menuBox[3] * 5) / 2 + menuBox[3] * i + 8, GameCanvas.screenWidth - 110, menuBox[3]);
                    }
                    BattleScreen.bannerTiles.drawLinked(g, 8, GameCanvas.centerX - 55, (GameCanvas.screenHeight - 25 - menuBox[3] * 5) / 2 + menuBox[3] * i + margin, false);
                    BattleScreen.fonts[3].drawString(new StringBuffer().append(menuLabels[i]).toString(), g, (GameCanvas.screenWidth - (titleWidth << 1)) / 2, (GameCanvas.screenHeight - 25 - menuBox[3] * 5) / 2 + menuBox[3] * i + margin, Graphics.TOP | Graphics.LEFT);
                }

                // The arrows flank the selected row. menuHeight and menuBox[3] both come from link
                // 17, so arrows and rows line up.
                BattleScreen.menuLeftArrow.centerOn((GameCanvas.screenWidth - menuWidth) / 2 - scratchBox[2] + (margin << 1),
                        (GameCanvas.screenHeight - 25 - menuHeight * 5) / 2 + menuBox[3] * selected + margin / 2);
                BattleScreen.menuRightArrow.centerOn((GameCanvas.screenWidth - menuWidth) / 2 + menuWidth - (margin << 1),
                        (GameCanvas.screenHeight - 25 - menuHeight * 5) / 2 + menuBox[3] * selected + margin / 2);

                BattleScreen.menuLeftArrow.draw(g);
                BattleScreen.menuRightArrow.draw(g);

                // Soft-key panels sit at the lower corners, partly off screen; handleInput tests
                // the same areas.
                BattleScreen.drawPanel(g, -margin, GameCanvas.screenHeight - (UiHelper.lineHeight + margin / 2), (UiHelper.charWidth << 1) + (margin << 1), UiHelper.lineHeight + (margin << 1), 0xF2EEA5, 3);
                BattleScreen.drawPanel(g, GameCanvas.screenWidth - ((UiHelper.charWidth << 1) + margin), GameCanvas.screenHeight - (UiHelper.lineHeight + margin / 2), (UiHelper.charWidth << 1) + (margin << 1), UiHelper.lineHeight + (margin << 1), 0xF2EEA5, 3);

                UiHelper.drawBottomBar(g, 1);

                // Moving past the first row wraps to the last, and moving past the last wraps back
                // to the first.
                if (GameCanvas.wasKeyPressed(32768) && --selected < 0) {
                    selected = menuCount - 1;
                }
                if (GameCanvas.wasKeyPressed(32769) && ++selected > menuCount - 1) {
                    selected = 0;
                }
                if (GameCanvas.wasKeyPressed(32772)) {
                    setState(selected);
                }
                // Leaving restarts the map that init stopped.
                if (GameCanvas.wasKeyPressed(16390)) {
                    TileMap.active = true;
                    BattleScreen.switchScene(BattleScreen.lastState);
                }

                // Pointer taps are handled after the keys, so a tap in the same frame overrides a
                // key's selection.
                handleInput();
                break;
            case 0:
                attributePanel.drawPage(g);
                AttributePanel.handleKeys();
                break;
            case 1:
                equipmentScreen.render(g);
                equipmentScreen.handleInput();
                break;
            case 2:
                bagScreen.paintMain(g);
                bagScreen.handleKeyInput();
                break;
            case 3:
                treasureScreen.paint(g);
                treasureScreen.update();
                break;
            case 4:
                taskScreen.handleInput();
                taskScreen.render(g);
                break;
        }
    }

    /**
     * Only -1 has extra work: the shared selection marker is placed at the selected row's
     * itemBounds entry, one and a half rows above the bottom. Any other state is stored as given.
     */
    public static void setState(int newState) {
        switch (newState) {
            case -1:
                BattleScreen.selectionMarker.setPixelPos(itemBounds[selected], GameCanvas.screenHeight - menuHeight * 3 / 2, true);
                break;
        }
        state = newState;
    }

    /**
     * Runs only while the pointer is active. A tap on a row selects it, and a second tap on the
     * already selected row opens it. Rows span x from 55 to screenWidth-55, matching the
     * highlight.
     */
    private static void handleInput() {
        if (!GameCanvas.pointerIdle) {
            for (int i = 0; i <= 4; i++) {
                UiHelper.setRect(hitBox, 55, (GameCanvas.screenHeight - 25 - menuBox[3] * 5) / 2 + menuBox[3] * i + 8,
                        GameCanvas.screenWidth - 55, (GameCanvas.screenHeight - 25 - menuBox[3] * 5) / 2 + menuBox[3] * i + 8 + menuBox[3]);
                if (GameCanvas.pointerInside(hitBox)) {
                    if (selected != i) {
                        selected = i;
                    } else {
                        // state is set directly, which skips setState; setState only does extra
                        // work for -1.
                        state = i;
                    }
                }
            }

            // The left soft-key area opens the selected page, like the confirm key.
            UiHelper.setRect(hitBox, -margin, GameCanvas.screenHeight - (UiHelper.lineHeight + margin / 2), -margin + ((UiHelper.charWidth << 1) + (margin << 1)), GameCanvas.screenHeight - margin / 2 + (margin << 1));
            if (GameCanvas.pointerInside(hitBox)) {
                state = selected;
            }

            // The right soft-key area leaves the menu, like the back key.
            UiHelper.setRect(hitBox, GameCanvas.screenWidth - ((UiHelper.charWidth << 1) + margin), GameCanvas.screenHeight - (UiHelper.lineHeight + margin / 2), GameCanvas.screenWidth + margin, GameCanvas.screenHeight - margin / 2 + (margin << 1));
            if (GameCanvas.pointerInside(hitBox)) {
                TileMap.active = true;
                BattleScreen.switchScene(BattleScreen.lastState);
            }
        }
    }
}
