//define static variables for actor
public class DActor {

        /**
         * actor flag
         */
        public static final int FLAG_BASIC_FLIP_X = 0x01; // the actor flip x for display
        /**
         * Each FLAG_ value from here to FLAG_DEACTIVED is a different single bit: 0x02 is bit 1
         * and 0x20000 is bit 17. Several flags can therefore share one int. Set a flag with OR,
         * clear it with AND of its complement, and test it by checking that AND with the flag is
         * non-zero. A new flag must take an unused bit, for example 0x40000.
         */
        public static final int FLAG_BASLIC_NOT_LOADABLE = 0x02; // the actor is always not loadable
        /**
         * Combined example: FLAG_BASIC_FLIP_X | FLAG_BASIC_IGNORE_ACTIVE_BOX gives 0x05. Then 0x05
         * & 0x04 is non-zero, so the ignore flag tests as set, and 0x05 & 0x02 is zero, so
         * FLAG_BASLIC_NOT_LOADABLE tests as clear.
         */
        public static final int FLAG_BASIC_IGNORE_ACTIVE_BOX = 0x04; // the actor don't check active box
        public static final int FLAG_BASIC_VISIBLE = 0x08; // the actor is always visible
        public static final int FLAG_BASIC_ACTION_OVER = 0x10; // one shot action is over
        public static final int FLAG_USE_DEFAULT_ACTIVE_BOX = 0x20;
        public static final int FLAG_BASIC_ALWAYS_ACTIVE = 0x40;
        /**
         * The EX and BASIC prefixes do not mark separate ranges. Every value in this run is a
         * distinct bit, so flags of both kinds can sit in the same int without overlap.
         */
        public static final int FLAG_EX_NOTRESET_SPEED = 0x80;
        public static final int FLAG_EX_MARK = 0x100;
        public static final int FLAG_EX_IS_DISPLAY_ACCESSORY = 0x200;
        public static final int FLAG_EX_MANIPULATE_AS_PUPPET = 0x400;
        public static final int FLAG_EX_IS_ATTACK_FROM_LEFT = 0x800;
        public static final int FLAG_EX_IS_TRIGGERED = 0x1000;
        public static final int FLAG_EX_NOT_DO_PHY_COLLIDE = 0x2000;
        public static final int FLAG_EX_NOT_DO_PHY_COLLIDE_ALWAYS = 0x4000;
        public static final int FLAG_EX_IS_COLBOX_VALIDE = 0x8000;
        public static final int FLAG_EX_IS_ATTACKBOX_VALIDE = 0x10000;
        /**
         * This is the highest flag here, at bit 17. Bits 18 to 30 are still free. Using bit 31
         * (0x80000000) would make the combined int negative, so a test written as "greater than
         * zero" instead of "not equal to zero" would then go wrong.
         */
        public static final int FLAG_DEACTIVED = 0x20000;
        /**
         * actor class flag
         */

        /* actor is flagged by bit
         * it represents the actor category.
         */
        public static final byte CLASS_FLAG_MASK = (byte) 0xFF;
        // the actor is belong to enemy which trigger Battle Dialog when Player leave near it.
        public static final byte CLASS_FLAG_CATEGORY_ENEMIES = 0x01;
        /* the actor will check collision with player.
         * and do some action according to result.
         */
        public static final byte CLASS_FLAG_INTERACTIVE_WITH_PLAYER = 0x02;
        /* the actor will check collision with other actor.
         * and do some action according to result.
         */
        public static final byte CLASS_FLAG_INTERACTIVE_WITH_ACTOR = 0x04;
        // the actor has env(info about the level) and need to check its state.
        public static final byte CLASS_FLAG_CHECK_ENV = 0x08;
        /* indicate whether the actor will be considerred by other actor
         * or gameobjectmanager about basic info(position, normal collision...)
         */
        public static final byte CLASS_FLAG_UPDATE_BASIC_INFO = 0x0010;
        /**
         * The display layer values run 10, 30, 50, 70, 90 in steps of 20. A new layer can take a
         * value in one of the gaps without renumbering the others. Any code that compares layers
         * depends on this order.
         */
        public static final int k_ClassDisplayLayerTrailerCamera = 10;
        public static final int k_ClassDisplayLayerFront = 30;
        public static final int k_ClassDisplayLayerMiddle = 50;
        public static final int k_ClassDisplayLayerback = 70;
        /**
         * 90 is the largest layer value. k_bgActorMinZ further down is 100, which is above all
         * five layers.
         */
        public static final int k_ClassDisplayLayerBackground = 90;

        // indexes of actor's bounding box
        public static final int k_zoneBox_left = 0;
        /**
         * Together with k_zoneBox_left (0), these constants index a box array in the fixed order
         * left, top, right, bottom. The valid indices are 0 to 3, and k_actorBox_count (4) is one
         * past the last.
         */
        public static final int k_zoneBox_top = 1;
        public static final int k_zoneBox_right = 2;
        public static final int k_zoneBox_bottom = 3;

        // means the actor will not be aligned when Player getting near.
        public static final int k_noAlign = -1;

        // actor bounding box array
        public static final int k_actorBox_count = 4;

        // the index of environment information
        public static final int k_actorPhyEnv_position = 0; // position
        /**
         * The environment point indices run densely from 0 to 8. A new point needs the next free
         * index, and k_actorPhyEnv_count must grow with it, or an array sized by the count would
         * be one slot short.
         */
        public static final int k_actorPhyEnv_frontTop = 1; // position + offset__top
        public static final int k_actorPhyEnv_frontMiddle = 2; // position + (0, middle)
        public static final int k_actorPhyEnv_frontBottom = 3; // position + (0, offset__bottom)
        public static final int k_actorPhyEnv_backTop = 4;
        public static final int k_actorPhyEnv_backMiddle = 5;
        public static final int k_actorPhyEnv_backBottom = 6;
        public static final int k_actorPhyEnv_positionTop = 7;
        public static final int k_actorPhyEnv_positionCenter = 8;
        /**
         * The count is the highest index plus one: 8 + 1 = 9.
         */
        public static final int k_actorPhyEnv_count = 9;

