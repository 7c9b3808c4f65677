/*
 * Runs a start-up sequence on a MIDP canvas: a splash image, then the splash with an intro image,
 * then a short animation of up to three logos, then hands the display to nextDisplayable. paint
 * picks the stage from the static flags showSplash, showIntro and showLogo. The animation is the
 * frames table, indexed by the static frameIndex that run advances and drawLogo reads. loadImages
 * fills the logo images, and releaseImages drops them after the hand-off.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LogoCanvas extends Canvas implements Runnable{

	public int width,height;
	public MIDlet midlet;
	public Displayable nextDisplayable;
	public static boolean showLogo=true,showSplash=true,showIntro=true;
	public static Image splashImage,introImage,background;
	/**
	 * Both key codes have the same effect in keyPressed.
	 */
	public int skipKeyA=-6,skipKeyB=-7;
	private volatile Thread thread;
	public long lastFrameTime=0L;
	/**
	 * The value is read when the class initialises frames, so every row that uses it holds 0
	 * whatever is assigned later. run also uses the current value as a minimum gap between calls.
	 */
	public static int frameDelay=0;
	public static Image logo51=null,logo52=null;
	public static Image logos[];
	public static int frameIndex=0;
	/**
	 * Base x of the three logo slots; drawLogo adds posX, so slot 1 is centred at 88+35=123.
	 */
	public static int logoSpacingX[]=
		{
			35,88,140
		};
	public static int logoOffsetY[]=
		{
			16,14,5,1,-3,-2,2
		};
	/**
	 * For a slot with selector 5 these are stage codes, not offsets: 18 draws logo51, 15 draws
	 * logos[5], -2 draws logo52 and 0 draws nothing.
	 */
	public static int logoVisibility[]=
		{
			18,15,-2,0
		};
	/**
	 * One row per frame. For slot i, column i*2 picks the image: -1 hides the slot, 5 runs the
	 * staged logo, and 3 and 4 are drawn at slot 0's and slot 2's x. Column i*2+1 is a y offset or
	 * a stage code, and column 6 is the delay in ms that run sleeps, e.g. 500 in the first row and
	 * 1000 in the last.
	 */
	public static int frames[][]=new int[][]{
			{2,logoOffsetY[6],0,logoOffsetY[6],1,logoOffsetY[6],500},
			{2,logoOffsetY[2],0,logoOffsetY[2],1,logoOffsetY[2],frameDelay},
			{2,logoOffsetY[1],0,logoOffsetY[1],1,logoOffsetY[1],frameDelay},
			{2,logoOffsetY[0],0,logoOffsetY[0],1,logoOffsetY[0],frameDelay,2},
			{-1,logoVisibility[0],-1,logoVisibility[0],-1,logoVisibility[0],frameDelay},
			{-1,logoVisibility[0],5,logoVisibility[0],-1,logoVisibility[0],frameDelay},
			{-1,logoVisibility[0],5,logoVisibility[1],-1,logoVisibility[0],frameDelay},
			{-1,logoVisibility[0],5,logoVisibility[2],-1,logoVisibility[0],frameDelay},
			{-1,logoVisibility[0],5,logoVisibility[3],-1,logoVisibility[0],frameDelay},
			{-1,logoVisibility[0],5,logoVisibility[0],-1,logoVisibility[0],frameDelay},
			{-1,logoVisibility[0],5,logoVisibility[1],5,logoVisibility[0],frameDelay,1},
			{-1,logoVisibility[0],5,logoVisibility[2],5,logoVisibility[1],frameDelay},
			{5,logoVisibility[0],5,logoVisibility[3],5,logoVisibility[2],frameDelay},
			{5,logoVisibility[1],5,logoVisibility[0],5,logoVisibility[3],frameDelay},
			{5,logoVisibility[2],5,logoVisibility[1],5,logoVisibility[0],frameDelay},
			{5,logoVisibility[3],5,logoVisibility[2],5,logoVisibility[1],frameDelay},
			{5,logoVisibility[0],5,logoVisibility[3],5,logoVisibility[2],frameDelay},
			{5,logoVisibility[1],5,logoVisibility[0],5,logoVisibility[3],frameDelay},
			{5,logoVisibility[2],2,logoOffsetY[0],5,logoVisibility[0],frameDelay},
			{5,logoVisibility[3],2,logoOffsetY[1],5,logoVisibility[1],frameDelay},
			{5,logoVisibility[0],2,logoOffsetY[2],5,logoVisibility[2],frameDelay},
			{5,logoVisibility[1],2,logoOffsetY[3],5,logoVisibility[3],frameDelay},
			{5,logoVisibility[2],2,logoOffsetY[4],5,logoVisibility[0],frameDelay},
			{5,logoVisibility[3],2,logoOffsetY[5],5,logoVisibility[1],frameDelay},
			{3,logoOffsetY[0],2,logoOffsetY[6],5,logoVisibility[2],frameDelay},
			{3,logoOffsetY[1],2,logoOffsetY[6],5,logoVisibility[3],frameDelay},
			{3,logoOffsetY[2],2,logoOffsetY[6],5,logoVisibility[0],frameDelay},
			{3,logoOffsetY[3],2,logoOffsetY[6],5,logoVisibility[1],frameDelay},
			{3,logoOffsetY[4],2,logoOffsetY[6],5,logoVisibility[2],frameDelay},
			{3,logoOffsetY[5],2,logoOffsetY[6],5,logoVisibility[3],frameDelay},
			{4,logoOffsetY[0],2,logoOffsetY[6],3,logoOffsetY[6],frameDelay},
			{4,logoOffsetY[1],2,logoOffsetY[6],3,logoOffsetY[6],frameDelay},
			{4,logoOffsetY[2],2,logoOffsetY[6],3,logoOffsetY[6],frameDelay},
			{4,logoOffsetY[6],2,logoOffsetY[6],3,logoOffsetY[6],1000}
	};

	public static int posX=35,posY=50;

	public LogoCanvas(){
	}

	/**
	 * Acts only during the intro stage. While showSplash is still true, paint keeps drawing the
	 * splash whatever this sets.
	 */
	public final void keyPressed(int keyCode){
		if (!showIntro){
			return;
		}
		if (keyCode==skipKeyA){
			showLogo=true;
			showIntro=false;
		} else if (keyCode==skipKeyB){
			showLogo=true;
			showIntro=false;
		}
	}

	public final void keyReleased(int keyCode){
	}

	public final void paint(Graphics g){
		// The clip is fixed at 240 by 320. width and height are never assigned in this class.
		g.setClip(0,0,240,320);
		if (showSplash){
			g.setColor(0);
			g.fillRect(0,0,width,height);
			g.drawImage(splashImage,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
		} else if (showIntro){
			g.setColor(0);
			g.fillRect(0,0,width,height);
			g.drawImage(splashImage,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
			g.drawImage(introImage,0,height,Graphics.BOTTOM|Graphics.LEFT);
		} else if (showLogo){
			drawLogo(g);
		} else{
			g.setColor(0);
			g.fillRect(0,0,240,320);
		}
	}

	public final synchronized void stopThread(){
		if (thread!=null){
			thread=null;
		}
	}

	/**
	 * Each call does one frame step: it paints and waits for the paint to finish, sleeps the row's
	 * delay, advances frameIndex, then pads to frameDelay ms since the previous call's timestamp.
	 * The first call only records the time.
	 */
	public final void run(){
		try{
			super.repaint();
			super.serviceRepaints();
			Thread.sleep(frames[frameIndex][6]);
			frameIndex++;
			if (lastFrameTime==0L){
				lastFrameTime=System.currentTimeMillis();
			} else{
				long currentTime=System.currentTimeMillis();
				long elapsedTime=currentTime-lastFrameTime;
				long sleepTime=0L;
				if (elapsedTime<frameDelay){
					sleepTime=frameDelay-elapsedTime;
					Thread.sleep(sleepTime);
				}
				lastFrameTime=System.currentTimeMillis();
			}
			System.out.println(new StringBuffer("index=====").append(frameIndex).toString());
			System.out.println(new StringBuffer("logoInfo.length====").append(frames.length).toString());
			if (frameIndex>=frames.length){
				frameIndex=34;
			}
		} catch (Exception e){
			// switching to the next screen is done in finally
		} finally{
			// finally runs at the end of every call, even after an interrupted sleep. So each call
			// clears the thread and, when nextDisplayable is set, switches the display and drops
			// the images.
			stopThread();
			if (nextDisplayable!=null){
				Display.getDisplay(midlet).setCurrent(nextDisplayable);
				releaseImages();
			}
		}
	}

	/**
	 * Resources are read in order. On the first failure only a message is printed, so the images
	 * after it stay null.
	 */
	public static final void loadImages(){
		try{
			background=Image.createImage("/Log/bg.png");
			Image.createImage("/Log/last.png");
			logos=new Image[6];
			for (int i=0;i<6;i++){
				logos[i]=Image.createImage(new StringBuffer("/Log/logo").append(i).append(".png").toString());
			}
			logo51=Image.createImage("/Log/logo51.png");
			logo52=Image.createImage("/Log/logo52.png");
		} catch (Exception e){
			System.out.println("there is a error when init");
		}
	}

	public final void releaseImages(){
		splashImage=null;
		introImage=null;
		background=null;
		logos=null;
		logo51=null;
		logo52=null;
	}

	/**
	 * Clears the screen to white and draws the background, then reads each slot's selector from
	 * the current row. For example, selector 2 with offset 16 in slot 1 centres logos[2] at x
	 * 88+35=123 and y 16+100+50=166.
	 */
	public static final void drawLogo(Graphics g){
		int h=0;
		try{
			g.setClip(0,0,g.getClipWidth(),g.getClipHeight());
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,240,320);
			g.drawImage(background,0,0,0);
			for (int i=0;i<3;i++){
				if (frames[frameIndex][0+i*2]!=-1){
					h=2;
					int j=logoSpacingX[i];
					if (frames[frameIndex][0+i*2]==3){
						j=logoSpacingX[0];
					} else if (frames[frameIndex][0+i*2]==4){
						j=logoSpacingX[2];
					}
					h=3;
					// logo51 and logo52 are anchored at the top and shifted by logo5Offsets[i]. A
					// stage code of 0 matches no branch, so the slot stays empty for that frame.
					if (frames[frameIndex][0+i*2]==5){
						h=4;
						final int[] logo5Offsets={
							0,-1,-1
						};
						if (frames[frameIndex][1+i*2]==logoVisibility[0]){
							g.drawImage(logo51,j+logo5Offsets[i]+posX,73+posY,Graphics.TOP|Graphics.HCENTER);
						} else if (frames[frameIndex][1+i*2]==logoVisibility[1]){
							g.drawImage(logos[frames[frameIndex][0+i*2]],j+posX,100+posY,Graphics.VCENTER|Graphics.HCENTER);
						} else if (frames[frameIndex][1+i*2]==logoVisibility[2]){
							g.drawImage(logo52,j+logo5Offsets[i]+posX,72+posY,Graphics.TOP|Graphics.HCENTER);
						}
					} else{
						g.drawImage(logos[frames[frameIndex][0+i*2]],j+posX,frames[frameIndex][1+i*2]+100+posY,Graphics.VCENTER|Graphics.HCENTER);
					}
				}
			}
		} catch (Exception e){
			System.out.println(new StringBuffer("drawLogo is bug").append(e).append("bug====").append(h).toString());
		}
	}
}
