import javax.microedition.lcdui.Graphics;

public class CActor
{
	/** buffer box of actor and tile*/
	static short[] s_colBoxTmp = new short[4];
	public short[] m_collisionBox = new short[4];
	public short[] m_attackBox;
	/** active box in map coordinates */
	short[] m_activeZoneBox = new short[4];
	/** relative value of active box */
	short[] m_oriActiveBox;
	//--------
	/** class ID*/
	int m_classID;
	/** action ID */
	int m_actionID;
	/** actor position by axis <b>x</b> in map (calculated by pixel)*/
	int m_mapX;
	/** actor position by axis <b>x</b> in subpixel */
	int m_realX;
	/** actor position by axis <b>y</b> in map (calculated by pixel)*/
	int m_mapY;
	/** actor position by axis <b>y</b> in subpixel */
	int m_realY;
	/** velocity in horizontal direction (in subpixel)*/
	int m_vX;
	/** velocity in vertical direction (in subpixel)*/
	int m_vY;
	/** acceleration in horizontal direction (in subpixel)*/
	int m_aX;
	/** acceleration in vertical direction (in subpixel)*/
	int m_aY;
	int m_hp;
	/** current palette of sprite*/
	int m_Palette;
	int m_currStep;
	/**
	 * Shared by all actors; every getPhyEnv call overwrites it.
	 */
	public static byte[] s_phyEnvInfo = new byte[9];
	ASprite m_sprite;
	/** accumulated hurt when attacked*/
	int m_attackedCount;
	/** current animation frame */
	int m_currAFrame;
	int m_currTime;
	static boolean s_bBlockFront, s_bBlockBack, s_bBlockBottom, s_bWillFall;
	static int s_frontTile, s_backTile, s_topTile, s_bottomTile;
	/** check if there is floor*/
	boolean m_canStand;
	boolean m_isOnslope;
	/**
	 * These static results are shared and hold only the last actor checked.
	 */
	static boolean m_canHang, m_canHangJump, m_canStickH, m_canStickHJump, m_canEdgeClimb, m_canEdgeWalk, m_canEdgeTurn, m_canEdgeJump, m_canEdgeHang, m_canEdgeSpan, m_canClimb;
	static int s_hangPositionY;
	static int s_stickVPointY, s_stickHPointX, s_stickHPointY, m_edgeTurnX, m_edgeHangX;
	int m_slopeID;

	/**
	 * Changes action while keeping one collision-box edge fixed on the map. The old frame's box
	 * offset is added, the action is switched, then the new frame's offset is subtracted.
	 * frontColIdx moves X and backColIdx moves Y; -1 skips that axis.
	 */
	void setActionWithCollision(int action, int frontColIdx, int backColIdx)
	{
		// With flag 16 set and frame 0, the animation has just wrapped, so the box of the last
		// frame is used instead of frame 0.
		if(this.m_sprite.GetAFrameBox(s_colBoxTmp, this.m_actionID, ((this.testFlag(16) && this.m_currAFrame == 0) ? (this.m_sprite.GetAFrames(this.m_actionID) - 1) : this.m_currAFrame), this.testFlag(1), 0))
		{
			if(frontColIdx != -1)
				this.m_mapX += s_colBoxTmp[frontColIdx];
			if(backColIdx != -1)
				this.m_mapY += s_colBoxTmp[backColIdx];

			this.setAction(action);

			this.m_sprite.GetAFrameBox(s_colBoxTmp, this.m_actionID, ((this.testFlag(16) && this.m_currAFrame == 0) ? (this.m_sprite.GetAFrames(this.m_actionID) - 1) : this.m_currAFrame), this.testFlag(1), 0);

			if(frontColIdx != -1)
				this.m_mapX -= s_colBoxTmp[frontColIdx];
			if(backColIdx != -1)
				this.m_mapY -= s_colBoxTmp[backColIdx];

			this.setMapPosition(this.m_mapX, this.m_mapY);
		}
		else
		{
			this.setAction(action);
		}
	}

	public boolean IsAlive()
	{
		return (this.m_hp > 0);
	}

