import javax.microedition.lcdui.Graphics;

public class CActor
{
	public static int s_originalActorCount;
	public static int s_actorCount;
	public static CActor[] s_actors;
	public static short[][] s_actorsBaseInfo;
	public static byte[] s_classesAnimID;
	public static byte[] s_classesDefaultZ;
	public static short[][] s_classesDefaultActiveBoxes;
	static CHero m_hero;

	int m_actorID;
	int m_classID;
	int m_flags;
	int m_state;
	int m_actionID;
	int m_prevActionID;
	int m_mapX;
	int m_realX;
	int m_mapY;
	int m_realY;
	int m_z;
	short[] m_oriActiveBox;
	short[] m_Parameters;
	int m_actorStatus;
	int m_vX;
	int m_vY;
	int m_aX;
	int m_aY;
	int m_hp;
	int m_attackPoint;
	int m_Palette;
	int m_currStep;
	public short[] m_collisionBox = new short[4];
	public short[] m_attackBox;
	ASprite m_sprite;
	int m_nextVillagerID;
	int m_weaponID;
	int m_waitTime;
	short[] m_savedData = new short[10];
	int m_timelineIndex = -1;
	int m_currentKeyFrameIndex = 0;
	static int s_curTrailerTextID;
	int m_currAFrame;
	int m_currTime;
	boolean m_canStand;
	int m_weaponType;
	static CActor s_steelBall;
	
    public void setDeactive(final boolean saveCheckPoint)
    {
        switch(m_classID)
        {
            case 4:
            case 6:
                deactiveDecoration(saveCheckPoint);
                break;
            case 7:
            case 16:
                deactiveObject(saveCheckPoint);
                break;
            case 8:
                deactiveVehicle(saveCheckPoint);
                break;
            case 9:
                deactiveCameraControl(saveCheckPoint);
                break;
            case 10:
                deactiveGenerator(saveCheckPoint);
                break;
            case 11:
                deactiveSlope(saveCheckPoint);
                break;
            case 13:
                deactiveAutoMoveTrigger(saveCheckPoint);
                break;
            case 14:
                deactiveEventTrigger(saveCheckPoint);
                break;
            case 15:
                deactiveDelayTrigger(saveCheckPoint);
                break;
            case 17:
                deactiveVillager(saveCheckPoint);
                break;
            case 18:
                deactiveWeapon(saveCheckPoint);
                break;
            case 21:
                // Setting status 4 returns the slot to the pool that clone() searches.
                if( m_actorStatus != 4 )
                {
                    // only cloned actors are marked dead here
                    if( m_actorID >= s_originalActorCount ) 
                    {
                        m_actorStatus = 4;
                    }
                }
                break;
            case 22:
                deactiveBall(saveCheckPoint);
                break;

                // steel ball
            case 23:
                // The hero must drop any reference to this ball so it no longer stands on or
                // pushes against it.
                if( CHero.s_platformActor == (Object)this )
                {
                    CHero.s_platformActor = null;
                }
                
                if( CHero.s_blockActor == (Object)this )
                {
                    CHero.s_blockActor = null;
                }
                
                if( s_steelBall == (Object)this )
                {
                    s_steelBall = null;
                }
                break;

            case 24:
                deactiveIronDoor(saveCheckPoint);
                break;
                
            case 29:
                if( CHero.s_blockActor == (Object)this )
                {
                    CHero.s_blockActor = null;
                }
                break;
                
            case 35:
                if( m_hero.testFlag( 1024 ) == true )
                {
                    m_hero.setActionWithCollision( 116, -1, 3 );

                    // 1792 is 7 in the same 8-bit fixed point used for speeds.
                    m_hero.m_aY = 1792;
                    m_hero.m_waitTime = 5;

                    m_hero.removeIndicator();

                    m_hero.setFlag( 1024, false );
                }
                break;
                
            case 40:
                deactiveSeaPlatform();
                break;
                
            case 44:
                {
                    final short subID = m_Parameters[1];
                    if( m_actorStatus != 4 )
                    {
                        if( m_vY > 0 && m_canStand == false )
                        {
                            if( subID == 2 )
                            {
                                // fell below the camera box
                                if( m_collisionBox[1] > CGame.m_cameraBox[3] )
                                {
                                    m_actorStatus = 4;
                                    setFlag( 4096, true );
                                    setFlag( 64, false );

                                    m_hero.addScore( this );
                                }
                            }
                        }
                    }
                    
                    // Cleared whether or not the actor died above.
                    if(CHero.s_actorToBeBeviolentlyKilled == this)
                    {
                        CHero.s_actorToBeBeviolentlyKilled = null;
                    }
                }
                break;

            default:
                break;
        }
    }
	
