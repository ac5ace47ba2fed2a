/**
 * Fixed pixel layout for a 240 by 320 portrait screen: camera size, text and menu positions, HUD
 * bars, loading bar and the high score list. As interface fields they are implicitly public,
 * static and final. Several are computed from others when compiled, so the halves, camera and
 * centered items follow the screen size, while the rest are absolute pixels.
 */
public interface DScreen {
	int k_ScreenWidth = 240;
	int k_ScreenHeight = 320;
	/**
	 * The half sizes use a right shift: 320 >> 1 = 160 and 240 >> 1 = 120.
	 */
	int k_ScreenHalfHeight = k_ScreenHeight >> 1;
	int k_ScreenHalfWidth = k_ScreenWidth >> 1;
	int k_CameraTop = 0;
	int k_CameraLeft = 0;
	/**
	 * The camera covers the whole screen from (0, 0).
	 */
	int k_CameraHeight = k_ScreenHeight;
	int k_CameraWidth = k_ScreenWidth;
	int k_CameraHalfHeight = k_CameraHeight >> 1;
	int k_CameraHalfWidth = k_CameraWidth >> 1;
	
	/**
	 * Same 24-pixel value as DLevel.k_TileWidth and k_TileHeight.
	 */
	int k_MapTileWidth = 24;
	int k_MapTileHeight = 24;
	
	int k_softKeyOffX = 2;
	int k_softKeyOffY = 5;
	
	int k_bigFontLineSpace = 7;
	
	int k_slope_min_y_to_on = 30;
	
	int k_ubi_ad_top_y = 65;
	int k_ubi_logo_top_y = 155;
	int k_ubi_ad_text_maxWidth = 220;
	int k_sound_option_text_y = 110;
	int k_Splash_AnyKeyY = 140;
	int k_loadingBarY = 300;
	int k_menu_line_space = 20;
	int k_aboutTextWidth = 220;
	
	int k_actorTrailerCamera_WideScreenHeight = 224;
	int k_actorTrailerCamera_WideScreenCoverWidth = 240;
	int k_actorTrailerCamera_WideScreenCoverMaxHeight = 48;
	int k_actorTrailerCamera_TextWidth = 240;
	int k_inGameMenu_icon_x = 5;
	int k_inGameMenu_icon_y = 310;
	int k_inGameMenu_edge_height = 32;
	/**
	 * Centered vertically at 160.
	 */
	int k_inGameMenu_gridbg_centerY = k_ScreenHalfHeight;
	int k_inGameMenu_gridbg_height = 150;
	
	int k_comboHitsX = 236;
	int k_comboHitsOutOffX = 336;
	int k_comboHitsDigitW = 16;
	int k_comboHitsY = 31;
	int k_comboHitsSpeedX = 25;
	
	/**
	 * Centered horizontally at 120.
	 */
	int k_checkPointHintX = k_ScreenHalfWidth;
	int k_checkPointHintY = 290;
	
	int k_text_bg_x_edge_size = 4;
	int k_text_bg_y_edge_size = 5;
	int k_infoTextBox_height = 60;
	int k_infoTextBox_TextWidth = 220;
	
	int k_bossHpBar_width = 196;
	int k_bossHpBar_height = 11;
	int k_bossHpBar_y = 300;
	int k_bossHpBar_x = 22;
	int k_bossHpBar_hp_startY = 3;
	int k_bossHpBar_hp_endY = 7;
	int k_bossHpBar_flash_time = 20;
	
	int k_briefingTitleY = 27;
	int k_briefingItemLeft = 17;
	int k_briefingItemTop = 69;
	int k_briefingItemSpaceY = 24;
	int k_briefingTotalScoreY = 206;
	int k_briefingResultValueY = 261;
	int k_briefingItemInterval = 5;
	int k_briefingScoreAddStep = 51;
	
	int k_interface_hp_bar_width_unit = 10;
	/**
	 * The unit width aliases the width unit, so both are 10.
	 */
	int k_interface_hp_bar_unit_width = k_interface_hp_bar_width_unit;
	
	int k_interface_rage_bar_width_unit = 10;
	int k_interface_rage_bar_unit_width = k_interface_rage_bar_width_unit;
	
	int k_iBloodColorNormal = 0;
	int k_iBloodColorHurt = 1;

	int k_iBloodBarBoardH = 3;
	int k_iBloodBarH = 6;
	int k_iBloodBarStartX = 56;
	int k_iBloodBarStartY = 4;
	int k_iBloodBarBackCornerW = 16;
	
