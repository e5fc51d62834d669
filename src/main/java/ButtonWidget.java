/*
 * A two-state button: state 0 is idle and 1 is pressed. collides arms the button when a press
 * lands on it, handleRelease fires only if the release also lands on it, and paint draws the image
 * for the current state. The static instanceCount is shared by all instances and numbers the
 * labels of image buttons.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ButtonWidget {
	private int left;
	int top;
	int width;
	private int height;
	byte state;
	/**
	 * Chooses the hit test in collides: 2 uses pixel collision against the image, any other value
	 * uses a padded bounding box.
	 */
	private byte activeState;
	private Image[] images;
	private Sprite hitSprite;
	private int[] colors;
	private String label;
	private int pressCount;
	/**
	 * Counts only buttons built with the image constructor; as a byte it wraps after 127.
	 */
	private static byte instanceCount;
	public final void setPosition(int newLeft, int newTop) {
		this.left = newLeft;
		this.top = newTop;
	}

	public ButtonWidget() {
		this.state = 0;
		this.activeState = 1;
		this.colors = new int[]{0, 16711680};
		this.label = "button";
		this.pressCount = 0;
		this.images = new Image[2];
	}

	public ButtonWidget(int offsetX, int offsetY, String fileName1, String fileName2) {
		this.state = 0;
		this.activeState = 1;
		this.colors = new int[]{0, 16711680};
		this.label = "button";
		this.pressCount = 0;
		this.left = offsetX;
		this.top = offsetY;
		// A failed image load leaves its slot null, so a missing pressed image falls back to the
		// idle one. The size comes from whichever image loaded, and stays 0 if neither did.
		if(this.images == null) {
			this.images = new Image[2];
		}

		try {
			this.images[0] = Image.createImage(fileName1);
		} catch (Exception ignored) {
			;
		}

		try {
			this.images[1] = Image.createImage(fileName2);
		} catch (Exception ignored) {
			;
		}

		if(this.images[1] == null && this.images[0] != null) {
			this.images[1] = this.images[0];
		}

		if(this.images[0] != null) {
			this.width = this.images[0].getWidth();
			this.height = this.images[0].getHeight();
		} else if(this.images[1] != null) {
			this.width = this.images[1].getWidth();
			this.height = this.images[1].getHeight();
		}

		this.activeState = 1;
		++instanceCount;
		this.label = "button" + instanceCount;
	}

	/**
	 * Only tests while idle, and moves the button to pressed on a hit. The box test pads 5 pixels
	 * on each side: with left=10 and width=40, x from 6 to 54 counts as a hit.
	 */
	public final boolean collides(int x, int y) {
		boolean hasCollision = false;
		if(this.state == 0) {
			boolean collision;
			if(this.activeState == 2 && this.images != null) {
				if (this.hitSprite == null) {
					// A 2x2 sprite stands in for the touch point in pixel-level collision.
					this.hitSprite = new Sprite(Image.createImage(2, 2));
				}

				this.hitSprite.setPosition(x, y);
				if(this.images[0] != null) {
					collision = this.hitSprite.collidesWith(this.images[0], this.left, this.top, false);
				} else {
					collision = this.hitSprite.collidesWith(this.images[1], this.left, this.top, false);
				}
			} else {
				collision = x > this.left - 5 && x < this.left + this.width + 5 && y > this.top - 5 && y < this.top + this.height + 5;
			}

			hasCollision = collision;
			if(collision) {
				this.state = 1;
			}
		}

		return hasCollision;
	}

	/**
	 * Drops back to idle so that collides will test again, then treats a re-arm as a click. A
	 * release outside the button returns false and leaves it idle.
	 */
	public final boolean handleRelease(int x, int y) {
		if(this.state == 1) {
			this.state = 0;
			this.collides(x, y);
			if(this.state == 1) {
				this.state = 0;
				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	public final void paint(Graphics g) {
		if(this.images != null) {
			if (images[this.state] != null) {
				// Anchor 20 is TOP|LEFT, so left/top is the image's upper-left corner.
				g.drawImage(images[this.state], this.left, this.top, 20);
			}
		} else {
			if(this.colors[this.state] != -1) {
				g.setColor(this.colors[this.state]);
				g.fillRect(this.left, this.top, this.width, this.height);
			}

			g.setColor(0);
			g.drawString(this.label, 0, 0, 20);
		}

	}
}
