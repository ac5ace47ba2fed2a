import javax.microedition.lcdui.Graphics;

/**
 * Shared actor type whose behaviour depends on the class: villagers, weapons, trailer cameras,
 * crystals and balls. Villagers form a singly linked chain through m_nextVillagerID, which holds
 * indexes into s_actors, and -1 ends the chain.
 */
public class CActor {
	public static CActor[] s_actors;
	public static CActor[] s_activeActors;
	public static int s_activeActorsCount;
	
	public static CActor[] s_EnemyActor;
	public static int s_EnemyActorCount;
	
	
	static CHero m_hero;
	
	int m_actorID;
	
	int m_classID;
	int m_state;
	int m_actionID;
	int m_mapX;
	int m_realX;
	int m_mapY;
	int m_realY;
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
	int m_Palette;
	
			
	public short[] m_collisionBox = new short[4];
	int m_nextVillagerID;
	int m_waitTime;
	
	static int s_curTrailerTextID;
	
	boolean m_canRun;
	boolean m_canStand;
	boolean m_isOnslope;
	boolean m_canJump;
	
	static boolean m_isTileLethal;
	
	int m_weaponType;
	int m_trailerFrameCount;
	
	static CActor s_actorToTriggerTrailer;
	int m_currBallStep;
	
	
	void initVillager() {
		m_hp = m_Parameters[8];
		m_actionID = m_Parameters[0];
		setFlag(512, true);
	}
	
	void activeVillager() {
		// Gives m_z = 2*z - (mapY%100)*z/(z+5). For example, mapY 250 and z 5 give 50*5/10 = 25,
		// so m_z becomes 10 - 25 = -15.
		int adjustedY = m_mapY % 100 * m_z / (m_z + 5);
		int zOffset = m_z;
		int deltaZ = adjustedY - zOffset;
		m_z -= deltaZ;
	}
	
	void deactiveVillager(boolean bTrigger) {}
	
	void triggerVillager() {}
	
	void updateVillagerPosition() {
		short attackAction = m_Parameters[2];
		detectEnviroment();
		// Only the attack action, whose ID comes from m_Parameters[2], moves the villager, and
		// only while m_canRun allows it. The speed is 1792 per frame, with the sign taken from
		// flag 1.
		if (m_actionID != attackAction) {
			m_vX = 0;
		} else {
			if (m_canRun) {
				m_vX = testFlag(1) ? -1536 - 256 : 1536 + 256;
			} else {
				m_vX = 0;
			}
		}
		m_vY = 0;
		m_aY = 0;
		m_aX = 0;
		updatePosition();
	}
	
	boolean CanVillagerRun() {
		int i1 = getIDinList(m_hero.m_actorID);
		int i2 = m_Parameters[7] == 1 ? 1 : 0;
		// Follow offset is 15 - 32*position in the hero's chain. Positions 0, 1 and 2 give 15, -17
		// and -49, so each later villager trails further back.
		i1 = (-i1 << 5) + 15;
		if (i2 != 0) {
			return m_hero.m_mapX + i1 - m_mapX > 0;
		}
		return m_hero.m_mapX + (-i1) - m_mapX < 0;
	}
	
	void displayVillagerAccessory(Graphics g, int camX, int camY) {
		if (testFlag(1024)) return;
		// A zero maximum HP would divide by zero below, so no bar is drawn.
		if (m_Parameters[8] == 0) return;
		// For example, 30 HP out of 120 gives 25. The bar is skipped at 0%.
		int percent = m_hp * 100 / m_Parameters[8];
		int x = m_mapX - camX - 14;
		int y = m_mapY - camY - 60;
		int stamColor = 29229056;
		if (percent > 0) {
			drawHPBar(g, x, y, percent, stamColor);
		}
	}
	
	void addActorToList(int actorId) {
		// Ignores -1 and an ID that is already next. Otherwise it recurses to the tail, so the
		// depth equals the chain length.
		if (actorId == -1 || actorId == m_nextVillagerID) return;
		if (m_nextVillagerID == -1) {
			m_nextVillagerID = actorId;
		} else {
			(s_actors[m_nextVillagerID]).addActorToList(actorId);
		}
	}
	
