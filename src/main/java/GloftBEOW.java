import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftBEOW extends MIDlet
{
    public static GloftBEOW instance;
    public static GameScreen screen;
    public static Display display;
    
    public GloftBEOW() {
        GloftBEOW.instance = this;
    }
    
    public final void destroyApp(final boolean b) {
        this.notifyDestroyed();
    }
    
    public final void pauseApp() {
    }
    
    public final void startApp() {
        // Startup runs only on the first call; later resumes after a pause keep the existing
        // screen and state instead of rebuilding them.
        if (GloftBEOW.screen == null) {
            GloftBEOW.display = Display.getDisplay(this);
            GloftBEOW.screen = new GameScreen();
            GameScreen.activeScreen = GloftBEOW.screen;
            GloftBEOW.screen.initialize();
        }
        // Runs on every resume so the game screen is shown again.
        Display.getDisplay(GloftBEOW.instance).setCurrent(GloftBEOW.screen);
    }
}
