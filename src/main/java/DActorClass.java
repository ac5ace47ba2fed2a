/** 特殊Actor的特殊参数列表
 *  子类ID和参数下标
 */ 

public class DActorClass {
    
    /**
     * The class IDs form one chain that starts at 0 here, each being the line above plus one, so
     * the 63 IDs take the values 0 to 62 with no gaps or duplicates. Each sum is an int constant
     * expression that fits in a byte, so it may be assigned to a byte field without a cast, and
     * the byte type caps the chain at 127. Inserting a line renumbers every ID below it, while
     * adding one after the last keeps existing values.
     */
    public static final byte  CLASS_ID_BEOWULF                         = 0;
    public static final byte  CLASS_ID_TRAILERCAMERA               = CLASS_ID_BEOWULF + 1;
    public static final byte  CLASS_ID_WEREWOLF                        = CLASS_ID_TRAILERCAMERA + 1;
    public static final byte  CLASS_ID_EAGLE                               = CLASS_ID_WEREWOLF + 1;
    /**
     * Following the chain, DECORATION is 4 and DECORATIONFOREGROUND two places down is 6; each ID
     * equals its position counted from BEOWULF.
     */
    public static final byte  CLASS_ID_DECORATION                    = CLASS_ID_EAGLE + 1;
    public static final byte  CLASS_ID_INDICATOR                      = CLASS_ID_DECORATION + 1;
    public static final byte  CLASS_ID_DECORATIONFOREGROUND  = CLASS_ID_INDICATOR + 1;
    public static final byte  CLASS_ID_OBJECTS = CLASS_ID_DECORATIONFOREGROUND + 1;
    public static final byte  CLASS_ID_VEHICLE = CLASS_ID_OBJECTS + 1;
    public static final byte  CLASS_ID_CAMERACONTROL = CLASS_ID_VEHICLE + 1;
    public static final byte  CLASS_ID_GENERATOR = CLASS_ID_CAMERACONTROL + 1;
    public static final byte  CLASS_ID_SLOPE = CLASS_ID_GENERATOR + 1;
    /**
     * LINKER comes out as 12, and the three trigger kinds that follow as 13, 14 and 15.
     */
    public static final byte  CLASS_ID_LINKER = CLASS_ID_SLOPE + 1;
    public static final byte CLASS_ID_AUTOMOVETRIGGER = CLASS_ID_LINKER + 1;
    public static final byte CLASS_ID_EVENTTRIGGER = CLASS_ID_AUTOMOVETRIGGER +1;
    public static final byte CLASS_ID_DELAYTRIGGER = CLASS_ID_EVENTTRIGGER +1;
    public static final byte CLASS_ID_GATE = CLASS_ID_DELAYTRIGGER + 1;
    public static final byte CLASS_ID_VILLAGER = CLASS_ID_GATE + 1;
    public static final byte CLASS_ID_WEAPON = CLASS_ID_VILLAGER + 1;
    public static final byte CLASS_ID_SKELETON = CLASS_ID_WEAPON + 1;
    public static final byte CLASS_ID_CRYSTAL = CLASS_ID_SKELETON + 1;
    public static final byte CLASS_ID_BLOOD = CLASS_ID_CRYSTAL + 1;
    public static final byte CLASS_ID_BALL = CLASS_ID_BLOOD + 1;
    public static final byte CLASS_ID_STEELBALL = CLASS_ID_BALL + 1;
    public static final byte CLASS_ID_IRON_DOOR = CLASS_ID_STEELBALL + 1;
    public static final byte CLASS_ID_HO_STELE = CLASS_ID_IRON_DOOR + 1;
    /**
     * Counting on, WALL resolves to 26, GRENDEL to 29 and GRENDELWEAPON to 30.
     */
    public static final byte CLASS_ID_WALL = CLASS_ID_HO_STELE + 1; // 墙
    public static final byte CLASS_ID_DECORATION_A = CLASS_ID_WALL + 1;
    public static final byte CLASS_ID_CEILING = CLASS_ID_DECORATION_A + 1;
    public static final byte CLASS_ID_GRENDEL = CLASS_ID_CEILING + 1;
    public static final byte CLASS_ID_GRENDELWEAPON = CLASS_ID_GRENDEL + 1;
    public static final byte CLASS_ID_SOLDIER = CLASS_ID_GRENDELWEAPON + 1;
    public static final byte CLASS_ID_AIMPOINT = CLASS_ID_SOLDIER + 1;
    public static final byte CLASS_ID_SLIPEROPE = CLASS_ID_AIMPOINT + 1;
    /**
     * SERPENT is 34 and SERPENT_BODY 35; they are separate IDs, each with its own parameter layout
     * further down.
     */
    public static final byte CLASS_ID_SERPENT = CLASS_ID_SLIPEROPE + 1;
    public static final byte CLASS_ID_SERPENT_BODY = CLASS_ID_SERPENT + 1;
    public static final byte CLASS_ID_WAVE = CLASS_ID_SERPENT_BODY + 1;
    public static final byte CLASS_ID_BIRD = CLASS_ID_WAVE + 1;
    public static final byte CLASS_ID_BAT_SMALL = CLASS_ID_BIRD + 1;
    public static final byte CLASS_ID_SHIP = CLASS_ID_BAT_SMALL + 1;
    public static final byte CLASS_ID_SEA_PLATFORM = CLASS_ID_SHIP + 1;
    public static final byte CLASS_ID_FITMENT = CLASS_ID_SEA_PLATFORM + 1;
    public static final byte CLASS_ID_BG_ACTOR_A = CLASS_ID_FITMENT + 1;
    public static final byte CLASS_ID_STAB = CLASS_ID_BG_ACTOR_A + 1;
    public static final byte CLASS_ID_FRISIAN = CLASS_ID_STAB + 1;
    public static final byte CLASS_ID_FRISIANWEAPON = CLASS_ID_FRISIAN + 1;
    public static final byte CLASS_ID_WOODPLATFORM = CLASS_ID_FRISIANWEAPON + 1;
    public static final byte CLASS_ID_WATERFALL = CLASS_ID_WOODPLATFORM + 1;
    public static final byte CLASS_ID_BONE_PILE = CLASS_ID_WATERFALL + 1;
    public static final byte CLASS_ID_POISON = CLASS_ID_BONE_PILE + 1;
    public static final byte CLASS_ID_EVENTZONE = CLASS_ID_POISON + 1;
    public static final byte CLASS_ID_MOTHER = CLASS_ID_EVENTZONE + 1;
    public static final byte CLASS_ID_LIGHTBALL = CLASS_ID_MOTHER + 1;
    /**
     * DRAKKAR works out to 53 and MAGIC_GATE to 61.
     */
    public static final byte CLASS_ID_DRAKKAR = CLASS_ID_LIGHTBALL + 1; // 龙舟
    public static final byte CLASS_ID_RAIN = CLASS_ID_DRAKKAR + 1; // 下雨特效
    public static final byte CLASS_ID_BOMB = CLASS_ID_RAIN + 1;
    public static final byte CLASS_ID_GOLD_DRAGON = CLASS_ID_BOMB + 1;
    public static final byte CLASS_ID_DRAGONFIREBALL = CLASS_ID_GOLD_DRAGON + 1;
    public static final byte CLASS_ID_SWITCH = CLASS_ID_DRAGONFIREBALL + 1;
    public static final byte CLASS_ID_CHAINBALL = CLASS_ID_SWITCH + 1;
    public static final byte CLASS_ID_MANGONEL = CLASS_ID_CHAINBALL + 1;
    public static final byte CLASS_ID_MAGIC_GATE = CLASS_ID_MANGONEL + 1; // 作为读关卡的标识
    /**
     * INTERFACE is the last link and the highest ID, 62; a new class belongs after it as
     * CLASS_ID_INTERFACE + 1 so that no existing value moves.
     */
    public static final byte CLASS_ID_INTERFACE = CLASS_ID_MAGIC_GATE + 1;
    
