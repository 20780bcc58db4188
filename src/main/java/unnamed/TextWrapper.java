package unnamed;

import java.util.Vector;

// Splits a text into lines that fit into a given width
public class TextWrapper {
	/**
	 * Same as the four-argument form with no width already used on the first line.
	 */
	public static Vector wrap(String s, BitmapFont font, int w) {
		return wrap(s, 0, font, w);
	}

	/**
	 * usedWidth is the width already taken on the first line, so that line gets only
	 * w - usedWidth; every later line gets the full w. Leading spaces of s are dropped, and the
	 * last piece is always added, so an empty s yields one empty line.
	 */
	public static Vector wrap(String s, int usedWidth, BitmapFont font, int w) {
		Vector nl = new Vector(); // Vector of lines
		int lineStart = 0, wordStart = 0;
		int index = 0;
		char c;
		final int len = s.length();
		while (index < len && s.charAt(index) == ' ')
			index++;
		wordStart = lineStart = index;
		while (index < len) {
			c = s.charAt(index++);
			if (c == ' ' || c == '\n') {
				// The text up to this separator overflows, so the line ends before the current
				// word, which starts at wordStart.
				if (font.getWidthOfChars(s, lineStart, index - lineStart - 1) > w - usedWidth) {
					nl.addElement(s.substring(lineStart, wordStart));
					usedWidth = 0;
					lineStart = wordStart;
				}
				if (c == '\n') {
					nl.addElement(s.substring(lineStart, index));
					usedWidth = 0;
					lineStart = index;
				}
				while (index < len && s.charAt(index) == ' ')
					index++;
				wordStart = index;
				if (c == '\n')
					lineStart = index;
			} else if (font.getWidthOfChars(s, wordStart, index - wordStart) > w - usedWidth) { // Word too
																		 // long,
																		 // split it
				// A line keeps at least one glyph, but for a first line that has no room left,
				// which stays empty.
				while (index > lineStart + (usedWidth > 0 ? 0 : 1)
						&& font.getWidthOfChars(s, lineStart, index - lineStart) >= w - usedWidth) {
					index--;
				}
				nl.addElement(s.substring(lineStart, index));
				usedWidth = 0;
				lineStart = index;
				wordStart = index;
			}
		}
		// Leftover text wider than its line's room is split once at the last word start, without
		// checking that each part fits.
		if (font.getWidthOfChars(s, lineStart, index - lineStart) > w - usedWidth) { // Word too long,
														   // split it
			nl.addElement(s.substring(lineStart, wordStart));
			nl.addElement(s.substring(wordStart));
		} else {
			nl.addElement(s.substring(lineStart));
		}
		return nl;
	}
}
