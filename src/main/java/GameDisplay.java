/*
 * Runs the game on a full-screen canvas: a loop thread started by showNotify updates the MIDlet's
 * scene about every 50 ms and repaints it. Painting and input go to that scene unless the screen
 * is 6. On screen 6 the scene stands still and the dialog is drawn instead: Continue closes it
 * through closeDialog and Exit ends the MIDlet. The constructor calls reloadAssets, which fills in
 * the dialog's image and buttons, before it builds and starts the scene.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameDisplay extends Canvas implements Runnable {
    private static final int FRAME_MILLIS = 50;
    private GameMIDlet midlet;
    public ButtonWidget pauseButton;
    public DialogWidget dialog;
    // 6: the pause menu; 0: the game
    private int screen;
    /**
     * Volatile so the loop thread sees shutdown's false and leaves after the frame it is in.
     */
    private volatile boolean running;
    Thread gameThread;

    public GameDisplay(GameMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.pauseButton = new ButtonWidget(599, 1, "/res/pause0.png", "/res/pause1.png");
        this.dialog = new DialogWidget();
        this.reloadAssets();
        midlet.scene = new GameScene(this);
        midlet.scene.startGame();
    }

    protected final void showNotify() {
        // Stops a second loop thread from starting when the canvas is shown again while the first
        // still runs.
        if (!this.running) {
            this.running = true;
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    public final void shutdown() {
        this.running = false;
    }

    public final void run() {
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            // On screen 6 the scene is not updated, so the run is frozen while the dialog is
            // painted.
            if (this.screen != 6) {
                this.midlet.scene.update();
            }
            this.repaint();
            // Sleeps off the rest of the 50 ms frame: 12 ms of work means a 38 ms wait, while 60
            // ms gives a negative wait and the next frame starts at once.
            long wait = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException ignored) {
                    ;
                }
            }
        }
    }

    protected final void paint(Graphics g) {
        if (this.screen == 6) {
            this.dialog.paint(g);
        } else {
            this.midlet.scene.render(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (this.screen != 6) {
            this.midlet.scene.onKeyPressed(keyCode);
        } else if (keyCode == -7) {
            this.midlet.exit();
        } else if (keyCode == -6 || this.getGameAction(keyCode) == FIRE) {
            this.closeDialog();
        }
    }

    protected final void keyReleased(int keyCode) {
        if (this.screen != 6) {
            this.midlet.scene.onKeyReleased(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (this.screen != 6) {
            this.midlet.scene.onPointerPressed(x, y);
        } else if (!this.dialog.continueButton.collides(x, y)) {
            this.dialog.exitButton.collides(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (this.screen != 6) {
            this.midlet.scene.onPointerReleased(x, y);
        } else if (this.dialog.continueButton.handleRelease(x, y)) {
            this.closeDialog();
        } else if (this.dialog.exitButton.handleRelease(x, y)) {
            this.midlet.exit();
        }
    }

    // Continue: back to the run, leaving the time spent in the menu off its clock, or to the results
    private void closeDialog() {
        // Only a dialog opened from a run in progress calls pause; one opened from the results
        // goes straight back to screen 0.
        if (this.dialog.dialogVisible) {
            this.pause();
        }
        this.setScreen(0);
    }

    public final void pause() {
        this.midlet.scene.pause();
    }

    public final void onReward() {
        this.midlet.display.flashBacklight(200);
    }

    public final void onPenalty() {
        this.midlet.display.vibrate(200);
    }

    public final void resetGame() {
        this.pauseButton.state = 0;
        this.dialog.dialogVisible = false;
    }

    public final void reloadAssets() {
        try {
            this.dialog.dialogImage = Image.createImage("/res/dialog.png");
        } catch (IOException ex) {
            System.out.println(ex);
        }
        this.dialog.continueButton = new ButtonWidget(140, 155, "/res/continue0.png", "/res/continue1.png");
        this.dialog.exitButton = new ButtonWidget(340, 155, "/res/exit0.png", "/res/exit1.png");
    }

    public final void setScreen(int screen) {
        this.screen = screen;
    }
}
