/*
 * Tests buying, selling and forging with the two start-map NPCs, whose choice opens shop scene 16
 * on the page held in BattleUnit.shopPage. The NPC at x 336 gives page 0 for row 0 and page 1 for
 * row 1; the one at x 424 gives page 2 and page 3. startMap loads map 4, then empties the bag and
 * sets the money. talk places the hero and answers the choice. touchRow and price turn list rows
 * and items into touch points and prices, and treasure prepares item 84 for a promotion.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The shop keeper (script 9) and the smith (script 10) of the start map: script op 42 opens scene 16. */
public class ShopTest
{
    /** A new game on the start map, an empty bag and the given money. */
    static void startMap(int money) throws Exception
    {
        Game.newGame();
        BattleScreen.switchScene(7);
        TileMap.loadMap(4);
        Game.frames(2);
        // The bag is emptied after the new game and the map load, so every count checked later
        // starts at zero.
        java.util.Arrays.fill(BattleUnit.itemCounts, (byte) 0);
        BattleUnit.money = money;
    }

    /** Talks to the NPC standing at x (fire in his script's box), answers his choice with the given row: op 42's page. */
    static void talk(int x, int row, int page)
    {
        // At y 428, the hero at the NPC's x stands in that script's box, so fire starts the script
        // and shows the choice.
        BattleUnit.battlePlayer.setPixelPos(x, 428, true);
        Game.frames(1);
        Game.tap(Game.FIRE);
        assertTrue("the choice", BattleScreen.dialogOpen);
        // Row 0 is already selected; row 1 needs one down key before fire answers.
        if (row == 1)
        {
            Game.tap(Game.DOWN);
        }
        Game.tap(Game.FIRE);
        Game.frames(1);
        assertEquals("the shop scene", 16, BattleScreen.scene);
        assertEquals(page, BattleUnit.shopPage);
    }

    /** The touch point of row i of the shop list (rows of the EquipList item height from the list top). */
    static void touchRow(int i) throws Exception
    {
        ScrollableList list = (ScrollableList) Game.field(BattleScreen.class, null, "listMenu");
        // items[0][0] is taken as the row height, +10 aims inside the row, and subtracting
        // scrollPos turns list space into screen space. For example, top 40, height 24 and scroll
        // 0 put row 1 at y 74.
        Game.touch(60, list.top + i * list.items[0][0] + 10 - list.scrollPos);
    }

    static int price(int item)
    {
        // Each item has a row of 14 values in itemParams, and column 9 is its price; item 3 reads
        // index 51.
        return GameTables.itemParams[item * 14 + 9];
    }

    @Test
    public void buyingTakesThePriceAndAddsTheItemByKeyAndByTouch() throws Exception
    {
        startMap(500);
        talk(336, 0, 0);
        ScrollableList list = (ScrollableList) Game.field(BattleScreen.class, null, "listMenu");
        // The buy page lists the goods of stock row 0, and the hint shows the first item's label,
        // its defence and its price.
        assertEquals("the goods of stock row 0", GameTables.shopStock[0].length, list.itemCount);
        assertEquals(BattleScreen.getLabel(14) + " 防御:+2 价格:100", Game.field(BattleScreen.class, null, "hintText"));
        Game.tap(Game.FIRE);
        assertEquals(BattleScreen.getLabel(14) + "|" + BattleScreen.labels[37], Game.field(BattleScreen.class, null, "dialogTitle") + "|" + BattleScreen.messages[0]);
        Game.tap(Game.FIRE);
        assertEquals(500 - price(1), BattleUnit.money);
        assertEquals(1, BattleUnit.itemCounts[1]);
        Game.tap(Game.SOFT2);
        talk(336, 0, 0);
        // Answering the same choice again leaves the money unchanged, so the fire key that answers
        // it is not taken as a purchase.
        assertEquals("answering the choice buys nothing", 500 - price(1), BattleUnit.money);

        touchRow(1);
        assertEquals("a first touch selects", 1, list.selectedIndex);
        touchRow(1);
        assertTrue("a second touch asks", BattleScreen.dialogOpen);
        // Touches the dialog's first row: bounds[1] + 6 for the margin, one line for the title,
        // and +8 into the row.
        Game.touch(GameCanvas.centerX, ((int[]) Game.field(BattleScreen.class, null, "bounds"))[1] + 6 + list.lineHeight + 8);
        assertEquals(500 - price(1) - price(2), BattleUnit.money);
        assertEquals(1, BattleUnit.itemCounts[2]);
        Game.touch(235, 315);
        assertEquals("back on the map", 7, BattleScreen.scene);
    }

