/**
 * Story script bank 1: one short[] program per script id (see BattleUnit.runScript).
 */
public final class StoryScripts1
{
    static short[][] scripts = {
        {-1},
        // 1-6: stories
        {-1}, {-1}, {-1}, {-1}, {-1}, {-1},
        // 7-8: battle
        {-1}, {-1},
        // 9-10: shop keeper and smith
        {-1}, {-1},
        // 11: save point
        {-1},
    };
}