	boolean removeActorFromList(int actorId) {
		// Returns true for -1 or when the ID was found and unlinked. Returns false when the end of
		// the chain is reached without a match.
		if (actorId == -1) return true;
		if (m_nextVillagerID == actorId) {
			// Unlinks by taking over the removed actor's own successor.
			m_nextVillagerID = (s_actors[m_nextVillagerID]).m_nextVillagerID;
			return true;
		}
		if (m_nextVillagerID == -1) return false;
		return (s_actors[m_nextVillagerID]).removeActorFromList(actorId);
	}
	
	int getLastActorIndexInList(int actorId) {
		// Returns the tail of the chain starting at actorId, or -1 only when actorId is -1.
		for (int nLastId = actorId; nLastId != -1; nLastId = (s_actors[nLastId]).m_nextVillagerID) {
			if ((s_actors[nLastId]).m_nextVillagerID == -1) return nLastId;
		}
		return -1;
	}
	
	/**
	 * Returns this actor's 0-based position in the chain starting at actorId. If it is absent,
	 * this is the chain length.
	 */
	int getIDinList(int actorId) {
		int count = 0;
		while (actorId != -1) {
			if (actorId == m_actorID) {
				return count;
			}
			actorId = (s_actors[actorId]).m_nextVillagerID;
			++count;
		}
		return count;
	}
	
	void updateWeaponAI() {
		boolean bGoOn = true;
		int attackActorIdx = 0;
		boolean hasHurtEnemy = false;
		
		UpdateSpriteAnim(true);
		detectEnviroment();
		if (removeIfOutofMap()) return;

		// The weapon is invalidated at the end of the frame when m_canJump is false, or when it
		// stands while moving down (m_vY > 0).
		bGoOn = !m_canJump || (m_canStand && m_vY > 0);

		switch (m_weaponType) {
		case 1:
			// Type 1 always runs the hero and villager damage step below.
			hasHurtEnemy = true;
            if (m_actionID == 2 && testFlag(16)) {
                bGoOn = true;
            }
			break;
		case 0:
			getCollisionBox();
			CActor enemyWeapon = null;
			int i;
			// Class 48 actors in action 0 are switched to action 1 on contact. Class 7 actors in
			// the listed actions take the hero's attack point.
			for (i = s_activeActorsCount - 1; i >= 0; --i) {
				CActor enemy = s_activeActors[i];
				if (enemy.m_classID == 48 && enemy.m_actionID == 0) {
					enemy.getCollisionBox();
					if (isCollide(enemy.m_collisionBox, m_collisionBox)) {
						enemy.setAction(1);
					}
				}else if (enemy.m_classID == 7 && (enemy.m_actionID == 7 || enemy.m_actionID == 25 || enemy.m_actionID == 21 || enemy.m_actionID == 23)) {
					enemy.getCollisionBox();
					if (isCollide(enemy.m_collisionBox, m_collisionBox)) {
						enemy.setAttacked(m_hero.getAttackPoint(), true);
					}
				}
			}
			for (i = 0; i < s_EnemyActorCount; ++i){
				CActor enemy = s_EnemyActor[i];
				if (enemy.m_classID == 56 && (enemy.m_Parameters[0] == 1 || enemy.m_Parameters[0] == 3 && enemy.m_state == 3)) continue;
				if (enemy.m_classID == 44 && !((CEnemy)enemy).canFrisianGetHurt()) continue;
				enemy.getCollisionBox();
				// The hit side comes from whether the weapon lies left of the enemy.
				if (isCollide(m_collisionBox, enemy.m_collisionBox))
					enemy.setAttacked(getAttackPoint(), m_mapX < enemy.m_mapX);
			}
			break;
		}

		updateWeaponPosition();

		if (hasHurtEnemy) {
			if (m_hero.getAttackHurtToActor(this) > 0) {
				// If the hero's own hit reaches this weapon, it switches to action 2. Otherwise it
				// hurts the hero and every villager in his chain.
				setAction(2, 2);
			} else {
				if (m_hero.canBeAttackedBy(this)) {
					m_hero.setAttacked(getAttackPoint(), !testFlag(1));
				}
				checkVillager();
			}
		}

		if (bGoOn)
        {
			invalidateActor();
        }

	}

