import javax.microedition.lcdui.Graphics;

public class CActor
{
	public static CActor[] s_actors;
	public static CActor[] s_EnemyActor;
	public static int s_EnemyActorCount;
	static CHero m_hero;


	int m_actorID;
	int m_classID;
	int m_actionID;
	int m_prevActionID;
	int m_mapX;
	int m_realX;
	int m_mapY;
	int m_z;
	short[] m_activeZoneBox = new short[4];
	short[] m_Parameters;
	int m_actorStatus;
	int m_vX;
	int m_vY;
	int m_aX;
	int m_aY;
	int m_hp;
	int m_attackPoint;
	int m_currStep;
	public short[] m_collisionBox = new short[4];
	public short[] m_attackBox;

	int m_nextVillagerID;
	boolean m_canRun;
	boolean m_canStand;
	boolean m_isOnslope;
	int m_decorationLinkActorID;
	CActor m_GeneratedActor;
	int m_generatedActorCount;
	int m_generatorPosX;
	int m_generatorPosY;
	byte m_iBackTileLayerPhysical = 0;

	void updateDecorationAI()
	{
        if (m_actorStatus == 2)
        {
            UpdateSpriteAnim(m_Parameters[2] == 1);
            // A linked class 4 decoration follows its actor, kept 86 units above it.
            if (m_classID == 4 && m_decorationLinkActorID != -1)
            {
                m_mapX = s_actors[m_decorationLinkActorID].m_mapX;
                m_mapY = s_actors[m_decorationLinkActorID].m_mapY - 86;
            }
            if (m_classID == 4 && m_Parameters[4] == 1)
            {
                getActiveBox();
                if (!m_hero.isTriggeredByHero(m_activeZoneBox, true))
                {
                    m_actorStatus = 3;
                }
            }
        }
	}

	void initDecoration(boolean flag)
	{
        if (!flag)
        {
            int i = m_Parameters[0];
            setAction(i, i);
        }
	}

	boolean activeDecoration()
	{
        if (m_classID == 4)
        {
            if (m_Parameters[4] == 1)
            {
                getActiveBox();
                if (!m_hero.isTriggeredByHero(m_activeZoneBox, true))
                {
                    return false;
                }
            }
            m_decorationLinkActorID = m_Parameters[3];
            // A pending text is never replaced; only a free slot (-1) takes this one.
            if (CGame.s_textID == -1)
            {
                CGame.s_textID = m_Parameters[5];
            }
        }
		return true;
	}

	void deactiveDecoration(boolean flag)
	{
        m_actorStatus = 3;
        m_decorationLinkActorID = -1;
	}

	void triggerActorDecoration()
	{
		int i = m_Parameters[0];
        // The action toggles: the first action goes to the second, and anything else goes back to
        // the first.
        if (m_actionID == m_Parameters[0])
        {
            i = m_Parameters[1];
            if (m_classID == 4 && m_Parameters[1] == 14)
            {
                CGame.s_textID = -1;
            }
        }
        setAction(i, i);
	}

	void updateEventTriggerAI()
	{
        switch (m_actionID)
        {
        case 1://'\001'
            if (m_hero.isTriggeredByHero(m_activeZoneBox, true))
            {
                triggerEventTrigger();
            }
            break;

        case 2://'\002'
            // The offset flips between +9 and -9 on odd and even frames, so the camera shakes
            // every frame for as long as this action runs.
            if (CGame.m_frameCounter % 2 > 0)
            {
                CHero.m_cameraShakingOffsetY = 9;
            } else
            {
                CHero.m_cameraShakingOffsetY = -9;
            }
            break;

        case 3://'\003'
            if (CGame.m_frameCounter % 2 > 0)
            {
                CHero.m_cameraShakingOffsetX = 9;
            } else
            {
                CHero.m_cameraShakingOffsetX = -9;
            }
            break;

        case 4://'\004'
            if (m_hero.m_timelineIndex == -1 && m_hero.isTriggeredByHero(m_activeZoneBox, false))
            {
                triggerEventTrigger();
            }
            break;

        case 5://'\005'
        case 6://'\006'
            if (m_hero.isTriggeredByHero(m_activeZoneBox, false))
            {
                triggerEventTrigger();
            }
            break;

        default:
            CDebug._assert(false);
            break;
        }
	}

