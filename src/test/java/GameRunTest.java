/*
 * Runs the whole MIDlet in the headless emulator and follows it through the splash, the game
 * canvas, the activation prompt, the page and the exit. The tests are named a_ to d_ so that
 * NAME_ASCENDING keeps this order, and each one starts from the state the previous one left.
 * Host.screen() repaints the canvas into an off-screen image to read its pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game as the emulator runs it: each test goes on from where the one before left it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRunTest {
  @BeforeClass
  public static void start() {
    Host.startGame();
  }

  /**
   * True if any pixel in the w x h rectangle at (x, y) of the 240-wide screen is not black.
   */
  static boolean lit(int[] screen, int x, int y, int w, int h) {
    for (int j = y; j < y + h; j++)
      for (int i = x; i < x + w; i++)
        if (screen[j * 240 + i] != 0)
          return true;
    return false;
  }

  @Test
  public void a_splashThenTheGameCanvasWithItsThread() throws Exception {
    Host.waitFor(() -> SplashCanvas.midlet != null && Display.getDisplay(SplashCanvas.midlet).getCurrent() instanceof SplashCanvas);
    Host.waitFor(() -> Resources.gameCanvas != null && Display.getDisplay(Resources.app).getCurrent() == Resources.gameCanvas);
    // only the canvas's update() asks the prompt, which puts it in state 6
    Host.waitFor(() -> ActivationPrompt.state == 6);
  }

  @Test
  public void b_thePromptShowsMessage7AndTheConfirmKeyPassesIt() throws Exception {
    assertArrayEquals(new int[] {7, 0, -1}, ActivationPrompt.layoutFor(ActivationPrompt.state));
    int[] screen = Host.screen();
    // The prompt text fills the middle band, the lower-left corner is lit and the lower-right
    // corner stays black.
    assertTrue(lit(screen, 0, 100, 240, 120));
    assertTrue(lit(screen, 0, 300, 40, 20));
    assertFalse(lit(screen, 200, 300, 40, 20));
    // -5 sets bit 16. In state 6 this lets the canvas in and leaves the prompt in state 1.
    Resources.gameCanvas.keyPressed(-5);
    Host.waitFor(() -> Resources.gameCanvas.activated);
    assertEquals(1, ActivationPrompt.state);
  }

  @Test
  public void c_thePageShowsTheTextWithItsVersion() throws Exception {
    int[] screen = Host.screen();
    // "版本 1.0.0", 67 px wide, is centred on x = 120: its first line's top is y = 142
    assertEquals(BitmapFont.colorOf(0), screen[142 * 240 + 87]);
    assertEquals(0xFFCC00, screen[142 * 240 + 120]);
    assertEquals(0xFFCC00, screen[151 * 240 + 153]);
    assertEquals(0, screen[142 * 240 + 154]);
    assertFalse(lit(screen, 0, 0, 240, 130));
  }

  @Test
  public void d_theConfirmKeyOnThePageHandsTheLinkToTheHostAndEnds() throws Exception {
    // -6 sets bit 18, and 327712 is 0x50020, bits 18, 16 and 5. So update() hands the info URL to
    // the host, and the MIDlet's context then goes away.
    Resources.gameCanvas.keyPressed(-6);
    Host.waitFor(() -> Host.messages.contains("MIDlet requests that the device handle the following URL: http://games.example/"));
    Host.waitFor(() -> MIDletBridge.getMIDletContext(Resources.app) == null);
  }
}
