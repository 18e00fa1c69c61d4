/**
 * Story script bank 1: one short[] program per script id (see BattleUnit.runScript).
 */
public final class StoryScripts1
{
    static short[][] scripts = {
        // ids with no script of their own end at once
        {-1},
        {-1},
        // 2: the NPC of level 4 talks, runs dialogue row 2 and asks a choice; the first answer gives item 64
        // and task 1 and marks the script done (bit 2), the second answers and re-arms the script
        {16, 1140, 1141, 5, 2, 1010, 1142, 17, 23, 1016, 24, 64, 1, 9, 1, 25, 2, 1, 1031, 16, 1143, 1141, 26, 1032, -1},
        // 3: the credits, the player and the game menu held still: scroll, black screen for 20 frames, back
        {1005, 1023, 32, -1, 0, 1040, 1041, -1, 1, 20, 1042, 1022, 1006, -1},
        {-1}, {-1}, {-1},
        // 7: a battle against actor 8 (no heal, escape allowed), wait for its end, mark the script done (bit 7)
        {7, 8, 0, 0, 8, 25, 7, 1, -1}, {-1},
        // 9 and 10: shop keeper and smith, on the fire key: a choice, then op 42 (stock row, page) opens the shop scene
        // with the page of the answered row, and the script re-arms. 9: buy (page 0) or sell (1) from stock row 0
        {1010, 1150, 37, 38, 1016, 42, 0, 0, 1031, 42, 0, 1, 1032, 26},
        // 10: the forge (page 2) or the sell page (3)
        {1010, 1151, 1152, 1153, 1016, 42, 0, 2, 1031, 42, 0, 3, 1032, 26},
        // 11: save point, on the fire key: save game, tasks and person states to slot 0, say so, re-arm
        {1024, 0, 16, 1156, -1, 26},
    };
}
