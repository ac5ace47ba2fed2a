/**
 * Holds named integer codes for a game's actors. For each actor group there is a run of int action
 * IDs, and some groups also have short frame IDs. Every member is a public static final primitive
 * set from a literal, so each one is a compile-time constant that javac copies into any class that
 * reads it. Changing a value here reaches other classes only after they are recompiled. Action IDs
 * under each group heading start at 0 and rise by one, so the same number appears in many groups
 * and means something only together with its group. Frame IDs form a separate numbering whose
 * values often skip and do not follow the suffix in the name.
 */
public class DActionID {
	
	// Beowulf's action IDs
	static public final int beowulf_wait						= 0;
	/**
	 * Beowulf action codes run from 0 through 150, and every value in between is used exactly
	 * once, so the group holds 151 codes. Nothing renumbers them automatically. Inserting an
	 * action in the middle means editing every later literal by hand and then rebuilding each
	 * class that uses them, because the values are inlined at compile time.
	 */
	static public final int beowulf_spuat_down					= 1;
	static public final int beowulf_spuat						= 2;
	static public final int beowulf_spuat_up					= 3;
	static public final int beowulf_moving						= 4;
	static public final int beowulf_move_stop					= 5;
	static public final int beowulf_jump_start					= 6;
	static public final int beowulf_vehicle_jump				= 7;
	/**
	 * Nothing in this class links the jump codes 6 to 9 into a sequence; they are four independent
	 * numbers that happen to sit side by side. Any move from jump_start to jumping to jump_end is
	 * decided wherever these values are read, not here.
	 */
	static public final int beowulf_jumping						= 8;
	static public final int beowulf_jump_end					= 9;
	static public final int beowulf_jump_attack					= 10;
	static public final int beowulf_spuat_move					= 11;
	static public final int beowulf_spuat_attack				= 12;
	static public final int beowulf_hang						= 13;
	static public final int beowulf_hang_1						= 14;
	static public final int beowulf_climb						= 15;
	static public final int beowulf_back_climb_start			= 16;
	static public final int beowulf_back_climb_stop				= 17;
	static public final int beowulf_back_climbing				= 18;
	static public final int beowulf_back_climb_end				= 19;
	static public final int beowulf_slide_begin					= 20;
	static public final int beowulf_sliding						= 21;
	/**
	 * The suffix does not give the order of the values. l_attack_5 is 22, and l_attack_1 through
	 * l_attack_3 follow as 23 to 25. No formula over the suffix yields these codes, so each name
	 * has to be read from its own literal.
	 */
	static public final int beowulf_l_attack_5					= 22;
	static public final int beowulf_l_attack_1					= 23;
	static public final int beowulf_l_attack_2					= 24;
	static public final int beowulf_l_attack_3					= 25;
	/**
	 * Unlike the l_attack run above, h_attack_1 through h_attack_4 are in suffix order at 26 to
	 * 29, so h_attack_n equals 25 + n. For example, h_attack_3 is 25 + 3 = 28. That relation holds
	 * only while these four literals stay as written.
	 */
	static public final int beowulf_h_attack_1					= 26;
	static public final int beowulf_h_attack_2					= 27;
	static public final int beowulf_h_attack_3					= 28;
	static public final int beowulf_h_attack_4					= 29;
	static public final int beowulf_s_attack					= 30;
	static public final int beowulf_throw_1_prepare				= 31;
	static public final int beowulf_throw_1						= 32;
	static public final int beowulf_throw_2_prepare				= 33;
	static public final int beowulf_throw_2						= 34;
	static public final int beowulf_flick						= 35;
	static public final int beowulf_hurt						= 36;
	static public final int beowulf_knock_down					= 37;
	static public final int beowulf_o							= 38;
	static public final int beowulf_o1							= 39;
	static public final int beowulf_o2							= 40;
	static public final int beowulf_squat_attack_2				= 41;
	static public final int beowulf_squat_hurt					= 42;
	static public final int beowulf_4							= 43;
	static public final int beowulf_moving_2					= 44;
	static public final int beowulf_wait_2						= 45;
	static public final int beowulf_win							= 46;
	/**
	 * This second start code is 47, far from beowulf_back_climb_start at 16. The two are different
	 * values, so a comparison against one never matches the other.
	 */
	static public final int beowulf_back_climb_start2			= 47;
	static public final int beowulf_back_climb_attack			= 48;
	static public final int beowulf_r							= 49;
	static public final int beowulf_raising						= 50;
	static public final int beowulf_raise_start					= 51;
	static public final int beowulf_raising_end					= 52;
	static public final int beowulf_slide_skew					= 53;
	static public final int beowulf_slide_jumpready				= 54;
	
	/**
	 * The codes from 55 to 63 share words with the separate HO_Stele group further down, but that
	 * group restarts at 0. For example, beowulf_HO_Stele_Attack is 60 while HO_Stele_attack is 5,
	 * so values cannot be carried from one group to the other.
	 */
	static public final int beowulf_HO_Prepare					= 55;
	static public final int beowulf_HO_Pulling					= 56;
	static public final int beowulf_HO_Stele_Setup				= 57;
	static public final int beowulf_HO_Stele_Moving				= 58;
	static public final int beowulf_HO_Stele_Wait				= 59;
	static public final int beowulf_HO_Stele_Attack				= 60;
	static public final int beowulf_HO_Stele_Attack_2			= 61;
	static public final int beowulf_HO_Stele_hurt				= 62;
	static public final int beowulf_HO_Stele_dead				= 63;
	
	/**
	 * The stick codes form two parallel runs of four: 64 to 67 for the v names and 68 to 71 for
	 * the h names. Each h code is its v counterpart plus 4; for example, stick_h_jump is 67 + 4 =
	 * 71.
	 */
	static public final int beowulf_stick_v 					= 64;
	static public final int beowulf_stick_v_hold 				= 65;
	static public final int beowulf_stick_v_jump_prepare 		= 66;
	static public final int beowulf_stick_v_jump 				= 67;
	static public final int beowulf_stick_h 					= 68;
	static public final int beowulf_stick_h_hold 				= 69;
	static public final int beowulf_stick_h_jump_prepare 		= 70;
	static public final int beowulf_stick_h_jump 				= 71;
	
	/**
	 * The ceiling codes 72 to 74 share words with HO_Stele_ceiling_wait, HO_Stele_ceiling_hold and
	 * HO_Stele_ceiling_throw, which are 8 to 10. The difference happens to be 64 for each pair,
	 * but nothing in the class keeps that offset if either group is renumbered.
	 */
	static public final int beowulf_ceiling_prepare 			= 72;
	static public final int beowulf_ceiling_hold 				= 73;
	static public final int beowulf_ceiling_throw 				= 74;
			
	/**
	 * beowulf_grendel_ride_start (75) and beowulf_grendel_ride (76) are 60 above
	 * grendel_ride_start and grendel_ride (15 and 16). beowulf_grendel_smash_land (78), however,
	 * is only 59 above grendel_smash_land (19). So no single offset converts between the two
	 * groups.
	 */
	static public final int beowulf_grendel_ride_start 			= 75;
	static public final int beowulf_grendel_ride 				= 76;
	static public final int beowulf_grendel_ride_attack 		= 77;
	static public final int beowulf_grendel_smash_land 			= 78;

	/**
	 * The narrow codes fill 79 to 96 without a gap, but beowulf_narrow_two_jump_h was given 106,
	 * after the fall-kill codes. A range test over 79 to 96 alone would therefore not include it.
	 */
	static public final int beowulf_narrow_climb_wait 			= 79;
	static public final int beowulf_narrow_climb_move1 			= 80;
	static public final int beowulf_narrow_climb_move2 			= 81;
	static public final int beowulf_narrow_climb_jump 			= 82;
	static public final int beowulf_narrow_climb_land 			= 83;	
	static public final int beowulf_narrow_climb2walk 			= 84;
	static public final int beowulf_narrow_walk_wait 			= 85;	
	static public final int beowulf_narrow_walk_move 			= 86;	
	static public final int beowulf_narrow_walk_move2 			= 87;	
	
	/**
	 * The rotate, rotateback, two_hold and two_step names keep the narrow count going from 88
	 * onward. The blank line above them splits nothing in the numbering.
	 */
	static public final int beowulf_narrow_climb_rotate 		= 88;
	static public final int beowulf_narrow_climb_rotateback 	= 89;
	static public final int beowulf_narrow_two_hold 			= 90;
	static public final int beowulf_narrow_two_hold2step 		= 91;
	static public final int beowulf_narrow_walk_rotate 			= 92;
	static public final int beowulf_narrow_walk_rotateback 		= 93;
	static public final int beowulf_narrow_two_step 			= 94;
	static public final int beowulf_narrow_two_jump_ready 		= 95;
	static public final int beowulf_narrow_two_jump 			= 96;	
	static public final int beowulf_swing						= 97;
	static public final int beowulf_fly_start					= 98;
	static public final int beowulf_flying						= 99;
	static public final int beowulf_flying_protect				= 100;
	static public final int beowulf_land						= 101;
	/**
	 * The fall-kill codes 102 to 105 match Werewolf_fallkill_catch through
	 * Werewolf_fallkill_finalhit (15 to 18) by name, and each is 87 higher. The Werewolf group has
	 * a fifth code, Werewolf_fallkill_dead at 19, with no Beowulf entry of that name.
	 */
	static public final int beowulf_fallkill_catch				= 102;
	static public final int beowulf_fallkill_wait				= 103;
	static public final int beowulf_fallkill_hit				= 104;
	static public final int beowulf_fallkill_finalhit			= 105;
	/**
	 * At 106 this narrow code sits between the fall-kill block and the push codes, apart from the
	 * other narrow codes, which end at 96.
	 */
	static public final int beowulf_narrow_two_jump_h 			= 106;
	/**
	 * The push codes take 107 to 109 and pull takes 110. Each is a separate value, so the slow and
	 * fast variants are told apart only by the number read back.
	 */
	static public final int beowulf_push_slow					= 107;
	static public final int beowulf_push_fast					= 108;
	static public final int beowulf_push_wait					= 109;
	static public final int beowulf_pull						= 110;
	/**
	 * The serpent ride codes 111 to 118 and the tongue codes 120 and 121 share words with
	 * serpent_head2 codes such as resist (12), pushaway (14), tongue_struggle (23) and tongue_ok
	 * (24). They do not share numbers with them; the two groups are counted independently.
	 */
	static public final int beowulf_serpent_resist				= 111;
	static public final int beowulf_serpent_pushaway			= 112;
	static public final int beowulf_serpent_ride_wait			= 113;
	static public final int beowulf_serpent_ride_attack			= 114;
	static public final int beowulf_serpent_ride_balance		= 115;
	static public final int beowulf_serpent_ride_fall			= 116;
	static public final int beowulf_serpent_blowed				= 117;
	static public final int beowulf_serpent_colide				= 118;
	static public final int beowulf_kick_ball					= 119;
	static public final int beowulf_sperpent_tongue_struggle	= 120;

	static public final int beowulf_sperpent_tongue_ok			= 121;
	/**
	 * The smash codes 122 to 124 and roll at 125 continue the single Beowulf count after the
	 * tongue codes, with no break at the blank line before them.
	 */
	static public final int beowulf_smash_ready					= 122;
	static public final int beowulf_smash_fall					= 123;
	static public final int beowulf_smash_land					= 124;
	static public final int beowulf_roll						= 125;
	
	static public final int beowulf_haoyouken					= 126;
	
	/**
	 * The catch codes 127 to 133 are Beowulf's own numbering. The enemy groups count their catch
	 * codes separately: Werewolf_catch_start is 20, Skeleton_catch_start is 11 and
	 * Frisian_catch_start is 6. So 127 cannot stand in for any of them.
	 */
	static public final int beowulf_catch_start					= 127;	
	static public final int beowulf_catch_hold					= 128;
	static public final int beowulf_catch_5_attack				= 129;
	static public final int beowulf_catch_tear					= 130;
	static public final int beowulf_catch_5_throw				= 131;
	static public final int beowulf_catch_front_attack			= 132;
	static public final int beowulf_catch_back_attack			= 133;

