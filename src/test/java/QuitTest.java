/*
 * Starts the game and gets past the prompt with key '5', then checks in name order three things:
 * pauseApp rebuilds the canvas font, the right soft key ends the MIDlet without any host message,
 * and a later destroyApp still runs one canvas frame.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Leaving the page with the right soft key, and the MIDlet's calls into the canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuitTest {
  @BeforeClass
  public static void startAndActivate() throws Exception {
    Host.startGame();
    Host.waitFor(() -> ActivationPrompt.state == 6);
    // '5' sets key bit 5. Waiting on activated shows that it gets past the prompt.
    Resources.gameCanvas.keyPressed('5');
    Host.waitFor(() -> Resources.gameCanvas.activated);
  }

  @Test
  public void a_pauseAppReloadsTheCanvasResources() {
    BitmapFont font = Resources.gameCanvas.font;
    Resources.app.pauseApp();
    assertNotSame(font, Resources.gameCanvas.font);
  }

  @Test
  public void b_theRightSoftKeyEndsTheRunLoopAndTheMIDlet() throws Exception {
    // -7 sets bit 17 (0x20000), so update() sets exitCode to 12 and the run loop stops.
    Resources.gameCanvas.keyPressed(-7);
    Host.waitFor(() -> MIDletBridge.getMIDletContext(Resources.app) == null);
    assertEquals(12, Resources.exitCode);
    assertTrue(Host.messages.isEmpty());
  }

  @Test
  public void c_destroyAppRunsOneFrameOfTheCanvas() {
    Resources.keys = 1 << 16;
    Resources.app.destroyApp(true);
    // update() clears every key bit at the end of each frame.
    assertEquals(0, Resources.keys);
  }
}