	boolean removeIfOutofMap()
    {
		// Tests where the top edge will be after this frame's move. For example, a top of 300 with
		// m_vY 512 gives 302, which is checked against m_mapHeightByPixel[2].
		if( m_collisionBox[1] + ( m_vY >> 8 ) >= CGame.m_mapHeightByPixel[2] )
        {
            m_actorStatus = 4;
            setFlag( 4096, true );
            setFlag( 64, false );
			return true;
        }
		return false;
	}

	void update()
	{
		switch( m_classID )
		{
		case 1: updateTrailerCameraAI(); break;
		case 4:
		case 6: 
			updateDecorationAI(); 
			break;
			
		case 5: 
		case 27: 
		case 36: 
		case 39: 
		case 41: 
		case 42: 
		case 53: 
		case 54: 
			UpdateSpriteAnim(true); 
			break;

		case 7: updateObjectAI(); break;
		case 16: updateObjectAI(); break;
		case 8: updateVehicleAI(); break;
		case 9: updateCameraControlAI(); break;

		case 10:
			updateGeneratorAI();
			break;

		case 12:
			updateLinkerAI();
			break;

		case 13: updateAutoMoveTriggerAI(); break;
		case 14: updateEventTriggerAI(); break;
		case 15: updateDelayTriggerAI(); break;

		case 17: updateVillagerAI(); break;

		case 18: updateWeaponAI(); break;

		case 20: updateCrystalAI(); break;
		case 21: updateBloodAI(); break;

		case 22: updateBallAI(); break;

		case 23: updateSteelBall(); break;

		case 24: updateIronDoorAI(); break;

		case 25: updateHOAI(); break;

		case 26: updateWallAI(); break;
		case 28: updateCeilingAI(); break;

		case 30: updateGrendelWeapon(); break;

		case 31: updateSoliderAI(); break;
		case 33: updateSlipeRopeAI(); break;
		case 37: updateBirdAI(); break;
		case 38: updateBatSmallAI(); break;
		case 40: updateSeaPlatform();break;
        case 43: updateStabAI();break;
		case 45: updateFrisianWeaponAI();break;
        case 46: updateWoodPlatformAI();break;
        case 47: updateWaterFall(); break;
        case 48: updateBonePile(); break;
		case 49: updatePoison();break;
		case 50: updateEventZone();break;
		case 52: updateLightBall(); break;
		case 55: updateBomb(); break;
        case 57: updateDragonFireBall(); break;
        case 58: updateSwitchAI(); break;
        case 59: updateChainBallAI();break;
        case 60: updateMangonel();break;
        case 61: updateMagicGate();break;
        default:
			break;
		}
	}
	
	void draw(Graphics g, int offsetX, int offsetY)
	{
		// Flag 8 controls visibility. Trailer keyframes toggle it.
		if( testFlag( 8 ) == false )
		{
			return;
		}
		
		if( CGame.s_IsFlashWhiteBackScreen &&
		   (m_classID == 41 || 
			m_classID == 27 ||
			  m_classID == 4 ))
		{
			return;
		}
		
		int x = m_mapX;
		int py = m_mapY;
		int wx = 0;
		
		x -= offsetX;
		py -= offsetY;
		py += wx;

        if ( m_classID == 59)
        {
            // A non-negative m_Parameters[0] is the index of the actor the chain hangs from.
            if ( m_Parameters[0] != -1 )
            {
                CActor umbrella = s_actors[m_Parameters[0]];
			    drawChain(g, umbrella.m_mapX, umbrella.m_mapY, m_mapX, m_mapY-34, 16, 17, 8);
            }
			else
			{
				// top of the chain, clip everything above it
				int temp = m_weaponType-m_Parameters[2]-68-20;
				
				// The clip starts at the chain's top and runs to the bottom of a 240x320 screen,
				// measured relative to the camera top.
				g.setClip(0, temp-CGame.m_cameraTop, 240, 320-temp + CGame.m_cameraTop);
				drawChain(g, m_mapX, m_mapY-34, m_mapX, temp-26, 16, 16, 26);
			}
        }

		PaintSprite(g, x, py);

		if( testFlag( 512 ) )
		{

			// Accessories are drawn only when no trailer camera runs, or when it is in action 7.
			if (CGame.s_curTrailerCamera == null || CGame.s_curTrailerCamera.m_actionID == 7)
			{
				displayAccessory(g, offsetX, offsetY - 0);
			}
		}
	}
	
