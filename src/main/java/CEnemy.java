/*
 * Runs per-class enemy behaviour, chosen by m_classID. init and renascence set each class's
 * starting values. Each frame, update animates the sprite, runs environment detection, steps the
 * class's numbered-action state machine, then calls updatePosition, which sets velocities before
 * the base physics. The AI routines read the hero through m_hero, measure distance and side with
 * calcHorizontalPositionToHero or calcVerticalPositionToHero, and refresh range flags in
 * checkAvailableAction. Damage goes through getAttackedHurt, clearAttackedInfo and setHurt. Shared
 * state includes the static werewolf attack timer, the static Grendel aim point and the CHero
 * slots for combat, action, platform and decoration actors.
 */
import javax.microedition.lcdui.Graphics;

public class CEnemy extends CActor {

	/**
	 * Rewritten by checkAvailableAction from m_distanceToHero and the range fields below; the
	 * werewolf, skeleton and Frisian AI read them in the same frame.
	 */
	boolean m_canAttack;
	boolean m_canDetect;
	boolean m_canChasing;
	boolean m_canGo;
	boolean m_canBackOff;
	
	/**
	 * Recorded by setThrowWereWolf; in action 6, updateWerewolfPosition combines the two to choose
	 * the sign of the 3072 throw speed.
	 */
	boolean m_isThrownFront;
	boolean m_isThownToLeft;
	/**
	 * True when the floor under the back edge can be stood on and s_phyEnvInfo[6] can be passed;
	 * backing-off moves require it.
	 */
	boolean m_canBackUp;

	/**
	 * Selector passed to getHeroOrProtegePositionX and getHeroOrProtegeBox. The gold dragon boss
	 * reuses it as an 8-frame cooldown between accepted hits.
	 */
	int m_offset;
	/**
	 * Ranges compare against m_distanceToHero, the horizontal gap in pixels between this actor's
	 * and the target's collision boxes.
	 */
	int m_chasingRange;
	int m_attackRange;
	int m_backOffRange;
	/**
	 * Reused per class: consecutive idle frames for werewolves, saved resting map Y for the
	 * serpent body, accumulated damage for Grendel, shot height toggle for Frisians, and volley or
	 * flight counts for the mother and gold dragon.
	 */
	int m_waitCount;
	/**
	 * Countdown or accumulator per class: werewolf attack cooldown, skeleton throw cooldown,
	 * serpent body timer, mother damage since the last teleport and the dragon's ride bob frame
	 * count.
	 */
	int m_attackIdleCount;
	
	/**
	 * Target point in map pixels: the eagle flies to it, and a Frisian uses it as a waypoint,
	 * where a value of 0 or less means no waypoint.
	 */
	int m_destPosX;
	int m_destPosY;
	
	/**
	 * Side and gap to the hero, refreshed by the calc methods at the start of each AI frame; most
	 * facing and attack decisions read them.
	 */
	boolean m_isLeftToHero;
	int m_distanceToHero;
	
	/**
	 * Frame stamp of the most recently scheduled werewolf attack, shared by all werewolves so that
	 * their attacks are spaced apart.
	 */
	static int s_werewolfAttackTimer;

	/**
	 * Frames of upward push left while a werewolf is thrown; set to 5 or 8 and counted down in
	 * updateWerewolfPosition.
	 */
	int m_throwCount;

	/**
	 * Index into CActor.s_actors that Grendel jumps to, or -1. It is static, so every Grendel
	 * instance shares one aim.
	 */
	static int s_grendel_aim_point;
														
	static final int GRENDEL_ATTACK_MODE_NORMAL = 1;
	static final int GRENDEL_ATTACK_MODE_THROW = 2;
	
	/**
	 * Values of m_state for the gold dragon boss (class 56 with m_Parameters[0] equal to 3), used
	 * by updateGoldDragonAI_Boss and getAttackedHurt.
	 */
	static final int DRAGON_BOSS_STATE_HEAD_FLY_SHOOT = 0;
	static final int DRAGON_BOSS_STATE_HEAD_BIG_SHOOT = 1;
	static final int DRAGON_BOSS_STATE_HEAD_RIDE_ATTACKED = 2;
	static final int DRAGON_BOSS_STATE_FLY_SHOOT = 3;
	static final int DRAGON_BOSS_STATE_DIE = 4;
	static final int DRAGON_BOSS_STATE_DIED = 5;
	