    /**
     * From here on, the int constants are slot positions in an actor's parameter list, counted
     * from 0 afresh for each class. The same number therefore names different parameters in
     * different classes: 0 is the camera type here, but HP for the werewolf and eagle. A slot
     * index only makes sense together with the actor's class ID, and the largest index in a group
     * sets the smallest list that group can be read from.
     */
    public static final int Index_Param_TRAILERCAMERA_TYPE = 0; // 0为平稳，1为放大, 2为缩小, 3为重置为平稳
    /**
     * With slots 0 and 1, the trailer camera list must hold at least 2 entries.
     */
    public static final int Index_Param_TRAILERCAMERA_CANINTERRUPT = 1; 

    /**
     * Werewolf slots run 0 to 3, so 4 entries. HP, OFFSET and RENASCENCE sit at the same positions
     * as in the eagle and skeleton groups.
     */
    public static final int Index_Param_WEREWOLF_HP = 0; // 狼的血量
    public static final int Index_Param_WEREWOLF_OFFSET = 1; // 狼的出现时候的偏移量
    public static final int Index_Param_WEREWOLF_RENASCENCE = 2;
    public static final int Index_Param_WEREWOLF_JUMP_ATTACK = 3;

    /**
     * The eagle group stops at slot 2, so its list needs 3 entries and has no jump-attack slot
     * like the werewolf's index 3.
     */
    public static final int Index_Param_EAGLE_HP = 0; // 鹰的血量
    public static final int Index_Param_EAGLE_OFFSET = 1; // 鹰的出现时候的偏移量
    public static final int Index_Param_EAGLE_RENASCENCE = 2;