	void init(boolean savePointLoaded)
	{
		m_z = s_classesDefaultZ[m_classID];

		if(s_classesAnimID[m_classID] != -1) 
		{
			m_sprite = CGame.m_sprites[s_classesAnimID[m_classID]];
			setAction(m_actionID);
		}

		// After a save-point load, the status, speeds, hp and palette come from the saved data and
		// are kept. The resets below always run.
		if( savePointLoaded == false )
		{
			m_actorStatus = 1;
			m_vX = 0;
			m_vY = 0;
			m_aX = 0;
			m_aY = 0;
			m_hp = 0;
			m_Palette = 0;
			
			if( m_classID == 42 )
			{
				// 0x404 sets bits 2 and 10, so palette 1 is used on levels 2 and 10.
				if( ( ( 1 << CGame.m_currLevel ) & 0x404) != 0 )
				{
					m_Palette = 1;
				}
				else
				{
					m_Palette = 0;
				}
			}
		}
			
		m_waitTime = -1;
        
		m_weaponID = -1;

		m_attackPoint = 1;

		setFlag( 1024, false );
		setFlag( 4096, false );
		setFlag( 512, false );
		m_nextVillagerID = -1;
		m_state = 0;
		clearAttackedInfo();

		switch( m_classID )
		{
			case 1:
				setFlag( 16384,  true );
				break;
			case 3:
				setFlag( 16384,  true );
				break;
			case 4:
            case 6:
				initDecoration( savePointLoaded );
				setFlag( 16384,  true );
				break;
			case 7:
			case 16:
				initObject();
				setFlag( 16384,  true );
				break;
			case 8: 
				initVehicle();
				break;

			case 9: 
				initCameraControl();
				setFlag( 16384,  true );
				break;

			case 10:
				initGenerator();
				setFlag( 16384,  true );
				break;

			case 11:
				setFlag( 16384,  true );
				break;

			case 12:
				initLinker();
				setFlag( 16384,  true );
				break;

			case 13:
				initAutoMoveTrigger();
				setFlag( 16384,  true );
				break;

			case 15: 
				initDelayTrigger();
				setFlag( 16384,  true );
				break;

			case 17: 
				initVillager();
				break;

			case 18: 
				initWeapon(); 
				break;

			case 20: 
				initCrystal(); 
				break;

			case 21: 
				if( CGame.s_bloodEffect == false && m_actionID <= 2 )
				{
					m_actionID += 3;
				}
				setFlag(16384,  true );
				break;

			case 22: 
				initBall(); 
				break;

			case 23: 
				initSteelBall();
				break;

			case 24: 
				initIronDoor();
				break;

			case 25: 
				m_currStep = 0;
				break;

			case 26: 
				initWall(); 
				setFlag(16384,  true );
				break;

			case 28: 
				m_currStep = 0;
				m_attackPoint = 70;
				break;

			case 39:
				if( m_actionID == 0 ) {
					// Puts this actor one below the hero's z.
					m_z = (int) m_hero.m_z - 1;
				}
				setFlag( 16384,  true );
				break;

			case 40: 
				initSeaPlatform();
				setFlag(16384,  true );
				break;

            case 43:
                initStab();
				setFlag(16384,  true );
                break;

            case 46:
                initWoodPlatform(savePointLoaded);
				setFlag(16384,  true );
                break;
                
            case 58:
                initSwitch();
				setFlag(16384,  true );
                break;

            case 59:
                initChainBall(savePointLoaded);
				setFlag(16384,  true );
                break;

            default:
                break;
        }
       
	}

