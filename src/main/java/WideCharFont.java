/*
 * Loads a one-bit bitmap font from a stream and draws single characters in the current graphics
 * colour. load reads a cell size, a character table, and one packed row per glyph line. Rows are
 * stored as shorts when cells are 16 pixels or smaller and as ints otherwise. drawChar finds the
 * glyph by linear search, expands its rows into an ARGB buffer that darkens row by row, and draws
 * it with alpha.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

final class WideCharFont
{

    public final int getCellSize()
    {
        return cellSize;
    }

    /**
     * Glyphs are square, cellSize by cellSize, and each glyph takes cellSize consecutive rows.
     */
    int cellSize;
    int pixelsInt[];
    short pixelsShort[];
    int rowBuffer[];
    char charMap[];
    // darkens each colour channel a little, giving the glyph a vertical gradient
    private int adjustColor(int color)
    {
        return color & 0xff000000 | shiftChannel(color & 0xff0000, 16) | shiftChannel(color & 0xff00, 8) | shiftChannel(color & 0xff, 0);
    }
    /**
     * Lowers one 8-bit channel by 5 but leaves values 0 to 5 unchanged, so 0x80 becomes 0x7B and 3
     * stays 3.
     */
    private int shiftChannel(int value, int shift)
    {
        value = value >> shift;
        if(value > 5)
            value -= 5;
        return value << shift;
    }
    boolean loaded;
    public final void load(InputStream instream)
    {
        DataInputStream data = null;
        try
        {
            data = new DataInputStream(instream);
            cellSize = data.readInt();
            int count = data.readInt();
            charMap = new char[count];
            for(int j = 0; j < count; j++)
                charMap[j] = data.readChar();

            is16Bit = cellSize <= 16;
            // Reads all count * cellSize rows. A truncated font throws, leaves loaded false, and
            // drawChar then draws nothing.
            byte bits[] = new byte[count * cellSize * (is16Bit ? 2 : 4)];
            data.readFully(bits);
            loaded = true;
            if(is16Bit)
                pixelsShort = ByteArrayConverter.toShortArray(bits);
            else
                pixelsInt = ByteArrayConverter.toIntArray(bits);
            // One ARGB pixel per cell pixel, reused by every drawGlyph call.
            rowBuffer = new int[cellSize * cellSize];
        }
        catch(Exception exception)
        {
            System.out.println("PicFont load failed.");
        }
        finally{
	        try {
				data.close() ;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	
        }

        return;
    }
    /**
     * Returns the first row of ch's glyph (table index times cellSize), 0 for the first entry, or
     * -1 when ch is absent. With cellSize 12, index 3 gives row 36.
     */
    private int indexOf(char ch)
    {
        int index = -1;
        for(int j = 0; j < charMap.length; j++)
            if(charMap[j] == ch)
            {
                index = j;
                break;
            }

        if(index > 0)
            return index * cellSize;
        else
            return index;
    }
    boolean is16Bit;
    public final void drawChar(Graphics g, char ch, int x, int y)
    {
        if(!loaded)
            return;
        int glyphOffset;
        if((glyphOffset = indexOf(ch)) < 0)
        {
            return;
        }
        else
        {
            drawGlyph(g, glyphOffset, x, y);
            return;
        }
    }
    private void drawGlyph(Graphics g, int glyphOffset, int x, int y)
    {

        int color = g.getColor();
        // Forces full opacity so set pixels show, while unset pixels (0) stay transparent because
        // drawRGB is called with processAlpha true.
        color |= 0xff000000;
        int offset = 0;
        for(int row = glyphOffset; row < glyphOffset + cellSize; row++)
        {
            int rowBits = is16Bit ? pixelsShort[row] : pixelsInt[row];
            for(int col = 0; col < cellSize; col++)
                rowBuffer[offset + col] = (rowBits & 1 << col) != 0 ? color : 0;

            offset += cellSize;
            // Each following row is drawn 5 steps darker per channel.
            color = adjustColor(color);
        }

        try
        {
            g.drawRGB(rowBuffer, 0, cellSize, x, y, cellSize, cellSize, true);
        }
        catch(Exception exception) { }
    }
}
