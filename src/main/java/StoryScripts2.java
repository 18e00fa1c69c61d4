/**
 * Story script bank 2: one short[] program per script id (see BattleUnit.runScript).
 */
public final class StoryScripts2
{
    static short[][] scripts = {
    };
}