        // index of collision offset
        public static final int k_actorCheckOffsetType_left = 0;
        /**
         * The direction offset types left, right, down and up take the dense values 0 to 3, so
         * they can also be used as array indices.
         */
        public static final int k_actorCheckOffsetType_right = 1;
        public static final int k_actorCheckOffsetType_down = 2;
        public static final int k_actorCheckOffsetType_up = 3;
        /**
         * The Close types are 64, 65 and 66, well above the direction values 0 to 3. When one int
         * may hold either kind, the two kinds can never be confused.
         */
        public static final int k_actorCheckOffsetType_Close = 64;
        public static final int k_actorCheckOffsetType_CloseHang = 65;
        public static final int k_actorCheckOffsetType_CloseClimb = 66;

        // how to get center point
        public static final int k_actorCheckOffsetAnchor_OutClose = 0;
        /**
         * The two anchor choices are 0 and 1. An int holding an anchor has only these two
         * meaningful values.
         */
        public static final int k_actorCheckOffsetAnchor_InCenter = 1;

        /**
         * The three adjustment limits are 5 for the loop count, 48 on x and 20 on y. The
         * horizontal limit is more than twice the vertical one.
         */
        public static final int k_actorPhysicsOffsetCheckMaxLoopCount = 5;
        public static final int k_actorPhysicsAdjustMaxOffsetX = 48;
        public static final int k_actorPhysicsAdjustMaxOffsetY = 20;

        /**
         * The status codes start at 1, not 0. A freshly zeroed int field therefore matches none of
         * the four states until one is assigned.
         */
        public static final int k_actorStatus_Inactive = 0x01;
        public static final int k_actorStatus_Active = 0x02;
        public static final int k_actorStatus_Hiberating = 0x03;
        /**
         * The statuses are consecutive values 1 to 4, not bit flags, so they must be compared with
         * ==. A bit test would mislead: Hiberating (0x03) & Inactive (0x01) is non-zero.
         */
        public static final int k_actorStatus_Dead = 0x04;
        /**
         * Each of the three box colours sets a different byte: 0x0000FF uses the low byte,
         * 0xFF0000 the high byte and 0x00FF00 the middle byte. The three values never coincide.
         */
        public static final int k_ColorActiveBox = 0x0000FF;
        public static final int k_ColorAttarkBox = 0xFF0000;
        public static final int k_ColorCollisionBox = 0x00FF00;
        /**
         * k_ColorOrigin (0xdf0000) shares only the high byte with the attack box colour. It is the
         * same value as k_actorVillagerHPColor.
         */
        public static final int k_ColorOrigin = 0xdf0000;
        /**
         * The pool capacity of 50 is also the base from which k_maxActorInDrawListNormal is
         * derived below.
         */
        public static final int k_ActorPoolMaxCapacity = 50;
        /* 
         * the maximum enemy near hero, in case too many character in one screen in *battle*
         */
        public static final int k_maxEnemyActorNum = 10;
        /* 
         * how many bgActor can be added in the draw list..
         * if wild beast is okay to be both background and normal actor, then 
         * k_maxActorInDrawListBg + k_maxActorInDrawListNormal = k_maxActorPoolCapacity;
         */
        public static final int k_maxActorInDrawListBg = k_maxEnemyActorNum;
        /**
         * The value is 50 - 10 = 40. Together with the 10 background slots this adds up to exactly
         * the pool capacity of 50. All of these are compile-time constants, so Java inlines them
         * into the classes that use them. After changing any of them, recompile those classes as
         * well, or they keep the old numbers.
         */
        public static final int k_maxActorInDrawListNormal = k_ActorPoolMaxCapacity - k_maxActorInDrawListBg;
        /**
         * 100 is above every k_ClassDisplayLayer value, whose largest is 90.
         */
        public static final int k_bgActorMinZ = 100;
        // slope animation index
        public static final int k_actorSlopeIndexStart = 0;
        /**
         * The slope indices are start 0 and end 1. k_actorSlopeCount is a separate value of 4, not
         * end + 1.
         */
        public static final int k_actorSlopeIndexEnd = 1;
        public static final int k_actorSlopeCount = 4;
        /**
         * The on-slope y offset bounds run from -10 up to 1, a span of 11 between them.
         */
        public static final int k_actorOnSlopeOffsetYMin = -10;
        public static final int k_actorOnSlopeOffsetYMax = 1;

        // HP bar
        public static final int k_actorStatusBar_Outline_Color = 0x0000FF;
        /**
         * The status bar colours are given as packed int values. The background value 0x000000 has
         * no bits set at all.
         */
        public static final int k_actorStatusBar_Background_Color = 0x000000;
        public static final int k_actorStatusBar_ProgressBar_Color = 0xFF0000;
        /**
         * The outline measures 29 by 8. The background and progress sizes are derived from it by
         * subtracting 4. With the offset of 2 on each side, 2 + 25 + 2 = 29 across and 2 + 4 + 2 =
         * 8 down. Changing the outline size therefore resizes the inner parts automatically.
         */
        public static final int k_actorStatusBar_Outline_Width = 29;
        public static final int k_actorStatusBar_Outline_Height = 8;
        public static final int k_actorStatusBar_Background_Width = k_actorStatusBar_Outline_Width - 4;
        public static final int k_actorStatusBar_Background_Height = k_actorStatusBar_Outline_Height - 4;
        /**
         * The progress bar's maximum width (25) equals the background width, so a bar at full
         * progress covers the whole background.
         */
        public static final int k_actorStatusBar_ProgressBar_MaxWidth = k_actorStatusBar_Outline_Width - 4;
        public static final int k_actorStatusBar_ProgressBar_Height = k_actorStatusBar_Outline_Height - 4;
        public static final int k_actorStatusBar_Background_OffsetX = 2;
        public static final int k_actorStatusBar_Background_OffsetY = 2;
        public static final int k_actorStatusBar_ProgressBar_OffsetX = 2;
        public static final int k_actorStatusBar_ProgressBar_OffsetY = 2;
        /**
         * Progress is measured on a scale whose maximum is 100. The bar's drawn width tops out at
         * 25.
         */
        public static final int k_actorStatusBar_MaxProgress = 100;