	boolean activeEventTrigger()
	{
		boolean flag = true;
        switch (m_actionID)
        {
        case 1://'\001'
            setFlag(64, true);
            break;

        case 2://'\002'
        case 3://'\003'
            break;

        case 4://'\004'
            setFlag(64, true);
            break;

        case 5://'\005'
        case 6://'\006'
            setFlag(64, true);
            break;

        default:
            CDebug._assert(false);
            flag = false;
            break;
        }
		return flag;
	}

	void deactiveEventTrigger(boolean flag)
	{
        switch (m_actionID)
        {
        case 1://'\001'
        case 4://'\004'
        case 5://'\005'
        case 6://'\006'
            break;

        case 2://'\002'
            m_hero.clearShakingOffset();
            break;

        case 3://'\003'
            m_hero.clearShakingOffset();
            break;

        default:
            CDebug._assert(false);
            break;
        }
	}

	void triggerEventTrigger()
	{
        // Triggers are ignored once the level state is 5 or the hero is dead or about to die. This
        // is why case 5, which sets state 5, also stops any further triggers.
        if (CGame.m_nLevelState == 5 || m_hero != null && m_hero.m_hp <= 0 || m_hero != null && m_hero.isHeroWillDie())
        {
            return;
        }
        switch (m_actionID)
        {
        case 1://'\001'
            CGame.s_currentCheckPointDelayFrame = 10;
            setFlag(4096, true);
            m_actorStatus = 4;
            setFlag(64, false);
            CGame.updateSavePoint(m_actorID);
            break;

        case 2://'\002'
            setFlag(2, false);
            break;

        case 3://'\003'
            break;

        case 4://'\004'
            CGame.levelWin();
            CGame.m_nLevelState = 7;
            CGame.s_levelFailWinTime = 0;
            CGame.ResetLevelDestroy();
            setFlag(4096, true);
            m_actorStatus = 4;
            setFlag(64, false);
            break;

        case 5://'\005'
            CGame.m_nLevelState = 5;
            CGame.ResetLevelDestroy();
            setFlag(4096, true);
            m_actorStatus = 4;
            setFlag(64, false);
            break;

        case 6://'\006'
            letVillagerLeave();
            setFlag(4096, true);
            m_actorStatus = 4;
            setFlag(64, false);
            break;

        default:
            CDebug._assert(false);
            break;
        }
	}

	void letVillagerLeave()
	{
        // This walks the villager chain that starts at the hero and follows m_nextVillagerID until
        // -1. Each villager's hp is set to 0 and it is removed from the hero's list.
        for (int i = m_hero.m_nextVillagerID; i != -1; i = s_actors[i].m_nextVillagerID)
        {
            s_actors[i].m_hp = 0;
            m_hero.removeActorFromList(s_actors[i].m_actorID);
            s_actors[i].m_actorStatus = 4;
            s_actors[i].setFlag(64, false);
        }
	}

	void updateGeneratorAI()
	{
        // One actor is reused. Whenever it is in status 4, 3 or 1, it is revived at the position
        // recorded at init, and one is taken off the count. When the count is 0, the generator
        // ends once that actor reaches status 4.
        if (m_generatedActorCount > 0)
        {
            if (m_GeneratedActor.m_actorStatus == 4 || m_GeneratedActor.m_actorStatus == 3 || m_GeneratedActor.m_actorStatus == 1)
            {
                m_GeneratedActor.renascence(m_generatorPosX, m_generatorPosY);
                m_GeneratedActor.update();
                m_generatedActorCount--;
            }
        } else
        {
            if (m_GeneratedActor.m_actorStatus == 4)
            {
                setFlag(4096, true);
                setFlag(64, false);
                m_actorStatus = 4;
            }
        }
	}

