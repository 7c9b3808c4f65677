/*
 * Starts the game: the constructor builds the GameCanvas with this MIDlet, startApp shows it, and
 * quit ends the application through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet {
	public GameCanvas canvas;

	public Midlet() {
		canvas = new GameCanvas(this);
	}

	public final void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	public final void quit() {
		notifyDestroyed();
	}
}
