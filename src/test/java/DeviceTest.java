import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J29c on the level "The machines" (tools/levels/31_devices.py), worked from left to right with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest
{
    static Object actor(int id) throws Exception
    {
        return Array.get(Phone.get("CActor.s_actors"), id);
    }

    static int of(int id, String field) throws Exception
    {
        Object a = actor(id);
        return ((Number) Phone.field(a.getClass().getName(), field).get(a)).intValue();
    }

    static boolean done(int id) throws Exception
    {
        return (of(id, "m_flags") & 0x1000) != 0;
    }

    static int action() throws Exception
    {
        return ClimbTest.action();
    }

    static int x() throws Exception
    {
        return ClimbTest.x();
    }

    /** Steps toward x one frame of running at a time (the hero runs 12 px a frame). */
    static void walkTo(int x) throws Exception
    {
        for (int i = 0; x() != x && i < 80; i++)
        {
            int a = action();
            if (a != 0 && a != 4 && a != 5)
                return;
            int before = x();
            Phone.hold(x() < x ? Phone.RIGHT : Phone.LEFT, 1);
            Phone.frames(1);
            if ((before < x) != (x() < x) || x() == before && i > 0 && Math.abs(x() - x) < 12)
                break;
        }
        Phone.frames(4);
    }

    /** Fire/5 pressed every other frame, until the condition holds; fails after n presses. */
    static void mashUntil(String what, int n, Check c) throws Exception
    {
        for (int i = 0; !c.ok(); i++)
        {
            assertTrue(what + ": hero action " + action(), i < n);
            Phone.hold(Phone.FIRE, 1);
            Phone.frames(1);
        }
    }

    interface Check
    {
        boolean ok() throws Exception;
    }

    @Test
    public void j29c1_crankFiresItsLinkedActor() throws Exception
    {
        ClimbTest.playLevelTitled("The machines");
        walkTo(240);
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(40);
        assertTrue("took the crank", ClimbTest.seen.contains(39));
        mashUntil("crank", 40, () -> done(1));
        assertTrue("turned it", ClimbTest.seen.contains(38));
        assertEquals("progress full", 100, of(1, "m_currStep"));
        assertTrue("fired the aim point", done(2));
        ClimbTest.waitAction(0);
    }

    @Test
    public void j29c2_ironDoorLiftedByMashing() throws Exception
    {
        ClimbTest.rightUntil(600);
        assertTrue("stopped by the door", x() < 430);
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(50);
        assertEquals("door opening", 1, of(3, "m_actionID"));
        mashUntil("door", 30, () -> done(3));
        assertTrue("let go", ClimbTest.seen.contains(52));
        ClimbTest.rightUntil(560);
        assertTrue("through the door", x() >= 560);
    }

    @Test
    public void j29c3_wallBreaksOnlyUnderTheSteleBlow() throws Exception
    {
        ClimbTest.rightUntil(1000);
        assertTrue("stopped by the wall", x() < 848);
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        assertEquals("a sword blow (10) leaves the wall", 0, of(5, "m_actionID"));
        walkTo(650);
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        mashUntil("stele", 30, () -> action() == 59);
        assertTrue("pulled it", ClimbTest.seen.contains(56) && ClimbTest.seen.contains(57));
        ClimbTest.rightUntil(1000);
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        waitUntil("wall broken", 3000, () -> of(5, "m_actorStatus") == 4 && done(5));
        assertTrue("stele blow", ClimbTest.seen.contains(60));
        assertEquals("the wall lets the stele go", 7, of(4, "m_actionID"));
        ClimbTest.waitAction(0);
    }

    @Test
    public void j29c4_ceilingMashLostThenWon() throws Exception
    {
        ClimbTest.seen.clear();
        walkTo(1130);
        waitUntil("held up the ceiling", 3000, () -> ClimbTest.seen.contains(73));
        waitUntil("lost: the ceiling falls", 8000, () -> Phone.getInt("CActor.m_hero.m_hp") == 0);
        Phone.waitState(9, 10000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("CGame.m_nLevelState", 1, 5000);
        assertEquals("back at the check point", 1000, x());
        assertEquals("the ceiling is back", 8, of(7, "m_actionID"));
        walkTo(1130);
        waitUntil("held up the ceiling again", 3000, () -> action() == 73);
        ClimbTest.seen.clear();
        mashUntil("ceiling", 30, () -> action() != 73);
        assertTrue("threw it", ClimbTest.seen.contains(74));
        waitUntil("the ceiling is gone", 5000, () -> of(7, "m_actorStatus") == 4);
        assertTrue("unhurt", Phone.getInt("CActor.m_hero.m_hp") > 0);
    }

    static void waitUntil(String what, int ms, Check c) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok())
        {
            assertTrue(what + ": hero action " + action() + " at " + x(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