	void drawStatusBar(Graphics g, int x, int y, int value, int value1color)
	{
		CDebug._assert(g != null);
		CDebug._assert(value >= 0 && value <= 100);
		// For value 60, the fill is 25*60/100 = 15 px inside the 25 px inner bar.
		int w1 = (int) (25 * value / 100);

		g.setColor(0xff);
		g.fillRect(x, y, 29, 8);
		g.setColor(0);
		g.fillRect(x + 2, y + 2, 25, 4);
		g.setColor(value1color);
		g.fillRect(x + 2, y + 2, w1, 4);
	}

	void drawHPBar(Graphics g, int x, int y, int value, int value1color)
	{
		CDebug._assert(g != null);
		CDebug._assert(value >= 0 && value <= 100);
		// For value 50, the fill is 18*50/100 = 9 px.
		int w1 = (int) (18 * value / 100);

		g.setColor(0xad);
		g.fillRect(x, y, 20, 3);
		g.setColor(0xacacac);
		g.fillRect(x + 1, y + 1, 18, 1);
		g.setColor(value1color);
		g.fillRect(x + 1, y + 1, w1, 1);
	}

	void setAttacked(int hurt, boolean truehurt)
	{
		this.setFlag(2048, truehurt);
		this.m_attackedCount += hurt;
	}

	int getAttackedHurt()
	{
		return this.m_attackedCount;
	}

	void clearAttackedInfo()
	{
		this.m_attackedCount = 0;
	}

	int computeVDisToFloor()
	{
		getCollisionBox();
		short bottom = m_collisionBox[3];
		int tileCol = m_mapX / 24;
		// Scans down from the tile holding the bottom, so the result is negative if the bottom
		// already lies inside the found tile.
		int tileNumFrom = bottom / 24;
		int tileNum = CGame.m_mapHeightByPixel[2] / 24;
		for(int i = tileNumFrom; i < tileNum; i++)
		{
			if(CGame.GetTilePhyEnv(tileCol, i) == 0)
			{
				int floor = i * 24;
				return (floor - bottom);
			}
		}
		// Returned when no env-0 tile exists below in this column.
		return -1;
	}

	void shiftToFloor()
	{
		getCollisionBox();
		short bottom = m_collisionBox[3];
		int floorYTileNum = bottom / 24; // filled in y values by num of tile
		int floorY = floorYTileNum * 24;
		// Puts the box bottom on the last pixel row of its current tile. For bottom 50: tile 2,
		// floorY 48+23 = 71, a shift of 21 px, or 21*256 subpixels.
		floorY += (24 - 1);
		setRealPosition(m_realX, m_realY + (floorY - bottom) * 256);
	}

	void drawStepBar(Graphics g, int screenDestX, int screenDestY, int cameraX, int cameraY)
	{
		// m_currStep must stay in 0..100 for the drawStatusBar assert.
		int val = m_currStep * 100 / 100;
		drawStatusBar(g, m_mapX - screenDestX + cameraX, m_mapY - screenDestY + cameraY, val, 0xff0000);
	}

	int getCurrAFrame()
	{
		return this.m_currAFrame;
	}

	public void PaintSprite(Graphics g, int x, int y)
	{
		if(this.m_sprite == null)
			return;

		g.setClip(0, 0, 240, 320);
		this.m_sprite.SetCurrentPalette(this.m_Palette);

		boolean trans = this.testFlag(1);

		int paintTrans = (trans ? 1 : 0);
		if(this.m_currTime >= 0)
			this.m_sprite.PaintAFrame(g, this.m_actionID, this.m_currAFrame, x, y, paintTrans, 0, 0);
		else if(this.m_actionID >= 0)
			this.m_sprite.PaintModule(g, this.m_actionID, x, y, paintTrans);
		else if(this.m_currAFrame >= 0)
			this.m_sprite.PaintFrame(g, this.m_currAFrame, x, y, paintTrans, 0, 0);
	}

	void UpdateSpriteAnim(boolean loop)
	{
		if(this.m_sprite == null)
			return;

		// A negative m_currTime marks a static image; PaintSprite then draws a module or frame
		// instead of an animation.
		if(this.m_currTime < 0)
			return;
		int duration = this.m_sprite.GetAFrameTime(this.m_actionID, this.m_currAFrame);
		// A zero duration forces a hold on the last frame.
		if(duration == 0)
			loop = false;

		this.m_currTime++;
		// For duration 3, the frame advances on every third call.
		if(duration > this.m_currTime)
			return;
		this.m_currTime = 0;
		this.m_currAFrame++;
		if(this.m_currAFrame >= this.m_sprite.GetAFrames(this.m_actionID))
		{
			// Flag 16 is set at the end even when looping; the collision code reads it.
			this.setFlag(16, true);
			if(loop)
				this.m_currAFrame = 0;
			else
				this.m_currAFrame--;
		}
	}