        /**
         * The outline colour 0xAD has only the low byte set. The background colour 0xacacac
         * repeats one byte value in all three bytes.
         */
        public static final int k_actorHPBar_Outline_Color = 0xAD;
        public static final int k_actorHPBar_Background_Color = 0xacacac;
        /**
         * The HP bar outline is 20 by 3. Its inner parts subtract 2 and sit at an offset of 1, so
         * 1 + 18 + 1 = 20 across and 1 + 1 + 1 = 3 down. The progress bar is only 1 unit tall.
         */
        public static final int k_actorHPBar_Outline_Width = 20;
        public static final int k_actorHPBar_Outline_Height = 3;
        public static final int k_actorHPBar_Background_Width = k_actorHPBar_Outline_Width - 2;
        public static final int k_actorHPBar_Background_Height = k_actorHPBar_Outline_Height - 2;
        public static final int k_actorHPBar_ProgressBar_MaxWidth = k_actorHPBar_Outline_Width - 2;
        public static final int k_actorHPBar_ProgressBar_Height = k_actorHPBar_Outline_Height - 2;
        public static final int k_actorHPBar_Background_OffsetX = 1;
        public static final int k_actorHPBar_Background_OffsetY = 1;
        public static final int k_actorHPBar_ProgressBar_OffsetX = 1;
        public static final int k_actorHPBar_ProgressBar_OffsetY = 1;
        /**
         * This is the same maximum of 100 as k_actorStatusBar_MaxProgress.
         */
        public static final int k_actorHPBar_MaxProgress = 100;
        /*
         * actor max count can be attacked by character.
         */
        public static final int k_ActorMaxAttackedCount = 10;
        /* additional actor for a actor
         *  actor's additional actor
         */
        public static final int k_actorAdditionalActorCount = 15;
        // blood offset for injured actor
        public static final int k_blood_offset_x = 14;
        /**
         * -50 >> 1 is -25. Java's >> is an arithmetic shift, so for the even negatives used
         * throughout this class it gives an exact half. An odd negative would round down instead:
         * -45 >> 1 is -23, not -22.
         */
        public static final int k_blood_offset_y = -50 >> 1;
        /**
         * -1 can never be a valid array index, so a stored actor index must be checked against
         * this value before it is used.
         */
        public static final int k_actorInvalidActorIndex = -1;
        // trigger param
        public static final int k_actorTriggerInvalid = -1;
        /**
         * The event-trigger shake uses interval 2 and extent 9 on both axes. The trailer camera
         * shake further down keeps the same interval but a smaller extent of 6.
         */
        public static final int k_actorEventTriger_XShaking_Interval = 2;
        public static final int k_actorEventTriger_XShaking_Extent = 9;
        public static final int k_actorEventTriger_YShaking_Interval = 2;
        public static final int k_actorEventTriger_YShaking_Extent = 9;

        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        // for vehicle
        public static final int k_actorVehicleAccelerationX = 50;
        /**
         * 256 * 3 folds to 768 at compile time. This is the same value as k_actorBallVelocityX.
         */
        public static final int k_actorVehicleVelocityX = 256 * 3;
        /**
         * 3968 is also the value of k_actorBallGravityY. The two constants are independent, so
         * changing one leaves the other as it is.
         */
        public static final int k_actorVehicleGravityY = 3968;
        public static final int k_actorVehicleHitPoint = 800;
        /**
         * The stand offset is negative, -18, while the vehicle's other values here are positive.
         */
        public static final int k_actorVehicleStandOffsetY = -18;

        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        // for BALL
        public static final int k_actorBallAccelerationX = 40;
        /**
         * This velocity is the same 768 as the vehicle's. The accelerations differ: 40 here
         * against 50 for the vehicle.
         */
        public static final int k_actorBallVelocityX = 256 * 3;
        public static final int k_actorBallGravityY = 3968;
        public static final int k_actorBall_StatusBar_OffsetX = -14;
        /**
         * -120 >> 1 is -60. The x offset -14 on the previous line also appears for the delay
         * trigger, the villager and the grendel.
         */
        public static final int k_actorBall_StatusBar_OffsetY = -120 >> 1;
        public static final int k_actorTouchBallOffsetX = 43;
        /**
         * 60 >> 1 is 30. The x offset 43 matches k_actorTouchFireballOffsetX.
         */
        public static final int k_actorTouchBallOffsetY = 60 >> 1;

        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        // for FIRE BALL
        public static final int k_actorFireballVelocityX = 256 * 10;
        /**
         * 256 * 10 is 2560, the same magnitude as the fireball's x velocity.
         */
        public static final int k_actorFireballVelocityY = 256 * 10;
        public static final int k_actorTouchFireballOffsetX = 43;
        /**
         * The touch offsets are 43 and 24. The leave offsets that follow are 60 and 60, larger on
         * both axes.
         */
        public static final int k_actorTouchFireballOffsetY = 24;
        public static final int k_actorLeaveFireballOffsetX = 60;
        public static final int k_actorLeaveFireballOffsetY = 60;
        /**
         * The fireball HP of 15 sits alongside its speed and offset constants.
         */
        public static final int k_actorFireballHp = 15;

