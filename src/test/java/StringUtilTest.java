import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Format codes and line wrapping. The game's font draws 6 px characters and a 4 px space. */
public class StringUtilTest {
  final BitmapFont font = Host.gameFont();

  @Test
  public void formatExpandsArgumentsAndKeepsPaletteCodes() {
    BitmapFont.setIntArg(7, 0);
    BitmapFont.setIntArg(42, 1);
    BitmapFont.setIntArg(0, 2);
    // the first ^d reads the given index; each argument is cut at its NUL end
    assertEquals("x42^3y0", StringUtil.format("x^d^3y^d", font, 1, false));
    // The palette code ^3 stays in the text, and format leaves the font's palette at 0.
    assertEquals(0, font.getPalette());
    BitmapFont.setStringArg(3, 0);
    assertEquals("[" + StringUtil.fromBytes(Resources.loadBytes(3)) + "]", StringUtil.format("[^s]", font, 0, false));
  }

  @Test
  public void wrapTextWithTheFontBreaksBeforeAWord() {
    // The break comes after the space. With the last argument true, \r also ends a line and
    // becomes the break.
    assertEquals("aaa \nbbb", StringUtil.wrapText("aaa bbb", font, 40, false));
    assertEquals("aaa\nbbb", StringUtil.wrapText("aaa\rbbb", font, 40, true));
  }

  @Test
  public void wrapTextKeepsPunctuationOnItsLine() {
    assertEquals("aaaaa\na,", StringUtil.wrapText("aaaaaa,", font, 42, false));
    assertEquals("aaaaaaaa\nb", StringUtil.wrapText("aaaaaaaab", font, 50, false));
  }

  @Test
  public void wrapTextWithAFontCountsItsHeightForEachCharacter() {
    Host.device();
    Font small = Font.getFont(0, 0, 8);
    // With no BitmapFont, each character counts as the Font's height, so 6 heights hold "aaaa ".
    assertEquals("aaaa \nbbbb", StringUtil.wrapText("aaaa bbbb", null, 6 * small.getHeight(), false, small));
  }
}
