/*
 * Plays whole battles in the running game through the Game helpers, with no mocks. Battle tests
 * start from startMap and walk the hero into the enemy of object 8, or use the fire key to start
 * script 7, then step frames until the battle opens and a command grid shows. Private static state
 * of BattleScreen and BattleUnit is read through Game.field, and private methods are run through
 * call, so outcomes can be checked without the screen. The game and its static state are shared by
 * every test, which is why each battle test starts by rebuilding the start map.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;

/** Battles on the start map: the enemy of entry 8 (kind 13) against kinds 15 and 16, and the rules they rest on. */
public class BattleTest
{
    /**
     * battleMode is private. The values these tests expect are 2 (a member's turn), 4 and 6
     * (choosing an attack or a skill target), 12 (choosing an item's target), 88 (the loss prompt)
     * and 99 (the reward pages).
     */
    static int mode() throws Exception
    {
        return ((Integer) Game.field(BattleScreen.class, null, "battleMode")).intValue();
    }

    /**
     * getDeclaredMethod finds only methods declared on c itself, not inherited ones. on is null
     * for a static method. Anything the method throws comes back wrapped in an
     * InvocationTargetException.
     */
    static Object call(Class c, Object on, String name, Class[] types, Object[] args) throws Exception
    {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(on, args);
    }

    /** A new game on the start map, the hero at (152, 320). */
    static void startMap() throws Exception
    {
        // newGame taps through the cover only when the scene is 0. The next three calls run
        // wherever an earlier test left the game, so every test starts in scene 7 on map 4.
        Game.newGame();
        BattleUnit.resetEventData();
        BattleScreen.switchScene(7);
        TileMap.loadMap(4);
        Game.frames(2);
    }

    /**
     * The hero's position when the chase ends, checked again after the battle to prove he is put
     * back on the same spot.
     */
    static int caughtX, caughtY;

    /** The hero walks right, then up into the enemy's box until it has caught him; returns once the arena is set. */
    static void meetTheEnemy() throws Exception
    {
        startMap();
        // 84 frames right, then 100 up, leave the hero inside the enemy's box. The loop then waits
        // up to 600 frames for transitionPhase to turn non-negative, which marks the start of the
        // battle transition.
        Game.hold(Game.RIGHT, 84);
        Game.hold(Game.UP, 100);
        for (int i = 0; i < 600 && BattleScreen.transitionPhase < 0; i++)
        {
            Game.frames(1);
        }
        assertEquals("the enemy chased the hero", 1, ((BattleUnit) GameObject.acquire(8)).actionState);
        // The position is read as soon as the transition starts, before the battle moves the party
        // into the arena.
        caughtX = BattleUnit.battlePlayer.posX;
        caughtY = BattleUnit.battlePlayer.posY;
        for (int i = 0; i < 30 && !BattleScreen.battleActive; i++)
        {
            Game.frames(1);
        }
        assertTrue("the battle opened", BattleScreen.battleActive);
    }

    /** The rest of the transition, then frames until a party member's command grid is open. */
    static void heroTurn() throws Exception
    {
        // All three conditions must hold at once: the transition is over, the mode is 2, and a
        // dialog is open. If 300 frames pass first, the dialogType assertion fails rather than the
        // loop.
        for (int i = 0; i < 300 && !(BattleScreen.transitionPhase < 0 && mode() == 2 && BattleScreen.dialogOpen); i++)
        {
            Game.frames(1);
        }
        assertEquals("the command grid", 5, ((Integer) Game.field(BattleScreen.class, null, "dialogType")).intValue());
    }

    static BattleUnit enemy(int i)
    {
        // Row 1 of unitSlots holds the enemies; row 0 holds the party, with the hero in [0][0].
        return BattleUnit.unitSlots[1][i];
    }

