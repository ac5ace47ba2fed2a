/*
 * Checks two game rules by calling the game's own private methods through reflection after a
 * single boot to the main menu. The first rule is the life count that initLevel sets for each
 * difficulty, and the second is the evaluation text ID that CHero gives for a score. The method
 * helper resolves those methods and opens them for calls.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules for lives and level results, through the game's own methods: lives per difficulty,
 *  rating thresholds. */
public class LevelRulesTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.bootToMenu();
    }

    static Method method(String cls, String name, Class<?>... args) throws Exception
    {
        // Loading through Phone.loader gives the classes of the running MIDlet, whose static
        // fields hold the live game state.
        Method m = Class.forName(cls, true, Phone.loader).getDeclaredMethod(name, args);
        m.setAccessible(true);
        return m;
    }

    @Test
    public void livesAreSetByDifficultyAndEasyKeepsTheCount() throws Exception
    {
        Object game = Phone.get("GloftBEOW.m_game");
        Method initLevel = method("CGame", "initLevel");
        // The life count is preset to 7 before each call, so entry 0 expecting 7 shows that count
        // is left as it was.
        int[] lives = {7, 10, 3, 1};
        int saved = Phone.getInt("CGame.s_difficult");
        try
        {
            for (int d = 0; d < 4; d++)
            {
                Phone.set("CGame", "s_difficult", d);
                Phone.set("CGame", "s_lifeCount", 7);
                // The init state is reset before every call so that each difficulty runs initLevel
                // from the same step.
                Phone.set("CGame", "m_LevelInitState", 4);
                assertEquals(Boolean.TRUE, initLevel.invoke(game));
                assertEquals("difficulty " + d, lives[d], Phone.getInt("CGame.s_lifeCount"));
            }
        }
        finally
        {
            // Static game state is shared with later tests, so the difficulty is put back even
            // when an assertion fails.
            Phone.set("CGame", "s_difficult", saved);
        }
    }

    @Test
    public void ratingThresholdsAre30_50_70_90Percent() throws Exception
    {
        Object h = Class.forName("CHero", true, Phone.loader).getDeclaredConstructor().newInstance();
        Method rating = method("CHero", "getEvaluationTextID", int.class);
        Method achievement = method("CHero", "getAchiveScore");
        int level = Phone.getInt("CGame.m_currLevel");
        int whole = ((Integer) achievement.invoke(null)).intValue() + Phone.getInt("CHero.k_levelScoreMax", level);
        int[][] cases = {{0, 68}, {29, 68}, {30, 69}, {49, 69}, {50, 70}, {69, 70}, {70, 71}, {89, 71}, {90, 72}, {100, 72}};
        for (int[] c : cases)
        {
            // The score rounds up. With whole = 1234, 30% gives (37020 + 99) / 100 = 371, so the
            // score is never below the percent tested.
            int score = (c[0] * whole + 99) / 100;
            assertEquals(c[0] + "%", c[1], ((Integer) rating.invoke(h, score)).intValue());
        }
    }
}
