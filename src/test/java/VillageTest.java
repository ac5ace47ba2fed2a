/*
 * Walks one scripted level rightward in six ordered steps that share the hero's progress, each
 * walk resuming from the last. Actor fields are read by reflection through actor, which searches
 * the actor's class and its superclasses; global state is read through Phone. walkTo stops at a
 * target x or at the start of a cut-scene, whichever comes first, so the cut-scene steps catch the
 * start. leadTo moves more slowly so that a following villager keeps up. A cut-scene counts as
 * running whenever CGame.s_curTrailerCamera is non-null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cut-scenes, scripting and villagers in tools/levels/40_village.py, walked from left to right with the
 * keys: two cut-scenes (skipped, then one that refuses the skip), the camera controls, the hint
 * text and the lever (linker), the villagers who join and leave, the villager killed by the bones
 * of a skeleton (the hero steps back so that they fly over to the villager).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VillageTest
{
    // Actor ids: positions in the level's actor list.
    static final int ELDER = 5, STONE = 7, BIRD = 8, HINT = 15, BLOCK = 16, V1 = 29, V2 = 30, V3 = 32;

    static int actor(int id, String name) throws Exception
    {
        Object a = Array.get(Phone.get("CActor.s_actors"), id);
        // The loop has no exit test: it returns on the first class that declares the field, or
        // rethrows once Object, which has no superclass, lacks it too.
        for (Class<?> c = a.getClass(); ; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Number.intValue lets byte, short and int fields all come back as int.
                return ((Number) f.get(a)).intValue();
            }
            catch (NoSuchFieldException e)
            {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }

    static int heroX() throws Exception
    {
        return Phone.getInt("CActor.m_hero.m_mapX");
    }

    static boolean inTrailer() throws Exception
    {
        return Phone.get("CGame.s_curTrailerCamera") != null;
    }

    /** Walks right until the hero reaches x or a cut-scene starts. */
    static void walkTo(int x) throws Exception
    {
        // Both conditions are checked before each two-frame step, for at most 300 steps.
        for (int i = 0; heroX() < x && !inTrailer(); i++)
        {
            assertTrue("the hero stays at " + heroX(), i < 300);
            Phone.hold(Phone.RIGHT, 2);
        }
    }

    /** Walks right to x in short steps, letting the villager catch up after each. */
    static void leadTo(int x, int villager) throws Exception
    {
        for (int i = 0; heroX() < x; i++)
        {
            assertTrue("the hero stays at " + heroX(), i < 60);
            Phone.hold(Phone.RIGHT, 2);
            // After each step it waits up to 10 times 2 frames while the villager trails by more
            // than 40 px: a hero at 2700 and a villager at 2650 give 50, so it waits.
            for (int j = 0; j < 10 && heroX() - actor(villager, "m_mapX") > 40; j++)
                Phone.frames(2);
        }
    }

    static void waitTrailer(boolean running, int ms) throws Exception
    {
        // The deadline is wall-clock time, polled every 20 ms; once ms have passed, it fails and
        // reports whether the cut-scene is running.
        long end = System.currentTimeMillis() + ms;
        while (inTrailer() != running)
        {
            assertTrue("cut-scene running: " + inTrailer(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void j1_cutSceneStartsRunsItsKeyFramesAndIsSkippedWithTheLeftSoftKey() throws Exception
    {
        Phone.playLevel(Phone.levelIndex("40_village"), 0);
        walkTo(400);
        waitTrailer(true, 5000);
        assertEquals(0, Phone.getInt("CGame.m_currentTrailerIndex"));
        // Waiting for text 1 puts the scene past its start before the frame is sampled.
        Phone.waitFor("CActor.s_curTrailerTextID", 1, 5000);
        int frame = Phone.getInt("CGame.m_currentTrailerFrame");
        assertTrue("letterbox", Phone.getInt("CGame.s_curTrailerCamera.m_trailerFrameCount") > 0);
        Phone.frames(6);
        assertTrue("the frame advances", Phone.getInt("CGame.m_currentTrailerFrame") > frame);
        assertTrue("the elder walks in", actor(ELDER, "m_mapX") < 420);

        Phone.press(Phone.LEFT_SOFT);
        assertNull(Phone.get("CGame.s_curTrailerCamera"));
        assertEquals(-1, Phone.getInt("CGame.m_currentTrailerIndex"));
        assertEquals("play goes on, no pause menu", 7, Phone.getInt("CGame.m_gameState"));
        // Skipping applies the last key frame at once, so the elder stands at x 360 instead of
        // mid-walk.
        assertEquals("the elder is at his last key frame", 360, actor(ELDER, "m_mapX"));
    }

    @Test
    public void j2_aCutSceneThatIsNotSkippableRefusesTheSkipAndEndsByItself() throws Exception
    {
        walkTo(700);
        waitTrailer(true, 5000);
        assertEquals(1, Phone.getInt("CGame.m_currentTrailerIndex"));
        Phone.press(Phone.LEFT_SOFT);
        // The frame is read after the refused skip; it must still advance, and the scene must
        // later end by itself within 10 s.
        int frame = Phone.getInt("CGame.m_currentTrailerFrame");
        assertEquals(1, Phone.getInt("CGame.m_currentTrailerIndex"));
        assertEquals(7, Phone.getInt("CGame.m_gameState"));
        assertEquals(1, Phone.getInt("CGame.m_nLevelState"));
        Phone.frames(4);
        assertTrue("the frame advances", Phone.getInt("CGame.m_currentTrailerFrame") > frame);
        waitTrailer(false, 10000);
        assertEquals(-1, Phone.getInt("CGame.m_currentTrailerIndex"));
        assertEquals("the stone is removed by its key frame", 4, actor(STONE, "m_actorStatus"));
        // The scene sets mask 8 in the bird's flags.
        assertTrue("the bird is shown", (actor(BIRD, "m_flags") & 8) != 0);
    }

    @Test
    public void j3_cameraControlsLockEachSideWhileTheHeroIsInside() throws Exception
    {
        walkTo(950);
        assertEquals(900, Phone.getInt("CGame.m_cameraLeftLimit"));
        walkTo(1150);
        assertEquals(0, Phone.getInt("CGame.m_cameraLeftLimit"));
        // Limits are written as level coordinates minus 240 across or minus 320 down: 1160 here,
        // and 80 for the up limit below.
        assertEquals(1400 - 240, Phone.getInt("CGame.m_cameraRightLimit"));
        walkTo(1350);
        assertEquals(100, Phone.getInt("CGame.m_cameraDownLimit"));
        walkTo(1570);
        assertEquals(0, Phone.getInt("CGame.m_cameraDownLimit"));
        assertEquals(400 - 320, Phone.getInt("CGame.m_cameraUpLimit"));
        // The camera eases up from 158 to the limit (the easing's rounding leaves it at 80 or 81).
        for (int i = 0; Phone.getInt("CGame.m_cameraTop") > 81; i++)
        {
            assertTrue("the camera is not held up", i < 50);
            Phone.frames(1);
        }
        walkTo(1850);
        assertEquals("the gate holds the camera", 2100 - 240, Phone.getInt("CGame.m_cameraRightLimit"));
        walkTo(2010);
        // 240 * 24 is 5760; the check point lifts the gate's limit of 1860.
        assertEquals("the check point opens it", 240 * 24, Phone.getInt("CGame.m_cameraRightLimit"));
    }

    @Test
    public void j4_theHintTextShowsAndTheLeverTriggersItsLinkedActors() throws Exception
    {
        walkTo(2290);
        assertEquals(4, Phone.getInt("CGame.s_textID"));
        Phone.press(Phone.UP);
        assertEquals("the hint decoration goes to its second action", 14, actor(HINT, "m_actionID"));
        assertEquals(-1, Phone.getInt("CGame.s_textID"));
        // The lever's linked block moves until its y is 431 - 96, that is 335, within 100 steps of
        // two frames.
        for (int i = 0; actor(BLOCK, "m_mapY") != 431 - 96; i++)
        {
            assertTrue("the block stays at " + actor(BLOCK, "m_mapY"), i < 100);
            Phone.frames(2);
        }
    }

    @Test
    public void j5_villagersJoinTheChainFollowAndLeaveAtTheEventTrigger() throws Exception
    {
        walkTo(2660);
        // The chain starts at the hero: his m_nextVillagerID names V1, and V1's names V2.
        assertEquals(V1, Phone.getInt("CActor.m_hero.m_nextVillagerID"));
        assertEquals(V2, actor(V1, "m_nextVillagerID"));
        leadTo(2900, V2);
        assertTrue("they follow", actor(V2, "m_mapX") > 2800);
        walkTo(3040);
        // At the event trigger both villagers leave: the hero's link becomes -1, and each
        // villager's status turns 4.
        for (int i = 0; Phone.getInt("CActor.m_hero.m_nextVillagerID") != -1; i++)
        {
            assertTrue("still in the chain", i < 100);
            Phone.frames(2);
        }
        assertEquals(4, actor(V1, "m_actorStatus"));
        assertEquals(4, actor(V2, "m_actorStatus"));
    }

    @Test
    public void j6_aVillagerIsAfraidOfAnEnemyAndIsHurtAndKilled() throws Exception
    {
        walkTo(3420);
        assertEquals(V3, Phone.getInt("CActor.m_hero.m_nextVillagerID"));
        leadTo(3570, V3);
        for (int i = 0; actor(V3, "m_actionID") != 3; i++)
        {
            assertTrue("not afraid", i < 100);
            Phone.frames(2);
        }
        // He steps left until he is at least 60 px left of V3; with V3 at 3600, for example, that
        // means hero x 3540 or less.
        for (int i = 0; heroX() > actor(V3, "m_mapX") - 60; i++)
        {
            assertTrue("the hero stays at " + heroX(), i < 50);
            Phone.hold(Phone.LEFT, 2);
        }
        boolean hurt = false;
        for (int i = 0; actor(V3, "m_actorStatus") != 4; i++)
        {
            assertTrue("not killed, hp " + actor(V3, "m_hp"), i < 150);
            // Any sample with hp from 1 to 5 counts as hurt while alive; one such sample is
            // enough, since hurt is OR-ed across the loop.
            hurt |= actor(V3, "m_hp") > 0 && actor(V3, "m_hp") < 6;
            Phone.frames(2);
        }
        assertTrue("hurt before being killed", hurt);
        assertTrue(actor(V3, "m_hp") <= 0);
        // Killing V3 also empties the hero's chain.
        assertEquals(-1, Phone.getInt("CActor.m_hero.m_nextVillagerID"));
    }
}
