/*
 * Runs the whole game on one full-screen canvas: a thread started by start() repaints about every
 * 68 ms, and paint() latches key edges, dispatches on the static gameState to one handler per
 * screen (logo, loading, menus, dialogs, level play, score, credits), then applies deferred key
 * releases. Resource files are read through one shared DataInputStream whose chunk tables give
 * byte offsets, and most loading is split into numbered steps that advance once per frame so a
 * percentage can be drawn between them. Play in state 7 steps the actors, moves a clamped camera,
 * keeps the wrapping background layer in an offscreen image and draws HUD, boss bar and scripts on
 * top. Progress is kept in a 144-byte record, and music and effects go through a single media
 * Player. All shared state is static, so handlers pass work on by setting fields such as subState,
 * stateTimer, selected and keyBuf before calling setState.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable for the frame loop in run() and PlayerListener so playerUpdate can clear
 * currentTrack when playback stops or ends; nearly all state is static and so shared by every
 * instance.
 */
public final class MainCanvas extends Canvas implements Runnable, PlayerListener
{
    public static final int SCREEN_W = 320;
    public static final int SCREEN_H = 240;
    /**
     * Screen number that paint switches on; it is changed only through setState, which also stores
     * the old value in prevGameState and applies entry side effects.
     */
    public static int gameState = 0;
    /**
     * State before the last setState; several screens return with setState( prevGameState ), and
     * drawLoading overwrites it right after setState to redirect that return.
     */
    public static int prevGameState = -1;
    /**
     * Phase inside state 7 read by drawState: 1 plays, 2 restarts the level, 3 moves on, 5 waits
     * before taking a life, 6 unloads to the menu, 7 wipes, 8 shows the score, 9 scrolls the intro
     * text; creditsState reuses it for its own phases.
     */
    public static int subState;
    public static Sprite bgSprite;
    public static Sprite hudSprite;
    public static Graphics gfx;
    public static DirectGraphics directGfx;
    /**
     * Reused speed value: 8.8 fixed-point scroll speed in fadeStepDone (256 is one pixel per
     * frame), list speed in levelSelectState, right edge of the box in fadeState and a text index
     * in creditsState.
     */
    public static int scrollVel;
    public static int level;
    public static boolean quitRequested;
    public static boolean paused;
    public static Sprite[] sprites;
    /**
     * One byte per level read from /c; stepBChunk uses it as that level's chunk number in /m, so
     * several levels may share one map.
     */
    public static byte[] rawData;
    public static int levelCount;
    /**
     * Slots below spriteStart come from /ia once at start-up and stay loaded; slots from
     * spriteStart up to spriteCount come from /ib per level and are disposed by unloadStep.
     */
    public static int spriteCount;
    public static int spriteStart;
    /**
     * Per-level 64-bit masks from /c; stepAChunk loads sprite idx for a level only when bit idx is
     * set. Sprite numbers must stay below 64, since Java uses only the low six bits of a long
     * shift count.
     */
    public static long[] offsets;
    public static boolean bloodEnabled;
    /**
     * Frame counter for the wait of subState 5 and the wipe of subState 7; drawTransition also
     * uses it as the stripe width.
     */
    public static int shakeTimer;
    public static int difficulty;
    /**
     * Set by initStep from difficulty (1 gives 10, 2 gives 3, 3 gives 1); on difficulty 0 it is
     * neither set nor counted down.
     */
    public static int livesLeft;
    /**
     * Step counter shared by loadStep() and introStep(); startLoading sets it to 1 before either
     * sequence runs.
     */
    public static int loadStep;
    public static int frameCounter;
    /**
     * General per-screen counter: frames shown, whole-pixel scroll position written by
     * fadeStepDone, list offset in levelSelectState, or left edge of the box in fadeState.
     */
    public static int stateTimer;
    public static Sprite logoSprite;
    public static Image logoImage;
    public static int unloadStep;
    public static int pageIndex;
    public static int pageStep;
    public static int stepA;
    public static int stepB;
    public static int stepC;
    public static int stepD;
    public static boolean flashWhite;
    public static boolean flashRed;
    /**
     * Summary built in drawState subState 3 with the item totals filled in; creditsState draws it
     * at the top.
     */
    public static String levelText;
    /**
     * Frames spent in the flicker phase (subState 2) of creditsState.
     */
    public static int countY;
    /**
     * Text index 77 or 78 chosen after the last level; creditsState uses it to pick the credits
     * text and the closing music id.
     */
    public static int menuIndex;
    /**
     * Text index of the yes/no question drawn by drawLoading in state 10; the same number selects
     * what confirming does.
     */
    public static int dialogIndex = -1;
    /**
     * Menu rows are text indices: drawMenuItems draws texts[id] and activateItem switches on the
     * id, so array order is screen order. In state 12 only the row with id 29 turns sound on.
     */
    public static final byte[] yesNoItems  = new byte[]{31, 29};
    /**
     * Pause menu of drawMenuPage; 15 is removed unless the level is in play (subState 1) with fuel
     * above zero.
     */
    public static final byte[] introMenu   = new byte[]{13, 15, 14, 12, 9, 11};
    /**
     * Main menu of menuState; 6 is removed while unlockedLevels is 0.
     */
    public static final byte[] menuBytes   = new byte[]{6, 4, 7, 9, 10, 8, 11};
    /**
     * Options of loadState: 12 toggles sound, 19 cycles difficulty, 2 opens the language screen,
     * 24 asks to reset the records.
     */
    public static final byte[] optionsMenu = new byte[]{12, 19, 2, 24};
    /**
     * Difficulty choices of optionsState; the row index becomes difficulty, matching the texts[20
     * + difficulty] suffix drawMenuItems adds to item 19, and 23 stays hidden until bonusUnlocked.
     */
    public static final byte[] mainMenu    = new byte[]{20, 21, 22, 23};
    /**
     * Filtered menu made by stripValue; menuState, optionsState and drawMenuPage draw it instead
     * of their fixed array while it is set, and setState drops it when leaving state 3 or 8.
     */
    public static byte[] keyBuf;
    /**
     * Cursor row of the menu being shown; moveCursor wraps it and activateItem reads the item
     * through it.
     */
    public static int selected;
    public static int prevSelected;
    /**
     * Outline colours for rows 0-2 and 9-11 of the slanted fuel gauge in drawHud; rows 3-8 come
     * from barColors.
     */
    public static int[] bgRows = { 0, 14600265, 6116912, 0, 0, 0, 0, 0, 0, 9861408, 14721104, 4198432 };
    /**
     * Fuel fill colours for rows 3-8; the second set is used while the portrait shows animation 3.
     */
    public static int[][] barColors = { { 16765201, 16776977, 16776977, 16776977, 16765201, 14786833 }, { 16720657, 16732177, 16732177, 16732177, 16720657, 15859721 } };
    /**
     * Outline colours for rows 0-2 and 8-10 of the heat gauge.
     */
    public static int[] gaugeColors = new int[] { 0, 14600265, 6116912, 0, 0, 0, 0, 0, 9861408, 3881001, 0 };
    /**
     * Heat fill colours for rows 3-7; drawHud cycles the three sets by frameCounter while
     * flashTimer runs and uses the first otherwise.
     */
    public static int[][] pipColors = { { 1551359, 4908543, 4908543, 1551359, 430335 }, { 1541375, 4900607, 4900607, 1541375, 422143 }, { 1531647, 4892927, 4892927, 1531647, 409855 } };
    public static Sprite hudIcons;
    public static int hudAnim;
    /**
     * -1 forces the portrait frame back to 0 on the first drawHud call.
     */
    public static int hudAnimPrev = -1;
    public static int flashTimer;
    /**
     * Frames left for the texts[73] popup; drawHud counts it down once per frame.
     */
    public static int alertTimer;
    /**
     * Right edge x of the combo counter; 416 is off screen and drawLives slides it in to 316.
     */
    public static int comboBarX = 416;
    /**
     * Frames the combo counter keeps blinking after the combo ends.
     */
    public static int comboHold;
    /**
     * Filled from /c by loadSinCos. The 33 sinTable entries are searched by log2Approx as the
     * first-octant table of atan2Approx; sinTable2 and cosTable hold 65 entries, one per angle
     * step from 0 to a quarter turn, and products with them are shifted right by 12.
     */
    public static short[] sinTable = new short[33];
    public static short[] sinTable2 = new short[65];
    public static short[] cosTable = new short[65];
    /**
     * Count of playable levels; onLevelWon raises it, combo 0 sets it to levelCount and a new game
     * sets it to 1.
     */
    public static int unlockedLevels;
    /**
     * Per-level records in 14 slots, written by packRecords in a fixed order together with
     * unlockedLevels, difficulty, savedLevel and bonusUnlocked.
     */
    public static short[] levelFuel = new short[14];
    public static short[] levelHeat = new short[14];
    public static short[] levelScore = new short[14];
    public static short[] levelItemsA = new short[14];
    public static short[] levelItemsC = new short[14];
    /**
     * Enables the fourth difficulty; set on the first finish at difficulty 2 and saved with the
     * records.
     */
    public static boolean bonusUnlocked;
    public static short[] volumeBuf = new short[1];
    /**
     * Set by setSoundVolume; resetWorld returns at once while it is false.
     */
    public static boolean volumeChanged = false;
    /**
     * keysDown is the held mask as of this frame, keysPressed and keysReleased the edges since the
     * last frame, keysHeld is updated by key events between frames, and keysUp holds releases
     * deferred by keyReleased.
     */
    public static int keysDown;
    public static int keysPressed;
    public static int keysReleased;
    public static int keysHeld;
    public static int keysUp;
    /**
     * The one open resource stream; every read helper uses it, and setDataStream closes the old
     * stream, so only one file can be read at a time.
     */
    public static DataInputStream dataStream;
    /**
     * Percentage shown by drawPercent during loads, and also the 8.8 fixed-point scroll position
     * of fadeStepDone.
     */
    public static int loadProgress;
    /**
     * Next chunk or layer in the step loaders; loadLevelTileData also keeps the intro text block
     * number here across a stream change.
     */
    public static int chunkIndex;
    /**
     * Chunk count read by the last readChunkTable.
     */
    public static int levelTotal;
    /**
     * Running end offsets of the chunks with entry 0 equal to 0; chunk i spans chunkOffsets[i] to
     * chunkOffsets[i + 1], counted from the end of the table.
     */
    public static int[] chunkOffsets;
    /**
     * Selected language block of /t, 0 to 7; readTextSet reads from it.
     */
    public static int textSet;
    /**
     * Saved copy of textSet; -1 until a language is confirmed, and a value from 0 to 7 lets the
     * intro skip the language screen.
     */
    public static int savedLevel = -1;
    /**
     * Highlighted row of languageState, 0 to 7.
     */
    public static int levelCursor;
    /**
     * For each of the eight text sets its title, its own name and its two soft key labels, so
     * languageState can show every language without loading it.
     */
    public static String[][] menuTexts;
    public static String[] texts;
    public static String[] dialogTexts;
    /**
     * Top-left of the view in map pixels, written by updateCamera.
     */
    public static int camX;
    public static int camY;
    public static int prevCamX;
    public static int prevCamY;
    /**
     * Background scroll x, one sixth of camX; drawWorld passes it to updateDirty and drawMap for
     * layer 0.
     */
    public static int bgPhase;
    public static int bgPhaseY;
    /**
     * bgPhase as it was before the last updateCamera, or camX when that was 0.
     */
    public static int bgOffset;
    /**
     * Camera limits set by setCameraBound; maxX and maxY are already limits for the top-left
     * corner.
     */
    public static int minX;
    public static int maxX;
    public static int minY;
    public static int maxY;
    /**
     * Visible rectangle as left, top, right, bottom, refreshed at the end of updateCamera.
     */
    public static short[] viewRect = new short[4];
    /**
     * Point the camera centres on, set through setView; updateCamera(false) moves it to the actual
     * centre.
     */
    public int viewX = 160;
    public int viewY = 120;
    /**
     * 0 keeps the default 3/4 easing of updateCamera; any other value n moves the camera by 1/n of
     * its step per frame.
     */
    public static int scrollDamping = 0;
    /**
     * drawMap draws only black until start sets this.
     */
    public static boolean ready;
    /**
     * Makes updateDirty repaint the whole background cache once; it clears the flag itself.
     */
    public static boolean redrawAll;
    /**
     * Inclusive tile range currently painted in mapImage, so updateDirty can paint only the rows
     * and columns that enter it.
     */
    public static int dirtyX0;
    public static int dirtyX1;
    public static int dirtyY0;
    public static int dirtyY1;
    /**
     * Size of the offscreen background cache, set by createMapImage to 360 by 288, which is 15 by
     * 12 tiles of 24 pixels.
     */
    public static int MAP_PIX_H;
    public static int MAP_PIX_V;
    public static Image mapImage;
    public static Graphics mapGfx;
    /**
     * Layers of the current map: layer 0 is the wrapped background cached in mapImage, layer 1 is
     * drawn over the back actors, and layer 2 gives the camera limits and the collision tiles of
     * tileAt.
     */
    public static int layerCount;
    public static int[] tileCols;
    public static int[] tileRowsCount;
    public static int[] mapWidth;
    public static int[] mapHeight;
    /**
     * Tile bytes per layer, row by row, cols * rows each.
     */
    public static byte[][] tileData;
    /**
     * Chunk number in /l of each layer's tileset.
     */
    public static int[] spriteIds;
    /**
     * Loaded tileset per layer, indexed like tileData; drawTile draws from it.
     */
    public static Sprite[] spriteTable;
    /**
     * Running script row, or -1 when none; focusTimer counts that script's frames.
     */
    public static int focusIndex;
    public static int focusTimer;
    /**
     * Script rows read from /s: tileRowIds holds each row's length in frames, tileRowLens its
     * entry count, tileRows the actor indices, tileAttrs each entry's frame count and tileFrames
     * each entry's 8-byte frame records.
     */
    public static int tileRowTotal;
    public static short[] tileRowIds;
    public static byte[] tileRowLens;
    public static short[][] tileRows;
    public static byte[][] tileAttrs;
    public static byte[][][] tileFrames;
    /**
     * Actor whose script is running; while it is non-null drawFrame advances the script, and
     * clearTile sets it back to null.
     */
    public static Actor focusActor;
    /**
     * Up to four line segments, each between two actors; pairFlag and pairDir hold per-slot values
     * set by addPair.
     */
    public static Actor[][] collisionPairs;
    public static boolean[] pairFlag;
    public static boolean[] pairDir;
    /**
     * Slot for the next addPair, or -1 to look for a free one.
     */
    public static int pairSlot;
    // first entry of each row is the current step, the rest are the key bits to enter
    public static final int[][] comboTable = {
        { 1, 32768, 16384, 16, 32768 },
        { 1, 32768, 16, 2048, 8192 },
        { 1, 32768, 128, 2048, 8192 },
        { 1, 32768, 16, 32768, 16 },
        { 1, 32768 },
        { 1, 32, 16384, 128, 16384, 32768 }
    };
    /**
     * Every key bit pressed since processCombos last ran; processCombos consumes it and clears it.
     */
    public static int keyFlags = 0;
    /**
     * Toggled by combo 4 during play once cheatUnlocked is set; initStep clears it for each level.
     */
    public static boolean cheatOn = false;
    public static boolean cheatUnlocked = false;
    /**
     * Full value of the boss bar set by setBar; barActor null means no bar is drawn.
     */
    public static int focusLen;
    public static Actor barActor;
    /**
     * barValue is the segment value drawn last frame, barTarget the value the white loss section
     * reaches back to, barAnim the countdown of that section.
     */
    public static int barValue;
    public static int barTarget;
    public static int barAnim;
    /**
     * Outline rows of the boss bar.
     */
    public static final int[] hudPalette = {
       1710103,
       14600265,
       4275497,
       6376992,
       3881001,
       2105376
    };
    /**
     * Fill colours per boss bar segment; drawBar paints row colorRow over row colorRow + 1, so the
     * last row only serves as the empty colour.
     */
    public static final int[][] barPalette = {
        { 16777094, 16776977, 15973896, 13604113, 15842827 },
        { 16711680, 16740464, 16711680, 13369344, 9699328 },
        { 1710618, 3026478, 2368548, 1710618, 0 }
    };
    /**
     * 2 here; drawBar fills the last segment with row colorRows - 1 and earlier segments with
     * lower rows.
     */
    public static final int colorRows = barPalette.length - 1;
    private static int snowTimer;
    /**
     * drawSnow only places the flakes on its first call and moves and draws them from the second
     * call on.
     */
    private static boolean snowInit = false;
    public static boolean snowEnabled = true;
    /**
     * Twenty flakes in world coordinates; snowKind 0 gives a short slow streak, any other value a
     * longer faster one.
     */
    private static short[] snowX = new short[20];
    private static short[] snowY = new short[20];
    private static byte[] snowSize = new byte[20];
    private static byte[] snowSpeed = new byte[20];
    private static byte[] snowKind = new byte[20];
    /**
     * Chosen on the sound question of state 12 and toggled by menu item 12; playTrack does nothing
     * while it is false.
     */
    public static boolean soundOn;
    /**
     * The single Player for music and effects; playTrack replaces it whenever a different id is
     * requested.
     */
    public static Player musicPlayer;
    /**
     * Id loaded in musicPlayer, or -1 after loadSounds, stopTrack or the end of playback.
     */
    public static int currentTrack;
    /**
     * Music id to resume after a pause or hide, or -1.
     */
    public static int savedTrack = -1;
    /**
     * Raw data per id from /sou; id 0 is played as WAV, higher ids as MIDI.
     */
    public static byte[][] sounds;

    /**
     * Requests a collection; called right after large buffers or sprites are dropped to keep peak
     * heap low between load steps.
     */
    public static void getGarbage()
    {
        System.gc();
    }

