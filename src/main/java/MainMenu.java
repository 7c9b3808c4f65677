/*
 * Draws and drives the title menu and its subpages. The page index picks what paint draws,
 * handleKey moves the highlighted item and changes the volume, and enterPage and reset switch
 * between the menu and a subpage. The constructor loads the border images and then calls
 * loadResources, which fills the title frames and intro text that releaseResources drops again.
 * loadMenuImages fills the static item images on its own and must run before page 0 is painted.
 * The help and about pages share scrollY, and the volume level lives in GameUtil.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public final class MainMenu {
	
	public Image[] menuFrames;
	public Image[] borderImages;
	public Image[] titleImages;
	
	/**
	 * 0 is the main menu. Otherwise enterPage sets it to selectedIndex + 1, which gives 1..7 with
	 * seven items.
	 */
	public int page;
	public int screenWidth, screenHeight;
	public int selectedIndex;
	public int itemCount;
	public static Image[] selectedImages;
	public static Image[] itemImages;
	/**
	 * handleKey's up and down steps skip this index. -1 matches no item, so nothing is skipped.
	 */
	public int disabledIndex; 
	
	public String introText;
	/**
	 * Top of the help text. It starts at 60, the same y as the help page's clip top, so the
	 * heading sits right at the visible edge.
	 */
	public int scrollY = 60;

	public MainMenu(int width, int height) {
		TileMapLoader loader = new TileMapLoader();
		borderImages = new Image[4];
		loader.loadImages(borderImages, "kuang.c", 0, borderImages.length);
		itemCount = 7;
		disabledIndex = -1;
		this.screenWidth = width;
		this.screenHeight = height;
		// Level 3 on the 0..5 scale, which handleKey later turns into 60 on the volume control.
		GameUtil.volumeLevel=3;        //默认音量
		loadResources();
	}
	
	/**
	 * loadResources must run again before page 0 or the help page is painted, since both read
	 * these fields.
	 */
	public final void releaseResources() {
		menuFrames = null;
		titleImages = null;
		introText = null;
	}

	public final void loadResources() {
		TileMapLoader loader = new TileMapLoader();
		menuFrames = new Image[12];
		loader.loadImages(menuFrames, "menu.c", 0, menuFrames.length);
		titleImages = new Image[8];
		loader.loadImages(titleImages, "title.c", 0, titleImages.length);
		introText="老国王在风雨之夜性情大变，王子被认为企图篡位并被赶出宫殿。" +
				"之后的每个夜晚，宫殿里总会传出恐怖嚎叫。" +
				"流浪的王子得到神的昭示，获得一把黄金之剑。" +
				"他决定独自返回宫殿，迎接命中注定的挑战。" +
				"个中一切秘密，玩家来揭晓吧。";
	}

	public final void drawFrame(Graphics g) {
		g.setColor(3083776);
		// A 124x150 panel centered on the screen. The side borders, centered at ±67, sit just
		// outside its ±62 edges.
		g.fillRect(screenWidth / 2 - 62, screenHeight / 2 - 75, 124, 150);
		// using border images draw frame
		g.drawImage(borderImages[0], screenWidth / 2,
				screenHeight / 2 - borderImages[3].getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(borderImages[1], screenWidth / 2,
				screenHeight / 2 + borderImages[3].getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(borderImages[2], screenWidth / 2 - 67, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(borderImages[3], screenWidth / 2 + 67, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void loadMenuImages() {
		try {
			
			// Both arrays are static, so every MainMenu shares them. An image that fails to load
			// ends the loop and leaves the later slots null.
			selectedImages = new Image[7];
			itemImages = new Image[7];
			for (int i = 0; i < 7; i++) {
				selectedImages[i] = Image
						.createImage("/menu/menu" + i + ".png");
				itemImages[i] = Image.createImage("/menu/men" + i + ".png");
			}
		} catch (Exception e) {
			System.out.println("initMenu===" + e);
		}
	}

	public final void paint(Graphics g) {
		try {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			switch (page) {
			case 0://main menu
				g.drawImage(titleImages[0], 0, -GameUtil.zero, 0);
				drawFrame(g);
				int itemNo=0;
				// Unselected items are bottom-anchored 20 px apart, starting at screenHeight/2 -
				// 53. On a 320 px screen, item 0 ends at y 107 and item 6 at 227.
				for (int i = 0; i < 7; i++) {
					if (i != selectedIndex) {
						g.drawImage(itemImages[i], this.screenWidth / 2, this.screenHeight / 2 - 40 - 3 + i * 20 - 10, Graphics.BOTTOM | Graphics.HCENTER);
					} 
				}

				// The highlighted item is drawn last, in its own slot, using its selected image in
				// place of the plain one.
				g.drawImage(selectedImages[selectedIndex], this.screenWidth / 2, this.screenHeight / 2 - 40 - 3 + selectedIndex * 20 - 10, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 1://new game
				break;
			case 2://continue
				break;
			case 3://controls
				System.out.println("menuCanvas.Paint()");
				break;
			case 4://volume
				drawVolume(g);
				break;
			case 5://help
				// Each paint on this page scrolls 14 px while up or down is held. Scrolling down past 0
				// jumps scrollY back to 60. Scrolling up stops at -500.
				if(GameUtil.upKeyHeld){
					scrollY += 14;
					if (scrollY > 0) {
						scrollY = 60;
					}
				}else if(GameUtil.downKeyHeld){
					System.out.println("KEY_DOWN");
					scrollY -= 14;
					if (scrollY < -500) {
						scrollY = -500;
					}
				}
				drawHelp(g);
				break;
			case 6://about
				drawAbout(g);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void drawVolume(Graphics g) {
		String str="音量设置";
		g.setColor(3877914);	//设置颜色
		g.drawString(str, screenWidth / 2, 58, Graphics.TOP | Graphics.HCENTER);
		g.setColor(8149554);	//设置颜色
		g.drawString(str, screenWidth / 2, 59, Graphics.TOP | Graphics.HCENTER);
		g.setColor(15903574);	//设置颜色
		g.drawString(str, screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
		int y=0;
		// Draws volumeLevel + 1 bars, each 10 px right of the last and 5 px taller, each over two
		// wider rects offset by 1 and 2 px. At level 3 the last inner bar is 4x15 at (120, 105).
		// Bar 0 has zero inner height, so only its outlines show.
		for(int i=0;i<GameUtil.volumeLevel+1;i++){
			g.setColor(3877914);	//设置颜色
			g.fillRect(90+i*5*2-2, 120-5*i-2, 8, 5*i+2);
			g.setColor(8149554);	//设置颜色
			g.fillRect(90+i*5*2-1, 120-5*i-1, 6, 5*i+1);
			g.setColor(15903574);	//设置颜色
			g.fillRect(90+i*5*2, 120-5*i, 4, 5*i);
		}
		
	}

	public final void drawHelp(Graphics g) {
		// The clip and fill assume a 240x320 screen whatever screenWidth is. The clip top of 60
		// hides text scrolled above it.
		g.setClip(0, 60, 240,320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(255, 255, 255);
		int y=0;
		int strlength=0;
		g.drawString("游戏介绍:", this.screenWidth / 2, scrollY, Graphics.TOP
				| Graphics.HCENTER);
		int smallFontWidth = GameCanvas.smallFont.charWidth('大');
		//处理游戏说明
		String sub;
		// Splits the intro into 13-character rows, drawn 22 px apart below the heading. When the
		// length is an exact multiple of 13, the last row is an empty string, and end is clamped
		// so no substring runs past the text.
		int times = introText.length()/13+1;
		for(int c=0;c<times;c++){
			int end = (c + 1) * 13;
			if(end > introText.length())
				end = introText.length();
			sub = introText.substring(c * 13, end);
			// Anchor 0 is top-left, so x moves left by half the width of 13 wide characters,
			// measured from one, to center a full row.
			g.drawString(sub, this.screenWidth / 2-smallFontWidth*13/2, scrollY+22*(c+1), 0);
		}
		
		// Leaves one blank row after the intro rows and heading. With 8 intro rows, the controls
		// heading lands at scrollY + 220.
		y+=22*(times+2);
		g.drawString("操作方法:", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键1：向左前跳跃", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键2：", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("向上跳跃/下蹲后站立", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键3：向右前跳跃", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键4：向左移动", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键5：攻击", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键6：向右移动", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键7：", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("下蹲时向左滚动", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键8：下蹲", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("按键9：", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);			
		y+=22;
		g.drawString("下蹲时向右滚动", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("左软键：", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("确定/返回主菜单", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("右软键：取消", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);

	}

	private void drawAbout(Graphics g) {
		g.setColor(255, 255, 255);
		int y=0;
		// scrollY is forced to 0 on every paint, so the about page never scrolls. reset sets it
		// back to 60 when leaving.
		scrollY=0;
		g.drawString("神魔杀", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("开发商：", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("示例游戏工作室", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("代理商：", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("样例发行社", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("客服电话", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("000-00000000", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("support@studio.example", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("www.studio.example", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);
		y+=22;
		g.drawString("wap.studio.example", this.screenWidth / 2, scrollY+y, Graphics.TOP
				| Graphics.HCENTER);

	}

	/**
	 * 用于逻辑部分处理key事件
	 * @param keyCode
	 */
	public final void handleKey(int keyCode) {
		// Up and down move the selection on every page, not just page 0. Stepping up from 0 with
		// disabledIndex -1 first hits -1, which equals disabledIndex and drops to -2, then wraps
		// to itemCount - 1.
		if (keyCode == GameUtil.DIR_UP) {
			selectedIndex--;
			while (selectedIndex == disabledIndex || selectedIndex < 0) {
				if (selectedIndex == disabledIndex)
					selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = itemCount - 1;
			}
		} else if (keyCode == GameUtil.DIR_DOWN) {// 下
			System.out.println("Tools.DRT_DOWN)");
			selectedIndex++;
			System.out.println("CurItem5654======="+selectedIndex);
			System.out.println("grayItem========"+selectedIndex);
			System.out.println("ItemNum========"+itemCount);
			// Stepping past itemCount - 1 wraps to 0, and a disabled index is stepped over. The
			// loop ends once the index is neither.
			while (selectedIndex == disabledIndex
					|| selectedIndex > itemCount - 1) {
				if (selectedIndex == disabledIndex)
					selectedIndex++;
				if (selectedIndex > itemCount - 1)
					selectedIndex = 0;
			}
		}else if(keyCode==GameUtil.DIR_RIGHT||keyCode==GameUtil.DIR_LEFT){//音乐
			System.out.println("yinyue");
			System.out.println("page====="+page);
			// Volume changes only on page 4. Right raises and left lowers the level, clamped to
			// 0..5. The level times 20 gives the 0..100 VolumeControl scale, so level 3 sets 60.
			if(page==4){// volume page
				System.out.println("why");
				// With no player the level stays unchanged, because the return comes before the
				// level is touched.
				if(GameUtil.player==null)return;
				VolumeControl volumeControl=(VolumeControl)GameUtil.player.getControl("VolumeControl");
				if(keyCode==GameUtil.DIR_RIGHT){
					GameUtil.volumeLevel++;
					if(GameUtil.volumeLevel>5)GameUtil.volumeLevel=5;
				}else{
					GameUtil.volumeLevel--;
					if(GameUtil.volumeLevel<0)GameUtil.volumeLevel=0;
				}
				volumeControl.setLevel(GameUtil.volumeLevel*20);    //左右键调节音量
			}
		}
	}

	public final int enterPage() {
		// Item i opens page i + 1. The last item, 6, gives page 7, which paint's switch has no
		// case for, so nothing is drawn there.
		page = selectedIndex + 1;
		return page;
	}

	/**
	 * Returns to the main menu with scrollY 60, where the help page starts. On page 0 it does
	 * nothing, so scrollY is kept.
	 */
	public final void reset() {
		if (page == 0) {
			return;
		}
		page = 0;
		scrollY = 60;
	}
}
