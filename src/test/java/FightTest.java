/*
 * Drives the emulated game through level 1 with key presses and checks hero and werewolf fields
 * read by name. JUnit runs the tests in name order, and each one continues from the game state the
 * previous one left behind: only j1 starts the level, j2 picks up the rage items on the way left
 * from where j1 stands, and j3 meets the werewolf further left. Moves are checked by waiting for
 * the hero's action ids in the order the game plays them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/** Attacks and rage on level 1: the attacks at the start, the rage moves with the pick-ups on the way
 *  left, then the werewolf (actor 1) fought to death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest
{
    /**
     * The hero is read through Phone's dotted path, while werewolf() goes through the actor array.
     */
    static int hero(String field) throws Exception
    {
        return Phone.getInt("CActor.m_hero." + field);
    }

    static int werewolf(String field) throws Exception
    {
        // Slot 1 of s_actors is the werewolf. The field is looked up on the class named CActor,
        // not on the actor's runtime class as Fight.of does.
        Object a = Array.get(Phone.get("CActor.s_actors"), 1);
        return ((Number) Phone.field("CActor", field).get(a)).intValue();
    }

    static void waitAction(int action) throws Exception
    {
        // Fails if the hero's action id does not reach this value within 3000 ms.
        Phone.waitFor("CActor.m_hero.m_actionID", action, 3000);
    }

    /** Holds LEFT until the condition holds. */
    static void holdLeftUntil(Callable<Boolean> done) throws Exception
    {
        // LEFT is pressed on the display rather than with Phone.hold, so it stays down while the
        // condition is polled every 5 ms, for at most 8000 ms. The finally releases it even on
        // failure, so that the next test sharing this game does not start with LEFT held.
        DisplayAccess d = Phone.display();
        d.keyPressed(Phone.LEFT);
        try
        {
            long end = System.currentTimeMillis() + 8000;
            while (!done.call())
            {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("x stays at " + hero("m_mapX") + ", action " + hero("m_actionID"));
                Thread.sleep(5);
            }
        }
        finally
        {
            d.keyReleased(Phone.LEFT);
        }
    }

    @Test
    public void j1_lightComboHeavyJumpAndCrouchAttacks() throws Exception
    {
        Phone.playLevel(0, 0);
        // Each press waits for its action before the next one, so the second and third presses
        // land inside the running attack and chain 23, 24, 25 before the hero goes back to idle
        // (0).
        Phone.press(Phone.FIRE);
        waitAction(23);
        Phone.press(Phone.FIRE);
        waitAction(24);
        Phone.press(Phone.FIRE);
        waitAction(25);
        waitAction(0);

        DisplayAccess d = Phone.display();
        // Holding FIRE steps through 26, 27 and 28, and releasing it finishes with 29.
        d.keyPressed(Phone.FIRE);
        waitAction(26);
        waitAction(27);
        waitAction(28);
        d.keyReleased(Phone.FIRE);
        waitAction(29);
        waitAction(0);

        // UP is held for one frame only, then FIRE, which gives action 10.
        d.keyPressed(Phone.UP);
        Phone.frames(1);
        d.keyReleased(Phone.UP);
        Phone.press(Phone.FIRE);
        waitAction(10);
        waitAction(0);

        // DOWN gives action 2, FIRE from there gives 12 and returns to 2, and UP brings the hero
        // back to 0.
        Phone.press(Phone.DOWN);
        waitAction(2);
        Phone.press(Phone.FIRE);
        waitAction(12);
        waitAction(2);
        Phone.press(Phone.UP);
        waitAction(0);
        // None of these attacks spends rage, so it stays at the starting 20.
        assertEquals("no rage spent", 20, hero("m_RagePoint"));
    }

    @Test
    public void j2_rageMovesSpendRageAndTooLittleRageShowsTheWarning() throws Exception
    {
        // Key 0 plays action 30 and spends all 20 points.
        Phone.press('0');
        waitAction(30);
        assertEquals(0, hero("m_RagePoint"));
        waitAction(0);
        // With 0 rage, '*' starts nothing: the action stays 0 and only the rage bar's flash timer
        // is set.
        Phone.press('*');
        assertTrue("no mana", Phone.getInt("CGame.s_rageBarFlashTime") > 0);
        assertEquals(0, hero("m_actionID"));
        assertEquals(0, hero("m_RagePoint"));

        // the rage orb at x 1500 fills the bar once its effect reaches the HUD
        holdLeftUntil(() -> hero("m_mapX") < 1480);
        Phone.waitFor("CActor.m_hero.m_RagePoint", 20, 3000);
        waitAction(0);
        // With rage back at 20, '*' plays 149 then 150 and costs 10, leaving 10.
        Phone.press('*');
        waitAction(149);
        waitAction(150);
        assertEquals(10, hero("m_RagePoint"));
        waitAction(0);

        Phone.press(Phone.RIGHT);
        waitAction(0);
        DisplayAccess d = Phone.display();
        // UP for one frame followed by DOWN gives 122, which spends the remaining 10.
        d.keyPressed(Phone.UP);
        Phone.frames(1);
        d.keyReleased(Phone.UP);
        Phone.press(Phone.DOWN);
        waitAction(122);
        assertEquals(0, hero("m_RagePoint"));
        waitAction(123);
        waitAction(124);
        waitAction(0);

        // the power-up at x 1300 raises max rage to 30 and refills it
        holdLeftUntil(() -> hero("m_actionID") == 46 || hero("m_mapX") < 1200);
        waitAction(0);
        assertEquals(30, hero("m_maxRage"));
        assertEquals(30, hero("m_RagePoint"));
        // DOWN is held while FIRE is pressed: 125, then 126, costing 10 of 30. The finally
        // releases DOWN even on failure.
        d.keyPressed(Phone.DOWN);
        try
        {
            waitAction(125);
            Phone.press(Phone.FIRE);
            waitAction(126);
        }
        finally
        {
            d.keyReleased(Phone.DOWN);
        }
        assertEquals(20, hero("m_RagePoint"));
        waitAction(0);
    }

    @Test
    public void j3_hitsHurtTheWerewolfUntilItDiesAndGiveRage() throws Exception
    {
        // Walking left from the pick-ups, the hero stops once he is less than 50 px right of the
        // werewolf.
        holdLeftUntil(() -> hero("m_mapX") - werewolf("m_mapX") < 50);
        waitAction(0);
        // Rage and HP are taken before the first hit, so that a hit from the werewolf can be told
        // apart at the check below.
        int rage = hero("m_RagePoint");
        int hp = hero("m_hp");
        // FIRE is pressed until the werewolf's HP leaves its full 20, with at most 20 presses.
        for (int i = 0; werewolf("m_hp") == 20; i++)
        {
            assertTrue("no hit", i < 20);
            Phone.press(Phone.FIRE);
        }
        assertEquals("a light hit takes the attack point, 10", 10, werewolf("m_hp"));
        // If the hero's HP is unchanged, the rage gain must be exactly 2. If he was hurt, it must
        // be at least 2 + 5 = 7.
        if (hero("m_hp") == hp)
            assertEquals("+2 for the hit", rage + 2, hero("m_RagePoint"));
        else
            assertTrue("+2 for the hit, +5 for being hit", hero("m_RagePoint") >= rage + 7);
        // Status 4 marks a dead actor. At most 30 more presses are allowed before the kill count
        // must read 1.
        for (int i = 0; werewolf("m_actorStatus") != 4; i++)
        {
            assertTrue("the werewolf lives, hp " + werewolf("m_hp"), i < 30);
            Phone.press(Phone.FIRE);
        }
        assertTrue(werewolf("m_hp") <= 0);
        assertEquals(1, hero("m_enemyKilledCount"));
    }
}
