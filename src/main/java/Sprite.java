import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

    public int posX;
    public int posY;

    public int stateTime;
    public int offsetX;
    public int offsetY;
    public int hitWidth;
    public int hitHeight;
    public int platform[] = new int[3];
    public int facing;

    public int state;
    public int frameIndex;
    public int moveDir;

    public int moveStep;

    public int speedY;

    public int radius;
    public int maxHealth;
    public int health;
    public boolean active;

    public int damage;
    public Image images[];
    public Image flipImages[];
    public int frames[][][];

    public Sprite(Image aimages[], Image aflipImages[]) {
        images = aimages;
        flipImages = aflipImages;
        state = GameUtil.STATE_RUN;
        stateTime = 0;
        active = true;
    }

    public final void setHitBox(int offx, int offy, int w, int h) {
        offsetX = offx;
        offsetY = offy;
        hitWidth = w;
        hitHeight = h;
    }

    /**
     * The direction check uses moveDir, not facing. With DIR_LEFT only targets at smaller x can
     * be hit, and with DIR_RIGHT only those at larger x. Touching circles count: radii 3 and 4 hit
     * up to a squared distance of 49.
     */
    public final boolean hitsCircle(Sprite target) {
        if (!target.active)
            return false;
        if (moveDir == GameUtil.DIR_LEFT) {
            if (target.posX >= posX)
                return false;
        } else if (moveDir == GameUtil.DIR_RIGHT) {
            if (target.posX <= posX)
                return false;
        }
        // circles are centred one radius above each sprite's position
        int r2 = radius + target.radius;
        int dx = posX - target.posX;
        int dy = target.posY - target.radius - posY + radius;
        if (dx * dx + dy * dy > r2 * r2)
            return false;
        else
            return true;
    }

    public final boolean hitsWithinRange(Sprite target, int range) {
        if (!target.active)
            return false;
        // Only targets level with or ahead count. Ahead means smaller x for DIR_LEFT, which
        // updateBehavior moves toward smaller x, and larger x for DIR_RIGHT.
        if ((facing == GameUtil.DIR_LEFT && target.posX > posX) || (facing == GameUtil.DIR_RIGHT && target.posX < posX))
            return false;
        int dx = posX - target.posX;
        int dy = posY - target.posY;
        if (dx * dx + dy * dy > range * range)
            return false;
        else
            return true;
    }

    /**
     * Hit boxes are bottom-centred: offsetX and offsetY place the middle of the bottom edge
     * relative to the position.
     */
    public final boolean overlapsRect(Sprite target) {
        if (!target.active)
            return false;
        else
            return GameUtil.rectsOverlap(posX + offsetX - hitWidth / 2, posY + offsetY - hitHeight, posX + offsetX + hitWidth / 2, posY + offsetY, target.posX + target.offsetX - target.hitWidth / 2,
                    target.posY + target.offsetY - target.hitHeight, target.posX + target.offsetX + target.hitWidth / 2, target.posY + target.offsetY);
    }

    // returns {tile, tileX, tileY} of the first solid tile under the hit box, or null
    public final int[] findTileHit(TileLayer layer) {
        if (layer == null)
            return null;
        int mapX = layer.pixelX;
        int mapY = layer.pixelY;
        int mapX2 = mapX + layer.getWidth();
        int mapY2 = mapY + layer.getHeight();
        int tw = layer.cellWidth;
        int th = layer.cellHeight;
        int x0 = posX + offsetX - hitWidth / 2;
        int y0 = posY + offsetY - hitHeight;
        int x1 = posX + offsetX + hitWidth / 2;
        int y1 = posY + offsetY;
        // Columns and rows are clamped to the grid where the box passes a map edge. The end uses
        // x1 - 1 so a box ending exactly on a cell boundary stays out of the next cell. With mapX
        // 0, cell width 16, x0 5 and x1 32, it scans columns 0 and 1. A box ending at or before
        // the left or top edge scans nothing.
        int startCol = x0 <= mapX ? 0 : (x0 - mapX) / tw;
        int startRow = y0 <= mapY ? 0 : (y0 - mapY) / th;
        int endCol = x1 >= mapX2 ? layer.cols - 1 : x1 <= mapX ? -1 : (x1 - 1 - mapX) / tw;
        int endRow = y1 >= mapY2 ? layer.rows - 1 : y1 <= mapY ? -1 : (y1 - 1 - mapY) / th;
        for (int row = startRow; row <= endRow; row++)
            for (int col = startCol; col <= endCol; col++) {
                int tile = layer.grid[row][col];
                // Negative cells count as empty. The returned position is the cell's top-left
                // pixel.
                if (tile >= 0)
                    return (new int[] { tile, mapX + col * layer.cellWidth, mapY + row * layer.cellHeight });
            }

        return null;
    }

    public final void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Each frame is a list of {image index, x offset, y offset}. A negative index, or a first
     * image index of -1, draws nothing.
     */
    public final void drawFrame(Graphics g, int index) {
        if (index < 0)
            return;
        int tiles[][] = frames[index];
        if (tiles[0][0] == -1)
            return;
        if (facing == GameUtil.DIR_RIGHT) {
            for (int i = 0; i < tiles.length; i++)
                g.drawImage(images[tiles[i][0]], posX + tiles[i][1], posY + tiles[i][2], 20);

        } else if (facing == GameUtil.DIR_LEFT) {
            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so mirrored parts put their right edge at
            // posX minus the offset and mirror the right-facing layout.
            for (int i = 0; i < tiles.length; i++)
                g.drawImage(flipImages[tiles[i][0]], posX - tiles[i][1], posY + tiles[i][2], 24);

        } else {
            for (int i = 0; i < tiles.length; i++)
                g.drawImage(images[tiles[i][0]], posX + tiles[i][1], posY + tiles[i][2], 20);

        }
    }
}