	/**
	 * beowulf_die_air_fall (134) and beowulf_dead (135) are adjacent but distinct. A test for one
	 * state does not cover the other.
	 */
	static public final int beowulf_die_air_fall				= 134;
	static public final int beowulf_dead						= 135;	
	/**
	 * Java identifiers are case sensitive, so these capital-B names at 136 to 140 are separate
	 * constants from the lower-case back_climb codes at 16 to 19, 47 and 48.
	 */
	static public final int beowulf_Back_climb_upattack	 		= 136;
	static public final int beowulf_Back_climb_downattack 		= 137;	
	static public final int beowulf_Back_climb_catch_start		= 138;
	static public final int beowulf_Back_climb_catch_hold		= 139;
	static public final int beowulf_Back_climb_catch_attack	    = 140;

	/**
	 * The dragon ride codes 141 to 144 share words with gold_dragon_ride_wait (12) and
	 * gold_dragon_ride_balance (14) but are numbered on their own.
	 */
	static public final int beowulf_dragon_ride_wait			= 141;
	static public final int beowulf_dragon_ride_attack			= 142;
	static public final int beowulf_dragon_ride_balance			= 143;
	static public final int beowulf_dragon_ride_thrown			= 144;

	
	static public final int beowulf_fall						= 145;	
	static public final int beowulf_shoot_ball					= 146;	
	
	/**
	 * These two trailer codes, 147 and 148, are ordinary members of the contiguous Beowulf run.
	 * Their values carry no marker that sets them apart from gameplay codes.
	 */
	static public final int beowulf_For_Trailer_dead			= 147;	
	static public final int beowulf_For_Trailer_dead2			= 148;
	
	static public final int beowulf_throw_axe_prepare			= 149;
	/**
	 * At 150 this is the highest Beowulf action code. An action appended after it would take 151
	 * and keep the run free of gaps.
	 */
	static public final int beowulf_throw_axe_end				= 150;

	// Frame IDs
	static public final short Frame_ID_beowulf_qf01 = 322;
	/**
	 * Frame IDs are declared short rather than int. Every frame literal in the class fits the
	 * short range, the largest being 590, and a short widens to int without a cast. Beowulf frame
	 * IDs begin at 322 rather than 0 and have no numeric link to the Beowulf action codes above.
	 */
	static public final short Frame_ID_beowulf_qf012 = 323;
	static public final short Frame_ID_beowulf_qf0123 = 324;
	static public final short Frame_ID_beowulf_qf02 = 325;
	static public final short Frame_ID_beowulf_qf03 = 326;
	static public final short Frame_ID_beowulf_qf04 = 327;
	static public final short Frame_ID_beowulf_qf05 = 328;
	/**
	 * Values follow declaration order, not suffix. qf09 is 329, placed between qf05 (328) and qf06
	 * (330), so qf06 through qf08 are higher than qf09 even though their suffixes are lower.
	 */
	static public final short Frame_ID_beowulf_qf09 = 329;
	static public final short Frame_ID_beowulf_qf06 = 330;
	static public final short Frame_ID_beowulf_qf07 = 331;
	static public final short Frame_ID_beowulf_qf08 = 332;
	static public final short Frame_ID_beowulf_qt01 = 333;
	static public final short Frame_ID_beowulf_qt02 = 334;
	static public final short Frame_ID_beowulf_qt03 = 335;
	static public final short Frame_ID_beowulf_qt04 = 336;
	/**
	 * The same ordering applies here: qt08 is 337, placed between qt04 (336) and qt05 (338). The
	 * qt names are therefore not in suffix order either.
	 */
	static public final short Frame_ID_beowulf_qt08 = 337;
	static public final short Frame_ID_beowulf_qt05 = 338;
	static public final short Frame_ID_beowulf_qt06 = 339;
	/**
	 * The longer suffixes on qt064532 and qt0645323 are just the next values, 340 and 341. Their
	 * digits do not encode the number.
	 */
	static public final short Frame_ID_beowulf_qt064532 = 340;
	static public final short Frame_ID_beowulf_qt0645323 = 341;
	static public final short Frame_ID_beowulf_qt07 = 342;
	static public final short Frame_ID_beowulf_qt09 = 343;
	
	/**
	 * The values jump from qt09 at 343 to 363 here, so no constant in this class has a value from
	 * 344 to 362. Beowulf frames also skip 379–390, 395–405, 408–419, 447–455, 488–499, 503–504,
	 * 516–520, 524–535 and 537–572.
	 */
	static public final short Frame_ID_beowulf_zhua021 = 363;
	static public final short Frame_ID_beowulf_zhua03 = 364;
	static public final short Frame_ID_beowulf_zhua04 = 365;
	static public final short Frame_ID_beowulf_zhua05 = 366;
	static public final short Frame_ID_beowulf_zhua06 = 367;
	/**
	 * zhua072 through zhua102 (368 to 371) come before zhua07 through zhua10 (372 to 375). A third
	 * set, zhua07a through zhua10a, sits at 573 to 576. The three similarly named sets have
	 * unrelated values.
	 */
	static public final short Frame_ID_beowulf_zhua072 = 368;
	static public final short Frame_ID_beowulf_zhua082 = 369;
	static public final short Frame_ID_beowulf_zhua092 = 370;
	static public final short Frame_ID_beowulf_zhua102 = 371;
	static public final short Frame_ID_beowulf_zhua07 = 372;
	static public final short Frame_ID_beowulf_zhua08 = 373;
	static public final short Frame_ID_beowulf_zhua09 = 374;
	static public final short Frame_ID_beowulf_zhua10 = 375;
	static public final short Frame_ID_beowulf_ci01 = 376;
	static public final short Frame_ID_beowulf_ci02 = 377;
	static public final short Frame_ID_beowulf_ci03 = 378;
	static public final short Frame_ID_beowulf_q01 = 391;
	static public final short Frame_ID_beowulf_q02 = 392;
	static public final short Frame_ID_beowulf_q03 = 393;
	static public final short Frame_ID_beowulf_q04 = 394;
	static public final short Frame_ID_beowulf_sszdd01 = 406;
	static public final short Frame_ID_beowulf_sszdd02 = 407;
	static public final short Frame_ID_beowulf_dang01 = 420;
	static public final short Frame_ID_beowulf_dang02 = 421;
	static public final short Frame_ID_beowulf_dang03 = 422;
	/**
	 * Extra zeros in a suffix do not sort numerically. dang03, dang003 and dang0003 are 422, 423
	 * and 424, yet dang0004 (426) comes before dang004 (429), with dang05 and dang005 between
	 * them.
	 */
	static public final short Frame_ID_beowulf_dang003 = 423;
	static public final short Frame_ID_beowulf_dang0003 = 424;
	static public final short Frame_ID_beowulf_dang04 = 425;
	static public final short Frame_ID_beowulf_dang0004 = 426;
	static public final short Frame_ID_beowulf_dang05 = 427;
	static public final short Frame_ID_beowulf_dang005 = 428;
	static public final short Frame_ID_beowulf_dang004 = 429;
	static public final short Frame_ID_beowulf_dang06 = 430;
	static public final short Frame_ID_beowulf_dang07 = 431;
	static public final short Frame_ID_beowulf_dang08 = 432;
	static public final short Frame_ID_beowulf_dang09 = 433;
	static public final short Frame_ID_beowulf_dang009 = 434;
	static public final short Frame_ID_beowulf_dang0091 = 435;
	static public final short Frame_ID_beowulf_dang10 = 436;
	static public final short Frame_ID_beowulf_dang11 = 437;
	static public final short Frame_ID_beowulf_dang12 = 438;
	static public final short Frame_ID_beowulf_dang13 = 439;
	static public final short Frame_ID_beowulf_dang14 = 440;
	static public final short Frame_ID_beowulf_dang15 = 441;
	static public final short Frame_ID_beowulf_dang16 = 442;
	static public final short Frame_ID_beowulf_dang17 = 443;
	static public final short Frame_ID_beowulf_dang18 = 444;
	static public final short Frame_ID_beowulf_dang19 = 445;
	static public final short Frame_ID_beowulf_dang20 = 446;
	static public final short Frame_ID_beowulf_szz01 = 456;
	static public final short Frame_ID_beowulf_szz02 = 457;
	static public final short Frame_ID_beowulf_szz03 = 458;
	static public final short Frame_ID_beowulf_szz041 = 459;
	static public final short Frame_ID_beowulf_szz051 = 460;
	/**
	 * szzs041 and szzs051 (466 and 467) follow szzs05. The szzs names then pause for the three jzb
	 * frames at 468 to 470.
	 */
	static public final short Frame_ID_beowulf_szzs01 = 461;
	static public final short Frame_ID_beowulf_szzs02 = 462;
	static public final short Frame_ID_beowulf_szzs03 = 463;
	static public final short Frame_ID_beowulf_szzs04 = 464;
	static public final short Frame_ID_beowulf_szzs05 = 465;
	static public final short Frame_ID_beowulf_szzs041 = 466;
	static public final short Frame_ID_beowulf_szzs051 = 467;
	static public final short Frame_ID_beowulf_jzb01 = 468;
	static public final short Frame_ID_beowulf_jzb02 = 469;
	static public final short Frame_ID_beowulf_jzb03 = 470;
	/**
	 * szzs06 through szzs08 pick the szzs names back up at 471 to 473, after the jzb frames have
	 * taken 468 to 470.
	 */
	static public final short Frame_ID_beowulf_szzs06 = 471;
	static public final short Frame_ID_beowulf_szzs07 = 472;
	static public final short Frame_ID_beowulf_szzs08 = 473;
	static public final short Frame_ID_beowulf_tbt01 = 474;
	static public final short Frame_ID_beowulf_tbt02 = 475;
	static public final short Frame_ID_beowulf_tbt03 = 476;
	/**
	 * The fxd frames cover 477 to 487. The sub-suffixed names fxd0111, fxd051, fxd061 and fxd062
	 * each take the next value after their base name.
	 */
	static public final short Frame_ID_beowulf_fxd01 = 477;
	static public final short Frame_ID_beowulf_fxd0111 = 478;
	static public final short Frame_ID_beowulf_fxd02 = 479;
	static public final short Frame_ID_beowulf_fxd03 = 480;
	static public final short Frame_ID_beowulf_fxd04 = 481;
	static public final short Frame_ID_beowulf_fxd05 = 482;
	static public final short Frame_ID_beowulf_fxd051 = 483;
	static public final short Frame_ID_beowulf_fxd06 = 484;
	static public final short Frame_ID_beowulf_fxd061 = 485;
	static public final short Frame_ID_beowulf_fxd062 = 486;
	static public final short Frame_ID_beowulf_fxd07 = 487;
	static public final short Frame_ID_beowulf_tlt01 = 500;
	static public final short Frame_ID_beowulf_tlt02 = 501;
	static public final short Frame_ID_beowulf_tlt03 = 502;
	static public final short Frame_ID_beowulf_ci0111 = 505;
	static public final short Frame_ID_beowulf_ci0112 = 506;
	/**
	 * The l frames run backwards: l06 is 507 and l01 is 512. Within this set, a higher suffix
	 * means a lower value, so l_n = 513 − n.
	 */
	static public final short Frame_ID_beowulf_l06 = 507;
	static public final short Frame_ID_beowulf_l05 = 508;
	static public final short Frame_ID_beowulf_l04 = 509;
	static public final short Frame_ID_beowulf_l03 = 510;
	static public final short Frame_ID_beowulf_l02 = 511;
	static public final short Frame_ID_beowulf_l01 = 512;
	static public final short Frame_ID_beowulf_td01 = 513;
	static public final short Frame_ID_beowulf_td02 = 514;
	static public final short Frame_ID_beowulf_td03 = 515;
	static public final short Frame_ID_beowulf_t000 = 521;
	static public final short Frame_ID_beowulf_t001 = 522;
	static public final short Frame_ID_beowulf_t002 = 523;		
	/**
	 * This frame stands alone at 536, with gaps on both sides: 524 to 535 below it and 537 to 572
	 * above it.
	 */
	static public final short Frame_ID_beowulf_jump_out_crystal = 536;
	static public final short Frame_ID_beowulf_zhua07a = 573;
	static public final short Frame_ID_beowulf_zhua08a = 574;
	static public final short Frame_ID_beowulf_zhua09a = 575;
	static public final short Frame_ID_beowulf_zhua10a = 576;
	static public final short Frame_ID_beowulf_zhuaixia01 = 577;
	static public final short Frame_ID_beowulf_zhuaixia02 = 578;
	static public final short Frame_ID_beowulf_zhuaixia03 = 579;
	static public final short Frame_ID_beowulf_zhuaixia04 = 580;
	static public final short Frame_ID_beowulf_zhuaixia05 = 581;
	static public final short Frame_ID_beowulf_zhuaixia06 = 582;
	static public final short Frame_ID_beowulf_zhuaixia07 = 583;
	static public final short Frame_ID_beowulf_zhuaixia08 = 584;
	static public final short Frame_ID_beowulf_zhuaixia09 = 585;
	static public final short Frame_ID_beowulf_zhuaixia10 = 586;
	
