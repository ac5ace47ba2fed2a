import java.lang.reflect.Array;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/** Test helper for the enemy levels: reads actors by id and drives the hero with keys until a
 *  condition holds, failing after a bound. */
public class Fight
{
    interface Cond
    {
        boolean ok() throws Exception;
    }

    static Object actor(int id) throws Exception
    {
        return Array.get(Phone.get("CActor.s_actors"), id);
    }

    static int of(Object o, String name) throws Exception
    {
        return ((Number) Phone.field(o.getClass().getName(), name).get(o)).intValue();
    }

    static int of(int id, String name) throws Exception
    {
        return of(actor(id), name);
    }

    static int hero(String name) throws Exception
    {
        return of(Phone.get("CActor.m_hero"), name);
    }

    /** Whether an active clone slot holds an actor of this class. */
    static boolean clone(int classID) throws Exception
    {
        return find(classID) != null;
    }

    /** The first active clone of this class, or null. */
    static Object find(int classID) throws Exception
    {
        Object[] a = (Object[]) Phone.get("CActor.s_actors");
        for (int i = a.length - 15; i < a.length; i++)
            if (a[i] != null && of(a[i], "m_classID") == classID && of(a[i], "m_actorStatus") != 4
                    && of(a[i], "m_actorStatus") != 0)
                return a[i];
        return null;
    }

    /** Repeats the keys (digits, R/L = hold right/left 3 frames, W = wait 3 frames) until the
     *  condition holds, healing the hero (heal) between rounds; fails after n rounds. */
    static void until(String keys, int n, String what, Cond c) throws Exception
    {
        for (int i = 0; !c.ok(); i++)
        {
            if (i >= n)
                throw new AssertionError(what + " (hero at " + hero("m_mapX") + ", action " + hero("m_actionID")
                        + ", hp " + hero("m_hp") + ")");
            heal();
            for (char k : keys.toCharArray())
            {
                if (k == 'R')
                    Phone.hold(Phone.RIGHT, 3);
                else if (k == 'L')
                    Phone.hold(Phone.LEFT, 3);
                else if (k == 'W')
                    Phone.frames(3);
                else
                    Phone.press(k);
            }
        }
    }

    /** Walks right until the hero is at x or further. */
    static void walkTo(int x) throws Exception
    {
        until("RW", 100, "the hero does not reach " + x, () -> hero("m_mapX") >= x);
    }

    /** Walks to the actor while it is more than 40 px off, else steps towards it when further than 16
     *  px, turns to it and presses 5, until the condition holds, healing the hero between rounds; fails
     *  after n rounds. */
    static void attack(int id, int n, String what, Cond c) throws Exception
    {
        for (int i = 0; !c.ok(); i++)
        {
            if (i >= n)
                throw new AssertionError(what + " (hero at " + hero("m_mapX") + ", action " + hero("m_actionID")
                        + ", hp " + hero("m_hp") + "; actor at " + of(id, "m_mapX") + ", action " + of(id, "m_actionID") + ")");
            heal();
            int dx = of(id, "m_mapX") - hero("m_mapX"), key = dx > 0 ? Phone.RIGHT : Phone.LEFT;
            // Far off, it only walks: blows struck there lunge the hero on the way he faces.
            if (Math.abs(dx) > 40)
            {
                Phone.hold(key, 3);
                continue;
            }
            if (Math.abs(dx) > 16)
                Phone.hold(key, 2);
            strike(dx);
        }
    }

    /** Keeps the hero alive through a long fight as a player can: once his HP is down to half, in
     *  play, the full-HP cheat (# 3 7 9). */
    static void heal() throws Exception
    {
        int hp = hero("m_hp");
        if (hp > 0 && hp <= hero("m_maxHP") / 2 && Phone.getInt("CGame.m_gameState") == 7
                && Phone.getInt("CGame.m_nLevelState") == 1)
            Phone.keys("#379");
    }

    /** Turns the hero to a thing dx px away (flag 1: facing left) and presses 5. */
    static void strike(int dx) throws Exception
    {
        if ((dx > 0) == ((hero("m_flags") & 1) != 0))
            Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 1);
        Phone.press('5');
    }

    /** Every action that the actor (or the hero, for id -1) shows from now on, sampled on a thread
     *  of its own more often than the frames, so that a short action is not missed. */
    static Set<Integer> actions(int id) throws Exception
    {
        Set<Integer> seen = new ConcurrentSkipListSet<Integer>();
        Object a = id < 0 ? Phone.get("CActor.m_hero") : actor(id);
        Thread t = new Thread(() -> {
            try
            {
                while (true)
                {
                    seen.add(of(a, "m_actionID"));
                    Thread.sleep(5);
                }
            }
            catch (Exception e)
            {
            }
        });
        t.setDaemon(true);
        t.start();
        return seen;
    }

    static boolean dead(int id) throws Exception
    {
        return of(id, "m_actorStatus") == 4;
    }
}
