/*
 * Drives six kinds of enemy, picked by the constructor's type, on top of Sprite's position, hit
 * box and frame drawing. The constructor fills in each kind's frame table, speeds, damage and
 * starting state. updateBehavior is the per-step entry point: it first runs advanceAnimation to
 * pick frameIndex from state and stateTime, then moves the enemy and tests it against tiles, the
 * hero and spring lines, returning true once the enemy is finished. setState restarts stateTime,
 * so every timer compared here counts ticks since the last state change.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy3 extends Sprite {

    /**
     * Kind number 1 to 6; any other value is left in Sprite's starting state with no frames or
     * stats.
     */
    public int variant;

    public Enemy3(Image aimages[], Image aflipimages[], int type, int dir) {
        super(aimages, aflipimages);
        // variant must be stored before any setState call, because setState picks the hit box by
        // variant.
        variant = type;
        facing = dir;
        moveDir = dir;
        if (variant == 1) {
            // Each frame is a list of parts {image index, x offset, y offset} drawn relative to
            // posX and posY; kind 1 runs on frame 0, then walks on frames 1 and 2.
            int frame0[][] = { { 0, -4, -12 } };
            int frame1[][] = { { 1, -13, -13 } };
            int frame2[][] = { { 2, -15, -13 } };
            frames = new int[3][][];
            frames[0] = frame0;
            frames[1] = frame1;
            frames[2] = frame2;
            setState(GameUtil.STATE_RUN);
            radius = 3;
            moveStep = 5;
            damage = 7;
        } else if (variant == 2) {
            int frame0[][] = { { 0, -7, -118 }, { 1, -10, -19 } };
            int frame1[][] = { { 4, -7, -118 }, { 2, -12, -30 } };
            int frame2[][] = { { 0, -7, -118 }, { 3, -14, -32 } };
            // Slots 3 to 6 reuse frame1 and frame2, so the attack plays 0,1,2,1,2,1,2 at two ticks
            // each, 14 ticks in all, matching the end at stateTime 14 in updateBehavior.
            frames = new int[7][][];
            frames[0] = frame0;
            frames[1] = frame1;
            frames[2] = frame2;
            frames[3] = frame1;
            frames[4] = frame2;
            frames[5] = frame1;
            frames[6] = frame2;
            setState(GameUtil.STATE_ATTACK);
            damage = 10;
        } else if (variant == 3) {
            int frame0[][] = { { 0, -3, -7 } };
            int frame1[][] = { { 1, -3, -7 } };
            int frame2[][] = { { 2, -3, -7 } };
            frames = new int[3][][];
            frames[0] = frame0;
            frames[1] = frame1;
            frames[2] = frame2;
            setState(GameUtil.STATE_WALK);
            radius = 4;
            moveStep = 15;
            damage = 5;
        } else if (variant == 4) {
            int frame0[][] = { { 0, -28, -28 }, { 1, -14, -14 } };
            int frame1[][] = { { 0, -14, -14 } };
            frames = new int[2][][];
            frames[0] = frame0;
            frames[1] = frame1;
            setState(GameUtil.STATE_WALK);
            moveStep = 20;
            speedY = 20;
            damage = 5;
        } else if (variant == 5) {
            int frame0[][] = { { 0, -7, -55 } };
            int frame1[][] = { { 1, -5, -45 } };
            frames = new int[2][0][0];
            frames[0] = frame0;
            frames[1] = frame1;
            setState(GameUtil.STATE_WALK);
            speedY = 10;
            damage = 10;
        } else if (variant == 6) {
            // Kind 6 starts attacking, gets its hit box frame by frame in updateBehavior, and
            // moves 15 on either axis once walking.
            setState(GameUtil.STATE_ATTACK);
            damage = 1;
            speedY = 15;
            moveStep = 15;
        }
    }

    public final void advanceAnimation() {
        // frameIndex is chosen from stateTime before this tick's increment, so a state entered
        // here shows stateTime 1 to updateBehavior in the same call.
        if (state == GameUtil.STATE_RUN) {
            if (variant == 1) {
                // Frame 0 for ticks 0 and 1; on tick 2 it switches to walking with frame 1.
                if (stateTime >= 2) {
                    setState(GameUtil.STATE_WALK);
                    frameIndex = 1;
                } else {
                    frameIndex = 0;
                }
            }
        } else if (state == GameUtil.STATE_WALK) {
            if (variant == 1) {
                if (stateTime >= 4)
                    stateTime = 0;
                // stateTime cycles 0 to 3, giving frames 1,1,2,2.
                frameIndex = stateTime / 2 + 1;
            } else if (variant == 3) {
                if (stateTime >= 3)
                    stateTime = 0;
                frameIndex = 0 + stateTime * 1;
            } else if (variant == 4) {
                frameIndex = 0;
            } else if (variant == 5) {
                frameIndex = 0;
            } else if (variant == 6) {
                frameIndex = 2;
            }
        } else if (state == GameUtil.STATE_ATTACK) {
            if (variant == 2) {
                frameIndex = 0 + stateTime / 2 * 1;
            } else if (variant == 6) {
                // Frames 0,0,1,1,2,2 for ticks 0 to 5, then walking holds frame 2.
                if (stateTime >= 6) {
                    frameIndex = 2;
                    setState(GameUtil.STATE_WALK);
                } else {
                    frameIndex = 0 + stateTime / 2 * 1;
                }
            }
        } else if (state == GameUtil.STATE_DEAD) {
            if (variant == 4) {
                // Frame 1 holds for six ticks, then alternates with -1, which drawFrame skips, so
                // the sprite blinks until it ends at stateTime 14.
                if (stateTime < 6)
                    frameIndex = 1;
                else if (stateTime % 2 == 0)
                    frameIndex = -1;
                else
                    frameIndex = 1;
            } else if (variant == 5) {
                frameIndex = 1;
            } else if (variant == 6) {
                // Frames 4,4,5,5, then -1 on tick 4; stateTime becomes 5 and updateBehavior
                // returns true in the same call.
                if (stateTime >= 4)
                    frameIndex = -1;
                else
                    frameIndex = 4 + stateTime / 2;
            }
        }
        stateTime++;
    }

    /**
     * Hit boxes are set only for kinds 1 and 3 walking and kind 2 attacking; other kinds keep
     * their current box.
     */
    public final void setState(int newState) {
        state = newState;
        stateTime = 0;
        if (newState == GameUtil.STATE_WALK) {
            if (variant == 1)
                setHitBox(0, 0, 16, 10);
            else if (variant == 3)
                setHitBox(0, 0, 6, 6);
        } else if (newState == GameUtil.STATE_ATTACK && variant == 2)
            setHitBox(0, 0, 10, 100);
    }

    /**
     * Returns true on a tile hit, a hero hit by kinds 1 and 3, passing 50 pixels beyond the edge
     * being moved toward, or the end of an attack or death sequence.
     */
    public final boolean updateBehavior(Hero hero, TileLayer tiles, int springs[][]) {
        advanceAnimation();
        if (state == GameUtil.STATE_WALK) {
            if (facing == GameUtil.DIR_LEFT)
                posX -= moveStep;
            else if (facing == GameUtil.DIR_RIGHT)
                posX += moveStep;
            else if (facing == GameUtil.DIR_UP)
                posY -= speedY;
            else if (facing == GameUtil.DIR_DOWN)
                posY += speedY;
            if (variant == 4) {
                // The sideways step is already taken; x1 undoes it, so segment runs from the
                // previous x at the current y to the new x one speedY lower, the path of this
                // tick.
                int y1 = posY + speedY;
                int x1 = facing != GameUtil.DIR_LEFT ? posX - moveStep : posX + moveStep;
                int y2 = posY;
                int x2 = posX;
                int segment[] = { x1, y2, x2, y1 };
                int clipped[] = clipSegment(segment, hero);
                if (clipped[0] != 0)
                    hero.takeDamage(damage, GameUtil.NONE);
                boolean landed = false;
                for (int i = 0; i < springs.length; i++) {
                    // Springs are {start x, end x, y} in level coordinates, shifted by the scroll
                    // to screen coordinates.
                    int x3 = springs[i][0] + Stage.scrollX;
                    int x4 = springs[i][1] + Stage.scrollX;
                    // skip springs that lie entirely off screen
                    if ((x3 > -100 || x4 <= -100) && (x3 <= -100 || x3 >= GameCanvas.screenWidth + 100))
                        continue;
                    // A spring is tested unless both ends lie left of -100 or its start is at or
                    // past screenWidth + 100: with x3 -150 and x4 -50 it is tested, with x4 -120
                    // it is skipped.
                    int hitPoint[] = GameUtil.interpolateOnLine(segment, x3, x4, springs[i][2] + Stage.scrollY);
                    if (hitPoint == null)
                        continue;
                    if (facing == GameUtil.DIR_LEFT)
                        setPosition(hitPoint[0], hitPoint[1]);
                    else
                        setPosition(hitPoint[0], hitPoint[1]);
                    // Landing takes the hit point as position and starts the death sequence, so
                    // posY is not advanced further.
                    setState(GameUtil.STATE_DEAD);
                    landed = true;
                    break;
                }

                // Kind 4 always returns false while walking; it ends only from the death state.
                if (!landed)
                    posY = y1;
                return false;
            }
            if (variant == 5) {
                int y1 = posY + speedY;
                // The segment covers this tick's whole drop, so a hero anywhere along it is
                // tested, not only the end point.
                int segment[] = { posX, posY, posX, y1 };
                int clipped[] = clipSegment(segment, hero);
                if (clipped[0] != 0)
                    hero.takeDamage(damage, GameUtil.NONE);
                posY = y1;
                if (posY > GameCanvas.screenHeight)
                    setState(GameUtil.STATE_DEAD);
            } else if (variant == 3) {
                int y1 = posY;
                // While hero.action is 1 the tile and hero tests run 8 pixels lower; posY is
                // restored on every path, so the shift never moves the enemy.
                if (hero.action == 1)
                    posY += 8;
                if (findTileHit(tiles) != null) {
                    posY = y1;
                    return true;
                }
                if (hitsCircle(hero)) {
                    hero.takeDamage(damage, facing);
                    posY = y1;
                    return true;
                }
                posY = y1;
            } else if (variant == 1 || variant == 6) {
                if (findTileHit(tiles) != null)
                    return true;
                if (variant == 1 && hitsCircle(hero)) {
                    hero.takeDamage(damage, facing);
                    return true;
                }
                if (variant == 6 && overlapsRect(hero)) {
                    // A hero in the fall state at ticks 2 or 3 is lifted 36 pixels before taking
                    // damage.
                    if (hero.state == GameUtil.STATE_FALL && (hero.stateTime == 2 || hero.stateTime == 3)) {
                        hero.posY -= 6 * 6;
                        hero.takeDamage(damage, facing);
                    } else {
                        hero.takeDamage(damage, facing);
                    }
                    // Kind 6 is not ended at once; it plays its death frames and ends at stateTime
                    // 5.
                    setState(GameUtil.STATE_DEAD);
                } else {
                    if (facing == GameUtil.DIR_LEFT && posX < -50)
                        return true;
                    if (facing == GameUtil.DIR_RIGHT && posX > GameCanvas.screenWidth + 50)
                        return true;
                    if (facing == GameUtil.DIR_UP && posY < -50)
                        return true;
                    if (facing == GameUtil.DIR_DOWN && posY > GameCanvas.screenHeight + 50)
                        return true;
                }
            }
        } else if (state == GameUtil.STATE_ATTACK) {
            if (variant == 2) {
                if (overlapsRect(hero))
                    hero.takeDamage(damage, GameUtil.NONE);
                // Kind 2 hurts the hero on every overlapping tick and ends after its 14 attack
                // ticks.
                if (stateTime == 2 * 7)
                    return true;
            } else if (variant == 6 && stateTime / 2 < 5) {
                // hit box follows the image of the current frame
                int frame[] = frames[(stateTime - 1) / 2][0];
                // stateTime was already incremented, so (stateTime - 1) / 2 is the frame
                // advanceAnimation just chose.
                int w = images[frame[0]].getWidth();
                int h = images[frame[0]].getHeight();
                // The box is the first part's image inset 2 pixels per side: centre at x offset +
                // w/2, bottom at y offset + h - 2, size w-4 by h-4, so its top is at y offset + 2.
                setHitBox(frame[1] + w / 2, frame[2] + h - 2, w - 4, h - 4);
                if (overlapsRect(hero)) {
                    hero.takeDamage(damage, GameUtil.NONE);
                    setState(GameUtil.STATE_DEAD);
                }
            }
        } else if (state == GameUtil.STATE_DEAD) {
            if (variant == 4) {
                if (stateTime == 2 * 7)
                    return true;
            } else if (variant == 5) {
                if (stateTime == 3)
                    return true;
            } else if (variant == 6 && stateTime == 5)
                return true;
        }
        return false;
    }

    public final void draw(Graphics g) {
        // Kind 6 draws unmirrored with anchor 20 whatever its facing; drawFrame mirrors
        // left-facing sprites and skips negative frames.
        if (variant == 6) {
            int tiles[][] = frames[frameIndex];
            for (int i = 0; i < tiles.length; i++)
                g.drawImage(images[tiles[i][0]], posX + tiles[i][1], posY + tiles[i][2], 20);

        } else {
            drawFrame(g, frameIndex);
        }
    }

    // clips the segment {x1, y1, x2, y2} to the part inside the target's circle; all zeros when it misses
    public final int[] clipSegment(int segment[], Sprite target) {
        // result stays all zero on a miss; a non-zero result[0] is what the callers here test as a
        // hit.
        int result[] = new int[4];
        int x1 = segment[0];
        int y1 = segment[1];
        int x2 = segment[2];
        int y2 = segment[3];
        int x3 = target.posX;
        // The circle is centred one radius above the target's position, as in hitsCircle.
        int y3 = target.posY - target.radius;
        int r2 = target.radius * target.radius;
        // A horizontal segment is never tested and reads as a miss.
        if (y1 == y2)
            return result;
        int distStart = (x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3);
        int distEnd = (x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3);
        // Both ends inside: the input array itself is returned.
        if (distStart < r2 && distEnd < r2)
            return segment;
        // Points are sampled every quarter of the vertical span, with x from y = slope*x +
        // intercept using an integer slope; a vertical segment keeps x fixed. The loops expect y2
        // greater than y1, as both callers build it.
        int stepY = (y2 - y1) / 4;
        int slope = 0;
        int intercept = 0;
        if (x1 != x2) {
            slope = (y2 - y1) / (x2 - x1);
            intercept = y1 - slope * x1;
        }
        if (distStart < r2 || distEnd < r2) {
            // Start inside: walk forward until a sample falls outside or passes y2; that sample
            // becomes the end.
            if (distStart < r2 && distEnd >= r2) {
                result[0] = x1;
                result[1] = y1;
                do {
                    y1 += stepY;
                    if (result[0] != x2)
                        x1 = (y1 - intercept) / slope;
                } while (y1 <= y2 && (x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3) < r2);
                result[2] = x1;
                result[3] = y1;
                return result;
            }
            if (distStart >= r2 && distEnd < r2) {
                result[2] = x2;
                result[3] = y2;
                do {
                    y2 -= stepY;
                    if (result[2] != x1)
                        x2 = (y2 - intercept) / slope;
                } while (y2 > y1 && (x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3) < r2);
                result[0] = x2;
                result[1] = y2;
                return result;
            } else {
                return result;
            }
        }
        // Both ends outside: take the first inside sample from the start, then the last from the
        // end. Segment {10,0,10,40} and a target at (10,25) with radius 5 give centre (10,20) and
        // stepY 10; forward samples y 10 then 20 (inside), backward y 30 then 20, so the result is
        // {10,20,10,20}.
        do {
            y1 += stepY;
            if (segment[0] != segment[2])
                x1 = (y1 - intercept) / slope;
            distStart = (x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3);
            if (distStart < r2) {
                result[0] = x1;
                result[1] = y1;
                break;
            }
        } while (y1 <= y2);
        if (result[0] != 0) {
            do {
                y2 -= stepY;
                if (segment[0] != segment[2])
                    x2 = (y2 - intercept) / slope;
                distStart = (x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3);
                if (distStart < r2) {
                    result[2] = x2;
                    result[3] = y2;
                    break;
                }
            } while (y2 > y1);
            // If the backward walk finds nothing, the clip shrinks to the single entry point.
            if (result[2] == 0 && result[3] == 0) {
                result[2] = result[0];
                result[3] = result[1];
            }
        }
        return result;
    }
}