	/**
	 * No zhuaixia11 is declared. zhuaixia12 takes 587, right after zhuaixia10 at 586, so the
	 * values stay consecutive through 590 even though the suffix skips one.
	 */
	static public final short Frame_ID_beowulf_zhuaixia12 = 587;
	static public final short Frame_ID_beowulf_zhuaixia13 = 588;
	static public final short Frame_ID_beowulf_zhuaixia14 = 589;
	static public final short Frame_ID_beowulf_zhuaixia15 = 590;
	
	// TrailerCamera's action IDs
	static public final int TrailerCamera_camera = 0;
	/**
	 * The TrailerCamera codes 0 to 7 restart at 0, so TrailerCamera_camera equals beowulf_wait and
	 * Werewolf_wait. Since all three are constant expressions, using two of them as case labels in
	 * one switch fails to compile as a duplicate label.
	 */
	static public final int TrailerCamera_scene_opening = 1;
	static public final int TrailerCamera_scene_closing = 2;
	static public final int TrailerCamera_wide_screen = 3;
	static public final int TrailerCamera_wide_screen_shaking_x = 4;
	static public final int TrailerCamera_wide_screen_shaking_y = 5;
	static public final int TrailerCamera_original_camera = 6;
	static public final int TrailerCamera_full_screen = 7;
	
	// Werewolf's action IDs
	static public final int Werewolf_wait              =   0;
	/**
	 * Werewolf codes run 0 through 41 with no gaps, 42 values in all. The blank lines inside the
	 * group split nothing; the back_climb codes 28 to 38 and the jump codes 39 to 41 simply
	 * continue the count.
	 */
	static public final int Werewolf_not_attack        =   1;
	static public final int Werewolf_move              =   2;
	static public final int Werewolf_l_attack          =   3;
	static public final int Werewolf_hurt              =   4;
	static public final int Werewolf_hang              =   5;
	static public final int Werewolf_be_kicked         =   6;
	/**
	 * Werewolf_dead (7) and Werewolf_death (8) are two separate codes one apart. A check against
	 * one never matches the other.
	 */
	static public final int Werewolf_dead              =   7;
	static public final int Werewolf_death             =   8;
	static public final int Werewolf_eating            =   9;
	static public final int Werewolf_stand_up          =  10;
	static public final int Werewolf_slope_1           =  11;
	static public final int Werewolf_l_attack_2        =  12;
	static public final int Werewolf_jumping           =  13;
	static public final int Werewolf_fei               =  14;
	static public final int Werewolf_fallkill_catch	   =  15;
	static public final int Werewolf_fallkill_wait	   =  16;
	static public final int Werewolf_fallkill_hit	   =  17;
	static public final int Werewolf_fallkill_finalhit =  18;
	static public final int Werewolf_fallkill_dead	   =  19;
	/**
	 * The Werewolf catch codes 20 to 27 are numbered inside this group only. They share no values
	 * with the Beowulf catch codes 127 to 133.
	 */
	static public final int Werewolf_catch_start	   =  20;
	static public final int Werewolf_catch_hold		   =  21;
	static public final int Werewolf_catch_back_attacked =  22;
	static public final int Werewolf_catch_front_attacked=  23;
	static public final int Werewolf_catch_throw_fly	 =  24;
	static public final int Werewolf_catch_throw_land	 =  25;
	static public final int Werewolf_catch_5_attacked	 =  26;
	static public final int Werewolf_catch_teared		 =  27;
	
	static public final int Werewolf_back_climb_wait	 =  28;
	static public final int Werewolf_Back_climbing	     =  29;
	static public final int Werewolf_back_climb_attack   =  30;
	static public final int Werewolf_back_climb_hurt 	 =  31;
	static public final int Werewolf_back_climb_die_fall =  32;
	static public final int Werewolf_back_climb_up_die_fall = 33;
	
	static public final int Werewolf_back_climb_down_die_fall	= 34;
	static public final int Werewolf_back_climb_catch_start	 	= 35;
	static public final int Werewolf_back_climb_catch_hold 	 	= 36;
	static public final int Werewolf_back_climb_catch_attacked	= 37;
	static public final int Werewolf_back_climb_catch_die 		= 38;
	
	static public final int Werewolf_jump_ready					= 39;
	static public final int Werewolf_jump_attack				= 40;
	/**
	 * At 41 this is the last Werewolf action code. Appending another would take 42.
	 */
	static public final int Werewolf_jump_no_use				= 41;

	// Frame IDs
	static public final short Frame_ID_Werewolf_1         =  0;
	/**
	 * The first Werewolf frame names are one above their values: Frame_ID_Werewolf_1 is 0 and
	 * Frame_ID_Werewolf_7 is 6. So Frame_ID_Werewolf_n equals n − 1 for n from 1 to 7.
	 */
	static public final short Frame_ID_Werewolf_2         =  1;
	static public final short Frame_ID_Werewolf_3         =  2;
	static public final short Frame_ID_Werewolf_4         =  3;
	static public final short Frame_ID_Werewolf_5         =  4;
	static public final short Frame_ID_Werewolf_6         =  5;
	static public final short Frame_ID_Werewolf_7         =  6;
	
	
	/**
	 * The names jump from 7 to 21 while the values jump from 6 to 34, so 7 to 33 are undeclared.
	 * In this run Frame_ID_Werewolf_n equals n + 13; for example, 21 + 13 = 34 and 27 + 13 = 40.
	 */
	static public final short Frame_ID_Werewolf_21        = 34;
	static public final short Frame_ID_Werewolf_22        = 35;
	static public final short Frame_ID_Werewolf_23        = 36;
	static public final short Frame_ID_Werewolf_24        = 37;
	static public final short Frame_ID_Werewolf_25        = 38;
	static public final short Frame_ID_Werewolf_26        = 39;
	static public final short Frame_ID_Werewolf_27        = 40;
	

	/**
	 * zd01 through zd04 equal 73 plus the suffix (74 to 77). No zd05 is declared, so zd06 is 78
	 * and the formula stops holding from there. zd111 at 84 falls between zd11 (83) and zd12 (85).
	 * Values 41 to 73 have no Werewolf frame constant.
	 */
	static public final short Frame_ID_Werewolf_zd01		=	74;
	static public final short Frame_ID_Werewolf_zd02		=	75;
	static public final short Frame_ID_Werewolf_zd03		=	76;
	static public final short Frame_ID_Werewolf_zd04		=	77;
	static public final short Frame_ID_Werewolf_zd06		= 	78;
	static public final short Frame_ID_Werewolf_zd07		= 	79;
	static public final short Frame_ID_Werewolf_zd08		=	80;
	static public final short Frame_ID_Werewolf_zd09		=	81;
	static public final short Frame_ID_Werewolf_zd10		=	82;
	static public final short Frame_ID_Werewolf_zd11		=	83;
	static public final short Frame_ID_Werewolf_zd111		=	84;
	static public final short Frame_ID_Werewolf_zd12		=	85;
	static public final short Frame_ID_Werewolf_zd13		=	86;
	
	// Eagle's action IDs
	static public final int Eagle_wait           =  0;
	/**
	 * Eagle codes take 0 to 7 and overlap every other group's low values, so they only have
	 * meaning where an Eagle code is expected.
	 */
	static public final int Eagle_fly            =  1;
	static public final int Eagle_patrol         =  2;
	static public final int Eagle_attack_ready   =  3;
	static public final int Eagle_attack         =  4;
	static public final int Eagle_hurt           =  5;
	static public final int Eagle_dead           =  6;
	static public final int Eagle_slope          =  7;
	
	// Decoration's action IDs
	static public final int Decoration_arrow_1        =  0;
	/**
	 * Decoration_arrow_1 through Decoration_arrow_5 take 0 to 4, so arrow_n is n − 1. The plain
	 * Decoration_1 through Decoration_6 then take 5 to 10, and Decoration_8 follows at 11; no
	 * Decoration_7 exists.
	 */
	static public final int Decoration_arrow_2        =  1;
	static public final int Decoration_arrow_3        =  2;
	static public final int Decoration_arrow_4        =  3;
	static public final int Decoration_arrow_5        =  4;
	static public final int Decoration_1              =  5;
	static public final int Decoration_2              =  6;
	static public final int Decoration_3              =  7;
	static public final int Decoration_4              =  8;
	static public final int Decoration_5              =  9;
	static public final int Decoration_6              = 10;
	static public final int Decoration_8              = 11;
	static public final int Decoration_0              = 12;
	static public final int Decoration_X              = 13;
	/**
	 * This action code is 14, while the frame constant with the same stem,
	 * Frame_ID_Decoration_blank, is 33. Action and frame IDs are separate number spaces, so
	 * neither value can be derived from the other.
	 */
	static public final int Decoration_blank          = 14;
	static public final int Decoration_hint1          = 15;
	static public final int Decoration_hint2          = 16;
	/**
	 * The _2 variants at 17 to 21 are not in suffix order. They run 5_2, 3_2, 4_2, 6_2 and then
	 * 1_2, so each must be taken from its own literal.
	 */
	static public final int Decoration_5_2            = 17;
	static public final int Decoration_3_2            = 18;
	static public final int Decoration_4_2         	  = 19;
	static public final int Decoration_6_2            = 20;
	static public final int Decoration_1_2            = 21;
	static public final int Decoration_kill_ball	  = 22;
	static public final int Decoration_well_hole	  = 23;
	static public final int Decoration_well_hole_h	  = 24;
	static public final int Decoration_press_1	  	  = 25;
	static public final int Decoration_a			  = 26;
	static public final int Decoration_press4	  = 27;
	static public final int Decoration_press6  = 28;
	
	// Frame IDs
	static public final short Frame_ID_Decoration_blank  = 33;

	// DecorationForeground's action IDs
	static public final int DecorationForeground_mud			 = 0;
	/**
	 * The three DecorationForeground codes take 0 to 2, reusing values that other groups give
	 * quite different names.
	 */
	static public final int DecorationForeground_mud_skeleton	 = 1;
	static public final int DecorationForeground_mud_skeleton_head	 = 2;
	
	// Objects' action IDs
	static public final int Objects_Door_still			=  0;
	/**
	 * Objects codes run 0 through 26 without gaps. Each object's states are adjacent; for example,
	 * the Door codes are 0 to 3 and the table codes are 9 to 11.
	 */
	static public final int Objects_Door_ash			=  1;
	static public final int Objects_Door_crash_right	=  2;
	static public final int Objects_Door_crash_left		=  3;
	static public final int Objects_Floor_still			=  4;
	static public final int Objects_Floor_nosafe_1		=  5;
	static public final int Objects_Floor_fall			=  6;
	static public final int Objects_Barrie_still		=  7;
	static public final int Objects_Barrie_crash		=  8;
	static public final int Objects_table_still			=  9;
	static public final int Objects_table_crash			= 10;
	static public final int Objects_table_ash			= 11;
	/**
	 * Objects_blank is action code 12, while Frame_ID_Objects_blank is frame 65. The shared stem
	 * does not mean a shared number.
	 */
	static public final int Objects_blank				= 12;
	static public final int Objects_falling_rock		= 13;
	static public final int Objects_Big_ball_still		= 14;
	static public final int Objects_Big_ball_rolling	= 15;
	static public final int Objects_falling_ash			= 16;
	static public final int Objects_wood_still			= 17;
	static public final int Objects_wood_unsteady		= 18;
	static public final int Objects_wood_falling		= 19;
	static public final int Objects_wood_up				= 20;
	static public final int Objects_obstacle_1_still	= 21;
	static public final int Objects_obstacle_1_die		= 22;
	static public final int Objects_obstacle_2_still	= 23;
	static public final int Objects_obstacle_2_die		= 24;
	/**
	 * The Barriex3 codes 25 and 26 are the last Objects values. They are separate from
	 * Barrie_still and Barrie_crash at 7 and 8.
	 */
	static public final int Objects_Barriex3_still		= 25;
	static public final int Objects_Barriex3_crash		= 26;
	
