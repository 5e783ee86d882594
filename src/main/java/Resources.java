import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: the activation prompt until it lets the player in, then the page drawn with
 * the bitmap font. Resource number id is the file "/" + id in the suite.
 */
public class Resources extends Canvas implements Runnable {

  /**
   * Must be set before the constructor runs; the constructor copies it into midlet and shows this
   * canvas on its display.
   */
  public static GloftSTTH app;
  public static MIDlet midlet;
  public static Resources gameCanvas;
  /** 12 ends the run loop and the MIDlet. */
  public static int exitCode = 0;
  /** One bit per key pressed since the end of the last update(). */
  static int keys = 0;

  public int frameInterval = 50;

  BitmapFont font;
  String page;
  boolean activated = false;

  public Resources() {
    midlet = app;
    gameCanvas = this;
    loadImage();
    setFullScreenMode(true);
    Display.getDisplay(app).setCurrent(this);
  }

  public void start() {
    new Thread(this).start();
  }

  /**
   * One frame every frameInterval ms (50 ms, about 20 a second) until exitCode is 12, then
   * destroyApp(true).
   */
  public void run() {
    while (exitCode != 12) {
      update();
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(frameInterval);
      }
      catch (Exception ex) { }
    }
    app.destroyApp(true);
  }

  /**
   * Reads the whole resource. Any failure, a missing resource included, returns null.
   */
  static byte[] loadBytes(int id) {
    try {
      InputStream in = Resources.class.getResourceAsStream("/" + id);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte buf[] = new byte[1024];
      for (int n; (n = in.read(buf)) > 0; )
        out.write(buf, 0, n);
      in.close();
      return out.toByteArray();
    }
    catch (Exception ex) { }
    return null;
  }

  /** Loads the font (0), its charMap (1), the wide font (2) and the page's text (3). */
  public void loadImage() {
    BitmapFont f = new BitmapFont();
    f.load(loadBytes(0), 0);
    f.charMap = loadBytes(1);
    f.init();
    font = f;
    BitmapFont.wideFont = new WideCharFont();
    BitmapFont.wideFont.load(Resources.class.getResourceAsStream("/2"));
    // Wrapped to 240 px, the width paint() fills. This runs after font is complete, since the
    // wrapping measures with it.
    page = StringUtil.wrapText(StringUtil.fromBytes(loadBytes(3)), font, 240, false);
  }

  /** One frame: the prompt until activate returns true, then the page's keys. */
  public void update() {
    // Keys go to the prompt until it returns true. 327712 is 0x50020, bits 5, 16 and 18: digit 5,
    // select or the left soft key opens the link. 0x20000, the right soft key, ends.
    if (!activated)
      activated = ActivationPrompt.activate(app);
    else if (isKeyPressed(327712))
      new PlatformLinkOpener(app.getAppProperty("MIDlet-Info-URL"));
    else if (isKeyPressed(0x20000))
      exitCode = 12;
    // Cleared after every update, so a press counts for one frame. Presses that arrive during
    // paint or sleep wait for the next frame.
    keys = 0;
  }

  static boolean isKeyPressed(int mask) {
    return (keys & mask) != 0;
  }

  /** Digits are bits 0-9, select bit 16, the right soft key bit 17, the left soft key bit 18. */
  protected void keyPressed(int keyCode) {
    // Other key codes are dropped. Presses OR in, so several in one frame all count.
    if (keyCode >= '0' && keyCode <= '9')
      keys |= 1 << (keyCode - '0');
    else if (keyCode == -5)
      keys |= 1 << 16;
    else if (keyCode == -7)
      keys |= 1 << 17;
    else if (keyCode == -6)
      keys |= 1 << 18;
  }

  protected void paint(Graphics g) {
    if (!activated) {
      ActivationPrompt.drawPrompt(g);
      return;
    }
    g.setColor(0);
    // This fills the 240x320 screen, and the page is centred on its middle, (120, 160).
    g.fillRect(0, 0, 240, 320);
    BitmapFont.setStringArg(-1, 0);
    font.drawWrappedText(g, page, 120, 160, 0x1000000 | Graphics.HCENTER | Graphics.VCENTER, 0, 0, 0);
  }
}
