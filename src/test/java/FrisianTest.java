/*
 * Plays level index 2 with the Fight helpers. JUnit runs j1 before j2, and j2 goes on from where
 * the hero stands after the three soldiers die.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Enemies on level 21_frisians: soldiers of type 0 (4), 1 (5), 2 (6) and the leader, type 3 (7). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrisianTest
{
    @Test
    public void j1_soldiersThrowAxesAndDieToTheHerosBlows() throws Exception
    {
        Phone.playLevel(2, 0);
        boolean[] axe = new boolean[1];
        Fight.walkTo(300);
        // The OR keeps axe[0] true once an axe clone (class 45) is seen, because the clone may be
        // gone by the time j1 checks it.
        Fight.until("W", 60, "no thrown axe", () -> axe[0] |= Fight.clone(45));
        for (int id = 4; id <= 6; id++)
        {
            final int e = id;
            Fight.attack(id, 100, "soldier " + id + " does not die", () -> Fight.dead(e));
        }
        assertTrue("a thrown axe", axe[0]);
        assertEquals(3, Fight.hero("m_enemyKilledCount"));
    }

    @Test
    public void j2_theLeaderShowsTheBossBarAndCountsAsABoss() throws Exception
    {
        // The leader's boss bar, with max 40, appears while the hero walks right.
        Fight.until("RW", 100, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 40);
        Fight.attack(7, 150, "the leader does not die", () -> Fight.dead(7));
        assertEquals(1, Fight.hero("m_enemyBossKilledCount"));
    }
}
