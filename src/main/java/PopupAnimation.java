import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupAnimation
{

    public PopupAnimation()
    {
    	new Random();
    	this.alternateImgs = new Image[21];
        this.images = new Image[21];
    }

    public PopupAnimation(int newX, int newY, Image p, Image o, Image i[], Image q[], Image im, Image im1, Image im2, Image im3, boolean flag)
    {
    	alternateImgs = new Image[21];
    	images = new Image[21];
        
        Random random = new Random();
        posX = 640;
        posY = 0;
        alternate = flag;
        onstt = p;
        onalt = o;
        for(int count = 1; count <= 16; count++)
        {
            images[count] = i[count];
            alternateImgs[count] = q[count];
        }

        onstt2 = im;
        offstt = im1;
        offalt2 = im2;
        offalt = im3;
        buttonCount = (byte)(buttonCount + 1);
        new StringBuffer().append("button").append(buttonCount).toString();
        ticks = 0;
        frameCounter = 1;
        active = false;
        rising = false;
        animating = false;
        endAnimation = false;
        drawFlag = false;
        twinkle2 = false;
    }

    public final void update()
    {
    	if (active) {
    		if (phase == 0) {
    			int lv1;
    			lv1 = posX - 15;
  	           	posX = lv1;
  	           	if (lv1 < -40) {
  	        	   if (!alternate && active && !endAnimation && GameScene.meter > 0) {
  	        		   GameScene.meter -= 5;
  	        	   }
  	        	   
  	        	   active = false;
  	        	   endAnimation = false;
  	        	   animating = false;
  	           }       
  	       
  	           if (animating) {
  	        	   frameCounter++;
  	        	   if (frameCounter > 16) {
  	        		   frameCounter = 1;
  	        		   animating = false;
  	        		   endAnimation = true;
  	        	   }
  	           }
          } else if (phase == 1) {
        	  if (active && posY < 0 && !rising) {
        		  posY = posY + 20;
        		  posX = posX - 5;
        	  } else if (active && rising) {
        		  posY = posY - 15;
        		  posX = posX - 5;

        		  if (posY < -160) {
        			  if (!alternate && active && !endAnimation && GameScene.meter > 0) {
        				  if (GameScene.meter > 150) {
        					  GameScene.meter -= 10;
        				  } else {
        					  GameScene.meter -= 5;
        				  }
        			  }

        			  active = false;
        			  rising = false;
        			  endAnimation = false;
        			  animating = false;
        			  twinkle = false;
        			  twinkle2 = false;
        			  drawFlag= false;
        		  }
        	  } else if (active) {
        		  boolean xx = alternate;
        		  posX = posX - 15;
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
    			if (!animating && !endAnimation) {
      	           if (alternate) {
      	        	   g.drawImage(onalt, posX + 15, posY + 100, 20);
      	           } else {
          	           g.drawImage(onstt, posX + 15, posY + 100, 20);
      	           }
      	           
      	           g.drawImage(offstt, posX, posY - 99, 20);
             } else if (!endAnimation) {
      	           if (alternate) {
      	        	   g.drawImage(alternateImgs[frameCounter], posX + 20, posY, 20);
      	           } else {
      	        	   g.drawImage(images[frameCounter], posX + 20, posY, 20);
      	           }

                   g.drawImage(onstt2, posX, posY - 99, 20);
             }

             if (endAnimation) {
            	g.drawImage(onstt2, posX, posY - 99, 20);
             }
          } else if (phase == 1) {
        	  if (!animating && !endAnimation) {
        		  if (drawFlag) {
        			  g.drawImage(offalt, posX, posY - 99, 20);
        		  } else {
        			  if (alternate) {
        				  g.drawImage(onalt, posX + 15, posY + 100, 20);
        				  if (twinkle) {
        					  g.drawImage(onstt2, posX, posY - 99, 20);
        				  } else {
        					  g.drawImage(offstt, posX, posY - 99, 20);
        				  }
        			  } else {
        				  g.drawImage(onstt, posX + 15, posY + 100, 20);
        				  g.drawImage(offstt, posX, posY - 99, 20);
        			  }

        			  if (twinkle2) {
        			     g.drawImage(offalt2, posX + 50, posY - 99 + 217, 20);
        			  }
        		  }
        	  } else if (!endAnimation) {
        		  if (alternate) {
        			  g.drawImage(alternateImgs[frameCounter], posX + 20, posY, 20);
        		  } else {
        			  g.drawImage(images[frameCounter], posX + 20, posY, 20);
        		  }
        		  
        		  g.drawImage(onstt2, posX, posY - 99, 20);
        	  }
        	  
        	  if (endAnimation) {
        		  g.drawImage(onstt2, posX, posY - 99, 20);
        	  }
          }
        }
    }

    int posX;
    int posY;
    boolean alternate;
    private static byte buttonCount;
    int phase;
    private Image onstt;
    private Image onalt;
    private Image images[];
    private Image alternateImgs[];
    private Image onstt2;
    private Image offstt;
    private Image offalt2;
    private Image offalt;
    private int ticks;
    public boolean active;
    private boolean rising;
    public boolean animating;
    public boolean endAnimation;
    public int frameCounter;
    public boolean twinkle2;
    public boolean drawFlag;
    boolean twinkle;
}
