import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J28/J29a on level 20_beasts: werewolf (1), eagle (2), skeletons with axe (3), bone (4) and bomb
 *  (5), then five werewolves (7-11) for a violent kill. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BeastsTest
{
    @Test
    public void j1_theWerewolfChasesAttacksAndDiesToTheHerosBlows() throws Exception
    {
        Phone.playLevel(1, 0);
        Phone.hold(Phone.RIGHT, 6);
        Fight.until("W", 100, "the werewolf does not hurt the waiting hero", () -> Fight.hero("m_hp") < 30);
        assertTrue("it came to the hero", Fight.of(1, "m_mapX") < 330);
        Fight.until("5", 40, "the werewolf does not die", () -> Fight.dead(1));
        assertEquals(1, Fight.hero("m_enemyKilledCount"));
    }

    @Test
    public void j2_theEagleSwoopsAndDiesToOneBlow() throws Exception
    {
        int y = Fight.of(2, "m_mapY");
        Fight.walkTo(560);
        Fight.until("5", 60, "the eagle does not swoop", () -> Fight.of(2, "m_mapY") > y);
        Fight.until("5W", 60, "the eagle does not die", () -> Fight.dead(2));
    }

    @Test
    public void j3_skeletonsThrowBonesAndBombsAndDie() throws Exception
    {
        boolean[] seen = new boolean[2];
        Fight.until("R5", 150, "the skeletons do not all die", () -> {
            seen[0] |= Fight.clone(18);
            seen[1] |= Fight.clone(55);
            return Fight.dead(3) && Fight.dead(4) && Fight.dead(5);
        });
        assertTrue("a thrown axe or bone", seen[0]);
        assertTrue("a thrown bomb", seen[1]);
    }

    @Test
    public void j4_aFinalLightBlowCanKillViolently() throws Exception
    {
        Fight.until("R555", 120, "no violent kill in five werewolves",
                () -> Fight.hero("m_enemyViolentlyKilledCount") > 0);
    }
}
