/**
 * Story script bank 1: one short[] program per script id (see BattleUnit.runScript).
 */
public final class StoryScripts1
{
    static short[][] scripts = {
    };
}
