/*
 * Tests BitmapFont by building font data byte by byte in the layout load() parses, then decoding
 * pixels or drawing onto an emulator image and reading back RGB values. font() writes a six-byte
 * header, then bitmap sizes, part table, composite glyphs, frame parts, frames, one palette and
 * one pixel block per bitmap. Each section starts with a 16-bit little-endian count. bitmap(),
 * sprites() and Host.gameFont() build the fonts the tests draw with.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** BitmapFont as text and as sprite engine, on data laid out as parseFont reads it. */
public class BitmapFontTest {
  static final int[] NONE = {};
  /** Four opaque 0x8888 colours, palette index i giving COLOR[i]. */
  static final int[] COLOR = {0xFF000000, 0xFF111111, 0xFF222222, 0xFF333333};

  /**
   * Writes each value as two bytes, low byte first.
   */
  static void u16(ByteArrayOutputStream out, int... values) {
    for (int v : values) {
      out.write(v);
      out.write(v >> 8);
    }
  }

  static void bytes(ByteArrayOutputStream out, int... values) {
    for (int v : values)
      out.write(v);
  }

  /**
   * sizes: width, height a bitmap; parts: 4 bytes a part-table entry; composites: 5 bytes a
   * composite glyph; frameParts: 5 bytes a frame part; frames: 4 bytes a frame; one palette.
   */
  static BitmapFont font(int[] sizes, int[] parts, int[] composites, int[] frameParts, int[] frames,
      int palFormat, int[] colors, int coding, int[]... pixels) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bytes(out, 0, 0, 0, 0, 0, 0);
    u16(out, sizes.length / 2);
    bytes(out, sizes);
    u16(out, parts.length / 4);
    bytes(out, parts);
    // A zero 16-bit word comes before the composite count.
    u16(out, 0, composites.length / 5);
    bytes(out, composites);
    u16(out, frameParts.length / 5);
    bytes(out, frameParts);
    u16(out, frames.length / 4);
    bytes(out, frames);
    u16(out, palFormat);
    // One palette, then its colour count as a single byte.
    bytes(out, 1, colors.length);
    for (int c : colors) {
      u16(out, c);
      // A 0x8888 colour takes four bytes, low half then high half. The other formats store two.
      if (palFormat == 0x8888)
        u16(out, c >>> 16);
    }
    u16(out, coding);
    for (int[] p : pixels) {
      // Each pixel block is its byte length as 16 bits, then the bytes in the chosen coding.
      u16(out, p.length);
      bytes(out, p);
    }
    BitmapFont font = new BitmapFont();
    font.load(out.toByteArray(), 0);
    return font;
  }

  static BitmapFont bitmap(int coding, int w, int h, int... pixels) {
    return font(new int[] {w, h}, NONE, NONE, NONE, NONE, 0x8888, COLOR, coding, pixels);
  }

  static int[] colors(int... indexes) {
    int[] c = new int[indexes.length];
    for (int i = 0; i < c.length; i++)
      c[i] = COLOR[indexes[i]];
    return c;
  }

  /**
   * Keeps the first count pixels of bitmap 0, decoded under transform tfm.
   */
  static int[] decoded(BitmapFont font, int tfm, int count) {
    int[] px = new int[count];
    System.arraycopy(font.decodePixels(0, tfm), 0, px, 0, count);
    return px;
  }

  @Test
  public void eachPaletteFormExpandsItsColoursAndSetsHasAlpha() {
    // Each row is a palette format, then two pairs of a stored colour and the ARGB it expands to.
    // The first colour is opaque and the second has alpha below 0xFF, so hasAlpha is set with both
    // colours and clear with the first alone. For example, under 0x4444, 0xF123 becomes
    // 0xFF112233, each 4-bit channel repeated into 8 bits.
    int[][] forms = {
        {0x8888, 0xFF102030, 0xFF102030, 0x80102030, 0x80102030},
        {0x4444, 0xF123, 0xFF112233, 0x8123, 0x88112233},
        {0x5515, 0xFC00, 0xFFF80000, 0x001F, 0x000000F8},
        {0x6505, 0x07E0, 0xFF00FC00, 0xF81F, 0x00F800F8}};
    for (int[] f : forms) {
      BitmapFont font = font(new int[] {1, 1}, NONE, NONE, NONE, NONE, f[0], new int[] {f[1], f[3]}, 0x5602, new int[] {0});
      assertArrayEquals(new int[] {f[2], f[4]}, font.palettes[0]);
      assertTrue(font.hasAlpha);
      assertFalse(font(new int[] {1, 1}, NONE, NONE, NONE, NONE, f[0], new int[] {f[1]}, 0x5602, new int[] {0}).hasAlpha);
    }
  }

  @Test
  public void eachPixelCodingDecodes() {
    // Every coding must yield the same 4x2 image, palette indexes 1,1,1,3 over 2,0,0,2. Each row
    // is a coding followed by its bytes. In the 0x0400 row, 0x57 is binary 01 01 01 11, which is
    // indexes 1,1,1,3 at two bits each.
    int[] expected = colors(1, 1, 1, 3, 2, 0, 0, 2);
    int[][] codings = {
        {0x64F0, 9, 3, 2, 4, 2},
        {0x27F1, 131, 1, 3, 2, 130, 0, 2},
        {0x56F2, 3, 1, 130, 3, 2, 2, 0, 129, 2},
        {0x1600, 0x11, 0x13, 0x20, 0x02},
        {0x0400, 0x57, 0x82},
        {0x5602, 1, 1, 1, 3, 2, 0, 0, 2}};
    for (int[] c : codings) {
      int[] data = new int[c.length - 1];
      System.arraycopy(c, 1, data, 0, data.length);
      assertArrayEquals(Integer.toHexString(c[0]), expected, decoded(bitmap(c[0], 4, 2, data), 0, 8));
    }
    // Coding 0x0200 takes one bit per pixel: 0xF0 gives four 1s and then four 0s.
    assertArrayEquals(colors(1, 1, 1, 1, 0, 0, 0, 0), decoded(bitmap(0x0200, 4, 2, 0xF0), 0, 8));
  }

  @Test
  public void decodingMirrorsHorizontallyAndVertically() {
    // A 3x2 bitmap of indexes 0,1,2 over 3,0,1. TF_MIRROR_H reverses each row, TF_MIRROR_V swaps
    // the rows, and transform 3 does both.
    BitmapFont font = bitmap(0x5602, 3, 2, 0, 1, 2, 3, 0, 1);
    assertArrayEquals(colors(2, 1, 0, 1, 0, 3), decoded(font, BitmapFont.TF_MIRROR_H, 6));
    assertArrayEquals(colors(3, 0, 1, 0, 1, 2), decoded(font, BitmapFont.TF_MIRROR_V, 6));
    assertArrayEquals(colors(1, 0, 3, 2, 1, 0), decoded(font, 3, 6));
  }

  @Test
  public void drawBitmapClipsAtTheLeftAndTop() {
    BitmapFont font = bitmap(0x5602, 2, 2, 1, 2, 3, 1);
    // Drawn at (-1,-1), only the bottom-right pixel (index 1) lands on the 2x2 image, at its
    // top-left. The rest stays black.
    assertArrayEquals(new int[] {0x111111, 0, 0, 0}, Host.draw(2, 2, g -> font.drawBitmap(g, 0, -1, -1, 0)));
  }

  @Test
  public void theImageCacheDrawsWhatDirectDrawingDraws() {
    BitmapFont font = bitmap(0x5602, 3, 2, 1, 2, 3, 3, 1, 2);
    // For each of the four transforms, drawing through the image cache must match drawing
    // directly. Afterwards imageCache[0][0] is filled.
    for (int fm = 0; fm < 4; fm++) {
      final int tfm = fm;
      font.cacheImages = false;
      int[] direct = Host.draw(5, 4, g -> font.drawBitmap(g, 0, 1, 1, tfm));
      font.cacheImages = true;
      assertArrayEquals("fm " + fm, direct, Host.draw(5, 4, g -> font.drawBitmap(g, 0, 1, 1, tfm)));
    }
    assertNotNull(font.imageCache[0][0]);
  }

  /** Bitmap 0 is 2x1 (colours 1, 2), bitmap 1 is 1x1 (colour 3). */
  static final int[] SIZES = {2, 1, 1, 1};
  /** Part 0: bitmap 0 at (0,0); part 1: glyph 0 at (3,1); part 2: bitmap 1 at (0,2). */
  static final int[] PARTS = {0, 0, 0, 0, 0, 3, 1, 0x10, 1, 0, 2, 0};
  /** Glyph 0 is part 0; glyph 1 is parts 1 and 2. */
  static final int[] GLYPHS = {1, 0, 0, 0, 0, 2, 0, 1, 0, 0};

  /**
   * Uses the two bitmaps, the part table and the glyphs above, plus one frame part that places
   * part 0 at offset (3,2) and one frame.
   */
  static BitmapFont sprites() {
    return font(SIZES, PARTS, GLYPHS, new int[] {0, 0, 3, 2, 0}, new int[] {1, 0, 0, 0}, 0x8888, COLOR, 0x5602,
        new int[] {1, 2}, new int[] {3});
  }

  /**
   * Reads the pixel at (x, y) of a drawing 12 pixels wide.
   */
  static int at(int[] px, int x, int y) {
    return px[y * 12 + x];
  }

  @Test
  public void aCompositeGlyphDrawsItsNestedGlyphMirroredToo() {
    BitmapFont font = sprites();
    // Glyph 1 is drawn at (4,4). Part 1 places glyph 0 at (3,1), so bitmap 0 covers (7,5) and
    // (8,5). Part 2 places bitmap 1 at (0,2), so it lands on (4,6).
    int[] px = Host.draw(12, 8, g -> font.drawChar(g, 1, 4, 4, 0, 0, 0));
    assertEquals(0x111111, at(px, 7, 5));
    assertEquals(0x222222, at(px, 8, 5));
    assertEquals(0x333333, at(px, 4, 6));
    // Mirrored at x = 10, offsets are negated and bitmaps flipped. Bitmap 0 starts at 10 - 3 - 2 =
    // 5 with its two colours swapped, and bitmap 1 sits at 10 - 0 - 1 = 9.
    px = Host.draw(12, 8, g -> font.drawChar(g, 1, 10, 4, BitmapFont.TF_MIRROR_H, 0, 0));
    assertEquals(0x222222, at(px, 5, 5));
    assertEquals(0x111111, at(px, 6, 5));
    assertEquals(0x333333, at(px, 9, 6));
    int[] bounds = new int[4];
    // Bounds are left, top, right and bottom in 1/256 pixel: x runs 0 to 5 from glyph 0 at 3 plus
    // its width 2, and y runs 1 to 3 from bitmap 1 at 2 plus its height 1.
    font.computeCharBounds(bounds, 1, 0, 0, 0, 0, 0);
    assertArrayEquals(new int[] {0, 1 << 8, 5 << 8, 3 << 8}, bounds);
  }

  @Test
  public void aFramePartIsDrawnAtItsOffset() {
    BitmapFont font = sprites();
    // Drawn at (1,1), the frame part's (3,2) offset puts bitmap 0 at (4,3) and (5,3), and the
    // origin stays black.
    int[] px = Host.draw(12, 8, g -> font.drawPart(g, 0, 0, 1, 1, 0, 0, 0));
    assertEquals(0x111111, at(px, 4, 3));
    assertEquals(0x222222, at(px, 5, 3));
    assertEquals(0, at(px, 1, 1));
  }

  @Test
  public void formatOneAdvancesComeFromTheBuiltGlyphTable() {
    BitmapFont font = sprites();
    // With format 1, init takes advances from the glyph bounds. charMap sends '\0' to glyph 0,
    // which is 2 px wide, and the space to glyph 1, whose right edge is 5.
    font.format = 1;
    font.charMap = new byte[128];
    font.charMap[32] = 1;
    font.init();
    assertEquals(2, font.getCharAdvance('\0'));
    assertEquals(5, font.spaceWidth);
  }

  @Test
  public void cacheCharPartsReachesBitmapsAbove255() {
    // The single part has index 0 and flag byte 0x40, and it names bitmap 256. Caching fills slot
    // 256 and leaves slot 0 empty.
    int[] sizes = new int[2 * 257];
    int[][] pixels = new int[257][];
    for (int i = 0; i < 257; i++) {
      sizes[2 * i] = sizes[2 * i + 1] = 1;
      pixels[i] = new int[] {1};
    }
    BitmapFont font = font(sizes, new int[] {0, 0, 0, 0x40}, new int[] {1, 0, 0, 0, 0}, new int[] {0, 0, 0, 0, 0},
        new int[] {1, 0, 0, 0}, 0x8888, COLOR, 0x5602, pixels);
    Host.device();
    font.cacheCharParts(0, 0);
    assertNotNull(font.imageCache[0][256]);
    assertNull(font.imageCache[0][0]);
  }

  @Test
  public void drawWrappedTextSplitsLinesAndFollowsTheAnchor() {
    BitmapFont font = Host.gameFont();
    // Two lines are drawn. 'a' covers x 2 to 7 and y 2 to 11, and 'b' starts 12 px lower at y 14,
    // so row 12 stays black.
    int[] px = Host.draw(12, 40, g -> assertEquals(2, font.drawWrappedText(g, "a\nb", 2, 2, Graphics.TOP | Graphics.LEFT, 0, 0, 0)));
    assertEquals(0xFFCC00, at(px, 2, 2));
    assertEquals(0xFFCC00, at(px, 7, 11));
    assertEquals(0, at(px, 2, 12));
    assertEquals(0xFFCC00, at(px, 2, 14));
    // BOTTOM ends the block's last line at y; RIGHT ends it at x; lines past the end are not drawn
    px = Host.draw(12, 40, g -> assertEquals(1, font.drawWrappedText(g, "a\rb", 10, 38, Graphics.BOTTOM | Graphics.RIGHT, 0, 1, 3)));
    // Only one line is drawn. Its 12 px line ends at y 38, so the glyph starts at y 26, and its 6
    // px cell ends at x 10, so the glyph starts at x 4.
    assertEquals(0xFFCC00, at(px, 4, 26));
    assertEquals(0xFFCC00, at(px, 9, 35));
    assertEquals(0, at(px, 3, 26));
    assertEquals(0, at(px, 4, 25));
  }

  @Test
  public void formatSubstringTakesAWholeString() {
    BitmapFont font = Host.gameFont();
    BitmapFont.setIntArg(7, 0);
    // ^d becomes integer argument 0, here 7. Start 1 and end 4 format only "b^d", and an end past
    // the string's length gives null.
    assertEquals("ab7c", font.formatSubstring("ab^dc", 0, 5, 0, null));
    assertEquals("b7", font.formatSubstring("ab^dc", 1, 4, 0, null));
    assertNull(font.formatSubstring("ab", 0, 3, 0, null));
  }
}
