import javax.microedition.lcdui.Font;

public final class StringUtil {
	final static int charWidth(BitmapFont font, char c, Font systemFont) {
		return BitmapFont.baseline;
	}

	/**
	 * When systemFont is set, every character counts as systemFont.getHeight() pixels wide.
	 */
	final static String wrapText(String s, BitmapFont font, int maxPixelsPerLine, boolean replaceCRNL, Font systemFont) {
		if (s == null)
			return null;		
		// Records at most 50 mid-word breaks. Once full, scanning stops and the rest stays
		// unwrapped. Breaks turned into spaces use no slot.
		int breakPoints[] = new int[50];
		int pixelCount = 0;
		int lineCount = 0;
		StringBuffer buf = new StringBuffer(s);
		try {
			if (replaceCRNL) {
				// Scans backward so '\n' becomes a space before '\r' becomes '\n'. A CR LF pair
				// ends up as a newline followed by a space.
				for (int pos = buf.length() - 1; pos >= 0; pos--) {
					if (buf.charAt(pos) == '\n')
						buf.setCharAt(pos, ' ');
					else if (buf.charAt(pos) == '\r')
						buf.setCharAt(pos, '\n');
				}
			}
			int pos = 0;
			for (pos = 0; pos < buf.length();pos++) {
				char c;
				if ((c = buf.charAt(pos)) == '\n')
					pixelCount = 0;
				else if (c == '^')
					pos++;
				else if ((pixelCount += systemFont == null ? charWidth(font, c, systemFont) : systemFont.getHeight()) >= maxPixelsPerLine) {
					if (lineCount >= breakPoints.length)
						break;
					// An overflowing punctuation mark is pulled back with the character before it,
					// so it never starts a new line. A preceding '^' code is stepped over too.
					if (isPunctuation(c)) {
						if (pos > 2 && buf.charAt(pos - 2) == '^')
							pos -= 2;
						pos--;
					}
					// Backtracks in s rather than buf. Their indexes match because buf only has
					// characters replaced until the final insert pass.
					pos -= backtrackOffset(s, pos, lineCount > 0 ? breakPoints[lineCount - 1] : 0);
					if (buf.charAt(pos) == ' ') {
						buf.setCharAt(pos, '\n');
					} 
					else {
						// Records the break for a later insert and steps back so this character is
						// measured again on the new line.
						breakPoints[lineCount++] = pos;
						pos--;
					}
					pixelCount = 0;
				}
			}

			// Inserts from the last break backward, so earlier recorded positions are not shifted
			// by later inserts.
			for (pos = lineCount - 1; pos >= 0; pos--){
				if (breakPoints[pos] < buf.length())
					buf.insert(breakPoints[pos], '\n');
			}

			return buf.toString();
		}
		catch (Exception e) {
			// Any failure, such as reading past the end after a trailing '^', returns null.
			System.out.println(
				(new StringBuffer()).append("fitToFixedWidth: ").append(e).toString()
				);
		}
		return null;
	}

	final static boolean isFullWidthPunctuation(char c) {
		char marks[] = {
			0xFF1A, 0xFF0C, 0x3002, 0xFF1B, 0xFF1F, 0xFF01, 0xFF09, 0x3001, 0xFF1F, 0x201D
		};

		for (int i = 0; i < marks.length; i++) {
			if (marks[i] == c) {
				return true;
			}
		}

		return false;
	}

	final static boolean isAsciiPunctuation(char c) {
		char marks[] = {
			':', ',', '.', ';', '?', 
			'!', ')'
		};
		for (int i = 0; i < marks.length; i++){
			if (marks[i] == c)
				return true;
		}

		return false;
	}

	final static boolean isPunctuation(char c){
		boolean result = false;
		if (c > 0xff)
			result = isFullWidthPunctuation(c);
		else
			result = isAsciiPunctuation(c);
		return result;
	}