	void initGenerator()
	{
        m_GeneratedActor = null;
        m_generatedActorCount = m_Parameters[0];
        int i = m_Parameters[1];
        m_GeneratedActor = s_actors[i];
        m_generatorPosX = m_GeneratedActor.m_mapX;
        m_generatorPosY = m_GeneratedActor.m_mapY;
	}

	void deactiveGenerator(boolean flag)
	{
	}

	void updateLinkerAI()
	{
        int i = m_Parameters[0];
        int j = m_Parameters[1];
        // A prerequisite of -1 counts as met. Otherwise that actor must already have flag 4096
        // set.
        boolean flag = i != -1 ? s_actors[i].testFlag(4096) : true;
        boolean flag1 = j != -1 ? s_actors[j].testFlag(4096) : true;
        boolean flag2 = true;
        // Action 1 also needs a key press, and the key mask depends on flag 1.
        if (m_actionID == 1 && !CGame.IsKeyPressed(!testFlag(1) ? 193 : 0x40210))
        {
            flag2 = false;
        }
        if (flag && flag1 && flag2)
        {
            getActiveBox();
            if (isCollide(m_hero.m_collisionBox, m_activeZoneBox))
            {
                int ai[] = {
                    m_Parameters[2], m_Parameters[3], m_Parameters[4]
                };
                for (int k = 0; k < 3; k++)
                {
                    if (ai[k] != -1)
                    {
                        s_actors[ai[k]].TriggerActor();
                    }
                }

                // A linker fires only once. It triggers up to three targets (-1 entries are
                // skipped) and then ends itself.
                setFlag(4096, true);
                m_actorStatus = 4;
                setFlag(64, false);
            }
        }
	}

	void initLinker()
	{
	}

	void deactiveLinker(boolean flag)
	{
	}