	void initWeapon() {
		m_actorStatus = 4;
	}
	
	boolean activeWeapon() {
		return false;
	}
	
	void triggerActorWeapon() {
	}
	
	void deactiveWeapon(boolean bTrigger) {
	}
	
	void updateWeaponPosition() {
		switch(m_actionID) {
			case 0	:
					// Turns the weapon around when its horizontal path is blocked. The gravity is
					// 1200.
					if (!m_canRun) 
						setFlag(1, !testFlag(1));
					
					m_aY = 5 * 240;
				break;
			case 1	:
				m_aX = 0;
				m_aY = 320;
				break;
			default	: break;
		}
		updatePosition();
	}
	
	void prepareWeapon(int weaponType, int x, int y, int direction, int attackPoint, int vX, int vY) {
		CDebug._assert(weaponType < 4);
		m_weaponType = weaponType;
		m_vX = m_aX = m_aY = m_vY = 0;
		switch (m_weaponType) {
		case 0:
			setAction(0);
			m_vX = vX;
			m_vY = vY;
			setFlag(1, (direction < 0 ? true : false));
			break;
		case 1:
			setAction(1, 2);
			m_vY = -3500;
			// With vY fixed at -3500, this is |direction|*320/7000 in integer division. So 7000
			// gives 320, and any |direction| below 22 gives 0. The sign is restored on the next
			// line.
			m_vX = Math.abs(320 * direction / (m_vY * 2));
			if (direction < 0) m_vX *= -1;
			setFlag(1, direction < 0);
			break;
		case 2:
			setAction(0);
			m_vY = -3500;
			m_vX = Math.abs(320 * direction / (m_vY * 2));
			m_aY = 320;
			if (direction < 0) m_vX *= -1;
			setFlag(1, direction < 0);
			break;
		default:
			CDebug._assert(false);
			break;
		}
		// Activation and position are set last, after the per-type setup.
		setFlag(64, true);
		m_actorStatus = 2;
		m_attackPoint = attackPoint;
		setMapPosition(x, y);
	}
	
	void invalidateActor() {
		setFlag(64, false);
		m_actorStatus = 4;
	}
	
	void checkVillager() {
		int nActorID = m_hero.m_nextVillagerID;
		while (nActorID != -1) {
			if (s_actors[nActorID].canBeAttackedBy(this)) {
				s_actors[nActorID].setAttacked(getAttackPoint(), !testFlag(1));
			}
			nActorID = (s_actors[nActorID]).m_nextVillagerID;
		}
	}
	
	void updateTrailerCameraAI() {
		// The hero triggers the camera directly. Otherwise the one actor in
		// s_actorToTriggerTrailer can trigger it while flag 16 is set, and the reference is
		// cleared so this happens once.
		if (m_hero.isTriggeredByHero(m_activeZoneBox, false)) {
			triggerTrailerCamera();
		} else {
			if (s_actorToTriggerTrailer != null) {
				if (s_actorToTriggerTrailer.testFlag(16)) {
					s_actorToTriggerTrailer.getCollisionBox();
					if (isCollide(m_activeZoneBox, s_actorToTriggerTrailer.m_collisionBox)) {
						triggerTrailerCamera();
						s_actorToTriggerTrailer = null;
					}
				}
			}
		}
	}
	
