/*
 * Plays a new game on level -1 with the keys: the intro, the arrival text, camera and movement
 * keys, attacks, a hard landing, a sign board, help and the in-game menu, a pause when hidden,
 * death with no save, a jump at the left end, and leaving for the menu. The tests run in name
 * order and share canvas and hero, each starting where the last stopped. The aa_, fa_ and fb_
 * tests fall between their neighbours by sorting. The last test builds a bare Stage outside play.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game on level -1, played through the keys in the order a player would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static GameCanvas canvas;
	/**
	 * Taken once play starts. Later tests keep this Hero even after the level reloads on death.
	 */
	static Hero hero;

	@BeforeClass
	public static void boot() throws Exception {
		Host.toMenu(-7);
		canvas = Host.canvas;
	}

	@Test
	public void a_newGameTellsTheIntroThenOpensLevelMinusOne() throws Exception {
		Host.press(-5);
		assertEquals(4, canvas.state);
		Host.press(-5);
		assertEquals(1, canvas.storyStep);
		Host.press(-6);
		assertEquals(-10, canvas.state);
		// State -10 is loading. The arrival text then holds play in state 16 until -5 is released,
		// which also clears message.
		Host.waitFor(16, 30000);
		assertEquals(-1, GameCanvas.levelId);
		assertTrue(canvas.message.startsWith("我回到了熟悉的宫殿"));
		Host.up(-5);
		assertEquals(12, canvas.state);
		assertNull(canvas.message);
		hero = canvas.player;
		Host.frames(6);
		assertEquals(GameUtil.STATE_RUN, hero.state);
	}

	@Test
	public void aa_theCameraScrollEndsWhenTheHeroAlreadyStandsOnItsLine() throws Exception {
		assertEquals(GameUtil.DIR_RIGHT, hero.facing);
		// With the hero already on heroViewX, a scroll flag set by hand must clear within three
		// frames instead of waiting on a zero distance.
		hero.posX = GameUtil.heroViewX;
		GameCanvas.scrolling = true;
		Host.frames(3);
		assertFalse(GameCanvas.scrolling);
	}

	@Test
	public void b_keysWalkJumpCrouchRollAndSwing() throws Exception {
		// Holding -4 for 12 frames moves scrollX below its start while the hero stays at heroViewX
		// on screen and still faces right. Only 52 turns it left.
		int scroll = Stage.scrollX;
		Host.hold(-4, 12);
		assertTrue(Stage.scrollX < scroll);
		Host.frames(4);
		assertEquals(GameUtil.heroViewX, hero.posX);
		assertEquals(GameUtil.DIR_RIGHT, hero.facing);
		Host.hold(52, 2);
		assertEquals(GameUtil.DIR_LEFT, hero.facing);

		// Key 50 starts a jump in STATE_FALL with no sideways direction. Twelve frames cover the
		// arc back to running.
		Host.press(50);
		assertEquals(GameUtil.STATE_FALL, hero.state);
		assertEquals(GameUtil.NONE, hero.moveDir);
		Host.frames(12);
		assertEquals(GameUtil.STATE_RUN, hero.state);

		// Key 56 gives action 4 and 50 then gives action 1. Two more 56 presses leave the hero
		// idle, and it runs again within four frames.
		Host.press(56);
		assertEquals(4, hero.action);
		Host.press(50);
		assertEquals(1, hero.action);
		Host.press(56);
		Host.press(56);
		assertEquals(GameUtil.STATE_IDLE, hero.state);
		Host.frames(4);
		assertEquals(GameUtil.STATE_RUN, hero.state);

		Host.press(56);
		// Measured on screen, posX minus scrollX, because the camera may follow the hero while it
		// moves in STATE_DASH.
		int x = hero.posX - Stage.scrollX;
		Host.press(57);
		assertEquals(GameUtil.STATE_DASH, hero.state);
		Host.frames(6);
		assertEquals(GameUtil.STATE_RUN, hero.state);
		assertTrue(hero.posX - Stage.scrollX != x);
		Host.press(50);

		Host.press(53);
		assertEquals(GameUtil.STATE_ATTACK, hero.state);
		// A second 53 during the swing sets charging. Twenty-five frames let the charged attack
		// finish.
		Host.press(53);
		assertTrue(hero.charging);
		Host.frames(25);
		assertEquals(GameUtil.STATE_RUN, hero.state);
	}

	@Test
	public void c_aLongFallLandsHardAndTheHudShowsHealth() throws Exception {
		int health = hero.health;
		// The HUD health bar is red at (41, 30) before the fall.
		assertEquals(0xE60000, Host.pixel(Host.screen(), 41, 30));
		// Lifting the hero 150 pixels makes the fall long enough for STATE_HARD_LAND, which costs
		// exactly 4 health. The state is brief, so it is polled every 10 ms.
		hero.posY -= 150;
		hero.startFall(false);
		Host.waitFor(12, 1000);
		long end = System.currentTimeMillis() + 3000;
		while (hero.state != GameUtil.STATE_HARD_LAND && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(GameUtil.STATE_HARD_LAND, hero.state);
		assertEquals(health - 4, hero.health);
		Host.frames(8);
	}

	@Test
	public void d_walkingIntoTheBoardShowsItsText() throws Exception {
		// Sixty frames holding 52 reach the board, whose text stops play in state 16.
		Host.hold(52, 60);
		assertEquals(16, canvas.state);
		assertEquals("宫殿的大门早已破败。", canvas.message);
		Host.up(-5);
		assertEquals(12, canvas.state);
	}

	@Test
	public void e_helpAndTheInGameMenu() throws Exception {
		Host.press(-7);
		assertEquals(15, canvas.state);
		Host.press(-2);
		// Help starts at scrollY 60. One -2 takes it to 46 and one -1 back, so each press moves
		// 14.
		assertEquals(46, canvas.menu.scrollY);
		Host.press(-1);
		assertEquals(60, canvas.menu.scrollY);
		Host.press(-6);
		assertEquals(12, canvas.state);

		Host.press(-6);
		assertEquals(19, canvas.state);
		// Volume is set to 3 so that both -4 and -3 have room to change it.
		GameUtil.volumeLevel = 3;
		Host.press(-4);
		assertEquals(4, GameUtil.volumeLevel);
		Host.press(-3);
		assertEquals(3, GameUtil.volumeLevel);
		Host.press(-7);
		// A -7 moves the in-game menu to item 1. Another -7 and then -6 bring back state 12.
		assertEquals(1, canvas.menuIndex);
		Host.press(-7);
		Host.press(-6);
		assertEquals(12, canvas.state);
	}

	@Test
	public void f_hidingTheCanvasWhileMusicPlaysPauses() throws Exception {
		Display display = Display.getDisplay(GameCanvas.midlet);
		// Showing a Form hides the canvas. On return the game is paused in state 9 with 12 kept in
		// prevState, and -6 resumes it.
		display.setCurrent(new Form("call"));
		Host.frames(3);
		display.setCurrent(canvas);
		Host.frames(3);
		assertEquals(9, canvas.state);
		assertEquals(12, canvas.prevState);
		Host.press(-6);
		assertEquals(12, canvas.state);
	}

	@Test
	public void fa_deathWithoutASaveStartsLevelMinusOneAgain() throws Exception {
		// With no save, -6 on the death prompt reloads level -1 at full health. Its arrival text
		// shows again and is closed.
		Host.killHero();
		Host.press(-6);
		assertEquals(-10, canvas.state);
		Host.waitFor(12, 30000);
		assertEquals(-1, GameCanvas.levelId);
		assertEquals(hero.maxHealth, hero.health);
		Host.waitFor(16, 2000);
		Host.up(-5);
		Host.frames(4);
	}

	@Test
	public void fb_aForwardJumpAtTheLeftEndLandsOnTheFloor() throws Exception {
		// The first 49 brings up a text that is closed before the real jump. The second 49 ends
		// after 12 frames running at screen y 224.
		Host.press(49);
		Host.waitFor(16, 2000);
		Host.up(-5);
		Host.frames(4);
		Host.press(49);
		Host.frames(12);
		assertEquals(GameUtil.STATE_RUN, hero.state);
		assertEquals(224, hero.posY - Stage.scrollY);
		Host.waitFor(16, 2000);
		Host.up(-5);
	}

	@Test
	public void g_confirmingReturnToMenuLeavesPlay() throws Exception {
		// The keys -6, -7, -6 confirm the return. Leaving play clears the map's midLayer.
		Host.press(-6);
		Host.press(-7);
		Host.press(-6);
		assertEquals(11, canvas.state);
		assertNull(canvas.map.midLayer);
	}

	@Test
	public void h_aStageWithoutBackMapOrBackdropDrawsNoBackground() throws Exception {
		// A Stage with no back map and no backdrop must draw nothing and leave background null.
		Image[] tiles = { Image.createImage(16, 16) };
		Stage stage = new Stage(0, 0, 1, tiles, 240, 208, null, new int[][] { { 0 } }, null, null, null, new int[0][], new int[0][]);
		stage.drawBackground(Image.createImage(240, 320).getGraphics());
		assertNull(stage.background);
	}
}