	void updateObjectAI()
	{
        if (m_actorStatus != 2)
        {
            return;
        }
        if (testFlag(1024))
        {
            return;
        }
        boolean flag = false;
        if (m_Parameters[0] == 1)
        {
            flag = true;
        }
        boolean flag1 = false;
        if (m_Parameters[5] == 1)
        {
            flag1 = true;
        }
        boolean flag2 = false;
        boolean flag3 = getActorClassFlag(m_classID, 2);
        boolean flag4 = getActorClassFlag(m_classID, 4);
        boolean flag5 = false;
        if (m_classID == 7)
        {
            flag5 = m_Parameters[6] == 1;
        }
        if (flag && IsAlive())
        {
            getCollisionBox();
            int i = 0;
            // In these four actions, any overlap with the hero's active zone costs a fixed 10 hp,
            // and normal attack checks are skipped.
            if (m_actionID == 17 || m_actionID == 18 || m_actionID == 4 || m_actionID == 5)
            {
                m_hero.getActiveBox();
                if (isCollide(m_hero.m_activeZoneBox, m_collisionBox))
                {
                    i = 10;
                }
            } else
            {
                i = m_hero.getAttackHurtToActor(this);
                if (i == 0)
                {
                    i = getAttackedHurt();
                }
                // A landing hit needs no other damage this frame, action 25, and a hero in action
                // 8 moving down (m_vY > 0) whose box overlaps this one.
                if (i == 0 && m_actionID == 25 && m_hero.m_vY > 0 && m_hero.m_actionID == 8 && !testFlag(8) && isCollide(m_hero.m_collisionBox, m_collisionBox))
                {
                    i = 10;
                }
            }
            // Damage from the hero counts only when class flag 2 is set. Damage from enemies below
            // counts only when class flag 4 is set, and every enemy that can attack adds its
            // points.
            if (flag3 && i > 0)
            {
                flag2 = true;
                m_hp -= i;
            }
            if (flag4)
            {
                for (int j = 0; j < s_EnemyActorCount; j++)
                {
                    CActor actor = s_EnemyActor[j];
                    if (canBeAttackedBy(actor))
                    {
                        flag2 = true;
                        m_hp -= actor.getAttackPoint();
                    }
                }

            }
            // No damage reaction happens once the object is already in its final action, so dying
            // is handled only once.
            if (flag2 && m_actionID != m_Parameters[2])
            {
                int k;
                if (IsAlive())
                {
                    k = m_Parameters[1];
                } else
                {
                    k = m_Parameters[2];
                    if (k == 8 || k == 26)
                    {
                        m_z = m_hero.m_z - 1;
                    }
                    setFlag(4096, true);
                    int l = m_Parameters[4];
                    if (l != -1)
                    {
                        CActor actor1 = s_actors[l];
                        if (actor1.m_classID == 20 && actor1.m_actionID == 6)
                        {
                            // The crystal count is the horizontal distance modulo 10. Example: 47
                            // units apart gives 7 crystals, and 50 apart gives none.
                            int i1 = Math.abs(m_mapX - actor1.m_mapX) % 10;
                            for (int l1 = 0; l1 < i1; l1++)
                            {
                                jumpOutCrystal(l1, 0, 0);
                            }

                        } else
                        {
                            actor1.m_mapX = m_mapX;
                            actor1.m_mapY = m_mapY;
                            actor1.TriggerActor();
                        }
                    }
                }
                if (k != m_actionID)
                {
                    setAction(k, k);
                }
            }
        }
        if (m_Parameters[2] == 19 && !isCollide(m_collisionBox, m_hero.m_collisionBox))
        {
            m_hp = m_Parameters[3];
            if (m_actionID == 19)
            {
                setAction(20, 20);
            } else
            {
                setAction(17, 17);
            }
        }
        if (m_actionID == 13)
        {
            getAttackBox();
            if (testFlag(0x10000))
            {
                if (flag3 && m_hero.canBeAttackedBy(this))
                {
                    // True when this object is to the left of the hero. Hero checks compare
                    // m_realX, while the enemy checks below compare m_mapX.
                    boolean flag6 = m_realX - m_hero.m_realX < 0;
                    m_hero.setAttacked(getAttackPoint(), flag6);
                }
                if (flag4)
                {
                    for (int j1 = 0; j1 < s_EnemyActorCount; j1++)
                    {
                        CActor actor2 = s_EnemyActor[j1];
                        if (isCollide(m_attackBox, actor2.m_collisionBox))
                        {
                            boolean flag7 = m_mapX - actor2.m_mapX < 0;
                            actor2.setAttacked(getAttackPoint(), flag7);
                        }
                    }

                }
            }
        }
        switch (m_actionID)
        {
        default:
            UpdateSpriteAnim(flag5);
            break;

        case 16://'\020'
            getActiveBox();
            if (isCollide(m_hero.m_attackBox, m_activeZoneBox))
            {
                setFlag(8, true);
                UpdateSpriteAnim(flag5);
            } else
            {
                if (testFlag(16))
                {
                    setFlag(8, false);
                } else
                {
                    UpdateSpriteAnim(false);
                }
            }
            break;

        case 19://'\023'
            UpdateSpriteAnim(false);
            break;

        case 20://'\024'
            if (testFlag(16))
            {
                setAction(17, 17);
            } else
            {
                UpdateSpriteAnim(false);
            }
            break;
        }
        // The order matters. The old footprint is restored first, using the box of the previous
        // action. Then the box is recomputed for the new action and filled again. Calling
        // getCollisionBox first would leave the old tiles filled.
        if (flag1 && m_prevActionID != m_actionID)
        {
            fillPhysicalLayer(true);
            getCollisionBox();
            // In its final action (m_Parameters[2]) the object leaves its tiles restored. Class 16
            // is the exception: it is always filled again.
            if (m_actionID != m_Parameters[2] || 16 == m_classID)
            {
                fillPhysicalLayer(false);
            }
        }
        m_prevActionID = m_actionID;
	}

	void initObject()
	{
        m_hp = m_Parameters[3];
        boolean flag = false;
        if (m_Parameters[5] == 1)
        {
            flag = true;
        }
        if (flag && m_actionID != m_Parameters[2])
        {
            fillPhysicalLayer(true);
            getCollisionBox();
            fillPhysicalLayer(false);
        }
	}

	void triggerActorObject()
	{
        m_hp = 0;
        int i = m_Parameters[2];
        setFlag(4096, true);
        setAction(i, i);
	}

