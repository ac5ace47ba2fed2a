/*
 * Models each object placed in a level, from the hero and enemies to triggers, platforms,
 * projectiles and effects, as actors in one static table indexed by actor ID, with per-class
 * behaviour chosen by switches on the class ID. Setup runs in order: readActorClassInfo reads the
 * per-class sprite, depth and flag tables, loadActors reads each actor's record and creates CHero,
 * CEnemy or plain instances, and initActors applies the records, adds the spare pool slots that
 * clone reuses and initialises every actor. Each frame checkActiveActor rebuilds the active and
 * enemy lists from actor status and the camera box, updateActors runs the hero last, and
 * splitActorList with the two draw methods paints by depth. Positions are kept both in pixels and
 * in 1/256 pixels, tile tests divide pixels by 24, and many results pass through shared static
 * fields such as the probe array, the scratch box and the environment flags.
 */
import javax.microedition.lcdui.Graphics;

public class CActor {
    
    /**
     * Count of actors read from the level stream. IDs below it are map actors with base records;
     * IDs from it up to s_actorCount are pool slots that initActors creates and clone reuses.
     */
    public static int s_originalActorCount ; // 关卡地图原本的actor数目

    /**
     * Total slot count, set by loadActors to s_originalActorCount plus 15 pool slots; loops over
     * the whole table use it as their bound.
     */
    public static int s_actorCount ; // 当前总共的actor    

    /**
     * Master actor table indexed by actor ID. loadActors and initActors keep m_actorID equal to
     * the slot index, which clone, the villager links and the parameter references rely on when
     * they look actors up by ID.
     */
    public static CActor[] s_actors;            
    /*actor 基础信息*/
    public static short[][] s_actorsBaseInfo; //在关卡加载actor时申请空间，读取actor时读入
    /*当前活动列表*/
    public static CActor[] s_activeActors;      //当前需要处理的所有actor
    /**
     * Number of filled entries in s_activeActors (capacity 50 from loadActors); clearActorsLists
     * zeroes it at the start of each checkActiveActor pass and addActorsToLists advances it.
     */
    public static int s_activeActorsCount;     //当前需要处理的actor的数目
    /*背景列表*/
    public static CActor[] s_actorDrawListBg;
    /**
     * Entries in s_actorDrawListBg, rebuilt by splitActorList from visible actors whose z is 100
     * or more; it stops at the list capacity of 10, and further actors are not drawn that frame.
     */
    public static int s_actorInBgListNum;
    /*正常列表*/
    public static CActor[] s_actorDrawListNormal;
    /**
     * Entries in s_actorDrawListNormal for visible actors with z below 100, capped at 40 by
     * splitActorList; drawNormalActors sorts this prefix before painting.
     */
    public static int s_actorInNormalListNum;
    /*敌人列表*/
    public static CActor[] s_EnemyActor;
    //敌人总数目
    public static int s_EnemyActorCount;    
    /*类的信息*/
    public static byte[] s_classesFlags ;
    /**
     * Per-class tables indexed by class ID, read by readActorClassInfo in the order animation ID,
     * default z, class flags. An animation ID of -1 makes init leave the actor without a sprite;
     * class flag bits are tested through getActorClassFlag.
     */
    public static byte[] s_classesAnimID ;
    public static byte[] s_classesDefaultZ ;
    /**
     * Per-class active boxes (left, top, right, bottom) relative to the actor position; loadBuffer
     * uses the class row when the actor's flag 32 is set, and loadWeapon uses it for pool actors
     * that have no box yet.
     */
    public static short[][] s_classesDefaultActiveBoxes ;
    /**
     * Length of the per-class tables, read first by readActorClassInfo.
     */
    public static int s_actorClassCount ;

    /*英雄的actor ID*/
    static int m_heroActorID ;

    /* main hero */
    static CHero m_hero = null;
    
    /**
     * updatePosition skips horizontal wall snapping for this actor while it stands, and class 21
     * actors in action 11 copy its position each frame.
     */
    static CActor  				m_frisianLeader;		/* leader of friendly forces */
    public static int ACTORS_BASE_INFO_CAPACITY = 8;
    /**
     * Index of this actor in s_actors; the same value is stored in villager links, save-point IDs
     * and the camera control's mark-area reference.
     */
    int m_actorID ;
	//--------
	/** class ID*/
    int 					m_classID;			/* actor class */
    /**
     * Bit set read with testFlag and changed with setFlag. Bits whose effect is visible here: 1
     * mirrors the sprite and the active box, 8 allows drawing, 16 is raised by UpdateSpriteAnim
     * when an action passes its last frame and cleared by setAction, 128 makes the next setAction
     * keep velocity and acceleration, and 32768 and 65536 record whether the current frame has a
     * collision or an attack box.
     */
    int m_flags ;    //actor 通用标志
    /**
     * Per-class state. Camera controls keep their cloned mark-area ID here (-1 when none), wood
     * platforms and chain balls keep one of the k_ state constants, and init resets it to 0.
     */
    int 					m_state;			/* actor state */
    /*动作相关*/
	/** action ID */
    /* actor action */
    int m_actionID ;        //动作id，判断动画起始id
    /**
     * Receives the old action in setAction; updateObjectAI compares it with m_actionID to rewrite
     * the physical layer once per action change and then copies the current action into it.
     */
    int m_prevActionID ;    
    /*actor 的坐标X、坐标Y和z值*/
	/** actor position by axis <b>x</b> in map (calculated by pixel)*/
    int 					m_mapX;				/* current X position on map (unit: pixel) */
	/** actor position by axis <b>x</b> in subpixel */
    int 					m_realX;			/* the real X position (unit: (pixel * 256)) */
	/** actor position by axis <b>y</b> in map (calculated by pixel)*/
    int 					m_mapY;				/* current Y position on map (unit: pixel) */
	/** actor position by axis <b>y</b> in subpixel */
    int 					m_realY;			/* the real Y position (unit: (pixel * 256)) */
    /**
     * Copied from the class default at load. splitActorList sends z of 100 and above to the
     * background list, and sortActors orders the normal list from high to low, so higher values
     * are painted earlier and appear behind.
     */
    int m_z; //数字越大越先画
    /**
     * Lifecycle value: init sets 1, setActive turns 1 or 3 into 2, the deactivation paths write 3,
     * and 4 marks a finished actor that checkActiveActor skips and, for pool slots, clone may
     * reuse.
     */
    int 				        m_actorStatus;			/* alive, in area, out of area, etc. */
	/** velocity in horizontal direction (in subpixel)*/
    int 					m_vX;				/* x movement speed */
	/** velocity in vertical direction (in subpixel)*/
    int 					m_vY;				/* Y movement speed */
	/** acceleration in horizontal direction (in subpixel)*/
    int 					m_aX;				/* X acceleration */
	/** acceleration in vertical direction (in subpixel)*/
    int 					m_aY;				/* Y acceleration */
    /**
     * Hit points for fighting actors, reused by some classes: the trailer camera keeps its current
     * key-frame flags here and a swinging chain ball keeps its radius.
     */
    int m_hp ;
    /**
     * Damage this actor deals, read through getAttackPoint. init resets it to 1; vehicles raise it
     * to 800, class 28 to 70, and prepareWeapon sets it per weapon.
     */
    int m_attackPoint ;
	/** current palette of sprite*/
    int m_Palette ;
    /**
     * Progress counter advanced and clamped by updateProgress and drawn as a bar by drawStepBar,
     * drawDelayTriggerAccessory and drawIronDoorAccessory.
     */
    int m_currStep ;
    /* collision bounding box (left, top, right, bottom) */
    public short[] m_collisionBox = new short[4];//每一个actor 的collision 盒，
    /**
     * Allocated only for the hero, the class lists in loadActors and the pool actors; getAttackBox
     * returns at once when it is null.
     */
    public short[] m_attackBox;//Attack 盒
    /**
     * Probe results written by getPhyEnv for whichever actor called it last: 0 below the feet, 1
     * to 3 front top, middle and bottom, 4 to 6 back top, middle and bottom, 7 above the head, 8
     * the box centre. Readers must call getPhyEnv first in the same update.
     */
    public static byte[]  			s_phyEnvInfo = new byte[9];             /* physical environment info */
    /**
     * Sprite taken from CGame.m_sprites by the class animation ID; painting and frame-box methods
     * return early while it is null.
     */
    ASprite m_sprite;
    /**
     * Next actor ID in a singly linked list that starts at the hero and ends at -1; addActorToList
     * appends, removeActorFromList unlinks and getIDinList counts positions along it.
     */
    int m_nextVillagerID ;
    /**
     * Set to -1 by init. Wood platforms count their moves in it, and chain balls keep either their
     * elevator phase or their swing angle in 1/256 units.
     */
    int m_weaponID ;
    /**
     * General timer: init sets it to -1 and each class uses it for its own countdown or lifetime,
     * such as stab delays or projectile ages.
     */
    int m_waitTime ;
    /*变量集 记录状态的变量*/
    short []m_savedData = new short[10];
    /*
        m_timelineIndex比较特殊   -1表示正常执行
                       否则处于trailer时间轴中
    */
    int m_timelineIndex = -1; 
    /**
     * Next key frame to reach in this actor's timeline. It stops at the last key frame, and
     * restoreActorInTrailer sets it to -1.
     */
    int m_currentKeyFrameIndex = 0;//当前关键帧索引
    /**
     * Text drawn by drawTrailerCameraAccessory; the camera's key frames set it from byte 2 and
     * initActorsInListInTrailerMode resets it to -1.
     */
    static int s_curTrailerTextID ;
	/** accumulated hurt when attacked*/
    int m_attackedCount ;
	/** current animation frame */
    int m_currAFrame ;
    /**
     * Ticks spent on the current animation frame; setAction resets it to 0. A negative value stops
     * UpdateSpriteAnim and makes PaintSprite paint a module or a single frame instead of an
     * animation frame.
     */
    int m_currTime ;
	/** buffer box of actor and tile*/
    static short[] s_colBoxTmp = new short[4];
    /**
     * Results of checkPhysicalEnvironment for the actor that ran it last; updatePos and the steel
     * ball read them straight after.
     */
    static boolean s_bBlockFront ;
    static boolean s_bBlockBack ;
    static boolean s_bBlockBottom ;
    static boolean s_bWillFall ;
    /**
     * Tile column ahead of and behind the box and the top and bottom tile rows, in 24-pixel tile
     * units; a column left of the map is -1.
     */
    static int s_frontTile ;
    static int s_backTile ;
    static int s_topTile ;
    static int s_bottomTile ;
    /**
     * Set by detectEnviroment: true when the side tiles in the direction of travel are passable
     * (only the top one for class 20).
     */
    boolean					m_canRun ;			/* Enviroment tile info.<true> means this actor can run freely, <false> means will hit the obsticle*/
    /**
     * Hero-only result of canBackRun, refreshed by detectEnviroment.
     */
    static boolean				s_canBackRun;			/* when turned back,can the actor run backward?<true> yes;<false> no*/
	/** check if there is floor*/
    boolean					m_canStand;			/* Enviroment tile info.<true> means this actor can stand on the ground freely, <false> means will fall down */
    /**
     * Set from CGame.isInSlopeArea by checkPhysicalEnvironment and detectEnviroment; while true,
     * updatePos and updatePosition take Y from the slope rather than the tile grid.
     */
    boolean					m_isOnslope;			/* This actor is being on an slope*/
    /**
     * True when the tile just above the head is passable; updatePosition pushes the head below the
     * tile when it is false.
     */
    boolean					m_canJump;			/* Enviroment tile info. <true> means this actor can jump up, <false> means will hit the sealing */
    /**
     * Hero ledge results from canHangClimb; the hang and climb flags are cleared at the start of
     * each call.
     */
    static boolean m_canHang ;
    static boolean m_canHangJump ;
    /**
     * Hero results for overhead bars from canStickH, with the grab point in s_stickHPointX and
     * s_stickHPointY.
     */
    static boolean m_canStickH ;
    static boolean m_canStickHJump ;
    /**
     * Edge results from canEdgeClimbWalk and canEdgeHangSpan; the X targets go to m_edgeTurnX and
     * m_edgeHangX.
     */
    static boolean m_canEdgeClimb ;
    static boolean m_canEdgeWalk ;
    static boolean m_canEdgeTurn ;
    static boolean m_canEdgeJump ;
    static boolean m_canEdgeHang ;
    static boolean m_canEdgeSpan ;
    /**
     * Set by canEdgeRotateBack when a tile of value 11 lies 49 pixels ahead of the actor at the
     * box top or bottom.
     */
    static boolean				canEdgeRotateBack;		/* is this actor can rotatedby wall. <true> means can rotate <false> means cannot rotate */
    /**
     * Set by canHangClimb when a tile of value 9 is ahead at the box top and the tile three rows
     * below it holds value 0.
     */
    static boolean m_canClimb ;
    /**
     * canBackClimb sets these from s_phyEnvInfo: value 5 or 8 above the head, and value 5 at the
     * front-middle, back-middle or centre probes.
     */
    static boolean				m_canBackClimb;			/* can the actor leave ladder from its left/right bottom. <true> means can <false> means cannot */
    static boolean				m_canBackClimbUp;		/* whether actor can leave ladder from its left/right top. <true> means can <false> means cannot */
    static boolean				m_canSlide	;		/* whether actor can slide. <true> means can <false> means cannot */
    /* set <true> means actor can perform backclimbing on its left/right side, otherwise set <false>*/
    static boolean m_canBackClimbLeft ;
    static boolean m_canBackClimbRight ;
    static boolean				m_canLeaveClimbHorizonal;	/* set <true> means actor can climb out to the horizonal plan, otherwise set <false>. */
    static boolean				m_canBackClimbDownward;		/* set <true> means actor can perform downward climbing, otherwise set <false> */
    /**
     * handleSpecialEnviroment fills these from the tiles under the feet and above the head; the
     * injure point is the sum of both tiles' damage.
     */
    static boolean				m_isSink;			/* set <true> means actor is in sink for which speed slows down, otherwise set <false> */
    static boolean				m_isSlowMotion;			/* set <true> means actor must be in slow motion action, otherwise set < false> */
    static boolean				m_isTileLethal;			/* set <true> means actor is on tile which will lead to its death */
    static boolean				m_canStandUp;			/* set <true> means actor can stand up from being on his knees on the ground */
    static int					m_tileInjurePoint;		/* indicate how many point actor will loose when actor is on special tile (e.g.lava)*/
    /**
     * Y targets from canHangClimb: the centre of the tile row holding the box top.
     */
    static int s_hangPositionY ;
    static int s_stickVPointY ;
    /**
     * Grab point under an overhead bar from canStickH: X is the centre of the tile column under
     * the actor, Y the last pixel row of the bar's tile.
     */
    static int s_stickHPointX ;
    static int s_stickHPointY ;
    /**
     * X target for an edge turn from canEdgeClimbWalk.
     */
    static int m_edgeTurnX ;
    /**
     * X target for an edge hang or span: the left pixel of the centre tile column, or of the next
     * column when the tile to its left is not empty.
     */
    static int m_edgeHangX ;
    /**
     * Slope index passed to CGame.getPosYOnSlope while the actor is on a slope.
     */
    int m_slopeID ;
    
	/** active box in map coordinates */
    short				        m_activeZoneBox[] = new short[4];/* check-trigger area */
	/** relative value of active box */
    short[] m_oriActiveBox;
    /**
     * Per-actor values read after the base record by load; each class gives them its own meaning,
     * usually action IDs, other actor IDs (-1 for none), speeds or durations.
     */
    short[] 				        m_Parameters;			/* the special parameters of the actor */
    /**
     * Results of isBoxAbutOnHorizontal: box0 directly left of box1, or directly right of it.
     */
    static final int ABUT_LEFT = (1 << 0) ;
    static final int ABUT_RIGHT = (1 << 1) ;
    /**
     * Puppet position in 1/256 pixels that an auto-move trigger steps toward its target and writes
     * to the puppet.
     */
    int m_puppetPosX ;
    int m_puppetPosY ;
    /**
     * Actor moved by an auto-move trigger; -1 when none is set or once checkValid drops it.
     */
    int m_manupulatedActorId ;
    /**
     * Actor whose position a class 4 decoration follows; set on activation from parameter 3 and
     * cleared to -1 on deactivation.
     */
    int m_decorationLinkActorID ;
    /**
     * Actor a generator revives, how many revivals remain, and that actor's position when the
     * generator was initialised.
     */
    CActor m_GeneratedActor ;
    int m_generatedActorCount ;
    int m_generatorPosX ;
    int m_generatorPosY ;
    /**
     * Physical tile value saved from the centre of the collision box before fillPhysicalLayer
     * overwrites the area, and written back when the area is restored.
     */
    byte m_iBackTileLayerPhysical = 0;
    /**
     * Weapon type chosen by prepareWeapon; chain balls reuse it as the elevator's rest Y or as the
     * swing's angular speed.
     */
    int m_weaponType ;
    /**
     * Letterbox factor for the trailer camera; drawTrailerCameraAccessory multiplies it by 20 or
     * 33 pixels for the bar heights.
     */
    int m_trailerFrameCount ;
    /**
     * Actor whose finished animation inside a trailer camera's zone starts that trailer;
     * updateTrailerCameraAI clears it after firing, and updateCeilingAI clears it when its action
     * 12 ends.
     */
    static CActor s_actorToTriggerTrailer ;
    /**
     * Progress of a ball actor between 0 and the maximum in its parameter 1, changed by
     * updateBallProgress.
     */
    int m_currBallStep ;
    /**
     * Current steel ball, set by activeSteelBall and cleared when that ball is deactivated; walls,
     * mangonels, Frisian weapons and class 45 projectiles test against it.
     */
    static CActor s_steelBall = null;
    /**
     * Wood platform states kept in m_state.
     */
    public static final int k_woodPlatformStateStill = 0;
    public static final int k_woodPlatformStateMove = 1;
    /**
     * Chain ball kinds and states: m_state holds a state, and for the elevator m_weaponID holds
     * one of the k_MovingUp, k_MovingDown or k_Wait phases.
     */
    public static final int k_chainBallTypeElevator = 0;
    public static final int k_chainBallTypeSwing = 1;
    public static final int k_chainBallElevatorStateWait = 0;
    public static final int k_chainBallElevatorStateMove = 1;
    public static final int k_chainBallSwingStateWait = 2;
    public static final int k_chainBallSwingStateMove = 3;
    public static final int k_MovingUp = 0;
    public static final int k_MovingDown = 1;
    public static final int k_Wait = 2;
    
