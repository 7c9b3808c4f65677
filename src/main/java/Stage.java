/*
 * Holds one level's tile layers and scroll position. The constructor builds a TileLayer for each
 * map array that is not null, and the draw methods paint the background, then the mid layer, then
 * the labels with the front layer over them. scrollBy moves the shared static scroll offsets and
 * clamps them to the map's bounds. It then shifts every layer, enemy, enemy effect and player
 * missile by the amount actually applied, so they stay aligned with the map, and returns the
 * overshoot to the caller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 代表一个关卡. */
public final class Stage {
	public Image background;
	public TileLayer backLayer;
	public TileLayer midLayer;
	public TileLayer frontLayer;
	public TileLayer farLayer; //only paint simple graph 
	public TileLayer nearLayer;//only paint simple graph 
	//基本参数
	public static int scrollX, scrollY;
	/**
	 * Half of the horizontal scroll, used to move the background image at half speed.
	 */
	public int centerX;
	public int mapWidth, mapHeight;
	public int mapType;
	public int viewWidth,viewHeight;
	public int[][] collisionGrid;
	public int[][] extraGrid;
	public Image[] tileImages;
	public MapItem[] labels;

	/** 加载一个地图. */
	public Stage(int startX, int startY, int type, Image[] tileImages,
			int viewWidth,int viewHeight, int[][]backMap, int[][] midMap, int[][] frontMap, int[][] farMap,
			int[][] nearMap, int[][] collisionMap, int[][] extraMap) {
		this.mapType = type;
		scrollX=startX;
		centerX=scrollX/2;
		scrollY=startY;
		this.tileImages = tileImages;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		if(backMap==null)
		{
			// With no back map, the last tile image becomes the background only if it is wider
			// than 100 px. Otherwise no background is drawn.
			if(tileImages[tileImages.length-1].getWidth()>100)
			{
				background=tileImages[tileImages.length-1];
			}
		}
		else
		{
			backLayer = new TileLayer(startX, startY, backMap, tileImages,
					16, 16, viewWidth,viewHeight);
		}
		if (midMap != null) {
			midLayer = new TileLayer(startX, startY, midMap, tileImages,
					16, 16, viewWidth,viewHeight);
		}
		if (frontMap != null) {
			frontLayer = new TileLayer(startX, startY, frontMap,
					tileImages, 16, 16,viewWidth,viewHeight);
		}

		if (farMap != null) {
			// With no tiles, these layers paint their positive cells as filled rectangles.
			farLayer = new TileLayer(startX, startY, farMap, null,
					16, 16, viewWidth,viewHeight);
		}
		if (nearMap != null) {
			nearLayer = new TileLayer(startX, startY, nearMap, null,
					16, 16,viewWidth,viewHeight);
		}
		this.collisionGrid = collisionMap;
		this.extraGrid = extraMap;
		// The map size comes from the mid layer, so midMap must not be null.
		mapWidth=midLayer.getWidth();
		mapHeight=midLayer.getHeight();
	}
	
	// 设置地图要显示的各种标签，目前是显示的公告牌
	public final void setLabels(String[] texts, int[][] targets,
			String[] boardsData) {
		if (texts == null) {
			return;
		}

		// texts, targets and boardsData are parallel arrays. Entry i takes its image from
		// boardsData[i] and four numbers from targets[i].
		labels = new MapItem[texts.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new MapItem(GameUtil.loadImage(boardsData[i]),targets[i][0], targets[i][1], targets[i][2], targets[i][3],texts[i]);
		}
	}

	/**
	 * 绘制地图的背景层. A stage with neither a background image nor a back layer draws none.
	 */
	public final void drawBackground(Graphics graphics) {
		graphics.setClip(0, 0, 240,320);

		if(background!= null){
			// Drawn twice, one view width apart, to cover the screen as it wraps. With centerX
			// -130 and width 240, the copies start at x -130 and 110.
			graphics.drawImage(background, centerX % viewWidth, 0, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(background, centerX % viewWidth + viewWidth, 0,
					Graphics.TOP | Graphics.LEFT);
		}else if(backLayer!=null){
		backLayer.paint(graphics);}
	}

	/**
	 * 绘制地图的主要层
	 */
	public final void drawMidLayer(Graphics graphics) {
		midLayer.paint(graphics);
		graphics.setColor(255,0,0);
		graphics.setColor(255,255,0);
	}

	/**
	 * 绘制地图的标签层
	 */
	public final void drawLabels(Graphics graphics) {
		// 公告牌
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				if(labels[i]!=null)
					labels[i].draw(graphics);
			}
		}
		
