/*
 * A map-walking enemy with four kinds, selected by kind, whose AI runs as a per-tick state
 * machine. Each tick, think() lowers the cooldown and acts on the current state. It may move,
 * spawn Enemy3 shots into children or change state through setState/setStateWithCooldown, then
 * calls updateState(). updateState() maps state and stateTime to an animation frame, advances
 * stateTime and times the invincible and charging flags. paint() draws the frame and the children.
 * takeDamage() switches to HURT or DEAD and may add a Missile drop to GameCanvas.colSprite.
 * reset() readies the enemy for reuse from a spawn row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy whose behaviour is chosen by kind 1..4. health is refilled to maxHealth.
 */
public final class Enemy2 extends Sprite {
	/**
	 * Chooses the branch taken in every method; only 1 to 4 are handled, and any other value
	 * matches no branch, so such an enemy only idles and falls.
	 */
	public int kind;

	/**
	 * stepDelays holds per-tick knockback distances for kind 4. hitCounter counts ticks between
	 * proximity checks, which run when it reaches hitInterval.
	 */
	public int stepDelays[], hitCounter, hitInterval;

	/**
	 * invincible stops kinds 3 and 4 from attacking again right after an attack. charging stops
	 * kind 3 from starting another strike right after one.
	 */
	public boolean invincible, charging;

	/**
	 * Tick counters for the two flags above; updateState clears a flag once its counter passes 10
	 * or 30.
	 */
	public int invincibleTicks, chargeTicks;

	/**
	 * Shots fired by kinds 3 and 4; kinds 1 and 2 leave it null, so every use checks for null.
	 */
	public Vector children;

	/**
	 * think decrements cooldown each tick, and the run/walk decisions wait until it drops below
	 * zero. attackRange is the radius of the proximity check. A dropType of -1 forces a drop on
	 * death.
	 */
	public int cooldown, attackRange, dropType;

	/**
	 * The strike point and the kind 3 jump target, stored with the scroll offset removed and added
	 * back when used, so they stay on the same map spot if the view scrolls meanwhile.
	 */
	public int projectileX, projectileY, targetX;

	/**
	 * Fixed strike x positions for kind 3 on level 23, used in turn through routeIndex.
	 */
	public int routeXs[], routeIndex, auxCounter;

	/**
	 * Per-tick death knockback for kind 1; think reads only indices 0 to 7.
	 */
	public int routeSteps[];

	/**
	 * Set once the death animation has run out.
	 */
	public boolean finished;

	/**
	 * Row of GameCanvas.monsterSpawns this enemy was made from, used to reset it.
	 */
	public int spawnIndex;

	/**
	 * Sets the values shared by all kinds, then the kind-specific damage, ranges, hit box, health
	 * and step tables. It starts IDLE facing left, so think makes it fall until it lands on a
	 * waypoint.
	 */
	public Enemy2(Image images[], Image flippedImages[], int bigFrames[][][], int kind) {
		super(images, flippedImages);
		this.frames = bigFrames;

		// With a value of 4, the proximity check in think runs on every fifth RUN/WALK tick.
		hitInterval = 4;
		this.kind = kind;
		moveStep = 4;
		speedY = 0;
		setState(GameUtil.STATE_IDLE);
		facing = moveDir = GameUtil.DIR_LEFT;

		if (this.kind == 1) {
			damage = 6;
			attackRange = 40;
			radius = 15;

			int routeSteps[] = { 0, 0, 13, 0, 5, 0, 30, 0, 0 };
			this.routeSteps = routeSteps;

			maxHealth = 100;

		} else if (this.kind == 2) {
			damage = 5;
			attackRange = 50;
			radius = 15;
			maxHealth = 150;

		} else if (this.kind == 3) {
			attackRange = 40;
			radius = 10;

			children = new Vector();

			setHitBox(0, 0, 50, 30);
			maxHealth = 60;

			if (GameCanvas.levelId == 23) {
				routeIndex = 0;
				// Eight points, each 64 px left of the one before.
				int routeXs[] = { 1040, 976, 912, 848, 784, 720, 656, 592 };
				this.routeXs = routeXs;
			}

		} else if (this.kind == 4) {
			damage = 4;
			radius = 15;

			children = new Vector();

			// Kind 4 hurt reads all five entries and kind 4 death reads the first four: 18 px,
			// then 10 px two ticks later.
			int routeSteps[] = { 18, 0, 10, 0, 0 };
			this.stepDelays = routeSteps;

			maxHealth = 80;

			setHitBox(0, 0, 25, 30);
		}
		// Health is set last, after each branch has chosen maxHealth.
		health = maxHealth;
	}