	void triggerTrailerCamera() {
		// No trailer starts when level state is 5 or the hero is dead or about to die.
		if (CGame.m_nLevelState == 5 || (m_hero != null && m_hero.m_hp <= 0) || (m_hero != null && m_hero.isHeroWillDie())) {
			return;
		}

		// The running trailer must be stopped before the index and frame are replaced and the new
		// one is initialised.
		CGame.StopCurrentTrailer();
		CGame.m_currentTrailerIndex = CGame.GetTrailerIDByCameraID(m_actorID);
		CGame.m_currentTrailerCameraActorID = m_actorID;
		CGame.m_currentTrailerFrame = 0;
		CGame.InitCurrentTrailer();
		CGame.s_curTrailerCamera = this;
		// Deactivating the camera actor stops it from retriggering the trailer.
		setFlag(64, false);
		m_actorStatus = 4;
		setFlag(512, true);
		// Action 7 keeps the current keys and camera limits. Every other action clears keys and
		// resets all four limits to -1.
		if (CGame.s_curTrailerCamera.m_actionID != 7)
        {
			CGame.CleanKey();
			CGame.setCameraLimit(-1, -1, 0);
			CGame.setCameraLimit(-1, -1, 1);
			CGame.setCameraLimit(-1, -1, 2);
			CGame.setCameraLimit(-1, -1, 3);
        }
	}
	
	void updateTrailerCameraInTrailer() {
		CGame game = GloftBEOW.m_game;
		int arg = 0;
		int av = 0;		
		// Actions 4 and 5 shake the camera by ±6 pixels, horizontally or vertically, alternating
		// each frame.
		if (m_actionID == 4) {
			if (CGame.m_frameCounter % 2 > 0)
				arg = 6;
			else
				arg = -6;
		} else if (m_actionID == 5) {
			if (CGame.m_frameCounter % 2 > 0)
				av = 6;
			else
				av = -6;
		}
		switch(m_actionID) {
			case 1	:
				// m_trailerFrameCount sets the letterbox height. Action 1 shrinks it to 2, action
				// 2 grows it to 2, and actions 0, 6 and 7 remove it.
				if (m_trailerFrameCount > 2)
					m_trailerFrameCount--;
				break;
			case 2	:
				m_trailerFrameCount++;
				if (m_trailerFrameCount > 2) {
					m_trailerFrameCount = 2;
				}
				break;
			case 4	:
			case 5	:
			case 3	:
					m_trailerFrameCount = 2;
				break;
			case 0	:
			case 6	:
			case 7	:
					m_trailerFrameCount = 0;
				break;
			default	: {
					CDebug._assert(false);
				break;
			}
		}
		if (m_actionID != 7) {
			game.setCameraCenter(m_mapX + arg, m_mapY + av);
		}
	}
	
	void initTrailerCameraKeyFrame() {
		CGame game = GloftBEOW.m_game;
		switch (m_actionID) {
			case 4	:
			case 5	:
			case 3	:
				m_trailerFrameCount = 2;
				setRealPosition(m_realX, m_realY);
				break;
			case 1	:
				m_trailerFrameCount = 8;
				setRealPosition(m_realX, m_realY);
				break;
			case 2	:
			case 0	:
				m_trailerFrameCount = 0;
				setRealPosition(m_realX, m_realY);
				break;
			case 6	:
				// The camera center is shifted by 8 to match the real-coordinate scale used by
				// setRealPosition, so action 6 starts exactly where the camera already is.
				setRealPosition((game.m_cameraCenterX << 8), (game.m_cameraCenterY << 8));
				break;
			case 7	:
				m_trailerFrameCount = 0;
				break;
			default	: {
					CDebug._assert(false);
			}
			break;
		}
	}
	
