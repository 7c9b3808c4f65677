/*
 * Holds one placed map image and draws it shifted by Stage.scrollX and scrollY, anchored
 * bottom-left so y marks its bottom edge. Nothing is drawn when image is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapItem {
	public int height;
	public int x;
	public int y;
	public int layer;
	public String name;
	public boolean visible;
	public Image image;

	public MapItem(Image image, int x, int y, int layer, int height, String name) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.layer = layer;
		this.height = height;
		this.name = name;
		visible = true;
	}

	public final void draw(Graphics g) {
		if (image != null)
			g.drawImage(image, x + Stage.scrollX, y + Stage.scrollY,
					Graphics.BOTTOM | Graphics.LEFT);
	}
}
