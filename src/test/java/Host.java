import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the emulator window does, and plays the
 * part of the keypad: keys go to the GameCanvas, and the screen is the last frame the host painted.
 */
public final class Host {
	public static GameCanvas canvas;

	public static void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "Midlet" });
		long end = System.currentTimeMillis() + 20000;
		while ((GameCanvas.midlet == null || GameCanvas.midlet.canvas == null) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		canvas = GameCanvas.midlet.canvas;
	}

	/** Has the host paint the canvas once more, waits for that paint, and returns the screen. */
	public static Image screen() throws Exception {
		canvas.repaint();
		canvas.serviceRepaints();
		return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	public static void press(int keyCode) throws Exception {
		down(keyCode);
		up(keyCode);
	}

	/** Key events go through the host's event queue, as the keypad's do, ordered with paints. */
	public static void down(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		sync();
	}

	public static void up(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		sync();
	}

	/** Waits until the host's event queue has handled everything sent so far. */
	public static void sync() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet)
			return;
		final boolean[] done = new boolean[1];
		Display.getDisplay(GameCanvas.midlet).callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			if (!done[0])
				done.wait(2000);
		}
	}

	/** Waits while the game runs until the canvas is in the state, or fails after the time given. */
	public static void waitFor(int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (canvas.state != state) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + canvas.state + ", waiting for " + state);
			Thread.sleep(20);
		}
	}

	/** Lets the game loop run about n frames of 80 ms. */
	public static void frames(int n) throws Exception {
		Thread.sleep(n * 80L);
	}

	/** Answers the sound prompt and waits for the main menu. */
	public static void toMenu(int soundKey) throws Exception {
		start();
		enterMenu(soundKey);
	}

	public static void enterMenu(int soundKey) throws Exception {
		waitFor(10, 5000);
		while (canvas.loadImages == null || canvas.menu == null)
			Thread.sleep(20);
		press(soundKey);
		waitFor(18, 20000);
		while (MainMenu.itemImages == null)
			Thread.sleep(20);
		press(-5);
		waitFor(11, 2000);
	}

	/** Holds a key down for about n frames. */
	public static void hold(int keyCode, int n) throws Exception {
		down(keyCode);
		frames(n);
		up(keyCode);
	}

	/** From the sound prompt through the intro into level -1, with the arrival text closed. */
	public static void newGame() throws Exception {
		toMenu(-7);
		press(-5);
		waitFor(4, 1000);
		press(-6);
		waitFor(16, 30000);
		up(-5);
		waitFor(12, 1000);
		frames(6);
	}

	/** Starts a level with a number key from the main menu and waits until the hero is free. */
	public static void numberKeyLevel(int keyCode, int level) throws Exception {
		press(keyCode);
		if (canvas.state != -10)
			throw new AssertionError("no loading after key " + keyCode);
		waitFor(12, 30000);
		long end = System.currentTimeMillis() + 30000;
		while ((canvas.flying || GameCanvas.frameCount < 0 || canvas.state != 12) && System.currentTimeMillis() < end) {
			if (canvas.state == 16)
				up(-5);
			Thread.sleep(20);
		}
		if (GameCanvas.levelId != level || canvas.flying)
			throw new AssertionError("level " + GameCanvas.levelId + ", flight " + canvas.flying);
	}

	/** Leaves play for the main menu through the in-game menu. */
	public static void toMenuFromPlay() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while ((canvas.state != 12 || GameCanvas.frameCount < 0 || canvas.flying) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		press(-6);
		press(-7);
		press(-6);
		waitFor(11, 1000);
	}

	/** Takes all the hero's health and waits for the death prompt. */
	public static void killHero() throws Exception {
		canvas.player.hitCooldown = 0;
		canvas.player.takeDamage(1000, GameUtil.NONE);
		waitFor(16, 5000);
	}
}
