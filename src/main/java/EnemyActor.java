/*
 * Runs the behaviour of several enemy kinds, chosen by the numeric type code. reset and spawnAt
 * fill in health, ranges and the first animation from the params array. After that, update
 * advances the frame each tick and runs a per-type state machine keyed on the current animation
 * number, and move then sets velocities and calls the base movement. The handlers read the player
 * through anchor and bounds boxes, drain queued damage with getPendingDamage followed by
 * clearDamage, and report hits through dealDamage. The static fields lastSpawnX and lockedTarget
 * are shared by all instances, so every enemy that uses them reads and writes the same values.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sensor fields are recomputed each tick by updateSensors and the gap routines; handlers only read
 * them. Fields such as kindIndex, idleTicks, waitTimer and counter are reused with a different
 * role by each type's handler.
 */
public final class EnemyActor extends Actor {

    /**
     * Written by updateTargetGap, which sets it true when this enemy's fixed-point x is less than
     * the player's anchor (the player lies to the right), and by updateSideGap, which uses the
     * opposite test; most handlers copy it into flag 1.
     */
    public boolean facingLeft;

    /**
     * Countdown for the frame 6 dash in steer: updateCombat's frame 5 sets it to 8 and
     * performDodge sets it to 5; while it stays positive the dash keeps velZ at -1024, and
     * updateCombat's frame 6 waits until it is spent and the guard is on ground.
     */
    public int dashTicks;
    public int kindIndex;
    /**
     * Both are captured by performDodge: facingBack stores its argument and lastFacing stores
     * facingLeft at that moment; steer's frame 6 combines them to choose the +1536 or -1536 dash
     * velocity.
     */
    public boolean facingBack;
    public boolean lastFacing;

    /**
     * Destination point for the type 3 chaser's moveTowardTarget; type 40 in phase 3 reuses it as
     * a jump target, where a targetX of 0 or less means no target is stored.
     */
    public int targetX;
    public int targetY;

    /**
     * These booleans are refreshed by updateSensors from gapToTarget, reachBox overlap and tile
     * probes below the feet, so they are only current after a gap routine and updateBounds have
     * run in the same tick.
     */
    public boolean inMidRange;
    public boolean groundAhead;
    public boolean inAttackRange;
    public boolean targetSighted;
    public boolean isFarFromTarget;
    public boolean hasFooting;
    /**
     * Thresholds compared with gapToTarget; only initGuard (0/16/72) and initFighter (18/40/41)
     * assign them, in the order reach, near, far.
     */
    public int reachRange;
    public int nearRange;
    public int farRange;

    /**
     * Signed pixel gap between this enemy's near bounds edge and the player's anchor box
     * (horizontal in updateTargetGap, vertical in updateSideGap); a negative value means the two
     * boxes already overlap on that axis.
     */
    public int gapToTarget;
    /**
     * Role depends on type: idle ticks before walking (2), alternating shot height 0/1 (40),
     * damage accumulated toward a retreat (31), volley and waypoint cycle counts (47), and drops
     * made (51).
     */
    public int idleTicks;
    /**
     * Role depends on type: attack cooldown from rollWaitTime (2), 30-tick shot cooldown (19),
     * damage accumulated since the last frame 10 (47), and the tick count between vertical
     * reversals while holding the player (51).
     */
    public int waitTimer;
    /**
     * Shared by all instances: the absolute tick at which the most recently scheduled guard wait
     * ends, so rollWaitTime can space attacks from different guards.
     */
    public static int lastSpawnX;
    /**
     * Shared by all instances: the actor slot a type 31 enemy lunges to in frame 7, or -1 for a
     * plain vertical hop; initRecover resets it to -1.
     */
    public static int lockedTarget;

    /**
     * The base reset runs first so the type-specific init sees the base values, then flag 512 is
     * set for every type; types without a case get only those two steps.
     */
    public final void reset(boolean isPlayer) {
        super.reset(isPlayer);
        setFlag(512, true);
        switch (type) {
            case 51:
                initStationary();
                return;
            case 31:
                initRecover();
                return;
            case 2:
                initGuard();
                return;
            case 40:
                initSummon(isPlayer);
                return;
            case 3:
                initChase();
                return;
            case 19:
                initFighter();
                return;
            case 47:
                initIdle();
        }
    }

    /**
     * The base spawn runs first. For types 2, 3, 19 and 40 health is refilled from params[0] and a
     * starting frame is picked. Every type then gets state 2, flags 4096 and 2 cleared, the chosen
     * animation, and finally the spawn position again.
     */
    public final void spawnAt(int spawnX, int spawnY) {
        super.spawnAt(spawnX, spawnY);
        switch (type) {
            case 2:
                health = params[0];
                frame = 0;
                break;
            case 40:
                health = params[0];
                // A roll below 33 gives phase 0, below 66 gives phase 2, otherwise phase 1.
                // params[1] is overwritten, so updateSummon and chooseIdleAction later read the
                // rolled phase; phase 3 cannot result from this roll.
                int roll = GameScreen.randomInt(0, 99);

                if (roll < 33) {
                    params[1] = 0;
                } else if (roll < 66) {
                    params[1] = 2;
                } else {
                    params[1] = 1;
                }

                setPhase(params[1]);
                break;
            case 3:
                health = params[0];
                // The chaser then waits in frame 2 for this many ticks before its first move, the
                // same as in initChase.
                counter = GameScreen.randomInt(15, 20);
                frame = 2;
                break;
            case 19:
                health = params[0];
                frame = 0;
                break;
        }
        // Every spawned enemy restarts in state 2 with flag 4096 cleared; handlers later set state
        // 4 together with flag 4096 and clear flag 64 to retire the actor.
        setFlag(4096, false);
        state = 2;
        playAnimation(frame, frame);
        setFlag(2, false);
        setPosition(spawnX, spawnY);
    }

    /**
     * The frame is advanced before anything else, so the handlers' hasFlag(16) checks and frame
     * tests see this tick's animation. Flag 1024 skips both the handler and move. move runs after
     * every handler, so the velocities a handler sets take effect in the same tick.
     */
    public final void update() {
        advanceFrame(true);
        if (hasFlag(1024)) {
            return;
        }
        preUpdate();
        switch (type) {
            case 51:
                dispatchStationary();
                break;
            case 31:
                updateAdvanced();
                break;
            case 2:
                // During frames 31..41 the guard's handler does not run at all; damage then stays
                // queued and steering is left to the base move.
                if (!isInAttackAnim()) {
                    updateCombat();
                }
                break;
            case 40:
                updateSummon();
                break;
            case 3:
                updateChase();
                break;
            case 19:
                updateFighter();
                break;
            case 47:
                updateGuardian();
        }
        move();
    }

    /**
     * Only types 3, 2, 40 and 19 are moved here. Types 51, 31 and 47 position themselves inside
     * their own handlers through setPositionFixed or their own super.move calls.
     */
    public final void move() {
        boolean onGround = false;
        switch (type) {
            case 3:
                moveTowardTarget();
                break;
            case 2:
                // In these guard frames, and in 31..41, steer is skipped, so the velocities set by
                // the handler (for example frame 26's ±4608 slide) pass straight to the base move.
                if (frame == 22 || frame == 23 || frame == 25 || frame == 24 || frame == 29 || frame == 26 || isInAttackAnim()) {
                    super.move();
                } else {
                    steer();
                    onGround = true;
                }
                break;
            case 40:
                steerSummon();
                onGround = true;
                break;
            case 19:
                if (frame == 31 || frame == 32 || frame == 33 ||
                        frame == 34 || frame == 38 || frame == 35) {
                    super.move();
                } else {
                    steerFighter();
                    onGround = true;
                }
                break;
        }
        // The local onGround shadows the inherited field and only marks that custom steering ran.
        // Unless settings[6] is enabled, velX is zeroed when its sign disagrees with flag 1: with
        // flag 1 set a negative velX is dropped, with it clear a positive one is.
        if (onGround) {
            if (GameScreen.isEnabled(settings[6])
                    || (!hasFlag(1) || velX >= 0) && (hasFlag(1) || velX <= 0)) {
                super.move();
            } else {
                velX = 0;
                super.move();
            }
        }
    }

    /**
     * Shifts x so the bounds box stays within [leftLimit, cameraX + 132] and zeroes velX when an
     * edge touches or passes a limit. Example: cameraX 0, x 130, bounds[2] 140 gives maxX 132 and
     * clampedX 132 - 10 = 122. The left test runs second, so it wins if both edges touch.
     */
    private void clampToBounds() {
        int clampedX = x;
        int maxX = GameScreen.cameraX + 132;
        int minX = GameScreen.leftLimit;
        if (bounds[2] >= maxX) {
            clampedX = maxX - (bounds[2] - x);
            velX = 0;
        }
        if (bounds[0] <= minX) {
            clampedX = x - bounds[0] + minX;
            velX = 0;
        }
        setPosition(clampedX, z);
    }

    /**
     * Only type 2 reacts; the argument chooses between the frame 6 dash and the frame 5 side-step
     * in performDodge.
     */
    public final void startDodge(boolean tricky) {
        switch (type) {
            case 2:
                performDodge(tricky);
        }
    }

    /**
     * Action 0 is allowed for every type, actions 1-4 and 6 only for types 2, 40 and 19, action 5
     * only for type 40, and any other code gives false. These are the event codes that
     * selectAttack maps to animations.
     */
    public final boolean canPerform(int action) {
        boolean ok = false;
        switch (action) {
            case 0:
                ok = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                ok = type == 2 || type == 40 || type == 19;
                break;
            case 5:
                ok = type == 40;
        }
        return ok;
    }

    /**
     * Type 19 in frame 10 or 11 cannot act; in any other frame its case falls through to default,
     * so it gets the base answer like every other type.
     */
    public final boolean canAct() {
        switch (type) {
            case 19:
                if (frame == 11 || frame == 10) {
                    return false;
                }
            default:
                return super.canAct();
        }
    }

    /**
     * Health is reduced even for zero or negative amounts, but only positive amounts feed the
     * player's gauge (capped at gaugeMax, skipped while the player is in frame 30) and change the
     * player's animHold and invulnerable fields.
     */
    private void dealDamage(int amount) {
        health -= amount;
        if (amount > 0) {
            if (player.frame != 30) {
                player.gauge += player.gaugeGain;
                if (player.gauge > player.gaugeMax) {
                    player.gauge = player.gaugeMax;
                }
            }
            // When animHold was set it is cleared, recentlyHit and invulnerable are set and the
            // timer is zeroed; the following check then also sees invulnerable as true.
            if (player.animHold) {
                player.animHold = false;
                player.recentlyHit = true;
                player.invulnerableTimerNegated = 0;
                player.invulnerable = true;
            }
            if (player.invulnerable) {
                player.lastKnownX++;
            }
        }
        // The hit effect (type 21, random argument 0..2) appears 14 px to the flag-1 side (left
        // when set) and 25 px above z. Effects get 3 added to their frame unless simpleEffects is
        // on, and variant 1 for type 19 enemies.
        if (player.canBeTargeted()) {
            int offsetX = hasFlag(1) ? -14 : 14;

            Actor hitEffect = spawn(
                    21,
                    x + offsetX,
                    (z - 25),
                    GameScreen.randomInt(0, 2));
            if (hitEffect != null) {
                if (!GameScreen.simpleEffects) {
                    hitEffect.frame += 3;
                }
                hitEffect.variant = type == 19 ? 1 : 0;
                if (hasFlag(1)) {
                    hitEffect.setFlag(1, true);
                }
            }
        }
        // onEnemyHit(-1) is reported for types 2, 31, 51, 19 and 40 when the player is not
        // spinning and the enemy survives, or when it sits in the per-type frame listed here (23,
        // 32 or 7) even at zero health.
        if (!player.isInSpinAction()
                && (type == 2
                || type == 31
                || type == 51
                || type == 19
                || type == 40)
                && (health > 0
                || (type == 2 && frame == 23)
                || (type == 19 && frame == 32)
                || (type == 40 && frame == 7))) {
            GameScreen.onEnemyHit(-1);
        }
    }

    /**
     * Issues only a health-bar draw, placed at a type-specific height above z with scaleFactor
     * equal to health as a percentage of params[0]. Types 51, 31 and 47 return at once. Types
     * without a case draw a bar of scale 1 at the top of their bounds.
     */
    public final void drawActor(Graphics g, int renderX, int renderY) {
        int drawX = x - renderX;
        int drawY = bounds[1] - renderY;
        int scaleFactor = 1;
        int colorMask = 0;

        switch (type) {
            case 51:
                return;
            case 31:
                return;
            case 47:
                return;
            case 2:
                drawY = z - renderY - 60;
                // Example: health 45 with params[0] 60 gives 45 * 100 / 60 = 75.
                scaleFactor = (health * 100) / params[0];
                drawX -= 7;
                drawY -= 7;
                colorMask = 65316;
                if (frame == 7 || frame == 22 || frame == 23 || frame == 28 ||
                        frame == 29 || frame == 25 || frame == 24 || frame == 16) {
                    return;
                }
                break;
            case 40:
                // In these frames the bar is shifted 40 px toward the flag-1 side (left when set)
                // before the common 7 px inset.
                if ((frame == 6) || (frame == 7) || (frame == 9)
                        || ((frame == 8) && (frameIndex < 4)) || (frame == 13) || (frame == 14)
                        || (frame == 15)) {
                    drawX += hasFlag(1) ? -40 : 40;
                }
                drawY = z - renderY - 66;
                scaleFactor = (health * 100) / params[0];
                drawX -= 7;
                drawY -= 7;
                colorMask = 65316;
                if ((params[1] == 3) || (frame == 18)) {
                    return;
                }
                break;
            case 3:
                drawY = z - renderY - 30;
                scaleFactor = (health * 100) / params[0];
                drawX -= 7;
                drawY -= 7;
                colorMask = 65316;
                break;
            case 19:
                // A params[0] of 0 returns before the division below, so a fighter with no
                // starting health shows no bar.
                if (params[0] == 0) {
                    return;
                }
                drawY = z - renderY - 37;
                scaleFactor = (health * 100) / params[0];
                drawX -= 4;
                drawY -= 4;
                colorMask = 65316;
                if ((frame == 11) || (frame == 9) || (frame == 10)
                        || (frame == 31) || (frame == 32) || (frame == 37)
                        || (frame == 38) || (frame == 33) || (frame == 34)) {
                    return;
                }
                break;
        }
        // A negative percentage is treated as zero, and zero skips the draw, so enemies at zero
        // health or below show no bar.
        if (scaleFactor < 0) {
            scaleFactor = 0;
        }
        if (scaleFactor == 0) {
            return;
        }

        Actor.drawHealthBar(g, drawX, drawY, scaleFactor, colorMask);
    }

