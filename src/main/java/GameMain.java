/*
 * Runs a game on a 128-pixel-square MIDP Canvas: a background thread repaints about every 100 ms,
 * and each paint call snapshots the keys, dispatches on gameState to one screen routine, then
 * applies deferred key releases. Start-up and level changes are split into step functions
 * (stepSplash, stepLoad, stepLevel and its helpers). Each advances its own counter by one small
 * piece per frame, so a progress screen can be drawn between pieces. All resource reading goes
 * through one shared DataInputStream, and its offset table recordOffsets is cleared whenever the
 * stream is replaced. Level progress and scores live in fourteen-slot arrays kept in a record
 * store. The rest covers the wrapping tile buffer, the camera, line pairs between actors,
 * multi-key sequences, fixed-point trigonometry and sound playback through the device Sound class.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameMain extends Canvas implements Runnable {

    /**
     * Current screen selector for paint; change it through setState so prevGameState, the cursor
     * and the sound side effects stay in step.
     */
    public static int gameState = 0;
    /**
     * Screen active before the last setState; dialogs in states 10, 17, 18 and 19 return to it
     * when dismissed with the right soft key.
     */
    public static int prevGameState = -1;

    /**
     * Phase within gameState 7: 1 play, 2 restart, 3 and 6 unload, 5 short run before state 9, 7
     * closing wipe, 8 score screen, 9 intro text. drawTally reuses it for its own steps 0 to 3.
     */
    public static int subState;

    public static TextFont uiFont;

    public static Graphics screenGraphics;

    /**
     * Shared velocity with several meanings. In scrollInput it is 8.8 fixed-point pixels per
     * frame, where 256 means one pixel. In drawLevelSelect it is whole pixels, and in drawCredits
     * a wipe edge. In drawTally it holds the string index currently flashing.
     */
    public static int scrollSpeed;
    /**
     * Zero-based index of the level being loaded or played; it also selects the /m resource, the
     * level bit mask and the per-level slider slots.
     */
    public static int selectedIndex;
    public static boolean exitRequested;
    public static boolean paused;

    /**
     * Indexed by record number in /ia and /ib. Slots below firstSprite stay loaded for the whole
     * run; the others are loaded per level by stepSpriteLoad and freed by stepUnload.
     */
    public static TextFont sprites[];

    public static byte dataBuffer[];
    public static int levelCount;
    public static int spriteCount;
    public static int firstSprite;

    /**
     * One long per level from /c. stepSpriteLoad tests bit n of it to decide whether sprite record
     * n is loaded for that level, so sprite indices must stay below 64.
     */
    public static long fileOffsets[];

    public static int frameTick;
    /**
     * Makes drawHud redraw the HUD background frame; drawHud clears it on every call, so each
     * setting causes exactly one redraw.
     */
    public static boolean screenDirty;

    /**
     * Step counter shared by stepSplash and stepLoad. startLoading resets it to 1 before each of
     * the two sequences, and state 26 does this between them.
     */
    public static int loadStep;
    public static int frameCounter;
    public static int stateTimer;

    public static Image splashImage;

    /**
     * Each counter drives one step function: stepUnload, stepMapLoad, stepLevel, stepSpriteLoad,
     * stepRecordLoad, stepTileLoad and stepLevelData. The matching request method sets it to 1 to
     * restart that sequence.
     */
    public static int loadSubStep;
    public static int levelSubStep;
    public static int levelStep;
    public static int spriteStep;
    public static int recordStep;
    public static int tileStep;
    public static int levelDataStep;

    /**
     * While true in state 7, drawWorld paints the play area white after the map and before the
     * actors.
     */
    public static boolean fadeActive;

    public static String scoreText;
    public static int tallyTimer;
    public static int resultIndex;

    /**
     * String index that the confirm dialog (state 10) shows. drawEnding also uses it to choose
     * what confirming does (5, 16, 22, 39 or 40).
     */
    public static int pendingAction = -1;

    /**
     * Menu entries are indices into strings, and the same numbers act as action ids in
     * handleAction. Entry 12 gets the sound state appended when drawn.
     */
    public static final byte menuOptionsSub[] = {
        28, 26
    };
    public static final byte menuGame[] = {
        13, 15, 14, 12, 9, 11
    };
    public static final byte menuMain[] = {
        6, 4, 7, 9, 10, 8, 11
    };
    public static final byte menuOptions[] = {
        12, 21
    };

    /**
     * Menu copy with one entry removed by filterBytes. It is kept while a menu stays open and
     * dropped by setState when leaving state 3 or 8, so the filter is rebuilt on the next visit.
     */
    public static byte filteredItems[];

    public static int cursor;
    public static int savedCursor;

    public static TextFont hud;
    public static int hudFrame;
    public static int hintTimer;
    public static Image hudImage;
    public static Graphics hudGraphics;
    public static int flashTimer;

    public static Random random = new Random();

    /**
     * Tables read from /c by loadSliders. atanLookup searches the 33-entry table. The two 65-entry
     * tables cover angles 0 to 64 of a 256-step circle, and results are scaled with a 12-bit
     * shift, so 4096 means one.
     */
    public static short sinTable[] = new short[33];
    public static short cosWaveTable[] = new short[65];
    public static short sinWaveTable[] = new short[65];

    /**
     * Number of unlocked levels. drawLevelPick cycles through 0 to sliderCount-1, and a zero count
     * removes menu entry 6 from the main menu.
     */
    public static int sliderCount;
    /**
     * Fourteen per-level slots, saved in this order by writeSave. Levels beyond index 13 have no
     * slot in these arrays or in the save layout.
     */
    public static short sliderValues[] = new short[14];
    public static short sliderMax[] = new short[14];
    public static short sliderBest[] = new short[14];
    public static short sliderScoreA[] = new short[14];
    public static short sliderScoreB[] = new short[14];

    public static short focusIndex[] = new short[1];
    public static boolean mapDirty = false;

    /**
     * Key bit masks from keyToMask. currentKeys is changed by the key callbacks, and heldKeys is
     * its snapshot for the frame. pressedKeys and releasedKeys are the edges since the previous
     * snapshot.
     */
    public static int heldKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    public static int currentKeys;
    /**
     * Releases of keys that no frame has yet seen held; clearReleased applies them at the end of
     * paint, so a quick tap still counts as pressed for one frame.
     */
    public static int pendingRelease;

    public static DataInputStream dataStream;
    public static int loadProgress;
    public static int loadIndex;
    public static int tableCount;
    /**
     * Cumulative record offsets of the current resource, tableCount+1 entries with entry 0 fixed
     * at 0; record i spans recordOffsets[i] up to recordOffsets[i+1].
     */
    public static int recordOffsets[];
    public static String strings[];
    public static String levelMessages[];

    /**
     * Top-left corner of the 128x104 play view in map pixels; updateCamera clamps it with the four
     * bounds below.
     */
    public static int viewX;
    public static int viewY;
    public static int minViewX;
    public static int maxViewX;
    public static int minViewY;
    public static int maxViewY;

    /**
     * The view as left, top, right and bottom in map pixels, refreshed at the end of every
     * updateCamera call.
     */
    public static short viewRect[] = new short[4];

    /**
     * Point the view is centred on, set through setCamera. These are the only instance fields, and
     * their defaults are the centre of the 128x104 view.
     */
    public int cameraX = 64;
    public int cameraY = 52;

    /**
     * When non-zero, smooth camera steps move 1/cameraDamping of the distance instead of three
     * quarters.
     */
    public static int cameraDamping = 0;
    public static boolean tilesReady;

    public static boolean recenterView;

    /**
     * Tile window already drawn into mapImage, inclusive on all sides; updateTiles compares it
     * with the new window so that only newly exposed columns and rows are drawn.
     */
    public static int tileLeft;
    public static int tileTop;
    public static int tileRight;
    public static int tileBottom;

    /**
     * The map buffer is 144x120 pixels, exactly the 18x15 tiles of one tile window, and is
     * addressed modulo these sizes so it never needs scrolling.
     */
    public static int wrapWidth;
    public static int wrapHeight;
    public static Image mapImage;
    public static Graphics mapGraphics;

    public static int layerCount;
    public static int tileWidths[];
    public static int tileHeights[];
    public static int mapWidthPx[];
    public static int mapHeightPx[];

    /**
     * One byte per tile per layer, row-major, with -1 meaning empty and the high bit marking a
     * mirrored tile. Layer 2 is read by tileAt for collision and bounds the camera.
     */
    public static byte tileData[][];
    public static int tileColumns[];
    public static int tileIds[];

    /**
     * Per layer, index 0 holds the tile sheet and index 1 its mirrored copy.
     */
    public static Image tileImages[][];

    /**
     * Two slots, each holding two actors whose positions define a line segment used by
     * adjustByPair, isBlockedByPair and updateCollisionPair.
     */
    public static Actor collisionPairs[][];

    public static boolean collisionFlags[];
    public static boolean collisionLeftFirst[];
    /**
     * Slot addCollisionPair fills next, or -1 to make it search for an empty slot.
     */
    public static int freePairSlot;

    /**
     * Each row is a key sequence. Element 0 holds the position of the next expected key, starting
     * at 1, and the other elements are keyToMask bits. Row 0, for example, expects the masks of
     * key codes 35, 42, 48 and 35 in turn.
     */
    public static final int inputCombos[][] = {
        {1, 32768, 16384, 16, 32768},
        {1, 32768, 16, 2048, 8192},
        {1, 32768, 128, 2048, 8192},
        {1, 32768, 16, 32768, 16},
        {1, 32768},
        {1, 32, 16384, 128, 16384, 32768}
    };

    /**
     * Keys pressed since applyInputCombos last ran; the screens that don't call it let presses
     * build up here until one does.
     */
    public static int pendingInput = 0;
    public static boolean musicOn = false;
    public static boolean hintsOn = false;

    public static int focusRange;
    public static Actor focusActor;
    public static int barPrev;
    public static int barGhost;
    public static int barGhostTimer;

    /**
     * Five colours per row, one for each gauge line drawn by drawSpeedGauge; the fill uses row
     * colorIdx and the background row colorIdx+1.
     */
    public static final int barColors[][] = {
        {
            0xFFFF86,
            0xFFFF51,
            0xF3BE08,
            0xCF9611,
            0xF1BE0B
        },
        {
            0xFF0000,
            0xFF6870,
            0xFF0000,
            0xCC0000,
            0x940000
        },
        {
            0x1A1A1A,
            0x2E2E2E,
            0x242424,
            0x1A1A1A,
            0x000000
        }
    };

    public static final int barColorMax = barColors.length - 1;

    public static boolean soundOn;
    public static Sound sound;

    public static int currentSound;
    /**
     * Sound to restart when the game resumes or the pause menu closes; -1 means none.
     */
    public static int pendingSound = -1;
    public static long soundStartTime;

    /**
     * One byte array per sound record from /sou; records of size zero stay null.
     */
    public static byte soundData[][];

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Any exception is swallowed, so callers receive null when the image can't be created.
     */
    private static Image loadImage(String name) {
        Image img = null;
        try {
            img = TextFont.createImage(name, 0);
        } catch (Exception ex) {
        }
        return img;
    }

    private static void startLoading() {
        loadStep = 1;
    }

    /**
     * Runs one piece of the main resource load per call and returns true once the last piece has
     * run. paint state 4 calls it every frame and draws loadProgress in between.
     */
    private boolean stepLoad() {
        boolean complete = false;
        try {
            switch (loadStep) {
                case 1:
                    loadProgress = 0;
                    loadStep = 2;
                    return false;

                case 2:
                    // /c starts with three bytes: sprite count, first per-level sprite and level
                    // count. These are followed by levelCount bytes and levelCount longs.
                    GameMain.setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/c")));
                    spriteCount = GameMain.readByte();
                    firstSprite = GameMain.readByte();
                    levelCount = readByte();
                    dataBuffer = new byte[ levelCount];
                    fileOffsets = new long[ levelCount];
                    GameMain.readBytes(dataBuffer);
                    for (int i = 0; i < levelCount; i++) {
                        fileOffsets[ i] = readLong();
                    }
                    Actor.init();
                    seedRandom();
                    // loadSliders reads the trigonometry tables from this same stream, so it must
                    // run before the stream is closed below.
                    loadSliders();
                    GameMain.setDataStream((DataInputStream) null);
                    ++loadStep;
                    loadProgress = 15;
                    return false;

                case 3:
                    ++loadStep;
                    loadProgress = 30;
                    return false;

                case 4:
                    setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/ia")));
                    sprites = new TextFont[spriteCount];
                    ++loadStep;
                    loadProgress = 40;
                    return false;

                case 5:
                    readLevelTable();
                    ++loadStep;
                    loadProgress = 50;
                    loadIndex = 0;
                    return false;

                case 6:
                    // only the shared sprites below firstSprite are loaded up front
                    int idx = loadIndex;
                    if (loadIndex < firstSprite) {
                        // Each record's size is the gap between neighbouring offsets in the /ia
                        // table read in step 5.
                        int sz = recordOffsets[ idx + 1] - recordOffsets[ idx];
                        loadSprite(idx, sz);
                        loadIndex++;
                        loadProgress = 50 + (50 * loadIndex) / firstSprite;
                    } else {
                        ++loadStep;
                        loadProgress = 100;
                    }
                    return false;

                case 7:
                    complete = true;
                    setDataStream((DataInputStream) null);
                    // loadHud takes sprites[3], so firstSprite must be above 3 for the HUD sprite
                    // to be loaded here.
                    GameMain.loadHud();
                    return complete;
            }
        } catch (Exception ex) {
        }
        return complete;
    }

    /**
     * Runs while the splash images show. State 1 calls it once per frame and waits until it
     * returns true and the timer has reached 70.
     */
    private static boolean stepSplash() {
        boolean complete = false;
        try {
            switch (loadStep) {
                case 0:
                    ++loadStep;
                    return false;

                case 1:
                    setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/f")));
                    ++loadStep;
                    return false;

                case 2:
                    ++loadStep;
                    return false;

                case 3:
                    GameMain.mapGraphics.setColor(0);
                    GameMain.mapGraphics.fillRect(0, 0,  mapImage.getWidth(),  mapImage.getHeight());
                    // The splash picture goes into mapImage, which drawLogo later draws centred;
                    // the tile buffer doubles as the title image until a level is loaded.
                    GameMain.mapGraphics.drawImage(loadImage("/splash.bin"), 8, 0, 0);
                    ++loadStep;
                    return false;

                case 4:
                    if (GameMain.uiFont == null) {
                        GameMain.uiFont = new TextFont();
                        // The font record is prefixed with an unsigned short size that is one less
                        // than its byte length.
                        byte data[] = new byte[1 + GameMain.readUShort()];
                        GameMain.readBytes(data);
                        GameMain.uiFont.load(data, 0);
                        GameMain.uiFont.charSpacing = 2;
                    }
                    ++loadStep;
                    return false;

                case 5:
                    ++loadStep;
                    return false;

                case 6:
                    GameMain.setDataStream((DataInputStream) null);
                    // Closes /f and then loads the saved progress, creating a default record when
                    // none exists.
                    saveRecord(false);
                    ++loadStep;
                    return false;

                case 7:
                    GameMain.uiFont.lineSpacing = 1;
                    ++loadStep;
                    return false;

                case 8:
                    ++loadStep;
                    return false;

                case 9:
                    complete = true;
                    return complete;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Must run before any other screen reads strings, since every label comes from this table;
     * applyVersion then fills the placeholders in strings[37].
     */
    private static void initStrings() {
        strings = loadStringTable(0);
        applyVersion();
        try {
            String flag = ((MIDlet) GloftBEOW.instance).getAppProperty((new StringBuffer("B")).append("L").append("O").append("O").append("D").toString());
            if (flag != null) {
                flag.trim().equals("1");
            }
        } catch (Exception ex) {
        }
        collectGarbage();
    }

    /**
     * Reads sz bytes from the current stream, so the stream must be positioned at the start of
     * record idx.
     */
    private static TextFont loadSprite(int idx, int sz) throws Exception {
        sprites[ idx] = null;
        sprites[ idx] = new TextFont();
        byte data[] = new byte[sz];
        GameMain.readBytes(data);
        sprites[ idx].load(data, 0);
        collectGarbage();
        return sprites[ idx];
    }

    /**
     * Frame loop. It keeps a budget of about 100 ms per frame and stops only when exitRequested is
     * set, after which the MIDlet is destroyed.
     */
    public final void run() {
        while (!exitRequested) {
            long now = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long after = System.currentTimeMillis();
            // Sleeps for whatever is left of the 100 ms, at least 1 ms. A frame that took 30 ms
            // sleeps 70 ms, and if the clock went backwards it sleeps 1 ms.
            long sleepMs = after < now ? 1L : 100L - (after - now);
            try {
                Thread.sleep(sleepMs < 1L ? 1L : sleepMs);
            } catch (Exception ex) {
            }
            ++frameCounter;
        }

        exitMidlet();
    }

    private static void exitMidlet() {
        ((MIDlet) GloftBEOW.instance).notifyDestroyed();
    }

    public final void paint(Graphics g) {
        if (paused) {
            return;
        }
        screenGraphics = g;
        // Key edges are computed once here, before any screen runs, and deferred releases are
        // applied after the switch. Every isPressed check within one frame therefore sees the same
        // snapshot.
        updateKeys();
        try {
            switch (gameState) {
                case 0:
                    // State 0 runs only once: strings, sound bank and logo, then startLoading sets
                    // loadStep to 1 so that stepSplash skips its case 0.
                    initStrings();
                    loadSoundBank();
                    splashImage = loadImage("/logo.bin");
                    startLoading();
                    setState(1);
                    break;

                case 1:
                    // Splash timeline: the first image shows on black until frame 30, /lg1.bin on
                    // white from frame 30 and /lg2.bin from frame 50. The state moves on at frame
                    // 70 or later, once loading is complete.
                    stateTimer++;
                    boolean loadDone = stepSplash();
                    if (loadDone && stateTimer >= 70) {
                        stateTimer = 0;
                        splashImage = null;
                        setState(11);
                        break;
                    }
                    if (stateTimer < 30) {
                        fillScreen(0);
                        // Shift binds after subtraction, so this is (128 - width) / 2, centring
                        // the image on the 128-pixel screen.
                        g.drawImage(splashImage, 128 - splashImage.getWidth() >> 1, 128 - splashImage.getHeight() >> 1, 0);
                        break;
                    }
                    if (stateTimer == 30) {
                        splashImage = loadImage("/lg1.bin");
                    } else if (stateTimer == 50) {
                        splashImage = loadImage("/lg2.bin");
                    }
                    fillScreen(16777215);
                    g.drawImage(splashImage, 128 - splashImage.getWidth() >> 1, 128 - splashImage.getHeight() >> 1, 0);
                    break;

                case 2:
                    drawLogo();
                    break;

                case 3:
                    drawMenu();
                    break;

                case 4:
                    boolean loadComplete = stepLoad();
                    if (loadComplete) {
                        cursor = 0;
                        setState(12);
                        break;
                    }
                    drawProgress(loadProgress);
                    break;

                case 5:
                    drawLevelPick();
                    break;

                case 6:
                    int loadPercent = stepLevel(selectedIndex);
                    // stepLevel returns 101 only after every load step is finished, so any value
                    // up to 100 is still progress.
                    if (loadPercent > 100) {
                        setState(7);
                        subState = 9;
                        stateTimer = 0;
                        loadProgress = 0;
                        // The intro text starts scrolling at 256, which is one pixel per frame in
                        // scrollInput's 8.8 format.
                        scrollSpeed = 256;
                        break;
                    }
                    drawProgress(loadProgress);
                    uiFont.drawString(screenGraphics, (new StringBuffer()).append(strings[45]).append(" ").append(selectedIndex + 1).toString(), 64, 40, 17);
                    uiFont.drawText(screenGraphics, strings[46 + selectedIndex], 64, 50, 128, 17);
                    break;

                case 7:
                    drawSubState(g);
                    break;

                case 8:
                    drawMenuFrame(g);
                    break;

                case 9:
                    drawTitle();
                    break;

                case 10:
                    drawEnding(g);
                    break;

                case 11:
                    // About 25 frames of text screens: strings[34] for the first 12 and
                    // strings[35] after.
                    if (stateTimer++ > 24) {
                        stateTimer = 0;
                        splashImage = loadImage("/ubi.bin");
                        setState(26);
                        break;
                    }
                    fillScreen(0);
                    uiFont.setPalette(0);
                    if (stateTimer < 12) {
                        uiFont.drawText(g, strings[34], 64, 64, 128, 3);
                    } else {
                        uiFont.drawText(g, strings[35], 64, 64, 128, 3);
                    }
                    break;

                case 12:
                    fillScreen(0);
                    uiFont.setPalette(0);
                    uiFont.drawString(g, strings[36], 64, 44, 33);
                    drawChoices(menuOptionsSub);
                    moveSelection(menuOptionsSub.length);
                    drawSoftKeys(strings[24], null);
                    // 328192 combines the keyToMask bits of key codes -5, -6 and KEY_NUM5, so any
                    // of the three confirms the choice.
                    if (isPressed(328192)) {
                        soundOn = menuOptionsSub[cursor] == 26;
                        cursor = 0;
                        setState(2);
                    }
                    break;

                case 13:
                    drawSlides();
                    break;

                case 16:
                    drawOptions();
                    break;

                case 17:
                    drawPause();
                    break;

                case 18:
                    drawResult();
                    break;

                case 19:
                    drawConfirm();
                    break;

                case 20:
                    drawCredits();
                    break;

                case 21:
                    drawLevelSelect();
                    break;

                case 23:
                    drawTally();
                    break;

                case 26:
                    // Shows the image for about 30 frames, then resets loadStep and hands over to
                    // stepLoad in state 4.
                    if (stateTimer++ > 30) {
                        stateTimer = 0;
                        splashImage = null;
                        startLoading();
                        setState(4);
                        break;
                    }
                    fillScreen(0);
                    g.drawImage(splashImage, 64, 70, 17);
                    uiFont.drawText(g, strings[33], 64, 8, 118, 17);
                    break;

                default:
                    // Unknown states throw, and the catch below prints the trace. No state change
                    // follows, so the message repeats every frame.
                    throw new Exception((new StringBuffer()).append("Illegal Game State: ").append(gameState).toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        clearReleased();
    }

    private static void setState(int newState) {
        prevGameState = gameState;
        gameState = newState;
        if (gameState == 3) {
            if (prevGameState == 7) {
                cursor = 0;
            }
        } else if (gameState == 8) {
            cursor = 0;
            screenDirty = true;
        } else if (gameState != 6 && (gameState == 7 || gameState == 9)) {
            screenDirty = true;
        }
        if (gameState == 2) {
            playSound(3);
        }
        if (gameState == 4 || gameState == 6) {
            stopSound();
        }
        if (gameState == 8 && currentSound >= 0) {
            // A sound with index 3 or more that is still inside its length is remembered, so that
            // closing the pause menu can restart it.
            if (currentSound >= 3 && System.currentTimeMillis() - soundStartTime < AppInfo.soundLengths[currentSound]) {
                pendingSound = currentSound;
            }
            stopSound();
        }
        if (prevGameState == 3 || prevGameState == 8) {
            // Leaving either menu drops the filtered copy so the next visit rebuilds it for the
            // current progress.
            filteredItems = null;
        }
    }

    /**
     * Must run once before the game starts: stepSplash and drawLogo use mapImage, and the
     * collision slots must exist before any level loads. The frame thread is started last.
     */
    public final void startGame() {
        loadProgress = 0;
        paused = false;
        exitRequested = false;
        tilesReady = true;
        createMapImage();
        collisionPairs = new Actor[2][2];
        collisionFlags = new boolean[2];
        collisionLeftFirst = new boolean[2];
        for (int i = 0; i < 2; i++) {
            collisionFlags[ i] = false;
            collisionLeftFirst[ i] = false;
        }
        setFullScreenMode(true);
        (new Thread(this)).start();
    }

    public static void requestLoad() {
        loadSubStep = 1;
    }

    /**
     * Frees the current level one piece per frame. Step 7 keeps returning true until requestLoad
     * resets loadSubStep.
     */
    private boolean stepUnload() {
        switch (loadSubStep) {
            case 1:
                ++loadSubStep;
                return false;

            case 2:
                // Only sprites at or above firstSprite belong to a level; the shared ones loaded
                // by stepLoad are kept.
                for (int idx = firstSprite; idx < spriteCount; idx++) {
                    if (sprites[ idx] != null) {
                        sprites[ idx].release();
                        sprites[ idx] = null;
                        collectGarbage();
                    }
                }
                ++loadSubStep;
                return false;

            case 3:
                freeMapData();
                ++loadSubStep;
                return false;

            case 4:
                tileImages = (Image[][]) null;
                ++loadSubStep;
                return false;

            case 5:
                Actor.releaseAll();
                ++loadSubStep;
                return false;

            case 6:
                levelMessages = null;
                collectGarbage();
                ++loadSubStep;
                return false;

            case 7:
                return true;
        }
        return false;
    }

    public static void requestMapLoad() {
        levelSubStep = 1;
    }

    /**
     * Sets up the freshly loaded level over four frames and returns true at step 4.
     */
    private boolean stepMapLoad() {
        boolean result = false;
        switch (levelSubStep) {

            case 1:
                fadeActive = false;
                ++levelSubStep;
                return false;

            case 2:
                Actor.resetAll();
                Actor.player.resetForLevel();
                clearFocusActor();
                // Levels with index 9 and above give the player variant 1.
                if (selectedIndex >= 9) {
                    Actor.player.levelVariant = 1;
                } else {
                    Actor.player.levelVariant = 0;
                }
                clearCollisionPairs();
                setFocus(-1);
                updateView();
                loadIndex = 0;
                ++levelSubStep;
                return false;

            case 3:
                recenterView = true;
                // With -1, every bound falls back to the full extent of map layer 2.
                setViewBounds(-1, -1, 0);
                setViewBounds(-1, -1, 1);
                setViewBounds(-1, -1, 2);
                setViewBounds(-1, -1, 3);
                Actor.player.placeAtStart();
                // Snaps the view to the player's start so the first frame needs no smooth pan.
                updateCamera(false);
                // Two full update and late-update passes run before the first visible frame.
                Actor.updateAll();
                Actor.lateUpdateAll();
                Actor.updateAll();
                Actor.lateUpdateAll();
                ++levelSubStep;
                return false;

            case 4:
                musicOn = false;
                result = true;
                return result;
        }
        return result;
    }

    /**
     * Closing wipe drawn over the last game frame. Seven black bars start at x 0, 20 and so on up
     * to 120, and grow frameTick pixels wide. At 20 they touch and cover the screen, and after
     * that the screen is filled solid.
     */
    private void drawSliderView() {
        drawWorld(screenGraphics);
        drawHud(screenGraphics);
        screenGraphics.setColor(0);
        screenGraphics.setClip(0, 0, 128, 128);
        // closing wipe: seven black bars widen until they cover the screen
        if (frameTick <= 20) {
            for (int i = 0; i < 7; i++) {
                screenGraphics.fillRect(i * 20, 0, frameTick, 128);
            }
        } else {
            screenGraphics.fillRect(0, 0, 128, 128);
        }
    }

    /**
     * Shows the level results one line at a time. stateTimer counts frames, and each line appears
     * a few frames after the previous value has finished counting up.
     */
    private static void drawScoreScreen() {
        int score = Actor.player.score;
        String rankText = strings[Scoring.rankStringIndex(score)];
        screenGraphics.setClip(0, 0, 128, 128);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 128, 128);
        uiFont.setPalette(0);
        uiFont.drawString(screenGraphics, strings[54], 64, 13, 17);
        // each line appears in turn while its value counts up
        if (stateTimer >= 5) {
            uiFont.drawString(screenGraphics, strings[55], 12, 34, 20);
        }
        if (stateTimer >= 10) {
            int shown = stateTimer - 10 > Actor.player.kills ? Actor.player.kills : stateTimer - 10;
            uiFont.drawString(screenGraphics, Integer.toString(shown), 116, 34, 24);
        }
        // Example with 3 kills, 2 collected, 1 retry and score 204. The kills label shows at frame
        // 5 and its value counts from frame 10 to 13. The next labels appear at frames 18, 30 and
        // 41, and the values start at 23, 35 and 46.
        int start = 10 + (5 + Actor.player.kills);
        if (stateTimer >= start) {
            uiFont.drawString(screenGraphics, strings[56], 12, 46, 20);
        }
        start += 5;
        if (stateTimer >= start) {
            int shown = stateTimer - start > Actor.player.collected ? Actor.player.collected : stateTimer - start;
            uiFont.drawString(screenGraphics, Integer.toString(shown), 116, 46, 24);
        }
        start = start + (5 + Actor.player.collected);
        if (stateTimer >= start) {
            uiFont.drawString(screenGraphics, strings[57], 12, 58, 20);
        }
        start += 5;
        if (stateTimer >= start) {
            int shown = stateTimer - start > Actor.player.retries ? Actor.player.retries : stateTimer - start;
            uiFont.drawString(screenGraphics, Integer.toString(shown), 116, 58, 24);
        }
        start = start + (5 + Actor.player.retries);
        if (stateTimer >= start) {
            uiFont.drawString(screenGraphics, strings[59], 12, 77, 20);
        }
        start += 5;
        if (stateTimer >= start) {
            // The score counts up in steps of 51 per frame. The example score 204 is reached after
            // four frames, and the rank starts blinking at frame 46 + 10 + 4 = 60.
            int shown = (stateTimer - start) * 51 > score ? score : (stateTimer - start) * 51;
            uiFont.drawString(screenGraphics, Integer.toString(shown), 116, 77, 24);
        }
        start = start + (10 + score / 51);
        if (stateTimer >= start && stateTimer % 6 > 2) {
            // Visible for frames 3 to 5 of every 6, giving a blink.
            uiFont.drawString(screenGraphics, rankText, 64, 109, 17);
        }
        drawSoftKeys(strings[29], selectedIndex + 1 < levelCount ? strings[25] : null);
        if (isPressed(65536)) {
            subState = 3;
        } else if (selectedIndex + 1 < levelCount && isPressed(131072)) {
            pendingAction = 40;
            setState(10);
        } else if (isPressed(328192)) {
            // Jumps the timer far past every threshold so all lines show at once.
            stateTimer = 50000;
        }
        stateTimer++;
    }

    /**
     * Records the results of the level just finished and saves them. The next level is unlocked,
     * capped at the last one. For example, finishing index 2 of 14 makes sliderCount at least 4.
     */
    public static void finishLevel() {
        playSound(6);
        int next = selectedIndex + 1;
        if (next >= levelCount) {
            next = levelCount - 1;
        }
        if (sliderCount < next + 1) {
            sliderCount = next + 1;
        }
        sliderValues[ selectedIndex] = (short) Actor.player.maxHealth;
        sliderMax[ selectedIndex] = (short) Actor.player.maxEnergy;
        Actor.player.score = Actor.player.computeScore();
        // Only the best score is kept per level; kills and collected count are overwritten every
        // time.
        if (Actor.player.score > sliderBest[ selectedIndex]) {
            sliderBest[ selectedIndex] = (short) Actor.player.score;
        }
        sliderScoreA[ selectedIndex] = (short) Actor.player.kills;
        sliderScoreB[ selectedIndex] = (short) Actor.player.collected;
        saveRecord(true);
    }

    private static void addLevelScore() {
        playSound(5);
        Actor.player.retries++;
    }

    /**
     * Restarts the level-load sequence at step 1 and resets the unload counter used by substates 3
     * and 6.
     */
    private static void requestSave() {
        levelStep = 1;
        requestLoad();
        loadProgress = 0;
    }

    /**
     * Loads level levelIdx one piece per frame. The order is sprites, map records, level data,
     * tile images and map setup, which explains why step 5 runs before step 4. It returns 101 once
     * everything is done.
     */
    private int stepLevel(int levelIdx) {
        try {
            switch (levelStep) {
                case 1:
                    ++levelStep;
                    requestMenu();
                    ++loadProgress;
                    return loadProgress;

                case 2:
                    if (stepSpriteLoad(levelIdx)) {
                        requestRecords();
                        levelStep = 3;
                        return loadProgress;
                    }
                    ++loadProgress;
                    return loadProgress;

                case 3:
                    if (stepRecordLoad(levelIdx)) {
                        levelStep = 5;
                        requestLevel();
                        loadProgress = 60;
                        return loadProgress;
                    }
                    ++loadProgress;
                    return loadProgress;

                case 4:
                    // Tile images are matched to the layers by tileIds and sized by layerCount, so
                    // this step needs the map records from step 3.
                    if (stepTileLoad()) {
                        levelStep = 6;
                        requestMapLoad();
                        loadProgress = 95;
                        return loadProgress;
                    }
                    ++loadProgress;
                    return loadProgress;

                case 5:
                    if (stepLevelData(levelIdx)) {
                        levelStep = 4;
                        requestTiles();
                        loadProgress = 75;
                        return loadProgress;
                    }
                    ++loadProgress;
                    return loadProgress;

                case 6:
                    if (stepMapLoad()) {
                        levelStep = 7;
                        screenDirty = true;
                        loadProgress = 100;
                        return loadProgress;
                    }
                    ++loadProgress;
                    return loadProgress;

                case 7:
                    loadProgress = 101;
                    return loadProgress;
            }
        } catch (Exception ex) {
            return loadProgress;
        }
        return loadProgress;
    }

    private static void requestMenu() {
        spriteStep = 1;
    }

    /**
     * Opens /ib, reads its offset table and then goes through one sprite record per frame. Records
     * the level does not use are skipped byte by byte so that the stream stays aligned.
     */
    private boolean stepSpriteLoad(int levelIdx) throws Exception {
        boolean complete = false;
        switch (spriteStep) {
            case 1:
                setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/ib")));
                ++spriteStep;
                return false;

            case 2:
                readLevelTable();
                loadIndex = 0;
                ++spriteStep;
                return false;

            case 3:
                int recIdx;
                if ((recIdx = loadIndex + firstSprite) < spriteCount) {
                    int recSize = recordOffsets[ loadIndex + 1] - recordOffsets[ loadIndex];
                    // a level's bit mask tells which level sprites it needs
                    if ((fileOffsets[ levelIdx] & (1L << recIdx)) != 0L) {
                        loadSprite(recIdx, recSize);
                    } else {
                        skipBytes(recSize);
                    }
                    loadIndex++;
                    return false;
                }
                ++spriteStep;
                return false;

            case 4:
                setDataStream((DataInputStream) null);
                complete = true;
                return complete;
        }
        return complete;
    }

    private static void requestRecords() {
        recordStep = 1;
    }

    /**
     * Reads the map layers of the level from /m plus the index, for example /m3 for levelIdx 3,
     * one layer per frame.
     */
    private static boolean stepRecordLoad(int levelIdx) throws Exception {
        boolean complete = false;
        switch (recordStep) {
            case 1:
                setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream((new StringBuffer("/m")).append(levelIdx).toString())));
                ++recordStep;
                return false;

            case 2:
                ++recordStep;
                return false;

            case 3:
                layerCount = readByte();
                tileWidths = new int[layerCount];
                tileHeights = new int[layerCount];
                mapWidthPx = new int[layerCount];
                mapHeightPx = new int[layerCount];
                tileData = new byte[layerCount][];
                tileColumns = new int[layerCount];
                tileIds = new int[layerCount];
                recordStep = 4;
                loadIndex = 0;
                return false;

            case 4:
                int i;
                if ((i = loadIndex) < layerCount) {
                    // Each layer starts with an id byte and width and height in tiles. Width times
                    // height tile bytes follow, so a 40x13 layer is 320x104 pixels.
                    tileIds[ i] = readByte();
                    tileWidths[ i] = readShort();
                    tileHeights[ i] = readShort();
                    mapWidthPx[ i] = tileWidths[ i] * 8;
                    mapHeightPx[ i] = tileHeights[ i] * 8;
                    int dataSize = tileWidths[ i] * tileHeights[ i];
                    tileData[ i] = new byte[dataSize];
                    GameMain.readBytes(tileData[ i]);
                    loadIndex++;
                    return false;
                }
                recordStep = 5;
                return false;

            case 5:
                setDataStream((DataInputStream) null);
                complete = true;
                return complete;
        }
        return complete;
    }

    private static void requestTiles() {
        tileStep = 1;
    }

    /**
     * Returns the layer whose id equals id, or -1 when no layer uses that tile sheet.
     */
    private static int findRecord(int id) {
        int length = tileIds.length;
        for (int i = 0; i < length; i++) {
            if (tileIds[ i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes the tile sheets in /l that some layer of this level uses, one record per frame, and
     * stores each sheet with its mirrored copy.
     */
    private boolean stepTileLoad() throws Exception {
        boolean complete = false;
        switch (tileStep) {
            case 1:
                setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/l")));
                ++tileStep;
                return false;

            case 2:
                readLevelTable();
                ++tileStep;
                return false;

            case 3:
                tileImages = new Image[layerCount][2];
                loadIndex = 0;
                ++tileStep;
                return false;

            case 4:
                int idx;
                int layerIdx;

                // Record index idx in /l is the tile sheet id, so findRecord maps it to the layer
                // that uses it.
                if ((layerIdx = idx = loadIndex) < tableCount) {
                    layerIdx = findRecord(idx);
                    int recSize = recordOffsets[ idx + 1] - recordOffsets[ idx];

                    if (layerIdx != -1) {
                        // The first 8 bytes of each sheet record are skipped and the remaining
                        // recSize - 8 bytes are decoded.
                        skipBytes(8L);

                        byte data[] = new byte[recSize - 8];
                        GameMain.readBytes(data);
                        // The mask 6 selects levels 1 and 2, where layer 0 is decoded with mode 1
                        // and all other layers with mode 0.
                        if (((1 << selectedIndex) & 6) != 0) {
                            tileImages[ layerIdx][0] = TextFont.decodeImage(data, 0, layerIdx != 0 ? 0 : 1);
                            tileImages[ layerIdx][1] = TextFont.decodeFlippedImage(data, 0, layerIdx != 0 ? 0 : 1);
                            // Tiles are 8 pixels, so a sheet 64 pixels wide has 8 tiles per row.
                            tileColumns[ layerIdx] = tileImages[ layerIdx][0].getWidth() / 8;
                        } else {
                            tileImages[ layerIdx][0] = TextFont.decodeImage(data, 0, 0);
                            tileImages[ layerIdx][1] = TextFont.decodeFlippedImage(data, 0, 0);
                            tileColumns[ layerIdx] = tileImages[ layerIdx][0].getWidth() / 8;
                        }
                    } else {
                        skipBytes(recSize);
                    }
                    loadIndex++;
                    return false;
                }
                tileStep = 5;
                return false;

            case 5:
                setDataStream((DataInputStream) null);
                complete = true;
                return complete;
        }
        return complete;
    }

    private static void requestLevel() {
        levelDataStep = 1;
    }

    /**
     * Reads the actor box table, then this level's record from /s, and finally the level's message
     * table from /t.
     */
    private boolean stepLevelData(int levelIdx) throws Exception {
        boolean complete = false;
        switch (levelDataStep) {
            case 1:
                setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/s")));
                ++levelDataStep;
                return false;

            case 2:
                // Four shorts per actor type are read; Actor.typeCount must already be set before
                // this step runs.
                Actor.typeBoxes = new short[Actor.typeCount][];
                for (int i = 0; i < Actor.typeCount; i++) {
                    Actor.typeBoxes[ i] = new short[4];
                    for (int j = 0; j < 4; j++) {
                        Actor.typeBoxes[ i][ j] = readShort();
                    }
                }

                levelDataStep = 3;
                return false;

            case 3:
                readLevelTable();
                // Offsets count from the end of the table, so skipping recordOffsets[levelIdx]
                // bytes lands on this level's record.
                skipBytes(recordOffsets[ levelIdx]);
                levelDataStep = 4;
                return false;

            case 4:
                readInt();
                readShort();
                readShort();
                levelDataStep = 5;
                return false;

            case 5:
                Actor.loadLevelActors();
                levelDataStep = 6;
                return false;

            case 6:
                // The byte is read and ignored. The next byte is the string table index of the
                // level's messages, and a negative value means the level has none.
                readByte();
                levelDataStep = 7;
                loadIndex = readByte();
                // The /s stream is closed here because loadStringTable opens /t through the same
                // shared stream.
                setDataStream((DataInputStream) null);
                return false;

            case 7:
                if (loadIndex >= 0) {
                    levelMessages = loadStringTable(loadIndex);
                }
                levelDataStep = 8;
                return false;

            case 8:
                levelDataStep = 9;
                return false;

            case 9:
                return true;
        }
        return complete;
    }

    /**
     * Draws the tile map at the current view, then the optional white fade and then all actors.
     * The Graphics must already be translated to the play area.
     */
    private void drawWorld(Graphics g) {
        g.setClip(0, 0, 128, 128);
        int adjX = viewX;
        int adjY = viewY;
        updateTiles(adjX, adjY, recenterView);
        drawMap(g, adjX, adjY);
        if (fadeActive && gameState == 7) {
            g.setClip(0, 0, 128, 128);
            g.setColor(16777215);
            g.fillRect(0, 0, 128, 128);
        }
        g.setClip(0, 0, 128, 128);
        Actor.drawAll(g, viewX, viewY);
    }

    private void drawGame(Graphics g) {
        // The play area sits 24 pixels below the top, under the HUD strip, which drawHud draws at
        // negative y.
        g.translate(0, 24);
        applyInputCombos();
        // Key -6 opens the pause menu before any update runs, so the paused frame is the last one
        // simulated.
        if (isPressed(65536)) {
            setState(8);
            return;
        }
        Actor.updateAll();
        Actor.lateUpdateAll();

        // While the player has flag 1024 the camera snaps instead of easing.
        if (Actor.player.hasFlag(1024)) {
            updateCamera(false);
        } else {
            updateCamera(true);
        }
        drawWorld(g);
        drawSpeedGauge(g, 1);
        drawHud(g);

        if (gameState == 7) {
            hud.drawFrame(g, 1, 7, 98, 0);
        }
    }

    private void drawSubState(Graphics g) {
        switch (subState) {
            case 1:
                drawGame(g);
                return;

            // Restart of the current level without reloading: the camera snaps to the player
            // start, one update pass runs, and then play resumes.
            case 2:
                resetGameVars();
                updateView();
                recenterView = true;
                Actor.player.placeAtStart();
                updateCamera(false);
                Actor.updateAll();
                Actor.lateUpdateAll();
                subState = 1;
                return;

            case 3:
                if (stepUnload()) {
                    selectedIndex++;
                    // After the last level the index stays on that level and the final tally is
                    // built instead of loading a next level.
                    if (selectedIndex >= levelCount) {
                        selectedIndex = levelCount - 1;
                        String tallyStr = strings[67];
                        StringBuffer sb = new StringBuffer(tallyStr.length());
                        // The text must contain the three-X placeholder before the four-X one,
                        // since substring offsets 3 and 4 past each position cut them out. They
                        // receive the kill total and the collected total.
                        int p0 = tallyStr.indexOf("XXX");
                        int p1 = tallyStr.indexOf("XXXX");
                        int a0 = 0;
                        for (int i = 0; i < levelCount; i++) {
                            a0 += sliderScoreA[ i];
                        }

                        String s0 = Integer.toString(a0);
                        int a1 = 0;
                        for (int i = 0; i < levelCount; i++) {
                            a1 += sliderScoreB[ i];
                        }

                        String s1 = Integer.toString(a1);
                        sb.append(tallyStr.substring(0, p0));
                        sb.append(s0);
                        sb.append(tallyStr.substring(p0 + 3, p1));
                        sb.append(s1);
                        sb.append(tallyStr.substring(p1 + 4));
                        scoreText = sb.toString();

                        int total = 0;
                        for (int i = 0; i < levelCount; i++) {
                            total += sliderBest[ i];
                        }

                        // A best-score total under 15000 with hints off chooses string 71; any
                        // other total chooses 70. drawTally shows the chosen string.
                        if (total < 15000 && !hintsOn) {
                            resultIndex = 71;
                        } else {
                            resultIndex = 70;
                        }
                        stateTimer = 0;
                        loadProgress = 0;
                        scrollSpeed = 0;
                        subState = 0;
                        setState(23);
                        return;
                    }

                    requestSave();
                    setState(6);
                    return;
                }
                break;

            case 5:
                // This substate lasts 16 frames of play, then increments the retry count and shows
                // the state 9 prompt.
                if (++frameTick > 15) {
                    frameTick = 0;
                    addLevelScore();
                    setState(9);
                    return;
                }
                drawGame(g);
                return;

            case 6:
                if (stepUnload()) {
                    playSound(3);
                    setState(3);
                }
                break;

            case 7:
                // The wipe lasts 25 frames before the score screen; drawSliderView covers the
                // screen fully from frame 21 on.
                if (++frameTick > 25) {
                    resetGameVars();
                    subState = 8;
                    stateTimer = 0;
                    scrollSpeed = 0;
                    frameTick = 0;
                    return;
                }
                g.translate(0, 24);
                drawSliderView();
                return;

            case 8:
                drawScoreScreen();
                return;

            case 9:
                // The intro text scrolls up from y 98. Play starts when it has scrolled past, or
                // when key -6 is pressed, or at once when the level has no text.
                if (levelMessages != null && !levelMessages[ 0].equals("")) {
                    fillScreen(0);
                    g.setClip(0, 30, 128, 68);
                    uiFont.drawScrollText(g, levelMessages[ 0], 64, 98 - stateTimer, 113, 17, true);
                    g.setClip(0, 0, 128, 128);
                    drawSoftKeys(strings[30], null);
                    if (!scrollInput() && !isPressed(65536)) {
                        break;
                    }
                    playSound(4);
                    subState = 1;
                    return;
                }
                playSound(4);
                subState = 1;
                return;
        }
    }

    private static void resetGameVars() {
        fadeActive = false;
        clearFocusActor();
        Actor.player.effectTimer = 0;
        Scoring.levelData = null;
        flashTimer = 0;
        hintTimer = 0;
    }

    /**
     * Moves a scrolling text by the 8.8 speed and returns true once it has passed its end. Holding
     * the keys of mask 65 slows it down and reverses it to at most 8 pixels per frame upwards. The
     * keys of mask 4098 speed it up to 8 pixels per frame, and releasing them returns the speed
     * towards 1 pixel per frame. A text with wrappedHeight 100 ends once stateTimer passes 168.
     */
    private static boolean scrollInput() {
        loadProgress += scrollSpeed;
        stateTimer = loadProgress >> 8;
        if (isHeld(65)) {
            if (scrollSpeed > -2048) {
                scrollSpeed -= 256;
            }
            // Once the text is back before its start, the speed is set to zero so it cannot scroll
            // further back.
            if (stateTimer < 0) {
                scrollSpeed = 0;
            }
        } else if (scrollSpeed < 256) {
            scrollSpeed += 256;
        }
        if (isHeld(4098)) {
            if (scrollSpeed < 2048) {
                scrollSpeed += 256;
            }
        } else if (scrollSpeed > 256) {
            scrollSpeed -= 256;
        }
        return stateTimer > TextFont.wrappedHeight + 128 - 60;
    }

    /**
     * Shows the splash picture stored in mapImage with a blinking prompt, visible 5 of every 10
     * frames; any newly pressed key opens the main menu.
     */
    private static void drawLogo() {
        fillScreen(0);
        fillScreen(0);
        screenGraphics.drawImage(mapImage, 64, 64, 3);
        if (frameCounter % 10 < 5) {
            uiFont.setPalette(0);
            uiFont.drawString(screenGraphics, strings[41], 64, 110, 17);
        }
        if (isPressedAny()) {
            setState(3);
        }
    }

    private static void clearScreen() {
        fillScreen(0);
    }

    private void drawMenu() {
        clearScreen();
        byte items[] = filteredItems != null ? filteredItems : menuMain;
        // Without unlocked levels entry 6 is removed, since it opens the level picker.
        if (filteredItems == null && sliderCount == 0) {
            items = filterBytes(items, 6);
        }
        drawChoices(items);
        moveSelection(items.length);
        handleAction(items[ cursor]);
        drawSoftKeys(strings[24], null);

        // The main menu is one of the screens that consume pendingInput, so key sequences can
        // complete here.
        applyInputCombos();
    }

    private void drawOptions() {
        clearScreen();
        drawSoftKeys(strings[24], strings[25]);
        drawChoices(menuOptions);
        moveSelection(menuOptions.length);
        handleAction(menuOptions[ cursor]);
        if (isPressed(131072)) {
            cursor = savedCursor;
            setState(3);
        }
    }

    private void drawConfirm() {
        clearScreen();
        int strIdx = -1;
        // Only shows text when arriving from options with entry 21 selected, which is what
        // drawEnding sets up for pendingAction 22.
        if (prevGameState == 16 && menuOptions[ cursor] == 21) {
            strIdx = 23;
        }
        if (strIdx >= 0) {
            uiFont.drawText(screenGraphics, strings[strIdx], 64, 64, 128, 3);
        }
        drawSoftKeys(null, strings[25]);
        if (isPressed(131072)) {
            setState(prevGameState);
        }
    }

    /**
     * Scrolls strings[42] and starts it over from the top once it has scrolled past its end.
     */
    private void drawPause() {
        clearScreen();
        if (scrollInput()) {
            stateTimer = 0;
            loadProgress = 0;
        }
        screenGraphics.setClip(0, 30, 128, 68);
        uiFont.drawScrollText(screenGraphics, strings[42], 64, 98 - stateTimer, 113, 17, true);
        screenGraphics.setClip(0, 0, 128, 128);
        drawSoftKeys(null, strings[25]);
        if (isPressed(131072)) {
            stateTimer = 0;
            // When opened from the pause menu, the whole tile window and the HUD are redrawn
            // before returning, since this screen painted over the buffer's screen area.
            if (prevGameState == 8) {
                updateTiles(viewX, viewY, true);
                screenDirty = true;
                screenGraphics.translate(0, 24);
                drawHud(screenGraphics);
                screenGraphics.translate(0, -24);
            }
            setState(prevGameState);
        }
        drawSoftKeys(null, strings[25]);

        applyInputCombos();
    }

    /**
     * Scrolls strings[37], the text applyVersion filled in. After the final tally the left soft
     * key goes to state 13; otherwise the right soft key returns to the main menu.
     */
    private void drawResult() {
        clearScreen();
        if (scrollInput()) {
            stateTimer = 0;
            loadProgress = 0;
        }
        screenGraphics.setClip(0, 30, 128, 68);
        uiFont.drawScrollText(screenGraphics, strings[37], 64, 98 - stateTimer, 128, 17, true);
        screenGraphics.setClip(0, 0, 128, 128);
        if (prevGameState == 23) {
            drawSoftKeys(strings[29], null);
            if (isPressed(65536)) {
                setState(13);
                return;
            }
        } else {
            drawSoftKeys(null, strings[25]);
            if (isPressed(131072)) {
                stateTimer = 0;
                setState(3);
            }
        }
    }

    /**
     * Lists every level with its best score. stateTimer is a scroll offset between -scrollable and
     * 0, and scrollSpeed accelerates by one pixel per frame up to 10 while a key is held.
     */
    private void drawLevelSelect() {
        clearScreen();
        uiFont.setPalette(0);
        uiFont.drawString(screenGraphics, strings[10], 64, 10, 3);
        TextFont.setClip(screenGraphics, 0, 30, 128, 79);
        for (int i = 0; i < levelCount; i++) {
            int itemY = 40 + i * 15 + stateTimer;
            uiFont.drawString(screenGraphics, (new StringBuffer()).append(strings[45]).append(" ").append(i + 1).toString(), 20, itemY, 6);
            uiFont.drawString(screenGraphics, Integer.toString(sliderBest[ i]), 108, itemY, 10);
        }

        TextFont.setClip(screenGraphics, 0, 0, 128, 128);
        if (stateTimer < 0) {
            int ptr = frameCounter % 2;
            if (isHeld(65)) {
                ptr = 1;
            }
            hud.drawAnimFrame(screenGraphics, 1, ptr, 64, 20, 0);
        }
        // Rows are 15 pixels apart. With 14 levels the list can scroll 13 * 15 - 58 = 137 pixels,
        // and with five or fewer levels it cannot scroll.
        int scrollable = (levelCount - 1) * 15 - 58;
        if (scrollable > 0 && stateTimer > -scrollable) {
            int ptr = frameCounter % 2;
            if (isHeld(4098)) {
                ptr = 1;
            }
            hud.drawAnimFrame(screenGraphics, 2, ptr, 64, 113, 0);
        }
        drawSoftKeys(null, strings[25]);
        if (scrollable > 0) {
            if (isHeld(65)) {
                scrollSpeed++;
                scrollSpeed = scrollSpeed <= 10 ? scrollSpeed : 10;
                stateTimer += scrollSpeed;
                if (stateTimer >= 0) {
                    stateTimer = 0;
                }
            } else if (isHeld(4098)) {
                scrollSpeed++;
                scrollSpeed = scrollSpeed <= 10 ? scrollSpeed : 10;
                stateTimer -= scrollSpeed;
                if (stateTimer <= -scrollable) {
                    stateTimer = -scrollable;
                }
            } else if (scrollSpeed > 3) {
                scrollSpeed--;
            }
        }
        if (isPressed(131072)) {
            stateTimer = 0;
            scrollSpeed = 0;
            setState(3);
        }
    }

    private static void drawSlides() {
        fillScreen(0);
        uiFont.setPalette(0);
        uiFont.drawText(screenGraphics, strings[44], 64, 64, 128, 3);
        drawSoftKeys(strings[29], null);
        if (isPressed(65536)) {
            playSound(3);
            setState(3);
        }
    }

    /**
     * Cycles the selection through the unlocked levels, wrapping at both ends. Confirming starts
     * the level-load sequence.
     */
    private void drawLevelPick() {
        if (isPressed(65)) {
            selectedIndex--;
        }
        if (isPressed(4098)) {
            selectedIndex++;
        }
        if (selectedIndex < 0) {
            selectedIndex = sliderCount - 1;
        }
        if (selectedIndex >= sliderCount) {
            selectedIndex = 0;
        }
        if (isPressed(328192)) {
            requestSave();
            setState(6);
        } else if (isPressed(131072)) {
            setState(3);
        }
        clearScreen();

        uiFont.setPalette(0);
        uiFont.drawString(screenGraphics, (new StringBuffer()).append(strings[45]).append(" ").append(selectedIndex + 1).toString(), 64, 64, 17);

        if (sliderCount > 1) {
            hud.drawAnimFrame(screenGraphics, 1, (frameCounter / 2) % 2, 64, 39, 0);
            hud.drawAnimFrame(screenGraphics, 2, (frameCounter / 2) % 2, 64, 89, 0);
        }

        uiFont.setPalette(0);
        drawSoftKeys(strings[24], strings[25]);
    }

    /**
     * Prompt shown after substate 5. The left soft key restarts the level with its data kept
     * loaded, and the right soft key unloads it and returns to the main menu.
     */
    private static void drawTitle() {
        if (isPressed(65536)) {
            stopSound();
            setState(7);
            subState = 2;
            return;
        }
        if (isPressed(131072)) {
            stopSound();
            setState(7);
            subState = 6;
            requestLoad();
            return;
        }
        fillScreen(0);

        uiFont.setPalette(0);
        uiFont.drawText(screenGraphics, strings[43], 64, 64, 128, 3);
        drawSoftKeys(strings[26], strings[28]);
    }

    /**
     * A black band from stateTimer to scrollSpeed shrinks by 2 pixels per frame. The soft key
     * appears once the band is gone, and pressing it unloads the level.
     */
    private static void drawCredits() {
        fillScreen(0);
        uiFont.setPalette(0);
        uiFont.drawText(screenGraphics, strings[18], 64, 64, 128, 3);
        if (stateTimer < scrollSpeed) {
            screenGraphics.fillRect(stateTimer, 0, (scrollSpeed - stateTimer) + 1, 128);
            stateTimer += 2;
        } else {
            drawSoftKeys(strings[27], null);
            if (isPressed(65536)) {
                stateTimer = 0;
                scrollSpeed = 0;
                setState(7);
                subState = 6;
                requestLoad();
                stopSound();
            }
        }
    }

    /**
     * Final tally in four substates. Substate 0 shows the totals, and substate 1 scrolls result
     * text 68 or 69 until it has moved 40 pixels above the top. In substate 2 strings 70 and 71
     * alternate for 80 frames, and in substate 3 the chosen one blinks until the soft key is
     * pressed.
     */
    private void drawTally() {
        fillScreen(0);
        if (subState >= 0) {
            uiFont.drawText(screenGraphics, scoreText, 64, 10, 128, 17);
            if (subState == 0) {
                subState = 1;
            }
        }
        if (subState >= 1) {
            screenGraphics.setClip(0, 12, 128, 104);
            int yPos = 116 - stateTimer;
            uiFont.drawScrollText(screenGraphics, strings[resultIndex == 70 ? 68 : 69], 64, yPos, 128, 17, true);
            screenGraphics.setClip(0, 0, 128, 128);
            screenGraphics.setClip(0, 0, 128, 128);
            screenGraphics.setColor(0);
            // The top 41 pixels are repainted after the scroll so the scrolling text passes
            // underneath the totals.
            screenGraphics.fillRect(0, 0, 128, 41);
            uiFont.drawText(screenGraphics, scoreText, 64, 10, 128, 17);
            if (subState == 1) {
                if (yPos + TextFont.wrappedHeight <= -40) {
                    tallyTimer = 0;
                    subState = 2;
                    scrollSpeed = 70;
                } else {
                    scrollInput();
                }
            }
        }
        if (subState >= 2) {
            int resultStr = resultIndex;
            fillScreen(0);
            if (subState <= 2) {
                // the two result texts alternate, slowing down over time
                int blinks = tallyTimer / 10;
                int n = blinks > 0 ? blinks : 1;
                n = n > 7 ? 7 : n;

                if (frameCounter % n == 0) {
                    scrollSpeed = scrollSpeed == 70 ? 71 : 70;
                }
                resultStr = scrollSpeed;
            }

            if (frameCounter % 6 > 2 || subState <= 2) {
                uiFont.drawString(screenGraphics, strings[resultStr], 64, 40, 17);
            }
            if (subState == 2) {
                if (tallyTimer++ > 80) {
                    scrollSpeed = 0;
                    subState = 3;
                    playSound(resultIndex == 70 ? -1 : -1);
                }
            }
        }
        if (subState == 3) {
            drawSoftKeys(strings[27], null);
            if (isPressed(65536)) {
                stateTimer = 0;
                loadProgress = 0;
                setState(18);
            }
        }
    }

    /**
     * Repaints the frozen game view behind the pause menu and dialogs, then a band across its
     * middle. It leaves the Graphics translated 24 pixels down for the caller to undo.
     */
    private void drawFrame(Graphics g) {
        g.translate(0, 24);
        screenDirty = true;
        g.setColor(0);
        g.fillRect(0, -24, 128, 24);
        if (subState == 8 || subState == 9) {
            fillScreen(0);
        } else if (subState == 7) {
            drawSliderView();
        } else {
            drawWorld(g);
        }
        g.setColor(0);
        g.setClip(0, 0, 128, 128);
        g.fillRect(0, 80, 128, 24);
        drawHud(screenGraphics);
        g.setColor(0);
        g.fillRect(0, 89, 128, 15);
        drawBar(g, 48, 70, 1);
    }

    /**
     * Pause menu over the game frame. The two -12 translations undo drawFrame's +24, placing the
     * choices 12 pixels lower and the soft keys at the normal origin.
     */
    private void drawMenuFrame(Graphics g) {
        drawFrame(g);
        g.translate(0, -12);
        byte items[] = filteredItems != null ? filteredItems : menuGame;
        // Entry 15 is removed unless the level is in play with the player alive.
        if (filteredItems == null && (subState != 1 || Actor.player.health <= 0)) {
            items = filterBytes(items, 15);
        }
        drawChoices(items);
        moveSelection(items.length);
        handleAction(items[ cursor]);
        g.translate(0, -12);
        drawSoftKeys(strings[24], null);
    }

    /**
     * Confirm dialog for pendingAction. The translations sum to zero on both paths, and the left
     * soft key carries out the action.
     */
    private void drawEnding(Graphics g) {
        if (prevGameState == 8) {
            drawFrame(g);
        } else {
            clearScreen();
        }
        g.translate(0, -12);
        uiFont.drawText(g, strings[pendingAction], 64, 49, 128, 3);
        if (prevGameState == 8) {
            g.translate(0, -12);
        } else {
            g.translate(0, 12);
        }
        drawSoftKeys(strings[26], strings[28]);
        if (isPressed(65536)) {
            if (pendingAction == 39) {
                exitRequested = true;
            } else if (pendingAction == 40) {
                resetGameVars();
                pendingSound = -1;
                stopSound();
                setState(7);
                subState = 6;
                requestLoad();
            } else if (pendingAction == 5) {
                // Starting over keeps the best scores (resetSliders with true), unlocks only the
                // first level and saves before loading it.
                requestSave();
                resetSliders(true);
                sliderCount = 1;
                saveRecord(true);
                selectedIndex = 0;
                requestSave();
                cursor = 0;
                setState(6);
            } else if (pendingAction == 16) {
                setState(7);
                subState = 2;
            } else if (pendingAction == 22) {
                resetSliders(false);
                saveRecord(true);
                setState(19);
                // setState just stored 10 as the previous state, so it is overwritten to make the
                // back key of state 19 return to options.
                prevGameState = 16;
            }
        } else if (isPressed(131072)) {
            setState(prevGameState);
        }
    }

    public final void hideNotify() {
        hideGame();
    }

    /**
     * Called when the canvas is hidden. It stops sound, remembering a long one still playing, and
     * clears all keys so nothing stays held while hidden. paint does nothing until showGame runs.
     */
    private static void hideGame() {
        if (currentSound >= 0) {
            if (currentSound >= 3) {
                pendingSound = currentSound;
            }
            stopSound();
        }
        if (gameState == 12) {
            cursor = 0;
        }
        paused = true;
        clearKeys();
        collectGarbage();
    }

    public final void showNotify() {
        showGame();
    }

    private static void showGame() {
        // Returning during active play opens the pause menu instead of resuming straight away.
        // Otherwise a remembered sound restarts, except in menus that handle it themselves.
        if (gameState == 7 && subState != 6 && subState != 3 && subState != 9 && subState != 8) {
            setState(8);
        } else if (gameState != 8 && gameState != 10 && pendingSound >= 0 && (gameState != 17 || prevGameState != 8)) {
            playSound(pendingSound);
            pendingSound = -1;
        }
        paused = false;
        collectGarbage();
    }

    private static void fillScreen(int color) {
        TextFont.setClip(screenGraphics, 0, 0, 128, 128);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(0, 0, 128, 128);
    }

    /**
     * Bit 1 of flags centres the bar on y. For example, y 48 with height 70 gives a top of 13.
     */
    private static void drawBar(Graphics g, int y, int h, int flags) {
        int top = y;
        if ((flags & 1) != 0) {
            top = y - (h >> 1);
        }
        g.setColor(0);
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, top, 128, h);
        g.setColor(10066329);
        g.drawLine(0, top, 128, top);
        g.drawLine(0, top + h, 128, top + h);
    }

    private static void drawSoftKeys(String left, String right) {
        if (left != null) {
            uiFont.drawString(screenGraphics, left, 2, 130, 36);
        }
        if (right != null) {
            uiFont.drawString(screenGraphics, right, 126, 130, 40);
        }
    }

    /**
     * Returns a copy of items without the first entry equal to skipValue and also stores it in
     * filteredItems. Both callers pass a value present in the array. menuMain without 6 becomes 4,
     * 7, 9, 10, 8, 11.
     */
    private static byte[] filterBytes(byte items[], int skipValue) {
        filteredItems = new byte[items.length - 1];
        int readIdx = 0;
        int writeIdx = 0;
        for (; readIdx < items.length; writeIdx++) {
            if (items[ readIdx] == skipValue) {
                readIdx++;
            }
            if (readIdx < items.length) {
                filteredItems[ writeIdx] = items[ readIdx];
            }
            readIdx++;
        }

        return filteredItems;
    }

    /**
     * Centres the list vertically at 10 pixels per row. Seven entries start at y (128 - 70) / 2 =
     * 29. The entry at cursor is drawn between > and <.
     */
    private static void drawChoices(byte choices[]) {
        int count = choices.length;
        int startY = (128 - count * 10) / 2;
        for (int i = 0; i < count; i++) {
            int y = startY + i * 10;
            String label = strings[choices[ i]];
            if (choices[ i] == 12) {
                label = (new StringBuffer(String.valueOf(label))).append(strings[soundOn ? 26 : 28]).toString();
            }
            if (cursor == i) {
                uiFont.drawString(screenGraphics, (new StringBuffer("> ")).append(label).append(" <").toString(), 64, y, 17);
            } else {
                uiFont.drawString(screenGraphics, label, 64, y, 17);
            }
        }

    }

    /**
     * Wraps the cursor at both ends and returns whether it moved.
     */
    private static boolean moveSelection(int count) {
        if (isPressed(65)) {
            cursor--;
            if (cursor < 0) {
                cursor = count - 1;
            }
            return true;
        }
        if (isPressed(4098)) {
            cursor++;
            if (cursor >= count) {
                cursor = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the action for the highlighted entry only on a confirm press (mask 328192); the id is
     * the entry's string index.
     */
    private static void handleAction(int menuId) {
        if (!isPressed(328192)) {
            return;
        }
        switch (menuId) {
            case 4:
                // new game; asks first when progress exists
                if (sliderCount > 0) {
                    pendingAction = 5;
                    setState(10);
                } else {
                    cursor = 0;
                    resetSliders(true);
                    sliderCount = 1;
                    saveRecord(true);
                    selectedIndex = 0;
                    requestSave();
                    setState(6);
                    filteredItems = null;
                }
                break;

            case 6:
                selectedIndex = sliderCount - 1;
                setState(5);
                break;

            case 12:
                // Turning sound on plays sound 3 in the options screen and sound 7 elsewhere;
                // turning it off stops the current sound.
                soundOn = !soundOn;
                if (!soundOn) {
                    stopSound();
                } else if (gameState == 16) {
                    playSound(3);
                } else {
                    playSound(7);
                }
                break;

            case 10:
                stateTimer = 0;
                scrollSpeed = 3;
                setState(21);
                break;

            case 8:
                stateTimer = 0;
                loadProgress = 0;
                setState(18);
                break;

            case 9:
                stateTimer = 0;
                loadProgress = 0;
                setState(17);
                break;

            case 7:
                savedCursor = cursor;
                cursor = 0;
                setState(16);
                break;

            case 11:
                pendingAction = 39;
                setState(10);
                break;

            case 14:
                pendingAction = 40;
                setState(10);
                break;

            case 21:
                pendingAction = 22;
                setState(10);
                break;

            case 15:
                pendingSound = -1;
                fadeActive = false;
                pendingAction = 16;
                setState(10);
                break;

            case 13:
                // Resuming play restarts a long sound that was cut off when the pause menu opened.
                if (pendingSound >= 0) {
                    playSound(pendingSound);
                    pendingSound = -1;
                }
                fadeActive = false;
                setState(7);
                clearKeys();
                break;
        }
    }

    private static void drawProgress(int percent) {
        screenGraphics.setClip(0, 0, 128, 128);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 128, 128);
        uiFont.setPalette(0);
        uiFont.drawString(screenGraphics, strings[38], 64, 74, 17);
        uiFont.drawString(screenGraphics, (new StringBuffer()).append(percent).append("%").toString(), 64, 84, 17);
    }

    /**
     * Creates the 104x24 offscreen strip that drawHud composes the HUD in.
     */
    private static void loadHud() {
        hud = sprites[ 3];
        hudImage = Image.createImage(104, 24);
        hudGraphics = hudImage.getGraphics();
    }

    /**
     * Draws the HUD strip above the play area, at y -24 in the translated coordinates, together
     * with the timed messages. The background frame is recomposed only when screenDirty is set.
     * The collected count, health and energy are redrawn every frame.
     */
    private void drawHud(Graphics g) {
        if (hud == null) {
            return;
        }
        if (flashTimer > 0) {
            drawDialogBox(strings[66], 63, 87);
            int yPos = 94;

            if (--flashTimer % 4 < 3) {
                uiFont.drawString(g, strings[66], 64, yPos, 33);
            }
        }
        g.setClip(0, -24, 104, 24);
        if (screenDirty) {
            hud.drawAnimFrame(hudGraphics, 0, hudFrame, 0, 0, 0);

            g.setColor(0);
            g.fillRect(0, -24, 128, 24);
            g.drawImage(hudImage, 0, -24, 0);
        }
        screenDirty = false;
        hudGraphics.setClip(0, 0, 104, 24);
        hudGraphics.fillRect(94, 14, 10, 10);
        uiFont.drawString(hudGraphics, (new StringBuffer("")).append(Actor.player.collected).toString(), 94, 14, 0);

        g.drawImage(hudImage, 0, -24, 0);
        // Health and energy are clamped at zero. The health loop then paints black over the meter
        // beyond the current value on three rows, each shifted one pixel left. With health 20, row
        // 0 is covered from x 51 to 100.
        int cellFilled = Actor.player.health < 0 ? 0 : Actor.player.health;
        int meterFilled = cellFilled * 2 / 2;
        int subBars = Actor.player.energy < 0 ? 0 : Actor.player.energy;
        int subScale = subBars * 10 / 10;
        for (int k = 0; k < 3 && cellFilled != Actor.player.maxHealth; k++) {
            if (cellFilled > 0) {
                g.setColor(0);
                g.drawLine(30 + meterFilled - k + 1, 5 + k - 24, 100 - k, 5 + k - 24);
            } else {
                g.setColor(0);
                g.drawLine(30 - k, 5 + k - 24, 100 - k, 5 + k - 24);
            }
        }
        // Energy lines are drawn only while energy is below maxEnergy - 5; at zero energy only x
        // 26 to 39 is covered.
        for (int k = 0; k < 3 && subBars < Actor.player.maxEnergy - 5; k++) {
            if (subBars > 0) {
                g.setColor(0);
                g.drawLine(26 + subScale - k + 1, 14 + k - 24, 65 - k, 14 + k - 24);
            } else {
                g.setColor(0);
                g.drawLine(26 - k, 14 + k - 24, 39 - k, 14 + k - 24);
            }
        }
        // Hint text stays while hintTimer counts down, showing 3 of every 4 frames, and is not
        // drawn over the pause menu or a dialog.
        if (hintTimer > 0 && gameState != 8 && gameState != 10) {
            drawDialogBox(strings[32], 63, 87);
            int yPos = 94;
            if (hintTimer % 4 < 3) {
                uiFont.drawString(g, strings[32], 64, yPos, 33);
            }
            hintTimer--;
        }
    }

    /**
     * Draws a black rounded box centred on the point that fits the text measured by uiFont, with 3
     * pixels of padding on every side.
     */
    private static void drawDialogBox(String text, int xCenter, int yCenter) {
        uiFont.measure(text);
        int w = TextFont.textWidth;
        int h = TextFont.textHeight;
        w += 6;
        h += 6;
        int x = xCenter - (w >> 1);
        int y = yCenter - (h >> 1);
        screenGraphics.setColor(0);
        screenGraphics.setClip(x, y, w, h);
        screenGraphics.fillRoundRect(x, y, w, h, 4, 4);
    }

    private static void seedRandom() {
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * Returns a value from min to max inclusive. randomRange(3, 5), for example, takes the
     * absolute value modulo 3 and adds 3.
     */
    public static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % ((max - min) + 1) + min;
    }

    /**
     * Reads 33 shorts, then 65 and 65 more, from the current stream into the three lookup tables.
     */
    private static void loadSliders() throws Exception {
        for (int i = 0; i < 33; i++) {
            sinTable[ i] = readShort();
        }

        for (int i = 0; i < 65; i++) {
            cosWaveTable[ i] = readShort();
        }

        for (int i = 0; i < 65; i++) {
            sinWaveTable[ i] = readShort();
        }

    }

    /**
     * Returns the direction of (x1, y1) on a 256-step circle, where 64 is a quarter turn, and 0
     * for the zero vector. The ratio of the smaller to the larger component, scaled by 4096, is
     * looked up to give 0 to 32. When y is the larger component the result is 64 minus that. The
     * signs then pick the quadrant.
     */
    public static int atan2Angle(int x1, int y1) {
        int _x = x1 >= 0 ? x1 : -x1;
        int _y = y1 >= 0 ? y1 : -y1;
        if (_x == 0 && _y == 0) {
            return 0;
        }
        int angleIdx = 0;
        if (_x >= _y) {
            angleIdx = atanLookup((_y << 12) / _x);
        } else {
            angleIdx = 64 - atanLookup((_x << 12) / _y);
        }
        int angle;
        if (x1 >= 0) {
            if (y1 >= 0) {
                angle = angleIdx;
            } else {
                angle = 256 - angleIdx;
            }
        } else if (y1 >= 0) {
            // The quadrants map to idx, 128 - idx, 128 + idx and 256 - idx; the clamp keeps the
            // result within 0 to 255.
            angle = 128 - angleIdx;
        } else {
            angle = 128 + angleIdx;
        }
        if (angle < 0) {
            angle = 0;
        } else if (angle > 255) {
            angle = 255;
        }
        return angle;
    }

    /**
     * Binary search of the 33-entry table in five halving steps, returning whichever of the two
     * bracketing indices holds the nearer value. The table must be in ascending order.
     */
    private static int atanLookup(int value) {
        int start = 0;
        int end = 32;
        int mid = 16;
        int step = 16;
        // binary search over the 33-entry tangent table
        while (step > 0) {
            step >>= 1;
            if (sinTable[ mid] > value) {
                end = mid;
                mid -= step;
            } else {
                start = mid;
                mid += step;
            }
        }

        return sinTable[ end] - value >= value - sinTable[ start] ? start : end;
    }

    /**
     * Folds the angle into 0 to 64 using the symmetries of a 256-step circle and scales amplitude
     * by the table entry with a 12-bit shift. The result is negated for angles between 64 and 192.
     * sinScaled(100, 160) reads entry 32 and returns its negated product.
     */
    public static int sinScaled(int amplitude, int angle) {
        int idx = angle >= 128 ? (256 - angle) : angle;
        if (idx > 64) {
            idx = 128 - idx;
        }
        int result = (amplitude * sinWaveTable[ idx]) >> 12;
        if (angle > 64 && angle < 192) {
            return -result;
        } else {
            return result;
        }
    }

    /**
     * Same folding as sinScaled. Here the result is negated for angles above 128; angle 200, for
     * example, folds to 56.
     */
    public static int cosScaled(int amplitude, int angle) {
        int idx = angle >= 128 ? (256 - angle) : angle;
        if (idx > 64) {
            idx = 128 - idx;
        }
        int result = (amplitude * cosWaveTable[ idx]) >> 12;
        if (angle <= 128) {
            return result;
        } else {
            return -result;
        }
    }

    /**
     * Big-endian pair of bytes, high byte first, as writeShortBE stores it.
     */
    private static short readShortBE(byte buffer[], int offset) {
        return (short) (((buffer[ offset] & 0xff) << 8) | (buffer[ offset + 1] & 0xff));
    }

    private static void writeShortBE(byte buffer[], int offset, short value) {
        buffer[ offset + 1] = (byte) (value & 0xff);
        buffer[ offset] = (byte) ((value >> 8) & 0xff);
    }

    /**
     * Sets every level to the defaults 60 and 45 and clears the kill and collected counts. Best
     * scores are cleared only when resetBest is false.
     */
    private static final void resetSliders(boolean resetBest) {
        sliderCount = 0;
        for (int idx = 0; idx < 14; idx++) {
            sliderValues[ idx] = 60;
            sliderMax[ idx] = 45;
            if (!resetBest) {
                sliderBest[ idx] = 0;
            }
            sliderScoreA[ idx] = 0;
            sliderScoreB[ idx] = 0;
        }
    }

    /**
     * Layout: one byte of sliderCount followed by five blocks of 14 big-endian shorts, 141 bytes
     * in all. The rest of the 143-byte buffer stays zero.
     */
    private static final void writeSave(byte buffer[]) {
        int offset = 0;
        buffer[ offset++] = (byte) sliderCount;

        for (int idx = 0; idx < 14; idx++) {
            writeShortBE(buffer, offset, sliderValues[ idx]);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            writeShortBE(buffer, offset, sliderMax[ idx]);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            writeShortBE(buffer, offset, sliderBest[ idx]);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            writeShortBE(buffer, offset, sliderScoreA[ idx]);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            writeShortBE(buffer, offset, sliderScoreB[ idx]);
            offset += 2;
        }

    }

    private static final void readSave(byte buffer[]) {
        int offset = 0;
        // The count is read as a signed byte, so values above 127 would come back negative.
        sliderCount = buffer[ offset++];

        for (int idx = 0; idx < 14; idx++) {
            sliderValues[ idx] = readShortBE(buffer, offset);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            sliderMax[ idx] = readShortBE(buffer, offset);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            sliderBest[ idx] = readShortBE(buffer, offset);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            sliderScoreA[ idx] = readShortBE(buffer, offset);
            offset += 2;
        }

        for (int idx = 0; idx < 14; idx++) {
            sliderScoreB[ idx] = readShortBE(buffer, offset);
            offset += 2;
        }

    }

    /**
     * With no record present, one is created, from defaults when loading. A save overwrites record
     * 1, the id the record store gives its first record, and a load reads it back. Errors are
     * ignored and the store is closed in every case.
     */
    private static void saveRecord(boolean save) {
        RecordStore store = null;
        byte buffer[] = new byte[143];
        try {
            store = RecordStore.openRecordStore("bw_save", true);
            if (store.getNumRecords() <= 0) {
                if (!save) {
                    resetSliders(false);
                }
                writeSave(buffer);
                store.addRecord(buffer, 0, 143);
            } else if (save) {
                writeSave(buffer);
                store.setRecord(1, buffer, 0, 143);
            } else {
                store.getRecord(1, buffer, 0);
                readSave(buffer);
            }
        } catch (Exception ex) {
            return;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Stores the new focus index, tells every actor to reset for it, and marks the view for
     * rebuilding by updateView.
     */
    public static void setFocus(int idx) {
        focusIndex[ 0] = (short) idx;
        for (int i = 0; i < Actor.count; i++) {
            if (Actor.actors[ i] != null) {
                Actor.actors[ i].onFocusReset();
            }
        }

        mapDirty = true;
    }

    /**
     * Rebuilds the level view after setFocus: resets the view bounds to the full map, refreshes
     * the active actors, clears the collision pairs and notifies each actor.
     */
    private void updateView() {
        if (!mapDirty) {
            return;
        }
        setViewBounds(-1, -1, 0);
        setViewBounds(-1, -1, 1);
        setViewBounds(-1, -1, 2);
        setViewBounds(-1, -1, 3);
        Actor.refreshActive();
        clearCollisionPairs();
        for (int i = 0; i < Actor.count; i++) {
            if (Actor.actors[ i] != null) {
                Actor.actors[ i].onViewUpdated();
            }
        }

        collectGarbage();
    }

    /**
     * Example: holding key bit 2 over two frames while bit 1 is let go gives pressed 2 on the
     * first frame and 0 on the second, and released 1 on the first.
     */
    private static void updateKeys() {
        pressedKeys = (~heldKeys) & currentKeys;
        releasedKeys = heldKeys & (~currentKeys);
        heldKeys = currentKeys;
    }

    private static void clearReleased() {
        if (pendingRelease != 0) {
            currentKeys &= ~pendingRelease;
        }
        pendingRelease = 0;
    }

    private static void clearKeys() {
        heldKeys = 0;
        currentKeys = 0;
    }

    public static boolean isHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    private static boolean isPressedAny() {
        return pressedKeys != 0;
    }

    public static boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static boolean isReleased(int mask) {
        return (releasedKeys & mask) != 0;
    }

    public final void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        currentKeys |= mask;
        pendingInput |= mask;
    }

    /**
     * A key released before any frame saw it held is not cleared yet. paint first reports it as
     * pressed, and clearReleased then removes it at the end of that frame.
     */
    public final void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        if ((heldKeys & mask) != 0) {
            currentKeys &= ~mask;
        } else {
            pendingRelease |= mask;
        }
    }

    /**
     * Maps KEY_NUM0 to KEY_NUM9, star and pound (codes 48 to 57, 42 and 35) and the negative
     * device key codes -1 to -7 to single bits; other codes give 0 and are ignored.
     */
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case 49:
                return 32;
            case 51:
                return 128;
            case 52:
                return 256;
            case 54:
                return 1024;
            case 53:
                return 512;
            case 55:
                return 2048;
            case 57:
                return 8192;
            case 56:
                return 4096;
            case 48:
                return 16;
            case 42:
                return 16384;
            case 35:
                return 32768;
            case 50:
                return 64;
            case -1:
                return 1;
            case -2:
                return 2;
            case -4:
                return 8;
            case -3:
                return 4;
            case -5:
                return 262144;
            case -6:
                return 65536;
            case -7:
                return 131072;
            default:
                return 0;
        }
    }

    /**
     * Closes the previous stream and drops recordOffsets, so readLevelTable must be called again
     * after every new stream.
     */
    private static void setDataStream(DataInputStream in) throws Exception {
        if (dataStream != null) {
            recordOffsets = null;
            dataStream.close();
        }
        dataStream = in;
        collectGarbage();
    }

    /**
     * The table is a short count followed by that many ints of cumulative end offsets, measured
     * from the end of the table.
     */
    private static void readLevelTable() throws Exception {
        loadIndex = 0;
        tableCount = readShort();
        recordOffsets = new int[tableCount + 1];
        recordOffsets[ 0] = 0;
        for (int i = 1; i < tableCount + 1; i++) {
            recordOffsets[ i] = readInt();
        }

    }

    /**
     * Reads and discards one byte at a time, since a resource stream may not skip reliably.
     */
    private static void skipBytes(long remaining) throws Exception {
        while (remaining-- > 0L) {
            dataStream.readByte();
        }
    }

    public static byte readByte() throws Exception {
        return dataStream.readByte();
    }

    public static void readBytes(byte buffer[]) throws Exception {
        dataStream.readFully(buffer);
    }

    public static short readShort() throws Exception {
        return dataStream.readShort();
    }

    private static int readUShort() throws Exception {
        return dataStream.readUnsignedShort();
    }

    private static int readInt() throws Exception {
        return dataStream.readInt();
    }

    private static long readLong() throws Exception {
        return dataStream.readLong();
    }

    /**
     * Opens /t, skips to record levelIdx and reads a count followed by that many UTF strings. On
     * failure it returns whatever was built so far, possibly null.
     */
    private static String[] loadStringTable(int levelIdx) {
        String table[] = null;
        try {
            setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/t")));
            readLevelTable();
            skipBytes(recordOffsets[ levelIdx]);
            short count = readShort();
            table = new String[count];
            for (int i = 0; i < count; i++) {
                table[ i] = dataStream.readUTF();
            }

            GameMain.setDataStream((DataInputStream) null);
        } catch (Exception ex) {
            return table;
        }
        return table;
    }

    /**
     * Puts the version property, or 1.0.0 when reading it fails, in place of the first four-X
     * placeholder in strings[37]. The first |AAAA marker is then replaced with
     * AppInfo.versionSuffix, or removed when that is null.
     */
    private static void applyVersion() {
        String version;
        try {
            version = ((MIDlet) GloftBEOW.instance).getAppProperty((new StringBuffer("M")).append("I").append("D").append("l").append("e").append("t").append("-").append("V").append("e").append("r").append("s").append("i").append("o").append("n").toString());
        } catch (Exception ex) {
            version = "1.0.0";
        }
        String infoText;
        int slot = (infoText = strings[37]).indexOf("XXXX");
        if (slot >= 0) {
            infoText = (new StringBuffer(String.valueOf(infoText.substring(0, slot)))).append(version).append(infoText.substring(slot + 4)).toString();
            strings[37] = infoText;
        }
        try {
            if ((slot = infoText.indexOf("|AAAA")) >= 0) {
                infoText = (new StringBuffer(String.valueOf(infoText.substring(0, slot)))).append(AppInfo.versionSuffix != null ? AppInfo.versionSuffix : "").append(infoText.substring(slot + 5)).toString();
                strings[37] = infoText;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets one camera bound, chosen by type 0 to 3; -1 restores the map edge. Explicit right and
     * bottom edges are turned into top-left limits by subtracting the view size, so an x of 640
     * gives maxViewX 512.
     */
    public static void setViewBounds(int x, int y, int type) {
        if (type == 0) {
            minViewX = x == -1 ? 0 : x;
        } else if (type == 1) {
            maxViewX = x == -1 ? mapWidthPx[ 2] : (x - 128);
        } else if (type == 2) {
            minViewY = y == -1 ? 0 : y;
        } else if (type == 3) {
            maxViewY = y == -1 ? mapHeightPx[ 2] : (y - 104);
        }
    }

    public final void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Moves the view towards the point centred on the camera. The target is clamped by the view
     * bounds and then kept inside map layer 2. Without smoothing it snaps to the target and
     * recentres the camera on the view.
     */
    private void updateCamera(boolean smooth) {
        int tx = cameraX - (128 >> 1);
        if (tx < minViewX) {
            tx = minViewX;
        }
        if (tx > maxViewX) {
            tx = maxViewX;
        }
        if (tx < 0) {
            tx = 0;
        }
        // The map clamp comes last, so it wins over the view bounds. On a 320-pixel-wide map the
        // view's left edge never exceeds 191.
        if (tx >= mapWidthPx[ 2] - 128) {
            tx = (mapWidthPx[ 2] - 128) - 1;
        }
        int ty = cameraY - (104 >> 1);
        if (ty < minViewY) {
            ty = minViewY;
        }
        if (ty > maxViewY) {
            ty = maxViewY;
        }
        if (ty >= mapHeightPx[ 2] - 104) {
            ty = (mapHeightPx[ 2] - 104) - 1;
        }
        if (smooth) {
            int dx = tx - viewX;
            int dy = ty - viewY;
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;
            // limit the step along the dominant axis to 30 pixels
            if (absDx > absDy) {
                // Example: dx 80 and dy 20 give a slope of 64/256, so the step becomes 30 and 7.
                // Without damping, viewX then moves by 22 and viewY by 5.
                if (absDx > 30) {
                    int slope = (dy << 8) / dx;
                    dx = dx > 0 ? 30 : -30;
                    dy = (dx * slope) >> 8;
                }
            } else if (absDx < absDy && absDy > 30) {
                int slope = (dx << 8) / dy;
                dy = dy > 0 ? 30 : -30;
                dx = (dy * slope) >> 8;
            }
            if (cameraDamping != 0) {
                viewX += dx / cameraDamping;
                viewY += dy / cameraDamping;
            } else {
                viewX += (dx * 3) / 4;
                // Upward view moves are dropped while the player's state is 2, 3 or 4; downward
                // moves always apply.
                if (dy >= 0 || Actor.player == null || Actor.player.state != 2 && Actor.player.state != 3 && Actor.player.state != 4) {
                    viewY += (dy * 3) / 4;
                } else {
                    viewY += 0;
                }
            }
        } else {
            viewX = tx;
            viewY = ty;
            cameraX = viewX + (128 >> 1);
            cameraY = viewY + (104 >> 1);
        }
        viewRect[ 0] = (short) viewX;
        viewRect[ 1] = (short) viewY;
        viewRect[ 2] = (short) (viewX + 128);
        viewRect[ 3] = (short) (viewY + 104);
    }

    /**
     * Drops all per-level map arrays and tile images so their memory can be reclaimed between
     * levels.
     */
    private static void freeMapData() {
        tileWidths = null;
        tileHeights = null;
        mapWidthPx = null;
        mapHeightPx = null;
        tileData = (byte[][]) null;
        tileColumns = null;
        tileIds = null;
        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                if (tileImages[ i] != null) {
                    tileImages[ i][ 0] = null;
                    tileImages[ i][ 1] = null;
                    tileImages[ i] = null;
                }
            }

            tileImages = (Image[][]) null;
            collectGarbage();
        }
        collectGarbage();
    }

    /**
     * 144x120 is 18x15 tiles of 8 pixels, one more than the view in each direction plus a spare
     * column and row for partly visible tiles.
     */
    private static void createMapImage() {
        wrapHeight = 120;
        wrapWidth = 144;
        mapImage = Image.createImage(wrapWidth, wrapHeight);
        mapGraphics = mapImage.getGraphics();
    }

    /**
     * Keeps mapImage matching the tile window around the camera. A forced call draws the whole
     * window. Otherwise only the column and row ranges between the old and the new window are
     * drawn, and the wrap-around buffer overwrites tiles that scrolled out.
     */
    private void updateTiles(int camX, int camY, boolean forceRedraw) {
        int tx0 = camX >> 3;
        int tx1 = tx0 + 16 + 1;
        int ty0 = camY >> 3;
        int ty1 = ty0 + 13 + 1;
        if (forceRedraw) {
            drawTileRange(tx0, ty0, tx1, ty1);
            tileLeft = tx0;
            tileTop = ty0;
            tileRight = tx1;
            tileBottom = ty1;
            recenterView = false;
        }
        if (tileLeft != tx0) {
            int fx0;
            int fx1;
            // Example: the camera moving from x 80 to 88 shifts tx0 from 10 to 11, so only the new
            // right column 28 is drawn.
            if (tileLeft < tx0) {
                fx0 = tileRight + 1;
                fx1 = tx1;
            } else {
                fx0 = tx0;
                fx1 = tileLeft - 1;
            }
            drawTileRange(fx0, ty0, fx1, ty1);
            tileLeft = tx0;
            tileRight = tx1;
        }
        if (tileTop != ty0 || tileBottom != ty1) {
            int fy0;
            int fy1;
            if (tileTop < ty0) {
                fy0 = tileBottom + 1;
                fy1 = ty1;
            } else {
                fy0 = ty0;
                fy1 = tileTop - 1;
            }
            drawTileRange(tx0, fy0, tx1, fy1);
            tileTop = ty0;
            tileBottom = ty1;
        }
    }

    /**
     * Copies the 128x104 view out of the wrapping buffer with one to four blits, depending on
     * whether the view crosses the buffer's right and bottom edges. For x 130 and y 0, mx0 is 130
     * and mx1 is 114. So 14 columns come from the buffer's right edge and 114 from its left.
     */
    private void drawMap(Graphics g, int x, int y) {
        if (!tilesReady) {
            g.setColor(0);
            g.setClip(0, 0, 128, 104);
            g.fillRect(0, 0, 128, 104);
            return;
        }
        // the map buffer wraps around, so the view may be split into up to four parts
        int mx0 = x % wrapWidth;
        int my0 = y % wrapHeight;
        int mx1 = (x + 128) % wrapWidth;
        int my1 = (y + 104) % wrapHeight;
        if (mx1 > mx0) {
            if (my1 > my0) {
                drawTileRegion(g, mx0, my0, 128, 104, 0, 0);
            } else {
                drawTileRegion(g, mx0, my0, 128, 104 - my1, 0, 0);
                drawTileRegion(g, mx0, 0, 128, my1, 0, 104 - my1);
            }
        } else if (my1 > my0) {
            drawTileRegion(g, mx0, my0, 128 - mx1, 104, 0, 0);
            drawTileRegion(g, 0, my0, mx1, 104, 128 - mx1, 0);
        } else {
            drawTileRegion(g, mx0, my0, 128 - mx1, 104 - my1, 0, 0);
            drawTileRegion(g, mx0, 0, 128 - mx1, my1, 0, 104 - my1);
            drawTileRegion(g, 0, my0, mx1, 104 - my1, 128 - mx1, 0);
            drawTileRegion(g, 0, 0, mx1, my1, 128 - mx1, 104 - my1);
        }
    }

    /**
     * Draws tiles tx0 to tx1 and ty0 to ty1, inclusive and clamped to the map, into the wrapping
     * buffer. Layers from 0 up to but not including the last are drawn, and an 8x8 clip cuts each
     * tile out of its sheet.
     */
    private static void drawTileRange(int tx0, int ty0, int tx1, int ty1) {
        int firstLayer = 0;
        if (tx0 < 0) {
            tx0 = 0;
        }
        if (ty0 < 0) {
            ty0 = 0;
        }
        if (tx1 >= tileWidths[ firstLayer]) {
            tx1 = tileWidths[ firstLayer] - 1;
        }
        if (ty1 >= tileHeights[ firstLayer]) {
            ty1 = tileHeights[ firstLayer] - 1;
        }
        int lastLayer = layerCount - 1;
        if (tx1 >= tileWidths[ 1]) {
            tx1 = tileWidths[ 1] - 1;
        }
        if (ty1 >= tileHeights[ 1]) {
            ty1 = tileHeights[ 1] - 1;
        }
        int startX = tx0;
        int y = ty0 * 8 % wrapHeight;
        for (; ty0 <= ty1; ty0++) {
            tx0 = startX;
            for (int x = (tx0 << 3) % wrapWidth; tx0 <= tx1; tx0++) {
                for (int layer = firstLayer; layer < lastLayer; layer++) {
                    int tileIdx = tileWidths[ layer] * ty0 + tx0;
                    int tile;
                    if ((tile = tileData[ layer][ tileIdx]) != -1) {
                        int tileValue = tile & 255;
                        boolean mirrorX = false;
                        // the high bit selects the mirrored tile sheet
                        if ((tileValue & 128) != 0) {
                            mirrorX = true;
                        }
                        tileValue &= 127;
                        int px = (tileValue % tileColumns[ layer]) << 3;
                        int py = (tileValue / tileColumns[ layer]) << 3;
                        int imgX = mirrorX ? (tileImages[ layer][ 0].getWidth() - px - 8) : px;
                        mapGraphics.setClip(x, y, 8, 8);
                        mapGraphics.drawImage(mirrorX ? tileImages[ layer][ 1] : tileImages[ layer][ 0], x - imgX, y - py, 0);
                    }
                }

                x += 8;
                if (x >= wrapWidth) {
                    x -= wrapWidth;
                }
            }

            y += 8;
            if (y >= wrapHeight) {
                y -= wrapHeight;
            }
        }

    }

    /**
     * Anchor 20 is TOP and LEFT, so the clip rectangle dx, dy, w, h shows buffer pixels starting
     * at sx, sy.
     */
    private static void drawTileRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy) {
        g.setClip(dx, dy, w, h);
        g.drawImage(mapImage, dx - sx, dy - sy, 20);
    }

    public static boolean containsInt(int value, int arr[]) {
        for (int i = 0; i < arr.length; i++) {
            if (value == arr[ i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads collision layer 2. Columns outside the map return 12, and rows above or below it
     * return -1, which isSolidTile counts as solid.
     */
    private static byte tileAt(int tileX, int tileY) {
        int w = tileWidths[ 2];
        int h = tileHeights[ 2];
        if (tileX >= 0 && tileX < w) {
            if (tileY < 0 || tileY >= h) {
                return -1;
            } else {
                return tileData[ 2][ (tileY * w) + tileX];
            }
        } else {
            return 12;
        }
    }

    public static byte tileAtPixel(int x, int y) {
        return tileAt(x >> 3, y >> 3);
    }

    public static final boolean isSolidTile(int tile) {
        return tile == -1 || tile == 5 || tile == 8;
    }

    public static final boolean isHazardTile(int tile) {
        return tile == 0 || tile == 8 || tile == 9;
    }

    /**
     * Stores a pair in the remembered free slot or the first empty one; when both slots are taken
     * the pair is dropped. The left-first flag records whether a0 is lower on screen than a1.
     */
    public static void addCollisionPair(Actor a0, Actor a1, boolean flag) {
        if (freePairSlot == -1) {
            for (int i = 0; i < 2; i++) {
                if (collisionPairs[ i][ 0] == null) {
                    freePairSlot = i;
                    break;
                }
            }

            if (freePairSlot == -1) {
                return;
            }
        }
        collisionPairs[ freePairSlot][ 0] = a0;
        collisionPairs[ freePairSlot][ 1] = a1;
        collisionLeftFirst[ freePairSlot] = a0.y > a1.y;
        collisionFlags[ freePairSlot] = flag;
        freePairSlot = -1;
    }

    /**
     * Clears the first slot holding the actor and remembers it as the next free slot.
     */
    public static void removeCollisionPair(Actor actor) {
        for (int i = 0; i < 2; i++) {
            if (collisionPairs[ i][ 0] == actor || collisionPairs[ i][ 1] == actor) {
                freePairSlot = i;
                collisionPairs[ i][ 0] = null;
                collisionPairs[ i][ 1] = null;
                return;
            }
        }

    }

    private static void clearCollisionPairs() {
        freePairSlot = 0;
        for (int i = 0; i < 2; i++) {
            collisionPairs[ i][ 0] = null;
            collisionPairs[ i][ 1] = null;
        }

    }

    /**
     * Returns the pair line's height at tileX, or y unchanged. y stays unchanged when it is at or
     * above the line and dir is not positive, when it is 30 or more pixels off, or when tileX lies
     * outside the pair. The first actor must be the left end. Example: ends (0, 100) and (80, 60)
     * give 90 at tileX 20.
     */
    public static int adjustByPair(int pairIdx, int tileX, int y, int dir) {
        if (pairIdx == -1 || collisionPairs[ pairIdx][ 0] == null || collisionPairs[ pairIdx][ 1] == null) {
            return y;
        }
        int tx0 = collisionPairs[ pairIdx][ 0].x;
        int tx1 = collisionPairs[ pairIdx][ 1].x;
        if (tileX > tx1 || tileX < tx0) {
            return y;
        }
        int ty0 = collisionPairs[ pairIdx][ 0].y;
        int ty1 = collisionPairs[ pairIdx][ 1].y;
        // height of the line between both actors at tileX
        int interpY = ((ty1 - ty0) * (tileX - tx0)) / (tx1 - tx0) + ty0;
        if (y <= interpY && dir <= 0 || Math.abs(y - interpY) >= 30) {
            return y;
        } else {
            return interpY;
        }
    }

    /**
     * Tests whether the actor rests on its pair's line. It counts as resting from 1 pixel below
     * the line to 9 above. For the player further above, it also predicts the next 8.8 fixed-point
     * position and reports true if that would fall more than 1 pixel below the line.
     */
    public static final boolean isBlockedByPair(Actor actor) {
        int pairIdx = actor.pairIndex;
        int tileX = actor.x;
        int y = actor.y;
        if (pairIdx == -1 || collisionPairs[ pairIdx][ 0] == null || collisionPairs[ pairIdx][ 1] == null) {
            return false;
        }
        int tx0 = collisionPairs[ pairIdx][ 0].x;
        int tx1 = collisionPairs[ pairIdx][ 1].x;
        if (tileX > tx1 || tileX < tx0) {
            return false;
        }
        int ty0 = collisionPairs[ pairIdx][ 0].y;
        int ty1 = collisionPairs[ pairIdx][ 1].y;
        int interpY = ((ty1 - ty0) * (tileX - tx0)) / (tx1 - tx0) + ty0;
        int diff = y - interpY;
        if (diff > 1) {
            return false;
        }
        if (diff > -10) {
            return true;
        }
        if (actor != Actor.player || collisionLeftFirst[ pairIdx] == actor.hasFlag(1)) {
            return false;
        }
        int pairY = (((ty1 - ty0) * (((actor.fixedX + actor.speedX) >> 8) - tx0)) / (tx1 - tx0)) + ty0;
        int footY = ((actor.fixedY + actor.speedY) >> 8) - pairY;
        return footY > 1;
    }

    /**
     * Assigns the actor to the first pair whose x span contains tileX, with y no more than 10
     * pixels outside the pair's vertical span; otherwise the actor's pairIndex becomes -1.
     */
    public static boolean updateCollisionPair(Actor actor, int tileX, int y) {
        for (int i = 0; i < 2; i++) {
            if (collisionPairs[ i][ 0] == null || collisionPairs[ i][ 1] == null) {
                continue;
            }
            int tx0 = collisionPairs[ i][ 0].x;
            int tx1 = collisionPairs[ i][ 1].x;
            int ty0 = collisionPairs[ i][ 0].y;
            int ty1 = collisionPairs[ i][ 1].y;
            if (tileX > tx1 || tileX < tx0 || y - (ty0 < ty1 ? ty1 : ty0) > 10 || (ty0 > ty1 ? ty1 : ty0) - y > 10) {
                continue;
            }
            actor.pairIndex = i;
            return true;
        }

        actor.pairIndex = -1;
        return false;
    }

    /**
     * Advances every key sequence by the keys pressed since the last call. A miss resets the
     * sequence to its first key, even when the missed key is that first key. A completed sequence
     * acts by screen: row 0 in the main menu unlocks every level, and row 5 in state 17 toggles
     * hints. During play row 1 finishes the level, row 2 refills health and energy, row 3 grants
     * 500 ticks of invincibility, and row 4 toggles musicOn when hints are on.
     */
    private static void applyInputCombos() {
        if (pendingInput == 0) {
            return;
        }
        // element 0 of each combo holds the position of the next expected key
        for (int i1 = 0; i1 < inputCombos.length; i1++) {
            int state = inputCombos[ i1][ 0];
            if ((pendingInput & inputCombos[ i1][ state]) != 0) {
                state++;
                if (state == inputCombos[ i1].length) {
                    if (gameState == 3) {
                        if (i1 == 0) {
                            sliderCount = levelCount;
                            saveRecord(true);
                            filteredItems = null;
                        }
                    } else if (gameState == 17) {
                        if (i1 == 5) {
                            hintsOn = !hintsOn;
                        }
                    } else {
                        switch (i1) {
                            case 1:
                                finishLevel();
                                subState = 7;
                                frameTick = 0;
                                requestLoad();
                                break;

                            case 2:
                                Actor.player.health = Actor.player.maxHealth;
                                Actor.player.energy = Actor.player.maxEnergy;
                                break;

                            case 3:
                                Actor.player.invincibleTimer = 500;
                                break;

                            case 4:
                                if (hintsOn && gameState == 7) {
                                    musicOn = !musicOn;
                                    Actor.player.setSpeed(0, 0);
                                }
                                break;
                        }
                    }
                    state = 1;
                }
            } else {
                state = 1;
            }
            inputCombos[ i1][ 0] = state;
        }

        pendingInput = 0;
    }

    /**
     * Approximates the length of (a, b) as the sum of both magnitudes minus 0.625 of the smaller.
     * (3, 4) gives 7 - 1 = 6, and (100, 100) gives 200 - 50 - 25 + 12 = 137.
     */
    public static int manhattanDistance(int a, int b) {
        int ax = a >= 0 ? a : -a;
        int ay = b >= 0 ? b : -b;
        int smaller = ax > ay ? ay : ax;
        int dist = ax + ay;
        dist -= smaller >> 1;
        dist -= smaller >> 2;
        dist += smaller >> 3;
        return dist;
    }

    /**
     * Sets the actor whose health the gauge shows and seeds the ghost bar at the full range so no
     * ghost flashes at first.
     */
    public static void setFocusActor(Actor actor, int value) {
        focusRange = value;
        focusActor = actor;
        af_reset();
    }

    private static void af_reset() {
        barGhostTimer = 0;
        barGhost = barPrev = focusRange / 1;
    }

    public static void clearFocusActor() {
        focusRange = 0;
        focusActor = null;
    }

    /**
     * Draws the focus actor's health on five rows at y 97 to 101 of the play area. With range 40
     * and health 25 the fill ends at x 12 + 104 * 25 / 40 = 77. A drop from 30 leaves a white
     * ghost out to x 90.
     */
    private static void drawSpeedGauge(Graphics g, int segments) {
        g.setClip(0, 0, 128, 128);
        if (focusActor != null && focusActor.health > 0) {
            int step = focusRange / segments;
            int current = focusActor.health < 0 ? 0 : focusActor.health;
            int colorIdx = barColorMax - ((current - 1) * segments) / focusRange - 1;
            if (colorIdx < 0) {
                colorIdx = 0;
            }
            current %= step;
            int remainder = focusRange % step;
            // Full health would wrap to 0 in the modulo above; this shows it as a full bar
            // instead.
            if (current <= remainder && focusActor.health > remainder) {
                current = step;
            }
            if (current != barPrev) {
                if (barGhostTimer == 0) {
                    barGhost = barPrev;
                }
                if (barGhost < current) {
                    barGhost = step;
                }
                barGhostTimer = 20;
            }

            for (int i = 0; i < 8; i++) {
                if (i < 3 || i > 7) {
                    continue;
                }
                g.setColor(barColors[ colorIdx + 1][ i - 3]);
                g.drawLine(12, (118 + i) - 24, 116, (118 + i) - 24);
                g.setColor(barColors[ colorIdx][ i - 3]);
                g.drawLine(12, (118 + i) - 24, 12 + (104 * current) / step, (118 + i) - 24);
                // The ghost timer drops once per row drawn on even frames, so a value of 20 lasts
                // four such frames.
                if (barGhost != current && frameCounter % 2 == 0 && barGhostTimer > 0) {
                    barGhostTimer--;
                    g.setColor(16777215);
                    g.drawLine(12 + (104 * current) / step, (118 + i) - 24, 12 + (104 * barGhost) / step, (118 + i) - 24);
                }
            }
            barPrev = current;
        }
    }

    /**
     * Reads the whole /sou resource into one array and splits it into per-sound arrays. The
     * offsets are kept in a local because closing the stream clears recordOffsets.
     */
    private static void loadSoundBank() {
        try {
            setDataStream(new DataInputStream(((Object) "").getClass().getResourceAsStream("/sou")));
            readLevelTable();
            soundData = new byte[tableCount][];
            byte allData[] = new byte[recordOffsets[ tableCount]];
            int offsets[] = recordOffsets;
            GameMain.readBytes(allData);
            GameMain.setDataStream((DataInputStream) null);
            collectGarbage();
            for (int i = 0; i < tableCount; i++) {
                int sz = offsets[ i + 1] - offsets[ i];
                if (sz > 0) {
                    soundData[ i] = new byte[sz];
                    System.arraycopy(allData, offsets[ i], soundData[ i], 0, sz);
                }
            }
            collectGarbage();
            currentSound = -1;
        } catch (Exception ex) {
            return;
        }
    }

    private static void loadSound(int idx) {
        try {
            sound = new Sound(soundData[ idx], 1);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Does nothing when sound is off or idx is negative. Asking for the sound already loaded
     * replays it without reloading, and any other index stops the current sound first.
     */
    public static void playSound(int idx) {
        if (!soundOn) {
            return;
        }
        if (idx < 0) {
            return;
        }
        try {
            int maxIdx;
            // short effects do not interrupt a longer sound that is still playing
            if (idx < 3) {
                maxIdx = currentSound >= 3 ? 3 : currentSound;
                if (maxIdx > idx && System.currentTimeMillis() - soundStartTime < AppInfo.soundLengths[currentSound]) {
                    return;
                }
            }
            if (idx != currentSound) {
                stopSound();
                loadSound(idx);
            }
            sound.play(1);
            currentSound = idx;
            soundStartTime = System.currentTimeMillis();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Releases the player and resets currentSound to -1, which playSound and hideGame read as
     * nothing playing.
     */
    private static void stopSound() {
        try {
            if (sound == null) {
                return;
            }
            sound.stop();
            sound.release();
            sound = null;
            currentSound = -1;
            soundStartTime = 0L;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns one bit per 128x128 block of map layer 0 that the rectangle touches, numbered row by
     * row, so the map may have at most 64 blocks. On a 512x256 map, rectangle (100, 50, 228, 154)
     * sets bits 0, 1, 4 and 5.
     */
    public static long visibleTileMask(short rect[]) {
        long mask = 0L;
        int maxCol = (mapWidthPx[ 0] - 1) >> 7;
        int maxRow = (mapHeightPx[ 0] - 1) >> 7;
        int c1 = rect[ 2] >> 7;
        if (c1 > maxCol) {
            c1 = maxCol;
        }
        int r1 = rect[ 3] >> 7;
        if (r1 > maxRow) {
            r1 = maxRow;
        }
        int r0 = rect[ 1] >> 7;
        if (r0 < 0) {
            r0 = 0;
        }
        int c0 = rect[ 0] >> 7;
        if (c0 < 0) {
            c0 = 0;
        }
        // one bit per 128x128 block of the map
        int rowWidth = maxCol + 1;
        long tileBit = 1L << (r0 * rowWidth);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                mask |= (tileBit << c);
            }

            tileBit <<= rowWidth;
        }

        return mask;
    }
}
