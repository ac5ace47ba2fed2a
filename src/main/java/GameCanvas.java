/*
 * Runs the whole game as a frame loop on one canvas. paint handles one frame: it polls keys, then
 * dispatches on gameState (and on subState during play). It then passes itself to the display's
 * callSerially so that run repaints and sleeps out the rest of a 68 ms budget. Loading is split
 * into resumable step methods, each with its own phase counter, so one slice of work runs per
 * frame while a percentage is drawn. All resources are read through one shared dataStream that
 * setDataStream closes and replaces. Nearly all state is static and shared by the menus, loaders,
 * camera, HUD, music and the 143-byte save record.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	/**
	 * Top-level screen that paint switches on; change it through setState, since only setState
	 * updates prevState, the menu cursor and the music.
	 */
	public static int gameState = 0;

	/**
	 * State before the last setState; the notice, help, confirm and pause screens return to it on
	 * the back key, and drawConfirm overwrites it directly after a data reset.
	 */
	public static int prevState = -1;

	/**
	 * Phase inside gameState 7: 1 play, 2 respawn, 3 advance to the next level or the ending, 5
	 * death wipe, 6 unload back to the menu, 7 fade out, 8 results, 9 level intro text. The ending
	 * screen reuses it as its own stage counter from 0 to 3.
	 */
	public static int subState;

	public static Sprite menuSprite;

	public static Sprite hudSprite;

	public static Graphics gfx;

	public static GameCanvas instance;

	/**
	 * Its meaning depends on the screen: an 8.8 fixed-point speed in scrollStep, the right edge of
	 * the game-over reveal, the string index toggled by the ending blink, and the step size in the
	 * high-score list.
	 */
	public static int scrollVelocity;

	public static int levelIndex;

	public static boolean quitRequested;

	public static boolean paused;

	/**
	 * Slots below unloadStart are filled once at startup and kept; slots from unloadStart up to
	 * spriteSlots are loaded per level by stepSprites and freed by unloadStep.
	 */
	public static Sprite[] sprites;

	/**
	 * One byte per level, read from /c; stepMap uses it as the chunk index of that level's map
	 * inside /m.
	 */
	public static byte[] rawData;

	public static int levelCount;

	public static int spriteSlots;

	public static int unloadStart;

	/**
	 * One 64-bit mask per level: bit n set means sprite slot n is loaded for that level, so
	 * per-level slots must stay below 64.
	 */
	public static long[] spriteOffsets;

	public static boolean bloodEnabled;

	/**
	 * Frame counter of the death wipe (ends after 15) and of the level-end stripe fade (ends after
	 * 12); each resets it to 0 when it finishes.
	 */
	public static int wipeProgress;

	/**
	 * Chosen menu row, 0 to 3. Rows 1, 2 and 3 give 10, 3 and 1 lives; row 0 leaves lives
	 * untouched and no life is ever taken. Rows 2 and up split the boss bar into two segments.
	 */
	public static int difficulty;

	public static int lives;

	/**
	 * Step counter shared by stepIntro and stepLoad; resetLoadStep must run before each of them
	 * starts.
	 */
	public static int loadState;

	public static int frameCount;

	/**
	 * Per-state frame counter; the text screens also use it as the scroll offset in pixels.
	 */
	public static int stateTimer;

	public static Image splashImage;

	/**
	 * Phase of unloadStep; requestReload sets it to 1 and it rests at 7 once everything is freed.
	 */
	public static int unloadPhase;

	public static int levelPhase;

	/**
	 * Phase of stepLevelLoad, set to 1 by beginLevelLoad.
	 */
	public static int battlePhase;

	public static int spriteLoadStep;

	public static int mapLoadStep;

	public static int tileSetLoadStep;

	public static int sceneLoadStep;

	public static boolean whiteFlash;

	public static boolean redFlash;

	/**
	 * Summary text shown at the top of the ending, built when the last level is cleared.
	 */
	public static String resultText;

	public static int winTimer;

	/**
	 * Either 74 or 75, picked from the total of the best scores; it also picks which ending text
	 * and track are used.
	 */
	public static int winTextIndex;

	/**
	 * Index into strings shown by drawConfirm. The same value picks the action on confirmation: 40
	 * quits, 41 abandons the level, 5 starts a new game, 16 restarts, 25 resets saved data.
	 */
	public static int confirmTextIndex = -1;

	/**
	 * Each byte of these menu arrays is both an index into strings and the id that
	 * activateMenuItem switches on; on this screen, choosing 29 turns sound on.
	 */
	public static final byte[] soundMenuItems = { 31, 29 };

	public static final byte[] pauseMenuItems = { 13, 15, 14, 12, 9, 11 };

	public static final byte[] mainMenuItems = { 6, 4, 7, 9, 10, 8, 11 };

	public static final byte[] optionMenuItems = { 12, 19, 24 };

	public static final byte[] difficultyMenuItems = { 20, 21, 22, 23 };

	/**
	 * Filtered copy of a menu made by filterMenu and reused on later frames; setState clears it
	 * when leaving the main or pause menu so the filter is rebuilt.
	 */
	public static byte[] activeMenu;

	public static int menuIndex;

	/**
	 * Main menu cursor, saved before the options or difficulty screen opens and restored when
	 * backing out.
	 */
	public static int savedMenuIndex;

	/**
	 * Colors of the eight rows of the HP bar; rows 2 to 5 take their color from hpBarColors
	 * instead.
	 */
	public static int[] hpBarFrameColors = { 0, 15641173, 6116912, 0, 0, 0, 13408580, 0 };

	/**
	 * Two sets of four fill colors for HP rows 2 to 5; set 1 is used while the HUD variant is 3.
	 */
	public static int[][] hpBarColors = { {16765201, 16776977, 16765201, 14786833}, {16720657, 16732177, 16720657, 15859721} };

	/**
	 * Colors of the seven rows of the SP bar; rows 2 to 4 are filled from spBarColors instead.
	 */
	public static int[] spBarFrameColors = { 0, 5592371, 0, 0, 0, 4465169, 0 };

	/**
	 * Three sets of three fill colors. Set 0 is used normally; while spFlashTimer runs, the set is
	 * frameCount % 3, so the fill changes every frame.
	 */
	public static int[][] spBarColors = { {1551359, 4908543, 4908543, 1551359, 430335},
			{1541375, 4900607, 4900607, 1541375, 422143}, {1531647, 4892927, 4892927, 1531647, 409855} };

	/**
	 * Same sprite as sprites[5], set by initHudIcons after startup loading; drawHud draws nothing
	 * until it is set.
	 */
	public static Sprite hudIcons;

	/**
	 * Animation frame of the HUD variant; reset to 0 whenever the variant changes or the frame
	 * reaches the variant's frame count.
	 */
	public static int hudFrame;

	public static int hudVariant = -1;

	/**
	 * Drops by one for each SP fill row drawn, so by 3 per HUD frame while it is positive.
	 */
	public static int spFlashTimer;

	public static int noticeTimer;

	/**
	 * X of the combo counter. 226 places it off the 130-pixel screen, and drawCombo slides it left
	 * 25 pixels per frame until it rests at 126.
	 */
	public static int comboX = 226;

	/**
	 * Frames the combo counter stays, blinking, after the combo ends; when it runs out, the count
	 * is cleared and comboX returns to 226.
	 */
	public static int comboHoldTimer;

	public static Random rng = new Random();

	/**
	 * 33 values read from /c and searched by arcLookup. Index i is an angle of i steps (256 per
	 * turn), so the table covers one eighth of a turn, matched against slopes scaled by 4096.
	 */
	public static short[] arcTable = new short[33];

	/**
	 * 65 values covering a quarter turn in 256-per-turn steps, scaled by 4096, since sinScaled and
	 * cosScaled shift the product right by 12.
	 */
	public static short[] sinTable = new short[65];

	public static short[] cosTable = new short[65];

	/**
	 * Count of selectable levels; 0 means no game has been started, which hides menu item 6.
	 */
	public static int unlockedLevels;

	/**
	 * Per-level stats in 14 slots each, fixed by the save layout. onLevelWon stores maxHp here,
	 * maxSp in levelStatB, specialCount in levelStatC and killCount in levelStatD.
	 */
	public static short[] levelStatA = new short[14];

	public static short[] levelStatB = new short[14];

	/**
	 * Best score per level; the ending sums these to choose its text.
	 */
	public static short[] levelBestScore = new short[14];

	public static short[] levelStatC = new short[14];

	public static short[] levelStatD = new short[14];

	/**
	 * Enables the fourth difficulty row and makes the difficulty option cycle through 4 values
	 * instead of 3; set by clearing the last level on difficulty 2.
	 */
	public static boolean fullGameUnlocked;

	/**
	 * One-element holder for the index last passed to setSelectedAt.
	 */
	public static short[] lastKey = new short[1];

	/**
	 * Set by setSelectedAt; applyEvent returns at once while it is false.
	 */
	public static boolean eventPending = false;

	/**
	 * keysHeld is the mask seen this frame, keysPressed the bits that went down since the previous
	 * frame, and keysReleased the bits that went up; only pollKeys computes them.
	 */
	public static int keysHeld;

	public static int keysPressed;

	public static int keysReleased;

	// key that was tapped twice within a few frames
	public static int keysDoubleTap;

	/**
	 * Mask of the previous new press, kept for the double-tap test in pollKeys.
	 */
	public static int keysLastTap;

	/**
	 * Frames since the last new press; the same mask pressed again within 4 frames counts as a
	 * double tap.
	 */
	public static int keysTapFrame;

	/**
	 * Live mask written by keyPressed and keyReleased; pollKeys copies it into keysHeld once per
	 * frame.
	 */
	public static int keysDown;

	// keys released before their press was seen; cleared after the frame
	public static int keysOff;

	/**
	 * The one open resource stream. All read helpers use it, and setDataStream closes the previous
	 * stream before replacing it.
	 */
	public static DataInputStream dataStream;

	/**
	 * Percentage shown while loading; scrollStep reuses it as an 8.8 fixed-point scroll position.
	 */
	public static int progress;

	/**
	 * Loop cursor of the step loaders, advanced one chunk or layer per frame; stepScene also parks
	 * the text chunk index here.
	 */
	public static int resourceIndex;

	/**
	 * Number of chunks in the table last read by readChunkTable.
	 */
	public static int resourceCount;

	/**
	 * resourceCount + 1 start offsets, measured from the first byte after the table; chunk i spans
	 * offsets i to i + 1. setDataStream drops this array, so copy it before switching streams.
	 */
	public static int[] chunkOffsets;

	/**
	 * Text table read from chunk 0 of /t; screens index it directly.
	 */
	public static String[] strings;

	/**
	 * Text chunk of the current level; element 0 is the intro shown in subState 9.
	 */
	public static String[] dialogLines;

	/**
	 * Top-left corner of the 130 by 130 view, in map pixels.
	 */
	public static int cameraX;

	public static int cameraY;

	/**
	 * Camera limits set by setScreenBounds; -1 restores the edges of layer 2.
	 */
	public static int viewMinX;

	public static int viewMaxX;

	public static int viewMinY;

	public static int viewMaxY;

	/**
	 * View rectangle as left, top, right and bottom, refreshed by every updateCamera.
	 */
	public static short[] viewBounds = new short[4];

	/**
	 * Point the camera centres on; the camera's top-left is this point minus 65 on each axis.
	 */
	public int cursorX = 65;

	public int cursorY = 65;

	/**
	 * When non-zero, the easing camera moves dx / cameraDamping per frame instead of three
	 * quarters of the distance.
	 */
	public static int cameraDamping = 0;

	/**
	 * drawTiles paints black until initGame sets this.
	 */
	public static boolean canvasReady;

	/**
	 * Makes the next updateTiles repaint the whole visible tile range into the buffer.
	 */
	public static boolean forceRedraw;

	/**
	 * Tile range currently painted into the buffer; updateTiles compares against it to find newly
	 * exposed columns and rows.
	 */
	public static int tileLeft;

	public static int tileRight;

	public static int tileTop;

	public static int tileBottom;

	public static int bufferWidth;

	public static int bufferHeight;

	/**
	 * 144 by 144 tile buffer that wraps in both directions: map pixel p lands at p % 144.
	 */
	public static Image buffer;

	public static Graphics bufferGraphics;

	/**
	 * Map layers of the current level. Layer 2 sets the camera limits and tileAt, layer 1 bounds
	 * renderTiles, and renderTiles draws every layer except the last.
	 */
	public static int layerCount;

	public static int[] layerWidths;

	public static int[] layerHeights;

	/**
	 * Pixel size of each layer, at 12 pixels per tile.
	 */
	public static int[] layerPixelWidths;

	public static int[] layerPixelHeights;

	/**
	 * Row-major tile bytes per layer: -1 is empty, bit 7 flips the tile, and the low seven bits
	 * select a module.
	 */
	public static byte[][] tileCells;

	/**
	 * Id of each layer; stepTileSets matches chunk index i of /l against these.
	 */
	public static int[] layerIds;

	public static Sprite[] layerSprites;

	/**
	 * Group being played as a script, or -1; groupFrame counts its frames from 0 and is -1 when no
	 * group runs.
	 */
	public static int activeGroup;

	public static int groupFrame;

	public static int groupCount;

	/**
	 * Length in frames of each group; advanceCutscene ends the group once groupFrame reaches it.
	 */
	public static short[] groupTimes;

	public static byte[] groupSizes;

	/**
	 * Actor indices of each group's members, counted by groupSizes.
	 */
	public static short[][] groupMembers;

	public static byte[][] groupFrameCounts;

	/**
	 * For each group and member, groupFrameCounts entries of 8 bytes each, read in stepScene.
	 */
	public static byte[][][] groupFrames;

	/**
	 * Actor whose script holds focus; unloadGroupAt clears it.
	 */
	public static Actor focusedActor;

	/**
	 * Up to four actor pairs, each defining a sloped line from the first actor's x and z to the
	 * second's; clampToPair, isOnPlatform and addPairAt test points against these lines.
	 */
	public static Actor[][] collisionPairs;

	public static boolean[] pairFlipped;

	/**
	 * True when the first actor of the pair has the larger z; isOnPlatform compares it with the
	 * player's flag 1.
	 */
	public static boolean[] pairLeftFirst;

	/**
	 * Slot the next addPair fills, or -1 to make it search for an empty one.
	 */
	public static int freePairSlot;

	// cheat key sequences; element 0 holds how far each sequence has been typed
	public static final int[][] comboKeys = { {1, 32768, 16384, 16, 32768}, {1, 32768, 16, 2048, 8192},
			{1, 32768, 128, 2048, 8192}, {1, 32768, 16, 32768, 16}, {1, 32768}, {1, 32, 16384, 128, 16384, 32768} };

	/**
	 * New key bits collected by keyPressed since the last processCheatCodes call, which clears it.
	 */
	public static int pendingKeys = 0;

	public static boolean debugFlag = false;

	/**
	 * Toggled by cheat sequence 5 on the help screen; it also allows the debug toggle and forces
	 * winTextIndex 74.
	 */
	public static boolean cheatEnabled = false;

	public static int bossMaxHp;

	public static Actor bossActor;

	/**
	 * Segment fill last drawn by drawBossBar. bossBarShown keeps the older fill so the lost part
	 * can flash white, and bossBarFlash counts that flash down from 20.
	 */
	public static int bossBarValue;

	public static int bossBarShown;

	public static int bossBarFlash;

	public static final int[] bossBarFrameColors = { 1710103, 14600265, 4275497, 6376992, 3881001, 2105376 };

	/**
	 * Fill colors for boss bar rows 1 to 5; row set rowIndex is the fill and rowIndex + 1 the
	 * empty background.
	 */
	public static final int[][] bossBarColors = { {16777094, 16776977, 15973896, 13604113, 15842827},
			{16711680, 16740464, 16711680, 13369344, 9699328}, {1710618, 3026478, 2368548, 1710618, 0} };

	public static final int bossBarLastRow = bossBarColors.length - 1;

	public static boolean soundEnabled;

	/**
	 * Only slot 0 is used; playTrack builds a new player there each time.
	 */
	public static Player[] players;

	/**
	 * Track now playing, or -1; set after a successful start and cleared by stopTrack and
	 * playerUpdate.
	 */
	public static int currentTrack;

	/**
	 * Track to resume after the pause menu or a hide, or -1.
	 */
	public static int pendingTrack = -1;

	/**
	 * MIDI bytes per track from /sou, kept so createPlayer can build a new player for every play.
	 */
	public static byte[][] musicData;

	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Returns null instead of throwing when the image cannot be created.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets loadState to 1, so stepIntro skips its case 0.
	 */
	private static void resetLoadStep() {
		loadState = 1;
	}

	/**
	 * Startup loading, one step per frame from paint's state 4; returns true once, at step 7. Any
	 * exception is swallowed and loadState is left as it was, so the same step runs again next
	 * frame. Progress climbs to 15, 30, 40 and 50, then with each sprite up to 100.
	 */
	private boolean stepLoad() {
		boolean done = false;
		try {
			switch (loadState) {
				case 1:
					progress = 0;
					loadState = 2;
					break;
				case 2:
					// /c holds the slot counts, one map byte and one sprite mask per level; then
					// Actor.initTables runs while the stream is still open, and then the three
					// trig tables are read. Keep this order.
					setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/c")));

					spriteSlots = readByte();
					unloadStart = readByte();
					levelCount = readByte();

					rawData = new byte[levelCount];
					spriteOffsets = new long[levelCount];

					readBytes(rawData);

					for (int i = 0; i < levelCount; i++) {
						spriteOffsets[i] = readLong();
					}

					Actor.initTables();

					seedRandom();

					readTrigTables();

					setDataStream((DataInputStream) null);
					loadState = 3;
					progress = 15;
					break;
				case 3:
					loadState = 4;
					progress = 30;
					break;
				case 4:
					setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/ia")));

					// All slots are allocated here, although only the first unloadStart are filled
					// now.
					sprites = new Sprite[spriteSlots];

					loadState = 5;
					progress = 40;
					break;
				case 5:
					readChunkTable();

					loadState = 6;
					progress = 50;
					resourceIndex = 0;
					break;
				case 6: {
					int resIndex = resourceIndex;
					// Chunk i of /ia goes to slot i. Example with unloadStart 10: after the fifth
					// sprite, progress is 50 + 50 * 5 / 10 = 75.
					if (resourceIndex < unloadStart) {
						loadSpriteAt(resIndex, chunkOffsets[resIndex + 1] - chunkOffsets[resIndex]);
						resourceIndex++;

						progress = 50 + 50 * resourceIndex / unloadStart;
						break;
					}
					loadState = 7;
					progress = 100;
					break;
				}
				case 7:
					done = true;
					setDataStream((DataInputStream) null);

					// hudIcons is sprites[5], so unloadStart must be above 5 for the HUD to
					// appear.
					initHudIcons();
					break;
				default:
					break;
			}
		} catch (Exception ex) {
		}
		return done;
	}

	/**
	 * Loading done behind the splash: opens /f and reads the menu sprite (an int length, then
	 * bytes) and hudSprite, which draws all text (an unsigned short length, then bytes). It then
	 * loads or creates the save record. Each sprite is read only when its field is null. Once at
	 * step 9 it stays there and keeps returning true.
	 */
	private static boolean stepIntro() {
		boolean done = false;
		try {
			switch (loadState) {
				case 0:
					loadState++;
					break;
				case 1:
					setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/f")));
					loadState++;
					break;
				case 2:
					loadState++;
					break;
				case 3: {
					if (menuSprite == null) {
						menuSprite = new Sprite();
						byte[] tmp;
						int length = readInt();
						readBytes(tmp = new byte[length]);
						menuSprite.load(tmp, 0);
						menuSprite.initFrames(-1, 0);
					}
					loadState++;
					break;
				}
				case 4: {
					if (hudSprite == null) {
						hudSprite = new Sprite();
						byte[] tmp;
						int length = readUnsignedShort();
						readBytes(tmp = new byte[length]);
						hudSprite.load(tmp, 0);
						hudSprite.initFrames(-1, 0);
						hudSprite.spaceWidth = 4;
					}
					loadState++;
					break;
				}
				case 5:
					loadState++;
					break;
				case 6:
					setDataStream((DataInputStream) null);

					// Loads saved progress, or writes defaults when no record exists yet.
					syncRecordStore(false);
					loadState++;
					break;
				case 7:
					hudSprite.lineGap = 1;
					loadState++;
					break;
				case 8:
					loadState++;
					break;
				case 9:
					done = true;
					break;
				default:
					break;
			}
		} catch (Exception ex3) {
		}
		return done;
	}

	/**
	 * Reloads the menu sprite that setState frees on entering level loading; only the first block
	 * of /f is read.
	 */
	private static void loadMenuSprite() {
		try {
			setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/f")));

			menuSprite = new Sprite();
			byte[] tmp;
			int length = readInt();
			readBytes(tmp = new byte[length]);
			menuSprite.load(tmp, 0);

			setDataStream((DataInputStream) null);

			menuSprite.initFrames(-1, 1);
		} catch (Exception ex3) {
		}
	}

	private static void releaseMenuSprite() {
		if (menuSprite != null) {
			menuSprite.release();
			menuSprite = null;
		}
	}

	/**
	 * Must run before anything draws text. Reads strings, patches the about text with the version,
	 * and enables bloodEnabled only when the BLOOD application property is exactly "1" after
	 * trimming.
	 */
	private static void initTexts() {
		strings = readStringTable(0);

		readAppVersion();
		try {
			String str;
			if ((str = ((MIDlet) GloftBEOW.midlet).getAppProperty("BLOOD")) != null) {
				bloodEnabled = str.trim().equals("1");
			}
		} catch (Exception ex) {
		}

		collectGarbage();
	}

	/**
	 * Reads size bytes from the current stream, so the stream must sit at the start of the chunk.
	 */
	private static Sprite loadSpriteAt(int index, int size) throws Exception {

		sprites[index] = null;

		sprites[index] = new Sprite();

		byte[] tmp;
		readBytes(tmp = new byte[size]);
		sprites[index].load(tmp, 0);
		sprites[index].initFrames(-1, 0);

		return sprites[index];
	}

	/**
	 * Second half of the frame loop: called once by the thread started in initGame, then through
	 * callSerially after every paint. It requests a repaint and sleeps what is left of 68 ms; if
	 * 20 ms pass between the two clock reads, it sleeps 48. It never sleeps under 1 ms, even when
	 * the clock goes backwards. Once quitRequested is set, it releases the players and ends the
	 * MIDlet instead.
	 */
	public final void run() {
		long timeA = 0;
		long timeB = 0;
		long timeC = 0;
		if (!quitRequested) {
			long startTime = System.currentTimeMillis();

			repaint();

			// aim for about 68 ms per frame
			long delay = (timeA = System.currentTimeMillis()) < startTime
					? 1L
					: 68L - (timeA - startTime);
			if (delay < 1L) {
				delay = 1L;
			}
			try {
				Thread.sleep(delay);
			} catch (Exception ex) {
			}

			frameCount++;
			return;
		}
		exitGame();
	}

	private static void exitGame() {
		releasePlayers();
		((MIDlet) GloftBEOW.midlet).notifyDestroyed();
	}

	/**
	 * One frame. While paused it only reschedules itself, so no keys are read and no state
	 * advances until showNotify.
	 */
	public final void paint(Graphics g) {
		if (paused) {
			GloftBEOW.display.callSerially(this);
			return;
		}
		gfx = g;
		// Key edges must be computed before any state reads isPressed.
		pollKeys();

		try {
			switch (gameState) {
				// One-time boot; texts load first because every later screen draws strings.
				case 0:

					initTexts();

					loadMusic();

					splashImage = loadImage("/logo.png");

					resetLoadStep();
					setState(1);
					break;
				case 1:
					stateTimer++;
					// Leaves the splash only when stepIntro has finished and at least 100 frames
					// have passed.
					if (stepIntro() && stateTimer >= 100) {
						stateTimer = 0;
						splashImage = null;
						setState(11);
						break;
					}
					// The first 10 frames show the logo on black; then three images on white are
					// swapped in at frames 10, 40 and 70. The shift binds after the subtraction,
					// so a 100-pixel image gets x = (130 - 100) >> 1 = 15.
					if (stateTimer < 10) {
						fillScreen(0);
						g.drawImage(splashImage, 130 - splashImage.getWidth() >> 1, 130
								- splashImage.getHeight() >> 1, 0);
						break;
					}
					if (stateTimer == 10) {
						splashImage = loadImage("/lg1.png");
					} else if (stateTimer == 40) {
						splashImage = loadImage("/lg2.png");
					} else if (stateTimer == 70) {
						splashImage = loadImage("/lg3.png");
					}
					fillScreen(0xFFFFFF);
					g.drawImage(splashImage, 130 - splashImage.getWidth() >> 1, 130
							- splashImage.getHeight() >> 1, 0);
					break;
				case 2:
					updateIntro();
					break;
				case 3:
					updateMainMenu();
					break;
				case 4:

					// After startup loading, the sound choice screen (state 12) opens with the
					// cursor at the top.
					if (stepLoad()) {
						menuIndex = 0;
						setState(12);
						break;
					}
					drawProgress(progress);
					break;
				case 5:
					updateLevelSelect();
					break;
				case 6:

					// Advances only when the loader reports 101. subState 9 shows the intro text,
					// and scrollVelocity 256 scrolls it one pixel per frame.
					if (stepLevelLoad(levelIndex) > 100) {
						setState(7);
						subState = 9;
						stateTimer = 0;
						progress = 0;
						scrollVelocity = 256;
						break;
					}
					drawProgress(progress);
					hudSprite.drawString(gfx, strings[46] + " " + (levelIndex + 1), 65, 25, 17);
					hudSprite.drawWrapped(gfx, strings[47 + levelIndex], 65, 35, 130, 17);
					break;
				case 7:

					drawGameState(g);
					break;
				case 8:

					drawPauseMenu(g);
					break;
				case 9:
					updateRetryPrompt();
					break;
				case 10:

					drawConfirm(g);
					break;
				case 11:

					// Shows two texts for about 25 frames each, then an image for 30 frames in
					// state 26.
					if (stateTimer++ > 50) {
						stateTimer = 0;

						splashImage = loadImage("/ubi.png");
						setState(26);
						break;
					}
					fillScreen(0);
					hudSprite.drawMode = 0;
					if (stateTimer < 25) {
						hudSprite.drawWrapped(g, strings[35], 65, 65, 130, 3);
						break;
					}
					hudSprite.drawWrapped(g, strings[36], 65, 65, 130, 3);
					break;
				case 12:
					fillScreen(0);
					hudSprite.drawMode = 0;
					hudSprite.drawString(g, strings[37], 65, 30, 33);

					drawMenuItems(soundMenuItems);
					moveMenuCursor(soundMenuItems.length);
					drawSoftKeys(strings[27], null);

					// 328192 is 65536 | 262144, the bits mapKeyCode gives to codes -1/6 and -26/5,
					// so either key confirms.
					if (isPressed(328192)) {
						soundEnabled = soundMenuItems[menuIndex] == 29;
						menuIndex = 0;

						setState(2);
					}
					break;
				case 13:
					// Reached from the about screen after the ending: restarts menu music and
					// returns to the main menu.
					playTrack(0);

					setState(3);
					break;
				case 16:
					updateOptionsMenu();
					break;
				case 17:

					updateHelp();
					break;
				case 18:

					updateAbout();
					break;
				case 19:

					updateNotice();
					break;
				case 20:
					updateGameOver();
					break;
				case 21:

					updateHighScores();
					break;
				case 22:

					updateDifficultyMenu();
					break;
				case 23:

					updateEnding();
					break;
				case 24:

					fillScreen(0);
					hudSprite.drawWrapped(gfx, strings[78], 65, 65, 130, 3);
					drawSoftKeys(strings[30], null);
					if (isPressed(65536)) {
						setState(23);
					}

					break;
				case 26:

					if (stateTimer++ > 30) {
						stateTimer = 0;
						splashImage = null;

						resetLoadStep();
						setState(4);
						break;
					}
					fillScreen(0);
					g.drawImage(splashImage, 65, 56, 17);
					hudSprite.drawWrapped(g, strings[80], 65, 6, 128, 17);
					break;
				default:
					// Caught below, so even an unknown state still ends the frame and reschedules.
					throw new Exception("Illegal Game State: " + gameState);
			}
		} catch (Exception ex6) {
			Exception ex3 = ex6;
			ex6.printStackTrace();
		}

		// Releases held back until now let a press shorter than a frame still appear in this
		// frame's keysPressed.
		flushReleasedKeys();

		// Queues run to follow this paint, which keeps the loop going.
		GloftBEOW.display.callSerially(this);
	}

	/**
	 * Every state change goes through here for its side effects. Entering the main menu resets the
	 * timer, and the cursor too when coming from play; the pause menu resets the cursor; level
	 * loading frees the menu sprite. The intro starts track 0, loading stops music, and pausing
	 * saves the track in pendingTrack before stopping it. Leaving the main or pause menu drops
	 * activeMenu so its filter is rebuilt.
	 */
	private static void setState(int newState) {

		prevState = gameState;

		gameState = newState;

		if (gameState == 3) {

			stateTimer = 0;

			if (prevState == 7) {
				menuIndex = 0;
			}
		} else if (gameState == 8) {
			menuIndex = 0;
		} else if (gameState == 6) {
			releaseMenuSprite();
		}

		if (gameState == 2) {
			playTrack(0);
		}

		if (gameState == 4 || gameState == 6) {
			stopTrack(currentTrack);
		}

		if (gameState == 8 && currentTrack >= 0) {
			if (currentTrack >= 0) {
				pendingTrack = currentTrack;
			}
			stopTrack(currentTrack);
		}

		if (prevState == 3 || prevState == 8) {
			activeMenu = null;
		}
	}

	/**
	 * Must run before the loop needs the buffer and the pair slots; starts the thread whose single
	 * run call begins the repaint cycle.
	 */
	public final void initGame() {

		setFullScreenMode(true);

		progress = 0;

		paused = false;
		quitRequested = false;

		canvasReady = true;

		createBuffer();

		// Four pair slots, the fixed count that addPair, removePair and the other pair loops
		// assume.
		collisionPairs = new Actor[4][2];
		pairFlipped = new boolean[4];
		pairLeftFirst = new boolean[4];

		for (int i = 0; i < 4; i++) {
			pairFlipped[i] = false;
			pairLeftFirst[i] = false;
		}

		new Thread(this).start();
	}

	public static void requestReload() {
		unloadPhase = 1;
	}

	/**
	 * Frees the current level over several calls: per-level sprites, map data, tile sprites,
	 * actors and groups, then dialog text. Returns true at phase 7 and keeps doing so until
	 * requestReload starts it again.
	 */
	private boolean unloadStep() {
		boolean done = false;

		switch (unloadPhase) {
			case 1:

				unloadPhase = 2;
				break;

			case 2:

				// Slots below unloadStart hold the startup sprites and are kept.
				for (int i = unloadStart; i < spriteSlots; i++) {
					if (sprites[i] != null) {
						sprites[i].release();
						sprites[i] = null;
						collectGarbage();
					}
				}
				unloadPhase = 3;
				break;

			case 3:

				releaseLevelData();
				unloadPhase = 4;
				break;

			case 4:

				layerSprites = null;
				unloadPhase = 5;
				break;

			case 5:

				Actor.releaseAll();
				groupTimes = null;
				groupSizes = null;
				if (groupMembers != null) {
					for (int i = 0; i < groupMembers.length; i++) {
						groupMembers[i] = null;
					}
					groupMembers = (short[][]) null;
				}
				if (groupFrameCounts != null) {
					for (int i = 0; i < groupFrameCounts.length; i++) {
						groupFrameCounts[i] = null;
					}
					groupFrameCounts = (byte[][]) null;
				}
				if (groupFrames != null) {
					for (int i = 0; i < groupFrames.length; i++) {
						if (groupFrames[i] != null) {
							for (int j = 0; j < groupFrames[i].length; j++) {
								groupFrames[i][j] = null;
							}
							groupFrames[i] = (byte[][]) null;
						}
					}
					groupFrames = (byte[][][]) null;
				}
				collectGarbage();
				groupFrames = (byte[][][]) null;
				unloadPhase = 6;
				break;

			case 6:

				dialogLines = null;
				collectGarbage();
				unloadPhase = 7;
				break;

			case 7:

				done = true;
				break;

			default:
				break;
		}

		return done;
	}

	private static void beginLevelSetup() {
		levelPhase = 1;
	}

	/**
	 * Prepares a loaded level over four frames. It clears flashes and combo, resets actors and
	 * pairs, places the player and camera, then sets lives from difficulty. Returns true on the
	 * last step.
	 */
	private boolean stepLevelSetup() {
		boolean done = false;

		switch (levelPhase) {
			case 1:

				activeGroup = -1;
				groupFrame = -1;

				whiteFlash = false;

				redFlash = false;

				Actor.instance.comboCount = 0;

				comboHoldTimer = 0;
				levelPhase = 2;
				break;
			case 2:

				Actor.resetAll();

				Actor.instance.resetState();

				clearActiveActor();

				// Level index 6 and later use levelStyle 1.
				if (levelIndex >= 6) {
					Actor.instance.levelStyle = 1;
				} else {
					Actor.instance.levelStyle = 0;
				}

				clearCollisionPairs();

				// Marks every actor and sets eventPending, which the applyEvent call right after
				// consumes.
				setSelectedAt(-1);

				applyEvent();

				resourceIndex = 0;
				levelPhase = 3;
				break;
			case 3:

				// -1 restores the full layer 2 limits before the first camera placement.
				forceRedraw = true;
				setScreenBounds(-1, -1, 0);
				setScreenBounds(-1, -1, 1);
				setScreenBounds(-1, -1, 2);
				setScreenBounds(-1, -1, 3);

				Actor.instance.respawn();

				// Snaps the camera without easing so the first frame starts in place.
				updateCamera(false);

				Actor.refreshList();
				Actor.updateAll(false, false);

				Actor.refreshList();
				Actor.updateAll(false, false);
				levelPhase = 4;
				break;
			case 4:

				debugFlag = false;

				// Difficulty 0 leaves lives as they were.
				if (difficulty == 1) {
					lives = 10;
				} else if (difficulty == 2) {
					lives = 3;
				} else if (difficulty == 3) {
					lives = 1;
				}

				done = true;
				break;
			default:
				break;
		}
		return done;
	}

	/**
	 * Level-end fade: thirteen black stripes spaced 10 pixels apart widen by one pixel per frame;
	 * at wipeProgress 4 each is 4 pixels wide. Past 10 the stripes would overlap, so the whole
	 * screen is filled instead.
	 */
	private void drawFade() {
		drawScene(gfx);

		gfx.setColor(0);
		gfx.setClip(0, 0, 130, 130);
		if (wipeProgress <= 10) {
			for (int i = 0; i < 13; i++) {
				gfx.fillRect(i * 10, 0, wipeProgress, 130);
			}
		} else {
			gfx.fillRect(0, 0, 130, 130);
		}
	}

	/**
	 * Results screen driven by stateTimer. Each label appears 5 frames after the previous value
	 * finished counting, and each value counts up by one per frame (by 51 for time bonus and
	 * score). Example with specialCount 3: label at frame 5, value counts 0 to 3 from frame 10,
	 * next label at 18.
	 */
	private static void drawResults() {
		int score = Actor.instance.score;
		String resultLine = strings[Stage.rankText(score)];

		gfx.setClip(0, 0, 130, 130);
		gfx.setColor(0);
		gfx.fillRect(0, 0, 130, 130);

		hudSprite.drawMode = 0;
		hudSprite.drawString(gfx, strings[57], 65, 15, 17);

		if (stateTimer >= 5) {

			hudSprite.drawString(gfx, strings[58], 10, 33, 20);
		}

		if (stateTimer >= 10) {

			int shown;
			int value = (shown = stateTimer - 10) > Actor.instance.specialCount
					? Actor.instance.specialCount
					: shown;
			hudSprite.drawString(gfx, Integer.toString(value), 120, 33, 24);
		}
		// row carries the threshold of the next line, so each line's start depends on all earlier
		// counts.
		int row = 10 + (5 + Actor.instance.specialCount);
		if (stateTimer >= row) {

			hudSprite.drawString(gfx, strings[59], 10, 44, 20);
		}
		row += 5;
		if (stateTimer >= row) {

			int shown;
			int value = (shown = stateTimer - row) > Actor.instance.hitCount
					? Actor.instance.hitCount
					: shown;
			hudSprite.drawString(gfx, Integer.toString(value), 120, 44, 24);
		}
		row += 5 + Actor.instance.hitCount;
		if (stateTimer >= row) {

			hudSprite.drawString(gfx, strings[60], 10, 55, 20);
		}
		row += 5;
		if (stateTimer >= row) {

			int shown;
			int value = (shown = stateTimer - row) > Actor.instance.killCount
					? Actor.instance.killCount
					: shown;
			hudSprite.drawString(gfx, Integer.toString(value), 120, 55, 24);
		}
		row += 5 + Actor.instance.killCount;
		if (stateTimer >= row) {

			hudSprite.drawString(gfx, strings[61], 10, 66, 20);
		}
		row += 5;
		if (stateTimer >= row) {

			int shown;
			int value = (shown = stateTimer - row) > Actor.instance.deathCount
					? Actor.instance.deathCount
					: shown;
			hudSprite.drawString(gfx, Integer.toString(value), 120, 66, 24);
		}
		row += 5 + Actor.instance.deathCount;
		if (stateTimer >= row) {

			hudSprite.drawString(gfx, strings[62], 10, 77, 20);
		}
		row += 5;
		if (stateTimer >= row) {

			int shown;
			int value = (shown = (stateTimer - row) * 51) > Stage.timeBonus()
					? Stage.timeBonus()
					: shown;
			hudSprite.drawString(gfx, Integer.toString(value), 120, 77, 24);
		}
		row += 5 + Stage.timeBonus() / 51;
		if (stateTimer >= row) {
			hudSprite.drawString(gfx, strings[63], 10, 88, 20);
		}
		row += 5;
		if (stateTimer >= row) {

			int shown;
			int value = (shown = (stateTimer - row) * 51) > score
					? score
					: shown;
			hudSprite.drawString(gfx, Integer.toString(value), 120, 88, 24);
		}
		// The rank line starts 10 frames after the score finishes counting, then shows three
		// frames out of every six.
		row += 10 + score / 51;
		if (stateTimer >= row && stateTimer % 6 > 2) {

			hudSprite.drawString(gfx, resultLine, 65, 111, 17);
		}

		// The right soft key is offered only when another level follows.
		drawSoftKeys(strings[32], levelIndex + 1 < levelCount
				? strings[28]
				: null);

		// 65536 continues via subState 3 and 131072 asks before quitting to the menu. The
		// remaining confirm bit (262144) jumps stateTimer to 50000 so every count shows in full.
		if (isPressed(65536)) {
			subState = 3;
		} else if (levelIndex + 1 < levelCount && isPressed(131072)) {
			confirmTextIndex = 41;
			setState(10);
		} else if (isPressed(328192)) {
			stateTimer = 50000;
		}
		stateTimer++;
	}

	/**
	 * Called when a level is won. Plays the win track, unlocks the next level (the last level only
	 * unlocks itself), stores the level's stats and best score, and saves. Winning level index 2
	 * makes unlockedLevels at least 4. Values are cast to short, so they must fit in 16-bit signed
	 * range.
	 */
	public static void onLevelWon() {
		playTrack(4);

		int nextIndex;

		if ((nextIndex = levelIndex + 1) >= levelCount) {
			nextIndex = levelCount - 1;
		}

		if (unlockedLevels < nextIndex + 1) {
			unlockedLevels = nextIndex + 1;
		}

		levelStatA[levelIndex] = (short) Actor.instance.maxHp;
		levelStatB[levelIndex] = (short) Actor.instance.maxSp;

		Actor.instance.score = Actor.instance.computeScore();
		if (Actor.instance.score > levelBestScore[levelIndex]) {
			levelBestScore[levelIndex] = (short) Actor.instance.score;
		}
		levelStatC[levelIndex] = (short) Actor.instance.specialCount;
		levelStatD[levelIndex] = (short) Actor.instance.killCount;

		syncRecordStore(true);
	}

	/**
	 * Ends any running group script and counts the death.
	 */
	private static void onPlayerDeath() {
		playTrack(3);

		Actor.instance.deathCount++;

		unloadGroupAt();
	}

	/**
	 * Starts the level loader at phase 1, requests an unload and resets progress to 0.
	 */
	private static void beginLevelLoad() {

		battlePhase = 1;

		requestReload();

		progress = 0;
	}

	/**
	 * Loads a level one step per frame and returns the percentage to show. The phases run sprites,
	 * map, scene, then tile sets (phase 5 moves to 4), then setup. progress jumps to 60, 75, 95
	 * and 100 at the later transitions and rises by one on other steps; 101 signals completion.
	 * Exceptions are printed and the phase repeats next frame.
	 */
	private int stepLevelLoad(int index) {

		try {
			switch (battlePhase) {
				case 1:
					battlePhase = 2;
					beginSpriteLoad();
					progress++;
					break;

				case 2:

					if (stepSprites(index)) {
						beginMapLoad();
						battlePhase = 3;
						break;
					}
					progress++;
					break;

				case 3:

					if (stepMap(index)) {
						battlePhase = 5;
						beginSceneLoad();
						progress = 60;
						break;
					}
					progress++;
					break;

				case 4:

					if (stepTileSets()) {
						battlePhase = 6;
						beginLevelSetup();
						progress = 95;
						break;
					}
					progress++;
					break;

				case 5:

					if (stepScene(index)) {
						battlePhase = 4;
						beginTileSetLoad();
						progress = 75;
						break;
					}
					progress++;
					break;

				case 6:

					if (stepLevelSetup()) {
						battlePhase = 7;
						progress = 100;
						break;
					}
					progress++;
					break;

				case 7:
					progress = 101;
					break;

				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return progress;
	}

	private static void beginSpriteLoad() {
		spriteLoadStep = 1;
	}

	/**
	 * Chunk i of /ib belongs to slot unloadStart + i. It is loaded only when the level's mask has
	 * that bit; otherwise its bytes are skipped to keep the stream aligned. With unloadStart 6,
	 * chunk 2 goes to slot 8 and needs bit 8.
	 */
	private boolean stepSprites(int index) throws Exception {
		boolean done = false;

		switch (spriteLoadStep) {
			case 1:

				setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/ib")));

				spriteLoadStep = 2;
				break;
			case 2:

				readChunkTable();

				resourceIndex = 0;
				spriteLoadStep = 3;
				break;
			case 3: {

				int slot;
				if ((slot = resourceIndex + unloadStart) < spriteSlots) {

					int size = chunkOffsets[resourceIndex + 1] - chunkOffsets[resourceIndex];

					// each level has a bit mask of the extra sprites it needs
					if ((spriteOffsets[index] & 1L << slot) != 0L) {
						loadSpriteAt(slot, size);
						progress++;
					} else {
						skipBytes((long) size);
					}
					resourceIndex++;
					break;
				}
				spriteLoadStep = 4;
				break;
			}
			case 4:
				setDataStream((DataInputStream) null);
				done = true;
				break;
			default:
				break;
		}

		return done;
	}

	private static void beginMapLoad() {
		mapLoadStep = 1;
	}

	/**
	 * Opens /m, skips to the level's chunk, then reads one layer per frame: an id byte, width and
	 * height as shorts, then width * height tile bytes. A 40 by 11 layer is 480 by 132 pixels and
	 * 440 bytes.
	 */
	private static boolean stepMap(int index) throws Exception {
		boolean done = false;

		switch (mapLoadStep) {
			case 1:
				setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/m")));

				mapLoadStep = 2;
				break;
			case 2:
				readChunkTable();

				// Offsets count from the end of the table, where the stream now sits, so skipping
				// chunkOffsets[n] bytes lands at chunk n.
				skipBytes((long) chunkOffsets[rawData[index]]);

				mapLoadStep = 3;
				break;
			case 3:
				layerCount = readByte();
				layerWidths = new int[layerCount];
				layerHeights = new int[layerCount];
				layerPixelWidths = new int[layerCount];
				layerPixelHeights = new int[layerCount];
				tileCells = new byte[layerCount][];
				layerIds = new int[layerCount];

				mapLoadStep = 4;
				resourceIndex = 0;
				break;
			case 4: {
				int layer;
				if ((layer = resourceIndex) < layerCount) {

					layerIds[layer] = readByte();
					layerWidths[layer] = readShort();
					layerHeights[layer] = readShort();
					layerPixelWidths[layer] = layerWidths[layer] * 12;
					layerPixelHeights[layer] = layerHeights[layer] * 12;

					int cellCount = layerWidths[layer] * layerHeights[layer];
					tileCells[layer] = new byte[cellCount];
					readBytes(tileCells[layer]);

					resourceIndex++;
					break;
				}
				mapLoadStep = 5;
				break;
			}
			case 5:
				setDataStream((DataInputStream) null);

				done = true;
				break;
			default:
				break;
		}
		return done;
	}

	private static void beginTileSetLoad() {
		tileSetLoadStep = 1;
	}

	/**
	 * Returns the first layer with this id, or -1 when none has it.
	 */
	private static int findLayerIndex(int id) {
		int length = layerIds.length;
		for (int i = 0; i < length; i++) {
			if (layerIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens /l and walks every chunk: chunk i becomes the tile set of the layer whose id is i, and
	 * chunks no layer uses are skipped.
	 */
	private boolean stepTileSets() throws Exception {

		boolean done = false;

		switch (tileSetLoadStep) {

			case 1:

				setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/l")));
				tileSetLoadStep = 2;
				break;
			case 2:

				readChunkTable();
				tileSetLoadStep = 3;
				break;
			case 3:

				layerSprites = new Sprite[layerCount];

				resourceIndex = 0;
				tileSetLoadStep = 4;
				break;
			case 4: {

				int id;

				if ((id = resourceIndex) < resourceCount) {
					int found = findLayerIndex(id);

					int size = chunkOffsets[id + 1] - chunkOffsets[id];

					if (found != -1) {

						byte[] data;
						readBytes(data = new byte[size]);

						layerSprites[found] = new Sprite();

						if ((1 << levelIndex & 0) != 0) {
							layerSprites[found].load(data, 0);
							layerSprites[found].initFrames(-1, 1);
							layerSprites[found].drawMode = 1;
						} else {
							layerSprites[found].load(data, 0);
							layerSprites[found].initFrames(-1, 0);
						}
					} else {

						skipBytes((long) size);
					}

					resourceIndex++;
					break;
				}
				tileSetLoadStep = 5;
				break;
			}
			case 5:

				setDataStream((DataInputStream) null);

				done = true;
				break;
			default:
				break;
		}

		return done;
	}

	private static void beginSceneLoad() {
		sceneLoadStep = 1;
	}

	/**
	 * Opens /s, which starts with Actor.zoneCount zones of four shorts ahead of its chunk table.
	 * In the level's chunk, an int and two shorts are read and discarded, actors are loaded, then
	 * the groups, then one byte naming the level's text chunk in /t (negative for none). The
	 * stream closes at the end of step 6 because readStringTable opens /t itself.
	 */
	private boolean stepScene(int index) throws Exception {

		boolean done = false;

		switch (sceneLoadStep) {

			case 1:

				setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/s")));
				sceneLoadStep = 2;
				break;

			case 2:

				Actor.zones = new short[Actor.zoneCount][];

				for (int i = 0; i < Actor.zoneCount; i++) {

					Actor.zones[i] = new short[4];

					for (int j = 0; j < 4; j++) {
						Actor.zones[i][j] = readShort();
					}
				}

				sceneLoadStep = 3;
				break;

			case 3:

				readChunkTable();

				// The zone table comes before the chunk table, so the offsets still count from the
				// end of the table.
				skipBytes((long) chunkOffsets[index]);
				sceneLoadStep = 4;
				break;

			case 4: {

				readInt();
				readShort();
				readShort();

				sceneLoadStep = 5;
				break;
			}

			case 5:
				Actor.loadActors();
				sceneLoadStep = 6;
				break;

			case 6:

				groupCount = readByte();
				groupTimes = new short[groupCount];
				groupSizes = new byte[groupCount];
				groupMembers = new short[groupCount][];
				groupFrameCounts = new byte[groupCount][];
				groupFrames = new byte[groupCount][][];

				for (int i = 0; i < groupCount; i++) {

					groupTimes[i] = readShort();

					byte memberCount = readByte();
					groupSizes[i] = (byte) memberCount;

					groupMembers[i] = new short[memberCount];

					groupFrameCounts[i] = new byte[memberCount];

					groupFrames[i] = new byte[memberCount][];

					for (int j = 0; j < memberCount; j++) {

						groupMembers[i][j] = readShort();

						byte frameCountByte = readByte();
						groupFrameCounts[i][j] = frameCountByte;

						// Eight bytes per frame of each member's script.
						groupFrames[i][j] = new byte[frameCountByte * 8];
						readBytes(groupFrames[i][j]);
					}
				}

				sceneLoadStep = 7;
				// resourceIndex carries the text chunk index into step 7.
				resourceIndex = readByte();

				setDataStream((DataInputStream) null);
				break;

			case 7:

				if (resourceIndex >= 0) {

					dialogLines = readStringTable(resourceIndex);
				}

				sceneLoadStep = 8;
				break;

			case 8:

				sceneLoadStep = 9;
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
	 * Draws tiles for the current camera, then an optional full white flash or two-pixel red frame
	 * during play, then all actors. The clip is reset after drawTiles because drawTiles leaves a
	 * narrower one.
	 */
	private void drawScene(Graphics g) {

		g.setClip(0, 0, 130, 130);

		int sx = cameraX;
		int sy = cameraY;

		updateTiles(sx, sy, forceRedraw);

		drawTiles(g, sx, sy);

		if (whiteFlash && gameState == 7) {
			g.setClip(0, 0, 130, 130);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 130, 130);
		}

		if (redFlash && gameState == 7) {
			g.setClip(0, 0, 130, 130);

			g.setColor(0xFF0000);
			g.drawRect(0, 0, 130, 130);

			g.drawRect(1, 1, 128, 128);
		}

		g.setClip(0, 0, 130, 130);

		Actor.drawAll(g, cameraX, cameraY);
	}

	/**
	 * One gameplay frame. A focused actor in a state other than 7 means a script is running: pause
	 * and cheat codes are ignored, the camera snaps instead of easing, and the HUD is hidden. The
	 * camera also snaps while the player has flag 1024.
	 */
	private void drawGameplay(Graphics g) {

		boolean hasFocus = focusedActor != null;

		boolean focusIdle = false;
		boolean isCinematic = false;

		if (hasFocus && (focusIdle = focusedActor.state == 7)) {
			isCinematic = true;
		}

		if (!hasFocus || focusIdle) {

			processCheatCodes();

			if (isPressed(65536)) {

				setState(8);
				return;
			}
		}

		Actor.refreshList();
		Actor.updateAll(hasFocus, isCinematic);

		if (hasFocus && !focusIdle
				|| Actor.instance.hasFlag(1024)) {

			updateCamera(false);
		} else {

			updateCamera(true);
		}

		if (hasFocus) {
			// Only scripts with params[1] equal to 1 can be skipped with 65536; otherwise the
			// group advances one frame.
			if (!focusIdle && focusedActor.params[1] == 1 && isPressed(65536)) {
				skipCutscene();
			} else {
				advanceCutscene();
			}
		}

		drawScene(g);

		// The boss bar splits into two segments from difficulty 2 up.
		drawBossBar(g, difficulty >= 2 ? 2 : 1);

		// The HUD shows during free play, or when the focus is in state 7 with no dialog open.
		if (focusedActor == null || focusedActor.state == 7 && Actor.dialogIndex < 0) {
			drawHud(g);
			drawCombo(g);
		}

		if (focusedActor != null) {
			focusedActor.drawOverlay(g);
		}

		if ((focusedActor == null || focusedActor.state == 7) && gameState == 7) {
			hudIcons.drawFrame(g, 18, 5, 120, 0, 0, 0);
		}
	}

	/**
	 * Advances the gameplay subState; values without a case draw nothing.
	 */
	private void drawGameState(Graphics g) {
		switch (subState) {
			case 1:

				drawGameplay(g);
				return;
			case 2:

				// Respawn after a retry: clears the session, applies any pending event, places the
				// player and snaps the camera before play resumes.
				resetSession();

				applyEvent();

				forceRedraw = true;
				Actor.instance.respawn();

				updateCamera(false);

				Actor.refreshList();
				Actor.updateAll(false, false);
				subState = 1;
				return;
			case 3:

				// Past the last level the ending begins; otherwise the old level unloads over
				// several frames and the next one loads.
				if (levelIndex + 1 >= levelCount) {
					levelIndex = levelCount - 1;

					// fill the two placeholders of the final text with the summed stats
					String title = strings[71];
					StringBuffer textBuffer = new StringBuffer(title.length());
					// The text must hold "XXX" before "XXXX": the first becomes the sum of
					// levelStatC and the second the sum of levelStatD. "A XXX B XXXX" with sums 12
					// and 40 becomes "A 12 B 40".
					int markA = title.indexOf("XXX");
					int markB = title.indexOf("XXXX");

					int sumA = 0;
					for (int i = 0; i < levelCount; i++) {
						sumA += levelStatC[i];
					}
					String valueA = Integer.toString(sumA);

					int sumB = 0;
					for (int i = 0; i < levelCount; i++) {
						sumB += levelStatD[i];
					}
					String valueB = Integer.toString(sumB);

					int after = markA + 3;
					textBuffer.append(title.substring(0, markA));
					textBuffer.append(valueA);
					textBuffer.append(title.substring(after, markB));
					textBuffer.append(valueB);
					textBuffer.append(title.substring(markB + 4));

					resultText = textBuffer.toString();

					int sumC = 0;
					for (int i = 0; i < levelCount; i++) {
						sumC += levelBestScore[i];
					}
					// A best-score total under 30000 gives ending text 75 unless cheatEnabled is
					// set.
					if (sumC < 30000 && !cheatEnabled) {
						winTextIndex = 75;
					} else {
						winTextIndex = 74;
					}

					stateTimer = 0;
					progress = 0;
					scrollVelocity = 0;
					subState = 0;

					// Clearing the game on difficulty 2 for the first time unlocks the fourth
					// difficulty, saves, and shows the notice in state 24 before the ending.
					if (!fullGameUnlocked && difficulty == 2) {
						fullGameUnlocked = true;
						syncRecordStore(true);

						setState(24);
						return;
					}

					setState(23);
					return;
				}
				if (unloadStep()) {

					levelIndex++;

					beginLevelLoad();

					setState(6);
					return;
				}
				break;
			case 5:

				// The death wipe runs 16 frames. When the last life goes, the game-over reveal is
				// sized to the text: stateTimer starts at its left edge and scrollVelocity marks
				// its right edge, so a 60-pixel text gives 35 and 95.
				if (++wipeProgress > 15) {
					wipeProgress = 0;

					onPlayerDeath();

					if (difficulty > 0) {
						lives--;
						if (lives <= 0) {
							hudSprite.measure(strings[18]);
							stateTimer = (130 - Sprite.textWidth) / 2;
							scrollVelocity = stateTimer + Sprite.textWidth;

							setState(20);
							return;
						}
					}
					setState(9);
					return;
				}
				drawGameplay(g);
				return;
			case 6:

				if (unloadStep()) {
					playTrack(0);
					setState(3);
				}
				break;
			case 7:

				// Fades for 13 frames, then shows the results with timers cleared.
				if (++wipeProgress > 12) {
					subState = 8;
					stateTimer = 0;
					scrollVelocity = 0;
					wipeProgress = 0;
					return;
				}
				drawFade();
				return;
			case 8:

				drawResults();
				return;
			case 9:

				// Scrolls the level's intro text upward from y 100 inside a band from 30 to 100,
				// until scrollStep reports the end or 65536 is pressed; the play track starts
				// either way.
				if (dialogLines != null && !dialogLines[0].equals("")) {
					fillScreen(0);

					g.setClip(0, 30, 130, 70);

					hudSprite.drawWrapped(g, dialogLines[0], 65, 100 - stateTimer, 110, 17);

					g.setClip(0, 0, 130, 130);

					drawSoftKeys(strings[33], null);
					if (!scrollStep() && !isPressed(65536)) {
						break;
					}
					playTrack(2);
					subState = 1;
					return;
				}
				playTrack(2);
				subState = 1;
				return;
			default:
				break;
		}
	}

	/**
	 * Clears per-life state: any group script, flashes, the boss, the combo, the attack timer,
	 * Stage.activeEffect and HUD notices.
	 */
	private static void resetSession() {

		unloadGroupAt();

		whiteFlash = false;

		redFlash = false;

		clearActiveActor();

		Actor.instance.comboCount = 0;

		comboHoldTimer = 0;

		Actor.instance.attackTimer = 0;

		Stage.activeEffect = null;

		noticeTimer = 0;
		spFlashTimer = 0;
	}

	/**
	 * Scrolls text at an 8.8 fixed-point speed: progress accumulates it and stateTimer takes the
	 * whole pixels. Holding 65 (64 | 1) pushes the speed toward -2048, 8 pixels per frame back,
	 * and stops it at the top. Holding 4098 (4096 | 2) pushes it toward 2048. With neither key it
	 * settles at 256, one pixel per frame. Returns true once the offset passes
	 * Sprite.wrappedHeight + 70.
	 */
	private static boolean scrollStep() {

		progress += scrollVelocity;
		stateTimer = progress >> 8;

		if (isHeld(65)) {
			if (scrollVelocity > -2048) {
				scrollVelocity -= 256;
			}
			if (stateTimer < 0) {
				scrollVelocity = 0;
			}
		} else {
			if (scrollVelocity < 256) {
				scrollVelocity += 256;
			}
		}
		if (isHeld(4098)) {
			if (scrollVelocity < 2048) {
				scrollVelocity += 256;
			}
		} else {
			if (scrollVelocity > 256) {
				scrollVelocity -= 256;
			}
		}
		if (stateTimer > Sprite.wrappedHeight + 130 - 60) {
			return true;
		}
		return false;
	}

	private static void drawMenuBackground() {
		menuSprite.drawFrame(gfx, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Title screen: the prompt shows for five frames out of every ten, and any new key opens the
	 * main menu.
	 */
	private void updateIntro() {
		drawMenuBackground();
		if (frameCount % 10 < 5) {
			menuSprite.drawFrame(gfx, 1, 65, 45, 0, 0, 0);
		}
		if (anyKeyPressed()) {
			menuSprite.freeFrame(0);

			setState(3);
		}
	}

	/**
	 * Draws the menu background when the menu sprite exists, or black otherwise.
	 */
	private void drawMenuBase() {

		if (menuSprite != null) {
			menuSprite.drawMode = 1;

			drawMenuBackground();
			return;
		}
		fillScreen(0);
	}

	/**
	 * The menu sprite is reloaded when returning from play, since entering level loading frees it.
	 * Item 6 is removed until a game has been started.
	 */
	private void updateMainMenu() {
		if (menuSprite == null) {
			loadMenuSprite();
		}
		drawMenuBase();
		byte[] items = activeMenu == null ? mainMenuItems : activeMenu;

		if (activeMenu == null && unlockedLevels == 0) {
			items = filterMenu(items, 6);
		}

		drawMenuItems(items);
		moveMenuCursor(items.length);

		activateMenuItem(items[menuIndex]);
		drawSoftKeys(strings[27], null);
		processCheatCodes();
	}

	/**
	 * The back key restores the main menu cursor saved when options opened.
	 */
	private void updateOptionsMenu() {

		drawMenuBase();
		drawSoftKeys(strings[27], strings[28]);
		drawMenuItems(optionMenuItems);
		moveMenuCursor(optionMenuItems.length);
		activateMenuItem(optionMenuItems[menuIndex]);

		if (isPressed(131072)) {
			menuIndex = savedMenuIndex;
			setState(3);
		}
	}

	/**
	 * Shows text 26 only after a data reset, which returns here with prevState forced to 16 and
	 * the cursor still on item 24.
	 */
	private void updateNotice() {
		drawMenuBase();
		int textIndex = -1;

		if (prevState == 16 && optionMenuItems[menuIndex] == 24) {
			textIndex = 26;
		}

		if (textIndex >= 0) {
			hudSprite.drawWrapped(gfx, strings[textIndex], 65, 65, 130, 3);
		}

		drawSoftKeys(null, strings[28]);
		if (isPressed(131072)) {
			setState(prevState);
		}
	}

	/**
	 * Help text scrolls and restarts from the top when it ends; this screen is state 17, the only
	 * one where cheat sequence 5 acts.
	 */
	private void updateHelp() {

		drawMenuBase();

		if (scrollStep()) {
			stateTimer = 0;
			progress = 0;
		}
		gfx.setClip(0, 30, 130, 70);

		hudSprite.drawWrapped(gfx, strings[43], 65, 100 - stateTimer, 130, 17);
		gfx.setClip(0, 0, 130, 130);

		drawSoftKeys(null, strings[28]);
		if (isPressed(131072)) {
			stateTimer = 0;

			setState(prevState);
		}
		drawSoftKeys(null, strings[28]);
		processCheatCodes();
	}

	/**
	 * After the ending (prevState 23), only the left key is offered and it leads to state 13,
	 * which restarts menu music.
	 */
	private void updateAbout() {
		drawMenuBase();
		if (scrollStep()) {
			stateTimer = 0;
			progress = 0;
		}

		gfx.setClip(0, 30, 130, 70);
		hudSprite.drawWrapped(gfx, strings[38], 65, 100 - stateTimer, 120, 17);

		gfx.setClip(0, 0, 130, 130);

		if (prevState == 23) {
			drawSoftKeys(strings[32], null);
			if (isPressed(65536)) {
				setState(13);
				return;
			}
		} else {
			drawSoftKeys(null, strings[28]);
			if (isPressed(131072)) {
				stateTimer = 0;

				setState(3);
			}
		}
	}

	/**
	 * Difficulty menu; the fourth row is removed until the full game is unlocked. The cursor index
	 * becomes the difficulty, so rows must stay in order 20 to 23. Starting a game resets progress
	 * but keeps best scores, unlocks level 1 and saves.
	 */
	private void updateDifficultyMenu() {

		drawMenuBase();

		byte[] items = activeMenu == null ? difficultyMenuItems : activeMenu;

		if (!fullGameUnlocked && activeMenu == null) {
			items = filterMenu(difficultyMenuItems, 23);
		}

		drawMenuItems(items);
		moveMenuCursor(items.length);

		drawSoftKeys(strings[27], strings[28]);
		if (isPressed(328192)) {

			resetPlayerStats(true);

			unlockedLevels = 1;

			difficulty = menuIndex;
			syncRecordStore(true);

			levelIndex = 0;

			beginLevelLoad();

			setState(6);
			activeMenu = null;
			return;
		}
		if (isPressed(131072)) {
			setState(3);
			menuIndex = savedMenuIndex;
			activeMenu = null;
		}
	}

	/**
	 * Scrollable list of best scores. stateTimer is the negative scroll offset, starting at -2,
	 * and rows are 15 pixels apart. Maximum travel is (levelCount - 1) * 15 - 60, e.g. 135 for 14
	 * levels, so the offset stays between -2 and -133. Held keys speed scrolling up to 5 pixels
	 * per frame.
	 */
	private void updateHighScores() {
		drawMenuBase();
		hudSprite.drawMode = 0;
		hudSprite.drawString(gfx, strings[10], 65, 10, 3);
		gfx.setClip(0, 22, 130, 74);
		for (int i = 0; i < levelCount; i++) {
			if (stateTimer == 0) {
				stateTimer = -2;
			}
			int y = 30 + i * 15 + stateTimer;
			hudSprite.drawString(gfx, strings[46] + " " + (i + 1), 10, y, 6);
			hudSprite.drawString(gfx, Integer.toString(levelBestScore[i]), 120, y, 10);
		}
		gfx.setClip(0, 0, 130, 130);
		if (stateTimer < -2) {
			int frame = frameCount % 4;
			if (isHeld(65)) {
				frame = 3;
			}
			hudIcons.drawAnimFrame(gfx, 7, frame, 65, 17, 0, 0, 0);
		}
		int maxScroll;
		if ((maxScroll = (levelCount - 1) * 15 - 60) > 0 && stateTimer > -maxScroll - -2) {
			int frame = frameCount % 4;
			if (isHeld(4098)) {
				frame = 3;
			}
			hudIcons.drawAnimFrame(gfx, 8, frame, 65, 102, 0, 0, 0);
		}
		drawSoftKeys(null, strings[28]);
		if (maxScroll > 0) {
			if (isHeld(65)) {
				scrollVelocity++;
				scrollVelocity = scrollVelocity > 5 ? 5 : scrollVelocity;
				stateTimer += scrollVelocity;
				if (stateTimer >= -2) {
					stateTimer = -2;
				}
			} else if (isHeld(4098)) {
				scrollVelocity++;
				scrollVelocity = scrollVelocity > 5 ? 5 : scrollVelocity;
				stateTimer -= scrollVelocity;
				if (stateTimer <= -maxScroll - -2) {
					stateTimer = -maxScroll - -2;
				}
			} else {
				if (scrollVelocity > 1) {
					scrollVelocity--;
				}
			}
		}
		if (isPressed(131072)) {
			stateTimer = 0;
			scrollVelocity = 0;

			setState(3);
		}
	}

	/**
	 * Cycles through unlocked levels only, wrapping at both ends.
	 */
	private void updateLevelSelect() {
		if (isPressed(65)) {
			levelIndex--;
		}
		if (isPressed(4098)) {
			levelIndex++;
		}
		if (levelIndex < 0) {
			levelIndex = unlockedLevels - 1;
		}
		if (levelIndex >= unlockedLevels) {
			levelIndex = 0;
		}
		if (isPressed(328192)) {
			beginLevelLoad();

			setState(6);
		} else if (isPressed(131072)) {
			setState(3);
		}

		drawMenuBase();
		hudSprite.drawMode = 0;
		hudSprite.drawString(gfx, strings[46] + " " + (levelIndex + 1), 65, 55, 17);
		if (unlockedLevels > 1) {
			hudIcons.drawAnimFrame(gfx, 7, frameCount / 1 % 4, 65, 45, 0, 0, 0);
			hudIcons.drawAnimFrame(gfx, 8, frameCount / 1 % 4, 65, 75, 0, 0, 0);
		}
		hudSprite.drawMode = 0;
		drawSoftKeys(strings[27], strings[28]);
	}

	/**
	 * Retry prompt after a death: 65536 respawns in place, and 131072 unloads the level and
	 * returns to the menu.
	 */
	private static void updateRetryPrompt() {
		if (isPressed(65536)) {

			stopTrack(currentTrack);

			setState(7);
			subState = 2;
			return;
		}
		if (isPressed(131072)) {

			stopTrack(currentTrack);

			setState(7);
			subState = 6;

			requestReload();
			return;
		}
		fillScreen(0x000000);
		hudSprite.drawMode = 0;
		hudSprite.drawWrapped(gfx, strings[44], 65, 65, 130, 3);
		if (difficulty > 0) {
			hudSprite.drawWrapped(gfx, strings[17] + " " + lives, 65, 90, 130, 17);
		}
		drawSoftKeys(strings[29], strings[31]);
	}

	/**
	 * Game over: a black rectangle over the text shrinks from the left by 2 pixels per frame until
	 * the whole text shows. Then 65536 unloads the level and returns to the menu.
	 */
	private static void updateGameOver() {

		fillScreen(0x000000);

		hudSprite.drawMode = 0;

		hudSprite.drawWrapped(gfx, strings[18], 65, 65, 130, 3);
		if (stateTimer < scrollVelocity) {
			gfx.fillRect(stateTimer, 0, scrollVelocity - stateTimer + 1, 130);
			stateTimer += 2;
			return;
		}
		drawSoftKeys(strings[30], null);
		if (isPressed(65536)) {
			stateTimer = 0;
			scrollVelocity = 0;

			setState(7);
			subState = 6;

			requestReload();

			stopTrack(currentTrack);
		}
	}

	/**
	 * Ending in stages kept in subState. 0 shows the summary; 1 scrolls a closing text from y 115
	 * until its bottom reaches y 46. 2 alternates between strings 74 and 75 for about 80 frames,
	 * slowing down; 3 settles on winTextIndex with its track and an animation. In stage 3, 65536
	 * unloads everything and opens the about screen.
	 */
	private void updateEnding() {

		fillScreen(0x000000);

		if (subState >= 0) {

			hudSprite.drawWrapped(gfx, resultText, 65, 10, 130, 17);
			if (subState == 0) {
				subState = 1;
			}
		}

		if (subState >= 1) {

			gfx.setClip(0, 47, 130, 68);

			int textY = 115 - stateTimer;
			hudSprite.drawWrapped(gfx, strings[winTextIndex == 74 ? 72 : 73], 65, textY, 130, 17);

			gfx.setClip(0, 0, 130, 130);

			if (subState == 1) {
				if (textY + Sprite.wrappedHeight <= 46) {

					winTimer = 0;
					subState = 2;
					scrollVelocity = 74;
				} else {
					scrollStep();
				}
			}
		}
		if (subState >= 2) {
			int textIndex = winTextIndex;

			if (subState <= 2) {

				// blink between the two texts, slowing down over time
				int tick;
				int period;
				// The toggle period is winTimer / 10 clamped to 1 to 7; winTimer 35 toggles every
				// third frame.
				int div = (period = (tick = winTimer / 10) <= 0 ? 1 : tick) > 7 ? 7 : period;

				if (frameCount % div == 0) {
					scrollVelocity = scrollVelocity == 74 ? 75 : 74;
				}
				textIndex = scrollVelocity;
			}

			if (frameCount % 6 > 2 || subState <= 2) {
				hudSprite.drawString(gfx, strings[textIndex], 65, 54, 17);
			}
			if (subState == 2 && winTimer++ > 80) {
				scrollVelocity = 256;
				subState = 3;
				playTrack(winTextIndex == 74 ? 5 : 6);
			}
		}
		if (subState == 3) {
			Sprite sprite;
			int frames = (sprite = sprites[0]).getFrameCount(46);
			sprite.drawMode = 1;
			sprite.drawAnimFrame(gfx, 46, frameCount % frames, 65, 125, 0, 0, 0);

			drawSoftKeys(strings[30], null);
			if (isPressed(65536)) {
				stateTimer = 0;
				progress = 0;
				// Runs the whole unload within this frame before leaving.
				while (!unloadStep()) {
				}

				setState(18);
			}
		}
	}

	/**
	 * Backdrop for the pause and confirm screens: the frozen scene (or the fade, or black during
	 * results and intro text), black bars top and bottom, and a framed band from y 30 to 100.
	 */
	private void drawMenuFrame(Graphics g) {
		if (subState != 8 && subState != 9) {
			if (subState == 7) {
				drawFade();
			} else {
				drawScene(g);
			}
		} else {
			fillScreen(0x000000);
		}
		g.setColor(0);
		g.setClip(0, 0, 130, 130);

		g.fillRect(0, 0, 130, 13);
		g.fillRect(0, 117, 130, 13);

		drawBand(g, 65, 70, 1);
	}

	/**
	 * Item 15 is removed unless play is running and the player is alive.
	 */
	private void drawPauseMenu(Graphics g) {

		drawMenuFrame(g);
		byte[] items = activeMenu == null ? pauseMenuItems : activeMenu;

		if (activeMenu == null && (subState != 1 || Actor.instance.hp <= 0)) {
			items = filterMenu(items, 15);
		}
		drawMenuItems(items);
		moveMenuCursor(items.length);
		activateMenuItem(items[menuIndex]);

		drawSoftKeys(strings[27], null);
	}

	/**
	 * The confirm dialog shows over the paused scene when opened from the pause menu, and over the
	 * menu background otherwise; 131072 cancels back to prevState.
	 */
	private void drawConfirm(Graphics g) {

		if (prevState == 8) {
			drawMenuFrame(g);
		} else {
			drawMenuBase();
		}

		hudSprite.drawWrapped(g, strings[confirmTextIndex], 65, 58, 130, 3);
		drawSoftKeys(strings[29], strings[31]);
		if (isPressed(65536)) {
			if (confirmTextIndex == 40) {
				quitRequested = true;
				return;
			}
			if (confirmTextIndex == 41) {
				resetSession();
				pendingTrack = -1;

				stopTrack(currentTrack);

				setState(7);
				subState = 6;

				requestReload();
				return;
			}
			if (confirmTextIndex == 5) {

				savedMenuIndex = menuIndex;
				menuIndex = 0;

				setState(22);
				return;
			}
			if (confirmTextIndex == 16) {

				setState(7);
				subState = 2;
				return;
			}
			if (confirmTextIndex == 25) {
				resetPlayerStats(false);
				syncRecordStore(true);

				setState(19);
				// Set after setState so the notice screen sees options as its previous state and
				// shows the reset text.
				prevState = 16;
				return;
			}
		} else if (isPressed(131072)) {

			setState(prevState);
		}
	}

	public final void hideNotify() {
		onHide();
	}

	/**
	 * On hide: saves and stops the music, resets the sound screen's cursor, pauses the loop and
	 * forgets held keys so nothing stays pressed on return.
	 */
	private static void onHide() {

		if (currentTrack >= 0) {
			if (currentTrack >= 0) {
				pendingTrack = currentTrack;
			}
			stopTrack(currentTrack);
		}

		if (gameState == 12) {
			menuIndex = 0;
		}

		paused = true;

		clearKeys();

		collectGarbage();
	}

	public final void showNotify() {
		onShow();
	}

	/**
	 * On show: mid-play it opens the pause menu, which keeps the saved track; otherwise music
	 * resumes, except on the pause, confirm and help-from-pause screens.
	 */
	private static void onShow() {

		if (gameState == 7 && subState != 6 && subState != 3
				&& subState != 9 && subState != 8) {
			setState(8);
		} else if (gameState != 8
				&& gameState != 10
				&& pendingTrack >= 0
				&& (gameState != 17 || prevState != 8)) {
			playTrack(pendingTrack);
			pendingTrack = -1;
		}
		paused = false;
		collectGarbage();
	}

	private static void fillScreen(int color) {
		gfx.setClip(0, 0, 130, 130);
		gfx.setColor(color);
		gfx.fillRect(0, 0, 130, 130);
	}

	/**
	 * Mode bit 1 centres the band on top, so top 65 and height 70 gives y 30 to 100; both edges
	 * get a grey line.
	 */
	private static void drawBand(Graphics g, int top, int height, int mode) {

		int y = top;
		if ((mode & 1) != 0) {
			y = top - (height >> 1);
		}

		g.setColor(0);
		g.setClip(0, 0, 130, 130);
		g.setColor(0);
		g.fillRect(0, y, 130, height);

		g.setColor(10066329);
		g.drawLine(0, y, 130, y);
		g.drawLine(0, y + height, 130, y + height);
	}

	public static void drawSoftKeys(String left, String right) {

		String leftKey = left;
		String rightKey = right;

		if (leftKey != null) {

			hudSprite.drawString(gfx, leftKey, 2, 127, 36);
		}
		if (rightKey != null) {

			hudSprite.drawString(gfx, rightKey, 128, 127, 40);
		}
	}

	/**
	 * Builds a copy one entry shorter without skipValue and stores it in activeMenu, which callers
	 * reuse on later frames. skipValue must occur exactly once. mainMenuItems without 6 gives 4,
	 * 7, 9, 10, 8, 11.
	 */
	private static byte[] filterMenu(byte[] items, int skipValue) {
		activeMenu = new byte[items.length - 1];
		int readIndex = 0;
		int writeIndex = 0;
		while (readIndex < items.length) {
			if (items[readIndex] == skipValue) {
				readIndex++;
			}
			if (readIndex < items.length) {
				activeMenu[writeIndex] = items[readIndex];
			}
			readIndex++;
			writeIndex++;
		}
		return activeMenu;
	}

	/**
	 * Centres the items vertically in 10-pixel rows, so 7 items start at y 30. Item 12 gets the on
	 * or off word, and item 19 in options gets the difficulty name, strings[20 + difficulty].
	 */
	private static void drawMenuItems(byte[] items) {
		int count = items.length;
		for (int i = 0; i < count; i++) {
			int y = (130 - count * 10) / 2 + i * 10;
			String label = strings[items[i]];
			if (items[i] == 12) {

				label = label + strings[soundEnabled ? 29 : 31];
			}
			if (items == optionMenuItems && items[i] == 19) {
				label = label + strings[20 + difficulty];
			}
			if (menuIndex == i) {

				hudSprite.drawString(gfx, "> " + label + " <", 65, y, 17);
			} else {

				hudSprite.drawString(gfx, label, 65, y, 17);
			}
		}
	}

	/**
	 * Wraps at both ends and returns true when the cursor moved.
	 */
	private static boolean moveMenuCursor(int count) {
		if (isPressed(65)) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = count - 1;
			}
			return true;
		}
		if (isPressed(4098)) {
			menuIndex++;
			if (menuIndex >= count) {
				menuIndex = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Acts on the highlighted item only when a confirm key is new this frame. Item 4 asks first if
	 * a game exists; item 6 opens level select on the last unlocked level. Item 13 resumes play
	 * and its saved track, and item 19 cycles difficulty through 3 or 4 values and saves.
	 */
	private static void activateMenuItem(int item) {
		if (isPressed(328192)) {
			switch (item) {
				case 4:
					if (unlockedLevels > 0) {
						confirmTextIndex = 5;

						setState(10);
						return;
					}
					menuIndex = 0;
					savedMenuIndex = menuIndex;

					setState(22);
					return;
				case 6:

					levelIndex = unlockedLevels - 1;

					setState(5);
					return;
				case 7:

					savedMenuIndex = menuIndex;
					menuIndex = 0;

					setState(16);
					return;
				case 8:
					stateTimer = 0;
					progress = 0;

					setState(18);
					return;
				case 9:
					stateTimer = 0;
					progress = 0;

					setState(17);
					return;
				case 10:
					stateTimer = 0;
					scrollVelocity = 1;

					setState(21);
					return;
				case 11:
					confirmTextIndex = 40;

					setState(10);
					return;
				case 12:

					soundEnabled = !soundEnabled;

					// Turning sound back on plays the menu track from the main menu and track 1
					// elsewhere.
					if (!soundEnabled) {
						stopTrack(currentTrack);
						return;
					}
					if (prevState == 3) {
						playTrack(0);
						return;
					}
					playTrack(1);
					return;
				case 13:

					if (pendingTrack >= 0) {
						playTrack(pendingTrack);
						pendingTrack = -1;
					}
					whiteFlash = false;
					redFlash = false;

					setState(7);

					clearKeys();
					return;
				case 14:
					confirmTextIndex = 41;

					setState(10);
					return;
				case 15:
					pendingTrack = -1;
					whiteFlash = false;
					redFlash = false;
					confirmTextIndex = 16;

					setState(10);
					return;
				case 19:

					difficulty++;

					difficulty %= fullGameUnlocked ? 4 : 3;

					syncRecordStore(true);
					return;
				case 24:
					confirmTextIndex = 25;

					setState(10);
					break;
				default:
					break;
			}
		}
	}

	private static void drawProgress(int percent) {

		gfx.setClip(0, 0, 130, 130);
		gfx.setColor(0);
		gfx.fillRect(0, 0, 130, 130);

		hudSprite.drawMode = 0;
		hudSprite.drawString(gfx, strings[39], 65, 86, 17);
		hudSprite.drawString(gfx, percent + "%", 65, 103, 17);
	}

	private static void initHudIcons() {
		hudIcons = sprites[5];
	}

	/**
	 * Player HUD: an animation chosen by the player's state, HP and SP bars, the kill counter and
	 * blinking notices. Bar length is max * 5 / 10 pixels: maxHp 25 gives 12 pixels, and hp 10
	 * fills 10 * 12 / 25 = 4. Each row sits one pixel left of the row above, so the bar ends are
	 * slanted.
	 */
	private void drawHud(Graphics g) {

		if (hudIcons == null) {
			return;
		}
		g.setClip(0, 0, 130, 130);
		g.setColor(0);

		g.fillRect(0, 0, 130, 0);
		hudIcons.drawAnimFrame(g, 4, 0, 0, 0, 0, 0, 0);

		int variant = 0;
		switch (Actor.instance.state) {
			case 23:
			case 24:
			case 25:
			case 29:
			case 30:
				variant = 1;
				break;
			case 26:
			case 27:
			case 28:
				variant = 2;
				break;
			case 36:
			case 42:
			case 67:
			case 68:
			case 144:
			case 145:
				variant = 3;
				break;
			default:
				break;
		}

		// A change of variant restarts the animation from frame 0.
		if (hudVariant != variant) {
			hudFrame = 0;
		}

		int frameTotal = hudIcons.getFrameCount(variant);

		if (hudFrame >= frameTotal) {
			hudFrame = 0;
		}

		hudIcons.drawAnimFrame(g, variant, hudFrame, 0, 0, 0, 0, 0);

		hudFrame++;
		hudVariant = variant;

		int maxWidth = Actor.instance.maxHp * 5 / 10;
		int curHp;
		int fillWidth = (curHp = Actor.instance.hp < 0 ? 0 : Actor.instance.hp) * maxWidth
				/ Actor.instance.maxHp;

		g.setClip(0, 0, 130, 130);

		int rowSet = 0;

		if (variant == 3) {
			rowSet = 1;
		}

		for (int i = 0; i < 8; i++) {

			if (i >= 2 && i < 6) {

				g.setColor(hpBarColors[rowSet][i - 2]);

				if (curHp > 0) {
					g.drawLine(34 - i, 2 + i, 34 - i + fillWidth, 2 + i);
				}
			} else {

				g.setColor(hpBarFrameColors[i]);

				g.drawLine(34 - i, 2 + i, 34 - i + maxWidth, 2 + i);
			}
		}

		hudIcons.drawAnimFrame(g, 5, 0, 34 + maxWidth - 7, 0, 0, 0, 0);

		// Stage.hpGlowTimer adds an animation at the end of the fill.
		if (Stage.hpGlowTimer > 0) {
			hudIcons.drawAnimFrame(g, 9, frameCount % 5, 34
					+ fillWidth, 2, 0, 0, 0);
		}

		int maxWidth2 = Actor.instance.maxSp * 5 / 10;
		int curSp;
		int fillWidth2 = (curSp = Actor.instance.sp < 0 ? 0 : Actor.instance.sp)
				* maxWidth2 / Actor.instance.maxSp;

		g.setClip(0, 0, 130, 130);

		for (int i = 0; i < 7; i++) {

			if (i >= 2 && i < 5) {

				if (spFlashTimer > 0) {

					spFlashTimer--;

					g.setColor(spBarColors[frameCount % 3][i - 2]);
				} else {

					g.setColor(spBarColors[0][i - 2]);
				}

				if (curSp > 0) {
					g.drawLine(27 - i, 12 + i, 27 - i + fillWidth2, 12 + i);
				}
			} else {

				g.setColor(spBarFrameColors[i]);

				g.drawLine(27 - i, 12 + i, 27 - i + maxWidth2, 12 + i);
			}
		}
		hudIcons.drawAnimFrame(g, 6, 0, 27 + maxWidth2 - 8, 0, 0, 0, 0);

		if (Stage.spGlowTimer > 0) {

			hudIcons.drawAnimFrame(g, 9, frameCount % 5, 27
					+ fillWidth2, 12, 0, 0, 0);

			// The box is drawn even on frames where the text blinks off.
			drawLabelBox(strings[79], 66, 115);

			if (Stage.spGlowTimer % 4 < 3) {
				hudSprite.drawWrapped(g, strings[79], 66, 115, 110, 3);
			}
		}

		int scoreValue = Actor.instance.killCount;
		hudIcons.drawAnimFrame(g, 17, 0, 98, 7, 0, 0, 0);
		hudSprite.drawString(g, Integer.toString(scoreValue), 125, 4, 24);

		if (noticeTimer > 0) {
			drawLabelBox(strings[70], 66, 115);
			if (--noticeTimer % 4 < 3) {
				hudSprite.drawString(g, strings[70], 66, 115, 3);
			}
		}

		if (spFlashTimer > 0) {
			drawLabelBox(strings[34], 66, 115);
			if (spFlashTimer % 4 < 3) {
				hudSprite.drawString(g, strings[34], 66, 115, 3);
			}
		}
	}

	/**
	 * Black box 8 pixels wider and 10 pixels taller than the measured text, centred on the given
	 * point.
	 */
	private static void drawLabelBox(String label, int centerX, int centerY) {
		hudSprite.measure(label);
		int textWidth = Sprite.textWidth;
		int textHeight = Sprite.textHeight;
		int boxWidth = textWidth + 8;
		int boxHeight = textHeight + 10;
		int boxX = centerX - (boxWidth >> 1);
		int boxY = centerY - (boxHeight >> 1);
		gfx.setColor(0);
		gfx.fillRect(boxX, boxY, boxWidth, boxHeight);
	}

	/**
	 * Combo counter: slides in while a combo of 2 or more hits is active. After the combo ends it
	 * stays for 6 frames, drawn only on odd frames, then resets. Digits are frames 8 + d drawn
	 * right to left 12 pixels apart and capped at 99; 23 draws 3 at comboX and 2 twelve pixels
	 * left.
	 */
	private static void drawCombo(Graphics g) {

		if (Actor.instance.comboActive && Actor.instance.comboCount > 1) {

			if (comboX > 126) {
				comboX -= 25;
			}

			if (comboX <= 126) {

				comboX = 126;

				comboHoldTimer = 6;
			}
		} else {

			if (comboHoldTimer > 0 && --comboHoldTimer <= 0) {

				comboX = 226;
				Actor.instance.comboCount = 0;
			}
			if (frameCount % 2 == 0 || comboHoldTimer <= 0) {
				return;
			}
		}

		hudIcons.drawFrame(g, 7, comboX, 24, 0, 0, 0);

		int x = comboX;
		int hits;
		if ((hits = Actor.instance.comboCount) >= 10) {
			if (hits > 99) {
				hits = 99;
			}
			hudIcons.drawFrame(g, 8 + hits % 10, x, 24, 0, 0, 0);

			x -= 12;
			hudIcons.drawFrame(g, 8 + hits / 10, x, 24, 0, 0, 0);
		} else {
			hudIcons.drawFrame(g, 8 + hits, x, 24, 0, 0, 0);
		}

		hudIcons.drawFrame(g, 6, x, 24, 0, 0, 0);
	}

	private static void seedRandom() {
		rng.setSeed(System.currentTimeMillis());
	}

	/**
	 * The range is inclusive: randomRange(1, 6) returns 1 to 6.
	 */
	public static int randomRange(int min, int max) {
		return Math.abs(rng.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * 33 arc values, then 65 sine and 65 cosine values, in that order, from /c.
	 */
	private static void readTrigTables() throws Exception {

		for (int i = 0; i < 33; i++) {
			arcTable[i] = readShort();
		}

		for (int i = 0; i < 65; i++) {
			sinTable[i] = readShort();
		}

		for (int i = 0; i < 65; i++) {
			cosTable[i] = readShort();
		}
	}

	// angle in 256 steps per full turn
	public static int angleOf(int x, int y) {
		// Folds the vector into one octant and looks up the angle from the slope scaled by 4096.
		// It then maps the angle a to the quadrant: a when x and y are both non-negative, 256 - a
		// for negative y, 128 - a and 128 + a for negative x. The result is clamped to 0..255, so
		// a lookup of 0 with negative y gives 256, clamped to 255. The zero vector returns 0.
		if (x == 0 && y == 0) {
			return 0;
		}

		int absX = x >= 0 ? x : -x;
		int absY = y >= 0 ? y : -y;

		int angle;

		if (absX >= absY) {
			angle = arcLookup((absY << 12) / absX);
		} else {
			angle = 64 - arcLookup((absX << 12) / absY);
		}

		int result;

		if ((result = x >= 0
				? y >= 0 ? angle : 256 - angle
				: y >= 0 ? 128 - angle : 128 + angle) < 0) {
			result = 0;
		} else if (result > 255) {
			result = 255;
		}
		return result;
	}

	// binary search in the arc tangent table
	private static int arcLookup(int value) {
		// Assumes the table rises with index; five halvings narrow lo and hi over 0..32, and the
		// nearer of the two is returned.
		int lo = 0;
		int hi = 32;
		int mid = 16;
		int step = 16;

		while (step > 0) {
			step >>= 1;

			if (arcTable[mid] > value) {
				hi = mid;
				mid -= step;
				continue;
			}
			lo = mid;
			mid += step;
		}
		if (arcTable[hi] - value < value - arcTable[lo]) {
			return hi;
		}
		return lo;
	}

	/**
	 * Folds the angle into 0..64 using the symmetry of each half, scales the radius by the table
	 * value over 4096, and negates for angles 65 to 191. Angle 160 folds to 96, then 32, and comes
	 * out negative.
	 */
	public static int cosScaled(int radius, int angle) {

		int index = angle;

		if (angle >= 128) {
			index = 256 - index;
		}

		if (index > 64) {
			index = 128 - index;
		}
		int result = radius * cosTable[index] >> 12;

		if (angle > 64 && angle < 192) {
			return -result;
		}
		return result;
	}

	/**
	 * Same folding as cosScaled; the result is negated for angles above 128, so angle 192 reads
	 * index 64 and returns -radius * sinTable[64] / 4096.
	 */
	public static int sinScaled(int radius, int angle) {

		int index = angle;

		if (angle >= 128) {
			index = 256 - index;
		}

		if (index > 64) {
			index = 128 - index;
		}
		int result = radius * sinTable[index] >> 12;
		if (angle <= 128) {
			return result;
		}
		return -result;
	}

	/**
	 * Reads a big-endian pair as a short, matching writeShortBE.
	 */
	private static short readShortBE(byte[] data, int offset) {
		return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
	}

	private static void writeShortBE(byte[] data, int offset, short value) {
		data[offset + 1] = (byte) (value & 0xff);
		data[offset] = (byte) (value >> 8 & 0xff);
	}

	/**
	 * Defaults for a fresh game: no unlocked levels, stat A 25 and stat B 20 per level, difficulty
	 * 0. keepBest keeps the best scores and the unlock flag.
	 */
	private static final void resetPlayerStats(boolean keepBest) {
		unlockedLevels = 0;

		for (int i = 0; i < 14; i++) {
			levelStatA[i] = 25;
			levelStatB[i] = 20;

			if (!keepBest) {
				levelBestScore[i] = 0;
			}
			levelStatC[i] = 0;
			levelStatD[i] = 0;
		}

		difficulty = 0;
		if (!keepBest) {
			fullGameUnlocked = false;
		}
	}

	/**
	 * 143-byte record: unlocked levels, 14 shorts of stat A, 14 of stat B, difficulty, 14 best
	 * scores, 14 of stat C, 14 of stat D, unlock flag. 1 + 28 + 28 + 1 + 28 + 28 + 28 + 1 = 143,
	 * and loadPlayerStats must read in the same order.
	 */
	private static final void savePlayerStats(byte[] data) {

		int pos = 0;
		pos++;

		data[0] = (byte) unlockedLevels;

		for (int i = 0; i < 14; i++) {
			writeShortBE(data, pos, levelStatA[i]);
			pos += 2;
		}

		for (int i = 0; i < 14; i++) {
			writeShortBE(data, pos, levelStatB[i]);
			pos += 2;
		}

		data[pos++] = (byte) difficulty;

		for (int i = 0; i < 14; i++) {
			writeShortBE(data, pos, levelBestScore[i]);
			pos += 2;
		}

		for (int i = 0; i < 14; i++) {
			writeShortBE(data, pos, levelStatC[i]);
			pos += 2;
		}

		for (int i = 0; i < 14; i++) {
			writeShortBE(data, pos, levelStatD[i]);
			pos += 2;
		}

		data[pos] = (byte) (fullGameUnlocked ? 1 : 0);
	}

	private static final void loadPlayerStats(byte[] data) {

		int pos = 0;
		pos++;

		unlockedLevels = data[0];

		for (int i = 0; i < 14; i++) {
			levelStatA[i] = readShortBE(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 14; i++) {
			levelStatB[i] = readShortBE(data, pos);
			pos += 2;
		}

		difficulty = data[pos++];

		for (int i = 0; i < 14; i++) {
			levelBestScore[i] = readShortBE(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 14; i++) {
			levelStatC[i] = readShortBE(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 14; i++) {
			levelStatD[i] = readShortBE(data, pos);
			pos += 2;
		}

		fullGameUnlocked = data[pos] == 1;
	}

	/**
	 * Single-record store: with no record it creates one (resetting to defaults first when
	 * loading); otherwise it writes or reads record 1. Exceptions are ignored.
	 */
	private static void syncRecordStore(boolean save) {
		byte[] data = new byte[143];
		RecordStore store = null;

		try {
			if ((store = RecordStore.openRecordStore("bw_save", true)).getNumRecords() <= 0) {

				if (!save) {
					resetPlayerStats(false);
				}

				savePlayerStats(data);

				store.addRecord(data, 0, 143);
			} else if (save) {

				savePlayerStats(data);

				store.setRecord(1, data, 0, 143);
			} else {

				store.getRecord(1, data, 0);

				loadPlayerStats(data);
			}

		} catch (Exception ex) {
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
	 * Stores the index, marks every actor and sets eventPending for applyEvent.
	 */
	public static void setSelectedAt(int index) {

		lastKey[0] = (short) index;

		for (int i = 0; i < Actor.actorCount; i++) {
			if (Actor.actors[i] != null) {
				Actor.actors[i].markEvent();
			}
		}
		eventPending = true;
	}

	/**
	 * Resets the camera limits, reloads actors, clears the pairs and lets every actor restore
	 * itself.
	 */
	private void applyEvent() {

		if (!eventPending) {
			return;
		}

		setScreenBounds(-1, -1, 0);
		setScreenBounds(-1, -1, 1);
		setScreenBounds(-1, -1, 2);
		setScreenBounds(-1, -1, 3);
		Actor.reloadActors();

		clearCollisionPairs();

		for (int i = 0; i < Actor.actorCount; i++) {
			if (Actor.actors[i] != null) {
				Actor.actors[i].restoreAfterEvent();
			}
		}

		collectGarbage();
	}

	/**
	 * Runs once per frame; new and lost bits come from comparing keysDown with the previous frame,
	 * so held 0 and down 2 gives pressed 2. The same single mask pressed again within 4 frames
	 * sets keysDoubleTap, which lasts until a frame with no new press.
	 */
	private static void pollKeys() {

		keysPressed = ~keysHeld & keysDown;
		keysReleased = keysHeld & ~keysDown;
		keysHeld = keysDown;
		keysTapFrame++;
		if (keysPressed != 0) {
			if (keysLastTap != 0 && keysTapFrame < 4
					&& keysLastTap == keysPressed) {
				keysDoubleTap = keysPressed;
				keysLastTap = 0;
				return;
			}
			keysTapFrame = 0;
			keysDoubleTap = 0;
			keysLastTap = keysPressed;
			return;
		}
		if (keysDoubleTap != 0) {
			keysDoubleTap = 0;
		}
	}

	private static void flushReleasedKeys() {
		if (keysOff != 0) {
			keysDown &= ~keysOff;
		}
		keysOff = 0;
	}

	public static void clearKeys() {
		keysHeld = 0;
		keysDown = 0;
	}

	public static boolean isHeld(int mask) {
		return (keysHeld & mask) != 0;
	}

	private static boolean anyKeyPressed() {
		return keysPressed != 0;
	}

	public static boolean isPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	public static boolean isReleased(int mask) {
		return (keysReleased & mask) != 0;
	}

	/**
	 * Runs on the event thread; the bit is also queued in pendingKeys for cheat matching.
	 */
	public final void keyPressed(int keyCode) {
		int mask = mapKeyCode(keyCode);
		keysDown |= mask;
		pendingKeys |= mask;
	}

	/**
	 * If pollKeys has already seen the press, the bit clears now. Otherwise the release waits in
	 * keysOff until the frame ends, so a very short tap still reads as pressed once.
	 */
	public final void keyReleased(int keyCode) {
		int mask = mapKeyCode(keyCode);

		if ((keysHeld & mask) != 0) {
			keysDown &= ~mask;
			return;
		}

		keysOff |= mask;
	}

	/**
	 * Key codes listed together share one bit. '0' to '9' (48 to 57) get bits 16 to 8192, '#' gets
	 * 32768 and '*' gets 16384. Unknown codes map to 0 and are ignored.
	 */
	private static int mapKeyCode(int keyCode) {
		switch (keyCode) {
			case -62:
			case 4:
				return 8;
			case -61:
			case 3:
				return 4;
			case -60:
			case 2:
				return 2;
			case -59:
			case 1:
				return 1;
			case -26:
			case 5:
				return 262144;
			case -4:
			case 7:
				return 131072;
			case -1:
			case 6:
				return 65536;
			case 35:
				return 32768;
			case 42:
				return 16384;
			case 48:
				return 16;
			case 49:
				return 32;
			case 50:
				return 64;
			case 51:
				return 128;
			case 52:
				return 256;
			case 53:
				return 512;
			case 54:
				return 1024;
			case 55:
				return 2048;
			case 56:
				return 4096;
			case 57:
				return 8192;
			default:
				return 0;
		}
	}

	/**
	 * Closes the previous stream and drops chunkOffsets along with it.
	 */
	private static void setDataStream(DataInputStream stream) throws Exception {

		if (dataStream != null) {
			chunkOffsets = null;
			dataStream.close();
		}
		dataStream = stream;

		collectGarbage();
	}

	/**
	 * Reads a short count and that many ints; offset 0 is implied. A count of 3 with 100, 250 and
	 * 400 gives chunks of 100, 150 and 150 bytes.
	 */
	private static void readChunkTable() throws Exception {

		resourceIndex = 0;

		resourceCount = readShort();
		chunkOffsets = new int[resourceCount + 1];

		chunkOffsets[0] = 0;
		for (int i = 1; i < resourceCount + 1; i++) {
			chunkOffsets[i] = readInt();
		}
	}

	/**
	 * Skips by reading one byte at a time, so each skipped byte costs a call.
	 */
	private static void skipBytes(long count) throws Exception {
		while (count-- > 0L) {
			dataStream.readByte();
		}
	}

	public static byte readByte() throws Exception {
		return dataStream.readByte();
	}

	public static void readBytes(byte[] buffer) throws Exception {
		dataStream.readFully(buffer);
	}

	public static short readShort() throws Exception {
		return dataStream.readShort();
	}

	private static int readUnsignedShort() throws Exception {
		return dataStream.readUnsignedShort();
	}

	private static int readInt() throws Exception {
		return dataStream.readInt();
	}

	private static long readLong() throws Exception {
		return dataStream.readLong();
	}

	/**
	 * Opens /t, skips to the given chunk and reads a short count of readUTF strings; returns null
	 * if anything fails.
	 */
	private static String[] readStringTable(int index) {

		String[] result = null;
		try {

			setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/t")));

			readChunkTable();

			skipBytes((long) chunkOffsets[index]);

			short count;

			result = new String[count = readShort()];

			for (int i = 0; i < count; i++) {
				result[i] = dataStream.readUTF();
			}

			setDataStream((DataInputStream) null);
		} catch (Exception ex5) {
		}
		return result;
	}

	/**
	 * Replaces "XXXX" in strings[38] with the MIDlet-Version property ("1.0.0" if reading it
	 * throws), then replaces a "|AAAA" marker with a fixed name.
	 */
	private static void readAppVersion() {

		String version;

		try {
			version = ((MIDlet) GloftBEOW.midlet).getAppProperty("MIDlet-Version");
		} catch (Exception ex) {

			version = "1.0.0";
		}

		String text;

		int markIndex;

		if ((markIndex = (text = strings[38]).indexOf("XXXX")) >= 0) {
			text = text.substring(0, markIndex) + version
					+ text.substring(markIndex + 4);
			strings[38] = text;
		}

		try {
			int authorIndex;
			if ((authorIndex = text.indexOf("|AAAA")) >= 0) {
				String replaced = text.substring(0, authorIndex) + "|Sam Example"
						+ text.substring(authorIndex + 5);

				strings[38] = replaced;
			}
		} catch (Exception ex2) {
		}
	}

	/**
	 * Modes 0 to 3 set min x, max x, min y and max y. -1 restores the layer 2 extent; explicit max
	 * values are given as right or bottom edges and converted by subtracting the 130-pixel screen.
	 */
	public static void setScreenBounds(int x, int y, int mode) {

		if (mode == 0) {

			viewMinX = x == -1 ? 0 : x;
			return;
		}
		if (mode == 1) {

			viewMaxX = x == -1 ? layerPixelWidths[2] : x - 130;
			return;
		}
		if (mode == 2) {

			viewMinY = y == -1 ? 0 : y;
			return;
		}
		if (mode == 3) {

			viewMaxY = y == -1 ? layerPixelHeights[2] : y - 130;
		}
	}

	public final void setCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	/**
	 * Centres the view on the cursor within the view limits, adds Stage shake, and keeps it one
	 * pixel inside the layer 2 extent minus the screen. Snapping sets the camera at once and moves
	 * the cursor to match; easing moves three quarters of the remaining step each frame.
	 */
	private void updateCamera(boolean smooth) {

		int targetX;

		if ((targetX = cursorX - 65) < viewMinX) {

			targetX = viewMinX;
		}

		if (targetX > viewMaxX) {
			targetX = viewMaxX;
		}

		int clampedX;

		if ((clampedX = targetX + Stage.shakeX) < 0) {
			clampedX = 0;
		}

		int limitX = layerPixelWidths[2] - 130;
		if (clampedX >= limitX) {

			clampedX = limitX - 1;
		}

		int targetY;

		if ((targetY = cursorY - 65) < viewMinY) {

			targetY = viewMinY;
		}

		if (targetY > viewMaxY) {
			targetY = viewMaxY;
		}

		int clampedY;

		if ((clampedY = targetY + Stage.shakeY) < 0) {
			clampedY = 0;
		}

		int limitY = layerPixelHeights[2] - 130;
		if (clampedY >= limitY) {

			clampedY = limitY - 1;
		}

		if (smooth) {

			int dx = clampedX - cameraX;
			int dy = clampedY - cameraY;
			int absDx = dx >= 0 ? dx : -dx;
			int absDy = dy >= 0 ? dy : -dy;

			// limit the step to 30 pixels along the major axis
			if (absDx > absDy) {

				// dx 80 and dy 20 give slope 64, so the step becomes 30 and 7, and the camera
				// moves 22 and 5 this frame.
				if (absDx > 30) {
					int slope = (dy << 8) / dx;

					dy = (dx = dx > 0 ? 30 : -30) * slope >> 8;
				}

			} else if (absDx < absDy && absDy > 30) {
				int slope = (dx << 8) / dy;

				dx = (dy = dy > 0 ? 30 : -30) * slope >> 8;
			}

			if (cameraDamping != 0) {
				cameraX += dx / cameraDamping;
				cameraY += dy / cameraDamping;
			} else {

				cameraX += dx * 3 / 4;

				// In these player states the camera does not follow upward.
				if (dy < 0 && Actor.instance != null && (Actor.instance.state == 6 || Actor.instance.state == 8
						|| Actor.instance.state == 9 || Actor.instance.state == 10
						|| Actor.instance.state == 129 || Actor.instance.state == 130)) {

					cameraY += 0;
				} else {

					cameraY += dy * 3 / 4;
				}
			}
		} else {

			cameraX = clampedX;
			cameraY = clampedY;
			cursorX = clampedX + 65;
			cursorY = clampedY + 65;
		}

		viewBounds[0] = (short) cameraX;
		viewBounds[1] = (short) cameraY;
		viewBounds[2] = (short) (cameraX + 130);
		viewBounds[3] = (short) (cameraY + 130);
	}

	private static void releaseLevelData() {

		layerWidths = null;

		layerHeights = null;

		layerPixelWidths = null;

		layerPixelHeights = null;

		tileCells = (byte[][]) null;

		layerIds = null;

		if (layerSprites != null) {
			for (int i = 0; i < layerSprites.length; i++) {
				if (layerSprites[i] != null) {
					layerSprites[i].release();
					layerSprites[i] = null;
					collectGarbage();
				}
			}
			layerSprites = null;
			collectGarbage();
		}

		collectGarbage();
	}

	/**
	 * 144 is 12 tiles of 12 pixels, the 12 columns and 12 rows that updateTiles keeps painted.
	 */
	private static void createBuffer() {

		bufferHeight = 144;
		bufferWidth = 144;

		buffer = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Keeps the tiles from x / 12 to x / 12 + 11 in each direction painted in the wrapping buffer,
	 * drawing only newly exposed columns or rows. Moving x from 118 to 121 moves tileX from 9 to
	 * 10, so only column 21 is painted.
	 */
	private void updateTiles(int x, int y, boolean full) {

		int tileX;
		int tileRightNew = (tileX = x / 12) + 10 + 1;

		int tileY;
		int tileBottomNew = (tileY = y / 12) + 10 + 1;

		if (full) {
			renderTiles(tileX, tileY, tileRightNew, tileBottomNew);

			tileLeft = tileX;
			tileTop = tileY;
			tileRight = tileRightNew;
			tileBottom = tileBottomNew;

			forceRedraw = false;
		}

		if (tileLeft != tileX) {

			int fromX;
			int toX;
			if (tileLeft < tileX) {
				fromX = tileRight + 1;
				toX = tileRightNew;
			} else {
				fromX = tileX;
				toX = tileLeft - 1;
			}
			renderTiles(fromX, tileY, toX, tileBottomNew);

			tileLeft = tileX;
			tileRight = tileRightNew;
		}

		if (tileTop != tileY || tileBottom != tileBottomNew) {

			int fromY;
			int toY;
			if (tileTop < tileY) {
				fromY = tileBottom + 1;
				toY = tileBottomNew;
			} else {
				fromY = tileY;
				toY = tileTop - 1;
			}
			renderTiles(tileX, fromY, tileRightNew, toY);

			tileTop = tileY;
			tileBottom = tileBottomNew;
		}
	}

	// the back buffer wraps around, so the view may need up to four blits
	private void drawTiles(Graphics g, int x, int y) {

		// Source positions wrap at 144. When the right or bottom edge of the view wraps past the
		// left or top, the blit splits. x 100 gives sx 100 and rx 86, so 44 columns come from 100
		// to 143 and 86 from 0.
		if (!canvasReady) {
			g.setColor(0);
			g.setClip(0, 0, 130, 130);
			g.fillRect(0, 0, 130, 130);
			return;
		}

		int sx = x % bufferWidth;
		int sy = y % bufferHeight;

		int rx = (x + 130) % bufferWidth;
		int ry = (y + 130) % bufferHeight;

		if (rx > sx) {

			if (ry > sy) {

				drawTileRegion(g, sx, sy, 130, 130, 0, 0);
				return;
			}

			drawTileRegion(g, sx, sy, 130, 130 - ry, 0, 0);
			drawTileRegion(g, sx, 0, 130, ry, 0, 130 - ry);
			return;
		}
		if (ry > sy) {

			drawTileRegion(g, sx, sy, 130 - rx, 130, 0, 0);
			drawTileRegion(g, 0, sy, rx, 130, 130 - rx, 0);
			return;
		}

		drawTileRegion(g, sx, sy, 130 - rx, 130 - ry, 0, 0);
		drawTileRegion(g, sx, 0, 130 - rx, ry, 0, 130 - ry);
		drawTileRegion(g, 0, sy, rx, 130 - ry, 130 - rx, 0);
		drawTileRegion(g, 0, 0, rx, ry, 130 - rx, 130 - ry);
	}

	/**
	 * Paints tiles into the buffer from every layer except the last, clamped to layer 1's size;
	 * buffer positions wrap at 144.
	 */
	private static void renderTiles(int fromX, int fromY, int toX, int toY) {

		if (fromX < 0) {
			fromX = 0;
		}
		if (fromY < 0) {
			fromY = 0;
		}

		int lastLayer = layerCount - 1;

		if (toX >= layerWidths[1]) {
			toX = layerWidths[1] - 1;
		}

		if (toY >= layerHeights[1]) {
			toY = layerHeights[1] - 1;
		}

		int py = fromY * 12 % bufferHeight;

		for (int ty = fromY; ty <= toY; ty++) {
			int px = fromX * 12 % bufferWidth;

			for (int tx = fromX; tx <= toX; tx++) {
				for (int layer = 0; layer < lastLayer; layer++) {
					// layer 0 repeats over the whole map
					int cell = layer == 0
							? layerWidths[layer] * (ty % layerHeights[layer])
							+ tx % layerWidths[layer]
							: layerWidths[layer] * ty + tx;

					// For layer 0 of width 20, column 45 reads column 5.
					drawTileCell(bufferGraphics, layer, cell, px, py);
				}

				px += 12;
				if (px >= bufferWidth) {
					px -= bufferWidth;
				}
			}
			py += 12;
			if (py >= bufferHeight) {
				py -= bufferHeight;
			}
		}
	}

	/**
	 * Clips to the destination and offsets the buffer so source point srcX, srcY lands at destX,
	 * destY; anchor 20 is TOP | LEFT.
	 */
	private static void drawTileRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
		g.setClip(destX, destY, width, height);
		g.drawImage(buffer, destX - srcX, destY - srcY, 20);
	}

	/**
	 * Byte 0x85 draws module 5 flipped.
	 */
	private static void drawTileCell(Graphics g, int layer, int cell, int x, int y) {

		byte value;

		if ((value = tileCells[layer][cell]) == -1) {
			return;
		}

		int code = value & 0xff;

		int flip = 0;

		if ((code & 0x80) != 0) {
			flip = 1;
		}
		layerSprites[layer].drawModule(g, code & 0x7f, x, y, flip);
	}

	/**
	 * Returns the first group whose members include id, or -1.
	 */
	public static int findLevelOf(int id) {
		for (int i = 0; i < groupCount; i++) {
			for (int j = 0; j < groupSizes[i]; j++) {
				if (groupMembers[i][j] == id) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * activeGroup must be set before this call.
	 */
	public static void loadGroupAt() {
		Actor.spawnGroup(groupMembers[activeGroup], groupSizes[activeGroup]);
	}

	/**
	 * Despawns the group's members, clears focus and rebuilds the actor list; does nothing when no
	 * group is active.
	 */
	public static void unloadGroupAt() {
		if (activeGroup >= 0) {
			Actor.despawnGroup(groupMembers[activeGroup], groupSizes[activeGroup]);
			groupFrame = -1;
			activeGroup = -1;
			focusedActor = null;
			Actor.refreshList();
		}
	}

	/**
	 * Runs the rest of the script at once: each pass skips every member's script, then advances a
	 * frame, until the group ends and focus clears. The camera then snaps, and the tiles fully
	 * repaint unless the focus was in state 7. Keys are cleared so the skipping press does nothing
	 * else.
	 */
	private void skipCutscene() {
		try {
			boolean redrawAll = focusedActor.state != 7;

			while (focusedActor != null) {
				if (groupFrame >= 0) {
					int length = groupMembers[activeGroup].length;

					for (int i = 0; i < length; i++) {
						Actor.actors[groupMembers[activeGroup][i]].skipScript();
					}
				}

				advanceCutscene();
			}

			updateCamera(false);
			updateTiles(cameraX, cameraY, redrawAll);

			clearKeys();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Counts one frame of the active group. At frame 0, a script whose focus is not in state 7
	 * repaints all tiles. At groupTimes the group ends, clearing keys unless the focus was in
	 * state 7.
	 */
	private static void advanceCutscene() {

		if (activeGroup >= 0) {

			if (groupFrame == 0 && focusedActor.state != 7) {

				instance.updateTiles(cameraX, cameraY, true);
			}
			groupFrame++;

			if (groupFrame >= groupTimes[activeGroup]) {

				if (focusedActor.state != 7) {
					clearKeys();
				}
				unloadGroupAt();
			}
		}
	}

	public static boolean containsValue(int value, int[] values) {
		for (int i = 0; i < values.length; i++) {
			if (value == values[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tile byte of layer 2; returns 12 outside the columns and -1 outside the rows.
	 */
	public static byte tileAt(int x, int y) {

		int width = layerWidths[2];
		int height = layerHeights[2];

		if (x >= 0 && x < width) {
			if (y >= 0 && y < height) {
				return tileCells[2][width * y + x];
			}
			return -1;
		}
		return 12;
	}

	/**
	 * Converts pixels to tiles by integer division, which truncates toward zero, so x from -11 to
	 * -1 maps to column 0.
	 */
	public static byte tileAtPixel(int x, int y) {

		return tileAt(x / 12, y / 12);
	}

	public static final boolean isSwitchKey(int key) {
		boolean result;

		return result = key == -1 || key == 2 || key == 3 || key == 1
				|| key == 5 || key == 8 || key == 4 || key == 6 || key == 11
				|| key == 10;
	}

	public static final boolean isMenuKey(int key) {
		boolean result;

		return result = key == 0 || key == 1 || key == 2 || key == 3 || key == 4
				|| key == 8 || key == 9;
	}

	public static final boolean isPauseKey(int key) {
		boolean result;

		return result = key == 0 || key == 1 || key == 2 || key == 3 || key == 4
				|| key == 8 || key == 9;
	}

	public static final boolean isCodeTwo(int code) {
		boolean result;

		return result = code == 2;
	}

	public static final int colorForCode(int code) {
		switch (code) {
			case 2:
				return 0xFFFFFF;
			case 3:
				return 20;
			default:
				return 0;
		}
	}

	public static final boolean isCodeOne(int code) {
		boolean result;

		return result = code == 1;
	}

	public static final boolean isCodeOneAlt(int code) {
		boolean result;

		return result = code == 1;
	}

	/**
	 * Fills freePairSlot, or else the first empty slot; if all four are taken, the pair is
	 * dropped. The slot is then marked -1 so the next call searches.
	 */
	public static void addPair(Actor first, Actor second, boolean flipped) {
		if (freePairSlot == -1) {
			for (int i = 0; i < 4; i++) {
				if (collisionPairs[i][0] == null) {
					freePairSlot = i;
					break;
				}
			}

			if (freePairSlot == -1) {
				return;
			}
		}

		collisionPairs[freePairSlot][0] = first;
		collisionPairs[freePairSlot][1] = second;
		pairLeftFirst[freePairSlot] = first.z > second.z;

		pairFlipped[freePairSlot] = flipped;
		freePairSlot = -1;
	}

	/**
	 * Frees only the first pair containing the actor and keeps that slot for the next addPair.
	 */
	public static void removePair(Actor actor) {
		for (int i = 0; i < 4; i++) {
			if (collisionPairs[i][0] == actor || collisionPairs[i][1] == actor) {

				freePairSlot = i;
				collisionPairs[i][0] = null;
				collisionPairs[i][1] = null;
				return;
			}
		}
	}

	private static void clearCollisionPairs() {
		freePairSlot = 0;

		for (int i = 0; i < 4; i++) {
			collisionPairs[i][0] = null;
			collisionPairs[i][1] = null;
		}
	}

	public static int clampToPair(int pairIndex, int x, int y, int fallback) {
		if (pairIndex != -1
				&& collisionPairs[pairIndex][0] != null
				&& collisionPairs[pairIndex][1] != null) {

			int x1 = collisionPairs[pairIndex][0].x;
			int x2 = collisionPairs[pairIndex][1].x;

			if (x <= x2 && x >= x1) {
				int z1 = collisionPairs[pairIndex][0].z;

				int z2;
				// height of the slope between the two actors at x
				int lineZ = ((z2 = collisionPairs[pairIndex][1].z) - z1) * (x - x1) / (x2 - x1) + z1;

				if (y <= lineZ && fallback <= 0 || Math.abs(y - lineZ) >= 15) {
					return y;
				}
				return lineZ;
			}
			return y;
		}
		return y;
	}

	public static final boolean isOnPlatform(Actor actor) {

		int pairIndex = actor.pairIndex;
		int ax = actor.x;
		int az = actor.z;

		if (pairIndex != -1
				&& collisionPairs[pairIndex][0] != null
				&& collisionPairs[pairIndex][1] != null) {

			int x2 = collisionPairs[pairIndex][0].x;
			int x3 = collisionPairs[pairIndex][1].x;

			if (ax <= x3 && ax >= x2) {

				int z2 = collisionPairs[pairIndex][0].z;

				int z3;
				int lineZ = ((z3 = collisionPairs[pairIndex][1].z) - z2) * (ax - x2) / (x3 - x2) + z2;

				if (az - lineZ > 1) {

					return false;
				}
				if (az - lineZ > -10) {

					return true;
				}

				if (actor == Actor.instance
						&& pairLeftFirst[pairIndex] != actor.hasFlag(1)) {

					int bodyZ = (z3 - z2) * ((actor.y + actor.reachX >> 8) - x2) / (x3 - x2)
							+ z2;

					if ((actor.posZ + actor.reachZ >> 8) - bodyZ > 1) {
						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Puts the actor on the first pair whose x span holds x and whose z range, widened by 15,
	 * holds y; z values 50 and 100 accept y 35 to 115. Otherwise pairIndex becomes -1.
	 */
	public static boolean addPairAt(Actor actor, int x, int y) {
		for (int i = 0; i < 4; i++) {
			if (collisionPairs[i][0] != null && collisionPairs[i][1] != null) {

				int x1 = collisionPairs[i][0].x;
				int x2 = collisionPairs[i][1].x;

				int z1 = collisionPairs[i][0].z;
				int z2 = collisionPairs[i][1].z;

				if (x <= x2 && x >= x1 && y - (z1 < z2 ? z2 : z1) <= 15
						&& (z1 > z2 ? z2 : z1) - y <= 15) {

					actor.pairIndex = i;
					return true;
				}
			}
		}
		actor.pairIndex = -1;
		return false;
	}

	/**
	 * Each sequence keeps its progress in element 0, starting at 1. A frame with new keys either
	 * matches the next element and advances, or resets to 1, so the key that broke a sequence
	 * never counts as its first key. What completion does depends on the screen: sequence 0 on the
	 * main menu, 5 on help, the others elsewhere. Sequence 4 has one key, so a single '#'
	 * completes it.
	 */
	private static void processCheatCodes() {
		if (pendingKeys == 0) {
			return;
		}
		for (int i = 0; i < comboKeys.length; i++) {
			int step = comboKeys[i][0];
			if ((pendingKeys & comboKeys[i][step]) != 0) {
				step++;
				if (step == comboKeys[i].length) {
					if (gameState == 3) {
						if (i == 0) {
							unlockedLevels = levelCount;
							syncRecordStore(true);
							activeMenu = null;
						}
					} else if (gameState == 17) {
						if (i == 5) {
							cheatEnabled = !cheatEnabled;
						}
					} else {
						switch (i) {
							case 1:
								// Sequence 1 wins the level and starts the fade and unload.
								onLevelWon();
								subState = 7;
								wipeProgress = 0;
								requestReload();
								break;
							case 2:
								Actor.instance.hp = Actor.instance.maxHp;
								Actor.instance.sp = Actor.instance.maxSp;
								break;
							case 3:
								Actor.instance.powerTimer = 500;
								break;
							case 4:
								if (cheatEnabled && gameState == 7) {
									debugFlag = !debugFlag;
									Actor.instance.setSpeed(0, 0);
								}
								break;
							default:
								break;
						}
					}
					step = 1;
				}
			} else {
				step = 1;
			}
			comboKeys[i][0] = step;
		}
		pendingKeys = 0;
	}

	// octagonal approximation of the euclidean distance
	public static int manhattanDistance(int dx, int dy) {
		// dx 30 and dy 40 give 70 - 15 - 7 + 3 = 51, against a true 50.
		int absX = dx >= 0 ? dx : -dx;
		int absY = dy >= 0 ? dy : -dy;
		int minor = absX > absY ? absY : absX;
		int dist;
		return dist = absX + absY - (minor >> 1) - (minor >> 2) + (minor >> 3);
	}

	/**
	 * Starts the boss bar full; bossBarShown and bossBarValue begin at one segment, which is half
	 * the maximum on difficulty 2 and up.
	 */
	public static void enterLevel(Actor actor, int maxValue) {

		bossMaxHp = maxValue;
		bossActor = actor;
		bossBarFlash = 0;

		int divisor = 1;
		if (difficulty >= 2) {
			divisor = 2;
		}

		bossBarValue = bossBarShown = bossMaxHp / divisor;
	}

	public static void clearActiveActor() {
		bossMaxHp = 0;
		bossActor = null;
	}

	/**
	 * Splits the boss maximum into segments; the current segment's fill is drawn over the next
	 * row's color. With max 100 and divisor 2, hp 80 uses row 0 over row 1 with 30 of 50 filled,
	 * and hp 40 uses row 1 over row 2. An exact boundary such as hp 50 leaves a remainder of 0 and
	 * draws a full segment.
	 */
	private static void drawBossBar(Graphics g, int divisor) {
		if (bossActor != null && bossActor.hp > 0) {

			int segment = bossMaxHp / divisor;

			int curValue = bossActor.hp < 0
					? 0
					: bossActor.hp;

			int rowTop;
			int rowIndex = (rowTop = bossBarLastRow - (curValue - 1) * divisor / bossMaxHp - 1) < 0
					? 0
					: rowTop;

			int filled = curValue % segment;
			int remainder = bossMaxHp % segment;

			if (filled <= remainder && curValue > remainder) {
				filled = segment;
			}

			// A change starts a white flash between the new fill and the older one, counting down
			// from 20; it drops by one per row on even frames, five per such frame.
			if (filled != bossBarValue) {
				if (bossBarFlash == 0) {
					bossBarShown = bossBarValue;
				}
				if (bossBarShown < filled) {
					bossBarShown = segment;
				}

				bossBarFlash = 20;
			}

			hudIcons.drawFrame(g, 19, 12, 122, 0, 0, 0);
			hudIcons.drawFrame(g, 19, 118, 122, 1, 0, 0);

			g.setClip(0, 0, 130, 130);

			for (int i = 0; i < 7; i++) {
				if (i < 1) {
					g.setColor(bossBarFrameColors[i]);
					g.drawLine(12, 122 + i, 118, 122 + i);
				} else if (i > 5) {
					g.setColor(bossBarFrameColors[i - 5 + 3 - 1]);
					g.drawLine(12, 122 + i, 118, 122 + i);
				}
			}

			for (int i = 0; i < 7; i++) {
				if (i >= 1 && i <= 5) {
					g.setColor(bossBarColors[rowIndex + 1][i - 1]);
					g.drawLine(12, 122 + i, 118, 122 + i);
					g.setColor(bossBarColors[rowIndex][i - 1]);
					g.drawLine(12, 122 + i, 12 + 106 * filled / segment, 122 + i);

					if (bossBarShown != filled && frameCount % 2 == 0 && bossBarFlash > 0) {
						bossBarFlash--;
						g.setColor(16777215);
						g.drawLine(12 + 106 * filled / segment, 122 + i,
								12 + 106 * bossBarShown / segment, 122 + i);
					}
				}
			}

			bossBarValue = filled;
		}
	}

	/**
	 * Stops and closes the old player in slot 0 (stopTrack), then builds and realizes a MIDI player
	 * for the track there; failures are ignored.
	 */
	private static void createPlayer(int index) {

		if (index < 0) {
			return;
		}
		try {
			stopTrack(0);

			ByteArrayInputStream in = new ByteArrayInputStream(musicData[index]);
			players[0] = Manager.createPlayer(in, "audio/midi");
			players[0].addPlayerListener(GloftBEOW.listener);
			players[0].realize();
			in.close();
		} catch (Exception ex3) {
		}
	}

	/**
	 * Reads all of /sou after its table into one buffer of chunkOffsets[resourceCount] bytes and
	 * splits it per track. The offsets are kept in a local because setDataStream drops
	 * chunkOffsets. Empty chunks leave their track null.
	 */
	private static void loadMusic() {
		try {
			setDataStream(new DataInputStream(("").getClass().getResourceAsStream("/sou")));
			readChunkTable();

			players = new Player[1];

			musicData = new byte[resourceCount][];

			byte[] tmp = new byte[chunkOffsets[resourceCount]];
			int[] offsets = chunkOffsets;
			readBytes(tmp);
			setDataStream((DataInputStream) null);

			collectGarbage();

			for (int i = 0; i < resourceCount; i++) {
				int size;
				if ((size = offsets[i + 1] - offsets[i]) > 0) {
					if (i >= 0) {
						musicData[i] = new byte[size];
						System.arraycopy(tmp, offsets[i], musicData[i], 0, size);
					} else {

						byte[] part = new byte[size];
						System.arraycopy(tmp, offsets[i], part, 0, size);

						InputStream in = new ByteArrayInputStream(part);
						players[i] = Manager.createPlayer(in, "audio/wav");
						players[i].realize();
						in.close();
					}
				}
			}

			collectGarbage();

			currentTrack = -1;
		} catch (Exception ex3) {
		}
	}

	/**
	 * Does nothing with sound off or a negative track. Otherwise it stops the current track,
	 * builds a new player, and sets currentTrack only if start succeeds.
	 */
	public static void playTrack(int track) {

		if (!soundEnabled) {
			return;
		}

		if (track < 0) {
			return;
		}

		if (track >= 0) {

			if (currentTrack >= 0) {
				stopTrack(currentTrack);
			}

			createPlayer(track);
			try {
				players[0].start();
				currentTrack = track;
				return;
			} catch (Exception ex) {
				return;
			}
		}

		if (players[track] == null) {
			return;
		}

		int playing;

		if ((playing = currentTrack >= 0 ? 0 : currentTrack) >= 0 && playing >= track
				&& players[playing].getState() == Player.STARTED) {
			return;
		}

		if (currentTrack >= 0) {
			stopTrack(currentTrack);
		}

		try {
			players[track].start();
			currentTrack = track;
		} catch (Exception ex2) {
		}
	}

	/**
	 * The slot is always 0 here. The player is stopped, deallocated, closed and dropped, and
	 * currentTrack becomes -1 even when nothing was playing.
	 */
	private static void stopTrack(int index) {
		if (index < 0) {
			return;
		}
		try {
			int slot = index >= 0 ? 0 : index;
			if (players[slot] == null) {
				return;
			}

			if (players[slot].getState() == Player.STARTED) {
				try {
					players[slot].stop();
				} catch (Exception ex4) {
				}
			}

			if (players[slot].getState() == Player.PREFETCHED) {
				try {
					players[slot].deallocate();
				} catch (Exception ex2) {
				}
			}

			if (index >= 0) {
				try {
					players[slot].close();
				} catch (Exception ex3) {
				}
				players[slot] = null;
			}
		} catch (Exception ex5) {
		}

		currentTrack = -1;
	}

	/**
	 * Closes every player on exit; players is null afterwards.
	 */
	private static void releasePlayers() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].close();
				} catch (Exception ex2) {
				}
				players[i] = null;
			}
		}
		players = null;
	}

	/**
	 * Marks no track as playing when the player reports end of media or a stop.
	 */
	public final void playerUpdate(Player player, String event, Object data) {
		try {
			if (event == "endOfMedia" || event == "stopped") {
				currentTrack = -1;
			}
		} catch (Exception ex) {
		}
	}

}
