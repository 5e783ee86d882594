/*
 * Shows a centred image on a black full-screen canvas for about two seconds of visible time, then
 * starts the game. The constructor loads the image and makes the canvas current. start runs a
 * frame loop on a new thread that repaints roughly every 50 ms and, when the loop ends, calls
 * launchGame on that same thread. If the image fails to load, the screen stays plain black.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable {
  
  public int frameInterval = 50;

  public long maxElapsed = 2000;  
  public long elapsed = 0;
  
  public static MIDlet midlet;
  
  private Image splashImage; // optional

  
  public SplashCanvas(MIDlet midlet) {
    // midlet is static, so this assignment sets the field shared by all instances.
    this.midlet = midlet;
    loadImage();
    setFullScreenMode(true);
    Display.getDisplay(this.midlet).setCurrent(this);
  }
  
  public void start() {
    new Thread(this).start();
  }
  
  public void run() {
    long start, frameTime = 0;
 
    // Time counts only while the canvas is shown. A fast frame adds just its sleep time, and a
    // slow frame adds a flat 50 ms.
    while (elapsed <= maxElapsed) {
      if (isShown()) {
    	start = System.currentTimeMillis();
        update();
        repaint();
        serviceRepaints();
        frameTime = System.currentTimeMillis() - start;
        if (frameTime < frameInterval) {
          try {
            Thread.sleep(frameInterval - frameTime);
          }
          catch (Exception ex) { }
          elapsed += frameInterval - frameTime;
        }
        else {
          elapsed += frameInterval;
        }
      }
      else Thread.yield();
    }
    cleanup();
    try {
    	launchGame();
    } catch (Exception e) {
    }
  }
  
  private void cleanup() {
  }
  
  public void loadImage() {
    try {
      splashImage = Image.createImage("/9.1");
    }
    catch (Exception ex) { }
  }
  
  public void update() {
  }
  
  /**
   * Requires the MIDlet to be a GloftSTTH. A failed cast or any error here is swallowed by run.
   */
  public void launchGame() {
	  ((GloftSTTH)midlet).initGame();
	  ((GloftSTTH)midlet).resumeGame();
  }
  
  protected void paint (Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xFFFFFF);
    if (splashImage != null)
    {
    	g.drawImage(splashImage, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
    }
  }
}
