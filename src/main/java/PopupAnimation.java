/*
 * Animates a bird in a cage crossing the screen from right to left. The caller calls update once
 * per tick and then render, and sets the public flags (active, animating, endAnimation, locked,
 * covered). Phase 0 only slides the cage left. Phase 1 drops it in from above, slides it, and
 * lifts it out. A good bird that leaves without finishing its release animation lowers the shared
 * GameScene.meter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupAnimation
{

    public PopupAnimation()
    {
    	this.badBirdFrames = new Image[21];
        this.goodBirdFrames = new Image[21];
    }

    /**
     * The frame arrays have 21 slots but only indices 1 to 16 are copied, which matches the range
     * frameCounter cycles through. The cage starts at x=640, y=0.
     */
    public PopupAnimation(int newX, int newY, Image goodBirdImage, Image badBirdImage, Image goodBirdFrames[], Image badBirdFrames[], Image cageOpenImage, Image cageClosedImage, Image lockImage, Image cageCoveredImage, boolean badBird)
    {
    	this.badBirdFrames = new Image[21];
    	this.goodBirdFrames = new Image[21];
        
        posX = 640;
        posY = 0;
        this.badBird = badBird;
        this.goodBirdImage = goodBirdImage;
        this.badBirdImage = badBirdImage;
        for(int count = 1; count <= 16; count++)
        {
            this.goodBirdFrames[count] = goodBirdFrames[count];
            this.badBirdFrames[count] = badBirdFrames[count];
        }

        this.cageOpenImage = cageOpenImage;
        this.cageClosedImage = cageClosedImage;
        this.lockImage = lockImage;
        this.cageCoveredImage = cageCoveredImage;
        ticks = 0;
        frameCounter = 1;
        active = false;
        rising = false;
        animating = false;
        endAnimation = false;
        covered = false;
        locked = false;
    }

    public final void update()
    {
    	if (active) {
    		if (phase == 0) {
  	           	// Moves 15 pixels per call, so from 640 it passes -40 after 46 calls (640 - 46*15
  	           	// = -50) and the popup deactivates.
  	           	posX = posX - 15;
  	           	if (posX < -40) {
  	        	   // The penalty applies only to a good bird whose release animation never
  	        	   // finished.
  	        	   if (!badBird && active && !endAnimation && GameScene.meter > 0) {
  	        		   GameScene.meter -= 5;
  	        	   }
  	        	   
  	        	   active = false;
  	        	   endAnimation = false;
  	        	   animating = false;
  	           }       
  	       
  	           if (animating) {
  	        	   // Advances through frames 2 to 16, then wraps to 1 and marks the animation as
  	        	   // finished, so one release plays over 16 updates.
  	        	   frameCounter++;
  	        	   if (frameCounter > 16) {
  	        		   frameCounter = 1;
  	        		   animating = false;
  	        		   endAnimation = true;
  	        	   }
  	           }
          } else if (phase == 1) {
        	  // Descends 20 pixels per call while above y=0. From y=-100 that takes 5 calls, after
        	  // which the cage slides horizontally.
        	  if (active && posY < 0 && !rising) {
        		  posY = posY + 20;
        		  posX = posX - 5;
        	  } else if (active && rising) {
        		  posY = posY - 15;
        		  posX = posX - 5;

        		  // Rising 15 pixels per call from y=0 clears -160 after 11 calls (y=-165).
        		  if (posY < -160) {
        			  if (!badBird && active && !endAnimation && GameScene.meter > 0) {
        				  // The penalty doubles to 10 once the meter is above 150.
        				  if (GameScene.meter > 150) {
        					  GameScene.meter -= 10;
        				  } else {
        					  GameScene.meter -= 5;
        				  }
        			  }

        			  // Clears every state flag so that a reused popup starts closed, unlocked and
        			  // uncovered.
        			  active = false;
        			  rising = false;
        			  endAnimation = false;
        			  animating = false;
        			  open = false;
        			  locked = false;
        			  covered= false;
        		  }
        	  } else if (active) {
        		  posX = posX - 15;
        		  // ticks is never reset here, so with ticks=0 at construction the lift-out begins
        		  // on the 25th sliding call.
        		  ticks++;
        		  if (ticks % 25 == 0) {
        			rising = true;
        		  }
        	  }
        	  
        	  if (animating) {
        		  frameCounter++;
        		  if (frameCounter > 16) {
        			  frameCounter = 1;
        			  animating = false;
        			  endAnimation = true;
        		  }
        	  }
          }
        
    	}
    }

    public final void render(Graphics g)
    {
        if (active) {
    		if (phase == 0) {
    			// Idle: the bird sits 100 pixels below posY and the closed cage sits 99 pixels
    			// above it. Animating: the current frame replaces the bird and the cage is drawn
    			// open. Finished: only the open cage is drawn.
    			if (!animating && !endAnimation) {
      	           if (badBird) {
      	        	   g.drawImage(badBirdImage, posX + 15, posY + 100, 20);
      	           } else {
          	           g.drawImage(goodBirdImage, posX + 15, posY + 100, 20);
      	           }
      	           
      	           g.drawImage(cageClosedImage, posX, posY - 99, 20);
             } else if (!endAnimation) {
      	           if (badBird) {
      	        	   g.drawImage(badBirdFrames[frameCounter], posX + 20, posY, 20);
      	           } else {
      	        	   g.drawImage(goodBirdFrames[frameCounter], posX + 20, posY, 20);
      	           }

                   g.drawImage(cageOpenImage, posX, posY - 99, 20);
             }

             if (endAnimation) {
            	g.drawImage(cageOpenImage, posX, posY - 99, 20);
             }
          } else if (phase == 1) {
        	  if (!animating && !endAnimation) {
        		  // A covered cage hides both the bird and the lock.
        		  if (covered) {
        			  g.drawImage(cageCoveredImage, posX, posY - 99, 20);
        		  } else {
        			  if (badBird) {
        				  g.drawImage(badBirdImage, posX + 15, posY + 100, 20);
        				  // Only a bad bird's cage reflects the open flag; a good bird always
        				  // shows a closed cage.
        				  if (open) {
        					  g.drawImage(cageOpenImage, posX, posY - 99, 20);
        				  } else {
        					  g.drawImage(cageClosedImage, posX, posY - 99, 20);
        				  }
        			  } else {
        				  g.drawImage(goodBirdImage, posX + 15, posY + 100, 20);
        				  g.drawImage(cageClosedImage, posX, posY - 99, 20);
        			  }

        			  if (locked) {
        			     // Places the lock 50 pixels right of the cage and 118 pixels below posY.
        			     g.drawImage(lockImage, posX + 50, posY - 99 + 217, 20);
        			  }
        		  }
        	  } else if (!endAnimation) {
        		  if (badBird) {
        			  g.drawImage(badBirdFrames[frameCounter], posX + 20, posY, 20);
        		  } else {
        			  g.drawImage(goodBirdFrames[frameCounter], posX + 20, posY, 20);
        		  }
        		  
        		  g.drawImage(cageOpenImage, posX, posY - 99, 20);
        	  }
        	  
        	  if (endAnimation) {
        		  g.drawImage(cageOpenImage, posX, posY - 99, 20);
        	  }
          }
        }
    }

    int posX;
    int posY;
    boolean badBird;
    /**
     * Selects the movement and drawing path: 0 for slide-only, 1 for drop, slide and rise. It is 0
     * unless the caller changes it.
     */
    int phase;
    private Image goodBirdImage;
    private Image badBirdImage;
    private Image goodBirdFrames[];
    private Image badBirdFrames[];
    private Image cageOpenImage;
    private Image cageClosedImage;
    private Image lockImage;
    private Image cageCoveredImage;
    private int ticks;
    public boolean active;
    private boolean rising;
    public boolean animating;
    public boolean endAnimation;
    /**
     * Indexes the frame arrays and stays between 1 and 16.
     */
    public int frameCounter;
    public boolean locked;
    public boolean covered;
    boolean open;
}
