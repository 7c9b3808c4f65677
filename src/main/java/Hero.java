/*
 * Runs the player sprite as a tick-based state machine. advanceFrame maps state, action and
 * stateTime to a frame index and then advances stateTime. moveWithCollision reads that same
 * stateTime to pick a step; it collects items, checks trigger boxes, blocks against stage labels
 * and live enemies, lands on collisionGrid platforms, and returns a scroll adjustment or a trigger
 * array to the caller. changeState gates requested transitions, while takeDamage, startFall and
 * the landing code set state directly. The class shares GameCanvas statics: it reads levelId,
 * colSprite and stopFlags, and it reads and writes scrolling, verticalScrolling, moveTimer and
 * frameCount.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {
    /**
     * Stored by setAction, which also changes moveStep, radius or hit box for values 1 to 4.
     * advanceFrame, changeState, startCharge and moveWithCollision all branch on it. It stays 0
     * from the constructor until spawn or setAction runs.
     */
    public int action;
    public int maxStamina;
    /**
     * Starts at 30 and goes up by one per hit in takeDamage, capped at maxStamina. A hard landing
     * takes 2 from it, with a floor of 0, and it is set back to 30 when a full swing ends at tick
     * 20. A charged swing only goes past tick 9 at full stamina, and getAttackPower scales this
     * value.
     */
    public int stamina;
    /**
     * Set by startCharge during a swing and cleared at swing ticks 6 and 10 and by spawn.
     * advanceFrame reads it at tick 5 and tick 9 to decide whether the swing goes on or ends in
     * RUN.
     */
    public boolean charging;
    /**
     * Cleared when GameCanvas starts the scripted flight and set when the hero is let go.
     */
    public boolean released;
    /**
     * Set by startFall. While falling it selects frame 39 and an 18 drift, and on landing it
     * leads to HURT or DEAD.
     */
    private boolean knockedBack;
    /**
     * Starts at 1 and is changed only by setSwordLevel. It picks the multiplier in getAttackPower
     * and decides whether some items can be collected in levels 41 and 23.
     */
    public int swordLevel;
    /**
     * While positive, takeDamage ignores hits. drawHero lowers it by one per draw and skips
     * drawing on odd values, so the hero blinks. For example, 30 gives 15 hidden draws at 29, 27,
     * ..., 1.
     */
    public int hitCooldown;
    /**
     * {dx, dy} per FALL tick, with dx as a forward distance and negative dy as upward. Tick 0
     * moves 18 forward and 40 up, and the rise shrinks to 19 and then 5 on the next ticks.
     */
    public int[][] jumpSteps;
    /**
     * {dx, dy} per swing tick, read by moveWithCollision while stateTime is under 20. The vertical
     * steps from tick 12 to tick 19 add up to zero (-10-8-6-4-4+4+18+10), so the leap ends at the
     * height it started from.
     */
    public int[][] swingSteps = {
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {2, 0},
        {0, 0}, {-2, 0}, {8, -10}, {6, -8}, {4, -6},
        {4, -4}, {0, -4}, {0, 4}, {0, 18}, {0, 10}
    };

    /**
     * Starts with stamina 30 of 60, health equal to maxHealth 50, facing DIR_RIGHT and sword level 1.
     */
    public Hero(Image[] images, Image[] flipped, int[][][] frames) {
        super(images, flipped);
        this.jumpSteps = new int[][] {{18, -40}, {18, -19}, {18, -5}, {0, 0}};
        this.frames = frames;
        this.radius = 18;
        this.maxHealth = 50;
        this.health = 50;
        this.maxStamina = 60;
        this.stamina = 30;
        this.facing = GameUtil.DIR_RIGHT;
        this.moveDir = GameUtil.DIR_RIGHT;
        // moveStep and radius already match what setAction(1) sets, even though action itself is
        // still 0 here.
        this.moveStep = 6;
        this.swordLevel = 1;
    }

    /**
     * Action 1 restores moveStep 6, radius 18 and the 36 by 43 hit box. Actions 2 and 3 slow the
     * hero to 2 and leave the hit box as it is, and action 3 also widens radius to 30, which only
     * action 1 undoes. Action 4 stops movement and shrinks the hit box to 34 by 30. It is refused
     * during a swing from tick 9 on, leaving action and moveStep unchanged. Any other value is
     * stored with no other change.
     */
    public final void setAction(int action) {
        if (action == 1) {
            this.moveStep = 6;
            this.setHitBox(0, 0, 36, 43);
            this.radius = 18;
        } else if (action == 2) {
            this.moveStep = 2;
        } else if (action == 3) {
            this.moveStep = 2;
            this.radius = 30;
        } else if (action == 4) {
            if (this.state == GameUtil.STATE_ATTACK && this.stateTime >= 9) {
                return;
            }
            this.moveStep = 0;
            this.setHitBox(0, 0, 34, 30);
        }
        this.action = action;
    }

    /**
     * Places the hero at (x, y) with zero vertical speed and a fresh timer. The parameter named
     * action becomes the new state, and the action field itself is reset to 1 through setAction.
     * It also clears charging and knockedBack and makes the sprite active again.
     */
    public final void spawn(int x, int y, int action) {
        this.speedY = 0;
        this.posX = x;
        this.posY = y;
        this.stateTime = 0;
        // This must run before state is overwritten below. A hero respawned out of HURT is turned
        // around, and moveDir follows the new facing.
        if (this.state == GameUtil.STATE_HURT) {
            this.facing = -this.facing;
            this.moveDir = this.facing;
        }
        this.state = action;
        this.setAction(1);
        this.charging = false;
        this.active = true;
        this.knockedBack = false;
    }

    /**
     * Also refills health to maxHealth and grants 30 ticks of hitCooldown.
     */
    public final void setFacing(int dir) {
        this.facing = dir;
        this.moveDir = dir;
        this.health = this.maxHealth;
        // drawHero counts these 30 ticks down one per draw and hides the hero on odd counts, and
        // takeDamage ignores hits until the count reaches 0.
        this.hitCooldown = 30;
    }

    public final void drawHero(Graphics g) {
        if (this.hitCooldown > 0) {
            // The countdown happens before the visibility checks, so it runs even for an inactive
            // or hidden hero.
            this.hitCooldown--;
        }
        if (this.hitCooldown % 2 == 1) {
            return;
        }

        if (!this.active) {
            return;
        }

        // Frame 40, chosen by advanceFrame for RUN under action 3, is built from parts. Each row
        // of frames[40] is {image index, x offset, y offset}, drawn with anchor 20, which is
        // Graphics.TOP | Graphics.LEFT. Every other frame goes through drawFrame.
        if (this.frameIndex == 40) {
            int[][] offsets = this.frames[40];
            for (int i = 0; i < offsets.length; i++) {
                g.drawImage(this.images[offsets[i][0]], this.posX + offsets[i][1], this.posY + offsets[i][2], 20);
            }
        } else {
            this.drawFrame(g, this.frameIndex);
        }
    }

    /**
     * Called once per tick. It picks frameIndex from state, action and stateTime, and some states
     * end here by switching to RUN. stateTime goes up by one at the end of every call, even after
     * a switch set it to 0, so the first tick of the new state is seen with stateTime 1.
     */
    public final void advanceFrame() {
        if (this.state == GameUtil.STATE_RUN) {
            // Actions 3 and 4 hold a single frame (40 or 64) and keep clearing the timer. Any
            // other action loops frames 0 to 2, each held for 3 ticks: stateTime 0 to 8 gives
            // 0,0,0,1,1,1,2,2,2, and at 9 the timer wraps.
            if (this.action == 3) {
                this.frameIndex = 40;
                this.stateTime = 0;
            } else if (this.action == 4) {
                this.frameIndex = 64;
                this.stateTime = 0;
            } else {
                if (this.stateTime >= 9) {
                    this.stateTime = 0;
                }
                this.frameIndex = this.stateTime / 3;
            }
        } else if (this.state == GameUtil.STATE_WALK) {
            if (this.action == 1) {
                // WALK under action 1 loops frames 3 to 12 over ten ticks. Under any other action,
                // WALK leaves frameIndex as it was.
                if (this.stateTime >= 10) {
                    this.stateTime = 0;
                }
                this.frameIndex = this.stateTime + 3;
            }
        } else if (this.state == GameUtil.STATE_DASH) {
            if (this.action == 1) {
                if (this.stateTime >= 6) {
                    // After dash frames 79 to 84, the hero ends in WALK while left or right is held,
                    // otherwise in RUN.
                    if (GameUtil.leftKeyHeld || GameUtil.rightKeyHeld) {
                        this.state = GameUtil.STATE_WALK;
                        this.frameIndex = 3;
                    } else {
                        this.state = GameUtil.STATE_RUN;
                        this.frameIndex = 0;
                    }
                    this.stateTime = 0;
                } else {
                    this.frameIndex = this.stateTime + 79;
                }
            } else if (this.action == 4) {
                // DASH under action 4 shows frames 13 to 16 on ticks 0 to 3, then returns to RUN
                // holding frame 64.
                if (this.stateTime >= 4) {
                    this.state = GameUtil.STATE_RUN;
                    this.frameIndex = 64;
                    this.stateTime = 0;
                } else {
                    this.frameIndex = this.stateTime + 13;
                }
            }
        } else if (this.state == GameUtil.STATE_ATTACK) {
            if (this.action == 4) {
                // A swing under action 4 is short: ticks 0 to 4 show frames 65 to 69, then RUN at
                // frame 64.
                if (this.stateTime >= 5) {
                    this.state = GameUtil.STATE_RUN;
                    this.stateTime = 0;
                    this.frameIndex = 64;
                } else {
                    this.frameIndex = this.stateTime + 65;
                }
            } else if (this.stateTime >= 20) {
                this.state = GameUtil.STATE_RUN;
                this.stateTime = 0;
                this.frameIndex = 0;
                this.stamina = 30;
            } else if (this.stateTime != 6 && this.stateTime != 10) {
                if (this.stateTime == 5 && !this.charging) {
                    this.state = GameUtil.STATE_RUN;
                    this.stateTime = 0;
                    this.frameIndex = 0;
                } else if (this.stateTime == 9) {
                    if (this.charging && this.stamina >= this.maxStamina) {
                        this.frameIndex = this.stateTime + 17;
                    } else {
                        this.state = GameUtil.STATE_RUN;
                        this.stateTime = 0;
                        this.frameIndex = 0;
                    }
                } else {
                    this.frameIndex = this.stateTime + 17;
                }
            } else {
                this.charging = false;
                this.frameIndex = this.stateTime + 17;
            }
        } else if (this.state == GameUtil.STATE_HURT) {
            // HURT shows frames 37 to 39 on ticks 0 to 2, then returns to RUN through resetToIdle.
            if (this.stateTime >= 3) {
                this.resetToIdle();
                if (this.action == 4) {
                    this.frameIndex = 64;
                } else {
                    this.frameIndex = 0;
                }
            } else {
                this.frameIndex = this.stateTime + 37;
            }
        } else if (this.state == GameUtil.STATE_FALL) {
            // FALL shows one frame per tick from 58. moveWithCollision ends FALL at tick 3 by
            // calling startFall.
            this.frameIndex = this.stateTime + 58;
        } else if (this.state == GameUtil.STATE_IDLE) {
            // IDLE is the airborne state set by startFall. Frame 39 marks a knock-back fall and 61
            // a plain one.
            if (this.knockedBack) {
                this.frameIndex = 39;
            } else {
                this.frameIndex = 61;
            }
        } else if (this.state == GameUtil.STATE_DEAD) {
            // Death plays frames 70 to 76 over ticks 0 to 6 and then holds 76. stateTime keeps
            // counting.
            if (this.stateTime >= 7) {
                this.frameIndex = 76;
            } else {
                this.frameIndex = this.stateTime + 70;
            }
        } else if (this.state == GameUtil.STATE_LAND) {
            // A soft landing shows frames 62 and 63 for one tick each, then RUN. With knockedBack
            // set, the frame is left as it was.
            if (!this.knockedBack) {
                if (this.stateTime >= 2) {
                    this.resetToIdle();
                    this.frameIndex = 0;
                } else {
                    this.frameIndex = this.stateTime + 62;
                }
            }
        } else if (this.state == GameUtil.STATE_HARD_LAND) {
            // A hard landing shows 62 and 63 and then holds 63 through tick 4, so it lasts 5 ticks
            // before RUN.
            if (this.stateTime >= 2 && this.stateTime < 5) {
                this.frameIndex = 63;
            } else if (this.stateTime >= 5) {
                this.resetToIdle();
                this.frameIndex = 0;
            } else {
                this.frameIndex = this.stateTime + 62;
            }
        }

        this.stateTime++;
    }

    /**
     * Refuses a request for the current state, any request from HURT or DEAD, and anything but
     * HURT from IDLE. FALL is refused from LAND and HARD_LAND. DASH is allowed only from RUN or
     * WALK with action other than 3. RUN is allowed only from WALK, and WALK only from RUN with
     * action below 3. Any other target passes. An accepted change clears stateTime. Example:
     * changeState(STATE_RUN) during a swing is ignored.
     */
    public final void changeState(int newState) {
        if (newState == this.state) return;
        if (this.state == GameUtil.STATE_IDLE && newState != GameUtil.STATE_HURT) return;
        if (this.state == GameUtil.STATE_HURT || this.state == GameUtil.STATE_DEAD) return;

        if (newState == GameUtil.STATE_FALL) {
            if (this.state == GameUtil.STATE_LAND || this.state == GameUtil.STATE_HARD_LAND) return;
        } else if (newState == GameUtil.STATE_DASH) {
            if (this.state == GameUtil.STATE_RUN && this.action != 3) {
                // ok
            } else if (this.state == GameUtil.STATE_WALK && this.action != 3) {
                // ok
            } else {
                return;
            }
        } else if (newState == GameUtil.STATE_RUN) {
            if (this.state != GameUtil.STATE_WALK) return;
        } else if (newState == GameUtil.STATE_WALK) {
            if (this.state != GameUtil.STATE_RUN || this.action >= 3) return;
            // Entering WALK restores the 36 by 43 hit box that action 4 shrinks.
            this.setHitBox(0, 0, 36, 43);
        }

        this.state = newState;
        this.stateTime = 0;
    }

    /**
     * Back to RUN with the timer cleared and moveDir matching facing.
     */
    private void resetToIdle() {
        this.state = GameUtil.STATE_RUN;
        this.stateTime = 0;
        this.moveDir = this.facing;
    }

    /**
     * Returns null when the state has no step or the horizontal step is taken inside the screen.
     * It returns {x, y} amounts for the caller to scroll when the hero stays put, {1000, label
     * index, 0, 0} when a visible stage label is hit, and four values of an extraGrid row when its
     * box holds the hero. Per-state dx and dy are tried against items, triggers, labels, enemies
     * and platforms, and the final step is applied at the end.
     */
    public final int[] moveWithCollision(Stage stage, Vector enemies) {
        int[] adjustment = null;
        int dx = 0;
        int dy = 0;

        if (this.state == GameUtil.STATE_WALK || this.state == GameUtil.STATE_DASH) {
            // An early null also skips item pickup, triggers and screen bounds for this call.
            // Under action 3 the hero waits its first 4 ticks, and DASH moves for 6 ticks only.
            if (this.action == 3 && this.stateTime < 4) return null;
            if (this.state == GameUtil.STATE_DASH && this.stateTime >= 6) return null;

            if (this.state == GameUtil.STATE_WALK) {
                dx = this.moveStep;
            } else {
                dx = 10;
            }

            // The platform row holds the x span of the last landing in stage coordinates, so
            // scrollX turns it into screen x. The check uses the position from before this tick's
            // step.
            if (this.posX > this.platform[1] + stage.scrollX || this.posX < this.platform[0] + stage.scrollX) {
                this.startFall(false);
            }
        } else if (this.state == GameUtil.STATE_HURT) {
            // The hurt slide moves 10 and then 6 on ticks 1 and 2 in moveDir, which takeDamage set
            // opposite to facing.
            if (this.stateTime == 1) {
                dx = 10;
            } else if (this.stateTime == 2) {
                dx = 6;
            }

            if (this.posX > this.platform[1] + stage.scrollX || this.posX < this.platform[0] + stage.scrollX) {
                this.startFall(true);
                // startFall leaves moveDir as it is, so this keeps the knock-back drift going away
                // from facing.
                this.moveDir = -this.facing;
            }
        } else if (this.state == GameUtil.STATE_FALL) {
            // FALL ticks 0 to 2 follow jumpSteps rows 0 to 2, with no x step under DIR_NONE.
            // Tick 3 turns the fall into IDLE with an 18, 20 step.
            if (this.stateTime < 3) {
                // With moveDir NONE the hero drops straight, keeping only the vertical part of the
                // jump table.
                if (this.moveDir == GameUtil.NONE) {
                    dx = 0;
                } else {
                    dx = this.jumpSteps[this.stateTime][0];
                }
                dy = this.jumpSteps[this.stateTime][1];
            } else if (this.stateTime == 3) {
                this.startFall(false);
                dx = 18;
                dy = 20;

                // In levels 21 to 23, if the hero is 30 to 70 pixels below a collisionGrid row and
                // within 20 pixels of its left end, it is placed at (left end - 1, row y + 70). It
                // then enters RUN with action 3, zero step and moveDir set back to facing.
                // Vertical scrolling starts unless posY already equals heroViewY.
                if (GameCanvas.levelId >= 21 && GameCanvas.levelId <= 23) {
                    int[][] platforms = stage.collisionGrid;
                    for (int i = 0; i < platforms.length; i++) {
                        int px = platforms[i][0] + stage.scrollX;
                        int py = platforms[i][2] + stage.scrollY;
                        if (this.posY > py + 30 && this.posY < py + 70 && this.posX > px - 20 && this.posX < px + 20) {
                            this.state = GameUtil.STATE_RUN;
                            this.stateTime = 0;
                            this.setPosition(px - 1, py + 70);
                            this.moveDir = this.facing;
                            dx = 0;
                            dy = 0;
                            this.setAction(3);
                            if (this.posY + dy != GameUtil.heroViewY) {
                                GameCanvas.verticalScrolling = true;
                                GameCanvas.moveTimer = 0;
                            }
                            break;
                        }
                    }
                }
            }
        } else if (this.state == GameUtil.STATE_IDLE) {
            if (this.moveDir == GameUtil.NONE) {
                dx = 0;
            } else {
                dx = 18;
            }
            // The drop grows each tick: stateTime 0 falls 10 and stateTime 3 falls 40. The -1 that
            // startFall sets under action 3 gives a first drop of 0.
            dy = (this.stateTime + 1) * 10;

            // A knock-back fall drifts 18 even when moveDir is NONE. In that case the drift goes
            // through the mirrored branches below.
            if (this.knockedBack) {
                dx = 18;
            }

            // Same placement rule as in the FALL case above, checked on every airborne tick in
            // these levels.
            if (GameCanvas.levelId >= 21 && GameCanvas.levelId <= 23) {
                int[][] platforms = stage.collisionGrid;
                for (int i = 0; i < platforms.length; i++) {
                    int px = platforms[i][0] + stage.scrollX;
                    int py = platforms[i][2] + stage.scrollY;
                    if (this.posY > py + 30 && this.posY < py + 70 && this.posX > px - 20 && this.posX < px + 20) {
                        this.state = GameUtil.STATE_RUN;
                        this.stateTime = 0;
                        this.setPosition(px - 1, py + 70);
                        this.moveDir = this.facing;
                        dx = 0;
                        dy = 0;
                        this.setAction(3);
                        if (this.posY + dy != GameUtil.heroViewY) {
                            GameCanvas.verticalScrolling = true;
                            GameCanvas.moveTimer = 0;
                        }
                        break;
                    }
                }
            }
        } else if (this.state == GameUtil.STATE_ATTACK) {
            // At tick 9 no step is taken. A charged swing with full stamina ends here when the
            // enemies vector is empty.
            if (this.stateTime == 9) {
                if (this.charging && this.stamina >= this.maxStamina && enemies.size() == 0) {
                    this.state = GameUtil.STATE_RUN;
                    this.stateTime = 0;
                    this.frameIndex = 0;
                }
            } else if (this.stateTime < 20) {
                // swingSteps has one row per swing tick 0 to 19.
                dx = this.swingSteps[this.stateTime][0];
                dy = this.swingSteps[this.stateTime][1];
            }

            // From tick 19 on, the swing checks whether the hero has left its platform and falls
            // if so.
            if (this.stateTime > 18) {
                if (this.posX > this.platform[1] + stage.scrollX || this.posX < this.platform[0] + stage.scrollX) {
                    this.startFall(false);
                }
            }
        } else {
            // LAND and HARD_LAND go on with a zero step so that items and triggers still apply.
            // Every other state returns null here.
            if (this.state != GameUtil.STATE_LAND && this.state != GameUtil.STATE_HARD_LAND) {
                return null;
            }
        }

        // Collect touched items, which restore health
        for (int i = 0; i < GameCanvas.colSprite.size(); i++) {
            Missile m = (Missile) GameCanvas.colSprite.elementAt(i);
            // The item's circle centre is taken m.radius above m.y, as hitsCircle does for the
            // hero.
            if (this.hitsCircle(m.x, m.y - m.radius, m.radius)) {
                if (GameCanvas.levelId == 41) {
                    // A break here ends the whole scan, so no later item is collected in this call
                    // either.
                    if (this.swordLevel == 1) break;
                } else if (GameCanvas.levelId == 23) {
                    if (m.kind == 2 && this.swordLevel != 3) break;
                }

                this.health += m.life;
                // Example: an amount of 20 at health 45 with maxHealth 50 gives 50.
                if (this.health > this.maxHealth) {
                    this.health = this.maxHealth;
                }
                GameCanvas.colSprite.removeElement(m);
                // removeElement shifts later items down one index, so i is stepped back to visit
                // the item that moved into this slot.
                i--;
            }
        }

        // Check extra grid triggers
        if (stage.extraGrid != null) {
            // Each extraGrid row is a left, top, right, bottom box in stage coordinates followed
            // by four values to return. The first row holding the hero wins. The return happens
            // before any step is applied, so the hero does not move on that call.
            for (int i = 0; i < stage.extraGrid.length; i++) {
                if (this.containsPoint(stage.extraGrid[i][0] + stage.scrollX, stage.extraGrid[i][1] + stage.scrollY,
                        stage.extraGrid[i][2] + stage.scrollX, stage.extraGrid[i][3] + stage.scrollY)) {
                    return new int[] {stage.extraGrid[i][4], stage.extraGrid[i][5], stage.extraGrid[i][6], stage.extraGrid[i][7]};
                }
            }
        }

        // For DIR_RIGHT a step adds dx to posX. For DIR_LEFT and DIR_NONE the mirrored branches
        // subtract it, so dx is always a forward distance.
        if (this.moveDir != GameUtil.DIR_LEFT && this.moveDir != GameUtil.NONE) {
            if (this.moveDir == GameUtil.DIR_RIGHT) {
                if (this.state != GameUtil.STATE_IDLE) {
                    // On the ground: walls and enemies block the step
                    int oldX = this.posX;
                    int oldY = this.posY;

                    this.posX += dx;
                    this.posY += dy;

                    // A label's box runs from 20 left of its x to x + layer, and from y - height
                    // up to y. Labels without an image are ignored during FALL. A visible label
                    // stops the method with a trigger array. An invisible one only cancels the x
                    // step.
                    if (stage.labels != null) {
                        for (int i = 0; i < stage.labels.length; i++) {
                            if (stage.labels[i] == null) continue;
                            if (stage.labels[i].image == null && this.state == GameUtil.STATE_FALL) continue;

                            if (this.containsPoint(
                                    -20 + stage.labels[i].x + stage.scrollX,
                                    stage.labels[i].y + stage.scrollY - stage.labels[i].height,
                                    stage.labels[i].x + stage.scrollX + stage.labels[i].layer,
                                    stage.labels[i].y + stage.scrollY)) {

                                this.posX -= dx;
                                dx = 0;

                                if (stage.labels[i].visible) {
                                    if (this.state == GameUtil.STATE_IDLE || this.state == GameUtil.STATE_FALL) {
                                        this.startFall(false);
                                        this.moveDir = GameUtil.NONE;
                                    } else {
                                        if (this.state != GameUtil.STATE_ATTACK) {
                                            // A blocked swing keeps ATTACK so the swing goes on.
                                            // Other states are put back to RUN.
                                            this.state = GameUtil.STATE_RUN;
                                        }
                                    }
                                    return new int[] {1000, i, 0, 0};
                                }
                                break;
                            }
                        }
                    }

                    this.posX = oldX + dx;
                    this.posY = oldY + dy;

                    // A live enemy overlapping the moved hero cancels the x step. dy is kept, and
                    // either way the position is restored below.
                    int blocked = 0;
                    for (int i = 0; i < enemies.size(); i++) {
                        Enemy2 e = (Enemy2) enemies.elementAt(i);
                        if (e.state == GameUtil.STATE_DEAD) continue;
                        if (this.hitsCircle(e)) {
                            this.posY -= dy;
                            this.posX -= dx;
                            dx = 0;
                            blocked = 1;
                            break;
                        }
                    }
                    if (blocked == 0) {
                        this.posX -= dx;
                        this.posY -= dy;
                    }
                } else {
                    // Airborne: look for a platform to land on
                    int oldX = this.posX;
                    int oldY = this.posY;

                    this.posX += dx;
                    this.posY += dy;

                    if (stage.labels != null && GameCanvas.levelId != 23 && GameCanvas.levelId != 31 && GameCanvas.levelId != 41) {
                        for (int i = 0; i < stage.labels.length; i++) {
                            if (stage.labels[i] == null) continue;
                            if (this.containsPoint(
                                    -20 + stage.labels[i].x + stage.scrollX,
                                    stage.labels[i].y + stage.scrollY - stage.labels[i].height,
                                    stage.labels[i].x + stage.scrollX + stage.labels[i].layer,
                                    stage.labels[i].y + stage.scrollY)) {

                                this.posX -= dx;
                                this.posY -= dy;
                                dx = 0;

                                if (stage.labels[i].visible) {
                                    if (this.state == GameUtil.STATE_IDLE || this.state == GameUtil.STATE_FALL) {
                                        this.startFall(false);
                                        this.moveDir = GameUtil.NONE;
                                    } else {
                                        this.state = GameUtil.STATE_RUN;
                                    }
                                    return new int[] {1000, i, 0, 0};
                                }
                                break;
                            }
                        }
                    }

                    this.posX = oldX;
                    this.posY = oldY;

                    int destX = this.posX + dx;
                    int destY = this.posY + dy;
                    // The motion segment from the current to the intended position is tested
                    // against each platform's y. A non-null point from interpolateOnLine becomes
                    // the landing spot, and dx and dy are rewritten to reach it.
                    int[] line = {this.posX, this.posY, destX, destY};

                    int landed = 0;
                    if (this.posY != destY) {
                        for (int i = 0; i < stage.collisionGrid.length; i++) {
                            int px1 = stage.collisionGrid[i][0] + stage.scrollX;
                            int px2 = stage.collisionGrid[i][1] + stage.scrollX;

                            // Only platforms whose span starts on screen, or covers x 0 while
                            // starting left of it, are tested. The first match in array order
                            // wins.
                            if ((px1 <= 0 && px2 > 0) || (px1 > 0 && px1 < GameCanvas.screenWidth)) {
                                int py = stage.collisionGrid[i][2] + stage.scrollY;
                                int[] landCoords = GameUtil.interpolateOnLine(line, px1, px2, py);

                                if (landCoords != null) {
                                    dx = landCoords[0] - this.posX;
                                    dy = landCoords[1] - this.posY;

                                    if (this.posY + dy != GameUtil.heroViewY) {
                                        GameCanvas.verticalScrolling = true;
                                        GameCanvas.moveTimer = 0;
                                    }

                                    // Landing at stateTime 4 or later is a hard landing. Health
                                    // drops by 4 and stamina by 2 (never below 0), e.g. health 50
                                    // becomes 46. Health at 0 or below means DEAD instead of
                                    // HARD_LAND.
                                    if (this.stateTime >= 4) {
                                        this.health = this.health - 4;
                                        this.stamina = this.stamina - 2;
                                        if (this.stamina < 0) {
                                            this.stamina = 0;
                                        }
                                        if (this.health <= 0) {
                                            this.state = GameUtil.STATE_DEAD;
                                        } else {
                                            this.state = GameUtil.STATE_HARD_LAND;
                                        }
                                        this.stateTime = 0;
                                    } else if (!this.knockedBack) {
                                        if (this.stateTime <= 1) {
                                            this.resetToIdle();
                                        } else {
                                            this.state = GameUtil.STATE_LAND;
                                            this.stateTime = 0;
                                        }
                                    } else {
                                        // A knocked-back hero's death is settled here. takeDamage
                                        // can leave health at 0 or below without checking it.
                                        if (this.health <= 0) {
                                            this.state = GameUtil.STATE_DEAD;
                                        } else {
                                            this.state = GameUtil.STATE_HURT;
                                        }
                                        this.stateTime = 0;
                                    }

                                    // The platform is kept for the edge checks in later ticks, and
                                    // action 1 restores the normal hit box and radius.
                                    this.platform = stage.collisionGrid[i];
                                    this.setAction(1);
                                    landed = 1;
                                    break;
                                }
                            }
                        }
                    }

                    // The hero is moved to the landing spot only while live enemies are tested.
                    // Each overlapped enemy is turned by which side of the hero it is on and moved
                    // back 35. If findTileHit then reports a farLayer tile, the 35 is undone and
                    // the enemy is moved back by a distance worked from that tile instead.
                    if (landed != 0) {
                        this.posX += dx;
                        this.posY += dy;

                        for (int i = 0; i < enemies.size(); i++) {
                            Enemy2 e = (Enemy2) enemies.elementAt(i);
                            if (e.state == GameUtil.STATE_DEAD) continue;
                            if (this.hitsCircle(e)) {
                                if (this.posX >= e.posX) {
                                    e.facing = GameUtil.DIR_RIGHT;
                                    e.moveDir = GameUtil.DIR_RIGHT;
                                } else {
                                    e.facing = GameUtil.DIR_LEFT;
                                    e.moveDir = GameUtil.DIR_LEFT;
                                }

                                e.moveBack(35);
                                int[] tile = e.findTileHit(stage.farLayer);
                                if (tile != null) {
                                    e.moveForward(35);
                                    int pushDist;
                                    if (e.facing == GameUtil.DIR_LEFT) {
                                        // Example: tile[1] 200, enemy posX 150 and hitWidth 20
                                        // give a push of 200 - 150 - 10 = 40.
                                        pushDist = tile[1] - e.posX - e.hitWidth / 2;
                                    } else {
                                        pushDist = e.posX - tile[1] - stage.farLayer.cellWidth - e.hitWidth / 2;
                                    }
                                    e.moveBack(pushDist);
                                }
                            }
                        }

                        // Restored so the step at the end applies the landing distance exactly
                        // once.
                        this.posX -= dx;
                        this.posY -= dy;
                    }
                }
            }
        } else if (this.state != GameUtil.STATE_IDLE) {
            // On the ground: walls and enemies block the step
            int oldX = this.posX;
            int oldY = this.posY;

            // Mirror of the DIR_RIGHT ground branch with the x step negated.
            this.posX -= dx;
            this.posY += dy;

            if (stage.labels != null) {
                for (int i = 0; i < stage.labels.length; i++) {
                    if (stage.labels[i] == null) continue;
                    if (stage.labels[i].image == null && this.state == GameUtil.STATE_FALL) continue;

                    if (this.containsPoint(
                            -20 + stage.labels[i].x + stage.scrollX,
                            stage.labels[i].y + stage.scrollY - stage.labels[i].height,
                            stage.labels[i].x + stage.scrollX + stage.labels[i].layer,
                            stage.labels[i].y + stage.scrollY)) {

                        this.posX += dx;
                        dx = 0;

                        if (stage.labels[i].visible) {
                            if (this.state == GameUtil.STATE_IDLE || this.state == GameUtil.STATE_FALL) {
                                this.startFall(false);
                                this.moveDir = GameUtil.NONE;
                            } else {
                                if (this.state != GameUtil.STATE_ATTACK) {
                                    this.state = GameUtil.STATE_RUN;
                                }
                            }
                            return new int[] {1000, i, 0, 0};
                        }
                        break;
                    }
                }
            }

            this.posX = oldX - dx;
            this.posY = oldY + dy;

            // As on the right side, an overlapped live enemy zeroes the x step, and the position
            // is restored either way.
            int blocked = 0;
            for (int i = 0; i < enemies.size(); i++) {
                Enemy2 e = (Enemy2) enemies.elementAt(i);
                if (e.state == GameUtil.STATE_DEAD) continue;
                if (this.hitsCircle(e)) {
                    this.posX += dx;
                    this.posY -= dy;
                    dx = 0;
                    blocked = 1;
                    break;
                }
            }
            if (blocked == 0) {
                this.posX += dx;
                this.posY -= dy;
            }
        } else {
            // Airborne: look for a platform to land on
            int oldX = this.posX;
            int oldY = this.posY;

            // Mirror of the DIR_RIGHT airborne branch with the x step negated.
            this.posX -= dx;
            this.posY += dy;

            if (stage.labels != null && GameCanvas.levelId != 23 && GameCanvas.levelId != 31 && GameCanvas.levelId != 41) {
                for (int i = 0; i < stage.labels.length; i++) {
                    if (stage.labels[i] == null) continue;
                    if (this.containsPoint(
                            -20 + stage.labels[i].x + stage.scrollX,
                            stage.labels[i].y + stage.scrollY - stage.labels[i].height,
                            stage.labels[i].x + stage.scrollX + stage.labels[i].layer,
                            stage.labels[i].y + stage.scrollY)) {

                        this.posX += dx;
                        this.posY -= dy;
                        dx = 0;

                        if (stage.labels[i].visible) {
                            if (this.state == GameUtil.STATE_IDLE || this.state == GameUtil.STATE_FALL) {
                                this.startFall(false);
                                this.moveDir = GameUtil.NONE;
                            } else {
                                this.state = GameUtil.STATE_RUN;
                            }
                            return new int[] {1000, i, 0, 0};
                        }
                        break;
                    }
                }
            }

            this.posX = oldX;
            this.posY = oldY;

            int destX = this.posX - dx;
            int destY = this.posY + dy;
            int[] line = {this.posX, this.posY, destX, destY};

            int landed = 0;
            if (this.posY != destY) {
                for (int i = 0; i < stage.collisionGrid.length; i++) {
                    int px1 = stage.collisionGrid[i][0] + stage.scrollX;
                    int px2 = stage.collisionGrid[i][1] + stage.scrollX;

                    if ((px1 <= 0 && px2 > 0) || (px1 > 0 && px1 < GameCanvas.screenWidth)) {
                        int py = stage.collisionGrid[i][2] + stage.scrollY;
                        int[] landCoords = GameUtil.interpolateOnLine(line, px1, px2, py);

                        if (landCoords != null) {
                            // Computed as posX minus the landing x, so dx stays a forward distance
                            // for a hero heading left.
                            dx = this.posX - landCoords[0];
                            dy = landCoords[1] - this.posY;

                            if (this.posY + dy != GameUtil.heroViewY) {
                                GameCanvas.verticalScrolling = true;
                                GameCanvas.moveTimer = 0;
                            }

                            // Same landing outcomes as the DIR_RIGHT branch, starting with the hard
                            // landing from stateTime 4.
                            if (this.stateTime >= 4) {
                                this.health = this.health - 4;
                                this.stamina = this.stamina - 2;
                                if (this.stamina < 0) {
                                    this.stamina = 0;
                                }
                                if (this.health <= 0) {
                                    this.state = GameUtil.STATE_DEAD;
                                } else {
                                    this.state = GameUtil.STATE_HARD_LAND;
                                }
                                this.stateTime = 0;
                            } else if (!this.knockedBack) {
                                if (this.stateTime <= 1) {
                                    this.resetToIdle();
                                } else {
                                    this.state = GameUtil.STATE_LAND;
                                    this.stateTime = 0;
                                }
                            } else {
                                if (this.health <= 0) {
                                    this.state = GameUtil.STATE_DEAD;
                                } else {
                                    this.state = GameUtil.STATE_HURT;
                                }
                                this.stateTime = 0;
                            }

                            this.platform = stage.collisionGrid[i];
                            this.setAction(1);
                            landed = 1;
                            break;
                        }
                    }
                }
            }

            if (landed != 0) {
                this.posX -= dx;
                this.posY += dy;

                for (int i = 0; i < enemies.size(); i++) {
                    Enemy2 e = (Enemy2) enemies.elementAt(i);
                    if (e.state == GameUtil.STATE_DEAD) continue;
                    if (this.hitsCircle(e)) {
                        if (this.posX >= e.posX) {
                            e.facing = GameUtil.DIR_RIGHT;
                            e.moveDir = GameUtil.DIR_RIGHT;
                        } else {
                            e.facing = GameUtil.DIR_LEFT;
                            e.moveDir = GameUtil.DIR_LEFT;
                        }

                        e.moveBack(35);
                        int[] tile = e.findTileHit(stage.farLayer);
                        if (tile != null) {
                            e.moveForward(35);
                            int pushDist;
                            if (e.facing == GameUtil.DIR_LEFT) {
                                pushDist = tile[1] - e.posX - e.hitWidth / 2;
                            } else {
                                pushDist = e.posX - tile[1] - stage.farLayer.cellWidth - e.hitWidth / 2;
                            }
                            e.moveBack(pushDist);
                        }
                    }
                }

                this.posX += dx;
                this.posY -= dy;
            }
        }

        // Horizontal step: either move the hero or report a scroll amount
        if ((this.moveDir == GameUtil.DIR_LEFT && dx >= 0) || (this.moveDir == GameUtil.DIR_RIGHT && dx < 0)) {
            this.posX -= dx;
            if (this.posX < 0) {
                this.posX += dx;
            } else {
                // When not scrolling and short of screenWidth - heroViewX, the step is taken back
                // and returned as {dx, 0} for the caller to apply. While scrolling, the hero moves
                // itself.
                if (!GameCanvas.scrolling && this.posX < GameCanvas.screenWidth - GameUtil.heroViewX) {
                    this.posX += dx;
                    adjustment = new int[] {dx, 0};
                }
            }
        } else if ((this.moveDir == GameUtil.DIR_RIGHT && dx >= 0) || (this.moveDir == GameUtil.DIR_LEFT && dx < 0)) {
            this.posX += dx;
            // A step past screenWidth is taken back and nothing is reported to the caller.
            if (this.posX > GameCanvas.screenWidth) {
                this.posX -= dx;
            } else {
                // Same rule mirrored: right of heroViewX, the step is returned as {-dx, 0}.
                if (!GameCanvas.scrolling && this.posX > GameUtil.heroViewX) {
                    this.posX -= dx;
                    adjustment = new int[] {-dx, 0};
                }
            }
        }

        // Vertical bounds
        this.posY += dy;
        if (this.posY > GameCanvas.screenHeight) {
            this.posY -= dy;
            if (adjustment == null) {
                adjustment = new int[] {0, -dy};
            } else {
                adjustment[1] = -dy;
            }
        }

        return adjustment;
    }

    /**
     * Ignored during FALL. During a swing, any tick below 9 sets charging, and later ticks do
     * nothing. Outside a swing, a hero whose action is not 3 asks changeState for ATTACK, which
     * its rules can still refuse. A first press only starts the swing, and charging comes from a
     * press made while it runs.
     */
    public final void startCharge() {
        if (this.state == GameUtil.STATE_FALL) return;

        if (this.state == GameUtil.STATE_ATTACK) {
            if (this.stateTime < 5) {
                this.charging = true;
            } else if (this.stateTime >= 5 && this.stateTime < 9) {
                this.charging = true;
            }
        } else if (this.action != 3) {
            this.changeState(GameUtil.STATE_ATTACK);
        }
    }

    public final void takeDamage(int damage, int attackDir) {
        if (this.hitCooldown > 0) return;

        // Each positive stopFlags entry absorbs one whole hit by counting down, with slot 1 used
        // before slot 2.
        if (GameCanvas.stopFlags[1] > 0) {
            GameCanvas.stopFlags[1]--;
            return;
        }

        if (GameCanvas.stopFlags[2] > 0) {
            GameCanvas.stopFlags[2]--;
            return;
        }

        if (this.state == GameUtil.STATE_HURT || this.state == GameUtil.STATE_DEAD) return;
        // Hits are ignored on swing ticks 10 to 17, so a swing at tick 10 or later that gets past
        // here is at 18 or 19.
        if (this.state == GameUtil.STATE_ATTACK && this.stateTime >= 10 && this.stateTime < 18) return;

        if (this.facing == attackDir) {
            // turnAround does nothing during a swing or death. Otherwise it faces the hero away
            // from attackDir and sets GameCanvas.scrolling.
            this.turnAround();
        }

        this.health = this.health - damage;
        this.stamina++;
        if (this.stamina > this.maxStamina) {
            this.stamina = this.maxStamina;
        }

        // Airborne or leaping hits start a knock-back fall, and death is only settled on landing.
        // Grounded hits go to DEAD when health is 0 or less, or to HURT otherwise, both through
        // changeState.
        if (this.state == GameUtil.STATE_FALL || this.state == GameUtil.STATE_IDLE ||
                (this.state == GameUtil.STATE_RUN && this.action == 3) ||
                (this.state == GameUtil.STATE_ATTACK && this.stateTime >= 10)) {
            this.startFall(true);
        } else {
            if (this.health <= 0) {
                this.changeState(GameUtil.STATE_DEAD);
            } else {
                this.changeState(GameUtil.STATE_HURT);
            }
        }

        // The push direction is opposite to facing. Both the HURT slide and the knock-back fall
        // step along it.
        this.moveDir = -this.facing;
        this.setAction(1);
    }

    public final void turnAround() {
        if (this.state == GameUtil.STATE_DEAD || this.state == GameUtil.STATE_ATTACK) return;

        this.facing = -this.facing;
        this.moveDir = this.facing;
        // Setting scrolling makes the final step in moveWithCollision move the hero itself rather
        // than return the step as an adjustment.
        GameCanvas.scrolling = true;
        GameCanvas.frameCount = 0;
    }

    /**
     * Every call enters IDLE, the airborne state, and isHurt selects the knock-back frame and
     * drift. Under action 3 the timer starts at -1, so the first airborne drop in
     * moveWithCollision is 0.
     */
    public final void startFall(boolean isHurt) {
        if (this.action != 3) {
            this.stateTime = 0;
        } else {
            this.stateTime = -1;
        }
        this.state = GameUtil.STATE_IDLE;
        this.knockedBack = isHurt;
    }

    /**
     * The hero's circle is centred radius above posY, so posY is the bottom of that circle.
     * Squared distances are compared to avoid a square root. Example: hero radius 18 at (100, 200)
     * has centre (100, 182). An item of radius 10 centred at (120, 182) gives 400, which is at
     * most 28 squared (784), so they touch.
     */
    public final boolean hitsCircle(int cx, int cy, int radius) {
        int combinedRadius = this.radius + radius;
        int dx = this.posX - cx;
        int topY = this.posY - this.radius;
        int dy = topY - cy;
        return dx * dx + dy * dy <= combinedRadius * combinedRadius;
    }

    /**
     * The hero's position is the point tested. All bounds are strict, so a position on an edge is
     * outside.
     */
    public final boolean containsPoint(int left, int top, int right, int bottom) {
        if (this.posX < right && this.posX > left && this.posY > top && this.posY < bottom) {
            return true;
        }
        return false;
    }

    /**
     * Levels 2 and 3 set maxHealth to 70 and 100. They load 28 sword images into slots 117 to 144 and
     * 14 more into 145 to 158, each with a mirrored copy. Other levels keep maxHealth and images.
     * Health is always refilled to maxHealth.
     */
    public final void setSwordLevel(int level) {
        this.swordLevel = level;
        Image[] swordImages = null;
        Image[] charImages = null;
        Image[] maskImages = null;
        Image[] charMaskImages = null;

        if (level == 2) {
            this.maxHealth = 70;
            swordImages = new Image[28];
            charImages = new Image[14];

            // The old sword slots are cleared and collected before the new images load. Each pause
            // sleeps 40 ms, and five of them make a level change block the caller for at least 200
            // ms.
            for (int i = 117; i <= 144; i++) {
                this.images[i] = null;
                this.flipImages[i] = null;
            }
            for (int i = 145; i <= 158; i++) {
                this.images[i] = null;
                this.flipImages[i] = null;
            }
            System.gc();
            this.pause(40);

            TileMapLoader loader = new TileMapLoader();
            loader.loadImages(swordImages, "sword2.c", 0, swordImages.length);
            this.pause(40);
            loader.loadImages(charImages, "light2.c", 0, charImages.length);
            this.pause(40);

            maskImages = new Image[swordImages.length];
            charMaskImages = new Image[charImages.length];

            // transform 2 mirrors the image horizontally
            for (int i = 0; i < maskImages.length; i++) {
                maskImages[i] = Image.createImage(swordImages[i], 0, 0,
                        swordImages[i].getWidth(), swordImages[i].getHeight(),
                        2);
                // Slot i + 117 holds the loaded image in images and its mirrored copy at the same
                // index in flipImages.
                this.images[i + 117] = swordImages[i];
                this.flipImages[i + 117] = maskImages[i];
            }
            this.pause(40);

            for (int i = 0; i < charMaskImages.length; i++) {
                charMaskImages[i] = Image.createImage(charImages[i], 0, 0,
                        charImages[i].getWidth(), charImages[i].getHeight(),
                        2);
                this.images[i + 145] = charImages[i];
                this.flipImages[i + 145] = charMaskImages[i];
            }
            this.pause(40);
            System.gc();

        } else if (level == 3) {
            this.maxHealth = 100;
            swordImages = new Image[28];
            charImages = new Image[14];

            for (int i = 117; i <= 144; i++) {
                this.images[i] = null;
                this.flipImages[i] = null;
            }
            for (int i = 145; i <= 158; i++) {
                this.images[i] = null;
                this.flipImages[i] = null;
            }
            System.gc();
            this.pause(40);

            TileMapLoader loader = new TileMapLoader();
            loader.loadImages(swordImages, "sword3.c", 0, swordImages.length);
            this.pause(40);
            loader.loadImages(charImages, "light3.c", 0, charImages.length);
            this.pause(40);

            maskImages = new Image[swordImages.length];
            charMaskImages = new Image[charImages.length];

            for (int i = 0; i < maskImages.length; i++) {
                maskImages[i] = Image.createImage(swordImages[i], 0, 0,
                        swordImages[i].getWidth(), swordImages[i].getHeight(),
                        2);
                this.images[i + 117] = swordImages[i];
                this.flipImages[i + 117] = maskImages[i];
            }
            this.pause(40);

            for (int i = 0; i < charMaskImages.length; i++) {
                charMaskImages[i] = Image.createImage(charImages[i], 0, 0,
                        charImages[i].getWidth(), charImages[i].getHeight(),
                        2);
                this.images[i + 145] = charImages[i];
                this.flipImages[i + 145] = charMaskImages[i];
            }
            this.pause(40);
            System.gc();
        }
        this.health = this.maxHealth;
    }

    /**
     * Blocks the calling thread. An interruption is printed and the method returns early.
     */
    public final void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with stamina 60: level 1 gives 60, level 2 gives 72 and level 3 gives 90. Integer
     * division truncates, so stamina 31 gives 37 at level 2 and 46 at level 3. Any level other
     * than 1 or 2 uses the 3/2 factor.
     */
    public final int getAttackPower() {
        if (this.swordLevel == 1) {
            return this.stamina;
        }
        if (this.swordLevel == 2) {
            return this.stamina * 6 / 5;
        }
        return this.stamina * 3 / 2;
    }
}