	void setSpriteAnimFrame(int index, boolean loop)
	{
		if(this.m_sprite == null)
			return;

		this.m_currAFrame = index;
		int maxFrames = this.m_sprite.GetAFrames(this.m_actionID);
		// Past the end, the frame wraps to 0 when looping, otherwise it is held at the last frame.
		// A negative index is not checked.
		if(this.m_currAFrame >= maxFrames)
		{
			if(loop)
			{
				this.m_currAFrame = 0;
				return;
			}
			this.m_currAFrame = maxFrames - 1;
		}
	}

	void getCollisionBox()
	{
		if(this.m_sprite == null)
			return;

		int frame = this.m_currAFrame;
		if(this.testFlag(16) && this.m_currAFrame == 0)
			frame = this.m_sprite.GetAFrames(this.m_actionID) - 1;
		boolean isGotBox = this.m_sprite.GetAFrameBox(this.m_collisionBox, this.m_actionID, frame, this.testFlag(1), 0);

		// With no box the zeros are still offset, so the box collapses to the point (m_mapX,
		// m_mapY). Flag 32768 records whether a real box was found.
		if(!isGotBox)
			for(int i = 0; i < 4; i++)
				this.m_collisionBox[i] = 0;
		this.setFlag(32768, isGotBox);
		this.m_collisionBox[0] = (short) (this.m_collisionBox[0] + this.m_mapX);
		this.m_collisionBox[2] = (short) (this.m_collisionBox[2] + this.m_mapX);
		this.m_collisionBox[3] = (short) (this.m_collisionBox[3] + this.m_mapY);
		this.m_collisionBox[1] = (short) (this.m_collisionBox[1] + this.m_mapY);
	}

	void getAttackBox()
	{
		if(this.m_sprite == null || this.m_attackBox == null)
			return;

		int frame = this.m_currAFrame;
		if(this.testFlag(16) && this.m_currAFrame == 0)
			frame = this.m_sprite.GetAFrames(this.m_actionID) - 1;
		this.setFlag(65536, this.m_sprite.GetAFrameBox(this.m_attackBox, this.m_actionID, frame, this.testFlag(1), 1));

		this.m_attackBox[0] = (short) (this.m_attackBox[0] + this.m_mapX);
		this.m_attackBox[2] = (short) (this.m_attackBox[2] + this.m_mapX);
		this.m_attackBox[3] = (short) (this.m_attackBox[3] + this.m_mapY);
		this.m_attackBox[1] = (short) (this.m_attackBox[1] + this.m_mapY);
	}

	void getActiveBox()
	{
		this.m_activeZoneBox[1] = (short) (this.m_mapY + this.m_oriActiveBox[1]);
		this.m_activeZoneBox[3] = (short) (this.m_mapY + this.m_oriActiveBox[3]);
		if(!this.testFlag(1))
		{
			this.m_activeZoneBox[0] = (short) (this.m_mapX + this.m_oriActiveBox[0]);
			this.m_activeZoneBox[2] = (short) (this.m_mapX + this.m_oriActiveBox[2]);
		}
		else
		{
			// When flipped (flag 1), x is mirrored about m_mapX. For example, an ori box of
			// -10..30 at x=100 becomes 70..110.
			this.m_activeZoneBox[0] = (short) (this.m_mapX - this.m_oriActiveBox[2]);
			this.m_activeZoneBox[2] = (short) (this.m_mapX - this.m_oriActiveBox[0]);
		}
	}

	short[] getColBox(short[] out)
	{
		// A null out shares s_colBoxTmp, so the result is overwritten by the next such call.
		if(out == null)
			out = s_colBoxTmp;
		for(int i = 0; i < 4; i++)
		{
			out[i] = (short) 0;
		}
		// Without a sprite the box stays all zero, not offset by the map position.
		if(this.m_sprite == null)
		{
			return out;
		}
		int frame = this.m_currAFrame;
		if(this.testFlag(16) && this.m_currAFrame == 0)
			frame = this.m_sprite.GetAFrames(this.m_actionID) - 1;
		this.m_sprite.GetAFrameBox(out, this.m_actionID, frame, this.testFlag(1), 0);

		out[0] = (short) (out[0] + this.m_mapX);
		out[2] = (short) (out[2] + this.m_mapX);
		out[3] = (short) (out[3] + this.m_mapY);
		out[1] = (short) (out[1] + this.m_mapY);
		return out;
	}

