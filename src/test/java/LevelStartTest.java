/*
 * Starts a new game by picking item 0 twice, checks the level 0 title text, and samples the
 * loading progress while state 6 lasts. It then expects state 7, a hero, and the intro text
 * staying until LEFT_SOFT. NAME_ASCENDING runs j1 before j2, and j2 depends on the level that j1
 * left open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game on Easy loads level 1 behind the loading screen, then its intro text is
 *  shown and skipped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelStartTest
{
    @Test
    public void j1_theLoadingScreenShowsTheChapterTitleAndProgress() throws Exception
    {
        Phone.bootToMenu();
        Phone.select(0);
        Phone.waitState(22, 2000);
        Phone.select(0);
        Phone.waitState(6, 2000);
        assertEquals(0, Phone.getInt("CGame.m_currLevel"));
        assertEquals("The first fight", Array.get(Phone.get("CGame.m_commonTexts"), 46));
        int progress = 0;
        // The 30 s cap ends the loop if state 6 never ends; the assertions after it then report
        // the failure.
        long end = System.currentTimeMillis() + 30000;
        while (Phone.getInt("CGame.m_gameState") == 6 && System.currentTimeMillis() < end)
        {
            // Only the highest progress sample is kept.
            progress = Math.max(progress, Phone.getInt("CGame.m_loadingProgress"));
            Thread.sleep(5);
        }
        assertTrue("progress " + progress, progress > 50);
        assertEquals(7, Phone.getInt("CGame.m_gameState"));
        assertTrue(Phone.get("CActor.m_hero") != null);
    }

    @Test
    public void j2_theIntroTextIsShownThenSkippedWithTheLeftSoftKey() throws Exception
    {
        assertEquals(9, Phone.getInt("CGame.m_nLevelState"));
        assertEquals("Monsters roam the shore. Fight your way to the end of the road.",
            Array.get(Phone.get("CGame.m_levelTexts"), 0));
        // Ten frames pass with no key so the test can show the text does not go away on its own.
        Phone.frames(10);
        assertEquals("still shown", 9, Phone.getInt("CGame.m_nLevelState"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("CGame.m_nLevelState", 1, 2000);
        assertEquals(7, Phone.getInt("CGame.m_gameState"));
    }
}
