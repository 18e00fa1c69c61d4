import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void explore() throws Exception
    {
        Game.start();
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.frames(30);
        assertEquals(7, BattleScreen.scene);
        Game.tap(Game.SOFT1);
        assertEquals(3, BattleScreen.scene);
        Game.frames(2);
        BattleUnit h = BattleUnit.unitSlots[0][0];
        StringBuffer sb = new StringBuffer("ATTR");
        for (int i = 0; i < 62; i++) sb.append(" ").append(i).append("=").append(h.attributes[i]);
        System.out.println(sb);
        sb = new StringBuffer("EQ");
        for (int i = 0; i < h.equippedItems.length; i++) sb.append(" ").append(h.equippedItems[i]);
        System.out.println(sb);
        sb = new StringBuffer("LS");
        for (int i = 0; i < h.levelState.length; i++) sb.append(" ").append(h.levelState[i]);
        System.out.println(sb + " kind=" + h.kind + " variant=" + h.variant+ " lh=" + UiHelper.lineHeight + " cw=" + UiHelper.charWidth);
        javax.imageio.ImageIO.write(toImg(), "png", new java.io.File("/tmp/bC/menu.png"));
    }

    static java.awt.image.BufferedImage toImg()
    {
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, 1);
        int[] rgb = new int[240 * 320];
        Game.screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        b.setRGB(0, 0, 240, 320, rgb, 0, 240);
        return b;
    }
}
