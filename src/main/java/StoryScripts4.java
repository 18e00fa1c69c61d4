/**
 * Story script bank 4: one short[] program per script id (see BattleUnit.runScript).
 */
public final class StoryScripts4
{
    static short[][] scripts = {
    };
}