	void deactiveObject(boolean flag)
	{
        m_actorStatus = 3;
	}

	// Writes the collision box into the physical tile layer; when restoring, puts back the saved tile
	void fillPhysicalLayer(boolean flag, boolean flag1)
	{
        // Each box edge is turned into a tile index on a 24-unit grid. Columns run from i up to
        // j-1 and rows from k up to l-1. Example: x 50..100 and y 30..100 give columns 2..4 and
        // rows 2..3. The top row is 30/24+1 = 2, so a tile the box only partly covers at the top
        // is not filled.
        int i = m_collisionBox[0] / 24;
        int j = m_collisionBox[2] / 24 + 1;
        int k = m_collisionBox[1] / 24 + 1;
        int l = m_collisionBox[3] / 24;
        // This value is read before the save below, so a fill (flag false) always writes 0 and
        // never the byte it is about to save.
        byte byte0 = flag ? m_iBackTileLayerPhysical : (byte)0;
        int i1 = k;
        int l2 = i1 * CGame.m_mapWidthByTile[2];
        byte abyte0[] = CGame.m_mapBuf[2];
        if (k < l && i < j)
        {
            int i6 = (k + l) / 2;
            int k6 = (i + j) / 2;
            // Only the centre tile is kept, and only when the box spans at least one row and one
            // column. A restore then writes that one byte over every cell of the box, not each
            // cell's own old value.
            if (!flag)
            {
                m_iBackTileLayerPhysical = abyte0[i6 * CGame.m_mapWidthByTile[2] + k6];
            }
        }
        for (; i1 < l; i1++)
        {
            for (int j1 = i; j1 < j; j1++)
            {
                if (flag1 && !flag && i1 == k && (j1 == i || j1 == j - 1))
                {
                    abyte0[l2 + j1] = 9;
                } else
                {
                    abyte0[l2 + j1] = byte0;
                }
            }

            l2 += CGame.m_mapWidthByTile[2];
        }

	}

	void fillPhysicalLayer(boolean flag)
	{
        fillPhysicalLayer(flag, false);
	}

	boolean activeSlope()
	{
		// The slope pair is registered only by the partner that activates while the other is not
		// in status 2. The actor with the smaller m_realX is always passed first. The flag is set
		// when either side has m_Parameters[1] == 1.
		CActor actor = s_actors[m_Parameters[0]];
        if (actor.m_actorStatus != 2)
        {
            int i = actor.m_realX;
            boolean flag = m_Parameters[1] == 1 || actor.m_Parameters[1] == 1;
            if (m_realX > i)
            {
                GloftBEOW.m_game.registerSlope(actor, this, flag);
            } else
            {
                GloftBEOW.m_game.registerSlope(this, actor, flag);
            }
        }
		return true;
	}

	void deactiveSlope(boolean flag)
	{
		CGame m_game = GloftBEOW.m_game;
		CActor actor = s_actors[m_Parameters[0]];
        // The pair is unregistered only when the partner is already in status 3 or 1, so it
        // happens once, by whichever side deactivates last.
        if (actor.m_actorStatus == 3 || actor.m_actorStatus == 1)
        {
            m_game.unregisterSlope(this);
        }
        m_actorStatus = 3;
	}



