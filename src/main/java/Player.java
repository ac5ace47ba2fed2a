/*
 * Runs the player actor once per frame. updateState reads the keys, applies queued damage and then
 * dispatches on the numeric state to one handler per family of states. advancePosition sets
 * state-specific velocities, runs the base physics, resolves overlap with solid actors and keeps
 * the player inside the camera and level edges. drawCompanion then places the camera target and
 * runs the screen shake. Static fields such as carriedActor, platformBelow, companion and the
 * shake and aim values carry links and effects between frames and between handlers, and reset()
 * clears most of them. The class also keeps the player's stats, with a six-value save/restore
 * snapshot and the end-of-level score and rating.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {
    /**
     * Frames of state 30 at which GameScreen.effectActive is switched on, and only on the first
     * tick of such a frame (frameTime 0). updateFloorAction looks the current frame up here
     * through GameScreen.contains.
     */
    public static final int[] stepOffsets = {
        0,
        2,
        4,
        6,
        8,
        14,
        17,
        23,
        28,
        34,
        39,
        43
    };
    /**
     * Holds the nextAction argument of the latest setAction call. tryAction overwrites it with a
     * queued follow-up state (24, 25, 31, 33 or the given action) and plays it once flag 16 is
     * set. updateCompanionCommand stores 139 or 140 here.
     */
    public static int lastActionId;
    /**
     * Actor tied to the player by a multi-frame interaction. The handlers for states 50–51, 55–65,
     * 78, 81, 108, 113–116, 152 and 154 call methods on it directly, so it has to be set before
     * the player enters those states. Several exits set it back to null.
     */
    public static Actor carriedActor;
    /**
     * Actor whose top the player is standing on this frame. checkPlatformBelow sets it, and most
     * landing checks treat it the same as onGround.
     */
    public static Actor platformBelow;
    /**
     * attackTarget and altTarget are cleared at the end of every updateState. updateDamage reads
     * them, preferring attackTarget, to decide between knock-back state 37 and state 36.
     */
    public static Actor attackTarget;
    public static Actor altTarget;
    /**
     * Actor tested by tryInteract. When it is also platformBelow, the test ignores its top pixel
     * row.
     */
    public static Actor interactTarget;
    /**
     * Index into Actor.actors of the effect spawned by states 77, 134 or the warp handler, or -1
     * when there is none. Each place that removes the effect also sets this back to -1, so it
     * can't be removed twice.
     */
    public static int effectSlot;
    /**
     * Camera pan countdown, set to 30 when the player turns. drawCompanion blends the camera
     * offset from recoilStartX toward the new side and takes 5 off per frame, but only outside
     * states 0, 5 and 17.
     */
    public static int recoilTimer;
    /**
     * Camera x offset used on the previous pan frame, the start point of the blend in
     * drawCompanion.
     */
    public static int recoilStartX;
    /**
     * Set while the player can't be hurt again. updateInvulnerability clears it after 31 frames,
     * and updateFlinch and state 130 clear it early when recentlyHit is false.
     */
    public boolean invulnerable;
    public int lastKnownX;
    /**
     * Frame count since invulnerable was last set. It goes back to 0 once it passes 30.
     */
    public int invulnerableTimer;
    public boolean recentlyHit;
    /**
     * Two-phase flag for updateFlinch and state 129/130: the first call sets it, and a later frame
     * with flag 16 set clears it.
     */
    public boolean animHold;
    /**
     * While true, updateState skips refresh(true). State 50 sets it; reset() and the type-24
     * branch of updateDamage clear it.
     */
    public static boolean pendingReturn;
    /**
     * Sign of an extra push, -1, 0 or 1. updateState adds moveDirection times dashSpeed (or 1920
     * when dashSpeed is 0) to velocityX, and resetDashState takes it back off.
     */
    public static int moveDirection;
    /**
     * Counts the updateState frames on which velocityX, measured along moveDirection, is at least
     * 1280. On the 18th and later such frames on the ground it sets flag 128 and state 5, then
     * goes back to 0.
     */
    public static int dashCounter;
    /**
     * Size of the moveDirection push in fixed-point units. 0 selects the default 1920 (7.5 px per
     * frame).
     */
    public static int dashSpeed;
    /**
     * velocityX as it was at the end of the last updateState. The push is added again only when
     * this is 0 or differs from the current velocity, so an unchanged velocity doesn't get the
     * push stacked every frame.
     */
    public static int previousSpeed;
    /**
     * Frames left before another hit can land. It is set to 15 after each hit and counts down at
     * the start of updateState.
     */
    public static int damageCooldown;
    /**
     * pendingHealthGain and pendingRegen are health and magic still to be granted. State 46 pays
     * them out one point each every third frame, and updateState enters state 46 once the player
     * is grounded and pendingHealthGain is positive.
     */
    public static int pendingHealthGain;
    public static int pendingRegen;
    /**
     * Actor the player is riding, set by attachTo and attachCrouched. It moves the camera offset,
     * changes the death and hurt states and lets getDamageFor use that actor's attack box.
     */
    public Actor attachedActor;
    /**
     * Snapshot written by saveState in this order: maxHealth, maxMagic, enemiesDefeated,
     * bonusCount, bossKills, coins. The short casts keep only the low 16 bits of each value.
     */
    public short[] savedStats = new short[6];
    /**
     * True when no tile is found one pixel past the front edge and one pixel under the feet (see
     * isEdgeAhead). States 23–25 then don't move forward.
     */
    public boolean atLedge;
    /**
     * Recomputed every frame by updateClimbState: true only while falling (velocityY > 0) with
     * solid ground 8 px below the feet. In state 8 it cuts the fall short into state 9.
     */
    public boolean canClimb;
    public boolean wantsLeft;
    public boolean wantsRight;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean attackHeld;
    public boolean jumpHeld;
    public boolean dpadLeftPressed;
    public boolean dpadRightPressed;
    public boolean crouchHeld;
    public boolean specialHeld;
    public boolean onLadder;
    public boolean inWater;
    /**
     * Screen shake values. screenShakeTimer counts frames down. screenShakeOffset swings each
     * frame between plus and minus screenShakeAmplitude, or ±4 when the amplitude is 0.
     * resetScreenShake leaves the timer untouched.
     */
    public static int screenShakeBase;
    public static int screenShakeOffset;
    public static int screenShakeTimer;
    public static int screenShakeAmplitude;
    /**
     * Extra camera offset built up by state 15 at 5 px per frame. While either value is non-zero,
     * drawCompanion uses it in place of the normal look-ahead.
     */
    public static int aimOffsetX = 0;
    public static int aimOffsetY = 0;
    /**
     * Makes state 17 slide down at 864 per frame for slideFrames more frames, or until the player
     * is on the ground. updateRespawn sets it with 2 frames.
     */
    public static boolean slideActive;
    public static int slideFrames;
    /**
     * Despite its name, this adds up only the downward movement (fixedZ increases) since the fall
     * began, in fixed-point units. Any value over 36864 (144 px) turns the next landing into death
     * state 145. For example, a fall from z 100 px to z 250 px adds 150 << 8 = 38400.
     */
    public int walkedDistance;
    /**
     * fixedZ at the last accumulation step. setAction resets it when the player enters state 8
     * (except from 10), state 6 or state 100.
     */
    public int lastFallY;
    public int climbTimer;
    /**
     * Extra shots left in the state 108 sequence. It is set to 2 when the player drops onto a
     * target, so two presses play state 109 and a third plays the finishing state 110.
     */
    public int shotsLeft;
    /**
     * Spacing for non-continuous hazard damage: one hit, then 20 frames in which --hitCooldown is
     * still 0 or more, so hits land every 21 frames.
     */
    public int hitCooldown;
    /**
     * Enemy under the player's command in states 134–140. updateCompanionCommand calls it without
     * a null check. It is cleared when the player is hurt in state 135.
     */
    public static EnemyActor companion;
    /**
     * Cleared by checkEnemyContact and set by it or by tryInteract when the player overlaps a
     * hostile or the interact target. While set, states 23–25 stop moving forward.
     */
    public static boolean groundContact;
    /**
     * NPC or partner chosen by findPartnerNearby, or the actor bound in state 78. Its attack box
     * can hurt attackers in getDamageFor, and clearCompanion drops it.
     */
    public Actor nearbyNpc;

    /**
     * Score given for finishing each level, indexed by GameScreen.level, before computeBaseScore
     * applies the difficulty multiplier.
     */
    public static final short[] baseScores = new short[] { 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 2000 };
    /**
     * Per-level amount added to the scaled base score to form the divisor in getRatingFor.
     */
    public static final short[] scoreThresholds = new short[] { 2000, 1000, 1500, 1600, 2300, 1300, 1700, 1600, 2000, 1800, 1400, 3000, 1200, 240 };

    /**
     * Run counters that feed computeScore: 50 per enemy, 50 per bonus, 150 per boss, 10 per coin,
     * and minus 500 per lost life.
     */
    public int enemiesDefeated;
    public int bonusCount;
    public int bossKills;
    public int coins;
    public int lostLives;
    public int pendingBonus;
    /**
     * Upper limits for health and currentMagic. initStats sets them per level and
     * advanceLevelStats raises each by 10.
     */
    public int maxHealth;
    public int maxMagic;
    public int currentMagic;
    /**
     * Amount added to currentMagic each time a hit lands in updateDamage, capped at maxMagic.
     */
    public int attackPower;
    public int magicRecovery;
    
    /**
     * Resets the player for a new attempt. The base reset runs first and this class's own fields
     * and shared statics are cleared after it, because statics such as carriedActor or
     * platformBelow would otherwise keep pointing at actors from the previous attempt. finishReset
     * runs last.
     */
    public final void reset(boolean flag)
    {
        super.reset(flag);
        // -1 means no target for the base class.
        super.targetIndex = -1;
        effectSlot = -1;
        initDefaults();
        resetScreenShake();
        carriedActor = null;
        platformBelow = null;
        attackTarget = null;
        altTarget = null;
        interactTarget = null;
        Actor.grabbedActor = null;
        pendingReturn = false;
        moveDirection = 0;
        dashCounter = 0;
        damageCooldown = 0;
        recoilTimer = 0;
        finishReset();
    }

    /**
     * Copies the current maxima and counters into savedStats so that restoreState can roll a
     * failed attempt back to them.
     */
    public final void saveState()
    {
        super.saveState();
        savedStats[0] = (short)maxHealth;
        savedStats[1] = (short)maxMagic;
        savedStats[2] = (short)enemiesDefeated;
        savedStats[3] = (short)bonusCount;
        savedStats[4] = (short)bossKills;
        savedStats[5] = (short)coins;
    }

    /**
     * Rolls the stats back to the snapshot and refills health and magic to the restored maxima.
     * Pending gains and the aim offset are dropped, so a state-46 refill that was under way is
     * cancelled.
     */
    public final void restoreState()
    {
        super.restoreState();
        maxHealth = savedStats[0];
        health = maxHealth;
        maxMagic = savedStats[1];
        currentMagic = maxMagic;
        enemiesDefeated = savedStats[2];
        bonusCount = savedStats[3];
        bossKills = savedStats[4];
        coins = savedStats[5];
        pendingHealthGain = 0;
        pendingRegen = 0;
        aimOffsetX = 0;
        aimOffsetY = 0;
    }

    /**
     * Adds difficulty-scaled damage to damageTaken for updateDamage to apply later. Difficulty 0
     * keeps the amount, 1 doubles it, 2 triples it and 3 quadruples it; for example, 5 at
     * difficulty 3 becomes 5 + 10 + 5 = 20. Nothing is queued once health is 0 or less. The
     * vibration happens only when no hit cooldown is running and the state isn't 30.
     */
    public final void addDamage(int amount, boolean defend)
    {
        if (health <= 0)
            return;
        // damage is scaled up by the difficulty level
        int totalDamage = amount;
        if (GameScreen.difficulty == 1)
            totalDamage += amount;
        else
        if (GameScreen.difficulty == 2)
            totalDamage += amount << 1;
        else
        if (GameScreen.difficulty == 3)
            totalDamage = totalDamage + (amount << 1) + amount;
        if (damageCooldown <= 0 && state != 30)
            GameScreen.vibrate(-1);
        super.damageTaken += totalDamage;
    }

    /**
     * Per-frame driver. The order matters: collision refresh, platform test, edge and climb tests
     * and input flags run before updateDamage, and damage runs before the state switch, so a hit
     * that changes the state in this frame is handled by the new state's handler straight away.
     * The moveDirection push, physics, camera and the clearing of per-frame targets follow the
     * switch.
     */
    public final void updateState()
    {
        // pendingReturn (set in state 50) suppresses this refresh while the player is bound to the
        // carried actor's sequence.
        if (!pendingReturn)
            refresh(true);
        if (damageCooldown > 0)
            damageCooldown--;
        // free movement mode: move directly with the keys, no physics
        if (GameScreen.freeMoveMode)
        {
            // Debug-style flight. Velocities are fixed-point with 8 fractional bits, so 3584 is 14
            // px per frame. Left wins over right, and both win over the vertical keys. Collision,
            // damage and the state switch are all skipped because of the early return.
            updateBounds();
            updateInputFlags();
            velocityY = 0;
            velocityX = 0;
            if (leftPressed)
                velocityX = -3584;
            else
            if (rightPressed)
                velocityX = 3584;
            else
            if (crouchHeld || GameScreen.isKeyHeld(225))
                velocityY = -3584;
            else
            if (specialHeld)
                velocityY = 3584;
            fixedX += velocityX;
            fixedZ += velocityY;
            setPositionFixed(fixedX, fixedZ);
            GloftBEOW.screen.setCameraTarget(x, z);
            return;
        }
        // The bounds must be current before the kill-zone test below compares bounds[1], the
        // player's top edge, with the zone's bottom edge.
        refreshCollision();
        // fell below the kill zone
        if (GameScreen.killZoneIndex != -1 && state != 152 && state != 153 && state != 154 && state != 155 && GameScreen.killZone[3] < bounds[1])
        {
            // States 152–155 are exempt from the kill zone. Health is set to 0 directly rather
            // than through addDamage, so difficulty scaling and the hit cooldown don't apply, and
            // the game moves to screen state 5 at once.
            Actor.player.health = 0;
            Actor.player.setFlag(8, false);
            GameScreen.nextState = 5;
            GameScreen.changeState();
            return;
        }
        // Flag 1024 is set by attachTo and attachCrouched. While it is set, the riding actor
        // handles movement (see updateWhileAttached), so only the camera and the invulnerability
        // timer run here.
        if (hasFlag(1024))
        {
            drawCompanion();
            updateInvulnerability();
            return;
        }
        checkPlatformBelow();
        atLedge = isEdgeAhead();
        updateClimbState();
        updateInputFlags();
        updateDamage();
        // Short-circuit order matters: dashCounter only advances on frames where the player moves
        // at least 1280 (5 px) along moveDirection. The onGround test comes after the increment,
        // so airborne frames still count, and the trigger fires on the first grounded frame once
        // the count has passed 17.
        if (moveDirection * velocityX >= 1280 && ++dashCounter > 17 && onGround)
        {
            dashCounter = 0;
            setFlag(128, true);
            setAnimation(5);
        }
        // Entering state 46 starts the payout of pending health and magic. The state test keeps
        // this from restarting the animation every frame.
        if ((onGround || platformBelow != null) && pendingHealthGain > 0 && state != 46)
        {
            GameScreen.vibrate(-1);
            setAnimation(46);
        }
        // Each handler reads flags and input set above and may call setAction or setAnimation.
        // States not listed here (for example 22, 41–45, 49, 54, 57–60, 66, 111, 112, 117–128 and
        // 141–143) get no per-state logic from this switch and still move and take damage.
        switch (state)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            updateCrawl();
            break;

        case 0: // '\0'
            updateIdle();
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            updateNormalMovement();
            break;

        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
            updateWeaponAction();
            break;

        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 47: // '/'
            updateWallAction();
            break;

        case 4: // '\004'
        case 5: // '\005'
        case 11: // '\013'
        case 132: // '\204'
            updateSwimming();
            break;

        case 10: // '\n'
        case 12: // '\f'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 48: // '0'
        case 133: // '\205'
        case 134: // '\206'
        case 135: // '\207'
        case 136: // '\210'
        case 137: // '\211'
        case 138: // '\212'
        case 139: // '\213'
        case 140: // '\214'
            updateFloorAction();
            break;

        case 20: // '\024'
        case 21: // '\025'
            updateFallAction();
            break;

        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
            updateHangAction();
            break;

        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
            updateCompanionTalk();
            break;

        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 68: // 'D'
        case 144: // '\220'
        case 145: // '\221'
            updateRespawn();
            break;

        case 46: // '.'
            // Pays out at most one health point and one magic point every third frame. For
            // example, a pendingHealthGain of 10 takes 30 frames. Magic is clamped to maxMagic
            // here but health is not, so the payout amounts must not push health past maxHealth.
            if (GameScreen.frameCounter % 3 == 0)
            {
                if (pendingHealthGain > 0)
                {
                    pendingHealthGain--;
                    health++;
                }
                if (pendingRegen > 0)
                {
                    pendingRegen--;
                    currentMagic++;
                    currentMagic = currentMagic > maxMagic ? maxMagic : currentMagic;
                }
            }
            // The state ends only once both payouts are empty and flag 16 is set.
            if (pendingHealthGain == 0 && pendingRegen == 0 && hasFlag(16))
                setAnimation(0);
            break;

        case 53: // '5'
            updateCrouch();
            break;

        case 55: // '7'
        case 56: // '8'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: // '@'
        case 65: // 'A'
        case 67: // 'C'
            updateEnterAction();
            break;

        case 77: // 'M'
        case 78: // 'N'
        case 79: // 'O'
            updateTalkAction();
            break;

        case 80: // 'P'
        case 81: // 'Q'
        case 82: // 'R'
        case 83: // 'S'
            updateChat();
            break;

        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
            updateBounce();
            break;

        case 107:
        case 108:
        case 109:
        case 110:
            updateFallingEffect();
            break;

        case 129:
        case 130:
        case 131:
            updateSpecialAction();
            break;

        case 113:
        case 114:
        case 115:
        case 116:
        case 125:
            updatePushAction();
            break;

        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
            updateWarpAction();
            break;

        case 157:
            if (hasFlag(16))
                setAnimation(0);
            break;

        // Spawns a type-18 actor when flag 16 is set. It starts 6 px in front of the player (on
        // the side flag 1 picks; flag 1 means facing left, as the negative offsets show) and 21 px
        // up, and is launched at 768 sideways (3 px per frame) and -3072 vertically (12 px per
        // frame upward).
        case 160:
            if (hasFlag(16))
            {
                setAnimation(161);
                Actor ld = spawn(18, 0, 0, 0);
                if (ld != null)
                {
                    int offX = hasFlag(1) ? -6 : 6;
                    int dir = hasFlag(1) ? -1 : 1;
                    ld.launch(0, x + offX, z - 21, dir, damage, hasFlag(1) ? -768 : 768, -3072);
                }
            }
            break;

        case 161:
            if (hasFlag(16))
                setAnimation(0);
            break;

        case 69:
        case 70:
        case 71:
        case 72:
            updateDashAction();
            break;

        case 73:
        case 74:
        case 75:
        case 76:
            // States 73–76 fall through into the slide handler as well, so super.counter drops by
            // two per frame in them and both scanLedges and scanWalls run. If the spin handler has
            // already changed the state, the slide switch runs on the new state in the same frame.
            updateSpinAction();
            // fall through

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
            updateSlideAction();
            break;
        }
        // States 13 and 14 get no push. For example, with moveDirection 1, dashSpeed 0 and
        // previousSpeed 0, velocityX grows by 1920 (7.5 px) this frame.
        if (moveDirection != 0 && state != 13 && state != 14)
        {
            if (previousSpeed == 0 || velocityX != previousSpeed)
                velocityX += moveDirection * (dashSpeed == 0 ? 1920 : dashSpeed);
            // In state 4, pressing away from moveDirection takes a further 256 (1 px per frame)
            // off the push.
            if (state == 4 && canMove && (moveDirection == -1 && rightPressed || moveDirection == 1 && leftPressed))
                velocityX -= moveDirection << 8;
        }
        // Physics runs after the state logic, so velocities set by handlers this frame take effect
        // now.
        advancePosition();
        drawCompanion();
        updateInvulnerability();
        // Clearing these means a hit only picks state 37 if they were set during this frame's
        // flow.
        attackTarget = null;
        altTarget = null;
        // Recorded after physics, so the next frame's push test compares against the velocity
        // after movement.
        previousSpeed = velocityX;
    }

    /**
     * True when the accumulated downward travel exceeds 36864 fixed units (144 px), or when the
     * player's top edge is below a kill zone.
     */
    public final boolean isFallenTooFar()
    {
        if (walkedDistance > 36864)
            return true;
        if (GameScreen.killZoneIndex != -1 && GameScreen.killZone[3] < bounds[1])
            return true;
        return false;
    }

    /**
     * True only in states 17, 18, 48 and 147–151.
     */
    public final boolean isSpecialAttack()
    {
        if (state != 17 && state != 18 && state != 48 && state != 147 && state != 148 && state != 149 && state != 150 && state != 151)
            return false;
        return true;
    }

    /**
     * Undoes the moveDirection push before clearing the dash fields. In state 4 the velocity is
     * reset outright to 1536 (6 px per frame) in the facing direction; in other states the same
     * amount updateState added is subtracted.
     */
    public final void resetDashState()
    {
        if (state == 4)
            velocityX = hasFlag(1) ? -1536 : 1536;
        else
            velocityX -= moveDirection * (dashSpeed == 0 ? 1920 : dashSpeed);
        moveDirection = 0;
        dashCounter = 0;
        dashSpeed = 0;
    }

    /**
     * Looks for a type 42, 23 or 54 actor to stand on, using the current box and the box predicted
     * for the coming frame. The first match in draw-list order wins, and the player is snapped so
     * that their feet sit on its top edge. The search is skipped in states 13, 14 and 69–72 and
     * while moving upward.
     */
    private void checkPlatformBelow()
    {
        boolean facingLeft;
        int frameIndex;
        int footY;
        Actor obj;
        int topEdge;
        short sbox[] = new short[4];
        platformBelow = null;
        if (state >= 69 && state <= 72 || state == 13 || state == 14)
            return;
        // Any negative velocityY stays negative after the arithmetic shift, so a rising player
        // never lands on a platform.
        if ((footY = velocityY >> 8) < 0)
            return;
        // When flag 16 is set and the frame has wrapped to 0, the last frame's box is used
        // instead, because that is the frame just shown.
        frameIndex = super.frame;
        if (hasFlag(16) && super.frame == 0)
            frameIndex = animation.frameCount(state) - 1;
        facingLeft = hasFlag(1);

        // the player's box for the coming frame
        short playerBox[] = new short[4];
        animation.getFrameBounds(playerBox, state, frameIndex, facingLeft, 0);
        
        // Predicted box: left edge from the next x, top from the current z, right edge from the
        // next x plus acceleration, bottom from the next z plus acceleration.
        playerBox[0] += (short)((fixedX + velocityX) >> 8);
        playerBox[1] += (short)(fixedZ >> 8);
        playerBox[2] += (short)((fixedX + velocityX + accelX) >> 8);
        playerBox[3] += (short)((fixedZ + velocityY + accelY) >> 8);

        for (int i = 0; i < Actor.drawCount; i++)
        {
            obj = Actor.drawList[i];
            // A candidate must span the player's x and its bottom must not be above the player's
            // feet. Type 23 in states 9 or 10 is ignored.
            if (obj.type != 42 && obj.type != 23 && obj.type != 54 || x < obj.bounds[0] || x > obj.bounds[2] || bounds[3] > obj.bounds[3])
                continue;
            if (obj.type == 23 && (obj.state == 9 || obj.state == 10))
                continue;
            // The feet must be no lower than 24 px below the candidate's top. Types 54 and 23 use
            // 13 px above their bottom instead.
            topEdge = obj.bounds[1] + 24;
            if (obj.type == 54 || obj.type == 23)
                topEdge = obj.bounds[3] - 13;
            if (bounds[3] > topEdge)
                continue;
            // Test strip: the candidate's top 24 px, stretched upward by its own upward speed, so
            // that a rising platform still catches the player.
            System.arraycopy(obj.bounds, 0, sbox, 0, 4);
            sbox[3] = (short)(sbox[1] + 24);
            if (obj.velocityY < 0)
                sbox[1] = (short)((sbox[1]) + (obj.velocityY >> 8));
            if (!Actor.intersects(sbox, bounds) && !Actor.intersects(sbox, playerBox))
                continue;
            platformBelow = obj;
            // Shift binds looser than addition, so this is (top - feet + z) << 8. For example,
            // with top 100, feet 104 and z 98, z becomes 94 and the feet land on 100.
            setPositionFixed(fixedX, obj.bounds[1] - bounds[3] + z << 8);
            return;
        }

    }

    /**
     * Moves the player sideways until their box just clears ld's box. The player goes right when
     * their fixed x is greater, otherwise left. A tie is broken by the current velocity and then
     * by facing. If the new spot overlaps a non-passable tile among samples 1–3, x goes back to
     * its old value.
     */
    private void pushOutOf(Actor ld)
    {
        int oldX = x;
        int dir;
        if (fixedX == ld.fixedX)
        {
            if (velocityX > 0)
                dir = -1;
            else
            if (velocityX < 0)
                dir = 1;
            else
            if (hasFlag(1))
                dir = 1;
            else
                dir = -1;
        } else
        if (fixedX > ld.fixedX)
            dir = 1;
        else
            dir = -1;
        // The box edges are offsets from x, so the new x puts the player's left edge one pixel
        // past ld's right edge. For example, with ld right edge 200 and a left offset of -8, x
        // becomes 209 and the left edge 201.
        if (dir == 1)
            setPosition(((ld.bounds[2] + 1) - (bounds[0] - x)), z);
        else
            setPosition(((ld.bounds[0] - 1) - (bounds[2] - x)), z);
        updateBounds();
        sampleTiles();
        byte b1 = Actor.tileSamples[1];
        byte b2 = Actor.tileSamples[2];
        byte b3 = Actor.tileSamples[3];
        if (!GameScreen.isPassable(b1) || !GameScreen.isPassable(b2) || !GameScreen.isPassable(b3))
            setPosition(oldX, z);
    }

    /**
     * Returns canMove, except that it returns false while the player overlaps interactTarget and
     * sets groundContact in that case. A moving player is pushed out sideways. During states 23–25
     * against a type-23 target, a blocked tile behind the player starts the push sequence (state
     * 115) with the target as carriedActor.
     */
    public final boolean tryInteract()
    {
        boolean flag;
        if ((flag = canMove) && interactTarget != null)
        {
            interactTarget.updateBounds();
            if (interactTarget == platformBelow)
                interactTarget.bounds[1]++;
            if (Actor.intersects(interactTarget.bounds, bounds))
            {
                if (velocityX != 0 && (interactTarget.type != 23 || velocityY == 0))
                {
                    if (interactTarget.type == 23 && (state == 23 || state == 24 || state == 25))
                    {
                        updateBounds();
                        short left = bounds[0];
                        short right = bounds[2];
                        short bottom = bounds[3];
                        // Tile coordinates use 12 px tiles. The row is taken from the box's
                        // vertical middle, and the two columns checked lie behind the facing
                        // direction. For example, facing right with left edge 59 gives columns 4
                        // and 3.
                        int row = (bounds[1] + bottom >> 1) / 12;
                        int col, col2;
                        if (!hasFlag(1))
                        {
                            col = (left - 11) / 12;
                            col2 = col - 1;
                        } else
                        {
                            col = (right + 11) / 12;
                            col2 = col + 1;
                        }
                        byte tile = GameScreen.tileAt(col, row);
                        byte tile2 = GameScreen.tileAt(col2, row);
                        if (!GameScreen.isPassable(tile) || !GameScreen.isPassable(tile2))
                        {
                            Actor.player.setAnimation(115);
                            interactTarget.setAnimation(0);
                            carriedActor = interactTarget;
                        }
                    }
                    pushOutOf(interactTarget);
                }
                flag = false;
                groundContact = true;
            }
            if (interactTarget == platformBelow)
                interactTarget.bounds[1]--;
        }
        return flag;
    }

    /**
     * True only when neither the player's position nor the point 24 px ahead is blocked, and the
     * tile one pixel past the front edge and one pixel below the feet reads -1.
     */
    private boolean isEdgeAhead()
    {
        int checkX, dir;
        if (hasFlag(1))
        {
            checkX = bounds[0];
            dir = -1;
        } else
        {
            checkX = bounds[2];
            dir = 1;
        }
        if (GameScreen.isBlockedAt(this, x, z) || GameScreen.isBlockedAt(this, x + dir * 12 * 2, z))
            return false;
        byte ground = GameScreen.tileAtPixel(checkX + dir, bounds[3] + 1);
        if (ground == -1)
            return true;
        return false;
    }

    /**
     * Sets per-state velocities before the base physics runs. All values are fixed-point with 8
     * fractional bits; for example, 1280 is 5 px, 1536 is 6 px, 1920 is 7.5 px and 2688 is 10.5 px
     * per frame. Fall tracking for states 8, 10 and 130 is updated here, and the underwater and
     * slowed adjustments run last so they apply to every state.
     */
    private void updateMovement2()
    {
        if (state == 4)
        {
            if (onSlope)
                velocityY = 1920;
            else
                velocityY = 0;
        } else
        if (state == 8 || state == 10)
        {
            if (leftPressed || dpadLeftPressed)
                velocityX = -1280;
            if (rightPressed || dpadRightPressed)
                velocityX = 1280;
            // Only downward travel counts toward the lethal-fall limit, so drifting upward never
            // lowers walkedDistance.
            int rise = fixedZ - lastFallY;
            walkedDistance += rise > 0 ? rise : 0;
            lastFallY = fixedZ;
        } else
        if (state == 130)
        {
            int rise = fixedZ - lastFallY;
            walkedDistance += rise > 0 ? rise : 0;
            lastFallY = fixedZ;
        } else
        if (state == 6)
        {
            // Jump lift: -2150 underwater, -3968 (15.5 px per frame) when jumping out of state 84,
            // -2688 otherwise.
            if (Actor.underwater)
                velocityY = -2150;
            else
            if (prevState == 84)
                velocityY = -3968;
            else
                velocityY = -2688;
            // On a slippery slope the jump direction follows the slope rather than the input.
            if (isOnMount())
            {
                velocityX = GameScreen.slopeFacingLeft[slopeIndex] ? -1280 : 1280;
            } else
            {
                if (leftPressed || dpadLeftPressed)
                    velocityX = -1280;
                else
                if (rightPressed || dpadRightPressed)
                    velocityX = 1280;
                else
                    velocityX = hasFlag(1) ? -1280 : 1280;
            }
        } else
        if (state == 11)
        {
            if (onSlope)
                velocityY = 1920;
            else
                velocityY = 0;
        } else
        if (state == 132)
        {
            if (isOnMount())
            {
                velocityX = hasFlag(1) ? -1152 : 1152;
                velocityY = 1920;
                accelY = 0;
            } else
            if (onSlope)
                velocityY = 1920;
            else
                velocityY = 0;
        } else
        if (state == 36)
        {
            if (!onGround && platformBelow == null)
                accelY = 768;
            else
                velocityX = 0;
            if (Actor.underwater)
            {
                accelY = 0;
                velocityY = 0;
            }
        } else
        if (state == 35)
        {
            if (canMove)
                velocityX = hasFlag(1) ? 768 : -768;
            else
                velocityX = 0;
            if (onSlope)
                velocityY = 1920;
            else
                velocityY = 0;
        } else
        if (state == 23)
        {
            // States 23, 24 and 25 move forward only for their first 2, 2 and 3 frames, and only
            // while nothing is in contact and no ledge is ahead. After that the player holds
            // still.
            if (super.frame < 2 && !groundContact)
            {
                if (canMove && !atLedge)
                    velocityX = hasFlag(1) ? -1536 : 1536;
                else
                    velocityX = 0;
                if (isOnMount())
                {
                    velocityX = hasFlag(1) ? -1152 : 1152;
                    velocityY = 1920;
                    accelY = 0;
                } else
                if (onSlope)
                    velocityY = 1920;
                else
                    velocityY = 0;
            } else
            {
                velocityX = 0;
                velocityY = 0;
            }
        } else
        if (state == 24)
        {
            if (super.frame < 2 && !groundContact)
            {
                if (canMove && !atLedge)
                    velocityX = hasFlag(1) ? -2112 : 2112;
                else
                    velocityX = 0;
                if (isOnMount())
                {
                    velocityX = hasFlag(1) ? -1152 : 1152;
                    velocityY = 1920;
                    accelY = 0;
                } else
                if (onSlope)
                    velocityY = 1920;
                else
                    velocityY = 0;
            } else
            {
                velocityX = 0;
                velocityY = 0;
            }
        } else
        if (state == 25)
        {
            if (super.frame < 3 && !groundContact)
            {
                if (canMove && !atLedge)
                    velocityX = hasFlag(1) ? -1920 : 1920;
                else
                    velocityX = 0;
                if (isOnMount())
                {
                    velocityX = hasFlag(1) ? -1152 : 1152;
                    velocityY = 1920;
                    accelY = 0;
                } else
                if (onSlope)
                    velocityY = 1920;
                else
                    velocityY = 0;
            } else
            {
                velocityX = 0;
                velocityY = 0;
            }
        }
        // Underwater, 384 (1.5 px) of downward speed is added each frame. In state 0 the speed is
        // zeroed first, so the sink rate stays constant there instead of building up.
        if (Actor.underwater)
        {
            if (state == 0)
                velocityY = 0;
            velocityY += 384;
        }
        // Integer division truncates toward zero, so -1280 becomes -640 and 1 becomes 0.
        if (Actor.slowed)
            velocityX /= 2;
    }

    /**
     * Applies state velocities, moves the player through the base class, then fixes up the result.
     * The fix-ups are a one-tile nudge when stuck diagonally while falling, a push out of adjacent
     * solid actors, and clamping to the camera. pushOutOf is kept only when it doesn't leave the
     * player inside a different actor.
     */
    public final void advancePosition()
    {
        updateMovement2();
        int oldX = x;
        int oldZ = z;
        super.advancePosition();
        // stuck while moving diagonally: nudge one tile sideways
        if (oldX == x && oldZ == z && velocityY != 0 && velocityX != 0 && (Actor.player.state == 8 || state == 10))
        {
            // The nudge is 12 px, one tile, in the direction of horizontal travel.
            if (velocityX > 0)
                x+= 12;
            else
                x-= 12;
            setPosition(x, z);
        }
        // Collision is refreshed after the move so that shouldStepOnto and the slope code see the
        // new position.
        refreshCollision();
        if (shouldStepOnto())
        {
            int step;
            // The probe reaches one pixel past the box in the facing direction when the horizontal
            // speed is under one pixel.
            if ((step = velocityX >> 8) == 0)
                step = hasFlag(1) ? -1 : 1;
            Actor ld = findAdjacentPlatform(step, 0);
            if (ld != null)
            {
                int savedX = x;
                int savedZ = z;
                // After the push, the player is re-seated on the slope surface. If the probe then
                // finds a different actor, the old position is restored rather than leaving the
                // player pushed into it.
                pushOutOf(ld);
                if (onSlope)
                {
                    z = GameScreen.slopeZ(slopeIndex, x, z, velocityY);
                    setPosition(x, z);
                }
                Actor ld1 = findAdjacentPlatform(step, 0);
                if (ld1 != null && ld1 != ld)
                    setPosition(savedX, savedZ);
            }
        }
        clampToCamera();
    }

    /**
     * Allows the push-out only when there is no companion, the state is none of the grab, climb,
     * wall, ceiling, push, bar or companion states listed, the player isn't blocking, and the
     * player is not in state 8 with movement disabled. State 8 is also excluded when it follows
     * states 95 or 99.
     */
    private boolean shouldStepOnto()
    {
        if (companion == null && state != 13 && state != 14 && state != 15 && state != 139 && state != 140 && state != 107 && state != 108 && state != 109 && state != 110 && state != 13 && (state != 8 || prevState != 95 && prevState != 99) && (state < 84 || state > 101) && state != 149 && state != 150 && state != 151 && state != 113 && state != 114 && state != 115 && state != 116 && (state < 69 || state > 72) && !isBlocking() && state != 31 && state != 32 && state != 20 && state != 21 && (canMove || state != 8))
            return true;
        return false;
    }

    /**
     * Returns the first active actor of type 2, 40 or 19 with flag 32768 and health left whose
     * box, grown by dx/dy on the side of travel, overlaps the player. Type 40 in states 6–15 and
     * type 2 in state 43 are skipped. Every grown box is put back with updateBounds, whether it
     * matched or not.
     */
    private Actor findAdjacentPlatform(int dx, int dy)
    {
        updateBounds();
        for (int i = 0; i < Actor.activeListCount; i++)
        {
            Actor ld = Actor.activeList[i];
            if (ld.health <= 0 || ld.type != 2 && ld.type != 40 && ld.type != 19 || ld.type == 40 && ld.state >= 6 && ld.state <= 15 || ld.type == 2 && ld.state == 43 || ld.type == 51 || !ld.hasFlag(32768))
                continue;
            if (dx > 0)
                ld.bounds[2] += dx;
            else
                ld.bounds[0] += dx;
            if (dy > 0)
                ld.bounds[3] += dy;
            else
                ld.bounds[1] += dy;
            if (Actor.intersects(bounds, ld.bounds))
            {
                ld.updateBounds();
                return ld;
            }
            ld.updateBounds();
        }

        return null;
    }

    /**
     * Wraps the base setAction and records nextAction for tryAction. Starting a fall or jump
     * resets the fall tracking, except state 8 entered from 10, which keeps the running total.
     * Leaving state 30 switches its screen effect off.
     */
    public final void setAction(int action, int nextAction)
    {
        lastActionId = nextAction;
        super.setAction(action, nextAction);
        if (action == 8 && prevState != 10 || action == 6 || action == 100)
        {
            walkedDistance = 0;
            lastFallY = fixedZ;
        }
        // A jump takes its facing from the input at the moment it starts.
        if (state == 6)
        {
            if (leftPressed || dpadLeftPressed)
                setFlag(1, true);
            if (rightPressed || dpadRightPressed)
                setFlag(1, false);
        }
        if (prevState == 30)
            GameScreen.effectActive = false;
    }

    public final void setAnimation(int anim)
    {
        setAction(anim, -1);
    }

    /**
     * Not in state 30 against type 40. Otherwise true when ld has flag 65536 and its attack box
     * overlaps the player.
     */
    public final boolean canInteractWith(Actor ld)
    {
        if (state == 30 && ld.type == 40)
            return false;
        if (ld.hasFlag(65536) && Actor.intersects(bounds, ld.attackBounds))
            return true;
        return false;
    }

    /**
     * Runs across two calls. The first sets animHold and clears recentlyHit. A later call with
     * flag 16 set clears animHold and ends invulnerability, unless a hit arrived in between.
     */
    private void updateFlinch()
    {
        if (!animHold)
        {
            animHold = true;
            recentlyHit = false;
        } else
        if (hasFlag(16))
        {
            animHold = false;
            if (!recentlyHit)
                invulnerable = false;
        }
    }

    /**
     * Invulnerability lasts 31 frames: the timer counts 1..31 and the flag drops once it exceeds
     * 30.
     */
    private void updateInvulnerability()
    {
        if (invulnerable)
        {
            invulnerableTimer++;
            if (invulnerableTimer > 30)
            {
                invulnerable = false;
                invulnerableTimer = 0;
            }
        }
    }

    /**
     * Saves the fixed position and restores it after drawing, so any movement made while rendering
     * doesn't carry into the next update.
     */
    public final void render(Graphics graphics, int offX, int offY)
    {
        int savedX = fixedX;
        int savedZ = fixedZ;
        super.render(graphics, offX, offY);
        setPositionFixed(savedX, savedZ);
    }

    /**
     * Reads the keys once per frame into fields that all handlers share. leftPressed and
     * rightPressed count both fresh presses and holds, while crouchHeld, attackHeld, jumpHeld and
     * onLadder read only fresh presses. dpadLeftPressed and dpadRightPressed are the held forms of
     * keys 32 and 128.
     */
    private void updateInputFlags()
    {
        leftPressed = GameScreen.isKeyPressed(260) || GameScreen.isKeyHeld(260);
        rightPressed = GameScreen.isKeyPressed(1032) || GameScreen.isKeyHeld(1032);
        // Despite the names, wantsLeft is true when the pressed direction matches the facing and
        // wantsRight when it opposes it. The push and pull states rely on this.
        wantsLeft = hasFlag(1) && leftPressed || !hasFlag(1) && rightPressed;
        wantsRight = hasFlag(1) && rightPressed || !hasFlag(1) && leftPressed;
        crouchHeld = GameScreen.isKeyPressed(225);
        specialHeld = GameScreen.isKeyPressed(4098) || GameScreen.isKeyHeld(4098);
        attackHeld = GameScreen.isKeyPressed(32);
        jumpHeld = GameScreen.isKeyPressed(128);
        dpadLeftPressed = GameScreen.isKeyHeld(32);
        dpadRightPressed = GameScreen.isKeyHeld(128);
        onLadder = GameScreen.isKeyPressed(262656);
        inWater = GameScreen.isKeyHeld(262656) && !Actor.underwater;
    }

    /**
     * Samples the tile 8 px below the feet. On a slope, the slope surface test replaces the tile
     * test.
     */
    private void updateClimbState()
    {
        int py = bounds[3];
        int px = x;
        byte tile = GameScreen.tileAtPixel(px, py + 1 + 7);
        boolean climb = GameScreen.isSolid(tile);
        if (onSlope)
            climb = GameScreen.isOnSlopeSurface(this);
        canClimb = climb && velocityY > 0;
    }

    /**
     * Clears the shake offset and amplitude but not screenShakeTimer, so a running timer restarts
     * the shake at the default ±4 on its next frame.
     */
    public static void resetScreenShake()
    {
        screenShakeBase = 0;
        screenShakeOffset = 0;
        screenShakeAmplitude = 0;
    }

    /**
     * Despite its name, this places the camera target. The offset is normally 20 px ahead of the
     * player and 45 px up; it differs when riding type 8 or 22 actors, is 0 in states 20, 21 and
     * 30, and is replaced by the aim offset while that is non-zero. It also advances the pan blend
     * and the screen shake. A dead player leaves the camera where it is.
     */
    public final void drawCompanion()
    {
        if (health <= 0)
            return;
        GameScreen screen = GloftBEOW.screen;
        int xOff = 20;
        int yOff = -45;
        if (hasFlag(1))
            xOff = -20;
        if (attachedActor != null)
        {
            if (attachedActor.type == 8)
            {
                xOff = 50;
                yOff = -14;
            } else
            if (attachedActor.type == 22)
            {
                xOff = 9;
                yOff = -27;
            }
        }
        if (state == 21 || state == 20)
        {
            xOff = 0;
            yOff = 0;
        }
        if (state == 30)
            xOff = 0;
        if (aimOffsetX != 0 || aimOffsetY != 0)
        {
            screen.setCameraTarget(x + aimOffsetX, z + yOff + aimOffsetY);
        } else
        {
            // Blends from the previous offset. For example, with recoilStartX -20, a target of 20
            // and recoilTimer 15, xOff becomes -20 + 40·15/30 = 0.
            if (recoilTimer > 0)
            {
                int diff = xOff - recoilStartX;
                xOff = recoilStartX + diff * (30 - recoilTimer) / 30;
            }
            screen.setCameraTarget(x + xOff, z + yOff);
        }
        // The pan only advances outside states 0, 5 and 17. At 5 per frame it takes six frames,
        // and storing xOff makes each step start where the last one ended.
        if (recoilTimer > 0 && state != 0 && state != 5 && state != 17)
        {
            recoilTimer -= 5;
            recoilStartX = xOff;
        }
        // The shake alternates sign each frame until the timer reaches 0. On that frame the offset
        // is zeroed and the method returns early.
        if (screenShakeTimer > 0)
        {
            if (--screenShakeTimer == 0)
            {
                screenShakeOffset = 0;
                screenShakeAmplitude = 0;
                return;
            }
            if (GameScreen.frameCounter % 2 > 0)
                screenShakeOffset = screenShakeAmplitude != 0 ? screenShakeAmplitude : 4;
            else
                screenShakeOffset = screenShakeAmplitude != 0 ? -screenShakeAmplitude : -4;
        }
    }

    /**
     * Keeps the player's box inside [levelLeft, cameraX + 132]. The left check runs second and
     * wins if both apply. The top is clamped to levelTop only in state 18.
     */
    private void clampToCamera()
    {
        int newX = x;
        int newZ = z;
        int maxX = GameScreen.cameraX + 132;
        int minX = GameScreen.levelLeft;
        int minY = GameScreen.levelTop;
        if (bounds[2] > maxX)
            newX = x - (bounds[2] - maxX);
        if (bounds[0] < minX)
            newX = x - bounds[0] + minX;
        if (bounds[1] < minY && state == 18)
            newZ = z - bounds[1] + minY;
        setPosition(newX, newZ);
    }

    /**
     * Handles ground attacks, charge moves and companion command states. Most branches move on
     * when flag 16 is set, and many first drop into a fall through tryIdleFallback if the ground
     * is gone. updateFlinch runs at the end on every call.
     */
    private void updateFloorAction()
    {
        // Resets groundContact each frame and sets it again when a hostile within 70 px
        // horizontally and 16 px vertically overlaps the player during states 23–25.
        checkEnemyContact(70, 16);
        if (state == 10)
        {
            if (hasFlag(16))
            {
                setAction(8, 8);
                accelY = 768;
            }
            if (onGround || platformBelow != null)
            {
                // A landing after more than 144 px of fall is fatal. A shorter one returns to
                // idle.
                if (walkedDistance > 36864)
                {
                    health = 0;
                    setAnimation(145);
                } else
                {
                    setAction(0, 0);
                }
            }
        } else
        if (state == 48)
        {
            if (hasFlag(16))
                setAction(17, 17);
        } else
        if (state == 12)
        {
            // States 23–25 chain through tryAction: input during one attack queues the next, and
            // without input the queue holds 0, so the chain ends in idle.
            if (!tryIdleFallback() && hasFlag(16))
                setAction(2, 2);
        } else
        if (state == 23)
        {
            if (!tryIdleFallback())
                tryAction(24, 0);
        } else
        if (state == 24)
        {
            if (!tryIdleFallback())
                tryAction(25, 0);
        } else
        if (state == 25)
        {
            if (!tryIdleFallback() && hasFlag(16))
                setAction(0, 0);
        } else
        if (state == 26)
        {
            // State 27 loops while input 262656 is held (inWater). Releasing it before flag 16
            // drops back to 23, and holding until flag 16 moves on to 28 and then 29.
            if (!tryIdleFallback() && hasFlag(16))
                setAction(27, 28);
        } else
        if (state == 27)
        {
            if (!hasFlag(16))
            {
                if (!inWater)
                    setAction(23, 0);
            } else
            {
                setAction(28, 29);
            }
        } else
        if (state == 28)
        {
            if (!tryIdleFallback() && !inWater)
                setAction(29, 29);
        } else
        if (state == 29)
        {
            int st;
            // Vibrates on frame 4 and shakes ±4 on every later frame until flag 16 ends the state.
            if ((st = super.frame) == 4)
                GameScreen.vibrate(-1);
            if (st > 4)
            {
                if (GameScreen.frameCounter % 2 > 0)
                    screenShakeOffset = 4;
                else
                    screenShakeOffset = -4;
            }
            if (hasFlag(16))
            {
                resetScreenShake();
                setAction(0, 0);
            }
        } else
        if (state == 30)
        {
            // The effect is on only on the first tick of a listed frame and off otherwise. Every
            // exit from the state also switches it off.
            if (GameScreen.contains(super.frame, stepOffsets) && super.frameTime == 0)
                GameScreen.effectActive = true;
            else
                GameScreen.effectActive = false;
            if (tryIdleFallback())
            {
                GameScreen.effectActive = false;
            } else
            if (hasFlag(16))
            {
                GameScreen.effectActive = false;
                setAction(0, 0);
            }
        } else
        if (state == 134)
        {
            // Spawns an effect (type 5) at the player and keeps its slot so that later commands
            // can remove it. The counter is zeroed for the 136 loop count.
            if (hasFlag(16))
            {
                super.counter = 0;
                setAnimation(135);
                effectSlot = Actor.spawnEffect(5, x, z, 0, 26);
            } else
            {
                // With press false, input here only stores 139 or 140 in lastActionId and does not
                // act.
                updateCompanionCommand(false);
            }
        } else
        if (state == 135)
        {
            updateCompanionCommand(true);
        } else
        if (state == 139 || state == 140)
        {
            if (hasFlag(16))
            {
                // State 140 turns the player around when it ends.
                if (state == 140)
                    setFlag(1, !hasFlag(1));
                setAction(0, 0);
            }
        } else
        if (state == 136)
        {
            if (hasFlag(16))
            {
                setAnimation(135);
                // Each finished 136 loop adds to the counter that updateCompanionCommand checks
                // for its finishing move.
                super.counter++;
            }
        } else
        if (state == 137)
        {
            // Frame event 513 emits between 0 and GameScreen.random(0, 6) particles, using the
            // particle index as the first argument.
            if (animation.getFrameEvent(state, super.frame) == 513)
            {
                int count = GameScreen.random(0, 6);
                for (int i = 0; i < count; i++)
                    emitParticle(i, 0, 0);

            }
            if (hasFlag(16))
                setAnimation(0);
        } else
        if (state == 138)
        {
            if (hasFlag(16))
                setAnimation(0);
        } else
        if (state == 133)
        {
            // Drops into a fall with acceleration 1792 (7 px per frame squared).
            if (hasFlag(16))
            {
                setAnimation(8);
                accelY = 1792;
            }
        }
        updateFlinch();
    }

    /**
     * Combo queue for states 23–25. While the animation runs, input 262656 queues action, and a
     * direction pressed with a partner nearby queues 33 (toward the facing) or 31 (away). When
     * flag 16 is set, the queued state plays with nextAction as its own follow-up. With nothing
     * queued, lastActionId still holds the 0 from setAction(23, 0), so the chain returns to idle.
     */
    private void tryAction(int action, int nextAction)
    {
        if (hasFlag(16))
        {
            // 31 plays only when a living nearbyNpc exists, and its react(false) is triggered
            // here. 33 needs the same living NPC. Otherwise both fall back to nextAction.
            if (lastActionId == 31)
            {
                if (!hasCompanionRecall())
                    lastActionId = nextAction;
                else
                    nearbyNpc.react(false);
            }
            if (lastActionId == 33 && !hasCompanionRecall())
                lastActionId = nextAction;
            setAction(lastActionId, nextAction);
        } else
        {
            // Input is not collected while the previous state was 27.
            if (prevState != 27)
            {
                if (onLadder)
                    lastActionId = action;
                if ((leftPressed || rightPressed) && findPartnerNearby())
                {
                    if (hasFlag(1) && leftPressed || !hasFlag(1) && rightPressed)
                        lastActionId = 33;
                    if (hasFlag(1) && rightPressed || !hasFlag(1) && leftPressed)
                        lastActionId = 31;
                }
            }
        }
    }

    /**
     * Orders the companion. Input toward the facing asks for attack 1 (state 139), input away asks
     * for attack 2 (state 140), and both remove the pending effect. Input 262656 plays state 136
     * (attack 3) twice; on the third press counter is 2 and a finisher follows: state 138 with
     * attack 5 if the companion is alive and allows it, otherwise state 137 with attack 4. When
     * press is false, only lastActionId is set.
     */
    private void updateCompanionCommand(boolean press)
    {
        if (leftPressed || rightPressed)
        {
            if (hasFlag(1) && leftPressed || !hasFlag(1) && rightPressed)
            {
                if (companion.canPerform(1))
                {
                    if (press)
                    {
                        if (companion.health <= 0 && companion.type != 40)
                            GameScreen.vibrate(-1);
                        setAction(139, 0);
                        companion.selectAttack(1);
                    } else
                    {
                        lastActionId = 139;
                    }
                }
            } else
            if ((hasFlag(1) && rightPressed || !hasFlag(1) && leftPressed) && companion.canPerform(2))
                if (press)
                {
                    if (companion.type != 40)
                        GameScreen.vibrate(-1);
                    setAction(140, 0);
                    companion.selectAttack(2);
                } else
                {
                    lastActionId = 140;
                }
            // Any directional input removes the effect spawned in state 134, even when the
            // companion refuses the attack.
            if (effectSlot != -1)
            {
                Actor.actors[effectSlot].remove();
                effectSlot = -1;
            }
        } else
        if (onLadder && companion.canPerform(3) && press) {
            
            if (super.counter == 2)
            {
                super.counter = 0;
                if (companion.isAlive() && companion.canPerform(5))
                {
                    setAnimation(138);
                    companion.selectAttack(5);
                } else
                {
                    GameScreen.vibrate(-1);
                    setAnimation(137);
                    companion.selectAttack(4);
                }
                if (effectSlot != -1)
                {
                    Actor.actors[effectSlot].remove();
                    effectSlot = -1;
                }
            } else
            {
                setAnimation(136);
                companion.selectAttack(3);
            }
        }
    }

    /**
     * Ladder and wall-hang states 16–19 and 47. The locals combine fresh presses and holds for six
     * keys, while the *Pressed fields come from updateInputFlags. State 17 hangs or slides, state
     * 18 moves at 768 (3 px) sideways and 864 (3.375 px) vertically, state 19 climbs off, and a
     * press of 262656 in 17 or 18 turns toward a hostile and starts state 48.
     */
    private void updateWallAction()
    {
        int left = GameScreen.isKeyPressed(225) || GameScreen.isKeyHeld(225) ? 1 : 0;
        int attack = GameScreen.isKeyPressed(32) || GameScreen.isKeyHeld(32) ? 1 : 0;
        int jump = GameScreen.isKeyPressed(128) || GameScreen.isKeyHeld(128) ? 1 : 0;
        int grab = GameScreen.isKeyPressed(14338) || GameScreen.isKeyHeld(14338) ? 1 : 0;
        int up = GameScreen.isKeyPressed(2048) || GameScreen.isKeyHeld(2048) ? 1 : 0;
        int down = GameScreen.isKeyPressed(8192) || GameScreen.isKeyHeld(8192) ? 1 : 0;
        if (state == 16)
        {
            if (hasFlag(16))
            {
                setFlag(1, false);
                setAction(17, 17);
                slideActive = false;
            }
        } else
        if (state == 17)
        {
            // Losing Actor.ladderNear in state 17 drops the player into a fall with acceleration
            // 768.
            if (!Actor.ladderNear)
            {
                setAction(8, 8);
                accelY = 768;
                slideActive = false;
            }
            // The slide lasts slideFrames + 1 more frames, or until the player is on the ground.
            if (slideActive)
            {
                if (--slideFrames < 0)
                    slideActive = false;
                if (onGround)
                {
                    setAction(0, 0);
                    slideActive = false;
                }
            } else
            {
                if (leftPressed || rightPressed || grab != 0)
                    setAction(18, 19);
                if (left != 0 && Actor.ladderNear)
                    setAction(18, 19);
            }
        } else
        if (state == 18)
        {
            // Actor.ladderBlocked ends climbing at once, and the return skips the facing and
            // velocity code below.
            if (Actor.ladderBlocked)
            {
                setAction(8, 8);
                accelY = 768;
                return;
            }
            if (!leftPressed && !rightPressed && left == 0 && grab == 0)
                setAction(17, 17);
            if (!Actor.ladderNear && left != 0)
                setAction(17, 17);
            // When the ladder runs out, Actor.ladderTop starts the climb-off state 19. Without
            // ladderTop or ladderContinues, the player falls.
            if (!Actor.ladderNear)
                if (Actor.ladderTop)
                    setAction(19, 19);
                else
                if (!Actor.ladderContinues)
                {
                    setAction(8, 8);
                    accelY = 768;
                }
            if (onGround)
                setAction(0, 0);
        } else
        if (state == 47)
        {
            if (hasFlag(16))
            {
                setFlag(1, false);
                setAnimation(17);
                slideActive = false;
            }
        } else
        if (state == 19)
            if (hasFlag(16))
            {
                setFlag(1, false);
                // Climbing off lifts the player by 8192 fixed units (32 px).
                setPositionFixed(fixedX, fixedZ - 8192);
                setAction(0, 0);
            }
        if (state == 17 || state == 18)
        {
            if (leftPressed)
            {
                setFlag(1, true);
                recoilTimer = 30;
            }
            if (rightPressed)
            {
                setFlag(1, false);
                recoilTimer = 30;
            }
            int cooldown;
            // getCooldown returns 0, so here only onLadder decides.
            if (onLadder && (cooldown = getCooldown()) == 0)
            {
                tryTurnToward(58, 70);
                setAction(48, 48);
            }
        }
        // Velocity is rebuilt from the current input every frame, so releasing the keys stops the
        // player at once.
        if (state == 18)
        {
            velocityY = 0;
            velocityX = 0;
            if (leftPressed || attack != 0 || up != 0)
                velocityX = -768;
            else
            if (rightPressed || jump != 0 || down != 0)
                velocityX = 768;
            if (left != 0)
                velocityY = -864;
            else
            if (grab != 0)
                velocityY = 864;
        } else
        if (state == 17 && slideActive)
            velocityY = 864;
    }

    /**
     * Returns 0 on every call.
     */
    private static int getCooldown()
    {
        return 0;
    }

    /**
     * Ledge states 13–15. In state 13 a crouch press climbs (15) and a special press lets go, with
     * counter 2 blocking an immediate regrab. In state 15 the camera leads by 5 px per frame, and
     * at the end the player is moved 5760 (22.5 px) forward and 7808 (30.5 px) up onto the ledge
     * and the aim offset is cleared.
     */
    private void updateWeaponAction()
    {
        if (state == 13)
        {
            if (crouchHeld)
                setAction(15, 0);
            if (specialHeld)
            {
                setAction(8, 0);
                accelY = 768;
                super.counter = 2;
            }
        } else
        if (state == 14)
        {
            if (hasFlag(16))
                setAction(13, 13);
        } else
        if (state == 15)
        {
            aimOffsetX += hasFlag(1) ? -5 : 5;
            aimOffsetY -= 5;
            if (hasFlag(16))
            {
                aimOffsetX = 0;
                aimOffsetY = 0;
                if (hasFlag(1))
                    setPositionFixed(fixedX - 5760, fixedZ - 7808);
                else
                    setPositionFixed(fixedX + 5760, fixedZ - 7808);
                setAction(0, 0);
            }
        }
    }

    /**
     * Jump and fall states 6–9. The scans fill the Actor ledge, wall, ceiling and rope flags that
     * the grabs below test. Grabs wait until super.counter is below 0, and drop-offs set it to 2.
     * Because the decrement comes first, 2 becomes 1, 0 and then -1, so a regrab is possible on
     * the third frame.
     */
    private void updateNormalMovement()
    {
        scanLedges();
        scanWalls();
        scanCeiling();
        super.counter--;
        // A nearby ladder takes priority over the other grabs unless the fall is already lethal.
        if (Actor.ladderNear && !isFallenTooFar())
        {
            probe(!hasFlag(1), 66, 1);
            setAction(47, 19);
        }
        if (state == 6)
        {
            if (Actor.ropeFound && super.counter < 0)
            {
                alignToRope();
                setPosition(Actor.ropeX, Actor.ropeZ);
                setAnimation(73);
            }
            if (Actor.wallSpotFound && super.counter < 0)
            {
                changeAction(88, -1, 1);
                updateBounds();
                setPosition(x, z - bounds[1] % 12);
            }
            // In state 6 a ledge is grabbed at once unless the jump came from state 13. A bar
            // found by the probe gives state 69, 27 px below the bar.
            if (Actor.ledgeFound && prevState != 13)
            {
                probe(!hasFlag(1), 65, 0);
                if (Actor.barFound)
                {
                    setAnimation(69);
                    setPosition(x, Actor.barZ + 27);
                } else
                {
                    setAction(14, 15);
                    setPosition(x, Actor.ledgeZ);
                }
            } else
            {
                if (leftPressed || dpadLeftPressed)
                    setFlag(1, true);
                if (rightPressed || dpadRightPressed)
                    setFlag(1, false);
            }
            if (onLadder)
            {
                setFlag(128, true);
                setAction(10, 10);
                accelY = 768;
            }
            if (hasFlag(16))
            {
                setFlag(128, true);
                setAction(8, 9);
                accelY = 768;
            }
            // This check also runs in states 8 and 7. The special move costs 10 magic; without
            // enough magic, the 80-frame warning is shown and the rest of the handler is skipped.
            if (GameScreen.isKeyPressed(4098))
            {
                if (currentMagic >= 10)
                {
                    currentMagic -= 10;
                    setAnimation(129);
                    return;
                }
                GameScreen.magicWarningTimer = 80;
                return;
            }
        } else
        if (state == 8)
        {
            // Turning in mid-air refreshes the collision data, so the grab checks below use the
            // new side.
            if ((leftPressed || dpadLeftPressed) && !hasFlag(1) || (rightPressed || dpadRightPressed) && hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
                refreshCollision();
            }
            if (Actor.ropeFound && super.counter < 0)
            {
                alignToRope();
                setPosition(Actor.ropeX, Actor.ropeZ);
                setAnimation(73);
            }
            if (Actor.wallSpotFound && super.counter < 0)
            {
                changeAction(88, -1, 1);
                updateBounds();
                setPosition(x, z - bounds[1] % 12);
            }
            if (Actor.ceilingFound && super.counter < 0)
            {
                // no enemy of type 2 right below the ceiling spot
                boolean safe = true;
                for (int i = 0; i < Actor.activeListCount; i++)
                {
                    Actor ld = Actor.activeList[i];
                    // Any type-2 actor that overlaps horizontally and whose z is less than 200 px
                    // below the player's (including any above) blocks the ceiling grab.
                    if (ld.type != 2 || ld.bounds[0] > bounds[2] || ld.bounds[2] < bounds[0] || ld.z - z >= 200)
                        continue;
                    safe = false;
                    break;
                }

                if (safe)
                {
                    changeAction(95, -1, 1);
                    updateBounds();
                    setPosition(Actor.ceilingX, z - bounds[1] % 12);
                }
            }
            if (Actor.ceilingEdgeFound && super.counter < 0)
            {
                changeAction(99, -1, 3);
                updateBounds();
                setPosition(Actor.ceilingX, z - bounds[3] % 12);
            }
            // In state 8 a ledge grab also needs a non-lethal fall and no platform underfoot. A
            // second probe can still cancel it.
            if (Actor.ledgeFound && !isFallenTooFar() && platformBelow == null)
            {
                probe(!hasFlag(1), 65, 0);
                if (!Actor.ledgeFound)
                    return;
                if (super.counter < 0)
                {
                    if (Actor.barFound)
                    {
                        setAnimation(69);
                        setPosition(x, Actor.barZ + 27);
                    } else
                    {
                        setAction(14, 15);
                        setPosition(x, Actor.ledgeZ);
                    }
                }
            } else
            {
                if (leftPressed || dpadLeftPressed)
                    setFlag(1, true);
                if (rightPressed || dpadRightPressed)
                    setFlag(1, false);
            }
            if (Actor.ledgeAbove)
                setAction(15, 0);
            if (Actor.slideZone && !onGround && !isFallenTooFar())
                setAction(20, 21);
            if (onLadder)
            {
                setFlag(128, true);
                setAction(10, 10);
                accelY = 768;
            }
            // Falling onto solid ground that is close below gives state 9, unless the fall is
            // already lethal.
            if (canClimb && !onGround && state != 14)
            {
                if (walkedDistance > 36864)
                {
                    health = 0;
                    setAnimation(145);
                } else
                {
                    setAction(9, 0);
                    accelY = 768;
                }
            }
            // Landing on a slippery slope starts the slope ride at once. Otherwise the player
            // lands through changeAction into state 9.
            if (onGround || platformBelow != null)
            {
                if (walkedDistance > 36864)
                {
                    health = 0;
                    setAnimation(145);
                } else
                if (isOnMount())
                    startMountJump();
                else
                    changeAction(9, -1, 3);
            }
            // Dropping from ceiling state 95 or 99 onto a type-2 actor starts the 107 sequence
            // with that actor carried, two extra shots and an 8-frame shake.
            if ((prevState == 95 || prevState == 99) && findOverlappingTarget())
            {
                setFlag(128, true);
                setAnimation(107);
                velocityX = 0;
                setPosition(carriedActor.x, z);
                setFlag(1, !carriedActor.hasFlag(1));
                carriedActor.setAnimation(17);
                shotsLeft = 2;
                screenShakeTimer = 8;
                return;
            }
            if (GameScreen.isKeyPressed(4098))
            {
                if (currentMagic >= 10)
                {
                    currentMagic -= 10;
                    setAnimation(129);
                    return;
                }
                GameScreen.magicWarningTimer = 80;
                return;
            }
        } else
        if (state == 9)
        {
            // Once on ground in state 9, all motion stops, and directional input cuts the landing
            // short into idle.
            if (onGround || platformBelow != null)
            {
                accelY = 0;
                velocityX = 0;
                velocityY = 0;
                if (leftPressed || rightPressed)
                    setAnimation(0);
            }
            if (hasFlag(16))
            {
                setAnimation(0);
                return;
            }
        } else
        if (state == 7)
        {
            if (hasFlag(16))
            {
                setFlag(128, true);
                setAction(8, 9);
                accelY = 768;
            }
            if (GameScreen.isKeyPressed(4098))
            {
                if (currentMagic >= 10)
                {
                    currentMagic -= 10;
                    setAnimation(129);
                    return;
                }
                GameScreen.magicWarningTimer = 80;
            }
        }
    }

    /**
     * Magic drop move: 129 rises, 130 falls with acceleration 1792 while invulnerability is held
     * through animHold, and 131 shakes the screen on its frame 1. A landing past the 144 px fall
     * limit kills the player even here.
     */
    private void updateSpecialAction()
    {
        if (state == 129)
        {
            if (hasFlag(16))
            {
                setAnimation(130);
                velocityY = 640;
                accelY = 1792;
                if (!animHold)
                {
                    animHold = true;
                    recentlyHit = false;
                }
            }
        } else
        if (state == 130)
        {
            if (onGround || platformBelow != null)
            {
                if (walkedDistance > 36864)
                {
                    health = 0;
                    setAnimation(145);
                } else
                {
                    GameScreen.vibrate(-1);
                    setAnimation(131);
                }
                animHold = false;
                if (!recentlyHit)
                    invulnerable = false;
            }
        } else
        if (state == 131)
        {
            if (super.frame == 1)
                screenShakeTimer = 5;
            if (hasFlag(16))
                setAnimation(0);
        }
    }

    /**
     * Ground movement states 4, 5, 11 and 132. Losing the ground in any of them starts a fall
     * first.
     */
    private void updateSwimming()
    {
        if (!onGround && platformBelow == null && !onSlope)
        {
            setAction(8, 8);
            accelY = 768;
            return;
        }
        if (state == 4)
        {
            // State 4 stops into 5 when no direction is held or the held direction opposes the
            // facing.
            if (!leftPressed && !rightPressed || rightPressed && hasFlag(1) || leftPressed && !hasFlag(1))
                setAction(5, 0);
            if (crouchHeld || attackHeld || jumpHeld)
                if (Actor.ledgeAbove)
                {
                    setAction(14, 15);
                    setPosition(x, Actor.ledgeZ);
                } else
                {
                    // A jump from here goes through changeAction with 0 when facing left and 2
                    // otherwise. A ledge directly above is grabbed instead.
                    changeAction(6, hasFlag(1) ? 0 : 2, -1);
                }
            if (onLadder)
                setAction(23, 0);
            else
            if (inWater)
                setAction(26, 26);
            if (isOnMount() && specialHeld)
            {
                startMountJump();
                return;
            }
        } else
        if (state == 5)
        {
            if (hasFlag(16))
                setAction(0, 0);
            if (crouchHeld || attackHeld || jumpHeld)
                if (Actor.ledgeAbove)
                {
                    setAction(14, 15);
                    setPosition(x, Actor.ledgeZ);
                } else
                {
                    changeAction(6, hasFlag(1) ? 0 : 2, -1);
                }
            if (specialHeld)
                setAction(1, 2);
            if (onLadder)
            {
                tryTurnToward(70, 16);
                setAction(23, 0);
            } else
            if (inWater)
                setAction(26, 26);
            if (isOnMount() && specialHeld)
            {
                startMountJump();
                return;
            }
        } else
        if (state == 11)
        {
            if (!leftPressed && !rightPressed || rightPressed && hasFlag(1) || leftPressed && !hasFlag(1))
                setAction(2, 2);
            // When state 11 ends with the facing key held, the player moves at 1920 (7.5 px per
            // frame) in state 132.
            if (hasFlag(16) && (GameScreen.isKeyHeld(1032) && !hasFlag(1) || GameScreen.isKeyHeld(260) && hasFlag(1)))
            {
                setAnimation(132);
                velocityX = hasFlag(1) ? -1920 : 1920;
            }
            if (crouchHeld && Actor.crawlSpace)
                setAction(3, 0);
            if (onLadder)
                setAction(12, 12);
        } else
        if (state == 132)
        {
            // In state 132, input 262656 spends 10 magic on a high jump of -7680 (30 px per frame)
            // with acceleration 1792, and shows the warning when magic is short.
            if (onLadder)
            {
                if (currentMagic >= 10)
                {
                    currentMagic -= 10;
                    setAnimation(133);
                    velocityY = -7680;
                    accelY = 1792;
                    return;
                }
                GameScreen.magicWarningTimer = 80;
                return;
            }
            if (hasFlag(16))
            {
                if (GameScreen.isKeyHeld(1032) && !hasFlag(1) || GameScreen.isKeyHeld(260) && hasFlag(1))
                {
                    setAnimation(132);
                    velocityX = hasFlag(1) ? -1920 : 1920;
                    return;
                }
                setAnimation(2);
            }
        }
    }

    /**
     * State 20 leads into state 21 with a fixed downward speed of 1728 (6.75 px per frame). State
     * 21 holds until landing.
     */
    private void updateFallAction()
    {
        if (state == 20)
        {
            if (hasFlag(16))
            {
                setAction(21, 21);
                velocityY = 1728;
            }
        } else
        if (state == 21)
            if (onGround || platformBelow != null)
                setAction(0, 0);
    }

    /**
     * Bar states 69–72. 69 settles into 70. In 70 the player can jump off away from the bar side,
     * pull up (71, at -3840 = 15 px per frame, when Actor.barFound), climb to state 15, or let go.
     * 72 scans for a ledge or rope to catch.
     */
    private void updateDashAction()
    {
        if (state == 69)
        {
            if (hasFlag(16))
                setAnimation(70);
        } else
        if (state == 70)
        {
            // attackHeld facing right or jumpHeld facing left jumps off through state 6.
            if (attackHeld && !hasFlag(1) || jumpHeld && hasFlag(1))
                setAction(6, 8);
            else
            if (crouchHeld)
            {
                if (Actor.barFound)
                {
                    setAnimation(71);
                    velocityY = -3840;
                } else
                {
                    setAnimation(15);
                }
            } else
            if (specialHeld)
            {
                setAction(8, 8);
                accelY = 768;
                super.counter = 2;
            }
        } else
        if (state == 71)
        {
            if (hasFlag(16))
            {
                setFlag(128, true);
                setAnimation(72);
                accelY = 384;
            }
        } else
        if (state == 72)
        {
            // In state 72 a ledge is checked before a rope, and either catch returns at once.
            scanLedges();
            if (Actor.ledgeFound)
            {
                if (Actor.barFound)
                {
                    setAnimation(69);
                    setPosition(x, Actor.barZ + 27);
                } else
                {
                    setAction(14, 15);
                    setPosition(x, Actor.ledgeZ);
                }
                return;
            } else
            if (Actor.ropeFound)
            {
                alignToRope();
                setPosition(Actor.ropeX, Actor.ropeZ);
                setAnimation(73);
                return;
            }
        }
    }

    /**
     * Rope states 73–76. 74 waits for input, 75 swings off at 2304 (9 px per frame) into state 76
     * when Actor.ropeAhead or into a fall otherwise, and 76 catches the next rope once counter is
     * below 0. See the fall-through note in updateState for the extra counter step.
     */
    private void updateSpinAction()
    {
        super.counter--;
        scanLedges();
        if (state == 73)
        {
            if (hasFlag(16))
                setAnimation(74);
        } else
        if (state == 74)
        {
            // Pressing back toward the other side turns the player and rescans ledges for that
            // side.
            if ((leftPressed || attackHeld) && !hasFlag(1) || (rightPressed || jumpHeld) && hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
                scanLedges();
            }
            if (crouchHeld || leftPressed || rightPressed)
                setAnimation(75);
        } else
        if (state == 75)
        {
            if (hasFlag(16))
            {
                setFlag(128, true);
                // counter 2 delays the next rope catch, as with the other drop-offs.
                if (Actor.ropeAhead)
                    setAnimation(76);
                else
                {
                    setAnimation(8);
                    accelY = 768;
                }
                velocityX = hasFlag(1) ? -2304 : 2304;
                super.counter = 2;
            }
        } else
        if (state == 76 && Actor.ropeFound && super.counter < 0)
        {
            setPosition(Actor.ropeX, Actor.ropeZ);
            setAnimation(73);
            return;
        }
    }

    /**
     * Wall states 84–94 and ceiling states 95–101. 84 and 90 are resting states, 85/86 and 91/92
     * move along, and 93/97 and 94/98 turn corners with fixed offsets. 95 and 99 hang from the
     * ceiling. 100 and 101 jump up to catch a ceiling again, and 101 counts the fall toward the
     * 144 px limit.
     */
    private void updateSlideAction()
    {
        super.counter--;
        scanWalls();
        switch (state)
        {
        default:
            break;

        case 84: // 'T'
            // Turning back rescans the walls so that the end and corner flags match the new
            // direction.
            if ((leftPressed || attackHeld || dpadLeftPressed) && !hasFlag(1) || (rightPressed || jumpHeld || dpadRightPressed) && hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
                scanWalls();
            }
            // Moving is blocked at Actor.wallEnd. A corner found ahead plays state 93 at the
            // corner's x.
            if ((leftPressed || rightPressed) && !Actor.wallEnd)
                if (Actor.wallCornerFound)
                {
                    changeAction(93, -1, 1);
                    setPosition(Actor.wallCornerX, z);
                } else
                {
                    setAnimation(86);
                    velocityX = hasFlag(1) ? -1536 : 1536;
                }
            // Jumping off the wall uses the same speeds as a normal jump: 1280 sideways and -2688
            // upward.
            if (attackHeld || jumpHeld)
            {
                setAnimation(6);
                accelY = 768;
                velocityX = hasFlag(1) ? -1280 : 1280;
                velocityY = -2688;
            } else
            if (crouchHeld)
                setAnimation(89);
            else
            if (specialHeld)
            {
                setAnimation(8);
                accelY = 768;
                super.counter = 2;
            }
            break;

        case 85: // 'U'
            // State 85 drops back to 84 when the wall ends, no direction is held, or the held
            // direction opposes the facing.
            if (Actor.wallCornerFound)
            {
                changeAction(93, -1, 1);
                setPosition(Actor.wallCornerX, z);
            } else
            if (Actor.wallEnd || !(leftPressed || rightPressed || dpadLeftPressed || dpadRightPressed) || (rightPressed || dpadRightPressed) && hasFlag(1) || (leftPressed || dpadLeftPressed) && !hasFlag(1))
                setAnimation(84);
            break;

        case 86: // 'V'
            if (Actor.wallCornerFound)
            {
                changeAction(93, -1, 1);
                setPosition(Actor.wallCornerX, z);
            } else
            if (Actor.wallEnd || hasFlag(16))
                setAnimation(84);
            break;

        case 87: // 'W'
            if (hasFlag(16))
            {
                setFlag(128, true);
                setAnimation(8);
                velocityX = hasFlag(1) ? -1280 : 1280;
                accelY = 768;
            }
            break;

        case 88: // 'X'
            if (hasFlag(16))
                setAnimation(84);
            break;

        case 89: // 'Y'
            if (hasFlag(16))
            {
                setAnimation(90);
                // The move to state 90 lifts the player 39 px.
                setPosition(x, z - 39);
            }
            break;

        case 90: // 'Z'
            if ((leftPressed || attackHeld || dpadLeftPressed) && !hasFlag(1) || (rightPressed || jumpHeld || dpadRightPressed) && hasFlag(1))
            {
                setFlag(1, !hasFlag(1));
                scanWalls();
            }
            if ((leftPressed || rightPressed) && !Actor.wallEnd)
                if (Actor.wallCornerFound)
                {
                    setAnimation(97);
                    setPosition(Actor.wallCornerX, z);
                } else
                {
                    setAnimation(92);
                    velocityX = hasFlag(1) ? -1536 : 1536;
                }
            if (attackHeld || jumpHeld)
            {
                setAnimation(6);
                accelY = 768;
                velocityX = hasFlag(1) ? -1280 : 1280;
                velocityY = -2688;
            } else
            if (crouchHeld)
                setAnimation(6);
            else
            if (specialHeld)
            {
                setAnimation(8);
                accelY = 768;
                super.counter = 2;
            }
            break;

        case 91: // '['
            if (Actor.wallCornerFound)
            {
                setAnimation(97);
                setPosition(Actor.wallCornerX, z);
            } else
            if (Actor.wallEnd || !(leftPressed || rightPressed || dpadLeftPressed || dpadRightPressed) || (rightPressed || dpadRightPressed) && hasFlag(1) || (leftPressed || dpadLeftPressed) && !hasFlag(1))
                setAnimation(90);
            break;

        case 92: // '\\'
            if (Actor.wallCornerFound)
            {
                changeAction(97, -1, 3);
                setPosition(Actor.wallCornerX, z);
            } else
            if (Actor.wallEnd || hasFlag(16))
                setAnimation(90);
            break;

        case 93: // ']'
            if (hasFlag(16))
            {
                setAnimation(95);
                // Corner moves shift the player 24 px (93), 18 px (94 and 98) or 23 px (97) in the
                // facing direction.
                setPosition(x + (hasFlag(1) ? -24 : 24), z);
            }
            break;

        case 94: // '^'
            if (hasFlag(16))
            {
                setAnimation(84);
                setPosition(x + (hasFlag(1) ? -18 : 18), z);
            }
            break;

        case 95: // '_'
            if (leftPressed && !hasFlag(1) || rightPressed && hasFlag(1))
                setFlag(1, !hasFlag(1));
            // The ceiling edge is rescanned after a possible turn, so Actor.ceilingTurnFound
            // refers to the new direction.
            scanCeilingEdge();
            if ((leftPressed || rightPressed) && Actor.ceilingTurnFound)
                changeAction(94, -1, 1);
            if (crouchHeld)
                setAnimation(96);
            if (specialHeld)
            {
                setAnimation(8);
                accelY = 768;
                super.counter = 2;
            }
            break;

        case 96: // '`'
            if (hasFlag(16))
            {
                setAnimation(99);
                // Snaps to the 12 px grid after lifting by 28 px. For example, z 130 gives 102,
                // which rounds down to 96.
                int py = z - 28;
                setPosition(x, py - py % 12);
            }
            break;

        case 97: // 'a'
            if (hasFlag(16))
            {
                setAnimation(99);
                setPosition(x + (hasFlag(1) ? -23 : 23), z);
            }
            break;

        case 98: // 'b'
            if (hasFlag(16))
            {
                setAnimation(90);
                setPosition(x + (hasFlag(1) ? -18 : 18), z);
            }
            break;

        case 99: // 'c'
            if (leftPressed && !hasFlag(1) || rightPressed && hasFlag(1))
                setFlag(1, !hasFlag(1));
            scanCeilingEdge();
            if ((leftPressed || rightPressed) && Actor.ceilingTurnFound)
                changeAction(98, -1, 3);
            // Crouch in state 99 jumps upward through state 100, with counter 2 delaying the
            // catch.
            if (crouchHeld)
            {
                setAnimation(100);
                super.counter = 2;
            }
            if (specialHeld)
            {
                setAnimation(8);
                accelY = 768;
                super.counter = 2;
            }
            break;

        case 100: // 'd'
            if (hasFlag(16))
            {
                setAnimation(101);
                // Jumps at -2944 (11.5 px per frame) with acceleration 1024.
                velocityY = -2944;
                accelY = 1024;
            }
            break;

        case 101: // 'e'
            scanCeiling();
            if (Actor.ceilingFound)
            {
                changeAction(95, -1, 1);
                updateBounds();
                setPosition(x, z - bounds[1] % 12);
            }
            if (Actor.ceilingEdgeFound && super.counter < 0)
            {
                changeAction(99, -1, 3);
                updateBounds();
                setPosition(x, z - bounds[3] % 12);
            }
            // Same downward-only accumulation as updateMovement2. Here a lethal landing is caught
            // directly, since this state isn't handled there.
            int rise = fixedZ - lastFallY;
            walkedDistance += rise > 0 ? rise : 0;
            lastFallY = fixedZ;
            if ((onGround || platformBelow != null) && walkedDistance > 36864)
            {
                health = 0;
                setAnimation(145);
            }
            break;
        }
    }

    /**
     * True only on a slippery slope, and never straight after state 53, so a finished slide
     * doesn't restart at once.
     */
    private boolean isOnMount()
    {
        if (slopeIndex == -1 || prevState == 53)
            return false;
        if (onSlope && GameScreen.slopeSlippery[slopeIndex])
            return true;
        return false;
    }

    /**
     * Slides down the slope in its own direction at 1152 (4.5 px per frame) sideways and 1920
     * down, with no gravity.
     */
    private void startMountJump()
    {
        setFlag(1, GameScreen.slopeFacingLeft[slopeIndex]);
        setAnimation(53);
        velocityX = hasFlag(1) ? -1152 : 1152;
        velocityY = 1920;
        accelY = 0;
    }

    /**
     * State 53 holds while on a slope. Leaving it sets flag 128 and falls, and a jump key starts
     * state 6.
     */
    private void updateCrouch()
    {
        if (!onSlope)
        {
            setFlag(128, true);
            setAction(8, 8);
        }
        if (crouchHeld || attackHeld || jumpHeld)
            setAction(6, 8);
    }

    /**
     * States 1–3. Losing the ground starts a fall, but unlike tryIdleFallback the handler then
     * carries on.
     */
    private void updateCrawl()
    {
        if (!onGround && platformBelow == null && !onSlope)
        {
            setAction(8, 8);
            accelY = 768;
        }
        if (state == 1)
        {
            if (hasFlag(16))
                setAction(2, 2);
        } else
        if (state == 2)
        {
            if (tryIdleFallback())
                return;
            // Input matching the facing moves in state 11 at 576 (2.25 px per frame). The opposite
            // key only turns, crouch enters state 3 where Actor.crawlSpace allows, and special
            // starts the faster state 132.
            if (leftPressed && hasFlag(1) || rightPressed && !hasFlag(1))
            {
                setAction(11, 11);
                velocityX = hasFlag(1) ? -576 : 576;
                accelX = 0;
                accelY = 0;
            } else
            if (leftPressed || rightPressed)
                setFlag(1, !hasFlag(1));
            else
            if (crouchHeld && Actor.crawlSpace)
                setAction(3, 0);
            else
            if (specialHeld)
            {
                setAnimation(132);
                velocityX = hasFlag(1) ? -1920 : 1920;
            }
            if (onLadder)
            {
                tryTurnToward(58, 16);
                setAction(12, 12);
            }
        } else
        if (state == 3)
            if (hasFlag(16))
                setAction(0, 0);
    }

    /**
     * Starts a fall with acceleration 768 and returns true when there is no ground, platform or
     * slope underfoot. Callers then skip the rest of their logic.
     */
    private boolean tryIdleFallback()
    {
        if (!onGround && platformBelow == null && !onSlope)
        {
            setAction(8, 8);
            accelY = 768;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Idle (state 0). Directions walk or turn (a turn starts the camera pan), the jump keys start
     * a ladder or a jump, special enters state 1, 262656 enters attack 23 or charge 26, and two
     * magic moves are offered. Several checks run in sequence, so a later setAction in the same
     * frame replaces an earlier one.
     */
    private void updateIdle()
    {
        if (tryIdleFallback())
            return;
        if (state == 0)
        {
            if (leftPressed && hasFlag(1) || rightPressed && !hasFlag(1))
            {
                setAction(4, 4);
                velocityX = hasFlag(1) ? -1536 : 1536;
                accelX = 0;
                accelY = 0;
            } else
            if (leftPressed || rightPressed)
            {
                setFlag(1, !hasFlag(1));
                recoilTimer = 30;
            }
            // Actor.ladderNear turns a jump into state 16, the move onto the ladder.
            if (crouchHeld || attackHeld || jumpHeld)
            {
                if (Actor.ladderNear)
                {
                    setAction(16, 16);
                } else
                {
                    changeAction(6, hasFlag(1) ? 0 : 2, -1);
                    if (isOnMount())
                        setFlag(1, GameScreen.slopeFacingLeft[slopeIndex]);
                }
            } else
            if (specialHeld)
                setAction(1, 2);
            if (onLadder)
            {
                tryTurnToward(70, 16);
                setAction(23, 0);
            } else
            if (inWater)
                setAction(26, 26);
            // The tapped key costs 20 magic and starts state 30. It needs the player not to be
            // underwater and the tile 24 px below the feet not to read 1.
            if (GameScreen.isKeyTapped(16) && !Actor.underwater && GameScreen.tileAtPixel(x, bounds[3] + 24) != 1)
                if (currentMagic >= 20)
                {
                    currentMagic -= 20;
                    setAction(30, 0);
                } else
                {
                    GameScreen.magicWarningTimer = 80;
                }
            // The 16384 key costs 10 magic and starts the throw in state 160. It returns so that
            // the mount check below can't replace it.
            if (GameScreen.isKeyPressed(16384))
                if (currentMagic >= 10)
                {
                    currentMagic -= 10;
                    setAnimation(160);
                    return;
                } else
                {
                    GameScreen.magicWarningTimer = 80;
                }
            if (isOnMount() && specialHeld)
                startMountJump();
        }
    }

    /**
     * Partner states 31–34. Without a nearbyNpc the player goes straight to idle. State 31 turns
     * around into 32, and state 33 triggers react(true) on the NPC when it ends.
     */
    private void updateCompanionTalk()
    {
        if (nearbyNpc == null)
        {
            setAnimation(0);
            return;
        }
        if (state == 31)
        {
            if (hasFlag(16))
            {
                setAction(32, 32);
                setFlag(1, !hasFlag(1));
            }
        } else
        if (state == 32)
        {
            if (hasFlag(16))
                setAction(0, 0);
        } else
        if (state == 33)
        {
            if (hasFlag(16))
            {
                nearbyNpc.react(true);
                setAction(34, 34);
            }
        } else
        if (state == 34 && hasFlag(16))
            setAction(0, 0);
    }

    /**
     * Hurt and death states. State 36 flashes every other frame and, once flag 16 is set, returns
     * to the ladder slide, to a fall or to idle. States 35 and 37 just end. State 144 waits for
     * landing, and 145 or 68 end in the death hand-off.
     */
    private void updateRespawn()
    {
        if (state == 36)
        {
            GameScreen.flashPlayer = false;
            if (GameScreen.frameCounter % 2 == 0)
                GameScreen.flashPlayer = true;
            if (onSlope && onGround)
            {
                accelY = 0;
                velocityY = 0;
            }
            if (hasFlag(16))
            {
                GameScreen.flashPlayer = false;
                // A hit taken on a ladder returns to state 17 with a 2-frame slide.
                if (prevState == 18 || prevState == 17)
                {
                    slideActive = true;
                    slideFrames = 2;
                    setAction(17, 17);
                } else
                if (!onGround && platformBelow == null)
                {
                    setAction(8, 8);
                    accelY = 768;
                } else
                {
                    setAction(0, 0);
                }
            }
        } else
        if (state == 35 || state == 37)
        {
            if (hasFlag(16))
                setAction(0, 0);
        } else
        if (state == 144)
        {
            // An airborne death switches to the grounded death state on landing.
            if (onGround || platformBelow != null)
                setAnimation(145);
        } else
        if (state == 145 || state == 68)
            if (hasFlag(16))
            {
                velocityX = 0;
                velocityY = 0;
                accelX = 0;
                accelY = 0;
                // Stops all motion before handing over, then switches the game to screen state 5.
                GameScreen.onPlayerDeath();
                GameScreen.nextState = 5;
                GameScreen.changeState();
            }
    }

    /**
     * States 38–40 and 50–52. In 38 each press of 262656 keeps the player in the state for 4 more
     * frames; without presses, climbTimer runs out and state 40 follows. 50 hands control to the
     * carried actor, 51 shows its gauge as animation frames, and 52 ends.
     */
    private void updateHangAction()
    {
        if (state == 38)
        {
            if (hasFlag(16))
                setAnimation(38);
            // The countdown runs every frame, so the presses must come at least every 5 frames.
            if (--climbTimer < 0)
                setAction(40, 40);
            if (GameScreen.isKeyPressed(262656))
                climbTimer = 4;
        } else
        if (state == 39)
        {
            if (hasFlag(16))
                setAnimation(40);
        } else
        if (state == 40)
        {
            if (GameScreen.isKeyPressed(262656))
            {
                setAnimation(38);
                climbTimer = 4;
            } else
            if (GameScreen.isKeyPressed(5455))
                setAction(0, 0);
        } else
        if (state == 50)
        {
            if (hasFlag(16))
            {
                // From here until a hit clears it, pendingReturn stops updateState's refresh. The
                // carried actor's animation comes from its params[5].
                pendingReturn = true;
                setAnimation(51);
                carriedActor.setAnimation(carriedActor.params[5]);
            }
        } else
        if (state == 51)
        {
            // animation frame follows the carried actor's gauge
            super.frame = carriedActor.gauge * animation.frameCount(state) / carriedActor.params[1];
            // Example: gauge 50, params[1] 100 and a 8-frame animation give frame 4.
            setFrame(super.frame, false);
        } else
        if (state == 52 && hasFlag(16))
            setAction(0, 0);
    }

    /**
     * True in states 38, 39 and 40.
     */
    public final boolean isHanging()
    {
        boolean hanging;
        return hanging = state == 38 || state == 39 || state == 40;
    }

    /**
     * Despite the name, true only in states 38 and 51.
     */
    public final boolean isHangingOrSwimming()
    {
        if (state != 38 && state != 51)
            return false;
        return true;
    }

    /**
     * Accepts only from states 0, 22, 23, 24 or 25 and only with action 0. The player then enters
     * state 39, takes ld's facing and stands 19 px behind it.
     */
    public final boolean latchOn(Actor ld, int action)
    {
        if (state != 0 && state != 23 && state != 24 && state != 25 && state != 22)
            return false;
        if (action == 0)
        {
            setAction(39, 39);
            setFlag(1, ld.hasFlag(1));
            setPosition(ld.x + (hasFlag(1) ? 19 : -19), z);
            return true;
        }
        return false;
    }

    /**
     * Choice 2 returns the player to idle; other choices change nothing here.
     */
    public final void onDialogChoice(int choice)
    {
        if (choice == 2)
            setAction(0, 0);
    }

    /**
     * States 77–79. 77 spawns an effect 120 px above the player. In 78, presses of 262656 fill the
     * carried actor's gauge by 16; once changeGauge reports true, the actor becomes nearbyNpc and
     * Actor.boundActor and state 79 follows. Without presses the gauge drains by 3 per frame.
     */
    private void updateTalkAction()
    {
        switch (state)
        {
        case 77: // 'M'
            if (hasFlag(16))
            {
                setAnimation(78);
                effectSlot = Actor.spawnEffect(5, x + 0, z - 120, 0, 17);
            }
            break;

        case 78: // 'N'
            if (GameScreen.isKeyPressed(262656))
            {
                super.counter = 0;
                if (carriedActor.changeGauge(16, 100))
                {
                    if (effectSlot != -1)
                    {
                        Actor.actors[effectSlot].remove();
                        effectSlot = -1;
                    }
                    setAnimation(79);
                    carriedActor.setAnimation(13);
                    carriedActor.setFlag(512, false);
                    nearbyNpc = carriedActor;
                    Actor.boundActor = carriedActor;
                    carriedActor = null;
                }
            } else
            {
                // Once the gauge sits at 0 for more than 8 frames, damage equal to current health
                // is queued, which addDamage scales further by difficulty.
                carriedActor.changeGauge(-3, 100);
                if (carriedActor.gauge == 0)
                {
                    super.counter++;
                    if (super.counter > 8)
                    {
                        super.counter = 0;
                        boolean left = carriedActor.fixedX - fixedX < 0;
                        addDamage(health, left);
                        carriedActor.setAnimation(16);
                    }
                }
            }
            break;

        case 79: // 'O'
            if (hasFlag(16))
                setAnimation(0);
            break;
        }
    }

    /**
     * Carry sequence states 55–67. In 55 presses start state 56, while a direction or an empty
     * gauge lets go. 56 needs presses to fill the gauge by 17 and lift the actor (61); without
     * presses for more than 8 frames it falls back to 55. 61–65 carry the actor, keeping it at the
     * player's position, turning it with them and throwing it from state 64.
     */
    private void updateEnterAction()
    {
        switch (state)
        {
        case 55: // '7'
            if (GameScreen.isKeyPressed(262656))
            {
                setAnimation(56);
                carriedActor.setAnimation(1);
            } else
            {
                carriedActor.changeGauge(-3, 100);
                if (leftPressed || rightPressed || carriedActor.gauge == 0)
                {
                    carriedActor.gauge = 0;
                    setAnimation(0);
                    carriedActor.setAnimation(0);
                    carriedActor.setFlag(512, false);
                }
            }
            break;

        case 56: // '8'
            if (GameScreen.isKeyPressed(262656))
            {
                if (carriedActor.changeGauge(17, 100))
                {
                    setAnimation(61);
                    carriedActor.setFlag(4096, true);
                    carriedActor.setFlag(1, hasFlag(1));
                    carriedActor.setAnimation(2);
                    carriedActor.setFlag(512, false);
                    screenShakeTimer = 5;
                }
            } else
            {
                super.counter++;
                if (super.counter > 8)
                {
                    super.counter = 0;
                    setAnimation(55);
                    carriedActor.setAnimation(0);
                }
            }
            // In state 56 the gauge also loses 1 every frame, so each press adds 16 net.
            carriedActor.changeGauge(-1, 100);
            break;

        case 61: // '='
            if (hasFlag(16))
            {
                carriedActor.setPosition(x, z);
                setAnimation(63);
                carriedActor.setAnimation(3);
            }
            break;

        case 62: // '>'
            if (!leftPressed && !rightPressed)
            {
                setAnimation(63);
                carriedActor.setAnimation(3);
                carriedActor.velocityX = 0;
            }
            // The carried actor follows the player every frame while walking.
            carriedActor.setPosition(x, z);
            break;

        case 63: // '?'
            if (leftPressed && hasFlag(1) || rightPressed && !hasFlag(1))
            {
                setAnimation(62);
                carriedActor.setAnimation(4);
                carriedActor.setPosition(x, z);
                velocityX = hasFlag(1) ? -1536 : 1536;
                accelX = 0;
                accelY = 0;
            } else
            if (leftPressed || rightPressed)
            {
                setFlag(1, !hasFlag(1));
                carriedActor.setFlag(1, hasFlag(1));
            }
            if (onLadder)
            {
                setAnimation(64);
                carriedActor.setAnimation(5);
            }
            break;

        case 64: // '@'
            // A press during state 64 is stored in flag 256. When the state ends, the flag decides
            // between the throw (65) and going back to carrying (63).
            if (!hasFlag(256) && onLadder)
                setFlag(256, true);
            if (hasFlag(16))
                if (hasFlag(256))
                {
                    setFlag(256, false);
                    setAnimation(65);
                    carriedActor.setAnimation(9);
                } else
                {
                    setAnimation(63);
                }
            break;

        case 65: // 'A'
        case 67: // 'C'
            if (hasFlag(16))
                setAnimation(63);
            break;
        }
    }

    /**
     * Turns toward ld and returns true when ld is within 24 px vertically and under 20 px
     * horizontally. Otherwise it returns false and leaves the facing alone.
     */
    public final boolean faceIfNear(Actor ld)
    {
        int dy;
        if ((dy = Math.abs(ld.z - z)) > 24)
            return false;
        int dx;
        if ((dx = Math.abs(ld.x - x)) < 20)
        {
            if (hasFlag(1) && ld.x > x || !hasFlag(1) && ld.x < x)
                setFlag(1, !hasFlag(1));
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * States 80–83. 81 waits: 262656 plays 82 and sets the carried actor to 18, while crouch jumps
     * away and drops it. State 83 releases it when it ends. updateFlinch runs in 82.
     */
    private void updateChat()
    {
        switch (state)
        {
        default:
            break;

        case 80: // 'P'
            if (hasFlag(16))
                setAnimation(81);
            break;

        case 81: // 'Q'
            if (onLadder)
            {
                setAnimation(82);
                carriedActor.setAnimation(18);
            } else
            if (crouchHeld)
            {
                setAnimation(6);
                carriedActor = null;
            }
            break;

        case 82: // 'R'
            if (hasFlag(16))
                setAnimation(81);
            updateFlinch();
            break;

        case 83: // 'S'
            if (hasFlag(16))
            {
                setAnimation(0);
                carriedActor = null;
            }
            break;
        }
    }

    /**
     * Bounce states 103–106. 103 launches and sets GameScreen.bounceState to 1. In 104 the player
     * waits for landing (106, 6-frame shake) or for movement to become impossible (105, 8-frame
     * shake, then a fall with acceleration 1792). bounceState goes back to 0 in both cases.
     */
    private void updateBounce()
    {
        switch (state)
        {
        default:
            break;

        case 103: // 'g'
            if (hasFlag(16))
            {
                setFlag(128, true);
                setAnimation(104);
                GameScreen.bounceState = 1;
            }
            break;

        case 104: // 'h'
            if (onGround || platformBelow != null)
            {
                GameScreen.bounceState = 0;
                changeAction(106, -1, 3);
                screenShakeTimer = 6;
            } else
            if (!canMove)
            {
                GameScreen.bounceState = 0;
                setAnimation(105);
                screenShakeTimer = 8;
            }
            break;

        case 105: // 'i'
            if (hasFlag(16))
            {
                setAnimation(8);
                accelY = 1792;
            }
            break;

        case 106: // 'j'
            if (hasFlag(16))
                changeAction(0, -1, 3);
            break;
        }
    }

    /**
     * Rides actor in state 49 with the given facing. Flag 1024 makes updateState skip normal
     * movement until detachFrom.
     */
    public final boolean attachTo(Actor actor, boolean flag)
    {
        attachedActor = actor;
        setFlag(1024, true);
        setAction(49, 49);
        setFlag(1, flag);
        return true;
    }

    /**
     * Only the actor being ridden can end the ride. The player's facing is reversed and the given
     * action starts. Action 8 adds gravity 768, and action 7 launches at -1920 up and 2112 right
     * whatever the facing.
     */
    public final void detachFrom(Actor ld, int action)
    {
        if (attachedActor == ld)
        {
            setFlag(1024, false);
            attachedActor = null;
            accelX = 0;
            velocityX = 0;
            accelY = 0;
            velocityY = 0;
            setFlag(1, !hasFlag(1));
            setAction(action, action);
            if (action == 8)
            {
                accelY = 768;
                return;
            }
            if (action == 7)
            {
                velocityY = -1920;
                velocityX = 2112;
            }
        }
    }

    /**
     * Push and pull states with carriedActor. 113 pushes at 640 (2.5 px per frame) and moves on to
     * 114 at 1536 after more than 10 frames. 115 waits. 116 pulls at 512 toward the player. Each
     * state calls updateCarried so the player stays outside the actor's box.
     */
    private void updatePushAction()
    {
        switch (state)
        {
        default:
            break;

        case 113: // 'q'
            carriedActor.velocityX = hasFlag(1) ? -640 : 640;
            super.counter++;
            if (super.counter > 10)
            {
                super.counter = 0;
                setAnimation(114);
                carriedActor.setAnimation(8);
            }
            // Input matching the facing keeps pushing. Releasing it goes back to waiting (115).
            if (wantsLeft)
            {
                updateCarried();
                return;
            }
            super.counter = 0;
            setAnimation(115);
            carriedActor.setAnimation(0);
            updateCarried();
            break;

        case 114: // 'r'
            carriedActor.velocityX = hasFlag(1) ? -1536 : 1536;
            if (!wantsLeft)
            {
                setAnimation(0);
                // On release the actor slows by a sixteenth of its speed per frame. For example,
                // 1536 gives -96 per frame and stops it in 16 frames.
                carriedActor.accelX = -(carriedActor.velocityX >> 4);
                carriedActor = null;
            }
            updateCarried();
            break;

        case 115: // 's'
            // Pushing resumes only if the actor isn't blocked. Pulling needs no type-34 actor to
            // be inside the player's box.
            if (wantsLeft && !carriedActor.isBlocked())
            {
                setAnimation(113);
                carriedActor.setAnimation(7);
                super.counter = 0;
            } else
            if (wantsRight && Actor.player.isClearAbove())
            {
                setAnimation(116);
                carriedActor.setAnimation(7);
            } else
            if (onLadder || crouchHeld)
            {
                // The tile sample comes from the last sampleTiles call. The player can't leave the
                // push when the leave input is given while that tile is non-passable.
                byte b1 = Actor.tileSamples[5];
                boolean flag = GameScreen.isKeyPressed(hasFlag(1) ? 128 : 32);
                if (!flag)
                    if (crouchHeld && hasFlag(1))
                        flag = rightPressed;
                    else
                        flag = leftPressed;
                if ((onLadder || flag) && !GameScreen.isPassable(b1))
                    return;
                super.counter = 0;
                setAnimation(crouchHeld ? 6 : 0);
                carriedActor.setAnimation(0);
                carriedActor = null;
            }
            updateCarried();
            break;

        case 116: // 't'
            carriedActor.velocityX = hasFlag(1) ? 512 : -512;
            if (!wantsRight || !Actor.player.isClearAbove())
            {
                setAnimation(115);
                carriedActor.setAnimation(0);
            }
            // Reaching either end actor of the current slope stops the pull and releases the
            // actor.
            if (touchesSlopeEnd())
            {
                setAnimation(0);
                carriedActor.setAnimation(0);
                carriedActor.velocityX = 0;
                carriedActor = null;
            }
            updateCarried();
            break;

        case 125: // '}'
            if (hasFlag(16))
                setAnimation(0);
            break;
        }
    }

    /**
     * False when any type-34 actor without flag 4096 has its position inside the player's box.
     */
    private boolean isClearAbove()
    {
        updateBounds();
        for (int i = 0; i < Actor.drawCount; i++)
        {
            Actor ld = Actor.drawList[i];
            if (ld.type == 34 && !ld.hasFlag(4096) && Actor.containsPoint(bounds, ld.x, ld.z))
                return false;
        }

        return true;
    }

    /**
     * Pushing out of the carried actor keeps the two boxes from overlapping while pushing or
     * pulling.
     */
    private void updateCarried()
    {
        if (carriedActor == null)
            return;
        pushOutOf(carriedActor);
    }

    /**
     * Only releases when the carried actor is also Actor.grabbedActor, and leaves it decelerating
     * by a sixteenth of its speed per frame.
     */
    private static void releaseCarried()
    {
        if (carriedActor == null || carriedActor != Actor.grabbedActor)
        {
            return;
        } else
        {
            carriedActor.accelX = -(carriedActor.velocityX >> 4);
            // When the sixteenth rounds to 0 (positive speeds under 16), the whole speed is
            // cancelled, so it stops after one frame. Negative speeds shift to at least -1 and get
            // a non-zero decay anyway.
            if (carriedActor.velocityX != 0 && carriedActor.accelX == 0)
                carriedActor.accelX = -carriedActor.velocityX;
            carriedActor = null;
            return;
        }
    }

    /**
     * Checks the two end actors stored for the current slope. Either may be null, and there is no
     * result without a slope.
     */
    private boolean touchesSlopeEnd()
    {
        if (slopeIndex < 0)
            return false;
        Actor ld;
        if ((ld = GameScreen.slopeEnds[slopeIndex][0]) != null)
        {
            ld.updateHitBounds();
            if (Actor.intersects(ld.hitBounds, bounds))
                return true;
        }
        if ((ld = GameScreen.slopeEnds[slopeIndex][1]) != null)
        {
            ld.updateHitBounds();
            if (Actor.intersects(ld.hitBounds, bounds))
                return true;
        }
        return false;
    }

    /**
     * States 152–156. 152 waits for 262656 to play 153, which returns to 152. In 154 the required
     * direction depends on whether the effect actor is in state 8 (left) or not (right). 155 falls
     * with acceleration 1792, and 156 queues 5 damage on every grounded frame.
     */
    private void updateWarpAction()
    {
        switch (state)
        {
        default:
            break;

        case 152: // '\230'
            if (onLadder)
            {
                setAnimation(153);
                carriedActor.setAnimation(18);
            }
            break;

        case 153: // '\231'
            if (hasFlag(16))
                setAnimation(152);
            updateFlinch();
            break;

        case 154: // '\232'
            boolean pressed;
            // A matching press sets flag 256 on the carried actor and removes the effect. The
            // effectSlot check keeps it from running again.
            if (effectSlot >= 0 && (pressed = Actor.actors[effectSlot].state == 8 ? leftPressed : rightPressed))
            {
                carriedActor.setFlag(256, true);
                Actor.actors[effectSlot].remove();
                effectSlot = -1;
            }
            break;

        case 155: // '\233'
            if (hasFlag(16))
            {
                setAnimation(156);
                accelY = 1792;
            }
            break;

        case 156: // '\234'
            if (onGround || platformBelow != null)
                addDamage(5, false);
            break;
        }
    }

    /**
     * Shot sequence 107–110 on the carried target. 107 opens an 80-frame window in state 108,
     * where each 262656 press plays a shot (109, which reopens the window) while shotsLeft lasts
     * and then the finisher 110 with a shake. When the window runs out, both actors return to
     * state 0.
     */
    private void updateFallingEffect()
    {
        super.counter--;
        switch (state)
        {
        default:
            break;

        case 107: // 'k'
            if (hasFlag(16))
            {
                setAnimation(108);
                super.counter = 80;
            }
            break;

        case 108: // 'l'
            if (onLadder && super.counter >= 0)
            {
                if (shotsLeft > 0)
                {
                    setAnimation(109);
                    shotsLeft--;
                } else
                {
                    setAnimation(110);
                    screenShakeTimer = 8;
                }
            }
            // Because the counter drops every frame, no press within 80 frames ends the sequence.
            if (super.counter < 0)
            {
                setAnimation(0);
                carriedActor.setAnimation(0);
            }
            break;

        case 109: // 'm'
            if (hasFlag(16))
            {
                setAnimation(108);
                super.counter = 80;
            }
            break;

        case 110: // 'n'
            if (hasFlag(16))
            {
                setAnimation(0);
                super.counter = -1;
            }
            break;
        }
    }

    /**
     * Picks the first active type-2 actor overlapping the player as carriedActor. Otherwise
     * carriedActor is cleared, so a failed search also drops any earlier carried actor.
     */
    private boolean findOverlappingTarget()
    {
        for (int i = 0; i < Actor.activeListCount; i++)
        {
            Actor ld = Actor.activeList[i];
            if (ld.type == 2 && Actor.intersects(ld.bounds, bounds))
            {
                carriedActor = ld;
                return true;
            }
        }

        carriedActor = null;
        return false;
    }

    /**
     * Returns how much damage attacker takes from the player's attack box, the box of nearbyNpc or
     * the box of attachedActor, checked in that order. Flag 2048 on the attacker records whether
     * the player is to its left.
     */
    public final int getDamageFor(Actor attacker)
    {
        attacker.setFlag(2048, x - attacker.x < 0);
        if (hasFlag(65536) && Actor.intersects(attacker.bounds, super.attackBounds))
            switch (state)
            {
            // The finishing shot deals the carried target's whole remaining health.
            case 110: // 'n'
                return carriedActor.health;

            case 64: // '@'
            case 65: // 'A'
                return 70;

            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 47: // '/'
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 11: // '\013'
                // In these movement and ladder states, hostile attackers take nothing unless the
                // player is riding. Non-hostile ones and riders fall through to four times damage;
                // for example, the default damage of 10 gives 40.
                if (attacker.isHostile() && attachedActor == null)
                    return 0;
                // fall through

            case 29: // '\035'
                return damage << 2;

            default:
                return damage;
            }
        // A partner's box uses the partner's own damage, while the ridden actor's box uses the
        // player's.
        if (nearbyNpc != null && nearbyNpc != attacker && nearbyNpc.hasFlag(65536) && Actor.intersects(attacker.bounds, nearbyNpc.attackBounds))
            return nearbyNpc.damage;
        if (attachedActor != null && attachedActor != attacker && attachedActor.hasFlag(65536) && Actor.intersects(attacker.bounds, attachedActor.attackBounds))
            return damage;
        else
            return 0;
    }

    /**
     * Checks whether an attack in states 23–25 starts the companion grab. There must be no
     * companion, the target must be in the attack box, face the same way, be within 5 px
     * vertically and have a horizontal gap under 30 px. A roll below 30 refuses. A type-19 target
     * in states 9, 35 or 36 never qualifies. On success the player enters state 134 and 6 is
     * returned; 0 means no grab.
     */
    public final int getHitPower(Actor target)
    {
        if (companion != null)
            return 0;
        if (state != 23 && state != 24 && state != 25)
            return 0;
        if (!Actor.intersects(target.bounds, super.attackBounds))
            return 0;
        // Facing the same way as the target means the player is behind it.
        if (target.hasFlag(1) != hasFlag(1))
            return 0;
        int ldZ = target.z;
        int dy;
        if (Math.abs(dy = z - ldZ) > 5)
            return 0;
        int dx;
        // The gap is measured from the player's front edge to the target's near edge, so overlap
        // gives negative values down to -29.
        if (hasFlag(1))
            dx = bounds[0] - target.bounds[2];
        else
            dx = target.bounds[0] - bounds[2];
        if (dx < 30 && dx > -30)
        {
            int roll = GameScreen.random(0, 100);
            boolean blocked;
            if (target.type == 19 && (target.state == 9 || target.state == 35 || target.state == 36))
                blocked = true;
            else
                blocked = false;
            if (roll < 30)
                return 0;
            if (target.canPerform(6) && !blocked)
            {
                setAnimation(134);
                return 6;
            }
        }
        return 0;
    }

    /**
     * Applies queued damage and hazard damage, then picks the hurt or death state. Many states are
     * excluded from harm, and so is any frame inside damageCooldown. Damage taken while riding,
     * carrying or commanding also tidies up those links.
     */
    private void updateDamage()
    {
        boolean hurt = false;
        if (state != 36 && state != 145 && state != 68 && state != 144 && state != 134 && state != 136 && state != 138 && state != 137 && state != 139 && state != 140 && state != 7 && state != 30 && state != 130 && state != 46 && damageCooldown <= 0)
        {
            // After a lethal fall, the early return also skips clearPendingDamage, so queued
            // damage stays queued.
            if (walkedDistance > 36864)
                return;
            int pending;
            if ((pending = getPendingDamage()) > 0)
            {
                aimOffsetX = 0;
                aimOffsetY = 0;
                health -= pending;
                hurt = true;
                // Each hit refunds magicRecovery magic, up to maxMagic.
                currentMagic += magicRecovery;
                if (currentMagic > maxMagic)
                    currentMagic = maxMagic;
            }
            // Continuous hazards subtract every frame. Others subtract once, then wait 21 frames.
            if (Actor.hazardDamage > 0)
            {
                if (Actor.hazardContinuous)
                {
                    health -= Actor.hazardDamage;
                    hurt = true;
                } else
                if (--hitCooldown < 0)
                {
                    hitCooldown = 20;
                    health -= Actor.hazardDamage;
                    hurt = true;
                }
            }
        }
        // Damage queued during excluded states or cooldown is discarded here rather than carried
        // over.
        clearPendingDamage();
        if (hurt)
        {
            int next;
            // Alive and riding an actor on a slope gives 42. A type-40 enemy whose attack box
            // touches the grounded player gives the knock-back state 37. Any other hit gives 36. A
            // dead player gives 145 on the ground or while riding, and 144 in the air.
            if (isAlive())
            {
                damageCooldown = 15;
                if (attachedActor != null && attachedActor.onSlope)
                    next = 42;
                else
                if (attackTarget == null && altTarget == null)
                    next = 36;
                else
                {
                    Actor ld = attackTarget != null ? attackTarget : altTarget;
                    next = onGround && ld.type == 40 && ld.hasFlag(65536) && Actor.intersects(bounds, ld.attackBounds) ? 37 : 36;
                }
            } else
            {
                if (onGround || attachedActor != null)
                    next = 145;
                else
                    next = 144;
            }
            // Being hit while commanding frees the companion: it gets a type-specific release
            // animation and the command effect is removed.
            if (state == 135 && companion != null)
            {
                if (companion.type == 2)
                    companion.setAnimation(7);
                else
                if (companion.type == 19)
                    companion.setAnimation(9);
                else
                if (companion.type == 40)
                    companion.setAnimation(companion.health > 0 ? 0 : 5);
                companion = null;
                if (effectSlot != -1)
                {
                    Actor.actors[effectSlot].remove();
                    effectSlot = -1;
                }
            }
            // Carried type 27 changes the result to 67 or 68. Carried type 31 in state 83 keeps
            // the current state (-1) unless the player died. Carried type 24 is switched off and
            // let go, and the bound sequence ends.
            if (carriedActor != null)
                if (carriedActor.type == 27)
                {
                    next = isAlive() ? 67 : 68;
                    carriedActor.setAnimation(3);
                } else
                if (carriedActor.type == 31 && state == 83)
                {
                    next = isAlive() ? -1 : 145;
                } else
                if (carriedActor.type == 24)
                {
                    carriedActor.setAnimation(carriedActor.params[4]);
                    carriedActor.updateBounds();
                    carriedActor.setEnabled(false);
                    carriedActor.gauge = 0;
                    carriedActor = null;
                    pendingReturn = false;
                }
            // releaseCarried only acts when the carried actor is also the grabbed one, so a
            // carried actor that isn't grabbed stays attached.
            if (next > 0)
            {
                releaseCarried();
                setAnimation(next);
                if (state == 37)
                {
                    // Knock-back pushes the player 768 (3 px per frame) away from whichever target
                    // caused it.
                    velocityX = (attackTarget != null ? attackTarget : altTarget).fixedX > fixedX ? -768 : 768;
                    return;
                }
                if (state == 144)
                    accelY = 1792;
            }
        }
    }

    /**
     * Despite its name, returns a fixed-point x: that of the anchor actor (by index when which is
     * 0, otherwise by anchorId lookup), or the player's own when no anchor is found.
     */
    public final int getReferenceY(int which)
    {
        int idx;
        if ((idx = which == 0 ? super.anchorIndex : Actor.findIndex(anchorId)) == -1)
            return fixedX;
        else
            return Actor.actors[idx].fixedX;
    }

    /**
     * Same anchor lookup as getReferenceY, returning the anchor's box or the player's own.
     */
    public final short[] getReferenceBox(int which)
    {
        int idx;
        if ((idx = which == 0 ? super.anchorIndex : Actor.findIndex(anchorId)) == -1)
            return bounds;
        else
            return Actor.actors[idx].bounds;
    }

    /**
     * A null box never overlaps. alt or a missing anchor tests the player's box, otherwise the
     * anchor's box is tested.
     */
    public final boolean overlapsReference(short sbox[], boolean alt)
    {
        if (sbox == null)
            return false;
        if (super.anchorIndex == -1 || alt)
            return Actor.intersects(sbox, bounds);
        else
            return Actor.intersects(sbox, Actor.actors[super.anchorIndex].bounds);
    }

    /**
     * Lands into state 35 unless the player is blocking.
     */
    public final void onLanded()
    {
        if (!Actor.player.isBlocking())
            setAction(35, 35);
    }

    /**
     * Turns toward the nearest hostile within maxDx horizontally and maxDy vertically. Returns
     * true when there is none, or when it isn't below the player (its z not greater).
     */
    private boolean tryTurnToward(int maxDx, int maxDy)
    {
        int idx;
        if ((idx = findNearestHostile(maxDx, maxDy)) == -1)
        {
            return true;
        } else
        {
            // (hostile left of player) XOR (facing left) is true exactly when the player faces
            // away, so the facing is flipped.
            if (Actor.activeList[idx].x < x ^ hasFlag(1))
                setFlag(1, !hasFlag(1));
            return Actor.activeList[idx].z <= z;
        }
    }

    /**
     * Sets groundContact only during states 23–25, when the nearest hostile in range overlaps the
     * player's box.
     */
    private void checkEnemyContact(int maxDx, int maxDy)
    {
        groundContact = false;
        if (state == 23 || state == 24 || state == 25)
        {
            int check;
            if ((check = findNearestHostile(maxDx, maxDy)) != -1 && Actor.intersects(Actor.activeList[check].bounds, bounds))
                groundContact = true;
        }
    }

    /**
     * Index in Actor.activeList of the hostile with the smallest horizontal distance under maxDx,
     * among those within maxDy vertically. On a tie the earlier one is kept, and -1 means none.
     */
    private int findNearestHostile(int maxDx, int maxDy)
    {
        int bestIdx = 0;
        int bestDx = maxDx;
        boolean found = false;
        for (int i = 0; i < Actor.activeListCount; i++)
        {
            Actor ld;
            if ((ld = Actor.activeList[i]).isHostile())
            {
                int ldZ = ld.z;
                int dy;
                if (Math.abs(dy = z - ldZ) > maxDy)
                    continue;
                int dx;
                if ((dx = Math.abs(x - ld.x)) < bestDx)
                {
                    bestIdx = i;
                    bestDx = dx;
                    found = true;
                }
            }
        }

        if (found)
            return bestIdx;
        else
            return -1;
    }

    /**
     * Returns false only in states 10 and 48.
     */
    public final boolean isBlockedByAlly()
    {
        switch (state)
        {
        case 10: // '\n'
        case 48: // '0'
            return false;
        }
        return true;
    }

    /**
     * True when the carried actor exists and is type 27.
     */
    public static boolean isHoldingItem()
    {
        if (carriedActor != null && carriedActor.type == 27)
            return true;
        else
            return false;
    }

    /**
     * True only in the magic drop states 129–131.
     */
    public final boolean canBeTargeted()
    {
        if (state != 130 && state != 131 && state != 129)
            return false;
        return true;
    }

    /**
     * Blocking covers carrying a type-27 actor that is in state 2, and the companion command
     * states 134–140.
     */
    public final boolean isBlocking()
    {
        if (carriedActor != null && carriedActor.type == 27 && carriedActor.state == 2)
            return true;
        if (state >= 134 && state <= 140)
            return true;
        else
            return false;
    }

    /**
     * Forgets ld only if it is the current partner.
     */
    public final void clearCompanion(Actor ld)
    {
        if (nearbyNpc == ld)
            nearbyNpc = null;
    }

    /**
     * True only for a non-null nearbyNpc that reports itself alive.
     */
    private boolean hasCompanionRecall()
    {
        if (nearbyNpc == null)
            return false;
        if (!nearbyNpc.isAlive())
            return false;
        return true;
    }

    /**
     * Looks for a type-2, subtype-2 actor within 5 px vertically whose gap from the player's front
     * edge is between -10 and 30 (exclusive). The smallest gap wins and becomes nearbyNpc. A
     * failed search leaves nearbyNpc unchanged.
     */
    private boolean findPartnerNearby()
    {
        int found = 0;
        int bestDx = 30;
        int bestIdx = 0;
        for (int i = 0; i < Actor.activeListCount; i++)
        {
            Actor ld;
            if ((ld = Actor.activeList[i]).type == 2 && ld.subType == 2)
            {
                int ldZ = ld.z;
                int dy;
                if (Math.abs(dy = z - ldZ) > 5)
                    continue;
                int dx;
                if (hasFlag(1))
                    dx = bounds[0] - ld.bounds[2];
                else
                    dx = ld.bounds[0] - bounds[2];
                if (dx > 30 || dx < -10 || dx >= bestDx)
                    continue;
                bestIdx = i;
                bestDx = dx;
                found = 1;
            }
        }

        if (found != 0)
        {
            nearbyNpc = Actor.activeList[bestIdx];
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Rides actor crouched in state 2. Arriving in state 8 or 130 after a lethal fall kills the
     * player instead and refuses the ride. A player already in state 145 is also refused.
     */
    public final boolean attachCrouched(Actor actor, boolean flag)
    {
        if (state == 145)
            return false;
        if ((state == 8 || state == 130) && walkedDistance > 36864)
        {
            health = 0;
            setAction(145, 145);
            velocityX = 0;
            velocityY = 1;
            accelX = 0;
            accelY = 0;
            return false;
        }
        attachedActor = actor;
        setFlag(1024, true);
        setAction(2, 2);
        setFlag(1, flag);
        return true;
    }

    /**
     * Ends a crouched ride on ld. With flag true the player hops off in state 7 at -1920 up and
     * 2112 right; otherwise the current state is kept with all motion zeroed.
     */
    public final void releaseFrom(Actor ld, boolean flag)
    {
        if (attachedActor == ld)
        {
            setFlag(1024, false);
            attachedActor = null;
            accelX = 0;
            velocityX = 0;
            accelY = 0;
            velocityY = 0;
            if (flag)
            {
                setAction(7, 7);
                velocityY = -1920;
                velocityX = 2112;
            }
        }
    }

    /**
     * Per-frame update while riding. It takes the place of the normal movement and state switch,
     * handling input, damage and states 2, 41 and 42 (42 flashes like state 36).
     */
    public final void updateWhileAttached()
    {
        updateInputFlags();
        updateDamage();
        switch (state)
        {
        default:
            break;

        case 2: // '\002'
            if (onLadder)
                setAction(41, 41);
            break;

        case 41: // ')'
            if (hasFlag(16))
                setAction(2, 2);
            break;

        case 42: // '*'
            GameScreen.flashPlayer = false;
            if (GameScreen.frameCounter % 2 == 0)
                GameScreen.flashPlayer = true;
            if (hasFlag(16))
            {
                GameScreen.flashPlayer = false;
                setAnimation(2);
            }
            break;
        }
    }

    /**
     * Sets health and magic to their per-level maxima. The tables are indexed by level - 1, and
     * level 0 or a non-positive entry falls back to 25 health and 20 magic.
     */
    public final void initStats()
    {
        maxHealth = 25;
        maxMagic = 20;
        if (GameScreen.level > 0)
        {
            maxHealth = GameScreen.levelMaxHealth[GameScreen.level - 1];
            maxMagic = GameScreen.levelMaxMagic[GameScreen.level - 1];
        }
        if (maxHealth <= 0)
            maxHealth = 25;
        if (maxMagic <= 0)
            maxMagic = 20;
        health = maxHealth;
        currentMagic = maxMagic;
    }

    /**
     * Fixed base values: 10 damage, attack power 2 and 5 magic back per hit taken.
     */
    private void initDefaults()
    {
        damage = 10;
        attackPower = 2;
        magicRecovery = 5;
    }

    /**
     * Updates the run counters for a collected or defeated actor. Type 20 gives 5 coins, or 1 when
     * its previous state was 10 or 11, capped at 999. Types 31, 47, 51 and type 40 with params[1]
     * equal to 3 also count as boss kills. Every non-coin actor counts as defeated, and some
     * type/state pairs add a bonus.
     */
    public final void onCollected(Actor ld)
    {
        switch (ld.type)
        {
        case 20: // '\024'
            if (ld.prevState != 10 && ld.prevState != 11)
                coins += 5;
            else
                coins++;
            coins = coins <= 999 ? coins : 999;
            return;

        case 31: // '\037'
        case 40: // '('
        case 47: // '/'
        case 51: // '3'
            if (ld.type != 40 || ld.params[1] == 3)
                bossKills++;
            // fall through

        default:
            enemiesDefeated++;
            if (ld.type == 2 && (ld.state == 24 || ld.state == 29 || ld.state == 27) || ld.type == 40 && ld.state == 15 || ld.type == 19 && (ld.state == 34 || ld.state == 38 || ld.state == 36))
                bonusCount++;
            break;
        }
    }

    /**
     * Scales the level's base score by difficulty: ×2 at 1, ×3 at 2 and ×4 at 3 or more. For
     * example, 500 becomes 2000 at difficulty 3.
     */
    public static int computeBaseScore()
    {
        int score = baseScores[GameScreen.level];
        if (GameScreen.difficulty >= 3)
            score += score * 3;
        else
        if (GameScreen.difficulty >= 2)
            score += score << 1;
        else
        if (GameScreen.difficulty >= 1)
            score += score;
        return score;
    }

    /**
     * Adds the run bonuses to the base score and clamps at 0. For example, at difficulty 0 with 20
     * coins, 10 enemies, 1 boss, 2 bonuses and 1 lost life: 500 + 200 + 500 + 150 + 100 - 500 =
     * 950.
     */
    public final int computeScore()
    {
        int total;
        if ((total = computeBaseScore() + coins * 10 + enemiesDefeated * 50 + bossKills * 150 + bonusCount * 50 - lostLives * 500) >= 0)
            return total;
        else
            return 0;
    }

    /**
     * Rates timeBonus as a percentage of the scaled base plus the level threshold. Below 30
     * returns 64, below 50 returns 65, below 70 returns 66, below 90 returns 67 and 90 or more
     * returns 68. For example, level 0 at difficulty 0 divides by 2500, so a timeBonus of 1500
     * gives 60 and returns 66.
     */
    public static int getRatingFor(int timeBonus)
    {
        int scaled;
        int ratio;
        if ((ratio = (scaled = timeBonus * 100) / (computeBaseScore() + scoreThresholds[GameScreen.level])) < 30)
            return 64;
        if (ratio < 50)
            return 65;
        if (ratio < 70)
            return 66;
        return ratio >= 90 ? 68 : 67;
    }

    /**
     * Fills health and magic to the old maxima, raises both maxima by 10 and queues the
     * difference, so pendingHealthGain and pendingRegen become 10 each. updateState then plays
     * state 46 once the player is grounded and pays the points out one every third frame.
     */
    public final void advanceLevelStats()
    {
        health = maxHealth;
        currentMagic = maxMagic;
        maxHealth += 10;
        maxMagic += 10;
        pendingHealthGain = maxHealth - health;
        pendingRegen = maxMagic - currentMagic;
        GameScreen.magicWarningTimer = 0;
        GameScreen.noticeTimer = 0;
    }

    /**
     * Mode 1 refills health and mode 0 adds half of maxHealth, rounded down (35 gives 17). Other
     * modes only clamp.
     */
    public final void restoreHealth(int mode)
    {
        switch (mode)
        {
        case 1: // '\001'
            health = maxHealth;
            break;

        case 0: // '\0'
            health += maxHealth >> 1;
            break;
        }
        if (health > maxHealth)
            health = maxHealth;
    }

    /**
     * Mode 1 adds a full maxMagic and mode 0 adds half of it. The result is clamped, and other
     * modes only clamp.
     */
    public final void restoreStamina(int mode)
    {
        switch (mode)
        {
        case 1: // '\001'
            currentMagic += maxMagic;
            break;

        case 0: // '\0'
            currentMagic += maxMagic >> 1;
            break;
        }
        if (currentMagic > maxMagic)
            currentMagic = maxMagic;
    }
}
