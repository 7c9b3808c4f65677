/*
 * Drives one MIDlet in MicroEmulator from boot through the sound prompt, logos, loading, title,
 * main menu pages and exit prompt, and each test continues from the state the previous one left.
 * Name-ascending order makes the a_ to d_ prefixes the run order, so no test can run alone or be
 * moved. Keys go through Host, which waits for the event queue, so a state read right after a
 * press already shows its effect.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The screens before play, in the order a player meets them: one MIDlet for the whole class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
	/**
	 * Shared by every test and set once in boot.
	 */
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		Host.start();
		canvas = Host.canvas;
		// State 10 comes first, but the load images and menu can appear after it, so they are
		// polled before test a reads them.
		Host.waitFor(10, 5000);
		while (canvas.loadImages == null || canvas.menu == null)
			Thread.sleep(20);
	}

	@Test
	public void a_soundPromptYesTurnsMusicOnAfterTheLogos() throws Exception {
		Image[] loaded = canvas.loadImages;
		Host.frames(3);
		// Three frames on the prompt must not reload the load images: the same array object is
		// still there.
		assertSame(loaded, canvas.loadImages);
		Image prompt = Host.screen();
		assertEquals(0xC83C28, Host.pixel(prompt, 120, 60));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Output is captured across the logos so the check below can confirm that no "drawLogo is
		// bug" message was printed.
		System.setOut(new PrintStream(log, true));
		Host.press(-6);
		// The answer switches to state 999 at once, but the player is only made by the time state
		// 998 is reached.
		assertEquals(999, canvas.state);
		assertNull(GameUtil.player);
		Host.waitFor(998, 20000);
		Host.screen();
		// Restored before the asserts, so a failure cannot leave System.out redirected.
		System.setOut(out);
		assertEquals(-1, log.toString().indexOf("drawLogo is bug"));
		assertNotNull(GameUtil.player);
		assertEquals(5, GameUtil.volumeLevel);
	}

	@Test
	public void b_loadingThenTitleThenAnyKeyOpensTheMenu() throws Exception {
		Host.waitFor(18, 5000);
		while (MainMenu.itemImages == null)
			Thread.sleep(20);
		assertEquals(0xC8A028, Host.pixel(Host.screen(), 120, 248));
		Host.press(48);
		assertEquals(11, canvas.state);
		// A fresh start with no save shows disabledIndex 0. WorldTest sees -1 once a save exists.
		assertEquals(0, canvas.menu.disabledIndex);
	}

	@Test
	public void c_menuMovesSkippingContinueAndOpensEachPage() throws Exception {
		MainMenu menu = canvas.menu;
		// Starting from 0, one -2 lands on 2, so item 1 is skipped while disabled. A -1 from 2
		// skips it the same way back to 0.
		Host.press(-2);
		assertEquals(2, menu.selectedIndex);
		Host.press(-1);
		assertEquals(0, menu.selectedIndex);
		// Key 56 also moves down: two presses from 0 reach 3.
		Host.press(56);
		Host.press(56);
		assertEquals(3, menu.selectedIndex);

		Host.press(-5);
		assertEquals(4, menu.page);
		// On page 4 the pixel at (142, 110) is dark at volume 4 and lit at 5.
		Host.press(-3);
		assertEquals(4, GameUtil.volumeLevel);
		assertEquals(0, Host.pixel(Host.screen(), 142, 110));
		Host.press(54);
		assertEquals(5, GameUtil.volumeLevel);
		assertEquals(15903574, Host.pixel(Host.screen(), 142, 110));
		Host.press(-7);
		assertEquals(0, menu.page);

		Host.press(-2);
		Host.press(-2);
		Host.press(53);
		assertEquals(6, menu.page);
		// scrollY is forced to 60 to leave room to scroll up. A drop after holding -2 for two
		// frames shows that a held key scrolls across frames.
		menu.scrollY = 60;
		Host.down(-2);
		Host.frames(2);
		Host.up(-2);
		assertTrue(menu.scrollY < 60);
		Host.press(-7);

		Host.press(-2);
		Host.press(-5);
		assertEquals(7, menu.page);
		Host.press(-7);

		// Item 2 opens no page: the menu stays on page 0 in state 11.
		menu.selectedIndex = 2;
		Host.press(-5);
		assertEquals(0, menu.page);
		assertEquals(11, canvas.state);
	}

	@Test
	public void d_exitAsksThenMoreGamesQuits() throws Exception {
		// Item 6 asks first (state 13). A -7 declines and returns to page 0, then -5 and -6 accept
		// and reach state 997.
		canvas.menu.selectedIndex = 6;
		Host.press(-5);
		assertEquals(13, canvas.state);
		Host.press(-7);
		assertEquals(11, canvas.state);
		assertEquals(0, canvas.menu.page);
		Host.press(-5);
		Host.press(-6);
		assertEquals(997, canvas.state);
		assertSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
		// Sent without Host's queue wait, since the MIDlet is leaving. The loop polls at most 100
		// times, 20 ms apart, for it to be replaced.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-7);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == GameCanvas.midlet; i++)
			Thread.sleep(20);
		assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
