/*
 * Drives one enemy through a timed script. The constructor picks a schedule of tick/state pairs
 * for each kind, along with a period and damage, and spawn places the enemy and sets its starting
 * tick. Each update advances tick and applies the next due schedule row through setState. It then
 * moves the enemy or attacks according to state, and calls advanceFrame to choose the image from
 * state and stateTime. Attacks of kinds 1, 3 and 4 add Enemy3 objects to effects; update steps and
 * prunes them, and render draws them above the enemy.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite {
	/**
	 * Values 1 to 5 select every per-kind branch below: schedule, images, hit boxes and movement.
	 */
	public int kind;
	/**
	 * Holds the Enemy3 objects spawned by attacks. It is created only for kinds 1, 3 and 4 and
	 * stays null otherwise, which update and render check before use.
	 */
	public Vector effects;
	/**
	 * Read only by spawn, to stagger kinds 2 and 4; nothing in this class assigns it.
	 */
	public int spawnIndex;
	/**
	 * Each row is {tick, state}; when tick equals the first value of row step, that state is
	 * applied and step moves on. The closing 10000 lies beyond every period set here, so it is
	 * never reached and step stays in range.
	 */
	public int[][] schedule;
	/**
	 * Counts updates since the schedule last restarted; spawn may start it negative to delay the
	 * first row.
	 */
	public int tick;
	/**
	 * Once tick passes this value, tick and step return to 0 and the schedule loops. Kind 5 uses
	 * -1, so tick is reset on every update and its single row never fires; that kind changes state
	 * only by its distance to the hero.
	 */
	public int period;
	/**
	 * Index of the next schedule row, reset together with tick.
	 */
	public int step;

	public Enemy(Image[] images, Image[] rightImages, int kind, int[][][] act) {
		super(images, rightImages);
		this.kind = kind;
		this.frames = act;
		if (this.kind == 1) {
			effects = new Vector();

			// Only kind 1 has a walk row, and update moves posX by moveStep only in the walk
			// state.
			moveStep = 6;
			// Over each loop kind 1 walks from tick 1 and runs from 8. It attacks from 20 to 23
			// and runs from 24, and at 30 it turns round through update's step 4 check and walks
			// back.
			schedule = new int[][] { { 1, GameUtil.STATE_WALK },
					{ 8, GameUtil.STATE_RUN }, { 20, GameUtil.STATE_ATTACK },
					{ 24, GameUtil.STATE_RUN }, { 30, GameUtil.STATE_WALK },
					{ 10000, GameUtil.STATE_RUN }, };
			period = 100;
		} else if (this.kind == 2) {
			// Kind 2 attacks at tick 1, then re-enters special every 4 ticks from 5 to 20. Each
			// re-entry resets stateTime, so special frames 5 to 8 replay each time. It shows the
			// dead frame at 21 and runs from 22 until the 55-tick loop restarts.
			schedule = new int[][] { { 1, GameUtil.STATE_ATTACK },
					{ 5, GameUtil.STATE_SPECIAL }, { 9, GameUtil.STATE_SPECIAL },
					{ 13, GameUtil.STATE_SPECIAL }, { 17, GameUtil.STATE_SPECIAL },
					{ 21, GameUtil.STATE_DEAD }, { 22, GameUtil.STATE_RUN },
					{ 10000, GameUtil.STATE_RUN }, };
			period = 55;
			damage = 10;
		} else if (this.kind == 3) {
			effects = new Vector();
			// Kind 3 runs, turns special at 5 and attacks from tick 11 to 20. Its ten attack
			// updates see stateTime 0 to 9.
			schedule = new int[][] { { 1, GameUtil.STATE_RUN },
					{ 5, GameUtil.STATE_SPECIAL }, { 11, GameUtil.STATE_ATTACK },
					{ 21, GameUtil.STATE_RUN }, { 10000, GameUtil.STATE_RUN }, };
			period = 44;
			damage = 5;
		} else if (this.kind == 4) {
			// Only one left-facing image is kept for this kind.
			this.flipImages = new Image[] { this.images[0] };

			effects = new Vector();
			// Kind 4 attacks once per loop at tick 1. The level decides how often the loop
			// repeats; on any other level period keeps its default 0.
			schedule = new int[][] { { 1, GameUtil.STATE_ATTACK },
					{ 10000, GameUtil.STATE_RUN }, };
			if (GameCanvas.levelId == 41) {
				period = 6;
			} else if (GameCanvas.levelId == 31) {
				period = 16;
			} else if (GameCanvas.levelId == 23) {
				period = 40;
			}
			damage = 10;
		} else if (this.kind == 5) {
			damage = 1000;
			period = -1;
			schedule = new int[][] { { -4, GameUtil.NONE } };
		}
	}

	/**
	 * Places the enemy and restarts its schedule. For kinds 2 and 4, spawnIndex staggers enemies by
	 * giving tick a negative start or a different period.
	 */
	public final void spawn(int x, int y, int dir) {
		// Zeroing tick and step makes the schedule start from its first row; the starting state is
		// set directly here, not by the schedule.
		tick = 0;
		step = 0;
		setPosition(x, y);
		moveDir = dir;
		facing = dir;
		if (kind == 1)
			setState(GameUtil.STATE_WALK);
		else if (kind == 2 || kind == 3 || kind == 4 || kind == 5)
			setState(GameUtil.STATE_RUN);

		if (kind == 2) {
			if (this.spawnIndex % 2 == 1) {
				// Odd rows start 22 ticks behind even ones.
				tick = -22;
			} else {
				tick = 0;
			}
		} else if (kind == 4) {
			// On this level only spawnIndex 8 and 9 are set apart; any other index keeps tick 0.
			if (GameCanvas.levelId == 23) {
				if (this.spawnIndex == 8) {
					tick = 0;
				} else if (this.spawnIndex == 9) {
					tick = -20;
				}
			} else if (GameCanvas.levelId == 31) {
				if (this.spawnIndex == 7) {
					tick = 0;
					period = 5;
				} else
					tick = -(24 - this.spawnIndex * 4);
			} else if (GameCanvas.levelId == 41) {
				// On this level only period varies per spawnIndex, replacing the constructor's 6.
				if (this.spawnIndex == 1) {
					period = 6;
				} else if (this.spawnIndex == 2) {
					period = 11;
				} else if (this.spawnIndex == 3) {
					period = 13;
				} else if (this.spawnIndex == 4) {
					period = 11;
				} else if (this.spawnIndex == 5) {
					period = 13;
				}
			}
		}
	}

	/**
	 * Picks image index frameIndex from state and the counter stateTime, then advances stateTime. For example, kind 1
	 * running with stateTime 0..5 gives frames 0,0,1,1,2,2.
	 */
	public final void advanceFrame() {
		if (state == GameUtil.STATE_RUN) {
			if (kind == 1)
				frameIndex = 0 + (stateTime / 2) % 3;
			else if (kind == 2 || kind == 3 || kind == 4) {
				frameIndex = 0;
			} else if (kind == 5)
				frameIndex = -1;
		} else if (state == GameUtil.STATE_WALK) {
			if (kind == 1)
				frameIndex = 0 + (stateTime / 2) % 3;
		} else if (state == GameUtil.STATE_ATTACK) {
			// Attack frames grow with stateTime and do not wrap except for kind 5, so the schedule
			// bounds their length. Kind 1's four attack updates show frames 3, 3, 4, 4.
			if (kind == 1)
				frameIndex = 3 + stateTime / 2;
			else if (kind == 2)
				frameIndex = 1 + stateTime;
			else if (kind == 3)
				frameIndex = 4 + stateTime / 2;
			else if (kind == 4)
				frameIndex = 0;
			else if (kind == 5) {
				// update checks stateTime == 8 before this wrap. On the wrap frameIndex is left unchanged for
				// that tick.
				if (stateTime >= 8) {
					stateTime = 0;
				} else
					frameIndex = 0 + stateTime / 2;
			}
		} else if (state == GameUtil.STATE_SPECIAL) {
			if (kind == 2)
				frameIndex = 5 + stateTime;
			else if (kind == 3)
				frameIndex = 1 + stateTime / 2;
		} else if (state == GameUtil.STATE_DEAD) {
			if (kind == 2)
				frameIndex = 9;
		}

		// Incremented after the frame is chosen, so the first update in a new state shows the
		// frame for stateTime 0.
		stateTime++;
	}

	/**
	 * Kind 1 restarts stateTime only when entering or leaving attack, so walk and run animations run on
	 * across switches. Other kinds restart on every call, even to the same state.
	 */
	public final void setState(int state) {
		if (kind == 1) {
			if (state == GameUtil.STATE_ATTACK || this.state == GameUtil.STATE_ATTACK)
				stateTime = 0;
		} else {
			stateTime = 0;
		}
		this.state = state;
	}

	/**
	 * Attack checks run before advanceFrame, so they see stateTime before its increment.
	 */
	public final void update(Hero hero, int[][] map) {
		tick++;

		// With period 100, tick runs from 1 to 100 and the next update resets it to 0. The tick-1
		// row fires one update later, so a loop lasts period + 1 updates.
		if (tick > period) {
			tick = 0;
			step = 0;
		}
		// At most one row fires per update, and only on an exact match; a negative start from
		// spawn simply waits until tick climbs to the first row.
		if (tick == schedule[step][0]) {
			// Step 4 of kind 1 is the {30, walk} row: facing and moveDir flip together so the walk
			// heads back.
			if (kind == 1 && step == 4) {
				facing = moveDir = -facing;
			}
			setState(schedule[step][1]);
			step++;
		}

		if (state == GameUtil.STATE_WALK) {
			if (facing == GameUtil.DIR_LEFT)
				posX -= moveStep;
			else
				posX += moveStep;

			if (kind == 1) {
				if (posX < -40 || posX > GameCanvas.screenWidth + 40) {

				}
			}
		} else if (state == GameUtil.STATE_ATTACK) {
			Sprite lp = null;

			if (kind == 1) {
				// setState cleared stateTime on entering attack, so stateTime is 3 on only one tick and one
				// projectile spawns per attack.
				if (stateTime == 3) {
					// Images 10 and 11, with their flipped copies, become the projectile's frames.
					// It starts 20 px ahead of the enemy and 20 px higher.
					Image[] images = { this.images[10], this.images[11] };
					Image[] rightImages = { this.flipImages[10],
							this.flipImages[11], };
					lp = new Enemy3(images, rightImages, 4, facing);
					if (facing == GameUtil.DIR_LEFT)
						lp.setPosition(posX - 20, posY - 20);
					else
						lp.setPosition(posX + 20, posY - 20);
					effects.addElement(lp);
				}
			} else if (kind == 2) {
				// stateTime 1 and 10 use the second box and every other value uses the first; the
				// box is set again on each attack update before the overlap test.
				if (stateTime != 1 && stateTime != 10) {
					setHitBox(1, 0, 10, 58);
				} else {
					setHitBox(1, -(14 + 4), 10, 32);
				}

				if (overlapsRect(hero)) {
					hero.takeDamage(damage, GameUtil.NONE);
				}
			} else if (kind == 3) {
				// The box changes only at stateTime 4, 6 and 8 and keeps its last setting in
				// between. At 9, the last attack update, it is replaced and a kind-5 effect
				// appears 13 px above posY.
				if (stateTime == 4) {
					setHitBox(0, -50, 16, 50);
				} else if (stateTime == 6) {
					setHitBox(0, -30, 16, 50);
				} else if (stateTime == 8) {
					setHitBox(0, -10, 10, 50);
				} else if (stateTime == 9) {
					setHitBox(0, -200, 0, 0);

					Image[] images = { this.images[10], this.images[11] };
					lp = new Enemy3(images, null, 5, GameUtil.NONE);
					lp.setPosition(posX, posY - 13);
					effects.addElement(lp);
				}

				if (overlapsRect(hero)) {
					hero.takeDamage(damage, GameUtil.NONE);
				}
			} else if (kind == 4) {
				lp = null;
				// Kind 4 never leaves attack once its tick-1 row fires, because its other row is
				// 10000. Each loop's setState restarts stateTime, so one effect spawns per loop,
				// on tick 2; with period 6 that is every 7 updates.
				if (stateTime == 1) {
					Image[] images;

					// facing must match one of these four values or lp stays null. Each branch
					// takes five consecutive images and six frames: 1-6, 7-12, 19-24 or 13-18.
					if (facing == GameUtil.DIR_UP) {
						images = new Image[] { this.images[1], this.images[2],
								this.images[3], this.images[4], this.images[5], };
						lp = new Enemy3(images, null, 6, GameUtil.DIR_UP);
						// The six slices are references into this enemy's frames arrays, so both
						// objects share the same data.
						lp.frames = new int[6][][];
						for (int i = 0; i < 6; i++)
							lp.frames[i] = frames[1 + i];
					} else if (facing == GameUtil.DIR_DOWN) {
						images = new Image[] { this.images[6], this.images[7],
								this.images[8], this.images[9], this.images[10], };
						lp = new Enemy3(images, null, 6, GameUtil.DIR_DOWN);
						lp.frames = new int[6][][];
						for (int i = 0; i < 6; i++)
							lp.frames[i] = frames[7 + i];
					} else if (facing == GameUtil.DIR_RIGHT) {
						images = new Image[] { this.images[11], this.images[12],
								this.images[13], this.images[14], this.images[15], };
						lp = new Enemy3(images, null, 6, GameUtil.DIR_RIGHT);
						lp.frames = new int[6][][];
						for (int i = 0; i < 6; i++)
							lp.frames[i] = frames[19 + i];
					} else if (facing == GameUtil.DIR_LEFT) {
						images = new Image[] { this.images[16], this.images[17],
								this.images[18], this.images[19], this.images[20], };
						lp = new Enemy3(images, null, 6, GameUtil.DIR_LEFT);
						lp.frames = new int[6][][];
						for (int i = 0; i < 6; i++)
							lp.frames[i] = frames[13 + i];
					}
					lp.setPosition(posX, posY);
					effects.addElement(lp);
				}
			} else if (kind == 5) {
				// stateTime 0-1 gives n 1, stateTime 2-3 gives n 2, up to stateTime 6-7 giving n 4.
				int n = stateTime / 2 + 1;
				if (n == 1) {
					setHitBox(0, 0, 30, 25);
				} else if (n == 2 || n == 4) {
					setHitBox(0, 0, 30, 30);
				} else if (n == 3) {
					setHitBox(0, 0, 30, 30);
				}
				if (overlapsRect(hero)) {
					hero.takeDamage(damage, GameUtil.NONE);
				}
				// This check sees stateTime 8 before advanceFrame wraps it, so once per swing the
				// hero's distance and action decide whether to stop. At 8, n is 5 and the hit box
				// keeps its n 4 setting; later swings count stateTime 1 to 8.
				if (stateTime == 8) {
					if (Math.abs(posX - hero.posX) > 60 || hero.action == 3) {
						setState(GameUtil.STATE_RUN);
					}
				}
			}
		} else if (state == GameUtil.STATE_SPECIAL) {
			if (kind == 2) {
				setHitBox(1, 0, 10, 58);

				if (overlapsRect(hero)) {
					hero.takeDamage(damage, GameUtil.NONE);
				}
			}
		} else if (state == GameUtil.STATE_RUN) {
			if (kind == 5) {
				// This test and the stateTime 8 check are kind 5's only state changes, because its
				// schedule never fires.
				if (Math.abs(posX - hero.posX) <= 60) {
					if (hero.action != 3 && hero.state != GameUtil.STATE_FALL) {
						setState(GameUtil.STATE_ATTACK);
					}
				}
			}
		}

		advanceFrame();

		// Effects update after the enemy. A true return removes one, and i-- keeps the element
		// that shifts into slot i from being skipped.
		if (effects != null) {
			for (int i = 0; i < effects.size(); i++) {
				Enemy3 p = (Enemy3) effects.elementAt(i);
				if (p.updateBehavior(hero, null, map)) {
					effects.removeElement(p);
					i--;
				}
			}
		}
	}

	public final void render(Graphics g) {
		// The enemy's frame is drawn first so that effects appear on top of it.
		drawFrame(g, frameIndex);

		if (effects != null)
			for (int i = 0; i < effects.size(); i++)
				((Enemy3) effects.elementAt(i)).draw(g);
	}
}