	void renascence(int x, int y)
	{
		clearAttackedInfo();
		setFlag( 1024, false );
	}

	void TriggerActor()
	{
		switch( m_classID )
		{
			case 1: triggerTrailerCamera(); break;
			case 2: renascence(m_mapX, m_mapY); break;
			case 3: renascence(m_mapX, m_mapY); break;

			case 4:
            case 6:
				triggerActorDecoration(); 
				break;
			case 7: 
				triggerActorObject(); 
				break;
			case 16: 
				triggerActorObject(); 
				break;
			case 8: 
				triggerVehicle(); 
				break;

			// Triggering a generator re-runs init(false), which resets its state.
			case 10: init(false); break;

			case 13: triggerAutoMoveTrigger(); break;
			case 14: 
				triggerEventTrigger(); 
				break;
			case 15: triggerDelayTrigger(); break;

			case 17:  
				triggerVillager(); 
				break;

			case 18: 
				triggerActorWeapon(); 
				break;

			case 19: 
				renascence(m_mapX, m_mapY);
				break;

			case 20: 
				triggerCrystal(); 
				break;

			case 22: 
				triggerBall(); 
				break;

			case 24: 
				triggerIronDoor(); 
				break;

			case 32:
				// Action 5 only clears flag 2 and does not set flag 4096.
				if( m_actionID == 5 )
				{
					setFlag( 2, false );
					break;
				}
				setFlag( 4096, true );
				break;

			case 49:
				triggerPoison();
				break;
			
            case 59:
                triggerChainBall();
                break;

            default:
                break;
        }

		// Every trigger ends by activating the actor, whatever its class.
		setActive();
	}
	
	void ThrowWeapon() {}; 

	void setThrow(boolean throwing) {};

	public int clone(int weaponID, int mapX, int mapY, int ORdedFlag, int actionID)
	{
		int found = -1;
		
		// reuse the first dead slot after the original actors
		for(int i=s_originalActorCount; i<s_actorCount; i++)
		{
			// Status 4 marks a free slot. Only slots at or above s_originalActorCount are
			// searched, so level-placed actors are never reused. The slot is claimed before it is
			// set up.
			if( s_actors[i].m_actorStatus == 4 )
			{
				s_actors[i].m_actorStatus = 1;
				// The slot is read back through m_actorID, which relies on each actor's ID
				// matching its index in s_actors.
				found = s_actors[i].m_actorID;
				break;
			}
		}
		
		if( found != -1 )
		{
			CActor clonedActor = s_actors[found];

			clonedActor.setMapPosition(mapX, mapY);
			clonedActor.loadWeapon(weaponID);
			
			clonedActor.setFlag(ORdedFlag, true);
			clonedActor.setAction(actionID);
			clonedActor.setActive();
		}

		// Returns -1 when every clone slot is in use.
		CDebug._assert( found != -1 );
		
		return found;
	}
	
	public CActor clone(int weaponID, int mapX, int mapY, int actionID)
	{
		// Passing 0 as ORdedFlag sets no flag bits.
		int found = clone(weaponID, mapX, mapY, 0, actionID);
		
		if( found == -1 )
		{
			return null;
		}
		
		return s_actors[found];
	}

	boolean canBeAttackedBy(CActor otherActor)
	{
		return  otherActor.testFlag( 65536 ) &&
			   isCollide(m_collisionBox, otherActor.m_attackBox);
	}

	boolean canBeViolentlyKillWithType(int type)
	{
		return false;
	}

	int getAttackHurtToActor(CActor hero)
	{
		return 0;
	}

	void displayAccessory(Graphics g, int offsetX, int offsetY)
	{
		switch( m_classID )
		{
			case 15: 			drawDelayTriggerAccessory(g, offsetX, offsetY); break;

			case 17:		 		displayVillagerAccessory(g, offsetX, offsetY); break;
			
			case 22: 				drawBallAccessory(g, offsetX, offsetY); break;

			case 24: 			drawIronDoorAccessory(g, offsetX, offsetY); break;
			case 25: 				drawStepBar(g, offsetX, offsetY, -15, -75); break;
			case 28: 				drawStepBar(g, offsetX, offsetY, -20, -100); break;
			default:				break;
		}
	}

