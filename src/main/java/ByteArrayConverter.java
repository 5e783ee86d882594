/**
 * Unpacks byte arrays into big-endian 16-bit or 32-bit values, with the first byte most
 * significant. WideCharFont uses it for its glyph rows.
 */
public final class ByteArrayConverter
{
    public static final short[] toShortArray(byte bytes[]) {
		short shorts[] = new short[bytes.length >> 1];
		for (int i = 0; i < bytes.length - 1; i += 2)
			shorts[i >> 1] = (short) (((bytes[i] & 0xff) << 8) | bytes[i + 1] & 0xff);

		return shorts;
	}

	public static final int[] toIntArray(byte bytes[]) {
		int ints[] = new int[bytes.length >> 2];
		for (int i = 0; i < bytes.length - 1; i += 4)
			ints[i >> 2] = ((bytes[i] & 0xff) << 24) | ((bytes[i + 1] & 0xff) << 16) | ((bytes[i + 2] & 0xff) << 8) | bytes[i + 3] & 0xff;

		return ints;
	}
}