	/**
	 * Runs the base init, sets flag 512, then calls the class's setup. Classes 35 and 34 end with
	 * flag 512 cleared (class 35 here, class 34 inside initSerpent). Classes without a case get
	 * only the base init and the flag.
	 */
	void init(boolean isInMapString) {
		super.init(isInMapString);
		
		setFlag(512, true);
		switch(m_classID) {
		case 2:
			initWerewolf();
			break;
		case 3:
			initEagle();
			break;
		case 19:
			initSkeleton();
			break;
		case 29:
			initGrendel();
			break;
		case 34:
			initSerpent();
			break;
		case 35:
			setFlag(512, false);
			initSerpentBody(isInMapString);
			break;
		case 44:
			initFrisianAI(isInMapString);
			break;
		case 51:
			initMother();
			break;
		case 56:
			initGoldDragon();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Brings an actor back at (x, y). Classes 2, 3, 19 and 44 refill HP from m_Parameters[0] and
	 * pick a start action; other classes keep their current m_actionID. Every class then gets flag
	 * 4096 and flag 2 cleared, status 2, its action reapplied and the new position.
	 */
	void renascence(int x, int y) {
		super.renascence(x, y);
		switch(m_classID) {
		case 2:
			m_hp = m_Parameters[0];
			m_actionID = 0;
			break;
		case 3:
			m_hp = m_Parameters[0];
			m_waitTime = CGame.Random(15, 20);
			m_actionID = 2;
			break;
		case 19:
			m_hp = m_Parameters[0];
			m_actionID = 0;
			break;
		case 44:
			m_hp = m_Parameters[0];
			// A respawned Frisian gets a new type for r from 0 to 99: below 33 gives type 0, 33 to
			// 65 gives type 2, and the rest gives type 1. Writing m_Parameters[1] makes the type
			// last, and type 3 is never chosen here.
			int r = CGame.Random(0, 99);
			if(r < 33) {
				m_Parameters[1] = 0;
			} else if(r < 66) {
				m_Parameters[1] = 2;
			} else {
				m_Parameters[1] = 1;
			}
			// setFrisianWait sets the waiting action for the new type. setAction below then
			// reapplies that same action.
			setFrisianWait(m_Parameters[1]);
			break;
		default:
			break;
		}
		setFlag(4096, false);
		m_actorStatus = 2;
		setAction(m_actionID, m_actionID);
		setFlag(2, false);
		setMapPosition(x, y);
	}
	
	void update() {
		// Animation runs before the flag test, so an actor with flag 1024 set still animates but
		// skips AI and movement for the frame.
		UpdateSpriteAnim(true);
		if(testFlag(1024)) {
			return;
		}
		// Environment detection runs before the AI dispatch and before updatePosition, so both use
		// this frame's results.
		detectEnviroment();
		switch(m_classID) {
		case 2:
			// Werewolf actions 28 to 38 form a separate back-climb behaviour with its own handler.
			if(isWerewolfBackClimb()) {
				updateWerewolfBackClimb();
			} else {
				updateWerewolfAI();
			}
			break;
		case 3:
			updateEagleAI();
			break;
		case 19:
			updateSkeletonAI();
			break;
		case 29:
			updateGrendelAI();
			break;
		case 34:
			updateSerpentAI();
			break;
		case 35:
			updateSerpentBodyAI();
			break;
		case 44:
			updateFrisianAI();
			break;
		case 51:
			updateMother();
			break;
		case 56:
			updateGoldDragon();
			break;
		default:
			break;
		}
		updatePosition();
	}
	
	/**
	 * Sets class-specific velocities, then calls the base physics. Werewolves and skeletons in
	 * their listed launched or finishing actions go straight to super.updatePosition, so
	 * velocities set when the action started are not overwritten. Classes 3 and 35 move only
	 * inside their own routines, and classes without a case do not move here.
	 */
	void updatePosition() {
		boolean check = false;
		switch(m_classID) {
		case 2:
			if(m_actionID == 20
					|| m_actionID == 21
					|| m_actionID == 23
					|| m_actionID == 22
					|| m_actionID == 27
					|| m_actionID == 24
					|| isWerewolfBackClimb()) {
				super.updatePosition();
			} else {
				updateWerewolfPosition();
				check = true;
			}
			break;
		case 3:
			updateEaglePosition();
			break;
		case 19:
			if(m_actionID == 11
				|| m_actionID == 12
				|| m_actionID == 13
				|| m_actionID == 14
				|| m_actionID == 18
				|| m_actionID == 15) {
				super.updatePosition();
			} else {
				updateSkeletonPosition();
				check = true;
			}
			break;
		case 35:
			updateSerpentBodyPosition();
			break;
		case 44:
			updateFrisianPosition();
			check = true;
			break;
		default:
			break;
		}
		// check is set only after the class routine has set velocities. Walking uses positive vX
		// when flag 1 is set, so the cancelled motion is the one opposite the facing, as in
		// m_canBackUp, which also tests s_phyEnvInfo[6].
		if(check) {
			if(!CGame.IsTileCanGoThrough(s_phyEnvInfo[6])
					&& ((testFlag(1) && m_vX < 0)
							|| (!testFlag(1) && m_vX > 0))) {
				m_vX = 0;
			}
			super.updatePosition();
		}
	}
	
	/**
	 * Keeps the collision box between the camera's left limit and its right limit plus 240, moving
	 * the map X so that the crossing edge lands on the limit and zeroing vX. Example: right limit
	 * 1000 gives 1240; box right 1250 with m_mapX 1230 gives mapX 1240 - 20 = 1220. If both edges
	 * cross, the left correction runs last and wins.
	 */
	void limitPosition() {
		int mapX = m_mapX;
		int rightRange = CGame.m_cameraRightLimit + 240;
		int leftRange = CGame.m_cameraLeftLimit;
		
		if(m_collisionBox[2] >= rightRange) {
			mapX = rightRange - (m_collisionBox[2] - m_mapX);
			m_vX = 0;
		}
		if(m_collisionBox[0] <= leftRange) {
			mapX = leftRange + (m_mapX - m_collisionBox[0]);
			m_vX = 0;
		}
		setMapPosition(mapX, m_mapY);
	}
	
	/**
	 * Only class 2 reacts to being thrown; other classes ignore the call.
	 */
	void setThrow(boolean isThrownFront) {
		switch(m_classID) {
			case 2:
				setThrowWereWolf(isThrownFront);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Type 0 is allowed for every class. Types 1 to 4 and 6 are allowed only for classes 2, 44 and
	 * 19, and type 5 only for class 44. Any other type asserts and returns false.
	 */
	boolean canBeViolentlyKillWithType(int type) {
		boolean ret = false;
		switch(type) {
			case 0:
				ret = true;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				ret = m_classID == 2
					|| m_classID == 44
					|| m_classID == 19;
				break;
			case 5:
				ret = m_classID == 44;
				break;
			default :
				CDebug._assert(false);
				break;
		}
		return ret;
	}
	
	boolean isEnemy() {
		switch(m_classID) {
		// Skeleton actions 7 and 8 are excluded from the enemy check; updateSkeletonAI also keeps
		// action 7 out of the combat slots.
		case 19:
			if (m_actionID != 8
					&& m_actionID != 7) {
				return super.isEnemy();
			} else {
				return false;
			}
		default:
			return super.isEnemy();
		}
	}
	
	/**
	 * Subtracts hurtPoint even when it is zero or negative. Only positive hits feed the hero's
	 * rage and combo counters. The blood effect depends on the hero's sword attack, not on the
	 * damage, so a zero-damage call can still spawn it.
	 */
	void setHurt(int hurtPoint) {
		m_hp -= hurtPoint;
		if(hurtPoint > 0) {
			if(m_hero.m_actionID != 30) {
				m_hero.m_RagePoint += m_hero.m_RageSpeedAttack;
				// Rage grows by m_RageSpeedAttack per hit and is capped at m_maxRage; no rage is
				// gained while the hero is in action 30.
				if(m_hero.m_RagePoint > m_hero.m_maxRage) m_hero.m_RagePoint = m_hero.m_maxRage;
			}
			// The first hit after a combo attack starts turns on m_isComboHits and resets its
			// timer, so the increment below counts this hit as well.
			if(m_hero.m_comboHitsAttackStart) {
				m_hero.m_comboHitsAttackStart = false;
				m_hero.m_comboHitsAttackHit = true;
				m_hero.m_comboHitsTimer = 0;
				m_hero.m_isComboHits = true;
			}
			if(m_hero.m_isComboHits) m_hero.m_comboHitsCount++;
		}
		if (m_hero.isAttackUsingSword()) {
			boolean isFlipped = testFlag(1);
			int mvX;
			// The class 35 effect goes 30 pixels beyond the hero's box edge on the hero's facing
			// side and copies the hero's facing; other classes place it 14 pixels to the side that
			// flag 1 selects, 25 pixels above the map point.
			if (m_classID == 35) {
				mvX = m_hero.testFlag(1) ? m_hero.m_collisionBox[0] - 30 : m_hero.m_collisionBox[2] + 30;
				isFlipped = m_hero.testFlag(1);
			} else {
				mvX = m_mapX + (isFlipped ? -14 : 14);
			}
			int mvY = m_mapY - 25;
			// A random value from 0 to 2 is passed as the clone's fourth argument; class 34 shifts
			// the spawn 30 left and 20 up.
			int bloodType = CGame.Random(0, 2);
			int _px = 0, _py = 0;
			if (m_classID == 34) {
				_px = -30;
				_py = -20;
			}
			CActor actor = clone(21, mvX + _px, mvY + _py, bloodType);
    		if(actor != null) {
    			// With s_bloodEffect off, the clone's action number is moved up by 3; skeletons
    			// use palette 1 for the effect and other classes use 0.
    			if (!CGame.s_bloodEffect) {
        			actor.m_actionID += 3;
        		}
    			actor.m_Palette = m_classID == 19 ? 1 : 0;
    			if(isFlipped) {
    				actor.setFlag(1, true);
    			}
    		}
		}
		
		// Hit sound 0 plays for the listed classes while they are alive, or in the listed
		// finishing actions, and not while the hero is smashing.
		if (!m_hero.isSmashing() && (m_classID == 2 || m_classID == 34 
				|| m_classID == 35 || m_classID == 29 
				|| m_classID == 56 || m_classID == 19 
				|| m_classID == 44) &&
				(m_hp > 0 || (m_classID == 2 && m_actionID == 21)
						|| (m_classID == 19 && m_actionID == 12)
						|| (m_classID == 44 && m_actionID == 7))) {
			CGame.PlaySound(0);
		}
	}
	
	/**
	 * Draws an HP bar at map position minus camera (x, y). The percentage is m_hp * 100 /
	 * m_Parameters[0]; for example 30 of 120 gives 25. Bars are hidden in the listed actions and
	 * for classes 29, 51 and 56, class 34 draws the resistance bar, and an unknown class asserts
	 * but still reaches the drawing code.
	 */
	void displayAccessory(Graphics g, int x, int y) {
		int leftHpPercent = 1;
		int x1 = m_mapX - x;
		int y1 = m_collisionBox[1] - y;
		int color = 0;
		
		switch(m_classID) {
		case 2:
			y1 = m_mapY - y - 65;
			leftHpPercent = m_hp * 100 / m_Parameters[0];
			x1 -= 14;
			y1 -= 7;
			color = 65316;
			if(m_actionID == 7
					|| m_actionID == 20
					|| m_actionID == 21
					|| m_actionID == 26
					|| m_actionID == 27
					|| m_actionID == 23
					|| m_actionID == 22
					|| m_actionID == 14) {
				return;
			}
			break;
		case 3:
			y1 = m_mapY - y - 30;
			leftHpPercent = m_hp * 100 / m_Parameters[0];
			x1 -= 14;
			y1 -= 7;
			color = 65316;
			break;	
		case 19:
			// A skeleton with a maximum HP of 0 returns here, before the division below could
			// divide by zero.
			if(m_Parameters[0] == 0) {
				return;
			}
			y1 = m_mapY - y - 65;
			leftHpPercent = m_hp * 100 / m_Parameters[0];
			x1 -= 14;
			y1 -= 7;
			color = 65316;
			if(m_actionID == 8
			  || m_actionID == 6
			  || m_actionID == 7
			  || m_actionID == 11
			  || m_actionID == 12
			  || m_actionID == 17
			  || m_actionID == 18
			  || m_actionID == 13
			  || m_actionID == 14) {
				return;
			}
			break;
		case 29:
			return;
		case 34:
			drawSerpentResistBar(g, x, y);
			return;
		case 44:
			// In these Frisian actions the bar moves 40 pixels to the side chosen by flag 1.
			if(m_actionID == 6
				|| m_actionID == 7
				|| m_actionID == 9
				|| (m_actionID == 8 && m_currAFrame < 4)
				|| m_actionID == 13
				|| m_actionID == 14
				|| m_actionID == 15){	
				x1 = testFlag(1) ? x1 - 40 : x1 + 40;
			}
			y1 = m_mapY - y - 66;
			leftHpPercent = m_hp * 100 / m_Parameters[0];
			x1 -= 14;
			y1 -= 7;
			color = 65316;
			// A type 3 Frisian, and one in action 18, draws no bar here.
			if(m_Parameters[1] == 3) {
				return;
			}
			if(m_actionID == 18) {
				return;
			}
			break;
		case 51 :
			return;
		case 56:
			return;
		default:
			CDebug._assert(false);
			break;
		}
		// Negative HP is clamped to 0, and a 0 percent bar is skipped, so a dead actor shows no
		// bar.
		if (leftHpPercent < 0) leftHpPercent = 0;
		if (leftHpPercent == 0) return;
		
		drawHPBar(g, x1, y1, leftHpPercent, color);
	}
	
	/**
	 * Refreshes the range flags. Most classes need vertical overlap of the two collision boxes
	 * (edges inclusive) before they can attack or detect. The floor probes then decide m_canGo and
	 * m_canBackUp, the flags that walking and backing off depend on.
	 */
	void checkAvailableAction() {
		boolean y_collision = false;
		if(m_collisionBox[1] <= m_hero.m_collisionBox[3]
									&& m_collisionBox[3] >= m_hero.m_collisionBox[1]) {
			y_collision = true;
		}
		if(m_classID == 19) {
			// Skeletons use a 144-pixel vertical band instead of box overlap. When the hero has a
			// next villager, detection is retried with the second argument true.
			if(Math.abs(m_hero.m_mapY - m_mapY) <= 144) {
				m_canAttack = m_distanceToHero <= m_attackRange;
				m_canDetect = m_hero.isTriggeredByHero(m_activeZoneBox, false);
				if(!m_canDetect && m_hero.m_nextVillagerID != -1) {
					m_canDetect = m_hero.isTriggeredByHero(m_activeZoneBox , true);
				}
			} else {
				m_canAttack = false;
				m_canDetect = false;
			}
		} else {
			m_canAttack = m_distanceToHero <= m_attackRange && y_collision;
			m_canDetect = m_hero.isTriggeredByHero(m_activeZoneBox, false) && y_collision;
		}
		// Example for a werewolf (attack 16, chase 72): at a gap of 40 neither flag is set, so its
		// idle branch waits before stepping in. Overlapping boxes give a negative gap, which
		// counts as in attack range.
		m_canChasing = m_distanceToHero >= m_chasingRange;
		m_canBackOff = m_distanceToHero <= m_backOffRange;
		// A skeleton touching either camera clamp edge may not back off, because limitPosition
		// would stop it anyway.
		if(m_canBackOff && m_classID == 19) {
			int x2 = CGame.m_cameraRightLimit + 240;
			int x1 = CGame.m_cameraLeftLimit;
			if((m_collisionBox[2] >= x2 || m_collisionBox[0] <= x1)) {
				m_canBackOff = false;
			}
		}
		// probe the floor ahead in steps of 24 pixels and under the back edge
		int front_x, back_x, step;
		// The probe row is one pixel below the bottom of the collision box, the floor the actor
		// stands on.
		int y = m_collisionBox[3] + 1;
		// With flag 1 set, the front is box[2] and the probes step toward higher x; otherwise they
		// start at box[0] and step toward lower x.
		if(testFlag(1)) {
			front_x = m_collisionBox[2];
			back_x = m_collisionBox[0];
			step = 24;
		} else {
			front_x = m_collisionBox[0];
			back_x = m_collisionBox[2];
			step = -24;
		}
		
		byte front = CGame.GetPhyInfo(front_x, y);
		int front_x2 = front_x + step;
		byte front2 = CGame.GetPhyInfo(front_x2, y);
		int front_x3 = front_x2 + step;
		byte front3 = CGame.GetPhyInfo(front_x3, y);
		byte back = CGame.GetPhyInfo(back_x, y);
		// Forward motion needs a slope, or standable floor at the front edge and at both points 24
		// and 48 pixels ahead, where a slope also counts. Example: a drop 30 pixels ahead passes
		// the first two probes and fails the third, so the actor stops about 48 pixels before the
		// edge.
		m_canGo = m_isOnslope 
				|| CGame.isInSlopeArea(this, front_x, y)
				|| (CGame.IsTileCanStand(front)
				&&	(CGame.IsTileCanStand(front2) 
				||	 CGame.isInSlopeArea(this, front_x2, y))
				&&  (CGame.IsTileCanStand(front3)
				||	CGame.isInSlopeArea(this, front_x3, y)));
		m_canBackUp = CGame.IsTileCanStand(back) && CGame.IsTileCanGoThrough(s_phyEnvInfo[6]);
	}
	
	/**
	 * Stores the horizontal gap between the boxes. Example: the enemy is right of the hero, with
	 * its box left at 300 and the hero box right at 280, giving 20. Equal real X gives 0 and
	 * leaves m_isLeftToHero false.
	 */
	void calcHorizontalPositionToHero(){
		int x = m_realX - m_hero.getHeroOrProtegePositionX(m_offset);
		int dx = 0;
		int dy = 0;
		m_isLeftToHero = false;
		short[] box = m_hero.getHeroOrProtegeBox(m_offset);
		if(x > 0) {
			dx = m_collisionBox[0] - box[2];
		} else if(x < 0) {
			dx = box[0] - m_collisionBox[2];
			m_isLeftToHero = true;
		} else {
			dx = 0;
		}
		m_distanceToHero = dx;
	}
	
	/**
	 * Stores the vertical gap from this box's bottom to the target box's top. Here m_isLeftToHero
	 * is true when this actor's real X is greater, the reverse of calcHorizontalPositionToHero;
	 * updateEagleAI negates it for facing.
	 */
	void calcVerticalPositionToHero() {
		int x = m_realX - m_hero.getHeroOrProtegePositionX(m_offset);
		int dy = 0;
		m_isLeftToHero = (x > 0);
		short[] box = m_hero.getHeroOrProtegeBox(m_offset);
		dy = m_collisionBox[3] - box[1];
		m_distanceToHero = dy;
	}
	
	/**
	 * Returns 3 to 12 idle frames before the next attack. With several werewolves, a slot less
	 * than 12 frames after the shared stamp is pushed back. Example: frame 100, idle 5 gives t
	 * 105; stamp 110 gives 105 - 110 < 12, so t = 110 + 5 + 20 = 135 and idle = 25. A lone
	 * werewolf returns early and leaves the stamp unchanged.
	 */
	private int getNextWerewolfAttackIdleCount() {
		int t = CGame.m_frameCounter;
		int idle = CGame.Random(3, 12);
		t += idle;
		if(getEnemyCount(2) == 1) {
			return idle;
		}
		if(t - s_werewolfAttackTimer < 12) {
			t = s_werewolfAttackTimer + idle + CGame.Random(10, 30);
			idle = t - s_werewolfAttackTimer;
		}
		s_werewolfAttackTimer = t;
		return idle;
	}
	
	/**
	 * Maps the finishing type to a class-specific action; a type a class does not handle leaves
	 * action 0. Type 3 also applies the hero's attack point as damage.
	 */
	void setViolentlyBeKilled(int type) {
		// Refreshes the collision box before anything else in the method runs.
		getCollisionBox();
		int action = 0;
		switch(m_classID) {
		case 2:
			if(type == 6) {
				action = 20;
			} else if(type == 3) {
				action = 26;
				setHurt(m_hero.m_attackPoint);
			} else if(type == 4) {
				action = 27;
			} else if(type == 2) {
				action = 22;
			} else if(type == 1) {
				action = 23;
			}
			break;
		case 19:
			if(type == 6) {
				action = 11;
			} else if(type == 3) {
				action = 17;
				setHurt(m_hero.m_attackPoint);
			} else if(type == 4) {
				action = 18;
			} else if(type == 2) {
				action = 14;
			} else if(type == 1) {
				action = 13;
			}
			break;
		case 44:
			if(type == 6) {
				action = 6;
			} else if(type == 3) {
				action = 13;
				setHurt(m_hero.m_attackPoint);
			} else if(type == 4) {
				action = 15;
			} else if(type == 5) {
				action = 14;
			} else if(type == 2) {
				action = 8;
			} else if(type == 1) {
				action = 9;
			}
			break;
		default:
			CDebug._assert(false);
			break;
		}
		
		// Type 6 registers this actor as the hero's pending finishing target and snaps it to the
		// hero's map position. For classes other than 44, types 1, 2, 4 and 5 release the
		// registration, while type 3 keeps it.
		if (type == 6) {
			CHero.s_actorToBeBeviolentlyKilled = this;
			CHero.s_actorToBeBeviolentlyKilled.setMapPosition(m_hero.m_mapX, m_hero.m_mapY);
		} else if (m_classID != 44 && CHero.s_actorToBeBeviolentlyKilled == this) {
			if (type == 5 || type == 2 
					|| type == 1 || type == 4) {
				CHero.s_actorToBeBeviolentlyKilled = null;
			}
		}
		
		setAction(action, action);
	}
	
	/**
	 * The gold dragon boss in its fly-shoot state takes only the base damage. Otherwise a moving
	 * steel ball's damage and the hero's attack damage are added to the base value.
	 */
	int getAttackedHurt() {
		int hurt = 0;
		if(m_classID == 56
				&& m_Parameters[0] == 3
				&& m_state == DRAGON_BOSS_STATE_FLY_SHOOT) {
			return super.getAttackedHurt();
		}
		if(s_steelBall != null && s_steelBall.m_vX != 0) {
			hurt = s_steelBall.getSteelBallAttackToEnemy(this);
		}
		return hurt + m_hero.getAttackHurtToActor(this) + super.getAttackedHurt();
	}
	
	/**
	 * Type 2 throws class 55 and any other type throws class 18.
	 */
	int getWeaponClassIDByType(int type) {
		if(type == 2) {
			return 55;
		}
		return 18;
	}
	
	void ThrowWeapon(int type, int classID, int mx, int my) {
		// The signed real-X gap from this actor to the target goes to prepareWeapon with the spawn
		// point and attack point; a null clone throws nothing.
		int x = m_hero.getHeroOrProtegePositionX(m_offset) - m_realX;
		CActor actor = clone(classID, 0, 0, 0);
		if(actor != null) {
			actor.prepareWeapon(type, m_mapX + mx, m_mapY + my, x, getAttackPoint(), 0, 0);
		}
	}
	
	/**
	 * Measures from a point 46 pixels above this actor's map point. The hero counts as seen when
	 * the vertical gap is under 215 and the getDistance of the X gap is at most 228.
	 */
	boolean canSeeHero() {
		int x = m_mapX;
		int y = m_mapY;
		int x2 = m_hero.m_mapX;
		int y2 = m_hero.m_mapY;
		y -= 46;
		int fy = Math.abs(y2 - y);
		if (fy >= 215) return false;
		if (CGame.getDistance(x - x2, 0) > 228) return false;

		return true;
	}
	
	boolean canPullCamera() {
		// Uses the same 228-pixel horizontal test as canSeeHero without the vertical check.
		if (CGame.getDistance(m_mapX - m_hero.m_mapX, 0) > 228) {
			return false;
		}
		return true;
	}
	
	/**
	 * The hero keeps one combat actor per side. This actor takes the slot only when it is strictly
	 * closer than the current holder; on a tie the holder stays. Side is decided by real X, so
	 * equal X counts as the right side.
	 */
	void SetAsHeroCombatActor() {
		if(m_realX < m_hero.m_realX) {
			if(CHero.s_leftCombatActor != null) {
				if(CGame.getDistance(m_hero.m_realX - CHero.s_leftCombatActor.m_realX, 
						m_hero.m_realY - CHero.s_leftCombatActor.m_realY) 
					<= CGame.getDistance(m_hero.m_realX - m_realX, m_hero.m_realY - m_realY)) {
					return;
				}
			}
		} else {
			if(CHero.s_rightCombatActor != null) {
				if(CGame.getDistance(m_hero.m_realX - CHero.s_rightCombatActor.m_realX, 
						m_hero.m_realY - CHero.s_rightCombatActor.m_realY)
						<= CGame.getDistance(m_hero.m_realX - m_realX, m_hero.m_realY - m_realY)) {
					return;
				}
			}
		}
		if(m_realX < m_hero.m_realX) {
			CHero.s_leftCombatActor = this;
		} else {
			CHero.s_rightCombatActor = this;
		}
	}
	
	/**
	 * The destination starts at the spawn point, so isReachTarget holds until the first patrol
	 * point is set; m_Parameters[1] selects the target through m_offset.
	 */
	void initEagle() {
		m_hp = m_Parameters[0];
		m_waitTime = CGame.Random(15, 20);
		m_offset = m_Parameters[1];
		m_destPosX = m_mapX;
		m_destPosY = m_mapY;
		m_attackPoint = 2;
	}
	
	/**
	 * Eagle loop: hover in action 2, then 3, a dive in 4 to the top centre of the hero, retreat in
	 * 1 to a point 40 pixels right and 30 up, and a wait in 0 or 2 chosen by the action it came
	 * from. Hits are ignored while already in 5 or 6.
	 */
	void updateEagleAI() {
		getCollisionBox();
		calcVerticalPositionToHero();
		int hurt = getAttackedHurt();
		clearAttackedInfo();
		if(hurt > 0
				&& m_actionID != 5
				&& m_actionID != 6) {
			setHurt(hurt);
			if(IsAlive()) {
				setAction(5, 5);
			} else {
				setAction(6, 6);
			}
		}
		// Faces the hero, using the reversed side sense of calcVerticalPositionToHero.
		setFlag(1, !m_isLeftToHero);
		if(m_actionID == 2) {
			if(--m_waitTime < 0) {
				setAction(3, 3);
			} else {
				// With false the call leaves the destination as it is, so the eagle keeps its
				// point until isNeedRecalcPosition asks for a new one.
				calcPatrolPosition(false);
			}
			if(isNeedRecalcPosition()) {
				calcPatrolPosition(true);
			}
		} else if(m_actionID == 0) {
			if(--m_waitTime < 0) {
				calcPatrolPosition(true);
				setAction(1, 1);
			}
		} else if(m_actionID == 1) {
			if(isReachTarget()) {
				// Arrival after a dive (4) waits 15 to 25 frames in 0; arrival after a hit (5) or
				// after action 0 hovers in 2.
				if(m_prevActionID == 4) {
					m_waitTime = CGame.Random(15, 25);
					setAction(0, 0);
				} else if(m_prevActionID == 5) {
					m_waitTime = CGame.Random(15, 20);
					setAction(2, 2);
				} else if (m_prevActionID == 0){
					m_waitTime = CGame.Random(15, 20);
					setAction(2, 2);
				}
			}
		} else if(m_actionID == 3) {
			if(testFlag(16)) {
				calcAttackPosition();
				setAction(4, 4);
			}
		} else if(m_actionID == 4) {
			// The dive deals damage on every frame of action 4 that canBeAttackedBy allows.
			if(m_hero.canBeAttackedBy(this)) {
				m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
			}
			if(isReachTarget()) {
				calcWaitPosition();
				setAction(1, 1);
			}
		} else if(m_actionID == 7) {
			if(m_hero.canBeAttackedBy(this)) {
				m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
			}
		} else if(m_actionID == 5) {
			if(testFlag(16)) {
				calcPatrolPosition(true);
				setAction(1, 1);
			}
		} else if(m_actionID == 6) {
			// Once the death action reaches flag 16, the eagle gets status 4 and flag 4096, flag
			// 64 is cleared and the hero scores it.
			if(testFlag(16)) {
				setFlag(64, false);
				m_actorStatus = 4;
				setFlag(4096, true);
				m_hero.addScore(this);
			}
		}
		
	}
	
	/**
	 * Moves straight toward the destination, capping each axis per frame: 14 and 18 while diving,
	 * otherwise 7. Because each step is capped by the distance left, the actor lands exactly on
	 * the target, which isReachTarget needs. Example: 50 right and 10 up takes 7 and 7, then 7 and
	 * 3.
	 */
	void updateEaglePosition() {
		int x = m_destPosX - m_mapX;
		int y = m_destPosY - m_mapY;
		int speedX = 0;
		int speedY = 0;
		
		if(m_actionID == 4) {
			speedX = 14;
			speedY = 18;
		} else {
			speedX = 7;
			speedY = 7;
		}
		if(x > 0) {
			m_mapX += x > speedX ? speedX : x;
		} else {
			m_mapX -= -x > speedX ? speedX : -x;
		}
		if(y > 0) {
			m_mapY += y > speedY ? speedY : y;
		} else {
			m_mapY -= -y > speedY ? speedY : -y;
		}
		setMapPosition(m_mapX, m_mapY);
	}
	
	/**
	 * The patrol point is 60 pixels above the hero box top, 60 pixels to the left of its centre
	 * when the hero has flag 1 and 60 to the right otherwise.
	 */
	void calcPatrolPosition(boolean isFlyPosition) {
		short[] box = m_hero.m_collisionBox;
		int x = (box[2] + box[0]) / 2;
		int y = box[1];
		boolean heroFlag = m_hero.testFlag(1);
		int vx = 60;
		int vy = 60;
		if(isFlyPosition) {
			m_destPosX = heroFlag ? x - vx : x + vx;
			m_destPosY = y - vy;
		}
		
	}
	
	void calcAttackPosition() {
		short[] box = m_hero.m_collisionBox;
		int x = (box[2] + box[0]) / 2;
		int y = box[1];
		m_destPosX = x;
		m_destPosY = y;
	}
	
	/**
	 * The retreat point is always 40 pixels right of the hero centre, whatever the facing, and 30
	 * pixels above its top.
	 */
	void calcWaitPosition() {
		short[] box = m_hero.m_collisionBox;
		int x = (box[2] + box[0]) / 2;
		int y = box[1];
		m_destPosX = x + 40;
		m_destPosY = y - 30;
	}
	
	boolean isNeedRecalcPosition() {
		boolean heroFlag = m_hero.testFlag(1);
		// True when the hero's flag 1 matches m_isLeftToHero, that is, when the hero has turned
		// relative to the eagle.
		if((heroFlag && m_isLeftToHero)
				|| (!heroFlag && !m_isLeftToHero)) {
			return true;
		}
		return false;
	}
	
	boolean isReachTarget() {
		if(m_destPosX == m_mapX  && m_destPosY == m_mapY) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets werewolf velocities for the current action, then clamps to the camera. Action 2 adds
	 * 1792 per frame toward the facing side, with a downward 1536 on slopes. Unlisted actions stop
	 * all motion, and gravity 1792 applies whenever the werewolf is not standing.
	 */
	void updateWerewolfPosition(){
		checkAvailableAction();
		if(m_actionID == 2){
			if(m_isOnslope) {
				m_vY = 1536;
			} else {
				m_vY = 0;
			}
			m_vX += (testFlag(1) ? 1792 : -1792);
		} else if(m_actionID == 6) {
			// During a throw, vY stays at -2048 for the frames counted by m_throwCount, and
			// gravity 1792 takes over after that.
			if(--m_throwCount > 0) {
				m_vY = -2048;
			} else {
				m_aY = 1792;
			}
			if(m_isThrownFront) {
				if(m_isThownToLeft) {
					m_vX = -3072;
				} else {
					m_vX = 3072;
				}
			} else {
				if(m_isThownToLeft) {
					m_vX = 3072;
				} else {
					m_vX = -3072;
				}
			}
			m_aX = 0;
		} else if(m_actionID == 4) {
			// Hit recoil moves 256 per frame to the side flag 2048 picks. When the hero reports
			// being too close, the box overlap is scaled by 256 and used instead if larger; for
			// example 3 pixels gives 768.
			m_vX = testFlag(2048) ? 256 : -256;
			if (CHero.s_isTooCloseToEnemyWhenAttacking)
			{
				int disX = testFlag(2048) ?
							m_hero.m_collisionBox[2] - m_collisionBox[0] :
							m_collisionBox[2] - m_hero.m_collisionBox[0];
				disX <<= 8;
				if (disX > 256) {
					m_vX = testFlag(2048) ?
							disX :
							-disX;
				}
			}
			if (!m_canBackUp) m_vX = 0;
		} else if(m_actionID == 40) {
			limitPosition();
			return;
		} else {
			m_vX = 0;
			m_vY = 0;
			m_aX = 0;
			m_aY = 0;
		}
		if(!m_canStand) {
			m_aY = 1792;
		} else {
			m_vY = 0;
		}
		limitPosition();
	}
	
	void updateWerewolfAI(){	
		calcHorizontalPositionToHero();
		// m_Parameters[3] equal to 1 marks the leaping variant: it claims a combat slot, is
		// removed when it drops 48 pixels below the camera box, and uses actions 39 and 40 instead
		// of walking.
		if(m_Parameters[3] == 1 && IsAlive() && canSeeHero()) {
			SetAsHeroCombatActor();
		}
		// A werewolf whose next step would pass map height entry 2 gets status 4 and flag 4096,
		// flag 64 is cleared, and the frame ends before damage handling, so it scores nothing.
		if((m_Parameters[3] == 1 && CGame.m_cameraBox[3] + 48 < m_collisionBox[1])
				|| m_collisionBox[1] + (m_vY >> 8) >= CGame.m_mapHeightByPixel[2]) {
			m_actorStatus = 4;
			setFlag(4096, true);
			setFlag(64, false);
			return;
		}
		int hurt = getAttackedHurt();
		clearAttackedInfo();
		checkAvailableAction();
		boolean needViolentlyKill = false;
		// A single hit at least as large as the maximum HP asks for the launched death instead of
		// a finishing move.
		if(hurt >= m_Parameters[0]) {
			needViolentlyKill = true;
		}
		// The listed actions ignore damage, which has already been cleared above, so such hits are
		// lost rather than delayed.
		if(hurt > 0
			&& m_actionID != 4
			&& m_actionID != 7
			&& m_actionID != 20
			&& m_actionID != 21
			&& m_actionID != 26
			&& m_actionID != 27
			&& m_actionID != 23
			&& m_actionID != 22
			&& m_actionID != 14
			&& m_actionID != 18
			&& m_actionID != 17
			&& m_actionID != 19) {
			setHurt(hurt);
			// In the 15 or 16 pair a hit goes to 17 or 18, the choice depending on hero action
			// 105, or to 19 on death; in other actions it leads to recoil, a finishing move or
			// death.
			if(m_actionID != 15 && m_actionID != 16) {
				if(IsAlive()) {
					setAction(4, 4);
				} else {
					if(needViolentlyKill) {
						CGame.PlaySound(6);
						setAction(14);
						// The launched body flies away from the hero at 3840 with vY 1280, and the
						// return skips the state machine for this frame.
						m_vX = (m_mapX < m_hero.m_mapX) ? -3840 : 3840;
						m_vY = 1280;
						return;
					} else {
						int type = m_hero.canViolentlyKill(this);
						if(type != 0) {
							setViolentlyBeKilled(type);
						} else {
							CGame.PlaySound(6);
							setAction(7, 7);
						}
					}
				}
			} else if(IsAlive()) {
				if(m_hero.m_actionID == 105) {
					setAction(18);
				} else {
					setAction(17);
				}
			} else {
				CGame.PlaySound(6);
				setAction(19);
			}
		}
		// m_waitCount is cleared in any action other than 0 and 9, so the mid-range wait counts
		// only consecutive idle frames.
		if(m_actionID != 0
				&& m_actionID != 9) {
			m_waitCount = 0;
		}
		if(m_actionID != 0
				&& m_actionID != 9) {
			// Walking ends in idle when detection is lost or the floor ahead fails; in attack
			// range it turns and attacks.
			if(m_actionID == 2){
				if(m_canDetect) {
					if(m_canAttack) {
						setFlag(1, m_isLeftToHero);
						setAction(3, 3);
					}
				} else {
					setAction(0, 0);
				}
				if(!m_canGo){
					setAction(0, 0);
				}
			} else if (m_actionID == 39) {
				// After the wind-up, the leap starts at 4608 toward the facing side with vY -5120
				// and gravity 768, and it hurts the hero while in the air.
				if (testFlag(16)) {
					setAction(40);
					m_vX = testFlag(1) ? 4608 : -4608;
					m_aY = 768;
					m_vY = -5120;
				}
			} else if (m_actionID == 40) {
				if(m_hero.canBeAttackedBy(this)) {
					m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
				}
				// Landing on flat ground, or on a slope while falling, ends the leap facing the
				// hero.
				if (m_canStand || (m_isOnslope && m_vY > 0)) {
					setFlag(1, m_isLeftToHero);
					setAction(0);
				}
			} else if(m_actionID == 3) {
				// The attack hurts the hero on each allowed frame until flag 16 is set, then moves
				// to the pause in action 1 with a shared cooldown from
				// getNextWerewolfAttackIdleCount.
				if(testFlag(16)) {
					setAction(1, 1);
					m_attackIdleCount = getNextWerewolfAttackIdleCount();
				} else {
					setFlag(1, m_isLeftToHero);
					if(m_hero.canBeAttackedBy(this)) {
						m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
					}
				}
			} else if(m_actionID == 11) {
				if(CActor.isCollide(m_hero.m_collisionBox, m_collisionBox)) {
					m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
				}
			} else if(m_actionID == 1) {
				// After the cooldown it attacks if in range; if out of range it chases or leaps
				// when it detects the hero, has distance to close and has floor, and otherwise
				// goes idle.
				if(--m_attackIdleCount < 0){
					if(!m_canAttack){
						if(m_canDetect && m_canChasing && m_canGo) {
							if (m_Parameters[3] == 1)
							{
								setAction(39);
							}
							else 
							{
								setFlag(1, m_isLeftToHero);
								setAction(2, 2);
							}
						} else {
							setAction(0, 0);
						}
					} else {
						setFlag(1, m_isLeftToHero);
						setAction(3, 3);
					}
				}
			} else if(m_actionID == 4) {
				if(testFlag(16)) {
					setFlag(1, m_isLeftToHero);
					setAction(0, 0);
				}
			} else if(m_actionID == 5) {
				if(testFlag(16)) {
					setFlag(1, !m_isLeftToHero);
					setAction(6, 6);
					// Action 5 continues into the throw with 8 push frames, while a front throw
					// set by setThrowWereWolf uses 5.
					m_throwCount = 8;
				}
			} else if(m_actionID == 6) {
				// Landing after a throw costs the hero's attack point in HP and leads to the
				// getting-up action or death.
				if(m_canStand && m_throwCount <= 0) {
					setHurt(m_hero.getAttackPoint());
					if(IsAlive()) {
						setAction(10, 10);
					}else{
						CGame.PlaySound(6);
						setAction(7, 7);
					}
				}
			} else if(m_actionID == 10) {
				m_hero.ClearThrownActor(this);
				if(testFlag(16)) {
					setAction(0, 0);
				}
			} else if(m_actionID == 7
					|| m_actionID == 14) {
				m_hero.ClearThrownActor(this);
				if(testFlag(16)) {
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
					m_hero.addScore(this);
				}
			} else if(m_actionID == 20) {
				if(testFlag(16)) {
					setAction(21);
					m_hero.ClearThrownActor(this);
				}
			} else if(m_actionID == 26) {
				if(testFlag(16)) {
					setAction(21);
				}
			} else if(m_actionID == 23) {
				// The tossed body flies at 4608 against its facing with flag 4096 set. In action
				// 24 it strikes other enemies for ten frames (counter 0 to 9) before moving to 25.
				if(testFlag(16)) {
					setAction(24);
					m_vX = testFlag(1) ? -4608 : 4608;
					m_waitTime = 0;
					setFlag(4096, true);
				}
			} else if(m_actionID == 24) {
				attackOtherEnemyWhenThrowFly();
				if(m_waitTime++ > 8) {
					m_waitTime = 0;
					setAction(25);
				}
			} else if(m_actionID == 22
					|| m_actionID == 27
					|| m_actionID == 25){
				m_hero.ClearThrownActor(this);
				if(testFlag(16)) {
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
					m_hero.addScore(this);
				}
			} else if(m_actionID == 15) {
				if(testFlag(16)) {
					setAction(16);
				}
			} else if(m_actionID == 17) {
				if(testFlag(16)) {
					setAction(16);
				}
			} else if(m_actionID == 19) {
				if (testFlag(16)) {
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
					m_hero.addScore(this);
					// If the hero is still in action 103, 104 or 105 when this death ends, it is
					// returned to action 0.
					if(m_hero.m_actionID == 103
							|| m_hero.m_actionID == 104
							|| m_hero.m_actionID == 105) {
						m_hero.setAction(0);
					}
				}
			}
		
		} else {
			// Idle logic: attack in range; the leaping variant always winds up; otherwise chase
			// beyond the chase range, or step in after more than 3 waiting frames.
			if(m_canDetect){
				if(m_canAttack){
					setFlag(1, m_isLeftToHero);
					setAction(3, 3);
				}else if (m_Parameters[3] == 1)
				{
					setAction(39);
				}
				else if(m_canChasing){
					if(m_canGo){
						setFlag(1, m_isLeftToHero);
						setAction(2, 2);
					}
				}else{
					m_waitCount++;
					if(m_waitCount > 3 && m_canGo){
						setFlag(1, m_isLeftToHero);
						setAction(2, 2);
					}
				}
			}
		}
	}
	
	/**
	 * Places the werewolf 8 pixels beyond the edge of the hero's box on the side the hero faces.
	 * Example: hero with flag 1, hero box left 200, own box right 210 gives dx = -18, so the right
	 * edge ends at 192. m_isThownToLeft takes the side last computed by
	 * calcHorizontalPositionToHero.
	 */
	void setThrowWereWolf(boolean isThrownFront){
		if(isThrownFront) {
			setAction(6, 6);
			m_throwCount = 5;
			setFlag(1, m_hero.testFlag(1));
		} else {
			setAction(5, 5);
		}
		getCollisionBox();
		if(m_hero.testFlag(1)) {
			int dx = m_hero.m_collisionBox[0] - m_collisionBox[2] - 8;
			setMapPosition(m_mapX + dx, m_mapY);
			setFlag(1, true);
		} else {
			int dx = 8 - (m_collisionBox[0] - m_hero.m_collisionBox[2]);
			setMapPosition(m_mapX + dx, m_mapY);
			setFlag(1, false);
		}
		m_isThrownFront = isThrownFront;
		m_isThownToLeft = m_isLeftToHero;
	}
	
	void initWerewolf() {
		m_hp = m_Parameters[0];
		m_offset = m_Parameters[1];
		m_waitTime = 0;
		m_chasingRange = 72;
		m_attackRange = 16;
		m_backOffRange = 0;
		// A werewolf with at least 50 HP that also uses the leaping variant hits for 5; every
		// other werewolf hits for 4.
		if (m_hp >= 50 && m_Parameters[3] == 1)
		{
			m_attackPoint = 5;
		}
		else 
		{
			m_attackPoint = 4;
		}
		
	}
	
	private boolean isWerewolfBackClimb() {
		if(m_actionID >= 28
				&& m_actionID <= 38) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Back-climb fight. The werewolf approaches in steps of 768 on each axis while 20 to 120
	 * pixels away (5120 and 30720 in real units) and outside the active box, attacks after 31
	 * frames close by, and falls when killed. It returns to action 28 when the hero stops
	 * back-climbing.
	 */
	void updateWerewolfBackClimb() {
		int hurt = getAttackedHurt();
		clearAttackedInfo();
		if(hurt > 0
			&& m_actionID != 31
			&& m_actionID != 32
			&& m_actionID != 33
			&& m_actionID != 34
			&& m_actionID != 38
			&& m_actionID != 35
			&& m_actionID != 36
			&& m_actionID != 37
			) {
			setHurt(hurt);
			if(IsAlive()) {
				setAction(31);
			} else {
				setAction(32);
				m_aY = 1792;
			}
		}
		
		// Unless hurt or dying, the werewolf returns to the hold action 28 once the hero stops
		// back-climbing.
		if (!m_hero.isHeroBackClimbing() && m_actionID != 28
				&& m_actionID != 31
				&& m_actionID != 32
				&& m_actionID != 33
				&& m_actionID != 34
				&& m_actionID != 38) {
			setAction(28);
		}
		
		if (IsAlive() && m_actionID != 35
				&& m_actionID != 36
				&& m_actionID != 37) {
			setFaceTo(m_hero);
		}
		
		switch(m_actionID) {
			case 28: {
				if (!m_hero.isHeroBackClimbing()) {
					break;
				}
				int fdx = m_realX - m_hero.m_realX;
				int fdy = m_realY - m_hero.m_realY;
				int fdl = CGame.getDistance(fdx, fdy);
				getActiveBox();
				// Beyond 120 pixels it stays in 28 without moving or counting toward an attack.
				if(fdl > 5120
					&& !CActor.isCollide(m_hero.m_collisionBox, m_activeZoneBox)){
					if(fdl < 30720 && fdl > 5120){
						setAction(29);
						if(fdx != 0){
							m_vX = fdx > 0 ? -768 : 768;
						}
						if(fdy != 0){
							m_vY = fdy > 0 ? -768 : 768;
						}
					}
					break;
				}
				if(m_waitTime ++ > 30){
					m_waitTime = 0;
					setAction(30);
				}
				break;
			}
			case 29:
				if(testFlag(16)) {
					setAction(28);
				}
				break;
			case 30:
				if(m_hero.canBeAttackedBy(this)) {
					m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
				}
				if(testFlag(16)) {
					setAction(28);
				}
				break;
			case 31:
				if(testFlag(16)) {
					setAction(28);
				}
				break;
			case 32:
			case 33:
			case 34:
			case 38:
				// A dying climber is removed when its animation reaches flag 16 or when it lands.
				if(testFlag(16)
					 || m_canStand) {
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
					m_hero.addScore(this);
				}
				break;
			default:
				break;
		}		
	}
	
	/**
	 * Deals 10 damage to each other werewolf, Frisian or skeleton whose stored collision box
	 * overlaps this one; the side argument is true when this actor is left of the target.
	 */
	void attackOtherEnemyWhenThrowFly() {
		getCollisionBox();
		CActor actor;
		for(int i = 0; i < s_EnemyActorCount; ++i){
			actor = s_EnemyActor[i];
			if((actor.m_classID == 2 || actor.m_classID == 44 || actor.m_classID == 19)
					&& actor != this && CActor.isCollide(m_collisionBox, actor.m_collisionBox)){
				actor.setAttacked(10, (m_realX - actor.m_realX < 0));
			}
		}
	}
	
	/**
	 * Skeleton AI. Both cooldown counters drop every frame and may go negative; a throw needs
	 * m_attackIdleCount below 0. Facing follows the hero except while the hero holds it for a
	 * finishing move or it is in action 13 or 14.
	 */
	void updateSkeletonAI() {
		
		calcHorizontalPositionToHero();
		// Damage is skipped in the finishing actions, and handleSkeletonHurt is what reads and
		// clears the hurt, so hits in those actions stay pending.
		if(m_actionID != 11
			&& m_actionID != 12
			&& m_actionID != 17
			&& m_actionID != 18
			&& m_actionID != 13
			&& m_actionID != 14){
			handleSkeletonHurt();
		}
		checkAvailableAction();
		m_attackIdleCount--;
		m_waitCount--;
		
		if(CHero.s_actorToBeBeviolentlyKilled != this) {
			if (m_actionID != 13
					&& m_actionID != 14) {
				setFlag(1, m_isLeftToHero);
			}
		}
		if(IsAlive() && canSeeHero() && m_actionID != 7) {
			SetAsHeroCombatActor();
		}
		if(m_actionID == 10){
			if(CActor.isCollide(m_hero.m_collisionBox, m_collisionBox)){
				m_hero.setAttacked(getAttackPoint(), m_isLeftToHero);
			}
		}else if(m_actionID == 8){
			if(m_canAttack){
				setAction(9);
			}
		}else if(m_actionID == 9){
			if(testFlag(16)){
				setAction(0);
			}
		}else if(m_actionID == 0){
			// Later setAction calls override earlier ones: back-off beats chasing, which beats the
			// throw. Example: at a gap of 30 with the cooldown expired, the throw is chosen, then
			// backing off (range 36) replaces it, yet the 30-frame cooldown has already restarted.
			if(m_canDetect)
			{
				if(m_canAttack && m_attackIdleCount < 0)
				{
					m_attackIdleCount = 30;
					setAction(3);
				}
				if(m_canChasing && m_canGo)
				{
					setAction(1);
				}
				if(m_canBackOff && m_canBackUp)
				{
					setAction(2);
				}
			}
		}else if(m_actionID == 1){
			if(!m_canChasing || !m_canGo)
			{
				setAction(0);
			}
		}else if(m_actionID == 2){
			if(!m_canBackOff || !m_canBackUp)
			{
				setAction(0);
			}
		}else if(m_actionID == 5){
			if(testFlag(16))
			{
				setAction(0);
			}
		}else if(m_actionID == 6){
			if(testFlag(16))
			{
				m_actorStatus = 4;
				setFlag(4096, true);
				setFlag(64, false);
				m_hero.addScore(this);
			}
		}else if(m_actionID == 3){
			// The weapon is thrown at the end of the wind-up, 12 pixels forward and 42 up, its
			// kind taken from m_Parameters[4].
			if(testFlag(16)) {
				int dx = testFlag(1) ? -12 : 12;
				short type = m_Parameters[4];
				ThrowWeapon(type, getWeaponClassIDByType(type), dx, -42);
				setAction(4);
			}
		}else if(m_actionID == 4){
			if(testFlag(16)) {
				setAction(0);
			}
		}else if(m_actionID == 11){
			if(testFlag(16)) {
				setAction(12);
				m_hero.ClearThrownActor(this);
			}
		}else if(m_actionID == 17){
			if(testFlag(16)) {
				setAction(12);
			}
		}else if(m_actionID == 13){
			// Same toss as the werewolf: speed 4608, flag 4096, and ten frames of strikes on other
			// enemies in action 15.
			if(testFlag(16)) {
				setAction(15);
				m_vX = testFlag(1) ? -4608 : 4608;
				m_waitTime = 0;
				setFlag(4096, true);
			}
		}else if(m_actionID == 15){
			attackOtherEnemyWhenThrowFly();
			if(m_waitTime ++ > 8){
				m_waitTime = 0;
				setAction(16);
			}
		}else if(m_actionID == 14
			|| m_actionID == 18
			|| m_actionID == 16) {
			m_hero.ClearThrownActor(this);
			if(testFlag(16)){
				m_actorStatus = 4;
				setFlag(4096, true);
				setFlag(64, false);
				m_hero.addScore(this);
			}
		}
	}
	
	void initSkeleton(){
		m_hp = m_Parameters[0];
		m_offset = m_Parameters[1];
		m_chasingRange = 81;
		m_attackRange = 80;
		m_backOffRange = 36;
		m_attackPoint = 4;
		// Skeletons that throw type 2 are drawn with palette 1.
		if(m_Parameters[4] == 2){
			m_Palette = 1;
		}
	}
	
	/**
	 * Skeleton velocities: walk 896 by flag 1, back off 768 by flag 2048, hit recoil 256 only when
	 * backing off is possible. Slopes get a downward 1536; gravity is 1024 off the ground and 0 on
	 * it.
	 */
	void updateSkeletonPosition(){
		checkAvailableAction();
		if(m_actionID == 1){
			m_vX = testFlag(1) ? 896 : -896;
			if(m_isOnslope) {
				m_vY = 1536;
			} else {
				m_vY = 0;
			}
		}else if(m_actionID == 5){
			if(m_canBackOff && m_canBackUp) {
				m_vX = testFlag(2048) ? 256 : -256;
			}
			if(m_isOnslope) {
				m_vY = 1536;
			} else {
				m_vY = 0;
			}
		}else if(m_actionID == 2){
			m_vX = testFlag(2048) ? 768 : -768;
			if(m_isOnslope) {
				m_vY = 1536;
			} else {
				m_vY = 0;
			}
		}else{
			m_vX = 0;
			m_vY = 0;
			m_aX = 0;
			m_aY = 0;
		}
		if(!m_canStand){
			m_aY = 1024;
		}else{
			m_aY = 0;
		}
		limitPosition();
	}
	
	/**
	 * Reads and clears pending damage; in actions 5 to 8 the damage is dropped. A kill goes to a
	 * finishing move when the hero offers a type, otherwise to death action 6 with the sound.
	 */
	void handleSkeletonHurt(){
		int hurt = getAttackedHurt();
		clearAttackedInfo();
		if(hurt <= 0){
			return;
		}
		boolean ignoreHurt = false;
		if(m_actionID == 5
			|| m_actionID == 6
			|| m_actionID == 7
			|| m_actionID == 8){
			ignoreHurt = true;
		}
		if(!ignoreHurt){
			setHurt(hurt);
			if(IsAlive()){
				setAction(5);
			} else{
				int type = m_hero.canViolentlyKill(this);
				if(type != 0){
					setViolentlyBeKilled(type);
				}else{
					CGame.PlaySound(6);
					setAction(6);
				}
			}
		}
	}

	
	/**
	 * HP comes from m_Parameters[4], the shared aim point is reset to -1, and the body is moved
	 * down to the floor.
	 */
	void initGrendel(){
		m_hp = m_Parameters[4];
		m_attackPoint = 3;
		m_waitTime = 0;
		m_waitCount = 0;
		s_grendel_aim_point = -1;
		shiftToFloor();
	}
	
	/**
	 * Throws when a throw actor index is set, the vertical gap exceeds 40 and the target is not in
	 * action 8; otherwise it fights up close.
	 */
	private int getGrendelAttackMode(CActor actor){
		int fdy = Math.abs(m_mapY - actor.m_mapY);
		if(m_Parameters[0] != -1 && fdy > 40 
				&& actor.m_actionID != 8) {
			return GRENDEL_ATTACK_MODE_THROW;
		} else {
			return GRENDEL_ATTACK_MODE_NORMAL;
		}
	}
	
	/**
	 * Counts the set entries among m_Parameters[1..3] and then draws from the first c slots, so
	 * set ids are expected to come first. Returns -1 when all three are -1.
	 */
	private int getGrendelAimPoint(){
		int i, c = 0, j = 0;
		for(i = 0; i < 3; ++i){
			if(m_Parameters[1 + i] != -1){
				c++;
			}
		}
		if(c == 0){
			return -1;
		}
		j = CGame.Random(0, c - 1);
		return m_Parameters[1 + j];
	}
	
	/**
	 * With no aim, it is a straight hop with vY -1536 and gravity 1792. With an aim, X speed is
	 * 3840, n = (fdx + 256) / vX frames, and vY = (abs(fdy) + 256) / n toward the target. Example:
	 * target 150 pixels right and 60 up gives fdx 38400, n 10 and vY -1561.
	 */
	private void setGrendelJumpSpeed(int aimPoint){
		if(aimPoint == -1){
			m_aY = 1792;
			m_vY = -1536;
		}else{
			CActor actor = CActor.s_actors[aimPoint];
			int fdx = (actor.m_mapX - m_mapX) << 8;
			int fdy = (actor.m_mapY - m_mapY) << 8;
			m_vX = fdx > 0 ? 3840 : -3840;
			int n = (fdx + 256) / m_vX;
			if(n <= 0){
				n = 1;
			}
			m_vY = (Math.abs(fdy) + 256) / n;
			m_vY = (fdy > 0) ? m_vY : -m_vY;
			setFaceTo(actor);
		}
	}
	
	/**
	 * Grendel AI. m_Parameters[6] equal to 1 freezes it entirely. Hurt is halved on difficulty 2
	 * or higher, rounding up (7 becomes 4). m_waitCount gathers the damage that later triggers the
	 * jump sequence.
	 */
	void updateGrendelAI(){
		if (m_Parameters[6] == 1)
		{
			return;
		}
		calcHorizontalPositionToHero();
		if(IsAlive() && canSeeHero()) {
			SetAsHeroCombatActor();
		}
		int hurt = getAttackedHurt();
		if(CGame.s_difficult >= 2)
		{
			hurt = hurt - (hurt >> 1);
		}
		clearAttackedInfo();
		if(hurt > 0
			&& m_hp > 0
			&& m_actionID != 9
			&& m_actionID != 4
			&& m_actionID != 5
			&& m_actionID != 14
			&& m_actionID != 13
			&& m_actionID != 21
			&& m_actionID != 22
			&& m_actionID != 12
			&& m_actionID != 20
			&& m_actionID != 6
			&& m_actionID != 7
			&& m_actionID != 8
			){
			setHurt(hurt);
			if(IsAlive()){
				// A hit does not interrupt a grab, where this actor is the hero's action actor,
				// but it still counts toward the accumulated damage.
				if(CHero.s_actionActor != this){
					setAction(9);
				}
				m_waitCount += hurt;
			}else{
				CGame.clearBossHpBar();
				m_waitCount = 0;
				// When m_Parameters[7] is 1, the death goes through action 12, which sends it
				// running left at -5120 and removes it after 11 frames in action 1.
				if (m_Parameters[7] == 1)
				{ 
					setAction(12);
				}
				else
				{
					setAction(14);
				}
				m_hero.addScore(this);
				if(CHero.s_actionActor == this){
					m_hero.setAction(6);
					CHero.s_actionActor = null;
				}
			}	
		}
		CActor hero = m_hero;
		switch(m_actionID){
		case 0:
			int attackMode = getGrendelAttackMode(hero);
			if(attackMode == GRENDEL_ATTACK_MODE_NORMAL){
				if(Math.abs(m_mapX - hero.m_mapX) > 70){
					if(m_canRun) {
						// It runs at 2048 only when more than 70 pixels away, m_canRun is set and
						// it is not perched on an aim point. Close up, it attacks after 18 frames.
						if(s_grendel_aim_point == -1){
							setAction(1);
							setFaceTo(hero);
							m_vX = testFlag(1) ? -2048 : 2048;
						}
					}
				}else{
					if(m_waitTime++ > 17){
						m_waitTime = 0;
						setAction(20);
						setFaceTo(hero);
					}
				}
			} else {
				// In throw mode it throws after 21 frames in action 0.
				if(m_waitTime++ > 20){ 
					m_waitTime = 0;
					setAction(10);
					setFaceTo(hero);
				}
			}
			break;
		case 1: {
			if(!IsAlive()){
				super.updatePosition();
				if(++m_waitTime > 10){
					m_waitTime = 0;
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
				}
				break;
			}
			int fdx = m_mapX - hero.m_mapX;
			super.updatePosition();
			if(Math.abs(fdx) <= 70){
				setAction(0);
			}
			break;
		}
		case 4:
		case 5:
			if(m_hero.canBeAttackedBy(this)){
				int attackPoint = getAttackPoint();
				// Action 5 doubles the attack point; both actions hurt the hero on every allowed
				// frame.
				if(m_actionID == 5){
					attackPoint = attackPoint << 1;
				}
				m_hero.setAttacked(attackPoint, m_isLeftToHero);
			}
			if(testFlag(16)){
				setAction(0);
			}
			break;
		case 6:
			if(testFlag(16)){
				setAction(7);
				setGrendelJumpSpeed(s_grendel_aim_point);
			}
			break;
		case 7:
			setFlag(8192, true);
			// Toward an aim point each axis is zeroed once within one step of the target. When
			// both are zero, Grendel snaps onto the aim actor and lands.
			if(s_grendel_aim_point != -1){
				setRealPosition(m_realX + m_vX, m_realY + m_vY);
				getCollisionBox();
				CActor actor = CActor.s_actors[s_grendel_aim_point];
				int fdx = Math.abs(m_realX - actor.m_realX);
				int fdy = Math.abs(m_realY - actor.m_realY);
				if(fdx <= Math.abs(m_vX)){
					m_vX = 0;
				}
				if(fdy <= Math.abs(m_vY)){
					m_vY = 0;
				}
				if(m_vX == 0 && m_vY == 0){
					setAction(8);
					setRealPosition(actor.m_realX, actor.m_realY);
				}
			}else{
				// A free hop falls under gravity; once the floor is closer than one step, it lands
				// 256 real units (one pixel) above the floor.
				m_vY += m_aY;
				setRealPosition(m_realX, m_realY + m_vY);
				int dy = computeVDisToFloor() << 8;
				if(dy < Math.abs(m_vY)){
					setRealPosition(m_realX, m_realY + dy - 256);
					setAction(8);
				}
			}
			break;
		case 8:
			if(testFlag(16)){
				setAction(0);
			}
			break;
		case 9:
			if(testFlag(16)) {
				// After a flinch, HP that has fallen exactly a multiple of m_Parameters[5] below
				// m_Parameters[4] starts the 21, 22, 13 sequence. Example: 100 and 25 trigger at
				// 75 or 50 but not at 74. m_Parameters[5] is a divisor and must not be 0.
				short hp1 = m_Parameters[4];
				short hp2 = m_Parameters[5];
				if(m_hp < hp1 && (hp1 - m_hp) % hp2 == 0) {
					m_waitTime = 0;
					setAction(21);
					break;
				} 
				// Damage accumulated beyond a random 50 to 80 leads to the jump choice in action
				// 12 and resets the sum.
				if(m_waitCount > CGame.Random(50, 80)) {
					m_waitCount = 0;
					setAction(12);
				} else{
					setAction(0);
				}
			}
			break;
		case 10:
			if(testFlag(16)) {
				setAction(0);
				// Activates the actor at index m_Parameters[0] 50 pixels forward and 80 up, with a
				// tenth of the gap to the hero as its velocity, so it reaches the hero's position
				// in 10 frames.
				short m = m_Parameters[0];
				CActor.s_actors[m].setFlag(2, false);
				CActor.s_actors[m].setFlag(64, true);
				CActor.s_actors[m].m_actorStatus = 1;
				int dx = testFlag(1) ? -50 : 50;
				CActor.s_actors[m].setMapPosition(m_mapX + dx, m_mapY - 80);
				int fdx = CActor.m_hero.m_realX - CActor.s_actors[m].m_realX;
				int fdy = CActor.m_hero.m_realY - CActor.s_actors[m].m_realY;
				CActor.s_actors[m].m_vX = (fdx / 10);
				CActor.s_actors[m].m_vY = (fdy / 10);
			}
			break;
		case 12:
			if(testFlag(16)) {
				if (m_Parameters[7] == 1 && m_hp <= 0) 
				{
					setAction(1);
					m_vX = -5120;
					setFlag(1, true);
					CHero.s_blockActor = null;
					m_waitTime = 0;
					
				}
				else 
				{
					// With an aim already set, the next jump clears it and hops in place, so
					// Grendel leaves its perch. Otherwise it picks an aim and jumps there on draws
					// 0 to 6 of 0 to 9, and attacks with action 5 on the rest or when no aim
					// exists.
					if(s_grendel_aim_point != -1) {
						setAction(6);
						s_grendel_aim_point = -1;
					} else {
						s_grendel_aim_point = getGrendelAimPoint();
						if(s_grendel_aim_point != -1) {
							int rand = CGame.Random(0, 9);
							if(rand < 7) {
								setAction(6);
							} else {
								s_grendel_aim_point = -1;
								setAction(5);
							}
						} else {
							setAction(5);
						}
					}
				}
			}
			break;
		case 13:
			// A 36-frame window in which the key mask and the hero inside the active box start a
			// grab with hero action 75, pinned to this actor's position.
			if(m_waitTime++ > 35) {
				m_waitTime = 0;
				setAction(0);
			} else {
				if(CGame.IsKeyPressed(262656)) {
					getActiveBox();
					if(m_hero.m_hp > 0 && m_hero.isTriggeredByHero(m_activeZoneBox, true)) {
						m_waitTime = 0;
						m_hero.setAction(75);
						m_hero.setMapPosition(m_mapX, m_mapY);
						m_hero.setFlag(1, testFlag(1));
						setAction(15);
						CHero.s_actionActor = this;
					}
				}
			}
			break;
		case 14:
			if(testFlag(16)) {
				setFlag(64, false);
				setFlag(4096, true);
			}
			break;
		case 15:
			if(testFlag(16)) {
				setAction(16);
			}
			break;
		case 16:
			// The grab holds 51 frames in 16 and 31 in 17, then 19 throws the hero for 10 damage;
			// if the action actor slot is cleared first, Grendel returns to action 0.
			if(m_waitTime++ > 50) {
				m_waitTime = 0;
				setAction(17);
			} else {
				if(CHero.s_actionActor == null) {
					setAction(0);
				}
			}
			break;
		case 17:
			if(m_waitTime++ > 30) {
				m_waitTime = 0;
				setAction(19);
				m_hero.setAction(78);
			} else {
				if(CHero.s_actionActor == null) {
					setAction(0);
				}
			}
			break;
		case 18:
			m_waitTime++;
			if(testFlag(16)) {
				// Action 18 returns to whatever action came before it.
				setAction(m_prevActionID);
			}
			break;
		case 19:
			m_hero.setMapPosition(m_mapX, m_mapY);
			if(testFlag(16)) {
				setAction(0);
				m_hero.setAttacked(10, testFlag(1));
			}
			break;
		case 20:
			if(testFlag(16)) {
				setAction(4);
			}
			break;
		case 21:
			if(testFlag(16)) {
				setAction(22);
			}
			break;
		case 22:
			if(m_hero.canBeAttackedBy(this)){
				int attackPoint = getAttackPoint();
				m_hero.setAttacked(attackPoint, m_isLeftToHero);
			}
			if(testFlag(16)) {
				setAction(13);
			}
			break;
		default:
			break;
		}
	}
	
	void initSerpentBody(boolean isInMapString){
		// The timer length comes from m_Parameters[0]; HP is set to 10000.
		m_waitTime = m_Parameters[0];
		m_vX = 0;
		m_attackIdleCount = 50;
		m_hp = 10000;
	}
	
	void updateSerpentBodyAI(){

		m_waitTime--;
		m_attackIdleCount--;
		// The first touch while no platform is held makes this body the hero's action and platform
		// actor. It starts drifting at 768, puts the hero on board facing against it, saves the
		// current map Y as its resting height and creates the class 36 companion the first time.
		if(CHero.s_platformActor == null && m_hero.m_actionID != 116) {
			if(CActor.isCollide(m_collisionBox, m_hero.m_collisionBox)){
				CHero.s_actionActor = this;
				CHero.s_platformActor = this;

				m_vX = testFlag(1) ? 768 : -768;
				m_hero.setActionWithCollision(113, 2, 3);
				m_hero.setRealPosition(m_realX, m_hero.m_realY);
				m_hero.setFlag(1, !testFlag(1));
				m_hero.setFlag(1024, true);
				m_hero.m_waitTime = CGame.Random(30, 50);
				// The hero's random 30 to 50 frame timer is also copied into m_weaponType.
				m_hero.m_weaponType = m_hero.m_waitTime;
				
				m_hero.createIndicator(9);
				
				m_waitTime = m_Parameters[0];
				m_waitCount = m_mapY;
				if(m_weaponID == -1) {
					m_weaponID = clone(36, m_mapX, m_mapY + 40, 0, 4);
				}
			}
		}
		if(m_actionID == 19 && CHero.s_actionActor == this) {
			// When the timer runs out, the body sinks at 768 per frame.
			if(m_waitTime < 0) {
				m_vY = 768;
			}
			if(m_attackIdleCount < 0 && CActor.s_actors[m_weaponID].m_actionID == 5) {
				CActor.s_actors[m_weaponID].setAction(4);
			}
			
			int hurt = getAttackedHurt();
			clearAttackedInfo();
			// A hit pops the body up with vY -2560, keeps its drift plus 256 more, restarts the
			// sink timer and sets the companion to action 5.
			if(hurt > 0) {
				setHurt(hurt);
				setFlag(128, true);
				setAction(20);
				m_vX += testFlag(1) ? 256 : -256;
				m_vY = -2560;
				m_waitTime = m_Parameters[0];
				CActor.s_actors[m_weaponID].setAction(5);
			}
		} else if(m_actionID == 20) {
			if(testFlag(16)) {
				setFlag(128, true);
				setAction(19);
			}
		}
		
		if(m_hero.testFlag(1024)) {
			m_hero.updateOnSerpentAI();
		}
	}
	
	/**
	 * Moves by velocity, but rising stops at the saved resting height (m_waitCount << 8). While
	 * carrying the hero in the listed actions, it drags the hero along by vX and keeps the hero's
	 * box bottom on its own top. Example: top 300, hero bottom 310 and hero map Y 305 give Y 295.
	 */
	void updateSerpentBodyPosition(){
		if(m_mapY <= m_waitCount && m_vY < 0) {
			setRealPosition(m_realX, m_waitCount << 8);
			m_vY = 0;
		}
		setRealPosition(m_realX + m_vX, m_realY + m_vY);
		if(CHero.s_actionActor == this){
			if(m_hero.m_actionID == 0 
					|| m_hero.m_actionID == 4
					|| m_hero.m_actionID == 23
					|| m_hero.m_actionID == 1
					|| m_hero.m_actionID == 2
					|| m_hero.m_actionID == 3
					|| m_hero.m_actionID == 11
					|| m_hero.m_actionID == 12
					|| m_hero.m_actionID == 113
					|| m_hero.m_actionID == 114
					|| m_hero.m_actionID == 115
					|| m_hero.m_actionID == 116) {
				getCollisionBox();
				int fy = ((m_collisionBox[1] - m_hero.m_collisionBox[3] + m_hero.m_mapY) << 8);
				if (m_hero.m_actionID == 116)
				{
					// In hero action 116 the hero follows its own vertical velocity and gravity
					// instead of being pinned to the top.
					m_hero.m_vY += m_hero.m_aY ;
					m_hero.setRealPosition(m_hero.m_realX + m_vX, m_hero.m_realY + m_hero.m_vY);
				}
				else 
				{
					m_hero.setRealPosition(m_hero.m_realX + m_vX, fy);
				}
				
				if(CHero.s_decorationID != -1) {
					// The decoration sits 30 pixels (7680 / 256) to the side the hero faces and 40
					// pixels above the hero box top.
					int dx = 0x1E00;
					if(m_hero.testFlag(1)) {
						dx = -dx;
					}
					CActor.s_actors[CHero.s_decorationID].setRealPosition(m_hero.m_realX + dx, (m_hero.m_collisionBox[1] - 40) << 8);
				}
				CActor.s_actors[m_weaponID].setRealPosition(m_realX, CActor.s_actors[m_weaponID].m_realY);	
			}
		}
	}
	
	void initSerpent(){
		m_waitTime = 0;
		// HP comes from m_Parameters[2].
		m_hp = m_Parameters[2];
		setFlag(512,false);
	}
	
	void serpentBeAttacked() {
		int hurt = getAttackedHurt();
		if(CGame.s_difficult >= 2)
		{
			hurt = hurt - (hurt >> 1);
		}
		clearAttackedInfo();
		// Only actions 7, 10 and 24 take damage. A hit turns 7 into 15 and 10 into 11 unless the
		// serpent holds the hero. A kill goes to action 16, sets flag 4096, clears flag 64 and
		// clears the boss bar.
		if(hurt > 0
				&& (m_actionID == 7
					|| m_actionID == 10
					|| m_actionID == 24)) {
			setHurt(hurt);
			if(m_hp > 0) {
				if(CHero.s_actionActor != this) {
					if(m_actionID == 7) {
						setAction(15);
					} else if(m_actionID == 10) {
						setAction(11);
					}
				}
			} else {
				m_waitTime = 0;
				setAction(16);
				setFlag(4096, true);
				setFlag(64, false);
				CGame.clearBossHpBar();
			}
		}
	}
	
	/**
	 * Serpent AI. m_Parameters[0] is the body actor index (negative for none) and m_Parameters[1]
	 * the mode; in actions from 7 up it claims a combat slot when touched or in view.
	 */
	void updateSerpentAI(){
		short bodyID = m_Parameters[0];
		short mode = m_Parameters[1];
		serpentBeAttacked();
		if(m_hp > 0 && m_actionID >= 7) {
			if(CActor.isCollide(m_collisionBox, m_hero.m_collisionBox) || canSeeHero()) {
				SetAsHeroCombatActor();
			}
		}
		switch(m_actionID){
		case 0:
			// While the body lives and the hero is in its active box, the third qualifying frame
			// starts action 2 and deals 1 damage to the body. With no living body it moves to
			// action 3, which ends in status 4.
			if(bodyID >= 0 && CActor.s_actors[bodyID].m_hp > 0) {
				CActor.s_actors[bodyID].getActiveBox();
				if(m_hero.isTriggeredByHero(CActor.s_actors[bodyID].m_activeZoneBox, true)) {
					if(m_waitTime ++ > 1) {
						m_waitTime = 0;
						setAction(2);
						CActor.s_actors[bodyID].setAttacked(1, false);
					}
				}
			}else{
				setAction(3);
			}
			break;
		case 1:
			if(testFlag(16)){
				setAction(0);
			}
			break;
		case 2:
			if(testFlag(16)){
				CHero.m_cameraShakingTimer = 5;
				setAction(0);
			}
			break;
		case 3:
			if(testFlag(16)){
				m_actorStatus = 4;
			}
			break;
		case 4:
			if(bodyID < 0) {
				break;
			}
			// A class 40 body only starts action 1. Otherwise the trigger sets flag 256, shakes
			// the camera and spawns a companion; 26 frames later the serpent leaps toward the body
			// and replaces the companion.
			if(CActor.s_actors[bodyID].m_classID == 40){
				if(m_hero.isTriggeredByHero(CActor.s_actors[bodyID].m_activeZoneBox, true)) {
					setAction(1);
				}
			}else{
				if(!testFlag(256)){
					CActor.s_actors[bodyID].getActiveBox();
					if(m_hero.isTriggeredByHero(CActor.s_actors[bodyID].m_activeZoneBox, true)){
						setFlag(256, true);
						CHero.m_cameraShakingTimer = 15;
						m_weaponID = clone(36, m_mapX, m_mapY, 0, 2);
					}
				}
				if(testFlag(256)){
					if(m_waitTime ++ > 25){
						setFlag(256, false);
						m_waitTime = 0;
						setAction(5);
						m_vX = (m_realX > CActor.s_actors[bodyID].m_realX) ? -4096 : 4096;
						m_vY = -5120;
						m_aY = 1792;
						if(m_weaponID >= 0){
							CActor.s_actors[m_weaponID].m_actorStatus = 4;
							m_weaponID = -1;
						}
						m_weaponID = clone(36, m_mapX, m_mapY, 0, 3);
					}
				}
			}
			break;
		case 5:
			// The leap applies velocity before gravity and hits the hero for 10.
			setRealPosition(m_realX + m_vX, m_realY + m_vY);
			m_vY += m_aY;
			if(m_hero.canBeAttackedBy(this)){
				m_hero.setAttacked(10, false);
			}
			if(testFlag(16)){
				if(bodyID == -1){
					m_actorStatus = 4;
				}else{
					setFlag(1, !testFlag(1));
					setAction(4);
					// On landing it is mirrored around the body X and placed at Y m_Parameters[4]:
					// dx = m_Parameters[3] * 256 - bodyX. Example: body at 1000 pixels and
					// m_Parameters[3] 1100 give dx 100, so a serpent to the right lands at 900.
					int dx = (m_Parameters[3] << 8) - CActor.s_actors[bodyID].m_realX;
					setRealPosition((m_realX > CActor.s_actors[bodyID].m_realX)
							? CActor.s_actors[bodyID].m_realX - dx : CActor.s_actors[bodyID].m_realX + dx,
							m_Parameters[4] << 8);
				}
				if(m_weaponID >= 0){
					CActor.s_actors[m_weaponID].m_actorStatus = 4;
					m_weaponID = -1;
				}
			}
			break;
		case 7:
			m_waitTime ++;
			// After 40 frames the decrement holds the counter at 41 until the hero enters the
			// active box, so the check repeats each frame.
			if(m_waitTime > 40){
				getActiveBox();
				if(m_hero.isTriggeredByHero(m_activeZoneBox, true)){
					m_waitTime = 0;
					setAction(8);
				}else{
					m_waitTime --;
				}
			}
			break;
		case 8:
			if(testFlag(16)){
				// Mode 0 always bites with action 9; any other mode blows with 17 on draws above
				// 40 of 0 to 100, otherwise bites.
				if (mode == 0)
				{
					setAction(9);
				}
				else 
				{
					int rate = CGame.Random(0, 100);
					if(rate > 40)
					{
						setAction(17);
					}					
					else
					{
						setAction(9);
					}
				}
			}
			break;
		case 9:
			// At the end of the bite a hit on a living, non-invincible hero grabs if the hero
			// faces it and stands, else deals 10; a miss rests in 10 with a shake. During the bite
			// only an airborne hero is hurt.
			if(testFlag(16)){
				getAttackBox();
				if(m_hero.m_hp > 0 && CHero.s_tickInvincible == 0 
						&& m_hero.isTriggeredByHero(m_attackBox, true)){
					if(m_hero.isFaceTo(this) && m_hero.m_canStand) {
						setAction(12);
						m_currStep = 0;
						setFlag(512, true);
						m_hero.setAction(111);
						m_hero.m_waitTime = 0;
						CHero.s_actionActor = this;
					} else {
						m_hero.setAttacked(10, (m_realX - m_hero.m_realX) < 0);
					}
				}else{
					setAction(10);
					CHero.m_cameraShakingTimer = 8;
				}
			}else{
				getAttackBox();
				if(m_hero.m_vY != 0 && m_hero.isTriggeredByHero(m_attackBox, true)){
					m_hero.setAttacked(10, (m_realX - m_hero.m_realX) < 0);
				}
			}
			break;
		case 10:
			m_waitTime ++;
			if(m_waitTime > 50){
				m_waitTime = 0;
				setAction(7);
			}
			break;
		case 11:
			m_waitTime ++;
			if(testFlag(16)){
				setAction(10);
				// Random(-3, 1) leaves the loop empty for draws of 0 or less, so only a draw of 1
				// throws a crystal.
				int rand = CGame.Random(-3, 1);
				for(int i = 0; i < rand; ++i){
					jumpOutCrystal(i << 1, -110, 0);
				}
			}
			break;
		case 13:
			if(testFlag(16)){
				setAction(7);
			}
			break;
		case 14:
			if(testFlag(16)){
				setAction(7);
			}
			break;
		case 15:
			m_waitTime ++;
			if(testFlag(16)){
				setAction(7);
				int rand = CGame.Random(-3, 1);
				for(int i = 0; i < rand; ++i){
					jumpOutCrystal(i << 1, -110, 0);
				}
			}
			break;
		case 17:
			if(testFlag(16)){
				// The blow pushes the hero toward the serpent's facing; after 31 frames it stops
				// and a decoration appears at a fixed offset for the next window.
				CHero.s_blowDir = testFlag(1)? 1 : -1;
				CHero.s_blowedTimer = 0;
				setAction(18);
			}
			break;
		case 18:
			if (++m_waitTime > 30) {
				m_waitTime = 0;
				setAction(22);
				m_hero.stopBlow();
				CHero.s_decorationID = clone(5, m_mapX - 124, m_mapY - 29, 
						0, 9);
			}
			break;
		case 22:
			m_waitTime ++ ;
			// For 61 frames the hero can counter by attacking while standing inside the active
			// box; either outcome removes the decoration.
			if (m_waitTime > 60) {
				m_waitTime = 0;
				setAction(7);
				
				if (CHero.s_decorationID != -1) {
					CActor.s_actors[CHero.s_decorationID].invalidateActor();
					CHero.s_decorationID = -1;
				}
			} else {
				if (m_hero.m_pressAttack && m_hero.m_canStand) {
					getActiveBox();
					if (m_hero.isTriggeredByHero(m_activeZoneBox, true)) {
						m_waitTime = 0;
						setFlag(512, true);
						setAction(23);
						m_hero.setAction(120);
						CHero.s_actionActor = this;
						
						if (CHero.s_decorationID != -1) {
							CActor.s_actors[CHero.s_decorationID].invalidateActor();
							CHero.s_decorationID = -1;
						}
					}
				}
			}
			break;
		case 24:
			if(testFlag(16)){
				clone(21, m_mapX - 70, m_mapY + 60, 7);
				setAction(7);
				CHero.m_cameraShakingTimer = 6;
				
				// The counter ends with an effect, a shake and 1 to 4 crystals spaced by i << 1.
				int rand = CGame.Random(1, 4);
				for(int i = 0; i < rand; ++i){
					jumpOutCrystal(i << 1, -110, 0);
				}
			}
			break;
		default:
			break;
		}
	}
	
	void drawSerpentResistBar(Graphics g, int x, int y){
		int leftHpPercent = 0;
		// m_currStep * 100 / 100 equals m_currStep, so m_currStep is used directly as the
		// percentage; the bar sits 60 pixels above the hero.
		leftHpPercent = (m_currStep * 100) / 100;
		x = m_hero.m_mapX - x;
		y = m_hero.m_mapY - y;
		x += 0;
		y -= 60;
		drawStatusBar(g, x, y, leftHpPercent, 16711680);
	}
	
	void initFrisianAI(boolean isInMapString){
		m_hp = m_Parameters[0];
		m_waitCount = 0;
		m_attackPoint = 5;
		m_destPosX = 0;
		m_destPosY = 0;
		// Frisians with under 70 HP use palette 0, the rest palette 1.
		if(m_hp < 70){
			m_Palette = 0;
		}else{
			m_Palette = 1;
		}
		short type = m_Parameters[1];
		setFrisianWait(type);
		setFlag(4096, false);
		// A type 3 Frisian placed from the map becomes the leader and spawns a class 21 clone kept
		// in m_weaponID, which its death removes.
		if(type == 3 && isInMapString){
			m_frisianLeader = this;
			m_weaponID = clone(21, m_hero.m_mapX, m_hero.m_mapY, 0, 11);
		}
	}
	
	void updateFrisianAI(){
		// m_waitTime falls every frame, which times the idle delay and the exact frame of each
		// shot.
		m_waitTime--;
		short type = m_Parameters[1];
		boolean b = canSeeHero();
		calcHorizontalPositionToHero();
		if(type != 0 && IsAlive() && b) {
			SetAsHeroCombatActor();
		}
		setFrisianDirection();
		checkAvailableAction();
		int hurt = getAttackedHurt();
		// Only the type 3 leader halves hurt on high difficulty.
		if(type == 3)
		{
			if(CGame.s_difficult >= 2)
			{
				hurt = hurt - (hurt >> 1);
			}
		}
		clearAttackedInfo();
		boolean needViolentlyKill = false;
		if(hurt >= m_Parameters[0]){
			needViolentlyKill = true;
		}
		if(hurt > 0){
			// A hit during a guarding action calls the hero's attackWhenGuard unless the hero is
			// using HO, smashing or in action 30. canFrisianGetHurt then decides whether the hit
			// lands.
			if((m_actionID == 24
				|| m_actionID == 21
				|| m_actionID == 23
				|| m_actionID == 22
				|| m_actionID == 33
				|| m_actionID == 27
				|| (m_actionID == 28 && m_currAFrame < 8))
				&&!m_hero.isUsingHO() && !m_hero.isSmashing() && m_hero.m_actionID != 30){
					m_hero.attackWhenGuard(this);
			}
			if(canFrisianGetHurt()){
				setHurt(hurt);
				// In action 13 the damage is taken but the reaction is skipped.
				if(m_actionID == 13) {
					return;
				}
				if(needViolentlyKill){
					CGame.PlaySound(6);
					setAction(18);
					m_vX = (m_mapX < m_hero.m_mapX) ? -3840 : 3840;
					m_vY = 1280;
					return;
				}
				if(IsAlive()){
					if(m_hero.isSmashing()) {
						setAction(31);
					} else {
						// Above half of maximum HP a hit causes a flinch; at or below half the
						// hero may finish it instead.
						if(m_hp >  m_Parameters[0] / 2) {
							setAction(4);
						} else {
							int type1 = m_hero.canViolentlyKill(this);
							if(type1 != 0){
								setViolentlyBeKilled(type1);
							} else{
								setAction(4);
							}
						}
					}
				} else{
					CGame.PlaySound(6);
					setAction(5);
				}
			}
		}
		// Contact damage runs every frame, except while the hero is catching and this Frisian is
		// flying in action 10; the side comes from flag 1.
		if(!m_hero.isCatching() || m_actionID != 10) {
			if(m_hero.canBeAttackedBy(this)){
				int attackPoint = getAttackPoint();
				m_hero.setAttacked(attackPoint, testFlag(1));
			}
		}
		// When flag 65536 is set during the flight, any other enemy touching the attack box takes
		// damage equal to its full HP.
		if(m_actionID == 10 && testFlag(65536)){
			CActor actor;
			for(int i = 0; i < s_EnemyActorCount; ++i){
				actor = s_EnemyActor[i];
				if(actor == this) continue;
				if(CActor.isCollide(m_attackBox, actor.m_collisionBox)){
					actor.setAttacked(actor.m_hp, (m_realX - actor.m_realX < 0));
				}
			}
		}
		switch(m_actionID){
		case 0:
		case 20:
		case 26:
			// The waiting actions react once the timer is negative and the hero is in view.
			if(m_waitTime < 0 && b) {
				setFrisianAware();
			}
			break;
		case 1:
			if(testFlag(16)){
				// The shooter alternates between actions 2 and 3. m_waitTime 4 makes the shot fire
				// four frames later when the countdown hits 0, once per action.
				setAction(m_waitCount == 0 ? 2 : 3);
				m_waitTime = 4;
			}
			break;
		case 2:
		case 3:
			if(m_waitTime == 0){
				// The shot leaves 58 pixels above the feet when m_waitCount is 0, otherwise 27, at
				// speed 1280 toward the hero, and the height toggles for the next shot.
				int y = m_mapY + (m_waitCount == 0 ? - 58 : - 27);
				CActor actor = clone(45, m_mapX, y, 16);
				if(actor != null){
					if(m_isLeftToHero){
						actor.setFlag(1, true);
					}
					actor.m_vX = m_isLeftToHero ? 1280 : -1280;
					actor.setFlag(64, true);
				}
				m_waitCount = (m_waitCount == 0) ? 1 : 0;
			}
			if(testFlag(16)){
				// After shooting, the wait timer is 30, so the next reaction comes at least 31
				// frames later.
				m_waitTime = 30;
				setFrisianWait(type);
			}
			break;
		case 4:
			if(testFlag(16)){
				setFrisianWait(type);
			}
			break;
		case 5:
		case 15:
		case 18:
			if(m_currAFrame == 0 && type == 3){
				CGame.clearBossHpBar();
			}
			if(testFlag(16)){
				m_actorStatus = 4;
				setFlag(4096, true);
				setFlag(64, false);
				if(CHero.s_actorToBeBeviolentlyKilled == this) {
					CHero.s_actorToBeBeviolentlyKilled = null;
				}
				m_hero.addScore(this);
				if(type == 3){
					CActor.s_actors[m_weaponID].invalidateActor();
				}
			}
			break;
		case 6:
			if(testFlag(16)){
				setAction(7);
			}
			break;
		case 8:
		case 9:
			if(testFlag(16)){
				// Action 8 flies toward the side opposite to flag 1 and action 9 toward the
				// flagged side: 3840 outward, vY -4608, gravity 1536.
				boolean toLeft = testFlag(1) ^ (m_actionID == 8);
				setActionWithCollision(10, 0, 3);
				m_vX = toLeft ? -3840 : 3840;
				m_vY = -4608;
				m_aY = 1536;
				if(CHero.s_actorToBeBeviolentlyKilled == this) {
					CHero.s_actorToBeBeviolentlyKilled = null;
				}
			}
			break;
		case 10:
			// Horizontal flight stops when running is blocked or the box crosses a camera limit;
			// landing shakes the camera.
			if(!m_canRun || m_collisionBox[0] < CGame.m_cameraLeftLimit || m_collisionBox[2] > CGame.m_cameraRightLimit + 240){
				m_vX = 0;
			}
			if(m_canStand){
				setActionWithCollision(11, -1, 3);
				CHero.m_cameraShakingTimer = 5;
				CHero.m_cameraYShakingExtent = 4;
			}
			break;
		case 11:
			if(testFlag(16)){
				// The landing costs a fixed 10 HP, leading to getting up or dying.
				m_hp -= 10;
				if(IsAlive()){
					setAction(12);
				} else{
					setAction(5);
				}
			}
			break;
		case 12:
		case 32:
			if(testFlag(16)){
				setFrisianWait(type);
			}
			break;
		case 13:
			if(testFlag(16)){
				setAction(7);
			}
			break;
		case 14:
			if(testFlag(16) && m_canStand){
				setFrisianWait(type);
				if(CHero.s_actorToBeBeviolentlyKilled == this) {
					CHero.s_actorToBeBeviolentlyKilled = null;
				}
			}
			break;
		case 21:
			if(testFlag(16)) {
				// The charge dashes toward the hero at 1536 with acceleration 768 when more than
				// 10 pixels away and floor allows; otherwise it slams at once.
				if(m_distanceToHero > 10 && m_canGo) {
					setAction(22);
					m_vX = m_isLeftToHero ? 1536 : -1536;
					m_aX = m_isLeftToHero ? 768 : -768;
				}else{
					setAction(24);
					CHero.m_cameraShakingTimer = 5;
					CHero.m_cameraYShakingExtent = 4;
				}
			}
			break;
		case 22:
			if(!m_canGo){
				setFrisianWait(type);
			}
			// Within 30 pixels the dash turns into the slam wind-up, and within 10 the speed is
			// cancelled.
			if(m_distanceToHero < 30) {
				setFlag(128, true);
				setAction(23);
			}
			break;
		case 23:
			if(m_distanceToHero < 10) {
				m_vX = 0;
				m_aX = 0;
			}
			if(testFlag(16)) {
				setAction(24);
				CHero.m_cameraShakingTimer = 5;
				CHero.m_cameraYShakingExtent = 4;
			}
			break;
		case 24:
			if(testFlag(16)) {
				setAction(25);
			}
			break;
		case 25:
			if(testFlag(16)) {
				setFrisianWait(type);
				m_waitTime = 10;
			}
			break;
		case 27:
			if(testFlag(16)){
				setAction(28);
				m_aY = 1536;
				// The jump uses vY -8960 and gravity 1536, so vX = dist * 256 * aY / (2 * vY)
				// spreads the gap over the airtime. Example: 100 pixels gives vX 2194, about 11.7
				// frames times 8.57 pixels. The product stays within int range for gaps up to
				// about 5400 pixels.
				m_vY = -8960;
				if(m_destPosX > 0) {
					int fdx = Math.abs(m_destPosX - m_mapX);
					if(fdx > 24) {
						m_vX = Math.abs((fdx << 8) * m_aY / (m_vY * 2));
						m_vX = (m_mapX < m_destPosX) ? m_vX : -m_vX;
					} else {
						// Close to its waypoint the leader clears it. It jumps high toward a hero
						// more than 120 pixels above, or toward the other waypoint on its level
						// when the hero is more than 120 below.
						m_destPosX = 0;
						m_destPosY = 0;
						int fdy = m_hero.m_mapY - m_mapY;
						if(fdy < -120) {
							m_vX = 2048;
							m_vX = (m_isLeftToHero) ? (m_vX) : (-m_vX);
							m_vY = -13312;
						} else if(fdy > 120) {
							int x = getTheOtherUpperWayPointX();
							if(x > 0) {
								m_vX = 2048;
								m_vX = (x > m_mapX) ? (m_vX) : (-m_vX);
								m_vY = -8704;
							}
						}
					}
				} else if(m_distanceToHero > 20 && m_canGo){
					m_vX = Math.abs(((m_distanceToHero - 10) << 8) * m_aY / (m_vY * 2));
					m_vX = m_isLeftToHero ? m_vX : -m_vX;
				}
			}
			break;
		case 28:
			if(m_canStand){
				setFlag(128, true);
				setAction(29);
			}
			break;
		case 29:
			if(testFlag(16)){
				setAction(30);
				CHero.m_cameraShakingTimer = 5;
				CHero.m_cameraYShakingExtent = 4;
			}
			break;
		case 30:
			if(testFlag(16)){
				setFrisianWait(type);
				m_waitTime = 10;
			}
			break;
		case 31:
			if (testFlag(16)) {
				if(IsAlive()){
					setAction(32);
				}else{
					setAction(5);
				}
			}
			break;
		case 33:
			if(testFlag(16)) {
				setFrisianWait(type);
				m_waitTime = 10;
			}
			break;
		case 36:
			// The thrown shot fires once when the countdown set by setFrisianAware reaches 0, 20
			// pixels forward, at speed 2048.
			if(m_waitTime == 0) {
				CActor actor = clone(45, m_mapX + (testFlag(1) ? 20 : - 20), m_mapY, 35);
				if(actor != null){
					if(m_isLeftToHero){
						actor.setFlag(1, true);
					}
					actor.m_vX = m_isLeftToHero ? 2048 : -2048;
					actor.setFlag(64, true);
				}
			}
			if(testFlag(16)){
				setFrisianWait(type);
				m_waitTime = 10;
			}
			break;
		default:
			break;
		}
	}
	
	void updateFrisianPosition(){
		if(!m_canStand) {
			// Gravity 1536 applies in the air unless the hero holds this Frisian as its finishing
			// target while catching; landing while falling stops all motion.
			if(CHero.s_actorToBeBeviolentlyKilled != this || !m_hero.isCatching()) {
				m_aY = 1536;
			}
		}else if(m_vY > 0){
			m_aY = 0;
			m_vY = 0;
			m_vX = 0;
		}
		limitFrisianPosition();
	}
	
	/**
	 * Same clamp as limitPosition but with strict bounds, and vX is kept.
	 */
	void limitFrisianPosition() {
		int mapX = m_mapX;
		int rightRange = CGame.m_cameraRightLimit + 240;
		int leftRange = CGame.m_cameraLeftLimit;
		
		if(m_collisionBox[2] > rightRange) {
			mapX = rightRange - (m_collisionBox[2] - m_mapX);
		}
		if(m_collisionBox[0] < leftRange) {
			mapX = leftRange + (m_mapX - m_collisionBox[0]);
		}
		setMapPosition(mapX, m_mapY);
		
	}
	
	/**
	 * From the three waypoints in m_Parameters[2..4], keeps the one within 24 pixels vertically
	 * that is nearest in X. A stored destination with X or Y of 0 or less counts as empty and is
	 * replaced.
	 */
	void calculateDestPosition() {
		int m1 = m_Parameters[2];
		int m2 = m_Parameters[3];
		int m3 = m_Parameters[4];
		CActor[] actor = new CActor[3];
		actor[0] = CActor.s_actors[m1];
		actor[1] = CActor.s_actors[m2];
		actor[2] = CActor.s_actors[m3];
		for(int i = 0; i < 3; ++i){
			if(Math.abs(actor[i].m_mapY - m_mapY) < 24){
				if(m_destPosX <= 0 || m_destPosY <= 0){
					m_destPosX = actor[i].m_mapX;
					m_destPosY = actor[i].m_mapY;
				}else if(Math.abs(actor[i].m_mapX- m_mapX) < Math.abs(m_destPosX - m_mapX)) {
					m_destPosX = actor[i].m_mapX;
					m_destPosY = actor[i].m_mapY;
				}
			}
		}
	}
	
	/**
	 * Returns the X of the first waypoint on this level that is more than 24 pixels away, or -1.
	 */
	int getTheOtherUpperWayPointX() {
		int m1 = m_Parameters[2];
		int m2 = m_Parameters[3];
		int m3 = m_Parameters[4];
		CActor[] actor = new CActor[3];
		actor[0] = CActor.s_actors[m1];
		actor[1] = CActor.s_actors[m2];
		actor[2] = CActor.s_actors[m3];
		for(int i = 0; i < 3; ++i){
			if(Math.abs(actor[i].m_mapY - m_mapY) < 24) {
				if(Math.abs(actor[i].m_mapX - m_mapX) > 24) {
					return actor[i].m_mapX;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Types 0, 1 and 2 wait in actions 0, 20 and 26. Any other type also waits in 26 but first
	 * picks a waypoint when the hero is more than 120 pixels away vertically, or drops it
	 * otherwise.
	 */
	void setFrisianWait(int type) {
		if(type == 0) {
			setAction(0);
		} else if(type == 1) {
			setAction(20);
		} else if(type == 2) {
			setAction(26);
		} else {
			if(Math.abs(m_hero.m_mapY - m_mapY) > 120) {
				calculateDestPosition();
			} else {
				m_destPosX = 0;
			}
			setAction(26);
		}
	}
	
	void setFrisianAware() {
		// The leader jumps to a pending waypoint. Otherwise, under 80 pixels it stomps or jumps
		// (50/50 on 0 to 99), and farther away it jumps or throws with the shot countdown set to
		// 8.
		if(m_Parameters[1] == 3) {
			if(m_destPosX > 0) {
				setAction(27);
			} else {
				int r = CGame.Random(0, 99);
				if(m_distanceToHero < 80) {
					if(r > 49){
						setAction(33);
					} else {
						setAction(27);
					}
				} else {
					if(r > 49){
						setAction(27);
					} else {
						setAction(36);
						m_waitTime = 8;
					}
				}
			}
		} else {
			if(m_actionID == 0) {
				setAction(1);
			} else if(m_actionID == 20) {
				setAction(21);
			} else if(m_actionID == 26) {
				setAction(27);
			} 
		} 
	}
	
	/**
	 * Actions 4, 5 and 18 never take damage. HO, smashing or hero action 30 break any guard, and
	 * the listed guarding or airborne actions block everything else.
	 */
	boolean canFrisianGetHurt() {
		if(m_actionID == 5
			|| m_actionID == 4
			|| m_actionID == 18) {
			return false;
		}
		if(m_hero.isUsingHO() 
				|| m_hero.isSmashing()
				|| m_hero.m_actionID == 30) {
			return true;
		}
		if(m_actionID == 6 
				|| m_actionID == 7 
				|| m_actionID == 14 
				|| m_actionID == 8
				|| m_actionID == 9
				|| m_actionID == 15
				|| m_actionID == 18
				|| m_actionID == 24
				|| m_actionID == 21
				|| m_actionID == 23
				|| m_actionID == 22
				|| m_actionID == 27
				|| m_actionID == 33
				|| (m_actionID == 28 && m_currAFrame < 8)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Facing is frozen in the listed actions. Otherwise it faces a pending waypoint at least 24
	 * pixels off, then the other waypoint when the hero is far below, and otherwise the hero.
	 */
	void setFrisianDirection() {
		if(m_actionID == 3
			|| m_actionID == 2
			|| m_actionID == 4
			|| m_actionID == 24
			|| m_actionID == 23
			|| m_actionID == 25
			|| m_actionID == 30
			|| m_actionID == 28
			|| m_actionID == 29
			|| m_actionID == 5
			|| (m_actionID >= 6 && m_actionID <= 15)) {
			return;
		} 
		int fdx = Math.abs(m_destPosX - m_mapX);
		if(m_destPosX > 0 && fdx >= 24) {
			setFlag(1, (m_mapX < m_destPosX));
		} else if(m_destPosX > 0 && fdx < 24 && m_hero.m_mapY - m_mapY > 120) {
			int x = getTheOtherUpperWayPointX();
			if(x > 0) {
				setFlag(1, (x > m_mapX));
			}
		} else {
			setFlag(1, m_isLeftToHero);
		}
	}
	
	void initMother() {
		m_waitCount = 0;
		m_waitTime = 0;
		m_attackIdleCount = 0;
		m_hp = m_Parameters[4];
	}
	
	/**
	 * Clears the boss bar, plays death action 13, scores, and releases the hero if this actor held
	 * it.
	 */
	void motherDie() {
		CGame.clearBossHpBar();
		setAction(13);
		m_hero.addScore(this);
		setFlag(4096, true);
		setFlag(64, false);
		if(CHero.s_actionActor == this){
			CHero.s_actionActor = null;
			m_hero.setAction(0);
		}
	}
	
	/**
	 * Mother AI. m_Parameters[0] is the type (0 throws, 1 blows, 2 mixes both with teleports),
	 * m_Parameters[1] the number of attacks before flying away, and m_Parameters[4] the maximum
	 * HP. It claims a combat slot within 228 by getDistance on both axes.
	 */
	void updateMother() {
		short type = m_Parameters[0];
		short fly = m_Parameters[1];
		
		if(m_hp > 0 && m_actionID != 13){
			boolean b = true;
			{
				int x = m_mapX;
				int y = m_mapY;
				int x2 = m_hero.m_mapX;
				int y2 = m_hero.m_mapY;
				if (CGame.getDistance(x - x2, y - y2) > 228)
				{
					b = false;
				}
			}
			if(b)
			{
				SetAsHeroCombatActor();
			}
		}
		int hurt = getAttackedHurt();
		if(type == 2)
		{
			if(CGame.s_difficult >= 2)
			{
				hurt = hurt - (hurt >> 1);
			}
		}
		clearAttackedInfo();
		if(hurt > 0&& m_hp > 0 
				&& m_actionID != 5
				&& m_actionID != 10
				&& m_actionID != 6
				&& m_actionID != 7
				&& m_actionID != 11) {
			setHurt(hurt);
			if(IsAlive()){
				// Type 2 collects damage in m_attackIdleCount to decide when to teleport.
				m_attackIdleCount += hurt;
				setAction(5);
			}else{
				motherDie();
			}
		}
		switch(m_actionID){
		case 0:
			// Flying away moves by velocity until within one step of the m_Parameters[5] actor on
			// both axes, then gets status 4 and flag 4096 and flag 64 is cleared.
			if(testFlag(256)){
				setRealPosition(m_realX + m_vX, m_realY + m_vY);
				short tmp = m_Parameters[5];
				if(Math.abs(CActor.s_actors[tmp].m_realX - m_realX) <= Math.abs(m_vX)
						&& Math.abs(CActor.s_actors[tmp].m_realY - m_realY) <= Math.abs(m_vY)){
					setFlag(256, false);
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
				}
				break;
			}
			setFaceTo(m_hero);
			// It acts every 16 frames. Type 2 throws during an unfinished volley or on a 50% draw,
			// using a single bomb at full HP and a double one below it, and blows otherwise.
			if(m_waitTime ++ > 15) {
				m_waitTime = 0;
				if (type == 0) {
					setAction(3);
				} else if(type == 1) {
					setAction(1);
				} else if(type == 2) {
					if((m_waitCount > 0 && m_waitCount <= (getMotherBossBallNum() - 1))
							|| CGame.Random(0, 1) == 0) {
						setAction(m_hp >= m_Parameters[4] ? 3 : 12);
					} else {
						setAction(1);
					}
				}
			}
			break;
		case 1:
			if(testFlag(16)) {
				setAction(2);
				m_waitTime = 0;
				// The blow pushes the hero toward the facing side at speed 512.
				CHero.s_blowDir = testFlag(1) ? 1 : -1;
				CHero.s_blowedTimer = 0;
				CHero.s_blowSpeed = 512;
			}
			break;
		case 2:
			if(m_waitTime ++ > 40) {
				m_waitTime = 0;
				m_hero.stopBlow();
				// After 41 frames of blowing, types 0 and 1 count the attack and fly away once the
				// count reaches m_Parameters[1]; type 2 teleports.
				if(type != 2 && fly > 0 && ++m_waitCount >= fly) {
					m_waitCount = 0;
					motherFlyAway();
				} else if(type == 2) {
					setAction(6);
				} else {
					setAction(0);
				}
			}
			break;
		case 3:
			if(testFlag(16)) {
				setAction(4);
				// When the hero stands, a type 0 or 1 bomb aims at a random X between the two aim
				// points; otherwise it aims at the hero. The velocity is a tenth of the gap, so it
				// arrives in 10 frames, and m_state records the thrower's id.
				if(m_hero.m_canStand && type != 2) {
					short aimPoint1 = m_Parameters[2];
					short aimPoint2 = m_Parameters[3];
					int destPosX1 = m_mapX;
					int destPosX2 = m_mapX;
					int destPosY = m_mapY;
					if(aimPoint1 >= 0) {
						destPosX1 = CActor.s_actors[aimPoint1].m_mapX;
						destPosY = CActor.s_actors[aimPoint1].m_mapY;
					}
					if(aimPoint2 >= 0) {
						destPosX2 = CActor.s_actors[aimPoint2].m_mapX;
					}
					int destX = CGame.Random(destPosX1, destPosX2);
					CActor bomb = clone(52, m_mapX + (testFlag(1) ? -15 : 15), m_mapY - 45, 8);
					int fdx = (destX << 8) - bomb.m_realX;
					int fdy = (destPosY << 8) - bomb.m_realY;
					bomb.m_vX = fdx / 10;
					bomb.m_vY = fdy / 10;
					bomb.m_state = this.m_actorID;
				} else {
					CActor bomb = clone(52, m_mapX + (testFlag(1) ? -15 : 15), m_mapY - 45, 8);
					int fdx = m_hero.m_realX - bomb.m_realX;
					int fdy = m_hero.m_realY - bomb.m_realY;
					bomb.m_vX = fdx / 10;
					bomb.m_vY = fdy / 10;
					bomb.m_state = this.m_actorID;
					// The volley counter wraps to 0 after getMotherBossBallNum throws.
					if(type == 2 && m_waitCount ++ >= (getMotherBossBallNum() - 1)) {
						m_waitCount = 0;
					}
				}
				if(type != 2 && fly > 0 && ++m_waitCount >= fly) {
					m_waitCount = 0;
					motherFlyAway();
				}
			}
			break;
		case 4:
			if(testFlag(16)) {
				if(type == 2) {
					setAction(6);
				} else {
					setAction(0);
				}
			}
			break;
		case 5:
			if(testFlag(16)) {
				if(m_prevActionID == 2) {
					m_hero.stopBlow();
				}
				// After a flinch, types 0 and 1 fly away. Type 2 teleports once the collected
				// damage reaches a fifth of maximum HP; for example, 200 gives 40.
				if(type != 2){
					motherFlyAway();
				} else if(m_attackIdleCount >= m_Parameters[4] / 5) {
					m_attackIdleCount = 0;
					setAction(10);
				} else {
					setAction(0);
				}
			}
			break;
		case 6:
			if(testFlag(16)) {
				m_waitTime = 0;
				setAction(11);
			}
			break;
		case 7:
			if(testFlag(16)) {
				// Repeats the vanish and reappear cycle getMotherBossTransCount times before
				// returning to action 0.
				if(m_waitCount ++ >= getMotherBossTransCount() - 1) {
					m_waitCount = 0;
					setAction(0);
				} else {
					setAction(6);
				}
			}
			break;
		case 10:
			if(testFlag(16)) {
				setAction(6);
			}
			break;
		case 11:
			// It stays invisible for the time set by HP and then reappears at a random aim point.
			if(m_waitTime ++ >  getMotherBossInvisibleTime()) {
				m_waitTime = 0;
				setAction(7);
				int tmp = findMothrBossAimToGo();
				if(tmp >= 0){
					setMapPosition(CActor.s_actors[tmp].m_mapX, CActor.s_actors[tmp].m_mapY);
				}
			}
			break;
		case 12:
			if(testFlag(16)) {
				// Throws two bombs from 15 pixels to each side at the hero.
				for(int i = 0; i < 2; i++) {
					int dx = i == 0 ? 15 : -15;
					CActor bomb = clone(52, m_mapX + (testFlag(1) ? -dx : dx), m_mapY - 45, 8);
					int fdx = m_hero.m_realX - bomb.m_realX;
					int fdy = m_hero.m_realY - bomb.m_realY;
					bomb.m_vX = fdx / 10;
					bomb.m_vY = fdy / 10;
					bomb.m_state = this.m_actorID;
				}
				if(m_waitCount ++ >= getMotherBossBallNum() - 1) {
					m_waitCount = 0;
					setAction(4);
				} else {
					setAction(0);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void motherFlyAway() {
		short a = m_Parameters[5];
		if(a >= 0) {
			setAction(0);
			int fdx = CActor.s_actors[a].m_realX - m_realX;
			int fdy = CActor.s_actors[a].m_realY - m_realY;
			m_vX = (fdx / 15);
			m_vY = (fdy / 15);
			setFlag(256, true);
		}
	}
	
	/**
	 * One bomb per volley at two thirds of maximum HP or more, else two. Example: 90 gives a
	 * threshold of 60.
	 */
	private int getMotherBossBallNum() {
		short hp = m_Parameters[4];
		if(m_hp >= 2 * hp / 3) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * Lower HP gives shorter invisibility: 10, 5 or 2 frames at thresholds of two thirds and one
	 * third of maximum HP.
	 */
	private int getMotherBossInvisibleTime() {
		short hp = m_Parameters[4];
		if(m_hp >= 2 * hp / 3) {
			return 10;
		} else if(m_hp >= hp / 3) {
			return 5;
		} else {
			return 2;
		}
	}
	
	/**
	 * Lower HP gives more teleports per cycle: 1, 2 or 3 by the same thresholds.
	 */
	private int getMotherBossTransCount() {
		short hp = m_Parameters[4];
		if(m_hp >= 2 * hp / 3) {
			return 1;
		} else if(m_hp >= hp / 3) {
			return 2;
		} else {
			return 3;
		}
	}
	
	/**
	 * Picks one of three aim points at random. If the pick is -1 or the current spot, one of the
	 * other two is chosen; that choice may also be -1, which updateMother skips.
	 */
	private int findMothrBossAimToGo() {
		short a1 = m_Parameters[2];
		short a2 = m_Parameters[3];
		short a3 = m_Parameters[5];
		int r = CGame.Random(0, 2);
		short tmp = -1;
		if(r == 0) {
			tmp = a1;
			if(a1 < 0 || (CActor.s_actors[a1].m_mapX == m_mapX && CActor.s_actors[a1].m_mapY == m_mapY)){
				r = CGame.Random(0, 1);
				return r == 0 ? a2 : a3;
			}
		} else if(r == 1) {
			tmp = a2;
			if(a2 < 0 || (CActor.s_actors[a2].m_mapX == m_mapX && CActor.s_actors[a2].m_mapY == m_mapY)) {
				r = CGame.Random(0, 1);
				return r == 0 ? a1 : a3;
			}
		} else {
			tmp = a3;
			if(a3 < 0 || (CActor.s_actors[a3].m_mapX == m_mapX && CActor.s_actors[a3].m_mapY == m_mapY)) {
				r = CGame.Random(0, 1);
				return r == 0 ? a1 : a2;
			}
		}
		return tmp;
	}
	
	void initGoldDragon() {
		m_waitCount = 0;
		m_waitTime = 0;
		m_hp = m_Parameters[2];
		// The far variant is drawn at depth 90. m_offset starts at 0 as the hit cooldown.
		if(m_Parameters[0] == 1) {
			m_z = 90;
		}
		m_offset = 0;
	}
	
	void updateGoldDragon() {
		// m_Parameters[0] chooses the near head (0), far head (1) or boss (3); other values do
		// nothing here.
		switch(m_Parameters[0]) {
		case 0:
			updateGoldDragonAI_FireHead();
			break;
		case 1:
			updateGoldDragonAI_FireHeadFar();
			break;
		case 3:
			updateGoldDragonAI_Boss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Near head. It drifts at 1280 in action 0, then in action 6 drops up to m_Parameters[1] shots
	 * with random spread. After that it climbs at -2048 with flag 256 set for 26 frames and is
	 * removed. Starting 6 at m_waitTime 10 makes the first shot come 2 frames in, then one every
	 * 12.
	 */
	void updateGoldDragonAI_FireHead() {
		short waitCount = m_Parameters[1];
		
		switch (m_actionID) {
		case 0:
			m_vX = testFlag(1) ? 1280 : -1280;
			if(testFlag(256)) {
				m_vY = -2048;
				if(m_waitTime ++ > 25) {
					setFlag(256, false);
					m_actorStatus = 4;
					setFlag(64, false);
					setFlag(4096, true);
				}
			} else {
				if(m_waitTime ++ > 15) {
					m_waitTime = 10;
					setAction(6);
				}
			}
			break;
		case 6:
			if(canPullCamera()) {
				SetAsHeroCombatActor();
			}
			m_vX = testFlag(1) ? 1792 : -1792;
			if(m_waitTime ++ > 10) {
				m_waitTime = 0;
				if(m_waitCount >= waitCount) {
					m_waitCount = 0;
					setAction(0);
					setFlag(256, true);
				} else {
					CActor nube = clone(57, m_mapX, m_mapY, 3);
					nube.m_vX = (testFlag(1) ? 1 : -1) * CGame.Random(0, 1536) + m_vX;
					nube.m_vY = 3072;
					m_waitCount ++;
				}
			}
			break;
		default:
			break;
		}
		setRealPosition(m_realX + m_vX, m_realY + m_vY);
	}
	
	/**
	 * Far head, same pattern at 1024. The counter starts at 30, so the first shot comes after 2
	 * frames and the rest every 32.
	 */
	void updateGoldDragonAI_FireHeadFar() {
		short waitCount = m_Parameters[1];
		
		switch(m_actionID) {
		case 7:
			m_vX = testFlag(1) ? 1024 : -1024;
			if(testFlag(256)) {
				m_vY = -2048;
				if(m_waitTime ++ > 25) {
					setFlag(256, false);
					m_actorStatus = 4;
					setFlag(64, false);
					setFlag(4096, true);
				}
			} else {
				if(m_waitTime ++ > 15) {
					m_waitTime = 30;
					setAction(10);
				}
			}
			break;
		case 10:
			if(canPullCamera()) {
				SetAsHeroCombatActor();
			}
			m_vX = testFlag(1) ? 1024 : -1024;

			if(m_waitTime ++ > 30) {
				m_waitTime = 0;
				if(m_waitCount >= waitCount) {
					m_waitCount = 0;
					setAction(7);
					setFlag(256, true);
				} else {
					CActor fire = clone(57, m_mapX, m_mapY, 2);
					fire.m_vX = (testFlag(1) ? 1 : -1) * CGame.Random(512, 2048) + m_vX;
					fire.m_vY = 1280;
					m_waitCount ++;
				}
			}
			break;
		default:
			break;
		}
		setRealPosition(m_realX + m_vX, m_realY + m_vY);
	}
	
	/**
	 * Boss. Hurt is halved on high difficulty, and after each accepted hit m_offset blocks further
	 * hits for 8 frames. Flinch 5 interrupts only actions 0 and 6. Death drops a riding hero, sets
	 * the DIE state, restores the default depth and scores.
	 */
	void updateGoldDragonAI_Boss() {
		int hurt = getAttackedHurt();
		if(CGame.s_difficult >= 2) {
			hurt -= hurt >> 1;
		}
		clearAttackedInfo();
		if(m_offset > 0) {
			m_offset--;
		}
		if(hurt > 0 && m_hp > 0 && m_offset == 0 && m_actionID != 5) {
			setHurt(hurt);
			m_offset = 8;
			if(IsAlive()) {
				if(m_actionID == 0 || m_actionID == 6) {
					setAction(5);
				}
			} else {
				if (m_state == DRAGON_BOSS_STATE_HEAD_RIDE_ATTACKED)
				{
					m_hero.setAction(8);
					m_hero.m_aY = 1792;
					CHero.s_actionActor = null;
				}
				if(m_actionID != 8) {
					setAction(1);
				}
				m_state = DRAGON_BOSS_STATE_DIE;
				m_z = s_classesDefaultZ[m_classID];
				m_hero.addScore(this);
			}
		}
		if(m_actionID == 5) {
			if(testFlag(16)) {
				// After a flinch in the big-shoot state, a return to action 6 goes to 0 instead,
				// otherwise to the previous action.
				if(m_state == DRAGON_BOSS_STATE_HEAD_BIG_SHOOT
					&& m_prevActionID == 6) {
					setAction(0);
				}else {
					setAction(m_prevActionID);
				}
			}
		} else {
			switch(m_state) {
			case DRAGON_BOSS_STATE_HEAD_FLY_SHOOT:
				if(m_actionID == 0) {
					m_vX = testFlag(1) ? 1280 : -1280;
					// Flies at 1280 and fires up to m_Parameters[1] shots, one per 21 frames.
					if(m_waitCount < m_Parameters[1] && m_waitTime ++ > 20) {
						m_waitTime = 0;
						CActor nube = clone(57, m_mapX, m_mapY, 3);
						nube.m_vX = (testFlag(1) ? 1 : -1) * CGame.Random(0, 1536) + m_vX;
						nube.m_vY = 3072;
						m_waitCount ++;
						setAction(6);
					}
					// At a waypoint the boss first turns (11, which sets flag 256); the next
					// arrival uses the flag to go through action 1 into the big-shoot state.
					if(isGoldDragonBossArriveAim()) {
						m_waitCount = 0;
						if(testFlag(256)) {
							setFlag(256, false);
							setAction(1);
						} else {
							setAction(11);
						}
					}
				} else if(m_actionID == 6) {
					m_vX = testFlag(1) ? 1280 : -1280;
					if(testFlag(16)) {
						setAction(0);
					}
					if(isGoldDragonBossArriveAim()) {
						m_waitCount = 0;
						if(testFlag(256)) {
							setFlag(256, false);
							setAction(1);
						} else {
							setAction(11);
						}
					}
				} else if(m_actionID == 11) {
					if(testFlag(16)) {
						setAction(0);
						setFlag(1, !testFlag(1));
						setFlag(256, true);
					}
				} else if(m_actionID == 1) {
					if(testFlag(16)) {
						setFlag(1, !testFlag(1));
						setAction(2);
						m_state = DRAGON_BOSS_STATE_HEAD_BIG_SHOOT;
					}
				} else if(m_actionID == 8) {
					// After a hit by the ball, it goes to the left waypoint m_Parameters[3] and
					// faces with flag 1 set.
					if(testFlag(16)) {
						short tmp = m_Parameters[3];
						if(tmp >= 0){
							setMapPosition(CActor.s_actors[tmp].m_mapX, CActor.s_actors[tmp].m_mapY);
						}
						setAction(2);
						setFlag(1, true);
					}
				} else if(m_actionID == 2) {
					if(testFlag(16)) {
						setAction(0);
					}
				}
				setRealPosition(m_realX + m_vX, m_realY + m_vY);
				break;
			case DRAGON_BOSS_STATE_HEAD_BIG_SHOOT:
				if(canPullCamera()) {
					SetAsHeroCombatActor();
				}
				if(m_actionID == 2) {
					if(testFlag(16)) {
						setAction(0);
						CHero.s_decorationID = clone(5, m_mapX + 60, m_mapY - 70, 
								0, 25);
					}
					break;
				}
				// Big shoot: a wider shot every 11 frames while standing still.
				if (m_actionID == 0) {
					if(m_waitTime ++ > 10) {
						m_waitTime = 0;
						CActor nube = clone(57, m_mapX, m_mapY, 3);
						nube.m_vX = (testFlag(1) ? 1 : -1) * CGame.Random(2048, 6400) + m_vX;
						nube.m_vY = 3072;
						m_waitCount ++;
						setAction(6);
					}
				} else if(m_actionID == 6) {
					if(testFlag(16)) {
						setAction(0);
					}
				}
				getCollisionBox();
				// A hero in action 8 above the boss and touching its box mounts it, starting the
				// ride with hero action 141.
				if(m_hero.m_mapY < m_mapY
					&& m_hero.m_actionID == 8) {
					if(m_hero.isTriggeredByHero(m_collisionBox, true)) {
						if(CHero.s_decorationID != -1) {
							CActor.s_actors[CHero.s_decorationID].invalidateActor();
							CHero.s_decorationID = -1;
						}
						m_state = DRAGON_BOSS_STATE_HEAD_RIDE_ATTACKED;
						setAction(12);
						m_waitTime = 0;
						m_waitCount = 0;
						CHero.s_actionActor = this;
						m_hero.setAction(141);
						m_hero.setFaceTo(this);
						m_hero.setMapPosition(m_mapX, m_mapY);
					}
				}
				break;
			case DRAGON_BOSS_STATE_HEAD_RIDE_ATTACKED:
				// Ride: after 21 frames it bobs at 2560, reversing every 11 frames. While flag 256
				// is set, each upward turn consumes it; the third one returns the boss to flying
				// with the hero dropped, and the others restart the ride.
				if(m_actionID == 12) {
					if(m_waitTime ++ > 20) {
						m_waitTime = 0;
						setAction(14);
						m_hero.setAction(143);
						m_vY = -2560;
						m_attackIdleCount = 0;
						CHero.s_decorationID = clone(5, m_mapX + 0, m_mapY - 70, 
								0, CGame.Random(0, 1) == 0 ? 8 : 10);
					}
				} else if(m_actionID == 13) {
					if(testFlag(16) && IsAlive()) {
						setAction(12);
					}
				} else if(m_actionID == 14) {
					setRealPosition(m_realX, m_realY + m_vY);
					m_hero.setMapPosition(m_mapX, m_mapY);
					if(CHero.s_decorationID >= 0) {
						CActor.s_actors[CHero.s_decorationID].setMapPosition(m_mapX + 0, m_mapY - 70);
					}
					if(++m_attackIdleCount > 10) {
						m_vY  = -m_vY;
						m_attackIdleCount = 0;
						
						if (m_vY < 0 && testFlag(256)) {
							setFlag(256, false);
							if(++m_waitCount > 2) {
								m_waitCount = 0;
								setAction(1);
								m_state = DRAGON_BOSS_STATE_FLY_SHOOT;
								m_z = 90;
								m_hero.setAction(8);
								m_hero.m_aY = 1792;
								CHero.s_actionActor = null;
							} else {
								setAction(12);
								m_hero.setAction(141);
								m_waitTime = 0;
							}
							break;
						}
					}
					// Without flag 256, after 21 frames the boss throws the hero up at -5632 and
					// removes the decoration.
					if(m_waitTime ++ > 20 && !testFlag(256)) {
						m_waitTime = 0;
						setAction(15);
						m_hero.setAction(144);
						m_hero.m_vY = -5632;
						m_hero.m_aY = 256;
						CHero.s_actionActor = null;
						CActor.s_actors[CHero.s_decorationID].invalidateActor();
						CHero.s_decorationID = -1;
					}
				} else if(m_actionID == 15) {
					if(testFlag(16)) {
						setAction(1);
						m_state = DRAGON_BOSS_STATE_FLY_SHOOT;
						m_z = 90;
						short tmp = m_Parameters[3];
						if(tmp >= 0){
							setMapPosition(m_mapX, CActor.s_actors[tmp].m_mapY);
						}
					}
				}
				break;
			case DRAGON_BOSS_STATE_FLY_SHOOT:
				// Flight: patrols at 1024 between waypoints, flipping at each, and fires every 31
				// frames. A steel ball in action 19 that touches it sends it back to the head
				// state with 40 damage.
				if(canPullCamera()) {
					SetAsHeroCombatActor();
				}
				if(m_actionID == 1) {
					if(testFlag(16)) {
						setAction(9);
					}
				} else if(m_actionID == 9) {
					if(testFlag(16)) {
						m_waitTime = 0;
						setAction(7);
					}
				} else if(m_actionID == 7) {
					m_vX = testFlag(1) ? 1024 : -1024;
					if(isGoldDragonBossArriveAim()) {
						setFlag(1, !testFlag(1));
					} else if(m_waitTime ++ > 30) {
						m_waitTime = 0;
						setAction(10);
					}
					setRealPosition(m_realX + m_vX, m_realY + m_vY);
					if(isGoldDragonBossBeAttackByBall()) {
						setAction(8);
						m_state = DRAGON_BOSS_STATE_HEAD_FLY_SHOOT;
						m_z = s_classesDefaultZ[m_classID];
						setAttacked(40, false);
					}
				}else if(m_actionID == 10) {
					m_vX = testFlag(1) ? 1024 : -1024;
					setRealPosition(m_realX + m_vX, m_realY + m_vY);
					if(testFlag(16)) {
						CActor fire = clone(57, m_mapX, m_mapY, 2);
						fire.m_vX = m_vX;
						fire.m_vY = 1280;
						setAction(7);
					}
					if (isGoldDragonBossBeAttackByBall()) {
						setAction(8);
						m_state = DRAGON_BOSS_STATE_HEAD_FLY_SHOOT;
						m_z = s_classesDefaultZ[m_classID];
						setAttacked(40, false);
					}
				}
				break;
			case DRAGON_BOSS_STATE_DIE:
				// The boss bar is cleared every frame until the death animation ends.
				CGame.clearBossHpBar();
				if(testFlag(16)) {
					m_actorStatus = 4;
					setFlag(4096, true);
					setFlag(64, false);
					setFlag(8, false);
					m_state = DRAGON_BOSS_STATE_DIED;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Picks m_Parameters[4] when moving right and m_Parameters[3] when moving left. Arrival means
	 * the signed remaining distance is at most one step, including overshoot; it snaps X and
	 * stops. Example: vX 1280 with 1000 left arrives.
	 */
	private boolean isGoldDragonBossArriveAim() {
		int x = -1;
		if(m_vX == 0) {
			return false;
		} else if(m_vX > 0) {
			x = m_Parameters[4];
		} else {
			x = m_Parameters[3];
		}
		if(x < 0) {
			return false;
		}
		CActor actor = CActor.s_actors[x];
		int tmp = m_vX > 0 ? 1 : -1;
		if((actor.m_realX - m_realX) * tmp <= (m_vX * tmp)) {
			m_vX = 0;
			setMapPosition(actor.m_mapX, m_mapY);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Vertical counterpart using the same two parameters: it snaps Y and stops vY within one step.
	 */
	private boolean isGoldDragonBossArriveAimH() {
		int y = -1;
		if(m_vY == 0) {
			return false;
		} else if(m_vY > 0) {
			y = m_Parameters[4];
		} else {
			y = m_Parameters[3];
		}
		if(y < 0) {
			return false;
		}
		CActor actor = CActor.s_actors[y];
		int tmp = m_vY > 0 ? 1 : -1;
		if((actor.m_realY - m_realY) * tmp <= (m_vY * tmp)) {
			m_vY = 0;
			setMapPosition(m_mapX, actor.m_mapY);
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isGoldDragonBossBeAttackByBall() {
		// Only a live ball in action 19 counts; both boxes are refreshed before the overlap test.
		if(s_steelBall == null || s_steelBall.m_actionID != 19 || s_steelBall.m_actorStatus == 4) {
			return false;
		}
		getCollisionBox();
		s_steelBall.getCollisionBox();
		if(CActor.isCollide(s_steelBall.m_collisionBox, m_collisionBox)) {
			return true;
		}
		return false;
	}
}
