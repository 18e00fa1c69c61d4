/**
 * Constant data tables: stat templates, attack effects, reward entries,
 * experience thresholds, shop stock, skill parameters, buff icon frames,
 * item parameters, treasure chest contents and task drops.
 */
public interface GameTables {

    /** short[37][] — one variable-length stat template per unit kind. */
    static short[][] statTemplates = GameTablesData.buildStatTemplates();

    /** short[41][] — default attack effects per stat template, each {57, 0}. */
    static short[][] attackEffects = GameTablesData.buildAttackEffects();

    /** short[29][] — variable-length reward entries. */
    static short[][] rewardTable = GameTablesData.buildRewardTable();

    /** int[100] — experience thresholds per level; index 0 is 0. */
    static int[] expTable = GameTablesData.buildExpTable();

    /** byte[8][] — lists of item ids the shops stock. */
    static byte[][] shopStock = {
        {1,2,3,4,5,6,9,10,11,12,13,14,17,18,19,20,21,22,25,26,27,28,29,30,33,34,35,36,37,38,41,42,43,44,45,46,49,50,51,52,53,54,55,56,57,58},
        {63,64,65,66,67,68,69,70,71,72,73,74},
        {101,102,89,90,91,92,93,94,95,96,97,98,99,100},
        {5,6,8,9,10,12,13,14,24,25,26,29,30,31},
        {101,102,89,90,91,92,93,94,95,96,97,98,99,100},
        {4,5,6,8,9,10,12,13,14,24,25,26,29,30,31},
        {101,102,89,90,91,92,93,94,95,96,97,98,99,100},
        {4,5,6,7,8,9,10,12,13,14,24,25,26,29,30,31}
    };

    /** short[53][] — variable-length skill parameter blocks. */
    static short[][] skillTable = GameTablesData.buildSkillTable();

    /** byte[12] — icon frame per buff type. */
    static byte[] buffIconFrames = GameTablesData.buildBuffIconFrames();

    /** short[1498] — item parameters, laid out in blocks of 14 values. */
    static short[] itemParams = GameTablesData.buildItemParams();

    /** short[112] — 28 chests of four values: item, extra item, extra count, gold. */
    static short[] treasureTable = {
        3,90,3,10000,60,67,5,100, 8,40,1,100, 32,24,1,100,
        16,48,1,100, 61,74,5,100, 60,71,5,100, 62,72,5,100,
        36,37,5,100, 36,37,5,100, 36,37,5,100, 36,37,5,100,
        36,37,5,100, 36,37,5,100, 36,37,5,100, 36,37,5,100,
        36,37,5,100, 36,37,5,100, 36,37,5,100, 36,37,5,100,
        36,37,5,100, 36,37,5,100, 36,37,5,100, 36,37,5,100,
        36,37,5,100, 36,37,5,100, 36,37,5,100, 36,37,5,100
    };

    /** byte[5][] — task drops; rows hold a task id and then groups of three: enemy kind, item id, max count. */
    static byte[][] taskDrops = {
        {3,  7, 75, 5},
        {6,  7, 78, 5, 8, 79, 5},
        {19, 26, 90, 1},
        {22, 28, 91, 1},
        {25, 24, 91, 1}
    };
}
