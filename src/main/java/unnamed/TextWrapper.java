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
	 * w2 is the width already taken on the first line, so that line gets only w - w2; every later
	 * line gets the full w. Leading spaces of s are dropped, and the last piece is always added,
	 * so an empty s yields one empty line.
	 */
	public static Vector wrap(String s, int w2, BitmapFont font, int w) {
		Vector nl = new Vector(); // Vector of lines
		int i2 = 0, i = 0;
		int index = 0;
		char c;
		final int len = s.length();
		while (index < len && s.charAt(index) == ' ')
			index++;
		i = i2 = index;
		while (index < len) {
			c = s.charAt(index++);
			if (c == ' ' || c == '\n') {
				// The text up to this separator overflows, so the line ends before the current
				// word, which starts at i.
				if (font.getWidthOfChars(s, i2, index - i2 - 1) > w - w2) {
					nl.addElement(s.substring(i2, i));
					w2 = 0;
					i2 = i;
				}
				if (c == '\n') {
					nl.addElement(s.substring(i2, index));
					w2 = 0;
					i2 = index;
				}
				while (index < len && s.charAt(index) == ' ')
					index++;
				i = index;
				if (c == '\n')
					i2 = index;
			} else if (font.getWidthOfChars(s, i, index - i) > w - w2) { // Word too
																		 // long,
																		 // split it
				// A line keeps at least one glyph, but for a first line that has no room left,
				// which stays empty.
				while (index > i2 + (w2 > 0 ? 0 : 1) && font.getWidthOfChars(s, i2, index - i2) >= w - w2) {
					index--;
				}
				nl.addElement(s.substring(i2, index));
				w2 = 0;
				i2 = index;
				i = index;
			}
		}
		// Leftover text wider than its line's room is split once at the last word start, without
		// checking that each part fits.
		if (font.getWidthOfChars(s, i2, index - i2) > w - w2) { // Word too long,
														   // split it
			nl.addElement(s.substring(i2, i));
			nl.addElement(s.substring(i));
		} else {
			nl.addElement(s.substring(i2));
		}
		return nl;
	}
}
