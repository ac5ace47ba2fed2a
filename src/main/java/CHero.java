/*
 * Runs the player character each frame. update() samples input, probes terrain and platforms,
 * applies queued damage, then hands off to one AI routine chosen by the current action number;
 * that routine picks the next action. Wind push, movement, blocking, clamping to the camera limits
 * and camera follow run after it. Static fields (the interacting actor, the platform, the
 * decoration index, wind and camera state) carry state between frames and between routines, so a
 * routine that sets or clears one changes what the others see. Checkpoint save/restore, scoring,
 * HP and rage refills, and the vehicle and serpent states are also handled here.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Hero actor. Direction is kept in flag 1: set means facing left, clear means facing right. Most
 * velocities are signed from that flag. Positions and speeds in m_real* and m_v* are 8-bit fixed
 * point, so 256 units equal one map pixel.
 */
public class CHero extends CActor {

	/**
	 * Frame indices of action 30. AIAttack turns the white back-screen flash on when the current
	 * frame is one of these and m_currTime is 0, and turns it off on every other frame.
	 */
	public static final int k_heroSpecialAttackShakingAFrames[] = { 0, 2, 4, 6,
			8, 14, 17, 23, 28, 34, 39, 43 };

	/**
	 * Follow-up action for when the current one finishes. setAction stores its second argument
	 * here. processComboAttack overwrites it while an attack plays, and on flag 16 starts whatever
	 * it holds.
	 */
	static int	s_nextActionID;
	/**
	 * Actor the hero is currently working with: a device, a werewolf being held, a carried object,
	 * a steel ball or a serpent head. Routines for those actions dereference it without checking,
	 * so it must stay non-null until they release it and set it to null.
	 */
	static CActor s_actionActor;
	/**
	 * Rebuilt by checkOnPlatform at the start of every update. Landing and falling checks treat a
	 * non-null value the same as m_canStand.
	 */
	static CActor s_platformActor;
	/**
	 * Combat neighbours read by handleAttackedHit to pick the hurt reaction. update sets both to
	 * null at the end of every frame, so they only hold what was set during the current frame.
	 */
	static CActor s_leftCombatActor;
	static CActor s_rightCombatActor;
	/**
	 * Actor that canRun tests against. When it overlaps the hero, horizontal running is refused
	 * and the hero is pushed out beside it.
	 */
	static CActor s_blockActor;
	/**
	 * Index into CActor.s_actors of a cloned indicator or decoration actor, or -1 when there is
	 * none. Every routine that removes it calls invalidateActor and then resets the index to -1,
	 * so an index is never left pointing at a dead slot.
	 */
	static int s_decorationID;
	/**
	 * Frames of camera easing left after a turn. Turning sets it to 30. updateCamera subtracts 5
	 * per frame, so the ease lasts six frames of movement.
	 */
	static int s_cameraTurnTick;
	/**
	 * Camera X offset used on the previous eased frame. It is the start point of the interpolation
	 * in updateCamera.
	 */
	static int s_lastCameraOffsetX;

	/**
	 * Combo state. setComboHits and AIJumapSmash clear m_isComboHits when an attack ends without
	 * m_comboHitsAttackHit. updateComboHits clears it after 30 frames.
	 */
	boolean m_isComboHits;
	int	m_comboHitsCount;
	int	m_comboHitsTimer;
	boolean m_comboHitsAttackHit;
	boolean m_comboHitsAttackStart;
	

	/**
	 * While true, update skips UpdateSpriteAnim so that action 50 can set the frame from device
	 * progress. Being hurt while holding a class 24 actor sets it back to false.
	 */
	static boolean s_noUpdateAnim;
	/**
	 * Wind state. s_blowDir is the sign of the push (-1, 0 or 1). s_blowSpeed is its magnitude,
	 * and 0 there means the default of 3*1280. s_blowedTimer counts frames of moving fast with the
	 * wind.
	 */
	static int s_blowDir; 
	static int s_blowedTimer;
	static int s_blowSpeed;
	/**
	 * m_vX at the end of the previous update. The wind step compares against it so the push is not
	 * added again to a velocity that already contains it.
	 */
	static int s_oldVX;
	/**
	 * Invulnerability frames. handleAttackedHit sets 15 after a hit and ignores damage while this
	 * is positive. update counts it down.
	 */
	static int s_tickInvincible;
	/**
	 * Pending refill points. Action 46 moves one point of each into m_hp and m_RagePoint every
	 * third frame until both reach 0.
	 */
	static int s_increaseHpCount;
	static int s_increaseRageCount;
	
	/**
	 * Vehicle the hero is mounted on, or null. touchBall and registerVehicle set it; leaveBall and
	 * unregisterVehicle clear it.
	 */
	CActor m_vehicleActor;
	/**
	 * Six checkpoint values in a fixed order: max HP, max rage, kills, violent kills, boss kills,
	 * crystals. saveCheckPoint and loadSavePoint must use the same order. Values are narrowed to
	 * short.
	 */
	short m_savedData[] = new short[6];
	/**
	 * Recomputed every update by canFrontFall. Attack lunges in setActionSpeed only move forward
	 * when this is false.
	 */
	boolean m_canFrontFall;
	/**
	 * Reset to 0 each time action 132 or 133 starts.
	 */
	static int s_iViolentlyKillBlinkArrawCounter;
	/**
	 * True when solid ground is 15 pixels below the feet and the hero is falling. AIJump uses it
	 * to switch to the landing action 9 early.
	 */
	boolean m_canJumpLandPrepare;

	/**
	 * Input snapshot rebuilt by handleInput at the start of each frame. Forward and backward are
	 * relative to flag 1, so they swap when the hero turns.
	 */
	boolean m_pressForward;
	boolean m_pressBackward;
	boolean m_pressLeft;
	boolean m_pressRight;
	boolean m_pressLeftJump;
	boolean m_pressRightJump;
	boolean m_holdLeftJump;
	boolean m_holdRightJump;
	boolean m_pressJump;
	boolean m_pressSpuat;
	boolean m_pressAttack;
	boolean m_isHeavyAttack;

	/**
	 * Camera shake state. m_cameraShakingTimer counts down in updateCamera. While it runs, the Y
	 * offset alternates each frame between plus and minus m_cameraYShakingExtent, or plus and
	 * minus 9 when the extent is 0.
	 */
	static int m_cameraShakingOffsetX;
	static int m_cameraShakingOffsetY;
	static int m_cameraShakingTimer;
	static int m_cameraYShakingExtent;
	/**
	 * Extra camera offset that replaces the normal look-ahead while either value is non-zero.
	 * AIHang action 15 drifts it, and landing or being hit resets it.
	 */
	static int s_cameraOffX = 0;
	static int s_cameraOffY = 0; 

	boolean m_isHoldingWhenAttack;
	/**
	 * Set after a hit taken in back-climb actions 17 or 18. While set, action 17 slides down for
	 * m_backClimbCount frames or until the hero stands.
	 */
	static boolean m_isBackClimbingHurt;
	static int m_backClimbCount;

	/**
	 * Return codes of checkBackClimbAttackWerewolf. Only NONE lets a normal back-climb attack
	 * (action 48) start.
	 */
	final static int BACK_CLIMB_ATTACK_NONE = 0;
	final static int BACK_CLIMB_ATTACK_UP = 1;
	final static int BACK_CLIMB_ATTACK_DOWN = 2;
	final static int BACK_CLIMB_ATTACK_CATCH = 3;

	/**
	 * Downward travel in real units since the last jump or fall start, with upward movement
	 * ignored. m_fallHeight is the last sampled m_realY. Above 96<<10 (98304 units, 384 pixels,
	 * sixteen 24-pixel tiles) a landing is fatal.
	 */
	int	m_fallDistance;
	int	m_fallHeight;

	/**
	 * Frames left in action 38 before the hero drops to action 40. Each attack press resets it to
	 * 4.
	 */
	int m_HandleDeviceCount;
	int m_counter;
	/**
	 * Countdown between damage ticks from a non-lethal injuring tile.
	 */
	int m_injureTimer;

	/**
	 * Enemy being finished off. While non-null, blocking is off and canViolentlyKill refuses a
	 * second target. processViolentlyKill dereferences it without a check.
	 */
	static CEnemy s_actorToBeBeviolentlyKilled;
	/**
	 * Cleared and recomputed in each AIAttack, and also set by canRun. While true, the first
	 * frames of attacks 23 to 25 get no forward velocity.
	 */
	static boolean s_isTooCloseToEnemyWhenAttacking;
	/**
	 * Enemy picked for a throw by getNearestThrowableEnemy, or the object released by
	 * AIHandleCeiling. AIThrow drops back to action 0 when it is null.
	 */
	CActor m_actorToBeThrow;

	/**
	 * Base achievement score for each level, indexed by CGame.m_currLevel. getAchiveScore scales
	 * it by difficulty.
	 */
	static final short k_levelAchievementScore[] = { 500, 500, 500, 500, 500,
			500, 500, 500, 500, 500, 500, 500, 500, 2000 };

	/**
	 * Per-level reference total. It is added to the scaled achievement score to form the 100% mark
	 * in getEvaluationTextID.
	 */
	static final short k_levelScoreMax[] = { 2000, 1000, 1500, 1600, 2300,
			1300, 1700, 1600, 2000, 1800, 1400, 3000, 1200, 240 };

	/**
	 * Run statistics fed by addScore and combined in getTotalScore. Each life used costs 500
	 * points there.
	 */
	int m_enemyKilledCount; 
	int m_enemyViolentlyKilledCount; 
	int m_enemyBossKilledCount; 
	int m_crystalCount; 
	int m_lifeUsed; 
	int m_totalScore;

	int m_maxHP;
	int m_maxRage;
	/**
	 * m_RagePoint is the current rage and is kept at or below m_maxRage. Each hit received adds
	 * m_RageSpeedBeAttacked.
	 */
	int m_RagePoint;
	int m_RageSpeedAttack;
	int m_RageSpeedBeAttacked;

	/**
	 * Resets per-life state. It runs the base init, clears every shared static link to other
	 * actors, stops wind, invulnerability and camera easing, and then snaps the hero to the floor.
	 */
	void init(boolean reset) {
		super.init(reset);
		m_weaponID = -1;
		s_decorationID = -1;
		initStatus();
		clearShakingOffset();
		s_actionActor = null;
		s_platformActor = null;
		s_leftCombatActor = null;
		s_rightCombatActor = null;
		s_blockActor = null;
		CActor.s_steelBall = null;
		s_noUpdateAnim = false;
		s_blowDir = 0;
		s_blowedTimer = 0;
		s_tickInvincible = 0;
		s_cameraTurnTick = 0;
		shiftToFloor();

	}

	/**
	 * Appends the hero's counters to the base checkpoint. Values above 32767 wrap when cast to
	 * short.
	 */
	void saveCheckPoint() {
		super.saveCheckPoint();

		int i = 0;
		m_savedData[i++] = (short) m_maxHP;
		m_savedData[i++] = (short) m_maxRage;

		m_savedData[i++] = (short) m_enemyKilledCount;
		m_savedData[i++] = (short) m_enemyViolentlyKilledCount;
		m_savedData[i++] = (short) m_enemyBossKilledCount;
		m_savedData[i++] = (short) m_crystalCount;
	}

	/**
	 * Restores the counters in the order saveCheckPoint wrote them. It then refills HP and rage to
	 * their maximums and cancels pending refills and camera overrides, so the respawn starts from
	 * a neutral state.
	 */
	void loadSavePoint() {
		super.loadSavePoint();

		int i = 0;
		m_maxHP = m_savedData[i++];
		m_hp = m_maxHP;

		m_maxRage = m_savedData[i++];
		m_RagePoint = m_maxRage;

		m_enemyKilledCount = m_savedData[i++];
		m_enemyViolentlyKilledCount = m_savedData[i++];
		m_enemyBossKilledCount = m_savedData[i++];
		m_crystalCount = m_savedData[i++];

		s_increaseHpCount = 0;
		s_increaseRageCount = 0;

		s_cameraOffX = 0;
		s_cameraOffY = 0;
	}

	/**
	 * Queues damage into m_attackedCount; handleAttackedHit applies it on a later update. A dead
	 * hero ignores it. faceToLeft is accepted but not read here.
	 */
	void setAttacked(int hurtPoint, boolean faceToLeft) {
		if (m_hp <= 0) {
			return;
		}

		// damage is scaled up by the difficulty level
		int hp = hurtPoint;
		// Difficulty 1 doubles the damage, 2 triples it and 3 quadruples it. For example,
		// hurtPoint 4 at difficulty 3 becomes 4 + 8 + 4 = 16.
		if (CGame.s_difficult == 1) {
			hp += hurtPoint;
		} else if (CGame.s_difficult == 2) {
			hp += (hurtPoint << 1);
		} else if (CGame.s_difficult == 3) {
			hp += (hurtPoint << 1) + hurtPoint;
		}

		// The hurt sound is skipped while invulnerable or in action 30, but the damage is still
		// queued.
		if ((s_tickInvincible <= 0) && (m_actionID != 30)) {
			CGame.PlaySound(2);
		}

		m_attackedCount += hp;
	}

	/**
	 * One frame of hero logic. The order matters: environment and platform probes, then input,
	 * then damage, then the action routine, then wind, movement and camera. Routines rely on
	 * values computed earlier in the same frame.
	 */
	void update() { 

		if (!s_noUpdateAnim) { 
			UpdateSpriteAnim(true); 
		} 

		if (s_tickInvincible > 0) {
			s_tickInvincible--;
		}

		// free-fly cheat mode
		if (CGame.s_isCheateFly) { 
			getCollisionBox(); 
			handleInput(); 
			
			// Velocity is zeroed every frame, so in fly mode the hero moves only while a key is
			// held, at 7*512 units (14 pixels) per frame on one axis.
			m_vY = 0; 
			m_vX = 0; 
			if (m_pressLeft) { 
				m_vX = -7 * 512; 
			} else if (m_pressRight) { 
				m_vX = 7 * 512; 
			} else if (m_pressJump||CGame.IsKeyHold(225)) { 
				m_vY = -7 * 512; 
			} else if (m_pressSpuat) { 
				m_vY = 7 * 512; 
			}
			

			m_realX += m_vX; 
			m_realY += m_vY; 
			setRealPosition(m_realX, m_realY); 
			GloftBEOW.m_game.setCameraCenter(m_mapX, m_mapY); 
			// Returns early, so fly mode skips collision, damage, falling and the action routines.
			return; 
		}
		 
		
		// detectEnviroment must run first so that m_collisionBox is current for the fall-out test
		// below.
		detectEnviroment();
		// fell out below the camera area
		if (CGame.m_cameraUpLimit != -1 
			&& (m_actionID != 141) 
			&& (m_actionID != 142) 
			&& (m_actionID != 143) 
			&& (m_actionID != 144) 
			&& (CGame.m_cameraBox[3] < m_collisionBox[1])) {
			// Actions 141 to 144 are exempt. In the other cases the hero's HP is set to 0, level
			// state 5 is set and the level-destroy reset runs.
			CActor.m_hero.m_hp = 0;
			CActor.m_hero.setFlag(8, false);
			CGame.m_nLevelState = 5;
			CGame.ResetLevelDestroy();

			// When the interacting actor is class 35, the camera is placed 60 pixels to one side
			// of it, with the side taken from its flag 1, and 160 pixels above the actor indexed
			// by its m_weaponID. For example, facing left at mapX 500 puts the camera centre at X
			// 560.
			if ((s_actionActor != null) 
				&& (s_actionActor.m_classID == 35)) { 
				int cx; 
				if (s_actionActor.testFlag(1)) { 
					cx = s_actionActor.m_mapX - 60 + 120; 
				} else { 
					cx = s_actionActor.m_mapX + 60 - 120; 
				} 
				GloftBEOW.m_game.setCameraCenter(cx, CActor.s_actors[s_actionActor.m_weaponID].m_mapY - 160); 
				GloftBEOW.m_game.updateCamera(false); 
			} 
			return; 
		}

		// Flag 1024 is set by touchBall, registerVehicle and the serpent ride. While it is set,
		// this update only moves the camera and ages the combo, and all input and physics handling
		// is skipped.
		if (testFlag(1024)) {
			updateCamera(); 
			updateComboHits(); 
			return; 
		}

		// Platform, edge and landing probes run before handleInput and the action switch so that
		// every routine sees this frame's support state.
		checkOnPlatform(); 
		m_canFrontFall = canFrontFall(); 
		canJumpLandingPrepare(); 
		handleInput(); 
		handleAttackedHit(); 
 
		// Moving with the wind at 10 pixels per frame or more (s_blowDir * m_vX >= 2560) for more
		// than 17 frames switches a standing hero to action 117. The counter keeps its value while
		// airborne and resets only when the switch happens.
		if (s_blowDir * m_vX >= 10 * 256) { 
			if (++s_blowedTimer > 17) { 
				if (m_canStand) { 
					s_blowedTimer = 0; 
					setFlag(128, true); 
					setAction(117);
				} 
			} 
		} 
 
		// A pending refill starts action 46 only when the hero is supported, and the refill sound
		// plays once when it starts.
		if (m_canStand || (s_platformActor != null)) { 
			if ((s_increaseHpCount > 0) 
				&& (m_actionID != 46)) { 
				CGame.PlaySound(8); 
				setAction(46); 
			} 
		} 

		switch (m_actionID) { 
		case 0: 
			AIStand(); 
			break; 
		case 1: 
		case 2: 
		case 3: 
			AISquat(); 
			break; 
		case 4: 
		case 5: 
		case 11: 
		case 125: 
			AIRun(); 
			break; 
			 
		case 6: 
		case 7: 
		case 8: 
		case 9: 
			AIJump();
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
		case 126: 
		case 127: 
		case 128: 
		case 129: 
		case 130: 
		case 131: 
		case 132: 
		case 133: 
			AIAttack(); 
			break; 
 
		case 13: 
		case 14: 
		case 15: 
			AIHang(); 
			break; 
 
		case 16: 
		case 17: 
		case 18: 
		case 19: 
		case 47: 
			AIBackClimb(); 
			break; 
 
		case 20: 
		case 21: 
			AISlide(); 
			break; 
 
		case 31: 
		case 32: 
		case 33: 
		case 34: 
			AIThrow(); 
			break; 
 
		case 35: 
		case 36: 
		case 37: 
		case 63: 
		case 134: 
		case 135: 
			AIWound(); 
			break; 
 
		case 38: 
		case 39: 
		case 40: 
		case 50: 
		case 51: 
		case 52: 
			AIHandleDevice(); 
			break; 
 
		case 46: 
			// refill HP and rage step by step
			if ((CGame.m_frameCounter % 3) == 0) { 
				if (s_increaseHpCount > 0) { 
					s_increaseHpCount--; 
					m_hp++; 
				} 
 
				if (s_increaseRageCount > 0) { 
					s_increaseRageCount--; 
					m_RagePoint++; 
					m_RagePoint = m_RagePoint > m_maxRage ? m_maxRage: m_RagePoint; 
				} 
			} 
			// Action 46 ends only after both pools are drained and flag 16 is set.
			if (s_increaseHpCount == 0 && s_increaseRageCount == 0) { 
				if (testFlag(16)) { 
					setAction(0); 
				} 
			} 
			break; 
 
		case 53: 
			AISlopeSlide(); 
			break; 
 
		case 55: 
		case 56: 
		case 57: 
		case 58: 
		case 59: 
		case 60: 
		case 61: 
		case 62: 
			AIHandleHO(); 
			break; 
 
		case 64: 
		case 65: 
		case 66: 
		case 67: 
			AIStickV(); 
			break; 
 
		case 68: 
		case 69: 
		case 70: 
		case 71: 
			AIStickH(); 
		case 79: 
		case 80: 
		case 81: 
		case 82: 
		case 83: 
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
			AIEdgeClimbWalk(); 
			break; 
 
		case 72: 
		case 73: 
		case 74: 
			AIHandleCeiling(); 
			break; 
 
		case 75: 
		case 76: 
		case 77: 
		case 78: 
			AIHandleGrendel(); 
			break; 
 
		case 97: 
		case 98: 
		case 99: 
		case 100: 
		case 101: 
			AISwingFly(); 
			break; 
 
		case 102: 
		case 103: 
		case 104: 
		case 105: 
			AIAssassin(); 
			break; 
 
		case 107: 
		case 108: 
		case 109: 
		case 110: 
		case 119: 
			AIHandleSteelBall(); 
			break; 
 
		case 111: 
		case 112: 
		case 120: 
		case 121: 
			AISerpentHeadResist(); 
			break; 
 
		case 113: 
		case 114: 
		case 115: 
		case 116: 
			// Landing while in serpent actions 113 to 116 is fatal. This is how a failed ride ends
			// after updateOnSerpentAI clears flag 1024.
			if (m_canStand) { 
				CActor.m_hero.m_hp = 0; 
				CActor.m_hero.setFlag(8, false); 
				CGame.m_nLevelState = 5; 
				CGame.ResetLevelDestroy(); 
			} 
			break; 
		case 117: 
		case 118: 
			AIBlowed(); 
			break; 
 
		case 122: 
		case 123: 
		case 124: 
			AIJumapSmash(); 
			break; 
 
		case 136: 
		case 137: 
		case 138: 
		case 139: 
		case 140: 
			AIBackClimbAttackWerewolf(); 
			break; 
 
		case 141: 
		case 142: 
		case 143: 
		case 144: 
		case 145: 
			AIRideAttackDragon(); 
			break; 
 
		case 146: 
			if(testFlag(16)) 
				setAction(0);
			break;
 
		case 149: 
			if (testFlag(16)) { 
				setAction(150); 
				
				// launch the fire projectile
				CActor af = clone(18, 0, 0, 0);
				if(af!=null)
				{
					// The projectile starts 12 pixels ahead of the hero and 42 pixels up. It moves
					// 1792 units (7 pixels) per frame forward and 9728 units (38 pixels) per frame
					// upward, and its damage comes from getAttackPoint.
					int dx = testFlag(1)?(-12):(12);
					int dy = -42;
					int dir = testFlag(1)?(-1):(1);
					int vx = testFlag(1)?(-1792):(1792);
					int vy = -9728;
					af.prepareWeapon
					(
						 0,
						 m_mapX+dx,m_mapY+dy,
						 dir,getAttackPoint(), 
						 vx,vy 
					);
				}
			} 
			break; 
 
		case 150: 
			if (testFlag(16)) {
			    setAction(0);
			}
			break; 
		} 
		if (s_blowDir != 0) { 
			// Default wind push is 3*1280 = 3840 units (15 pixels) per frame in the wind
			// direction.
			int v = s_blowSpeed==0?(s_blowDir * (3*1280)):(s_blowDir*s_blowSpeed);
			// Actions 13 and 14 are not pushed.
			if (  
				((m_actionID != 13) 
				&& (m_actionID != 14))) { 
				 
				
				// If the previous frame ended with a non-zero velocity and m_vX still equals it,
				// the push is already included and adding it again would stack every frame. A
				// changed or freshly zero velocity gets the push added.
				if (s_oldVX != 0) { 
					if (m_vX != s_oldVX) { 
						m_vX += v;
					} 
				} else {
					m_vX += v;
				}
 
				// Running against the wind with room to run takes off another 256 units, slowing
				// the runner a further pixel per frame.
				if (m_actionID == 4) { 
					 
					if (m_canRun && 
						(((s_blowDir == -1) 
						&& m_pressRight) 
						|| ((s_blowDir == 1) 
						&& m_pressLeft))) { 
						m_vX -= s_blowDir << 8; 
					} 
				} 
			} 
		} 
 
		// Movement uses the velocities set by the action routine above. The combat neighbours are
		// cleared afterwards so that each frame must register them anew.
		updatePosition(); 
		updateCamera(); 
		updateComboHits(); 
		s_leftCombatActor = null; 
		s_rightCombatActor = null; 
		s_oldVX = m_vX; 
	} 
 
