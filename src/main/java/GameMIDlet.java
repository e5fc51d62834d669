/*
 * MIDlet lifecycle: startApp shows the GameDisplay, destroyApp shuts it down, and exit destroys
 * and then tells the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public Display display;
    public GameScene scene;
    /**
     * Built in the field initializer, before the constructor body obtains the Display.
     */
    public GameDisplay mainView = new GameDisplay(this);
   
    public GameMIDlet() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        display.setCurrent(this.mainView);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
       this.mainView.shutdown();
    }
    
    public void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