    /**
     * Decoration slots run 0 to 5, needing 6 entries, with the active and inactive actions side by
     * side at 0 and 1.
     */
    public static final int Index_Param_DECORATION_ACTIVE_ACTION = 0; // 动画组ID
    public static final int Index_Param_DECORATION_DEACTIVE_ACTION = 1; // 动画组ID
    public static final int Index_Param_DECORATION_IS_LOOP = 2; // 是否循环播放
    public static final int Index_Param_DECORATION_ABOVE_WHOSE_HEAD = 3; // 动画显示的 该对象的上面
    public static final int Index_Param_DECORATION_ACTIVE_BY_HERO = 4; // 只有英雄接触才触发出现
    public static final int Index_Param_DECORATION_TEXT_ID = 5; // 在 该对象的上面 出现文字

    /**
     * The foreground decoration reuses the first three decoration slots, 0 to 2, with the same
     * meanings, and has none of slots 3 to 5.
     */
    public static final int Index_Param_DECORATIONFOREGROUND_ACTIVE_ACTION = 0; // 动画组ID
    public static final int Index_Param_DECORATIONFOREGROUND_DEACTIVE_ACTION = 1; // 动画组ID
    public static final int Index_Param_DECORATIONFOREGROUND_IS_LOOP = 2; // 是否循环播放

    /**
     * Object slots run 0 to 6, needing 7 entries. The gate group below repeats slots 0 to 5 in the
     * same order and with the same meanings, but stops before IS_LOOP.
     */
    public static final int Index_Param_OBJECTS_CAN_BE_DAMAGE = 0; // 是否可以被攻击到
    public static final int Index_Param_OBJECTS_ATTACKED_ACTION = 1; // 动画组ID
    public static final int Index_Param_OBJECTS_DESTROYED_ACTION = 2; // 动画组ID
    public static final int Index_Param_OBJECTS_HP = 3; // 对象的血量
    public static final int Index_Param_OBJECTS_BONUS = 4; // 掉落的物品
    public static final int Index_Param_OBJECTS_IS_PLATFORM = 5; // 是否可以站立
    public static final int Index_Param_OBJECTS_IS_LOOP = 6; // 动画是否循环

    /**
     * Vehicle slots 0 to 4 hold a facing flag first, then four actions in the order attacked,
     * destroyed, still, moving.
     */
    public static final int Index_Param_VEHICLE_IS_MOVING_TO_LEFT = 0;  // 朝左
    public static final int Index_Param_VEHICLE_ATTACKED_ACTION = 1;    // 被攻击action
    public static final int Index_Param_VEHICLE_DESTROYED_ACTION = 2;   // 被破坏action
    public static final int Index_Param_VEHICLE_STILL_ACTION = 3;       // 静止的action
    public static final int Index_Param_VEHICLE_MOVING_ACTION = 4;      // 正在移动中的action

