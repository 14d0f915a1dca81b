/*
 * Drives one shared ShootGame through its screens in method-name order, which the NAME_ASCENDING
 * sorter fixes, so each test starts where the previous one left the game. The static helpers wait
 * for states, clear bullets, lay still bullets on targets and push bosses to their deaths. Most
 * edits of game state sit between freeze and resume, so the game loop leaves play alone while
 * fields change. The last tests build Boss objects directly and call aimVelocity and the static
 * Boss methods.
 */
import java.util.Arrays;
import java.util.TreeSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * One running game, driven through its screens in the order of the method names; each job test
 * leaves the game where the next one picks it up.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends GameDriver {
    @BeforeClass
    public static void startGame() {
        // Starts the MIDlet once for the whole class, so a test that fails midway can leave every
        // later test starting from an unexpected screen.
        start();
    }

    /** From the title menu, a new game up to the moment play begins; the ship then can't be hit. */
    static void newGame() {
        waitForMenu();
        // Option 0 of the title menu starts a new game, passing through state 7 as t06 checks.
        choose(0);
        waitForPlay();
    }

    static void waitForPlay() {
        // Play means screen state 3 with game phase 1; the huge blinkTimer keeps the ship from
        // being hit, so tests that want hits, such as t11, set it back to 0.
        waitFor("play", 40, () -> i("screenState") == 3 && i("gamePhase") == 1);
        set("blinkTimer", 1000000);
    }

    static void clearBullets() {
        set("shootTimer", 1000000);
        // With a large shootTimer and bulletActive cleared, the only bullets left are those
        // shootAt lays, which lets t08 expect exactly one hit of 6.
        Arrays.fill((boolean[]) get(game, "bulletActive"), false);
    }

    static int activeShots() {
        // Counts enemy shots in flight across the 100 slots of enemyShotActive.
        int count = 0;
        for (int k = 0; k < 100; ++k) {
            count += b("enemyShotActive", k) ? 1 : 0;
        }
        return count;
    }

    static TreeSet<Integer> volley() {
        // A set keeps only the distinct horizontal speeds of live bullets, so t07 compares spreads
        // such as {-10, 10} and not bullet counts.
        TreeSet<Integer> vx = new TreeSet<>();
        for (int k = 0; k < 40; ++k) {
            if (b("bulletActive", k)) {
                vx.add(i("bulletVx", k));
            }
        }
        return vx;
    }

    static int onScreenEnemy() {
        // Returns the lowest slot that is active, has health left and sits with y strictly between
        // 20 and 200, or -1 if none does.
        for (int k = 0; k < 20; ++k) {
            if (b("enemyActive", k) && i("enemyHp", k) > 0 && i("enemyY", k) > 20 && i("enemyY", k) < 200) {
                return k;
            }
        }
        return -1;
    }

    /** A still bullet laid on an enemy, so that the next paint hits it. */
    static void shootAt(int x, int y) {
        // GameDriver.call finds spawnBullet by its name and its five arguments, so this works
        // although the method is private.
        call("spawnBullet", 0, 0, 0, x, y);
    }

    static Boss boss() {
        return (Boss) get(game, "boss");
    }

    /** Runs the stage's script out and waits for its boss. */
    static Boss bossAppears(int stage) {
        waitFor("stage " + stage, 40, () -> i("stage") == stage && i("screenState") == 3 && i("gamePhase") == 1);
        waitForPlay();
        // Reads the script's length only after scriptLoaded, then sets scriptIndex to that length
        // while frozen, so the rest of the script is skipped and the boss comes next.
        waitFor("the script loads", 10, () -> b("scriptLoaded"));
        freeze();
        set("scriptIndex", ((int[]) get(game, "script")).length);
        resume();
        waitFor("the boss appears", 10, () -> b("bossActive"));
        // A boss reached through the script must already be engaged, which t18 shows is needed
        // before its damage counts.
        assertTrue(boss().engaged);
        return boss();
    }

    /** Brings an enraged boss to the end of its health and lands the shot that kills it. */
    static void killBoss(Boss boss) {
        // Damage counts only while engaged and enraged (t18), so health is set to 0 only after the
        // boss enrages.
        waitFor("the boss enrages", 20, () -> boss.enraged);
        freeze();
        clearBullets();
        int score = i("totalScore");
        boss.health = 0;
        resume();
        // Lays a fresh still bullet on the boss's position every tenth of a second, up to 50
        // tries, until engaged goes false.
        for (int tries = 0; boss.engaged && tries < 50; ++tries) {
            freeze();
            shootAt(boss.posX, boss.posY);
            resume();
            sleep(100);
        }
        waitFor("the boss dies", 2, () -> !boss.engaged);
        // The killing hit adds 6 for damage, as in t18, plus maxHealth for the kill: with a
        // maxHealth of 300 the score rises by 306.
        assertEquals(score + 6 + boss.maxHealth, i("totalScore"));
    }

    @Test
    public void t01_cutsceneRunsToTheTitleAndAKeySlidesTheMenuIn() {
        // The game opens in state 10 and reaches the title, state 1, with menuPhase 0; the key
        // moves it to 1 and waitForMenu waits for 2.
        assertEquals(10, i("screenState"));
        waitFor("the title", 90, () -> i("screenState") == 1);
        assertEquals(0, i("menuPhase"));
        key(SELECT);
        assertEquals(1, i("menuPhase"));
        waitForMenu();
    }

    @Test
    public void t02_titleMenuWrapsAtBothEnds() {
        // Six options, 0 to 5: UP twice from 1 wraps to 5, and DOWN from 5 wraps to 0.
        waitForMenu();
        assertEquals(0, i("selectedOption"));
        key(DOWN);
        assertEquals(1, i("selectedOption"));
        keys(UP, UP);
        assertEquals(5, i("selectedOption"));
        key(DOWN);
        assertEquals(0, i("selectedOption"));
    }

    @Test
    public void t03_helpAndAboutOpenFromTheTitleAndGoBack() {
        // Title option 3 opens state 4 and option 4 opens state 2; the right soft key returns from
        // each to the title menu.
        choose(3);
        assertEquals(4, i("screenState"));
        key(RIGHT_SOFT);
        waitForMenu();
        choose(4);
        assertEquals(2, i("screenState"));
        key(RIGHT_SOFT);
        waitForMenu();
    }

    @Test
    public void t04_continueNeedsASaveAndLoadsTheSavedStage() {
        // With no save yet, option 1 shows state 16 and loads nothing.
        choose(1);
        assertEquals(16, i("screenState"));
        key(RIGHT_SOFT);
        newGame();
        // The save is made as if in stage 2, with a score and a life lost.
        freeze();
        set("stage", 2);
        set("totalScore", 1234);
        set("playerLives", 2);
        resume();
        // The left soft key opens the in-game menu, state 8, whose option 1 saves and shows state
        // 17.
        key(LEFT_SOFT);
        choose(1);
        assertEquals(17, i("screenState"));
        // Back to play, then to the main menu through the in-game menu's last option.
        keys(RIGHT_SOFT, LEFT_SOFT, UP, SELECT, LEFT_SOFT);
        waitForMenu();
        choose(1);
        // Continuing shows state 7, then plays the saved stage 2 with lives back at 4 and the
        // score at 0: only the stage is restored.
        assertEquals(7, i("screenState"));
        waitForPlay();
        assertEquals(2, i("stage"));
        assertEquals(4, i("playerLives"));
        assertEquals(0, i("totalScore"));
    }

    @Test
    public void t05_inGameMenuResumesSavesShowsHelpAndLeaves() {
        // Play is the game continued in t04, so help's back reaches the in-game menu only if a
        // continued game counts as in progress.
        waitForPlay();
        // The in-game menu opens at option 0, and SELECT on it resumes play in state 3.
        key(LEFT_SOFT);
        assertEquals(8, i("screenState"));
        assertEquals(0, i("selectedOption"));
        key(SELECT);
        assertEquals(3, i("screenState"));
        // Option 1 saves and shows state 17, whose right soft key goes back to play, not to the
        // in-game menu.
        keys(LEFT_SOFT, DOWN, SELECT);
        assertEquals(17, i("screenState"));
        key(RIGHT_SOFT);
        assertEquals(3, i("screenState"));
        // Option 2 opens state 4, the same screen title option 3 opens.
        keys(LEFT_SOFT, DOWN, DOWN, SELECT);
        assertEquals(4, i("screenState"));
        key(RIGHT_SOFT);
        assertEquals(8, i("screenState"));
        // Option 3 opens state 18, where the right soft key returns to the in-game menu; the
        // selection stays on 3, so SELECT reopens it and the left soft key leaves to the title.
        keys(DOWN, SELECT);
        assertEquals(18, i("screenState"));
        key(RIGHT_SOFT);
        assertEquals(8, i("screenState"));
        keys(SELECT, LEFT_SOFT);
        waitForMenu();
        // Leaving through the in-game menu clears continueAvailable.
        assertFalse(b("continueAvailable"));
    }

    @Test
    public void t06_newGameShowsTheBannerAndTheTalkThenPlays() {
        waitForMenu();
        choose(0);
        // A new game shows state 7, then state 3 with introPhase 0, then introPhase 1 before play,
        // with the score at 0 and 4 lives.
        assertEquals(7, i("screenState"));
        waitFor("stage 1", 20, () -> i("screenState") == 3);
        assertEquals(1, i("stage"));
        assertEquals(0, i("introPhase"));
        waitFor("the talk", 20, () -> i("introPhase") == 1);
        waitForPlay();
        assertEquals(0, i("totalScore"));
        assertEquals(4, i("playerLives"));
    }

    @Test
    public void t07_theShipFliesToTheMarginAndFiresByItsPowerLevel() {
        waitForPlay();
        // Steering starts only once invulnerableTimer is 0.
        waitFor("the ship rises into place", 5, () -> i("invulnerableTimer") == 0);
        game.keyPressed(LEFT);
        // Holding LEFT stops the ship at x 20: it is still there after another 200 ms.
        waitFor("the left margin", 10, () -> i("playerX") == 20);
        sleep(200);
        assertEquals(20, i("playerX"));
        game.keyReleased(LEFT);
        // Checked right after keyReleased, with no wait, so the release clears movingLeft at once
        // and not on run's next pass.
        assertFalse(b("movingLeft"));
        freeze();
        // At power level 1 the volley has speeds -10 and 10; 2000 points raise the level to 2, and
        // 1.5 s later the volley has -15, 0 and 15.
        assertEquals(new TreeSet<>(Arrays.asList(-10, 10)), volley());
        assertEquals(1, i("spiritBonusCount"));
        call("addScore", 2000);
        assertEquals(2, i("spiritBonusCount"));
        resume();
        sleep(1500);
        freeze();
        assertEquals(new TreeSet<>(Arrays.asList(-15, 0, 15)), volley());
        resume();
    }

    @Test
    public void t08_wavesComeHitsCostHpAndKillsScoreUpTheLadders() {
        waitForPlay();
        waitFor("a wave on screen", 20, () -> onScreenEnemy() >= 0);
        freeze();
        clearBullets();
        int enemy = onScreenEnemy();
        int hp = i("enemyHp", enemy);
        // A still bullet on the enemy takes exactly 6 health.
        shootAt(i("enemyX", enemy), i("enemyY", enemy));
        resume();
        waitFor("the hit", 2, () -> i("enemyHp", enemy) == hp - 6);
        freeze();
        set("totalScore", 19990);
        // The kill award, the enemy's maximum health, lifts the score from 19990 to at least
        // 20000, which t14 shows gives a life; this award also adds one power level.
        int lives = i("playerLives");
        int power = i("spiritBonusCount");
        ((int[]) get(game, "enemyHp"))[enemy] = 0;
        // With health already 0, this hit kills the enemy and frees its slot.
        shootAt(i("enemyX", enemy), i("enemyY", enemy));
        resume();
        waitFor("the kill", 2, () -> !b("enemyActive", enemy));
        assertEquals(19990 + i("enemyMaxHp", enemy), i("totalScore"));
        assertEquals(lives + 1, i("playerLives"));
        assertEquals(power + 1, i("spiritBonusCount"));
    }

    @Test
    public void t09_pauseHoldsPlayUntilAKey() {
        waitForPlay();
        // hideNotify pauses at once into state 123, where mapY stops changing; a key returns to
        // state 3 at once, and the scroll goes on.
        game.hideNotify();
        assertEquals(123, i("screenState"));
        sleep(100);
        int mapY = i("mapY");
        sleep(200);
        assertEquals(mapY, i("mapY"));
        game.keyPressed(SELECT);
        assertEquals(3, i("screenState"));
        waitFor("the scroll goes on", 2, () -> i("mapY") > mapY);
    }

    @Test
    public void t10_enemySlotsWaitForTheExplosionAndTheType3ShotBurstsIntoNine() {
        waitForPlay();
        freeze();
        // Slots are taken from 19 down: killed slot 19 is skipped until its enemyExplosionFrame is
        // 18, and both 18 and 99 count as a finished explosion.
        Arrays.fill((boolean[]) get(game, "enemyActive"), false);
        Arrays.fill((int[]) get(game, "enemyExplosionFrame"), 99);
        call("spawnEnemyDefault", 40, 60, 60, 0);
        assertTrue(b("enemyActive", 19));
        call("killEnemy", 19);
        call("spawnEnemyDefault", 40, 60, 60, 0);
        assertTrue(b("enemyActive", 18));
        ((int[]) get(game, "enemyExplosionFrame"))[19] = 18;
        call("spawnEnemyDefault", 40, 60, 60, 0);
        assertTrue(b("enemyActive", 19));

        Arrays.fill((boolean[]) get(game, "enemyShotActive"), false);
        // A type 3 shot at (120, 100) stays single through 10 updates; the 11th turns it into 9
        // shots, and slot 0 then holds type 0.
        call("spawnEnemyShot", 3, 120, 100, 0, 0, 999);
        for (int tick = 0; tick < 10; ++tick) {
            call("updateEnemyShots");
        }
        assertEquals(1, activeShots());
        call("updateEnemyShots");
        assertEquals(9, activeShots());
        assertEquals(0, i("shotType", 0));
        resume();
    }

    @Test
    public void t11_hitsCostLivesTheShipRespawnsBlinkingAndGameOverReturnsToTheTitle() {
        waitForPlay();
        int lives = i("playerLives");
        freeze();
        set("blinkTimer", 0);
        // With blinkTimer at 0, an enemy shot on the ship costs a life and clears playerAlive; the
        // respawn restarts the blink.
        call("spawnEnemyShot", 0, i("playerX"), i("playerY"), 0, 0, 999);
        resume();
        waitFor("a shot costs a life", 2, () -> i("playerLives") == lives - 1);
        assertFalse(b("playerAlive"));
        waitFor("the respawn", 5, () -> b("playerAlive"));
        assertTrue(i("blinkTimer") > 0);
        waitFor("the blink ends", 5, () -> i("blinkTimer") == 0);
        freeze();
        // An enemy spawned on the ship costs a life by contact once the blink has ended.
        call("spawnEnemyDefault", 40, i("playerX"), i("playerY"), 0);
        resume();
        waitFor("contact costs a life", 2, () -> i("playerLives") == lives - 2);
        waitFor("the respawn", 5, () -> b("playerAlive") && i("blinkTimer") == 0);
        freeze();
        set("playerLives", 1);
        // With one life left, a hit brings lives to 0 and the game back to the title menu with
        // continueAvailable cleared.
        call("spawnEnemyShot", 0, i("playerX"), i("playerY"), 0, 0, 999);
        resume();
        waitFor("game over", 2, () -> i("playerLives") == 0);
        waitForMenu();
        assertFalse(b("continueAvailable"));
    }

    @Test
    public void t12_bossesFightThroughTheStagesToTheEnding() {
        newGame();
        Boss boss = bossAppears(1);
        assertEquals(1, boss.bossType);
        waitFor("phase 1", 10, () -> boss.phase == 1);
        sleep(500);
        freeze();
        int[] parts = new int[4];
        int found = 0;
        for (int k = 0; k < 20; ++k) {
            // Each type 39 enemy's enemyState, 0 to 3, picks its row in bodyOffsets, and its
            // position is the boss position plus that offset.
            if (b("enemyActive", k) && i("enemyType", k) == 39) {
                int state = i("enemyState", k);
                parts[state] = k;
                ++found;
                assertEquals(boss.posX + boss.bodyOffsets[state][0], i("enemyX", k));
                assertEquals(boss.posY + boss.bodyOffsets[state][1], i("enemyY", k));
            }
        }
        assertEquals(4, found);
        assertTrue("the parts fire", activeShots() > 0);
        clearBullets();
        // A hit on the boss itself in phase 1 leaves health at maxHealth, since the boss is not
        // yet enraged.
        shootAt(boss.posX, boss.posY);
        resume();
        sleep(300);
        assertEquals(1, boss.phase);
        assertEquals(boss.maxHealth, boss.health);
        freeze();
        // Killing all four parts enrages the boss, moves it to phase 2 and sets scrollSpeed to 4.
        for (int part : parts) {
            ((int[]) get(game, "enemyHp"))[part] = 0;
            shootAt(i("enemyX", part), i("enemyY", part));
        }
        resume();
        waitFor("the boss enrages", 5, () -> boss.enraged);
        assertEquals(2, boss.phase);
        assertEquals(4, i("scrollSpeed"));
        killBoss(boss);
        Boss stage2 = bossAppears(2);
        assertEquals(2, stage2.bossType);
        killBoss(stage2);
        // Stage 3 has two bosses: once the first dies, a second of type 3 appears, engaged, at the
        // first one's x.
        Boss first = bossAppears(3);
        killBoss(first);
        waitFor("the next boss", 5, () -> boss() != first);
        Boss second = boss();
        assertEquals(3, second.bossType);
        assertTrue(second.engaged);
        assertEquals(first.posX, second.posX);
        killBoss(second);
        // Either state 6 or the title is accepted, so the wait passes even if state 6 ends between
        // two polls.
        waitFor("the ending", 10, () -> i("screenState") == 6 || i("screenState") == 1);
        waitForMenu();
        assertFalse(b("continueAvailable"));
    }

    @Test
    public void t13_aimVelocityTakesTheLongerAxisOrTheDiagonal() {
        // Speed 4 toward (30, 10) gives 4 x 4 = 16 on the longer axis and 4 on the shorter; a
        // diagonal gets 4 x speed on both axes, and a zero vector gives (4, 4) at speed 1.
        assertArrayEquals(new int[]{16, 4}, ShootGame.aimVelocity(0, 0, 30, 10, 4));
        assertArrayEquals(new int[]{-4, -16}, ShootGame.aimVelocity(0, 0, -10, -30, 4));
        assertArrayEquals(new int[]{-8, 8}, ShootGame.aimVelocity(5, 5, 0, 10, 2));
        assertArrayEquals(new int[]{4, 4}, ShootGame.aimVelocity(7, 7, 7, 7, 1));
    }

    @Test
    public void t14_scoreLaddersStepOneLevelPerAward() {
        waitForMenu();
        set("totalScore", 0);
        set("powerUpBase", 0);
        set("playerLives", 4);
        set("spiritBonusCount", 1);
        // Power levels 2, 3 and 4 start at 2000, 6000 and 8000 points; 5999 and 7999 fall just
        // short, and 100000 leaves the level at 4.
        int[] powerAt = {2000, 5999, 6000, 7999, 8000, 100000};
        int[] power = {2, 2, 3, 3, 4, 4};
        for (int k = 0; k < powerAt.length; ++k) {
            call("addScore", powerAt[k] - i("totalScore"));
            assertEquals("power at " + powerAt[k], power[k], i("spiritBonusCount"));
        }
        // 100000 crossed all three life thresholds in one award: one life, then one per award.
        assertEquals(5, i("playerLives"));
        // Two of these three empty awards each grant one of the remaining lives and the third
        // finds none left, ending at 7.
        call("addScore", 0);
        call("addScore", 0);
        call("addScore", 0);
        assertEquals(7, i("playerLives"));
        // A score back under the first threshold, as in a new game, restarts the life ladder.
        set("totalScore", 0);
        call("addScore", 10);
        // Going from 10 to exactly 20000 gives one life, so reaching that score counts as
        // crossing.
        call("addScore", 19990);
        assertEquals(8, i("playerLives"));
    }

    @Test
    public void t15_theSaveRecordIsReadBackAndRecord1Overwritten() {
        waitForMenu();
        set("hasSave", true);
        set("stage", 2);
        // Two saves followed by a load give the later stage, 3, not 2, and loadRecord sets hasSave
        // again.
        call("saveRecord");
        set("stage", 3);
        call("saveRecord");
        set("hasSave", false);
        set("savedStage", 0);
        call("loadRecord");
        assertEquals(3, i("savedStage"));
        assertTrue(b("hasSave"));
    }

    @Test
    public void t16_deviceSoftKeyCodesMapToTheStandardOnes() {
        // Codes 21 and 22, and -21 and -22, act as confirm and back: each pair opens option 3's
        // state 4 and returns to the menu.
        int[][] confirmAndBack = {{21, 22}, {-21, -22}};
        for (int[] pair : confirmAndBack) {
            waitForMenu();
            while (i("selectedOption") != 3) {
                key(DOWN);
            }
            key(pair[0]);
            assertEquals(4, i("screenState"));
            key(pair[1]);
            waitForMenu();
        }
    }

    @Test
    public void t17_bossAttackWaitsEndsItsPatternAndWraps() {
        // This Boss is built directly and never becomes the game's boss, so attack is stepped here
        // one tick per call.
        Boss boss = new Boss(game, (byte) 1);
        // Pattern 0 waits 20: 21 ticks.
        for (int tick = 0; tick < 20; ++tick) {
            Boss.attack(boss);
        }
        assertEquals(0, get(boss, "patternIndex"));
        Boss.attack(boss);
        assertEquals(1, get(boss, "patternIndex"));
        // Pattern 1 is kind 0 at point 0, which ends on its tick 60.
        for (int tick = 0; tick < 60; ++tick) {
            Boss.attack(boss);
        }
        assertEquals(1, get(boss, "patternIndex"));
        // After pattern 1's 60 ticks, firePoints[0][3] reads 1.
        assertEquals(1, boss.firePoints[0][3]);
        Boss.attack(boss);
        assertEquals(2, get(boss, "patternIndex"));
        int last = ((int[][]) get(boss, "attackPatterns")).length - 1;
        set(boss, "patternIndex", last);
        // From the last pattern, 91 ticks wrap patternIndex back to 0.
        for (int tick = 0; tick < 91; ++tick) {
            Boss.attack(boss);
        }
        assertEquals(0, get(boss, "patternIndex"));
    }

    @Test
    public void t18_bossDamageCountsOnlyWhenEngagedAndEnraged() {
        Boss boss = new Boss(game, (byte) 2);
        int score = i("totalScore");
        // Only the fourth call, with engaged and enraged both true, lowers health by 6 and adds 6
        // to the score; the three earlier calls change neither.
        Boss.damage(boss, 6);
        boss.engaged = true;
        Boss.damage(boss, 6);
        boss.engaged = false;
        boss.enraged = true;
        Boss.damage(boss, 6);
        assertEquals(boss.maxHealth, boss.health);
        boss.engaged = true;
        Boss.damage(boss, 6);
        assertEquals(boss.maxHealth - 6, boss.health);
        assertEquals(score + 6, i("totalScore"));
    }

    @Test
    public void t19_bossDeathReportsItsEndOnce() {
        Boss boss = new Boss(game, (byte) 3);
        // paintDeath draws into an off-screen 240 by 320 image and returns true on exactly one of
        // 60 calls, the 39th.
        Graphics g = Image.createImage(240, 320).getGraphics();
        int ends = 0;
        for (int tick = 1; tick <= 60; ++tick) {
            if (Boss.paintDeath(boss, g)) {
                assertEquals(39, tick);
                ++ends;
            }
        }
        assertEquals(1, ends);
    }
}
