/*
 * Loads a packed font resource into flat byte and short tables and draws text from it. parseFont
 * reads, in this order, bitmap sizes, the part table, the composite bounds table, the composite
 * records, the frame parts, the frame records, the palettes, and the compressed pixels. Drawing
 * descends from a frame (drawPart) to a composite glyph (drawChar/drawGlyph), which may nest other
 * composites, and ends at drawBitmap. drawBitmap either decodes through the current palette into
 * the shared static tempPixels or uses imageCache. Text goes through drawStringPart and
 * measureString, which expand ^ format codes using the static argument buffers. init reads format
 * and charMap, so both must be set after parsing and before init is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 位图字体绘制引擎
 *
 * 一、存储容器
 *  - 帧数据 (subPartCounts / glyphStart / partData)：每帧由若干部件组成，每个部件 5 字节
 *  - 组合字形 (partCounts / charPartStart / partTable)：由位图或其他组合字形拼成
 *  - 位图数据 (pixelData / pixelOffsets)：按调色板索引压缩存放的像素
 *  - 调色板 (palettes)：可有多套，绘制时按 currentPalette 选取
 */
final class BitmapFont
{
    /** 像素解码共用缓冲 */
    static int tempPixels[] = new int[10240];

    /** 位图数量 */
    int charCount;
    /** 各位图宽度 [charCount] */
    byte charWidths[];
    /** 各位图高度 [charCount] */
    byte charHeights[];
    /** 各组合字形的部件数 */
    byte partCounts[];
    /** 各组合字形在部件表中的起始索引 */
    short charPartStart[];
    /** 组合字形记录末字节的累计和，第 0 项为 0 */
    short partPrefix[];
    /** 组合字形边界表，每项 4 字节 */
    byte glyphTable[];
    /** 部件表，每项 4 字节（索引、x、y、标志） */
    byte partTable[];
    /** 各帧的部件数 */
    byte subPartCounts[];
    /** 各帧在 partData 中的起始部件索引 */
    short glyphStart[];
    /** 帧部件数据，每个部件 5 字节 */
    byte partData[];
    /** 调色板 [调色板][颜色] */
    int palettes[][];
    /** 调色板数量 */
    int paletteCount;
    /** 当前使用的调色板索引 */
    private int currentPalette;
    /** 调色板中是否含非不透明颜色 */
    boolean hasAlpha;
    /** 像素压缩格式标识 */
    short compression;
    /** 0x64F0 格式中颜色索引的掩码 */
    int bitMask;
    /** 0x64F0 格式中重复次数的移位量 */
    int bitShift;
    /** 像素数据缓冲区 */
    byte pixelData[];
    /** 各位图在 pixelData 中的起始偏移 */
    int pixelOffsets[];
    /** 图像缓存：[调色板][位图] */
    Image imageCache[][];
    /** 为 true 时绘制前先生成并缓存 Image */
    protected boolean cacheImages;
    /** 字符到字形索引的映射，负值表示未定义 */
    byte charMap[];
    /** 未映射字符的索引 */
    static byte missingIndex = -1;
    /** 行分割缓存：存储每行结束的位置 */
    static int lineBreaks[] = new int[640];
    /** 字符间距（像素） */
    int letterSpacing;
    /** 行高（像素） */
    int lineHeight;
    /** 空格宽度（像素） */
    int spaceWidth;
    /** 为 1 时字符映射到组合字形，否则映射到位图 */
    int format;

    /** 绘制码位大于 0xFF 的字符 */
    static WideCharFont wideFont = null;
    /** 字符高度 */
    static int baseline = 12;
    /** 整数转文本缓冲 */
    static byte[] textBuffer;
    /** ^d 格式码的整数参数 */
    static int[] intArgs;
    /** ^s 格式码的字符串资源编号，-1 表示程序版本号 */
    static int[] stringArgIds;
    /** 下一个要使用的 intArgs 下标 */
    static int intArgIndex;
    /** 下一个要使用的 stringArgIds 下标 */
    static int stringArgIndex;

    /**
     * 从字节数组加载字体
     */
    final void load(byte[] data, int offset) {
        parseFont(data, offset, -1);
    }

    /**
     * 解析字体数据
     * 
     * @param data 原始字节数组
     * @param offset 读取起始位置
     * @param formatHint 未使用
     */
    final void parseFont(byte data[], int offset, int formatHint)
    {
        try
        {
            // 提示垃圾回收
            System.gc();
            // pos is the single read cursor, so the sections must be read in exactly this order.
            // Every 16-bit count is little-endian, low byte first: the bytes 0x34 0x12 give
            // 0x1234.
            int pos = offset;
            
            // 跳过 6 字节文件头
            pos += 6;
            
            // 读取位图数量 (2 字节)
            charCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);

            // 读取各位图的宽高
            if (charCount > 0)
            {
                charWidths = new byte[charCount];
                charHeights = new byte[charCount];
                for (int i = 0; i < charCount; i++)
                {
                    // Sizes are stored as signed bytes. Every reader masks them with 0xff, so a
                    // stored 0xC8 means 200 pixels, not -56.
                    charWidths[i] = data[pos++];
                    charHeights[i] = data[pos++];
                }
            }
            
            // 读取部件表 (4 字节/项)
            int partTableSize;
            if ((partTableSize = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)) > 0)
            {
                // Each part entry is 4 bytes, so 10 entries copy 40 bytes and then move pos past
                // them.
                this.partTable = new byte[partTableSize << 2];
                System.arraycopy(data, pos, this.partTable, 0, this.partTable.length);
                pos += this.partTable.length;
            }
            