	void drawTrailerCameraAccessory(Graphics g, int camX, int camY) {
		boolean isText = (s_curTrailerTextID >= 0) && (m_actionID == 7);

		if (m_trailerFrameCount != 0 || isText) {
			g.setClip(0, 0, 240, 320);
			
			int pixelsPerFrame = 0;
			int pixelsPerFrame2 = 0;

			if (isText) {
				pixelsPerFrame = 66;
			} else {
				// Without text, each step is 20 pixels, so 2 steps give a 40 pixel top bar and a
				// bottom bar starting at y 280. With text, each step is 33 pixels, and the
				// text-only action 7 uses a fixed 66.
				pixelsPerFrame = m_trailerFrameCount * (s_curTrailerTextID >= 0 ? 33 : 20);
			}
			pixelsPerFrame2 = m_trailerFrameCount * 20;
			
			int pixelYFrame = 320 - pixelsPerFrame2;

			g.setColor(0);
			g.fillRect(0, 0, 240, pixelsPerFrame);
			if (!isText) {
				g.fillRect(0, pixelYFrame, 240, pixelsPerFrame2);
			}

			g.setColor(0x252525);
			g.drawLine(0, pixelsPerFrame, 240, pixelsPerFrame);
			if (!isText) {
				g.drawLine(0, pixelYFrame - 1, 240, pixelYFrame - 1);
			}
			
			g.setColor(0x555555);
			g.drawLine(0, pixelsPerFrame + 1, 240, pixelsPerFrame + 1);
			if (!isText) {
				g.drawLine(0, pixelYFrame - 2, 240, pixelYFrame - 2);
			}

			if (m_Parameters[1] == 1) {
				CGame.s_SpriteFontBig.SetCurrentPalette(0);
				CGame.drawSoftKeyCommand(CGame.m_commonTexts[33], null);
			}
			
			if (s_curTrailerTextID >= 0) {
				// Moves hp bit 0 to bit 2, bit 2 to bit 1 and bit 3 to bit 0. For example, hp 1
				// gives 4 and hp 12 gives 3.
				int actionId = ((m_hp & 0x1) << 2) | ((m_hp & 0x0004) >> 1) | ((m_hp & 0x0008) >> 3);
				// The portrait frame is 10 + actionId, placed vertically at (top bar height - 60)
				// / 2.
				CGame.s_AnimationInterface.PaintAFrame(g, 10 + actionId, 0, 0, (pixelsPerFrame - 60) >> 1, 0, 0, 0);
				CGame.s_SpriteFontBig.DrawPage(g, CGame.m_levelTexts[s_curTrailerTextID], 142, pixelsPerFrame >> 1, 195, 3);
			}
		}
	}
	
	void updateCrystalAI() {
		// Actions 6 and 11 bounce. Landing reverses vY and sets flag 256, and a wall reverses vX.
		// The crystal settles into action 7 or 12 after more than 50 frames, or once |vY| is at
		// most 768 on the ground.
		if (m_actionID == 6 || m_actionID == 11) {
			updatePosition();
			if (m_canStand) {
				m_vY = -m_vY;
				setFlag(256, true);
			} else if (!m_canRun) {
				m_vX = -m_vX;
			}
			if (m_waitTime++ > 50) {
				m_waitTime = 0;
				setFlag(128, true);
				if (m_actionID == 6) {
					setAction(7);
				} else {
					setAction(12);
				}
				setFlag(256, false);
			} else if (Math.abs(m_vY) <= 768 && m_canStand) {
				if (m_actionID == 6) {
					setAction(7);
				} else {
					setAction(12);
				}
				setFlag(256, false);
			}
			if (testFlag(256) || m_isOnslope || m_hero.isHeroBackClimbing()) {
				setFlag(256, false);
				eatCrystal();
			}
		} else if (m_actionID == 0 || m_actionID == 10) {
			int offsetX = m_hero.m_mapX - m_mapX;
			int offsetY = m_hero.m_mapY - 30 - m_mapY;
			int d = CGame.getDistance(offsetX, offsetY);
			// Clamped to 1 so the division below cannot divide by zero.
			if (d <= 0)
				d = 1;
			if (d <= 100) {
				int speed = 4608;
				// Pulls the crystal toward the hero at speed 4608. An offset of (60, -80) gives d
				// 100, vX 2764 and vY -3686.
				m_vX = speed * offsetX / d;
				m_vY = speed * offsetY / d;
				setRealPosition(m_realX + m_vX, m_realY + m_vY);
				eatCrystal();
			}
		} else if (m_actionID == 1) {
			if (testFlag(16)) {
				m_actorStatus = 4;
				setFlag(4096, true);
				setFlag(64, false);
				m_hero.addScore(this);
			}
		} else if (m_actionID == 7 || m_actionID == 12) {
			updatePosition();
			if (!m_canRun)
				m_vX = -m_vX;
			if (m_canStand) {
				m_vX = m_vY = 0;
			}
			eatCrystal();
			if (testFlag(16)) {
				m_actorStatus = 4;
				setFlag(4096, true);
				setFlag(64, false);
			}
		} else if (m_actionID == 2 || m_actionID == 3) {
			getCollisionBox();
			// Pick-ups 2 and 3 need a living hero, while 4 and 5 do not. Flag 4096 stops a second
			// pick-up.
			if (!testFlag(4096) && m_hero.isTriggeredByHero(m_collisionBox, true) && m_hero.m_hp > 0) {
				m_actorStatus = 4;
				setFlag(4096, true);
				cloneEatEffect(m_actionID, m_mapX, m_mapY);
			}
		} else if (m_actionID == 4 || m_actionID == 5) {
			getCollisionBox();
			if (!testFlag(4096))
        	{
				if( m_hero.isTriggeredByHero(m_collisionBox, true) )
				{
					m_actorStatus = 4;
					setFlag(4096, true);
					cloneEatEffect(m_actionID, m_mapX, m_mapY);
				}
        	}
		} else if (m_actionID == 8) {
			getCollisionBox();
			if (m_hero.isTriggeredByHero(m_collisionBox, true)) {
				m_hero.increaseMaxHPAndRage();
				setAction(9);
			}
		} else if (m_actionID == 9) {
			if (testFlag(16)) {
				m_actorStatus = 4;
				setFlag(4096, true);
				setFlag(64, false);
			}
		}
		UpdateSpriteAnim(true);
	}