	void checkPhysicalEnvironment(short[] colBox)
	{
		s_bBlockFront = false;
		s_bBlockBack = false;
		s_bBlockBottom = false; // init block flag at first
		s_bWillFall = true;
		short left = colBox[0];
		short right = colBox[2];
		short top = colBox[1];
		short bottom = colBox[3];
		// current direction, front box is forward direction
		int front, back;
		// A zero vX counts as moving left.
		if(this.m_vX > 0)
		{ // move to right
			front = right + 1;
			back = left - 1;
		}
		else
		{
			front = left - 1;
			back = right + 1;
		}

		// Negative pixel edges map to tile -1 instead of rounding toward zero into tile 0.
		s_frontTile = (front < 0 ? -1 : (front / 24));
		s_backTile = (back < 0 ? -1 : (back / 24));
		s_topTile = top / 24;
		s_bottomTile = (bottom / 24);
		for(int i = s_topTile; i <= s_bottomTile; i++)
		{
			if(!CGame.IsTileCanGoThrough(CGame.GetTilePhyEnv(s_frontTile, i)))
			{
				s_bBlockFront = true;
				break;
			}
		}
		for(int i = s_topTile; i <= s_bottomTile; i++)
		{
			if(!CGame.IsTileCanGoThrough(CGame.GetTilePhyEnv(s_backTile, i)))
			{
				s_bBlockBack = true;
				break;
			}
		}
		// The average of the left and right tile columns; negative edges count as column 0.
		int midXTile = (left < 0 ? 0 : (left / 24)) + (right < 0 ? 0 : (right / 24));
		midXTile /= 2;
		// Bottom is blocked on the last map row, on a non-passable tile, or on env 8.
		if(s_bottomTile >= CGame.m_mapHeightByTile[2] - 1 || !CGame.IsTileCanGoThrough(CGame.GetTilePhyEnv(midXTile, s_bottomTile)) || CGame.GetTilePhyEnv(midXTile, s_bottomTile) == 8)
		{
			// will over the map or hit the block in bottom
			s_bBlockBottom = true;
		}
		// Probes 2 px below the box bottom to decide whether the actor keeps falling.
		int fallTile = (bottom + 2) / 24;
		if(!CGame.IsTileCanGoThrough(CGame.GetTilePhyEnv(midXTile, fallTile)) || CGame.GetTilePhyEnv(midXTile, fallTile) == 8)
		{
			s_bWillFall = false;
		}
		// ---slope check
		this.m_isOnslope = false;
		if(CGame.isInSlopeArea(this, this.m_mapX, this.m_mapY))
			this.m_isOnslope = true;
		// filled in clip array
		this.getPhyEnv();
		this.m_canStand = this.canStand();
	}

	void adjustBoxToTileVertical(short[] box, int tileY, int pushDirection)
	{
		short top = box[1];
		int boxHeight = box[3] - top;
		int desMinY;
		if(pushDirection < 0)
		{
			// if push up
			desMinY = 24 * (tileY + 1) + 1;
		}
		else
		{
			// if push down
			if(tileY == -1)
			{
				// Pushing down puts the box bottom 2 px above the tile top. For tileY 5 and height
				// 40: 120-40-2 = 78, so the bottom sits at 118. Tile -1 uses the buffer height.
				desMinY = CGame.m_bufHeight - boxHeight - 2;
			}
			else
			{
				desMinY = 24 * tileY - boxHeight - 2;
			}
		}
		this.setMapPosition(this.m_mapX, this.m_mapY + (desMinY - top));
	}