            // 读取组合字形边界表 (4 字节/项)
            int glyphTableSize;
            if ((glyphTableSize = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)) > 0)
            {
                glyphTable = new byte[glyphTableSize << 2];
                System.arraycopy(data, pos, glyphTable, 0, glyphTable.length);
                pos += glyphTable.length;
            }
            
            // 读取组合字形表 (5 字节/项)
            int charIndexCount;
            // Each composite record is 5 bytes: the part count, one byte that is not read, a
            // 16-bit start index into partTable, and a signed byte that is added to a running sum.
            if ((charIndexCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)) > 0)
            {
                partCounts = new byte[charIndexCount];
                charPartStart = new short[charIndexCount];
                short prefixSum = 0;
                partPrefix = new short[charIndexCount + 1];
                partPrefix[0] = 0;
                for (int i = 0; i < charIndexCount; i++) {
                    partCounts[i] = data[pos++];
                    pos++;
                    charPartStart[i] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    // The added byte is signed, so the running sum can go down. Final bytes of 3
                    // and then 2 give partPrefix {0, 3, 5}, where entry i+1 holds the sum through
                    // record i.
                    prefixSum += data[pos++];
                    partPrefix[i + 1] = prefixSum;
                }
            }
            
            // 读取帧部件数据 (每个部件 5 字节)
            int partDataCount;
            if ((partDataCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)) > 0)
            {
                // Frame parts are 5 bytes each: a composite index, x, y, and a flag byte whose top
                // two bits extend the index.
                partData = new byte[partDataCount * 5];
                System.arraycopy(data, pos, partData, 0, partData.length);
                pos += partData.length;
            }
            
            // 读取帧表 (4 字节/帧)
            int glyphCount;
            if ((glyphCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)) > 0)
            {
                subPartCounts = new byte[glyphCount];
                glyphStart = new short[glyphCount];
                for (int i = 0; i < glyphCount; i++) {
                    subPartCounts[i] = data[pos++];
                    // The second byte of each 4-byte frame record is skipped, as in the composite
                    // records.
                    pos++;
                    glyphStart[i] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                }
            }
            

            // With no bitmaps, the palette and pixel sections are not read, so palettes, pixelData
            // and compression stay unset.
            if (this.charCount <= 0) {
                System.gc();
                return;
            }
            
            // ============================================================
            // 调色板解析
            // ============================================================
            
            // 读取调色板格式标识 (2 字节)
            // 0x8888 = ARGB8888
            // 0x4444 = ARGB4444
            // 0x5515 = ARGB1555
            // 0x6505 = RGB565，0xF81F 视为透明
            short palFormat = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            
            // 读取调色板数量
            this.paletteCount = data[pos++] & 0xff;
            
            // 读取每个调色板的颜色数
            int ppCount;
            // A single byte cannot hold 256, so a count byte of 0 stands for a full 256-entry
            // palette.
            if ((ppCount = data[pos++] & 0xff) == 0)
            {
                ppCount = 256;  // 0 = 256 色
            }
            
            // 读取调色板数据
            palettes = new int[16][];
            for (int p = 0; p < paletteCount; p++)
            {
                palettes[p] = new int[ppCount];
                // palFormat is a short, so 0x8888 has to be cast to short to match its
                // sign-extended negative value. The other three constants are below 0x8000 and
                // compare directly. With an unknown format, the palettes stay all zero.
                if (palFormat == (short) 0x8888)
                { 
                    for (int i = 0; i < ppCount; i++)
                    {
                        // The four bytes are assembled low byte first, so the fourth byte in the
                        // file becomes the alpha byte.
                        int argb = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        // hasAlpha is set for the whole font as soon as any entry anywhere is not
                        // fully opaque, and nothing here clears it again.
                        if ((argb & 0xff000000) != 0xff000000) hasAlpha = true;
                        palettes[p][i] = argb;
                    }
                }
                else if (palFormat == 0x4444)
                { 
                    for (int i = 0; i < ppCount; i++)
                    {
                        int value = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                        if ((value & 0xf000) != 0xf000) hasAlpha = true;
                        // Each 4-bit channel is copied into both nibbles of its 8-bit channel. For
                        // example, 0xF8C0 becomes 0xFF88CC00.
                        palettes[p][i] = (value & 0xf000) << 16 | (value & 0xf000) << 12 | (value & 0xf00) << 12
                                | (value & 0xf00) << 8 | (value & 0xf0) << 8 | (value & 0xf0) << 4 | (value & 0xf) << 4
                                | value & 0xf;
                    }
                }
                else if (palFormat == 0x5515)
                {
                    for (int i = 0; i < ppCount; i++)
                    {
                        int value = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                        int alpha = 0xff000000;
                        if ((value & 0x8000) != 0x8000)
                        {
                            alpha = 0;
                            hasAlpha = true;
                        }
                        // Alpha is all or nothing, taken from the top bit. Each 5-bit channel
                        // moves to the top of its byte, leaving the low three bits zero, so 0xFFFF
                        // becomes 0xFFF8F8F8.
                        palettes[p][i] = alpha | (value & 0x7c00) << 9 | (value & 0x3e0) << 6 | (value & 0x1f) << 3;
                    }
                }
                else if (palFormat == 0x6505)
                { 
                    for (int i = 0; i < ppCount; i++)
                    {
                        int value = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                        int alpha = 0xff000000;
                        if (value == 0xf81f)
                        {
                            alpha = 0;
                            hasAlpha = true;
                        }
                        // Red is 5 bits, green 6 bits and blue 5 bits, each shifted to the top of
                        // its byte. White 0xFFFF therefore becomes 0xFFF8FCF8.
                        palettes[p][i] = alpha | (value & 0xf800) << 8 | (value & 0x7e0) << 5 | (value & 0x1f) << 3;
                    }
                }
            }
            
            // 读取压缩标识 (2 字节)
            // 0x64F0: 每字节低位为颜色索引，高位为重复次数
            // 0x27F1: 游程编码，高位置位表示后随一个颜色重复若干次
            // 0x56F2: 游程编码，高位置位表示后随若干个不同颜色
            // 0x1600: 每字节 2 个像素 (4 位索引)
            // 0x0400: 每字节 4 个像素 (2 位索引)
            // 0x0200: 每字节 8 个像素 (1 位索引)
            // 0x5602: 每字节 1 个像素 (8 位索引)
            compression = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            
            // 0x64F0 格式：按调色板大小计算索引掩码和移位量
            if (this.compression == 0x64F0)
            {
                // This loop finds how many bits hold an index from 0 to ppCount-1. With 16
                // colours, bz=15 shifts four times, giving bitShift=4 and bitMask=15. With 256
                // colours, the shift is 8, so no bits are left for a repeat count. With one
                // colour, both are 0.
                int bz = ppCount - 1;
                bitMask = 1;
                bitShift = 0;
                while (bz != 0)
                {
                    bz >>= 1;
                    bitMask <<= 1;
                    bitShift++;
                }
                bitMask--;
            }
            if (charCount > 0)
            {
                pixelOffsets = new int[charCount];
                int bytePos = 0;
                // The first pass walks the size prefixes with a separate cursor to get the exact
                // total, so one pixelData array can be allocated before the second pass copies
                // into it. Each block is a 2-byte size followed by that many bytes.
                int savedPos = pos;
                // 先计算各位图的偏移和总大小
                for (int i = 0; i < charCount; i++){
                    int size = (data[savedPos++] & 0xff) + ((data[savedPos++] & 0xff) << 8);
                    // For example, sizes 10 and 6 give offsets 0 and 10 and a 16-byte pixelData.
                    pixelOffsets[i] = bytePos;
                    savedPos += size;
                    bytePos += size;}
                pixelData = new byte[bytePos];
                // 再拷贝各位图的像素数据
                for (int i = 0; i < charCount; i++){
                    int size = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                    System.arraycopy(data, pos, pixelData, pixelOffsets[i], size);
                    pos += size; }
                }
            System.gc();
            
        } catch (Exception e) {
            // Errors such as reading past the end of short data are printed and swallowed. Any
            // fields filled before the failure keep their values.
            e.printStackTrace();
        }
    }
    
    /**
     * 释放像素数据（节省内存）
     * 释放后无法再解码位图，只能绘制已缓存的图像
     */
    final void releasePixelData()
    {
        // After this, decodePixels returns null. Only bitmaps already present in imageCache can
        // still be drawn, and cacheImages skips every bitmap it has not cached yet.
        pixelData = null;
        pixelOffsets = null;
        System.gc();
    }
    
    /**
     * 为指定调色板生成位图图像缓存
     * @param rPal 目标调色板
     * @param st 起始位图索引
     * @param ed 结束位图索引（含），-1 表示到最后一个
     * @param srcPal 不小于 0 时直接复用该调色板的缓存
     */
    final void cacheImages(int rPal, int st, int ed, int srcPal)
    {
        if (charCount == 0) return;
        // ed is inclusive here, so -1 is turned into the last valid index.
        if (ed == -1) ed = charCount - 1;
        // The outer array is sized by paletteCount, so rPal, and srcPal when used, must be below
        // paletteCount.
        if (imageCache == null) imageCache = new Image[paletteCount][];
        if (imageCache[rPal] == null) imageCache[rPal] = new Image[charCount];
        // 复用其他调色板的缓存
        if (srcPal >= 0)
        {
            // Only references are copied, so both palettes share the same Image objects. The
            // srcPal row must already exist and hold entries for st..ed.
            for (int i = st; i <= ed; i++)
                imageCache[rPal][i] = imageCache[srcPal][i];
            return;
        }
        // 临时切换到目标调色板解码
        int savedPal = currentPalette;
        // decodePixels reads the palette from currentPalette, so the target palette is swapped in
        // for the loop and restored afterwards.
        currentPalette = rPal;
        for (int i = st; i <= ed; i++)
        {
            int w = charWidths[i] & 0xff;
            int h = charHeights[i] & 0xff;
            if (w <= 0 || h <= 0) continue;
            int pixels[] = decodePixels(i, 0);
            if (pixels == null) continue;
            boolean alpha = false;
            int total = w * h;
            // The alpha flag is worked out per bitmap, so a fully opaque bitmap gets an image
            // without alpha processing even when hasAlpha is set font-wide.
            for (int j = 0; j < total; j++) {
                if ((pixels[j] & 0xff000000) != 0xff000000) {
                    alpha = true;
                    break;
                }
            }
            imageCache[rPal][i] = Image.createRGBImage(pixels, w, h, alpha);
        }
        // 恢复当前调色板
        currentPalette = savedPal;
    }
    
    /**
     * 清除全部图像缓存
     */
    public final void clearAllImages() { clearImages(0, -1); }
    
    /**
     * 清除指定范围的图像缓存；(0, -1) 时连同缓存数组一起释放
     */
    public final void clearImages(int st, int ed)
    {
        // The pair (0, -1) is the signal to drop the row arrays and the outer array too, not just
        // their entries.
        boolean isSpecial = (st == 0 && ed == -1);
        if (imageCache != null)
        {
            for (int p = 0; p < imageCache.length; p++)
            {
                if (imageCache[p] == null) continue;
                // With ed equal to -1, the whole row is cleared. Otherwise entries from st up to,
                // but not including, ed are set to null.
                int n = (ed == -1) ? imageCache[p].length : ed;
                for (int i = st; i < n; i++)
                    imageCache[p][i] = null;
                if (isSpecial) imageCache[p] = null;
            }
            if (isSpecial) imageCache = null;
        }
    }
 
    // 基础属性 Getter

    final int getPartX(int glyphIdx, int partIdx) { return partData[(glyphStart[glyphIdx] + partIdx) * 5 + 1] & 0xff; }
    final int getSubPartCount(int glyphIdx) { return subPartCounts[glyphIdx] & 0xff; }
    /**
     * Adds up the unsigned x byte, the second of five, of every part in the frame.
     */
    final int getTotalPartX(int glyphIdx) {
        int max = getSubPartCount(glyphIdx);
        int sum = 0;
        for(int i=0;i<max;i++) sum += getPartX(glyphIdx,i);
        return sum;
    }
    final int getPartCount(int charIdx) { return partCounts[charIdx] & 0xff; }
    final int getCharWidth(int index) { return charWidths[index] & 0xff; }
    /**
     * Reads the third byte of a 4-byte glyphTable entry. buildGlyphTable stores {left, top, right,
     * bottom} there, so this is the right edge in pixels measured from the glyph origin.
     */
    final int getGlyphWidth(int index) { return glyphTable[(index << 2) + 2] & 0xff; }
    
    /** 计算帧中一个部件的边界 */
    final void computePartBounds(int bounds[], int glyphIdx, int partIdx, int x, int y, int tfm, int px, int py)
    {
        // Byte 0 of the part gives the low 8 bits of the composite index, and the flag's top two
        // bits supply bits 8 and 9. For example, 0x05 with flag 0x40 gives index 261. The offsets
        // are signed and are added instead of subtracted when mirrored. The flag's low nibble is
        // XORed into the transform, so a mirrored part inside a mirrored frame ends up unmirrored.
        int idx = (glyphStart[glyphIdx] + partIdx) * 5;
        int pIndex = partData[idx] & 0xff;
        pIndex |= (partData[idx + 4] & 0xc0) << 2;
        int dx, dy;
        if ((tfm & TF_MIRROR_H) != 0) dx = px + partData[idx + 2];
        else dx = px - partData[idx + 2];
        if ((tfm & TF_MIRROR_V) != 0) dy = py + partData[idx + 3];
        else dy = py - partData[idx + 3];
        int nextTfm = tfm ^ (partData[idx + 4] & 0x0f);
        computeCharBounds(bounds, pIndex, x, y, nextTfm, dx, dy);
    }
    
    /**
     * 计算组合字形的包围盒（8.8 定点）
     * @param bounds 输出 {左, 上, 右, 下}
     * @param charIdx 组合字形索引
     */
    final void computeCharBounds(int bounds[], int charIdx, int x, int y, int fm, int px, int py)
    {
        // The min starts at 255<<8 and the max at its negative, so the first part's box replaces
        // both. The result is in 8.8 fixed point.
        int tMinX = 65280, tMinY = 65280;
        int tMaxX = -65280, tMaxY = -65280;
        int pc = partCounts[charIdx] & 0xff;
        // Each part's box is written into bounds and then folded into the running extremes.
        // Because the same array is reused, bounds only holds the final combined box at the end.
        for (int i = 0; i < pc; i++){
            computeGlyphBounds(bounds, charIdx, i, x, y, fm, px, py);
            if (bounds[0] < tMinX) tMinX = bounds[0];
            if (bounds[1] < tMinY) tMinY = bounds[1];
            if (bounds[2] > tMaxX) tMaxX = bounds[2];
            if (bounds[3] > tMaxY) tMaxY = bounds[3];
        }
        int w = tMaxX - tMinX, h = tMaxY - tMinY;
        // The pixel pivot is converted to 8.8. Without mirroring, the box is shifted so the pivot
        // lands at x, y. With mirroring, it is flipped around the pivot. For example, tMinX=512,
        // w=1024, px=0 gives bounds[0]=x+512 unmirrored and x-1536 when mirrored horizontally.
        int dx = px << 8, dy = py << 8;
        if ((fm & TF_MIRROR_H) != 0) dx += (tMinX + w);
        else dx -= tMinX;
        if ((fm & TF_MIRROR_V) != 0) dy += (tMinY + h);
        else dy -= tMinY;
        bounds[0] = x - dx;
        bounds[1] = y - dy;
        bounds[2] = bounds[0] + w;
        bounds[3] = bounds[1] + h;
    }
    
    /** 计算组合字形中一个部件的包围盒 */
    final void computeGlyphBounds(int bounds[], int charIdx, int partIdx, int x, int y, int fm, int px, int py)
    {
        // Part entries are 4 bytes: an index, a signed x, a signed y and a flag. Flag bit 0x10
        // marks a nested composite, otherwise the index names a bitmap. Flag bits 6 and 7 extend
        // the index.
        int idx = (charPartStart[charIdx] + partIdx) << 2;
        int fd = partTable[idx+3] & 0xFF;
        int pc = partTable[idx] & 0xFF;
        pc |= (fd & 0xC0) << 2;
        // Shifting the signed offset byte left by 8 turns it into 8.8 fixed point, so it can be
        // added directly to the box edges.
        int dx = partTable[idx+1] << 8;
        int dy = partTable[idx+2] << 8;
        if ((fd & 0x10) != 0)
        {
            // A nested composite is measured at the origin with the combined transform and then
            // moved by this part's offset.
            computeCharBounds(bounds, pc, 0, 0, fm ^ (fd & 0x0F), px, py);
            bounds[0] += x + dx;
            bounds[1] += y + dy;
            bounds[2] += x + dx;
            bounds[3] += y + dy;
            return;
        }
        computeBitmapBounds(bounds, pc, x + dx, y + dy, fd);
    }
    
    /** 计算单个位图的包围盒 */
    final void computeBitmapBounds(int bounds[], int idx, int x, int y, int fd)
    {
        bounds[0] = x;
        bounds[1] = y;
        // Pixel sizes are turned into 8.8 fixed point: a 7-pixel-wide bitmap at x=0 has a right
        // edge of 1792.
        bounds[2] = x + ((charWidths[idx] & 0xff) << 8);
        bounds[3] = y + ((charHeights[idx] & 0xff) << 8);
    }

    /**
     * 绘制帧中的一个部件
     * @param g 绘图目标
     * @param glyphIdx 帧索引
     * @param partIdx 帧内部件序号
     */
    final void drawPart(Graphics g, int glyphIdx, int partIdx, int x, int y, int fm, int px, int py)
    {
        // Unless flag 0x20 is set, the pivot moves by the part offset, and the composite is then
        // drawn at x-px. An offset of 3 with px=0 gives px=-3, so the composite is drawn at x+3.
        // With horizontal mirroring it is drawn at x-3.
        int idx = (glyphStart[glyphIdx] + partIdx) * 5;
        int pc = partData[idx] & 0xff;
        pc |= (partData[idx + 4] & 0xc0) << 2;
        // 0x20 置位时不应用部件偏移
        if ((fm & 0x20) == 0)
        {
            // 根据翻转方向调整偏移
            int dx = px, dy = py;
            if ((fm & TF_MIRROR_H) != 0) dx += partData[idx + 2];
            else dx -= partData[idx + 2];
            if ((fm & TF_MIRROR_V) != 0) dy += partData[idx + 3];
            else dy -= partData[idx + 3];
            px = dx; py = dy;
        }
        int nextTfm = fm ^ (partData[idx + 4] & 0x0f);
        drawChar(g, pc, x - px, y - py, nextTfm, px, py);
    }
    
    /**
     * 绘制组合字形的所有部件
     * @param g 绘图目标
     * @param charIdx 组合字形索引
     */
    final void drawChar(Graphics g, int charIdx, int x, int y, int fm, int px, int py)
    {
        // Parts are drawn in stored order, so later parts paint over earlier ones.
        int pc = partCounts[charIdx] & 0xff;
        for (int i = 0; i < pc; i++) drawGlyph(g, charIdx, i, x, y, fm, px, py);
    }
    
    /**
     * 绘制组合字形中的一个部件
     * @param g 绘图目标
     * @param charIdx 组合字形索引
     */
    final void drawGlyph(Graphics g, int charIdx, int partIdx, int x, int y, int fm, int px, int py)
    {
        int idx = (charPartStart[charIdx] + partIdx) << 2;
        int fd = partTable[idx+3] & 0xFF;
        int pc = partTable[idx] & 0xFF;
        pc |= (fd & 0xC0) << 2;
        // With 0x20 set, the x and y offsets are read from composite 0's part at the same
        // position, while the index and flag still come from charIdx.
        if ((fm & 0x20) != 0) idx = (charPartStart[0] + partIdx) << 2;
        int dx = x, dy = y;
        // Offsets here are plain signed pixels, unlike the 8.8 values used for bounds, and
        // mirroring subtracts them.
        if ((fm & TF_MIRROR_H) != 0) dx -= partTable[idx+1];
        else dx += partTable[idx+1];
        if ((fm & TF_MIRROR_V) != 0) dy -= partTable[idx+2];
        else dy += partTable[idx+2];
        if ((fd & 0x10) != 0)
        {
            int nextTfm = fm ^ (fd & 0x0F);
            drawChar(g, pc, dx, dy, nextTfm, px, py);
        }
        else
        {
            // 翻转时以右/下边为基准
            int tx = dx, ty = dy;
            // When mirrored, dx marks the right or bottom edge, so the size is subtracted to get
            // the top-left corner. For example, dx=10 with a 6-pixel width draws columns 4 to 9.
            if ((fm & TF_MIRROR_H) != 0) tx -= charWidths[pc] & 0xFF;
            if ((fm & TF_MIRROR_V) != 0) ty -= charHeights[pc] & 0xFF;
            int nextTfm = fm ^ (fd & 0x0F);
            drawBitmap(g, pc, tx, ty, nextTfm);
        }
    }
    
    /**
     * 绘制单个位图
     * @param g 绘图目标
     * @param index 位图索引
     */
    final void drawBitmap(Graphics g, int index, int x, int y, int fm)
    {
        // A cached image for the current palette is used first. Without one, either the bitmap is
        // decoded and drawn with drawRGB each time, or, when cacheImages is true, it is cached
        // once and then drawn with drawRegion.
        int w = charWidths[index] & 0xff;
        int h = charHeights[index] & 0xff;
        if (w <= 0 || h <= 0) return;
        Image img = null;
        if (imageCache != null && imageCache[currentPalette] != null)
            img = imageCache[currentPalette][index];
        if (img == null)
        {
            if (!cacheImages)
            {
                int pixels[] = decodePixels(index, fm);
                if (pixels != null)
                {
                    // 裁掉超出左/上边界的部分
                    if (w + x > 0 && h + y > 0)
                    {
                        int off = 0, scan = w;
                        // Only the left and top edges are clipped. off skips the hidden rows and
                        // columns while scan keeps the original width: y=-2 with w=8 gives off=16
                        // and removes 2 rows, and x=-3 then adds 3 to off and narrows w by 3.
                        if (y < 0) { off = -y * w; h += y; y = 0; }
                        if (x < 0) { off -= x; w += x; x = 0; }
                        // The font-wide hasAlpha flag is used here, not a per-bitmap check.
                        g.drawRGB(pixels, off, scan, x, y, w, h, hasAlpha);
                    }
                }
                return;
            }
            // Caches just this one bitmap for the current palette. srcPal=-1 forces a fresh
            // decode.
            cacheImages(currentPalette, index, index, -1);
            img = imageCache[currentPalette][index];
        }
        int iw = img.getWidth(), ih = img.getHeight();
        // 水平镜像 + 垂直镜像
        if ((fm & TF_MIRROR_H) != 0)
        {
            // These are the standard Sprite transforms: both mirrors together form a 180-degree
            // rotation, and vertical-only mirroring is a mirror followed by a 180-degree rotation.
            // In MIDP an anchor of 0 acts as TOP|LEFT.
            if ((fm & TF_MIRROR_V) != 0)
                g.drawRegion(img, 0, 0, iw, ih, Sprite.TRANS_ROT180, x, y, 0);
            else
                g.drawRegion(img, 0, 0, iw, ih, Sprite.TRANS_MIRROR, x, y, 0);
        }
        else if ((fm & TF_MIRROR_V) != 0)
            g.drawRegion(img, 0, 0, iw, ih, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
        else
            g.drawRegion(img, 0, 0, iw, ih, Sprite.TRANS_NONE, x, y, 0);
    }
    
    /** 翻转标记
     *   bit 0 (0x01) = 水平镜像
     *   bit 1 (0x02) = 垂直镜像
     */
    static final int TF_MIRROR_H = 0x01;
    static final int TF_MIRROR_V = 0x02;
    
    /** 用当前调色板把位图解码到 tempPixels，并按 tfm 镜像 */
    final int[] decodePixels(final int index, final int tfm)
    {
        if (pixelData == null || pixelOffsets == null) return null;
        final int w = charWidths[index] & 0xff;
        final int h = charHeights[index] & 0xff;
        // The result is written into the shared static buffer and is returned, not copied, so it
        // must be used before the next decode. w*h must fit in its 10240 pixels: 100x100 uses
        // 10000.
        int pixels[] = tempPixels;
        final int palette[] = palettes[currentPalette];
        if (palette == null) return null;
        byte data[] = pixelData;
        int srcIdx = pixelOffsets[index], dstIdx = 0;
        int totalPixels = w * h;
        if (compression == 0x64F0)
        {
            while (dstIdx < totalPixels)
            {
                // In this format, the low bits pick the colour and the high bits count extra
                // repeats, so repeat+1 pixels are written. With 16 colours, 0x37 writes four
                // pixels of palette[7].
                int val = data[srcIdx++] & 0xff;
                int clr = palette[val & bitMask];
                int repeat = (val >> bitShift);
                while (repeat-- >= 0)
                    pixels[dstIdx++] = clr;
            }
        }
        else if (compression == 0x27F1)
        {
            while (dstIdx < totalPixels)
            {
                // A byte above 127 starts a run of (byte-128) copies of the colour given by the
                // next byte. Otherwise, the byte is itself an index for one pixel. For example,
                // 0x85 0x02 writes five pixels of palette[2], so single-pixel indices are limited
                // to 0 to 127.
                int count = data[srcIdx++] & 0xff;
                if (count > 127)
                {
                    int clr = palette[data[srcIdx++] & 0xff];
                    count -= 128;
                    while (count-- > 0)
                        pixels[dstIdx++] = clr;
                }
                else
                {
                    pixels[dstIdx++] = palette[count];
                }
            }
        }
        else if (compression == 0x56F2)
        {
            while (dstIdx < totalPixels)
            {
                // A byte above 127 is followed by (byte-128) separate indices. Otherwise, the byte
                // is a repeat count for the single index that follows. For example, 0x83 1 2 3
                // writes three pixels, 0x04 0x09 writes four of palette[9], and a count of 0 uses
                // up the index without writing anything.
                int count = data[srcIdx++] & 0xff;
                if (count > 127)
                {
                    count -= 128;
                    while (count-- > 0)
                        pixels[dstIdx++] = palette[data[srcIdx++] & 0xff];
                }
                else
                {
                    int repeat = count;
                    int clr = palette[data[srcIdx++] & 0xff];
                    while (repeat-- > 0)
                        pixels[dstIdx++] = clr;
                }
            }
        }
        else if (compression == 0x1600)
        {
            while (dstIdx < totalPixels)
            {
                // The high nibble comes first, and packing runs straight across row ends. With an
                // odd pixel total, the last byte writes one pixel beyond w*h, which is never
                // drawn.
                pixels[dstIdx++] = palette[(data[srcIdx] >> 4) & 0xf];
                pixels[dstIdx++] = palette[data[srcIdx] & 0xf];
                srcIdx++;
            }
        }
        else if (compression == 0x0400)
        {
            while (dstIdx < totalPixels)
            {
                // Four 2-bit indices per byte, most significant pair first.
                pixels[dstIdx++] = palette[(data[srcIdx] >> 6) & 3];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 4) & 3];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 2) & 3];
                pixels[dstIdx++] = palette[data[srcIdx] & 3];
                srcIdx++;
            }
        }
        else if (compression == 0x0200)
        {
            while (dstIdx < totalPixels)
            {
                // Eight 1-bit indices per byte, most significant bit first.
                pixels[dstIdx++] = palette[(data[srcIdx] >> 7) & 1];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 6) & 1];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 5) & 1];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 4) & 1];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 3) & 1];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 2) & 1];
                pixels[dstIdx++] = palette[(data[srcIdx] >> 1) & 1];
                pixels[dstIdx++] = palette[data[srcIdx] & 1];
                srcIdx++;
            }
        }
        else if (compression == 0x5602)
        {
            while (dstIdx < totalPixels)
                pixels[dstIdx++] = palette[data[srcIdx++] & 0xff];
        }
        // 水平镜像（逐行左右反转）
        if ((tfm & TF_MIRROR_H) != 0)
        {
            // Columns x and half are swapped in every row while moving inward, leaving the middle
            // column alone on odd widths. For w=5, the pairs are (0,4) and (1,3).
            int half = w - 1;
            for (int x = 0; x < half; x++, half--)
                for (int y = 0; y < totalPixels; y += w)
                {
                    int tmp = pixels[x + y];
                    pixels[x + y] = pixels[half + y];
                    pixels[half + y] = tmp;
                }
        }
        // 垂直镜像（上下行反转）
        if ((tfm & TF_MIRROR_V) != 0)
        {
            // half starts at the offset of the last row, and row pairs are swapped inward. With
            // h=3 and w=4, half=8, so row 0 swaps with row 2 and then the loop stops.
            int half = (h - 1) * w;
            for (int y = 0; y < half; y += w, half -= w)
                for (int x = 0; x < w; x++)
                {
                    int tmp = pixels[x + y];
                    pixels[x + y] = pixels[x + half];
                    pixels[x + half] = tmp;
                }
        }
        return pixels;
    }
    
    /** 设置当前调色板 */
    final void setPalette(int index) { currentPalette = index; }
    
    /** 获取当前调色板 */
    final int getPalette() { return currentPalette; }
    
    /**
     * 为指定调色板生成单个位图的图像缓存
     * @param index 位图索引
     */
    final void cacheImage(int p, int index)
    {
        // Unlike cacheImages, this returns early when the entry already exists, so an existing
        // image is never rebuilt.
        if (charCount == 0) return;
        if (imageCache == null) imageCache = new Image[paletteCount][];
        if (imageCache[p] == null) imageCache[p] = new Image[charCount];
        if (imageCache[p][index] != null) return;
        int w = charWidths[index] & 0xFF;
        int h = charHeights[index] & 0xFF;
        if (w <= 0 || h <= 0) return;
        int oldPal = currentPalette ;
        currentPalette = p;
        int pixels[] = decodePixels(index, 0);
        currentPalette = oldPal;
        if (pixels == null) return;
        boolean alpha = false;
        int total = w * h;
        for (int i = 0; i < total; i++) if ((pixels[i] & 0xff000000) != 0xff000000) { alpha = true; break; }
        imageCache[p][index] = Image.createRGBImage(pixels, w, h, alpha);
    }
    /** 递归缓存组合字形用到的所有位图 */
    final void cacheCharBitmaps(int p, int charIdx)
    {
        // Nested composites are followed recursively, so every bitmap reachable from charIdx gets
        // cached for palette p.
        int count = getPartCount(charIdx);
        for (int i = 0; i < count; i++)
        {
            int idx = (charPartStart[charIdx] + i) << 2;
            int pc = partTable[idx] & 0xFF;
            int fd = partTable[idx+3] & 0xFF;
            // Bits 8 and 9 of the index come from the flag byte, as in drawGlyph.
            pc |= (fd & 0xC0) << 2;
            if ((fd & 0x10) != 0) cacheCharBitmaps(p, pc);
            else cacheImage(p, pc);
        }
    }
    /** 缓存帧中所有部件用到的位图 */
    final void cacheCharParts(int p, int glyphIdx)
    {
        int count = getSubPartCount(glyphIdx);
        for (int i = 0; i < count; i++)
        {
            // Each frame part names a composite, whose bitmaps are then cached for palette p.
            int partIdx = glyphStart[glyphIdx] + i;
            int idx = partIdx * 5;
            int pc = partData[idx] & 0xff;
            pc |= (partData[idx + 4] & 0xc0) << 2;
            cacheCharBitmaps(p, pc);
        }
    }
    
    final void init( )
    {
        // letterSpacing is 1 pixel, and lineHeight copies the static baseline (12 unless changed)
        // at this moment, so later changes to baseline do not affect it.
        letterSpacing = 1;
        lineHeight = getBaseline();
        // 11 bytes hold the 10 digits of the largest int plus a 0 terminator. intArgs has 6 slots
        // and stringArgIds has 4.
        textBuffer = new byte[11];
        intArgs = new int[6];
        stringArgIds = new int[4];
        if (format == 1)
        {
            buildGlyphTable();
        }
        // This must run after buildGlyphTable, because format 1 reads the space width from
        // glyphTable.
        computeSpaceWidth();
    }

    final void computeSpaceWidth()
    {
        if (format == 1)
        {
            // In format 1, space maps to a composite and its width comes from glyphTable.
            // Otherwise it maps to a bitmap and charWidths is used.
            int raw = getRawIndex(32);
            spaceWidth = getGlyphWidth(raw);
        }
        else
        {
            int idx = getGlyphIndex(32);
            spaceWidth = getCharWidth(idx);
        }
    }
    
    final int getBytesLength(byte str[])
    {
        return getStringLength(StringUtil.fromBytes(str));
    }

    /** 文本长度；以 '\0' 结尾时取第一个 '\0' 之前的长度 */
    final int getStringLength(String text)
    {
        // The text is scanned for a 0 only when it ends in one: "ab\0\0" gives 2, while "a\0b"
        // gives 3.
        if (text.length() == 0)
        {
            return 0;
        }
        int length = text.length();
        if (text.charAt(length - 1) == '\0')
        {
            for (length = 0; length < text.length() && text.charAt(length) != '\0'; length++)
            {
            }
        }
        return length;
    }
    
    final int getGlyphIndex(int charCode)
    {
        // Negative codes from signed bytes are mapped into 0 to 255, so -23 becomes 233. Codes
        // that are out of range or unmapped fall back to space (32), so charMap[32] must hold a
        // valid entry.
        if (charCode < 0)
        {
            charCode = charCode & 255;
        }
        if (charCode < 0 || charCode >= charMap.length)
        {
            charCode = 32;
        }
        if (charMap[charCode] < 0)
        {
            charCode = 32;
        }
        // The charMap entry is then turned into a bitmap index through partTable.
        return getGlyphWidthIndex(charMap[charCode]);
    }

    final int getRawIndex(int charCode)
    {
        if (charCode < 0)
        {
            charCode = charCode & 255;
        }
        if (charCode < 0 || charCode >= charMap.length)
        {
            charCode = 32;
        }
        if (charMap[charCode] < 0)
        {
            charCode = 32;
        }
        // Uses the same fallback as getGlyphIndex but returns the charMap entry directly, which is
        // a composite index in format 1. It is negative only when charMap[32] is negative.
        return charMap[charCode];
    }
    
    final int getCharAdvance(char ch)
    {
        // Spaces, newlines and the ^ format prefix have fixed advances. Any character above 255 is
        // drawn by wideFont and advances baseline+1, which is 13 by default.
        if (ch == ' ') return spaceWidth;
        if (ch == '\n') return 0;
        if (ch == '^') return 0;
        if (ch > 255) return baseline + 1;
        if (format == 1)
        {
            int raw = getRawIndex(ch);
            // Because unmapped characters fall back to space, this check only triggers when the
            // space entry itself is -1.
            if (raw == missingIndex)
            {
                return 0;
            }
            return getGlyphWidth(raw);
        }
        int idx = getGlyphIndex(ch);
        if (idx == missingIndex)
        {
            return 0;
        }
        return getCharWidth(idx);
    }

    final int getBaseline()
    {
        return baseline;
    }

    final int measureString(String text, int start, int length)
    {
        // Each character with a positive advance adds letterSpacing, and the final subtraction
        // removes the trailing gap. Two characters 5 and 6 wide give 6+7-1 = 12.
        int width = 0;
        if (text != null && start < text.length())
        {
            int end = Math.min((start + length), text.length());
            // Expanding ^d and ^s moves the argument indices, and digit codes change the palette.
            // All three are saved here and restored at the end, so measuring does not use up the
            // arguments a later draw needs.
            int sa = stringArgIndex, ia = intArgIndex;
            int savedPal = getPalette();
            int pos = start;
            while (pos < end)
            {
                char ch = text.charAt(pos);
                pos++;
                // pos has already been moved past ch, so pos==end means this space is the last
                // character of the range, and it adds no width.
                if (ch == ' ' && (pos == end || pos == start))
                {
                    continue;
                }
                int charAdvance = getCharAdvance(ch);
                if (charAdvance > 0)
                {
                    width += charAdvance + letterSpacing;
                }
                if (ch == '^')
                {
                    // The code character right after '^' is consumed here. A digit only switches
                    // the palette and adds nothing, while any other code is expanded and measured
                    // recursively.
                    char code = text.charAt(pos++);
                    if (isFormatCode(code))
                    {
                        width += getStringWidth(expandFormatCode(code));
                    }
                }
            }
            stringArgIndex = sa;
            intArgIndex = ia;
            setPalette(savedPal);
            return width - letterSpacing;
        }
        return 0;
    }
    final int getBytesWidth(byte str[])
    {
        return getStringWidth(StringUtil.fromBytes(str));
    }

    final int getStringWidth(String text)
    {
        return measureString(text, 0, getStringLength(text));
    }
    /**
     * Maps the current palette number to an RGB for the wide-character font. Any palette number
     * not listed gives 0.
     */
    static final int colorOf( int index) 
    {
        int color;
        switch (index) {
            case 0:
              color = (1 << 24) - 1;
              break;
            case 1:
              color = (1 << 24) - 1;
              break;
            case 2:
              color = 12384;
              break;
            case 3:
              color = 16252928;
              break;
            case 4:
              color = 7899280;
              break;
            case 5:
              color = 16735488;
              break;
            case 8:
              color = 16777215;
              break;
            default:
              color = 0;
        } 
        return color;
    }
    
    final int drawStringPart(Graphics g, String text, int x, int y, int anchor, int start, int length)
    {
        // The palette and the Graphics colour may be changed by digit codes and wide characters,
        // so both are restored before returning.
        int savedPal = currentPalette;
        int oldColor = g.getColor();
        int printLen = 0;
        if (text != null && start < text.length())
        {
            int end = Math.min((start + length), text.length());
            int posX = x, posY = y;
            if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0)
            {
                // The horizontal anchor uses the measured width of the range. For example, a
                // 40-pixel string with HCENTER at x=100 starts at 80.
                int w = measureString(text, start, length);
                if ((anchor & Graphics.RIGHT) != 0) posX -= w;
                else posX -= (w >> 1);
            }
            if ((anchor & (Graphics.BOTTOM | Graphics.VCENTER)) != 0)
            {
                // The vertical anchor uses one baseline height, so BOTTOM lifts the text by 12 by
                // default and VCENTER by 6.
                int h = getBaseline();
                if ((anchor & Graphics.BOTTOM) != 0) posY -= h;
                else posY -= (h >> 1);
            }
            while (start < end)
            {
                char ch = text.charAt(start);
                if (ch == '^')
                {
                    // Moves onto the code character. The start++ at the end of the loop then steps
                    // past it.
                    char code = text.charAt(++start);
                    if (isFormatCode(code))
                    {
                        // Expanded text is drawn from the current pen position with TOP|LEFT and
                        // advances by its printed width, using up argument slots as it goes.
                        posX += drawString(g, expandFormatCode(code), posX, posY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else if (ch == ' ')
                {
                    // Unlike measureString, every space advances the pen here, including a final
                    // one.
                    posX += spaceWidth + letterSpacing;
                }
                else
                {
                    int charAdvance = getCharAdvance(ch);
                    if (charAdvance > 0)
                    {
                        if (ch > 255)
                        {
                            // Wide characters take their colour from the current palette number
                            // through colorOf, since wideFont does not use this font's palettes.
                            g.setColor(colorOf(currentPalette));
                            wideFont.drawChar(g, ch, posX, posY);
                            posX += charAdvance + letterSpacing;
                        }
                        else if (format == 1)
                        {
                            int raw = getRawIndex(ch);
                            drawChar(g, raw, posX, posY, 0, 0, 0);
                            posX += charAdvance + letterSpacing;
                        }
                        else
                        {
                            int charIdx = getGlyphIndex(ch);
                            drawBitmap(g, charIdx, posX, posY, 0);
                            posX += charAdvance + letterSpacing;
                        }
                    }
                }
                start++;
            }
            // The returned width includes the trailing letterSpacing that measureString subtracts.
            printLen = posX - x;
        }
        currentPalette = savedPal;
        g.setColor(oldColor);
        return printLen;
    }
    final int drawBytes( Graphics g, byte text[], int x, int y, int anchor)
    {
        return drawString(g, StringUtil.fromBytes(text), x, y, anchor);
    }

    final int drawString(Graphics g, String text, int x, int y, int anchor)
    {
        // The length excludes any trailing NUL padding, found by getStringLength.
        return drawStringPart(g, text, x, y, anchor, 0, getStringLength(text));
    }

    final int drawWrappedBytes(Graphics g, byte text[], int x, int y, int anchor, int argIndex, int startLine, int maxLines)
    {
        try
        {
            // On any exception, the stack trace is printed, a fixed banner with a fixed label is
            // painted at the top left, and 0 lines are reported.
            return drawWrappedText(g, StringUtil.fromBytes(text), x, y, anchor, argIndex, startLine, maxLines);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            g.setColor(0);
            g.fillRect(0, 0, 128, 20);
            g.setColor(16777215);
            g.drawString("Str_DrawText = ", 5, 5, 0);
            return 0;
        }
    }

    /** 按 '\n' / '\r' 分行绘制，返回绘制的行数 */
    final int drawWrappedText(Graphics g, String text, int x, int y, int anchor, int argIndex, int startLine, int maxLines)
    {
        if (text == null)
        {
            return 0;
        }

        // 0x1000000：绘制前先展开格式参数
        if ((anchor & 0x1000000) != 0)
        {
            // 0x1000000 lies outside the Graphics anchor bits. When set, argument markers are
            // expanded by StringUtil.format before the text is split, starting at argIndex.
            text = StringUtil.format(text, this, argIndex, false);
        }

        int textLen = text.length();
        int lineCount = 0;
        int[] breaks = lineBreaks;
        // Each '\n' or '\r' is a line end, so "\r\n" also makes an empty line between them. The
        // static array has 640 slots, which limits how many line ends a text may have.
        for (int i = 0; i < textLen; i++)
        {
            char ch = text.charAt(i);
            if (ch == '\n' || ch == '\r')
            {
                breaks[lineCount++] = i;
            }
        }
        // The text length is added as a final break so the last line has an end.
        breaks[lineCount++] = textLen;
        // maxLines of 0 or less means every line from startLine to the end. For example, 5 lines
        // with startLine 1 and maxLines 2 give endLine 3 and draw 2 lines.
        int endLine = maxLines;
        if (endLine <= 0)
        {
            endLine = lineCount;
        }
        else
        {
            endLine = Math.min(endLine + startLine, lineCount);
        }
        int totalLines = endLine - startLine;
        if ((anchor & Graphics.BOTTOM) != 0)
        {
            // drawStringPart lifts each line by its own height, as for VCENTER.
            y -= lineHeight * (totalLines - 1);
        }
        else if ((anchor & Graphics.VCENTER) != 0 && totalLines > 1)
        {
            // + binds tighter than >>, so half of (the block span plus one baseline) is subtracted
            // and half a baseline added back, because drawStringPart lifts each line by half a
            // baseline again. For example, 3 lines with height 12 move y up by 12, so the block
            // covers y-18 to y+18.
            y = y - ((lineHeight * (totalLines - 1)) + getBaseline() >> 1) + (getBaseline() >> 1);
        }

        int line = startLine;
        while (line < endLine)
        {
            // Each line after the first starts one character past its break, which skips the '\n'
            // or '\r'.
            int lineStart = line > 0 ? (breaks[line - 1] + 1) : 0;
            drawStringPart(g, text, x, y, anchor, lineStart, breaks[line] - lineStart);
            y += lineHeight;
            line++;
        }

        return totalLines;
    }
    final String formatBytes(byte str[], int start, int end, int intArgsIndex, int stringArgsIndex[])
    {
        return formatSubstring(StringUtil.fromBytes(str), start, end, intArgsIndex, stringArgsIndex);
    }
    /**
     * end is exclusive, so ("abc", 1, 3) formats "bc". A null text or a reversed or out-of-range
     * span returns null.
     */
    final String formatSubstring(String text, int start, int end, int intArgsIndex, int stringArgsIndex[])
    {
        // end is exclusive, as in substring, so it may equal the text length.
        if (((start < 0 || end < 0) || start > end) || text == null || end > text.length())
        {
            return null;
        }
        text = text.substring(start, end);
        text = StringUtil.format(text, this, intArgsIndex, false);
        return text;
    }
    final int getGlyphWidthIndex(int index)
    {
        int result = index;
        // index is read as a partTable entry. If that entry is a nested composite, the result is
        // the index byte of the first part of the composite it names. Otherwise it is the entry's
        // own index byte. Only the low 8 bits are used here.
        if ((partTable[(index << 2) + 3] & 16) != 0)
        {
            int j = partTable[index << 2] & 255;
            result = charPartStart[j];
        }
        return partTable[result << 2] & 255;
    }

    /** 由各组合字形的包围盒生成 glyphTable */
    final void buildGlyphTable()
    {
        // This is built only when the file did not supply the table. Each composite is measured at
        // the origin without a transform, and each 8.8 edge is stored as a signed byte of whole
        // pixels, so every edge must lie between -128 and 127.
        if (glyphTable == null)
        {
            // This local shadows the charCount field and counts composites rather than bitmaps.
            int charCount = getCompositeCount();
            glyphTable = new byte[charCount << 2];
            int pos = 0;
            int[] bounds = new int[4];
            for (int i = 0; i < charCount; i++)
            {
                computeCharBounds(bounds, i, 0, 0, 0, 0, 0);
                for (int j = 0; j < 4; j++)
                {
                    glyphTable[pos++] = (byte) (bounds[j] >> 8);
                }
            }
        }
    }

    final int getCompositeCount()
    {
        return partCounts.length;
    }

    static final void setIntArg(int intArg, int intArgsIndex)
    {
        // Storing an argument also resets the read index to 0, so the next ^d starts again from
        // slot 0. intArgsIndex must be below 6.
        intArgs[intArgsIndex] = intArg;
        intArgIndex = 0;
    }

    static final void setStringArg(int stringId, int stringArgsIndex)
    {
        // As with setIntArg, the ^s read index is reset to 0. stringArgsIndex must be below 4.
        stringArgIds[stringArgsIndex] = stringId;
        stringArgIndex = 0;
    }
    
    /** 数字格式码切换调色板并返回 false，其余返回 true */
    final boolean isFormatCode(final char code)
    {
        int value = code;
        // Lowercase letters are folded to uppercase, and digits pass through unchanged. A digit
        // such as '3' selects palette 3 and returns false so that nothing is expanded. Every other
        // character returns true.
        if (code >= 'a')
        {
            value = code - 'a' + 'A';
        }
        if ((value >= '0' && value <= '9'))
        {
            setPalette(value - '0');
            return false;
        }
        return true;
    }

    final String expandFormatCode(char c)
    {
       if (c == 'd' || c == 'D')
        {
            // Formats the next int argument into textBuffer and advances the index. The 0 written
            // after the digits ends the text.
            formatInt(intArgs[intArgIndex]);
            intArgIndex++;
            return StringUtil.fromBytes(textBuffer);
        }
        if (c == 's' || c == 'S')
        {
            byte[] array;
            // -1 in a slot means the MIDlet-Version application property. Any other value is a
            // resource id passed to Resources.loadBytes.
            if (stringArgIds[stringArgIndex] == -1 )
            {
                array = Resources.midlet.getAppProperty("MIDlet-Version").getBytes();
            }
            else
            {
                array = Resources.loadBytes( stringArgIds[stringArgIndex] );
            }
            stringArgIndex++;
            return StringUtil.fromBytes(array);
        }
        if (c == 'b' || c == 'B')
        {
            // ^b always loads the same fixed resource and uses no argument slot.
            return StringUtil.fromBytes(Resources.loadBytes( 26 ));
        }
        return resolveSpecial(c);
    }

    static final void formatInt(int n)
    {
        // The last byte is always 0, so the buffer stays terminated even after 10 digits.
        textBuffer[textBuffer.length - 1] = 0;
        if (n == 0)
        {
            textBuffer[0] = '0';
            textBuffer[1] = 0;
            return;
        }
        // Digits are written least significant first and then reversed in place. For 407, the
        // buffer first holds "704", and swapping positions 0 and 2 gives "407" with a 0 at
        // position 3. A negative n writes no digits.
        int o = 0;
        while (n > 0)
        {
            textBuffer[o++] = (byte) ('0' + n % 10);
            n /= 10;
        }
        textBuffer[o] = 0;
        int i = 0;
        int m = o / 2;
        while (i < m)
        {
            o--;
            byte b = textBuffer[o];
            textBuffer[o] = textBuffer[i];
            textBuffer[i] = b;
            i++;
        }
    }

    final String resolveSpecial(char charType)
    {
        // Any code that is not d, s, b or a digit ends up here, and this returns null for every
        // one of them.
        return null;
    }

}
