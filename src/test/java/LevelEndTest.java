/*
 * Checks finishing a level (results, rating, Next), the saved record, a restart with Continue, and
 * the end of the last level on Hard. JUnit runs the tests in name order in one session. j2
 * restarts the app and expects the difficulty and the level opened by j1 to have survived the
 * restart.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level finish (and Continue after a restart): results, Next, the next level unlocked and saved,
 *  Legend unlocked. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest
{
    /** The rating the results screen shows: the game's own choice for the hero's total score. */
    static int rating() throws Exception
    {
        Object hero = Phone.get("CActor.m_hero");
        // Calls the hero's private getEvaluationTextID by reflection with his m_totalScore. The
        // result is a text id: 69 in j1, and 68 to 72 is accepted in j3.
        Method m = Class.forName("CHero", true, Phone.loader).getDeclaredMethod("getEvaluationTextID", int.class);
        m.setAccessible(true);
        return ((Integer) m.invoke(hero, Phone.getInt("CActor.m_hero.m_totalScore"))).intValue();
    }

    @Test
    public void j1_passLevelOnHardShowsResultsAndNextLoadsLevel2() throws Exception
    {
        Phone.bootToMenu();
        Phone.select(0);
        Phone.waitState(22, 2000);
        // Entry 2 of the screen in state 22, which j2 later finds stored as s_difficult 2.
        Phone.select(2);
        LastLevel.skipIntro();
        assertEquals(0, Phone.getInt("CGame.m_currLevel"));
        // The "#079" keys finish the level, and level state 8 is the results screen.
        Phone.keys("#079");
        Phone.waitFor("CGame.m_nLevelState", 8, 5000);
        // Level 2 is open both in the game and in byte 0 of the saved record.
        assertEquals(2, Phone.getInt("CGame.s_openedLevelNum"));
        assertEquals("level 2 is saved as open", 2, Phone.record()[0]);
        assertEquals("the achievement on Hard, nothing else", 1500, Phone.getInt("CActor.m_hero.m_totalScore"));
        assertEquals("1500 of 3500 is 42%: Not bad", 69, rating());
        // LEFT_SOFT on the results screen is Next, and it loads m_currLevel 1.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("CGame.m_currLevel", 1, 10000);
        LastLevel.skipIntro();
    }

    @Test
    public void j2_continueOffersTheNextLevelAfterARestart() throws Exception
    {
        // Item 5 of the state-8 menu asks confirmation text 39, and LEFT_SOFT accepts it.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(8, 2000);
        Phone.select(5);
        Phone.waitState(10, 2000);
        assertEquals(39, Phone.getInt("CGame.s_confirmTextID"));
        Phone.press(Phone.LEFT_SOFT);

        // After the restart, the difficulty is still 2 and Continue (select 0) opens on level 1.
        // RIGHT_SOFT backs out to the main menu (3).
        Phone.restart();
        Phone.waitState(12, 30000);
        Phone.press(Phone.FIRE);
        Phone.waitState(2, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitState(3, 5000);
        assertEquals(2, Phone.getInt("CGame.s_difficult"));
        Phone.select(0);
        Phone.waitState(5, 2000);
        assertEquals(1, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
    }

    @Test
    public void j3_reachingTheEndOfTheLastLevelOnHardUnlocksLegend() throws Exception
    {
        LastLevel.play();
        LastLevel.jumpThePitAndWalkOn();
        // Level state 7 is the win wipe, followed by the results (8). Leaving them with LEFT_SOFT
        // leads to state 24, with Legend unlocked and saved as byte 143 of the record.
        assertEquals("win wipe", 7, Phone.getInt("CGame.m_nLevelState"));
        Phone.waitFor("CGame.m_nLevelState", 8, 5000);
        int r = rating();
        assertEquals("a rating text", true, r >= 68 && r <= 72);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(24, 5000);
        assertEquals(Boolean.TRUE, Phone.get("CGame.s_isLegendUnlocked"));
        assertEquals(1, Phone.record()[143]);
    }
}
