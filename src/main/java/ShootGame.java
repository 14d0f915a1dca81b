/*
 * Runs a vertical-scrolling shooter on a MIDP Canvas. The constructor starts a thread whose run
 * loop, about every 30 ms, acts on the single key code that keyPressed left in pendingKey
 * according to screenState, advances gameplay when the screen is in play, then repaints and waits.
 * paint draws whichever screen screenState selects, and also advances most animation timers and
 * cutscene phases; drawGame settles player bullet hits while drawing. Bullets, enemies and enemy
 * shots live in fixed pools of parallel arrays (40, 20 and 100 slots), with bullet and shot
 * positions kept in tenths of a pixel. Images are loaded in numbered steps through loadStep behind
 * a progress bar and released by nulling fields, and static package methods at the end expose game
 * state and drawing helpers to other classes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Owns all game state as instance fields plus static image arrays. screenState, together with the
 * run and paint pair, forms a state machine whose numeric states are switched through setState;
 * keyPressed, paint and run all read and write the same fields.
 */
public final class ShootGame
extends Canvas
implements Runnable {
    /**
     * Screen size in pixels used for every clamp, spawn position and full-screen fill; other
     * classes read it through getScreenWidth and getScreenHeight.
     */
    private static short SCREEN_W = 240;
    private static short SCREEN_H = 320;
    /**
     * Five scores drawn by the top-score screen, state 9, one per row 20 pixels apart with
     * bitmapText.
     */
    private int[] topScores = new int[5];
    private int totalScore = 0;
    /**
     * Kept so the game can call destroyApp and notifyDestroyed on it when the player chooses to
     * leave, and notifyDestroyed again once the run loop ends.
     */
    private nv midlet;
    private Thread gameThread;
    private Random random = new Random();
    private Boss boss;
    /**
     * Becomes true once a stage has finished loading and false when the game returns to the title.
     * While true, key -7 on the about, help, top-score and sound screens and key -6 on the exit
     * dialog return to the pause menu, state 8, instead of the title.
     */
    private boolean continueAvailable = false;
    /**
     * Loop condition of run; it is cleared just before the app is destroyed, so the thread ends
     * after its current pass.
     */
    boolean appRunning = true;
    /**
     * Counted up by paint once per drawn frame and wrapped before int overflow; drawGame uses it
     * to alternate hit sparks and to animate beam shots, and each stage load resets it to 0.
     */
    private int frameCount = 0;
    /**
     * Frames left before leaving a cleared stage; drawGame sets it to 100 when the last boss is
     * finished and counts it down while flying the player off the top.
     */
    private int exitCountdown = 0;
    /**
     * Selects both the input handling in run and the drawing in paint. Values used: 0 splash, 1
     * title, 2 about, 3 play, 4 help, 5 next stage, 6 all stages done, 7 loading, 8 pause menu, 9
     * top scores, 10 opening cutscene, 11 music prompt, 12 sound setting, 13 to 15 dialogs, 16 no
     * save, 17 saved, 18 return-to-title question, 123 paused by hideNotify.
     */
    private byte screenState = 0;
    /**
     * Sub-phase counter shared by several screens: the splash logo number, the title animation (0
     * blink, 1 slide-in, 2 menu) and the loading phase. setState resets it to 0 for states 7, 8,
     * 11, 12, 13 and 15, so code that wants the title menu at once sets it to 2 after setState(1).
     */
    private byte menuPhase = 0;
    private String url = "http://publisher.example/go";
    /**
     * Velocity tables for the ring a type 3 enemy shot bursts into. updateEnemyShots reads every
     * second entry (indices 0, 2, ..., 16, nine shots) and doubles it, so both arrays must keep
     * the same length.
     */
    private final byte[] burstDx = new byte[]{10, 9, 7, 3, 0, -3, -7, -9, -10, -9, -7, -3, 0, 3, 7, 9, 10};
    private final byte[] burstDy = new byte[]{0, -3, -7, -9, -10, -9, -7, -3, 0, 3, 7, 9, 10, 9, 7, 3, 0};
    /**
     * Player half-extents in pixels, width then height, added to the other object's size in every
     * collision test against the player.
     */
    private byte[] playerHitSize = new byte[]{13, 14};
    /**
     * Background image count per stage, indexed by stage - 1; image 0 is the scrolling background
     * and image 1 the banner of the stage intro.
     */
    private static byte[] stageBackgroundCounts = {2, 2, 2};
    private static Image[] stageImages;
    private static Image[] playerImages = new Image[1];
    private static Image[] shot1Images = new Image[1];
    private static Image[] shot2Images = new Image[2];
    private static Image[] shot3Images = new Image[1];
    private static Image[] subShotImages = new Image[4];
    private static Image[] subShotBulletImages = new Image[4];
    private static Image[] hitImages = new Image[2];
    private static Image[] boomIconImages = new Image[2];
    private static Image lifeIcon;
    private static Image numberImage;
    private static Image menuButtonImage;
    private int bombTimer = 0;
    /**
     * Three bomb flags. While any is set, run clears every enemy shot each frame and counts
     * bombTimer; flags 0 and 1 keep player bullet types 3 and 4 alive, and flag 2 is rebuilt every
     * frame by drawGame from whether a type 5 bullet exists.
     */
    private boolean[] bombFlags = new boolean[]{false, false, false};
    private int playerX;
    private int playerY;
    /**
     * Pixels moved per frame along each held direction.
     */
    private int playerSpeed = 3;
    private boolean playerAlive = true;
    private int deathAnimFrame = 0;
    /**
     * Frames of forced entry: while positive, run moves the player up 4 pixels a frame and ignores
     * direction keys. A respawn sets 20 with playerY at SCREEN_H + 20, so the ship rises 80 pixels
     * and gains control at y 260.
     */
    private int invulnerableTimer = 0;
    /**
     * Frames of blinking after a respawn or stage start; while positive onPlayerHit does nothing,
     * and drawGame shows the ship only on frames where the value is a multiple of 3.
     */
    private int blinkTimer = 0;
    /**
     * Lives including the one in play; the HUD shows playerLives - 1, and game over begins when it
     * reaches 0 or less.
     */
    private int playerLives = 4;
    private int bombCount = 0;
    /**
     * Fire level read by run's auto-fire switch, 1 to 4 giving two to five bullets per volley.
     * addScore raises it at score steps and onPlayerHit drops it to 1; at 2 or more drawGame also
     * draws the two side options and the second sprite for type 1 bullets.
     */
    private int spiritBonusCount = 1;
    /**
     * Player bullet pool of 40 slots in parallel arrays. Positions and velocities are in tenths of
     * a pixel, so a bullet with bulletVy -90 climbs 9 pixels a frame; spawnBullet fills the first
     * free slot and drawGame frees slots on a hit or when off-screen.
     */
    private boolean[] bulletActive = new boolean[40];
    private int[] bulletType = new int[40];
    private int[] bulletX = new int[40];
    private int[] bulletY = new int[40];
    private int[] bulletVx = new int[40];
    private int[] bulletVy = new int[40];
    /**
     * Auto-fire countdown, decremented each play frame; a volley fires when it drops below 0.
     */
    private int shootTimer;
    /**
     * Scroll distance of the current stage, raised by scrollSpeed every play frame; it offsets the
     * background and paces the enemy script, which advances on frames where mapY is a multiple of
     * 30.
     */
    private int mapY;
    /**
     * Pixels scrolled per frame; reset to 1 on each stage load and changeable through
     * setScrollSpeed. Several enemy types add it to their fall speed.
     */
    private int scrollSpeed = 1;
    /**
     * Held-direction flags, set in run from the pending key and cleared by keyReleased,
     * clearMovement or menu transitions; run moves the player every frame while a flag stays set.
     */
    private boolean movingUp = false;
    private boolean movingDown = false;
    private boolean movingLeft = false;
    private boolean movingRight = false;
    private static Image enemyBombImage;
    private static Image bossBombImage;
    /**
     * Enemy sprites indexed directly by enemy type. spawnEnemy reads the sprite's size, so the
     * image for a type must be loaded before that type spawns.
     */
    private static Image[] enemyImages = new Image[60];
    /**
     * Enemy pool of 20 slots in parallel arrays; unlike bullets, enemy positions and velocities
     * are whole pixels, and x, y is the sprite centre.
     */
    private boolean[] enemyActive = new boolean[20];
    private int[] enemyType = new int[20];
    private int[] enemyX = new int[20];
    private int[] enemyY = new int[20];
    /**
     * Per-type behaviour state: updateEnemies reads the value passed at spawn as a start mode
     * (side, extra speed or path code) and then steps it through type-specific values.
     */
    private int[] enemyState = new int[20];
    private int[] enemyVx = new int[20];
    private int[] enemyVy = new int[20];
    private int[] enemyWidth = new int[20];
    private int[] enemyHeight = new int[20];
    private int[] enemyHp = new int[20];
    private int[] enemyMaxHp = new int[20];
    /**
     * Fifth spawn argument, 99 for spawnEnemyDefault; every stage load resets it to 99.
     */
    private int[] enemyPath = new int[20];
    /**
     * Explosion progress of a dead enemy: 0 to 17 while drawGame plays the explosion, 18 or more
     * once the slot can be reused; 99 marks a live enemy or a cleared slot.
     */
    private int[] enemyExplosionFrame = new int[20];
    private int[] enemyTimer = new int[20];
    /**
     * Per-frame hit and fire markers, set when the enemy is hit or fires and cleared by drawGame
     * after the enemy is drawn; only type 39 draws the fire marker, as a white disc.
     */
    private boolean[] enemyFlashWhite = new boolean[20];
    private boolean[] enemyFireFlash = new boolean[20];
    /**
     * Enemy shot sprites by shot type; types 0 to 3 use frame 0 only and type 4, the beam, cycles
     * four frames.
     */
    private Image[][] enemyBulletImages = new Image[5][4];
    /**
     * Enemy shot pool of 100 slots; like player bullets, positions and velocities are in tenths of
     * a pixel. shotCountdown starts at 10 for type 3 shots and 0 for the rest, and
     * updateEnemyShots lowers it every frame.
     */
    private boolean[] enemyShotActive = new boolean[100];
    private int[] shotType = new int[100];
    private int[] shotX = new int[100];
    private int[] shotY = new int[100];
    private int[] shotVx = new int[100];
    private int[] shotVy = new int[100];
    private int[] shotCountdown = new int[100];
    /**
     * Last direction from aimVelocity, two ints; spawnPattern and setAimResult replace the array
     * rather than filling it.
     */
    private int[] aim = new int[2];
    private boolean[] stageFlags = new boolean[10];
    /**
     * Step counter for loadStep group 1 during loading; drawLoading sets it to -1 and increments
     * it before each call so the steps run 0, 1, 2 and on to 50, and it also drives the progress
     * bar.
     */
    private int loadProgress = 0;
    private int menuTimer = 0;
    private static Image logoImage = null;
    /**
     * Current stage, 1 to 3 in play; indexes stageBosses and stageBackgroundCounts as stage - 1
     * and picks the enemy script.
     */
    private int stage = 1;
    private boolean scriptLoaded = false;
    /**
     * Enemy command list for the stage, built on the first script tick after scriptLoaded is
     * cleared; scriptIndex walks it one entry per tick.
     */
    private int[] script = null;
    private boolean bossActive = false;
    /**
     * Frames since lives ran out; drawGame blinks the game-over text from 40 and returns to the
     * title at 100.
     */
    private int gameOverTimer = 0;
    private boolean stageCleared = false;
    private Image[] cgImages;
    private Image[] cg3Images;
    /**
     * Vertical offsets for bounce animations, read one entry per frame; the title image and a
     * cutscene image use it as they land, and its length, 27, sets how long each bounce lasts.
     */
    private int[] bounceOffsets = new int[]{-20, 0, -18, 0, -16, 0, -14, 0, -12, 0, -10, 0, -8, 0, -6, 0, -4, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0};
    private Image musicPromptImage;
    private Image soundSettingImage;
    private Image softKeyImage;
    private Image sysMenuImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image dialogImage;
    private Image loadingBarImage;
    private Image loadingFrameImage;
    private Image loadTalkImage;
    private Image loadingBackgroundImage;
    private Image[] titleImages;
    private byte stateBeforePause;
    /**
     * 0 while the stage intro banner and dialogue play, 1 during actual play; run only moves the
     * game and reads direction keys in phase 1.
     */
    private byte gamePhase = 0;
    private int introTimer = 0;
    private Image talkImage = null;
    private byte bossIndex = 0;
    /**
     * Boss types fought in each stage, indexed by stage - 1; stage 3 has two, fought one after the
     * other.
     */
    private byte[][] stageBosses = new byte[][]{{1}, {2}, {2, 3}};
    /**
     * Boss objects built for the current stage by loadStageAssets step 2; boss points at
     * bosses[bossIndex].
     */
    private Boss[] bosses;
    /**
     * Contact half-size per boss type, indexed by bossType - 1, used by checkCollisions; type 1
     * holds -1, so contact needs the player within 12 pixels horizontally (-1 + 13) and 13
     * vertically (-1 + 14).
     */
    private short[][] bossBodySize = new short[][]{{-1, -1}, {27, 27}, {27, 27}, {27, 27}};
    private Font font;
    private byte introPhase = 0;
    private int cgPhase = 0;
    private int cgTimer = 0;
    private int cgTimer2;
    private int cgTimer3;
    /**
     * Alpha change per frame for the cutscene fade: +10 while fading in, switched to -10 for
     * fading out.
     */
    private int fadeStep = 10;
    /**
     * Nine vertical offsets giving a small bob, indexed by a timer modulo the array length.
     */
    private int[] bobOffsets = new int[]{0, -2, -4, -6, -8, -6, -4, -2, 0};
    /**
     * ARGB copy of the faded cutscene image; originalPixels keeps the alpha the fade-in climbs to
     * while fadePixels carries the current one.
     */
    private int[] fadePixels;
    private int[] originalPixels;
    private boolean fading = false;
    private String cgText1 = " ";
    private String cgText2 = " ";
    private String cgText3 = " ";
    /**
     * Line chosen by drawWrappedText, reset to empty on each call.
     */
    private String wrappedLine;
    private Image titleLogoImage;
    private Image pressKeyImage;
    private long splashTimer = 0L;
    /**
     * Highlighted entry of the title menu (0 to 5) or of the pause menu (0 to 3).
     */
    private int selectedOption = 0;
    /**
     * Distance the second title image has dropped during the slide-in, 10 pixels a frame.
     */
    private int titleSlideOffset = 0;
    /**
     * Step counter for loadStep group 2, used like loadProgress; left at -1 after a finished load
     * so the next load starts at step 0.
     */
    private int stageLoadProgress = 0;
    private int helpLineSpacing = 30;
    private String[] helpLines = new String[]{"\u041f\u043e\u043c\u043e\u0449\u044c", " ",
            "\u041f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435 - 2,8,4,6", " ",
            "\u041b\u0435\u0432\u044b\u0439 \u0441\u043e\u0444\u0442:\u043c\u0435\u043d\u044e/\u041e\u041a",
            "\u041f\u0440\u0430\u0432\u044b\u0439 \u0441\u043e\u0444\u0442:\u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f",
            " ", " ", " "};
    /**
     * Number strip cell width and the gap after each glyph, so bitmapText advances 15 pixels per
     * character.
     */
    private int digitWidth = 13;
    private int digitSpacing = 2;
    private Image playerBombImage;
    /**
     * Score the next power-up threshold is measured from; onPlayerHit sets it to the score at
     * death, and the title, game over, the ending and a stage 1 start set it to 0.
     */
    private int powerUpBase = 0;
    /**
     * Damage box half width and half height per boss type, indexed by bossType - 1, used for
     * player bullets in drawGame.
     */
    private final short[][] bossHitBox = new short[][]{{41, 20}, {50, 9}, {18, 14}, {15, 25}};
    /**
     * Index of the next extra-life threshold; addScore grants one life each time totalScore
     * reaches extraLifeScores[extraLifeLevel].
     */
    private byte extraLifeLevel = 0;
    /**
     * Index into powerUpScores of the next fire-level step.
     */
    private byte powerUpLevel = 0;
    private final int[] extraLifeScores = new int[]{20000, 80000, 100000};
    /**
     * Score gaps that raise spiritBonusCount, each measured from powerUpBase.
     */
    private final int[] powerUpScores = new int[]{2000, 4000, 4000};
    private int scriptIndex;
    /**
     * Starting hit points indexed by enemy type - 10, so the table covers types 10 to 59: type 10
     * gets 40, type 39 gets 500, type 46 gets 60 and type 52 gets 70. killEnemy awards the same
     * number as score.
     */
    private short[] enemyHpTable = new short[]{40, 60, 50, 50, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26, 27, 28, 500, 30, 31, 32, 33, 34, 35, 60, 0, 0, 0, 60, 80, 70, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Save state written to and read from the record store: hasSave tells whether a save exists,
     * savedStage which stage a continue starts on.
     */
    private boolean hasSave = false;
    private int savedStage;
    /**
     * Extra half-size per enemy shot type, width then height; updateEnemyShots adds it to
     * playerHitSize and subtracts 5. Type 4, the beam, is 50 wide.
     */
    private byte[][] shotHitSize = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
    /**
     * Key code waiting for run: keyPressed stores it, with soft-key codes folded to -6 or -7, and
     * run resets it to -99 after each pass, so each press acts on at most one pass. Values such as
     * 8888 match no case and act as no key.
     */
    private int pendingKey = 345;
    private boolean musicOn = false;
    /**
     * Sound choice on the settings screen, 0 with music on and 1 off; it also picks the arrow row,
     * y 208 + 54 * soundOption.
     */
    private byte soundOption = 1;
    /**
     * Single shared MIDI player, replaced by playMusic and stopped by stopMusic.
     */
    private static Player player;

    /**
     * Switches to full-screen mode, loads the opening cutscene images and sets state 10 before the
     * game thread starts, so run and paint first see the cutscene.
     */
    public ShootGame(nv midlet) {
        new Vector();
        Runtime.getRuntime().totalMemory();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String[] menuLabels = {"\u0418\u0433\u0440\u0430\u0442\u044c", "\u0422\u043e\u043f",
                "\u0421\u043f\u0440\u0430\u0432\u043a\u0430 \u043f\u043e \u0438\u0433\u0440\u0435",
                "\u041e\u0431 \u0438\u0433\u0440\u0435",
                "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b"};
        short[][] titleSlidePath = {{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64},
                {176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
        byte[][] moveOffsets = {{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.loadCgAssets();
        this.setState((byte) 10);
        // The thread runs run until appRunning is cleared.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Loads the first scene's two images, the two enemy sprites the cutscene shows (slots 40 and
     * 41) and the seven CG3 images; loadImage leaves already filled slots alone. paint releases
     * all of them as the cutscene ends.
     */
    private void loadCgAssets() {
        this.cgImages = new Image[2];
        this.cgImages[0] = ShootGame.loadImage(this.cgImages[0], "/CG1_0.png");
        this.cgImages[1] = ShootGame.loadImage(this.cgImages[1], "/CG1_1.png");
        enemyImages[40] = ShootGame.loadImage(enemyImages[40], "/enemy/e10.png");
        enemyImages[41] = ShootGame.loadImage(enemyImages[41], "/enemy/e11.png");
        this.cg3Images = new Image[7];
        for (int i = 0; i < this.cg3Images.length; ++i) {
            this.cg3Images[i] = ShootGame.loadImage(this.cg3Images[i], "/CG3_" + i + ".png");
        }
    }

    /**
     * Loads the images a screen needs and only then stores the new state, so a paint that sees the
     * new state finds its images in place. States without a case just switch the value.
     */
    private void setState(byte state) {
        switch (state) {
            case 1: {
                this.powerUpBase = 0;
                this.loadTitleImages(true);
                this.softKeyImage = ShootGame.loadImage(this.softKeyImage, "/fanhui.png");
                break;
            }
            case 7: {
                // Entering loading resets gamePhase, so the next stage opens with its intro.
                this.gamePhase = 0;
                this.loadingBarImage = ShootGame.loadImage(this.loadingBarImage, "/loading-1.png");
                this.loadingFrameImage = ShootGame.loadImage(this.loadingFrameImage, "/loading-2.png");
                this.loadTalkImage = ShootGame.loadImage(this.loadTalkImage, "/load_talk.png");
                this.loadingBackgroundImage = ShootGame.loadImage(this.loadingBackgroundImage, "/CG3_0.png");
                this.menuPhase = 0;
                break;
            }
            case 8: {
                this.sysMenuImage = ShootGame.loadImage(this.sysMenuImage, "/SysMenu.png");
                this.leftArrowImage = ShootGame.loadImage(this.leftArrowImage, "/jiantou1.png");
                this.rightArrowImage = ShootGame.loadImage(this.rightArrowImage, "/jiantou2.png");
                this.menuPhase = 0;
                break;
            }
            case 11: {
                this.musicPromptImage = ShootGame.loadImage(this.musicPromptImage, "/music.png");
                this.menuPhase = 0;
                break;
            }
            case 12: {
                this.rightArrowImage = ShootGame.loadImage(this.rightArrowImage, "/jiantou2.png");
                this.soundSettingImage = ShootGame.loadImage(this.soundSettingImage, "/setSound.png");
                this.menuPhase = 0;
                break;
            }
            case 13: {
                // The dialog image is shared by states 13, 14 and 15 and kept once loaded.
                if (this.dialogImage == null) {
                    this.dialogImage = ShootGame.loadImage(this.dialogImage, "/last.png");
                }
                this.menuPhase = 0;
                break;
            }
            case 14: {
                this.dialogImage = ShootGame.loadImage(this.dialogImage, "/last.png");
                break;
            }
            case 15: {
                this.menuPhase = 0;
                break;
            }
            default:
                break;
        }
        this.screenState = state;
    }

    /**
     * With load true, creates four title images and the logo. With load false, releases the logo
     * and title images 0 to 2, since the loop stops one short and keeps the last image.
     */
    private void loadTitleImages(boolean load) {
        if (load) {
            this.titleImages = new Image[4];
            this.titleLogoImage = ShootGame.loadImage(this.titleLogoImage, "/pingshen.png");
            for (int i = 0; i < this.titleImages.length; ++i) {
                this.titleImages[i] = ShootGame.loadImage(this.titleImages[i], "/title_" + i + ".png");
            }
            return;
        }
        for (int i = 0; i < this.titleImages.length - 1; ++i) {
            this.titleImages[i] = null;
            this.titleLogoImage = null;
        }
    }

    /**
     * Game loop. Each pass handles input for the current screen, then the play update, then a
     * synchronous repaint, then sleeps to fill 30 ms. The play update runs scroll, player
     * movement, timers, auto-fire, bullet motion, bomb flags, boss, script, enemy movement and
     * firing, enemy shot motion, shot hits and body contact in that order; player bullet hits are
     * settled later in paint.
     */
    public final void run() {
        while (this.appRunning) {
            long startTime = System.currentTimeMillis();
            Thread.yield();
            // Input handling per screen; every branch reads pendingKey, which holds at most one
            // key per pass.
            switch (this.screenState) {
                case 1: {
                    // The title menu takes keys only in phase 2, after the slide-in; in phase 0
                    // keyPressed itself uses the key to start the slide.
                    if (this.menuPhase == 2) {
                        switch (this.pendingKey) {
                            case -2:
                            case Canvas.KEY_NUM8: {
                                // Six entries wrap around: down from 5 goes to 0, and up from 0
                                // goes to 5.
                                if (++this.selectedOption >= 6) {
                                    this.selectedOption = 0;
                                }
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                if (--this.selectedOption < 0) {
                                    this.selectedOption = 5;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Only key codes -6 and -5 confirm a choice; any other key ends this pass.
                        if (this.pendingKey != -6 && this.pendingKey != -5) {
                            break;
                        }
                        // Entry 0 starts at stage 1, 1 continues from the save, 2 opens state 13,
                        // 3 the help screen, 4 the about screen and 5 the exit dialog.
                        switch (this.selectedOption) {
                            case 0: {
                                this.stage = 1;
                                this.menuTimer = 0;
                                this.loadTitleImages(false);
                                this.setState((byte) 7);
                                break;
                            }
                            case 1: {
                                // loadRecord fills hasSave and savedStage from the record store;
                                // without a save flag the no-save screen, state 16, is shown
                                // instead.
                                this.loadRecord();
                                if (!this.hasSave) {
                                    this.setState((byte) 16);
                                    break;
                                }
                                // A continue resets lives, score and fire level here, because
                                // drawLoading resets them only when the stage is 1.
                                this.stage = this.savedStage;
                                this.menuTimer = 0;
                                this.spiritBonusCount = 1;
                                this.playerLives = 4;
                                this.totalScore = 0;
                                this.loadTitleImages(false);
                                this.setState((byte) 7);
                                break;
                            }
                            case 2: {
                                this.setState((byte) 13);
                                break;
                            }
                            case 3: {
                                this.setState((byte) 4);
                                break;
                            }
                            case 4: {
                                this.setState((byte) 2);
                                break;
                            }
                            case 5: {
                                this.setState((byte) 14);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                // About, help and top-score screens share one handler: key -7 goes back to the
                // pause menu during a game, otherwise to the title menu already in phase 2.
                case 2:
                case 4:
                case 9: {
                    if (this.pendingKey == -7) {
                        if (this.continueAvailable) {
                            this.setState((byte) 8);
                            break;
                        }
                        this.setState((byte) 1);
                        this.menuTimer = 0;
                        this.menuPhase = 2;
                    }
                    break;
                }
                // Direction keys only set flags that keyReleased clears, so holding a key keeps
                // the ship moving every frame. Key codes -1 to -4 act like the matching number
                // keys.
                case 3: {
                    if (this.gamePhase == 1) {
                        switch (this.pendingKey) {
                            case -4:
                            case Canvas.KEY_NUM6: {
                                this.movingRight = true;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                this.movingLeft = true;
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                this.movingDown = true;
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                this.movingUp = true;
                                break;
                            }
                            default:
                                break;
                        }
                        // Key -6 opens the pause menu; movement flags are cleared so the ship does
                        // not keep moving after resume.
                        if (this.pendingKey == -6) {
                            this.setState((byte) 8);
                            this.selectedOption = 0;
                            this.clearMovement();
                            this.pendingKey = -99;
                        }
                    }
                    break;
                }
                // Reached from drawGame after a stage is cleared with stage below 3; raises the
                // stage and loads it through the loading screen.
                case 5: {
                    ++this.stage;
                    this.setState((byte) 7);
                    break;
                }
                // Reached after the last stage; run frees the stage assets, reloads the number
                // strip and returns to the title menu on its first pass here, without waiting for
                // a key.
                case 6: {
                    this.loadStep(2, false, 999);
                    this.loadStep(0, true, 999);
                    this.setState((byte) 1);
                    this.selectedOption = 0;
                    this.menuTimer = 0;
                    this.menuPhase = 2;
                    this.continueAvailable = false;
                    break;
                }
                // Pause menu with four entries wrapping 0 to 3. Confirming with -6 or -5 releases
                // the menu images and resumes (0), saves (1), shows help (2) or asks about
                // returning to the title (3); key -7 resumes at once.
                case 8: {
                    switch (this.pendingKey) {
                        case -2: {
                            this.selectedOption = (this.selectedOption + 1) % 4;
                            break;
                        }
                        case -1: {
                            if (--this.selectedOption < 0) {
                                this.selectedOption = 3;
                            }
                            break;
                        }
                        default: {
                            if (this.pendingKey == -6 || this.pendingKey == -5) {
                                this.sysMenuImage = null;
                                this.leftArrowImage = null;
                                this.rightArrowImage = null;
                                switch (this.selectedOption) {
                                    case 0: {
                                        this.clearMovement();
                                        this.setState((byte) 3);
                                        break;
                                    }
                                    case 1: {
                                        this.clearMovement();
                                        // hasSave is set before saveRecord so the written record
                                        // marks a save as present; the current stage is what a
                                        // later continue loads.
                                        this.hasSave = true;
                                        this.saveRecord();
                                        this.setState((byte) 17);
                                        break;
                                    }
                                    case 2: {
                                        this.clearMovement();
                                        this.setState((byte) 4);
                                        break;
                                    }
                                    case 3: {
                                        this.clearMovement();
                                        this.setState((byte) 18);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else if (this.pendingKey == -7) {
                                this.clearMovement();
                                this.sysMenuImage = null;
                                this.leftArrowImage = null;
                                this.rightArrowImage = null;
                                this.setState((byte) 3);
                            }
                            break;
                        }
                    }
                    break;
                }
                // Music prompt: key -7 turns music off and -6 turns it on and starts it; either
                // way the cutscene, state 10, follows.
                case 11: {
                    switch (this.pendingKey) {
                        case -7: {
                            this.setState((byte) 10);
                            this.musicOn = false;
                            this.musicPromptImage = null;
                            this.soundOption = 1;
                            ShootGame.stopMusic();
                            break;
                        }
                        case -6: {
                            this.musicPromptImage = null;
                            this.musicOn = true;
                            if (this.musicOn) {
                                this.playMusic();
                            } else {
                                ShootGame.stopMusic();
                            }
                            this.soundOption = 0;
                            this.setState((byte) 10);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Sound settings: up and down (-1 and -2) each toggle between option 0, music on,
                // and 1, music off, starting or stopping the music at once; -7 leaves, as on the
                // other text screens.
                case 12: {
                    switch (this.pendingKey) {
                        case -7: {
                            if (this.continueAvailable) {
                                this.setState((byte) 8);
                                break;
                            }
                            this.setState((byte) 1);
                            this.menuTimer = 0;
                            this.musicPromptImage = null;
                            this.menuPhase = 2;
                            break;
                        }
                        case -2: {
                            if (this.soundOption == 1) {
                                this.soundOption = 0;
                                this.musicOn = true;
                            } else if (this.soundOption == 0) {
                                this.soundOption = 1;
                                this.musicOn = false;
                            }
                            if (this.musicOn) {
                                this.playMusic();
                                break;
                            }
                            ShootGame.stopMusic();
                            break;
                        }
                        case -1: {
                            if (this.soundOption == 0) {
                                this.soundOption = 1;
                                this.musicOn = false;
                            } else if (this.soundOption == 1) {
                                this.soundOption = 0;
                                this.musicOn = true;
                            }
                            if (this.musicOn) {
                                this.playMusic();
                                break;
                            }
                            ShootGame.stopMusic();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Key -7 returns to the title menu; -6 passes url to nv.app.platformRequest and
                // then ends the app. A failure of either step is printed or ignored so the exit
                // still happens.
                case 13: {
                    switch (this.pendingKey) {
                        case -7: {
                            this.menuPhase = 2;
                            this.setState((byte) 1);
                            this.menuPhase = 2;
                            this.pendingKey = 8888;
                            break;
                        }
                        case -6: {
                            try {
                                nv.app.platformRequest(this.url);
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            try {
                                this.appRunning = false;
                                this.midlet.destroyApp(false);
                                this.midlet.notifyDestroyed();
                            }
                            catch (Exception exception) {}
                            this.pendingKey = 8888;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Exit dialog: -7 moves on to state 15, -6 backs out to the pause menu during a
                // game or to the title menu otherwise.
                case 14: {
                    switch (this.pendingKey) {
                        case -7: {
                            this.setState((byte) 15);
                            System.out.println("\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b");
                            this.pendingKey = 8888;
                            break;
                        }
                        case -6: {
                            if (this.continueAvailable) {
                                this.setState((byte) 8);
                            } else {
                                this.setState((byte) 1);
                                System.out.println("\u0412\u043e\u0437\u0432\u0440\u0430\u0442 \u043a \u043c\u0435\u043d\u044e");
                                this.menuPhase = 2;
                            }
                            this.pendingKey = 8888;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Both keys end the app; -6 first calls platformRequest with url.
                case 15: {
                    switch (this.pendingKey) {
                        case -7: {
                            try {
                                this.appRunning = false;
                                this.midlet.destroyApp(false);
                                this.midlet.notifyDestroyed();
                            }
                            catch (Exception exception) {}
                            this.pendingKey = 8888;
                            break;
                        }
                        case -6: {
                            try {
                                nv.app.platformRequest(this.url);
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            try {
                                this.appRunning = false;
                                this.midlet.destroyApp(false);
                                this.midlet.notifyDestroyed();
                            }
                            catch (Exception exception) {}
                            this.pendingKey = 8888;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // No-save message: -7 returns to the title menu.
                case 16: {
                    switch (this.pendingKey) {
                        case -7: {
                            this.setState((byte) 1);
                            this.menuPhase = 2;
                            this.pendingKey = 8888;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Save confirmation: -7 resumes play with movement cleared.
                case 17: {
                    switch (this.pendingKey) {
                        case -7: {
                            this.setState((byte) 3);
                            this.clearMovement();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Return-to-title question: -7 goes back to the pause menu; -6 ends the game,
                // calling loadStep for groups 1, 2 and 0 with load false and showing the title
                // menu with continue turned off.
                case 18: {
                    switch (this.pendingKey) {
                        case -7: {
                            this.setState((byte) 8);
                            this.clearMovement();
                            break;
                        }
                        case -6: {
                            this.selectedOption = 0;
                            this.menuTimer = 0;
                            this.menuPhase = 2;
                            this.continueAvailable = false;
                            this.loadStep(1, false, 999);
                            this.loadStep(2, false, 999);
                            this.loadStep(0, false, 999);
                            this.setState((byte) 1);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            // Clearing here makes each key act on one pass only; a key that arrives while run
            // sleeps waits in pendingKey for the next pass.
            this.pendingKey = -99;
            // The field moves only during play proper, so the intro, the pause menu and the
            // dialogs freeze it.
            if (this.screenState == 3 && this.gamePhase == 1) {
                this.mapY += this.scrollSpeed;
                // During the forced entry the ship rises regardless of keys.
                if (this.invulnerableTimer > 0) {
                    this.playerY -= 4;
                } else if (this.playerAlive && this.invulnerableTimer <= 0) {
                    if (this.movingUp) {
                        // Limits keep the ship centre between y 30 and SCREEN_H - 30 and between x
                        // 20 and SCREEN_W - 20; once at or past a limit, the next held frame sets
                        // it exactly on the limit.
                        if (this.playerY <= 30) {
                            this.playerY = 30;
                        } else {
                            this.playerY -= this.playerSpeed;
                        }
                    }
                    if (this.movingDown) {
                        if (this.playerY >= SCREEN_H - 30) {
                            this.playerY = SCREEN_H - 30;
                        } else {
                            this.playerY += this.playerSpeed;
                        }
                    }
                    if (this.movingLeft) {
                        if (this.playerX <= 20) {
                            this.playerX = 20;
                        } else {
                            this.playerX -= this.playerSpeed;
                        }
                    }
                    if (this.movingRight) {
                        if (this.playerX >= SCREEN_W - 20) {
                            this.playerX = SCREEN_W - 20;
                        } else {
                            this.playerX += this.playerSpeed;
                        }
                    }
                }
                if (this.invulnerableTimer > 0) {
                    --this.invulnerableTimer;
                }
                if (this.blinkTimer > 0) {
                    --this.blinkTimer;
                }
                // Auto-fire: after a reset to 3 the timer reads 2, 1, 0 and -1 over the next four
                // frames, so a volley fires every fourth frame; level 4 resets to 2 and fires
                // every third.
                --this.shootTimer;
                if (this.shootTimer < 0) {
                    switch (this.spiritBonusCount) {
                        case 1: {
                            // Velocities are tenths of a pixel per frame, so (-10, -90) moves 1
                            // pixel left and 9 up each frame. Level 1 fires two bullets 5 pixels
                            // either side of the ship, 10 pixels above its centre.
                            this.spawnBullet(0, -10, -90, this.playerX - 5, this.playerY - 10);
                            this.spawnBullet(0, 10, -90, this.playerX + 5, this.playerY - 10);
                            this.shootTimer = 3;
                            break;
                        }
                        case 2: {
                            this.spawnBullet(0, -15, -100, this.playerX - 5, this.playerY - 10);
                            this.spawnBullet(0, 0, -100, this.playerX, this.playerY - 10);
                            this.spawnBullet(0, 15, -100, this.playerX + 5, this.playerY - 10);
                            this.shootTimer = 3;
                            break;
                        }
                        case 3: {
                            this.spawnBullet(0, -20, -100, this.playerX - 10, this.playerY - 8);
                            this.spawnBullet(0, -5, -110, this.playerX - 5, this.playerY - 10);
                            this.spawnBullet(0, 5, -110, this.playerX + 5, this.playerY - 10);
                            this.spawnBullet(0, 20, -100, this.playerX + 10, this.playerY - 8);
                            this.shootTimer = 3;
                            break;
                        }
                        case 4: {
                            this.spawnBullet(0, 0, -120, this.playerX, this.playerY - 10);
                            this.spawnBullet(0, -15, -120, this.playerX - 7, this.playerY - 8);
                            this.spawnBullet(0, 15, -120, this.playerX + 7, this.playerY - 8);
                            this.spawnBullet(0, -25, -110, this.playerX - 14, this.playerY - 6);
                            this.spawnBullet(0, 25, -110, this.playerX + 14, this.playerY - 6);
                            this.shootTimer = 2;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Moves each active bullet by its velocity. Types 10 to 12 also gain 2 tenths of
                // upward speed per frame, and type 5 gains slot % 5 tenths, or 1 when that is 0,
                // so a type 5 bullet in slot 7 speeds up by 2 each frame. Off-screen bullets are
                // freed later by drawGame.
                for (int i = 39; i >= 0; --i) {
                    if (this.bulletActive[i]) {
                        if (this.bulletType[i] == 10 || this.bulletType[i] == 11 || this.bulletType[i] == 12) {
                            this.bulletVy[i] -= 2;
                        }
                        if (this.bulletType[i] == 5) {
                            this.bulletVy[i] -= i % 5 == 0 ? 1 : i % 5;
                        }
                        this.bulletX[i] += this.bulletVx[i];
                        this.bulletY[i] += this.bulletVy[i];
                    }
                }
                // only the first active bomb flag advances the flash timer
                int flag = 0;
                while (flag < this.bombFlags.length) {
                    if (!this.bombFlags[flag]) {
                        ++flag;
                        continue;
                    }
                    // Any set bomb flag wipes all enemy shots on every frame it stays set.
                    for (int i = 0; i < this.enemyShotActive.length; ++i) {
                        this.enemyShotActive[i] = false;
                    }
                    switch (flag) {
                        case 0: {
                            // Flag 0 ends once bombTimer reaches 70 and flag 1 at 89. Flag 2 is
                            // not cleared here; drawGame recomputes it every frame.
                            if (this.bombTimer >= 70) {
                                this.bombFlags[0] = false;
                            }
                            break;
                        }
                        case 1: {
                            if (this.bombTimer >= 89) {
                                this.bombFlags[1] = false;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // bombTimer counts once per frame however many flags are set, because the loop
                    // stops after the first set flag.
                    ++this.bombTimer;
                    break;
                }
                // Boss.update runs only once the script has run out and the boss is engaged.
                // Boss.attack also waits for enraged.
                if (this.bossActive && this.boss.engaged) {
                    Boss.update(this.boss);
                    if (this.boss.enraged) {
                        Boss.attack(this.boss);
                    }
                }
                // Script ticks fall on frames where mapY is a multiple of 30. mapY grows before
                // this test, so at scrollSpeed 1 the first tick comes at mapY 30 and then one
                // every 30 frames; at scrollSpeed 4 mapY reaches multiples of 30 only at 60, 120
                // and so on, one tick each 15 frames.
                if (this.mapY % 30 == 0) {
                    // The first tick of a stage only builds the script, and commands start on the
                    // next tick. Entries of 0 and codes without a case spawn nothing and just use
                    // up a tick.
                    if (!this.scriptLoaded) {
                        switch (this.stage) {
                            case 1: {
                                this.script = new int[]{41, 43, 41, 42, 41, 46, 41, 40, 41, 41, 47, 41, 48, 43, 43, 10, 40, 41, 42, 42, 43, 42, 41, 43, 40, 47, 42, 41, 43, 42, 47, 42, 41, 42, 46, 43, 10, 41, 48, 10, 43, 42, 43, 41, 10, 46, 43, 41, 46, 48, 46, 40, 42, 41, 42, 41, 43, 10, 47, 46, 41, 43, 41, 42, 10, 46, 41, 40, 42, 41, 46, 47, 48, 41, 43, 42, 40, 41, 42, 42, 43, 46, 41, 43, 40, 46, 46, 41, 43, 47, 46, 10, 41, 42, 43, 42, 10, 41, 48, 42, 43, 42, 43, 41, 10, 46, 47, 41, 40, 42, 41, 42, 41, 46, 43, 42, 47, 42, 46, 42, 43, 47, 41, 41, 40, 43, 42, 0};
                                break;
                            }
                            case 2: {
                                this.script = new int[]{0, 0, 16, 12, 0, 20, 0, 0, 13, 16, 0, 11, 12, 14, 13, 0, 0, 18, 0, 19, 0, 20, 15, 0, 0, 18, 18, 18, 0, 13, 0, 11, 13, 12, 16, 0, 19, 12, 11, 0, 0, 19, 20, 18, 20, 13, 0, 11, 20, 0, 0, 16, 0, 0, 13, 12, 11, 13, 18, 20, 0, 0, 18, 18, 19, 19, 18, 0, 11, 0, 0, 12, 11, 13, 0, 20, 0, 18, 15, 0, 0, 18, 11, 0, 13, 0, 13, 0, 16, 0, 0, 15, 0, 11, 12, 11, 13, 11, 0, 0, 0, 18, 12, 11, 12, 11, 13, 12, 0, 19, 0, 20, 0, 13, 0, 14, 0, 18, 0, 0};
                                break;
                            }
                            case 3: {
                                this.script = new int[]{0, 50, 58, 0, 0, 52, 59, 0, 51, 0, 0, 50, 0, 50, 52, 0, 51, 0, 50, 0, 0, 51, 51, 0, 52, 0, 52, 0, 52, 52, 0, 50, 60, 0, 0, 50, 0, 53, 0, 53, 0, 51, 52, 50, 51, 0, 0, 53, 52, 53, 0, 60, 0, 0, 51, 0, 0, 53, 0, 0, 50, 0, 51, 0, 53, 0, 51, 0, 52, 0, 0, 58, 0, 51, 0, 53, 0, 52, 0, 53, 0, 51, 0, 52, 0, 51, 0, 50, 0, 0, 0, 59, 0, 0, 53, 52, 53, 0, 51, 0, 0, 53, 0, 52, 0, 51, 0, 0, 50, 0, 0, 53, 0, 52, 58, 0, 0, 0, 0, 0};
                                break;
                            }
                            case 4: {
                                this.script = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                                break;
                            }
                            default:
                                break;
                        }
                        this.scriptLoaded = true;
                        this.scriptIndex = 0;
                    } else if (this.scriptIndex < this.script.length) {
                        // One command per tick; after the last command scriptIndex reaches the
                        // array length, which the boss branch below waits for.
                        int command = this.script[this.scriptIndex++];
                        switch (command) {
                            case 10: {
                                // Formation 10: type-10 enemies at x 48, 96, 144 and 192
                                // (multiples of SCREEN_W / 5) starting above the top edge so they
                                // fall into view; the fifth repeats x 48, 60 pixels higher than
                                // the first.
                                this.spawnEnemyDefault(10, SCREEN_W / 5, -10, 0);
                                this.spawnEnemyDefault(10, SCREEN_W / 5 << 1, -60, 0);
                                this.spawnEnemyDefault(10, SCREEN_W / 5 * 3, -20, 0);
                                this.spawnEnemyDefault(10, SCREEN_W / 5 << 2, -70, 0);
                                this.spawnEnemyDefault(10, SCREEN_W / 5, -70, 0);
                                break;
                            }
                            case 11: {
                                // Shift binds looser than division, so SCREEN_W / 3 << 1 is (240 /
                                // 3) * 2 = 160. The last argument, 1 or 2, becomes extra fall
                                // speed in updateEnemies, scrollSpeed + state + 3.
                                this.spawnEnemyDefault(11, SCREEN_W / 3 << 1, -22, 1);
                                this.spawnEnemyDefault(11, SCREEN_W / 3, -66, 2);
                                this.spawnEnemyDefault(11, SCREEN_W / 3, -22, 1);
                                this.spawnEnemyDefault(11, SCREEN_W / 3 << 1, -66, 2);
                                break;
                            }
                            case 12: {
                                // SCREEN_W >> 6 is 3, so the first enemy starts at the left edge;
                                // >> 2 and >> 1 give 60 and 120.
                                this.spawnEnemyDefault(12, SCREEN_W >> 6, -23, 1);
                                this.spawnEnemyDefault(12, SCREEN_W >> 2, -23, 1);
                                this.spawnEnemyDefault(12, SCREEN_W >> 1, -50, 2);
                                this.spawnEnemyDefault(12, SCREEN_W / 3 << 1, -50, 1);
                                break;
                            }
                            case 13: {
                                // Type 13 enters from the sides at y 0: state 1 starts left of the
                                // screen and moves right, -1 starts right of it and moves left,
                                // since updateEnemies turns the state into vx = state * 2.
                                this.spawnEnemyDefault(13, -15, 0, 1);
                                this.spawnEnemyDefault(13, -45, 0, 1);
                                this.spawnEnemyDefault(13, SCREEN_W + 15, 0, -1);
                                this.spawnEnemyDefault(13, SCREEN_W + 45, 0, -1);
                                break;
                            }
                            case 14: {
                                // Path variants pass 14, 15 or 16 as the state, which
                                // updateEnemies turns into a straight fall, and keep their last
                                // argument in enemyPath.
                                this.spawnEnemyWithPath(13, SCREEN_W / 3, -22, 14, 3);
                                this.spawnEnemyDefault(13, SCREEN_W >> 6, -23, 1);
                                this.spawnEnemyDefault(13, SCREEN_W >> 2, -23, 1);
                                this.spawnEnemyDefault(13, SCREEN_W >> 1, -50, 2);
                                this.spawnEnemyDefault(13, SCREEN_W / 3 << 1, -50, 1);
                                break;
                            }
                            case 15: {
                                this.spawnEnemyWithPath(13, SCREEN_W >> 1, -22, 15, 1);
                                break;
                            }
                            case 16: {
                                this.spawnEnemyWithPath(13, SCREEN_W / 3 << 1, -22, 16, 0);
                                break;
                            }
                            case 17: {
                                this.spawnEnemyDefault(11, SCREEN_W / 3, -22, 1);
                                this.spawnEnemyDefault(12, SCREEN_W >> 1, -80, 3);
                                this.spawnEnemyDefault(11, SCREEN_W / 3 << 1, -66, 2);
                                this.spawnEnemyDefault(12, SCREEN_W / 3, -22, 2);
                                break;
                            }
                            case 18: {
                                // Random row: count is 3 to 5 (|r % 3| + 3) and enemy i sits at
                                // SCREEN_W / (count + 1) * i, e.g. 48, 96, 144 and 192 for count
                                // 4. Start y is -|r % 70 + 22|, between 0 and -91, and the state,
                                // 1 to 4, sets extra fall speed.
                                byte count = (byte) (Math.abs(this.random.nextInt() % 3) + 3);
                                for (int i = 1; i <= count; ++i) {
                                    this.spawnEnemyDefault(12, SCREEN_W / (count + 1) * i, -Math.abs(this.random.nextInt() % 70 + 22), Math.abs(this.random.nextInt() % 4) + 1);
                                }
                                break;
                            }
                            case 19: {
                                byte count = (byte) (Math.abs(this.random.nextInt() % 3) + 3);
                                for (int i = 1; i <= count; ++i) {
                                    this.spawnEnemyDefault(11, SCREEN_W / (count + 1) * i, -Math.abs(this.random.nextInt() % 70 + 22), Math.abs(this.random.nextInt() % 4) + 1);
                                }
                                break;
                            }
                            case 20: {
                                // Count is 4 to 7 with enemies at 30-pixel steps (SCREEN_W / 8 *
                                // i, up to 210); the sign of a random int picks type 12 or type 11
                                // for each.
                                byte count = (byte) (Math.abs(this.random.nextInt() % 4) + 4);
                                for (int i = 1; i <= count; ++i) {
                                    if (this.random.nextInt() < 0) {
                                        this.spawnEnemyDefault(12, SCREEN_W / 8 * i, -Math.abs(this.random.nextInt() % 70 + 22), Math.abs(this.random.nextInt() % 4) + 1);
                                    } else {
                                        this.spawnEnemyDefault(11, SCREEN_W / 8 * i, -Math.abs(this.random.nextInt() % 70 + 22), Math.abs(this.random.nextInt() % 4) + 1);
                                    }
                                }
                                break;
                            }
                            case 40: {
                                // (SCREEN_W >> 2) * 3 is 180, so the three sit at x 60, 120 and
                                // 180.
                                this.spawnEnemyDefault(40, SCREEN_W >> 2, -20, 0);
                                this.spawnEnemyDefault(40, SCREEN_W >> 1, 0, 0);
                                this.spawnEnemyDefault(40, (SCREEN_W >> 2) * 3, -20, 0);
                                break;
                            }
                            case 41: {
                                this.spawnEnemyDefault(40, SCREEN_W / 3, 0, 0);
                                this.spawnEnemyDefault(40, SCREEN_W / 3 << 1, 0, 0);
                                break;
                            }
                            case 42: {
                                // Two type-41 enemies 35 pixels either side of the centre, at x 85
                                // and 155.
                                this.spawnEnemyDefault(41, SCREEN_W / 2 - 35, -20, 0);
                                this.spawnEnemyDefault(41, SCREEN_W / 2 + 35, -20, 1);
                                break;
                            }
                            case 43: {
                                // Five type-42 enemies in a wedge at x 120, 74, 166, 28 and 212,
                                // the centre one starting 15 pixels further down than the rest.
                                this.spawnEnemyDefault(42, SCREEN_W / 2, 0, 0);
                                this.spawnEnemyDefault(42, SCREEN_W / 2 - 46, -15, 0);
                                this.spawnEnemyDefault(42, SCREEN_W / 2 + 46, -15, 0);
                                this.spawnEnemyDefault(42, SCREEN_W / 2 - 92, -15, 0);
                                this.spawnEnemyDefault(42, SCREEN_W / 2 + 92, -15, 1);
                                break;
                            }
                            case 46: {
                                // Type 46 with state 0 and its path code in the last argument.
                                this.spawnEnemyWithPath(46, SCREEN_W / 3, 0, 0, 0);
                                break;
                            }
                            case 47: {
                                this.spawnEnemyWithPath(46, SCREEN_W / 3 << 1, 0, 0, 1);
                                break;
                            }
                            case 48: {
                                this.spawnEnemyWithPath(46, SCREEN_W >> 1, 0, 0, 3);
                                break;
                            }
                            case 50: {
                                this.spawnEnemyDefault(50, SCREEN_W >> 2, -36, 2);
                                this.spawnEnemyDefault(50, SCREEN_W >> 1, -18, 1);
                                this.spawnEnemyDefault(50, SCREEN_W / 4 * 3, -25, 2);
                                break;
                            }
                            case 51: {
                                this.spawnEnemyDefault(51, SCREEN_W / 5, -10, 0);
                                this.spawnEnemyDefault(51, SCREEN_W / 5 * 3, -10, 0);
                                this.spawnEnemyDefault(51, SCREEN_W / 5 << 1, -80, 0);
                                this.spawnEnemyDefault(51, SCREEN_W / 5 << 2, -80, 0);
                                break;
                            }
                            case 52: {
                                this.spawnEnemyDefault(52, 35, -22, 1);
                                this.spawnEnemyDefault(52, 85, -69, 1);
                                this.spawnEnemyDefault(52, 133, -40, 1);
                                break;
                            }
                            case 53: {
                                // Like formation 18 but with type 50 and a state of 1 to 3, which
                                // updateEnemies adds to scrollSpeed as fall speed.
                                byte count = (byte) (Math.abs(this.random.nextInt() % 3) + 3);
                                for (int i = 1; i <= count; ++i) {
                                    this.spawnEnemyDefault(50, SCREEN_W / (count + 1) * i, -Math.abs(this.random.nextInt() % 70 + 22), Math.abs(this.random.nextInt() % 3) + 1);
                                }
                                break;
                            }
                            case 58: {
                                // States 58 to 60 make type 50 fall slowly, at scrollSpeed + 1
                                // (see updateEnemies).
                                this.spawnEnemyWithPath(50, SCREEN_W / 3, -18, 58, 3);
                                break;
                            }
                            case 59: {
                                this.spawnEnemyWithPath(50, SCREEN_W >> 1, -18, 59, 0);
                                break;
                            }
                            case 60: {
                                this.spawnEnemyWithPath(50, SCREEN_W / 3 << 1, -18, 60, 1);
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (this.scriptIndex++ == this.script.length) {
                        // the script has run out: the boss appears
                        this.bossActive = true;
                        this.boss.engaged = true;
                        // Boss type 1 comes with its four parts, states 0 to 3.
                        if (this.boss.bossType == 1) {
                            for (int i = 0; i < 4; ++i) {
                                // The parts' states 0 to 3 index bodyOffsets, so each part keeps
                                // its own place relative to the boss and its own firing schedule
                                // below.
                                this.spawnEnemyDefault(39, this.boss.posX + this.boss.bodyOffsets[i][0], this.boss.posY + this.boss.bodyOffsets[i][1], i);
                            }
                        }
                    }
                }
                // Enemies move first, so the firing pass below uses their new positions.
                this.updateEnemies();
                for (int i = 0; i < 20; ++i) {
                    if (!this.enemyActive[i]) continue;
                    switch (this.enemyType[i]) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 20: {
                            // These types only count frames here and fire nothing in this pass.
                            ++this.enemyTimer[i];
                            break;
                        }
                        case 39: {
                            // Boss parts fire only for boss type 1 in phase 1. The timer wraps at
                            // 120, a cycle of 120 frames, 3.6 s at the full 30 ms pace.
                            if (this.boss.bossType == 1 && this.boss.phase == 1) {
                                ++this.enemyTimer[i];
                                this.enemyTimer[i] = this.enemyTimer[i] % 120;
                                switch (this.enemyState[i]) {
                                    case 0: {
                                        if (this.enemyTimer[i] == 1) {
                                            this.spawnPattern(0, this.enemyX[i], this.enemyY[i], i);
                                        }
                                        // Part 0 fires type-2 shots on ticks 20, 24, 28 and 32
                                        // from 40 pixels right of the part, on ticks 28 to 40 from
                                        // 20 pixels right, and on 36 to 48 from its centre, each
                                        // moving 3 pixels right and 4 down per frame (30 and 40 in
                                        // tenths); the three volleys overlap in time.
                                        if (this.enemyTimer[i] >= 20 && this.enemyTimer[i] <= 32 && this.enemyTimer[i] % 4 == 0) {
                                            this.spawnEnemyShot(2, this.enemyX[i] + 40, this.enemyY[i], 30, 40, i);
                                        }
                                        if (this.enemyTimer[i] >= 28 && this.enemyTimer[i] <= 40 && this.enemyTimer[i] % 4 == 0) {
                                            this.spawnEnemyShot(2, this.enemyX[i] + 20, this.enemyY[i], 30, 40, i);
                                        }
                                        if (this.enemyTimer[i] >= 36 && this.enemyTimer[i] <= 48 && this.enemyTimer[i] % 4 == 0) {
                                            this.spawnEnemyShot(2, this.enemyX[i], this.enemyY[i], 30, 40, i);
                                        }
                                        if (this.enemyTimer[i] != 52 && this.enemyTimer[i] != 84) break;
                                        this.spawnPattern(1, this.enemyX[i], this.enemyY[i], i);
                                        break;
                                    }
                                    case 1: {
                                        // Parts 1 and 2 fire the three-shot pattern 1 on tick 5
                                        // and twice more, 8 ticks apart from each other (60 and 90
                                        // against 68 and 98), so their volleys alternate.
                                        if (this.enemyTimer[i] == 5) {
                                            this.spawnPattern(1, this.enemyX[i], this.enemyY[i], i);
                                        }
                                        if (this.enemyTimer[i] != 60 && this.enemyTimer[i] != 90) break;
                                        this.spawnPattern(1, this.enemyX[i], this.enemyY[i], i);
                                        break;
                                    }
                                    case 2: {
                                        if (this.enemyTimer[i] == 5) {
                                            this.spawnPattern(1, this.enemyX[i], this.enemyY[i], i);
                                        }
                                        if (this.enemyTimer[i] != 68 && this.enemyTimer[i] != 98) break;
                                        this.spawnPattern(1, this.enemyX[i], this.enemyY[i], i);
                                        break;
                                    }
                                    case 3: {
                                        if (this.enemyTimer[i] == 1) {
                                            this.spawnPattern(0, this.enemyX[i], this.enemyY[i], i);
                                        }
                                        if (this.enemyTimer[i] >= 24 && this.enemyTimer[i] <= 36 && this.enemyTimer[i] % 4 == 0) {
                                            // Part 3 mirrors part 0: offsets to the left, leftward
                                            // velocity, and every volley 4 ticks later.
                                            this.spawnEnemyShot(2, this.enemyX[i] - 40, this.enemyY[i], -30, 40, i);
                                        }
                                        if (this.enemyTimer[i] >= 32 && this.enemyTimer[i] <= 44 && this.enemyTimer[i] % 4 == 0) {
                                            this.spawnEnemyShot(2, this.enemyX[i] - 20, this.enemyY[i], -30, 40, i);
                                        }
                                        if (this.enemyTimer[i] >= 40 && this.enemyTimer[i] <= 52 && this.enemyTimer[i] % 4 == 0) {
                                            this.spawnEnemyShot(2, this.enemyX[i], this.enemyY[i], -30, 40, i);
                                        }
                                        if (this.enemyTimer[i] != 76 && this.enemyTimer[i] != 106) break;
                                        this.spawnPattern(1, this.enemyX[i], this.enemyY[i], i);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Beam shots (type 4) start with shotCountdown 0, and updateEnemyShots lowers it by
                // 1 per frame. A beam is therefore pinned to the boss for 26 frames and then flies
                // on its own velocity.
                for (int i = 99; i >= 0; --i) {
                    if (!this.enemyShotActive[i]) continue;
                    if (this.shotType[i] == 4 && this.shotCountdown[i] > -26) {
                        // beam shots stay attached to the boss for a while
                        this.shotX[i] = this.boss.posX * 10;
                        // Positions are stored times 10 like all shot coordinates; the beam sits
                        // under the boss at the y of firePoints[7] plus swayX[0] plus 84 pixels.
                        this.shotY[i] = (this.boss.posY + this.boss.firePoints[7][1] + this.boss.swayX[0] + 84) * 10;
                    } else {
                        this.shotX[i] += this.shotVx[i];
                        this.shotY[i] += this.shotVy[i];
                    }
                }
                // updateEnemyShots runs after this move, so a shot's hit test and off-screen check
                // use its new position; checkCollisions then tests body contact.
                this.updateEnemyShots();
                this.checkCollisions();
            }
            // serviceRepaints waits until paint has run, so drawing, and the bullet hits drawGame
            // settles, happen before the sleep.
            this.repaint();
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - startTime;
            // A pass that took 30 ms or more gets no sleep, so the game slows down rather than
            // skipping updates.
            if (elapsed < 30L) {
                try {
                    Thread.sleep(30L - elapsed);
                }
                catch (Exception exception) {
                    ShootGame.logMessage("sleep error in run()");
                }
            }
        }
        // Reached after appRunning is cleared.
        this.midlet.notifyDestroyed();
    }

    private void clearMovement() {
        this.movingUp = false;
        this.movingDown = false;
        this.movingLeft = false;
        this.movingRight = false;
    }

    /**
     * Called when the canvas leaves the screen: stops music, remembers the current state and shows
     * the pause screen, state 123. The 123 check keeps a second call from overwriting
     * stateBeforePause with 123; keyPressed restores the state.
     */
    public final void hideNotify() {
        if (this.musicOn) {
            ShootGame.stopMusic();
        }
        if (this.appRunning && this.screenState != 123) {
            this.stateBeforePause = this.screenState;
            this.screenState = 123;
            this.clearMovement();
        }
        this.pendingKey = 8888;
    }

    /**
     * Nothing resumes here; the pause screen stays until keyPressed.
     */
    protected final void showNotify() {
    }

    /**
     * Package-level so other classes can change the scroll rate; drawLoading resets it to 1 on
     * every stage load.
     */
    final void setScrollSpeed(int speed) {
        this.scrollSpeed = speed;
    }

    /**
     * Loads or frees one asset group. Group 0 is the number strip; group 1 loads one step of
     * common gameplay images per call and returns true only at step 50, so drawLoading calls it
     * with steps 0 to 50 and steps without a case just move the progress bar. Group 2 goes to
     * loadStageAssets. Callers pass 999 as the step when unloading.
     */
    private boolean loadStep(int group, boolean load, int step) {
        switch (group) {
            // Group 0 holds the number strip alone; freeing it also requests a garbage collection.
            case 0: {
                if (load) {
                    numberImage = ShootGame.loadImage(numberImage, "/num.png");
                } else {
                    numberImage = null;
                    System.gc();
                }
                return true;
            }
            // With load false this group frees nothing; a negative step only prints a message.
            case 1: {
                if (step < 0) {
                    System.out.println("error in loadData_1 guage < 0");
                } else if (load) {
                    switch (step) {
                        case 0: {
                            for (int i = 0; i < playerImages.length; ++i) {
                                playerImages[i] = ShootGame.loadImage(playerImages[i], "/player_1.png");
                            }
                            break;
                        }
                        case 1: {
                            for (int i = 0; i < subShotImages.length; ++i) {
                                subShotImages[i] = ShootGame.loadImage(subShotImages[i], "/subShot_" + i + ".png");
                            }
                            break;
                        }
                        case 2: {
                            shot1Images[0] = ShootGame.loadImage(shot1Images[0], "/shot1.png");
                            break;
                        }
                        case 3: {
                            shot2Images[0] = ShootGame.loadImage(shot2Images[0], "/shot2_0.png");
                            break;
                        }
                        case 4: {
                            shot2Images[1] = ShootGame.loadImage(shot2Images[1], "/shot2_1.png");
                            break;
                        }
                        case 5: {
                            // Step 5 reuses the image loaded in step 1, so it must run after step
                            // 1 to be non-null.
                            shot3Images[0] = subShotImages[1];
                            break;
                        }
                        case 6: {
                            enemyBombImage = ShootGame.loadImage(enemyBombImage, "/bomb_enemy.png");
                            bossBombImage = ShootGame.loadImage(bossBombImage, "/bomb_boss.png");
                            this.playerBombImage = ShootGame.loadImage(this.playerBombImage, "/bomb_player.png");
                            break;
                        }
                        case 7: {
                            menuButtonImage = ShootGame.loadImage(menuButtonImage, "/caidan.png");
                            break;
                        }
                        case 11: {
                            hitImages[0] = ShootGame.loadImage(hitImages[0], "/hited_0.png");
                            hitImages[1] = ShootGame.loadImage(hitImages[1], "/hited_1.png");
                            break;
                        }
                        case 12: {
                            // Rows 0 to 3 load one frame each and row 4 four frames, matching how
                            // drawGame indexes enemyBulletImages: the type 4 beam cycles
                            // frameCount % 8 / 2, 0 to 3.
                            for (int i = 0; i < this.enemyBulletImages.length; ++i) {
                                int frames = 0;
                                if (i <= 3) {
                                    frames = 1;
                                }
                                if (i == 4) {
                                    frames = 4;
                                }
                                for (int j = 0; j < frames; ++j) {
                                    this.enemyBulletImages[i][j] = ShootGame.loadImage(this.enemyBulletImages[i][j], "/eshot" + i + "_" + j + ".png");
                                }
                            }
                            break;
                        }
                        case 14: {
                            lifeIcon = ShootGame.loadImage(lifeIcon, "/lifeIco.png");
                            break;
                        }
                        case 15: {
                            numberImage = ShootGame.loadImage(numberImage, "/num.png");
                            break;
                        }
                        case 16: {
                            for (int i = 0; i < boomIconImages.length; ++i) {
                                boomIconImages[i] = ShootGame.loadImage(boomIconImages[i], "/boomIcon_" + i + ".png");
                            }
                            break;
                        }
                        case 17: {
                            subShotBulletImages[0] = ShootGame.loadImage(subShotBulletImages[0], "/subShotDan_0.png");
                            // Slot 1 shares the sub-shot image loaded in step 1.
                            subShotBulletImages[1] = subShotImages[1];
                            subShotBulletImages[2] = ShootGame.loadImage(subShotBulletImages[2], "/subShotDan_2.png");
                            subShotBulletImages[3] = ShootGame.loadImage(subShotBulletImages[3], "/subShotDan_3.png");
                            break;
                        }
                        case 18: {
                            this.talkImage = ShootGame.loadImage(this.talkImage, "/talk_1.png");
                            break;
                        }
                        case 50: {
                            return true;
                        }
                        default:
                            break;
                    }
                }
                return false;
            }
            case 2: {
                return this.loadStageAssets(load, step);
            }
            default: {
                System.out.println("error in loadData(int step,boolean is)");
                System.out.println("step = " + group);
                return false;
            }
        }
    }

    /**
     * Group 2 of loadStep. Loading runs one step per call: step 2 builds the stage's bosses, step
     * 7 the backgrounds, steps 10 to 13 the stage's enemy sprites, and step 50 reports the end.
     * Unloading drops boss frames, backgrounds and every enemy sprite and requests a garbage
     * collection.
     */
    private boolean loadStageAssets(boolean load, int step) {
        if (step < 0) {
            System.out.println("error in loadData_2 guage < 0");
            return false;
        }
        if (load) {
            switch (step) {
                case 2: {
                    // Bosses are built only when none exist, so the previous stage's set must have
                    // been released first, which drawLoading does in its first phase.
                    if (this.bosses == null) {
                        // stageBosses[stage - 1] lists the boss types; for stage 3 that is 2 then
                        // 3, so two Boss objects are created and fought in order through
                        // bossIndex.
                        this.bosses = new Boss[this.stageBosses[this.stage - 1].length];
                        for (int i = 0; i < this.bosses.length; ++i) {
                            this.bosses[i] = new Boss(this, this.stageBosses[this.stage - 1][i]);
                        }
                        this.boss = this.bosses[0];
                        this.bossIndex = 0;
                    }
                    break;
                }
                case 7: {
                    // File names follow /stage<stage>_<i>.png, e.g. /stage2_0.png and
                    // /stage2_1.png for stage 2.
                    stageImages = new Image[stageBackgroundCounts[this.stage - 1]];
                    for (int i = 0; i < stageImages.length; ++i) {
                        stageImages[i] = ShootGame.loadImage(stageImages[i], "/stage" + this.stage + "_" + i + ".png");
                    }
                    break;
                }
                default:
                    break;
            }
            switch (this.stage) {
                case 1: {
                    switch (step) {
                        case 11: {
                            enemyImages[40] = ShootGame.loadImage(enemyImages[40], "/enemy/e10.png");
                            // In stage 1 types 41 and 42 share type 40's image, so all three get
                            // the same size from spawnEnemy.
                            enemyImages[41] = enemyImages[40];
                            enemyImages[42] = enemyImages[40];
                            break;
                        }
                        case 12: {
                            enemyImages[10] = ShootGame.loadImage(enemyImages[10], "/enemy/e11.png");
                            break;
                        }
                        case 13: {
                            enemyImages[46] = ShootGame.loadImage(enemyImages[46], "/enemy/e12.png");
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (step) {
                        case 10: {
                            enemyImages[11] = ShootGame.loadImage(enemyImages[11], "/enemy/e13.png");
                            break;
                        }
                        case 11: {
                            enemyImages[12] = ShootGame.loadImage(enemyImages[12], "/enemy/e14.png");
                            break;
                        }
                        case 12: {
                            // The second pass finds the slot filled, and loadImage returns the
                            // same image.
                            for (int i = 0; i < 2; ++i) {
                                enemyImages[13] = ShootGame.loadImage(enemyImages[13], "/enemy/e15.png");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 3: {
                    switch (step) {
                        case 10: {
                            enemyImages[50] = ShootGame.loadImage(enemyImages[50], "/enemy/e16.png");
                            break;
                        }
                        case 11: {
                            enemyImages[51] = ShootGame.loadImage(enemyImages[51], "/enemy/e12.png");
                            break;
                        }
                        case 12: {
                            enemyImages[52] = ShootGame.loadImage(enemyImages[52], "/enemy/e11.png");
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            if (step == 50) {
                return true;
            }
        } else {
            // Each boss's frame array is emptied and dropped before the bosses themselves are
            // released.
            if (this.bosses != null) {
                for (int i = 0; i < this.bosses.length; ++i) {
                    if (this.bosses[i].frames != null) {
                        for (int j = 0; j < this.bosses[i].frames.length; ++j) {
                            this.bosses[i].frames[j] = null;
                        }
                        this.bosses[i].frames = null;
                    }
                }
                this.bosses = null;
                this.boss = null;
            }
            if (stageImages != null) {
                for (int i = 0; i < stageImages.length; ++i) {
                    stageImages[i] = null;
                }
                stageImages = null;
            }
            // All 60 enemy sprite slots are cleared, including any the cutscene filled.
            for (int i = 0; i < enemyImages.length; ++i) {
                enemyImages[i] = null;
            }
            System.gc();
        }
        return false;
    }

    /**
     * Returns image unchanged when it is already set and creates it from path only when null; a
     * failed load prints a message and yields null. A field must therefore be nulled before the
     * same call will load a different file into it.
     */
    private static Image loadImage(Image image, String path) {
        if (image == null) {
            try {
                return Image.createImage(path);
            }
            catch (Exception exception) {
                System.out.println("create Image error" + image);
                return image;
            }
        }
        return image;
    }

    /**
     * This handles body contact only. Bullet hits are resolved while drawing in drawGame, and
     * enemy shots in updateEnemyShots.
     */
    private void checkCollisions() {
        for (int i = 0; i < 20; ++i) {
            // Body contact uses a quarter of the enemy sprite size plus the player half-size: a
            // 32-pixel-wide enemy touches when the centres are within 8 + 13 = 21 pixels
            // horizontally. onPlayerHit clears playerAlive when it costs a life, so the
            // playerAlive test stops further hits in the same frame.
            if (this.enemyActive[i] && this.playerAlive && Math.abs(this.enemyX[i] - this.playerX) <= this.enemyWidth[i] / 4 + this.playerHitSize[0] && Math.abs(this.enemyY[i] - this.playerY) <= this.enemyHeight[i] / 4 + this.playerHitSize[1]) {
                this.onPlayerHit();
            }
        }
        // The boss is read without a null check, so a Boss must exist whenever play runs; its
        // contact box comes from bossBodySize by bossType - 1.
        if (this.playerAlive && this.boss.engaged && Math.abs(this.boss.posX - this.playerX) <= this.bossBodySize[this.boss.bossType - 1][0] + this.playerHitSize[0] && Math.abs(this.boss.posY - this.playerY) <= this.bossBodySize[this.boss.bossType - 1][1] + this.playerHitSize[1]) {
            this.onPlayerHit();
        }
    }

    /**
     * Draws the screen chosen by screenState. Many branches also advance their own timers and
     * switch phases or states, so animation pace follows the paint rate; any exception while
     * drawing is caught and ends that frame's drawing without a message.
     */
    protected final void paint(Graphics g) {
        try {
            // Wraps to 0 one short of Integer.MAX_VALUE, so frameCount + 1 never overflows.
            this.frameCount = (this.frameCount + 1) % 2147483646;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            switch (this.screenState) {
                case 0: {
                    this.drawSplash(g);
                    break;
                }
                case 1: {
                    // Title screen in three phases: 0 blinks the press-key image until a key, 1
                    // slides the title art in, 2 shows the menu.
                    switch (this.menuPhase) {
                        case 0: {
                            ++this.menuTimer;
                            this.menuTimer = this.menuTimer > 100 ? 0 : this.menuTimer;
                            // Anchor 36 is BOTTOM|LEFT, so the first title image's bottom edge
                            // sits on the screen's bottom.
                            g.drawImage(this.titleImages[0], 0, SCREEN_H, 36);
                            if (this.menuTimer % 8 < 4) {
                                g.drawImage(this.pressKeyImage, SCREEN_W / 2, 245, 3);
                                return;
                            }
                            break;
                        }
                        case 1: {
                            ++this.menuTimer;
                            this.menuTimer = this.menuTimer > 500 ? 100 : this.menuTimer;
                            // Phase 1: for the first 80 frames the first image slides down 2
                            // pixels a frame, 160 pixels in all; then the second image drops from
                            // above 10 pixels a frame, taking 32 frames to reach the top, and
                            // bounces through bounceOffsets before phase 2 starts.
                            if (this.menuTimer << 1 <= 160) {
                                g.drawImage(this.titleImages[0], 0, SCREEN_H + (this.menuTimer << 1), 36);
                            } else {
                                this.titleSlideOffset += 10;
                                g.drawImage(this.titleImages[0], 0, 160 + SCREEN_H, 36);
                                if (this.titleSlideOffset <= SCREEN_H) {
                                    g.drawImage(this.titleImages[1], 0, -SCREEN_H + this.titleSlideOffset, 20);
                                } else if (this.menuTimer % this.bounceOffsets.length < this.bounceOffsets.length - 1) {
                                    g.drawImage(this.titleImages[1], 0, 0 + this.bounceOffsets[this.menuTimer % this.bounceOffsets.length], 20);
                                } else {
                                    g.drawImage(this.titleImages[1], 0, 0, 20);
                                    this.menuTimer = 0;
                                    this.menuPhase = 2;
                                }
                            }
                            g.setClip(0, 0, SCREEN_W, SCREEN_H);
                            return;
                        }
                        case 2: {
                            ++this.menuTimer;
                            this.menuTimer = this.menuTimer > 200 ? 0 : this.menuTimer;
                            g.drawImage(this.titleImages[0], 0, 160 + SCREEN_H, 36);
                            g.drawImage(this.titleImages[1], 0, 0, 20);
                            g.drawImage(this.titleLogoImage, SCREEN_W / 2, 80, 3);
                            // Clips to a 138 by 67 window; the menu strip is drawn at a different
                            // y for each option so that only the chosen label shows in the window,
                            // e.g. option 1 draws the strip 73 pixels higher than option 0.
                            g.setClip(SCREEN_W / 2 - 69, 246, 138, 67);
                            // the menu strip image is shifted so that the selected item shows in the window
                            switch (this.selectedOption) {
                                case 0: {
                                    g.drawImage(this.titleImages[2], SCREEN_W / 2 - 69, 246, 20);
                                    break;
                                }
                                case 1: {
                                    g.drawImage(this.titleImages[2], SCREEN_W / 2 - 69, 173, 20);
                                    break;
                                }
                                case 2: {
                                    g.drawImage(this.titleImages[2], SCREEN_W / 2 - 69, 102, 20);
                                    break;
                                }
                                case 3: {
                                    g.drawImage(this.titleImages[2], SCREEN_W / 2 - 69, -44, 20);
                                    break;
                                }
                                case 4: {
                                    g.drawImage(this.titleImages[2], SCREEN_W / 2 - 69, -122, 20);
                                    break;
                                }
                                case 5: {
                                    g.drawImage(this.titleImages[2], SCREEN_W / 2 - 69, -194, 20);
                                    break;
                                }
                                default:
                                    break;
                            }
                            // The arrows beside the window swap between y 255 and y 260 every four
                            // frames, each drawn through its own 20 by 20 clip.
                            if (this.menuTimer % 8 < 4) {
                                g.setClip(SCREEN_W / 2 - 69 - 25, 255, 20, 20);
                                g.drawImage(this.titleImages[3], SCREEN_W / 2 - 69 - 25, 255, 20);
                                g.setClip(SCREEN_W / 2 + 69 + 5, 255, 20, 20);
                                g.drawImage(this.titleImages[3], SCREEN_W / 2 + 69 + 5, 255, 20);
                                return;
                            }
                            if (this.menuTimer % 8 < 8) {
                                g.setClip(SCREEN_W / 2 - 69 - 25, 260, 20, 20);
                                g.drawImage(this.titleImages[3], SCREEN_W / 2 - 69 - 25, 260, 20);
                                g.setClip(SCREEN_W / 2 + 69 + 5, 260, 20, 20);
                                g.drawImage(this.titleImages[3], SCREEN_W / 2 + 69 + 5, 260, 20);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    ShootGame.outText(g, "\u041e \u043d\u0430\u0441", SCREEN_W / 2, 11, 0xFFFFFF, 0, 17);
                    ShootGame.outText(g, "\u041f\u0435\u0440\u0435\u0432\u043e\u0434 \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u043e\u0442", SCREEN_W / 2, 41, 0xFFFFFF, 0, 17);
                    ShootGame.outText(g, "Sample Team", SCREEN_W / 2, 71, 0xFFFFFF, 0, 17);
                    ShootGame.outText(g, "(Nemo)", SCREEN_W / 2, 101, 0xFFFFFF, 0, 17);
                    ShootGame.outText(g, "\u0411\u043e\u043b\u044c\u0448\u0435 \u0438\u0433\u0440 \u043d\u0430\u0439\u0434\u0435\u0442\u0435", SCREEN_W / 2, 131, 0xFFFFFF, 0, 17);
                    ShootGame.outText(g, "\u043d\u0430 \u0441\u0430\u0439\u0442\u0435", SCREEN_W / 2, 161, 0xFFFFFF, 0, 17);
                    ShootGame.outText(g, "translators.example", SCREEN_W / 2, 191, 0xFFFFFF, 0, 17);
                    this.drawSoftKeys(g, "", "\u041d\u0430\u0437\u0430\u0434");
                    break;
                }
                // Play screen: gamePhase 0 plays the intro over a still background, 1 draws the
                // game.
                case 3: {
                    switch (this.gamePhase) {
                        case 0: {
                            this.drawBackground(g);
                            this.drawHud(g);
                            switch (this.introPhase) {
                                case 0: {
                                    ++this.introTimer;
                                    // Intro phase 0, banner height h: with anchor BOTTOM|HCENTER
                                    // at y 2t its bottom moves down 2 pixels a frame until it
                                    // reaches h, the banner is then held at the top until 2t
                                    // passes h + 60, then slides back up, and phase 1 starts when
                                    // 2t reaches 2h + 60. For h 40: in for 20 frames, held to t
                                    // 50, gone by t 70.
                                    if (this.introTimer << 1 <= stageImages[1].getHeight()) {
                                        g.drawImage(stageImages[1], SCREEN_W / 2, 0 + (this.introTimer << 1), 33);
                                        break;
                                    }
                                    if (this.introTimer << 1 <= stageImages[1].getHeight() + 60) {
                                        g.drawImage(stageImages[1], SCREEN_W / 2, 0, 17);
                                        break;
                                    }
                                    if (this.introTimer << 1 >= (stageImages[1].getHeight() << 1) + 60) {
                                        this.introPhase = 1;
                                        this.introTimer = 0;
                                        break;
                                    }
                                    g.drawImage(stageImages[1], SCREEN_W / 2, stageImages[1].getHeight() - ((this.introTimer << 1) - stageImages[1].getHeight() - 60), 33);
                                    break;
                                }
                                // Intro phase 1: the dialogue image and its caption ride in from
                                // the left 2 pixels a frame until the image centre passes
                                // mid-screen, then phase 2 starts.
                                case 1: {
                                    ++this.introTimer;
                                    if (-this.talkImage.getWidth() / 2 + (this.introTimer << 1) <= SCREEN_W / 2) {
                                        g.drawImage(this.talkImage, -this.talkImage.getWidth() / 2 + (this.introTimer << 1), SCREEN_H - 20, 33);
                                        g.drawImage(this.loadTalkImage, -this.talkImage.getWidth() / 2 + (this.introTimer << 1), SCREEN_H - 20 - 43, 33);
                                        g.setColor(0xFF0000);
                                        g.drawString("\u041e\u0441\u0442\u043e\u0440\u043e\u0436\u043d\u0435\u0439!", -this.talkImage.getWidth() / 2 + (this.introTimer << 1) - 44, SCREEN_H - 20 - 43, 0);
                                        break;
                                    }
                                    if (-this.talkImage.getWidth() / 2 + (this.introTimer << 1) > SCREEN_W / 2 && -this.talkImage.getWidth() / 2 + (this.introTimer << 1) <= SCREEN_W / 2 + 500) {
                                        this.introPhase = 2;
                                        this.introTimer = 0;
                                        break;
                                    }
                                    return;
                                }
                                // Intro phase 2: the dialogue leaves to the right; once 2t reaches
                                // SCREEN_W / 2 plus half the image width, play starts (gamePhase
                                // 1) with the intro counters reset for the next stage.
                                case 2: {
                                    ++this.introTimer;
                                    if (this.introTimer << 1 >= SCREEN_W / 2 + this.talkImage.getWidth() / 2) {
                                        this.gamePhase = 1;
                                        this.introTimer = 0;
                                        this.introPhase = 0;
                                        break;
                                    }
                                    g.drawImage(this.talkImage, SCREEN_W / 2 + (this.introTimer << 1) + 2, SCREEN_H - 20, 33);
                                    g.drawImage(this.loadTalkImage, SCREEN_W / 2 + (this.introTimer << 1) + 2, SCREEN_H - 20 - 43, 33);
                                    g.setColor(0xFF0000);
                                    g.drawString("\u041e\u0441\u0442\u043e\u0440\u043e\u0436\u043d\u0435\u0439!", SCREEN_W / 2 + (this.introTimer << 1) + 2 - 44, SCREEN_H - 20 - 43, 0);
                                    return;
                                }
                                default:
                                    return;
                            }
                            break;
                        }
                        case 1: {
                            this.drawGame(g);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 4: {
                    this.drawHelp(g);
                    break;
                }
                case 5: {
                    ShootGame.drawCenteredText("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 5", SCREEN_W >> 1, SCREEN_H >> 1, 17, g);
                    break;
                }
                case 6: {
                    ShootGame.drawCenteredText("\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u0432\u044b \u043f\u0440\u043e\u0448\u043b\u0438 \u0432\u0441\u0435 \u043f\u0440\u0438\u043f\u044f\u0442\u0441\u0442\u0432\u0438\u044f!", SCREEN_W >> 1, SCREEN_H >> 1, 33, g);
                    ShootGame.drawCenteredText("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 5", SCREEN_W >> 1, (SCREEN_H >> 1) + 20, 33, g);
                    break;
                }
                case 7: {
                    this.drawLoading(g);
                    break;
                }
                // Pause menu: rows are 74 pixels apart from y 38, and anchor 6 (VCENTER|LEFT)
                // centres the arrows on the row; both arrows step 4 pixels inward every four
                // frames.
                case 8: {
                    ++this.menuTimer;
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.drawImage(this.sysMenuImage, SCREEN_W / 2, 5, 17);
                    if (this.menuTimer % 8 < 4) {
                        g.drawImage(this.leftArrowImage, 10, 38 + 74 * this.selectedOption, 6);
                        g.drawImage(this.rightArrowImage, 210, 38 + 74 * this.selectedOption, 6);
                    } else if (this.menuTimer % 8 < 8) {
                        g.drawImage(this.leftArrowImage, 14, 38 + 74 * this.selectedOption, 6);
                        g.drawImage(this.rightArrowImage, 206, 38 + 74 * this.selectedOption, 6);
                    }
                    this.drawSoftKeys(g, "\u0414\u0430", "\u041d\u0430\u0437\u0430\u0434");
                    break;
                }
                // Rank and score per row, drawn with the bitmap number font.
                case 9: {
                    g.setColor(0xFFFFFF);
                    ShootGame.outText(g, "\u0422\u043e\u043f", SCREEN_W >> 1, 3, 0xFFFFFF, 0, 17);
                    for (int i = 0; i < this.topScores.length; ++i) {
                        this.bitmapText(g, 1, i + 1 + "", 20, 30 + i * 20);
                        this.bitmapText(g, 1, this.topScores[i] + "", (SCREEN_W >> 1) + 10, 30 + i * 20);
                    }
                    this.drawSoftKeys(g, "", "\u041d\u0430\u0437\u0430\u0434");
                    break;
                }
                // Opening cutscene in phases 0 to 5, all advanced here in paint; each phase zeroes
                // the cg timers it used before handing over.
                case 10: {
                    switch (this.cgPhase) {
                        case 0: {
                            ++this.cgTimer;
                            g.setColor(0);
                            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                            // Anchor 6 (VCENTER|LEFT) puts the left edge at x: the wide image
                            // starts with its right edge on the screen's right and moves right 3
                            // pixels a frame. The phase ends once its left edge reaches 0, after
                            // (width - SCREEN_W) / 3 frames, e.g. 80 for a 480-pixel image.
                            g.drawImage(this.cgImages[0], -this.cgImages[0].getWidth() + SCREEN_W + this.cgTimer * 3, SCREEN_H / 2, 6);
                            // The second image enters from the left 4 pixels a frame until
                            // centred, then stays there, bobbing.
                            if (-this.cgImages[1].getWidth() / 2 + (this.cgTimer << 2) <= SCREEN_W / 2) {
                                g.drawImage(this.cgImages[1], -this.cgImages[1].getWidth() / 2 + (this.cgTimer << 2), SCREEN_H / 2 + this.bobOffsets[this.cgTimer % this.bobOffsets.length], 3);
                            } else {
                                g.drawImage(this.cgImages[1], SCREEN_W / 2, SCREEN_H / 2 + this.bobOffsets[this.cgTimer % this.bobOffsets.length], 3);
                            }
                            if (this.cgTimer < 45) {
                                this.drawWrappedText(g, this.cgText1, 3, SCREEN_H - 30, 0, 12);
                            } else if (this.cgTimer < 90) {
                                this.drawWrappedText(g, this.cgText1, 3, SCREEN_H - 30, 1, 12);
                            } else if (this.cgTimer < 145) {
                                this.drawWrappedText(g, this.cgText1, 3, SCREEN_H - 30, 2, 12);
                            }
                            if (-this.cgImages[0].getWidth() + SCREEN_W + this.cgTimer * 3 >= 0) {
                                this.cgTimer = 0;
                                this.cgPhase = 1;
                                this.cgImages[0] = null;
                                this.cgImages[1] = null;
                                // Phase 1 loads the CG2 images; fadePixels keeps only the colour
                                // bits, alpha 0, and originalPixels keeps the alpha the fade-in
                                // climbs to.
                                this.cgImages[0] = ShootGame.loadImage(this.cgImages[0], "/CG2_0.png");
                                this.cgImages[1] = ShootGame.loadImage(this.cgImages[1], "/CG2_1.png");
                                this.fadePixels = new int[this.cgImages[0].getWidth() * this.cgImages[0].getHeight()];
                                this.cgImages[0].getRGB(this.fadePixels, 0, this.cgImages[0].getWidth(), 0, 0, this.cgImages[0].getWidth(), this.cgImages[0].getHeight());
                                this.originalPixels = new int[this.fadePixels.length];
                                System.arraycopy(this.fadePixels, 0, this.originalPixels, 0, this.originalPixels.length);
                                for (int i = 0; i < this.fadePixels.length; ++i) {
                                    this.fadePixels[i] &= 0xFFFFFF;
                                }
                                return;
                            }
                            break;
                        }
                        case 1: {
                            ++this.cgTimer;
                            g.setColor(0);
                            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                            this.fading = false;
                            for (int i = 0; i < this.fadePixels.length; ++i) {
                                // Raises each pixel's alpha by fadeStep up to the alpha kept in
                                // originalPixels. An opaque pixel goes 10, 20 and on to 250 over
                                // 25 frames and snaps to 255 on the 26th; on a frame where no
                                // pixel rose, fading stays false and the fade-out begins. Fully
                                // transparent pixels never change.
                                int alpha = (this.fadePixels[i] & 0xFF000000) >>> 24;
                                int targetAlpha = (this.originalPixels[i] & 0xFF000000) >>> 24;
                                if (alpha + this.fadeStep <= targetAlpha) {
                                    this.fadePixels[i] = alpha + this.fadeStep << 24 | this.fadePixels[i] & 0xFFFFFF;
                                    this.fading = true;
                                } else {
                                    this.fadePixels[i] = targetAlpha << 24 | this.fadePixels[i] & 0xFFFFFF;
                                }
                            }
                            g.drawRGB(this.fadePixels, 0, this.cgImages[0].getWidth(), SCREEN_W / 2 - this.cgImages[0].getWidth() / 2, SCREEN_H / 2 - this.cgImages[0].getHeight() / 2, this.cgImages[0].getWidth(), this.cgImages[0].getHeight(), true);
                            if (!this.fading) {
                                this.cgTimer = 0;
                                this.cgPhase = 2;
                                // The same fadeStep field now lowers alpha.
                                this.fadeStep = -10;
                                return;
                            }
                            break;
                        }
                        case 2: {
                            g.setColor(0);
                            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                            ++this.cgTimer;
                            this.fading = false;
                            for (int i = 0; i < this.fadePixels.length; ++i) {
                                int alpha = (this.fadePixels[i] & 0xFF000000) >>> 24;
                                // Lowers alpha by 10 only while the result stays above 0, so 255
                                // stops at 5 after 25 frames. The phase ends on the first frame
                                // with no change, and the image is then released instead of being
                                // drawn at that last alpha.
                                if (alpha + this.fadeStep > 0) {
                                    this.fadePixels[i] = alpha + this.fadeStep << 24 | this.fadePixels[i] & 0xFFFFFF;
                                    this.fading = true;
                                }
                            }
                            g.drawRGB(this.fadePixels, 0, this.cgImages[0].getWidth(), SCREEN_W / 2 - this.cgImages[0].getWidth() / 2, SCREEN_H / 2 - this.cgImages[0].getHeight() / 2, this.cgImages[0].getWidth(), this.cgImages[0].getHeight(), true);
                            if (!this.fading) {
                                this.cgTimer = 0;
                                this.cgPhase = 3;
                                this.fadePixels = null;
                                this.originalPixels = null;
                                this.cgImages[0] = null;
                                return;
                            }
                            break;
                        }
                        case 3: {
                            g.setColor(0);
                            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                            ++this.cgTimer;
                            // Number of horizontal strips of the CG2 tile needed to cover the
                            // screen, one more than fit exactly.
                            int rows = SCREEN_H / this.cgImages[1].getHeight() + 1;
                            // Phase 3 part one: even rows slide in from the left and odd rows from
                            // the right, 10 pixels a frame, for SCREEN_W / 10 = 24 frames.
                            if (this.cgTimer * 10 <= SCREEN_W) {
                                for (int i = 0; i < rows; ++i) {
                                    if (i % 2 == 0) {
                                        g.drawImage(this.cgImages[1], -this.cgImages[1].getWidth() + this.cgTimer * 10, this.cgImages[1].getHeight() * i, 0);
                                    } else if (i % 2 == 1) {
                                        g.drawImage(this.cgImages[1], SCREEN_W - this.cgTimer * 10, this.cgImages[1].getHeight() * i, 0);
                                    }
                                }
                                return;
                            }
                            if (this.cgTimer * 10 > SCREEN_W) {
                                // Part two, 15 frames: each row closes up on its neighbour by 1
                                // pixel a frame (row i at y (h - t2) * i) while the whole stack
                                // shifts down by t2 * rows / 2.
                                ++this.cgTimer2;
                                if (this.cgTimer2 <= 15) {
                                    for (int i = 0; i < rows; ++i) {
                                        g.drawImage(this.cgImages[1], 0, (this.cgImages[1].getHeight() - this.cgTimer2) * i + this.cgTimer2 * rows / 2, 0);
                                    }
                                    return;
                                }
                                // Part three: inside a clipped band the rows scroll sideways 5
                                // pixels a frame in alternating directions, and cgTimer2 goes back
                                // to 15 after a full screen width so the scroll loops; meanwhile
                                // two pairs of enemy sprites descend 1 pixel a frame through
                                // cgTimer3.
                                if (this.cgTimer2 > 15) {
                                    if ((this.cgTimer2 - 15) * 5 >= SCREEN_W) {
                                        this.cgTimer2 = 15;
                                    }
                                    ++this.cgTimer3;
                                    g.setClip(0, rows * 15 / 2, SCREEN_W, 15 * (rows - 2));
                                    for (int i = 0; i < rows; ++i) {
                                        if (i % 2 == 0) {
                                            g.drawImage(this.cgImages[1], 0 - (this.cgTimer2 - 15) * 5, (this.cgImages[1].getHeight() - 15) * i + rows * 15 / 2, 0);
                                            g.drawImage(this.cgImages[1], SCREEN_W - (this.cgTimer2 - 15) * 5, (this.cgImages[1].getHeight() - 15) * i + rows * 15 / 2, 0);
                                        } else if (i % 2 == 1) {
                                            g.drawImage(this.cgImages[1], -this.cgImages[1].getWidth() + (this.cgTimer2 - 15) * 5, (this.cgImages[1].getHeight() - 15) * i + rows * 15 / 2, 0);
                                            g.drawImage(this.cgImages[1], 0 + (this.cgTimer2 - 15) * 5, (this.cgImages[1].getHeight() - 15) * i + rows * 15 / 2, 0);
                                        }
                                    }
                                    for (int i = 0; i < 2; ++i) {
                                        g.drawImage(enemyImages[40], 40 - i * 40, rows * 15 / 2 - enemyImages[40].getHeight() + this.cgTimer3 - i * 40, 0);
                                        g.drawImage(enemyImages[40], 90 - i * 40, rows * 15 / 2 - enemyImages[40].getHeight() + this.cgTimer3 - 50 - i * 40, 0);
                                        g.drawImage(enemyImages[41], SCREEN_W - 70 - i * 40, rows * 15 / 2 - enemyImages[41].getHeight() + this.cgTimer3 - i * 40, 0);
                                        g.drawImage(enemyImages[41], SCREEN_W - 40 - i * 40, rows * 15 / 2 - enemyImages[41].getHeight() + this.cgTimer3 - 50 - i * 40, 0);
                                    }
                                    g.setClip(0, 0, SCREEN_W, SCREEN_H);
                                    if (this.cgTimer3 < 75) {
                                        this.drawWrappedText(g, this.cgText2, 3, SCREEN_H - 30, 0, 12);
                                    } else if (this.cgTimer3 < 150) {
                                        this.drawWrappedText(g, this.cgText2, 3, SCREEN_H - 30, 1, 12);
                                    }
                                    // The phase ends when the highest enemy's offset reaches the
                                    // band height 15 * (rows - 2); the CG images and enemy sprites
                                    // 40 and 41 are then freed.
                                    if (rows * 15 / 2 + this.cgTimer3 - 50 - 40 >= 15 * (rows - 2)) {
                                        this.cgTimer3 = 0;
                                        this.cgTimer = 0;
                                        this.cgTimer2 = 0;
                                        this.cgImages[1] = null;
                                        this.cgImages = null;
                                        enemyImages[40] = null;
                                        enemyImages[41] = null;
                                        this.cgPhase = 4;
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                        // Phase 4: the CG3 background is drawn twice so it scrolls 10 pixels a
                        // frame without a gap. One figure walks in 2 pixels a frame; after
                        // SCREEN_W / 2 - 40 = 80 frames a second slides in 1 pixel a frame, then a
                        // third drops 5 pixels a frame and bounces through bounceOffsets, after
                        // which phase 5 starts.
                        case 4: {
                            ++this.cgTimer;
                            g.setColor(0);
                            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                            g.drawImage(this.cg3Images[0], 0 + this.cgTimer * 10 % SCREEN_W, SCREEN_H / 2, 6);
                            g.drawImage(this.cg3Images[0], -this.cg3Images[0].getWidth() + this.cgTimer * 10 % SCREEN_W, SCREEN_H / 2, 6);
                            if (-this.cg3Images[1].getWidth() + this.cgTimer <= SCREEN_W) {
                                g.drawImage(this.cg3Images[1], -this.cg3Images[1].getWidth() + (this.cgTimer << 1), SCREEN_H / 2 + this.bobOffsets[this.cgTimer % this.bobOffsets.length], 6);
                            }
                            if (this.cgTimer > SCREEN_W / 2 - 40) {
                                ++this.cgTimer2;
                                if (this.cgTimer2 < SCREEN_W / 2) {
                                    g.drawImage(this.cg3Images[2], -this.cg3Images[2].getWidth() + this.cgTimer2, SCREEN_H / 2, 6);
                                } else if (this.cgTimer2 >= SCREEN_W / 2) {
                                    g.drawImage(this.cg3Images[2], -this.cg3Images[2].getWidth() + SCREEN_W / 2, SCREEN_H / 2, 6);
                                    if ((this.cgTimer2 - SCREEN_W / 2) * 5 < SCREEN_H / 2 + 20) {
                                        g.drawImage(this.cg3Images[3], 150, -this.cg3Images[3].getHeight() / 2 + (this.cgTimer2 - SCREEN_W / 2) * 5, 6);
                                    } else {
                                        ++this.cgTimer3;
                                        if (this.cgTimer3 > this.bounceOffsets.length - 1) {
                                            this.cgTimer3 = 0;
                                            this.cgTimer = 0;
                                            this.cgTimer2 = 0;
                                            this.cgPhase = 5;
                                        } else {
                                            g.drawImage(this.cg3Images[3], 150, -this.cg3Images[3].getHeight() / 2 + (SCREEN_H / 2 + 20) + this.bounceOffsets[this.cgTimer3], 6);
                                        }
                                    }
                                }
                            }
                            this.drawWrappedText(g, this.cgText3, 3, SCREEN_H - 30, 0, 12);
                            return;
                        }
                        // Phase 5: the background scrolls the other way and two figures leave left
                        // 2 pixels a frame. Once 2t reaches SCREEN_W / 2, after 60 frames, the
                        // last image enters from the right, stops centred and bobs for 40 frames;
                        // then every cutscene image is released and the title screen opens with
                        // the press-key image.
                        case 5: {
                            ++this.cgTimer;
                            g.setColor(0);
                            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                            g.drawImage(this.cg3Images[0], 0 - this.cgTimer * 10 % SCREEN_W, SCREEN_H / 2, 6);
                            g.drawImage(this.cg3Images[0], this.cg3Images[0].getWidth() - this.cgTimer * 10 % SCREEN_W, SCREEN_H / 2, 6);
                            g.drawImage(this.cg3Images[4], SCREEN_W / 2 - (this.cgTimer << 1), SCREEN_H / 2, 10);
                            g.drawImage(this.cg3Images[5], SCREEN_W - (this.cgTimer << 1), SCREEN_H / 2, 6);
                            if (this.cgTimer << 1 >= SCREEN_W / 2) {
                                ++this.cgTimer2;
                                if (this.cgTimer2 << 1 <= SCREEN_W / 2 + this.cg3Images[6].getWidth() / 2) {
                                    g.drawImage(this.cg3Images[6], SCREEN_W + this.cg3Images[6].getWidth() / 2 - (this.cgTimer2 << 1), SCREEN_H / 2, 3);
                                } else {
                                    ++this.cgTimer3;
                                    if (this.cgTimer3 <= 40) {
                                        g.drawImage(this.cg3Images[6], SCREEN_W / 2, SCREEN_H / 2 + this.bobOffsets[this.cgTimer2 % this.bobOffsets.length], 3);
                                    } else {
                                        this.cgTimer = 0;
                                        this.cgTimer2 = 0;
                                        this.cgTimer3 = 0;
                                        this.cgImages = null;
                                        for (int i = 0; i < this.cg3Images.length; ++i) {
                                            this.cg3Images[i] = null;
                                        }
                                        this.cg3Images = null;
                                        this.bobOffsets = null;
                                        this.cgPhase = 0;
                                        this.pressKeyImage = ShootGame.loadImage(this.pressKeyImage, "/renyi.png");
                                        this.setState((byte) 1);
                                    }
                                }
                            }
                            if (this.cgTimer <= 90) {
                                this.drawWrappedText(g, this.cgText3, 3, SCREEN_H - 30, 1, 12);
                                return;
                            }
                            if (this.cgTimer < 200) {
                                this.drawWrappedText(g, this.cgText3, 3, SCREEN_H - 30, 2, 12);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Full-screen prompt image; its keys are handled in run.
                case 11: {
                    g.drawImage(this.musicPromptImage, 0, 0, 0);
                    break;
                }
                // Arrow beside option 0 at y 208 or option 1 at y 262, stepping 4 pixels every
                // four frames.
                case 12: {
                    ++this.menuTimer;
                    g.drawImage(this.soundSettingImage, 0, 0, 0);
                    g.setClip(0, 0, SCREEN_W, SCREEN_H);
                    if (this.menuTimer % 8 < 4) {
                        g.drawImage(this.rightArrowImage, 176, 208 + this.soundOption * 54, 6);
                    } else if (this.menuTimer % 8 < 8) {
                        g.drawImage(this.rightArrowImage, 180, 208 + this.soundOption * 54, 6);
                    }
                    this.drawSoftKeys(g, "", "\u041d\u0430\u0437\u0430\u0434");
                    break;
                }
                case 13: {
                    String[] lines = new String[]{"\u041f\u043e\u0441\u0435\u0442\u0438\u0442\u044c \u0441\u0430\u0439\u0442?", "\u0418 \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b", ""};
                    g.setFont(this.font);
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(8421504);
                    g.drawRect(0, 0, SCREEN_W - 1, SCREEN_H - 1);
                    g.setColor(0xFFFFFF);
                    g.drawImage(this.dialogImage, SCREEN_W >> 1, SCREEN_H >> 1, 3);
                    for (int i = 0; i < lines.length; ++i) {
                        g.drawString(lines[i], SCREEN_W >> 1, SCREEN_H / 3 + i * (this.font.getHeight() + 4), 17);
                    }
                    g.setColor(0xFFFFFF);
                    g.drawString("\u0414\u0430", 3, SCREEN_H - 2, 36);
                    g.drawString("\u041d\u0430\u0437\u0430\u0434", SCREEN_W - 3, SCREEN_H - 2, 40);
                    break;
                }
                case 14: {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(8421504);
                    g.drawRect(0, 0, SCREEN_W - 1, SCREEN_H - 1);
                    g.setColor(0xFFFFFF);
                    g.drawImage(this.dialogImage, SCREEN_W >> 1, SCREEN_H >> 1, 3);
                    g.drawString("\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b", SCREEN_W >> 1, SCREEN_H >> 1, 33);
                    g.drawString("\u041d\u0435\u0442", 3, SCREEN_H - 2, 36);
                    g.drawString("\u0414\u0430", SCREEN_W - 3, SCREEN_H - 2, 40);
                    break;
                }
                case 15: {
                    this.drawMoreGames(g);
                    return;
                }
                case 16: {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.drawString("\u041d\u0435\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0439", SCREEN_W / 2, SCREEN_H / 2, 17);
                    g.drawString("\u041d\u0430\u0437\u0430\u0434", SCREEN_W, SCREEN_H - 2, 40);
                    break;
                }
                case 17: {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.drawString("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e", SCREEN_W / 2, SCREEN_H / 2, 17);
                    g.drawString("\u041d\u0430\u0437\u0430\u0434", SCREEN_W, SCREEN_H - 2, 40);
                    break;
                }
                case 18: {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.drawString("\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e?", SCREEN_W / 2, SCREEN_H / 2, 17);
                    g.drawString("\u0414\u0430", 2, SCREEN_H - 2, 36);
                    g.drawString("\u041d\u0430\u0437\u0430\u0434", SCREEN_W, SCREEN_H - 2, 40);
                    break;
                }
                // Pause screen shown after hideNotify; any key restores the previous state.
                case 123: {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.drawString("\u041f\u0430\u0443\u0437\u0430", SCREEN_W / 2, SCREEN_H / 2, 33);
                    g.drawString("\u041b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443, \u0447\u0442\u043e\u0431\u044b \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f", SCREEN_W / 2, SCREEN_H / 2 + 5, 17);
                    break;
                }
                default:
                    return;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Draws the state 15 dialog: black screen with a grey frame, the dialog image centred, three
     * text lines from a third of the screen height down, and labels for both soft keys.
     */
    private void drawMoreGames(Graphics g) {
        String[] lines = new String[]{"\u0415\u0449\u0435 \u0438\u0433\u0440\u044b", "\u0421\u0430\u0439\u0442 \u0438\u0433\u0440\u044b", "wap.publisher.example"};
        g.setFont(this.font);
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(8421504);
        g.drawRect(0, 0, SCREEN_W - 1, SCREEN_H - 1);
        g.setColor(0xFFFFFF);
        g.drawImage(this.dialogImage, SCREEN_W >> 1, SCREEN_H >> 1, 3);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], SCREEN_W >> 1, SCREEN_H / 3 + i * (this.font.getHeight() + 4), 17);
        }
        g.setColor(0xFFFFFF);
        g.drawString("\u0414\u0430", 3, SCREEN_H - 2, 36);
        g.drawString("\u0412\u044b\u0445\u043e\u0434", SCREEN_W - 3, SCREEN_H - 2, 40);
    }

    /**
     * Only line lineNum of the wrapped text is drawn. If the text has fewer lines than that,
     * wrappedLine stays empty and nothing is drawn.
     */
    private void drawWrappedText(Graphics g, String s, int x, int y, int lineNum, int maxWidth) {
        String str = "";
        int lines = 0;
        int index = 0;
        this.wrappedLine = "";
        // splits the text into 12-character lines and draws only line lineNum
        for (int i = 0; i < s.length(); ++i) {
            // Newline and '&' are never copied into a line; '&' still counts toward the
            // 12-character limit, while a newline ends the line at once.
            if (s.charAt(i) != '\n' && s.charAt(i) != '&') {
                str = str + s.charAt(i);
            }
            if (++index >= 12 || s.charAt(i) == '\n' || i >= s.length() - 1) {
                if (lineNum == lines) {
                    this.wrappedLine = str;
                }
                ++lines;
                index = 0;
                str = "";
            }
        }
        g.setColor(0xFFFFFF);
        // Drawn in white at x 3 with anchor TOP|LEFT at the given y.
        g.drawString(this.wrappedLine, 3, y, 20);
    }

    /**
     * Splash sequence on white: logos 1, 2 and 3, each for 20 frames and each freed before the
     * next is loaded, then phase 3 loads the number strip and opens the title menu.
     */
    private void drawSplash(Graphics g) {
        try {
            switch (this.menuPhase) {
                case 0: {
                    ++this.splashTimer;
                    // In phase 0 loadImage creates the logo on the first frame only and hands back
                    // the same image afterwards.
                    logoImage = ShootGame.loadImage(logoImage, "/logo1.png");
                    g.setClip(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.drawImage(logoImage, SCREEN_W >> 1, SCREEN_H >> 1, 3);
                    if (this.splashTimer >= 20L) {
                        this.menuPhase = 1;
                        this.splashTimer = 0L;
                    }
                    return;
                }
                case 1: {
                    logoImage = null;
                    System.gc();
                    ++this.splashTimer;
                    logoImage = ShootGame.loadImage(logoImage, "/logo2.png");
                    g.setClip(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.drawImage(logoImage, SCREEN_W >> 1, SCREEN_H >> 1, 3);
                    if (this.splashTimer >= 20L) {
                        this.splashTimer = 0L;
                        this.menuPhase = 2;
                        System.gc();
                    }
                    return;
                }
                case 2: {
                    logoImage = null;
                    System.gc();
                    ++this.splashTimer;
                    logoImage = ShootGame.loadImage(logoImage, "/logo3.png");
                    g.setClip(0, 0, SCREEN_W, SCREEN_H);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, SCREEN_W, SCREEN_H);
                    g.drawImage(logoImage, SCREEN_W >> 1, SCREEN_H >> 1, 3);
                    if (this.splashTimer >= 20L) {
                        this.menuPhase = 3;
                        this.splashTimer = 0L;
                        System.gc();
                    }
                    return;
                }
                case 3: {
                    logoImage = null;
                    System.gc();
                    this.loadStep(0, true, 999);
                    this.setState((byte) 1);
                    this.menuTimer = 0;
                    this.selectedOption = 0;
                    if (1000L - (System.currentTimeMillis() - this.splashTimer) > 0L) {
                        Thread.sleep(1000L - (System.currentTimeMillis() - this.splashTimer));
                    }
                    return;
                }
                default:
                    return;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Draws one play frame and also settles game rules: player bullet hits, boss defeat and the
     * switch to the next boss, respawn, game over and stage exit. Draw order is background, bomb
     * flash, small enemies, boss and its parts, large enemies, bullets, player, enemy shots, HUD.
     */
    private void drawGame(Graphics g) {
        this.drawBackground(g);
        // bombTimer advances only while a bomb flag is set, so the screen flashes on timer values
        // 2, 4, 6 and 8.
        if (this.bombTimer > 0 && this.bombTimer < 10 && this.bombTimer % 2 == 0) {
            g.setColor(205, 243, 250);
            g.fillRect(0, 0, SCREEN_W, SCREEN_H);
            g.setColor(0xFFFFFF);
        }
        // Types 10 to 29 are drawn here. A slot that just died keeps its type, so its explosion
        // plays until enemyExplosionFrame reaches 18 and spawnEnemy may reuse the slot.
        for (int i = 19; i >= 0; --i) {
            if (this.enemyType[i] >= 10 && this.enemyType[i] <= 29) {
                if (this.enemyActive[i]) {
                    switch (this.enemyType[i]) {
                        case 10:
                        case 11:
                        case 12:
                        case 13: {
                            g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                            break;
                        }
                        default:
                            break;
                    }
                    // Flash markers last for one drawn frame.
                    this.enemyFireFlash[i] = false;
                    this.enemyFlashWhite[i] = false;
                } else if (this.enemyExplosionFrame[i] < 18) {
                    this.drawEnemyExplosion(g, this.enemyExplosionFrame[i], this.enemyX[i], this.enemyY[i]);
                    ++this.enemyExplosionFrame[i];
                }
            }
        }
        if (this.bossActive) {
            // On the first frame the boss health is below 0 it is disengaged, its maxHealth is
            // added to the score and all enemy shots vanish; later frames take the paintDeath
            // branch.
            if (this.boss.health < 0 && this.boss.engaged) {
                this.boss.engaged = false;
                this.addScore(this.boss.maxHealth);
                for (int i = 0; i < 100; ++i) {
                    this.enemyShotActive[i] = false;
                }
            }
            if (this.boss.engaged) {
                Boss.paint(this.boss, g);
                for (int i = 0; i < 20; ++i) {
                    // Types 30 to 39 are drawn only while the boss is engaged; a type-39 part that
                    // fired this frame is drawn as a white disc of radius 5.
                    if (this.enemyType[i] >= 30 && this.enemyType[i] <= 39) {
                        if (this.enemyActive[i]) {
                            switch (this.enemyType[i]) {
                                case 39: {
                                    if (this.enemyFireFlash[i]) {
                                        g.setColor(0xFFFFFF);
                                        g.fillArc(this.enemyX[i] - 5, this.enemyY[i] - 5, 10, 10, 0, 360);
                                        break;
                                    }
                                    g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                                    break;
                                }
                                default:
                                    break;
                            }
                            this.enemyFlashWhite[i] = false;
                            this.enemyFireFlash[i] = false;
                        } else if (this.enemyExplosionFrame[i] < 18) {
                            this.drawEnemyExplosion(g, this.enemyExplosionFrame[i], this.enemyX[i], this.enemyY[i]);
                            ++this.enemyExplosionFrame[i];
                        }
                    }
                }
            } else if (Boss.paintDeath(this.boss, g)) {
                // When paintDeath returns true the stage's next boss takes over at the dead one's
                // position; after the last, the stage is cleared with a 100-frame exit countdown.
                if (this.bossIndex < this.bosses.length - 1) {
                    this.boss = this.bosses[++this.bossIndex];
                    this.boss.engaged = true;
                    this.boss.posX = this.bosses[this.bossIndex - 1].posX;
                    this.boss.posY = this.bosses[this.bossIndex - 1].posY;
                } else {
                    this.bossActive = false;
                    this.stageCleared = true;
                    this.exitCountdown = 100;
                }
            }
        }
        for (int i = 19; i >= 0; --i) {
            if (this.enemyType[i] >= 40) {
                if (this.enemyActive[i]) {
                    switch (this.enemyType[i]) {
                        case 40:
                        case 41:
                        case 42:
                        case 50: {
                            g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                            break;
                        }
                        case 46: {
                            g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                            break;
                        }
                        case 51: {
                            g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                            break;
                        }
                        case 52: {
                            switch (this.enemyState[i]) {
                                case 1:
                                case 2:
                                case 3: {
                                    g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                                    break;
                                }
                                case 4: {
                                    g.drawImage(enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 3);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    this.enemyFireFlash[i] = false;
                    this.enemyFlashWhite[i] = false;
                } else if (this.enemyExplosionFrame[i] < 18) {
                    this.drawEnemyExplosion(g, this.enemyExplosionFrame[i], this.enemyX[i], this.enemyY[i]);
                    ++this.enemyExplosionFrame[i];
                }
            }
        }
        // Rebuilt below: true only while a type-5 bullet is active.
        this.bombFlags[2] = false;
        for (int i = 0; i < 40; ++i) {
            if (!this.bulletActive[i]) continue;
            switch (this.bulletType[i]) {
                case 0:
                case 1:
                case 2:
                case 10:
                case 11:
                case 12: {
                    // Coordinates are tenths; a normal bullet is tested only while its pixel y is
                    // at least -10 and its x within 0 to SCREEN_W, and is freed otherwise. A hit
                    // needs the centres within half the enemy size, and the loop goes on after a
                    // hit, so one bullet can hurt several overlapping enemies in the same frame.
                    if (this.bulletY[i] / 10 >= -10 && this.bulletX[i] / 10 >= 0 && this.bulletX[i] / 10 <= SCREEN_W) {
                        for (int j = 0; j < 20; ++j) {
                            if (this.enemyActive[j] && Math.abs(this.bulletX[i] / 10 - this.enemyX[j]) <= this.enemyWidth[j] >> 1 && Math.abs(this.bulletY[i] / 10 - this.enemyY[j]) <= this.enemyHeight[j] >> 1) {
                                this.bulletActive[i] = false;
                                // Damage is 6 while hit points are above 0, and a hit at 0 or
                                // below kills: a 40 HP type 10 goes 34, 28, 22, 16, 10, 4, -2 and
                                // dies on the eighth hit.
                                if (this.enemyHp[j] <= 0) {
                                    this.killEnemy(j);
                                } else {
                                    this.enemyFlashWhite[j] = true;
                                    this.enemyHp[j] -= 6;
                                    if (this.frameCount % 4 < 2) {
                                        g.drawImage(hitImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                    } else {
                                        g.drawImage(hitImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                    }
                                }
                            }
                        }
                        // The boss takes damage only while both engaged and enraged. bossHitBox
                        // holds the half width and half height for each bossType - 1.
                        if (this.boss.engaged && this.boss.enraged && Math.abs(this.bulletX[i] / 10 - this.boss.posX) <= this.bossHitBox[this.boss.bossType - 1][0] && Math.abs(this.bulletY[i] / 10 - this.boss.posY) <= this.bossHitBox[this.boss.bossType - 1][1]) {
                            this.bulletActive[i] = false;
                            Boss.damage(this.boss, 6);
                            if (this.frameCount % 4 < 2) {
                                g.drawImage(hitImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                                break;
                            }
                            g.drawImage(hitImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                        }
                        break;
                    }
                    this.bulletActive[i] = false;
                    break;
                }
                case 3:
                case 4: {
                    // Types 3 and 4 live while bombFlags[type - 3] is set and, every frame, hurt
                    // every active enemy regardless of distance, plus the boss inside its hit box
                    // enlarged by 48 pixels.
                    if (!this.bombFlags[this.bulletType[i] - 3]) {
                        this.bulletActive[i] = false;
                        break;
                    }
                    for (int j = 0; j < 20; ++j) {
                        if (this.enemyActive[j]) {
                            if (this.enemyHp[j] <= 0) {
                                this.killEnemy(j);
                            } else {
                                this.enemyFlashWhite[j] = true;
                                this.enemyHp[j] -= 6;
                            }
                        }
                    }
                    if (this.boss.engaged && this.boss.enraged && Math.abs(this.bulletX[i] / 10 - this.boss.posX) <= this.bossHitBox[this.boss.bossType - 1][0] + 48 && Math.abs(this.bulletY[i] / 10 - this.boss.posY) <= this.bossHitBox[this.boss.bossType - 1][1] + 48) {
                        Boss.damage(this.boss, 6);
                    }
                    break;
                }
                case 5: {
                    // Type 5 is a tall column: it reaches 8 pixels past half an enemy's width and
                    // 66 past half its height, is not removed by hits, and deals 18 per frame to
                    // the boss; it is freed once its pixel y is above -66.
                    this.bombFlags[2] = true;
                    if (this.bulletY[i] / 10 + 66 < 0) {
                        this.bulletActive[i] = false;
                        break;
                    }
                    for (int j = 0; j < 20; ++j) {
                        if (this.enemyActive[j] && Math.abs(this.bulletX[i] / 10 - this.enemyX[j]) <= (this.enemyWidth[j] >> 1) + 8 && Math.abs(this.bulletY[i] / 10 - this.enemyY[j]) <= (this.enemyHeight[j] >> 1) + 66) {
                            if (this.enemyHp[j] <= 0) {
                                this.killEnemy(j);
                            } else {
                                this.enemyFlashWhite[j] = true;
                                this.enemyHp[j] -= 6;
                            }
                        }
                    }
                    if (this.boss.engaged && this.boss.enraged && Math.abs(this.bulletX[i] / 10 - this.boss.posX) <= this.bossHitBox[this.boss.bossType - 1][0] + 8 && Math.abs(this.bulletY[i] / 10 - this.boss.posY) <= this.bossHitBox[this.boss.bossType - 1][1] + 66) {
                        Boss.damage(this.boss, 18);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Drawn after all hits are settled, so bullets freed this frame are not shown.
        for (int i = 0; i < 40; ++i) {
            if (!this.bulletActive[i]) continue;
            switch (this.bulletType[i]) {
                case 0: {
                    g.drawImage(shot1Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                    break;
                }
                case 1: {
                    // Type 1 switches sprite once the fire level reaches 2.
                    if (this.spiritBonusCount < 2) {
                        g.drawImage(shot2Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                        break;
                    }
                    g.drawImage(shot2Images[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                    break;
                }
                case 2: {
                    g.drawImage(shot3Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                    break;
                }
                case 10: {
                    g.drawImage(subShotBulletImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                    break;
                }
                case 11: {
                    g.drawImage(subShotBulletImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                    break;
                }
                case 12: {
                    if (this.frameCount % 4 < 2) {
                        g.drawImage(subShotBulletImages[2], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                        break;
                    }
                    g.drawImage(subShotBulletImages[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3);
                    break;
                }
                default:
                    break;
            }
        }
        if (this.playerAlive) {
            // While blinking, the ship shows only when blinkTimer is a multiple of 3, one frame in
            // three.
            if (this.blinkTimer > 0 && this.blinkTimer % 3 == 0) {
                if (!this.movingLeft && !this.movingRight) {
                    g.drawImage(playerImages[0], this.playerX, this.playerY, 3);
                } else {
                    g.drawImage(playerImages[0], this.playerX, this.playerY, 3);
                }
            } else if (this.blinkTimer <= 0) {
                g.drawImage(playerImages[0], this.playerX, this.playerY, 3);
            }
            // The two options 10 pixels either side are drawn whenever the fire level is 2 or
            // more, even on blink-off frames.
            if (this.spiritBonusCount >= 2) {
                g.drawImage(subShotImages[0], this.playerX - 10, this.playerY, 3);
                g.drawImage(subShotImages[0], this.playerX + 10, this.playerY, 3);
            }
        } else if (this.deathAnimFrame < 40) {
            g.drawImage(playerImages[0], this.playerX, this.playerY, 3);
            if (this.deathAnimFrame < 6) {
                this.drawBombExplosion(g, this.deathAnimFrame, this.playerX, this.playerY);
                this.playerY -= 2;
                ++this.playerX;
            } else {
                this.playerY += this.deathAnimFrame - 1;
            }
            ++this.deathAnimFrame;
        } else if (this.playerLives > 0) {
            this.playerAlive = true;
            this.deathAnimFrame = 0;
            this.blinkTimer = 60;
            this.invulnerableTimer = 20;
            this.shootTimer = this.invulnerableTimer >> 1;
            this.playerX = SCREEN_W / 2;
            this.playerY = SCREEN_H + 20;
        }
        for (int i = 99; i >= 0; --i) {
            if (!this.enemyShotActive[i]) continue;
            switch (this.shotType[i]) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    g.drawImage(this.enemyBulletImages[this.shotType[i]][0], this.shotX[i] / 10, this.shotY[i] / 10, 3);
                    break;
                }
                case 4: {
                    g.drawImage(this.enemyBulletImages[this.shotType[i]][this.frameCount % 8 / 2], this.shotX[i] / 10, this.shotY[i] / 10, 3);
                    break;
                }
                default:
                    break;
            }
        }
        this.drawHud(g);
        // Game over once lives reach 0: the text blinks 10 frames on and 10 off from frame 40, and
        // at frame 100 the stage assets are freed, the number strip reloaded and the title menu
        // shown.
        if (this.playerLives <= 0) {
            this.powerUpBase = 0;
            if (this.gameOverTimer >= 40 && this.gameOverTimer % 20 < 10) {
                g.setColor(0xFF0000);
                g.drawString("\u041a\u043e\u043d\u0435\u0446 \u0438\u0433\u0440\u044b", SCREEN_W / 2, SCREEN_H / 2, 17);
            }
            if (this.gameOverTimer >= 100) {
                this.gameOverTimer = 0;
                this.setState((byte) 1);
                this.menuPhase = 2;
                this.menuTimer = 0;
                this.selectedOption = 0;
                this.continueAvailable = false;
                this.loadStep(2, false, 999);
                this.loadStep(0, true, 999);
            } else {
                ++this.gameOverTimer;
            }
        }
        // Stage exit: counting down from 100, the ship climbs once the count is below 70, at (70 -
        // count) / 10 pixels a frame, 1 at count 60 and 7 at count 0; the stage ends at count 0 or
        // when the ship is above the top.
        if (this.stageCleared) {
            if (this.exitCountdown > 0) {
                --this.exitCountdown;
            }
            if (this.exitCountdown < 70 && this.playerY + 10 > 0) {
                this.playerY -= (70 - this.exitCountdown) / 10;
            }
            if (this.exitCountdown <= 0 || this.playerY + 10 < 0) {
                // Stages 1 and 2 go to state 5, where run raises the stage; after stage 3 the
                // ending, state 6, follows.
                if (this.stage < 3) {
                    this.setState((byte) 5);
                } else {
                    this.powerUpBase = 0;
                    this.setState((byte) 6);
                }
            }
        }
        // Anchor 36 (BOTTOM|LEFT) pins the menu button to the bottom-left corner.
        g.drawImage(menuButtonImage, 3, SCREEN_H, 36);
    }

    /**
     * Loader and loading screen in one: phase 0 frees the old stage, phase 1 loads group 1 one
     * step per frame, and phase 2 loads the stage one step per frame, then resets all play state
     * and enters state 3. Every frame also draws the progress bar.
     */
    private void drawLoading(Graphics g) {
        switch (this.menuPhase) {
            case 0: {
                ++this.loadProgress;
                // Stage assets are dropped first. This also empties bosses, which step 2 requires
                // before it can build the bosses for the new stage.
                this.loadStep(2, false, 999);
                // -1 so the increment in phase 1 makes the first step 0.
                this.loadProgress = -1;
                ++this.menuPhase;
                break;
            }
            // One group-1 step per frame until step 50 reports the end.
            case 1: {
                ++this.loadProgress;
                if (this.loadStep(1, true, this.loadProgress)) {
                    ++this.menuPhase;
                }
                break;
            }
            case 2: {
                // stageLoadProgress is -1 after an earlier load, so steps start at 0; on the very
                // first load the field starts at 0 and the first step is 1.
                ++this.stageLoadProgress;
                if (this.loadStep(2, true, this.stageLoadProgress)) {
                    // Only a start at stage 1 resets score, lives and power. Later stages keep
                    // them, and a continue sets them in the menu before loading. Any stage,
                    // continued ones too, makes a game the text pages return to.
                    this.continueAvailable = true;
                    if (this.stage == 1) {
                        this.totalScore = 0;
                        this.playerLives = 4;
                        this.powerUpBase = 0;
                        this.bombCount = 0;
                        this.spiritBonusCount = 1;
                    }
                    // The ship starts centred below the screen with a 20-frame forced entry and 60
                    // blink frames, and fire is held for 21 frames.
                    this.clearMovement();
                    this.playerAlive = true;
                    this.deathAnimFrame = 0;
                    this.blinkTimer = 60;
                    this.invulnerableTimer = 20;
                    this.shootTimer = 20;
                    this.playerX = SCREEN_W >> 1;
                    this.playerY = SCREEN_H + 20;
                    this.scriptLoaded = false;
                    this.frameCount = 0;
                    this.mapY = 0;
                    this.scrollSpeed = 1;
                    this.bossActive = false;
                    this.stageCleared = false;
                    for (int i = 0; i < this.bombFlags.length; ++i) {
                        this.bombFlags[i] = false;
                    }
                    for (int i = 0; i < 40; ++i) {
                        this.bulletActive[i] = false;
                    }
                    for (int i = 0; i < 20; ++i) {
                        this.enemyActive[i] = false;
                        // 99 marks every slot as free with no explosion pending.
                        this.enemyExplosionFrame[i] = 99;
                        this.enemyPath[i] = 99;
                    }
                    for (int i = 0; i < 100; ++i) {
                        this.enemyShotActive[i] = false;
                    }
                    for (int i = 0; i < 10; ++i) {
                        this.stageFlags[i] = false;
                    }
                    this.stageLoadProgress = -1;
                    this.setState((byte) 3);
                    return;
                }
                break;
            }
            default:
                break;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        g.drawImage(this.loadingBackgroundImage, SCREEN_W / 2, SCREEN_H / 2, 3);
        g.drawImage(this.loadingFrameImage, 0, -100, 0);
        // Bar width is twice the combined step count from x 29, y 156; past 92 steps it stays at
        // its full 184 pixels. The bar image is repeated across the width so any length is
        // covered.
        if (this.loadProgress + this.stageLoadProgress <= 92) {
            for (int i = 0; i < this.loadProgress + this.stageLoadProgress; ++i) {
                g.setClip(29, 156, this.loadProgress + this.stageLoadProgress << 1, 22);
                for (int j = 0; j < (this.loadProgress + this.stageLoadProgress << 1) / this.loadingBarImage.getWidth() + 1; ++j) {
                    g.drawImage(this.loadingBarImage, 29 + j * this.loadingBarImage.getWidth(), 156, 20);
                }
            }
        } else {
            for (int i = 0; i < 92; ++i) {
                g.setClip(29, 156, 184, 22);
                for (int j = 0; j < 184 / this.loadingBarImage.getWidth() + 1; ++j) {
                    g.drawImage(this.loadingBarImage, 29 + j * this.loadingBarImage.getWidth(), 156, 20);
                }
            }
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        if (this.loadProgress + this.stageLoadProgress << 1 <= 184) {
            // The talk image rides at the bar's end with anchor BOTTOM|RIGHT and stops at x 213
            // once the bar is full.
            g.drawImage(this.loadTalkImage, 29 + (this.loadProgress + this.stageLoadProgress << 1), 154, 40);
            return;
        }
        g.drawImage(this.loadTalkImage, 213, 154, 40);
    }

    /**
     * An empty label means that side gets no art; the left key shows the image's first 46 columns,
     * the right key a 46-pixel window starting 62 pixels into it.
     */
    private void drawSoftKeys(Graphics g, String left, String right) {
        g.setColor(0xFFFFFF);
        if (left.length() != 0) {
            g.setClip(0, SCREEN_H - 25, 46, 25);
            g.drawImage(this.softKeyImage, 0, SCREEN_H - 25, 20);
        }
        if (right.length() != 0) {
            g.setClip(SCREEN_W - 46, SCREEN_H - 25, 46, 25);
            g.drawImage(this.softKeyImage, SCREEN_W - 46 - 62, SCREEN_H - 25, 20);
        }
    }

    /**
     * Help screen: outlined help lines helpLineSpacing (30) pixels apart from y 5.
     */
    private void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        for (int i = 0; i < this.helpLines.length; ++i) {
            ShootGame.outText(g, this.helpLines[i], SCREEN_W / 2, 5 + i * this.helpLineSpacing, 0xFFFFFF, 0, 17);
        }
        this.drawSoftKeys(g, "", "\u041d\u0430\u0437\u0430\u0434");
    }

    /**
     * Two copies of the background, one a screen height above the other, shift down by mapY modulo
     * SCREEN_H + 1; for mapY 330 the offset is 9 and the second copy sits at -311.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(stageImages[0], 0, this.mapY % (SCREEN_H + 1), 20);
        g.drawImage(stageImages[0], 0, this.mapY % (SCREEN_H + 1) - SCREEN_H, 20);
    }

    /**
     * Draws digits from the number strip, one 13-pixel cell per character with a 15-pixel advance,
     * each character clipped to its own cell.
     */
    private void bitmapText(Graphics g, int fontId, String s, int x, int y) {
        for (int i = 0; i < s.length(); ++i) {
            // the hash of a one-character string is its character code
            int code = s.substring(i, i + 1).hashCode();
            int charX = i * (this.digitWidth + this.digitSpacing) + x;
            int glyph = code - 32;
            g.setClip(charX, y, this.digitWidth, numberImage.getHeight());
            // glyph - 16 is the character's distance from '0' (code 48), so '0' shows the strip's
            // first cell and '7' shifts the strip 91 pixels left.
            g.drawImage(numberImage, charX - (glyph - 16) * this.digitWidth, y, 20);
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * HUD: life icon, a fixed cell of the number strip, lives left besides the current one, and
     * the score at x 100.
     */
    private void drawHud(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawImage(lifeIcon, 6, 4, 20);
        // The clip at x 27 with the strip drawn at -103 shows the cell 130 pixels in, the eleventh
        // 13-pixel cell.
        g.setClip(27, 10, 13, 13);
        g.drawImage(numberImage, -103, 10, 20);
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        // Lives shown are playerLives - 1, never below 0; 4 lives show 3.
        if (this.playerLives - 1 < 0) {
            this.bitmapText(g, 1, "0", 41, 10);
        } else {
            this.bitmapText(g, 1, this.playerLives - 1 + "", 41, 10);
        }
        this.bitmapText(g, 1, this.totalScore + "", 100, 10);
    }

    /**
     * Player-sized explosion from a strip of 64-pixel cells: each cell shows for 2 values of frame
     * % 21, and values 18 to 20 use the tenth cell. Anchor 6 (VCENTER|LEFT) with the strip shifted
     * left by the cell offset puts the chosen cell inside the 64 by 64 clip centred on x, y.
     */
    private void drawBombExplosion(Graphics g, int frame, int x, int y) {
        g.setClip(x - 32, y - 32, 64, 64);
        // For example frame 5 lands in the below-6 branch, the third cell, 128 pixels into the
        // strip.
        if (frame % 21 < 2) {
            g.drawImage(this.playerBombImage, x - 32, y, 6);
        } else if (frame % 21 < 4) {
            g.drawImage(this.playerBombImage, x - 32 - 64, y, 6);
        } else if (frame % 21 < 6) {
            g.drawImage(this.playerBombImage, x - 32 - 128, y, 6);
        } else if (frame % 21 < 8) {
            g.drawImage(this.playerBombImage, x - 32 - 192, y, 6);
        } else if (frame % 21 < 10) {
            g.drawImage(this.playerBombImage, x - 32 - 256, y, 6);
        } else if (frame % 21 < 12) {
            g.drawImage(this.playerBombImage, x - 32 - 320, y, 6);
        } else if (frame % 21 < 14) {
            g.drawImage(this.playerBombImage, x - 32 - 384, y, 6);
        } else if (frame % 21 < 16) {
            g.drawImage(this.playerBombImage, x - 32 - 448, y, 6);
        } else if (frame % 21 < 18) {
            g.drawImage(this.playerBombImage, x - 32 - 512, y, 6);
        } else if (frame % 21 < 21) {
            g.drawImage(this.playerBombImage, x - 32 - 576, y, 6);
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * Same scheme with 32-pixel cells and a 32 by 32 clip; drawGame calls it for frames 0 to 17
     * only.
     */
    private void drawEnemyExplosion(Graphics g, int frame, int x, int y) {
        g.setClip(x - 16, y - 16, 32, 32);
        if (frame % 21 < 2) {
            g.drawImage(enemyBombImage, x - 16, y, 6);
        } else if (frame % 21 < 4) {
            g.drawImage(enemyBombImage, x - 16 - 32, y, 6);
        } else if (frame % 21 < 6) {
            g.drawImage(enemyBombImage, x - 16 - 64, y, 6);
        } else if (frame % 21 < 8) {
            g.drawImage(enemyBombImage, x - 16 - 96, y, 6);
        } else if (frame % 21 < 10) {
            g.drawImage(enemyBombImage, x - 16 - 128, y, 6);
        } else if (frame % 21 < 12) {
            g.drawImage(enemyBombImage, x - 16 - 160, y, 6);
        } else if (frame % 21 < 14) {
            g.drawImage(enemyBombImage, x - 16 - 192, y, 6);
        } else if (frame % 21 < 16) {
            g.drawImage(enemyBombImage, x - 16 - 224, y, 6);
        } else if (frame % 21 < 18) {
            g.drawImage(enemyBombImage, x - 16 - 256, y, 6);
        } else if (frame % 21 < 21) {
            g.drawImage(enemyBombImage, x - 16 - 288, y, 6);
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * Costs a life only when not blinking: records the score as the new power-up base, starts the
     * death animation and drops the fire level to 1.
     */
    private void onPlayerHit() {
        if (this.blinkTimer <= 0) {
            --this.playerLives;
            this.powerUpBase = this.totalScore;
            this.playerAlive = false;
            this.spiritBonusCount = 1;
        }
    }

    /**
     * Takes pixel coordinates and stores them times 10; velocities are already tenths. Nothing is
     * fired while the ship is dead, and a volley that finds all 40 slots busy loses its extra
     * bullets.
     */
    private void spawnBullet(int type, int vx, int vy, int x, int y) {
        if (this.playerAlive) {
            for (int i = 0; i < 40; ++i) {
                if (!this.bulletActive[i]) {
                    this.bulletActive[i] = true;
                    this.bulletType[i] = type;
                    this.bulletVx[i] = vx;
                    this.bulletVy[i] = vy;
                    this.bulletX[i] = x * 10;
                    this.bulletY[i] = y * 10;
                    return;
                }
            }
        }
    }

    /**
     * Adds points, then grants at most one extra life and one power-up per call.
     */
    private void addScore(int points) {
        this.totalScore += points;
        // A score below the first threshold means a new game, so the extra-life index starts over.
        if (this.totalScore < this.extraLifeScores[0] && this.extraLifeLevel != 0) {
            this.extraLifeLevel = 0;
        }
        if (this.extraLifeLevel < this.extraLifeScores.length && this.totalScore >= this.extraLifeScores[this.extraLifeLevel]) {
            ++this.extraLifeLevel;
            ++this.playerLives;
        }
        // A power-up base of 0 or less resets the power-up index. Each step needs totalScore -
        // powerUpBase to reach the next gap, and the base then becomes that gap's value: from 0,
        // score 2000 gives level 2, 6000 (6000 - 2000) level 3 and 8000 (8000 - 4000) level 4.
        if (this.powerUpBase <= 0) {
            this.powerUpLevel = 0;
        }
        if (this.powerUpLevel < this.powerUpScores.length && this.totalScore - this.powerUpBase >= this.powerUpScores[this.powerUpLevel]) {
            this.powerUpBase = this.powerUpScores[this.powerUpLevel];
            ++this.powerUpLevel;
            ++this.spiritBonusCount;
        }
    }

    /**
     * Draws nine black copies offset by -1 to 1 on each axis, then white text on top, giving a
     * one-pixel outline, anchored TOP|HCENTER (17).
     */
    private static void outText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchorCode) {
        g.setColor(0);
        for (byte dx = -1; dx <= 1; ++dx) {
            for (byte dy = -1; dy <= 1; ++dy) {
                g.drawString(text, x + dx, y + dy, 17);
            }
        }
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, 17);
    }

    /**
     * Fills the highest free slot, free meaning inactive with its explosion finished. Size comes
     * from the sprite, so enemyImages[type] must be loaded, and hit points from enemyHpTable[type
     * - 10]; with all 20 slots busy the spawn is dropped.
     */
    private void spawnEnemy(int type, int x, int y, int state, int startY) {
        for (int i = 19; i >= 0; --i) {
            if (!this.enemyActive[i] && this.enemyExplosionFrame[i] >= 18) {
                this.enemyActive[i] = true;
                this.enemyExplosionFrame[i] = 99;
                this.enemyTimer[i] = 0;
                this.enemyFlashWhite[i] = false;
                this.enemyFireFlash[i] = false;
                this.enemyType[i] = type;
                this.enemyX[i] = x;
                this.enemyY[i] = y;
                this.enemyState[i] = state;
                this.enemyPath[i] = startY;
                this.enemyVx[i] = 0;
                this.enemyVy[i] = 0;
                this.enemyWidth[i] = enemyImages[type].getWidth();
                this.enemyHeight[i] = enemyImages[type].getHeight();
                this.enemyHp[i] = this.enemyHpTable[type - 10];
                this.enemyMaxHp[i] = this.enemyHp[i];
                return;
            }
        }
    }

    /**
     * Spawns with enemyPath 99.
     */
    private void spawnEnemyDefault(int type, int x, int y, int state) {
        this.spawnEnemy(type, x, y, state, 99);
    }

    /**
     * Spawns with the given path value kept in enemyPath.
     */
    private void spawnEnemyWithPath(int type, int x, int y, int state, int path) {
        this.spawnEnemy(type, x, y, state, path);
    }

    /**
     * Applies each active enemy's per-type rule, then moves it by its whole-pixel velocity. Slots
     * outside x -100 to SCREEN_W + 100 or y -100 to SCREEN_H + 50 are made inactive without an
     * explosion; their explosion frame stays 99, so the slot is free at once.
     */
    private void updateEnemies() {
        for (int i = 0; i < 20; ++i) {
            if (this.enemyX[i] >= -100 && this.enemyX[i] <= SCREEN_W + 100 && this.enemyY[i] >= -100 && this.enemyY[i] <= SCREEN_H + 50) {
                if (this.enemyActive[i]) {
                    switch (this.enemyType[i]) {
                        // Type 10 falls at scrollSpeed + 6; its state goes from 0 to 1 on reaching
                        // a third of the screen height, y 106, and to 2 on the next frame.
                        case 10: {
                            this.enemyVy[i] = this.scrollSpeed + 6;
                            if (this.enemyState[i] == 0 && this.enemyY[i] >= SCREEN_H / 3 || this.enemyState[i] == 1) {
                                ++this.enemyState[i];
                            }
                            break;
                        }
                        case 11:
                        case 12: {
                            // States 0 to 99 are the spawn's extra speed: fall speed becomes
                            // scrollSpeed + state + 3 once and the state becomes 100, so state 2
                            // at speed 1 falls 6 a frame. 100 becomes 101 at a third (type 11) or
                            // half (type 12) of the screen height, and 101 becomes 102 on the next
                            // frame.
                            if (this.enemyState[i] < 100 && this.enemyState[i] >= 0) {
                                this.enemyVy[i] = this.scrollSpeed + this.enemyState[i] + 3;
                                this.enemyState[i] = 100;
                            }
                            if (this.enemyState[i] == 100) {
                                if (this.enemyType[i] == 11 && this.enemyY[i] >= SCREEN_H / 3) {
                                    ++this.enemyState[i];
                                }
                                if (this.enemyType[i] == 12 && this.enemyY[i] >= SCREEN_H >> 1) {
                                    ++this.enemyState[i];
                                }
                            } else if (this.enemyState[i] == 101) {
                                ++this.enemyState[i];
                            }
                            break;
                        }
                        // Side entrants (state 1 or -1) fall at scrollSpeed + 6 and drift 2 pixels
                        // a frame sideways; path variants (14 to 16) fall straight. Both end in a
                        // state no case matches, so their speed is set only once.
                        case 13: {
                            switch (this.enemyState[i]) {
                                case -1:
                                case 1: {
                                    this.enemyVy[i] = this.scrollSpeed + 6;
                                    this.enemyVx[i] = this.enemyState[i] << 1;
                                    this.enemyState[i] = 0;
                                    break;
                                }
                                case 14:
                                case 15:
                                case 16: {
                                    this.enemyVy[i] = this.scrollSpeed + 6;
                                    this.enemyState[i] = 99;
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        case 39: {
                            // boss parts follow the boss
                            if (this.boss.bossType == 1 && (this.boss.bossType != 1 || this.boss.engaged)) {
                                this.enemyX[i] = this.boss.posX + this.boss.bodyOffsets[this.enemyState[i]][0];
                                this.enemyY[i] = this.boss.posY + this.boss.bodyOffsets[this.enemyState[i]][1];
                                break;
                            }
                            this.enemyActive[i] = false;
                            break;
                        }
                        // Type 40 falls 6 a frame; state 0 becomes 1 at a quarter of the height, y
                        // 80, and 2 on the next frame.
                        case 40: {
                            this.enemyVy[i] = 6;
                            if (this.enemyState[i] == 0 && this.enemyY[i] >= SCREEN_H >> 2 || this.enemyState[i] == 1) {
                                ++this.enemyState[i];
                            }
                            break;
                        }
                        case 41:
                        case 42: {
                            switch (this.enemyState[i]) {
                                case 0: {
                                    this.enemyVx[i] = 0;
                                    this.enemyVy[i] = 5;
                                    break;
                                }
                                case 1: {
                                    this.enemyVx[i] = 0;
                                    this.enemyVy[i] = 5;
                                    break;
                                }
                                case 2: {
                                    ++this.enemyState[i];
                                    break;
                                }
                                // State 3 lowers vy by 1 on frames where y is a multiple of 4, so
                                // the fall slows and can turn upward.
                                case 3: {
                                    if (this.enemyY[i] % 4 == 0) {
                                        --this.enemyVy[i];
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        // Type 46 falls at twice scrollSpeed plus 5, which is 7 a frame at speed
                        // 1.
                        case 46: {
                            this.enemyVy[i] = (this.scrollSpeed << 1) + 5;
                            break;
                        }
                        case 50: {
                            // The launch scheme matches types 11 and 12. State 1..9 is extra fall
                            // speed, 10 means falling, 11 means a third of the height was reached,
                            // and 12 is the frame after. Path starts 58 to 60 fall at
                            // scrollSpeed + 1, and 61 marks them launched.
                            if (this.enemyState[i] >= 0 && this.enemyState[i] < 10) {
                                this.enemyVx[i] = 0;
                                this.enemyVy[i] = this.scrollSpeed + this.enemyState[i];
                                this.enemyState[i] = 10;
                            }
                            if (this.enemyState[i] >= 58 && this.enemyState[i] <= 60) {
                                this.enemyVx[i] = 0;
                                this.enemyVy[i] = this.scrollSpeed + 1;
                                this.enemyState[i] = 61;
                            }
                            switch (this.enemyState[i]) {
                                case 10: {
                                    if (this.enemyY[i] >= SCREEN_H / 3) {
                                        this.enemyState[i] = 11;
                                    }
                                    break;
                                }
                                case 11: {
                                    this.enemyState[i] = 12;
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        // Type 51 falls 6 a frame and takes state 1 from a third of the height;
                        // states above 1 just count up.
                        case 51: {
                            switch (this.enemyState[i]) {
                                case 0: {
                                    this.enemyVy[i] = 6;
                                    if (this.enemyY[i] >= SCREEN_H / 3) {
                                        ++this.enemyState[i];
                                    }
                                    break;
                                }
                                case 1: {
                                    this.enemyVy[i] = 6;
                                    break;
                                }
                                default: {
                                    ++this.enemyState[i];
                                    break;
                                }
                            }
                            break;
                        }
                        // Type 52: state 1 sets speed scrollSpeed + 5; state 2 waits until y is
                        // within one step of a third of the height; state 3 changes speed to 4 *
                        // scrollSpeed and marks a fire flash; state 4 keeps moving at that speed.
                        case 52: {
                            switch (this.enemyState[i]) {
                                case 1: {
                                    this.enemyVy[i] = this.scrollSpeed + 5;
                                    ++this.enemyState[i];
                                    break;
                                }
                                case 2: {
                                    if (Math.abs(this.enemyY[i] - SCREEN_H / 3) < this.enemyVy[i]) {
                                        ++this.enemyState[i];
                                    }
                                    break;
                                }
                                case 3: {
                                    this.enemyVy[i] = this.scrollSpeed << 2;
                                    this.enemyFireFlash[i] = true;
                                    ++this.enemyState[i];
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // Movement comes after the rule, so a speed set this frame applies at once.
                    this.enemyX[i] += this.enemyVx[i];
                    this.enemyY[i] += this.enemyVy[i];
                }
            } else {
                this.enemyActive[i] = false;
            }
        }
    }

    /**
     * Fires a fixed shot pattern from x, y: 0 is four type-2 shots fanning out (vx -40 to 40), 1
     * is three type-0 shots downward, 2 is two shots aimed at the player and at a point 10 pixels
     * to the player's right. ownerIndex is passed on for the fire flash.
     */
    private void spawnPattern(int pattern, int x, int y, int ownerIndex) {
        switch (pattern) {
            case 0: {
                this.spawnEnemyShot(2, x, y, -40, 20, ownerIndex);
                this.spawnEnemyShot(2, x, y, -10, 25, ownerIndex);
                this.spawnEnemyShot(2, x, y, 10, 25, ownerIndex);
                this.spawnEnemyShot(2, x, y, 40, 25, ownerIndex);
                return;
            }
            case 1: {
                this.spawnEnemyShot(0, x, y, -8, 15, ownerIndex);
                this.spawnEnemyShot(0, x, y, 0, 18, ownerIndex);
                this.spawnEnemyShot(0, x, y, 8, 15, ownerIndex);
                return;
            }
            case 2: {
                // aimVelocity at speed 4 gives components up to 16 tenths, 1.6 pixels a frame, on
                // the longer axis.
                this.aim = ShootGame.aimVelocity(x, y, this.playerX, this.playerY, 4);
                this.spawnEnemyShot(0, x, y, this.aim[0], this.aim[1], ownerIndex);
                this.aim = ShootGame.aimVelocity(x, y, this.playerX + 10, this.playerY, 4);
                this.spawnEnemyShot(0, x, y, this.aim[0], this.aim[1], ownerIndex);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes a two-byte record to the store "LD": the stage as one byte (its low 8 bits), then the
     * hasSave flag. Record 1 is overwritten when the store already holds a record; any failure
     * prints a message.
     */
    private void saveRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("LD", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.write(this.stage);
            dataOutputStream.writeBoolean(this.hasSave);
            byte[] data = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            byteArrayOutputStream.close();
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            System.out.println("Can't save Role RMS");
        }
    }

    /**
     * Reads record 1 in the order saveRecord wrote it; an empty store leaves hasSave and
     * savedStage unchanged.
     */
    private void loadRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("LD", true);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                this.savedStage = dataInputStream.read();
                this.hasSave = dataInputStream.readBoolean();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            System.out.println("Can't load Role RMS");
        }
    }

    /**
     * Score equals the enemy's starting hit points; the explosion starts at frame 0, which keeps
     * the slot busy for 18 drawn frames.
     */
    private void killEnemy(int index) {
        this.addScore(this.enemyMaxHp[index]);
        this.enemyActive[index] = false;
        this.enemyExplosionFrame[index] = 0;
    }

    /**
     * Uses the highest free slot; coordinates are given in pixels and stored times 10, velocities
     * in tenths. With all 100 slots busy the shot is dropped, and owner 999 means no enemy gets a
     * fire flash.
     */
    private void spawnEnemyShot(int type, int x, int y, int vx, int vy, int ownerIndex) {
        for (int i = 99; i >= 0; --i) {
            if (!this.enemyShotActive[i]) {
                this.enemyShotActive[i] = true;
                this.shotType[i] = type;
                this.shotX[i] = x * 10;
                this.shotY[i] = y * 10;
                this.shotVx[i] = vx;
                this.shotVy[i] = vy;
                if (type == 3) {
                    this.shotCountdown[i] = 10;
                } else {
                    this.shotCountdown[i] = 0;
                }
                if (ownerIndex != 999) {
                    this.enemyFireFlash[ownerIndex] = true;
                }
                return;
            }
        }
    }

    /**
     * Counts down every shot, bursts type-3 shots, frees shots outside the screen and tests the
     * rest against the player.
     */
    private void updateEnemyShots() {
        for (int i = 99; i >= 0; --i) {
            if (!this.enemyShotActive[i]) continue;
            --this.shotCountdown[i];
            // A type 3 shot starts with shotCountdown 10, so it bursts on the 11th update, when the
            // counter first drops below 0.
            if (this.shotType[i] == 3 && this.shotCountdown[i] < 0) {
                // type 3 shots burst into a ring of small shots
                this.enemyShotActive[i] = false;
                int x = this.shotX[i] / 10;
                int y = this.shotY[i] / 10;
                // Nine new type-0 shots start at the burst point; they can land in slots this loop
                // has not reached yet and so be tested in the same pass.
                for (int j = 0; j < this.burstDx.length; j += 2) {
                    this.spawnEnemyShot(0, x, y, this.burstDx[j] << 1, this.burstDy[j] << 1, 999);
                }
            }
            // Only shots whose pixel position is within 0 to SCREEN_W and 0 to SCREEN_H are kept;
            // a beam is also freed once it leaves.
            if (this.shotX[i] / 10 >= 0 && this.shotX[i] / 10 <= SCREEN_W && this.shotY[i] / 10 >= 0 && this.shotY[i] / 10 <= SCREEN_H) {
                // Hit range is playerHitSize + shotHitSize - 5: for a type 0 shot 13 + 2 - 5 = 10
                // pixels across and 14 + 2 - 5 = 11 down. A beam stays after a hit, and
                // onPlayerHit ignores hits while blinking.
                if (this.playerAlive && Math.abs(this.shotX[i] / 10 - this.playerX) <= this.playerHitSize[0] + this.shotHitSize[this.shotType[i]][0] - 5 && Math.abs(this.shotY[i] / 10 - this.playerY) <= this.playerHitSize[1] + this.shotHitSize[this.shotType[i]][1] - 5) {
                    if (this.shotType[i] != 4) {
                        this.enemyShotActive[i] = false;
                    }
                    this.onPlayerHit();
                }
            } else {
                this.enemyShotActive[i] = false;
            }
        }
    }

    /**
     * Direction toward (toX, toY) with the longer axis set to 4 and the other scaled by integer
     * division, then multiplied by speed. From (100, 50) to (160, 80): dx 60 beats dy 30, giving 4
     * and 30 * 4 / 60 = 2, times 4 is (16, 8). Equal distances give 4 in size on both axes, and
     * the same point yields (4, 4) before scaling.
     */
    public static int[] aimVelocity(int fromX, int fromY, int toX, int toY, int speed) {
        int[] velocity = new int[2];
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
            velocity[0] = toX < fromX ? -4 : 4;
            velocity[1] = toY < fromY ? -(Math.abs(fromY - toY) * 4 / Math.abs(fromX - toX)) : Math.abs(fromY - toY) * 4 / Math.abs(fromX - toX);
        } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            velocity[1] = toY < fromY ? -4 : 4;
            velocity[0] = toX < fromX ? -(Math.abs(fromX - toX) * 4 / Math.abs(fromY - toY)) : Math.abs(fromX - toX) * 4 / Math.abs(fromY - toY);
        } else {
            velocity[0] = toX < fromX ? -4 : 4;
            velocity[1] = toY < fromY ? -4 : 4;
        }
        velocity[0] = velocity[0] * speed;
        velocity[1] = velocity[1] * speed;
        return velocity;
    }

    /**
     * White text at the given anchor.
     */
    private static void drawCenteredText(String text, int x, int y, int anchorCode, Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchorCode);
    }

    private static void logMessage(String msg) {
        System.out.println(msg);
    }

    /**
     * Runs on the event thread. While paused, any key only restores the previous state and
     * restarts music if it is on; in title phase 0 any key starts the slide-in; otherwise the key
     * is stored for run, with -22 and 22 folded to -7 and -21 and 21 folded to -6.
     */
    protected final void keyPressed(int keyCode) {
        if (this.screenState == 123) {
            this.screenState = this.stateBeforePause;
            if (this.musicOn) {
                this.playMusic();
                return;
            }
        } else {
            if (this.screenState == 1 && this.menuPhase == 0) {
                this.menuTimer = 0;
                this.menuPhase = 1;
                this.pressKeyImage = null;
                this.pendingKey = keyCode;
            } else {
                // device-specific soft key codes map to the standard ones
                switch (keyCode) {
                    case -22:
                    case -7:
                    case 22: {
                        this.pendingKey = -7;
                        break;
                    }
                    case -21:
                    case -6:
                    case 21: {
                        this.pendingKey = -6;
                        break;
                    }
                    default: {
                        this.pendingKey = keyCode;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears pendingKey, and during play stops the direction whose key was released, checking both
     * the game action and the number key.
     */
    protected final void keyReleased(int keyCode) {
        this.pendingKey = 9999;
        this.pendingKey = -99;
        switch (this.screenState) {
            case 3: {
                if (this.gamePhase == 1) {
                    // Both the game action and the numeric key are checked, since a device may
                    // report either one.
                    switch (this.getGameAction(keyCode)) {
                        case Canvas.UP: {
                            this.movingUp = false;
                            break;
                        }
                        case Canvas.LEFT: {
                            this.movingLeft = false;
                            break;
                        }
                        case Canvas.RIGHT: {
                            this.movingRight = false;
                            break;
                        }
                        case Canvas.DOWN: {
                            this.movingDown = false;
                            break;
                        }
                        default:
                            break;
                    }
                    switch (keyCode) {
                        case Canvas.KEY_NUM2: {
                            this.movingUp = false;
                            return;
                        }
                        case Canvas.KEY_NUM4: {
                            this.movingLeft = false;
                            return;
                        }
                        case Canvas.KEY_NUM6: {
                            this.movingRight = false;
                            break;
                        }
                        case Canvas.KEY_NUM8: {
                            this.movingDown = false;
                            return;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stops and closes any current player, then builds a new one from the /music.mid resource,
     * realises it and starts it looping up to 1000 times; any failure leaves the music off with no
     * message.
     */
    private void playMusic() {
        try {
            ShootGame.stopMusic();
            if (player != null) {
                player.close();
                player = null;
            }
            InputStream stream = this.getClass().getResourceAsStream("/music.mid");
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.setLoopCount(1000);
            player.start();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Stops playback but keeps the player, which playMusic closes before building a new one.
     */
    private static void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Package-level accessors for other classes. getEnemyImages, getEnemyTypes, getEnemyActive and
     * getAimResult hand out the live arrays, not copies.
     */
    static int getStage(ShootGame game) {
        return game.stage;
    }

    /**
     * Package wrapper for loadImage with the same keep-if-set rule.
     */
    static Image loadImageFor(ShootGame game, Image image, String path) {
        return ShootGame.loadImage(image, path);
    }

    static short getScreenWidth() {
        return SCREEN_W;
    }

    static Image[] getEnemyImages() {
        return enemyImages;
    }

    static int getFrameCounter(ShootGame game) {
        return game.frameCount;
    }

    /**
     * Boss-sized explosion using the same 32-pixel cell scheme as drawEnemyExplosion, drawn from
     * bossBombImage.
     */
    static void drawBossExplosion(ShootGame game, Graphics g, int frame, int x, int y) {
        g.setClip(x - 16, y - 16, 32, 32);
        if (frame % 21 < 2) {
            g.drawImage(bossBombImage, x - 16, y, 6);
        } else if (frame % 21 < 4) {
            g.drawImage(bossBombImage, x - 16 - 32, y, 6);
        } else if (frame % 21 < 6) {
            g.drawImage(bossBombImage, x - 16 - 64, y, 6);
        } else if (frame % 21 < 8) {
            g.drawImage(bossBombImage, x - 16 - 96, y, 6);
        } else if (frame % 21 < 10) {
            g.drawImage(bossBombImage, x - 16 - 128, y, 6);
        } else if (frame % 21 < 12) {
            g.drawImage(bossBombImage, x - 16 - 160, y, 6);
        } else if (frame % 21 < 14) {
            g.drawImage(bossBombImage, x - 16 - 192, y, 6);
        } else if (frame % 21 < 16) {
            g.drawImage(bossBombImage, x - 16 - 224, y, 6);
        } else if (frame % 21 < 18) {
            g.drawImage(bossBombImage, x - 16 - 256, y, 6);
        } else if (frame % 21 < 21) {
            g.drawImage(bossBombImage, x - 16 - 288, y, 6);
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    static Boss getBoss(ShootGame game) {
        return game.boss;
    }

    static short getScreenHeight() {
        return SCREEN_H;
    }

    static void drawBombExplosionFor(ShootGame game, Graphics g, int frame, int x, int y) {
        game.drawBombExplosion(g, frame, x, y);
    }

    /**
     * Replaces the game's aim array with the one given and returns it.
     */
    static int[] setAimResult(ShootGame game, int[] aim) {
        game.aim = aim;
        return aim;
    }

    static int[] getAimResult(ShootGame game) {
        return game.aim;
    }

    static int[] getEnemyTypes(ShootGame game) {
        return game.enemyType;
    }

    static boolean[] getEnemyActive(ShootGame game) {
        return game.enemyActive;
    }

    /**
     * Always passes 999 as the owner, so spawnEnemyShot sets no enemy fire flash.
     */
    static void spawnBossShot(ShootGame game, int type, int x, int y, int vx, int vy, int ownerIndex) {
        game.spawnEnemyShot(type, x, y, vx, vy, 999);
    }

    static byte[] getBurstDx(ShootGame game) {
        return game.burstDx;
    }

    static byte[] getBurstDy(ShootGame game) {
        return game.burstDy;
    }

    static Random getRandom(ShootGame game) {
        return game.random;
    }

    static int getPlayerX(ShootGame game) {
        return game.playerX;
    }

    static int getPlayerY(ShootGame game) {
        return game.playerY;
    }

    static void addScoreFor(ShootGame game, int points) {
        game.addScore(points);
    }
}