	boolean isEnemy()
	{
	    return getActorClassFlag(m_classID, 1);
	}

	void saveBuffer(){
	}

	void loadBuffer()
	{
		int i = 0;

		m_flags = s_actorsBaseInfo[m_actorID][i++];
		m_actionID = s_actorsBaseInfo[m_actorID][i++];

		m_mapX = s_actorsBaseInfo[m_actorID][i++];
		m_mapY = s_actorsBaseInfo[m_actorID][i++];
		setMapPosition(m_mapX, m_mapY);

		// With flag 32 set, the class default box array is shared rather than copied, and no box
		// is read from the record. Otherwise four more shorts follow x and y.
		if( testFlag(32) ) 
		{
			m_oriActiveBox = s_classesDefaultActiveBoxes[m_classID];
		} 
		else 
		{
			m_oriActiveBox = new short[4];
			m_oriActiveBox[0] = s_actorsBaseInfo[m_actorID][i++];
			m_oriActiveBox[1] = s_actorsBaseInfo[m_actorID][i++];
			m_oriActiveBox[2] = s_actorsBaseInfo[m_actorID][i++];
			m_oriActiveBox[3] = s_actorsBaseInfo[m_actorID][i++];
		}
	}

	void saveCheckPoint()
	{
		int i = 0;

		// The field order here must match loadSavePoint exactly. Only 9 of the 10 slots are used.
		// Each value is cut to 16 bits, so coordinates above 32767 would wrap.
		m_savedData[i++] = (short) m_actionID;
		m_savedData[i++] = (short) m_prevActionID;
		m_savedData[i++] = (short) (m_Palette);

		m_savedData[i++] = (short) (m_flags >> 16 & 0xffff);
		m_savedData[i++] = (short) (m_flags & 0xffff);

		m_savedData[i++] = (short) m_mapX;
		m_savedData[i++] = (short) m_mapY;
		m_savedData[i++] = (short) m_hp;
		m_savedData[i++] = (short) m_actorStatus;
	}

	void loadSavePoint()
	{
		int i = 0;

		m_actionID = (int) m_savedData[i++];
		m_prevActionID = (int) m_savedData[i++];
		m_Palette = m_savedData[i++];

		// Rebuilds the flags from the two 16-bit halves stored by saveCheckPoint. The high half is
		// sign-extended when the short widens, so it is masked after the shift. The low half must
		// be masked with 0xffff, or a negative short would fill the upper 16 bits with ones. Java
		// evaluates the left operand first, so the high half is read before the low half, matching
		// the save order.
		m_flags = (m_savedData[i++] << 16 & 0xffff0000) | (m_savedData[i++] & 0xffff);
		m_mapX = (int) m_savedData[i++];
		m_mapY = (int) m_savedData[i++];
		setMapPosition(m_mapX, m_mapY);

		m_hp = (int) m_savedData[i++];
		m_actorStatus = m_savedData[i++];
		// Status 2 is restored as 1.
		if (m_actorStatus == 2) {
			m_actorStatus = 1;
		}

		// The hero is moved to the save-point actor and starts in action 0.
		if (this == m_hero && CGame.s_savePointInfo[0] != -1) {
			CActor point = s_actors[CGame.s_savePointInfo[0]];
			m_actionID = 0;

			setMapPosition(point.m_mapX, point.m_mapY);
		}

		// Passing true keeps the restored status, speeds and hp.
		init(true);
	}

	//--------------------------
	// Trailer
	//--------------------------

	private final static boolean IS_KEYFRAME_HIDE(final int m_Parameters) {
		return (m_Parameters & 2) != 0;
	}

	private final static boolean IS_KEYFRAME_FLIPX(final int m_Parameters) {
		return (m_Parameters & 1) != 0;
	}

	private final static boolean IS_KEYFRAME_DEACTIVE(final int m_Parameters) {
		return (m_Parameters & 4) != 0;
	}

	private final static boolean IS_KEYFRAME_KICKOFF(final int m_Parameters) {
		return (m_Parameters & 8) != 0;
	}

