import javax.microedition.lcdui.Graphics;

public class CActor {
    public static CActor[] s_actors;
    static CHero m_hero;
    static CActor m_frisianLeader;
    int m_actionID;
    int m_mapX;
    int m_realX;
    int m_mapY;
    int m_realY;
    short[] m_activeZoneBox = new short[4];
    short[] m_Parameters;
    int m_actorStatus;
    int m_vX;
    int m_vY;
    int m_aX;
    int m_aY;
    int m_hp;
    int m_Palette;
    int m_currStep;
    public short[] m_collisionBox = new short[4];
    ASprite m_sprite;
    int m_waitTime;
    int m_currAFrame;
    static boolean s_bBlockFront;
    static boolean s_bBlockBottom;
    static boolean s_bWillFall;
    boolean m_canRun;
    boolean m_canStand;
    static CActor s_actorToTriggerTrailer;
    static CActor s_steelBall;

    void updateIronDoorAI() {
        short progressStep = this.m_Parameters[0];
        short progressRecede = this.m_Parameters[2];
        short closedActionID = this.m_Parameters[4];
        short openingActionID = this.m_Parameters[5];
        short openedActionID = this.m_Parameters[6];
        short waitActionID = this.m_Parameters[7];
        short pushActionID = this.m_Parameters[8];
        // The opening action skips the timed animation update because its frame is set from
        // m_currStep further down.
        if (this.m_actionID != openingActionID) {
            UpdateSpriteAnim(true);
        }
        if (this.m_actionID == closedActionID) {
            getActiveBox();
            if ((m_hero.m_actionID == 0 || m_hero.m_actionID == 5) && CGame.IsKeyPressed(262656) && m_hero.isFaceTo(this) && m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
                // The box is refreshed before the layer fill, as in initIronDoor.
                getCollisionBox();
                fillPhysicalLayer(true);
                CHero.s_actionActor = this;
                m_hero.setAction(51);
            }
        } else if (this.m_actionID == openingActionID) {
            if (CGame.IsKeyPressed(262656)) {
                if (updateProgress(progressStep, this.m_Parameters[1])) {
                    setAction(openedActionID);
                    this.m_currStep = 0;
                    this.m_waitTime = 0;
                    CHero.s_noUpdateAnim = false;
                    CHero.s_actionActor = null;
                    m_hero.setAction(52);
                    setFlag(4096, true);
                }
            } else if (this.m_currStep == 0 && CGame.IsKeyPressed(260)) {
                CHero.s_noUpdateAnim = false;
                CHero.s_actionActor = null;
                m_hero.setAction(0);
                setAction(closedActionID);
                getCollisionBox();
                fillPhysicalLayer(false);
                this.m_currStep = 0;
            } else {
                updateProgress(progressRecede, this.m_Parameters[1]);
            }
            // In the opening action the frame follows progress instead of time, e.g. step 5 of
            // duration 20 on a 10-frame action gives frame 2.
            this.m_currAFrame = (this.m_currStep * this.m_sprite.GetAFrames(this.m_actionID)) / this.m_Parameters[1];
            setSpriteAnimFrame(this.m_currAFrame, false);
        } else if (this.m_actionID == openedActionID) {
            if (testFlag(16)) {
                setAction(waitActionID);
            }
        } else if (this.m_actionID == waitActionID) {
            // Post-increment: starting from 0, the push action begins on the 27th update, when the
            // old value is 26.
            int time = this.m_waitTime;
            this.m_waitTime = time + 1;
            if (time > 25) {
                setAction(pushActionID);
            }
        } else if (this.m_actionID == pushActionID) {
            if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
                // True when the door lies left of the hero; the hero is then moved 24 to the
                // right, away from the door, and otherwise 24 to the left.
                boolean heroPushedLeft = this.m_realX - m_hero.m_realX < 0;
                m_hero.setAttacked(10, heroPushedLeft);
                m_hero.setMapPosition(m_hero.m_mapX + (heroPushedLeft ? 24 : -24), m_hero.m_mapY);
            }
            if (testFlag(16)) {
                setAction(closedActionID);
                getCollisionBox();
                fillPhysicalLayer(false);
            }
        }
    }

    void initIronDoor() {
        this.m_currStep = 0;
        this.m_actionID = this.m_Parameters[4];
        setFlag(512, true);
        // Fill with true, recompute the box, then fill with false; initWall and the sea platform
        // keep the same order.
        fillPhysicalLayer(true);
        getCollisionBox();
        fillPhysicalLayer(false);
    }

    void deactiveIronDoor(boolean dostep) {
    }

    void triggerIronDoor() {
        setFlag(4096, true);
        setFlag(64, false);
    }

    void drawIronDoorAccessory(Graphics g, int cameraX, int cameraY) {
        CDebug._assert(g != null);
        // The bar is drawn only while the door is opening.
        if (this.m_actionID != this.m_Parameters[5]) {
            return;
        }
        short duration = this.m_Parameters[1];
        // For example, step 10 of duration 40 draws a 25 percent bar.
        int barPercent = (this.m_currStep * 100) / duration;
        int barX = this.m_mapX - cameraX;
        int barY = this.m_mapY - cameraY;
        drawStatusBar(g, barX - 14, barY - 50, barPercent, 16711680);
    }

    void updateCeilingAI() {
        if (this.m_actionID == 8) {
            if (m_hero.m_actionID == 0) {
                getActiveBox();
                m_hero.getCollisionBox();
                if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
                    CHero.s_actionActor = this;
                    m_hero.m_waitTime = 0;
                    m_hero.setAction(72);
                    setFlag(512, true);
                    setAction(9);
                }
            }
            UpdateSpriteAnim(true);
        } else if (this.m_actionID == 10) {
            if (testFlag(16)) {
                setAction(11);
                setCeilingSpeed(true);
            }
            UpdateSpriteAnim(false);
        } else if (this.m_actionID == 11) {
            updatePosition();
            boolean endOnSolid = false;
            // The fall ends when the ceiling can no longer run or can stand.
            if (!this.m_canRun || this.m_canStand) {
                endOnSolid = true;
            }
            if (endOnSolid) {
                CHero.m_cameraShakingTimer = 5;
                setAction(12);
            }
            UpdateSpriteAnim(true);
        } else if (this.m_actionID == 12) {
            if (testFlag(16)) {
                // Both references to this actor are cleared as it is removed.
                this.m_actorStatus = 4;
                m_hero.m_actorToBeThrow = null;
                s_actorToTriggerTrailer = null;
            }
            UpdateSpriteAnim(false);
        } else if (this.m_actionID == 13) {
            UpdateSpriteAnim(false);
        } else {
            UpdateSpriteAnim(true);
        }
    }

    void setCeilingSpeed(boolean setXSpeed) {
        // When passed false, nothing is set.
        if (setXSpeed) {
            this.m_vY = -4864;
            this.m_aY = 1792;
            // The horizontal direction follows the hero's flag 1, e.g. -7680 equals -(30 << 8).
            this.m_vX = m_hero.testFlag(1) ? -7680 : 7680;
        }
    }

    void updateHOAI() {
        UpdateSpriteAnim(true);
        if (this.m_actionID == 0) {
            if ((m_hero.m_actionID == 0 || m_hero.m_actionID == 5) && CGame.IsKeyPressed(262656) && m_hero.canFindHO(this)) {
                CHero.s_actionActor = this;
                m_hero.setAction(56);
                setFlag(512, true);
                setAction(1);
            }
        } else if (this.m_actionID == 3) {
            // In action 3 the actor copies the hero's real position on every update.
            this.m_realX = m_hero.m_realX;
            this.m_realY = m_hero.m_realY;
            updatePosition();
        } else if (this.m_actionID == 5) {
            if (testFlag(16)) {
                setAction(3);
            }
        } else if (this.m_actionID == 6) {
            // The camera shakes on the update that shows animation frame 38.
            if (this.m_sprite.GetAnimFrame(this.m_actionID, this.m_currAFrame) == 38) {
                CHero.m_cameraShakingTimer = 6;
            }
            if (testFlag(16)) {
                setAction(3);
            }
        } else if (this.m_actionID == 7 && testFlag(16)) {
            this.m_actorStatus = 4;
        }
    }

    void initWall() {
        fillPhysicalLayer(true);
        getCollisionBox();
        fillPhysicalLayer(false);
    }

    void updateWallAI() {
        if (this.m_actionID == 0) {
            UpdateSpriteAnim(true);
            int attackDamage = 0;
            if (s_steelBall != null) {
                attackDamage = s_steelBall.getSteelBallAttackToEnemy(this);
            }
            if (attackDamage == 0) {
                attackDamage = m_hero.getAttackHurtToActor(this);
            }
            // The steel ball's damage takes precedence; the hero's attack counts only when the
            // ball deals 0, and only 70 or more breaks the wall.
            if (attackDamage >= 70) {
                getCollisionBox();
                fillPhysicalLayer(true);
                CGame.PlaySound(4);
                setAction(1);
                CHero.m_cameraShakingTimer = 5;
                // With Parameters[0] equal to 1, breaking the wall also releases the hero from a
                // class-25 action actor.
                if (this.m_Parameters[0] == 1 && CHero.s_actionActor != null && CHero.s_actionActor.m_classID == 25) {
                    m_hero.setAction(0);
                    CHero.s_actionActor.setAction(7);
                    CHero.s_actionActor = null;
                }
            } else if (attackDamage <= 0 || m_hero.m_vY != 0) {
            } else {
                m_hero.attackWhenGuard(this);
            }
        } else if (this.m_actionID == 1) {
            UpdateSpriteAnim(false);
            if (testFlag(16)) {
                this.m_actorStatus = 4;
                setFlag(4096, true);
            }
        }
    }

    void updateSlipeRopeAI() {
        UpdateSpriteAnim(true);
        if (this.m_actionID == 0) {
            if (m_hero.m_vY != 0 || m_hero.m_aY != 0) {
                getCollisionBox();
                if (m_hero.m_actionID != 36 && m_hero.isTriggeredByHero(this.m_collisionBox, true)) {
                    setAction(1);
                    m_hero.setFaceTo(this);
                    m_hero.setAction(97);
                    m_hero.setMapPosition(this.m_mapX, this.m_mapY);
                }
            }
        } else if (this.m_actionID == 1) {
            // The camera drifts 8 per update toward the hero's facing side and snaps back to 0
            // when the action ends.
            CHero.s_cameraOffX += m_hero.testFlag(1) ? -8 : 8;
            if (testFlag(16)) {
                CHero.s_cameraOffX = 0;
                setAction(2);
                // The hero is launched only if neither its current nor its previous action is 36.
                if (m_hero.m_actionID != 36 && m_hero.m_prevActionID != 36) {
                    m_hero.setAction(98);
                    int pushSpeedX = this.m_Parameters[0];
                    // The push direction follows the rope's flag 1, while the hero's offset below
                    // follows the hero's own flag.
                    if (testFlag(1)) {
                        pushSpeedX = -pushSpeedX;
                    }
                    short jumpSpeed = this.m_Parameters[1];
                    // Parameters are shifted left by 8, so a value of 6 gives a speed of 1536.
                    m_hero.m_vX = pushSpeedX << 8;
                    m_hero.m_vY = jumpSpeed << 8;
                    m_hero.m_aY = 1792;
                    int heroOffsetX = m_hero.testFlag(1) ? -45 : 45;
                    m_hero.setMapPosition(m_hero.m_mapX + heroOffsetX, m_hero.m_mapY + 28);
                }
            }
        } else if (this.m_actionID == 2 && testFlag(16)) {
            setAction(0);
        }
    }

    void updateSoliderAI() {
        UpdateSpriteAnim(true);
        boolean heroInZone = false;
        getActiveBox();
        if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
            heroInZone = true;
        }
        if (this.m_actionID == 7) {
            // The soldier switches only on updates where flag 16 is set.
            if (heroInZone && testFlag(16)) {
                setAction(1);
            }
        } else if (this.m_actionID == 1 && !heroInZone && testFlag(16)) {
            setAction(7);
        }
    }

    void updateGrendelWeapon() {
        UpdateSpriteAnim(true);
        setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);
        getCollisionBox();
        // The weapon deals Parameters[0] on its first contact with the hero and is then removed.
        if (m_hero.isTriggeredByHero(this.m_collisionBox, true)) {
            m_hero.setAttacked(this.m_Parameters[0], isFaceTo(m_hero));
            setFlag(2, false);
            this.m_actorStatus = 4;
            setFlag(64, false);
        }
    }

    void initSeaPlatform() {
        // Actions 3, 4, 6 and 7 never touch the physical layer; they only toggle with s_blowDir.
        if (this.m_actionID == 6 || this.m_actionID == 7 || this.m_actionID == 3 || this.m_actionID == 4) {
            return;
        }
        fillPhysicalLayer(true);
        getCollisionBox();
        fillPhysicalLayer(false, true);
        this.m_hp = this.m_Parameters[0];
    }

    void deactiveSeaPlatform() {
        if (this.m_actionID == 6 || this.m_actionID == 7 || this.m_actionID == 3 || this.m_actionID == 4) {
            return;
        }
        int m_cameraLeftLimit = CGame.m_cameraLeftLimit;
        // Refill only when activeZoneBox[2] lies at most 48 left of the camera's left limit and
        // activeZoneBox[1] is within 192 of the camera top.
        if (this.m_activeZoneBox[2] <= m_cameraLeftLimit && m_cameraLeftLimit - this.m_activeZoneBox[2] <= 48 && this.m_activeZoneBox[1] - CGame.m_cameraTop <= 192) {
            fillPhysicalLayer(true);
        }
    }

    void updateSeaPlatform() {
        UpdateSpriteAnim(true);
        if (this.m_actionID == 6) {
            if (CHero.s_blowDir != 0) {
                setAction(7);
                return;
            }
            return;
        }
        if (this.m_actionID == 7) {
            if (testFlag(16) && CHero.s_blowDir == 0) {
                setAction(6);
                return;
            }
            return;
        }
        if (this.m_actionID == 3) {
            if (CHero.s_blowDir != 0) {
                setAction(4);
                return;
            }
            return;
        }
        if (this.m_actionID == 4) {
            if (testFlag(16) && CHero.s_blowDir == 0) {
                setAction(3);
                return;
            }
            return;
        }
        // The hurt is read and cleared on every update, even in actions 1 and 2, so hits taken
        // during those actions are dropped rather than queued.
        int attackedHurt = getAttackedHurt();
        clearAttackedInfo();
        if (attackedHurt > 0 && this.m_actionID != 1 && this.m_actionID != 2) {
            this.m_hp -= attackedHurt;
            if (this.m_hp > 0) {
                setAction(1);
            } else {
                setAction(2);
            }
        }
        switch (this.m_actionID) {
            case 1:
                if (testFlag(16)) {
                    setAction(0);
                    return;
                }
                return;
            case 2:
                // During action 2 the layer is refreshed on every update and filled with true once
                // more before removal.
                fillPhysicalLayer(true);
                getCollisionBox();
                fillPhysicalLayer(false, true);
                if (testFlag(16)) {
                    fillPhysicalLayer(true);
                    this.m_actorStatus = 4;
                    return;
                }
                return;
            default:
                return;
        }
    }

    void updateBloodAI() {
        UpdateSpriteAnim(true);
        if (this.m_actionID == 13 || this.m_actionID == 14) {
            int dx = CGame.m_cameraLeft - this.m_mapX;
            int dy = CGame.m_cameraTop - this.m_mapY;
            int distance = CGame.getDistance(dx, dy);
            // The speed scales dx and dy by 7680 over distance and adds the hero's speed, e.g. dx
            // 300, dy -400 and distance 500 give 4608 and -6144 plus the hero's speed.
            this.m_vX = ((7680 * dx) / distance) + m_hero.m_vX;
            this.m_vY = ((7680 * dy) / distance) + m_hero.m_vY;
            setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);
            if (distance <= 100) {
                this.m_actorStatus = 4;
                setFlag(64, false);
                if (this.m_Palette == 0) {
                    // Palette 0 heals and palette 1 adds rage; action 14 adds 0 in both cases.
                    m_hero.addHP(this.m_actionID == 14 ? 0 : 1);
                    return;
                } else if (this.m_Palette == 1) {
                    m_hero.addRage(this.m_actionID == 14 ? 0 : 1);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        if (this.m_actionID == 10) {
            // Action 10 follows the hero and still ends once flag 16 is set, while action 11
            // follows the leader and returns before that check.
            setMapPosition(m_hero.m_mapX, m_hero.m_mapY);
        } else if (this.m_actionID == 11) {
            setMapPosition(m_frisianLeader.m_mapX, m_frisianLeader.m_mapY);
            return;
        }
        if (testFlag(16)) {
            this.m_actorStatus = 4;
            setFlag(64, false);
        }
    }

    void updateBirdAI() {
        UpdateSpriteAnim(true);
        if (this.m_actionID == 2) {
            setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);
            // Pre-increment: the bird is removed after 21 updates of flight.
            int elapsed = this.m_waitTime + 1;
            this.m_waitTime = elapsed;
            if (elapsed > 20) {
                this.m_actorStatus = 4;
                return;
            }
            return;
        }
        getActiveBox();
        if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
            setAction(2);
            this.m_vY = -3328;
            // The horizontal speed is drawn from CGame.Random(512, 3072) and signed by flag 1.
            int flySpeed = CGame.Random(512, 3072);
            this.m_vX = testFlag(1) ? -flySpeed : flySpeed;
            this.m_waitTime = 0;
        }
    }

    void updateBatSmallAI() {
        UpdateSpriteAnim(true);
        if (this.m_actionID == 1) {
            setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);
            int elapsed = this.m_waitTime + 1;
            this.m_waitTime = elapsed;
            // The bat is removed after 81 updates of flight, with its timer reset to 0.
            if (elapsed > 80) {
                this.m_waitTime = 0;
                this.m_actorStatus = 4;
                return;
            }
            return;
        }
        getActiveBox();
        if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
            setAction(1);
            this.m_vX = testFlag(1) ? -768 : 768;
            this.m_vY = -CGame.Random(1280, 2560);
            this.m_waitTime = 0;
        }
    }

    void initStab() {
        this.m_waitTime = this.m_Parameters[2];
    }

    void updateStabAI() {
        this.UpdateSpriteAnim(true);
        // The timer drops before the checks, so a wait of N set on one update ends N+1 updates
        // later, when it reaches -1.
        this.m_waitTime--;

        getAttackBox();
        // Damage is checked in every action, not only in the thrusting ones.
        if (m_hero.canBeAttackedBy(this)) {
            m_hero.setAttacked(getAttackPoint(), this.m_mapX < m_hero.m_mapX);
        }
        // Two cycles run here: 0→1→2→3→4→0 and 5→6→7→8→9→5. Parameters[1] sets the wait in actions
        // 3 and 8, Parameters[0] the wait in actions 0 and 5, and Parameters[2] only the first
        // wait.
        int n = this.m_actionID;
        switch (n) {
            case 0: {
                if (this.m_waitTime < 0) {
                    this.setAction(1);
                    break;
                }
                break;
            }

            case 1: {
                if (!this.testFlag(16)) {
                    break;
                }
                this.setAction(2);
                break;
            }

            case 2: {
                if (!this.testFlag(16)) {
                    break;
                }
                this.setAction(3);
                this.m_waitTime = this.m_Parameters[1];
                break;
            }

            case 3: {
                if (this.m_waitTime < 0) {
                    this.setAction(4);
                    this.m_waitTime = this.m_Parameters[0];
                    break;
                }
                break;
            }

            case 4: {
                if (!this.testFlag(16)) {
                    break;
                }
                this.setAction(0);
                this.m_waitTime = this.m_Parameters[0];
                break;
            }

            case 5: {
                if (this.m_waitTime < 0) {
                    this.setAction(6);
                    break;
                }
                break;
            }

            case 6: {
                if (!this.testFlag(16)) {
                    break;
                }
                this.setAction(7);
                break;
            }

            case 7: {
                if (!this.testFlag(16)) {
                    break;
                }
                this.setAction(8);
                this.m_waitTime = this.m_Parameters[1];
                break;
            }

            case 8: {
                if (this.m_waitTime < 0) {
                    this.setAction(9);
                    break;
                }
                break;
            }

            case 9: {
                if (!this.testFlag(16)) {
                    break;
                }
                this.setAction(5);
                this.m_waitTime = this.m_Parameters[0];
                break;
            }
        }
    }

    void initSteelBall() {
        shiftToFloor();
    }

    void activeSteelBall() {
        CHero.s_blockActor = this;
        s_steelBall = this;
        setFlag(64, true);
    }

    void updateSteelBall() {
        if (this.m_actionID != 10) {
            checkSteelBallKilled();
            if (CHero.s_actionActor == this) {
                int boxAbutOnHorizontal = isBoxAbutOnHorizontal(m_hero.m_collisionBox, this.m_collisionBox);
                // The hero lets go once the boxes no longer abut (-1) or the hero faces away from
                // the side it touches.
                if (boxAbutOnHorizontal == -1 || ((boxAbutOnHorizontal == 1 && m_hero.testFlag(1)) || (boxAbutOnHorizontal == 2 && !m_hero.testFlag(1)))) {
                    m_hero.setAction(0);
                    CHero.s_actionActor = null;
                }
            }
            UpdateSpriteAnim(true);
        } else {
            // In action 10 the ball stops carrying the hero, since it is being removed.
            if (CHero.s_platformActor == this) {
                CHero.s_platformActor = null;
            }
            UpdateSpriteAnim(false);
        }
        short targetIndex = this.m_Parameters[0];
        switch (this.m_actionID) {
            case 0:
                if (m_hero.m_pressForward) {
                    // Unless the hero is already pushing this ball (action 109, this as
                    // s_actionActor, flag 256 clear), try to start a push instead of rolling.
                    if (testFlag(256) || CHero.s_actionActor != this || m_hero.m_actionID != 109) {
                        if (m_hero.m_actionID != 0 && m_hero.m_actionID != 4) {
                            return;
                        }
                        if (Math.abs(m_hero.m_mapY - this.m_mapY) <= 12) {
                            getCollisionBox();
                            m_hero.getCollisionBox();
                            int boxAbutOnHorizontal2 = isBoxAbutOnHorizontal(m_hero.m_collisionBox, this.m_collisionBox);
                            // A push starts only when the hero abuts on the side it faces: side 1
                            // while flag 1 is clear, side 2 while it is set.
                            if ((boxAbutOnHorizontal2 == 1 && !m_hero.testFlag(1)) || (boxAbutOnHorizontal2 == 2 && m_hero.testFlag(1))) {
                                m_hero.setAction(109);
                                CHero.s_actionActor = this;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Only a ball with a target rolls, and only when it sits exactly on the
                    // target's X; it rolls at 3072 in the hero's facing direction.
                    if (targetIndex >= 0) {
                        if (m_hero.testFlag(1)) {
                            if (this.m_mapX == s_actors[targetIndex].m_mapX) {
                                this.setAction(7);
                                this.m_vX = -3072;
                                m_hero.setAction(119);
                                CHero.s_actionActor = null;
                                // Flag 256 keeps this ball out of the roll branch above and out of
                                // the target snapping in actions 7 and 8.
                                this.setFlag(256, true);
                                return;
                            }
                            return;
                        } else if (this.m_mapX == s_actors[targetIndex].m_mapX) {
                            this.setAction(7);
                            this.m_vX = 3072;
                            m_hero.setAction(119);
                            CHero.s_actionActor = null;
                            this.setFlag(256, true);
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
            case 7:
                updatePos(true);
                if (steelBallFall()) {
                    return;
                }
                // While the hero pushes, a ball that passes its target's X is pulled back onto it
                // and stops, and the hero returns to action 109.
                if (CHero.s_actionActor == this && targetIndex >= 0 && !testFlag(256)) {
                    if (m_hero.testFlag(1)) {
                        if (this.m_mapX < s_actors[targetIndex].m_mapX) {
                            setMapPosition(s_actors[targetIndex].m_mapX, this.m_mapY);
                            setAction(0);
                            m_hero.setAction(109);
                        }
                    } else if (this.m_mapX > s_actors[targetIndex].m_mapX) {
                        setMapPosition(s_actors[targetIndex].m_mapX, this.m_mapY);
                        setAction(0);
                        m_hero.setAction(109);
                    }
                }
                if (s_bBlockFront) {
                    setAction(0);
                    if (CHero.s_actionActor == this) {
                        m_hero.setAction(109);
                        return;
                    }
                    return;
                } else if (CHero.s_actionActor != this && Math.abs(this.m_vX) <= Math.abs(this.m_aX)) {
                    setAction(0);
                    return;
                } else {
                    return;
                }
            case 8:
                updatePos(true);
                if (steelBallFall()) {
                    return;
                }
                if (CHero.s_actionActor == this && targetIndex >= 0 && !testFlag(256)) {
                    if (m_hero.testFlag(1)) {
                        if (this.m_mapX < s_actors[targetIndex].m_mapX) {
                            setMapPosition(s_actors[targetIndex].m_mapX, this.m_mapY);
                            setAction(0);
                            m_hero.setAction(109);
                        }
                    } else if (this.m_mapX > s_actors[targetIndex].m_mapX) {
                        setMapPosition(s_actors[targetIndex].m_mapX, this.m_mapY);
                        setAction(0);
                        m_hero.setAction(109);
                    }
                }
                if (s_bBlockFront) {
                    CHero.m_cameraShakingTimer = 5;
                    setAction(0);
                    setFlag(2048, false);
                    if (CHero.s_actionActor == this) {
                        setFlag(2048, true);
                        m_hero.setAction(0);
                        CHero.s_actionActor = null;
                        return;
                    }
                    return;
                } else if (CHero.s_actionActor != this && Math.abs(this.m_vX) <= Math.abs(this.m_aX)) {
                    setAction(0);
                    return;
                } else {
                    return;
                }
            case 9:
                if (CHero.s_platformActor == this) {
                    CHero.s_platformActor = null;
                }
                updatePos(true);
                if (s_bBlockBottom) {
                    setAction(0);
                    CHero.m_cameraShakingTimer = 5;
                    CGame.PlaySound(4);
                    return;
                }
                return;
            case 10:
                if (testFlag(16)) {
                    this.m_actorStatus = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    // Parameters[1] names an actor index to wake when the ball is removed; a
                    // negative value links nothing.
                    short linkedIndex = this.m_Parameters[1];
                    if (linkedIndex >= 0) {
                        s_actors[linkedIndex].m_actorStatus = 1;
                        s_actors[linkedIndex].TriggerActor();
                        return;
                    }
                    return;
                }
                return;
            case 19:
                if (testFlag(16)) {
                    this.m_actorStatus = 4;
                    setFlag(4096, true);
                    setFlag(64, false);
                    // Action 19 also drops the ball as the hero's blocking actor so nothing refers
                    // to a removed actor.
                    if (CHero.s_blockActor == this) {
                        CHero.s_blockActor = null;
                    }
                    short linkedIndex2 = this.m_Parameters[1];
                    if (linkedIndex2 >= 0) {
                        s_actors[linkedIndex2].m_actorStatus = 1;
                        s_actors[linkedIndex2].TriggerActor();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    boolean isSteelBallOnSlopePoint() {
        short targetIndex = this.m_Parameters[0];
        // A ball with a negative target index never counts as being on the point.
        return targetIndex >= 0 && this.m_mapX == s_actors[targetIndex].m_mapX;
    }

    boolean steelBallFall() {
        // Only a ball without a target (Parameters[0] < 0) can fall, and only when s_bWillFall is
        // set.
        if (!s_bWillFall || this.m_Parameters[0] >= 0) {
            return false;
        }
        // setAction may reset the speed, so keep the horizontal one across it
        int m_vX = this.m_vX;
        setAction(9);
        // This is the same downward acceleration that rope and ceiling launches use.
        this.m_aY = 1792;
        this.m_vX = m_vX;
        if (CHero.s_actionActor == this) {
            m_hero.setAction(119);
            CHero.s_actionActor = null;
            return true;
        }
        return true;
    }

}
