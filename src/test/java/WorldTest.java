/*
 * Taps through the title menu, intro and loading scenes into the world on level 4. It then moves
 * the hero with held keys to check that a wall stops him and that a portal leads to level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WorldTest
{
    @Test
    public void newGameWalksIntoAWallAndThroughAPortal() throws Exception
    {
        Game.start();
        Game.tap(Game.FIRE);
        assertEquals("title menu", 23, BattleScreen.scene);
        Game.tap(Game.FIRE);
        assertEquals("intro", 1, BattleScreen.scene);
        Game.tap(Game.FIRE);
        assertEquals("loading", 2, BattleScreen.scene);
        // Thirty frames are enough for loading to reach the world scene.
        Game.frames(30);
        assertEquals("world", 7, BattleScreen.scene);
        assertEquals(4, BattleScreen.currentLevel);
        BattleUnit hero = BattleUnit.battlePlayer;
        assertEquals(152, hero.posX);
        assertEquals(320, hero.posY);

        // Holding LEFT for 10 moves posX from 152 to 132.
        Game.hold(Game.LEFT, 10);
        assertEquals(132, hero.posX);
        Game.hold(Game.UP, 80);
        assertEquals("stopped under the wall", 212, hero.posY);

        Game.hold(Game.RIGHT, 54);
        Game.hold(Game.DOWN, 130);
        assertEquals("through the portal", 1, BattleScreen.currentLevel);
    }
}
