import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet the way the phone does, presses keys through the phone's own key
 * path and reads the game's fields through the MIDlet's class loader.
 */
public class Phone
{
    public static final int FRAME = 68;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, POUND = 35;

    static ClassLoader loader;

    public static void start() throws Exception
    {
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "GloftBEOW"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        long end = System.currentTimeMillis() + 10000;
        while (current() == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }

    /** Starts the MIDlet again on the same phone (same record store), after it has ended. */
    public static void restart() throws Exception
    {
        Field common = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
        common.setAccessible(true);
        Object instance = common.get(null);
        waitMidlet(false);
        instance.getClass().getMethod("initMIDlet", boolean.class).invoke(instance, true);
        waitMidlet(true);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static void waitMidlet(boolean game) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftBEOW") != game)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(game ? "the MIDlet did not start" : "the MIDlet did not end");
            Thread.sleep(20);
        }
    }

    /** From the start to the main menu: first language, sound off, any key on the title. */
    public static void bootToMenu() throws Exception
    {
        start();
        waitState(80, 20000);
        press(FIRE);
        waitState(12, 30000);
        press(FIRE);
        waitState(2, 5000);
        press(FIRE);
        waitState(3, 5000);
    }

    /** From the start into play on level n (from 0): New game on the given difficulty for level 0,
     *  else the open-all cheat in the main menu and Continue; the intro text is skipped. */
    public static void playLevel(int n, int difficulty) throws Exception
    {
        bootToMenu();
        if (n == 0)
        {
            select(0);
            waitState(22, 2000);
            select(difficulty);
        }
        else
        {
            keys("#*0#");
            select(0);
            waitState(5, 2000);
            for (int i = 0; getInt("CGame.m_currLevel") != n; i++)
            {
                if (i > 14)
                    throw new AssertionError("no level " + n);
                press(DOWN);
            }
            press(FIRE);
        }
        waitState(7, 30000);
        for (int i = 0; getInt("CGame.m_nLevelState") != 1; i++)
        {
            if (i > 20)
                throw new AssertionError("level state " + getInt("CGame.m_nLevelState"));
            press(LEFT_SOFT);
        }
    }

    /** A level's index: the position of its file (named from this prefix) among the level files, in name order. */
    public static int levelIndex(String prefix)
    {
        String[] names = new File("tools/levels").list();
        Arrays.sort(names);
        int i = 0;
        for (String n : names)
        {
            if (n.startsWith(prefix))
                return i;
            if (n.endsWith(".py"))
                i++;
        }
        throw new AssertionError("no level " + prefix);
    }

    /** Moves the menu cursor to the given index, then confirms it. */
    public static void select(int index) throws Exception
    {
        for (int i = 0; getInt("CGame.m_curMenuItem") != index; i++)
        {
            if (i > 10)
                throw new AssertionError("menu cursor stays at " + getInt("CGame.m_curMenuItem"));
            press(DOWN);
        }
        press(FIRE);
    }

    /** Record 1 of the game's record store. */
    public static byte[] record() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("bw_save_mul", false);
        try
        {
            return rs.getRecord(1);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }

    static Field field(String cls, String name) throws Exception
    {
        Class<?> c = Class.forName(cls, true, loader);
        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
                if (c == null)
                    throw e;
            }
        }
    }

    /** A static field of a game class, or a path such as "CActor.m_hero.m_hp". */
    public static Object get(String path) throws Exception
    {
        String[] p = path.split("\\.");
        Object o = field(p[0], p[1]).get(null);
        for (int i = 2; i < p.length; i++)
            o = field(o.getClass().getName(), p[i]).get(o);
        return o;
    }

    public static int getInt(String path) throws Exception
    {
        return ((Number) get(path)).intValue();
    }

    public static int getInt(String path, int index) throws Exception
    {
        return ((Number) Array.get(get(path), index)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception
    {
        field(cls, name).set(null, value);
    }

    static DisplayAccess display() throws Exception
    {
        return MIDletBridge.getMIDletAccess((MIDlet) get("GloftBEOW.m_midlet")).getDisplayAccess();
    }

    public static Object current() throws Exception
    {
        return display().getCurrent();
    }

    /** Lets n game frames pass, counted by the game's own frame counter so that a slow machine
     *  does not shorten a wait or a key hold; falls back to the clock when the game loop stops. */
    public static void frames(int n) throws Exception
    {
        int start = getInt("CGame.m_frameCounter");
        long end = System.currentTimeMillis() + Math.max(2000, 5L * n * FRAME);
        while (getInt("CGame.m_frameCounter") - start < n && System.currentTimeMillis() < end)
            Thread.sleep(5);
    }

    /** Presses a key for two frames, then lets two frames pass. */
    public static void press(int keyCode) throws Exception
    {
        hold(keyCode, 2);
        frames(2);
    }

    public static void hold(int keyCode, int n) throws Exception
    {
        DisplayAccess d = display();
        d.keyPressed(keyCode);
        frames(n);
        d.keyReleased(keyCode);
    }

    public static void keys(String digitsAndSigns) throws Exception
    {
        for (char c : digitsAndSigns.toCharArray())
            press(c);
    }

    /** Waits until m_gameState is the given state; fails after the timeout. */
    public static void waitState(int state, int timeoutMs) throws Exception
    {
        waitFor("CGame.m_gameState", state, timeoutMs);
    }

    public static void waitFor(String path, int value, int timeoutMs) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (getInt(path) != value)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(path + " is " + getInt(path) + ", expected " + value);
            Thread.sleep(20);
        }
    }
}
