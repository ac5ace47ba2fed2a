import javax.microedition.lcdui.Graphics;

public class CActor
{

    public static CActor s_actors[];
    public static CActor s_activeActors[];
    public static int s_activeActorsCount;
    static CHero m_hero = null;
    int m_classID;
    int m_state;
    int m_actionID;
    int m_mapX;
    int m_realX;
    int m_mapY;
    int m_realY;
    int m_z;
    short m_activeZoneBox[] = new short[4];
    short m_Parameters[];
    int m_actorStatus;
    int m_vX;
    int m_vY;
    int m_hp;
    int m_attackPoint;
    public short m_collisionBox[] = new short[4];
    public short m_attackBox[];
    int m_weaponID;
    int m_waitTime;
    int m_currAFrame;
    boolean m_canRun;
    boolean m_canStand;
    int m_weaponType;
    static CActor s_steelBall = null;

    boolean checkSteelBallKilled()
    {
        getCollisionBox();
        for(int i = 0; i < s_activeActorsCount; i++)
        {
            CActor steelBall = s_activeActors[i];
            // testFlag(2) is read on this actor, not on the ball, so while it is set no steel ball
            // can kill this actor.
            if(steelBall.m_classID != 32 || steelBall.m_actionID != 5 || testFlag(2))
                continue;
            steelBall.getActiveBox();
            if(isCollide(m_collisionBox, steelBall.m_activeZoneBox))
            {
                CGame.PlaySound(4);
                // A hero who is interacting with this actor is released to action 0 before it
                // dies.
                if(CHero.s_actionActor == this)
                {
                    m_hero.setAction(0);
                    CHero.s_actionActor = null;
                }
                setAction(10);
                CHero.s_blockActor = null;
                return true;
            }
        }

        return false;
    }

    int getSteelBallAttackToEnemy(CActor enemy)
    {
        getAttackBox();
        enemy.getCollisionBox();
        if(isCollide(enemy.m_collisionBox, m_attackBox))
        {
            // Class 26 takes damage only from the first hit while flag 2048 is set, which the hit
            // clears, or from a ball moving at least 3072 horizontally. Hits on class 26 return
            // before the camera shake.
            if(enemy.m_classID == 26)
                if(testFlag(2048))
                {
                    setFlag(2048, false);
                    return 70;
                } else
                if(Math.abs(m_vX) < 3072)
                    return 0;
                else
                    return 70;
            CHero.m_cameraShakingTimer = 5;
            CHero.m_cameraYShakingExtent = 3;
            return 70;
        } else
        {
            return 0;
        }
    }

    void updateFrisianWeaponAI()
    {
        UpdateSpriteAnim(true);
        detectEnviroment();
        updatePosition();
        switch(m_actionID)
        {
        case 16: // '\020'
            if(m_hero.canBeAttackedBy(this))
            {
                m_hero.setAttacked(getAttackPoint(), m_mapX < m_hero.m_mapX);
                setFlag(128, true);
                setAction(17);
            }
            // camera box widened by 240 pixels on each side, clamped to the map
            short t_cameraBox[] = new short[4];
            System.arraycopy(CGame.m_cameraBox, 0, t_cameraBox, 0, 4);
            t_cameraBox[0] = (short)(t_cameraBox[0] - 240 < 0 ? 0 : t_cameraBox[0] - 240);
            t_cameraBox[2] = (short)(t_cameraBox[2] + 240 > CGame.m_mapWidthByPixel[2] ? CGame.m_mapWidthByPixel[2] : t_cameraBox[2] + 240);
            if(isCollide(t_cameraBox, m_collisionBox))
            {
                if(!m_canRun || isCollide(m_hero.m_attackBox, m_collisionBox))
                    setAction(17);
                if(s_steelBall != null)
                {
                    s_steelBall.getCollisionBox();
                    getCollisionBox();
                    if(isCollide(s_steelBall.m_collisionBox, m_collisionBox))
                        setAction(17);
                }
            } else
            {
                m_actorStatus = 4;
                setFlag(64, false);
            }
            break;

        case 17: // '\021'
            if(testFlag(16))
            {
                m_actorStatus = 4;
                setFlag(64, false);
            }
            break;
        case 35:
        	boolean setRetry = false;
        	if(m_hero.canBeAttackedBy(this))
            {
                m_hero.setAttacked(getAttackPoint(), m_mapX < m_hero.m_mapX);
                setRetry = true;
            }
            
            t_cameraBox = new short[4];
            System.arraycopy(CGame.m_cameraBox, 0, t_cameraBox, 0, 4);
            t_cameraBox[0] = (short)(t_cameraBox[0] - 240 < 0 ? 0 : t_cameraBox[0] - 240);
            t_cameraBox[2] = (short)(t_cameraBox[2] + 240 > CGame.m_mapWidthByPixel[2] ? CGame.m_mapWidthByPixel[2] : t_cameraBox[2] + 240);
            // Same stop conditions as action 16, but the actor is invalidated instead of switching
            // to action 17. A hit on the hero also invalidates it.
            if(!m_canRun || !isCollide(t_cameraBox, m_collisionBox) || isCollide(m_hero.m_attackBox, m_collisionBox))
            		setRetry = true;
            if(s_steelBall != null)
            {
                s_steelBall.getCollisionBox();
                getCollisionBox();
                if(isCollide(s_steelBall.m_collisionBox, m_collisionBox))
                	setRetry = true;
            }
        	if(setRetry)
        		invalidateActor();
            break;
        }
    }