	/**
	 * Returns the enemy to a live, idle, full-health state at x,y, so it falls from there and
	 * lands again.
	 */
	public final void reset(int x, int y) {
		active = true;
		setPosition(x, y);
		setState(GameUtil.STATE_IDLE);
		facing = moveDir = GameUtil.DIR_LEFT;
		finished = false;
		health = maxHealth;
	}

	/**
	 * Zeroing stateTime restarts both the frame timeline in updateState and the per-tick checks in
	 * think.
	 */
	public final void setState(int state) {
		this.state = state;
		stateTime = 0;
	}

	/**
	 * Also sets the delay before the next run/walk decision. Entering WALK gives kinds 1 and 2 a
	 * walking hit box, which the constructor does not set.
	 */
	public final void setStateWithCooldown(int state, int cooldown) {
		this.cooldown = cooldown;
		this.state = state;
		stateTime = 0;
		if (state == GameUtil.STATE_WALK) {
			if (kind == 1) {
				setHitBox(0, 0, 30, 30);
			} else if (kind == 2) {
				setHitBox(0, 0, 25, 30);
			}
		}
	}

	/**
	 * Looping states wrap stateTime, and one-shot states hand back to RUN (kind 3 on level 23 goes
	 * to SPECIAL) when their time is up. For kind 1 in RUN, ticks 0 to 9 show frame 0 for five
	 * ticks and then frame 1. For kind 4 in WALK, ticks 0 to 11 give frames 2 to 7.
	 */
	public final void updateState() {
		if (state == GameUtil.STATE_RUN) {
			if (kind == 1 || kind == 2) {
				if (stateTime >= 10) {
					stateTime = 0;
				}
				frameIndex = stateTime / 5;
			} else if (kind == 3) {
				frameIndex = 0;
			} else if (kind == 4) {
				if (stateTime >= 6) {
					stateTime = 0;
				}
				frameIndex = stateTime / 3;
			}

		} else if (state == GameUtil.STATE_WALK) {
			if (kind == 1) {
				if (stateTime >= 5) {
					stateTime = 0;
				}
				frameIndex = stateTime + 2;
			} else if (kind == 2) {
				if (stateTime >= 8) {
					stateTime = 0;
				}
				frameIndex = stateTime + 2;

			} else if (kind == 3) {
				// The kind 3 walk is a fixed 15-tick jump, not a loop; think times its hide and
				// move steps against the same stateTime.
				if (stateTime >= 15) {
					setState(GameUtil.STATE_RUN);
				} else {
					frameIndex = stateTime + 29;
				}
			} else if (kind == 4) {
				if (stateTime >= 12) {
					stateTime = 0;
				}
				frameIndex = (stateTime / 2) + 2;
			}

		} else if (state == GameUtil.STATE_ATTACK) {
			if (kind == 1) {
				if (stateTime >= 4) {
					setState(GameUtil.STATE_RUN);
				} else {
					frameIndex = stateTime + 7;
				}
			} else if (kind == 2) {
				if (stateTime >= 4) {
					setState(GameUtil.STATE_RUN);
				} else {
					frameIndex = stateTime + 10;
				}
			} else if (kind == 3) {
				if (stateTime >= 14) {
					setState(GameUtil.STATE_RUN);
					invincible = true;
				} else {
					frameIndex = stateTime + 1;
				}
			} else if (kind == 4) {
				if (stateTime >= 16) {
					setState(GameUtil.STATE_RUN);
					invincible = true;
				} else {
					frameIndex = (stateTime % 8) + 8;
				}
			}

		} else if (state == GameUtil.STATE_SPECIAL) {
			if (kind == 2) {
				if (stateTime >= 5) {

					setState(GameUtil.STATE_RUN);
				} else {
					frameIndex = stateTime + 14;
				}
			} else if (kind == 3) {
				// Off level 23, the strike ends in RUN with charging set. On level 23 it restarts
				// at once, so that enemy strikes again and again.
				if (stateTime >= 16) {
					if (GameCanvas.levelId != 23) {
						setState(GameUtil.STATE_RUN);
						charging = true;
					} else {
						setState(GameUtil.STATE_SPECIAL);
					}
				} else {
					frameIndex = stateTime / 2 + 15;
				}
			}

		} else if (state == GameUtil.STATE_HURT) {
			if (kind == 1) {

				if (stateTime >= 4) {
					setState(GameUtil.STATE_RUN);
				} else {
					frameIndex = stateTime / 2 + 11;
				}
			} else if (kind == 2) {

				if (stateTime >= 4) {

					setState(GameUtil.STATE_RUN);
				} else {

					frameIndex = stateTime + 19;
				}
			} else if (kind == 3) {

				if (stateTime >= 6) {
					if (GameCanvas.levelId != 23) {
						setState(GameUtil.STATE_RUN);
					} else {
						setState(GameUtil.STATE_SPECIAL);
					}
				} else {
					frameIndex = stateTime + 44;
				}
			} else if (kind == 4) {
				if (stateTime >= 5) {

					setState(GameUtil.STATE_RUN);
				} else {
					frameIndex = stateTime + 16;
				}
			}

		} else if (state == GameUtil.STATE_FALL) {

		} else if (state == GameUtil.STATE_IDLE) {
			frameIndex = 0;

		} else if (state == GameUtil.STATE_DEAD) {

			if (kind == 1) {
				// Frames 13 to 28 over 32 ticks, then frame -1 until tick 50, when finished is
				// set.
				if (stateTime >= 32) {
					frameIndex = -1;

					if (stateTime >= 50) {
						finished = true;
					}

				} else {
					frameIndex = stateTime / 2 + 13;
				}

			} else if (kind == 2) {
				if (stateTime >= 44) {
					finished = true;
				} else if (stateTime >= 22) {
					frameIndex = -1;
				} else {
					frameIndex = stateTime + 23;
				}
			} else if (kind == 3) {
				if (stateTime >= 36) {
					finished = true;

				} else if (stateTime >= 6) {
					frameIndex = -1;
				} else {
					frameIndex = stateTime + 23;
				}

			} else if (kind == 4) {
				// Unlike the other kinds, the frame step below still runs after finished is set.
				if (stateTime >= 34) {
					finished = true;

				}

				if (stateTime >= 18) {
					frameIndex = -1;
				} else {
					frameIndex = stateTime / 2 + 21;
				}
			}
		}

		// Incremented after the frame pick, so a setState made earlier in this tick leaves
		// stateTime at 1 when think next runs. The attack checks at tick 1 rely on that.
		stateTime++;
		if (invincible) {
			invincibleTicks++;
			if (invincibleTicks > 10) {
				invincible = false;
				invincibleTicks = 0;
			}
		}
		if (charging) {
			chargeTicks++;
			if (chargeTicks > 30) {
				charging = false;
				chargeTicks = 0;
			}
		}
	}

