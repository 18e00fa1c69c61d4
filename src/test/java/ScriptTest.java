import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

/** Story scripts on the start map (level 4 entries 2-7, scripts 2 and 3) and the interpreter branches they rest on. */
public class ScriptTest
{
    static byte[] eventFlags() throws Exception
    {
        return (byte[]) Game.field(BattleUnit.class, null, "eventFlags");
    }

    static byte[] scriptVars() throws Exception
    {
        return (byte[]) Game.field(BattleUnit.class, null, "scriptVars");
    }

    /** A new game on the start map: story flags cleared, the hero at (152, 320). */
    static void startMap() throws Exception
    {
        Game.newGame();
        // The game state is static and shared by all tests in the JVM, so story flags and tasks
        // left by another test are cleared here.
        BattleUnit.resetEventData();
        BattleUnit.taskList.removeAllElements();
        TileMap.loadMap(4);
        Game.frames(2);
    }

    static String dialogText() throws Exception
    {
        return Game.field(BattleScreen.class, null, "dialogTitle") + "|" + BattleScreen.messages[0];
    }

    static String label(int i)
    {
        return BattleScreen.labels[i];
    }

    /** The touch point of a row of the open dialog (drawDialogBox: title line, then a row a line). */
    static void touchRow(int row) throws Exception
    {
        int[] bounds = (int[]) Game.field(BattleScreen.class, null, "bounds");
        Object list = Game.field(BattleScreen.class, null, "listMenu");
        int line = (Integer) Game.field(ScrollableList.class, list, "lineHeight");
        Game.touch(GameCanvas.centerX, bounds[1] + 6 + line * (row + 1) + 8);
    }

    @Test
    public void theNpcTalksRunsAConversationAndTakesBothBranchesOfHisChoiceByKeyAndByTouch() throws Exception
    {
        startMap();
        Game.hold(Game.DOWN, 40);
        Game.hold(Game.LEFT, 60);
        // Walking left stops at x 62, where the NPC blocks the way.
        assertEquals("stopped by the NPC", 62, BattleUnit.battlePlayer.posX);
        assertEquals(30, BattleUnit.nearestNpc.kind);

        // first try, keys: talk, the three lines of dialogue row 2, the choice answered with its second row
        Game.tap(Game.FIRE);
        assertTrue(BattleScreen.dialogOpen);
        assertEquals(label(1141) + "|" + label(1140), dialogText());
        Game.tap(Game.FIRE);
        assertFalse(BattleScreen.dialogOpen);
        assertEquals(Boolean.TRUE, Game.field(BattleScreen.class, null, "conversationOpen"));
        assertSame(((short[][]) Game.field(BattleScreen.class, null, "layoutTable"))[4], GameCanvas.hitBoxes);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        assertEquals(10, Game.field(BattleScreen.class, null, "conversationEntry"));
        Game.tap(Game.FIRE);
        assertEquals(Boolean.FALSE, Game.field(BattleScreen.class, null, "conversationOpen"));
        assertSame(((short[][]) Game.field(BattleScreen.class, null, "layoutTable"))[0], GameCanvas.hitBoxes);
        assertEquals(label(1142) + "|" + label(17), dialogText());
        assertEquals(label(23), BattleScreen.messages[1]);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals("second branch", label(1141) + "|" + label(1143), dialogText());
        Game.tap(Game.FIRE);
        assertFalse(BattleScreen.dialogOpen);
        assertTrue(TileMap.active);
        assertEquals(0, BattleUnit.itemCounts[64]);
        assertEquals(0, BattleUnit.taskList.size());

        // second try, touch: the NPC, each box, the choice's first row (a touch selects it, a second one answers)
        BattleUnit npc = BattleUnit.nearestNpc;
        // Screen point = world position minus camera. The touch is 8 pixels above posY so it falls
        // on the NPC.
        Game.touch(npc.posX - TileMap.camX, npc.posY - 8 - TileMap.camY);
        assertEquals(label(1141) + "|" + label(1140), dialogText());
        Game.touch(GameCanvas.centerX, GameCanvas.centerY);
        Game.frames(1);
        assertEquals(Boolean.TRUE, Game.field(BattleScreen.class, null, "conversationOpen"));
        for (int i = 0; i < 3; i++)
        {
            // Each touch near the bottom edge advances one of the three lines of the conversation.
            Game.touch(GameCanvas.centerX, GameCanvas.screenHeight - 20);
        }
        assertEquals(label(1142) + "|" + label(17), dialogText());
        // Touching row 1 only selects it (talkIndex 1). Row 0 is then touched twice: once to
        // select it and once to answer.
        touchRow(1);
        assertEquals(1, BattleScreen.talkIndex);
        touchRow(0);
        touchRow(0);
        Game.frames(1);
        assertEquals("first branch: the item", 1, BattleUnit.itemCounts[64]);
        Game.touch(GameCanvas.centerX, GameCanvas.centerY);
        Game.frames(1);
        assertEquals("and the task", "任务更新|" + label(372), dialogText());
        assertEquals("1", BattleUnit.taskList.elementAt(0).toString());
        Game.touch(GameCanvas.centerX, GameCanvas.centerY);
        Game.frames(1);
        assertFalse(BattleScreen.dialogOpen);

        // done: his script stays quiet
        assertEquals(1 << 2, eventFlags()[0]);
        // Script 2's done bit (byte 0, bit 2) is set, so fire near him must run nothing and give
        // no second item.
        Game.tap(Game.FIRE);
        Game.frames(2);
        assertFalse(BattleScreen.dialogOpen);
        assertEquals(1, BattleUnit.itemCounts[64]);
    }