    void initWoodPlatform(boolean init)
    {
        if(init)
        {
            setMapPosition(m_Parameters[2], m_Parameters[3]);
            m_actionID = m_Parameters[4];
        }
        m_state = 0;
        m_weaponID = 0;
        m_waitTime = 15;
        if(m_actionID == 0)
            m_z = m_z - 1;
    }

    void updateWoodPlatformAI()
    {
        UpdateSpriteAnim(true);
        if(m_actionID != 0)
            return;
        m_waitTime--;
        switch(m_state)
        {
        case 0: // '\0'
            if(m_waitTime < 0)
            {
                m_state = 1;
                // Unary minus binds before the shift, so this is -(p << 8). m_weaponID counts
                // finished moves, and every odd-numbered move runs against the sign of
                // m_Parameters[0], so the platform shuttles back and forth.
                m_vY = (m_weaponID & 1) != 0 ? -m_Parameters[0] << 8 : m_Parameters[0] << 8;
                // Travel time is distance divided by speed. For example, m_Parameters[1] = 100 and
                // m_Parameters[0] = 2 give 50 ticks.
                m_waitTime = Math.abs(m_Parameters[1] / m_Parameters[0]);
                m_weaponID++;
            }
            break;

        case 1: // '\001'
            if(m_waitTime < 0)
            {
                m_state = 0;
                m_vY = 0;
                m_waitTime = 15;
                CHero.m_cameraShakingTimer = 5;
                CHero.m_cameraYShakingExtent = 4;
                clone(21, m_mapX, m_mapY + 100, 6);
            }
            break;
        }
        updateWoodPlatformPosition();
    }

    void updateWoodPlatformPosition()
    {
        setRealPosition(m_realX + m_vX, m_realY + m_vY);
        getCollisionBox();
        getAttackBox();
        if(CHero.s_platformActor == this)
        {
            // Shift binds looser than + and -, so the whole sum is shifted by 8. The sum is the
            // map Y that puts the bottom of the hero's collision box on this platform's top edge;
            // shifting it gives the matching real Y.
            int y = m_collisionBox[1] - m_hero.m_collisionBox[3] + m_hero.m_mapY << 8;
            m_hero.setRealPosition(m_hero.m_realX + m_vX, y);
        }
    }

    void updateWaterFall()
    {
        UpdateSpriteAnim(true);
        if(m_actionID == 5 && testFlag(16))
            m_actorStatus = 4;
    }

