/*
 * Starts levels from the main menu with number keys, then checks both sword upgrades, the save
 * made on reaching level 7, and the ending. The tests run in name order on one MIDlet. Each leaves
 * through Host.toMenuFromPlay so that the next number key is pressed on the menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The number-key level starts, both sword upgrades, the save after them and the ending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShrineTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() throws Exception {
		Host.toMenu(-7);
		canvas = Host.canvas;
	}

	@Test
	public void a_keyOneOpensShrine31AndTheUpgradeGivesSwordTwo() throws Exception {
		// Key 49 opens level 31. Holding 52 for 40 frames reaches the chest, whose text sets
		// pendingSwordLevel to 2.
		Host.numberKeyLevel(49, 31);
		Hero hero = canvas.player;
		Host.hold(52, 40);
		assertEquals(16, canvas.state);
		assertEquals("神坛上放着一个箱子。", canvas.message);
		assertEquals(2, canvas.pendingSwordLevel);
		Host.up(-5);
		// Closing the text enters state 6 for the upgrade. Afterwards health is 70, image 117 is
		// 30 wide, and the pending level is back to 0.
		assertEquals(6, canvas.state);
		Host.waitFor(12, 10000);
		assertEquals(2, hero.swordLevel);
		assertEquals(70, hero.health);
		assertEquals(30, hero.images[117].getWidth());
		assertEquals(0, canvas.pendingSwordLevel);
	}

	@Test
	public void b_theSaveAtLevelSevenKeepsSwordTwo() throws Exception {
		// Holding -4 for 120 frames takes the exit to level 7. Entry 6 of the save keeps sword
		// level 2.
		Host.hold(-4, 120);
		Host.waitFor(12, 30000);
		assertEquals(7, GameCanvas.levelId);
		int[] save = canvas.saveStore.loadData();
		assertEquals(2, save[6]);
		Host.frames(8);
		Host.toMenuFromPlay();
	}

	@Test
	public void c_keyThreeOpensShrine41AndSwordTwoBecomesThree() throws Exception {
		Host.numberKeyLevel(51, 41);
		Host.hold(52, 40);
		assertEquals("神坛上放着一个金色的箱子。", canvas.message);
		assertEquals(3, canvas.pendingSwordLevel);
		Host.up(-5);
		Host.waitFor(12, 10000);
		assertEquals(3, canvas.player.swordLevel);
		assertEquals(100, canvas.player.health);
		Host.frames(4);
		Host.toMenuFromPlay();
	}

	@Test
	public void d_keySevenOpensLevel23WhereTheBoardEndsTheGame() throws Exception {
		Host.numberKeyLevel(55, 23);
		// Level 23 parks no sprites, and its first active sprite is a kind-3 Enemy2. Reaching the
		// board ends the game through state 14 and returns to the menu with frameDelay at 80 ms.
		assertEquals(0, canvas.offscreenSprites.size());
		Enemy2 striker = (Enemy2) canvas.activeSprites.elementAt(0);
		assertEquals(3, striker.kind);
		Host.hold(-4, 60);
		Host.waitFor(14, 20000);
		Host.waitFor(11, 120000);
		assertEquals(0, canvas.menu.page);
		assertEquals(80L, GameCanvas.frameDelay);
	}
}