	// Frame IDs
	static public final short Frame_ID_Objects_blank = 65;
	
	// Vehicle's action IDs
	static public final int Vehicle_Car_still_left		= 0;
	/**
	 * Vehicle codes pair a still and a run state on each side: left is 0 and 1, right is 2 and 3.
	 * So on either side the run code is the still code plus 1. crash at 4 has no side.
	 */
	static public final int Vehicle_Car_run_left		= 1;
	static public final int Vehicle_Car_still_right		= 2;
	static public final int Vehicle_Car_run_right		= 3;
	static public final int Vehicle_Car_crash			= 4;
	
	// CameraControl's action IDs
	static public final int CameraControl_lock_left = 0;
	/**
	 * CameraControl codes 0 to 3 cover the four lock directions, one value each, with no combined
	 * value.
	 */
	static public final int CameraControl_lock_right = 1;
	static public final int CameraControl_lock_down = 2;
	static public final int CameraControl_lock_up = 3;
	
	// Generator's action IDs
	static public final int Generator_blank   =  0;

	// Slope's action IDs
	static public final int Slope_blank   =  0;
	
	// linker's action IDs
	static public final int linker_blank   		=  	0;
	/**
	 * The linker codes take 0 to 2. As with Generator, Slope and AutoMoveTrigger, blank is 0.
	 */
	static public final int linker_press_key 	= 	1;
	static public final int linker_switch_link  =	2;
	
	// AutoMoveTrigger's action IDs
	static public final int AutoMoveTrigger_blank   =  0;
	static public final int AutoMoveTrigger_move_alive   =  1;
	
	// EventTrigger's action IDs
	static public final int EventTrigger_blank   			=  0;
	/**
	 * EventTrigger codes run 0 through 9. checkpoint is 1, and the zone codes water_zone and
	 * sand_zone close the group at 8 and 9.
	 */
	static public final int EventTrigger_checkpoint			=  1;
	static public final int EventTrigger_vertical_shaking	=  2;
	static public final int EventTrigger_horizontal_shaking	=  3;
	static public final int EventTrigger_end				=  4;
	static public final int EventTrigger_died				=  5;
	static public final int EventTrigger_villager_leave		=  6;
	static public final int EventTrigger_aim_point			=  7;
	static public final int EventTrigger_water_zone			=  8;
	static public final int EventTrigger_sand_zone			=  9;
	
	// DelayTrigger's action IDs
	static public final int DelayTrigger_wheel_still		=  0;
	/**
	 * DelayTrigger codes 0 to 2 list the wheel states still, ready and running as three separate
	 * values.
	 */
	static public final int DelayTrigger_wheel_ready		=  1;
	static public final int DelayTrigger_wheel_running		=  2;
	
	// Gate's action IDs
	static public final int Gate_bridge_hang		=  0;
	static public final int Gate_bridge_down		=  1;
	static public final int Gate_bridge_fall		=  2;
	
	// villager's action IDs
	// villager1
	static public final int villager_villager1_wait		=  0;
	/**
	 * The villager group does not restart at 0 for its second kind. The villager1 codes take 0 to
	 * 6, the villager2 codes go on from 7 to 13, and villager_leave ends the group at 14.
	 */
	static public final int villager_villager1_begin	=  1;
	static public final int villager_villager1_move		=  2;
	static public final int villager_villager1_hurt		=  3;
	static public final int villager_villager1_afraid	=  4;
	static public final int villager_villager1_dead		=  5;
	static public final int villager_villager1_death	=  6;				
			
	// villager2
	static public final int villager_villager2_wait		=  7;
	/**
	 * Each villager2 code is the villager1 code of the same suffix plus 7. For example,
	 * villager1_dead is 5 and villager2_dead is 12, and villager1_begin is 1 while villager2_begin
	 * is 8.
	 */
	static public final int villager_villager2_begin	=  8;
	static public final int villager_villager2_move		=  9;
	static public final int villager_villager2_hurt		= 10;
	static public final int villager_villager2_afraid	= 11;
	static public final int villager_villager2_dead		= 12;
	static public final int villager_villager2_death	= 13;
			
	static public final int villager_leave			    = 14;

	// Weapon's action IDs
	static public final int Weapon_axe     		   = 0;
	static public final int Weapon_Skeleton_axe    = 1;
	static public final int Weapon_Skeleton_axe_2  = 2;
	
	// Frame IDs
	static public final short Frame_ID_Weapon_feidao01  = 4;
	/**
	 * Weapon frames start at 4: feidao01 through feidao04 are 4 to 7, so each value is the suffix
	 * plus 3. The Skeleton group also has feidao frames, at 11 to 14 for feidao01 to feidao04,
	 * numbered independently.
	 */
	static public final short Frame_ID_Weapon_feidao02  = 5;
	static public final short Frame_ID_Weapon_feidao03  = 6;
	static public final short Frame_ID_Weapon_feidao04  = 7;
	
	// Skeleton's action IDs
	static public final int Skeleton_wait			  =  0;
	/**
	 * Skeleton codes run 0 through 18. The catch codes 11 to 18 are numbered only within this
	 * group.
	 */
	static public final int Skeleton_move			  =  1;
	static public final int Skeleton_back_off		  =  2;
	static public final int Skeleton_l_attack		  =  3;
	static public final int Skeleton_l_attack_2		  =  4;
	static public final int Skeleton_hurt			  =  5;
	static public final int Skeleton_dead			  =  6;
	static public final int Skeleton_death			  =  7;
	static public final int Skeleton_begin			  =  8;
	static public final int Skeleton_stand_up		  =  9;
	static public final int Skeleton_slope_1		  = 10;
	static public final int Skeleton_catch_start	  = 11;
	static public final int Skeleton_catch_hold		  = 12;
	static public final int Skeleton_catch_front_attack = 13;
	static public final int Skeleton_catch_back_attack  = 14;
	static public final int Skeleton_catch_throw_fly    = 15;
	static public final int Skeleton_catch_throw_land   = 16;
	static public final int Skeleton_catch_5_attacked   = 17;
	static public final int Skeleton_catch_teared   	= 18;
	
	// Frame IDs
	static public final short Frame_ID_Skeleton_dengdai01 = 0;
	/**
	 * Skeleton frames run 0 to 77 without a gap. dengdai01 through dengdai04 are 0 to 3, so
	 * dengdai_n equals n − 1.
	 */
	static public final short Frame_ID_Skeleton_dengdai02 = 1;
	static public final short Frame_ID_Skeleton_dengdai03 = 2;
	static public final short Frame_ID_Skeleton_dengdai04 = 3;
	static public final short Frame_ID_Skeleton_zoulu01   = 4;
	static public final short Frame_ID_Skeleton_zoulu02   = 5;
	static public final short Frame_ID_Skeleton_zoulu03   = 6;
	static public final short Frame_ID_Skeleton_zoulu04   = 7;
	static public final short Frame_ID_Skeleton_zoulu05   = 8;
	static public final short Frame_ID_Skeleton_zoulu06   = 9;
	/**
	 * Unlike the Weapon set, this set has a feidao00 at 10. That makes Skeleton_feidao_n equal n +
	 * 10 for 0 to 4.
	 */
	static public final short Frame_ID_Skeleton_feidao00  = 10;
	static public final short Frame_ID_Skeleton_feidao01  = 11;
	static public final short Frame_ID_Skeleton_feidao02  = 12;
	static public final short Frame_ID_Skeleton_feidao03  = 13;
	static public final short Frame_ID_Skeleton_feidao04  = 14;
	static public final short Frame_ID_Skeleton_shoushang01  = 15;
	static public final short Frame_ID_Skeleton_shoushang02  = 16;
	static public final short Frame_ID_Skeleton_shoushang03  = 17;
	static public final short Frame_ID_Skeleton_shoushang04  = 18;
	static public final short Frame_ID_Skeleton_shoushang05  = 19;
	/**
	 * si01 through si11 take 20 to 30, so si_n equals n + 19; for example, si11 is 11 + 19 = 30.
	 */
	static public final short Frame_ID_Skeleton_si01  = 20;
	static public final short Frame_ID_Skeleton_si02  = 21;
	static public final short Frame_ID_Skeleton_si03  = 22;
	static public final short Frame_ID_Skeleton_si04  = 23;
	static public final short Frame_ID_Skeleton_si05  = 24;
	static public final short Frame_ID_Skeleton_si06  = 25;
	static public final short Frame_ID_Skeleton_si07  = 26;
	static public final short Frame_ID_Skeleton_si08  = 27;
	static public final short Frame_ID_Skeleton_si09  = 28;
	static public final short Frame_ID_Skeleton_si10  = 29;
	static public final short Frame_ID_Skeleton_si11  = 30;
	
	static public final short Frame_ID_Skeleton_tudui01 = 31;
	static public final short Frame_ID_Skeleton_tudui02 = 32;
	static public final short Frame_ID_Skeleton_tudui03 = 33;
	static public final short Frame_ID_Skeleton_tudui04 = 34;
	static public final short Frame_ID_Skeleton_tudui05 = 35;
	/**
	 * tudui052 (36) falls between tudui05 (35) and tudui06 (37). Likewise tudui062 and tudui102
	 * each take the value right after their base name.
	 */
	static public final short Frame_ID_Skeleton_tudui052 = 36;
	static public final short Frame_ID_Skeleton_tudui06 = 37;
	static public final short Frame_ID_Skeleton_tudui062 = 38;
	static public final short Frame_ID_Skeleton_tudui07 = 39;
	static public final short Frame_ID_Skeleton_tudui08 = 40;
	static public final short Frame_ID_Skeleton_tudui09 = 41;
	static public final short Frame_ID_Skeleton_tudui10 = 42;
	static public final short Frame_ID_Skeleton_tudui102 = 43;
	static public final short Frame_ID_Skeleton_tudui11 = 44;
	static public final short Frame_ID_Skeleton_beizhua01 = 45;
	static public final short Frame_ID_Skeleton_beizhua02 = 46;
	static public final short Frame_ID_Skeleton_zhureng01 = 47;
	static public final short Frame_ID_Skeleton_zhureng02 = 48;
	static public final short Frame_ID_Skeleton_zhureng03 = 49;
	static public final short Frame_ID_Skeleton_zhureng04 = 50;
	static public final short Frame_ID_Skeleton_aiti01		= 51; 
	static public final short Frame_ID_Skeleton_aiti02		= 52; 
	static public final short Frame_ID_Skeleton_aiti03		= 53;
	static public final short Frame_ID_Skeleton_aiti04		= 54;
	static public final short Frame_ID_Skeleton_aiti05		= 55;
	static public final short Frame_ID_Skeleton_aiti06		= 56;
	/**
	 * Each added zero in the zhaodi names takes the next value: 00, 001, 0001, 000001 and 0000001
	 * are 57 to 61. zhaodi02 then follows at 62.
	 */
	static public final short Frame_ID_Skeleton_zhaodi00 	= 57;
	static public final short Frame_ID_Skeleton_zhaodi001 	= 58;
	static public final short Frame_ID_Skeleton_zhaodi0001 	= 59;
	static public final short Frame_ID_Skeleton_zhaodi000001 	= 60;
	static public final short Frame_ID_Skeleton_zhaodi0000001 	= 61;
	static public final short Frame_ID_Skeleton_zhaodi02 	= 62;
	static public final short Frame_ID_Skeleton_zhaodi03 	= 63;
	static public final short Frame_ID_Skeleton_zhaodi04 	= 64;
	static public final short Frame_ID_Skeleton_touchui01 	= 65;
	static public final short Frame_ID_Skeleton_touchui02 	= 66;
	
