import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Missile {
	public int x;
	public int y;
	public Image image;
	public int radius;
	public int kind;
	public int life;

	public Missile(Image image, int kind, int x, int y) {
		this.image = image;
		this.kind = kind;
		this.x = x;
		this.y = y;

		// Kinds 0 and 1 differ only in life. Kind 2 keeps life 0, and any other kind also keeps
		// radius 0.
		if (kind == 0) {
			radius = 5;
			life = 10;
		} else if (kind == 1) {
			radius = 5;
			life = 100;
		} else if (kind == 2) {
			radius = 10;
		}
	}

	/**
	 * Applies raw deltas.
	 */
	public final void move(int dir, int ver) {
		x += dir;
		y += ver;
	}

	public final void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
