/*
 * Drives one run of the game from launch to the main menu through the Phone helper, reading game
 * fields by name. The tests share that single running game, so each one starts where the previous
 * one stopped. NAME_ASCENDING ordering is what makes j01 to j07 run in sequence, and none of them
 * passes alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run from the MIDlet's start to the main menu, a step per test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest
{
    @Test
    public void j01_bootShowsTheLogosThenAsksForTheLanguageOnTheFirstRun() throws Exception
    {
        Phone.start();
        Phone.waitState(1, 5000);
        int timer = Phone.getInt("CGame.s_timer");
        // Five frames must raise s_timer, which shows the game loop is ticking.
        Phone.frames(5);
        assertTrue(Phone.getInt("CGame.s_timer") > timer);
        Phone.waitState(80, 20000);
        assertNotNull(Phone.get("CGame.s_SpriteFontBig"));
        // -1 is the saved language before any choice has been stored.
        assertEquals(-1, Phone.getInt("CGame.s_savedLanguage"));
    }

    @Test
    public void j02_backIsRefusedOnTheFirstLanguageChoiceAndTheChoiceIsSaved() throws Exception
    {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(80, Phone.getInt("CGame.m_gameState"));
        Phone.press(Phone.DOWN);
        // Two DOWN presses from 0 give 1 and then 0, so the language list wraps after two entries.
        assertEquals(1, Phone.getInt("CGame.s_curSelLang"));
        Phone.press(Phone.DOWN);
        assertEquals("the cursor wraps", 0, Phone.getInt("CGame.s_curSelLang"));
        Phone.press(Phone.UP);
        // UP from 0 wraps to 1 and FIRE confirms it; the same value must then show in record byte
        // 86.
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.getInt("CGame.s_savedLanguage"));
        assertEquals(1, Phone.getInt("CGame.s_curLanguage"));
        assertEquals(1, Phone.record()[86]);
    }

    @Test
    public void j03_legalTextThenPublisherScreenThenLoading() throws Exception
    {
        // The three states must come in this order, each waited for with its own timeout.
        Phone.waitState(11, 2000);
        Phone.waitState(26, 8000);
        Phone.waitState(4, 8000);
    }

    @Test
    public void j04_globalDataLoadsThenTheSoundPromptShows() throws Exception
    {
        Phone.waitState(12, 10000);
        assertEquals(100, Phone.getInt("CGame.m_loadingProgress"));
        assertTrue(Phone.getInt("CGame.m_nScenesCount") >= 2);
        assertNotNull(Phone.get("CGame.s_AnimationInterface"));
    }

    @Test
    public void j05_soundPromptStartsOnNoAndYesTurnsSoundOn() throws Exception
    {
        // The prompt starts on item 0; one DOWN moves to item 1, which FIRE confirms and which
        // must turn sound on.
        assertEquals(0, Phone.getInt("CGame.m_curMenuItem"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(2, 2000);
        assertEquals(Boolean.TRUE, Phone.get("CGame.m_isSoundOn"));
    }

    @Test
    public void j06_titleScreenPlaysTheTitleMusicAndAnyKeyOpensTheMenu() throws Exception
    {
        Phone.waitFor("CGame.m_currentSoundID", 7, 3000);
        Phone.press('7');
        Phone.waitState(3, 2000);
    }

    @Test
    public void j07_mainMenuHidesContinueWhileNoLevelIsOpenAndWraps() throws Exception
    {
        assertEquals(0, Phone.getInt("CGame.s_openedLevelNum"));
        assertEquals(0, Phone.getInt("CGame.m_curMenuItem"));
        // UP from item 0 wraps to the last item, 5, so six items are shown.
        Phone.press(Phone.UP);
        assertEquals("six items: Continue is hidden", 5, Phone.getInt("CGame.m_curMenuItem"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt("CGame.m_curMenuItem"));
    }
}
