/*
 * Plays one level by key presses from left to right, each test taking the hero on from where the
 * previous one left him, in NAME_ASCENDING order. playLevelTitled boots to the menu, opens the
 * level with that title and starts a daemon thread that adds the hero's action to seen every 5 ms,
 * so actions lasting a frame or two are still caught between steps. Tests clear seen before a move
 * and check afterwards which actions it passed through. pressUntil, rightUntil and waitAction
 * bound every wait, so a stuck game fails instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Climbing and sliding on the level "The cliffs" (tools/levels/30_climb.py), walked from left to right with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClimbTest
{
    /** Hero actions seen since the last clear, sampled more often than the frames. */
    static final Set<Integer> seen = new ConcurrentSkipListSet<Integer>();
    /**
     * Each playLevelTitled call starts a new sampler; an earlier one keeps running and adds to the
     * same set.
     */
    static Thread sampler;

    /** From the start into play on the level with this title (its index found from the chapter texts). */
    static void playLevelTitled(String title) throws Exception
    {
        Phone.bootToMenu();
        // Title texts sit at indexes 46 to 59 of m_commonTexts; a title found at 46 + 3 gives
        // level 3, the last match wins, and index 0 is refused by the check below.
        int level = -1;
        for (int i = 0; i < 14; i++)
            if (title.equals(((String[]) Phone.get("CGame.m_commonTexts"))[46 + i]))
                level = i;
        assertTrue("no level " + title, level > 0);
        // The same key sequence EndingTest uses to open all levels, so the chosen level is listed.
        Phone.keys("#*0#");
        Phone.select(0);
        Phone.waitState(5, 2000);
        // DOWN moves the list cursor one level at a time until m_currLevel reaches the index,
        // failing after 15 presses.
        for (int i = 0; Phone.getInt("CGame.m_currLevel") != level; i++)
        {
            assertTrue("level " + level + " not listed", i < 15);
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitState(7, 30000);
        // LEFT_SOFT is pressed until the level state is 1, at most 20 times.
        for (int i = 0; Phone.getInt("CGame.m_nLevelState") != 1; i++)
        {
            assertTrue("level state " + Phone.getInt("CGame.m_nLevelState"), i < 20);
            Phone.press(Phone.LEFT_SOFT);
        }
        sampler = new Thread()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        try
                        {
                            // A read error only skips this sample; the outer catch is reached only
                            // if the sleep throws, which ends the thread.
                            seen.add(action());
                        }
                        catch (Exception e)
                        {
                            // a read between two frames can fail; the next one is taken
                        }
                        Thread.sleep(5);
                    }
                }
                catch (Exception e)
                {
                }
            }
        };
        // As a daemon the sampler does not keep the JVM alive after the tests end.
        sampler.setDaemon(true);
        sampler.start();
    }

    static int action() throws Exception
    {
        return Phone.getInt("CActor.m_hero.m_actionID");
    }

    static int x() throws Exception
    {
        return Phone.getInt("CActor.m_hero.m_mapX");
    }

    static int y() throws Exception
    {
        return Phone.getInt("CActor.m_hero.m_mapY");
    }

    /** Presses the key (then waits some frames) until the hero is in one of the actions; fails after n tries. */
    static void pressUntil(int key, int wait, int n, int... actions) throws Exception
    {
        // Each try holds the key for 2 frames, then waits `wait` frames before checking, so
        // pressUntil(UP, 6, 4, 13) spends at most 4 × 8 = 32 frames; the failure message shows
        // seen.
        for (int i = 0; i < n; i++)
        {
            Phone.hold(key, 2);
            Phone.frames(wait);
            for (int a : actions)
                if (action() == a)
                    return;
        }
        throw new AssertionError("action " + action() + " at " + x() + "," + y() + ", seen " + seen);
    }

    /** Holds RIGHT until the hero stops moving (blocked) or passes x. */
    static void rightUntil(int maxX) throws Exception
    {
        // same counts consecutive reads equal to the previous one: a hero stopped at 182 reads 182
        // three more times (same 1, 2, 3) before the loop ends; otherwise 60 holds of 2 frames
        // bound it.
        for (int i = 0, last = -1, same = 0; i < 60 && x() < maxX && same < 3; i++)
        {
            same = x() == last ? same + 1 : 0;
            last = x();
            Phone.hold(Phone.RIGHT, 2);
        }
        Phone.frames(4);
    }

    static void waitAction(int a) throws Exception
    {
        Phone.waitFor("CActor.m_hero.m_actionID", a, 3000);
    }

    @Test
    public void j1_ledgeHangClimbUpAndDrop() throws Exception
    {
        playLevelTitled("The cliffs");
        rightUntil(400);
        assertEquals("stopped by the ledge", 182, x());
        // Hanging passes through action 14 before reaching 13, and the sampler must have caught
        // it.
        pressUntil(Phone.UP, 6, 4, 13);
        assertTrue("hang start", seen.contains(14));
        seen.clear();
        Phone.press(Phone.DOWN);
        Phone.frames(4);
        assertTrue("dropped", seen.contains(8));
        waitAction(0);
        Phone.hold(Phone.RIGHT, 2);
        pressUntil(Phone.UP, 6, 1, 13);
        seen.clear();
        // UP is tried until the hero stands (0) again, by way of climbing action 15.
        pressUntil(Phone.UP, 8, 3, 0);
        assertTrue("climbed", seen.contains(15));
        assertEquals("on the ledge", 263, y());
    }

    @Test
    public void j2_wallStickJumpUpAndJumpOff() throws Exception
    {
        rightUntil(600);
        assertEquals("stopped by the wall", 422, x());
        pressUntil(Phone.UP, 8, 6, 65);
        assertTrue("stuck to the wall", seen.contains(64));
        int y = y();
        seen.clear();
        // The wall jump may end stuck again (65) or at the top of the wall (13, 14); the loop
        // below handles the latter.
        pressUntil(Phone.UP, 8, 3, 65, 13, 14);
        assertTrue("jumped up the wall", seen.contains(66) && seen.contains(67));
        assertTrue("higher", y() < y);
        // The jump can pass the wall's stick points and hang from its top (14, 13): down, and stick again.
        for (int i = 0; action() != 65 && action() != 0; i++)
        {
            assertTrue("down from the top: action " + action(), i < 100);
            if (action() == 13)
                Phone.press(Phone.DOWN);
            else
                Phone.frames(1);
        }
        // If the hero came down to the floor instead of sticking, he is made to stick again so the
        // jump-off starts from the wall.
        if (action() == 0)
            pressUntil(Phone.UP, 8, 6, 65);
        seen.clear();
        Phone.press('1');
        Phone.frames(2);
        assertTrue("jumped off", seen.contains(6));
        waitAction(0);
        rightUntil(600);
        for (int i = 0; y() != 47; i++)
        {
            assertTrue("on the wall at " + y(), i < 12);
            Phone.press(Phone.UP);
            Phone.frames(8);
        }
    }

    @Test
    public void j3_backClimbAttackAndClimbOut() throws Exception
    {
        seen.clear();
        rightUntil(650);
        Phone.frames(6);
        // After 6 frames the hero may already hang on the vines (17); only otherwise is UP
        // pressed, and either 47 or 16 in seen counts as taking hold.
        if (action() != 17)
            pressUntil(Phone.UP, 8, 3, 17);
        assertTrue("took hold of the vines", seen.contains(47) || seen.contains(16));
        seen.clear();
        Phone.press(Phone.FIRE);
        waitAction(17);
        assertTrue("attack on the wall", seen.contains(48));
        seen.clear();
        for (int i = 0; !seen.contains(19); i++)
        {
            assertTrue("climbing at " + y(), i < 30);
            Phone.hold(Phone.UP, 2);
        }
        waitAction(0);
        Phone.frames(8);
        waitAction(0);
        assertTrue("climbed and out", seen.contains(18) && seen.contains(19));
        assertEquals("on the platform", 95, y());
    }

    @Test
    public void j4_narrowEdgeClimbRotateHoldWalkJump() throws Exception
    {
        rightUntil(720);
        waitAction(0);
        while (x() < 860)
            Phone.hold(Phone.RIGHT, 1);
        seen.clear();
        pressUntil(Phone.UP, 8, 1, 79);
        assertTrue(seen.contains(83));
        seen.clear();
        pressUntil(Phone.RIGHT, 8, 4, 90);
        assertTrue("turned to the next edge", seen.contains(88));
        seen.clear();
        pressUntil(Phone.UP, 8, 1, 94);
        assertTrue(seen.contains(91));
        seen.clear();
        pressUntil(Phone.RIGHT, 8, 1, 85, 87);
        seen.clear();
        Phone.press('3');
        waitAction(0);
        assertTrue("jumped off the edge", seen.contains(6));
        assertEquals("back on the floor", 335, y());
    }

    @Test
    public void j5_autoSlopeSlide() throws Exception
    {
        rightUntil(2000);
        pressUntil(Phone.UP, 10, 2, 0);
        assertEquals("on the high ground", 263, y());
        // RIGHT is held one frame at a time until the hero is on a slope, at most 10 frames; the
        // slope's id then indexes m_isAutoSlope.
        for (int i = 0; !(Boolean) Phone.get("CActor.m_hero.m_isOnslope"); i++)
        {
            assertTrue(i < 10);
            Phone.hold(Phone.RIGHT, 1);
        }
        assertTrue("an auto slope", ((boolean[]) Phone.get("CGame.m_isAutoSlope"))[Phone.getInt("CActor.m_hero.m_slopeID")]);
        int x = x();
        seen.clear();
        pressUntil(Phone.DOWN, 0, 3, 53);
        // No key from here: the slide ends by itself, off the slope's foot, standing on the floor.
        int start = Phone.getInt("CGame.m_frameCounter");
        // The loop needs both conditions, off the slope and standing; it is bounded by 40 game
        // frames counted from m_frameCounter and by 200 single-frame steps.
        for (int i = 0; (Boolean) Phone.get("CActor.m_hero.m_isOnslope") || action() != 0; i++)
        {
            assertTrue("still sliding after 40 frames: action " + action() + " at " + x() + "," + y() + ", seen "
                    + seen, Phone.getInt("CGame.m_frameCounter") - start < 40 && i < 200);
            Phone.frames(1);
        }
        assertTrue("slid down the slope", seen.contains(53) && x() > x);
        assertEquals("on the floor at its foot", 335, y());
    }

    @Test
    public void j6_slideDownASlideWall() throws Exception
    {
        seen.clear();
        pressUntil(Phone.UP, 12, 2, 20, 21, 0);
        waitAction(0);
        assertTrue("slid", seen.contains(20) && seen.contains(21));
        assertEquals(335, y());
    }
}