    @Test
    public void sellingPaysAndRemovesItOnTheShopListAndOnTheSmithsSellPage() throws Exception
    {
        startMap(0);
        BattleUnit.itemCounts[3] = 2;
        BattleUnit.itemCounts[75] = 1;
        talk(336, 1, 1);
        // Item 75 is left out of the sell list, so only item 3 is listed.
        assertEquals("the bag without its task item", 1, ((ScrollableList) Game.field(BattleScreen.class, null, "listMenu")).itemCount);
        Game.tap(Game.FIRE);
        assertEquals(BattleScreen.labels[38], BattleScreen.messages[0]);
        Game.tap(Game.FIRE);
        // Selling on the shop page pays half the price with integer division; a price of 150 pays
        // 75.
        assertEquals("half the price", price(3) / 2, BattleUnit.money);
        assertEquals(1, BattleUnit.itemCounts[3]);
        Game.tap(Game.SOFT2);
        assertEquals(7, BattleScreen.scene);

        // The smith's sell page (page 3) takes three fire keys and pays a fifth of the price, so
        // the money adds up to half plus a fifth.
        talk(424, 1, 3);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        assertEquals("a fifth of the price", price(3) / 2 + price(3) / 5, BattleUnit.money);
        assertEquals(0, BattleUnit.itemCounts[3]);
        assertEquals(1, BattleUnit.itemCounts[75]);
        Game.tap(Game.SOFT2);
        assertEquals(7, BattleScreen.scene);

        // a bag of every item: the list holds them all
        int goods = 0;
        // Item 0 is skipped. Items whose column 10 is 5 are not counted, matching the sell list,
        // which leaves them out.
        for (int i = 1; i < GameTables.itemParams.length / 14; i++)
        {
            BattleUnit.itemCounts[i] = 1;
            goods += GameTables.itemParams[i * 14 + 10] != 5 ? 1 : 0;
        }
        talk(336, 1, 1);
        assertEquals(goods, ((ScrollableList) Game.field(BattleScreen.class, null, "listMenu")).itemCount);
        Game.tap(Game.SOFT2);
    }

    /** The hero's treasure (item 84) at rank 0, level 7 with its experience full, and the given gems of rank 0. */
    static BattleUnit treasure(int gems)
    {
        BattleUnit hero = BattleUnit.battlePlayer;
        BattleUnit.addItemCount(84, 1);
        hero.levelState[0] = 0;
        hero.levelState[1] = 7;
        // Experience set to expThresholds[6] fills level 7, the state a promotion needs here.
        hero.levelState[2] = BattleUnit.expThresholds[6];
        BattleUnit.itemCounts[89] = (byte) gems;
        return hero;
    }

    @Test
    public void forgingPromotesTheTreasure() throws Exception
    {
        startMap(0);
        BattleUnit hero = treasure(2);
        int skills = hero.treasureSkills[0];
        talk(424, 0, 2);
        Game.tap(Game.FIRE);
        // 50 frames let the forging finish before its results are checked.
        Game.frames(50);
        assertEquals("rank 1", 1, hero.levelState[0]);
        assertEquals(1, hero.levelState[1]);
        assertEquals("the gems are used", 0, BattleUnit.itemCounts[89]);
        assertEquals(skills + 1, hero.treasureSkills[0]);
        // The promotion appends promotionSkills[kind * 3] after the old skills and raises the
        // skill count in slot 0 by one.
        assertEquals(BattleUnit.promotionSkills[hero.kind * 3], hero.treasureSkills[skills + 1]);
        Game.tap(Game.FIRE);
        Game.tap(Game.SOFT2);
        assertEquals(7, BattleScreen.scene);
    }

    @Test
    public void buyingIsRefusedWhenMoneyIsShortAndForgingWhenGemsAreShort() throws Exception
    {
        startMap(price(1) - 1);
        talk(336, 0, 0);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        assertEquals(price(1) - 1, BattleUnit.money);
        assertEquals(0, BattleUnit.itemCounts[1]);
        Game.tap(Game.SOFT2);

        // One gem, one fewer than the successful forging used, so the forging is refused and the
        // rank, level and gem stay as they were.
        BattleUnit hero = treasure(1);
        talk(424, 0, 2);
        Game.tap(Game.FIRE);
        Game.frames(50);
        assertEquals(0, hero.levelState[0]);
        assertEquals(7, hero.levelState[1]);
        assertEquals("the gem is kept", 1, BattleUnit.itemCounts[89]);
        Game.tap(Game.SOFT2);
        assertEquals(7, BattleScreen.scene);
    }

    @Test
    public void theOtherMembersKeyWaitsForTheForgingsEnd() throws Exception
    {
        startMap(0);
        BattleUnit hero = treasure(2);
        // A unit of kind 1 joins the party, so a key that switches members has another member to
        // select.
        BattleUnit second = (BattleUnit) GameObject.spawn(1, -1, 100, 300);
        java.lang.reflect.Method join = BattleUnit.class.getDeclaredMethod("joinParty", int.class);
        join.setAccessible(true);
        join.invoke(second, 0);
        talk(424, 0, 2);
        Game.tap(Game.FIRE);
        // Key code 48, the MIDP 0 key, is pressed during the forging. The checks show the
        // promotion still goes to the hero it began with and uses both gems.
        Game.tap(48);
        Game.frames(60);
        assertEquals("the member it began with", 1, hero.levelState[0]);
        assertEquals(0, BattleUnit.itemCounts[89]);
        Game.tap(Game.FIRE);
        Game.tap(Game.SOFT2);
        assertEquals(7, BattleScreen.scene);
    }
}