	/**
	 * siren01 through siren11 take 67 to 77, so siren_n equals n + 66. The last, 77, is the
	 * highest Skeleton frame.
	 */
	static public final short Frame_ID_Skeleton_siren01 = 67;
	static public final short Frame_ID_Skeleton_siren02 = 68;
	static public final short Frame_ID_Skeleton_siren03 = 69;
	static public final short Frame_ID_Skeleton_siren04 = 70;
	static public final short Frame_ID_Skeleton_siren05 = 71;
	static public final short Frame_ID_Skeleton_siren06 = 72;
	static public final short Frame_ID_Skeleton_siren07 = 73;
	static public final short Frame_ID_Skeleton_siren08 = 74;
	static public final short Frame_ID_Skeleton_siren09 = 75;
	static public final short Frame_ID_Skeleton_siren10 = 76;
	static public final short Frame_ID_Skeleton_siren11 = 77;
	
	// Crystal's action IDs
	static public final int Crystal_crystal          = 0;
	/**
	 * Crystal codes run 0 through 12. The green variants at 10 to 12 sit after the treasure codes
	 * rather than beside crystal, crystal_jump and crystal_goaway.
	 */
	static public final int Crystal_crystal_die      = 1;
	static public final int Crystal_small_HP         = 2;
	static public final int Crystal_big_HP           = 3;
	static public final int Crystal_small_rage       = 4;
	static public final int Crystal_big_rage         = 5;
	static public final int Crystal_crystal_jump     = 6;
	static public final int Crystal_crystal_goaway   = 7;
	static public final int Crystal_treasure       	 = 8;
	static public final int Crystal_treasure_eat     = 9;
	static public final int Crystal_crystal_green    = 10;
	static public final int Crystal_crystal_green_jump  = 11;
	static public final int Crystal_crystal_green_goaway = 12;

	// blood's action IDs
	static public final int blood_blood_1           =  0;
	/**
	 * blood codes run 0 through 14. The blank line before hit at 12 does not restart the count.
	 */
	static public final int blood_blood_2           =  1;
	static public final int blood_blood_3           =  2;
	static public final int blood_flash_1           =  3;
	static public final int blood_flash_2           =  4;
	static public final int blood_flash_3           =  5;
	static public final int blood_ash             	=  6;
	static public final int blood_ash_big            =  7;
	static public final int blood_sand_move          =  8;
	static public final int blood_sand_attack        =  9;
	static public final int blood_electric     		 = 10;
	static public final int blood_frisian_leader  	 = 11;
	
	static public final int blood_hit		   	   	 = 12;
	static public final int blood_eat_big        	 = 13;
	static public final int blood_eat_small        	 = 14;
	
	// Frame IDs
	static public final short Frame_ID_blood_guangqiu02 = 50;
	/**
	 * No guangqiu01 is declared. guangqiu02 starts the run at 50, so guangqiu_n equals n + 48
	 * through guangqiu06 at 54, and Frame_ID_blood_blank follows at 55.
	 */
	static public final short Frame_ID_blood_guangqiu03 = 51;
	static public final short Frame_ID_blood_guangqiu04 = 52;
	static public final short Frame_ID_blood_guangqiu05 = 53;
	static public final short Frame_ID_blood_guangqiu06 = 54;
	static public final short Frame_ID_blood_blank 		= 55;

	// Ball's action IDs
	static public final int Ball_ball_still          	  =  0;
	/**
	 * Ball codes run 0 through 19. Ball_ball_rolling (1), Ball_ball_auto_rolling (2),
	 * Ball_ball_roll (7) and Ball_ball_roll_quick (8) are four distinct values despite their
	 * similar names.
	 */
	static public final int Ball_ball_rolling            =  1;
	static public final int Ball_ball_auto_rolling       =  2;
	static public final int Ball_ball_leave              =  3;
	static public final int Ball_fire_ball               =  4;
	static public final int Ball_fire_ball_hurt          =  5;
	static public final int Ball_fire_ball_break         =  6;
	static public final int Ball_ball_roll               =  7;
	static public final int Ball_ball_roll_quick         =  8;
	static public final int Ball_ball_fall               =  9;
	static public final int Ball_ball_break              = 10;
	static public final int Ball_hung_wait               = 11;
	static public final int Ball_ball_fall_2             = 12;
	static public final int Ball_ball_land_2             = 13;
	static public final int Ball_ball_elevator           = 14;
	static public final int Ball_ball_swing           	 = 15;
	static public final int Ball_chain_elevator          = 16;
	static public final int Ball_chain_swing          	 = 17;
	static public final int Ball_ball_loaded          	 = 18;
	static public final int Ball_ball_fly          	 	 = 19;
	
	// Frame IDs
	static public final short Frame_ID_Ball_with_colli    = 15;
	/**
	 * with_colli (15) and without_colli (16) are adjacent, and Ball_blank sits at 31. No Ball
	 * frame constant uses 0 to 14 or 17 to 30.
	 */
	static public final short Frame_ID_Ball_without_colli = 16;
	static public final short Frame_ID_Ball_blank         = 31;
	
	// irongate's action IDs
	static public final int irongate_iron_door_down_still	= 0;
	/**
	 * The irongate codes 0 to 4 list down_still, up, up_end, up_still and down as separate values.
	 */
	static public final int irongate_iron_door_up			= 1;
	static public final int irongate_iron_door_up_end		= 2;
	static public final int irongate_iron_door_up_still		= 3;
	static public final int irongate_iron_door_down			= 4;
	
	// HO_Stele's action IDs
	static public final int HO_Stele_wait             =  0;
	/**
	 * HO_Stele codes run 0 through 13. The ceiling codes take 8 to 13.
	 */
	static public final int HO_Stele_pulling          =  1;
	static public final int HO_Stele_setup            =  2;
	static public final int HO_Stele_onhero           =  3;
	static public final int HO_Stele_onheromove       =  4;
	static public final int HO_Stele_attack           =  5;
	static public final int HO_Stele_attack_2         =  6;
	static public final int HO_Stele_break            =  7;
	static public final int HO_Stele_ceiling_wait     =  8;
	static public final int HO_Stele_ceiling_hold     =  9;
	static public final int HO_Stele_ceiling_throw    = 10;
	static public final int HO_Stele_ceiling_fly	  = 11;
	static public final int HO_Stele_ceiling_break	  = 12;
	static public final int HO_Stele_ceiling_fall	  = 13;
	
	/**
	 * This short frame constant sits among the HO_Stele int action codes, but it belongs to the
	 * frame numbering. Its 38 is unrelated to any action value.
	 */
	static public final short Frame_ID_HO_Stele_start_shake           =  38;
	
	
	// HO_Statuary_wall's action IDs
	static public final int HO_Statuary_wall_wait             =  0;
	/**
	 * HO_Statuary_wall has two codes, 0 and 1.
	 */
	static public final int HO_Statuary_wall_break            =  1;
	
	// Decoration_A's action IDs
	static public final int Decoration_A_Platform_1         =  0;
	/**
	 * Platform_1_1 takes 1 between Platform_1 (0) and Platform_2 (2). So from Platform_2 to
	 * Platform_7, Platform_n equals n.
	 */
	static public final int Decoration_A_Platform_1_1          =  1;
	static public final int Decoration_A_Platform_2           =  2;
	static public final int Decoration_A_Platform_3           =  3;
	static public final int Decoration_A_Platform_4           =  4;
	static public final int Decoration_A_Platform_5           =  5;
	static public final int Decoration_A_Platform_6           =  6;
	static public final int Decoration_A_Platform_7           =  7;
	static public final int Decoration_A_villager_run         =  8;
	
	static public final int Decoration_A_villager_death_1     =  9;
	static public final int Decoration_A_villager_death_2     = 10;
	
	static public final int Decoration_A_blank               = 11;
	static public final int Decoration_A_hint1               = 12;
	static public final int Decoration_A_hint2               = 13;
	
	/**
	 * The ground switch codes take 14 to 16 in the order on, change, off.
	 */
	static public final int Decoration_A_ground_switch_on    = 14;
	static public final int Decoration_A_ground_switch_change= 15;
	static public final int Decoration_A_ground_switch_off   = 16;
	
	static public final int Decoration_A_stars_1            = 17;
	static public final int Decoration_A_stars_2            = 18;
	
	static public final int Decoration_A_bones_area         = 19;			
	
	/**
	 * ice1 through ice4 take 20 to 23, so ice_n equals n + 19.
	 */
	static public final int Decoration_A_ice1         		= 20;	
	static public final int Decoration_A_ice2         		= 21;	
	static public final int Decoration_A_ice3         		= 22;	
	static public final int Decoration_A_ice4         		= 23;	
	/**
	 * Frame_ID_Decoration_A_blank is frame 30, while the action code Decoration_A_blank is 11.
	 * Unlike its int neighbours it is a short.
	 */
	static public final short Frame_ID_Decoration_A_blank  = 30;
	
	// grendel's action IDs
	static public final int grendel_wait              =  0;
	/**
	 * grendel codes run 0 through 22. The ride codes 15 to 18 overlap no Beowulf value.
	 */
	static public final int grendel_move              =  1;
	static public final int grendel_catch             =  2;
	static public final int grendel_eat               =  3;
	static public final int grendel_attack            =  4;
	static public final int grendel_heavy_attack      =  5;
	static public final int grendel_jump_ready        =  6;
	static public final int grendel_jumping           =  7;
	static public final int grendel_jump_land         =  8;
	static public final int grendel_hurt              =  9;
	static public final int grendel_throw             = 10;
	static public final int grendel_bullet            = 11;
	static public final int grendel_rage              = 12;
	static public final int grendel_faint			  = 13;
	static public final int grendel_die               = 14;
	static public final int grendel_ride_start		  = 15;
	static public final int grendel_ride              = 16;
	static public final int grendel_ride_warning	  = 17;
	static public final int grendel_ride_attacked	  = 18;
	static public final int grendel_smash_land        = 19;
	static public final int grendel_warning	  		  = 20;
	static public final int grendel_hoarding	  	  = 21;
	static public final int grendel_shoot		  	  = 22;
	
	static public final short Frame_ID_grendel_d01        =  0;
	/**
	 * grendel frames run 0 to 110 with no gap. d01 through d04 are 0 to 3, so d_n equals n − 1.
	 */
	static public final short Frame_ID_grendel_d02        =  1;
	static public final short Frame_ID_grendel_d03        =  2;
	static public final short Frame_ID_grendel_d04        =  3;
	static public final short Frame_ID_grendel_z01        =  4;
	static public final short Frame_ID_grendel_z02        =  5;
	static public final short Frame_ID_grendel_z03        =  6;
	static public final short Frame_ID_grendel_z04        =  7;
	static public final short Frame_ID_grendel_z05        =  8;
	static public final short Frame_ID_grendel_z06        =  9;
	static public final short Frame_ID_grendel_z07		  = 10;
	static public final short Frame_ID_grendel_zhua01     = 11;
	static public final short Frame_ID_grendel_zhua02     = 12;
	static public final short Frame_ID_grendel_zhua03     = 13;
	static public final short Frame_ID_grendel_zhua04     = 14;
	static public final short Frame_ID_grendel_zhua05     = 15;
	static public final short Frame_ID_grendel_zhua06     = 16;
	static public final short Frame_ID_grendel_zhua07     = 17;
	static public final short Frame_ID_grendel_zhua08     = 18;
	static public final short Frame_ID_grendel_zhua09     = 19;
	/**
	 * After zhua09 (19) the suffixes skip to 12 and 13, then to 15 through 18, while the values
	 * stay consecutive at 20 to 25. No zhua10, zhua11 or zhua14 is declared for grendel.
	 */
	static public final short Frame_ID_grendel_zhua12     = 20;
	static public final short Frame_ID_grendel_zhua13     = 21;
	static public final short Frame_ID_grendel_zhua15     = 22;
	static public final short Frame_ID_grendel_zhua16     = 23;
	static public final short Frame_ID_grendel_zhua17     = 24;
	static public final short Frame_ID_grendel_zhua18     = 25;
	
