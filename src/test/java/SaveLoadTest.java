/*
 * Plays one continuous game across four tests that JUnit runs in name order, so each test starts
 * from the state the one before it leaves. The tests cover the continue menu on an empty slot,
 * saving at the save point and loading that slot from the title, a lost battle reloading the last
 * save, and loading tasks from a store that has no record. Values are set before the save and
 * zeroed before the load, so each restored value shows it came from the save.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game for the class, in this order: empty slots, save at the save point and continue, defeat, the format. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest
{
    @Test
    public void a_anEmptySlotLoadsNothing() throws Exception
    {
        Game.start();
        // From the title, fire and then down and fire reach the continue entry, which opens the
        // slot list (scene 4).
        Game.tap(Game.FIRE);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals("continue: the slot list", 4, BattleScreen.scene);
        Game.tap(Game.FIRE);
        // Two frames give a load time to begin. Staying in scene 4 with level 0 shows that nothing
        // was loaded.
        Game.frames(2);
        assertEquals("an empty slot loads nothing", 4, BattleScreen.scene);
        assertEquals(0, BattleScreen.currentLevel);
        Game.tap(Game.SOFT2);
        assertEquals("back to the title", 23, BattleScreen.scene);
    }

    @Test
    public void b_saveAtTheSavePointThenContinueFromTheTitle() throws Exception
    {
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.frames(30);
        assertEquals("a new game", 7, BattleScreen.scene);
        BattleUnit hero = BattleUnit.battlePlayer;
        // This walk ends at the save point at (56, 60), checked just below.
        Game.hold(Game.UP, 60);
        Game.hold(Game.LEFT, 48);
        Game.hold(Game.UP, 76);
        assertEquals(56, hero.posX);
        assertEquals(60, hero.posY);
        hero.attributes[0] = 3;
        hero.attributes[2] = 1;
        BattleUnit.money = 1234;
        BattleUnit.itemCounts[64] = 3;
        ((byte[]) Game.field(BattleUnit.class, null, "eventFlags"))[5] = 8;
        ((byte[]) Game.field(BattleUnit.class, null, "scriptVars"))[7] = 9;
        // 200 does not fit in a signed byte, so the later check shows that stored task ids are not
        // cut down to a byte.
        BattleUnit.taskList.addElement(new Integer(200));
        BattleUnit.savedStats[1][2] = 77;
        Game.tap(Game.FIRE);
        assertTrue("the save point says so", BattleScreen.dialogOpen);

        Game.frames(40);
        Game.hold(Game.DOWN, 20);
        // Every saved value is reset here, so the assertions after the load can only pass if the
        // load restores them.
        BattleUnit.money = 0;
        BattleUnit.itemCounts[64] = 0;
        ((byte[]) Game.field(BattleUnit.class, null, "eventFlags"))[5] = 0;
        ((byte[]) Game.field(BattleUnit.class, null, "scriptVars"))[7] = 0;
        BattleUnit.taskList = new Vector();
        BattleUnit.savedStats[1][2] = 0;
        // Scene 23 is the title; down and fire open the slot list, and fire on the first slot
        // starts loading (scene 2).
        BattleScreen.switchScene(23);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals("the slot list", 4, BattleScreen.scene);
        Game.tap(Game.FIRE);
        assertEquals("loading", 2, BattleScreen.scene);
        Game.frames(30);
        assertEquals(7, BattleScreen.scene);
        assertEquals(4, BattleScreen.currentLevel);
        hero = BattleUnit.battlePlayer;
        assertEquals("the saved position", 56, hero.posX);
        assertEquals(60, hero.posY);
        assertEquals(1, BattleUnit.slotCounts[0]);
        assertEquals(0, hero.kind);
        assertEquals("level", 3, hero.attributes[0]);
        assertEquals("weapon", 1, hero.attributes[2]);
        assertEquals(1234, BattleUnit.money);
        assertEquals(3, BattleUnit.itemCounts[64]);
        assertEquals(8, ((byte[]) Game.field(BattleUnit.class, null, "eventFlags"))[5]);
        assertEquals(9, ((byte[]) Game.field(BattleUnit.class, null, "scriptVars"))[7]);
        assertEquals("a task id above 127", "[200]", BattleUnit.taskList.toString());
        assertEquals(77, BattleUnit.savedStats[1][2]);
    }

    @Test
    public void c_lostBattleLoadsTheLastSave() throws Exception
    {
        Game.hold(Game.DOWN, 20);
        // Money is changed after the save, so finding 1234 again after the reload shows that the
        // last save was loaded.
        BattleUnit.money = 5;
        BattleUnit.scriptLocked = true;   // as a battle a script started (op 7) leaves it
        // pause(-2) ends play as a lost battle does; one frame later the scene is the loading
        // scene.
        TileMap.pause(-2);
        Game.frames(1);
        assertEquals("loading", 2, BattleScreen.scene);
        Game.frames(30);
        assertEquals(7, BattleScreen.scene);
        assertEquals(60, BattleUnit.battlePlayer.posY);
        assertEquals(1234, BattleUnit.money);
        Game.tap(Game.FIRE);
        // Opening a dialog at the save point shows that loading cleared the script lock set above.
        assertTrue("the save point works again", BattleScreen.dialogOpen);
    }

    @Test
    public void d_aTaskStoreWithoutARecordLoadsNoTaskAndIsClosed() throws Exception
    {
        BattleUnit.taskList.addElement(new Integer(3));
        // The store for this name holds no task record, so loading leaves the list empty and drops
        // the 3 added above.
        BattleUnit.loadTasks("baxian3");
        assertEquals(0, BattleUnit.taskList.size());
        // RecordStore.deleteRecordStore throws if the store is still open, so this line passing
        // shows loadTasks closed it.
        RecordStore.deleteRecordStore("baxian3task");
    }
}
