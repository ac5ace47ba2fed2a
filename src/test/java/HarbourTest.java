/*
 * Rides the harbour level's machines by key input and reads the hero and device actors through the
 * ClimbTest and DeviceTest helpers. JUnit runs the tests in name order in one game session: j1
 * loads the level, and each later test starts from wherever the previous one left the hero. The
 * ids used are 4 for the vehicle, 6 for the lift, 8 for the swing, 9 for the sea platform, and 1
 * and 2 for the balls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The machines the hero rides on the level "The harbour" (tools/levels/32_machines2.py), with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HarbourTest
{
    /**
     * The ball's bar value: j4 expects it below 100 once the ball is ridden, and j5 expects 0 when
     * the ball is lost.
     */
    static int ball(int id) throws Exception
    {
        return DeviceTest.of(id, "m_currBallStep");
    }

    /** Walks right until a ball takes the hero (action 49); fails after n steps. */
    static void rightUntilOnBall(int n) throws Exception
    {
        // Action 49 means a ball holds the hero. Each step holds RIGHT for 2 frames, with n steps
        // allowed.
        for (int i = 0; ClimbTest.action() != 49; i++)
        {
            assertTrue("no ball at " + ClimbTest.x(), i < n);
            Phone.hold(Phone.RIGHT, 2);
        }
    }

    @Test
    public void j1_vehicleRiddenAttackingUntilBlocked() throws Exception
    {
        ClimbTest.playLevelTitled("The harbour");
        // The hero steps right 2 frames at a time, up to 40 steps, until he is attached to a
        // vehicle.
        for (int i = 0; Phone.get("CActor.m_hero.m_vehicleActor") == null; i++)
        {
            assertTrue("no vehicle at " + ClimbTest.x(), i < 40);
            Phone.hold(Phone.RIGHT, 2);
        }
        // While riding, the hero's action is 2 and vehicle 4's action is 4. After 4 frames the
        // vehicle has moved right and the hero's x equals the vehicle's.
        assertEquals("riding", 2, ClimbTest.action());
        assertEquals("vehicle moving", 4, DeviceTest.of(4, "m_actionID"));
        int x = DeviceTest.of(4, "m_mapX");
        Phone.frames(4);
        assertTrue("carried along", DeviceTest.of(4, "m_mapX") > x && ClimbTest.x() == DeviceTest.of(4, "m_mapX"));
        // The seen set is cleared so that only actions after this FIRE count, and 41 is the attack
        // from the vehicle.
        ClimbTest.seen.clear();
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        assertTrue("attacks from it: " + ClimbTest.seen, ClimbTest.seen.contains(41));
        // The hero drops off when the vehicle stops at the bump (action 5, x below 600), and then
        // the vehicle is wrecked.
        DeviceTest.waitUntil("left the vehicle", 5000, () -> Phone.get("CActor.m_hero.m_vehicleActor") == null);
        assertEquals("stopped by the bump", 5, DeviceTest.of(4, "m_actionID"));
        assertTrue("at the bump: " + DeviceTest.of(4, "m_mapX"), DeviceTest.of(4, "m_mapX") < 600);
        DeviceTest.waitUntil("wrecked", 3000, () -> DeviceTest.done(4));
        assertTrue("alive", Phone.getInt("CActor.m_hero.m_hp") > 0);
        // Each round jumps with UP and holds RIGHT for 8 frames, at most 6 rounds, until the hero
        // is past x 690.
        for (int i = 0; ClimbTest.x() < 690; i++)
        {
            assertTrue("over the bump: " + ClimbTest.x() + "," + ClimbTest.y(), i < 6);
            Phone.press(Phone.UP);
            Phone.hold(Phone.RIGHT, 8);
        }
    }

    @Test
    public void j2_switchRaisesTheLiftHitsPumpTheSwing() throws Exception
    {
        // The lift (6) rests at y 335. A blow at x 756 hits the switch, which sets state 1 and
        // raises the lift, and within 5 s it is back at state 0 and y 335.
        DeviceTest.goTo(756);
        assertEquals("lift at rest", 335, DeviceTest.of(6, "m_mapY"));
        Phone.press(Phone.FIRE);
        ClimbTest.waitAction(0);
        assertTrue("the blow on the switch lifts it: " + DeviceTest.of(6, "m_mapY"), DeviceTest.of(6, "m_mapY") < 335);
        assertEquals("lifting", 1, DeviceTest.of(6, "m_state"));
        DeviceTest.waitUntil("lift idle again", 5000, () -> DeviceTest.of(6, "m_state") == 0);
        assertEquals("lift back at rest", 335, DeviceTest.of(6, "m_mapY"));
        DeviceTest.goTo(1000);
        // The swing (8) starts in state 3 with attackPoint at most 2, and the loop needs it to
        // reach 5 within 10 blows.
        assertEquals("swinging", 3, DeviceTest.of(8, "m_state"));
        assertTrue("hanging still: " + DeviceTest.of(8, "m_attackPoint"), DeviceTest.of(8, "m_attackPoint") <= 2);
        // Blows from either side (each lunges the hero past the ball); those along its swing pump it.
        for (int i = 0; DeviceTest.of(8, "m_attackPoint") < 5; i++)
        {
            assertTrue("swing not pumped: " + DeviceTest.of(8, "m_attackPoint"), i < 10);
            // On even rounds the hero comes from 1000 to 1040, on odd rounds from 1200 to 1160, so
            // the blows alternate sides.
            DeviceTest.goTo(i % 2 == 0 ? 1000 : 1200);
            DeviceTest.goTo(i % 2 == 0 ? 1040 : 1160);
            Phone.press(Phone.FIRE);
            ClimbTest.waitAction(0);
        }
    }

    @Test
    public void j3_seaPlatformBrokenByAThrownFireball() throws Exception
    {
        DeviceTest.goTo(1200);
        assertEquals("platform whole", 0, DeviceTest.of(9, "m_actionID"));
        // '*' throws the fireball. Platform 9 first shows action 2, then dies (status 4), each
        // within 3 s.
        Phone.press('*');
        DeviceTest.waitUntil("platform broken", 3000, () -> DeviceTest.of(9, "m_actionID") == 2);
        DeviceTest.waitUntil("platform gone", 3000, () -> DeviceTest.of(9, "m_actorStatus") == 4);
    }

    @Test
    public void j4_ballKeptUpByMashingLeftReleasesTheHero() throws Exception
    {
        rightUntilOnBall(60);
        // After 10 frames without presses, the bar is below 100. Four one-frame LEFT taps must
        // raise it above that low.
        Phone.frames(10);
        assertTrue("bar falls without presses: " + ball(1), ball(1) < 100);
        int low = ball(1);
        for (int i = 0; i < 4; i++)
        {
            Phone.hold(Phone.LEFT, 1);
            Phone.frames(1);
        }
        assertTrue("presses raise the bar: " + low + " -> " + ball(1), ball(1) > low);
        ClimbTest.seen.clear();
        // LEFT and the '4' key alternate, one per frame, up to 100 rounds, until the hero's action
        // leaves 49.
        for (int i = 0; ClimbTest.action() == 49; i++)
        {
            assertTrue("still on the ball at " + ClimbTest.x(), i < 100);
            Phone.hold(i % 2 == 0 ? Phone.LEFT : '4', 1);
            Phone.frames(1);
        }
        // Y 455 is where the hero lands below the drop. The seen set must then contain 8 or 9, and
        // ball 1 shows action 3.
        Phone.waitFor("CActor.m_hero.m_mapY", 455, 3000);
        assertTrue("let go over the drop: " + ClimbTest.seen, ClimbTest.seen.contains(8) || ClimbTest.seen.contains(9));
        assertEquals("ball left behind", 3, DeviceTest.of(1, "m_actionID"));
        assertTrue("alive", Phone.getInt("CActor.m_hero.m_hp") > 0);
    }

    @Test
    public void j5_ballLostKillsTheHero() throws Exception
    {
        Phone.frames(20);
        // With no presses, the bar of ball 2 empties to 0, the ball lets go (action 3), and the
        // hero dies off the ball.
        rightUntilOnBall(80);
        ClimbTest.seen.clear();
        Phone.waitFor("CActor.m_hero.m_hp", 0, 5000);
        assertEquals("bar empty", 0, ball(2));
        assertEquals("ball let go", 3, DeviceTest.of(2, "m_actionID"));
        assertTrue("off the ball", Phone.get("CActor.m_hero.m_vehicleActor") == null);
    }
}