    /**
     * Returns null instead of throwing when the image is missing or cannot be decoded.
     */
    private static Image loadImage(String name)
    {
        try
        {
            Image i = Image.createImage( name );
            return i;
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    /**
     * Arms the shared step counter at 1 for either loadStep() or introStep(); introStep's case 0
     * is therefore skipped when entered this way.
     */
    private static void startLoading()
    {
        loadStep = 1;
    }

    /**
     * Loads the data kept for the whole session, one step per paint call, and returns true once
     * step 7 has run. An exception leaves loadStep unchanged, so the failing step is tried again
     * next frame while the percentage stays put. Steps 3 and 4 only move the counter and open /ia,
     * giving the progress display a frame each.
     */
    private boolean loadStep()
    {
        boolean done = false;
        try
        {
            switch ( loadStep )
            {
            case 1:
                loadProgress = 0;
                loadStep = 2;
                break;
            case 2:
                // /c is read strictly in order: three count bytes, levelCount map numbers,
                // levelCount sprite masks, then whatever Actor.initData reads, then the trig
                // tables; reordering these calls would misalign every later read.
                setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/c" ) ) );
                spriteCount = readByte();
                spriteStart = readByte();
                levelCount = readByte();
                rawData = new byte[ levelCount ];
                offsets = new long[ levelCount ];
                readFully( rawData );
                for ( int i = 0; i < levelCount; i++ )
                    offsets[ i ] = readLong();
                Actor.initData();
                // Seeding reads nothing from the stream; it runs here once per session.
                seedRng();
                loadSinCos();
                // Closing the stream also clears chunkOffsets.
                setDataStream( ( DataInputStream ) null );
                loadStep = 3;
                loadProgress = 15;
                break;
            case 3:
                loadStep = 4;
                loadProgress = 30;
                break;
            case 4:
                // /ia holds the sprites below spriteStart, one chunk each, in slot order.
                setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/ia" ) ) );
                sprites = new Sprite[ spriteCount ];
                loadStep = 5;
                loadProgress = 40;
                break;
            case 5:
                // Fills chunkOffsets; step 6 takes each chunk size from it.
                readChunkTable();
                loadStep = 6;
                loadProgress = 50;
                chunkIndex = 0;
                break;
            case 6:
                {
                    int idx = chunkIndex;
                    if ( chunkIndex < spriteStart )
                    {
                        // Chunks lie back to back, so a size is the gap between neighbouring
                        // offsets; loadSprite reads exactly that many bytes and the stream ends up
                        // at the next chunk.
                        int baseSize = chunkOffsets[ idx + 1 ] - chunkOffsets[ idx ];
                        loadSprite( idx, baseSize );
                        chunkIndex++;
                        // Maps progress over 50..100 by chunks done: with spriteStart 10, after
                        // the fifth chunk 50 + 50 * 5 / 10 gives 75.
                        loadProgress = 50 + 50 * chunkIndex / spriteStart;
                    }
                    else
                    {
                        loadStep = 7;
                        loadProgress = 100;
                    }
                }
                break;
            case 7:
                done = true;
                setDataStream( ( DataInputStream ) null );
                // loadBgSprite takes hudIcons from slot 7, so slot 7 has to be among the sprites
                // loaded here.
                loadBgSprite();
                break;
            default:
                break;
            }
        }
        catch ( Exception _e )
        {
        }
        return done;
    }

    /**
     * Loads the title background and the HUD font sprite from /f and the saved records while the
     * logo runs, one step per frame; state 1 waits for its true result and for stateTimer 105. An
     * exception leaves the step unchanged and it is retried next frame, and the null checks skip a
     * sprite that is already present.
     */
    private static boolean introStep()
    {
        boolean done = false;
        try
        {
            switch ( loadStep )
            {
            case 0:
                ++loadStep;
                break;
            case 1:
                setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/f" ) ) );
                ++loadStep;
                break;
            case 2:
                ++loadStep;
                break;
            case 3:
                if ( bgSprite == null )
                {
                    bgSprite = new Sprite();
                    // Each sprite is preceded by a length one less than the bytes that follow;
                    // bgSprite's length is an int, hudSprite's an unsigned short.
                    byte[] ab = new byte[ readInt() + 1 ];
                    readFully( ab );
                    bgSprite.load( ab,  0,  -1,  2 );
                }
                ++loadStep;
                break;
            case 4:
                if ( hudSprite == null )
                {
                    hudSprite = new Sprite();
                    byte[] ab = new byte[ readUShort() + 1 ];
                    readFully( ab );
                    hudSprite.load( ab,  0,  0,  6 );
                    hudSprite.fontId = 7;
                }
                ++loadStep;
                break;
            case 5:
                ++loadStep;
                break;
            case 6:
                setDataStream( ( DataInputStream ) null );
                // With false, saveRecords copies the stored record into the fields, or writes a
                // default record when none exists yet.
                saveRecords( false );
                ++loadStep;
                break;
            case 7:
                hudSprite.scrollPos = 0;
                ++loadStep;
                break;
            case 8:
                ++loadStep;
                break;
            case 9:
                done = true;
                break;
            default:
                break;
            }
        }
        catch ( Exception _e )
        {
        }
        return done;
    }

    /**
     * Reloads only the title background from /f in one go, for menuState when setState(6) has
     * released it; unlike introStep it passes 1 as the third load argument.
     */
    private static void loadIntroData()
    {
        try
        {
            setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/f" ) ) );
            bgSprite = new Sprite();
            byte[] ab = new byte[ readInt() + 1 ];
            readFully( ab );
            bgSprite.load( ab,  0,  1,  2 );
            setDataStream( ( DataInputStream ) null );
        }
        catch ( Exception _e )
        {
        }
    }

    private static void releaseBg()
    {
        if ( bgSprite != null )
        {
            bgSprite.dispose();
            bgSprite = null;
        }
    }

    /**
     * bloodEnabled becomes true only for the property value 1 after trimming; a missing property
     * leaves the field as it was.
     */
    private static void readBloodFlag()
    {
        try
        {
            String s = ( (MIDlet) GloftBEOW.midlet ).getAppProperty( "BLOOD" );
            if ( s != null )
                bloodEnabled = s.trim().equals( "1" );
        }
        catch ( Exception e )
        {
        }
        getGarbage();
    }

    /**
     * Reads exactly size bytes from the current stream into a new sprite at slot idx, keeping
     * callers aligned with the chunk table. Slot 31 gets load variant 1 on levels 2 and 10 and
     * slot 8 on level 9 and above; the current value of level decides, so the variant depends on
     * when the call happens.
     */
    private static Sprite loadSprite(int idx, int size)
        throws Exception
    {
        // Dropping the old sprite before the new buffer is allocated lets it be collected first.
        sprites[ idx ] = null;
        sprites[ idx ] = new Sprite();
        byte[] ab = new byte[ size ];
        readFully( ab );
        if ( idx == 0x1f )
        {
            // Shift binds tighter than &, so this is (1 << level) & 0x404; 0x404 is 1024 + 4, bits
            // 10 and 2, true only for levels 2 and 10.
            if ( ( 1 << level & 0x404 ) != 0 )
                sprites[ idx ].load( ab,  0,  1,  2 );
            else
                sprites[ idx ].load( ab,  0,  0,  2 );
        }
        else if ( idx == 8 )
        {
            if ( level >= 9 )
                sprites[ idx ].load( ab,  0,  1,  2 );
            else
                sprites[ idx ].load( ab,  0,  0,  2 );
        }
        else
        {
            sprites[ idx ].load( ab,  0,  -1,  2 );
        }
        getGarbage();
        return sprites[ idx ];
    }

    /**
     * Frame loop: each pass repaints synchronously and sleeps the rest of a 68 ms frame. If
     * painting took 20 ms it sleeps 48 ms; if it took 80 ms, or the clock went backwards, it
     * sleeps 1 ms. It ends when quitRequested is set, then closes audio and exits the application.
     */
    public final void run()
    {
        long t1, t2;
        while ( !quitRequested )
        {
            t1 = System.currentTimeMillis();
            repaint();
            // serviceRepaints waits until paint has run, so game logic and this thread's timing
            // never overlap.
            serviceRepaints();
            long sleepTime = ( t2 = System.currentTimeMillis() ) < t1 ? 1L : 68L - ( t2 - t1 );
            if ( sleepTime < 1L )
                sleepTime = 1L;
            try
            {
                Thread.sleep( sleepTime );
            }
            catch ( Exception _e )
            {
            }
            // frameCounter drives every blink and looping animation.
            frameCounter++;
        }
        exitGame();
    }

    private static void exitGame()
    {
        closePlayer();
        ( (MIDlet) GloftBEOW.midlet ).notifyDestroyed();
    }

    /**
     * All game logic runs here: updateKeyState fixes this frame's key edges, the state handler
     * runs, and clearKeyLatch applies deferred releases. While paused, between hideNotify and
     * showNotify, nothing is drawn or updated. Any exception is printed and the frame still ends
     * normally.
     */
    public final void paint(Graphics g)
    {
        if ( paused )
            return;
        gfx = g;
        // Wraps this frame's Graphics; drawBar needs it for its ARGB fill.
        directGfx = DirectUtils.getDirectGraphics( gfx );
        updateKeyState();
        try
        {
            switch ( gameState )
            {
            // State 0 runs once: blood flag, sounds and the logo sprite (size-prefixed sprite data
            // read through the stream) before handing over to the intro.
            case 0:
            {
                readBloodFlag();
                loadSounds();
                setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/logo.png" ) ) );
                logoSprite = new Sprite();
                byte[] ab = new byte[ readUShort() + 1 ];
                readFully( ab );
                logoSprite.load( ab,  0,  -1,  2 );
                setDataStream( ( DataInputStream ) null );
                startLoading();
                setState( 1 );
            }
            break;
            case 1:
            {
                // Intro timeline by stateTimer: logo animation 0 until 44 with animation 1 over it
                // until 29, the first image from 45, the second from 75. The screen is left once
                // introStep has returned true and stateTimer has reached 105, whichever comes
                // later.
                ++stateTimer;
                if ( !introStep() || stateTimer < 105 )
                {
                    if ( stateTimer < 45 )
                    {
                        int _nframes;
                        clearScreen( 0 );
                        logoSprite.setPalette( 0 );
                        logoSprite.draw( g, 0, 0, SCREEN_W/2, SCREEN_H/2, 0, 0, 0 );
                        if ( stateTimer < 30 )
                        {
                            logoSprite.setPalette( 1 );
                            // Animation 1 stays on frame 0 up to stateTimer 10, then advances one
                            // frame per tick.
                            _nframes = stateTimer - 10;
                            if ( _nframes < 0 )
                                _nframes = 0;
                            logoSprite.draw( g, 1, _nframes, SCREEN_W/2, SCREEN_H/2, 0, 0, 0 );
                        }
                    }
                    else
                    {
                        if ( stateTimer == 45 )
                        {
                            // The logo sprite is freed before the first image is loaded to keep
                            // memory low.
                            logoSprite.dispose();
                            logoSprite = null;
                            logoImage = loadImage( "/lg1.png" );
                        }
                        else if ( stateTimer == 75 )
                        {
                            logoImage = loadImage( "/lg2.png" );
                        }
                        clearScreen( 0xffffff );
                        // Centres the image: (320 - width) >> 1, since subtraction binds before
                        // the shift.
                        g.drawImage( logoImage, SCREEN_W - logoImage.getWidth() >> 1, SCREEN_H - logoImage.getHeight() >> 1, 0 );
                    }
                }
                else
                {
                    stateTimer = 0;
                    logoImage = null;
                    // A saved text set from 0 to 7 skips the language choice; both paths run
                    // loadPalettes first because languageState needs menuTexts and every later
                    // screen needs texts.
                    if ( savedLevel >= 0 && savedLevel < 8 )
                    {
                        textSet = savedLevel;
                        loadPalettes();
                        setState( 11 );
                    }
                    else
                    {
                        loadPalettes();
                        levelCursor = textSet;
                        setState( 80 );
                    }
                }
            }
            break;
            case 2:
                titleState();
                break;
            case 3:
                menuState();
                break;
            case 4:
                // Runs loadStep once per frame; when it finishes the sound question of state 12
                // follows with the cursor on the first row.
                if ( loadStep() )
                {
                    selected = 0;
                    setState( 12 );
                }
                else
                {
                    drawPercent( loadProgress );
                }
                break;
            case 5:
                levelPickState();
                break;
            case 6:
                // levelStep returns 101 only after its last step, so values up to 100 keep the
                // progress screen.
                if ( levelStep( level ) > 100 )
                {
                    setState( 7 );
                    // Play starts with the intro text of subState 9, scroll reset and a speed of
                    // one pixel per frame (256 in 8.8).
                    subState = 9;
                    stateTimer = 0;
                    loadProgress = 0;
                    scrollVel = 0x100;
                }
                else
                {
                    drawPercent( loadProgress );
                    // Level descriptions are texts 46 onward, one per level.
                    hudSprite.drawText( g, texts[45] + " " + ( level + 1 ), SCREEN_W/2, 60, 17 );
                    hudSprite.drawTextWrapped( g, texts[46 + level], SCREEN_W/2, 80, 320, 17 );
                }
                break;
            case 7:
                drawState( g );
                break;
            case 8:
                drawMenuPage( g );
                break;
            case 9:
                endingState();
                break;
            case 10:
                drawLoading( g );
                break;
            case 11:
                // Shows texts[35] for 51 frames, then loads the image shown in state 26.
                if ( stateTimer++ > 50 )
                {
                    stateTimer = 0;
                    logoImage = loadImage( "/ubi.png" );
                    setState( 26 );
                }
                else
                {
                    clearScreen( 0 );
                    hudSprite.setPalette( 0 );
                    hudSprite.drawTextWrapped( g, texts[35], SCREEN_W/2, SCREEN_H/2, 320, 3 );
                }
                break;
            case 12:
                clearScreen( 0 );
                hudSprite.setPalette( 0 );
                hudSprite.drawText( g, texts[36], SCREEN_W/2, 70, 33 );
                drawMenuItems( yesNoItems );
                moveCursor( yesNoItems.length );
                drawSoftKeys( texts[27], null );
                // 328192 is 262144 | 65536 | 512, so the left soft key (65536) confirms as well as
                // select.
                if ( isPressed( 328192 ) )
                {
                    soundOn = yesNoItems[ selected ] == 29;
                    selected = 0;
                    setState( 2 );
                }
                break;
            case 13:
                // State 13 restarts the menu music before entering the main menu.
                playTrack( 1 );
                setState( 3 );
                break;
            case 16:
                loadState();
                break;
            case 17:
                gameOverState();
                break;
            case 18:
                winState();
                break;
            case 19:
                pauseState();
                break;
            case 20:
                fadeState();
                break;
            case 21:
                levelSelectState();
                break;
            case 22:
                optionsState();
                break;
            case 23:
                creditsState();
                break;
            case 24:
                clearScreen( 0 );
                // Shown once when the bonus difficulty is first unlocked, then the credits follow.
                hudSprite.drawTextWrapped( gfx, texts[81], SCREEN_W/2, SCREEN_H/2, 320, 3 );
                drawSoftKeys( texts[30], null );
                if ( isPressed( 65536 ) )
                    setState( 23 );
                break;
            case 26:
            {
                // Shows the image and texts[83] for 31 frames, then starts the session loader of
                // state 4.
                if ( stateTimer++ > 30 )
                {
                    stateTimer = 0;
                    logoImage = null;
                    startLoading();
                    setState( 4 );
                }
                else
                {
                    clearScreen( 0 );
                    g.drawImage( logoImage, SCREEN_W/2, 155, 0x11 );
                    hudSprite.drawTextWrapped( g, texts[83], SCREEN_W/2, 65, 300, 0x11 );
                }
            }
            break;
            case 80:
                languageState();
                break;
            default:
                // Caught just below, so an unknown state only prints a trace each frame.
                throw new Exception( "Illegal Game State: " + gameState );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        // Runs after the handler so a key pressed and released within one frame is seen as pressed
        // exactly once.
        clearKeyLatch();
    }

    /**
     * Switches screens and applies entry effects: returning to the main menu from play or opening
     * the pause menu resets the cursor, entering state 6 frees the title background, the title
     * starts track 1, loading states stop music, and the pause menu keeps any music id in
     * savedTrack before stopping it. prevGameState is set first, so a caller may overwrite it
     * afterwards.
     */
    private static void setState(int newState)
    {
        prevGameState = gameState;
        gameState = newState;
        if ( gameState == 3 )
        {
            if ( prevGameState == 7 )
                selected = 0;
        }
        else if ( gameState == 8 )
        {
            selected = 0;
        }
        else if ( gameState == 6 )
        {
            releaseBg();
        }
        if ( gameState == 2 )
            playTrack( 1 );
        if ( gameState == 4 || gameState == 6 )
            stopTrack();
        if ( gameState == 8 && currentTrack >= 0 )
        {
            if ( currentTrack >= 1 )
                savedTrack = currentTrack;
            stopTrack();
        }
        // Leaving state 3 or 8 drops keyBuf, the filtered menu those screens keep, so the next
        // menu builds its own.
        if ( prevGameState == 3 ||
             prevGameState == 8 )
            keyBuf = null;
    }

    /**
     * Needs to run before the game can draw: turns on full-screen mode, creates the background
     * cache and the four collision pair slots, then starts run() on a new thread.
     */
    public final void start()
    {
        setFullScreenMode( true );
        loadProgress = 0;
        paused = false;
        quitRequested = false;
        ready = true;
        createMapImage();
        collisionPairs = new Actor[4][2];
        pairFlag = new boolean[4];
        pairDir = new boolean[4];
        for ( int i = 0; i < 4; i++ )
        {
            pairFlag[ i ] = false;
            pairDir[ i ] = false;
        }
        new Thread( this ).start();
    }

    /**
     * Arms unloadStep at step 1; callers then call unloadStep once per frame until it returns
     * true.
     */
    public static void requestReset()
    {
        unloadStep = 1;
    }

    /**
     * Frees the current level in frame-sized steps and returns true at step 7, where it stays:
     * per-level sprites from spriteStart up, map layers and tilesets, the tileset table, actor
     * level data and script rows, then the intro texts followed by a 200 ms sleep on the paint
     * thread. Sprites below spriteStart stay loaded. With unloadStep 0 or above 7 it does nothing
     * and returns false.
     */
    private boolean unloadStep()
    {
        boolean done = false;
        switch ( unloadStep )
        {
        case 1:
            ++unloadStep;
            break;
        case 2:
            for ( int i = spriteStart; i < spriteCount; i++ )
            {
                if ( sprites[ i ] != null )
                {
                    sprites[ i ].dispose();
                    sprites[ i ] = null;
                    getGarbage();
                }
            }
            ++unloadStep;
            break;
        case 3:
            releaseMapData();
            ++unloadStep;
            break;
        case 4:
            spriteTable = null;
            ++unloadStep;
            break;
        case 5:
            Actor.releaseLevelResources();
            tileRowIds = null;
            tileRowLens = null;
            if ( tileRows != null )
            {
                for ( int i = 0; i < tileRows.length; i++ )
                    tileRows[ i ] = null;
                tileRows = (short[][]) null;
            }

            if ( tileAttrs != null )
            {
                for ( int i = 0; i < tileAttrs.length; i++ )
                    tileAttrs[ i ] = null;
                tileAttrs = (byte[][]) null;
            }

            if ( tileFrames != null )
            {
                for ( int i = 0; i < tileFrames.length; i++ )
                {
                    if ( tileFrames[ i ] != null )
                    {
                        for ( int j = 0; j < tileFrames[ i ].length; j++ )
                            tileFrames[ i ][ j ] = null;
                        tileFrames[ i ] = (byte[][]) null;
                    }
                }
                tileFrames = (byte[][][]) null;
            }
            getGarbage();
            tileFrames = (byte[][][]) null;
            ++unloadStep;
            break;
        case 6:
            dialogTexts = null;
            getGarbage();
            Thread.yield();
            try
            {
                Thread.sleep( 200L );
            }
            catch ( InterruptedException _e )
            {
            }
            ++unloadStep;
            break;
        case 7:
            done = true;
            break;
        default:
            break;
        }
        return done;
    }

    /**
     * Arms initStep at its first step.
     */
    private static void resetPage()
    {
        pageIndex = 1;
    }

    /**
     * Prepares a freshly loaded level over four frames: clears scripts, flashes and combo, resets
     * every actor and the boss bar, reloads actors through resetWorld, snaps the camera and runs
     * two step-and-move passes so actors settle before the first visible frame. Step 4 sets lives
     * for the difficulty and returns true.
     */
    private boolean initStep()
    {
        boolean done = false;
        switch ( pageIndex )
        {
        case 1:
            focusIndex = -1;
            focusTimer = -1;
            flashWhite = false;
            flashRed = false;
            Actor.focus.combo = 0;
            comboHold = 0;
            ++pageIndex;
            break;
        case 2:
            Actor.resetAll();
            Actor.focus.resetState();
            clearBar();
            // Levels 9 and above set the focus actor's radar field to 1.
            if ( level >= 9 )
                Actor.focus.radar = 1;
            else
                Actor.focus.radar = 0;
            clearPairs();
            // Setting the volume marks volumeChanged, which resetWorld below needs in order to do
            // its work.
            setSoundVolume( -1 );
            resetWorld();
            chunkIndex = 0;
            ++pageIndex;
            break;
        case 3:
            redrawAll = true;
            // -1 on every side lets the camera use the whole of layer 2.
            setCameraBound( -1, -1,  0 );
            setCameraBound( -1, -1,  1 );
            setCameraBound( -1, -1,  2 );
            setCameraBound( -1, -1,  3 );
            Actor.focus.initState();
            // false snaps the camera to the focus instead of easing toward it.
            updateCamera( false );
            Actor.stepAll();
            Actor.moveAll( false, false );
            Actor.stepAll();
            Actor.moveAll( false, false );
            ++pageIndex;
            break;
        case 4:
            cheatOn = false;
            // Difficulty 0 leaves livesLeft untouched; subState 5 only counts lives down when
            // difficulty is above 0.
            if ( difficulty == 1 )
                livesLeft = 0xa;
            else if ( difficulty == 2 )
                livesLeft = 0x3;
            else if ( difficulty == 3 )
                livesLeft = 0x1;
            done = true;
            break;
        default:
            break;
        }
        return done;
    }

    /**
     * Draws the world and covers it with 16 black stripes 20 pixels apart, each shakeTimer pixels
     * wide; at shakeTimer 10 half the screen is black, from 20 on all of it.
     */
    private void drawTransition()
    {
        drawWorld( gfx );
        gfx.setColor( 0 );
        gfx.setClip( 0, 0, 320, 240 );
        if ( shakeTimer <= 20 )
        {
            for ( int i = 0; i < 16; i++ )
            {
                gfx.fillRect( i * 20, 0, shakeTimer, SCREEN_H );
            }
        }
        else
        {
            gfx.fillRect( 0, 0, 320, 240 );
        }
    }

    /**
     * Draws the end-of-level tally, revealing rows in turn: a label appears 5 frames after the
     * previous count finished and its count then rises one per frame. With itemsA 12 the first
     * count runs from frame 10 to 22 and the second label shows at 27. Left soft continues to
     * subState 3, right soft asks to quit when a next level exists.
     */
    private static void drawScoreScreen()
    {
        int sc = Actor.focus.score;
        String temp = texts[ Scoring.rankIndex( sc ) ];
        gfx.setClip( 0, 0, 320, 240 );
        gfx.setColor( 0 );
        gfx.fillRect( 0, 0, 320, 240 );
        hudSprite.setPalette( 0 );
        hudSprite.drawText( gfx, texts[60], 160, 13, 17 );
        int delay = 0;
        if ( stateTimer >= delay + 5 )
            hudSprite.drawText( gfx, texts[61], 21, 41, 20 );
        if ( stateTimer >= delay + 10 )
        {
            int val = stateTimer - ( delay + 10 );
            if ( val > Actor.focus.itemsA )
                val = Actor.focus.itemsA;
            hudSprite.drawText( gfx, Integer.toString( val ), 299, 41, 24 );
        }
        // delay accumulates each row's end frame so the following row starts after it.
        delay += 10 + 5 + Actor.focus.itemsA;
        if ( stateTimer >= delay )
            hudSprite.drawText( gfx, texts[62], 21, 60, 20 );
        if ( stateTimer >= delay + 5 )
        {
            int val = stateTimer - ( delay + 5 );
            if ( val > Actor.focus.itemsB )
                val = Actor.focus.itemsB;
            hudSprite.drawText( gfx, Integer.toString( val ), 299, 60, 24 );
        }
        delay += 10 + Actor.focus.itemsB;
        if ( stateTimer >= delay )
            hudSprite.drawText( gfx, texts[63], 21, 79, 20 );
        if ( stateTimer >= delay + 5 )
        {
            int val = stateTimer - ( delay + 5 );
            if ( val > Actor.focus.itemsC )
                val = Actor.focus.itemsC;
            hudSprite.drawText( gfx, Integer.toString( val ), 299, 79, 24 );
        }
        delay += 10 + Actor.focus.itemsC;
        if ( stateTimer >= delay )
            hudSprite.drawText( gfx, texts[64], 21, 98, 20 );
        if ( stateTimer >= delay + 5 )
        {
            int val = stateTimer - ( delay + 5 );
            if ( val > Actor.focus.itemsD )
                val = Actor.focus.itemsD;
            hudSprite.drawText( gfx, Integer.toString( val ), 299, 98, 24 );
        }
        delay += 10 + Actor.focus.itemsD;
        if ( stateTimer >= delay )
            hudSprite.drawText( gfx, texts[65], 21, 117, 20 );
        if ( stateTimer >= delay + 5 )
        {
            // Counts in steps of 51 so large values finish quickly; the row lasts bonusCap / 51
            // frames.
            int val = ( stateTimer - ( delay + 5 ) ) * 51;
            if ( val > Scoring.bonusCap() )
                val = Scoring.bonusCap();
            hudSprite.drawText( gfx, Integer.toString( val ), 299, 117, 24 );
        }
        delay += 10 + Scoring.bonusCap() / 51;
        if ( stateTimer >= delay )
            hudSprite.drawText( gfx, texts[66], 21, 155, 20 );
        if ( stateTimer >= delay + 5 )
        {
            int val = ( stateTimer - ( delay + 5 ) ) * 51;
            if ( val > sc )
                val = sc;
            hudSprite.drawText( gfx, Integer.toString( val ), 299, 155, 24 );
        }
        delay += 15 + sc / 51;
        // The rank text blinks, shown 3 of every 6 frames.
        if ( stateTimer >= delay && stateTimer % 6 > 2 )
            hudSprite.drawText( gfx, temp, 160, 205, 17 );
        drawSoftKeys( texts[32], ( level + 1 ) < levelCount ? texts[28] : null );
        if ( isPressed( 65536 ) )
            subState = 3;
        else if ( ( level + 1 ) < levelCount && isPressed( 131072 ) )
        {
            dialogIndex = 40;
            // dialogIndex 40 makes drawLoading offer leaving to the main menu.
            setState( 10 );
        }
        else if ( isPressed( 328192 ) )
        {
            // skip the counting animation
            stateTimer = 50000;
        }
        ++stateTimer;
    }

    /**
     * Records a won level: plays track 4, unlocks the next level without exceeding levelCount,
     * stores the focus actor's maxima and item counts, keeps the higher score and writes the
     * record. Winning level index 3 of 8 raises unlockedLevels to at least 5.
     */
    public static void onLevelWon()
    {
        playTrack( 4 );
        int nextIndex = level + 1;
        if ( nextIndex >= levelCount )
            nextIndex = levelCount - 1;
        if ( unlockedLevels < nextIndex + 1 )
        {
            unlockedLevels = nextIndex + 1;
        }
        // fuel_max and heat_max are kept per level in the record.
        levelFuel[ level ] = ( short ) Actor.focus.fuel_max;
        levelHeat[ level ] = ( short ) Actor.focus.heat_max;

        // The calcScore result is also left in focus.score for drawScoreScreen.
        Actor.focus.score = Actor.focus.calcScore();
        if ( Actor.focus.score > levelScore[ level ] )
            levelScore[ level ] = ( short ) Actor.focus.score;

        levelItemsA[ level ] = ( short ) Actor.focus.itemsA;
        levelItemsC[ level ] = ( short ) Actor.focus.itemsC;
        saveRecords( true );
    }

    /**
     * Runs when the wait of subState 5 ends: plays track 3, adds one to itemsD (the fourth tally
     * row) and ends any running script.
     */
    private static void onLevelTick()
    {
        playTrack( 3 );
        Actor.focus.itemsD++;
        clearTile();
    }

    /**
     * Arms levelStep at step 1 and unloadStep, and resets the percentage; the caller then enters
     * state 6.
     */
    private static void startLevel()
    {
        pageStep = 1;
        requestReset();
        loadProgress = 0;
    }

    /**
     * Loads one level over many frames and returns a progress value; state 6 leaves when it
     * exceeds 100. Steps run in the order 1, 2, 3, 5, 4, 6, 7: sprites, map layers, tile data and
     * scripts, tilesets, then actor setup. Each frame inside a step adds 1 to the percentage and
     * finishing a step sets a fixed mark. Exceptions are swallowed, so a failing sub-step repeats
     * every frame.
     */
    private int levelStep(int levelId)
    {
        try
        {
            switch ( pageStep )
            {
            case 1:
                pageStep = 2;
                setStepA();
                ++loadProgress;
                break;
            case 2:
                if ( stepAChunk( levelId ) )
                {
                    setStepB();
                    pageStep = 3;
                }
                else
                    ++loadProgress;
                break;
            case 3:
                if ( stepBChunk( levelId ) )
                {
                    // Step 5 comes before step 4: /s is read before the tilesets of /l.
                    pageStep = 5;
                    setStepD();
                    loadProgress = 60;
                }
                else
                    ++loadProgress;
                break;
            case 4:
                if ( stepCChunk() )
                {
                    pageStep = 6;
                    resetPage();
                    loadProgress = 95;
                }
                else
                    ++loadProgress;
                break;
            case 5:
                if ( loadLevelTileData( levelId ) )
                {
                    pageStep = 4;
                    setStepC();
                    loadProgress = 75;
                }
                else
                    ++loadProgress;
                break;
            case 6:
                if ( initStep() )
                {
                    pageStep = 7;
                    loadProgress = 100;
                }
                else
                    ++loadProgress;
                break;
            case 7:
                // 101 is the only value above 100, the one state 6 waits for.
                loadProgress = 101;
                break;
            default:
                break;
            }
        }
        catch ( Exception _e )
        {
        }
        return loadProgress;
    }

    private static void setStepA()
    {
        stepA = 1;
    }

    /**
     * Reads /ib, one chunk per per-level sprite starting at slot spriteStart; a chunk is loaded
     * when its bit is set in the level's mask and skipped byte for byte otherwise, keeping the
     * stream aligned. With spriteStart 10, chunk 3 is slot 13 and is loaded only if bit 13 of
     * offsets[levelId] is set.
     */
    private boolean stepAChunk( int levelId )
    throws Exception
    {
        boolean done = false;
        switch ( stepA )
        {
        case 1:
            setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/ib" ) ) );
            stepA = 2;
            break;
        case 2:
            readChunkTable();
            chunkIndex = 0;
            stepA = 3;
            break;
        case 3:
            {
                int idx = chunkIndex;
                idx += spriteStart;
                if ( idx < spriteCount )
                {
                    // The size comes from chunkIndex, the position in /ib, not from idx, the
                    // sprite slot.
                    int sz = chunkOffsets[ chunkIndex + 1 ] - chunkOffsets[ chunkIndex ];
                    // bit idx of the level mask tells whether this sprite is used
                    if ( ( offsets[ levelId ] & 1L << idx ) != 0L )
                    {
                        loadSprite( idx, sz );
                    }
                    else
                    {
                        skipBytes( sz );
                    }
                    ++chunkIndex;
                }
                else
                    stepA = 4;
            }
            break;
        case 4:
            // Closing the stream also drops this file's chunk table.
            setDataStream( ( DataInputStream ) null );
            done = true;
            break;
        default:
            break;
        }
        return done;
    }

    private static void setStepB()
    {
        stepB = 1;
    }

    /**
     * Reads the map from /m, one layer per frame: the chunk number comes from rawData[levelId],
     * and the chunk holds a layer count, then per layer a tileset number byte, column and row
     * counts as shorts and cols * rows tile bytes.
     */
    private static boolean stepBChunk( int levelId )
    throws Exception
    {
        boolean done = false;
        switch ( stepB )
        {
            case 1:
                setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/m" ) ) );
                stepB = 2;
                break;
            case 2:
                readChunkTable();
                // Offsets count from the end of the table, so skipping the chunk's start offset
                // lands on its first byte.
                skipBytes( chunkOffsets[ rawData[ levelId ] ] );
                stepB = 3;
                break;
            case 3:
                layerCount = readByte();
                tileCols = new int[ layerCount ];
                tileRowsCount = new int[ layerCount ];
                mapWidth = new int[ layerCount ];
                mapHeight = new int[ layerCount ];
                tileData = new byte[ layerCount ][];
                spriteIds = new int[ layerCount ];
                stepB = 4;
                chunkIndex = 0;
                break;
            case 4:
                {
                    int idx = chunkIndex;
                    if ( idx < layerCount )
                    {
                        spriteIds[ idx ] = readByte();
                        tileCols[ idx ] = readShort();
                        tileRowsCount[ idx ] = readShort();
                        // Pixel size at 24 pixels per tile: 40 columns and 10 rows give 960 by
                        // 240.
                        mapWidth[ idx ] = tileCols[ idx ] * 24;
                        mapHeight[ idx ] = tileRowsCount[ idx ] * 24;
                        int ntiles = tileCols[ idx ] * tileRowsCount[ idx ];
                        tileData[ idx ] = new byte[ ntiles ];
                        readFully( tileData[ idx ] );
                        ++chunkIndex;
                    }
                    else
                        stepB = 5;
                }
                break;
            case 5:
                setDataStream( ( DataInputStream ) null );
                done = true;
                break;
            default:
                break;
        }
        return done;
    }

    private static void setStepC()
    {
        stepC = 1;
    }

    /**
     * Returns the first layer whose tileset number equals idx, or -1 when no layer uses that
     * chunk.
     */
    private static int findSprite( int idx )
    {
        int count = spriteIds.length;
        for ( int k = 0; k < count; k++ )
        {
            if ( spriteIds[ k ] == idx )
                return k;
        }
        return -1;
    }

    /**
     * Reads tilesets from /l one chunk per frame; a chunk goes to the layer that names it and is
     * skipped otherwise. Levels 2 and 10 load variant 1 and select palette 1. It needs layerCount
     * and spriteIds from stepBChunk, which the step order of levelStep provides.
     */
    private boolean stepCChunk()
    throws Exception
    {
        boolean done = false;
        switch ( stepC )
        {
        case 1:
            setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/l" ) ) );
            stepC = 2;
            break;
        case 2:
            readChunkTable();
            stepC = 3;
            break;
        case 3:
            // One slot per layer; a layer whose chunk is not found keeps a null slot.
            spriteTable = new Sprite[ layerCount ];
            chunkIndex = 0;
            stepC = 4;
            break;
        case 4:
            {
                int idx;
                if ( ( idx = chunkIndex ) < levelTotal )
                {
                    int slot = findSprite( idx );
                    int sz = chunkOffsets[ idx + 1 ] - chunkOffsets[ idx ];
                    if ( slot != -1 )
                    {
                        byte[] ab = new byte[ sz ];
                        readFully( ab );
                        spriteTable[ slot ] = new Sprite();
                        if ( ( 1 << level & 0x404 ) != 0 )
                        {
                            spriteTable[ slot ].load( ab,  0,  1,  16 );
                            spriteTable[ slot ].setPalette( 1 );
                        }
                        else
                        {
                            spriteTable[ slot ].load( ab,  0,  0,  16 );
                        }
                    }
                    else
                    {
                        skipBytes( sz );
                    }
                    ++chunkIndex;
                }
                else
                    stepC = 5;
            }
            break;
        case 5:
            setDataStream( ( DataInputStream ) null );
            done = true;
            break;
        default:
            break;
        }
        return done;
    }

    private static void setStepD()
    {
        stepD = 1;
    }

    /**
     * Reads /s: a pair table for all levels at the file start, then the level's chunk with a
     * header, whatever Actor.buildPairs consumes, the script rows and an intro text block number.
     * Step 7 reads those texts from /t after /s is closed, since both share the one stream; a
     * negative block number leaves dialogTexts as it was.
     */
    private boolean loadLevelTileData( int levelId )
    throws Exception
    {
        boolean done = false;
        switch ( stepD )
        {
        case 1:
            setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/s" ) ) );
            stepD = 2;
            break;
        case 2:
            // Actor.pairCount has to be known before this step.
            Actor.pairTable = new short[ Actor.pairCount ][];
            for ( int i = 0; i < Actor.pairCount; i++ )
            {
                Actor.pairTable[ i ] = new short[ 4 ];
                for ( int j = 0; j < 4; j++ )
                    Actor.pairTable[ i ][ j ] = readShort();
            }
            stepD = 3;
            break;
        case 3:
            readChunkTable();
            // Chunks here are numbered by level directly, unlike /m.
            skipBytes( chunkOffsets[ levelId ] );
            stepD = 4;
            break;
        case 4:
            {
                // header values that are read but not used
                readInt();
                readShort();
                readShort();
                stepD = 5;
            }
            break;
        case 5:
            Actor.buildPairs();
            stepD = 6;
            break;
        case 6:
            tileRowTotal = readByte();
            tileRowIds = new short[ tileRowTotal ];
            tileRowLens = new byte[ tileRowTotal ];
            tileRows = new short[ tileRowTotal ][];
            tileAttrs = new byte[ tileRowTotal ][];
            tileFrames = new byte[ tileRowTotal ][][];
            // Row layout: length in frames (short), entry count (byte), then per entry an actor
            // index (short), a frame count (byte) and 8 bytes per frame. Counts are signed bytes,
            // so each must stay at or below 127.
            for ( int idx = 0; idx < tileRowTotal; idx++ )
            {
                tileRowIds[ idx ] = readShort();
                byte sz = readByte();
                tileRowLens[ idx ] = ( byte ) sz;
                tileRows[ idx ] = new short[ sz ];
                tileAttrs[ idx ] = new byte[ sz ];
                tileFrames[ idx ] = new byte[ sz ][];
                for ( int j = 0; j < sz; j++ )
                {
                    tileRows[ idx ][ j ] = readShort();
                    byte nframes = readByte();
                    tileAttrs[ idx ][ j ] = nframes;
                    tileFrames[ idx ][ j ] = new byte[ nframes * 8 ];
                    readFully( tileFrames[ idx ][ j ] );
                }
            }
            stepD = 7;
            // The byte after the rows names the intro text block, -1 for none; chunkIndex keeps it
            // across the stream change.
            chunkIndex = readByte();
            setDataStream( ( DataInputStream ) null );
            break;
        case 7:
            if ( chunkIndex >= 0 )
                dialogTexts = readTextSet( chunkIndex );
            stepD = 8;
            break;
        case 8:
            stepD = 9;
            break;
        case 9:
            done = true;
            break;
        default:
            break;
        }
        return done;
    }

    /**
     * Draws the play field back to front: cached layer 0 at one sixth of the camera x, back
     * actors, layer 1 tiles, a white or red flash during play, front actors, then snow on levels 2
     * and 10. updateDirty runs before drawMap so newly exposed cache tiles are painted before they
     * are copied.
     */
    private void drawWorld(Graphics g)
    {
        g.setClip( 0, 0, SCREEN_W, SCREEN_H );
        int worldX = bgPhase;
        int worldY = bgPhaseY;
        updateDirty( worldX, worldY, redrawAll );
        drawMap( g, worldX, worldY );
        Actor.syncAll();
        Actor.drawBack( g, camX, camY );
        drawMapTiles( g, camX, camY, 1 );
        if ( flashWhite && gameState == 7 )
        {
            g.setClip( 0, 0, SCREEN_W, SCREEN_H );
            g.setColor( 0xffffff );
            g.fillRect( 0, 0, SCREEN_W, SCREEN_H );
        }
        if ( flashRed && gameState == 7 )
        {
            g.setClip( 0, 0, SCREEN_W, SCREEN_H );
            g.setColor( 0xff0000 );
            // A full-size rectangle plus one inset by a pixel gives a two-pixel red frame.
            g.drawRect( 0, 0, SCREEN_W, SCREEN_H );
            g.drawRect( 1, 1, 318, 238 );
        }
        g.setClip( 0, 0, SCREEN_W, SCREEN_H );
        Actor.drawFront( g, camX, camY );
        if ( ( ( 1 << level ) & 0x404 ) != 0 )
            drawSnow( g );
    }

    /**
     * Runs one frame of play. With no script, or a script whose actor is in state 7, combos and
     * the left soft key (pause) are handled; other scripts shut these out. The camera snaps during
     * such scripts or while the focus has flag 1024 and eases otherwise. A script advances one
     * frame, or left soft skips it when its params[1] is 1.
     */
    private void drawFrame(Graphics g)
    {
        boolean specialLevel = focusActor != null;
        boolean tutCutscene = specialLevel && focusActor.state == 7;
        if ( !specialLevel || tutCutscene )
        {
            processCombos();
            if ( isPressed( 65536 ) )
            {
                setState( 8 );
                // Returns before anything moves on the frame that opens the pause menu.
                return;
            }
        }
        Actor.stepAll();
        Actor.moveAll( specialLevel, tutCutscene );
        if ( specialLevel && !tutCutscene || Actor.focus.hasFlag( 1024 ) )
            updateCamera( false );
        else
            updateCamera( true );
        if ( specialLevel )
        {
            if ( !tutCutscene && focusActor.params[ 1 ] == 1 && isPressed( 65536 ) )
                skipScript();
            else
                advanceScript();
        }
        drawWorld( g );
        // On difficulty 2 and above the boss bar shows half of focusLen at a time.
        drawBar( g, difficulty >= 2 ? 2 : 1 );
        // HUD and combo counter show with no script, or with a state-7 script while Actor.pivot is
        // negative.
        if ( focusActor == null || focusActor.state == 7 && Actor.pivot < 0 )
        {
            drawHud( g );
            drawLives( g );
        }
        if ( focusActor != null )
            focusActor.draw( g );
        if ( ( focusActor == null || focusActor.state == 7 ) && gameState == 7 )
            hudIcons.draw( g, 0x11, 5, SCREEN_H - 10, 0, 0, 0 );
    }

    private void drawState(Graphics g)
    {
        switch ( subState )
        {
        case 1:
            drawFrame( g );
            break;
        case 2:
            // Restart: clear effects, reload actors, snap the camera and run one step before play
            // resumes.
            resetWorld2();
            resetWorld();
            redrawAll = true;
            Actor.focus.initState();
            updateCamera( false );
            Actor.stepAll();
            Actor.moveAll( false, false );
            subState = 1;
            break;
        case 3:
            // After the last level the summary is built and the credits follow; otherwise the
            // level is unloaded a step per frame and the next one loaded.
            if ( level + 1 >= levelCount )
            {
                level = levelCount - 1;
                String s = texts[ 74 ];
                StringBuffer sb = new StringBuffer( s.length() );
                // The text needs XXX before XXXX; indexOf("XXX") would otherwise match the first
                // three characters of XXXX.
                int nidx = s.indexOf( "XXX" );
                int nidx2 = s.indexOf( "XXXX" );
                int tempScore = 0;
                for ( int i = 0; i < levelCount; i++ )
                    tempScore += levelItemsA[ i ];

                String s2 = Integer.toString( tempScore );
                tempScore = 0;
                for ( int i = 0; i < levelCount; i++ )
                    tempScore += levelItemsC[ i ];
                String s3 = Integer.toString( tempScore );
                // "A XXX B XXXX" with totals 12 and 7 becomes "A 12 B 7".
                sb.append( s.substring( 0, nidx ) );
                sb.append( s2 );
                sb.append( s.substring( nidx + 3, nidx2 ) );
                sb.append( s3 );
                sb.append( s.substring( nidx2 + 4 ) );
                levelText = sb.toString();
                int tempScore2 = 0;
                for ( int i = 0; i < levelCount; i++ )
                    tempScore2 += levelScore[ i ];
                // A total score below 30000 without cheatUnlocked selects text 78, otherwise 77;
                // creditsState maps these to its text and track.
                if ( tempScore2 < 30000 && !cheatUnlocked )
                    menuIndex = 78;
                else
                    menuIndex = 77;
                stateTimer = 0;
                loadProgress = 0;
                scrollVel = 0;
                subState = 0;
                // The first finish on difficulty 2 unlocks the bonus difficulty, saves it and
                // shows texts[81] before the credits.
                if ( !bonusUnlocked && difficulty == 2 )
                {
                    bonusUnlocked = true;
                    saveRecords( true );
                    setState( 24 );
                }
                else
                {
                    setState( 23 );
                }
            }
            else if ( unloadStep() )
            {
                ++level;
                startLevel();
                setState( 6 );
            }
            break;
        case 5:
            // Play keeps drawing for 15 frames, then a life is taken.
            if ( ++shakeTimer > 15 )
            {
                shakeTimer = 0;
                onLevelTick();
                if ( difficulty > 0 )
                {
                    livesLeft = livesLeft - 1;
                    if ( livesLeft <= 0 )
                    {
                        hudSprite.setText( texts[18] );
                        // Sets up fadeState: stateTimer is the left edge of the centred text and
                        // scrollVel its right edge; with text 100 pixels wide they are 110 and
                        // 210.
                        stateTimer = ( SCREEN_W - Sprite.textWidth ) / 2;
                        scrollVel = stateTimer + Sprite.textWidth;
                        setState( 20 );
                        break;
                    }
                }
                // With lives left, or on difficulty 0, the retry screen of state 9 follows.
                setState( 9 );
            }
            else
            {
                drawFrame( g );
            }
            break;
        case 6:
            if ( unloadStep() )
            {
                playTrack( 1 );
                setState( 3 );
            }
            else
            {
                // Steps 1..7 map to 14..100 percent; step 3 shows 42.
                drawPercent( unloadStep * 100 / 7 );
            }
            break;
        case 7:
            // 25 frames of stripe wipe after a win, then the score screen counts from 0.
            if ( ++shakeTimer > 25 )
            {
                resetWorld2();
                subState = 8;
                stateTimer = 0;
                scrollVel = 0;
                shakeTimer = 0;
            }
            else
            {
                drawTransition();
            }
            break;
        case 8:
            drawScoreScreen();
            break;
        case 9:
            // The intro text scrolls up from y 210 inside the band 30..210; play starts when it
            // has scrolled out or on left soft, and at once when the text is missing or empty.
            if ( dialogTexts != null && !dialogTexts[ 0 ].equals( "" ) )
            {
                clearScreen( 0 );
                g.setClip( 0, 30, 320, 180 );
                hudSprite.drawTextWrapped( g, dialogTexts[ 0 ], 160, 210 - stateTimer, 270, 17 );
                g.setClip( 0, 0, 320, 240 );
                drawSoftKeys( texts[33], null );
                if ( fadeStepDone() || isPressed( 65536 ) )
                {
                    playTrack( 2 );
                    subState = 1;
                }
            }
            else
            {
                playTrack( 2 );
                subState = 1;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Clears per-attempt effects: script, flashes, boss bar, combo, ammo, pending load and both
     * popup timers.
     */
    private static void resetWorld2()
    {
        clearTile();
        flashWhite = false;
        flashRed = false;
        clearBar();
        Actor.focus.combo = 0;
        comboHold = 0;
        Actor.focus.ammo = 0;
        Scoring.pendingLoad = null;
        alertTimer = 0;
        flashTimer = 0;
    }

    // scrolls long text; returns true once it has scrolled past the end
    private static boolean fadeStepDone()
    {
        // loadProgress is the position in 8.8 fixed point and stateTimer its whole pixels. Holding
        // up reverses by one pixel per frame each frame down to -8 and stops at the top, holding
        // down speeds up to 8 pixels per frame, and with neither the speed returns to 1. Returns
        // true past textLength + 180 pixels, so a 300-pixel text finishes beyond 480.
        loadProgress += scrollVel;
        stateTimer = loadProgress >> 8;
        if ( isHeld( 65 ) )
        {
            if ( scrollVel > -2048 )
                scrollVel -= 256;
            // At the top, holding up stops instead of scrolling back past the start.
            if ( stateTimer < 0 )
                scrollVel = 0;
        }
        else
        {
            if ( scrollVel < 0x100 )
                scrollVel += 256;
        }
        if ( isHeld( 4098 ) )
        {
            if ( scrollVel < 2048 )
                scrollVel += 256;
        }
        else if ( scrollVel > 0x100 )
            scrollVel -= 256;

        if ( stateTimer > Sprite.textLength + 240 - 60 )
            return true;
        return false;
    }

    /**
     * Frame 1 + textSet draws the set-specific title over the common frame 0.
     */
    private static void drawBackdrop()
    {
        bgSprite.draw( gfx,  0,  0,  0,  0, 0, 0 );
        bgSprite.draw( gfx,  1 + textSet,  0,  0,  0, 0, 0 );
    }

    private void titleState()
    {
        drawBackdrop();
        // The prompt blinks, shown 5 of every 10 frames.
        if ( frameCounter % 10 < 5 )
        {
            hudSprite.setPalette( 0 );
            hudSprite.drawText( gfx, texts[41], 160, 135, 17 );
        }
        if ( isAnyKey() )
        {
            bgSprite.setAnim( 0 );
            setState( 3 );
        }
    }

    private void drawMenuBg()
    {
        if ( bgSprite != null )
        {
            bgSprite.setPalette( 1 );
            drawBackdrop();
        }
        else
            clearScreen( 0 );
    }

    /**
     * Main menu: reloads the background if a level freed it, removes item 6 while nothing is
     * unlocked (keeping the result in keyBuf), handles cursor and selection and checks combos;
     * combo 0 here unlocks every level and clears keyBuf so item 6 reappears.
     */
    private void menuState()
    {
        if ( bgSprite == null )
            loadIntroData();
        drawMenuBg();
        byte[] menuData;
        if ( ( menuData = keyBuf ) == null )
            menuData = menuBytes;
        if ( keyBuf == null && unlockedLevels == 0 )
            menuData = stripValue( menuData, 6 );
        drawMenuItems( menuData );
        moveCursor( menuData.length );
        activateItem( menuData[ selected ] );
        drawSoftKeys( texts[27], null );
        processCombos();
    }

    /**
     * Options screen (state 16); right soft returns to the main menu with the cursor back on the
     * row that opened it.
     */
    private void loadState()
    {
        drawMenuBg();
        drawSoftKeys( texts[27], texts[28] );
        drawMenuItems( optionsMenu );
        moveCursor( optionsMenu.length );
        activateItem( optionsMenu[ selected ] );
        if ( isPressed( 131072 ) )
        {
            selected = prevSelected;
            setState( 3 );
        }
    }

    /**
     * State 19 shows a message only when reached from state 16 with the reset row selected, which
     * drawLoading arranges after resetting records; right soft returns to the previous state.
     */
    private void pauseState()
    {
        drawMenuBg();
        int msg = -1;
        if ( prevGameState == 16 && optionsMenu[ selected ] == 24 )
            msg = 26;
        if ( msg >= 0 )
            hudSprite.drawTextWrapped( gfx, texts[ msg ], SCREEN_W/2, SCREEN_H/2, 320, 3 );
        drawSoftKeys( null, texts[28] );
        if ( isPressed( 131072 ) )
            setState( prevGameState );
    }

    /**
     * State 17 scrolls texts[42] and starts over once it has scrolled through; right soft goes
     * back. Combos run here, where combo 5 toggles cheatUnlocked.
     */
    private void gameOverState()
    {
        drawMenuBg();
        if ( fadeStepDone() )
        {
            stateTimer = 0;
            loadProgress = 0;
        }
        gfx.setClip( 0, 30, 320, 180 );
        // The text starts at y 210 and moves up by stateTimer inside the band 30..210.
        hudSprite.drawTextWrapped( gfx, texts[42], 160, 210 - stateTimer, 270, 17 );
        gfx.setClip( 0, 0, 320, 240 );
        drawSoftKeys( null, texts[28] );
        if ( isPressed( 131072 ) )
        {
            stateTimer = 0;
            setState( prevGameState );
        }
        drawSoftKeys( null, texts[28] );
        processCombos();
    }

    /**
     * State 18 scrolls texts[37], with version and build tag patched in, and repeats it. After the
     * credits (prevGameState 23) left soft leads through state 13 to the menu; otherwise right
     * soft returns to the main menu.
     */
    private void winState()
    {
        drawMenuBg();
        if ( fadeStepDone() )
        {
            stateTimer = 0;
            loadProgress = 0;
        }
        gfx.setClip( 0, 30, 320, 180 );
        hudSprite.drawTextWrapped( gfx, texts[37], 160, 210 - stateTimer, 300, 17 );
        gfx.setClip( 0, 0, 320, 240 );
        if ( prevGameState == 23 )
        {
            drawSoftKeys( texts[32], null );
            if ( isPressed( 65536 ) )
                setState( 13 );
        }
        else
        {
            drawSoftKeys( null, texts[28] );
            if ( isPressed( 131072 ) )
            {
                stateTimer = 0;
                setState( 3 );
            }
        }
    }

    /**
     * Difficulty choice for a new game (state 22). Confirming resets unlocks and item counts but
     * keeps scores and bonus, stores the row index as difficulty, saves and starts level 0.
     */
    private void optionsState()
    {
        drawMenuBg();
        byte[] menuData = keyBuf == null ? mainMenu : keyBuf;
        if ( !bonusUnlocked && keyBuf == null )
            menuData = stripValue( mainMenu, 23 );
        drawMenuItems( menuData );
        moveCursor( menuData.length );
        drawSoftKeys( texts[27], texts[28] );
        if ( isPressed( 328192 ) )
        {
            resetRecords( true );
            unlockedLevels = 1;
            difficulty = selected;
            saveRecords( true );
            level = 0;
            startLevel();
            setState( 6 );
            keyBuf = null;
        }
        else if ( isPressed( 131072 ) )
        {
            setState( 3 );
            selected = prevSelected;
            keyBuf = null;
        }
    }

    /**
     * Lists the eight text sets by their own names under the highlighted set's title. Confirming
     * reloads texts when the set changed, saves it as savedLevel, and goes back to options when
     * opened from there or on to state 11 at first start; right soft works only when opened from
     * options.
     */
    private void languageState()
    {
        if ( prevGameState == 16 )
            drawMenuBg();
        else
            clearScreen( 0 );
        hudSprite.drawTextWrapped( gfx, menuTexts[ levelCursor ][ 0 ], 160, 20, 320, 17 );
        for ( int i = 0; i < 8; i++ )
        {
            int rowYpos = 40 + i * 20;
            if ( levelCursor == i )
                hudSprite.drawText( gfx, "> " + menuTexts[ i ][ 1 ] + " <", 160, rowYpos, 17 );
            else
                hudSprite.drawText( gfx, menuTexts[ i ][ 1 ], 160, rowYpos, 17 );
        }
        drawSoftKeys( menuTexts[ levelCursor ][ 2 ], prevGameState == 16 ? menuTexts[ levelCursor ][ 3 ] : null );
        if ( isPressed( 65 ) )
        {
            --levelCursor;
            if ( levelCursor < 0 )
                levelCursor = 7;
        }
        else if ( isPressed( 4098 ) )
        {
            ++levelCursor;
            if ( levelCursor >= 8 )
                levelCursor = 0;
        }
        else if ( isPressed( 328192 ) )
        {
            if ( textSet != levelCursor )
            {
                textSet = levelCursor;
                texts = readTextSet( 0 );
                patchVersionText();
            }
            savedLevel = textSet;
            saveRecords( true );
            // First start goes on through states 11 and 26 to the session loader.
            setState( prevGameState == 16 ? 16 : 11 );
        }
        else if ( prevGameState == 16 && isPressed( 131072 ) )
        {
            setState( 16 );
        }
    }

    /**
     * Scrolling list of best scores per level (state 21). stateTimer is the list offset, 0 at the
     * top and -maxScroll at the bottom; a held key raises the speed by one per frame up to 10
     * pixels, and it eases back to 3 without a key. With 8 levels maxScroll is 7 * 30 - 100 = 110;
     * at 0 or less the list does not scroll.
     */
    private void levelSelectState()
    {
        drawMenuBg();
        hudSprite.setPalette( 0 );
        hudSprite.drawText( gfx, texts[10], 160, 20, 3 );
        gfx.setClip( 0, 50, 320, 121 );
        for ( int i = 0; i < levelCount; i++ )
        {
            int rowYpos = 60 + i * 30 + stateTimer;
            hudSprite.drawText( gfx, texts[45] + " " + ( i + 1 ), 20, rowYpos, 6 );
            hudSprite.drawText( gfx, Integer.toString( levelScore[ i ] ), 300, rowYpos, 10 );
        }
        gfx.setClip( 0, 0, 320, 240 );
        // Arrows show only where rows lie beyond the clip; a held key freezes its arrow on frame
        // 3.
        if ( stateTimer < 0 )
        {
            int keyFrame = frameCounter % 4;
            if ( isHeld( 65 ) )
                keyFrame = 3;
            hudIcons.draw( gfx, 7, keyFrame, SCREEN_W/2, 40, 0, 0, 0 );
        }
        int maxScroll = ( levelCount - 1 ) * 30 - 100;
        if ( maxScroll > 0 && stateTimer > -maxScroll )
        {
            int keyFrame = frameCounter % 4;
            if ( isHeld( 4098 ) )
                keyFrame = 3;
            hudIcons.draw( gfx, 8, keyFrame, SCREEN_W/2, 180, 0, 0, 0 );
        }
        drawSoftKeys( null, texts[28] );
        if ( maxScroll > 0 )
        {
            if ( isHeld( 65 ) )
            {
                ++scrollVel;
                scrollVel = scrollVel > 10 ? 10 : scrollVel;
                stateTimer += scrollVel;
                if ( stateTimer >= 0 )
                    stateTimer = 0;
            }
            else if ( isHeld( 4098 ) )
            {
                ++scrollVel;
                scrollVel = scrollVel > 10 ? 10 : scrollVel;
                stateTimer -= scrollVel;
                if ( stateTimer <= -maxScroll )
                    stateTimer = -maxScroll;
            }
            else if ( scrollVel > 3 )
                --scrollVel;
        }
        if ( isPressed( 131072 ) )
        {
            stateTimer = 0;
            scrollVel = 0;
            setState( 3 );
        }
    }

    /**
     * Picks a level among the unlocked ones (state 5), wrapping at both ends: with 3 unlocked,
     * down from 2 gives 0 and up from 0 gives 2. Confirming starts loading that level.
     */
    private void levelPickState()
    {
        if ( isPressed( 65 ) )
            --level;
        if ( isPressed( 4098 ) )
            ++level;
        if ( level < 0 )
            level = unlockedLevels - 1;
        if ( level >= unlockedLevels )
            level = 0;
        if ( isPressed( 328192 ) )
        {
            startLevel();
            setState( 6 );
        }
        else if ( isPressed( 131072 ) )
        {
            setState( 3 );
        }
        drawMenuBg();
        hudSprite.setPalette( 0 );
        hudSprite.drawText( gfx, texts[45] + " " + ( level + 1 ), SCREEN_W/2, SCREEN_H/2, 17 );
        if ( unlockedLevels > 1 )
        {
            int csel = frameCounter % 4;
            hudIcons.draw( gfx, 7, csel,  160,  95, 0, 0, 0 );
            hudIcons.draw( gfx, 8, csel,  160,  155, 0, 0, 0 );
        }
        hudSprite.setPalette( 0 );
        drawSoftKeys( texts[27], texts[28] );
    }

    /**
     * Retry screen after a life is lost (state 9): left soft restarts in subState 2, right soft
     * unloads to the menu. Remaining lives show only when difficulty counts them.
     */
    private static void endingState()
    {
        if ( isPressed( 65536 ) )
        {
            stopTrack();
            setState( 7 );
            subState = 2;
        }
        else if ( isPressed( 131072 ) )
        {
            stopTrack();
            setState( 7 );
            subState = 6;
            requestReset();
        }
        else
        {
            clearScreen( 0 );
            hudSprite.setPalette( 0 );
            hudSprite.drawTextWrapped( gfx, texts[43], 160, 120, 320, 3 );
            if ( difficulty > 0 )
                hudSprite.drawTextWrapped( gfx, texts[17] + " " + livesLeft, 160, 160, 320, 17 );
            drawSoftKeys( texts[29], texts[31] );
        }
    }

    /**
     * Game over screen (state 20): a box over the message shrinks from its left edge two pixels
     * per frame, then left soft unloads the level and returns to the main menu.
     */
    private static void fadeState()
    {
        clearScreen( 0 );
        hudSprite.setPalette( 0 );
        hudSprite.drawTextWrapped( gfx, texts[18], 160, 120, 320, 3 );
        if ( stateTimer < scrollVel )
        {
            gfx.fillRect( stateTimer, 0, scrollVel - stateTimer + 1, 240 );
            stateTimer += 2;
        }
        else
        {
            drawSoftKeys( texts[30], null );
            if ( isPressed( 65536 ) )
            {
                stateTimer = 0;
                scrollVel = 0;
                setState( 7 );
                subState = 6;
                requestReset();
                stopTrack();
            }
        }
    }

    /**
     * Credits (state 23) in phases held in subState: 0 and up draws levelText, 1 scrolls the
     * credits text until its bottom passes y 100, 2 flickers between texts 77 and 78 for about 80
     * frames, 3 adds a looping animation and a prompt. Left soft in phase 3 unloads the level in
     * one frame and goes to state 18.
     */
    private void creditsState()
    {
        clearScreen( 0 );
        if ( subState >= 0 )
        {
            hudSprite.drawTextWrapped( gfx, levelText, 160, 10, 320, 17 );
            if ( subState == 0 )
                subState = 1;
        }
        if ( subState >= 1 )
        {
            gfx.setClip( 0, 50, 320, 120 );
            int creditScrollY = 120 + 50 - stateTimer;
            // menuIndex 77 picks credits text 75, otherwise 76.
            hudSprite.drawTextWrapped( gfx, texts[ menuIndex == 77 ? 75 : 76 ], 160, creditScrollY, 320, 17 );
            gfx.setClip( 0, 0, 320, 240 );
            if ( subState == 1 )
            {
                if ( creditScrollY + Sprite.textLength <= 100 )
                {
                    countY = 0;
                    subState = 2;
                    scrollVel = 77;
                }
                else
                {
                    fadeStepDone();
                }
            }
        }
        if ( subState >= 2 )
        {
            int msgIdx = menuIndex;
            if ( subState <= 2 )
            {
                // The flicker period is countY / 10 frames kept within 1..7: every frame at countY
                // 0, every 7th from countY 70.
                int divider = countY / 10;
                if ( divider <= 0 )
                    divider = 1;
                int skip = divider > 7 ? 7 : divider;
                if ( frameCounter % skip == 0 )
                {
                    scrollVel = scrollVel == 77 ? 78 : 77;
                }
                msgIdx = scrollVel;
            }
            // After the flicker phase the chosen text blinks, shown 3 of every 6 frames.
            if ( frameCounter % 6 > 2 || subState <= 2 )
                hudSprite.drawText( gfx, texts[ msgIdx ], 160, 120, 17 );
            if ( subState == 2 && countY++ > 80 )
            {
                scrollVel = 0x100;
                subState = 3;
                playTrack( menuIndex == 77 ? 5 : 6 );
            }
        }
        if ( subState == 3 )
        {
            // Uses animation 46 of sprite slot 8, so that slot has to be loaded.
            Sprite sprite = sprites[ 8 ];
            int nframes = sprite.frameCount( 46 );
            sprite.setPalette( 1 );
            sprite.draw( gfx,  46,  frameCounter % nframes,  160,  215, 0, 0, 0 );
            drawSoftKeys( texts[30], null );
            if ( isPressed( 65536 ) )
            {
                stateTimer = 0;
                loadProgress = 0;
                // Runs every remaining unload step at once, including the 200 ms sleep, since this
                // screen draws no progress.
                while ( !unloadStep() )
                {
                }
                setState( 18 );
            }
        }
    }

    /**
     * Background for the pause menu and its dialogs: the frozen play field, black during subStates
     * 8 and 9, the wipe during subState 7, with black bars at top and bottom and the translucent
     * band from y 45 to 195.
     */
    private void drawLoading2( Graphics g )
    {
        if ( subState == 8 || subState == 9 )
            clearScreen( 0 );
        else if ( subState == 7 )
            drawTransition();
        else
            drawWorld( g );
        g.setColor( 0 );
        g.setClip( 0, 0, 320, 240 );
        g.fillRect( 0, 0, 320, 24 );
        g.fillRect( 0, 216, 320, 24 );
        drawBar( g, 120, 150, 1 );
    }

    /**
     * Pause menu (state 8); item 15 is kept only during play (subState 1) with fuel left.
     */
    private void drawMenuPage( Graphics g )
    {
        drawLoading2( g );
        byte[] menu;
        if ( ( menu = keyBuf ) == null )
            menu = introMenu;
        if ( keyBuf == null && ( subState != 1 || Actor.focus.fuel <= 0 ) )
            menu = stripValue( menu, 15 );
        drawMenuItems( menu );
        moveCursor( menu.length );
        activateItem( menu[ selected ] );
        drawSoftKeys( texts[27], null );
    }

    /**
     * Yes/no dialog (state 10) asking texts[dialogIndex]; left soft performs the action for that
     * index, right soft returns to the previous state. Opened from the pause menu it draws over
     * the pause view.
     */
    private void drawLoading( Graphics g )
    {
        if ( prevGameState == 8 )
            drawLoading2( g );
        else
            drawMenuBg();
        hudSprite.drawTextWrapped( g, texts[ dialogIndex ], 160, 105, 320, 3 );
        drawSoftKeys( texts[29], texts[31] );
        if ( isPressed( 65536 ) )
        {
            if ( dialogIndex == 39 )
            {
                // 39 ends the frame loop, which then closes audio and exits.
                quitRequested = true;
            }
            else if ( dialogIndex == 40 )
            {
                // 40 abandons the level and unloads back to the main menu.
                resetWorld2();
                savedTrack = -1;
                stopTrack();
                setState( 7 );
                subState = 6;
                requestReset();
            }
            else if ( dialogIndex == 5 )
            {
                // 5 goes on to the difficulty choice, remembering the main menu row.
                prevSelected = selected;
                selected = 0;
                setState( 22 );
            }
            else if ( dialogIndex == 16 )
            {
                setState( 7 );
                subState = 2;
            }
            else if ( dialogIndex == 25 )
            {
                // 25 resets every record including scores, then shows state 19, which returns to
                // options because prevGameState is set to 16 after setState.
                resetRecords( false );
                saveRecords( true );
                setState( 19 );
                prevGameState = 16;
            }
        }
        else if ( isPressed( 131072 ) )
        {
            setState( prevGameState );
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen.
     */
    public final void hideNotify()
    {
        pauseAudio();
    }

    /**
     * Stops audio, keeping any music id in savedTrack, resets the cursor of the sound question,
     * and sets paused so paint does nothing; held keys are cleared so none remain set while
     * hidden.
     */
    private static void pauseAudio()
    {
        if ( currentTrack >= 0 )
        {
            if ( currentTrack >= 1 )
                savedTrack = currentTrack;
            stopTrack();
        }
        if ( gameState == 12 )
            selected = 0;
        paused = true;
        clearKeys();
        getGarbage();
    }

    public final void showNotify()
    {
        resumeAudio();
    }

    /**
     * In state 7 outside subStates 3, 6, 8 and 9 the game comes back in the pause menu. Elsewhere
     * saved music resumes after 150 ms, except in the pause menu, a dialog, or state 17 opened
     * from the pause menu. Clearing paused last lets painting resume.
     */
    private static void resumeAudio()
    {
        if ( gameState == 7 && subState != 6 && subState != 3 && subState != 9 && subState != 8 )
        {
            setState( 8 );
        }
        else if ( gameState != 8
             && gameState != 10
             && savedTrack >= 0 && ( gameState != 17 || prevGameState != 8 ) )
        {
            try
            {
                Thread.sleep( 150L );
            }
            catch ( Exception _e )
            {
            }
            playTrack( savedTrack );
            savedTrack = -1;
        }
        paused = false;
        getGarbage();
    }

    private static void clearScreen( int color )
    {
        gfx.setClip( 0, 0, 320, 240 );
        gfx.setColor( color );
        gfx.fillRect( 0, 0, 320, 240 );
    }

    // translucent horizontal band with light border lines
    private static void drawBar(Graphics g, int y, int height, int flags)
    {
        // Bit 0 of flags centres the band on y: y 120 with height 150 gives 45..195. The fill uses
        // alpha 0xC5 of 0xFF through DirectGraphics, so the scene stays faintly visible, then grey
        // lines mark both edges.
        int barY = y;
        if ( ( flags & 1 ) != 0 )
            barY = y - ( height >> 1 );
        g.setColor( 0 );
        g.setClip( 0, 0, SCREEN_W, SCREEN_H );
        directGfx.setARGBColor( 0xC5000000 );
        g.fillRect( 0, barY, SCREEN_W, height );
        g.setColor( 0x999999 );
        g.drawLine( 0, barY, SCREEN_W, barY );
        g.drawLine( 0, barY + height, SCREEN_W, barY + height );
    }

    public static void drawSoftKeys( String softKey1, String softKey2 )
    {
        // Left label at x 2 and right label at x 318 near the bottom; a null label draws nothing.
        String key1 = softKey1;
        String key2 = softKey2;
        if ( key1 != null )
            hudSprite.drawText( gfx, key1, 2, 235, 36 );
        if ( key2 != null )
            hudSprite.drawText( gfx, key2, 318, 235, 40 );
    }

    // copies the array without the first entry equal to filter
    private static byte[] stripValue(byte[] srcArray, int filter)
    {
        // Returns keyBuf itself, so the caller reuses it next frame instead of rebuilding. The
        // result is always one entry shorter, so filter is expected to occur once: {6, 4, 7, 9,
        // 10, 8, 11} with 6 gives {4, 7, 9, 10, 8, 11}.
        keyBuf = new byte[ srcArray.length - 1 ];
        int j = 0;
        for ( int i = 0; i < srcArray.length; )
        {
            // Skipping the match lets i run one ahead of j from here on.
            if ( srcArray[ i ] == filter )
                i++;
            if ( i < srcArray.length )
                keyBuf[ j ] = srcArray[ i ];
            i++;
            j++;
        }
        return keyBuf;
    }

    private static void drawMenuItems(byte menuItems[])
    {
        // Centres the rows at 20 pixels each: four items start at (240 - 80) / 2 = 80. Item 12
        // gets the on/off word and, only in the options array itself, item 19 the current
        // difficulty name.
        int nitems = menuItems.length;
        for ( int i = 0; i < nitems; i++ )
        {
            int rowYpos = ( SCREEN_H - nitems * 20 ) / 2 + i * 20;
            String s = texts[ menuItems[ i ] ];
            if ( menuItems[ i ] == 12 )
                s = s + texts[ soundOn ? 29 : 31 ];
            // Compares references, so only optionsMenu itself gets the difficulty suffix.
            if ( menuItems == optionsMenu && menuItems[ i ] == 19 )
                s = s + texts[ 20 + difficulty ];
            if ( selected == i )
                hudSprite.drawText( gfx, "> " + s + " <", 160, rowYpos, 17 );
            else
                hudSprite.drawText( gfx, s, 160, rowYpos, 17 );
        }
    }

    /**
     * Up and down move the cursor with wrap-around; returns true when it moved.
     */
    private static boolean moveCursor(int count)
    {
        if ( isPressed( 65 ) )
        {
            --selected;
            if ( selected < 0 )
                selected = count - 1;
            return true;
        }
        if ( isPressed( 4098 ) )
        {
            ++selected;
            if ( selected >= count )
                selected = 0;
            return true;
        }
        return false;
    }

    /**
     * On select performs the action of the item id under the cursor; unlisted ids do nothing. Many
     * actions set stateTimer, scrollVel or dialogIndex first because the next state reads them.
     */
    private static void activateItem(int menuMode)
    {
        if ( isPressed( 328192 ) )
        {
            switch ( menuMode )
            {
            case 2:
                levelCursor = textSet;
                setState( 80 );
                break;
            case 4:
                // With progress saved, a new game first asks for confirmation with dialog 5.
                if ( unlockedLevels > 0 )
                {
                    dialogIndex = 5;
                    setState( 10 );
                    break;
                }
                selected = 0;
                prevSelected = selected;
                setState( 22 );
                break;
            case 6:
                // Continue opens the picker on the highest unlocked level.
                level = unlockedLevels - 1;
                setState( 5 );
                break;
            case 7:
                prevSelected = selected;
                selected = 0;
                setState( 16 );
                break;
            case 8:
                stateTimer = 0;
                loadProgress = 0;
                setState( 18 );
                break;
            case 9:
                stateTimer = 0;
                loadProgress = 0;
                setState( 17 );
                break;
            case 10:
                stateTimer = 0;
                scrollVel = 3;
                setState( 21 );
                break;
            case 11:
                dialogIndex = 39;
                setState( 10 );
                break;
            case 12:
                // Turning sound on plays track 1 in options (state 16) and id 0 elsewhere.
                soundOn = !soundOn;
                if ( !soundOn )
                {
                    stopTrack();
                }
                else if ( gameState == 16 )
                {
                    playTrack( 1 );
                }
                else
                {
                    playTrack( 0 );
                }
                break;
            case 13:
                // Resumes play and restarts the music stopped when the pause menu opened.
                if ( savedTrack >= 0 )
                {
                    playTrack( savedTrack );
                    savedTrack = -1;
                }
                flashWhite = false;
                flashRed = false;
                setState( 7 );
                clearKeys();
                break;
            case 14:
                dialogIndex = 40;
                setState( 10 );
                break;
            case 15:
                savedTrack = -1;
                flashWhite = false;
                flashRed = false;
                dialogIndex = 16;
                setState( 10 );
                break;
            case 19:
                ++difficulty;
                // Cycles 0..2, or 0..3 once bonusUnlocked; from 2 without the bonus, 3 % 3 gives
                // 0.
                difficulty %= bonusUnlocked ? 4 : 3;
                saveRecords( true );
                break;
            case 24:
                dialogIndex = 25;
                setState( 10 );
                break;
            default:
                break;
            }
        }
    }

    private static void drawPercent(int percentComplete)
    {
        gfx.setClip( 0, 0, 320, 240 );
        gfx.setColor( 0 );
        gfx.fillRect( 0, 0, 320, 240 );
        hudSprite.setPalette( 0 );
        hudSprite.drawText( gfx, texts[38], 160, 100, 17 );
        hudSprite.drawText( gfx, percentComplete + "%", 160, 120, 17 );
    }

    private static void loadBgSprite()
    {
        // hudIcons is sprite slot 7; drawHud returns early while it is null.
        hudIcons = sprites[ 7 ];
    }

    /**
     * Draws the play HUD: a portrait animation picked from the focus actor's state (restarting at
     * frame 0 when it changes), slanted fuel and heat gauges drawn one line per row, timer icons,
     * the itemsC counter and blinking popups for alerts and flashes.
     */
    private void drawHud(Graphics g)
    {
        if ( hudIcons == null )
            return;
        g.setClip( 0, 0, 320, 240 );
        hudIcons.draw( g, 4, 0, 0, 0, 0, 0, 0 );
        int animIndex = 0;
        switch ( Actor.focus.state )
        {
        case 23:
        case 24:
        case 25:
        case 29:
        case 30:
            animIndex = 1;
            break;
        case 26:
        case 27:
        case 28:
            animIndex = 2;
            break;
        case 36:
        case 42:
        case 62:
        case 63:
        case 134:
        case 135:
            animIndex = 3;
            break;
        default:
            break;
        }
        if ( hudAnimPrev != animIndex )
            hudAnim = 0;
        if ( hudAnim >= hudIcons.frameCount( animIndex ) )
            hudAnim = 0;
        hudIcons.draw( g, animIndex, hudAnim, 0, 0, 0, 0, 0 );
        ++hudAnim;
        hudAnimPrev = animIndex;
        // The gauge is fuel_max pixels long and filled fuel pixels: fuel_max 30 with fuel 15 fills
        // 15. Each row starts one pixel further left, giving the slant.
        int fuel_maxBarWidth = Actor.focus.fuel_max * 10 / 10;
        int fuelPercent      = Actor.focus.fuel < 0 ? 0 : Actor.focus.fuel;
        int fuelBarWidth     = fuelPercent * fuel_maxBarWidth / Actor.focus.fuel_max;
        g.setClip( 0, 0, 320, 240 );
        // Portrait animation 3 switches the fuel fill to the second colour set.
        int fuelColorRow = animIndex != 3 ? 0 : 1;
        for ( int line = 0; line < 12; line++ )
        {
            if ( line < 3 || line >= 9 )
            {
                g.setColor( bgRows[ line ] );
                g.drawLine( 56 - line, 4 + line, 56 - line + fuel_maxBarWidth, 4 + line );
            }
            else
            {
                g.setColor( barColors[ fuelColorRow ][ line - 3 ] );
                if ( fuelPercent > 0 )
                {
                    g.drawLine( 56 - line, 4 + line, 56 - line + fuelBarWidth, 4 + line );
                }
            }
        }
        // End cap sits 16 pixels before the gauge's right end.
        hudIcons.draw( g, 5, 0, 56 + ( fuel_maxBarWidth - 0x10 ), 0, 0, 0, 0 );
        // The icon rides on the end of the fuel fill while Scoring.shieldTimer runs.
        if ( Scoring.shieldTimer > 0 )
            hudIcons.draw( g, 9, frameCounter % 5, 56 + fuelBarWidth, 4, 0, 0, 0 );
        int heat_max     = Actor.focus.heat_max * 10 / 10;
        int heatPercent  = Actor.focus.heat < 0 ? 0 : Actor.focus.heat;
        int heatpipWidth = heatPercent * heat_max / Actor.focus.heat_max;
        g.setClip( 0, 0, 320, 240 );
        for ( int line = 0; line < 11; line++ )
        {
            if ( line < 3 || line >= 8 )
            {
                g.setColor( gaugeColors[ line ] );
                g.drawLine( 47 - line, 20 + line, 47 - line + heat_max, 20 + line );
            }
            else
            {
                if ( flashTimer > 0 )
                {
                    flashTimer--;
                    g.setColor( pipColors[ frameCounter % 3 ][ line - 3 ] );
                }
                else
                {
                    g.setColor( pipColors[ 0 ][ line - 3 ] );
                }
                if ( heatPercent > 0 )
                {
                    g.drawLine( 47 - line, 20 + line, 47 - line + heatpipWidth, 20 + line );
                }
            }
        }
        hudIcons.draw( g, 6, 0, 47 + ( heat_max - 0x12 ), 0, 0, 0, 0 );
        if ( Scoring.bonusTimer > 0 )
        {
            hudIcons.draw( g, 9, frameCounter % 5, 47 + heatpipWidth, 20, 0, 0, 0 );
            drawPopup( texts[ 82 ], 160, 220 );
            // Shown 3 of every 4 frames over a black box.
            if ( Scoring.bonusTimer % 4 < 3 )
            {
                hudSprite.drawTextWrapped( g, texts[82], 160, 220, 270, 3 );
            }
        }
        int itemsC = Actor.focus.itemsC;
        hudSprite.drawText( g, Integer.toString( itemsC ), 295, 10, 20 );
        hudIcons.draw( g, 17, 0, 320 - 0x2f, 14, 0, 0, 0 );
        if ( alertTimer > 0 )
        {
            drawPopup( texts[ 73 ], 160, 220 );
            // Counts alertTimer down once per frame while it blinks.
            if ( --alertTimer % 4 < 3 )
                hudSprite.drawText( g, texts[ 73 ], 160, 220, 3 );
        }
        if ( flashTimer > 0 )
        {
            drawPopup( texts[ 34 ], 160, 220 );
            if ( flashTimer % 4 < 3 )
                hudSprite.drawText( g, texts[ 34 ], 160, 220, 3 );
        }
    }

    // black box behind a centred message
    private static void drawPopup(String str, int x, int y)
    {
        // setText is called to measure the string into Sprite.textWidth and textHeight. The box is
        // 8 pixels wider and 10 taller than the text and centred on x, y: 100 by 12 text at 160,
        // 220 gives 108 by 22 at 106, 209.
        hudSprite.setText( str );
        int width = Sprite.textWidth;
        int height = Sprite.textHeight;
        int fullWidth = width + 8;
        int fullHeight = height + 10;
        int bx = x - ( fullWidth >> 1 );
        int by = y - ( fullHeight >> 1 );
        gfx.setColor( 0 );
        gfx.fillRect( bx, by, fullWidth, fullHeight );
    }

    // combo counter sliding in from the right edge
    private static void drawLives(Graphics g)
    {
        // While a combo above 1 is active the counter slides in 25 pixels per frame from 416 to
        // 316, four frames, and comboHold is set to 6. Once it ends the counter shows on odd
        // frames until comboHold runs out, then moves off screen and the combo is cleared.
        if ( Actor.focus.comboActive && Actor.focus.combo > 1 )
        {
            if ( comboBarX > 316 )
                comboBarX -= 25;
            if ( comboBarX <= 316 )
            {
                comboBarX = 316;
                comboHold = 6;
            }
        }
        else
        {
            if ( comboHold > 0 && --comboHold <= 0 )
            {
                comboBarX = 416;
                Actor.focus.combo = 0;
            }
            if ( frameCounter % 2 == 0 || comboHold <= 0 )
                return;
        }
        int x = comboBarX;
        int combo = Actor.focus.combo;
        // Two digits are drawn right to left 12 pixels apart and counts above 99 show 99; digit d
        // uses icon 7 + d.
        if ( combo >= 10 )
        {
            if ( combo > 99 )
                combo = 99;
            hudIcons.draw( g, 7 + combo % 10, x, 24, 0, 0, 0 );
            x -= 12;
            hudIcons.draw( g, 7 + combo / 10, x, 24, 0, 0, 0 );
        }
        else
        {
            hudIcons.draw( g, 7 + combo, x, 24, 0, 0, 0 );
        }
        // Label icon drawn left of the digits.
        hudIcons.draw( g, 6, x, 24, 0, 0, 0 );
    }

    public static Random rng = new Random();

    private static void seedRng()
    {
        rng.setSeed( System.currentTimeMillis() );
    }

    public static int randomRange(int minVal, int maxVal)
    {
        // Inclusive on both ends: randomRange(3, 5) takes a non-negative value modulo 3 and adds
        // 3.
        int r = Math.abs( rng.nextInt() ) % ( maxVal - minVal + 1 ) + minVal;
        return r;
    }

    private static void loadSinCos() throws Exception
    {
        // Reads 33 + 65 + 65 shorts in declaration order; called while /c is open.
        for ( int i = 0; i < 33; i++ )
            sinTable[ i ] = readShort();
        for ( int i = 0; i < 65; i++ )
            sinTable2[ i ] = readShort();
        for ( int i = 0; i < 65; i++ )
            cosTable[ i ] = readShort();
    }

    // angle in 0..255 for the vector (lookupX, lookupY)
    public static int atan2Approx(int lookupX, int lookupY)
    {
        // Angles run 0..255 per turn, 64 being a quarter, as the mirroring below shows. The
        // smaller coordinate over the larger, times 4096, is looked up in the first-octant table,
        // the second octant uses 64 minus it, and the signs place it in its quadrant. (0, 0)
        // returns 0.
        int angle = 0;
        if ( lookupX != 0 || lookupY != 0 )
        {
            int temp = lookupX >= 0 ? lookupX : -lookupX;
            int absY = lookupY >= 0 ? lookupY : -lookupY;
            if ( temp >= absY )
                angle = log2Approx( ( absY << 12 ) / temp );
            else
                angle = 64 - log2Approx( ( temp << 12 ) / absY );
            // Negative x mirrors around 128: with x < 0 and y >= 0 an octant angle of 10 becomes
            // 118.
            if ( lookupX < 0 )
                angle = lookupY >= 0 ? 128 - angle : 128 + angle;
            else
                angle = lookupY >= 0 ? angle : 256 - angle;
            if ( angle < 0 )
                angle = 0;
            else if ( angle > 255 )
                angle = 255;
        }
        return angle;
    }

    // binary search for the closest entry of the arctangent table
    private static int log2Approx(int val)
    {
        // Binary search over the 33 ascending sinTable entries in five halvings, then returns
        // whichever bracketing index holds the value nearer to val.
        int lo = 0;
        int hi = 32;
        int mid = 16;
        int delta = 16;
        while ( delta > 0 )
        {
            delta >>= 1;
            if ( sinTable[ mid ] > val )
            {
                hi = mid;
                mid -= delta;
            }
            else
            {
                lo = mid;
                mid += delta;
            }
        }
        return sinTable[ hi ] - val < val - sinTable[ lo ] ? hi : lo;
    }

    public static int cosScale(int radius, int angle)
    {
        // Returns radius times the cosine of angle in 256ths of a turn: the angle is folded into
        // 0..64 to index cosTable and negated for the left half. Angle 100 folds to 28 and is
        // negated; angle 200 folds to 56 and stays positive.
        int mag = angle;
        if ( angle >= 128 )
            mag = 256 - mag;
        if ( mag > 64 )
            mag = 128 - mag;
        int cosVal = radius * cosTable[ mag ] >> 12;
        if ( angle > 64 && angle < 192 )
            cosVal = -cosVal;
        return cosVal;
    }

    public static int sinScale(int radius, int angle)
    {
        // Same folding with sinTable2; negated only above 128, so angle 160 folds to 32 and comes
        // out negative.
        int mag = angle;
        if ( angle >= 128 )
            mag = 256 - mag;
        if ( mag > 64 )
            mag = 128 - mag;
        int sinVal = radius * sinTable2[ mag ] >> 12;
        if ( angle > 128 )
            sinVal = -sinVal;
        return sinVal;
    }

    private static short readShortAt(byte[] data, int offset)
    {
        // Big-endian, high byte first, matching writeShortAt and DataInputStream.
        return ( short ) ( ( data[ offset ] & 0xff ) << 8 | data[ offset + 1 ] & 0xff );
    }

    private static void writeShortAt(byte[] data, int offset, short value)
    {
        data[ offset + 1 ] = ( byte ) ( value & 0xff );
        data[ offset ] = ( byte ) ( value >> 8 & 0xff );
    }

    /**
     * Resets all 14 slots to defaults. keepUnlocks true keeps best scores and the bonus flag;
     * unlocks, item counts and difficulty are reset either way.
     */
    private static final void resetRecords(boolean keepUnlocks)
    {
        unlockedLevels = 0;
        for ( int i = 0; i < 14; i++ )
        {
            levelFuel[ i ] = 30;
            levelHeat[ i ] = 20;
            if ( !keepUnlocks )
                levelScore[ i ] = 0;
            levelItemsA[ i ] = 0;
            levelItemsC[ i ] = 0;
        }
        difficulty = 0;
        if ( !keepUnlocks )
            bonusUnlocked = false;
    }

    private static final void packRecords(byte buf[])
    {
        // Writes the 144-byte record: unlockedLevels (1), fuel (28), heat (28), difficulty (1),
        // scores (28), savedLevel (1), itemsA (28), itemsC (28), bonus flag (1). unpackRecords
        // reads the same order, and a savedLevel of -1 comes back through the signed byte.
        int i = 0;
        buf[ i++ ] = ( byte ) unlockedLevels;
        for ( int j = 0; j < 14; j++ )
        {
            writeShortAt( buf, i, levelFuel[ j ] );
            i += 2;
        }
        for ( int j = 0; j < 14; j++ )
        {
            writeShortAt( buf, i, levelHeat[ j ] );
            i += 2;
        }
        buf[ i++ ] = ( byte ) difficulty;

        for ( int j = 0; j < 14; j++ )
        {
            writeShortAt( buf, i, levelScore[ j ] );
            i += 2;
        }

        buf[ i++ ] = ( byte ) savedLevel;
        for ( int j = 0; j < 14; j++ )
        {
            writeShortAt( buf, i, levelItemsA[ j ] );
            i += 2;
        }
        for ( int j = 0; j < 14; j++ )
        {
            writeShortAt( buf, i, levelItemsC[ j ] );
            i += 2;
        }
        buf[ i ] = ( byte ) ( bonusUnlocked ? 1 : 0 );
    }

    private static final void unpackRecords(byte buf[])
    {
        // Single bytes come back signed, so stored values must stay within -128..127.
        int i = 0;
        unlockedLevels = buf[ i++ ];

        for ( int j = 0; j < 14; j++ )
        {
            levelFuel[ j ] = readShortAt( buf, i );
            i += 2;
        }
        for ( int j = 0; j < 14; j++ )
        {
            levelHeat[ j ] = readShortAt( buf, i );
            i += 2;
        }
        difficulty = buf[ i++ ];
        for ( int j = 0; j < 14; j++ )
        {
            levelScore[ j ] = readShortAt( buf, i );
            i += 2;
        }
        savedLevel = buf[ i++ ];
        for ( int j = 0; j < 14; j++ )
        {
            levelItemsA[ j ] = readShortAt( buf, i );
            i += 2;
        }

        for ( int j = 0; j < 14; j++ )
        {
            levelItemsC[ j ] = readShortAt( buf, i );
            i += 2;
        }
        bonusUnlocked = buf[ i ] == 1;
    }

    private static void saveRecords(boolean write)
    {
        // With write true stores the fields as record 1, with false loads record 1 into them. An
        // empty store gets the record created either way, from defaults on a load and from the
        // current fields on a write. Errors are ignored and the store is closed in finally.
        RecordStore recordStore = null;
        byte buf[] = new byte[ 144 ];
        try
        {
            recordStore = RecordStore.openRecordStore( "bw_save_mul", true );
            if ( recordStore.getNumRecords() <= 0 )
            {
                if ( !write )
                {
                    resetRecords( false );
                }
                packRecords( buf );
                recordStore.addRecord( buf, 0, 144 );
            }
            else
            {
                if ( write )
                {
                    packRecords( buf );
                    recordStore.setRecord( 1, buf, 0, 144 );
                }
                else
                {
                    recordStore.getRecord( 1, buf, 0 );
                    unpackRecords( buf );
                }
            }
        }
        catch ( Exception _e )
        {
        }
        finally
        {
            if ( recordStore != null )
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch ( Exception _e )
                {
                }
            }
        }
    }

    public static void setSoundVolume(int volume)
    {
        volumeBuf[ 0 ] = ( short ) volume;
        for ( int i = 0; i < Actor.actorCount; i++ )
        {
            if ( Actor.actors[ i ] != null )
                Actor.actors[ i ].applyVolume();
        }
        volumeChanged = true;
    }

    private void resetWorld()
    {
        // Reloads every actor after clearing camera limits, actor references and pairs; returns at
        // once unless volumeChanged is set.
        if ( !volumeChanged )
            return;
        setCameraBound( -1, -1,  0 );
        setCameraBound( -1, -1,  1 );
        setCameraBound( -1, -1,  2 );
        setCameraBound( -1, -1,  3 );
        Actor.releaseRefs();
        clearPairs();
        for ( int i = 0; i < Actor.actorCount; i++ )
        {
            if ( Actor.actors[ i ] != null )
                Actor.actors[ i ].reload();
        }
        getGarbage();
    }

    private static void updateKeyState()
    {
        // A bit in keysHeld but not in last frame's keysDown counts as pressed, the reverse as
        // released; keysHeld then becomes the new keysDown.
        keysPressed = ~keysDown & keysHeld;
        keysReleased = keysDown & ~keysHeld;
        keysDown = keysHeld;
    }

    private static void clearKeyLatch()
    {
        // keyReleased defers the release of a key no frame has seen yet; clearing it after the
        // frame lets a quick tap count as one press.
        if ( keysUp != 0 )
            keysHeld &= ~keysUp;
        keysUp = 0;
    }

    public static void clearKeys()
    {
        // Clears held state; edges already computed for this frame remain.
        keysDown = 0;
        keysHeld = 0;
    }

    public static boolean isHeld( int flag )
    {
        if ( ( keysDown & flag ) != 0 )
            return true;
        return false;
    }

    private static boolean isAnyKey()
    {
        if ( keysPressed != 0 )
            return true;
        return false;
    }

    public static boolean isPressed( int keys )
    {
        if ( ( keysPressed & keys ) != 0 )
            return true;
        return false;
    }

    public static boolean isReleased( int keys )
    {
        if ( ( keysReleased & keys ) != 0 )
            return true;
        return false;
    }

    public final void keyPressed(int keyCode)
    {
        // The bit goes to keysHeld for the next frame and to keyFlags for combo matching.
        int keyBit = mapKeyCode( keyCode );
        keysHeld |= keyBit;
        keyFlags |= keyBit;
    }

    public final void keyReleased(int keyCode)
    {
        // If a frame has already seen the key held the release takes effect now; otherwise it
        // waits in keysUp so the next frame still sees a press.
        int keyBit = mapKeyCode( keyCode );
        if ( ( keysDown & keyBit ) != 0 )
        {
            keysHeld &= ~keyBit;
            return;
        }
        keysUp |= keyBit;
    }

    // 65 = up, 4098 = down, 65536 = left soft key, 131072 = right soft key, 328192 = select
    private static int mapKeyCode(int keyCode)
    {
        // Unlisted key codes give 0 and match no test.
        switch ( keyCode )
        {
        case -7:
            return 131072;
        case -6:
            return 65536;
        case -5:
            return 262144;
        case -4:
            return 8;
        case -3:
            return 4;
        case -2:
            return 2;
        case -1:
            return 1;
        case 98:
            return 4096;
        case 102:
            return 256;
        case 103:
            return 512;
        case 104:
            return 1024;
        case 106:
            return 32768;
        case 109:
            return 16;
        case 110:
            return 8192;
        case 114:
            return 32;
        case 116:
            return 64;
        case 117:
            return 16384;
        case 118:
            return 2048;
        case 121:
            return 128;
        default:
            return 0;
        }
    }

    private static void setDataStream(DataInputStream ds) throws Exception
    {
        // Closes the current stream and clears chunkOffsets before switching, so a file's chunk
        // table has to be read after opening it and copied if it is needed after closing. null
        // only closes.
        if ( dataStream != null )
        {
            chunkOffsets = ( int[] ) null;
            dataStream.close();
        }
        dataStream = ds;
        getGarbage();
    }

    private static void readChunkTable()
    throws Exception
    {
        // Reads a short count and that many int end offsets: count 3 with 100, 250, 400 gives
        // chunks of 100, 150 and 150 bytes right after the table.
        chunkIndex = 0;
        levelTotal = readShort();
        chunkOffsets = new int[ levelTotal + 1 ];
        chunkOffsets[ 0 ] = 0;
        for ( int idx = 1; idx < levelTotal + 1; idx++ )
            chunkOffsets[ idx ] = readInt();
    }

    private static void skipBytes(long amount) throws Exception
    {
        // Reads and discards one byte at a time.
        long r = amount;
        while ( r-- > 0L )
            dataStream.readByte();
    }

    public static byte readByte()
    throws Exception
    {
        return dataStream.readByte();
    }

    public static void readFully(byte[] dest)
    throws Exception
    {
        dataStream.readFully( dest );
    }

    public static short readShort()
    throws Exception
    {
        return dataStream.readShort();
    }

    private static int readUShort()
    throws Exception
    {
        return dataStream.readUnsignedShort();
    }

    private static int readInt()
    throws Exception
    {
        return dataStream.readInt();
    }

    private static long readLong()
    throws Exception
    {
        return dataStream.readLong();
    }

    private static void loadPalettes()
    throws Exception
    {
        // Reads all eight text sets to fill menuTexts with title, name and soft key labels, then
        // reloads texts for the current set and patches the version text. The loop ends on textSet
        // 0, so only a current set other than 0 needs the second read.
        menuTexts = new String[ 8 ][];
        int prevTextSet = textSet;
        int set = 8;
        for ( int i = set - 1; i >= 0; i-- )
        {
            if ( menuTexts[ i ] == null )
            {
                menuTexts[ i ] = new String[ 4 ];
                textSet = i;
                texts = readTextSet( 0 );
                menuTexts[ i ][ 0 ] = texts[ 0 ];
                menuTexts[ i ][ 1 ] = texts[ 1 ];
                menuTexts[ i ][ 2 ] = texts[ 27 ];
                menuTexts[ i ][ 3 ] = texts[ 28 ];
            }
        }
        if ( textSet != prevTextSet )
        {
            textSet = prevTextSet;
            texts = readTextSet( 0 );
        }
        patchVersionText();
    }

    private static String[] readTextSet(int offset)
    {
        // Reads block offset of set textSet from /t, which nests two chunk tables: the outer picks
        // the set, the inner the block. A block is a short count followed by UTF strings. Returns
        // null if anything fails.
        String strings[] = null;
        try
        {
            setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/t" ) ) );
            readChunkTable();
            skipBytes( chunkOffsets[ textSet ] );
            // The inner table starts where the set's chunk begins, so its offsets count from
            // there.
            readChunkTable();
            skipBytes( chunkOffsets[ offset ] );
            int textCount;
            strings = new String[ textCount = readShort() ];
            for ( int i = 0; i < textCount; i++ )
                strings[ i ] = dataStream.readUTF();
            setDataStream( ( DataInputStream ) null );
        }
        catch ( Exception _e )
        {
        }
        return strings;
    }

    private static void patchVersionText()
    {
        // Replaces XXXX in texts[37] with the MIDlet-Version property (1.0.0 if reading it
        // throws), then |AAAA with AppConfig.buildTag or nothing.
        String versionStr;
        try
        {
            versionStr = ( (MIDlet) GloftBEOW.midlet ).getAppProperty( "MIDlet-Version" );
        }
        catch ( Exception _e )
        {
            versionStr = "1.0.0";
        }
        String txt = texts[ 37 ];
        int idx;
        if ( ( idx = txt.indexOf( "XXXX" ) ) >= 0 )
        {
            txt = txt.substring( 0, idx ) + versionStr + txt.substring( idx + 4 );
            texts[ 37 ] = txt;
        }
        try
        {
            if ( ( idx = txt.indexOf( "|AAAA" ) ) >= 0 )
            {
                String tag = AppConfig.buildTag != null ? AppConfig.buildTag : "";
                texts[ 37 ] = txt.substring( 0, idx ) + tag + txt.substring( idx + 5 );
            }
        }
        catch ( Exception _e )
        {
        }
    }

    // side 0..3 selects the left, right, top or bottom camera limit; -1 means the map edge
    public static void setCameraBound( int x, int y, int side )
    {
        // Right and bottom limits are given as world edges and stored as top-left limits:
        // setCameraBound(800, -1, 1) gives maxX 480; -1 uses the size of layer 2.
        if ( side == 0 )
        {
            minX = x == -1 ? 0 : x;
        }
        else if ( side == 1 )
        {
            maxX = x == -1 ? mapWidth[ 2 ] : x - 320;
        }
        else if ( side == 2 )
        {
            minY = y == -1 ? 0 : y;
        }
        else if ( side == 3 )
            maxY = y == -1 ? mapHeight[ 2 ] : y - 240;
    }

    public final void setView(int viewedCamX, int viewedCamY)
    {
        viewX = viewedCamX;
        viewY = viewedCamY;
    }

    public final void updateCamera(boolean force)
    {
        // Aims the top-left at viewX, viewY minus half the screen, clamps to the bounds, adds
        // Scoring's bias and clamps to layer 2. force true moves toward it at most 30 pixels along
        // the larger axis, the other scaled to keep direction, then eases by 3/4 of that step or
        // 1/scrollDamping. force false jumps and re-centres viewX, viewY. The background phase and
        // viewRect then follow.
        prevCamX = camX;
        prevCamY = camY;
        int y;
        int x;
        if ( ( x = viewX - SCREEN_W/2 ) < minX )
            x = minX;
        if ( x > maxX )
            x = maxX;
        x += Scoring.camBiasX;
        if ( x < 0 )
            x = 0;
        if ( x >= mapWidth[ 2 ] - SCREEN_W )
            x = mapWidth[ 2 ] - SCREEN_W - 1;
        if ( ( y = viewY - SCREEN_H/2 ) < minY )
            y = minY;
        if ( y > maxY )
            y = maxY;
        y += Scoring.camBiasY;
        if ( y < 0 )
            y = 0;
        if ( y >= mapHeight[ 2 ] - SCREEN_H )
            y = mapHeight[ 2 ] - SCREEN_H - 1;
        if ( force )
        {
            // limit the camera movement to 30 pixels per frame along the major axis
            int dx;
            if ( ( dx = x - camX ) < 0 ) dx = -dx;
            int dy;
            if ( ( dy = y - camY ) < 0 ) dy = -dy;
            if ( dx > dy )
            {
                if ( dx > 30 )
                {
                    // From camX, camY 0, 0 toward 100, 20 the 8.8 ratio is 51, the step 30, 5, and
                    // easing moves the camera by 22, 3.
                    int ratio = ( y - camY << 8 ) / ( x - camX );
                    x = x - camX > 0 ? camX + 30 : camX - 30;
                    y = camY + ( ( x - camX ) * ratio >> 8 );
                }
            }
            else if ( dx < dy )
            {
                if ( dy > 30 )
                {
                    int quot = ( x - camX << 8 ) / ( y - camY );
                    y = y - camY > 0 ? camY + 30 : camY - 30;
                    x = camX + ( ( y - camY ) * quot >> 8 );
                }
            }
            if ( scrollDamping != 0 )
            {
                camX += ( x - camX ) / scrollDamping;
                camY += ( y - camY ) / scrollDamping;
            }
            else
            {
                camX += ( x - camX ) * 3 / 4;
                // While the focus is in one of these states the camera does not follow upward;
                // downward moves still apply.
                if ( y - camY < 0 && Actor.focus != null
                     && ( Actor.focus.state == 6
                          || Actor.focus.state == 8
                          || Actor.focus.state == 9
                          || Actor.focus.state == 10
                          || Actor.focus.state == 122
                          || Actor.focus.state == 123 ) )
                    camY += 0;
                else
                    camY += ( y - camY ) * 3 / 4;
            }
        }
        else
        {
            camX = x;
            camY = y;
            viewX = x + SCREEN_W/2;
            viewY = y + SCREEN_H/2;
        }
        // bgOffset keeps the previous phase before bgPhase is recomputed at one sixth of camX.
        bgOffset = bgPhase == 0 ? camX : bgPhase;
        bgPhase = camX / 6;
        bgPhaseY = 0;
        viewRect[0] = ( short ) camX;
        viewRect[1] = ( short ) camY;
        viewRect[2] = ( short ) ( camX + 320 );
        viewRect[3] = ( short ) ( camY + 240 );
    }

    private static void releaseMapData()
    {
        tileCols = null;
        tileRowsCount = null;
        mapWidth = null;
        mapHeight = null;
        tileData = (byte[][]) null;
        spriteIds = null;
        if ( spriteTable != null )
        {
            for ( int i = 0; i < spriteTable.length; i++ )
            {
                if ( spriteTable[ i ] != null )
                {
                    spriteTable[ i ].dispose();
                    spriteTable[ i ] = null;
                    getGarbage();
                }
            }
            spriteTable = null;
            getGarbage();
        }
        getGarbage();
    }

    private static void createMapImage()
    {
        // 360 by 288 holds 15 by 12 tiles, exactly the range updateDirty keeps for a 320 by 240
        // view (columns min..min+14, rows min..min+11), so the cache wraps without overwriting
        // visible tiles.
        MAP_PIX_V = 288;
        MAP_PIX_H = 360;
        mapImage = Image.createImage( MAP_PIX_H, MAP_PIX_V );
        mapGfx = mapImage.getGraphics();
    }

    // redraws the tiles of the wrapped background cache that scrolled into view
    private void updateDirty(int startX, int startY, boolean wrap)
    {
        // Keeps mapImage filled with the background tiles around startX, startY. With wrap true
        // the whole range is painted; otherwise only the columns and rows that entered it since
        // the last call. Scrolling right one tile, from column 5 to 6, paints only column 20, the
        // new tileXMax.
        int tileXMin = startX / 24;
        int tileXMax = tileXMin + 13 + 1;
        int tileYMin = startY / 24;
        int tileYMax = tileYMin + 10 + 1;
        if ( wrap )
        {
            fillDirty( tileXMin, tileYMin, tileXMax, tileYMax );
            dirtyX0 = tileXMin;
            dirtyY0 = tileYMin;
            dirtyX1 = tileXMax;
            dirtyY1 = tileYMax;
            redrawAll = false;
        }
        if ( dirtyX0 != tileXMin )
        {
            int fromCol;
            int toCol;
            if ( dirtyX0 < tileXMin )
            {
                fromCol = dirtyX1 + 1;
                toCol = tileXMax;
            }
            else
            {
                fromCol = tileXMin;
                toCol = dirtyX0 - 1;
            }
            fillDirty( fromCol, tileYMin, toCol, tileYMax );
            dirtyX0 = tileXMin;
            dirtyX1 = tileXMax;
        }
        if ( dirtyY0 != tileYMin || dirtyY1 != tileYMax )
        {
            int fromRow;
            int toRow;
            if ( dirtyY0 < tileYMin )
            {
                fromRow = dirtyY1 + 1;
                toRow = tileYMax;
            }
            else
            {
                fromRow = tileYMin;
                toRow = dirtyY0 - 1;
            }
            fillDirty( tileXMin, fromRow, tileXMax, toRow );
            dirtyY0 = tileYMin;
            dirtyY1 = tileYMax;
        }
    }

    private void drawMap(Graphics g, int locX, int locY)
    {
        // Copies the visible 320 by 240 part of the wrapped cache in up to four pieces, split
        // where the view crosses the cache's right or bottom edge. At locX 300 the right edge
        // wraps to 260, so 60 columns come from x 300 and 260 from x 0.
        if ( !ready )
        {
            g.setColor( 0 );
            g.setClip( 0, 0, 320, 240 );
            g.fillRect( 0, 0, 320, 240 );
            return;
        }
        int colOffset = locX % MAP_PIX_H;
        int rowOffset = locY % MAP_PIX_V;
        int rightX    = ( locX + 320 ) % MAP_PIX_H;
        int bottomY   = ( locY + 240 ) % MAP_PIX_V;
        if ( rightX > colOffset )
        {
            if ( bottomY > rowOffset )
            {
                drawMapCell( g, colOffset, rowOffset, 320, 240, 0, 0 );
            }
            else
            {
                drawMapCell( g, colOffset, rowOffset, 320, 240 - bottomY, 0, 0 );
                drawMapCell( g, colOffset, 0, 320, bottomY, 0, 240 - bottomY );
            }
        }
        else if ( bottomY > rowOffset )
        {
            drawMapCell( g, colOffset, rowOffset, 320 - rightX, 240, 0, 0 );
            drawMapCell( g, 0, rowOffset, rightX, 240, 320 - rightX, 0 );
        }
        else
        {
            drawMapCell( g, colOffset, rowOffset, 320 - rightX, 240 - bottomY, 0, 0 );
            drawMapCell( g, colOffset, 0, 320 - rightX, bottomY, 0, 240 - bottomY );
            drawMapCell( g, 0, rowOffset, rightX, 240 - bottomY, 320 - rightX, 0 );
            drawMapCell( g, 0, 0, rightX, bottomY, 320 - rightX, 240 - bottomY );
        }
    }

    private static void fillDirty(int leftCol, int topRow, int rightCol, int bottomRow)
    {
        // Paints an inclusive tile range of layer 0 into mapImage, wrapping the tile index over
        // the layer's size so the background repeats, and the image position at 360 by 288.
        // Negative starts are clamped to 0.
        if ( leftCol < 0 )
            leftCol = 0;
        if ( topRow < 0 )
            topRow = 0;
        int yOff = topRow * 24 % MAP_PIX_V;
        for ( int j = topRow; j <= bottomRow; j++ )
        {
            int xOff = leftCol * 24 % MAP_PIX_H;
            for ( int col = leftCol; col <= rightCol; col++ )
            {
                int tileIdx;
                for ( int layer = 0; layer < 1; layer++ )
                {
                    tileIdx = ( layer != 0 ) ? tileCols[ layer ] * j + col : tileCols[ layer ] * ( j % tileRowsCount[ layer ] ) + col % tileCols[ layer ];
                    drawTile( mapGfx, layer, tileIdx, xOff, yOff );
                }
                xOff += 24;
                if ( xOff >= MAP_PIX_H )
                    xOff -= MAP_PIX_H;
            }
            yOff += 24;
            if ( yOff >= MAP_PIX_V )
                yOff -= MAP_PIX_V;
        }
    }

    private static void drawMapTiles(Graphics g, int cameraX, int cameraY, int layer)
    {
        // Draws the tiles of a layer that touch the view straight to the screen, clamped to the
        // map, at positions relative to cameraX, cameraY.
        int startCol = cameraX / 24;
        int endCol   = ( cameraX + SCREEN_W + 24 - 1 ) / 24;
        int startRow = cameraY / 24;
        int endRow   = ( cameraY + SCREEN_H + 24 - 1 ) / 24;
        if ( startCol < 0 )
            startCol = 0;
        if ( startRow < 0 )
            startRow = 0;
        if ( endCol >= tileCols[ layer ] )
            endCol = tileCols[ layer ] - 1;
        if ( endRow >= tileRowsCount[ layer ] )
            endRow = tileRowsCount[ layer ] - 1;
        int totalWidth  = ( endCol - startCol + 1 ) * 24;
        int totalHeight = ( endRow - startRow + 1 ) * 24;
        int yOff = startRow * 24 - cameraY;
        int xOff = startCol * 24 - cameraX;
        g.setClip( 0, 0, 320, 240 );
        for ( int row = startRow; row <= endRow; row++ )
        {
            int drawX = xOff;
            for ( int col = startCol; col <= endCol; col++ )
            {
                drawTile( g, layer, tileCols[ layer ] * row + col, drawX, yOff + 0 );
                drawX += 24;
                if ( drawX >= totalWidth )
                    drawX -= totalWidth;
            }
            yOff += 24;
            if ( yOff >= totalHeight )
                yOff -= totalHeight;
        }
    }

    // copies a region of the background cache image to the screen
    private static void drawMapCell(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY)
    {
        // Clips to the destination and draws the whole cache offset so that srcX, srcY lands on
        // dstX, dstY; anchor 20 is TOP | LEFT.
        g.setClip( dstX, dstY, width, height );
        g.drawImage( mapImage, dstX - srcX, dstY - srcY, 20 );
    }

    private static void drawTile(Graphics g, int layer, int index, int xPos, int yPos)
    {
        // A byte of -1 is an empty tile; otherwise the low 7 bits pick the frame and bit 7 mirrors
        // it, so 0x85 is frame 5 mirrored.
        int pckTileId = tileData[ layer ][ index ];
        if ( pckTileId == -1 )
            return;
        pckTileId &= 0xff;
        int mirror = 0;
        // the high bit marks a mirrored tile
        if ( ( pckTileId & 0x80 ) != 0 )
            mirror = 1;
        spriteTable[ layer ].draw( g, pckTileId & 0x7f, xPos, yPos, mirror );
    }

    public static int findTileRow(int tileVal)
    {
        // Returns the first script row listing actor index tileVal, or -1.
        for ( int i = 0; i < tileRowTotal; i++ )
        {
            for ( int j = 0; j < tileRowLens[ i ]; j++ )
            {
                if ( tileRows[ i ][ j ] == tileVal )
                    return i;
            }
        }
        return -1;
    }

    public static void applyTile()
    {
        Actor.addRow( tileRows[ focusIndex ], tileRowLens[ focusIndex ] );
    }

    public static void clearTile()
    {
        // Ends the running script: removes its row from the actors, clears the focus fields and
        // steps all actors once.
        if ( focusIndex >= 0 )
        {
            Actor.removeRow( tileRows[ focusIndex ], tileRowLens[ focusIndex ] );
            focusTimer = -1;
            focusIndex = -1;
            focusActor = null;
            Actor.stepAll();
        }
    }

    // runs the current script to its end at once
    private void skipScript()
    {
        // Finishes every actor of the running script and advances until focusActor is null, then
        // snaps the camera and repaints the cache in full unless the script actor was in state 7.
        // Keys are cleared so the skipping press does not carry over.
        try
        {
            boolean redraw = focusActor.state != 7;
            while ( focusActor != null )
            {
                if ( focusTimer >= 0 )
                {
                    int length = tileRows[ focusIndex ].length;
                    for ( int i = 0; i < length; i++ )
                        Actor.actors[ tileRows[ focusIndex ][ i ] ].finishScript();
                }
                advanceScript();
            }
            updateCamera( false );
            updateDirty( bgPhase, bgPhaseY, redraw );
            clearKeys();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private static void advanceScript()
    {
        // Counts the running script's frames and ends it once focusTimer reaches the row length in
        // tileRowIds; keys are cleared then unless the script actor is in state 7.
        if ( focusIndex >= 0 )
        {
            focusTimer++;
            if ( focusTimer >= tileRowIds[ focusIndex ] )
            {
                if ( focusActor.state != 7 )
                    clearKeys();
                clearTile();
            }
        }
    }

    public static boolean contains(int value, int[] values)
    {
        for ( int i = 0; i < values.length; i++ )
        {
            if ( value == values[ i ] )
                return true;
        }
        return false;
    }

    public static byte tileAt(int col, int row)
    {
        // Reads collision layer 2: rows outside the map give -1, which isBlockingTile treats as
        // blocking; columns outside give 12.
        int cols = tileCols[ 2 ];
        int rows = tileRowsCount[ 2 ];
        if ( col >= 0 && col < cols )
        {
            if ( row >= 0 && row < rows )
                return tileData[ 2 ][ cols * row + col ];
            return -1;
        }
        return 12;
    }

    public static byte tileAtPixel(int x, int y)
    {
        return tileAt( x / 24, y / 24 );
    }

    public static final boolean isBlockingTile(int tile)
    {
        // Blocking values are -1, 1, 2, 3, 4, 5, 6, 8, 10 and 11.
        return tile == -1 || tile == 2 || tile == 3 || tile == 1 || tile == 5 || tile == 8 || tile == 4 || tile == 6 || tile == 11
                || tile == 10;
    }

    public static final boolean isGroundTile(int tile)
    {
        return tile == 0 || tile == 1 || tile == 2 || tile == 3 || tile == 4 || tile == 8 || tile == 9;
    }

    public static final boolean isWalkableTile(int tile)
    {
        return tile == 0 || tile == 1 || tile == 2 || tile == 3 || tile == 4 || tile == 8 || tile == 9;
    }

    public static final boolean isWaterTile(int tile)
    {
        return tile == 2;
    }

    public static final int tileColor(int tile)
    {
        switch ( tile )
        {
        case 2:
            return 16777215;
        case 3:
            return 20;
        default:
            return 0;
        }
    }

    public static final boolean isLadderTile(int tile)
    {
        return tile == 1;
    }

    public static final boolean isClimbTile(int tile)
    {
        return tile == 1;
    }

    public static void addPair(Actor first, Actor second, boolean flag)
    {
        // Stores a segment in pairSlot if set, otherwise in the first free slot; with all four in
        // use it is dropped. pairDir is true when first has the larger y. pairSlot returns to -1.
        if ( pairSlot == -1 )
        {
            for ( int i = 0; i < 4; i++ )
            {
                if ( collisionPairs[ i ][ 0 ] == null )
                {
                    pairSlot = i;
                    break;
                }
            }
            if ( pairSlot == -1 )
                return;
        }
        collisionPairs[ pairSlot ][ 0 ] = first;
        collisionPairs[ pairSlot ][ 1 ] = second;
        pairDir[ pairSlot ] = first.posY > second.posY;
        pairFlag[ pairSlot ] = flag;
        pairSlot = -1;
    }

    public static void removePair(Actor actor)
    {
        // Frees the first slot holding the actor and keeps it in pairSlot for the next addPair.
        for ( int i = 0; i < 4; i++ )
        {
            if ( collisionPairs[ i ][ 0 ] == actor || collisionPairs[ i ][ 1 ] == actor )
            {
                pairSlot = i;
                collisionPairs[ i ][ 0 ] = null;
                collisionPairs[ i ][ 1 ] = null;
                return;
            }
        }
    }

    private static void clearPairs()
    {
        // Empties every slot and points pairSlot at 0 for the next addPair.
        pairSlot = 0;
        for ( int _idx = 0; _idx < 4; _idx++ )
        {
            collisionPairs[ _idx ][ 0 ] = null;
            collisionPairs[ _idx ][ 1 ] = null;
        }
    }

    // height of the line between the two actors of a pair at x, or y when not on it
    public static int pairHeightAt(int pair, int x, int y, int dy)
    {
        // Returns the segment's y at x, interpolated between its actors, when x lies between them
        // and y is within 30 pixels, unless y is on or above the line while not moving down. The
        // first actor is taken as the left end. Ends (0, 100) and (100, 50) give 80 at x 40, so y
        // 90 moving down by 2 returns 80.
        if ( pair != -1 && collisionPairs[ pair ][ 0 ] != null && collisionPairs[ pair ][ 1 ] != null )
        {
            int x0 = collisionPairs[ pair ][ 0 ].posX;
            int x1 = collisionPairs[ pair ][ 1 ].posX;
            if ( x <= x1 && x >= x0 )
            {
                int y0 = collisionPairs[ pair ][ 0 ].posY;
                int y1 = collisionPairs[ pair ][ 1 ].posY;
                int lineY = ( y1 - y0 ) * ( x - x0 ) / ( x1 - x0 ) + y0;
                if ( y <= lineY && dy <= 0 || Math.abs( y - lineY ) >= 30 )
                    return y;
                return lineY;
            }
            return y;
        }
        return y;
    }

    public static final boolean isOnPair(Actor actor)
    {
        // True when the actor is from 9 pixels above to 1 pixel below the segment at its x. A
        // focus actor further above can still count when flag 1 differs from pairDir and its next
        // position, from fixed-point position plus speed shifted by 8, lies more than 1 pixel
        // below the segment.
        int pair = actor.pairIndex;
        int px = actor.posX;
        int py = actor.posY;
        if ( pair != -1 && collisionPairs[ pair ][ 0 ] != null && collisionPairs[ pair ][ 1 ] != null )
        {
            int x0 = collisionPairs[ pair ][ 0 ].posX;
            int x1 = collisionPairs[ pair ][ 1 ].posX;
            if ( px <= x1 && px >= x0 )
            {
                int y0 = collisionPairs[ pair ][ 0 ].posY;
                int y1 = collisionPairs[ pair ][ 1 ].posY;
                int lineY = ( y1 - y0 ) * ( px - x0 ) / ( x1 - x0 ) + y0;
                if ( py - lineY > 1 )
                    return false;
                if ( py - lineY > -10 )
                    return true;
                if ( actor == Actor.focus && pairDir[ pair ] != actor.hasFlag( 1 ) )
                {
                    int nextY = ( y1 - y0 ) * ( ( actor.fixedX + actor.speedX >> 8 ) - x0 ) / ( x1 - x0 ) + y0;
                    if ( ( actor.fixedY + actor.speedY >> 8 ) - nextY > 1 )
                        return true;
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public static boolean findPair(Actor actor, int x, int y)
    {
        // Takes the first complete pair whose x span holds x and whose vertical extent, widened by
        // 30 pixels each way, holds y; stores its index in actor.pairIndex, or -1.
        for ( int i = 0; i < 4; i++ )
        {
            if ( collisionPairs[ i ][ 0 ] != null && collisionPairs[ i ][ 1 ] != null )
            {
                int x0 = collisionPairs[ i ][ 0 ].posX;
                int x1 = collisionPairs[ i ][ 1 ].posX;
                int y0 = collisionPairs[ i ][ 0 ].posY;
                int y1 = collisionPairs[ i ][ 1 ].posY;
                if ( x <= x1 && x >= x0 && y - ( y0 < y1 ? y1 : y0 ) <= 30 && ( y0 > y1 ? y1 : y0 ) - y <= 30 )
                {
                    actor.pairIndex = i;
                    return true;
                }
            }
        }
        actor.pairIndex = -1;
        return false;
    }

    private static void processCombos()
    {
        // Matches key sequences from comboTable, each row keeping its next position at index 0.
        // Keys gathered since the last call advance a row whose expected bit is among them; any
        // other row restarts at 1. A finished row acts by state: row 0 in the main menu unlocks
        // every level, row 5 in state 17 toggles cheatUnlocked, and elsewhere rows 1 to 4 win the
        // level, refill fuel and heat, give a shield or toggle cheatOn.
        if ( keyFlags == 0 )
            return;
        for ( int i = 0; i < comboTable.length; i++ )
        {
            int step = comboTable[ i ][ 0 ];
            // Row 4 holds only 32768, so one press takes its step from 1 to 2, its length, and
            // completes it.
            if ( ( keyFlags & comboTable[ i ][ step ] ) != 0 )
            {
                step++;
                if ( step == comboTable[ i ].length )
                {
                    if ( gameState == 3 )
                    {
                        if ( i == 0 )
                        {
                            unlockedLevels = levelCount;
                            saveRecords( true );
                            keyBuf = null;
                        }
                    }
                    else if ( gameState == 17 )
                    {
                        if ( i == 5 )
                            cheatUnlocked = !cheatUnlocked;
                    }
                    else
                    {
                        switch ( i )
                        {
                        case 1:
                            // Combo 1 goes straight to the win wipe with unloading already armed.
                            onLevelWon();
                            subState = 7;
                            shakeTimer = 0;
                            requestReset();
                            break;
                        case 2:
                            Actor.focus.fuel = Actor.focus.fuel_max;
                            Actor.focus.heat = Actor.focus.heat_max;
                            break;
                        case 3:
                            Actor.focus.shieldTime = 500;
                            break;
                        case 4:
                            if ( cheatUnlocked && gameState == 7 )
                            {
                                cheatOn = !cheatOn;
                                Actor.focus.resetMotion( 0, 0 );
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    step = 1;
                }
            }
            else
            {
                step = 1;
            }
            comboTable[ i ][ 0 ] = step;
        }
        keyFlags = 0;
    }

    // approximate length of the vector (dx, dy)
    public static int distance(int dx, int dy)
    {
        // Octagonal estimate, about the longer side plus 3/8 of the shorter: (30, 40) gives 70 -
        // 15 - 7 + 3 = 51 against an exact 50.
        int ax = dx >= 0 ? dx : -dx;
        int ay = dy >= 0 ? dy : -dy;
        int min = ax > ay ? ay : ax;
        return ax + ay - ( min >> 1 ) - ( min >> 2 ) + ( min >> 3 );
    }

    public static void setBar(Actor actor, int length)
    {
        // Attaches the boss bar to an actor whose fuel it shows, with length as the full value; on
        // difficulty 2 and above the starting segment value is halved.
        focusLen = length;
        barActor = actor;
        barAnim = 0;
        int div = 1;
        if ( difficulty >= 2 )
            div = 2;
        barValue = barTarget = focusLen / div;
    }

    public static void clearBar()
    {
        focusLen = 0;
        barActor = null;
    }

    private static void drawBar(Graphics g, int scaleDown)
    {
        // Draws the boss bar while its actor has fuel. It shows one segment of focusLen /
        // scaleDown at a time, colorRow counting segments from the last, each fill drawn over the
        // next row's colour. With focusLen 100 and scaleDown 2, fuel 70 shows 20 of 50 in row 0
        // and fuel 50 a full bar in row 1.
        if ( barActor != null && barActor.fuel > 0 )
        {
            int maxVal = focusLen / scaleDown;
            int hp = barActor.fuel < 0 ? 0 : barActor.fuel;
            int colorRow;
            if ( ( colorRow = colorRows - ( hp - 1 ) * scaleDown / focusLen - 1 ) < 0 )
                colorRow = 0;
            int heat = hp % maxVal;
            int subHeat = focusLen % maxVal;
            // When the remainder is no more than focusLen % maxVal and more fuel remains, the full
            // segment is shown: focusLen 100 with fuel 50 gives 50 instead of 0.
            if ( heat <= subHeat && hp > subHeat )
                heat = maxVal;
            // A changed value starts a white section from the old value, or from full when the
            // value rose, counted down by barAnim.
            if ( heat != barValue )
            {
                if ( barAnim == 0 )
                    barTarget = barValue;
                if ( barTarget < heat )
                    barTarget = maxVal;
                barAnim = 20;
            }
            hudIcons.draw( g, 18, 29, 220, 0, 0, 0 );
            hudIcons.draw( g, 18, 290, 220, 1, 0, 0 );
            g.setClip( 0, 0, 320, 240 );
            for ( int _idx = 0; _idx < 11; _idx++ )
            {
                if ( _idx < 3 )
                {
                    g.setColor( hudPalette[ _idx ] );
                    g.drawLine( 29, 220 + _idx, 290, 220 + _idx );
                }
                else if ( _idx > 7 )
                {
                    g.setColor( hudPalette[ _idx - 7 + 3 - 1 ] );
                    g.drawLine( 29, 220 + _idx, 290, 220 + _idx );
                }
            }

            for ( int _idx = 0; _idx < 11; _idx++ )
            {
                if ( _idx >= 3 && _idx <= 7 )
                {
                    g.setColor( barPalette[ colorRow + 1 ][ _idx - 3 ] );
                    g.drawLine( 29, 220 + _idx, 290, 220 + _idx );
                    g.setColor( barPalette[ colorRow ][ _idx - 3 ] );
                    g.drawLine( 29, 220 + _idx, 29 + 261 * heat / maxVal, 220 + _idx );
                    if ( barTarget != heat && frameCounter % 2 == 0 && barAnim > 0 )
                    {
                        barAnim--;
                        g.setColor( 0xffffff );
                        g.drawLine( 29 + 261 * heat / maxVal, 220 + _idx, 29 + 261 * barTarget / maxVal, 220 + _idx );
                    }
                }
            }
            barValue = heat;
        }
    }

    private static void drawSnow(Graphics g)
    {
        // drawWorld calls this on levels 2 and 10. The first call only places the 20 flakes; later
        // calls move them while snow is on and play runs, wrap them into a screen-sized window
        // around the camera so they stay in view, and draw each as a grey line.
        if ( !snowInit )
        {
            for ( int i = 0; i < 20; i++ )
            {
                snowX[ i ] = ( short ) ( i << 3 );
                snowY[ i ] = ( short ) ( rng.nextInt() % 100 * 240 / 100 + camY );
                snowSize[ i ] = ( byte ) ( 15 + rng.nextInt() % 6 );
                snowSpeed[ i ] = ( byte ) Math.abs( 3 + rng.nextInt() % 5 );
                snowKind[ i ] = ( byte ) ( rng.nextInt() % 6 );
            }
            snowInit = true;
        }
        else
        {
            g.setColor( 167, 167, 167 );
            if ( snowEnabled && gameState == 7 && snowTimer <= 1 )
                snowTimer = 20 + rng.nextInt() % 80;
            for ( int i = 0; i < 20; i++ )
            {
                if ( snowEnabled && gameState == 7 )
                {
                    if ( snowKind[ i ] == 0 )
                    {
                        snowY[ i ] += 5;
                        snowX[ i ] -= 3;
                    }
                    else
                    {
                        snowY[ i ] += 7;
                        snowX[ i ] -= 5;
                    }
                    // camY 100 with flake y 345 gives (345 - 100 + 240) % 240 + 100 = 105.
                    snowY[ i ] = ( short ) ( ( snowY[ i ] - camY + 240 ) % 240 + camY );
                    snowX[ i ] = ( short ) ( ( snowX[ i ] - camX + 320 ) % 320 + camX );
                    int val = rng.nextInt() % 10;
                    if ( val > 8 )
                        snowSpeed[ i ] += 1;
                    if ( val < 2 )
                        snowSpeed[ i ] -= 1;
                    if ( snowSpeed[ i ] < 0 )
                        snowSpeed[ i ] = 0;
                    if ( snowSpeed[ i ] > 5 )
                        snowSpeed[ i ] = 4;
                }
                if ( snowKind[ i ] == 0 )
                    g.drawLine( snowX[ i ] - camX, snowY[ i ] - camY, snowX[ i ] - camX - 2, snowY[ i ] - camY + 4 );
                else
                    g.drawLine( snowX[ i ] - camX, snowY[ i ] - camY, snowX[ i ] - camX - 6, snowY[ i ] - camY + 11 );
            }
        }
    }

    private static void loadSounds()
    {
        // Reads /sou: a chunk table, then all sound data in one buffer that is split into one
        // array per id; zero-length ids stay null. The offsets are kept in a local because closing
        // the stream clears chunkOffsets.
        try
        {
            setDataStream( new DataInputStream( "".getClass().getResourceAsStream( "/sou" ) ) );
            readChunkTable();
            sounds = new byte[ levelTotal ][];
            byte[] data = new byte[ chunkOffsets[ levelTotal ] ];
            int[] soundOffsets = chunkOffsets;
            readFully( data );
            setDataStream( ( DataInputStream ) null );
            getGarbage();
            for ( int i = 0; i < levelTotal; i++ )
            {
                int len = soundOffsets[ i + 1 ] - soundOffsets[ i ];
                if ( len > 0 )
                {
                    sounds[ i ] = new byte[ len ];
                    System.arraycopy( data, soundOffsets[ i ], sounds[ i ], 0, len );
                }
            }
            getGarbage();
            currentTrack = -1;
        }
        catch ( Exception _e )
        {
        }
    }

    private static void createSoundPlayer(int sndId)
    {
        // Id 0 is created as WAV and every higher id as MIDI, with GloftBEOW.playerListener
        // attached; on failure musicPlayer keeps whatever value it had.
        try
        {
            ByteArrayInputStream bais;
            if ( sndId < 1 )
            {
                bais = new ByteArrayInputStream( sounds[ sndId ] );
                musicPlayer = Manager.createPlayer( bais, "audio/wav" );
            }
            else
            {
                bais = new ByteArrayInputStream( sounds[ sndId ] );
                musicPlayer = Manager.createPlayer( bais, "audio/midi" );
            }
            musicPlayer.addPlayerListener( GloftBEOW.playerListener );
            bais.close();
        }
        catch ( Exception _e )
        {
        }
    }

    public static void playTrack(int sndId)
    {
        // Plays an id while sound is on. Id 0 is skipped while music plays; a different id from
        // the loaded one replaces the player, the same id calls start on it again. Media errors
        // are ignored.
        if ( !soundOn )
            return;
        if ( sndId < 0 )
            return;
        try
        {
            if ( sndId < 1 )
            {
                // a sound effect does not interrupt music that is playing
                int _fs = currentTrack;
                if ( _fs >= 1 )
                    _fs = 1;
                // Music ids fold to 1, so any playing music outranks the effect.
                if ( _fs > sndId && musicPlayer.getState() == Player.STARTED )
                    return;
            }

            if ( sndId != currentTrack )
            {
                stopTrack();
                closePlayer();
                createSoundPlayer( sndId );
            }
            musicPlayer.start();
            currentTrack = sndId;
        }
        catch ( Exception e )
        {
        }
    }

    private static void stopTrack()
    {
        // Stops and frees the player's resources and sets currentTrack to -1, so the next
        // playTrack of any id creates a new player.
        try
        {
            if ( musicPlayer == null ) return;
            if ( musicPlayer.getState() == Player.STARTED )
                musicPlayer.stop();
            if ( musicPlayer.getState() == Player.PREFETCHED )
                musicPlayer.deallocate();
            currentTrack = -1;
        }
        catch ( Exception e )
        {
        }
    }

    private static void closePlayer()
    {
        if ( musicPlayer != null )
        {
            try
            {
                musicPlayer.close();
                musicPlayer.deallocate();
            }
            catch ( Exception _e )
            {
            }
            musicPlayer = null;
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // The event strings are the PlayerListener constants, compared by reference; on end of
        // media or stop currentTrack is cleared, so the next playTrack creates a fresh player.
        try
        {
            if ( event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED )
            {
                currentTrack = -1;
            }
            return;
        }
        catch ( Exception e )
        {
        }
    }
}