	public final static int getTimelinePosX(byte[] keyframe, int offset) {
		CDebug._assert( keyframe != null );
		// Keyframe layout, 8 bytes: [0] frame (unsigned), [1] action, [2] text ID (camera only),
		// [3..4] X, [5..6] Y, [7] bits (1 flip, 2 hide, 4 deactivate, 8 kickoff). The high byte
		// stays signed, so X can be negative. The result is shifted into 8-bit fixed point, e.g.
		// bytes 0x01,0x2C give 300, which becomes 76800.
		return (keyframe[offset + 3] << 8 | keyframe[offset + 3 +1] & 0xff) << 8;
	}

	public final static int getTimelinePosY(byte[] keyframe, int offset) {
		CDebug._assert( keyframe != null );
		return (keyframe[offset + 5] << 8 | keyframe[offset + 5 +1] & 0xff) << 8;
	}

	void updateTrailer() {

		UpdateSpriteAnim(true);

		if (m_timelineIndex != -1) {
			int t = CGame.m_currentTrailerIndex;
			byte[] timeline = CGame.m_trailers[t][m_timelineIndex];
			byte keyFrameCount = CGame.m_nTrailersTimeLinesKeyFrameCount[t][m_timelineIndex];

			CDebug._assert( keyFrameCount > 0 );
			
			// each keyframe takes 8 bytes
			int relativeOffset = m_currentKeyFrameIndex * 8;
			byte m_Parameters = timeline[relativeOffset + 7];

			int currentFrame = timeline[relativeOffset + 0] & 0xff;
			int lastFrame = (timeline[(keyFrameCount-1) * 8 + 0] & 0xff);


			// When the first keyframe is not at frame 0, the actor glides from where it stands to
			// that keyframe. For example, 4000 fixed-point units over 40 frames gives a speed of
			// 100 per frame.
			if( CGame.m_currentTrailerFrame == 0 && 
				(timeline[0] & 0xff) != 0 )
			{
				int destFrame = timeline[0] & 0xff;
				int destRealX = getTimelinePosX(timeline, 0);
				int destRealY = getTimelinePosY(timeline, 0);
				int newVx = 0;
				int newVy = 0;
				int totalframes = destFrame-0;

				if( totalframes > 0 )
				{
					newVx = ( destRealX - m_realX )/totalframes;
					newVy = ( destRealY - m_realY )/totalframes;
				}
				m_vX = newVx;
				m_vY = newVy;
			}
  
			
			// The hero is released from the steel ball on every trailer frame.
			if( m_classID == 23 )
			{
				if( CHero.s_platformActor == (Object)this )
				{
					CHero.s_platformActor = null;
				}
			}
			
			if( CGame.m_currentTrailerFrame == currentFrame ) {
				//calculate velocity of the actor

				boolean isFlipX = false;

				// The camera (class 1) skips the hide, deactivate, kickoff and flip handling.
				if( m_classID != 1 )
				{
					if( IS_KEYFRAME_HIDE(m_Parameters) )
					{
						setFlag( 8, false );
					}
					else
					{
						setFlag( 8, true );
					}

					if( IS_KEYFRAME_DEACTIVE(m_Parameters) )
					{
						// The deactivate bit releases the timeline and marks the actor dead
						// without saving a checkpoint.
						m_timelineIndex = -1;
						m_actorStatus = 4;
						setFlag( 64, false );
						setDeactive(false);
						return;
					}

                    setFlag(2, false);

					// Kickoff releases the timeline before the action and position are applied, so
					// the actor carries on from where it already is.
					if (IS_KEYFRAME_KICKOFF(m_Parameters))
					{
						m_timelineIndex = -1;
						return;
					}
					
					isFlipX = IS_KEYFRAME_FLIPX(m_Parameters);
				}
				
				int action = timeline[relativeOffset + 1] & 0xff;
				// With blood effects off, actions 0..2 map to 3..5. init applies the same rule.
				if (!CGame.s_bloodEffect && m_classID == 21 && action <= 2)
				{
					action += 3;
				}
				
				setAction(action, action);
				
				m_realX = getTimelinePosX(timeline, relativeOffset);
				m_realY = getTimelinePosY(timeline, relativeOffset);
				// The last keyframe pairs with itself, so the speed computed below comes out as
				// zero.
				int nextIterator = currentFrame < lastFrame ? relativeOffset + 8 : relativeOffset;
				currentFrame = timeline[nextIterator + 0] & 0xff;
				int currentRealX = getTimelinePosX(timeline, nextIterator);
				int currentRealY = getTimelinePosY(timeline, nextIterator);

				if( m_classID == 1 )
				{
					// for camera
					s_curTrailerTextID = timeline[relativeOffset + 2];
					initTrailerCameraKeyFrame();

					if( IS_KEYFRAME_HIDE(m_Parameters) )
					{
						// For the camera, the hide bit means "shake until the next keyframe"
						// rather than hide.
						CHero.m_cameraShakingTimer = (currentFrame > CGame.m_currentTrailerFrame) ? (currentFrame-CGame.m_currentTrailerFrame) : 0;
					}
					else
					{
						CHero.m_cameraShakingTimer = 0;
					}
					// The camera keeps the raw keyframe bits in m_hp.
					m_hp = m_Parameters;
				}
				
				// The speed spreads the distance over the frames left until the next keyframe.
				// Without a later frame it is zeroed, which also avoids dividing by zero.
				if (currentFrame > CGame.m_currentTrailerFrame)
				{
					m_vX = (currentRealX - m_realX) / (currentFrame - CGame.m_currentTrailerFrame);
					m_vY = (currentRealY - m_realY) / (currentFrame - CGame.m_currentTrailerFrame);
				}
				else
				{
					m_vX = 0;
					m_vY = 0;
				}

				setFlag(1, isFlipX);
				setRealPosition(m_realX, m_realY);

				// The index stops at the last keyframe, so later frames keep reading it.
				if( m_currentKeyFrameIndex < keyFrameCount-1 )
				{
					m_currentKeyFrameIndex = m_currentKeyFrameIndex + 1;
				}
			}

			// Movement only continues until the last keyframe's frame.
			if (CGame.m_currentTrailerFrame < lastFrame)
			{
				if( m_classID == 1)
				{
					setRealPosition(m_realX + m_vX, m_realY + m_vY);
					updateTrailerCameraInTrailer();
				}
				else
				{
					setRealPosition(m_realX + m_vX, m_realY + m_vY);
				}
			}
			
		}		

	}