	/**
	 * za033 takes 26, well before the rest of the za names, which start with za01 at 66. Shared
	 * stems do not mean neighbouring values.
	 */
	static public final short Frame_ID_grendel_za033		= 26; 
	static public final short Frame_ID_grendel_luan053   = 27;
	static public final short Frame_ID_grendel_luan05	= 28;
	static public final short Frame_ID_grendel_luan06	= 29;
	static public final short Frame_ID_grendel_t01		= 30;
	static public final short Frame_ID_grendel_t02		= 31;
	static public final short Frame_ID_grendel_t03		= 32;
	static public final short Frame_ID_grendel_t04		= 33;
	static public final short Frame_ID_grendel_t041		= 34;
	static public final short Frame_ID_grendel_t05		= 35;
	static public final short Frame_ID_grendel_s01	    = 36;
	static public final short Frame_ID_grendel_s02	= 37;
	static public final short Frame_ID_grendel_ren01	    = 38;
	static public final short Frame_ID_grendel_ren02	= 39;
	static public final short Frame_ID_grendel_ren021	= 40;
	static public final short Frame_ID_grendel_ren03	 = 41;
	static public final short Frame_ID_grendel_ren04	= 42;
	static public final short Frame_ID_grendel_ren05	= 43;
	static public final short Frame_ID_grendel_ren051	= 44;
	static public final short Frame_ID_grendel_ren06		= 45;
	static public final short Frame_ID_grendel_ren061		= 46;
	static public final short Frame_ID_grendel_fxdj01		= 47;
	static public final short Frame_ID_grendel_fxdj02	= 48;
	static public final short Frame_ID_grendel_fxdj03	  = 49;
	static public final short Frame_ID_grendel_fxdj04		= 50;
	static public final short Frame_ID_grendel_ji01	= 51;
	static public final short Frame_ID_grendel_ji011	= 52;
	static public final short Frame_ID_grendel_ji02	  = 53;
	static public final short Frame_ID_grendel_ji021	= 54;
	static public final short Frame_ID_grendel_ji03	= 55;
	
	static public final short Frame_ID_grendel_ji031	= 56;
	static public final short Frame_ID_grendel_ji032	= 57;
	static public final short Frame_ID_grendel_ji033	= 58;
	static public final short Frame_ID_grendel_ji034	= 59;
	static public final short Frame_ID_grendel_ji04	  = 60; 
	static public final short Frame_ID_grendel_ji05	  = 61;
	static public final short Frame_ID_grendel_ji043    = 62;
	static public final short Frame_ID_grendel_ji053	  = 63;
	static public final short Frame_ID_grendel_ji0431	= 64;
	static public final short Frame_ID_grendel_ji0531	= 65;
	static public final short Frame_ID_grendel_za01     = 66;
	static public final short Frame_ID_grendel_za0211   = 67;
	static public final short Frame_ID_grendel_za02     = 68;
	static public final short Frame_ID_grendel_za021	= 69;
	static public final short Frame_ID_grendel_za03		= 70;
	static public final short Frame_ID_grendel_za04		= 71;
	static public final short Frame_ID_grendel_za041	= 72;
	static public final short Frame_ID_grendel_za05		= 73;
	static public final short Frame_ID_grendel_za06		= 74;
	static public final short Frame_ID_grendel_za07		= 75;
	static public final short Frame_ID_grendel_yun01	= 76;
	static public final short Frame_ID_grendel_yun02	= 77;
	static public final short Frame_ID_grendel_yun03	= 78;
	static public final short Frame_ID_grendel_yun04	= 79;
	static public final short Frame_ID_grendel_yun05	= 80;
	static public final short Frame_ID_grendel_yun06	= 81;
	static public final short Frame_ID_grendel_yun07	= 82;
	static public final short Frame_ID_grendel_yun08	= 83;
	static public final short Frame_ID_grendel_yun09	= 84;
	static public final short Frame_ID_grendel_ci01		= 85;
	static public final short Frame_ID_grendel_ci02		= 86;
	static public final short Frame_ID_grendel_ci03		= 87;
	static public final short Frame_ID_grendel_rx01		= 88;
	
	static public final short Frame_ID_grendel_zz01		= 89;
	static public final short Frame_ID_grendel_zz02		= 90;
	static public final short Frame_ID_grendel_zz03		= 91;
	static public final short Frame_ID_grendel_zz04		= 92;
	static public final short Frame_ID_grendel_zz05		= 93;
	static public final short Frame_ID_grendel_zz06		= 94;
	static public final short Frame_ID_grendel_zz07		= 95;
	static public final short Frame_ID_grendel_zz08		= 96;
	
	/**
	 * pen01 through pen14 take 97 to 110, so pen_n equals n + 96. pen14 at 110 is the highest
	 * grendel frame.
	 */
	static public final short Frame_ID_grendel_pen01   =   97;						
	static public final short Frame_ID_grendel_pen02   =   98;						
	static public final short Frame_ID_grendel_pen03   =   99;						
	static public final short Frame_ID_grendel_pen04   =   100;						
	static public final short Frame_ID_grendel_pen05   =   101;						
	static public final short Frame_ID_grendel_pen06   =   102;						
	static public final short Frame_ID_grendel_pen07   =   103;						
	static public final short Frame_ID_grendel_pen08   =   104;						
	static public final short Frame_ID_grendel_pen09   =   105;						
	static public final short Frame_ID_grendel_pen10   =   106;						
	static public final short Frame_ID_grendel_pen11   =   107;						
	static public final short Frame_ID_grendel_pen12   =   108;						
	static public final short Frame_ID_grendel_pen13   =   109;						
	static public final short Frame_ID_grendel_pen14   =   110;	
	
	// soldier's action IDs
	static public final int soldier_wait              =  0;
	/**
	 * soldier codes run 0 through 15.
	 */
	static public final int soldier_gogogo            =  1;
	static public final int soldier_catch             =  2;
	static public final int soldier_eat               =  3;
	static public final int soldier_dead              =  4;
	static public final int soldier_body_1            =  5;
	static public final int soldier_body_2            =  6;
	static public final int soldier_fight_wait        =  7;
	static public final int soldier_fight_attack      =  8;
	static public final int soldier_fight_hurt        =  9;
	static public final int soldier_untie             = 10;
	static public final int soldier_jump              = 11;
	static public final int soldier_killed            = 12;
	static public final int soldier_killed_2          = 13;		
	static public final int soldier_pao               = 14;
	static public final int soldier_push              = 15;
	
	/**
	 * The bzs names skip 01 and 04: bzs02, bzs03 and bzs05 are 0, 1 and 2. So bzs_n equals n − 3
	 * from bzs05 through bzs14 at 11.
	 */
	static public final short Frame_ID_soldier_bzs02 	= 0;
	static public final short Frame_ID_soldier_bzs03 	= 1;
	static public final short Frame_ID_soldier_bzs05 	= 2;	
	static public final short Frame_ID_soldier_bzs06 	= 3;	
	static public final short Frame_ID_soldier_bzs07 	= 4;	
	static public final short Frame_ID_soldier_bzs08 	= 5;	
	static public final short Frame_ID_soldier_bzs09 	= 6;	
	static public final short Frame_ID_soldier_bzs10 	= 7;	
	static public final short Frame_ID_soldier_bzs11 	= 8;	
	static public final short Frame_ID_soldier_bzs12 	= 9;	
	static public final short Frame_ID_soldier_bzs13 	= 10;
	static public final short Frame_ID_soldier_bzs14 	= 11;
	static public final short Frame_ID_soldier_bz01 	= 12;	
	static public final short Frame_ID_soldier_bz02 	= 13;	
	static public final short Frame_ID_soldier_bz03 	= 14;	
	static public final short Frame_ID_soldier_bz04 	= 15;	
	static public final short Frame_ID_soldier_body 	= 16;		
	static public final short Frame_ID_soldier_fyzt01 	= 17;		
	static public final short Frame_ID_soldier_fyzt02 	= 18;		
	static public final short Frame_ID_soldier_fyzt03 	= 19;		
	static public final short Frame_ID_soldier_gj01 	= 20;		
	static public final short Frame_ID_soldier_gj012 	= 21;
	static public final short Frame_ID_soldier_gj02 	= 22;
	static public final short Frame_ID_soldier_gj032 	= 23;
	static public final short Frame_ID_soldier_gj033 	= 24;
	static public final short Frame_ID_soldier_gj03 	= 25;
	static public final short Frame_ID_soldier_go1 		= 26;
	static public final short Frame_ID_soldier_go2 		= 27;
	static public final short Frame_ID_soldier_go3 		= 28;
	static public final short Frame_ID_soldier_rope1 	= 29;
	static public final short Frame_ID_soldier_rope2 	= 30;
	static public final short Frame_ID_soldier_rope3 	= 31;
	static public final short Frame_ID_soldier_rope4 	= 32;
	static public final short Frame_ID_soldier_rope5 	= 33;
	/**
	 * rope5 is 33 and jump1 is 35, so no soldier frame has the value 34. Otherwise soldier frames
	 * run 0 to 65 without a gap.
	 */
	static public final short Frame_ID_soldier_jump1 	= 35;
	static public final short Frame_ID_soldier_jump2 	= 36;
	static public final short Frame_ID_soldier_jump3 	= 37;
	static public final short Frame_ID_soldier_jump4 	= 38;
	static public final short Frame_ID_soldier_jump5 	= 39;
	static public final short Frame_ID_soldier_ss01 	= 40;
	static public final short Frame_ID_soldier_ss02 	= 41;
	static public final short Frame_ID_soldier_ss03 	= 42;
	static public final short Frame_ID_soldier_sl01 	= 43;
	static public final short Frame_ID_soldier_sl011 	= 44;
	static public final short Frame_ID_soldier_sl02 	= 45;
	static public final short Frame_ID_soldier_sl021 	= 46;
	static public final short Frame_ID_soldier_sl03 	= 47;
	static public final short Frame_ID_soldier_sl04 	= 48;
	static public final short Frame_ID_soldier_sl05 	= 49;
	static public final short Frame_ID_soldier_pao01 	= 50;
	static public final short Frame_ID_soldier_pao02 	= 51;
	static public final short Frame_ID_soldier_pao03 	= 52;
	static public final short Frame_ID_soldier_pao04 	= 53;
	static public final short Frame_ID_soldier_pao05 	= 54;
	static public final short Frame_ID_soldier_pao06 	= 55;
	/**
	 * pao011 through pao061 take 56 to 61, each 6 above the pao frame with the same leading digits
	 * (for example, pao01 is 50 and pao011 is 56).
	 */
	static public final short Frame_ID_soldier_pao011 	= 56;
	static public final short Frame_ID_soldier_pao021 	= 57;
	static public final short Frame_ID_soldier_pao031 	= 58;
	static public final short Frame_ID_soldier_pao041 	= 59;
	static public final short Frame_ID_soldier_pao051 	= 60;
	static public final short Frame_ID_soldier_pao061 	= 61;
	static public final short Frame_ID_soldier_push01 	= 62;
	static public final short Frame_ID_soldier_push02 	= 63;
	static public final short Frame_ID_soldier_push03 	= 64;
	static public final short Frame_ID_soldier_push04 	= 65;
	
	// rope's action IDs
	static public final int rope_wait              =  0;
	/**
	 * rope codes 0 to 2 list wait, slide and recover.
	 */
	static public final int rope_slide             =  1;
	static public final int rope_recover           =  2;
	
	// serpent_head1's action IDs
	static public final int serpent_head1_wait              =  0;
	/**
	 * serpent_head1 takes 0 to 6, and serpent_head2 continues at 7 instead of restarting. Together
	 * the two headings form one count up to 26.
	 */
	static public final int serpent_head1_knock_comeout     =  1;
	static public final int serpent_head1_knock             =  2;
	static public final int serpent_head1_knock_goback      =  3;
	static public final int serpent_head1_hide              =  4;
	static public final int serpent_head1_beat              =  5;
	static public final int serpent_head1_beat_t            =  6;
	
