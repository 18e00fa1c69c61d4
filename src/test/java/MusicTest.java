/*
 * Checks that BattleScreen switches music as play moves on: a new game starts the map's track from
 * levelTracks, a battle starts track 1, going back to the map view starts the map track again, and
 * hiding the canvas stops it. Each check compares Player life-cycle states, where STARTED is
 * playing and PREFETCHED is stopped.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Test;

public class MusicTest
{
    static int state(int track) throws Exception
    {
        Player p = ((Player[]) Game.field(BattleScreen.class, null, "players"))[track];
        // The Player comes from BattleScreen's private players array, read by reflection. A slot
        // with no Player gives -1, which matches no Player state constant, so such a slot fails
        // the check instead of throwing.
        return p == null ? -1 : p.getState();
    }

    @Test
    public void levelPlaysItsTrackBattlePlaysTrackOneAndBackHidingStops() throws Exception
    {
        Game.newGame();
        assertEquals(4, BattleScreen.currentLevel);
        int mapTrack = ((byte[]) Game.field(BattleScreen.class, null, "levelTracks"))[4];
        assertEquals("the map's track", mapTrack, BattleScreen.musicTrack);
        assertEquals(Player.STARTED, state(mapTrack));

        BattleScreen.playMusic(1, -1);      // as BattleUnit does when a battle starts
        assertEquals(Player.STARTED, state(1));
        assertEquals("map track stopped", Player.PREFETCHED, state(mapTrack));

        BattleScreen.restoreMapView();      // as BattleUnit.endBattle does
        assertEquals(mapTrack, BattleScreen.musicTrack);
        assertEquals(Player.STARTED, state(mapTrack));
        assertEquals("battle track stopped", Player.PREFETCHED, state(1));

        Game.canvas.hideNotify();
        assertEquals(Player.PREFETCHED, state(mapTrack));
    }
}
