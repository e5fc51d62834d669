/*
 * Runs one round of a side-scrolling tap-to-shoot game on a 640x360 canvas. Taps aim a shot at
 * cages scrolling in from the right, and hits move a shared meter that starts at 100. The
 * constructor loads images once and opens on the title state 3. A tap or the fire key moves to
 * play state 1, where update advances timers, background scroll, spawning and hit resolution each
 * tick, and render draws the matching frames. The round ends when the meter falls below 10 or
 * progress reaches its end; state 2 then shows the result percentage and a play-again button that
 * calls resetState. Key handlers mostly just store a command that update consumes on the next
 * tick; pointer handlers store the touch point and start the shot animation.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene
{
    /**
     * Static reference to the owning display, set by the constructor; used for the pause button,
     * the dialog and the reward, penalty, reset and screen-change calls.
     */
    private static GameDisplay display;
    /**
     * Set to 0 on reset and to -1 at the end of pointer releases that do not return early.
     */
    private static byte touchState;
    /**
     * Screen state: 1 is play, 2 is the results screen, 3 is the title screen waiting for a tap or
     * fire.
     */
    public static int screenState;
    /**
     * Counts update ticks in every state; the results screen accepts play-again only once this is
     * positive, and play-again sets it back to 0.
     */
    private int stateTicks;
    private int tickCount;
    /**
     * Play time in milliseconds, built from wall-clock deltas between ticks; minutes and seconds
     * are derived from it each tick.
     */
    private int elapsedMillis;
    /**
     * Spawn pattern: 1 spreads new sprites to the right of the previous one, 2 uses fixed
     * positions after the 30-second mark of the first minute.
     */
    private static int phase;
    private Random random;
    /**
     * Time of the previous play tick; it is restamped whenever play starts so the first delta does
     * not include time spent on the title or results screen.
     */
    private long lastTimeMillis;
    /**
     * Pending command normalised to a number-key code, or -6/-7 for the soft keys; update clears
     * the number-key commands after acting on them.
     */
    private int keyCommand;
    private boolean inputLocked;
    private ButtonWidget playAgainButton;
    private Image startImage;
    /**
     * Sprite slots; play uses indexes 1 to 9, and slots are rebuilt with fresh instances on load,
     * reset and play-again.
     */
    private PopupAnimation[] sprites = new PopupAnimation[16];
    private Image backgroundImage;
    /**
     * Two copies of the background tile the screen horizontally and scroll together; each is
     * re-placed after the other once it leaves the left edge.
     */
    private int bgOffsetB;
    private int bgOffsetA;
    private int scrollCounter;
    private int spawnIndex;
    private int randomSlot;
    private int[] levelThresholds = new int[10];
    /**
     * X of the most recently spawned sprite; phase 1 places the next one a random step to its
     * right.
     */
    private int lastSpawnX;
    /**
     * Last touch point tested against cage hit boxes; it is parked at (0, 360), the bottom-left
     * corner, once a touch has been consumed.
     */
    private int touchX;
    private int touchY;
    private Image[] angelFrames = new Image[3];
    private Image[] devilFrames = new Image[3];
    private Image goodBirdsImage;
    private Image badBirdsImage;
    private Image[] goodBirdFrames = new Image[21];
    private Image[] badBirdFrames = new Image[21];
    private Image cageOpenImage;
    private Image cageClosedImage;
    private Image lockImage;
    private Image cageCoveredImage;
    private Image[] smokeFrames = new Image[5];
    private Image homeImage;
    private Image timerBar;
    private Image meterArrow;
    private Image distanceMarker;
    private Image meterBar;
    /**
     * Shot animation frames indexed by row 1 to 5 (chosen by tap column) and frame 0 to 8; row 0
     * stays empty.
     */
    private Image[][] shootFrames = new Image[6][10];
    private Image[] wheelFrames = new Image[3];
    private Image[] boyShootFrames = new Image[5];
    private Image[] scrollFrames = new Image[8];
    private int scrollFrame;
    private int boyShootFrame;
    private int wheelFrame;
    private int angelFrame;
    /**
     * While the scroll animation plays, pointer presses are ignored.
     */
    private boolean scrollActive;
    private boolean shooting;
    private boolean angelMode;
    private boolean angelAnimating;
    /**
     * Set when the touch point falls in a cage hit box; resolved against sprites[hitIndex] once
     * the shot animation passes frame 4.
     */
    private boolean hitPending;
    private boolean angelSmokeActive;
    private boolean devilSmokeActive;
    /**
     * These two flags remember which side of 100 the meter was last on, so the smoke plays once
     * per crossing instead of every tick.
     */
    private boolean wasAboveHalf;
    private boolean wasBelowHalf;
    private int seconds;
    private int minutes;
    private int shootRow;
    private int shootColumn;
    private int smokeFrame;
    private int shootDrawX;
    private int shootDrawY;
    private int hitIndex;
    /**
     * Meter from 0 to 200 moving in steps of 5 or 10; values of 100 and above show the angel,
     * below 100 the devil, and the result screen reports the distance from 100 as a percentage.
     */
    public static int meter;
    private Image angelText;
    private Image devilText;
    private Image numberImage;
    private Image percentageImage;
    private boolean resultsShown;
    /**
     * Distance marker offset in pixels; the round finishes at 178.
     */
    private int progress;
    private int extraCounter;
    /**
     * Lets progress advance once per even second rather than on every tick that falls within it;
     * it is re-armed on the next odd second.
     */
    private boolean secondToggle;
    private boolean unusedFlag;
    private int bonusCounter;
    /**
     * Ticks since the last spawn; a spawn is attempted whenever it is a multiple of 20.
     */
    private int spawnTimer;
    /**
     * X of the home image, which starts off-screen at 780 and slides in to 470 near the end of the
     * round.
     */
    private int homeX;
    /**
     * Ticks counted after the round finishes, before the results screen appears.
     */
    private int waitCounter;
    private boolean finished;
    // Lookup tables built at class load and never stored
    static
    {
        final short[] array = {
            0, 286, 572, 857,
            1143, 1428, 1713, 1997,
            2280, 2563, 2845, 3126,
            3406, 3686, 3964, 4240,
            4516, 4790, 5063, 5334,
            5604, 5872, 6138, 6402,
            6664, 6924, 7182, 7438,
            7692, 7943, 8192, 8438,
            8682, 8923, 9162, 9397,
            9630, 9860, 10087, 10311,
            10531, 10749, 10963, 11174,
            11381, 11585, 11786, 11982,
            12176, 12365, 12551, 12733,
            12911, 13085, 13255, 13421,
            13583, 13741, 13894, 14044,
            14189, 14330, 14466, 14598,
            14726, 14849, 14968, 15082,
            15191, 15296, 15396, 15491,
            15582, 15668, 15749, 15826,
            15897, 15964, 16026, 16083,
            16135, 16182, 16225, 16262,
            16294, 16322, 16344, 16362,
            16374, 16382, 16384
        };
        final short[] array2 = {
            0, 18, 36, 54,
            72, 90, 108, 126,
            144, 162, 181, 199,
            218, 236, 255, 274,
            294, 313, 333, 353,
            373, 393, 414, 435,
            456, 477, 499, 522,
            544, 568, 591, 615,
            640, 665, 691, 717,
            744, 772, 800, 829,
            859, 890, 922, 955,
            989, 1024
        };
    }
    
    /**
     * The static display must be set before loadAssets, which positions the display's pause
     * button.
     */
    public GameScene(final GameDisplay display) {
        GameScene.display = display;
        this.random = new Random();
        phase = 1;
        screenState = 3;
        GameScene.touchState = 0;
        this.loadAssets();
    }
    
    /**
     * Loads every image and builds sprite slots 1 to 10, but only while backgroundImage is still
     * null, so repeat calls do nothing. Any exception is printed and stops loading, leaving the
     * remaining images null; the pause button is still positioned because that step is outside the
     * try.
     */
    private void loadAssets() {
        try {
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/res/bg0.png");
                this.startImage = Image.createImage("/res/touchtoStart.png");
                this.playAgainButton = new ButtonWidget(37, 285, "/res/playagain0.png", "/res/playagain1.png");
                // Frame files are numbered from 01, so index i reads file i + 1.
                for (int i = 0; i <= 2; ++i) {
                    this.angelFrames[i] = Image.createImage("/res/Angel/Angel-0" + (i + 1) + ".png");
                    this.devilFrames[i] = Image.createImage("/res/Devil/Devil-0" + (i + 1) + ".png");
                    this.wheelFrames[i] = Image.createImage("/res/Boy/Wheel/Wheel-0" + (i + 1) + ".png");
                }
                for (int i = 0; i <= 4; ++i) {
                    this.smokeFrames[i] = Image.createImage("/res/Smoke/Smoke-0" + (i + 1) + ".png");
                    this.boyShootFrames[i] = Image.createImage("/res/Boy/Shoot-Boy/Shoot-Boy-0" + (i + 1) + ".png");
                }
                // Shot rows start at 1 to match the tap bands in onPointerPressed; files 01 to 09
                // fill frames 0 to 8.
                for (int i = 1; i <= 5; ++i) {
                    for (int j = 0; j <= 8; ++j) {
                        this.shootFrames[i][j] = Image.createImage("/res/Boy/Shoot-0" + i + "/Shoot0" + i + "-0" + (j + 1) + ".png");
                    }
                }
                for (int i = 0; i <= 7; ++i) {
                    this.scrollFrames[i] = Image.createImage("/res/Boy/Scroll/Scroll-0" + (i + 1) + ".png");
                }
                // Bird frames are stored at the same index as their file number, 1 to 16.
                for (int i = 1; i <= 16; ++i) {
                    this.goodBirdFrames[i] = Image.createImage("/res/Birds/Good/Good-" + i + ".png");
                    this.badBirdFrames[i] = Image.createImage("/res/Birds/Bad/Bad-" + i + ".png");
                }
                this.goodBirdsImage = Image.createImage("/res/Birds/Good.png");
                this.badBirdsImage = Image.createImage("/res/Birds/Bad.png");
                this.cageClosedImage = Image.createImage("/res/Cage/Cage-Closed.png");
                this.cageOpenImage = Image.createImage("/res/Cage/Cage-Open.png");
                this.cageCoveredImage = Image.createImage("/res/Cage/Cage-Covered.png");
                this.lockImage = Image.createImage("/res/Cage/Lock.png");
                this.homeImage = Image.createImage("/res/Home.png");
                this.timerBar = Image.createImage("/res/Timer/Bar.png");
                this.distanceMarker = Image.createImage("/res/Timer/Distance.png");
                this.meterArrow = Image.createImage("/res/Timer/Arrow.png");
                this.meterBar = Image.createImage("/res/Red.png");
                this.angelText = Image.createImage("/res/ANGEL.png");
                this.devilText = Image.createImage("/res/DEVIL.png");
                this.numberImage = Image.createImage("/res/number.png");
                this.percentageImage = Image.createImage("/res/percentage.png");
                // Even slots pass true and odd slots pass false as the last constructor argument,
                // so the two variants alternate across the slots.
                for (int i = 1; i <= 10; ++i) {
                    if (i % 2 == 0) {
                        this.sprites[i] = new PopupAnimation(640, 0, this.goodBirdsImage, this.badBirdsImage, this.goodBirdFrames, this.badBirdFrames, this.cageOpenImage, this.cageClosedImage, this.lockImage, this.cageCoveredImage, true);
                    }
                    else {
                        this.sprites[i] = new PopupAnimation(640, 0, this.goodBirdsImage, this.badBirdsImage, this.goodBirdFrames, this.badBirdFrames, this.cageOpenImage, this.cageClosedImage, this.lockImage, this.cageCoveredImage, false);
                    }
                }
            }
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
        // Puts the pause button at the top right of the 640-pixel-wide screen.
        display.pauseButton.setPosition(599, 1);
    }
    
    /**
     * Restores per-round state and returns to the title state; the play clock starts only when the
     * title is left.
     */
    public final void startGame() {
        display.pauseButton.setPosition(599, 1);
        phase = 1;
        this.resetState();
        screenState = 3;
    }
    
    /**
     * Returns every per-round counter and flag to its starting value and replaces sprite slots 1
     * to 10 with fresh instances. The images must already be loaded, because their references are
     * passed to each new sprite.
     */
    private void resetState() {
        GameScene.touchState = 0;
        this.tickCount = 0;
        phase = 1;
        this.elapsedMillis = 0;
        this.bgOffsetB = 0;
        this.scrollCounter = 0;
        // Copy A starts one screen width to the right of copy B, so together they cover the view
        // as they scroll left.
        this.bgOffsetA = 640;
        this.spawnIndex = 1;
        this.levelThresholds[0] = 9;
        this.levelThresholds[1] = 15;
        this.levelThresholds[2] = 20;
        this.levelThresholds[3] = 25;
        this.levelThresholds[4] = 28;
        this.randomSlot = 0;
        this.lastSpawnX = 640;
        this.touchX = 0;
        this.touchY = 0;
        this.scrollFrame = 0;
        this.boyShootFrame = 0;
        this.scrollActive = false;
        this.shooting = false;
        this.wheelFrame = 0;
        this.angelMode = true;
        this.angelFrame = 0;
        this.angelAnimating = false;
        this.seconds = 1;
        this.minutes = 0;
        this.shootRow = 0;
        this.shootColumn = 0;
        this.shootDrawX = 0;
        this.shootDrawY = 0;
        this.hitPending = false;
        this.hitIndex = 0;
        this.smokeFrame = 0;
        // 100 is the midpoint between the devil side and the angel side.
        GameScene.meter = 100;
        this.resultsShown = false;
        this.progress = 0;
        this.secondToggle = true;
        this.extraCounter = 0;
        this.unusedFlag = false;
        this.bonusCounter = 1;
        this.spawnTimer = 1;
        this.homeX = 780;
        this.finished = false;
        this.waitCounter = 1;
        int i = 1;
        while (i <= 10) {
            if (i % 2 == 0) {
                this.sprites[i] = new PopupAnimation(640, 0, this.goodBirdsImage, this.badBirdsImage, this.goodBirdFrames, this.badBirdFrames, this.cageOpenImage, this.cageClosedImage, this.lockImage, this.cageCoveredImage, true);
            }
            else {
                this.sprites[i] = new PopupAnimation(640, 0, this.goodBirdsImage, this.badBirdsImage, this.goodBirdFrames, this.badBirdFrames, this.cageOpenImage, this.cageClosedImage, this.lockImage, this.cageCoveredImage, false);
            }
            ++i;
        }
    }
    
    /**
     * Returns a value from min to max - 1 using the remainder of a random int. For example,
     * randomRange(65, 200) gives 65 plus a remainder below 135, so 65 to 199. max must exceed min,
     * or the remainder divides by zero.
     */
    private int randomRange(final int min, final int max) {
        return min + Math.abs(this.random.nextInt()) % (max - min);
    }
    
    /**
     * Draws the current screen state. Anchor 20 is TOP|LEFT and anchor 3 is HCENTER|VCENTER. Each
     * clipped draw is followed by restoring the full 640x360 clip.
     */
    public final void render(final Graphics graphics) {
        int i = 1;
        switch (GameScene.screenState) {
            case 1: {
                graphics.drawImage(this.backgroundImage, this.bgOffsetA, 0, 20);
                graphics.drawImage(this.backgroundImage, this.bgOffsetB, 0, 20);
                graphics.drawImage(this.wheelFrames[this.wheelFrame], 173, 328, 20);
                graphics.drawImage(this.wheelFrames[this.wheelFrame], 50, 325, 20);
                while (i < 10) {
                    if (this.sprites[i].active) {
                        this.sprites[i].render(graphics);
                    }
                    ++i;
                }
                graphics.drawImage(this.timerBar, 4, 9, 20);
                graphics.drawImage(this.distanceMarker, 14 + this.progress, 32, 20);
                // Clipping to the 100x40 meter area shows only that window of the red bar image.
                graphics.setClip(8, 11, 100, 40);
                graphics.drawImage(this.meterBar, 8, 11, 20);
                graphics.setClip(0, 0, 640, 360);
                // The arrow x works out to the meter value itself, so meter 60 draws at x 60. At
                // the maximum of 200 it is pulled 10 pixels left, to 190.
                if (GameScene.meter == 200) {
                    graphics.drawImage(this.meterArrow, 90 + (GameScene.meter - 100), 9, 20);
                }
                else {
                    graphics.drawImage(this.meterArrow, 100 + (GameScene.meter - 100), 9, 20);
                }
                // When idle the boy shows scroll frames. While shooting, the shot frame is drawn
                // first so the boy's frame sits on top; row 0 means no shot band was chosen, so no
                // shot frame is drawn.
                if (!this.shooting) {
                    graphics.drawImage(this.scrollFrames[this.scrollFrame], 51, 185, 20);
                }
                else {
                    if (this.shootRow != 0) {
                        graphics.drawImage(this.shootFrames[this.shootRow][this.shootColumn], this.shootDrawX, this.shootDrawY, 20);
                    }
                    graphics.drawImage(this.boyShootFrames[this.boyShootFrame], 51, 185, 20);
                }
                // angelFrame indexes both the angel and devil frame arrays, and smokeFrame is
                // shared by both smoke effects.
                if (this.angelMode) {
                    graphics.drawImage(this.angelFrames[this.angelFrame], 53, 247, 20);
                    if (this.angelSmokeActive) {
                        graphics.drawImage(this.smokeFrames[this.smokeFrame], 56, 210, 20);
                    }
                }
                else {
                    graphics.drawImage(this.devilFrames[this.angelFrame], 53, 247, 20);
                    if (this.devilSmokeActive) {
                        graphics.drawImage(this.smokeFrames[this.smokeFrame], 56, 210, 20);
                    }
                }
                graphics.drawImage(this.homeImage, this.homeX, 0, 20);
                display.pauseButton.paint(graphics);
                break;
            }
            // The title screen is a still frame of the play scene with the start prompt centred at
            // (320, 180).
            case 3: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawImage(this.wheelFrames[this.wheelFrame], 173, 328, 20);
                graphics.drawImage(this.wheelFrames[this.wheelFrame], 50, 325, 20);
                graphics.drawImage(this.timerBar, 4, 9, 20);
                graphics.drawImage(this.distanceMarker, 14 + this.progress, 32, 20);
                graphics.setClip(8, 11, 100, 40);
                graphics.drawImage(this.meterBar, 8, 11, 20);
                graphics.setClip(0, 0, 640, 360);
                graphics.drawImage(this.meterArrow, 100 + (GameScene.meter - 100), 9, 20);
                graphics.drawImage(this.scrollFrames[this.scrollFrame], 51, 185, 20);
                graphics.drawImage(this.angelFrames[this.angelFrame], 53, 247, 20);
                graphics.drawImage(this.startImage, 320, 180, 3);
                break;
            }
            case 2: {
                // Nothing is drawn in state 2 until resultsShown is set. Below 100 the devil share
                // is 100 - meter, shown as 100 once it reaches 95; meter 30 shows 70. From 100 up
                // the angel share is meter - 100; meter 150 shows 50. The percent sign moves with
                // the digit count: x 199 for three digits, 164 for two, and 129 for a lone 0 drawn
                // from x 84.
                if (this.resultsShown) {
                    graphics.drawImage(GameScene.display.dialog.dialogImage, 0, 0, 20);
                    if (GameScene.meter < 100) {
                        if (100 - GameScene.meter >= 95) {
                            this.drawNumber(100, graphics, 34, 22);
                            graphics.drawImage(this.percentageImage, 199, 8, 20);
                        }
                        else {
                            this.drawNumber(100 - GameScene.meter, graphics, 34, 22);
                            graphics.drawImage(this.percentageImage, 164, 8, 20);
                        }
                        graphics.drawImage(this.devilText, 35, 35, 20);
                    }
                    else {
                        if (GameScene.meter - 100 == 100) {
                            this.drawNumber(GameScene.meter - 100, graphics, 34, 22);
                            graphics.drawImage(this.percentageImage, 199, 8, 20);
                        }
                        else if (GameScene.meter - 100 == 0) {
                            this.drawNumber(GameScene.meter - 100, graphics, 84, 22);
                            graphics.drawImage(this.percentageImage, 129, 8, 20);
                        }
                        else {
                            this.drawNumber(GameScene.meter - 100, graphics, 34, 22);
                            graphics.drawImage(this.percentageImage, 164, 8, 20);
                        }
                        graphics.drawImage(this.angelText, 35, 35, 20);
                    }
                    this.playAgainButton.paint(graphics);
                    display.pauseButton.paint(graphics);
                    break;
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Consumes the pending key command first, then runs the tick for the current state. Soft-key
     * commands -6 and -7 match no case and are left in keyCommand.
     */
    public final void update() {
        final int screenWidth = 640;
        switch (this.keyCommand) {
            case Canvas.KEY_NUM2: {
                this.keyCommand = 0;
                break;
            }
            case Canvas.KEY_NUM4: {
                this.keyCommand = 0;
                break;
            }
            case Canvas.KEY_NUM5: {
                // Fire acts only on the title screen; it starts play and stamps the clock so
                // elapsed time counts from this tick.
                if (GameScene.screenState != 1 && GameScene.screenState == 3) {
                    this.inputLocked = false;
                    GameScene.screenState = 1;
                    this.lastTimeMillis = System.currentTimeMillis();
                }
                this.keyCommand = 0;
                break;
            }
            case Canvas.KEY_NUM6: {
                this.keyCommand = 0;
                break;
            }
            case Canvas.KEY_NUM8: {
                this.keyCommand = 0;
                break;
            }
        }
        switch (GameScene.screenState) {
            case 1: {
                if (!this.finished) {
                    ++this.tickCount;
                    final long currentTimeMillis = System.currentTimeMillis();
                    // Adds the wall-clock time since the previous tick; for example, 95,000 ms
                    // accumulated gives minutes 1 and seconds 35.
                    this.elapsedMillis += (int)(currentTimeMillis - this.lastTimeMillis);
                    this.lastTimeMillis = currentTimeMillis;
                    this.minutes = this.elapsedMillis / 1000 / 60;
                    this.seconds = this.elapsedMillis / 1000 % 60;
                    // Progress steps once on entering each even, non-zero second. bonusCounter
                    // starts at 1 and reaches 5 on the fourth step (second 8), which adds an extra
                    // pixel, so progress jumps by 2 there.
                    if (this.seconds % 2 != 0 && !this.secondToggle) {
                        this.secondToggle = true;
                    }
                    if (this.seconds % 2 == 0 && this.seconds != 0 && this.secondToggle) {
                        ++this.progress;
                        this.secondToggle = false;
                        ++this.bonusCounter;
                        if (this.bonusCounter % 5 == 0) {
                            ++this.progress;
                        }
                    }
                    // 177 is the only value in this range, so the home slides in 10 pixels per
                    // tick while progress sits there; from 780 it reaches 470 in 31 ticks, which
                    // finishes the round.
                    if (this.progress > 176 && this.progress < 178 && this.homeX > 470) {
                        this.homeX -= 10;
                    }
                    if (this.homeX <= 470) {
                        this.finished = true;
                    }
                    if (this.progress >= 178) {
                        this.finished = true;
                    }
                    // A meter below 10 ends the round at once, clamped to 0; the rest of this tick
                    // still runs.
                    if (GameScene.meter < 10) {
                        GameScene.meter = 0;
                        this.resultsShown = true;
                        GameScene.screenState = 2;
                        GameScene.display.resetGame();
                    }
                    // Both background copies move 15 pixels per tick. When one has gone past -640,
                    // it is placed directly after the other using the image width, keeping the two
                    // copies joined.
                    this.bgOffsetB -= 15;
                    this.bgOffsetA -= 15;
                    if (this.bgOffsetB < -screenWidth) {
                        this.bgOffsetB = this.bgOffsetA + this.backgroundImage.getWidth();
                    }
                    if (this.bgOffsetA < -screenWidth) {
                        this.bgOffsetA = this.bgOffsetB + this.backgroundImage.getWidth();
                    }
                    // The wheel frames cycle 0, 1, 2 on every tick.
                    ++this.wheelFrame;
                    if (this.wheelFrame > 2) {
                        this.wheelFrame = 0;
                    }
                    // Every 50 ticks the angel or devil plays its three frames, one per 4 ticks,
                    // then stops at frame 0.
                    if (this.tickCount % 50 == 0) {
                        this.angelAnimating = true;
                    }
                    if (this.angelAnimating) {
                        if (this.tickCount % 4 == 0) {
                            ++this.angelFrame;
                        }
                        if (this.angelFrame > 2) {
                            this.angelFrame = 0;
                            this.angelAnimating = false;
                        }
                    }
                    // Every 250 ticks the eight-frame scroll animation plays at one frame per
                    // tick, blocking new taps until it ends.
                    if (this.tickCount % 250 == 0) {
                        this.scrollActive = true;
                    }
                    // The boy's shoot frames advance to 4 and hold there; the shot runs frames 0
                    // to 8, and then all shot state resets. Hits resolve only after frame 4.
                    if (this.shooting) {
                        if (this.boyShootFrame < 4) {
                            ++this.boyShootFrame;
                        }
                        ++this.shootColumn;
                        if (this.shootColumn > 8) {
                            this.boyShootFrame = 0;
                            this.shootColumn = 0;
                            this.shootRow = 0;
                            this.shooting = false;
                        }
                    }
                    if (this.scrollActive) {
                        ++this.scrollFrame;
                        if (this.scrollFrame > 7) {
                            this.scrollFrame = 0;
                            this.scrollActive = false;
                        }
                    }
                    ++this.spawnTimer;
                    // During second 30 of the first minute, spawning switches to phase 2. Active
                    // sprites beyond 640 or left of -300 are parked at y -170 and deactivated so
                    // they can respawn in the new pattern. seconds is forced to 31 for the rest of
                    // this tick only, because it is recomputed on the next tick.
                    if (this.minutes <= 0 && this.seconds == 30) {
                        phase = 2;
                        this.seconds = 31;
                        for (int j = 1; j <= 9; ++j) {
                            if (this.sprites[j].active && (this.sprites[j].posX > screenWidth || this.sprites[j].posX < -300)) {
                                if (this.lastSpawnX != 420) {
                                    this.sprites[j].posX = 500;
                                }
                                else {
                                    this.sprites[j].posX = 400;
                                }
                                this.sprites[j].posY = -170;
                                this.sprites[j].active = false;
                            }
                        }
                    }
                    // During second 32, sprites still marked with sprite phase 0 are deactivated
                    // and parked.
                    if (this.seconds == 32) {
                        int k = 1;
                        while (k <= 9) {
                            if (this.sprites[k].phase == 0) {
                                this.sprites[k].active = false;
                                this.sprites[k].posX = 500;
                                this.sprites[k].posY = -170;
                            }
                            ++k;
                        }
                    }
                    // From minute 1, every 60 ticks, the first inactive sprite without badBird is
                    // marked locked. These flags are set on inactive slots, so they take effect
                    // when the slot is next spawned.
                    if (this.tickCount % 60 == 0 && this.minutes > 0) {
                        for (int l = 1; l <= 9; ++l) {
                            if (!this.sprites[l].active && !this.sprites[l].badBird) {
                                this.sprites[l].locked = true;
                                break;
                            }
                        }
                    }
                    // From minute 2, every 100 ticks, the first inactive bad sprite is marked
                    // open.
                    if (this.tickCount % 100 == 0 && this.minutes >= 2) {
                        for (int l = 1; l <= 9; ++l) {
                            if (!this.sprites[l].active && this.sprites[l].badBird) {
                                this.sprites[l].open = true;
                                break;
                            }
                        }
                    }
                    // From minute 3, every 150 ticks, the first inactive sprite of either kind is
                    // marked covered.
                    if (this.tickCount % 150 == 0 && this.minutes >= 3) {
                        for (int l = 1; l <= 9; ++l) {
                            if (!this.sprites[l].active) {
                                this.sprites[l].covered = true;
                                break;
                            }
                        }
                    }
                    this.randomSlot = this.randomRange(0, 4);
                    // Every 20 spawnTimer ticks, the first inactive slot is spawned unless
                    // progress has reached 176. spawnTimer resets only when a slot spawns; if none
                    // is free, the next multiple of 20 tries again.
                    if (this.spawnTimer % 20 == 0) {
                        for (int i = 1; i <= 9; ++i) {
                            if (!this.sprites[i].active && this.progress < 176) {
                                this.sprites[i].active = true;
                                this.sprites[i].endAnimation = false;
                                this.sprites[i].animating = false;
                                ++this.spawnIndex;
                                // Before second 27 in phase 1, each spawn lands 65 to 199 pixels
                                // right of the previous one at y 0, so sprites queue off the right
                                // edge; for example, lastSpawnX 640 plus 120 gives 760.
                                if (phase == 1 && this.minutes <= 0 && this.seconds < 27) {
                                    this.sprites[i].posX = this.lastSpawnX + this.randomRange(65, 200);
                                    this.lastSpawnX = this.sprites[i].posX;
                                    this.sprites[i].posY = 0;
                                    this.sprites[i].phase = 0;
                                }
                                else if (phase == 2) {
                                    // Phase 2 spawns at x 400 only when the previous spawn sat at
                                    // exactly 420, otherwise at x 500, with y -150.
                                    if (this.lastSpawnX != 420) {
                                        this.sprites[i].posX = 500;
                                    }
                                    else {
                                        this.sprites[i].posX = 400;
                                    }
                                    this.sprites[i].posY = -150;
                                    this.lastSpawnX = this.sprites[i].posX;
                                    this.sprites[i].phase = 1;
                                }
                                if (this.spawnIndex >= 10) {
                                    this.spawnIndex = 1;
                                }
                                this.spawnTimer = 1;
                                break;
                            }
                        }
                    }
                    // Plays the smoke effect once whenever the meter crosses 100. At round start
                    // both flags are false and the meter is 100, so the angel smoke plays right
                    // away.
                    if (GameScene.meter >= 100 && !this.angelSmokeActive && !this.wasAboveHalf) {
                        this.wasBelowHalf = false;
                        this.wasAboveHalf = true;
                        this.angelSmokeActive = true;
                        this.devilSmokeActive = false;
                        this.angelMode = true;
                    }
                    else if (GameScene.meter < 100 && !this.devilSmokeActive && !this.wasBelowHalf) {
                        this.wasBelowHalf = true;
                        this.wasAboveHalf = false;
                        this.devilSmokeActive = true;
                        this.angelSmokeActive = false;
                        this.angelMode = false;
                    }
                    // Smoke advances one frame every second tick through frames 0 to 4, then stops
                    // and resets.
                    if (this.angelSmokeActive) {
                        if (this.tickCount % 2 == 0) {
                            ++this.smokeFrame;
                        }
                        if (this.smokeFrame > 4) {
                            this.smokeFrame = 0;
                            this.angelSmokeActive = false;
                        }
                    }
                    if (this.devilSmokeActive) {
                        if (this.tickCount % 2 == 0) {
                            ++this.smokeFrame;
                        }
                        if (this.smokeFrame > 4) {
                            this.smokeFrame = 0;
                            this.devilSmokeActive = false;
                        }
                    }
                    // Sprites move before the hit test, so the test uses this tick's positions.
                    for (int i = 1; i < 10; ++i) {
                        if (this.sprites[i].active) {
                            this.sprites[i].update();
                        }
                    }
                    // Tests the touch point against each idle active sprite's hit box: from posX -
                    // 5 to the image width plus 10 for open cages or plus 50 otherwise, and from
                    // posY + 90 to posY + image height. Open is checked first, then covered,
                    // unlocked and locked. When several sprites match, the highest index wins
                    // hitIndex.
                    for (int i = 1; i < 10; ++i) {
                        if (this.sprites[i].active && !this.sprites[i].animating) {
                            if (this.touchX > this.sprites[i].posX - 5 && this.touchX < this.sprites[i].posX + this.cageOpenImage.getWidth() + 10 && this.touchY > this.sprites[i].posY + 90 && this.touchY < this.sprites[i].posY + this.cageOpenImage.getHeight() && this.sprites[i].open) {
                                this.hitPending = true;
                                this.hitIndex = i;
                            }
                            else if (this.touchX > this.sprites[i].posX - 5 && this.touchX < this.sprites[i].posX + this.cageClosedImage.getWidth() + 50 && this.touchY > this.sprites[i].posY + 90 && this.touchY < this.sprites[i].posY + this.cageClosedImage.getHeight() && this.sprites[i].covered) {
                                this.hitPending = true;
                                this.hitIndex = i;
                            }
                            else if (this.touchX > this.sprites[i].posX - 5 && this.touchX < this.sprites[i].posX + this.cageClosedImage.getWidth() + 50 && this.touchY > this.sprites[i].posY + 90 && this.touchY < this.sprites[i].posY + this.cageClosedImage.getHeight() && !this.sprites[i].locked) {
                                // Only the unlocked case parks the touch point, so a covered, open
                                // or locked cage can keep matching the same touch on later ticks.
                                this.hitPending = true;
                                this.touchX = 0;
                                this.touchY = 360;
                                this.hitIndex = i;
                            }
                            else if (this.touchX > this.sprites[i].posX - 5 && this.touchX < this.sprites[i].posX + this.cageClosedImage.getWidth() + 50 && this.touchY > this.sprites[i].posY + 90 && this.touchY < this.sprites[i].posY + this.cageClosedImage.getHeight() && this.sprites[i].locked) {
                                this.hitPending = true;
                                this.hitIndex = i;
                            }
                        }
                    }
                    // Open and covered cages each take one shot to clear their flag; an open cage
                    // also adds 5 to the meter. A locked cage loses its lock. Only a plain cage
                    // starts its bird's animation and scores: a bad bird costs 10 above 150 and 5
                    // otherwise (160 becomes 150, then 145), and a good bird adds 5 up to 200.
                    if (this.shootColumn > 4 && this.hitPending) {
                        if (this.sprites[this.hitIndex].open) {
                            this.hitPending = false;
                            this.sprites[this.hitIndex].open = false;
                            if (GameScene.meter < 200) {
                                GameScene.meter += 5;
                            }
                        }
                        else if (this.sprites[this.hitIndex].covered) {
                            this.hitPending = false;
                            this.sprites[this.hitIndex].covered = false;
                        }
                        else {
                            if (this.sprites[this.hitIndex].locked) {
                                this.sprites[this.hitIndex].locked = false;
                            }
                            else {
                                this.sprites[this.hitIndex].animating = true;
                                this.sprites[this.hitIndex].frameCounter = 1;
                                if (this.sprites[this.hitIndex].badBird) {
                                    if (GameScene.meter > 0) {
                                        if (GameScene.meter > 150) {
                                            GameScene.meter -= 10;
                                        }
                                        else {
                                            GameScene.meter -= 5;
                                        }
                                    }
                                    GameScene.display.onPenalty();
                                }
                                else {
                                    if (GameScene.meter < 200) {
                                        GameScene.meter += 5;
                                    }
                                    GameScene.display.onReward();
                                }
                            }
                            this.hitPending = false;
                        }
                    }
                }
                else {
                    ++this.waitCounter;
                    if (this.waitCounter > 50) {
                        this.resultsShown = true;
                        GameScene.screenState = 2;
                        this.waitCounter = 1;
                        GameScene.display.resetGame();
                    }
                }
                ++this.stateTicks;
                break;
            }
            case 2: {
                ++this.stateTicks;
                break;
            }
            case 3: {
                ++this.stateTicks;
                break;
            }
        }
    }
    
    // Draws a number using the digit strip, each digit 42 pixels wide
    private void drawNumber(int value, final Graphics graphics, final int x, final int y) {
        int digitX;
        if (value > 0) {
            digitX = x;
            int rest = value;
            do {
                digitX += 42;
            } while ((rest /= 10) > 0);
            do {
                final int digit = value % 10;
                graphics.setClip(digitX, 22, 42, 59);
                graphics.drawImage(this.numberImage, digitX - digit * 42, 22, 20);
                digitX -= 42;
            } while ((value /= 10) != 0);
            graphics.setClip(0, 0, 640, 360);
            return;
        }
        graphics.setClip(x, 22, 42, 59);
        graphics.drawImage(this.numberImage, x, 22, 20);
        graphics.setClip(0, 0, 640, 360);
    }
    
    /**
     * Soft keys are matched by absolute value to cover platforms that report them with either
     * sign. During play, the -7 key raises the dialog and switches the display to screen 6. Each
     * number key also accepts two other raw codes; star is ignored, pound acts as -7, and other
     * keys fall back to the canvas game action.
     */
    protected final void onKeyPressed(final int keyCode) {
        if (Math.abs(keyCode) == Math.abs(-6)) {
            this.keyCommand = -6;
            return;
        }
        if (Math.abs(keyCode) == Math.abs(-7)) {
            if (GameScene.screenState == 1) {
                GameScene.display.dialog.dialogVisible = true;
                GameScene.display.reloadAssets();
                GameScene.display.setScreen(6);
            }
            this.keyCommand = -7;
            return;
        }
        if (keyCode != Canvas.KEY_NUM2 && keyCode != 116 && keyCode != 84) {
            if (keyCode != Canvas.KEY_NUM4 && keyCode != 102 && keyCode != 70) {
                if (keyCode != Canvas.KEY_NUM5 && keyCode != 103 && keyCode != 71) {
                    if (keyCode != Canvas.KEY_NUM6 && keyCode != 72 && keyCode != 104) {
                        if (keyCode != Canvas.KEY_NUM8 && keyCode != 98 && keyCode != 66) {
                            if (keyCode == Canvas.KEY_STAR) {
                                return;
                            }
                            if (keyCode == Canvas.KEY_POUND) {
                                this.keyCommand = -7;
                                return;
                            }
                            // A game action with no case here leaves keyCommand unchanged.
                            switch (GameScene.display.getGameAction(keyCode)) {
                                case Canvas.UP: {
                                    this.keyCommand = Canvas.KEY_NUM2;
                                    return;
                                }
                                case Canvas.LEFT: {
                                    this.keyCommand = Canvas.KEY_NUM4;
                                    return;
                                }
                                case Canvas.RIGHT: {
                                    this.keyCommand = Canvas.KEY_NUM6;
                                    return;
                                }
                                case Canvas.DOWN: {
                                    this.keyCommand = Canvas.KEY_NUM8;
                                    return;
                                }
                                case Canvas.FIRE: {
                                    this.keyCommand = Canvas.KEY_NUM5;
                                    break;
                                }
                            }
                        }
                        else {
                            this.keyCommand = Canvas.KEY_NUM8;
                        }
                    }
                    else {
                        this.keyCommand = Canvas.KEY_NUM6;
                    }
                }
                else {
                    this.keyCommand = Canvas.KEY_NUM5;
                }
            }
            else {
                this.keyCommand = Canvas.KEY_NUM4;
            }
        }
        else {
            this.keyCommand = Canvas.KEY_NUM2;
        }
    }
    
    /**
     * Drops any pending command without acting on it.
     */
    public final void resetKey() {
        this.keyCommand = 0;
    }
    
    /**
     * Subtracts the time since the last play tick from the elapsed total; lastTimeMillis is left
     * as it was.
     */
    public final void pause() {
        final long currentTimeMillis = System.currentTimeMillis();
        this.elapsedMillis -= (int)(currentTimeMillis - this.lastTimeMillis);
    }
    
    /**
     * Applies the same mapping as onKeyPressed, so a press and its release store the same command,
     * and update acts on it once.
     */
    protected final void onKeyReleased(final int keyCode) {
        if (Math.abs(keyCode) == Math.abs(-6)) {
            this.keyCommand = -6;
            return;
        }
        if (Math.abs(keyCode) == Math.abs(-7)) {
            if (GameScene.screenState == 1) {
                GameScene.display.dialog.dialogVisible = true;
                GameScene.display.reloadAssets();
                GameScene.display.setScreen(6);
            }
            this.keyCommand = -7;
            return;
        }
        if (keyCode != Canvas.KEY_NUM2 && keyCode != 116 && keyCode != 84) {
            if (keyCode != Canvas.KEY_NUM4 && keyCode != 102 && keyCode != 70) {
                if (keyCode != Canvas.KEY_NUM5 && keyCode != 103 && keyCode != 71) {
                    if (keyCode != Canvas.KEY_NUM6 && keyCode != 72 && keyCode != 104) {
                        if (keyCode != Canvas.KEY_NUM8 && keyCode != 98 && keyCode != 66) {
                            if (keyCode == Canvas.KEY_STAR) {
                                return;
                            }
                            if (keyCode == Canvas.KEY_POUND) {
                                this.keyCommand = -7;
                                return;
                            }
                            switch (GameScene.display.getGameAction(keyCode)) {
                                case Canvas.UP: {
                                    this.keyCommand = Canvas.KEY_NUM2;
                                    return;
                                }
                                case Canvas.LEFT: {
                                    this.keyCommand = Canvas.KEY_NUM4;
                                    return;
                                }
                                case Canvas.RIGHT: {
                                    this.keyCommand = Canvas.KEY_NUM6;
                                    return;
                                }
                                case Canvas.DOWN: {
                                    this.keyCommand = Canvas.KEY_NUM8;
                                    return;
                                }
                                case Canvas.FIRE: {
                                    this.keyCommand = Canvas.KEY_NUM5;
                                    break;
                                }
                            }
                        }
                        else {
                            this.keyCommand = Canvas.KEY_NUM8;
                        }
                    }
                    else {
                        this.keyCommand = Canvas.KEY_NUM6;
                    }
                }
                else {
                    this.keyCommand = Canvas.KEY_NUM5;
                }
            }
            else {
                this.keyCommand = Canvas.KEY_NUM4;
            }
        }
        else {
            this.keyCommand = Canvas.KEY_NUM2;
        }
    }
    
    /**
     * Acts only during play, and ignores taps on the pause button, outside 110 < x < 630 and 0 < y
     * < 165, or while the scroll plays. An accepted tap stores the touch point, starts the shot,
     * and picks a shot row and draw position from the x band. An x of exactly 400, or 620 to 629,
     * matches no band, so shootRow keeps its earlier value.
     */
    public final void onPointerPressed(final int x, final int y) {
        if (GameScene.screenState == 1) {
            if (display.pauseButton.collides(x, y) || x <= 110 || x >= 630 || y <= 0 || y >= 165 || this.scrollActive) {
                return;
            }
            this.touchX = x;
            this.touchY = y;
            this.shooting = true;
            if (x > 110 && x < 190) {
                this.shootRow = 1;
                this.shootDrawX = 121;
                this.shootDrawY = 39;
            }
            else if (x >= 190 && x < 260) {
                this.shootRow = 2;
                this.shootDrawX = 131;
                this.shootDrawY = 53;
            }
            else if (x >= 260 && x < 330) {
                this.shootRow = 3;
                this.shootDrawX = 141;
                this.shootDrawY = 61;
            }
            else if (x >= 330 && x < 400) {
                this.shootRow = 4;
                this.shootDrawX = 128;
                this.shootDrawY = 57;
            }
            else if (x > 400 && x < 620) {
                this.shootRow = 5;
                this.shootDrawX = 132;
                this.shootDrawY = 112;
            }
            // While progress is below 177, a tap also calls the display's pause.
            if (this.progress < 177) {
                GameScene.display.pause();
                return;
            }
        }
        else if (GameScene.screenState == 2 && !display.pauseButton.collides(x, y) && !this.playAgainButton.collides(x, y)) {
            return;
        }
    }
    
    /**
     * A release on the title starts play and stamps the clock. During play, releasing on the pause
     * button raises the dialog and switches to screen 6.
     */
    public final void onPointerReleased(final int x, final int y) {
        switch (GameScene.screenState) {
            default: {
                break;
            }
            case 3: {
                this.inputLocked = false;
                GameScene.screenState = 1;
                this.lastTimeMillis = System.currentTimeMillis();
                break;
            }
            case 1: {
                this.touchX = x;
                this.touchY = y;
                if (GameScene.display.pauseButton.handleRelease(x, y)) {
                    GameScene.display.dialog.dialogVisible = true;
                    GameScene.display.reloadAssets();
                    GameScene.display.setScreen(6);
                    return;
                }
                // A release inside the sky band parks the touch point, so only ticks between press
                // and release can match it against cages.
                if (x > 120 && x < 640 && y > 0 && y < 165) {
                    this.touchX = 0;
                    this.touchY = 360;
                    this.shooting = true;
                }
                break;
            }
            case 2: {
                // Results input needs resultsShown and at least one tick since the last
                // play-again. Play-again rebuilds slots 1 to 15, resets all round state, and
                // restamps the clock so the new round's time starts now.
                if (this.resultsShown && this.stateTicks > 0) {
                    if (this.playAgainButton.handleRelease(x, y)) {
                        this.inputLocked = false;
                        this.stateTicks = 0;
                        GameScene.screenState = 1;
                        for (int i = 1; i <= 15; ++i) {
                            if (i % 2 == 0) {
                                this.sprites[i] = new PopupAnimation(640, 0, this.goodBirdsImage, this.badBirdsImage, this.goodBirdFrames, this.badBirdFrames, this.cageOpenImage, this.cageClosedImage, this.lockImage, this.cageCoveredImage, true);
                            }
                            else {
                                this.sprites[i] = new PopupAnimation(640, 0, this.goodBirdsImage, this.badBirdsImage, this.goodBirdFrames, this.badBirdFrames, this.cageOpenImage, this.cageClosedImage, this.lockImage, this.cageCoveredImage, false);
                            }
                        }
                        phase = 1;
                        this.resetState();
                        this.lastTimeMillis = System.currentTimeMillis();
                        break;
                    }
                    // From the results screen, the pause button switches to screen 6 with the
                    // dialog hidden rather than shown.
                    if (GameScene.display.pauseButton.handleRelease(x, y)) {
                        GameScene.display.dialog.dialogVisible = false;
                        GameScene.display.reloadAssets();
                        GameScene.display.setScreen(6);
                        return;
                    }
                    return;
                }
                else {
                    break;
                }
            }
        }
        // Reached only by releases that did not return early above.
        GameScene.touchState = -1;
    }
}