        ///////////////////////////////////////////////////
        ////////////////////////////////////////////////////
        ////////////////////////////////////////////////////
        ////////////////////////////////////////////////////
        public static final int k_actorDelayTrigger_StatusBar_OffsetX = -14;
        /**
         * The -14 x offset repeats the ball's and the villager's status bar x offset. The y offset
         * -50 is written directly, with no shift.
         */
        public static final int k_actorDelayTrigger_StatusBar_OffsetY = -50;

        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        // for villager
        public static final int k_actorVillagerVelocityX = 256 * 7;
        /**
         * 30 >> 1 is 15. The next line gives -64 >> 1, which is -32.
         */
        public static final int k_actorVillagerOffsetXToHero = 30 >> 1;
        public static final int k_actorVillagerOffsetXToVillager = -64 >> 1;
        public static final int k_actorVillagerOffscreenLeftOffset = 40;
        public static final int k_actorVillagerOffscreenRightOffset = 136;
        /**
         * The centre offset 88 is the midpoint of the left and right offsets: (40 + 136) / 2 = 88.
         */
        public static final int k_actorVillagerOffscreenCenterOffset = 88;
        public static final int k_actorVillagerOffscreenYOffset = 60;
        public static final int k_actorVillagerHelpTipOffscreenY = 105;
        /**
         * The blink interval is 6.
         */
        public static final int k_actorVillagerBlinkInterval = 6;
        public static final int k_actorVillagerDangerArrowLeftOffsetX = 40;
        /**
         * The danger arrow x offsets, 40 and 136, repeat k_actorVillagerOffscreenLeftOffset and
         * k_actorVillagerOffscreenRightOffset. The two pairs are separate constants and must be
         * edited together to stay equal.
         */
        public static final int k_actorVillagerDangerArrowRightOffsetX = 136;
        public static final int k_actorVillagerDangerArrowOffsetY = 65;
        /**
         * This is the same value as k_ColorOrigin.
         */
        public static final int k_actorVillagerHPColor = 0xdf0000;
        public static final int k_actorVillager_statusBar_offsetX = -14;
        /**
         * -120 >> 1 is -60.
         */
        public static final int k_actorVillager_statusBar_offsetY = -120 >> 1;

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Moblin Weapon
        public static final int k_actorWeaponTypeAxe = 0;
        /**
         * The weapon types take the dense values 0 to 3, starting from k_actorWeaponTypeAxe (0).
         */
        public static final int k_actorWeaponTypeBone = 1;
        public static final int k_actorWeaponTypeBomb = 2;
        public static final int k_actorWeaponTypeFireball = 3;
        /**
         * The total count is the highest type plus one: 3 + 1 = 4. A new weapon type needs value 4
         * and this count raised to 5.
         */
        public static final int k_actorWeaponTypeTotalCount = 4;
        /**
         * Only the axe has a gravity constant here. The bone has fixed speeds instead.
         */
        public static final int k_actorWeaponAxeGravity = 320;
        public static final int k_actorWeaponBoneSpeedX = 1280;
        /**
         * The bone's y speed of -3500 is opposite in sign to its x speed of 1280 and larger in
         * magnitude.
         */
        public static final int k_actorWeaponBoneSpeedY = -3500;
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////////////////////////
        // for actor trailer camera....
        public static final int k_actorTrailerCamera_CoverColor = 0x00;
        /**
         * The two cover line values are greys, each repeating one byte value across all three
         * bytes. 0x555555 is the higher of the two.
         */
        public static final int k_actorTrailerCamera_CoverLineLight = 0x555555;
        public static final int k_actorTrailerCamera_CoverLineDark = 0x252525;
        /**
         * There are two open/close speeds: 20 for the plain wide screen and 33 when it is shown
         * with text.
         */
        public static final int k_actorTrailerCamera_WideScreenOpenCloseSpeed = 20;
        public static final int k_actorTrailerCamera_WideScreenWithTextOpenCloseSpeed = 33;
        /**
         * The opening starts from a count of 8, while the open/close maximum on the next line is
         * 2.
         */
        public static final int k_actorTrailerCamera_WideScreenOpeningInitFrameCount = 8;
        public static final int k_actorTrailerCamera_WideScreenOpenCloseMaxFrameCount = 2;
        ////////////////////////////////////////////////////////////////////
        // shaking...
        public static final int k_actorTrailerCamera_XShaking_Interval = 2;
        /**
         * The trailer camera shake has interval 2 and extent 6 on both x and y, smaller than the
         * event-trigger extent of 9.
         */
        public static final int k_actorTrailerCamera_XShaking_Extent = 6;
        public static final int k_actorTrailerCamera_YShaking_Interval = 2;
        public static final int k_actorTrailerCamera_YShaking_Extent = 6;

        /////////////////////////////////////
        /////////////////////////////////////
        // crystal.....
        public static final int k_actorCrystalGreenEXP = 10;
        /**
         * The orange crystal's 50 is five times the green crystal's 10. k_BOSSEXP is 100.
         */
        public static final int k_actorCrystalOrangeEXP = 50;
        public static final int k_BOSSEXP = 100;
        
        public static final int k_actorCrystal_auto_fly_hero_y_off = -30;
        /**
         * The minimum auto-fly distance is 100, the same as k_eatEffect_min_dis.
         */
        public static final int k_actorCrystal_auto_fly_min_dis = 100;
        /**
         * 18 * 256 is 4608.
         */
        public static final int k_actorCrystal_auto_fly_speed = 18 * 256;

        // for hp add item type
        public static final int k_addHPTypeSmall = 0;
        /**
         * The HP item types are 0 for small and 1 for big.
         */
        public static final int k_addHPTypeBig = 1;

        // for rage add item type
        public static final int k_addRageTypeSmall = 0;
        /**
         * The rage item types reuse the same values, 0 and 1, as the HP item types. The value
         * alone does not say which family it belongs to; that comes from where it is used.
         */
        public static final int k_addRageTypeBig = 1;

        /**
         * 30 * 256 is 7680, about 1.67 times the crystal auto-fly speed of 4608.
         */
        public static final int k_eatEffect_speed = 30 * 256;
        /**
         * This is the same distance of 100 as k_actorCrystal_auto_fly_min_dis.
         */
        public static final int k_eatEffect_min_dis = 100;

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        //for decoration status bar offset Y
        public static final int k_actorDecoration_statusBar_offsetY = -172 >> 1;

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // for irong door
        public static final int k_actorIronDoorHoldTime = 25;
        /**
         * The iron door's down attack point of 10 equals k_grendel_smash_land_attack_point.
         */
        public static final int k_actorIronDoor_down_attack_point = 10;

