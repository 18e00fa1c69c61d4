/*
 * Implements every map and battle actor as one game object type whose behaviour is chosen by its
 * kind: party heroes, roaming enemies, talkable characters, portals, chests and story-script
 * runners. Static fields hold the state all units share: the two three-slot teams in unitSlots,
 * the leader in battlePlayer, money, item counts, event flags, script variables and the task list.
 * Each update, onUpdate first runs any finished chained animation command, then the kind's state
 * machine, which may request a command; runCommand turns a command into an actionState and an
 * animation frame through commandTable and commandData. A roaming enemy that reaches the player
 * calls requestBattle; startBattle builds the enemy team and lays out both sides, resolveAttack,
 * applyEffect and calculateDamage settle each hit, and endBattle puts everyone back on the map.
 * Kind 92 units interpret script words in runScript, and saveGame and loadGame move the party
 * through saveData into numbered record-store records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class BattleUnit extends GameObject implements BattleListener, GameTables {
   public static int[] allColors = new int[]{16711680, 8458452, 1359326, 16174055, 16055211, 14544819};
   static int red = 16711680;
   public static boolean defeat = false;
   /**
    * Set by gainExperience when a level-up would pass level 35 and the level is clamped there.
    */
   public static boolean capMax = false;
   public static boolean hitted = false;
   /**
    * Set by script word 1022 and cleared by 1023; while false the leader ignores the four walking
    * keys, though touches are still turned into key presses.
    */
   public static boolean walkEnabled = true;
   /**
    * One byte per level index, set to 1 by script word 1034; onSpawn removes chests of kinds 95
    * and 97 on any level whose byte is 1.
    */
   private static byte[] mapChestsCleared = new byte[128];
   /**
    * Order matters: the key at position i selects walk frame i + 4 in the leader's walking state,
    * and the first held key wins.
    */
   private static int[] walkKeys = new int[]{32770, 32771, 32769, 32768};
   /**
    * Row 0 is the party and row 1 the enemy side. joinParty fills the first empty slot and
    * leaveParty shifts later units down, so used slots stay packed at the front and slotCounts
    * gives how many there are.
    */
   static BattleUnit[][] unitSlots = new BattleUnit[2][3];
   static int[] slotCounts = new int[2];
   /**
    * Six screen rectangles (x, y, width, height) relative to the camera: rows 0 to 2 for party
    * slots and 3 to 5 for enemy slots, each 30 by 30; startBattle writes -1 into all four fields
    * of an empty slot.
    */
   static int[][] battleUnitPos = new int[6][4];
   static BattleUnit battlePlayer;
   /**
    * Closest unit flagged 0x40000 within reach of the leader, recomputed on every walking update;
    * script words 31 and 1034 also read it.
    */
   static BattleUnit nearestNpc;
   private static BattleUnit battlePortal;
   private static BattleUnit cursor;
   static int spawnPointId;
   private static Random random = new Random();
   /**
    * -1 when no transfer is pending. The portal case of onUpdate stores the destination portal id
    * here before loading a map, script word 17 stores 9999 when it has already placed the leader,
    * and onMapLoaded consumes and resets it.
    */
   private static int pendingPortal = -1;
   /**
    * Leader position at the start of a battle, put back by endBattle.
    */
   private static int battleReturnX;
   private static int battleReturnY;
   /**
    * Held while a story script runs so confirm-triggered scripts can't start; a kind 92 runner
    * flagged in its entry data also sets it at spawn.
    */
   static boolean scriptLocked;
   /**
    * Both flags are changed by script word 7 for the coming battle and restored by script word 8
    * once that battle has ended.
    */
   static boolean healAfterBattle = false;
   static boolean canEscape = true;
   /**
    * Enemy that last called requestBattle, kept for the battle transition.
    */
   static BattleUnit nextUnit;
   public int anchorX;
   public int anchorY;
   /**
    * State number from the first entry of the commandData row last run; onUpdate switches on it
    * per kind. Kind 92 runners use it differently: 0 while waiting for a trigger, 1 while the
    * script runs.
    */
   int actionState;
   private int idleCount;
   /**
    * Reset to -1 at the start of each onUpdate; a state stores a commandTable index here and it
    * runs at the end of that same update, after the chained command.
    */
   private int nextCommand;
   private int phaseFlags;
   /**
    * A command word, not a table index, passed to executeCommand once the current animation has
    * finished; -1 means none.
    */
   private int chainedCommand;
   private short[] commandTable;
   private short[] commandData;
   BattleUnit target;
   private int waitCount;
   boolean isAlly;
   boolean isBoss;
   public static byte shopStockRow;
   static byte shopPage;
   /**
    * Signed life change last applied to this unit, negative values hurting; battle code and
    * endTurn clear it.
    */
   int damage;
   /**
    * For kind 92 runners this is the previous script word, which lets word 1 tell a fresh wait
    * from a continuing one; battle code sets it to 0 with each hit.
    */
   int lastOpcode;
   /**
    * Shared field: the program counter into commandData for kind 92 runners, and a countdown in
    * updates for battle units (15 after a hit, read by isTurnOver and tickDelay).
    */
   int counter;
   /**
    * 0 for a unit spawned with no step, 1 when its step was along x, 2 along y; set at spawn by
    * updateMoveDirection.
    */
   private int moveAxis;
   byte gender = 0;
   /**
    * Only kind 46 sets this, which makes it turn back toward whoever calls engage on it.
    */
   private boolean turnsToFace = false;
   byte actionCount = 0;
   /**
    * Hits left in a combo; resolveAttack lowers it by one per hit and an effect 12 skill sets it.
    */
   byte combo = 0;
   short speed = 0;
   short speedBonus = 0;
   /**
    * Per-turn additions rebuilt by applyEffects: index 2 is added to the attacker's attributes[17]
    * and index 3 to the defender's attributes[21] in calculateDamage.
    */
   private short[] statModifiers = new short[6];
   /**
    * Each holds the effect type from the skill's column 15 at [0] (0 for none), the turns left at
    * [1] and the magnitude at [2]; a unit has one buff and one debuff slot, so a new effect
    * replaces the old one.
    */
   short[] buff = new short[3];
   short[] debuff = new short[3];
   boolean isPoisoned = false;
   boolean isSleeping = false;
   boolean isRooted = false;
   boolean isSkillLocked = false;
   /**
    * Set by effect type 8; the next hit resolved against this unit is turned back on its attacker
    * and ends the reflect.
    */
   private boolean reflecting = false;
   private boolean comboLinked = false;
   private byte dotTurns = 0;
   private short dotDamage = 0;
   private short reflectPercent = 0;
   GameObject reflectEffect;
   public static int[] promotionSkills = new int[]{4, 5, 6, 10, 11, 12, 22, 23, 24, 19, 20, 21};
   /**
    * [0] is the rank 0 to 3, [1] the step 1 to 7 within that rank, [2] experience gathered toward
    * the next step, and [3] and [4] the crit and speed bonuses looked up for the current rank and
    * step.
    */
   public short[] levelState;
   /**
    * Four ranks of seven steps, read at index step - 1 + rank * 7; entry (rank + 1) * 7 - 1 is the
    * last threshold of a rank and also caps stored experience. At rank 0, step 1 needs 8 and the
    * cap is 343.
    */
   static short[] expThresholds = new short[]{8, 27, 64, 125, 216, 343, 343, 351, 370, 407, 468, 559, 686, 686, 702, 767, 942, 1311, 1982,
         3087, 3087, 3119, 3330, 4111, 6212, 10863, 19894, 19894};
   /**
    * Indexed like expThresholds: rank 1 step 2 reads index 8, giving a crit bonus of 2 here and a
    * speed bonus of 9 from the next table.
    */
   private static byte[] rankCritBonus = new byte[]{1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9, 10, 11, 12, 13, 14};
   private static byte[] rankSpeedBonus = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 22, 24, 26, 28, 30, 33, 36,
         39, 42, 45, 48};
   /**
    * [0] and [1] are summed from each enemy's reward row; from index 2 on come up to three item id
    * and count pairs.
    */
   static int[] battleRewards = new int[8];
   static int rewardItemCount;
   /**
    * Layout as used here: [0] level, [1] experience toward the next level, [2..5] equipped item
    * ids, six stats at 9, 13, 17, 21, 25 and 29 each holding current value, maximum and equipment
    * bonus at offsets 0, 1 and 3, then [33] rank item, [36] stat template and [37] the own-skill
    * count with entries from 38.
    */
   short[] attributes;
   /**
    * [0] is the count; entries follow from index 1.
    */
   short[] treasureSkills;
   /**
    * Four snapshots, each the 62 attributes followed by the three levelState entries, written by
    * script word 1038 and read back through restoreState.
    */
   public static short[][] savedStats = new short[4][65];
   private short[] skillUses;
   /**
    * A 7-byte header (member count, stage, level, money as a 4-byte big-endian int) plus three
    * 61-byte member blocks: 7 + 3 * 61 = 190.
    */
   static byte[] saveData = new byte[190];
   /**
    * One count per item, since itemParams holds 14 shorts per item; addItemCount keeps each count
    * in 0..99.
    */
   static byte[] itemCounts = new byte[GameTables.itemParams.length / 14];
   static int money;
   private int tickCounter;
   /**
    * Read both as bytes (chest states from index 32, a task counter at 127, values from script
    * word 6) and as a bit array where flag f is bit f & 7 of byte f >> 3 (script word 25 and
    * isFlagSet).
    */
   private static byte[] eventFlags = new byte[128];
   /**
    * Byte variables written by script word 1007 and tested by 1002.
    */
   private static byte[] scriptVars = new byte[1024];
   /**
    * Integer task ids; saveTasks stores one byte per id, so only values 0 to 255 come back
    * unchanged after a save and load.
    */
   public static Vector taskList = new Vector();
   private byte battleFlag;
   private int[] stepFrameCount;
   static boolean encounterPending = false;
   static boolean isRoundStarted;
   static boolean isMoving;
   /**
    * Makes the walking state record backX, backY and backDirection once; endBattle clears it so
    * the next walking update records them again.
    */
   private static boolean returnPointSaved = false;
   private static int backX;
   private static int backY;
   private static int backDirection;
   private int battleOffsetX;
   private int battleOffsetY;
   private boolean battleMoving;
   /**
    * Indexed by runCommand's argument; each entry is a command word whose low byte picks a
    * heroArgs row. The start command 6 reads 1 and selects row 1, state 0 with frame 0, while
    * command 0 reads 2 and selects row 2, state 2 with frame 8.
    */
   private static short[] heroCommands = new short[]{2, 3, 4, 5, 6, 7, 1, 10, 11, 15, 12, 13, 14, 8, 19, 20, 21, 22};
   // Rows of five: state, frame, chained command, unused, action value.
   private static short[] heroArgs = new short[]{
         1, 0, -1, 0, 0,
         0, 0, -1, 0, 0,
         2, 8, -1, 0, 0,
         4, 14, 9, 0, 0,
         3, 10, 8, 0, 0,
         3, 9, 8, 0, 0,
         17, 11, 2, 0, 0,
         26, 13, -1, 0, 0,
         3, 8, -1, 0, 0,
         4, 8, -1, 0, 0,
         5, 14, 2, 0, 0,
         7, 9, 19, 0, 0,
         27, 4, -1, 0, 0,
         27, 0, -1, 0, 0,
         27, 8, 13, 0, 0,
         6, 10, 19, 0, 0,
         17, 11, -1, 0, 0,
         8, 11, 20, 0, 0,
         8, 11, -1, 0, 0,
         9, 8, -1, 0, 0,
         27, 15, -1, 0, 0,
         27, 16, -1, 0, 0,
         27, 20, -1, 0, 0};
   /**
    * The -1 entries make executeCommand do nothing, so commands 2, 7 and 15 are no-ops for these
    * units.
    */
   private static short[] npcCommands = new short[]{0, 9, -1, 1, 3, 4, 10, -1, 11, 10, 6, 7, 8, 2, 12, -1};
   private static short[] npcArgs = new short[]{
         2, 8, -1, 0, 0,
         3, 9, 2, 0, 0,
         3, 8, -1, 0, 0,
         4, 11, 0, 0, 0,
         5, 13, 5, 0, 0,
         5, 14, -1, 0, 0,
         27, 4, -1, 0, 0,
         27, 0, -1, 0, 0,
         27, 8, -1, 0, 0,
         6, 11, -1, 0, 0,
         6, 10, 14, 0, 0,
         7, 9, 14, 0, 0,
         8, 11, 13, 0, 0,
         8, 8, -1, 0, 0,
         9, 8, -1, 0, 0};
   private static int pendingEvent;
   /**
    * Leader's facing (frameSet & 3) when the battle starts, put back by endBattle.
    */
   private static int battleDirection;
   // Per map: pairs of enemy kind and stat template offset.
   private static int[][] encounterTable = new int[][]{new int[0], {7, 2, 8, 2}, {9, 3, 10, 4}, {7, 11, 9, 11}, new int[0], new int[0], new int[0],
         new int[0], new int[0], new int[0], {15, 7, 17, 6}, {7, 1, 7, 2}, {21, 14, 22, 15}, new int[0],
         {11, 7, 18, 8}, {14, 5, 17, 6}, {20, 12, 23, 13, 19, 14}, {9, 5, 10, 6}, {14, 8, 17, 9}, new int[0],
         {20, 12, 23, 13, 19, 14}, {20, 12, 23, 13, 19, 14}, {20, 12, 23, 13, 19, 14}, {15, 8, 16, 9},
         new int[0], {18, 10, 19, 11}, new int[0], new int[0]};
   /**
    * Rectangle tested by type 1 portals through overlapsBox; overlapping it triggers them just
    * like the confirm keys.
    */
   public static short[] portalTouchBox = new short[4];
   private String[] imagePaths;
   /**
    * Texts for script word 32, split into paragraphs at each '+' by splitText.
    */
   private static String[] storyTexts = new String[]{"\u611f\u8c22\u60a8\u5bf9\u300a\u516b\u4ed9\u7b2c\u4e00\u7ae0\u300b\u7684\u652f\u6301\u66f4\u591a\u66f4\u597d\u73a9\u7684\u5267\u60c5\u8bf7\u5173\u6ce8\u300a\u516b\u4ed9\u7b2c\u4e8c\u7ae0\u300b"};
   /**
    * Script ids that start only on the confirm key while no script holds scriptLocked; any other
    * id starts as soon as the leader overlaps the runner.
    */
   private int[] confirmScripts;
   /**
    * Match counter reset and advanced by findIndex.
    */
   private int occurrence;
   /**
    * Set by script word 1016 when its branch is taken so the following 1031 jumps over the
    * alternative block; 1031 and 1032 clear it.
    */
   private static boolean branchTaken = false;
   /**
    * Updates left in a script word 28 move; runScript resets it to 0 every time the script
    * advances.
    */
   private int stepCount;
   // Pairs of item id (negative: money) and count per chest.
   private static short[] chestRewards = new short[]{89, 1, 64, 5, 63, 5, -500, 0, 66, 2, 18, 1, 50, 1, 33, 1, 68, 5, -500, 0,
         25, 1, -1500, 0, 65, 2, 42, 1, -1500, 0, 11, 1, -500, 0, 73, 5, 64, 3, -1000, 0, 32, 1, 67, 5, 70, 2, 46, 1,
         35, 1, 65, 2, 72, 2, 73, 2, 74, 1, 16, 1, 8, 1, 19, 1, 27, 1, 71, 1, 24, 1};
   static boolean treasureOpened = false;

   /**
    * Records the spot that attack state 3 snaps back to once its animation ends with no combo hits
    * left, so call it before moving the unit toward a target.
    */
   public final void saveAnchor() {
      this.anchorX = this.posX;
      this.anchorY = this.posY;
   }

   /**
    * Reduces a random int modulo bound; a zero or negative bound returns 0 so callers may pass an
    * empty count.
    */
   public static int randomBelow(int bound) {
      if(bound <= 0) {
         return 0;
      } else {
         return Math.abs(random.nextInt()) % bound;
      }
   }

   /**
    * Adds min to the magnitude of a random int modulo (max - min), so (85, 100) gives 85 to 99;
    * max must exceed min, since equal values divide by zero.
    */
   public static int randomRange(int min, int max) {
      return Math.abs(random.nextInt() % (max - min)) + min;
   }

   /**
    * Runs only for step 7 or less and rank 3 or less. Bonuses come from index step + rank * 7 - 1,
    * and for each rank already reached one promotion skill (row kind, column i of promotionSkills)
    * is added to treasureSkills unless present; a hero of kind 1 at rank 2 checks skills 10 and
    * 11. Step 0 clears both bonuses.
    */
   private void applyLevelGrowth(int kind) {
      if(this.levelState[1] <= 7 && this.levelState[0] <= 3) {
         if(this.levelState[1] > 0) {
            this.levelState[3] = rankCritBonus[this.levelState[1] + this.levelState[0] * 7 - 1];
            this.levelState[4] = rankSpeedBonus[this.levelState[1] + this.levelState[0] * 7 - 1];
            if(this.levelState[0] > 0) {
               for(int i = 0; i < this.levelState[0]; ++i) {
                  int held = this.treasureSkills[0];
                  // Scans the held skills from the last one down; reaching 0 means the promotion
                  // skill was not found.
                  while(held > 0 && this.treasureSkills[held] != promotionSkills[kind * 3 + i]) {
                     --held;
                  }

                  if(held == 0) {
                     this.addSkill(promotionSkills[kind * 3 + i]);
                  }
               }
            }
         } else {
            this.levelState[3] = 0;
            this.levelState[4] = 0;
         }
      }
   }

   /**
    * Promotion needs a rank below 3 and experience at least the last threshold of the current
    * rank, index (rank + 1) * 7 - 1, so rank 0 needs 343. Because randomBelow(100) stays below
    * 100, each of the three rank checks passes once the experience test does.
    */
   public final boolean canPromote() {
      int roll = randomBelow(100);
      UiHelper.ignoreText("======" + roll);
      if(this.levelState[0] < 3 && this.levelState[2] >= expThresholds[(this.levelState[0] + 1) * 7 - 1]) {
         if(this.levelState[0] == 0 && roll <= 100) {
            return true;
         }

         if(this.levelState[0] == 1 && roll <= 100) {
            return true;
         }

         if(this.levelState[0] == 2 && roll <= 100) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Raises the rank by one, up to 3, and restarts at step 1; experience and bonuses are left
    * alone, so updateLevelStats should follow to refresh the bonuses and stats.
    */
   public final void promote() {
      if(this.levelState[0] < 3) {
         ++this.levelState[0];
         this.levelState[1] = 1;
      }
   }

   /**
    * Looks up the crit and speed bonuses for the current rank and step, then recalculates every
    * stat; step must be at least 1, since step 0 at rank 0 would read index -1.
    */
   public final void updateLevelStats() {
      this.levelState[3] = rankCritBonus[this.levelState[1] - 1 + this.levelState[0] * 7];
      this.levelState[4] = rankSpeedBonus[this.levelState[1] - 1 + this.levelState[0] * 7];
      this.recalculateStats(true, true);
   }

   /**
    * Reads a savedStats row: all but the last three entries go back into attributes, except 6 to
    * 8, and the last three become rank, step and experience; applyLevelGrowth then refreshes
    * bonuses and promotion skills. A null row changes nothing.
    */
   private void restoreState(short[] array) {
      if(array != null) {
         for(int i = 0; i < array.length - 3; ++i) {
            if(i != 6 && i != 7 && i != 8) {
               this.attributes[i] = array[i];
            }
         }

         this.levelState[0] = array[array.length - 3];
         this.levelState[1] = array[array.length - 2];
         this.levelState[2] = array[array.length - 1];
         this.applyLevelGrowth(this.kind);
      }
   }

   /**
    * Every unit starts at rank 0, step 1, with room for 62 attributes and 24 treasure skills after
    * the count; onSpawn does the kind-specific setup.
    */
   public BattleUnit() {
      this.levelState = new short[]{0, 1, 0, 0, 0};
      this.attributes = new short[62];
      this.treasureSkills = new short[25];
      this.skillUses = new short[8];
      this.battleFlag = 0;
      this.stepFrameCount = new int[6];
      this.battleOffsetX = 0;
      this.battleOffsetY = 0;
      this.battleMoving = false;
      this.imagePaths = new String[]{"/cg.png", "/bg.png"};
      this.confirmScripts = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 16, 17, 18, 19, 20, 21, 22, 13, 14, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 61, 66, 71, 72, 73, 75, 76, 77, 78, 79, 81, 84, 85, 86, 87, 88, 89, 90,
            91, 92, 93, 94, 95, 96, 97, 98, 99, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
            114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 127, 128, 129, 130, 131, 132, 133, 134, 126,
            137, 136, 138, 142, 143, 144, 145, 148};
      this.occurrence = 1;
   }

   /**
    * Maps the layer 0 tile at the given tile coordinates to a flag word for GameObject's movement
    * and collision handling; tile types not listed give 0.
    */
   public final int probe(int tx, int ty) {
      switch(TileMap.tileAt(0, tx, ty)) {
      case 1:
         return 280;
      case 2:
         return 16408;
      case 3:
         return 152;
      case 7:
         return 16;
      case 10:
         return 24;
      case 11:
         return 4120;
      case 14:
         return 32792;
      default:
         return 0;
      }
   }

   /**
    * Only kind 0 reacts to contact: it returns 1536 when the other unit carries 0x40000 (set at
    * spawn on talkable characters and chests) or 0x80000 (kinds 88 to 90), and 0 otherwise.
    */
   public final int interact(GameObject other) {
      BattleUnit interactor = (BattleUnit)other;
      switch(this.kind) {
      case 0:
         return (interactor.phaseFlags & 0x40000) == 0 && (interactor.phaseFlags & 0x80000) == 0?0:1536;
      default:
         return 0;
      }
   }

   /**
    * A hero's runCommand(4) reads heroCommands[4] = 6 and runs heroArgs row 6: state 17, frame 11,
    * chained word 2. Words with bit 0x1000 go to handleSubCommand, which returns -1, so the
    * recursive call ends there; an argument of -1 does nothing.
    */
   public final void runCommand(int type) {
      if(type != -1) {
         short com = this.commandTable[type];
         if((com & 0x1000) != 0) {
            this.runCommand(this.handleSubCommand(com & ~0x1000));
         } else {
            this.executeCommand(com);
         }
      }
   }

   /**
    * Negative words remove the unit: -5 and -4 call deactivateNow with true and false, -3 and -2
    * call deactivate with true and false; other negative values do nothing.
    */
   private void executeCommand(int com) {
      if(com < 0) {
         switch(com) {
         case -5:
            this.deactivateNow(true);
            break;
         case -4:
            this.deactivateNow(false);
            return;
         case -3:
            this.deactivate(true);
            return;
         case -2:
            this.deactivate(false);
            return;
         default:
            break;
         }
      } else {
         // High byte holds flags, low byte selects a five-entry row in commandData.
         int act = com & 0xff00;
         // Rows are five shorts long, so row 6 starts at commandData[30].
         int command = (com & 0xff) * 5;
         boolean mirror = (act & 0x800) != 0;
         int stand = this.commandData[command] & 0xff;
         short frame = this.commandData[command + 1];
         this.chainedCommand = this.commandData[command + 2];
         this.collisionMode = this.commandData[command + 4];
         // Re-running the current state and frame keeps the animation going unless bit 0x400
         // forces a restart, and then only the mirror bit is applied, through toggleMirror.
         // Otherwise the mirror flag flips directly, the state changes and setFrame restarts with
         // 15, or with 12 when bit 0x4000 is set.
         if(stand == this.actionState && frame == this.frameSet && (act & 0x400) == 0) {
            if(mirror) {
               this.toggleMirror();
            }
         } else {
            if(mirror) {
               this.mirrored = !this.mirrored;
            }

            this.actionState = stand;
            this.setFrame(frame, (act & 0x4000) == 0?15:12);
         }

         // Bit 0x2000 restarts idleCount, the timer used by wandering enemies and script word 1.
         if((act & 0x2000) != 0) {
            this.idleCount = 0;
         }
      }
   }

   /**
    * Only sub-command 1 acts: it schedules command 0 for the end of the update unless the unit is
    * in state 4. It returns -1 in every case, which ends runCommand's recursion.
    */
   private int handleSubCommand(int type) {
      switch(type) {
      case 1:
         if(this.actionState != 4) {
            this.nextCommand = 0;
         }
         break;
      default:
         break;
      }
      return -1;
   }

   /**
    * Resets shared flags, then sets up by kind: 0 to 3 are heroes using heroCommands, 4 and 6 to
    * 29 roaming enemies, 30 to 54 talkable characters, 88 to 90 flagged objects, 91 hidden
    * portals, 92 script runners, 95 and 97 chests; any other kind stops updating.
    */
   public final void onSpawn() {
      this.collisionMode = 0;
      this.hitFlags = 0;
      this.tileCollide = false;
      this.solid = false;
      this.passable = false;
      this.objectCollide = false;
      this.sortByY = false;
      this.actionState = 0;
      this.idleCount = 0;
      this.chainedCommand = -1;
      this.phaseFlags = 0;
      this.phase = 0;
      this.target = null;
      this.updateEnabled = true;
      this.waitCount = 0;
      this.isAlly = true;
      this.counter = 0;
      this.gender = 0;
      this.isBoss = false;
      // Clears the own-skill count so skills added by script word 29 start at attribute 38.
      this.attributes[37] = 0;
      int startCommand = -1;
      switch(this.kind) {
      case 0:
         this.joinParty(0);
         this.solid = true;
         this.objectCollide = true;
         this.tileCollide = true;
         this.sortByY = true;
         // loadGame reads money from the save after spawning members, so a loaded game overrides
         // this starting amount.
         money = 500;
         // A negative spawnPointId keeps the position passed to spawn.
         if(spawnPointId >= 0) {
            AnimPlayer spawnPoint = GameObject.acquire(spawnPointId);
            this.setPixelPos(spawnPoint.posX, spawnPoint.posY, true);
         }

         this.initStats(0, 1);
         this.commandTable = heroCommands;
         this.commandData = heroArgs;
         startCommand = 6;
         break;
      case 1:
         this.initStats(1, 6);
         this.gender = 1;
         this.commandTable = heroCommands;
         this.commandData = heroArgs;
         startCommand = 6;
         break;
      case 2:
         this.initStats(2, 5);
         this.attributes[29] = 1;
         this.commandTable = heroCommands;
         this.commandData = heroArgs;
         startCommand = 6;
         break;
      case 3:
         this.initStats(3, 1);
         this.gender = 1;
         this.commandTable = heroCommands;
         this.commandData = heroArgs;
         startCommand = 6;
         break;
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
         // Enemies remember whether they were spawned moving. The branches below give bosses and a
         // few other kinds a fixed template and skills; the units that actually fight random
         // encounters are fresh spawns that startBattle gives a template.
         this.updateMoveDirection();
         this.isAlly = false;
         if(this.kind == 6) {
            this.initStats(22, 1);
         }

         if(this.kind == 24) {
            this.isBoss = true;
            this.initStats(23, 1);
            this.addSkill(13);
            this.addSkill(14);
            this.addSkill(15);
         } else if(this.kind == 25) {
            this.isBoss = true;
            this.initStats(24, 1);
         } else if(this.kind == 4) {
            this.isBoss = true;
            this.initStats(25, 1);
         } else if(this.kind == 13) {
            this.initStats(22, 1);
         } else if(this.kind == 28) {
            this.isBoss = true;
            this.initStats(28, 1);
            this.addSkill(31);
            this.addSkill(32);
            this.addSkill(33);
         } else if(this.kind == 26) {
            this.isBoss = true;
            this.initStats(30, 1);
            this.addSkill(28);
            this.addSkill(29);
            this.addSkill(30);
         } else if(this.kind == 27) {
            this.initStats(29, 1);
            this.addSkill(34);
            this.addSkill(35);
            this.addSkill(36);
         } else if(this.kind == 29) {
            this.isBoss = true;
            this.initStats(36, 1);
            this.addSkill(37);
            this.addSkill(38);
            this.addSkill(39);
         }

         this.actionState = 0;
         this.commandTable = npcCommands;
         this.commandData = npcArgs;
         break;
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
         this.turnsToFace = false;
         if(this.kind == 46) {
            this.turnsToFace = true;
         }

         this.updateMoveDirection();
         this.waitCount = 0;
         // 0x40000 makes the unit a candidate for nearestNpc and makes the leader's interact
         // report contact with it.
         this.phaseFlags |= 0x40000;
         this.actionState = 0;
         this.commandTable = npcCommands;
         this.commandData = npcArgs;
         break;
      case 88:
      case 89:
      case 90:
         this.phaseFlags |= 0x80000;
         this.phase |= 0x80000;
         break;
      case 91:
         this.visible = false;
         break;
      case 92:
         // A runner whose entry data has bit 0x400 and whose own flag bit is clear starts at once
         // in state 1 and takes scriptLocked, without waiting for the leader.
         if(this.index > 0 && (GameObject.entries[this.index][3] & 0x400) != 0 && !isFlagSet(this.frameSet)) {
            this.actionState = 1;
            scriptLocked = true;
         }

         // The script id in frameSet indexes the four script tables as one list: if the first
         // table held 50 scripts, id 52 would select entry 2 of the second.
         if(this.frameSet < StoryScripts1.scripts.length) {
            this.commandData = StoryScripts1.scripts[this.frameSet];
         } else if(this.frameSet < StoryScripts1.scripts.length + StoryScripts2.scripts.length) {
            this.commandData = StoryScripts2.scripts[this.frameSet - StoryScripts1.scripts.length];
         } else if(this.frameSet < StoryScripts1.scripts.length + StoryScripts2.scripts.length + StoryScripts3.scripts.length) {
            this.commandData = StoryScripts3.scripts[this.frameSet - StoryScripts1.scripts.length - StoryScripts2.scripts.length];
         } else {
            this.commandData = StoryScripts4.scripts[this.frameSet - StoryScripts1.scripts.length - StoryScripts2.scripts.length - StoryScripts3.scripts.length];
         }

         // counter is the script's program counter from here on; runners are never drawn.
         this.counter = 0;
         this.visible = false;
         break;
      case 95:
         // A kind 95 chest with index frameSet - 1 is removed when the low four bits of its event
         // byte are set or its level is marked cleared; kind 97 below uses frameSet without the -
         // 1, matching giveTreasure.
         if((eventFlags[32 + this.frameSet - 1] & 0xf) > 0) {
            this.deactivateNow(false);
         } else if(mapChestsCleared[BattleScreen.currentLevel] == 1) {
            this.deactivateNow(false);
         }

         this.phaseFlags |= 0x40000;
         break;
      case 97:
         if((eventFlags[32 + this.frameSet] & 0xf) > 0) {
            this.deactivateNow(false);
         } else if(mapChestsCleared[BattleScreen.currentLevel] == 1) {
            this.deactivateNow(false);
         }

         this.phaseFlags |= 0x40000;
         break;
      default:
         this.updateEnabled = false;
         break;
      }

      // Only heroes get a start command (6, the walking state); every other kind passes -1, which
      // does nothing.
      this.runCommand(startCommand);
   }

   /**
    * Runs once per update. The finished chained command runs before the kind's state logic, so a
    * state sees the new actionState, and the command a state requests runs last.
    */
   public final void onUpdate() {
      this.nextCommand = -1;
      if(this.tick == -1) {
         this.tick = 0;
      }

      // A chained word with bit 0x1000 goes through handleSubCommand, any other straight to
      // executeCommand; the >= 0 test keeps negative removal words out of the sub-command path.
      if(this.chainedCommand != -1 && this.finished) {
         if((this.chainedCommand & 0x1000) != 0 && this.chainedCommand >= 0) {
            this.runCommand(this.handleSubCommand(this.chainedCommand & ~0x1000));
         } else {
            this.executeCommand(this.chainedCommand);
         }
      }

      switch(this.kind) {
      case 0:
      case 1:
      case 2:
      case 3:
         switch(this.actionState) {
         case 0: {
            // The first walking update after a load or a battle records the place and facing to
            // come back to.
            if(!returnPointSaved) {
               returnPointSaved = true;
               backX = this.posX;
               backY = this.posY;
               backDirection = this.frameSet & 3;
            }

            boolean keyHandled = false;
            if(GameCanvas.isKeyHeld(63)) {
               // Turn a touch into a direction or confirm key.
               int touchX = GameCanvas.pointerX + TileMap.camX;
               int touchY = GameCanvas.pointerY + TileMap.camY;
               int key;
               // A touch on the nearest character's hit box becomes key 16388; otherwise the
               // larger axis wins, so a touch 30 pixels right and 10 down of the leader gives 900
               // > 100 and key 16387.
               if(nearestNpc != null && MathUtil.rectContainsPoint(nearestNpc.hitBoxA, touchX, touchY)) {
                  key = 16388;
               } else {
                  int dx = touchX - battlePlayer.posX;
                  int dy = touchY - battlePlayer.posY;
                  if(dx * dx > dy * dy) {
                     key = dx >= 0?16387:16386;
                  } else {
                     key = dy >= 0?16385:16384;
                  }
               }

               GameCanvas.pressKeys(0, key);
               GameCanvas.pressKeys(4, key);
            }

            // The first held walking key picks walk frame i + 4 and counts as handled, so the idle
            // frame below isn't set over it.
            if(walkEnabled) {
               for(int i = 0; i < walkKeys.length; ++i) {
                  if(GameCanvas.isKeyHeld(walkKeys[i])) {
                     this.setFrame(i + 4, 1039);
                     keyHandled = true;
                     break;
                  }
               }
            }

            // After collisions are resolved, any contact flag cancels a pending encounter.
            this.resolveCollisions();
            if(this.hitFlags != 0) {
               encounterPending = false;
            }

            // Followers are hidden on the map but still get the idle frame of their own facing.
            if(slotCounts[0] > 1) {
               for(int i = 1; i < slotCounts[0]; ++i) {
                  unitSlots[0][i].setFrame(unitSlots[0][i].frameSet & 3, 1039);
               }
            }

            if(!keyHandled) {
               this.setFrame(this.frameSet & 3, 1039);
            }

            // The search radius starts at 20; once the scan passes any chest object (kind 95 or
            // 97) it widens to 30 for the units after it, so the result depends on list order.
            // Only units flagged 0x40000 can be chosen.
            nearestNpc = null;
            int nearest = 20;
            for(BattleUnit obj = (BattleUnit)GameObject.head; obj != null; obj = (BattleUnit)obj.next) {
               if(obj.kind == 95) {
                  nearest = 30;
               }

               if(obj.kind == 97) {
                  nearest = 30;
               }

               if((obj.phaseFlags & 0x40000) != 0) {
                  int distance = MathUtil.approxMagnitude(obj.posX - this.posX, obj.posY - this.posY);
                  if(distance < nearest) {
                     nearest = distance;
                     nearestNpc = obj;
                  }
               }
            }

            // Chests hide the cursor and open on a press of key 32772; for other characters the
            // cursor is shown 5 pixels above the nearest one.
            if(nearestNpc != null) {
               cursor.visible = true;
               switch(nearestNpc.kind) {
               case 95:
                  cursor.visible = false;
                  if(GameCanvas.wasKeyPressed(32772)) {
                     giveReward(nearestNpc);
                  }
                  break;
               case 97:
                  cursor.visible = false;
                  if(GameCanvas.wasKeyPressed(32772)) {
                     giveTreasure(nearestNpc);
                  }
                  break;
               default:
                  break;
               }

               cursor.setFrame(0, 1024);
               cursor.setPixelPos(nearestNpc.posX, nearestNpc.posY - 5, false);
            } else {
               cursor.visible = false;
            }
            break;
         }
         // Hero attack state: the action effect starts when the animation marks a hit point,
         // damage lands when the target's effect animation marks one, and once the target's turn
         // is over the attack either repeats as command 3 while combo hits remain and the target
         // lives, or ends with command 0.
         case 3:
            this.comboLinked = false;
            if(this.hitBoxB[0] - this.posX != 0) {
               this.performAction();
            }

            if(this.target.anim.hitBoxB[0] != 0) {
               this.resolveAttack();
            }

            // A finished attack with no combo left snaps back to the position saved by saveAnchor.
            if(this.finished && this.combo == 0) {
               this.setPixelPos(this.anchorX, this.anchorY, false);
            }

            if(this.finished && this.target.isTurnOver()) {
               if(this.combo > 0 && this.target.attributes[9] > 0) {
                  this.nextCommand = 3;
                  break;
               }

               TileMap.stopShake();
               TileMap.stopFlash();
               this.nextCommand = 0;
               clearPendingEvent();
            }
            break;
         // Hit-reaction state: after the animation finishes it waits out counter (15 after a hit)
         // before returning to command 0.
         case 4:
            if(this.finished && --this.counter <= 0) {
               this.nextCommand = 0;
               clearPendingEvent();
            }
            break;
         case 6:
         case 7:
            if(this.hitBoxB[0] - this.posX != 0) {
               this.performAction();
            }
            break;
         // Damage-over-time state: each time the wait runs out one turn is used; while turns
         // remain, dotDamage is taken from life, and command 5 runs at 0 life, command 14
         // otherwise. With dotTurns at 2, one tick of damage lands before the state ends.
         case 8:
            if(this.finished && this.tickDelay()) {
               --this.dotTurns;
               if(this.dotTurns <= 0) {
                  this.dotTurns = 0;
                  this.nextCommand = 0;
               } else {
                  this.counter = 15;
                  this.damage = -this.dotDamage;
                  if(this.addAttribute(9, this.damage) <= 0) {
                     this.runCommand(5);
                  } else {
                     this.runCommand(14);
                  }
               }
            }
            break;
         // Effect state: a unit acting on its own kind ends as soon as the target's animation
         // finishes; otherwise it waits for the target's turn to be over and then either continues
         // a linked combo with command 13 or ends with command 0.
         case 9:
            if(this.target.anim.hitBoxB[0] != 0) {
               this.resolveAttack();
            } else if(this.target.anim.finished) {
               if(this.kind == this.target.kind) {
                  TileMap.stopShake();
                  TileMap.stopFlash();
                  this.nextCommand = 0;
                  clearPendingEvent();
               } else if(this.target.isTurnOver()) {
                  if(this.comboLinked) {
                     this.nextCommand = 13;
                  } else {
                     TileMap.stopShake();
                     TileMap.stopFlash();
                     this.nextCommand = 0;
                     clearPendingEvent();
                  }
               }
            }
            break;
         default:
            break;
         }
         break;
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
         switch(this.actionState) {
         // A unit spawned moving counts idle updates while stopped and, after 30, switches to the
         // walk frame of the paired direction: frameSet 0 becomes 1 and then 1 + 4 = 5.
         case 0:
            if(this.moveAxis != 0) {
               if(this.stepX == 0 && this.stepY == 0) {
                  if(++this.idleCount >= 30) {
                     this.setFrame(((this.frameSet & 1) != 0?this.frameSet - 1:this.frameSet + 1) + 4, 15);
                  }
               } else if(!MathUtil.rectContainsPoint(this.bounds, this.posX + this.stepX, this.posY + this.stepY) || this.hitFlags != 0) {
                  this.stopMoving();
               }
            }

            // Chase starts only for enemies whose bounds overlap the leader's hit box, within 50
            // pixels, while BattleScreen allows encounters; the leader stops updating until the
            // battle starts or is cancelled.
            if(!this.isAlly && MathUtil.rectsOverlap(this.bounds, battlePlayer.hitBoxA) && MathUtil.approxMagnitude(this.posX - battlePlayer.posX, this.posY - battlePlayer.posY) < 50 && BattleScreen.canToggleEncounter) {
               // Start chasing the player.
               this.actionState = 1;
               battlePlayer.updateEnabled = false;
               BattleUnit player = battlePlayer;
               this.faceTowards(player);
               this.setFrame(this.frameSet + 4, 15);
               // Keeps the enemy's own speed from its current velocity; a stationary enemy gets
               // 1280, which is five pixels per update in the <<8 fixed point that script word 28
               // uses for velocities.
               int chaseSpeed = this.moveX != 0?this.moveX:this.moveY;
               if(chaseSpeed < 0) {
                  chaseSpeed = -chaseSpeed;
               } else if(chaseSpeed == 0) {
                  chaseSpeed = 1280;
               }

               // The velocity is aimed once, at the leader's position at this moment.
               int angle = MathUtil.atanLookup(player.posX - this.posX, player.posY - this.posY, true);
               this.setMoveX(MathUtil.cosLookup(chaseSpeed, angle));
               this.setMoveY(MathUtil.sinLookup(chaseSpeed, angle));
            }
            break;
         case 1:
            // The chase ends with requestBattle once the enemy is within 20 pixels of the leader.
            if(MathUtil.approxMagnitude(this.posX - battlePlayer.posX, this.posY - battlePlayer.posY) < 20) {
               this.requestBattle();
            }
            break;
         // Same attack flow as the heroes' state 3, without clearPendingEvent.
         case 3:
            if(this.hitBoxB[0] - this.posX != 0) {
               this.performAction();
            }

            if(this.target.anim.hitBoxB[0] != 0) {
               this.resolveAttack();
            }

            if(this.finished && this.combo == 0) {
               this.setPixelPos(this.anchorX, this.anchorY, false);
            }

            if(this.finished && this.target.isTurnOver()) {
               if(this.combo > 0 && this.target.attributes[9] > 0) {
                  this.nextCommand = 3;
                  break;
               }

               TileMap.stopShake();
               TileMap.stopFlash();
               this.nextCommand = 0;
            }
            break;
         case 6:
         case 7:
            if(this.hitBoxB[0] - this.posX != 0) {
               this.performAction();
            }
            break;
         case 8:
            if(this.finished && this.tickDelay()) {
               --this.dotTurns;
               if(this.dotTurns <= 0) {
                  this.dotTurns = 0;
                  this.nextCommand = 0;
               } else {
                  this.counter = 15;
                  this.damage = -this.dotDamage;
                  if(this.addAttribute(9, this.damage) <= 0) {
                     this.runCommand(5);
                  } else {
                     this.runCommand(14);
                  }
               }
            }
            break;
         case 9:
            if(this.target.anim.hitBoxB[0] != 0) {
               this.resolveAttack();
            }

            if(this.target.anim.finished) {
               if(this.kind == this.target.kind) {
                  TileMap.stopShake();
                  TileMap.stopFlash();
                  this.nextCommand = 0;
                  clearPendingEvent();
               } else if(this.target.isTurnOver()) {
                  if(this.comboLinked) {
                     this.nextCommand = 13;
                  } else {
                     TileMap.stopShake();
                     TileMap.stopFlash();
                     this.nextCommand = 0;
                     clearPendingEvent();
                  }
               }
            }
            break;
         default:
            break;
         }
         break;
      case 91:
         // The offsets of hitBoxB from the portal position carry its settings: [0] the trigger
         // type, [1] the destination map and [2] whether the portal has its own camera area.
         if(MathUtil.rectsOverlapStrict(this.hitBoxA, battlePlayer.hitBoxA)) {
            // Portal type 0 warps on contact, type 1 needs a key press or an item area.
            int portalType = this.hitBoxB[0] - this.posX;
            if(portalType == 1 && (GameCanvas.wasKeyPressed(32772) || GameCanvas.wasKeyPressed(16389) || this.overlapsBox(portalTouchBox))) {
               BattleScreen.dialogOpen = false;
            } else if(portalType != 0) {
               break;
            }

            // The destination is the portal paired with this one (see oppositeDirection), on the
            // map given by the second offset.
            int destMap = this.hitBoxB[1] - this.posY;
            int direction = this.oppositeDirection();
            // Destinations 0 to levelCount load that map and leave the paired portal id for
            // onMapLoaded; any other value warps to the paired portal on the current map.
            if(destMap >= 0 && destMap <= BattleScreen.levelCount) {
               TileMap.loadMap(destMap);
               pendingPortal = direction;
               break;
            }

            warpToPortal(direction);
         }
         break;
      case 92:
         this.runScript();
         break;
      case 95:
         if(this.frameSet == 38 && !BattleScreen.dialogOpen) {
            this.deactivateNow(false);
         }
         break;
      case 97:
         if(this.frameSet == 37 && !BattleScreen.dialogOpen) {
            this.deactivateNow(false);
         }
         break;
      default:
         break;
      }

      // idleCount rises on every update and serves as the timer for wandering and script word 1.
      ++this.idleCount;
      --this.tickCounter;
      // Runs the command a state requested this update, after all state logic.
      if(this.nextCommand != -1) {
         this.runCommand(this.nextCommand);
      }
   }

   /**
    * Copies the first 36 template entries, records the template in [36] and clamps the level to
    * 35. recalculateStats(false, ...) then sets every stat's current value to its new maximum.
    */
   private void initStats(int template, int level) {
      System.arraycopy(GameTables.statTemplates[template], 0, this.attributes, 0, 36);
      this.attributes[36] = (short)template;
      this.attributes[0] = (short)Math.min(level, 35);
      this.recalculateStats(false, true);
   }

   /**
    * Writes the header, then a 61-byte block per party member at offset 7 + i * 61, and stores
    * saveData, itemCounts, eventFlags and scriptVars as records 2 to 5 of the named store.
    */
   public static void saveGame(String name, int slot) {
      int count = slotCounts[0];
      saveData[0] = (byte)count;
      saveData[1] = (byte)BattleScreen.stage;
      saveData[2] = (byte)BattleScreen.currentLevel;
      MathUtil.writeBigEndianInt(saveData, 3, money);

      for(int i = 0; i < count; ++i) {
         BattleUnit member = unitSlots[0][i];
         int pos = i * 61 + 7;
         saveData[pos++] = (byte)member.kind;
         MathUtil.writeBigEndianInt(saveData, pos, member.posX);
         pos += 4;
         MathUtil.writeBigEndianInt(saveData, pos, member.posY);
         pos += 4;

         // Attribute 1 (experience) takes four bytes; the level and equipment ids take one byte
         // each and are read back with & 0xff, so they must stay within 0..255.
         for(int s = 0; s < 6; ++s) {
            if(s == 1) {
               MathUtil.writeBigEndianInt(saveData, pos, member.attributes[s]);
               pos += 4;
            } else {
               saveData[pos++] = (byte)member.attributes[s];
            }
         }

         // Only current life and attribute 13 are stored; maximums are recomputed when the game is
         // loaded.
         MathUtil.writeBigEndianInt(saveData, pos, member.attributes[9]);
         pos += 4;
         MathUtil.writeBigEndianInt(saveData, pos, member.attributes[13]);
         pos += 4;
         saveData[pos++] = (byte)member.levelState[0];
         saveData[pos++] = (byte)member.levelState[1];
         MathUtil.writeBigEndianInt(saveData, pos, member.levelState[2]);
         pos += 4;
         MathUtil.writeBigEndianInt(saveData, pos, member.attributes[33]);
         pos += 4;

         // Stores the own-skill count at 37 and 24 skill entries after it, one byte each.
         for(int s = 0; s < 25; ++s) {
            saveData[pos++] = (byte)member.attributes[s + 37];
         }
      }

      GameCanvas.accessRecord(name, true, 2, saveData, 0, saveData.length);
      GameCanvas.accessRecord(name, true, 3, itemCounts, 0, itemCounts.length);
      GameCanvas.accessRecord(name, true, 4, eventFlags, 0, eventFlags.length);
      GameCanvas.accessRecord(name, true, 5, scriptVars, 0, scriptVars.length);
   }

   /**
    * Mode 1 only reads event flags, script variables and the party record, returning whether that
    * record held data. Other modes rebuild the party from the saveData already in memory, so a
    * mode 1 call must have filled it first.
    */
   public static boolean loadGame(String name, int slot, int mode, short[] preset) {
      if(mode == 1) {
         GameCanvas.accessRecord(name, false, 4, eventFlags, 0, eventFlags.length);
         GameCanvas.accessRecord(name, false, 5, scriptVars, 0, scriptVars.length);
         if(GameCanvas.accessRecord(name, false, 2, saveData, 0, saveData.length) > 0) {
            return true;
         }

         return false;
      }

      // A fresh save holds no members; counting one makes a new game still spawn the leader.
      if(saveData[0] == 0) {
         saveData[0] = 1;
      }

      int pos = 7;

      for(int i = 0; i < saveData[0]; ++i) {
         BattleUnit member;
         // With a preset, the leader is spawned from preset entries 1 to 4 instead of the saved
         // kind and position.
         if(preset != null && i == 0) {
            member = (BattleUnit)GameObject.spawn(preset[1], preset[2], preset[3], preset[4]);
         } else {
            member = (BattleUnit)GameObject.spawn(saveData[pos], -1, MathUtil.readBigEndianInt(saveData, pos + 1), MathUtil.readBigEndianInt(saveData, pos + 5));
         }

         member.tryPlace();
         // In stage 0 with a preset, loading stops right after the leader is placed, so a new game
         // keeps the spawn defaults.
         if(preset != null && BattleScreen.stage == 0) {
            return true;
         }

         // Skips the kind byte and the two 4-byte coordinates.
         int read = pos + 9;

         for(int s = 0; s < 6; ++s) {
            if(s == 1) {
               member.attributes[s] = (short)MathUtil.readBigEndianInt(saveData, read);
               read += 4;
            } else {
               member.attributes[s] = (short)(saveData[read++] & 0xff);
            }
         }

         member.attributes[9] = (short)MathUtil.readBigEndianInt(saveData, read);
         read += 4;
         member.attributes[13] = (short)MathUtil.readBigEndianInt(saveData, read);
         read += 4;
         member.levelState[0] = saveData[read++];
         member.levelState[1] = saveData[read++];
         member.levelState[2] = (short)MathUtil.readBigEndianInt(saveData, read);
         read += 4;
         member.attributes[33] = (short)MathUtil.readBigEndianInt(saveData, read);
         read += 4;
         // Bonuses and promotion skills are rebuilt from the restored rank before the stats are
         // recalculated.
         member.applyLevelGrowth(member.kind);

         for(int s = 0; s < 25; ++s) {
            member.attributes[s + 37] = (short)(saveData[read++] & 0xff);
         }

         // recalculateStats(true, ...) keeps the loaded life values, clamped to the recomputed
         // maximums.
         member.recalculateStats(true, true);
         // The leader joins in onSpawn (kind 0); later members are added here.
         if(i != 0) {
            member.joinParty(0);
         }

         pos += 61;
      }

      // Read after all spawns because spawning kind 0 resets money to 500.
      money = MathUtil.readBigEndianInt(saveData, 3);
      GameCanvas.accessRecord(name, false, 3, itemCounts, 0, itemCounts.length);
      return true;
   }

   /**
    * Keeps the list in record 1 of a store named after the save plus "task": a count byte, then
    * one byte per task id. An existing record 1 is replaced, otherwise one is added; the store is
    * closed even when writing fails.
    */
   public static void saveTasks(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name + "task", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            out.writeByte(taskList.size());

            for(int i = 0; i < taskList.size(); ++i) {
               out.writeByte(Integer.parseInt(taskList.elementAt(i).toString()));
            }
         } catch (Exception e) {
            ;
         }

         byte[] record = bytes.toByteArray();
         try {
            if(store.getNumRecords() == 0) {
               store.addRecord(record, 0, record.length);
            } else {
               store.setRecord(1, record, 0, record.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         System.out.println("savetask error " + e.toString());
      }
   }

   /**
    * The list is emptied first, so a store with no records leaves no tasks.
    */
   public static void loadTasks(String name) {
      taskList = new Vector();

      try {
         RecordStore store = RecordStore.openRecordStore(name + "task", true);
         if(store.getNumRecords() == 0) {
            store.closeRecordStore();
            return;
         }

         try {
            byte[] record = store.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte task = in.readByte();
               // Masking reads each byte back as 0 to 255, the range saveTasks can store.
               taskList.addElement(new Integer(task & 0xff));
            }
         } catch (Exception e) {
            ;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * For each of the six stats the equipment bonus is the sum of that stat's column in itemParams
    * over the items in slots 2 to 5, then computeStat rebuilds maximum and current value. Only the
    * first two stats follow fillLife; stats 2 to 5 are always set to their maximum.
    */
   public final void recalculateStats(boolean fillLife, boolean fillOther) {
      int begin = 9;

      for(int i = 0; i < 6; ++i) {
         int bonus = 0;

         // Equipment slots 2..5 add their item stats.
         for(int j = 2; j <= 5; ++j) {
            short item = this.attributes[j];
            if(item > 0) {
               // An item id 7 adds column i of its row, so for stat 2 this reads itemParams[7 * 14
               // + 2] = itemParams[100].
               bonus += GameTables.itemParams[item * 14 + i];
            }
         }

         this.attributes[begin + 3] = (short)bonus;
         this.computeStat(begin, i != 0 && i != 1?false:fillLife);
         begin += 4;
      }

      // The rank bonuses go onto the current crit and speed values; since computeStat has just
      // reset both to their maximum, repeated calls don't pile the bonus up.
      this.attributes[25] += this.levelState[3];
      this.attributes[29] += this.levelState[4];
   }

   /**
    * The template's base at index + 2 grows with the level minus one: life (9) compounds by 3
    * percent plus 30 per level, 13 adds 35, 17 adds 10, 21 adds 2, 25 adds 15 percent of the
    * levels rounded down and 29 adds 3. The maximum is that base plus the equipment bonus.
    */
   private void computeStat(int index, boolean fill) {
      short bonus = this.attributes[index + 3];
      int level = this.attributes[0];
      short base = GameTables.statTemplates[this.attributes[36]][index + 2];
      --level;
      int step = 0;
      switch(index) {
      case 9:
         ++level;
         // Life at level 3 with base 100 runs two rounds: 100 to 133, then 133 * 103 / 100 + 30 =
         // 166.
         while(++step < level) {
            base = (short)(base * 103 / 100 + 30);
         }
         break;
      case 13:
         base += level * 35;
         break;
      case 17:
         base += level * 10;
         break;
      case 21:
         base += level * 2;
         break;
      case 25:
         base = (short)(level * 15 / 100 + base);
         break;
      case 29:
         base = (short)(level * 3 + base);
         break;
      default:
         break;
      }

      this.attributes[index + 1] = (short)(bonus + base);
      // fill true keeps the current value (clamped by setAttribute), false sets it to the new
      // maximum.
      this.setAttribute(index, this.attributes[index + (fill?0:1)]);
   }

   /**
    * Stats from index 9 on are clamped to their maximum at index + 1; lower indexes have no upper
    * limit. Negative values become 0, and the stored value is returned so callers can test for 0
    * life.
    */
   public final int setAttribute(int index, int value) {
      if(index >= 9 && value > this.attributes[index + 1]) {
         value = this.attributes[index + 1];
      } else if(value < 0) {
         value = 0;
      }

      this.attributes[index] = (short)value;
      return value;
   }

   /**
    * Damage arrives as a negative delta; a result of 0 or less tells the caller the unit fell.
    */
   public final int addAttribute(int index, int delta) {
      return this.setAttribute(index, this.attributes[index] + delta);
   }

   public final int getAttribute(int index) {
      return this.attributes[index];
   }

   /**
    * Two tracks. With a rank item set, half the experience goes to the rank track, capped at the
    * rank's last threshold. The level track adds the full amount to attribute 1 and returns -1 at
    * the top level, the new level after a level-up, or 0.
    */
   public final int gainExperience(int exp) {
      if(this.attributes[33] > 0) {
         if(this.levelState[2] < expThresholds[(this.levelState[0] + 1) * 7 - 1]) {
            this.levelState[2] += exp / 2;
            if(this.levelState[2] > expThresholds[(this.levelState[0] + 1) * 7 - 1]) {
               this.levelState[2] = expThresholds[(this.levelState[0] + 1) * 7 - 1];
            }
         } else {
            this.levelState[2] = expThresholds[(this.levelState[0] + 1) * 7 - 1];
         }

         // Steps up while thresholds are met: at rank 0 step 1 with 0 stored, 40 experience adds
         // 20, which passes 8 and leaves 12 at step 2; 12 is below the next threshold 27, so it
         // stops.
         while(this.levelState[1] < 7 && expThresholds[this.levelState[1] - 1 + this.levelState[0] * 7] <= this.levelState[2]) {
            this.levelState[2] -= expThresholds[this.levelState[1] - 1 + this.levelState[0] * 7];
            ++this.levelState[1];
            this.updateLevelStats();
         }
      }

      int level = this.attributes[0];
      int result;
      if(level == GameTables.expTable.length - 1) {
         result = -1;
      } else {
         int current = exp + this.attributes[1];
         if(current >= GameTables.expTable[level]) {
            while(current >= GameTables.expTable[level]) {
               current -= GameTables.expTable[level];
               ++level;
               if(level == GameTables.expTable.length - 1) {
                  current = 0;
               }
            }

            // A level above 35 is clamped there and flags capMax.
            if(level > 35) {
               level = 35;
               capMax = true;
               current = GameTables.expTable[35];
            }

            this.attributes[0] = (short)level;

            // A level-up refills every stat to its new maximum.
            for(int stat = 9; stat <= 29; stat += 4) {
               this.computeStat(stat, false);
            }

            result = level;
         } else {
            result = 0;
         }

         this.attributes[1] = (short)current;
      }

      return result;
   }

   private void trainSkill(int skill) {
      for(int i = 0; i < this.attributes[37]; ++i) {
         if(this.attributes[38 + (i << 1)] > 0) {
            ++this.skillUses[i];
         }
      }

      for(int i = 0; i < this.skillUses.length; ++i) {
         if(this.skillUses[i] == skill) {
            ++this.skillUses[i];
            return;
         }
      }
   }

   /**
    * Appends at attribute 38 plus the count; the caller must keep the count below 24, the entries
    * that saveGame and script word 34 handle.
    */
   public final void addOwnSkill(int item) {
      this.attributes[38 + this.attributes[37]] = (short)item;
      ++this.attributes[37];
   }

   /**
    * Appends without checking for duplicates; applyLevelGrowth does its own check before calling
    * this.
    */
   public final void addSkill(int skill) {
      this.treasureSkills[1 + this.treasureSkills[0]] = (short)skill;
      ++this.treasureSkills[0];
   }

   /**
    * Items whose column 10 is 6 are rank items: each party member whose kind equals column 12
    * takes the item as attribute 33 and restarts at step 1, and 0 is returned without storing a
    * count. Other items are counted and clamped to 0..99, and the new count is returned.
    */
   public static int addItemCount(int itemID, int delta) {
      if(GameTables.itemParams[itemID * 14 + 10] == 6) {
         // Rank items are applied to the matching party member instead of counted.
         short rankItem = (short)itemID;

         for(int i = 0; i < slotCounts[0]; ++i) {
            if(unitSlots[0][i].kind == GameTables.itemParams[rankItem * 14 + 12]) {
               unitSlots[0][i].attributes[33] = rankItem;
               unitSlots[0][i].levelState[1] = 1;
            }
         }

         return 0;
      } else {
         // 95 held plus 10 gives 105, stored as 99; a removal past zero stores 0.
         int count = delta + itemCounts[itemID];
         if(count <= 0) {
            count = 0;
         } else if(count > 99) {
            count = 99;
         }

         itemCounts[itemID] = (byte)count;
         return count;
      }
   }

   /**
    * Id 0 stands for money, which lets script word 1001 test money and items alike; ids out of
    * range count as 0.
    */
   private static int getItemCount(int itemID) {
      if(itemID == 0) {
         return money;
      } else if(itemID > 0 && itemID < itemCounts.length) {
         return itemCounts[itemID];
      } else {
         return 0;
      }
   }

   /**
    * Takes the first empty slot and sets the team count to that slot plus one; a full team leaves
    * everything unchanged. On the party side the leader in slot 0 becomes battlePlayer and the
    * camera target, and any other member is hidden and stops updating.
    */
   private void joinParty(int team) {
      BattleUnit[] partyArray = unitSlots[team];
      int i;

      for(i = 0; i < partyArray.length; ++i) {
         if(partyArray[i] == null) {
            partyArray[i] = this;
            slotCounts[team] = i + 1;
            break;
         }
      }

      if(i != partyArray.length) {
         this.state = 3;
         if(team == 0) {
            TileMap.target = battlePlayer = partyArray[0];
            if(this != battlePlayer) {
               this.visible = false;
               this.updateEnabled = false;
            }

            this.state = 4;
         }
      }
   }

   /**
    * Counts the members and shifts those after this unit down one slot, clearing the last; a unit
    * not in the team leaves the count as it was. The party leader and camera target are refreshed
    * from slot 0.
    */
   private void leaveParty(int team) {
      BattleUnit[] partyArray = unitSlots[team];
      int count = 0;
      boolean isFound = false;

      for(int i = 0; i < partyArray.length && partyArray[i] != null; ++i) {
         ++count;
         if(partyArray[i] == this) {
            isFound = true;
            --count;
         }

         if(isFound) {
            partyArray[i] = i < partyArray.length - 1?partyArray[i + 1]:null;
         }
      }

      slotCounts[team] = count;
      if(team == 0) {
         TileMap.target = battlePlayer = partyArray[0];
      }
   }

   /**
    * Clears buffs and debuffs and removes each member; enemy-side members with a non-negative
    * index use deactivate, all others deactivateNow.
    */
   private static void clearParty(int team) {
      BattleUnit[] partyArray = unitSlots[team];

      for(int i = 0; i < partyArray.length && partyArray[i] != null; ++i) {
         partyArray[i].clearActiveEffects();
         if(team == 1 && partyArray[i].index >= 0) {
            partyArray[i].deactivate(false);
         } else {
            partyArray[i].deactivateNow(false);
         }

         partyArray[i] = null;
      }

      slotCounts[team] = 0;
   }

   public final int getWaitCount() {
      return this.waitCount;
   }

   /**
    * Remembers this enemy in nextUnit and starts the battle transition and music.
    */
   private void requestBattle() {
      nextUnit = this;
      BattleScreen.startTransition((byte)0);
      BattleScreen.playMusic(1, -1);
   }

   /**
    * Looks for a type 2 portal whose bounds contain this enemy. Without one the encounter is
    * dropped: the leader resumes and the enemy is removed. Otherwise the leader's position is
    * kept, the leader moves to the paired arena portal with the camera locked, the map enemy is
    * removed and a new enemy team is spawned and laid out.
    */
   public final void startBattle() {
      GameObject obj = GameObject.head;
      BattleUnit portal;

      while(true) {
         if(obj == null) {
            portal = null;
            break;
         }

         if(obj.kind == 91 && obj.hitBoxB[0] - obj.posX == 2 && MathUtil.rectContainsPoint(obj.bounds, this.posX, this.posY)) {
            portal = (BattleUnit)obj;
            break;
         }

         obj = obj.next;
      }

      if(portal != null) {
         battleReturnX = battlePlayer.posX;
         battleReturnY = battlePlayer.posY;
         battlePortal = portal;
         BattleUnit arena;
         if((arena = warpToPortal(portal.oppositeDirection())) != null) {
            TileMap.updateCamera(arena.posX, arena.posY);
            TileMap.setLocked(true);
            this.deactivate(true);
            clearParty(1);
            // A template with the fixed-encounter bit fights alone as a new copy of this kind;
            // kinds 12 and 13 bring the pair of kinds 15 and 16 with templates 26 and 27; others
            // draw from encounterTable.
            if(this.hasFixedEncounter(0, 1)) {
               ((BattleUnit)GameObject.spawn(this.kind, -1, 0, 0)).joinParty(1);
            } else if(this.kind != 12 && this.kind != 13) {
               int map = BattleScreen.currentLevel;
               int choices = encounterTable[map].length >> 1;
               int count;
               // A lone leader meets one or two enemies, a larger party one to three.
               if(slotCounts[0] == 1) {
                  count = randomBelow(2) + 1;
               } else {
                  count = randomBelow(3) + 1;
               }

               for(int i = 0; i < count; ++i) {
                  int pick = randomBelow(choices);
                  int template = encounterTable[map][(pick << 1) + 1];
                  BattleUnit enemy = (BattleUnit)GameObject.spawn(encounterTable[map][pick << 1], -1, 0, 0);
                  enemy.joinParty(1);
                  enemy.initStats(template + 6, 1);
               }
            } else {
               BattleUnit enemy = (BattleUnit)GameObject.spawn(15, -1, 0, 0);
               enemy.initStats(26, 1);
               enemy.joinParty(1);
               BattleUnit partner = (BattleUnit)GameObject.spawn(16, -1, 0, 0);
               partner.initStats(27, 1);
               partner.joinParty(1);
            }

            battleDirection = battlePlayer.frameSet & 3;
            // Rows are spread by a quarter of the screen height divided by the team size plus one.
            // With a 320-pixel screen and one hero the gap is 40 and the first row sits at y 140;
            // the next rows follow 55 pixels lower.
            int allyGap = GameCanvas.screenHeight / (4 * (slotCounts[0] + 1));
            int enemyGap = GameCanvas.screenHeight / (4 * (slotCounts[1] + 1));
            int allyY = GameCanvas.screenHeight - GameCanvas.screenHeight / 2 + allyGap - 60;
            int enemyY = GameCanvas.screenHeight - GameCanvas.screenHeight / 2 + enemyGap - 60;
            int x = GameCanvas.screenWidth / 6 + 20;
            // x starts at a sixth of the width plus 20 and zig-zags: with a 240-pixel screen
            // enemies stand at x 40, 60, 40 and heroes mirrored at 200, 180, 200.
            int[] offsets = new int[]{20, -20, 20};

            for(int i = 0; i < 3; ++i) {
               x -= offsets[i];
               // Enemies face the leader and heroes face the first enemy; battleUnitPos keeps a
               // 30-pixel box whose bottom edge is 30 pixels above each unit's screen y.
               placeUnit(unitSlots[1][i], unitSlots[0][0], TileMap.camX + x, TileMap.camY + enemyY);
               if(unitSlots[1][i] != null) {
                  battleUnitPos[i + 3][0] = x - 15;
                  battleUnitPos[i + 3][1] = enemyY - 30;
                  battleUnitPos[i + 3][2] = 30;
                  battleUnitPos[i + 3][3] = 30;
               } else {
                  battleUnitPos[i + 3][0] = -1;
                  battleUnitPos[i + 3][1] = -1;
                  battleUnitPos[i + 3][2] = -1;
                  battleUnitPos[i + 3][3] = -1;
               }

               placeUnit(unitSlots[0][i], unitSlots[1][0], TileMap.camX + GameCanvas.screenWidth - x, TileMap.camY + allyY);
               if(unitSlots[0][i] != null) {
                  battleUnitPos[i + 0][0] = GameCanvas.screenWidth - x - 15;
                  battleUnitPos[i + 0][1] = allyY - 30;
                  battleUnitPos[i + 0][2] = 30;
                  battleUnitPos[i + 0][3] = 30;
               } else {
                  battleUnitPos[i + 0][0] = -1;
                  battleUnitPos[i + 0][1] = -1;
                  battleUnitPos[i + 0][2] = -1;
                  battleUnitPos[i + 0][3] = -1;
               }

               allyY += allyGap + 15;
               enemyY += enemyGap + 15;
            }

            BattleScreen.configureBattle(true, 0);
            return;
         }
      }

      battlePlayer.updateEnabled = true;
      this.deactivateNow(false);
   }

   /**
    * Counts down counter once per call and reports the turn over only after it runs out and the
    * unit is either back in state 2 (the battle idle row) or has no life left.
    */
   public final boolean isTurnOver() {
      if(--this.counter <= 0) {
         if(this.actionState != 2 && this.attributes[9] > 0) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Counts down once per call and reports true when the wait has run out.
    */
   private boolean tickDelay() {
      return --this.counter <= 0;
   }

   /**
    * Plays the hit effect animation: whole-side skills (column 4 of -2) play it on every living
    * member of the side chosen by targetsEnemies, skills with -1 in column 0 use the attacker
    * template's default attack effect, and other skills play columns 11 and 12 on the target.
    */
   private void performAction() {
      this.counter = 0;
      boolean useDefault = GameTables.skillTable[BattleScreen.currentSkill][0] == -1;
      if(GameTables.skillTable[BattleScreen.currentSkill][4] == -2) {
         int side = BattleScreen.targetsEnemies?1:0;

         for(int i = 0; i < slotCounts[side]; ++i) {
            BattleUnit member = unitSlots[side][i];
            if(member.attributes[9] > 0) {
               member.counter = 15;
               member.playAnim(GameTables.skillTable[BattleScreen.currentSkill][11], GameTables.skillTable[BattleScreen.currentSkill][12], member.isAlly, true);
            }
         }

         return;
      }

      if(useDefault) {
         this.target.playAnim(GameTables.attackEffects[this.attributes[36]][0], GameTables.attackEffects[this.attributes[36]][1], this.target.isAlly, true);
         return;
      }

      this.target.playAnim(GameTables.skillTable[BattleScreen.currentSkill][11], GameTables.skillTable[BattleScreen.currentSkill][12], this.target.isAlly, true);
   }

   /**
    * Applies the current skill once per hit: plain damage when column 15 is 0, applyEffect
    * otherwise, to each living member of the target side for whole-side skills or to the single
    * target. Columns 9 bits 1 and 2 then start a screen flash and shake.
    */
   private void resolveAttack() {
      --this.combo;
      this.counter = 0;
      int side = BattleScreen.targetsEnemies?1:0;
      if(GameTables.skillTable[BattleScreen.currentSkill][4] == -2) {
         for(int i = 0; i < slotCounts[side]; ++i) {
            BattleUnit victim = unitSlots[side][i];
            if(victim.attributes[9] > 0) {
               if(GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
                  // On whole-side hits the attacker's level is taken off the negative damage, so
                  // each victim loses that much more.
                  victim.damage = calculateDamage(this, victim) - this.attributes[0];
                  victim.lastOpcode = 0;
                  // Reflection uses up the reflect state: the attacker takes reflectPercent of the
                  // damage and the victim none, so 80 damage at 50 percent costs the attacker 40.
                  if(victim.reflecting) {
                     victim.reflecting = false;
                     if(victim.reflectEffect != null) {
                        victim.reflectEffect.deactivateNow(false);
                     }
                     victim.reflectEffect = null;
                     this.damage = victim.damage * victim.reflectPercent / 100;
                     victim.damage = 0;
                     this.counter = 15;
                     if(this.addAttribute(9, this.damage) <= 0) {
                        this.runCommand(5);
                     } else {
                        this.runCommand(4);
                     }
                  } else if(victim.addAttribute(9, victim.damage) <= 0) {
                     victim.runCommand(5);
                  } else {
                     victim.runCommand(4);
                  }
               } else {
                  victim.applyEffect(BattleScreen.currentSkill, this);
               }

               // target ends as the last living victim, which the attack state then waits on.
               this.target = victim;
            }
         }
      } else {
         // The 15-update wait is what isTurnOver counts down before the attacker's turn can end.
         this.target.counter = 15;
         if(GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
            this.target.damage = calculateDamage(this, this.target);
            this.target.lastOpcode = 0;
            if(this.target.reflecting) {
               this.target.reflecting = false;
               if(this.target.reflectEffect != null) {
                  this.target.reflectEffect.deactivateNow(false);
               }
               this.target.reflectEffect = null;
               this.damage = this.target.damage * this.target.reflectPercent / 100;
               this.target.damage = 0;
               this.counter = 15;
               if(this.addAttribute(9, this.damage) <= 0) {
                  this.runCommand(5);
               } else {
                  this.runCommand(4);
               }
            } else if(this.target.addAttribute(9, this.target.damage) <= 0) {
               this.target.runCommand(5);
            } else {
               this.target.runCommand(4);
            }
         } else {
            this.target.applyEffect(BattleScreen.currentSkill, this);
         }
      }

      if((GameTables.skillTable[BattleScreen.currentSkill][9] & 1) != 0) {
         TileMap.startFlash();
      }

      if((GameTables.skillTable[BattleScreen.currentSkill][9] & 2) != 0) {
         TileMap.startShake();
      }
   }

   /**
    * Column 15 selects the effect, 16 is its chance or percentage, 10 its duration in turns and 7
    * its power.
    */
   private void applyEffect(int skillID, BattleUnit attacker) {
      switch(GameTables.skillTable[skillID][15]) {
      case 1:
         // Type 1 on a successful roll stores a debuff sized by column 7 percent of the attacker's
         // attribute 17 and applies that amount to life at once.
         if(BattleScreen.chance(GameTables.skillTable[skillID][16])) {
            this.debuff[0] = 1;
            this.debuff[1] = GameTables.skillTable[skillID][10];
            this.debuff[2] = (short)(GameTables.skillTable[skillID][7] * attacker.attributes[17] / 100);
            this.damage = this.debuff[2];
            if(this.addAttribute(9, this.damage) <= 0) {
               this.runCommand(5);
            } else {
               this.runCommand(4);
            }
         }

         System.out.println("\u4e2d\u6bd2!!!");
         return;
      case 2:
         // Type 2 on success sets two damage-over-time turns with dotDamage from column 17 and
         // deals column 18 percent of normal damage, running command 14 if the unit survives; on
         // failure it deals normal damage.
         if(BattleScreen.chance(GameTables.skillTable[skillID][16])) {
            this.dotTurns = 2;
            this.damage = calculateDamage(attacker, this) * GameTables.skillTable[skillID][18] / 100;
            System.out.println(this.damage);
            this.dotDamage = GameTables.skillTable[skillID][17];
            if(this.addAttribute(9, this.damage) <= 0) {
               this.runCommand(5);
            } else {
               this.runCommand(14);
            }

            System.out.println("\u9644\u52a0\u4f24\u5bb3\u6210\u529f!");
            return;
         }

         this.damage = calculateDamage(attacker, this);
         if(this.addAttribute(9, this.damage) <= 0) {
            this.runCommand(5);
         } else {
            this.runCommand(4);
         }

         System.out.println("\u9644\u52a0\u4f24\u5bb3\u6ca1\u6210\u529f!");
         return;
      case 3:
         // Types 3 and 4 become a buff when column 16 is positive and a debuff otherwise, sized as
         // that percentage of attribute 17 or 21.
         if(GameTables.skillTable[skillID][16] > 0) {
            this.buff[0] = 3;
            this.buff[1] = GameTables.skillTable[skillID][10];
            this.buff[2] = (short)(this.attributes[17] * GameTables.skillTable[skillID][16] / 100);
            System.out.println("\u52a0\u653b\u51fb");
            return;
         }

         this.debuff[0] = 3;
         this.debuff[1] = GameTables.skillTable[skillID][10];
         this.debuff[2] = (short)(this.attributes[17] * GameTables.skillTable[skillID][16] / 100);
         System.out.println("\u51cf\u653b\u51fb");
         return;
      case 4:
         if(GameTables.skillTable[skillID][16] > 0) {
            this.buff[0] = 4;
            this.buff[1] = GameTables.skillTable[skillID][10];
            this.buff[2] = (short)(this.attributes[21] * GameTables.skillTable[skillID][16] / 100);
            System.out.println("\u52a0\u9632\u5fa1");
            return;
         }

         this.debuff[0] = 4;
         this.debuff[1] = GameTables.skillTable[skillID][10];
         this.debuff[2] = (short)(this.attributes[21] * GameTables.skillTable[skillID][16] / 100);
         System.out.println("\u51cf\u9632\u5fa1");
         return;
      case 5:
         this.counter = 15;
         // Type 5 with column 5 at 0 changes life by column 16 times the attacker's level plus
         // column 7 and plays no reaction.
         if(GameTables.skillTable[skillID][5] == 0) {
            this.damage = GameTables.skillTable[skillID][16] * attacker.attributes[0] + GameTables.skillTable[skillID][7];
            this.addAttribute(9, this.damage);
            return;
         }

         // Life drain: the attacker heals by a share of the damage.
         this.damage = calculateDamage(attacker, this);
         // A hit of 60 with column 16 at 50 gives the attacker +30 life.
         attacker.damage = -this.damage * GameTables.skillTable[skillID][16] / 100;
         attacker.counter = 15;
         attacker.addAttribute(9, attacker.damage);
         if(this.addAttribute(9, this.damage) <= 0) {
            this.runCommand(5);
         } else {
            this.runCommand(4);
         }

         System.out.println("\u5438\u8840");
         return;
      // Types 6, 7 and 9 set only a debuff; applyEffects turns them into isSleeping, isRooted and
      // isSkillLocked on each later turn.
      case 6:
         this.debuff[0] = 6;
         this.debuff[1] = GameTables.skillTable[skillID][10];
         this.debuff[2] = 0;
         this.damage = 0;
         System.out.println("\u55dc\u7761");
         return;
      case 7:
         this.debuff[0] = 7;
         this.debuff[1] = GameTables.skillTable[skillID][10];
         this.debuff[2] = 0;
         this.damage = 0;
         System.out.println("\u5b9a\u8eab");
         return;
      // Type 8 starts reflecting at column 16 percent and spawns one visual effect object, kept
      // until the reflect ends.
      case 8:
         this.buff[0] = 8;
         this.buff[1] = GameTables.skillTable[skillID][10];
         this.buff[2] = GameTables.skillTable[skillID][16];
         this.damage = 0;
         this.reflectPercent = this.buff[2];
         this.reflecting = true;
         if(this.reflectEffect == null) {
            this.reflectEffect = GameObject.spawnStatic(55, -1, this.posX, this.posY);
            this.reflectEffect.setFrame(0, 15);
         }

         System.out.println("\u53cd\u5c04");
         return;
      case 9:
         this.debuff[0] = 9;
         this.debuff[1] = GameTables.skillTable[skillID][10];
         this.debuff[2] = 0;
         this.damage = 0;
         System.out.println("\u6280\u80fd\u9501\u5b9a");
         return;
      // Type 10 stores double damage in damage without changing life here.
      case 10:
         this.damage = calculateDamage(attacker, this) << 1;
         System.out.println("\u91cd\u51fb");
         return;
      // Type 11 raises speed by column 16 percent of attribute 29 through the buff.
      case 11:
         this.buff[0] = 11;
         this.buff[1] = GameTables.skillTable[skillID][10];
         this.buff[2] = (short)(this.attributes[29] * GameTables.skillTable[skillID][16] / 100);
         this.damage = 0;
         System.out.println("\u589e\u52a0\u653b\u51fb\u901f\u5ea6");
         return;
      // Type 12 gives the attacker column 16 combo hits, switches the current skill to 0 so
      // follow-up hits use skill 0's row, and sets comboLinked so the effect state continues with
      // command 13.
      case 12:
         attacker.combo = (byte)GameTables.skillTable[skillID][16];
         BattleScreen.currentSkill = 0;
         this.damage = calculateDamage(attacker, this);
         attacker.comboLinked = true;
         System.out.println("\u8fde\u51fb");
         break;
      default:
         break;
      }
   }

   /**
    * Adding each maximum refills life and attribute 13, since setAttribute clamps at the maximum;
    * command 0 then puts each hero into the battle idle row.
    */
   public static void restoreParty() {
      for(int i = 0; i < slotCounts[0]; ++i) {
         BattleUnit member = unitSlots[0][i];
         member.addAttribute(9, member.attributes[10]);
         member.addAttribute(13, member.attributes[14]);
         member.runCommand(0);
      }
   }

   private void clearStatModifiers() {
      int length = this.statModifiers.length;

      for(int i = 0; i < length; ++i) {
         this.statModifiers[i] = 0;
      }
   }

   private void clearActiveEffects() {
      for(int i = 0; i < 3; ++i) {
         this.debuff[i] = 0;
         this.buff[i] = 0;
      }
   }

   /**
    * Rebuilds this turn's modifiers and flags from the active buff and debuff; endTurn clears
    * them, so this must run at the start of each turn for sleep, root, lock and poison to hold.
    */
   public final void applyEffects() {
      this.clearStatModifiers();
      if(this.buff[0] != 0) {
         switch(this.buff[0]) {
         case 3:
            this.statModifiers[2] += this.buff[2];
            break;
         case 4:
            this.statModifiers[3] += this.buff[2];
            break;
         case 8:
            this.reflectPercent = this.buff[2];
            this.reflecting = true;
            break;
         case 11:
            this.speedBonus = this.buff[2];
            break;
         default:
            break;
         }
      }

      if(this.debuff[0] != 0) {
         switch(this.debuff[0]) {
         case 1:
            this.isPoisoned = true;
            this.damage = this.debuff[2];
            return;
         case 3:
            this.statModifiers[2] += this.debuff[2];
            return;
         case 4:
            this.statModifiers[3] += this.debuff[2];
            return;
         case 6:
            this.isSleeping = true;
            this.isPoisoned = false;
            return;
         case 7:
            this.isRooted = true;
            return;
         case 9:
            this.isSkillLocked = true;
            return;
         case 11:
            this.speedBonus = this.debuff[2];
            break;
         default:
            break;
         }
      }
   }

   /**
    * Counts down both durations; at 0 the effect ends, undoing a speed buff, removing the reflect
    * visual and zeroing a speed debuff. The per-turn flags, damage and modifiers are then cleared
    * for applyEffects to rebuild.
    */
   public final void endTurn() {
      if(this.buff[0] != 0) {
         --this.buff[1];
      }

      if(this.buff[1] == 0) {
         if(this.buff[0] == 11) {
            this.speedBonus -= this.buff[2];
         }

         if(this.buff[0] == 8) {
            this.reflecting = false;
            if(this.reflectEffect != null) {
               this.reflectEffect.deactivateNow(false);
               this.reflectEffect = null;
            }
         }

         this.buff[0] = 0;
      }

      if(this.debuff[0] != 0) {
         --this.debuff[1];
      }

      if(this.debuff[1] == 0) {
         if(this.debuff[0] == 11) {
            this.speedBonus = 0;
         }

         this.debuff[0] = 0;
      }

      this.isSleeping = false;
      this.isRooted = false;
      this.isSkillLocked = false;
      this.isPoisoned = false;
      this.damage = 0;
      this.lastOpcode = 0;
      this.clearStatModifiers();
   }

   /**
    * Returns a negative life change for the current skill, scaled by a random 85 to 99 percent
    * roll; the result is never below 15 in size.
    */
   private static int calculateDamage(BattleUnit attacker, BattleUnit defender) {
      int attack = attacker.attributes[17] + attacker.statModifiers[2];
      int defense = defender.attributes[21] + defender.statModifiers[3];
      int roll = randomRange(85, 100);
      short type = GameTables.skillTable[BattleScreen.currentSkill][14];
      // With attack 50, defense 30, column 8 at 100, column 7 at 10 and a roll of 90: (-20 + 10) *
      // 90 / 100 = -9, giving 9 before the type bonus.
      int raw = ((-attack + defense) * GameTables.skillTable[BattleScreen.currentSkill][8] / 100 + GameTables.skillTable[BattleScreen.currentSkill][7]) * roll / 100;
      // A defense high enough to make the raw value zero or positive still lets 15 to 24 through.
      if(raw >= 0) {
         raw = -randomRange(15, 25);
      }

      int result = -raw;
      // For plain damage skills (column 15 at 0), type 0 adds level times column 7, so level 5
      // turns the 9 above into 59; type 1 adds 30 more.
      if(type == 0 && GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
         result += attacker.attributes[0] * GameTables.skillTable[BattleScreen.currentSkill][7];
      }

      if(type == 1 && GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
         result += attacker.attributes[0] * GameTables.skillTable[BattleScreen.currentSkill][7] + 30;
      }

      // Type 2 ignores both stats and deals 85 to 99 percent of column 7.
      if(type == 2 && GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
         int fixedRoll = randomRange(85, 100);
         result = GameTables.skillTable[BattleScreen.currentSkill][7] * fixedRoll / 100;
      }

      if(type == 3 && GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
         result = result * GameTables.skillTable[BattleScreen.currentSkill][7] / 100;
      }

      // Type 4 scales by column 7 percent and doubles without a crit roll; every other case crits
      // when a 0 to 99 roll is at most attribute 25, so crit 10 succeeds on 11 of 100 rolls.
      if(type == 4 && GameTables.skillTable[BattleScreen.currentSkill][15] == 0) {
         result = (result * GameTables.skillTable[BattleScreen.currentSkill][7] / 100) << 1;
      } else if(randomRange(0, 100) <= attacker.attributes[25]) {
         // Critical hit.
         result <<= 1;
      }

      // Anything below 25, crits included, is replaced by 15 to 24.
      if(result < 25) {
         result = randomRange(15, 25);
      }

      return -result;
   }

   /**
    * Taken once at spawn; moveAxis 0 keeps an enemy from running the wander and idle-turn logic.
    */
   private void updateMoveDirection() {
      if(this.stepX != 0) {
         this.moveAxis = 1;
      } else if(this.stepY != 0) {
         this.moveAxis = 2;
      } else {
         this.moveAxis = 0;
      }
   }

   /**
    * Walk frames sit four above the matching idle frames, so stopping subtracts 4; a unit with no
    * step is left alone.
    */
   private void stopMoving() {
      if(this.stepX != 0 || this.stepY != 0) {
         this.setFrame(this.frameSet - 4, 15);
         this.idleCount = 0;
      }
   }

   /**
    * Keeps the frame group (frameSet & ~3) and picks direction 0 left, 1 right, 2 down or 3 up;
    * within 10 pixels horizontally the vertical offset decides, so dx 5 and dy -40 give base + 3.
    */
   private void faceTowards(BattleUnit other) {
      this.stopMoving();
      int base = this.frameSet & ~3;
      int dx = other.posX - this.posX;
      int dy = other.posY - this.posY;
      int frame;
      if(dx < 10 && dx > -10) {
         frame = base + (dy > 0?2:3);
      } else {
         frame = base + (dx > 0?1:0);
      }

      this.setFrame(frame, 15);
   }

   /**
    * Turns this unit toward the other, and the other back toward it only when it was spawned with
    * turnsToFace.
    */
   public final void engage(BattleUnit other) {
      this.faceTowards(other);
      if(other.turnsToFace) {
         other.faceTowards(this);
      }
   }

   /**
    * Puts the leader on the kind 91 portal with this id and sets the camera area: the portal's own
    * bounds when its third offset is positive, otherwise portal 0's. An unknown id also falls back
    * to portal 0's area and returns null.
    */
   private static BattleUnit warpToPortal(int portalId) {
      BattleUnit portal;
      if((portal = (BattleUnit)GameObject.findByKind(91, portalId)) != null) {
         battlePlayer.setPixelPos(portal.posX, portal.posY, true);
         if(portal.hitBoxB[2] - portal.posX > 0) {
            setCameraBounds(portal);
         } else {
            setCameraBounds(null);
         }
      } else {
         setCameraBounds(null);
      }

      return portal;
   }

   /**
    * Portal ids come in pairs 2n and 2n + 1, so portal 4 leads to 5 and 5 leads back to 4.
    */
   private int oppositeDirection() {
      return (this.frameSet & 1) == 0?this.frameSet + 1:this.frameSet - 1;
   }

   /**
    * Runs after a map load. With a pending portal the party is placed and warped; otherwise the
    * party is rebuilt from saveData, with the stage preset unless the pause type is -2. A new
    * hidden cursor object is spawned in both cases.
    */
   public static void onMapLoaded() {
      if(pendingPortal >= 0) {
         for(int i = 0; i < slotCounts[0]; ++i) {
            unitSlots[0][i].tryPlace();
         }

         // 9999 means the position was already set by a script.
         if(pendingPortal != 9999) {
            warpToPortal(pendingPortal);
         }

         pendingPortal = -1;
      } else {
         setCameraBounds(null);
         if(TileMap.pauseType == -2) {
            loadGame(BattleScreen.saveRecordNames[BattleScreen.cursor], 2, 2, null);
         } else {
            loadGame(BattleScreen.saveRecordNames[BattleScreen.cursor], 2, 2, BattleScreen.stageLayouts[BattleScreen.stage]);
         }
      }

      cursor = (BattleUnit)GameObject.spawn(94, -1, 0, 0);
      cursor.state = 3;
      cursor.visible = false;
      BattleScreen.resetState();
   }

   /**
    * Unless a portal transfer is pending, the party and all item counts are wiped; the enemy side
    * is always cleared.
    */
   public static void resetBattleState() {
      nearestNpc = null;
      if(pendingPortal == -1) {
         battlePlayer = null;
         clearParty(0);

         for(int i = 0; i < itemCounts.length; ++i) {
            itemCounts[i] = 0;
         }
      }

      clearParty(1);
   }

   /**
    * Aligns the area's bounds and hands them to TileMap as the camera limits; with no area and no
    * portal 0 the limits are reset.
    */
   private static void setCameraBounds(GameObject area) {
      if(area == null) {
         area = GameObject.findByKind(91, 0);
      }

      if(area != null) {
         MathUtil.alignRect(area.bounds, 15, true);
         TileMap.setBounds(area.bounds[0], area.bounds[1], area.bounds[2], area.bounds[3], 0);
      } else {
         TileMap.resetBounds();
      }
   }

   private static void clearPendingEvent() {
      if(pendingEvent != -1) {
         pendingEvent = -1;
      }
   }

   /**
    * Places one unit for battle, faces it toward the opposing leader, takes its speed from the
    * current value of attribute 29 and starts command 0; a null slot is skipped.
    */
   private static void placeUnit(BattleUnit member, BattleUnit opponent, int x, int y) {
      if(member != null) {
         member.setPixelPos(x, y, true);
         if(opponent != null) {
            member.faceTowards(opponent);
         }

         member.speed = member.attributes[29];
         member.actionCount = 0;
         member.updateEnabled = true;
         member.visible = true;
         member.runCommand(0);
      }
   }

   /**
    * Ends a battle started by startBattle, whose battlePortal is needed here. Each hero loses
    * effects and battle offsets, followers are hidden again, fallen heroes return with 1 life
    * (full life when healAfterBattle is set) and command 6 restores the walking state.
    */
   public static void endBattle(boolean won) {
      BattleScreen.configureBattle(false, 0);

      for(int i = 0; i < slotCounts[0]; ++i) {
         clearParty(1);
         BattleUnit member = unitSlots[0][i];
         member.clearActiveEffects();
         member.battleOffsetX = 0;
         member.battleOffsetY = 0;
         member.battleMoving = false;
         member.battleFlag = 0;
         if(i > 0) {
            member.updateEnabled = false;
            member.visible = false;
         }

         if(member.attributes[9] <= 0) {
            member.setAttribute(9, 1);
         }

         if(healAfterBattle) {
            member.setAttribute(9, member.attributes[10]);
         }

         member.runCommand(6);
         member.animPlaying = false;
      }

      // The warp mainly restores the map portal's camera area; the leader's position is then
      // replaced by the saved return point.
      warpToPortal(battlePortal.frameSet);
      battlePlayer.setFrame((battlePlayer.frameSet & ~3) + battleDirection, 15);
      battlePlayer.setPixelPos(battleReturnX, battleReturnY, true);
      TileMap.setLocked(false);
      TileMap.updateCamera(battleReturnX, battleReturnY);
      BattleScreen.restoreMapView();
      returnPointSaved = false;
      encounterPending = false;
      BattleScreen.resetState();
   }

   /**
    * True when no member in the used slots has life left, including for an empty team.
    */
   public static boolean isTeamDefeated(int team) {
      BattleUnit[] members = unitSlots[team];

      for(int i = 0; i < slotCounts[team] && members[i] != null; ++i) {
         if(members[i].attributes[9] > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * True as soon as any member in the used slots has no life left.
    */
   public static boolean hasFallenMember(int team) {
      BattleUnit[] members = unitSlots[team];

      for(int i = 0; i < slotCounts[team] && members[i] != null; ++i) {
         if(members[i].attributes[9] <= 0) {
            return true;
         }
      }

      return false;
   }

   public static BattleUnit getUnit(int team, int index) {
      return unitSlots[team][index];
   }

   /**
    * Steps through the team by step, wrapping with the team count; anyUnit returns the first
    * neighbour regardless of life. Otherwise the loop only ends on a living member, so at least
    * one must be alive.
    */
   public static int findNextAlive(int team, int index, int step, boolean anyUnit) {
      if(step == 0) {
         return index;
      } else {
         BattleUnit member;

         do {
            index = MathUtil.wrapIndex(index + step, slotCounts[team]);
            if(anyUnit) {
               return index;
            }

            member = unitSlots[team][index];
         } while(member.attributes[9] <= 0);

         return index;
      }
   }

   /**
    * Starting one before a random slot makes that slot the first candidate, so the pick is random
    * among living units with ties going to the next living one; the chosen index is also stored in
    * selTarget.
    */
   public static BattleUnit selectRandomUnit(int team, boolean unused) {
      BattleScreen.selTarget = findNextAlive(team, randomBelow(slotCounts[team]) - 1, 1, false);
      return unitSlots[team][BattleScreen.selTarget];
   }

   /**
    * Index of the first living member, or 0 when none is alive.
    */
   public static int findFirstAlive(int team, boolean unused) {
      BattleUnit[] members = unitSlots[team];

      for(int i = 0; i < slotCounts[team] && members[i] != null; ++i) {
         if(members[i].attributes[9] > 0) {
            return i;
         }
      }

      return 0;
   }

   public static void clearDamage(int team) {
      for(int i = 0; i < slotCounts[team]; ++i) {
         unitSlots[team][i].damage = 0;
         unitSlots[team][i].lastOpcode = 0;
      }
   }

   /**
    * Moves every party member right by 2048 in fixed-point coordinates.
    */
   public static void shiftParty(int unused1, int unused2, int unused3) {
      for(int i = 0; i < slotCounts[0]; ++i) {
         AnimPlayer member = unitSlots[0][i];
         member.setPos(member.fixX + 2048, member.fixY, false);
      }
   }

   /**
    * Living heroes run command 7 and lose speed, effects, per-turn flags and any reflect visual;
    * fallen heroes are left as they are.
    */
   public static void clearAliveEffects(int unused1, int unused2) {
      for(int i = 0; i < slotCounts[0]; ++i) {
         if(unitSlots[0][i].attributes[9] > 0) {
            unitSlots[0][i].runCommand(7);
            unitSlots[0][i].speed = 0;

            for(int j = 0; j < 3; ++j) {
               unitSlots[0][i].buff[j] = 0;
               unitSlots[0][i].debuff[j] = 0;
            }

            unitSlots[0][i].isSleeping = false;
            unitSlots[0][i].isRooted = false;
            unitSlots[0][i].isSkillLocked = false;
            unitSlots[0][i].isPoisoned = false;
            unitSlots[0][i].damage = 0;
            unitSlots[0][i].lastOpcode = 0;
            unitSlots[0][i].clearStatModifiers();
            unitSlots[0][i].reflecting = false;
            if(unitSlots[0][i].reflectEffect != null) {
               unitSlots[0][i].reflectEffect.deactivateNow(false);
            }
            unitSlots[0][i].reflectEffect = null;
         }
      }
   }

   /**
    * Adds the two reward values of each enemy with a reward row, then for every task in the log
    * gives one drop per matching enemy while the player still needs that item. Each row of
    * taskDrops is a task id followed by triples of enemy kind, item id and count needed.
    */
   public static void computeBattleRewards() {
      rewardItemCount = 0;
      int length = battleRewards.length;

      for(int i = 0; i < length; ++i) {
         battleRewards[i] = 0;
      }

      BattleUnit[] enemies = unitSlots[1];

      for(int index = 0; index < slotCounts[1]; ++index) {
         // For enemies attribute 1 holds the reward row from their template; a negative value
         // gives nothing.
         short rewardID = enemies[index].attributes[1];
         if(rewardID >= 0) {
            short[] reward = GameTables.rewardTable[rewardID];
            battleRewards[0] += reward[0];
            battleRewards[1] += reward[1];
            int tableCount = GameTables.taskDrops.length;

            for(int t = 0; t < tableCount; ++t) {
               if(hasTaskInLog(GameTables.taskDrops[t][0])) {
                  int entries = (GameTables.taskDrops[t].length - 1) / 3;

                  for(int n = 0; n < entries; ++n) {
                     if(unitSlots[1][index].kind == GameTables.taskDrops[t][n * 3 + 1] && itemCounts[GameTables.taskDrops[t][n * 3 + 2]] < GameTables.taskDrops[t][n * 3 + 3]) {
                        // Items are stored as id/count pairs from index 2 on.
                        int end = (rewardItemCount << 1) + 2;
                        int slot;
                        for(slot = 2; slot < end; slot += 2) {
                           if(itemCounts[GameTables.taskDrops[t][n * 3 + 2]] + battleRewards[slot + 1] == GameTables.taskDrops[t][n * 3 + 3]) {
                              slot = -1;
                              break;
                           }

                           if(battleRewards[slot] == GameTables.taskDrops[t][n * 3 + 2]) {
                              ++battleRewards[slot + 1];
                              slot = -1;
                              break;
                           }
                        }

                        // slot stays positive only when the scan found neither a stacking pair nor
                        // a reached target, so a new pair starts at the end with count 1.
                        if(slot > 0) {
                           battleRewards[end] = GameTables.taskDrops[t][n * 3 + 2];
                           battleRewards[end + 1] = 1;
                           // Stops at three pairs, which fill the eight entries of battleRewards.
                           if(++rewardItemCount >= 3) {
                              return;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Scans the template's pairs from index 36 for the given level and returns the value after it,
    * or -1 when none matches.
    */
   public final int findSkillValue(int level) {
      short[] template = GameTables.statTemplates[this.attributes[36]];

      for(int i = 36; i < template.length; i += 2) {
         if(template[i] == level) {
            return template[i + 1];
         }
      }

      return -1;
   }

   /**
    * True when the template has an entry 36 with its lowest bit set.
    */
   public final boolean hasFixedEncounter(int unused1, int unused2) {
      short[] template;
      if((template = GameTables.statTemplates[this.attributes[36]]).length > 36 && (template[36] & 1) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Breaks text into fixed-length lines sized from the screen width less 20, using one reference
    * glyph's width. With a 240-pixel screen and a 12-pixel glyph that is 18 characters, so 40
    * characters become lines of 18, 18 and 4; an empty string gives no lines.
    */
   private static String[] wrapText(String text) {
      int perLine = (GameCanvas.screenWidth - 20) / GameCanvas.font.stringWidth("\u6e38");
      int lines;
      if(text.length() % perLine == 0) {
         lines = text.length() / perLine;
      } else {
         lines = text.length() / perLine + 1;
      }

      String[] result = new String[lines];

      for(int i = 0; i < lines; ++i) {
         if(i < lines - 1) {
            result[i] = text.substring(i * perLine, (i + 1) * perLine);
         } else {
            result[i] = text.substring(i * perLine, text.length());
         }
      }

      return result;
   }

   /**
    * Splits at each '+', dropping the separators, and wraps every paragraph with wrapText: "ab+cd"
    * yields "ab" and "cd". An empty paragraph from a doubled '+' wraps to no lines and disappears.
    */
   public static String[] splitText(String text) {
      Vector parts = new Vector();
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         if(text.charAt(i) != '+') {
            buffer.append(text.charAt(i));
         }

         if(text.charAt(i) == '+' || i == text.length() - 1) {
            parts.addElement(buffer.toString());
            buffer = new StringBuffer();
         }
      }

      String[] paragraphs = new String[parts.size()];

      for(int i = 0; i < paragraphs.length; ++i) {
         paragraphs[i] = (String)parts.elementAt(i);
      }

      parts.removeAllElements();

      for(int i = 0; i < paragraphs.length; ++i) {
         String[] lines = wrapText(paragraphs[i]);

         for(int j = 0; j < lines.length; ++j) {
            parts.addElement(lines[j]);
         }
      }

      String[] result = new String[parts.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)parts.elementAt(i);
      }

      return result;
   }

   private boolean needsConfirm(int scriptID) {
      for(int i = 0; i < this.confirmScripts.length; ++i) {
         if(this.confirmScripts[i] == scriptID) {
            return true;
         }
      }

      return false;
   }

   // Returns the offset from start to the given occurrence of value, or 0.
   private int findIndex(short[] script, int start, int value, int wanted) {
      // The element at start counts as offset 0, so a match there is the first occurrence; script
      // words pass their own position, and word 1033 asks for occurrence 2 because its own operand
      // is the first match.
      this.occurrence = 1;
      int i = start;

      for(int offset = 0; i < script.length; ++offset) {
         if(script[i] == value) {
            if(this.occurrence == wanted) {
               return offset;
            }

            ++this.occurrence;
         }

         ++i;
      }

      return 0;
   }

   private void runScript() {
      // A waiting runner starts when the leader overlaps its bounds: confirm ids need key 32772
      // while no script holds the lock, other ids need nothing.
      if(this.actionState == 0) {
         boolean triggered = false;
         if(MathUtil.rectsOverlap(this.bounds, battlePlayer.hitBoxA)) {
            if(this.needsConfirm(this.frameSet) && GameCanvas.wasKeyPressed(32772) && !scriptLocked) {
               triggered = true;
            }

            if(!this.needsConfirm(this.frameSet)) {
               triggered = true;
            }
         }

         // A runner whose own flag bit is set stays idle, so setting that bit with script word 25
         // keeps the script from starting again.
         if(!MathUtil.rectsOverlap(this.bounds, battlePlayer.hitBoxA) || isFlagSet(this.frameSet) || !triggered) {
            return;
         }

         this.actionState = 1;
         this.lastOpcode = -1;
         scriptLocked = true;
         this.state = 3;
      }

      // Each word sets step to its own length and may clear advance; without advance the counter
      // stays put and the same word runs again next update, while clearing running advances first
      // and then stops until the next update.
      boolean running = true;
      int step = 1;

      while(running) {
         boolean advance = true;
         switch(this.commandData[this.counter]) {
         case -1:
            this.deactivateNow(false);
            scriptLocked = false;
            advance = false;
            break;
         // Word 0 (actor, command, facing): after walking or turning commands 6, 10, 11 and 17 the
         // facing is set to the given direction, or kept from before the command when that is
         // negative.
         case 0: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               int direction = actor.frameSet & 3;
               actor.runCommand(this.commandData[this.counter + 2]);
               if(this.commandData[this.counter + 2] == 11 || this.commandData[this.counter + 2] == 10 || this.commandData[this.counter + 2] == 6
                     || this.commandData[this.counter + 2] == 17) {
                  if(this.commandData[this.counter + 3] >= 0) {
                     actor.setFrame((actor.frameSet & ~3) + this.commandData[this.counter + 3], 15);
                  } else {
                     actor.setFrame((actor.frameSet & ~3) + direction, 15);
                  }
               }
            }

            step = 4;
            break;
         }
         // Word 1 waits the given number of updates: idleCount is reset only when the previous
         // word was not 1, and lastOpcode is written even while waiting, so later updates keep
         // counting.
         case 1:
            if(this.lastOpcode != 1) {
               this.idleCount = 0;
            }

            if(this.idleCount < this.commandData[this.counter + 1]) {
               advance = false;
            }

            step = 2;
            break;
         // Word 2 spawns a unit of the kind, arguments and position given and stores the first
         // operand as its index so later words can find it.
         case 2: {
            BattleUnit spawned = (BattleUnit)GameObject.spawn(this.commandData[this.counter + 2], this.commandData[this.counter + 3], this.commandData[this.counter + 4], this.commandData[this.counter + 5]);
            spawned.index = this.commandData[this.counter + 1];
            step = 6;
            break;
         }
         case 3: {
            AnimPlayer actor;
            if((actor = GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.setPixelPos(this.commandData[this.counter + 2], this.commandData[this.counter + 3], true);
            }

            step = 4;
            break;
         }
         case 4: {
            GameObject actor;
            if((actor = GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.deactivateNow(false);
            }

            step = 2;
            break;
         }
         // Word 5 opens a conversation and ends this update's run once the counter has moved past
         // it.
         case 5:
            BattleScreen.openConversation(this.commandData[this.counter + 1]);
            running = false;
            step = 2;
            break;
         case 6:
            eventFlags[this.commandData[this.counter + 1]] = (byte)this.commandData[this.counter + 2];
            step = 3;
            break;
         // Word 7 (enemy, heal flag, no-escape flag) starts a battle with that actor; word 8 waits
         // until the battle and its transition are over and then restores both flags.
         case 7: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.requestBattle();
            }

            if(this.commandData[this.counter + 2] == 1) {
               healAfterBattle = true;
            }

            if(this.commandData[this.counter + 3] == 1) {
               canEscape = false;
            }

            step = 4;
            break;
         }
         case 8:
            if(!BattleScreen.battleActive && BattleScreen.transitionPhase < 0) {
               healAfterBattle = false;
               canEscape = true;
            } else {
               advance = false;
            }

            step = 1;
            break;
         // Word 9 logs a task, counts it in eventFlags[127] and announces it.
         case 9: {
            short task = this.commandData[this.counter + 1];
            ++eventFlags[127];
            taskList.addElement(new Integer(task));
            BattleScreen.showTaskUpdate(task);
            step = 2;
            break;
         }
         // Word 10 (actor, x, walk mode) walks the actor horizontally: within one step of x it
         // snaps there and continues; otherwise a stopped actor starts command 16 (mode 0) or 10
         // and faces left or right, and the script waits.
         case 10: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               if(Math.abs(actor.posX - this.commandData[this.counter + 2]) <= Math.abs(actor.stepX)) {
                  actor.setPixelPos(this.commandData[this.counter + 2], actor.posY, true);
               } else {
                  if(actor.stepX == 0) {
                     if(this.commandData[this.counter + 3] == 0) {
                        actor.runCommand(16);
                     } else {
                        actor.runCommand(10);
                     }

                     actor.setFrame(actor.frameSet + (actor.posX > this.commandData[this.counter + 2]?0:1), 15);
                  }

                  advance = false;
               }
            }

            step = 4;
            break;
         }
         // Word 11 does the same vertically, facing up (3) or down (2).
         case 11: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               if(Math.abs(actor.posY - this.commandData[this.counter + 2]) <= Math.abs(actor.stepY)) {
                  actor.setPixelPos(actor.posX, this.commandData[this.counter + 2], true);
               } else {
                  if(actor.stepY == 0) {
                     if(this.commandData[this.counter + 3] == 0) {
                        actor.runCommand(16);
                     } else {
                        actor.runCommand(10);
                     }

                     actor.setFrame(actor.frameSet + (actor.posY > this.commandData[this.counter + 2]?3:2), 15);
                  }

                  advance = false;
               }
            }

            step = 4;
            break;
         }
         // Word 12 drops the camera's target; a negative first operand pans toward actor operand 2
         // over that many steps, otherwise toward the coordinates in operands 2 and 3.
         case 12:
            TileMap.target = null;
            if(this.commandData[this.counter + 1] < 0) {
               TileMap.followSteps = -this.commandData[this.counter + 1];
               AnimPlayer focus;
               if((focus = GameObject.acquire(this.commandData[this.counter + 2])) != null) {
                  TileMap.moveCameraTo(focus.posX, focus.posY);
               }
            } else {
               TileMap.followSteps = this.commandData[this.counter + 1];
               TileMap.moveCameraTo(this.commandData[this.counter + 2], this.commandData[this.counter + 3]);
            }

            step = 4;
            break;
         // Word 13 keeps updating the camera toward the point until the pan's remaining steps run
         // out; word 14 sets a new camera target.
         case 13:
            TileMap.updateCamera(this.commandData[this.counter + 1], this.commandData[this.counter + 2]);
            if(TileMap.followSteps > 0) {
               advance = false;
            }

            step = 1;
            break;
         case 14:
            TileMap.target = GameObject.acquire(this.commandData[this.counter + 1]);
            step = 2;
            break;
         case 15: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.joinParty(this.commandData[this.counter + 2]);
            }

            step = 3;
            break;
         }
         case 16:
            BattleScreen.timedMessage = true;
            BattleScreen.idleTicks = 0;
            if(this.commandData[this.counter + 2] < 0) {
               BattleScreen.showTitledMessage(BattleScreen.labels[this.commandData[this.counter + 1]], null);
            } else {
               BattleScreen.showTitledMessage(BattleScreen.labels[this.commandData[this.counter + 1]], BattleScreen.labels[this.commandData[this.counter + 2]]);
            }

            running = false;
            step = 3;
            break;
         // Word 17 teleports the leader: a valid map loads with pendingPortal 9999 so onMapLoaded
         // won't move the leader again, any other value calls warpToPortal(9999).
         case 17: {
            short destMap = this.commandData[this.counter + 1];
            short destX = this.commandData[this.counter + 2];
            short destY = this.commandData[this.counter + 3];
            if(destMap >= 0 && destMap <= BattleScreen.levelCount) {
               TileMap.loadMap(destMap);
               pendingPortal = 9999;
               battlePlayer.setPixelPos(destX, destY, true);
            } else {
               warpToPortal(9999);
            }

            step = 4;
            break;
         }
         case 18: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.leaveParty(this.commandData[this.counter + 2]);
            }

            step = 3;
            break;
         }
         case 19:
            TileMap.loadMap(this.commandData[this.counter + 1]);
            step = 2;
            break;
         // Word 20 saves with the leader at the given position, so loading that save starts there,
         // then puts the leader back.
         case 20: {
            // Auto-save at the given position, then restore the player.
            int oldX = battlePlayer.posX;
            int oldY = battlePlayer.posY;
            battlePlayer.setPixelPos(this.commandData[this.counter + 1], this.commandData[this.counter + 2], false);
            saveGame(BattleScreen.saveRecordNames[0], 2);
            battlePlayer.setPixelPos(oldX, oldY, false);
            BattleScreen.showMessage("\u81ea\u52a8\u4fdd\u5b58\u6e38\u620f\u5b8c\u6210");
            running = false;
            step = 3;
            break;
         }
         case 21: {
            AnimPlayer focus;
            if((focus = GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               TileMap.updateCamera(focus.posX, focus.posY);
               if(TileMap.followSteps > 0) {
                  advance = false;
               }
            }

            step = 2;
            break;
         }
         case 22: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.waitCount = this.commandData[this.counter + 2];
            }

            step = 3;
            break;
         }
         case 23: {
            GameObject area;
            if((area = GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               area.bounds[0] = this.commandData[this.counter + 2];
               area.bounds[1] = this.commandData[this.counter + 3];
               area.bounds[2] = this.commandData[this.counter + 4];
               area.bounds[3] = this.commandData[this.counter + 5];
            }

            step = 6;
            break;
         }
         // Word 24 with item 0 changes money, floored at 0; other items go through addItemCount. A
         // message shows the gain or loss and the run stops for this update.
         case 24:
            if(this.commandData[this.counter + 1] == 0) {
               if((money += this.commandData[this.counter + 2]) < 0) {
                  money = 0;
               }

               if(this.commandData[this.counter + 2] > 0) {
                  BattleScreen.showMessage("\u83b7\u5f97 " + this.commandData[this.counter + 2] + "\u4e24");
               } else if(this.commandData[this.counter + 2] < 0) {
                  BattleScreen.showMessage("\u5931\u53bb " + -this.commandData[this.counter + 2] + "\u4e24");
               }
            } else {
               addItemCount(this.commandData[this.counter + 1], this.commandData[this.counter + 2]);
               if(this.commandData[this.counter + 2] > 0) {
                  BattleScreen.showMessage("\u83b7\u5f97 " + BattleScreen.getLabel(this.commandData[this.counter + 1] * 14) + " x " + this.commandData[this.counter + 2]);
               } else if(this.commandData[this.counter + 2] < 0) {
                  BattleScreen.showMessage("\u5931\u53bb " + BattleScreen.getLabel(this.commandData[this.counter + 1] * 14) + " x " + -this.commandData[this.counter + 2]);
               }
            }

            running = false;
            step = 3;
            break;
         case 25: {
            short flag = this.commandData[this.counter + 1];
            short value = this.commandData[this.counter + 2];
            // Flag 19 sets or clears bit 3 of byte 2.
            int bit = flag & 7;
            int index = flag - bit >> 3;
            int mask = 1 << bit;
            if(value == 0) {
               eventFlags[index] &= ~mask;
            } else {
               eventFlags[index] |= mask;
            }

            step = 3;
            break;
         }
         // Word 26 ends the script but rearms the runner at counter 0, so it can trigger again.
         case 26:
            this.actionState = 0;
            this.counter = 0;
            scriptLocked = false;
            advance = false;
            this.state = 0;
            break;
         case 27: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.attributes[0] = this.commandData[this.counter + 2];
               actor.recalculateStats(false, true);
            }

            step = 3;
            break;
         }
         // Word 28 (actor, x, y, steps, frame) moves the actor in the given number of updates: the
         // first run sets the velocity and each later run counts down until the last snaps it onto
         // the target.
         case 28: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null && this.commandData[this.counter + 4] > 0) {
               if(this.stepCount == 0) {
                  this.stepCount = this.commandData[this.counter + 4];
                  actor.runCommand(10);
                  actor.setFrame(this.commandData[this.counter + 5], 15);
                  // Velocities carry 8 fractional bits: 40 pixels over 10 steps gives (40 << 8) /
                  // 10 = 1024 per update.
                  actor.setMoveX((this.commandData[this.counter + 2] - actor.posX << 8) / this.stepCount);
                  actor.setMoveY((this.commandData[this.counter + 3] - actor.posY << 8) / this.stepCount);
                  advance = false;
               } else if(--this.stepCount == 0) {
                  actor.setPixelPos(this.commandData[this.counter + 2], this.commandData[this.counter + 3], true);
               } else {
                  advance = false;
               }
            }

            step = 6;
            break;
         }
         case 29: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               if(this.commandData[this.counter + 2] > 0) {
                  actor.addOwnSkill(this.commandData[this.counter + 2]);
               }

               if(this.commandData[this.counter + 3] > 0) {
                  actor.addSkill(this.commandData[this.counter + 3]);
               }
            }

            step = 4;
            break;
         }
         case 30: {
            GameObject actor;
            if((actor = GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.visible = this.commandData[this.counter + 2] > 0;
            }

            step = 3;
            break;
         }
         case 31: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null && nearestNpc != null) {
               cursor.visible = true;
               cursor.setFrame(this.commandData[this.counter + 2], 1024);
               cursor.setPixelPos(nearestNpc.posX, nearestNpc.posY, false);
            }

            step = 3;
            break;
         }
         case 32:
            BattleScreen.creditsRolling = true;
            if(this.commandData[this.counter + 1] != -1) {
               BattleScreen.creditsLogo = GameCanvas.loadImage(this.imagePaths[this.commandData[this.counter + 1]]);
            } else {
               BattleScreen.creditsLogo = null;
            }

            BattleScreen.creditsLines = splitText(storyTexts[this.commandData[this.counter + 2]]);
            BattleScreen.creditsScroll = GameCanvas.screenHeight;
            step = 3;
            break;
         // Word 34 removes the given own skill and treasure skill from an actor, lowering each
         // count, then compacts both lists so entries 5, 0, 9 become 5, 9, 0.
         case 34: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               for(int i = 0; i < 24; ++i) {
                  if(this.commandData[this.counter + 2] > 0 && this.commandData[this.counter + 2] == actor.attributes[i + 38]) {
                     actor.attributes[i + 38] = 0;
                     --actor.attributes[37];
                  }

                  if(this.commandData[this.counter + 3] > 0 && this.commandData[this.counter + 3] == actor.treasureSkills[i + 1]) {
                     actor.treasureSkills[i + 1] = 0;
                     --actor.treasureSkills[0];
                  }
               }

               // Compact the remaining entries to the front.
               int[] items = new int[24];
               int[] skills = new int[24];
               int itemCount = 0;
               int skillCount = 0;

               for(int i = 0; i < 24; ++i) {
                  if(actor.attributes[i + 38] != 0) {
                     items[itemCount++] = actor.attributes[i + 38];
                     actor.attributes[i + 38] = 0;
                  }

                  if(actor.treasureSkills[i + 1] != 0) {
                     skills[skillCount++] = actor.treasureSkills[i + 1];
                     actor.treasureSkills[i + 1] = 0;
                  }
               }

               if(itemCount > 0) {
                  for(int i = 0; i < 24; ++i) {
                     actor.attributes[i + 38] = (short)items[i];
                  }
               }

               if(skillCount > 0) {
                  for(int i = 0; i < 24; ++i) {
                     actor.treasureSkills[i + 1] = (short)skills[i];
                  }
               }
            }

            step = 4;
            break;
         }
         case 35:
            battlePlayer.trainSkill(this.commandData[this.counter + 1]);
            step = 3;
            break;
         // Words 36 and 37 walk an actor vertically or horizontally to an offset from another
         // unit's position, the same way words 11 and 10 do.
         case 36: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            BattleUnit anchor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 2]);
            int destY = anchor.posY + this.commandData[this.counter + 3];
            if(actor != null) {
               if(Math.abs(actor.posY - destY) <= Math.abs(actor.stepY)) {
                  actor.setPixelPos(actor.posX, destY, true);
               } else {
                  if(actor.stepY == 0) {
                     actor.runCommand(10);
                     actor.setFrame(actor.frameSet + (actor.posY > destY?3:2), 15);
                  }

                  advance = false;
               }
            }

            step = 4;
            break;
         }
         case 37: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            BattleUnit anchor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 2]);
            int destX = anchor.posX + this.commandData[this.counter + 3];
            if(actor != null) {
               if(Math.abs(actor.posX - destX) <= Math.abs(actor.stepX)) {
                  actor.setPixelPos(destX, actor.posY, true);
               } else {
                  if(actor.stepX == 0) {
                     actor.runCommand(10);
                     actor.setFrame(actor.frameSet + (actor.posX > destX?0:1), 15);
                  }

                  advance = false;
               }
            }

            step = 4;
            break;
         }
         // Word 38 builds the background colour from three 0..255 components and starts a flash;
         // words 39 to 41 stop the flash and start or stop the shake.
         case 38: {
            short red = this.commandData[this.counter + 1];
            short green = this.commandData[this.counter + 2];
            short blue = this.commandData[this.counter + 3];
            TileMap.backgroundColor = red << 16 | green << 8 | blue;
            TileMap.startFlash();
            step = 4;
            break;
         }
         case 39:
            TileMap.stopFlash();
            step = 1;
            break;
         case 40:
            TileMap.startShake();
            step = 1;
            break;
         case 41:
            TileMap.stopShake();
            step = 1;
            break;
         case 42:
            // Word 42 stores the shop's stock row and page before switching to scene 16.
            shopStockRow = (byte)this.commandData[this.counter + 1];
            shopPage = (byte)this.commandData[this.counter + 2];
            BattleScreen.switchScene(16);
            step = 3;
            break;
         case 1001: {
            // Compare an item count (0 = money); on failure skip to the matching 1003.
            int skip = 0;
            // Operands: item id (0 for money), comparison and amount; 61 passes on at least the
            // amount, 62 on more than it and 60 on less. A failure moves the counter to the next
            // 1003, which then steps over itself.
            if(this.commandData[this.counter + 2] == 61) {
               if(getItemCount(this.commandData[this.counter + 1]) >= this.commandData[this.counter + 3]) {
                  skip = 4;
               } else {
                  for(int i = this.counter; this.commandData[i] != 1003; ++i) {
                     ++skip;
                  }
               }
            }

            if(this.commandData[this.counter + 2] == 62) {
               if(getItemCount(this.commandData[this.counter + 1]) > this.commandData[this.counter + 3]) {
                  skip = 4;
               } else {
                  for(int i = this.counter; this.commandData[i] != 1003; ++i) {
                     ++skip;
                  }
               }
            }

            if(this.commandData[this.counter + 2] == 60) {
               if(getItemCount(this.commandData[this.counter + 1]) < this.commandData[this.counter + 3]) {
                  skip = 4;
               } else {
                  for(int i = this.counter; this.commandData[i] != 1003; ++i) {
                     ++skip;
                  }
               }
            }

            step = skip;
            break;
         }
         // Word 1002 continues when its variable is 0 and otherwise jumps to the 1004 marker whose
         // position among later markers equals the variable, so a value of 2 lands on the second
         // one.
         case 1002:
            if(scriptVars[this.commandData[this.counter + 1]] == 0) {
               step = 2;
               break;
            }

            step = this.findIndex(this.commandData, this.counter, 1004, scriptVars[this.commandData[this.counter + 1]]);
            break;
         case 1003:
            step = 1;
            break;
         case 1004:
            step = 1;
            break;
         case 1005:
            BattleScreen.menuLocked = true;
            step = 1;
            break;
         case 1006:
            BattleScreen.menuLocked = false;
            step = 1;
            break;
         case 1007: {
            short index = this.commandData[this.counter + 1];
            byte value = (byte)this.commandData[this.counter + 2];
            scriptVars[index] = value;
            step = 3;
            break;
         }
         case 1010:
            BattleScreen.showChoiceMessage(BattleScreen.labels[this.commandData[this.counter + 1]], BattleScreen.labels[this.commandData[this.counter + 2]], BattleScreen.labels[this.commandData[this.counter + 3]], -2);
            running = false;
            step = 4;
            break;
         case 1011: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            BattleUnit other;
            if((other = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 2])) != null && actor != null) {
               actor.faceTowards(other);
            }

            step = 3;
            break;
         }
         case 1012: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            actor.toggleMirror();
            step = 2;
            break;
         }
         // Word 1011 turns one actor toward another when both exist; word 1012 flips an actor's
         // mirror flag.
         case 1013: {
            BattleUnit player = battlePlayer;
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            // Word 1013 continues when the actor is within 40 pixels of the leader, optionally
            // stopping it and turning the leader to it; otherwise it jumps to the next 1014.
            if(MathUtil.approxMagnitude(actor.posX - player.posX, actor.posY - player.posY) < 40) {
               if(this.commandData[this.counter + 2] == 1) {
                  actor.stopMoving();
                  player.faceTowards(actor);
               }

               step = 3;
               break;
            }

            step = this.findIndex(this.commandData, this.counter, 1014, 1);
            break;
         }
         case 1014:
            step = 1;
            break;
         case 1015:
            removeTask(this.commandData[this.counter + 1]);
            step = 2;
            break;
         // Words 1016, 1031 and 1032 form an if-else on talkIndex: index 0 runs the block after
         // 1016 and skips from 1031 to 1032, any other index jumps to 1031 and runs the block
         // after it.
         case 1016:
            if(BattleScreen.talkIndex == 0) {
               step = 1;
               branchTaken = true;
               break;
            }

            step = this.findIndex(this.commandData, this.counter, 1031, 1);
            branchTaken = false;
            break;
         case 1017:
            BattleScreen.isRaining = true;
            step = 1;
            break;
         case 1018:
            BattleScreen.isRaining = false;
            step = 1;
            break;
         case 1019:
            BattleScreen.isTinted = true;
            step = 1;
            break;
         case 1020:
            BattleScreen.pixelBuffer = null;
            BattleScreen.isTinted = false;
            step = 1;
            break;
         case 1021:
            BattleScreen.showMessage("\u5f97\u5230\u7ecf\u9a8c:" + this.commandData[this.counter + 1]);

            for(int i = 0; i < unitSlots[0].length; ++i) {
               if(unitSlots[0][i] != null) {
                  unitSlots[0][i].gainExperience(this.commandData[this.counter + 1]);
               }
            }

            running = false;
            step = 2;
            break;
         case 1022:
            walkEnabled = true;
            step = 1;
            break;
         case 1023:
            walkEnabled = false;
            step = 1;
            break;
         case 1024: {
            short slot = this.commandData[this.counter + 1];
            saveGame(BattleScreen.saveRecordNames[slot], 2);
            saveTasks(BattleScreen.saveRecordNames[slot]);
            BattleScreen.savePersonState(BattleScreen.saveRecordNames[slot]);
            step = 2;
            break;
         }
         case 1030: {
            String question = BattleScreen.labels[this.commandData[this.counter + 1]];
            String answer1 = BattleScreen.labels[this.commandData[this.counter + 2]];
            String answer2 = BattleScreen.labels[this.commandData[this.counter + 3]];
            short mode = this.commandData[this.counter + 4];
            BattleScreen.cursorPos[0] = this.commandData[this.counter + 5];
            BattleScreen.cursorPos[1] = this.commandData[this.counter + 6];
            BattleScreen.showChoiceMessage(question, answer1, answer2, mode);
            running = false;
            step = 7;
            break;
         }
         case 1031:
            if(branchTaken) {
               branchTaken = false;
               step = this.findIndex(this.commandData, this.counter, 1032, 1);
               break;
            }

            step = 1;
            break;
         case 1032:
            branchTaken = false;
            step = 1;
            break;
         case 1033:
            // Word 1033 jumps to the next occurrence of its operand after the operand itself.
            step = this.findIndex(this.commandData, this.counter, this.commandData[this.counter + 1], 2);
            break;
         case 1034: {
            // Word 1034 marks the nearest chest's event byte and the whole level as cleared.
            int chest = nearestNpc.frameSet - 1;
            eventFlags[chest + 32] = 16;
            mapChestsCleared[BattleScreen.currentLevel] = 1;
            step = 1;
            break;
         }
         case 1036:
            BattleScreen.isPurchased = true;
            step = 1;
            break;
         case 1037:
            // Word 1037 continues when nothing was purchased; otherwise it shows a message, jumps
            // to the given occurrence of the given value and stops for this update.
            if(BattleScreen.isPurchased) {
               BattleScreen.showMessage("\u5df2\u7ecf\u8d2d\u4e70\u8fc7\u6e38\u620f\u4e0d\u9047\u654c\u529f\u80fd!");
               step = this.findIndex(this.commandData, this.counter, this.commandData[this.counter + 1], this.commandData[this.counter + 2]);
               running = false;
               break;
            }

            step = 3;
            break;
         case 1038: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            // The first operand is both the actor id and the 1-based snapshot slot.
            short slot = this.commandData[this.counter + 1];
            short[] stats = actor.attributes;
            short[] levels = actor.levelState;
            if(stats != null) {
               System.arraycopy(stats, 0, savedStats[slot - 1], 0, stats.length);
               savedStats[slot - 1][stats.length] = levels[0];
               savedStats[slot - 1][stats.length + 1] = levels[1];
               savedStats[slot - 1][stats.length + 2] = levels[2];
            }

            step = 2;
            break;
         }
         // Word 1039 restores an actor from snapshot slot operand 2 and recalculates its stats
         // keeping current life.
         case 1039: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            actor.restoreState(savedStats[this.commandData[this.counter + 2] - 1]);
            actor.recalculateStats(true, true);
            step = 3;
            break;
         }
         case 1040:
            if(BattleScreen.creditsRolling) {
               advance = false;
               break;
            }

            step = 1;
            break;
         case 1041:
            BattleScreen.fading = true;
            if(this.commandData[this.counter + 1] != -1) {
               System.out.println("tttt");
               BattleScreen.creditsLogo = GameCanvas.loadImage(this.imagePaths[this.commandData[this.counter + 1]]);
            } else {
               BattleScreen.creditsLogo = null;
            }

            step = 2;
            break;
         case 1042:
            BattleScreen.fading = false;
            BattleScreen.creditsLogo = null;
            step = 1;
            break;
         // Word 1043 waits until the actor's animation has finished.
         case 1043: {
            BattleUnit actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1]);
            if(!actor.finished) {
               advance = false;
            }

            step = 2;
            break;
         }
         case 1044: {
            AnimPlayer actor;
            if((actor = GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.setFrame(this.commandData[this.counter + 2], 15);
            }

            step = 3;
            break;
         }
         // Word 1045 runs the following block only when the task is in the log, otherwise it jumps
         // to the next 1046.
         case 1045: {
            int skip = 0;
            if(hasTaskInLog(this.commandData[this.counter + 1])) {
               skip = 2;
            } else {
               for(int i = this.counter; this.commandData[i] != 1046; ++i) {
                  ++skip;
               }
            }

            step = skip;
            break;
         }
         case 1046:
            step = 1;
            break;
         // Word 1047 sets the shake direction and waits until TileMap reports shaking.
         case 1047:
            TileMap.shakeDir = this.commandData[this.counter + 1];
            if(!TileMap.shaking) {
               advance = false;
            }

            step = 2;
            break;
         case 1048:
            TileMap.shakeDir = 2;
            step = 1;
            break;
         case 1049:
            TileMap.shakeTimer = 40;
            TileMap.shakeDir = 2;
            TileMap.shaking = false;
            step = 1;
            break;
         case 1050: {
            BattleUnit actor;
            if((actor = (BattleUnit)GameObject.acquire(this.commandData[this.counter + 1])) != null) {
               actor.initStats(this.commandData[this.counter + 2], 1);
            }

            step = 3;
            break;
         }
         case 1051:
            BattleScreen.unloadImage(this.commandData[this.counter + 1]);
            step = 2;
            break;
         default:
            break;
         }

         // The word is recorded as lastOpcode even when it didn't advance, which word 1 relies on.
         this.lastOpcode = this.commandData[this.counter];
         if(advance) {
            this.counter += step;
            this.stepCount = 0;
         } else {
            running = false;
         }
      }
   }

   /**
    * Compares each entry's string form with the id and removes matching entries.
    */
   private static void removeTask(int taskID) {
      for(int i = 0; i < taskList.size(); ++i) {
         if(taskID == Integer.parseInt(taskList.elementAt(i).toString())) {
            taskList.removeElementAt(i);
         }
      }
   }

   /**
    * Marks the chest's event byte with 1, pays the pair from chestRewards and shows frame 38,
    * which makes the chest remove itself once the dialog closes.
    */
   public static void giveReward(BattleUnit chest) {
      int index = chest.frameSet - 1;
      eventFlags[index + 32] = 1;
      int offset = index << 1;
      short count = chestRewards[offset + 1];
      short item;
      if((item = chestRewards[offset]) < 0) {
         int gold = -item;
         money += gold;
         BattleScreen.showMessage("\u83b7\u5f97:" + gold + "\u4e24");
      } else {
         addItemCount(item, count);
         BattleScreen.showMessage("\u83b7\u5f97:" + BattleScreen.getLabel(item * 14) + "x" + count);
      }

      chest.setFrame(38, 0);
   }

   public static void giveTreasure(BattleUnit chest) {
      treasureOpened = true;
      // treasureTable rows are four shorts (main item, extra item, extra count, money), so
      // frameSet 2 reads entries 8 to 11.
      int index = chest.frameSet << 2;
      eventFlags[chest.frameSet + 32] = 1;
      short mainItem = GameTables.treasureTable[index];
      short extraItem = GameTables.treasureTable[index + 1];
      short extraCount = GameTables.treasureTable[index + 2];
      short gold = GameTables.treasureTable[index + 3];
      // Frame 37 set at the end makes the chest remove itself once this dialog closes.
      addItemCount(mainItem, 1);
      addItemCount(extraItem, extraCount);
      money += gold;
      BattleScreen.messages[0] = "\u83b7\u5f97 " + BattleScreen.getLabel(mainItem * 14);
      BattleScreen.treasureLines[0] = "\u83b7\u5f97 " + BattleScreen.getLabel(extraItem * 14) + "x" + extraCount;
      BattleScreen.treasureLines[1] = "\u83b7\u5f97 " + gold + "\u91d1\u5e01";
      BattleScreen.openDialog(1, "\u606d\u559c\u83b7\u5f97", -1, false, 4);
      chest.setFrame(37, 0);
   }

   /**
    * Clears every event flag and script variable, including chest states and the task counter.
    */
   public static void resetEventData() {
      for(int i = 0; i < 128; ++i) {
         eventFlags[i] = 0;
      }

      for(int i = 0; i < scriptVars.length; ++i) {
         scriptVars[i] = 0;
      }
   }

   /**
    * Reads bit flag & 7 of byte flag >> 3: flag 13 is bit 5 of byte 1.
    */
   private static boolean isFlagSet(int flag) {
      int bit = flag & 7;
      if((eventFlags[flag - bit >> 3] & 1 << bit) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Parses each logged entry's string form and reports whether any equals the id.
    */
   private static boolean hasTaskInLog(int taskID) {
      boolean found = false;
      int[] tasks = new int[taskList.size()];

      for(int i = 0; i < taskList.size(); ++i) {
         tasks[i] = Integer.parseInt(taskList.elementAt(i).toString());
      }

      for(int i = 0; i < tasks.length; ++i) {
         if(tasks[i] == taskID) {
            found = true;
            break;
         }
      }

      return found;
   }
}
