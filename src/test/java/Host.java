import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** MicroEmulator without a window, on its 240x320 device, as ../shared/HOST.md shows. */
class Host {
  static final String DEVICE = "org/microemu/device/large/device.xml";
  /** What the host was asked to show, platformRequest's URL among them. */
  static final Vector<String> messages = new Vector<String>();
  static boolean started;

  /** A device to draw on: the emulator with its launcher only. */
  static void device() {
    // The emulator starts once per JVM, and later calls reuse it.
    if (!started)
      Headless.main(new String[] {"--device", DEVICE});
    started = true;
  }

  /** The game, its classes shared with the test; the jad gives its application properties. */
  static void startGame() {
    // Collects every message the emulator shows, the platformRequest URL among them.
    Message.addListener((level, title, text, thrown) -> messages.add(text));
    String jad = Host.class.getResource("/GloftSTTH.jad").getPath();
    // With the system class loader the game's classes are the test's own, so tests read its
    // statics directly.
    Headless.main(new String[] {"--usesystemclassloader", "--device", DEVICE, "--propertiesjad", jad, "GloftSTTH"});
    started = true;
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms, up to 200 times (10 s), then fails if the condition is still false.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  /** The game canvas's paint, run on the event thread between the game's own paints. */
  static int[] screen() throws Exception {
    Image image = Image.createImage(240, 320);
    FutureTask<Object> paint = new FutureTask<Object>(() -> Resources.gameCanvas.paint(image.getGraphics()), null);
    // Runs on the event thread so this paint cannot interleave with the game's repaints. It waits
    // at most 10 s.
    Display.getDisplay(Resources.app).callSerially(paint);
    paint.get(10, TimeUnit.SECONDS);
    return rgb(image);
  }

  /** A w x h drawing on black, as 0xRRGGBB values. */
  static int[] draw(int w, int h, java.util.function.Consumer<Graphics> drawing) {
    device();
    Image image = Image.createImage(w, h);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    drawing.accept(g);
    return rgb(image);
  }

  static int[] rgb(Image image) {
    int rgb[] = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    // Alpha is dropped so tests compare plain 0xRRGGBB values.
    for (int i = 0; i < rgb.length; i++)
      rgb[i] &= 0xFFFFFF;
    return rgb;
  }

  /** The game's font as Resources.loadImage loads it. */
  static BitmapFont gameFont() {
    BitmapFont font = new BitmapFont();
    font.load(Resources.loadBytes(0), 0);
    font.charMap = Resources.loadBytes(1);
    font.init();
    return font;
  }
}