        ////////////////////////////////////////////////////////
        //hand open statue
        public static final int k_actorHOStatuary_StepBar_OffsetX = -30 >> 1;
        /**
         * Its x partner, -30 >> 1, is -15. The y offset -75 is written without a shift.
         */
        public static final int k_actorHOStatuary_StepBar_OffsetY = -75;

        ///////////////////////////
        public static final int k_actorCeiling_StepBar_OffsetX = -20;
        /**
         * The ceiling step bar sits at (-20, -100). The indicator on the next lines sits at (0,
         * -120), further up by 20.
         */
        public static final int k_actorCeiling_StepBar_OffsetY = -100;
        public static final int k_actorCeiling_indicator_OffsetX = 0;
        public static final int k_actorCeiling_indicator_OffsetY = -120;

        ///////////////////////////
        // nailboard
        public static final int k_nailboard_min_dis_to_stele = 120;
        /**
         * The nailboard's shake time is 5, its maximum distance to the floor is 190 and its fall
         * speed is 3840.
         */
        public static final int k_nailboard_shake_time = 5;
        public static final int k_nailboard_max_dis_to_floor = 190;
        /**
         * 3840 is also the value of k_grendel_jump_vx.
         */
        public static final int k_nailboard_fall_speed = 3840;

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // grendel
        public static final int k_grendel_attack_point = 3;
        /**
         * The grendel's smash land attack of 10 is more than three times its normal attack point
         * of 3.
         */
        public static final int k_grendel_smash_land_attack_point = 10;
        public static final int k_grendel_hpBar_offsetX = -14;
        /**
         * The HP bar offset is (-14, -7), shown in the colour value on the next line.
         */
        public static final int k_grendel_hpBar_offsetY = -7;
        public static final int k_grendel_hpBar_color = 0x00FF24;
        public static final int k_grendel_throw_attack_min_dy = 40;
        /**
         * The grendel's minimum attack distance is 70. Its minimum throw dy is 40.
         */
        public static final int k_grendel_attack_min_dis = 70;
        public static final int k_grendel_move_speed = 2048;
        /**
         * The grendel's wait times run 17 for attack, 20 for throw, 35 for faint, 50 for ride and
         * 30 for warning.
         */
        public static final int k_grendel_attack_waitTime = 17;
        public static final int k_grendel_throw_waitTime = 20;
        public static final int k_grendel_faint_waitTime = 35;
        public static final int k_grendel_ride_waitTime = 50;
        public static final int k_grendel_warning_waitTime = 30;
        /**
         * The random rage hurt range runs from 50 to 80. Keep the minimum no greater than the
         * maximum.
         */
        public static final int k_grendel_rage_random_min_hurt = 50;
        public static final int k_grendel_rage_random_max_hurt = 80;
        /**
         * The jump x velocity is 3840. The vertical jump y velocity is negative, at -1536.
         */
        public static final int k_grendel_jump_vx = 3840;
        public static final int k_grendel_jump_vertical_vy = -1536;
        public static final int k_grendel_throw_bullet_offsetx = 50;
        /**
         * -160 >> 1 is -80. The x offset above it is a plain 50.
         */
        public static final int k_grendel_throw_bullet_offsety = -160 >> 1;
        public static final int k_grendel_throw_bullet_frame = 10;
        /**
         * The die-run speed of 5120 lasts for a frame value of 10, the same as
         * k_grendel_throw_bullet_frame.
         */
        public static final int k_grendel_dierun_speed = 5120;
        public static final int k_grendel_dierun_frame = 10;

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // for alligator( serpent )......
        public static final int k_serpent_sink_vy = 768;
        /**
         * The float y velocity of -1536 has the opposite sign to the sink y velocity of 768.
         */
        public static final int k_serpent_float_vy = -1536;
        /**
         * The sink time of 40 is twice the float time of 20.
         */
        public static final int k_serpent_sink_time = 40;
        public static final int k_serpent_float_time = 20;
        public static final int k_serpent_swim_speed_x = 768;
        public static final int k_serpent_acceleration_x = 256;
        /**
         * The swim float y velocity is -2560 and the swim sink y velocity is 768. As with sinking
         * and floating above, the two have opposite signs.
         */
        public static final int k_serpent_swim_float_vy = -2560;
        public static final int k_serpent_swim_sink_vy = 768;
        public static final int k_serpent_spray_swim_fast_time = 50;
        public static final int k_serpent_spray_offset_y = 40;
        /**
         * 60 >> 1 is 30.
         */
        public static final int k_serpent_blood_offset_x = 60 >> 1;
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // bird....
        public static final int k_bird_y_speed = -3328;
        /**
         * The bird's x speed range runs from 512 to 3072, with a y speed of -3328.
         */
        public static final int k_bird_x_speed_min = 512;
        public static final int k_bird_x_speed_max = 3072;
        public static final int k_bird_fly_frames = 20;

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // bat small...
        public static final int k_bat_small_x_speed = 768;
        /**
         * The small bat's y speed range runs from 1280 to 2560.
         */
        public static final int k_bat_small_y_speed_min = 1280;
        public static final int k_bat_small_y_speed_max = 2560;
        /**
         * 60 + 20 folds to 80 at compile time.
         */
        public static final int k_bat_small_fly_frames = 60 + 20;

        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////
        // for serpent
        // attack type
        public static final int k_serpent_attack_type_head2_bite = 0; // 2号头向3号头方向移动，两个快碰到时，触发一次空中静止效果。而后朝目标咬去，咬到了，进入怒气模式，并shake相机；如果没有咬到，shake相机即可。
        public static final int k_serpent_attack_type_head2_bite_and_blow = 1; // 1号头向目标飞去，撞击到目标会shake相机并偏移目标。可以被敲晕进入弱点攻击。如果飞回初始位置，触发2号头攻击

