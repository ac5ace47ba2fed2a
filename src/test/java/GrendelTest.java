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
        Phone.press('2');
        Fight.until("W", 10, "the hero does not land on the platform", () -> Fight.hero("m_actionID") == 0);
        assertEquals("on the platform", 239, Fight.hero("m_mapY"));
        Fight.until("W", 20, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 160);
        int hp = Fight.hero("m_hp");
        Fight.until("W", 100, "no weapon thrown", () -> Fight.hero("m_hp") < hp);
        assertEquals("the weapon's hit point", hp - 5, Fight.hero("m_hp"));
    }

    @Test
    public void j2_grendelJumpsFaintsIsRiddenAndDiesAsABoss() throws Exception
    {
        boolean[] seen = new boolean[3];
        Fight.attack(5, 500, "grendel does not die", () -> {
            int a = Fight.of(5, "m_actionID"), h = Fight.hero("m_actionID");
            seen[0] |= a == 6 || a == 7 || a == 8;
            seen[1] |= a == 13 || a == 21 || a == 22;
            seen[2] |= h >= 75 && h <= 78;
            return Fight.of(5, "m_hp") <= 0;
        });
        assertTrue("it jumped", seen[0]);
        assertTrue("it fainted", seen[1]);
        assertTrue("it was ridden", seen[2]);
        assertEquals(1, Fight.hero("m_enemyBossKilledCount"));
    }
}
