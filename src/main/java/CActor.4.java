public class CActor {
    static CHero			m_hero;				/* main hero */
    static CActor  				m_frisianLeader;		/* leader of friendly forces */

    public static CActor[] 			s_actors;

    int 					m_classID;			/* actor class */
    int 					m_state;			/* actor state */
    int 					m_actionID;			/* actor action */
    
    int 					m_mapX;				/* current X position on map (unit: pixel) */
    int 					m_realX;			/* the real X position (unit: (pixel * 256)) */
    int 					m_mapY;				/* current Y position on map (unit: pixel) */
    int 					m_realY;			/* the real Y position (unit: (pixel * 256)) */

    short				        m_activeZoneBox[] = new short[4];/* check-trigger area */
    short[] 				        m_Parameters;			/* the special parameters of the actor */
    
    int 				        m_actorStatus;			/* alive, in area, out of area, etc. */
    int 					m_vX;				/* x movement speed */
    int 					m_vY;				/* Y movement speed */
    int 					m_aX;				/* X acceleration */
    int 					m_aY;				/* Y acceleration */
    
    public short[] 				m_collisionBox = new short[4];  /* collision bounding box (left, top, right, bottom) */
    
    public static byte[]  			s_phyEnvInfo = new byte[9];             /* physical environment info */
        
    boolean					m_canRun ;			/* Enviroment tile info.<true> means this actor can run freely, <false> means will hit the obsticle*/
    static boolean				s_canBackRun;			/* when turned back,can the actor run backward?<true> yes;<false> no*/
    boolean					m_canStand;			/* Enviroment tile info.<true> means this actor can stand on the ground freely, <false> means will fall down */
    boolean					m_isOnslope;			/* This actor is being on an slope*/
    boolean					m_canJump;			/* Enviroment tile info. <true> means this actor can jump up, <false> means will hit the sealing */
    static boolean				canEdgeRotateBack;		/* is this actor can rotatedby wall. <true> means can rotate <false> means cannot rotate */
    static boolean				m_canBackClimb;			/* can the actor leave ladder from its left/right bottom. <true> means can <false> means cannot */
    static boolean				m_canBackClimbUp;		/* whether actor can leave ladder from its left/right top. <true> means can <false> means cannot */
    static boolean				m_canSlide	;		/* whether actor can slide. <true> means can <false> means cannot */
    static boolean				m_canBackClimbLeft, m_canBackClimbRight;/* set <true> means actor can perform backclimbing on its left/right side, otherwise set <false>*/
    static boolean				m_canLeaveClimbHorizonal;	/* set <true> means actor can climb out to the horizonal plan, otherwise set <false>. */
    static boolean				m_canBackClimbDownward;		/* set <true> means actor can perform downward climbing, otherwise set <false> */
    static boolean				m_isSink;			/* set <true> means actor is in sink for which speed slows down, otherwise set <false> */
    static boolean				m_isSlowMotion;			/* set <true> means actor must be in slow motion action, otherwise set < false> */
    static boolean				m_isTileLethal;			/* set <true> means actor is on tile which will lead to its death */
    static boolean				m_canStandUp;			/* set <true> means actor can stand up from being on his knees on the ground */
    static int					m_tileInjurePoint;		/* indicate how many point actor will loose when actor is on special tile (e.g.lava)*/
    
    int 					m_slopeID;
    int 					m_puppetPosX;
    int 					m_puppetPosY;

    int 				m_manupulatedActorId;											
	
    
    /****************************************************************************************************************/
    // updateMagicGate
    /****************************************************************************************************************/
    void updateMagicGate( )
    {
        UpdateSpriteAnim(true);
        if( m_actionID == 0x02 )				// perform open gate action
        {
            if( testFlag( 0x10 ) )				// gate reaches to its maximum height
                setAction( 0x0 );				// nothing to be done
        }
        else if( m_actionID == 0x01 )			// perform close gate action
        {
            // Closing ends with the gate removed; opening ends with action 0.
            if( testFlag( 0x10 ) )				// gate's height has been 0
                invalidateActor();
        }
    }	

    /****************************************************************************************************************/
    // updateCameraControlAI
    // Description: This function will check the actor state and junge wether it is toching the hero's collison box.
    // if then it will limit the camera in this control's area otherwise it will use the default camera setting.
    /****************************************************************************************************************/
    void updateCameraControlAI()
    {
        boolean canDo;
        short actorID1, actorID2, actorID3;
        if(testFlag(256))
        {
            // if the camera control is to limit camera on the hero's movement.
            if(!m_hero.isTriggeredByHero(m_activeZoneBox, true))
            {
                m_actorStatus = 3;	// out of area
                setFlag(0x40, false);
                CGame.setCameraLimit(-1, -1, m_actionID);
            }
            else 
            {
                // during these hero actions the camera limit is not updated
                if( m_hero.m_actionID != 141 &&
                    m_hero.m_actionID != 142 &&
                    m_hero.m_actionID != 143 &&
                    m_hero.m_actionID != 144)
                {
                    // realX >> 8 is the pixel X; it equals m_mapX while the two stay in sync.
                    CGame.setCameraLimit(m_realX>>8, m_realY>>8, m_actionID);
                    setFlag(0x1000,false);
                }
            }
        }
        else 
        {
            // watched actor IDs (-1 means none)
            actorID1 = m_Parameters[0];
            actorID2 = m_Parameters[1];
            actorID3 = m_Parameters[2];
            
            // & evaluates all three terms. The ternaries keep -1 from being used as an index, and
            // an unset ID counts as satisfied.
            canDo =   (actorID1 == -1 ? true : s_actors[actorID1].testFlag(0x1000))
            & (actorID2 == -1 ? true : s_actors[actorID2].testFlag(0x1000))
            &	(actorID3 == -1 ? true : s_actors[actorID3].testFlag(0x1000));
            
            if(canDo)
            {
                setFlag(0x1000, true);
                m_actorStatus = 4;
                setFlag(0x40, false);
                CGame.setCameraLimit(-1, -1, m_actionID);
                // m_state is the markArea actor index, or -1 when nothing is active, or 1 as a
                // plain marker when no markArea is made. The marker is never used as an index
                // because the destroy step also checks m_Parameters[3].
                if (m_state != -1)
                {
                    if( m_Parameters[3] == 1)	//destroy the markArea
                    {
                        s_actors[m_state].setAction(1);
                    }
                    m_state = -1;
                }
            }
            else // not in active
            {
                // The limit is applied only while m_state is -1. Setting m_state below keeps it
                // from being reapplied every tick.
                if( m_state == -1)
                {
                    CGame.setCameraLimit(m_mapX, m_mapY, m_actionID);
                    if( m_Parameters[3] == 1)	// create the markArea
                    {
                        m_state  = clone(	61,
                                            m_mapX,
                                            m_mapY,
                                            m_actionID == 1 ? 1 : 0,
                                            2);	
                        // Only a non-negative index is dereferenced. If clone returns -1, the next
                        // tick sets the limit and tries again.
                        if( m_state >= 0)
                            s_actors[m_state].setFlag(0x4000, true);
                    }
                    else
                    {
                        m_state = 1;
                    }
                }
            }
            
        }
    }
	
    /****************************************************************************************************************/
    // initCameraControl
    // initialize data for camera control actor
    // no parameters
    /****************************************************************************************************************/
    void initCameraControl( )
    {	
        int actorID1, actorID2, actorID3;
        actorID1 = m_Parameters[0];
        actorID2 = m_Parameters[1];		
        actorID3 = m_Parameters[2];				

        // Flag 256 selects the hero-overlap mode and is set only when all three watched IDs are
        // -1.
        setFlag(256,	(actorID1 == -1) &&
                        (actorID2 == -1) &&
                        (actorID3 == -1));
    }

    /***********************************************************************************************************/
    // <activeCameraControl>
    // exposed function called when hero actor triggers this camera control actor
    // it initializes camera control actor and check camera control setting to see if camera need to be limited
    /*************************************************************************************************************/
    boolean activeCameraControl( )
    {
        // initialize markArea ID
        m_state = -1;

        // m_state is reset before the hero test, so even a false result drops any earlier markArea
        // index.
        if(!m_hero.isTriggeredByHero(m_activeZoneBox,true))
            return false; // detect collision with hero
        return true;
    }

    /*************************************************************************************************************/
    // <deactiveCameraControl>
    // exposed function called when hero actor pulls out from previously triggered camera control actor
    /*************************************************************************************************************/
    void deactiveCameraControl(boolean bHard)
    {
        // only when the control is active
        if(m_actorStatus == 2)
        {
            // Only an actor in status 2 is released; in the hero-overlap mode it is also marked
            // done with flag 0x1000.
            if(testFlag(256))
                setFlag(0x1000,true);

            CGame.setCameraLimit(-1, -1, m_actionID);

            // only hero pulls out this actor's collison box
            m_actorStatus = 3;
            if( m_state != -1)
            {
                if( m_Parameters[3] == 1)	//destroy the markArea
                {
                    s_actors[m_state].setAction( 1 );
                }
                m_state= -1;
            }	
        }	
    }
    /***********************************************************************************************************/
    // <initAutoMoveTrigger>
    // used to initialize auto-move trigger boject
    /***********************************************************************************************************/
    void initAutoMoveTrigger( ){	
        CActor puppetActor;
        short	distancePerTick;

        m_manupulatedActorId = m_Parameters[0];	// puppet actor ID
        if( m_manupulatedActorId == -1)			// no puppet actor defined
            return;

        puppetActor = s_actors[m_manupulatedActorId];
        distancePerTick = m_Parameters[4];
        // A zero tick count would divide by zero and a negative one would flip the speed, so it is
        // raised to 1. That makes the whole offset a single step.
        if(distancePerTick <= 0)
            distancePerTick = 1;

        // Speed is in real units per tick. An offset of 48 pixels over 4 ticks gives (48 << 8) / 4
        // = 3072, which is 12 pixels a tick. The sign is dropped because the direction is chosen
        // each tick from the remaining distance.
        m_vX = (m_Parameters[2] << 8) / distancePerTick;	
        m_vY = (m_Parameters[3] << 8) / distancePerTick;
        m_vX = Math.abs(m_vX);
        m_vY = Math.abs(m_vY);
        // The target is the puppet's current position plus the parameter offset, in real units.
        m_realX = (puppetActor.m_mapX + m_Parameters[2]) << 8;
        m_realY = (puppetActor.m_mapY + m_Parameters[3]) << 8;

        setFlag(1,  m_Parameters[5] == 1);
        setFlag(1024, m_Parameters[6] == 1);	// whether the trigger box is based on puppet
        m_puppetPosX = puppetActor.m_mapX  << 8;	
        m_puppetPosY = puppetActor.m_mapY  << 8;	
    }

    /***********************************************************************************************************/
    // <updateAutoMoveTriggerAI>
    // used to update auto-move trigger
    /************************************************************************************************************/
    void updateAutoMoveTriggerAI( ){	

        boolean toBeInvalidate = false;
        CActor puppetActor;
        int deltaX, deltaY;

        // update the input information
        checkValid( );
        // Without a puppet the trigger finishes at once.
        if( m_manupulatedActorId == -1 )	
        {
            setFlag(0x1000,true);
            m_actorStatus = 4;
            setFlag(0x40, false);
            return;
        }

        else			
        {

            puppetActor = s_actors[m_manupulatedActorId];
            deltaX = m_realX - m_puppetPosX;
            deltaY = m_realY - m_puppetPosY;
            // On every tick the puppet is kept in status 2 with flag 1024 set and takes this
            // trigger's flag 1.
            puppetActor.setFlag(1024,true);
            puppetActor.m_actorStatus = 2;
            puppetActor.setFlag(1, testFlag(1));

            // Finishes when the puppet is on its target, or, with flag 1024, as soon as the hero's
            // collision box touches the puppet's active zone box.
            if( (deltaX == 0) && (deltaY == 0) )
                toBeInvalidate =true;

            //check if if is needed to reach the (hero)target			
            if(testFlag(1024)&&this.isCollide(puppetActor.m_activeZoneBox, m_hero.m_collisionBox))
                toBeInvalidate = true;
            
            if(!toBeInvalidate)
            {
                int _vx = deltaX > 0 ? m_vX : - m_vX;
                int _vy = deltaY > 0 ? m_vY : - m_vY;
                
                // The step is cut to the remaining distance so the puppet lands exactly on the
                // target. The next call then sees a zero delta and finishes.
                if(Math.abs(deltaX) < Math.abs(_vx))
                    _vx = deltaX;
                if(Math.abs(deltaY )< Math.abs(_vy))
                    _vy = deltaY;
                    
                m_puppetPosX += _vx;
                m_puppetPosY += _vy;
                
                puppetActor.setRealPosition(m_puppetPosX,m_puppetPosY);
                puppetActor.update( );
            }
            else
            {
                // These are the same finishing steps as the no-puppet path: flag 0x1000 set,
                // status 4, flag 0x40 cleared.
                this.setFlag(0x1000,true);
                m_actorStatus = 4;
                setFlag(0x40, false);
                
                puppetActor.setFlag(1024,false);
            }
        }
    }

    
    /***********************************************************************************************************/
    // <activeAutoMoveTrigger>
    // used to active an auto-move trigger object
    /***********************************************************************************************************/
    boolean activeAutoMoveTrigger( )
    {
          
      
      // Only an actor in status 1 is started; the result is true in every case.
      if(m_actorStatus == 1)
      {      
        checkValid( );

        setFlag(0x40,true);	// make sure the trigger is in activeZone now
        
        if( m_manupulatedActorId == -1 )				// no puppet actor defined
            return true;
        
        CActor puppetActor = s_actors[m_manupulatedActorId];
        short action =  m_Parameters[1];
        puppetActor.setAction( action , action );	

        
      }
      
      return true;
    }
    
    /*****************************************************************************************************************************************************/
    // <deactiveAutoMoveTrigger>
    // used to deactive an auto-move trigger obeject
    //**************************************************************************************************************************************************/
    void deactiveAutoMoveTrigger( boolean bHard )
    {
    }
    
    /************************************************************************************************************/
    // <triggerAutoMoveTrigger>
    // called by hero actor when it collides with auto-move trigger
    /************************************************************************************************************/
    void triggerAutoMoveTrigger( )					
    {
        CActor puppetActor;
        short action;

        checkValid( );
        
        setFlag(0x40, true);	// make sure the trigger is in activeZone now
        setFlag(2, false);  //disable the check
        if(m_manupulatedActorId == -1)	// no puppet actor defined
            return;
        
        puppetActor = s_actors[m_manupulatedActorId];
        action	=  m_Parameters[1];
        puppetActor.setAction( action , action );
        
        m_puppetPosX = puppetActor.m_mapX <<8;
        m_puppetPosY = puppetActor.m_mapY <<8;
        
        setFlag(0x1000, false);
        m_actorStatus = 2;
        puppetActor.setFlag(1024, true);
        // Recomputes the target and per-tick speed from the puppet's current position and reloads
        // the puppet ID from m_Parameters[0].
        initAutoMoveTrigger();
    }

    // forget the puppet actor once it has reached status 4 while this trigger's action is 1
    private void checkValid( )
    {
        CActor puppetActor;
        if( m_manupulatedActorId == -1)				// no puppet actor defined
            return;

        puppetActor = s_actors[m_manupulatedActorId];
        if((m_actionID == 1)&&
                (puppetActor.m_actorStatus ==4))
        {
            // From here on every caller takes the no-puppet path.
            m_manupulatedActorId = -1;
        }
    }

    void canEdgeRotateBack()
    {
        int _checkXpoint;
        short _checkYpoint1,_checkYpoint2;
        // The static flag shares this method's name. It is reset first, so a miss leaves it false.
        canEdgeRotateBack = false;
        
        _checkYpoint1 = m_collisionBox[1];	  
        _checkYpoint2 = m_collisionBox[3];	
        
        if(testFlag(1))
        {
            
            // Probes 49 pixels behind or ahead (one more than two 24-pixel tiles) at both the top
            // and bottom rows of the collision box. A hit with code 11 on either row sets the
            // flag.
            _checkXpoint = m_mapX - 49;
            
        }
        else
        {
            _checkXpoint = m_mapX + 49;
          }
            
        byte  _phyInfo;

        _phyInfo = CGame.GetPhyInfo(_checkXpoint , _checkYpoint1);
        if( _phyInfo == 11 )
        {
            canEdgeRotateBack = true;
            return;
        }
        
        _phyInfo = CGame.GetPhyInfo( _checkXpoint , _checkYpoint2);
        if( _phyInfo == 11 )
        {
            canEdgeRotateBack = true;
            return;
        }
    }

    void canBackClimb()
    {
        m_canBackClimb = s_phyEnvInfo[7] == 5;
        m_canBackClimbUp = s_phyEnvInfo[7] == 8;
        m_canBackClimbLeft = s_phyEnvInfo[2] == 5;
        m_canBackClimbRight = s_phyEnvInfo[2] == 5;
        m_canLeaveClimbHorizonal = s_phyEnvInfo[5]!=5&&s_phyEnvInfo[7]!=5;
        m_canBackClimbDownward =  s_phyEnvInfo[8] == 5;
    }
    boolean CanSlide()
    {
       return s_phyEnvInfo[1] == 7; 
    }
    
    void handleSpecialEnviroment()
    {
        byte beneath , overhead;
	 //underfoot tile
	 beneath = s_phyEnvInfo[0];
	 // overhead tile
	 overhead = s_phyEnvInfo[7];

	 // Reads s_phyEnvInfo, so the results hold only for the actor whose environment was fetched
	 // last.
	 m_isSink = CGame.isTileCanSink(beneath);
        m_isSlowMotion = CGame.isTileCanSloMotion(beneath);

	 // damage from the tile under the actor's foot
	 m_tileInjurePoint = CGame.tileHurtPoint(beneath);
	 
	 // damage from the tile above the actor's head
	 m_tileInjurePoint += CGame.tileHurtPoint(overhead);
	 
	 // Either tile alone makes the spot lethal; the injury points above add both tiles.
	 m_isTileLethal = CGame.IsTileLethal(beneath) || CGame.IsTileLethal(overhead);
    }
    
    void detectEnviroment()
    {
        byte  _phyInfo;
        byte _beside0, _beside1, _beside2;
        
        getCollisionBox();
        getAttackBox();		// detect collision for attack box first
        
        // With flag 0x4000 the environment flags keep their values from the previous call; only
        // the collision and attack boxes are refreshed.
        if( testFlag(0x4000))
            return;
        
        // Flag 0x2000 is one-shot. It is cleared here, and the probe is skipped for this call
        // only.
        if( testFlag(0x2000) )	// core box event
        {
            setFlag(0x2000,false);
            return;
        }
        
        m_isOnslope = CGame.isInSlopeArea(this, m_mapX, m_mapY);		
       
        // update the physical enviroment information
        getPhyEnv();
        
        // s_phyEnvInfo is static and shared by every actor. getPhyEnv has just filled it for this
        // actor, so every read of it must happen inside this call, before another actor refills
        // it.
        if(isFrontAtRight())
        {
            /* facing Right when heading to left, or facing Left when heading to right. */
            if( ((testFlag(1) && m_vX<=0) || ( !testFlag(1) && m_vX >=0) ) )
            {
                /*	3	2	1	INDEX.
                 *	6	5	4 */
                _beside0 = s_phyEnvInfo[1];
                _beside1 = s_phyEnvInfo[2];
                _beside2 = s_phyEnvInfo[3];
            }
            else /*	1	2	3	INDEX.
                * 	4	5 	6 */
            {
                _beside0 = s_phyEnvInfo[4];
                _beside1 = s_phyEnvInfo[5];
                _beside2 = s_phyEnvInfo[6];
            }
        }
        else if( (!testFlag(1) && m_vX <= 0) || 
        ((testFlag(1) && m_vX >= 0) ))
        {
             /* 3	2	1	INDEX.
              * 6	5	4 */
            _beside0 = s_phyEnvInfo[1];
            _beside1 = s_phyEnvInfo[2];
            _beside2 = s_phyEnvInfo[3];
        }
        else
        {
             /*	1	2	3	INDEX.
              * 	4	5 	6 */
            _beside0 = s_phyEnvInfo[4];
            _beside1 = s_phyEnvInfo[5];
            _beside2 = s_phyEnvInfo[6];
        }
        
        // Class 20 only needs the first tile beside it to be passable; every other class needs all
        // three.
        if( m_classID == 20)
        {
            m_canRun = CGame.IsTileCanGoThrough(_beside0);
        }
        else
        {
            m_canRun = CGame.IsTileCanGoThrough(_beside0) && 
                       CGame.IsTileCanGoThrough(_beside1) &&
                       CGame.IsTileCanGoThrough(_beside2);
        }
        
        _phyInfo = s_phyEnvInfo[0];
        
        if( m_classID == 18)
            m_canStand = CGame.IsTileSolid( _phyInfo );
        else
            m_canStand = CGame.IsTileCanStand(_phyInfo);
        
        // The slope test is only a fallback, used when the tile itself gives no footing.
        if(m_isOnslope && !m_canStand)
        {
            m_canStand = CGame.canStandOnSlope( this );
        }
        
        m_canJump = CGame.IsTileCanGoThrough(s_phyEnvInfo[7]);
        
        // The static flags below are written only for the hero, so they always describe the hero
        // and never the actor being probed.
        if( this == m_hero )
        {
           m_hero.canRun();
           
           s_canBackRun      = canBackRun();                 

           canHangClimb();
           
           this.canBackClimb();

           this.m_canSlide = (s_phyEnvInfo[1] == 7);
           
           // Probes one 24-pixel tile above the top of the collision box.
           m_canStandUp = CGame.IsTileCanGoThrough(CGame.GetPhyInfo(this.m_mapX, m_collisionBox[1] - 24));
           
           handleSpecialEnviroment();           
        }
    }

    void updatePosition()
    {
        boolean _haveHitAnother = false;
        
        m_vX += m_aX;
        m_vY += m_aY;
        
        int absVX = Math.abs(m_vX);
        int absVY = Math.abs(m_vY);
        // Speed is capped at 0x1700 real units, which is 23 pixels per tick, one less than the
        // 24-pixel tile the snapping below works in.
        if(absVX > 0x1700 )
        {
            m_vX = m_vX > 0 ? 0x1700 : -0x1700;
        }
        
        if(absVY > 0x1700 )
        {
            // && binds tighter than ||, so classes 44 and 18 are exempt for any actor, while the
            // listed actions exempt only the hero. The exempt cases keep their upward speed
            // unclamped; only downward speed is capped.
            if( this == m_hero && 
                ((m_actionID == 99)|| (m_actionID == 98)||(m_actionID == 126))
                || m_classID == 44
                || m_classID == 18
            )
            {   
                m_vY = m_vY > 0 ?  0x1700 : m_vY;
            }
            else
            {
                m_vY = m_vY > 0 ?  0x1700 : -0x1700;
            }
        }
        
        
        // Moves first and probes afterwards. detectEnviroment reads the collision box at the new
        // position, and the snapping below corrects that position by whole pixels.
        setRealPosition(m_realX + m_vX, m_realY + m_vY);

        detectEnviroment();

        if( m_vX > 0 )		// moving right
        {

            // Non-hero actors are also stopped when canBackRun() is false. The friendly leader is
            // exempt while it can stand.
            if( (!m_canRun || (this != m_hero && !canBackRun()) )&& (m_frisianLeader!= this||!m_canStand) )
            {
                int _toBeRight = m_collisionBox[2] + 1;

                // Past the map's right border, the right edge is placed on the border width.
                if( _toBeRight > CGame.m_mapWidthByPixel[2])
                    m_mapX = CGame.m_mapWidthByPixel[2] - (m_collisionBox[2] - m_mapX);
                else
                {
                    // A right edge of 50 gives toBeRight 51 and 51 % 24 - 1 = 2, so x moves back 2
                    // pixels.
                    int _offsetx = _toBeRight % 24 - 1;
                    m_mapX -= _offsetx;
                }
            }
        }
        else if( m_vX < 0 )	// moving left
        {

            if( (!m_canRun  || (this != m_hero && !canBackRun()))&& 
                (m_frisianLeader != this || !m_canStand) )
            {
                int _toBeLeft = m_collisionBox[0] - 1;

                if( _toBeLeft < 0)
                    m_mapX = m_collisionBox[0] - m_mapX;
                else
                {
                    // A left edge of 50 gives toBeLeft 49 and 23 - 49 % 24 = 22, so the left edge
                    // moves to 72, the start of a tile.
                    int _offsetx = (24 - 1) - _toBeLeft % 24;
                    m_mapX += _offsetx;
                }
            }
        }

        if( m_vY > 0 )		// falling down
        {

            if( m_canStand && (!m_isSink) && (!m_isOnslope))			// stand on the ground
            {
                int _toBeBottom = m_collisionBox[3] + 1;

                if( _toBeBottom > CGame.m_mapHeightByPixel[2])
                    m_mapY = CGame.m_mapHeightByPixel[2] - ( m_collisionBox[3] - m_mapY);
                else
                {
                    // Lands the bottom edge on the last pixel of the tile above. A bottom of 70
                    // gives 71 % 24 = 23, leaving the bottom at 47.
                    int _offsety = _toBeBottom % 24 ;
                    m_mapY -= _offsety;
                }
            }
        }
        else if( m_vY < 0 )		//jumping up
        {

            if( !m_canJump )		// hit the sealing
            {
                int _toBeTop = m_collisionBox[1];

                if( _toBeTop < 0 )
                    m_mapY = m_collisionBox[1] - m_mapY;
                else
                {
                    // A top of 50 moves down 24 - 2 = 22 to 72. A top already on a tile start,
                    // such as 48, moves down a full 24.
                    int _offsety = 24 - _toBeTop % 24;
                    m_mapY += _offsety;
                }

            }
            else if( m_canStand )	// jump on the top of stone
            {
                // Rising into a tile that can be stood on snaps the feet the same way as landing.
                int _toBeBottom = m_collisionBox[3] + 1;

                if( _toBeBottom > CGame.m_mapHeightByPixel[2] )
                    m_mapY = CGame.m_mapHeightByPixel[2]  - ( m_collisionBox[3] - m_mapY);
                else
                {
                    int _offsety = _toBeBottom % 24 ;
                    m_mapY -= _offsety;
                }
            }
        }	
        if( m_vX == 0 && m_vY == 0 )
        {
           // actor is actually placed on the side of tile,so we push this actor up bit by bit until it could get out
            int _yOffset = checkYOffsetToTile( m_mapX, m_mapX, m_collisionBox[3], 2);
            if(  _yOffset <= 20 )
            {
                m_mapY -= _yOffset;
            }
            else
            {
                _haveHitAnother = true;
            }
        }

        if( m_vY != 0||_haveHitAnother)
        {
            getCollisionBox();
            // skip when the collision box has collapsed onto the actor position
            if( !( ( m_collisionBox[1] == m_mapY ) &&
                   ( m_collisionBox[3] == m_mapY  ) &&
                   ( m_collisionBox[0] == m_mapX ) &&
                   ( m_collisionBox[2] == m_mapX   )  ) )
            {

                int  _offsetx1, _offsetx2;
                int  _offsetx = 0;

                _offsetx1 = checkXOffsetToTile( m_collisionBox[1], m_collisionBox[3], m_collisionBox[0], 1);
                _offsetx2 = checkXOffsetToTile( m_collisionBox[1], m_collisionBox[3], m_collisionBox[2], 0);

                // The left edge is pushed right and the right edge is pushed left. When both move,
                // the shorter push wins, and a push longer than 48 pixels (two tiles) is ignored.
                if( _offsetx1 == 0 )
                    _offsetx = _offsetx2;
                else if( _offsetx2 == 0 )
                    _offsetx = _offsetx1;
                else
                {
            _offsetx = Math.abs(_offsetx1) < Math.abs(_offsetx2) ? _offsetx1 : _offsetx2;
                }

                if (Math.abs(_offsetx) <= 48)
                    m_mapX+= _offsetx;
            }
        }

        // Slope height is applied last and overrides the vertical snapping above.
        if( m_isOnslope )
            m_mapY = CGame.getPosYOnSlope(m_slopeID, m_mapX, m_mapY, m_vY );

        // Rebuilds the real coordinates from the snapped pixel ones, so any sub-pixel remainder in
        // m_realX and m_realY is dropped on every call.
        setMapPosition(m_mapX, m_mapY);		
    }

    final  static boolean isCollide(short[] box0, short[] box1) 
    {
        // Edges are inclusive, so boxes that share one pixel column or row collide. Boxes are
        // ordered left, top, right, bottom.
        if(box0[2] < box1[0] ) 
        {
            return	false;
        }
        if(box0[0]   > box1[2])
        {
            return	false;
        }
        if(box0[3]   < box1[1])
        {
            return	false;
        }
        if(box0[1]   > box1[3])
        {
            return	false;
        }
        return	true;
    }
    
    /**
     *	<p>
     *	Return true if x, y is in the boundaries.</p>
     *	
     *	@param box
     *	@param x
     *	@param y
     *	@return true/false
     */
    static boolean isContaining(short[] box, int x, int y)
    {
        // All four bounds are inclusive.
        return box[0] <= x && box[2] >= x && box[1] <= y && box[3] >= y;
    }


    /**
     *	<p>
     *	Return the abutting side. If box0 lies directly beside box1 on the same line, this method returns
     *	1 when box0 is on the left of box1 and 2 when it is on the right. Otherwise it returns -1.
     *	</p>
     *	@param box0
     *	@param box1
     *	@return -1: not abutting, 1: box0 on the left, 2: box0 on the right
     */
    static int  isBoxAbutOnHorizontal(short[] box0, short[] box1) {
        //not on the same line,no collision occurs
        if ( box0[3] < box1[1] )
            return -1;

        if ( box0[1] > box1[3] )
            return -1;

        // Abutting means adjacent pixels with no gap and no overlap: a box0 right of 47 and a box1
        // left of 48 give 1.
        if ( box0[2] == box1[0]  - 1)
            return 1;
        else if ( box1[2] == box0[0]  - 1)
            return 2;

        return -1;
    }

    void adjustXPosToTile( boolean canGoThrough, int msg, int borderType )
    {
        int _xOffset;
        int _baseCollisionX = 0;

        getCollisionBox();
        
        switch( borderType )
        {
            case 0:
              {
                  // Type 0 starts from the left edge when the actor cannot go through and from the
                  // right edge when it can; type 1 starts from the actor's x.
                  _baseCollisionX = !canGoThrough ? m_collisionBox[0] : m_collisionBox[2];
                  break;
                }
            /* adjust the foot */
            case 1 :
              {
                  _baseCollisionX = (m_realX >> 8);
                  break;
              }
            default :
                CDebug._assert(false);
        }

        _xOffset = checkXOffsetBesideToTile( m_collisionBox[1], m_collisionBox[3], _baseCollisionX, canGoThrough, msg, borderType);
        // adjust the position if the hero is near by the obstacle
        m_realX += _xOffset<< 8;
        // The pixel offset was shifted into real units above. The environment is probed again so
        // the flags match the new x.
        setRealPosition(m_realX, m_realY);
        detectEnviroment();
    }

    void RightToTheTile( )
    {
        short _toBeRight = m_collisionBox[2];

        if( _toBeRight > CGame.m_mapWidthByPixel[2] )
            m_mapX = CGame.m_mapWidthByPixel[2] - (m_collisionBox[2] - m_mapX);
        else
        {
            // A right edge of 50 moves back 50 % 24 = 2 to 48, a tile start.
            int _offsetx = _toBeRight % 24;
            m_mapX -= _offsetx;
        }
        setMapPosition(m_mapX, m_mapY);
    }

    void LeftToTheTile( )
    {
        short _toBeLeft = m_collisionBox[0];

        if( _toBeLeft < 0 )
            m_mapX = m_collisionBox[0] - m_mapX;
        else
        {
            // A left edge of 50 moves 22 to 72; a left edge already on a tile start moves a full
            // 24.
            int _offsetx = 24 - _toBeLeft % 24 ;
            m_mapX += _offsetx;
        }
        setMapPosition(m_mapX, m_mapY);
    }

    void setMapPosition(int mapX, int mapY)
    {
        m_mapX = mapX;
        m_mapY = mapY;
        
        // Real units are pixels times 256, so x 100 becomes 25600.
        m_realX = m_mapX << 8;
        m_realY = m_mapY << 8; 
    }

    void setRealPosition(int realX, int realY)
    {
        m_realX = realX;
        m_realY = realY; 
        
        // The arithmetic shift rounds toward negative infinity: real -1 gives pixel -1, and real
        // 511 gives pixel 1.
        m_mapX = m_realX >> 8;
        m_mapY = m_realY >> 8; 
    }
    
    // scans the column at x from y0 to y1 for the wanted tile and shifts x tile by tile (at most 10 times) until it is found
    int checkXOffsetBesideToTile(int y0, int y1, int x0, boolean canGoThrough, int msg, int borderType )
    {
        byte  _phyInfo;
        boolean _isTouched = false;
        boolean _needRecount = true;

        int y = y0;
        int x = x0;
        int _findTouch = 0;
        int _xOffsetPixel = 0;

        CDebug._assert( (y0 <= y1) );

        while( _needRecount )
        {
            // Scans one 24-pixel row at a time down the column. Msg 65 looks for code 9, and msg
            // 66 for code 5.
            for( ; y <= y1; y += 24 )	// read next tile under current tile
            {
                _phyInfo = CGame.GetPhyInfo( x, y );
                switch(msg)
                {
                case 65:
                    _isTouched = _phyInfo == 9;
                    break;

                case 66:
                    _isTouched = _phyInfo == 5;
                    break;

                default	:
                    CDebug._assert( false );
                }

                if( _isTouched )
                    break;
            }
                
            // if the width of the bridge is long enough we need to recount the position of x
            if( !_isTouched && _findTouch < 10 )
            {
                switch( borderType )
                {
                case 0 :					/* adjust collisionBox */
                        // Type 0 moves to the start of the next tile or the last pixel of the
                        // previous one: x 50 gives 22 (to 72) or -3 (to 47).
                        if( canGoThrough )
                            _xOffsetPixel = 24 - x % 24;
                        else
                            _xOffsetPixel = -( x % 24 + 1 );
                        break;

                case 1 :					/* adjust the foot */
                        // Type 1 moves to the centre of the next or previous tile: x 50 gives 12 -
                        // 2 + 24 = 34, reaching 84, the middle of the tile at 72.
                        if( canGoThrough )
                            _xOffsetPixel = 12 - x % 24 + 24;
                        else
                            _xOffsetPixel = 12 - x % 24 - 24;
                        break;
                default:
                    CDebug._assert( false );
                }	
                
                x += _xOffsetPixel;
                y = y0;
            }
            else
                _needRecount = false;
            
            _findTouch++;
        }

        // At most 10 shifts, so 11 columns in all. If none matches, the result is 0 and the caller
        // does not move.
        if(_isTouched)
        {
            return x - x0;
        }
        else	
            return 0;	
    }
    
    // msg 0 pushes x to the left, msg 1 pushes x to the right, until the column from y0 to y1 is passable
    int checkXOffsetToTile(int y0, int y1, int x0,int msg)
    {
        boolean _needRecount = true;
        int _extendX = 0;
        int _totalOffset = 0;
        int _findTouch = 0;
        int y = y0;
        int x = x0;

        CDebug._assert((msg == 0) || (msg == 1), null);
        CDebug._assert( (y0 <= y1), null);

        boolean _toRight = (msg == 1);

        while( _needRecount )
        {
            while( y <= y1 )
            {
                if( CGame.IsTileCanGoThrough( CGame.GetPhyInfo( x, y ) ) )
                {
                    y += 24;
                    continue;
                }

                // Moving left goes to the last pixel of the previous tile, so x 50 moves 3 to 47.
                // Moving right goes to the start of the next tile, so x 50 moves 22 to 72.
                if( !_toRight )
                    _extendX = ( x % 24 + 1);
                else
                    _extendX = (24 - x % 24);
                break;
            }

            // At most 5 shifts. The result is the signed net shift x - x0, which is 0 when the
            // column was already passable; it is returned even if the last column is still
            // blocked.
            if( _extendX != 0 && _findTouch < 5 )
                x += _toRight ? _extendX : -_extendX;
            else
                _needRecount = false;

            _totalOffset += _extendX;
            _extendX =0;
            _findTouch ++;
        }

        return x - x0;
    }


    void adjustYPosToTile( )
    {
        int _yOffset;

        if( !m_canJump )
            return;

        // Runs only when the head is clear. A top edge of 50 lifts the actor by 49 % 24 = 1 pixel.
        _yOffset = (m_collisionBox[1]-1)%24;
        setMapPosition(m_mapX, m_mapY - _yOffset);
    }

    // msg 2 pushes y up, msg 3 pushes y down; returns the total distance moved
    int checkYOffsetToTile( int x0, int x1, int y, int msg )
    {
        byte  _phyInfo;
        boolean _needRecount = true;
        boolean _canPass;
        int _extendY = 0;
        int _findTouch = 0;
        int x = x0;

        CDebug._assert((msg == 3) || (msg == 2));
        CDebug._assert( (x0 <= x1));

        int _yOffset =0;
        
        boolean _toNorth = (msg == 2);

        while( _needRecount )
        {
            while( x <= x1 )
            {
                _phyInfo = CGame.GetPhyInfo( x, y );
                // Moving up, the probe only needs a tile that cannot be stood on; moving down, it
                // needs a passable one.
                if( _toNorth )
                    _canPass = !CGame.IsTileCanStand( _phyInfo );
                else
                    _canPass = CGame.IsTileCanGoThrough( _phyInfo );

                if( _canPass )
                {
                    x += 24;
                    continue;
                }

                // y 70 moving up goes 23 to 47; moving down, it goes 2 to 72.
                if( _toNorth )
                    _extendY = y % 24 + 1;
                else
                    _extendY = (24 - y % 24);
                break;
            }

            if( _extendY != 0 && _findTouch < 5 )
                y += _toNorth ? -_extendY : _extendY;
            else
                _needRecount = false;

            _yOffset += _extendY;
            _extendY =0;
            _findTouch ++;
        }

        // The result is a non-negative distance, and the caller picks the sign.
        return _yOffset;
    }

    boolean isFrontAtRight()
    {
        // Only classes 0 and 8 take the first branch in detectEnviroment, which reverses which
        // half of s_phyEnvInfo is read for a given flag 1 and speed.
        return (m_classID == 0) || (m_classID == 8);
    }
    
}
