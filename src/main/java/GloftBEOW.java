/*
 * MIDlet entry point that keeps itself, the game and the display in static fields. The constructor
 * records the instance, and startApp builds and initializes the game once, then makes it the
 * current displayable on each start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftBEOW extends MIDlet
{
    public static GloftBEOW m_midlet;
    public static CGame m_game;
    public static Display display;
    
    public GloftBEOW() {
        GloftBEOW.m_midlet = this;
    }
    
    public final void destroyApp(final boolean b) {
        this.notifyDestroyed();
    }
    
    public final void pauseApp() {
    }
    
    public final void startApp() {
        // The null check stops a resume after pauseApp from rebuilding the game; only setCurrent
        // runs again.
        if (GloftBEOW.m_game == null) {
            GloftBEOW.display = Display.getDisplay(this);
            GloftBEOW.m_game = new CGame();
            GloftBEOW.m_game.InitGame();
        }
        Display.getDisplay(GloftBEOW.m_midlet).setCurrent(GloftBEOW.m_game);
    }
}
