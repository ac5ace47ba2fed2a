/**
 * Defines two groups of int constants used as text identifiers, with no behaviour of its own. The
 * first group runs from 0 to 83 without gaps. The second group, under the IGP MENU heading, starts
 * again at 0 and runs to 23. Because the two groups overlap, an int value alone cannot tell which
 * group it came from, so whatever code reads it must already know which group applies.
 */
public class DTextID {

    /**
     * Values rise by one per constant from 0, so each one can double as a position in an ordered
     * list. A new identifier should take the next free value, 84, because renumbering an existing
     * constant changes every place that uses it.
     */
    public static final int Text_ID_SelectLanguage = 0;
    public static final int Text_ID_LanguageName = 1;
    public static final int Text_ID_language = 2;
    public static final int Text_ID_MoreGames = 3;
    public static final int Text_ID_New = 4;
    public static final int Text_ID_ConfirmNewGame = 5;
    public static final int Text_ID_Continue = 6;
    public static final int Text_ID_Options = 7;
    public static final int Text_ID_About = 8;
    public static final int Text_ID_Help = 9;
    public static final int Text_ID_HighScores = 10;
    public static final int Text_ID_Exit = 11;
    public static final int Text_ID_Sound = 12;
    public static final int Text_ID_Resume = 13;
    public static final int Text_ID_MainMenu = 14;
    public static final int Text_ID_Restart = 15;
    public static final int Text_ID_RestartConfirm = 16;
    public static final int Text_ID_Credit = 17;
    public static final int Text_ID_GameOver = 18;
    public static final int Text_ID_Difficulty = 19;
    public static final int Text_ID_Easy = 20;
    public static final int Text_ID_Middle = 21;
    public static final int Text_ID_Hard = 22;
    public static final int Text_ID_Legend = 23;
    public static final int Text_ID_ResetGame = 24;
    public static final int Text_ID_ResetGameConfirm = 25;
    public static final int Text_ID_ResetGameInfo = 26;
    public static final int Text_ID_Select = 27;
    public static final int Text_ID_Back = 28;
    public static final int Text_ID_Yes = 29;
    public static final int Text_ID_Ok = 30;
    public static final int Text_ID_No = 31;
    public static final int Text_ID_Next = 32;
    public static final int Text_ID_Skip = 33;
    public static final int Text_ID_No_Mana = 34;
    public static final int Text_ID_Legal = 35;
    public static final int Text_ID_ConfirmSound = 36;
    public static final int Text_ID_About_Contents = 37;
    public static final int Text_ID_Loading = 38;
    public static final int Text_ID_ExitGame = 39;
    public static final int Text_ID_BackMenu = 40;
    public static final int Text_ID_PressAnyKey = 41;
    public static final int Text_ID_Help_Contents = 42;
    public static final int Text_ID_Failed = 43;
    public static final int Text_ID_LIKE_GAME = 44;
    public static final int Text_ID_chapter = 45;
    /**
     * level01 to level14 are consecutive, so the identifier for level n is 45 + n; for example,
     * level 3 gives 48, which is Text_ID_level03.
     */
    public static final int Text_ID_level01 = 46;
    public static final int Text_ID_level02 = 47;
    public static final int Text_ID_level03 = 48;
    public static final int Text_ID_level04 = 49;
    public static final int Text_ID_level05 = 50;
    public static final int Text_ID_level06 = 51;
    public static final int Text_ID_level07 = 52;
    public static final int Text_ID_level08 = 53;
    public static final int Text_ID_level09 = 54;
    public static final int Text_ID_level10 = 55;
    public static final int Text_ID_level11 = 56;
    public static final int Text_ID_level12 = 57;
    public static final int Text_ID_level13 = 58;
    public static final int Text_ID_level14 = 59;
    /**
     * Level_Finish directly follows level14, so applying 45 + n with n = 15 lands on this value
     * instead of a level name. Valid level numbers are therefore 1 to 14.
     */
    public static final int Text_ID_Level_Finish = 60;
    public static final int Text_ID_Enemy_Killed = 61;
    public static final int Text_ID_Violently_Killed = 62;
    public static final int Text_ID_Crystal = 63;
    public static final int Text_ID_Life_Used = 64;
    public static final int Text_ID_Achievement_Score = 65;
    public static final int Text_ID_Total_Score = 66;
    public static final int Text_ID_Result = 67;
    /**
     * Terrible, Not_Bad, Good, Cool and Brutal occupy 68 to 72 in that order. Adding a rating from
     * 0 to 4 to 68 selects one of them; for example, 2 gives 70, which is Good.
     */
    public static final int Text_ID_Terrible = 68;
    public static final int Text_ID_Not_Bad = 69;
    public static final int Text_ID_Good = 70;
    public static final int Text_ID_Cool = 71;
    public static final int Text_ID_Brutal = 72;
    /**
     * ending_1 and ending_2 (75, 76) and ending_title1 and ending_title2 (77, 78) each form a
     * consecutive pair, so the second item of each pair is the first plus one.
     */
    public static final int Text_ID_Check_point = 73;
    public static final int Text_ID_ending_gain = 74;
    public static final int Text_ID_ending_1 = 75;
    public static final int Text_ID_ending_2 = 76;
    public static final int Text_ID_ending_title1 = 77;
    public static final int Text_ID_ending_title2 = 78;
    public static final int Text_ID_demo = 79;
    public static final int Text_ID_end_demo = 80;
    public static final int Text_ID_unlock_legend = 81;
    public static final int Text_ID_power_up = 82;
    /**
     * Text_ID_ad is the highest value in the first group, which holds 84 identifiers, 0 to 83.
     */
    public static final int Text_ID_ad = 83;
    