	/**
	 * Predicts a fatal outcome: either the fall has already passed 384 pixels, or the collision
	 * box top is below the camera's bottom limit while that limit is active.
	 */
	boolean isHeroWillDie() { 
		if (m_fallDistance > (96 << 10)) { 
			return true; 
		} 
		else if ((CGame.m_cameraUpLimit != -1) && 
				(CGame.m_cameraBox[3] < m_collisionBox[1])) {
		    return true;
		}
		return false; 
	} 
 
	/**
	 * Action 48 and the werewolf actions 136 to 140 count as back-climbing along with 17 and 18.
	 */
	boolean isHeroBackClimbing() { 
		if ((m_actionID == 17) 
			|| (m_actionID == 18) 
			|| (m_actionID == 48) 
			|| (m_actionID == 136)  
			|| (m_actionID == 137)  
			|| (m_actionID == 138) 
			|| (m_actionID == 139) 
			|| (m_actionID == 140)) { 
			return true; 
		}
		return false; 
	}

	/**
	 * Removes the wind. In action 4 the run speed is reset to 3*1024 toward the facing side;
	 * outside action 117 the same push that update adds is subtracted. The push uses s_blowDir and
	 * s_blowSpeed, so they are cleared only afterwards.
	 */
	void stopBlow() { 
		if (m_actionID == 4) {
			m_vX = (testFlag(1) ? (-3 * 1024) : (3 * 1024));
		} else if (m_actionID != 117) { 
			int v = s_blowSpeed==0?(s_blowDir * (3*1280)):(s_blowDir*s_blowSpeed);
			m_vX -= v;
		} 
		s_blowDir = 0; 
		s_blowedTimer = 0; 
		s_blowSpeed = 0;
	} 

	/**
	 * Finds a class 46, 23 or 59 actor to stand on and snaps the hero's feet to its top. It is
	 * skipped while hanging or sticking (actions 13, 14, 64 to 67) and while moving up by at least
	 * one pixel per frame.
	 */
	void checkOnPlatform() { 
		s_platformActor = null; 
		if (((m_actionID >= 64) && (m_actionID <= 67)) 
			|| ((m_actionID == 13) || m_actionID == 14)) { 
			return; 
		}
 
		if ((m_vY >> 8) < 0) { 
			return; 
		}
 
		short[] col = new short[4]; 
		short[] herobox = new short[4];
		int indexOnPlatform = m_currAFrame;
		
		// When flag 16 is set on frame 0, the box of the last frame of the animation is used
		// instead, so the probe matches the pose just shown.
		if (((testFlag(16))) 
			&& (m_currAFrame == 0)) { 
			indexOnPlatform = m_sprite.GetAFrames(m_actionID) - 1; 
		}
		m_sprite.GetAFrameBox(herobox, m_actionID, indexOnPlatform, testFlag(1), ASprite.FRAME_BOX_INDEX_COLLIDE); 

		// Box predicted one frame ahead in pixels: left uses X plus velocity, right also adds
		// acceleration, and bottom adds both to Y. A fast fall cannot skip over a thin platform
		// top.
		herobox[0] += (m_realX + m_vX) >> 8; 
		herobox[1] += m_realY >> 8; 
		herobox[2] += (m_realX + m_vX + m_aX) >> 8; 
		herobox[3] += (m_realY + m_vY + m_aY) >> 8; 
 
		for (int i = 0; i < CActor.s_activeActorsCount; i++) { 
			CActor e = CActor.s_activeActors[i];
 
			if ((e.m_classID != 46) 
				&& (e.m_classID != 23) 
				&& (e.m_classID != 59)) { 
				continue; 
			} 
 
			// The hero's X must lie inside the platform horizontally, and the hero's bottom must
			// not be below the platform's bottom.
			if ((m_mapX < e.m_collisionBox[0]) || (m_mapX > e.m_collisionBox[2]) || (m_collisionBox[3] > e.m_collisionBox[3])) { 
				continue; 
			} 
 
			if (e.m_classID == 23) { 
				if ((e.m_actionID == 9) 
					|| (e.m_actionID == 10)) { 
					continue; 
				} 
			} 
			// Feet deeper than this line are rejected so the hero does not snap up onto a platform
			// from below. The line is 48 pixels under the top for class 46, and 17 pixels above
			// the bottom for classes 23 and 59.
			int platformY = e.m_collisionBox[1] + (2 * 24); 
			if ((e.m_classID == 59) 
				|| (e.m_classID == 23)) { 
				platformY = e.m_collisionBox[3] - 17; 
			} 
			if (m_collisionBox[3] > platformY) { 
				continue; 
			} 
			// Contact box is the platform's top 48 pixels. For a rising platform its top is raised
			// by the platform's vertical speed so the hero is caught before it passes.
			System.arraycopy(e.m_collisionBox, 0, col, 0, 4); 
 			col[3] = (short) ((col[1]) + (2 * 24));
 
			if (e.m_vY < 0) {
			    col[1] = (short) (col[1] + (e.m_vY >> 8)); 
			}
			
			if (CActor.isCollide(col, m_collisionBox) || CActor.isCollide(col, herobox)) { 
				s_platformActor = e; 
  
				// Moves the hero by the gap between the platform top and the hero's bottom. For
				// example, mapY 200 with bottom 210 on a platform top of 205 gives mapY 195.
				setRealPosition(m_realX, (e.m_collisionBox[1] - m_collisionBox[3] + m_mapY) << 8); 
				return; 
			}
		}
	}

	/**
	 * Pushes the hero's collision box flush against the side of actor that the hero is on. When
	 * both X positions are equal, the side comes from the horizontal velocity, and from facing
	 * when velocity is 0.
	 */
	void alignColBoxToActor(CActor actor) { 
		int diff; 
		int oldMapX = m_mapX; 
		if (m_realX == actor.m_realX) { 
			if (m_vX > 0) { 
				diff = -1; 
			} else if (m_vX < 0) { 
				diff = 1; 
			} else { 
				if (testFlag(1)) { 
					diff = 1; 
				} else { 
					diff = -1; 
				} 
			} 
		} else if (m_realX > actor.m_realX) { 
			diff = 1; 
		} else { 
			diff = -1; 
		} 

		if (diff == 1) { 
			// The hero's left box edge is placed one pixel right of the actor's box. For example,
			// actor right edge 100 and hero box starting 10 pixels left of mapX gives mapX 111.
			int right = actor.m_collisionBox[2]+1;
			int offx = m_collisionBox[0] - m_mapX;
			setMapPosition(right-offx, m_mapY);

		} else { 
			int left = actor.m_collisionBox[0]-1;
			int offx = m_collisionBox[2] - m_mapX;
			setMapPosition(left-offx, m_mapY); 
		}
		
		// undo the move if it pushed the hero into a solid tile
		getCollisionBox(); 
		getPhyEnv(); 
		byte phy1 = CActor.s_phyEnvInfo[1]; 
		byte phy2 = CActor.s_phyEnvInfo[2]; 
		byte phy3 = CActor.s_phyEnvInfo[3];
 
		if (!(CGame.IsTileCanGoThrough(phy1) 
			&& (CGame.IsTileCanGoThrough(phy2) && CGame.IsTileCanGoThrough(phy3)))) { 
			setMapPosition(oldMapX, m_mapY); 
		} 
	}

	/**
	 * Vertical counterpart: with top true the hero's top edge goes one pixel below the actor's
	 * bottom; otherwise the hero's bottom goes one pixel above the actor's top.
	 */
	void alignColBoxYToActor(CActor actor, boolean top) {
		if (top) {
			int up = actor.m_collisionBox[3]+1;
			int oy = m_collisionBox[1] - m_mapY;
			setMapPosition(m_mapX, up-oy);
		} else {
			int down = actor.m_collisionBox[1]-1;
			int oy = m_collisionBox[3] - m_mapY;
			setMapPosition(m_mapX, down-oy);
		}
	}

	/**
	 * m_canRun, refused when s_blockActor overlaps the hero. An overlap also marks the attack as
	 * too close.
	 */
	boolean canRun() { 
		boolean result = m_canRun; 
		if (m_canRun && (s_blockActor != null)) { 
			s_blockActor.getCollisionBox(); 
			// When the blocker is also the platform, its box top is lowered by one pixel so that
			// resting on it does not count as overlap. The same branch below restores it.
			if (s_blockActor == s_platformActor) { 
				s_blockActor.m_collisionBox[1]++;
			}
			if (CActor.isCollide(s_blockActor.m_collisionBox, m_collisionBox)) {
			    // Only a moving hero is pushed out. A class 23 blocker is ignored while the hero
			    // moves vertically.
			    if ((m_vX != 0) && 
			    		((s_blockActor.m_classID != 23) ||
			    		(m_vY == 0))
			    		) {
			        // Hitting a class 23 actor during attacks 23 to 25 checks two tiles behind the
			        // hero at mid-height. For example, facing right with left edge 100 tests tile
			        // columns 3 and 2. If either is solid, the hero switches to action 109 and
			        // takes that actor as the held steel ball.
			        if ((s_blockActor.m_classID == 23) 
			        	&& ((m_actionID == 23) 
			            	|| (m_actionID == 24) 
			            	|| (m_actionID == 25) 

			        	) 
			        	) {
			            getCollisionBox();
			            int left = m_collisionBox[0];
			            int right = m_collisionBox[2];
			            int down = m_collisionBox[3];
			            int midY = (m_collisionBox[1] + down) >> 1;
			            int xt = midY / 24;
			            int xl = 0;
			            int xr = 0;
			        	if (!testFlag(1)) { 
			                xl = ((left - 23) / 24); 
			                xr = xl - 1; 
			            } else { 
			                xl = ((right + 23) / 24); 
			                xr = xl + 1; 
			            }
			        	byte phy1 = CGame.GetTilePhyEnv(xl, xt);
			            byte phy2 = CGame.GetTilePhyEnv(xr, xt); 

			            if (!(CGame.IsTileCanGoThrough(phy1) && CGame.IsTileCanGoThrough(phy2))) {
			                CActor.m_hero.setAction(109);
			                s_blockActor.setAction(0);
			                s_actionActor = s_blockActor;
			            }
			        }
					alignColBoxToActor(s_blockActor);
				}
				result = false;
				s_isTooCloseToEnemyWhenAttacking = true;
			}
			if (s_blockActor == s_platformActor) { 
				s_blockActor.m_collisionBox[1]--;
			} 
		} 
		return result; 
	} 
 
	/**
	 * True when the map cell one pixel past the leading edge of the box and one pixel below the
	 * feet has physics value -1. Near slopes (here or 48 pixels ahead) it is always false.
	 */
	boolean canFrontFall() { 
		int dist = 1; 
		short x; 
		if (testFlag(1)) { 
			dist = -1; 
			x = m_collisionBox[0]; 
		} else { 
			x = m_collisionBox[2]; 
		}
 
		if (CGame.isInSlopeArea(this, m_mapX, m_mapY) 
			|| CGame.isInSlopeArea(this, m_mapX + (dist * 24 * 2), m_mapY)) { 
			return false; 
		}
		byte phy = CGame.GetPhyInfo(x + dist, m_collisionBox[3] + 1); 
		if (phy == -1) { 
			return true; 
		}
		return false; 
	} 
 
