import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;

/**
 * Every test shares one game and party. newGame builds it once, and each test ends back on the
 * map.
 */
public class MenuTest
{
    static BattleUnit hero, second;

    /** A new game on the start map (once), with a second member. */
    static void newGame() throws Exception
    {
        // Set only on the first call; later tests reuse the same hero and second member.
        if (hero == null)
        {
            Game.newGame();
            hero = BattleUnit.unitSlots[0][0];
            second = (BattleUnit) GameObject.spawn(1, -1, 100, 300);
            Method join = BattleUnit.class.getDeclaredMethod("joinParty", int.class);
            join.setAccessible(true);
            join.invoke(second, 0);
        }
    }

    /** The left soft key opens the menu from the map. */
    static void openMenu() throws Exception
    {
        newGame();
        assertEquals(7, BattleScreen.scene);
        Game.tap(Game.SOFT1);
        assertEquals(3, BattleScreen.scene);
    }

    /** Opens page n (0 属性 .. 4 任务) with the keys. */
    static void openPage(int n) throws Exception
    {
        openMenu();
        for (int i = 0; i < n; i++)
        {
            Game.tap(Game.DOWN);
        }
        Game.tap(Game.FIRE);
        // The menu's state equals the page index.
        assertEquals(n, Game.field(MenuScreen.class, null, "state"));
    }

    /** Back until the map shows again. */
    @After
    public void backToTheMap()
    {
        // Up to 8 backs, so the next test starts from the map even after this one failed mid-menu.
        for (int i = 0; i < 8 && BattleScreen.scene != 7; i++)
        {
            Game.tap(Game.SOFT2);
        }
    }

    static void keys(int... codes)
    {
        for (int i = 0; i < codes.length; i++)
        {
            Game.tap(codes[i]);
        }
    }

    /**
     * Fills the six bounds of one link of the sprite. The tests read index 2 as the width and
     * index 3 as the height.
     */
    static int[] bounds(Sprite s, int link)
    {
        int[] b = new int[6];
        s.computeBounds(b, link);
        return b;
    }

    @Test
    public void menuOpensFromTheMapAndBackLeavesTheMapAsItWas() throws Exception
    {
        openMenu();
        // The menu remembers the map scene as where to return.
        assertEquals(7, BattleScreen.lastState);
        int x = hero.posX, y = hero.posY;
        // Down, down, up leaves row 1 selected.
        keys(Game.DOWN, Game.DOWN, Game.UP);
        assertEquals(1, Game.field(MenuScreen.class, null, "selected"));
        Game.tap(Game.SOFT2);
        assertEquals(7, BattleScreen.scene);
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);

