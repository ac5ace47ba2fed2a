import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Enemies on level 20_beasts: skeletons with bones (3, 4) and a bomb (5) that hit the hero, a
 *  werewolf (1), an eagle (2), then five werewolves (7-11) for a violent kill. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BeastsTest
{
    @Test
    public void j1_skeletonsThrowBonesAndABombThatHitTheHeroAndDie() throws Exception
    {
        Phone.playLevel(1, 0);
        for (int id = 3; id <= 5; id++)
        {
            final int e = id, weapon = id == 5 ? 55 : 18;
            Fight.walkTo(Fight.of(id, "m_mapX") - 70);
            Fight.heal();
            int hp = Fight.hero("m_hp"), own = Fight.of(id, "m_hp");
            Fight.until("W", 150, "skeleton " + id + " throws no class " + weapon, () -> Fight.clone(weapon));
            // A bone hits with the thrower's attack point, a bomb's blast with 10 (CActor.updateBomb).
            int hit = weapon == 55 ? 10 : Fight.of(Fight.find(weapon), "m_attackPoint");
            Fight.until("W", 100, "skeleton " + id + "'s throw does not reach the hero", () -> Fight.hero("m_hp") < hp);
            assertEquals("the hero takes the weapon's hit", hp - hit, Fight.hero("m_hp"));
            assertEquals("the thrower is not hurt", own, Fight.of(id, "m_hp"));
            // One blow at a time, struck from close by: a blow chained on to a running one lunges the
            // hero forward, after a kill on into the next skeleton, which it could catch and kill.
            for (int i = 0; !Fight.dead(e); i++)
            {
                if (i > 300)
                    throw new AssertionError("skeleton " + id + " does not die (hero action " + Fight.hero("m_actionID") + ")");
                Fight.heal();
                int a = Fight.hero("m_actionID"), dx = Fight.of(id, "m_mapX") - Fight.hero("m_mapX");
                if (a >= 23 && a <= 30)
                    Phone.frames(1);
                else if (Math.abs(dx) > 30 && (a < 127 || a > 133))
                    Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 1);
                else
                    Fight.strike(dx);
            }
        }
        assertEquals(3, Fight.hero("m_enemyKilledCount"));
    }

    @Test
    public void j2_theWerewolfChasesAttacksAndIsFlungByABlowAtFullHp() throws Exception
    {
        Fight.walkTo(900);
        Fight.heal();
        int hp = Fight.hero("m_hp");
        Fight.until("W", 100, "the werewolf does not hurt the waiting hero", () -> Fight.hero("m_hp") < hp);
        assertTrue("it came to the hero", Fight.of(1, "m_mapX") < 1070);
        Fight.until("5", 20, "no fling", () -> Fight.of(1, "m_actionID") == 14);
        Fight.until("W", 30, "the flung werewolf stays", () -> Fight.dead(1));
    }

    @Test
    public void j3_theEagleSwoopsAndDiesToOneBlow() throws Exception
    {
        int y = Fight.of(2, "m_mapY");
        Fight.walkTo(1320);
        boolean swooped = false;
        for (int i = 0; !Fight.dead(2); i++)
        {
            if (i > 900)
                throw new AssertionError("the eagle does not die (action " + Fight.of(2, "m_actionID") + ")");
            Fight.heal();
            boolean diving = Fight.of(2, "m_actionID") == 4;
            swooped |= diving;
            int dx = Fight.of(2, "m_mapX") - Fight.hero("m_mapX");
            if (diving && Math.abs(dx) < 50)
                Fight.strike(dx);
            else
                Phone.frames(1);
        }
        assertTrue("it swooped", swooped);
    }

    @Test
    public void j4_aFinalLightBlowFromBehindCatchesForAViolentKill() throws Exception
    {
        for (int i = 0; Fight.hero("m_enemyViolentlyKilledCount") == 0; i++)
        {
            if (i > 150)
                throw new AssertionError("no violent kill in five werewolves (hero at " + Fight.hero("m_mapX") + ")");
            Fight.heal();
            int a = Fight.hero("m_actionID");
            // In the catch (127-129) fire alone leads to the finisher; a direction would throw it.
            if (a < 127 || a > 129)
                Phone.hold(Phone.RIGHT, 3);
            Phone.press('5');
        }
    }
}