    /**
     * Camera control puts its three camera points at 0 to 2, before the magic-gate slot at 3, so
     * its list needs 4 entries.
     */
    public static final int Index_Param_CAMERACONTROL_IN_1 = 0;  // camera 某一点, 镜头将固定于该点
    public static final int Index_Param_CAMERACONTROL_IN_2 = 1;  // camera 某一点, 镜头将朝该点运动
    public static final int Index_Param_CAMERACONTROL_IN_3 = 2;  // camera 某一点，镜头左边将朝该点运动
    public static final int Index_Param_CAMERACONTROL_HAS_MAGIC_GATE = 3;

    /**
     * The generator group needs only 2 entries.
     */
    public static final int Index_Param_GENERATOR_TOTAL_COUNT = 0;  // 最多生长的数量 
    public static final int Index_Param_GENERATOR_GENERATED_TYPE = 1;  // 生成对象的类型

    /**
     * The slope group needs 2 entries: the other end at 0 and the auto-slope flag at 1.
     */
    public static final int Index_Param_SLOPE_THE_OTHER_NODE = 0;     // 另一端地图信息号，如果你不知道填什么，填自己
    public static final int Index_Param_SLOPE_IS_AUTO_SLOPE = 1;      // 是否是“自动坡”

    /**
     * Linker slots split into two inputs at 0 and 1, followed by three outputs at 2 to 4, so 5
     * entries in all.
     */
    public static final int Index_Param_LINKER_IN_1 = 0;     // 被按下时通知这些对象
    public static final int Index_Param_LINKER_IN_2 = 1;
    public static final int Index_Param_LINKER_OUT_1 = 2;    // 被谁按下时，催动自己
    public static final int Index_Param_LINKER_OUT_2 = 3;    // 如果你需要很多个，把它们加在一起再发一次消息
    public static final int Index_Param_LINKER_OUT_3 = 4;

    /**
     * The auto-move trigger needs 7 entries, 0 to 6, with the target offset split into X at 2 and
     * Y at 3.
     */
    public static final int Index_Param_AUTOMOVETRIGGER_ACTOR = 0;             // 被操作的对象
    public static final int Index_Param_AUTOMOVETRIGGER_TARGET_ACTION = 1;   // 操作的目标ACTION
    public static final int Index_Param_AUTOMOVETRIGGER_OFFSET_X = 2;    //   操作的目标位置（相对于自身的位置）
    public static final int Index_Param_AUTOMOVETRIGGER_OFFSET_Y = 3;
    public static final int Index_Param_AUTOMOVETRIGGER_TOTAL_COUNT = 4;    // 允许 触发 的次数
    public static final int Index_Param_AUTOMOVETRIGGER_TARGET_FLIPX = 5;   // ”目标“是翻动的
    public static final int Index_Param_AUTOMOVETRIGGER_CUT_BY_HERO = 6;   // 只能被你加塞
    // 见Actor触发事件

    public static final int Index_Param_EVENTTRIGGER_CLEAR_EXISTED_ENEMIES = 0;    // 清空你触发后的现存敌人
    /**
     * The event trigger keeps its clear-all flag at 0 and three single-enemy slots at 1 to 3, so 4
     * entries in all; a fourth enemy would need a new index 4.
     */
    public static final int Index_Param_EVENTTRIGGER_KILL_ENEMY_1 = 1;    // 如果此处有敌人，清除它
    public static final int Index_Param_EVENTTRIGGER_KILL_ENEMY_2 = 2;
    public static final int Index_Param_EVENTTRIGGER_KILL_ENEMY_3 = 3;
    // 见Actor触发事件

    public static final int Index_Param_DELAYTRIGGER_STEP = 0;    // 每步变换长度
    /**
     * The delay trigger spans 0 to 9, so it needs 10 entries. Slots 0 to 3 (step, total count,
     * recover step, status bar flag) use the same positions as the ball and iron door groups.
     */
    public static final int Index_Param_DELAYTRIGGER_TOTALCOUNT = 1;    // 最多步数
    public static final int Index_Param_DELAYTRIGGER_RECOVER_STEP = 2;    // 每步恢复长度
    public static final int Index_Param_DELAYTRIGGER_ISDISPLAYSTATUSBAR = 3;    // 显示步数条
    public static final int Index_Param_DELAYTRIGGER_DEACTIVE_ACTION = 4;    // 高度最大时的图片
    public static final int Index_Param_DELAYTRIGGER_ACTIVE_ACTION = 5;    // 高度为0时的图片
    public static final int Index_Param_DELAYTRIGGER_RUNNING_ACTION = 6; 
    // 当TriggeredActor不为空时，
    public static final int Index_Param_DELAYTRIGGER_TRIGGERED_ACTOR_1 = 7;    // 触发某动画
    public static final int Index_Param_DELAYTRIGGER_TRIGGERED_ACTOR_2 = 8;
    public static final int Index_Param_DELAYTRIGGER_TRIGGERED_ACTOR_3 = 9;
    // 见Actor触发事件

