/*
 * Runs through the main menu and its Options submenu in one booted session. NAME_ASCENDING makes
 * each test start where the previous one ended: j1 to j4 work inside Options (state 16), j4
 * returns to the main menu (state 3) for the rest, and j8 ends the MIDlet, so it must run last.
 * Items are picked by index through Phone.select, and saved settings are read back as bytes of
 * record 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options, Help, High scores, About and Exit from the main menu (no level opened: New, Options,
 *  Help, High scores, About, Exit). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.bootToMenu();
    }

    /**
     * RIGHT_SOFT leaves the current screen, and waiting for state 3 hands the next test the main
     * menu.
     */
    static void backToMenu() throws Exception
    {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
    }

    @Test
    public void j1_optionsSoundTogglesAndPlaysTheTitleMusic() throws Exception
    {
        Phone.select(1);
        Phone.waitState(16, 2000);
        Phone.select(0);
        assertEquals(Boolean.TRUE, Phone.get("CGame.m_isSoundOn"));
        // After sound is switched on, the test waits up to 3 s for sound ID 7. Two frames after
        // sound is switched off, the ID must read -1.
        Phone.waitFor("CGame.m_currentSoundID", 7, 3000);
        Phone.select(0);
        assertEquals(Boolean.FALSE, Phone.get("CGame.m_isSoundOn"));
        Phone.frames(2);
        assertEquals(-1, Phone.getInt("CGame.m_currentSoundID"));
    }

    @Test
    public void j2_optionsDifficultyCyclesWithoutLegendAndIsSaved() throws Exception
    {
        Phone.select(1);
        assertEquals(1, Phone.getInt("CGame.s_difficult"));
        // Byte 57 of the record already holds the new value, so the choice is saved as soon as it
        // changes.
        assertEquals(1, Phone.record()[57]);
        Phone.select(1);
        Phone.select(1);
        // From 1, two more presses go to 2 and then to 0, so the cycle skips 3.
        assertEquals("Legend is locked", 0, Phone.getInt("CGame.s_difficult"));
        Phone.select(1);
        assertEquals(1, Phone.record()[57]);
    }

    @Test
    public void j3_optionsLanguageOpensTheChooserAndBackReturns() throws Exception
    {
        Phone.select(2);
        Phone.waitState(80, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(16, 2000);
    }

    @Test
    public void j4_resetGameAsksThenClearsTheRecordAndShowsTheInfo() throws Exception
    {
        Phone.select(3);
        Phone.waitState(10, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(16, 2000);
        // RIGHT_SOFT in the confirm state 10 declines, so byte 57 still holds the 1 saved in j2.
        assertEquals("No keeps the record", 1, Phone.record()[57]);
        Phone.select(3);
        Phone.waitState(10, 2000);
        // LEFT_SOFT accepts and leads to state 19. There, difficulty and byte 57 are back to 0 and
        // byte 86 still reads 0.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(19, 2000);
        assertEquals(0, Phone.getInt("CGame.s_difficult"));
        byte[] r = Phone.record();
        assertEquals(0, r[57]);
        assertEquals("the language stays", 0, r[86]);
        // RIGHT_SOFT goes from state 19 back to Options, and backToMenu then leaves Options for
        // the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(16, 2000);
        backToMenu();
    }

    @Test
    public void j5_helpScrollsAndBackReturns() throws Exception
    {
        Phone.select(2);
        Phone.waitState(17, 2000);
        // A change in s_timer over five frames shows the help screen keeps updating while it is
        // open.
        int timer = Phone.getInt("CGame.s_timer");
        Phone.frames(5);
        assertTrue(Phone.getInt("CGame.s_timer") != timer);
        backToMenu();
    }

    @Test
    public void j6_highScoresAndBack() throws Exception
    {
        Phone.select(3);
        Phone.waitState(21, 2000);
        backToMenu();
    }

    @Test
    public void j7_aboutAndBack() throws Exception
    {
        Phone.select(4);
        Phone.waitState(18, 2000);
        backToMenu();
    }

    @Test
    public void j8_exitAsksNoStaysYesEndsTheMidlet() throws Exception
    {
        Phone.select(5);
        Phone.waitState(10, 2000);
        backToMenu();
        Phone.select(5);
        Phone.waitState(10, 2000);
        Phone.press(Phone.LEFT_SOFT);
        // The exit flag is set right after confirming. waitMidlet(false) then waits until the
        // current MIDlet is no longer GloftBEOW.
        assertEquals(Boolean.TRUE, Phone.get("CGame.m_isExitGame"));
        Phone.waitMidlet(false);
    }
}
