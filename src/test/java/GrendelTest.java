import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J28 on level 22_grendel: Grendel (5) shows the boss bar, throws its weapon (4) at a hero on the
 *  platform, jumps between its aim points (1-3), faints at its threshold, is ridden and dies. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GrendelTest
{
    @Test
    public void j1_grendelThrowsItsWeaponAtAHeroOnThePlatform() throws Exception
    {
        Phone.playLevel(3, 0);
        Fight.until("RW", 60, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 150);
        Fight.walkTo(500);
        Fight.until("2WWWW", 10, "the hero does not get onto the platform", () -> Fight.hero("m_mapY") < 250);
        int hp = Fight.hero("m_hp");
        Fight.until("W", 100, "no weapon thrown", () -> Fight.hero("m_hp") < hp);
        assertEquals("the weapon's hit point", hp - 10, Fight.hero("m_hp"));
    }

    @Test
    public void j2_grendelJumpsToAnAimPoint() throws Exception
    {
        Fight.attack(5, 300, "grendel does not jump", () -> Fight.of(5, "m_actionID") == 7);
        Fight.until("W", 30, "grendel does not land", () -> Fight.of(5, "m_actionID") != 7);
        int x = Fight.of(5, "m_mapX");
        assertTrue("on an aim point: " + x, x == 300 || x == 540 || x == 760);
    }

    @Test
    public void j3_grendelFaintsIsRiddenAndDiesAsABoss() throws Exception
    {
        Fight.attack(5, 300, "grendel does not faint", () -> Fight.of(5, "m_actionID") == 13);
        Fight.until("5", 10, "the hero does not ride", () -> Fight.hero("m_actionID") >= 75 && Fight.hero("m_actionID") <= 78);
        Fight.attack(5, 400, "grendel does not die", () -> Fight.of(5, "m_hp") <= 0);
        assertEquals(1, Fight.hero("m_enemyBossKilledCount"));
    }
}