	// serpent_head2's action IDs
	static public final int serpent_head2_wait              =  7;
	/**
	 * serpent_head2 codes run 7 through 26, so the first one (wait at 7) is one past
	 * serpent_head1_beat_t at 6.
	 */
	static public final int serpent_head2_rage              =  8;
	static public final int serpent_head2_rush              =  9;
	static public final int serpent_head2_faint             = 10;
	static public final int serpent_head2_faint_hurt        = 11;
	static public final int serpent_head2_resist            = 12;
	static public final int serpent_head2_attack            = 13;
	static public final int serpent_head2_pushaway          = 14;
	static public final int serpent_head2_hurt              = 15;
	static public final int serpent_head2_die               = 16;
	static public final int serpent_head2_blowprepare       = 17;
	static public final int serpent_head2_blow              = 18;
	static public final int serpent_head2_swim              = 19;
	static public final int serpent_head2_swim_hit          = 20;
	static public final int serpent_head2_swim_wait         = 21;
	static public final int serpent_head2_breathe           = 22;
	static public final int serpent_head2_tongue_struggle   = 23;
	static public final int serpent_head2_tongue_ok         = 24;
	static public final int serpent_head2_amort             = 25;
	static public final int serpent_head2_death             = 26;
	
	// wave_body's action IDs
	static public final int wave_body_wait           =  0;
	/**
	 * The wave_head names share one count with wave_body_wait, 0 through 5, under the single
	 * wave_body heading.
	 */
	static public final int wave_head_updown         =  1;
	static public final int wave_head_prepare        =  2;
	static public final int wave_head_comeout        =  3;
	static public final int wave_head_swim           =  4;
	static public final int wave_head_swim_fast      =  5;
	
	// bird's action IDs
	static public final int bird_eat1                =  0;
	static public final int bird_eat2                =  1;
	static public final int bird_fly                 =  2;
	
	// bat_small's action IDs
	static public final int bat_small_wait     		=  0;
	static public final int bat_small_fly           =  1;
	
	static public final short Frame_ID_bat_small_01 = 0;
	/**
	 * bat_small frames 01 to 04 are 0 to 3. The 03x and 04x variants then alternate: 031 (4), 041
	 * (5), 032 (6), 042 (7), 033 (8), 043 (9).
	 */
	static public final short Frame_ID_bat_small_02 = 1;
	static public final short Frame_ID_bat_small_03 = 2;
	static public final short Frame_ID_bat_small_04 = 3;
	static public final short Frame_ID_bat_small_031 = 4;		
	static public final short Frame_ID_bat_small_041 = 5;
	static public final short Frame_ID_bat_small_032 = 6;
	static public final short Frame_ID_bat_small_042 = 7;
	static public final short Frame_ID_bat_small_033 = 8;
	static public final short Frame_ID_bat_small_043 = 9;
	
	// ship's action IDs
	static public final int ship_front                 =  0;
	/**
	 * ship codes run 0 through 4. ship_back at 1 has the same number as Frame_ID_ship_blank but
	 * lives in the separate action space.
	 */
	static public final int ship_back                  =  1;
	static public final int ship_rope_1                =  2;
	static public final int ship_rope_2                =  3;
	static public final int ship_rope_3                =  4;
	
	static public final short Frame_ID_ship_blank = 1;

	// sea_platform's action IDs
	static public final int sea_platform_wait             	=  0;
	/**
	 * sea_platform codes run 0 through 16. The stelae codes cover 8 to 13, with the wreck variant
	 * at 9 between the base and the numbered ones.
	 */
	static public final int sea_platform_shake              =  1;
	static public final int sea_platform_ruin               =  2;		
	static public final int sea_platform_wind_wait          =  3;	
	static public final int sea_platform_wind_blow          =  4;		
	static public final int sea_platform_stone              =  5;
	static public final int sea_platform_grass_wait         =  6;
	static public final int sea_platform_grass_blow         =  7;
	static public final int sea_platform_stelae          	=  8;	
	static public final int sea_platform_stelae_wreck      	=  9;
	static public final int sea_platform_stelae_1          	= 10;		
	static public final int sea_platform_stelae_2          	= 11;
	static public final int sea_platform_stelae_3         	= 12;
	static public final int sea_platform_stelae_4         	= 13;
	static public final int sea_platform_rain         		= 14;
	static public final int sea_platform_thorn         		= 15;
	static public final int sea_platform_grass_small      	= 16;
	
	/**
	 * sea_platform_blank is frame 46. Nothing in this class relates it to any sea_platform action
	 * value.
	 */
	static public final short Frame_ID_sea_platform_blank = 46;

	// fitment's action IDs
	static public final int fitment_oriflamme             =  0;
	/**
	 * The fitment codes 0 to 5 each name one fixture, with one value per item.
	 */
	static public final int fitment_shield                =  1;
	static public final int fitment_table                 =  2;
	static public final int fitment_firebrand             =  3;
	static public final int fitment_biglight              =  4;
	static public final int fitment_blanket               =  5;
	
	// BG_actor_A's action IDs
	static public final int BG_actor_A_thunderbolt1            =  0;
	/**
	 * BG_actor_A codes take 0 to 3. Frame_ID_BG_actor_A_blank is frame 3, a separate number space
	 * from action code 3.
	 */
	static public final int BG_actor_A_thunderbolt2            =  1;
	static public final int BG_actor_A_rain                    =  2;
	static public final int BG_actor_A_far_wave                =  3;
	
	static public final short Frame_ID_BG_actor_A_blank = 3;

	// Frame IDs
	static public final short Frame_ID_BG_actor_A_h01  = 11;
	/**
	 * The h frames alternate base and 2-suffixed names: h0n is 9 + 2n and h0n2 is 10 + 2n. For
	 * example, h03 is 15 and h032 is 16, up to h052 at 20.
	 */
	static public final short Frame_ID_BG_actor_A_h012 = 12; 
	static public final short Frame_ID_BG_actor_A_h02  = 13;
	static public final short Frame_ID_BG_actor_A_h022 = 14;
	static public final short Frame_ID_BG_actor_A_h03  = 15;
	static public final short Frame_ID_BG_actor_A_h032 = 16;
	static public final short Frame_ID_BG_actor_A_h04  = 17;
	static public final short Frame_ID_BG_actor_A_h042 = 18;
	static public final short Frame_ID_BG_actor_A_h05  = 19;
	static public final short Frame_ID_BG_actor_A_h052 = 20;
	
	// Mech's action IDs
	static public final int Mech_gas_wall_wait              =  0;
	/**
	 * The gas wall codes are 0 to 4 and the gas floor codes 5 to 9, with stages in the same order,
	 * so each floor code is the wall code of the same stage plus 5 (wait 0 and 5, goback 4 and 9).
	 */
	static public final int Mech_gas_wall_prepare           =  1;
	static public final int Mech_gas_wall_comeout           =  2;
	static public final int Mech_gas_wall_out               =  3;
	static public final int Mech_gas_wall_goback            =  4;
	
	static public final int Mech_gas_floor_wait             =  5;
	static public final int Mech_gas_floor_prepart          =  6;
	static public final int Mech_gas_floor_comenout         =  7;
	static public final int Mech_gas_floor_out              =  8;
	static public final int Mech_gas_floor_goback           =  9;
	
	// Frisian's action IDs
	// Frisian_1
	static public final int Frisian_1_wait                  =  0;
	/**
	 * Frisian codes run 0 through 36 as one count. The sub-headings Frisian_1, Frisian_1_axe,
	 * Frisian_2, Frisian_3, Frisian_4 and Frisian_energywave do not restart it.
	 */
	static public final int Frisian_1_aware                 =  1;
	static public final int Frisian_1_attack_up             =  2;
	static public final int Frisian_1_attack_down           =  3;
	static public final int Frisian_1_hurt                  =  4;
	static public final int Frisian_1_dead                  =  5;
	static public final int Frisian_catch_start	  			=  6;
	static public final int Frisian_catch_hold				=  7;
	static public final int Frisian_catch_back_attacked		=  8;
	static public final int Frisian_catch_front_attacked	=  9;
	static public final int Frisian_catch_throw_fly 		= 10;
	static public final int Frisian_catch_throw_land   		= 11;
	static public final int Frisian_catch_stand_up 			= 12;
	static public final int Frisian_catch_5_attacked 		= 13;
	static public final int Frisian_catch_5_throw 			= 14;
	static public final int Frisian_catch_teared 			= 15;
	// Frisian_1_axe
	static public final int Frisian_axe_flying              = 16;
	static public final int Frisian_axe_ruin                = 17;
	static public final int Frisian_fei                     = 18;
	static public final int Frisian_z02                     = 19; 
	// Frisian_2
	static public final int Frisian_2_wait                  = 20;
	/**
	 * Frisian_2 codes take 20 to 25, from wait to attack_back.
	 */
	static public final int Frisian_2_ready                 = 21;
	static public final int Frisian_2_rush                  = 22;
	static public final int Frisian_2_rush_attacking        = 23;
	static public final int Frisian_2_attack                = 24;
	static public final int Frisian_2_attack_back           = 25;
	// Frisian_3
	static public final int Frisian_3_wait                  = 26;
	/**
	 * Frisian_3 codes take 26 to 30, mirroring the Frisian_2 ready and attack names but with jump
	 * in place of rush.
	 */
	static public final int Frisian_3_ready                 = 27;
	static public final int Frisian_3_jump                  = 28;
	static public final int Frisian_3_jump_attacking        = 29;
	static public final int Frisian_3_attack                = 30;
	// Frisian_4
	static public final int Frisian_smashed                 = 31;
	static public final int Frisian_dizzy                   = 32;
	static public final int Frisian_whirlwind               = 33;
	static public final int Frisian_angry                   = 34;
	// Frisian_energywave
	static public final int Frisian_energywave              = 35;
	/**
	 * At 36 this is the last Frisian action code.
	 */
	static public final int Frisian_shoot_energywave        = 36;
	
	// Frame IDs
	static public final short Frame_ID_Frisian_qi01  = 143;
	/**
	 * qi01 through qi04 are 143 to 146. 147 is undeclared, and zhuan02 through zhuan04 take 148 to
	 * 150 with no zhuan01. Frame_ID_Frisian_blank follows at 151.
	 */
	static public final short Frame_ID_Frisian_qi02  = 144;
	static public final short Frame_ID_Frisian_qi03  = 145;
	static public final short Frame_ID_Frisian_qi04  = 146;
	static public final short Frame_ID_Frisian_zhuan02  = 148;
	static public final short Frame_ID_Frisian_zhuan03  = 149;
	static public final short Frame_ID_Frisian_zhuan04  = 150;
	
	static public final short Frame_ID_Frisian_blank = 151;

	// Wood_platform's action IDs
	static public final int Wood_platform_platform_wait    = 0;
	/**
	 * Wood_platform codes run 0 through 4, with gear and chain each having a wait and a run value.
	 */
	static public final int Wood_platform_gear_wait	       = 1;
	static public final int Wood_platform_gear_run         = 2;
	static public final int Wood_platform_chain_wait       = 3;
	static public final int Wood_platform_chain_run        = 4;
	
	// water_fall's action IDs
	static public final int water_fall_water_fall          = 0;
	/**
	 * water_fall codes run 0 through 6. Frame_ID_water_fall_blank is frame 21, separate from the
	 * action water_fall_blank at 6.
	 */
	static public final int water_fall_water_land          = 1;
	static public final int water_fall_drop_fall           = 2;
	static public final int water_fall_drop_land           = 3;
	static public final int water_fall_drop_land2          = 4;
	static public final int water_fall_step_on             = 5;
	static public final int water_fall_blank               = 6;
	
	static public final short Frame_ID_water_fall_blank = 21;
	
	// bone_pile's action IDs
	static public final int bone_pile_pile_wait		   = 0;
	/**
	 * bone_pile deco1 through deco5 take 2 to 6, so deco_n equals n + 1. poison closes the group
	 * at 7.
	 */
	static public final int bone_pile_pile_ruin        = 1;
	static public final int bone_pile_deco1		       = 2;
	static public final int bone_pile_deco2            = 3;
	static public final int bone_pile_deco3            = 4;
	static public final int bone_pile_deco4            = 5;
	static public final int bone_pile_deco5            = 6;
	static public final int bone_pile_poison           = 7;
	