	void jumpOutCrystal(int nCount, int x, int y) {
		CActor crystal = clone(20, m_mapX + x, m_mapY + y, 6);
		if (crystal == null) return;
		// Even counts fly left and odd counts fly right.
		crystal.m_vX = ((nCount % 2 == 0) ? -1 : 1) * CGame.Random(512, 1792);
		crystal.m_vY = -CGame.Random(5120, 8960);
		crystal.m_aY = 1536;
		crystal.m_hp = CGame.Random(0, 2) != 0 ? 10 : 50;
		// A value of 10 uses the small bouncing action 11, and 50 keeps action 6.
		if (crystal.m_hp < 50) {
			crystal.m_actionID = 11;
		}
		crystal.setFlag(64, true);
	}
	
	boolean eatCrystal() {
		getCollisionBox();
		if (testFlag(4096)) return false;
		if (m_hero.isTriggeredByHero(m_collisionBox, true)) {
			CGame.PlaySound(1);
			setAction(1, 1);
			return true;
		}
		return false;
	}
	
	void initCrystal() {
		if (m_actionID != 6 && m_actionID != 11) {
			setFlag(16384, true);
		}
		// Without parameters, the value defaults to 10. Values below 50 turn action 0 into the
		// small variant, action 10.
		if (m_Parameters == null) {
			m_hp = 10;
		} else {
			m_hp = m_Parameters[0];
		}
		if (m_hp < 50) {
			if (m_actionID == 0) {
				m_actionID = 10;
			}
		}
	}

	void triggerCrystal() {
		setFlag(2, false);
		m_actorStatus = 2;
		// Clearing flag 4096 lets a retriggered crystal be picked up again.
		setFlag(4096, false);
		switch(m_actionID) {
			case 0 	:
			case 1 	:
			case 7	:
									setAction(0,0);
				break;
			default :
				break;
		}
	}

	void cloneEatEffect(int crystalAction, int x, int y) {
		int animationId = 0;
		int palette = 0;
		if (crystalAction == 2) {
			animationId = 14;
		} else if (crystalAction == 3) {
			animationId = 13;
		} else if (crystalAction == 4) {
			animationId = 14;
			palette = 1;
		} else if (crystalAction == 5) {
			animationId = 13;
			palette = 1;
		}
		CActor effectActor = clone(21, x, y, animationId);
		if (effectActor != null) {
			effectActor.m_Palette = palette;
		}
	}
	