    /**
     * Reads gapToTarget and both bounds arrays, so it must follow updateBounds and a gap routine
     * in the same tick. zAligned is true when the vertical extents [bounds[1], bounds[3]] of this
     * enemy and the player overlap.
     */
    private void updateSensors() {
        boolean zAligned = (bounds[1] <= player.bounds[3] && bounds[3] >= player.bounds[1]);
        if (type == 19) {
            // The fighter skips the box-overlap test and instead requires the player's z to be
            // within 72 of its own; if the normal reachBox test fails and the player's
            // rightPressed is not -1, it retries with the second overlaps mode.
            if (Math.abs(player.z - z) <= 72) {
                inAttackRange = gapToTarget <= nearRange;
                targetSighted = player.overlaps(reachBox, false);
                if (!targetSighted && ((Actor) player).rightPressed != -1) {
                    targetSighted = player.overlaps(reachBox, true);
                }
            } else {
                inAttackRange = false;
                targetSighted = false;
            }
        } else {
            inAttackRange = gapToTarget <= nearRange && zAligned;
            targetSighted = player.overlaps(reachBox, false) && zAligned;
        }
        // Both compare the same gap. With the fighter's ranges (far 41, reach 18, near 40) a gap
        // of 30 is in attack range but neither far nor mid range.
        isFarFromTarget = gapToTarget >= farRange;
        inMidRange = gapToTarget <= reachRange;
        // A fighter touching either limit used by clampToBounds loses mid-range status, so its
        // frame 3 approach and frame 6 drift stop at the screen edge.
        if ((inMidRange) && (type == 19)) {
            int maxMarkerX = GameScreen.cameraX + 132;
            int minMarkerX = GameScreen.leftLimit;
            if (bounds[2] >= maxMarkerX || bounds[0] <= minMarkerX) {
                inMidRange = false;
            }
        }

        // Probes the tile row one pixel below the feet: the front edge (the right edge when flag 1
        // is set), two more points 12 px further out in the facing direction, and the back edge.
        int probeY = bounds[3] + 1;
        short probeFrontX;
        short probeBackX;
        int probeDX;
        if (hasFlag(1)) {
            probeFrontX = bounds[2];
            probeBackX = bounds[0];
            probeDX = 12;
        } else {
            probeFrontX = bounds[0];
            probeBackX = bounds[2];
            probeDX = -12;
        }
        byte cellA = GameScreen.tileAt(probeFrontX, probeY);
        byte cellB = GameScreen.tileAt(probeFrontX + probeDX, probeY);
        byte cellC = GameScreen.tileAt(probeFrontX + (probeDX * 2), probeY);
        byte cellBack = GameScreen.tileAt(probeBackX, probeY);
        // True on a slope, when the front edge itself is standable, or when the front cell is
        // solid and each of the next two points is solid or standable. The x expressions reduce to
        // probeFrontX, probeFrontX + probeDX and probeFrontX + 2 * probeDX.
        groundAhead = onSlope || GameScreen.isStandable(this,
                (probeFrontX + (probeDX * 2)) - probeDX * 2, probeY)
                || (GameScreen.isSolid(cellA) && ((GameScreen.isSolid(cellB))
                || (GameScreen.isStandable(this,
                (probeFrontX + (probeDX * 2)) - probeDX, probeY))) && (GameScreen.isSolid(cellC)
                || GameScreen.isStandable(this,
                probeFrontX + (probeDX * 2), probeY)));
        // Needs a solid tile under the back edge and settings[6] enabled. With that setting off,
        // the fighter never enters its frame 3 approach and guard frame 4 keeps velX at 0.
        hasFooting = GameScreen.isSolid(cellBack) && GameScreen.isEnabled(settings[6]);
    }

    /**
     * Edge-to-edge horizontal gap to the player's anchor box selected by kindIndex. To the right
     * of the anchor the gap is own left edge minus box right edge; to the left it is box left edge
     * minus own right edge, with facingLeft set; on equal fixed x it is 0. Example: bounds[0] 100,
     * box[2] 80 gives 20.
     */
    private void updateTargetGap() {
        int gapStart = posXFixed - player.anchorX(kindIndex);
        facingLeft = false;
        short startX;
        short endX;

        short[] box = player.anchorBox(kindIndex);

        if (gapStart > 0) {
            startX = bounds[0];
            endX = box[2];
            gapToTarget = startX - endX;
        } else if (gapStart < 0) {
            startX = bounds[2];
            endX = box[0];
            facingLeft = true;
            gapToTarget = endX - startX;
        } else {
            gapToTarget = 0;
        }
    }

    /**
     * Used only by the chaser. facingLeft is true when this enemy is right of the anchor, the
     * reverse of updateTargetGap, and the gap is this enemy's bottom minus the box top.
     */
    private void updateSideGap() {
        facingLeft = posXFixed - player.anchorX(kindIndex) > 0;

        short[] box = player.anchorBox(kindIndex);

        short startY = bounds[3];
        gapToTarget = startY - box[1];
    }

    // keeps successive scheduled attacks at least 12 ticks apart
    private static int rollWaitTime() {
        // Picks a 3..12 tick wait. With a single type 2 actor it is returned without touching
        // lastSpawnX. Otherwise, an end tick closer than 12 to lastSpawnX is pushed to lastSpawnX
        // + base + 10..30. Example: tick 100, base 5, lastSpawnX 98 with an extra 20 gives end
        // tick 123 and a wait of 25.
        int t = GameScreen.tick;
        int base = GameScreen.randomInt(3, 12);
        int time = base + t;
        if (Actor.countType(2) == 1) {
            return base;
        } else if (time - lastSpawnX < 12) {
            time = lastSpawnX + base + GameScreen.randomInt(10, 30);
            base = time - lastSpawnX;
        }
        lastSpawnX = time;
        return base;
    }

    /**
     * Maps an event code to a per-type animation; for type 2 that is 6→22, 3→28, 4→29, 2→24, 1→25.
     * Event 3 also applies the player's power as damage, and an unmatched event leaves animation
     * 0. Bounds are refreshed first because dealDamage positions its effect from them.
     */
    public final void selectAttack(int event) {
        updateBounds();
        int nextFrame = 0;

        switch (type) {
            case 2:
                if (event == 6) {
                    nextFrame = 22;
                } else if (event == 3) {
                    nextFrame = 28;
                    dealDamage(player.power);
                } else if (event == 4) {
                    nextFrame = 29;
                } else if (event == 2) {
                    nextFrame = 24;
                } else if (event == 1) {
                    nextFrame = 25;
                }
                break;
            case 40:
                if (event == 6) {
                    nextFrame = 6;
                } else if (event == 3) {
                    nextFrame = 13;
                    dealDamage(player.power);
                } else if (event == 4) {
                    nextFrame = 15;
                } else if (event == 5) {
                    nextFrame = 14;
                } else if (event == 2) {
                    nextFrame = 8;
                } else if (event == 1) {
                    nextFrame = 9;
                }
                break;
            case 19:
                if (event == 6) {
                    nextFrame = 31;
                } else if (event == 3) {
                    nextFrame = 37;
                    dealDamage(player.power);
                } else if (event == 4) {
                    nextFrame = 38;
                } else if (event == 2) {
                    nextFrame = 34;
                } else if (event == 1) {
                    nextFrame = 33;
                }
                break;
        }
        // Player.companion is static, so event 6 replaces any previous companion and snaps this
        // enemy to the player. Events 1, 2, 4 and 5 clear it again, except for type 40.
        if (event == 6) {
            Player.companion = this;
            Player.companion.setPosition(player.x, player.z);
        } else if (type != 40 && Player.companion == this
                && (event == 5 || event == 2 || event == 1 || event == 4)) {
            Player.companion = null;
        }
        playAnimation(nextFrame, nextFrame);
    }

    /**
     * Adds the ally's damage (only while the ally moves horizontally), the player's damage for
     * this enemy and the base pending damage. Type 51 with params[0] 3 in phase 3 takes only the
     * base amount. Every caller here calls clearDamage right after.
     */
    public final int getPendingDamage() {
        int total = 0;
        if ((type == 51) && (params[0] == 3)) {
            if (phase == 3) {
                return super.getPendingDamage();
            }
        }
        if ((ally != null) && (ally.velX != 0)) {
            total += ally.damageTo(this);
        }
        total += player.getDamageFor(this);
        total += super.getPendingDamage();
        return total;
    }

    /**
     * Shot code 2 maps to actor type 50; every other code maps to type 18.
     */
    private static int projectileTypeFor(int code) {
        if (code == 2) {
            return 50;
        } else {
            return 18;
        }
    }

    /**
     * The projectile is spawned at the origin and then launched from x + relX, z + relZ, carrying
     * the fixed-point horizontal offset to the player's anchor and this enemy's power; a failed
     * spawn is skipped.
     */
    private void spawnProjectile(int shotType, int projectileType, int relX, int relZ) {
        int dx = player.anchorX(kindIndex) - posXFixed;

        Actor projectile = spawn(projectileType, 0, 0, 0);
        if (projectile != null) {
            projectile.launch(shotType, x + relX, z + relZ, dx, power, 0, 0);
        }
    }

    /**
     * The reference point sits 22 px above this z. The player counts as nearby when its z is
     * within 106 of that point and GameScreen.distance of the x difference is at most 126.
     * Example: z 200 and player z 100 gives |100 - 178| = 78, so the vertical test passes.
     */
    private boolean isPlayerNearby() {
        int x = this.x;
        int z = this.z - 22;
        int targetX = player.x;
        int targetZ = player.z;

        if (Math.abs(targetZ - z) >= 107) {
            return false;
        }
        if (GameScreen.distance(x - targetX, 0) > 126) {
            return false;
        }
        return true;
    }

    /**
     * The chaser starts with its target on itself, so reachedTarget is immediately true. kindIndex
     * selects which player anchor the gap routines use.
     */
    private void initChase() {
        health = params[0];
        counter = GameScreen.randomInt(15, 20);
        kindIndex = params[1];
        targetX = x;
        targetY = z;
        power = 2;
    }

    /**
     * The chaser cycles through its frames: 2 waits and then enters 3, 3 aims at the player's top
     * centre and dives in 4, and 4 then pulls away to an offset point in 1. Frame 1 goes on to 0
     * or 2 once the point is reached, and 0 waits before re-aiming. Frames 5 and 6 ignore further
     * hits, and 6 retires the actor when its animation ends.
     */
    private void updateChase() {
        updateBounds();
        updateSideGap();
        int dmg = getPendingDamage();
        clearDamage();
        if (dmg > 0) {
            if ((frame != 5) && (frame != 6)) {
                dealDamage(dmg);
                if (isAlive()) {
                    playAnimation(5, 5);
                } else {
                    playAnimation(6, 6);
                }
            }
        }
        // The updateSideGap result is inverted into flag 1, unlike the guard and fighter, which
        // copy facingLeft directly.
        setFlag(1, !facingLeft);
        if (frame == 2) {
            if (--counter < 0) {
                playAnimation(3, 3);
            } else {
                aimAtPlayer(false);
            }
            if (isFacingPlayer()) {
                aimAtPlayer(true);
            }
        } else if (frame == 0) {
            if (--counter < 0) {
                aimAtPlayer(true);
                playAnimation(1, 1);
            }
        } else if (frame == 1) {
            // prevFrame records how frame 1 was entered: after a dive (4) the chaser waits in 0;
            // after a hit (5) or from 0 it waits in 2; any other source keeps it in 1.
            if (reachedTarget()) {
                if (prevFrame == 4) {
                    counter = GameScreen.randomInt(15, 25);
                    playAnimation(0, 0);
                } else if (prevFrame == 5) {
                    counter = GameScreen.randomInt(15, 20);
                    playAnimation(2, 2);
                } else if (prevFrame == 0) {
                    counter = GameScreen.randomInt(15, 20);
                    playAnimation(2, 2);
                }
            }
        } else if (frame == 3) {
            // The dive starts only when frame 3's animation ends, and it heads for the player's
            // top centre as measured at that moment.
            if (hasFlag(16)) {
                aimCenter();
                playAnimation(4, 4);
            }
        } else if (frame == 4) {
            if (player.canInteractWith(this)) {
                player.addDamage(power, !facingLeft);
            }
            if (reachedTarget()) {
                aimOffset();
                playAnimation(1, 1);
            }
        } else if (frame == 7) {
            if (player.canInteractWith(this)) {
                player.addDamage(power, !facingLeft);
            }
        } else if (frame == 5) {
            if (hasFlag(16)) {
                aimAtPlayer(true);
                playAnimation(1, 1);
            }
        } else if (frame == 6) {
            // Death ends by retiring the actor (state 4, flag 4096, flag 64 cleared) and handing
            // it to player.onCollected.
            if (hasFlag(16)) {
                setFlag(64, false);
                state = 4;
                setFlag(4096, true);
                player.onCollected(this);
            }
        }
    }

