import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The boss on level 22_grendel: Grendel (5) shows the boss bar, throws its weapon (4) at a hero on the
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
        Fight.until("W", 20, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 600);
        int hp = Fight.hero("m_hp");
        Fight.until("W", 100, "no weapon thrown", () -> Fight.hero("m_hp") < hp);
        assertEquals("the weapon's hit point", hp - 5, Fight.hero("m_hp"));
    }

    @Test
    public void j2_grendelJumpsFaintsIsRiddenAndDiesAsABoss() throws Exception
    {
        Set<Integer> grendel = Fight.actions(5), hero = Fight.actions(-1);
        Fight.attack(5, 500, "grendel does not die", () -> Fight.of(5, "m_hp") <= 0);
        assertTrue("it jumped", grendel.contains(6) || grendel.contains(7) || grendel.contains(8));
        assertTrue("it fainted", grendel.contains(13) || grendel.contains(21) || grendel.contains(22));
        assertTrue("it was ridden", hero.contains(75) || hero.contains(76) || hero.contains(77) || hero.contains(78));
        assertEquals(1, Fight.hero("m_enemyBossKilledCount"));
    }
}
