import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BattleScreen
implements PaymentListener {
    private static short[][] layoutTable;
    static String[] labels;
    static Sprite bannerTiles;
    static int counter;
    private static Sprite cursorSprite;
    static Sprite[] buttonSprites;
    static Image[] images;
    private static Image splashImage;
    static BitmapFont[] fonts;
    static int[] flags;
    private static char[] charBuffer;
    static int frameCounter;
    static int currentLevel;
    static GameObject current;
    private static byte phase;
    private static int[] offsetY;
    private static int cursorIndex;
    private static int[][] dropTable;
    private static boolean finished;
    private static int saveVersion;
    private static short[][] savedMap;
    private static boolean keepMap;
    private static byte[] buffer;

    private static void drawSnow(Graphics graphics) {
        int roll = MathUtil.randomInRange(0, 50);
        if (roll > 10 && roll < 15) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (keepMap) {
            if (savedMap == null) {
                savedMap = new short[200][4];
            }
            for (int i = 0; i < savedMap.length; ++i) {
                BattleScreen.savedMap[i][0] = (short)MathUtil.randomInRange(20, GameCanvas.screenWidth + 50);
                BattleScreen.savedMap[i][1] = (short)MathUtil.randomInRange(0, GameCanvas.screenHeight);
                BattleScreen.savedMap[i][2] = (short)MathUtil.randomInRange(1, 10);
                BattleScreen.savedMap[i][3] = (short)MathUtil.randomInRange(1, 8);
            }
            keepMap = false;
        }
        for (int i = 0; i < savedMap.length; ++i) {
            // a flake that left the screen starts again above it
            if (savedMap[i][1] > GameCanvas.screenHeight || savedMap[i][0] < 0) {
                BattleScreen.savedMap[i][0] = (short)MathUtil.randomInRange(20, GameCanvas.screenWidth + 50);
                BattleScreen.savedMap[i][1] = -10;
                BattleScreen.savedMap[i][2] = (short)MathUtil.randomInRange(1, 15);
                BattleScreen.savedMap[i][3] = (short)MathUtil.randomInRange(3, 10);
            }
            short[] flakeY = savedMap[i];
            flakeY[1] = (short)(flakeY[1] + savedMap[i][3]);
            short[] flakeX = savedMap[i];
            flakeX[0] = (short)(flakeX[0] - 3);
            graphics.setColor(16777215);
            graphics.drawLine(savedMap[i][0], savedMap[i][1], savedMap[i][0] - (savedMap[i][2] << 10) / saveVersion, savedMap[i][1] + savedMap[i][2]);
        }
    }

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
                BattleScreen.bannerTiles.computeBounds(offsetY, 68);
                int rows = height / offsetY[3];
                for (int i = 0; i < rows; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 68, x, y + i * offsetY[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 69, x + width - offsetY[2], y + i * offsetY[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 70);
                int cols = width / offsetY[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 70, x + i * offsetY[2], y, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 71, x + i * offsetY[2], y + height - offsetY[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 67);
                BattleScreen.bannerTiles.drawLinked(graphics, 67, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 82, x + width - offsetY[2], y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 83, x, y + height - offsetY[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 84, x + width - offsetY[2], y + height - offsetY[3], false);
                break;
            }
            case 2: {
                graphics.setColor(2037761);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, height);
                BattleScreen.bannerTiles.computeBounds(offsetY, 6);
                int rows = (height - 3 - 3) / offsetY[3] + 1;
                for (int i = 0; i < rows; ++i) {
                    int cols = (GameCanvas.screenWidth - 7 - 7) / offsetY[2] + 1;
                    for (int j = 0; j < cols; ++j) {
                        BattleScreen.bannerTiles.drawLinked(graphics, 6, 7 + j * offsetY[2], 3 + i * offsetY[3], false);
                    }
                }
                graphics.fillRect(GameCanvas.screenWidth - 7, 0, 10, height);
                graphics.fillRect(0, height - 3, GameCanvas.screenWidth, GameCanvas.screenHeight - (height - 3));
                BattleScreen.bannerTiles.computeBounds(offsetY, 4);
                int sideCount = (height - 5 - 5) / offsetY[3];
                for (int i = 0; i < sideCount; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 4, x + 4, y + 5 + i * offsetY[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 5, x + width - 4 - offsetY[2], y + 5 + i * offsetY[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 2);
                int edgeCount = (width - 10 - 10) / offsetY[2];
                for (int i = 0; i < edgeCount; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 2, x + 10 + i * offsetY[2], y + 2, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 3, x + 10 + i * offsetY[2], y + height - offsetY[2] - 3, false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 0);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x + width, y, true);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x, y + height - offsetY[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x + width, y + height - offsetY[3], true);
                break;
            }
            case 3: {
                graphics.setColor(color);
                graphics.fillRect(x + 4, y + 1, width - 8, height - 1);
                BattleScreen.bannerTiles.computeBounds(offsetY, 26);
                int rows = (height - 0) / offsetY[3];
                for (int i = 0; i < rows; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 26, x + 4, y + i * offsetY[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 27, x + width - 4 - offsetY[2], y + i * offsetY[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 28);
                int cols = (width - 0) / offsetY[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 28, x + i * offsetY[2], y, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 29, x + i * offsetY[2], y + height - offsetY[2], false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 22);
                BattleScreen.bannerTiles.drawLinked(graphics, 22, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 23, x + width - offsetY[2], y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 24, x, y + height - offsetY[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 25, x + width - offsetY[2], y + height - offsetY[3], false);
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
                BattleScreen.cursorSprite.computeBounds(offsetY, 2);
                int cols = GameCanvas.screenWidth / offsetY[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.cursorSprite.drawLinked(graphics, 2, 10 + i * offsetY[2], GameCanvas.screenHeight - offsetY[3] - 2, false);
                }
                BattleScreen.cursorSprite.computeBounds(offsetY, 0);
                BattleScreen.cursorSprite.drawLinked(graphics, 0, 0, GameCanvas.screenHeight - offsetY[3], false);
                BattleScreen.cursorSprite.drawLinked(graphics, 1, GameCanvas.screenWidth - offsetY[2], GameCanvas.screenHeight - offsetY[3], false);
                break;
            }
            case 6: {
                graphics.setColor(color);
                graphics.fillRect(x + 7, y + 5, width - 7 - 7, height - 5 - 5);
                BattleScreen.bannerTiles.computeBounds(offsetY, 4);
                int rows = (height - 5 - 5) / offsetY[3];
                for (int i = 0; i < rows; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 4, x + 4, y + 5 + i * offsetY[3], false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 5, x + width - 4 - offsetY[2], y + 5 + i * offsetY[3], false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 2);
                int cols = (width - 10 - 10) / offsetY[2];
                for (int i = 0; i < cols; ++i) {
                    BattleScreen.bannerTiles.drawLinked(graphics, 2, x + 10 + i * offsetY[2], y + 2, false);
                    BattleScreen.bannerTiles.drawLinked(graphics, 3, x + 10 + i * offsetY[2], y + height - offsetY[2] - 3, false);
                }
                BattleScreen.bannerTiles.computeBounds(offsetY, 0);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x, y, false);
                BattleScreen.bannerTiles.drawLinked(graphics, 0, x + width, y, true);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x, y + height - offsetY[3], false);
                BattleScreen.bannerTiles.drawLinked(graphics, 1, x + width, y + height - offsetY[3], true);
            }
        }
    }

    // Runs one loading step for the given level and returns the step reached; step -1 runs all steps
    private static int handleAction(int level, int step) {
        try {
            if (step == -1) {
                for (int i = 0; i <= 130; i = handleAction(level, i), i++) {}
                return 130;
            }
            if (step == 0) {
                BattleUnit.resetAll();
                return 9;
            }
            if (step >= 10 && step < 1 + frameCounter) {
                int imageIndex = step - 10;
                if (MathUtil.isBitSet(flags, imageIndex * counter + level)) {
                    BattleScreen.loadImage(imageIndex);
                }
                return step;
            }
            if (step == 1 + frameCounter) {
                DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer("/l").append(level).toString()));
                TileMap.loadLevel(dataInputStream);
                dataInputStream.close();
                currentLevel = level;
                return step;
            }
            if (step <= 1 + frameCounter) {
                return step;
            }
            return step;
        }
        catch (Exception exception) {
            return 0;
        }
    }

    private String[] chapterNames = new String[]{"\u591a\u548cNPC\u8c08\u8bdd\u5427\uff0c\u6709\u652f\u7ebf\u4efb\u52a1\u548c\u9690\u85cf\u4efb\u52a1\uff01", "\u5f53\u6cd5\u5b9d\u8fbe\u52307\u7ea7\u65f6\uff0c\u8bf7\u53bb\u953b\u9020\u6cd5\u5b9d\u63d0\u5347\u66f4\u9ad8\u9636\u6bb5\uff0c\u4f1a\u52a0\u5f3a\u5c5e\u6027\uff0c\u83b7\u5f97\u6cd5\u5b9d\u6280\u80fd\uff01", "\u5b9d\u7bb1\u80fd\u5f00\u51fa\u597d\u88c5\u5907\u548c\u836f\u54c1\uff0c\u8bf7\u4e0d\u8981\u653e\u8fc7\u4efb\u4f55\u4e00\u4e2a\u7bb1\u5b50\uff01", "\u7b49\u7ea7\u5230\u4e86\u540e\uff0c\u53bb\u6742\u8d27\u94fa\u8d2d\u4e70\u6280\u80fd\u4e66\u83b7\u5f97\u6280\u80fd\u3002\u53ef\u4e60\u5f97\u76f8\u5e94\u6280\u80fd\uff01", "\u6280\u80fd\u4f1a\u6839\u636e\u89d2\u8272\u653b\u51fb\u3001\u7b49\u7ea7\u7684\u52a0\u5f3a\u800c\u52a0\u5f3a\uff01", "\u6e38\u620f\uff0c\u8bf7\u4e0d\u8981\u803d\u8bef\u751f\u6d3b\u548c\u5b66\u4e60\uff0c\u9002\u53ef\u800c\u6b62\u624d\u662f\u5feb\u4e50\u7684\u6e38\u620f\uff01", "\u5982\u679c\u78b0\u5230\u5f3a\u529b\u7684BOSS,\u8bf7\u63d0\u524d\u51c6\u5907\u836f\u54c1\uff0c\u6216\u63d0\u5347\u7b49\u7ea7\u518d\u53bb\u6218\u6597\uff01", "\u6e38\u620f\u5b58\u6863\u975e\u5e38\u91cd\u8981\uff0c\u907f\u514d\u53d1\u751f\u4e0d\u5fc5\u8981\u7684\u610f\u5916\u60c5\u51b5\uff01", "\u8bf7\u6ce8\u610f\u89c6\u529b\uff0c\u73a9\u591f1\u5c0f\u65f6\uff0c\u8bf7\u4f11\u606f5\u5206\u949f\uff0c\u9065\u671b\u8fdc\u5904\uff0c\u5065\u5eb7\u6e38\u620f\u6700\u91cd\u8981\uff01"};
    private byte chapterIndex = 0;
    private String dialogMsg0 = "\u8d2d\u4e7020000\u91d1\u5e01,\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String dialogMsg1 = "\u8d2d\u4e701\u4e2a\u706d\u4e16\u4e39,\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String dialogMsg2 = "\u63d0\u5347\u6cd5\u5b9d\u5f53\u524d\u9636\u6bb5\u52307\u7ea7\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String dialogMsg3 = "\u89e3\u9664\u88c5\u5907\u7684\u7b49\u7ea7\u9650\u5236\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String dialogMsg4 = "\u63d0\u5347\u5168\u961f\u961f\u5458\u589e\u52a03\u7ea7,\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
    private String bannerText = "\u5f00\u542f\u91ce\u5916\u4fdd\u5b58\u529f\u80fd\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    private String dialogMsg6 = "\u8d2d\u4e70\u4e00\u628a\u91d1\u94a5\u5319\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    private String dialogMsg7 = "\u4f7f\u5168\u961f\u6218\u6597\u4e2d\u590d\u6d3b\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    private RecordStore recordStore = null;

    public BattleScreen() {
        String[] shopMenu = new String[]{"\u8d2d\u4e70\u91d1\u94b1", "\u8d2d\u4e70\u7b49\u7ea7", "\u4e09\u500d\u91d1\u94b1", "\u53cc\u500d\u7ecf\u9a8c", "\u89e3\u9664\u7b49\u7ea7\u4e0a\u9650", "\u4e0d\u9047\u654c", "\u8fdb\u5165\u795e\u5668\u5546\u5e97"};
        this.cellPadding = 4;
        this.cellSize = 6 * this.cellPadding;
        int size = this.cellSize;
        int padding = this.cellPadding;
        counters = new int[6];
        this.gridWidth = 146;
        this.gridHeight = 40;
        this.posRow = 0;
        this.posCol = 0;
        this.currentMenu = null;
        this.effectCount = 0;
        this.cells = new int[6];
    }
    private int gridWidth;
    private int gridHeight;
    private int cellPadding;
    private int cellSize;
    private int[] counters;
    private int posRow;
    private int posCol;
    private BattleUnit currentMenu;
    private int effectCount;
    private int[] cells;

    public final void init() {
        System.out.println(new StringBuffer("data[4]+ = ").append(buffer[4]).toString());
        GameCanvas.resolveOffsets(layoutTable);
        TileMap.initBuffer(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameObject.initPools(60, 10);
        for (int i = 0; i < 60; ++i) {
            GameObject.registerSlot(i, new BattleUnit());
        }
        for (int i = 0; i < dropTable.length; ++i) {
            GameCanvas.setKeys(i, dropTable[i]);
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/cfg"));
            BattleScreen.buttonSprites = new Sprite[BattleScreen.cursorIndex = dataInputStream.readByte()];
            BattleScreen.images = new Image[BattleScreen.frameCounter = dataInputStream.readByte()];
            BattleScreen.counter = dataInputStream.readByte();
            BattleScreen.flags = MathUtil.readBitSet(dataInputStream, BattleScreen.frameCounter * BattleScreen.counter);
            GameObject.loadAnimData(dataInputStream);
            MathUtil.readTables(dataInputStream);
            BattleScreen.loadNpcs(dataInputStream);
            dataInputStream.close();
            this.loadStrings();
            this.loadLayers();
            this.loadSounds();
            for (int i = 0; i < BattleScreen.fonts.length; ++i) {
                BattleScreen.fonts[i].setSprite(BattleScreen.buttonSprites[BattleScreen.fonts[i].glyphMap[0]]);
                BattleScreen.loadImage(BattleScreen.fonts[i].sprite.imageIndex);
            }
            BattleScreen.splashImage = Image.createImage("/fengmian320.png");
        }
        catch (Exception exception) {
            Exception exception2 = exception;
            exception.printStackTrace();
        }
        TileMap.noop();
    }

    public static void finish() {
        BattleScreen.finished = true;
    }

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

    private void loadLayers() throws IOException {
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/a"));
        for (int i = 0; i < BattleScreen.cursorIndex; ++i) {
            BattleScreen.buttonSprites[i] = new Sprite();
            BattleScreen.buttonSprites[i].load(dataInputStream);
        }
        dataInputStream.close();
    }

    private static void loadNpcs(DataInputStream dataInputStream) throws IOException {
        int count;
        if ((count = dataInputStream.readByte() & 0xFF) > 0) {
            BattleScreen.fonts = new BitmapFont[count];
            for (int i = 0; i < count; ++i) {
                int slot = i;
                BattleScreen.fonts[slot] = BitmapFont.load(dataInputStream, buttonSprites);
            }
            return;
        }
    }

    public static void loadImage(int index) {
        if (BattleScreen.images[index] == null && index != 0) {
            BattleScreen.images[index] = GameCanvas.loadImage(new StringBuffer("/c").append(index).toString());
        }
    }

    public static void unloadImage(int index) {
        BattleScreen.images[index] = null;
    }

}
