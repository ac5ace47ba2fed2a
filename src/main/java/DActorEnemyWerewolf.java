/**
 * Holds only static final tuning values for the werewolf enemy: AI ranges and speeds, attack and
 * fireball intervals, per-level max HP and attack points, HP bar placement, and settings for
 * climbing, special, caught, up-down and jump attacks. Fields declared without public are
 * package-private, visible only to classes in the same package. As compile-time constants, all of
 * them are inlined into the classes that read them, which must be rebuilt after a change.
 */
public class DActorEnemyWerewolf {

    // AI
    public static final int k_werewolfMinRange = 256;
    /**
     * 4096 is 64*64 and the chasing range 18432 is 288*64, so the chasing range is 4.5 times the
     * attack range.
     */
    public static final int k_werewolfAttackRange = 4096;
    public static final int k_werewolfChasingRange = 18432;
    public static final int k_werewolfRunSpeedX = 1792;
    public static final int k_werewolfDropGravity = 1792;
    public static final int k_werewolfKickoffSpeedX = 3072;
    public static final int k_werewolfKickoffSpeedY = -2048;
    public static final int k_werewolfOnSlopeSpeedY = 1536;
    public static final int k_werewolfHurtBackoffSpeedX = -256;
    public static final int k_werewolfMaxWaitTime = 3;
    public static final int k_werewolfMaxAttackIdleTime = 12;
    public static final int k_werewolfMinAttackIdleTime = 3;
    /**
     * The fixed interval of 12 lies inside the min/max pair of 10 to 30 below.
     */
    public static final int k_werewolfGloabalAttackInterval = 12;
    public static final int k_werewolfGloabalMinAttackInterval = 10;
    public static final int k_werewolfGloabalMaxAttackInterval = 30;
    public static final int k_werewolfGloabalThrowFireballInterval = 50;
    public static final int k_werewolfThrowFireballOffsetX = 20;
    public static final int k_werewolfThrowFireballOffsetY = -40;
    public static final int k_werewolfLevelBlueMaxHP = 50;
    public static final int k_werewolfLevelBrownMaxHP = 100;

    public final static int k_werewolfHPBar_offset_y = -65;
    public final static int k_werewolfHPColor = 0xff << 8 | 0x24;

    public final static int k_werewolf_statusBar_offsetX = -14;
    public final static int k_werewolf_statusBar_offsetY = -7;

    public final static int k_werewolfBlueAttackPoint = 4;
    public final static int k_werewolfBrownAttackPoint = 5;

    public static final int k_werewolfFlySpeedX = 3840;
    public static final int k_werewolfFlySpeedY = 1280;
    public static final int k_werewolfCatchThrowSpeedX = 4608;
    public static final int k_werewolfCatchThrowTime = 8;

    /**
     * The climb distances are counts times 64: 480*64 is 30720 and 80*64 is 5120.
     */
    static final int k_werewolf_climb_see_dis = 480 * 64;
    static final int k_werewolf_climb_attack_dis = 80 * 64;
    static final int k_werewolf_climb_vx = 12 * 64;
    static final int k_werewolf_climb_vy = 12 * 64;
    static final int k_werewolf_climb_attack_waitTime = 30;
    //------------------------------狼人技能
    static final int k_werewolf_min_dis_to_special_attack = 400 * 64; //狼人发动特殊技能的最小距离
    //------------------------------被抓攻击
    static final int k_werewolf_min_dx_catched = 240 * 64;     //狼人被抓攻击的最小距离
    static final int k_werewolf_min_dy_catched = 40 * 64;             //狼人被抓攻击垂直方向最小距离
    //-----------------------------上下攻击
    static final int k_werewolf_min_dx_updown_attack = 80 * 64;       //狼人上下攻击的最小x轴距离
    /**
     * Unlike the x limit above, which is 80*64 = 5120, this y limit is written without the factor
     * 64.
     */
    static final int k_werewolf_min_dy_updown_attack = 15;       //狼人上下攻击的最小y轴距离
    //被抓Hurt次数
    static final int k_werewolf_catch_attacked_hurt = 20;             //狼人被抓Hurt次数

    public static final int k_werewolfJumpAttackSpeedX = 4608;
    public static final int k_werewolfJumpAttackSpeedY = -5120;
    public static final int k_werewolfJumpAttack_ay = 12 * 64;
    public static final int k_werewolfJumpAttack_die_offset = 48;

}
