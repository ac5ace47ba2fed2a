import static org.junit.Assert.assertEquals;

/**
 * Test helper for the last level (tools/levels/90_last.py): the hero starts at x 900 and meets,
 * walking right, a big crystal (1100), a small one (1220), a wound tile (1344), an HP orb (1500), a
 * rage orb (1650), a power-up (1800), the checkpoint (actor 9, 1950), a pit with a dead zone
 * (2016..2063) and the level end (2500). Left of the start: a pit (744..791), then the enemies.
 */
class LastLevel
{
    static final int START_X = 900, CHECKPOINT_X = 1950, CHECKPOINT_ID = 9, FEET_Y = 287;

    /** From the main menu: Options (at the given menu index), Difficulty until it is d, Back. */
    static void difficulty(int optionsIndex, int d) throws Exception
    {
        Phone.select(optionsIndex);
        Phone.waitState(16, 2000);
        for (int i = 0; Phone.getInt("CGame.s_difficult") != d; i++)
        {
            if (i > 3)
                throw new AssertionError("difficulty stays at " + Phone.getInt("CGame.s_difficult"));
            Phone.select(1);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
    }

    /** From the main menu: the open-all cheat, Continue (its cursor starts on the last level), the intro skipped. */
    static void play() throws Exception
    {
        Phone.keys("#*0#");
        Phone.select(0);
        Phone.waitState(5, 2000);
        assertEquals("Continue starts on the last level", Phone.getInt("CGame.m_nScenesCount") - 1,
            Phone.getInt("CGame.m_currLevel"));
        Phone.press(Phone.FIRE);
        skipIntro();
    }

    static void skipIntro() throws Exception
    {
        Phone.waitState(7, 30000);
        for (int i = 0; Phone.getInt("CGame.m_nLevelState") != 1; i++)
        {
            if (i > 20)
                throw new AssertionError("level state " + Phone.getInt("CGame.m_nLevelState"));
            Phone.press(Phone.LEFT_SOFT);
        }
    }

    static int heroX() throws Exception
    {
        return Phone.getInt("CActor.m_hero.m_mapX");
    }

    /** Holds RIGHT until the hero's x reaches x. */
    static void walkTo(int x) throws Exception
    {
        walkUntil("CActor.m_hero.m_mapX", x);
    }

    /** Holds RIGHT until the int at path is at least min. */
    static void walkUntil(String path, int min) throws Exception
    {
        Phone.display().keyPressed(Phone.RIGHT);
        try
        {
            long end = System.currentTimeMillis() + 20000;
            while (Phone.getInt(path) < min)
            {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError(path + " is " + Phone.getInt(path) + " at x " + heroX());
                Thread.sleep(10);
            }
        }
        finally
        {
            Phone.display().keyReleased(Phone.RIGHT);
        }
    }

    /** Walks right into the pit and waits for the retry prompt (9) or game over (20). */
    static void dieInThePit(int state) throws Exception
    {
        walkUntil("CGame.m_nLevelState", 5);
        Phone.waitState(state, 5000);
    }

    /** Walks left from the start into the pit there and waits for the retry prompt. */
    static void dieInTheLeftPit() throws Exception
    {
        Phone.display().keyPressed(Phone.LEFT);
        try
        {
            Phone.waitFor("CGame.m_nLevelState", 5, 5000);
        }
        finally
        {
            Phone.display().keyReleased(Phone.LEFT);
        }
        Phone.waitState(9, 5000);
    }

    /** Walks right, jumps the pit (UP with RIGHT held from x 1936) and walks on until the level is no longer in play. */
    static void jumpThePitAndWalkOn() throws Exception
    {
        Phone.display().keyPressed(Phone.RIGHT);
        try
        {
            long end = System.currentTimeMillis() + 20000;
            while (heroX() < 1936)
            {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("stuck at x " + heroX());
                Thread.sleep(10);
            }
            Phone.hold(Phone.UP, 2);
            while (Phone.getInt("CGame.m_nLevelState") == 1)
            {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("still in play at x " + heroX());
                Thread.sleep(10);
            }
        }
        finally
        {
            Phone.display().keyReleased(Phone.RIGHT);
        }
    }
}