	void adjustBoxToTileHorizonal(short[] box, int tileX, int pushDirection)
	{
		short left = box[0];
		int boxWidth = box[2] - left;
		int desMinX;
		if(pushDirection < 0)
		{
			// if push left
			desMinX = 24 * (tileX + 1) + 1;
		}
		else
		{
			// if push right
			if(tileX == -1)
			{
				desMinX = CGame.m_bufWidth - boxWidth - 1;
			}
			else
			{
				// For tileX 3 and width 20: 72-20-1 = 51, so the right edge lands at 71, 1 px
				// before the tile.
				desMinX = 24 * tileX - boxWidth - 1;
			}
		}
		this.setMapPosition(this.m_mapX + (desMinX - left), this.m_mapY);
	}

	void updatePos(boolean checkPhyEnv)
	{
		this.m_vX += this.m_aX;
		this.m_vY += this.m_aY;
		// On a slope vY is forced to 0xf00 before clamping; the real Y then comes from
		// getPosYOnSlope.
		if(this.m_isOnslope)
			this.m_vY = 0xf00;
		int absVx = Math.abs(this.m_vX);
		int absVy = Math.abs(this.m_vY);
		// clamp to the maximum speed
		if(absVx > 5888)
			this.m_vX = (this.m_vX > 0 ? 5888 : -5888);
		if(absVy > 5888)
			this.m_vY = (this.m_vY > 0 ? 5888 : this.m_vY);

		this.setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);

		if(this.m_isOnslope)
		{
			this.m_mapY = CGame.getPosYOnSlope(this.m_slopeID, this.m_mapX, this.m_mapY, this.m_vY);
			this.setMapPosition(this.m_mapX, this.m_mapY);
		}

		if(checkPhyEnv)
		{
			// Fills the shared s_colBoxTmp, which the adjust calls below read back as the box to
			// push.
			this.getColBox(s_colBoxTmp);
			this.checkPhysicalEnvironment(s_colBoxTmp);

			if(s_bBlockFront)
			{
				adjustBoxToTileHorizonal(s_colBoxTmp, s_frontTile, (this.m_vX > 0 ? 1 : -1));
				this.m_vX = this.m_aX = 0;
			}

			if(this.m_vY != 0 && s_bBlockBottom)
			{

				adjustBoxToTileVertical(s_colBoxTmp, s_bottomTile, 1);
				this.m_vY = this.m_aY = 0;
			}
		}