    void updateBonePile()
    {
        if(m_actionID == 0)
        {
            UpdateSpriteAnim(true);
            getCollisionBox();
            if(m_hero.getAttackHurtToActor(this) > 0)
                setAction(1);
        } else
        if(m_actionID == 1)
        {
            UpdateSpriteAnim(false);
            if(m_currAFrame == 1)
            {
                short param0 = m_Parameters[0];
                short param1 = m_Parameters[1];
                // One of the two parameter slots is chosen at random. A slot value of -1 spawns
                // nothing.
                if(CGame.Random(0, 1) == 0)
                    param0 = param1;
                if(param0 != -1)
                {
                    CActor actor = s_actors[param0];
                    if(actor.m_classID == 20 && actor.m_actionID == 6)
                    {
                        // Crystal count is the horizontal distance modulo 10, so 0 to 9 crystals.
                        int c = Math.abs(m_mapX - actor.m_mapX) % 10;
                        for(int i = 0; i < c; i++)
                            jumpOutCrystal(i, 0, 0);

                    } else
                    {
                        actor.m_mapX = m_mapX;
                        actor.m_mapY = m_mapY;
                        actor.TriggerActor();
                    }
                }
            } else
            if(testFlag(16))
                m_actorStatus = 4;
        }
    }

    void updatePoison()
    {
        UpdateSpriteAnim(false);
        getAttackBox();
        if(m_hero.canBeAttackedBy(this))
            m_hero.setAttacked(5, false);
        if(testFlag(16))
            m_actorStatus = 4;
    }

    void triggerPoison()
    {
        setFlag(2, false);
        m_actorStatus = 2;
        setFlag(4096, false);
    }

    void activeEventZone()
    {
        m_waitTime = 0;
    }

    void updateEventZone()
    {
        getActiveBox();
        if(isContaining(m_activeZoneBox, m_hero.m_mapX, m_hero.m_mapY))
        {
            short t_waitTime = m_Parameters[0] == 0 ? m_Parameters[1] : m_Parameters[2];
            // When m_Parameters[0] is 0, the zone fires whenever the hero is inside it. Otherwise
            // it fires only while he is moving. The cooldown comes from m_Parameters[1] or
            // m_Parameters[2] respectively.
            if(m_waitTime == 0 && (m_Parameters[0] == 0 || m_hero.m_vX != 0 || m_hero.m_vY != 0))
            {
                if(m_actionID == 8)
                    clone(47, m_hero.m_mapX, m_hero.m_mapY, 5).m_z = m_hero.m_z - 1;
                else
                if(m_actionID == 9)
                {
                    CActor hit = null;
                    if(m_hero.m_actionID >= 23 && m_hero.m_actionID <= 25)
                    {
                        hit = clone(21, m_hero.m_mapX, m_hero.m_mapY, 9);
                    } else
                    {
                        hit = clone(21, m_hero.m_mapX, m_hero.m_mapY, 8);
                    }
                    if(hit != null)
                        hit.setFlag(1, m_hero.testFlag(1));
                }
                m_waitTime = t_waitTime;
            }
        }
        // The cooldown also counts down while the hero is outside the zone.
        if(m_waitTime > 0)
            m_waitTime--;
    }

    void updateLightBall()
    {
        UpdateSpriteAnim(true);
        // Post-increment: starting from 0, the ball is removed on the 102nd call.
        if(m_waitTime++ > 100)
        {
            m_waitTime = 0;
            m_actorStatus = 4;
            setFlag(64, false);
        } else
        {
            updatePosition();
            getCollisionBox();
            if(removeIfOutofMap())
                return;
            if(m_actionID == 8)
            {
                m_hero.getAttackBox();
                // Flag 2048 lets the ball be reflected only once. While it is set, the ball can
                // trigger action 5 on the actor whose index is in m_state.
                if(isCollide(m_collisionBox, m_hero.m_attackBox) && !testFlag(2048))
                {
                    m_vX = -m_vX;
                    m_vY = -m_vY;
                    setFlag(2048, true);
                    return;
                }
                if(m_canStand)
                {
                    CHero.m_cameraShakingTimer = 5;
                    CHero.m_cameraYShakingExtent = 8;
                    setAction(9);
                }
            } else
            if(m_actionID == 9 && testFlag(16))
            {
                m_actorStatus = 4;
                setFlag(64, false);
            }
            if(m_hero.isTriggeredByHero(m_collisionBox, true) && CHero.s_tickInvincible <= 0)
            {
                m_hero.setAttacked(3, isFaceTo(m_hero));
                clone(21, m_hero.m_mapX, m_hero.m_mapY, 10);
            }
            // A negative m_state means the ball has no target actor.
            if(m_state >= 0)
            {
                CActor actor = s_actors[m_state];
                actor.getCollisionBox();
                if(actor.m_actionID != 5 && testFlag(2048) && isCollide(m_collisionBox, actor.m_collisionBox))
                    actor.setAction(5);
            }
        }
    }

