/**
 * Holds the int codes that the game's state machines switch on: top-level game states, per-level
 * states, the numbered stages of level setup, teardown, global loading and level loading, and the
 * sub-stages for reading animation, map, tile and scene data. Each group is a separate enumeration
 * of plain ints, and the same small numbers recur from group to group. A value therefore has
 * meaning only next to the state variable of its own group. The file also fixes the layout of a
 * checkpoint record and a few timing and size values.
 */
public class DGame {
	/** 
	 * 游戏状态
	 * 
	 */
	static final int GAME_STATE_STARTUP = 0x0000;// 游戏开始状态
	/**
	 * Game state codes are distinct within this group, running 0x0000 to 0x0018, then 0x001A and
	 * 0x0050; 0x0019 is not assigned, so a new state can take it without clashing with an existing
	 * one.
	 */
	static final int GAME_STATE_LOGOS = 0x0001;// LOGO显示状态
	static final int GAME_STATE_SPLASH = 0x0002;// 动画显示状态
	static final int GAME_STATE_MAIN_MENU = 0x0003;// 主菜单状态

	static final int GAME_STATE_LOAD_GLOBAL = 0x0004;// 读出GLOBAL图片数据、存档数据状态
	static final int GAME_STATE_CHOOSE_LEVEL = 0x0005;// 选择章节读取game_level的状态
	static final int GAME_STATE_LOAD_GAME = 0x0006;// 读出游戏资源和初始空间数据状态
	static final int GAME_STATE_IN_GAME = 0x0007;// 读出游戏资源、创建中图数据状态、游戏处理状态

	static final int GAME_STATE_PAUSE_GAME = 0x0008;// 游戏暂停状态

	static final int GAME_STATE_RESTORE_GAME = 0x0009;// 读出游戏资源和恢复游戏的状态
	static final int GAME_STATE_CONFIRM = 0x000A;// 确认选择状态
	static final int GAME_STATE_LEGAL = 0x000B;// 游戏相关法律信息状态

	static final int GAME_STATE_SOUND_OPTION = 0x000C;// 音乐选项状态
	static final int GAME_STATE_LIKE_GAME = 0x000D;// 关联游戏状态
	static final int GAME_STATE_LOAD_IGP = 0x000E;// 启动关联游戏状态

	static final int GAME_STATE_IGP = 0x000F;// 关联游戏界面
	static final int GAME_STATE_OPTION = 0x0010;// 游戏选项状态
	static final int GAME_STATE_HELP = 0x0011;// 游戏帮助状态
	static final int GAME_STATE_ABOUT = 0x0012;// 游戏关于状态
	static final int GAME_STATE_INFO = 0x0013;// 游戏信息状态
	static final int GAME_STATE_GAMEOVER = 0x0014;// 游戏结束状态
	static final int GAME_STATE_HIGHSCORES = 0x0015;// hight scores状态
	static final int GAME_STATE_CHOOSE_DIFF = 0x0016;// 难度选择状体
	static final int GAME_STATE_END_GAME_STORY = 0x0017;// 游戏结束游炼狱故事状态
	static final int GAME_STATE_UNLOCK_LEGEND = 0x0018; //结局动画以及解锁传说动画状态

	static final int GAME_STATE_UBI_AD = 0x001A;// 广告

	static final int GAME_STATE_CHOOSE_LANGUAGE = 0x0050;//选择语言状态
	/**
	 * 关卡状态
	 * 
	 */
	static final int LEVEL_STATE_RUN = 0x0001;// 关卡运行状态
	/**
	 * Level state codes start at 1 and skip 4. The run state (1) has the same value as
	 * GAME_STATE_LOGOS, so level and game states must be kept in separate variables.
	 */
	static final int LEVEL_STATE_RESTART = 0x0002;// 关卡重新开始状态
	static final int LEVEL_STATE_END = 0x0003;// 关卡结束状态

	static final int LEVEL_STATE_FAIL = 0x0005;// 失败状态
	static final int LEVEL_STATE_CUT = 0x0006;// 插入动画状态
	static final int LEVEL_STATE_WIN = 0x0007;// 完成任务动画或画面状态
	static final int LEVEL_STATE_BRIEFING = 0x0008;// 完成任务停留供玩家察看状态
	static final int LEVEL_STATE_STORY = 0x0009;// 故事

	// 关卡清空状态
	public static final int k_LevelInitStageInit = 1;// 空间数据的初始化状态
	/**
	 * Init stage codes go from 1 to 4, with Camera (3) numbered just before End (4).
	 */
	public static final int k_LevelInitStageActor = 2;// 角色的初始化状态
	public static final int k_LevelInitStageCamera = 3;
	public static final int k_LevelInitStageEnd = 4;// 空间数据初始化状态结束