	void initTrailer(int timelineIndex) {
		m_timelineIndex = timelineIndex;
		m_currentKeyFrameIndex = 0;
		m_actorStatus = 1;
	}
	
	void restoreActorInTrailer()
	{
		m_timelineIndex = -1;
		m_currentKeyFrameIndex = -1;
		
		if( m_classID == 1 )
		{
			// The trailer camera gets flag 4096 when the trailer ends.
			setFlag(4096, true);
		}
	}
	//--- end Trailer 

	boolean testFlag(int flag) {
		return (m_flags & flag) != 0;
	}

	void setFlag(int FLAG, boolean value) {
		if (value) {
			m_flags |= FLAG;
		} else {
			m_flags &= ~FLAG;
		}
	}

	int getAttackPoint() {
		return m_attackPoint;
	}

	void setAction(int action)
	{
		m_prevActionID = m_actionID;
		m_actionID = action;

		setFlag(16, false);

		// Flag 128 keeps speed and acceleration across a single action change, then is cleared.
		if( testFlag(128) == false )
		{
			m_aY = 0;
			m_aX = 0;
			m_vY = 0;
			m_vX = 0;
		}
		else
		{
			setFlag( 128, false );
		}

		// Restarts the animation from its first frame.
		m_currAFrame = 0;
		m_currTime = 0;
	}

	void setAction(int action, int collisionAttack)
	{
		m_prevActionID = m_actionID;
		m_actionID = action;

		setFlag(16, false);

		if( testFlag(128) == false )
		{
			m_aX = 0;
			m_aY = 0;
			m_vY = 0;
			m_vX = 0;
		}
		else
		{
			setFlag( 128, false );
		}

		m_currAFrame = 0;
		m_currTime = 0;
	}
}