    @Test
    public void anEnemyChasesTheHeroAndAWonBattlePaysItsRewards() throws Exception
    {
        meetTheEnemy();
        BattleUnit hero = BattleUnit.battlePlayer;
        assertEquals("kind 13's fight", 15, enemy(0).kind);
        assertEquals(16, enemy(1).kind);
        assertEquals("stats from GameTables", GameTables.statTemplates[26][11], enemy(0).attributes[10]);
        // With speed 100 the hero acts first. Enemy HP of 1 and 0 means one attack on the first
        // enemy ends the fight.
        hero.speed = 100;
        enemy(0).setAttribute(9, 1);
        enemy(1).setAttribute(9, 0);
        heroTurn();
        Game.tap(Game.FIRE);
        assertEquals("attack: choose a target", 4, mode());
        Game.tap(Game.FIRE);
        for (int i = 0; i < 100 && mode() != 99; i++)
        {
            Game.frames(1);
        }
        assertEquals("won: the reward pages", 99, mode());
        // Rows 5 and 6 of rewardTable give the two enemies' rewards: column 0 is experience and
        // column 1 is gold.
        int exp = GameTables.rewardTable[5][0] + GameTables.rewardTable[6][0];
        int gold = GameTables.rewardTable[5][1] + GameTables.rewardTable[6][1];
        assertEquals(exp, BattleUnit.battleRewards[0]);
        assertEquals(BattleScreen.labels[48], Game.field(BattleScreen.class, null, "dialogTitle"));
        assertEquals("\u83b7\u5f97\u7ecf\u9a8c" + exp + "\u70b9", BattleScreen.messages[0]);
        assertEquals("\u5347\u7ea7\u52302\u7ea7", BattleScreen.messages[1]);
        Game.tap(Game.FIRE);
        assertEquals("\u83b7\u5f97\u91d1\u94b1" + gold + "\u4e24", BattleScreen.messages[0]);
        for (int i = 0; i < 5 && BattleScreen.battleActive; i++)
        {
            Game.tap(Game.FIRE);
        }
        assertFalse("back on the map", BattleScreen.battleActive);
        assertFalse(BattleScreen.dialogOpen);
        // 500 is the starting money of a new game, so the gold is added exactly once.
        assertEquals(500 + gold, BattleUnit.money);
        assertEquals(2, hero.attributes[0]);
        // The level-up keeps only the experience above expTable[1].
        assertEquals(exp - GameTables.expTable[1], hero.attributes[1]);
        assertSame("the party kept", hero, BattleUnit.unitSlots[0][0]);
        assertEquals(1, BattleUnit.slotCounts[0]);
        assertEquals(caughtX, hero.posX);
        assertEquals(caughtY, hero.posY);
        Game.hold(Game.DOWN, 10);
        // Ten held frames moving him 20 pixels show that the map takes input again after the
        // battle.
        assertEquals("walks again", caughtY + 20, hero.posY);
    }

    @Test
    public void aLostBattleRaisesThePromptAndItsAnswerGoesToTheSavedGames() throws Exception
    {
        meetTheEnemy();
        // The hero is left with 1 HP.
        BattleUnit.battlePlayer.setAttribute(9, 1);   // falls to the first blow, whichever enemy's it is
        for (int i = 0; i < 100 && BattleScreen.transitionPhase >= 0; i++)
        {
            Game.frames(1);
        }
        Game.frames(2);
        // Two frames after the transition ends, the second enemy already holds the turn.
        assertSame("the fastest acts first", enemy(1), Game.field(BattleScreen.class, null, "currentActor"));
        for (int i = 0; i < 400 && mode() != 88; i++)
        {
            Game.frames(1);
        }
        assertEquals("the prompt", 88, mode());
        assertEquals(0, BattleUnit.battlePlayer.attributes[9]);
        // (10, 310) is the left soft key's corner, which answers the loss prompt.
        Game.touch(10, 310);
        assertFalse(BattleScreen.battleActive);
        assertEquals("the slot list, as no game is saved", 4, BattleScreen.scene);
    }

