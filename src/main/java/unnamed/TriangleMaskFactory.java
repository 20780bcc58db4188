/*
 * Builds row-major ARGB pixel arrays, width by width/2, for an isosceles triangle in one colour,
 * with opaque pixels inside the shape and 0 outside.
 */
package unnamed;

public class TriangleMaskFactory {

	// Subtracting 0x1000000 turns an RGB colour into an opaque ARGB value.
	public static int[] createForwardMask(int width, int color) {
		int height = width / 2;
		int[] mask = new int[width * height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (x < height) {
					// Forward mask points up: with width 8 (height 4), row 0 fills only x 4 and
					// row 3 fills x 1 to 7.
					mask[x + y * width] = (x >= height - y)
							? color - 16777216
							: 0;
				} else {
					mask[x + y * width] = (x - height <= y)
							? color - 16777216
							: 0;
				}
			}
		}
		return mask;
	}

	public static int[] createBackwardMask(int width, int color) {
		int height = width / 2;
		int[] mask = new int[width * height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (x < height) {
					// Backward mask points down: with width 8, row 0 fills x 1 to 7 and row 3
					// fills only x 4.
					mask[x + y * width] = (x > y)
							? color - 16777216
							: 0;
				} else {
					mask[x + y * width] = (x - height < height - y)
							? color - 16777216
							: 0;
				}
			}
		}
		return mask;
	}
}
