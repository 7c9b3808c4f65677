import javax.microedition.lcdui.Image;

/**
 * Images, mirrored images and frames loaded for one sprite set id; LoadThread keeps the sets a new
 * level still needs.
 */
public final class SpriteSet {
	public int id;
	public Image[] images;
	public Image[] flipped;
	public int[][][] frames;

	public SpriteSet(int id, Image[] images, Image[] flipped, int[][][] frames) {
		this.id = id;
		this.images = images;
		this.flipped = flipped;
		this.frames = frames;
	}
}
