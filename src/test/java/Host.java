import javax.microedition.lcdui.Image;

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

	/** Lets the host paint a few frames and returns the last screen it drew. */
	public static Image screen() throws Exception {
		frames(3);
		return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	public static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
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
}