    /**
     * Reads the actor section of a level: a count, an ignored short, one record per actor starting
     * with its class ID, and finally the hero's actor ID. readActorClassInfo must have run, since
     * each actor's z comes from s_classesDefaultZ. All lists are sized here: the actor table with
     * 15 pool slots, 50 active entries, 10 enemies, and 10 plus 40 draw entries.
     */
    static void loadActors() throws Exception {
        s_originalActorCount = CGame.ReadShort();
        s_actorCount = s_originalActorCount + 15;
        CGame.ReadShort(); // 此值不使用
        s_actorsBaseInfo = new short[s_actorCount][];
        s_actors = new CActor[s_actorCount];
        s_activeActors = new CActor[50];
        s_EnemyActor = new CActor[10];
        s_actorDrawListBg = new CActor[10];
        s_actorDrawListNormal = new CActor[40];
        CActor actor ;
        short classID ;
        for (int ii = 0; ii < s_originalActorCount; ii++) {
            classID = CGame.ReadShort();
            // The class ID picks the Java type and whether an attack box exists: class 0 becomes
            // the hero, the first list becomes CEnemy with an attack box, the second stays CActor
            // with one, and other classes get none, so getAttackBox skips them.
            switch (classID) {
                case 0:
                    m_hero = new CHero();
                    actor = m_hero;
                    m_hero.m_attackBox = new short[4];                 
                    break;
                case 2:
                case 3:
                case 19:
                case 29:
                case 34:
                case 35:
                case 44:
                case 51:
                case 56:
                    actor = new CEnemy();
                    actor.m_attackBox = new short[4];
                    break;
                case 7:
                case 23:
                case 43:
                case 45:
                case 46:
                case 49:
                case 55:
                case 59:
                    actor = new CActor();
                    actor.m_attackBox = new short[4];
                    break;
                default:
                    actor = new CActor();
                    break;
            }
            // The ID must be set before load, which indexes s_actorsBaseInfo with it.
            s_actors[ii] = actor;
            actor.m_actorID = ii;
            actor.m_classID = classID;
            actor.load();
            actor.m_z = s_classesDefaultZ[actor.m_classID];
        }
        m_heroActorID  = CGame.ReadShort();
    }
    /**
     * Drops the actor references held in the static lists and in CHero's links, resets the counts
     * and asks for a collection. m_hero is dereferenced, so this may only run after loadActors has
     * created the hero.
     */
    static void destroyActors(){
        s_classesDefaultActiveBoxes = null;
        for (int ii = 0; ii < s_actorCount; ii++) {
           if(s_actors != null){
           s_actors[ ii ] = null;
           }
        }
        s_actors = null;
        if(s_activeActors != null){
           for (int ii = 0; ii < s_activeActors.length; ii++) {
              s_activeActors[ ii ] = null;
            }
        }
        if(s_EnemyActor != null){
           for (int ii = 0; ii < s_EnemyActor.length; ii++) {
              s_EnemyActor[ ii ] = null;
            }
        }
        s_activeActors = null;
        s_EnemyActor = null;
         if(s_actorDrawListBg != null){
           for (int ii = 0; ii < s_actorDrawListBg.length; ii++) {
              s_actorDrawListBg[ ii ] = null;
            }
        }
        if(s_actorDrawListNormal != null){
          for (int ii = 0; ii < s_actorDrawListNormal.length; ii++) {
              s_actorDrawListNormal[ ii ] = null;
            }
        }
        s_actorDrawListBg = null;
        s_actorDrawListNormal = null;
        m_hero.m_vehicleActor = null;
        m_hero = null;
        m_frisianLeader = null;
        s_actorCount = 0;
        s_originalActorCount = 0;
        clearActorsLists();
        CHero.s_actionActor = null;
        CHero.s_platformActor = null;
        CHero.s_blockActor = null;
        CHero.s_leftCombatActor = null;
        CHero.s_rightCombatActor = null;
        s_steelBall = null;
        CGame.gc();
    }
    /**
     * Rebuilds the active and enemy lists from scratch. An actor qualifies when its status is not
     * 4 and either flag bit 64 or 4 (mask 68) is set or its active box overlaps the camera;
     * setActive then decides whether it is listed, and actors that do not qualify get
     * setDeactive(false). Scanning from the highest ID down puts pool actors ahead of map actors
     * in the list.
     */
    public static void checkActiveActor(int evenID, int bossEnemyTypeID) {
        clearActorsLists();
        CActor actor ;
        boolean isTrailerMode ;
        isTrailerMode  = CGame.s_curTrailerCamera != null ;
        if (isTrailerMode ) { //trailer 模式 
            for (int ii = (s_actorCount - 1); ii >= 0; ii--) {
                actor = s_actors[ ii ];
                // During a trailer each actor driven by a timeline is listed regardless of its
                // status or the camera.
                if (actor.m_timelineIndex != -1 ) { // 时间轴中的actor全部加入
                    addActorsToLists(actor);
                } 
                else if( actor.m_actorStatus  != 4 &&
                       ( actor.testFlag( 68  )  || 
                            actor.checkInCamera() ) ) {
                    // Pool actors join a trailer only when the trailer camera's action is 7;
                    // otherwise they are neither listed nor deactivated.
                    if (( ii < s_originalActorCount ) || 
                            CGame.s_curTrailerCamera.m_actionID   == 7 ) {
                        if (actor.setActive() ) {
                            addActorsToLists(actor);
                        }                                            
                    }
                }
                else  {
                    actor.setDeactive ( false );
                }
            }
        }
        else {
            for (int ii = (s_actorCount - 1); ii >= 0; ii--) {
                actor = s_actors[ ii ];
                    if( actor.m_actorStatus  != 4 &&
            	    ( actor.testFlag( 68  )  || 
        	        actor.checkInCamera() ) ) {
        	        if (actor.setActive() ) {
        	        addActorsToLists(actor);
        	    }
                    }
        	    else  {
                      actor.setDeactive ( false );
        	    }
            }
        }    
    }
    /**
     * Reads the class count byte and then three byte tables of that length in a fixed order;
     * loadActors and init read these tables, so this must run before them.
     */
    public static void readActorClassInfo() throws Exception {
        s_actorClassCount = CGame.ReadByte();
        s_classesAnimID = new byte[s_actorClassCount];
        s_classesDefaultZ = new byte[s_actorClassCount];
        s_classesFlags = new byte[s_actorClassCount];
        CGame.ReadBytes(s_classesAnimID);
        CGame.ReadBytes(s_classesDefaultZ);
        CGame.ReadBytes(s_classesFlags);
    }
    /**
     * Tests class flag bits from s_classesFlags: bit 1 marks enemy classes for isEnemy, and
     * updateObjectAI reads bits 2 and 4 to decide whether the hero or the enemies can damage an
     * object.
     */
    public static boolean getActorClassFlag(int classID, int flag) {
        return ((s_classesFlags[classID] & (flag & 0xFFFFFFFF)) != 0);
    }
    /**
     * Updates each active actor except the hero in list order and then the hero, so the hero's
     * update sees the other actors' new state for this frame. m_hero must be set.
     */
    public static  void updateActors(boolean isTrailerMode, boolean useRealTimeInTrailer) {
        CActor actor ;
        for (int ii = 0; ii < s_activeActorsCount; ii++) {
            actor = s_activeActors[ ii ];
            if (actor == m_hero) {
                continue;
            }
            actor.updateAIOrTrailer(isTrailerMode, useRealTimeInTrailer);            
        }
        m_hero.updateAIOrTrailer(isTrailerMode, useRealTimeInTrailer);
    }
    
    /**
     * Outside trailers runs the normal update. In a trailer, timeline actors follow their key
     * frames, other actors run the normal update only when real-time updating is on, and otherwise
     * just advance a looping animation.
     */
    public void updateAIOrTrailer(boolean isTrailerMode, boolean useRealTimeInTrailer) {
        if (isTrailerMode) {
            if (m_timelineIndex != -1) {
                updateTrailer();
            } else if (useRealTimeInTrailer) {
                update();
            } else {
                UpdateSpriteAnim(true);// update sprite & effect
            }
        } else {
            update();
        }
    
    }
    /**
     * Splits visible actors (flag 8 set and a sprite present) by z into the background and normal
     * draw lists; actors beyond a list's capacity are skipped for the frame.
     */
    public static void splitActorList() {
        CActor actor ;
        s_actorInBgListNum = 0;
        s_actorInNormalListNum = 0;
        for (int ii = 0; ii < s_activeActorsCount; ii++) {
            actor = s_activeActors[ ii ];
            if (!actor.testFlag(8)|| actor.m_sprite  == null) {
                continue;
            }
            if (actor.m_z >= 100) { // z >= 100  => 背景列表
                if (s_actorInBgListNum < 10 ) {
                    s_actorDrawListBg[s_actorInBgListNum++] = actor;
                }
            } else // z < 100  => 正常列表
             if (s_actorInNormalListNum < 40 ) {
                s_actorDrawListNormal[s_actorInNormalListNum++] = actor;
            }
        }
    }
    
    /**
     * Draws background actors. Class 42 in action 3 is drawn with X offset 0 and the far camera
     * top. Every other entry has its stored map X shifted by the near camera's horizontal movement
     * minus the far camera's since the last frame, and its map Y by the near camera's vertical
     * movement, before drawing with the normal offsets, so the shifts accumulate in m_mapX and
     * m_mapY.
     */
    public static void drawBgActors(Graphics g, int ofxs, int ofys) {
        if (s_actorInBgListNum <= 0) {
            return;
        }
        for (int jj = 0; jj < s_actorInBgListNum; jj++) {
            if (s_actorDrawListBg[jj].m_classID == 42
                    && s_actorDrawListBg[jj].m_actionID == 3) {
                s_actorDrawListBg[jj].draw(g, 0, CGame.m_cameraTopFar);
            } else {
                int ofx1;
                int ofy1;
                ofx1 = CGame.m_cameraLeftFar - CGame.m_cameraLeftFarOld;//计算偏移量
                ofy1 = CGame.m_cameraLeft - CGame.m_cameraLeftOld;
                s_actorDrawListBg[jj].m_mapX += (ofy1 - ofx1);
                s_actorDrawListBg[jj].m_mapY += CGame.m_cameraTop - CGame.m_cameraTopOld;
                s_actorDrawListBg[jj].draw(g, ofxs, ofys);
            }
        }
    }
    
    /**
     * Sorts the normal list by descending z and paints in that order, so larger z values are drawn
     * first and end up behind smaller ones.
     */
    public static void drawNormalActors(Graphics g, int ofxs, int ofys) {
        if (s_actorInNormalListNum <= 0) {
            return;
        }
        sortActors(s_actorDrawListNormal, 0, s_actorInNormalListNum - 1);
        for (int jj = 0; jj < s_actorInNormalListNum; jj++) {
            s_actorDrawListNormal[ jj ].draw(g, ofxs, ofys);
        }
    }
    
    // 按z值从大到小快速排序
    private static void sortActors(CActor []arr, int l, int r) {
        // Recursive quicksort of the range l to r with the middle entry's z as pivot; entries with
        // equal z are stepped over instead of swapped. Example: z values 5, 120, 30 end as 120,
        // 30, 5 after one swap at the top level and one in the right half.
        int o_l ;
        int o_r ;
        int z ;
        CActor mm ;
        o_l = l;
        o_r = r;
        z = arr[((l + r) >> 1)].m_z;
        while (true) {
            while (arr[ l ].m_z > z && l < o_r) {
                l++;
            }
            while (arr[ r ].m_z < z && r > o_l) {//寻找大于z和小于z的
                r--;
            }
            if (l <= r) {
                if (arr[ l ].m_z != arr[ r ].m_z) {
                    mm = arr[ l ];
                    arr[ l ] = arr[ r ];
                    arr[ r ] = mm;
                }
                l++;
                r--;
            }
            if (l > r) {
                break;
            }
        }
        if (o_l < r) {
            sortActors(arr, o_l, r);
        }
        if (o_r > l) {
            sortActors(arr, l, o_r);
        }
    }
    
    /**
     * Finishes level setup after loadActors: applies each map actor's base record, frees the base
     * table, creates the pool actors, then runs init on the map actors. Pool actors are configured
     * as class 18, and init sends class 18 to initWeapon, which sets status 4, so each pool slot
     * starts free for clone.
     */
    public static void initActors() {
        for (int ii = 0; ii < CActor.s_originalActorCount; ii++) {
            s_actors[ ii ].loadBuffer();
        }
        CActor actor;
        // loadBuffer must not run after this point, since it reads the table released here.
        s_actorsBaseInfo = null;
        CGame.gc();
        for (int ii = CActor.s_originalActorCount; ii < s_actorCount; ii++) {
            actor = s_actors[ ii ] = new CActor();
            actor.m_actorID = ii;
            actor.loadWeapon(18);
            actor.init(false);
            actor.m_attackBox = new short[4];
        }
        // Map actors are initialised only after the pool exists.
        for (int ii = 0; ii < CActor.s_originalActorCount; ii++) {
            s_actors[ ii ].init(false);
        }
    }
    /**
     * Counts listed enemies of one class; it only sees actors that checkActiveActor put in the
     * enemy list this frame.
     */
    public static int getEnemyCount(int classID) {
        int count = 0;
        for (int i = 0; i < s_EnemyActorCount; i++) {
            if (s_EnemyActor[ i ].m_classID == classID) {
                count++;
            }
        }
        return count;
    }
    /**
     * Appends to the active list and, for enemy classes, to the enemy list; the counts are reset
     * only by clearActorsLists, so the number of additions per pass must stay within the
     * capacities 50 and 10 set in loadActors.
     */
    public static void addActorsToLists(CActor actor) {
        CDebug._assert(actor != null);
        CActor listedActor ;
        listedActor = actor;
        s_activeActors[s_activeActorsCount++] = listedActor;
        if (listedActor.isEnemy()) {
            s_EnemyActor[s_EnemyActorCount++] = listedActor;
        }    
    }
    
    static void clearActorsLists() {
        s_activeActorsCount = 0;
        s_EnemyActorCount = 0;
    }
    
    /**
     * Sets status 4 on each listed enemy, which keeps it out of later checkActiveActor passes, and
     * empties the enemy list.
     */
    static void clearEnemies() {
        for (int ii = 0; ii < s_EnemyActorCount; ii++) {
            s_EnemyActor[ ii ].m_actorStatus = 4;
        }
        s_EnemyActorCount = 0;
    }
    
    /**
     * Puts each listed actor on the timeline whose index is its position in the ID array, and
     * clears the trailer text.
     */
    public static void initActorsInListInTrailerMode(short []activeActorIds, byte aMActorCount) {
        int ii ;
        CActor actor ;
        for (ii = 0; ii < aMActorCount; ii++) {
            short actorID ;
            actorID = activeActorIds[ ii ];
            CDebug._assert(actorID < s_actorCount && actorID >= 0);
            actor = s_actors[ actorID ];
            actor.initTrailer(ii);
        }
        s_curTrailerTextID = -1;
    }
    
    /**
     * Returns each listed actor to normal updating; the trailer camera (class 1) also gets flag
     * 4096.
     */
    public static void restoreActorsInListInTrailerMode(short []activeActorIds, byte aMActorCount) {
        CActor actor ;
        for (int ii = 0; ii < aMActorCount; ii++) {
            short actorID ;
            actorID = activeActorIds[ ii ];
            CDebug._assert(actorID < s_actorCount && actorID >= 0);
            actor = s_actors[ actorID ];
            actor.restoreActorInTrailer();
        }
    }
    
    /**
     * Linear search for an ID among the first length entries.
     */
    public static boolean isInList(short []activeActorIds, int length, int idToSearch) {
        boolean found ;
        found = false;
        CDebug._assert(activeActorIds != null);
        CDebug._assert(length > 0);
        CDebug._assert(idToSearch >= 0 && idToSearch < s_actorCount);
        for (int ii = 0; ii < length; ii++) {
            if (activeActorIds[ ii ] == idToSearch) {
                found = true;
                break;
            }
        }        
        return found;
    }
    
