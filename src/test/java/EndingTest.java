import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cheats then the ending in one run: sound on and Hard in the options, the cheats in the main menu, in play
 * and on Help, then the pass-level cheat on the last level, which leads to the Legend unlock, the
 * ending pages, About, the "like game" screen and the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest
{
    static int scenes;

    @Test
    public void j1_openAllLevelsCheatInTheMainMenu() throws Exception
    {
        Phone.bootToMenu();
        Phone.select(1);
        Phone.waitState(16, 2000);
        Phone.select(0);
        while (Phone.getInt("CGame.s_difficult") != 2)
            Phone.select(1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
        scenes = Phone.getInt("CGame.m_nScenesCount");
        assertEquals("nothing played yet", 0, Phone.getInt("CGame.s_openedLevelNum"));

        Phone.keys("#*0#");
        assertEquals(scenes, Phone.getInt("CGame.s_openedLevelNum"));
        assertEquals("saved", scenes, Phone.record()[0]);
    }

    @Test
    public void j2_flyIsRefusedWithoutTheDebugCheat() throws Exception
    {
        Phone.select(0);
        Phone.waitState(5, 2000);
        assertEquals("Continue starts on the last level", scenes - 1, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.FIRE);
        Phone.waitState(7, 30000);
        for (int i = 0; Phone.getInt("CGame.m_nLevelState") != 1; i++)
        {
            assertTrue(i < 20);
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.keys("#");
        assertEquals(Boolean.FALSE, Phone.get("CGame.s_isDebugCheateOpen"));
        assertEquals(Boolean.FALSE, Phone.get("CGame.s_isCheateFly"));
    }

    @Test
    public void j3_cheatsInPlayAndTheDebugToggleOnHelp() throws Exception
    {
        // The axe throw (*) spends 10 rage.
        Phone.keys("*");
        Phone.frames(10);
        assertTrue(Phone.getInt("CActor.m_hero.m_RagePoint") < Phone.getInt("CActor.m_hero.m_maxRage"));
        Phone.keys("#379");
        assertEquals(Phone.getInt("CActor.m_hero.m_maxHP"), Phone.getInt("CActor.m_hero.m_hp"));
        assertEquals(Phone.getInt("CActor.m_hero.m_maxRage"), Phone.getInt("CActor.m_hero.m_RagePoint"));

        assertTrue(Phone.getInt("CActor.m_hero.m_attackPoint") != 500);
        Phone.keys("#0#0");
        assertEquals(500, Phone.getInt("CActor.m_hero.m_attackPoint"));

        // Pause menu, Help (item 4), the debug toggle, back to play: fly on and off with #.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(8, 2000);
        Phone.select(4);
        Phone.waitState(17, 2000);
        Phone.keys("1*3*#");
        assertEquals(Boolean.TRUE, Phone.get("CGame.s_isDebugCheateOpen"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(8, 2000);
        Phone.select(0);
        Phone.waitState(7, 2000);
        Phone.keys("#");
        assertEquals(Boolean.TRUE, Phone.get("CGame.s_isCheateFly"));
        Phone.keys("#");
        assertEquals(Boolean.FALSE, Phone.get("CGame.s_isCheateFly"));

        // Debug off again, so the ending title follows the score.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(8, 2000);
        Phone.select(4);
        Phone.waitState(17, 2000);
        Phone.keys("1*3*#");
        assertEquals(Boolean.FALSE, Phone.get("CGame.s_isDebugCheateOpen"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(8, 2000);
        Phone.select(0);
        Phone.waitState(7, 2000);
    }

    @Test
    public void j4_passLevelCheatOnTheLastLevelLeadsToLegendUnlockAndTheEnding() throws Exception
    {
        // A few steps right first, where crystals may lie, so that text 74 may show a count.
        Phone.hold(Phone.RIGHT, 15);
        Phone.keys("#079");
        Phone.waitFor("CGame.m_currentSoundID", 11, 3000);
        Phone.waitFor("CGame.m_nLevelState", 8, 5000);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(24, 5000);
        assertEquals(Boolean.TRUE, Phone.get("CGame.s_isLegendUnlocked"));
        assertEquals("unlock saved", 1, Phone.record()[143]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(23, 2000);

        int kills = 0, crystals = 0, score = 0;
        for (int i = 0; i < scenes; i++)
        {
            kills += Phone.getInt("CGame.s_totalKilledEnemys", i);
            crystals += Phone.getInt("CGame.s_totalEatCrystals", i);
            score += Phone.getInt("CGame.s_levelScores", i);
        }
        String text = (String) java.lang.reflect.Array.get(Phone.get("CGame.m_commonTexts"), 74);
        assertEquals(text.replace("XXXX", "" + crystals).replace("XXX", "" + kills), Phone.get("CGame.s_strEndingGain"));
        assertTrue("a level passed by cheat scores low: " + score, score < 30000);
        assertEquals(78, Phone.getInt("CGame.s_finalTitle"));

        // The story scrolls faster with DOWN held; then the titles flicker and the final one stays.
        Phone.hold(Phone.DOWN, 30);
        Phone.waitFor("CGame.m_nLevelState", 2, 20000);
        Phone.waitFor("CGame.m_nLevelState", 3, 15000);
        Phone.waitFor("CGame.m_currentSoundID", 13, 3000);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(18, 5000);
        assertEquals(23, Phone.getInt("CGame.m_prevGameState"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(13, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(3, 2000);
        Phone.waitFor("CGame.m_currentSoundID", 7, 3000);
    }
}
