/*
 * JUnit tests that drive the game through the display's own press, release and key handlers. They
 * check the scene's static screen state and meter, cage fields read by reflection, and the pixels
 * of a fresh paint. The starting state and meter are recorded once, before any test restarts the
 * game. newGame then returns the display to screen 0 and calls startGame before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's headless device, stops its loop and steps the scene by hand.
public class GameTest {
    /**
     * RGB values, with alpha masked off as in pixel, expected where the dialog and the play-again
     * control are drawn.
     */
    private static final int DIALOG = 0x223355;
    private static final int PLAY_AGAIN = 0x1FA39A;
    private static GameMIDlet midlet;
    private static GameDisplay display;
    /**
     * Taken before the first newGame calls startGame, so they hold what the MIDlet itself started
     * with.
     */
    private static int startScreenState;
    private static int startMeter;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "640", "360", "--usesystemclassloader", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        display = midlet.mainView;
        for (int i = 0; i < 500 && display.gameThread == null; i++) {
            Thread.sleep(10);
        }
        stopLoop();
        startScreenState = GameScene.screenState;
        startMeter = GameScene.meter;
    }

    @Before
    public void newGame() {
        display.setScreen(0);
        midlet.scene.startGame();
    }

    private static void stopLoop() throws InterruptedException {
        display.shutdown();
        display.gameThread.join();
    }

    private static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            midlet.scene.update();
        }
    }

    private static void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    private static PopupAnimation cage(int index) throws Exception {
        Field sprites = GameScene.class.getDeclaredField("sprites");
        sprites.setAccessible(true);
        return ((PopupAnimation[]) sprites.get(midlet.scene))[index];
    }

    private static int elapsedMillis() throws Exception {
        Field elapsed = GameScene.class.getDeclaredField("elapsedMillis");
        elapsed.setAccessible(true);
        return elapsed.getInt(midlet.scene);
    }

    // Waits for the cage to come on screen, then shoots it as a player does: press, a frame, release.
    private static void shoot(PopupAnimation cage) {
        // Steps at most 500 frames until the cage is active with posX at or below 560, then hits
        // 40 pixels to the right of posX; the nine frames after the release let the scene act
        // before the caller checks the meter.
        for (int i = 0; i < 500 && !(cage.active && cage.posX <= 560); i++) {
            step(1);
        }
        display.pointerPressed(cage.posX + 40, 120);
        step(1);
        display.pointerReleased(cage.posX + 40, 120);
        step(9);
    }

    private static int pixel(int x, int y) {
        Image screen = Image.createImage(640, 360);
        display.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static void toResults() {
        tap(320, 200);
        // With the meter forced to 5, two frames are enough to move the run to screen state 2, the
        // results.
        GameScene.meter = 5;
        step(2);
        assertEquals(2, GameScene.screenState);
    }

    @Test
    public void startShowsTouchToStartWithFullMeter() {
        assertEquals(3, startScreenState);
        assertEquals(100, startMeter);
    }

    @Test
    public void tapOrKeyFiveStartsRun() {
        tap(320, 200);
        assertEquals(1, GameScene.screenState);
        midlet.scene.startGame();
        display.keyPressed(Canvas.KEY_NUM5);
        display.keyReleased(Canvas.KEY_NUM5);
        step(1);
        assertEquals(1, GameScene.screenState);
    }

    @Test
    public void freeingGoodBirdRaisesMeterAndHittingBadBirdLowersIt() throws Exception {
        tap(320, 200);
        shoot(cage(1));
        assertEquals(105, GameScene.meter);
        assertTrue(cage(1).animating);
        shoot(cage(2));
        assertEquals(100, GameScene.meter);
    }

    @Test
    public void lockedOpenAndCoveredCagesTakeAnExtraShot() throws Exception {
        cage(1).locked = true;
        cage(2).open = true;
        cage(3).covered = true;
        tap(320, 200);
        // With the locked, open and covered flags set before the run, the meter goes 100, 105 for
        // cage 1, then 110, 105 for cage 2, then 105, 110 for cage 3; the first shot at a locked
        // or covered cage only clears its flag.
        shoot(cage(1));
        assertFalse(cage(1).locked);
        assertEquals(100, GameScene.meter);
        shoot(cage(1));
        assertEquals(105, GameScene.meter);
        shoot(cage(2));
        assertFalse(cage(2).open);
        assertEquals(110, GameScene.meter);
        shoot(cage(2));
        assertEquals(105, GameScene.meter);
        shoot(cage(3));
        assertFalse(cage(3).covered);
        assertEquals(105, GameScene.meter);
        shoot(cage(3));
        assertEquals(110, GameScene.meter);
    }

    @Test
    public void escapedGoodBirdTakingMeterUnderTenEndsRunOnResults() throws Exception {
        tap(320, 200);
        GameScene.meter = 10;
        // Presses without releasing inside the pause button at (599, 1), so the check below shows
        // the end of the run put its state back to 0.
        display.pointerPressed(610, 15);
        // Runs up to 500 frames for a good bird to escape, which from a meter of 10 ends the run
        // with the meter at 0.
        for (int i = 0; i < 500 && GameScene.screenState == 1; i++) {
            step(1);
        }
        assertEquals(2, GameScene.screenState);
        assertEquals(0, GameScene.meter);
        assertEquals(0, display.pauseButton.state);
        step(1);
        assertEquals(PLAY_AGAIN, pixel(137, 315));
    }

    @Test
    public void playAgainStartsNewRun() {
        toResults();
        tap(137, 315);
        assertEquals(1, GameScene.screenState);
        assertEquals(100, GameScene.meter);
    }

    @Test
    public void pauseMenuHoldsRunAndContinueResumesIt() throws Exception {
        tap(320, 200);
        step(20);
        // showNotify restarts the real loop so the menu is tested with live frames; key -7, passed
        // to the scene, opens the pause menu.
        display.showNotify();
        display.keyPressed(-7);
        display.keyReleased(-7);
        Thread.sleep(100);
        int posX = cage(1).posX;
        int elapsed = elapsedMillis();
        Thread.sleep(1000);
        assertEquals(posX, cage(1).posX);
        assertEquals(DIALOG, pixel(320, 20));
        // Key -6 closes the dialog; the scene's clock must then have grown by under 500 ms even
        // though more than a second passed in the menu.
        display.keyPressed(-6);
        for (int i = 0; i < 100 && cage(1).posX == posX; i++) {
            Thread.sleep(20);
        }
        stopLoop();
        assertTrue(cage(1).posX < posX);
        assertTrue(elapsedMillis() - elapsed < 500);
    }

    @Test
    public void continueFromResultsShowsResultsAgain() {
        toResults();
        step(1);
        // Pause from the results opens the dialog; Continue at (220, 180) closes it without
        // calling pause, so the results come back.
        tap(610, 15);
        assertEquals(DIALOG, pixel(137, 315));
        tap(220, 180);
        assertEquals(2, GameScene.screenState);
        assertEquals(PLAY_AGAIN, pixel(137, 315));
    }

    @Test
    public void exitEndsMidlet() {
        tap(320, 200);
        tap(610, 15);
        // (420, 180) lies in the Exit button placed at (340, 155), so the MIDlet exits and is no
        // longer the current one.
        tap(420, 180);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
