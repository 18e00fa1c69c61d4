import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class BattleScreen implements PaymentListener {
    private static boolean returnFlag;
    private static boolean confirmPending = false;
    public static final String[] saveRecordNames;
    static Image[] images;
    static String[] texts;
    static int primaryIndex;
    static int secondaryIndex;
    static GameObject gameObject;
    private static byte itemData;
    static FrameSet uiFrames;
    static FrameSet itemFrames;
    private static int[] boundsArr;
    static BitmapFont[] bitmapFonts;
    static int animOffset;
    static int playerStatus;
    private static int maxItems;
    private int slotWidth = 228;
    private int slotHeight = 10;
    private int slotTop = 40;
    private String[] slotTitles = {"\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09"};
    private String[] slotInfo = new String[3];
    private String[] slotDetails = {"", "", ""};
    public static int cursor;
    private static String[] slotLabels;
    private int currentMinType;
    private int panelHeight;
    private int[] frameBounds;
    private String firstPayPrompt;
    private String secondPayPrompt;
    private String treasurePayPrompt;
    private String fourthPayPrompt;
    private String fifthPayPrompt;
    private String sixthPayPrompt;
    private String seventhPayPrompt;
    private String eighthPayPrompt;
    private RecordStore recordStore;
    private static byte[] data;

    private void drawSlotList(Graphics g) {
        this.slotHeight = GameCanvas.font.getHeight() * 3 + 15;
        drawPanel(g, 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight - 25, 9860155, 2);
        UiHelper.drawTitle(g, 1);

        for(int slot = 0; slot < 3; ++slot) {
            if(slot == cursor) {
                drawPanel(g, GameCanvas.centerX - (this.slotWidth >> 1), this.slotTop + slot * this.slotHeight, this.slotWidth, this.slotHeight, 15920805, 6);
            } else {
                drawPanel(g, GameCanvas.centerX - (this.slotWidth >> 1), this.slotTop + slot * this.slotHeight, this.slotWidth, this.slotHeight, 13352821, 6);
            }

            g.setColor(0);
            g.drawString(this.slotTitles[slot], GameCanvas.centerX, this.slotTop + 7 + slot * this.slotHeight, 17);
            g.drawString(this.slotInfo[slot], GameCanvas.centerX, this.slotTop + 7 + slot * this.slotHeight + GameCanvas.font.getHeight(), 17);
            g.drawString(this.slotDetails[slot], GameCanvas.centerX, this.slotTop + 7 + slot * this.slotHeight + (GameCanvas.font.getHeight() << 1), 17);
        }

        if(GameCanvas.wasKeyPressed(16384) && --cursor < 0) {
            cursor = 2;
        }

        if(GameCanvas.wasKeyPressed(16385) && ++cursor > 2) {
            cursor = 0;
        }

        if(!GameCanvas.pointerIdle) {
            for(int slot = 0; slot < 3; ++slot) {
                UiHelper.setRect(UiHelper.rectBuffer, GameCanvas.centerX - (this.slotWidth >> 1), this.slotTop + slot * this.slotHeight, GameCanvas.centerX - (this.slotWidth >> 1) + this.slotWidth, this.slotTop + slot * this.slotHeight + this.slotHeight);
                if(GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                    if(slot != cursor) {
                        cursor = slot;
                    } else {
                        confirmPending = true;
                    }
                }
            }

            // back button in the lower right corner
            UiHelper.setRect(UiHelper.rectBuffer, GameCanvas.canvasWidth - (UiHelper.charWidth << 1) - UiHelper.charWidth / 2, GameCanvas.canvasHeight - UiHelper.rowHeight, GameCanvas.canvasWidth - (UiHelper.charWidth << 1) - UiHelper.charWidth / 2 + (UiHelper.charWidth << 1), GameCanvas.canvasHeight);
            if(GameCanvas.pointerInside(UiHelper.rectBuffer)) {
                switchScene(playerStatus, 0);
                if(playerStatus == 23) {
                    maxItems = returnFlag ? 0 : 1;
                    return;
                }
                maxItems = 1;
            }
        }
    }

    private void loadSlotTexts() {
        for(int slot = 0; slot < 3; ++slot) {
            this.slotDetails[slot] = "";
            if(GameCanvas.accessRecord(saveRecordNames[slot], false, 2, BattleUnit.recordBuffer, 0, BattleUnit.recordBuffer.length) > 0) {
                this.slotInfo[slot] = slotLabels[BattleUnit.recordBuffer[2]];

                for(int unit = 0; unit < BattleUnit.recordBuffer[0]; ++unit) {
                    // each unit takes 61 bytes of the saved record
                    byte unitType = BattleUnit.recordBuffer[unit * 61 + 7];
                    byte unitLevel = BattleUnit.recordBuffer[unit * 61 + 16];
                    this.slotDetails[slot] = this.slotDetails[slot] + " " + texts[GameData.unitTable[unitType][7]] + unitLevel + "级";
                }
            } else {
                this.slotInfo[slot] = "\u5b58\u6863\u4e3a\u7a7a";
            }
        }

    }

    private static void loadPersonState(String prefix) {
        try {
            RecordStore store = RecordStore.openRecordStore(prefix + "personstate", true);
            if(store.getNumRecords() == 0) {
                return;
            }

            try {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream input = new DataInputStream(byteStream);

                for(int i = 0; i < BattleUnit.personStates.length; ++i) {
                    for(int j = 0; j < BattleUnit.personStates[i].length; ++j) {
                        BattleUnit.personStates[i][j] = input.readShort();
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

    public static void savePersonState(String prefix) {
        try {
            RecordStore store = RecordStore.openRecordStore(prefix + "personstate", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);

            try {
                for(int i = 0; i < BattleUnit.personStates.length; ++i) {
                    for(int j = 0; j < BattleUnit.personStates[i].length; ++j) {
                        output.writeShort(BattleUnit.personStates[i][j]);
                    }
                }
            } catch (Exception ignored) {
                ;
            }

            byte[] bytes = byteStream.toByteArray();
            if(store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
            ;
        }

    }

    private void drawDetailPage(Graphics g) {
        int panelWidth = GameCanvas.canvasWidth - (UiHelper.gap << 1);
        int[] arrowBounds = new int[6];
        int[] infoBounds = new int[6];
        int[] barLabelBounds = new int[6];
        int[] iconBounds = new int[6];
        int boxHeight = UiHelper.rowHeight + 2;
        String[] numerals = new String[] {"\u96f6", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03"};
        String[] suffixes = new String[] {"\u9636", "\u7ea7", "\u66b4", "\u901f", "\u81ea\u8eab\u6280\u80fd", "\u6cd5\u5b9d\u6280\u80fd"};
        UiHelper.drawBackground(g);
        BattleUnit unit = BattleUnit.second[0][UiHelper.selectedIndex];
        drawPanel(g, (GameCanvas.canvasWidth - currentMinType) / 2, UiHelper.gap, currentMinType, panelHeight, 13352821, 3);
        uiFrames.computeBounds(frameBounds, 8);
        uiFrames.drawLinked(g, 8, (GameCanvas.canvasWidth - frameBounds[2]) / 2, UiHelper.gap * 3, false);
        uiFrames.computeBounds(frameBounds, 17);
        uiFrames.drawLinked(g, 17, (GameCanvas.canvasWidth - currentMinType) / 2 - frameBounds[2] + UiHelper.gap * 3, UiHelper.gap * 3, false);
        uiFrames.drawLinked(g, 18, (GameCanvas.canvasWidth - currentMinType) / 2 + currentMinType - UiHelper.gap * 3, UiHelper.gap * 3, false);
        bitmapFonts[3].drawString("\u6cd5\u5b9d", g, (GameCanvas.canvasWidth - (UiHelper.labelWidth << 1)) / 2, UiHelper.gap << 1, 20);
        drawPanel(g, UiHelper.gap, (UiHelper.gap << 2) + frameBounds[3], panelWidth, 60, 13352821, 3);
        g.setColor(7296039);
        g.fillRect(UiHelper.gap << 2, UiHelper.gap * 6 + frameBounds[3], panelWidth - UiHelper.gap * 6, 60 - (UiHelper.gap << 2));
        uiFrames.computeBounds(arrowBounds, 14);
        uiFrames.drawLinked(g, 14, UiHelper.gap, (UiHelper.gap << 2) + frameBounds[3] + 20, false);
        uiFrames.drawLinked(g, 15, UiHelper.gap + panelWidth - arrowBounds[2], (UiHelper.gap << 2) + frameBounds[3] + 20, false);
        UiHelper.primaryButton.centerOn(UiHelper.gap * 6, (UiHelper.gap << 2) + frameBounds[3] + 20);
        UiHelper.secondaryButton.centerOn(UiHelper.gap + panelWidth - arrowBounds[2] - UiHelper.gap * 5, (UiHelper.gap << 2) + frameBounds[3] + 20);
        UiHelper.primaryButton.drawAndAdvance(g, 0, 0);
        UiHelper.secondaryButton.drawAndAdvance(g, 0, 0);
        uiFrames.drawLinked(g, unit.attributes[8], (GameCanvas.canvasWidth - currentMinType) / 2 + UiHelper.gap * 3, panelHeight + UiHelper.gap * 5, false);
        uiFrames.drawLinked(g, 7, (GameCanvas.canvasWidth - currentMinType) / 2 + UiHelper.gap, panelHeight + (UiHelper.gap << 3) + 3, false);
        bitmapFonts[3].drawString(new StringBuffer().append(texts[unit.attributes[7]]).toString(), g, (GameCanvas.canvasWidth - currentMinType) / 2 + UiHelper.gap * 3, panelHeight + UiHelper.gap * 9, 20);
        g.setColor(15920805);
        bitmapFonts[3].drawString("\u7b49\u7ea7", g, GameCanvas.canvasWidth / 2 - UiHelper.gap, panelHeight + UiHelper.gap * 5, 0);
        bitmapFonts[3].drawString(new StringBuffer().append(unit.attributes[0]).toString(), g, GameCanvas.canvasWidth / 2 + UiHelper.gap * 5, panelHeight + UiHelper.gap * 5 + 2, 0);
        bitmapFonts[3].drawString("\u7ea7\u9a8c", g, GameCanvas.canvasWidth / 2 - UiHelper.gap, panelHeight + UiHelper.gap * 9, 0);
        bitmapFonts[3].drawString(new StringBuffer().append(unit.attributes[1]).append("/").append(GameData.expTable[unit.attributes[0]]).toString(), g, GameCanvas.canvasWidth / 2 + UiHelper.gap * 5, panelHeight + UiHelper.gap * 9 + 2, 0);
        drawPanel(g, UiHelper.gap, (UiHelper.gap << 1) + frameBounds[3] + 60, panelWidth, 120, 13352821, 3);
        g.setColor(7296039);
        g.fillRect(UiHelper.gap << 2, (UiHelper.gap << 2) + frameBounds[3] + 60, panelWidth - UiHelper.gap * 6, 120 - (UiHelper.gap << 2));
        uiFrames.computeBounds(infoBounds, 13);
        uiFrames.drawLinked(g, 13, (GameCanvas.canvasWidth - infoBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, false);
        if(unit.attributes[33] > 0) {
            itemFrames.computeBounds(iconBounds, 72);
            itemFrames.drawLinked(g, 72, (GameCanvas.canvasWidth - iconBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, false);
            itemFrames.drawLinked(g, GameData.treasureTable[unit.attributes[33] * 14 + 11], (GameCanvas.canvasWidth - iconBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, false);
            g.setColor(13352821);
            g.fillRect(UiHelper.gap * 5, UiHelper.gap * 5 + frameBounds[3] + 60, 50, boxHeight);
            g.fillRect(UiHelper.gap * 5, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 50, boxHeight);
            g.fillRect(GameCanvas.canvasWidth - UiHelper.gap * 5 - 50, UiHelper.gap * 5 + frameBounds[3] + 60, 50, boxHeight);
            g.fillRect(GameCanvas.canvasWidth - UiHelper.gap * 5 - 50, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 50, boxHeight);
            uiFrames.computeBounds(barLabelBounds, 58);
            uiFrames.drawLinked(g, 58, (GameCanvas.canvasWidth - infoBounds[2]) / 2, UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3], false);
            UiHelper.drawProgressBar(g, 2933855, (GameCanvas.canvasWidth - infoBounds[2]) / 2 + barLabelBounds[2], UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3] + 2, infoBounds[2] - barLabelBounds[2], UiHelper.gap, unit.levelState[2] * 100 / BattleUnit.expThresholds[unit.levelState[1] - 1 + unit.levelState[0] * 7]);
            bitmapFonts[4].drawString(new StringBuffer(String.valueOf(unit.levelState[2])).append("/").append(BattleUnit.expThresholds[unit.levelState[1] - 1 + unit.levelState[0] * 7]).toString(), g, (GameCanvas.canvasWidth - infoBounds[2]) / 2 + barLabelBounds[2] + UiHelper.gap, UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3], 0);
            g.setColor(0);
            g.drawString(new StringBuffer(String.valueOf(numerals[unit.levelState[0]])).append(suffixes[0]).toString(), UiHelper.gap * 5 + (50 - (UiHelper.charWidth << 1)) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, 0);
            g.drawString(new StringBuffer(String.valueOf(numerals[unit.levelState[1]])).append(suffixes[1]).toString(), GameCanvas.canvasWidth - UiHelper.gap * 5 - 50 + (50 - (UiHelper.charWidth << 1)) / 2, UiHelper.gap * 5 + frameBounds[3] + 60, 0);
            g.drawString(new StringBuffer("+").append(unit.levelState[3]).append("%").append(suffixes[2]).toString(), UiHelper.gap * 5 + 25, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 17);
            g.drawString(new StringBuffer("+").append(unit.levelState[4]).append(suffixes[3]).toString(), GameCanvas.canvasWidth - UiHelper.gap * 5 - 50 + 25, UiHelper.gap * 7 + frameBounds[3] + 60 + boxHeight, 17);
            g.setColor(15920805);
            g.drawString(texts[GameData.treasureTable[unit.attributes[33] * 14 + 6]], (GameCanvas.canvasWidth - texts[GameData.treasureTable[unit.attributes[33] * 14 + 6]].length() * UiHelper.charWidth) / 2, UiHelper.gap * 5 + frameBounds[3] + 60 + infoBounds[3] + (UiHelper.gap << 1), 0);
        }

        g.setColor(16776960);
        g.drawString("\u786e\u5b9a", 3, GameCanvas.canvasHeight - 2, 36);
        g.drawString("\u8fd4\u56de", GameCanvas.canvasWidth - 3, GameCanvas.canvasHeight - 2, 40);
        BattleUnit selected;
        if(!GameCanvas.wasKeyPressed(16390) && (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389)) && (selected = BattleUnit.second[0][UiHelper.selectedIndex]).levelState[1] != 7 && selected.attributes[33] != 0) {
            PurchaseMessages.startPayment(GameMidlet.midlet, treasurePayPrompt, 2, 2, -6, -7, this, "BX", true);
            return;
        }

    }

    private void handleMenuAction(int action) {
        switch (action) {
        case 0:
            PurchaseMessages.startPayment(GameMidlet.midlet, firstPayPrompt, 2, 0, -6, -7, this, "BX", true);
            return;
        case 1:
            PurchaseMessages.startPayment(GameMidlet.midlet, secondPayPrompt, 2, 1, -6, -7, this, "BX", true);
            return;
        case 2:
            if(UiHelper.primaryButton == null) {
                UiHelper.primaryButton = GameObject.spawnStatic(113, 55, 0, 0);
            }

            if(UiHelper.secondaryButton == null) {
                UiHelper.secondaryButton = GameObject.spawnStatic(113, 56, 0, 0);
            }

            UiHelper.primaryButton.setFrame(39, 15);
            UiHelper.secondaryButton.setFrame(38, 15);
            uiFrames.computeBounds(boundsArr, 39);
            animOffset = 50;
            return;
        case 3:
            if(data[3] != 1) {
                PurchaseMessages.startPayment(GameMidlet.midlet, fourthPayPrompt, 2, 3, -6, -7, this, "BX", false);
                return;
            }
            break;
        case 4:
            System.out.println("data[4] = " + data[4]);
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

    private void readRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("RMSSEND", true);
            if(this.recordStore.getNumRecords() == 0) {
                this.createRecord();
            } else {
                byte[] record = this.recordStore.getRecord(1);
                data[0] = record[0];
                data[1] = record[1];
                data[2] = record[2];
                data[3] = record[3];
                data[4] = record[4];
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    private void updateRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("RMSSEND", true);
            if(this.recordStore.getNumRecords() == 0) {
                this.createRecord();
            } else {
                this.recordStore.setRecord(1, data, 0, data.length);
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }
}