    /**
     * Moves x and z toward the target by at most 3 px per tick, or 7 horizontally and 9 vertically
     * in frame 4. The last step lands exactly on the target, so reachedTarget's equality test can
     * succeed. Example: dx 10 moves 3, 3, 3, then 1.
     */
    private void moveTowardTarget() {
        int dx = targetX - x;
        int dz = targetY - z;
        int maxAx = 3;
        int maxAz = 3;
        if (frame == 4) {
            maxAx = 7;
            maxAz = 9;
        }
        if (dx > 0) {
            x += (dx > maxAx) ? maxAx : dx;
        } else {
            x -= (-dx > maxAx) ? maxAx : -dx;
        }
        if (dz > 0) {
            z += (dz > maxAz) ? maxAz : dz;
        } else {
            z -= (-dz > maxAz) ? maxAz : -dz;
        }
        setPosition(x, z);
    }

    /**
     * With returnTrip true the target is set 60 px beside the player's horizontal centre (left of
     * it when the player's flag 1 is set) and 60 px above the player's top; with false nothing
     * changes.
     */
    private void aimAtPlayer(boolean returnTrip) {
        short[] box = player.bounds;
        int centerX = (box[2] + box[0]) / 2;
        short centerY = box[1];
        boolean facingLeft = player.hasFlag(1);
        if (returnTrip) {
            targetX = facingLeft ? (centerX - 60) : (centerX + 60);
            targetY = centerY - 60;
        }
    }

    /**
     * Targets the player's top centre; used as the frame 4 dive destination.
     */
    private void aimCenter() {
        short[] box = player.bounds;
        int centerX = (box[2] + box[0]) / 2;
        short topY = box[1];
        targetX = centerX;
        targetY = topY;
    }

    /**
     * Targets 40 px right of the player's centre and 30 px above its top, whichever way the player
     * faces.
     */
    private void aimOffset() {
        short[] box = player.bounds;
        int centerX = (box[2] + box[0]) / 2;
        short topY = box[1];
        targetX = centerX + 40;
        targetY = topY - 30;
    }

    /**
     * Returns true when the player's flag 1 and this enemy's facingLeft are both set.
     */
    private boolean isFacingPlayer() {
        boolean facingLeft = player.hasFlag(1);
        return (facingLeft && this.facingLeft)
                || (!facingLeft && player.hasFlag(1));
    }