    public static final int Index_Param_GATE_CAN_BE_DAMAGE = 0; // 是否可以被攻击到
    /**
     * Gate slots 0 to 5 match the object slots of the same numbers one for one.
     */
    public static final int Index_Param_GATE_ATTACKED_ACTION = 1; // 动画组ID
    public static final int Index_Param_GATE_DESTROYED_ACTION = 2; // 动画组ID
    public static final int Index_Param_GATE_HP = 3; // 门的血量
    public static final int Index_Param_GATE_BONUS = 4; // 掉落的物品
    public static final int Index_Param_GATE_IS_PLATFORM = 5; // 是否可以站立

    /**
     * The villager needs 10 entries: seven action slots at 0 to 6, then starting direction at 7,
     * HP at 8 and bonus type at 9.
     */
    public static final int Index_Param_VILLAGER_BEGIN_ACTION = 0; // 动画组ID
    public static final int Index_Param_VILLAGER_WAIT_ACTION = 1; // 动画组ID
    public static final int Index_Param_VILLAGER_MOVE_ACTION = 2; // 动画组ID
    public static final int Index_Param_VILLAGER_AFRAID_ACTION = 3; // 动画组ID
    public static final int Index_Param_VILLAGER_HURT_ACTION = 4; // 动画组ID
    public static final int Index_Param_VILLAGER_DEAD_ACTION = 5; // 动画组ID
    public static final int Index_Param_VILLAGER_DEATH_ACTION = 6; // 动画组ID
    public static final int Index_Param_VILLAGER_IS_MOVING_TO_RIGHT = 7; // 生物刚开始移动的朝向
    public static final int Index_Param_VILLAGER_HP = 8; // 生命值
    public static final int Index_Param_VILLAGER_BONUS_TYPE = 9; // 掉落类型: 0不掉落，1掉落，2回复

    /**
     * The skeleton needs 5 entries. After the shared HP, offset and renascence slots come a shield
     * flag at 3 and a weapon type at 4.
     */
    public static final int Index_Param_SKELETON_HP = 0; // 骷髅的血量
    public static final int Index_Param_SKELETON_OFFSET = 1; // 血量的偏移量
    public static final int Index_Param_SKELETON_RENASCENCE = 2;
    public static final int Index_Param_SKELETON_HASSHIELD = 3;
    public static final int Index_Param_SKELETON_WEAPON_TYPE = 4;

    /**
     * Crystal has a single slot, 0.
     */
    public static final int Index_Param_CRYSTAL_EXP = 0; // 经验值

    public static final int Index_Param_BLOOD_NULL = 0; // 空

    /**
     * The ball needs 7 entries. Its first four slots match the delay trigger's, and its three
     * actions at 4 to 6 go still, rolling, destroy.
     */
    public static final int Index_Param_BALL_STEP = 0;    // 每步变换长度
    public static final int Index_Param_BALL_TOTALCOUNT = 1;    // 最多步数
    public static final int Index_Param_BALL_RECOVER_STEP = 2;    // 每步恢复长度
    public static final int Index_Param_BALL_ISDISPLAYSTATUSBAR = 3;    // 显示步数条
    public static final int Index_Param_BALL_STILL_ACTION = 4; // 静止状态
    public static final int Index_Param_BALL_ROLLING_ACTION = 5; // 动画组ID
    public static final int Index_Param_BALL_DESTROY_ACTION = 6; // 动画组ID

    /**
     * The steel ball needs 2 entries: slope at 0 and trigger actor at 1.
     */
    public static final int Index_Param_STEELBALL_SLOPE = 0; // 动画组ID
    public static final int Index_Param_STEELBALL_TRIGGER_ACTOR = 1; // 动画组ID

