/**
 * Holds only static final tuning values for the eagle enemy, with no methods or state: distance
 * limits around the hero, patrol and wait counts given as min/max pairs, flying, attacking and
 * backward speeds, and offsets for its HP bar and status bar. As compile-time constants, the
 * values are copied into every class that reads them, so those classes must be rebuilt after a
 * change. The HP color works out to (0xff << 8) | 0x24 = 0xFF24, because the shift binds tighter
 * than the OR.
 */
public class DActorEnemyEagle
{
        public static final int  k_eagleMinDistanceToHeroX = 256*1;      //英雄可以向左移动的距离
        public static final int k_eagleMinDistanceToHeroY = 256*1;  //英雄可以向左移动的距离
        public static final int k_eagleMaxDistanceToHeroX = 256*1;  //英雄可以向右移动的距离
        public static final int k_eagleMaxDistanceToHeroY = 256*1;  //英雄可以向右移动的距离
        public static final int k_eagleDistanceToHeroX = 60;     //老鹰的战斗距离
        public static final int k_eagleDistanceToHeroY = -60;     //老鹰的战斗距离
        public static final int k_eaglePatrolRange =256; //巡逻时老鹰能飞行的范围

        public static final int k_eaglePatrolMaxTime = 20;           //最大随机次数
        public static final int k_eaglePatrolMinTime  = 15;           //最小随机次数
        public static final int k_eagleWaitOffsetX = 40;              //老鹰在空中待时的偏移
        public static final int k_eagleWaitOffsetY = -30;              //老鹰在空中待时的偏移
        public static final int k_eagleWaitMaxTime = 25;           //老鹰在空中等待攻击时间
        public static final int k_eagleWaitMinTime = 15;           //老鹰在空中等待攻击时间

        public static final int k_eagleFlySpeedX = 7;     //老鹰的移动速度
        public static final int k_eagleFlySpeedY = 7;     //老鹰的移动速度
        public static final int k_eagleAttackSpeedX = 14;    //老鹰的攻击速度
        public static final int k_eagleAttackSpeedY = 18;    //老鹰的攻击速度
        public static final int k_eagleBackSpeedX =  208; //老鹰的向后飞行速度
        public static final int k_eagleBackSpeedY =  208; //老鹰的向后飞行速度

        public final static int k_eagleHPColor = 0xff << 8 | 0x24;

        public final static int k_eagle_statusBar_offsetX = -14;
        public final static int k_eagle_statusBar_offsetY = -7;
        public final static int k_eagleHPBar_offset_y = -30;
        public final static int k_eagleAttackPoint = 2;
}