    /**
     * Requires an exact match, which moveTowardTarget reaches by clamping its final step.
     */
    private boolean reachedTarget() {
        if ((targetX == x) && (targetY == z)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the guard's velocities, in 1/256 px units as updateCombat's velZ >> 8 shows. Frame 2
     * walks, 6 dashes, 4 recoils, 43 only clamps, and any other frame stops. Gravity 768 applies
     * while airborne, and velZ is zeroed on ground.
     */
    private void steer() {
        updateSensors();
        if (frame == 2) {
            if (onSlope) {
                velZ = 1536;
            } else {
                velZ = 0;
            }
            // velX is added to every tick rather than assigned, so the walking speed builds from
            // tick to tick; on slopes velZ 1536 pushes it along the slope.
            velX += hasFlag(1) ? 1792 : -1792;
        } else if (frame == 6) {
            if (--dashTicks > 0) {
                velZ = -1024;
            } else {
                accelZ = 768;
            }
            // The dash direction is fixed when the dodge starts: lastFacing picks -1536 or +1536
            // and facingBack reverses that choice.
            if (facingBack) {
                velX = lastFacing ? -1536 : 1536;
            } else {
                velX = lastFacing ? 1536 : -1536;
            }
            accelX = 0;
        } else if (frame == 4) {
            // Drifts ±256 toward the flag-2048 side. While the player has ground contact, the
            // overlap width with the player box in fixed point replaces the drift if it exceeds
            // 256; for example 3 px of overlap gives 768. Without footing it stays still.
            velX = hasFlag(2048) ? 256 : -256;
            int scaledGap;
            int gap;
            if (Player.groundContact) {
                if (hasFlag(2048)) {
                    gap = player.bounds[2] - bounds[0];
                } else {
                    gap = bounds[2] - player.bounds[0];
                }
                scaledGap = gap << 8;
                if (scaledGap > 256) {
                    velX = hasFlag(2048) ? scaledGap : -scaledGap;
                }
            }
            if (!hasFooting) {
                velX = 0;
            }
        } else if (frame == 43) {
            clampToBounds();
            return;
        } else {
            velX = 0;
            velZ = 0;
            accelX = 0;
            accelZ = 0;
        }
        // Uses the inherited onGround field, so the result reflects the last base move.
        if (!onGround) {
            accelZ = 768;
        } else {
            velZ = 0;
        }
        clampToBounds();
    }

    /**
     * Guard (type 2) logic, run only outside frames 31..41. The gap is computed first for the
     * removal test and the sensors. Damage is then read and cleared once, and the frame switch
     * picks the next animation; steer later turns that into velocities.
     */
    private void updateCombat() {
        updateTargetGap();
        // removed once it drops out of the playable area
        if (((params[3] == 1)
                && (GameScreen.areaBounds[3] + 24 < bounds[1]))
                || (bounds[1] + (velZ >> 8) >= GameScreen.levelBounds[2])) {
            state = 4;
            setFlag(4096, true);
            setFlag(64, false);
            return;
        }
        int dmg = getPendingDamage();
        clearDamage();
        updateSensors();
        // Holds when one tick's damage is at least the starting health in params[0]; if that
        // damage kills, the guard is flung away in frame 16 with ±3840 and velZ 1280.
        boolean shouldParry = dmg >= params[0];

        if (dmg > 0) {
            // In these frames incoming damage is ignored. It was already cleared, so it is lost
            // rather than applied later.
            if ((frame != 4) && (frame != 7) && (frame != 22) && (frame != 23)
                    && (frame != 28) && (frame != 29) && (frame != 25) && (frame != 24)
                    && (frame != 16) && (frame != 20) && (frame != 19) && (frame != 21)) {
                dealDamage(dmg);
                // Frames 17 and 18 are tied to player frames 107..110: a surviving guard goes to
                // 20 when the player is in 110, otherwise to 19; a dying guard reports the hit and
                // goes to 21.
                if ((frame == 17) || (frame == 18)) {
                    if (isAlive()) {
                        if (player.frame == 110) {
                            setAnimation(20);
                        } else {
                            setAnimation(19);
                        }
                    } else {
                        GameScreen.onEnemyHit(-1);
                        setAnimation(21);
                    }
                } else if (isAlive()) {
                    playAnimation(4, 4);
                } else {
                    // The fling points away from the player: negative velX when this x is left of
                    // the player's x.
                    if (shouldParry) {
                        GameScreen.onEnemyHit(-1);
                        setAnimation(16);
                        velX = (x < player.x) ? (-3840) : 3840;
                        velZ = 1280;
                        return;
                    }
                    // A killing blow below the fling threshold asks the player for an event code;
                    // a non-zero code goes to selectAttack, and zero plays the plain death frame
                    // 7.
                    int action = player.getHitPower(this);
                    if (action != 0) {
                        selectAttack(action);
                    } else {
                        GameScreen.onEnemyHit(-1);
                        playAnimation(7, 7);
                    }
                }
            }
        }
        // The guard leaves frames 17 and 18 as soon as the player is in none of frames 107..110.
        if (((frame == 17)
                || (frame == 18))
                && (player.frame != 107)
                && (player.frame != 109)
                && (player.frame != 108)
                && (player.frame != 110)) {
            setAnimation(0);
        }
        if ((frame != 0) && (frame != 9)) {
            idleTicks = 0;
        }
        // In idle frames 0 and 9 with the player sighted: attack (3) when in near range. Otherwise
        // params[3] 1 guards leap (42), far guards walk (2) at once if ground lies ahead, and
        // closer ones walk only after more than 3 idle ticks. With far range 72, a gap of 80 walks
        // immediately and a gap of 40 waits 4 ticks.
        if ((frame == 0) || (frame == 9)) {
            if (targetSighted) {
                if (inAttackRange) {
                    setFlag(1, facingLeft);
                    playAnimation(3, 3);
                } else {
                    if (params[3] == 1) {
                        setAnimation(42);
                        return;
                    }
                    if (isFarFromTarget) {
                        if (groundAhead) {
                            setFlag(1, facingLeft);
                            playAnimation(2, 2);
                        }
                    } else if (++idleTicks > 3) {
                        if (groundAhead) {
                            setFlag(1, facingLeft);
                            playAnimation(2, 2);
                        }
                    }
                }
            }
        } else if (frame == 2) {
            if (!targetSighted) {
                playAnimation(0, 0);
            } else if (inAttackRange) {
                setFlag(1, facingLeft);
                playAnimation(3, 3);
            }
            // This runs after the sighting checks, so missing ground ahead overrides an attack
            // chosen earlier in the same tick.
            if (!groundAhead) {
                playAnimation(0, 0);
            }
        } else if (frame == 1) {
            // Cooldown after an attack, counted down from rollWaitTime. When it runs out the guard
            // attacks again if still in range; otherwise it walks or leaps only when sighted, far
            // and with ground ahead, and idles in any other case.
            if (--waitTimer < 0) {
                if (!inAttackRange) {
                    if ((!targetSighted) || (!isFarFromTarget)
                            || (!groundAhead)) {
                        playAnimation(0, 0);
                    } else {
                        if (params[3] == 1) {
                            setAnimation(42);
                        } else {
                            setFlag(1, facingLeft);
                            playAnimation(2, 2);
                        }
                    }
                } else {
                    setFlag(1, facingLeft);
                    playAnimation(3, 3);
                }
            }
        } else if (frame == 5) {
            // After the side-step ends the guard turns away from facingLeft and dashes for 8
            // ticks.
            if (hasFlag(16)) {
                setFlag(1, !facingLeft);
                playAnimation(6, 6);
                dashTicks = 8;
            }
        } else if (frame == 17) {
            if (hasFlag(16)) {
                setAnimation(18);
            }
        } else if (frame == 19) {
            if (hasFlag(16)) {
                setAnimation(18);
            }
        } else if (frame == 21) {
            if (hasFlag(16)) {
                state = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.onCollected(this);
                if ((player.frame == 108) || (player.frame == 109)
                        || (player.frame == 110)) {
                    player.setAnimation(0);
                }
            }
        } else if ((frame == 7) || (frame == 16)) {
            // The companion is released as soon as either death frame is entered; retiring waits
            // for the animation to end.
            player.clearCompanion(this);
            if (hasFlag(16)) {
                state = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.onCollected(this);
            }
        } else if (frame == 22) {
            if (hasFlag(16)) {
                setAnimation(23);
                player.clearCompanion(this);
            }
        } else if (frame == 28) {
            if (hasFlag(16)) {
                setAnimation(23);
            }
        } else if (frame == 25) {
            // Starts frame 26, a slide at ±4608 (negative when flag 1 is set), with counter reset
            // and flag 4096 set.
            if (hasFlag(16)) {
                setAnimation(26);
                velX = hasFlag(1) ? (-4608) : 4608;
                counter = 0;
                setFlag(4096, true);
            }
        } else if (frame == 26) {
            // While sliding, alertNearby hits each overlapping type 2, 40 or 19 actor for 10 every
            // tick. The guard moves to 27 on the tick counter passes 8, that is the tenth tick.
            alertNearby();
            if (counter++ > 8) {
                counter = 0;
                setAnimation(27);
            }
        } else if ((frame == 24) || (frame == 29) || (frame == 27)) {
            player.clearCompanion(this);
            if (hasFlag(16)) {
                state = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.onCollected(this);
            }
        } else if (frame == 10) {
            player.clearCompanion(this);
            if (hasFlag(16)) {
                playAnimation(0, 0);
                return;
            }
        } else if (frame == 6) {
            // Once grounded with dashTicks spent, the guard takes the player's power as damage and
            // either dies (7) or recovers (10).
            if (onGround && dashTicks <= 0) {
                dealDamage(player.power);
                if (!isAlive()) {
                    GameScreen.onEnemyHit(-1);
                    playAnimation(7, 7);
                } else {
                    playAnimation(10, 10);
                }
            }
        } else if (frame == 4) {
            if (hasFlag(16)) {
                setFlag(1, facingLeft);
                playAnimation(0, 0);
            }
        } else if (frame == 3) {
            // While frame 3 plays, the guard faces facingLeft and hurts the player when
            // canInteractWith allows. When it ends the guard waits in frame 1 for a rollWaitTime
            // delay.
            if (hasFlag(16)) {
                playAnimation(1, 1);
                waitTimer = rollWaitTime();
                return;
            } else {
                setFlag(1, facingLeft);
                if (player.canInteractWith(this)) {
                    player.addDamage(power, facingLeft);
                }
            }
        } else if (frame == 11) {
            // Frame 11 hurts the player whenever the two boxes overlap, without the
            // canInteractWith check used elsewhere.
            if (Actor.axisAlign(player.bounds, bounds)) {
                player.addDamage(power, facingLeft);
            }
        } else if (frame == 42) {
            // Leap launch: horizontal ±5120 (positive when flag 1 is set), upward velZ -5120 and
            // gravity 768. Frame 43 then hurts on contact and returns to idle on landing, or on a
            // slope while falling.
            if (hasFlag(16)) {
                setAnimation(43);
                velX = hasFlag(1) ? (5 * 1024) : (-5 * 1024);
                accelZ = 768;
                velZ = -(5 * 1024);
            }
        } else if (frame == 43) {
            if (player.canInteractWith(this)) {
                player.addDamage(power, facingLeft);
            }
            if (onGround || (onSlope && velZ > 0)) {
                setFlag(1, facingLeft);
                setAnimation(0);
            }
        }
    }

    /**
     * Places the guard so its box sits 8 px from the player's box: past the player's left edge
     * when the player's flag 1 is set, else past its right edge, with its own flag 1 set to match.
     * Example: player left 100, own right 130 gives offset -38, leaving the right edge at 92.
     * Bounds are refreshed first because the offset is read from them.
     */
    private void performDodge(boolean flag) {
        if (flag) {
            playAnimation(6, 6);
            dashTicks = 5;
            setFlag(1, player.hasFlag(1));
        } else {
            playAnimation(5, 5);
        }
        updateBounds();
        int offset;
        if (player.hasFlag(1)) {
            offset = player.bounds[0] - bounds[2];
            offset -= 8;
            setPosition(x + offset, z);
            setFlag(1, true);
        } else {
            short targetEdge = player.bounds[2];
            short myEdge = bounds[0];
            offset = 8 - (myEdge - targetEdge);
            setPosition(x + offset, z);
            setFlag(1, false);
        }
        // lastFacing takes facingLeft as last computed by updateTargetGap, not the flag 1 value
        // set just above.
        facingBack = flag;
        lastFacing = facingLeft;
    }

    /**
     * A guard with params[3] 1 and at least 50 health hits for 3, others for 2; params[3] 1 also
     * enables the leap and the off-area removal test.
     */
    private void initGuard() {
        health = params[0];
        kindIndex = params[1];
        counter = 0;
        farRange = 72;
        nearRange = 16;
        reachRange = 0;
        if ((health >= 50) && (params[3] == 1)) {
            power = 3;
        } else {
            power = 2;
        }
    }

    /**
     * True for frames 31 through 41 inclusive.
     */
    private boolean isInAttackAnim() {
        if ((frame < 31) || (frame > 41)) {
            return false;
        }
        return true;
    }

    /**
     * Every other active actor of type 2, 40 or 19 whose box overlaps this one takes 10 damage,
     * with the direction argument true when this enemy lies left of it. Bounds are refreshed first
     * so the overlap uses the current position.
     */
    private void alertNearby() {
        updateBounds();
        for (int i = 0; i < activeListCount; i++) {
            Actor other = activeList[i];
            if (((other.type == 2) || (other.type == 40) || (other.type == 19))
                    && (other != this) && Actor.axisAlign(bounds, other.bounds)) {
                other.addDamage(10, (posXFixed - other.posXFixed < 0));
            }
        }
    }

    /**
     * Fighter (type 19) logic. Damage is handled outside the knock frames 31..34, 37 and 38, and
     * the sensors run after it. Facing follows facingLeft unless this fighter is the companion or
     * is in frame 33 or 34.
     */
    private void updateFighter() {
        updateTargetGap();

        if ((frame != 31) && (frame != 32) && (frame != 37) && (frame != 38)
                && (frame != 33) && (frame != 34)) {
            attackFighter();
        }
        updateSensors();
        // Both counters fall every tick; waitTimer going below zero re-enables the shot in frame
        // 0, while idleTicks is not read by the fighter.
        waitTimer--;
        idleTicks--;
        if ((Player.companion != this) && (frame != 33) && (frame != 34)) {
            setFlag(1, facingLeft);
        }
        if (frame == 13) {
            if (Actor.axisAlign(player.bounds, bounds)) {
                player.addDamage(power, facingLeft);
            }
        } else if (frame == 11) {
            if (inAttackRange) {
                setAnimation(12);
                return;
            }
        } else if (frame == 12) {
            if (hasFlag(16)) {
                setAnimation(0);
                return;
            }
        } else if (frame == 0) {
            // The checks run in order and later ones override earlier ones: shoot (4) when in
            // range and the cooldown is spent, walk (2) when far with ground ahead, approach (3)
            // when in mid range with footing. A gap of 10 first picks 4, then 3 replaces it, yet
            // waitTimer is still set to 30.
            if (targetSighted) {
                if (inAttackRange && (waitTimer < 0)) {
                    waitTimer = 30;
                    setAnimation(4);
                }
                if (isFarFromTarget && groundAhead) {
                    setAnimation(2);
                }
                if (inMidRange && hasFooting) {
                    setAnimation(3);
                    return;
                }
            }
        } else if (frame == 9) {
            if (hasFlag(16)) {
                state = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.onCollected(this);
                return;
            }
        } else if (frame == 2) {
            if (!isFarFromTarget || !groundAhead) {
                setAnimation(0);
            }
        } else if (frame == 3) {
            if (!inMidRange || !hasFooting) {
                setAnimation(0);
            }
        } else if (frame == 6) {
            if (hasFlag(16)) {
                setAnimation(0);
                return;
            }
        } else if (frame == 4) {
            // When the aiming frame ends, a projectile of kind params[4] leaves 6 px forward (left
            // when flag 1 is set) and 30 px above z.
            if (hasFlag(16)) {
                int relX = hasFlag(1) ? -6 : 6;
                int relZ = -30;
                int shotType = params[4];
                int projectileType = projectileTypeFor(shotType);
                spawnProjectile(shotType, projectileType, relX, relZ);
                setAnimation(5);
            }
        } else if (frame == 5) {
            if (hasFlag(16)) {
                setAnimation(0);
            }
        } else if (frame == 31) {
            if (hasFlag(16)) {
                setAnimation(32);
                player.clearCompanion(this);
            }
        } else if (frame == 37) {
            if (hasFlag(16)) {
                setAnimation(32);
                return;
            }
        } else if (frame == 33) {
            if (hasFlag(16)) {
                setAnimation(35);
                velX = hasFlag(1) ? (-4608) : 4608;
                counter = 0;
                setFlag(4096, true);
            }
        } else if (frame == 35) {
            alertNearby();
            if (counter++ > 8) {
                counter = 0;
                setAnimation(36);
            }
        } else if ((frame == 34) || (frame == 38) || (frame == 36)) {
            player.clearCompanion(this);
            if (hasFlag(16)) {
                state = 4;
                setFlag(4096, true);
                setFlag(64, false);
                player.onCollected(this);
                return;
            }
        }
    }

    /**
     * A fighter with shot code 2 gets variant 1, the code that also selects projectile type 50.
     */
    private void initFighter() {
        health = params[0];
        kindIndex = params[1];
        farRange = 41;
        nearRange = 40;
        reachRange = 18;
        power = 1;
        if (params[4] == 2) {
            variant = 1;
        }
    }

    /**
     * Walk ±448 toward the flag-1 side (positive when set), approach ±384 by flag 2048, and in
     * frame 6 drift ±128 only in mid range with footing; other frames stop. Gravity is 1024 and is
     * cleared on ground, whereas steer zeroes velZ instead.
     */
    private void steerFighter() {
        updateSensors();

        if (frame == 2) {
            velX = hasFlag(1) ? 448 : -448;
            if (onSlope) {
                velZ = 1536;
            } else {
                velZ = 0;
            }
        } else if (frame == 6) {
            if (inMidRange && hasFooting) {
                velX = hasFlag(2048) ? 128 : -128;
            }
            if (onSlope) {
                velZ = 1536;
            } else {
                velZ = 0;
            }
        } else if (frame == 3) {
            velX = hasFlag(2048) ? 384 : -384;
            if (onSlope) {
                velZ = 1536;
            } else {
                velZ = 0;
            }
        } else {
            velX = 0;
            velZ = 0;
            accelX = 0;
            accelZ = 0;
        }
        if (!onGround) {
            accelZ = 1024;
        } else {
            accelZ = 0;
        }
        clampToBounds();
    }

    /**
     * Reads and clears damage. Frames 6, 9, 10 and 11 absorb it; otherwise a hit that leaves the
     * fighter alive plays 6, and a killing hit asks getHitPower for an event, falling back to
     * death frame 9.
     */
    private void attackFighter() {
        int dmg = getPendingDamage();
        clearDamage();
        if (dmg <= 0) {
            return;
        }
        int action = 0;
        boolean hasCounter = (frame == 6) || (frame == 9) || (frame == 10)
                || (frame == 11);

        if (!hasCounter) {
            dealDamage(dmg);
            if (isAlive()) {
                setAnimation(6);
            } else {
                action = player.getHitPower(this);
                if (action != 0) {
                    selectAttack(action);
                } else {
                    GameScreen.onEnemyHit(-1);
                    setAnimation(9);
                }
            }
        }
    }

    /**
     * Type 31 takes its starting and maximum health from params[4]; updateAdvanced uses params[5]
     * as the step between strike triggers and stays inert while params[6] is 1.
     */
    private void initRecover() {
        health = params[4];
        power = 3;
        counter = 0;
        idleTicks = 0;
        lockedTarget = -1;
        refresh();
    }

    /**
     * Class 1 when params[0] is -1, when the z difference is at most 24, or when the other actor
     * is in frame 8; class 2 otherwise. Example: a z difference of 30 with params[0] set gives 2
     * unless the player is in frame 8.
     */
    private int rangeClass(Actor other) {
        int dz = Math.abs(z - other.z);
        if ((params[0] == -1) || (dz <= 24)) {
            return 1;
        }
        if (other.frame == 8) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns -1 when params[1..3] are all -1; otherwise returns params[1 + pick], where pick is
     * random below the number of set entries.
     */
    private int pickRandomSlot() {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (params[1 + i] != -1) {
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }
        int pick = GameScreen.randomInt(0, count - 1);
        return params[1 + pick];
    }

    /**
     * A slot of -1 means a straight hop: velZ -1536 with gravity 1792. For a slot, horizontal
     * speed is fixed at ±3840 and velZ is chosen so both axes arrive together. Example: dx 100 px
     * (25600) and dz 50 px (12800) give vt 25856 / 3840 = 6 and velZ 13056 / 6 = 2176. A zero dx
     * still yields vt 1.
     */
    private void lungeAt(int targetSlot) {
        if (targetSlot == -1) {
            accelZ = 1792;
            velZ = -1536;
        } else {
            Actor target = Actor.actors[targetSlot];
            int dx = ((target.x - x) << 8);
            int dz = ((target.z - z) << 8);
            velX = (dx > 0) ? 3840 : -3840;
            int vt = (dx + 256) / velX;
            if (vt <= 0) {
                vt = 1;
            }
            velZ = (Math.abs(dz) + 256) / vt;
            velZ = ((dz > 0) ? velZ : -velZ);
            faceToward(target);
        }
    }

    /**
     * Type 31 logic. With params[6] 1 it does nothing at all, so damage stays queued.
     */
    private void updateAdvanced() {
        if (params[6] == 1) {
            return;
        }
        updateTargetGap();
        int dmg = getPendingDamage();
        // From difficulty 2 up, only the upper half of the damage is taken: 5 becomes 3.
        if (GameScreen.difficulty >= 2) {
            dmg -= (dmg >> 1);
        }
        clearDamage();
        if ((dmg > 0) && (health > 0)) {
            // Damage landing in the listed frames is ignored. A surviving hit plays frame 9 unless
            // this enemy holds the player, and it adds to idleTicks, which frame 9 compares
            // against a random 50..80.
            if ((frame != 9) && (frame != 4) && (frame != 5) && (frame != 14)
                    && (frame != 13) && (frame != 21) && (frame != 22)
                    && (frame != 12) && (frame != 20) && (frame != 6)
                    && (frame != 7) && (frame != 8)) {
                dealDamage(dmg);
                if (isAlive()) {
                    if (Player.grabber != this) {
                        setAnimation(9);
                    }
                    idleTicks += dmg;
                } else {
                    // On death params[7] 1 uses frame 12, which then sends the actor running off
                    // to the left, while other values use frame 14; a hold on the player is
                    // released with the player set to frame 6.
                    GameScreen.onBossDefeated();
                    idleTicks = 0;
                    if (params[7] == 1) {
                        setAnimation(12);
                    } else {
                        setAnimation(14);
                    }
                    player.onCollected(this);
                    if (Player.grabber == this) {
                        player.setAnimation(6);
                        Player.grabber = null;
                    }
                }
            }
        }
        Actor target = player;
        switch (frame) {
            // In close range, a player more than 70 px away is chased at ±2048 while on screen and
            // with no locked slot; nearer, frame 20 starts once counter passes 17. In far range,
            // frame 10 starts once counter passes 20.
            case 0: {
                int rc = rangeClass(target);
                if (rc == 1) {
                    int dx = x - target.x;
                    if (Math.abs(dx) > 70) {
                        if (onScreen) {
                            if (lockedTarget == -1) {
                                setAnimation(1);
                                faceToward(target);
                                velX = hasFlag(1) ? (-2048) : 2048;
                            }
                        }
                        break;
                    }
                    if (counter++ > 17) {
                        counter = 0;
                        setAnimation(20);
                        faceToward(target);
                    }
                } else if (counter++ > 20) {
                    counter = 0;
                    setAnimation(10);
                    faceToward(target);
                    break;
                }
                break;
            }
            // The run frame also serves the defeated exit from frame 12: a dead actor keeps moving
            // and is retired on the tick counter exceeds 10.
            case 1: {
                if (!isAlive()) {
                    super.move();
                    if (++counter > 10) {
                        counter = 0;
                        state = 4;
                        setFlag(4096, true);
                        setFlag(64, false);
                    }
                } else {
                    int dx = x - target.x;
                    super.move();
                    if (Math.abs(dx) <= 70) {
                        setAnimation(0);
                    }
                }
                break;
            }
            // Frame 5 doubles this enemy's power before applying it to the player.
            case 4:
            case 5: {
                if (player.canInteractWith(this)) {
                    int pow = power;
                    if (frame == 5) {
                        pow <<= 1;
                    }
                    player.addDamage(pow, facingLeft);
                }
                if (hasFlag(16)) {
                    setAnimation(0);
                }
                break;
            }
            case 6: {
                if (hasFlag(16)) {
                    setAnimation(7);
                    lungeAt(lockedTarget);
                }
                break;
            }
            // Flag 8192 stays set throughout the flight. With a locked slot each axis stops once
            // within one step of the slot's fixed position, and when both have stopped the actor
            // snaps onto it and lands (8). Without one it falls under gravity and lands one pixel
            // above the ground once the ground is closer than this tick's step.
            case 7: {
                setFlag(8192, true);
                if (lockedTarget != -1) {
                    setPositionFixed(posXFixed + velX, posYFixed + velZ);
                    updateBounds();
                    Actor landing = Actor.actors[lockedTarget];
                    int dstX = Math.abs(posXFixed - landing.posXFixed);
                    int dstY = Math.abs(posYFixed - landing.posYFixed);
                    if (dstX <= Math.abs(velX)) {
                        velX = 0;
                    }
                    if (dstY <= Math.abs(velZ)) {
                        velZ = 0;
                    }
                    if ((velX == 0) && (velZ == 0)) {
                        setAnimation(8);
                        setPositionFixed(landing.posXFixed, landing.posYFixed);
                    }
                } else {
                    // groundDistance is shifted into fixed point so it can be compared with velZ.
                    velZ += accelZ;
                    setPositionFixed(posXFixed, posYFixed + velZ);
                    int groundZ = (groundDistance() << 8);
                    if (groundZ < Math.abs(velZ)) {
                        setPositionFixed(posXFixed, posYFixed + groundZ - 256);
                        setAnimation(8);
                    }
                }
                break;
            }
            case 8: {
                if (hasFlag(16)) {
                    setAnimation(0);
                }
                break;
            }
            // When the frame ends, the actor in slot params[0] is reactivated: flag 2 cleared,
            // flag 64 and state 1 set, placed 50 px ahead and 80 px above, with velocities equal
            // to a tenth of its fixed-point offset to the player.
            case 10: {
                if (hasFlag(16)) {
                    setAnimation(0);
                    int slot = params[0];
                    Actor.actors[slot].setFlag(2, false);
                    Actor.actors[slot].setFlag(64, true);
                    Actor.actors[slot].state = 1;
                    int dx = hasFlag(1) ? (-50) : 50;
                    Actor.actors[slot].setPosition(x + dx, z - 80);
                    int rx = player.posXFixed - Actor.actors[slot].posXFixed;
                    int ry = player.posYFixed - Actor.actors[slot].posYFixed;
                    Actor.actors[slot].velX = rx / 10;
                    Actor.actors[slot].velZ = ry / 10;
                }
                break;
            }
            // A living actor with a slot still locked clears it and enters frame 6, whose
            // lungeAt(-1) hop follows. Otherwise a new slot is picked; a roll of 7 or more, or no
            // slot at all, leads to frame 5 instead of the lunge.
            case 12: {
                if (hasFlag(16)) {
                    if ((params[7] == 1) && (health <= 0)) {
                        setAnimation(1);
                        velX = -(5 * 1024);
                        setFlag(1, true);
                        Player.interactTarget = null;
                        counter = 0;
                    } else {
                        if (lockedTarget != -1) {
                            setAnimation(6);
                            lockedTarget = -1;
                        } else {
                            lockedTarget = pickRandomSlot();
                            if (lockedTarget == -1) {
                                setAnimation(5);
                            } else {
                                if (GameScreen.randomInt(0, 9) >= 7) {
                                    lockedTarget = -1;
                                    setAnimation(5);
                                } else {
                                    setAnimation(6);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Frame 13 lasts until counter passes 35. While key mask 262656 is held and the
            // player, with health left, overlaps the refreshed reach box, the player is set to
            // frame 80 at this position and facing, and Player.grabber points here.
            case 13: {
                if (counter++ > 35) {
                    counter = 0;
                    setAnimation(0);
                } else if (GameScreen.isKeyDown(262656)) {
                    updateReachBox();
                    if ((player.health > 0) && player.overlaps(reachBox, true)) {
                        counter = 0;
                        player.setAnimation(80);
                        player.setPosition(x, z);
                        player.setFlag(1, hasFlag(1));
                        setAnimation(15);
                        Player.grabber = this;
                    }
                }
                break;
            }
            case 14: {
                if (hasFlag(16)) {
                    setFlag(64, false);
                    setFlag(4096, true);
                }
                break;
            }
            case 15: {
                if (hasFlag(16)) {
                    setAnimation(16);
                }
                break;
            }
            // Frame 16 moves to 17 once counter passes 50, and 17 moves to 19 once it passes 30;
            // if Player.grabber is cleared meanwhile, either returns to idle.
            case 16: {
                if (counter++ > 50) {
                    counter = 0;
                    setAnimation(17);
                } else if (Player.grabber == null) {
                    setAnimation(0);
                }
                break;
            }
            case 17: {
                if (counter++ > 30) {
                    counter = 0;
                    setAnimation(19);
                    player.setAnimation(83);
                } else if (Player.grabber == null) {
                    setAnimation(0);
                }
                break;
            }
            case 18: {
                counter++;
                if (hasFlag(16)) {
                    setAnimation(prevFrame);
                }
                break;
            }
            // The player is pinned to this position every tick until the frame ends, then takes 10
            // damage in the direction given by flag 1.
            case 19: {
                player.setPosition(x, z);
                if (hasFlag(16)) {
                    setAnimation(0);
                    player.addDamage(10, hasFlag(1));
                }
                break;
            }
            case 20: {
                if (hasFlag(16)) {
                    setAnimation(4);
                }
                break;
            }
            case 21: {
                if (hasFlag(16)) {
                    setAnimation(22);
                }
                break;
            }
            case 22: {
                if (player.canInteractWith(this)) {
                    int pow = power;
                    player.addDamage(pow, facingLeft);
                }
                if (hasFlag(16)) {
                    setAnimation(13);
                }
                break;
            }
            // When frame 9 ends: if health is below the maximum and the missing amount is a
            // multiple of params[5], frame 21 starts, leading through 22 and 13. Otherwise
            // accumulated damage above a random 50..80 leads to frame 12. Example: maximum 100,
            // step 20, health 60 misses 40, so 21 follows.
            case 9:
                if (hasFlag(16)) {
                    short maxHP = params[4];
                    short step = params[5];
                    if ((health < maxHP) && ((maxHP - health) % step == 0)) {
                        counter = 0;
                        setAnimation(21);
                    } else if (idleTicks > GameScreen.randomInt(50, 80)) {
                        idleTicks = 0;
                        setAnimation(12);
                    } else {
                        setAnimation(0);
                    }
                }
                break;
        }
    }

    /**
     * Variant 1 at 70 health or more. params[1] chooses the starting phase through setPhase. For
     * phase 3 with the argument true this enemy becomes Actor.lastTarget and a linked type 21
     * effect is spawned at the player; its slot is removed together with this enemy.
     */
    private void initSummon(boolean state) {
        health = params[0];
        idleTicks = 0;
        power = 3;
        targetX = 0;
        targetY = 0;
        if (health < 70) {
            variant = 0;
        } else {
            variant = 1;
        }
        int id = params[1];
        setPhase(id);
        setFlag(4096, false);
        if (id == 3) {
            if (state) {
                Actor.lastTarget = this;
                linkedIndex = Actor.spawnEffect(21, player.x, player.z, 0, 11);
            }
        }
    }

    /**
     * Type 40 logic. counter falls every tick, and idle frames 0, 20 and 26 choose a new action
     * once it is negative and the player is nearby. Gap, facing and sensors are refreshed before
     * damage is handled.
     */
    private void updateSummon() {
        counter--;
        boolean nearby = false;
        int id = params[1];
        nearby = isPlayerNearby();
        updateTargetGap();
        updateFacing();
        updateSensors();
        int dmg = getPendingDamage();
        if ((id == 3) && (GameScreen.difficulty >= 2)) {
            dmg -= (dmg >> 1);
        }
        clearDamage();
        boolean shouldParry = dmg >= params[0];

        if (dmg > 0) {
            // A hit during these frames calls player.onLanded unless the player holds an item,
            // spins or is in frame 30. This happens even if isFreeToAct then ignores the damage.
            boolean evadeable = (frame == 24) || (frame == 21) || (frame == 23)
                    || (frame == 22) || (frame == 33) || (frame == 27)
                    || ((frame == 28) && (frameIndex < 8));

            if (evadeable && !Player.isHoldingItem()
                    && !player.isInSpinAction() && (player.frame != 30)) {
                player.onLanded();
            }
            if (isFreeToAct()) {
                dealDamage(dmg);
                // The frame 13 return comes before the fling test, so a hit taken in 13 is applied
                // but never flings.
                if (frame == 13) {
                    return;
                } else if (shouldParry) {
                    GameScreen.onEnemyHit(-1);
                    setAnimation(18);
                    velX = (x < player.x) ? (-3840) : 3840;
                    velZ = 1280;
                    return;
                } else if (isAlive()) {
                    // A spinning player causes frame 31. Otherwise, above half of params[0] a hit
                    // plays 4; at half or below, the player may turn it into a selectAttack event.
                    // Example: params[0] 100 gives 4 at health 51, while at 50 getHitPower
                    // decides.
                    if (player.isInSpinAction()) {
                        setAnimation(31);
                    } else if (health > params[0] / 2) {
                        setAnimation(4);
                    } else {
                        int act = player.getHitPower(this);
                        if (act != 0) {
                            selectAttack(act);
                        } else {
                            setAnimation(4);
                        }
                    }
                } else {
                    GameScreen.onEnemyHit(-1);
                    setAnimation(5);
                }
            }
        }
        // Contact damage applies every tick the player can interact, except in frame 10 while the
        // player is blocking.
        if ((!player.isBlocking())
                || (frame != 10)) {
            if (player.canInteractWith(this)) {
                player.addDamage(power, hasFlag(1));
            }
        }
        // With flag 65536 in frame 10, every other active actor overlapping attackBox takes damage
        // equal to its own current health.
        if (frame == 10) {
            if (hasFlag(65536)) {
                for (int i = 0; i < activeListCount; i++) {
                    Actor other = activeList[i];
                    if ((other != this) && Actor.axisAlign(attackBox, other.bounds)) {
                        boolean leftSide = (posXFixed - other.posXFixed) < 0;
                        int dmg2 = other.health;
                        other.addDamage(dmg2, leftSide);
                    }
                }
            }
        }
        switch (frame) {
            case 5:
            case 15:
            case 18: {
                // For phase 3, onBossDefeated is reported on the first sub-frame of any death
                // frame.
                if ((frameIndex == 0) && (id == 3)) {
                    GameScreen.onBossDefeated();
                }

                if (hasFlag(16)) {
                    state = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    if (Player.companion == this) {
                        Player.companion = null;
                    }
                    player.onCollected(this);
                    if (id == 3) {
                        // The effect spawned by initSummon is removed along with this enemy
                        // through the slot stored in linkedIndex.
                        Actor spawned = Actor.actors[linkedIndex];
                        spawned.remove();
                    }
                }
                break;
            }
            // Enters airborne frame 10 with velX ±1920, velZ -2304 and gravity 768. The direction
            // is flag 1 XOR frame 8, so frame 9 with flag 1 set, or frame 8 with it clear, goes
            // negative.
            case 9:
            case 8: {
                if (hasFlag(16)) {
                    boolean wantMirror = hasFlag(1) ^ (frame == 8);
                    enterState(10, 0, 3);
                    velX = wantMirror ? (-(3 * 512 + 384)) : (3 * 512 + 384);
                    velZ = -(4 * 512 + 256);
                    accelZ = 768;
                    if (Player.companion == this) {
                        Player.companion = null;
                    }
                }
                break;
            }
            // Horizontal motion stops while off screen or past either camera limit. Landing enters
            // 11 and sets the screen shake timer to 5 with amplitude 1.
            case 10: {
                if ((!onScreen)
                        || (bounds[0] < GameScreen.leftLimit)
                        || (bounds[2] > GameScreen.cameraX + 132)) {
                    velX = 0;
                }
                if (onGround) {
                    enterState(11, -1, 3);
                    Player.screenShakeTimer = 5;
                    Player.screenShakeAmplitude = 1;
                }
                break;
            }
            // The landing costs 10 health directly, without dealDamage, so no gauge gain, effect
            // or hit report occurs unless it kills.
            case 11: {
                if (hasFlag(16)) {
                    health -= 10;
                    if (isAlive()) {
                        setAnimation(12);
                    } else {
                        GameScreen.onEnemyHit(-1);
                        setAnimation(5);
                    }
                }
                break;
            }
            case 13: {
                if (hasFlag(16)) {
                    setAnimation(7);
                }
                break;
            }
            case 14: {
                if (hasFlag(16)) {
                    if (onGround) {
                        setPhase(id);
                        if (Player.companion == this) {
                            Player.companion = null;
                        }
                    }
                }
                break;
            }
            case 0:
            case 20:
            case 26:
                if (counter < 0) {
                    if (nearby) {
                        chooseIdleAction();
                    }
                }
                break;
            // The alternating shot frame 2 or 3 is chosen by idleTicks, and counter 4 delays the
            // shard until the countdown reaches zero.
            case 1:
                if (hasFlag(16)) {
                    if (idleTicks == 0) {
                        setAnimation(2);
                    } else {
                        setAnimation(3);
                    }
                    counter = 4;
                }
                break;
            case 12:
            case 32:
                if (hasFlag(16)) {
                    setPhase(id);
                }
                break;
            case 30:
            case 25:
                if (hasFlag(16)) {
                    setPhase(id);
                    counter = 10;
                }
                break;
            // On the tick counter reaches zero a type 41 shard leaves 29 or 14 px above z (by
            // idleTicks, which then toggles), moving ±640 toward the side facingLeft selects.
            case 2:
            case 3:
                if (counter == 0) {
                    int shardZ;
                    if (idleTicks == 0) {
                        shardZ = z - 29;
                    } else {
                        shardZ = z - 14;
                    }
                    Actor shard = spawn(41, x, shardZ, 16);
                    if (shard != null) {
                        if (facingLeft) {
                            shard.setFlag(1, true);
                        }
                        shard.velX = facingLeft ? (5 * 128) : (-(5 * 128));
                        shard.setFlag(64, true);
                    }
                    if (idleTicks == 0) {
                        idleTicks = 1;
                    } else {
                        idleTicks = 0;
                    }
                }
                if (hasFlag(16)) {
                    counter = 15;
                    setPhase(id);
                }
                break;
            case 4:
                if (hasFlag(16)) {
                    setPhase(id);
                }
                break;
            case 6:
                if (hasFlag(16)) {
                    setAnimation(7);
                }
                break;
            case 21:

                // When the wind-up ends, a gap over 5 with ground ahead starts a slide at ±768
                // gaining ±384 per tick (positive when facingLeft); otherwise the slam frame 24
                // follows at once with a screen shake.
                if (hasFlag(16)) {
                    if ((gapToTarget > 5) && groundAhead) {
                        setAnimation(22);
                        velX = facingLeft ? 768 : (-768);
                        accelX = facingLeft ? 384 : (-384);
                    } else {
                        setAnimation(24);
                        Player.screenShakeTimer = 5;
                        Player.screenShakeAmplitude = 1;
                    }
                }
                break;
            case 22:
                if (!groundAhead) {
                    setPhase(id);
                }
                // Missing ground ends the slide back in the idle phase; within 15 px flag 128 is
                // set and strike frame 23 begins, and frame 23 stops the slide once under 5 px.
                if (gapToTarget < 15) {
                    setFlag(128, true);
                    setAnimation(23);
                }
                break;
            case 23:
                if (gapToTarget < 5) {
                    velX = 0;
                    accelX = 0;
                }
                if (hasFlag(16)) {
                    setAnimation(24);
                    Player.screenShakeTimer = 5;
                    Player.screenShakeAmplitude = 1;
                }
                break;
            case 24:
                if (hasFlag(16)) {
                    setAnimation(25);
                }
                break;
            // Jump with velZ -4480 and gravity 768, airborne for about 2 * 4480 / 768, roughly
            // 11.7 ticks.
            case 27:
                if (hasFlag(16)) {
                    setAnimation(28);
                    accelZ = 768;
                    velZ = -4480;
                    if (targetX > 0) {
                        int dx = Math.abs(targetX - x);
                        if (dx > 12) {
                            // velX spreads the horizontal distance over the flight time. Example:
                            // a target 60 px away gives 15360 * 768 / 8960 = 1316 per tick, about
                            // 5.1 px.
                            velX = Math.abs(((dx << 8) * accelZ) / (velZ * 2));
                            velX = x < targetX ? velX : (-velX);
                        } else {
                            targetX = 0;
                            targetY = 0;
                            // Already within 12 px of the stored point, the target is cleared. If
                            // the player's z is more than 60 below this z, the enemy jumps higher
                            // (velZ -6656) at ±1024; if more than 60 above, it hops toward the
                            // first clear slot, if there is one.
                            int dz = player.z - z;
                            if (dz < -60) {
                                velX = 4 * 256;
                                velX = facingLeft ? velX : (-velX);
                                velZ = -(6 * 1024 + 512);
                            } else if (dz > 60) {
                                int clearX = findClearTarget();
                                if (clearX > 0) {
                                    velX = 4 * 256;
                                    velX = clearX > x ? velX : (-velX);
                                    velZ = -(4 * 1024 + 256);
                                }
                            }
                        }
                    } else if ((gapToTarget > 10) && groundAhead) {
                        // With no stored point, the jump covers the gap minus 5 px when the gap
                        // exceeds 10 and ground lies ahead; otherwise it goes straight up.
                        velX = Math.abs((((gapToTarget - 5) << 8) * accelZ) / (velZ * 2));
                        velX = facingLeft ? velX : (-velX);
                    }
                }
                break;
            case 28:
                if (onGround) {
                    setFlag(128, true);
                    setAnimation(29);
                }
                break;
            case 29:

                if (hasFlag(16)) {
                    setAnimation(30);
                    Player.screenShakeTimer = 5;
                    Player.screenShakeAmplitude = 1;
                }
                break;
            case 31:
                if (hasFlag(16)) {
                    if (isAlive()) {
                        setAnimation(32);
                    } else {
                        GameScreen.onEnemyHit(-1);
                        setAnimation(5);
                    }
                }
                break;
            case 33:
                if (hasFlag(16)) {
                    setPhase(id);
                    counter = 10;
                }
                break;
            // On the tick counter reaches zero (set to 8 by chooseIdleAction) a type 41 trail is
            // spawned 10 px to the flag-1 side at z, moving ±1024.
            case 36: {
                if (counter == 0) {
                    boolean side = hasFlag(1);
                    Actor trail = spawn(41,
                            x + (side ? 10 : -10), z, 35);
                    if (trail != null) {
                        if (facingLeft) {
                            trail.setFlag(1, true);
                        }
                        trail.velX = facingLeft ? 1024 : (-1024);
                        trail.setFlag(64, true);
                    }
                }
                if (hasFlag(16)) {
                    setPhase(id);
                    counter = 10;
                }
                break;
            }
        }
    }

    /**
     * Gravity 768 applies while airborne unless this enemy is the companion and the player is
     * blocking. Landing while still moving down stops all motion, and the position is then
     * clamped.
     */
    private void steerSummon() {
        if (!onGround) {
            if ((Player.companion != this) || !player.isBlocking()) {
                accelZ = 768;
            }
        } else if (velZ > 0) {
            accelZ = 0;
            velZ = 0;
            velX = 0;
        }
        clampSteer();
    }

    /**
     * Same limits as clampToBounds but with strict comparisons, and velX is left unchanged.
     */
    private void clampSteer() {
        int clampedX = x;
        int marginX = 132;
        int maxX = GameScreen.cameraX + marginX;
        int minX = GameScreen.leftLimit;
        if (bounds[2] > maxX) {
            clampedX = maxX - (bounds[2] - x);
        }
        if (bounds[0] < minX) {
            clampedX = x - bounds[0] + minX;
        }
        setPosition(clampedX, z);
    }

    /**
     * Among the three actors in slots params[2..4], any within 12 of this z becomes the target.
     * With a positive target already stored, a candidate replaces it only when it is horizontally
     * closer.
     */
    private void findNearbyTargets() {
        Actor[] slots = new Actor[3];
        slots[0] = actors[params[2]];
        slots[1] = actors[params[3]];
        slots[2] = actors[params[4]];

        for (int i = 0; i < 3; i++) {
            int dz = Math.abs(slots[i].z - z);
            if (dz < 12) {
                if ((targetX > 0) && (targetY > 0)) {
                    int dx = Math.abs(slots[i].x - x);
                    int ex = Math.abs(targetX - x);

                    if (dx < ex) {
                        targetX = slots[i].x;
                        targetY = slots[i].z;
                    }
                } else {
                    targetX = slots[i].x;
                    targetY = slots[i].z;
                }
            }
        }
    }

    /**
     * Returns the x of the first of the three slot actors that lies within 12 of this z but more
     * than 12 px away horizontally, or -1 if none does.
     */
    private int findClearTarget() {
        Actor[] slots = new Actor[3];
        slots[0] = actors[params[2]];
        slots[1] = actors[params[3]];
        slots[2] = actors[params[4]];

        for (int i = 0; i < 3; i++) {
            int dz = Math.abs(slots[i].z - z);
            if (dz < 12) {
                int dx = Math.abs(slots[i].x - x);
                if (dx > 12) {
                    return slots[i].x;
                }
            }
        }

        return -1;
    }

    /**
     * Phases 0, 1 and 2 map to idle frames 0, 20 and 26. Any other phase also uses 26, but first
     * picks a jump target when the player's z differs by more than 60, and clears targetX
     * otherwise.
     */
    private void setPhase(int slot) {
        if (slot == 0) {
            setAnimation(0);
        } else if (slot == 1) {
            setAnimation(20);
        } else if (slot == 2) {
            setAnimation(26);
        } else {
            if (Math.abs(player.z - z) > 60) {
                findNearbyTargets();
            } else {
                targetX = 0;
            }
            setAnimation(26);
        }
    }

    /**
     * Phase 3 jumps straight to a stored target. Otherwise, when near (gap below 40) a roll above
     * 49 picks 33, else a jump; when farther, a roll above 49 jumps, else the trail attack 36 runs
     * with counter 8. Other phases step their idle frame: 0→1, 20→21, 26→27.
     */
    private void chooseIdleAction() {
        int slot = params[1];
        if (slot == 3) {
            if (targetX > 0) {
                setAnimation(27);
            } else {
                int roll = GameScreen.randomInt(0, 99);
                if (gapToTarget < 40) {
                    if (roll > 49) {
                        setAnimation(33);
                    } else {
                        setAnimation(27);
                    }
                } else if (roll > 49) {
                    setAnimation(27);
                } else {
                    setAnimation(36);
                    counter = 8;
                }
            }
        } else if (frame == 0) {
            setAnimation(1);
        } else if (frame == 20) {
            setAnimation(21);
        } else if (frame == 26) {
            setAnimation(27);
        }
    }

    /**
     * Frames 4, 5 and 18 never take damage. Otherwise every frame takes it while the player holds
     * an item, spins or is in frame 30; without those, the listed frames and the first 8
     * sub-frames of 28 ignore it.
     */
    public final boolean isFreeToAct() {
        if ((frame == 5) || (frame == 4) || (frame == 18)) {
            return false;
        } else if (Player.isHoldingItem() || player.isInSpinAction()
                || (player.frame == 30)) {
            return true;
        } else if ((frame == 6) || (frame == 7) || (frame == 14) || (frame == 8)
                || (frame == 9) || (frame == 15) || (frame == 18) || (frame == 24)
                || (frame == 21) || (frame == 23) || (frame == 22) || (frame == 27)
                || (frame == 33) || ((frame == 28) && (frameIndex < 8))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Facing is frozen in frames 2..15, 23..25 and 28..30. Otherwise this enemy faces a stored
     * target that is at least 12 px away, or else follows facingLeft.
     */
    private void updateFacing() {
        int dx;
        if ((frame == 3)
                || (frame == 2)
                || (frame == 4)
                || (frame == 24)
                || (frame == 23)
                || (frame == 25)
                || (frame == 30)
                || (frame == 28)
                || (frame == 29)
                || (frame == 5)
                || ((frame >= 6)
                && (frame <= 15))) {
            return;
        }
        dx = Math.abs(targetX - x);
        if ((targetX > 0) && (dx >= 12)) {
            setFlag(1, (x < targetX));
        } else if ((targetX > 0) && (dx < 12) && (player.z - z > 60)) {
            // With the stored target under 12 px away and the player's z more than 60 greater, it
            // faces the first clear slot instead, keeping the current facing if there is none.
            int ts = findClearTarget();
            if (ts > 0) {
                setFlag(1, (ts > x));
            }
        } else {
            setFlag(1, facingLeft);
        }
    }

    /**
     * Type 47 health comes from params[4], which also serves as the maximum for the thirds used by
     * getMaxHits, getCooldownTicks and getWaitTicks.
     */
    private void initIdle() {
        idleTicks = 0;
        counter = 0;
        waitTimer = 0;
        health = params[4];
    }

    /**
     * Plays frame 17, hands the actor to player.onCollected, sets flag 4096 and clears flag 64; a
     * hold on the player is released with the player back in frame 0.
     */
    private void onDefeated() {
        GameScreen.onBossDefeated();
        setAnimation(17);
        player.onCollected(this);
        setFlag(4096, true);
        setFlag(64, false);

        if (Player.grabber == this) {
            Player.grabber = null;
            player.setAnimation(0);
        }
    }

    /**
     * Type 47 logic with three variants chosen by params[0], which shadows the type field here.
     * Variants 0 and 1 shoot or drive the player's movement and move on to the params[5] slot
     * after params[1] cycles. Variant 2 alternates volleys with jumps between slots.
     */
    private void updateGuardian() {
        short type = params[0];
        short patrol = params[1];
        short leftSlot = params[2];
        short rightSlot = params[3];
        short homeSlot = params[5];

        int dmg = getPendingDamage();
        if ((type == 2) && GameScreen.difficulty >= 2) {
            dmg -= dmg >> 1;
        }
        clearDamage();
        Actor target = player;
        int hit = dmg;

        // Hits in frames 5, 6, 7, 10 and 11 are ignored. A surviving hit adds to waitTimer, which
        // variant 2 compares in frame 5 with a fifth of params[4].
        if ((hit > 0) && (health > 0)) {
            if ((frame != 5) && (frame != 10) && (frame != 6) && (frame != 7)
                    && (frame != 11)) {
                dealDamage(hit);
                if (isAlive()) {
                    waitTimer += hit;
                    setAnimation(5);
                } else {
                    onDefeated();
                }
            }
        }
        switch (frame) {
            case 0: {
                // While flag 256 (set by advanceWaypoint) is on, the actor moves by its
                // fixed-point velocities and is retired once within one step of the params[5] slot
                // on both axes.
                if (hasFlag(256)) {
                    setPositionFixed(posXFixed + velX, posYFixed + velZ);
                    if ((Math.abs(Actor.actors[homeSlot].posXFixed - posXFixed) <= Math.abs(velX))
                            && (Math.abs(Actor.actors[homeSlot].posYFixed - posYFixed) <= Math
                            .abs(velZ))) {
                        setFlag(256, false);
                        state = 4;
                        setFlag(4096, true);
                        setFlag(64, false);
                    }
                    break;
                }
                faceToward(target);
                if (counter++ > 15) {
                    counter = 0;
                    if (type == 0) {
                        setAnimation(3);
                    } else if (type == 1) {
                        setAnimation(1);
                    } else if (type == 2) {
                        // Variant 2 on its 16th idle tick shoots when in mid-volley (idleTicks
                        // from 1 to getMaxHits - 1) or on a coin flip: single (3) at params[4]
                        // health or more, double (12) below. Otherwise it starts the frame 1
                        // sequence. With getMaxHits 1, only the coin decides.
                        if ((idleTicks > 0) && idleTicks <= (getMaxHits() - 1)
                                || (GameScreen.randomInt(0, 1) == 0)) {
                            int off = (health >= params[4])
                                    ? 3
                                    : 12;
                            setAnimation(off);
                        } else {
                            setAnimation(1);
                        }
                    }
                }
                break;
            }
            case 2: {
                // After counter passes 40 the player's forced move ends. Variants 0 and 1 with
                // params[1] above zero move to the waypoint after that many cycles; variant 2 goes
                // to 6, others idle.
                if (counter++ > 40) {
                    counter = 0;
                    player.endForcedMove();
                    if ((type != 2) && (patrol > 0) && (++idleTicks >= patrol)) {
                        idleTicks = 0;
                        advanceWaypoint();
                    } else if (type == 2) {
                        setAnimation(6);
                    } else {
                        setAnimation(0);
                    }
                }
                break;
            }
            // When frame 1 ends, the player's moveDirection is set to +1 or -1 by this enemy's
            // flag 1, and the player's dash counter and dash speed (512) are reset.
            case 1: {
                if (hasFlag(16)) {
                    setAnimation(2);
                    counter = 0;
                    Player.moveDirection = hasFlag(1) ? 1 : -1;
                    Player.dashCounter = 0;
                    Player.dashSpeed = 512;
                }
                break;
            }
            case 6: {
                if (hasFlag(16)) {
                    counter = 0;
                    setAnimation(11);
                }
                break;
            }
            case 10: {
                if (hasFlag(16)) {
                    setAnimation(6);
                }
                break;
            }
            // The cooldown shortens as health falls (10, 5 or 2 ticks by thirds of params[4]). The
            // actor then moves to a slot from pickNextTarget, staying put when that slot is
            // negative.
            case 11: {
                if (counter++ > getCooldownTicks()) {
                    counter = 0;
                    setAnimation(7);
                    int ds = pickNextTarget();
                    if (ds >= 0) {
                        Actor t = Actor.actors[ds];
                        setPosition(t.x, t.z);
                    }
                }
                break;
            }
            case 3: {
                if (hasFlag(16)) {
                    setAnimation(4);
                    // Variants 0 and 1, while the player is on ground, aim the type 48 projectile
                    // at a random x between the params[2] and params[3] slot markers and at the
                    // left marker's z; otherwise it aims at the player. Either way it leaves 15 px
                    // ahead and 45 px above z, with a tenth of the offset as velocity and its
                    // phase set to this actor's index.
                    if (player.onGround && (type != 2)) {
                        int lx = x;
                        int rx = x;
                        int cz = z;
                        if (leftSlot >= 0) {
                            lx = actors[leftSlot].x;
                            cz = actors[leftSlot].z;
                        }
                        if (rightSlot >= 0) {
                            rx = actors[rightSlot].x;
                        }
                        int tx = GameScreen.randomInt(lx, rx);
                        // tx is shifted into fixed point to match posXFixed, and cz is shifted the
                        // same way below.
                        tx <<= 8;
                        int edge = x + (hasFlag(1) ? -15 : 15);
                        Actor p = spawn(48, edge, z - 45, 8);
                        if (p != null) {
                            int dx = tx - p.posXFixed;
                            int dz = (cz << 8) - p.posYFixed;
                            p.velX = dx / 10;
                            p.velZ = dz / 10;
                            p.phase = actorIndex;
                        }
                    } else {
                        int edge = x + ((hasFlag(1) ? -15 : 15));
                        Actor p = spawn(48, edge, z - 45, 8);
                        if (p != null) {
                            int dx = target.posXFixed - p.posXFixed;
                            int dz = target.posYFixed - p.posYFixed;
                            p.velX = dx / 10;
                            p.velZ = dz / 10;
                            p.phase = actorIndex;
                        }
                        if (type == 2) {
                            if (idleTicks++ >= getMaxHits() - 1) {
                                idleTicks = 0;
                            }
                        }
                    }
                    if ((type != 2) && (patrol > 0) && (++idleTicks >= patrol)) {
                        idleTicks = 0;
                        advanceWaypoint();
                    }
                }
                break;
            }
            case 4: {
                if (hasFlag(16)) {
                    if (type == 2) {
                        setAnimation(6);
                    } else {
                        setAnimation(0);
                    }
                }
                break;
            }
            // A hit interrupting frame 2 ends the player's forced move. Variants 0 and 1 then head
            // for the waypoint; variant 2 enters frame 10 once the accumulated damage reaches a
            // fifth of params[4], and idles otherwise.
            case 5: {
                if (hasFlag(16)) {
                    if (prevFrame == 2) {
                        player.endForcedMove();
                    }
                    if (type != 2) {
                        advanceWaypoint();
                    } else if (waitTimer >= params[4] / 5) {
                        waitTimer = 0;
                        setAnimation(10);
                    } else {
                        setAnimation(0);
                    }
                }
                break;
            }
            // After each jump, frames 6, 11 and 7 repeat until getWaitTicks jumps are done (1, 2
            // or 3 by health third), then the actor idles.
            case 7: {
                if (hasFlag(16)) {
                    if (idleTicks++ >= getWaitTicks() - 1) {
                        idleTicks = 0;
                        setAnimation(0);
                    } else {
                        setAnimation(6);
                    }
                }
                break;
            }
            // Two projectiles leave 15 px to each side, both aimed at the player; after getMaxHits
            // volleys frame 4 follows, and idle otherwise.
            case 12: {
                if (hasFlag(16)) {
                    Actor p = null;
                    for (int i = 0; i < 2; i++) {
                        int ex = i == 0 ? 15 : -15;
                        int edge = x + (hasFlag(1) ? -ex : ex);
                        p = spawn(48, edge, z - 45, 8);
                        if (p != null) {
                            int dx = target.posXFixed - p.posXFixed;
                            int dz = target.posYFixed - p.posYFixed;
                            p.velX = dx / 10;
                            p.velZ = dz / 10;
                            p.phase = actorIndex;
                        }
                    }
                    if (idleTicks++ >= getMaxHits() - 1) {
                        idleTicks = 0;
                        setAnimation(4);
                    } else {
                        setAnimation(0);
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets velocities to a fifteenth of the fixed-point offset to the params[5] slot, plus flag
     * 256, so frame 0 moves the actor there in about 15 ticks; a negative slot changes nothing.
     */
    private void advanceWaypoint() {
        short slot = params[5];
        if (slot >= 0) {
            setAnimation(0);
            int dx = actors[slot].posXFixed - posXFixed;
            int dz = actors[slot].posYFixed - posYFixed;
            velX = dx / 15;
            velZ = dz / 15;
            setFlag(256, true);
        }
    }

    /**
     * Returns 1 at two thirds of params[4] or more and 2 below. Example: a maximum of 90 gives a
     * threshold of 60.
     */
    private int getMaxHits() {
        short maxHP = params[4];
        if (health >= ((maxHP << 1) / 3)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Example with a maximum of 90: 10 ticks at 60 health or more, 5 at 30..59, and 2 below 30.
     */
    private int getCooldownTicks() {
        short maxHP = params[4];
        if (health >= ((maxHP << 1) / 3)) {
            return 10;
        } else if (health >= (maxHP / 3)) {
            return 5;
        } else {
            return 2;
        }
    }

    /**
     * Same thresholds as getCooldownTicks: 1, 2 or 3 jumps from the highest third down.
     */
    private int getWaitTicks() {
        short maxHP = params[4];
        if (health >= ((maxHP << 1) / 3)) {
            return 1;
        } else if (health >= (maxHP / 3)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Picks params[2], params[3] or params[5] at random. If the pick is negative or sits at this
     * exact position, a coin chooses one of the other two without checking it, so a negative
     * result is possible; case 11 then leaves the position unchanged.
     */
    private int pickNextTarget() {
        short first = params[2];
        short second = params[3];
        short third = params[5];
        int result;
        int slot = GameScreen.randomInt(0, 2);
        if (slot == 0) {
            result = first;
            if ((first < 0) || ((Actor.actors[first].x == x) && (Actor.actors[first].z == z))) {
                if (GameScreen.randomInt(0, 1) == 0) {
                    result = second;
                } else {
                    result = third;
                }
            }
        } else if (slot == 1) {
            result = second;
            if ((second < 0) || ((Actor.actors[second].x == x) && (Actor.actors[second].z == z))) {
                if (GameScreen.randomInt(0, 1) == 0) {
                    result = first;
                } else {
                    result = third;
                }
            }
        } else {
            result = third;
            if ((third < 0) || ((Actor.actors[third].x == x) && (Actor.actors[third].z == z))) {
                if (GameScreen.randomInt(0, 1) == 0) {
                    result = first;
                } else {
                    result = second;
                }
            }
        }
        return result;
    }

    /**
     * Type 51 health comes from params[2]. Subtype 1 gets priority 90, and kindIndex starts at 0
     * for the charger's hit handling.
     */
    private void initStationary() {
        idleTicks = 0;
        counter = 0;
        health = params[2];
        if (params[0] == 1) {
            priority = (3 * 30);
        }
        kindIndex = 0;
    }

    /**
     * params[0] selects the behaviour: 0 short patrol, 1 long patrol, 3 charger; any other value
     * does nothing.
     */
    private void dispatchStationary() {
        int type = params[0];
        switch (type) {
            case 0:
                patrolShort();
                break;
            case 1:
                patrolLong();
                break;
            case 3:
                updateCharger();
                break;
        }
    }

    /**
     * Drifts at ±640 toward the flag-1 side (positive when set). Once counter passes 15 it enters
     * frame 7 at ±896, which drops a type 52 actor with velZ 1536 and a random extra push each
     * time counter passes 10. After params[1] drops it rises at -1024 and is retired once counter
     * passes 25.
     */
    private void patrolShort() {
        Actor shot;
        short shotLimit = params[1];
        switch (frame) {
            case 0: {
                velX = hasFlag(1) ? (4 * 128 + 128) : -(4 * 128 + 128);
                if (hasFlag(256)) {
                    velZ = -(2 * 512);
                    if (counter++ > 25) {
                        setFlag(256, false);
                        state = 4;
                        setFlag(64, false);
                        setFlag(4096, true);
                    }
                    break;
                }
                if (counter++ > 15) {
                    counter = 10;
                    setAnimation(7);
                    break;
                }
                break;
            }
            case 7: {
                velX = hasFlag(1) ? (5 * 128 + 256) : -(5 * 128 + 256);
                if (counter++ > 10) {
                    counter = 0;
                    if (idleTicks >= shotLimit) {
                        idleTicks = 0;
                        setAnimation(0);
                        setFlag(256, true);
                    } else {
                        shot = spawn(52, x, z, 3);
                        if (shot != null) {
                            shot.velX = velX
                                    + ((hasFlag(1)
                                    ? 1
                                    : -1) * GameScreen.randomInt(0, 768));
                            shot.velZ = (3 * 512);
                        }
                        idleTicks++;
                    }
                }
                break;
            }
        }
        setPositionFixed(posXFixed + velX, posYFixed + velZ);
    }

    /**
     * Same pattern as patrolShort at ±512, with drops (velZ 640, extra push 256..1024) each time
     * counter passes 30. counter starts at 30 on entry, so the first drop comes on the second
     * tick.
     */
    private void patrolLong() {
        Actor shot;
        short shotLimit = params[1];
        switch (frame) {
            case 12: {
                velX = hasFlag(1) ? 512 : -512;
                if (hasFlag(256)) {
                    velZ = -(2 * 512);
                    if (counter++ > 25) {
                        setFlag(256, false);
                        state = 4;
                        setFlag(64, false);
                        setFlag(4096, true);
                    }
                    break;
                }
                if (counter++ > 15) {
                    counter = 30;
                    setAnimation(15);
                    break;
                }
                break;
            }
            case 15: {
                velX = hasFlag(1) ? 512 : -512;
                if (counter++ > 30) {
                    counter = 0;
                    if (idleTicks >= shotLimit) {
                        idleTicks = 0;
                        setAnimation(12);
                        setFlag(256, true);
                    } else {
                        shot = spawn(52, x, z, 2);
                        if (shot != null) {
                            shot.velX = velX
                                    + ((hasFlag(1)
                                    ? 1
                                    : -1) * GameScreen.randomInt(256, 1024));
                            shot.velZ = (640);
                        }
                        idleTicks++;
                    }
                }
                break;
            }
        }
        setPositionFixed(posXFixed + velX, posYFixed + velZ);
    }

    /**
     * Type 51 subtype 3, run by phase. Phase 0 patrols between the params[3] and params[4] markers
     * dropping helpers, 1 waits for the player to come down onto it, 2 holds the player and bobs,
     * 3 runs until blocked by its ally, and 4 is defeat. Damage is halved from difficulty 2 up.
     */
    private void updateCharger() {
        short patrol = params[1];
        int dmg = getPendingDamage();
        if (GameScreen.difficulty >= 2) {
            dmg -= dmg >> 1;
        }
        clearDamage();
        // kindIndex serves as a short hit cooldown here
        if (kindIndex > 0) {
            kindIndex--;
        }
        // Hits in frame 6 or while kindIndex is still counting down are lost, because the damage
        // was already cleared.
        if ((dmg > 0) && (health > 0) && (kindIndex == 0) && (frame != 6)) {
            dealDamage(dmg);
            kindIndex = 10;
            if (isAlive()) {
                if ((frame == 0) || (frame == 7)) {
                    setAnimation(6);
                }
            } else {
                // Dying while holding the player (phase 2) drops it into frame 8 with accelZ 1792
                // and clears the grabber.
                if (phase == 2) {
                    player.setAnimation(8);
                    player.accelZ = (2 * 768 + 256);
                    Player.grabber = null;
                }
                if (frame != 13) {
                    setAnimation(1);
                }
                phase = 4;
                priority = typePriorities[type];
                player.onCollected(this);
            }
        }
        // Frame 6 is the hit reaction and returns to prevFrame, except that phase 1 entered from 7
        // goes to 0; phase logic is skipped for that tick.
        if (frame == 6) {
            if (hasFlag(16)) {
                if ((phase == 1) && (prevFrame == 7)) {
                    setAnimation(0);
                } else {
                    setAnimation(prevFrame);
                }
            }
            return;
        } else {
            switch (phase) {
                case 0:

                    // Moves at ±640, dropping a helper each time counter passes 20 until params[1]
                    // drops are made. At a turn marker the drop count resets: with flag 256 set,
                    // frame 1 follows and leads into phase 1; otherwise frame 16 turns around and
                    // sets flag 256.
                    if (frame == 0) {
                        velX = hasFlag(1) ? (5 * 128) : -(5 * 128);
                        if (idleTicks < patrol && counter++ > 20) {
                            counter = 0;
                            Actor helper = spawn(52, x, z, 3);
                            if (helper != null) {
                                helper.velX = velX
                                        + ((hasFlag(1)
                                        ? 1
                                        : -1) * GameScreen.randomInt(0, 768));
                                helper.velZ = (3 * 512);
                            }
                            idleTicks++;
                            setAnimation(7);
                        }
                        if (reachedTurnPoint()) {
                            idleTicks = 0;
                            if (hasFlag(256)) {
                                setFlag(256, false);
                                setAnimation(1);
                            } else {
                                setAnimation(16);
                            }
                        }
                    } else if (frame == 7) {
                        velX = hasFlag(1) ? (5 * 128) : -(5 * 128);
                        if (hasFlag(16)) {
                            setAnimation(0);
                        }
                        if (reachedTurnPoint()) {
                            idleTicks = 0;
                            if (hasFlag(256)) {
                                setFlag(256, false);
                                setAnimation(1);
                            } else {
                                setAnimation(16);
                            }
                        }
                    } else if (frame == 16) {
                        // The turn reverses flag 1 and sets flag 256, so the next marker leads
                        // into phase 1 instead of another turn.
                        if (hasFlag(16)) {
                            setAnimation(0);
                            setFlag(1, !hasFlag(1));
                            setFlag(256, true);
                        }
                    } else if (frame == 1) {
                        if (hasFlag(16)) {
                            setFlag(1, !hasFlag(1));
                            setAnimation(2);
                            phase = 1;
                        }
                    } else if (frame == 13) {
                        // After an ally block the charger jumps to the params[3] slot, faces with
                        // flag 1 set and replays frame 2 before patrolling again.
                        if (hasFlag(16)) {
                            short slot = params[3];
                            if (slot >= 0) {
                                Actor target = Actor.actors[slot];
                                setPosition(target.x, target.z);
                            }
                            setAnimation(2);
                            setFlag(1, true);
                        }
                    } else if (frame == 2) {
                        if (hasFlag(16)) {
                            setAnimation(0);
                        }
                    }
                    setPositionFixed(posXFixed + velX, posYFixed + velZ);
                    break;
                case 1:
                    // When frame 2 ends, a type 5 effect is placed 40 px ahead and 25 px above,
                    // and its slot is kept in Player.effectSlot until the catch removes it.
                    if (frame == 2) {
                        if (hasFlag(16)) {
                            setAnimation(0);
                            Player.effectSlot = Actor.spawnEffect(5,
                                    x + 40, z - 25, 0, 25);
                        }
                        break;
                    }
                    if (frame == 0) {
                        if (counter++ > 10) {
                            counter = 0;
                            Actor helper = spawn(52, x, z, 3);
                            if (helper != null) {
                                helper.velX = velX
                                        + ((hasFlag(1) ? 1 : -1) * GameScreen.randomInt(
                                        256 * 4, 1280 * 5));
                                helper.velZ = (3 * 512);
                            }
                            idleTicks++;
                            setAnimation(7);
                        }
                    } else if (frame == 7) {
                        if (hasFlag(16)) {
                            setAnimation(0);
                        }
                    }
                    updateBounds();

                    // Catch test: the player's z is less than this z, the player is in frame 8 and
                    // overlaps these bounds. On a catch the waiting effect is removed, phase 2
                    // begins, and the player is set to frame 152, turned toward this enemy and
                    // placed on it.
                    if ((player.z < z) && (player.frame == 8)
                            && player.overlaps(bounds, true)) {
                        if (Player.effectSlot != -1) {
                            Actor.actors[Player.effectSlot].remove();
                            Player.effectSlot = -1;
                        }
                        phase = 2;
                        setAnimation(17);
                        counter = 0;
                        idleTicks = 0;
                        Player.grabber = this;
                        player.setAnimation(152);
                        player.faceToward(this);
                        player.setPosition(x, z);
                    }
                    break;
                case 2:
                    // Once counter passes 20 the bob (frame 19) starts with velZ -1280, and a type
                    // 5 effect with a coin-chosen argument of 8 or 10 follows 15 px ahead and 30
                    // px above.
                    if (frame == 17) {
                        if (counter++ > 20) {
                            counter = 0;
                            setAnimation(19);
                            player.setAnimation(154);
                            velZ = -(2 * 512 + 256);
                            waitTimer = 0;
                            int id = GameScreen.randomInt(0, 1) == 0 ? 8 : 10;
                            Player.effectSlot = Actor.spawnEffect(5, x + 15, z - 30,
                                    0, id);
                        }
                    } else if (frame == 18) {
                        if (hasFlag(16)) {
                            if (isAlive()) {
                                setAnimation(17);
                            }
                        }
                    } else if (frame == 19) {
                        // Moves vertically by velZ with the player and the effect carried along,
                        // reversing velZ on the tick waitTimer passes 10. A reversal to negative
                        // while flag 256 is set clears that flag and counts a cycle; after three
                        // cycles phase 3 starts with the player dropped.
                        setPositionFixed(posXFixed, posYFixed + velZ);
                        player.setPosition(x, z);
                        if (Player.effectSlot >= 0) {
                            Actor effect = Actor.actors[Player.effectSlot];
                            effect.setPosition(x + 15, z - 30);
                        }
                        if (++waitTimer > 10) {
                            velZ = -velZ;
                            waitTimer = 0;
                            if ((velZ < 0) && hasFlag(256)) {
                                setFlag(256, false);
                                if (++idleTicks > 2) {
                                    idleTicks = 0;
                                    setAnimation(1);
                                    phase = 3;
                                    priority = (3 * 30);
                                    player.setAnimation(8);
                                    player.accelZ = (2 * 768 + 256);
                                    Player.grabber = null;
                                    return;
                                }
                                setAnimation(17);
                                player.setAnimation(152);
                                counter = 0;
                                break;
                            }
                        }
                        // Otherwise, once counter passes 20 with flag 256 clear, frame 20 starts
                        // and the player is launched upward with velZ -2816 and accelZ 128.
                        if (counter++ > 20 && !hasFlag(256)) {
                            counter = 0;
                            setAnimation(20);
                            player.setAnimation(155);
                            player.velZ = -2816;
                            player.accelZ = 128;
                            Player.grabber = null;
                            Actor.actors[Player.effectSlot].remove();
                            Player.effectSlot = -1;
                        }
                    } else if (frame == 20) {
                        // When frame 20 ends, phase 3 begins with priority 90, and z is aligned to
                        // the params[3] slot's z when that slot exists.
                        if (hasFlag(16)) {
                            setAnimation(1);
                            phase = 3;
                            priority = (3 * 30);
                            short slot = params[3];
                            if (slot >= 0) {
                                Actor target = Actor.actors[slot];
                                setPosition(x, target.z);
                            }
                        }
                    }
                    break;
                case 3:
                    // Frames 1 and 14 lead into the run frame 12 at ±512, which turns at markers.
                    // Each time counter passes 30, frame 15 drops one helper with velZ 640 and
                    // returns to 12.
                    if (frame == 1) {
                        if (hasFlag(16)) {
                            setAnimation(14);
                        }
                    } else if (frame == 14) {
                        if (hasFlag(16)) {
                            counter = 0;
                            setAnimation(12);
                        }
                    } else if (frame == 12) {
                        velX = hasFlag(1) ? (256 + 256) : -(256 + 256);
                        if (reachedTurnPoint()) {
                            setFlag(1, !hasFlag(1));
                        } else if (counter++ > 30) {
                            counter = 0;
                            setAnimation(15);
                        }
                        setPositionFixed(posXFixed + velX, posYFixed + velZ);
                        // Overlapping the ally while the ally is in frame 19 and not in state 4
                        // sends this enemy back to phase 0 through frame 13, restores its type
                        // priority and queues 40 damage on itself.
                        if (isBlockedByAlly()) {
                            setAnimation(13);
                            phase = 0;
                            priority = typePriorities[type];
                            addDamage(5 * 8, false);
                        }
                    } else if (frame == 15) {
                        velX = hasFlag(1) ? (256 + 256) : -(256 + 256);
                        setPositionFixed(posXFixed + velX, posYFixed + velZ);
                        if (hasFlag(16)) {
                            Actor helper = spawn(52, x, z, 2);
                            if (helper != null) {
                                helper.velX = velX;
                                helper.velZ = (640);
                            }
                            setAnimation(12);
                        }
                        if (isBlockedByAlly()) {
                            setAnimation(13);
                            phase = 0;
                            priority = typePriorities[type];
                            addDamage(5 * 8, false);
                        }
                    }
                    break;
                case 4:
                    // onBossDefeated is called on every tick of phase 4 until the frame ends. The
                    // actor is then retired, and phase 5, which has no case, stops all phase
                    // handling.
                    GameScreen.onBossDefeated();
                    if (hasFlag(16)) {
                        state = 4;
                        setFlag(4096, true);
                        setFlag(64, false);
                        setFlag(8, false);
                        phase = 5;
                        return;
                    }

                    break;
            }
        }
    }

    /**
     * Uses the params[4] marker when moving right and params[3] when moving left; with no velocity
     * or no marker it returns false. Arrival snaps x to the marker and zeroes velX.
     */
    private boolean reachedTurnPoint() {
        if (velX == 0) {
            return false;
        }
        short slot;
        if (velX > 0) {
            slot = params[4];
        } else {
            slot = params[3];
        }
        if (slot < 0) {
            return false;
        }
        Actor marker = Actor.actors[slot];
        int dx = marker.posXFixed - posXFixed;
        int dir = velX > 0 ? 1 : -1;
        // True when the remaining fixed-point distance is within this tick's step or already
        // passed. Example: velX 640 with dx 500 arrives, since 500 <= 640.
        if ((dx * dir) <= (velX * dir)) {
            velX = 0;
            setPosition(marker.x, z);
            return true;
        }
        return false;
    }

    /**
     * True when an ally exists, is in frame 19 and not in state 4, and the two boxes overlap after
     * both bounds are refreshed.
     */
    private boolean isBlockedByAlly() {
        if ((ally == null) || (ally.frame != 19) || (ally.state == 4)) {
            return false;
        }
        updateBounds();
        ally.updateBounds();
        if (Actor.axisAlign(ally.bounds, bounds)) {
            return true;
        }
        return false;
    }
}
