/*
 * Plays one new game from level -1. Enemies act, are hurt, die and drop healing, and a thrown shot
 * hurts the hero. Far enemies move between offscreenSprites and activeSprites. The exit loads
 * level 7 and saves, Continue loads that save, a kind-3 shot gets its hit box, and death either
 * reloads the save or leaves. The tests run in name order, each starting where the previous
 * stopped. activeKind returns the first Enemy2 of a kind in activeSprites, or null.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Enemies, items, the exit to level 7 with its save, continue and death, in one new game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	static GameCanvas canvas;
	static Hero hero;

	@BeforeClass
	public static void boot() throws Exception {
		Host.newGame();
		canvas = Host.canvas;
		hero = canvas.player;
	}

	static Enemy2 activeKind(int kind) {
		for (int i = 0; i < canvas.activeSprites.size(); i++) {
			Enemy2 e = (Enemy2) canvas.activeSprites.elementAt(i);
			if (e.kind == kind)
				return e;
		}
		return null;
	}

	@Test
	public void a_enemiesThinkAreHurtDieAndDropHealing() throws Exception {
		Enemy2 walker = activeKind(1);
		assertNotNull(walker);
		// Twenty frames give the walker time to leave STATE_IDLE on its own.
		Host.frames(20);
		assertTrue(walker.state != GameUtil.STATE_IDLE);

		// Placed 30 pixels ahead with 10 health, the walker dies from one 53 swing. With dropType
		// -1 the item it leaves is drawn with barImages[1].
		walker.setPosition(hero.posX + 30, hero.posY);
		walker.dropType = -1;
		walker.health = 10;
		Host.press(53);
		Host.frames(5);
		assertEquals(GameUtil.STATE_DEAD, walker.state);
		Missile item = (Missile) GameCanvas.colSprite.lastElement();
		assertSame(GameCanvas.barImages[1], item.image);

		// Health is set to 10 and the item moved 10 pixels ahead. Two frames walking into it
		// restore maxHealth and take it out of colSprite.
		hero.health = 10;
		item.x = hero.posX + 10;
		item.y = hero.posY;
		Host.hold(-4, 2);
		assertEquals(hero.maxHealth, hero.health);
		assertFalse(GameCanvas.colSprite.contains(item));
		Host.frames(60);
		assertFalse(canvas.activeSprites.contains(walker));
	}

	@Test
	public void b_shotsHurtTheHero() throws Exception {
		Enemy thrower = null;
		// Polls activeProjectiles for up to 15 s for a kind-3 Enemy with a shot in effects. The
		// last match in a scan wins.
		long end = System.currentTimeMillis() + 15000;
		while (thrower == null && System.currentTimeMillis() < end) {
			for (int i = 0; i < canvas.activeProjectiles.size(); i++) {
				Enemy e = (Enemy) canvas.activeProjectiles.elementAt(i);
				if (e.kind == 3 && e.effects.size() > 0)
					thrower = e;
			}
			Thread.sleep(10);
		}
		assertNotNull(thrower);
		Enemy3 shot = (Enemy3) thrower.effects.elementAt(0);
		// hitCooldown 0 lets the hit count. The shot is placed 60 pixels above posY and reaches
		// the hero within four frames.
		hero.hitCooldown = 0;
		int health = hero.health;
		shot.setPosition(hero.posX, hero.posY - 60);
		Host.frames(4);
		assertTrue(hero.health < health);
	}

	@Test
	public void c_farEnemiesAreParkedAndComeBack() throws Exception {
		// Placed 200 pixels into the screen, an offscreen enemy becomes active within two frames.
		// Moved 400 past the hero, it is parked again.
		Enemy2 e = (Enemy2) canvas.offscreenSprites.elementAt(0);
		e.posX = hero.posX - Stage.scrollX + 200;
		Host.frames(2);
		assertTrue(canvas.activeSprites.contains(e));
		e.posX = hero.posX + 400;
		Host.frames(2);
		assertTrue(canvas.offscreenSprites.contains(e));
	}

	@Test
	public void d_theExitLoadsLevelSevenAndSaves() throws Exception {
		// No save exists before the exit. Every active enemy is killed, and while -4 is held
		// hitCooldown is kept at 10 so no hit stops the walk before play leaves state 12.
		assertTrue(canvas.saveStore.isEmpty("save"));
		GameCanvas.stopFlags[0] = 1;
		for (int i = 0; i < canvas.activeSprites.size(); i++)
			((Enemy2) canvas.activeSprites.elementAt(i)).takeDamage(1000, GameUtil.NONE);
		Host.frames(30);
		Host.down(-4);
		long end = System.currentTimeMillis() + 30000;
		while (canvas.state == 12 && System.currentTimeMillis() < end) {
			hero.hitCooldown = 10;
			Thread.sleep(20);
		}
		Host.up(-4);
		assertEquals(-10, canvas.state);
		Host.waitFor(12, 30000);
		Host.frames(8);
		assertEquals(7, GameCanvas.levelId);
		// The hero arrives within 60 pixels of screen x 100. The save records level 7 in entry 0
		// and sword 1 in entry 6.
		assertTrue(Math.abs(hero.posX - Stage.scrollX - 100) < 60);
		int[] save = canvas.saveStore.loadData();
		assertEquals(7, save[0]);
		assertEquals(1, save[6]);
	}

	@Test
	public void e_continueLoadsTheSave() throws Exception {
		Host.press(-6);
		Host.press(-7);
		Host.press(-6);
		assertEquals(11, canvas.state);
		// With a save, disabledIndex is -1 and one -2 from 0 reaches item 1.
		assertEquals(-1, canvas.menu.disabledIndex);
		Host.press(-2);
		assertEquals(1, canvas.menu.selectedIndex);
		Host.press(-5);
		assertEquals(-10, canvas.state);
		Host.waitFor(12, 30000);
		assertEquals(7, GameCanvas.levelId);
		assertEquals(1, hero.swordLevel);
	}

	@Test
	public void ea_aKindThreeShotWalksWithItsHitBox() throws Exception {
		// A forced attack makes the shooter spawn a child shot. Once the shot reaches STATE_WALK
		// and one more frame passes, its hit box is 16 by 10.
		Enemy2 shooter = activeKind(3);
		assertNotNull(shooter);
		shooter.setState(GameUtil.STATE_ATTACK);
		long end = System.currentTimeMillis() + 5000;
		while (shooter.children.isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Enemy3 shot = (Enemy3) shooter.children.elementAt(0);
		while (shot.state != GameUtil.STATE_WALK && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Host.frames(1);
		assertEquals(16, shot.hitWidth);
		assertEquals(10, shot.hitHeight);
	}

	@Test
	public void f_deathAsksThenReloadsTheSaveOrLeaves() throws Exception {
		Host.frames(10);
		Host.killHero();
		// With a save, -6 on the death prompt reloads level 7 at full health. After a second
		// death, -7 goes to the menu and keeps GameUtil.player.
		assertTrue(canvas.message.startsWith("是否从上一个存档继续游戏"));
		Host.press(-6);
		Host.waitFor(12, 30000);
		assertEquals(7, GameCanvas.levelId);
		assertEquals(hero.maxHealth, hero.health);

		Host.frames(10);
		Host.killHero();
		Host.press(-7);
		assertEquals(11, canvas.state);
		assertNotNull(GameUtil.player);
	}
}
