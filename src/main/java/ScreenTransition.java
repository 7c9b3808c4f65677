/*
 * Plays a screen-breaking transition over a captured image. Update first cuts the image into 16x16
 * tiles ring by ring, tinting each with the matching pixel of a 16x16 pattern from end.png. It
 * then drops the tiles in batches and returns true once none are left. Tiles wait in tiles until
 * they are released and fall in finished, and draw paints both lists. The 11 by 13 grid covers 176
 * by 208 pixels, so a tile counts as gone once its y passes 208.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenTransition {
	public Image image;
	/**
	 * Holds end.png's top-left 16x16 block row by row, so palette[i] lines up with pixel i of
	 * every tile.
	 */
	public int[] palette;
	/**
	 * 0 while tiles are being cut, 1 while they drop.
	 */
	public int phase;
	public int rows;
	public int cols;
	/**
	 * In phase 0 this is the ring being cut; in phase 1 it counts the drop calls.
	 */
	public int step;
	/**
	 * Cut tiles that are still in place.
	 */
	public Vector tiles;
	/**
	 * Released tiles that are falling.
	 */
	public Vector finished;

	public ScreenTransition(Image image) {
		this.image = image;
		Image endImage = GameUtil.loadImage("end.png");

		palette = new int[16 * 16];
		endImage.getRGB(palette, 0, 16, 0, 0, 16, 16);

		phase = 0;

		rows = 13;
		cols = 11;
		step = 0;
		tiles = new Vector();
		finished = new Vector();
	}

	// Phase 0 cuts the screen into tinted 16x16 tiles, one border ring per
	// step; phase 1 lets them fall off the screen in random order.
	public final boolean update() {
		if (phase == 0) {
			// Steps 0 to 4 each cut one ring of 44, 36, 28, 20 and 12 tiles, and step 5 cuts the 3
			// centre tiles. That makes 143 tiles, the whole 11 by 13 grid.
			if (step < cols / 2) {
				int count = 0;

				final int top = 16 * step;
				for (int col = step; col < cols - step; col++) {
					final int tileX = 16 * col;
					final int[] rgb = new int[16 * 16];
					image.getRGB(rgb, 0, 16, tileX, top, 16, 16);
					for (int i = 0; i < rgb.length; i++) {
						// Weight 50 of 255 gives the pattern about a fifth and the image the rest;
						// for example, pattern red 255 over image red 0 gives 50.
						rgb[i] = blendPixel(palette[i], rgb[i], 50);
					}

					Piece piece = new Piece() {
						{
							x = tileX;
							y = top;
							pixels = rgb;
						}

						public final boolean update() {
							// Speed grows by 10 on each call, so the tile moves 10, 20, 30 px and
							// so on; returning true tells the caller to drop it.
							velocity += 10;
							y += velocity;
							if (y > 208)
								return true;
							return false;
						}

						public final void draw(Graphics g) {
							g.drawRGB(pixels, 0, 16, x, y, 16, 16, false);
						}
					};
					tiles.addElement(piece);
				}
				final int bottom = 16 * (rows - step - 1);
				for (int col = step; col < cols - step; col++) {
					final int tileX = 16 * col;
					final int[] rgb = new int[16 * 16];
					image.getRGB(rgb, 0, 16, tileX, bottom, 16, 16);
					for (int i = 0; i < rgb.length; i++) {
						rgb[i] = blendPixel(palette[i], rgb[i], 50);
					}

					Piece piece = new Piece() {
						{
							x = tileX;
							y = bottom;
							pixels = rgb;
						}

						public final boolean update() {
							velocity += 10;
							y += velocity;
							if (y > 208)
								return true;
							return false;
						}

						public final void draw(Graphics g) {
							g.drawRGB(pixels, 0, 16, x, y, 16, 16, false);
						}
					};
					tiles.addElement(piece);
				}

				final int left = 16 * step;
				// The side columns skip the ring's first and last rows, which the top and bottom
				// loops already took.
				for (int row = step + 1; row < rows - step - 1; row++) {
					final int tileY = 16 * row;
					final int[] rgb = new int[16 * 16];
					image.getRGB(rgb, 0, 16, left, tileY, 16, 16);
					for (int i = 0; i < rgb.length; i++) {
						rgb[i] = blendPixel(palette[i], rgb[i], 50);
					}
					Piece piece = new Piece() {
						{
							x = left;
							y = tileY;
							pixels = rgb;
						}

						public final boolean update() {
							velocity += 10;
							y += velocity;
							if (y > 208)
								return true;
							return false;
						}

						public final void draw(Graphics g) {
							g.drawRGB(pixels, 0, 16, x, y, 16, 16, false);
						}
					};
					tiles.addElement(piece);
				}
				final int right = 16 * (cols - step - 1);
				for (int row = step + 1; row < rows - step - 1; row++) {
					final int tileY = 16 * row;
					final int[] rgb = new int[16 * 16];
					image.getRGB(rgb, 0, 16, right, tileY, 16, 16);
					for (int i = 0; i < rgb.length; i++) {
						rgb[i] = blendPixel(palette[i], rgb[i], 50);
					}
					Piece piece = new Piece() {
						{
							x = right;
							y = tileY;
							pixels = rgb;
						}

						public final boolean update() {
							velocity += 10;
							y += velocity;
							if (y > 208)
								return true;
							return false;
						}

						public final void draw(Graphics g) {
							g.drawRGB(pixels, 0, 16, x, y, 16, 16, false);
						}
					};
					tiles.addElement(piece);
				}
			} else if (step == cols / 2) {
				int count = 0;

				final int middle = 16 * step;
				for (int row = step; row < rows - step; row++) {
					final int tileY = 16 * row;
					final int[] rgb = new int[16 * 16];
					image.getRGB(rgb, 0, 16, middle, tileY, 16, 16);
					for (int i = 0; i < rgb.length; i++) {
						rgb[i] = blendPixel(palette[i], rgb[i], 50);
					}
					Piece piece = new Piece() {
						{
							x = middle;
							y = tileY;
							pixels = rgb;
						}

						public final boolean update() {
							velocity += 10;
							y += velocity;
							if (y > 208)
								return true;
							return false;
						}

						public final void draw(Graphics g) {
							g.drawRGB(pixels, 0, 16, x, y, 16, 16, false);
						}
					};
					tiles.addElement(piece);
				}
			}
		} else if (phase == 1) {
			int count = 0;

			// Below 30 tiles, all are released at once. With more, steps below 10 release a count
			// from randomRange(1, 4) only when randomRange(0, 2) returns 0, and later steps
			// release 5 to 15.
			if (tiles.size() < 30)
				count = tiles.size();
			else if (step < 10) {
				if (GameUtil.randomRange(0, 2) == 0)
					count = GameUtil.randomRange(1, 4);
			} else {
				count = GameUtil.randomRange(5, 15);
			}
			for (int i = 0; i < count; i++) {
				if (tiles.size() > 0) {
					// A random pick makes the tiles fall in no fixed order, and the small x shift
					// adds jitter.
					int idx = GameUtil.randomRange(0, tiles.size() - 1);
					Piece piece = (Piece) tiles.elementAt(idx);
					tiles.removeElementAt(idx);

					finished.addElement(piece);

					piece.x += GameUtil.randomRange(-4, 4);
				}
			}

			// i-- keeps the piece after a removed one from being skipped.
			if (finished.size() > 0) {
				for (int i = 0; i < finished.size(); i++) {
					Piece piece = (Piece) finished.elementAt(i);
					if (piece.update()) {
						finished.removeElementAt(i);
						i--;
					}
				}
			} else {
				// Returns true only once both lists are empty.
				if (tiles.size() == 0)
					return true;
			}
		}

		step++;
		// Phase 0 lasts 15 calls, steps 0 to 14, and phase 1 then counts from 1.
		if (step >= 15 && phase == 0) {
			phase = 1;
			step = 1;
		}
		return false;
	}

	public final void draw(Graphics g) {
		if (phase == 0) {
			// The whole image is drawn only while cutting; during the drop, only the tiles still
			// left are drawn.
			g.drawImage(image, 0, 0, 0);
		}
		for (int i = 0; i < tiles.size(); i++) {
			Piece piece = (Piece) tiles.elementAt(i);
			piece.draw(g);
		}
		for (int i = 0; i < finished.size(); i++) {
			Piece piece = (Piece) finished.elementAt(i);
			piece.draw(g);
		}
	}

	// Mixes two RGB colours; alpha is the weight of the first one out of 255.
	public final int blendPixel(int rgbOne, int rgbTwo, int alpha) {
		int b1 = rgbOne & 0xff;
		int g1 = (rgbOne >> 8) & 0xff;
		int r1 = (rgbOne >> 16) & 0xff;
		int b2 = rgbTwo & 0xff;
		int g2 = (rgbTwo >> 8) & 0xff;
		int r2 = (rgbTwo >> 16) & 0xff;
		// Each channel is mixed on its own and the alpha byte is dropped, which drawRGB with
		// processAlpha false treats as opaque.
		int r = (r1 * alpha / 255) + (r2 * (255 - alpha) / 255);
		int g = (g1 * alpha / 255) + (g2 * (255 - alpha) / 255);
		int b = (b1 * alpha / 255) + (b2 * (255 - alpha) / 255);
		return b + (g << 8) + (r << 16);
	}

	/**
	 * Base type for the tiles; the anonymous subclasses above differ only in their starting x and
	 * y, and velocity starts at 0.
	 */
	private abstract static class Piece {
		public int x;
		public int y;
		public int[] pixels;
		public int velocity;

		public abstract boolean update();

		public abstract void draw(Graphics g);
	}
}
