/*
 * Drives the paid shop through key and touch input and checks what each payment answer grants.
 * openShop starts a new game and opens scene 5 from the world. data and engine reach
 * BattleScreen's private purchase bytes and the canvas's engine by reflection, and order calls
 * handleMenuAction on that engine directly. A pending PurchaseMessages.answerPaid lets the next
 * order succeed; without one the shop shows the unpaid message and grants nothing.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;

public class PaidShopTest
{
    /**
     * The message the dialog shows when a payment does not succeed; it is compared with
     * messages[0].
     */
    static final String UNPAID = "\u652f\u4ed8\u672a\u6210\u529f\uff0c\u672a\u83b7\u5f97\u7269\u54c1";

    /** From the world, the right soft key opens the paid shop. */
    static void openShop() throws Exception
    {
        Game.newGame();
        assertEquals("world", 7, BattleScreen.scene);
        Game.tap(Game.SOFT2);
        assertEquals("paid shop", 5, BattleScreen.scene);
    }

    static byte[] data() throws Exception
    {
        Field data = BattleScreen.class.getDeclaredField("data");
        data.setAccessible(true);
        return (byte[]) data.get(null);
    }

    static Object engine() throws Exception
    {
        Field engine = GameCanvas.class.getDeclaredField("engine");
        engine.setAccessible(true);
        return engine.get(Game.canvas);
    }

    static void order(int action) throws Exception
    {
        Method m = BattleScreen.class.getDeclaredMethod("handleMenuAction", int.class);
        m.setAccessible(true);
        m.invoke(engine(), action);
    }

    @Test
    public void unpaidAnswerGrantsNothingByKeyOrTouch() throws Exception
    {
        openShop();
        int money = BattleUnit.money;
        int potions = BattleUnit.itemCounts[105];
        int keys = BattleUnit.itemCounts[106];
        // Cloned so the later check compares against a snapshot that writes to the live array
        // cannot change.
        byte[] bought = (byte[]) data().clone();
        BattleScreen.shopIndex = 0;
        Game.tap(Game.DOWN);
        assertEquals(1, BattleScreen.shopIndex);
        Game.tap(Game.FIRE);
        assertTrue("the dialog says so", BattleScreen.dialogOpen);
        assertEquals(UNPAID, BattleScreen.messages[0]);
        Game.tap(Game.FIRE);
        assertFalse(BattleScreen.dialogOpen);

        // Touch y of list row 6: rows start at 30 and are lineHeight + 7 apart, and +5 lands
        // inside the row. With a lineHeight of 13 this gives 30 + 20 * 6 + 5 = 155.
        int rowY = 30 + (UiHelper.lineHeight + 7) * 6 + 5;
        Game.touch(120, rowY);
        assertEquals("a first touch selects", 6, BattleScreen.shopIndex);
        assertFalse(BattleScreen.dialogOpen);
        Game.touch(120, rowY);
        assertTrue("a second touch pays", BattleScreen.dialogOpen);
        Game.tap(Game.FIRE);

        assertEquals(money, BattleUnit.money);
        assertEquals(potions, BattleUnit.itemCounts[105]);
        assertEquals(keys, BattleUnit.itemCounts[106]);
        assertArrayEquals(bought, data());
        // The touch point of the back key in the lower right corner.
        Game.touch(235, 315);
        assertEquals("back to the world", 7, BattleScreen.scene);
    }

    @Test
    public void paidAnswerGrantsItsOrderAndIsRemembered() throws Exception
    {
        openShop();
        int money = BattleUnit.money;
        // data[2] is cleared so that the order on row 5 (index 4, then down) can be bought; the
        // expected bytes differ only in that byte set to 1.
        data()[2] = 0;
        byte[] bought = (byte[]) data().clone();
        bought[2] = 1;
        BattleScreen.shopIndex = 4;
        Game.tap(Game.DOWN);
        PurchaseMessages.answerPaid();
        Game.tap(Game.FIRE);
        assertEquals("\u8d2d\u4e70\u6210\u529f", BattleScreen.messages[0]);
        assertArrayEquals("field save bought, nothing else", bought, data());
        assertEquals(money, BattleUnit.money);

        // Clearing the byte and then calling readRecord shows the purchase was written to the
        // record store, not only held in memory.
        data()[2] = 0;
        Method read = BattleScreen.class.getDeclaredMethod("readRecord");
        read.setAccessible(true);
        read.invoke(engine());
        assertEquals("RMSSEND keeps it", 1, data()[2]);
        Game.tap(Game.FIRE);
        Game.tap(Game.SOFT2);
    }

    @Test
    public void oneTimeOrderAndPartyLevelLimitAreRefused() throws Exception
    {
        openShop();
        PurchaseMessages.answerPaid();
        // Order 3 can be bought once. After data[3] becomes 1, the second order is refused, and
        // its paid answer stays pending.
        order(3);
        assertEquals(1, data()[3]);
        PurchaseMessages.answerPaid();
        order(3);

        BattleUnit hero = BattleUnit.unitSlots[0][0];
        int level = hero.attributes[0];
        // data[4] counts level-ups and must stay below 3. Set to 2, one order uses the pending
        // answer, adds three levels and reaches the limit.
        data()[4] = 2;
        order(4);
        assertEquals("the unused paid answer buys the last level-up", level + 3, hero.attributes[0]);
        assertEquals(3, data()[4]);
        PurchaseMessages.answerPaid();
        order(4);
        assertEquals("limit data[4] < 3", level + 3, hero.attributes[0]);

        // The paid answer given before the refused level-up is still pending, so order 0 uses it
        // and adds 20000 money.
        int money = BattleUnit.money;
        order(0);
        assertEquals("the refused order started no payment", money + 20000, BattleUnit.money);
        Game.tap(Game.FIRE);
        Game.tap(Game.SOFT2);
    }
}