    /**
     * Sets status 4 on every pool actor, freeing all of them for clone at once.
     */
    public static void invalidateAllWeaponInList() {
        for (int ii = CActor.s_originalActorCount; ii < s_actorCount; ii++) {
            s_actors[ ii ].invalidateActor();
        }    
    }
    
    /**
     * Compares the sign of the X gap with the mirror flag, where flag 1 clear means facing right.
     * Example: at X 100 facing right with the target at 200, the gap is negative (true) and true
     * XOR false gives true; with flag 1 set it gives false.
     */
    boolean isFaceTo(CActor targetActor) {
        return (((m_mapX - targetActor.m_mapX) < 0) ^ testFlag(1));
    }
    
    /**
     * Sets flag 1 (facing left) when this actor is right of the target, after which isFaceTo
     * returns true unless both share the same X.
     */
    void setFaceTo(CActor targetActor) {
        setFlag(1, m_mapX > targetActor.m_mapX);
    }
    
    /**
     * Finds the closest active actor of the given class other than this one. Distance comes from
     * the 1/256-pixel position differences and radius shrinks to each match, so the last match is
     * the nearest; among equal distances the later listed actor wins. Returns null when none lies
     * within range.
     */
    CActor findNearestActor(int classID, int radius) {
        if (s_activeActorsCount <= 0) {
            return null;
        }
        CActor nearestActor = null;
        for (int ii = 0; ii < s_activeActorsCount; ii++) {
            CActor actor ;
            actor = s_activeActors[ ii ];
            if (actor.m_classID == classID && actor != this) {
                int distance;
                distance = CGame.getDistance(m_realX - actor.m_realX, m_realY - actor.m_realY);
                if (distance <= radius) {
                    radius = distance;
                    nearestActor = actor;
                }
            }
        }
        
        return nearestActor;
    }
    /*实际读地图的一些数据*/
    void load() throws Exception {
        //base 信息
        byte baseNum = CGame.ReadByte(); //base 的数量
        // Each record holds baseNum shorts for s_actorsBaseInfo followed by paraNum shorts for
        // m_Parameters; both counts are read as bytes first.
        byte paraNum = CGame.ReadByte();  //para 的数量        
        s_actorsBaseInfo[ m_actorID ] = new short[baseNum];
        short []baseActors  = 
                s_actorsBaseInfo[ m_actorID ] ;
        for (int i = 0; i < baseNum; i++) {
            baseActors[i] = CGame.ReadShort();
        }
        
        m_Parameters = new short[paraNum];
        //读配置
        for (int i = 0; i < paraNum; i++) {
            m_Parameters[i] = CGame.ReadShort();
        }
        //部分类把base信息复制到参数中
        if (m_classID == 34) {
            // Base row entries 1 to 3 are action, X and Y (the order loadBuffer reads), so these
            // classes keep their start state in parameters; initWoodPlatform reads parameters 2 to
            // 4 and initChainBall parameters 3 to 5 back when restoring from a save point.
            m_Parameters[3] = s_actorsBaseInfo[m_actorID][2];
            m_Parameters[4] = s_actorsBaseInfo[m_actorID][3];
        }
        if (m_classID == 59) {
            m_Parameters[3] = s_actorsBaseInfo[m_actorID][2];
            m_Parameters[4] = s_actorsBaseInfo[m_actorID][3];
            m_Parameters[5] = s_actorsBaseInfo[m_actorID][1];
        }
        if (m_classID == 46) {
            m_Parameters[2] = s_actorsBaseInfo[m_actorID][2];
            m_Parameters[3] = s_actorsBaseInfo[m_actorID][3];
            m_Parameters[4] = s_actorsBaseInfo[m_actorID][1];
        }
    }
    /**
     * Resets a pool slot to a fresh actor of the given class: flags cleared except bit 8, class
     * sprite and default z, 1 hit point, and the active box recomputed. clone calls it with any
     * class ID. The class active box is only taken when the slot has none, so a reused slot keeps
     * the box of the class it first held.
     */
    void loadWeapon(int actorClass) {
        this.m_flags  = 0;
        setFlag(8, true);
        this.m_classID =   actorClass;
        this.m_sprite  = CGame.m_sprites[s_classesAnimID[this.m_classID]];
        this.m_Palette  = 0;
        this.m_z   = s_classesDefaultZ[this.m_classID];
        this.m_waitTime   = 0;
        this.m_hp   = 1; 
        if(this.m_oriActiveBox == null) {
            this.m_oriActiveBox = s_classesDefaultActiveBoxes[this.m_classID];
        }
        getActiveBox();
    }
    
