/*
 * Drives the running game with simulated key presses and frame waits, then reads actor fields by
 * name to check the outcome. Both tests run in name order, and only j1 loads the level, so j2
 * continues from the game state that j1 leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The drop kill and the werewolf throw on level 26_werewolf: from the ledge the hero walks off into a
 *  span on the narrow edges (94) over werewolf 1, drops on it and kills it; then on the ground he
 *  throws werewolf 2 (200 HP) onto werewolf 3, which sleeps (an active box of its own body). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WerewolfTest
{
    @Test
    public void j1_aDropFromTheEdgeOntoAWerewolfAssassinatesIt() throws Exception
    {
        Phone.playLevel(Phone.levelIndex("26_werewolf"), 0);
        Phone.hold(Phone.LEFT, 22);
        Phone.waitFor("CActor.m_hero.m_actionID", 94, 3000);
        // The werewolf must still be in action 0 at the moment the hero reaches action 94, before
        // the drop begins.
        assertEquals("the werewolf below has not seen the hero", 0, Fight.of(1, "m_actionID"));
        Phone.press(Phone.DOWN);
        Phone.waitFor("CActor.m_hero.m_actionID", 103, 3000);
        // Each pass waits for action 104 and then for a return to 103, so the next press of '5'
        // starts a new strike cycle.
        for (int strike = 0; strike < 2; strike++)
        {
            Phone.press('5');
            Phone.waitFor("CActor.m_hero.m_actionID", 104, 2000);
            Phone.waitFor("CActor.m_hero.m_actionID", 103, 2000);
        }
        assertTrue("two strikes leave it alive", Fight.of(1, "m_hp") > 0);
        Phone.press('5');
        Phone.waitFor("CActor.m_hero.m_actionID", 105, 2000);
        Fight.until("W", 40, "the werewolf does not die", () -> Fight.dead(1));
        assertEquals(1, Fight.hero("m_enemyKilledCount"));
    }

    @Test
    public void j2_aLightBlowThenForwardThrowsAWerewolfOntoAnother() throws Exception
    {
        int hp = 0;
        // Loops until werewolf 2 enters action 6 and gives up after 151 passes, reporting both
        // positions and actions.
        for (int i = 0; Fight.of(2, "m_actionID") != 6; i++)
        {
            if (i > 150)
                throw new AssertionError("no throw (hero at " + Fight.hero("m_mapX") + ", action " + Fight.hero("m_actionID")
                        + "; werewolf at " + Fight.of(2, "m_mapX") + ", action " + Fight.of(2, "m_actionID") + ")");
            // Heals the hero on every pass so that werewolf attacks cannot end the loop early.
            Fight.heal();
            int a = Fight.hero("m_actionID");
            // While the hero is in action 33 or 34, only frames advance, so no key press
            // interrupts the move.
            if (a == 33 || a == 34)
                Phone.frames(1);
            else if (Fight.of(2, "m_mapX") - Fight.hero("m_mapX") < 50)
            {
                Phone.press('5');
                // The hp recorded right after the blow is the baseline for the landing check.
                hp = Fight.of(2, "m_hp");
                Phone.hold(Phone.RIGHT, 2);
                Phone.frames(2);
            }
            else if (Fight.hero("m_mapX") < 500)
                Phone.hold(Phone.RIGHT, 3);
            else
                Phone.frames(1);
        }
        assertEquals("the hero throws it forward", 34, Fight.hero("m_actionID"));
        // hp is reassigned inside the loop, so the lambda needs this final copy.
        final int before = hp;
        Fight.until("W", 30, "the landing does not hurt it", () -> Fight.of(2, "m_hp") < before);
        assertTrue("it flew forward, away from the hero", Fight.of(2, "m_mapX") - Fight.hero("m_mapX") > 50);
        assertTrue("it lands on the sleeping werewolf 3 and hurts it", Fight.of(3, "m_hp") < 10);
    }
}