    // IGP MENU
    public static final int Text_ID_IGP_PRESS_5_GET = 0;
    /**
     * This group restarts at 0, so its values clash with the first group. For example,
     * Text_ID_IGP_GAME1 and Text_ID_language are both 2.
     */
    public static final int Text_ID_IGP_PRESS_5_VISIT = 1;
    public static final int Text_ID_IGP_GAME1 = 2;
    public static final int Text_ID_IGP_GAME2 = 3;
    public static final int Text_ID_IGP_GAME3 = 4;
    public static final int Text_ID_IGP_SPECIAL_OFFERS = 5;
    public static final int Text_ID_IGP_WH_TITLE = 6;
    /**
     * WH_1 to WH_4 are 7 to 10, followed by WH_MORE at 11. The BS block from 12 to 17 has the same
     * layout, shifted up by 6: WH_TITLE (6) plus 6 gives BS_TITLE (12).
     */
    public static final int Text_ID_IGP_WH_1 = 7;
    public static final int Text_ID_IGP_WH_2 = 8;
    public static final int Text_ID_IGP_WH_3 = 9;
    public static final int Text_ID_IGP_WH_4 = 10;
    public static final int Text_ID_IGP_WH_MORE = 11;
    public static final int Text_ID_IGP_BS_TITLE = 12;
    public static final int Text_ID_IGP_BS_1 = 13;
    public static final int Text_ID_IGP_BS_2 = 14;
    public static final int Text_ID_IGP_BS_3 = 15;
    public static final int Text_ID_IGP_BS_4 = 16;
    public static final int Text_ID_IGP_BS_MORE = 17;
    public static final int Text_ID_IGP_CATALOG_TITLE = 18;
    public static final int Text_ID_IGP_GOTW = 19;
    public static final int Text_ID_IGP_CATALOGUE = 20;
    public static final int Text_ID_IGP_COMPLETE_CATALOGUE = 21;
    public static final int Text_ID_IGP_CATA = 22;
    /**
     * Text_ID_IGP_ORANGE is the last value in the second group, which holds 24 identifiers, 0 to
     * 23.
     */
    public static final int Text_ID_IGP_ORANGE = 23;
}