    void updateBomb()
    {
        UpdateSpriteAnim(true);
        if(m_waitTime++ > 100)
        {
            m_waitTime = 0;
            m_actorStatus = 4;
            setFlag(64, false);
        } else
        {
            updatePosition();
            getCollisionBox();
            if(m_actionID == 0)
            {
                // The bomb explodes on landing, when blocked, or when it is on a slope.
                if(m_canStand || !m_canRun || CGame.canStandOnSlope(this))
                    setAction(1);
            } else
            if(m_actionID == 1)
            {
                getAttackBox();
                if(m_hero.canBeAttackedBy(this))
                    m_hero.setAttacked(10, !testFlag(1));
                if(testFlag(16))
                {
                    m_actorStatus = 4;
                    setFlag(64, false);
                }
            }
        }
    }

    void updateDragonFireBall()
    {
        UpdateSpriteAnim(true);
        // The fireball lives about half as long as the light ball and bomb.
        if(m_waitTime++ > 50)
        {
            m_waitTime = 0;
            m_actorStatus = 4;
            setFlag(64, false);
        } else
        {
            updatePosition();
            getCollisionBox();
            if(removeIfOutofMap())
                return;
            if(m_actionID == 3)
            {
                if(m_canStand)
                {
                    CHero.m_cameraShakingTimer = 5;
                    CHero.m_cameraYShakingExtent = 8;
                    setAction(4);
                    m_z = m_hero.m_z - 1;
                }
            } else
            if(m_actionID == 2)
            {
                if(testFlag(16))
                {
                    setFlag(128, true);
                    setAction(3);
                }
            } else
            if(m_actionID == 4 && testFlag(16))
            {
                m_actorStatus = 4;
                setFlag(64, false);
            }
            getAttackBox();
            if(m_hero.isTriggeredByHero(m_attackBox, true) && CHero.s_tickInvincible <= 0 && m_hero.m_hp > 0)
                m_hero.setAttacked(5, isFaceTo(m_hero));
        }
    }

    void initSwitch()
    {
        m_actionID = 0;
    }

    void updateSwitchAI()
    {
        UpdateSpriteAnim(true);
        CActor actor = s_actors[m_Parameters[0]];
        m_waitTime--;
        getCollisionBox();
        if(m_hero.testFlag(0x10000) && isCollide(m_hero.m_attackBox, m_collisionBox))
        {
            boolean h = m_hero.testFlag(1);
            clone(21, m_mapX, m_mapY, h ? 1 : 0, 12);
            CHero.m_cameraShakingTimer = 5;
            CHero.m_cameraYShakingExtent = 4;
            actor.m_state = 1;
            actor.m_vY = -768;
            // Each hit gives the target only 3 more ticks of rising, so it climbs only while hits
            // keep coming.
            actor.m_waitTime = 3;
            actor.m_weaponID = 0;
            if(m_actionID == 0)
                setAction(2);
            m_waitTime = 3;
        }
        // Action 2 is held until 4 ticks after the last hit, because every hit resets m_waitTime
        // to 3.
        if(m_actionID == 2 && m_waitTime < 0)
            setAction(0);
    }

    void initChainBall(boolean init)
    {
        if(init)
        {
            setMapPosition(m_Parameters[3], m_Parameters[4]);
            m_actionID = m_Parameters[5];
            if(m_actionID == 14)
            {
                m_state = 0;
                m_weaponID = 0;
                // In lifting mode, m_weaponType keeps the resting Y that the ball falls back to.
                m_weaponType = m_mapY;
            } else
            if(m_actionID == 15)
                m_state = 2;
        }
    }

