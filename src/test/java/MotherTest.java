import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J28 on level 24_mother: Grendel's mother (4) shows the boss bar, throws light balls that hurt
 *  the hero, and loses HP to the hero's blows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MotherTest
{
    @Test
    public void j1_theMotherThrowsLightBallsAndLosesHpToBlows() throws Exception
    {
        Phone.playLevel(5, 0);
        Fight.until("RW", 30, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 60);
        boolean[] ball = new boolean[1];
        Fight.until("W", 100, "no light ball", () -> ball[0] |= Fight.clone(52));
        Fight.attack(4, 150, "the mother takes no blow", () -> Fight.of(4, "m_hp") < 60);
        assertTrue(Fight.of(4, "m_hp") < 60);
    }
}
