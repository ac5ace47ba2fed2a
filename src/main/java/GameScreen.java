/*
 * Runs a MIDP game on a Canvas whose paint pass is the main loop: run() re-posts itself with
 * callSerially and asks for a repaint about every 68 ms, and paint() polls keys and then updates
 * and draws the screen selected by gameState. Loading and unloading are split into step methods
 * with their own static step counters, so one small step runs per frame while a percent screen is
 * drawn. Every resource read goes through the one shared stream set by setDataStream, using chunk
 * offset tables. Gameplay shares static state with Actor and Player, draws the map from a wrapping
 * tile buffer under a clamped camera, and keeps progress in a 143-byte record.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main Game class handling logic, rendering and I/O
 */
public final class GameScreen extends Canvas implements Runnable, PlayerListener {
	/**
	 * Screen number that paint() dispatches on; setState changes it and keeps the old value in
	 * previousState, which several screens read to decide where Back returns or what to show.
	 */
	public static int gameState = 0;
	public static int previousState = -1;
	/**
	 * Phase inside a screen: in state 7 drawState switches on it (1 runs drawGame, 2 restarts from
	 * the saved actor state, 3 ends the level, 5 plays the dying frames, 6 unloads to the menu, 7
	 * fades, 8 shows stats, 9 scrolls the intro text); updateEnding uses it as its own phase
	 * counter.
	 */
	public static int subState;
	public static FrameSet titleSprite;
	public static FrameSet fontSprite;
	public static Graphics currentGraphics;
	public static GameScreen instance;
	/**
	 * Reused by several screens: text scroll speed in 1/256 pixel per frame for scrollText, scroll
	 * step of the high score list, right end of the game over wipe, and the toggled text index in
	 * updateEnding.
	 */
	public static int scrollSpeed;
	public static int currentLevel;
	public static boolean quitRequested;
	public static boolean paused;
	/**
	 * Entries below spriteStart are loaded once by stepLoadMain and stay; entries from spriteStart
	 * up to spriteCount are loaded per level and freed by stepUnload.
	 */
	public static FrameSet[] sprites;
	/**
	 * Per level, the chunk number of its map in resource /m, read by stepMapLoad.
	 */
	public static byte[] dataBuffer;
	public static int levelCount;
	public static int spriteCount;
	public static int spriteStart;
	/**
	 * One mask per level; bit i set means sprite i is loaded for that level, so per-level sprite
	 * indexes must stay below 64.
	 */
	public static long[] levelMasks;
	public static boolean bloodMode;
	public static int shakeTimer;
	public static int difficulty;
	public static int livesLeft;
	/**
	 * Step counter shared by stepLoadAssets and stepLoadMain; resetLoadState sets it to 1 before
	 * each of them starts.
	 */
	public static int loadState;
	public static int frameCounter;
	/**
	 * Per-screen frame counter; scrollText also writes the scrolled pixel count here, and the high
	 * score screen keeps its list offset here, at most -2.
	 */
	public static int stateTimer;
	public long lastRepaintTime;
	public long currentTime;
	public static Image currentImage;
	public static int unloadState;
	public static int startupState;
	public static int levelLoadState;
	public static int idxLoadState;
	public static int mapLoadState;
	public static int tileLoadState;
	public static int actorLoadState;
	public static int resultCounter;
	public static int resultTextIndex;
	/**
	 * Index into texts of the question shown by the dialog screen (state 10); updateDialog chooses
	 * the Yes action from this value.
	 */
	public static int dialogTextIndex = -1;
	public static boolean flashWhite;
	public static boolean flashRed;
	public static String levelStatsText;
	public static int animFrame;
	public static int lastHudState = -1;
	public static int flashTimer;
	public static int alertTimer;
	/**
	 * X of the combo counter drawn by drawMagicBar; 228 keeps it off the 132-pixel screen, and it
	 * slides in to 128.
	 */
	public static int magicBarX = 228;
	public static int magicFlashTimer;
	public static Random random = new Random();
	/**
	 * Arc table of 33 ascending ratios in 1/4096 units, one per angle step of an eighth turn; the
	 * two tables below hold 65 sine and cosine values for a quarter turn, also scaled by 4096, all
	 * read by loadTrig.
	 */
	public static short[] arcTable = new short[33];
	public static short[] sinTable = new short[65];
	public static short[] cosTable = new short[65];
	public static int unlockedLevels;
	/**
	 * Per-level progress, 14 slots each, written to the save record by saveStats in the order the
	 * arrays are declared here.
	 */
	public static short[] savedMaxHealth = new short[14];
	public static short[] savedMaxMagic = new short[14];
	public static short[] savedScores = new short[14];
	public static short[] savedEnemies = new short[14];
	public static short[] savedCoins = new short[14];
	public static boolean bonusUnlocked;
	public static short[] saveRequest = new short[1];
	public static boolean saveRequested = false;
	/**
	 * keyState is changed by the key callbacks at any time; pollKeys copies it once per paint into
	 * keysDown and derives keysPressed and keysReleased, so every screen in a frame sees the same
	 * edges.
	 */
	public static int keysDown;
	public static int keysPressed;
	public static int keysReleased;
	/**
	 * Set for one poll when the key last pressed is pressed again within four polls.
	 */
	public static int repeatKeys;
	public static int lastPressKey;
	public static int pressTicks;
	public static int keyState;
	/**
	 * Releases that arrived before pollKeys had seen the press; clearReleased clears them from
	 * keyState after the frame, so a very quick tap still counts as pressed for one frame.
	 */
	public static int keyReleasedPending;
	public static DataInputStream dataStream;
	public static int loadProgress;
	public static int loadIndex;
	public static int loadCount;
	/**
	 * Filled by readChunkTable: entry 0 is 0 and entry i+1 is the end offset of chunk i, so chunk
	 * i is chunkOffsets[i+1] - chunkOffsets[i] bytes long; setDataStream drops it when the stream
	 * changes.
	 */
	public static int[] chunkOffsets;
	public static String[] texts;
	public static String[] levelMessages;
	public static int cameraX;
	public static int cameraY;
	public static int cameraMinX;
	public static int cameraMaxX;
	public static int cameraMinY;
	public static int cameraMaxY;
	/**
	 * Camera rectangle as left, top, right and bottom in world pixels; the play view is 132 by 156
	 * pixels, the rest of the 176-pixel screen holds the bottom band.
	 */
	public static short[] viewRect = new short[4];
	/**
	 * World point the camera centres on; 66 and 78 are half the 132 by 156 view.
	 */
	public int focusX = 66;
	public int focusY = 78;
	/**
	 * Divisor for smooth camera steps; 0 selects a fixed three-quarter step instead.
	 */
	public static int scrollSmoothing = 0;
	public static boolean bufferReady;
	public static boolean viewDirty;
	/**
	 * Tile rectangle, inclusive, that is currently drawn into the wrapping buffer; markDirty
	 * compares the new view with it to redraw only the new rows and columns.
	 */
	public static int dirtyLeft;
	public static int dirtyRight;
	public static int dirtyTop;
	public static int dirtyBottom;
	/**
	 * The buffer is 24 pixels, two 12-pixel tiles, larger than the view in each direction, so one
	 * extra tile row and column fit beyond the view edges.
	 */
	public static int bufferWidth;
	public static int bufferHeight;
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public static int layerCount;
	/**
	 * Per map layer, in file order: size in tiles and in pixels, tile bytes row by row, and the
	 * layer id that picks its tile set; layer 2 gives camera limits and tileAt lookups, layer 1
	 * limits buffer redraws.
	 */
	public static int[] layerWidths;
	public static int[] layerHeights;
	public static int[] layerPixelWidths;
	public static int[] layerPixelHeights;
	public static byte[][] layerTiles;
	public static int[] layerIds;
	public static FrameSet[] tileSprites;
	/**
	 * Running actor group, or -1; groupTicks counts its frames against groupDurations and is -1
	 * when none runs.
	 */
	public static int activeGroup;
	public static int groupTicks;
	public static int groupCount;
	public static short[] groupDurations;
	public static byte[] groupSizes;
	public static short[][] groupActors;
	public static byte[][] groupFrames;
	/**
	 * Per group and per member actor, frames times 8 bytes read straight from resource /s.
	 */
	public static byte[][][] groupData;
	/**
	 * While set, drawGame ticks or fast-forwards the active group; an actor in frame 7 lets the
	 * player keep control during it.
	 */
	public static Actor focusActor;
	/**
	 * Four slots, each a pair of actors whose positions are the ends of a line segment used by
	 * snapToEdge, isOnEdge and findEdge.
	 */
	public static Actor[][] platformEdges;
	public static boolean[] edgeFlip;
	public static boolean[] edgeFacing;
	/**
	 * Slot the next addEdge fills, or -1 to make it search for an empty one.
	 */
	public static int freeEdgeSlot;
	/**
	 * Each row starts with its progress index, which handleCheats changes at run time and resets
	 * to 1; the remaining entries are key mask bits that must be pressed in order.
	 */
	public static final int[][] cheatCodes = {
		{
			1,
			32768,
			16384,
			16,
			32768
		},
		{
			1,
			32768,
			16,
			2048,
			8192
		},
		{
			1,
			32768,
			128,
			2048,
			8192
		},
		{
			1,
			32768,
			16,
			32768,
			16
		},
		{
			1,
			32768
		},
		{
			1,
			32,
			16384,
			128,
			16384,
			32768
		}
	};
	/**
	 * OR of every key mask seen by keyPressed since the last handleCheats call, which clears it.
	 */
	public static int pendingInput = 0;
	public static boolean debugToggle = false;
	public static boolean cheatEnabled = false;
	/**
	 * Value the bottom bar is scaled against, with focusTarget the actor whose hp it shows; set by
	 * setFocusActor.
	 */
	public static int focusRange;
	public static Actor focusTarget;
	/**
	 * Bar animation: the segment value drawn last frame, the value a white trail reaches back to,
	 * and frames left for that trail.
	 */
	public static int barDisplayed;
	public static int barPrevious;
	public static int barTimer;
	public static final int[] stripeColors = {1710103, 14600265, 4275497, 6376992, 3881001, 2105376};
	public static final int[][] barColors = {{16777094, 16776977, 15973896, 13604113, 15842827}, {16711680, 16740464, 16711680, 13369344, 9699328}, {1710618, 3026478, 2368548, 1710618, 0}};
	/**
	 * Last row of barColors; drawFocusBar reads a foreground row and the row after it as
	 * background.
	 */
	public static final int barLastRow = barColors.length - 1;
	public static boolean soundEnabled;
	public static javax.microedition.media.Player player;
	public static int currentTrack;
	/**
	 * Track to start again once the screen allows music; paint retries it each frame and clears it
	 * when playTrack succeeds.
	 */
	public static int pendingTrack = -1;
	public static byte[][] levelSoundData;
	/**
	 * Menus are lists of texts indexes; onMenuChoose acts on the chosen index, so the order only
	 * sets the display order.
	 */
	public static final byte[] yesNoOptions = {31, 29};
	public static final byte[] pauseMenu = {13, 15, 14, 12, 9, 11};
	public static final byte[] titleMenu = {6, 4, 7, 9, 10, 8, 11};
	public static final byte[] saveMenu = {12, 19, 24};
	public static final byte[] gameOverMenu = {20, 21, 22, 23};
	/**
	 * Cached copy of a menu with one entry removed by filterMenu; setState drops it on leaving
	 * states 3 or 8 so the next menu is rebuilt.
	 */
	public static byte[] filteredMenu;
	public static int menuSelection;
	/**
	 * Menu position to restore when returning to the main menu from a submenu.
	 */
	public static int savedSelection;
	public static int[] hudColors = {0, 15641173, 6116912, 0, 0, 0, 13408580, 0};
	public static int[][] hudAltColors = {{16765201, 16776977, 16765201, 14786833}, {16720657, 16732177, 16720657, 15859721}};
	public static int[] hudOutlineColors = {0, 5592371, 0, 0, 0, 4465169, 0};
	public static int[][] hudFillColors = {
		{
			1551359,
			4908543,
			4908543,
			1551359,
			430335
		},
		{
			1541375,
			4900607,
			4900607,
			1541375,
			422143
		},
		{
			1531647,
			4892927,
			4892927,
			1531647,
			409855
		}
	};
	public static FrameSet hudSprite;

