import javax.microedition.lcdui.Graphics;

public class CActor {
    
    public static int s_originalActorCount ; // 关卡地图原本的actor数目

    public static int s_actorCount ; // 当前总共的actor    

    public static CActor[] s_actors;            
    /*actor 基础信息*/
    public static short[][] s_actorsBaseInfo; //在关卡加载actor时申请空间，读取actor时读入
    /*当前活动列表*/
    public static CActor[] s_activeActors;      //当前需要处理的所有actor
    public static int s_activeActorsCount;     //当前需要处理的actor的数目
    /*背景列表*/
    public static CActor[] s_actorDrawListBg;
    public static int s_actorInBgListNum;
    /*正常列表*/
    public static CActor[] s_actorDrawListNormal;
    public static int s_actorInNormalListNum;
    /*敌人列表*/
    public static CActor[] s_EnemyActor;
    //敌人总数目
    public static int s_EnemyActorCount;    
    /*类的信息*/
    public static byte[] s_classesFlags ;
    public static byte[] s_classesAnimID ;
    public static byte[] s_classesDefaultZ ;
    public static short[][] s_classesDefaultActiveBoxes ;
    public static int s_actorClassCount ;

    /*英雄的actor ID*/
    static int m_heroActorID ;

    static CHero m_hero ;
    
    static CActor m_frisianLeader ;
    public static int ACTORS_BASE_INFO_CAPACITY = 8;
    int m_actorID ;
    int m_classID ;
    int m_flags ;    //actor 通用标志
    int m_state ;
    /*动作相关*/
    int m_actionID ;        //动作id，判断动画起始id
    int m_prevActionID ;    
    /*actor 的坐标X、坐标Y和z值*/
    int m_mapX ;
    int m_realX ;
    int m_mapY ;
    int m_realY ;
    int m_z; //数字越大越先画
    int m_actorStatus ;
    int m_vX ;
    int m_vY ;
    int m_aX ;
    int m_aY ;
    int m_hp ;
    int m_attackPoint ;
    int m_Palette ;
    int m_currStep ;
    public short[] m_collisionBox = new short[4];//每一个actor 的collision 盒，
    public short[] m_attackBox;//Attack 盒
    public static byte[] s_phyEnvInfo = new byte[9];
    ASprite m_sprite;
    int m_nextVillagerID ;
    int m_weaponID ;
    int m_waitTime ;
    /*变量集 记录状态的变量*/
    short []m_savedData = new short[10];
    /*
        m_timelineIndex比较特殊   -1表示正常执行
                       否则处于trailer时间轴中
    */
    int m_timelineIndex = -1; 
    int m_currentKeyFrameIndex = 0;//当前关键帧索引
    static int s_curTrailerTextID ;
    int m_attackedCount ;
    int m_currAFrame ;
    int m_currTime ;
    static short[] s_colBoxTmp = new short[4];
    static boolean s_bBlockFront ;
    static boolean s_bBlockBack ;
    static boolean s_bBlockBottom ;
    static boolean s_bWillFall ;
    static int s_frontTile ;
    static int s_backTile ;
    static int s_topTile ;
    static int s_bottomTile ;
    boolean m_canRun ;
    static boolean s_canBackRun ;
    boolean m_canStand ;
    boolean m_isOnslope ;
    boolean m_canJump ;
    static boolean m_canHang ;
    static boolean m_canHangJump ;
    static boolean m_canStickH ;
    static boolean m_canStickHJump ;
    static boolean m_canEdgeClimb ;
    static boolean m_canEdgeWalk ;
    static boolean m_canEdgeTurn ;
    static boolean m_canEdgeJump ;
    static boolean m_canEdgeHang ;
    static boolean m_canEdgeSpan ;
    static boolean canEdgeRotateBack ;
    static boolean m_canClimb ;
    static boolean m_canBackClimb ;
    static boolean m_canBackClimbUp ;
    static boolean m_canSlide ;
    static boolean m_canBackClimbLeft ;
    static boolean m_canBackClimbRight ;
    static boolean m_canLeaveClimbHorizonal ;
    static boolean m_canBackClimbDownward ;
    static boolean m_isSink ;
    static boolean m_isSlowMotion ;
    static boolean m_isTileLethal ;
    static boolean m_canStandUp ;
    static int m_tileInjurePoint ;
    static int s_hangPositionY ;
    static int s_stickVPointY ;
    static int s_stickHPointX ;
    static int s_stickHPointY ;
    static int m_edgeTurnX ;
    static int m_edgeHangX ;
    int m_slopeID ;
    