    void updateChainBallAI()
    {
        UpdateSpriteAnim(true);
        m_waitTime--;
        getCollisionBox();
        switch(m_state)
        {
        case 1: // '\001'
            short t_parameterLength = m_Parameters[2];
            // Lift cycle: sub-step 0 rises until it is m_Parameters[2] above rest or m_waitTime
            // runs out, sub-step 2 pauses 25 ticks, and sub-step 1 falls until it is back at rest.
            if(m_weaponID == 0)
            {
                if(m_mapY <= m_weaponType - t_parameterLength)
                {
                    m_vY = 0;
                    setMapPosition(m_mapX, m_weaponType - t_parameterLength);
                    m_weaponID = 2;
                    m_waitTime = 25;
                }
                if(m_waitTime < 0)
                {
                    m_vY = 0;
                    m_weaponID = 2;
                    m_waitTime = 25;
                }
            } else
            if(m_weaponID == 2)
            {
                if(m_waitTime < 0)
                {
                    m_weaponID = 1;
                    m_vY = 256;
                }
            } else
            if(m_weaponID == 1 && m_mapY >= m_weaponType)
            {
                m_vY = 0;
                setMapPosition(m_mapX, m_weaponType);
                m_weaponID = 0;
                m_state = 0;
            }
            break;

        case 2: // '\002'
            if(m_Parameters[1] == 0 || testFlag(4096))
            {
                m_state = 3;
                CActor actor = s_actors[m_Parameters[0]];
                int t_mapX = m_mapX - actor.m_mapX;
                int t_mapY = m_mapY - actor.m_mapY;
                // In swing state, m_weaponID is the angle scaled by 256, m_weaponType is the
                // angular step added each tick in the same scale, m_hp is the radius, and
                // m_attackPoint is how far the angle lies from 64.
                m_weaponID = CGame.ArcTan(t_mapX, t_mapY) << 8;
                m_attackPoint = Math.abs((m_weaponID >> 8) - 64);
                m_weaponType = 0;
                m_hp = CGame.getDistance(t_mapX, t_mapY);
            }
            break;

        case 3: // '\003'
            CActor actor = s_actors[m_Parameters[0]];
            // A fixed step of 85 is added each tick, with its sign set by the side of the anchor
            // the ball is on. This keeps reversing the angular speed, so the ball swings about the
            // anchor's x.
            m_weaponType += m_mapX > actor.m_mapX ? 85 : -85;
            // Refreshed only while the speed is within one step of zero, that is, at the turning
            // points. m_attackPoint therefore holds the last swing amplitude.
            if(Math.abs(m_weaponType) <= 85)
            {
                m_attackPoint = Math.abs(CGame.ArcTan(m_mapX - actor.m_mapX, m_mapY - actor.m_mapY) - 64);
            }
            // Hits are ignored while the hero is standing on this ball or is in actions 16 to 19.
            if(this != CHero.s_platformActor && m_hero.m_actionID != 16 && m_hero.m_actionID != 19 && m_hero.m_actionID != 18 && m_hero.m_actionID != 17){
                if(m_hero.testFlag(0x10000) && isCollide(m_hero.m_attackBox, m_collisionBox)){
                    boolean f = m_hero.testFlag(1);
                    clone(21, m_mapX, m_mapY - 34, f ? 1 : 0, 12);
                    CHero.m_cameraShakingTimer = 5;
                    CHero.m_cameraYShakingExtent = 4;
                    // A hit against the swing direction removes one step of speed. A hit along it
                    // adds a step only while the amplitude is at most 28, which bounds how far
                    // hits can pump the swing.
                    if(m_hero.testFlag(1) ^ m_weaponType > 0)
                        m_weaponType += m_weaponType > 0 ? -85 : 85;
                    else
                    if(m_attackPoint <= 28)
                        m_weaponType += m_weaponType > 0 ? 85 : -85;
                }
            }
            break;
        }
        updateChainBallPosition();
    }