	/**
	 * Asks the VM for a collection right after large arrays or sprites are dropped, to keep the
	 * heap low on small devices.
	 */
	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Returns null when the image cannot be created, so a missing file gives no exception here.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			return null;
		}
	}

	private static void resetLoadState() {
		loadState = 1;
	}

	/**
	 * Runs one load step per call and returns true only once step 7 completes; an exception leaves
	 * loadState unchanged, so the same step is tried again next frame.
	 */
	private boolean stepLoadMain() {
		boolean done = false;
		try {
			switch (loadState) {
				case 1:
					loadProgress = 0;
					loadState = 2;
					break;
				case 2:
					// The /c header is read in this order: sprite count, first per-level sprite
					// index, level count, one map chunk number per level, one 64-bit mask per
					// level, then Actor tables and the trig tables from the same stream.
					setDataStream(new DataInputStream("".getClass().getResourceAsStream("/c")));
					spriteCount = readByte();
					spriteStart = readByte();
					levelCount = readByte();
					dataBuffer = new byte[levelCount];
					levelMasks = new long[levelCount];
					readBytes(dataBuffer);
					for (int i = 0; i < levelCount; i++)
						levelMasks[i] = readLong();
					Actor.loadTables();
					seedRandom();
					loadTrig();
					// Closes /c before the sprite file opens, since only one stream is held at a
					// time.
					setDataStream((DataInputStream) null);
					loadState = 3;
					loadProgress = 15;
					break;
				case 3:
					loadState = 4;
					loadProgress = 30;
					break;
				case 4:
					// Resource /ia holds the shared sprites, one chunk each, read in order by the
					// next two steps.
					setDataStream(new DataInputStream("".getClass().getResourceAsStream("/ia")));
					sprites = new FrameSet[spriteCount];
					loadState = 5;
					loadProgress = 40;
					break;
				case 5:
					readChunkTable();
					loadState = 6;
					loadProgress = 50;
					loadIndex = 0;
					break;
				case 6:
					int index = loadIndex;
					if (loadIndex < spriteStart) {
						loadSprite(index, chunkOffsets[index + 1] - chunkOffsets[index]);
						loadIndex++;
						// Progress runs from 50 to 100 over the shared sprites; with spriteStart
						// 10, after five sprites it shows 50 + 50 * 5 / 10 = 75.
						loadProgress = 50 + 50 * loadIndex / spriteStart;
					} else {
						loadState = 7;
						loadProgress = 100;
					}
					break;
				case 7:
					done = true;
					setDataStream((DataInputStream) null);
					// loadHud takes sprites[5], so that sprite must be among the ones loaded
					// above.
					loadHud();
					break;
			}
		} catch (Exception ex) {
		}
		return done;
	}

	/**
	 * Reads the title sprite (int length) and then the font sprite (unsigned short length) from
	 * /f, then loads the save record; idle steps spread the work so it returns true from step 9
	 * on, with exceptions retrying the same step.
	 */
	private static boolean stepLoadAssets() {
		boolean done = false;
		try {
			switch (loadState) {
				case 0:
					loadState++;
					break;
				case 1:
					setDataStream(new DataInputStream("".getClass().getResourceAsStream("/f")));
					loadState++;
					break;
				case 2:
					loadState++;
					break;
				case 3:
					// An existing title sprite is kept and no bytes are read for it.
					if (titleSprite == null) {
						titleSprite = new FrameSet();
						int size;
						byte[] bs;
						readBytes(bs = new byte[size = readInt()]);
						titleSprite.load(bs, 0);
						titleSprite.buildImages(-1, 0);
					}
					loadState++;
					break;
				case 4:
					if (fontSprite == null) {
						fontSprite = new FrameSet();
						int size2;
						byte[] bs;
						readBytes(bs = new byte[size2 = readUShort()]);
						fontSprite.load(bs, 0);
						fontSprite.buildImages(-1, 0);
						fontSprite.spaceWidth = 4;
					}
					loadState++;
					break;
				case 5:
					loadState++;
					break;
				case 6:
					setDataStream((DataInputStream) null);
					// Reading mode: loads saved progress, or writes default progress when no
					// record exists yet.
					saveRecord(false);
					loadState++;
					break;
				case 7:
					fontSprite.lineSpacing = 1;
					loadState++;
					break;
				case 8:
					loadState++;
					break;
				case 9:
					done = true;
					break;
			}
		} catch (Exception ex) {
		}
		return done;
	}

	/**
	 * Reloads the title sprite from the start of /f; used when the menu is shown again after
	 * releaseTitle freed it for a level.
	 */
	private static void loadTitleSprite() {
		try {
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/f")));
			titleSprite = new FrameSet();
			int size;
			byte[] bs;
			readBytes(bs = new byte[size = readInt()]);
			titleSprite.load(bs, 0);
			setDataStream((DataInputStream) null);
			titleSprite.buildImages(-1, 1);
		} catch (Exception ex) {
		}
	}

	private static void releaseTitle() {
		if (titleSprite != null) {
			titleSprite.free();
			titleSprite = null;
		}
	}

	/**
	 * Loads texts from chunk 0 of /t, patches them, and sets bloodMode only when the BLOOD
	 * application property is "1"; an absent property leaves it false.
	 */
	private static void initStrings() {
		texts = loadStrings(0);
		patchStrings();
		try {
			String bloodProp;
			if ((bloodProp = ((MIDlet) GloftBEOW.instance).getAppProperty("BLOOD")) != null)
				bloodMode = bloodProp.trim().equals("1");
		} catch (Exception ex) {
		}
		collectGarbage();
	}

	/**
	 * Reads exactly size bytes from the current stream, so the stream must sit at the start of
	 * that sprite's chunk.
	 */
	private static FrameSet loadSprite(int index, int size) throws Exception {
		sprites[index] = null;
		sprites[index] = new FrameSet();
		byte[] bs;
		readBytes(bs = new byte[size]);
		sprites[index].load(bs, 0);
		sprites[index].buildImages(-1, 0);
		return sprites[index];
	}

	/**
	 * Runs once per call rather than looping: it re-posts itself with callSerially, so it repeats
	 * on the display thread between paints, and frameCounter counts these calls.
	 */
	public final void run() {
		currentTime = System.currentTimeMillis();
		if (!quitRequested) {
			// Repaints when 68 ms have passed or when the clock went backwards, which would
			// otherwise stall drawing.
			if (currentTime >= lastRepaintTime + 68L || currentTime < lastRepaintTime) {
				// During level loading the stamp is set 63 ms back, so the next repaint comes
				// after about 5 ms; at 1000 ms it stores 937 and repaints again from 1005.
				if (gameState == 6)
					lastRepaintTime = System.currentTimeMillis() + 5L - 68L;
				else
					lastRepaintTime = System.currentTimeMillis();
				repaint();
			}
			Thread.yield();
			GloftBEOW.display.callSerially(this);
			frameCounter++;
		} else
			shutdown();
	}

	private static void shutdown() {
		releasePlayer();
		((MIDlet) GloftBEOW.instance).notifyDestroyed();
	}

	/**
	 * Skips everything while hidden; otherwise polls keys before any screen code so all checks in
	 * this frame see the same edges, and clears deferred releases at the end.
	 */
	public final void paint(Graphics graphics) {
		if (paused)
			return;
		currentGraphics = graphics;
		pollKeys();
		// A pending track resumes except on the pause menu, dialogs, credits opened from the pause
		// menu, and gameplay phases other than 6, 3, 9 and 8.
		if (pendingTrack >= 0 && gameState != 8 && gameState != 10 && (gameState != 17 || previousState != 8) && (gameState != 7 || subState == 6 || subState == 3 || subState == 9 || subState == 8))
			if (playTrack(pendingTrack))
				pendingTrack = -1;
		try {
			switch (gameState) {
				case 0: // Init
					initStrings();
					loadSounds();
					currentImage = loadImage("/logo.png");
					resetLoadState();
					setState(1);
					break;
				case 1: // Loading
					stateTimer++;
					// Loading finishes at the same rate as the splash images. Leaving needs both
					// the assets and 100 ticks.
					if (stepLoadAssets() && stateTimer >= 100) {
						stateTimer = 0;
						currentImage = null;
						setState(11);
						break;
					} else if (stateTimer < 10) {
						clearScreen(0);
						graphics.drawImage(currentImage, 132 - currentImage.getWidth() >> 1, 176 - currentImage.getHeight() >> 1, 0);
						break;
					} else if (stateTimer == 10)
						currentImage = loadImage("/lg1.png");
					else if (stateTimer == 40)
						currentImage = loadImage("/lg2.png");
					else if (stateTimer == 70)
						currentImage = loadImage("/lg3.png");
					clearScreen(16777215);
					graphics.drawImage(currentImage, 132 - currentImage.getWidth() >> 1, 176 - currentImage.getHeight() >> 1, 0);
					break;
				case 2: // Splash
					updateSplash();
					break;
				case 3: // MainMenu
					updateMainMenu();
					break;
				case 4: // LoadMain
					if (stepLoadMain()) {
						menuSelection = 0;
						setState(12);
					} else
						drawPercent(loadProgress);
					break;
				case 5: // SelectLevel
					updateLevelSelect();
					break;
				case 6: // LoadLevel
					// stepLevelLoad returns 101 only after its final step, so 100 still means one
					// more frame of loading.
					if (stepLevelLoad(currentLevel) > 100) {
						setState(7);
						subState = 9;
						stateTimer = 0;
						loadProgress = 0;
						// 256 makes scrollText move the intro text one pixel per frame.
						scrollSpeed = 256;
					} else {
						drawPercent(loadProgress);
						// Shows the level number with text 45 and the level description from text
						// 46 plus the level index.
						fontSprite.drawString(currentGraphics, texts[45] + " " + (currentLevel + 1), 66, 35, 17);
						fontSprite.drawWrapped(currentGraphics, texts[46 + currentLevel], 66, 45, 132, 17);
					}
					break;
				case 7: // MainGame
					drawState(graphics);
					break;
				case 8: // Pause menu
					drawFrame(graphics);
					break;
				case 9:
					updateContinuePrompt();
					break;
				case 10:
					updateDialog(graphics);
					break;
				case 11:
					if (stateTimer++ > 50) {
						stateTimer = 0;
						currentImage = loadImage("/ubi.png");
						setState(26);
					} else {
						clearScreen(0);
						fontSprite.palette = 0;
						fontSprite.drawWrapped(graphics, texts[35], 66, 88, 132, 3);
					}
					break;
				case 12: // AskSound
					clearScreen(0);
					fontSprite.palette = 0;
					fontSprite.drawString(graphics, texts[36], 66, 38, 33);
					drawMenu(yesNoOptions);
					moveSelection(yesNoOptions.length);
					drawSoftKeys(texts[27], null);
					// Mask 328192 combines bits 65536, 262144 and 512, so any of those keys
					// confirms.
					if (isPressed(328192)) {
						// Text 29 in the yes/no list turns sound on.
						soundEnabled = (yesNoOptions[menuSelection] == 29);
						menuSelection = 0;
						setState(2);
					}
					break;
				case 13:
					playTrack(0);
					setState(3);
					break;
				case 16:
					updateSettingsMenu();
					break;
				case 17:
					updateCreditsA();
					break;
				case 18:
					updateCreditsB();
					break;
				case 19:
					updateInfoScreen();
					break;
				case 20: // Game Over
					updateGameOver();
					break;
				case 21: // High Scores
					updateHighScores();
					break;
				case 22:
					updateDifficultyMenu();
					break;
				case 23:
					updateEnding();
					break;
				case 24:
					clearScreen(0);
					fontSprite.drawWrapped(currentGraphics, texts[77], 66, 88, 132, 3);
					drawSoftKeys(texts[30], null);
					if (isPressed(65536))
						setState(23);
					break;
				case 26:
					if (stateTimer++ > 30) {
						stateTimer = 0;
						currentImage = null;
						resetLoadState();
						setState(4);
					} else {
						clearScreen(0);
						graphics.drawImage(currentImage, 66, 72, 17);
						fontSprite.drawWrapped(graphics, texts[79], 66, 18, 130, 17);
					}
					break;
				default:
					// An unknown state throws here; the catch prints it and the frame still clears
					// deferred key releases.
					throw new Exception("Illegal Game State: " + gameState);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		clearReleased();
	}

	/**
	 * Besides switching screens, applies each state's side effects: menu selection resets,
	 * releasing the title before a level load, music start and stop, and dropping the filtered
	 * menu when leaving a menu.
	 */
	private static void setState(int newState) {
		previousState = gameState;
		gameState = newState;
		if (gameState == 3) {
			stateTimer = 0;
			if (previousState == 7)
				menuSelection = 0;
		} else if (gameState == 8)
			menuSelection = 0;
		else if (gameState == 6)
			releaseTitle();
		if (gameState == 2)
			playTrack(0);
		if (gameState == 4 || gameState == 6)
			stopTrack();
		// Entering the pause menu keeps the playing track in pendingTrack so Resume or showNotify
		// can restart it.
		if (gameState == 8 && currentTrack >= 0) {
			if (currentTrack >= 0)
				pendingTrack = currentTrack;
			stopTrack();
		}
		if (previousState == 3 || previousState == 8)
			filteredMenu = null;
	}

	/**
	 * Creates the tile buffer and the four empty edge slots before starting the thread whose first
	 * run() call starts the frame loop.
	 */
	public final void startGame() {
		setFullScreenMode(true);
		loadProgress = 0;
		paused = false;
		quitRequested = false;
		bufferReady = true;
		initBuffer();
		platformEdges = new Actor[4][2];
		edgeFlip = new boolean[4];
		edgeFacing = new boolean[4];
		for(int i = 0; i < 4; i++){
			edgeFlip[i] = false;
			edgeFacing[i] = false;
		}
		new Thread(this).start();
	}

	public static void requestUnload() {
		unloadState = 1;
	}

	/**
	 * Frees per-level data one step per call: level sprites, map layers, tile sets, actors and
	 * groups, then level messages; it returns true from step 7 and stays there until requestUnload
	 * sets step 1, while step 0 does nothing.
	 */
	private boolean stepUnload() {
		boolean done = false;
		switch (unloadState) {
			case 1:
				unloadState = 2;
				break;
			case 2:
				// Only sprites from spriteStart on belong to a level; the shared ones stay loaded.
				for (int h1 = spriteStart; h1 < spriteCount; h1++)
					if (sprites[h1] != null) {
						sprites[h1].free();
						sprites[h1] = null;
						collectGarbage();
					}
				unloadState = 3;
				break;
			case 3:
				freeLayers();
				unloadState = 4;
				break;
			case 4:
				tileSprites = null;
				unloadState = 5;
				break;
			case 5:
				Actor.unloadActors();
				groupDurations = null;
				groupSizes = null;
				if (groupActors != null) {
					for (int i = 0; i < groupActors.length; i++)
						groupActors[i] = null;
					groupActors = (short[][]) null;
				}
				if (groupFrames != null) {
					for (int i = 0; i < groupFrames.length; i++)
						groupFrames[i] = null;
					groupFrames = (byte[][]) null;
				}
				if (groupData != null) {
					for (int i = 0; i < groupData.length; i++)
						if (groupData[i] != null) {
							for (int j = 0; j < groupData[i].length; j++)
								groupData[i][j] = null;
							groupData[i] = (byte[][]) null;
						}
					groupData = (byte[][][]) null;
				}
				collectGarbage();
				groupData = (byte[][][]) null;
				unloadState = 6;
				break;
			case 6:
				levelMessages = null;
				collectGarbage();
				unloadState = 7;
				break;
			case 7:
				done = true;
				break;
		}
		return done;
	}

	private static void requestStartup() {
		startupState = 1;
	}

	/**
	 * Places the level after loading: resets actors and player stats, records the start state,
	 * sets camera limits to the map, settles actors with two update passes, and sets lives from
	 * difficulty; returns true from step 4.
	 */
	private boolean stepStartup() {
		boolean done = false;
		switch (startupState) {
			case 1:
				activeGroup = -1;
				groupTicks = -1;
				flashWhite = false;
				flashRed = false;
				Actor.player.idleTicks = 0;
				magicFlashTimer = 0;
				startupState = 2;
				break;
			case 2:
				Actor.resetActors();
				Actor.player.initStats();
				clearFocus();
				// Levels from index 6 on run with the player's second tier.
				if (currentLevel >= 6)
					Actor.player.levelTier = 1;
				else
					Actor.player.levelTier = 0;
				clearEdges();
				// Records each actor's state and at once restores it, so a later restart after a
				// lost life returns to this start.
				requestSave(-1);
				saveIfRequested();
				loadIndex = 0;
				startupState = 3;
				break;
			case 3:
				viewDirty = true;
				// -1 for each bound makes the camera use the full map of layer 2.
				setClampBounds(-1, -1, 0);
				setClampBounds(-1, -1, 1);
				setClampBounds(-1, -1, 2);
				setClampBounds(-1, -1, 3);
				Actor.player.drawCompanion();
				updateCamera(false);
				Actor.updateActors();
				// Two update passes let actors placed in this frame see each other in the
				// collision grid before the first drawn frame.
				Actor.updateCollisionGrid(false, false);
				Actor.updateActors();
				Actor.updateCollisionGrid(false, false);
				startupState = 4;
				break;
			case 4:
				debugToggle = false;
				// Difficulty 0 leaves livesLeft unchanged, and drawState does not count lives down
				// on that difficulty.
				if (difficulty == 1)
					livesLeft = 10;
				else if (difficulty == 2)
					livesLeft = 3;
				else if (difficulty == 3)
					livesLeft = 1;
				done = true;
				break;
		}
		return done;
	}

	/**
	 * Covers the world with seven black stripes 20 pixels apart, each shakeTimer pixels wide; at
	 * 10 they are 10 pixels wide, and at 20 they meet, after which the whole screen is black.
	 */
	private void drawFadeIn() {
		drawWorld(currentGraphics);
		currentGraphics.setColor(0);
		currentGraphics.setClip(0, 0, 132, 176);
		if (shakeTimer <= 20) {
			for (int i = 0; i < 7; i++)
				currentGraphics.fillRect(i * 20, 0, shakeTimer, 176);
		} else
			currentGraphics.fillRect(0, 0, 132, 176);
	}

	/**
	 * Counts the level results up over frames: each label appears 5 ticks after the previous
	 * number ends, counts rise by one per tick and scores by 51 per tick, and the rating blinks on
	 * for 3 of every 6 frames.
	 */
	private static void drawStats() {
		int pendingBonus = Actor.player.pendingBonus;
		String rating = texts[Player.getRatingFor(pendingBonus)];
		currentGraphics.setClip(0, 0, 132, 176);
		currentGraphics.setColor(0);
		currentGraphics.fillRect(0, 0, 132, 176);
		fontSprite.palette = 0;
		fontSprite.drawString(currentGraphics, texts[56], 66, 19, 17);
		int row = 0;
		if (stateTimer >= 5)
			fontSprite.drawString(currentGraphics, texts[57], 10, 49, 20);
		if (stateTimer >= 10) {
			int v1;
			int v2 = (v1 = stateTimer - 10) > Actor.player.enemiesDefeated ? Actor.player.enemiesDefeated : v1;
			fontSprite.drawString(currentGraphics, Integer.toString(v2), 122, 49, 24);
		}
		// With 3 enemies the count starts at tick 10, reaches 3 at tick 13, and the next label
		// shows at 10 + 5 + 3 = 18.
		int y1 = 10 + (5 + Actor.player.enemiesDefeated);
		if (stateTimer >= y1)
			fontSprite.drawString(currentGraphics, texts[58], 10, 62, 20);
		y1 += 5;
		if (stateTimer >= y1) {
			int v3;
			int v4 = (v3 = stateTimer - y1) > Actor.player.bonusCount ? Actor.player.bonusCount : v3;
			fontSprite.drawString(currentGraphics, Integer.toString(v4), 122, 62, 24);
		}
		int y2 = y1 + (5 + Actor.player.bonusCount);
		if (stateTimer >= y2)
			fontSprite.drawString(currentGraphics, texts[59], 10, 75, 20);
		y2 += 5;
		if (stateTimer >= y2) {
			int v5;
			int v6 = (v5 = stateTimer - y2) > Actor.player.coins ? Actor.player.coins : v5;
			fontSprite.drawString(currentGraphics, Integer.toString(v6), 122, 75, 24);
		}
		int y3 = y2 + (5 + Actor.player.coins);
		if (stateTimer >= y3)
			fontSprite.drawString(currentGraphics, texts[60], 10, 88, 20);
		y3 += 5;
		if (stateTimer >= y3) {
			int v7;
			int v8 = (v7 = stateTimer - y3) > Actor.player.lostLives ? Actor.player.lostLives : v7;
			fontSprite.drawString(currentGraphics, Integer.toString(v8), 122, 88, 24);
		}
		int y4 = y3 + (5 + Actor.player.lostLives);
		if (stateTimer >= y4)
			fontSprite.drawString(currentGraphics, texts[61], 10, 101, 20);
		y4 += 5;
		if (stateTimer >= y4) {
			int v9;
			int v10 = (v9 = (stateTimer - y4) * 51) > Player.computeBaseScore() ? Player.computeBaseScore() : v9;
			fontSprite.drawString(currentGraphics, Integer.toString(v10), 122, 101, 24);
		}
		int y5 = y4 + (5 + Player.computeBaseScore() / 51);
		if (stateTimer >= y5)
			fontSprite.drawString(currentGraphics, texts[62], 10, 114, 20);
		y5 += 5;
		if (stateTimer >= y5) {
			int v11;
			int v12 = (v11 = (stateTimer - y5) * 51) > pendingBonus ? pendingBonus : v11;
			fontSprite.drawString(currentGraphics, Integer.toString(v12), 122, 114, 24);
		}
		int y6 = y5 + (10 + pendingBonus / 51);
		if (stateTimer >= y6 && stateTimer % 6 > 2)
			fontSprite.drawString(currentGraphics, rating, 66, 140, 17);
		// Left soft key goes to the next level through subState 3; the right one asks to quit
		// (text 40) and is offered only when more levels remain.
		drawSoftKeys(texts[32], (currentLevel + 1 < levelCount) ? texts[28] : null);
		if (isPressed(65536))
			subState = 3;
		else if (currentLevel + 1 < levelCount && isPressed(131072)) {
			dialogTextIndex = 40;
			setState(10);
		} else if (isPressed(328192))
			stateTimer = 50000;
		stateTimer++;
	}

	/**
	 * Unlocks the next level, clamped to the last one, and stores this level's stats; the score is
	 * kept only if it beats the saved one, the other values are overwritten.
	 */
	public static void saveProgress() {
		playTrack(4);
		int next;
		// Finishing level 2 of 14 gives next 3, so unlockedLevels becomes at least 4.
		if ((next = currentLevel + 1) >= levelCount)
			next = levelCount - 1;
		if (unlockedLevels < next + 1)
			unlockedLevels = next + 1;
		savedMaxHealth[currentLevel] = (short) Actor.player.maxHealth;
		savedMaxMagic[currentLevel] = (short) Actor.player.maxMagic;
		Actor.player.pendingBonus = Actor.player.computeScore();
		if (Actor.player.pendingBonus > savedScores[currentLevel])
			savedScores[currentLevel] = (short) Actor.player.pendingBonus;
		savedEnemies[currentLevel] = (short) Actor.player.enemiesDefeated;
		savedCoins[currentLevel] = (short) Actor.player.coins;
		saveRecord(true);
	}

	private static void onLifeLost() {
		playTrack(3);
		Actor.player.lostLives++;
		stopGroup();
	}

	/**
	 * Starts the level load chain at its first step and marks an unload as pending.
	 */
	private static void requestLevelLoad() {
		levelLoadState = 1;
		requestUnload();
		loadProgress = 0;
	}

	/**
	 * Steps run in the order index, map, actors (step 5), tiles (step 4), startup, so tile sets
	 * load after the layer ids are known; progress jumps to 60, 75, 95 and 100 and otherwise grows
	 * by one per frame. Exceptions are printed and the same step repeats next frame.
	 */
	private int stepLevelLoad(int index) {
		try {
			switch (levelLoadState) {
				case 1:
					levelLoadState = 2;
					startIndexLoad();
					loadProgress++;
					break;
				case 2:
					if (stepIndexLoad(index)) {
						startMapLoad();
						levelLoadState = 3;
					} else
						loadProgress++;
					break;
				case 3:
					if (stepMapLoad(index)) {
						levelLoadState = 5;
						startActorLoad();
						loadProgress = 60;
					} else
						loadProgress++;
					break;
				case 4:
					if (stepTileLoad()) {
						levelLoadState = 6;
						requestStartup();
						loadProgress = 95;
					} else
						loadProgress++;
					break;
				case 5:
					if (stepActorLoad(index)) {
						levelLoadState = 4;
						startTileLoad();
						loadProgress = 75;
					} else
						loadProgress++;
					break;
				case 6:
					if (stepStartup()) {
						levelLoadState = 7;
						loadProgress = 100;
					} else
						loadProgress++;
					break;
				case 7:
					loadProgress = 101;
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return loadProgress;
	}

	private static void startIndexLoad() {
		idxLoadState = 1;
	}

	/**
	 * Chunk i of /ib holds sprite spriteStart + i; chunks whose mask bit is clear are skipped byte
	 * by byte because the stream only reads forward.
	 */
	private boolean stepIndexLoad(int index) throws Exception {
		boolean done = false;
		switch (idxLoadState) {
			case 1:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/ib")));
				idxLoadState = 2;
				break;
			case 2:
				readChunkTable();
				loadIndex = 0;
				idxLoadState = 3;
				break;
			case 3:
				int i;
				if ((i = loadIndex + spriteStart) < spriteCount) {
					int size = chunkOffsets[loadIndex + 1] - chunkOffsets[loadIndex];
					// With spriteStart 10, chunk 3 is sprite 13 and loads only when bit 13 of this
					// level's mask is set; 1L keeps the shift 64-bit.
					if ((levelMasks[index] & 1L << i) != 0L) {
						loadSprite(i, size);
						loadProgress++;
					} else
						skipBytes((long) size);
					loadIndex++;
				} else
					idxLoadState = 4;
				break;
			case 4:
				setDataStream((DataInputStream) null);
				done = true;
				break;
		}
		return done;
	}

	private static void startMapLoad() {
		mapLoadState = 1;
	}

	/**
	 * Skips to this level's map chunk in /m, then reads each layer as id byte, width and height
	 * shorts, and width times height tile bytes.
	 */
	private static boolean stepMapLoad(int index) throws Exception {
		boolean done = false;
		switch (mapLoadState) {
			case 1:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/m")));
				mapLoadState = 2;
				break;
			case 2:
				readChunkTable();
				skipBytes((long) chunkOffsets[dataBuffer[index]]);
				mapLoadState = 3;
				break;
			case 3:
				layerCount = readByte();
				layerWidths = new int[layerCount];
				layerHeights = new int[layerCount];
				layerPixelWidths = new int[layerCount];
				layerPixelHeights = new int[layerCount];
				layerTiles = new byte[layerCount][];
				layerIds = new int[layerCount];
				mapLoadState = 4;
				loadIndex = 0;
				break;
			case 4:
				int i;
				if ((i = loadIndex) < layerCount) {
					layerIds[i] = readByte();
					layerWidths[i] = readShort();
					layerHeights[i] = readShort();
					// Tiles are 12 pixels square, so a 20 by 15 layer is 240 by 180 pixels.
					layerPixelWidths[i] = layerWidths[i] * 12;
					layerPixelHeights[i] = layerHeights[i] * 12;
					int size = layerWidths[i] * layerHeights[i];
					layerTiles[i] = new byte[size];
					readBytes(layerTiles[i]);
					loadIndex++;
				} else
					mapLoadState = 5;
				break;
			case 5:
				setDataStream((DataInputStream) null);
				done = true;
				break;
		}
		return done;
	}

	private static void startTileLoad() {
		tileLoadState = 1;
	}

	// Position of the map layer with the given id, or -1
	private static int findLayer(int id) {
		int length = layerIds.length;
		for (int i = 0; i < length; i++)
			if (layerIds[i] == id)
				return i;
		return -1;
	}

	/**
	 * Chunk i of /l is the tile set for layer id i; it is stored under that layer's position in
	 * the map, and ids no layer uses are skipped.
	 */
	private boolean stepTileLoad() throws Exception {
		boolean done = false;
		switch (tileLoadState) {
			case 1:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/l")));
				tileLoadState = 2;
				break;
			case 2:
				readChunkTable();
				tileLoadState = 3;
				break;
			case 3:
				tileSprites = new FrameSet[layerCount];
				loadIndex = 0;
				tileLoadState = 4;
				break;
			case 4: {
				int i;
				if ((i = loadIndex) < loadCount) {
					int layer = findLayer(i);
					int size = chunkOffsets[i + 1] - chunkOffsets[i];
					if (layer != -1) {
						byte[] bs;
						readBytes(bs = new byte[size]);
						tileSprites[layer] = new FrameSet();
						if ((1 << currentLevel & 0) != 0) {
							tileSprites[layer].load(bs, 0);
							tileSprites[layer].buildImages(-1, 1);
							tileSprites[layer].palette = 1;
						} else {
							tileSprites[layer].load(bs, 0);
							tileSprites[layer].buildImages(-1, 0);
						}
					} else
						skipBytes((long) size);
					loadIndex++;
				} else
					tileLoadState = 5;
				break;
			}
			case 5:
				setDataStream((DataInputStream) null);
				done = true;
				break;
		}
		return done;
	}

	private static void startActorLoad() {
		actorLoadState = 1;
	}

	/**
	 * Reads /s: Actor.tableLength boxes of four shorts, then a chunk table, then this level's
	 * chunk with a header, actors, groups and a last byte naming the text chunk of level messages,
	 * where a negative value means none.
	 */
	private boolean stepActorLoad(int index) throws Exception {
		boolean done = false;
		switch (actorLoadState) {
			case 1:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/s")));
				actorLoadState = 2;
				break;
			case 2:
				Actor.boxTable = new short[Actor.tableLength][];
				for (int i = 0; i < Actor.tableLength; i++) {
					Actor.boxTable[i] = new short[4];
					for (int j = 0; j < 4; j++)
						Actor.boxTable[i][j] = readShort();
				}
				actorLoadState = 3;
				break;
			case 3:
				readChunkTable();
				skipBytes((long) chunkOffsets[index]);
				actorLoadState = 4;
				break;
			case 4:
				// These header values are read only to move past them.
				readInt();
				readShort();
				readShort();
				actorLoadState = 5;
				break;
			case 5:
				// Actor.loadActors reads its records from the same open stream, so the group data
				// must follow them directly.
				Actor.loadActors();
				actorLoadState = 6;
				break;
			case 6:
				groupCount = readByte();
				groupDurations = new short[groupCount];
				groupSizes = new byte[groupCount];
				groupActors = new short[groupCount][];
				groupFrames = new byte[groupCount][];
				groupData = new byte[groupCount][][];
				for (int i = 0; i < groupCount; i++) {
					groupDurations[i] = readShort();
					byte size = readByte();
					groupSizes[i] = size;
					groupActors[i] = new short[size];
					groupFrames[i] = new byte[size];
					groupData[i] = new byte[size][];
					for (int j = 0; j < size; j++) {
						groupActors[i][j] = readShort();
						byte frames = readByte();
						groupFrames[i][j] = frames;
						groupData[i][j] = new byte[frames * 8];
						readBytes(groupData[i][j]);
					}
				}
				actorLoadState = 7;
				// loadIndex holds the message chunk number until the next step uses it.
				loadIndex = readByte();
				setDataStream((DataInputStream) null);
				break;
			case 7:
				if (loadIndex >= 0)
					levelMessages = loadStrings(loadIndex);
				actorLoadState = 8;
				break;
			case 8:
				actorLoadState = 9;
				break;
			case 9:
				done = true;
				break;
		}
		return done;
	}

	/**
	 * Updates the tile buffer for the current camera before copying it to the screen, then draws
	 * full-screen flashes, then all actors on top.
	 */
	private void drawWorld(Graphics graphics) {
		graphics.setClip(0, 0, 132, 176);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 132, 0);
		graphics.fillRect(0, 156, 132, 20);
		int x = cameraX;
		int y = cameraY;
		markDirty(x, y, viewDirty);
		drawTiles(graphics, x, y);
		if (flashWhite && gameState == 7) {
			graphics.setClip(0, 0, 132, 176);
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 132, 176);
		}
		if (flashRed && gameState == 7) {
			graphics.setClip(0, 0, 132, 176);
			graphics.setColor(16711680);
			graphics.drawRect(0, 0, 132, 176);
			graphics.drawRect(1, 1, 130, 174);
		}
		graphics.setClip(0, 0, 132, 176);
		Actor.drawAll(graphics, cameraX, cameraY);
	}

	/**
	 * Runs one gameplay frame: input, actor updates, camera, group timing, then drawing world,
	 * bars, HUD and the focus actor.
	 */
	private void drawGame(Graphics graphics) {
		boolean hasFocus = focusActor != null;
		int focusFlag = 0;
		boolean focusCheck = false;
		if (hasFocus && (focusFlag = focusActor.frame == 7 ? 1 : 0) != 0)
			focusCheck = true;
		// Cheats and the pause key work only with no focus actor or one in frame 7.
		if (!hasFocus || focusFlag != 0) {
			handleCheats();
			if (isPressed(65536)) {
				setState(8);
				return;
			}
		}
		Actor.updateActors();
		Actor.updateCollisionGrid(hasFocus, focusCheck);
		// The camera snaps while a group runs outside frame 7 or while the player has flag 1024;
		// otherwise it follows smoothly.
		if ((hasFocus && focusFlag == 0) || Actor.player.hasFlag(1024))
			updateCamera(false);
		else
			updateCamera(true);
		if (hasFocus)
			if (focusFlag == 0 && focusActor.params[1] == 1 && isPressed(65536))
				runGroup();
			else
				tickGroup();
		drawWorld(graphics);
		// The bottom bar is drawn in two passes from difficulty 2 on.
		drawFocusBar(graphics, (difficulty >= 2) ? 2 : 1);
		if (focusActor == null || (focusActor.frame == 7 && Actor.scriptIndex < 0)) {
			drawHud(graphics);
			drawMagicBar(graphics);
		}
		if (focusActor != null)
			focusActor.draw(graphics);
		if ((focusActor == null || focusActor.frame == 7) && gameState == 7)
			hudSprite.drawFrame(graphics, 18, 5, 166, 0, 0, 0);
	}

	private void drawState(Graphics graphics) {
		switch (subState) {
			case 1:
				drawGame(graphics);
				break;
			case 2:
				resetGame();
				saveIfRequested();
				viewDirty = true;
				Actor.player.drawCompanion();
				updateCamera(false);
				Actor.updateActors();
				Actor.updateCollisionGrid(false, false);
				subState = 1;
				break;
			case 3:
				// After the last level, builds the end totals from template text 70, where XXX
				// must come before XXXX, since indexOf("XXX") would also match the start of XXXX.
				if (currentLevel + 1 >= levelCount) {
					currentLevel = levelCount - 1;
					String template = texts[70];
					StringBuffer buffer = new StringBuffer(template.length());
					int xxx = template.indexOf("XXX");
					int xxxx = template.indexOf("XXXX");
					int totalEnemies = 0;
					for (int i = 0; i < levelCount; i++)
						totalEnemies += savedEnemies[i];
					String s2 = Integer.toString(totalEnemies);
					int totalCoins = 0;
					for (int i = 0; i < levelCount; i++)
						totalCoins += savedCoins[i];
					String s3 = Integer.toString(totalCoins);
					buffer.append(template.substring(0, xxx));
					buffer.append(s2);
					buffer.append(template.substring(xxx + 3, xxxx));
					buffer.append(s3);
					buffer.append(template.substring(xxxx + 4));
					levelStatsText = buffer.toString();
					int totalScore = 0;
					for (int i = 0; i < levelCount; i++)
						totalScore += savedScores[i];
					// Summed best scores below 30000 select result text 74 unless the cheat flag
					// is on, which selects 73.
					if (totalScore < 30000 && !cheatEnabled)
						resultTextIndex = 74;
					else
						resultTextIndex = 73;
					stateTimer = 0;
					loadProgress = 0;
					scrollSpeed = 0;
					subState = 0;
					// The first finish at difficulty 2 without the bonus unlocks it, saves, and
					// shows text 77 before the ending.
					if (bonusUnlocked || difficulty != 2)
						setState(23);
					else {
						bonusUnlocked = true;
						saveRecord(true);
						setState(24);
					}
				} else if (stepUnload()) {
					currentLevel++;
					requestLevelLoad();
					setState(6);
				}
				break;
			case 5:
				// Keeps play running for 16 frames before the life counts as lost.
				if (++shakeTimer > 15) {
					shakeTimer = 0;
					onLifeLost();
					if (difficulty > 0) {
						livesLeft--;
						if (livesLeft <= 0) {
							fontSprite.measure(texts[18]);
							// The game over wipe spans the centred text: with width 60 it starts
							// at x 36 and ends at 96.
							stateTimer = (132 - FrameSet.textWidth) / 2;
							scrollSpeed = stateTimer + FrameSet.textWidth;
							setState(20);
							break;
						}
					}
					setState(9);
				} else
					drawGame(graphics);
				break;
			case 6:
				if (stepUnload()) {
					playTrack(0);
					setState(3);
				}
				break;
			case 7:
				// Fades for 26 frames, then shows the stats from tick 0.
				if (++shakeTimer > 25) {
					subState = 8;
					stateTimer = 0;
					scrollSpeed = 0;
					shakeTimer = 0;
				} else
					drawFadeIn();
				break;
			case 8:
				drawStats();
				break;
			case 9:
				// Scrolls level message 0 upward from y 146 inside a clip from 30 to 146; an empty
				// or missing message starts play at once.
				if (levelMessages != null && !levelMessages[0].equals("")) {
					clearScreen(0);
					graphics.setClip(0, 30, 132, 116);
					fontSprite.drawWrapped(graphics, levelMessages[0], 66, 146 - stateTimer, 132, 17);
					graphics.setClip(0, 0, 132, 176);
					drawSoftKeys(texts[33], null);
					if (scrollText() || isPressed(65536)) {
						playTrack(2);
						subState = 1;
					}
				} else {
					playTrack(2);
					subState = 1;
				}
				break;
		}
	}

	private static void resetGame() {
		stopGroup();
		flashWhite = false;
		flashRed = false;
		clearFocus();
		Actor.player.idleTicks = 0;
		magicFlashTimer = 0;
		Actor.player.walkedDistance = 0;
		Player.companion = null;
		flashTimer = 0;
		alertTimer = 0;
	}

	/**
	 * Moves text by scrollSpeed in 1/256 pixel steps, so 256 is one pixel per frame; mask 65 slows
	 * and reverses it down to -2048 and mask 4098 speeds it up to 2048, and releasing either moves
	 * back toward 256.
	 */
	private static boolean scrollText() {
		loadProgress += scrollSpeed;
		stateTimer = loadProgress >> 8;
		if (isHeld(65)) {
			if (scrollSpeed > -2048)
				scrollSpeed -= 256;
			// Reversing stops once the text is back at its start.
			if (stateTimer < 0)
				scrollSpeed = 0;
		} else if (scrollSpeed < 256)
			scrollSpeed += 256;
		if (isHeld(4098)) {
			if (scrollSpeed < 2048)
				scrollSpeed += 256;
		} else if (scrollSpeed > 256)
			scrollSpeed -= 256;
		// Done once the offset passes FrameSet.wrappedHeight + 116; a 200-pixel text ends after
		// offset 316.
		if (stateTimer > FrameSet.wrappedHeight + 176 - 60)
			return true;
		return false;
	}

	private static void drawTitleBg() {
		titleSprite.drawFrame(currentGraphics, 0, 0, 0, 0, 0, 0);
	}

	private void updateSplash() {
		drawTitleBg();
		// The prompt frame shows on 5 of every 10 frames.
		if (frameCounter % 10 < 5)
			titleSprite.drawFrame(currentGraphics, 1, 66, 68, 0, 0, 0);
		if (anyPressed()) {
			titleSprite.releaseFrame(0);
			setState(3);
		}
	}

	private void prepareMenu() {
		if (titleSprite != null) {
			titleSprite.palette = 1;
			drawTitleBg();
		} else
			clearScreen(0);
	}

	private void updateMainMenu() {
		if (titleSprite == null)
			loadTitleSprite();
		prepareMenu();
		byte[] bs = (filteredMenu == null) ? titleMenu : filteredMenu;
		// Entry 6 is hidden until a level is unlocked.
		if (filteredMenu == null && unlockedLevels == 0)
			bs = filterMenu(bs, 6);
		drawMenu(bs);
		moveSelection(bs.length);
		onMenuChoose(bs[menuSelection]);
		drawSoftKeys(texts[27], null);
		handleCheats();
	}

	private void updateSettingsMenu() {
		prepareMenu();
		drawSoftKeys(texts[27], texts[28]);
		drawMenu(saveMenu);
		moveSelection(saveMenu.length);
		onMenuChoose(saveMenu[menuSelection]);
		if (isPressed(131072)) {
			menuSelection = savedSelection;
			setState(3);
		}
	}

	private void updateInfoScreen() {
		prepareMenu();
		int action = -1;
		// Only one info text exists: text 26, shown after erasing progress from the settings entry
		// 24; updateDialog sets previousState to 16 so this check passes and Back returns to
		// settings.
		if (previousState == 16 && saveMenu[menuSelection] == 24)
			action = 26;
		if (action >= 0)
			fontSprite.drawWrapped(currentGraphics, texts[action], 66, 88, 132, 3);
		drawSoftKeys(null, texts[28]);
		if (isPressed(131072))
			setState(previousState);
	}

	/**
	 * Loops the scroll; Back returns to the main menu or the pause menu it came from, and cheat 5
	 * toggles the cheat flag here.
	 */
	private void updateCreditsA() {
		prepareMenu();
		if (scrollText()) {
			stateTimer = 0;
			loadProgress = 0;
		}
		currentGraphics.setClip(0, 30, 132, 116);
		fontSprite.drawWrapped(currentGraphics, texts[42], 66, 146 - stateTimer, 132, 17);
		currentGraphics.setClip(0, 0, 132, 176);
		drawSoftKeys(null, texts[28]);
		if (isPressed(131072)) {
			stateTimer = 0;
			setState(previousState);
		}
		drawSoftKeys(null, texts[28]);
		handleCheats();
	}

	private void updateCreditsB() {
		prepareMenu();
		if (scrollText()) {
			stateTimer = 0;
			loadProgress = 0;
		}
		currentGraphics.setClip(0, 30, 132, 116);
		fontSprite.drawWrapped(currentGraphics, texts[37], 66, 146 - stateTimer, 122, 17);
		currentGraphics.setClip(0, 0, 132, 176);
		// Reached from the ending, the left key goes to state 13, which restarts menu music;
		// otherwise Back returns to the main menu.
		if (previousState == 23) {
			drawSoftKeys(texts[32], null);
			if (isPressed(65536))
				setState(13);
		} else {
			drawSoftKeys(null, texts[28]);
			if (isPressed(131072)) {
				stateTimer = 0;
				setState(3);
			}
		}
	}

	private void updateDifficultyMenu() {
		prepareMenu();
		byte[] bs = (filteredMenu == null) ? gameOverMenu : filteredMenu;
		// Entry 23, the fourth difficulty, appears only once bonusUnlocked is set; it is last, so
		// removing it keeps the positions of the others.
		if (!bonusUnlocked && filteredMenu == null)
			bs = filterMenu(gameOverMenu, 23);
		drawMenu(bs);
		moveSelection(bs.length);
		drawSoftKeys(texts[27], texts[28]);
		if (isPressed(328192)) {
			// A new game keeps best scores and the bonus flag but clears everything else.
			resetStats(true);
			unlockedLevels = 1;
			// The list order gives the difficulty: position 0 to 3 map to difficulty 0 to 3.
			difficulty = menuSelection;
			saveRecord(true);
			currentLevel = 0;
			requestLevelLoad();
			setState(6);
			filteredMenu = null;
		} else if (isPressed(131072)) {
			setState(3);
			menuSelection = savedSelection;
			filteredMenu = null;
		}
	}

	/**
	 * Lists each level's best score 15 pixels apart; stateTimer is the list offset, kept from -2
	 * down to -(maxScroll - 2), and held keys accelerate the scroll up to 5 pixels per frame.
	 */
	private void updateHighScores() {
		prepareMenu();
		fontSprite.palette = 0;
		fontSprite.drawString(currentGraphics, texts[10], 66, 20, 3);
		currentGraphics.setClip(0, 52, 132, 90);
		for (int i = 0; i < levelCount; i++) {
			if (stateTimer == 0)
				stateTimer = -2;
			int y = 60 + i * 15 + stateTimer;
			fontSprite.drawString(currentGraphics, texts[45] + " " + (i + 1), 10, y, 6);
			fontSprite.drawString(currentGraphics, Integer.toString(savedScores[i]), 122, y, 10);
		}
		currentGraphics.setClip(0, 0, 132, 176);
		if (stateTimer < -2) {
			int frame = frameCounter % 4;
			if (isHeld(65))
				frame = 3;
			hudSprite.drawAnimFrame(currentGraphics, 7, frame, 66, 47, 0, 0, 0);
		}
		int maxScroll;
		// With 14 levels, maxScroll is 13 * 15 - 76 = 119, so the offset runs from -2 to -117.
		if ((maxScroll = (levelCount - 1) * 15 - 76) > 0 && stateTimer > -maxScroll - -2) {
			int frame2 = frameCounter % 4;
			if (isHeld(4098))
				frame2 = 3;
			hudSprite.drawAnimFrame(currentGraphics, 8, frame2, 66, 146, 0, 0, 0);
		}
		drawSoftKeys(null, texts[28]);
		if (maxScroll > 0) {
			if (isHeld(65)) {
				scrollSpeed++;
				scrollSpeed = (scrollSpeed > 5) ? 5 : scrollSpeed;
				stateTimer += scrollSpeed;
				if (stateTimer >= -2)
					stateTimer = -2;
			} else if (isHeld(4098)) {
				scrollSpeed++;
				scrollSpeed = (scrollSpeed > 5) ? 5 : scrollSpeed;
				stateTimer -= scrollSpeed;
				if (stateTimer <= -maxScroll - -2)
					stateTimer = -maxScroll - -2;
			} else if (scrollSpeed > 1)
				scrollSpeed--;
		}
		if (isPressed(131072)) {
			stateTimer = 0;
			scrollSpeed = 0;
			setState(3);
		}
	}

	/**
	 * Moves between unlocked levels with wrap around: with 3 unlocked, going up from 0 gives -1
	 * and wraps to 2.
	 */
	private void updateLevelSelect() {
		if (isPressed(65))
			currentLevel--;
		if (isPressed(4098))
			currentLevel++;
		if (currentLevel < 0)
			currentLevel = unlockedLevels - 1;
		if (currentLevel >= unlockedLevels)
			currentLevel = 0;
		if (isPressed(328192)) {
			requestLevelLoad();
			setState(6);
		} else if (isPressed(131072)) {
			setState(3);
		}
		prepareMenu();
		fontSprite.palette = 0;
		fontSprite.drawString(currentGraphics, texts[45] + " " + (currentLevel + 1), 66, 88, 17);
		if (unlockedLevels > 1) {
			hudSprite.drawAnimFrame(currentGraphics, 7, frameCounter / 1 % 4, 66, 63, 0, 0, 0);
			hudSprite.drawAnimFrame(currentGraphics, 8, frameCounter / 1 % 4, 66, 123, 0, 0, 0);
		}
		fontSprite.palette = 0;
		drawSoftKeys(texts[27], texts[28]);
	}

	/**
	 * Left restarts from the saved actor state; right unloads the level and returns to the menu.
	 */
	private static void updateContinuePrompt() {
		if (isPressed(65536)) {
			stopTrack();
			setState(7);
			subState = 2;
			return;
		}
		if (isPressed(131072)) {
			stopTrack();
			setState(7);
			subState = 6;
			requestUnload();
			return;
		}
		clearScreen(0);
		fontSprite.palette = 0;
		fontSprite.drawWrapped(currentGraphics, texts[43], 66, 88, 132, 3);
		if (difficulty > 0)
			fontSprite.drawWrapped(currentGraphics, texts[17] + " " + livesLeft, 66, 136, 132, 17);
		drawSoftKeys(texts[29], texts[31]);
	}

	/**
	 * Draws the text, then a black rectangle from stateTimer to scrollSpeed that shrinks by 2
	 * pixels per frame, revealing the text left to right before the key is accepted.
	 */
	private static void updateGameOver() {
		clearScreen(0);
		fontSprite.palette = 0;
		fontSprite.drawWrapped(currentGraphics, texts[18], 66, 88, 132, 3);
		if (stateTimer < scrollSpeed) {
			currentGraphics.fillRect(stateTimer, 0, scrollSpeed - stateTimer + 1, 176);
			stateTimer += 2;
			return;
		}
		drawSoftKeys(texts[30], null);
		if (isPressed(65536)) {
			stateTimer = 0;
			scrollSpeed = 0;
			setState(7);
			subState = 6;
			requestUnload();
			stopTrack();
		}
	}

	/**
	 * Runs the ending in phases: 0 shows totals, 1 scrolls the result text until its bottom passes
	 * y 54, 2 flickers between texts 73 and 74, 3 shows the final result, an animation and the
	 * continue key.
	 */
	private void updateEnding() {
		clearScreen(0);
		if (subState >= 0) {
			fontSprite.drawWrapped(currentGraphics, levelStatsText, 66, 15, 132, 17);
			if (subState == 0)
				subState = 1;
		}
		if (subState >= 1) {
			currentGraphics.setClip(0, 55, 132, 101);
			int y = 156 - stateTimer;
			fontSprite.drawWrapped(currentGraphics, texts[resultTextIndex == 73 ? 71 : 72], 66, y, 132, 17);
			currentGraphics.setClip(0, 0, 132, 176);
			if (subState == 1) {
				if (y + FrameSet.wrappedHeight <= 54) {
					resultCounter = 0;
					subState = 2;
					scrollSpeed = 73;
				} else
					scrollText();
			}
		}
		if (subState >= 2) {
			int textIndex = resultTextIndex;
			if (subState <= 2) {
				int step;
				int clamped;
				// The flicker period is resultCounter / 10 clamped to 1..7; at resultCounter 35
				// the text switches every third frame, slowing as time goes on.
				int period = (clamped = (step = resultCounter / 10) <= 0 ? 1 : step) > 7 ? 7 : clamped;
				if (frameCounter % period == 0)
					scrollSpeed = scrollSpeed == 73 ? 74 : 73;
				textIndex = scrollSpeed;
			}
			if (frameCounter % 6 > 2 || subState <= 2)
				fontSprite.drawString(currentGraphics, texts[textIndex], 66, 64, 17);
			// After 81 frames the flicker stops on the real result and its track plays.
			if (subState == 2 && resultCounter++ > 80) {
				scrollSpeed = 256;
				subState = 3;
				playTrack(resultTextIndex == 73 ? 5 : 6);
			}
		}
		if (subState == 3) {
			FrameSet sheet;
			int frames = (sheet = sprites[0]).frameCount(46);
			sheet.palette = 1;
			sheet.drawAnimFrame(currentGraphics, 46, frameCounter % frames, 66, 170, 0, 0, 0);
			drawSoftKeys(texts[30], null);
			if (isPressed(65536)) {
				stateTimer = 0;
				loadProgress = 0;
				// Unloads every remaining step in one frame before the credits.
				while (!stepUnload()) {
				}
				setState(18);
			}
		}
	}

	/**
	 * Draws the paused scene, or black for stats and intro phases, with black top and bottom bars
	 * and an 80-pixel band centred at y 84 for the menu.
	 */
	private void drawPauseBackground(Graphics graphics) {
		if (subState != 8 && subState != 9) {
			if (subState == 7)
				drawFadeIn();
			else
				drawWorld(graphics);
		} else
			clearScreen(0);
		graphics.setColor(0);
		graphics.setClip(0, 0, 132, 176);
		graphics.fillRect(0, 0, 132, 17);
		graphics.fillRect(0, 159, 132, 17);
		drawBand(graphics, 84, 80, 1);
	}

	private void drawFrame(Graphics graphics) {
		drawPauseBackground(graphics);
		byte[] bs = (filteredMenu == null) ? pauseMenu : filteredMenu;
		// Entry 15 is hidden unless play is running and the player still has hp.
		if (filteredMenu == null && (subState != 1 || Actor.player.hp <= 0))
			bs = filterMenu(bs, 15);
		drawMenu(bs);
		moveSelection(bs.length);
		onMenuChoose(bs[menuSelection]);
		drawSoftKeys(texts[27], null);
	}

	/**
	 * Acts on the confirmed question: 39 quits, 40 abandons the level, 5 opens the difficulty menu
	 * for a new game, 16 restarts from the saved state, 25 erases progress; Back returns to the
	 * previous screen.
	 */
	private void updateDialog(Graphics graphics) {
		if (previousState == 8)
			drawPauseBackground(graphics);
		else
			prepareMenu();
		fontSprite.drawWrapped(graphics, texts[dialogTextIndex], 66, 81, 132, 3);
		drawSoftKeys(texts[29], texts[31]);
		if (isPressed(65536)) {
			if (dialogTextIndex == 39) {
				quitRequested = true;
				return;
			}
			if (dialogTextIndex == 40) {
				resetGame();
				pendingTrack = -1;
				stopTrack();
				setState(7);
				subState = 6;
				requestUnload();
				return;
			}
			if (dialogTextIndex == 5) {
				savedSelection = menuSelection;
				menuSelection = 0;
				setState(22);
				return;
			}
			if (dialogTextIndex == 16) {
				setState(7);
				subState = 2;
				return;
			}
			if (dialogTextIndex == 25) {
				resetStats(false);
				saveRecord(true);
				setState(19);
				previousState = 16;
				return;
			}
		} else if (isPressed(131072))
			setState(previousState);
	}

	/**
	 * Called when the canvas is hidden: keeps the playing track for later, pauses painting and
	 * clears keys so none stay down while no release can arrive.
	 */
	public final void hideNotify() {
		if (currentTrack >= 0) {
			if (currentTrack >= 0)
				pendingTrack = currentTrack;
			stopTrack();
		}
		if (gameState == 12)
			menuSelection = 0;
		paused = true;
		clearKeys();
		System.gc();
	}

	public final void showNotify() {
		// Showing again during active play opens the pause menu, which resumes music only on
		// Resume; on other screens the track restarts here.
		if (gameState == 7 && subState != 6 && subState != 3 && subState != 9 && subState != 8)
			setState(8);
		else if (gameState != 8 && gameState != 10 && pendingTrack >= 0 && (gameState != 17 || previousState != 8) && playTrack(pendingTrack))
			pendingTrack = -1;
		paused = false;
		System.gc();
	}

	private static void clearScreen(int color) {
		currentGraphics.setClip(0, 0, 132, 176);
		currentGraphics.setColor(color);
		currentGraphics.fillRect(0, 0, 132, 176);
	}

	/**
	 * Mode bit 0 centres the band on y: y 84 and height 80 cover 44 to 124, with grey lines at
	 * both edges.
	 */
	private static void drawBand(Graphics graphics, int y, int height, int mode) {
		int top = y;
		if ((mode & 0x1) != 0)
			top = y - (height >> 1);
		graphics.setColor(0);
		graphics.setClip(0, 0, 132, 176);
		graphics.setColor(0);
		graphics.fillRect(0, top, 132, height);
		graphics.setColor(10066329);
		graphics.drawLine(0, top, 132, top);
		graphics.drawLine(0, top + height, 132, top + height);
	}

	public static void drawSoftKeys(String left, String right) {
		String leftText = left;
		String rightText = right;
		if (leftText != null)
			fontSprite.drawString(currentGraphics, leftText, 2, 173, 36);
		if (rightText != null)
			fontSprite.drawString(currentGraphics, rightText, 130, 173, 40);
	}

	/**
	 * Copies menu without the value removed into a new array one shorter, cached in filteredMenu;
	 * the value must occur exactly once.
	 */
	private static byte[] filterMenu(byte[] menu, int removed) {
		filteredMenu = new byte[menu.length - 1];
		int src = 0;
		int dst = 0;
		while (src < menu.length) {
			if (menu[src] == removed)
				src++;
			if (src < menu.length)
				filteredMenu[dst] = menu[src];
			src++;
			dst++;
		}
		return filteredMenu;
	}

	private static void drawMenu(byte[] menu) {
		int unused = 0;
		int count = menu.length;
		for (int i = 0; i < count; i++) {
			// Rows are 11 pixels apart and centred vertically: 7 entries start at (176 - 77) / 2 =
			// 49.
			int y = (176 - count * 11) / 2 + i * 11;
			String label = texts[menu[i]];
			// Entry 12 shows the sound state and settings entry 19 the difficulty name from texts
			// 20 to 23.
			if (menu[i] == 12)
				label = label + texts[soundEnabled ? 29 : 31];
			if (menu == saveMenu && menu[i] == 19)
				label = label + texts[20 + difficulty];
			if (menuSelection == i)
				fontSprite.drawString(currentGraphics, "> " + label + " <", 66, y, 17);
			else
				fontSprite.drawString(currentGraphics, label, 66, y, 17);
		}
	}

	/**
	 * Moves the selection with wrap around and reports whether it moved.
	 */
	private static boolean moveSelection(int count) {
		if (isPressed(65)) {
			menuSelection--;
			if (menuSelection < 0)
				menuSelection = count - 1;
			return true;
		}
		if (isPressed(4098)) {
			menuSelection++;
			if (menuSelection >= count)
				menuSelection = 0;
			return true;
		}
		return false;
	}

	/**
	 * Acts on the chosen menu value only when a confirm key bit in 328192 is pressed this frame.
	 */
	private static void onMenuChoose(int choice) {
		if (isPressed(328192))
			switch (choice) {
				case 4:
					// With progress saved, a new game first asks for confirmation with text 5.
					if (unlockedLevels > 0) {
						dialogTextIndex = 5;
						setState(10);
						break;
					}
					menuSelection = 0;
					savedSelection = menuSelection;
					setState(22);
					break;
				case 6:
					// Level select opens on the highest unlocked level.
					currentLevel = unlockedLevels - 1;
					setState(5);
					break;
				case 7:
					savedSelection = menuSelection;
					menuSelection = 0;
					setState(16);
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
				case 10: // High Scores
					stateTimer = 0;
					scrollSpeed = 1;
					setState(21);
					break;
				case 11: // Exit Game
					dialogTextIndex = 39;
					setState(10);
					break;
				case 12: // Sound on/off
					soundEnabled = !soundEnabled;
					// Turning sound on plays track 0 from the main menu and track 1 elsewhere.
					if (!soundEnabled)
						stopTrack();
					else if (previousState == 3)
						playTrack(0);
					else
						playTrack(1);
					break;
				case 13: // Resume
					if (pendingTrack >= 0) {
						playTrack(pendingTrack);
						pendingTrack = -1;
					}
					flashWhite = false;
					flashRed = false;
					setState(7);
					clearKeys();
					break;
				case 14:
					dialogTextIndex = 40;
					setState(10);
					break;
				case 15:
					pendingTrack = -1;
					flashWhite = false;
					flashRed = false;
					dialogTextIndex = 16;
					setState(10);
					break;
				case 19: // Change Difficulty
					difficulty++;
					// Cycles through three difficulties, or four with the bonus; at 2 without it,
					// 3 % 3 wraps to 0.
					difficulty %= bonusUnlocked ? 4 : 3;
					saveRecord(true);
					break;
				case 24:
					dialogTextIndex = 25;
					setState(10);
					break;
			}
	}

	private static void drawPercent(int percent) {
		currentGraphics.setClip(0, 0, 132, 176);
		currentGraphics.setColor(0);
		currentGraphics.fillRect(0, 0, 132, 176);
		fontSprite.palette = 0;
		fontSprite.drawString(currentGraphics, texts[38], 66, 109, 17);
		fontSprite.drawString(currentGraphics, percent + "%", 66, 126, 17);
	}

	private static void loadHud() {
		hudSprite = sprites[5];
	}

	/**
	 * Draws the top HUD: a portrait row picked from the player's frame, slanted health and magic
	 * bars, coins, and blinking messages in black boxes.
	 */
	private void drawHud(Graphics graphics) {
		if (hudSprite == null)
			return;
		graphics.setClip(0, 0, 132, 176);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 132, 0);
		graphics.fillRect(0, 156, 132, 20);
		hudSprite.drawAnimFrame(graphics, 4, 0, 0, 0, 0, 0, 0);
		int hudRow = 0;
		switch (Actor.player.frame) {
			case 23:
			case 24:
			case 25:
			case 29:
			case 30:
				hudRow = 1;
				break;
			case 26:
			case 27:
			case 28:
				hudRow = 2;
				break;
			case 36:
			case 42:
			case 67:
			case 68:
			case 144:
			case 145:
				hudRow = 3;
				break;
		}
		// Changing portrait row restarts its animation at frame 0.
		if (lastHudState != hudRow)
			animFrame = 0;
		int hudFrames = hudSprite.frameCount(hudRow);
		if (animFrame >= hudFrames)
			animFrame = 0;
		hudSprite.drawAnimFrame(graphics, hudRow, animFrame, 0, 0, 0, 0, 0);
		animFrame++;
		lastHudState = hudRow;
		// Bars are half as many pixels as the maximum: maxHealth 25 gives 12 pixels, and 10 hp
		// fills 10 * 12 / 25 = 4 of them.
		int healthWidth = Actor.player.maxHealth * 5 / 10;
		int healthValue;
		int healthFill = (healthValue = (Actor.player.hp < 0) ? 0 : Actor.player.hp) * healthWidth / Actor.player.maxHealth;
		graphics.setClip(0, 0, 132, 176);
		int altRow = 0;
		if (hudRow == 3)
			altRow = 1;
		for (int i = 0; i < 8; i++) {
			if (i >= 2 && i < 6) {
				graphics.setColor(hudAltColors[altRow][i - 2]);
				if (healthValue > 0)
					graphics.drawLine(34 - i, 2 + i, 34 - i + healthFill, 2 + i);
			} else {
				graphics.setColor(hudColors[i]);
				graphics.drawLine(34 - i, 2 + i, 34 - i + healthWidth, 2 + i);
			}
		}
		hudSprite.drawAnimFrame(graphics, 5, 0, 34 + healthWidth - 7, 0, 0, 0, 0);
		if (Player.pendingHealthGain > 0)
			hudSprite.drawAnimFrame(graphics, 9, frameCounter % 5, 34 + healthFill, 2, 0, 0, 0);
		int magicWidth = Actor.player.maxMagic * 5 / 10;
		int magicValue;
		int magicFill = (magicValue = (Actor.player.currentMagic < 0) ? 0 : Actor.player.currentMagic) * magicWidth / Actor.player.maxMagic;
		graphics.setClip(0, 0, 132, 176);
		for (int i = 0; i < 7; i++) {
			if (i >= 2 && i < 5) {
				if (alertTimer > 0) {
					// The timer drops once per fill line, so by 3 each frame while it lasts.
					alertTimer--;
					graphics.setColor(hudFillColors[frameCounter % 3][i - 2]);
				} else
					graphics.setColor(hudFillColors[0][i - 2]);
				if (magicValue > 0)
					graphics.drawLine(27 - i, 12 + i, 27 - i + magicFill, 12 + i);
			} else {
				graphics.setColor(hudOutlineColors[i]);
				graphics.drawLine(27 - i, 12 + i, 27 - i + magicWidth, 12 + i);
			}
		}
		hudSprite.drawAnimFrame(graphics, 6, 0, 27 + magicWidth - 8, 0, 0, 0, 0);
		if (Player.pendingRegen > 0) {
			hudSprite.drawAnimFrame(graphics, 9, frameCounter % 5, 27 + magicFill, 12, 0, 0, 0);
			drawPopup(texts[78], 67, 166);
			if (Player.pendingRegen % 4 < 3)
				fontSprite.drawWrapped(graphics, texts[78], 67, 166, 112, 3);
		}
		int coins = Actor.player.coins;
		hudSprite.drawAnimFrame(graphics, 17, 0, 100, 7, 0, 0, 0);
		fontSprite.drawString(graphics, Integer.toString(coins), 127, 4, 24);
		if (flashTimer > 0) {
			drawPopup(texts[69], 67, 166);
			if (--flashTimer % 4 < 3)
				fontSprite.drawString(graphics, texts[69], 67, 166, 3);
		}
		if (alertTimer > 0) {
			drawPopup(texts[34], 67, 166);
			if (alertTimer % 4 < 3)
				fontSprite.drawString(graphics, texts[34], 67, 166, 3);
		}
	}

	/**
	 * Fills a black box 8 pixels wider and 10 taller than the text, centred on x and y, so the
	 * text stays readable over the world.
	 */
	private static void drawPopup(String text, int x, int y) {
		fontSprite.measure(text);
		int w = FrameSet.textWidth;
		int h = FrameSet.textHeight;
		int boxW = w + 8;
		int boxH = h + 10;
		int left = x - (boxW >> 1);
		int top = y - (boxH >> 1);
		currentGraphics.setColor(0);
		currentGraphics.fillRect(left, top, boxW, boxH);
	}

	/**
	 * Slides the combo counter in by 25 pixels per frame while a combo runs past 1 (228, 203, 178,
	 * 153, 128), then after it ends blinks on odd frames for 6 frames and resets.
	 */
	private static void drawMagicBar(Graphics graphics) {
		if (Actor.player.comboActive && Actor.player.idleTicks > 1) {
			if (magicBarX > 128)
				magicBarX -= 25;
			if (magicBarX <= 128) {
				magicBarX = 128;
				magicFlashTimer = 6;
			}
		} else {
			if (magicFlashTimer > 0)
				if (--magicFlashTimer <= 0) {
					magicBarX = 228;
					Actor.player.idleTicks = 0;
				}
			if (frameCounter % 2 == 0 || magicFlashTimer <= 0)
				return;
		}
		hudSprite.drawFrame(graphics, 7, magicBarX, 24, 0, 0, 0);
		int x = magicBarX;
		int digits;
		// Digits are frames 8 to 17 drawn right to left 12 pixels apart, capped at 99, with frame
		// 6 left of them.
		if ((digits = Actor.player.idleTicks) >= 10) {
			if (digits > 99)
				digits = 99;
			hudSprite.drawFrame(graphics, 8 + digits % 10, x, 24, 0, 0, 0);
			x -= 12;
			hudSprite.drawFrame(graphics, 8 + digits / 10, x, 24, 0, 0, 0);
		} else
			hudSprite.drawFrame(graphics, 8 + digits, x, 24, 0, 0, 0);
		hudSprite.drawFrame(graphics, 6, x, 24, 0, 0, 0);
	}

	private static void seedRandom() {
		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Returns a value from min to max inclusive: 3 to 5 gives abs(n) % 3 + 3.
	 */
	public static int randomRange(int min, int max) {
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	private static void loadTrig() throws Exception {
		for (int i = 0; i < 33; i++)
			arcTable[i] = readShort();
		for (int i = 0; i < 65; i++)
			sinTable[i] = readShort();
		for (int i = 0; i < 65; i++)
			cosTable[i] = readShort();
	}

	/**
	 * Turns a vector into an angle of 256 steps per turn, 64 per quarter: the octant ratio in
	 * 1/4096 units is looked up, then mirrored by the signs of dx and dy; dx 8, dy 2 gives ratio
	 * (2 << 12) / 8 = 1024.
	 */
	public static int angleOf(int dx, int dy) {
		if (dx == 0 && dy == 0)
			return 0;
		int ax = (dx >= 0) ? dx : -dx;
		int ay = (dy >= 0) ? dy : -dy;
		int angle;
		if (ax >= ay) {
			int t;
			angle = arcLookup(t = (ay << 12) / ax);
		} else {
			int t;
			angle = 64 - arcLookup(t = (ax << 12) / ay);
		}
		int result;
		if ((result = (dx >= 0) ? ((dy >= 0) ? angle : 256 - angle) : ((dy >= 0) ? 128 - angle : 128 + angle)) < 0) {
			result = 0;
		} else if (result > 255) {
			result = 255;
		}
		return result;
	}

	/**
	 * Binary search of five halvings over the 33 ascending ratios, returning whichever bracketing
	 * index is nearer the value.
	 */
	private static int arcLookup(int value) {
		int lo = 0;
		int hi = 32;
		int mid = 16;
		int step = 16;
		while (step > 0) {
			step >>= 1;
			if (arcTable[mid] > value) {
				hi = mid;
				mid -= step;
			} else {
				lo = mid;
				mid += step;
			}
		}
		if (arcTable[hi] - value < value - arcTable[lo])
			return hi;
		return lo;
	}

	/**
	 * Folds the angle into 0..64 and sets the sign from the quadrant: angle 160 folds to 96, then
	 * 32, and is negated because 160 lies between 64 and 192.
	 */
	public static int cosScaled(int amount, int angle) {
		int a = angle;
		if (angle >= 128)
			a = 256 - a;
		if (a > 64)
			a = 128 - a;
		int r = amount * cosTable[a] >> 12;
		if (angle > 64 && angle < 192)
			return -r;
		return r;
	}

	/**
	 * Same folding as cosScaled; angle 200 folds to 56 and is negated because it lies past 128.
	 */
	public static int sinScaled(int amount, int angle) {
		int a = angle;
		if (angle >= 128)
			a = 256 - a;
		if (a > 64)
			a = 128 - a;
		int r = amount * sinTable[a] >> 12;
		if (angle <= 128)
			return r;
		return -r;
	}

	private static short readShortBE(byte[] bs, int index) {
		return (short) ((bs[index] & 0xFF) << 8 | bs[index + 1] & 0xFF);
	}

	private static void writeShortBE(byte[] bs, int index, short value) {
		bs[index + 1] = (byte) (value & 0xFF);
		bs[index] = (byte) (value >> 8 & 0xFF);
	}

	/**
	 * Defaults are 25 health and 20 magic per level; keepBest keeps best scores and the bonus
	 * flag.
	 */
	private static final void resetStats(boolean keepBest) {
		unlockedLevels = 0;
		for (int i = 0; i < 14; i++) {
			savedMaxHealth[i] = 25;
			savedMaxMagic[i] = 20;
			if (!keepBest)
				savedScores[i] = 0;
			savedEnemies[i] = 0;
			savedCoins[i] = 0;
		}
		difficulty = 0;
		if (!keepBest)
			bonusUnlocked = false;
	}

	/**
	 * Layout: unlocked count byte, 14 big-endian shorts each of max health and max magic, a
	 * difficulty byte, 14 shorts each of scores, enemies and coins, and a bonus byte: 1 + 28 + 28
	 * + 1 + 84 + 1 = 143 bytes.
	 */
	private static final void saveStats(byte[] bs) {
		int i1 = 0;
		i1++;
		bs[0] = (byte) unlockedLevels;
		for (int i = 0; i < 14; i++) {
			writeShortBE(bs, i1, savedMaxHealth[i]);
			i1 += 2;
		}
		for (int i = 0; i < 14; i++) {
			writeShortBE(bs, i1, savedMaxMagic[i]);
			i1 += 2;
		}
		bs[i1++] = (byte) difficulty;
		for (int i = 0; i < 14; i++) {
			writeShortBE(bs, i1, savedScores[i]);
			i1 += 2;
		}
		for (int i = 0; i < 14; i++) {
			writeShortBE(bs, i1, savedEnemies[i]);
			i1 += 2;
		}
		for (int i = 0; i < 14; i++) {
			writeShortBE(bs, i1, savedCoins[i]);
			i1 += 2;
		}
		bs[i1] = (byte) (bonusUnlocked ? 1 : 0);
	}

	/**
	 * Reads the layout written by saveStats in the same order.
	 */
	private static final void loadStats(byte[] bs) {
		int i1 = 0;
		i1++;
		unlockedLevels = bs[0];
		for (int i = 0; i < 14; i++) {
			savedMaxHealth[i] = readShortBE(bs, i1);
			i1 += 2;
		}
		for (int i = 0; i < 14; i++) {
			savedMaxMagic[i] = readShortBE(bs, i1);
			i1 += 2;
		}
		difficulty = bs[i1++];
		for (int i = 0; i < 14; i++) {
			savedScores[i] = readShortBE(bs, i1);
			i1 += 2;
		}
		for (int i = 0; i < 14; i++) {
			savedEnemies[i] = readShortBE(bs, i1);
			i1 += 2;
		}
		for (int i = 0; i < 14; i++) {
			savedCoins[i] = readShortBE(bs, i1);
			i1 += 2;
		}
		bonusUnlocked = bs[i1] == 1;
	}

	/**
	 * Uses record 1 of store bw_save; with no record it writes defaults, resetting stats first
	 * when reading; errors leave the current values and the store is closed in every case.
	 */
	private static void saveRecord(boolean write) {
		RecordStore store = null;
		byte[] bs = new byte[143];
		try {
			if ((store = RecordStore.openRecordStore("bw_save", true)).getNumRecords() <= 0) {
				if (!write)
					resetStats(false);
				saveStats(bs);
				store.addRecord(bs, 0, 143);
			} else if (write) {
				saveStats(bs);
				store.setRecord(1, bs, 0, 143);
			} else {
				store.getRecord(1, bs, 0);
				loadStats(bs);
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
	 * Stores the slot and each active actor's current state for a later restore.
	 */
	public static void requestSave(int slot) {
		saveRequest[0] = (short) slot;
		for (int i = 0; i < Actor.activeCount; i++)
			if (Actor.actors[i] != null)
				Actor.actors[i].saveState();
		saveRequested = true;
	}

	/**
	 * Restores camera limits and every actor to the recorded state and clears the edge slots.
	 */
	private void saveIfRequested() {
		if (!saveRequested)
			return;
		setClampBounds(-1, -1, 0);
		setClampBounds(-1, -1, 1);
		setClampBounds(-1, -1, 2);
		setClampBounds(-1, -1, 3);
		Actor.animateSpawned();
		clearEdges();
		for (int i = 0; i < Actor.activeCount; i++)
			if (Actor.actors[i] != null)
				Actor.actors[i].restoreState();
		collectGarbage();
	}

	/**
	 * Derives edges: with keysDown 0 and keyState 2, keysPressed becomes 2; keysDown then holds
	 * the current state for the next poll.
	 */
	private static void pollKeys() {
		keysPressed = ~keysDown & keyState;
		keysReleased = keysDown & ~keyState;
		keysDown = keyState;
		pressTicks++;
		if (keysPressed != 0) {
			// Repeat requires the very same key set pressed again within four polls.
			if (lastPressKey != 0 && pressTicks < 4 && lastPressKey == keysPressed) {
				repeatKeys = keysPressed;
				lastPressKey = 0;
			} else {
				pressTicks = 0;
				repeatKeys = 0;
				lastPressKey = keysPressed;
			}
		} else if (repeatKeys != 0)
			repeatKeys = 0;
	}

	private static void clearReleased() {
		if (keyReleasedPending != 0)
			keyState &= ~keyReleasedPending;
		keyReleasedPending = 0;
	}

	public static void clearKeys() {
		keysDown = 0;
		keyState = 0;
	}

	public static boolean isHeld(int mask) {
		if ((keysDown & mask) != 0)
			return true;
		return false;
	}

	private static boolean anyPressed() {
		if (keysPressed != 0)
			return true;
		return false;
	}

	public static boolean isPressed(int mask) {
		if ((keysPressed & mask) != 0)
			return true;
		return false;
	}

	public static boolean isReleased(int mask) {
		if ((keysReleased & mask) != 0)
			return true;
		return false;
	}

	public final void keyPressed(int keyCode) {
		int mask = keyToMask(keyCode);
		keyState |= mask;
		pendingInput |= mask;
	}

	public final void keyReleased(int keyCode) {
		int mask = keyToMask(keyCode);
		// A release before pollKeys has seen the press is deferred so the press still counts for
		// one frame.
		if ((keysDown & mask) != 0)
			keyState &= ~mask;
		else
			keyReleasedPending |= mask;
	}

	// Maps a device key code to the game's input bit mask
	private static int keyToMask(int keyCode) {
		// 48 to 57, 35 and 42 are the MIDP codes for digit keys 0 to 9, pound and star; the other
		// codes share bits with them, and any unlisted code gives 0.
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
			case -4:
			case 7:
				return 131072;
			case -1:
			case 6:
				return 65536;
			case -26:
			case 5:
				return 262144;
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
		}
		return 0;
	}

	/**
	 * Only one stream is open at a time; replacing it closes the old one and drops chunkOffsets,
	 * so callers copy offsets they still need first.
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
	 * Reads a short count and that many int end offsets, relative to the byte after the table:
	 * ends 10, 25, 40 give chunk 1 at offset 10, 15 bytes long.
	 */
	private static void readChunkTable() throws Exception {
		loadIndex = 0;
		loadCount = readShort();
		chunkOffsets = new int[loadCount + 1];
		chunkOffsets[0] = 0;
		for (int i = 1; i < loadCount + 1; i++)
			chunkOffsets[i] = readInt();
	}

	/**
	 * Skips by reading single bytes, so a count past the end throws and the caller's step fails.
	 */
	private static void skipBytes(long count) throws Exception {
		while (count-- > 0L)
			dataStream.readByte();
	}

	public static byte readByte() throws Exception {
		return dataStream.readByte();
	}

	public static void readBytes(byte[] bs) throws Exception {
		dataStream.readFully(bs);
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
	 * Opens /t, skips to chunk index and reads a short count then that many UTF strings; any
	 * failure returns null.
	 */
	private static String[] loadStrings(int index) {
		String[] result = null;
		try {
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/t")));
			readChunkTable();
			skipBytes((long) chunkOffsets[index]);
			short count;
			result = new String[count = readShort()];
			for (int i = 0; i < count; i++)
				result[i] = dataStream.readUTF();
			setDataStream((DataInputStream) null);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Puts the MIDlet-Version property, or 1.0.0, in place of XXXX in text 37, then puts a fixed
	 * name in place of |AAAA.
	 */
	private static void patchStrings() {
		String version;
		try {
			version = ((MIDlet) GloftBEOW.instance).getAppProperty("MIDlet-Version");
		} catch (Exception ex) {
			version = "1.0.0";
		}
		String s1;
		int indexOf;
		if ((indexOf = (s1 = texts[37]).indexOf("XXXX")) >= 0) {
			s1 = s1.substring(0, indexOf) + version + s1.substring(indexOf + 4);
			texts[37] = s1;
		}
		try {
			int indexOf1;
			if ((indexOf1 = s1.indexOf("|AAAA")) >= 0) {
				String s2 = s1.substring(0, indexOf1) + "|Lena Morrow" + s1.substring(indexOf1 + 5);
				texts[37] = s2;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Mode 0 to 3 sets min x, max x, min y or max y; -1 uses the map, and given maxima are right
	 * or bottom edges, so 600 for mode 1 gives 468.
	 */
	public static void setClampBounds(int v1, int v2, int mode) {
		if (mode == 0) {
			cameraMinX = (v1 == -1) ? 0 : v1;
		} else if (mode == 1) {
			cameraMaxX = (v1 == -1) ? layerPixelWidths[2] : v1 - 132;
		} else if (mode == 2) {
			cameraMinY = (v2 == -1) ? 0 : v2;
		} else if (mode == 3) {
			cameraMaxY = (v2 == -1) ? layerPixelHeights[2] : v2 - 156;
		}
	}

	public final void setFocus(int x, int y) {
		focusX = x;
		focusY = y;
	}

	/**
	 * Targets focus minus half the view, clamps to the bounds, adds shake, and keeps the camera
	 * inside the map; smooth mode moves part of the way, otherwise it snaps and re-centres focus.
	 */
	private void updateCamera(boolean smooth) {
		int tx;
		if ((tx = focusX - 66) < cameraMinX) {
			tx = cameraMinX;
		}
		if (tx > cameraMaxX) {
			tx = cameraMaxX;
		}
		int cx;
		if ((cx = tx + Player.screenShakeBase) < 0) {
			cx = 0;
		}
		int limitX = layerPixelWidths[2] - 132;
		if (cx >= limitX) {
			cx = limitX - 1;
		}
		int ty;
		if ((ty = focusY - 78) < cameraMinY) {
			ty = cameraMinY;
		}
		if (ty > cameraMaxY) {
			ty = cameraMaxY;
		}
		int cy;
		if ((cy = ty + Player.screenShakeOffset) < 0) {
			cy = 0;
		}
		int limitY = layerPixelHeights[2] - 156;
		if (cy >= limitY) {
			cy = limitY - 1;
		}
		if (smooth) {
			int dx = cx - cameraX;
			int dy = cy - cameraY;
			int adx = (dx >= 0) ? dx : -dx;
			int ady = (dy >= 0) ? dy : -dy;
			// The major axis step is capped at 30 with its slope kept: dx 90, dy 30 gives slope
			// 85, step 30 and 9, then three quarters moves 22 and 6. Equal axes are not capped.
			if (adx > ady) {
				if (adx > 30) {
					int slope = (dy << 8) / dx;
					dy = (dx = (dx > 0) ? 30 : -30) * slope >> 8;
				}
			} else if (adx < ady) {
				if (ady > 30) {
					int slope = (dx << 8) / dy;
					dx = (dy = (dy > 0) ? 30 : -30) * slope >> 8;
				}
			}
			if (scrollSmoothing != 0) {
				cameraX += dx / scrollSmoothing;
				cameraY += dy / scrollSmoothing;
			} else {
				cameraX += dx * 3 / 4;
				// Upward following pauses while the player is in frames 6, 8, 9, 10, 129 or 130.
				if (dy < 0 && Actor.player != null && (Actor.player.frame == 6 || Actor.player.frame == 8 || Actor.player.frame == 9 || Actor.player.frame == 10 || Actor.player.frame == 129 || Actor.player.frame == 130)) {
					cameraY += 0;
				} else {
					cameraY += dy * 3 / 4;
				}
			}
		} else {
			cameraX = cx;
			cameraY = cy;
			focusX = cx + 66;
			focusY = cy + 78;
		}
		viewRect[0] = (short) cameraX;
		viewRect[1] = (short) cameraY;
		viewRect[2] = (short) (cameraX + 132);
		viewRect[3] = (short) (cameraY + 156);
	}

	private static void freeLayers() {
		layerWidths = null;
		layerHeights = null;
		layerPixelWidths = null;
		layerPixelHeights = null;
		layerTiles = (byte[][]) null;
		layerIds = null;
		if (tileSprites != null) {
			for (int i = 0; i < tileSprites.length; i++)
				if (tileSprites[i] != null)
					tileSprites[i].free();
			tileSprites = null;
		}
	}

	/**
	 * 156 by 180 is the 132 by 156 view plus two tiles each way.
	 */
	private static void initBuffer() {
		bufferHeight = 180;
		bufferWidth = 156;
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	// Redraws into the wrapping tile buffer the tile rows and columns that came into view
	private void markDirty(int x, int y, boolean force) {
		// Covers 13 columns and 15 rows from the top-left tile, matching the buffer; force redraws
		// all of it.
		int tileX;
		int right = (tileX = x / 12) + 11 + 1;
		int tileY;
		int bottom = (tileY = y / 12) + 13 + 1;
		if (force) {
			redrawRegion(tileX, tileY, right, bottom);
			dirtyLeft = tileX;
			dirtyTop = tileY;
			dirtyRight = right;
			dirtyBottom = bottom;
			viewDirty = false;
		}
		// Moving right redraws from the old right plus one to the new right: dirtyLeft 5 and right
		// 17 becoming tileX 6 redraws column 18 only.
		if (dirtyLeft != tileX) {
			int from, to;
			if (dirtyLeft < tileX) {
				from = dirtyRight + 1;
				to = right;
			} else {
				from = tileX;
				to = dirtyLeft - 1;
			}
			redrawRegion(from, tileY, to, bottom);
			dirtyLeft = tileX;
			dirtyRight = right;
		}
		if (dirtyTop != tileY || dirtyBottom != bottom) {
			int from, to;
			if (dirtyTop < tileY) {
				from = dirtyBottom + 1;
				to = bottom;
			} else {
				from = tileY;
				to = dirtyTop - 1;
			}
			redrawRegion(tileX, from, right, to);
			dirtyTop = tileY;
			dirtyBottom = bottom;
		}
	}

	/**
	 * The buffer wraps, so the view may cross its edges and is copied in one, two or four parts: x
	 * 150 gives sx 150 and ex 126, copying 6 pixels then 126 from buffer x 0.
	 */
	private void drawTiles(Graphics graphics, int x, int y) {
		if (!bufferReady) {
			graphics.setColor(0);
			graphics.setClip(0, 0, 132, 156);
			graphics.fillRect(0, 0, 132, 156);
			return;
		}
		int sx = x % bufferWidth;
		int sy = y % bufferHeight;
		int ex = (x + 132) % bufferWidth;
		int ey = (y + 156) % bufferHeight;
		if (ex > sx) {
			if (ey > sy) {
				drawBufferPart(graphics, sx, sy, 132, 156, 0, 0);
			} else {
				drawBufferPart(graphics, sx, sy, 132, 156 - ey, 0, 0);
				drawBufferPart(graphics, sx, 0, 132, ey, 0, 156 - ey);
			}
		} else if (ey > sy) {
			drawBufferPart(graphics, sx, sy, 132 - ex, 156, 0, 0);
			drawBufferPart(graphics, 0, sy, ex, 156, 132 - ex, 0);
		} else {
			drawBufferPart(graphics, sx, sy, 132 - ex, 156 - ey, 0, 0);
			drawBufferPart(graphics, sx, 0, 132 - ex, ey, 0, 156 - ey);
			drawBufferPart(graphics, 0, sy, ex, 156 - ey, 132 - ex, 0);
			drawBufferPart(graphics, 0, 0, ex, ey, 132 - ex, 156 - ey);
		}
	}

	/**
	 * Clamps to layer 1, draws every layer except the last into the buffer at wrapped positions,
	 * and repeats layer 0 so a small background tiles the map.
	 */
	private static void redrawRegion(int left, int top, int right, int bottom) {
		if (left < 0)
			left = 0;
		if (top < 0)
			top = 0;
		int lastLayer = layerCount - 1;
		if (right >= layerWidths[1])
			right = layerWidths[1] - 1;
		if (bottom >= layerHeights[1])
			bottom = layerHeights[1] - 1;
		int py = top * 12 % bufferHeight;
		for (int ty = top; ty <= bottom; ty++) {
			int px = left * 12 % bufferWidth;
			for (int tx = left; tx <= right; tx++) {
				for (int layer = 0; layer < lastLayer; layer++) {
					int index = (layer == 0) ? layerWidths[layer] * (ty % layerHeights[layer]) + tx % layerWidths[layer] : layerWidths[layer] * ty + tx;
					drawLayerTile(bufferGraphics, layer, index, px, py);
				}
				px += 12;
				if (px >= bufferWidth)
					px -= bufferWidth;
			}
			py += 12;
			if (py >= bufferHeight)
				py -= bufferHeight;
		}
	}

	private static void drawBufferPart(Graphics graphics, int sx, int sy, int w, int h, int dx, int dy) {
		graphics.setClip(dx, dy, w, h);
		graphics.drawImage(bufferImage, dx - sx, dy - sy, 20);
	}

	/**
	 * -1 is an empty tile; the high bit mirrors the tile and the low 7 bits select it.
	 */
	private static void drawLayerTile(Graphics graphics, int layer, int index, int x, int y) {
		byte tile;
		if ((tile = layerTiles[layer][index]) == -1) {
			return;
		}
		int value = tile & 0xFF;
		int flip = 0;
		if ((value & 0x80) != 0) {
			flip = 1;
		}
		tileSprites[layer].drawTile(graphics, value & 0x7F, x, y, flip);
	}

	/**
	 * Returns the first group holding the actor value, or -1.
	 */
	public static int findGroupOf(int value) {
		for (int i = 0; i < groupCount; i++)
			for (int j = 0; j < groupSizes[i]; j++) {
				if (groupActors[i][j] == value)
					return i;
			}
		return -1;
	}

	/**
	 * Uses activeGroup, which must be set before this call.
	 */
	public static void startGroup() {
		Actor.addGroup(groupActors[activeGroup], groupSizes[activeGroup]);
	}

	public static void stopGroup() {
		if (activeGroup >= 0) {
			Actor.removeGroup(groupActors[activeGroup], groupSizes[activeGroup]);
			groupTicks = -1;
			activeGroup = -1;
			focusActor = null;
			Actor.updateActors();
		}
	}

	/**
	 * Fast-forwards the group by stepping member paths and ticking until stopGroup clears
	 * focusActor, then snaps the camera and redraws the buffer unless the focus actor was in frame
	 * 7.
	 */
	private void runGroup() {
		try {
			boolean notDeath = focusActor.frame != 7;
			while (focusActor != null) {
				if (groupTicks >= 0) {
					int length = groupActors[activeGroup].length;
					for (int i = 0; i < length; i++)
						Actor.actors[groupActors[activeGroup][i]].stepPath();
				}
				tickGroup();
			}
			updateCamera(false);
			markDirty(cameraX, cameraY, notDeath);
			clearKeys();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forces a full buffer redraw on the first tick, then stops the group once groupTicks reaches
	 * its duration.
	 */
	private static void tickGroup() {
		if (activeGroup >= 0) {
			if (groupTicks == 0 && focusActor.frame != 7)
				instance.markDirty(cameraX, cameraY, true);
			groupTicks++;
			if (groupTicks >= groupDurations[activeGroup]) {
				if (focusActor.frame != 7)
					clearKeys();
				stopGroup();
			}
		}
	}

	public static boolean contains(int value, int[] values) {
		for (int i = 0; i < values.length; i++)
			if (value == values[i])
				return true;
		return false;
	}

	/**
	 * Reads layer 2; columns outside the map give 12, rows outside give -1.
	 */
	public static byte tileAt(int tileX, int tileY) {
		int w = layerWidths[2];
		int h = layerHeights[2];
		if (tileX < 0 || tileX >= w)
			return 12;
		if (tileY < 0 || tileY >= h)
			return -1;
		return layerTiles[2][w * tileY + tileX];
	}

	/**
	 * Division truncates toward zero, so pixels -11 to -1 map to column 0 as well.
	 */
	public static byte tileAtPixel(int x, int y) {
		return tileAt(x / 12, y / 12);
	}

	public static final boolean isNavKey(int key) {
		boolean result;
		// These predicates only compare against fixed sets; isSelectKey and isBackKey accept the
		// same set.
		return result = (key == -1 || key == 2 || key == 3 || key == 1 || key == 5 || key == 8 || key == 4 || key == 6 || key == 11 || key == 10);
	}

	public static final boolean isSelectKey(int key) {
		boolean result;
		return result = (key == 0 || key == 1 || key == 2 || key == 3 || key == 4 || key == 8 || key == 9);
	}

	public static final boolean isBackKey(int key) {
		boolean result;
		return result = (key == 0 || key == 1 || key == 2 || key == 3 || key == 4 || key == 8 || key == 9);
	}

	public static final boolean isSlotTwo(int key) {
		boolean result;
		return result = (key == 2);
	}

	public static final int colorFor(int key) {
		switch (key) {
			case 2:
				return 16777215;
			case 3:
				return 20;
		}
		return 0;
	}

	public static final boolean isSlotOne(int key) {
		boolean result;
		return result = (key == 1);
	}

	public static final boolean isSlotOneAlt(int key) {
		boolean result;
		return result = (key == 1);
	}

	/**
	 * Fills freeEdgeSlot, or the first empty slot; with all four in use the edge is dropped.
	 */
	public static void addEdge(Actor first, Actor second, boolean flag) {
		if (freeEdgeSlot == -1) {
			for (int i = 0; i < 4; i++) {
				if (platformEdges[i][0] == null) {
					freeEdgeSlot = i;
					break;
				}
			}
			if (freeEdgeSlot == -1) {
				return;
			}
		}
		platformEdges[freeEdgeSlot][0] = first;
		platformEdges[freeEdgeSlot][1] = second;
		// True when the first actor lies lower on screen, with a larger posY.
		edgeFacing[freeEdgeSlot] = (first.posY > second.posY);
		edgeFlip[freeEdgeSlot] = flag;
		freeEdgeSlot = -1;
	}

	/**
	 * Frees the first slot that uses the actor and marks it for the next addEdge.
	 */
	public static void removeEdge(Actor actor) {
		for (int i = 0; i < 4; i++) {
			if (platformEdges[i][0] == actor || platformEdges[i][1] == actor) {
				freeEdgeSlot = i;
				platformEdges[i][0] = null;
				platformEdges[i][1] = null;
				break;
			}
		}
	}

	private static void clearEdges() {
		freeEdgeSlot = 0;
		for (int i = 0; i < 4; i++) {
			platformEdges[i][0] = null;
			platformEdges[i][1] = null;
		}
	}

	/**
	 * Interpolates the edge height at x: edge (0,100) to (60,130) at x 30 gives 115, so y 120
	 * snaps to 115; y stays when outside the span, 15 or more away, or above the line with
	 * fallback at most 0.
	 */
	public static int snapToEdge(int slot, int x, int y, int fallback) {
		if (slot == -1 || platformEdges[slot][0] == null || platformEdges[slot][1] == null) {
			return y;
		}
		int x1 = platformEdges[slot][0].posX;
		int x2 = platformEdges[slot][1].posX;
		if (x > x2 || x < x1) {
			return y;
		}
		int z1 = platformEdges[slot][0].posY;
		int z2;
		int lineY = (z2 = platformEdges[slot][1].posY) - z1;
		lineY = (lineY * (x - x1) / (x2 - x1) + z1);
		if (y <= lineY && fallback <= 0 || Math.abs(y - lineY) >= 15) {
			return y;
		}
		return lineY;
	}

	/**
	 * True when the actor is within 1 pixel below to 9 above the line; for the player facing
	 * against the edge, also when its next position from 8-bit fixed speed lies more than 1 pixel
	 * below.
	 */
	public static final boolean isOnEdge(Actor actor) {
		int slot = actor.edgeSlot;
		int x1 = actor.posX;
		int z1 = actor.posY;
		if (slot == -1 || platformEdges[slot][0] == null || platformEdges[slot][1] == null) {
			return false;
		}
		int x2 = platformEdges[slot][0].posX;
		int x3 = platformEdges[slot][1].posX;
		if (x1 > x3 || x1 < x2) {
			return false;
		}
		int z2 = platformEdges[slot][0].posY;
		int z3 = platformEdges[slot][1].posY;
		int lineY = z3 - z2;
		lineY = lineY * (x1 - x2) / (x3 - x2) + z2;
		if (z1 - lineY > 1) {
			return false;
		}
		if (z1 - lineY > -10) {
			return true;
		}
		if (actor == Actor.player && edgeFacing[slot] != actor.hasFlag(1)) {
			int i2;
			int step = z3 - z2;
			i2 = (step * ((actor.posXFixed + (actor.velocityX) >> 8) - x2) / (x3 - x2)) + z2;
			if ((actor.posYFixed + (actor.velocityY) >> 8) - i2 > 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Stores the first slot whose span holds x and whose height range widened by 15 holds y, or
	 * -1.
	 */
	public static boolean findEdge(Actor actor, int x, int y) {
		for (int i = 0; i < 4; i++) {
			if (platformEdges[i][0] == null || platformEdges[i][1] == null) {
				continue;
			}
			int x1 = platformEdges[i][0].posX;
			int x2 = platformEdges[i][1].posX;
			int z1 = platformEdges[i][0].posY;
			int z2;
			int lineMax = z1 < (z2 = platformEdges[i][1].posY) ? z2 : z1;
			int d1 = y - lineMax;
			int lineMin = (z1 > z2) ? z2 : z1;
			int d2 = lineMin - y;
			if (x > x2 || x < x1 || d1 > 15 || d2 > 15) {
				continue;
			}
			actor.edgeSlot = i;
			return true;
		}
		actor.edgeSlot = -1;
		return false;
	}

	// Advances each cheat key sequence with the keys pressed since the last call
	private static void handleCheats() {
		// Each row's index advances when the next expected bit was pressed and resets to 1
		// otherwise; row 4 completes with one press of its only key.
		if (pendingInput == 0) {
			return;
		}
		for (int i = 0; i < cheatCodes.length; i++) {
			int step = cheatCodes[i][0];
			if ((pendingInput & cheatCodes[i][step]) != 0) {
				step++;
				if (step == cheatCodes[i].length) {
					// Effects depend on screen: the menu unlocks all levels, the credits toggle
					// the cheat flag, and elsewhere codes 1 to 4 end the level, refill, make
					// invincible, or toggle the debug flag.
					if (gameState == 3) {
						if (i == 0) {
							unlockedLevels = levelCount;
							saveRecord(true);
							filteredMenu = null;
						}
					} else if (gameState == 17) {
						if (i == 5) {
							cheatEnabled = !cheatEnabled;
						}
					} else {
						switch (i) {
							case 1:
								saveProgress();
								subState = 7;
								shakeTimer = 0;
								requestUnload();
								break;
							case 2:
								Actor.player.hp = Actor.player.maxHealth;
								Actor.player.currentMagic = Actor.player.maxMagic;
								break;
							case 3:
								Actor.player.invincibleTimer = 500;
								break;
							case 4:
								if (cheatEnabled && gameState == 7) {
									debugToggle = !debugToggle;
									Actor.player.setAction(0, 0);
								}
								break;
						}
					}
					step = 1;
				}
			} else {
				step = 1;
			}
			cheatCodes[i][0] = step;
		}
		pendingInput = 0;
	}

	/**
	 * Approximates length as ax + ay minus about five eighths of the smaller: 30 and 40 give 70 -
	 * 15 - 7 + 3 = 51.
	 */
	public static int manhattan(int dx, int dy) {
		int ax = (dx >= 0) ? dx : -dx;
		int ay = (dy >= 0) ? dy : -dy;
		int min = (ax > ay) ? ay : ax;
		int result;
		return result = ax + ay - (min >> 1) - (min >> 2) + (min >> 3);
	}

	/**
	 * Halves each bar segment from difficulty 2 on, matching the divisor drawFocusBar gets.
	 */
	public static void setFocusActor(Actor target, int range) {
		focusRange = range;
		focusTarget = target;
		barTimer = 0;
		int div = 1;
		if (difficulty >= 2) {
			div = 2;
		}
		barDisplayed = barPrevious = range / div;
	}

	public static void clearFocus() {
		focusRange = 0;
		focusTarget = null;
	}

	/**
	 * Shows hp in segments; the row index picks the colour, so a second segment uses the next
	 * colours: range 40 split in two gives 20, hp 30 draws row 0 with 54 pixels, and hp 20 shows a
	 * full segment.
	 */
	private static void drawFocusBar(Graphics graphics, int divisor) {
		if (focusTarget != null && focusTarget.hp > 0) {
			int segment = focusRange / divisor;
			int hp = (focusTarget.hp < 0) ? 0 : focusTarget.hp;
			int row;
			int rowIdx = (row = barLastRow - (hp - 1) * divisor / focusRange - 1);
			if (row < 0) rowIdx = 0;
			int cell = hp % segment;
			int rem = focusRange % segment;
			if (cell <= rem && hp > rem) {
				cell = segment;
			}
			// On a change, a white trail from the new value back to the old one flashes for up to
			// 20 steps.
			if (cell != barDisplayed) {
				if (barTimer == 0) {
					barPrevious = barDisplayed;
				}
				if (barPrevious < cell) {
					barPrevious = segment;
				}
				barTimer = 20;
			}
			hudSprite.drawFrame(graphics, 19, 12, 148, 0, 0, 0);
			hudSprite.drawFrame(graphics, 19, 120, 148, 1, 0, 0);
			graphics.setClip(0, 0, 132, 176);
			for (int i = 0; i < 7; i++) {
				if (i < 1) {
					graphics.setColor(stripeColors[i]);
					graphics.drawLine(12, 148 + i, 120, 148 + i);
				} else if (i > 5) {
					graphics.setColor(stripeColors[i - 5 + 3 - 1]);
					graphics.drawLine(12, 148 + i, 120, 148 + i);
				}
			}
			for (int i = 0; i < 7; i++) {
				if (i >= 1 && i <= 5) {
					graphics.setColor(barColors[rowIdx + 1][i - 1]);
					graphics.drawLine(12, 148 + i, 120, 148 + i);
					graphics.setColor(barColors[rowIdx][i - 1]);
					graphics.drawLine(12, 148 + i, 12 + 108 * cell / segment, 148 + i);
					if (barPrevious != cell && frameCounter % 2 == 0 && barTimer > 0) {
						barTimer--;
						graphics.setColor(16777215);
						graphics.drawLine(12 + 108 * cell / segment, 148 + i, 12 + 108 * barPrevious / segment, 148 + i);
					}
				}
			}
			barDisplayed = cell;
		}
	}

	/**
	 * Reads the whole /sou blob and splits it per chunk, keeping a copy of offsets because
	 * setDataStream clears chunkOffsets; empty chunks stay null.
	 */
	private static void loadSounds() {
		try {
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/sou")));
			readChunkTable();
			levelSoundData = new byte[loadCount][];
			byte[] bs = new byte[chunkOffsets[loadCount]];
			int[] offsets = chunkOffsets;
			readBytes(bs);
			setDataStream((DataInputStream) null);
			collectGarbage();
			for (int i = 0; i < loadCount; i++) {
				int size;
				if ((size = offsets[i + 1] - offsets[i]) > 0) {
					levelSoundData[i] = new byte[size];
					System.arraycopy(bs, offsets[i], levelSoundData[i], 0, size);
				}
			}
			collectGarbage();
			currentTrack = -1;
		} catch (Exception ex) {
		}
	}

	/**
	 * Creates a MIDI player for the track, registers the screen as listener, and realizes it
	 * before closing the source stream.
	 */
	private static void loadTrack(int index) {
		try {
			ByteArrayInputStream stream = null;
			if (index < 0) {
				player = Manager.createPlayer(stream = new ByteArrayInputStream(levelSoundData[index]), "audio/wav");
			} else {
				player = Manager.createPlayer(stream = new ByteArrayInputStream(levelSoundData[index]), "audio/midi");
			}
			player.addPlayerListener(GloftBEOW.screen);
			player.realize();
			stream.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns false with sound off or a negative track; a different track replaces the player, the
	 * same one restarts, and true means start succeeded.
	 */
	public static boolean playTrack(int track) {
		if (!soundEnabled) {
			return false;
		}
		if (track < 0) {
			return false;
		}
		try {
			int state;
			if (track < 0 && (state = (currentTrack >= 0) ? 0 : currentTrack) > track && player.getState() == 400) {
				return false;
			}
			if (track != currentTrack) {
				stopTrack();
				releasePlayer();
				loadTrack(track);
			}
			currentTrack = track;
			player.start();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 400 and 300 are the MMAPI STARTED and PREFETCHED states; currentTrack is cleared even after
	 * errors.
	 */
	private static void stopTrack() {
		try {
			if (player == null) {
				return;
			}
			if (player.getState() == 400) {
				player.stop();
			}
			if (player.getState() == 300) {
				player.deallocate();
			}
		} catch (Exception ex) {
		}
		currentTrack = -1;
	}

	private static void releasePlayer() {
		if (player != null) {
			try {
				player.close();
				player.deallocate();
			} catch (Exception ex) {
			}
			player = null;
		}
	}

	/**
	 * End of media clears currentTrack, so playing the same track again loads a new player.
	 */
	public final void playerUpdate(javax.microedition.media.Player player, String event, Object data) {
		try {
			if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
				if (event == PlayerListener.END_OF_MEDIA) {
					currentTrack = -1;
				}
			}
		} catch (Exception ex) {
		}
	}
}