	/**
	 * Sets per-action velocities before the base class integrates them. The downward 3840 given on
	 * slopes keeps the hero pressed to the slope surface.
	 */
	void setActionSpeed() { 
		if ((m_actionID == 4)) {
		    if (m_isOnslope) { 
		        m_vY = 3840;
		    } else { 
		        m_vY = 0;
		    }
		} else if ((m_actionID == 8) 
			|| (m_actionID == 10)) { 
			if ((m_pressLeft || m_holdLeftJump)) { 
				m_vX = -3 * 1024;
			}
			
			if ((m_pressRight || m_holdRightJump)) { 
			    m_vX = 3 * 1024;
			}
 
			// Only downward progress adds to the fall distance; rising frames add nothing.
			int dist = m_realY - m_fallHeight; 
			m_fallDistance += dist > 0 ? dist : 0; 
			m_fallHeight = m_realY; 
		} else if (m_actionID == 123) { 
			int dist = m_realY - m_fallHeight; 
			m_fallDistance += dist > 0 ? dist : 0; 
			m_fallHeight = m_realY; 
		} else if (m_actionID == 6) { 
			// Jump speed is -4710 when sinking and -5888 (-1472*4) otherwise.
			if (CActor.m_isSink) 
				m_vY = -4710; 
			else 
				m_vY = -1472 * 4;
 
			// On an automatic slope the jump is always aimed downhill. Otherwise it follows held
			// input, or facing when there is none.
			if (isOnAutoSlope()) { 
				m_vX = CGame.m_isSlopeFaceLeft[m_slopeID] ? (-3 * 1024): (3 * 1024); 
			} else { 
				if (m_pressLeft || m_holdLeftJump) { 
					m_vX = -3 * 1024; 
				} else if ((m_pressRight || m_holdRightJump)) { 
					m_vX =  3 * 1024;
				} else { 
					m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024); 
				} 
			} 
		} else if (m_actionID == 11) {
			if (m_isOnslope) { 
				m_vY = 3840;
			} else { 
				m_vY = 0;
			} 
		} else if (m_actionID == 125) {
			if (isOnAutoSlope()) { 
				m_vX = testFlag(1) ? -2304: 2304; 
				m_vY = 2304; m_aY = 0; 
			} else if (m_isOnslope) { 
				m_vY = 3840;
			} else { 
				m_vY = 0;
			} 
		} else if (m_actionID == 36) { 
			// In action 36 gravity is applied only when unsupported; when supported, horizontal
			// motion stops.
			if (!m_canStand && s_platformActor == null) {
				m_aY = 1792; 
			} else { 
				m_vX = 0;
			}
			
			if (CActor.m_isSink) { 
				m_aY = 0; 
				m_vY = 0; 
			} 
		} else if (m_actionID == 35) { 
			// Action 35 drifts backward, against the facing, at 1536 units per frame when there is
			// room.
			if (m_canRun) { 
				m_vX = testFlag(1) ? (1536) : (-1536); 
			} else {
				m_vX = 0; 
			}
			
			if (m_isOnslope) { 
				m_vY = 3840; 
			} else { 
				m_vY = 0; 
			} 
		} else if (m_actionID == 23) { 
			// Attack 23 lunges 3072 units per frame for its first two frames, and only when the
			// attack is not too close and there is no drop ahead. Attack 24 uses 4224, and attack
			// 25 uses 3840 for three frames.
			if ((m_currAFrame < 2) && (!s_isTooCloseToEnemyWhenAttacking)) { 
				if (m_canRun && (!m_canFrontFall)) {
					m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024); 
				} else { 
					m_vX = 0; 
				} 
				if (isOnAutoSlope()) { 
					m_vX = testFlag(1) ? -2304: 2304; 
					m_vY = 2304; m_aY = 0; 
				} else if (m_isOnslope) { 
					m_vY = 3840; 
			    } else {
					m_vY = 0;
				}
			} else { 
				m_vX = 0; 
				m_vY = 0; 
			} 
		} else if (m_actionID == 24) { 
			if ((m_currAFrame < 2) && (!s_isTooCloseToEnemyWhenAttacking)) {
			    if (m_canRun && (!m_canFrontFall)) {
			        m_vX = testFlag(1) ? (-4224) : (4224); 
			    } else { 
			        m_vX = 0; 
			    }
				
				if (isOnAutoSlope()) { 
					m_vX = testFlag(1) ? -2304: 2304; 
					m_vY = 2304; m_aY = 0; 
				} else if (m_isOnslope) {
					m_vY = 3840; 
			    } else { 
					m_vY = 0; 
				} 
			} else { 
				m_vX = 0; 
				m_vY = 0;
			}  
		} else if (m_actionID == 25) {
			if ((m_currAFrame < 3) && 
				(!s_isTooCloseToEnemyWhenAttacking)) { 
				if (m_canRun && (!m_canFrontFall)) {
					m_vX = testFlag(1) ? (-3840) : (3840); 
				} else { 
				    m_vX = 0; 
				}
				if (isOnAutoSlope()) { 
					m_vX = testFlag(1) ? -2304: 2304; 
					m_vY = 2304; m_aY = 0; 
				} else if (m_isOnslope) {
					m_vY = 3840; 
			    } else {
					m_vY = 0;
				} 
			} else {
				m_vX = 0; 
				m_vY = 0;
			} 
		}
 
		// Sinking adds 768 downward every frame. In action 0 the velocity is reset first so the
		// pull does not build up.
		if (CActor.m_isSink) { 
			if (m_actionID == 0) { 
				m_vY = 0; 
			}
			m_vY += 768;
		}
 
		if (CActor.m_isSlowMotion) { 
			// Integer division truncates toward zero, so 3 becomes 1 and -3 becomes -1.
			m_vX /= 2; 
		} 
	} 
 
	/**
	 * Movement step: set speeds, integrate through the base class, push out of blocking enemies,
	 * then clamp to the camera limits.
	 */
	void updatePosition() { 
		setActionSpeed(); 
		int oldx = m_mapX; 
		int oldy = m_mapY; 
		super.updatePosition(); 
		// stuck in the air: nudge one tile along the movement direction
		if ((oldx == m_mapX) && 
			(oldy == m_mapY) && 
			(m_vY != 0) && 
			(m_vX != 0)) { 
			// Only falling (8) and air attack (10) get the 24-pixel horizontal nudge.
			if ((CActor.m_hero.m_actionID == 8) 
				|| (m_actionID == 10)) { 
				if (m_vX > 0) {
					m_mapX += 24; 
				} else { 
					m_mapX -= 24;
				} 
				setMapPosition(m_mapX, m_mapY); 
			} 
		} 
		detectEnviroment(); 
		if (isHeroCanBeBlocked()) { 
			// Pixel velocity widens the enemy boxes in getBlockActor. When it is 0, one pixel
			// toward the facing side is used so an enemy already touching is still found.
			int vx = m_vX >> 8; 
			if (vx == 0) {
			    vx = testFlag(1) ? -1 : 1;
			}
			
			
			CActor actor = getBlockActor(vx, 0); 
			if (actor != null) {
				int omx = m_mapX; 
				int omy = m_mapY; 
				alignColBoxToActor(actor); 
				// After a side push on a slope, Y is recomputed from the slope so the hero stays
				// on its surface.
				if (m_isOnslope) { 
					m_mapY = CGame.getPosYOnSlope(m_slopeID, m_mapX, m_mapY, m_vY); 
					setMapPosition(m_mapX, m_mapY); 
				} 
				// If the push moved the hero into a different blocker, the whole push is undone.
				CActor actor2 = getBlockActor(vx, 0); 
				if ((actor2 != null) && (actor2 != actor)) {
					setMapPosition(omx, omy); 
				} 
			}
		} 
		limitPosition(); 
	}

	/**
	 * Returns false for actions that must pass through enemies: hanging, catching, assassinating,
	 * edge moves, sticking, steel ball handling, throwing, sliding, and falls that start from edge
	 * actions 90 and 94 or without room to run.
	 */
	boolean isHeroCanBeBlocked() {
		if ((s_actorToBeBeviolentlyKilled != null) 
			|| (m_actionID == 13) 
			|| (m_actionID == 14) 
			|| (m_actionID == 15) 
			|| (m_actionID == 132) 
			|| (m_actionID == 133) 
			|| (m_actionID == 102) 
			|| (m_actionID == 103) 
			|| (m_actionID == 104) 
			|| (m_actionID == 105) 
			|| (m_actionID == 13)
			|| ((m_actionID == 8) 
			&& ((m_prevActionID == 90) 
			|| (m_prevActionID == 94))) 
			|| ((m_actionID >= 79) && (m_actionID <= 96)) 
			|| (m_actionID == 138) 
			|| (m_actionID == 139) 
			|| (m_actionID == 140) 
			|| (m_actionID == 107) 
			|| (m_actionID == 108) 
			|| (m_actionID == 109) 
			|| (m_actionID == 110) 
			|| ((m_actionID >= 64) && (m_actionID <= 67)) 
			|| (isCatching()) 
			|| (m_actionID == 31) 
			|| (m_actionID == 32) 
			|| (m_actionID == 20)
			|| (m_actionID == 21) 
			|| ((m_actionID == 8) && (!m_canRun))) { 
			return false; 
		}
		return true; 
	}
 
	/**
	 * Returns the first live enemy of class 2, 44, 19 or 34 with flag 32768 whose box, stretched
	 * by vx and vy, overlaps the hero. Some actions of classes 44 and 2 are excluded.
	 */
	CActor getBlockActor(int vx, int vy) { 
		getCollisionBox(); 
		for (int i = 0; i < CActor.s_EnemyActorCount; i++) { 
			CActor e = CActor.s_EnemyActor[i]; 
			if (e.m_hp <= 0) {
				continue; 
			}
			
			if (((e.m_classID != 2) && (e.m_classID != 44) && (e.m_classID != 19) && (e.m_classID != 34)) 
				|| ((e.m_classID == 44) && (e.m_actionID >= 6) && (e.m_actionID <= 15)) 
				|| ((e.m_classID == 2) && (e.m_actionID == 40)) 
				|| ((e.m_classID == 56) || (!e.testFlag(32768)))) { 
				continue; 
			} 
 
			// widen the enemy box by the movement and test against the hero
			if (vx > 0) {
				e.m_collisionBox[2] += vx; 
			} else { 
				e.m_collisionBox[0] += vx; 
			} 
			if (vy > 0) {
				e.m_collisionBox[3] += vy; 
			} else { 
				e.m_collisionBox[1] += vy; 
			}

			// The enemy box is edited in place, so it is rebuilt with getCollisionBox on both the
			// hit and the miss path before moving on.
			if (CActor.isCollide(m_collisionBox, e.m_collisionBox)) { 
				e.getCollisionBox(); 
				return e; 
			} 
			e.getCollisionBox(); 
		} 
		return null; 
	}

	/**
	 * Wraps the base setAction. Entering 8, 6 or 95 restarts the fall measurement, but 8 reached
	 * from 10 keeps it, so an air attack does not reset the height fallen.
	 */
	void setAction(int actionID, int nextActionID) { 
		s_nextActionID = nextActionID; 
		super.setAction(actionID, nextActionID); 
		if (((actionID == 8) 
				&& (m_prevActionID != 10)) 
				|| (actionID == 6) 
				|| (actionID == 95)) {
			m_fallDistance = 0; 
			m_fallHeight = m_realY; 
		}
 
		if ((m_actionID == 132) 
				|| (m_actionID == 133)) { 
			s_iViolentlyKillBlinkArrawCounter = 0; 
		} 
 
		// A jump takes its facing from the direction held at the moment it starts.
		if (m_actionID == 6) { 
			if (m_pressLeft || m_holdLeftJump) {
				setFlag(1, true);
			}
			if (m_pressRight || m_holdRightJump) {
				setFlag(1, false); 
			}
		} 
		if (m_prevActionID == 30) { 
			CGame.s_IsFlashWhiteBackScreen = false; 
		} 
	} 
 
	/**
	 * Passes -1, which also overwrites any follow-up queued in s_nextActionID.
	 */
	void setAction(int actionID) { 
		setAction(actionID, -1); 
	}

	/**
	 * Hit only by an attacking actor (flag 65536) whose attack box overlaps the hero. A class 44
	 * attacker is ignored during action 30.
	 */
	boolean canBeAttackedBy(CActor actor) { 
		if (((m_actionID == 30) 
				&& (actor.m_classID == 44))) { 
			return false; 
		}
		return (actor.testFlag(65536) && 
				CActor.isCollide(m_collisionBox, 
				actor.m_attackBox));
	} 
 
	/**
	 * Called every frame of an attack. The first call marks the swing as started. Once flag 16 is
	 * set, the swing ends, and the combo breaks if no hit was recorded.
	 */
	void setComboHits() { 
		if (!m_comboHitsAttackStart) { 
			m_comboHitsAttackStart = true; 
			m_comboHitsAttackHit = false; 
		} else { 
			if (testFlag(16)) { 
				m_comboHitsAttackStart = false; 
				if (!m_comboHitsAttackHit) { 
					m_isComboHits = false; 
				} 
			} 
		} 
	} 
 
	/**
	 * A combo lasts at most 30 frames after it starts. The timer is reset only when it expires.
	 */
	void updateComboHits() { 
		if (m_isComboHits) { 
			m_comboHitsTimer++; 
			if (m_comboHitsTimer > 30) { 
				m_isComboHits = false; 
				m_comboHitsTimer = 0; 
			} 
		} 
	}

	/**
	 * Real coordinates are saved and restored around the base draw, so drawing never leaves the
	 * logical position changed.
	 */
	void draw(Graphics g, int xOffset, int yOffset) { 

		int oldRealX = m_realX; 
		int oldRealY = m_realY; 
		super.draw(g, xOffset, yOffset); 

		setRealPosition(oldRealX, oldRealY); 
	} 
 
	/**
	 * Samples the keys once per frame. Left, right and squat accept press or hold; jump and attack
	 * count only on the press. Heavy attack means attack held and is off while sinking.
	 */
	void handleInput() { 
		m_pressLeft = CGame.IsKeyPressed(260) 
			|| CGame.IsKeyHold(260); 
		m_pressRight = CGame.IsKeyPressed(1032) 
			|| CGame.IsKeyHold(1032); 
		m_pressForward = (testFlag(1) && m_pressLeft) 
			|| (!testFlag(1) && m_pressRight); 
		m_pressBackward = (testFlag(1) && m_pressRight) 
			|| (!testFlag(1) && m_pressLeft); 
 
		m_pressJump = CGame.IsKeyPressed(225); 
		m_pressSpuat = CGame.IsKeyPressed(4098) 
			|| CGame.IsKeyHold(4098); 
		m_pressLeftJump = CGame.IsKeyPressed(32); 
		m_pressRightJump = CGame.IsKeyPressed(128); 
		m_holdLeftJump = CGame.IsKeyHold(32); 
		m_holdRightJump = CGame.IsKeyHold(128); 
		m_pressAttack = CGame.IsKeyPressed(262656); 
		m_isHeavyAttack = CGame.IsKeyHold(262656) 
			&& !CActor.m_isSink;
	} 
 
	/**
	 * Probes the cell 15 pixels below the feet at the hero's X. On a slope the slope test is used
	 * instead. The result counts only while falling.
	 */
	void canJumpLandingPrepare() { 
		int bottom = m_collisionBox[3]; 
 
		// probe the tile a little below the feet
		byte info = CGame.GetPhyInfo(m_mapX, bottom + 1 + 14); 
		boolean lp = CGame.IsTileCanStand(info); 
 
		if (m_isOnslope) { 
			lp = CGame.canStandOnSlope(this); 
		} 
		m_canJumpLandPrepare = lp && (m_vY > 0); 
	} 
 
	void clearShakingOffset() { 
		m_cameraShakingOffsetX = 0; 
		m_cameraShakingOffsetY = 0; 
		m_cameraYShakingExtent = 0; 
	} 
 
	/**
	 * Centres the camera ahead of and above the hero. The default offset is 40 pixels toward the
	 * facing side and 90 pixels up. Vehicles, class 35 rides, slides and action 30 replace it, and
	 * s_cameraOffX/Y override it completely.
	 */
	public void updateCamera() { 
		if (m_hp <= 0)
			return; 
 
		int offsetX = 40; 
		int offsetY = -90; 

		if (testFlag(1)) {
			offsetX = -offsetX;
		}
 
		if (m_vehicleActor != null) { 
			if (m_vehicleActor.m_classID == 8) { 
				offsetX = 50; 
				offsetY = -14; 
			} else if (m_vehicleActor.m_classID == 22) { 
				offsetX = -7; 
				offsetY = -53; 
			} 
		} 
 
		// In actions 113 to 116 with a class 35 actor, the camera X is fixed 60 pixels beside that
		// actor instead of following the hero.
		if ((s_actionActor != null) && 
			(s_actionActor.m_classID == 35) && 
			((m_actionID == 113) || 
			(m_actionID == 116) || 
			(m_actionID == 115) || 
			(m_actionID == 114))) {
			if (s_actionActor.testFlag(1)) {
				offsetX = (s_actionActor.m_mapX - 60 + 120) - m_mapX; 
			} else { 
				offsetX = (s_actionActor.m_mapX + 60 - 120) - m_mapX; 
			} 
		} 
		if ((m_actionID == 21) 
				|| (m_actionID == 20)) { 
			offsetX = 0; 
			offsetY = 0; 
		} 
 
		if (m_actionID == 30) { 
			offsetX = 0; 
		} 
 
		if ((s_cameraOffX == 0) && (s_cameraOffY == 0)) { 
			// ease the camera over to the new facing side
			if (s_cameraTurnTick > 0) { 
				// Linear blend from the last offset to the target. For example, last -40, target
				// 40, tick 15 gives -40 + 80*15/30 = 0. Tick 30 keeps -40.
				int i = offsetX-s_lastCameraOffsetX; 
				offsetX = s_lastCameraOffsetX + ((i * (30 - s_cameraTurnTick)) / 30); 
			} 
			GloftBEOW.m_game.setCameraCenter(m_mapX + offsetX, m_mapY + offsetY); 
		} else { 
			GloftBEOW.m_game.setCameraCenter(m_mapX + s_cameraOffX, m_mapY 
					+ offsetY + s_cameraOffY); 
		} 
 
		if (s_cameraTurnTick > 0) { 
			// The tick advances only while the hero is not in actions 0, 5 or 17, so easing holds
			// until the hero moves.
			if ((m_actionID != 0) && (m_actionID != 5) && (m_actionID != 17)) { 
				s_cameraTurnTick -= 5; 
				s_lastCameraOffsetX = offsetX;
			} 
		} 
 
		
		// When the timer reaches 0, the Y shake and its extent are cleared so the next shake
		// starts from the default amplitude of 9.
		if(m_cameraShakingTimer>0) {
			m_cameraShakingTimer--;
			if (m_cameraShakingTimer == 0) { 
				
				m_cameraShakingOffsetY = 0; 
				m_cameraYShakingExtent = 0;
			} else { 
				if (CGame.m_frameCounter % 2 > 0){
					m_cameraShakingOffsetY = m_cameraYShakingExtent != 0?m_cameraYShakingExtent: 9;
				}else {
					m_cameraShakingOffsetY = m_cameraYShakingExtent != 0?-m_cameraYShakingExtent: -9;
				}
			} 
		} 
	} 

	/**
	 * Keeps the collision box between the left camera limit and the right limit plus 240. The top
	 * is held below m_cameraDownLimit only in action 18.
	 */
	void limitPosition() { 
		int x = m_mapX; 
		int y = m_mapY; 
		int left = CGame.m_cameraLeftLimit; 
		int right = CGame.m_cameraRightLimit + 240; 
		int down = CGame.m_cameraDownLimit;
 
		if (m_collisionBox[2] > right) { 
			x = right - (m_collisionBox[2] - m_mapX);
		} 
		if (m_collisionBox[0] < left) { 
			x = (m_mapX - m_collisionBox[0]) + left; 
		}
 		
		if (m_collisionBox[1] < down) { 
			if (m_actionID == 18) { 
				y = (m_mapY - m_collisionBox[1]) + down; 
			} 
		} 
		setMapPosition(x, y); 
	} 
 
	/**
	 * Attack state machine. The too-close test runs first so setActionSpeed sees it this frame,
	 * and setComboHits runs last in every case.
	 */
	void AIAttack() { 
		checkTooCloseToAttackedEnemy(82, 16); 
		// Action 10 turns into a fall with gravity once flag 16 is set. Landing after more than
		// 384 pixels of fall kills the hero.
		if (m_actionID == 10) { 
			if (testFlag(16)) { 
				setAction(8, 8); 
				m_aY = 1792; 
			} 
 
			if (m_canStand || (s_platformActor != null)) { 
				if (m_fallDistance > (96 << 10)) { 
					m_hp = 0; 
					setAction(135);
				} else { 
					setAction(0, 0); 
				}
			} 
		} else if (m_actionID == 48) { 
			if (testFlag(16)) { 
				setAction(17, 17);
			} 
		} else if (m_actionID == 12) { 
			if (!landIfCannotStand()) { 
				if (testFlag(16)) { 
					setAction(2, 2); 
				} 
			} 
		} else if (m_actionID == 23) { 
			if (!landIfCannotStand()) { 
				processComboAttack(24, 0); 
			} 
		} else if (m_actionID == 24) { 
			if (!landIfCannotStand()) { 
				processComboAttack(25, 0); 
			} 
		} else if (m_actionID == 25) { 
			if (!landIfCannotStand()) { 
				if (testFlag(16)) { 
					setAction(0, 0); 
				} 
			} 
		} else if (m_actionID == 26) { 
			if (!landIfCannotStand()) { 
				if (testFlag(16)) { 
					setAction(27, 28); 
				} 
			} 
		} else if (m_actionID == 27) { 
			// Action 27: releasing the heavy attack before flag 16 is set drops to the light
			// attack 23. Holding it until flag 16 is set moves to 28, and releasing in 28
			// unleashes 29.
			if (!testFlag(16)) { 
				if (!m_isHeavyAttack) { 
					setAction(23, 0); 
				} 
			} else { 
				setAction(28, 29); 
			} 
		} else if (m_actionID == 28) { 
			if (!landIfCannotStand()) { 
				if (!m_isHeavyAttack) { 
					setAction(29, 29); 
				} 
			} 
		} else if (m_actionID == 29) { 
			int currAFrame = getCurrAFrame(); 
			// The impact sound plays on frame 4, and the screen shakes 9 pixels up and down on
			// every frame after it.
			if (currAFrame==4) { 
				CGame.PlaySound(5); 
			} 
			if (currAFrame > 4) { 
				if ((CGame.m_frameCounter % 2) > 0) { 
					m_cameraShakingOffsetY = 9; 
				} else { 
					m_cameraShakingOffsetY = -9; 
				} 
			} 
			if (testFlag(16)) { 
				clearShakingOffset();
				setAction(0, 0); 
			} 
		} else if (m_actionID == 30) {
			if((CGame.isInIntArray(getCurrAFrame(),k_heroSpecialAttackShakingAFrames))
				&&(m_currTime==0)) {
				CGame.s_IsFlashWhiteBackScreen = true; 
			}else {
				CGame.s_IsFlashWhiteBackScreen = false;
			}
			if (landIfCannotStand()) {
			    CGame.s_IsFlashWhiteBackScreen = false; 
			}else {
				if (testFlag(16)) {
				    CGame.s_IsFlashWhiteBackScreen = false;
				    setAction(0, 0);
				}
			}
		} else if (m_actionID == 127) {
			if (testFlag(16)) { 
				m_waitTime = 0; 
				setAction(128); 
				s_decorationID = clone(5, m_mapX, m_mapY, 0, 26); 
			} else { 
				processViolentlyKill(false); 
			} 
		} else if (m_actionID == 128) { 
			processViolentlyKill(true); 
		} else if ((m_actionID == 132) || (m_actionID == 133)) { 
			if (testFlag(16)) { 
				if (m_actionID == 133) { 
					setFlag(1, !testFlag(1)); 
				} 
				setAction(0, 0); 
			} 
		} else if (m_actionID == 129) { 
			if (testFlag(16)) { 
				setAction(128); 
				m_waitTime++; 
			} 
		} else if (m_actionID == 130) { 
			// drop crystals on the finishing frame
			if (m_sprite.GetAnimFrame(m_actionID, m_currAFrame) == 536) { 
				int count = CGame.Random(0, 6); 
				for (int i = 0; i < count; i++) { 
					jumpOutCrystal(i, 0, 0); 
				} 
			} 
			if (testFlag(16)) { 
				setAction(0); 
			} 
		} else if (m_actionID == 131) { 
			if (testFlag(16)) { 
				setAction(0); 
			} 
		} else if (m_actionID == 126) {
			if (testFlag(16)) {
				setAction(8);
				m_aY = 1792;
			}
		} 
		 
 
		setComboHits(); 
	} 
 
	/**
	 * Buffers the next combo step. While the attack plays, the input picks attackAction or a
	 * throw. Once flag 16 is set, the buffered action starts with currAction as its own follow-up.
	 * With no input the buffer holds the value set when this attack began, usually 0.
	 */
	void processComboAttack(int attackAction, int currAction) { 
		if (testFlag(16)) { 
			// A buffered throw is kept only when the selected enemy is still alive; otherwise the
			// fallback action runs instead.
			if (s_nextActionID == 31) { 
				if (!isThrowActorValid()) { 
					s_nextActionID = currAction; 
				} else {
					m_actorToBeThrow.setThrow(false); 
				} 
			}

			if ((s_nextActionID == 33) 
					&& !isThrowActorValid()) { 
				s_nextActionID = currAction; 
			}
			setAction(s_nextActionID, currAction); 
		} else { 
			// After action 27 no further input is buffered.
			if (m_prevActionID == 27) { 
				return; 
			} 
			if (m_pressAttack) { 
				s_nextActionID = attackAction; 
			} 
			// Forward with a throwable enemy near queues 33; backward queues 31. Both check facing
			// through flag 1.
			if ((m_pressLeft || m_pressRight) && getNearestThrowableEnemy()) { 
				if ((testFlag(1) && m_pressLeft) 
						|| (!testFlag(1) && m_pressRight)) { 
					s_nextActionID = 33; 
				} 
				if ((testFlag(1) && m_pressRight) 
						|| (!testFlag(1) && m_pressLeft)) {
					s_nextActionID = 31; 
				} 
			} 
		} 
	} 
 
	/**
	 * Drives the finish on s_actorToBeBeviolentlyKilled, which must be non-null. With no direction
	 * held, attack strikes (type 3, action 129) until m_waitTime reaches 2. The last blow is type
	 * 5 (action 131) if the enemy is alive and allows it, otherwise type 4 (action 130). Forward
	 * uses type 1 (action 132) and backward type 2 (action 133). When bHurtEnemy is false, a
	 * directional finish is only queued.
	 */
	void processViolentlyKill(boolean bHurtEnemy) { 
		if (!m_pressLeft && !m_pressRight) { 
			if (m_pressAttack && s_actorToBeBeviolentlyKilled 
					.canBeViolentlyKillWithType(3) && 
					bHurtEnemy) { 
				if (m_waitTime == 2) { 
					m_waitTime = 0; 
					if (s_actorToBeBeviolentlyKilled.IsAlive() && 
						s_actorToBeBeviolentlyKilled 
						.canBeViolentlyKillWithType(5)) { 
						setAction(131); 
						s_actorToBeBeviolentlyKilled .setViolentlyBeKilled(5); 
					} else { 
						CGame.PlaySound(6); 
						setAction(130); 
						s_actorToBeBeviolentlyKilled .setViolentlyBeKilled(4); 
					} 
 
					if (s_decorationID != -1) { 
						CActor.s_actors[s_decorationID].invalidateActor(); 
						s_decorationID = -1; 
					} 
				} else { 
					setAction(129); 
					s_actorToBeBeviolentlyKilled 
							.setViolentlyBeKilled(3); 
				} 
			} 
		} else { 
			if ((testFlag(1) && m_pressLeft) || 
				(!testFlag(1) && m_pressRight)) { 
				if (s_actorToBeBeviolentlyKilled.canBeViolentlyKillWithType(1)) { 
					if(bHurtEnemy) {
						if(s_actorToBeBeviolentlyKilled.m_hp<=0) {
							CGame.PlaySound(6); 
						}
						setAction(132,0); 
						s_actorToBeBeviolentlyKilled 
							.setViolentlyBeKilled(1); 
					}else {
						s_nextActionID = 132; 
					}					
				} 
			} else if ((testFlag(1) && m_pressRight) || (!testFlag(1) && m_pressLeft)) { 
				if (s_actorToBeBeviolentlyKilled.canBeViolentlyKillWithType(2)) {
					if(bHurtEnemy) {
						CGame.PlaySound(6); 
						setAction(133,0); 
						s_actorToBeBeviolentlyKilled .setViolentlyBeKilled(2); 
					}else {
						s_nextActionID = 133; 
					}					
				} 
			} 
			// Any directional input removes the decoration, even when no finish could start.
			if (s_decorationID != -1) { 
				CActor.s_actors[s_decorationID].invalidateActor(); 
				s_decorationID = -1; 
			} 
		} 
	} 
 
	/**
	 * Back-climb states. Jump and diagonal keys are read directly with hold so that movement
	 * continues while they are held.
	 */
	void AIBackClimb() { 
		boolean k_up = CGame.IsKeyPressed(225) 
				|| CGame.IsKeyHold(225); 
		boolean k_left = CGame.IsKeyPressed(32) 
				|| CGame.IsKeyHold(32); 
		boolean k_right = CGame.IsKeyPressed(128) 
				|| CGame.IsKeyHold(128); 
		boolean k_down = CGame.IsKeyPressed(14338) 
				|| CGame.IsKeyHold(14338); 
		boolean k_left2 = CGame.IsKeyPressed(2048) 
				|| CGame.IsKeyHold(2048); 
		boolean k_right2 = CGame.IsKeyPressed(8192) 
				|| CGame.IsKeyHold(8192); 
 
		if (m_actionID == 16) { 
			if (testFlag(16)) { 
				setFlag(1, false); // face right 
				setAction(17, 17);
				m_isBackClimbingHurt = false; 
			} 
		} else if (m_actionID == 17) {
			// Losing the climbable surface drops the hero into a fall with gravity.
			if (!CActor.m_canBackClimb) { 
				setAction(8, 8);
				m_aY = 1792; 
				m_isBackClimbingHurt = false; 
			} 
		
			// After a hit the hero slides down for m_backClimbCount frames at 1728 units per
			// frame, or until the hero can stand.
			if (m_isBackClimbingHurt) {
				if (--m_backClimbCount < 0) { 
					m_isBackClimbingHurt = false; 
				} 
				if (m_canStand) {
					setAction(0, 0); 
					m_isBackClimbingHurt = false; 
				} 
			} else { 
				if (m_pressLeft || m_pressRight || k_down) { 
					setAction(18, 19); 
				} 
				if (k_up && CActor.m_canBackClimb) { 
					setAction(18, 19); 
				} 
			} 
		} else if (m_actionID == 18) { 
			if (CActor.m_canLeaveClimbHorizonal) { 
				setAction(8, 8); 
				m_aY = 1792; 
				return; 
			} 
			if (!m_pressLeft && !m_pressRight) { 
				if (!k_up && !k_down) { 
					setAction(17, 17); 
				} 
			} 
			if (!CActor.m_canBackClimb && k_up) { 
				setAction(17, 17); 
			} 
 
			// When the surface ends while climbing, action 19 climbs over the top if possible; if
			// neither up nor down climbing is possible, the hero falls.
			if (!CActor.m_canBackClimb) { 
				if (CActor.m_canBackClimbUp) { 
					setAction(19, 19); 
				} else if (!CActor.m_canBackClimbDownward) { 
					setAction(8, 8);
					m_aY = 1792;
				}
			}
			
			if (m_canStand) {
				setAction(0, 0);
			}
		} else if (m_actionID == 47) {
			if (testFlag(16)) {
				setFlag(1, false);
				setAction(17);
				m_isBackClimbingHurt = false;
			}
		} else if (m_actionID == 19) {
			if (testFlag(16)) {
				setFlag(1, false);
				// Climbing over the top lifts the hero 54 pixels before standing.
				setRealPosition(m_realX, m_realY - (54<<8));
				setAction(0, 0);
			}
		}

		if ((m_actionID == 17) || (m_actionID == 18)) {
			if (m_pressLeft) {
				setFlag(1, true);
				s_cameraTurnTick = 30;
			}

			if (m_pressRight) {
				setFlag(1, false);
				s_cameraTurnTick = 30;
			}

			// Attack first tries to strike or catch a nearby werewolf. Only when that returns NONE
			// does the hero turn toward the nearest enemy within 58 by 70 pixels and use action
			// 48.
			if (m_pressAttack && (checkBackClimbAttackWerewolf() == BACK_CLIMB_ATTACK_NONE)) {
				checkTurnAroundForAttack(58, 70);
				setAction(48, 48);
			}
		}

		if (m_actionID == 18) {
			m_vY = 0;
			m_vX = 0;
			// Climbing speed is 1536 units (6 pixels) per frame horizontally and 1728 units
			// vertically.
			if (m_pressLeft || k_left || k_left2) {
				m_vX = -3 * 512;
			} else if ((m_pressRight || k_right || k_right2)) {
				m_vX = 512 * 3;
			}

			if (k_up ) {
				m_vY = -3 * 576;
			} else if (k_down) {
				m_vY = 3 * 576;
			}
		} else if ((m_actionID == 17) && m_isBackClimbingHurt) {
			m_vY = 3 * 576;
		}
	} 

	/**
	 * Looks up the actor from findNearestActor(2, 25600). Within 10 pixels vertically and 60
	 * horizontally it is caught (action 138). Within 20 pixels horizontally with a gap of 15
	 * pixels or less, above or below, it is killed at once.
	 */
	int checkBackClimbAttackWerewolf() {
		CActor e = findNearestActor(2, 25600);
		if ((e == null) || !e.IsAlive()) {
			return BACK_CLIMB_ATTACK_NONE;
		}

		int deltaX = m_realX - e.m_realX;
		// close enough to catch the werewolf
		if ((Math.abs(m_realY - e.m_realY) <= 2560) && (Math.abs(deltaX) <= 15360)) {
			s_actionActor = e;
			setFaceTo(s_actionActor);
			// The werewolf is made to face the hero and is moved onto the hero's position for the
			// hold animation.
			s_actionActor.setFlag(1, s_actionActor.m_mapX < m_mapX);
			setAction(138);
			s_actionActor.setAction(35);
			s_actionActor.setMapPosition(m_mapX, m_mapY);
			return BACK_CLIMB_ATTACK_CATCH;
		}

		if (Math.abs(deltaX) <= 5120) {
			int heroTop = m_collisionBox[1];
			int heroBottom = m_collisionBox[3];
			int enemyTop = e.m_collisionBox[1];
			int enemyBottom = e.m_collisionBox[3];

			// werewolf just above the hero
			if ((heroTop > enemyBottom) && (heroTop - enemyBottom <= 15)) {
				CGame.PlaySound(6);
				setAction(136);
				e.setAction(33);
				e.m_aY = 1792;
				e.m_hp = 0;
				return BACK_CLIMB_ATTACK_UP;
			}

			// werewolf just below the hero
			if ((enemyTop > heroBottom) && (enemyTop - heroBottom <= 15)) {
				CGame.PlaySound(6);
				setAction(137);
				e.setAction(34);
				e.m_aY = 1792;
				e.m_hp = 0;
				return BACK_CLIMB_ATTACK_DOWN;
			}
		}
		return BACK_CLIMB_ATTACK_NONE;
	}

	/**
	 * Hold cycle: 138 leads to 139. Each attack in 139 strikes (140), and each strike deals 20
	 * through setHurt. Once the werewolf is dead, the next attack releases it and returns to
	 * climbing. s_actionActor must be a CEnemy here.
	 */
	void AIBackClimbAttackWerewolf() {
		switch (m_actionID) {
			case 136:
			case 137:
				if (testFlag(16)) {
					setAction(17);
				}

				break;

			case 138:
				if (testFlag(16)) {
					setAction(139);
					s_actionActor.setAction(36);
				}
				break;

			case 139:
				if (m_pressAttack) {
					if (s_actionActor.IsAlive()) {
						setAction(140);
						s_actionActor.setAction(37);
						break;
					}

					setAction(17);
					CGame.PlaySound(6);
					s_actionActor.setAction(38);
					s_actionActor = null;
				}
				break;

			case 140:
				if (testFlag(16)) {
					((CEnemy) s_actionActor).setHurt(20);
					setAction(139);
					s_actionActor.setAction(36);
				}

				break;
		}
	}

	/**
	 * Hanging states. Squat drops with m_waitTime 2, so AIJump's decrement blocks re-grabbing for
	 * three frames (2, 1, 0, then -1).
	 */
	void AIHang() { 
		if (m_actionID == 13) { 
			if (m_pressJump) { 
				setAction(15, 0); 
			} 
			if (m_pressSpuat) { 
				setAction(8, 0); 
				m_aY = 1792; 
				m_waitTime = 2; 
			} 
		} else if (m_actionID == 14) { 
			if (testFlag(16)) { 
				setAction(13, 13); 
			} 
		} else if (m_actionID == 15) { 
			// During the climb-up the camera offset drifts 10 pixels forward and 10 up per frame.
			// At the end the hero jumps 45 pixels forward and 61 up, and the offset is reset.
			s_cameraOffX += testFlag(1) ? (-10) : (10); 
			s_cameraOffY -= 10; 
 
			if (testFlag(16)) { 
				s_cameraOffX = 0; 
				s_cameraOffY = 0; 
				if (testFlag(1)) { 
					setRealPosition(m_realX - (45 << 8), m_realY - (61 << 8)); 
				} else { 
					setRealPosition(m_realX + (45 << 8), m_realY - (61 << 8)); 
				} 
				setAction(0, 0); 
			} 
		} 
	} 
 
	 
	/**
	 * Airborne states 6 to 9. Ledge, stick and edge probes run first, and m_waitTime counts down
	 * so a recent drop cannot immediately re-grab.
	 */
	void AIJump() { 
	 
		canStickH(); 
		canEdgeClimbWalk(); 
		canEdgeHangSpan(); 
		m_waitTime--; 
		// A back-climbable surface is grabbed unless the fall is already fatal.
		if ((CActor.m_canBackClimb) && (!isHeroWillDie())) { 
			adjustXPosToTile(!testFlag(1), 66, 1); 
			setAction(47, 19); 
		} 

		if (m_actionID == 6) { 
			if (CActor.m_canStickH && (m_waitTime < 0)) { 
				adjustYPosToTile(); 
				setMapPosition(CActor.s_stickHPointX, CActor.s_stickHPointY); 
				setAction(68); 
			} 

			if (CActor.m_canEdgeClimb && (m_waitTime < 0)) { 
				setActionWithCollision(83, -1, 1); 
				// ensure that hero stand on the top of the tile.
				getCollisionBox();
				setMapPosition(m_mapX, m_mapY-(m_collisionBox[1]%24));
			} 
			// Grabbing a hang is skipped right after leaving hang action 13, so dropping from a
			// ledge does not catch it again.
			if (CActor.m_canHang && (m_prevActionID != 13)) { 
				adjustXPosToTile(!testFlag(1), 65, 0); 
				if (CActor.m_canHangJump) { 
					setAction(64); 
					setMapPosition(m_mapX, 47 + CActor.s_stickVPointY); 
				} else { 
					setAction(14, 15); 
					setMapPosition(m_mapX, CActor.s_hangPositionY); 
				} 
			} else { 
				if (m_pressLeft || m_holdLeftJump) { 
					setFlag(1, true); 
				} 
				if (m_pressRight || m_holdRightJump) { 
					setFlag(1, false); 
				} 
			} 
			if (m_pressAttack) { 
				setFlag(128, true); 
				setAction(10, 10); 
				m_aY = 1792; 
			} 
			if (testFlag(16)) { 
				setFlag(128, true);
				setAction(8, 9); 
				m_aY = 1792; 
			} 
 
			// Air smash costs 10 rage. Without enough rage the rage bar flashes for 80 frames.
			if (CGame.IsKeyPressed(4098)) { 
				if (m_RagePoint >= 10) { 
					m_RagePoint -= 10; 
					setAction(122); 
				} else { 
					CGame.s_rageBarFlashTime = 80; 
				} 
			} 
 
		} else if (m_actionID == 8) { 
			if ((m_pressLeft || m_holdLeftJump) && !testFlag(1) 
				|| (m_pressRight || m_holdRightJump) && testFlag(1)) { 
				setFlag(1, !testFlag(1)); 
				detectEnviroment(); 
			} 
 
			if (CActor.m_canStickH && (m_waitTime < 0)) { 
				adjustYPosToTile(); 
				setMapPosition(CActor.s_stickHPointX, CActor.s_stickHPointY); 
				setAction(68); 
			} 
 
			if (CActor.m_canEdgeClimb && (m_waitTime < 0)) { 
				setActionWithCollision(83, -1, 1); 
				// ensure that hero stand on the top of the tile.
				getCollisionBox();
				setMapPosition(m_mapX, m_mapY-(m_collisionBox[1]%24));
			} 
 
			if (CActor.m_canEdgeHang && (m_waitTime < 0)) { 
				// no edge hang while a werewolf is right below
				boolean edgeHang = true; 
				for (int i = 0; i < CActor.s_EnemyActorCount; i++) { 
					CActor e = CActor.s_EnemyActor[i]; 
					// Any class 2 enemy that overlaps the hero horizontally and whose mapY is less
					// than 200 pixels greater than the hero's blocks the grab.
					if ((e.m_classID == 2) && 
						(e.m_collisionBox[0] <= m_collisionBox[2]) && 
						(e.m_collisionBox[2] >= m_collisionBox[0]) && 
						((e.m_mapY - m_mapY) < 200)) { 
						edgeHang = false; 
						break; 
					} 
				} 
				if (edgeHang) { 
					setActionWithCollision(90, -1, 1); 
 
					// ensure that hero stand on the top of the tile.
					getCollisionBox();
					setMapPosition(CActor.m_edgeHangX, m_mapY-(m_collisionBox[1]%24));
				} 
			} 
 
			if (CActor.m_canEdgeSpan && (m_waitTime < 0)) { 
				setActionWithCollision(94, -1, 3); 
				getCollisionBox();
				setMapPosition(CActor.m_edgeHangX, m_mapY-(m_collisionBox[3]%24));
			} 
 
			if (CActor.m_canHang && (!isHeroWillDie()) && (s_platformActor == null)) { 
				adjustXPosToTile(!testFlag(1), 65, 0); 
				// adjustXPosToTile can clear m_canHang, so the flag is checked again before
				// grabbing.
				if (!CActor.m_canHang) { 
					return; 
				}

				if (m_waitTime < 0) {
					if (CActor.m_canHangJump) {
						setAction(64);
						setMapPosition(m_mapX, CActor.s_stickVPointY + 47);
					} else {
						setAction(14, 15);
						setMapPosition(m_mapX, CActor.s_hangPositionY);
					}
				}
			} else {
				if (m_pressLeft || m_holdLeftJump) {
					setFlag(1, true);
				}

				if (m_pressRight || m_holdRightJump) {
					setFlag(1, false);
				}
			}

			if (CActor.m_canClimb) {
				setAction(15, 0);
			}

			if (CActor.m_canSlide && ((!m_canStand) && (!isHeroWillDie()))) {
				setAction(20, 21);
			}

			if (m_pressAttack) {
				setFlag(128, true);
				setAction(10, 10);
				m_aY = 1792;
			}

			// Ground just below starts the landing pose 9 early, or kills the hero if the fall was
			// fatal.
			if (m_canJumpLandPrepare && !m_canStand && (m_actionID != 14)) {
				if (m_fallDistance > (96 << 10)) {
					m_hp = 0;
					setAction(135);
				} else {
					setAction(9, 0);
					m_aY = 1792;
				}
			}
			
			if (m_canStand || (s_platformActor != null)) {
				if (m_fallDistance > (96 << 10)) {
					m_hp = 0;
					setAction(135);
				} else if (isOnAutoSlope()) {
					slopeSlide();
				} else {
					setActionWithCollision(9, -1, 3);
				}
			}

			// After dropping from edge actions 90 or 94, touching a class 2 enemy starts
			// assassination action 102. m_counter 2 allows two strikes before the finisher.
			if ((m_prevActionID == 90) ||
				(m_prevActionID == 94)) {
				if (tryAssassinEnemy()) {
					setFlag(128, true);
					setAction(102);
					m_vX = 0;
					setMapPosition(s_actionActor.m_mapX, m_mapY);
					setFlag(1, !s_actionActor.testFlag(1));

					s_actionActor.setAction(15);
					m_counter = 2; 
					m_cameraShakingTimer = 8;
					return;
				}
			}

			if (CGame.IsKeyPressed(4098)) {
				if (m_RagePoint >= 10) {
					m_RagePoint -= 10;
					setAction(122);
				}
				else {
					CGame.s_rageBarFlashTime = 80;
				}
			}
		} else if (m_actionID == 9) {
			if (m_canStand || (s_platformActor != null)) {
				m_aY = 0;
				m_vX = 0;
				m_vY = 0;
				if (m_pressLeft || m_pressRight) {
					setAction(0);
				}
			}

			if (testFlag(16)) {
				setAction(0);
			}
		} else if (m_actionID == 7) {
			if (testFlag(16)) {
				setFlag(128, true);
				setAction(8, 9);
				m_aY = 1792;
			}

			if (CGame.IsKeyPressed(4098)) {
				setAction(122);
			}
		}
	} 
 
 	 
	/**
	 * Air smash: 122 dives at 1280 plus gravity, 123 falls, and landing either kills the hero
	 * (fatal fall) or plays the impact 124. The combo window closes on landing.
	 */
	void AIJumapSmash() { 
		if (m_actionID == 122) { 
			if (testFlag(16)) { 
				setAction(123); 
				m_vY = 1280; 
				m_aY = 1792; 
				if (!m_comboHitsAttackStart) { 
					  m_comboHitsAttackStart=true; 
					  m_comboHitsAttackHit = false; 
				}
			} 
		} else if (m_actionID == 123) { 
			if (m_canStand || (s_platformActor != null)) { 
				if (m_fallDistance > (96 << 10)) { 
					m_hp = 0; 
					setAction(135); 
				} else { 
					CGame.PlaySound(5); 
					setAction(124); 
				} 
				m_comboHitsAttackStart = false;
				if (!m_comboHitsAttackHit) {
					m_isComboHits = false; 
				}
			} 
		} else if (m_actionID == 124) { 
			if (m_currAFrame == 1) { 
				m_cameraShakingTimer = 5; 
			} 
			if (testFlag(16)) { 
				setAction(0); 
			} 
		} 
	} 

	/**
	 * Ground movement. Losing all support (ground, platform, slope) starts a fall in every one of
	 * these actions.
	 */
	void AIRun() { 
		if (!m_canStand && (s_platformActor == null) && !m_isOnslope) { 
			setAction(8, 8); 
			m_aY = 1792; 
		} else if (m_actionID == 4) { 
			// Releasing both directions or pressing against the facing stops the run through
			// action 5.
			if (!m_pressLeft && !m_pressRight || 
				m_pressRight && testFlag(1) || 
				m_pressLeft && !testFlag(1)) { 
				setAction(5, 0); 
			} 
			if (m_pressJump || m_pressLeftJump || m_pressRightJump) { 
				if (CActor.m_canClimb) { 
					setAction(14, 15); 
					setMapPosition(m_mapX, CActor.s_hangPositionY); 
				} else { 
					setActionWithCollision(6, (testFlag(1) ? 0 : 2), -1); 
				} 
			} 
 
			if (m_pressAttack) { 
				m_isHoldingWhenAttack = true; 
				setAction(23, 0); 
			} else if (m_isHeavyAttack) { 
				setAction(26, 26); 
			} 

			if (isOnAutoSlope() && m_pressSpuat) { 
				slopeSlide(); 
			} 

		} else if (m_actionID == 5) {
			if (testFlag(16)) {
				setAction(0, 0);
			}

			if ((m_pressJump || m_pressLeftJump) || m_pressRightJump) {
				if (CActor.m_canClimb) {
					setAction(14, 15);
					setMapPosition(m_mapX, CActor.s_hangPositionY);
				} else {
					setActionWithCollision(6, (testFlag(1) ? 0 : 2), -1);
				}
			}

			if (m_pressSpuat) {
				setAction(1, 2);
			}

			if (m_pressAttack) {
				m_isHoldingWhenAttack = true;
				checkTurnAroundForAttack(82, 16);
				setAction(23, 0);
			} else if (m_isHeavyAttack) {
				setAction(26, 26);
			}

			if (isOnAutoSlope() && m_pressSpuat) {
				slopeSlide();
			}
		} else if (m_actionID == 11) {
			// Crawl 11 stops on release or reversal. Holding forward when flag 16 is set launches
			// roll 125 at 3840 units per frame.
			if ((!m_pressLeft && !m_pressRight) ||
					m_pressRight && testFlag(1) ||
					m_pressLeft && !testFlag(1)) {
				setAction(2, 2);
			}

			if (testFlag(16)) {
				if (CGame.IsKeyHold(1032) && !testFlag(1) ||
					CGame.IsKeyHold(260) && testFlag(1)) {
					setAction(125);
					m_vX = testFlag(1) ? (-3 * 1280) : (3 * 1280);
				}
			}

			if (m_pressJump && CActor.m_canStandUp)
			{
				setAction(3, 0);
			}

			if (m_pressAttack) {
				setAction(12, 12);
			}
		} else if (m_actionID == 125) {
			if (m_pressAttack) {
				// Attacking out of the roll costs 10 rage and launches action 126 upward at 10240
				// units per frame with gravity.
				if (m_RagePoint >= 10) {
					m_RagePoint -= 10;
					setAction(126);
					m_vY = -2560*4;
					m_aY = 1792; 
				} else {
					CGame.s_rageBarFlashTime = 80;				}
			} else if (testFlag(16)) {
				if (CGame.IsKeyHold(1032)&&!testFlag(1) || 
					CGame.IsKeyHold(260)&&testFlag(1)) {
					setAction(125);
					m_vX = testFlag(1)?(-3*1280):(3*1280);
				} else {
					setAction(2);
				}
			}
		}
	} 
 
	void AISlide() {
		if (m_actionID == 20) {
			if (testFlag(16)) {
				setAction(21, 21);
				m_vY = 3456;
			}
		} else if (m_actionID == 21) {
			if (m_canStand || s_platformActor != null) {
				setAction(0, 0);
			}
		}
	}

	/**
	 * Vertical stick states. From 65, a diagonal jump against the facing leaves as a jump, up
	 * climbs, and down drops with the short re-grab delay. Action 67 re-grabs a hang or a
	 * horizontal stick.
	 */
	void AIStickV() {
		if (m_actionID == 64) {
			if (testFlag(16)) {
				setAction(65);
			}
		} else if (m_actionID == 65) {
			if ((m_pressLeftJump && !testFlag(1)) || ((m_pressRightJump && testFlag(1)))) {
				setAction(6, 8);
			} else if (m_pressJump) {
				if (CActor.m_canHangJump) {
					setAction(66);
					m_vY = -1472 * 4;
				} else {
					setAction(15);
				}
			} else if (m_pressSpuat) {
				setAction(8, 8);
				m_aY = 1792;
				m_waitTime = 2;
			}
		} else if (m_actionID == 66) {
			if (testFlag(16)) {
				setFlag(128, true);
				setAction(67);
				m_aY = 256 * 4;
			}
		} else if (m_actionID == 67) {
			canStickH();
			if (CActor.m_canHang) {
				if (CActor.m_canHangJump) {
					setAction(64);
					setMapPosition(m_mapX, 47 + CActor.s_stickVPointY);
				} else {
					setAction(14, 15);
					setMapPosition(m_mapX, CActor.s_hangPositionY);
				}
			} else if (CActor.m_canStickH) {
				adjustYPosToTile();
				setMapPosition(CActor.s_stickHPointX, CActor.s_stickHPointY);
				setAction(68);
			}
		}
	}

	/**
	 * Horizontal stick states. The launch from 70 goes forward at 3*1536 units per frame, and
	 * m_waitTime 2 keeps 71 from re-sticking for three frames.
	 */
	void AIStickH() {
		m_waitTime--;
		canStickH();
		if (m_actionID == 68) {
			if (testFlag(16)) {
				setAction(69);
			}

		} else if (m_actionID == 69) {
			if ((m_pressLeft || m_pressLeftJump) && !testFlag(1) || ((m_pressRight || m_pressRightJump) && testFlag(1))) {
				setFlag(1, !testFlag(1));
				canStickH();
			}

			if (m_pressJump || m_pressLeft || m_pressRight) {
				setAction(70);
			}
		} else if (m_actionID == 70) {
			if (testFlag(16)) {
				setFlag(128, true);
				if (CActor.m_canStickHJump) {
					setAction(71);
				} else {
					setAction(8);
					m_aY = 1792;
				}

				m_vX = testFlag(1) ? (-3 * 1536) : (3 * 1536);	
				m_waitTime = 2;			
			}
		} else if (m_actionID == 71) {
			if (CActor.m_canStickH && (m_waitTime < 0)) {
				setMapPosition(CActor.s_stickHPointX, CActor.s_stickHPointY);
				setAction(68);
			}
		}
	}

	/**
	 * Edge climbing states 79 to 96. Each state moves on either when flag 16 is set or on input,
	 * and position jumps by fixed pixel amounts between poses.
	 */
	void AIEdgeClimbWalk() {
		m_waitTime--;
		canEdgeClimbWalk();
		switch (m_actionID) {
		case 79:
			if (((m_pressLeft || m_pressLeftJump || m_holdLeftJump)
					&& !testFlag(1)) || ((m_pressRight || m_pressRightJump || m_holdRightJump) && testFlag(1))) {
				setFlag(1, !testFlag(1));
				canEdgeClimbWalk();
			}
			if ((m_pressLeft || m_pressRight) && !CActor.m_canEdgeJump) {
				if (CActor.m_canEdgeTurn) {
					setActionWithCollision(88, -1, 1);
					setMapPosition(CActor.m_edgeTurnX, m_mapY);
				} else {
					setAction(81);
					m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);
				}
			}

			if (m_pressLeftJump || m_pressRightJump) {
				setAction(6);
				m_aY = 1792;
				m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);
				m_vY = -1472 * 4;
			} else if (m_pressJump) {
				setAction(84);
			} else if (m_pressSpuat) {
				setAction(8);
				m_aY = 1792;
				m_waitTime = 2;
			}
			break;

		case 80:
			if (CActor.m_canEdgeTurn) {
				setActionWithCollision(88, -1, 1);
				setMapPosition(CActor.m_edgeTurnX, m_mapY);
			} else if (CActor.m_canEdgeJump
					|| !((m_pressLeft || m_pressRight || m_holdLeftJump || m_holdRightJump)
					&& ((!m_pressRight && !m_holdRightJump) || !testFlag(1)) && ((!m_pressLeft && !m_holdLeftJump) || testFlag(1)))) {
				setAction(79);
			}
			break;

		case 81:
			if (CActor.m_canEdgeTurn) {
				setActionWithCollision(88, -1, 1);
				setMapPosition(CActor.m_edgeTurnX, m_mapY);
			} else if (CActor.m_canEdgeJump || testFlag(16)) {
				setAction(79);
			}
			break;

		case 82:
			if (testFlag(16)) {
				setFlag(128, true);
				setAction(8);
				m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);
				m_aY = 1792;
			}
			break;

		case 83:
			if (testFlag(16)) {
				setAction(79);
			}
			break;

		case 84:
			if (testFlag(16)) {
				setAction(85);
				// Moving from 84 to 85 shifts the hero 66 pixels up.
				setMapPosition(m_mapX, m_mapY - 66);
			}
			break;

		case 85:
			if (((m_pressLeft || m_pressLeftJump || m_holdLeftJump)
					&& !testFlag(1)) || ((m_pressRight || m_pressRightJump || m_holdRightJump) && testFlag(1))) {
				setFlag(1, !testFlag(1));
				canEdgeClimbWalk();
			}
			if ((m_pressLeft || m_pressRight) && !CActor.m_canEdgeJump) {
				if (CActor.m_canEdgeTurn) {
					setAction(92);
					setMapPosition(CActor.m_edgeTurnX, m_mapY);
				} else {
					setAction(87);
					m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);
				}
			}

			if (m_pressLeftJump || m_pressRightJump) {
				setAction(6);
				m_aY = 1792;
				m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);
				m_vY = -1472 * 4;
			} else if (m_pressJump) {
				setAction(6);
			} else if (m_pressSpuat) {
				setAction(8);
				m_aY = 1792;
				m_waitTime = 2;
			}
			break;

		case 86:
			if (CActor.m_canEdgeTurn) {
				setAction(92);
				setMapPosition(CActor.m_edgeTurnX, m_mapY);
			} else if (CActor.m_canEdgeJump
					|| !((m_pressLeft || m_pressRight || m_holdLeftJump || m_holdRightJump)
					&& ((!m_pressRight && !m_holdRightJump) || !testFlag(1)) && ((!m_pressLeft && !m_holdLeftJump) || testFlag(1)))) {
				setAction(85);
			}
			break;

		case 87:
			if (CActor.m_canEdgeTurn) {
				setActionWithCollision(92, -1, 3);
				setMapPosition(CActor.m_edgeTurnX, m_mapY);
			} else if (CActor.m_canEdgeJump || testFlag(16)) {
				setAction(85);
			}
			break;

		case 88:
			if (testFlag(16)) {
				setAction(90);
				setMapPosition(m_mapX + (testFlag(1) ? (-48) : (48)), m_mapY);
			}
			break;

		case 89:
			if (testFlag(16)) {
				setAction(79);
				setMapPosition(m_mapX + (testFlag(1) ? (-36) : (36)), m_mapY);
			}
			break;

		case 90:
			if (m_pressLeft && !testFlag(1) || m_pressRight && testFlag(1)) {
				setFlag(1, !testFlag(1));
			}
			canEdgeRotateBack();
			if ((m_pressLeft || m_pressRight) && CActor.canEdgeRotateBack) {
				setActionWithCollision(89, -1, 1);
			}
			if (m_pressJump) {
				setAction(91);
			}
			if (m_pressSpuat) {
				setAction(8);
				m_aY = 1792;
				m_waitTime = 2;
			}
			break;

		case 91: {
			if (testFlag(16)) {
				setAction(94);
				// snap to the tile grid above
				int y = m_mapY - 55;
				// Snaps to the tile row above. For example, mapY 300 gives y 245, which snaps to
				// 240.
				setMapPosition(m_mapX, y - (y % 24));
			}
			break;
		}

		case 92:
			if (testFlag(16)) {
				setAction(94);
				setMapPosition(m_mapX + (testFlag(1) ? (-46) : 46), m_mapY);
			}
			break;

		case 93:
			if (testFlag(16)) {
				setAction(85);
				setMapPosition(m_mapX + (testFlag(1) ? (-36) : (36)), m_mapY);
			}
			break;

		case 94:
			if ((m_pressLeft) && !testFlag(1) || m_pressRight && testFlag(1)) {
				setFlag(1, !testFlag(1));
			}
			canEdgeRotateBack();
			if ((m_pressLeft || m_pressRight) && CActor.canEdgeRotateBack) {
				setActionWithCollision(93, -1, 3);
			}
			if (m_pressJump) {
				setAction(95);
				m_waitTime = 2;
			}
			if (m_pressSpuat) {
				setAction(8);
				m_aY = 1792;
				m_waitTime = 2;
			}
			break;

		case 95:
			if (testFlag(16)) {
				setAction(96);
				m_vY = -1472 * 4;
				m_aY = 1024;
			}
			break;

		case 96: {

			canEdgeHangSpan();
			if (CActor.m_canEdgeHang) {
				setActionWithCollision(90, -1, 1);

				// ensure that hero stand on the top of the tile.
				getCollisionBox();
				setMapPosition(m_mapX, m_mapY-(m_collisionBox[1]%24));
			}

			if (CActor.m_canEdgeSpan && (m_waitTime < 0)) {
				setActionWithCollision(94, -1, 3);
				getCollisionBox();
				setMapPosition(m_mapX, m_mapY-(m_collisionBox[3]%24));
			}

			// Action 96 measures its own fall so a long drop landing here is also fatal.
			int dist = m_realY - m_fallHeight;
			m_fallDistance += dist > 0 ? dist : 0;
			m_fallHeight = m_realY;
			if (((m_canStand || (s_platformActor != null)) && (m_fallDistance > (96 << 10)))) {
				m_hp = 0;
				setAction(135);
			}

			break;
		}
		}
	}

	/**
	 * False right after a slope slide (previous action 53), so finishing a slide does not start a
	 * new one at once.
	 */
	boolean isOnAutoSlope() {
		if ((m_slopeID == -1) || (m_prevActionID == 53)) return false;
		return (m_isOnslope && CGame.m_isAutoSlope[m_slopeID]);
	}

	/**
	 * Faces downhill and slides at 2304 units per frame on both axes without gravity.
	 */
	void slopeSlide() {
		setFlag(1, CGame.m_isSlopeFaceLeft[m_slopeID]);
		setAction(53);
		m_vX = testFlag(1) ? (-3 * 768) : (3 * 768);
		m_vY = 3 * 768;
		m_aY = 0;
	}

	void AISlopeSlide() {
		if (!m_isOnslope) {
			setFlag(128, true);
			setAction(8, 8);
		}
		if (m_pressJump || m_pressLeftJump || m_pressRightJump) {
			setAction(6, 8);
		}
	}

	void AISquat() {
		if (m_actionID == 1) {
			if (testFlag(16)) {
				setAction(2, 2);
			}
		} else if (m_actionID == 2) {
			if (landIfCannotStand()) {
				return;
			}

			// Squat: forward starts crawl 11 at 1152 units per frame, backward turns, up stands
			// when allowed, and down starts roll 125.
			if (m_pressLeft && testFlag(1) ||
					m_pressRight && !testFlag(1)) {
				setAction(11, 11);
				m_vX = testFlag(1) ? (-3 * 384) : (3 * 384);
				m_aX = 0;
				m_aY = 0;
			} else if (!m_pressLeft && !m_pressRight) {
				if (m_pressJump && CActor.m_canStandUp)
				{
					setAction(3, 0);
				} else if (m_pressSpuat) {
					setAction(125);
					m_vX = testFlag(1) ? (-3840) : (3840);
				}
			} else {
				setFlag(1, !testFlag(1));
			}

			if (m_pressAttack) {
				checkTurnAroundForAttack(58, 16);
				setAction(12, 12);
			}
		} else if (m_actionID == 3) {
			if (testFlag(16)) {
				setAction(0, 0);
			}
		}
	}

	/**
	 * Starts a fall when nothing supports the hero and returns true. Callers return at once so the
	 * rest of their state logic does not run.
	 */
	boolean landIfCannotStand() {
		if (!m_canStand && (s_platformActor == null) && !m_isOnslope) {
			setAction(8, 8);
			m_aY = 1792;
			return true;
		} else {
			return false;
		}
	}

	void AIStand() {
	    if (landIfCannotStand()) {
	        return;
	    }

		if (m_actionID == 0) {			
			// Forward starts the run at 3072 units per frame. Backward only turns and starts the
			// six-step camera ease.
			if ((m_pressLeft && testFlag(1)) ||
					(m_pressRight && !testFlag(1))) {
				setAction(4, 4);
				m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);
				m_aX = 0;
				m_aY = 0;
			} else if (m_pressLeft || m_pressRight) {
				setFlag(1, !testFlag(1));
				s_cameraTurnTick = 30;
			}

			if (m_pressJump || m_pressLeftJump || m_pressRightJump) {
				if (CActor.m_canBackClimb) {
					setAction(16, 16);
				} else {
					setActionWithCollision(6, (testFlag(1) ? 0 : 2), -1);
					if (isOnAutoSlope()) {
						setFlag(1, CGame.m_isSlopeFaceLeft[m_slopeID]);
					}
				}
			} else if (m_pressSpuat) {
				setAction(1, 2);
			}

			if (m_pressAttack) {
				m_isHoldingWhenAttack = true;
				checkTurnAroundForAttack(82, 16);
				setAction(23, 0);
			} else if (m_isHeavyAttack) {
				setAction(26, 26);
			}

			// Action 30 starts on release of key 16 and costs 20 rage; action 149 costs 10. The
			// return skips the slope check so the projectile action is not replaced.
			if ( CGame.IsKeyReleased(16) && (!CActor.m_isSink)) {
				if (m_RagePoint >= 20) {
					m_RagePoint -= 20;
					setAction(30, 0);
				}
				else {
					CGame.s_rageBarFlashTime = 80;
				}
			}

			if (CGame.IsKeyPressed(16384)) {
				if (m_RagePoint >= 10) {
					m_RagePoint -= 10;
					setAction(149);
					return;
				}
				else {
					CGame.s_rageBarFlashTime = 80;
				}
			}

			if (isOnAutoSlope() && m_pressSpuat) {
				slopeSlide();
			}
		}
	}

	/**
	 * Throw states. Throw 31 ends by flipping the facing. Throw 33 calls setThrow(true) when flag
	 * 16 is set, so the enemy leaves at that point.
	 */
	void AIThrow() {
		if (m_actorToBeThrow == null) {
			setAction(0);
			return;
		}

		if (m_actionID == 31) {
			if (testFlag(16)) {
				setAction(32, 32);
				setFlag(1, !testFlag(1));
			}
		} else if (m_actionID == 32) {
			if (testFlag(16)) {
				setAction(0, 0);
			}
		} else if (m_actionID == 33) {
			if (testFlag(16)) {
				m_actorToBeThrow.setThrow(true);
				setAction(34, 34);
			}
		} else if (m_actionID == 34) {
			if (testFlag(16)) {
				setAction(0, 0);
			}
		}
	}

	/**
	 * Hurt and death states. Action 36 blinks the red rectangle every other frame. A hit taken
	 * while back-climbing returns to climbing with the hurt slide.
	 */
	void AIWound() {
		if (m_actionID == 36) {
			CGame.s_IsFlashRedBackRect = false;
			if ((CGame.m_frameCounter % 2) == 0) {
				CGame.s_IsFlashRedBackRect = true;
			}
		
			if (testFlag(16)) {
				CGame.s_IsFlashRedBackRect = false;
			
				if ((m_prevActionID != 18) && 
					(m_prevActionID != 17)) {
					if (!m_canStand && (s_platformActor == null)) {
					    setAction(8, 8);
					    m_aY = 1792;
					} else {
					    setAction(0, 0);
					}
				} else {
					m_isBackClimbingHurt = true;
					m_backClimbCount = 2;
					setAction(17, 17);
				}
			}
		} else if ((m_actionID == 35)
				|| (m_actionID == 37)) {
			if (testFlag(16)) {
				setAction(0, 0);
			}
		} else if (m_actionID == 134) {
			if (m_canStand || (s_platformActor != null)) {
				setAction(135);
			}
		} else if ((m_actionID == 135) 
				|| (m_actionID == 63)) {
			// The final death frame stops all motion and sets level state 5.
			if (testFlag(16)) {
				m_vX = 0;
				m_vY = 0;
				m_aX = 0;
				m_aY = 0;
				CGame.clearBossHpBar();
				CGame.m_nLevelState = 5;
				CGame.ResetLevelDestroy();
			}
		}
	}

	/**
	 * Device states. In 38 each attack press refills the counter to 4, so five frames without a
	 * press drop the hero to 40.
	 */
	void AIHandleDevice() {
		if (m_actionID == 38) {
			if (testFlag(16)) {
				setAction(38);
			}

			if (--m_HandleDeviceCount < 0) {
				setAction(40, 40);
			}

			if (CGame.IsKeyPressed(262656)) {
				m_HandleDeviceCount = 4;
			}
		} else if (m_actionID == 39) {
			if (testFlag(16)) {
				setAction(40);
			}
		} else if (m_actionID == 40) {
			if (CGame.IsKeyPressed(262656)) {
				setAction(38);
				m_HandleDeviceCount = 4;
			} else if (CGame.IsKeyPressed(5455)) {
				setAction(0, 0);
			}

		} else if (m_actionID == 51) {
			CDebug._assert(s_actionActor != null);
			if (testFlag(16)) {
				s_noUpdateAnim = true;
				setAction(50);
				s_actionActor.setAction(s_actionActor.m_Parameters[5]);
			}
		} else if (m_actionID == 50) {
			CDebug._assert(s_actionActor != null);
			// the animation frame follows the device's progress
			m_currAFrame = (s_actionActor.m_currStep * m_sprite.GetAFrames(m_actionID)) / s_actionActor.m_Parameters[1];
			setSpriteAnimFrame(m_currAFrame, false);
		} else if (m_actionID == 52) {
			if (testFlag(16)) {
				setAction(0, 0);
			}
		}
	}

	boolean isOnDevice() {
		return ((m_actionID == 38) 
			|| (m_actionID == 39) 
			|| (m_actionID == 40)); 
	}

	boolean isRunningDevice() {
		return ((m_actionID == 38)
			|| (m_actionID == 50));
	}

	/**
	 * Accepts only actionID 0 and only from stand or attacks 22 to 25. The hero takes the device's
	 * facing and stands 38 pixels behind it on that side.
	 */
	boolean handleDevice(CActor actor, int actionID) {
		CDebug._assert(actor != null);

		if ((m_actionID == 0)
				|| (m_actionID == 23)
				|| (m_actionID == 24)
				|| (m_actionID == 25)
				|| (m_actionID == 22)) {
			if (actionID == 0) {
				setAction(39, 39);
				setFlag(1, actor.testFlag(1));
				setMapPosition(actor.m_mapX + (testFlag(1) ? (38) : (-38)), m_mapY);

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	void leaveDevice(int actionID) {
		if (actionID == 2) {
			setAction(0, 0);
		}
	}

	/**
	 * Ceiling object: each attack press adds 16 progress. Without presses it drains 3 per frame.
	 * After it stays at 0 for more than 8 frames, damage equal to current HP is queued, and
	 * difficulty scaling then applies.
	 */
	void AIHandleCeiling() {
		switch (m_actionID) {
		case 72: {
			if (testFlag(16)) {
				setAction(73);
				s_decorationID = clone(5, m_mapX + 0, m_mapY - 120, 0, 17);
			}

			break;
		}
		case 73: {
			CDebug._assert(s_actionActor != null);
			if (CGame.IsKeyPressed(262656)) {
				m_waitTime = 0;
				if (s_actionActor.updateProgress(16, 100)) {
					if (s_decorationID != -1) {
						CActor.s_actors[s_decorationID].invalidateActor();
						s_decorationID = -1;
					}
					setAction(74);
					s_actionActor.setAction(10);
					s_actionActor.setFlag(512, false);
					// On success the object becomes m_actorToBeThrow, so its attack box can hurt
					// enemies through getAttackHurtToActor.
					m_actorToBeThrow = s_actionActor;
					CActor.s_actorToTriggerTrailer = s_actionActor;
					s_actionActor = null;
				}
			} else {
				s_actionActor.updateProgress(-3, 100);
				if (s_actionActor.m_currStep == 0) {
					if ((++m_waitTime) > 8) {
						m_waitTime = 0;
						boolean faceRight = s_actionActor.m_realX - m_realX < 0;
						setAttacked(m_hp, faceRight);
						s_actionActor.setAction(13);
					}
				}
			}
			break;
		}
		case 74: {
				if (testFlag(16)) {
					setAction(0);
				}
		    break;
		    }
		}

	}

	/**
	 * Carried-object states. Pressing fills progress to pick it up. 57 to 62 carry it at the
	 * hero's position and swing it.
	 */
	void AIHandleHO() {
		CDebug._assert(s_actionActor != null);
		switch (m_actionID) {
		case 55:
			if (CGame.IsKeyPressed(262656)) {
				setAction(56);
				s_actionActor.setAction(1);
			} else {
				s_actionActor.updateProgress(-3, 100);
				if (m_pressLeft || m_pressRight || s_actionActor.m_currStep == 0) {
					s_actionActor.m_currStep = 0;

					setAction(0);
					s_actionActor.setAction(0);
					s_actionActor.setFlag(512, false);
				}
			}
			break;

		case 56:
			if (CGame.IsKeyPressed(262656)) {
				if (s_actionActor.updateProgress(17, 100)) {
					setAction(57);
					s_actionActor.setFlag(4096, true);
					s_actionActor.setFlag(1, testFlag(1));
					s_actionActor.setAction(2);
					s_actionActor.setFlag(512, false);
					m_cameraShakingTimer = 5;
				}
			} else {
				if (++m_waitTime > 8) {
					m_waitTime = 0;
					setAction(55);
					s_actionActor.setAction(0);
				}
			}
			// Progress drains by 1 every frame in 56, so each press there adds a net 16.
			s_actionActor.updateProgress(-1, 100);
			break;

		case 57: {
			if (testFlag(16)) {
				s_actionActor.setMapPosition(m_mapX, m_mapY);
				setAction(59);
				s_actionActor.setAction(3);
			}
			break;
		}
		case 58: {
			if (!m_pressLeft && !m_pressRight) {
				setAction(59);
				s_actionActor.setAction(3);
				s_actionActor.m_vX = 0;
			}

			s_actionActor.setMapPosition(m_mapX, m_mapY);
			break;
		}

		case 59: {
			if ((m_pressLeft && testFlag(1)) ||
					(m_pressRight && !testFlag(1))) {
				setAction(58);
				s_actionActor.setAction(4);
				s_actionActor.setMapPosition(m_mapX, m_mapY);
				m_vX = testFlag(1) ? -3 * 512 : 3 * 512;
				m_aX = 0;
				m_aY = 0;
			} else if (m_pressLeft || m_pressRight) {
				setFlag(1, !testFlag(1));
				s_actionActor.setFlag(1, testFlag(1));
			}

			if (m_pressAttack) {
				setAction(60);
				s_actionActor.setAction(5);
			}
			break;
		}

		case 60: {
			// remember an attack pressed during the swing
			if (!testFlag(256) && m_pressAttack) {
				// Flag 256 buffers an attack pressed during the swing so that 61 follows when flag
				// 16 is set.
				setFlag(256, true);
			}

			if (testFlag(16)) {
				if (testFlag(256)) {
					setFlag(256, false);
					setAction(61);
					s_actionActor.setAction(6);
				} else {
					setAction(59);
				}
			}
			break;
		}
		case 61:
		case 62: {
			if (testFlag(16)) {
				setAction(59);
			}
			break;
		}

		}
	}

	/**
	 * True when actor is within 48 pixels vertically and under 20 horizontally. In that case it
	 * also turns the hero to face it.
	 */
	boolean canFindHO(CActor actor) {
		if (Math.abs(actor.m_mapY - m_mapY) > 48) {
			return false;
		}

		if (Math.abs(actor.m_mapX - m_mapX) < 20) {
			if ((testFlag(1) && actor.m_mapX > m_mapX) || 
				(!testFlag(1) && actor.m_mapX < m_mapX)) {
				setFlag(1, !testFlag(1));
			}
			return true;
		}
		return false;
	}

	void AIHandleGrendel() {

		switch (m_actionID) {
		case 75:
			if (testFlag(16)) {
				setAction(76);
			}
			break;

		case 76:
			if (m_pressAttack) {
				setAction(77);
				s_actionActor.setAction(18);
			} else {
				if (m_pressJump) {
					setAction(6);
					s_actionActor = null;
				}
			}
			break;

		case 77:
			if (testFlag(16)) {
				setAction(76);
			}
			setComboHits();
			break;

		case 78:
			if (testFlag(16)) {
				setAction(0);
				s_actionActor = null;
				break;
			}
			break;
		}
	}

	/**
	 * Serpent head struggle. In 111 each press adds 26 and a miss drains 3. At 0 for more than 8
	 * frames the hero takes 10 damage, with invulnerability cleared first so handleAttackedHit
	 * applies it. State 120 works the same at 16 per press, and failing there only releases the
	 * head.
	 */
	void AISerpentHeadResist() {
		if (m_actionID == 111) {
			if (CGame.IsKeyPressed(262656)) {
				m_waitTime = 0;
				if (s_actionActor.updateProgress(26, 100)) {
					setAction(112);
					s_actionActor.m_currStep = 0;
					s_actionActor.setAction(14);
					s_actionActor.setFlag(512, false);
					s_actionActor = null;
				}
				return;
			} else {
				if (s_actionActor != null) {
					s_actionActor.updateProgress(-3, 100);
					if (s_actionActor.m_currStep == 0) {
						m_waitTime++;
						if (m_waitTime > 8) {
							m_waitTime = 0;
							boolean left = (s_actionActor.m_realX - m_realX) < 0;
							s_tickInvincible = 0;
							setAttacked(10, left);
							s_actionActor.setAction(13);
							s_actionActor.setFlag(512, false);
							s_actionActor = null;
						}
					}
				}
			}

		} else if (m_actionID == 112) {
			if (testFlag(16)) {
				setAction(0);
			}
		} else if (m_actionID == 120) {
			if (CGame.IsKeyPressed(262656)) {
				m_waitTime = 0;
				if (s_actionActor.updateProgress(16, 100)) {
					setAction(121);
					s_actionActor.m_currStep = 0;
					s_actionActor.setAction(24);
					s_actionActor.setFlag(512, false);
					s_actionActor.setAttacked(20, false);
					s_actionActor = null;
				}
			} else {
				s_actionActor.updateProgress(-3, 100);
				if (s_actionActor.m_currStep == 0) {
					m_waitTime++;
					if (m_waitTime > 8) {
						m_waitTime = 0;
						setAction(0);
						s_actionActor.setAction(7);
						s_actionActor.setFlag(512, false);
						s_actionActor = null;
					}
				}
			}
		} else if (m_actionID == 121) {
			if (testFlag(16)) {
				setAction(0);
			}

		}
	}

	/**
	 * Wind states. Hitting an obstacle while blown stops the wind, shakes the camera for 8 frames
	 * and queues 7 damage. Calm wind starts a fall.
	 */
	void AIBlowed() {
		switch (m_actionID) {
		case 117:
			detectEnviroment();
			if (!m_canRun || !CActor.s_canBackRun) {
				setAction(118);
				m_cameraShakingTimer = 8;
				stopBlow();

				// blown against an obstacle
				setAttacked(7, false);
				break;
			}

			// the wind stopped: start falling
			if (s_blowDir == 0) {
				setAction(8);
				m_aY = 256 * 7;
			}

			break;
		case 118:
			if (testFlag(16)) {
				if (m_canStand) {
					setAction(0);
				} else {
					setAction(8);
					m_aY = 1792;
				}
			}
			break;
		}
	}

	/**
	 * Swing flight: the camera trace speed is 1 during flight and 0 again on landing (101) or when
	 * hitting a wall (100).
	 */
	void AISwingFly() {
		switch (m_actionID) {
		case 98:
			if (testFlag(16)) {
				setFlag(128, true);
				setAction(99);
				CGame.s_cameraTraceSpeed = 1;
			}
			break;
		case 99:
			if (m_canStand || (s_platformActor != null)) {
				CGame.s_cameraTraceSpeed = 0;
				setActionWithCollision(101, -1, 3);
				m_cameraShakingTimer = 6;
			} else if (!m_canRun) {
				CGame.s_cameraTraceSpeed = 0;
				setAction(100);
				m_cameraShakingTimer = 8;
			}
			break;

		case 100:
			if (testFlag(16)) {
				setAction(8);
				m_aY = 256 * 7;
			}
			break;
		case 101:
			if (testFlag(16)) {
				setActionWithCollision(0, -1, 3);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Mounts the ball: sets flag 1024 so update skips normal control, and takes the given facing.
	 */
	boolean touchBall(CActor ball, boolean left) {
		m_vehicleActor = ball;
		setFlag(1024, true);
		setAction(49, 49);
		setFlag(1, left);
		return true;
	}

	/**
	 * Ignored unless actor is the current vehicle. It dismounts facing the other way; action 8
	 * gets gravity and action 7 a fixed launch of -3840 vertical and 4224 horizontal.
	 */
	void leaveBall(CActor actor, int nextActionID) {
		if (m_vehicleActor == actor) {
			setFlag(1024, false);
			m_vehicleActor = null;
			m_aX = 0;
			m_vX = 0;
			m_aY = 0;
			m_vY = 0;
			setFlag(1, !testFlag(1));
			setAction(nextActionID, nextActionID);

			if (nextActionID == 8) {
				m_aY = 256 * 7;
			} else if (nextActionID == 7) {
				m_vY = -3840;
				m_vX = 4224;
			}
		}
	}

	boolean isHandleSteelBall() {
		if ((s_actionActor != null) && (s_actionActor.m_classID == 23)) {
			return true;
		}
		return false;
	}

	/**
	 * Steel ball states. Push 107 moves the ball at 1280 units per frame, and after more than 10
	 * frames speeds it to 3072 (108). Pull 110 draws it at 1024 toward the hero. Every state calls
	 * setHeroPosWithBall to stay flush with the ball.
	 */
	void AIHandleSteelBall() {
		switch (m_actionID) {
		case 107:
			s_actionActor.m_vX = testFlag(1) ? (-5 * 256 / 1) : (5 * 256 / 1);
			++m_waitTime;
			if (m_waitTime > 10) {
				m_waitTime = 0;
				setAction(108);
				s_actionActor.setAction(8);
			}

			if (!m_pressForward) {
				m_waitTime = 0;
				setAction(109);
				s_actionActor.setAction(0);
			}
			setHeroPosWithBall();

			break;

		case 108:
			s_actionActor.m_vX = testFlag(1) ? (-3 * 1024) : (3 * 1024);

			if (!m_pressForward) {
				setAction(0);
				// The released ball gets deceleration of a sixteenth of its speed, so 3072 gives
				// -192 and stops in 16 frames.
				s_actionActor.m_aX = -(s_actionActor.m_vX >> 4);
				s_actionActor = null;
			}
			setHeroPosWithBall();
			break;

		case 109:
			if (m_pressForward && !s_actionActor.isSteelBallOnSlopePoint()) {
				setAction(107);
				s_actionActor.setAction(7);
				m_waitTime = 0;
			} else if (m_pressBackward && CActor.m_hero.isHeroCanPull()) {
				setAction(110);
				s_actionActor.setAction(7);
			} else if (m_pressAttack || m_pressJump) {
				// Entry 5 of the environment probe is the cell behind the hero. If it is solid,
				// pressing attack or that direction keeps the hero holding.
				byte phy10 = CActor.s_phyEnvInfo[5];
				boolean inputRight = CGame.IsKeyPressed(testFlag(1) ? 128 : 32);
				if (!inputRight) {
					inputRight = m_pressJump && testFlag(1) ? m_pressRight : m_pressLeft;
				}

				// blocked behind: keep holding the ball
				if ((m_pressAttack || inputRight)
						&& !CGame.IsTileCanGoThrough(phy10)) {
					return;
				}

				m_waitTime = 0;
				setAction(m_pressJump ? 6 : 0);
				s_actionActor.setAction(0);
				s_actionActor = null;
			}
			setHeroPosWithBall();
			break;

		case 110:
			s_actionActor.m_vX = testFlag(1) ? (4 * 256) : (-4 * 256);

			if (!m_pressBackward || !CActor.m_hero.isHeroCanPull()) {
				setAction(109);
				s_actionActor.setAction(0);
			}

			if (checkHeroCollideSlope()) {
				setAction(0);
				s_actionActor.setAction(0);
				s_actionActor.m_vX = 0;
				s_actionActor = null;
			}
			setHeroPosWithBall();
			break;
		case 119:
			if (testFlag(16)) {
				setAction(0);
			}
			break;
		}
	}

	/**
	 * Refuses pulling while a class 32 actor without flag 4096 has its position inside the hero's
	 * box.
	 */
	boolean isHeroCanPull() {
		getCollisionBox(); 
		for (int i = 0; i < CActor.s_activeActorsCount; i++) { 
			CActor a = CActor.s_activeActors[i]; 
			if ((a.m_classID == 32) &&
				!a.testFlag(4096) &&
				CActor.isContaining(m_collisionBox, a.m_mapX, a.m_mapY)) { 
				return false; 
			} 
		} 
		return true; 
	} 
 
	void setHeroPosWithBall() {
		if (s_actionActor == null) 
			return; 

		alignColBoxToActor(s_actionActor);
	}

	/**
	 * Lets go of the steel ball when hurt. For small positive speeds the shift gives 0, so the
	 * deceleration is set to the full speed: vX 10 gets aX -10.
	 */
	void onHeroBeHurtWhenHandleBall() {
		if ((s_actionActor != null) && 
			(s_actionActor == CActor.s_steelBall)) { 
			s_actionActor.m_aX = -(s_actionActor.m_vX >> 4); 
			if ((s_actionActor.m_vX != 0) && 
				(s_actionActor.m_aX == 0)) { 
				s_actionActor.m_aX = -s_actionActor.m_vX; 
			} 
			s_actionActor = null; 
		} 
	} 

	
	/**
	 * True when the hero's box overlaps the active box of either end actor of the current slope.
	 */
	boolean checkHeroCollideSlope() {
		if (m_slopeID < 0)
			return false;

		CActor slope = CGame.m_actorSlope[m_slopeID][0];
		if (slope != null) {
			slope.getActiveBox();
			if (CActor.isCollide(slope.m_activeZoneBox, m_collisionBox))
				return true;
		}

		slope = CGame.m_actorSlope[m_slopeID][1];
		if (slope != null) {
			slope.getActiveBox();
			if (CActor.isCollide(slope.m_activeZoneBox, m_collisionBox))
				return true;
		}

		return false;
	}

	/**
	 * Dragon ride. In 143 the decoration's action decides the key that answers it: action 8 needs
	 * left, otherwise right. 145 queues 5 damage on every frame while supported.
	 */
	void AIRideAttackDragon() {

		switch (m_actionID) {
		case 141:
			if (m_pressAttack) {
				setAction(142);
				s_actionActor.setAction(13);
			}
			break;

		case 142:
			if (testFlag(16)) {
				setAction(141);
			}
			setComboHits();
			break;

		case 143:

			if ((s_decorationID >= 0) 
				&& (CActor.s_actors[s_decorationID].m_actionID == 8 ? m_pressLeft : m_pressRight)) {
				s_actionActor.setFlag(256, true);
				CActor.s_actors[s_decorationID].invalidateActor();
				s_decorationID = -1;
			}

			break;

		case 144:

			if (testFlag(16)) {
				setAction(145);
				m_aY = 256 * 7;
			}
			break;

		case 145:
			if (m_canStand || (s_platformActor != null)) {
				setAttacked(5, false);
			}
			break;
		}

	}

	/**
	 * Assassination. Each strike window lasts 80 frames. Presses use m_counter for strikes (104)
	 * and then the finisher 105. If the window runs out, the hero and the enemy return to action
	 * 0.
	 */
	void AIAssassin() {
		--m_waitTime;
		switch (m_actionID) {
		case 102:
			if (testFlag(16)) {
				setAction(103);
				m_waitTime = 4 * 20;
			}
			break;

		case 103:
			if (m_pressAttack && (m_waitTime >= 0)) {
				if (m_counter > 0) {
					setAction(104);
					--m_counter;
				} else {
					setAction(105);
					m_cameraShakingTimer = 8;
				}
			}

			if (m_waitTime < 0) {
				setAction(0);
				s_actionActor.setAction(0);
			}
			break;

		case 104:
			if (testFlag(16)) {
				setAction(103);
				m_waitTime = 4 * 20;
			}
			break;

		case 105:
			if (testFlag(16)) {
				setAction(0);
				m_waitTime = -1;
			}
			break;
		}
	}

	/**
	 * Picks the first class 2 enemy overlapping the hero. Otherwise it sets s_actionActor to null.
	 */
	boolean tryAssassinEnemy() {
		for (int i = 0; i < CActor.s_EnemyActorCount; i++) {
			CActor e = CActor.s_EnemyActor[i];
			if ((e.m_classID != 2) ||
					(!CActor.isCollide(e.m_collisionBox, m_collisionBox))) {
				continue;
			}

			s_actionActor = e;
			return true;
		}

		s_actionActor = null;
		return false;
	}
 
	
	/**
	 * Damage the hero deals to e this frame. It also sets e's flag 2048 when the hero is left of
	 * it. With attack points 10, the 4x cases give 40. Action 105 deals the held target's whole
	 * HP. A thrown object or a vehicle can also hit with its own attack box.
	 */
	int getAttackHurtToActor(CActor e) {
		
		e.setFlag(2048, (m_mapX - e.m_mapX) < 0);
		if (testFlag(65536) && 
			CActor.isCollide(e.m_collisionBox, m_attackBox)) {
			switch (m_actionID) {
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
				// Idle and movement poses still have an attack box; they deal nothing to enemies
				// unless the hero is mounted.
				if (e.isEnemy() && (m_vehicleActor == null)) {
					return 0;
				}

				return m_attackPoint << 2;
			case 29:
				return m_attackPoint << 2;
			case 60:
			case 61:
				return 70;
			case 105:
				return s_actionActor.m_hp;
			default:
				return getAttackPoint();
			}
		} else if ((m_actorToBeThrow != null) && (m_actorToBeThrow != e) &&
				m_actorToBeThrow.testFlag(65536) &&
				CActor.isCollide(e.m_collisionBox, m_actorToBeThrow.m_attackBox)) {
			return m_actorToBeThrow.getAttackPoint();
		} else if ((m_vehicleActor != null) && (m_vehicleActor != e)
				&& m_vehicleActor.testFlag(65536) && CActor.isCollide(e.m_collisionBox, m_vehicleActor.m_attackBox)) {
			return getAttackPoint();
		}

		return 0;
	}

	boolean isAttackedByHeroHeavyAttack(CActor e) {
		return (testFlag(65536) && CActor.isCollide(e.m_collisionBox, m_attackBox))
				& ((m_actionID == 29) || (m_actionID == 30));
	}

	/**
	 * Starts finish action 127 and returns 6. This requires attacks 23 to 25, the enemy in the
	 * attack box facing the same way, mapY within 5 pixels, and a box gap under 30 pixels. A
	 * CGame.Random(0, 100) draw below 30 refuses it, and otherwise it returns 0.
	 */
	int canViolentlyKill(CActor e) {
		if(s_actorToBeBeviolentlyKilled != null)
		{
			return 0;
		}
		
		if((m_actionID != 23)
				&& (m_actionID != 24)
				&& (m_actionID != 25)) {
			return 0;
		}

		if (!CActor.isCollide(e.m_collisionBox, m_attackBox)) {
			return 0;
		}

		if (e.testFlag(1) != testFlag(1)) {
			return 0;
		}

		int deltaY = Math.abs(m_mapY - e.m_mapY);
	
		if (deltaY > 5) {
			return 0;
		}

		int deltaX;
		if (testFlag(1)) {
			deltaX = m_collisionBox[0] - e.m_collisionBox[2];
		} else {
			deltaX = e.m_collisionBox[0] - m_collisionBox[2];
		}

		if ((deltaX >= 30) || (deltaX <= -30)) {
			return 0;
		}
		
		if(CGame.Random(0,100)<30) return 0;
		

		if (e.canBeViolentlyKillWithType(6)) {
			setAction(127);
			return 6;
		}

		return 0;
	}
	

	/**
	 * Applies queued and tile damage and picks the hurt reaction. Protected actions and
	 * invulnerability skip damage, but the attack info is still cleared.
	 */
	void handleAttackedHit() {
		boolean hurted = false;

		if (!(
			(m_actionID == 36) || 
			(m_actionID == 135) || 
			(m_actionID == 63) || 
			(m_actionID == 134) || 
			(m_actionID == 127) || 
			(m_actionID == 129) || 
			(m_actionID == 131) || 
			(m_actionID == 130) || 
			(m_actionID == 132) || 
			(m_actionID == 133) || 
			(m_actionID == 7) || 
			(m_actionID == 30) || 
			(m_actionID == 123) || 
			(m_actionID == 46) ||
			(s_tickInvincible > 0))) {

			// A fatal fall in progress returns here, before clearAttackedInfo runs.
			if (m_fallDistance > (96 << 10)) {
				return;
			}

			int recieved = getAttackedHurt();
			if (recieved > 0) {
				s_cameraOffX = 0;
				s_cameraOffY = 0;
				m_hp -= recieved;
				hurted = true;
				m_RagePoint += m_RageSpeedBeAttacked;
				if(m_RagePoint >m_maxRage)
				{
					m_RagePoint = m_maxRage;
				}
			}

			if (CActor.m_tileInjurePoint > 0) {
				if (CActor.m_isTileLethal) {
					m_hp -= CActor.m_tileInjurePoint;
					hurted = true;
				} else {
					// Non-lethal tiles hurt on first contact, then every 21 frames as the timer
					// runs from 20 down to -1. Lethal tiles hurt every frame.
					m_injureTimer--;
					if (m_injureTimer < 0) {
						m_injureTimer = 20;
						m_hp -= CActor.m_tileInjurePoint;
						hurted = true;
					}
				}
			}
		}

		clearAttackedInfo();

		if (hurted) {
			int newAction = -1;

			if (IsAlive()) {
				s_tickInvincible = 15;
				// Alive: the reaction is 42 on a sloped vehicle, 37 (knockback) when standing
				// inside a class 44 neighbour's active attack box, and 36 otherwise. Dead: 134
				// when airborne off vehicle, else 135.
				if ((m_vehicleActor != null) && m_vehicleActor.m_isOnslope) {
					newAction = 42;
				} else if ((s_leftCombatActor != null) || (s_rightCombatActor != null)) {
					CActor e = (s_leftCombatActor != null) ? s_leftCombatActor : s_rightCombatActor;
					if (m_canStand && (e.m_classID == 44) && e.testFlag(65536) && CActor.isCollide(m_collisionBox, e.m_attackBox)) {
						newAction = 37;
					} else {
						newAction = 36;
					}
				} else {
					newAction = 36;
				}
			} else {
				if (!m_canStand && (m_vehicleActor == null)) {
				    newAction = 134;
				} else {
				    newAction = 135;
				}
			}

			// release the enemy being finished off
			if ((m_actionID == 128) 
				&& (s_actorToBeBeviolentlyKilled != null)) {
				if (s_actorToBeBeviolentlyKilled.m_classID == 2) {
					s_actorToBeBeviolentlyKilled.setAction(7);
				} else if (s_actorToBeBeviolentlyKilled.m_classID == 19) {
					s_actorToBeBeviolentlyKilled.setAction(6);
				} else if (s_actorToBeBeviolentlyKilled.m_classID == 44) {
					s_actorToBeBeviolentlyKilled.setAction((s_actorToBeBeviolentlyKilled.m_hp > 0) ? 0 : 5);
				}
				s_actorToBeBeviolentlyKilled = null;

				if (s_decorationID != -1) {
					CActor.s_actors[s_decorationID].invalidateActor();
					s_decorationID = -1;
				} 
			}

			if (s_actionActor != null) {
				if (s_actionActor.m_classID == 25) {
					if (IsAlive()) {
						newAction = 62;
					} else {
						newAction = 63;
					}

					s_actionActor.setAction(3);
				} else if (s_actionActor.m_classID == 29 && m_actionID == 78) {
					if (IsAlive()) {
						newAction = -1;
					} else {
						newAction = 135;
					}
				} else if (s_actionActor.m_classID == 24) {
					s_actionActor.setAction(s_actionActor.m_Parameters[4]);
					s_actionActor.getCollisionBox();
					s_actionActor.fillPhysicalLayer(false);
					s_actionActor.m_currStep = 0;
					s_actionActor = null;
					s_noUpdateAnim = false;
				}
			}

			// Values of -1 mean no reaction change. Knockback 37 pushes 768 units per frame away
			// from the neighbour.
			if (newAction > 0) {
				onHeroBeHurtWhenHandleBall();

				setAction(newAction);
			    if (m_actionID == 37) {
			        CDebug._assert((s_leftCombatActor != null) 
			            || (s_rightCombatActor != null));
			        CActor e = (s_leftCombatActor != null) 
			            ? s_leftCombatActor : s_rightCombatActor;
			        m_vX = (e.m_realX > m_realX) ? (-768) : 768;
			    } else if (m_actionID == 134) {
			        m_aY = 1792;
			    }
			}
		}
	}

	/**
	 * Argument 0 uses m_nextVillagerID, anything else the last actor in the hero's list. An index
	 * of -1 falls back to the hero's own value.
	 */
	int	getHeroOrProtegePositionX(int heroOrProtege) {
		int id = (heroOrProtege == 0) ? m_nextVillagerID : getLastActorIndexInList(m_actorID); 
		if (id == -1) {
			return m_realX; 
		}
		return CActor.s_actors[id].m_realX; 
	}

	/**
	 * Returns the actor's live box array itself, so changes to it affect that actor.
	 */
	short[] getHeroOrProtegeBox(int heroOrProtege) {
		int id = (heroOrProtege == 0) ? m_nextVillagerID : getLastActorIndexInList(m_actorID); 
		if (id == -1) { 
		    return m_collisionBox; 
		} 
		return CActor.s_actors[id].m_collisionBox; 
	} 

	/**
	 * Tests against the hero alone when justHero is set or there is no villager; otherwise only
	 * the villager's box counts.
	 */
	boolean isTriggeredByHero(short[] col, boolean justHero) { 
		if (col == null) 
			return false; 
		if ((m_nextVillagerID == -1) || justHero) 
			return CActor.isCollide(col, m_collisionBox); 
		else 
			return CActor.isCollide(col, CActor.s_actors[m_nextVillagerID].m_collisionBox); 
	} 
 
	void attackWhenGuard(CActor e) { 
		if (!CActor.m_hero.isCatching()) {
		    setAction(35, 35); 
		} 
	} 
 
	/**
	 * Turns to face the nearest enemy in range; XOR flips only when the enemy's side differs from
	 * the facing. Returns false when that enemy is lower than the hero.
	 */
	boolean checkTurnAroundForAttack(int frontAttackActionID, 
			int backAttackActionID) {
		int index = getNearestAttackableEnemy(frontAttackActionID, backAttackActionID);
		if (index != -1) {
			if ((CActor.s_EnemyActor[index].m_mapX < m_mapX) ^ testFlag(1)) {
				setFlag(1, !testFlag(1));
			}

			if (CActor.s_EnemyActor[index].m_mapY > m_mapY) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ranges are in pixels. The flag is set when the nearest enemy in range already overlaps the
	 * hero's box.
	 */
	void checkTooCloseToAttackedEnemy(int attackFrameDistanceX, int frameDistanceY) { 
		 
		s_isTooCloseToEnemyWhenAttacking = false; 
		if ((m_actionID != 23) && 
			(m_actionID != 24) && 
			(m_actionID != 25)) { 
			return; 
		} 
		 
		int index = getNearestAttackableEnemy(attackFrameDistanceX, frameDistanceY); 
		if (index != -1) { 
			if (CActor.isCollide(CActor.s_EnemyActor[index].m_collisionBox, 
				m_collisionBox)) { 
				s_isTooCloseToEnemyWhenAttacking = true; 
			} 
		} 
	} 

	/**
	 * Index of the enemy with the smallest horizontal distance under the X range and within the Y
	 * range, or -1. Ties keep the earlier index.
	 */
	int getNearestAttackableEnemy(int attackFrameDistanceX, 
			int attackFrameDistanceY) {
		int attackIdx = -1;
		int minDistanceX = attackFrameDistanceX;
		boolean enemyExists = false;

		for (int i = 0; i < CActor.s_EnemyActorCount; i++) {
			CActor e = CActor.s_EnemyActor[i];
			if (!e.isEnemy()) {
				continue;
			}

			int distanceY = Math.abs(m_mapY - e.m_mapY);
			if (distanceY > attackFrameDistanceY) {
				continue;
			}

			int distanceX = m_mapX - e.m_mapX;
			if (Math.abs(distanceX) >= minDistanceX) {
				continue;
			}

			attackIdx = i;
			minDistanceX = Math.abs(distanceX);
			enemyExists = true;
		}

		if (enemyExists) {
			return attackIdx;
		} else {
			return -1;
		}
	}

	boolean isAttackUsingSword() {

		switch (m_actionID) {
		case 10:
		case 48:
			return false;
		}

		return true;
	}

	boolean isUsingHO() 
	{
		return ((s_actionActor != null) && 
					(s_actionActor.m_classID == 25));
	}

	boolean isSmashing() {
		return ((m_actionID == 123) 
					|| (m_actionID == 124) 
					|| (m_actionID == 122));
	}

	boolean isCatching() {
		return ((m_actionID >= 127) 
					&& (m_actionID <= 133));
	}

	boolean isSwingFly() {
		return ((m_actionID == 97) 
					|| (m_actionID == 98) 
					|| (m_actionID == 99) 
					|| (m_actionID == 100) 
					|| (m_actionID == 101));
	}

	void ClearThrownActor(CActor e) {
		if (m_actorToBeThrow == e)
			m_actorToBeThrow = null;
	}

	boolean isThrowActorValid() {
		if (m_actorToBeThrow == null)
			return false;

		if (!m_actorToBeThrow.IsAlive()) {
			return false;
		}
		return true;
	}

	/**
	 * Picks a class 2 enemy with status 2 at mapY within 5 pixels whose box gap in front is
	 * between -10 and 29 pixels, preferring the smallest gap. Gaps 12 and -4 pick -4. It stores
	 * the choice in m_actorToBeThrow.
	 */
	boolean getNearestThrowableEnemy() {
		int idx = 0;
		int minDeltaX = 30;
		boolean enemyExists = false;
		for (int i = 0; i < CActor.s_EnemyActorCount; i++) {
			CActor e = CActor.s_EnemyActor[i];
			if ((e.m_classID != 2) || (e.m_actorStatus != 2)) {
				continue;
			}

			int deltaY = Math.abs(m_mapY - e.m_mapY);
			if (deltaY > 5) {
				continue;
			}

			int deltaX;
			if (testFlag(1)) {
				deltaX = m_collisionBox[0] - e.m_collisionBox[2];
			} else {
				deltaX = e.m_collisionBox[0] - m_collisionBox[2];
			}

			if ((deltaX > 30) || (deltaX < -10) || (deltaX >= minDeltaX)) {
				continue;
			}

			idx = i;
			minDeltaX = deltaX;
			enemyExists = true;
		}

		if (enemyExists) {
			m_actorToBeThrow = CActor.s_EnemyActor[idx];
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refuses while dead. A fatal fall ends in death with motion stopped. Otherwise it mounts the
	 * vehicle in action 2 and sets flag 1024 so update skips normal control.
	 */
	boolean registerVehicle(CActor vehicle, boolean left) {
		if (m_actionID == 135)
			return false;

		// landing from too high is fatal
		if (((m_actionID == 8) || (m_actionID == 123))
				&& (m_fallDistance > (96 << 10))) {
			m_hp = 0;
			setAction(135, 135);
			m_vX = 0;
			m_vY = 1;
			m_aX = 0;
			m_aY = 0;
			return false;
		} else {
			m_vehicleActor = vehicle;
			setFlag(1024, true);
			setAction(2, 2);
			setFlag(1, left);

			return true;
		}
	}

	/**
	 * Ignored unless vehicle is the current one. A fly exit launches action 7 at -3840 vertical
	 * and 4224 horizontal.
	 */
	void unregisterVehicle(CActor vehicle, boolean fly) {
		if (m_vehicleActor == vehicle) {
			setFlag(1024, false);
			m_vehicleActor = null;
			m_aX = 0;
			m_vX = 0;
			m_aY = 0;
			m_vY = 0;
			if (fly) {
				setAction(7, 7);
				m_vY = -3840;
				m_vX = 4224;
			}
		}
	}

	/**
	 * Control while mounted: input and damage are handled, and attack in 2 plays 41. Action 42
	 * blinks the red rectangle until flag 16 is set.
	 */
	void updateOnVehicleAI() {
		handleInput();
		handleAttackedHit();

		switch (m_actionID) {
		case 2:
			if (m_pressAttack) {
				setAction(41, 41);
			}
			break;

		case 41:
			if (testFlag(16)) {
				setAction(2, 2);
			}
			break;

		case 42:
			CGame.s_IsFlashRedBackRect = false;
			if ((CGame.m_frameCounter % 2) == 0) {
				CGame.s_IsFlashRedBackRect = true;
			}
			if (testFlag(16)) {
				CGame.s_IsFlashRedBackRect = false;
				setAction(2);
			}
			break;
		}
	}

	/**
	 * Reuses the existing decoration by changing its action; otherwise it clones one 30 pixels
	 * ahead and 40 above the box top.
	 */
	void createIndicator(int indicator) {
		int x = testFlag(1) ? (-30) : 30;
		if (s_decorationID == -1) {
			s_decorationID = clone(5, m_mapX + x, m_collisionBox[1] - 40, 0, indicator);
		} else {
			CActor.s_actors[s_decorationID].setAction(indicator);
		}
	}

	void removeIndicator() {
		if (s_decorationID != -1) {
			CActor.s_actors[s_decorationID].invalidateActor();
			s_decorationID = -1;
		}
	}

	/**
	 * Serpent ride prompts. m_weaponType keeps the random delay so indicator 9 appears five frames
	 * before the next prompt. A prompt (27 = left, 28 = right) must be answered within 20 frames.
	 * A miss starts fall 116 and clears flag 1024, and landing then ends the level through update.
	 */
	void updateOnSerpentAI() {
		m_waitTime--;
		
		handleInput();
		getCollisionBox();
		getAttackBox();

		if (m_actionID == 113) {
			if ((m_prevActionID == 115) && (m_waitTime <= (m_weaponType - 5))) {
				createIndicator(9);
			}

			if (m_waitTime < 0) {
				// ask for a random left or right input
				createIndicator((CGame.Random(0, 99) > 49) ? 27 : 28);
				setActionWithCollision(115, -1, 3);
				m_waitTime = 20;
			} else if (m_pressAttack) {
				setActionWithCollision(114, -1, 3);
				removeIndicator();
			}
		} else if (m_actionID == 114) {
			if (testFlag(16)) {
				setActionWithCollision(113, -1, 3);
			}
		} else if (m_actionID == 115) {

			if (m_waitTime > 0) {
				if (s_decorationID < 0) {
					return;
				} else {
					if ((CActor.s_actors[s_decorationID].m_actionID == 27) ? m_pressLeft : m_pressRight) {
						setActionWithCollision(113, -1, 3);
						removeIndicator();
						m_waitTime = CGame.Random(30, 50);
						m_weaponType = m_waitTime;
					}
				}
			} else {
				setActionWithCollision(116, -1, 3);
				m_aY = 1792;
				removeIndicator();
				m_waitTime = 5;
				setFlag(1024, false);
			}
		}
	}

	/**
	 * Level 0 starts at 30 HP and 20 rage. Later levels use the previous level's end values, and
	 * zero or negative entries fall back to those defaults.
	 */
	void initHeroHpAndRage() {
		m_maxHP = 30;
		m_maxRage = 20;
		if (CGame.m_currLevel > 0) {
			m_maxHP = CGame.s_maxHpsEndLevel[CGame.m_currLevel-1];
			m_maxRage = CGame.s_maxRagesEndLevel[CGame.m_currLevel-1];
		}

		if (m_maxHP <= 0) { 
			m_maxHP = 30; 
		}
		if (m_maxRage <= 0) { 
			m_maxRage = 20; 
		}

		m_hp = m_maxHP;
		m_RagePoint = m_maxRage;
	}

	void initStatus() {
		m_attackPoint = 10;
		m_RageSpeedAttack = 2;
		m_RageSpeedBeAttacked = 5;
	}

	/**
	 * Class 20 adds 1 crystal when its previous action was 10 or 11 and 5 otherwise, capped at
	 * 999, and returns before any kill counting. The other classes count a kill, boss classes also
	 * count a boss kill (class 44 only with Parameters[1] 3), and listed final actions add a
	 * violent kill.
	 */
	void addScore(CActor attacked) {
		int score = 0;
		switch (attacked.m_classID) {
		case 20:
			if (attacked.m_prevActionID == 10 || 
				attacked.m_prevActionID == 11) {
				m_crystalCount += 1;
				score += 10;
			} else {
				m_crystalCount += 5;
				score += 50;
			}

			if (m_crystalCount > 999) {
				m_crystalCount = 999;
			}
			return;
		case 29:
		case 34:
		case 35:
		case 44:
		case 51:
		case 56:
			if (attacked.m_classID != 44 || 
				attacked.m_Parameters[1] == 3) {
				m_enemyBossKilledCount++;
				score += 150;
			}
		}

		m_enemyKilledCount++;
		score += 50;

		if (((attacked.m_classID == 2) && 
			(attacked.m_actionID == 22 || 
			attacked.m_actionID == 27 || 
			attacked.m_actionID == 25)) ||
			((attacked.m_classID == 44) &&
			(attacked.m_actionID == 15)) ||
			((attacked.m_classID == 19) &&
			(attacked.m_actionID == 14 || 
			attacked.m_actionID == 18 || 
			attacked.m_actionID == 16)))
		{
			m_enemyViolentlyKilledCount++;
			score += 50;
		}
	}

	/**
	 * Level base scaled like damage. For example, 500 at difficulty 2 becomes 500 + 1000 = 1500.
	 */
	static int getAchiveScore() {
		int score = k_levelAchievementScore[CGame.m_currLevel] ;

		if (CGame.s_difficult >= 3) {
			score += (score << 1) + score;
		} else if (CGame.s_difficult >= 2) {
			score += (score << 1);
		} else if (CGame.s_difficult >= 1) {
			score += score;
		}
		return score;
	}

	/**
	 * For example, base 500 with 20 crystals, 10 kills and 1 life used gives 500 + 200 + 500 - 500
	 * = 700. Negative totals become 0.
	 */
	int getTotalScore() { 
		int score = getAchiveScore() + 
			m_crystalCount * 10 + 
			m_enemyKilledCount * 50 + 
			m_enemyBossKilledCount * 150 + 
			m_enemyViolentlyKilledCount * 50 - 
			m_lifeUsed * 500; 
		return score >= 0 ? score : 0; 
	} 

	int getEvaluationTextID(int levelScore) {
		// Percent of base plus level maximum. Level 0 at difficulty 0 gives 2500, so a score of
		// 1500 is 60% and returns 70.
		int scorePercent= ((levelScore*100) /(getAchiveScore()+k_levelScoreMax[CGame.m_currLevel]));

		if (scorePercent < 30) {
		    return 68;
		}
		if (scorePercent < 50) {
		    return 69;
		}
		if (scorePercent < 70) {
		    return 70;
		}
		if (scorePercent < 90) {
		    return 71;
		}
		return 72;
	}

	/**
	 * Fills both bars to the old maximums, raises each maximum by 10, and queues the 10-point
	 * gaps. update then starts action 46 to pour them in.
	 */
	void increaseMaxHPAndRage() {
		m_hp = m_maxHP;
		m_RagePoint = m_maxRage;
		m_maxHP += 10;
		m_maxRage += 10;
		
		s_increaseHpCount = m_maxHP - m_hp;
		s_increaseRageCount = m_maxRage - m_RagePoint;
		
		CGame.s_rageBarFlashTime = 0;
		CGame.s_currentCheckPointDelayFrame = 0;
	}

	/**
	 * Rate 0 adds half the maximum, rate 1 fills; any other rate only clamps.
	 */
	void addHP(int rate) {
		switch (rate) {
		case 0:
			m_hp += m_maxHP >> 1;
			break;
				
		case 1:
			m_hp = m_maxHP;
			break;
		}
		if (m_hp > m_maxHP) {
			m_hp = m_maxHP;
		}
	}

	/**
	 * Rate 0 adds half the maximum rage and rate 1 adds the full maximum; the clamp keeps it at
	 * the cap.
	 */
	void addRage(int rate) {
		switch (rate) {
		case 0:
			m_RagePoint += m_maxRage >> 1;
			break;
				
		case 1:
			m_RagePoint += m_maxRage;
			break;
		}

		if (m_RagePoint > m_maxRage) {
			m_RagePoint = m_maxRage;
		}
	}
}
