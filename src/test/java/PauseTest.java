/*
 * Boots once, enters the last level through LastLevel, then picks pause menu items by index. Under
 * NAME_ASCENDING each test starts where the previous one ended, in play (state 7) or in the pause
 * menu (state 8). j6 leaves the level for the main menu, so it must run last.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu in play on the last level (Easy) and each of its items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    @BeforeClass
    public static void playTheLastLevel() throws Exception
    {
        Phone.bootToMenu();
        LastLevel.play();
    }

    static void pause() throws Exception
    {
        Phone.press(Phone.LEFT_SOFT);
        // LEFT_SOFT in play opens the pause menu, state 8.
        Phone.waitState(8, 2000);
    }

    @Test
    public void j1_leftSoftPausesAndResumeGoesBackToPlay() throws Exception
    {
        LastLevel.walkTo(1000);
        pause();
        int x = LastLevel.heroX();
        // Five frames in pause must leave the hero's x unchanged.
        Phone.frames(5);
        assertEquals("the level is frozen", x, LastLevel.heroX());
        Phone.select(0);
        Phone.waitState(7, 2000);
        assertEquals(1, Phone.getInt("CGame.m_nLevelState"));
    }

    @Test
    public void j2_restartAsksThenPutsTheHeroBackAtTheLastSavePoint() throws Exception
    {
        pause();
        Phone.select(1);
        Phone.waitState(10, 2000);
        // The confirm text ID tells this dialog apart from exit (39) and main menu (40). LEFT_SOFT
        // accepts and RIGHT_SOFT declines.
        assertEquals(16, Phone.getInt("CGame.s_confirmTextID"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(7, 2000);
        // After the restart the hero must be back at LastLevel.START_X, with the level state back
        // at 1.
        Phone.waitFor("CActor.m_hero.m_mapX", LastLevel.START_X, 2000);
        Phone.waitFor("CGame.m_nLevelState", 1, 2000);
    }

    @Test
    public void j3_soundTogglesInPlace() throws Exception
    {
        pause();
        Phone.select(3);
        assertEquals(Boolean.TRUE, Phone.get("CGame.m_isSoundOn"));
        Phone.select(3);
        assertEquals(Boolean.FALSE, Phone.get("CGame.m_isSoundOn"));
        // Toggling sound twice leaves the game in state 8, and j4 relies on starting there.
        assertEquals(8, Phone.getInt("CGame.m_gameState"));
    }

    @Test
    public void j4_helpAndItsBackReturnToThePauseMenu() throws Exception
    {
        Phone.select(4);
        Phone.waitState(17, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(8, 2000);
    }

    @Test
    public void j5_exitAsksAndNoStaysInThePauseMenu() throws Exception
    {
        Phone.select(5);
        Phone.waitState(10, 2000);
        assertEquals(39, Phone.getInt("CGame.s_confirmTextID"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(8, 2000);
    }

    @Test
    public void j6_mainMenuAsksThenLeavesTheLevel() throws Exception
    {
        Phone.select(2);
        Phone.waitState(10, 2000);
        assertEquals(40, Phone.getInt("CGame.s_confirmTextID"));
        Phone.press(Phone.LEFT_SOFT);
        // Leaving the level is given 10 s, longer than the 2 s allowed for the other state
        // changes.
        Phone.waitState(3, 10000);
    }
}