    /**
     * The iron door needs 10 entries. After the four shared step slots, its five actions fill 4 to
     * 8, leaving a single triggered actor at 9, where the delay trigger instead has three at 7 to
     * 9.
     */
    public static final int Index_Param_IRON_DOOR_STEP = 0;    // 每步变换长度
    public static final int Index_Param_IRON_DOOR_TOTALCOUNT = 1;    // 最多步数
    public static final int Index_Param_IRON_DOOR_RECOVER_STEP = 2;    // 每步恢复长度
    public static final int Index_Param_IRON_DOOR_ISDISPLAYSTATUSBAR = 3;    // 显示步数条
    public static final int Index_Param_IRON_DOOR_DOWN_STILL_ACTION = 4;    // 入下
    public static final int Index_Param_IRON_DOOR_UP_ACTION = 5;
    public static final int Index_Param_IRON_DOOR_UP_END_ACTION = 6;
    public static final int Index_Param_IRON_DOOR_UP_STILL_ACTION = 7;
    public static final int Index_Param_IRON_DOOR_DOWN_ACTION = 8;
    public static final int Index_Param_IRON_DOOR_TRIGGERED_ACTOR_1 = 9;    // 当TriggeredActor不为空时，触发某动画
    // 见Actor触发事件

    public static final int Index_Param_WALL_ISHARD = 0;

    /**
     * Grendel needs 8 entries. Its three aim points sit next to each other at 1 to 3, and its two
     * HP values, full and faint, at 4 and 5.
     */
    public static final int Index_Param_GRENDEL_THROWABLE_WEAPON = 0;
    public static final int Index_Param_GRENDEL_AIM_POINT_1 = 1;
    public static final int Index_Param_GRENDEL_AIM_POINT_2 = 2;
    public static final int Index_Param_GRENDEL_AIM_POINT_3 = 3;
    public static final int Index_Param_GRENDEL_HP = 4;
    public static final int Index_Param_GRENDEL_HP_FAINT = 5;
    public static final int Index_Param_GRENDEL_NOAI = 6;
    public static final int Index_Param_GRENDEL_DIERUN = 7;

    /**
     * The Grendel weapon has one slot, its hit point, at 0.
     */
    public static final int Index_Param_GRENDELWEAPON_HIT_POINT = 0;

    /**
     * SLIPEROPE keeps a velocity pair, VX at 0 and VY at 1.
     */
    public static final int Index_Param_SLIPEROPE_VX = 0;
    public static final int Index_Param_SLIPEROPE_VY = 1;

    /**
     * The serpent needs 5 entries, with its design-time map X/Y pair at 3 and 4. The wood platform
     * keeps the same pair at 2 and 3, and the chain ball at 3 and 4, so one shared index cannot
     * read these slots.
     */
    public static final int Index_Param_SERPENT_ACTION_ACTOR = 0;
    public static final int Index_Param_SERPENT_ATTACK_TYPE = 1;
    public static final int Index_Param_SERPENT_HP = 2;
    public static final int Index_Param_SERPENT_MAPXINDESIGN = 3;
    public static final int Index_Param_SERPENT_MAPYINDESIGN = 4;

    /**
     * The serpent body holds three frame counts at 0 to 2: frames before sinking or floating, then
     * sink frames, then float frames.
     */
    public static final int Index_Param_SERPENT_BODY_FRAMES_BEFORE_SINK_FLOAT = 0;
    public static final int Index_Param_SERPENT_BODY_SINK_FRAMES = 1;
    public static final int Index_Param_SERPENT_BODY_FLOAT_FRAMES = 2;

    public static final int Index_Param_SEA_PLATFORM_HP = 0;

    /**
     * STAB needs three wait times at 0 to 2.
     */
    public static final int Index_Param_STAB_WAIT_TIME1 = 0;
    public static final int Index_Param_STAB_WAIT_TIME2 = 1;
    public static final int Index_Param_STAB_WAIT_TIME3 = 2;