        /**
         * The head1 knock values are a wait time of 1 and a camera shake time of 5.
         */
        public static final int k_serpent_head1_knock_waitTime = 1;
        public static final int k_serpent_head1_knock_shakeCameraTime = 5;
        public static final int k_serpent_head1_bite_waitTime = 25;
        public static final int k_serpent_head1_bite_attack_point = 10;
        /**
         * The bite speeds are 4096 on x and -5120 on y, so the y speed is negative and larger in
         * magnitude.
         */
        public static final int k_serpent_head1_bite_speedX = 4096;
        public static final int k_serpent_head1_bite_speedY = -5120;
        public static final int k_serpent_head1_bite_shakeCameraTime = 15;
        /**
         * The head2 rage wait is 40. The faint shake time is 8 and the faint wait is 50.
         */
        public static final int k_serpent_head2_rage_waitTime = 40;
        public static final int k_serpent_head2_faint_shakeCameraTime = 8;
        public static final int k_serpent_head2_faint_waitTime = 50;
        public static final int k_serpent_head2_bite_attack_point = 10;
        public static final int k_serpent_head2_resist_bar_offx = 0;
        /**
         * -120 >> 1 is -60. The resist bar x offset is 0.
         */
        public static final int k_serpent_head2_resist_bar_offy = -120 >> 1;
        /**
         * The blow percentage is 60 and the blow total time is 30.
         */
        public static final int k_serpent_head2_blow_percent = 60;
        public static final int k_serpent_head2_blow_totalTime = 30;
        public static final int k_serpent_head2_breathe_waitTime = 60;
        /**
         * -248 >> 1 is -124 and, on the next line, -58 >> 1 is -29.
         */
        public static final int k_serpent_head2_breathe_indication_offx = -248 >> 1;
        public static final int k_serpent_head2_breathe_indication_offy = -58 >> 1;
        /**
         * -140 >> 1 is -70 and, on the next line, 120 >> 1 is 60.
         */
        public static final int k_serpent_head2_smoke_offsetx = -140 >> 1;
        public static final int k_serpent_head2_smoke_offsety = 120 >> 1;
        public static final int k_serpent_head2_shake_camera_time = 6;
        /**
         * The range from -3 to 1 reaches below zero. A count drawn from it can be negative, unlike
         * the "tougle" range of 1 to 4 below.
         */
        public static final int k_serpent_head2_jumpout_crystal_min_num = -3;
        public static final int k_serpent_head2_jumpout_crystal_max_num = 1;
        /**
         * The "tougle" jump-out range runs from 1 to 4. Both ends are positive.
         */
        public static final int k_serpent_head2_jumpout_crystal_min_num_tougle = 1;
        public static final int k_serpent_head2_jumpout_crystal_max_num_tougle = 4;
        /**
         * -220 >> 1 is -110.
         */
        public static final int k_serpent_head2_jumpout_crystal_offsetx = -220 >> 1;
        public static final int k_serpent_head2_blood_offsetx = -30;
        /**
         * -40 >> 1 is -20. The x offset above it is a plain -30.
         */
        public static final int k_serpent_head2_blood_offsety = -40 >> 1;

        // firsian soldier

        // Soldier
        public static final int k_frisianX2ToWaitOffsetX = 80;
        /**
         * The axe attack uses a wait time of 30 and a frame index of 4.
         */
        public static final int k_frisianAxeAttackWaitTime = 30;
        public static final int k_frisianAxeAttackFrameIndex = 4;
        public static final int k_frisianWeaponSpeedX = 1280;
        /**
         * The two weapon heights are -58 (high) and -27 (low). High is the more negative of the
         * two.
         */
        public static final int k_frisianWeaponYHigh = -58;
        public static final int k_frisianWeaponYLow = -27;
        /**
         * The rush speed of 1536 is twice the rush acceleration of 768.
         */
        public static final int k_frisianRushSpeedX = 1536;
        public static final int k_frisianRushAccelerationX = 768;
        public static final int k_frisianRushStartDistanceMin = 10;
        public static final int k_frisianRushAttackDistance = 30;
        /**
         * The jump y speed of 8960 is positive, while the boss jump speeds below are negative.
         */
        public static final int k_frisianJumpSpeedY = 8960;
        public static final int k_frisianJumpAccelerationY = 1536;
        public static final int k_frisianJumpStartDistanceMin = 20;
        public static final int k_frisianJumpDestDistanceToHero = 10;
        public static final int k_frisianJumpAttackWaitTime = 10;
        /**
         * The boss distance of 80 equals k_frisianX2ToWaitOffsetX.
         */
        public static final int k_frisianBossDistance = 80;
        public static final int k_frisianShootEnergyFrameIndex = 8;
        public static final int k_frisianBossJumpUpDownSpeedX = 2048;
        /**
         * The boss's jump-up y speed of -13312 is larger in magnitude than its jump-down y speed
         * of -8704. Both are negative.
         */
        public static final int k_frisianBossJumpUpSpeedY = -13312;
        public static final int k_frisianBossJumpDownSpeedY = -8704;
        public static final int k_frisianEnergyWaveOffsetX = 20;
        /**
         * The energy wave speed of 2048 equals the boss's jump up/down x speed.
         */
        public static final int k_frisianEnergyWaveSpeedX = 2048;

        // otm type
        public static final int k_frisianTypeAxe = 0;
        /**
         * The frisian types are dense, from 0 (axe) to 3 (boss).
         */
        public static final int k_frisianTypeRush = 1;
        public static final int k_frisianTypeJump = 2;
        public static final int k_frisianTypeBoss = 3;
        /**
         * The fly speeds are 3840 on x and -4608 on y, with a y acceleration of 1536.
         */
        public static final int k_frisianFlySpeedX = 3840;
        public static final int k_frisianFlySpeedY = -4608;
        public static final int k_frisianFlyAccelerationY = 1536;
        public static final int k_frisianSmashSpeedX = 1280;
        public static final int k_frisian_shake_camera_time = 5;
        public static final int k_frisian_shake_camera_y_extent = 4;
        /**
         * The maximum HP for a violent kill is 45.
         */
        public static final int k_frisianMaxViolentlyKillHp = 45;
        public static final int k_frisianAttackPoint = 5;
        /**
         * The HP lost on a throw landing is 10, double the attack point of 5.
         */
        public static final int k_frisian_throw_land_hp_lose = 10;

