/**
 * Collects global compile-time settings: a full-screen flag, camera limit codes, colours, frame
 * timing, fixed-point precision, resource paths, splash durations, trig table sizes, trailer
 * keyframe layout and flags, difficulty levels with their life counts, and sleep delays. Several
 * durations are built from other constants here, so changing a base value shifts every total
 * derived from it. Nothing here holds state, and every member is static final.
 */
public class DConfig {
    public static final boolean bFullScreenMode = true;

    public static final int k_cameraLimitDirection_left = 1;
    public static final int k_cameraLimitDirection_right = 2;

    /**
     * -1 lies outside the direction codes 1 and 2, so it cannot be mistaken for either.
     */
    public static final int k_cameraLimit_clear = -1;

    /**
     * Colours are packed as 0xRRGGBB with no alpha byte. Red, for example, fills the top of the
     * three bytes as 0xff0000.
     */
    public static final int k_ColorBlack = 0x000000;
    public static final int k_ColorWhite = 0xffffff;
    public static final int k_ColorRed = 0xff0000;
    public static final int k_ColorGreen = 0x00ff00;
    public static final int k_ColorBlue = 0x0000ff;
    public static final int k_ColorLightRed = 0xdf0000;
    public static final int k_ColorLightGreen = 0x00ff24;
    public static final int k_ColorLightBlue = 0x0000ad;
    public static final int k_ColorGray = 0xacacac;

    public static final int MIN_FRAME_TIME = 68;

    public static final int MIN_SLEEP_TIME = 1;

    /**
     * Eight fraction bits give a scale of 1 << 8 = 256, the same 8.8 layout that the hero physics
     * constants use.
     */
    public static final int FRACTION_BITS = 8;

    public static final String m_filenameGLLogo = "/logo.png";

    public static final String m_filenameGLLogo1 = "/lgs.png";
    public static final String m_filenameGLLogo2 = "/lg2.png";
    public static final String m_filenameGLLogo3 = "/lg3.png";

    public static final String m_filenameUBILogo = "/ubi.png";



	public static final String m_filenameConfig = "/c";

	public static final String m_filenameSpriteAll = "/ia";
	public static final String m_filenameSpriteSeperate = "/ib";

	public static final String m_filenameSpriteSplashAndFonts = "/f";

	public static final String m_filenameMaps = "/m";
	public static final String m_filenameTileImages = "/l";

    public static final String m_filenameScenes = "/s";
	public static final String m_filenameTexts = "/t";

    public static final String m_filenameSound = "/sou";

    public static final int k_logo_gl_normal_show_time = 10;
    public static final int k_logo_gl_anim_max_frame = 20;

    /**
     * With the values above this is 10 + 20 + 20 = 50. The total below adds 40, giving 90.
     */
    public static final int k_logo_gl_show_time = k_logo_gl_normal_show_time + k_logo_gl_anim_max_frame + 20;
    public static final int k_logo_total_show_time = k_logo_gl_show_time + 40;

    /**
     * These work out to 5 * 10 = 50 and 3 * 10 = 30.
     */
    public static final int k_legal_show_time = 5 * 10;
    public static final int k_ubi_show_time = 3 * 10;

    public static final int k_SinTableLength = 65;
	public static final int k_CosTableLength = 65;
	public static final int k_TanTableLength = 33;

    /**
     * Offsets into one keyframe record. FrameIndex, ActionID and TextID take one slot each at 0, 1
     * and 2. PosX and PosY take two slots each, starting at 3 and 5, and Flag sits at 7, so Length
     * 8 is the record size. Widening a field means moving every later offset and Length.
     */
    public static final int k_Trailer_Timeline_KeyFrame_FrameIndex =                0x0;
	public static final int k_Trailer_Timeline_KeyFrame_ActionID =                  0x1;
	public static final int k_Trailer_Timeline_KeyFrame_TextID =                    0x2;
	public static final int k_Trailer_Timeline_KeyFrame_PosX =                      0x3;
	public static final int k_Trailer_Timeline_KeyFrame_PosY =                      0x5;
	public static final int k_Trailer_Timeline_KeyFrame_Flag =                      0x7;
	public static final int k_Trailer_Timeline_KeyFrame_Length =                    0x8;

    /**
     * Each flag is a distinct power of two (1, 2, 4, 8), so several can be combined with bitwise
     * OR and tested one by one with AND.
     */
    public static final int k_Trailer_Timeline_KeyFrame_FlagIndex_FlipX =           0x0001;
	public static final int k_Trailer_Timeline_KeyFrame_FlagIndex_Hide =            0x0002;
	public static final int k_Trailer_Timeline_KeyFrame_FlagIndex_Deactive =        0x0004;
	public static final int k_Trailer_Timeline_KeyFrame_FlagIndex_KickOffTrailer =  0x0008;

    /**
     * All three invalid markers are -1, below any valid zero-based index.
     */
    public static final int k_Trailer_InvalidTrailerIndex =                         -1;
	public static final int k_Trailer_InvalidFrameIndex =                           -1;
	public static final int k_Trailer_InvalidTimelineIndex =                        -1;

    public static final int CAMERA_TURN_MAX_TICK = (30);

    public static final int CAMERA_TURN_TICK_SPEED = (5);

    public static final int RAINY_LEVELS = 1028;

    public static final int LEVEL_ID_OLD_KING_START = 9;

    public static final int k_BigFontCharSpacing = 0;

    /**
     * Difficulty codes run 0 to 3. Only middle, hard and legend have life counts here, falling
     * from 10 to 3 to 1.
     */
    public static final int k_diff_easy 	= 0;
    public static final int k_diff_middle 	= 1;
    public static final int k_diff_hard 	= 2;
    public static final int k_diff_legend 	= 3;
    public static final int k_diff_middle_lifes = 10;
    public static final int k_diff_hard_lifes = 3;
    public static final int k_diff_legend_lifes = 1;
    public static final int k_good_total_score = 30000;

    public static final int k_sleeptime_before_playInterruptSound = 150;
    public static final int k_sleeptime_before_backMainMenu = 200;

    public static final String k_programmer_name = null;
}