    @Test
    public void eachCommandDoesWhatItSays() throws Exception
    {
        meetTheEnemy();
        BattleUnit hero = BattleUnit.battlePlayer;
        hero.speed = 100;
        // Max HP, HP and attribute 21 are raised so the hero survives every enemy turn. Attributes
        // 37 and 38 give him one skill, and treasureSkills gives him two.
        hero.attributes[10] = 5000;
        hero.setAttribute(9, 5000);
        hero.attributes[21] = 1000;
        hero.attributes[37] = 1;
        hero.attributes[38] = 1;
        hero.treasureSkills[0] = 1;
        hero.treasureSkills[1] = 3;
        heroTurn();

        // attack, by key: the grid's centre, then the first enemy
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        heroTurn();
        assertTrue("hit", enemy(0).attributes[9] < enemy(0).attributes[10]);

        // skill, by key: the list, back to the grid, the list again, too little MP, the skill on the first enemy (15 MP)
        int hp = enemy(0).attributes[9];
        Game.tap(Game.LEFT);
        Game.tap(Game.FIRE);
        assertEquals("the skill list", 17, BattleScreen.scene);
        Game.tap(Game.SOFT2);
        assertEquals("back to the grid", 7, BattleScreen.scene);
        assertTrue(BattleScreen.dialogOpen);
        Game.tap(Game.LEFT);
        Game.tap(Game.FIRE);
        // 10 MP is below the skill's 15, so the cast is refused with a message; tapping fire
        // closes it.
        hero.setAttribute(13, 10);
        Game.tap(Game.FIRE);
        assertEquals("\u9b54\u6cd5\u503c\u4e0d\u8db3!", BattleScreen.messages[0]);
        Game.tap(Game.FIRE);
        assertFalse(BattleScreen.dialogOpen);
        hero.setAttribute(13, 70);
        Game.tap(Game.FIRE);
        assertEquals("choose its target", 6, mode());
        Game.tap(Game.FIRE);
        assertEquals(70 - 15, hero.attributes[13]);
        heroTurn();
        assertTrue(enemy(0).attributes[9] < hp);

        // treasure skill, by touch: the grid's right cell twice, its row, an enemy (skill 3 hits all, 35 MP)
        int hp0 = enemy(0).attributes[9], hp1 = enemy(1).attributes[9];
        // The first touch on the right cell selects it and the second opens it, the same pattern
        // as the menus.
        Game.touch(150, 150);
        Game.touch(150, 150);
        assertEquals("the treasure skill list", 17, BattleScreen.scene);
        Game.touch(120, 70);
        assertEquals(6, mode());
        Game.touch(40, 110);
        // 70 - 15 - 35 = 20 MP remain after the two casts.
        assertEquals(70 - 15 - 35, hero.attributes[13]);
        heroTurn();
        assertTrue("all enemies hit", enemy(0).attributes[9] < hp0 && enemy(1).attributes[9] < hp1);

        // item, by key and touch: the bag, the left soft key's corner, the target (potion 63: 100 HP)
        BattleUnit.itemCounts[63] = 2;
        // HP is set well below the 5000 maximum so the potion's full amount shows. itemParams
        // holds 14 values per item, and value 0 is the amount healed.
        hero.setAttribute(9, 1000);
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        assertEquals("the bag", 17, BattleScreen.scene);
        Game.touch(10, 310);
        assertEquals("choose who drinks it", 12, mode());
        Game.tap(Game.FIRE);
        assertEquals(1, BattleUnit.itemCounts[63]);
        assertEquals(1000 + GameTables.itemParams[63 * 14], hero.attributes[9]);
        heroTurn();

        // flee: refused against a fixed encounter, allowed (30%) once the first enemy is not one
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        assertEquals("\u9003\u8dd1\u5931\u8d25", BattleScreen.messages[0]);
        Game.tap(Game.FIRE);
        // The chance of failing 40 tries at 30% each is 0.7^40, below one in a million.
        enemy(0).attributes[36] = 7;
        for (int i = 0; i < 40 && BattleScreen.battleActive; i++)
        {
            heroTurn();
            Game.tap(Game.DOWN);
            Game.tap(Game.FIRE);
            Game.frames(20);
            if (BattleScreen.dialogOpen)
            {
                Game.tap(Game.FIRE);
            }
        }
        assertFalse("fled", BattleScreen.battleActive);
    }

    @Test
    public void aScriptBattleGoesTheSameWay() throws Exception
    {
        startMap();
        // 144 frames right and 44 up bring the hero to the actor whose fire key runs script 7.
        Game.hold(Game.RIGHT, 144);
        Game.hold(Game.UP, 44);
        Game.tap(Game.FIRE);
        for (int i = 0; i < 100 && !(BattleScreen.battleActive && BattleScreen.transitionPhase < 0); i++)
        {
            Game.frames(1);
        }
        assertTrue("script 7, op 7: the battle against actor 8", BattleScreen.battleActive);
        assertEquals(15, enemy(0).kind);
        // 35 is the MIDP key code of #.
        Game.tap(35);
        assertEquals("the # key wins at once", 99, mode());
        for (int i = 0; i < 5 && BattleScreen.battleActive; i++)
        {
            Game.tap(Game.FIRE);
        }
        assertFalse(BattleScreen.battleActive);
        Game.frames(2);
        // eventFlags packs one bit per script id, so script 7's done mark is bit 7 of byte 0.
        Field flags = BattleUnit.class.getDeclaredField("eventFlags");
        flags.setAccessible(true);
        assertEquals("op 8 waited for the end, then op 25 marked script 7 done", 1 << 7, ((byte[]) flags.get(null))[0] & 0xFF);
    }

