/*
 * Plays one boss level in four ordered steps that share the fight, each starting where the last
 * stopped. The hero's action ids drive every wait: 111 while caught, 112 when pushed away, 120
 * during the tongue attack, 113 while carried and 115 at a prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The serpent on level 23_serpent: the head (1) catches the hero, who mashes 5 free, then dies to blows;
 *  the body (3) carries the hero. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerpentTest
{
    @Test
    public void j1_theHeadCatchesTheHeroWhoMashesFree() throws Exception
    {
        Phone.playLevel(4, 0);
        assertEquals("boss bar", 30, Phone.getInt("CGame.s_bossMaxHp"));
        Fight.walkTo(362);
        Fight.until("W", 100, "the serpent does not catch the hero", () -> Fight.hero("m_actionID") == 111);
        Fight.until("5", 20, "mashing does not free the hero", () -> Fight.hero("m_actionID") != 111);
        assertEquals("pushed away", 112, Fight.hero("m_actionID"));
    }

    @Test
    public void j2_theHeadDiesToBlows() throws Exception
    {
        // Mashes up to 150 times; the head's hp reaching zero also clears the boss bar's maximum.
        Fight.until("5", 150, "the head does not die", () -> Fight.of(1, "m_hp") <= 0);
        assertEquals("the boss bar is cleared", 0, Phone.getInt("CGame.s_bossMaxHp"));
    }

    @Test
    public void j3_theTongueIsAnsweredByMashing() throws Exception
    {
        Fight.walkTo(720);
        // Each round it picks the tongue (17 .. 22) at 60 % or strikes (9), which can catch the hero (111).
        for (int i = 0; Fight.hero("m_actionID") != 120; i++)
        {
            if (i > 1500)
                throw new AssertionError("no tongue attack (head action " + Fight.of(2, "m_actionID") + ")");
            // Healing each round keeps the hero alive through up to 1500 rounds; 5 is pressed only
            // on action 22 or when caught, otherwise one frame passes.
            Fight.heal();
            if (Fight.of(2, "m_actionID") == 22 || Fight.hero("m_actionID") == 111)
                Phone.press('5');
            else
                Phone.frames(1);
        }
        int hp = Fight.of(2, "m_hp");
        Fight.until("5", 30, "mashing does not end the tongue attack", () -> Fight.hero("m_actionID") != 120);
        // Actor 2's hp must drop by exactly 20, for example from 60 to 40.
        assertEquals("the tongue attack deals 20", hp - 20, Fight.of(2, "m_hp"));
    }

    @Test
    public void j4_theBodyCarriesTheHeroWhoAnswersItsPrompts() throws Exception
    {
        Fight.until("R5", 200, "the body does not carry the hero", () -> Fight.hero("m_actionID") == 113);
        Fight.until("W", 40, "no left/right prompt", () -> Fight.hero("m_actionID") == 115);
        int indicator = Fight.of(Phone.getInt("CHero.s_decorationID"), "m_actionID");
        // The decoration's action picks the answer: 27 means LEFT, any other value RIGHT.
        Phone.press(indicator == 27 ? Phone.LEFT : Phone.RIGHT);
        assertEquals("answered, carried on", 113, Fight.hero("m_actionID"));
    }
}
