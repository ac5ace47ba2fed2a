import org.junit.Test;
import org.microemu.DisplayAccess;

public class ProbeTest
{
    static String st() throws Exception
    {
        return "a=" + Phone.getInt("CActor.m_hero.m_actionID") + " x=" + Phone.getInt("CActor.m_hero.m_mapX")
            + " y=" + Phone.getInt("CActor.m_hero.m_mapY") + " f=" + Phone.getInt("CActor.m_hero.m_flags")
            + " cam=" + Phone.getInt("CGame.m_cameraLeft") + " hp=" + Phone.getInt("CActor.m_hero.m_hp")
            + " rage=" + Phone.getInt("CActor.m_hero.m_RagePoint") + " ls=" + Phone.getInt("CGame.m_nLevelState")
            + " gs=" + Phone.getInt("CGame.m_gameState") + " fd=" + (Phone.getInt("CActor.m_hero.m_fallDistance") >> 8) + " camT=" + Phone.getInt("CGame.m_cameraTop");
    }

    static void trace(String label, int n) throws Exception
    {
        for (int i = 0; i < n; i++)
        {
            System.out.println(label + " " + i + " " + st());
            Phone.frames(1);
        }
    }

    static Object ww(String f) throws Exception
    {
        Object a = java.lang.reflect.Array.get(Phone.get("CActor.s_actors"), 1);
        return Phone.field("CActor", f).get(a);
    }

    @Test
    public void probe() throws Exception
    {
        Phone.playLevel(0, 0);
        DisplayAccess d = Phone.display();
        Phone.press(Phone.DOWN);
        d.keyPressed(Phone.RIGHT);
        while (Phone.getInt("CActor.m_hero.m_mapX") < 2640) Thread.sleep(5);
        d.keyReleased(Phone.RIGHT);
        Phone.frames(8);
        Phone.press(Phone.UP);
        trace("up", 6);
        d.keyPressed(Phone.RIGHT);
        trace("run", 30);
        d.keyReleased(Phone.RIGHT);
        trace("rel", 20);
        d.keyPressed(Phone.RIGHT);
        while (Phone.getInt("CActor.m_hero.m_mapX") < 3340) Thread.sleep(5);
        Phone.press(Phone.UP);
        d.keyReleased(Phone.RIGHT);
        trace("jump", 20);
        d.keyPressed(Phone.RIGHT);
        trace("bridge", 42);
        Phone.press(Phone.UP);
        trace("wall", 40);
        d.keyReleased(Phone.RIGHT);
        trace("end", 10);
    }
}
