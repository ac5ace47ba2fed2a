import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The boss on level 24_mother: Grendel's mother (4) shows the boss bar, throws light balls that hurt
 *  the hero, loses HP to the hero's blows and blows a wind that rocks the sea platform (6). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MotherTest
{
    @Test
    public void j1_theMotherThrowsLightBallsAndTheHeroReflectsOne() throws Exception
    {
        Phone.playLevel(5, 0);
        Fight.until("RW", 30, "no boss bar", () -> Phone.getInt("CGame.s_bossMaxHp") == 60);
        Fight.walkTo(250);
        boolean[] ball = new boolean[1];
        Fight.until("W", 400, "no light ball", () -> ball[0] |= Fight.clone(52));
        // Her wind pulls the hero in: with no ball out he walks back to 100 px or more before her,
        // out of reach of his own blows, so only a reflected ball hurts her.
        Set<Integer> mother = Fight.actions(4);
        boolean once = false;
        for (int i = 0; !(once && mother.contains(5)); i++)
        {
            if (i > 900)
                throw new AssertionError(once ? "the reflected ball does not hurt the mother" : "no light ball reflected");
            Fight.heal();
            if (!once && reflected())
            {
                once = true;
                mother.clear();
            }
            if (Fight.find(52) == null && Fight.hero("m_mapX") > 260)
                Phone.hold(Phone.LEFT, 2);
            else
                parry();
        }
    }

    /** Strikes a light ball that is less than 50 px from the hero and not yet reflected, else waits a frame. */
    static void parry() throws Exception
    {
        Object b = Fight.find(52);
        int dx = b == null ? 999 : Fight.of(b, "m_mapX") - Fight.hero("m_mapX");
        if (Math.abs(dx) < 50 && !reflected())
            Fight.strike(dx);
        else
            Phone.frames(1);
    }

    static boolean reflected() throws Exception
    {
        Object b = Fight.find(52);
        return b != null && (Fight.of(b, "m_flags") & 2048) != 0;
    }

    @Test
    public void j2_theMotherLosesHpToBlows() throws Exception
    {
        Fight.attack(4, 150, "the mother takes no blow", () -> Fight.of(4, "m_hp") < 60);
        assertTrue(Fight.of(4, "m_hp") < 60);
    }

    @Test
    public void j3_herWindRocksTheSeaPlatformUntilItStops() throws Exception
    {
        // A fresh level gives the hero full HP; he strikes her balls back while he waits for her wind.
        Phone.playLevel(5, 0);
        Fight.walkTo(250);
        for (int i = 0; Phone.getInt("CHero.s_blowDir") == 0; i++)
        {
            if (i > 1800)
                throw new AssertionError("no wind (hero at " + Fight.hero("m_mapX") + ", hp " + Fight.hero("m_hp") + ")");
            Fight.heal();
            parry();
        }
        Fight.until("W", 10, "the sea platform stays calm in the wind", () -> Fight.of(6, "m_actionID") == 7);
        Fight.until("W", 40, "the wind does not stop", () -> Phone.getInt("CHero.s_blowDir") == 0);
        Fight.until("W", 10, "the sea platform stays rocking", () -> Fight.of(6, "m_actionID") == 6);
    }
}