    /**
     * Returns true when the active box, recomputed from the current position, overlaps
     * CGame.m_cameraBox; flag 2 makes it report false wherever the actor is.
     */
    public boolean checkInCamera() {
        getActiveBox();
        /**
         * m_realX m_realY 与 RelativeBound 一起算出Active区域， 外加一个摄像机区域
         * 判断两个区域是否有交集
         */
        if (testFlag(2)) {
            return false;
        }
        if (isCollide(CGame.m_cameraBox, m_activeZoneBox)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Tries to move the actor to status 2. Status 4 refuses, status 2 already succeeds, and status
     * 1 or 3 runs the class's activation step, which may refuse; any other status refuses. A
     * refusal leaves the status as it was unless the class code changes it.
     */
    public boolean setActive() {
        boolean result;
        result = true;
        if (this.m_actorStatus   == 4) {
            return false;
        }
        if (this.m_actorStatus   == 2) {
            return true;
        }
        if (this.m_actorStatus   == 1 || this.m_actorStatus   == 3) {
            switch (this.m_classID) {
                case 1:
                case 3:
                case 8:
                case 10:
                case 12:
                case 15:
                case 22:
                case 52:
                case 57:
                    setFlag(64, true);                    
                    break;
                case 2:
                    // A class 2 actor coming back while in action 7 or 14 is finished off instead
                    // of reactivated: the hero drops it, it is set to status 4, flagged 4096 and
                    // scored.
                    if (this.m_actionID == 7 || this.m_actionID == 14) {
                        m_hero.ClearThrownActor(this);
                        this.m_actorStatus   = 4;
                        setFlag(4096, true);
                        setFlag(64, false);
                        m_hero.addScore(this);
                        result = false;
                    }
                    break;
                case 4:
                case 6:
                    result = activeDecoration();
                    break;
                case 9: //CAMERA_CONTROL_TRIGGER_CLASS_ID:
                    result = activeCameraControl();
                    break;
                case 11: //SLOPE_CLASS_ID:
                    result = activeSlope();
                    break;
                case 13: //AUTO_MOVE_DIRECTION_TRIGGER_CLASS_ID:
                    result = activeAutoMoveTrigger();
                    break;
                case 14: //EVENT_TRIGGER_CLASS_ID:
                    result = activeEventTrigger();
                    break;
                case 17: //VILLAGERS_CLASS_ID:
                    activeVillager();
                    setFlag(64, true);
                    break;
                case 18: //WEAPON_CLASS_ID:
                    result = activeWeapon();
                    break;
                case 23: //STEEL_BALL_CLASS_ID:
                    activeSteelBall();
                    break;
                case 29:
                    CHero.s_blockActor = this;
                    setFlag(64, true);
                    // Boss HP bars are set up only for the variants selected by a parameter or the
                    // action, with the bar's maximum taken from another parameter.
                    if (this.m_Parameters[6] == 0) {
                        CGame.initBossHpBar(this, this.m_Parameters[4]);
                    }
                    break;
                case 34:
                    CGame.PlaySound(3);
                    setFlag(64, true);
                    if (this.m_actionID == 7) {
                        CGame.initBossHpBar(this, this.m_Parameters[2]);
                    }
                    break;
                case 44:
                    if (this.m_Parameters[1] == 3) {
                        CGame.initBossHpBar(this, this.m_Parameters[0]);
                    }
                    break;
                case 50: //EVENT_ZONE_CLASS_ID:
                    activeEventZone();
                    break;
                case 51:
                    if (this.m_Parameters[0] == 2) { 
                        CGame.initBossHpBar(this, this.m_Parameters[4]);
                    }
                    setFlag(64, true);
                    break;
                case 56:
                    CGame.PlaySound(3);
                    if (this.m_Parameters[0] == 3) {
                        CGame.initBossHpBar(this, this.m_Parameters[2]);
                    }
                    setFlag(64, true);
                    break;
            }
            // Only a successful activation moves the actor to status 2.
            if (result) {
                this.m_actorStatus = 2;
            }
        } else {
            result = false;
        }
        
        return result;
    }

    /**
     * Runs the class's cleanup when an actor stops being active; the argument is passed on to
     * class handlers. Classes without a case do nothing.
     */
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
                // A steel ball leaving play must not stay referenced as the hero's platform, the
                // blocking actor or the current steel ball.
                if( CHero.s_platformActor == this )
                {
                    CHero.s_platformActor = null;
                }
                
                if( CHero.s_blockActor == this )
                {
                    CHero.s_blockActor = null;
                }
                
                if( s_steelBall == this )
                {
                    s_steelBall = null;
                }
                break;

            case 24:
                deactiveIronDoor(saveCheckPoint);
                break;
                
            case 29:
                if( CHero.s_blockActor == this )
                {
                    CHero.s_blockActor = null;
                }
                break;
                
            case 35:
                // When a class 35 actor leaves while the hero has flag 1024, the hero is dropped
                // from it: it switches to action 116 with its bottom edge kept in place, falls
                // with gravity 1792, loses its indicator and the flag is cleared.
                if( m_hero.testFlag( 1024 ) == true )
                {
                    m_hero.setActionWithCollision( 116, -1, 3 );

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
                        // A falling class 44 actor of sub-type 2 whose box top has passed the
                        // bottom of the camera box is removed and scored.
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
	
	/**
	 * Predicts the box top one frame ahead (m_vY in 1/256 pixels shifted down to pixels) and
	 * removes the actor once that reaches the pixel height of map layer 2. Returns true when
	 * removed so the caller can stop its update.
	 */
	boolean removeIfOutofMap()
    {
		if( m_collisionBox[1] + ( m_vY >> 8 ) >= CGame.m_mapHeightByPixel[2] )
        {
            m_actorStatus = 4;
            setFlag( 4096, true );
            setFlag( 64, false );
			return true;
        }
		return false;
	}

	/**
	 * Per-frame behaviour chosen by class ID; classes without a case do nothing here.
	 */
	void update()
	{
		switch( m_classID )
		{
		case 1: updateTrailerCameraAI(); break;
		case 4:
		case 6: 
			updateDecorationAI(); 
			break;
			
		// These classes only animate.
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
	
	/**
	 * Paints the actor relative to the given offsets unless flag 8 is clear, or a white screen
	 * flash hides classes 41, 27 and 4. Chain balls draw their chain before the sprite so the ball
	 * covers it, and flag 512 adds an accessory such as a progress bar outside trailers or when
	 * the trailer camera's action is 7.
	 */
	void draw(Graphics g, int offsetX, int offsetY)
	{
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

        // With an actor in parameter 0 the chain runs from that actor to 34 pixels above the ball;
        // otherwise it runs from the ball up to a point derived from m_weaponType, which
        // initChainBall sets to the start Y for action 14, minus parameter 2.
        if ( m_classID == 59)
        {
            if ( m_Parameters[0] != -1 )
            {
                CActor umbrella = s_actors[m_Parameters[0]];
			    drawChain(g, umbrella.m_mapX, umbrella.m_mapY, m_mapX, m_mapY-34, 16, 17, 8);
            }
			else
			{
				// top of the chain, clip everything above it
				int temp = m_weaponType-m_Parameters[2]-68-20;
				
				// The clip starts at the chain top in screen coordinates and reaches the bottom of
				// the 240 by 320 screen; PaintSprite resets the clip to the full screen
				// afterwards.
				g.setClip(0, temp-CGame.m_cameraTop, 240, 320-temp + CGame.m_cameraTop);
				drawChain(g, m_mapX, m_mapY-34, m_mapX, temp-26, 16, 16, 26);
			}
        }

		PaintSprite(g, x, py);

		if( testFlag( 512 ) )
		{

			if (CGame.s_curTrailerCamera == null || CGame.s_curTrailerCamera.m_actionID == 7)
			{
				displayAccessory(g, offsetX, offsetY - 0);
			}
		}
	}
	
	/**
	 * Resets an actor for play. The z is always refreshed, and the sprite whenever the class has
	 * one, with the current action restarted. When savePointLoaded is false, status becomes 1 and
	 * motion, hit points and palette are cleared; when true those keep the values loadSavePoint
	 * just restored. Common timers and flags are then reset and the class's own init runs, many
	 * classes also setting flag 16384.
	 */
	void init(boolean savePointLoaded)
	{
		m_z = s_classesDefaultZ[m_classID];

		if(s_classesAnimID[m_classID] != -1) 
		{
			m_sprite = CGame.m_sprites[s_classesAnimID[m_classID]];
			setAction(m_actionID);
		}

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
				// Bit test of the level index against the mask 0x404 gives palette 1 for level
				// indices 2 and 10 only.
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
				// Without the blood effect option, actions 0 to 2 are moved to 3 to 5;
				// updateTrailer applies the same shift.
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
				// Action 0 of class 39 gets a z one below the hero's, so the sort paints it after
				// the hero and it appears in front.
				if( m_actionID == 0 ) {
					m_z = m_hero.m_z - 1;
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

	/**
	 * Called by generators and TriggerActor to bring an actor back; clears the collected damage
	 * and flag 1024.
	 */
	void renascence(int x, int y)
	{
		clearAttackedInfo();
		setFlag( 1024, false );
	}

	/**
	 * Runs the class's trigger response when another actor or an event fires this one, then calls
	 * setActive so the actor can enter play at once.
	 */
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
				// Class 32 in action 5 only clears flag 2, which lets checkInCamera report it
				// again; other actions get flag 4096.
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

		setActive();
	}
	
	void ThrowWeapon() {}; 

	void setThrow(boolean throwing) {};

	/**
	 * Takes the first pool slot with status 4, sets it to status 1, places it, configures it as
	 * the given class, sets the given extra flag bits, starts the action and activates it. Returns
	 * the slot ID, or -1 after a failed assertion when every pool slot is in use.
	 */
	public int clone(int classID, int mapX, int mapY, int ORdedFlag, int actionID)
	{
		int found = -1;
		
		// reuse the first dead slot after the original actors
		for(int i=s_originalActorCount; i<s_actorCount; i++)
		{
			if( s_actors[i].m_actorStatus == 4 )
			{
				// Status 1 is needed for the setActive call below, which only activates status 1
				// or 3.
				s_actors[i].m_actorStatus = 1;
				found = s_actors[i].m_actorID;
				break;
			}
		}
		
		if( found != -1 )
		{
			CActor clonedActor = s_actors[found];

			// Position comes before loadWeapon so the active box it computes matches the new
			// place.
			clonedActor.setMapPosition(mapX, mapY);
			clonedActor.loadWeapon(classID);
			
			clonedActor.setFlag(ORdedFlag, true);
			clonedActor.setAction(actionID);
			clonedActor.setActive();
		}

		CDebug._assert( found != -1 );
		
		return found;
	}
	
	/**
	 * Same as the flag-taking clone with no extra flags, returning the actor, or null when no slot
	 * is free.
	 */
	public CActor clone(int classID, int mapX, int mapY, int actionID)
	{
		int found = clone(classID, mapX, mapY, 0, actionID);
		
		if( found == -1 )
		{
			return null;
		}
		
		return s_actors[found];
	}

	/**
	 * True when the other actor's current frame has an attack box (flag 65536, set by
	 * getAttackBox) and it overlaps this actor's collision box; both boxes must have been
	 * refreshed this frame.
	 */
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

	/**
	 * Draws the extra element each class shows beside its sprite; draw reaches it only while flag
	 * 512 is set.
	 */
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

	/**
	 * Class flag bit 1 decides whether addActorsToLists also puts the actor in the enemy list.
	 */
	boolean isEnemy()
	{
	    return getActorClassFlag(m_classID, 1);
	}

	void saveBuffer(){
	}

	/**
	 * Applies a map actor's base record in the order flags, action, X, Y, then either the class
	 * default active box (when the record's flags include 32) or four per-actor box values. Must
	 * run before initActors releases s_actorsBaseInfo.
	 */
	void loadBuffer()
	{
		int i = 0;

		m_flags = s_actorsBaseInfo[m_actorID][i++];
		m_actionID = s_actorsBaseInfo[m_actorID][i++];

		m_mapX = s_actorsBaseInfo[m_actorID][i++];
		m_mapY = s_actorsBaseInfo[m_actorID][i++];
		setMapPosition(m_mapX, m_mapY);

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

	/**
	 * Stores the state loadSavePoint restores: action, previous action, palette, flags split into
	 * high and low 16-bit halves, position, hit points and status. Example: flags 0x00010048 are
	 * saved as 0x0001 and 0x0048. Each value is cut to 16 bits.
	 */
	void saveCheckPoint()
	{
		int i = 0;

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

	/**
	 * Restores the fields saved by saveCheckPoint, rebuilding the 32-bit flags from the two
	 * halves; the low half is masked so its sign bit cannot spill into the high half. init(true)
	 * then refreshes sprite and class state without resetting the loaded values.
	 */
	void loadSavePoint()
	{
		int i = 0;

		m_actionID = (int) m_savedData[i++];
		m_prevActionID = (int) m_savedData[i++];
		m_Palette = m_savedData[i++];

		m_flags = (m_savedData[i++] << 16 & 0xffff0000) | (m_savedData[i++] & 0xffff);
		m_mapX = (int) m_savedData[i++];
		m_mapY = (int) m_savedData[i++];
		setMapPosition(m_mapX, m_mapY);

		m_hp = (int) m_savedData[i++];
		m_actorStatus = m_savedData[i++];
		// An actor saved while active comes back as status 1 so checkActiveActor activates it
		// again.
		if (m_actorStatus == 2) {
			m_actorStatus = 1;
		}

		// The hero instead restarts at the current save-point actor's position in action 0.
		if (this == m_hero && CGame.s_savePointInfo[CGame.SAVE_ITEM_SAVE_POINT_ID] != -1) {
			CActor point = s_actors[CGame.s_savePointInfo[CGame.SAVE_ITEM_SAVE_POINT_ID]];
			m_actionID = 0;

			setMapPosition(point.m_mapX, point.m_mapY);
		}

		init(true);
	}

	//--------------------------
	// Trailer
	//--------------------------

	private final static boolean IS_KEYFRAME_HIDE(final int keyFrameFlags) {
		// Key-frame flag bits read by these helpers: 2 hides the actor, 1 mirrors it, 4 removes it
		// from play and 8 hands it back to normal updating.
		return (keyFrameFlags & 2) != 0;
	}

	private final static boolean IS_KEYFRAME_FLIPX(final int keyFrameFlags) {
		return (keyFrameFlags & 1) != 0;
	}

	private final static boolean IS_KEYFRAME_DEACTIVE(final int keyFrameFlags) {
		return (keyFrameFlags & 4) != 0;
	}

	private final static boolean IS_KEYFRAME_KICKOFF(final int keyFrameFlags) {
		return (keyFrameFlags & 8) != 0;
	}

	/**
	 * Reads a key frame's X from bytes 3 and 4 as a signed big-endian pixel value and converts it
	 * to 1/256 pixels. Example: bytes 0x01 and 0x2C give 300 pixels, returned as 76800.
	 * getTimelinePosY does the same with bytes 5 and 6.
	 */
	public final static int getTimelinePosX(byte[] keyframe, int offset) {
		CDebug._assert( keyframe != null );
		return (keyframe[offset + 3] << 8 | keyframe[offset + 3 +1] & 0xff) << 8;
	}

	public final static int getTimelinePosY(byte[] keyframe, int offset) {
		CDebug._assert( keyframe != null );
		return (keyframe[offset + 5] << 8 | keyframe[offset + 5 +1] & 0xff) << 8;
	}

	/**
	 * Drives an actor along its trailer timeline of eight-byte key frames: frame number, action,
	 * text ID, X, Y and flags in byte 7. When the trailer frame reaches the current key, the actor
	 * jumps to that key's position, takes its action and flags, and gets a velocity that reaches
	 * the next key's position on that key's frame; in between, the position advances by that
	 * velocity until the last key's frame.
	 */
	void updateTrailer() {

		UpdateSpriteAnim(true);

		if (m_timelineIndex != -1) {
			int t = CGame.m_currentTrailerIndex;
			byte[] timeline = CGame.m_trailers[t][m_timelineIndex];
			byte keyFrameCount = CGame.m_nTrailersTimeLinesKeyFrameCount[t][m_timelineIndex];

			CDebug._assert( keyFrameCount > 0 );
			
			// each keyframe takes 8 bytes
			int relativeOffset = m_currentKeyFrameIndex * 8;
			byte keyFrameFlags = timeline[relativeOffset + 7];

			int currentFrame = timeline[relativeOffset + 0] & 0xff;
			int lastFrame = (timeline[(keyFrameCount-1) * 8 + 0] & 0xff);


			// When the first key frame comes after frame 0, the actor glides to it from wherever
			// it stands. Example: a key at frame 20 at 300 pixels with the actor at 100 pixels
			// gives vX = (76800 - 25600) / 20 = 2560, ten pixels a frame.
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
  
			
			// A steel ball moved by a timeline cannot keep carrying the hero.
			if( m_classID == 23 )
			{
				if( CHero.s_platformActor == this )
				{
					CHero.s_platformActor = null;
				}
			}
			
			if( CGame.m_currentTrailerFrame == currentFrame ) {
				//calculate velocity of the actor

				boolean isFlipX = false;

				// The camera (class 1) reads the flag bits differently, so hide, remove, hand-back
				// and mirror apply only to other classes.
				if( m_classID != 1 )
				{
					if( IS_KEYFRAME_HIDE(keyFrameFlags) )
					{
						setFlag( 8, false );
					}
					else
					{
						setFlag( 8, true );
					}

					// A removing key frame ends the timeline and takes the actor out of play
					// immediately.
					if( IS_KEYFRAME_DEACTIVE(keyFrameFlags) )
					{
						m_timelineIndex = -1;
						m_actorStatus = 4;
						setFlag( 64, false );
						setDeactive(false);
						return;
					}

                    setFlag(2, false);

					// A hand-back key frame ends timeline control but leaves the actor in play for
					// normal updates.
					if (IS_KEYFRAME_KICKOFF(keyFrameFlags))
					{
						m_timelineIndex = -1;
						return;
					}
					
					isFlipX = IS_KEYFRAME_FLIPX(keyFrameFlags);
				}
				
				int action = timeline[relativeOffset + 1] & 0xff;
				if (!CGame.s_bloodEffect && m_classID == 21 && action <= 2)
				{
					action += 3;
				}
				
				setAction(action, action);
				
				m_realX = getTimelinePosX(timeline, relativeOffset);
				m_realY = getTimelinePosY(timeline, relativeOffset);
				// On the last key frame the following key is the same key, which yields zero
				// velocity below.
				int nextIterator = currentFrame < lastFrame ? relativeOffset + 8 : relativeOffset;
				currentFrame = timeline[nextIterator + 0] & 0xff;
				int currentRealX = getTimelinePosX(timeline, nextIterator);
				int currentRealY = getTimelinePosY(timeline, nextIterator);

				if( m_classID == 1 )
				{
					// for camera
					s_curTrailerTextID = timeline[relativeOffset + 2];
					initTrailerCameraKeyFrame();

					// For the camera the hide bit means shaking until the next key frame: the
					// timer covers the frames from now until that key.
					if( IS_KEYFRAME_HIDE(keyFrameFlags) )
					{
						CHero.m_cameraShakingTimer = (currentFrame > CGame.m_currentTrailerFrame) ? (currentFrame-CGame.m_currentTrailerFrame) : 0;
					}
					else
					{
						CHero.m_cameraShakingTimer = 0;
					}
					// The camera keeps its key-frame flags in m_hp so drawTrailerCameraAccessory
					// can pick an animation from them.
					m_hp = keyFrameFlags;
				}
				
				if (currentFrame > CGame.m_currentTrailerFrame)
				{
					// Example: moving from 76800 to 89600 over 10 frames gives 1280, five pixels a
					// frame.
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

				// Once the last key is reached the index stays on it.
				if( m_currentKeyFrameIndex < keyFrameCount-1 )
				{
					m_currentKeyFrameIndex = m_currentKeyFrameIndex + 1;
				}
			}

			// Motion stops at the last key frame's frame; the camera also recentres the view each
			// frame.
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

	/**
	 * Hands the actor to a timeline: normal updates stop while m_timelineIndex is not -1, and
	 * status 1 lets checkActiveActor activate it again.
	 */
	void initTrailer(int timelineIndex) {
		m_timelineIndex = timelineIndex;
		m_currentKeyFrameIndex = 0;
		m_actorStatus = 1;
	}
	
	/**
	 * Returns the actor to normal updates; class 1 (the trailer camera) also gets flag 4096.
	 */
	void restoreActorInTrailer()
	{
		m_timelineIndex = -1;
		m_currentKeyFrameIndex = -1;
		
		if( m_classID == 1 )
		{
			setFlag(4096, true);
		}
	}
	//--- end Trailer 

	boolean testFlag(int flag) {
		return (m_flags & flag) != 0;
	}

	/**
	 * Sets or clears each bit of the mask, so a multi-bit mask changes all its bits together.
	 */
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

	/**
	 * Switches to a new action, remembering the old one, restarting the animation at frame 0 and
	 * clearing the finished bit 16. Velocity and acceleration are zeroed unless flag 128 is set;
	 * that flag protects only this one call and is cleared here.
	 */
	void setAction(int action)
	{
		m_prevActionID = m_actionID;
		m_actionID = action;

		setFlag(16, false);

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

	/**
	 * Changes action while keeping chosen collision-box edges fixed on the map: the edge offsets
	 * of the current frame are added before the change and those of the new action's first frame
	 * subtracted after. Example: a bottom edge at 0 in the old frame and 10 in the new one moves
	 * the actor up 10 pixels, so the bottom stays on the same map row. Without a collision box the
	 * action simply changes.
	 */
	void setActionWithCollision(int action, int frontColIdx, int backColIdx)
	{
		if(this.m_sprite.GetAFrameBox(s_colBoxTmp, this.m_actionID, ((this.testFlag(16) && this.m_currAFrame == 0) ? (this.m_sprite.GetAFrames(this.m_actionID) - 1) : this.m_currAFrame), this.testFlag(1), ASprite.FRAME_BOX_INDEX_COLLIDE))
		{
			if(frontColIdx != -1)
				this.m_mapX += s_colBoxTmp[frontColIdx];
			if(backColIdx != -1)
				this.m_mapY += s_colBoxTmp[backColIdx];

			this.setAction(action);

			this.m_sprite.GetAFrameBox(s_colBoxTmp, this.m_actionID, ((this.testFlag(16) && this.m_currAFrame == 0) ? (this.m_sprite.GetAFrames(this.m_actionID) - 1) : this.m_currAFrame), this.testFlag(1), ASprite.FRAME_BOX_INDEX_COLLIDE);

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

	/**
	 * Draws a 29 by 8 bar with a 25-pixel track; value is a percentage from 0 to 100. Example: 60
	 * fills 25 * 60 / 100 = 15 pixels.
	 */
	void drawStatusBar(Graphics g, int x, int y, int value, int value1color)
	{
		CDebug._assert(g != null);
		CDebug._assert(value >= 0 && value <= 100);
		int w1 = 25 * value / 100;

		g.setColor(0xff);
		g.fillRect(x, y, 29, 8);
		g.setColor(0);
		g.fillRect(x + 2, y + 2, 25, 4);
		g.setColor(value1color);
		g.fillRect(x + 2, y + 2, w1, 4);
	}

	/**
	 * Smaller 20 by 3 variant with an 18-pixel track; 50 percent fills 9 pixels.
	 */
	void drawHPBar(Graphics g, int x, int y, int value, int value1color)
	{
		CDebug._assert(g != null);
		CDebug._assert(value >= 0 && value <= 100);
		int w1 = 18 * value / 100;

		g.setColor(0xad);
		g.fillRect(x, y, 20, 3);
		g.setColor(0xacacac);
		g.fillRect(x + 1, y + 1, 18, 1);
		g.setColor(value1color);
		g.fillRect(x + 1, y + 1, w1, 1);
	}

	/**
	 * Adds hurt to the damage collected for this frame and stores the boolean argument in flag
	 * 2048; callers in this class pass which side the attacker is on. Handlers read the total with
	 * getAttackedHurt and clear it with clearAttackedInfo.
	 */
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

	/**
	 * Looks down the tile column under the actor's X from the row holding the box bottom and
	 * returns the pixel gap to the top of the first tile with physical value 0, or -1 when there
	 * is none before the map bottom. Example: a bottom of 100 starts at row 4; if row 5 is the
	 * first such tile the result is 120 - 100 = 20.
	 */
	int computeVDisToFloor()
	{
		getCollisionBox();
		short bottom = m_collisionBox[3];
		int tileCol = m_mapX / 24;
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
		return -1;
	}

	/**
	 * Moves the actor so the box bottom lands on the last pixel row of the tile it is in. Example:
	 * a bottom of 100 is in row 4, whose last row is 96 + 23 = 119, so the actor moves 19 pixels
	 * (4864 in 1/256 units) down.
	 */
	void shiftToFloor()
	{
		getCollisionBox();
		short bottom = m_collisionBox[3];
		int floorYTileNum = bottom / 24; // filled in y values by num of tile
		int floorY = floorYTileNum * 24;
		floorY += (24 - 1);
		setRealPosition(m_realX, m_realY + (floorY - bottom) * 256);
	}

	/**
	 * Multiplying and dividing by 100 cancel, so m_currStep is used directly as the bar
	 * percentage; the offsets place the bar relative to the actor on screen.
	 */
	void drawStepBar(Graphics g, int screenDestX, int screenDestY, int cameraX, int cameraY)
	{
		int val = m_currStep * 100 / 100;
		drawStatusBar(g, m_mapX - screenDestX + cameraX, m_mapY - screenDestY + cameraY, val, 0xff0000);
	}

	int getCurrAFrame()
	{
		return this.m_currAFrame;
	}

	/**
	 * Paints the current state with mirroring from flag 1 and the actor's palette. A non-negative
	 * m_currTime paints the animation frame; a negative time paints m_actionID as a module when
	 * that is 0 or more, otherwise m_currAFrame as a plain frame. The clip is reset to the 240 by
	 * 320 screen first.
	 */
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

	/**
	 * Advances the animation by one tick. When the frame's time is used up it moves to the next
	 * frame, and past the last frame it sets flag 16 and either wraps to 0 or stays on the last
	 * frame; a frame time of 0 forces staying. Example: a frame lasting 3 ticks advances on the
	 * third call.
	 */
	void UpdateSpriteAnim(boolean loop)
	{
		if(this.m_sprite == null)
			return;

		if(this.m_currTime < 0)
			return;
		int duration = this.m_sprite.GetAFrameTime(this.m_actionID, this.m_currAFrame);
		if(duration == 0)
			loop = false;

		this.m_currTime++;
		if(duration > this.m_currTime)
			return;
		this.m_currTime = 0;
		this.m_currAFrame++;
		if(this.m_currAFrame >= this.m_sprite.GetAFrames(this.m_actionID))
		{
			this.setFlag(16, true);
			if(loop)
				this.m_currAFrame = 0;
			else
				this.m_currAFrame--;
		}
	}

	/**
	 * Jumps to a frame of the current action; an index past the end wraps to 0 when looping or
	 * clamps to the last frame.
	 */
	void setSpriteAnimFrame(int index, boolean loop)
	{
		if(this.m_sprite == null)
			return;

		this.m_currAFrame = index;
		int maxFrames = this.m_sprite.GetAFrames(this.m_actionID);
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

	/**
	 * Fetches the collision box of the current frame, relative to the actor, and moves it to map
	 * coordinates; a frame without one gives a zero-size box at the actor position and clears flag
	 * 32768. With flag 16 set on frame 0, meaning the animation just wrapped, the last frame's box
	 * is used.
	 */
	void getCollisionBox()
	{
		if(this.m_sprite == null)
			return;

		int frame = this.m_currAFrame;
		if(this.testFlag(16) && this.m_currAFrame == 0)
			frame = this.m_sprite.GetAFrames(this.m_actionID) - 1;
		boolean isGotBox = this.m_sprite.GetAFrameBox(this.m_collisionBox, this.m_actionID, frame, this.testFlag(1), ASprite.FRAME_BOX_INDEX_COLLIDE);

		if(!isGotBox)
			for(int i = 0; i < 4; i++)
				this.m_collisionBox[i] = 0;
		this.setFlag(32768, isGotBox);
		this.m_collisionBox[0] = (short) (this.m_collisionBox[0] + this.m_mapX);
		this.m_collisionBox[2] = (short) (this.m_collisionBox[2] + this.m_mapX);
		this.m_collisionBox[3] = (short) (this.m_collisionBox[3] + this.m_mapY);
		this.m_collisionBox[1] = (short) (this.m_collisionBox[1] + this.m_mapY);
	}

	/**
	 * Attack-box counterpart of getCollisionBox; flag 65536 records whether the frame has one, and
	 * canBeAttackedBy relies on that flag.
	 */
	void getAttackBox()
	{
		if(this.m_sprite == null || this.m_attackBox == null)
			return;

		int frame = this.m_currAFrame;
		if(this.testFlag(16) && this.m_currAFrame == 0)
			frame = this.m_sprite.GetAFrames(this.m_actionID) - 1;
		this.setFlag(65536, this.m_sprite.GetAFrameBox(this.m_attackBox, this.m_actionID, frame, this.testFlag(1), ASprite.FRAME_BOX_INDEX_ATTACK));

		this.m_attackBox[0] = (short) (this.m_attackBox[0] + this.m_mapX);
		this.m_attackBox[2] = (short) (this.m_attackBox[2] + this.m_mapX);
		this.m_attackBox[3] = (short) (this.m_attackBox[3] + this.m_mapY);
		this.m_attackBox[1] = (short) (this.m_attackBox[1] + this.m_mapY);
	}

	/**
	 * Places the relative active box at the actor position; a mirrored actor (flag 1) flips it
	 * around its X. Example: a relative box of -10, -40, 30, 0 at X 100 spans 90 to 130 normally
	 * and 70 to 110 mirrored.
	 */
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
			this.m_activeZoneBox[0] = (short) (this.m_mapX - this.m_oriActiveBox[2]);
			this.m_activeZoneBox[2] = (short) (this.m_mapX - this.m_oriActiveBox[0]);
		}
	}

	/**
	 * Like getCollisionBox but writes into out (s_colBoxTmp when null) without touching
	 * m_collisionBox or the flags; with no sprite the result is all zeros rather than a box at the
	 * actor position.
	 */
	short[] getColBox(short[] out)
	{
		if(out == null)
			out = s_colBoxTmp;
		for(int i = 0; i < 4; i++)
		{
			out[i] = (short) 0;
		}
		if(this.m_sprite == null)
		{
			return out;
		}
		int frame = this.m_currAFrame;
		if(this.testFlag(16) && this.m_currAFrame == 0)
			frame = this.m_sprite.GetAFrames(this.m_actionID) - 1;
		this.m_sprite.GetAFrameBox(out, this.m_actionID, frame, this.testFlag(1), ASprite.FRAME_BOX_INDEX_COLLIDE);

		out[0] = (short) (out[0] + this.m_mapX);
		out[2] = (short) (out[2] + this.m_mapX);
		out[3] = (short) (out[3] + this.m_mapY);
		out[1] = (short) (out[1] + this.m_mapY);
		return out;
	}

	/**
	 * Tests the tiles around colBox for updatePos and the steel ball. The front is the column one
	 * pixel past the side the actor is moving toward (right when m_vX is positive, left
	 * otherwise); front and back count as blocked when any tile from the top row to the bottom row
	 * is impassable.
	 */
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
		// Bottom checks use the tile column halfway between the box's left and right columns.
		int midXTile = (left < 0 ? 0 : (left / 24)) + (right < 0 ? 0 : (right / 24));
		midXTile /= 2;
		// The bottom is blocked at the last map row, on an impassable tile, or on a tile of value
		// 8, which is tested separately from passability.
		if(s_bottomTile >= CGame.m_mapHeightByTile[2] - 1 || !CGame.IsTileCanGoThrough(CGame.GetTilePhyEnv(midXTile, s_bottomTile)) || CGame.GetTilePhyEnv(midXTile, s_bottomTile) == 8)
		{
			// will over the map or hit the block in bottom
			s_bBlockBottom = true;
		}
		// The actor will not fall while the tile two pixels below its bottom holds it.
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
		// canStand reads s_phyEnvInfo, which getPhyEnv has just refilled from m_collisionBox and
		// the real position rather than from colBox.
		this.m_canStand = this.canStand();
	}

	/**
	 * Moves the actor vertically so the box clears tile row tileY: pushing up puts the box top one
	 * pixel below that row, pushing down puts the box bottom two pixels above its first line, or
	 * above the buffer height when tileY is -1. Example: pushing a 40-pixel box down onto row 5
	 * gives a top of 120 - 40 - 2 = 78.
	 */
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
				desMinY = CGame.m_bufHeight - boxHeight - 2;
			}
			else
			{
				desMinY = 24 * tileY - boxHeight - 2;
			}
		}
		this.setMapPosition(this.m_mapX, this.m_mapY + (desMinY - top));
	}

	/**
	 * Horizontal counterpart: pushing left puts the box's left edge one pixel past column tileX,
	 * pushing right puts the right edge on the last pixel before that column.
	 */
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
				desMinX = 24 * tileX - boxWidth - 1;
			}
		}
		this.setMapPosition(this.m_mapX + (desMinX - left), this.m_mapY);
	}

	/**
	 * Simpler mover used by the steel ball: applies acceleration, clamps horizontal speed and
	 * downward speed to 5888 (23 pixels a frame), moves, follows a slope and, with checkPhyEnv,
	 * pushes the actor out of a blocking front tile or onto the floor and stops that axis.
	 */
	void updatePos(boolean checkPhyEnv)
	{
		this.m_vX += this.m_aX;
		this.m_vY += this.m_aY;
		// On a slope the vertical speed is forced to 0xf00 before the move, and getPosYOnSlope
		// then decides the Y.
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
			this.getColBox(s_colBoxTmp);
			this.checkPhysicalEnvironment(s_colBoxTmp);

			if(s_bBlockFront)
			{
				adjustBoxToTileHorizonal(s_colBoxTmp, s_frontTile, (this.m_vX > 0 ? 1 : -1));
				this.m_vX = this.m_aX = 0;
			}

			// The floor push applies only while moving vertically, so a resting actor is not
			// re-snapped each frame.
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
		// Fills s_phyEnvInfo with the physical tile values at nine points around m_collisionBox,
		// so the box must already be current. The front side is the right one when isFrontAtRight
		// differs from the mirror flag; side points lie one pixel outside the box, and the head
		// and foot points one pixel above and below it. The pixel position is first rederived from
		// the real one.
		this.m_mapX = (m_realX >> 8);
		this.m_mapY = (m_realY >> 8);

		short left = this.m_collisionBox[0];
		short right = this.m_collisionBox[2];
		short bottom = this.m_collisionBox[3];
		short top = this.m_collisionBox[1];
		int centerY = (bottom + top) >> 1;
		int centerX = this.m_mapX;

		int frontX = 0, backX;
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

	/**
	 * True when all three back probes are passable.
	 */
	public static boolean canBackRun()
	{
		byte back_1 = s_phyEnvInfo[4];
		byte back_2 = s_phyEnvInfo[5];
		byte back_3 = s_phyEnvInfo[6];
		return CGame.IsTileCanGoThrough(back_1) && CGame.IsTileCanGoThrough(back_2) && CGame.IsTileCanGoThrough(back_3);
	}

	/**
	 * Class 18 needs a solid tile under its feet while other classes accept any tile CGame allows
	 * standing on; on a slope the slope decides.
	 */
	boolean canStand()
	{
		byte bottomIn = s_phyEnvInfo[0];
		boolean canStand = false;
		if(this.m_classID == 18)
			canStand = CGame.IsTileSolid(bottomIn);
		else
			canStand = CGame.IsTileCanStand(bottomIn);
		if(this.m_isOnslope)
			canStand = CGame.canStandOnSlope(this);
		return canStand;
	}

	/**
	 * Hero ledge test. Value 9 ahead at the box top with an empty tile (-1) three rows below means
	 * a hang, plus hang-jump when the tile above that front point is not empty; value 9 ahead with
	 * value 0 three rows below means a climb. Without a hang, a jump (action 13) with no value 9
	 * ahead turns into a fall, and the columns one and two tiles further ahead are tried as hang
	 * points.
	 */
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

		byte underTile = CGame.GetPhyInfo(this.testFlag(1) ? (left + 1) : (right - 1), top + 24 * 3);
		if(frontTile == 9 && underTile == -1)
		{
			m_canHang = true;
			// Aligns Y to the centre of the tile row at the box top. Example: a top of 100 lies 4
			// pixels into its row, so the target is m_mapY - 4 + 12.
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

	/**
	 * Hero overhead-bar test. The probe above the head must be value 10; otherwise the point one
	 * pixel above a tile higher than the box edge is tried. The local named bottom is loaded from
	 * index 1, the top edge as getCollisionBox fills it. The grab X is the centre of the column
	 * under the actor, and hang-jump is possible when the point four tiles ahead in the facing
	 * direction is also value 10.
	 */
	void canStickH()
	{
		int bottom = this.m_collisionBox[1];
		int scanY = this.m_mapX;
		int scanX = scanY + (this.testFlag(1) ? -24 * 4 : 24 * 4);
		byte behindFoot = CGame.GetPhyInfo(scanX, bottom - 1);
		m_canStickH = (s_phyEnvInfo[7] == 10);
		if(m_canStickH)
		{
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

	/**
	 * Hero edge test: value 11 under the actor's X at the box top allows edge climbing, at the
	 * bottom edge walking. If the next column ahead is not empty nothing more is set; if the tile
	 * three columns ahead is value 11 again an edge turn is possible with its X target in
	 * m_edgeTurnX, otherwise an edge jump.
	 */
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

	/**
	 * Looks for a gap under the box centre at the top (hang) or bottom (span) edge bounded by
	 * value-11 tiles exactly three columns apart, widening each side by one tile when its corner
	 * is empty. Example: a left edge in column 4 and an empty right corner in column 6 widen to
	 * columns 4 and 7, three apart.
	 */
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
			if(interval == 3 && leftTop == 11 && rightTop == 11)
			{
				m_canEdgeHang = true;
				byte temp = CGame.GetPhyInfo(scanX - 24, top);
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

    /****************************************************************************************************************/
    // updateMagicGate
    /****************************************************************************************************************/
    void updateMagicGate( )
    {
        // The animation runs first so flag 16 reflects an animation ending this frame.
        UpdateSpriteAnim(true);
        if( m_actionID == 0x02 )				// perform open gate action
        {
            if( testFlag( 0x10 ) )				// gate reaches to its maximum height
                setAction( 0x0 );				// nothing to be done
        }
        else if( m_actionID == 0x01 )			// perform close gate action
        {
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
        // A control with no watched actors (flag 256 from initCameraControl) limits the camera to
        // its own position while the hero touches its zone, except during hero actions 141 to 144,
        // and releases the limit and drops to status 3 once the hero leaves.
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
            
            // The control stays in force until each watched actor (an ID other than -1) has flag
            // 4096; IDs of -1 count as satisfied. The non-short-circuit & evaluates all three
            // tests.
            canDo =   (actorID1 == -1 ? true : s_actors[actorID1].testFlag(0x1000))
            & (actorID2 == -1 ? true : s_actors[actorID2].testFlag(0x1000))
            &	(actorID3 == -1 ? true : s_actors[actorID3].testFlag(0x1000));
            
            // Once satisfied the limit is lifted for good: status 4, flag 4096 set, and a mark
            // area cloned earlier is told to play action 1.
            if(canDo)
            {
                setFlag(0x1000, true);
                m_actorStatus = 4;
                setFlag(0x40, false);
                CGame.setCameraLimit(-1, -1, m_actionID);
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
                // On the first unsatisfied frame the limit is applied and, when parameter 3 is 1,
                // a class 61 mark area is cloned (mirrored for action 1) with its ID kept in
                // m_state; otherwise m_state becomes 1 so this runs once.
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

        // Flag 256 marks a control with none of its three watched actor IDs set.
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

        // Activation is refused until the hero touches the zone, so checkActiveActor retries it on
        // later frames.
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
            // For a hero-following control, leaving marks it done with flag 4096, which other
            // camera controls watching it wait for.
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
        if(distancePerTick <= 0)
            distancePerTick = 1;

        // Speed per frame is the offset divided by the tick count in 1/256 pixels, kept positive;
        // updateAutoMoveTriggerAI picks the sign each frame. Example: an X offset of 48 over 12
        // ticks gives 12288 / 12 = 1024, four pixels a frame. The target position is the puppet's
        // start plus the offset.
        m_vX = (m_Parameters[2] << 8) / distancePerTick;	
        m_vY = (m_Parameters[3] << 8) / distancePerTick;
        m_vX = Math.abs(m_vX);
        m_vY = Math.abs(m_vY);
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

        // Moves the puppet one step toward the target each frame and ends the trigger (status 4,
        // flag 4096) when the puppet arrives or, with this trigger's flag 1024, when the puppet's
        // active box reaches the hero. The puppet holds flag 1024 and status 2 while it is driven.
        boolean toBeInvalidate = false;
        CActor puppetActor;
        int deltaX, deltaY;

        // update the input information
        checkValid( );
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
            puppetActor.setFlag(1024,true);
            puppetActor.m_actorStatus = 2;
            puppetActor.setFlag(1, testFlag(1));

            if( (deltaX == 0) && (deltaY == 0) )
                toBeInvalidate =true;

            //check if if is needed to reach the (hero)target			
            if(testFlag(1024)&&this.isCollide(puppetActor.m_activeZoneBox, m_hero.m_collisionBox))
                toBeInvalidate = true;
            
            if(!toBeInvalidate)
            {
                int _vx = deltaX > 0 ? m_vX : - m_vX;
                int _vy = deltaY > 0 ? m_vY : - m_vY;
                
                // When less than a step remains the rest is taken in one move, so the puppet never
                // overshoots the target.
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
          
      
      // Only a fresh trigger (status 1) starts the puppet's action; activation always succeeds.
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

        // A direct trigger restarts the move from the puppet's current position and recomputes
        // speed and target through initAutoMoveTrigger.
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
            m_manupulatedActorId = -1;
        }
    }

    void canEdgeRotateBack()
    {
        int _checkXpoint;
        short _checkYpoint1,_checkYpoint2;
        canEdgeRotateBack = false;
        
        _checkYpoint1 = m_collisionBox[1];	  
        _checkYpoint2 = m_collisionBox[3];	
        
        if(testFlag(1))
        {
            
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
        m_canBackClimbRight = s_phyEnvInfo[5] == 5;
        // Leaving the ladder sideways is allowed only when neither the back-middle nor the
        // overhead probe is value 5.
        m_canLeaveClimbHorizonal = s_phyEnvInfo[5]!=5&&s_phyEnvInfo[7]!=5;
        m_canBackClimbDownward =  s_phyEnvInfo[8] == 5;
    }
    boolean CanSlide()
    {
       // Value 7 at the front-top probe allows sliding.
       return s_phyEnvInfo[1] == 7; 
    }
    
    /**
     * Hero tile effects from the tiles under the feet (probe 0) and above the head (probe 7);
     * CGame supplies what each tile value does.
     */
    void handleSpecialEnviroment()
    {
        byte beneath , overhead;
	 //underfoot tile
	 beneath = s_phyEnvInfo[0];
	 // overhead tile
	 overhead = s_phyEnvInfo[7];

	 m_isSink = CGame.isTileCanSink(beneath);
        m_isSlowMotion = CGame.isTileCanSloMotion(beneath);

	 // damage from the tile under the actor's foot
	 m_tileInjurePoint = CGame.tileHurtPoint(beneath);
	 
	 // damage from the tile above the actor's head
	 m_tileInjurePoint += CGame.tileHurtPoint(overhead);
	 
	 m_isTileLethal = CGame.IsTileLethal(beneath) || CGame.IsTileLethal(overhead);
    }
    
    /**
     * Refreshes the collision and attack boxes and then, unless flag 0x4000 is set or a pending
     * 0x2000 consumes this call, the environment flags m_canRun, m_canStand and m_canJump; for the
     * hero it also runs the hero-only probes. Flag 0x2000 is cleared here, so it skips exactly one
     * call.
     */
    void detectEnviroment()
    {
        byte  _phyInfo;
        byte _beside0, _beside1, _beside2;
        
        getCollisionBox();
        getAttackBox();		// detect collision for attack box first
        
        if( testFlag(0x4000))
            return;
        
        if( testFlag(0x2000) )	// core box event
        {
            setFlag(0x2000,false);
            return;
        }
        
        m_isOnslope = CGame.isInSlopeArea(this, m_mapX, m_mapY);		
       
        // update the physical enviroment information
        getPhyEnv();
        
        // Picks the probes on the side the actor is moving toward: front probes 1 to 3 when the
        // velocity agrees with the facing or is zero, back probes 4 to 6 when moving backwards.
        // The two branches differ because getPhyEnv's front side depends on isFrontAtRight.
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
        
        // Class 20 only needs the top side tile to be passable.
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
        
        // A slope can hold an actor that the tile under its centre does not.
        if(m_isOnslope && !m_canStand)
        {
            m_canStand = CGame.canStandOnSlope( this );
        }
        
        m_canJump = CGame.IsTileCanGoThrough(s_phyEnvInfo[7]);
        
        if( this == m_hero )
        {
           m_hero.canRun();
           
           s_canBackRun      = canBackRun();                 

           canHangClimb();
           
           this.canBackClimb();

           this.m_canSlide = (s_phyEnvInfo[1] == 7);
           
           // The hero can stand up when the tile one row above the box top is passable.
           m_canStandUp = CGame.IsTileCanGoThrough(CGame.GetPhyInfo(this.m_mapX, m_collisionBox[1] - 24));
           
           handleSpecialEnviroment();           
        }
    }

    /**
     * Main mover: applies acceleration, clamps speed, moves, refreshes the environment through
     * detectEnviroment, then snaps the box out of walls, floors and ceilings on the 24-pixel grid
     * before committing the pixel position.
     */
    void updatePosition()
    {
        boolean _haveHitAnother = false;
        
        m_vX += m_aX;
        m_vY += m_aY;
        
        int absVX = Math.abs(m_vX);
        int absVY = Math.abs(m_vY);
        // 0x1700 is 5888, 23 pixels a frame. Upward speed is left unclamped for the hero in
        // actions 98, 99 and 126 and for classes 44 and 18; other actors are clamped both ways.
        if(absVX > 0x1700 )
        {
            m_vX = m_vX > 0 ? 0x1700 : -0x1700;
        }
        
        if(absVY > 0x1700 )
        {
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
        
        
        setRealPosition(m_realX + m_vX, m_realY + m_vY);

        detectEnviroment();

        if( m_vX > 0 )		// moving right
        {

            // Blocked while moving right (non-hero actors also need the back side free), unless
            // this is the Frisian leader standing on ground: the box is pulled back to the tile
            // edge, or inside the map width when it would leave the map.
            if( (!m_canRun || (this != m_hero && !canBackRun()) )&& (m_frisianLeader!= this||!m_canStand) )
            {
                int _toBeRight = m_collisionBox[2] + 1;

                if( _toBeRight > CGame.m_mapWidthByPixel[2])
                    m_mapX = CGame.m_mapWidthByPixel[2] - (m_collisionBox[2] - m_mapX);
                else
                {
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
                // Example: a left edge of 50 gives 49 and 23 - 49 % 24 = 22, so the left edge
                // moves to 72, the first pixel of the next tile.
                int _toBeLeft = m_collisionBox[0] - 1;

                if( _toBeLeft < 0)
                    m_mapX = m_mapX - m_collisionBox[0];
                else
                {
                    int _offsetx = (24 - 1) - _toBeLeft % 24;
                    m_mapX += _offsetx;
                }
            }
        }

        if( m_vY > 0 )		// falling down
        {

            // Sinking tiles and slopes handle their own Y, so only plain ground snaps the feet.
            if( m_canStand && (!m_isSink) && (!m_isOnslope))			// stand on the ground
            {
                // Landing aligns the box bottom with the last pixel row of the tile above the
                // ground. Example: a bottom of 100 gives 101 % 24 = 5, so the actor rises 5 pixels
                // to a bottom of 95.
                int _toBeBottom = m_collisionBox[3] + 1;

                if( _toBeBottom > CGame.m_mapHeightByPixel[2])
                    m_mapY = CGame.m_mapHeightByPixel[2] - ( m_collisionBox[3] - m_mapY);
                else
                {
                    int _offsety = _toBeBottom % 24 ;
                    m_mapY -= _offsety;
                }
            }
        }
        else if( m_vY < 0 )		//jumping up
        {

            if( !m_canJump )		// hit the sealing
            {
                // Example: a top of 100 hitting a ceiling moves down 24 - 4 = 20, to 120, the
                // first pixel of the next row.
                int _toBeTop = m_collisionBox[1];

                if( _toBeTop < 0 )
                    m_mapY = m_mapY - m_collisionBox[1];
                else
                {
                    int _offsety = 24 - _toBeTop % 24;
                    m_mapY += _offsety;
                }

            }
            else if( m_canStand )	// jump on the top of stone
            {
                // While rising, a standable tile under the feet snaps the bottom the same way as
                // landing.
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
            // Lifts of more than 20 pixels are not applied; the horizontal unstick below runs
            // instead.
            if(  _yOffset <= 20 )
            {
                m_mapY -= _yOffset;
            }
            else
            {
                _haveHitAnother = true;
            }
        }

        // Pushes the box out sideways: the left edge is tested pushing right and the right edge
        // pushing left, the smaller non-zero offset wins, and it is applied only when at most 48
        // pixels.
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

        if( m_isOnslope )
            m_mapY = CGame.getPosYOnSlope(m_slopeID, m_mapX, m_mapY, m_vY );

        setMapPosition(m_mapX, m_mapY);		
    }

    /**
     * Inclusive overlap test on left, top, right, bottom boxes, so boxes sharing one edge pixel
     * collide. Example: a right edge at 99 against a left edge at 99 collides; against 100 it does
     * not.
     */
    final  static boolean isCollide(short[] box0, short[] box1) 
    {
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

        // Example: box0 right edge at 99 and box1 left edge at 100 abut with box0 on the left; a
        // gap or an overlap returns -1.
        if ( box0[2] == box1[0]  - 1)
            return ABUT_LEFT;
        else if ( box1[2] == box0[0]  - 1)
            return ABUT_RIGHT;

        return -1;
    }

    /**
     * Moves the actor sideways onto a column holding the tile kind msg selects (value 9 for 65, 5
     * for 66), measuring from the box's left or right edge for borderType 0 (chosen by
     * canGoThrough) or from its X for borderType 1, then refreshes the environment.
     */
    void adjustXPosToTile( boolean canGoThrough, int msg, int borderType )
    {
        int _xOffset;
        int _baseCollisionX = 0;

        getCollisionBox();
        
        switch( borderType )
        {
            case 0:
              {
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
        setRealPosition(m_realX, m_realY);
        detectEnviroment();
    }

    /**
     * Snaps the box's right edge to the start of its tile column, or keeps it inside the map
     * width. Example: a right edge of 130 moves left by 130 % 24 = 10 to 120.
     */
    void RightToTheTile( )
    {
        short _toBeRight = m_collisionBox[2];

        if( _toBeRight > CGame.m_mapWidthByPixel[2] )
            m_mapX = CGame.m_mapWidthByPixel[2] - (m_collisionBox[2] - m_mapX);
        else
        {
            int _offsetx = _toBeRight % 24;
            m_mapX -= _offsetx;
        }
        setMapPosition(m_mapX, m_mapY);
    }

    /**
     * Snaps the box's left edge to the start of the next tile column, or back inside the map when
     * negative. Example: a left edge of 50 moves right by 24 - 2 = 22 to 72.
     */
    void LeftToTheTile( )
    {
        short _toBeLeft = m_collisionBox[0];

        if( _toBeLeft < 0 )
            m_mapX = m_mapX - m_collisionBox[0];
        else
        {
            int _offsetx = 24 - _toBeLeft % 24 ;
            m_mapX += _offsetx;
        }
        setMapPosition(m_mapX, m_mapY);
    }

    /**
     * Sets the pixel position and derives the 1/256-pixel one, dropping any sub-pixel remainder.
     * Example: X 100 becomes 25600.
     */
    void setMapPosition(int mapX, int mapY)
    {
        m_mapX = mapX;
        m_mapY = mapY;
        
        m_realX = m_mapX << 8;
        m_realY = m_mapY << 8; 
    }

    /**
     * Sets the 1/256-pixel position and derives pixels with an arithmetic shift, which rounds
     * toward negative infinity. Example: 25855 gives 100 and -1 gives -1.
     */
    void setRealPosition(int realX, int realY)
    {
        m_realX = realX;
        m_realY = realY; 
        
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

        // Up to ten passes: each scans the column at x from y0 to y1 in tile steps for the wanted
        // tile; on a miss x moves one tile toward the side canGoThrough selects and the scan
        // restarts from y0. Returns the total X shift when found, 0 otherwise.
        while( _needRecount )
        {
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
                        if( canGoThrough )
                            _xOffsetPixel = 24 - x % 24;
                        else
                            _xOffsetPixel = -( x % 24 + 1 );
                        break;

                case 1 :					/* adjust the foot */
                        // Example for the foot: x 50 lies 2 pixels into column 2, so 12 - 2 + 24 =
                        // 34 moves it to 84, the centre of column 3.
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

        // At most five retries: the first impassable tile in the column moves x just past its tile
        // edge (to the last pixel of the previous column when pushing left, the first of the next
        // when pushing right) and the column is scanned again. Example pushing right from 50: 24 -
        // 2 = 22 gives 72. Returns x - x0.
        while( _needRecount )
        {
            while( y <= y1 )
            {
                if( CGame.IsTileCanGoThrough( CGame.GetPhyInfo( x, y ) ) )
                {
                    y += 24;
                    continue;
                }

                if( !_toRight )
                    _extendX = ( x % 24 + 1);
                else
                    _extendX = (24 - x % 24);
                break;
            }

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


    /**
     * When the head is free, lifts the actor by the box top's offset into its row minus one.
     * Example: a top of 100 gives 99 % 24 = 3, so the top rises to 97.
     */
    void adjustYPosToTile( )
    {
        int _yOffset;

        if( !m_canJump )
            return;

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

        // Scans the row at y across x0 to x1 in tile steps; pushing up stops at a tile the actor
        // could stand on, pushing down at an impassable tile, then y moves past that tile edge and
        // the row is scanned again, at most five times. Example pushing up: y 100 moves 100 % 24 +
        // 1 = 5 to 95, the last pixel of the row above.
        while( _needRecount )
        {
            while( x <= x1 )
            {
                _phyInfo = CGame.GetPhyInfo( x, y );
                if( _toNorth )
                    _canPass = !CGame.IsTileCanStand( _phyInfo );
                else
                    _canPass = CGame.IsTileCanGoThrough( _phyInfo );

                if( _canPass )
                {
                    x += 24;
                    continue;
                }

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

        return _yOffset;
    }

    /**
     * Only classes 0 and 8 have their front on the right when unmirrored; getPhyEnv and
     * detectEnviroment invert the sides for the others.
     */
    boolean isFrontAtRight()
    {
        return (m_classID == 0) || (m_classID == 8);
    }

	/**
	 * While active, animates (looping when parameter 2 is 1); a linked class 4 decoration follows
	 * 86 pixels above the linked actor, and with parameter 4 set it drops to status 3 once the
	 * hero leaves its zone.
	 */
	void updateDecorationAI()
	{
        if (m_actorStatus == 2)
        {
            UpdateSpriteAnim(m_Parameters[2] == 1);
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

	/**
	 * A fresh start uses the action in parameter 0; after a save-point load the saved action
	 * stays.
	 */
	void initDecoration(boolean flag)
	{
        if (!flag)
        {
            int i = m_Parameters[0];
            setAction(i, i);
        }
	}

	/**
	 * Class 4 with parameter 4 set activates only while the hero is in its zone; it then links to
	 * the actor in parameter 3 and sets CGame.s_textID from parameter 5 when no text is showing.
	 */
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

	/**
	 * Toggles between the actions in parameters 0 and 1: in parameter 0's action it switches to
	 * parameter 1's, otherwise back to parameter 0's. Class 4 switching to action 14 also clears
	 * the shown text.
	 */
	void triggerActorDecoration()
	{
		int i = m_Parameters[0];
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

	/**
	 * Behaviour by action: 1, 5 and 6 fire when the hero touches the zone (action 1 passes true as
	 * the second test argument, the others false), 4 also requires the hero not to be on a
	 * timeline, and 2 and 3 shake the camera vertically or horizontally by 9 pixels, alternating
	 * sign each frame.
	 */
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

	/**
	 * Actions 1, 4, 5 and 6 set flag 64 on activation, 2 and 3 activate without it, and any other
	 * action refuses activation.
	 */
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

	/**
	 * Leaving the area of a shaking trigger stops the shake.
	 */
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

	/**
	 * Ignored while CGame.m_nLevelState is 5 or the hero is dead or about to die. Action 1 records
	 * this actor as the save point and removes itself, 4 wins the level and sets state 7, 5 sets
	 * state 5, 6 sends away the villagers following the hero, and 2 clears flag 2.
	 */
	void triggerEventTrigger()
	{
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

	/**
	 * Walks the hero's follower list, zeroing each villager's HP, unlinking it and removing it.
	 * The unlink leaves the villager's own link untouched, so the walk continues from it.
	 */
	void letVillagerLeave()
	{
        for (int i = m_hero.m_nextVillagerID; i != -1; i = s_actors[i].m_nextVillagerID)
        {
            s_actors[i].m_hp = 0;
            m_hero.removeActorFromList(s_actors[i].m_actorID);
            s_actors[i].m_actorStatus = 4;
            s_actors[i].setFlag(64, false);
        }
	}

	/**
	 * While revivals remain, each time the generated actor is in status 1, 3 or 4 it is revived,
	 * updated once and the count drops; with none left the generator finishes once the actor
	 * reaches status 4.
	 */
	void updateGeneratorAI()
	{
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

	/**
	 * The revival count comes from parameter 0 and the generated actor from parameter 1, whose
	 * current position is recorded.
	 */
	void initGenerator()
	{
        m_GeneratedActor = null;
        m_generatedActorCount = m_Parameters[0];
        m_GeneratedActor = s_actors[m_Parameters[1]];
        m_generatorPosX = m_GeneratedActor.m_mapX;
        m_generatorPosY = m_GeneratedActor.m_mapY;
	}

	void deactiveGenerator(boolean flag)
	{
	}

	/**
	 * Fires up to three actors (parameters 2 to 4, -1 for none) once both prerequisite actors in
	 * parameters 0 and 1 have flag 4096 and the hero's collision box touches the active box;
	 * action 1 also needs a key press whose mask depends on facing. The linker then removes
	 * itself.
	 */
	void updateLinkerAI()
	{
        int i = m_Parameters[0];
        int j = m_Parameters[1];
        boolean flag = i != -1 ? s_actors[i].testFlag(4096) : true;
        boolean flag1 = j != -1 ? s_actors[j].testFlag(4096) : true;
        boolean flag2 = true;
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

	/**
	 * Object update, only while active and without flag 1024. Parameters read here: 0 enables
	 * damage, 1 the hurt action, 2 the destroyed action, 3 full HP, 4 an actor triggered on
	 * destruction, 5 whether the object occupies the physical map, 6 looping for class 7. Class
	 * flags 2 and 4 decide whether the hero or the enemies can damage it.
	 */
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
            // In these actions any contact with the hero's active box deals a fixed 10; otherwise
            // damage comes from the hero's attack, then from hits collected this frame, then from
            // the hero falling in action 8 onto a hidden object in action 25.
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
                if (i == 0 && m_actionID == 25 && m_hero.m_vY > 0 && m_hero.m_actionID == 8 && !testFlag(8) && isCollide(m_hero.m_collisionBox, m_collisionBox))
                {
                    i = 10;
                }
            }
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
            // After damage the object switches to its hurt action while alive or its destroyed
            // action otherwise, unless it is already in the destroyed action.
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
                        // A crystal target (class 20 in action 6) is replaced by a burst of 0 to 9
                        // crystals, the count being the X distance modulo 10; any other target is
                        // moved here and triggered.
                        if (actor1.m_classID == 20 && actor1.m_actionID == 6)
                        {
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
        // With a destroyed action of 19, while the hero is not touching the object its HP is
        // refilled from parameter 3 and its action set to 20 when in 19, else to 17.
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
        // In action 13 the object's attack box hurts the hero when class flag 2 is set and the
        // listed enemies when class flag 4 is set.
        if (m_actionID == 13)
        {
            getAttackBox();
            if (testFlag(0x10000))
            {
                if (flag3 && m_hero.canBeAttackedBy(this))
                {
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

        // Action 16 is drawn only while the hero's attack box touches the zone and hides itself
        // once its animation ends without contact.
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
        // On an action change the old footprint is restored and the new one written, except that
        // the destroyed action leaves the area restored; class 16 always rewrites it.
        if (flag1 && m_prevActionID != m_actionID)
        {
            fillPhysicalLayer(true);
            getCollisionBox();
            if (m_actionID != m_Parameters[2] || 16 == m_classID)
            {
                fillPhysicalLayer(false);
            }
        }
        m_prevActionID = m_actionID;
	}

	/**
	 * Starts with HP from parameter 3; a blocking object not yet in its destroyed action writes
	 * its footprint.
	 */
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

	/**
	 * Triggering destroys the object outright.
	 */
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
        // Covers tile columns left / 24 to right / 24 and rows top / 24 + 1 to bottom / 24 - 1.
        // Example: a box from 50 to 100 wide and 30 to 100 high covers columns 2 to 4 and rows 2
        // to 3. Writing (flag false) first saves the tile at the centre and fills with 0;
        // restoring fills with the saved value. With flag1 while writing, the first and last
        // columns of the top row get 9. Callers restore with the old box, refresh it, then write
        // with the new one.
        int i = m_collisionBox[0] / 24;
        int j = m_collisionBox[2] / 24 + 1;
        int k = m_collisionBox[1] / 24 + 1;
        int l = m_collisionBox[3] / 24;
        byte byte0 = flag ? m_iBackTileLayerPhysical : (byte)0;
        int i1 = k;
        int l2 = i1 * CGame.m_mapWidthByTile[2];
        byte abyte0[] = CGame.m_mapBuf[2];
        if (k < l && i < j)
        {
            int i6 = (k + l) / 2;
            int k6 = (i + j) / 2;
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

	/**
	 * A slope is a pair of actors linked through parameter 0. The first of the pair to activate
	 * registers both with the game, the one with the smaller real X first; if the partner is
	 * already in status 2 nothing is registered again. Either actor's parameter 1 being 1 sets the
	 * registration flag.
	 */
	boolean activeSlope()
	{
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

	/**
	 * Unregisters only when the partner is also out of play (status 1 or 3), so the slope stays
	 * while either end is active.
	 */
	void deactiveSlope(boolean flag)
	{
		CGame m_game = GloftBEOW.m_game;
		CActor actor = s_actors[m_Parameters[0]];
        if (actor.m_actorStatus == 3 || actor.m_actorStatus == 1)
        {
            m_game.unregisterSlope(this);
        }
        m_actorStatus = 3;
	}



	/**
	 * Vehicle cycle through the actions in parameters 3 (waiting), 4 (carrying) and 2 (crashing).
	 * Boarding places the hero 18 pixels above the vehicle; while carrying, the vehicle drives and
	 * a blocked front switches it to crashing and drops the hero. While crashing it kills a hero
	 * touching its box in action 2 or 41, and it leaves play when the animation ends.
	 */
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
        if (m_actionID == i)
        {
            if (m_hero.isTriggeredByHero(m_activeZoneBox, false))
            {
                boolean flag = m_Parameters[0] == 1;
                if (m_hero.registerVehicle(this, flag))
                {
                    setAction(j, j);
                    m_hero.setMapPosition(m_mapX, m_mapY - 18);
                }
                // Horizontal speed is set to 768, three pixels a frame, whenever the hero touches
                // the waiting vehicle.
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

	/**
	 * Starts in the waiting action and deals 800 damage.
	 */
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

	/**
	 * Moves only in the carrying action: on ground it accelerates by 50 a frame and drops vertical
	 * motion unless on a slope, in the air it falls with gravity 3968.
	 */
	void updateVehiclePosition()
	{
        if (m_actionID != m_Parameters[4])
        {
            return;
        }
        detectEnviroment();
        if (m_canStand)
        {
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

	/**
	 * Device worked by the hero through the actions in parameters 4 (idle), 5 (engaged) and 6
	 * (working). Engaging needs the hero in the box, the key mask held and CHero.handleDevice
	 * agreeing; holding the key switches to working. Progress changes by parameter 0 per frame
	 * while working and by parameter 2 otherwise, up to parameter 1; full progress fires the
	 * triggers and returns to idle, as does the hero leaving the device.
	 */
	void updateDelayTriggerAI()
	{
        int i = m_Parameters[0];
        int j = m_Parameters[2];
        int k = m_Parameters[5];
        int l = m_Parameters[4];
        int i1 = m_Parameters[6];
        getCollisionBox();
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
        if (!m_hero.isOnDevice() && m_actionID != l)
        {
            setAction(l, l);
        }
        UpdateSpriteAnim(true);
	}

	/**
	 * Starts idle with no progress and flag 512 so its progress bar is drawn.
	 */
	void initDelayTrigger()
	{
		m_currStep = 0;
		m_actionID = m_Parameters[4];
		setFlag(512, true);
	}

	void deactiveDelayTrigger(boolean flag)
	{
	}

	/**
	 * Triggers up to three actors listed in parameters 7 to 9 (-1 skips one) and finishes the
	 * device.
	 */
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
		// Example: a step of 10 with a maximum of 120 from 115 clamps to 120 and returns true; a
		// negative step never goes below 0.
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

	/**
	 * Hidden while idle; otherwise shows progress as a percentage of parameter 1, drawn 14 pixels
	 * left of and 50 above the actor. Example: 30 of 120 draws 25 percent.
	 */
	void drawDelayTriggerAccessory(Graphics graphics, int i, int j)
	{
        CDebug._assert(graphics != null);
        if (m_actionID == m_Parameters[4])
        {
            return;
        }
        int i1 = m_currStep * 100 / m_Parameters[1];
        int j1 = m_mapX - i;
        int k1 = m_mapY - j;
        j1 -= 14;
        k1 -= 50;
        drawStatusBar(graphics, j1, k1, i1, 0xff0000);
	}

	/**
	 * Villager cycle over the actions in parameters 0 to 6: in 0 it waits until the hero touches
	 * it, then joins the hero's list and moves to 1; 1 and 2 alternate as CanVillagerRun changes;
	 * 3 is held while enemies are listed; 4 follows damage it survives and 5 follows losing all
	 * HP, after which 6 removes it when its animation ends. Parameter 7 picks the side it follows
	 * on and 8 is its full HP.
	 */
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
        clearAttackedInfo();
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

	void initVillager() {
		m_hp = m_Parameters[8];
		m_actionID = m_Parameters[0];
		setFlag(512, true);
	}
	
	/**
	 * Adjusts depth from the Y position: m_z becomes 2z - (Y mod 100) * z / (z + 5). Example: z 10
	 * at Y 250 gives 50 * 10 / 15 = 33, so m_z becomes -13.
	 */
	void activeVillager() {
		int adjustedY = m_mapY % 100 * m_z / (m_z + 5);
		int deltaZ = adjustedY - m_z;
		m_z -= deltaZ;
	}
	
	void deactiveVillager(boolean bTrigger) {}
	
	void triggerVillager() {}
	
	/**
	 * Only the running action (parameter 2) moves, at 1792 (seven pixels a frame) in the facing
	 * direction while the front is clear; vertical motion is cleared before updatePosition.
	 */
	void updateVillagerPosition() {
		short attackAction = m_Parameters[2];
		detectEnviroment();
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
	
	/**
	 * Decides whether the villager is far enough from the hero to run after it. Its position n in
	 * the hero's list gives a spacing of 32 * n - 15 pixels; with parameter 7 set it runs while
	 * more than that far left of the hero, otherwise while more than that far right. Example: the
	 * first follower keeps 17 pixels, the second 49.
	 */
	boolean CanVillagerRun() {
		int i1 = getIDinList(m_hero.m_actorID);
		int i2 = m_Parameters[7] == 1 ? 1 : 0;
		i1 = (-i1 << 5) + 15;
		if (i2 != 0) {
			return m_hero.m_mapX + i1 - m_mapX > 0;
		}
		return m_hero.m_mapX + (-i1) - m_mapX < 0;
	}
	
	/**
	 * Shows remaining HP as a percentage of parameter 8; nothing is drawn while flag 1024 is set,
	 * when parameter 8 is 0 or when no HP remains.
	 */
	void displayVillagerAccessory(Graphics g, int camX, int camY) {
		if (testFlag(1024)) return;
		if (m_Parameters[8] == 0) return;
		int percent = m_hp * 100 / m_Parameters[8];
		int x = m_mapX - camX - 14;
		int y = m_mapY - camY - 60;
		int stamColor = 29229056;
		if (percent > 0) {
			drawHPBar(g, x, y, percent, stamColor);
		}
	}
	
	/**
	 * Appends actorId at the end of the chain after this actor by recursing along it; -1 or an ID
	 * already next in line is ignored.
	 */
	void addActorToList(int actorId) {
		if (actorId == -1 || actorId == m_nextVillagerID) return;
		if (m_nextVillagerID == -1) {
			m_nextVillagerID = actorId;
		} else {
			(s_actors[m_nextVillagerID]).addActorToList(actorId);
		}
	}
	
	/**
	 * Unlinks actorId from the chain after this actor, returning false when it is not found.
	 */
	boolean removeActorFromList(int actorId) {
		if (actorId == -1) return true;
		if (m_nextVillagerID == actorId) {
			m_nextVillagerID = (s_actors[m_nextVillagerID]).m_nextVillagerID;
			return true;
		}
		if (m_nextVillagerID == -1) return false;
		return (s_actors[m_nextVillagerID]).removeActorFromList(actorId);
	}
	
	/**
	 * Returns the last ID in the chain starting at actorId, or -1 when actorId is -1.
	 */
	int getLastActorIndexInList(int actorId) {
		for (int nLastId = actorId; nLastId != -1; nLastId = (s_actors[nLastId]).m_nextVillagerID) {
			if ((s_actors[nLastId]).m_nextVillagerID == -1) return nLastId;
		}
		return -1;
	}
	
	/**
	 * Counts the links from actorId to this actor; when this actor is not in the chain the result
	 * is the chain length.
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
	
	/**
	 * Thrown weapon update. It leaves play at the end of the frame when its head is blocked or it
	 * stands on ground while falling; type 1 also ends when its action 2 finishes. Type 0 hits
	 * class 48 and some class 7 actors and listed enemies by collision; type 1 hurts the hero and
	 * the hero's followers unless the hero's attack turns it into action 2.
	 */
	void updateWeaponAI() {
		boolean bGoOn = true;
		int attackActorIdx = 0;
		boolean hasHurtEnemy = false;
		
		UpdateSpriteAnim(true);
		detectEnviroment();
		if (removeIfOutofMap()) return;

		bGoOn = !m_canJump || (m_canStand && m_vY > 0);

		switch (m_weaponType) {
		case 1:
			hasHurtEnemy = true;
            if (m_actionID == 2 && testFlag(16)) {
                bGoOn = true;
            }
			break;
		case 0:
			getCollisionBox();
			CActor enemyWeapon = null;
			int i;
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
				// Some enemies are skipped: class 56 with parameter 0 of 1, or of 3 while in state
				// 3, and class 44 whenever canFrisianGetHurt returns false.
				if (enemy.m_classID == 56 && (enemy.m_Parameters[0] == 1 || enemy.m_Parameters[0] == 3 && enemy.m_state == 3)) continue;
				if (enemy.m_classID == 44 && !((CEnemy)enemy).canFrisianGetHurt()) continue;
				enemy.getCollisionBox();
				if (isCollide(m_collisionBox, enemy.m_collisionBox))
					enemy.setAttacked(getAttackPoint(), m_mapX < enemy.m_mapX);
			}
			break;
		}

		updateWeaponPosition();

		if (hasHurtEnemy) {
			if (m_hero.getAttackHurtToActor(this) > 0) {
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
	
	/**
	 * Action 0 turns round when blocked and falls with gravity 1200; action 1 has no horizontal
	 * acceleration and gravity 320.
	 */
	void updateWeaponPosition() {
		switch(m_actionID) {
			case 0	:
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
	
	/**
	 * Arms a pool actor as a weapon of type 0 to 2 at the given point and activates it. Type 0
	 * takes the given velocity; types 1 and 2 launch upward at 3500 with horizontal speed 320 *
	 * direction / 7000 in magnitude, its sign following direction, and type 2 also gets gravity
	 * 320. Example: direction -700 gives 32, then -32.
	 */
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
		setFlag(64, true);
		m_actorStatus = 2;
		m_attackPoint = attackPoint;
		setMapPosition(x, y);
	}
	
	/**
	 * Takes the actor out of play: status 4 makes checkActiveActor skip it and, for a pool slot,
	 * lets clone reuse it.
	 */
	void invalidateActor() {
		setFlag(64, false);
		m_actorStatus = 4;
	}
	
	/**
	 * Applies this weapon's hit to each follower in the hero's list that it touches.
	 */
	void checkVillager() {
		int nActorID = m_hero.m_nextVillagerID;
		while (nActorID != -1) {
			if (s_actors[nActorID].canBeAttackedBy(this)) {
				s_actors[nActorID].setAttacked(getAttackPoint(), !testFlag(1));
			}
			nActorID = (s_actors[nActorID]).m_nextVillagerID;
		}
	}
	
	/**
	 * Starts the trailer when the hero enters the zone, or when the registered actor has finished
	 * its animation inside the zone.
	 */
	void updateTrailerCameraAI() {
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
	
	/**
	 * Switches the game to this camera's trailer: stops any running one, selects the trailer by
	 * this actor's ID, rewinds to frame 0 and takes this actor out of normal play with flag 512
	 * set. Except for action 7, keys are cleared and all four camera limits lifted. Ignored while
	 * the level state is 5 or the hero is dead or about to die.
	 */
	void triggerTrailerCamera() {
		if (CGame.m_nLevelState == 5 || (m_hero != null && m_hero.m_hp <= 0) || (m_hero != null && m_hero.isHeroWillDie())) {
			return;
		}

		CGame.StopCurrentTrailer();
		CGame.m_currentTrailerIndex = CGame.GetTrailerIDByCameraID(m_actorID);
		CGame.m_currentTrailerCameraActorID = m_actorID;
		CGame.m_currentTrailerFrame = 0;
		CGame.InitCurrentTrailer();
		CGame.s_curTrailerCamera = this;
		setFlag(64, false);
		m_actorStatus = 4;
		setFlag(512, true);
		if (CGame.s_curTrailerCamera.m_actionID != 7)
        {
			CGame.CleanKey();
			CGame.setCameraLimit(-1, -1, 0);
			CGame.setCameraLimit(-1, -1, 1);
			CGame.setCameraLimit(-1, -1, 2);
			CGame.setCameraLimit(-1, -1, 3);
        }
	}
	
	/**
	 * Per-frame camera work in a trailer: actions 4 and 5 shake horizontally or vertically by 6
	 * pixels on alternate frames, action 1 shrinks the letterbox factor down to 2, action 2 raises
	 * it to at most 2, and the other actions fix it. The view is centred on the camera except in
	 * action 7.
	 */
	void updateTrailerCameraInTrailer() {
		CGame game = GloftBEOW.m_game;
		int arg = 0;
		int av = 0;		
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
	
	/**
	 * Key-frame setup for the camera by action; action 6 starts from the current camera centre
	 * converted to 1/256 pixels, and action 1 starts with a letterbox factor of 8 for
	 * updateTrailerCameraInTrailer to shrink.
	 */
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
	
	/**
	 * Draws letterbox bars, each with two grey lines at its inner edge. With text (action 7 and a
	 * text ID) only a 66-pixel top bar is drawn; otherwise the top bar is the factor times 33
	 * (with a text ID) or 20 and the bottom bar the factor times 20. Example: factor 2 without
	 * text gives 40-pixel bars top and bottom.
	 */
	void drawTrailerCameraAccessory(Graphics g, int camX, int camY) {
		boolean isText = (s_curTrailerTextID >= 0) && (m_actionID == 7);

		if (m_trailerFrameCount != 0 || isText) {
			g.setClip(0, 0, 240, 320);
			
			int pixelsPerFrame = 0;
			int pixelsPerFrame2 = 0;

			if (isText) {
				pixelsPerFrame = 66;
			} else {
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
				// Rearranges flag bits into an index from 0 to 7: bit 1 becomes 4, bit 4 becomes 2
				// and bit 8 becomes 1. Example: flags 5 give 4 + 2 = 6, so animation 16 is
				// painted.
				int actionId = ((m_hp & 0x1) << 2) | ((m_hp & 0x0004) >> 1) | ((m_hp & 0x0008) >> 3);
				CGame.s_AnimationInterface.PaintAFrame(g, 10 + actionId, 0, 0, (pixelsPerFrame - 60) >> 1, 0, 0, 0);
				CGame.s_SpriteFontBig.DrawPage(g, CGame.m_levelTexts[s_curTrailerTextID], 142, pixelsPerFrame >> 1, 195, 3);
			}
		}
	}
	
	/**
	 * Crystal behaviour by action: 6 and 11 bounce after being thrown out, 0 and 10 fly to the
	 * hero once within 100 pixels, 1 is removed and scored when its animation ends, 7 and 12
	 * settle, 2 to 5 are collected on contact with an eat effect, 8 raises the hero's maximum HP
	 * and rage, and 9 is removed when done.
	 */
	void updateCrystalAI() {
		if (m_actionID == 6 || m_actionID == 11) {
			updatePosition();
			if (m_canStand) {
				m_vY = -m_vY;
				setFlag(256, true);
			} else if (!m_canRun) {
				m_vX = -m_vX;
			}
			// After 50 frames of bouncing, or once slow on the ground, the crystal settles; flag
			// 128 keeps its velocity across the action change.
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
			if (d <= 0)
				d = 1;
			if (d <= 100) {
				// 4608 is 18 pixels a frame, split along the direction to a point 30 pixels above
				// the hero's position.
				int speed = 4608;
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

	/**
	 * Spawns a thrown-out crystal from the pool: horizontal direction alternating with nCount,
	 * random horizontal and upward speeds, gravity 1536, and value 50 or 10, the smaller using
	 * action 11.
	 */
	void jumpOutCrystal(int nCount, int x, int y) {
		CActor crystal = clone(20, m_mapX + x, m_mapY + y, 6);
		if (crystal == null) return;
		crystal.m_vX = ((nCount % 2 == 0) ? -1 : 1) * CGame.Random(512, 1792);
		crystal.m_vY = -CGame.Random(5120, 8960);
		crystal.m_aY = 1536;
		crystal.m_hp = CGame.Random(0, 2) != 0 ? 10 : 50;
		if (crystal.m_hp < 50) {
			crystal.m_actionID = 11;
		}
		crystal.setFlag(64, true);
	}
	
	/**
	 * Collects the crystal when the hero touches it and it does not already have flag 4096;
	 * returns true on pickup.
	 */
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
	
	/**
	 * Value comes from parameter 0 (10 when there are none); a small crystal (below 50) in action
	 * 0 uses action 10.
	 */
	void initCrystal() {
		if (m_actionID != 6 && m_actionID != 11) {
			setFlag(16384, true);
		}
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

	/**
	 * Re-enables a crystal for play; those in actions 0, 1 or 7 restart in action 0.
	 */
	void triggerCrystal() {
		setFlag(2, false);
		m_actorStatus = 2;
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

	/**
	 * Picks the eat effect from the crystal's action: 2 and 4 use animation 14, 3 and 5 use 13,
	 * and 4 and 5 use palette 1.
	 */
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
	
	/**
	 * Ball ridden by the hero. In action 2 the hero is held 43 pixels right and 30 below until
	 * touchBall succeeds. In the standing action (parameter 5) holding the key mask changes
	 * progress by parameter 0, otherwise by parameter 2; reaching 0 throws the hero off and kills
	 * it, and a hero losing the ground is thrown off too. The action in parameter 6 removes the
	 * ball on a lethal tile.
	 */
	void updateBallAI() {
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
		if (m_canStand) {
			m_aX = 10 * 4;
			if (!m_isOnslope) {
				m_vY = 0;
				m_aY = 0;
			}
		}
		updatePosition();
	}
	
	/**
	 * Unlike updateProgress this returns true when progress hits 0; the top is clamped to
	 * parameter 1 without a signal.
	 */
	boolean updateBallProgress(int nSteps) {
		boolean result = false;
		short nMaxStep = m_Parameters[1];
		m_currBallStep += nSteps;
		if (m_currBallStep <= 0) {
			m_currBallStep = 0;
			result = true;
		}
		if (m_currBallStep >= nMaxStep) {
			m_currBallStep = nMaxStep;
		}
		return result;
		
	}
	/**
	 * Bar shows ball progress as a percentage of parameter 1.
	 */
	void drawBallAccessory(Graphics g, int camX, int camY) {
		CDebug._assert(g != null);
		short nMaxStep = m_Parameters[1];
		int percent = m_currBallStep * 100 / nMaxStep;
		int x = m_mapX - camX;
		int y = m_mapY - camY;
		x -= 14;
		y -= 60;
		drawStatusBar(g, x, y, percent, 0xFF0000);
	}

    /**
     * Iron door cycle through the actions in parameters 4 (closed), 5 (opening), 6 (opened), 7
     * (waiting) and 8 (pushing). The hero in action 0 or 5, facing the door in its zone with the
     * key mask held, starts opening and the footprint is restored. Holding adds parameter 0 per
     * frame, otherwise parameter 2 applies, and mask 260 at zero progress cancels. Once open it
     * waits 26 frames, then pushes the hero 24 pixels away with 10 damage and closes, writing its
     * footprint again.
     */
    void updateIronDoorAI() {
        short progressStep = this.m_Parameters[0];
        short progressRecede = this.m_Parameters[2];
        short closedActionID = this.m_Parameters[4];
        short openingActionID = this.m_Parameters[5];
        short openedActionID = this.m_Parameters[6];
        short waitActionID = this.m_Parameters[7];
        short pushActionID = this.m_Parameters[8];
        if (this.m_actionID != openingActionID) {
            UpdateSpriteAnim(true);
        }
        if (this.m_actionID == closedActionID) {
            getActiveBox();
            if ((m_hero.m_actionID == 0 || m_hero.m_actionID == 5) && CGame.IsKeyPressed(262656) && m_hero.isFaceTo(this) && m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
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
            // The opening frame follows progress instead of time. Example: progress 60 of 120 with
            // 8 frames shows frame 4.
            this.m_currAFrame = (this.m_currStep * this.m_sprite.GetAFrames(this.m_actionID)) / this.m_Parameters[1];
            setSpriteAnimFrame(this.m_currAFrame, false);
        } else if (this.m_actionID == openedActionID) {
            if (testFlag(16)) {
                setAction(waitActionID);
            }
        } else if (this.m_actionID == waitActionID) {
            int time = this.m_waitTime;
            this.m_waitTime = time + 1;
            if (time > 25) {
                setAction(pushActionID);
            }
        } else if (this.m_actionID == pushActionID) {
            if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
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

    /**
     * The bar appears only while opening, as a percentage of parameter 1.
     */
    void drawIronDoorAccessory(Graphics g, int cameraX, int cameraY) {
        CDebug._assert(g != null);
        if (this.m_actionID != this.m_Parameters[5]) {
            return;
        }
        short duration = this.m_Parameters[1];
        int barPercent = (this.m_currStep * 100) / duration;
        int barX = this.m_mapX - cameraX;
        int barY = this.m_mapY - cameraY;
        drawStatusBar(g, barX - 14, barY - 50, barPercent, 16711680);
    }

    /**
     * Action 8 waits for the hero in action 0 inside its zone, then hero and actor switch actions;
     * action 10 is launched by setCeilingSpeed when it ends; action 11 flies until it hits a wall
     * or ground, shaking the camera; action 12 leaves play and clears the hero's throw link and
     * the trailer trigger when its animation ends.
     */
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

    /**
     * Launched toward the hero's facing at 7680 (30 pixels a frame) and upward at 4864 with
     * gravity 1792.
     */
    void setCeilingSpeed(boolean setXSpeed) {
        if (setXSpeed) {
            this.m_vY = -4864;
            this.m_aY = 1792;
            this.m_vX = m_hero.testFlag(1) ? -7680 : 7680;
        }
    }

    /**
     * Action 0 lets the hero in action 0 or 5 engage it with the key mask when canFindHO agrees;
     * action 3 follows the hero's real position; actions 5 and 6 return to 3 when done, 6 shaking
     * the camera on sprite frame 38; action 7 leaves play when done.
     */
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
            this.m_realX = m_hero.m_realX;
            this.m_realY = m_hero.m_realY;
            updatePosition();
        } else if (this.m_actionID == 5) {
            if (testFlag(16)) {
                setAction(3);
            }
        } else if (this.m_actionID == 6) {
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

    /**
     * A wall breaks only under 70 or more damage, from the steel ball or else the hero's attack;
     * it then clears its footprint, plays action 1 and leaves play when that ends. With parameter
     * 0 set, a hero engaged with a class 25 actor is released. A weaker hit while the hero has no
     * vertical speed makes the hero react through attackWhenGuard.
     */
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
            if (attackDamage >= 70) {
                getCollisionBox();
                fillPhysicalLayer(true);
                CGame.PlaySound(4);
                setAction(1);
                CHero.m_cameraShakingTimer = 5;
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

    /**
     * Action 0 catches a moving hero touching it (unless in action 36) and plays action 1 while
     * panning the camera 8 pixels a frame; when that ends the hero is launched with parameter 0 as
     * horizontal and parameter 1 as vertical speed in pixels, gravity 1792, and moved 45 pixels
     * forward and 28 down. Action 2 resets to 0 when done.
     */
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
            CHero.s_cameraOffX += m_hero.testFlag(1) ? -8 : 8;
            if (testFlag(16)) {
                CHero.s_cameraOffX = 0;
                setAction(2);
                if (m_hero.m_actionID != 36 && m_hero.m_prevActionID != 36) {
                    m_hero.setAction(98);
                    int pushSpeedX = this.m_Parameters[0];
                    if (testFlag(1)) {
                        pushSpeedX = -pushSpeedX;
                    }
                    short jumpSpeed = this.m_Parameters[1];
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

    /**
     * Switches between actions 7 and 1 as the hero enters or leaves the zone, each change waiting
     * for the current animation to end.
     */
    void updateSoliderAI() {
        UpdateSpriteAnim(true);
        boolean heroInZone = false;
        getActiveBox();
        if (m_hero.isTriggeredByHero(this.m_activeZoneBox, true)) {
            heroInZone = true;
        }
        if (this.m_actionID == 7) {
            if (heroInZone && testFlag(16)) {
                setAction(1);
            }
        } else if (this.m_actionID == 1 && !heroInZone && testFlag(16)) {
            setAction(7);
        }
    }

    /**
     * Moves straight by its velocity and, on touching the hero, deals parameter 0 damage and
     * leaves play.
     */
    void updateGrendelWeapon() {
        UpdateSpriteAnim(true);
        setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);
        getCollisionBox();
        if (m_hero.isTriggeredByHero(this.m_collisionBox, true)) {
            m_hero.setAttacked(this.m_Parameters[0], isFaceTo(m_hero));
            setFlag(2, false);
            this.m_actorStatus = 4;
            setFlag(64, false);
        }
    }

    /**
     * Platforms in actions 3, 4, 6 or 7 only react to CHero.s_blowDir; the others block the map
     * with their top corners set to 9 and start with HP from parameter 0.
     */
    void initSeaPlatform() {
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
            this.m_vX = ((7680 * dx) / distance) + m_hero.m_vX;
            this.m_vY = ((7680 * dy) / distance) + m_hero.m_vY;
            setRealPosition(this.m_realX + this.m_vX, this.m_realY + this.m_vY);
            if (distance <= 100) {
                this.m_actorStatus = 4;
                setFlag(64, false);
                if (this.m_Palette == 0) {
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
        this.m_waitTime--;

        getAttackBox();
        if (m_hero.canBeAttackedBy(this)) {
            m_hero.setAttacked(getAttackPoint(), this.m_mapX < m_hero.m_mapX);
        }
        switch (this.m_actionID) {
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
                if (boxAbutOnHorizontal == -1 || ((boxAbutOnHorizontal == ABUT_LEFT && m_hero.testFlag(1)) || (boxAbutOnHorizontal == ABUT_RIGHT && !m_hero.testFlag(1)))) {
                    m_hero.setAction(0);
                    CHero.s_actionActor = null;
                }
            }
            UpdateSpriteAnim(true);
        } else {
            if (CHero.s_platformActor == this) {
                CHero.s_platformActor = null;
            }
            UpdateSpriteAnim(false);
        }
        short targetIndex = this.m_Parameters[0];
        switch (this.m_actionID) {
            case 0:
                if (m_hero.m_pressForward) {
                    if (testFlag(256) || CHero.s_actionActor != this || m_hero.m_actionID != 109) {
                        if (m_hero.m_actionID != 0 && m_hero.m_actionID != 4) {
                            return;
                        }
                        if (Math.abs(m_hero.m_mapY - this.m_mapY) <= 12) {
                            getCollisionBox();
                            m_hero.getCollisionBox();
                            int boxAbutOnHorizontal2 = isBoxAbutOnHorizontal(m_hero.m_collisionBox, this.m_collisionBox);
                            if ((boxAbutOnHorizontal2 == ABUT_LEFT && !m_hero.testFlag(1)) || (boxAbutOnHorizontal2 == ABUT_RIGHT && m_hero.testFlag(1))) {
                                m_hero.setAction(109);
                                CHero.s_actionActor = this;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    if (targetIndex >= 0) {
                        if (m_hero.testFlag(1)) {
                            if (this.m_mapX == s_actors[targetIndex].m_mapX) {
                                this.setAction(7);
                                this.m_vX = -3072;
                                m_hero.setAction(119);
                                CHero.s_actionActor = null;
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
        return targetIndex >= 0 && this.m_mapX == s_actors[targetIndex].m_mapX;
    }

    boolean steelBallFall() {
        if (!s_bWillFall || this.m_Parameters[0] >= 0) {
            return false;
        }
        // setAction may reset the speed, so keep the horizontal one across it
        int m_vX = this.m_vX;
        setAction(9);
        this.m_aY = 1792;
        this.m_vX = m_vX;
        if (CHero.s_actionActor == this) {
            m_hero.setAction(119);
            CHero.s_actionActor = null;
            return true;
        }
        return true;
    }

    boolean checkSteelBallKilled()
    {
        getCollisionBox();
        for(int i = 0; i < s_activeActorsCount; i++)
        {
            CActor steelBall = s_activeActors[i];
            if(steelBall.m_classID != 32 || steelBall.m_actionID != 5 || testFlag(2))
                continue;
            steelBall.getActiveBox();
            if(isCollide(m_collisionBox, steelBall.m_activeZoneBox))
            {
                CGame.PlaySound(4);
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
        m_state = k_woodPlatformStateStill;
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
        case k_woodPlatformStateStill:
            if(m_waitTime < 0)
            {
                m_state = k_woodPlatformStateMove;
                m_vY = (m_weaponID & 1) != 0 ? -m_Parameters[0] << 8 : m_Parameters[0] << 8;
                m_waitTime = Math.abs(m_Parameters[1] / m_Parameters[0]);
                m_weaponID++;
            }
            break;

        case k_woodPlatformStateMove:
            if(m_waitTime < 0)
            {
                m_state = k_woodPlatformStateStill;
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
                if(CGame.Random(0, 1) == 0)
                    param0 = param1;
                if(param0 != -1)
                {
                    CActor actor = s_actors[param0];
                    if(actor.m_classID == 20 && actor.m_actionID == 6)
                    {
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
            if(m_waitTime == 0 && (m_Parameters[0] == 0 || m_hero.m_vX != 0 || m_hero.m_vY != 0))
            {
                if(m_actionID == 8)
                {
                    CActor fall = clone(47, m_hero.m_mapX, m_hero.m_mapY, 5);
                    if(fall != null)
                        fall.m_z = m_hero.m_z - 1;
                } else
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
        if(m_waitTime > 0)
            m_waitTime--;
    }

    void updateLightBall()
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
            if(removeIfOutofMap())
                return;
            if(m_actionID == 8)
            {
                m_hero.getAttackBox();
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
            clone(21, m_mapX, m_mapY, m_hero.testFlag(1) ? 1 : 0, 12);
            CHero.m_cameraShakingTimer = 5;
            CHero.m_cameraYShakingExtent = 4;
            actor.m_state = k_chainBallElevatorStateMove;
            actor.m_vY = -768;
            actor.m_waitTime = 3;
            actor.m_weaponID = k_MovingUp;
            if(m_actionID == 0)
                setAction(2);
            m_waitTime = 3;
        }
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
                m_state = k_chainBallElevatorStateWait;
                m_weaponID = k_MovingUp;
                m_weaponType = m_mapY;
            } else
            if(m_actionID == 15)
                m_state = k_chainBallSwingStateWait;
        }
    }

    void updateChainBallAI()
    {
        UpdateSpriteAnim(true);
        m_waitTime--;
        getCollisionBox();
        switch(m_state)
        {
        case k_chainBallElevatorStateMove:
            short t_parameterLength = m_Parameters[2];
            if(m_weaponID == k_MovingUp)
            {
                if(m_mapY <= m_weaponType - t_parameterLength)
                {
                    m_vY = 0;
                    setMapPosition(m_mapX, m_weaponType - t_parameterLength);
                    m_weaponID = k_Wait;
                    m_waitTime = 25;
                }
                if(m_waitTime < 0)
                {
                    m_vY = 0;
                    m_weaponID = k_Wait;
                    m_waitTime = 25;
                }
            } else
            if(m_weaponID == k_Wait)
            {
                if(m_waitTime < 0)
                {
                    m_weaponID = k_MovingDown;
                    m_vY = 256;
                }
            } else
            if(m_weaponID == k_MovingDown && m_mapY >= m_weaponType)
            {
                m_vY = 0;
                setMapPosition(m_mapX, m_weaponType);
                m_weaponID = k_MovingUp;
                m_state = k_chainBallElevatorStateWait;
            }
            break;

        case k_chainBallSwingStateWait:
            if(m_Parameters[1] == 0 || testFlag(4096))
            {
                m_state = k_chainBallSwingStateMove;
                CActor actor = s_actors[m_Parameters[0]];
                int t_mapX = m_mapX - actor.m_mapX;
                int t_mapY = m_mapY - actor.m_mapY;
                m_weaponID = CGame.ArcTan(t_mapX, t_mapY) << 8;
                m_attackPoint = Math.abs((m_weaponID >> 8) - 64);
                m_weaponType = 0;
                m_hp = CGame.getDistance(t_mapX, t_mapY);
            }
            break;

        case k_chainBallSwingStateMove:
            CActor actor = s_actors[m_Parameters[0]];
            m_weaponType += m_mapX > actor.m_mapX ? 85 : -85;
            if(Math.abs(m_weaponType) <= 85)
            {
                m_attackPoint = Math.abs(CGame.ArcTan(m_mapX - actor.m_mapX, m_mapY - actor.m_mapY) - 64);
            }
            if(this != CHero.s_platformActor && m_hero.m_actionID != 16 && m_hero.m_actionID != 19 && m_hero.m_actionID != 18 && m_hero.m_actionID != 17){
                if(m_hero.testFlag(0x10000) && isCollide(m_hero.m_attackBox, m_collisionBox)){
                    clone(21, m_mapX, m_mapY - 34, m_hero.testFlag(1) ? 1 : 0, 12);
                    CHero.m_cameraShakingTimer = 5;
                    CHero.m_cameraYShakingExtent = 4;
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
        if(m_state == k_chainBallElevatorStateMove)
        {
            setRealPosition(m_realX + m_vX, m_realY + m_vY);
        } else
        if(m_state == k_chainBallSwingStateMove)
        {
            CActor actor = s_actors[m_Parameters[0]];
            m_weaponID += m_weaponType;
            setMapPosition(actor.m_mapX + CGame.LenCos(m_hp, m_weaponID >> 8), actor.m_mapY + CGame.LenSin(m_hp, m_weaponID >> 8));
        }
        getCollisionBox();
        getAttackBox();
        if(CHero.s_platformActor == this && isContaining(m_attackBox, (m_hero.m_mapX + m_mapX) - t_mapX, (m_hero.m_collisionBox[3] + m_mapY) - t_mapY))
        {
            int x = 0;
            if(m_state == k_chainBallSwingStateMove)
                x += (m_mapX - t_mapX << 8);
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
        x1 -= CGame.m_cameraLeft;
        y1 -= CGame.m_cameraTop;
        x2 -= CGame.m_cameraLeft;
        y2 -= CGame.m_cameraTop;
        int t_mapX = x2 - x1;
        int t_mapY = y2 - y1;
        int staticChainArc = CGame.ArcTan(t_mapX, t_mapY);
        if(t_mapX == 0 && t_mapY == 0)
            return;
        int stepX = CGame.LenCos(a_chainPixelLength << 8, staticChainArc);
        int stepY = CGame.LenSin(a_chainPixelLength << 8, staticChainArc);
        int ccount = 0;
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
                    if(CHero.s_actionActor == s_steelBall)
                    {
                        CHero.s_actionActor = null;
                        m_hero.setAction(0);
                    }
                }
            }
            break;

        case 1: // '\001'
            if(m_hero.m_pressAttack && m_hero.m_canStand && Math.abs(m_hero.m_mapX - m_mapX) <= 20)
            {
                setAction(2);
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