        // black level
        public static final int k_frisianLevelNormal = 0;
        /**
         * The frisian levels are 0 (normal) and 1 (black). The black level's minimum HP is 70.
         */
        public static final int k_frisianLevelBlack = 1;
        public static final int k_frisianLevelBlackMinHP = 70;
        /**
         * -132 >> 1 is -66 and, on the next line, 80 >> 1 is 40.
         */
        public static final int k_frisianHPBar_offset_y = -132 >> 1;
        public static final int k_frisianHPBar_offset_x = 80 >> 1;
        /**
         * The wood platform uses a wait time of 15, a shake time of 5 and a shake y extent of 4,
         * the same shake values as the frisian shake.
         */
        public static final int k_woodPlatformWaitTime = 15;
        public static final int k_wood_platform_shake_camera_time = 5;
        public static final int k_wood_platform_shake_camera_y_extent = 4;
        /**
         * 200 >> 1 is 100.
         */
        public static final int k_wood_platform_ash_offset_y = 200 >> 1;

        /////////////////////////////////////////////////////////////
        // steel ball
        public static final int k_steel_ball_speed = 1280;
        /**
         * The steel ball has three speeds: 1280 normal, 1024 when pulled and 3072 when fast.
         */
        public static final int k_steel_ball_speed_pull = 1024;
        public static final int k_steel_ball_speed_fast = 3072;
        /**
         * The fast-speed frame count is 10.
         */
        public static final int k_steel_ball_fast_frame = 10;
        public static final int k_steel_ball_shakeCamera_time = 5;

        // for poison
        public static final int k_poison_hurt = 5;

        /////////////////////////////////////////////////////////////
        // MOTHER MONSTER
        public static final int k_mother_type_lightball = 0;
        /**
         * The mother types are dense, from 0 (lightball) to 2 (boss).
         */
        public static final int k_mother_type_tempt = 1;
        public static final int k_mother_type_boss = 2;
        public static final int k_mother_attack_wait_time = 15;
        public static final int k_mother_lightball_frames = 10;
        public static final int k_mother_flee_frames = 15;
        public static final int k_mother_lightball_attack_point = 3;
        /**
         * 30 >> 1 is 15. The lightball1 pair repeats these same values, 15 and -45.
         */
        public static final int k_mother_lightball_offsetx = 30 >> 1;
        public static final int k_mother_lightball_offsety = -45;
        public static final int k_mother_lightball1_offsetx = 30 >> 1;
        public static final int k_mother_lightball1_offsety = -45;
        /**
         * -30 >> 1 is -15, the mirror of lightball1's x offset of 15, with the same y offset of
         * -45.
         */
        public static final int k_mother_lightball2_offsetx = -30 >> 1;
        public static final int k_mother_lightball2_offsety = -45;
        /**
         * The lightball's life time is 100, with a shake time of 5 and a shake offset of 8.
         */
        public static final int k_mother_lightball_life_time = 100;
        public static final int k_mother_lightball_shake_time = 5;
        public static final int k_mother_lightball_shake_off = 8;
        public static final int k_mother_tempt_blow_time = 40;
        /**
         * The blow speed is 512. The tempt blow time above it is 40.
         */
        public static final int k_mother_blow_speed = 512;

        /////////////////////////////////////////////////////////////
        // 花炮怪龙
        public static final int k_goldDragon_type_fireHead = 0;
        /**
         * The type values are 0, 1 and 3. Value 2 is not used by this group.
         */
        public static final int k_goldDragon_type_fireHeadFar = 1;
        public static final int k_goldDragon_type_boss = 3;
        /**
         * The near fire-head uses a 15 wait, a 10 shoot wait and a 1280 wait x velocity. The far
         * variant below uses a 30 shoot wait and 1024.
         */
        public static final int k_goldDragon_fh_waitTime = 15;
        public static final int k_goldDragon_fh_shootWaitTime = 10;
        public static final int k_goldDragon_fh_wait_vx = 1280;
        public static final int k_goldDragon_fh_wait_vy = -2048;
        public static final int k_goldDragon_fh_shoot_vx = 1792;
        public static final int k_goldDragon_fh_wait_leave_time = 25;
        /**
         * The dragon ball's life time is 50. Its shake time of 5 and shake offset of 8 match the
         * mother's lightball.
         */
        public static final int k_goldDragonball_life_time = 50;
        public static final int k_goldDragonball_shake_time = 5;
        public static final int k_goldDragonball_shake_off = 8;
        public static final int k_goldDragonball_attack_point = 5;
        /**
         * The flame's life time is 5 and its attack point is 2.
         */
        public static final int k_goldDragonball_flame_life_time = 5;
        public static final int k_goldDragonball_flame_attack_point = 2;
        /**
         * The flame's random x range runs from 5 to 40. Its y maximum is 12.
         */
        public static final int k_goldDragonball_flame_random_minx = 5;
        public static final int k_goldDragonball_flame_random_maxx = 40;
        public static final int k_goldDragonball_flame_random_maxy = 12;
        /**
         * The near ball's x velocity range runs from 0 to 1536, with a y velocity of 3072.
         */
        public static final int k_goldDragonball_vx_min = 0;
        public static final int k_goldDragonball_vx_max = 1536;
        public static final int k_goldDragonball_vy = 3072;

        // far
        public static final int k_goldDragon_fhf_waitTime = 15;
        /**
         * The far variant's shoot wait of 30 is three times the near variant's 10.
         */
        public static final int k_goldDragon_fhf_shootWaitTime = 30;
        public static final int k_goldDragon_fhf_wait_vx = 1024;
        public static final int k_goldDragon_fhf_wait_vy = -2048;
        public static final int k_goldDragon_fhf_shoot_vx = 1024;
        public static final int k_goldDragon_fhf_wait_leave_time = 25;
        /**
         * The far ball's x range runs from 512 to 2048. Its y velocity of 1280 is below the near
         * ball's 3072.
         */
        public static final int k_goldDragonball_far_vx_min = 512;
        public static final int k_goldDragonball_far_vx_max = 2048;
        public static final int k_goldDragonball_far_vy = 1280;

