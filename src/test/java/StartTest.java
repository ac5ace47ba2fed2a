/*
 * Starts the MIDlet and checks that the shown screen is its CGame instance, that frames advance
 * and that paint runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletShowsTheGameCanvasAndItsFrameThreadPaints() throws Exception
    {
        Phone.start();
        assertEquals("CGame", Phone.current().getClass().getName());
        assertTrue(Phone.current() == Phone.get("GloftBEOW.m_game"));
        int before = Phone.getInt("CGame.m_frameCounter");
        Phone.frames(10);
        // At least four frames must be counted over 10.
        assertTrue(Phone.getInt("CGame.m_frameCounter") > before + 3);
        assertNotNull("paint() ran", Phone.get("CGame.s_g"));
    }
}
