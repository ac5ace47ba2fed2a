/*
 * Plays one level and checks its fire heads and its boss in NAME_ASCENDING order, using Fight to
 * wait on conditions and to read actors by id. The boss tests continue from where the fireball
 * test left the hero.
 */
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Enemies on level 25_dragon: fire heads (3, 4) drop fireballs; the boss (5) shows the boss bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DragonTest
{
    @Test
    public void j1_fireHeadsDropFireballs() throws Exception
    {
        Phone.playLevel(6, 0);
        Fight.until("RW", 100, "no fireball", () -> Fight.clone(57));
    }

    @Test
    public void j2_theBossShowsTheBossBarIsRiddenAndLosesHpToTheRider() throws Exception
    {
        Fight.until("RW", 150, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 60);
        Fight.until("W", 300, "the boss does not settle to shoot", () -> Fight.of(5, "m_state") == 1);
        int x = Fight.of(5, "m_mapX");
        // The hero closes to within 10 px of where the boss settled, then presses '2' until action
        // 141, failing after 60 tries.
        for (int i = 0; Fight.hero("m_actionID") != 141; i++)
        {
            if (i > 60)
                throw new AssertionError("the hero does not get onto the dragon (hero at " + Fight.hero("m_mapX")
                        + ", dragon at " + x + ")");
            int dx = x - Fight.hero("m_mapX");
            if (Math.abs(dx) > 10)
                Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 1);
            else
                Phone.press('2');
        }
        int hp = Fight.of(5, "m_hp");
        Fight.until("5", 10, "no attack while riding", () -> Fight.of(5, "m_hp") < hp);
    }

    @Test
    public void j3_theRiderAnswersTheBalancePrompt() throws Exception
    {
        Fight.until("W", 60, "no balance prompt", () -> Fight.hero("m_actionID") == 143);
        int indicator = Fight.of(Phone.getInt("CHero.s_decorationID"), "m_actionID");
        // Indicator action 8 is answered with LEFT and any other with RIGHT; bit 256 of the boss's
        // m_flags then marks the answer.
        Phone.press(indicator == 8 ? Phone.LEFT : Phone.RIGHT);
        assertTrue("answered", (Fight.of(5, "m_flags") & 256) != 0);
    }
}