	final static boolean isAlphanumeric(char c) {
		if (c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')
			return true;
		return false;
	}

	final static int charWidth(BitmapFont font, char c) {
		return font.getCharAdvance(c);
	}

	/**
	 * Returns how far to step back to the start of the alphanumeric word at lineCurPos. '^' counts
	 * as part of a word. For "go home" at 5, the scan stops at the space at 2 and returns 2.
	 * Returns 0 if no word start lies after lastBreakPos or a newline is hit.
	 */
	final static int backtrackOffset(String s, int lineCurPos, int lastBreakPos) {
		int i = lineCurPos - 1;
		char c = '\n';
		
		if (isAlphanumeric(s.charAt(lineCurPos))) {
			do {
				c = s.charAt(i);
				if (c == '\n' || (!isAlphanumeric(c) && c!='^'))
					break;
				i--;
			} while (i > lastBreakPos);
		}
		else {
			return 0;
		}
		
		// no word start found inside the current line
		if (i <= lastBreakPos || c == '\n')
			return 0;
		else
			return lineCurPos - (i + 1);
	}
	
	/**
	 * Uses the same algorithm, but measures each character by its BitmapFont advance.
	 */
	final static String wrapText(String text, BitmapFont font, int maxWidthInPixels, boolean replaceCRNL) {
		// validate args; construct string buffer
		if (text == null)
			return null;
		int breakPoints[] = new int[50];
		
		StringBuffer buf = new StringBuffer(text);
		
		int lineCount = 0;
		int pixelCount = 0;

		try {
			// replace newlines by spaces and carriage returns by newlines
			if (replaceCRNL)
				for (int i=buf.length()-1; i>=0; --i)
					if (buf.charAt(i) == '\n')
						buf.setCharAt(i, ' ');
					else if (buf.charAt(i) == '\r')
						buf.setCharAt(i, '\n');

			// find lines that are too long and mark them for newline breaks
			int bufLen = buf.length();
			
			int i=0;
			
			while (i<bufLen){
				char next; 

				next = buf.charAt(i) ;
				if (next == '\n') {
					pixelCount = 0;
				} 
				// skip over formatting code
				else if (next == '^') {
					i++;
					// The return value is ignored. A trailing '^' makes charAt throw, and the
					// method returns null.
					font.isFormatCode(buf.charAt(i));
				}
				else {
					pixelCount += charWidth(font, next);
					
					if (pixelCount >= maxWidthInPixels) {
						// too many line breaks!
						if (lineCount >= breakPoints.length){
							break;
						}

						// keep punctuation on the same line as the preceding character
						if (isPunctuation(next)) {
							if (i>2 && buf.charAt(i-2) == '^') {
								i -= 2;
							}
							i--;
						}

						// backtrack to avoid breaking a word
						i -= backtrackOffset(text, i, lineCount > 0 ? breakPoints[lineCount-1] : 0);

						// if we backtracked to a space, insert a newline there
						if (buf.charAt(i) == ' ') {
							buf.setCharAt(i, '\n');
						} else {
							// Steps back one so the i++ below measures this character again as the
							// first of the new line.
							breakPoints[lineCount++] = i--;
						}

						pixelCount = 0;
					} // if
				} // else
				
				i++;
			} // while

			// now insert line breaks at the places we discovered they were needed
			for (i=lineCount-1; i>=0; --i)
				if (breakPoints[i] < buf.length())
					buf.insert(breakPoints[i], '\n');

			// extract result as a string
			return buf.toString();
		} // try

		catch (Exception e) {
		} // catch

		return null;
	} // wrapText
	
	final static String fromBytes(byte[] b) {
		try {
			// Returns null if b is null or the encoding is unsupported.
			return new String(b, "UTF-8");
		} catch (Exception e) {
		}

		return null;
	}	
	
	/**
	 * Replaces each ^d, ^s and ^b code by its argument, cut at its NUL end, so that line splitting
	 * sees the expanded text. The palette codes ^0-^9 stay for drawing, and the palette they switch
	 * while scanning is restored. The first ^d reads intArgs[intArgsIndex]; unused changes nothing.
	 */
	final static String format(String text, BitmapFont font, int intArgsIndex, boolean unused) {
		int savedPal = font.getPalette();
		BitmapFont.intArgIndex = intArgsIndex;
		StringBuffer buf = new StringBuffer();
		for (int pos = 0; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c == '^' && font.isFormatCode(text.charAt(pos + 1))) {
				String arg = font.expandFormatCode(text.charAt(++pos));
				buf.append(arg.substring(0, font.getStringLength(arg)));
			}
			else
				buf.append(c);
		}
		font.setPalette(savedPal);
		return buf.toString();
	}

	/**
	 * Null and empty strings both count as one line.
	 */
	public final static int countLines(String s) {
		int lines = 1;
		if (s != null) {
			for (int i=0; i<s.length(); ++i)
				if (s.charAt(i) == '\n')
					lines++;
		}
		return lines;
	} // countLines  
}
