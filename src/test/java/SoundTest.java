/*
 * Checks how music and effects start, stop and resume while the running game is hidden and shown,
 * in five ordered steps that share one session and the saved game screen. Hiding and showing go
 * through hide and show, which swap the Display's current screen and poll the suspend flag.
 * Players are reached by reflection in CGame.m_sound: slots 0 to 6 take effects, and slot 7 holds
 * whichever MIDI track plays, as j5 reads it for sounds 9 and 11. j3 fills the effect slots with
 * proxies that count starts, then empties them so later steps see null effect players again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sound and suspend/resume in one run. The game is hidden the way a phone hides it: the
 * MIDlet's Display gets another screen, which calls CGame.hideNotify, and the game's screen again,
 * which calls showNotify. The music is MIDI through the emulator's player; the effect blocks are
 * empty, so the effect players are null and the running game never plays an effect.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
    /**
     * game is captured in j1 and reused by show; call is made on the first hide and kept for later
     * ones.
     */
    static Displayable game, call;

    static Display display() throws Exception
    {
        return Phone.display().getDisplay();
    }

    static void hide() throws Exception
    {
        if (call == null)
        {
            // Another screen, as a phone call or another application would show.
            call = new Canvas()
            {
                protected void paint(Graphics g)
                {
                }
            };
        }
        display().setCurrent(call);
        // Waiting on the flag makes the caller's next checks see the state after hideNotify, not
        // before it.
        waitFlag("CGame.m_isGameSuspend", true);
    }

    static void show() throws Exception
    {
        display().setCurrent(game);
        waitFlag("CGame.m_isGameSuspend", false);
    }

    static void waitFlag(String path, boolean value) throws Exception
    {
        // Phone.get returns an Object, so the boxed Boolean is compared with equals; the loop
        // polls every 20 ms and fails after 100 tries, about two seconds.
        for (int i = 0; !Phone.get(path).equals(value); i++)
        {
            assertTrue(path + " stays " + !value, i < 100);
            Thread.sleep(20);
        }
    }

    static Player music() throws Exception
    {
        return (Player) Array.get(Phone.get("CGame.m_sound"), 7);
    }

    @Test
    public void j1_nothingPlaysWithSoundOff() throws Exception
    {
        Phone.bootToMenu();
        game = (Displayable) Phone.current();
        assertEquals(Boolean.FALSE, Phone.get("CGame.m_isSoundOn"));
        assertEquals("no title music", -1, Phone.getInt("CGame.m_currentSoundID"));
        assertNull(music());
    }

    @Test
    public void j2_hidingStopsMusicAndFramesShowingReplaysTheMusic() throws Exception
    {
        Phone.select(1);
        // Item 1 then item 0 get sound 7 playing; RIGHT_SOFT returns to state 3, and item 4 opens
        // state 18, whose scrolling text must not advance while the game is hidden.
        Phone.waitState(16, 2000);
        Phone.select(0);
        Phone.waitFor("CGame.m_currentSoundID", 7, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
        Phone.select(4);
        Phone.waitState(18, 2000);
        Phone.frames(3);
        Player title = music();
        assertEquals(Player.STARTED, title.getState());

        hide();
        assertEquals(-1, Phone.getInt("CGame.m_currentSoundID"));
        // The hidden game remembers id 7 as interrupted and closes its player rather than pausing
        // it.
        assertEquals(7, Phone.getInt("CGame.s_interruptedMIDIID"));
        assertEquals(Player.CLOSED, title.getState());
        int timer = Phone.getInt("CGame.s_timer");
        Phone.frames(5);
        // A phone may still paint a hidden screen: paint does nothing then.
        Method paint = Class.forName("CGame", true, Phone.loader).getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        // Calling the private paint by reflection acts as the phone painting the hidden screen; if
        // it ran a frame, s_timer would differ.
        paint.invoke(game, Image.createImage(240, 320).getGraphics());
        assertEquals("the About text does not scroll", timer, Phone.getInt("CGame.s_timer"));

        show();
        Phone.waitFor("CGame.m_currentSoundID", 7, 3000);
        assertEquals(-1, Phone.getInt("CGame.s_interruptedMIDIID"));
        // Showing builds a new player for the remembered id and clears s_interruptedMIDIID to -1.
        assertNotSame(title, music());
        assertEquals(18, Phone.getInt("CGame.m_gameState"));
        Phone.frames(5);
        assertTrue(Phone.getInt("CGame.s_timer") > timer);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3, 2000);
    }

    /** Stand-in effect players, as a phone with AMR data would have: each starts and stops. */
    static Player effect(final int[] started, final int id) throws Exception
    {
        // A one-element array lets the handler lambda change the state; it starts PREFETCHED, so
        // the game sees an idle player.
        final int[] state = {Player.PREFETCHED};
        return (Player) Proxy.newProxyInstance(SoundTest.class.getClassLoader(), new Class<?>[] {Player.class},
            (proxy, m, args) -> {
                switch (m.getName())
                {
                    case "getState":
                        return state[0];
                    case "start":
                        state[0] = Player.STARTED;
                        started[id]++;
                        return null;
                    case "stop":
                        state[0] = Player.PREFETCHED;
                        return null;
                    default:
                        return m.getReturnType() == boolean.class ? false : null;
                }
            });
    }

    @Test
    public void j3_anEffectGivesWayToAnEqualOrHigherOneAndToMusic() throws Exception
    {
        Object players = Phone.get("CGame.m_sound");
        Method play = Class.forName("CGame", true, Phone.loader).getDeclaredMethod("PlaySound", int.class);
        play.setAccessible(true);
        int[] started = new int[7];
        try
        {
            play.invoke(null, 2);
            // This first call runs before the slots are filled, so it meets null effect players
            // just as the running game does.
            assertEquals("empty effect blocks: nothing happens", 7, Phone.getInt("CGame.m_currentSoundID"));
            for (int i = 0; i < 7; i++)
                Array.set(players, i, effect(started, i));

            play.invoke(null, 2);
            assertEquals("music plays: the effect is refused", 0, started[2]);
            assertEquals(7, Phone.getInt("CGame.m_currentSoundID"));

            // The track ends: the player tells the game's listener, as at the end of its data.
            Player stopped = music();
            stopped.stop();
            // playerUpdate is public on CGame, so getMethod finds it; it is invoked on the game
            // instance that the MIDlet holds, with END_OF_MEDIA, which must reset the current id
            // to -1.
            play.getDeclaringClass().getMethod("playerUpdate", Player.class, String.class, Object.class)
                .invoke(Phone.get("GloftBEOW.m_game"), stopped, PlayerListener.END_OF_MEDIA, null);
            assertEquals(-1, Phone.getInt("CGame.m_currentSoundID"));
            play.invoke(null, 3);
            assertEquals(1, started[3]);
            assertEquals(3, Phone.getInt("CGame.m_currentSoundID"));
            // Worked order: with 3 playing, 1 (lower) and 3 (equal) do not start, while 5 (higher)
            // stops 3 and starts.
            play.invoke(null, 1);
            play.invoke(null, 3);
            assertEquals("a lower or equal effect is refused", 0, started[1]);
            assertEquals(1, started[3]);
            play.invoke(null, 5);
            assertEquals("a higher one stops it", Player.PREFETCHED, ((Player) Array.get(players, 3)).getState());
            assertEquals(1, started[5]);
            assertEquals(5, Phone.getInt("CGame.m_currentSoundID"));

            ((Player) Array.get(players, 5)).stop();
            play.invoke(null, 0);
            assertEquals("once it has ended a lower one plays", 1, started[0]);
            assertEquals(0, Phone.getInt("CGame.m_currentSoundID"));

            play.invoke(null, 7);
            assertEquals("music always replaces an effect", 7, Phone.getInt("CGame.m_currentSoundID"));
            // stopped still refers to the music player taken before END_OF_MEDIA; PlaySound(7)
            // closes it while it stops effect 0.
            assertEquals("the stopped music's player is closed", Player.CLOSED, stopped.getState());
            assertEquals(Player.PREFETCHED, ((Player) Array.get(players, 0)).getState());
        }
        finally
        {
            // Clearing the slots even when an assertion fails gives j4 and j5 null effect players
            // again.
            for (int i = 0; i < 7; i++)
                Array.set(players, i, null);
        }
    }

    @Test
    public void j4_showingDuringPlayOpensThePauseMenu() throws Exception
    {
        Phone.select(0);
        Phone.waitState(22, 2000);
        Phone.select(1);
        Phone.waitState(7, 30000);
        // LEFT_SOFT is pressed once per check, up to 20 times, until level state 1 is reached;
        // then level music 9 must start.
        for (int i = 0; Phone.getInt("CGame.m_nLevelState") != 1; i++)
        {
            assertTrue(i < 20);
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitFor("CGame.m_currentSoundID", 9, 3000);

        hide();
        assertEquals(9, Phone.getInt("CGame.s_interruptedMIDIID"));
        assertEquals(-1, Phone.getInt("CGame.m_currentSoundID"));
        show();
        // Showing during play lands in state 8 with the music still off; selecting item 0 returns
        // to state 7, and only then does music 9 resume.
        Phone.waitState(8, 2000);
        assertEquals(-1, Phone.getInt("CGame.m_currentSoundID"));
        Phone.select(0);
        Phone.waitState(7, 2000);
        Phone.waitFor("CGame.m_currentSoundID", 9, 3000);
        assertEquals(1, Phone.getInt("CGame.m_nLevelState"));
    }

    @Test
    public void j5_levelMusicIsReplacedByTheWinMusic() throws Exception
    {
        Player level = music();
        assertEquals(Player.STARTED, level.getState());
        // The key sequence must switch to id 11; the level player is closed, and a new started one
        // takes slot 7.
        Phone.keys("#079");
        Phone.waitFor("CGame.m_currentSoundID", 11, 3000);
        assertEquals(Player.CLOSED, level.getState());
        assertEquals(Player.STARTED, music().getState());
        assertFalse(level == music());
    }
}
