import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogWidget {
    // true: opened from a run in progress; false: from the results
    public boolean dialogVisible;
    public Image dialogImage;
    ButtonWidget continueButton;
    ButtonWidget exitButton;

    public final void paint(Graphics g) {
        // Anchor 20 is TOP|LEFT, so the image's corner sits at 0,0.
        g.drawImage(this.dialogImage, 0, 0, 20);
        this.continueButton.paint(g);
        this.exitButton.paint(g);
    }
}
