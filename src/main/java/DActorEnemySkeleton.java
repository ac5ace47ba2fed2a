/**
 * Holds only static final tuning values for the skeleton enemy: detection, attack, chase and
 * back-off ranges, bone-throw offsets, movement and hurt speeds, an attack interval and HP bar
 * placement. Several ranges are written as n<<6, which is n times 64: the attack range 320<<6 is
 * 20480, the chase range 324<<6 is 20736 and the back-off range 144<<6 is 9216. The HP color
 * evaluates to 0xFF24.
 */
public class DActorEnemySkeleton
{
    public static final int  k_skeletonAttackDetectYOffMax = 144;    //攻击检测所容许的Y方向误差
    public static final int  k_skeletonAttackRange = 320<<6;        //攻击范围
    public static final int  k_skeletonChasingRange = 324<<6;        //追击范围
    public static final int  k_skeletonBackOffRange = 144<<6;        //后退范围
    public static final int  k_skeletonThrowDistanceOffsetX = 104<<6;        //投掷距离的偏移
    public static final int  k_skeletonThrownBoneOffsetX = 12;        //投出骨头的偏移
    public static final int  k_skeletonThrownBoneOffsetY = -42;        //投出骨头的偏移
    public static final int k_skeletonHurtBackOffSpeedX = -256;            //受攻击时的向后移动的速度
    public static final int k_skeletonHurtBackOffSpeedY = 256;            //受攻击时的向后移动的速度
    public static final int k_skeletonMoveSpeedX = 896;            //移动速度
    public static final int k_skeletonMoveSpeedY = 256;            //移动速度
    public static final int k_skeletonBackOffSpeedX = -768;            //向后移动的速度
    public static final int k_skeletonBackOffSpeedY = 256;            //向后移动的速度
    public static final int k_skeletonWithoutGuardAttackInterval= 30;            //攻击频率

    public final static int k_skeletonHPBar_offset_y = -65;

    public final static int k_skeletonHPColor = 0xff << 8 | 0x24;

    public final static int k_skeleton_statusBar_offsetX = -14;
    public final static int k_skeleton_statusBar_offsetY = -7;

    public final static int k_skeletonWithoutGuardAttackPoint = 4;
}