    /**
     * The Frisian needs 5 entries, with three way points at 2 to 4.
     */
    public static final int Index_Param_FRISIAN_HP = 0;
    public static final int Index_Param_FRISIAN_TYPE = 1;
    public static final int Index_Param_FRISIAN_WAY_POINT_1 = 2;
    public static final int Index_Param_FRISIAN_WAY_POINT_2 = 3;
    public static final int Index_Param_FRISIAN_WAY_POINT_3 = 4;

    /**
     * The wood platform needs 5 entries: speed and distance come first, then design-time map X, Y
     * and action at 2 to 4.
     */
    public static final int Index_Param_WOODPLATFORM_SPEED = 0; // 平台每帧移动速度
    public static final int Index_Param_WOODPLATFORM_DISTANCE = 1; // 移动长度
    public static final int Index_Param_WOODPLATFORM_MAPXINDESIGN = 2; // 出生点地图位置，x
    public static final int Index_Param_WOODPLATFORM_MAPYINDESIGN = 3; // 出生点地图位置，y
    public static final int Index_Param_WOODPLATFORM_ACTIONINDESIGN = 4;
    /**
     * The bone pile starts its own count at 0 even though it follows on without a blank line; its
     * two bonus slots are 0 and 1.
     */
    public static final int Index_Param_BONE_PILE_BONUS_1 = 0;// 如果自身有敌人，则随机掉出何种bonus
    public static final int Index_Param_BONE_PILE_BONUS_2 = 1;

    /**
     * The event zone needs 3 entries: a speed at 0 and two interval counts at 1 and 2.
     */
    public static final int Index_Param_EVENTZONE_HERONEEDSPEED = 0;    // 需要瞬移的速度
    public static final int Index_Param_EVENTZONE_INTERVALNONEEDSPEED = 1;    // 不需要瞬移的间隔数
    public static final int Index_Param_EVENTZONE_INTERVALNEEDSPEED = 2;    // 需要瞬移的间隔数

    /**
     * Mother needs 6 entries: type, attack count, left and right attack points at 2 and 3, HP at 4
     * and flee point at 5.
     */
    public static final int Index_Param_MOTHER_TYPE = 0;// assit ，小，中，大型妈妈
    public static final int Index_Param_MOTHER_ATTACK_NUM = 1; // 技能类型攻击几下后向主角进行技能攻击
    public static final int Index_Param_MOTHER_LEFT_ATTACK_POINT = 2;
    public static final int Index_Param_MOTHER_RIGHT_ATTACK_POINT = 3;
    public static final int Index_Param_MOTHER_HP = 4;
    public static final int Index_Param_MOTHER_FLEE_POINT = 5; // 逃跑点

    /**
     * Drakkar has only an HP slot, at 0.
     */
    public static final int Index_Param_DRAKKAR_HP = 0;

    /**
     * The gold dragon needs 5 entries; its HP sits at 2, not at 0 as for the werewolf or eagle.
     */
    public static final int Index_Param_GOLD_DRAGON_TYPE = 0;   // 金龙AI类型
    public static final int Index_Param_GOLD_DRAGON_ATTACK_NUM = 1;       // 火球LINKER
    public static final int Index_Param_GOLD_DRAGON_HP = 2;       // HP
    public static final int Index_Param_GOLD_DRAGON_LEFT_AIM = 3;       // 左点
    public static final int Index_Param_GOLD_DRAGON_RIGHT_AIM = 4;       // 右点

    /**
     * Switch has one triggered-actor slot, at 0.
     */
    public static final int Index_Param_SWITCH_TRIGGERED_ACTOR = 0;

    /**
     * The chain ball needs 6 entries: swing center point at 0, barrel-trigger flag at 1, elevator
     * Y distance at 2, then design-time map X, Y and action at 3 to 5.
     */
    public static final int Index_Param_CHAINBALL_SWING_BALL_CENTER_POINT = 0;
    public static final int Index_Param_CHAINBALL_SWING_BALL_IS_TRIGGER_BY_BARREL = 1;
    public static final int Index_Param_CHAINBALL_ELEVATOR_DISTANCE_Y = 2;

    public static final int Index_Param_CHAINBALL_MAPXINDESIGN = 3;
    public static final int Index_Param_CHAINBALL_MAPYINDESIGN = 4;
    public static final int Index_Param_CHAINBALL_ACTIONINDESIGN = 5;

}
