import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements PaymentListener {

    static Image[] images;
    static int[] intTable;
    static SpriteSet[] spriteSets;
    static String[] labels;
    static int _cursor;
    static int currentLevel;
    static GameObject current;
    private static byte actorCount;
    private static GameObject[] actors;
    static BitmapFont[] fonts;
    private static ScrollableList dialog;
    private static boolean dialogPending;
    static boolean dialogOpen2;
    static String[] labels2;
    private static int enemyCount;
    private static int battleMode;
    static int currentMap;
    static int cursor2;
    static boolean fading;
    private static byte[] buffer;
    private static boolean finished;
    private int[] localData;
    static int STEP;
    private static int WH;
    private static int hgap;
    private static int offy3;
    private static boolean bl;
    private static int i32;


    private static void resetState() {
        dialogOpen2 = false;
        TileMap.active = true;
    }

    private static void restart() {
        if (!BattleUnit.canEncounter) {
            cursor2 = 0;
            currentMap = 0;
            enemyCount = 0;
            BattleUnit.clearAliveEffects(0, 7);
            BattleUnit.computeSetBonuses();
            resetState();
            BattleUnit.unlink(true);

        } else {
            battleMode = 99;
            cursor2 = 0;
            currentMap = 0;
            enemyCount = 0;
            BattleUnit.clearAliveEffects(0, 7);
            BattleUnit.computeSetBonuses();
            showReward(enemyCount, 0);

        }
    }

    private static void drawEffects(Graphics g, BattleUnit attacker, int frame) {

        // Nothing to show: clear the pending numbers
        if (attacker == null || frame <= 0) {
            if (attacker != null) {
                attacker.damage = 0;
                attacker.lastOpcode = 0;
            }
            return;
        }

        int baseX = attacker.posX - TileMap.camX;
        if (attacker.isReady) {
            baseX -= 15;
        } else {
            baseX -= 10;
        }
        int baseY = attacker.posY - TileMap.camY - 45 + frame;

        // Font 2 for positive values, font 0 for negative ones; 'j' and 'a' pick the sign glyph
        if (attacker.damage != 0) {
            if (attacker.damage > 0) {
                String text = new StringBuffer("j").append(attacker.damage).toString();
                fonts[2].drawString(text, g, baseX, baseY, 16 | 4);
            } else if (attacker.damage < 0) {
                String text = new StringBuffer("a").append(-attacker.damage).toString();
                fonts[0].drawString(text, g, baseX, baseY, 16 | 4);
            }
        }

        // Second value one row lower, prefixed 'a' when negative and 'j' otherwise
        if (attacker.lastOpcode != 0) {
            int delta;
            if (attacker.lastOpcode < 0) {
                delta = 0x61;
            } else {
                delta = 0x6A;
            }
            String opText = new StringBuffer().append((char) delta).toString() + (attacker.lastOpcode < 0 ? -attacker.lastOpcode : attacker.lastOpcode);
            fonts[1].drawString(opText, g, baseX, baseY + 30, 16 | 4);
        }
    }

    private static void drawDialog(Graphics g, String message, String leftText, String rightText, boolean clearBackground) {
        if (dialogPending) {
            dialogPending = false;
            if (dialog == null) {
                dialog = new ScrollableList(20, 0, GameCanvas.font);
            }
            dialog.setBounds(10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - (dialog.lineHeight) - 20, 10);
            dialog.reset();
            dialog.align = 17;
            dialog.addItem(message);
        }
        GameCanvas.fillScreen(0x00);
        g.setColor(0x00FFFFFF);
        dialog.paint(g, false);
        GameCanvas.applyClip(g);
        if (leftText != null) {
            g.drawString(leftText, 5, GameCanvas.screenHeight - dialog.lineHeight, 16 | 4);
        }
        if (rightText != null) {
            g.drawString(rightText, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - dialog.lineHeight, 8 | 16);
        }
    }

    public static String getLabel(int slot) {
        int idx;
        if ((idx = GameTables.itemParams[slot + 6]) == -1) {
            return "";
        }
        return BattleScreen.labels[idx];
    }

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

    public static void reset(byte terrainType) {
        STEP = 0;
        WH = 15;
        hgap = 0;
        TileMap.active = false;
    }

    // Transition: growing squares cover the screen, then the black bars open from the centre
    private static void drawTransition(Graphics g) {
        GameCanvas.applyClip(g);
        int i, j;
        if (STEP == 0) {
            hgap += 2;
            WH--;
            if (WH <= 0) {
                WH = 0;
                hgap = 30;
                STEP = 1;
            }

            g.setColor(0x00000000);
            for (i = 0; i < GameCanvas.screenWidth / 30; i++) {
                for (j = 0; j < (GameCanvas.screenHeight + 60) / 30; j++) {
                    g.fillRect(WH + i * 30, WH + j * 30, hgap, hgap);
                }
            }
        }

        if (STEP == 1) {
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            BattleUnit.selectedUnit.startBattle();
            STEP = 2;
        }

        if (STEP == 2) {
            fading = false;
            WH += 9;
            if (WH >= GameCanvas.centerY) {
                WH = GameCanvas.centerY;
                hgap = 0;
                STEP = 3;
            }

            g.setColor(0x00000000);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.centerY - WH);
            g.fillRect(0, GameCanvas.centerY + WH, GameCanvas.screenWidth, GameCanvas.centerY - WH);

        }

        if (STEP == 3) {
            STEP = -1;
            TileMap.active = true;
        }

    }

    public static void resetScroll() {
        offy3 = 0;
        i32 = 0;
        bl = false;
    }

    public static void drawText(Graphics g, String text, int textX, int textY, int textWidth, int textHeight, int color, boolean useColorMarkup) {
        int lineHeight = GameCanvas.font.getHeight();
        g.setClip(textX, textY, textWidth + 15, textHeight);
        int numLines;
        int i;
        if (useColorMarkup) {
            // 'r' switches to the highlight colour, 'g' back to the given colour
            g.setColor(color);
            char[] chars = text.toCharArray();
            int j, y = 0, x = 0;
            for (j = 0; j < chars.length; j++) {
                if (chars[j] == 'r') {
                    g.setColor(BattleUnit.defaultColor);
                    continue;
                } else if (chars[j] == 'g') {
                    g.setColor(color);
                    continue;
                }

                g.drawChar(chars[j], textX + x, textY + y * (lineHeight + 5) + offy3, 0);
                if ((x += GameCanvas.font.charWidth(chars[j])) >= textWidth - lineHeight) {
                    y++;
                    x = 0;
                }
            }

            // Text taller than the box: start scrolling after a delay and wrap around
            if ((y + 1) * (lineHeight + 5) - 5 > textHeight) {
                i32++;
                if (i32 == 30) {
                    bl = true;
                }

                if (bl) {
                    offy3--;
                }

                if ((lineHeight + 5) * (y + 1) + offy3 < 0) {
                    offy3 = textHeight + 5;
                }
            }
        } else {
            numLines = (textWidth - 2) / GameCanvas.font.charWidth('游');
            String[] splitText;
            if ((i = text.length()) % numLines == 0) {
                splitText = new String[i / numLines];
            } else {
                splitText = new String[i / numLines + 1];
            }

            for (i = 0; i < splitText.length; i++) {
                if (i < splitText.length - 1) {
                    splitText[i] = text.substring(i * numLines, (i + 1) * numLines);
                } else {
                    splitText[i] = text.substring(i * numLines, text.length());
                }
            }

            if ((splitText.length + 1) * (lineHeight + 5) - 5 > textHeight) {
                g.setColor(color);
                i32++;
                if (i32 == 30) {
                    bl = true;
                }

                if (bl) {
                    offy3 -= 2;
                }

                if ((lineHeight + 5) * splitText.length + offy3 < 0) {
                    offy3 = textHeight + 5;
                }

                for (i = 0; i < splitText.length; i++) {
                    g.drawString(splitText[i], textX, textY + (lineHeight + 5) * i + offy3,
                            16 | 4);
                }
            } else {
                g.setColor(color);

                for (i = 0; i < splitText.length; i++) {
                    g.drawString(splitText[i], textX, textY + (lineHeight + 5) * i, 16 | 4);
                }
            }
        }

        GameCanvas.applyClip(g);
    }

    public static boolean chance(int chanceRemaining) {
        int chance;
        if ((chance = BattleUnit.randomBelow(100)) > 0 && chance < chanceRemaining) {
            return true;
        }
        return false;
    }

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
        for (int itm = 0; itm < actorCount; itm++) {
            actors[itm].posX++;
            actors[itm].posY += 3;
            AnimPlayer itm2 = actors[itm];
            Graphics g2 = g;
            itm2.drawAndAdvance(g2, 0, 0);
            if (actors[itm].posX > GameCanvas.screenWidth || actors[itm].posY > GameCanvas.screenHeight) {
                actors[itm].posX = BattleUnit.randomBelow(GameCanvas.screenWidth);
                actors[itm].posY = 0;
            }
        }
    }

    public final void onPayResult(boolean isSuccess, int orderId) {

        if (isSuccess) {
            switch (orderId) {
                case 0:
                    BattleUnit.money += 20000;
                    break;
                case 1:
                    buffer[0]++;
                    BattleUnit.itemCounts[105]++;
                    break;
                case 2:
                    BattleUnit character;
                    character = BattleUnit.unitSlots[0][UiHelper.selectedIndex];
                    character.levelState[1] = 7;
                    character.updateLevelStats();
                    break;
                case 3:
                    for (int i = 0; i < GameTables.itemParams.length / 14; i++) {
                        GameTables.itemParams[i * 14 + 13] = 1;
                    }

                    buffer[3] = 1;
                    break;
                case 4:
                    int i;
                    for (i = 3, i = 0; i < BattleUnit.slotCounts[0]; i++) {
                        BattleUnit.unitSlots[0][i].attributes[0] += 3;
                        BattleUnit.unitSlots[0][i].recalculateStats(false, true);
                    }
                    buffer[4]++;
                    System.out.println("data[4]+ = " + buffer[4]);
                    break;
                case 5:
                    buffer[2] = 1;
                    break;
                case 6:
                    buffer[1]++;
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
        }

        finished = false;

    }

}