	void updateVehicleAI()
	{
        int i = m_Parameters[3];
        int j = m_Parameters[4];
        int k = m_Parameters[1];
        int l = m_Parameters[2];
        UpdateSpriteAnim(true);
        if (testFlag(1024))
        {
            return;
        }
        // The vehicle runs in three phases: waiting (m_Parameters[3]), ridden (m_Parameters[4])
        // and ending (m_Parameters[2]).
        if (m_actionID == i)
        {
            if (m_hero.isTriggeredByHero(m_activeZoneBox, false))
            {
                boolean flag = m_Parameters[0] == 1;
                if (m_hero.registerVehicle(this, flag))
                {
                    setAction(j, j);
                    // The hero is kept 18 units above the vehicle's position.
                    m_hero.setMapPosition(m_mapX, m_mapY - 18);
                }
                // m_vX is set whenever the hero is in the zone, even if registration failed.
                m_vX = 768;
            }
        } else
        if (m_actionID == j)
        {
            updateVehiclePosition();
            if (m_hero.testFlag(1024))
            {
                m_hero.setMapPosition(m_mapX, m_mapY - 18);
                m_hero.updateOnVehicleAI();
            }
            if (!m_canRun)
            {
                setAction(l, l);
                m_hero.unregisterVehicle(this, false);
            }
        } else
        if (m_actionID != k && m_actionID == l)
        {
            getCollisionBox();
            if (testFlag(0x8000) && (m_hero.m_actionID == 2 || m_hero.m_actionID == 41) && isCollide(m_collisionBox, m_hero.m_collisionBox))
            {
                // The hero's full current hp is passed as damage and hp is then forced to 0, so a
                // hero struck in action 2 or 41 always dies.
                m_hero.setAttacked(m_hero.m_hp, false);
                m_hero.m_hp = 0;
            }
            if (testFlag(16))
            {
                setFlag(4096, true);
                m_actorStatus = 4;
                setFlag(64, false);
            }
        }
	}

	void initVehicle()
	{
		int i = m_Parameters[3];
		setAction(i, i);
		m_attackPoint = 800;
	}

	void deactiveVehicle(boolean flag)
	{
	}

	void triggerVehicle()
	{
		m_hero.unregisterVehicle(this, true);
	}

	void updateVehiclePosition()
	{
        int i = m_Parameters[4];
        if (m_actionID != i)
        {
            return;
        }
        detectEnviroment();
        if (m_canStand)
        {
            // When standing, the vehicle speeds up horizontally, and vertical motion is cleared
            // unless it is on a slope. Otherwise the vertical acceleration is applied.
            m_aX = 50;
            if (!m_isOnslope)
            {
                m_vY = 0;
                m_aY = 0;
            }
        } else
        {
            m_aY = 3968;
        }
        updatePosition();
	}

	void updateDelayTriggerAI()
	{
        int i = m_Parameters[0];
        int j = m_Parameters[2];
        int k = m_Parameters[5];
        int l = m_Parameters[4];
        int i1 = m_Parameters[6];
        getCollisionBox();
        // The device moves between three states. In idle (m_Parameters[4]) and ready
        // (m_Parameters[5]), progress changes by m_Parameters[2] per frame. While running
        // (m_Parameters[6]), it changes by m_Parameters[0] per frame. Reaching m_Parameters[1]
        // fires the targets and returns to idle.
        if (!testFlag(4096) && m_actionID == l)
        {
            if (m_hero.isTriggeredByHero(m_collisionBox, true) && CGame.IsKeyPressed(0x40200) && m_hero.handleDevice(this, l))
            {
                setAction(k, k);
            }
            updateProgress(j, m_Parameters[1]);
        } else
        if (m_actionID == k)
        {
            if (CGame.IsKeyPressed(0x40200))
            {
                setAction(i1, k);
            }
            updateProgress(j, m_Parameters[1]);
        } else
        if (m_actionID == i1)
        {
            if (!m_hero.isRunningDevice())
            {
                setAction(k, k);
            }
            if (updateProgress(i, m_Parameters[1]))
            {
                triggerDelayTrigger();
                setAction(l, l);
                m_hero.leaveDevice(i1);
            }
        }
        // Once the hero is off the device, any state other than idle falls back to idle.
        if (!m_hero.isOnDevice() && m_actionID != l)
        {
            setAction(l, l);
        }
        UpdateSpriteAnim(true);
	}

	void initDelayTrigger()
	{
		m_currStep = 0;
		// The action is assigned directly instead of through setAction.
		m_actionID = m_Parameters[4];
		setFlag(512, true);
	}

	void deactiveDelayTrigger(boolean flag)
	{
	}

	void triggerDelayTrigger()
	{
        int i = m_Parameters[7];
        int j = m_Parameters[8];
        int k = m_Parameters[9];
        if (i != -1)
        {
            s_actors[i].TriggerActor();
        }
        if (j != -1)
        {
            s_actors[j].TriggerActor();
        }
        if (k != -1)
        {
            s_actors[k].TriggerActor();
        }
        setFlag(4096, true);
        setFlag(64, false);
	}