    @Test
    public void aReflectionTakesItsEffectAwayAndReflectsAnAttackOnAllNextTurn() throws Exception
    {
        meetTheEnemy();
        BattleUnit hero = BattleUnit.battlePlayer;
        int heroHp = hero.attributes[9];
        effect(hero, 5, hero);            // skill 5: reflects 200% for 2 turns
        // Kept because the reflection object is dropped from the hero once it is used; its state
        // then reads 1.
        GameObject shown = hero.reflectEffect;
        enemy(0).target = hero;
        BattleScreen.currentSkill = 0;    // a plain attack on him
        // resolveAttack runs on the attacker, with the target and currentSkill already set.
        call(BattleUnit.class, enemy(0), "resolveAttack", new Class[0], new Object[0]);
        assertTrue("reflected", enemy(0).attributes[9] < enemy(0).attributes[10]);
        assertEquals("the effect is gone with it", 1, shown.state);

        int hp = enemy(0).attributes[9];
        // applyEffects gives the hero a new reflection for the second attack.
        hero.applyEffects();
        BattleScreen.currentSkill = 3;    // hits all the party
        BattleScreen.targetsEnemies = false;
        call(BattleUnit.class, enemy(0), "resolveAttack", new Class[0], new Object[0]);
        assertTrue("reflected again", enemy(0).attributes[9] < hp);
        assertEquals(heroHp, hero.attributes[9]);
        Game.tap(35);
        for (int i = 0; i < 5 && BattleScreen.battleActive; i++)
        {
            Game.tap(Game.FIRE);
        }
        assertFalse(BattleScreen.battleActive);
    }

    static int damage(BattleUnit attacker, BattleUnit defender) throws Exception
    {
        // calculateDamage returns a change to HP, so damage comes back negative.
        return ((Integer) call(BattleUnit.class, null, "calculateDamage", new Class[] {BattleUnit.class, BattleUnit.class},
                new Object[] {attacker, defender})).intValue();
    }

    static void effect(BattleUnit target, int skill, BattleUnit attacker) throws Exception
    {
        // new Integer boxes the skill for the reflective call.
        call(BattleUnit.class, target, "applyEffect", new Class[] {int.class, BattleUnit.class},
                new Object[] {new Integer(skill), attacker});
    }

    @Test
    public void damageBuffsAndDebuffs() throws Exception
    {
        // Only the running game is needed here, not the start map.
        Game.start();
        BattleUnit a = new BattleUnit(), d = new BattleUnit();
        BattleScreen.currentSkill = 0;
        // -1 in attribute 25 keeps critical hits out, and 100 forces them. Attack 45 against
        // defence 100 gives the minimum hit of 15 to 24.
        a.attributes[25] = d.attributes[25] = -1;
        a.attributes[17] = 45;
        d.attributes[21] = 100;
        int hit = damage(a, d);
        assertTrue("at least 15 to 24: " + hit, hit <= -15 && hit >= -24);
        a.attributes[17] = 200;
        d.attributes[21] = 0;
        hit = damage(a, d);
        // 200 - 0 = 200, scaled by 85% to 99%, gives 170 to 198.
        assertTrue("the difference, 85 to 99%: " + hit, hit <= -170 && hit >= -198);
        a.attributes[25] = 100;
        hit = damage(a, d);
        assertTrue("a critical hit doubles it: " + hit, hit <= -340 && hit >= -396);

        // skill 2 raises the attack 27% for 4 turns, skill 41 lowers it 50% for 3; both count while they last
        d.attributes[17] = 100;
        effect(d, 2, a);
        effect(d, 41, a);
        // The middle value is the number of turns and the last is the percent. Element 0 drops to
        // 0 once the effect runs out.
        assertArrayEquals(new short[] {3, 4, 27}, d.buff);
        assertArrayEquals(new short[] {3, 3, -50}, d.debuff);
        d.applyEffects();
        d.attributes[21] = 0;
        a.attributes[21] = 77;
        hit = damage(d, a);
        // 100 + 27 - 50 = 77 against a defence of 77 leaves nothing, so the minimum hit applies.
        assertTrue("attack 100 + 27 - 50 against 77: " + hit, hit <= -15 && hit >= -24);
        for (int turn = 0; turn < 4; turn++)
        {
            d.endTurn();
        }
        assertEquals("both run out", 0, d.buff[0] + d.debuff[0]);

        // skill 11 changes the speed bonus for 2 turns; the speed itself stays
        d.speed = 60;
        d.attributes[29] = 60;
        effect(d, 11, a);
        d.applyEffects();
        // -30 is half of attribute 29's 60.
        assertEquals(-30, d.speedBonus);
        d.endTurn();
        d.endTurn();
        assertEquals(0, d.speedBonus);
        assertEquals(60, d.speed);
    }
}