    short[] m_activeZoneBox = new short[4];
    short[] m_oriActiveBox;
    short[] m_Parameters;
    static final int ABUT_LEFT = (1 << 0) ;
    static final int ABUT_RIGHT = (1 << 1) ;
    int m_puppetPosX ;
    int m_puppetPosY ;
    int m_manupulatedActorId ;
    int m_decorationLinkActorID ;
    CActor m_GeneratedActor ;
    int m_generatedActorCount ;
    int m_generatorPosX ;
    int m_generatorPosY ;
    byte m_iBackTileLayerPhysical = 0;
    int m_weaponType ;
    int m_trailerFrameCount ;
    static CActor s_actorToTriggerTrailer ;
    int m_currBallStep ;
    static CActor s_steelBall ;
    public static final int k_woodPlatformStateStill = 0;
    public static final int k_woodPlatformStateMove = 1;
    public static final int k_chainBallTypeElevator = 0;
    public static final int k_chainBallTypeSwing = 1;
    public static final int k_chainBallElevatorStateWait = 0;
    public static final int k_chainBallElevatorStateMove = 1;
    public static final int k_chainBallSwingStateWait = 2;
    public static final int k_chainBallSwingStateMove = 3;
    public static final int k_MovingUp = 0;
    public static final int k_MovingDown = 1;
    public static final int k_Wait = 2;
    
