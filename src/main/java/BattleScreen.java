/*
 * Runs the game's screens as one static state machine. Each frame, renderScene switches on scene
 * and draws that screen while reading its input through GameCanvas: the cover, intro, loader, save
 * slots, title menu, world, game menu, paid shop, NPC shop and battle lists. The world scene draws
 * the turn-based battle over the tile map; drawBattleScene advances battleMode one step per frame,
 * and the transition wipe, conversations and dialog boxes are layered on top. Nearly all state is
 * static and shared with BattleUnit, TileMap, GameCanvas and UiHelper, so init must load cfg,
 * strings, sprites, fonts and music before the first frame. Paid goods go out through
 * PurchaseMessages and come back in onPayResult, which updates a five-byte purchase record in the
 * RecordStore.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements PaymentListener so the paid shop and the treasure page can pass this object to
 * PurchaseMessages.startPayment and receive onPayResult. Everything else is reached through static
 * members that other classes also read and write directly.
 */
public final class BattleScreen implements PaymentListener {
    public static boolean noEncounterMode = true;
    private static boolean toggleFlag;
    /**
     * Set by a second tap on the selected save slot or by a confirm key; drawSlotList consumes it
     * in the same frame by calling loadSlot.
     */
    private static boolean clickPending = false;
    private static boolean confirmPending = false;
    public static int[] cursorPos = new int[2];
    /**
     * Number of /c<index> image files, read from cfg. It also fixes the loader's step count: steps
     * 10 to 9+imageFileCount load images and step 10+imageFileCount loads the map.
     */
    static int imageFileCount;
    /**
     * One entry per /c<index> resource. An entry stays null until loadImage fills it, and
     * loadImage never loads index 0.
     */
    static Image[] images;
    private static int imageCount;
    /**
     * Each string from /p.jsc is copied into this buffer before it becomes a String, so every
     * stored string must be at most 512 chars long.
     */
    private static char[] charBuffer;
    static int selectedIndex;
    static int focusIndex;
    private static int scrollIndex;
    static GameObject focusObject;
    private static GameObject backgroundGroup;
    static GameObject menuLeftArrow;
    static GameObject menuRightArrow;
    /**
     * Five drifting objects moved by updateActive and destroyed by clearActive. actorCount gives
     * the number of slots both loops walk.
     */
    private static GameObject[] actors;
    /**
     * Main UI sprite sheet, set in init to the sheet of object type 113. Most frame numbers passed
     * to drawLinked and computeBounds in this class index into it.
     */
    static Sprite bannerTiles;
    /**
     * Set in init to sprites[2]; drawPanel style 5 draws the bottom strip from its frames 0 to 2.
     */
    private static Sprite cursorSprite;
    /**
     * init points all five portrait sheets at sprites[5], so the sheet code in a conversation
     * entry currently changes nothing but whether a portrait is drawn.
     */
    private static Sprite portraitSheet0;
    private static Sprite portraitSheet1;
    /**
     * Set in init to sprites[1]; holds the buff and debuff icons, the turn-order faces and the
     * treasure icon on the detail page.
     */
    static Sprite buffIcons;
    private static Sprite portraitSheet2;
    private static Sprite portraitSheet3;
    private static Sprite portraitSheet4;
    private static Image bgImage;
    private static Image footerImage;
    private static Image frameImage;
    private static Image dialogImage;
    private static Image buttonImage;
    private static Image cursorImage;
    private static int bgScroll1;
    private static int bgScroll2;
    private static int moveXSpeed;
    private static int moveYSpeed;
    private static int hpValue;
    private static int mpValue;
    private boolean dirty = false;
    /**
     * Action code of each row of the open table dialog, filled by showTable from tableData.
     * executeAction runs the code of the row under talkIndex, and drawBattleScene reads the result
     * back through dialogResult.
     */
    private static byte[] rowActions;
    /**
     * Index into stageLayouts; the title menu's new-game choice sets it to 0 and the intro then
     * loads stageLayouts[stage][0].
     */
    static int stage;
    private static boolean hintVisible;
    private static int hintWidth;
    /**
     * While true, renderScene draws drawDialogBox over the current scene and the scenes hold back
     * their own input. openDialog sets it and resetState clears it.
     */
    static boolean dialogOpen;
    /**
     * A null title means the dialog has no title bar and one line less height.
     */
    private static String dialogTitle;
    /**
     * When true, drawDialogBox draws rows left-aligned and shows the party-member chooser on rows
     * whose action is 1 or 3.
     */
    private static boolean autoClose;
    private static int fadeIn;
    /**
     * Offset into GameTables.itemParams (item id times 14) of the item a table dialog acts on;
     * executeAction divides it by 14 to get the id back, so id 12 is base 168.
     */
    private static int dialogItemBase;
    private static int fadeAlpha;
    /**
     * Highlighted row of the open dialog. A negative value marks a plain message that any confirm
     * closes without running an action; in the grid dialog it receives the table row decoded from
     * gridCells.
     */
    static int talkIndex;
    private static int controlType;
    /**
     * Party slot chosen with the arrows in an autoClose dialog. The equip (1) and use (3) actions
     * apply to this member.
     */
    private static int menuIndex;
    /**
     * Taken from bit 0x400 of the current entry's first value; a clear bit puts the portrait at
     * the left edge.
     */
    private static boolean portraitOnLeft;
    private static int cameraX;
    private static int cameraY;
    private static boolean cameraLocked;
    /**
     * Current step of the battle state machine in drawBattleScene. Each frame runs exactly the
     * case for this value, and cases move on by assigning it.
     */
    private static int battleMode;
    /**
     * Selected row of the paid shop, 0 to shopItemNames.length - 1. The same number is the action
     * passed to handleMenuAction and so the payment order id.
     */
    static int shopIndex;
    /**
     * Read from cfg. flags holds imageFileCount times levelCount bits, and bit
     * image*levelCount+level says that level needs that image.
     */
    static int levelCount;
    private static Image splashImage;
    /**
     * One row per stage; element 0 is the level the intro loads, so stage 0 starts at level 4.
     */
    static final short[][] stageLayouts;
    static boolean isYesChoice;
    /**
     * One Player per music track, created the first time the track plays and then kept for reuse.
     */
    private static Player[] players;
    /**
     * Whole contents of /m1 to /m4 held in memory; index 0 is left null.
     */
    private static byte[][] musicData;
    private static int musicIndex;
    /**
     * Track whose player stopMusic stops; playMusic updates it before starting the new track.
     */
    static int musicTrack;
    private static int zoomTimer;
    /**
     * 50 while the paid shop shows the treasure detail page (set by handleMenuAction 2).
     * renderScene sets it back to 0 when it falls back to the list.
     */
    static int animOffset;
    private static int zoomFrame;
    private static boolean isProcessingKill;
    private static boolean isInHitStop;
    /**
     * Next loader step for drawLoading; 0 starts a new load, picks a tip and unloads the old map.
     */
    private static int loadProgress;
    /**
     * Scene remembered when the game menu opens from the world.
     */
    static int lastState;
    private static int page;
    private static int menuPage;
    private static int[][] keyBindings;
    public static boolean battle;
    static boolean waitForInput;
    static boolean canClickForMessage;
    public static Image creditsLogo;
    public static String[] creditsLines;
    /**
     * Y of the first credits line; decreased by one each frame while creditsRolling.
     */
    public static int creditsScroll;
    private static String[] introText;
    static boolean isTinted;
    private static int overlayColor;
    /**
     * When true, the next drawRain scatters all drops over the whole screen before drawing.
     */
    private static boolean rainNeedsInit;
    static boolean isRaining;
    /**
     * Screen-sized ARGB array, filled with overlayColor only once; tintImage is built from it.
     * Both are kept, so a new overlayColor or screen size shows only after pixelBuffer is set back
     * to null.
     */
    static int[] pixelBuffer;
    private static Image tintImage;
    private static boolean inBattle;
    /**
     * Index of the first skill in the three visible rows of drawActionMenu.
     */
    private static int pageOffset;
    private static int actionType;
    /**
     * Blocks the soft-key entry to the game menu and to the paid shop from the world scene.
     */
    static boolean menuLocked;
    /**
     * Save slot 0 to 2 under the cursor in drawSlotList; loadSlot loads this slot.
     */
    public static int cursor;
    public static boolean canToggleEncounter;
    private static String[] mapNames;
    private int cellPadding;
    private int cellSize;
    private static int[] levelSteps;
    static boolean creditsRolling;
    private static boolean finished;
    private static int[] priceTable;
    /**
     * Music track for each level, indexed by level number; loadLevelStep and restoreMapView play
     * it looping.
     */
    private static byte[] levelTracks;
    private static byte sequenceIndex;
    private static int fontStyle;
    private static boolean buyConfirm;
    /**
     * Menu tables for showTable. Each row holds pairs of (label index, action code), so row 5
     * gives six lines with actions 6, 7, 8, 9, 10 and 0.
     */
    private static short[][] tableData;
    /**
     * When set, the reward dialog draws row 1 (the level-up line) in colour 16711680.
     */
    private static boolean highlightLevelUpRow;
    /**
     * When set, the reward dialog draws every row in colour 16711680; it is used for the new-skill
     * notice.
     */
    private static boolean highlightAllRows;
    /**
     * Level from which showReward kind 3 continues its skill check. Kind 0 sets it to the hero's
     * level before adding experience.
     */
    private static int skillCheckLevel;
    /**
     * Selected cell of the 3x3 command grid, each coordinate 0 to 2; the cell index is gridCol +
     * gridRow * 3.
     */
    private static int gridCol;
    private static int gridRow;
    /**
     * Top-left corner of the command grid; cell rows start one gridPitch below gridTop.
     */
    private static int gridLeft;
    private static int gridTop;
    /**
     * One short per grid cell. Zero cells are not drawn; the others keep the sprite frame in the
     * low byte and the table row in bits 8 to 11.
     */
    private static short[] gridCells;
    /**
     * Packed (speed << 4 | slot) entries; turnQueue holds units still to act this round,
     * actedQueue those that already acted. Each has 6 slots.
     */
    private static short[] turnQueue;
    private static short[] actedQueue;
    private static int turnQueueSize;
    private static int actedQueueSize;
    private int orderX;
    private int orderSlot;
    private int[] faceBounds;
    /**
     * -1 while no transition runs, otherwise the current step 0 to 3 of drawTransition.
     */
    static int transitionPhase;
    /**
     * Hit-box sets for GameCanvas.hitBoxes, resolved once in init. Entry 0 serves scenes 5, 7 and
     * 17, entry 4 serves conversations.
     */
    private static short[][] layoutTable;
    static Sprite[] sprites;
    static BitmapFont[] fonts;
    static int[] flags;
    /**
     * Level last loaded by loadLevelStep; restoreMapView plays its track.
     */
    static int currentLevel;
    /**
     * Shared out-array for computeBounds, with width at [2] and height at [3]. Every drawPanel
     * style overwrites it, so no value survives a call to it.
     */
    private static int[] scratchBounds;
    private static int spriteCount;
    /**
     * The horizontal slant of a drop is (length << 10) / this value.
     */
    private static int rainSlantDivisor;
    /**
     * Per drop: x, y, line length and fall speed.
     */
    private static short[][] rainDrops;
    /**
     * drawLoading picks one of these at random each time a load starts.
     */
    private String[] loadingTips = new String[]{"\u591a\u548cNPC\u8c08\u8bdd\u5427\uff0c\u6709\u652f\u7ebf\u4efb\u52a1\u548c\u9690\u85cf\u4efb\u52a1\uff01", "\u5f53\u6cd5\u5b9d\u8fbe\u52307\u7ea7\u65f6\uff0c\u8bf7\u53bb\u953b\u9020\u6cd5\u5b9d\u63d0\u5347\u66f4\u9ad8\u9636\u6bb5\uff0c\u4f1a\u52a0\u5f3a\u5c5e\u6027\uff0c\u83b7\u5f97\u6cd5\u5b9d\u6280\u80fd\uff01", "\u5b9d\u7bb1\u80fd\u5f00\u51fa\u597d\u88c5\u5907\u548c\u836f\u54c1\uff0c\u8bf7\u4e0d\u8981\u653e\u8fc7\u4efb\u4f55\u4e00\u4e2a\u7bb1\u5b50\uff01", "\u7b49\u7ea7\u5230\u4e86\u540e\uff0c\u53bb\u6742\u8d27\u94fa\u8d2d\u4e70\u6280\u80fd\u4e66\u83b7\u5f97\u6280\u80fd\u3002\u53ef\u4e60\u5f97\u76f8\u5e94\u6280\u80fd\uff01", "\u6280\u80fd\u4f1a\u6839\u636e\u89d2\u8272\u653b\u51fb\u3001\u7b49\u7ea7\u7684\u52a0\u5f3a\u800c\u52a0\u5f3a\uff01", "\u6e38\u620f\uff0c\u8bf7\u4e0d\u8981\u803d\u8bef\u751f\u6d3b\u548c\u5b66\u4e60\uff0c\u9002\u53ef\u800c\u6b62\u624d\u662f\u5feb\u4e50\u7684\u6e38\u620f\uff01", "\u5982\u679c\u78b0\u5230\u5f3a\u529b\u7684BOSS,\u8bf7\u63d0\u524d\u51c6\u5907\u836f\u54c1\uff0c\u6216\u63d0\u5347\u7b49\u7ea7\u518d\u53bb\u6218\u6597\uff01", "\u6e38\u620f\u5b58\u6863\u975e\u5e38\u91cd\u8981\uff0c\u907f\u514d\u53d1\u751f\u4e0d\u5fc5\u8981\u7684\u610f\u5916\u60c5\u51b5\uff01", "\u8bf7\u6ce8\u610f\u89c6\u529b\uff0c\u73a9\u591f1\u5c0f\u65f6\uff0c\u8bf7\u4f11\u606f5\u5206\u949f\uff0c\u9065\u671b\u8fdc\u5904\uff0c\u5065\u5eb7\u6e38\u620f\u6700\u91cd\u8981\uff01"};
    private byte tipIndex = 0;
    /**
     * Prompts handed to PurchaseMessages: one each for order ids 0, 1 and 3 to 7 from
     * handleMenuAction, and the treasure prompt for order id 2 from drawDetailPage.
     */
    private String firstPayPrompt = "\u8d2d\u4e7020000\u91d1\u5e01,\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String secondPayPrompt = "\u8d2d\u4e701\u4e2a\u706d\u4e16\u4e39,\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String treasurePayPrompt = "\u63d0\u5347\u6cd5\u5b9d\u5f53\u524d\u9636\u6bb5\u52307\u7ea7\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String fourthPayPrompt = "\u89e3\u9664\u88c5\u5907\u7684\u7b49\u7ea7\u9650\u5236\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String fifthPayPrompt = "\u63d0\u5347\u5168\u961f\u961f\u5458\u589e\u52a03\u7ea7,\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String sixthPayPrompt = "\u5f00\u542f\u91ce\u5916\u4fdd\u5b58\u529f\u80fd\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    private String seventhPayPrompt = "\u8d2d\u4e70\u4e00\u628a\u91d1\u94a5\u5319\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    private String eighthPayPrompt = "\u4f7f\u5168\u961f\u6218\u6597\u4e2d\u590d\u6d3b\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    /**
     * Shared by createRecord, readRecord and updateRecord, each of which opens and closes the
     * store itself.
     */
    private RecordStore recordStore = null;
    private BattleUnit orderUnit;
    private static boolean returnFlag;
    /**
     * Record store name of each of the three save slots; also the prefix of the slot's personstate
     * store.
     */
    public static final String[] saveRecordNames;
    static int primaryIndex;
    static int secondaryIndex;
    static GameObject gameObject;
    private static byte itemData;
    private static int[] boundsArr;
    /**
     * Scene the slot list returns to on back; 23 is the title menu.
     */
    static int slotsBackScene;
    /**
     * Selected row of the title menu, 0 to 2.
     */
    private static int titleCursor;
    /**
     * Layout of the slot list. slotHeight is recomputed each frame from the font as three text
     * lines plus 15.
     */
    private int slotWidth = 228;
    private int slotHeight = 10;
    private int slotTop = 40;
    private String[] slotTitles = {"\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09"};
    /**
     * Filled by loadSlotTexts: the map name or the empty-slot text, then one name and level per
     * party member.
     */
    private String[] slotInfo = new String[3];
    private String[] slotDetails = {"", "", ""};
    /**
     * Width of the title panel on the treasure detail page.
     */
    private int currentMinType;
    private int panelHeight;
    private int[] frameBounds;
    /**
     * Five purchase bytes stored as record 1 of "RMSSEND". [0] counts buys of item 105, [1] buys
     * of item 106, [2] and [3] are 0/1 unlock flags for order ids 5 and 3, and [4] counts party
     * level boosts.
     */
    private static byte[] data;
    /**
     * Rows of the paid shop; a row's index is its order id in handleMenuAction.
     */
    private static String[] shopItemNames, shopItemDescriptions;
	static String[] labels; // 文字表
	static GameObject selectionMarker; // 特效
	private static EquipList listMenu; // 物品/技能列表
	private static String hintText; // 列表选中项的说明
	static String[] messages; // 对话框各行文字
	private static int dialogLines; // 对话框行数
	/**
	 * Type given to openDialog. 5 selects the 3x3 command grid, -2 the reward box, -1 a plain
	 * message, 0 a table 195 px wide and 4 a taller box.
	 */
	private static int dialogType;
	private static int[] bounds; // 对话框 x, y, 宽, 高, ...
	/**
	 * Action code of the last executed dialog row, or -1 while none ran; drawBattleScene reads it
	 * once the command dialog closes.
	 */
	static int dialogResult;
	static boolean targetsEnemies;
	/**
	 * List shown in scene 17: 0 the actor's own skills, 1 its treasure skills, 2 the bag.
	 */
	private static int menuCategory;
	/**
	 * When true, the next buildItemList selects row 0 instead of keeping the current row.
	 */
	private static boolean shopListFromTop;
	/**
	 * Visible row 0 to 2 of the skill list; the skill shown there is pageOffset + skillRow.
	 */
	private static int skillRow;
	private static int expBonus, goldBonus; // 经验/金钱倍数
	/**
	 * Pixel step between the cells of the command grid.
	 */
	private static int gridPitch;
    /**
     * Size of corner frame 22, used to place the right and bottom corners of the conversation box.
     */
    private static int[] layoutRects;
    /**
     * Text list used by conversations and by the intro page.
     */
    private static ScrollableList dialog;
    /**
     * Two extra lines drawn under a plain message while BattleUnit.treasureOpened is set.
     */
    static String[] treasureLines;
    private static boolean conversationOpen;
    /**
     * Row of TransitionTable.table being shown, and the offset of the current five-value entry
     * within it.
     */
    private static int conversationRow;
    private static int conversationEntry;
    /**
     * While true, renderScene draws the battle each frame and the soft keys do not open the menus.
     */
    static boolean battleActive;
    /**
     * Asks drawShop to rebuild its list, and so the hint text, on its next frame.
     */
    private static boolean shopListDirty;
    private static int cursorIndex2;
    /**
     * A timed message counts idleTicks each frame and closes itself once idleTicks passes 20.
     */
    static boolean timedMessage;
    static byte idleTicks;
   static GameObject bs_eff;
   /**
    * Hero slot while experience is shown; offset into battleRewards while items are shown.
    */
   private static int rewardIndex;
   /**
    * Skill id in the skill modes and item id in the item modes. In battle modes 9 and 99 it serves
    * as a frame counter instead.
    */
   static int currentSkill;
   /**
    * Target slot 0 to 2 on targetSide; in battle mode 99 it holds the reward stage instead.
    */
   static int selTarget;
   private BattleUnit hudUnit = null;
   /**
    * Unit whose turn it is, as returned by buildTurnOrder.
    */
   private static BattleUnit currentActor;
   /**
    * 0 for the party, 1 for the enemies; it picks the row of BattleUnit.unitSlots.
    */
   private int targetSide;
    static int _cursor;
    private static byte actorCount;
    /**
     * Tells drawDialog to rebuild its text list on the next frame.
     */
    private static boolean dialogPending;
    static boolean fading;
    /**
     * Wipe position and square size for drawTransition; startTransition resets them to 15 and 0.
     */
    private static int wipeOffset;
    private static int wipeSquareSize;
    /**
     * Text scroll state of drawText: pixel offset, frames waited, and whether scrolling has begun.
     */
    private static int textScrollY;
    private static boolean textScrolling;
    private static int textScrollTicks;
    static boolean isPurchased;
    static boolean hideObjects;
    /**
     * Screen drawn by renderScene. Set it only through switchScene, which also updates the hit
     * boxes and the shop flags.
     */
    static int scene;
    /**
     * Level that the loading scene loads.
     */
    private static int nextLevel;
    private static final String[] titleItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};

    static {
        // Hit-box scripts of 12, 18 or 24 shorts, six per entry. GameCanvas.resolveOffsets turns
        // them into screen positions in init.
        short[][] scripts = new short[5][];
        short[] script0 = new short[12];
        script0[0] = 514;
        script0[2] = -30;
        script0[3] = 30;
        script0[5] = 16389;
        script0[6] = 4626;
        script0[7] = -30;
        script0[8] = -30;
        script0[11] = 16390;
        scripts[0] = script0;
        short[] script1 = new short[18];
        script1[0] = 12850;
        script1[1] = -80;
        script1[2] = -50;
        script1[3] = -35;
        script1[5] = 16386;
        script1[6] = 12850;
        script1[7] = 35;
        script1[8] = -50;
        script1[9] = 80;
        script1[11] = 16387;
        script1[12] = 12850;
        script1[13] = -35;
        script1[14] = -50;
        script1[15] = 35;
        script1[17] = 16388;
        scripts[1] = script1;
        short[] script2 = new short[24];
        script2[3] = 50;
        script2[4] = 30;
        script2[5] = 16386;
        script2[6] = 4112;
        script2[7] = -50;
        script2[10] = 30;
        script2[11] = 16387;
        script2[12] = 514;
        script2[14] = -30;
        script2[15] = 50;
        script2[17] = 16389;
        script2[18] = 4626;
        script2[19] = -50;
        script2[20] = -30;
        script2[23] = 16390;
        scripts[2] = script2;
        short[] script3 = new short[12];
        script3[0] = 514;
        script3[2] = -50;
        script3[3] = 50;
        script3[5] = 16389;
        script3[6] = 4626;
        script3[7] = -50;
        script3[8] = -50;
        script3[11] = 16390;
        scripts[3] = script3;
        short[] script4 = new short[12];
        script4[0] = 4626;
        script4[1] = -50;
        script4[2] = -30;
        script4[5] = 16390;
        script4[6] = 530;
        script4[8] = -60;
        script4[11] = 16388;
        scripts[4] = script4;
        layoutTable = scripts;
        // Slot stores "baxian1" to "baxian3"; their order is the cursor order of the slot list.
        saveRecordNames = new String[]{"baxian1", "baxian2", "baxian3"};
        charBuffer = new char[512];
        focusIndex = -1;
        actorCount = 5;
        actors = new GameObject[5];
        boundsArr = new int[6];
        layoutRects = new int[6];
        scratchBounds = new int[6];
        treasureLines = new String[5];
        messages = new String[8];
        rowActions = new byte[8];
        bounds = new int[6];
        // Only stage 0 exists; its first value, 4, is the level loaded after the intro.
        short[][] layouts = new short[1][];
        short[] layout0 = new short[5];
        layout0[0] = 4;
        layout0[2] = 3;
        layout0[3] = 152;
        layout0[4] = 320;
        layouts[0] = layout0;
        stageLayouts = layouts;
        lastState = -100;
        // key codes paired with their action bits
        keyBindings = new int[][]{{50, 16384}, {56, 16385}, {52, 16386}, {54, 16387}, {53, 16388}};
        battle = false;
        waitForInput = false;
        canClickForMessage = false;
        introText = new String[]{"\u7965\u548c\u5b89\u4e50\u7684\u4eba\u95f4\u7a81\u7136\u5996\u5b7d\u56db\u8d77\u3001\u761f\u75ab\u6a2a\u884c\uff01\u4e3a\u6551\u4e07\u6c11\u4e8e\u6c34\u706b\uff0c\u516b\u4ed9\u4e2d\u98d8\u9038\u4fca\u6717\u7684\u7fe9\u7fe9\u5c11\u5e74\u97e9\u6e58\u5b50\u4e0e\u7f8e\u4e3d\u5584\u826f\u7684\u4f55\u4ed9\u59d1\u5171\u8d74\u51e1\u95f4\uff0c\u5374\u4e0e\u5a07\u8273\u51b7\u50b2\u7684\u9f99\u5bab\u4ed9\u5973\u7d2b\u5f08\u4e0d\u671f\u800c\u9047\uff0c\u5171\u540c\u8c31\u5199\u4e86\u4e00\u6155\u611f\u4eba\u81f3\u6df1\u7684\u7f8e\u4e3d\u795e\u8bdd\u2026\u2026\u662f\u975e\u66f2\u76f4\uff0c\u5584\u6076\u60c5\u4ec7\uff0c\u4e00\u5207\u5c3d\u5728\u300a\u4ed9\u4fa3\u60c5\u7f18\u300b\uff01"};
        isTinted = false;
        // translucent black (alpha 0x55)
        overlayColor = 1426063360;
        // A drop 10 long leans (10 << 10) / 1774 = 5 px to the left over its length.
        rainSlantDivisor = 1774;
        rainDrops = new short[200][4];
        rainNeedsInit = true;
        isRaining = false;
        inBattle = false;
        menuLocked = false;
        // Experience and gold multipliers. showReward applies them, and shows "*N" only when the
        // experience bonus is 2 or the gold bonus is 3.
        expBonus = 1;
        goldBonus = 1;
        canToggleEncounter = true;
        mapNames = new String[]{"\u957f\u5b89\u57ce", "\u957f\u5b89\u57ce\u91ce\u5916", "\u91ce\u5916\u6d1e\u7a74",
                "\u957f\u5b89\u57ce\u91ce\u5916", "\u97e9\u6e58\u5b50\u5bb6", "\u4f55\u4ed9\u59d1\u5bb6",
                "\u6c38\u5eb7\u5802", "\u6c38\u5b89\u5ba2\u6808", "\u4e50\u574a", "\u53e4\u5317\u9547",
                "\u9752\u841d\u6797", "\u798f\u5b89\u53bf", "\u9f99\u5bab", "\u5927\u6bbf", "\u8ff7\u96fe\u969c",
                "\u843d\u96c1\u576a", "\u901a\u5929\u5854\u4e00\u5c42", "\u6cdb\u821f\u6e56", "\u4ed9\u4eba\u6e21",
                "\u6df1\u9662\u5927\u5b85", "\u901a\u5929\u5854\u4e8c\u5c42", "\u901a\u5929\u5854\u4e09\u5c42",
                "\u901a\u5929\u5854\u56db\u5c42", "\u8702\u5de2", "\u57ce\u968d\u5e99",
                "\u901a\u5929\u5854\u5916\u56f4", "\u5929\u5ead", "\u4e91\u9704\u5b9d\u6bbf", "\u9ed1\u98ce\u8c37",
                "\u9ed1\u98ce\u5927\u5385", "\u9ed1\u98ce\u4ed3\u623f", "\u9ed1\u98ce\u6b66\u5e93",
                "\u9ed1\u98ce\u540e\u9662", "\u5e9f\u5f03\u7684\u8305\u5c4b", "\u5e9f\u5c4b\u5916\u5c71\u5761",
                "\u8349\u5e99\u6751", "\u8349\u5e99\u6751\u5ba2\u6808", "\u5ba2\u6808\u4e8c\u697c", "\u5ba2\u623f",
                "\u94c1\u5320\u94fa", "\u836f\u5e97", "\u9ed1\u6728\u6797", "\u6cb3\u9633\u57ce",
                "\u6cb3\u9633\u5ba2\u6808", "\u5ba2\u6808\u4e8c\u697c", "\u5ba2\u623f\u4e00", "\u5ba2\u623f\u4e8c",
                "\u6cb3\u9633\u8d4c\u573a", "\u6cb3\u9633\u836f\u5e97", "\u6cb3\u9633\u94c1\u5320\u94fa",
                "\u6cb3\u9633\u57ce\u9556\u5c40", "\u5929\u9999\u9601", "\u5929\u9999\u9601\u4e8c\u697c",
                "\u5929\u9999\u9601\u5bc6\u5ba4", "\u6cb3\u9633\u6c11\u5c45", "\u6843\u82b1\u6797\u5357",
                "\u6843\u82b1\u8c37", "\u6843\u82b1\u6797\u5317", "\u4e91\u9752\u5bb6", "\u94c1\u5320\u94fa",
                "\u836f\u5e97", "\u6c11\u5c45\u4e00", "\u6c11\u5c45\u4e8c", "\u8ff7\u8e2a\u6797",
                "\u5e7d\u6797\u5c0f\u8c37", "\u6697\u6708\u603b\u575b", "\u6697\u6708\u4ed3\u623f",
                "\u6697\u6708\u6b66\u5e93", "\u6697\u6708\u53a2\u623f\u4e00", "\u6697\u6708\u53a2\u623f\u4e8c",
                "\u6697\u6708\u5927\u5802", "\u6697\u6708\u796d\u575b", "\u6b66\u5f53\u540e\u5c71",
                "\u540e\u5c71\u5c71\u6d1e"};
        shopItemNames = new String[]{"\u8d2d\u4e70\u91d1\u94b1", "\u8d2d\u4e70\u706d\u4e16\u4e39", "\u5347\u7ea7\u6cd5\u5b9d",
                "\u89e3\u9664\u88c5\u5907\u9650\u5236", "\u63d0\u5347\u5168\u961f\u7b49\u7ea7",
                "\u5f00\u542f\u91ce\u5916\u4fdd\u5b58", "\u8d2d\u4e70\u91d1\u94a5\u5319"};
        shopItemDescriptions = new String[]{"\u4e00\u6b21\u8d2d\u4e70\uff0c\u589e\u52a02W\u6e38\u620f\u5e01",
                "\u706d\u4e16\u4e39,\u53ef\u4ee5\u79d2\u6740\u5f53\u524d\u6218\u6597\u4e2d\u7684\u4e00\u5207\u654c\u4eba",
                "\u5347\u7ea7\u5f53\u524d\u9636\u6bb5\u6cd5\u5b9d\u52307\u7ea7",
                "\u89e3\u9664\u6240\u6709\u88c5\u5907\u7684\u7b49\u7ea7\u9650\u5236",
                "\u63d0\u5347\u5168\u961f\u5458\u7b49\u7ea7\u589e\u957f\u4e09\u7ea7\u3002\u53ea\u80fd\u63d0\u5347\u56db\u6b21",
                "\u4f7f\u6e38\u620f\u8fdb\u5ea6\u5728\u91ce\u5916\u5730\u56fe\u80fd\u591f\u4fdd\u5b58",
                "\u91d1\u94a5\u5319\u53ef\u4ee5\u5f00\u542f\u5730\u56fe\u4e0a\u7684\u67d0\u4e9b\u5b9d\u7bb1,\u83b7\u5f97\u7279\u6b8a\u9053\u5177\u3002"};
        int[] steps = new int[9];
        steps[1] = 4;
        steps[2] = 5;
        steps[3] = 6;
        steps[4] = 7;
        steps[5] = 8;
        steps[6] = 9;
        steps[7] = 11;
        steps[8] = 13;
        levelSteps = steps;
        creditsRolling = false;
        // All zero until readRecord copies the stored purchase record in.
        data = new byte[5];
        finished = false;
        priceTable = new int[]{1529, 5404, 691, 3706, 659};
        // Indexed by level number; each value is a track for playMusic, so it must lie between 1
        // and 4.
        levelTracks = new byte[]{3, 2, 4, 2, 3, 3, 3, 3, 2, 2, 2, 3, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 3, 2, 2, 3, 3, 3, 3,
                3, 3, 2, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 2, 3, 3, 3, 3, 3, 2, 2, 2, 2,
                2, 2, 2, 2, 2, 2, 2};
        sequenceIndex = 1;
        fontStyle = 0;
        buyConfirm = false;
        // Rows 0 to 4 hold one action pair and a closing (23, 0) pair; row 5 is the battle command
        // table with five actions and a closing pair.
        short[][] table = new short[6][];
        short[] row0 = new short[4];
        row0[0] = 34;
        row0[1] = 2;
        row0[2] = 23;
        table[0] = row0;
        short[] row1 = new short[4];
        row1[0] = 35;
        row1[1] = 1;
        row1[2] = 23;
        table[1] = row1;
        short[] row2 = new short[4];
        row2[0] = 36;
        row2[1] = 3;
        row2[2] = 23;
        table[2] = row2;
        short[] row3 = new short[4];
        row3[0] = 37;
        row3[1] = 4;
        row3[2] = 23;
        table[3] = row3;
        short[] row4 = new short[4];
        row4[0] = 38;
        row4[1] = 5;
        row4[2] = 23;
        table[4] = row4;
        short[] row5 = new short[12];
        row5[0] = 39;
        row5[1] = 6;
        row5[2] = 40;
        row5[3] = 7;
        row5[4] = 40;
        row5[5] = 8;
        row5[6] = 41;
        row5[7] = 9;
        row5[8] = 43;
        row5[9] = 10;
        row5[10] = 23;
        table[5] = row5;
        tableData = table;
        highlightLevelUpRow = false;
        highlightAllRows = false;
        gridCol = 1;
        gridRow = 1;
        gridLeft = 0;
        gridTop = 0;
        gridPitch = 35;
        // Only cells 1, 3, 4, 5 and 7 are set, a cross shape. 809 splits as 809 >> 8 & 0xF = 3
        // (table row 3, action 9) and 809 & 0xFF = 41 (frame 41, or 40 when selected).
        short[] sizes = new short[9];
        sizes[1] = 809;
        sizes[3] = 299;
        sizes[4] = 45;
        sizes[5] = 559;
        sizes[7] = 1073;
        gridCells = sizes;
        timedMessage = false;
        idleTicks = 0;
        currentActor = null;
        // Six entries each; buildTurnOrder writes one per living unit, so each queue fits at most
        // six units.
        turnQueue = new short[6];
        actedQueue = new short[6];
        // -1 so drawBattleScene's mode 0 may build a turn order at once.
        transitionPhase = -1;
        wipeOffset = 15;
        wipeSquareSize = 0;
        textScrollY = 0;
        textScrollTicks = 0;
    }

    /**
     * Draws one frame of rain over the map. Every drop is a white line that falls by its own speed
     * and drifts 3 px left each frame, and a drop that leaves the screen is reseeded above it.
     */
    private static void drawRain(Graphics graphics) {
        // A roll strictly between 10 and 15 fills the screen white for one frame, a lightning
        // flash.
        int roll = MathUtil.randomBetween(0, 50);
        if (roll > 10 && roll < 15) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (rainNeedsInit) {
            // Rebuilds the array if it has been dropped, so scattering never writes into null.
            if (rainDrops == null) {
                rainDrops = new short[200][4];
            }
            for (int i = 0; i < rainDrops.length; ++i) {
                // X starts between 20 and screenWidth + 50, so drops seeded right of the screen
                // drift into view as x falls by 3 each frame.
                BattleScreen.rainDrops[i][0] = (short)MathUtil.randomBetween(20, GameCanvas.screenWidth + 50);
                BattleScreen.rainDrops[i][1] = (short)MathUtil.randomBetween(0, GameCanvas.screenHeight);
                BattleScreen.rainDrops[i][2] = (short)MathUtil.randomBetween(1, 10);
                BattleScreen.rainDrops[i][3] = (short)MathUtil.randomBetween(1, 8);
            }
            rainNeedsInit = false;
        }
        for (int i = 0; i < rainDrops.length; ++i) {
            // a flake that left the screen starts again above it
            if (rainDrops[i][1] > GameCanvas.screenHeight || rainDrops[i][0] < 0) {
                BattleScreen.rainDrops[i][0] = (short)MathUtil.randomBetween(20, GameCanvas.screenWidth + 50);
                BattleScreen.rainDrops[i][1] = -10;
                BattleScreen.rainDrops[i][2] = (short)MathUtil.randomBetween(1, 15);
                BattleScreen.rainDrops[i][3] = (short)MathUtil.randomBetween(3, 10);
            }
            // Advances y by the drop's speed and moves x left by 3; a drop reseeded at y = -10
            // enters from the top.
            rainDrops[i][1] = (short)(rainDrops[i][1] + rainDrops[i][3]);
            rainDrops[i][0] = (short)(rainDrops[i][0] - 3);
            graphics.setColor(16777215);
            // The line runs from the drop point down its length and left by its slant, so longer
            // drops lean further.
            graphics.drawLine(rainDrops[i][0], rainDrops[i][1], rainDrops[i][0] - (rainDrops[i][2] << 10) / rainSlantDivisor, rainDrops[i][1] + rainDrops[i][2]);
        }
    }

    /**
     * Draws a framed panel in one of eight styles. Style 0, 1 and 4 use lines; 3, 6 and 7 use
     * bannerTiles edge and corner frames; 2 tiles a whole-width header; 5 draws a bottom strip
     * from cursorSprite. The body takes colour in every style but 2, which uses its own fixed
     * fill, and 5, which has no fill.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int color, int style) {
        switch (style) {
            case 0: {
                graphics.setColor(color);
                graphics.fillRect(x, y, width + 1, height);
                graphics.setColor(6305288);
                graphics.drawRect(x - 1, y, width + 1, height + 1);
                graphics.setColor(11760929);
                graphics.drawRect(x + 1, y + 2, width - 3, height - 2);
                break;
            }
            case 1: {
                graphics.setColor(color);
                graphics.fillRect(x, y, width + 1, height);
                graphics.setColor(0);
                graphics.drawRect(x, y, width - 1, height);
                graphics.setColor(16753152);
                graphics.drawRect(x + 1, y + 1, width - 3, height - 2);
                break;
            }
            case 7: {
                graphics.setColor(color);
                graphics.fillRect(x, y, width, height);
                // Side tiles are counted by integer division: a height of 100 with 16-px tiles
                // gives 6 tiles, 96 px. The corners are drawn last so they cover the ends.
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 68);
                int rows = height / scratchBounds[3];
                for (int i = 0; i < rows; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 68, x, y + i * scratchBounds[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 69, x + width - scratchBounds[2], y + i * scratchBounds[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 70);
                int cols = width / scratchBounds[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 70, x + i * scratchBounds[2], y, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 71, x + i * scratchBounds[2], y + height - scratchBounds[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 67);
                BattleScreen.bannerTiles.drawLinked(graphics, 67, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 82, x + width - scratchBounds[2], y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 83, x, y + height - scratchBounds[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 84, x + width - scratchBounds[2], y + height - scratchBounds[3], false);
                break;
            }
            case 2: {
                graphics.setColor(2037761);
                // Style 2 fills the full screen width at the top whatever x is, then tiles frame 6
                // across it.
                graphics.fillRect(0, 0, GameCanvas.screenWidth, height);
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 6);
                // The +1 adds a row for any partial remainder; the fills below then cut off what
                // runs past the edges.
                int rows = (height - 3 - 3) / scratchBounds[3] + 1;
                for (int i = 0; i < rows; ++i) {
                    int cols = (GameCanvas.screenWidth - 7 - 7) / scratchBounds[2] + 1;
                    for (int j = 0; j < cols; ++j) {
                        BattleScreen.bannerTiles.drawLinked(graphics, 6, 7 + j * scratchBounds[2], 3 + i * scratchBounds[3], false);
                    }
                }
                // Covers the right strip and everything below height - 3 with the same fill,
                // trimming the tiles that overran.
                graphics.fillRect(GameCanvas.screenWidth - 7, 0, 10, height);
                graphics.fillRect(0, height - 3, GameCanvas.screenWidth, GameCanvas.screenHeight - (height - 3));
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 4);
                int sideCount = (height - 5 - 5) / scratchBounds[3];
                for (int i = 0; i < sideCount; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 4, x + 4, y + 5 + i * scratchBounds[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 5, x + width - 4 - scratchBounds[2], y + 5 + i * scratchBounds[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 2);
                int edgeCount = (width - 10 - 10) / scratchBounds[2];
                for (int i = 0; i < edgeCount; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 2, x + 10 + i * scratchBounds[2], y + 2, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 3, x + 10 + i * scratchBounds[2], y + height - scratchBounds[3] - 3, false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 0);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x, y, false);
                // The right corners reuse frames 0 and 1, drawn with the last flag set and
                // anchored at x + width.
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x + width, y, true);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x, y + height - scratchBounds[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x + width, y + height - scratchBounds[3], true);
                break;
            }
            case 3: {
                graphics.setColor(color);
                graphics.fillRect(x + 4, y + 1, width - 8, height - 1);
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 26);
                int rows = (height - 0) / scratchBounds[3];
                for (int i = 0; i < rows; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 26, x + 4, y + i * scratchBounds[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 27, x + width - 4 - scratchBounds[2], y + i * scratchBounds[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 28);
                int cols = (width - 0) / scratchBounds[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 28, x + i * scratchBounds[2], y, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 29, x + i * scratchBounds[2], y + height - scratchBounds[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 22);
                BattleScreen.bannerTiles.drawLinked(graphics, 22, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 23, x + width - scratchBounds[2], y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 24, x, y + height - scratchBounds[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 25, x + width - scratchBounds[2], y + height - scratchBounds[3], false);
                break;
            }
            case 4: {
                graphics.setColor(color);
                graphics.fillRect(x, y, width, height);
                graphics.setColor(0);
                graphics.drawLine(x, y, x + width, y);
                graphics.drawLine(x, y + height, x + width, y + height);
                graphics.setColor(10708506);
                graphics.drawLine(x, y + 1, x + width, y + 1);
                graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                graphics.setColor(12816947);
                graphics.drawRect(x + 1, y + 3, width - 4, height - 6);
                graphics.drawRect(x + 1, y + 3, 4, 4);
                graphics.drawRect(x + width - 7, y + 3, 4, 4);
                graphics.drawRect(x + 1, y + height - 7, 4, 4);
                graphics.drawRect(x + width - 7, y + height - 7, 4, 4);
                break;
            }
            case 5: {
                // Style 5 ignores x, y, width, height and color and always spans the bottom of the
                // screen.
                BattleScreen.cursorSprite.computeBounds(scratchBounds, 2);
                int cols = GameCanvas.screenWidth / scratchBounds[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.cursorSprite.drawLinked(graphics, 2, 10 + i * scratchBounds[2], GameCanvas.screenHeight - scratchBounds[3] - 2, false);
                }
                BattleScreen.cursorSprite.computeBounds(scratchBounds, 0);
                BattleScreen.cursorSprite.drawLinked(graphics, 0, 0, GameCanvas.screenHeight - scratchBounds[3], false);
                BattleScreen.cursorSprite.drawLinked(graphics, 1, GameCanvas.screenWidth - scratchBounds[2], GameCanvas.screenHeight - scratchBounds[3], false);
                break;
            }
            case 6: {
                graphics.setColor(color);
                // Style 6 fills only the interior, inset 7 px left and right and 5 px top and
                // bottom, so the tiled frame sits outside it.
                graphics.fillRect(x + 7, y + 5, width - 7 - 7, height - 5 - 5);
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 4);
                int rows = (height - 5 - 5) / scratchBounds[3];
                for (int i = 0; i < rows; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 4, x + 4, y + 5 + i * scratchBounds[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 5, x + width - 4 - scratchBounds[2], y + 5 + i * scratchBounds[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 2);
                int cols = (width - 10 - 10) / scratchBounds[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 2, x + 10 + i * scratchBounds[2], y + 2, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 3, x + 10 + i * scratchBounds[2], y + height - scratchBounds[3] - 3, false);
                }
                BattleScreen.bannerTiles.computeBounds(scratchBounds, 0);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x + width, y, true);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x, y + height - scratchBounds[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x + width, y + height - scratchBounds[3], true);
            }
        }
    }

    // Runs one loading step for the given level and returns the step reached; step -1 runs all steps
    static int loadLevelStep(int level, int step) {
        // Steps in order: 0 resets the battle state; 10 to 9+imageFileCount load the level's
        // images; 10+imageFileCount loads the map and starts its music. Every other step just
        // returns.
        try {
            if (step == -1) {
                // Mode -1 runs the steps itself: each result plus one is the next step, so step 0
                // jumps to 10, until the count passes 130.
                for (int i = 0; i <= 130; i = loadLevelStep(level, i), i++) {}
                return 130;
            }
            if (step == 0) {
                // Returns 9 so a caller that adds one continues at the first image step, 10.
                BattleUnit.resetBattleState();
                return 9;
            }
            if (step >= 10 && step < 10 + imageFileCount) {
                int imageIndex = step - 10;
                // Loads the image only when its flag bit for this level is set; images already
                // loaded stay as they are.
                if (MathUtil.hasBit(flags, imageIndex * levelCount + level)) {
                    BattleScreen.loadImage(imageIndex);
                }
                return step;
            }
            if (step == 10 + imageFileCount) {
                // The map comes from resource /l<level>; currentLevel changes only after it has
                // loaded.
                DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer("/l").append(level).toString()));
                TileMap.loadMap(dataInputStream);
                dataInputStream.close();
                currentLevel = level;
                playMusic(levelTracks[level], -1);
                return step;
            }
            if (step <= 1 + imageFileCount) {
                return step;
            }
            return step;
        }
        catch (Exception exception) {
            // Any failure returns 0, so a caller adding one carries on from step 1.
            return 0;
        }
    }

    /**
     * Sets per-instance layout values only; no resource is loaded until init.
     */
    public BattleScreen() {
        String[] shopMenu = new String[]{"\u8d2d\u4e70\u91d1\u94b1", "\u8d2d\u4e70\u7b49\u7ea7", "\u4e09\u500d\u91d1\u94b1", "\u53cc\u500d\u7ecf\u9a8c", "\u89e3\u9664\u7b49\u7ea7\u4e0a\u9650", "\u4e0d\u9047\u654c", "\u8fdb\u5165\u795e\u5668\u5546\u5e97"};
        this.cellPadding = 4;
        this.cellSize = 6 * this.cellPadding;
        frameBounds = new int[6];
        this.currentMinType = 146;
        this.panelHeight = 40;
        this.orderX = 0;
        this.orderSlot = 0;
        this.orderUnit = null;
        this.targetSide = 0;
        this.faceBounds = new int[6];
    }

    /**
     * Must run before the first renderScene. It loads the purchase record, hit boxes, the object
     * pool, key bindings, cfg, strings, sprites, fonts, music, the two text lists and the cover
     * image, in that order.
     */
    public final void init() {
        this.readRecord();
        System.out.println(new StringBuffer("data[4]+ = ").append(data[4]).toString());
        GameCanvas.resolveOffsets(layoutTable);
        TileMap.initBuffer(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameObject.initPools(60, 10);
        // Each of the 60 pool slots gets its own BattleUnit, so every spawned object is one.
        for (int i = 0; i < 60; ++i) {
            GameObject.registerSlot(i, new BattleUnit());
        }
        for (int i = 0; i < keyBindings.length; ++i) {
            GameCanvas.setKeys(i, keyBindings[i]);
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/cfg"));
            // cfg is read in a fixed order: sprite count, image count, level count, the
            // image/level flag bits, animation data, tables, fonts. That order must match the
            // file.
            BattleScreen.sprites = new Sprite[BattleScreen.spriteCount = dataInputStream.readByte()];
            BattleScreen.images = new Image[BattleScreen.imageFileCount = dataInputStream.readByte()];
            BattleScreen.levelCount = dataInputStream.readByte();
            BattleScreen.flags = MathUtil.readBitSet(dataInputStream, BattleScreen.imageFileCount * BattleScreen.levelCount);
            GameObject.loadAnimData(dataInputStream);
            MathUtil.readTables(dataInputStream);
            BattleScreen.loadFonts(dataInputStream);
            dataInputStream.close();
            this.loadStrings();
            this.loadSprites();
            // The UI sheet is whichever sprite object type 113 uses; selectionMarker below is
            // spawned from the same type.
            bannerTiles = sprites[GameObject.spriteIndexOf(113)];
            buffIcons = sprites[1];
            cursorSprite = sprites[2];
            portraitSheet0 = portraitSheet1 = portraitSheet2 = portraitSheet3 = portraitSheet4 = sprites[5];
            selectionMarker = GameObject.spawnStatic(113, 57, 0, 0);
            this.loadSounds();
            // Each font is bound to the sprite named by glyphMap[0], and that sprite's image is
            // loaded now, so text can be drawn before any level is loaded.
            for (int i = 0; i < BattleScreen.fonts.length; ++i) {
                BattleScreen.fonts[i].setSprite(BattleScreen.sprites[BattleScreen.fonts[i].glyphMap[0]]);
                BattleScreen.loadImage(BattleScreen.fonts[i].sprite.imageIndex);
            }
            // listMenu serves the table dialogs, item lists and shop; dialog serves conversations
            // and the intro.
            listMenu = new EquipList(0, null, fonts[4], GameCanvas.font);
            dialog = new ScrollableList(20, 0, GameCanvas.font);
            BattleScreen.splashImage = Image.createImage("/fengmian320.png");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        TileMap.noop();
    }

    public static void finish() {
        BattleScreen.finished = true;
    }

    /**
     * Reads /p.jsc: an unsigned short string count, then for each string an unsigned short length
     * and that many UTF-16 chars.
     */
    private void loadStrings() throws IOException {
        int length;
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/p.jsc"));
        int count = dataInputStream.readShort() & 0xFFFF;
        labels = new String[count];
        for (int i = 0; i < count; ++i) {
            length = dataInputStream.readShort() & 0xFFFF;
            for (int j = 0; j < length; ++j) {
                charBuffer[j] = dataInputStream.readChar();
            }
            BattleScreen.labels[i] = new String(charBuffer, 0, length);
        }
        dataInputStream.close();
    }

    /**
     * Reads spriteCount sprite definitions from /a in order, so sprite i is the i-th record.
     */
    private void loadSprites() throws IOException {
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/a"));
        for (int i = 0; i < BattleScreen.spriteCount; ++i) {
            BattleScreen.sprites[i] = new Sprite();
            BattleScreen.sprites[i].load(dataInputStream);
        }
        dataInputStream.close();
    }

    /**
     * An unsigned count byte; a count of 0 leaves fonts unassigned.
     */
    private static void loadFonts(DataInputStream dataInputStream) throws IOException {
        int count;
        if ((count = dataInputStream.readByte() & 0xFF) > 0) {
            BattleScreen.fonts = new BitmapFont[count];
            for (int i = 0; i < count; ++i) {
                BattleScreen.fonts[i] = BitmapFont.load(dataInputStream, sprites);
            }
            return;
        }
    }

    /**
     * Loads /c<index> only if it is not already present. Index 0 is never loaded here.
     */
    public static void loadImage(int index) {
        if (BattleScreen.images[index] == null && index != 0) {
            BattleScreen.images[index] = GameCanvas.loadImage(new StringBuffer("/c").append(index).toString());
        }
    }

    /**
     * Drops the reference so the next loadImage of this index loads it again.
     */
    public static void unloadImage(int index) {
        BattleScreen.images[index] = null;
    }

    private void drawSlotList(Graphics g) {
        // Each slot holds three text lines: title, map name, party.
        this.slotHeight = GameCanvas.font.getHeight() * 3 + 15;
        drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 25, 9860155, 2);
        UiHelper.drawBottomBar(g, 1);

        for(int slot = 0; slot < 3; ++slot) {
            // The slot under the cursor gets the lighter fill 15920805.
            if(slot == cursor) {
                drawPanel(g, GameCanvas.centerX - (this.slotWidth >> 1), this.slotTop + slot * this.slotHeight, this.slotWidth, this.slotHeight, 15920805, 6);
            } else {
                drawPanel(g, GameCanvas.centerX - (this.slotWidth >> 1), this.slotTop + slot * this.slotHeight, this.slotWidth, this.slotHeight, 13352821, 6);
            }

            g.setColor(0);
            g.drawString(this.slotTitles[slot], GameCanvas.centerX, this.slotTop + 7 + slot * this.slotHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(this.slotInfo[slot], GameCanvas.centerX, this.slotTop + 7 + slot * this.slotHeight + GameCanvas.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
            g.drawString(this.slotDetails[slot], GameCanvas.centerX, this.slotTop + 7 + slot * this.slotHeight + (GameCanvas.font.getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
        }

        // 16384 moves the cursor back and 16385 forward, wrapping between slot 0 and slot 2.
        if(GameCanvas.wasKeyPressed(16384) && --cursor < 0) {
            cursor = 2;
        }

        if(GameCanvas.wasKeyPressed(16385) && ++cursor > 2) {
            cursor = 0;
        }

        // Touch handling runs while the pointer is active or key 16390 is held.
        if(!GameCanvas.pointerIdle || GameCanvas.isKeyHeld(16390)) {
            for(int slot = 0; slot < 3; ++slot) {
                UiHelper.setRect(UiHelper.rectBuffer, GameCanvas.centerX - (this.slotWidth >> 1), this.slotTop + slot * this.slotHeight, GameCanvas.centerX - (this.slotWidth >> 1) + this.slotWidth, this.slotTop + slot * this.slotHeight + this.slotHeight);
                if(GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                    // A first tap on a slot selects it; a tap on the already selected slot
                    // confirms it.
                    if(slot != cursor) {
                        cursor = slot;
                    } else {
                        confirmPending = true;
                    }
                }
            }

            // back button in the lower right corner
            UiHelper.setRect(UiHelper.rectBuffer, GameCanvas.screenWidth - (UiHelper.charWidth << 1) - UiHelper.charWidth / 2, GameCanvas.screenHeight - UiHelper.lineHeight, GameCanvas.screenWidth - (UiHelper.charWidth << 1) - UiHelper.charWidth / 2 + (UiHelper.charWidth << 1), GameCanvas.screenHeight);
            if(GameCanvas.pointerInside(UiHelper.rectBuffer) || GameCanvas.wasKeyPressed(16390)) {
                // Back goes to slotsBackScene. When that is the title, returnFlag picks title row
                // 0 or 1; otherwise the title cursor is set to row 1.
                switchScene(slotsBackScene, 0);
                if(slotsBackScene == 23) {
                    titleCursor = returnFlag ? 0 : 1;
                    return;
                }
                titleCursor = 1;
            }
        }

        // fire, the left soft key or a second touch on the slot loads it; an empty slot loads nothing
        if(GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) {
            confirmPending = true;
        }

        // The flag is cleared before loading, so a failed load of an empty slot is not retried
        // every frame.
        if(confirmPending) {
            confirmPending = false;
            loadSlot();
        }
    }

    // Loads the slot under the cursor: event flags, script variables and record 2, the tasks and person states, then
    // level saveData[2] through the loading scene, where onMapLoaded (pauseType -2) spawns the party from the save
    // at its own position (no spawn point), with no script running (a lost script battle left its lock). False for
    // an empty slot.
    private static boolean loadSlot() {
        // loadGame returns false when the slot holds no save, and nothing else is touched.
        if(!BattleUnit.loadGame(saveRecordNames[cursor], cursor, 1, null)) {
            return false;
        }

        // Tasks and person states come from stores named after the same slot, after the main
        // record.
        BattleUnit.loadTasks(saveRecordNames[cursor]);
        loadPersonState(saveRecordNames[cursor]);
        BattleUnit.spawnPointId = -1;
        BattleUnit.scriptLocked = false;
        TileMap.pauseType = -2;
        nextLevel = BattleUnit.saveData[2];
        loadProgress = 0;
        switchScene(2);
        return true;
    }

    /**
     * Builds the three slot texts from record 2 of each slot store, without loading the game.
     */
    private void loadSlotTexts() {
        for(int slot = 0; slot < 3; ++slot) {
            this.slotDetails[slot] = "";
            // A positive result means the record was read into BattleUnit.saveData. saveData[2] is
            // then the map index and saveData[0] the party size.
            if(GameCanvas.accessRecord(saveRecordNames[slot], false, 2, BattleUnit.saveData, 0, BattleUnit.saveData.length) > 0) {
                this.slotInfo[slot] = mapNames[BattleUnit.saveData[2]];

                for(int unit = 0; unit < BattleUnit.saveData[0]; ++unit) {
                    // each unit takes 61 bytes of the saved record
                    byte unitType = BattleUnit.saveData[unit * 61 + 7];
                    byte unitLevel = BattleUnit.saveData[unit * 61 + 16];
                    // The name comes from labels via column 7 of the unit type's stat template.
                    this.slotDetails[slot] = this.slotDetails[slot] + " " + labels[GameTables.statTemplates[unitType][7]] + unitLevel + "级";
                }
            } else {
                this.slotInfo[slot] = "\u5b58\u6863\u4e3a\u7a7a";
            }
        }

    }

    /**
     * Reads record 1 of <prefix>personstate into BattleUnit.savedStats. An empty store leaves
     * savedStats unchanged.
     */
    private static void loadPersonState(String prefix) {
        try {
            // Opening with true creates the store, so a missing store reads as empty.
            RecordStore store = RecordStore.openRecordStore(prefix + "personstate", true);
            if(store.getNumRecords() == 0) {
                store.closeRecordStore();
                return;
            }

            try {
                // Shorts are read row by row in savedStats order, the same order savePersonState
                // writes.
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream input = new DataInputStream(byteStream);

                for(int i = 0; i < BattleUnit.savedStats.length; ++i) {
                    for(int j = 0; j < BattleUnit.savedStats[i].length; ++j) {
                        BattleUnit.savedStats[i][j] = input.readShort();
                    }
                }
            } catch (Exception ignored) {
                ;
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes all of BattleUnit.savedStats as shorts, row by row, into record 1 of
     * <prefix>personstate.
     */
    public static void savePersonState(String prefix) {
        try {
            RecordStore store = RecordStore.openRecordStore(prefix + "personstate", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);

            try {
                for(int i = 0; i < BattleUnit.savedStats.length; ++i) {
                    for(int j = 0; j < BattleUnit.savedStats[i].length; ++j) {
                        output.writeShort(BattleUnit.savedStats[i][j]);
                    }
                }
            } catch (Exception ignored) {
                ;
            }

            byte[] bytes = byteStream.toByteArray();
            try {
                // The first save adds record 1; later saves overwrite it.
                if(store.getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Treasure detail page for the party member at UiHelper.selectedIndex: level and experience,
     * then the treasure's stage, grade, bonuses and progress. Confirm starts the payment for order
     * id 2.
     */
    private void drawDetailPage(Graphics g) {
        int panelWidth = GameCanvas.screenWidth - (UiHelper.gap << 1);
        int[] arrowBounds = new int[6];
        int[] infoBounds = new int[6];
        int[] barLabelBounds = new int[6];
        int[] iconBounds = new int[6];
        int boxHeight = UiHelper.lineHeight + 2;
        String[] numerals = new String[] {"\u96f6", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03"};
        String[] suffixes = new String[] {"\u9636", "\u7ea7", "\u66b4", "\u901f", "\u81ea\u8eab\u6280\u80fd", "\u6cd5\u5b9d\u6280\u80fd"};
        UiHelper.drawBackground(g);
        // The same slot is read again at confirm time, so the payment applies to the unit shown.
        BattleUnit unit = BattleUnit.unitSlots[0][UiHelper.selectedIndex];
        drawPanel(g, (GameCanvas.screenWidth - currentMinType) / 2, UiHelper.gap, currentMinType, panelHeight, 13352821, 3);
        bannerTiles.computeBounds(frameBounds, 8);
        bannerTiles.drawLinked(g, 8, (GameCanvas.screenWidth - frameBounds[2]) / 2, UiHelper.gap * 3, false);
        bannerTiles.computeBounds(frameBounds, 17);
        bannerTiles.drawLinked(g, 17, (GameCanvas.screenWidth - currentMinType) / 2 - frameBounds[2] + UiHelper.gap * 3, UiHelper.gap * 3, false);
        bannerTiles.drawLinked(g, 18, (GameCanvas.screenWidth - currentMinType) / 2 + currentMinType - UiHelper.gap * 3, UiHelper.gap * 3, false);
        fonts[3].drawString("\u6cd5\u5b9d", g, (GameCanvas.screenWidth - (UiHelper.labelWidth << 1)) / 2, UiHelper.gap << 1, 20);
        drawPanel(g, UiHelper.gap, (UiHelper.gap << 2) + frameBounds[3], panelWidth, 60, 13352821, 3);
        g.setColor(7296039);
        g.fillRect(UiHelper.gap << 2, UiHelper.gap * 6 + frameBounds[3], panelWidth - UiHelper.gap * 6, 60 - (UiHelper.gap << 2));
        bannerTiles.computeBounds(arrowBounds, 14);
        bannerTiles.drawLinked(g, 14, UiHelper.gap, (UiHelper.gap << 2) + frameBounds[3] + 20, false);
        bannerTiles.drawLinked(g, 15, UiHelper.gap + panelWidth - arrowBounds[2], (UiHelper.gap << 2) + frameBounds[3] + 20, false);
        UiHelper.leftArrow.centerOn(UiHelper.gap * 6, (UiHelper.gap << 2) + frameBounds[3] + 20);
        UiHelper.rightArrow.centerOn(UiHelper.gap + panelWidth - arrowBounds[2] - UiHelper.gap * 5, (UiHelper.gap << 2) + frameBounds[3] + 20);
        UiHelper.leftArrow.drawAndAdvance(g, 0, 0);
        UiHelper.rightArrow.drawAndAdvance(g, 0, 0);
        // The face frame is attributes[8] and the name label attributes[7].
        bannerTiles.drawLinked(g, unit.attributes[8], (GameCanvas.screenWidth - currentMinType) / 2 + UiHelper.gap * 3, panelHeight + UiHelper.gap * 5, false);
        bannerTiles.drawLinked(g, 7, (GameCanvas.screenWidth - currentMinType) / 2 + UiHelper.gap, panelHeight + (UiHelper.gap << 3) + 3, false);
        fonts[3].drawString(new StringBuffer().append(labels[unit.attributes[7]]).toString(), g, (GameCanvas.screenWidth - currentMinType) / 2 + UiHelper.gap * 3, panelHeight + UiHelper.gap * 9, 20);
        g.setColor(15920805);
        fonts[3].drawString("\u7b49\u7ea7", g, GameCanvas.screenWidth / 2 - UiHelper.gap, panelHeight + UiHelper.gap * 5, 0);
        // Level is attributes[0]; the next line shows experience attributes[1] against expTable at
        // that level.
        fonts[3].drawString(new StringBuffer().append(unit.attributes[0]).toString(), g, GameCanvas.screenWidth / 2 + UiHelper.gap * 5, panelHeight + UiHelper.gap * 5 + 2, 0);
        fonts[3].drawString("\u7ea7\u9a8c", g, GameCanvas.screenWidth / 2 - UiHelper.gap, panelHeight + UiHelper.gap * 9, 0);
        fonts[3].drawString(new StringBuffer().append(unit.attributes[1]).append("/").append(GameTables.expTable[unit.attributes[0]]).toString(), g, GameCanvas.screenWidth / 2 + UiHelper.gap * 5, panelHeight + UiHelper.gap * 9 + 2, 0);
        drawPanel(g, UiHelper.gap, (UiHelper.gap << 1) + frameBounds[3] + 60, panelWidth, 120, 13352821, 3);
        g.setColor(7296039);
        g.fillRect(UiHelper.gap << 2, (UiHelper.gap << 2) + frameBounds[3] + 60, panelWidth - UiHelper.gap * 6, 120 - (UiHelper.gap << 2));
        bannerTiles.computeBounds(infoBounds, 13);
        bannerTiles.drawLinked(g, 13, (GameCanvas.screenWidth - infoBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, false);
        // A treasure is drawn only when attributes[33] holds a nonzero item id.
        if(unit.attributes[33] > 0) {
            buffIcons.computeBounds(iconBounds, 72);
            buffIcons.drawLinked(g, 72, (GameCanvas.screenWidth - iconBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, false);
            // The treasure icon frame comes from column 11 of its 14-short item row.
            buffIcons.drawLinked(g, GameTables.itemParams[unit.attributes[33] * 14 + 11], (GameCanvas.screenWidth - iconBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, false);
            g.setColor(13352821);
            g.fillRect(UiHelper.gap * 5, UiHelper.gap * 5 + frameBounds[3] + 60, 50, boxHeight);
            g.fillRect(UiHelper.gap * 5, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 50, boxHeight);
            g.fillRect(GameCanvas.screenWidth - UiHelper.gap * 5 - 50, UiHelper.gap * 5 + frameBounds[3] + 60, 50, boxHeight);
            g.fillRect(GameCanvas.screenWidth - UiHelper.gap * 5 - 50, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 50, boxHeight);
            bannerTiles.computeBounds(barLabelBounds, 58);
            bannerTiles.drawLinked(g, 58, (GameCanvas.screenWidth - infoBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3], false);
            // The threshold index is grade - 1 + stage * 7; stage 2 grade 3 gives 16. The bar is
            // experience * 100 / threshold percent full.
            UiHelper.drawProgressBar(g, 2933855, (GameCanvas.screenWidth - infoBounds[2]) / 2 + barLabelBounds[2], UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3] + 2, infoBounds[2] - barLabelBounds[2], UiHelper.gap, unit.levelState[2] * 100 / BattleUnit.expThresholds[unit.levelState[1] - 1 + unit.levelState[0] * 7]);
            fonts[4].drawString(new StringBuffer(String.valueOf(unit.levelState[2])).append("/").append(BattleUnit.expThresholds[unit.levelState[1] - 1 + unit.levelState[0] * 7]).toString(), g, (GameCanvas.screenWidth - infoBounds[2]) / 2 + barLabelBounds[2] + UiHelper.gap, UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3], 0);
            g.setColor(0);
            // levelState[0] and levelState[1] index the eight-entry numeral array, so both must
            // stay between 0 and 7.
            g.drawString(new StringBuffer(String.valueOf(numerals[unit.levelState[0]])).append(suffixes[0]).toString(), UiHelper.gap * 5 + (50 - (UiHelper.charWidth << 1)) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, 0);
            g.drawString(new StringBuffer(String.valueOf(numerals[unit.levelState[1]])).append(suffixes[1]).toString(), GameCanvas.screenWidth - UiHelper.gap * 5 - 50 + (50 - (UiHelper.charWidth << 1)) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, 0);
            g.drawString(new StringBuffer("+").append(unit.levelState[3]).append("%").append(suffixes[2]).toString(), UiHelper.gap * 5 + 25, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 17);
            g.drawString(new StringBuffer("+").append(unit.levelState[4]).append(suffixes[3]).toString(), GameCanvas.screenWidth - UiHelper.gap * 5 - 50 + 25, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 17);
            g.setColor(15920805);
            g.drawString(labels[GameTables.itemParams[unit.attributes[33] * 14 + 6]], (GameCanvas.screenWidth - labels[GameTables.itemParams[unit.attributes[33] * 14 + 6]].length() * UiHelper.charWidth) / 2, UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3] + (UiHelper.gap << 1), 0);
        }

        g.setColor(16776960);
        g.drawString("\u786e\u5b9a", 3, GameCanvas.screenHeight - 2, 36);
        g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 2, 40);
        BattleUnit selected;
        // Pays only when the right soft key was not pressed, the grade is below 7 and a treasure
        // is held. A maxed treasure ignores confirm.
        if(!GameCanvas.wasKeyPressed(16390) && (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) && (selected = BattleUnit.unitSlots[0][UiHelper.selectedIndex]).levelState[1] != 7 && selected.attributes[33] != 0) {
            PurchaseMessages.startPayment(GameMidlet.midlet, treasurePayPrompt, 2, 2, -6, -7, this, "BX", true);
            return;
        }

    }

    /**
     * Maps a paid-shop row to its payment. Rows 3, 4 and 5 are offered only while data says they
     * are not yet owned or used up; row 2 opens the treasure page instead of paying.
     */
    private void handleMenuAction(int action) {
        switch (action) {
        case 0:
            PurchaseMessages.startPayment(GameMidlet.midlet, firstPayPrompt, 2, 0, -6, -7, this, "BX", true);
            return;
        case 1:
            PurchaseMessages.startPayment(GameMidlet.midlet, secondPayPrompt, 2, 1, -6, -7, this, "BX", true);
            return;
        case 2:
            // The page arrows are spawned once and reused.
            if(UiHelper.leftArrow == null) {
                UiHelper.leftArrow = GameObject.spawnStatic(113, 55, 0, 0);
            }

            if(UiHelper.rightArrow == null) {
                UiHelper.rightArrow = GameObject.spawnStatic(113, 56, 0, 0);
            }

            UiHelper.leftArrow.setFrame(39, 15);
            UiHelper.rightArrow.setFrame(38, 15);
            bannerTiles.computeBounds(boundsArr, 39);
            // 50 tells renderScene case 5 to draw drawDetailPage instead of the list.
            animOffset = 50;
            return;
        case 3:
            // Once data[3] is 1, this row does nothing.
            if(data[3] != 1) {
                PurchaseMessages.startPayment(GameMidlet.midlet, fourthPayPrompt, 2, 3, -6, -7, this, "BX", false);
                return;
            }
            break;
        case 4:
            System.out.println("data[4] = " + data[4]);
            // data[4] counts boosts, so at most three are sold: 0, 1 and 2 still pass.
            if(data[4] < 3) {
                PurchaseMessages.startPayment(GameMidlet.midlet, fifthPayPrompt, 2, 4, -6, -7, this, "BX", true);
                return;
            }
            break;
        case 5:
            if(data[2] != 1) {
                PurchaseMessages.startPayment(GameMidlet.midlet, sixthPayPrompt, 2, 5, -6, -7, this, "BX", true);
                return;
            }
            break;
        case 6:
            PurchaseMessages.startPayment(GameMidlet.midlet, seventhPayPrompt, 2, 6, -6, -7, this, "BX", true);
            return;
        case 7:
            PurchaseMessages.startPayment(GameMidlet.midlet, eighthPayPrompt, 2, 7, -6, -7, this, "BX", true);
            break;
        default:
            break;
        }
    }

    // Paid shop: the goods and the description of the one under the cursor (shopIndex); fire, the left soft key or a
    // second touch on a row pays for it, the right soft key goes back to the world
    private void drawPaidShop(Graphics g) {
        // Rows are font height plus 8 px, starting 30 px from the top.
        int rowHeight = UiHelper.lineHeight + 8;
        int top = 30;
        int choice = -1;
        UiHelper.drawBackground(g);
        g.setColor(16776960);
        g.drawString("\u5546\u57ce", GameCanvas.centerX, 8, 17);
        // The description panel sits right under the last row, so it moves with the row count.
        UiHelper.drawOptionList(g, shopItemNames, 20, top, GameCanvas.screenWidth - 40, rowHeight, shopItemNames.length, shopIndex);
        drawPanel(g, 15, top + rowHeight * shopItemNames.length + 5, GameCanvas.screenWidth - 30, 80, 7296039, 1);
        drawText(g, shopItemDescriptions[shopIndex], 25, top + rowHeight * shopItemNames.length + 12, GameCanvas.screenWidth - 50, 66, 16777215, false);
        GameCanvas.applyClip(g);
        UiHelper.drawBottomBar(g, 0);
        // While a dialog is open, renderScene draws it and this list takes no input.
        if (dialogOpen) {
            return;
        }
        // Up and down wrap between the first and the last row.
        if (GameCanvas.wasKeyPressed(32768) && --shopIndex < 0) {
            shopIndex = shopItemNames.length - 1;
        }
        if (GameCanvas.wasKeyPressed(32769) && ++shopIndex >= shopItemNames.length) {
            shopIndex = 0;
        }
        if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) {
            choice = shopIndex;
        }
        // A tap on the selected row buys it; a tap on another row only selects it.
        for (int i = 0; i < shopItemNames.length; ++i) {
            UiHelper.setRect(UiHelper.rectBuffer, 20, top + (rowHeight - 1) * i, GameCanvas.screenWidth - 20, top + (rowHeight - 1) * (i + 1));
            if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                if (shopIndex == i) {
                    choice = i;
                }
                shopIndex = i;
            }
        }
        // The right soft key wins over any purchase chosen in the same frame.
        if (GameCanvas.wasKeyPressed(16390)) {
            switchScene(7);
        } else if (choice >= 0) {
            this.handleMenuAction(choice);
        }
    }

    /**
     * Adds data as a new record; callers call it only when the store is empty, so it becomes
     * record 1.
     */
    private void createRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("RMSSEND", true);
            this.recordStore.addRecord(data, 0, data.length);
            this.recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the five bytes of record 1 into data, or writes the current zeros when the store is
     * empty. Errors are printed and leave data as it was.
     */
    private void readRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("RMSSEND", true);
            // createRecord opens and closes the store itself; MicroEmulator does not count nested opens
            if(this.recordStore.getNumRecords() == 0) {
                this.recordStore.closeRecordStore();
                this.createRecord();
            } else {
                byte[] record = this.recordStore.getRecord(1);
                data[0] = record[0];
                data[1] = record[1];
                data[2] = record[2];
                data[3] = record[3];
                data[4] = record[4];
                this.recordStore.closeRecordStore();
            }

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores data as record 1, creating it when the store is empty; onPayResult calls it after
     * each successful purchase.
     */
    private void updateRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("RMSSEND", true);
            if(this.recordStore.getNumRecords() == 0) {
                this.recordStore.closeRecordStore();
                this.createRecord();
            } else {
                this.recordStore.setRecord(1, data, 0, data.length);
                this.recordStore.closeRecordStore();
            }

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Scene 17 list over the map. Modes 0 and 1 are a three-row skill list with a description
	 * panel; mode 2 is the bag. Choosing a skill or item switches to scene 7 with a
	 * target-selection battle mode; the right soft key returns to the command grid.
	 */
	private void drawActionMenu(Graphics graphics, int mode) {

		switch (mode) {
		case 0:
		case 1: {
			TileMap.render(graphics);
			// The 160x220 box is centred on the screen.
			int left = GameCanvas.centerX - 80, top;
			drawPanel(graphics, left, top = GameCanvas.centerY - 110, 160, 220, 15920805, 3);
			int rowHeight = GameCanvas.font.getHeight() + 15;
			// The description panel fills the box below the three rows.
			drawPanel(graphics, left + 10, top + 15 + rowHeight * 3, 140, 190 - rowHeight * 3, 14798467, 1);

			// fire or the left soft key takes the selected row, as a tap on it does
			boolean confirm = GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389);
			if (!GameCanvas.pointerIdle || confirm) {
				for (int i = 0; i < 3; i++) {
					UiHelper.setRect(UiHelper.rectBuffer, left + 10, top + 10 + i * rowHeight, left + 10 + 160 - 20,
							top + 10 + i * rowHeight + rowHeight);
					// A confirm key acts on skillRow as if that row had been tapped a second time.
					if (confirm && i == skillRow || GameCanvas.pointerInside(UiHelper.rectBuffer)) {
						if (i == skillRow) {
							switch (menuCategory) {
							case 0:
							case 1: {
								// Own skills come from attributes[38 + index] (count at [37]);
								// treasure skills from treasureSkills[1 + index] (count at [0]).
								currentSkill = menuCategory == 0 ? currentActor.attributes[38 + pageOffset
										+ skillRow] : currentActor.treasureSkills[1 + pageOffset + skillRow];
								targetsEnemies = GameTables.skillTable[currentSkill] [5] == 1;
								short count = menuCategory == 0 ? currentActor.attributes[37]
										: currentActor.treasureSkills[0];
								// 魔法消耗随等级增加
								int cost = GameTables.skillTable[currentSkill] [6]
										+ currentActor.attributes[0] * 5 - 5;
								// With base cost 10 at level 4 the cost is 10 + 20 - 5 = 25; the
								// skill is used only if attribute 13 is at least that and the list
								// is not empty.
								if (currentActor.getAttribute(13) >= cost
										&& count != 0) {
									pageOffset = 0;
									skillRow = 0;
									targetSide = GameTables.skillTable[currentSkill] [5] == 1 ? 1
											: 0;
									// The target cursor starts on the first living unit of the
									// side the skill aims at.
									selTarget = BattleUnit.findFirstAlive(targetSide,
											false);
									battleMode = 6;
									// The return to scene 7 hands control to drawBattleScene mode
									// 6 on the next frame.
									switchScene(7, 0);
									if (targetSide == 1) {
										selectionMarker.setFrame(57, 15);
									} else {
										selectionMarker.setFrame(59, 15);
									}
								}
								// The message opens over scene 17, which then draws only the
								// dialog until it closes.
								if (currentActor.getAttribute(13) < cost&& count != 0) {
									showMessage("魔法值不足!");
								}
								break;
							}
							}
						} else if (skillRow != i) {
							skillRow = i;
						}
					}
				}
			}
			// Moving up past row 0 stays on row 0 and scrolls the page back by one.
			if (GameCanvas.wasKeyPressed(32768) && --skillRow < 0) {
				skillRow = 0;
				if (pageOffset > 0) {
					pageOffset--;
				}
			}
			// With 5 skills, skillRow 2 and pageOffset 0, down moves pageOffset to 1 and shows
			// skills 1 to 3. At pageOffset 2 the last skill is on row 2 and the page stops.
			if (GameCanvas.wasKeyPressed(32769)) {
				if (++skillRow > (mode == 0 ? currentActor.attributes[37] - 1
						: currentActor.treasureSkills[0] - 1)) {
					skillRow = mode == 0 ? currentActor.attributes[37] - 1
							: currentActor.treasureSkills[0] - 1;
				} else if (skillRow > 2) {
					skillRow = 2;
					if (pageOffset + skillRow < (mode == 0 ? currentActor.attributes[37] - 1
							: currentActor.treasureSkills[0] - 1)) {
						pageOffset++;
					}
				}
			}
			for (int i = 0; i < 3; i++) {
				if (i == skillRow) {
					drawPanel(graphics, left + 10, top + 10 + i * rowHeight, 140, rowHeight, 15920805, 1);
				} else {
					drawPanel(graphics, left + 10, top + 10 + i * rowHeight, 140, rowHeight, 13352821, 1);
				}
			}
			graphics.setColor(16711680);
			// More than three skills draws the three at pageOffset; otherwise every skill is drawn
			// from the top.
			if ((mode == 0 ? currentActor.attributes[37] : currentActor.treasureSkills[0]) > 3) {
				for (int i = 0; i < 3; i++) {
					short skill = (mode == 0 ? currentActor.attributes[i + 38 + pageOffset]
							: currentActor.treasureSkills[i + 1 + pageOffset]);
					graphics.drawString(labels[GameTables.skillTable[skill] [0]], left + 24, top + 20 + i * rowHeight, 0);
				}
			} else {
				short count = (mode == 0 ? currentActor.attributes[37] : currentActor.treasureSkills[0]);
				for (int i = 0; i < count; i++) {
					short skill = (mode == 0 ? currentActor.attributes[i + 38]
							: currentActor.treasureSkills[i + 1]);
					graphics.drawString(labels[GameTables.skillTable[skill] [0]], left + 24, top + 20 + i * rowHeight, 0);
				}
			}
			// The description and cost follow the highlighted skill; the formula matches the one
			// checked on confirm.
			short selected = (mode == 0 ? currentActor.attributes[38 + skillRow + pageOffset]
					: currentActor.treasureSkills[1 + skillRow + pageOffset]);
			int cost = GameTables.skillTable[selected] [6]
					+ currentActor.attributes[0] * 5 - 5;
			if ((mode == 0 ? currentActor.attributes[37]
					: currentActor.treasureSkills[0]) != 0) {
				drawText(graphics,
						labels[GameTables.skillTable[selected] [2]] + "。魔法消耗：" + cost,
						left + 16, top + 23 + rowHeight * 3, 137, 180 - rowHeight * 3,
						0, false);
			}
			break;
		}
		case 2: {
			TileMap.render(graphics);
			BagPanel.drawPanel(graphics);
			BagPanel.handleKeys();
			// fire or the left soft key uses the item under the cursor on a party member
			if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) {
				selectionMarker.setFrame(59, 15);
				// getSelectedItem returns 0 when no item is selected, and then nothing happens.
				currentSkill = BagPanel.getSelectedItem();
				if (currentSkill != 0) {
					// Mode 12 then picks the target, starting on the first living party member.
					battleMode = 12;
					switchScene(7, 0);
					selTarget = BattleUnit.findFirstAlive(0, false);
				}
			}
			break;
		}
		}
		UiHelper.drawBottomBar(graphics, 0);
		// the right soft key goes back to the command grid
		if (GameCanvas.wasKeyPressed(16390)) {
			// Resetting the rows and the bag means the list reopens at the top.
			pageOffset = 0;
			skillRow = 0;
			BagPanel.reset();
			switchScene(7);
			showTable(5, 0, currentActor.getAttribute(7));
		}
	}

	/**
	 * Rebuilds listMenu inside listRect [x, y, width, height] for one item type, keeps or clamps
	 * the selection, scrolls it into view and sets hintText for the selected entry. Entries are
	 * itemParams offsets (id times 14).
	 */
	private static void buildItemList(int[] listRect, int itemType) {
		listMenu.scrollbarWidth=27;
		listMenu.left = listRect[0];listMenu.top = listRect[1];listMenu.width = listRect[2];listMenu.height = listRect[3];
		listMenu.reset();listMenu.plainMode = false;
		BattleUnit leader = BattleUnit.getUnit(0, 0);
		// 物品数据每项占14个short
		switch (itemType) {
		// Types 0 and 1 show a single centred label, 30 or 31.
		case 0:
		case 1: {
			listMenu.plainMode = true;
			listMenu.align = Graphics.TOP | Graphics.HCENTER;
			listMenu.wrapMode = '+';
			listMenu.addItem(labels[itemType == 0 ? 30 : 31]);
			break;
		}
		case 4: {
			listMenu.centerContent = false;
			// Type 4 lists the goods in row shopStockRow of shopStock.
			for (int i = 0; i < GameTables.shopStock[BattleUnit.shopStockRow].length; i++) {
				listMenu.setEquipInfo(GameTables.shopStock[BattleUnit.shopStockRow] [i]
						* 14,
						-1);
			}
			break;
		}
		case 5: {
			listMenu.centerContent = false;
			// Type 5 lists the owned items whose column 10 is not 5, from id 1; the count is shown
			// next to each.
			for (int i = 1; i < BattleUnit.itemCounts.length; i++) {
				if (BattleUnit.itemCounts[i] > 0
						&& GameTables.itemParams[i * 14 + 10] != 5) {
					listMenu.setEquipInfo(i * 14, BattleUnit.itemCounts[i]);
				}
			}
			break;
		}
		case 6:

			listMenu.centerContent = false;
			// Type 6 lists the leader's skills, marked with count -2.
			for (int i = 0; i < leader.attributes[37]; i++) {
				listMenu.setEquipInfo(leader.attributes[i + 38]
						* 14,
						-2);
			}
			break;
		case 7:
			listMenu.centerContent = false;
			// Type 7 lists the owned items whose column 8 is 3.
			for (int i = 0; i < BattleUnit.itemCounts.length; i++) {
				if (BattleUnit.itemCounts[i] > 0
						&& GameTables.itemParams[i * 14 + 8] == 3) {
					listMenu.setEquipInfo(i * 14, BattleUnit.itemCounts[i]);
				}
			}
			break;
		case 10:

			listMenu.plainMode = true;
			listMenu.align = Graphics.TOP | Graphics.HCENTER;
			break;
		case 11:

			listMenu.plainMode = true;
			listMenu.wrapMode = '+';
			break;
		}
		listMenu.layoutItems();
		// Types 0 to 2 always start at the top with the first row selected.
		if ((itemType >= 0 && itemType <= 1) || itemType == 2) {
			listMenu.selectedIndex = 0;
			listMenu.scrollTo(0);
			return;
		} else {
			// Other types keep the previous selection unless shopListFromTop asks for row 0. -2
			// selects the last row, and out-of-range values are clamped.
			int selection = shopListFromTop ? 0
					: listMenu.selectedIndex;
			ScrollableList list = listMenu;
			// 把选中项限制在列表范围内, -2 表示最后一项
			if (list.itemCount == 0) {
				list.selectedIndex = -1;
			} else if (selection == -2) {
				list.selectedIndex = list.itemCount - 1;
			} else if (selection < 0) {
				list.selectedIndex = 0;
			} else if (selection >= list.itemCount) {
				list.selectedIndex = list.itemCount - 1;
			} else {
				list.selectedIndex = selection;
			}
			// 滚动使选中项可见
			if (list.itemCount != 0) {
				if (list.selectedIndex != -1) {
					int offset = -list.scrollPos;
					for (int i = 0; i < list.selectedIndex; i++) {
						offset += list.items[i] [0];
					}
					if (offset < 0) {
						list.scrollBy(offset);
					} else {
						int overflow;
						if ((overflow = offset - (list.height - list.items[list.selectedIndex] [0])) > 0) {
							list.scrollBy(overflow);
						}
					}
				} else {
					list.scrollTo(0);
				}
			}
		}
		int selected;
		String hint;
		// With nothing selected the hint is empty.
		if ((selected = listMenu.selectedIndex) == -1) {
			hint = "";
		} else {
			int base = listMenu.getCell(selected, 0);
			short nameId = GameTables.itemParams[base + 6];
			short kind = GameTables.itemParams[base + 10];
			String detail = "";
			// Column 10 picks the hint format. -2 and -1 show column 9 as a cost; 0 shows columns
			// 4, 5 and 2 and the price; 1 and 2 show column 3 and the price; others show columns 0
			// and 1 when positive, and the price.
			switch (kind) {
			case -2:
			case -1:
				detail = " 消耗真气:" + GameTables.itemParams[base + 9];
				break;
			case 0:
				detail = " 暴击率:+" + GameTables.itemParams[base + 4] + " 攻速:+" + GameTables.itemParams[base + 5] + " 攻击:+" + GameTables.itemParams[base + 2] + " 价格:" + GameTables.itemParams[base + 9];
				break;
			case 1:
				detail = " 防御:+" + GameTables.itemParams[base + 3] + " 价格:" + GameTables.itemParams[base + 9];
				break;
			case 2:
				detail = " 防御力:+" + GameTables.itemParams[base + 3] + " 价格:" + GameTables.itemParams[base + 9];
				break;
			default:
				if (GameTables.itemParams[base ] > 0) {
					detail = detail + " 血:+" + GameTables.itemParams[base ];
				}
				if (GameTables.itemParams[base + 1] > 0) {
					detail = detail + "  真气:+" + GameTables.itemParams[base + 1];
				}
				detail = detail + " 价格:" + GameTables.itemParams[base + 9];
			}
			// An item with no name label (-1) gets an empty hint even when a detail was built.
			hint = nameId == -1 ? "" : labels[nameId] + detail;
		}

		hintText =  hint;
		int length;
		length = hint.length();
		// hintWidth is the pixel width of the hint in GameCanvas.font.
		hintWidth = 0;
		for (int i = 0; i < length; i++) {
			hintWidth += GameCanvas.font.charWidth(hintText.charAt(i));
		}
	}

	/**
	 * Opens a table dialog from row tableType of tableData: each pair gives a line's label and its
	 * action. itemBase is the item the actions use; title is a label index, or negative for no
	 * title.
	 */
	private static void showTable(int tableType, int itemBase, int title) {
		dialogItemBase = itemBase;
		int i;
		// Row 5 has 12 shorts, so this loop fills six messages and six actions.
		for (i = 0; i < tableData[tableType].length; i += 2) {
			messages[i >> 1] = labels[tableData[tableType] [i]];
			rowActions[i >> 1] = (byte) tableData[tableType] [i + 1];
		}
		// talk 0 makes the rows selectable from the first one, and the table type becomes the
		// dialog type, so row 5 opens the grid.
		openDialog(i >> 1, title >= 0 ? labels[title] : null, 0, false, tableType);
		// Both coordinates are derived from centerX; with gridPitch 35 the grid starts 53 px left
		// of the centre.
		gridLeft = GameCanvas.centerX - gridPitch - 18;
		gridTop = GameCanvas.centerX - gridPitch - 12;
		// The grid cursor starts in the centre cell.
		gridCol = 1;
		gridRow = 1;
	}

	/**
	 * Opens a dialog of lineCount rows from messages: it sets the box size and position in bounds,
	 * stops map input, and starts with no result. talk is the first selected row, or negative for
	 * a plain message; close sets autoClose.
	 */
	public static void openDialog(int lineCount, String title, int talk, boolean close, int type) {
		// Resets drawText's scroll so the new text starts at the top.
		resetScroll();
		// Clears the keys so the key that opened the dialog does not also act in it.
		GameCanvas.clearKeys();
		dialogType = type;
		dialogTitle = title;
		dialogLines = lineCount;
		autoClose = close;
		// Height is rows (plus one for a title) times line height plus 22: two lines with a title
		// at 20 px give 82.
		if (dialogLines == 1) {
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 22;
		} else {
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * listMenu.lineHeight + 22;
		}
		bounds[2] = GameCanvas.screenWidth - 40;
		// Type 0 tables have a fixed 195 px width; everything else is 40 px narrower than the
		// screen.
		if (type == 0) {
			bounds[2] = 195;
		}
		bounds[0] = GameCanvas.centerX - (bounds[2] >> 1);
		bounds[1] = GameCanvas.centerY - (bounds[3] >> 1);
		bounds[4] = 0;
		bounds[5] = 0;
		dialogOpen = true;
		talkIndex = talk;
		dialogResult = -1;
		menuIndex = 0;
		// Reward boxes use the font height plus 20 and are 60 px narrower than the screen.
		if (type == -2) {
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 20;
			bounds[2] = GameCanvas.screenWidth - 60;
		}
		// Type 4 is lifted using the earlier height, then made 28 px taller than usual, so it
		// grows downward from that point.
		if (type == 4) {
			bounds[1] = GameCanvas.centerY - (bounds[3] >> 1) - 10;
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 50;
			bounds[2] = GameCanvas.screenWidth - 60;
		}
		// TileMap stays inactive until resetState, which closes the dialog.
		TileMap.active = false;
	}

	/**
	 * Fills messages for one victory reward and opens it as a reward box (type -2). Kind 0 is a
	 * hero's experience, 1 gold, 2 one item pair at battleRewards[index], 3 the new-skill check.
	 * Kinds 0 to 2 apply the reward as they show it.
	 */
	private static void showReward(int index, int kind) {
		int lineCount = 0;
		switch (kind) {
		case 2:
			dialogTitle = "战斗获得";
			String itemText;
			// battleRewards[index] is the item id and battleRewards[index + 1] the count; the same
			// pair is added to the bag below.
			itemText = "获得:" + getLabel(BattleUnit.battleRewards[index] * 14) + " x "
					+ BattleUnit.battleRewards[index + 1];
			lineCount = 1;
			messages[0] = itemText;
			BattleUnit.addItemCount(BattleUnit.battleRewards[index], BattleUnit.battleRewards[index + 1]);
			break;
		case 3:
			dialogTitle = "系统提示";
			BattleUnit unit;
			unit = BattleUnit.unitSlots[0] [index];
			lineCount = 2;
			// Checks the level after skillCheckLevel for a learnable skill; the caller sets
			// skillCheckLevel first.
			skillCheckLevel++;
			int newSkill;
			if ((newSkill = unit.findSkillValue(skillCheckLevel)) >= 0) {
				highlightAllRows = true;
				messages[0] = "已到达学习新技能等级";
				messages[1] = "技能书在杂货店处购买";
			} else {
				// No skill: sets the mode-99 timer to 30, so this box advances after about 21 more
				// frames instead of about 51.
				currentSkill = 30;
			}
			break;
		case 1:
			dialogTitle = "战斗获得";
			String goldText;
			// The multiplier is shown only for the triple-gold bonus, but money always grows by
			// gold times goldBonus.
			goldText = "获得金钱" + (goldBonus == 3?BattleUnit.battleRewards[1] + "*"
									+ goldBonus:(BattleUnit.battleRewards[1])) + "两";
			lineCount = 1;
			messages[0] = goldText;
			BattleUnit.money += BattleUnit.battleRewards[1] * goldBonus;
			break;
		case 0:
			BattleUnit hero = BattleUnit.unitSlots[0] [index];
			dialogTitle = labels[hero.getAttribute(7)];
			int exp = BattleUnit.battleRewards[0];
			lineCount = 1;
			// A hero at the experience cap (attributes[1] equals expTable[35]), or any hero while
			// capMax is set, gets the cap message and no experience.
			if (!BattleUnit.capMax && hero.attributes[1] != GameTables.expTable[35]) {
				String expText = "获得经验";
				expText += (expBonus == 2 ? "" + exp + "*" + expBonus : (exp));
				expText += "点";
				messages[0] = expText;
				// Keeps the pre-gain level so the new-skill check can start from it.
				skillCheckLevel = hero.attributes[0];
				int newLevel;
				// gainExperience returns the new level when the hero levelled up, otherwise 0 or
				// less.
				if ((newLevel = hero.gainExperience(exp * expBonus)) > 0) {
					lineCount++;highlightLevelUpRow = true;
					messages[1] = "升级到"	+ (newLevel) + "级";
					// A jump of two or more levels always leads to the skill notice: from level 5
					// to 7, 7 > 6 sets stage 4.
					if (newLevel > skillCheckLevel + 1) {
						selTarget = 4;
						break;
					}
					int skillIndex;
					// Stage 4 of mode 99 then shows the skill notice (kind 3).
					if ((skillIndex = hero.findSkillValue(newLevel)) >= 0) {
						selTarget = 4;
					}
				}
			} else {
				messages[0] = "对不起,您已到达等级上限!";
			}
		}
		openDialog(lineCount, dialogTitle, -1, false, -2);
	}

	/**
	 * Shows the task text labels[370 + 2 * taskIndex]; task 3 uses label 376.
	 */
	public static void showTaskUpdate(int taskIndex) {
		dialogTitle = "任务更新";
		messages[0] = labels[370 + (taskIndex << 1)];
		openDialog(1, dialogTitle, -1, false, -1);
	}

	/**
	 * Plain message: talk -1, so any confirm closes it and no row action runs.
	 */
	public static void showMessage(String body) {
		dialogTitle = "系统提示";
		messages[0] = body;
		openDialog(1, dialogTitle, -1, false, -1);
	}

	public static void showTitledMessage(String body, String title) {
		dialogTitle = title;
		messages[0] = body;
		openDialog(1, dialogTitle, -1, false, -1);
	}

	/**
	 * Two selectable rows starting on row 0; type is passed through as the dialog type.
	 */
	public static void showChoiceMessage(String title, String opt1, String opt2, int type) {
		messages[0] = opt1;
		messages[1] = opt2;
		openDialog(2, title, 0, false, type);
	}

    /**
     * Draws the open dialog and handles its input. Type 5 is the 3x3 battle command grid; other
     * types draw a framed box with a title and rows. A confirm, a second tap or a timeout runs the
     * selected row's action through executeAction and then closes the box via resetState.
     */
    private static void drawDialogBox(final Graphics graphics) {
        GameCanvas.applyClip(graphics);
        if (BattleScreen.dialogType == 5) {
            final BattleUnit unit = BattleScreen.currentActor;
            // The grid background is frame 54 at the screen centre.
            BattleScreen.bannerTiles.drawLinked(graphics, 54, GameCanvas.centerX, GameCanvas.centerY, false);
            // Left and right wrap the column. Leaving a top or bottom cell forces the middle row,
            // so only the cross of cells 1, 3, 4, 5 and 7 can be reached: from the top cell, left
            // lands on the left cell.
            if (GameCanvas.wasKeyPressed(32770)) {
                if (--BattleScreen.gridCol < 0) {
                    BattleScreen.gridCol = 2;
                }
                if (BattleScreen.gridRow == 0 || BattleScreen.gridRow == 2) {
                    BattleScreen.gridRow = 1;
                }
            }
            if (GameCanvas.wasKeyPressed(32771)) {
                if (++BattleScreen.gridCol > 2) {
                    BattleScreen.gridCol = 0;
                }
                if (BattleScreen.gridRow == 0 || BattleScreen.gridRow == 2) {
                    BattleScreen.gridRow = 1;
                }
            }
            // Up and down wrap the row and force the middle column.
            if (GameCanvas.wasKeyPressed(32769)) {
                if (++BattleScreen.gridRow > 2) {
                    BattleScreen.gridRow = 0;
                }
                if (BattleScreen.gridCol == 0 || BattleScreen.gridCol == 2) {
                    BattleScreen.gridCol = 1;
                }
            }
            if (GameCanvas.wasKeyPressed(32768)) {
                if (--BattleScreen.gridRow < 0) {
                    BattleScreen.gridRow = 2;
                }
                if (BattleScreen.gridCol == 0 || BattleScreen.gridCol == 2) {
                    BattleScreen.gridCol = 1;
                }
            }
            for (int slot = 0; slot < 9; ++slot) {
                if (!GameCanvas.pointerIdle) {
                    // Each cell's touch area is 30x15 px at its grid position.
                    UiHelper.setRect(UiHelper.rectBuffer, BattleScreen.gridLeft + slot % 3 * BattleScreen.gridPitch, BattleScreen.gridPitch + BattleScreen.gridTop + slot / 3 * BattleScreen.gridPitch, BattleScreen.gridLeft + slot % 3 * BattleScreen.gridPitch + 30, BattleScreen.gridPitch + BattleScreen.gridTop + slot / 3 * BattleScreen.gridPitch + 15);
                    if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                        switch (slot) {
                            // A first tap moves the cursor to the cell; a tap on the already
                            // selected cell runs it.
                            case 1: {
                                if (BattleScreen.gridCol != 1 || BattleScreen.gridRow != 0) {
                                    BattleScreen.gridCol = 1;
                                    BattleScreen.gridRow = 0;
                                    break;
                                }
                                // Bits 8 to 11 of the cell give the table row, and its action
                                // comes from rowActions.
                                if ((BattleScreen.talkIndex = (BattleScreen.gridCells[BattleScreen.gridCol + BattleScreen.gridRow * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
                                    // When the actor's skills are locked and a skill choice (7 or
                                    // 8) was made, the grid stays open.
                                    if (unit.isSkillLocked && (BattleScreen.dialogResult == 7 || BattleScreen.dialogResult == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                            case 3: {
                                if (BattleScreen.gridCol != 0 || BattleScreen.gridRow != 1) {
                                    BattleScreen.gridCol = 0;
                                    BattleScreen.gridRow = 1;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.gridCells[BattleScreen.gridCol + BattleScreen.gridRow * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
                                    if (unit.isSkillLocked && (BattleScreen.dialogResult == 7 || BattleScreen.dialogResult == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                BattleScreen.gridCol = 0;
                                BattleScreen.gridRow = 1;
                                break;
                            }
                            case 4: {
                                if (BattleScreen.gridCol != 1 || BattleScreen.gridRow != 1) {
                                    BattleScreen.gridCol = 1;
                                    BattleScreen.gridRow = 1;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.gridCells[BattleScreen.gridCol + BattleScreen.gridRow * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
                                    if (unit.isSkillLocked && (BattleScreen.dialogResult == 7 || BattleScreen.dialogResult == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                            case 5: {
                                if (BattleScreen.gridCol != 2 || BattleScreen.gridRow != 1) {
                                    BattleScreen.gridCol = 2;
                                    BattleScreen.gridRow = 1;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.gridCells[BattleScreen.gridCol + BattleScreen.gridRow * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
                                    if (unit.isSkillLocked && (BattleScreen.dialogResult == 7 || BattleScreen.dialogResult == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                            case 7: {
                                if (BattleScreen.gridCol != 1 || BattleScreen.gridRow != 2) {
                                    BattleScreen.gridCol = 1;
                                    BattleScreen.gridRow = 2;
                                    break;
                                }
                                if ((BattleScreen.talkIndex = (BattleScreen.gridCells[BattleScreen.gridCol + BattleScreen.gridRow * 3] >> 8 & 0xF)) >= 0) {
                                    executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
                                    if (unit.isSkillLocked && (BattleScreen.dialogResult == 7 || BattleScreen.dialogResult == 8)) {
                                        return;
                                    }
                                }
                                resetState();
                                break;
                            }
                        }
                    }
                }
                // Zero cells are not drawn. The selected cell uses its frame with bit 0 cleared:
                // 41 becomes 40.
                if ((BattleScreen.gridCells[slot] & 0xFF) != 0x0) {
                    if (BattleScreen.gridCol + BattleScreen.gridRow * 3 == slot) {
                        BattleScreen.bannerTiles.drawLinked(graphics, BattleScreen.gridCells[slot] & 0xFE, BattleScreen.gridLeft + slot % 3 * BattleScreen.gridPitch, BattleScreen.gridPitch + BattleScreen.gridTop + slot / 3 * BattleScreen.gridPitch, false);
                    }
                    else {
                        BattleScreen.bannerTiles.drawLinked(graphics, BattleScreen.gridCells[slot] & 0xFF, BattleScreen.gridLeft + slot % 3 * BattleScreen.gridPitch, BattleScreen.gridPitch + BattleScreen.gridTop + slot / 3 * BattleScreen.gridPitch, false);
                    }
                }
            }
            // A confirm key runs the selected cell exactly as a second tap does.
            if (GameCanvas.wasKeyPressed(32772)) {
                if ((BattleScreen.talkIndex = (BattleScreen.gridCells[BattleScreen.gridCol + BattleScreen.gridRow * 3] >> 8 & 0xF)) >= 0) {
                    executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
                    if (unit.isSkillLocked && (BattleScreen.dialogResult == 7 || BattleScreen.dialogResult == 8)) {
                        return;
                    }
                }
                resetState();
            }
            return;
        }
        drawPanel(graphics, BattleScreen.bounds[0], BattleScreen.bounds[1], BattleScreen.bounds[2], BattleScreen.bounds[3], 16775065, 1);
        // Works on a copy of x, y, width and height so drawing cannot change bounds.
        System.arraycopy(BattleScreen.bounds, 0, BattleScreen.scratchBounds, 0, 4);
        final int centerX = BattleScreen.scratchBounds[0] + (BattleScreen.scratchBounds[2] >> 1);
        int rowY = BattleScreen.scratchBounds[1] + 6;
        // The title bar is one font line plus 4 px, drawn inside the frame.
        if (BattleScreen.dialogTitle != null) {
            graphics.setColor(13475150);
            graphics.fillRect(BattleScreen.scratchBounds[0] + 3, BattleScreen.bounds[1] + 3, BattleScreen.scratchBounds[2] - 6, GameCanvas.font.getHeight() + 4);
            graphics.setColor(9856019);
            graphics.drawRect(BattleScreen.scratchBounds[0] + 3, BattleScreen.bounds[1] + 3, BattleScreen.scratchBounds[2] - 7, GameCanvas.font.getHeight() + 4);
            graphics.setColor(16775065);
            graphics.drawString(BattleScreen.dialogTitle, centerX, rowY, Graphics.TOP | Graphics.HCENTER);
            rowY += BattleScreen.listMenu.lineHeight;
        }
        boolean hasArrows = false;
        graphics.setColor(4396288);
        for (int row = 0; row < BattleScreen.dialogLines; ++row) {
            // The selected row gets a filled, outlined bar.
            if (BattleScreen.talkIndex == row) {
                graphics.setColor(13409101);
                graphics.fillRect(BattleScreen.scratchBounds[0] + 10, rowY + 3, BattleScreen.scratchBounds[2] - 20, GameCanvas.font.getHeight() + 1);
                graphics.setColor(9856019);
                graphics.drawRect(BattleScreen.scratchBounds[0] + 10, rowY + 3, BattleScreen.scratchBounds[2] - 20, GameCanvas.font.getHeight() + 1);
            }
            if (BattleScreen.autoClose) {
                if (BattleScreen.talkIndex >= 0) {
                    // Selectable rows use font 1, plain rows the system font.
                    BattleScreen.fonts[1].drawString(BattleScreen.messages[row], graphics, BattleScreen.scratchBounds[0] + 15, rowY, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    graphics.drawString(BattleScreen.messages[row], BattleScreen.scratchBounds[0] + 15, rowY, Graphics.TOP | Graphics.LEFT);
                }
                byte arrowMode;
                // Rows whose action is 1 or 3 (equip, use) show the chosen party member between
                // arrows; touching an arrow area injects a key press.
                if ((arrowMode = BattleScreen.rowActions[row]) == 1 || arrowMode == 3) {
                    graphics.drawString("<", BattleScreen.scratchBounds[0] + 56, rowY, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawString(">", BattleScreen.scratchBounds[0] + 144, rowY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(BattleScreen.labels[BattleUnit.getUnit(0, BattleScreen.menuIndex).getAttribute(7)], BattleScreen.scratchBounds[0] + 100, rowY, Graphics.TOP | Graphics.HCENTER);
                    if (BattleScreen.talkIndex == row) {
                        hasArrows = true;
                        if (GameCanvas.pointerInRect(BattleScreen.scratchBounds[0] + 70, rowY, BattleScreen.scratchBounds[0] + 90, rowY + 20)) {
                            GameCanvas.pressKeys(2, 16386);
                        }
                        else if (GameCanvas.pointerInRect(BattleScreen.scratchBounds[0] + 130, rowY, BattleScreen.scratchBounds[0] + 150, rowY + 20)) {
                            GameCanvas.pressKeys(2, 16387);
                        }
                    }
                }
            }
            else if (BattleScreen.talkIndex >= 0) {
                graphics.setColor(6554770);
                graphics.drawString(BattleScreen.messages[row], centerX, rowY + 5, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                // In a reward box, highlightAllRows colours every row and highlightLevelUpRow only
                // row 1.
                if (BattleScreen.highlightAllRows || (BattleScreen.highlightLevelUpRow && row == 1)) {
                    graphics.setColor(16711680);
                }
                else {
                    graphics.setColor(6554770);
                }
                graphics.drawString(BattleScreen.messages[row], centerX, rowY, Graphics.TOP | Graphics.HCENTER);
                if (BattleUnit.treasureOpened) {
                    graphics.drawString(BattleScreen.treasureLines[0], centerX, rowY + 15, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(BattleScreen.treasureLines[1], centerX, rowY + 30, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // In a plain message, any touch on the box injects the close key 16388.
            if (BattleScreen.talkIndex < 0) {
                if (GameCanvas.pointerInsideAlt(BattleScreen.bounds)) {
                    GameCanvas.pressKeys(2, 16388);
                }
            }
            else if (GameCanvas.pointerInRect(BattleScreen.scratchBounds[0], rowY, BattleScreen.scratchBounds[0] + BattleScreen.scratchBounds[2], rowY + 20)) {
                if (BattleScreen.talkIndex == row) {
                    GameCanvas.pressKeys(2, 16388);
                }
                BattleScreen.talkIndex = row;
            }
            rowY += BattleScreen.listMenu.lineHeight;
        }
        // Up and down move and wrap the selected row across the dialog's lines.
        if (BattleScreen.talkIndex >= 0) {
            BattleScreen.talkIndex = moveCursor(BattleScreen.talkIndex, 0, BattleScreen.dialogLines, 1);
        }
        // Left and right move menuIndex to the next or previous living party member.
        if (hasArrows) {
            if (GameCanvas.wasKeyPressed(32771)) {
                BattleScreen.menuIndex = BattleUnit.findNextAlive(0, BattleScreen.menuIndex, 1, true);
            }
            else if (GameCanvas.wasKeyPressed(32770)) {
                BattleScreen.menuIndex = BattleUnit.findNextAlive(0, BattleScreen.menuIndex, -1, true);
            }
        }
        if (BattleScreen.timedMessage) {
            ++BattleScreen.idleTicks;
        }
        // Closes on key 32772, or after 21 frames for a timed message; a selectable dialog runs
        // its row's action first.
        if (GameCanvas.wasKeyPressed(32772) || BattleScreen.idleTicks > 20) {
            BattleScreen.timedMessage = false;
            BattleScreen.idleTicks = 0;
            if (BattleUnit.treasureOpened) {
                BattleUnit.treasureOpened = false;
            }
            if (BattleScreen.talkIndex >= 0) {
                executeAction(BattleScreen.rowActions[BattleScreen.talkIndex]);
            }
            resetState();
        }
    }
    
    /**
     * Returns current moved by one step from the keys allowed by mode (bit 1 up/down, bit 2
     * left/right), wrapped into low..high by MathUtil.wrapInRange. Called with current 0 it
     * returns just the direction: -1, 0 or 1.
     */
    private static int moveCursor(final int current, final int low, final int high, final int mode) {
        int delta = 0;
        if ((mode & 0x1) != 0x0) {
            if (GameCanvas.wasKeyPressed(32768)) {
                // Vertical moves restart drawText's scroll so the newly selected entry's text
                // starts from the top.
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
    
    /**
     * Runs one dialog action and stores it in dialogResult. Actions 1 to 5 change items or money
     * for the item at dialogItemBase; other codes only set the result for the battle to read.
     */
    private static void executeAction(int type) {
        final BattleUnit unit = BattleUnit.getUnit(0, 0);
        BattleScreen.dialogResult = type;
        switch (type) {
            case 2: {
                // Unequip: the slot attribute is column 8 of the item row plus 1, so slot 3 is
                // attribute 4. The leader's slot is cleared, the item goes back to the bag, and
                // stats are recalculated.
                unit.setAttribute(GameTables.itemParams[BattleScreen.dialogItemBase + 8] + 2 - 1, 0);
                BattleUnit.addItemCount(BattleScreen.dialogItemBase / 14, 1);
                unit.recalculateStats(true, true);
                break;
            }
            case 1: {
                // Equip on the member chosen with the arrows.
                final BattleUnit selected = BattleUnit.getUnit(0, BattleScreen.menuIndex);
                final short param = GameTables.itemParams[BattleScreen.dialogItemBase + 8];
                int oldId;
                // An item already in the slot goes back to the bag first, so swapping loses
                // nothing.
                if ((oldId = selected.getAttribute(param + 2 - 1)) != 0) {
                    BattleUnit.addItemCount(oldId, 1);
                }
                selected.setAttribute(param + 2 - 1, BattleScreen.dialogItemBase / 14);
                BattleUnit.addItemCount(BattleScreen.dialogItemBase / 14, -1);
                selected.recalculateStats(true, true);
                break;
            }
            case 3: {
                final BattleUnit selected = BattleUnit.getUnit(0, BattleScreen.menuIndex);
                final short hp;
                // Use: adds column 0 to HP (attribute 9) and column 1 to MP (attribute 13) when
                // positive, then spends one item.
                if ((hp = GameTables.itemParams[BattleScreen.dialogItemBase]) > 0) {
                    selected.addAttribute(9, hp);
                }
                final short mp;
                if ((mp = GameTables.itemParams[BattleScreen.dialogItemBase + 1]) > 0) {
                    selected.addAttribute(13, mp);
                }
                BattleUnit.addItemCount(BattleScreen.dialogItemBase / 14, -1);
                break;
            }
            case 4: {
                final short price;
                // Buy: only when the price in column 9 is affordable; otherwise nothing changes.
                if ((price = GameTables.itemParams[BattleScreen.dialogItemBase + 9]) <= BattleUnit.money) {
                    BattleUnit.money -= price;
                    BattleUnit.addItemCount(BattleScreen.dialogItemBase / 14, 1);
                }
                break;
            }
            // Sell: a price of 45 pays 22, since the integer halving drops the remainder.
            case 5: {
                // items sell for half their price
                BattleUnit.money += GameTables.itemParams[BattleScreen.dialogItemBase + 9] / 2;
                BattleUnit.addItemCount(BattleScreen.dialogItemBase / 14, -1);
                break;
            }
        }
        // Every action but 0 makes drawShop rebuild its list while keeping the current row.
        if (type != 0) {
            shopListDirty = true;
            BattleScreen.shopListFromTop = false;
        }
    }
    
    /**
     * Starts conversation row entryIndex of TransitionTable.table. Entries are five shorts:
     * portrait code, portrait frame, text label, object id to mark or -1, and overlay value. The
     * map stops and the conversation hit boxes replace the current ones until closeConversation.
     */
    public static void openConversation(final int entryIndex) {
        BattleScreen.conversationOpen = true;
        TileMap.active = false;
        BattleScreen.conversationRow = entryIndex;
        BattleScreen.conversationEntry = 0;
        BattleScreen.bounds[0] = 0;
        BattleScreen.bounds[1] = 0;
        BattleScreen.bounds[2] = GameCanvas.screenWidth - 6;
        BattleScreen.bounds[3] = GameCanvas.screenHeight - 3;
        BattleScreen.bounds[4] = 0;
        // The text box is two list lines plus 36 px high at the bottom of the screen.
        BattleScreen.bounds[5] = (BattleScreen.listMenu.lineHeight << 1) + 36;
        BattleScreen.portraitOnLeft = ((TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry] & 0x400) == 0x0);
        // The text area is two lines high inside the box, 15 px from its left edge.
        BattleScreen.dialog.setBounds(BattleScreen.bounds[0] + 15, BattleScreen.bounds[3] - BattleScreen.bounds[5] + 20, BattleScreen.bounds[2] - 30, BattleScreen.listMenu.lineHeight << 1, 0);
        BattleScreen.dialog.reset();
        BattleScreen.dialog.wrapMode = '+';
        // One confirm scrolls by a page of two lines.
        BattleScreen.dialog.pageStep = BattleScreen.dialog.lineHeight << 1;
        BattleScreen.dialog.centerContent = false;
        BattleScreen.dialog.addItem(BattleScreen.labels[TransitionTable.table[BattleScreen.conversationRow][2]]);
        GameObject owner;
        // A valid object id gets overlay 94 with the entry's fifth value, marking the speaker on
        // the map.
        if (TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 3] != -1 && (owner = (BattleUnit)GameObject.acquire(TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 3])) != null) {
            owner.setOverlay(94, TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 4], false);
        }
        // The current hit boxes are saved so closeConversation can put them back.
        GameCanvas.savedHitBoxes = GameCanvas.hitBoxes;
        GameCanvas.hitBoxes = BattleScreen.layoutTable[4];
    }
    
    /**
     * Draws the current conversation entry and handles its input. Confirm scrolls a page, moves to
     * the next entry once the text is done, or closes after the last entry.
     */
    private static void drawConversation(final Graphics graphics) {
        // A negative first value means the entry has no portrait.
        if (TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry] >= 0) {
            Sprite frameSprite = null;
            // The low byte picks a sheet: 5 means none, and unknown codes fall back to sheet 0.
            switch (TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry] & 0xFF) {
                case 0: {
                    frameSprite = BattleScreen.portraitSheet0;
                    break;
                }
                case 1: {
                    frameSprite = BattleScreen.portraitSheet1;
                    break;
                }
                case 2: {
                    frameSprite = BattleScreen.portraitSheet2;
                    break;
                }
                case 3: {
                    frameSprite = BattleScreen.portraitSheet3;
                    break;
                }
                case 4: {
                    frameSprite = BattleScreen.portraitSheet4;
                    break;
                }
                case 5: {
                    frameSprite = null;
                    break;
                }
                default: {
                    frameSprite = BattleScreen.portraitSheet0;
                    break;
                }
            }
            if (frameSprite != null) {
                // A left portrait sits at x 0 with the flag set; a right one at the box's right
                // edge without it, both 70 px above the box bottom.
                if (BattleScreen.portraitOnLeft) {
                    frameSprite.drawLinked(graphics, TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 1], 0, BattleScreen.bounds[3] - 70, true);
                }
                else {
                    frameSprite.drawLinked(graphics, TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 1], BattleScreen.bounds[2] + 6, BattleScreen.bounds[3] - 70, false);
                }
            }
        }
        BattleScreen.bannerTiles.computeBounds(BattleScreen.layoutRects, 22);
        graphics.setColor(16775624);
        graphics.fillRect(6, BattleScreen.bounds[3] - BattleScreen.bounds[5] + 2, GameCanvas.screenWidth - 12, BattleScreen.bounds[5] - 2);
        BattleScreen.bannerTiles.computeBounds(BattleScreen.scratchBounds, 28);
        // Top and bottom edges get one extra tile so the last partial tile reaches the screen
        // edge.
        for (int i = 0; i < GameCanvas.screenWidth / BattleScreen.scratchBounds[2] + 1; ++i) {
            BattleScreen.bannerTiles.drawLinked(graphics, 28, BattleScreen.scratchBounds[2] * i, BattleScreen.bounds[3] - BattleScreen.bounds[5], false);
            BattleScreen.bannerTiles.drawLinked(graphics, 29, BattleScreen.scratchBounds[2] * i, GameCanvas.screenHeight - BattleScreen.scratchBounds[3], false);
        }
        BattleScreen.bannerTiles.computeBounds(BattleScreen.scratchBounds, 26);
        // Side tiles fill the height above the text box top, counted by integer division.
        final int sideRows = (BattleScreen.bounds[3] - BattleScreen.bounds[5]) / BattleScreen.scratchBounds[3];
        for (int i = 0; i < sideRows; ++i) {
            BattleScreen.bannerTiles.drawLinked(graphics, 26, 4, BattleScreen.bounds[3] - BattleScreen.bounds[5] + i * BattleScreen.scratchBounds[3], false);
            BattleScreen.bannerTiles.drawLinked(graphics, 27, GameCanvas.screenWidth - 4 - BattleScreen.scratchBounds[2], BattleScreen.bounds[3] - BattleScreen.bounds[5] + i * BattleScreen.scratchBounds[3], false);
        }
        BattleScreen.bannerTiles.drawLinked(graphics, 22, BattleScreen.bounds[0], BattleScreen.bounds[3] - BattleScreen.bounds[5], false);
        BattleScreen.bannerTiles.drawLinked(graphics, 23, GameCanvas.screenWidth - BattleScreen.layoutRects[2], BattleScreen.bounds[3] - BattleScreen.bounds[5], false);
        BattleScreen.bannerTiles.drawLinked(graphics, 24, BattleScreen.bounds[0], GameCanvas.screenHeight - BattleScreen.layoutRects[3], false);
        BattleScreen.bannerTiles.drawLinked(graphics, 25, GameCanvas.screenWidth - BattleScreen.layoutRects[2], GameCanvas.screenHeight - BattleScreen.layoutRects[3], false);
        graphics.setColor(0);
        // The text is painted after the frame so it lies on top.
        BattleScreen.dialog.paint(graphics, true);
        GameCanvas.applyClip(graphics);
        if (BattleScreen.dialog.isAtEnd()) {
            TransitionTable.table[BattleScreen.conversationRow].getClass();
        }
        if (GameCanvas.wasKeyPressed(32772)) {
            // A row of 15 values holds entries at 0, 5 and 10; at entry 10 the conversation
            // closes.
            if (BattleScreen.dialog.isAtEnd()) {
                // each dialog entry takes 5 values in its row
                if (BattleScreen.conversationEntry == TransitionTable.table[BattleScreen.conversationRow].length - 5) {
                    closeConversation();
                    return;
                }
                // The next entry rebuilds the list the same way openConversation does and marks
                // its speaker.
                BattleScreen.conversationEntry += 5;
                BattleScreen.dialog.reset();
                BattleScreen.dialog.pageStep = BattleScreen.dialog.lineHeight << 1;
                BattleScreen.dialog.centerContent = false;
                BattleScreen.portraitOnLeft = ((TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry] & 0x400) == 0x0);
                BattleScreen.dialog.wrapMode = '+';
                BattleScreen.dialog.setBounds(BattleScreen.bounds[0] + 15, BattleScreen.bounds[3] - BattleScreen.bounds[5] + 20, BattleScreen.bounds[2] - 30, BattleScreen.listMenu.lineHeight << 1, 0);
                BattleScreen.dialog.addItem(BattleScreen.labels[TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 2]]);
                GameObject owner;
                if (TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 3] != -1 && (owner = (BattleUnit)GameObject.acquire(TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 3])) != null) {
                    owner.setOverlay(94, TransitionTable.table[BattleScreen.conversationRow][BattleScreen.conversationEntry + 4], false);
                }
            }
            else {
                // Text not yet fully shown scrolls down one page.
                BattleScreen.dialog.scrollTo(BattleScreen.dialog.scrollPos + BattleScreen.dialog.pageStep);
            }
        }
    }
    
    /**
     * Must follow openConversation, since it restores the hit boxes that call saved.
     */
    private static void closeConversation() {
        BattleScreen.conversationOpen = false;
        TileMap.active = true;
        GameCanvas.hitBoxes = GameCanvas.savedHitBoxes;
    }
    
    /**
     * Marks a battle as running and restarts its state machine at mode 0 with the reward index at
     * 0.
     */
    public static void configureBattle(final boolean active, final int bgm) {
        BattleScreen.battleActive = active;
        BattleScreen.rewardIndex = 0;
        BattleScreen.battleMode = 0;
        BattleScreen.cursorIndex2 = 0;
    }
    
    /**
     * Builds this round's turn order. Each living unit goes into turnQueue, or into actedQueue if
     * it already acted (actionCount 2), and both are sorted fastest first. The first waiting unit
     * is marked as acted and returned as the actor.
     */
    private static BattleUnit buildTurnOrder() {
        final int partySize = BattleUnit.slotCounts[0];
        final int enemySize = BattleUnit.slotCounts[1];
        BattleScreen.turnQueueSize = 0;
        BattleScreen.actedQueueSize = 0;
        // each entry packs the unit's speed above a 4-bit slot index
        for (int idx = 0; idx < partySize + enemySize; ++idx) {
            if (idx < partySize) {
                if (BattleUnit.unitSlots[0][idx].getAttribute(9) > 0) {
                    if (BattleUnit.unitSlots[0][idx].actionCount == 2) {
                        // Status effects are applied to each living unit every time the order is
                        // rebuilt, that is once per turn taken.
                        BattleUnit.unitSlots[0][idx].applyEffects();
                        // Speed 12 in combined slot 3 packs to (12 << 4) | 3 = 195; the slot comes
                        // back as 195 & 0xF = 3. Slots count party members first, then enemies.
                        BattleScreen.actedQueue[BattleScreen.actedQueueSize] = (short)(BattleUnit.unitSlots[0][idx].speed + BattleUnit.unitSlots[0][idx].speedBonus << 4 | idx);
                        ++BattleScreen.actedQueueSize;
                    }
                    else {
                        BattleUnit.unitSlots[0][idx].applyEffects();
                        BattleScreen.turnQueue[BattleScreen.turnQueueSize] = (short)(BattleUnit.unitSlots[0][idx].speed + BattleUnit.unitSlots[0][idx].speedBonus << 4 | idx);
                        ++BattleScreen.turnQueueSize;
                    }
                }
            }
            else if (BattleUnit.unitSlots[1][idx - partySize].getAttribute(9) > 0) {
                if (BattleUnit.unitSlots[1][idx - partySize].actionCount == 2) {
                    BattleUnit.unitSlots[1][idx - partySize].applyEffects();
                    BattleScreen.actedQueue[BattleScreen.actedQueueSize] = (short)(BattleUnit.unitSlots[1][idx - partySize].speed + BattleUnit.unitSlots[1][idx - partySize].speedBonus << 4 | idx);
                    ++BattleScreen.actedQueueSize;
                }
                else {
                    BattleUnit.unitSlots[1][idx - partySize].applyEffects();
                    BattleScreen.turnQueue[BattleScreen.turnQueueSize] = (short)(BattleUnit.unitSlots[1][idx - partySize].speed + BattleUnit.unitSlots[1][idx - partySize].speedBonus << 4 | idx);
                    ++BattleScreen.turnQueueSize;
                }
            }
        }
        sortBySpeed(BattleScreen.turnQueue, 0, BattleScreen.turnQueueSize);
        sortBySpeed(BattleScreen.actedQueue, 0, BattleScreen.actedQueueSize);
        // After sorting, entry 0 is the fastest waiting unit; its combined slot maps back to side
        // and index.
        final int leadIdx = BattleScreen.turnQueue[0] & 0xF;
        BattleUnit leader;
        (leader = BattleUnit.unitSlots[(leadIdx < partySize) ? 0 : 1][(leadIdx < partySize) ? leadIdx : (leadIdx - partySize)]).actionCount = 2;
        return leader;
    }
    
    private void drawTurnOrder(final Graphics graphics) {
        // Icons are 20 px apart and the row is centred: four units start 40 px left of the centre.
        this.orderX = GameCanvas.centerX - ((BattleScreen.turnQueueSize + BattleScreen.actedQueueSize) * 20 >> 1);
        for (int i = 0; i < BattleScreen.turnQueueSize; ++i) {
            this.orderSlot = (BattleScreen.turnQueue[i] & 0xF);
            this.orderUnit = BattleUnit.unitSlots[(this.orderSlot < BattleUnit.slotCounts[0]) ? 0 : 1][(this.orderSlot < BattleUnit.slotCounts[0]) ? this.orderSlot : (this.orderSlot - BattleUnit.slotCounts[0])];
            if (this.orderUnit != null) {
                BattleScreen.buffIcons.drawLinked(graphics, this.orderUnit.attributes[6], this.orderX + i * 20, 0, false);
                // Enemies also get their 1-based number drawn beneath the icon.
                if (this.orderSlot >= BattleUnit.slotCounts[0]) {
                    BattleScreen.fonts[4].drawString(String.valueOf(this.orderSlot - BattleUnit.slotCounts[0] + 1), graphics, this.orderX + i * 20 + 10, 12, 0);
                }
            }
        }
        for (int i = 0; i < BattleScreen.actedQueueSize; ++i) {
            this.orderSlot = (BattleScreen.actedQueue[i] & 0xF);
            this.orderUnit = BattleUnit.unitSlots[(this.orderSlot < BattleUnit.slotCounts[0]) ? 0 : 1][(this.orderSlot < BattleUnit.slotCounts[0]) ? this.orderSlot : (this.orderSlot - BattleUnit.slotCounts[0])];
            if (this.orderUnit != null) {
                // Units that already acted follow the waiting ones in the same row.
                BattleScreen.buffIcons.drawLinked(graphics, this.orderUnit.attributes[6], BattleScreen.turnQueueSize * 20 + this.orderX + i * 20, 0, false);
                if (this.orderSlot >= BattleUnit.slotCounts[0]) {
                    BattleScreen.fonts[4].drawString(String.valueOf(this.orderSlot - BattleUnit.slotCounts[0] + 1), graphics, BattleScreen.turnQueueSize * 20 + this.orderX + i * 20 + 10, 12, 0);
                }
            }
        }
    }
    
    // orders entries by descending value of the bits above the slot index
    private static void sortBySpeed(final short[] values, final int start, final int count) {
        // Sorts by the bits above the slot index, largest first. For each outer entry it swaps
        // with any earlier-checked entry that is slower: speeds 5, 9, 7 become 9, 5, 7 and then 9,
        // 7, 5.
        int swap = 0;
        for (int outer = 0; outer < count; ++outer) {
            for (int inner = 0; inner < count - 1; ++inner) {
                if (values[outer] >> 4 > values[inner] >> 4) {
                    swap = values[outer];
                    values[outer] = values[inner];
                    values[inner] = (short)swap;
                }
            }
        }
    }
    
    /**
     * When only one unit was still waiting, its turn ends the round, so every unit's actionCount
     * goes back to 0 for the next buildTurnOrder.
     */
    private static void clearCounters() {
        if (BattleScreen.turnQueueSize == 1) {
            final int total = BattleUnit.slotCounts[0] + BattleUnit.slotCounts[1];
            for (int idx = 0; idx < total; ++idx) {
                BattleUnit.unitSlots[(idx < BattleUnit.slotCounts[0]) ? 0 : 1][(idx < BattleUnit.slotCounts[0]) ? idx : (idx - BattleUnit.slotCounts[0])].actionCount = 0;
            }
        }
    }

   /**
    * One frame of battle: enemy bars and status icons, one step of the battleMode state machine,
    * target markers, the turn order and the party panel. Mode flow: 0 picks the actor, 1 checks
    * status, 2 waits for the command grid, then attack, skill, item or escape steps, and 100/101
    * check for a defeated side.
    */
   private void drawBattleScene(Graphics screen) {
      // Key code 35 wins the battle at once.
      if (GameCanvas.wasKeyPressed(35)) {
         winBattle();
         return;
      }

      // health bars and buff icons above the enemies
      for (int i = 0; i < BattleUnit.unitSlots[1].length; i++) {
         BattleUnit unit = BattleUnit.unitSlots[1][i];
         if (unit == null) {
            continue;
         }

         screen.setColor(0x000000);
         int hp = unit.getAttribute(9), max_hp = unit.getAttribute(10);

         // Screen position from the unit's map position minus the camera.
         int xpos = unit.posX - TileMap.camX - 10;
         int ypos = unit.posY - TileMap.camY + 3;

         // if the hp is zero, don't draw the information
         if (hp == 0) {
            continue;
         }

         // state 3 hides the health bar
         if (unit.actionState != 3) {
            screen.drawRect(xpos, ypos, 20, 4);
            screen.setColor(0xff0000);
            // The bar holds 19 px: 30 of 120 HP gives 30 * 19 / 120 = 4 px.
            screen.fillRect(xpos + 1, ypos + 1, ((hp * 19) / max_hp), 3);
         }

         if (GameTables.buffIconFrames[unit.buff[0]] != 0) {
            System.out.println("ICON_SKILL1 = " + unit.buff[0]);

            // Buff types 3 and 4 use the next frame when buff[2] is 0 or less.
            if ((unit.buff[0] == 3) || (unit.buff[0] == 4)) {
               if (unit.buff[2] > 0) {
                  buffIcons.drawLinked(screen, GameTables.buffIconFrames[unit.buff[0]], xpos, ypos + 6, false);
               } else {
                  buffIcons.drawLinked(screen, (GameTables.buffIconFrames[unit.buff[0]] + 1), xpos, ypos + 6, false);
               }
            } else {
               buffIcons.drawLinked(screen, GameTables.buffIconFrames[unit.buff[0]], xpos, ypos + 6, false);
            }
         }

         // The debuff icon sits 12 px right of the buff icon.
         if (GameTables.buffIconFrames[unit.debuff[0]] != 0) {
            System.out.println("ICON_SKILL2 = " + unit.debuff[0]);

            if ((unit.debuff[0] == 3) || (unit.debuff[0] == 4)) {
               if (unit.debuff[2] > 0) {
                  buffIcons.drawLinked(screen, GameTables.buffIconFrames[unit.debuff[0]], xpos + 12, ypos + 6, false);
               } else {
                  buffIcons.drawLinked(screen, (GameTables.buffIconFrames[unit.debuff[0]] + 1), xpos + 12, ypos + 6, false);
               }
            } else {
               buffIcons.drawLinked(screen, GameTables.buffIconFrames[unit.debuff[0]], xpos + 12, ypos + 6, false);
            }
         }
      }

      switch (battleMode) {
         // pick the next actor
         case 0:
            // A new order is built only once the transition has finished.
            if (transitionPhase == -1) {
               currentActor = buildTurnOrder();

               // No unit left waiting means the round is over: every actionCount is reset and mode
               // 0 builds a new round on the next frame.
               if (turnQueueSize != 0) {
                  battleMode = 1;
               } else {
                  int total = BattleUnit.slotCounts[0] + BattleUnit.slotCounts[1];

                  // reset the hit counters of every unit
                  for (int idx = 0; idx < total; idx++) {
                     BattleUnit.unitSlots[(idx < BattleUnit.slotCounts[0]) ? 0 : 1][(idx < BattleUnit.slotCounts[0]) ? idx : (idx - BattleUnit.slotCounts[0])].actionCount = 0;
                  }
               }
            }
            break;
         // status checks before acting
         case 1:
            // Poison plays command 4 and shows its damage for 15 frames; a unit that drops to 0 HP
            // plays command 5. Mode 98 then waits for the animation.
            if (currentActor.isPoisoned) {
               currentActor.runCommand(4);
               currentActor.counter = 15;
               if ((currentActor.addAttribute(9, currentActor.damage)) <= 0) {
                  currentActor.damage = 0;
                  currentActor.runCommand(5);
               }
               battleMode = 98;
            } else if (currentActor.isSleeping || currentActor.isRooted) {
               battleMode = 100;
            } else if (currentActor.isAlly) {
               battleMode = 2;
               // Allies get the command grid, titled with their name.
               showTable(5, 0, currentActor.getAttribute(7));
            } else {
               battleMode = 3;
            }
            break;
         // command window
         case 2:
            // Waits until the grid closes, then acts on the chosen row's action.
            if (!dialogOpen) {
               switch (dialogResult) {
                  case 0:
                     battleMode = 0;
                     break;
                  // attack
                  case 6:
                     battleMode = 4;
                     // Attack: targets enemies, starting on the first living one.
                     targetsEnemies = true;
                     currentActor.combo = 1;
                     currentSkill = 0;
                     selTarget = BattleUnit.findFirstAlive(1, false);
                     selectionMarker.setFrame(57, 15);
                     break;
                  // skills
                  case 7:
                  case 8:
                     // Skills open scene 17 with the own (7) or treasure (8) list.
                     menuCategory = dialogResult == 7 ? 0 : 1;
                     switchScene(17);
                     break;
                  // item
                  case 9:
                     // The item choice opens scene 17 on the bag.
                     BagPanel.needsRefresh = true;
                     switchScene(17);
                     menuCategory = 2;
                     break;
                  // run away
                  case 10:
                     // Escape needs no fixed encounter, no fallen party member and a chance(30)
                     // roll; otherwise the failure message shows and mode 10 waits for it to
                     // close.
                     if (!BattleUnit.getUnit(1, 0).hasFixedEncounter(0, 1) && !BattleUnit.hasFallenMember(0) && chance(30)) {
                        currentSkill = 0;
                        battleMode = 9;
                        break;
                     }
                     showMessage("\u9003\u8dd1\u5931\u8d25");
                     battleMode = 10;
                     break;
                  default:
                     break;
               }
            }
            break;
         case 3:
            targetsEnemies = false;
            // battle AI for enemies
            if (!currentActor.isSkillLocked && (currentActor.treasureSkills[0] > 0)) {
               if (currentActor.isBoss && chance(currentActor.attributes[34])) {
                  // Kind 24 rolls 0 to 99: 1 to 4 uses skill 1, below 55 skill 2, the rest skill
                  // 3. A roll of 0 also gives skill 2.
                  if (currentActor.kind == 24) {
                     int t = BattleUnit.randomBelow(100);
                     if ((t > 0) && (t < 5)) {
                        currentSkill = currentActor.treasureSkills[1];
                     } else if (t < 55) {
                        currentSkill = currentActor.treasureSkills[2];
                     } else {
                        currentSkill = currentActor.treasureSkills[3];
                     }
                  } else {
                     int pick = BattleUnit.randomRange(0, currentActor.treasureSkills[0]);
                     currentSkill = currentActor.treasureSkills[pick + 1];
                  }
                  battleMode = 11;
                  break;
               }
               // A non-boss that passes the roll always uses its first treasure skill.
               if (chance(currentActor.attributes[34])) {
                  currentSkill = currentActor.treasureSkills[1];
                  battleMode = 11;
                  break;
               }
            }
            // Otherwise the enemy attacks a random party member, moving 40 px to the left of it.
            currentActor.target = BattleUnit.selectRandomUnit(0, false);
            currentActor.combo = 1;
            currentSkill = 0;
            currentActor.saveAnchor();
            currentActor.setPixelPos(currentActor.target.posX - 40, currentActor.target.posY, true);
            currentActor.runCommand(3);
            battleMode = 5;
            break;

         // choose an enemy to attack
         case 4: {
            // Left and right (or up and down) step to the next living enemy.
            int dir = moveCursor(0, -2, 2, 3);
            targetSide = 1;
            if (dir != 0) {
               selTarget = BattleUnit.findNextAlive(targetSide, selTarget, dir, false);
            }
            // A tap selects a living enemy; a tap on the already selected one attacks it.
            int half = BattleUnit.battleUnitPos.length / 2;
            for (int i = 0; i < half; i++) {
               if (GameCanvas.pointerInsideAlt(BattleUnit.battleUnitPos[targetSide * 3 + i]) && BattleUnit.unitSlots[targetSide][i % 3].getAttribute(9) > 0) {
                  if (selTarget == i % 3) {
                     AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                     currentActor.saveAnchor();
                     currentActor.setPixelPos(player.posX + 40, player.posY, true);
                     currentActor.runCommand(3);
                     currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                     battleMode = 5;
                  } else {
                     selTarget = i % 3;
                  }
               }
            }
            // Without a confirm key, only the right soft key acts here, returning to the command
            // grid.
            if (!GameCanvas.wasKeyPressed(32772) && !GameCanvas.wasKeyPressed(16389)) {
               if (GameCanvas.wasKeyPressed(16390)) {
                  battleMode = 2;
                  showTable(5, 0, currentActor.getAttribute(7));
               }
               break;
            }
            // Confirm: the attacker remembers its spot, moves 40 px right of the target and plays
            // attack command 3.
            AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
            currentActor.saveAnchor();
            currentActor.setPixelPos(player.posX + 40, player.posY, true);
            currentActor.runCommand(3);
            currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
            battleMode = 5;
            break;
         }
         case 5:
            drawEffects(screen, currentActor.target, currentActor.target.counter);
            drawEffects(screen, currentActor, currentActor.counter);
            // When the animation and the turn are done, the attacker returns to its saved spot.
            if ((currentActor.finished == true) && (currentActor.isTurnOver() == true)) {
               currentActor.setPixelPos(currentActor.anchorX, currentActor.anchorY, true);
               battleMode = 100;
            }
            break;
         // choose a skill target
         case 6:
            // Column 5 equal to 1 aims the skill at enemies, anything else at the party.
            targetSide = GameTables.skillTable[currentSkill][5] == 1 ? 1 : 0;
            targetsEnemies = targetSide != 0;
            // Skills with column 4 equal to -2 hit the whole side, so any tap on a living unit
            // casts at once.
            if (GameTables.skillTable[currentSkill][4] == -2) {
               int half = BattleUnit.battleUnitPos.length / 2;
               for (int i = 0; i < half; i++) {
                  if (GameCanvas.pointerInsideAlt(BattleUnit.battleUnitPos[targetSide * 3 + i]) && BattleUnit.unitSlots[targetSide][i % 3].getAttribute(9) > 0) {
                     currentActor.addAttribute(13, -(GameTables.skillTable[currentSkill][6] + currentActor.attributes[0] * 5 - 5));
                     // The MP cost above uses the menu formula. Column 13 equal to 0 casts in
                     // place (mode 7); otherwise the caster moves next to the target first (mode
                     // 8).
                     if (GameTables.skillTable[currentSkill][13] == 0) {
                        currentActor.runCommand(9);
                        currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                        battleMode = 7;
                     } else {
                        AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                        currentActor.saveAnchor();
                        currentActor.setPixelPos(player.posX + 40, player.posY, true);
                        currentActor.runCommand(8);
                        currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                        battleMode = 8;
                     }
                  }
               }
            } else {
               // Single-target skills use the same step and tap rules as the attack target in mode
               // 4.
               int dir;
               if ((dir = moveCursor(0, -2, 2, 3)) != 0) {
                  selTarget = BattleUnit.findNextAlive(targetSide, selTarget, dir, false);
               }
               int half = BattleUnit.battleUnitPos.length / 2;
               for (int i = 0; i < half; i++) {
                  if (GameCanvas.pointerInsideAlt(BattleUnit.battleUnitPos[targetSide * 3 + i]) && BattleUnit.unitSlots[targetSide][i % 3].getAttribute(9) > 0) {
                     if (selTarget == i % 3) {
                        currentActor.addAttribute(13, -(GameTables.skillTable[currentSkill][6] + currentActor.attributes[0] * 5 - 5));
                        if (GameTables.skillTable[currentSkill][13] == 0) {
                           currentActor.runCommand(9);
                           currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                           battleMode = 7;
                        } else {
                           AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                           currentActor.saveAnchor();
                           currentActor.setPixelPos(player.posX + 40, player.posY, true);
                           currentActor.runCommand(8);
                           currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                           battleMode = 8;
                        }
                     } else {
                        selTarget = i % 3;
                     }
                  }
               }
            }
            // A confirm key casts on the selected target with the same cost and branches.
            if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) {
               currentActor.addAttribute(13, -(GameTables.skillTable[currentSkill][6] + currentActor.attributes[0] * 5 - 5));
               if (GameTables.skillTable[currentSkill][13] == 0) {
                  currentActor.runCommand(9);
                  currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                  battleMode = 7;
               } else {
                  AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                  currentActor.saveAnchor();
                  currentActor.setPixelPos(player.posX + 40, player.posY, true);
                  currentActor.runCommand(8);
                  currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                  battleMode = 8;
               }
            }
            // Cancelling clears the skill and reopens the command grid.
            if (GameCanvas.wasKeyPressed(16390)) {
               currentSkill = 0;
               skillRow = 0;
               battleMode = 2;
               showTable(5, 0, currentActor.getAttribute(7));
            }
            break;
         // For whole-side skills every unit on that side shows its numbers with the target's
         // counter.
         case 7:
            drawEffects(screen, currentActor, currentActor.counter);
            if (GameTables.skillTable[currentSkill][4] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit;
                  if ((unit = BattleUnit.unitSlots[targetSide][j]) != null) {
                     drawEffects(screen, unit, currentActor.target.counter);
                  }
               }
            } else {
               BattleUnit unit;
               if ((unit = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
                  drawEffects(screen, unit, unit.counter);
               }
            }
            if (currentActor.isTurnOver() == true) {
               battleMode = 100;
            }
            break;
         // Like mode 7, but the caster returns to its saved spot after the turn.
         case 8:
            drawEffects(screen, currentActor, currentActor.counter);
            if (GameTables.skillTable[currentSkill][4] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit = BattleUnit.unitSlots[targetSide][j];
                  if (unit.getAttribute(9) > 0) {
                     drawEffects(screen, unit, unit.counter);
                  }
               }
            } else {
               BattleUnit unit = BattleUnit.unitSlots[targetSide][selTarget];
               drawEffects(screen, unit, unit.counter);
            }
            if (currentActor.isTurnOver() == true) {
               currentActor.setPixelPos(currentActor.anchorX, currentActor.anchorY, true);
               battleMode = 100;
            }
            break;
         // Escape moves the party for 16 frames, counted in currentSkill, then ends the battle.
         case 9:
            BattleUnit.shiftParty(0, 8, 0);//run away
            if (++currentSkill > 15) {
               BattleUnit.endBattle(true);
            }
            break;
         case 10:
            if (!dialogOpen) {
               battleMode = 100;
            }
            break;
         // enemy skill
         case 11:
            // Enemy skills mirror the sides: column 5 equal to 1 aims at the party.
            targetSide = GameTables.skillTable[currentSkill][5] == 1 ? 0 : 1;
            targetsEnemies = GameTables.skillTable[currentSkill][5] != 1;

            if (GameTables.skillTable[currentSkill][13] == 0) {
               currentActor.runCommand(9);
               currentActor.target = BattleUnit.selectRandomUnit(targetSide, false);
               battleMode = 7;
            } else {
               currentActor.target = BattleUnit.selectRandomUnit(targetSide, false);
               currentActor.saveAnchor();
               currentActor.setPixelPos(currentActor.target.posX - 40, currentActor.target.posY, true);
               currentActor.runCommand(8);
               battleMode = 8;
            }
            break;
         // choose an item target
         case 12: {
            targetsEnemies = false;
            targetSide = 0;
            int dir;
            // Items with column 8 equal to -2 affect the whole party, so the cursor does not move.
            if (GameTables.itemParams[(currentSkill * 14) + 8] != -2 && (dir = moveCursor(0, -2, 2, 3)) != 0) {
               selTarget = BattleUnit.findNextAlive(targetSide, selTarget, dir, false);
            }
            // Confirm spends one item and plays command 1; mode 13 applies it on the next frame.
            if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) {
               BagPanel.reset();
               BattleUnit.addItemCount(currentSkill, -1);
               currentActor.runCommand(1);
               battleMode = 13;

            } else if (GameCanvas.wasKeyPressed(16390) == true) {
               BagPanel.reset();
               battleMode = 2;
               showTable(5, 0, currentActor.getAttribute(7));
            }
            break;
         }
         // apply the item
         case 13:
            // Column 13 equal to 0 heals flat amounts from columns 0 and 1. Otherwise they are
            // percentages of max HP and max MP: 30 with 200 max HP heals 60.
            if (GameTables.itemParams[(currentSkill * 14) + 8] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit = BattleUnit.unitSlots[targetSide][j];
                  if (unit.getAttribute(9) > 0) {
                     unit.counter = 15;
                     if (GameTables.itemParams[(currentSkill * 14) + 13] == 0) {
                        unit.damage = GameTables.itemParams[currentSkill * 14];
                        unit.lastOpcode = GameTables.itemParams[(currentSkill * 14) + 1];
                     } else {
                        unit.damage = (GameTables.itemParams[currentSkill * 14] * unit.getAttribute(10)) / 100;
                        unit.lastOpcode = (GameTables.itemParams[(currentSkill * 14) + 1] * unit.getAttribute(14)) / 100;
                     }
                     unit.addAttribute(9, unit.damage);
                     unit.addAttribute(13, unit.lastOpcode);
                  }
               }
            } else {
               BattleUnit unit = BattleUnit.unitSlots[targetSide][selTarget];
               if ((unit != null) && (unit.getAttribute(9) > 0)) {
                  unit.counter = 15;
                  if (GameTables.itemParams[(currentSkill * 14) + 13] == 0) {
                     unit.damage = GameTables.itemParams[currentSkill * 14];
                     unit.lastOpcode = GameTables.itemParams[(currentSkill * 14) + 1];
                  } else {
                     unit.damage = (GameTables.itemParams[currentSkill * 14] * unit.getAttribute(10)) / 100;
                     unit.lastOpcode = (GameTables.itemParams[(currentSkill * 14) + 1] * unit.getAttribute(14)) / 100;
                  }

                  unit.addAttribute(9, unit.damage);
                  unit.addAttribute(13, unit.lastOpcode);
               }
            }
            // Mode 14 shows the numbers until the turn is over.
            battleMode = 14;
            break;
         case 14:
            drawEffects(screen, currentActor, currentActor.counter);
            if (GameTables.itemParams[(currentSkill * 14) + 8] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit = BattleUnit.unitSlots[targetSide][j];
                  drawEffects(screen, unit, unit.counter);
               }

            } else {
               BattleUnit unit = BattleUnit.unitSlots[targetSide][selTarget];
               drawEffects(screen, unit, unit.counter);
            }
            if (currentActor.isTurnOver() == true) {
               battleMode = 100;
            }
            break;
         // ask to return to a saved game
         case 88: {
            // Asks whether to return to the saved game. Both answers end the battle and pause the
            // map with -2, which renderScene turns into loading the current slot.
            int width = GameCanvas.screenWidth;
            int height = UiHelper.lineHeight + 10;
            int bw = UiHelper.lineHeight + 6;
            drawPanel(screen, (GameCanvas.screenWidth - width) / 2, (GameCanvas.screenHeight - height) / 2, width, height, 0x6f5427, 3);
            screen.setColor(0xffffff);
            screen.drawString("\u8fd4\u56de\u8bfb\u53d6\u6e38\u620f\u5b58\u6863\uff1f", GameCanvas.centerX, (GameCanvas.screenHeight - height) / 2 + 5, Graphics.TOP | Graphics.HCENTER);
            UiHelper.drawLabel(screen, "\u662f", 10, GameCanvas.centerY + 30, bw, bw, 4);
            if (GameCanvas.wasKeyPressed(16388) || GameCanvas.wasKeyPressed(16389)) {
               BattleUnit.endBattle(true);
               TileMap.pause(-2);
               currentActor.endTurn();
               clearCounters();
            } else if (GameCanvas.wasKeyPressed(16390) == true) {
               BattleUnit.endBattle(true);
               TileMap.pause(-2);
               currentActor.endTurn();
               clearCounters();
            }
            break;
         }
         // After the poison tick: a dead or still sleeping or rooted unit goes to mode 101;
         // otherwise the actor gets its normal turn.
         case 98:
            drawEffects(screen, currentActor, currentActor.counter);

            if ((currentActor.finished == true) && (currentActor.isTurnOver() == true)) {
               currentActor.damage = 0;
               if (currentActor.getAttribute(9) <= 0) {
                  battleMode = 101;
                  break;
               }
               if (!currentActor.isSleeping && !currentActor.isRooted) {
                  if (currentActor.isAlly == true) {
                     battleMode = 2;
                     showTable(5, 0, currentActor.getAttribute(7));
                  } else {
                     battleMode = 3;
                  }
               } else {
                  battleMode = 101;
               }
            }
            break;
         // victory rewards, shown page by page
         case 99: {
            // Victory rewards, one box at a time. A box advances after 51 frames (currentSkill as
            // timer) or on key 32772, and selTarget tracks the stage.
            boolean advance = false;
            if ((++currentSkill > 50) || GameCanvas.wasKeyPressed(32772)) {
               advance = true;
               highlightLevelUpRow = false;
               highlightAllRows = false;
               currentSkill = 0;
            }

            switch (selTarget) {
               case 0:
                  if (advance) {
                     int nextEnemy;
                     // Stage 0 shows the next living hero's experience. Once none is left it shows
                     // gold, then the first item pair at offset 2, and without either it jumps
                     // towards stage 3.
                     if ((nextEnemy = BattleUnit.findNextAlive(0, rewardIndex, 1, true)) > rewardIndex) {
                        rewardIndex = nextEnemy;
                        showReward(nextEnemy, 0);
                        advance = false;
                        break;
                     }
                     if (BattleUnit.battleRewards[1] > 0) {
                        showReward(rewardIndex, 1);
                        break;
                     }
                     if (BattleUnit.rewardItemCount > 0) {
                        rewardIndex = 2;
                        showReward(2, 2);
                        break;
                     }
                     selTarget += 2;
                  }
                  break;
               case 1:
                  if (advance) {
                     if (BattleUnit.rewardItemCount > 0) {
                        rewardIndex = 2;
                        showReward(2, 2);
                        break;
                     }
                     selTarget++;
                  }
                  break;
               case 2:
                  // Each step shows the next item pair: with 2 items, offsets 2 and 4 are shown,
                  // and 6 is past 4, so the stage moves on.
                  if (advance && (rewardIndex += 2) <= (BattleUnit.rewardItemCount << 1)) {
                     showReward(rewardIndex, 2);
                     advance = false;
                  }
                  break;
               case 3:
                  // Stage 3 closes the box and ends the battle.
                  resetState();
                  BattleUnit.endBattle(true);
                  break;
               case 4:
                  // Stage 4 shows the new-skill notice and returns to stage 0 to continue with the
                  // next hero.
                  if (advance) {
                     showReward(rewardIndex, 3);
                     selTarget = 0;
                     advance = false;
                  }
                  break;
               default:
                  break;
            }
            // An advance that opened no new box moves to the next stage.
            if (advance) {
               selTarget++;
            }
            break;
         }
         // check whether a side has been defeated
         case 100:
            // After an action: all enemies down wins. A lost party either takes rewards and ends
            // (healAfterBattle) or asks to reload in mode 88; otherwise the turn ends and mode 0
            // picks the next actor.
            if (BattleUnit.isTeamDefeated(1)) {
               winBattle();
               currentActor.endTurn();
               clearCounters();
               break;
            } else if (BattleUnit.isTeamDefeated(0)) {
               if (BattleUnit.healAfterBattle) {
                  selTarget = 0;
                  currentSkill = 0;
                  rewardIndex = 0;
                  BattleUnit.clearAliveEffects(0, 7);
                  BattleUnit.computeBattleRewards();
                  resetState();
                  BattleUnit.endBattle(true);
               } else {
                  battleMode = 88;
               }
            } else {
               currentActor.endTurn();
               clearCounters();
               battleMode = 0;
               BattleUnit.clearDamage(1);
               BattleUnit.clearDamage(0);
            }
            break;
         case 101:
            // Same as mode 100 except a lost party reloads the save at once, without the prompt.
            if (BattleUnit.isTeamDefeated(1)) {
               winBattle();
               currentActor.endTurn();
               clearCounters();
               break;
            } else if (BattleUnit.isTeamDefeated(0)) {
               if (BattleUnit.healAfterBattle) {
                  selTarget = 0;
                  currentSkill = 0;
                  rewardIndex = 0;
                  BattleUnit.clearAliveEffects(0, 7);
                  BattleUnit.computeBattleRewards();
                  resetState();
                  BattleUnit.endBattle(true);
                  break;
               }
               BattleUnit.endBattle(true);
               TileMap.pause(-2);
               currentActor.endTurn();
               clearCounters();
            } else {
               currentActor.endTurn();
               clearCounters();
               battleMode = 0;
               BattleUnit.clearDamage(1);
               BattleUnit.clearDamage(0);
            }
            break;
         default:
            break;
      }
      // attack target marker
      if (battleMode == 4) {
         targetSide = targetsEnemies ? 1 : 0;
         AnimPlayer player;
         if ((player = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
            selectionMarker.setPixelPos((player.posX - TileMap.camX) + 25, (player.posY - TileMap.camY) - 20, false);
            selectionMarker.draw(screen);
         }
      }
      // skill target markers
      if (battleMode == 6) {
         // Skills whose column 4 is not -1 mark every living unit on the target side.
         if (GameTables.skillTable[currentSkill][4] != -1) {

            int size = BattleUnit.slotCounts[targetSide];
            for (int j = 0; j < size; j++) {
               BattleUnit unit;
               if (((unit = BattleUnit.unitSlots[targetSide][j]) != null) && (unit.getAttribute(9) > 0)) {
                  selectionMarker.setPixelPos(unit.posX - TileMap.camX + (targetSide == 0 ? -15 : 15), unit.posY - TileMap.camY - 20, false);
                  selectionMarker.draw(screen);
               }
            }
         } else {
            AnimPlayer player;
            if ((player = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
               selectionMarker.setPixelPos(targetSide == 0 ? player.posX - TileMap.camX - 25 : player.posX - TileMap.camX + 25, player.posY - TileMap.camY - 20, false);
               selectionMarker.draw(screen);
            }
         }
      }
      // item target markers
      if (battleMode == 12) {
         // Whole-party items mark every living member; others mark only the selected one.
         if (GameTables.itemParams[(currentSkill * 14) + 8] == -2) {
            int size = BattleUnit.slotCounts[targetSide];
            for (int j = 0; j < size; j++) {
               BattleUnit unit;
               if (((unit = BattleUnit.unitSlots[targetSide][j]) == null) || (unit.getAttribute(9) <= 0)) {
                  continue;
               }
               selectionMarker.setPixelPos(unit.posX - TileMap.camX + 25, unit.posY - TileMap.camY - 20, false);
               selectionMarker.draw(screen);
            }
         } else {
            AnimPlayer player;
            if ((player = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
               selectionMarker.setPixelPos(targetSide == 0 ? player.posX - TileMap.camX - 25 : player.posX - TileMap.camX + 25, player.posY - TileMap.camY - 20, false);
               selectionMarker.draw(screen);
            }
         }
      }

      drawTurnOrder(screen);

      // party panel at the bottom of the screen
      drawPanel(screen, 0, (GameCanvas.screenHeight - 73), GameCanvas.screenWidth, 73, 0xf7efc3, 5);

      // The face frame's size positions the name plate and the bars.
      bannerTiles.computeBounds(faceBounds, 50);
      // Each party member gets a quarter of the screen width, faces centred on the column line.
      int hudColumnWidth = (GameCanvas.screenWidth / 4);
      int hudFaceX = hudColumnWidth - (faceBounds[2] >> 1);
      int hudTop = (GameCanvas.screenHeight - 65);

      for (int i = 0, size = BattleUnit.slotCounts[0]; i < size; i++) {
         hudUnit = BattleUnit.unitSlots[0][i];
         if (hudUnit == null) {
            continue;
         }

         bannerTiles.drawLinked(screen, hudUnit.attributes[8], hudFaceX + i * hudColumnWidth, hudTop, false); // face
         bannerTiles.drawLinked(screen, 7, hudFaceX - 8 + i * hudColumnWidth, hudTop + faceBounds[3] + 3, false);
         fonts[3].drawString(labels[hudUnit.attributes[7]], screen, hudFaceX + i * hudColumnWidth, hudTop + faceBounds[3] + 4, 0);

         screen.setColor(0x3d2110);
         screen.fillRect(hudFaceX - 5 + i * hudColumnWidth, hudTop + faceBounds[3] + 25, 50, 6); // hp bar shadow
         screen.fillRect(hudFaceX - 2 + i * hudColumnWidth, hudTop + faceBounds[3] + 6 + 30, 50, 6); // op bar shadow
         screen.setColor(0xffffff);
         screen.fillRect(hudFaceX - 8 + i * hudColumnWidth, hudTop + faceBounds[3] + 22, 50, 6); // hprect
         screen.fillRect(hudFaceX - 5 + i * hudColumnWidth, hudTop + faceBounds[3] + 6 + 27, 50, 6); // opRect
         screen.setColor(0x000000);
         screen.drawRect(hudFaceX - 8 + i * hudColumnWidth, hudTop + faceBounds[3] + 22, 50, 6); // hprect
         screen.drawRect(hudFaceX - 5 + i * hudColumnWidth, hudTop + faceBounds[3] + 6 + 27, 50, 6); // opRect
         int curHp = hudUnit.getAttribute(9);
         int curOp = hudUnit.getAttribute(13);

         screen.setColor(0xff6c00);
         // Bars hold 49 px: 150 of 300 HP fills 24 px.
         screen.fillRect((hudFaceX - 7 + i * hudColumnWidth), hudTop + faceBounds[3] + 23, (curHp * 49) / hudUnit.getAttribute(10), 5); // BAR HP
         screen.setColor(0x076af5);
         screen.fillRect(hudFaceX - 4 + i * hudColumnWidth, hudTop + faceBounds[3] + 6 + 28, (curOp * 49) / hudUnit.getAttribute(14), 5); // BAR MP

         fonts[4].drawString(curHp + "/" + hudUnit.getAttribute(10), screen, hudFaceX + 50 - 33 + i * hudColumnWidth, hudTop + faceBounds[3] + 22, Graphics.TOP | Graphics.HCENTER);
         fonts[4].drawString(curOp + "/" + hudUnit.getAttribute(14), screen, hudFaceX + 50 - 30 + i * hudColumnWidth, hudTop + faceBounds[3] + 6 + 27, Graphics.TOP | Graphics.HCENTER);
         // A reflect effect, if any, is drawn on the unit's position on the map.
         if (hudUnit.reflectEffect != null) {
            hudUnit.reflectEffect.setPixelPos(hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY, false);
            hudUnit.reflectEffect.draw(screen);
         }

         // Status icons are drawn only for living party members.
         if (hudUnit.attributes[9] > 0) {
            if (GameTables.buffIconFrames[hudUnit.buff[0]] != 0) {
               System.out.println("mc.Profit_buff[0] = " + hudUnit.buff[0]);

               if ((hudUnit.buff[0] == 3) || (hudUnit.buff[0] == 4)) {
                  if (hudUnit.buff[2] > 0) {
                     buffIcons.drawLinked(screen, GameTables.buffIconFrames[hudUnit.buff[0]], hudUnit.posX - TileMap.camX - 12, hudUnit.posY - TileMap.camY + 6, false);
                  } else {
                     buffIcons.drawLinked(screen, GameTables.buffIconFrames[hudUnit.buff[0]] + 1, hudUnit.posX - TileMap.camX - 12, hudUnit.posY - TileMap.camY + 6, false);
                  }
               } else {
                  buffIcons.drawLinked(screen, GameTables.buffIconFrames[hudUnit.buff[0]], hudUnit.posX - TileMap.camX - 12, hudUnit.posY - TileMap.camY + 6, false);
               }
            }

            if (GameTables.buffIconFrames[hudUnit.debuff[0]] != 0) {
               System.out.println("mc.Rest_buff[0] = " + hudUnit.debuff[0]);
               System.out.println("CAI.ICON_SKILL[mc.Rest_buff[0]] = " +
                                  GameTables.buffIconFrames[hudUnit.debuff[0]]);

               if ((hudUnit.debuff[0] == 3) || (hudUnit.debuff[0] == 4)) {
                  if (hudUnit.debuff[2] > 0) {
                     buffIcons.drawLinked(screen, GameTables.buffIconFrames[hudUnit.debuff[0]], hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY + 6, false);
                  } else {
                     buffIcons.drawLinked(screen, GameTables.buffIconFrames[hudUnit.debuff[0]] + 1, hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY + 6, false);
                  }
               } else {
                  buffIcons.drawLinked(screen, GameTables.buffIconFrames[hudUnit.debuff[0]], hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY + 6, false);
               }
            }
         }
      }
   }

    /**
     * Closes any dialog and lets the map take input again.
     */
    static void resetState() {
        dialogOpen = false;
        TileMap.active = true;
    }

    /**
     * Without canEscape the battle ends at once after the rewards are computed; otherwise mode 99
     * shows them, starting with hero 0's experience.
     */
    private static void winBattle() {
        if (!BattleUnit.canEscape) {
            selTarget = 0;
            currentSkill = 0;
            rewardIndex = 0;
            BattleUnit.clearAliveEffects(0, 7);
            BattleUnit.computeBattleRewards();
            resetState();
            BattleUnit.endBattle(true);

        } else {
            battleMode = 99;
            selTarget = 0;
            currentSkill = 0;
            rewardIndex = 0;
            BattleUnit.clearAliveEffects(0, 7);
            BattleUnit.computeBattleRewards();
            showReward(rewardIndex, 0);

        }
    }

    /**
     * Draws a unit's pending damage and second value above it while frame is positive; at 0 it
     * clears both numbers. The text sits 45 px above the unit plus frame, so a shrinking counter
     * makes it rise: at 15 it is 30 px above.
     */
    private static void drawEffects(Graphics g, BattleUnit unit, int frame) {

        // Nothing to show: clear the pending numbers
        if (unit == null || frame <= 0) {
            if (unit != null) {
                unit.damage = 0;
                unit.lastOpcode = 0;
            }
            return;
        }

        // Allies' numbers start 15 px left of the unit, enemies' 10 px.
        int baseX = unit.posX - TileMap.camX;
        if (unit.isAlly) {
            baseX -= 15;
        } else {
            baseX -= 10;
        }
        int baseY = unit.posY - TileMap.camY - 45 + frame;

        // Font 2 for positive values, font 0 for negative ones; 'j' and 'a' pick the sign glyph
        if (unit.damage != 0) {
            if (unit.damage > 0) {
                String text = new StringBuffer("j").append(unit.damage).toString();
                fonts[2].drawString(text, g, baseX, baseY, Graphics.TOP | Graphics.LEFT);
            } else if (unit.damage < 0) {
                String text = new StringBuffer("a").append(-unit.damage).toString();
                fonts[0].drawString(text, g, baseX, baseY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Second value one row lower, prefixed 'a' when negative and 'j' otherwise
        if (unit.lastOpcode != 0) {
            int signGlyph;
            if (unit.lastOpcode < 0) {
                signGlyph = 0x61;
            } else {
                signGlyph = 0x6A;
            }
            // The second value is drawn 30 px lower in font 1, as its sign glyph and its absolute
            // value.
            String opText = new StringBuffer().append((char) signGlyph).toString() + (unit.lastOpcode < 0 ? -unit.lastOpcode : unit.lastOpcode);
            fonts[1].drawString(opText, g, baseX, baseY + 30, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Full-screen text page on black, with optional soft-key labels in the lower corners; the list
     * is rebuilt only when dialogPending is set.
     */
    private static void drawDialog(Graphics g, String message, String leftText, String rightText, boolean clearBackground) {
        if (dialogPending) {
            dialogPending = false;
            if (dialog == null) {
                dialog = new ScrollableList(20, 0, GameCanvas.font);
            }
            // The text area leaves one line at the bottom for the soft-key labels.
            dialog.setBounds(10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - (dialog.lineHeight) - 20, 10);
            dialog.reset();
            dialog.align = Graphics.TOP | Graphics.HCENTER;
            dialog.addItem(message);
        }
        GameCanvas.fillScreen(0x00);
        g.setColor(0x00FFFFFF);
        dialog.paint(g, false);
        GameCanvas.applyClip(g);
        if (leftText != null) {
            g.drawString(leftText, 5, GameCanvas.screenHeight - dialog.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (rightText != null) {
            g.drawString(rightText, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - dialog.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Name of the item whose row starts at itemBase, or an empty string when its label is -1.
     */
    public static String getLabel(int itemBase) {
        int idx;
        if ((idx = GameTables.itemParams[itemBase + 6]) == -1) {
            return "";
        }
        return BattleScreen.labels[idx];
    }

    /**
     * Lists the nonzero values of the first six columns of an item row, positive ones with a plus:
     * columns 0, 0, 15, -3, 0, 0 give "+15  -3  ".
     */
    public static String describeStats(int baseIdx) {
        StringBuffer sb = new StringBuffer(30);
        int statValue;
        for (int i = 0; i < 6; i++) {
            if ((statValue = GameTables.itemParams[baseIdx + i]) != 0) {
                if (statValue > 0) {
                    sb.append("+");
                }
                sb.append(statValue);
                sb.append("  ");
            }
        }
        return sb.toString();
    }

    /**
     * Starts the battle transition at phase 0 and stops map input until the transition ends.
     */
    public static void startTransition(byte terrainType) {
        transitionPhase = 0;
        wipeOffset = 15;
        wipeSquareSize = 0;
        TileMap.active = false;
    }

    // Transition: growing squares cover the screen, then the black bars open from the centre
    private static void drawTransition(Graphics g) {
        GameCanvas.applyClip(g);
        int i, j;
        // Phase 0 grows squares on a 30-px grid by 2 px a frame while their offset shrinks by 1.
        // After 15 frames they are 30 px at offset 0 and cover the screen.
        if (transitionPhase == 0) {
            wipeSquareSize += 2;
            wipeOffset--;
            if (wipeOffset <= 0) {
                wipeOffset = 0;
                wipeSquareSize = 30;
                transitionPhase = 1;
            }

            g.setColor(0x00000000);
            for (i = 0; i < GameCanvas.screenWidth / 30; i++) {
                for (j = 0; j < (GameCanvas.screenHeight + 60) / 30; j++) {
                    g.fillRect(wipeOffset + i * 30, wipeOffset + j * 30, wipeSquareSize, wipeSquareSize);
                }
            }
        }

        // The phases use separate ifs, so phases 1 and 2 run in the same frame phase 0 ends; phase
        // 1 fills the screen and starts the battle of BattleUnit.nextUnit.
        if (transitionPhase == 1) {
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            BattleUnit.nextUnit.startBattle();
            transitionPhase = 2;
        }

        if (transitionPhase == 2) {
            fading = false;
            wipeOffset += 9;
            // Two black bars open from the centre 9 px a frame; with centerY 160 this takes 18
            // frames.
            if (wipeOffset >= GameCanvas.centerY) {
                wipeOffset = GameCanvas.centerY;
                wipeSquareSize = 0;
                transitionPhase = 3;
            }

            g.setColor(0x00000000);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.centerY - wipeOffset);
            g.fillRect(0, GameCanvas.centerY + wipeOffset, GameCanvas.screenWidth, GameCanvas.centerY - wipeOffset);

        }

        // Phase 3 ends the transition and gives input back to the map.
        if (transitionPhase == 3) {
            transitionPhase = -1;
            TileMap.active = true;
        }

    }

    /**
     * Call whenever the text in a drawText box changes, so scrolling restarts from the top after a
     * fresh 30-frame wait.
     */
    public static void resetScroll() {
        textScrollY = 0;
        textScrollTicks = 0;
        textScrolling = false;
    }

    /**
     * Draws text wrapped inside a clip box. With useColorMarkup, every 'r' switches to
     * BattleUnit.red and every 'g' back to color, and neither letter is drawn. Text taller than
     * the box scrolls after 30 frames and wraps around; the caller's clip is restored at the end.
     */
    public static void drawText(Graphics g, String text, int textX, int textY, int textWidth, int textHeight, int color, boolean useColorMarkup) {
        int lineHeight = GameCanvas.font.getHeight();
        g.setClip(textX, textY, textWidth + 15, textHeight);
        int charsPerLine;
        int i;
        if (useColorMarkup) {
            // 'r' switches to the highlight colour, 'g' back to the given colour
            g.setColor(color);
            char[] chars = text.toCharArray();
            int j, y = 0, x = 0;
            for (j = 0; j < chars.length; j++) {
                if (chars[j] == 'r') {
                    g.setColor(BattleUnit.red);
                    continue;
                } else if (chars[j] == 'g') {
                    g.setColor(color);
                    continue;
                }

                g.drawChar(chars[j], textX + x, textY + y * (lineHeight + 5) + textScrollY, 0);
                // A line breaks once x reaches the width minus one line height, so lines end early
                // rather than overrun.
                if ((x += GameCanvas.font.charWidth(chars[j])) >= textWidth - lineHeight) {
                    y++;
                    x = 0;
                }
            }

            // Text taller than the box: start scrolling after a delay and wrap around
            if ((y + 1) * (lineHeight + 5) - 5 > textHeight) {
                textScrollTicks++;
                if (textScrollTicks == 30) {
                    textScrolling = true;
                }

                if (textScrolling) {
                    textScrollY--;
                }

                // When the last line has passed above the box, the text restarts just below it.
                if ((lineHeight + 5) * (y + 1) + textScrollY < 0) {
                    textScrollY = textHeight + 5;
                }
            }
        } else {
            // The plain mode fits a fixed number of wide glyphs per line: width 270 with 12-px
            // glyphs gives 22, so 50 chars become lines of 22, 22 and 6.
            charsPerLine = (textWidth - 2) / GameCanvas.font.charWidth('游');
            String[] splitText;
            if ((i = text.length()) % charsPerLine == 0) {
                splitText = new String[i / charsPerLine];
            } else {
                splitText = new String[i / charsPerLine + 1];
            }

            for (i = 0; i < splitText.length; i++) {
                if (i < splitText.length - 1) {
                    splitText[i] = text.substring(i * charsPerLine, (i + 1) * charsPerLine);
                } else {
                    splitText[i] = text.substring(i * charsPerLine, text.length());
                }
            }

            // The plain mode scrolls 2 px a frame once the lines, plus one line of margin, exceed
            // the box height.
            if ((splitText.length + 1) * (lineHeight + 5) - 5 > textHeight) {
                g.setColor(color);
                textScrollTicks++;
                if (textScrollTicks == 30) {
                    textScrolling = true;
                }

                if (textScrolling) {
                    textScrollY -= 2;
                }

                if ((lineHeight + 5) * splitText.length + textScrollY < 0) {
                    textScrollY = textHeight + 5;
                }

                for (i = 0; i < splitText.length; i++) {
                    g.drawString(splitText[i], textX, textY + (lineHeight + 5) * i + textScrollY,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.setColor(color);

                for (i = 0; i < splitText.length; i++) {
                    g.drawString(splitText[i], textX, textY + (lineHeight + 5) * i, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        GameCanvas.applyClip(g);
    }

    /**
     * True when the roll is above 0 and below percent: chance(30) succeeds on rolls 1 to 29.
     */
    public static boolean chance(int percent) {
        int roll;
        if ((roll = BattleUnit.randomBelow(100)) > 0 && roll < percent) {
            return true;
        }
        return false;
    }

    /**
     * Destroys each existing actor and clears its slot.
     */
    private static void clearActive() {
        for (int itm = 0; itm < actorCount; itm++) {
            if (actors[itm] != null) {
                actors[itm].destroy(true);
                actors[itm] = null;
            }
        }
    }

    // Actors drift down-right and respawn at the top once off screen
    private static void updateActive(Graphics g) {
        // Every slot must hold an object, since each one is moved without a null check.
        for (int itm = 0; itm < actorCount; itm++) {
            actors[itm].posX++;
            actors[itm].posY += 3;
            actors[itm].drawAndAdvance(g, 0, 0);
            if (actors[itm].posX > GameCanvas.screenWidth || actors[itm].posY > GameCanvas.screenHeight) {
                actors[itm].posX = BattleUnit.randomBelow(GameCanvas.screenWidth);
                actors[itm].posY = 0;
            }
        }
    }

    /**
     * Applies a successful purchase by order id, saves the purchase record, and in every case
     * shows a success or failure message. Order 0 adds 20000 money, 1 and 6 add items 105 and 106,
     * 2 maxes the treasure grade, 3 and 5 set unlock flags, 4 adds three levels to the party, and
     * 7 restores the party and adds 10 of item 69.
     */
    public final void onPayResult(boolean isSuccess, int orderId) {

        if (isSuccess) {
            switch (orderId) {
                case 0:
                    BattleUnit.money += 20000;
                    break;
                case 1:
                    data[0]++;
                    BattleUnit.itemCounts[105]++;
                    break;
                case 2:
                    BattleUnit character;
                    character = BattleUnit.unitSlots[0][UiHelper.selectedIndex];
                    // Grade 7 is the limit the detail page checks before offering this payment.
                    character.levelState[1] = 7;
                    character.updateLevelStats();
                    break;
                case 3:
                    // Sets column 13 to 1 in every 14-short item row.
                    for (int i = 0; i < GameTables.itemParams.length / 14; i++) {
                        GameTables.itemParams[i * 14 + 13] = 1;
                    }

                    data[3] = 1;
                    break;
                case 4:
                    int i;
                    // Each party member gains three levels and has its stats recalculated.
                    for (i = 3, i = 0; i < BattleUnit.slotCounts[0]; i++) {
                        BattleUnit.unitSlots[0][i].attributes[0] += 3;
                        BattleUnit.unitSlots[0][i].recalculateStats(false, true);
                    }
                    data[4]++;
                    System.out.println("data[4]+ = " + data[4]);
                    break;
                case 5:
                    data[2] = 1;
                    break;
                case 6:
                    data[1]++;
                    BattleUnit.itemCounts[106]++;
                    break;
                case 7:
                    BattleUnit.restoreParty();
                    BattleUnit.itemCounts[69] += 10;
                    battleMode = 5;
                    break;
                default:
                    break;

            }
            // The record is written only after a success, so a failed payment changes nothing
            // stored.
            this.updateRecord();
        }
        showMessage(isSuccess ? "\u8d2d\u4e70\u6210\u529f" : "\u652f\u4ed8\u672a\u6210\u529f\uff0c\u672a\u83b7\u5f97\u7269\u54c1");

        finished = false;

    }

    // after a battle the map's own track comes back
    static void restoreMapView() {
        playMusic(levelTracks[currentLevel], -1);
    }

    /**
     * Errors are swallowed, including the first call when no player exists yet.
     */
    static void stopMusic() {
        try {
            players[musicTrack].stop();
        }
        catch (Exception exception) {
        }
    }

    // musicData[track] = /m<track>, a MIDI file: track 1 is the battle music, 2-4 the maps' (levelTracks)
    private void loadSounds() throws IOException {
        // Loads /m1 to /m4 into memory byte by byte until read returns -1; playMusic builds the
        // players from these bytes.
        musicData = new byte[5][];
        players = new Player[5];
        for (int i = 1; i < 5; ++i) {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/m").append(i).toString()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = dataInputStream.read(); b >= 0; b = dataInputStream.read()) {
                out.write(b);
            }
            dataInputStream.close();
            musicData[i] = out.toByteArray();
        }
    }

    // stops the track playing, then plays the given one loops times (-1 = for ever); each track's player is made once
    static void playMusic(int track, int loops) {
        stopMusic();
        musicTrack = track;
        try {
            if (players[track] == null) {
                // A track's player is built once from its bytes and reused on later plays.
                players[track] = Manager.createPlayer(new ByteArrayInputStream(musicData[track]), "audio/midi");
            }
            players[track].setLoopCount(loops);
            players[track].start();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets the scene together with the flags and hit boxes it needs, so scene changes should go
     * through here.
     */
    static void switchScene(int newScene) {
        scene = newScene;
        // the NPC shop (scene 16) builds its list on its first frame, the cursor on the first row
        shopListDirty = shopListFromTop = newScene == 16;
        // the soft keys in the lower corners: on the map, in the battle lists and in the paid shop
        GameCanvas.hitBoxes = newScene == 7 || newScene == 17 || newScene == 5 ? layoutTable[0] : null;
    }

    // the second argument is 0 at every call site
    static void switchScene(int newScene, int unused) {
        switchScene(newScene);
    }

    // Title menu: new game, continue (the save slots), exit; titleCursor is its cursor
    private void drawTitleMenu(Graphics g) {
        // Rows are font height plus 15 px, centred as a block of three.
        int rowHeight = GameCanvas.font.getHeight() + 15;
        int top = GameCanvas.centerY - (rowHeight * 3 >> 1);
        int choice = -1;
        drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 9860155, 2);
        for (int i = 0; i < 3; ++i) {
            drawPanel(g, GameCanvas.centerX - 60, top + i * rowHeight, 120, rowHeight - 5, i == titleCursor ? 15920805 : 13352821, 6);
            g.setColor(0);
            g.drawString(titleItems[i], GameCanvas.centerX, top + i * rowHeight + 5, Graphics.TOP | Graphics.HCENTER);
        }
        if (GameCanvas.wasKeyPressed(16384) && --titleCursor < 0) {
            titleCursor = 2;
        }
        if (GameCanvas.wasKeyPressed(16385) && ++titleCursor > 2) {
            titleCursor = 0;
        }
        if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) {
            choice = titleCursor;
        }
        for (int i = 0; i < 3; ++i) {
            UiHelper.setRect(UiHelper.rectBuffer, GameCanvas.centerX - 60, top + i * rowHeight, GameCanvas.centerX + 60, top + i * rowHeight + rowHeight - 5);
            // A single tap picks a row at once, unlike the slot list's select-then-confirm.
            if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                choice = titleCursor = i;
            }
        }
        switch (choice) {
            case 0:
                // New game starts at stage 0 and shows the intro page, rebuilt on its first frame.
                stage = 0;
                dialogPending = true;
                switchScene(1);
                break;
            case 1:
                // Continue opens the slot list with back leading to the title.
                slotsBackScene = 23;
                this.loadSlotTexts();
                switchScene(4);
                break;
            case 2:
                GameCanvas.running = false;
                break;
        }
    }

    // Loading screen: one loader step a frame under a tip, then the level starts in the world scene
    private void drawLoading(Graphics g) {
        // Starting a load picks a tip and drops the old map.
        if (loadProgress == 0) {
            this.tipIndex = (byte) BattleUnit.randomBelow(this.loadingTips.length);
            TileMap.unloadMap();
        }
        // One step per frame. With 20 images: 0 becomes 10, steps 10 to 29 load images, step 30
        // loads the map, and 31 passes 30, so the world scene starts.
        loadProgress = loadLevelStep(nextLevel, loadProgress) + 1;
        GameCanvas.fillScreen(0);
        drawText(g, this.loadingTips[this.tipIndex], 20, GameCanvas.centerY - 60, GameCanvas.screenWidth - 40, 80, 16777215, false);
        g.setColor(16777215);
        g.drawRect(20, GameCanvas.centerY + 40, GameCanvas.screenWidth - 40, 8);
        // The bar fills as loadProgress / (11 + imageFileCount) of its width, full at the last
        // step.
        g.fillRect(20, GameCanvas.centerY + 40, (GameCanvas.screenWidth - 40) * loadProgress / (11 + imageFileCount), 8);
        if (loadProgress > 10 + imageFileCount) {
            TileMap.resetState();
            switchScene(7);
        }
    }

    // NPC shop (script op 42, shopPage 0 buy, 1 sell): the list of buildItemList type 4 (the goods of
    // shopStock[shopStockRow]) or 5 (the bag), the hint line of the row under the cursor and the money. Fire, the
    // left soft key or a second tap on the row asks with tableData row 3 or 4, and executeAction buys or sells; a tap on
    // the scroll bar jumps there; the right soft key goes back to the map
    private static void drawShop(Graphics g) {
        // shopPage 0 lists goods (type 4) and 1 the bag (type 5), with the matching heading label
        // 37 or 38.
        int mode = BattleUnit.shopPage;
        if (shopListDirty) {
            // The list takes the area between the heading and the hint box: 150 px less than the
            // screen height.
            buildItemList(new int[]{15, 47, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 150}, 4 + mode);
            shopListDirty = shopListFromTop = false;
            UiHelper.resetScrollingText();
        }
        drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 25, 9860155, 2);
        drawPanel(g, GameCanvas.centerX - 40, 8, 80, 28, 13352821, 6);
        g.setColor(3285254);
        g.drawString(labels[37 + mode], GameCanvas.centerX, 14, Graphics.TOP | Graphics.HCENTER);
        drawPanel(g, 10, 42, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 140, 13352821, 6);
        listMenu.paint(g, false);
        GameCanvas.applyClip(g);
        g.setColor(7296039);
        g.fillRoundRect(10, GameCanvas.screenHeight - 93, GameCanvas.screenWidth - 20, 60, 20, 20);
        g.setColor(16777215);
        UiHelper.drawScrollingText(g, hintText, 20, GameCanvas.screenHeight - 88, GameCanvas.screenWidth - 40, 2);
        g.drawString(new StringBuffer("\u91d1\u94b1\uff1a").append(BattleUnit.money).toString(), GameCanvas.centerX, GameCanvas.screenHeight - 58, Graphics.TOP | Graphics.HCENTER);
        UiHelper.drawBottomBar(g, 1);
        if (dialogOpen) {
            drawDialogBox(g);
            return;
        }
        // Up and down move the row; the touch checks below may override it.
        int row = moveCursor(listMenu.selectedIndex, 0, listMenu.itemCount, 1);
        int right = listMenu.left + listMenu.width - listMenu.scrollbarWidth;
        boolean confirm = GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389) || GameCanvas.pointerInRect(0, GameCanvas.screenHeight - 30, 60, GameCanvas.screenHeight);
        if (listMenu.itemCount > 0 && GameCanvas.pointerInRect(listMenu.left, listMenu.top, right, listMenu.top + listMenu.height)) {
            // The touched row assumes equal row heights: pointer 120, top 47, scroll 20 and 24-px
            // rows give (120 - 47 + 20) / 24 = 3.
            int touched = (GameCanvas.pointerY - listMenu.top + listMenu.scrollPos) / listMenu.items[0][0];
            if (touched == row) {
                confirm = true;
            } else if (touched < listMenu.itemCount) {
                row = touched;
            }
        } else if (GameCanvas.pointerInRect(right, listMenu.top, listMenu.left + listMenu.width, listMenu.top + listMenu.height)) {
            // A tap on the scroll bar jumps in proportion: halfway down a 10-item list selects row
            // 5.
            row = (GameCanvas.pointerY - listMenu.top) * listMenu.itemCount / listMenu.height;
        }
        // A new row marks the list dirty, so the next frame rebuilds it and its hint while keeping
        // this row.
        if (row != listMenu.selectedIndex) {
            listMenu.selectedIndex = row;
            shopListDirty = true;
        } else if (confirm && row >= 0) {
            // Confirm opens table 3 (buy, action 4) or 4 (sell, action 5) for the item, titled
            // with its name.
            showTable(3 + mode, listMenu.getCell(row, 0), GameTables.itemParams[listMenu.getCell(row, 0) + 6]);
        }
        if (GameCanvas.wasKeyPressed(16390) || GameCanvas.pointerInRect(GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 30, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            // the buy or sell action stays in rowActions, where the next choice (script op 1010) would run it again
            rowActions[0] = 0;
            switchScene(7);
        }
    }

    /**
     * Draws the current scene for one frame and handles its input; scenes change only through
     * switchScene.
     */
    final void renderScene(Graphics g) {
        switch (scene) {
            // cover
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(splashImage, GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
                // The cover goes to the title menu on a confirm key or key code 63.
                if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389) || GameCanvas.wasKeyPressed(63)) {
                    switchScene(23);
                }
                break;
            }
            // story intro, then the start level
            case 1:
                drawDialog(g, introText[0], labels[17], null, true);
                if (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389) || GameCanvas.wasKeyPressed(63)) {
                    // After the intro, the stage's first level is loaded through the loading
                    // scene.
                    nextLevel = stageLayouts[stage][0];
                    loadProgress = 0;
                    switchScene(2);
                }
                break;
            case 2:
                this.drawLoading(g);
                break;
            // save slots
            case 4:
                this.drawSlotList(g);
                break;
            // the world, with the battle, the transition, the conversation and the dialog drawn over it
            case 7:
                // The map is drawn first so the credits, weather, tint, battle, transition,
                // conversation and dialog layers all lie over it in that order.
                TileMap.render(g);
                // the credits (script op 32): the lines rise a pixel a frame over a black screen; op 1040 waits
                // until the last one has left it
                if (creditsRolling) {
                    GameCanvas.fillScreen(0);
                    if (creditsLogo != null) {
                        g.drawImage(creditsLogo, GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    g.setColor(16777215);
                    for (int i = 0; i < creditsLines.length; ++i) {
                        g.drawString(creditsLines[i], GameCanvas.centerX, creditsScroll + i * GameCanvas.fontHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (--creditsScroll + creditsLines.length * GameCanvas.fontHeight < 0) {
                        creditsRolling = false;
                    }
                }
                // script ops 1017-1020: rain with lightning (dim), the translucent overlay colour (tint)
                if (isRaining) {
                    drawRain(g);
                }
                if (isTinted) {
                    // The tint image is built only once, from overlayColor at that moment.
                    if (pixelBuffer == null) {
                        pixelBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                        for (int i = 0; i < pixelBuffer.length; ++i) {
                            pixelBuffer[i] = overlayColor;
                        }
                        tintImage = Image.createRGBImage(pixelBuffer, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
                    }
                    g.drawImage(tintImage, 0, 0, 0);
                }
                if (battleActive) {
                    this.drawBattleScene(g);
                }
                if (transitionPhase >= 0) {
                    drawTransition(g);
                }
                if (conversationOpen) {
                    drawConversation(g);
                }
                if (dialogOpen) {
                    drawDialogBox(g);
                }
                // a lost battle's prompt asks for the saved game (TileMap.pause(-2)): load the current slot, or show
                // the slots if it is empty
                if (TileMap.paused && TileMap.pauseType == -2) {
                    TileMap.paused = false;
                    TileMap.pauseType = 0;
                    // loadSlot returns false for an empty slot, so the slot list opens instead.
                    if (!loadSlot()) {
                        slotsBackScene = 23;
                        this.loadSlotTexts();
                        switchScene(4);
                    }
                }
                // left soft key: the game menu, right soft key: the paid shop; not while a script holds them (op 1005)
                if (TileMap.active && !battleActive && !menuLocked) {
                    if (GameCanvas.wasKeyPressed(16389)) {
                        lastState = scene;
                        MenuScreen.init();
                        switchScene(3);
                    } else if (GameCanvas.wasKeyPressed(16390)) {
                        switchScene(5);
                    }
                }
                break;
            // the game menu over the map
            case 3:
                MenuScreen.render(g);
                break;
            // the paid shop; the treasure order (handleMenuAction 2 sets animOffset 50) on its own page, back to the list
            case 5:
                // The treasure page shows only while no dialog is open and the right soft key was
                // not pressed; that key falls back to the list.
                if (animOffset == 50 && !dialogOpen && !GameCanvas.wasKeyPressed(16390)) {
                    this.drawDetailPage(g);
                } else {
                    animOffset = 0;
                    this.drawPaidShop(g);
                }
                if (dialogOpen) {
                    drawDialogBox(g);
                }
                break;
            // the NPC shop of script op 42: shopPage 0 buy, 1 sell (drawShop), 2 the forge, 3 the sell page;
            // each goes back to the map
            case 16:
                if (BattleUnit.shopPage == 2) {
                    ForgeScreen.getInstance().render(g);
                    ForgeScreen.getInstance().handleInput();
                } else if (BattleUnit.shopPage == 3) {
                    SellScreen.getInstance().paintRecycle(g);
                } else {
                    drawShop(g);
                }
                break;
            // battle skill, treasure skill and item lists; a message (not enough MP) over them until it is closed
            case 17:
                // A message opened by the skill list is drawn alone until it closes.
                if (dialogOpen) {
                    drawDialogBox(g);
                    break;
                }
                this.drawActionMenu(g, menuCategory);
                break;
            case 23:
                this.drawTitleMenu(g);
                break;
        }
    }
}