        // boss paw
        public static final int k_goldDragon_paw_waitTime = 20;
        // boss
        public static final int k_goldDragon_boss_invincible_time = 8;
        /**
         * The boss wait times are 20 for shoot, 10 for big shoot and 30 for fly shoot. The
         * invincible time above is 8.
         */
        public static final int k_goldDragon_boss_shoot_waitTime = 20;
        public static final int k_goldDragon_boss_bigshoot_waitTime = 10;
        public static final int k_goldDragon_boss_flyshoot_waitTime = 30;
        /**
         * The big-shoot ball's x range runs from 2048 to 6400.
         */
        public static final int k_goldDragonBossBS_ball_vx_min = 2048;
        public static final int k_goldDragonBossBS_ball_vx_max = 6400;
        /**
         * The big-shoot indicator offset is (60, -70). The balance indication is at (0, -70), with
         * the same y.
         */
        public static final int k_goldDragonBossBS_indicator_offsetx = 60;
        public static final int k_goldDragonBossBS_indicator_offsety = -70;
        /**
         * The ride-to-balance and balance-to-throw waits are both 20.
         */
        public static final int k_goldDragon_boss_rideTobalance_waitTime = 20;
        public static final int k_goldDragon_boss_balanceTothrow_waitTime = 20;
        /**
         * The balance maximum count is 3. The balance move uses a frame value of 10 and a y
         * velocity of 2560.
         */
        public static final int k_goldDragon_boss_balance_maxCount = 3;
        public static final int k_goldDragon_boss_balance_move_frame = 10;
        public static final int k_goldDragon_boss_balance_move_vy = 2560;
        public static final int k_goldDragon_boss_balance_indication_offsetX = 0;
        public static final int k_goldDragon_boss_balance_indication_offsetY = -70;
        /**
         * The hero throw y velocity of -5632 is negative, while the y acceleration of 256 on the
         * next line is positive.
         */
        public static final int k_goldDragon_boss_throw_hero_vy = -5632;
        public static final int k_goldDragon_boss_throw_hero_ay = 256;
        /**
         * The boss throw attack of 5 is listed beside the throw values.
         */
        public static final int k_goldDragon_boss_throw_attack = 5;

        ////////////////////////////////////////////////////////////////////
        // 炮台......
        public static final int k_mangonel_min_disx_to_shoot = 20;
        /**
         * The mangonel attack of 40 is far above the other attack points in this class, which are
         * at most 10. Its minimum x distance to shoot is 20.
         */
        public static final int k_mangonel_attack = 40;

        ////////////////////////////////////////////////////////////////////
        // 水晶吸收法术(for enemy)
        public static final int k_crystal_alive_time = 50;
        /**
         * The crystal's x range runs from 512 to 1792 and its y range from 5120 to 8960. The alive
         * time is 50.
         */
        public static final int k_crystal_vx_min = 512;
        public static final int k_crystal_vx_max = 1792;
        public static final int k_crystal_vy_min = 5120;
        public static final int k_crystal_vy_max = 8960;
        /**
         * The crystal's y acceleration is 1536. The minimum y velocity to stop is 768, exactly
         * half of it.
         */
        public static final int k_crystal_ay = 1536;
        public static final int k_crystal_min_vy_to_stop = 768;
        /**
         * The maximum jump-out number is 6, or 10 when counted by dx.
         */
        public static final int k_crystal_max_jumpout_num = 6;
        public static final int k_crystal_max_jumpout_num_by_dx = 10;
        /**
         * The enemy throw-fly attack and the bomb attack are both 10. The bomb body fire wait is
         * 50.
         */
        public static final int k_enemy_throw_fly_attack = 10;
        public static final int k_bomb_attack = 10;
        public static final int k_bomb_body_fire_waitTime = 50;

        ////////////////////////////////////////////////////////////////////
        // 敌人得分....
        public static final int k_enemyNormalKilledAddScore = 50;
        /**
         * The normal kill score is 50. The boss additional score is 150 and the violent-kill
         * additional score is 50.
         */
        public static final int k_enemyBossKilledAdditionalScore = 150;
        public static final int k_enemyViolentlyKilledAdditionalScore = 50;

        ////////////////////////////////////////////////////////////////////
        // 链球升降机
        public static final int k_chainBallElevatorRiseSpeed = -768;
        /**
         * The rise speed of -768 is negative, while the fall speed of 256 is positive. The rise
         * time is 3.
         */
        public static final int k_chainBallElevatorRiseTime = 3;
        public static final int k_chainBallElevatorFallSpeed = 256;
        /**
         * The elevator chain size is 8, its wait time 25 and its minimum rope length 20.
         */
        public static final int k_chainBallElevatorChainSize = 8;
        public static final int k_chainBallElevatorWaitTime = 25;
        public static final int k_chainBallElevatorRopeLengthMin = 20;
        /**
         * The angular acceleration and the angular speed plus are both 85.
         */
        public static final int k_chainBallAngularAcceleration = 85;
        public static final int k_chainBallAngularSpeedPlus = 85;
        public static final int k_chainBallSwingChainSize = 26;
        /**
         * The swing chain size is 26 and the ball radius is 34.
         */
        public static final int k_chainBallRadius = 34;
        public static final int k_chainBallShakeTime = 5;
        /**
         * The chain ball's shake time of 5 and shake offset of 4 are repeated by the switch
         * constants below.
         */
        public static final int k_chainBallShakeOff = 4;
        // switch
        public static final int k_switchShakeTime = 5;
        /**
         * These equal the chain ball's shake time of 5 and shake offset of 4, but they are
         * separate constants.
         */
        public static final int k_switchShakeOff = 4;

        ////////////////////////////
        //接口脸
        public static final int k_interfaceFaceWidth = 45;
        /**
         * 120 >> 1 is 60. The width given just above is 45.
         */
        public static final int k_interfaceFaceHeight = 120 >> 1;

        ////////////////////////////
}