        Game.touch(10, 310);   // the world's left soft key corner
        assertEquals(3, BattleScreen.scene);
        int rowHeight = bounds(BattleScreen.bannerTiles, 17)[3];
        // Five rows are centred in the 295 pixels above the 25-pixel bar; 8 plus half a row
        // reaches the middle of row 4. With 30-pixel rows: 72 + 120 + 8 + 15 = 215.
        int row4 = (320 - 25 - rowHeight * 5) / 2 + rowHeight * 4 + 8 + rowHeight / 2;
        Game.touch(120, row4);
        assertEquals("first tap selects", 4, Game.field(MenuScreen.class, null, "selected"));
        Game.touch(120, row4);
        assertEquals("second tap opens", 4, Game.field(MenuScreen.class, null, "state"));
        Game.touch(230, 315);  // 返回
        Game.touch(230, 315);
        assertEquals(7, BattleScreen.scene);
    }

    @Test
    public void attributePageCyclesThePartyByKeyAndTouch() throws Exception
    {
        openPage(0);
        assertSame(hero, UiHelper.currentUnit);
        Game.tap(Game.RIGHT);
        assertSame(second, UiHelper.currentUnit);
        // Code 48 is the '0' key; from the second member it leads back to the hero.
        Game.tap(48);
        assertSame(hero, UiHelper.currentUnit);
        // the right arrow box lies left of the header's right edge by the width of link 14
        Game.touch(5 + 230 - bounds(BattleScreen.bannerTiles, 14)[2] - 25 + 4, 20 + bounds(BattleScreen.bannerTiles, 17)[3] + 20 + 4);
        assertSame(second, UiHelper.currentUnit);
        Game.tap(Game.SOFT2);
        // Leaving the page resets the member index to the first.
        assertEquals(0, UiHelper.selectedIndex);
    }

    @Test
    public void equipmentPageEquipsAndUnequipsTheSlotItemByKeyAndTouch() throws Exception
    {
        newGame();
        BattleUnit.itemCounts[49] = 1;   // weapon: attack +35, anyone, level 1
        int attack = hero.attributes[17];
        openPage(1);
        keys(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);   // 装备 on the weapon slot, the first item, 装备
        assertEquals(49, hero.attributes[2]);
        assertEquals(attack + 35, hero.attributes[17]);
        // Equipping moves the item out of the bag, and taking it off puts it back.
        assertEquals(0, BattleUnit.itemCounts[49]);
        keys(Game.SOFT2, Game.FIRE, Game.DOWN, Game.FIRE);  // back to the slots, 卸下
        assertEquals(0, hero.attributes[2]);
        assertEquals(attack, hero.attributes[17]);
        assertEquals(1, BattleUnit.itemCounts[49]);

        // by touch: the slot twice, 装备 in the slot popup, the item twice, 装备 in the item popup
        int cell = bounds(BattleScreen.buffIcons, 18)[3], slot = 5 * 5 + bounds(BattleScreen.bannerTiles, 17)[3] + 40, items = slot - 10 + 130;
        Game.touch(40, slot + 4);
        Game.touch(40, slot + 4);
        Game.touch(60, slot + cell / 2 + 10);
        Game.touch(30, items + 4);
        Game.touch(40, items + cell / 2 + 10);
        assertEquals(49, hero.attributes[2]);
        assertEquals(attack + 35, hero.attributes[17]);
    }

    @Test
    public void bagPageHealsAMemberWithMedicineByKeyAndTouch() throws Exception
    {
        newGame();
        // With the bag emptied, the medicine tab holds just these two, 63 first.
        java.util.Arrays.fill(BattleUnit.itemCounts, (byte) 0);
        BattleUnit.itemCounts[63] = 1;   // +100 HP
        BattleUnit.itemCounts[69] = 1;   // +30% HP
        hero.attributes[9] = 50;
        openPage(2);
        keys(Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);  // tab 药品, the item, 使用, the first member
        assertEquals(150, hero.attributes[9]);
        assertEquals(0, BattleUnit.itemCounts[63]);

        // by touch, a percent potion (30% HP) on the second member: the cell twice, 使用, the member twice
        second.attributes[9] = 1;
        // 25 + 40 + 70 = 135, the top of the first cell.
        int cellTop = 5 * 5 + 40 + 70;
        Game.touch(40, cellTop + 4);
        Game.touch(40, cellTop + 4);
        Game.touch(50, cellTop + 8 + 10);
        // 40 + 80 = 120 across, where the second member is shown.
        Game.touch(240 / 6 + 240 / 3, 60);
        Game.touch(240 / 6 + 240 / 3, 60);
        // 30% of the maximum, rounded down: with a maximum of 200, 1 + 60 = 61.
        assertEquals(1 + 30 * second.attributes[10] / 100, second.attributes[9]);
        assertEquals(0, BattleUnit.itemCounts[69]);
    }

    @Test
    public void treasurePageCastsAHealSkillOnAMemberForMpByKeyAndTouch() throws Exception
    {
        newGame();
        hero.attributes[37] = 1;
        hero.attributes[38] = 7;         // heal: MP 10 + 5 per target level above 1, HP 30 + 20 per target level
        // The hero's treasure must be in the bag for the page to offer its skills.
        BattleUnit.addItemCount(84, 1);  // the hero's treasure
        hero.attributes[13] = 70;
        second.attributes[9] = 1;
        int level = second.attributes[0];
        openPage(3);
        keys(Game.FIRE, Game.FIRE, Game.RIGHT, Game.FIRE);   // the skill list, the skill, the second member, cast
        // 10 + 5 × (level - 1) MP; at level 3 that is 20, and the member gets 1 + 60 + 30 = 91 HP.
        assertEquals(70 - (10 + level * 5 - 5), hero.attributes[13]);
        assertEquals(1 + 20 * level + 30, second.attributes[9]);

        // by touch: the selected skill row again opens the target dialog; its middle casts on the shown member
        hero.attributes[13] = 70;
        second.attributes[9] = 1;
        // The dialog is 200 high and centred, so its top is at 60; this lands on the second skill
        // row, the one selected.
        Game.touch(120, (320 - 200) / 2 + 25 + (UiHelper.lineHeight + 6) + 5);
        assertTrue((Boolean) Game.field(TreasureUpgradeScreen.class, TreasureUpgradeScreen.getInstance(), "confirming"));
        Game.touch(120, 160);
        assertEquals(70 - (10 + level * 5 - 5), hero.attributes[13]);
        assertEquals(1 + 20 * level + 30, second.attributes[9]);
    }

    @Test
    public void taskPageListsTheTasksAndScrollsALongName() throws Exception
    {
        newGame();
        BattleUnit.taskList.removeAllElements();
        BattleUnit.taskList.addElement(new Integer(3));
        BattleUnit.taskList.addElement(new Integer(5));
        // The name label of task n is at index 370 + 2n, here task 5.
        BattleScreen.labels[370 + 5 * 2] = "\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94\u4efb\u52a1\u4e94";   // wider than the row in any font
        openPage(4);
        // Rows start at y 70 and are 29 apart.
        assertTrue("task 3 written in the first row", dark(30, 70, 60, 12));
        assertTrue("task 5 written in the second row", dark(30, 70 + 29, 60, 12));
        assertFalse("no third row", dark(30, 70 + 58, 60, 12));
        Game.tap(Game.DOWN);
        // Forty frames give the marquee time to move.
        Game.frames(40);
        assertTrue("the long selected name scrolls", UiHelper.marqueeOffset > 0);

        // leaving by touch forgets the row, so a shorter list still draws
        Game.touch(230, 315);
        BattleUnit.taskList.removeElementAt(1);
        Game.tap(Game.FIRE);
        Game.frames(2);
        assertTrue(dark(30, 70, 60, 12));
    }

    @Test
    public void equipmentChecksTheLevelAndTheClassOfTheMember() throws Exception
    {
        newGame();
        java.util.Arrays.fill(BattleUnit.itemCounts, (byte) 0);
        // Item 50 fails the level check and item 25 the gender check; the second member may wear
        // 25.
        BattleUnit.itemCounts[50] = 1;   // weapon for level 4
        BattleUnit.itemCounts[25] = 1;   // clothes for the gender-1 members, level 1
        int weapon = hero.attributes[2];
        openPage(1);
        EquipmentScreen page = EquipmentScreen.getInstance();
        keys(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals(weapon, hero.attributes[2]);
        assertEquals(1, BattleUnit.itemCounts[50]);
        assertEquals("\u7b49\u7ea7\u4e0d\u8db3", Game.field(EquipmentScreen.class, page, "errorMessage"));
        keys(Game.FIRE, Game.SOFT2, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals(0, hero.attributes[3]);
        assertEquals("\u6027\u522b\u4e0d\u7b26", Game.field(EquipmentScreen.class, page, "errorMessage"));
        keys(Game.FIRE, 48, Game.FIRE, Game.FIRE);  // the second member may wear it
        assertEquals(25, second.attributes[3]);
        assertEquals(0, BattleUnit.itemCounts[25]);
    }

    @Test
    public void bagLearnsASkillBookOnceForItsClassAndDiscards() throws Exception
    {
        newGame();
        java.util.Arrays.fill(BattleUnit.itemCounts, (byte) 0);
        BattleUnit.itemCounts[50] = 1;   // weapon for level 4
        BattleUnit.itemCounts[92] = 2;   // book of skill 1 for kind 0
        BattleUnit.itemCounts[95] = 1;   // book of skill 7 for kind 1
        // The hero starts without skills, so the book adds the first.
        hero.attributes[37] = 0;
        openPage(2);
        SellScreen page = SellScreen.getInstance();
        keys(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);   // use the weapon: level too low
        assertEquals(1, BattleUnit.itemCounts[50]);
        keys(Game.FIRE, Game.RIGHT, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals(1, hero.attributes[37]);
        assertEquals(1, hero.attributes[38]);
        // One of the two books is spent.
        assertEquals(1, BattleUnit.itemCounts[92]);
        keys(Game.FIRE, Game.RIGHT, Game.FIRE, Game.FIRE, Game.FIRE);  // known already
        assertEquals(1, hero.attributes[37]);
        assertEquals(1, BattleUnit.itemCounts[92]);
        keys(Game.FIRE, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE, Game.FIRE);  // another class's book
        assertEquals(1, hero.attributes[37]);
        assertEquals("\u4e0d\u80fd\u4f7f\u7528", ((String[]) Game.field(SellScreen.class, page, "errorMessages"))[0]);
        keys(Game.FIRE, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE, Game.DOWN, Game.FIRE, Game.FIRE);  // 丢弃, 确定
        assertEquals(0, BattleUnit.itemCounts[95]);
    }

    @Test
    public void treasureCastNeedsMpAndAHealSkill() throws Exception
    {
        newGame();
        // Two skills: 7 heals and 1 does not.
        hero.attributes[37] = 2;
        hero.attributes[38] = 7;
        hero.attributes[39] = 1;         // not a heal
        // 5 MP is below any cost, so casting must leave it untouched.
        hero.attributes[13] = 5;
        second.attributes[9] = 1;
        openPage(3);
        keys(Game.FIRE, Game.FIRE, Game.FIRE);
        assertTrue((Boolean) Game.field(TreasureUpgradeScreen.class, TreasureUpgradeScreen.getInstance(), "messageShown"));
        assertEquals(5, hero.attributes[13]);
        hero.attributes[13] = 70;
        keys(Game.FIRE, Game.DOWN, Game.DOWN);
        assertEquals("the row stays on the two skills", 1, Game.field(TreasureUpgradeScreen.class, TreasureUpgradeScreen.getInstance(), "selectedRow"));
        keys(Game.FIRE, Game.FIRE);
        assertFalse((Boolean) Game.field(TreasureUpgradeScreen.class, TreasureUpgradeScreen.getInstance(), "confirming"));
        assertEquals(70, hero.attributes[13]);
        assertEquals(1, second.attributes[9]);
    }

    /** Whether the box holds black text pixels. */
    static boolean dark(int x, int y, int w, int h)
    {
        for (int i = x; i < x + w; i++)
        {
            for (int j = y; j < y + h; j++)
            {
                // Dark means every channel is below 64, the top two bits of each being zero;
                // 0x3F3F3F still counts, 0x404040 does not.
                if ((Game.pixel(i, j) & 0xC0C0C0) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