		return;
	}

	// get physical environment info and clip info around the actor
	void getPhyEnv()
	{
		this.m_mapX = (m_realX >> 8);
		this.m_mapY = (m_realY >> 8);

		short left = this.m_collisionBox[0];
		short right = this.m_collisionBox[2];
		short bottom = this.m_collisionBox[3];
		short top = this.m_collisionBox[1];
		int centerY = (bottom + top) >> 1;
		int centerX = this.m_mapX;

		int frontX = 0, backX;
		// The front is right when isFrontAtRight differs from flag 1.
		if((this.isFrontAtRight() && !this.testFlag(1)) || (!this.isFrontAtRight() && this.testFlag(1)))
		{
			frontX = right + 1;
			backX = left - 1;
		}
		else
		{
			frontX = left - 1;
			backX = right + 1;
		}

		// Slots 1-3 hold the front top, bottom and center; 4-6 the back; 0 is just below the feet,
		// 7 just above the head, 8 the center.
		s_phyEnvInfo[1] = CGame.GetPhyInfo(frontX, top);
		s_phyEnvInfo[3] = CGame.GetPhyInfo(frontX, bottom);
		s_phyEnvInfo[2] = CGame.GetPhyInfo(frontX, centerY);
		s_phyEnvInfo[4] = CGame.GetPhyInfo(backX, top);
		s_phyEnvInfo[6] = CGame.GetPhyInfo(backX, bottom);
		s_phyEnvInfo[5] = CGame.GetPhyInfo(backX, centerY);
		s_phyEnvInfo[0] = CGame.GetPhyInfo(centerX, bottom + 1);
		s_phyEnvInfo[7] = CGame.GetPhyInfo(centerX, top - 1);
		s_phyEnvInfo[8] = CGame.GetPhyInfo(centerX, centerY);
	}

	public static boolean canBackRun()
	{
		byte back_1 = s_phyEnvInfo[4];
		byte back_2 = s_phyEnvInfo[5];
		byte back_3 = s_phyEnvInfo[6];
		return CGame.IsTileCanGoThrough(back_1) && CGame.IsTileCanGoThrough(back_2) && CGame.IsTileCanGoThrough(back_3);
	}

	boolean canStand()
	{
		byte bottomIn = s_phyEnvInfo[0];
		boolean canStand = false;
		// Class 18 needs a solid tile. A slope overrides either result.
		if(this.m_classID == 18)
			canStand = CGame.IsTileSolid(bottomIn);
		else
			canStand = CGame.IsTileCanStand(bottomIn);
		if(this.m_isOnslope)
			canStand = CGame.canStandOnSlope(this);
		return canStand;
	}

	void canHangClimb()
	{
		m_canHang = m_canHangJump = m_canClimb = false;
		int top = this.m_collisionBox[1];
		short left = this.m_collisionBox[0];
		short right = this.m_collisionBox[2];
		int checkX = 0;
		if(!this.testFlag(1))
			checkX = right + 1;
		else
			checkX = left - 1;
		byte frontTile = s_phyEnvInfo[1];

		// Samples three tiles below the box top, just inside the facing edge. -1 there allows a
		// hang, 0 a climb.
		byte underTile = CGame.GetPhyInfo(this.testFlag(1) ? (left + 1) : (right - 1), top + 24 * 3);
		if(frontTile == 9 && underTile == -1)
		{
			m_canHang = true;
			// Moves the actor so the top sits mid-tile. For top 100: 100%24 = 4, so mapY changes
			// by +8 and the top lands at 108.
			s_hangPositionY = this.m_mapY - top % 24 + 12;
			if(CGame.GetPhyInfo(checkX, top - 24) != -1)
			{
				m_canHangJump = true;

				s_stickVPointY = top - top % 24 + 12;
			}

		}
		if(frontTile == 9 && underTile == 0)
		{
			m_canClimb = true;
			s_hangPositionY = this.m_mapY - top % 24 + 12;
		}

		if(m_canHang)
		{
			return;
		}
		// start falling when jumping without a corner ahead
		if(this.m_actionID == 13 && CGame.GetPhyInfo(checkX, top + 12) != 9 && frontTile != 9)
		{
			this.setAction(8, 8);
			this.m_aY = 1792;
		}

		// check corners further ahead
		int checkCount = 3, tempW;
		// Checks corners one and two tiles further out, reusing underTile from the first check.
		for(int i = 1; i < checkCount; i++)
		{
			if(this.testFlag(1))
				tempW = (left - i * 24);
			else
				tempW = (right + i * 24);

			frontTile = CGame.GetPhyInfo(tempW, top);
			byte aboveTile = CGame.GetPhyInfo(tempW, top - 24);
			if(frontTile == 9 && underTile == -1)
			{
				m_canHang = true;
				s_hangPositionY = this.m_mapY - top % 24 + 12;
				if(aboveTile != -1)
				{
					m_canHangJump = true;
					s_stickVPointY = top - top % 24 + 12;
				}
				break;
			}
		}

	}

	void canStickH()
	{
		// bottom holds the box top (index 1), and scanY holds an x position.
		int bottom = this.m_collisionBox[1];
		int scanY = this.m_mapX;
		int scanX = scanY + (this.testFlag(1) ? -24 * 4 : 24 * 4);
		byte behindFoot = CGame.GetPhyInfo(scanX, bottom - 1);
		m_canStickH = (s_phyEnvInfo[7] == 10);
		if(m_canStickH)
		{
			// Centers on the tile column of m_mapX. For x 100: 100-4+12 = 108.
			s_stickHPointX = scanY - scanY % 24 + 12;
			s_stickHPointY = this.m_mapY - (bottom - 1) % 24 + 24 - 1;

			m_canStickHJump = false;
			if(behindFoot == 10)
				m_canStickHJump = true;

		}
		else
		{
			bottom = bottom - 24;
			m_canStickH = (CGame.GetPhyInfo(scanY, bottom - 1) == 10);
			if(m_canStickH)
			{
				s_stickHPointX = scanY - scanY % 24 + 12;
				s_stickHPointY = this.m_mapY - (bottom - 1) % 24 - 1;

				m_canStickHJump = false;
				behindFoot = CGame.GetPhyInfo(scanX, bottom);
				if(behindFoot == 10)
					m_canStickHJump = true;

			}
		}
	}

	void canEdgeClimbWalk()
	{

		int top = this.m_collisionBox[1];
		int bottom = this.m_collisionBox[3];
		int scanY = this.m_mapX;
		m_canEdgeTurn = false;
		m_canEdgeJump = false;
		m_canEdgeClimb = (CGame.GetPhyInfo(scanY, top) == 11);
		m_canEdgeWalk = (CGame.GetPhyInfo(scanY, bottom) == 11);
		if(!m_canEdgeClimb && !m_canEdgeWalk)
		{
			return;
		}

		int scanX = scanY + (this.testFlag(1) ? -24 : 24);
		byte frontTop = CGame.GetPhyInfo(scanX, top);
		byte frontBottom = CGame.GetPhyInfo(scanX, bottom);
		// An occupied tile directly ahead stops both turn and jump.
		if((m_canEdgeClimb && frontTop != -1) || (m_canEdgeWalk && frontBottom != -1))
		{
			return;
		}

		scanX = scanY + (this.testFlag(1) ? -24 * 3 : 24 * 3);

		frontTop = CGame.GetPhyInfo(scanX, top);
		frontBottom = CGame.GetPhyInfo(scanX, bottom);
		if((m_canEdgeClimb && frontTop == 11) || (m_canEdgeWalk && frontBottom == 11))
		{
			m_canEdgeTurn = true;
			// Climb and walk use different offsets, 48 and 46.
			int offset = (m_canEdgeClimb ? 24 * 2 : 46);
			if(this.testFlag(1))
				m_edgeTurnX = (scanX - scanX % 24) + 24 + 24 + offset;
			else
				m_edgeTurnX = (scanX - scanX % 24) - 24 - offset;

		}

		else if((m_canEdgeClimb && frontTop != 11) || (m_canEdgeWalk && frontBottom != 11))
		{
			m_canEdgeJump = true;
		}
	}

	void canEdgeHangSpan()
	{
		m_canEdgeHang = false;
		m_canEdgeSpan = false;
		int top = this.m_collisionBox[1];
		int left = this.m_collisionBox[0];
		int right = this.m_collisionBox[2];
		int bottom = this.m_collisionBox[3];
		int scanX = (left + right) / 2;
		byte leftTop = CGame.GetPhyInfo(left, top);
		byte rightTop = CGame.GetPhyInfo(right, top);
		byte centerTop = CGame.GetPhyInfo(scanX, top);
		byte leftBottom = CGame.GetPhyInfo(left, bottom);
		byte rightBottom = CGame.GetPhyInfo(right, bottom);
		byte centerBottom = CGame.GetPhyInfo(scanX, bottom);
		if(centerTop == -1)
		{

			int checkHangLeftX = left, checkHangRightX = right;
			if(leftTop == -1)
			{
				checkHangLeftX -= 24;
				leftTop = CGame.GetPhyInfo(checkHangLeftX, top);
			}
			if(rightTop == -1)
			{
				checkHangRightX += 24;
				rightTop = CGame.GetPhyInfo(checkHangRightX, top);
			}

			int interval = checkHangRightX / 24 - checkHangLeftX / 24;
			// A hang or span needs exactly three tile columns between two tile-11 edges. An empty
			// edge sample is first pushed one tile outward.
			if(interval == 3 && leftTop == 11 && rightTop == 11)
			{
				m_canEdgeHang = true;
				byte temp = CGame.GetPhyInfo(scanX - 24, top);
				// Snaps to the center's tile column, or one column right if the tile to its left
				// is empty.
				m_edgeHangX = (temp == -1) ? (scanX - scanX % 24) : (scanX - scanX % 24 + 24);
			}
		}

		if(centerBottom == -1)
		{

			int checkHangLeftX = left, checkHangRightX = right;

			if(leftBottom == -1)
			{
				checkHangLeftX -= 24;
				leftBottom = CGame.GetPhyInfo(checkHangLeftX, bottom);
			}
			if(rightBottom == -1)
			{
				checkHangRightX += 24;
				rightBottom = CGame.GetPhyInfo(checkHangRightX, bottom);
			}
			int interval = checkHangRightX / 24 - checkHangLeftX / 24;
			if(interval == 3 && leftBottom == 11 && rightBottom == 11)
			{
				m_canEdgeSpan = true;
				byte temp = CGame.GetPhyInfo(scanX - 24, bottom);
				m_edgeHangX = (temp == -1) ? (scanX - scanX % 24) : (scanX - scanX % 24 + 24);
			}
		}

	}
}