		// The front layer is painted after the labels so it covers them.
		if (frontLayer != null) {
			frontLayer.paint(graphics);
		}
	}

	/**
	 * 回收地图占用的资源.
	 */
	public final void releaseResources() {
		backLayer = null;
		frontLayer = null;
		midLayer = null;
		farLayer = null;
		nearLayer = null;
		collisionGrid = null;
		background = null;
		extraGrid = null;
		labels = null;
	}

	/** Move map by offset like dx and dy for translate all image view*/
	public final int[] scrollBy(int dx, int dy, Vector enemyDrops,
			Vector enemies, Vector playerMissiles) {
		int[] mapOffset = new int[2];
		int i,edx=dx,edy=dy;
		scrollX+=dx;
		scrollY+=dy;
		// Example with mapWidth 480 and viewWidth 240: scrollX -10 plus dx 30 gives 20. scrollX
		// becomes 0, layers move by edx 10, and mapOffset[0] holds -20, the overshoot with its
		// sign flipped.
		if(scrollX>0)
		{
			mapOffset[0]=-scrollX;
			edx=dx-scrollX;
			scrollX=0;
		}
		else if(scrollX<-mapWidth+viewWidth)
		{
			// scrollX -230 plus dx -30 gives -260, which is past -240. mapOffset[0] becomes 20,
			// edx -10 and scrollX -240.
			mapOffset[0]=viewWidth-(mapWidth+scrollX);
			edx=dx+mapOffset[0];
			scrollX=-mapWidth+viewWidth;
		}
		if(scrollY>0)
		{
			// Vertically the overshoot keeps dy's sign, unlike the horizontal entry.
			mapOffset[1]=scrollY;
			edy=dy-scrollY;
			scrollY=0;
		}
		else if(scrollY<-mapHeight+viewHeight)
		{
			// Example with mapHeight 400 and viewHeight 320: scrollY -70 plus dy -20 gives -90.
			// edy becomes -10, mapOffset[1] -10 and scrollY -80.
			edy=-mapHeight+viewHeight-scrollY+dy;
			mapOffset[1]=dy-edy;
			scrollY=-mapHeight+viewHeight;
		}
		// Integer halving drops the odd pixel, so over many odd steps centerX can drift from
		// scrollX/2.
		centerX+=edx/2;
		if (backLayer != null) {
			backLayer.translate(edx, edy);
			
		}
		
		this.midLayer.translate(edx, edy);
		if (frontLayer != null) {
			this.frontLayer.translate(edx, edy);
		}

		if (this.farLayer != null) {
			this.farLayer.translate(edx, edy);
		}

		if (this.nearLayer != null) {
			this.nearLayer.translate(edx, edy);
		}
		// 敌人
		for (i = 0; i < enemyDrops.size(); i++) {
			Enemy2 en2;
			en2 = ((Enemy2) enemyDrops.elementAt(i));
			en2.move(edx, edy);
			if (en2.children != null) {
				for (int j = 0; j < en2.children.size(); j++) {
					Enemy3 en3 = ((Enemy3) (en2.children.elementAt(j)));
					en3.move(edx, edy);
				}
			}
		}
		for (i = 0; i < enemies.size(); i++) {
			Enemy enemy = (Enemy) enemies.elementAt(i);
			// Enemies of kind 1 keep their screen place, but their effects still move with the
			// map.
			if (enemy.kind != 1) {
				enemy.move(edx, edy);
			}
			if (enemy.effects != null) {
				for (int j = 0; j < enemy.effects.size(); j++) {
					Enemy3 en3 = ((Enemy3) (enemy.effects.elementAt(j)));
					en3.move(edx, edy);
				}
			}
		}

		// 玩家的导弹
		for (i = 0; i < playerMissiles.size(); i++) {
			((Missile) playerMissiles.elementAt(i)).move(edx, edy);
		}
		
		// Callers get null, not a zero array, when the whole move was applied.
		if (mapOffset[0] == 0 && mapOffset[1] == 0) {
			return null;
		}
		
		return mapOffset;
	}
}
