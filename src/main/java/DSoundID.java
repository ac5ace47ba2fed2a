/**
 * Numbers the sound effects. Level sounds take ids 0 to 13 with no gaps, and the single menu sound
 * reuses one of those ids rather than taking a new one.
 */
public class DSoundID {
//	 LEVEL SOUND
	/////////////////////
    /**
     * sword hit enemy, MA Gem & Tile destroy, Yellow DIE star
     */
	public final static int Sound_ID_ENEMY_HURT = 0;
    /**
     * Id 1 is also given to Sound_ID_CONFIRM_MENU further down, so the two names select the same
     * sound.
     */
    public final static int Sound_ID_DIAMOND = 1;
    public final static int Sound_ID_MC_HURT = 2;
    
	public final static int Sound_ID_BOSS_SCREAM = 3;
    public final static int Sound_ID_BALL_CRASH = 4;
    public final static int Sound_ID_MC_SMASH = 5;
    /**
     * Barroom 
     */
	public final static int Sound_ID_ENEMY_DIE = 6;
    public final static int Sound_ID_TITLE = 7;
    public final static int Sound_ID_MC_HORN = 8;
    
    /**
     * start, pass, failed
     */
	public final static int Sound_ID_LEVEL_START = 9;
    public final static int Sound_ID_LEVEL_FAIL = 10;
    public final static int Sound_ID_LEVEL_COMPLETE = 11;
    public final static int Sound_ID_HEROIC_KING = 12;
    public final static int Sound_ID_MONSTER_SLAYER = 13;

    /////////////////////
    /**
     * MENU SOUND
     */
	public final static int Sound_ID_CONFIRM_MENU = 1;
}
