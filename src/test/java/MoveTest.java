/*
 * Plays level 0 once and chains five moves, each starting from where the hero ended the last one,
 * so NAME_ASCENDING order is required: walk and turn, jump, the crouch tunnel, a survived drop and
 * a deadly pit. Hero fields are read through CActor.m_hero. Helpers poll every 5 ms under
 * wall-clock caps, or hold a key down through DisplayAccess until a position or action is reached,
 * always releasing it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/** Moves on level 1, walking right from the start: walk and turn, jump, the crouch tunnel,
 *  then the pit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoveTest
{
    /**
     * These are the tunnel's map x bounds. j3 expects the hero to stop at least 10 px inside each
     * end.
     */
    static final int TUNNEL_LEFT = 2400, TUNNEL_RIGHT = 2591;

    static int hero(String field) throws Exception
    {
        return Phone.getInt("CActor.m_hero." + field);
    }

    static boolean facingLeft() throws Exception
    {
        // A set bit 1 in m_flags is read as facing left.
        return (hero("m_flags") & 1) != 0;
    }

    static void waitAction(int action) throws Exception
    {
        Phone.waitFor("CActor.m_hero.m_actionID", action, 3000);
    }

    /** The hero's actions, each change noted, until it shows the last one given. */
    static List<Integer> actionsUntil(int last) throws Exception
    {
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end)
        {
            int a = hero("m_actionID");
            // Only changes are recorded, so the samples 4, 4, 5, 5, 0 give [4, 5, 0].
            if (seen.isEmpty() || seen.get(seen.size() - 1) != a)
                seen.add(a);
            // The size check means a hero already in the last action at the first read does not
            // end the wait. It runs until the action changes and comes back, or until 4 s pass.
            if (a == last && seen.size() > 1)
                break;
            Thread.sleep(5);
        }
        // On timeout the list is returned as it stands, so the caller's assertEquals shows what
        // was seen.
        return seen;
    }

    /** Holds a key until the hero's x passes the given value (rightwards if right). */
    static void holdUntilX(int key, int x, boolean right) throws Exception
    {
        DisplayAccess d = Phone.display();
        d.keyPressed(key);
        try
        {
            long end = System.currentTimeMillis() + 8000;
            // The test is strict both ways: rightwards it waits until x > target, leftwards until
            // x < target.
            while (right ? hero("m_mapX") <= x : hero("m_mapX") >= x)
            {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("x stays at " + hero("m_mapX") + ", action " + hero("m_actionID"));
                Thread.sleep(5);
            }
        }
        finally
        {
            // Releasing in finally keeps a failed wait from leaving the key down for the next
            // test.
            d.keyReleased(key);
        }
    }

    @Test
    public void j1_walkRightThenTurnLeftAndTheCameraFollows() throws Exception
    {
        Phone.playLevel(0, 0);
        assertEquals(0, hero("m_actionID"));
        assertFalse(facingLeft());
        int x0 = hero("m_mapX");
        int camera0 = Phone.getInt("CGame.m_cameraLeft");
        // A 96 px walk must move the camera more than 40 px. After release, the actions up to
        // standing must be 4, 5 and 0.
        holdUntilX(Phone.RIGHT, x0 + 96, true);
        assertTrue("camera follows", Phone.getInt("CGame.m_cameraLeft") > camera0 + 40);
        assertEquals(Arrays.asList(4, 5, 0), actionsUntil(0));

        int x1 = hero("m_mapX");
        int camera1 = Phone.getInt("CGame.m_cameraLeft");
        // A 24 px walk left is enough to turn the hero and pull the camera back.
        holdUntilX(Phone.LEFT, x1 - 24, false);
        assertTrue("turned", facingLeft());
        assertTrue("camera follows", Phone.getInt("CGame.m_cameraLeft") < camera1);
        waitAction(0);
    }

    @Test
    public void j2_jumpRisesAndLands() throws Exception
    {
        // One RIGHT press turns the hero back to the right after j1 left him facing left.
        Phone.press(Phone.RIGHT);
        waitAction(0);
        assertFalse(facingLeft());
        int y0 = hero("m_mapY");
        DisplayAccess d = Phone.display();
        d.keyPressed(Phone.UP);
        // UP is held only until jump action 6 shows. The loop then records each later action and
        // the smallest y reached, since rising lowers m_mapY.
        waitAction(6);
        d.keyReleased(Phone.UP);
        int top = y0;
        List<Integer> seen = new ArrayList<Integer>(Arrays.asList(6));
        long end = System.currentTimeMillis() + 4000;
        while (hero("m_actionID") != 0 && System.currentTimeMillis() < end)
        {
            top = Math.min(top, hero("m_mapY"));
            int a = hero("m_actionID");
            if (seen.get(seen.size() - 1) != a)
                seen.add(a);
            Thread.sleep(5);
        }
        // The action that ended the loop is not recorded inside it, so it is added here.
        seen.add(hero("m_actionID"));
        assertEquals(Arrays.asList(6, 8, 9, 0), seen);
        assertTrue("rose " + (y0 - top), y0 - top > 80);
        assertEquals("back on the floor", y0, hero("m_mapY"));
        assertEquals(30, hero("m_hp"));
    }

    @Test
    public void j3_crouchCrouchWalkRollAndNoStandingUpUnderTheTunnelRoof() throws Exception
    {
        Phone.press(Phone.DOWN);
        waitAction(2);
        DisplayAccess d = Phone.display();
        d.keyPressed(Phone.RIGHT);
        assertEquals(Arrays.asList(2, 11, 125), actionsUntil(125));
        d.keyReleased(Phone.RIGHT);
        waitAction(2);
        // After the release the hero must have stopped inside the tunnel, more than 10 px from
        // either end.
        holdUntilX(Phone.RIGHT, TUNNEL_LEFT + 30, true);
        waitAction(2);
        int x = hero("m_mapX");
        assertTrue("in the tunnel at " + x, x > TUNNEL_LEFT + 10 && x < TUNNEL_RIGHT - 10);
        Phone.press(Phone.UP);
        // Six frames after UP, the hero must still be in action 2.
        Phone.frames(6);
        assertEquals("standing up refused", 2, hero("m_actionID"));

        holdUntilX(Phone.RIGHT, TUNNEL_RIGHT + 20, true);
        waitAction(2);
        Phone.press(Phone.UP);
        // Past the tunnel, UP must give 3 and then 0. subList ignores any actions after those two.
        assertEquals(Arrays.asList(3, 0), actionsUntil(0).subList(0, 2));
    }

    /** Holds RIGHT until the hero falls (action 8). */
    static void runOffTheEdge() throws Exception
    {
        DisplayAccess d = Phone.display();
        d.keyPressed(Phone.RIGHT);
        try
        {
            // Action 8 marks the fall, and RIGHT is released once it shows or the wait fails.
            waitAction(8);
        }
        finally
        {
            d.keyReleased(Phone.RIGHT);
        }
    }

    @Test
    public void j4_walkingOffTheFifteenTileStepIsSurvived() throws Exception
    {
        runOffTheEdge();
        waitAction(0);
        assertEquals("on the lower ground", 647, hero("m_mapY"));
        assertEquals(30, hero("m_hp"));
        assertEquals(1, Phone.getInt("CGame.m_nLevelState"));
        // A survived fall lies between 300 << 8 = 76800 and 96 << 10 = 98304. j5 expects more than
        // 98304 with HP at 0.
        assertTrue(hero("m_fallDistance") > 300 << 8 && hero("m_fallDistance") <= 96 << 10);
    }

    @Test
    public void j5_fallingIntoTheTwentyTilePitKills() throws Exception
    {
        runOffTheEdge();
        assertEquals(Arrays.asList(8, 135), actionsUntil(135));
        assertEquals(0, hero("m_hp"));
        assertTrue(hero("m_fallDistance") > 96 << 10);
        // Level state 5 is expected within 3 s of the death.
        Phone.waitFor("CGame.m_nLevelState", 5, 3000);
    }
}
