/*
 * Drives the game through four steps that NAME_ASCENDING ordering runs in sequence, each starting
 * on the screen the previous one left. j1 starts a game at difficulty 1 and reads the saved
 * record. j2 backs out of play through states 8 and 10, restarts the game, and checks that the
 * language, difficulty and opened-level count are read back. j3 uses Continue, then a key sequence
 * that opens every level. j4 opens item 1 twice, backing out once, and checks that reaching state
 * 22 has not rewritten byte 0 of the record.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, save and load, Continue, New game again, in this order: a new game is saved, read
 *  back at the next start, continued. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest
{
    @Test
    public void j1_newGameWithoutProgressGoesToDifficultyWhereLegendIsLocked() throws Exception
    {
        Phone.bootToMenu();
        Phone.select(0);
        Phone.waitState(22, 2000);
        Phone.press(Phone.UP);
        // UP from the first item wraps to the last, so item 2 means three items; the second UP
        // lands on item 1, which FIRE picks and s_difficult must then match.
        assertEquals("Easy, Middle, Hard only", 2, Phone.getInt("CGame.m_curMenuItem"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(6, 2000);
        assertEquals(1, Phone.getInt("CGame.s_difficult"));
        assertEquals(1, Phone.getInt("CGame.s_openedLevelNum"));
        byte[] r = Phone.record();
        // Byte 0 follows the opened-level count: 1 here, and in j4 the scene count after j3 has
        // opened every level.
        assertEquals(1, r[0]);
        assertEquals(1, r[57]);
    }

    @Test
    public void j2_theRecordIsReadBackAtTheNextStart() throws Exception
    {
        Phone.waitState(7, 20000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("CGame.m_nLevelState", 1, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(8, 2000);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(10, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(5);

        Phone.restart();
        Phone.waitState(11, 20000);
        assertEquals(0, Phone.getInt("CGame.s_savedLanguage"));
        assertEquals(1, Phone.getInt("CGame.s_difficult"));
        assertEquals(1, Phone.getInt("CGame.s_openedLevelNum"));
        Phone.waitState(12, 30000);
        Phone.press(Phone.FIRE);
        Phone.waitState(2, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitState(3, 5000);
    }

    @Test
    public void j3_continueListsTheUnlockedLevels() throws Exception
    {
        Phone.press(Phone.UP);
        assertEquals("seven items with Continue", 6, Phone.getInt("CGame.m_curMenuItem"));
        Phone.select(0);
        Phone.waitState(5, 2000);
        assertEquals(0, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.DOWN);
        assertEquals("only level 1 is open", 0, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);

        Phone.keys("#*0#");
        int last = Phone.getInt("CGame.m_nScenesCount") - 1;
        // With 30 scenes, for example, last is 29 and 30 levels are open; DOWN from level 29 wraps
        // to 0, and UP from 0 wraps back to 29.
        assertEquals(last + 1, Phone.getInt("CGame.s_openedLevelNum"));
        Phone.select(0);
        Phone.waitState(5, 2000);
        assertEquals(last, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.UP);
        assertEquals(last, Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
    }

    @Test
    public void j4_newGameWithProgressAsksBeforeOverwriting() throws Exception
    {
        Phone.select(1);
        Phone.waitState(10, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
        Phone.select(1);
        Phone.waitState(10, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(22, 2000);
        assertEquals("nothing is overwritten before a difficulty is chosen",
                     Phone.getInt("CGame.m_nScenesCount"), Phone.record()[0]);
    }
}
