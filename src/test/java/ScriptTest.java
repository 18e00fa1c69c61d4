import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptTest
{
    static void shot(String n) throws Exception
    {
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, 1);
        int[] rgb = new int[240 * 320];
        Game.screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        b.setRGB(0, 0, 240, 320, rgb, 0, 240);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/bA/" + n + ".png"));
    }

    static void st(String s) throws Exception
    {
        BattleUnit h = BattleUnit.battlePlayer;
        System.out.println("ST " + s + " hero=" + h.posX + "," + h.posY + " dlg=" + BattleScreen.dialogOpen + " conv=" + get(BattleScreen.class, "cameraLock") + " title=" + get(BattleScreen.class, "dialogTitle") + " row=" + get(BattleScreen.class, "mapHeight") + " ctr=" + get(BattleUnit.class, "scriptLocked")
                + " talk=" + BattleScreen.talkIndex + " npc=" + (BattleUnit.battleNPC == null ? -1 : BattleUnit.battleNPC.kind) + " active=" + TileMap.active);
    }

    static Object get(Class c, String name) throws Exception
    {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void explore() throws Exception
    {
        Game.start();
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.frames(30);
        assertEquals(7, BattleScreen.scene);
        Game.hold(Game.DOWN, 40);
        Game.hold(Game.LEFT, 60);
        st("at npc");
        Game.tap(Game.FIRE);
        st("fire");
        shot("s1");
        Game.tap(Game.FIRE);
        st("fire2");
        shot("s2");
        for (int i = 0; i < 5; i++) { Game.tap(Game.FIRE); st("f" + i); shot("c" + i); }
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        st("no");
        shot("no");
        Game.frames(30);
        st("after");
    }
}