    void updateChainBallPosition()
    {
        int t_mapX = m_mapX;
        int t_mapY = m_mapY;
        if(m_state == 1)
        {
            setRealPosition(m_realX + m_vX, m_realY + m_vY);
        } else
        if(m_state == 3)
        {
            CActor actor = s_actors[m_Parameters[0]];
            m_weaponID += m_weaponType;
            setMapPosition(actor.m_mapX + CGame.LenCos(m_hp, m_weaponID >> 8), actor.m_mapY + CGame.LenSin(m_hp, m_weaponID >> 8));
        }
        getCollisionBox();
        getAttackBox();
        // The hero is carried only if his foot point, moved by this tick's displacement, is still
        // inside the attack box.
        if(CHero.s_platformActor == this && isContaining(m_attackBox, (m_hero.m_mapX + m_mapX) - t_mapX, (m_hero.m_collisionBox[3] + m_mapY) - t_mapY))
        {
            int x = 0;
            // Only the swinging ball carries the hero sideways. A rising or falling ball moves him
            // vertically only.
            if(m_state == 3)
                x += (m_mapX - t_mapX << 8);
            // Same rule as the wood platform: the hero's box bottom is placed on the top of this
            // box, and the whole sum is shifted by 8.
            int y = m_collisionBox[1] - m_hero.m_collisionBox[3] + m_hero.m_mapY << 8;
            m_hero.setRealPosition(m_hero.m_realX + x, y);
        }
    }

    void triggerChainBall()
    {
        setFlag(4096, true);
    }

    void drawChain(Graphics g, int x1, int y1, int x2, int y2, int a_chainSpriteIndex, int a_chainActionIndex, int a_chainPixelLength)
    {
        // Map coordinates become screen coordinates here. Stepping is done with 8 fractional bits.
        x1 -= CGame.m_cameraLeft;
        y1 -= CGame.m_cameraTop;
        x2 -= CGame.m_cameraLeft;
        y2 -= CGame.m_cameraTop;
        int t_mapX = x2 - x1;
        int t_mapY = y2 - y1;
        int staticChainArc = CGame.ArcTan(t_mapX, t_mapY);
        // Checked after ArcTan but before the division, because a zero-length chain would give a
        // zero step on both axes.
        if(t_mapX == 0 && t_mapY == 0)
            return;
        int stepX = CGame.LenCos(a_chainPixelLength << 8, staticChainArc);
        int stepY = CGame.LenSin(a_chainPixelLength << 8, staticChainArc);
        int ccount = 0;
        // Link count is taken along the longer axis, so the divisor is the larger step component.
        // For example, dx = 100 and links 10 pixels long make stepX = 2560 and ccount = 10. The
        // loop runs while ccount >= 0, so 11 sprites are drawn and cover both ends.
        ccount = Math.abs(t_mapX) > Math.abs(t_mapY) ? (t_mapX << 8) / stepX : (t_mapY << 8) / stepY;
        int drawX = x1 << 8;
        int drawY = y1 << 8;
        ASprite t_sprite = CGame.m_sprites[a_chainSpriteIndex];
        for(; ccount >= 0; ccount--)
        {
            t_sprite.PaintAFrame(g, a_chainActionIndex, 0, drawX >> 8, drawY >> 8, 0, 0, 0);
            drawX += stepX;
            drawY += stepY;
        }

    }

    void updateMangonel()
    {
        UpdateSpriteAnim(true);
        switch(m_actionID)
        {
        case 0: // '\0'
            if(s_steelBall != null)
            {
                getCollisionBox();
                s_steelBall.getCollisionBox();
                if(isCollide(m_collisionBox, s_steelBall.m_collisionBox))
                {
                    setAction(1);
                    s_steelBall.setAction(18);
                    // A hero carrying the ball is released when it is loaded.
                    if(CHero.s_actionActor == s_steelBall)
                    {
                        CHero.s_actionActor = null;
                        m_hero.setAction(0);
                    }
                }
            }
            break;

        case 1: // '\001'
            // Firing needs the hero pressing attack, standing, and within 20 pixels horizontally.
            if(m_hero.m_pressAttack && m_hero.m_canStand && Math.abs(m_hero.m_mapX - m_mapX) <= 20)
            {
                setAction(2);
                // Action 1 is entered only from case 0, where s_steelBall was non-null.
                s_steelBall.setAction(19);
                m_hero.setAction(146);
            }
            break;

        case 2: // '\002'
            if(testFlag(16))
                setAction(0);
            break;
        }
    }
}