	/**
	 * Runs one AI tick: state-specific actions, then WALK movement, then updateState, then the
	 * children. Only WALK moves kinds 1, 2 and 4 forward; RUN just stands and animates.
	 */
	public final void think(Hero hero, TileLayer staticTiles, TileLayer activeTiles, int[][] waypoints) {
		cooldown--;

		if (state == GameUtil.STATE_ATTACK || state == GameUtil.STATE_SPECIAL) {
			if (kind == 1) {
				// While the hero is attacking, rewinding to 0 makes updateState bring it back to
				// 1, so the strike waits.
				if (stateTime == 1 && hero.state == GameUtil.STATE_ATTACK) {
					stateTime = 0;
				}
				if (stateTime == 1) {
					if (hitsWithinRange(hero, 45)) {
						hero.takeDamage(damage, facing);
					}
				} else if (stateTime == 4) {
					// randomRange(1, 10) spans 1 to 10, so values 3 and above turn it around about
					// eight times in ten.
					if (GameUtil.randomRange(1, 10) >= 3) {
						moveDir = facing = -moveDir;
						setStateWithCooldown(GameUtil.STATE_WALK, 5);
					} else {
						setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(8, 10));
					}
				}
			} else if (kind == 2) {
				// Rewinding to 1 holds the strike at tick 2 while the hero is attacking with
				// action 4.
				if (stateTime == 2 && hero.state == GameUtil.STATE_ATTACK && hero.action == 4) {
					stateTime = 1;
				}
				if (state == GameUtil.STATE_ATTACK) {
					if (stateTime == 2) {
						if (hitsWithinRange(hero, 49)) {
							hero.takeDamage(damage, facing);
						}
					} else if (stateTime == 4) {
						// A squared distance of 2200 is about 46 px; that close, the attack chains
						// into SPECIAL.
						if ((posX - hero.posX) * (posX - hero.posX) + (posY - hero.posY) * (posY - hero.posY) <= 2200) {
							setState(GameUtil.STATE_SPECIAL);
						} else if (GameUtil.randomRange(1, 10) >= 4) {
							moveDir = facing = -moveDir;
							setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(5, 10));
						} else {
							setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(10, 30));
						}
					}
				} else if (stateTime == 2) {
					if (hitsWithinRange(hero, 55)) {
						hero.takeDamage(damage, facing);
					}
				} else if (stateTime == 5) {
					if (GameUtil.randomRange(1, 10) < 4) {
						moveDir = facing = -moveDir;
						setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(5, 10));
					} else {
						setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(10, 30));
					}
				}
			} else if (kind == 3) {
				if (state == GameUtil.STATE_ATTACK) {
					if (stateTime == 7) {
						Image shotImages[] = { images[17], images[18], images[19] };
						Image shotFlipped[] = { flipImages[17], flipImages[18], flipImages[19] };
						Sprite shot = new Enemy3(shotImages, shotFlipped, 1, facing);
						if (facing == GameUtil.DIR_LEFT) {
							shot.setPosition(posX - 20, posY - 14);
						} else {
							shot.setPosition(posX + 20, posY - 14);
						}
						children.addElement(shot);
					}
				} else if (state == GameUtil.STATE_SPECIAL) {
					if (stateTime == 1) {
						// pick the strike point: the hero's position, or the next fixed point on level 23
						if (GameCanvas.levelId != 23) {
							// Aims at where the hero is now; the strike lands nine ticks later at
							// tick 10.
							projectileX = hero.posX - Stage.scrollX;
							projectileY = hero.posY - Stage.scrollY;
						} else {
							projectileX = routeXs[routeIndex];
							projectileY = 192;
							routeIndex++;
							// Wraps back to the first point after the eighth.
							if (routeIndex > routeXs.length - 1) {
								routeIndex = 0;
							}
						}
					} else if (stateTime == 10) {
						// Because && binds tighter than ||, level 23 always strikes. Elsewhere it
						// strikes only while the enemy is on screen and jumps (WALK) instead.
						if (posX >= 0 && posX <= GameCanvas.screenWidth || GameCanvas.levelId == 23) {
							Image shotImages[] = { images[20], images[21], images[22], images[23], images[24] };
							Enemy3 strike = new Enemy3(shotImages, null, 2, GameUtil.NONE);
							strike.setPosition(projectileX + Stage.scrollX, projectileY + Stage.scrollY);
							children.addElement(strike);
						} else {
							setState(GameUtil.STATE_WALK);
						}
					}
				}
			} else if (kind == 4 && state == GameUtil.STATE_ATTACK && (stateTime == 5 || stateTime == 13)) {
				Image shotImages[] = { images[21], images[28], images[29] };
				Image shotFlipped[] = { flipImages[21], flipImages[28], flipImages[29] };
				Sprite shot = new Enemy3(shotImages, shotFlipped, 3, facing);
				if (facing == GameUtil.DIR_LEFT) {
					shot.setPosition(posX - 20, posY - 36);
				} else {
					shot.setPosition(posX + 20, posY - 36);
				}
				children.addElement(shot);
			}

		} else if (state == GameUtil.STATE_RUN || state == GameUtil.STATE_WALK) {

			boolean seen = false;

			// hitCounter counts 0 to 4, so this runs on every fifth tick; seen stays false on the
			// others.
			if (hitCounter++ >= hitInterval) {
				// Compares squared distances, so for attackRange 40 the hero must be within 1600.
				if ((posX - hero.posX) * (posX - hero.posX) + (posY - hero.posY) * (posY - hero.posY) <= attackRange * attackRange) {
					seen = true;

					if (kind == 1 || kind == 2) {

						// Walking moves along moveDir through moveForward. This asks whether the hero
						// is ahead.
						if ((posX < hero.posX && moveDir == GameUtil.DIR_RIGHT)
								|| (posX >= hero.posX && moveDir == GameUtil.DIR_LEFT)) {
							if (kind == 1) {

								if (state == GameUtil.STATE_RUN
										|| (state == GameUtil.STATE_WALK && GameUtil.randomRange(1, 10) < 4)) {

									setState(GameUtil.STATE_ATTACK);
								}
							} else {

								setState(GameUtil.STATE_ATTACK);
							}
						} else {

							if (GameUtil.randomRange(1, 2) == 1) {
								moveDir = facing = -moveDir;
							}
						}

					}

					// A kind 3 in RUN that sees the hero jumps away.
					if (kind == 3 && state == GameUtil.STATE_RUN) {
						setState(GameUtil.STATE_WALK);
					}
				}

				hitCounter = 0;
			}

			if (cooldown < 0 && !seen) {

				// True when it is moving away from the hero.
				if ((posX > hero.posX && moveDir == GameUtil.DIR_RIGHT)
						|| (posX <= hero.posX && moveDir == GameUtil.DIR_LEFT)) {

					if (state == GameUtil.STATE_WALK) {

						if (kind == 1 || kind == 2) {
							setStateWithCooldown(GameUtil.STATE_RUN, 5);

						} else if (kind == 3 || kind == 4) {
							// Kinds 3 and 4 change only at tick 15, the tick on which a kind 3
							// jump would end.
							if (stateTime == 15) {
								setStateWithCooldown(GameUtil.STATE_RUN, 1);
							}
						}
					} else {

						if (kind == 1) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(2, 5));
						} else if (kind == 2) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(5, 20));
						} else if (kind == 3) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(20, 30));
						} else if (kind == 4) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(20, 30));
						}

						// After standing, it turns so it faces the hero again.
						moveDir = facing = -moveDir;
					}
				} else {

					if (state == GameUtil.STATE_WALK) {

						if (kind == 2) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(5, 20));
						} else if (kind == 1) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(5, 10));
						} else if (kind == 3) {
							if (stateTime == 15) {
								setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(20, 30));
							}
						} else if (kind == 4) {
							setStateWithCooldown(GameUtil.STATE_RUN, GameUtil.randomRange(20, 30));
						}
					} else {

						// From RUN facing the hero, kind 2 starts walking about one time in four.
						if (kind == 2 && GameUtil.randomRange(1, 4) == 1) {
							setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(10, 30));
						} else if (kind == 1) {
							setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(10, 10));
						} else if (kind == 3) {
							// Values 1 to 3 pick an attack, a strike or a jump, each blocked by
							// its flag; 4 and 5 keep it standing.
							int random = GameUtil.randomRange(1, 5);
							if (random == 1 && !invincible) {
								setState(GameUtil.STATE_ATTACK);
							} else if (random == 2 && !charging) {
								setState(GameUtil.STATE_SPECIAL);
							} else if (random == 3) {
								setState(GameUtil.STATE_WALK);
							}
						} else if (kind == 4) {
							if (GameUtil.randomRange(1, 2) == 1 && !invincible) {
								setState(GameUtil.STATE_ATTACK);
							} else {
								setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(30, 50));
							}
						}
					}

				}
			}

		} else if (state == GameUtil.STATE_HURT) {
			// Knockback distance for this tick: kinds 1 to 3 are pushed 8 px on ticks 0 and 1, and
			// kind 4 follows stepDelays.
			int s = 0;

			if (kind == 1 || kind == 2) {
				if (stateTime >= 0 && stateTime <= 1) {
					s = moveStep * 2;
				} else if (stateTime == 4) {
					if (kind == 1) {
						setStateWithCooldown(GameUtil.STATE_WALK, 5);
					} else {
						setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(5, 10));
					}
					// Kinds 1 and 2 leave the hurt state walking the other way.
					moveDir = facing = -moveDir;
				}
			} else if (kind == 3) {
				if (stateTime >= 0 && stateTime <= 1) {
					s = moveStep * 2;
				} else if (stateTime == 6) {
					if (GameCanvas.levelId != 23) {
						setState(GameUtil.STATE_WALK);
					} else {
						setState(GameUtil.STATE_SPECIAL);
					}
				}
			} else if (kind == 4) {
				if (stateTime < 5) {
					s = stepDelays[stateTime];
				}
			}
			// A knockback that runs into a static tile is undone.
			if (s != 0) {
				moveBack(s);

				if (this.findTileHit(staticTiles) != null) {
					moveForward(s);
				}
			}

		} else if (state == GameUtil.STATE_DEAD) {
			int s = 0;

			if (kind == 1) {
				if (stateTime < 8) {
					s = routeSteps[stateTime];
				}
			} else if (kind == 4) {
				if (stateTime < 4) {
					s = stepDelays[stateTime];
				}
			}

			if (s != 0) {
				moveBack(s);
				if (this.findTileHit(staticTiles) != null) {
					moveForward(s);
				}
			}
		} else if (state == GameUtil.STATE_IDLE && stateTime > 0) {
			// Falls faster each tick, 10 px on tick 1 and 20 px on tick 2. It lands on the first
			// waypoint row that the fall crosses within that waypoint's x span.
			int y1 = posY + stateTime * 10;
			boolean found = false;
			int line[] = { posX, posY, posX, y1 };
			int intersect[];

			for (int i = 0; i < waypoints.length; i++) {
				int lineX1 = waypoints[i][0] + Stage.scrollX;
				int lineX2 = waypoints[i][1] + Stage.scrollX;

				// Only waypoints near the screen are tested, except on level 23, where all are.
				if ((lineX1 <= -100 && lineX2 > -100)
						|| (lineX1 > -100 && lineX1 < GameCanvas.screenWidth + 100)) {
					intersect = GameUtil.interpolateOnLine(line, lineX1, lineX2, waypoints[i][2]
							+ Stage.scrollY);
					if (intersect != null) {
						setPosition(intersect[0], intersect[1]);
						if (GameCanvas.levelId != 23) {
							setState(GameUtil.STATE_RUN);
						} else {
							setState(GameUtil.STATE_SPECIAL);
						}

						found = true;

						// Kept so the kind 3 jump can choose spans on this same row.
						platform = waypoints[i];
						break;
					}
				} else if (GameCanvas.levelId == 23) {
					intersect = GameUtil.interpolateOnLine(line, lineX1, lineX2, waypoints[i][2]
							+ Stage.scrollY);
					if (intersect != null) {
						setPosition(intersect[0], intersect[1]);
						setState(GameUtil.STATE_SPECIAL);
						found = true;
						platform = waypoints[i];
						break;
					}
				}
			}

			if (!found) {
				posY = y1;
			}
		}

		if (state == GameUtil.STATE_WALK) {
			if (kind == 3) {
				// kind 3 hides, picks a point on its current platform away from the hero and reappears there
				if (stateTime == 2) {
					active = false;
				} else if (stateTime == 5) {
					Vector spans = new Vector();
					for (int i = 0; i < waypoints.length; i++) {
						// Collects the on-screen parts of this row. A span starting left of the
						// screen keeps its default start of 0.
						if (waypoints[i][2] == platform[2]) {
							int x1 = waypoints[i][0] + Stage.scrollX;
							int x2 = waypoints[i][1] + Stage.scrollX;
							if (x1 >= 0 && x1 < GameCanvas.screenWidth) {
								int span[] = new int[2];
								span[0] = x1;
								if (x2 < GameCanvas.screenWidth) {
									span[1] = x2;
								} else {
									span[1] = GameCanvas.screenWidth;
								}
								spans.addElement(span);
							} else if (x1 < 0 && x2 >= 0) {
								int span[] = new int[2];
								if (x2 < GameCanvas.screenWidth) {
									span[1] = x2;
								} else {
									span[1] = GameCanvas.screenWidth;
								}
								spans.addElement(span);
							}
						}
					}
					boolean placed = false;
					// Up to five random tries for a point more than 40 px from the hero; if all
					// fail, it stays put.
					for (int tries = 0; tries < 5 && spans.size() > 0; tries++) {
						int span[] = (int[]) spans.elementAt(GameUtil.randomRange(0, spans.size() - 1));
						int x = GameUtil.randomRange(span[0], span[1]);
						if (Math.abs(hero.posX - x) > 40) {
							targetX = x - Stage.scrollX;
							placed = true;
							break;
						}
					}
					if (!placed) {
						targetX = posX - Stage.scrollX;
					}
				} else if (stateTime == 7) {
					posX = targetX + Stage.scrollX;
				} else if (stateTime == 13) {
					active = true;
				}
			} else {
				// Steps moveStep px, then backs off if it hits a wall or the hero. A wall sends
				// kinds 1, 2 and 4 to RUN for 10 ticks. Bumping the hero turns kind 4 away and
				// makes the others stand.
				moveForward(moveStep);
				if (staticTiles != null && findTileHit(staticTiles) != null) {
					moveBack(moveStep);
					if (kind == 1 || kind == 2 || kind == 4) {
						setStateWithCooldown(GameUtil.STATE_RUN, 10);
					}
				} else if (hitsCircle(hero)) {
					moveBack(moveStep);
					if (kind == 4) {
						moveDir = facing = -moveDir;
						setStateWithCooldown(GameUtil.STATE_WALK, GameUtil.randomRange(20, 30));
					} else {
						setState(GameUtil.STATE_RUN);
					}
				}
			}
		}

		// Runs after the AI, so the frame reflects this tick's decisions.
		updateState();

		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Enemy3 e = (Enemy3) children.elementAt(i);
				if (e.updateBehavior(hero, activeTiles, null)) {
					children.removeElement(e);
					// The next child has moved down to i, so it is not skipped.
					i--;
				}
			}
		}

	}

	/**
	 * Moves along moveDir; a moveDir that is neither left nor right moves nothing.
	 */
	public final void moveForward(int step2) {
		if (moveDir == GameUtil.DIR_LEFT) {
			this.move(-step2, 0);
		} else if (moveDir == GameUtil.DIR_RIGHT) {
			this.move(step2, 0);
		}
	}

	/**
	 * The opposite of moveForward; undoes a step or pushes the enemy back.
	 */
	public final void moveBack(int step2) {
		if (moveDir == GameUtil.DIR_LEFT) {
			this.move(step2, 0);
		} else if (moveDir == GameUtil.DIR_RIGHT) {
			this.move(-step2, 0);
		}
	}

	public final void paint(Graphics g) {
		drawFrame(g, frameIndex);

		if (kind == 3 && state == GameUtil.STATE_WALK) {
			if (stateTime == 6) {
				// The jump marker shows only after the tick that picked targetX and before the
				// move.
				g.drawImage(images[14], targetX + Stage.scrollX, posY - 10, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		if (children != null) {

			for (int i = 0; i < children.size(); i++) {
				Enemy3 e = (Enemy3) children.elementAt(i);
				e.draw(g);
			}
		}
	}

	/**
	 * Hit from behind, it turns to face the attacker. For example, 30 damage on a kind 1 with 100
	 * health leaves 70 and a HURT state.
	 */
	public final void takeDamage(int dam, int theirDir) {
		if (facing == theirDir) {
			facing = moveDir = -facing;
		}

		health -= dam;

		if (health <= 0) {
			setState(GameUtil.STATE_DEAD);
			// A dropType of -1 always drops item 1. Otherwise, off level 23, there is about a
			// one-in-five chance of item 0.
			if (dropType == -1) {
				Missile e = new Missile(GameCanvas.barImages[1], 1, posX, posY);
				GameCanvas.colSprite.addElement(e);
			} else if (GameCanvas.levelId != 23) {
				if (GameUtil.randomRange(1, 5) == 1) {
					Missile m = new Missile(GameCanvas.barImages[0], 0, posX, posY);
					GameCanvas.colSprite.addElement(m);
				}
			}
		} else {
			setState(GameUtil.STATE_HURT);
		}

	}
}