    @Test
    public void eachChestGivesItsRewardOnceAndStaysOpenedAfterTheMapIsReloaded() throws Exception
    {
        startMap();
        int money = BattleUnit.money;
        Game.hold(Game.DOWN, 60);
        assertEquals("stopped by the chest of kind 97", 424, BattleUnit.battlePlayer.posY);
        Game.tap(Game.FIRE);
        // Item labels sit at item * 14, the same stride as the rows of itemParams.
        assertEquals("恭喜获得|获得 " + BattleScreen.getLabel(60 * 14), dialogText());
        assertEquals(1, BattleUnit.itemCounts[60]);
        assertEquals(5, BattleUnit.itemCounts[67]);
        assertEquals(money + 100, BattleUnit.money);
        Game.tap(Game.FIRE);
        Game.hold(Game.DOWN, 8);
        assertEquals("the chest has gone", 440, BattleUnit.battlePlayer.posY);
        Game.hold(Game.LEFT, 20);
        assertEquals("stopped by the chest of kind 95", 134, BattleUnit.battlePlayer.posX);
        Game.tap(Game.FIRE);
        assertEquals("系统提示|获得:" + BattleScreen.getLabel(89 * 14) + "x1", dialogText());
        assertEquals(1, BattleUnit.itemCounts[89]);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        assertFalse("given once", BattleScreen.dialogOpen);
        // Chest flags start at index 32. Kind 95 chest 1 is at 32 + 1 - 1, and kind 97 chest 1 is
        // at 32 + 1.
        assertEquals("kind 95, chest 1", 1, eventFlags()[32 + 1 - 1]);
        assertEquals("kind 97, chest 1", 1, eventFlags()[32 + 1]);

        // back on the map (as script op 17 reloads it, keeping the party): both chests stay opened
        Field portal = BattleUnit.class.getDeclaredField("pendingPortal");
        portal.setAccessible(true);
        // Set before loadMap(4), so the reload takes the path the comment above describes.
        portal.setInt(null, 9999);
        TileMap.loadMap(4);
        Game.frames(2);
        Game.hold(Game.LEFT, 20);
        // Past x 134, where the kind 95 chest blocked the way before, so the opened chest is not
        // placed again.
        assertTrue("no chest in the way", BattleUnit.battlePlayer.posX < 100);
        Game.tap(Game.FIRE);
        assertFalse(BattleScreen.dialogOpen);
        assertEquals(1, BattleUnit.itemCounts[89]);
        assertEquals(1, BattleUnit.itemCounts[60]);
    }

    @Test
    public void theSecondNpcRunsTheCreditsWithTheHeroAndTheMenuHeld() throws Exception
    {
        startMap();
        Game.hold(Game.LEFT, 50);
        assertEquals(31, BattleUnit.nearestNpc.kind);
        Game.tap(Game.FIRE);
        assertTrue(BattleScreen.creditsRolling);
        assertFalse(BattleUnit.walkEnabled);
        Game.tap(Game.SOFT1);
        assertEquals("no game menu", 7, BattleScreen.scene);
        // The screen centre stays black while the credits start.
        assertEquals("black below the lines", 0, Game.pixel(120, 160));
        // The credits still roll after 300 - 4 frames. Then 30 + lines * fontHeight more frames
        // scroll them out. For example, 20 lines at height 12 need 270 frames.
        Game.frames(300 - 4);
        assertTrue(BattleScreen.creditsRolling);
        int lines = BattleScreen.creditsLines.length;
        assertTrue(lines > 0);
        Game.frames(30 + lines * GameCanvas.fontHeight);
        assertFalse("scrolled out", BattleScreen.creditsRolling);
        assertTrue("op 1041", BattleScreen.fading);
        Game.frames(25);
        assertFalse("op 1042", BattleScreen.fading);
        assertFalse(BattleScreen.menuLocked);
        assertTrue(BattleUnit.walkEnabled);
    }

