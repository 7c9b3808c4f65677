import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A layer drawn as a grid of tiles, or as filled cells when it has no tile
 * images.
 */
public final class TileLayer {
	public Image[] tiles;
	public int[][] grid;
	/** 瓦片个数 */
	public int cols, rows;
	/** 瓦片大小 */
	public int cellWidth, cellHeight;
	/** 物理坐标 */
	public int pixelX, pixelY;
	/** 显示区域大小 */
	public int clipWidth, clipHeight;

	/**
	 * Creates a new TileLayer object.
	 */
	public TileLayer(int pixelWidth, int pixelHeight, int[][] map,
			Image[] tiles, int tileWidth, int tileHeight, int viewWidth,
			int viewHeight) {
		this.pixelX = pixelWidth;
		this.pixelY = pixelHeight;
		this.clipWidth = viewWidth;
		this.clipHeight = viewHeight;

		this.grid = map;
		cols = map[0].length;
		rows = map.length;
		this.cellWidth = tileWidth;
		this.cellHeight = tileHeight;

		if (tiles != null) {
			this.tiles = tiles;
		}
	}

	public final int getWidth() {
		return cols * cellWidth;
	}

	public final int getHeight() {
		return rows * cellHeight;
	}

	/**
	 * Moves the component horizontally and vertically by the specified amount.
	 * 
	 * @param dx
	 *            amount of horizontal movement
	 * @param dy
	 *            amount of vertical movement
	 */
	public final void translate(int dx, int dy) {
		pixelX += dx;
		pixelY += dy;
	}

	/**
	 * Renders the layer.
	 */
	public final void paint(Graphics g) {
		// Only the columns and rows that fall inside the clip are drawn. With pixelX -40, cells 16
		// px wide and a 240 px clip, columns 2 to 17 are drawn.
		g.setClip(0, 0, clipWidth, clipHeight);
		int mapWidth = pixelX + cols * cellWidth;
		int mapHeight = pixelY + rows * cellHeight;
		// course clip
		int cx = clipWidth;
		int cy = clipHeight;
		// 起始索引
		int s, gcol, grow;
		gcol = 0;
		grow = 0;
		if (pixelX < 0) {
			gcol = (0 - pixelX) / cellWidth;
		}
		if (pixelY < 0) {
			grow = (0 - pixelY) / cellHeight;
		}
		// End index
		int e, ecol, erow;
		ecol = cols - 1;
		erow = rows - 1;
		// When the layer's right edge lies inside the clip, drawing runs to the last column.
		if (cx >= mapWidth) {
			ecol = cols - 1;
		} else {
			e = cx - 1 - pixelX;
			ecol = e / cellWidth;
		}
		if (cy >= mapHeight) {
			erow = rows - 1;
		} else {
			e = cy - 1 - pixelY;
			erow = e / cellHeight;
		}
		s = gcol;
		while (grow <= erow) {
			while (gcol <= ecol) {
				// Without tile images, cells above 0 are filled yellow. With images, cells below 0
				// are skipped and 0 draws tiles[0].
				if (tiles == null) {
					if (grid[grow][gcol] > 0) {
						g.setColor(0xffff00);
						g.fillRect(pixelX + gcol * cellWidth, pixelY + grow
								* cellHeight, cellWidth, cellHeight);
					}
				} else {
					if (grid[grow][gcol] < 0) {
						gcol++;
						continue;
					}
					g.drawImage(tiles[grid[grow][gcol]], pixelX + gcol
							* cellWidth, pixelY + grow * cellHeight,
							Graphics.TOP | Graphics.LEFT);
				}
				gcol++;
			}
			// Each row starts again from the first visible column.
			gcol = s;
			grow++;
		}

	}

}