	int k_iRageBarBoardH = 3;
	int k_iRageBarH = 5;
	int k_iRageBarStartX = 47;
	int k_iRageBarStartY = 20;
	int k_iRageBarBackCornerW = 18;	
	int k_rageBarSplashTime = 80;
	
	int k_crystalX = 204;
	int k_crystalY = 10;
	int k_crystalIconX = 190;
	int k_crystalIconY = 14;
	
	int k_interface_grow_frame_count = 5;
	int k_interface_arrow_frame_count = 4;
	int k_increase_TextWidth = 190;
	
	int k_loading_bar_width = 150;
	int k_loading_bar_height = 17;
	/**
	 * (240 - 150) / 2 = 45, which centers the 150-pixel bar.
	 */
	int k_loading_bar_x = (k_ScreenWidth - k_loading_bar_width)/2;
	int k_loading_bar_y = 155;
	int k_loading_bar_edge_color = 0x665511;
	
	int k_loading_bar_color_r_start = 0x66;
	int k_loading_bar_color_g_start = 0x55;
	int k_loading_bar_color_b_start = 0x11;

	int k_loading_bar_color_r_end = 0xee;
	int k_loading_bar_color_g_end = 0xdd;
	int k_loading_bar_color_b_end = 0x33;

	/**
	 * The per-pixel color step is scaled by 256 so the fraction survives integer division. Red and
	 * green each rise 136 over 150 pixels (136 * 256 / 150 = 232), and blue rises 34 (8704 / 150 =
	 * 58). Summing 232 over 150 pixels and shifting right by 8 gives about 136, close to the end
	 * color.
	 */
	int k_loading_bar_color_dr = (k_loading_bar_color_r_end - k_loading_bar_color_r_start)*256/k_loading_bar_width;
	int k_loading_bar_color_dg = (k_loading_bar_color_g_end - k_loading_bar_color_g_start)*256/k_loading_bar_width;
	int k_loading_bar_color_db = (k_loading_bar_color_b_end - k_loading_bar_color_b_start)*256/k_loading_bar_width; 
	
	int k_loading_bar_text_y = 140;
	int k_loading_bar_percent_y = 160;
	
	int k_chooseLevel_center_chpater_y = 140;
	
	int k_chooseLevel_up_arrow_y = 115;
	
	int k_chooseLevel_down_arrow_y = 175;
	
	int k_loadLevel_center_chapter_y = 60;
	
	int k_loadLevel_center_chapter_name_y = 80;
	
	int k_storyOffsetY = 30;
	
	int k_storyRollSpeed = 256;
	/**
	 * 256 * 8 = 2048, eight times the base roll speed.
	 */
	int k_storyRollSpeedMax = k_storyRollSpeed * 8;
	
	int k_restore_credit_y = 240;
	
	int k_highscores_title_y = 20;
	int k_highscores_start_y = 60;
	int k_highscores_end_y = 240;
	int k_highscores_text_left = 20;
	int k_highscores_score_right = 220;
	int k_highscores_line_height = 30;
	
	/**
	 * Scroll speed bounds, 3 to 10.
	 */
	int k_highscores_scroll_speedMin = 3;
	int k_highscores_scroll_speedMax = 10;
	
	/**
	 * The clip band from 50 to 250 lies inside the arrow rows at 40 and 260, so the arrows sit
	 * just outside the scrolling list.
	 */
	int k_highscores_clip_startY = 50;
	int k_highscores_clip_endY = 250;
	int k_highscores_upArrow_y = 40;
	int k_highscores_downArrow_y = 260;
	
	int k_chooselang_title_y = 20;
	
	int k_endgamestory_gain_y = 20;
	int k_endgamestory_OffsetY = 70;
	int k_endgamestory_Height = 180;
	int k_endgamestory_story_end_y = 155;
	int k_endgamestory_titleY = 175;
	int k_endgamestory_title_fliptime = 80;
	int k_endgamestory_action_y = 295;
	
	int k_lineSpaceDefault = 17;
	
	int k_levelwin_rect_width = 20;
	int k_levelwin_rect_count = 12;
	int k_levelwin_waitTime = 25;
	
	int k_confirm_text_center_y = 145;
	
	int k_demo_onSplash_offx = 5;
	int k_demo_onSplash_offy = 5;
}
