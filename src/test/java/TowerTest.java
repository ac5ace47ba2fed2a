/*
 * Climbs through one level in five ordered steps that share the hero's position, each starting
 * where the previous one stopped. Actors are read by id through DeviceTest and ClimbTest helpers.
 * Collision boxes give vertical gaps between the hero and the werewolves, with y growing downward.
 * Loops advance one frame or key at a time and fail after a fixed count, using where()'s snapshot
 * of the hero, the three werewolves and the hero's hp. ClimbTest.seen is cleared before a move so
 * that the step can check which hero actions occurred.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Climbing and devices on the level "The tower" (tools/levels/33_climb2.py), walked from left to right with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TowerTest
{
    static int of(int id, String field) throws Exception
    {
        return DeviceTest.of(id, field);
    }

    static String where() throws Exception
    {
        // This is an assertion argument, so it is evaluated on every pass and shows the state at
        // the failing frame.
        return "hero " + ClimbTest.action() + " at " + ClimbTest.x() + "," + ClimbTest.y() + " w1 " + of(1, "m_actionID")
            + " " + of(1, "m_mapX") + "," + of(1, "m_mapY") + " w2 " + of(2, "m_actionID") + " " + of(2, "m_mapX") + ","
            + of(2, "m_mapY") + " w3 " + of(3, "m_actionID") + " " + of(3, "m_mapX") + "," + of(3, "m_mapY") + " hp " + Phone.getInt("CActor.m_hero.m_hp");
    }

    static short[] box(int id) throws Exception
    {
        Object a = DeviceTest.actor(id);
        return (short[]) Phone.field(a.getClass().getName(), "m_collisionBox").get(a);
    }

    static short[] heroBox() throws Exception
    {
        return (short[]) Phone.get("CActor.m_hero.m_collisionBox");
    }

    /** From werewolf 1's feet up to the hero's head. */
    static int gap() throws Exception
    {
        // Index 1 is a top edge and 3 a bottom edge: a hero top of 200 and a werewolf bottom of
        // 180 give 20, which stays positive while its feet are above his head.
        return heroBox()[1] - box(1)[3];
    }

    /** From the hero's feet down to werewolf 2's head. */
    static int over() throws Exception
    {
        // This stays positive while werewolf 2 is below: its top at 240 and the hero's bottom at
        // 230 give 10.
        return box(2)[1] - heroBox()[3];
    }

    /** Holds the key one frame at a time until the condition holds; fails after n frames. */
    static void climbUntil(int key, int n, DeviceTest.Check c) throws Exception
    {
        // The condition is checked before each frame, so no key is held if it already holds.
        for (int i = 0; !c.ok(); i++)
        {
            assertTrue(where(), i < n);
            Phone.hold(key, 1);
        }
    }

    @Test
    public void j1_werewolvesOnTheWallKilledUpAndDown() throws Exception
    {
        ClimbTest.playLevelTitled("The tower");
        ClimbTest.rightUntil(160);
        Phone.frames(6);
        if (ClimbTest.action() != 17)
            ClimbTest.pressUntil(Phone.UP, 8, 3, 17);
        // Within 20 px of werewolf 1 across: the walk there can carry him past it.
        for (int i = 0; Math.abs(ClimbTest.x() - of(1, "m_mapX")) > 12; i++)
        {
            assertTrue(where(), i < 40);
            Phone.hold(ClimbTest.x() < of(1, "m_mapX") ? Phone.RIGHT : Phone.LEFT, 1);
        }
        // Fire while he climbs (18) with its feet 1 to 15 px above his head: up is held, since let go
        // he stops (17) and stands taller, into it. A late look (past it) climbs down and tries again.
        ClimbTest.seen.clear();
        for (int t = 0; !ClimbTest.seen.contains(136); t++)
        {
            assertTrue("up attack, seen " + ClimbTest.seen + ", " + where(), t < 4);
            // Each try first climbs down until the werewolf is more than 45 px above, leaving room
            // to approach.
            climbUntil(Phone.DOWN, 40, () -> gap() > 45);
            // keyPressed without keyReleased keeps UP held across the frames below.
            Phone.display().keyPressed(Phone.UP);
            for (int i = 0; gap() > 15; i++)
            {
                assertTrue(where(), i < 60);
                Phone.frames(1);
            }
            // If gap has already reached 0 or less, he is past it and does not fire; the outer
            // loop retries while 136 is unseen, at most four times.
            if (gap() > 0)
                Phone.press(Phone.FIRE);
            Phone.display().keyReleased(Phone.UP);
            Phone.frames(4);
        }
        DeviceTest.waitUntil("werewolf 1 killed from below: " + where(), 3000, () -> of(1, "m_actorStatus") == 4);
        ClimbTest.waitAction(17);
        // His feet 1 to 15 px above werewolf 2's head: where the blow above left him varies by a step.
        for (int i = 0; !(ClimbTest.action() == 17 && over() > 0 && over() <= 15); i++)
        {
            assertTrue(where(), i < 40);
            // Example: at over 20 he climbs down, at over -3 he climbs up, and at over 8 a frame
            // passes until action 17 settles.
            if (over() > 15)
                Phone.hold(Phone.DOWN, 1);
            else if (over() <= 0)
                Phone.hold(Phone.UP, 1);
            else
                Phone.frames(1);
        }
        climbUntil(Phone.RIGHT, 40, () -> Math.abs(ClimbTest.x() - of(2, "m_mapX")) <= 12);
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        DeviceTest.waitUntil("werewolf 2 killed from above: " + where(), 3000, () -> of(2, "m_actorStatus") == 4);
        assertTrue("down attack", ClimbTest.seen.contains(137));
    }

    @Test
    public void j2_werewolfClimbsToTheHeroAndIsCaught() throws Exception
    {
        ClimbTest.waitAction(17);
        int x3 = of(3, "m_mapX");
        climbUntil(Phone.RIGHT, 40, () -> of(3, "m_actionID") == 29);
        int hp = Phone.getInt("CActor.m_hero.m_hp");
        DeviceTest.waitUntil("werewolf 3 climbs to the hero and strikes: " + where(), 5000,
            () -> Phone.getInt("CActor.m_hero.m_hp") < hp);
        // Werewolf 3 must have moved more than 12 px left of its start, for example from 900 to
        // below 888.
        assertTrue("it came closer", of(3, "m_mapX") < x3 - 12);
        // knocked down the vines: take hold again and climb level with it to catch it
        for (int i = 0; ClimbTest.action() != 138 && ClimbTest.action() != 139; i++)
        {
            assertTrue("caught: " + where(), i < 200);
            // A dy above 0 means the hero is lower than werewolf 3, so UP climbs toward it; within
            // 10 px vertically and 60 across he fires, and at action 0 UP takes hold again.
            int a = ClimbTest.action(), dy = ClimbTest.y() - of(3, "m_mapY");
            if (a == 0)
                Phone.press(Phone.UP);
            else if (a == 17 && Math.abs(dy) <= 10 && Math.abs(ClimbTest.x() - of(3, "m_mapX")) <= 60)
                Phone.press(Phone.FIRE);
            else if ((a == 17 || a == 18) && Math.abs(dy) > 10)
                Phone.hold(dy > 0 ? Phone.UP : Phone.DOWN, 1);
            else
                Phone.frames(1);
        }
        ClimbTest.waitAction(139);
        ClimbTest.seen.clear();
        // The first FIRE strikes from action 139 until the werewolf's hp is 0 or less, seeing 140
        // confirms the strike, and a second FIRE returns him to 17 while the werewolf falls.
        Phone.press(Phone.FIRE);
        DeviceTest.waitUntil("struck: " + where(), 3000, () -> of(3, "m_hp") <= 0);
        ClimbTest.waitAction(139);
        assertTrue("strike", ClimbTest.seen.contains(140));
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(17);
        DeviceTest.waitUntil("let fall: " + where(), 3000, () -> of(3, "m_actorStatus") == 4);
    }

    @Test
    public void j3_narrowEdgeTurnedBack() throws Exception
    {
        // Down off the vines, and no further: DOWN held on the ground crouches and rolls him on.
        climbUntil(Phone.DOWN, 60, () -> ClimbTest.action() != 17 && ClimbTest.action() != 18);
        while (ClimbTest.x() < 860)
            Phone.hold(Phone.RIGHT, 1);
        ClimbTest.waitAction(0);
        ClimbTest.pressUntil(Phone.UP, 8, 1, 79);
        // He climbs onto the edge (79), then RIGHT takes him to action 90; x is kept to prove that
        // LEFT carries him back more than 24 px.
        ClimbTest.pressUntil(Phone.RIGHT, 8, 4, 90);
        int x = ClimbTest.x();
        ClimbTest.seen.clear();
        ClimbTest.pressUntil(Phone.LEFT, 8, 2, 79);
        assertTrue("turned back: " + ClimbTest.seen, ClimbTest.seen.contains(89));
        assertTrue("back on the first edge: " + where(), ClimbTest.x() < x - 24);
        Phone.press(Phone.DOWN);
        ClimbTest.waitAction(0);
    }

    @Test
    public void j4_steleKeptThroughAHurtThenLetGoByTheWall() throws Exception
    {
        DeviceTest.goTo(1350);
        Phone.press(Phone.FIRE);
        DeviceTest.mashUntil("stele", 30, () -> ClimbTest.action() == 59);
        int hp = Phone.getInt("CActor.m_hero.m_hp");
        // Up to the spikes (5), into them once they thrust (1, 2, 3 strike; 4 and 0 don't).
        ClimbTest.rightUntil(1510);
        DeviceTest.waitUntil("the spikes thrust", 6000, () -> of(5, "m_actionID") == 1);
        ClimbTest.seen.clear();
        for (int i = 0; !ClimbTest.seen.contains(62); i++)
        {
            assertTrue("hurt by the spikes: " + where(), i < 60);
            Phone.hold(Phone.RIGHT, 1);
        }
        assertTrue("hurt", Phone.getInt("CActor.m_hero.m_hp") < hp);
        ClimbTest.waitAction(59);
        // After the hurt (62) he returns to action 59, and the stele must still be at action 3 and
        // at his x.
        assertEquals("the stele stays in hand", 3, of(4, "m_actionID"));
        assertEquals("at the hero", ClimbTest.x(), of(4, "m_mapX"));
        ClimbTest.rightUntil(1700);
        Phone.press(Phone.FIRE);
        DeviceTest.waitUntil("wall broken", 3000, () -> of(6, "m_actorStatus") == 4);
        ClimbTest.waitAction(0);
        // Breaking wall actor 6 ends the carry: the hero returns to action 0 and the stele to 7.
        assertEquals("let go", 7, of(4, "m_actionID"));
    }

    @Test
    public void j5_ironDoorGivenUpThenPushesTheHero() throws Exception
    {
        ClimbTest.rightUntil(1900);
        assertTrue("stopped by the door", ClimbTest.x() < 1870);
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(50);
        assertEquals("door opening", 1, of(7, "m_actionID"));
        // LEFT during action 50 abandons the opening, so both the hero and the door go back to 0.
        Phone.press(Phone.LEFT);
        ClimbTest.waitAction(0);
        assertEquals("given up: the door is closed", 0, of(7, "m_actionID"));
        ClimbTest.rightUntil(1900);
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(50);
        DeviceTest.mashUntil("door", 30, () -> DeviceTest.done(7));
        // hp and x are taken when mashing finishes, before the hero returns to 0 and the door
        // strikes.
        int hp = Phone.getInt("CActor.m_hero.m_hp"), x = ClimbTest.x();
        ClimbTest.waitAction(0);
        DeviceTest.waitUntil("the door pushes (door " + of(7, "m_actionID") + ")", 3000, () -> Phone.getInt("CActor.m_hero.m_hp") < hp);
        // The door must deal exactly 10 damage and push him at least 24 px back, for example from
        // x 1860 to 1836 or less.
        assertEquals("10 damage", hp - 10, Phone.getInt("CActor.m_hero.m_hp"));
        assertTrue("pushed back " + x + " to " + ClimbTest.x(), ClimbTest.x() <= x - 24);
        DeviceTest.waitUntil("closed again", 3000, () -> of(7, "m_actionID") == 0);
    }
}
