/*
 * Checks shrine 41 and level 23 with the first sword, after first continuing from a save written
 * before the menu opens. The tests run in name order. The first resets the hero to sword 1 on
 * leaving, and the later tests rely on that.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Shrine 41 and level 23 with the first sword, and a save made after an upgrade.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SwordOneTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		Host.start();
		// Written after start but before the menu reads it, so Continue is enabled. Entry 0 holds
		// level 7 and entry 6 holds sword level 2.
		new RecordManager().saveData(new int[] { 7, 0, 100, 190, 1, 0, 2 });
		Host.enterMenu(-7);
		canvas = Host.canvas;
	}

	@Test
	public void a_continuingAfterAnUpgradeRestoresItsHealthAndImages() throws Exception {
		Host.press(-2);
		Host.press(-5);
		Host.waitFor(12, 30000);
		Hero hero = canvas.player;
		assertEquals(2, hero.swordLevel);
		assertEquals(70, hero.health);
		assertEquals(30, hero.images[117].getWidth());
		Host.frames(8);
		Host.toMenuFromPlay();
		// Back to sword 1, so the golden chest in shrine 41 refuses the hero in the next test.
		hero.setSwordLevel(1);
	}

	@Test
	public void b_shrine41RefusesTheGoldenSword() throws Exception {
		Host.numberKeyLevel(51, 41);
		Host.hold(52, 40);
		assertEquals(16, canvas.state);
		assertTrue(canvas.message.startsWith("用黄金之剑无法打开这个箱子"));
		assertEquals(0, canvas.pendingSwordLevel);
		Host.up(-5);
		assertEquals(12, canvas.state);
		Host.toMenuFromPlay();
	}

	@Test
	public void c_level23StrikesItsRouteLetsTheHeroHangAndOnlyShowsTheBoard() throws Exception {
		Host.numberKeyLevel(57, 23);
		Hero hero = canvas.player;
		Enemy2 striker = (Enemy2) canvas.activeSprites.elementAt(0);
		long end = System.currentTimeMillis() + 20000;
		// Waits for the striker to reach its first route point. Its projectile then sits at that
		// point's x.
		while (striker.routeIndex == 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(striker.routeXs[striker.routeIndex - 1], striker.projectileX);

		Host.hold(-4, 60);
		assertEquals(16, canvas.state);
		assertEquals("藤蔓之上的东西在等着我。", canvas.message);
		Host.up(-5);
		assertEquals(12, canvas.state);

		// Walks right until the hero is 392 pixels across the screen, then jumps with 50. Action 3
		// at screen y 190 is the hang.
		Host.down(-4);
		end = System.currentTimeMillis() + 20000;
		while (hero.posX - Stage.scrollX < 392 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Host.up(-4);
		Host.press(50);
		end = System.currentTimeMillis() + 3000;
		while (hero.action != 3 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(3, hero.action);
		assertEquals(190, hero.posY - Stage.scrollY);
	}
}
