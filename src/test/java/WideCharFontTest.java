/*
 * Tests WideCharFont by writing fonts with DataOutputStream, which is big-endian, and loading them
 * through a stream that returns one byte per read. The tests then check the pixels drawn and
 * ByteArrayConverter's big-endian conversions.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The wide font's two row sizes and its gradient, and the byte order they are read in. */
public class WideCharFontTest {
  /**
   * Layout: cell size, character count, the characters as UTF-16, then cellSize rows per
   * character, 16-bit rows for cells up to 16 and 32-bit rows above that.
   */
  static WideCharFont load(int cellSize, String chars, int... rows) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(cellSize);
    out.writeInt(chars.length());
    out.writeChars(chars);
    for (int row : rows)
      if (cellSize <= 16)
        out.writeShort(row);
      else
        out.writeInt(row);
    WideCharFont font = new WideCharFont();
    // hands on one byte a read, as a resource stream may
    font.load(new ByteArrayInputStream(bytes.toByteArray()) {
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 1));
      }
    });
    return font;
  }

  @Test
  public void sixteenBitRowsDrawEachGlyphDarkerRowByRow() throws Exception {
    WideCharFont font = load(2, "\u4e00\u4e8c", 1, 0, 2, 3);
    int[] px = Host.draw(2, 2, g -> {
      g.setColor(0x646464);
      font.drawChar(g, '\u4e8c', 0, 0);
      font.drawChar(g, '\u4e09', 0, 0);
    });
    assertArrayEquals(new int[] {0, 0x646464, 0x5F5F5F, 0x5F5F5F}, px);
  }

  @Test
  public void thirtyTwoBitRowsReachColumn19() throws Exception {
    int[] rows = new int[20];
    rows[0] = 1 << 19;
    WideCharFont font = load(20, "\u4e00", rows);
    int[] px = Host.draw(20, 1, g -> {
      g.setColor(0xFFFFFF);
      font.drawChar(g, '\u4e00', 0, 0);
    });
    assertEquals(0xFFFFFF, px[19]);
    assertEquals(0, px[18]);
    // One row where twenty are needed leaves loaded false.
    assertFalse(load(20, "\u4e00", 1).loaded);
  }

  @Test
  public void byteArrayConverterReadsBigEndian() {
    // The trailing odd byte is dropped.
    assertArrayEquals(new short[] {0x1234, (short) 0xABCD}, ByteArrayConverter.toShortArray(new byte[] {0x12, 0x34, (byte) 0xAB, (byte) 0xCD, 1}));
    assertArrayEquals(new int[] {0x01020304}, ByteArrayConverter.toIntArray(new byte[] {1, 2, 3, 4}));
  }
}
