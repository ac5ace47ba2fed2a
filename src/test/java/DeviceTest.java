/*
 * Works through the devices of one level with keys, the tests continuing in NAME_ASCENDING order
 * on the run that j01 starts through ClimbTest.playLevelTitled, and reading ClimbTest.seen. Actors
 * are reached by their index in CActor.s_actors, and any numeric field is read by name through
 * reflection; done reads bit 0x1000 of m_flags. goTo and walkTo move the hero. mashUntil, hitUntil
 * and waitUntil repeat a step or poll until a Check holds, each failing after a bound with the
 * hero's action in the message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Devices on the level "The machines" (tools/levels/31_devices.py), worked from left to right with keys. */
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
        // The field is looked up on the actor's runtime class and read through Number, so a byte,
        // short or int field all come back as int.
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

    /** Steps toward x (as walkTo), again after anything that stops the hero on the way (a hurt, a landing). */
    static void goTo(int x) throws Exception
    {
        // Up to 6 rounds while more than 12 px from x: each round waits until the hero is in
        // action 0, 4 or 5 again, since walkTo gives up in any other action.
        for (int i = 0; i < 6 && Math.abs(x() - x) > 12; i++)
        {
            waitUntil("standing", 3000, () -> action() == 0 || action() == 4 || action() == 5);
            walkTo(x);
        }
    }

    /** Steps toward x one frame of running at a time (the hero runs 12 px a frame). */
    static void walkTo(int x) throws Exception
    {
        // Stops on reaching x exactly, after 80 steps, or on any action but 0, 4 or 5, which
        // returns without the 4 settling frames. It also stops when a step crosses x, or when the
        // hero did not move while already within 12 px. Example: from 230 toward 240 one step
        // lands on 242; before < x holds but x() < x does not, so the crossing ends the loop.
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
        // Each press holds FIRE one frame and then lets one frame pass, so n presses span 2n
        // frames; the check runs before each press.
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
    public void j01_crankFiresItsLinkedActor() throws Exception
    {
        ClimbTest.playLevelTitled("The machines");
        goTo(240);
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(40);
        assertTrue("took the crank", ClimbTest.seen.contains(39));
        mashUntil("crank", 40, () -> done(1));
        assertTrue("turned it", ClimbTest.seen.contains(38));
        // Once the crank is done, actor 1's m_currStep must read 100, and done on actor 2 shows
        // the crank passed its firing on.
        assertEquals("progress full", 100, of(1, "m_currStep"));
        assertTrue("fired the aim point", done(2));
        ClimbTest.waitAction(0);
    }

    @Test
    public void j02_ironDoorLiftedByMashing() throws Exception
    {
        ClimbTest.rightUntil(600);
        // The door must stop the hero before 430; FIRE there starts hero action 50 and actor 3's
        // action 1.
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
    public void j03_wallBreaksOnlyUnderTheSteleBlow() throws Exception
    {
        ClimbTest.rightUntil(1000);
        assertTrue("stopped by the wall", x() < 848);
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        // An ordinary blow leaves actor 5 in action 0; only the stele blow (60) below breaks it.
        assertEquals("a sword blow (10) leaves the wall", 0, of(5, "m_actionID"));
        goTo(650);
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
    public void j04_ceilingMashLostThenWon() throws Exception
    {
        ClimbTest.seen.clear();
        // Walking under the ceiling starts action 73 with no mashing, so the fight is lost: hp
        // falls to 0 and state 9 follows, where LEFT_SOFT resumes at the check point at x = 1000.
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
        // This time FIRE is mashed until the hero leaves 73, by way of the throw (74).
        mashUntil("ceiling", 30, () -> action() != 73);
        assertTrue("threw it", ClimbTest.seen.contains(74));
        waitUntil("the ceiling is gone", 5000, () -> of(7, "m_actorStatus") == 4);
        assertTrue("unhurt", Phone.getInt("CActor.m_hero.m_hp") > 0);
    }

    @Test
    public void j05_breakablesSpillTheirBonus() throws Exception
    {
        int crystals = Phone.getInt("CActor.m_hero.m_crystalCount");
        goTo(1320);
        hitUntil("object broken", () -> of(9, "m_actionID") == 2);
        assertTrue(done(9));
        Phone.frames(20);
        sweepFor(crystals, 1200, 1500);
        goTo(1520);
        hitUntil("gate broken", () -> of(11, "m_actionID") == 2);
        // The count is taken after the gate, so the second sweep must pick up at least one crystal
        // beyond all gathered so far.
        int more = Phone.getInt("CActor.m_hero.m_crystalCount");
        goTo(1720);
        hitUntil("bone pile broken", () -> of(12, "m_actorStatus") == 4);
        Phone.frames(20);
        sweepFor(more, 1600, 1880);
    }

    /** Walks to a, then to b, until the hero holds more than n crystals (they spill at random);
     *  fails after three rounds. */
    static void sweepFor(int n, int a, int b) throws Exception
    {
        // Each round walks to a and then to b with goTo; the count is checked before each round,
        // so the loop ends as soon as it exceeds n.
        for (int i = 0; Phone.getInt("CActor.m_hero.m_crystalCount") <= n; i++)
        {
            assertTrue("no spilled crystal picked up between " + a + " and " + b, i < 3);
            goTo(a);
            goTo(b);
        }
    }

    @Test
    public void j06_spikesAndPoisonHurt() throws Exception
    {
        int hp = Phone.getInt("CActor.m_hero.m_hp");
        goTo(1950);
        waitUntil("the spikes hurt", 3000, () -> Phone.getInt("CActor.m_hero.m_hp") < hp);
        int hp2 = Phone.getInt("CActor.m_hero.m_hp");
        ClimbTest.rightUntil(2130);
        goTo(2160);
        // Actor 15 being done lets the poison out, and actor 16 reaching status 4 marks it spent
        // before hp is compared.
        waitUntil("the poison is let out", 3000, () -> done(15));
        waitUntil("the poison is spent", 3000, () -> of(16, "m_actorStatus") == 4);
        assertTrue("the poison hurts", Phone.getInt("CActor.m_hero.m_hp") < hp2);
    }

    @Test
    public void j07_ropeSwingAndFlight() throws Exception
    {
        goTo(2300);
        ClimbTest.seen.clear();
        Phone.press(Phone.UP);
        waitUntil("caught the rope", 3000, () -> ClimbTest.seen.contains(97));
        ClimbTest.waitAction(0);
        assertTrue("swung and flew", ClimbTest.seen.contains(98) && ClimbTest.seen.contains(99));
        assertTrue("landed beyond the rope", x() > 2400);
    }

    @Test
    public void j08_woodPlatformCarriesTheHero() throws Exception
    {
        goTo(2700);
        Object platform = actor(18);
        // Compared by reference: the hero must stand on actor 18 itself and then be carried above
        // y 300.
        waitUntil("on the platform", 8000, () -> Phone.get("CHero.s_platformActor") == platform);
        waitUntil("carried up", 5000, () -> ClimbTest.y() < 300);
    }

    @Test
    public void j09_steelBallPulledPushedAndCrushingAWall() throws Exception
    {
        goTo(2960);
        ClimbTest.seen.clear();
        Phone.hold(Phone.RIGHT, 2);
        waitUntil("took hold of the ball", 2000, () -> ClimbTest.seen.contains(109));
        // Three frames of LEFT pull the ball (110); 30 frames of RIGHT then push it through 107
        // into 108 and roll it past its earlier x.
        Phone.frames(3);
        Phone.hold(Phone.LEFT, 3);
        assertTrue("pulled it", ClimbTest.seen.contains(110));
        Phone.frames(3);
        int ballX = of(19, "m_mapX");
        Phone.hold(Phone.RIGHT, 30);
        assertTrue("pushed it, then fast", ClimbTest.seen.contains(107) && ClimbTest.seen.contains(108));
        assertTrue("it rolled", of(19, "m_mapX") > ballX);
        waitUntil("the wall crushed", 3000, () -> of(20, "m_actorStatus") == 4);
    }

    @Test
    public void j10_mangonelFiresTheSteelBall() throws Exception
    {
        for (int i = 0; of(22, "m_actionID") != 1; i++)
        {
            assertTrue("the mangonel is loaded", i < 4);
            Phone.hold(Phone.RIGHT, 20);
        }
        ClimbTest.waitAction(0);
        Phone.press(Phone.UP);
        ClimbTest.waitAction(0);
        ClimbTest.seen.clear();
        // Each round returns to 3312 and fires, until the sampler sees 146; the message shows the
        // mangonel, ball and hero actions.
        for (int i = 0; !ClimbTest.seen.contains(146); i++)
        {
            assertTrue("fired (mangonel " + of(22, "m_actionID") + ", ball " + of(19, "m_actionID") + ", hero "
                + action() + " at " + x() + ")", i < 4);
            goTo(3312);
            Phone.press(Phone.FIRE);
            Phone.frames(6);
        }
        waitUntil("the ball is gone", 5000, () -> of(19, "m_actorStatus") == 4);
        assertTrue("it woke its linked actor", done(21));
    }

    @Test
    public void j11_magicGateStandsUntilTheWatchedActorIsDone() throws Exception
    {
        goTo(3560);
        // Actor 23's m_state is read as the index of the gate actor once it exceeds 1, and that
        // actor must be class 61.
        waitUntil("the camera control made a gate", 3000, () -> of(23, "m_state") > 1);
        int gate = of(23, "m_state");
        assertEquals("a magic gate", 61, of(gate, "m_classID"));
        goTo(3630);
        hitUntil("object broken", () -> done(24));
        waitUntil("the control is done", 3000, () -> of(23, "m_actorStatus") == 4);
        // The gate counts as gone at status 4, or once its slot holds another class.
        waitUntil("the gate is gone", 3000, () -> of(gate, "m_actorStatus") == 4 || of(gate, "m_classID") != 61);
    }

    /** Attacks (fire/5) until the condition holds; fails after 6 blows. */
    static void hitUntil(String what, Check c) throws Exception
    {
        for (int i = 0; !c.ok(); i++)
        {
            assertTrue(what + ": hero action " + action() + " at " + x(), i < 6);
            Phone.press(Phone.FIRE);
            Phone.frames(6);
        }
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
