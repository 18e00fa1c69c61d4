import static org.junit.Assert.*;

import org.junit.Test;

public class StartUpTest
{
    @Test
    public void startUpLoadsEveryResourceAndDrawsTheCover() throws Exception
    {
        Game.start();
        for (int i = 0; i < BattleScreen.buttonSprites.length; i++)
        {
            assertNotNull("sprite " + i, BattleScreen.buttonSprites[i]);
        }
        assertEquals(5, BattleScreen.fonts.length);
        assertTrue(BattleScreen.labels.length >= 1158);
        assertSame(BattleScreen.buttonSprites[1], BattleScreen.buffIcons);
        assertNotNull(BattleScreen.images[BattleScreen.fonts[0].sprite.imageIndex]);
        Game.frames(1);
        assertEquals(0, BattleScreen.scene);
        assertTrue("cover drawn", Game.pixel(120, 160) != 0);
    }
}
