import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J28 on level 25_dragon: fire heads (3, 4) drop fireballs; the boss (5) shows the boss bar. */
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
    public void j2_theBossShowsTheBossBarAndLosesHpToBlows() throws Exception
    {
        Fight.until("RW", 150, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 60);
        Fight.until("5W", 200, "the boss takes no blow", () -> Fight.of(5, "m_hp") < 60);
        assertTrue(Fight.of(5, "m_hp") < 60);
    }
}