    static void loadActors() throws Exception {
        s_originalActorCount = CGame.ReadShort();
        // Fifteen slots are reserved after the map actors. initActors fills them as class 18
        // actors, and invalidateAllWeaponInList walks only these slots.
        s_actorCount = s_originalActorCount + 15;
        // The read order must match the level data: count, an unused short, then per actor a class
        // ID and its record, then the hero actor ID.
        CGame.ReadShort(); // 此值不使用
        s_actorsBaseInfo = new short[s_actorCount][];
        s_actors = new CActor[s_actorCount];
        // The list sizes are fixed: 50 active, 10 enemies, 10 background and 40 normal.
        // addActorsToLists writes without a bound check, so one pass must not list more than 50
        // actors or 10 enemies.
        s_activeActors = new CActor[50];
        s_EnemyActor = new CActor[10];
        s_actorDrawListBg = new CActor[10];
        s_actorDrawListNormal = new CActor[40];
        CActor actor ;
        short classID ;
        for (int ii = 0; ii < s_originalActorCount; ii++) {
            classID = CGame.ReadShort();
            switch (classID) {
                case 0:
                    m_hero = new CHero();
                    actor = m_hero;
                    // Only the hero and these classes get an attack box. Other map actors keep
                    // m_attackBox null.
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
            s_actors[ii] = actor;
            actor.m_actorID = ii;
            actor.m_classID = classID;
            actor.load();
            // The depth always comes from the class default after load, so per-actor data never
            // sets z.
            actor.m_z = s_classesDefaultZ[actor.m_classID];
        }
        // The hero is located by this ID, while m_hero is whichever class 0 record was read last.
        m_heroActorID  = CGame.ReadShort();
    }
    static void destroyActors(){
        // After this, loadWeapon cannot run until the class boxes are loaded again.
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
        // This assumes loadActors created a hero. m_hero must be non-null here.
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
    public static void checkActiveActor(int evenID, int bossEnemyTypeID) {
        clearActorsLists();
        CActor actor ;
        boolean isTrailerMode ;
        isTrailerMode  = CGame.s_curTrailerCamera != null ;
        if (isTrailerMode ) { //trailer 模式 
            for (int ii = (s_actorCount - 1); ii >= 0; ii--) {
                actor = s_actors[ ii ];
                // Timeline actors are listed without setActive, so their status and camera
                // position do not matter.
                if (actor.m_timelineIndex != -1 ) { // 时间轴中的actor全部加入
                    addActorsToLists(actor);
                } 
                else if( actor.m_actorStatus  != 4 &&
                       ( actor.testFlag( 68  )  || 
                            actor.checkInCamera() ) ) {
                    // During a trailer, actors in the extra slots join only when the trailer
                    // camera is in action 7. If they are in view otherwise, they are neither
                    // listed nor deactivated.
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
    public static void readActorClassInfo() throws Exception {
        s_actorClassCount = CGame.ReadByte();
        s_classesAnimID = new byte[s_actorClassCount];
        s_classesDefaultZ = new byte[s_actorClassCount];
        s_classesFlags = new byte[s_actorClassCount];
        // The three tables are read in this order. Any class ID used for indexing must be below
        // s_actorClassCount.
        CGame.ReadBytes(s_classesAnimID);
        CGame.ReadBytes(s_classesDefaultZ);
        CGame.ReadBytes(s_classesFlags);
    }
    public static boolean getActorClassFlag(int classID, int flag) {
        return ((s_classesFlags[classID] & (flag & 0xFFFFFFFF)) != 0);
    }
    public static  void updateActors(boolean isTrailerMode, boolean useRealTimeInTrailer) {
        CActor actor ;
        for (int ii = 0; ii < s_activeActorsCount; ii++) {
            actor = s_activeActors[ ii ];
            if (actor == m_hero) {
                continue;
            }
            actor.updateAIOrTrailer(isTrailerMode, useRealTimeInTrailer);            
        }
        // The hero always updates last and outside the loop, even when it is not in the active
        // list, so it sees this frame's state of every other actor.
        m_hero.updateAIOrTrailer(isTrailerMode, useRealTimeInTrailer);
    }
    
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
    public static void splitActorList() {
        CActor actor ;
        s_actorInBgListNum = 0;
        s_actorInNormalListNum = 0;
        for (int ii = 0; ii < s_activeActorsCount; ii++) {
            actor = s_activeActors[ ii ];
            // Only actors with flag 8 and a sprite are drawn. Actors beyond 10 background or 40
            // normal entries are dropped for this frame.
            if (!actor.testFlag(8)|| actor.m_sprite  == null) {
                continue;
            }
            // The background list is drawn in list order and is never sorted.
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
    
    public static void drawBgActors(Graphics g, int ofxs, int ofys) {
        if (s_actorInBgListNum <= 0) {
            return;
        }
        for (int jj = 0; jj < s_actorInBgListNum; jj++) {
            if (s_actorDrawListBg[jj].m_classID == 42
                    && s_actorDrawListBg[jj].m_actionID == 3) {
                // Class 42 in action 3 skips the parallax shift and is drawn with a zero x offset
                // against the far camera top.
                s_actorDrawListBg[jj].draw(g, 0, CGame.m_cameraTopFar);
            } else {
                int ofx1;
                int ofy1;
                ofx1 = CGame.m_cameraLeftFar - CGame.m_cameraLeftFarOld;//计算偏移量
                ofy1 = CGame.m_cameraLeft - CGame.m_cameraLeftOld;
                // The shift is the camera's near movement minus its far movement, so background
                // actors scroll at the far layer's speed. Example: near left moved 8 and far left
                // moved 2, so m_mapX grows by 6. This changes the stored position, so drawing an
                // actor twice in one frame shifts it twice.
                s_actorDrawListBg[jj].m_mapX += (ofy1 - ofx1);
                s_actorDrawListBg[jj].m_mapY += CGame.m_cameraTop - CGame.m_cameraTopOld;
                s_actorDrawListBg[jj].draw(g, ofxs, ofys);
            }
        }
    }
    
    public static void drawNormalActors(Graphics g, int ofxs, int ofys) {
        if (s_actorInNormalListNum <= 0) {
            return;
        }
        // Sorting by descending z draws larger z first, so lower z ends up in front.
        sortActors(s_actorDrawListNormal, 0, s_actorInNormalListNum - 1);
        for (int jj = 0; jj < s_actorInNormalListNum; jj++) {
            s_actorDrawListNormal[ jj ].draw(g, ofxs, ofys);
        }
    }
    
    // 按z值从大到小快速排序
    private static void sortActors(CActor []arr, int l, int r) {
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
                // Equal z values are not swapped. Order among equal z is still not kept, because
                // quicksort is not stable.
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
        // Each side recurses only when it holds more than one element. The caller guarantees l <=
        // r by checking the count first.
        if (o_l < r) {
            sortActors(arr, o_l, r);
        }
        if (o_r > l) {
            sortActors(arr, l, o_r);
        }
    }
    
    public static void initActors() {
        for (int ii = 0; ii < CActor.s_originalActorCount; ii++) {
            // loadBuffer runs while s_actorsBaseInfo still exists. After the next lines it is
            // null.
            s_actors[ ii ].loadBuffer();
        }
        CActor actor;
        s_actorsBaseInfo = null;
        CGame.gc();
        // The extra slots are created before the map actors' init runs, so every s_actors entry is
        // non-null when that init runs.
        for (int ii = CActor.s_originalActorCount; ii < s_actorCount; ii++) {
            actor = s_actors[ ii ] = new CActor();
            actor.m_actorID = ii;
            actor.loadWeapon(18);
            actor.init(false);
            actor.m_attackBox = new short[4];
        }
        for (int ii = 0; ii < CActor.s_originalActorCount; ii++) {
            s_actors[ ii ].init(false);
        }
    }
    public static int getEnemyCount(int classID) {
        int count = 0;
        for (int i = 0; i < s_EnemyActorCount; i++) {
            if (s_EnemyActor[ i ].m_classID == classID) {
                count++;
            }
        }
        return count;
    }
    public static void addActorsToLists(CActor actor) {
        CDebug._assert(actor != null);
        CActor listedActor ;
        listedActor = actor;
        s_activeActors[s_activeActorsCount++] = listedActor;
        if (listedActor.isEnemy()) {
            // Enemies are also listed in s_EnemyActor, which getEnemyCount and clearEnemies read.
            s_EnemyActor[s_EnemyActorCount++] = listedActor;
        }    
    }
    
    static void clearActorsLists() {
        s_activeActorsCount = 0;
        s_EnemyActorCount = 0;
    }
    
    static void clearEnemies() {
        for (int ii = 0; ii < s_EnemyActorCount; ii++) {
            // Status 4 excludes these actors from later checkActiveActor passes, because setActive
            // refuses them.
            s_EnemyActor[ ii ].m_actorStatus = 4;
        }
        s_EnemyActorCount = 0;
    }
    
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
        // Any trailer text index is reset to -1 when the trailer starts.
        s_curTrailerTextID = -1;
    }
    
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
    
    public static boolean isInList(short []activeActorIds, int length, int idToSearch) {
        boolean found ;
        found = false;
        CDebug._assert(activeActorIds != null);
        CDebug._assert(length > 0);
        // The ID must be a valid actor index and the list must be non-empty, as asserted.
        CDebug._assert(idToSearch >= 0 && idToSearch < s_actorCount);
        for (int ii = 0; ii < length; ii++) {
            if (activeActorIds[ ii ] == idToSearch) {
                found = true;
                break;
            }
        }        
        return found;
    }
    
    public static void invalidateAllWeaponInList() {
        // Only the extra slots after the map actors are touched.
        for (int ii = CActor.s_originalActorCount; ii < s_actorCount; ii++) {
            s_actors[ ii ].invalidateActor();
        }    
    }
    
    boolean isFaceTo(CActor targetActor) {
        return (((m_mapX - targetActor.m_mapX) < 0) ^ testFlag(1));
    }
    
    void setFaceTo(CActor targetActor) {
        // Flag 1 is set when this actor is right of the target. Example: this at x 100 and target
        // at 50 sets flag 1. isFaceTo then gives false ^ true, which is true.
        setFlag(1, m_mapX > targetActor.m_mapX);
    }
    
    CActor findNearestActor(int classID, int radius) {
        if (s_activeActorsCount <= 0) {
            return null;
        }
        CActor nearestActor = null;
        for (int ii = 0; ii < s_activeActorsCount; ii++) {
            CActor actor ;
            actor = s_activeActors[ ii ];
            // The search covers only active actors and never returns this actor.
            if (actor.m_classID == classID && actor != this) {
                int distance;
                distance = CGame.getDistance(m_realX - actor.m_realX, m_realY - actor.m_realY);
                // The radius shrinks to each hit, so the closest match wins. On equal distance the
                // later actor in the list wins. Returns null when nothing is within the starting
                // radius.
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
        byte paraNum = CGame.ReadByte();  //para 的数量        
        // Counts are read as signed bytes, so each entry holds at most 127 base values and 127
        // parameters.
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
    void loadWeapon(int actorClass) {
        this.m_flags  = 0;
        setFlag(8, true);
        this.m_classID =   actorClass;
        this.m_sprite  = CGame.m_sprites[s_classesAnimID[this.m_classID]];
        this.m_Palette  = 0;
        this.m_z   = s_classesDefaultZ[this.m_classID];
        this.m_waitTime   = 0;
        this.m_hp   = 1; 
        // An existing active box is kept. Otherwise this holds the class default array itself,
        // shared by every actor of the class, so s_classesDefaultActiveBoxes must still be loaded.
        if(this.m_oriActiveBox == null) {
            this.m_oriActiveBox = s_classesDefaultActiveBoxes[this.m_classID];
        }
        getActiveBox();
    }
    
    public boolean checkInCamera() {
        // The active zone box is refreshed from the current position before the overlap test.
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
    
    public boolean setActive() {
        boolean result;
        result = true;
        // Status 4 never reactivates. Statuses other than 1, 2 and 3 also return false.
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
                    // A class 2 actor in action 7 or 14 is retired for good. Status 4 keeps it out
                    // of every later active pass, and it scores once.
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
            if (result) {
                // Status 2 makes later calls return true straight away, so the class-specific
                // activation above runs once per status change from 1 or 3.
                this.m_actorStatus = 2;
            }
        } else {
            result = false;
        }
        
        return result;
    }
}
