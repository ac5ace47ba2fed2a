/*
 * Runs the player object as a state machine on a numeric state. Each update reads the keys, finds
 * any platform under the feet, checks for a ledge ahead and for landing, and applies damage. It
 * then hands the current state to one handler, and those handlers change velocity and switch
 * states through setTarget and setFrame. After that the object moves, is kept inside the camera
 * bounds, and the camera focus, shake and knock offsets are set. Static fields carry one
 * interaction across handlers and other objects: the grabbed object, the platform, the pending hit
 * sources and the camera offsets. Positions and velocities are fixed point with 8 fraction bits,
 * as the >> 8 conversions to box coordinates show. Separate methods save and restore stats, count
 * kills and coins, and turn them into a score and a rank code.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2
    extends GameObject
{
    // frames of state 30 during which the camera is held still
    public static final int[] CAMERA_HOLD_FRAMES = {0, 2, 4, 6, 8, 14, 17, 23, 28, 34, 39, 43};
    /**
     * State queued to play when the current animation ends. Every setTarget call overwrites it
     * with its second argument, and transitionTo and handleRide replace it when input arrives
     * during an animation.
     */
    public static int lastAnimation;
    /**
     * Object currently held, dragged, caught or shot at by the player. It is shared by all
     * handlers, cleared in onEnter and processDamage, and nulled whenever a hold ends.
     */
    public static GameObject grabbed;
    /**
     * Platform object the feet rest on this update, or null. findPlatform resets it at the start
     * of every call, and many handlers treat a non-null value like ground contact.
     */
    public static GameObject platform;
    /**
     * Hit source that processDamage reads to choose the knocked-back state 37 and its push
     * direction. update sets it back to null at its end, so a value lasts at most one update.
     */
    public static GameObject pendingTarget;
    /**
     * Second hit source that processDamage falls back to when pendingTarget is null. It is cleared
     * together with pendingTarget at the end of update.
     */
    public static GameObject pendingAltTarget;
    /**
     * Object that handleHit tests for contact. On a hit the player is placed beside it instead of
     * landing on it.
     */
    public static GameObject bumpTarget;
    /**
     * Index into GameObject.objects of the helper spawned in state 134, or -1. Each user calls
     * finishMove on it and then sets this back to -1.
     */
    public static int spawnedIndex;
    /**
     * Turn easing counter, set to 30 on each turn. drawWithShake lowers it by 5 per update outside
     * states 0, 5 and 17, and blends the camera look-ahead towards the new side as it falls.
     */
    public static int cameraBlend;
    /**
     * Look-ahead offset last applied while cameraBlend was counting down. It is the starting point
     * of the blend.
     */
    public static int cameraOffsetX;
    /**
     * Cleared by updateInvincibility after more than 30 updates, or by updateLatch and the landing
     * in state 130 when actionReleased is false.
     */
    public boolean invincible;
    public int spareCounter;
    /**
     * Updates counted while invincible. It is reset to 0 when the invincibility ends.
     */
    public int invincibleTimer;
    /**
     * Checked when the latch closes. If it is still false at that point, invincible is cleared.
     */
    public boolean actionReleased;
    /**
     * True between the start of a latched action and the end of its animation. See updateLatch.
     */
    public boolean actionLatched;
    /**
     * While true, update skips its setFacing(true) call. It is set when the drag in state 50
     * starts and cleared when processDamage drops a type 20 object.
     */
    public static boolean dragging;
    /**
     * Updates left before damage can land again. It is set to 15 after each hit. While positive,
     * processDamage skips damage and moveBy raises no event.
     */
    public static int hitCooldown;
    /**
     * Health points still to add, one at a time every third tick, while in state 46.
     */
    public static int healAmount;
    /**
     * Stamina points still to add in state 46, in step with healAmount. Stamina is capped at
     * maxStamina.
     */
    public static int staminaRefill;
    /**
     * Object carrying the player, set by detachDrop. While flag 1024 is set, update only refreshes
     * the camera and the invincibility timer.
     */
    public GameObject attachedObject;
    /**
     * Six slots in this order: max health, max stamina, kill count, special kill count, big kill
     * count, coin count. Each value is narrowed to short.
     */
    public short[] savedStats = new short[6];
    /**
     * Result of isLedgeAhead for this update. States 23 to 25 drop their forward lunge while it is
     * true.
     */
    public boolean blockedAhead;
    /**
     * True when the floor test in updateLanding succeeds while velY is positive.
     */
    public boolean landedOnSlope;
    /**
     * The four booleans below are derived from forwardHeld and backHeld each time updateInputs
     * runs. This one is true when the held direction key points the same way flag 1 selects, where
     * forward matches a set flag 1 and back a clear one.
     */
    public boolean facingForwardHeld;
    /**
     * True when the held direction key points away from the side that flag 1 selects.
     */
    public boolean facingBackHeld;
    /**
     * Forward and back keys map to negative and positive x velocity. Paused movement and the
     * steering in states 8 and 10 show this.
     */
    public boolean forwardHeld;
    public boolean backHeld;
    public boolean fireHeld;
    public boolean altFireHeld;
    /**
     * Edge-triggered reads of the same two keys that fireHeld and altFireHeld read while held.
     */
    public boolean forwardPressed;
    public boolean backPressed;
    public boolean attackHeld;
    public boolean jumpHeld;
    public boolean interactHeld;
    public boolean interactPressed;
    /**
     * Camera shake state. drawWithShake only writes shakeOffsetY and never writes shakeOffsetX.
     */
    public static int shakeOffsetX;
    public static int shakeOffsetY;
    /**
     * Updates of shake left. Each call to drawWithShake lowers it by one while it is positive.
     */
    public static int shakeTimer;
    /**
     * Shake size in pixels. Zero falls back to 9.
     */
    public static int shakeAmount;
    /**
     * Camera offset added in state 15, 7 pixels per update. While either axis is non-zero it
     * replaces the normal look-ahead.
     */
    public static int knockX = 0;
    public static int knockY = 0;
    /**
     * True for the first updates back in state 17 after a hit taken on it, while the player slides
     * down.
     */
    public static boolean dropping;
    /**
     * Updates left in the drop. It starts at 2, so the drop ends on the third decrement.
     */
    public static int dropTimer;
    /**
     * Downward movement summed since a fall began, in fixed point. Upward steps are ignored. More
     * than 40960, which is 160 pixels, is fatal on landing.
     */
    public int fallDistance;
    /**
     * posY at the last fall sample. The next sample measures its step from here.
     */
    public int lastFallY;
    /**
     * Countdown in state 38. Holding key 262656 resets it to 4, and when it goes negative the
     * state moves to 40.
     */
    public int diveTimer;
    /**
     * Number of 109 steps allowed in the grab sequence. It is set to 2 when the grab starts, and
     * the next press after that goes to 110.
     */
    public int shotsLeft;
    /**
     * Interval counter for poison damage when poisonOn is false. One hit lands every 21 updates,
     * with the first one at once.
     */
    public int poisonTimer;
    /**
     * Object that handleRide drives with canPerform and performAction. processDamage sets its
     * frame and clears it on a hit in state 135.
     */
    public static Enemy riderMount;
    /**
     * Set by updateFacing and handleHit. While true, states 23 to 25 stop their lunge.
     */
    public static boolean stomped;
    /**
     * Type-2 object chosen by findSlideTarget. transitionTo pairs with it, and handleFlipStates
     * requires it.
     */
    public GameObject nearbyPartner;
    /**
     * Base score for each stage, indexed by GameScreen.stage. getBaseScore multiplies it by
     * difficulty.
     */
    public static final short[] baseValues = {
        500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
        500, 500, 500, 2000
    };
    /**
     * Extra amount for each stage, added to the base score to form the 100% point in getRank.
     */
    public static final short[] thresholdValues = {
        2000, 1000, 1500, 1600, 2300, 1300, 1700, 1600, 2000, 1800,
        1400, 3000, 1200, 240
    };
    /**
     * Tallies kept by recordEvent. getTotalScore weights them, and saveState and restoreState
     * carry all of them except penaltyCount.
     */
    public int killCount;
    public int specialKillCount;
    public int bigKillCount;
    public int coinCount;
    public int penaltyCount;
    public int spareStat;
    public int maxHealth;
    public int maxStamina;
    public int stamina;
    public int moveSpeed;
    public int staminaRegen;

    /**
     * Resets the shared static fields as well as the instance state. Statics keep their values
     * from one entry to the next, so a grabbed object or a pending target left over from before
     * would otherwise stay active.
     */
    public final void onEnter(boolean reset)
    {
        super.onEnter(reset);
        lastTarget = -1;
        spawnedIndex = -1;
        initAttackStats();
        resetShake();
        grabbed = null;
        platform = null;
        pendingTarget = null;
        pendingAltTarget = null;
        bumpTarget = null;
        GameObject.releaseTarget = null;
        dragging = false;
        hitCooldown = 0;
        cameraBlend = 0;
        clearState();
    }

    /**
     * Stores the stats as shorts. Values above 32767 would wrap when narrowed.
     */
    public final void saveState()
    {
        super.saveState();
        savedStats[0] = (short)maxHealth;
        savedStats[1] = (short)maxStamina;
        savedStats[2] = (short)killCount;
        savedStats[3] = (short)specialKillCount;
        savedStats[4] = (short)bigKillCount;
        savedStats[5] = (short)coinCount;
    }

    /**
     * Refills health and stamina to the restored maxima. It also drops any pending refill and
     * knock offsets, so nothing carries over.
     */
    public final void restoreState()
    {
        super.restoreState();
        maxHealth = savedStats[0];
        health = maxHealth;
        maxStamina = savedStats[1];
        stamina = maxStamina;
        killCount = savedStats[2];
        specialKillCount = savedStats[3];
        bigKillCount = savedStats[4];
        coinCount = savedStats[5];
        healAmount = 0;
        staminaRefill = 0;
        knockX = 0;
        knockY = 0;
    }

    /**
     * Multiplies the amount by difficulty before adding it to pushX. Difficulty 1 doubles it, 2
     * triples it and 3 quadruples it. For example, amount 5 on difficulty 2 gives 5 + (5 << 1) =
     * 15. A player with health 0 or less is ignored.
     */
    public final void moveBy(int amount, boolean flag)
    {
        if (health <= 0)
        {
            return;
        }
        // The original amount is kept because amount itself is changed while the scaled value is
        // built.
        int base = amount;
        // scale by difficulty
        if (GameScreen.difficulty == 1)
        {
            amount += base;
        }
        else if (GameScreen.difficulty == 2)
        {
            amount += base << 1;
        }
        else if (GameScreen.difficulty == 3)
        {
            amount = amount + (base << 1) + base;
        }
        // Damage taken during hit cooldown, or while in state 30, raises no event.
        if (hitCooldown <= 0 && state != 30)
        {
            GameScreen.triggerEvent(-1);
        }
        pushX += amount;
    }

    public final void update()
    {
        // During a drag the facing set up by the drag is kept.
        if (!dragging)
        {
            setFacing(true);
        }
        if (hitCooldown > 0)
        {
            hitCooldown--;
        }
        // Paused mode moves 3584, which is 14 pixels, per update with no collision and no state
        // handling. Horizontal keys take priority over vertical ones, and the return skips the
        // rest of update.
        if (GameScreen.paused)
        {
            // free movement while paused
            computeHitBox();
            updateInputs();
            velY = 0;
            velX = 0;
            if (forwardHeld)
            {
                velX = -3584;
            }
            else if (backHeld)
            {
                velX = 3584;
            }
            else if (!attackHeld && !GameScreen.wasPressed(225))
            {
                if (jumpHeld)
                {
                    velY = 3584;
                }
            }
            else
            {
                velY = -3584;
            }
            posX += velX;
            posY += velY;
            setPositionCells(posX, posY);
            GloftBEOW.gameScreen.setCameraFocus(screenX, screenY);
            return;
        }
        computeBounds();
        // Inside a zone, once stats[3] drops below params[1] the player dies and scene 5 starts.
        // States 152 to 155 are exempt from this check.
        if (GameScreen.currentZone != -1 && state != 152 && state != 153 && state != 154 && state != 155 && GameScreen.stats[3] < params[1])
        {
            GameObject.player.health = 0;
            GameObject.player.setFlag(8, false);
            GameScreen.sceneId = 5;
            GameScreen.switchScene();
            return;
        }
        // While carried, which detachDrop marks with flag 1024, only the camera and the
        // invincibility timer update. The carrier controls the position.
        if (hasFlag(1024))
        {
            drawWithShake();
            updateInvincibility();
            return;
        }
        // findPlatform runs first, so platform is up to date for the ledge, landing and damage
        // checks and for every handler after it.
        findPlatform();
        blockedAhead = isLedgeAhead();
        updateLanding();
        updateInputs();
        processDamage();
        // Standing on ground or on a platform with health still pending switches to state 46,
        // where the refill runs.
        if ((touchingWall || platform != null) && healAmount > 0 && state != 46)
        {
            GameScreen.triggerEvent(-1);
            setFrame(46);
        }
        switch (state)
        {
            case 0:
                handleStandStates();
                break;
            case 1:
            case 2:
            case 3:
                handleStartStates();
                break;
            case 4:
            case 5:
            case 11:
            case 132:
                handleRunStates();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                handleMovementStates();
                break;
            case 10:
            case 12:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 48:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
                handleCombatStates();
                break;
            case 13:
            case 14:
            case 15:
                handleSpecialStates();
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 47:
                updateDashStates();
                break;
            case 20:
            case 21:
                handleJumpStates();
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                handleFlipStates();
                break;
            case 35:
            case 36:
            case 37:
            case 144:
            case 145:
                handleEnterStates();
                break;
            case 38:
            case 39:
            case 40:
            case 50:
            case 51:
            case 52:
                handleBreakStates();
                break;
            case 46:
                // One point of each refill is added every third tick. For example, healAmount 10
                // takes 30 ticks to finish.
                if (GameScreen.tick % 3 == 0)
                {
                    if (healAmount > 0)
                    {
                        healAmount--;
                        health++;
                    }
                    if (staminaRefill > 0)
                    {
                        staminaRefill--;
                        stamina++;
                        stamina = stamina > maxStamina ? maxStamina : stamina;
                    }
                }
                // State 46 only ends once both refills are used up and the animation reports flag
                // 16.
                if (healAmount == 0 && staminaRefill == 0 && hasFlag(16))
                {
                    setFrame(0);
                }
                break;
            case 53:
                handleEquipState();
                break;
            case 69:
            case 70:
            case 71:
            case 72:
                handleDashStates();
                break;
            case 73:
            case 74:
            case 75:
            case 76:
                handleLaunchStates();
                // no break: continues into the ledge handling
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
                handleSlideStates();
                break;
            case 80:
            case 81:
            case 82:
            case 83:
                handleCatchStates();
                break;
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                handleChaseStates();
                break;
            case 107:
            case 108:
            case 109:
            case 110:
                handleHoldStates();
                break;
            case 113:
            case 114:
            case 115:
            case 116:
            case 125:
                handleDragStates();
                break;
            case 129:
            case 130:
            case 131:
                handleChargeStates();
                break;
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
                handleShootStates();
                break;
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
                handleBounceStates();
                break;
            case 157:
                if (hasFlag(16))
                {
                    setFrame(0);
                }
                break;
            // State 160 is reached from handleStandStates after paying 20 stamina. When the
            // animation ends it fires one projectile and moves to 161.
            case 160:
                if (hasFlag(16))
                {
                    setFrame(161);
                    GameObject projectile;
                    if ((projectile = spawnProjectile(16, 0, 0, 0)) != null)
                    {
                        // The projectile starts 12 pixels to the facing side and 42 pixels up. Its
                        // velocity is ±1074 horizontally and -4296 vertically.
                        int offsetX = hasFlag(1) ? -12 : 12;
                        int direction = hasFlag(1) ? -1 : 1;
                        projectile.init(0, screenX + offsetX, screenY - 42, direction, power, hasFlag(1) ? -1074 : 1074, -4296);
                    }
                }
                break;
            case 161:
                if (hasFlag(16))
                {
                    setFrame(0);
                }
                break;
            default:
                break;
        }
        // Movement, camera and invincibility run after whichever handler ran. Returns inside the
        // handlers only leave the handler, not update.
        moveObject();
        drawWithShake();
        updateInvincibility();
        // The hit sources are only valid for the update in which they were set.
        pendingTarget = null;
        pendingAltTarget = null;
    }

    /**
     * True when the fall so far is over 160 pixels, or when the zone condition that kills the
     * player in update holds. Both make ledge grabs and climbs give way to a plain fall.
     */
    public final boolean isFallingTooFar()
    {
        if (fallDistance > 40960)
        {
            return true;
        }
        if (GameScreen.currentZone != -1 && GameScreen.stats[3] < params[1])
        {
            return true;
        }
        return false;
    }

    /**
     * Lists the states in which the player holds on to something: 17, 18, 48 and the shoot
     * sequence 147 to 151.
     */
    public final boolean isGrabState()
    {
        if (state != 17 && state != 18 && state != 48 && state != 147 && state != 148 && state != 149 && state != 150 && state != 151)
        {
            return false;
        }
        return true;
    }

    /**
     * Finds a type 35, 19 or 42 object under the feet and snaps onto its top. The test uses both
     * the current box and a box swept by this update's velocity, so a fast fall cannot pass
     * through a thin platform.
     */
    private void findPlatform()
    {
        platform = null;
        // No platform is taken in states 69 to 72, 13 or 14.
        if (state >= 69 && state <= 72 || state == 13 || state == 14)
        {
            return;
        }
        // Any negative velY, meaning upward movement, skips the search, so the player can jump up
        // through platforms.
        if ((velY >> 8) < 0)
        {
            return;
        }
        short[] box = new short[4];
        short[] nextBox = new short[4];
        int frameIndex = frame;
        // When the animation has just wrapped to frame 0, the box of its last frame is used. That
        // is the shape that was drawn this update.
        if (hasFlag(16) && frame == 0)
        {
            frameIndex = sprite.frameCount(state) - 1;
        }
        sprite.fillBox(nextBox, state, frameIndex, hasFlag(1), 0);
        // The left edge moves by velX. The right edge moves by velX plus accX and the bottom by
        // velY plus accY. The top stays at the current position.
        nextBox[0] += posX + velX >> 8;
        nextBox[1] += posY >> 8;
        nextBox[2] += posX + velX + accX >> 8;
        nextBox[3] += posY + velY + accY >> 8;
        for (int i = 0; i < GameObject.visibleCount; i++)
        {
            GameObject candidate;
            // Matches need the player's x inside the candidate's span and the player's bottom not
            // below the candidate's bottom. Type 19 is ignored in states 9 and 10.
            if (((candidate = GameObject.visibleObjects[i]).type == 35 || candidate.type == 19 || candidate.type == 42) && screenX >= candidate.params[0] && screenX <= candidate.params[2]
                && params[3] <= candidate.params[3] && (candidate.type != 19 || candidate.state != 9 && candidate.state != 10))
            {
                // The feet must lie within 32 pixels below the candidate's top. For types 42 and
                // 19 the limit is 11 pixels above the candidate's bottom.
                int limitY = candidate.params[1] + 32;
                if (candidate.type == 42 || candidate.type == 19)
                {
                    limitY = candidate.params[3] - 11;
                }
                if (params[3] <= limitY)
                {
                    System.arraycopy(candidate.params, 0, box, 0, 4);
                    // The candidate's box is cut to a 32-pixel strip from its top. If the
                    // candidate is rising, the top is raised by its speed so it can catch the
                    // player.
                    box[3] = (short)(box[1] + 32);
                    if (candidate.velY < 0)
                    {
                        box[1] += candidate.velY >> 8;
                    }
                    if (GameObject.intersects(box, params) || GameObject.intersects(box, nextBox))
                    {
                        platform = candidate;
                        // Moves the player by the gap between the platform top and the player's
                        // bottom. For example, top 196, bottom 200 and screenY 180 give screenY
                        // 176, so the feet rest on the top. The return takes the first match in
                        // visible order.
                        setPositionCells(posX, candidate.params[1] - params[3] + screenY << 8);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Places the player just outside the other object's box. The side comes from relative x, then
     * from velocity, then from facing. The move is undone unless all three cached collision tiles
     * at the new spot report solid.
     */
    private void snapBeside(GameObject other)
    {
        int oldX = screenX;
        int side;
        if (posX == other.posX)
        {
            if (velX > 0)
            {
                side = -1;
            }
            else if (velX < 0)
            {
                side = 1;
            }
            else if (hasFlag(1))
            {
                side = 1;
            }
            else
            {
                side = -1;
            }
        }
        else if (posX > other.posX)
        {
            side = 1;
        }
        else
        {
            side = -1;
        }
        // For example, other.params[2] = 100 with the player's left edge 8 pixels left of screenX
        // gives a new screenX of 109, so the left edge sits at 101.
        if (side == 1)
        {
            setPosition(other.params[2] + 1 - (params[0] - screenX), screenY);
        }
        else
        {
            setPosition(other.params[0] - 1 - (params[2] - screenX), screenY);
        }
        computeHitBox();
        computeTiles();
        byte tile1 = GameObject.collisionCache[1];
        byte tile2 = GameObject.collisionCache[2];
        byte tile3 = GameObject.collisionCache[3];
        if (!GameScreen.isSolid(tile1) || !GameScreen.isSolid(tile2) || !GameScreen.isSolid(tile3))
        {
            setPosition(oldX, screenY);
        }
    }

    /**
     * Returns landed, unless the box touches bumpTarget. In that case the player is placed beside
     * it, stomped is set, and false is returned.
     */
    public final boolean handleHit()
    {
        boolean result;
        if ((result = landed) && bumpTarget != null)
        {
            bumpTarget.computeHitBox();
            if (bumpTarget == platform)
            {
                bumpTarget.params[1]++;
            }
            if (GameObject.intersects(bumpTarget.params, params))
            {
                if (velX != 0 && (bumpTarget.type != 19 || velY == 0))
                {
                    // When pushing a type 19 object in states 23 to 25, the code tests the two
                    // tile columns beyond the box, 15 pixels out from the edge. If either is not
                    // solid, the player switches to the drag hold 115 and grabs the object.
                    if (bumpTarget.type == 19 && (state == 23 || state == 24 || state == 25))
                    {
                        computeHitBox();
                        short left = params[0];
                        short right = params[2];
                        short bottom = params[3];
                        short top = params[1];
                        int row = (top + bottom >> 1) / 16;
                        int column;
                        int nextColumn;
                        if (!hasFlag(1))
                        {
                            // With flag 1 clear the columns to the left are tested. For example,
                            // left edge 100 gives columns 85/16 = 5 and 4.
                            column = (left - 15) / 16;
                            nextColumn = column - 1;
                        }
                        else
                        {
                            column = (right + 15) / 16;
                            nextColumn = column + 1;
                        }
                        byte tile = GameScreen.tileAtCell(column, row);
                        byte nextTile = GameScreen.tileAtCell(nextColumn, row);
                        if (!GameScreen.isSolid(tile) || !GameScreen.isSolid(nextTile))
                        {
                            GameObject.player.setFrame(115);
                            bumpTarget.setFrame(0);
                            grabbed = bumpTarget;
                        }
                    }
                    // The player is placed beside the object whenever there is horizontal motion.
                    // For type 19 this only happens with zero vertical velocity.
                    snapBeside(bumpTarget);
                }
                result = false;
                stomped = true;
            }
            if (bumpTarget == platform)
            {
                bumpTarget.params[1]--;
            }
        }
        return result;
    }

    /**
     * True when neither the current spot nor a spot 32 pixels ahead is blocked, and the tile one
     * pixel beyond the leading edge and one pixel below the feet is empty (-1).
     */
    private boolean isLedgeAhead()
    {
        short edgeX;
        int direction;
        if (hasFlag(1))
        {
            edgeX = params[0];
            direction = -1;
        }
        else
        {
            edgeX = params[2];
            direction = 1;
        }
        if (!GameScreen.isBlocked(this, screenX, screenY) && !GameScreen.isBlocked(this, screenX + direction * 16 * 2, screenY))
        {
            if (GameScreen.tileAt(edgeX + direction, params[3] + 1) == -1)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Overrides velocity for the current state before the base move runs. Most ground states get a
     * small downward velY while onGround and zero otherwise. States 8 and 10 steer with the keys
     * and add up fall distance.
     */
    private void updateVelocity()
    {
        if (state == 4)
        {
            if (onGround)
            {
                velY = 2148;
            }
            else
            {
                velY = 0;
            }
        }
        else if (state != 8 && state != 10)
        {
            if (state == 130)
            {
                // Only downward steps add to fallDistance. For example, posY rising by 512 adds
                // nothing, and falling by 768 adds 768.
                int dy = posY - lastFallY;
                fallDistance += dy > 0 ? dy : 0;
                lastFallY = posY;
            }
            else if (state == 6)
            {
                // The jump in state 6 starts slower in slowMode. Its horizontal direction comes
                // from the holdable cell, then the keys, then facing.
                if (GameObject.slowMode)
                {
                    velY = -3293;
                }
                else
                {
                    velY = -4117;
                }
                // Near a holdable cell the direction comes from GameScreen.flipped at this
                // object's index, not from the keys.
                if (isNearHoldable())
                {
                    velX = GameScreen.flipped[index] ? -2148 : 2148;
                }
                else if (!forwardHeld && !forwardPressed)
                {
                    if (!backHeld && !backPressed)
                    {
                        velX = hasFlag(1) ? -2148 : 2148;
                    }
                    else
                    {
                        velX = 2148;
                    }
                }
                else
                {
                    velX = -2148;
                }
            }
            else if (state == 11)
            {
                if (onGround)
                {
                    velY = 2148;
                }
                else
                {
                    velY = 0;
                }
            }
            else if (state == 132)
            {
                // Near a holdable cell, state 132 slides diagonally at 1611 on both axes with no
                // gravity.
                if (isNearHoldable())
                {
                    velX = hasFlag(1) ? -1611 : 1611;
                    velY = 1611;
                    accY = 0;
                }
                else if (onGround)
                {
                    velY = 2148;
                }
                else
                {
                    velY = 0;
                }
            }
            else if (state == 36)
            {
                // In state 36, gravity applies only in the air. On ground or a platform,
                // horizontal motion stops. slowMode cancels both.
                if (!touchingWall && platform == null)
                {
                    accY = 1792;
                }
                else
                {
                    velX = 0;
                }
                if (GameObject.slowMode)
                {
                    accY = 0;
                    velY = 0;
                }
            }
            else if (state == 35)
            {
                // landed pushes the player back at 1074 against the facing, the opposite sign from
                // the attack lunges.
                if (landed)
                {
                    velX = hasFlag(1) ? 1074 : -1074;
                }
                else
                {
                    velX = 0;
                }
                if (onGround)
                {
                    velY = 2685;
                }
                else
                {
                    velY = 0;
                }
            }
            else if (state == 23)
            {
                // States 23, 24 and 25 lunge forward at 2148, 2953 and 2685 for their first 2, 2
                // and 3 frames. There is no lunge once stomped or at a ledge, and after those
                // frames the player stands still.
                if (frame < 2 && !stomped)
                {
                    if (landed && !blockedAhead)
                    {
                        velX = hasFlag(1) ? -2148 : 2148;
                    }
                    else
                    {
                        velX = 0;
                    }
                    if (isNearHoldable())
                    {
                        velX = hasFlag(1) ? -1611 : 1611;
                        velY = 1611;
                        accY = 0;
                    }
                    else if (onGround)
                    {
                        velY = 2685;
                    }
                    else
                    {
                        velY = 0;
                    }
                }
                else
                {
                    velX = 0;
                    velY = 0;
                }
            }
            else if (state == 24)
            {
                if (frame < 2 && !stomped)
                {
                    if (landed && !blockedAhead)
                    {
                        velX = hasFlag(1) ? -2953 : 2953;
                    }
                    else
                    {
                        velX = 0;
                    }
                    if (isNearHoldable())
                    {
                        velX = hasFlag(1) ? -1611 : 1611;
                        velY = 1611;
                        accY = 0;
                    }
                    else if (onGround)
                    {
                        velY = 2685;
                    }
                    else
                    {
                        velY = 0;
                    }
                }
                else
                {
                    velX = 0;
                    velY = 0;
                }
            }
            else if (state == 25)
            {
                if (frame < 3 && !stomped)
                {
                    if (landed && !blockedAhead)
                    {
                        velX = hasFlag(1) ? -2685 : 2685;
                    }
                    else
                    {
                        velX = 0;
                    }
                    if (isNearHoldable())
                    {
                        velX = hasFlag(1) ? -1611 : 1611;
                        velY = 1611;
                        accY = 0;
                    }
                    else if (onGround)
                    {
                        velY = 2685;
                    }
                    else
                    {
                        velY = 0;
                    }
                }
                else
                {
                    velX = 0;
                    velY = 0;
                }
            }
        }
        else
        {
            // States 8 and 10 share this branch. The keys override velX and the fall distance is
            // updated.
            if (forwardHeld || forwardPressed)
            {
                velX = -2148;
            }
            if (backHeld || backPressed)
            {
                velX = 2148;
            }
            int dy = posY - lastFallY;
            fallDistance += dy > 0 ? dy : 0;
            lastFallY = posY;
        }
        // slowMode adds 537 to velY each update. State 0 starts from zero, so it only drifts by
        // that amount.
        if (GameObject.slowMode)
        {
            if (state == 0)
            {
                velY = 0;
            }
            velY += 537;
        }
        if (GameObject.halfSpeed)
        {
            velX /= 2;
        }
    }

    /**
     * Applies the state velocities, runs the base move, and resolves overlaps with solid objects.
     * It then clamps the result inside the camera bounds.
     */
    public final void moveObject()
    {
        updateVelocity();
        int oldX = screenX;
        int oldY = screenY;
        super.moveObject();
        // stuck while falling: nudge one tile sideways
        if (oldX == screenX && oldY == screenY && velY != 0 && velX != 0 && (GameObject.player.state == 8 || state == 10))
        {
            if (velX > 0)
            {
                screenX += 16;
            }
            else
            {
                screenX -= 16;
            }
            setPosition(screenX, screenY);
        }
        computeBounds();
        // dx is the horizontal step in pixels. When that step rounds to zero, one pixel towards
        // the facing side is probed, so a standing player still detects an object touching its
        // front.
        if (canMoveOnGround())
        {
            int dx;
            if ((dx = velX >> 8) == 0)
            {
                dx = hasFlag(1) ? -1 : 1;
            }
            GameObject blocker;
            if ((blocker = pushObject(dx, 0)) != null)
            {
                int savedX = screenX;
                int savedY = screenY;
                // After sliding beside the blocker, the player is snapped vertically to the ground
                // when on it. If the new spot overlaps a different object, both moves are undone,
                // so the player is never wedged between two objects.
                snapBeside(blocker);
                if (onGround)
                {
                    screenY = GameScreen.snapY(index, screenX, screenY, velY);
                    setPosition(screenX, screenY);
                }
                GameObject nextBlocker;
                if ((nextBlocker = pushObject(dx, 0)) != null && nextBlocker != blocker)
                {
                    setPosition(savedX, savedY);
                }
            }
        }
        clampCamera();
    }

    /**
     * True only when no mount is ridden, the state is not a climb, hang, hold, slide, drag, stun
     * or jump state, and the player is not falling unsupported. Only then does moveObject push
     * against solid objects.
     */
    private boolean canMoveOnGround()
    {
        if (riderMount == null && state != 13 && state != 14 && state != 15 && state != 139 && state != 140 && state != 107 && state != 108 && state != 109
            && state != 110 && state != 13 && (state != 8 || previousState != 95 && previousState != 99) && (state < 84 || state > 101) && state != 149 && state != 150
            && state != 151 && state != 113 && state != 114 && state != 115 && state != 116 && (state < 69 || state > 72) && !isStunned() && state != 31
            && state != 32 && state != 20 && state != 21 && (landed || state != 8))
        {
            return true;
        }
        return false;
    }

    /**
     * Probes whether widening each solid object's box by x and y towards the player would make it
     * overlap the player. The first object found is returned, or null. computeHitBox rebuilds each
     * box after the test, so the widening never lasts.
     */
    private GameObject pushObject(int x, int y)
    {
        computeHitBox();
        for (int i = 0; i < GameObject.collidableCount; i++)
        {
            GameObject other;
            // Only live type 2 and type 33 objects with flag 32768 count. Type 33 in states 6 to
            // 15 and type 2 in state 43 are ignored.
            if ((other = GameObject.collidables[i]).health > 0 && (other.type == 2 || other.type == 33) && (other.type != 33 || other.state < 6 || other.state > 15)
                && (other.type != 2 || other.state != 43) && other.type != 39 && other.hasFlag(32768))
            {
                if (x > 0)
                {
                    other.params[2] += x;
                }
                else
                {
                    other.params[0] += x;
                }
                if (y > 0)
                {
                    other.params[3] += y;
                }
                else
                {
                    other.params[1] += y;
                }
                if (GameObject.intersects(params, other.params))
                {
                    other.computeHitBox();
                    return other;
                }
                other.computeHitBox();
            }
        }
        return null;
    }

    /**
     * Besides the base state change, this starts fall tracking on entering 6, 100, or 8 from any
     * state but 10. In state 6 it sets facing from the keys, and leaving state 30 releases the
     * camera hold.
     */
    public final void setTarget(int target, int next)
    {
        lastAnimation = next;
        super.setTarget(target, next);
        if (target == 8 && previousState != 10 || target == 6 || target == 100)
        {
            fallDistance = 0;
            lastFallY = posY;
        }
        if (state == 6)
        {
            if (forwardHeld || forwardPressed)
            {
                setFlag(1, true);
            }
            if (backHeld || backPressed)
            {
                setFlag(1, false);
            }
        }
        // State 30 may have set the camera hold on one of its frames. This releases it on any
        // exit.
        if (previousState == 30)
        {
            GameScreen.holdCamera = false;
        }
    }

    /**
     * Changes state with next set to -1, so lastAnimation becomes -1.
     */
    public final void setFrame(int frame)
    {
        setTarget(frame, -1);
    }

    /**
     * Hit only by objects with flag 65536 whose attack box overlaps the player. Type 33 cannot hit
     * the player during state 30.
     */
    public final boolean canBeHitBy(GameObject other)
    {
        if (state == 30 && other.type == 33)
        {
            return false;
        }
        if (other.hasFlag(65536) && GameObject.intersects(params, other.attackBox))
        {
            return true;
        }
        return false;
    }

    /**
     * Two-phase latch. The first call arms it and clears actionReleased and returns. A later call
     * after the animation ends disarms it and clears invincible unless actionReleased was set in
     * between.
     */
    private void updateLatch()
    {
        if (!actionLatched)
        {
            actionLatched = true;
            actionReleased = false;
            return;
        }
        if (hasFlag(16))
        {
            actionLatched = false;
            if (!actionReleased)
            {
                invincible = false;
            }
        }
    }

    /**
     * Invincibility lasts 31 updates. The timer only advances while invincible and is reset at the
     * end.
     */
    private void updateInvincibility()
    {
        if (invincible)
        {
            invincibleTimer++;
            if (invincibleTimer > 30)
            {
                invincible = false;
                invincibleTimer = 0;
            }
        }
    }

    /**
     * Saves the fixed-point position and applies it again after drawing. The object keeps the
     * position it had before the base render, whatever the render leaves behind.
     */
    public final void render(Graphics g, int viewX, int viewY)
    {
        int savedX = posX;
        int savedY = posY;
        super.render(g, viewX, viewY);
        setPositionCells(savedX, savedY);
    }

    private void updateInputs()
    {
        // The held flags also accept a press in the same update, so a short tap is not lost
        // between polls.
        forwardHeld = GameScreen.isHeld(260) || GameScreen.wasPressed(260);
        backHeld = GameScreen.isHeld(1032) || GameScreen.wasPressed(1032);
        facingForwardHeld = hasFlag(1) && forwardHeld || !hasFlag(1) && backHeld;
        facingBackHeld = hasFlag(1) && backHeld || !hasFlag(1) && forwardHeld;
        attackHeld = GameScreen.isHeld(225);
        jumpHeld = GameScreen.isHeld(4098) || GameScreen.wasPressed(4098);
        fireHeld = GameScreen.isHeld(32);
        altFireHeld = GameScreen.isHeld(128);
        forwardPressed = GameScreen.wasPressed(32);
        backPressed = GameScreen.wasPressed(128);
        interactHeld = GameScreen.isHeld(262656);
        // Interact presses are ignored in slowMode. States that start on interactPressed do not
        // trigger there.
        interactPressed = GameScreen.wasPressed(262656) && !GameObject.slowMode;
    }

    /**
     * Tests the tile 15 pixels below the feet, or uses isSupported when on ground. landedOnSlope
     * is only set while moving down.
     */
    private void updateLanding()
    {
        short bottom = params[3];
        boolean onFloor = GameScreen.isFloor(GameScreen.tileAt(screenX, bottom + 1 + 14));
        if (onGround)
        {
            onFloor = GameScreen.isSupported(this);
        }
        landedOnSlope = onFloor && velY > 0;
    }

    /**
     * Leaves shakeTimer as it is, so a running shake keeps counting down.
     */
    public static void resetShake()
    {
        shakeOffsetX = 0;
        shakeOffsetY = 0;
        shakeAmount = 0;
    }

    /**
     * Points the camera 40 pixels ahead in the facing direction and 30 pixels up. A type 7
     * carrier, states 20 and 21, and state 30 use their own offsets. It also runs the vertical
     * shake. Nothing is done when health is 0 or less.
     */
    public final void drawWithShake()
    {
        if (health <= 0)
        {
            return;
        }
        GameScreen screen = GloftBEOW.gameScreen;
        int offsetX = 40;
        int offsetY = -30;
        if (hasFlag(1))
        {
            offsetX = -40;
        }
        if (attachedObject != null && attachedObject.type == 7)
        {
            offsetX = 50;
            offsetY = -14;
        }
        if (state == 21 || state == 20)
        {
            offsetX = 0;
            offsetY = 0;
        }
        if (state == 30)
        {
            offsetX = 0;
        }
        if (knockX == 0 && knockY == 0)
        {
            // ease the camera towards the new side after turning
            if (cameraBlend > 0)
            {
                int delta = offsetX - cameraOffsetX;
                offsetX = cameraOffsetX + delta * (30 - cameraBlend) / 30;
            }
            screen.setCameraFocus(screenX + offsetX, screenY + offsetY);
        }
        else
        {
            screen.setCameraFocus(screenX + knockX, screenY + offsetY + knockY);
        }
        // The blend only advances outside states 0, 5 and 17, so it holds while standing or
        // climbing. The offset used this update becomes the start of the next blend step.
        if (cameraBlend > 0 && state != 0 && state != 5 && state != 17)
        {
            cameraBlend -= 5;
            cameraOffsetX = offsetX;
        }
        if (shakeTimer > 0)
        {
            // On the update the timer reaches zero, the offset and amount are cleared and no more
            // shake is applied.
            if (--shakeTimer == 0)
            {
                shakeOffsetY = 0;
                shakeAmount = 0;
                return;
            }
            // Odd ticks shake down and even ticks shake up, by the amount or by 9 when the amount
            // is zero.
            if (GameScreen.tick % 2 > 0)
            {
                shakeOffsetY = shakeAmount != 0 ? shakeAmount : 9;
                return;
            }
            shakeOffsetY = shakeAmount != 0 ? -shakeAmount : -9;
        }
    }

    /**
     * Moves the player so its box stays between cameraLeft and cameraRight + 176. The top is only
     * clamped in state 18. For example, right edge 510, screenX 495 and limit 500 give screenX
     * 485.
     */
    private void clampCamera()
    {
        int newX = screenX;
        int newY = screenY;
        int right = GameScreen.cameraRight + 176;
        int left = GameScreen.cameraLeft;
        int top = GameScreen.cameraTop;
        if (params[2] > right)
        {
            newX = right - (params[2] - screenX);
        }
        if (params[0] < left)
        {
            newX = screenX - params[0] + left;
        }
        if (params[1] < top && state == 18)
        {
            newY = screenY - params[1] + top;
        }
        setPosition(newX, newY);
    }

    /**
     * Handles attack, combo, special and mount states. It first refreshes stomped for states 23 to
     * 25 and ends by running the action latch. The combo 23 to 25 advances through transitionTo,
     * and isIdleAndStopped cancels any of these into a fall when there is no ground.
     */
    private void handleCombatStates()
    {
        updateFacing(74, 16);
        if (state == 10)
        {
            if (hasFlag(16))
            {
                setTarget(8, 8);
                accY = 1792;
            }
            // A landing from state 10 after more than 160 pixels of fall kills the player. Any
            // other landing stands the player up.
            if (touchingWall || platform != null)
            {
                if (fallDistance > 40960)
                {
                    health = 0;
                    setFrame(145);
                }
                else
                {
                    setTarget(0, 0);
                }
            }
        }
        else if (state == 48)
        {
            if (hasFlag(16))
            {
                setTarget(17, 17);
            }
        }
        else if (state == 12)
        {
            // isIdleAndStopped already switches to falling state 8 when the player is unsupported.
            // Its true result means the handler must stop.
            if (!isIdleAndStopped() && hasFlag(16))
            {
                setTarget(2, 2);
            }
        }
        else if (state == 23)
        {
            if (!isIdleAndStopped())
            {
                transitionTo(24, 0);
            }
        }
        else if (state == 24)
        {
            if (!isIdleAndStopped())
            {
                transitionTo(25, 0);
            }
        }
        else if (state == 25)
        {
            if (!isIdleAndStopped() && hasFlag(16))
            {
                setTarget(0, 0);
            }
        }
        else if (state == 26)
        {
            if (!isIdleAndStopped() && hasFlag(16))
            {
                setTarget(27, 28);
            }
        }
        else if (state == 27)
        {
            // State 27 falls back to the start of the combo unless interact is pressed again
            // before its animation ends.
            if (!hasFlag(16))
            {
                if (!interactPressed)
                {
                    setTarget(23, 0);
                }
            }
            else
            {
                setTarget(28, 29);
            }
        }
        else if (state == 28)
        {
            if (!isIdleAndStopped() && !interactPressed)
            {
                setTarget(29, 29);
            }
        }
        else if (state == 29)
        {
            int currentFrame;
            if ((currentFrame = frame) == 4)
            {
                GameScreen.triggerEvent(-1);
            }
            // Past frame 4 the screen shakes every update by switching shakeOffsetY between +9 and
            // -9. The animation's end resets it.
            if (currentFrame > 4)
            {
                if (GameScreen.tick % 2 > 0)
                {
                    shakeOffsetY = 9;
                }
                else
                {
                    shakeOffsetY = -9;
                }
            }
            if (hasFlag(16))
            {
                resetShake();
                setTarget(0, 0);
            }
        }
        else if (state == 30)
        {
            // The camera is held only on the first update of each frame listed in
            // CAMERA_HOLD_FRAMES, where frameTimer is 0. It is released on every other update.
            if (GameScreen.inRange(frame, CAMERA_HOLD_FRAMES) && frameTimer == 0)
            {
                GameScreen.holdCamera = true;
            }
            else
            {
                GameScreen.holdCamera = false;
            }
            if (isIdleAndStopped())
            {
                GameScreen.holdCamera = false;
            }
            else if (hasFlag(16))
            {
                GameScreen.holdCamera = false;
                setTarget(0, 0);
            }
        }
        else if (state == 134)
        {
            if (hasFlag(16))
            {
                stateTimer = 0;
                setFrame(135);
                // Spawns a type 5 helper at the player's position and keeps its index, so
                // handleRide and processDamage can finish it later.
                spawnedIndex = GameObject.spawnObject(5, screenX, screenY, 0, 26);
            }
            else
            {
                handleRide(false);
            }
        }
        else if (state == 135)
        {
            handleRide(true);
        }
        else if (state != 139 && state != 140)
        {
            if (state == 138)
            {
                if (hasFlag(16))
                {
                    setFrame(0);
                }
            }
            else if (state == 133 && hasFlag(16))
            {
                setFrame(8);
                accY = 1792;
            }
        }
        else if (hasFlag(16))
        {
            // Both 139 and 140 return to standing. Only 140 also turns the player around.
            if (state == 140)
            {
                setFlag(1, !hasFlag(1));
            }
            setTarget(0, 0);
        }
        updateLatch();
    }

    /**
     * Combo step. When the animation ends, it plays the queued lastAnimation. Before that,
     * interact queues nextState and a slide target with a direction key queues 31 or 33. For
     * example, with interact held in 23, 24 is queued, and setTarget(24, 0) then leaves
     * lastAnimation at 0, so 24 ends in standing unless interact is held again.
     */
    private void transitionTo(int nextState, int nextTarget)
    {
        if (hasFlag(16))
        {
            // State 31 needs a live partner; with one the partner is unpaired first, and without
            // one the default takes its place.
            if (lastAnimation == 31)
            {
                if (!hasPartnerReady())
                {
                    lastAnimation = nextTarget;
                }
                else
                {
                    nearbyPartner.setPaired(false);
                }
            }
            if (lastAnimation == 33 && !hasPartnerReady())
            {
                lastAnimation = nextTarget;
            }
            setTarget(lastAnimation, nextTarget);
            return;
        }
        // No queueing happens while still in the state reached from 27.
        if (previousState != 27)
        {
            if (interactHeld)
            {
                lastAnimation = nextState;
            }
            if ((forwardHeld || backHeld) && findSlideTarget())
            {
                // The key towards the facing queues 33. The key away from it queues 31.
                if (hasFlag(1) && forwardHeld || !hasFlag(1) && backHeld)
                {
                    lastAnimation = 33;
                }
                if (hasFlag(1) && backHeld || !hasFlag(1) && forwardHeld)
                {
                    lastAnimation = 31;
                }
            }
        }
    }

    /**
     * Mount controls. The key towards the facing runs action 1 and state 139, and the key away
     * runs action 2 and state 140, each only if the mount allows it. With confirm false the state
     * is only queued in lastAnimation. Any direction key also finishes the spawned helper.
     */
    private void handleRide(boolean confirm)
    {
        if (forwardHeld || backHeld)
        {
            if (hasFlag(1) && forwardHeld || !hasFlag(1) && backHeld)
            {
                if (riderMount.canPerform(1))
                {
                    if (confirm)
                    {
                        // For action 1 the event is only raised when the mount is dead and not
                        // type 33. For action 2 it is raised for any mount that is not type 33.
                        if (riderMount.health <= 0 && riderMount.type != 33)
                        {
                            GameScreen.triggerEvent(0);
                        }
                        setTarget(139, 0);
                        riderMount.performAction(1);
                    }
                    else
                    {
                        lastAnimation = 139;
                    }
                }
            }
            else if ((hasFlag(1) && backHeld || !hasFlag(1) && forwardHeld) && riderMount.canPerform(2))
            {
                if (confirm)
                {
                    if (riderMount.type != 33)
                    {
                        GameScreen.triggerEvent(0);
                    }
                    setTarget(140, 0);
                    riderMount.performAction(2);
                }
                else
                {
                    lastAnimation = 140;
                }
            }
            if (spawnedIndex != -1)
            {
                GameObject.objects[spawnedIndex].finishMove();
                spawnedIndex = -1;
            }
        }
    }

    /**
     * Climbing states 16 to 19 and 47. Each input is 1 when its key is held or pressed this update
     * and 0 otherwise. When GameObject.upHeld goes false the player falls, tops out or stands
     * depending on ladderTop and ladderBelow.
     */
    private void updateDashStates()
    {
        int upInput = !GameScreen.isHeld(225) && !GameScreen.wasPressed(225) ? 0 : 1;
        int leftInput = !GameScreen.isHeld(32) && !GameScreen.wasPressed(32) ? 0 : 1;
        int rightInput = !GameScreen.isHeld(128) && !GameScreen.wasPressed(128) ? 0 : 1;
        int downInput = !GameScreen.isHeld(14338) && !GameScreen.wasPressed(14338) ? 0 : 1;
        int leftAltInput = !GameScreen.isHeld(2048) && !GameScreen.wasPressed(2048) ? 0 : 1;
        int rightAltInput = !GameScreen.isHeld(8192) && !GameScreen.wasPressed(8192) ? 0 : 1;
        if (state == 16)
        {
            if (hasFlag(16))
            {
                setFlag(1, false);
                setTarget(17, 17);
                dropping = false;
            }
        }
        else if (state == 17)
        {
            if (!GameObject.upHeld)
            {
                setTarget(8, 8);
                accY = 1792;
                dropping = false;
            }
            // While dropping, the player slides down for dropTimer updates. Touching ground stands
            // the player up.
            if (dropping)
            {
                if (--dropTimer < 0)
                {
                    dropping = false;
                }
                if (touchingWall)
                {
                    setTarget(0, 0);
                    dropping = false;
                }
            }
            else
            {
                if (forwardHeld || backHeld || downInput != 0)
                {
                    setTarget(18, 19);
                }
                if (upInput != 0 && GameObject.upHeld)
                {
                    setTarget(18, 19);
                }
            }
        }
        else if (state == 18)
        {
            if (GameObject.ladderGone)
            {
                setTarget(8, 8);
                accY = 1792;
                return;
            }
            // With no input the player returns to the idle climb 17, and upward input with upHeld
            // false does the same.
            if (!forwardHeld && !backHeld && upInput == 0 && downInput == 0)
            {
                setTarget(17, 17);
            }
            if (!GameObject.upHeld && upInput != 0)
            {
                setTarget(17, 17);
            }
            if (!GameObject.upHeld)
            {
                if (GameObject.ladderTop)
                {
                    setTarget(19, 19);
                }
                else if (!GameObject.ladderBelow)
                {
                    setTarget(8, 8);
                    accY = 1792;
                }
            }
            if (touchingWall)
            {
                setTarget(0, 0);
            }
        }
        else if (state == 47)
        {
            if (hasFlag(16))
            {
                setFlag(1, false);
                setFrame(17);
                dropping = false;
            }
        }
        else if (state == 19 && hasFlag(16))
        {
            // The top-out moves the player up 13824 in fixed point, which is 54 pixels, before
            // standing.
            setFlag(1, false);
            setPositionCells(posX, posY - 13824);
            setTarget(0, 0);
        }
        // Turning while climbing sets the camera easing, the same as turning while standing.
        if (state == 17 || state == 18)
        {
            if (forwardHeld)
            {
                setFlag(1, true);
                cameraBlend = 30;
            }
            if (backHeld)
            {
                setFlag(1, false);
                cameraBlend = 30;
            }
            // Interact starts the climbing attack 48 only when checkLadderGrab did nothing. A
            // non-zero result has already chosen its own state.
            if (interactHeld && checkLadderGrab() == 0)
            {
                tryGrabPartner(58, 70);
                setTarget(48, 48);
            }
        }
        // While moving on the ladder, horizontal speed is ±1074 and vertical speed ±1208. Up wins
        // over down.
        if (state == 18)
        {
            velY = 0;
            velX = 0;
            if (!forwardHeld && leftInput == 0 && leftAltInput == 0)
            {
                if (backHeld || rightInput != 0 || rightAltInput != 0)
                {
                    velX = 1074;
                }
            }
            else
            {
                velX = -1074;
            }
            if (upInput != 0)
            {
                velY = -1208;
                return;
            }
            if (downInput != 0)
            {
                velY = 1208;
                return;
            }
        }
        else if (state == 17 && dropping)
        {
            velY = 1208;
        }
    }

    /**
     * Tests the nearest type 2 object within 25600 (100 pixels). Returns 3 for a grab when it is
     * within 10 pixels vertically and 60 horizontally. Returns 1 or 2 when it is within 10 pixels
     * horizontally with a 1 to 5 pixel gap below or above the player, which kills it. Returns 0
     * otherwise.
     */
    private int checkLadderGrab()
    {
        GameObject target;
        if ((target = findNearby(2, 25600)) != null && target.isAlive())
        {
            int dx = posX - target.posX;
            int dy;
            if (Math.abs(dy = posY - target.posY) <= 2560 && Math.abs(dx) <= 15360)
            {
                grabbed = target;
                holdObject(grabbed);
                // The grabbed object faces the player and is moved to the player's position, so
                // the shoot sequence starts with both aligned.
                grabbed.setFlag(1, grabbed.screenX < screenX);
                setFrame(149);
                grabbed.setFrame(38);
                grabbed.setPosition(screenX, screenY);
                return 3;
            }
            if (Math.abs(dx) <= 2560)
            {
                short top = params[1];
                short bottom = params[3];
                short targetTop = target.params[1];
                short targetBottom = target.params[3];
                // The player's top is 1 to 5 pixels below the target's bottom, so the target is
                // just above.
                if (top > targetBottom && top - targetBottom <= 5)
                {
                    GameScreen.triggerEvent(0);
                    setFrame(147);
                    target.setFrame(36);
                    target.accY = 1792;
                    target.health = 0;
                    return 1;
                }
                if (targetTop > bottom && targetTop - bottom <= 5)
                {
                    GameScreen.triggerEvent(0);
                    setFrame(148);
                    target.setFrame(37);
                    target.accY = 1792;
                    target.health = 0;
                    return 2;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Shoot-while-held sequence. 149 moves to the hold 150 with the target set to frame 39. In
     * 150, interact fires on a live target, moving to 151 and then back to 150, or drops a dead
     * one and returns to climbing.
     */
    private void handleShootStates()
    {
        switch (state)
        {
            case 147:
            case 148:
                if (hasFlag(16))
                {
                    setFrame(17);
                    return;
                }
                break;
            case 149:
                if (hasFlag(16))
                {
                    setFrame(150);
                    grabbed.setFrame(39);
                    return;
                }
                break;
            case 150:
                if (interactHeld)
                {
                    if (grabbed.isAlive())
                    {
                        setFrame(151);
                        grabbed.setFrame(40);
                        return;
                    }
                    setFrame(17);
                    GameScreen.triggerEvent(0);
                    grabbed.setFrame(41);
                    grabbed = null;
                    return;
                }
                break;
            case 151:
                if (hasFlag(16))
                {
                    ((Enemy) grabbed).handleEvent(20);
                    setFrame(150);
                    grabbed.setFrame(39);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hang states 13 to 15. State 15 moves the camera 7 pixels per update up and forward. When it
     * ends, the player jumps 45 pixels forward and 44 up (11520 and 11264 in fixed point) and the
     * offsets reset.
     */
    private void handleSpecialStates()
    {
        if (state == 13)
        {
            if (attackHeld)
            {
                setTarget(15, 0);
            }
            if (jumpHeld)
            {
                setTarget(8, 0);
                accY = 1792;
                // stateTimer 2 holds off the grab checks in state 8, which need stateTimer below
                // 0, for the next updates, so the player does not grab again at once.
                stateTimer = 2;
                return;
            }
        }
        else if (state == 14)
        {
            if (hasFlag(16))
            {
                setTarget(13, 13);
                return;
            }
        }
        else if (state == 15)
        {
            knockX += hasFlag(1) ? -7 : 7;
            knockY -= 7;
            if (hasFlag(16))
            {
                knockX = 0;
                knockY = 0;
                if (hasFlag(1))
                {
                    setPositionCells(posX - 11520, posY - 11264);
                }
                else
                {
                    setPositionCells(posX + 11520, posY - 11264);
                }
                setTarget(0, 0);
            }
        }
    }

    /**
     * Airborne states 6 to 9. The probes run first and set the GameObject terrain flags read
     * below. The checks run one after another without returning, so a later match replaces the
     * state chosen by an earlier one in the same update.
     */
    private void handleMovementStates()
    {
        breakFree();
        refreshAim();
        refreshStance();
        stateTimer--;
        // Catching a climbable surface while rising or falling switches to state 47, unless the
        // fall is already too long.
        if (GameObject.upHeld && !isFallingTooFar())
        {
            probeTerrain(!hasFlag(1), 66, 1);
            setTarget(47, 19);
        }
        if (state == 6)
        {
            // Each edge grab waits until stateTimer is negative, so a state just left by a jump is
            // not grabbed again at once.
            if (GameObject.trigTop && stateTimer < 0)
            {
                releaseHold();
                setPosition(GameObject.anchorX, GameObject.anchorY);
                setFrame(73);
            }
            if (GameObject.trigBelow && stateTimer < 0)
            {
                beginAction(88, -1, 1);
                computeHitBox();
                setPosition(screenX, screenY - params[1] % 16);
            }
            // Coming straight from hang state 13, the wall catch is skipped so the player does not
            // grab the same edge.
            if (GameObject.sideHit && previousState != 13)
            {
                probeTerrain(!hasFlag(1), 65, 0);
                if (GameObject.upperTrigger)
                {
                    setFrame(69);
                    setPosition(screenX, GameObject.climbTopY + 47);
                }
                else
                {
                    setTarget(14, 15);
                    setPosition(screenX, GameObject.climbY);
                }
            }
            else
            {
                if (forwardHeld || forwardPressed)
                {
                    setFlag(1, true);
                }
                if (backHeld || backPressed)
                {
                    setFlag(1, false);
                }
            }
            if (interactHeld)
            {
                setFlag(128, true);
                setTarget(10, 10);
                accY = 1792;
            }
            if (hasFlag(16))
            {
                setFlag(128, true);
                setTarget(8, 9);
                accY = 1792;
            }
            // Key 4098 during the jump starts the charge 129 for 5 stamina. With less than 5, the
            // HUD message shows for 80 updates instead.
            if (GameScreen.isHeld(4098))
            {
                if (stamina >= 5)
                {
                    stamina -= 5;
                    setFrame(129);
                    return;
                }
                GameScreen.hudMessageTimer = 80;
                return;
            }
        }
        else if (state == 8)
        {
            // Pressing towards the side opposite the facing turns the player mid-air and
            // recomputes its bounds.
            if ((forwardHeld || forwardPressed) && !hasFlag(1) || (backHeld || backPressed) && hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
                computeBounds();
            }
            if (GameObject.trigTop && stateTimer < 0)
            {
                releaseHold();
                setPosition(GameObject.anchorX, GameObject.anchorY);
                setFrame(73);
            }
            if (GameObject.trigBelow && stateTimer < 0)
            {
                beginAction(88, -1, 1);
                computeHitBox();
                setPosition(screenX, screenY - params[1] % 16);
            }
            if (GameObject.nearGround && stateTimer < 0)
            {
                // only grab the edge when no solid object is just below
                int clear = 1;
                for (int i = 0; i < GameObject.collidableCount; i++)
                {
                    GameObject other;
                    if ((other = GameObject.collidables[i]).type == 2 && other.params[0] <= params[2] && other.params[2] >= params[0] && other.screenY - screenY < 200)
                    {
                        clear = 0;
                        break;
                    }
                }
                if (clear != 0)
                {
                    beginAction(95, -1, 1);
                    computeHitBox();
                    setPosition(GameObject.edgeX, screenY - params[1] % 16);
                }
            }
            if (GameObject.hole && stateTimer < 0)
            {
                beginAction(99, -1, 3);
                computeHitBox();
                setPosition(GameObject.edgeX, screenY - params[3] % 16);
            }
            // A wall catch needs a short fall and no platform under the player. If the probe in
            // the facing direction no longer finds the wall, the handler stops.
            if (GameObject.sideHit && !isFallingTooFar() && platform == null)
            {
                probeTerrain(!hasFlag(1), 65, 0);
                if (!GameObject.sideHit)
                {
                    return;
                }
                if (stateTimer < 0)
                {
                    if (GameObject.upperTrigger)
                    {
                        setFrame(69);
                        setPosition(screenX, GameObject.climbTopY + 47);
                    }
                    else
                    {
                        setTarget(14, 15);
                        setPosition(screenX, GameObject.climbY);
                    }
                }
            }
            else
            {
                if (forwardHeld || forwardPressed)
                {
                    setFlag(1, true);
                }
                if (backHeld || backPressed)
                {
                    setFlag(1, false);
                }
            }
            if (GameObject.wallHit)
            {
                setTarget(15, 0);
            }
            if (GameObject.topHit && !touchingWall && !isFallingTooFar())
            {
                setTarget(20, 21);
            }
            if (interactHeld)
            {
                setFlag(128, true);
                setTarget(10, 10);
                accY = 1792;
            }
            // Landing after more than 160 pixels of fall kills the player. A shorter fall goes to
            // the landing 9.
            if (landedOnSlope && !touchingWall && state != 14)
            {
                if (fallDistance > 40960)
                {
                    health = 0;
                    setFrame(145);
                }
                else
                {
                    setTarget(9, 0);
                    accY = 1792;
                }
            }
            if (touchingWall || platform != null)
            {
                if (fallDistance > 40960)
                {
                    health = 0;
                    setFrame(145);
                }
                else if (isNearHoldable())
                {
                    startGrab();
                }
                else
                {
                    beginAction(9, -1, 3);
                }
            }
            // Dropping onto a type 2 object right after a ledge state starts the grab sequence 107
            // on it, with 2 shots and a shake of 8 updates.
            if ((previousState == 95 || previousState == 99) && findNearbyGrabbable())
            {
                setFlag(128, true);
                setFrame(107);
                velX = 0;
                setPosition(grabbed.screenX, screenY);
                setFlag(1, !grabbed.hasFlag(1));
                grabbed.setFrame(17);
                shotsLeft = 2;
                shakeTimer = 8;
                return;
            }
            if (GameScreen.isHeld(4098))
            {
                if (stamina >= 5)
                {
                    stamina -= 5;
                    setFrame(129);
                    return;
                }
                GameScreen.hudMessageTimer = 80;
                return;
            }
        }
        else if (state == 9)
        {
            // Landing stops all motion. A direction key skips the rest of the landing animation.
            if (touchingWall || platform != null)
            {
                accY = 0;
                velX = 0;
                velY = 0;
                if (forwardHeld || backHeld)
                {
                    setFrame(0);
                }
            }
            if (hasFlag(16))
            {
                setFrame(0);
                return;
            }
        }
        else if (state == 7)
        {
            // State 7 is entered by a throw from detach. The player falls when it ends, and key
            // 4098 starts the charge at no stamina cost.
            if (hasFlag(16))
            {
                setFlag(128, true);
                setTarget(8, 9);
                accY = 1792;
            }
            if (GameScreen.isHeld(4098))
            {
                setFrame(129);
            }
        }
    }

    /**
     * Charge states 129 to 131. 129 launches with velY 895 under gravity and arms the latch. 130
     * falls with fall distance tracked by updateVelocity and lands into 131, or dies after more
     * than 160 pixels. 131 shakes for 5 updates at frame 1.
     */
    private void handleChargeStates()
    {
        if (state == 129)
        {
            if (hasFlag(16))
            {
                setFrame(130);
                velY = 895;
                accY = 1792;
                if (!actionLatched)
                {
                    actionLatched = true;
                    actionReleased = false;
                    return;
                }
            }
        }
        else if (state == 130)
        {
            // Landing closes the latch by hand instead of through updateLatch, clearing invincible
            // unless actionReleased was set.
            if (touchingWall || platform != null)
            {
                if (fallDistance > 40960)
                {
                    health = 0;
                    setFrame(145);
                }
                else
                {
                    GameScreen.triggerEvent(-1);
                    setFrame(131);
                }
                actionLatched = false;
                if (!actionReleased)
                {
                    invincible = false;
                    return;
                }
            }
        }
        else if (state == 131)
        {
            if (frame == 1)
            {
                shakeTimer = 5;
            }
            if (hasFlag(16))
            {
                setFrame(0);
            }
        }
    }

    /**
     * Ground states 4, 5, 11 and 132. Losing support switches to a fall first. Attack or fire keys
     * start a climb at a wall or the jump 6 otherwise. Interact starts the combo at 23 when held,
     * or 26 when only pressed.
     */
    private void handleRunStates()
    {
        if (!touchingWall && platform == null && !onGround)
        {
            setTarget(8, 8);
            accY = 1792;
            return;
        }
        if (state == 4)
        {
            // The run ends when no direction key is held, or when the held key points away from
            // the facing.
            if (!forwardHeld && !backHeld || backHeld && hasFlag(1) || forwardHeld && !hasFlag(1))
            {
                setTarget(5, 0);
            }
            if (attackHeld || fireHeld || altFireHeld)
            {
                if (GameObject.wallHit)
                {
                    setTarget(14, 15);
                    setPosition(screenX, GameObject.climbY);
                }
                else
                {
                    beginAction(6, hasFlag(1) ? 0 : 2, -1);
                }
            }
            if (interactHeld)
            {
                setTarget(23, 0);
            }
            else if (interactPressed)
            {
                setTarget(26, 26);
            }
            if (isNearHoldable() && jumpHeld)
            {
                startGrab();
                return;
            }
        }
        else if (state == 5)
        {
            if (hasFlag(16))
            {
                setTarget(0, 0);
            }
            if (attackHeld || fireHeld || altFireHeld)
            {
                if (GameObject.wallHit)
                {
                    setTarget(14, 15);
                    setPosition(screenX, GameObject.climbY);
                }
                else
                {
                    beginAction(6, hasFlag(1) ? 0 : 2, -1);
                }
            }
            if (jumpHeld)
            {
                setTarget(1, 2);
            }
            if (interactHeld)
            {
                tryGrabPartner(74, 16);
                setTarget(23, 0);
            }
            else if (interactPressed)
            {
                setTarget(26, 26);
            }
            if (isNearHoldable() && jumpHeld)
            {
                startGrab();
                return;
            }
        }
        else if (state == 11)
        {
            if (!forwardHeld && !backHeld || backHeld && hasFlag(1) || forwardHeld && !hasFlag(1))
            {
                setTarget(2, 2);
            }
            // When the animation ends, a fresh press away from the facing starts the move 132 at
            // 2685 in the facing direction.
            if (hasFlag(16) && (GameScreen.wasPressed(1032) && !hasFlag(1) || GameScreen.wasPressed(260) && hasFlag(1)))
            {
                setFrame(132);
                velX = hasFlag(1) ? -2685 : 2685;
            }
            if (attackHeld && GameObject.canGrabRope)
            {
                setTarget(3, 0);
            }
            if (interactHeld)
            {
                setTarget(12, 12);
                return;
            }
        }
        else if (state == 132)
        {
            // Interact during 132 spends 5 stamina to start 133 with velY -7160 under gravity.
            // Without enough stamina only the HUD message shows.
            if (interactHeld)
            {
                if (stamina >= 5)
                {
                    stamina -= 5;
                    setFrame(133);
                    velY = -7160;
                    accY = 1792;
                    return;
                }
                GameScreen.hudMessageTimer = 80;
                return;
            }
            if (hasFlag(16))
            {
                if (GameScreen.wasPressed(1032) && !hasFlag(1) || GameScreen.wasPressed(260) && hasFlag(1))
                {
                    setFrame(132);
                    velX = hasFlag(1) ? -2685 : 2685;
                    return;
                }
                setFrame(2);
            }
        }
    }

    /**
     * 20 ends by moving to 21 with velY 2416. 21 stands once on ground or a platform.
     */
    private void handleJumpStates()
    {
        if (state == 20)
        {
            if (hasFlag(16))
            {
                setTarget(21, 21);
                velY = 2416;
                return;
            }
        }
        else if (state == 21 && (touchingWall || platform != null))
        {
            setTarget(0, 0);
        }
    }

    /**
     * Ledge states 69 to 72. 70 waits for input: the away key releases into the jump 6, attack
     * climbs up through 71 at velY -6656 or goes to 15, and jump drops. 72 rises slowly with accY
     * 512 until it catches a wall or an anchor.
     */
    private void handleDashStates()
    {
        if (state == 69)
        {
            if (hasFlag(16))
            {
                setFrame(70);
                return;
            }
        }
        else if (state == 70)
        {
            if (fireHeld && !hasFlag(1) || altFireHeld && hasFlag(1))
            {
                setTarget(6, 8);
                return;
            }
            if (attackHeld)
            {
                if (GameObject.upperTrigger)
                {
                    setFrame(71);
                    velY = -6656;
                    return;
                }
                setFrame(15);
                return;
            }
            if (jumpHeld)
            {
                setTarget(8, 8);
                accY = 1792;
                stateTimer = 2;
                return;
            }
        }
        else if (state == 71)
        {
            if (hasFlag(16))
            {
                setFlag(128, true);
                setFrame(72);
                accY = 512;
                return;
            }
        }
        else if (state == 72)
        {
            breakFree();
            if (GameObject.sideHit)
            {
                if (GameObject.upperTrigger)
                {
                    setFrame(69);
                    setPosition(screenX, GameObject.climbTopY + 47);
                    return;
                }
                setTarget(14, 15);
                setPosition(screenX, GameObject.climbY);
                return;
            }
            if (GameObject.trigTop)
            {
                releaseHold();
                setPosition(GameObject.anchorX, GameObject.anchorY);
                setFrame(73);
            }
        }
    }

    /**
     * Anchor states 73 to 76, which fall through into handleSlideStates, so both state handlers
     * run in each update. 74 turns and waits. 75 launches at ±3222 into 76 or into the fall 8. 76
     * snaps to an anchor again once stateTimer is negative.
     */
    private void handleLaunchStates()
    {
        stateTimer--;
        breakFree();
        if (state == 73)
        {
            if (hasFlag(16))
            {
                setFrame(74);
                return;
            }
        }
        else if (state == 74)
        {
            if ((forwardHeld || fireHeld) && !hasFlag(1) || (backHeld || altFireHeld) && hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
                breakFree();
            }
            if (attackHeld || forwardHeld || backHeld)
            {
                setFrame(75);
                return;
            }
        }
        else if (state == 75)
        {
            if (hasFlag(16))
            {
                setFlag(128, true);
                if (GameObject.sideTrigger2)
                {
                    setFrame(76);
                }
                else
                {
                    setFrame(8);
                    accY = 1792;
                }
                velX = hasFlag(1) ? -3222 : 3222;
                stateTimer = 2;
                return;
            }
        }
        else if (state == 76 && GameObject.trigTop && stateTimer < 0)
        {
            setPosition(GameObject.anchorX, GameObject.anchorY);
            setFrame(73);
        }
    }

    /**
     * Crawl and ledge-shuffle states 84 to 101. 84 and 90 are parallel idle states with their own
     * move, rope and step targets. 95 and 99 hold onto edges until attack climbs or jump drops.
     * 101 is a fall with its own edge catches and fatal landing.
     */
    private void handleSlideStates()
    {
        stateTimer--;
        refreshAim();
        switch (state)
        {
            case 84:
                if ((forwardHeld || fireHeld || forwardPressed) && !hasFlag(1) || (backHeld || altFireHeld || backPressed) && hasFlag(1))
                {
                    setFlag(1, !hasFlag(1));
                    refreshAim();
                }
                // A direction key moves to 86 at 2148 unless the ceiling is near. Near a wall the
                // player steps onto the rope x position instead.
                if ((forwardHeld || backHeld) && !GameObject.ceilingNear)
                {
                    if (GameObject.nearWall)
                    {
                        beginAction(93, -1, 1);
                        setPosition(GameObject.ropeX, screenY);
                    }
                    else
                    {
                        setFrame(86);
                        velX = hasFlag(1) ? -2148 : 2148;
                    }
                }
                // Fire keys take priority and leave through the jump 6. Otherwise attack stands up
                // through 89 and jump drops.
                if (!fireHeld && !altFireHeld)
                {
                    if (attackHeld)
                    {
                        setFrame(89);
                        return;
                    }
                    if (jumpHeld)
                    {
                        setFrame(8);
                        accY = 1792;
                        stateTimer = 2;
                        return;
                    }
                    break;
                }
                setFrame(6);
                accY = 1792;
                velX = hasFlag(1) ? -2148 : 2148;
                velY = -4117;
                return;
            case 85:
                if (GameObject.nearWall)
                {
                    beginAction(93, -1, 1);
                    setPosition(GameObject.ropeX, screenY);
                    return;
                }
                // Moving continues only with no ceiling near and a key held towards the current
                // facing. Anything else returns to 84.
                if (!GameObject.ceilingNear && (forwardHeld || backHeld || forwardPressed || backPressed) && (!backHeld && !backPressed || !hasFlag(1)) && (!forwardHeld && !forwardPressed || hasFlag(1)))
                {
                    break;
                }
                setFrame(84);
                return;
            case 86:
                if (GameObject.nearWall)
                {
                    beginAction(93, -1, 1);
                    setPosition(GameObject.ropeX, screenY);
                    return;
                }
                if (!GameObject.ceilingNear && !hasFlag(16))
                {
                    break;
                }
                setFrame(84);
                return;
            case 87:
                if (hasFlag(16))
                {
                    setFlag(128, true);
                    setFrame(8);
                    velX = hasFlag(1) ? -2148 : 2148;
                    accY = 1792;
                    return;
                }
                break;
            case 88:
                if (hasFlag(16))
                {
                    setFrame(84);
                    return;
                }
                break;
            case 89:
                if (hasFlag(16))
                {
                    setFrame(90);
                    // Standing up from 89 raises the player 51 pixels for the 90 states.
                    setPosition(screenX, screenY - 51);
                    return;
                }
                break;
            case 90:
                if ((forwardHeld || fireHeld || forwardPressed) && !hasFlag(1) || (backHeld || altFireHeld || backPressed) && hasFlag(1))
                {
                    setFlag(1, !hasFlag(1));
                    refreshAim();
                }
                if ((forwardHeld || backHeld) && !GameObject.ceilingNear)
                {
                    if (GameObject.nearWall)
                    {
                        setFrame(97);
                        setPosition(GameObject.ropeX, screenY);
                    }
                    else
                    {
                        setFrame(92);
                        velX = hasFlag(1) ? -2148 : 2148;
                    }
                }
                if (!fireHeld && !altFireHeld)
                {
                    if (attackHeld)
                    {
                        setFrame(6);
                        return;
                    }
                    if (jumpHeld)
                    {
                        setFrame(8);
                        accY = 1792;
                        stateTimer = 2;
                        return;
                    }
                    break;
                }
                setFrame(6);
                accY = 1792;
                velX = hasFlag(1) ? -2148 : 2148;
                velY = -4117;
                return;
            case 91:
                if (GameObject.nearWall)
                {
                    setFrame(97);
                    setPosition(GameObject.ropeX, screenY);
                    return;
                }
                if (!GameObject.ceilingNear && (forwardHeld || backHeld || forwardPressed || backPressed) && (!backHeld && !backPressed || !hasFlag(1)) && (!forwardHeld && !forwardPressed || hasFlag(1)))
                {
                    break;
                }
                setFrame(90);
                return;
            case 92:
                if (GameObject.nearWall)
                {
                    beginAction(97, -1, 3);
                    setPosition(GameObject.ropeX, screenY);
                    return;
                }
                if (!GameObject.ceilingNear && !hasFlag(16))
                {
                    break;
                }
                setFrame(90);
                return;
            case 93:
                if (hasFlag(16))
                {
                    setFrame(95);
                    // The step animations move the player 32 or 24 pixels towards the facing side
                    // after they finish, so the next state starts at the new spot.
                    setPosition(screenX + (hasFlag(1) ? -32 : 32), screenY);
                    return;
                }
                break;
            case 94:
                if (hasFlag(16))
                {
                    setFrame(84);
                    setPosition(screenX + (hasFlag(1) ? -24 : 24), screenY);
                    return;
                }
                break;
            case 95:
                if (forwardHeld && !hasFlag(1) || backHeld && hasFlag(1))
                {
                    setFlag(1, !hasFlag(1));
                }
                refreshGuard();
                if ((forwardHeld || backHeld) && GameObject.wallAhead)
                {
                    beginAction(94, -1, 1);
                }
                if (attackHeld)
                {
                    setFrame(96);
                }
                if (jumpHeld)
                {
                    setFrame(8);
                    accY = 1792;
                    stateTimer = 2;
                    return;
                }
                break;
            case 96:
                if (hasFlag(16))
                {
                    setFrame(99);
                    // Climbing up from 95 raises the player 38 pixels and aligns it to the
                    // 16-pixel grid. For example, screenY 200 becomes 162 and then 160.
                    int targetY = screenY - 38;
                    setPosition(screenX, targetY - targetY % 16);
                    return;
                }
                break;
            case 97:
                if (hasFlag(16))
                {
                    setFrame(99);
                    setPosition(screenX + (hasFlag(1) ? -32 : 32), screenY);
                    return;
                }
                break;
            case 98:
                if (hasFlag(16))
                {
                    setFrame(90);
                    setPosition(screenX + (hasFlag(1) ? -24 : 24), screenY);
                    return;
                }
                break;
            case 99:
                if (forwardHeld && !hasFlag(1) || backHeld && hasFlag(1))
                {
                    setFlag(1, !hasFlag(1));
                }
                refreshGuard();
                if ((forwardHeld || backHeld) && GameObject.wallAhead)
                {
                    beginAction(98, -1, 3);
                }
                if (attackHeld)
                {
                    setFrame(100);
                    stateTimer = 2;
                }
                if (jumpHeld)
                {
                    setFrame(8);
                    accY = 1792;
                    stateTimer = 2;
                    return;
                }
                break;
            case 100:
                if (hasFlag(16))
                {
                    setFrame(101);
                    velY = -4117;
                    accY = 1024;
                    return;
                }
                break;
            case 101:
                {
                    refreshStance();
                    if (GameObject.nearGround)
                    {
                        beginAction(95, -1, 1);
                        computeHitBox();
                        setPosition(screenX, screenY - params[1] % 16);
                    }
                    if (GameObject.hole && stateTimer < 0)
                    {
                        beginAction(99, -1, 3);
                        computeHitBox();
                        setPosition(screenX, screenY - params[3] % 16);
                    }
                    // Same fall sample as in updateVelocity, so the drop from 100 counts towards
                    // the fatal limit.
                    int dy = posY - lastFallY;
                    fallDistance += dy > 0 ? dy : 0;
                    lastFallY = posY;
                    if (!touchingWall && platform == null || fallDistance <= 40960)
                    {
                        break;
                    }
                    health = 0;
                    setFrame(145);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * True when this object has a grid index, stands on ground, and GameScreen.canHold marks that
     * cell. Right after state 53 it is false, so the grab does not start again at once.
     */
    private boolean isNearHoldable()
    {
        if (index != -1 && previousState != 53)
        {
            if (onGround && GameScreen.canHold[index])
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Faces the direction stored for the cell and slides diagonally into it at 1611 on both axes,
     * with gravity off.
     */
    private void startGrab()
    {
        setFlag(1, GameScreen.flipped[index]);
        setFrame(53);
        velX = hasFlag(1) ? -1611 : 1611;
        velY = 1611;
        accY = 0;
    }

    /**
     * State 53 falls when ground is lost. Attack or fire keys jump out of it.
     */
    private void handleEquipState()
    {
        if (!onGround)
        {
            setFlag(128, true);
            setTarget(8, 8);
        }
        if (attackHeld || fireHeld || altFireHeld)
        {
            setTarget(6, 8);
        }
    }

    /**
     * States 1 to 3. In 2, the key towards the facing starts 11 at 805. The key away turns the
     * player. With no direction key, attack or jump picks the next move. Interact turns the player
     * towards the nearest target and moves to 12.
     */
    private void handleStartStates()
    {
        if (state == 1)
        {
            if (hasFlag(16))
            {
                setTarget(2, 2);
                return;
            }
        }
        else if (state == 2)
        {
            if (isIdleAndStopped())
            {
                return;
            }
            if (forwardHeld && hasFlag(1) || backHeld && !hasFlag(1))
            {
                setTarget(11, 11);
                velX = hasFlag(1) ? -805 : 805;
                accX = 0;
                accY = 0;
            }
            else if (!forwardHeld && !backHeld)
            {
                if (attackHeld && GameObject.canGrabRope)
                {
                    setTarget(3, 0);
                }
                else if (jumpHeld)
                {
                    setFrame(132);
                    velX = hasFlag(1) ? -2685 : 2685;
                }
            }
            else
            {
                setFlag(1, !hasFlag(1));
            }
            if (interactHeld)
            {
                tryGrabPartner(58, 16);
                setTarget(12, 12);
                return;
            }
        }
        else if (state == 3 && hasFlag(16))
        {
            setTarget(0, 0);
        }
    }

    /**
     * Despite the name, this returns true only when the player is unsupported. It has then already
     * switched to the fall 8 with gravity, so callers stop handling the current state.
     */
    private boolean isIdleAndStopped()
    {
        if (!touchingWall && platform == null && !onGround)
        {
            setTarget(8, 8);
            accY = 1792;
            return true;
        }
        return false;
    }

    /**
     * Idle state 0. The key towards the facing starts the run 4 at 1790, and the key away turns
     * the player with camera easing. The attack, jump, interact, charge and shoot checks follow in
     * sequence.
     */
    private void handleStandStates()
    {
        if (isIdleAndStopped())
        {
            return;
        }
        if (state == 0)
        {
            if (forwardHeld && hasFlag(1) || backHeld && !hasFlag(1))
            {
                setTarget(4, 4);
                velX = hasFlag(1) ? -1790 : 1790;
                accX = 0;
                accY = 0;
            }
            else if (forwardHeld || backHeld)
            {
                setFlag(1, !hasFlag(1));
                cameraBlend = 30;
            }
            // Attack or fire keys climb when upHeld is set, or jump otherwise. Jump alone starts
            // 1. Near a holdable cell the jump faces the direction stored for that cell.
            if (!attackHeld && !fireHeld && !altFireHeld)
            {
                if (jumpHeld)
                {
                    setTarget(1, 2);
                }
            }
            else if (GameObject.upHeld)
            {
                setTarget(16, 16);
            }
            else
            {
                beginAction(6, hasFlag(1) ? 0 : 2, -1);
                if (isNearHoldable())
                {
                    setFlag(1, GameScreen.flipped[index]);
                }
            }
            if (interactHeld)
            {
                tryGrabPartner(74, 16);
                setTarget(23, 0);
            }
            else if (interactPressed)
            {
                setTarget(26, 26);
            }
            // The charged key 16 starts state 30 for 20 stamina. Key 16384 starts the shot 160 for
            // another 20. Lacking stamina shows the HUD message for 80 updates.
            if (GameScreen.isCharged(16) && !GameObject.slowMode)
            {
                if (stamina >= 20)
                {
                    stamina -= 20;
                    setTarget(30, 0);
                }
                else
                {
                    GameScreen.hudMessageTimer = 80;
                }
            }
            if (GameScreen.isHeld(16384))
            {
                if (stamina >= 20)
                {
                    stamina -= 20;
                    setFrame(160);
                    return;
                }
                GameScreen.hudMessageTimer = 80;
            }
            if (isNearHoldable() && jumpHeld)
            {
                startGrab();
            }
        }
    }

    /**
     * Partner states 31 to 34, which return to standing when no partner is set. 31 turns the
     * player halfway through. 33 pairs the partner when it ends.
     */
    private void handleFlipStates()
    {
        if (nearbyPartner == null)
        {
            setFrame(0);
            return;
        }
        if (state == 31)
        {
            if (hasFlag(16))
            {
                setTarget(32, 32);
                setFlag(1, !hasFlag(1));
                return;
            }
        }
        else if (state == 32)
        {
            if (hasFlag(16))
            {
                setTarget(0, 0);
                return;
            }
        }
        else if (state == 33)
        {
            if (hasFlag(16))
            {
                nearbyPartner.setPaired(true);
                setTarget(34, 34);
                return;
            }
        }
        else if (state == 34 && hasFlag(16))
        {
            setTarget(0, 0);
        }
    }

    /**
     * Hurt and death states. In 36 flag2 is true on even ticks only, and at the end the player
     * returns to climbing if hit there, or else falls or stands. 144 falls until landing. The end
     * of 145 stops all motion and switches to scene 5.
     */
    private void handleEnterStates()
    {
        if (state == 36)
        {
            GameScreen.flag2 = false;
            if (GameScreen.tick % 2 == 0)
            {
                GameScreen.flag2 = true;
            }
            if (hasFlag(16))
            {
                GameScreen.flag2 = false;
                if (previousState != 18 && previousState != 17)
                {
                    if (!touchingWall && platform == null)
                    {
                        setTarget(8, 8);
                        accY = 1792;
                        return;
                    }
                    setTarget(0, 0);
                    return;
                }
                // A hit taken in 17 or 18 returns the player to 17 with a two-update slide down.
                dropping = true;
                dropTimer = 2;
                setTarget(17, 17);
                return;
            }
        }
        else if (state != 35 && state != 37)
        {
            if (state == 144)
            {
                if (touchingWall || platform != null)
                {
                    setFrame(145);
                    return;
                }
            }
            else if (state == 145 && hasFlag(16))
            {
                velX = 0;
                velY = 0;
                accX = 0;
                accY = 0;
                GameScreen.clearEvents();
                GameScreen.sceneId = 5;
                GameScreen.switchScene();
            }
        }
        else if (hasFlag(16))
        {
            setTarget(0, 0);
            return;
        }
    }

    /**
     * States 38 to 40 and 50 to 52. In 38 and 40, key 262656 restarts the 4-update diveTimer. 50
     * starts a drag of the grabbed object. In 51 the animation frame follows the object's
     * progress.
     */
    private void handleBreakStates()
    {
        if (state == 38)
        {
            if (hasFlag(16))
            {
                setFrame(38);
            }
            if (--diveTimer < 0)
            {
                setTarget(40, 40);
            }
            if (GameScreen.isHeld(262656))
            {
                diveTimer = 4;
                return;
            }
        }
        else if (state == 39)
        {
            if (hasFlag(16))
            {
                setFrame(40);
                return;
            }
        }
        else if (state == 40)
        {
            if (GameScreen.isHeld(262656))
            {
                setFrame(38);
                diveTimer = 4;
                return;
            }
            if (GameScreen.isHeld(5455))
            {
                setTarget(0, 0);
                return;
            }
        }
        else if (state == 50)
        {
            if (hasFlag(16))
            {
                dragging = true;
                setFrame(51);
                grabbed.setFrame(grabbed.params2[5]);
                return;
            }
        }
        else
        {
            if (state == 51)
            {
                // The frame is chosen by progress instead of time. For example, bonusValue 3 out
                // of params2[1] = 12 on an 8-frame animation gives frame 2.
                frame = grabbed.bonusValue * sprite.frameCount(state) / grabbed.params2[1];
                setFrameIndex(frame, false);
                return;
            }
            if (state == 52 && hasFlag(16))
            {
                setTarget(0, 0);
            }
        }
    }

    public final boolean isBreaking()
    {
        return state == 38 || state == 39 || state == 40;
    }

    public final boolean isDeployState()
    {
        if (state != 38 && state != 51)
        {
            return false;
        }
        return true;
    }

    /**
     * Accepts only mode 0, and only from states 0 and 22 to 25. It enters 39 facing the same way
     * as the other object, placed 38 pixels behind it on that axis.
     */
    public final boolean tryAttach(GameObject other, int mode)
    {
        if (state != 0 && state != 23 && state != 24 && state != 25 && state != 22)
        {
            return false;
        }
        if (mode == 0)
        {
            setTarget(39, 39);
            setFlag(1, other.hasFlag(1));
            setPosition(other.screenX + (hasFlag(1) ? 38 : -38), screenY);
            return true;
        }
        return false;
    }

    public final void onEvent(int event)
    {
        if (event == 2)
        {
            setTarget(0, 0);
        }
    }

    /**
     * Catch states 80 to 83. 81 waits: interact plays 82 on the caught object, which returns to 81
     * through the latch, and attack lets go and jumps. 83 ends the catch when its animation does.
     */
    private void handleCatchStates()
    {
        switch (state)
        {
            case 80:
                if (hasFlag(16))
                {
                    setFrame(81);
                    return;
                }
                break;
            case 81:
                if (interactHeld)
                {
                    setFrame(82);
                    grabbed.setFrame(18);
                    return;
                }
                if (attackHeld)
                {
                    setFrame(6);
                    grabbed = null;
                    return;
                }
                break;
            case 82:
                if (hasFlag(16))
                {
                    setFrame(81);
                }
                updateLatch();
                return;
            case 83:
                if (hasFlag(16))
                {
                    setFrame(0);
                    grabbed = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drop attack states 103 to 106. chargeLevel is 1 while falling in 104. Landing goes to 106
     * with a 6-update shake. Leaving support without a landing goes to 105 with an 8-update shake.
     */
    private void handleChaseStates()
    {
        switch (state)
        {
            case 103:
                if (hasFlag(16))
                {
                    setFlag(128, true);
                    setFrame(104);
                    GameScreen.chargeLevel = 1;
                    return;
                }
                break;
            case 104:
                if (!touchingWall && platform == null)
                {
                    if (!landed)
                    {
                        GameScreen.chargeLevel = 0;
                        setFrame(105);
                        shakeTimer = 8;
                        return;
                    }
                    break;
                }
                GameScreen.chargeLevel = 0;
                beginAction(106, -1, 3);
                shakeTimer = 6;
                return;
            case 105:
                if (hasFlag(16))
                {
                    setFrame(8);
                    accY = 1792;
                    return;
                }
                break;
            case 106:
                if (hasFlag(16))
                {
                    beginAction(0, -1, 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drag states. 113 pushes the grabbed object at 1280 and speeds up to 114 at 2560 after 8
     * updates. 115 holds still. 116 pulls back at 1024. Each state calls pushDragged, so the
     * player stays pressed against the object.
     */
    private void handleDragStates()
    {
        switch (state)
        {
            case 113:
                grabbed.velX = hasFlag(1) ? -1280 : 1280;
                stateTimer++;
                if (stateTimer > 8)
                {
                    stateTimer = 0;
                    setFrame(114);
                    grabbed.setFrame(8);
                }
                if (!facingForwardHeld)
                {
                    stateTimer = 0;
                    setFrame(115);
                    grabbed.setFrame(0);
                }
                pushDragged();
                return;
            case 114:
                grabbed.velX = hasFlag(1) ? -2560 : 2560;
                if (!facingForwardHeld)
                {
                    setFrame(0);
                    // Releasing during 114 leaves the object slowing by a sixteenth of its speed
                    // per update. For example, velX 2560 gives accX -160, which stops it in 16
                    // updates.
                    grabbed.accX = -(grabbed.velX >> 4);
                    grabbed = null;
                }
                pushDragged();
                return;
            case 115:
                if (facingForwardHeld && !grabbed.isLocked())
                {
                    setFrame(113);
                    grabbed.setFrame(7);
                    stateTimer = 0;
                }
                else if (facingBackHeld && GameObject.player.isClearOfBlockers())
                {
                    setFrame(116);
                    grabbed.setFrame(7);
                }
                else if (interactHeld || attackHeld)
                {
                    // The hold stays while interact or a movement key is down and collision cache
                    // slot 5 is not solid. Otherwise the player lets go, into 6 when attack was
                    // held or 0 otherwise.
                    byte tile = GameObject.collisionCache[5];
                    boolean moving;
                    if (!(moving = GameScreen.isHeld(hasFlag(1) ? 128 : 32)))
                    {
                        moving = attackHeld && hasFlag(1) ? backHeld : forwardHeld;
                    }
                    if ((interactHeld || moving) && !GameScreen.isSolid(tile))
                    {
                        return;
                    }
                    stateTimer = 0;
                    setFrame(attackHeld ? 6 : 0);
                    grabbed.setFrame(0);
                    grabbed = null;
                }
                pushDragged();
                return;
            case 116:
                grabbed.velX = hasFlag(1) ? 1024 : -1024;
                if (!facingBackHeld || !GameObject.player.isClearOfBlockers())
                {
                    setFrame(115);
                    grabbed.setFrame(0);
                }
                // Reaching one of the two anchors of this grid cell ends the pull and stops the
                // object.
                if (isStandingOnAnchor())
                {
                    setFrame(0);
                    grabbed.setFrame(0);
                    grabbed.velX = 0;
                    grabbed = null;
                }
                pushDragged();
                return;
            case 125:
                if (hasFlag(16))
                {
                    setFrame(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * False when any visible type 26 object without flag 4096 has its position inside the player's
     * box. The pull in 116 then cannot start or continue.
     */
    private boolean isClearOfBlockers()
    {
        computeHitBox();
        for (int i = 0; i < GameObject.visibleCount; i++)
        {
            GameObject other;
            if ((other = GameObject.visibleObjects[i]).type == 26 && !other.hasFlag(4096) && GameObject.containsPoint(params, other.screenX, other.screenY))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the player against the grabbed object after it moves. When the grab has just ended
     * this update, nothing is done.
     */
    private void pushDragged()
    {
        if (grabbed == null)
        {
            return;
        }
        snapBeside(grabbed);
    }

    /**
     * Lets go only when grabbed is GameObject.releaseTarget, leaving it a braking acceleration.
     * When velX is under 16, the shift gives 0, so the full velocity is used and the object stops
     * in one update. For example, velX 10 gives accX -10.
     */
    private static void releaseGrab()
    {
        if (grabbed != null && grabbed == GameObject.releaseTarget)
        {
            grabbed.accX = -(grabbed.velX >> 4);
            if (grabbed.velX != 0 && grabbed.accX == 0)
            {
                grabbed.accX = -grabbed.velX;
            }
            grabbed = null;
        }
    }

    /**
     * Tests the two anchor slots of this object's grid cell against the player's box. An object
     * with no index (below 0) never matches.
     */
    private boolean isStandingOnAnchor()
    {
        if (index < 0)
        {
            return false;
        }
        GameObject anchor;
        if ((anchor = GameScreen.anchors[index][0]) != null && GameObject.intersects(anchor.hitBox, params))
        {
            return true;
        }
        GameObject otherAnchor;
        if ((otherAnchor = GameScreen.anchors[index][1]) != null && GameObject.intersects(otherAnchor.hitBox, params))
        {
            return true;
        }
        return false;
    }

    /**
     * Bounce states 152 to 156. 152 and 153 loop on interact through the latch. In 154 the
     * direction key matching the helper's state finishes it and marks the grabbed object with flag
     * 256. 156 calls moveBy(5) on each update spent on ground or a platform.
     */
    private void handleBounceStates()
    {
        switch (state)
        {
            case 152:
                if (interactHeld)
                {
                    setFrame(153);
                    grabbed.setFrame(18);
                    return;
                }
                break;
            case 153:
                if (hasFlag(16))
                {
                    setFrame(152);
                }
                updateLatch();
                return;
            case 154:
                {
                    boolean pushing;
                    if (spawnedIndex >= 0 && (pushing = GameObject.objects[spawnedIndex].state == 8 ? forwardHeld : backHeld))
                    {
                        grabbed.setFlag(256, true);
                        GameObject.objects[spawnedIndex].finishMove();
                        spawnedIndex = -1;
                        return;
                    }
                    break;
                }
            case 155:
                if (hasFlag(16))
                {
                    setFrame(156);
                    accY = 1792;
                    return;
                }
                break;
            case 156:
                if (!touchingWall && platform == null)
                {
                    break;
                }
                moveBy(5, false);
                break;
            default:
                break;
        }
    }

    /**
     * Hold states 107 to 110. stateTimer gives an 80-update window in 108. Each interact uses one
     * of shotsLeft through 109, and the press after the last one goes to 110 with a shake. When
     * the window runs out, both the player and the target return to frame 0.
     */
    private void handleHoldStates()
    {
        stateTimer--;
        switch (state)
        {
            case 107:
                if (hasFlag(16))
                {
                    setFrame(108);
                    stateTimer = 80;
                    return;
                }
                break;
            case 108:
                if (interactHeld && stateTimer >= 0)
                {
                    if (shotsLeft > 0)
                    {
                        setFrame(109);
                        shotsLeft--;
                    }
                    else
                    {
                        setFrame(110);
                        shakeTimer = 8;
                    }
                }
                if (stateTimer < 0)
                {
                    setFrame(0);
                    grabbed.setFrame(0);
                    return;
                }
                break;
            case 109:
                if (hasFlag(16))
                {
                    setFrame(108);
                    stateTimer = 80;
                    return;
                }
                break;
            case 110:
                if (hasFlag(16))
                {
                    setFrame(0);
                    stateTimer = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the first type 2 object overlapping the player as grabbed. With none, it clears
     * grabbed, so a failed search also drops any earlier hold.
     */
    private boolean findNearbyGrabbable()
    {
        for (int i = 0; i < GameObject.collidableCount; i++)
        {
            GameObject other;
            if ((other = GameObject.collidables[i]).type == 2 && GameObject.intersects(other.params, params))
            {
                grabbed = other;
                return true;
            }
        }
        grabbed = null;
        return false;
    }

    /**
     * Damage the player deals to other. It first marks other with flag 2048 when the player is to
     * its right. Attack-box hits deal power in most states and four times power in the listed
     * movement states and in 29. In those movement states a targetable object takes none unless
     * the player is carried. State 110 deals the grabbed object's health. With no own hit, the
     * partner's and then the carrier's attack boxes are tested.
     */
    public final int computeDamage(GameObject other)
    {
        other.setFlag(2048, screenX - other.screenX < 0);
        if (hasFlag(65536) && GameObject.intersects(other.params, attackBox))
        {
            switch (state)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 47:
                    {
                        boolean targetable;
                        if ((targetable = other.isTargetable()) && attachedObject == null)
                        {
                            return 0;
                        }
                        break;
                    }
                case 29:
                    break;
                case 110:
                    return grabbed.health;
                default:
                    return power;
            }
            // For example, power 10 gives 40.
            return power << 2;
        }
        if (nearbyPartner != null && nearbyPartner != other && nearbyPartner.hasFlag(65536) && GameObject.intersects(other.params, nearbyPartner.attackBox))
        {
            return nearbyPartner.power;
        }
        if (attachedObject != null && attachedObject != other && attachedObject.hasFlag(65536) && GameObject.intersects(other.params, attachedObject.attackBox))
        {
            return power;
        }
        return 0;
    }

    /**
     * Counter for a same-facing object at the same height, within 5 pixels, during the combo 23 to
     * 25. If the gap between the boxes is under 30 pixels either way and the roll is not below 30,
     * and the object allows action 6, the player enters 134 and 6 is returned. Every other case
     * returns 0.
     */
    public final int collisionCost(GameObject other)
    {
        if (riderMount != null)
        {
            return 0;
        }
        if (state != 23 && state != 24 && state != 25)
        {
            return 0;
        }
        if (!GameObject.intersects(other.params, attackBox))
        {
            return 0;
        }
        if (other.hasFlag(1) != hasFlag(1))
        {
            return 0;
        }
        int otherY = other.screenY;
        if (Math.abs(screenY - otherY) > 5)
        {
            return 0;
        }
        int gap;
        if (hasFlag(1))
        {
            gap = params[0] - other.params[2];
        }
        else
        {
            gap = other.params[0] - params[2];
        }
        if (gap < 30 && gap > -30)
        {
            if (GameScreen.randomRange(0, 100) < 30)
            {
                return 0;
            }
            if (other.canPerform(6))
            {
                setFrame(134);
                return 6;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Applies environment and poison damage outside hurt, mount, death, charge and refill states
     * and during no hit cooldown. A fall over 160 pixels returns at once and skips updateState
     * too. After a hit it chooses the reaction state, drops mounts and dragged objects, and sets
     * the new state.
     */
    private void processDamage()
    {
        boolean hit = false;
        if (state != 36 && state != 145 && state != 144 && state != 134 && state != 136 && state != 138 && state != 137 && state != 139 && state != 140
            && state != 7 && state != 30 && state != 130 && state != 46 && hitCooldown <= 0)
        {
            if (fallDistance > 40960)
            {
                return;
            }
            int damage;
            if ((damage = takeEnvDamage()) > 0)
            {
                knockX = 0;
                knockY = 0;
                health -= damage;
                hit = true;
                // Each damaging hit also restores staminaRegen stamina, capped at the maximum.
                stamina += staminaRegen;
                if (stamina > maxStamina)
                {
                    stamina = maxStamina;
                }
            }
            if (GameObject.poisonDamage > 0)
            {
                // With poisonOn the poison damages every update. Otherwise it hits once at once
                // and then every 21 updates.
                if (GameObject.poisonOn)
                {
                    health -= GameObject.poisonDamage;
                    hit = true;
                }
                else if (--poisonTimer < 0)
                {
                    poisonTimer = 20;
                    health -= GameObject.poisonDamage;
                    hit = true;
                }
            }
        }
        updateState();
        if (hit)
        {
            int nextState;
            // A living player takes the 15-update cooldown and a hurt state: 42 when carried by a
            // grounded carrier, 37 when a type 33 attack box hits it against a wall, or 36. A dead
            // player goes to 144 in the air or 145 on the ground or carried.
            if (isAlive())
            {
                hitCooldown = 15;
                if (attachedObject != null && attachedObject.onGround)
                {
                    nextState = 42;
                }
                else if (pendingTarget == null && pendingAltTarget == null)
                {
                    nextState = 36;
                }
                else
                {
                    GameObject source = pendingTarget != null ? pendingTarget : pendingAltTarget;
                    if (touchingWall && source.type == 33 && source.hasFlag(65536) && GameObject.intersects(params, source.attackBox))
                    {
                        nextState = 37;
                    }
                    else
                    {
                        nextState = 36;
                    }
                }
            }
            else if (!touchingWall && attachedObject == null)
            {
                nextState = 144;
            }
            else
            {
                nextState = 145;
            }
            if (state == 135 && riderMount != null)
            {
                if (riderMount.type == 2)
                {
                    riderMount.setFrame(7);
                }
                else if (riderMount.type == 33)
                {
                    riderMount.setFrame(riderMount.health > 0 ? 0 : 5);
                }
                riderMount = null;
                if (spawnedIndex != -1)
                {
                    GameObject.objects[spawnedIndex].finishMove();
                    spawnedIndex = -1;
                }
            }
            if (grabbed != null)
            {
                // A hit while holding a type 23 object in state 83 keeps the current state when
                // alive, since -1 skips the change.
                if (grabbed.type == 23 && state == 83)
                {
                    if (isAlive())
                    {
                        nextState = -1;
                    }
                    else
                    {
                        nextState = 145;
                    }
                }
                else if (grabbed.type == 20)
                {
                    grabbed.setFrame(grabbed.params2[4]);
                    grabbed.computeHitBox();
                    grabbed.applyAnim(false);
                    grabbed.bonusValue = 0;
                    grabbed = null;
                    dragging = false;
                }
            }
            if (nextState > 0)
            {
                releaseGrab();
                setFrame(nextState);
                if (state == 37)
                {
                    // The knockback in 37 pushes 3 pixels per update away from whichever source
                    // caused it.
                    velX = (pendingTarget != null ? pendingTarget : pendingAltTarget).posX > posX ? -768 : 768;
                    return;
                }
                if (state == 144)
                {
                    accY = 1792;
                }
            }
        }
    }

    /**
     * With which 0 the linked object is the tail, otherwise the object with linkId. When none is
     * found the player's own x is used.
     */
    public final int getBoundX(int which)
    {
        int idx;
        if ((idx = which == 0 ? tailIndex : GameObject.findIndex(linkId)) == -1)
        {
            return posX;
        }
        return GameObject.objects[idx].posX;
    }

    /**
     * Same selection as getBoundX, returning that object's box or the player's own.
     */
    public final short[] getBounds(int which)
    {
        int idx;
        if ((idx = which == 0 ? tailIndex : GameObject.findIndex(linkId)) == -1)
        {
            return params;
        }
        return GameObject.objects[idx].params;
    }

    /**
     * Tests against the tail object's box when there is a tail and ownBoxOnly is false, and
     * against the player's box otherwise. A null box never overlaps.
     */
    public final boolean overlaps(short[] box, boolean ownBoxOnly)
    {
        if (box == null)
        {
            return false;
        }
        if (tailIndex != -1 && !ownBoxOnly)
        {
            return GameObject.intersects(box, GameObject.objects[tailIndex].params);
        }
        return GameObject.intersects(box, params);
    }

    /**
     * The recovery 35 is skipped while the player is in a stun state 134 to 140.
     */
    public final void tryRecover()
    {
        if (!GameObject.player.isStunned())
        {
            setTarget(35, 35);
        }
    }

    /**
     * Turns the player so flag 1 is set exactly when the nearest target lies at a smaller x.
     * Returns false only when that target is lower on screen.
     */
    private boolean tryGrabPartner(int range, int heightRange)
    {
        int idx;
        if ((idx = findNearestTarget(range, heightRange)) != -1)
        {
            if (GameObject.collidables[idx].screenX < screenX ^ hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
            }
            if (GameObject.collidables[idx].screenY > screenY)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * stomped is cleared on every call. It is set again only in the combo states when the nearest
     * target within range overlaps the player.
     */
    private void updateFacing(int range, int heightRange)
    {
        stomped = false;
        int idx;
        if ((state == 23 || state == 24 || state == 25) && (idx = findNearestTarget(range, heightRange)) != -1 && GameObject.intersects(GameObject.collidables[idx].params, params))
        {
            stomped = true;
        }
    }

    /**
     * Returns the index of the target with the smallest horizontal distance, strictly under range,
     * within heightRange vertically, or -1. For example, with range 74, targets 80 and 30 pixels
     * away give the second one. On equal distances the first one found is kept.
     */
    private int findNearestTarget(int range, int heightRange)
    {
        int nearest = 0;
        int bestDistance = range;
        int found = 0;
        for (int i = 0; i < GameObject.collidableCount; i++)
        {
            GameObject other;
            boolean targetable;
            if (targetable = (other = GameObject.collidables[i]).isTargetable())
            {
                int otherY = other.screenY;
                int dy;
                int dx;
                if (Math.abs(dy = screenY - otherY) <= heightRange && Math.abs(dx = screenX - other.screenX) < bestDistance)
                {
                    nearest = i;
                    bestDistance = Math.abs(dx);
                    found = 1;
                }
            }
        }
        if (found != 0)
        {
            return nearest;
        }
        return -1;
    }

    /**
     * False only in states 10 and 48.
     */
    public final boolean isInteractable()
    {
        switch (state)
        {
            case 10:
            case 48:
                return false;
            default:
                return true;
        }
    }

    /**
     * True in the charge states 129 to 131.
     */
    public final boolean isRiding()
    {
        if (state != 130 && state != 131 && state != 129)
        {
            return false;
        }
        return true;
    }

    public final boolean isStunned()
    {
        if (state >= 134 && state <= 140)
        {
            return true;
        }
        return false;
    }

    /**
     * Drops the partner link only when it points at the object passed in. Other partners are left
     * untouched.
     */
    public final void clearPartner(GameObject other)
    {
        if (nearbyPartner == other)
        {
            nearbyPartner = null;
        }
    }

    /**
     * Requires a partner that is still alive. transitionTo uses this to decide whether the partner
     * moves may be queued.
     */
    private boolean hasPartnerReady()
    {
        if (nearbyPartner == null)
        {
            return false;
        }
        if (!nearbyPartner.isAlive())
        {
            return false;
        }
        return true;
    }

    /**
     * Picks the type 2, variant 2 object at the same height within 5 pixels, whose box gap ahead
     * of the facing side is from -10 to 29 pixels, choosing the smallest gap. For example, gaps 25
     * and -4 pick the -4 one. A match is stored as nearbyPartner.
     */
    private boolean findSlideTarget()
    {
        int best = 0;
        int bestGap = 30;
        int found = 0;
        for (int i = 0; i < GameObject.collidableCount; i++)
        {
            GameObject other;
            if ((other = GameObject.collidables[i]).type == 2 && other.variant == 2)
            {
                int otherY = other.screenY;
                if (Math.abs(screenY - otherY) <= 5)
                {
                    int gap;
                    if (hasFlag(1))
                    {
                        gap = params[0] - other.params[2];
                    }
                    else
                    {
                        gap = other.params[0] - params[2];
                    }
                    if (gap <= 30 && gap >= -10 && gap < bestGap)
                    {
                        best = i;
                        bestGap = gap;
                        found = 1;
                    }
                }
            }
        }
        if (found != 0)
        {
            nearbyPartner = GameObject.collidables[best];
            return true;
        }
        return false;
    }

    /**
     * Lets a carrier pick up the player, setting flag 1024 and state 2 with the carrier's facing.
     * A player already in 145 is refused. In states 8 or 130 after more than 160 pixels of fall,
     * the player dies instead and false is returned.
     */
    public final boolean detachDrop(GameObject carrier, boolean facing)
    {
        if (state == 145)
        {
            return false;
        }
        if (state != 8 && state != 130 || fallDistance <= 40960)
        {
            attachedObject = carrier;
            setFlag(1024, true);
            setTarget(2, 2);
            setFlag(1, facing);
            return true;
        }
        health = 0;
        setTarget(145, 145);
        velX = 0;
        velY = 1;
        accX = 0;
        accY = 0;
        return false;
    }

    /**
     * Only the current carrier can release the player, and all motion is stopped. A throw enters
     * state 7 with velY -2685 and velX +2953, whatever the facing.
     */
    public final void detach(GameObject carrier, boolean thrown)
    {
        if (attachedObject == carrier)
        {
            setFlag(1024, false);
            attachedObject = null;
            accX = 0;
            velX = 0;
            accY = 0;
            velY = 0;
            if (thrown)
            {
                setTarget(7, 7);
                velY = -2685;
                velX = 2953;
            }
        }
    }

    /**
     * Update path used while carried. It reads input and damage and handles states 2, 41 and 42,
     * with no movement. 42 sets flag2 on even ticks until it ends.
     */
    public final void updatePhysicsAndStates()
    {
        updateInputs();
        processDamage();
        switch (state)
        {
            case 2:
                if (interactHeld)
                {
                    setTarget(41, 41);
                    return;
                }
                break;
            case 41:
                if (hasFlag(16))
                {
                    setTarget(2, 2);
                    return;
                }
                break;
            case 42:
                GameScreen.flag2 = false;
                if (GameScreen.tick % 2 == 0)
                {
                    GameScreen.flag2 = true;
                }
                if (hasFlag(16))
                {
                    GameScreen.flag2 = false;
                    setFrame(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stage 0 uses 30 health and 20 stamina. Later stages read the tables at stage - 1. A zero or
     * negative entry falls back to the defaults, and both values start full.
     */
    public final void initStats()
    {
        maxHealth = 30;
        maxStamina = 20;
        if (GameScreen.stage > 0)
        {
            maxHealth = GameScreen.stageHealth[GameScreen.stage - 1];
            maxStamina = GameScreen.stageStamina[GameScreen.stage - 1];
        }
        if (maxHealth <= 0)
        {
            maxHealth = 30;
        }
        if (maxStamina <= 0)
        {
            maxStamina = 20;
        }
        health = maxHealth;
        stamina = maxStamina;
    }

    /**
     * Resets the fixed combat values on every entry, so any change made during play is lost.
     */
    private void initAttackStats()
    {
        power = 10;
        moveSpeed = 2;
        staminaRegen = 3;
    }

    /**
     * Type 17 adds coins: 1 when its previous state was 10 or 11, 5 otherwise, capped at 999. It
     * returns before the kill count. Every other type counts a kill. Types 23 and 39, and type 33
     * with params2[1] == 3, also count a big kill, and the listed type 2 and 33 states count a
     * special kill.
     */
    public final void recordEvent(GameObject other)
    {
        switch (other.type)
        {
            case 17:
                if (other.previousState != 10 && other.previousState != 11)
                {
                    coinCount += 5;
                }
                else
                {
                    coinCount++;
                }
                coinCount = coinCount <= 999 ? coinCount : 999;
                return;
            case 23:
            case 33:
            case 39:
                if (other.type == 33 && other.params2[1] != 3)
                {
                    break;
                }
                bigKillCount++;
                break;
            default:
                break;
        }
        killCount++;
        if (other.type == 2 && (other.state == 24 || other.state == 29 || other.state == 27) || other.type == 33 && other.state == 15)
        {
            specialKillCount++;
        }
    }

    /**
     * Multiplies the stage base by difficulty. For example, stage 0 base 500 on difficulty 2 gives
     * 500 + 1000 = 1500. Difficulty 0 keeps the base.
     */
    public static int getBaseScore()
    {
        int score = baseValues[GameScreen.stage];
        if (GameScreen.difficulty >= 3)
        {
            score += score * 3;
        }
        else if (GameScreen.difficulty >= 2)
        {
            score += score * 2;
        }
        else if (GameScreen.difficulty >= 1)
        {
            score += score;
        }
        return score;
    }

    /**
     * For example, base 500, 12 coins, 5 kills, 1 big kill, 2 special kills and no penalties give
     * 500 + 120 + 250 + 150 + 100 = 1120. A negative total becomes 0.
     */
    public final int getTotalScore()
    {
        int total;
        if ((total = getBaseScore() + coinCount * 10 + killCount * 50 + bigKillCount * 150 + specialKillCount * 50 - penaltyCount * 500) >= 0)
        {
            return total;
        }
        return 0;
    }

    /**
     * Scales the score against base plus threshold and returns one of five codes, 62 to 66, at the
     * 30, 50, 70 and 90 percent steps. For example, 1120 on stage 0, difficulty 0, is 1120 * 100 /
     * 2500 = 44%, which gives 63.
     */
    public static int getRank(int score)
    {
        int percent = score * 100 / (getBaseScore() + thresholdValues[GameScreen.stage]);
        if (percent < 30)
        {
            return 62;
        }
        if (percent < 50)
        {
            return 63;
        }
        if (percent < 70)
        {
            return 64;
        }
        if (percent < 90)
        {
            return 65;
        }
        return 66;
    }

    /**
     * Fills health and stamina at the old maxima, then raises each maximum by 10. The gap of 10
     * becomes healAmount and staminaRefill, so state 46 adds it point by point once the player is
     * on ground.
     */
    public final void reviveWithBonus()
    {
        health = maxHealth;
        stamina = maxStamina;
        maxHealth += 10;
        maxStamina += 10;
        healAmount = maxHealth - health;
        staminaRefill = maxStamina - stamina;
        GameScreen.hudMessageTimer = 0;
        GameScreen.hudMessageDelay = 0;
    }

    /**
     * Type 0 adds half the maximum and type 1 fills it. Other types change nothing, and the result
     * is capped at maxHealth.
     */
    public final void restoreHealth(int type)
    {
        switch (type)
        {
            case 0:
                health += maxHealth >> 1;
                break;
            case 1:
                health = maxHealth;
                break;
            default:
                break;
        }
        if (health > maxHealth)
        {
            health = maxHealth;
        }
    }

    /**
     * Type 0 adds half the maximum and type 1 adds the full maximum. Either way the result is
     * capped at maxStamina.
     */
    public final void restoreEnergy(int type)
    {
        switch (type)
        {
            case 0:
                stamina += maxStamina >> 1;
                break;
            case 1:
                stamina += maxStamina;
                break;
            default:
                break;
        }
        if (stamina > maxStamina)
        {
            stamina = maxStamina;
        }
    }
}
