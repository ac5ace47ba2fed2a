/*
 * Walks once through the last level: @BeforeClass sets Hard (difficulty 2) through Options at menu
 * index 1 and starts the level. The tests run in name order, and each walks further right from
 * where the previous one stopped, relying on the HP, rage and crystals built up so far. j5 then
 * switches to Easy through Options at index 2 and plays the level again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pick-ups, the HUD, the checkpoint and lives in one walk through the last level on Hard, then
 *  once more on Easy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelProgressTest
{
    static final String HERO = "CActor.m_hero.";

    @BeforeClass
    public static void playTheLastLevelOnHard() throws Exception
    {
        Phone.bootToMenu();
        LastLevel.difficulty(1, 2);
        LastLevel.play();
    }

    @Test
    public void j1_pickUpsChangeCrystalsHpAndRage() throws Exception
    {
        assertEquals(30, Phone.getInt(HERO + "m_hp"));
        assertEquals(20, Phone.getInt(HERO + "m_RagePoint"));
        assertEquals(0, Phone.getInt(HERO + "m_crystalCount"));
        // '*' spends 10 of the 20 rage first, so that the rage orb later has something to refill.
        Phone.press('*');
        Phone.waitFor(HERO + "m_RagePoint", 10, 2000);

        // Crystals go 0 to 5 at the big crystal and 5 to 6 at the small one. HP goes 30 to 10 on
        // the wound tile and 10 to 25 at the HP orb, and rage goes 10 to 20 at the rage orb, with
        // both maximums unchanged.
        LastLevel.walkTo(1110);
        Phone.waitFor(HERO + "m_crystalCount", 5, 2000);
        LastLevel.walkTo(1230);
        Phone.waitFor(HERO + "m_crystalCount", 6, 2000);
        LastLevel.walkTo(1380);
        assertEquals("the wound tile takes 20", 10, Phone.getInt(HERO + "m_hp"));
        LastLevel.walkTo(1510);
        Phone.waitFor(HERO + "m_hp", 25, 3000);
        LastLevel.walkTo(1660);
        Phone.waitFor(HERO + "m_RagePoint", 20, 3000);
        assertEquals(30, Phone.getInt(HERO + "m_maxHP"));
        assertEquals(20, Phone.getInt(HERO + "m_maxRage"));
    }

    @Test
    public void j2_hudShowsThePowerUpAndCheckpointMessages() throws Exception
    {
        // The power-up counter reaching 1 marks the pick-up: max HP becomes 40 and max rage 30,
        // and both refill.
        LastLevel.walkUntil("CHero.s_increaseRageCount", 1);
        assertEquals(40, Phone.getInt(HERO + "m_maxHP"));
        assertEquals(30, Phone.getInt(HERO + "m_maxRage"));
        Phone.waitFor(HERO + "m_hp", 40, 5000);
        Phone.waitFor(HERO + "m_RagePoint", 30, 1000);
        assertEquals(6, Phone.getInt(HERO + "m_crystalCount"));

        // The walk stops when the checkpoint's delay counter starts, which must happen before x
        // 2000, left of the pit's dead zone at 2016.
        LastLevel.walkUntil("CGame.s_currentCheckPointDelayFrame", 1);
        assertTrue(LastLevel.heroX() < 2000);
    }

    @Test
    public void j3_dyingAfterTheCheckpointRespawnsThereWithFullHp() throws Exception
    {
        // Index 0 of s_savePointInfo holds the saved checkpoint, actor 9.
        assertEquals(LastLevel.CHECKPOINT_ID, Phone.getInt("CGame.s_savePointInfo", 0));
        // The pit death leads to the retry prompt (9), and LEFT_SOFT retries. The hero respawns at
        // x 1950, y 287, with HP 40 and rage 30.
        LastLevel.dieInThePit(9);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(7, 2000);
        Phone.waitFor("CGame.m_nLevelState", 1, 2000);
        assertEquals(LastLevel.CHECKPOINT_X, LastLevel.heroX());
        assertEquals(LastLevel.FEET_Y, Phone.getInt(HERO + "m_mapY"));
        assertEquals(40, Phone.getInt(HERO + "m_hp"));
        assertEquals(30, Phone.getInt(HERO + "m_RagePoint"));
    }

    @Test
    public void j4_hardHasThreeLivesThenGameOver() throws Exception
    {
        // Two lives remain after the j3 death. The next death leaves 1, and the one after leaves 0
        // and gives game over (state 20).
        assertEquals(2, Phone.getInt("CGame.s_lifeCount"));
        LastLevel.dieInThePit(9);
        assertEquals(1, Phone.getInt("CGame.s_lifeCount"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("CGame.m_nLevelState", 1, 2000);
        LastLevel.dieInThePit(20);
        assertEquals(0, Phone.getInt("CGame.s_lifeCount"));
        // LEFT_SOFT is pressed, up to 100 times, until game over gives way to the main menu (3).
        for (int i = 0; Phone.getInt("CGame.m_gameState") == 20; i++)
        {
            if (i > 100)
                throw new AssertionError("game over stays");
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitState(3, 10000);
    }

    @Test
    public void j5_easyNeverTakesALifeAndNoGoesToTheMainMenu() throws Exception
    {
        LastLevel.difficulty(2, 0);
        LastLevel.play();
        int lives = Phone.getInt("CGame.s_lifeCount");
        // On Easy the pit death leaves the life count unchanged, and RIGHT_SOFT at the retry
        // prompt returns to the main menu (3).
        LastLevel.dieInTheLeftPit();
        assertEquals(lives, Phone.getInt("CGame.s_lifeCount"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 10000);
    }
}