	/**
	 * Destroy stages number Animation, Map, Tile and Scene 2 to 5, the same values as the load
	 * stages of the same names, and put Wait at 7, after End.
	 */
	public static final int k_LevelDestroyStageInit = 1;
	public static final int k_LevelDestroyStageAnimation = 2;
	public static final int k_LevelDestroyStageMap = 3;
	public static final int k_LevelDestroyStageTile = 4;
	public static final int k_LevelDestroyStageScene = 5;
	public static final int k_LevelDestroyStageEnd = 6;
	public static final int k_LevelDestroyStageWait = 7;

	// 关卡加载状态
	public static final int k_LevelLoadStageInit = 1;// 空间数据的初始化状态
	/**
	 * Load stage codes run 1 to 7, and LevelInit (6) sits between the Scene data stage and End.
	 */
	public static final int k_LevelLoadStageAnimation = 2;// 动画数据读取状态
	public static final int k_LevelLoadStageMap = 3; // Level MAP数据读取状态
	public static final int k_LevelLoadStageTile = 4; // Level tile数据读取状态
	public static final int k_LevelLoadStageScene = 5; // level的embed数据读取状态
	public static final int k_LevelLoadStageLevelInit = 6; // Level数据初始化状态
	public static final int k_LevelLoadStageEnd = 7;// 空间数据初始化状态结束

	/**
	 * Global loading stages run 1 to 7. They cover config and the save file, then the global
	 * animation in three steps: init, offsets, then the data itself.
	 */
	public static final int k_GloabalLoadingInit = 1;
	public static final int k_GloabalLoadingConfig = 2;
	public static final int k_GloabalLoadingSaveFile = 3;
	public static final int k_GloabalLoadingInitGlobalAnimation = 4;
	public static final int k_GloabalLoadingLoadGlobalAnimationOffset = 5;
	public static final int k_GloabalLoadingLoadGlobalAnimation = 6;
	public static final int k_GloabalLoadingLoadGlobalEnd = 7;

	// 数据处理阶段
	public static final int k_LevelLoadAnimInit = 1;// 动画化数据初始化
	/**
	 * The animation, map, tile and scene sub-stage groups each restart at 1 and end on their own
	 * End value (4, 5, 5 and 9). A test for completion must use the End constant of the same
	 * group.
	 */
	public static final int k_LevelLoadAnimReadOfftable = 2;// 读取动画文件中的offtable
	public static final int k_LevelLoadAnimLoading = 3;// 动画数据loading
	public static final int k_LevelLoadAnimEnd = 4;// 动画数据处理结束

	public static final int k_LevelLoadMapInit = 1;
	public static final int k_LevelLoadMapReadOfftable = 2;
	public static final int k_LevelLoadMapAllocate = 3;
	public static final int k_LevelLoadMapLoading = 4;
	public static final int k_LevelLoadMapEnd = 5;

	public static final int k_LevelLoadTileInit = 1;
	public static final int k_LevelLoadTileReadOfftable = 2;
	public static final int k_LevelLoadTileAllocate = 3;
	public static final int k_LevelLoadTileLoading = 4;
	public static final int k_LevelLoadTileEnd = 5;

	public static final int k_LevelLoadSceneInit = 1;
	public static final int k_LevelLoadSceneActorClassBox = 2;
	public static final int k_LevelLoadSceneReadOfftable = 3;
	public static final int k_LevelLoadSceneReadSceneFlag = 4;
	public static final int k_LevelLoadSceneLoadingActor = 5;
	public static final int k_LevelLoadSceneloadingTrailer = 6;
	public static final int k_LevelLoadSceneloadingText = 7;
	public static final int k_LevelLoadSceneloadingStory = 8;
	public static final int k_LevelLoadSceneEnd = 9;

	// Record Data Structure
	public static final int k_RecordPlayedLevelOffset = 0;

	/**
	 * Map X at offset 0 and Y at offset 2 leave two slots each (0–1 and 2–3). Facing takes the
	 * single slot 4, so a length of 5 is the offset just past facing.
	 */
	public static final int k_CheckPointMapXOffset = 0;
	public static final int k_CheckPointMapYOffset = 2;
	public static final int k_CheckPointHeroFacingOffset = 4;
	public static final int k_CheckPointLength = 5;

	/**
	 * Page codes 0 to 2 for the add-skill screen, with the confirm page numbered last.
	 */
	public static final int k_AddSkillPageCongratulation = 0;
	public static final int k_AddSkillPageAddSkillPoint = 1;
	public static final int k_AddSkillPageAddSkillPointConfirm = 2;

	/**
	 * Palette indexes 0 and 1 for the big font.
	 */
	public static final int k_fontBigPaletteGold = 0;
	public static final int k_fontBigPaletteRed = 1;

	public static final int k_checkPointDelayFrame = 10;
	public static final int k_levelfail_waitTime = 15;

	/**
	 * Used as a shift, 7 bits gives regions of 1 << 7 = 128 units, and a coordinate of 300 falls
	 * in region 300 >> 7 = 2.
	 */
	public static final int REGION_SIZE_BITS = 7;
	
	public static final int frameDelay = 1;
}
