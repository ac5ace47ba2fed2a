import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J28 on level 22_grendel: Grendel (5) shows the boss bar, faints at its threshold, is ridden
 *  and dies. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GrendelTest
{
    @Test
    public void j1_grendelShowsTheBossBarFaintsIsRiddenAndDies() throws Exception
    {
        Phone.playLevel(3, 0);
        Fight.until("RW", 60, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 60);
        Fight.until("5", 100, "grendel does not faint", () -> Fight.of(5, "m_actionID") == 13);
        Fight.until("5", 10, "the hero does not ride", () -> Fight.hero("m_actionID") >= 75 && Fight.hero("m_actionID") <= 78);
        Fight.until("5", 200, "grendel does not die", () -> Fight.of(5, "m_hp") <= 0);
        assertEquals(1, Fight.hero("m_enemyBossKilledCount"));
    }
}