	void updateBallAI() {
		// These parameters are used as action IDs and as per-frame progress steps. Parameters[0]
		// is the step while key 260 is held, and Parameters[2] is the step otherwise.
		short nDirectionAnimLen = m_Parameters[0];
		short nBackAnimLen = m_Parameters[2];
		short nStandAnimLen = m_Parameters[5];
		short nDeadAnimLen = m_Parameters[6];
		if (m_actionID == 2) {
			updateBallPosition();
			m_hero.setMapPosition((m_mapX + 43), m_mapY + 30);
			if (m_hero.touchBall(this, true)) {
				setAction(nStandAnimLen, nStandAnimLen);
				setFlag(512, true);
			}
			// Set after the move, so this speed takes effect on the next frame.
			m_vX = 3 * 256;
		} else if (m_actionID == nStandAnimLen) {
			updateBallPosition();
			m_hero.updatePosition();
			if (m_hero.m_isOnslope) {
				m_hero.setMapPosition((m_mapX + 43), m_mapY + 30);
			} else {
				m_hero.setMapPosition((m_mapX + 43), m_hero.m_mapY);
			}
			if (CGame.IsKeyPressed(260)) {
				updateBallProgress(nDirectionAnimLen);
			} else if (updateBallProgress(nBackAnimLen)) {
				setFlag(128, true);
				setAction(3, 3);
				setFlag(512, false);
				m_hero.leaveBall(this, 135);
				// Progress falling to 0 kills the hero.
				m_hero.m_hp = 0;
			} else if (!m_hero.m_canStand) {
				setFlag(128, true);
				setAction(3, 3);
				setFlag(512, false);
				m_hero.leaveBall(this, 8);
			}
		} else if (m_actionID == nDeadAnimLen) {
			updateBallPosition();
			if (m_isTileLethal) {
				setFlag(4096, true);
				m_actorStatus = 4;
				setFlag(64, false);
			}
		}
		UpdateSpriteAnim(true);
	}

	void initBall() {
		// Progress starts full, at Parameters[1].
		m_currBallStep = m_Parameters[1];
		setFlag(512, false);
	}
	
	void deactiveBall(boolean bTrigger) {
		
	}
	
	void triggerBall() {
		setFlag(128, true);
		setAction(3, 3);
		setFlag(512, false);
		m_hero.leaveBall(this, 7);
	}
	
	void updateBallPosition() {
		detectEnviroment();
		m_aY = 3968;
		// On flat ground, vertical motion stops. On a slope, gravity 3968 stays on, and the small
		// 40 push applies on any ground.
		if (m_canStand) {
			m_aX = 10 * 4;
			if (!m_isOnslope) {
				m_vY = 0;
				m_aY = 0;
			}
		}
		updatePosition();
	}
	
	boolean updateBallProgress(int nSteps) {
		boolean result = false;
		short nMaxStep = m_Parameters[1];
		m_currBallStep += nSteps;
		// Clamps progress to [0, Parameters[1]] and returns true only at 0. For example, max 100,
		// current 5 and step -10 give 0 and true.
		if (m_currBallStep <= 0) {
			m_currBallStep = 0;
			result = true;
		}
		if (m_currBallStep >= nMaxStep) {
			m_currBallStep = nMaxStep;
		}
		return result;
		
	}
	void drawBallAccessory(Graphics g, int camX, int camY) {
		CDebug._assert(g != null);
		short nMaxStep = m_Parameters[1];
		// Parameters[1] must be non-zero. For example, 30 out of 120 gives 25%.
		int percent = m_currBallStep * 100 / nMaxStep;
		int x = m_mapX - camX;
		int y = m_mapY - camY;
		x -= 14;
		y -= 60;
		drawStatusBar(g, x, y, percent, 0xFF0000);
	}
}
