/**
 * Story script bank 3: one short[] program per script id (see BattleUnit.runScript).
 */
public final class StoryScripts3
{
    static short[][] scripts = {
    };
}