	// mother's action IDs
	static public final int mother_wait					= 0;
	/**
	 * mother codes run 0 through 13.
	 */
	static public final int mother_tempt_ready		  	= 1;
	static public final int mother_tempting			    = 2;
	static public final int mother_haduken		  	    = 3;
	static public final int mother_haduken_after	    = 4;
	static public final int mother_hurt				    = 5;
	static public final int mother_trans_go			    = 6;
	static public final int mother_trans_come			= 7;
	static public final int mother_light_ball		   	= 8;
	static public final int mother_light_ball_exp	   	= 9;
	static public final int mother_rage			    	= 10;
	static public final int mother_invisiable			= 11;
	static public final int mother_hadukenx2		  	= 12;
	static public final int mother_die				    = 13;
	
	// Frame IDs
	static public final short Frame_ID_mother_p01 = 0;
	/**
	 * mother frames run 0 to 77 with no gap. p01 through p06 are 0 to 5, so p_n equals n − 1.
	 */
	static public final short Frame_ID_mother_p02 = 1;
	static public final short Frame_ID_mother_p03 = 2;
	static public final short Frame_ID_mother_p04 = 3;
	static public final short Frame_ID_mother_p05 = 4;
	static public final short Frame_ID_mother_p06 = 5;
	static public final short Frame_ID_mother_lai00 = 6;
	static public final short Frame_ID_mother_lai01 = 7;
	static public final short Frame_ID_mother_lai02 = 8;
	static public final short Frame_ID_mother_lai03 = 9;
	static public final short Frame_ID_mother_lai04 = 10;
	static public final short Frame_ID_mother_lai05 = 11;
	static public final short Frame_ID_mother_lai06 = 12;
	static public final short Frame_ID_mother_lai07 = 13;
	static public final short Frame_ID_mother_lai08 = 14;
	static public final short Frame_ID_mother_z01 = 15;
	static public final short Frame_ID_mother_z02 = 16;
	static public final short Frame_ID_mother_z03 = 17;
	static public final short Frame_ID_mother_z04 = 18;
	static public final short Frame_ID_mother_z05 = 19;
	static public final short Frame_ID_mother_z06 = 20;
	static public final short Frame_ID_mother_r01 = 21;
	static public final short Frame_ID_mother_r02 = 22;
	static public final short Frame_ID_mother_r03 = 23;
	static public final short Frame_ID_mother_r04 = 24;
	static public final short Frame_ID_mother_fang00 = 25;
	static public final short Frame_ID_mother_fang01 = 26;
	static public final short Frame_ID_mother_fang02 = 27;
	static public final short Frame_ID_mother_ss01 = 28;
	static public final short Frame_ID_mother_ss02 = 29;
	static public final short Frame_ID_mother_ss03 = 30;
	static public final short Frame_ID_mother_ss04 = 31;
	static public final short Frame_ID_mother_ss042 = 32;
	static public final short Frame_ID_mother_gq01 = 33;
	static public final short Frame_ID_mother_gq02 = 34;
	static public final short Frame_ID_mother_gq03 = 35;
	static public final short Frame_ID_mother_gq04 = 36;
	static public final short Frame_ID_mother_qb00 = 37;
	static public final short Frame_ID_mother_qb01 = 38;
	static public final short Frame_ID_mother_qb02 = 39;
	static public final short Frame_ID_mother_qb03 = 40;
	static public final short Frame_ID_mother_qb04 = 41;
	static public final short Frame_ID_mother_qb05 = 42;
	static public final short Frame_ID_mother_qb06 = 43;
	static public final short Frame_ID_mother_qb07 = 44;
	static public final short Frame_ID_mother_qb08 = 45;
	
	/**
	 * The x, y and q sets each begin at lai03: lai03x at 46, lai03y at 54 and lai03q at 60. The x
	 * set ends with lai010x at 53.
	 */
	static public final short Frame_ID_mother_lai03x = 46; 
	static public final short Frame_ID_mother_lai04x = 47;
	static public final short Frame_ID_mother_lai05x = 48;
	static public final short Frame_ID_mother_lai06x = 49;
	static public final short Frame_ID_mother_lai07x = 50;
	static public final short Frame_ID_mother_lai08x = 51;
	static public final short Frame_ID_mother_lai09x = 52;
	static public final short Frame_ID_mother_lai010x = 53;

	static public final short Frame_ID_mother_lai03y = 54;
	static public final short Frame_ID_mother_lai04y = 55;
	static public final short Frame_ID_mother_lai05y = 56;
	static public final short Frame_ID_mother_lai06y = 57;
	static public final short Frame_ID_mother_lai07y = 58;
	static public final short Frame_ID_mother_lai08y = 59;
	
	static public final short Frame_ID_mother_lai03q = 60;
	static public final short Frame_ID_mother_lai04q = 61;
	static public final short Frame_ID_mother_lai05q = 62;
	static public final short Frame_ID_mother_lai06q = 63;
	
	/**
	 * The second z, r and fang sets sit 49 above their first set. For example, z01 is 15 and z012
	 * is 64, r01 is 21 and r012 is 70, and fang00 is 25 and fang002 is 74.
	 */
	static public final short Frame_ID_mother_z012 = 64;
	static public final short Frame_ID_mother_z022 = 65;
	static public final short Frame_ID_mother_z032 = 66;
	static public final short Frame_ID_mother_z042 = 67;
	static public final short Frame_ID_mother_z052 = 68;
	static public final short Frame_ID_mother_z062 = 69;
	
	static public final short Frame_ID_mother_r012 = 70;
	static public final short Frame_ID_mother_r022 = 71;
	static public final short Frame_ID_mother_r032 = 72;
	static public final short Frame_ID_mother_r042 = 73;
	
	static public final short Frame_ID_mother_fang002 = 74;
	static public final short Frame_ID_mother_fang012 = 75;
	static public final short Frame_ID_mother_fang022 = 76;
	
	/**
	 * At 77 mother_blank is the highest mother frame, directly after fang022 at 76.
	 */
	static public final short Frame_ID_mother_blank = 77;

	// drakkar_ship's action IDs
	static public final int drakkar_ship      = 0;
	/**
	 * drakkar codes 0 to 2 list the ship and two fire sizes.
	 */
	static public final int drakkar_fire_big  = 1;
	static public final int drakkar_fire_small= 2;
	
	// bomb's action IDs
	static public final int bomb_wait              =  0;
	/**
	 * bomb codes run 0 through 4, with the fire ball codes at 2 to 4.
	 */
	static public final int bomb_explode           =  1;
	static public final int bomb_fire_ball_far     =  2;
	static public final int bomb_fire_ball_near    =  3;
	static public final int bomb_fire_ball_explode =  4;
	
	// gold_dragon's action IDs
	static public final int gold_dragon_head_wait                =  0;
	/**
	 * gold_dragon codes run 0 through 16. The ride codes 12 to 15 are numbered apart from
	 * beowulf_dragon_ride_wait at 141.
	 */
	static public final int gold_dragon_head_out                 =  1;
	static public final int gold_dragon_head_in                  =  2;
	static public final int gold_dragon_head_wait_oncliff        =  3;
	static public final int gold_dragon_head_oncliff_shoot       =  4;
	static public final int gold_dragon_head_hurt                =  5;
	static public final int gold_dragon_head_shoot               =  6;
	static public final int gold_dragon_fly                      =  7;
	static public final int gold_dragon_fly_out                  =  8;
	static public final int gold_dragon_fly_in                   =  9;
	static public final int gold_dragon_fire                     = 10;
	static public final int gold_dragon_head_turn                = 11;
	static public final int gold_dragon_ride_wait                = 12;
	static public final int gold_dragon_ride_hurt                = 13;
	static public final int gold_dragon_ride_balance             = 14;
	static public final int gold_dragon_ride_throw               = 15;
	static public final int gold_dragon_died                     = 16;
	
	static public final short Frame_ID_gold_dragon_blank = 20;
	
	// mangonel's action IDs
	static public final int mangonel_wait       = 0;
	/**
	 * mangonel codes 0 to 2 list wait, loaded and shoot.
	 */
	static public final int mangonel_loaded     = 1;
	static public final int mangonel_shoot      = 2;
	
	// Frame IDs
	static public final short Frame_ID_mangonel_01  = 0;
	/**
	 * mangonel_01 is 0 and mangonel_02 is 2, so no mangonel frame has the value 1. a1 through a9
	 * take 4 to 12, and a0 follows a9 at 13.
	 */
	static public final short Frame_ID_mangonel_02  = 2;
	static public final short Frame_ID_mangonel_03  = 3;
	static public final short Frame_ID_mangonel_a1 	= 4;
	static public final short Frame_ID_mangonel_a2 	= 5;
	static public final short Frame_ID_mangonel_a3 	= 6;
	static public final short Frame_ID_mangonel_a4 	= 7;
	static public final short Frame_ID_mangonel_a5 	= 8;
	static public final short Frame_ID_mangonel_a6 	= 9;
	static public final short Frame_ID_mangonel_a7 	= 10;
	static public final short Frame_ID_mangonel_a8 	= 11;
	static public final short Frame_ID_mangonel_a9 	= 12;
	static public final short Frame_ID_mangonel_a0 	= 13;
	
	// magic_gate's action IDs
	static public final int magic_gate_wait       = 0;
	/**
	 * magic_gate codes 0 to 2 list wait, disapear and appear.
	 */
	static public final int magic_gate_disapear   = 1;
	static public final int magic_gate_appear     = 2;
	
	// Frame IDs
	static public final short Frame_ID_magic_gate_01  = 0;
	/**
	 * magic_gate frames 01 to 06 take 0 to 5, so each is the suffix minus 1.
	 * Frame_ID_magic_gate_blank follows at 6.
	 */
	static public final short Frame_ID_magic_gate_02  = 1;
	static public final short Frame_ID_magic_gate_03  = 2;
	static public final short Frame_ID_magic_gate_04  = 3;
	static public final short Frame_ID_magic_gate_05  = 4;
	static public final short Frame_ID_magic_gate_06  = 5;
	
	static public final short Frame_ID_magic_gate_blank = 6;
	
	// interface's action IDs
	static public final int interface_normal_face		= 0;
	/**
	 * interface codes run 0 through 17. The face codes take 10 to 16 and counter takes 17.
	 */
	static public final int interface_exert_face		= 1;
	static public final int interface_flash_face		= 2;
	static public final int interface_hurt_face			= 3;
	static public final int interface_back_ground		= 4;
	static public final int interface_back_corner		= 5;
	static public final int interface_rage_corner		= 6;
	static public final int interface_arrow_up			= 7;
	static public final int interface_arrow_down		= 8;
	static public final int interface_grow				= 9;
	static public final int interface_face_mc			= 10;
	static public final int interface_face_soilder		= 11;
	static public final int interface_face_grendel		= 12;
	static public final int interface_face_villager		= 13;
	static public final int interface_face_mother		= 14;
	static public final int interface_face_goldman		= 15;
	static public final int interface_face_king			= 16;
	static public final int interface_counter			= 17;

	// Frame IDs
	static public final short Frame_ID_interface_combo_x  = 6;
	/**
	 * combo_x is 6 and combo_0 is 7, and interface_1 through interface_9 follow at 8 to 16. So a
	 * digit d maps to d + 7, which holds for 0 as well (0 + 7 = 7).
	 */
	static public final short Frame_ID_interface_combo_0  = 7;
	static public final short Frame_ID_interface_1  = 8;
	static public final short Frame_ID_interface_2  = 9;
	static public final short Frame_ID_interface_3  = 10;
	static public final short Frame_ID_interface_4  = 11;
	static public final short Frame_ID_interface_5  = 12;
	static public final short Frame_ID_interface_6  = 13;
	static public final short Frame_ID_interface_7  = 14;
	static public final short Frame_ID_interface_8  = 15;
	static public final short Frame_ID_interface_9  = 16;
	static public final short Frame_ID_interface_ingame_menu_icon  = 17;
	/**
	 * At 18 this is the last constant in the class, one past ingame_menu_icon at 17.
	 */
	static public final short Frame_ID_interface_boss_hp_bar_head  = 18;
}