	// Advances the step counter, clamped to [0, max]; returns true once max is reached
	boolean updateProgress(int i, int j)
	{
		boolean flag = false;
		m_currStep += i;
        if (m_currStep <= 0)
        {
            m_currStep = 0;
        }
        if (m_currStep >= j)
        {
            m_currStep = j;
            flag = true;
        }
		return flag;
	}

	void drawDelayTriggerAccessory(Graphics graphics, int i, int j)
	{
        CDebug._assert(graphics != null);
        int k = m_Parameters[4];
        if (m_actionID == k)
        {
            return;
        }
        int l = m_Parameters[1];
        // This is the share of m_Parameters[1] as a percentage, so that value must be nonzero
        // here. Example: step 30 of 120 draws 25.
        int i1 = m_currStep * 100 / l;
        // Map coordinates become screen coordinates; the bar is then drawn 14 left of and 50 above
        // the actor.
        int j1 = m_mapX - i;
        int k1 = m_mapY - j;
        j1 -= 14;
        k1 -= 50;
        drawStatusBar(graphics, j1, k1, i1, 0xff0000);
	}

	void updateVillagerAI()
	{
        UpdateSpriteAnim(true);
        int i = m_Parameters[0];
        int j = m_Parameters[1];
        int k = m_Parameters[2];
        int l = m_Parameters[3];
        int i1 = m_Parameters[4];
        int j1 = m_Parameters[5];
        int k1 = m_Parameters[6];
        boolean flag = s_EnemyActorCount != 0;
        boolean flag1 = m_Parameters[7] == 1;
        if (flag && m_actionID != i1 && m_actionID != k1 && m_actionID != j1)
        {
            if (m_actionID != l)
            {
                setAction(l, l);
            }
            int l1 = 0;
            // Only the first enemy that can attack counts, because the loop stops there. The
            // object code above adds up all of them instead.
            for (int j2 = 0; j2 < s_EnemyActorCount; j2++)
            {
                CActor actor = s_EnemyActor[j2];
                if (canBeAttackedBy(actor))
                {
                    l1 += actor.getAttackPoint();
                    break;
                }
            }

            int l2 = l1 + getAttackedHurt();
            if (l2 > 0)
            {
                m_hp -= l2;
                if (IsAlive())
                {
                    setAction(i1, i1);
                } else
                {
                    setAction(j1, j1);
                }
            }
        }
        // Hit information is cleared every frame after it is read, so damage is never applied
        // twice.
        clearAttackedInfo();
        // The villager moves through its actions: idle (m_Parameters[0]) to following on contact,
        // when it is also added to the hero's list. Following switches to and from running as
        // CanVillagerRun changes. Enemies put it in alert, and a hit leads to hurt or dying. Dying
        // then leads to a leave action that removes it from the list.
        if (m_actionID == i)
        {
            if (isCollide(m_hero.m_collisionBox, m_collisionBox))
            {
                setAction(j, j);
                m_hero.addActorToList(m_actorID);
            }
        } else
        if (m_actionID == j)
        {
            if (CanVillagerRun())
            {
                setAction(k, k);
            }
        } else
        if (m_actionID == k)
        {
            // With m_Parameters[7] == 1, flag 1 is cleared while running; otherwise it is set.
            setFlag(1, !flag1);
            if (!CanVillagerRun())
            {
                setAction(j, j);
            }
        } else
        if (m_actionID == l)
        {
            if (!flag)
            {
                setAction(j, j);
            }
        } else
        if (m_actionID == i1)
        {
            if (testFlag(16))
            {
                setAction(l, l);
            }
        } else
        if (m_actionID == j1)
        {
            if (testFlag(16))
            {
                setAction(k1, k1);
            }
        } else
        if (m_actionID == k1 && testFlag(16))
        {
            m_hero.removeActorFromList(m_actorID);
            setFlag(4096, true);
            m_actorStatus = 4;
            setFlag(64, false);
        }
        updateVillagerPosition();
	}
}