    /** Loads the start map with script 2 (entry 3, fire key) set to the program and the hero in its box. */
    static void load(short[] program) throws Exception
    {
        short[] npcScript = StoryScripts1.scripts[2];
        // Script 2 is swapped only while the map loads and is restored in finally, so other tests
        // see the real script even if loading throws. The fire taps after this still run the
        // swapped program.
        StoryScripts1.scripts[2] = program;
        try
        {
            startMap();
        }
        finally
        {
            StoryScripts1.scripts[2] = npcScript;
        }
        // (70, 416) is inside script 2's box, so the next fire key starts the program.
        BattleUnit.battlePlayer.setPixelPos(70, 416, true);
        Game.frames(1);
    }

    /** Loads and runs a program; returns scriptVars 1..n as digits. */
    static String run(short[] program, int n) throws Exception
    {
        load(program);
        Game.tap(Game.FIRE);
        return vars(n);
    }

    static String vars(int n) throws Exception
    {
        StringBuffer s = new StringBuffer();
        for (int i = 1; i <= n; i++)
        {
            // Each var is appended as a number, so the expected strings assume values 0 to 9.
            s.append(scriptVars()[i]);
        }
        return s.toString();
    }

    @Test
    public void comparisonsSwitchesGotosChoiceBranchesAndDoneBits() throws Exception
    {
        // 1001 (vars 1..4 mark what ran): item 64 (count 1) >= 2 skips to the next 1003; < 2 and > 0 go on
        load(new short[]{1001, 64, 61, 2, 1007, 1, 1, 1003, 1001, 64, 60, 2, 1007, 2, 1, 1003,
                1001, 64, 62, 0, 1007, 3, 1, 1003, 1007, 4, 1, -1});
        // With count 1, the first test (>= 2) fails and var 1 stays 0. The other two tests pass
        // and set vars 2 and 3.
        BattleUnit.itemCounts[64] = 1;
        Game.tap(Game.FIRE);
        assertEquals("0111", vars(4));

        // 1002: var 8 = 0 goes on; var 9 = 2 jumps to the second 1004
        assertEquals("00101", run(new short[]{1002, 8, 1007, 5, 1, 1007, 9, 2, 1002, 9, 1007, 1, 1, 1004,
                1007, 2, 1, 1004, 1007, 3, 1, -1}, 5));

        // 1033: to the second 1046 counted from the opcode (its operand is the first)
        assertEquals("01", run(new short[]{1033, 1046, 1007, 1, 1, 1046, 1007, 2, 1, -1}, 2));

        // 1016 / 1031 / 1032: the answered row (talkIndex) 0 takes the first branch, another row the second
        short[] branch = {1016, 1007, 1, 1, 1031, 1007, 2, 1, 1032, 1007, 3, 1, -1};
        load(branch);
        BattleScreen.talkIndex = 0;
        Game.tap(Game.FIRE);
        assertEquals("101", vars(3));
        load(branch);
        BattleScreen.talkIndex = 1;
        Game.tap(Game.FIRE);
        assertEquals("011", vars(3));

        // 25: sets the script's own done-bit (2: byte 0, bit 2) and clears bit 13; 26 re-arms it, but a done
        // script does not start again
        load(new short[]{1007, 1, 1, 25, 2, 1, 25, 13, 0, 26});
        // Bit 13 is byte 1, bit 5 (13 = 8 + 5). It is set here so the clearing by op 25 can be
        // seen.
        eventFlags()[1] = 1 << 5;
        Game.tap(Game.FIRE);
        assertEquals("1", vars(1));
        assertEquals(1 << 2, eventFlags()[0]);
        assertEquals(0, eventFlags()[1]);
        // Cleared so the second fire shows whether the script ran again.
        scriptVars()[1] = 0;
        Game.tap(Game.FIRE);
        assertEquals("done", "0", vars(1));
    }
}
