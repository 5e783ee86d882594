import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The splash counts only shown time, and ends once shown long enough however long it was hidden. */
public class SplashCanvasTest {
  @Test
  public void hiddenTimeDoesNotCountAndTheSplashEndsOnceShown() throws Exception {
    Host.device();
    GloftSTTH midlet = new GloftSTTH();
    SplashCanvas splash = new SplashCanvas(midlet);
    Form form = new Form("");
    Display.getDisplay(midlet).setCurrent(form);
    // The splash must be hidden before its thread starts, so none of that time counts.
    Host.waitFor(() -> form.isShown() && !splash.isShown());
    Thread thread = new Thread(splash);
    thread.start();
    Thread.sleep(1500);
    // After 1.5 s hidden, elapsed is still 0. Once shown, the run ends within 5 s.
    assertEquals(0, splash.elapsed);
    Display.getDisplay(midlet).setCurrent(splash);
    thread.join(5000);
    assertFalse(thread.isAlive());
  }
}
