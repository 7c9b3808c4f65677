import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameUtil {
	/**
	 * Only used as a Class handle for resource loading; the private constructor keeps it the
	 * single instance.
	 */
	public static final GameUtil instance = new GameUtil();

	public static Random random = new Random();

	public static Player player;

	public static int volumeLevel;

	public static int viewTop = 56;

	public static int zero = 0;

	public static int DIR_UP = 15;

	public static int DIR_DOWN = -15;

	public static int DIR_LEFT = 16;

	public static int DIR_RIGHT = -16;

	public static int STATE_RUN = 20;

	public static int STATE_WALK = 24;

	public static int STATE_DASH = 25;

	public static int STATE_FALL = 35;

	public static int STATE_HARD_LAND = -35;

	public static int STATE_LAND = 38;

	public static int STATE_DEAD = 21;

	public static int STATE_IDLE = 36;

	public static int STATE_ATTACK = 40;

	public static int STATE_SPECIAL = 42;

	public static int STATE_HURT = -40;

	public static int NONE = -1;

	public static boolean leftKeyHeld = false;

	public static boolean rightKeyHeld = false;

	public static boolean upKeyHeld = false;

	public static boolean downKeyHeld = false;

	public static int heroViewX, heroViewY;

	private GameUtil() {
	}

	// Reads a resource as little-endian two-byte characters, always decoding whole 1024-byte blocks.
	public static final String readResourceText(String name) {
		InputStream st = null;
		byte[] readChars = new byte[1024];
		String fullString = "";
		try {
			st = instance.getClass().getResourceAsStream(name);
			while (st.read(readChars) != -1) {
				StringBuffer readString = new StringBuffer("");
				// Each pair is low byte then high byte. Adding 0x100 turns Java's signed bytes
				// into 0..255 before combining, so bytes 0x41, 0x00 give 'A'.
				for (int i = 0; i < readChars.length;) {
					int low = readChars[i++];
					if (low < 0) {
						low += 0x100;
					}
					int high = readChars[i++];
					if (high < 0) {
						high += 0x100;
					}
					char ch = (char) (low + (high << 8));
					readString.append(ch);
				}
				// A fresh buffer per block means a short final read leaves zeros rather than the
				// previous block's bytes.
				readChars = new byte[1024];
				fullString += readString.toString();
			}
			st.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fullString;

	}

	/**
	 * True only when (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) overlap, each given top-left then
	 * bottom-right. Comparisons are strict, so rectangles that only share an edge do not count.
	 */
	public static final boolean rectsOverlap(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int x4, final int y4) {
		if (((x3 < x2) && (y3 < y2)) && (x4 > x1) && (y4 > y1)) {
			return true;
		}
		return false;

	}

	/**
	 * Result lies in min..max inclusive. nextInt can be negative, so a negative remainder is
	 * negated. For (5, 10) the remainder is -5..5, becomes 0..5, then 5..10.
	 */
	public static final int randomRange(int min, int max) {
		int rand = random.nextInt() % (max - min + 1);
		if (rand >= 0) {
			rand += min;
		} else {
			rand = -rand + min;
		}
		return rand;
	}

	public static final void playMusic(String fileName, int loops) {
		Class c = instance.getClass();
		// The previous player is stopped and released before a new one is created.
		if (player != null) {
			stopMusic();
		}
		VolumeControl volControl = null;
		try {
			InputStream io = c.getResourceAsStream("/" + fileName + ".mid");
			player = Manager.createPlayer(io, "audio/midi");
			player.prefetch();
			player.setLoopCount(loops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No player could be made, so the game goes on without music.
		if (player == null) {
			return;
		}

		volControl = (VolumeControl) player.getControl("VolumeControl");
		// VolumeControl takes 0..100, so volumeLevel 0..5 spans the range; 3 gives 60.
		volControl.setLevel(volumeLevel * 20);
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the player down its lifecycle: stop if started, deallocate back to REALIZED, then
	 * close. The field is always cleared afterwards.
	 */
	public static final void stopMusic() {
		if (player == null) {
			return;
		}
		try {
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception ex1) {
		}
		if (player.getState() == Player.PREFETCHED) {
			player.deallocate();
		}
		if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
			player.close();
		}
		player = null;
	}

	public static final Image loadImage(String name) {
		if (name == null) {
			return null;
		}
		Image image = null;
		try {
			image = Image.createImage("/" + name);
		} catch (IOException e) {
			System.out.println(name);
			e.printStackTrace();
		}
		return image;

	}

	public static final void clearVector(Vector v) {
		if (v != null) {
			v.removeAllElements();
		}
	}

	/**
	 * line is {x1, y1, x2, y2} with y1 <= y2. Returns where row y crosses it, or null when y is
	 * outside the segment or x outside minX..maxX. For {0,0,10,20} and y 10, x is 5. A level
	 * segment crosses its own row at its start.
	 */
	public static final int[] interpolateOnLine(int[] line, int minX, int maxX, int y) {
		if (y >= line[1] && y <= line[3]) {
			int x = line[3] == line[1] ? line[0] : ((y - line[1]) * (line[2] - line[0])) / (line[3] - line[1]) + line[0];
			if (x >= minX && x <= maxX) {
				int p[] = { x, y };
				return p;
			}
		}
		return null;
	}

	/**
	 * Draws s in rows of wrapLen characters, taking 15 px per character and 20 px per row. The
	 * first row starts at the column of sbIndex.
	 */
	public static final void drawWrappedText(Graphics g, String s, int sbIndex, int curIndex, int startX, int startY, int wrapLen) {
		int indexA = 0;
		int indexY = 0;
		indexA = sbIndex;
		indexY = sbIndex / wrapLen;
		int ind = wrapLen - (sbIndex % wrapLen);
		while (ind <= curIndex) {
			if (indexY == sbIndex / wrapLen) {
				g.drawSubstring(s, indexA, ind, startX + (sbIndex % wrapLen) * 15, startY + indexY * 20, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawSubstring(s, indexA, wrapLen, startX, startY + indexY * 20, Graphics.TOP | Graphics.LEFT);
			}
			indexA = sbIndex + ind;
			ind += wrapLen;
			indexY++;
		}
		if (indexY == sbIndex / wrapLen) {
			g.drawSubstring(s, indexA, curIndex, startX + (sbIndex % wrapLen) * 15, startY + indexY * 20, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawSubstring(s, indexA, wrapLen - (ind - curIndex), startX, startY + indexY * 20, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Redraws img with transform ind onto a new mutable image, which starts white. Every opaque
	 * white pixel is then made fully transparent, so white in the source and any uncovered area
	 * both drop out. Transforms 4 to 7 turn the image a quarter, so the new image swaps width and
	 * height.
	 */
	public static final Image makeMaskedImage(Image img, int ind) {
		int width = img.getWidth(), height = img.getHeight();
		int newWidth = ind >= 4 ? height : width, newHeight = ind >= 4 ? width : height;
		Image imgA = Image.createImage(newWidth, newHeight);
		Graphics g = imgA.getGraphics();
		g.drawRegion(img, 0, 0, width, height, ind, 0, 0, Graphics.TOP | Graphics.LEFT);
		int data[] = new int[(newWidth * newHeight)];
		imgA.getRGB(data, 0, newWidth, 0, 0, newWidth, newHeight);
		for (int i = 0, l = data.length; i < l; ++i) {
			if (data[i] == 0xFFFFFFFF) {
				data[i] = 0x00000000;
			}
		}
		imgA = Image.createRGBImage(data, newWidth, newHeight, true);
		return imgA;
	}
}
