/*
 * Drives a 240 by 320 canvas game: run() repaints about every 68 ms, and each paint() reads the
 * keys, then dispatches on the shared m_gameState to an update routine that both advances logic
 * and draws. Loading is split into small resumable steps (loadDataBehindLogo, loadGlobalData,
 * LoadLevel and its sub-loaders), each driven by a static step counter and called once per frame.
 * All of them share one current DataInputStream and one offset table of data blocks. Play combines
 * a camera, a wrapped off-screen map buffer, actors, trailers and HUD drawing; changeState
 * switches screens and starts or stops music. Progress is kept in static arrays saved to one RMS
 * record, keys are bitmasks fed by keyPressed and keyReleased, and sound uses one Player per
 * effect plus one shared music Player.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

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

public class CGame
    extends Canvas
    implements Runnable, DKeyInput, DScreen, PlayerListener
{
 
    /**
     * Screen state that paint() dispatches on. changeState writes it and saves the old value in
     * m_prevGameState, which back keys, updateInfo, updateAbout and updateConfirm read to decide
     * where to return or what to draw.
     */
    static int m_gameState = 0;
    static int m_prevGameState = -1;
    /**
     * Sub-state inside game state 7, read by updateLevel: 1 plays, 2 restores the checkpoint, 3
     * moves to the next level or the ending, 5 runs the fail delay, 6 unloads and returns to state
     * 3, 7 plays the win fade, 8 shows the briefing and 9 shows the intro text. State 23 reuses it
     * as its own phase counter from 0 to 3.
     */
    static int m_nLevelState;
    static ASprite s_SpriteSplash;
    static ASprite s_SpriteFontBig; 
    static Graphics s_g;
    static DirectGraphics s_dg;
    static CGame s_game;
    /**
     * Scratch counter whose meaning depends on the screen: scroll velocity in 1/256 pixel steps
     * for processMoveUpDown, right edge of the game-over wipe, scroll speed on the high score
     * list, and the alternating title index in the ending.
     */
    static int m_GameCounter;
    static int m_currLevel;
    static boolean m_isExitGame, m_isGameSuspend;
    /**
     * Sprites indexed by resource ID. The first m_nAnimsUsedInAllLevelsCount come from "/ia" and
     * stay loaded; the rest come from "/ib" for each level and are released by DestroyLevel.
     */
    static ASprite m_sprites[];
    static byte m_scenesMapID[];
    static int m_nScenesCount;
    static int m_nAnimsCount;
    static int m_nAnimsUsedInAllLevelsCount;
    /**
     * One bit mask per scene: bit r set means sprite r is loaded for that scene. Only bits from
     * m_nAnimsUsedInAllLevelsCount upward are tested, and a long limits the sprite index to 63.
     */
    static long m_scenesUsedAnimsFlag[];
    /**
     * Index into m_levelTexts that drawInfoText shows at the bottom of the level screen; -1 hides
     * it, and initLevel and loadSavePoint set it back to -1.
     */
    static int s_textID;
    static boolean s_bloodEffect;
    /**
     * Frame counter for the fail delay (level state 5) and the win fade (level state 7); each
     * branch sets it back to 0 when it finishes.
     */
    static int s_levelFailWinTime;
    /**
     * Difficulty, equal to the chosen DIFF_MENU position, 0 to 3. At 0 lives are not counted; 1, 2
     * and 3 give 10, 3 and 1 lives in initLevel. From 2 up the boss bar is split into two
     * segments.
     */
    static int s_difficult;
    static int s_lifeCount;  
    /**
     * s_loadingState is the step of loadDataBehindLogo and then of loadGlobalData, which run one
     * after the other and share it. s_timer is a frame counter or scroll offset reused by many
     * screens, which set it to 0 before handing over.
     */
    static int s_loadingState,m_frameCounter,s_timer;
    long m_frameTick4FPS;
    static ASprite s_logoSprite;
    static Image s_logoImg;

    /**
     * Step counters of the resumable level routines. Each Reset method sets its counter to 1, and
     * each loader call does one step and advances it, so a full load spreads over many frames
     * while the loading screen keeps drawing.
     */
    static int m_LevelDestroyStage;
    static int m_LevelInitState;
    int m_levelFlags;
    int m_levelTimeCriterion1;
    int m_levelTimeCriterion2;
    static int m_LevelLoadingState;
    static int m_AniLoadingState;
    static int m_MapLoadingState;
    static int m_TileLoadingState;
    static int m_SceneLoadingState;
    /**
     * While set in state 7, paintLevel fills the screen white or draws a red border;
     * clearLevelStatic, initLevel and the resume and restart menu entries clear them.
     */
    static boolean s_IsFlashWhiteBackScreen;
    static boolean s_IsFlashRedBackRect;
    /**
     * Ending text built in level state 3 from text 74 with the total kills and crystals put in
     * place of its markers; updateEndGameStory shows it on the first page.
     */
    static String s_strEndingGain;
    static int s_endStoryCounter;
    /**
     * Text index of the final title: 77 when the summed best scores reach 30000 or the debug flag
     * is on, otherwise 78. It also picks the ending text and the ending music.
     */
    static int s_finalTitle;
    /**
     * Text index that updateConfirm shows. The same value selects what its left soft key does, so
     * a new confirm action needs both a text and a branch there.
     */
    static int s_confirmTextID = -1;

    /**
     * Each menu is a list of m_commonTexts indices: DrawVerticalMenu prints those texts and
     * ConfirmMenu switches on the selected index, so the order here is the order on screen.
     */
    static final byte[] YES_NO_MENU = {31, 29};
    static final byte[] IN_GAME_MENU = {13, 15, 14, 12, 9, 11};
    static final byte[] MAIN_MENU = {6, 4, 7, 9, 10, 8, 11};
    static final byte[] OPTION_MENU = {12, 19, 2, 24};
    static final byte[] DIFF_MENU = {20, 21, 22, 23};
    /**
     * Shortened copy made by removeMenuItem. While it is non-null the menu screens draw it instead
     * of rebuilding, so the removal is done once per visit; changeState drops it when leaving
     * state 3 or 8, and updateChooseDiff drops it itself.
     */
    static byte[] s_tempMenu;
    static int m_curMenuItem;
    /**
     * Main menu position saved before entering options or the difficulty chooser and restored by
     * their back keys.
     */
    static int m_curMenuItemBak;
    static int m_triangleOffset;

    /**
     * Per-row colours of the HUD bars. DrawInterface draws the HP bar as 12 one-pixel rows: rows
     * 0-2 and 9-11 take border colours from the first table by row number, rows 3-8 take fill
     * colours from the chosen set of the second table at row minus 3.
     */
    static int[] s_aBloodBarBoardColor = {0, 14600265, 6116912, 0, 0, 0, 0, 0, 0, 9861408, 14721104, 4198432};
    static int[][] s_aBloodBarColor = {{16765201, 16776977, 16776977, 16776977, 16765201, 14786833},
            {16720657, 16732177, 16732177, 16732177, 16720657, 15859721}};
    /**
     * Rage bar colours in the same scheme with 11 rows: rows 3-7 are filled from one of the three
     * sets, cycled by frame while s_rageBarFlashTime runs.
     */
    static int[] s_aRageBarBoardColor = {0, 14600265, 6116912, 0, 0, 0, 0, 0, 9861408, 3881001, 0};
    static int[][] s_aRageBarColor = {{1551359, 4908543, 4908543, 1551359, 430335},
            {1541375, 4900607, 4900607, 1541375, 422143}, {1531647, 4892927, 4892927, 1531647, 409855}};
    /**
     * HUD sprite, set by initInterface to m_sprites[7]; it also supplies the arrows on the high
     * score and level screens, the combo digits and the boss bar ends.
     */
    static ASprite s_AnimationInterface;

    static int s_curLanguage;
    /**
     * Language read from the record. -1, or any value outside the language range, sends the
     * start-up to the language chooser, state 80.
     */
    static int s_savedLanguage = -1;
    /**
     * Highlighted row in the language chooser; wraps between 0 and LANGUAGE_COUNT - 1.
     */
    static int s_curSelLang;
    static final int LANGUAGE_COUNT = 2;
    /**
     * For each language: its select-language title, its own name and its two soft key labels,
     * taken from that language's common texts so the chooser shows every entry in its own
     * language.
     */
    static String[][] s_strSelectLanuage;
    static final int INDEX_STR_SELLANG_SELECT_LANG = 0;
    static final int INDEX_STR_SELLANG_LANG = 1;
    static final int INDEX_STR_SELLANG_SELECT = 2;
    static final int INDEX_STR_SELLANG_BACK = 3;
    /**
     * Block IDs inside a language's section of "/t", passed to LoadTextBlock.
     */
    static final int TEXT_BLOCK_ID_COMMON = 0;
    static final int TEXT_BLOCK_ID_IGP = 1;
    
    static void gc()
    {
        System.gc();
    }
    
    /**
     * Returns null when the image can't be created, such as when the resource is absent.
     */
    static Image loadImage(String fileName)
    {
        try
        {
            return Image.createImage(fileName);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Both loadGlobalData and loadDataBehindLogo start from step 1 after this.
     */
    void initLoadingState()
    {
        s_loadingState = 1;
    }
    
    /**
     * Loads shared game data one step per call and returns true only on the call that runs step 7;
     * paint state 4 calls it every frame and shows m_loadingProgress in between. An exception is
     * swallowed before the step counter moves, so a failing step is retried on the next frame.
     */
    boolean loadGlobalData()
    {
        boolean isLoadDataDone = false;
        try
        {
            switch (s_loadingState)
            {
                case 1:
                    m_loadingProgress = 0;                    
                    s_loadingState = 2;
                    break;
                case 2:
                    // The reads below follow the layout of "/c": three counts, one map ID byte per
                    // scene, one mask per scene, actor class info and then the math tables, so
                    // their order must not change.
                    SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/c")));
                  
                    // Counts are single signed bytes, so the format allows at most 127 of each.
                    m_nAnimsCount = ReadByte();
                    m_nAnimsUsedInAllLevelsCount = ReadByte();
                    m_nScenesCount = ReadByte();

                    m_scenesMapID = new byte[m_nScenesCount];
                    m_scenesUsedAnimsFlag = new long[m_nScenesCount];

                    ReadBytes(m_scenesMapID);
                    for (int i = 0; i < m_nScenesCount; i++)
                    {
                        m_scenesUsedAnimsFlag[i] = ReadLong();
                    }

                    // readActorClassInfo reads from the current stream, between the masks and the
                    // math tables.
                    CActor.readActorClassInfo();

                    /* initialize random number */
                    InitRamdom();

                    /* load math data */
                    LoadMathData();

                    SetCurrentInputStream(null);
     
                    s_loadingState = 3;
                    m_loadingProgress = 15;
                    break;
                case 3:
                    s_loadingState = 4;
                    m_loadingProgress = 30;
                    break;
                case 4:
                    // Each step does little work so the loading screen redraws in between; the
                    // offset table of "/ia" is read on the next frame.
                    SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/ia")));
                     
                    m_sprites = new ASprite[m_nAnimsCount];
                    s_loadingState = 5;
                    m_loadingProgress = 40;
                    break;
                case 5:
                    // ReadOffsetTable also sets m_loadingResID to 0, which step 6 uses as the next
                    // sprite index.
                    ReadOffsetTable();     
                    s_loadingState = 6;
                    m_loadingProgress = 50;
                    m_loadingResID = 0;
                    break;
                case 6:
                {
                    int resourceID = m_loadingResID;
                    // Loads one shared sprite per frame. Blocks are read in file order without
                    // skipping, so sprite r must be block r. Sizes come from neighbouring offsets:
                    // with offsets 0, 1200, 3000 sprite 0 takes 1200 bytes and sprite 1 takes
                    // 1800. Progress runs from 50 to 100: with 20 shared sprites, after 5 it is 50
                    // + 250 / 20 = 62.
                    if (m_loadingResID < m_nAnimsUsedInAllLevelsCount)
                    {
                        LoadSprite(resourceID,
                            m_dataBlocksOffset[resourceID + 1]
                                - m_dataBlocksOffset[resourceID]);
                        m_loadingResID++;
                        m_loadingProgress = 50
                            + (50 * m_loadingResID / m_nAnimsUsedInAllLevelsCount);
                        break;
                    }
                     
                    s_loadingState = 7;
                    m_loadingProgress = 100;
                    break;
                }
                case 7:
                    isLoadDataDone = true;
                     
                    SetCurrentInputStream(null);

                    // From here the HUD sprite is m_sprites[7], so index 7 has to be one of the
                    // shared sprites for the HUD to draw.
                    initInterface();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
        }

        return isLoadDataDone;
    }
   
    /**
     * Runs behind the logo, one step per frame from paint state 1: opens "/f", loads the splash
     * and font sprites, closes the stream, loads the saved record, sets the font spacing and
     * returns true at step 9. Empty steps only spread the work over frames. Exceptions are
     * swallowed and the step is retried on the next frame.
     */
    boolean loadDataBehindLogo()
    {
        boolean isLoadDataDone = false;
        try
        {
            switch (s_loadingState)
            {
                case 0:
                    s_loadingState++;
                    break;
                case 1:
                    SetCurrentInputStream(new DataInputStream("".getClass().getResourceAsStream("/f")));
                    s_loadingState ++;
                    break;
                case 2:
                    s_loadingState ++;
                    break;
                case 3: 
                    if (s_SpriteSplash ==null)
                    {
                        s_SpriteSplash =new ASprite();
                        // Each block is a length prefix followed by prefix + 1 bytes; the splash
                        // uses an int prefix and the font an unsigned short.
                        byte data[] = new byte[ReadInt() + 1];
                        ReadBytes(data);
                        s_SpriteSplash.Load(data, 0, -1, 2);
                    }
                    s_loadingState ++;
                    break;
                case 4:                     
                    if (s_SpriteFontBig ==null)
                    {
                        s_SpriteFontBig =new ASprite();
                        byte data[] = new byte[ReadUnsignedShort() + 1];
                        ReadBytes(data);
                        s_SpriteFontBig.Load(data, 0, 0, 6);
                        s_SpriteFontBig.SetLineSpacing(7);
                    }
                    s_loadingState ++;
                    break;
                case 5:                           
                    s_loadingState ++;
                    break;
                case 6:
                    SetCurrentInputStream(null);
                    // Loading the record here makes s_savedLanguage known when the logo ends; on
                    // the first run this also writes a default record.
                    saveLoadRecord(false);
                    s_loadingState ++;
                    break;
                case 7:
                     s_SpriteFontBig.SetCharSpacing(0);
                     s_loadingState ++;
                     break;
                case 8:
                    s_loadingState ++;
                    break;
                    
                case 9:
                    isLoadDataDone = true;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
        }

        return isLoadDataDone;
    }
    
    /**
     * Reloads the splash sprite for the menu screens after changeState(6) freed it, reading only
     * the first block of "/f", the same data loadDataBehindLogo reads first.
     */
    static void loadMenuBG()
    {
        try
        {
            SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/f")));
        
            s_SpriteSplash = new ASprite();
        
            byte data[] = new byte[ReadInt() + 1];
        
            ReadBytes(data);
            s_SpriteSplash.Load(data, 0, 1, 2);
            SetCurrentInputStream(null);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Frees the splash sprite before a level loads; updateMainMenu and drawMenuBG both handle it
     * being null.
     */
    static void freeMenuBG()
    {
        if (s_SpriteSplash !=null)
        {
            s_SpriteSplash.ReleaseAll();
            s_SpriteSplash =null;
        }
    }
    
    void LoadPreConfig()
    {
        /*
         * Determine whether the blood effect is shown or not.
         * If the BLOOD key (in jad file) is "1", the blood effect is displayed.
         */
        try
        {
            // s_bloodEffect keeps its previous value when the property is absent, and errors are
            // ignored.
            String bloodEffect = 
                ((MIDlet)GloftBEOW.m_midlet).getAppProperty("BLOOD");
            if (bloodEffect != null)
            {
                s_bloodEffect = bloodEffect.trim().equals("1");
            }
        }
        catch (Exception e)
        {
        }
        
        gc();
    }
    
    /**
     * Reads exactly dataLen bytes from the current stream, which keeps the stream aligned with the
     * next block. Sprites 31 and 8 get a different third Load argument by level: sprite 31 when
     * bit m_currLevel of 0x404 is set, which is m_currLevel 2 or 10, and sprite 8 from m_currLevel
     * 9 up.
     */
    ASprite LoadSprite(int resourceID, int dataLen) throws Exception
    {
        m_sprites[resourceID] = null;
        m_sprites[resourceID] = new ASprite();

        byte data[] = new byte[dataLen];

        ReadBytes(data);

        if (resourceID == 31)
        {
            if (((1 << m_currLevel) & 0x404) != 0)
            {
                m_sprites[resourceID].Load(data, 0, 1, 2);
            }
            else
            {
                m_sprites[resourceID].Load(data, 0, 0, 2);
            }
        }
        else if (resourceID == 8)
        {
            if (m_currLevel >= 9)
            {
                m_sprites[resourceID].Load(data, 0, 1, 2);
            }
            else
            {
                m_sprites[resourceID].Load(data, 0, 0, 2);
            }
        }
        else
        {
            m_sprites[resourceID].Load(data, 0, -1, 2);
        }
         
        data = null;
        gc();
     
        return m_sprites[resourceID];
    }
    
    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Game thread loop: each frame paints synchronously with repaint plus serviceRepaints,
        // then sleeps the rest of a 68 ms budget, at least 1 ms. A 50 ms paint sleeps 18 ms, a 90
        // ms paint sleeps 1 ms, and a clock that went backwards also sleeps 1 ms. When
        // m_isExitGame is set the loop ends and DestroyGame runs.
        long _startTimeInMS = 0L;
        long _endTimeInMS = 0L;
        long _sleepTimeInMS = 0L;
        while (!m_isExitGame)
        {
            _startTimeInMS = System.currentTimeMillis();

            repaint();
            serviceRepaints();

            _endTimeInMS = System.currentTimeMillis();
            _sleepTimeInMS = _endTimeInMS < _startTimeInMS ? 1 : 68 - (_endTimeInMS - _startTimeInMS);

            _sleepTimeInMS = _sleepTimeInMS >= 1 ? _sleepTimeInMS : 1;
            try
            {
                Thread.sleep(_sleepTimeInMS);
            }
            catch (Exception ex)
            {
                // ignore
            }
            // m_frameCounter drives blinking and animation everywhere; it keeps counting while
            // paint returns early during suspension.
            m_frameCounter ++;
        }

        DestroyGame();
    }
    
    /**
     * Runs on the game thread after the loop ends; players are closed before the MIDlet is told it
     * is destroyed.
     */
    void DestroyGame()
    {
        ReleaseSounds();

        ((MIDlet)GloftBEOW.m_midlet).notifyDestroyed();
    }

    protected void paint(Graphics g)
    {
        // While hidden nothing advances, not even key edges, until _showNotify clears the flag.
        if (m_isGameSuspend == true)
        {
            return;
        }

        // The Graphics of this paint call is stored in s_g for the static drawing helpers; s_dg
        // wraps it for the ARGB fill in DrawGridBackground.
        s_g = g;
        s_dg= DirectUtils.getDirectGraphics(s_g);
       
        // Key edges are computed once per frame before any state logic, so IsKeyPressed reports a
        // press for one frame only.
        UpdateKey();

        try
        {
            switch (m_gameState)
            {
                // State 0 runs once: reads the JAD setting, loads all sounds, reads the logo
                // sprite as a length-prefixed block from "/logo.png", then enters the logo state
                // with the loader at step 1.
                case 0:
                    {
                        LoadPreConfig();
                        LoadSounds();
                          
                        SetCurrentInputStream(new DataInputStream("".getClass().getResourceAsStream("/logo.png")));
                        s_logoSprite = new ASprite();
                        byte data[] = new byte[ReadUnsignedShort() + 1];
                        ReadBytes(data);
                        s_logoSprite.Load(data, 0, -1, 2);
                        SetCurrentInputStream(null);
                        
                        initLoadingState();
                        changeState(1);
                    }
                    break;
                    
                case 1:
                    
                    // s_timer counts logo frames; the state ends only when loadDataBehindLogo is
                    // done and at least 90 frames have passed.
                    s_timer++;
                    if (loadDataBehindLogo() == true && s_timer >= 90)
                    {
                        s_timer=0;
                        s_logoImg =null;                        
                        
                        // A saved language outside 0 to LANGUAGE_COUNT - 1, such as the default
                        // -1, means none was chosen yet, so the chooser opens with the current
                        // language highlighted; otherwise the saved language is applied and state
                        // 11 follows.
                        if (s_savedLanguage < 0 
                                || s_savedLanguage >= LANGUAGE_COUNT) 
                        {
                            loadMultiLangTexts();    
                            s_curSelLang=s_curLanguage;
                            changeState(80);   
                        } 
                        else 
                        {
                            s_curLanguage = s_savedLanguage; 
                            loadMultiLangTexts();    
                              
                            changeState(11);
                        }  
                    }
                    else
                    {
                        // Frames 0-49 show the logo sprite on black. During frames 0-29 a second
                        // animation is drawn on top with frame index s_timer - 10, held at 0 for
                        // the first 10 frames, so s_timer 15 draws frame 5.
                        if (s_timer <50)
                        {
                            fillScreen(0);              
                        
                            s_logoSprite.SetCurrentPalette(0);
                            s_logoSprite.PaintAFrame(s_g, 0, 0, 120, 160, 0, 0, 0);
                            if (s_timer <30)
                            {
                                s_logoSprite.SetCurrentPalette(1);
                                int tmp = s_timer -10 < 0 ? 0 : s_timer -10;
                            
                                s_logoSprite.PaintAFrame(s_g, 1, tmp, 120, 160, 0, 0, 0);
                            }
                        }
                        else
                        {
                            // At frame 50 the logo sprite is released and replaced by a full image
                            // shown centred on white until the state ends.
                            if (s_timer==50)
                            {
                                s_logoSprite.ReleaseAll();
                                s_logoSprite =null;
                                
                                s_logoImg =loadImage("/lgs.png");
                            }
                            fillScreen(0xFFFFFF);
                           
                            // Centres the image; for a 200-pixel-wide image x = (240 - 200) >> 1 =
                            // 20.
                            s_g.drawImage(s_logoImg, (240-s_logoImg.getWidth()) >> 1, (320-s_logoImg.getHeight()) >> 1, 0); 
                        }
                    }
                   
                    break;
                case 2:
                    updateSplash();
                    break;

                case 3:
                    updateMainMenu();
                    break;

                case 4:
                    // When the shared data is loaded, state 12 starts with its first entry
                    // selected.
                    if (loadGlobalData())
                    { 
                        m_curMenuItem = 0;
                        changeState(12);
                    }
                    else
                    {
                        drawLoadingScreen(m_loadingProgress);
                    }
                    break;

                case 5:
                    UpdateChooseLevel();
                    break;

                case 6:
                  
                    // LoadLevel returns m_loadingProgress, which only its final step sets to 101,
                    // so a value above 100 means the level is ready. Play starts in level state 9
                    // with m_GameCounter at 256, a scroll speed of one pixel per frame for
                    // processMoveUpDown, and with s_timer and m_loadingProgress at 0 as its
                    // accumulators.
                    if (LoadLevel(m_currLevel) > 100)
                    {
                        changeState(7);
                        m_nLevelState = 9;
                        s_timer = 0;
                        m_loadingProgress = 0;
                        m_GameCounter = 1 << 8;
                    }
                    else
                    {
                        // While loading, the level number and text 46 + m_currLevel are drawn over
                        // the loading screen.
                        drawLoadingScreen(m_loadingProgress);
                        s_SpriteFontBig.DrawString(
                            s_g,
                            m_commonTexts[45]+" "+(m_currLevel+1),
                            120,
                            60,
                            17);

                        s_SpriteFontBig.DrawPage(
                            s_g,
                            m_commonTexts[46 + m_currLevel],  
                            120,  
                            80,
                            240,
                            17);
                    }
                    break;

                case 7:                  
                    updateLevel(s_g);
                    break;
                
                case 8:
                    updateInGameMenu(s_g);
                    break;

                case 9:
                    updateRestoreGame();
                    break;

                case 10:
                    updateConfirm(s_g);
                    break;

                case 11:
                    // Shows text 35 for about 51 frames, then loads the image shown by state 26.
                    if (s_timer ++ > 50)
                    {
                        s_timer = 0;
                        s_logoImg =loadImage("/ubi.png");
                        changeState(26);
                    }
                    else
                    {
                        fillScreen(0);              
                        s_SpriteFontBig.SetCurrentPalette(0);
                        s_SpriteFontBig.DrawPage(
                            s_g,
                            m_commonTexts[35],  
                            120,  
                            160,
                            240,
                            3);
                    }
                    break;  
                    
                case 12:
                    {
                        fillScreen(0);              
                        s_SpriteFontBig.SetCurrentPalette(0);
                        s_SpriteFontBig.DrawString(s_g,  m_commonTexts[36], 120,  110, 33);
                      
                        DrawVerticalMenu(YES_NO_MENU);
                        NavigateMenu(YES_NO_MENU.length);
		
                        drawSoftKeyCommand( m_commonTexts[27], null);
                        // 328192 is the OR of the bits GetKey gives for key codes -6 and -5 and
                        // for KEY_NUM5, so any of them confirms.
                        if (IsKeyPressed(328192) )
                        {
                            // The yes/no entries are texts 31 and 29, and choosing 29 turns sound
                            // on. Setting m_isSoundOn before changeState(2) matters, because
                            // entering state 2 starts music 7 only when sound is on.
                            m_isSoundOn=YES_NO_MENU[m_curMenuItem]==29;
                            m_curMenuItem = 0;
                            changeState(2);
                        }
                    }
                    break;
                    
                case 13:
                    updateLikeGame();
                    break;

                case 16:
                    updateOption();
                    break;

                case 17:
                    updateHelp();
                    break;

                case 18:
                    updateAbout();
                    break;

                case 19:
                    updateInfo();
                    break;

                case 20:
                    updateGameOver();
                    break;

                case 21:
                    updateHighScores();
                    break;

                case 22:
                    updateChooseDiff();
                    break;

                case 23:
                    updateEndGameStory();
                break;
                
                // Shown once when finishing on difficulty 2 has just set s_isLegendUnlocked; the
                // left soft key continues to the ending, state 23.
                case 24:
                { 
                    fillScreen(0); 
                      
                    s_SpriteFontBig.DrawPage(
                        s_g,
                        m_commonTexts[81],  
                        120,  
                        160,
                        240,
                        3);
                        
                    drawSoftKeyCommand( m_commonTexts[30], null);
                    if (IsKeyPressed(65536))
                    {
                        changeState(23);  
                    }
                } 
                break;
                
                case 26:
                    // Shows the image from state 11 for about 31 frames, then drops it and starts
                    // loading the shared data in state 4.
                    if (s_timer ++ > 30)
                    {
                        s_timer = 0;
                        
                        s_logoImg =null;
                         
                        initLoadingState(); 
                        changeState(4);
                    }
                    else
                    {
                        fillScreen(0);  
                        s_g.drawImage(s_logoImg, 120, 155, 17);  
                        s_SpriteFontBig.DrawPage(
                            s_g,
                            m_commonTexts[83],  
                            120,  
                            65,
                            220,
                            17);
                    }
                    break;
                    
                case 80:
                    updateChooseLang();
                    break;
                    
                default:
                    // Unknown states throw; the catch below prints the error and the frame ends
                    // with nothing else drawn.
                    throw new Exception("Illegal Game State: " + m_gameState);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Releases that arrived before UpdateKey had seen the press are applied only now, after
        // this frame's logic has seen the press.
        CheckKey();
    }

    static void changeState(int newState)
    { 
        // Besides recording the previous state, this applies the side effects of entering a state:
        // menu position resets, freeing the menu background before level loading, music 7 on state
        // 2, silence on states 4 and 6, and saving the music of an interrupted level.
        m_prevGameState = m_gameState;
        m_gameState = newState;
        if (m_gameState == 3)
        {
            // Returning to the main menu from play resets the selection; callers coming from other
            // screens restore it themselves.
            if (m_prevGameState == 7)
            {
                m_curMenuItem = 0;
            }
        }
        else if (m_gameState == 8)
        {
            m_curMenuItem = 0;
        }
        else if (m_gameState == 6)
        {
            freeMenuBG();
        }
        
        if (m_gameState == 2)
        {
            PlaySound(7);
        }
        
        if (m_gameState == 4 || 
                m_gameState == 6)
        {
            StopSound(m_currentSoundID);
        }

        // Entering the in-game menu keeps a music ID (music IDs start at 7) in s_interruptedMIDIID
        // so the resume entry can restart it, then stops it.
        if (m_gameState == 8 && m_currentSoundID >= 0)
        {  
            if(m_currentSoundID >= 7) 
            {
                s_interruptedMIDIID = m_currentSoundID;
            }
                
            StopSound(m_currentSoundID);
        }  

        // Leaving the main menu or the in-game menu drops the shortened menu copy so the next
        // visit rebuilds it for its own conditions.
        if (m_prevGameState == 3 || m_prevGameState == 8)
        {   
            s_tempMenu=null;
        }
    }
    
    public void InitGame()
    {
        // Must run before the game thread starts: it creates the wrapped map buffer and the four
        // slope slots used by level code, then starts run() on a new thread.
        setFullScreenMode(true);
        m_loadingProgress = 0;
        m_isGameSuspend = false;
        m_isExitGame = false;
        
        m_bShowMap = true;
        InitMap();
        m_actorSlope=new CActor[4][2];
        m_isAutoSlope =new boolean[4];
        m_isSlopeFaceLeft=new boolean[4];
        for (int i=0;i< 4;i++)
        {
            m_isAutoSlope[i]=false;
            m_isSlopeFaceLeft[i]=false;
        }
        
        new Thread(this).start();
    }
   
    static void ResetLevelDestroy()
    {
        m_LevelDestroyStage = 1;
    }
   
    boolean DestroyLevel()
    {
        boolean bFinished = false;

        // Unloads the current level in seven steps, one per call, returning true at step 7 and on
        // every later call until ResetLevelDestroy. Level state 6 shows progress as stage * 100 /
        // 7, e.g. 42% at stage 3. Callers reset the stage first, since a stage outside 1 to 7
        // never returns true.
        switch (m_LevelDestroyStage)
        {
            case 1:
                m_LevelDestroyStage++;
                break;

            case 2:
                // Only level sprites are released, from m_nAnimsUsedInAllLevelsCount upward, the
                // same range LoadLevelAnimation loads.
                for (int i = CGame.m_nAnimsUsedInAllLevelsCount; i < m_nAnimsCount; i++)
                {
                    if (m_sprites[i] != null)
                    {
                        m_sprites[i].ReleaseAll();
                        m_sprites[i] = null;

                        CGame.gc();
                    }
                }

                m_LevelDestroyStage++;
                break;

            case 3:
                DestroyMap();

                m_LevelDestroyStage++;
                break;

            case 4:
                m_tileKit = null;                

                m_LevelDestroyStage++;
                break;

            case 5:
                CActor.destroyActors();

                m_nTrailersDuration = null;
                m_nTrailersTimeLinesCount = null;

                if (m_nTrailersTimeLinesActorID != null)
                {
                    for (int i = 0; i < m_nTrailersTimeLinesActorID.length; i++)
                    {
                        m_nTrailersTimeLinesActorID[i] = null;
                    }

                    m_nTrailersTimeLinesActorID = null;
                }

                if (m_nTrailersTimeLinesKeyFrameCount != null)
                {
                    for (int i = 0; i < m_nTrailersTimeLinesKeyFrameCount.length; i++)
                    {
                        m_nTrailersTimeLinesKeyFrameCount[i] = null;
                    }

                    m_nTrailersTimeLinesKeyFrameCount = null;
                }

                if (m_trailers != null)
                {
                    for (int i = 0; i < m_trailers.length; i++)
                    {
                        if (m_trailers[i] != null)
                        {
                            for (int j = 0; j < m_trailers[i].length; j++)
                            {
                                m_trailers[i][j] = null;
                            }

                            m_trailers[i] = null;
                        }
                    }

                    m_trailers = null;
                }
                // Collects after dropping the trailer arrays so their memory is free before the
                // next level loads.
                CGame.gc();
                m_trailers = null;

                m_LevelDestroyStage++;
                break;

            case 6:
                m_levelTexts = null;

                CGame.gc();
                Thread.yield();

                try {
                    // Gives the collector and other threads time before the next level starts
                    // loading.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }

                m_LevelDestroyStage++;
                break;

            case 7:
                bFinished = true;
                break;

            default:
                break;
        }

        return bFinished;
    }
    
    void ResetLevelInit()
    {
        m_LevelInitState = 1;
    }

    boolean initLevel()
    {
        boolean bFinished = false;
         
        // Prepares a freshly loaded level in four steps, one per call, returning true on the
        // fourth: resets per-attempt effects, creates actors and records their start as the
        // checkpoint, places the camera, then sets the lives.
        switch (m_LevelInitState)
        {
            case 1:
                s_textID = -1;

                m_currentTrailerIndex = -1;
                m_currentTrailerFrame = -1;

                s_IsFlashWhiteBackScreen = false;
                s_IsFlashRedBackRect = false;
                 
                CActor.m_hero.m_comboHitsCount =0;
                s_comboHitsOnScreenCounter =0;

                m_LevelInitState++;
                break;

            case 2:                 
                CActor.initActors();
               
                CActor.m_hero.initHeroHpAndRage();
                clearBossHpBar();
                 
                // The hero palette switches from m_currLevel 9 on, the same threshold LoadSprite
                // uses for sprite 8.
                if(m_currLevel>=9)
                {
                    CActor.m_hero.m_Palette=1;
                } 
                else
                {
                    CActor.m_hero.m_Palette=0;
                }                
                resetSlopes();
                
                // Saving with ID -1 snapshots every actor's initial state, and loading it right
                // away resets camera limits and slopes, so a restore before any checkpoint goes
                // back to the level start.
                updateSavePoint(-1);
                loadSavePoint();

                m_loadingResID = 0;             

                m_LevelInitState++;
                break;

            case 3:
                m_bRedrawmap = true;
                // -1 means the map edge for each of the four sides; see setCameraLimit.
                setCameraLimit(-1, -1, 0);
                setCameraLimit(-1, -1, 1);
                setCameraLimit(-1, -1, 2);
                setCameraLimit(-1, -1, 3);

                CActor.m_hero.updateCamera();
                updateCamera(false);
                CActor.checkActiveActor(m_cameraLeft, m_cameraTop);
                CActor.updateActors(false, false);
                
                CActor.checkActiveActor(m_cameraLeft, m_cameraTop);
                CActor.updateActors(false, false);

                m_LevelInitState++;
                break;

            case 4:
                s_isCheateFly =false;
                // Lives per difficulty: 1 gives 10, 2 gives 3, 3 gives 1; at 0 the count is left
                // unchanged and level state 5 does not use it.
                if (s_difficult == 1) {
                    s_lifeCount = 10;
                } else if (s_difficult == 2) {
                    s_lifeCount = 3;
                } else if (s_difficult == 3) {
                    s_lifeCount = 1;
                }
                 
                bFinished = true;
                break;

            default:
                break;
        }

        return bFinished;
    }
    
    void paintLevelWin()
    {
        // Draws the level, then 12 black columns 20 pixels apart, each s_levelFailWinTime pixels
        // wide, so at 10 half the screen is black and from 20 on it is fully covered.
        paintLevel(s_g);

        s_g.setColor(0);
        s_g.setClip(0, 0, 240, 320);

        if (s_levelFailWinTime <= 20)
        {
            for (int i = 0; i < 12; i++)
            {
                s_g.fillRect(i * 20, 0, s_levelFailWinTime, 320);
            }
        }
        else
        {
            s_g.fillRect(0, 0, 240, 320);
        }
    }
    
    /**
     * Render the level briefing screen.
     */
    void updateLevelBriefing()
    {
        // Reveals the results row by row on a frame timeline kept in _time. Each label appears 5
        // frames after the previous item, its number counts up by one per frame and stops at the
        // real value, and the next label waits for that count. For 12 kills the label shows at
        // frame 5, counting starts at 10 and reaches 12 at frame 22, and the next label appears at
        // 27.
        final int totalScore = CActor.m_hero.m_totalScore;
        final int eval_id = CActor.m_hero
            .getEvaluationTextID(totalScore);
        final String evalText = m_commonTexts[eval_id];
        int y = 69;
        final int rx = 17;
        final int vx = 223;
        final int dy = 24;

        s_g.setClip(0, 0, 240, 320);
        s_g.setColor(0);
        s_g.fillRect(0, 0, 240, 320);

        s_SpriteFontBig.SetCurrentPalette(0);

        s_SpriteFontBig.DrawString(
            s_g,
            m_commonTexts[60],
            120,
            27,
            17); 

        int _time = 5;
        if (s_timer >= _time)
        {
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[61],
                rx,
                y,
                20);
        }

        _time += 5;
        if (s_timer >= _time)
        {
            int n = s_timer - _time;
            if (n > CActor.m_hero.m_enemyKilledCount)
            {
                n = CActor.m_hero.m_enemyKilledCount;
            }
            s_SpriteFontBig.DrawString(s_g, Integer.toString(n), vx, y, 24);
        }

        y += dy;
        _time += 5 + CActor.m_hero.m_enemyKilledCount;
        if (s_timer >= _time)
        {
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[62],
                rx,
                y,
                20);
        }

        _time += 5;
        if (s_timer >= _time)
        {
            int n = s_timer - _time;
            if (n > CActor.m_hero.m_enemyViolentlyKilledCount)
            {
                n = CActor.m_hero.m_enemyViolentlyKilledCount;
            }
            s_SpriteFontBig.DrawString(s_g, Integer.toString(n), vx, y, 24);
        }

        y += dy;
        _time += 5 + CActor.m_hero.m_enemyViolentlyKilledCount;
        if (s_timer >= _time)
        {
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[63],
                rx,
                y,
                20);
        }

        _time += 5;
        if (s_timer >= _time)
        {
            int n = s_timer - _time;
            if (n > CActor.m_hero.m_crystalCount)
            {
                n = CActor.m_hero.m_crystalCount;
            }
            s_SpriteFontBig.DrawString(s_g, Integer.toString(n), vx, y, 24);
        }

        y += dy;
        _time += 5 + CActor.m_hero.m_crystalCount;
        if (s_timer >= _time)
        {
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[64],
                rx,
                y,
                20);
        }

        _time += 5;
        if (s_timer >= _time)
        {
            int n = s_timer - _time;
            if (n > CActor.m_hero.m_lifeUsed)
            {
                n = CActor.m_hero.m_lifeUsed;
            }
            s_SpriteFontBig.DrawString(s_g, Integer.toString(n), vx, y, 24);
        }

        y += dy;
        _time += 5 + CActor.m_hero.m_lifeUsed;
        if (s_timer >= _time)
        {
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[65],
                rx,
                y,
                20);
        }

        _time += 5;
        if (s_timer >= _time)
        {
            // Scores count up by 51 per frame, so a score of 1020 takes 20 frames, and the
            // timeline advances by score / 51 to match.
            int n = (s_timer - _time) * 51;
            if (n > CHero.getAchiveScore())
            {
                n = CHero.getAchiveScore();
            }
            s_SpriteFontBig.DrawString(s_g, Integer.toString(n), vx, y, 24);
        }

        _time += 5 + CHero.getAchiveScore() / 51;
        if (s_timer >= _time)
        {
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[66],
                rx,
                206,
                20);
        }

        _time += 5;
        if (s_timer >= _time)
        {
            int n = (s_timer - _time) * 51;
            if (n > totalScore)
            {
                n = totalScore;
            }
            s_SpriteFontBig.DrawString(s_g, Integer.toString(n), vx, 206, 24);
        }

        _time +=
            10 + totalScore / 51;
        if (s_timer >= _time)
        {
            // The evaluation text blinks, shown on three of every six frames.
            if (s_timer % 6 > 2)
            {
                s_SpriteFontBig.DrawString(s_g, evalText, 120, 261, 17);
            }
        }

        drawSoftKeyCommand(m_commonTexts[32], 
            m_currLevel + 1 < m_nScenesCount ? 
            m_commonTexts [28] : null);
        // 65536 is checked before 328192, which contains the same bit, so the left soft key moves
        // on rather than skipping the reveal; the other confirm keys set s_timer to 50000 so every
        // row shows at once.
        if (IsKeyPressed(65536))
        {
            // Level state 3 loads the next level or, after the last one, builds the ending.
            m_nLevelState = 3;
        }
        else if (m_currLevel + 1 < m_nScenesCount 
            && IsKeyPressed(131072))
        {
            // Offered only while another level exists: confirm text 40 unloads the level and
            // returns to the main menu.
            s_confirmTextID = 40;
            changeState(10); 
        }   
        else if(IsKeyPressed(328192))
        {
            s_timer=50000;
        }
        s_timer++;
    }
    
    static void levelWin()
    {
        // Records a finished level: opens the next one, stores this level's stats and saves the
        // record. The opened count becomes at least the finished index + 2, capped at the scene
        // count: finishing m_currLevel 3 of 14 opens 5 levels, finishing 13 keeps 14.
        PlaySound(11);

        int nCurLevel = m_currLevel + 1;
        if (nCurLevel >= m_nScenesCount)
        {
            nCurLevel = m_nScenesCount - 1;
        }

        if (s_openedLevelNum < nCurLevel + 1)
        {
            s_openedLevelNum = nCurLevel + 1;
        }
        // Stats are cast to short, so only their low 16 bits are kept. The score replaces the
        // stored one only when higher; kills and crystals are always overwritten.
        s_maxHpsEndLevel[m_currLevel] = (short)CActor.m_hero.m_maxHP;
        s_maxRagesEndLevel[m_currLevel] = (short)CActor.m_hero.m_maxRage;
        CActor.m_hero.m_totalScore = CActor.m_hero.getTotalScore();
        if (CActor.m_hero.m_totalScore > s_levelScores[m_currLevel])
        {
            s_levelScores[m_currLevel] = 
                (short)CActor.m_hero.m_totalScore;
        }
        s_totalKilledEnemys[m_currLevel] = 
            (short)CActor.m_hero.m_enemyKilledCount;
        s_totalEatCrystals[m_currLevel] = 
            (short)CActor.m_hero.m_crystalCount;

        saveLoadRecord(true);
    }

    static void levelFail()
    {
        // m_lifeUsed feeds the briefing, and any running trailer is stopped so the restore starts
        // from normal play.
        PlaySound(10);

        CActor.m_hero.m_lifeUsed++;

        StopCurrentTrailer();
    }
    
    static void ResetLevelLoading()
    {
        // Also resets the unload stage, which level state 3 uses to unload this level before
        // loading the next.
        m_LevelLoadingState = 1;
        ResetLevelDestroy();
        m_loadingProgress = 0;        
    }

    int LoadLevel(int nCurrLevel)
    {
        // Loads a level in resumable steps and returns the progress percent; paint state 6 calls
        // it each frame. Steps run in the order animations (2), map (3), scene (5), tiles (4),
        // init (6), done (7), each sub-loader reset just before its step. Progress rises by one
        // per frame inside a step and jumps to 60, 75, 95 and 100 at step ends; 101 marks
        // completion. Exceptions are swallowed and the step retried next frame.
        try
        {
            switch (m_LevelLoadingState)
            {
                case 1:
                    m_LevelLoadingState = 2;
                    ResetAnimationLoading();
                    m_loadingProgress++;
                    break;

                case 2:
                    if (LoadLevelAnimation(nCurrLevel))
                    {
                        ResetMapLoading();
                        m_LevelLoadingState = 3;
                    }
                    else
                    {
                        m_loadingProgress++;
                    }
                    break;

                case 3:
                    if (LoadLevelMap(nCurrLevel))
                    {
                        m_LevelLoadingState = 5;
                        ResetSceneLoading();
                        m_loadingProgress = 60;
                    }
                    else
                    {
                        m_loadingProgress++;
                    }
                    break;

                case 4:
                    if (LoadLevelTile(nCurrLevel))
                    {
                        m_LevelLoadingState = 6;
                        ResetLevelInit();
                        m_loadingProgress = 95;
                    }
                    else
                    {
                        m_loadingProgress++;
                    }
                    break;

                case 5:
                    if (loadLevelScene(nCurrLevel))
                    {
                        m_LevelLoadingState = 4;
                        ResetTileLoading();
                        m_loadingProgress = 75;
                    }
                    else
                    {
                        m_loadingProgress++;
                    }
                    break;

                case 6:
                    if (initLevel())
                    {
                        m_LevelLoadingState = 7;
                        m_loadingProgress = 100;
                    }
                    else
                    {
                        m_loadingProgress++;
                    }
                    break;

                case 7:
                    m_loadingProgress = 101;
                    break;

                default:
                    break;
            }
        }
        catch (Exception ex)
        {
        }

        return m_loadingProgress;
    }    
    
    void ResetAnimationLoading()
    {
        m_AniLoadingState = 1;
    }

    boolean LoadLevelAnimation(int nCurrLevel)
        throws Exception
    {
        // Reads "/ib", whose block k holds sprite m_nAnimsUsedInAllLevelsCount + k. One block per
        // call is loaded when the scene's mask has that sprite's bit, otherwise skipped so the
        // stream stays aligned. With 20 shared sprites and bit 23 set, block 3 becomes
        // m_sprites[23].
        boolean bFinished = false;

        switch (m_AniLoadingState)
        {
            case 1:                 
                SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/ib")));
                m_AniLoadingState++;
                break;

            case 2:
                ReadOffsetTable();
                m_loadingResID = 0;
                m_AniLoadingState++;
                break;

            case 3:
            {
                int resourceID = m_loadingResID + m_nAnimsUsedInAllLevelsCount;
                if (resourceID < m_nAnimsCount)
                {
                    int dataLen = m_dataBlocksOffset[m_loadingResID + 1]
                        - m_dataBlocksOffset[m_loadingResID];
                    if ((m_scenesUsedAnimsFlag[nCurrLevel] & (((long)1) << resourceID)) != 0)
                    {
                        LoadSprite(resourceID, dataLen);
                    }
                    else
                    {
                        Skip(dataLen);
                    }

                    m_loadingResID++;
                    break;
                } 
                m_AniLoadingState++;
                break;
            }

            case 4:
                SetCurrentInputStream(null);

                bFinished = true;
                break;

            default:
                break;
        }

        return bFinished;
    }
    
    void ResetMapLoading()
    {
        m_MapLoadingState = 1;
    }

    boolean LoadLevelMap(int nCurrLevel)
        throws Exception
    {
        // Reads the scene's map from "/m": the offset table, a skip to block m_scenesMapID[level],
        // the layer count, then one layer per call. Offsets count from the end of the table, which
        // is where ReadOffsetTable leaves the stream.
        boolean bFinished = false;

        switch (m_MapLoadingState)
        {
            case 1:
                SetCurrentInputStream(new DataInputStream("".getClass().getResourceAsStream("/m")));
                m_MapLoadingState++;
                break;

            case 2:                
                ReadOffsetTable();
                
                Skip(m_dataBlocksOffset[m_scenesMapID[nCurrLevel]]);
                m_MapLoadingState++;
                break;

            case 3:
                m_nLayersCount = ReadByte();

                m_mapWidthByTile = new int[m_nLayersCount];
                m_mapHeightByTile = new int[m_nLayersCount];
                m_mapWidthByPixel = new int[m_nLayersCount];
                m_mapHeightByPixel = new int[m_nLayersCount];

                m_mapBuf = new byte[m_nLayersCount][];

                m_tileKitID = new int[m_nLayersCount];

                m_MapLoadingState++;
                m_loadingResID = 0;

                break;

            case 4:
            {
                int layer = m_loadingResID;
                if (m_loadingResID < m_nLayersCount)
                {
                    // Each layer holds a tile kit ID byte, width and height in tiles as shorts,
                    // then one byte per cell in row-major order. Tiles are 24 pixels, so a 100 by
                    // 14 layer is 2400 by 336 pixels. Layer 0 feeds the background buffer, layer 1
                    // is drawn over background actors, and layer 2 holds physics codes and camera
                    // bounds, so a map needs at least three layers.
                    m_tileKitID[layer] = ReadByte();
                    m_mapWidthByTile[layer] = ReadShort();
                    m_mapHeightByTile[layer] = ReadShort();

                    final int TILE_WIDTH = 24;                    
                    m_mapWidthByPixel[layer] = m_mapWidthByTile[layer] * TILE_WIDTH;
                    m_mapHeightByPixel[layer] = m_mapHeightByTile[layer] * TILE_WIDTH;

                    int bufferLen = m_mapWidthByTile[layer] * m_mapHeightByTile[layer];
                    m_mapBuf[layer] = new byte[bufferLen];

                    ReadBytes(m_mapBuf[layer]);

                    CGame.m_loadingResID++;
                }
                else
                {
                    m_MapLoadingState++;
                }

                break;
            }

            case 5:
                SetCurrentInputStream(null);

                bFinished = true;
                break;

            default:
                break;
        }

        return bFinished;
    }
    
    void ResetTileLoading()
    {
        m_TileLoadingState = 1;
    }    

    int GetTileIdFromMapLayer(int fileID)
    {
        // Returns the first layer whose tile kit ID equals fileID, or -1 when no layer uses it.
        int nMapLayers = m_tileKitID.length;

        for (int i = 0; i < nMapLayers; i++)
        {
            if (m_tileKitID[i] == fileID)
            {
                return i;
            }
        }

        return -1;
    }
    
    boolean LoadLevelTile(int nCurrLevel)
        throws Exception
    {
        // Reads tile kits from "/l": block i is loaded into the layer that uses kit i and skipped
        // otherwise, one block per call. A kit used by two layers goes only to the first of them.
        boolean bFinished = false;

        switch (m_TileLoadingState)
        {
            case 1:
                SetCurrentInputStream(new DataInputStream("".getClass().getResourceAsStream("/l")));
                m_TileLoadingState++;
                break;

            case 2:
                ReadOffsetTable();

                m_TileLoadingState++;
                break;

            case 3:
                m_tileKit = new ASprite[m_nLayersCount];

                m_loadingResID = 0;
                m_TileLoadingState++;
                break;
                
            case 4:
            {
                int i = m_loadingResID;
                if (m_loadingResID < m_nDataBlocksCount)
                {
                    int layer = GetTileIdFromMapLayer(i);
                    int dataLen = m_dataBlocksOffset[i + 1]
                        - m_dataBlocksOffset[i];
                    if (layer != -1)
                    {
                        byte data[] = new byte[dataLen];
                        ReadBytes(data);

                        m_tileKit[layer] = new ASprite();
                       
                        int tile_number=0x10; 
                         
                        // For m_currLevel 2 and 10 (bits of 0x404) the tiles load with third
                        // argument 1 and palette 1 is selected.
                        if (((1 << m_currLevel) & 0x404) != 0)
                        {                                
                            m_tileKit[layer].Load(data, 0, 1,tile_number);
                            m_tileKit[layer].SetCurrentPalette(1);
                        }
                        else
                        {                                                        
                            m_tileKit[layer].Load(data, 0, 0,tile_number);
                        }
                    }
                    else
                    {
                        Skip(dataLen);
                    }
                     
                    CGame.m_loadingResID++;
                    break;
                } 
                m_TileLoadingState++;
                break;
            }
                
            case 5:
                SetCurrentInputStream(null);
                
                bFinished = true;
                break;            

            default:
                break;
        }

        return bFinished;
    }
    
    void ResetSceneLoading()
    {
        m_SceneLoadingState = 1;
    }

    boolean loadLevelScene(int nCurrLevel)
        throws Exception
    {
        // Reads "/s": one default active box of four shorts per actor class, then an offset table
        // indexed by level number rather than map ID, then the level's header, actors, trailers
        // and text block ID, one part per call.
        boolean bFinished = false;

        switch (m_SceneLoadingState)
        {
            case 1:
                SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/s")));
                m_SceneLoadingState++;
                break;

            case 2:
                CActor.s_classesDefaultActiveBoxes =
                    new short[CActor.s_actorClassCount][];

                for (int i = 0; i < CActor.s_actorClassCount; i++)
                {
                    CActor.s_classesDefaultActiveBoxes[i] = new short[4];
                    for (int j = 0; j < 4; j++)
                    {
                        CActor.s_classesDefaultActiveBoxes[i][j] = ReadShort();
                    }
                }
                m_SceneLoadingState++;
                break;

            case 3:
                ReadOffsetTable();

                Skip(m_dataBlocksOffset[nCurrLevel]);
                m_SceneLoadingState++;
                break;

            case 4:
                m_levelFlags = ReadInt();

                /* read time criterions */
                m_levelTimeCriterion1 = ReadShort();
                m_levelTimeCriterion2 = ReadShort();

                m_SceneLoadingState++;
                break;

            case 5:
                // loadActors reads from the same stream, so it has to run between the header and
                // the trailer data.
                CActor.loadActors();
                m_SceneLoadingState++;
                break;

            case 6:
                // Trailer layout: a duration short and a time line count byte, then per time line
                // an actor ID short, a key frame count byte and 8 bytes per key frame, so 3 key
                // frames take 24 bytes.
                m_nTrailersCount = ReadByte();

                m_nTrailersDuration = new short[m_nTrailersCount];
                m_nTrailersTimeLinesCount = new byte[m_nTrailersCount];
                m_nTrailersTimeLinesActorID = new short[m_nTrailersCount][];
                m_nTrailersTimeLinesKeyFrameCount = new byte[m_nTrailersCount][];
                m_trailers = new byte[m_nTrailersCount][][];

                for (int i = 0; i < m_nTrailersCount; i++)
                {
                    /* read trailer duration */
                    m_nTrailersDuration[i] = ReadShort();

                    /* read trailer time line count */
                    int timeLineCount = ReadByte();
                    CDebug._assert(timeLineCount > 0);
                    m_nTrailersTimeLinesCount[i] = (byte)timeLineCount;

                    m_nTrailersTimeLinesActorID[i] = new short[timeLineCount];
                    m_nTrailersTimeLinesKeyFrameCount[i] = new byte[timeLineCount];
                    m_trailers[i] = new byte[timeLineCount][];

                    for (int j = 0; j < timeLineCount; j++)
                    {
                        /* read actor id that the trailer time line belongs to */
                        m_nTrailersTimeLinesActorID[i][j] = ReadShort();

                        /* read key frame count of the trailer time line */
                        int nKeyFrameCount = ReadByte();
                        CDebug._assert(nKeyFrameCount > 0);

                        m_nTrailersTimeLinesKeyFrameCount[i][j] = (byte)nKeyFrameCount;

                        m_trailers[i][j] = new byte[(4 * 2) * nKeyFrameCount];
                        ReadBytes(m_trailers[i][j]);
                    }
                }
                m_SceneLoadingState++;

                // A text block ID byte ends the scene data. The stream is closed here because
                // LoadTextBlock opens "/t" through the same current stream. A negative ID leaves
                // m_levelTexts unloaded, and level state 9 then skips the intro text.
                m_loadingResID = ReadByte();
                SetCurrentInputStream(null);

                break;

            case 7:
                if (m_loadingResID >= 0)
                {
                    m_levelTexts = LoadTextBlock(m_loadingResID);
                }
                m_SceneLoadingState++;
                break;

            case 8:
                m_SceneLoadingState++;
                break;

            case 9:
                bFinished = true;
                break;

            default:
                break;
        }

        return bFinished;
    }

    void paintLevel(Graphics g)
    {  
        // Draws one level frame back to front: layer 0 from the wrapped buffer scrolled by the far
        // camera, background actors, layer 1 tiles, the optional flash effects, normal actors and,
        // for m_currLevel 2 and 10, rain.
        g.setClip(0, 0, 240, 320);

        int pcamerax = m_cameraLeft;
        int pcameray = m_cameraTop;

        int cameraxfar = m_cameraLeftFar;
        int camerayfar = m_cameraTopFar;

        // m_bRedrawmap forces a full rebuild of the buffer; UpdateMap clears it after rebuilding.
        UpdateMap(
            cameraxfar, camerayfar, m_bRedrawmap);
        PaintBufferedMap(g,  cameraxfar, camerayfar);
        CActor.splitActorList();

        CActor.drawBgActors(g, m_cameraLeft, m_cameraTop);

        DrawMapLayerToGraphics(
            g, 
            m_cameraLeft,
            m_cameraTop,
            1);
 
        // The white fill covers everything drawn so far, so during a flash only normal actors and
        // rain stay visible.
        if (s_IsFlashWhiteBackScreen && m_gameState==7)
        {
            g.setClip(
                0,
                0, 
                240, 320);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }

        if (s_IsFlashRedBackRect && m_gameState==7)
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(0xFF0000);
            g.drawRect(0, 0, 240, 320);
            g.drawRect(1, 1, 240 - 2, 320 - 2);
        }
        
        g.setClip(0, 0, 240, 320);
      
        CActor.drawNormalActors(g, m_cameraLeft, m_cameraTop);

        if(((1 << m_currLevel) & 0x404) != 0)
        {   
            drawRain(g);
        }   
    }
    
    void updateLevelRun(Graphics g)
    {
        // Runs one frame of play. s_curTrailerCamera is non-null while a trailer plays; a trailer
        // whose camera action is 7 lets the player act as in normal play.
        boolean bTrailer = s_curTrailerCamera != null;
        boolean bSkipCurrentTrailer = false;

        if (bTrailer)
        {
            bSkipCurrentTrailer = (s_curTrailerCamera.m_actionID == 7);
        }

        if (!bTrailer || bSkipCurrentTrailer)
        {
            testCheatCode();

            // The left soft key opens the in-game menu; returning here skips this frame's update
            // and drawing, and the menu draws the level behind itself from the next frame.
            if (IsKeyPressed(65536))
            {
                changeState(8); 
                return;
            } 
        }

        CActor.checkActiveActor(m_cameraLeft, m_cameraTop);
        CActor.updateActors(bTrailer,bSkipCurrentTrailer);

        // The camera snaps during a playing trailer or while the hero has flag 1024, and eases
        // toward its target otherwise.
        if (bTrailer && !bSkipCurrentTrailer
            || CActor.m_hero.testFlag(1024))
        {
            updateCamera(false);
        }
        else
        {
            updateCamera(true);
        }

        if (bTrailer)
        {
            // A trailer can be skipped with the left soft key only when its camera's parameter 1
            // is 1.
            if (!bSkipCurrentTrailer
                && s_curTrailerCamera.m_Parameters[1] == 1
                && IsKeyPressed(65536))
            {
                SkipCurrentTrailer();
            }
            else
            {
                updateTrailer(
                    m_cameraLeft, 
                    m_cameraTop);
            }
        }

        paintLevel(g);

        drawBossHpBar(g, s_difficult >= 2 ? 2 : 1);
        // HUD and combo counter are hidden during trailers, except in camera action 7 with no
        // trailer text showing.
        if(s_curTrailerCamera == null || 
            (s_curTrailerCamera!= null && 
                (s_curTrailerCamera.m_actionID == 7 && 
                    CActor.s_curTrailerTextID <0)))
        {
            DrawInterface(g);
             
            drawComboHits(g);
        }
        if (s_curTrailerCamera != null) {
            s_curTrailerCamera.drawTrailerCameraAccessory(g, m_cameraLeft, 0);
        }
        if (s_textID != -1)
        {
            drawInfoText(g);
        }
        if ((s_curTrailerCamera ==null || s_curTrailerCamera.m_actionID==7) && m_gameState==7)
        {
           s_AnimationInterface.PaintFrame(g, 17, 5, 310, 0, 0, 0);
        }
    }
    
    void updateLevel(Graphics g)
    {
        switch (m_nLevelState)
        {
            case 1:
                updateLevelRun(g);         
                break;

            case 2:
                // Restores after a lost life: clears per-attempt effects, reloads the checkpoint
                // and snaps the camera before play resumes.
                clearLevelStatic();
                loadSavePoint();

                m_bRedrawmap = true;
                CActor.m_hero.updateCamera();
                
                updateCamera(false);
                CActor.checkActiveActor(m_cameraLeft, m_cameraTop);
                CActor.updateActors(false, false);
 
                m_nLevelState = 1;
                break;

            case 3:
                // After the last level the ending is built; otherwise the level is unloaded over
                // several frames and the next one loads.
                if (m_currLevel + 1 >= m_nScenesCount)
                {
                    m_currLevel = m_nScenesCount - 1;

                    // Text 74 must hold "XXX" before "XXXX", since indexOf finds the first three-X
                    // run. "Kills XXX gems XXXX" with totals 40 and 12 becomes "Kills 40 gems 12".
                    String format = m_commonTexts[74];
                    StringBuffer sb = new StringBuffer(format.length());
                    int index1 = format.indexOf("XXX");
                    int index2 = format.indexOf("XXXX");
                     
                    int totalKilledCount = 0;
                    for (int i = 0; i < m_nScenesCount; i++)
                    {
                        totalKilledCount += s_totalKilledEnemys[i];
                    }                    
                    String str1 = Integer.toString(totalKilledCount);                     
                    int totalEatCrystalCount = 0;
                    for (int i = 0; i < m_nScenesCount; i++)
                    {
                        totalEatCrystalCount += s_totalEatCrystals[i];
                    }                    
                    String str2 = Integer.toString(totalEatCrystalCount);
                    
                    sb.append(format.substring(0, index1));
                    sb.append(str1);
                    sb.append(format.substring(index1 + 3, index2));
                    sb.append(str2);
                    sb.append(format.substring(index2 + 4));

                    s_strEndingGain = sb.toString();
                    sb = null;
                    int totalScore = 0;
                    for (int i = 0; i < CGame.m_nScenesCount; i++)
                    {
                        totalScore += CGame.s_levelScores[i];
                    } 
                    // The summed best scores of all levels decide the final title.
                    if (totalScore < 30000 && !s_isDebugCheateOpen) {
                        s_finalTitle = 78;
                    } else {
                        s_finalTitle = 77;
                    }

                    s_timer = 0;
                    m_loadingProgress = 0;
                    m_GameCounter = 0;
                    m_nLevelState = 0;
                    // The first completion on difficulty 2 sets s_isLegendUnlocked, saves it and
                    // shows state 24 before the ending.
                    if (!s_isLegendUnlocked && s_difficult == 2) {
                        s_isLegendUnlocked = true;
                        saveLoadRecord(true);
                        
                        changeState(24);
                    } else {
                        changeState(23);
                    }
                }
                else
                {                    
                    if (DestroyLevel())
                    {
                        m_currLevel++;

                        ResetLevelLoading();
                        changeState(6);
                    }
                }
                break;

            case 5:
                // After a fatal event play goes on for 15 more frames before the life is counted.
                ++s_levelFailWinTime;
                if (s_levelFailWinTime > 15)
                {
                    s_levelFailWinTime = 0;

                    levelFail();

                    // Lives count only above difficulty 0. At zero lives the game-over wipe is set
                    // up with s_timer at the left edge of the centred text and m_GameCounter at
                    // its right edge, e.g. 70 and 170 for a 100-pixel text.
                    if (s_difficult > 0) {
                        s_lifeCount--;
                        if (s_lifeCount <= 0) {
                            s_SpriteFontBig.UpdateStringSize(m_commonTexts[18]);
                            s_timer = (240 - ASprite._text_w) / 2;
                            m_GameCounter = s_timer + ASprite._text_w;
                            changeState(20);
                            return;
                        }
                    }
                    // With lives left, state 9 asks whether to continue from the checkpoint.
                    changeState(9);
                }
                else
                {
                    updateLevelRun(g);
                }
                break;

            case 6:
                if (DestroyLevel())
                {
                    PlaySound(7);
                    changeState(3);    
                }
                else
                {
                    // Unloads before returning to the menu, showing stage * 100 / 7 as progress.
                    drawLoadingScreen(m_LevelDestroyStage * 100 / 7);    
                }

                break;

            case 7:
                // Win fade: 25 frames of columns, then the briefing starts with its timeline at 0.
                s_levelFailWinTime++;
                if (s_levelFailWinTime > 25)
                {
                    clearLevelStatic();
                    m_nLevelState = 8;
                    s_timer = 0;
                    m_GameCounter = 0;
                    s_levelFailWinTime = 0;
                }
                else
                {                  
                    paintLevelWin();
                }
                break;

            case 8:
                updateLevelBriefing();
                break;

            case 9:
                // The intro is skipped when the level has no texts or its first string is empty.
                // Otherwise it scrolls up from y 290 as s_timer grows and ends when
                // processMoveUpDown reports it past the top, or on the left soft key.
                if (m_levelTexts == null || m_levelTexts[0].equals(""))
                {
                    PlaySound(9);
                    m_nLevelState = 1;
                }
                else
                {
                    fillScreen(0x000000);
        
                    g.setClip(0, 30, 240, 260);
                    g.setClip(0, 30, 240, 260);
                    s_SpriteFontBig.DrawPage(
                        g,
                        m_levelTexts[0],
                        120,
                        320 - 30 - s_timer,
                        240,
                        17);

                    g.setClip(0, 0, 240, 320);

                    drawSoftKeyCommand(m_commonTexts[33], null);

                    if (processMoveUpDown()
                        || IsKeyPressed(65536))
                    {
                        PlaySound(9);
                        m_nLevelState = 1;
                    }
                }
                
               break;

            default:
                break;
        }
    }
    
    static void clearLevelStatic()
    {
        // Resets per-attempt effects and HUD counters; used on restore, after the win fade and
        // before quitting a level.
        StopCurrentTrailer();

        s_IsFlashWhiteBackScreen = false;
        s_IsFlashRedBackRect = false;
         
        clearBossHpBar();
        CActor.m_hero.m_comboHitsCount =0;
        s_comboHitsOnScreenCounter = 0;
        CActor.m_hero.m_fallDistance =0; 
        CHero.s_actorToBeBeviolentlyKilled =null;
        s_currentCheckPointDelayFrame =0;
        s_rageBarFlashTime =0;
    }
   
    boolean processMoveUpDown()
    {
        // Scrolls a text page with inertia: m_loadingProgress accumulates m_GameCounter in 1/256
        // pixels and s_timer is the offset in pixels. With no key the speed settles at 256, one
        // pixel per frame; keys in 4098 raise it by 256 per frame to 2048, keys in 65 lower it by
        // 256 per frame to -2048, and a negative offset sets it to 0. Returns true once the offset
        // exceeds page height + 260, putting the page bottom above the clip top at y 30.
        m_loadingProgress += m_GameCounter;
        s_timer =  (m_loadingProgress >> 8);
        if (IsKeyHold(65))
        {
            if (m_GameCounter > -8*256)
            {
                m_GameCounter -= 256;
            }
            if (s_timer < 0)
            {
                m_GameCounter = 0;
            }
        }
        else
        {
            if (m_GameCounter < 256)
            {
                m_GameCounter += 256;
            }
        }

        if (IsKeyHold(4098))
        {
            if (m_GameCounter < 8 * 256)
            {
                m_GameCounter += 256;
            }
        }
        else
        {
            if (m_GameCounter > 256)
            {
                m_GameCounter -= 256;
            }
        }

        return (s_timer > ASprite._page_height + 320 - 60);
    }
    
    void drawSplashUseFrame()
    {
        // Draws splash frame 0, then the overlay frame for the current language, 1 +
        // s_curLanguage.
        s_SpriteSplash.PaintFrame(s_g, 0, 0, 0, 0, 0, 0);
        s_SpriteSplash.PaintFrame(s_g, 1 + s_curLanguage, 0, 0, 0, 0, 0);
    }
    
    void updateSplash()
    {
        drawSplashUseFrame();
      
        // The prompt blinks, drawn on 5 of every 10 frames.
        if (m_frameCounter%10 <5)
        {
            s_SpriteFontBig.SetCurrentPalette(0);
            s_SpriteFontBig.DrawString(
                s_g,
                m_commonTexts[41],
                120,
                140,
                17);        
        }
       
        if (IsAnyKeyPressed())
        {
            // The menu background draws with palette 1, so the palette 0 images are dropped before
            // the main menu.
            s_SpriteSplash.ClearModuleImagesOfPalette(0);              
            changeState(3); 
        } 
    }
    
    void drawMenuBG()
    {
        if (s_SpriteSplash != null)
        {           
            s_SpriteSplash.SetCurrentPalette(1);             
            drawSplashUseFrame();
        }  
        else
        {
           fillScreen(0);
        } 
    }
     
    void updateMainMenu()
    { 
        if (s_SpriteSplash ==null)
        {
            loadMenuBG();
        }
        drawMenuBG();

        // Once removeMenuItem below has built s_tempMenu, it replaces MAIN_MENU for the rest of
        // the visit.
        byte[] menu = (s_tempMenu == null) ? MAIN_MENU : s_tempMenu;

        /*
         * If no level is opened, remove the level selection item from main menu
         */
        if (s_tempMenu == null && s_openedLevelNum == 0)
        {
            menu = removeMenuItem(menu, 6);
        }

        DrawVerticalMenu(menu);

        NavigateMenu(menu.length);
        ConfirmMenu(menu[m_curMenuItem]);

        drawSoftKeyCommand(m_commonTexts[27], null);

        testCheatCode();
    }
     
    void updateOption()
    {
        // Option entries: 12 toggles sound, 19 cycles difficulty, 2 opens the language chooser and
        // 24 asks to reset the record.
        drawMenuBG();
         
        drawSoftKeyCommand(m_commonTexts[27], 
                m_commonTexts[28]);

        DrawVerticalMenu(OPTION_MENU);
        NavigateMenu(OPTION_MENU.length);
        ConfirmMenu(OPTION_MENU[m_curMenuItem]);

        if (IsKeyPressed(131072))
        {
            m_curMenuItem = m_curMenuItemBak;
            changeState(3);    
        }
    }
     
    void updateInfo()
    {
        drawMenuBG();
         
        int textId=-1;
        // Only one info text exists: text 26, shown after the record reset, which sets
        // m_prevGameState to 16 while the options cursor still points at text 24.
        if (m_prevGameState == 16) if (OPTION_MENU[m_curMenuItem] == 24) 
        {
            textId = 26;
        }
        if (textId>=0)
        {
            s_SpriteFontBig.DrawPage(
                   s_g,
                   m_commonTexts[textId],
                   120,
                   160,
                   240,
                   3);
        }
        
        drawSoftKeyCommand(null, 
                m_commonTexts[28]);

        if (IsKeyPressed(131072))
        {
            changeState(m_prevGameState);    
        }
    }
    
    void updateHelp()
    {
        // Help text 42 restarts from the bottom once it has scrolled past the top; the back key
        // returns to the state it came from.
        drawMenuBG();
        
        if (processMoveUpDown())
        {
            s_timer = 0;
            m_loadingProgress = 0;
        }

        s_g.setClip(0, 30, 240, 320 - 60);
        s_SpriteFontBig.DrawPage(
            s_g,
            m_commonTexts[42],
            120,
            320 - 30 - s_timer,
            240,
            17);
        s_g.setClip(0, 0, 240, 320);
        
        drawSoftKeyCommand(null, m_commonTexts [28]);
        
        if ( IsKeyPressed(131072))
        {
            s_timer = 0;
            changeState(m_prevGameState);    
        }
        
        drawSoftKeyCommand(null, m_commonTexts[28]);
        testCheatCode();
    }
     
    void updateAbout()
    {
        // About text 37, with the version filled in by modifyAboutText. After the ending, state
        // 23, only the left soft key leads on to state 13; otherwise back returns to the main
        // menu.
        drawMenuBG();
         
        if (processMoveUpDown())
        {
            s_timer = 0;
            m_loadingProgress = 0;
        }

        s_g.setClip(0, 30, 240, 320 - 60);
        s_SpriteFontBig.DrawPage(
            s_g,
            m_commonTexts[37],
            120,
            320 - 30 - s_timer,
            220,
            17);
        s_g.setClip(0, 0, 240, 320);

        if (m_prevGameState == 23)
        {
            drawSoftKeyCommand(m_commonTexts[32], null);

            if (IsKeyPressed(65536))
            {
                changeState(13);    
            }
        }
        else
        {
            drawSoftKeyCommand(null, m_commonTexts[28]);

            if (IsKeyPressed(131072))
            {
                s_timer = 0;
                changeState(3);    
            }
        } 
    }
     
    void updateChooseDiff()
    {
        // Difficulty entries are texts 20 to 23, and 23 is offered only once s_isLegendUnlocked is
        // set, so the cursor position equals the difficulty.
        drawMenuBG();
        byte[] menu = (s_tempMenu == null) ? CGame.DIFF_MENU : CGame.s_tempMenu;
        if (!CGame.s_isLegendUnlocked && CGame.s_tempMenu == null) {
            menu = CGame.removeMenuItem(CGame.DIFF_MENU, 23);
        }
        CGame.DrawVerticalMenu(menu);
        CGame.NavigateMenu(menu.length);

        drawSoftKeyCommand( m_commonTexts[27], 
                m_commonTexts [28]);

        if (IsKeyPressed(328192))
        {
            // Starting clears progress but keeps scores and the unlock flag; s_difficult is set
            // after it because the defaults reset it to 0. s_tempMenu is cleared here since
            // changeState only clears it when leaving states 3 and 8.
            setRecordDefaultValues(true);
            s_openedLevelNum = 1;
            s_difficult = m_curMenuItem;
            saveLoadRecord(true);     

            m_currLevel = 0;
            ResetLevelLoading();
            changeState(6);
            s_tempMenu = null;
        }
        else if (IsKeyPressed(131072))
        {
            //Back
            changeState(3);    
            m_curMenuItem = m_curMenuItemBak;    
            s_tempMenu =null;
        }
    }
     
    void updateChooseLang()
    {
        // From options the chooser draws over the menu background and offers back; at first start
        // it draws on black with no back key and continues to state 11.
        if (m_prevGameState ==16)
        {
            drawMenuBG();
        }
        else
        {
            fillScreen(0);
        }
           
        // Draw menu title
        s_SpriteFontBig.DrawPage( s_g,s_strSelectLanuage[s_curSelLang][INDEX_STR_SELLANG_SELECT_LANG],120,20, 240, 17);

        // Draw language items
        for (int i = 0; i < LANGUAGE_COUNT; ++i)
        {           
            int y = 140 + i * 20;

            if(s_curSelLang == i) 
            {
                s_SpriteFontBig.DrawString(s_g, "> " + s_strSelectLanuage[i][INDEX_STR_SELLANG_LANG] + " <", 120, y, 17);
            }  
            else 
            {
                s_SpriteFontBig.DrawString(s_g, s_strSelectLanuage[i][INDEX_STR_SELLANG_LANG], 120, y, 17);
            }
        }
        drawSoftKeyCommand(s_strSelectLanuage[s_curSelLang][INDEX_STR_SELLANG_SELECT],
                           m_prevGameState ==16 ?  
                                s_strSelectLanuage[s_curSelLang][INDEX_STR_SELLANG_BACK] 
                                : null);
       
        if (IsKeyPressed(65)) 
        {
            s_curSelLang = s_curSelLang - 1;
            if(s_curSelLang < 0) 
            {
                s_curSelLang = LANGUAGE_COUNT - 1;
            } 
        } 
        else if (IsKeyPressed(4098)) 
        {
            s_curSelLang = s_curSelLang + 1;
            if(s_curSelLang >= LANGUAGE_COUNT) 
            {
                s_curSelLang = 0;
            } 
        } 
        else if (IsKeyPressed(328192) ) 
        {
            // Texts are reloaded only when the language changed, and modifyAboutText runs again
            // because the reload brings back the markers in text 37.
            if(s_curLanguage != s_curSelLang) 
            {
                s_curLanguage = s_curSelLang;
                m_commonTexts = LoadTextBlock(TEXT_BLOCK_ID_COMMON);
                modifyAboutText();
            }
            s_savedLanguage = s_curLanguage;
            saveLoadRecord(true);
              
            changeState(m_prevGameState ==16 ? 16 : 11);
        } 
        else if (m_prevGameState ==16 && IsKeyPressed(131072))
        {     
            changeState(16);
        }
    }
     
    void updateHighScores()
    {
        // Lists each level's best score, clipped to y 50-251 and scrolled by s_timer, which is 0
        // at the top and negative when scrolled. Rows are 30 pixels apart from y 60, and
        // maxScrollLen = (levels - 1) * 30 - 180, so 14 levels scroll up to 210 pixels and 7
        // levels don't scroll.
        drawMenuBG();

        // Draw menu title  
        s_SpriteFontBig.SetCurrentPalette(0);  
        s_SpriteFontBig.DrawString( s_g,m_commonTexts[10],
            120,
            20,3);

        s_g.setClip(0,  50, 240, 320 -119);
         
        int y;         
        for (int i = 0; i < CGame.m_nScenesCount; i++)
        {
            y = 60 + i * 30 + s_timer;            
            s_SpriteFontBig.DrawString( s_g,m_commonTexts[45]+" "+ (i + 1),20,y,6);
            s_SpriteFontBig.DrawString(s_g, Integer.toString(CGame.s_levelScores[i]), 220, y, 10);
        } 
        
        s_g.setClip(0, 0, 240, 320);
       
        // Arrows show only in directions that can still scroll; a held key shows frame 3 instead
        // of the cycling frames.
        if (s_timer < 0)
        {
            int aniID=7;
            int aniFrame = m_frameCounter % 4;
            if(IsKeyHold(65))
            {
                aniFrame =3;
            }
            
            s_AnimationInterface.PaintAFrame(s_g, aniID, aniFrame, 120, 40, 0, 0, 0);
        }

        int maxScrollLen = (CGame.m_nScenesCount - 1) * 30 - 180;
        if (maxScrollLen > 0 && s_timer > -maxScrollLen)
        {
            int aniID=8;
            int aniFrame = m_frameCounter % 4;
            if(IsKeyHold(4098))
            {
                aniFrame =3;
            }
            
            s_AnimationInterface.PaintAFrame(s_g, aniID, aniFrame, 120, 260, 0, 0, 0);
        }

        drawSoftKeyCommand(null, m_commonTexts[28]);

        if (maxScrollLen > 0)
        {
            // Holding a direction adds 1 to the speed each frame up to 10 pixels per frame;
            // released, it decays back to 3, the value ConfirmMenu sets on entry.
            if (IsKeyHold(65))
            {
                m_GameCounter++;
                m_GameCounter = m_GameCounter > 10 ? 10 : m_GameCounter;

                s_timer += m_GameCounter;
                if (s_timer >= 0)
                {
                    s_timer = 0;
                }
            }
            else if (IsKeyHold(4098))
            {
                m_GameCounter++;
                m_GameCounter = m_GameCounter > 10 ? 10 : m_GameCounter;

                s_timer -= m_GameCounter;
                if (s_timer <= -maxScrollLen)
                {
                    s_timer = -maxScrollLen;
                }
            }
            else if (m_GameCounter > 3)
            {
                m_GameCounter--;
            }
        }

        if (IsKeyPressed(131072))
        {
            s_timer = 0;
            m_GameCounter = 0;
            changeState(3);    
        }
    }
     
    void updateLikeGame()
    {
        // State 13: shows text 44 and returns to the main menu with music 7 on the left soft key.
        fillScreen(0x000000);
        
        s_SpriteFontBig.SetCurrentPalette(0);
        s_SpriteFontBig.DrawPage(s_g,
                m_commonTexts[44],
                120,
                160,
                240,
                3);
        
        drawSoftKeyCommand(m_commonTexts[32],
                    null);

        if (IsKeyPressed(65536)) {
            PlaySound(7);
            changeState(3);
        }
    }
    
    /**
     * Level selection.
     * The up and down keys decrease/increase the level number.
     */
    void UpdateChooseLevel()
    {
        // The level wraps within the opened ones: key 65 at 0 goes to the last opened level, key
        // 4098 past it goes back to 0.
        if (IsKeyPressed(65))
        {
            m_currLevel--;
        }

        if (IsKeyPressed(4098))
        {
            m_currLevel++;
        }

        if (m_currLevel < 0)
        {
            m_currLevel = s_openedLevelNum - 1;
        }
        if (m_currLevel >= s_openedLevelNum)
        {
            m_currLevel = 0;
        }

        if (IsKeyPressed(328192))
        {
            ResetLevelLoading();
            changeState(6);
        }
        else if (IsKeyPressed(131072))
        {
            changeState(3);    
        }
        
        drawMenuBG();

        s_SpriteFontBig.SetCurrentPalette(0);
         
        s_SpriteFontBig.DrawString(
            s_g,
            m_commonTexts[45]+" "+(m_currLevel+1),
            120,
            140,
            17);
        
        // Arrows are drawn only when more than one level can be chosen.
        if(s_openedLevelNum > 1) 
        {
            int aniStep = (m_frameCounter / 1) % 4;
            s_AnimationInterface.PaintAFrame(s_g, 7, aniStep, 120, 140 -25, 0, 0, 0);
            s_AnimationInterface.PaintAFrame(s_g, 8, aniStep, 120, 140 +35, 0, 0, 0);
        }
              
        s_SpriteFontBig.SetCurrentPalette(0);
        drawSoftKeyCommand(
            m_commonTexts[27], m_commonTexts [28]);
    }

    void updateRestoreGame()
    {
        // State 9, after a lost life with lives left: left soft resumes from the checkpoint (level
        // state 2), right soft unloads the level and returns to the menu (level state 6);
        // remaining lives show above difficulty 0.
        if (IsKeyPressed(65536))
        {
            StopSound(m_currentSoundID);
            changeState(7);       
            m_nLevelState = 2;   
        } 
        else if (IsKeyPressed(131072))
        {
            StopSound(m_currentSoundID);
            changeState(7);    
            m_nLevelState = 6;   
            ResetLevelDestroy();
        }
        else
        {
            fillScreen(0);
  
            s_SpriteFontBig.SetCurrentPalette(0);
             
            s_SpriteFontBig.DrawPage(
                s_g,
                m_commonTexts[43],
                120,
                160,
                240,
                3);

            if (s_difficult > 0) {
                s_SpriteFontBig.DrawPage(s_g, m_commonTexts[17] + " " + s_lifeCount,
                            120,
                            320 - 80,
                            240, 17);
            }

            drawSoftKeyCommand( m_commonTexts[29],
                m_commonTexts [31]);             
        } 
    }
    
    void updateGameOver()
    {
        // The text is uncovered left to right as the filled rectangle's left edge moves 2 pixels
        // per frame from s_timer to m_GameCounter, 50 frames for a 100-pixel text; then the left
        // soft key unloads the level and returns to the menu.
        fillScreen(0);

        s_SpriteFontBig.SetCurrentPalette(0);
        s_SpriteFontBig.DrawPage(
            s_g,
            m_commonTexts[18],
            120,
            160,
            240,
            3);

        if (s_timer < m_GameCounter)
        {
            s_g.fillRect(
                s_timer, 
                0, m_GameCounter - s_timer + 1, 320);
            
            s_timer += 2;
        }
        else
        {
            drawSoftKeyCommand(
                m_commonTexts[30],null);
            
            if (IsKeyPressed(0x10000))
            {
                s_timer = 0;
                m_GameCounter = 0;
                changeState(7);
                m_nLevelState = 6;   
                ResetLevelDestroy();
                StopSound(m_currentSoundID);
            } 
        } 
    }
    
    void updateEndGameStory()
    {
        // Ending in phases kept in m_nLevelState: 0 shows s_strEndingGain, 1 also scrolls text 75
        // or 76 until its bottom reaches y 155, 2 flickers between titles 77 and 78 for about 80
        // frames, slowing down, and 3 blinks the final title, plays music 12 or 13 and waits for
        // the left soft key.
        fillScreen(0);
         
        if (m_nLevelState >= 0)
        {            
            //draw first page 
            s_SpriteFontBig.DrawPage(
                s_g,
                s_strEndingGain,
                120,
                20,
                240,
                17);
         
            if (m_nLevelState == 0)
            {
                m_nLevelState = 1;
            }
        }

        if (m_nLevelState >= 1)
        {            
            //draw second page 
            s_g.setClip(0, 70, 240, 320 - 140);

            int y = 320 - 70 - s_timer;

            s_SpriteFontBig.DrawPage(
                s_g,
                m_commonTexts[s_finalTitle == 77 ? 75 : 76],
                120,
                y, 
                240,
                17);

            s_g.setClip(0, 0, 240, 320);

            if (m_nLevelState == 1)
            {                
                if (y + ASprite._page_height <=
                        (320 - 165))
                {                     
                    s_endStoryCounter = 0;
                    m_nLevelState = 2;
                    m_GameCounter = 77;
                }
                else
                {
                    processMoveUpDown();
                }
            }
        }

        if (m_nLevelState >= 2)
        {
            int title = s_finalTitle;
            if (m_nLevelState <= 2)
            {
                // The switch period is s_endStoryCounter / 10 frames, held between 1 and 7, so the
                // title changes every frame at first and every 7 frames by the end.
                int speed = s_endStoryCounter / 10;
                if (speed <= 0)
                {
                    speed = 1;
                }
                if (speed > 7)
                {
                    speed = 7;
                }

                if (m_frameCounter % speed == 0)
                {
                    m_GameCounter = m_GameCounter == 77 ? 78 : 77;
                }

                title = m_GameCounter;
            }

            if (m_frameCounter % 6 > 2 || m_nLevelState <= 2)
            {
                s_SpriteFontBig.DrawString(
                    s_g,
                    m_commonTexts[title],
                    120,
                    0+175,
                    17);
            }

            if (m_nLevelState == 2 && s_endStoryCounter++ > 80)
            {
                m_GameCounter = 1 << 8;
                m_nLevelState = 3;
                PlaySound(s_finalTitle == 77 ? 12 : 13);
            }
        }

        if (m_nLevelState == 3)
        {
            ASprite img = m_sprites[8];
            int aniID=46;
            
            int aniFrames = img.GetAFrames(aniID);
            int aniFrame = m_frameCounter % aniFrames;

            img.SetCurrentPalette(1);
            img.PaintAFrame(s_g, aniID, aniFrame, 120, 295, 0, 0, 0);
 
            drawSoftKeyCommand(
                m_commonTexts[30],null);
             
            if (IsKeyPressed(0x10000))
            {
                s_timer = 0;
                m_loadingProgress = 0;

                // Unloads the last level at once rather than over frames; this relies on the
                // unload stage being between 1 and 7.
                while (DestroyLevel() != true)
                {
                    ;
                }

                changeState(18);
            } 
        }
    }
    
    void drawInGameMenuBG(Graphics g)
    {
        // Background for menus over a level: black during the briefing or intro text, the win fade
        // in level state 7, otherwise the current level frame, with black bands top and bottom and
        // a dimmed band from y 85 to 235.
        if (m_nLevelState == 8 || m_nLevelState == 9)
        {
            fillScreen(0);
        }
        else if (m_nLevelState == 7)
        {
            paintLevelWin();
        }
        else
        {
            paintLevel(g);
        }
         
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 32);
        g.fillRect(
            0,
            320 - 32, 240, 32);

        final int k_grid_bg_y = 160;
        final int k_grid_bg_h = 150;
        final int k_grid_bg_centralized = 1;
         
        DrawGridBackground(
            g,
            k_grid_bg_y,
            k_grid_bg_h,
            k_grid_bg_centralized);
    }
    
    void updateInGameMenu(Graphics g)
    {
        drawInGameMenuBG(g);
        byte[] menu = (s_tempMenu == null) ? IN_GAME_MENU : s_tempMenu;

        // Text 15, restart from the checkpoint, is offered only in active play (level state 1)
        // with the hero alive.
        if (s_tempMenu == null && (m_nLevelState != 1 /* NOT game mode*/
                || CActor.m_hero.m_hp <= 0))
        {
            menu = removeMenuItem(menu, 15);
        }

        DrawVerticalMenu(menu);
        NavigateMenu(menu.length);
        ConfirmMenu(menu[m_curMenuItem]);

        drawSoftKeyCommand(m_commonTexts[27], null);
    }
    
    void updateConfirm(Graphics g)
    {    
        // Yes/no box for s_confirmTextID: the left soft key performs the action tied to that text
        // and the right soft key returns to the previous state.
        if (m_prevGameState == 8)
        { 
            /*
             * If comes from in-game menu, just draw in-game menu background
             * and draw confirm box on it.
             */        
            drawInGameMenuBG(g);
        }
        else
        {
            drawMenuBG();
        } 
         
        s_SpriteFontBig.DrawPage(
            g,
            m_commonTexts[s_confirmTextID],
            120,
            145,
            240,
            3);
         
        drawSoftKeyCommand(m_commonTexts[29], m_commonTexts[31]);       
          
        if (IsKeyPressed(65536))
        {
            // 39 ends the game loop; 40 abandons and unloads the level; 5 starts a new game
            // through the difficulty chooser; 16 restarts from the checkpoint; 25 resets the
            // record and shows info text 26, with m_prevGameState forced to 16 so its back key
            // returns to options.
            if (s_confirmTextID == 39)
            {
                m_isExitGame = true;
            }
            else if (s_confirmTextID == 40)
            {
                clearLevelStatic();
                s_interruptedMIDIID = -1;
                StopSound(m_currentSoundID);
                changeState(7);
                m_nLevelState = 6;
                ResetLevelDestroy();
            }
            else if (s_confirmTextID == 5)
            {
                m_curMenuItemBak = m_curMenuItem;
                m_curMenuItem = 0;
                changeState(22);    
            }
            else if(s_confirmTextID == 16)
            {
                changeState(7);  
                m_nLevelState = 2; 
            }
            else if (s_confirmTextID == 25)
            {
                setRecordDefaultValues(false);                
                saveLoadRecord(true);
                 
                changeState(19);
                m_prevGameState = 16;
            }
        }
        else if (IsKeyPressed(131072))
        { 
            /*
             * Return from the confirm box to the previous screen.
             */
            changeState(m_prevGameState);
        } 
    }
    
    protected void hideNotify()
    {
        _hideNotify();
    }

    void _hideNotify()
    {
        // Saves the music ID so _showNotify can restart it, stops sound, halts frame updates and
        // clears keys so keys held while hidden don't count as held on return.
        if (m_currentSoundID >= 0)
        {
            if (m_currentSoundID >= 7)
            {
                s_interruptedMIDIID = m_currentSoundID;
            }
            
            StopSound(m_currentSoundID);            
        }

        if (m_gameState == 12)
        {
            m_curMenuItem = 0;
        }
        
        m_isGameSuspend = true;
        CleanKey();
        gc();
    }

    protected void showNotify()
    {
        _showNotify();
    }

    void _showNotify()
    {                 
        // In active play the game comes back in the in-game menu. When _hideNotify stopped the
        // music, m_currentSoundID is -1, so changeState(8) keeps the ID saved there.
        if (m_gameState == 7 
            && m_nLevelState != 6
            && m_nLevelState != 3 
            && m_nLevelState != 9
            && m_nLevelState != 8)
        { 
            changeState(8);
        }
        else
        {
            // Elsewhere the interrupted music restarts after 150 ms, except in states 8 and 10 and
            // in help (17) opened from the in-game menu.
            if (m_gameState != 8 && m_gameState != 10)
            {
                if (s_interruptedMIDIID >= 0)
                {
                    if (m_gameState != 17 || m_prevGameState != 8) {
                        try {
                            Thread.sleep(150L);
                        } catch (Exception ex) {
                        }
                        PlaySound(s_interruptedMIDIID);
                        s_interruptedMIDIID = -1;
                    }
                }
            }
        }
        m_isGameSuspend = false;
        
        gc();
    }
    
    final static void fillScreen(int rgb)
    {
        s_g.setClip(0, 0, 240, 320);
        s_g.setColor(rgb);
        s_g.fillRect(0, 0, 240, 320);
    }
    
    public static void DrawGridBackground(
        Graphics g, int beginy, int height, int isCentralized)
    {
        // With bit 0 of isCentralized set, beginy is the band's centre, so 160 and 150 give y 85
        // to 235. The 0xc5 alpha of the DirectGraphics colour makes the fill partly transparent,
        // and grey lines mark both edges.
        if ((isCentralized & 1) != 0)
        {
            beginy -= (height >> 1);
        }

        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        s_dg.setARGBColor(0xc5000000);
        g.fillRect(0, beginy, 240, height);

        g.setColor(0x999999);       
        g.drawLine(0, beginy, 240, beginy);
       
        g.drawLine(0, beginy + height, 240, beginy + height);
    }
    
    static void drawSoftKeyCommand(String leftKeyName, String rightKeyName)
    {
        // Soft key labels sit in the bottom corners, 2 pixels in from the sides and 5 up from the
        // bottom; a null name leaves that side empty.
        if (leftKeyName != null)
        {
            s_SpriteFontBig.DrawString(s_g, leftKeyName, 2, 320 - 5, 36);
        }

        if (rightKeyName != null)
        {
            s_SpriteFontBig.DrawString(s_g, rightKeyName, 240 - 2, 320 - 5, 40);
        }
    }
    
    static byte[] removeMenuItem(byte[] menu, int item)
    {
        // Returns a copy of menu without item, also stored in s_tempMenu. item must be in menu,
        // because the copy is one element shorter; later elements move up one slot, so removing 6
        // from MAIN_MENU gives 4, 7, 9, 10, 8, 11.
        s_tempMenu = new byte[menu.length - 1];

        for (int i = 0, j = 0; i < menu.length; i++, j++)
        {
            if (menu[i] == item)
            {
                i++;
            }

            if (i < menu.length)
            {
                s_tempMenu[j] = menu[i];
            }
        }

        return s_tempMenu;
    }
            
    static void DrawVerticalMenu(byte[] menu)
    { 
        // Centres the list vertically with 20-pixel rows: 7 entries start at (320 - 140) / 2 = 90.
        // Entry 12 gets the on or off text appended, and entry 19 gets the difficulty name only in
        // OPTION_MENU itself, since the check compares array references.
        final int itemHeight = 20;
        final int vspacing = 0;/* adjustable */
        final int itemNum = 0/*startID*/;                 
        
        for (int i = itemNum, dy = 0; i < menu.length; i++)
        {
            // calculate offsets of the menu item 
            int x = 120;
            int y = 0;
            int numMenuItem = menu.length - itemNum;
            y = ((320 - (numMenuItem * itemHeight)) 
                    / 2) + dy;

            //draw menu item label
            String s = m_commonTexts [menu[i]];
            
            if (menu[i] == 12) 
            {
                s += m_commonTexts [m_isSoundOn ? 29 : 31];
            } 
            else if (menu == OPTION_MENU && menu[i] == 19) 
            {
                s += m_commonTexts[20 + s_difficult];
            }
            
            if (m_curMenuItem == i - itemNum) 
            {
                s_SpriteFontBig.DrawString(s_g,
                    "> " + s + " <",
                    x, y, 17);
            }
            else
            {
                s_SpriteFontBig.DrawString(s_g,
                    s,
                    x, y, 17);
            }
               
            dy += itemHeight + vspacing;
        }
    }
    
    static boolean NavigateMenu(int numMenuItem)
    {
        // Moves the cursor with wrap-around and returns true when it moved; key 65 is checked
        // first, so pressing both moves back only.
        if (IsKeyPressed(65))
        {
            m_curMenuItem--;
            if (m_curMenuItem < 0)
            {
                m_curMenuItem = numMenuItem - 1;
            }
            return true;
        }
        if (IsKeyPressed(4098))
        {
            m_curMenuItem++;
            if (m_curMenuItem >= numMenuItem)
            {
                m_curMenuItem = 0;
            }
            return true;
        }
        return false;
    }
 
    /**
     * Confirm and activate the selected menu item
     * @param menuItemID
     *            text id of the selected menu item.
     */
    static void ConfirmMenu(int menuItemID)
    {
        // Acts only on a confirm press this frame; menuItemID is the text index of the chosen
        // entry, not its position.
        if (IsKeyPressed(328192))
        {
            switch (menuItemID)
            {
                case 2:
                    {
                        s_curSelLang = s_curLanguage;
                        changeState(80); 
                    }
                    break;

                case 4:
                {
                    // With progress saved, a new game asks first with text 5; without it the
                    // difficulty chooser opens directly at its first entry.
                    if (s_openedLevelNum > 0)
                    {
                        s_confirmTextID = 5;
                        changeState(10);    
                    }
                    else
                    {
                        m_curMenuItem =0;
                        m_curMenuItemBak =m_curMenuItem;
                        changeState(22);    
                    } 
                }
                break;
                
                case 6:
                {
                    // The level chooser opens at the highest opened level.
                    m_currLevel = s_openedLevelNum - 1;
                    changeState(5);    
                }
                break;

                case 7:
                {
                    m_curMenuItemBak =m_curMenuItem;
                    m_curMenuItem =0;
                    changeState(16);    
                }
                break;

                case 8:
                { 
                    s_timer =0;
                    m_loadingProgress = 0;
                    changeState(18);    
                }
                break;

                case 9:
                {
                    s_timer =0;
                    m_loadingProgress =0;
                    changeState(17);    
                }
                break;  

                case 10:
                {   
                    s_timer = 0;
                    // High scores start scrolled to the top with scroll speed 3.
                    m_GameCounter = 3;
                    changeState(21);    
                }
                break;

                case 11:
                {
                    s_confirmTextID = 39;
                    changeState(10);    
                }
                break;

                case 12:
                {
                    // Turning sound on starts music 7 in options and sound 1 elsewhere, which is
                    // the in-game menu.
                    m_isSoundOn = !m_isSoundOn;
                    if (!m_isSoundOn)
                    {
                        StopSound(m_currentSoundID);
                    }
                    else
                    {
                        if (m_gameState == 16)
                            PlaySound(7);
                        else
                            PlaySound(1);
                    }
                }
                break;

                case 13:
                {
                    // Resume restarts the music stopped on entering the menu and clears keys so
                    // the confirm press doesn't reach the game.
                    if (s_interruptedMIDIID >= 0) {
                        PlaySound(s_interruptedMIDIID);
                        s_interruptedMIDIID = -1;
                    }
                    s_IsFlashWhiteBackScreen = false;
                    s_IsFlashRedBackRect = false;
                    changeState(7);  
                    CleanKey();
                }
                break;

                case 14:
                {
                    s_confirmTextID = 40;
                    changeState(10);    
                }
                break;

                case 15:
                {     
                    // Forgetting the interrupted music keeps the restart from resuming the old
                    // track.
                    s_interruptedMIDIID = -1;
                    s_IsFlashWhiteBackScreen = false;
                    s_IsFlashRedBackRect = false; 
                    s_confirmTextID = 16;
                    changeState(10);    
                }
                break;

                case 19:
                {
                    // Cycles 0, 1, 2 and, once unlocked, 3 before wrapping to 0, saving each
                    // change.
                    s_difficult++;
                    s_difficult %= CGame.s_isLegendUnlocked ? 4 : 3;
                    
                    saveLoadRecord(true);
                }
                break; 

                case 24:
                { 
                    s_confirmTextID = 25;
                    changeState(10);    
                }
                break;

                default:
                    break;
            }
        }
    }
    
    static void drawLoadingScreen(int percent )
    {
        s_g.setClip(0, 0, 240, 320);
        s_g.setColor(0);
        s_g.fillRect(0, 0, 240, 320);
         
        s_SpriteFontBig.SetCurrentPalette(0); 
       
        s_SpriteFontBig.DrawString(s_g,
            m_commonTexts[38],
            120,
            140,  
            17);
        
        s_SpriteFontBig.DrawString(s_g,
                percent+"%",
                120, 160,
                17);
    }
    
    static void initInterface()
    {
        // Has to follow loading of the shared sprites, since it takes m_sprites[7].
        s_AnimationInterface =m_sprites[7];
    }
    
    void DrawInterface(Graphics g) 
    {
        // Draws the HUD: portrait, HP and rage bars, crystal count and timed messages. Bars are
        // one pixel per point of maximum: hp_len is m_maxHP, and the filled part is hp * len /
        // max, so 12 of 30 HP fills 12 pixels. Each row starts one pixel further left, giving the
        // slanted edge.
        if (s_AnimationInterface ==null)
        {
            return;
        }

        g.setClip(0, 0, 240, 320);
        s_AnimationInterface.PaintAFrame(g, 4, 0, 0, 0, 0, 0, 0);

        // hero face depends on the current action
        int faceID = 0;
        // The portrait set follows the hero's action: 1, 2 or 3 for the listed action IDs, 0
        // otherwise; set 3 also switches the HP bar to its second colour set.
        switch (CActor.m_hero.m_actionID)
        {
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
                faceID = 1;
                break;
            case 26:
            case 27:
            case 28:
                faceID = 2;
                break;
            case 36:
            case 42:
            case 62:
            case 63:
            case 134:
            case 135:
                faceID = 3;
                break;
            default:
                break;
        }
        // The portrait animation restarts at frame 0 when the face changes or its frames run out.
        if (s_iOldHeroFaceID != faceID)
        {
            s_iHeroFaceAFrameIndex = 0;
        }
        int faceFrames = s_AnimationInterface.GetAFrames(faceID);
        if (s_iHeroFaceAFrameIndex >= faceFrames)
        {
            s_iHeroFaceAFrameIndex = 0;
        }
        s_AnimationInterface.PaintAFrame(g, faceID, s_iHeroFaceAFrameIndex, 0, 0, 0, 0, 0);
        s_iHeroFaceAFrameIndex++;
        s_iOldHeroFaceID = faceID;

        /* HP bar */
        int hp_len = CActor.m_hero.m_maxHP * 10 / 10;
        int cur_hp = (CActor.m_hero.m_hp < 0) ? 0 : CActor.m_hero.m_hp;
        int k_cur_hp = cur_hp * hp_len / CActor.m_hero.m_maxHP;
        g.setClip(0, 0, 240, 320);
        int colorSet = 0;
        if (faceID == 3)
        {
            colorSet = 1;
        }
        for (int i = 0; i < 12; i++)
        {
            if (i >= 3 && i < 9)
            {
                g.setColor(s_aBloodBarColor[colorSet][i - 3]);
                if (cur_hp > 0)
                {
                    g.drawLine(56 - i, 4 + i, 56 - i + k_cur_hp, 4 + i);
                }
            }
            else
            {
                g.setColor(s_aBloodBarBoardColor[i]);
                g.drawLine(56 - i, 4 + i, 56 - i + hp_len, 4 + i);
            }
        }
        s_AnimationInterface.PaintAFrame(g, 5, 0, 56 + hp_len - 16, 0, 0, 0, 0);
        // flash effect when increasing health
        if(CHero.s_increaseHpCount > 0)
        {            
            s_AnimationInterface.PaintAFrame(g, 9, m_frameCounter % 5, 56 + k_cur_hp, 4, 0, 0, 0);
        }

        /* Rage bar */
        int rp_len = CActor.m_hero.m_maxRage * 10 / 10;
        int cur_rp = (CActor.m_hero.m_RagePoint < 0) ? 0 : CActor.m_hero.m_RagePoint;
        int k_cur_rp = cur_rp * rp_len / CActor.m_hero.m_maxRage;
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 11; i++)
        {
            if (i >= 3 && i < 8)
            {
                // s_rageBarFlashTime drops once for each of the five filled rows, so it falls by
                // up to 5 per frame while the fill colour set cycles by frame.
                if (s_rageBarFlashTime > 0)
                {
                    s_rageBarFlashTime--;
                    int flashID = m_frameCounter % 3;
                    g.setColor(s_aRageBarColor[flashID][i - 3]);
                }
                else
                {
                    g.setColor(s_aRageBarColor[0][i - 3]);
                }
                if (cur_rp > 0)
                {
                    g.drawLine(47 - i, 20 + i, 47 - i + k_cur_rp, 20 + i);
                }
            }
            else
            {
                g.setColor(s_aRageBarBoardColor[i]);
                g.drawLine(47 - i, 20 + i, 47 - i + rp_len, 20 + i);
            }
        }
        s_AnimationInterface.PaintAFrame(g, 6, 0, 47 + rp_len - 18, 0, 0, 0, 0);

        // flash effect when increasing rage
        if(CHero.s_increaseRageCount > 0)
        {  
            s_AnimationInterface.PaintAFrame(g, 9, m_frameCounter % 5, 47 + k_cur_rp, 20, 0, 0, 0);
            // While rage rises, text 82 is shown on a black box, blinking on three of every four
            // frames.
            drawTextBgRect(m_commonTexts[82], 120, 290);
            
            int aniFrame = CHero.s_increaseRageCount % 4;
            if (aniFrame < 3)
            {
                s_SpriteFontBig.DrawPage(g,
                             m_commonTexts[82],
                             120,
                             290,
                             190, 3);
            }            
        }
     
        int crystalCount = CActor.m_hero.m_crystalCount;
        s_SpriteFontBig.DrawString(g, Integer.toString(crystalCount), 204, 10, 20);
        s_AnimationInterface.PaintAFrame(g, 17, 0, 190, 14, 0, 0, 0); 
        // After a checkpoint, text 73 shows for s_currentCheckPointDelayFrame frames, blinking on
        // three of every four.
        if (s_currentCheckPointDelayFrame > 0)
        {
            drawTextBgRect(m_commonTexts[73], 120, 290);
            s_currentCheckPointDelayFrame = s_currentCheckPointDelayFrame - 1;
            int aniFrame = s_currentCheckPointDelayFrame % 4;
            if(aniFrame < 3)
            {
                s_SpriteFontBig.DrawString(g,
                       m_commonTexts[73], 
                       120,
                       290,
                       3);
            }
        }
        // Text 34 shows with the rage flash and blinks by the same rule.
        if (s_rageBarFlashTime > 0)
        {
            drawTextBgRect(m_commonTexts[34], 120, 290);
            int aniFrame = s_rageBarFlashTime % 4;
            if(aniFrame < 3)
            {
                s_SpriteFontBig.DrawString(g,
                       m_commonTexts[34], 
                       120,
                       290,
                       3);
            }
        }
    }
    
    void drawTextBgRect(String text, int x, int y)
    {
        // Fills a black box 8 pixels wider and 10 taller than the text, centred on (x, y): a 100
        // by 14 text at (120, 290) gets a 108 by 24 box at (66, 278).
        s_SpriteFontBig.UpdateStringSize(text);
        int w = ASprite._text_w; 
        int h = ASprite._text_h;
        int ox = w + 8; 
        int oy = h + 10;        
        x -= ox>>1;
        y -= oy>>1;
         
        s_g.setColor(0x000000);
        s_g.fillRect(x, y, ox, oy);       
    }
     
    /**
     * -1 matches no face ID, so the first HUD frame starts the portrait at frame 0.
     */
    static int s_iOldHeroFaceID =-1;
    static int s_iHeroFaceAFrameIndex;
    static int s_rageBarFlashTime;
    static int s_currentCheckPointDelayFrame; //a delay frames for visual effect when passed a check point.
    /**
     * Combo counter x; 336 (240 + 96) is off screen to the right, its resting value.
     */
    static int s_comboHitsOnScreenX = 336;
    static int s_comboHitsOnScreenCounter;
   
    static void  drawComboHits(Graphics g)
    {
        // Slides the combo counter in at 25 pixels per frame while a combo of at least 2 hits
        // runs, from 336 to 236 in four frames. When the combo ends it blinks for 6 frames, then
        // resets the count and moves off screen. Counts above 99 show as 99, and the tens digit
        // sits 16 pixels left of the units.
        if(CActor.m_hero.m_isComboHits && CActor.m_hero.m_comboHitsCount > 1)
        {
            if(s_comboHitsOnScreenX > 240 - 4)
            {
                s_comboHitsOnScreenX -= 25;
            }
            if(s_comboHitsOnScreenX <= 240 - 4)
            {
                s_comboHitsOnScreenX = 240 - 4;
                s_comboHitsOnScreenCounter = 6;
            }
        }
        else
        {
            if(s_comboHitsOnScreenCounter > 0)
            {
                s_comboHitsOnScreenCounter--;
                if(s_comboHitsOnScreenCounter <= 0)
                {
                    s_comboHitsOnScreenX = 240 + 96;
                    CActor.m_hero.m_comboHitsCount =0;
                }
            }
            // blink while the combo display fades out
            if(m_frameCounter % 2 == 0 || s_comboHitsOnScreenCounter <=0)
                return;
        }
        int draw_combo_hits_x = s_comboHitsOnScreenX;
        int comboHits = CActor.m_hero.m_comboHitsCount;
        if(comboHits >= 10)
        {
            if(comboHits > 99) {comboHits = 99;}
            int digit = comboHits % 10;
            s_AnimationInterface.PaintFrame(g, 7 + digit, draw_combo_hits_x, 31,0,0,0);
            draw_combo_hits_x -= 16;
            digit = comboHits / 10;
            s_AnimationInterface.PaintFrame(g, 7 + digit, draw_combo_hits_x, 31,0,0,0);
        }
        else
        {
            s_AnimationInterface.PaintFrame(g, 7 + comboHits, draw_combo_hits_x, 31,0,0,0);
        }
        s_AnimationInterface.PaintFrame(g, 6, draw_combo_hits_x, 31,0,0,0);
    }
    
    /***********************************************************************************
     *                                                                                 *
     *        Math defines/functions/data                                              *
     *                                                                                 *
     ***********************************************************************************/
    static Random m_random = new Random();

    static void InitRamdom()
    {
        // Seeding from the clock makes each run differ.
        m_random.setSeed(System.currentTimeMillis());
    }

    /**
     * random between min - max, inclusive min and max
     */
    static int Random(int min, int max)
    {
        // Inclusive range: Random(3, 5) takes the absolute value modulo 3 and adds 3, giving 3, 4
        // or 5.
        return (Math.abs(m_random.nextInt()) % (max - min + 1)) + min;
    }

    /**
     * Fixed-point tables with 12 fraction bits, so 4096 is 1.0, filled by LoadMathData. Angles run
     * 0 to 255 per turn, so the 65 sine and cosine entries cover a quarter turn and the 33 tangent
     * entries an eighth.
     */
    static short[] s_tanTable = new short[33];
    static short[] s_sinTable = new short[65];
    static short[] s_cosTable = new short[65];
    static final int MATH_DATA_FRACTION_BITS = 12;

    void LoadMathData() throws Exception
    {
        // tan table
        for (int i = 0; i < 33; i++)
        {
            s_tanTable[i] = ReadShort();
        }

        // sin table
        for (int i = 0; i < 65; i++)
        {
            s_sinTable[i] = ReadShort();
        }

        // cos table
        for (int i = 0; i < 65; i++)
        {
            s_cosTable[i] = ReadShort();
        }
    }

    /**
     * Integer square root by Newton steps from n / 2, stopping when a step changes the guess by at
     * most 1; negative input uses its absolute value. For 100 the guesses are 50, 26, 15, 11, 10.
     */
    static int Sqrt(int n)
    {
        int result = 0;
        int i;

        if (n == 0)
            result = 0;
        else
        {
            if (n < 0)
                n = -n;
            result = n / 2;
            while (true)
            {
                if (result == 0)
                {
                    result = 1;
                    break;
                }
                else
                {
                    i = (n / result - result) / 2;
                    result += i;
                }

                if (i <= 1 && i >= -1)
                    break;
            }
        }

        return result;
    }

    // fixed point arc tan, the return value is an angle in 0~255
    static int ArcTan(int x, int y)
    {
        // Divides the smaller absolute component by the larger in 12-bit fixed point, looks up an
        // angle a from 0 to 32, mirrors it to 64 - a when y dominates, then places it by quadrant:
        // x < 0 with y >= 0 gives 128 - a, both negative 128 + a, x >= 0 with y < 0 gives 256 - a,
        // where a = 0 would give 256 and the clamp makes it 255.
        int angle, tmp;
        int absx, absy;
        if (x == 0 && y == 0)
            return 0;

        absx = x >= 0 ? x : -x;
        absy = y >= 0 ? y : -y;

        if (absx >= absy)
        {
            tmp = (absy << MATH_DATA_FRACTION_BITS) / absx;
            angle = FindAngle(tmp);
        }
        else
        {
            tmp = (absx << MATH_DATA_FRACTION_BITS) / absy;
            angle = 64 - FindAngle(tmp);
        }

        if (x >= 0)
        {
            if (y < 0)
            {
                angle = 256 - angle;
            }
        }
        else
        {
            if (y >= 0)
            {
                angle = 128 - angle;
            }
            else
            {
                angle = 128 + angle;
            }
        }

        angle = angle < 0 ? 0 : angle;
        angle = angle > 255 ? 255 : angle;

        return angle;
    }

    // tan means there: tan(angle) = f/4096
    // use bisearch algorithm to find out the angle
    static int FindAngle(int tangent)
    {
        // Binary search over the ascending tangent table for the two entries around tangent, then
        // returns the index of the nearer one, ties going to the lower index.
        int table_high, table_low, table_mid, range;
        int fagl, cagl;
        short table[] = s_tanTable;

        table_low = 0;
        table_high = 32;
        table_mid = 16;
        range = 16;
        while (range > 0)
        {
            range >>= 1;
            if (table[table_mid] <= tangent)
            {
                table_low = table_mid;
                table_mid += range;
            }
            else
            {
                table_high = table_mid;
                table_mid -= range;
            }
        }

        fagl = table[table_high] - tangent;
        cagl = tangent - table[table_low];
        // value is in range 0~32
        if (fagl < cagl)
        {
            table_mid = table_high;
        }
        else
        {
            table_mid = table_low;
        }

        return table_mid;
    }

    static int LenCos(int len, int angle)
    {
        // Returns len times the cosine of angle, folding 0-255 into 0-64 by symmetry: 160 folds to
        // 96 and then 32, and the result is negated because 160 lies between 64 and 192.
        int value;
        int a = angle;

        a = a >= 128 ? (256 - a) : a;
        a = a > 64 ? (128 - a) : a;
        value = (len * s_cosTable[a]) >> MATH_DATA_FRACTION_BITS;

        if (angle > 64 && angle < 192)
        {
            value = -value;
        }
        return value;
    }

    static int LenSin(int len, int angle)
    {
        // Same folding as LenCos; the sine is negated only above 128.
        int value;
        int a = angle;

        a = a >= 128 ? (256 - a) : a;
        a = a > 64 ? (128 - a) : a;
        value = (len * s_sinTable[a]) >> MATH_DATA_FRACTION_BITS;

        if (angle > 128)
        {
            value = -value;
        }
        return value;
    }

    static short ReadUnsignedByte(byte[] a, int offset)
    {
        int value;

        value = a[offset];
        value &= 0xFF;

        // Masked to 0..255, so 0xFF reads back as 255.
        return (short)(value);
    }

    static void WriteUnsignedByte(byte[] a, int offset, byte value)
    {
        a[offset] = (byte)(value & 0xFF);
    }

    /* reads a big-endian 16 bit value */
    static short ReadUnsignedShort(byte[] a, int offset)
    {
        // The result is a short, so values above 32767 come back negative: bytes 0x80 and 0x00
        // give -32768.
        int value;

        value = (a[offset]&0xFF);
        value = (value << 8);

        value |= (a[offset + 1]&0xFF);        

        return (short)value;
    }

    static void WriteUnsignedShort(byte[] a, int offset, short value)
    {
        // Writes the low 16 bits high byte first, matching ReadUnsignedShort.
        a[offset + 1] = (byte)(value & 0xFF);
        value >>= 8;

        a[offset] = (byte)(value & 0xFF);        
    }
    
    //--------------------------------------------------------------
    
    static final int LEVEL_NUM = 14;
    /**
     * One record of RECORD_SIZE bytes laid out by saveRecordValues: 1 + 28 + 28 + 1 + 28 + 1 + 28
     * + 28 + 1 = 144, so the arrays must keep LEVEL_NUM entries.
     */
    public static final String RECORD_NAME = "bw_save_mul";
    public static final int RECORD_SIZE = 144;

    /**
     * Number of levels that may be played; 0 hides the level chooser from the main menu.
     */
    static int s_openedLevelNum;

    static short[] s_maxHpsEndLevel =new short [LEVEL_NUM];

    static short[] s_maxRagesEndLevel =new short [LEVEL_NUM];

    static short[] s_levelScores=new short [LEVEL_NUM];

    static short[] s_totalKilledEnemys = new short[LEVEL_NUM];

    static short[] s_totalEatCrystals = new short[LEVEL_NUM];

    static boolean s_isLegendUnlocked;

    /**
     * Set default record values.
     * Scores and the legend flag are kept when starting a new story.
     */
    private static final void setRecordDefaultValues(boolean isStartLoadRrecord) {
        // true is passed when a new game starts, false for a full reset or a missing record.
        // s_difficult is reset to 0 in both cases, so callers set it afterwards.
        s_openedLevelNum = 0;        
        for(int i = 0; i < LEVEL_NUM; ++i) {
            s_maxHpsEndLevel[i] = 30;
            s_maxRagesEndLevel[i] = 20;
            
            if (!isStartLoadRrecord) 
            {
                s_levelScores[i] = 0;
            }
            
            s_totalKilledEnemys[i] = 0;
            s_totalEatCrystals[i] = 0;
        }
        s_difficult =0;
        
        if (!isStartLoadRrecord) 
        {
            s_isLegendUnlocked = false;
        }
    }
    
    /**
     * Save values needed to the save byte array
     */
    private static final void saveRecordValues(byte[] save) {
        // Byte layout: opened count, max HP per level, max rage per level, difficulty, best
        // scores, saved language, kills, crystals and the unlock flag; loadRecordValues reads it
        // back in the same order.
        int i, pointer = 0;
          
        save[pointer++] = (byte)s_openedLevelNum; 
        
        for(i = 0; i < LEVEL_NUM; ++i) {
            WriteUnsignedShort(save, pointer, s_maxHpsEndLevel[i]); 
            pointer += 2;
        }
        for(i = 0; i < LEVEL_NUM; ++i) {
            WriteUnsignedShort(save, pointer, s_maxRagesEndLevel[i]); 
            pointer += 2;
        }
        save[pointer++] = (byte)s_difficult;
        
        for (i = 0; i < LEVEL_NUM; ++i) {
            WriteUnsignedShort(save, pointer, s_levelScores[i]);
            pointer += 2;
        }
        
        save[pointer++] = (byte)s_savedLanguage;
        
        for(i = 0; i < LEVEL_NUM; ++i) {
            WriteUnsignedShort(save, pointer, s_totalKilledEnemys[i]); 
            pointer +=   2;
        }
        for(i = 0; i < LEVEL_NUM; ++i) {
            WriteUnsignedShort(save, pointer, s_totalEatCrystals[i]); 
            pointer += 2;
        }       
        save[pointer++] = (byte)(s_isLegendUnlocked ? 1 : 0);    
    }
    
    /**
     * Load values from save byte array
     */
    private static final void loadRecordValues(byte[] save) {
        int i, pointer = 0;
        
        // Single bytes come back signed, which is how a saved language of -1 survives the round
        // trip.
        s_openedLevelNum = save[pointer++];
        for(i = 0; i < LEVEL_NUM; ++i) {
            s_maxHpsEndLevel[i] = ReadUnsignedShort(save, pointer);            
            pointer += 2;
        }
        for(i = 0; i < LEVEL_NUM; ++i) {
            s_maxRagesEndLevel[i] = ReadUnsignedShort(save, pointer);          
            pointer += 2;
        }

        s_difficult = (int)save[pointer++];
         
        for (i = 0; i < LEVEL_NUM; ++i) {
            s_levelScores[i] = ReadUnsignedShort(save, pointer);
            pointer += 2;
        }
        s_savedLanguage  = save[pointer++];
        
        for(i = 0; i < LEVEL_NUM; ++i) {
            s_totalKilledEnemys[i] = ReadUnsignedShort(save, pointer);
            pointer += 2;
        }
        for(i = 0; i < LEVEL_NUM; ++i) {
            s_totalEatCrystals[i] = ReadUnsignedShort(save, pointer); 
            pointer += 2;
        }
        
        s_isLegendUnlocked = save[pointer++] == 1;
    }   
    
    /**
     * If <code>save</code> is true, save current values to RMS storage.
     * If <code>save</code> is false, load RMS storage to the values.
     * A default record is created if none exists yet.
     */
    static void saveLoadRecord(boolean save) {
        // Record ID 1 is read or overwritten, the ID a fresh store gives its first record. With no
        // record yet, a load writes defaults and a save writes the current values. Errors are
        // ignored and the store is closed in every case.
        RecordStore recStore = null;                 
        byte[] record = new byte[RECORD_SIZE];
        try {
            recStore = RecordStore.openRecordStore(RECORD_NAME, true);
        
            final int recordCount = recStore.getNumRecords();
              
            if(recordCount <= 0) 
            {
                // record is not set, probably the first time the game runs
                if (!save) {
                    setRecordDefaultValues(false);
                }
                saveRecordValues(record);
                recStore.addRecord(record, 0, RECORD_SIZE);
            }
            else 
            {
                if(save) 
                {
                    saveRecordValues(record);
                    int rid =1;
                    
                    recStore.setRecord(
                            rid, record, 0, RECORD_SIZE);
                } 
                else 
                {
                    recStore.getRecord(
                            1, record, 0);
                    loadRecordValues(record);                
                }
            }
        }  
        catch(Exception ex) 
        {
        } 
        finally
        {
            if (recStore != null)
            {
                try
                {
                    recStore.closeRecordStore();
                }
                catch(Exception ex)
                {
                }
            }
        }
        record = null;
    }    
 
    public static final int SAVE_ITEM_SAVE_POINT_ID=0;
    public static final int SAVE_ITEMS_NUMBER = 1;
    static short s_savePointInfo[] = new short[SAVE_ITEMS_NUMBER];
    static boolean s_saved = false;    

    /**
     * Records checkpoint savePointID and has each original actor snapshot its state for
     * loadSavePoint.
     */
    public static void updateSavePoint(int savePointID)
    {
        s_savePointInfo[SAVE_ITEM_SAVE_POINT_ID] = (short)savePointID;

        for (int i = 0; i < CActor.s_originalActorCount; ++i)
        {
            if (CActor.s_actors[i] != null)
            {
                CActor.s_actors[i].saveCheckPoint();
            }
        }

        s_saved = true;
    }

    /**
     * Does nothing before the first updateSavePoint; otherwise resets camera limits, weapons and
     * slopes, then restores every original actor.
     */
    public void loadSavePoint()
    {
        if (!s_saved)
        {
            return;
        }
        
        setCameraLimit(-1, -1, 0);
        setCameraLimit(-1, -1, 1);
        setCameraLimit(-1, -1, 2);
        setCameraLimit(-1, -1, 3);
                
        CActor.invalidateAllWeaponInList();
        
        resetSlopes();
        for (int i = 0; i < CActor.s_originalActorCount; ++i)
        {
            if (CActor.s_actors[i] != null)
            {
                CActor.s_actors[i].loadSavePoint();
            }
        }
        
        s_textID = -1;

        CGame.gc();
    }

    /***********************************************************************************
     *                                                                                 *
     *        KEY FUNCTIONS                                                            *
     *                                                                                 *
     ***********************************************************************************/
    static int m_keyCurrent, m_keyPressed, m_keyReleased, m_keyDblPressed;
    static int m_lastPressed, m_keyTick;
    /**
     * m_fastCurrentKey is written by keyPressed and keyReleased as events arrive; UpdateKey copies
     * it into m_keyCurrent once per frame, so logic sees a stable key set during the frame.
     */
    static int m_fastCurrentKey;
    /**
     * Releases that arrived before UpdateKey saw the press; CheckKey applies them at the end of
     * paint.
     */
    static int m_keyOff;

    static void UpdateKey()
    {
        // Pressed holds bits set now but not last frame, released the reverse. A press resets
        // m_keyTick to 0, and the same key pressed again while the tick is below 4, within three
        // frames, sets m_keyDblPressed for that frame.
        m_keyPressed = ~m_keyCurrent & m_fastCurrentKey;

        m_keyReleased = m_keyCurrent & ~m_fastCurrentKey;

        m_keyCurrent = m_fastCurrentKey;

        ++m_keyTick;

        if (m_keyPressed != 0)
        {
            if (m_lastPressed != 0 && m_keyTick < 4 && (m_lastPressed == m_keyPressed))
            {
                m_keyDblPressed = m_keyPressed;
                m_lastPressed = 0;
            }
            else
            {
                m_keyTick = 0;
                m_keyDblPressed = 0;
                m_lastPressed = m_keyPressed;
            }
        }
        else
        {
            if (m_keyDblPressed != 0)
            {
                m_keyDblPressed = 0;
            }
        }
    }

    static void CheckKey()
    {
        // Applies releases deferred by keyReleased once the frame's logic has run.
        if (m_keyOff != 0)
        {
            m_fastCurrentKey &= ~m_keyOff;
        }

        m_keyOff = 0;
    }

    static void CleanKey()
    {
        // Forgets held keys; a press already detected this frame still counts.
        m_keyCurrent = 0;
        m_fastCurrentKey = 0;
    }

    static boolean IsKeyHold(int key)
    {
        return (m_keyCurrent & key) != 0;
    }

    static boolean IsAnyKeyPressed()
    {
        return m_keyPressed != 0;
    }

    static boolean IsKeyDblPressed(int key)
    {
        return (m_keyDblPressed & key) != 0;
    }

    static boolean IsKeyPressed(int key)
    {
        return (m_keyPressed & key) != 0;
    }

    static boolean IsKeyReleased(int key)
    {
        return (m_keyReleased & key) != 0;
    }

    protected void keyPressed(int keycode)
    {
        // The key also goes into s_gk_cheatcode, which testCheatCode consumes.
        int keyID = GetKey(keycode);
        m_fastCurrentKey |= keyID;
         
        s_gk_cheatcode |= keyID;
    }

    protected void keyReleased(int keycode)
    {
        // If UpdateKey has already seen the key it is released at once; otherwise the release
        // waits in m_keyOff until CheckKey at the end of the next paint, so a tap shorter than a
        // frame still produces one press.
        int keyID = GetKey(keycode);
        if ((m_keyCurrent & keyID) != 0)
        {
            m_fastCurrentKey &= ~keyID;
        }
        else
        {
            m_keyOff |= keyID;
        }
    }

    static int GetKey(int keycode)
    {
        // Maps device key codes to one bit each; codes not listed give 0 and are ignored. Logic
        // tests combinations such as 65 (codes -1 and KEY_NUM2) and 4098 (codes -2 and KEY_NUM8).
        int key = 0;

        switch (keycode)
        {
            case -7:
            {
                key = 131072;
            }
            break;

            case -6:
            {
                key = 65536;
            }
            break;

            case -5:
            {
                key = 262144;
            }
            break;

            case -4:
            {
                key = 8;
            }
            break;

            case -3:
            {
                key = 4;
            }
            break;

            case -2:
            {
                key = 2;
            }
            break;

            case -1:
            {
                key = 1;
            }
            break;

            case Canvas.KEY_POUND:
            {
                key = 32768;
            }
            break;

            case Canvas.KEY_STAR:
            {
                key = 16384;
            }
            break;

            case Canvas.KEY_NUM0:
            {
                key = 16;
            }
            break;

            case Canvas.KEY_NUM1:
            {
                key = 32;
            }
            break;

            case Canvas.KEY_NUM2:
            {
                key = 64;
            }
            break;

            case Canvas.KEY_NUM3:
            {
                key = 128;
            }
            break;

            case Canvas.KEY_NUM4:
            {
                key = 256;
            }
            break;

            case Canvas.KEY_NUM5:
            {
                key = 512;
            }
            break;

            case Canvas.KEY_NUM6:
            {
                key = 1024;
            }
            break;

            case Canvas.KEY_NUM7:
            {
                key = 2048;
            }
            break;

            case Canvas.KEY_NUM8:
            {
                key = 4096;
            }
            break;

            case Canvas.KEY_NUM9:
            {
                key = 8192;
            }
            break;

            default:
                break;
        }
        return key;
    }

    /**
     * Library functions
     */
    static DataInputStream m_currentInputStream;

    /**
     * m_loadingProgress is the percent shown by loading screens and doubles as the scroll
     * accumulator of processMoveUpDown; m_loadingResID is the next block or layer index of the
     * running loader.
     */
    static int m_loadingProgress, m_loadingStage, m_subLoadingStage;
    static int m_loadingResID, m_loadingResCount;

    static int m_filePointer;
    static int m_nDataBlocksCount;
    static int[] m_dataBlocksOffset;

    static void SetCurrentInputStream(DataInputStream _dataInputStream)
        throws Exception
    {
        // Closing drops the offset table too, so offsets still needed must be copied out first, as
        // LoadSounds does.
        if (m_currentInputStream != null)
        {
            m_dataBlocksOffset = null;
            m_currentInputStream.close();
        }

        m_currentInputStream = _dataInputStream;

        gc();
    }

    static DataInputStream GetCurrentInputStream()
    {
        return m_currentInputStream;
    }

    static void ReadOffsetTable()
        throws Exception
    {
        // Reads a short block count N and N ints after a leading 0, so block i runs from offset i
        // to offset i + 1, counted from the end of the table. N 3 with 500, 900, 1400 makes block
        // 1 400 bytes long, starting 500 bytes past the table.
        m_filePointer = 0;

        m_loadingResID = 0;
        m_nDataBlocksCount = ReadShort();

        /* read the offset table */
        m_dataBlocksOffset = new int[m_nDataBlocksCount + 1];
        m_dataBlocksOffset[0] = 0;
        for (int i = 1; i < m_nDataBlocksCount + 1; i++)
        {
            m_dataBlocksOffset[i] = ReadInt();
        }
    }

    static void Skip(long count)
        throws Exception
    {
        while (count-- > 0) m_currentInputStream.readByte();
    }

    static byte ReadByte()
        throws Exception
    {
        return m_currentInputStream.readByte();
    }

    static void ReadBytes(byte[] buffer)
        throws Exception
    {
        m_currentInputStream.readFully(buffer);
    }

    static String ReadString()
        throws Exception
    {
        return m_currentInputStream.readUTF();
    }

    static short ReadShort()
        throws Exception
    {
        return m_currentInputStream.readShort();
    }

    static int ReadUnsignedShort()
        throws Exception
    {
        return m_currentInputStream.readUnsignedShort();
    }

    static int ReadInt()
        throws Exception
    {
        return m_currentInputStream.readInt();
    }

    static long ReadLong()
        throws Exception
    {
        return m_currentInputStream.readLong();
    }
     
    static void loadMultiLangTexts()
        throws Exception
    {
        // Captures each language's chooser strings by loading its common texts, from the last
        // language down to 0, then reloads the current language's texts only when it isn't 0,
        // because the loop leaves language 0 loaded.
        s_strSelectLanuage = new String[LANGUAGE_COUNT][];
                
        int i;
        int langBackup = s_curLanguage;
        for(i = LANGUAGE_COUNT - 1; i >= 0; --i) {
            if(s_strSelectLanuage[i] == null) {
                s_strSelectLanuage[i] = new String[4];
                
                s_curLanguage = i;
                
                m_commonTexts = LoadTextBlock(TEXT_BLOCK_ID_COMMON);

                s_strSelectLanuage[i][INDEX_STR_SELLANG_SELECT_LANG] = m_commonTexts[INDEX_STR_SELLANG_SELECT_LANG];

                s_strSelectLanuage[i][INDEX_STR_SELLANG_LANG] = m_commonTexts[INDEX_STR_SELLANG_LANG];
                s_strSelectLanuage[i][INDEX_STR_SELLANG_SELECT] = m_commonTexts[27];
                s_strSelectLanuage[i][INDEX_STR_SELLANG_BACK] = m_commonTexts[28];
            }
        }

        if(s_curLanguage != langBackup) {
            s_curLanguage = langBackup;
            m_commonTexts = LoadTextBlock(TEXT_BLOCK_ID_COMMON);
        }
        
        modifyAboutText();
    }
    
    static void releaseMultiLangTexts()    {
        s_strSelectLanuage = null;
        gc();
    }

    static String m_commonTexts[]=null,m_levelTexts[]=null;
    
    static String[] LoadTextBlock(int blockID)
    {
        // Reads block blockID of the current language from "/t", which nests two offset tables,
        // the outer by language and the inner by block; the block holds a string count and that
        // many UTF strings. Returns null on any error.
        String[] strings = null;

        try
        {          
            SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/t")));
            ReadOffsetTable();
            Skip(m_dataBlocksOffset[s_curLanguage]);
            ReadOffsetTable();
            Skip(m_dataBlocksOffset[blockID]);

            short stringCount = ReadShort();
            strings = new String[stringCount];

            for (int i = 0; i < stringCount; i++)
            {
                strings[i] = m_currentInputStream.readUTF();
            }

            SetCurrentInputStream(null);
        }
        catch (Exception e)
        {       
        }

        return strings;
    }
    
    static void modifyAboutText()
    {
        // Replaces the first "XXXX" in text 37 with the MIDlet-Version property and "|AAAA" with
        // DConfig.k_programmer_name, or with nothing when that is null. Runs after each reload of
        // the common texts, which brings the markers back.
        String version, about;
        try {
            version = ((MIDlet)GloftBEOW.m_midlet).getAppProperty("MIDlet-Version");
        } catch (Exception ex) {
            version = "1.0.0";
        }
        about = m_commonTexts[37];
        int pos = about.indexOf("XXXX");
        if (pos >= 0) {
            about = about.substring(0, pos) + version +
                    about.substring(pos + 4);
            m_commonTexts[37] = about;
        }
        
        try
        {
            pos = about.indexOf("|AAAA");
            if(pos >= 0) 
            {
                about = about.substring(0, pos) 
                        + (DConfig.k_programmer_name != null ?
                             DConfig.k_programmer_name : "")
                        + about.substring(pos + 5);
                m_commonTexts[37] = about;
            }
        }
        catch(Exception ex)
        {
        }
    }

    /***********************************************************************************
     *                                                                                 *
     *        CAMERA                                                                   *
     *                                                                                 *
     ***********************************************************************************/

    static int m_cameraLeft, m_cameraTop;
    static int m_cameraLeftOld, m_cameraTopOld;
    // far = low speed background
    static int m_cameraLeftFar, m_cameraTopFar;
    static int m_cameraLeftFarOld;

    static int m_cameraLeftLimit, m_cameraRightLimit, m_cameraDownLimit, m_cameraUpLimit;

    static short[] m_cameraBox = new short[4];

    static void setCameraLimit(int x, int y, int nSide)
    {
        // Sets one camera bound: 0 left, 1 right, 2 smallest top and 3 largest top. -1 means the
        // map edge from layer 2; an explicit right or bottom value is a world edge, turned into a
        // top-left limit by subtracting the screen width or height.
        switch (nSide)
        {
            case 0:
                m_cameraLeftLimit = (x == -1) ? 0 : x;
                break;

            case 1:
                m_cameraRightLimit = (x == -1) ? m_mapWidthByPixel[2] : x
                    - 240;
                break;

            case 2:
                m_cameraDownLimit = (y == -1) ? 0 : y;
                break;

            case 3:
                m_cameraUpLimit = (y == -1) ? m_mapHeightByPixel[2]
                    : y - 320;
                break;

            default:
                break;
        }
    }

    /**
     * Point the camera centres on; updateCamera rewrites it when snapping.
     */
    int m_cameraCenterX = 120,
            m_cameraCenterY = 160;

    void setCameraCenter(int x, int y)
    {
        m_cameraCenterX = x;
        m_cameraCenterY = y;
    }

    /**
     * 0 selects the 3/4 easing in updateCamera; otherwise each step moves 1/s_cameraTraceSpeed of
     * the distance.
     */
    static int s_cameraTraceSpeed = 0;
     
    void updateCamera(boolean trace)
    {
        // Clamps the target top-left to the limits, adds shake, then keeps it inside the map (at
        // most 2159 for a 2400-pixel map). With trace the larger axis step is capped at 30 and the
        // other scaled in 8.8 fixed point, then 3/4 of it applied: dx0 60, dy0 20 become 30 and 9,
        // then 22 and 6. Without trace it snaps and recentres.
        int dx= 0, dy= 0;

        m_cameraLeftOld = m_cameraLeft;
        m_cameraTopOld = m_cameraTop;

        dx = m_cameraCenterX - 120;

        if (dx < m_cameraLeftLimit)
        {
            dx = m_cameraLeftLimit;
        }

        if (dx > m_cameraRightLimit)
        {
            dx = m_cameraRightLimit;
        }

        // add screen shaking offset
        dx += CHero.m_cameraShakingOffsetX;

        if (dx < 0)
        {
            dx = 0;
        }

        if (dx >= m_mapWidthByPixel[2] - 240)
        {
            dx = m_mapWidthByPixel[2] - 1
                - 240;
        }

        dy = m_cameraCenterY - 160;

        if (dy < m_cameraDownLimit)
        {
            dy = m_cameraDownLimit;
        }

        if (dy > m_cameraUpLimit)
        {
            dy = m_cameraUpLimit;
        }

        // add screen shaking offset
        dy += CHero.m_cameraShakingOffsetY;

        if (dy < 0)
        {
            dy = 0;
        }

        if (dy >= m_mapHeightByPixel[2] - 320)
            dy = m_mapHeightByPixel[2] - 1
                    - 320;

        if (trace)
        {
            // adjust to center
            int dx0 = dx - m_cameraLeft;
            int dy0 = dy - m_cameraTop;
            int dxa = dx0 >= 0 ? dx0 : -dx0;
            int dya = dy0 >= 0 ? dy0 : -dy0;

            if (dxa > dya)
            {
                // limit the speed
                if (dxa > 30)
                {
                    int t = (dy0 << 8) / (dx0);

                    dx0 = (dx0 > 0 ? 1 : -1) * 30;
                    dy0 = (t * dx0) >> 8;
                }
            }
            else
            {
                if (dxa < dya)
                {
                    // limit the speed
                    if (dya > 30)
                    {
                        int t = (dx0 << 8) / (dy0);

                        dy0 = (dy0 > 0 ? 1 : -1) * 30;
                        dx0 = (t * dy0) >> 8;
                    }
                }
            }

            if (CGame.s_cameraTraceSpeed != 0)
            {
                m_cameraLeft += (dx0) / CGame.s_cameraTraceSpeed;
                m_cameraTop += (dy0) / CGame.s_cameraTraceSpeed;
            }
            else
            {
                m_cameraLeft += 3 * (dx0) / 4;
                // Upward moves are held back while the hero is in actions 6, 8, 9, 10, 122 or 123.
                if(dy0 >= 0)
                {
                    m_cameraTop += 3 * (dy0) / 4;
                }
                else if(CActor.m_hero != null && 
                         (CActor.m_hero.m_actionID == 6  ||
                          CActor.m_hero.m_actionID == 8  ||
                          CActor.m_hero.m_actionID == 9  ||
                          CActor.m_hero.m_actionID == 10 ||  
                          CActor.m_hero.m_actionID == 122 ||
                          CActor.m_hero.m_actionID == 123))
                {
                    ;
                }
                else
                {
                    m_cameraTop += 3 * (dy0) / 4;
                }
            }
        }
        else
        {
            m_cameraLeft = dx;
            m_cameraTop = dy;

            m_cameraCenterX = dx + 120;
            m_cameraCenterY = dy + 160;
        }

        // The far camera, used for the background buffer, scrolls at 1/6 of the camera's x and
        // stays at the top.
        m_cameraLeftFarOld = m_cameraLeftFar == 0 ? m_cameraLeft : m_cameraLeftFar;

        m_cameraLeftFar = m_cameraLeft / 6;
        m_cameraTopFar = 0;

        m_cameraBox[0] = (short)m_cameraLeft;
        m_cameraBox[1] = (short)m_cameraTop;
        m_cameraBox[2] = (short)(m_cameraLeft + 240);
        m_cameraBox[3] = (short)(m_cameraTop + 320);
    }

    /***********************************************************************************
     *                                                                                 *
     *        MAP + BACKGROUND + FORE GROUND                                           *
     *                                                                                 *
     ***********************************************************************************/

    public static final void DrawTile(
        Graphics g, int mapLayer, int cellCount, int x, int y)
    {
        // A cell of -1 is empty; bits 0-6 select the module, so byte 0x85 draws module 5 with flag
        // 1.
        byte tileIdAndFlip = m_mapBuf[mapLayer][cellCount];
        if (tileIdAndFlip == -1)
            return;

        int tileId = tileIdAndFlip & 0xFF;
        int flags = 0;
        // the high bit marks a flipped tile
        if ((tileId & 0x80) != 0)
            flags |= 1;
        m_tileKit[mapLayer].PaintModule(g, tileId & 0x7F, x, y, flags);
    }

    /**
     * Running trailer's index and frame, both -1 when none runs.
     */
    static int m_currentTrailerIndex;
    static int m_currentTrailerFrame;
    static int m_currentTrailerCameraActorID;
    static int m_nTrailersCount;
    static short[] m_nTrailersDuration;

    static byte[] m_nTrailersTimeLinesCount;
    static short[][] m_nTrailersTimeLinesActorID;
    static byte[][] m_nTrailersTimeLinesKeyFrameCount;

    // first dimension is m_nTrailersCount
    // second dimension is m_nTrailersTimeLinesCount[x]
    // each key frame takes 8 bytes
    static byte[][][] m_trailers;

    /**
     * Actor acting as the trailer camera; StopCurrentTrailer sets it back to null.
     */
    static CActor s_curTrailerCamera;

    static int GetTrailerIDByCameraID(int cameraActorID)
    {
        // Returns the first trailer with a time line for that actor, or -1.
        for (int i = 0; i < m_nTrailersCount; i++)
        {
            for (int j = 0; j < m_nTrailersTimeLinesCount[i]; j++)
            {
                if (m_nTrailersTimeLinesActorID[i][j] == cameraActorID)
                {
                    return i;
                }
            }
        }

        CDebug._assert(false);

        return -1;
    }

    static void InitCurrentTrailer()
    {
        // Puts the actors named by the current trailer's time lines into trailer mode;
        // m_currentTrailerIndex must be set first.
        CActor.initActorsInListInTrailerMode(m_nTrailersTimeLinesActorID[m_currentTrailerIndex],
            m_nTrailersTimeLinesCount[m_currentTrailerIndex]);
    }

    static void StopCurrentTrailer()
    {
        // Restores the trailer's actors and clears all trailer state; does nothing when no trailer
        // runs.
        if (m_currentTrailerIndex >= 0)
        {
            CActor.restoreActorsInListInTrailerMode(
                m_nTrailersTimeLinesActorID[m_currentTrailerIndex],
                m_nTrailersTimeLinesCount[m_currentTrailerIndex]);
            m_currentTrailerFrame = -1;
                
            m_currentTrailerIndex = -1;
                
            m_currentTrailerCameraActorID = -1;
                
            s_curTrailerCamera = null;

            CActor.checkActiveActor(m_cameraLeft, m_cameraTop);
        }
    }

    void SkipCurrentTrailer()
    {
        // Fast-forwards the running trailer: updates every actor of its time lines and advances
        // the frame until updateTrailer stops it, then snaps the camera, redraws the map buffer
        // (fully unless the camera action was 7) and clears keys so the skip press isn't reused.
        try 
        {
            boolean bTrace = s_curTrailerCamera.m_actionID != 7;

            // Update actor's animation to skip trailer
            while (s_curTrailerCamera != null)
            {
                if (m_currentTrailerFrame >= 0)
                {
                    int nAcitveActorInTrailer = 
                        m_nTrailersTimeLinesActorID[m_currentTrailerIndex].length;
                    for (int i = 0; i < nAcitveActorInTrailer; ++i)
                    {
                        CActor.s_actors[m_nTrailersTimeLinesActorID[m_currentTrailerIndex][i]].updateTrailer();
                    }
                }
                updateTrailer(
                    m_cameraLeft, m_cameraTop);
            }

            updateCamera(false);

            int cameraXBackup = m_cameraLeft;
            int cameraYBackup = m_cameraTop;

            UpdateMap(
                m_cameraLeftFar, m_cameraTopFar, bTrace);

            CleanKey();
        }
        catch(Exception e)
        {
            e.printStackTrace();        
        }
    }

    static void updateTrailer(int x, int y)
    {
        // Advances one frame and stops the trailer at its duration; keys are cleared then unless
        // the camera action is 7, so presses made during a cutscene don't carry into play.
        CDebug._assert(m_currentTrailerIndex < m_nTrailersCount);
        if (m_currentTrailerIndex >= 0)
        {
            CDebug._assert(m_currentTrailerFrame < m_nTrailersDuration[m_currentTrailerIndex]);

            m_currentTrailerFrame++;
            if (m_currentTrailerFrame >= m_nTrailersDuration[m_currentTrailerIndex])
            {
                if (s_curTrailerCamera.m_actionID != 7)
                {
                    CleanKey();
                }
                StopCurrentTrailer();
            }
        }
    }

    static boolean isInIntArray(int i, int[] array)
    {
        int imax = array.length;
        for (int j = 0; j < imax; j++)
        {
            if (i == array[j])
                return true;
        }

        return false;
    }

    static int m_nLayersCount;
    static int[] m_mapWidthByTile, m_mapHeightByTile;

    /* Map render byte array */
    static int[] m_mapWidthByPixel, m_mapHeightByPixel;
    static byte[][] m_mapBuf;
    static int[] m_tileKitID;
    static byte[][] m_tileKitBuffer;
    static ASprite[] m_tileKit;

    /*************************************************************
     *                                                           *
     *             MAP METHODS                                   *
     *                                                           *
     *************************************************************/
    /* Gets the physic type at a specified tile of the unit layer */
    static byte GetTilePhyEnv(int x, int y)
    {
        // Reads the physics code from layer 2. Columns outside the map give 12; rows outside it,
        // within the columns, give -1.
        final int nMapColumns = m_mapWidthByTile[2];
        final int nMapRows = m_mapHeightByTile[2];
        if (0 <= x && x < nMapColumns)
        {
            if (0 <= y && y < nMapRows)
            {
                return m_mapBuf[2][nMapColumns * y + x];
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return 12;
        }
    }

    static byte GetPhyInfo(int wx, int wy)
    {
        // World pixels to tiles by integer division: (50, 30) is tile (2, 1). Division truncates
        // toward zero, so x from -23 to -1 still maps to column 0.
        return GetTilePhyEnv(wx / 24, wy / 24);
    }

    static public final boolean IsTileCanGoThrough(int tilePhyInfo)
    {
        // -1, the code above or below the map, counts as passable; 12, outside the columns, does
        // not.
        return (tilePhyInfo == -1 || 
                tilePhyInfo == 2 || 
                tilePhyInfo == 3 || 
                tilePhyInfo == 1 ||
                tilePhyInfo == 5 ||
                tilePhyInfo == 8 ||
                tilePhyInfo == 4 || 
                tilePhyInfo == 6 || 
                tilePhyInfo == 11 || 
                tilePhyInfo == 10);
    }

    static public final boolean IsTileCanStand(int tilePhyInfo)
    {
        // Same set of codes as IsTileSolid: 0-4, 8 and 9.
        return (tilePhyInfo == 0 || 
                tilePhyInfo == 1 ||
                tilePhyInfo == 2 ||
                tilePhyInfo == 3 || 
                tilePhyInfo == 4 || 
                tilePhyInfo == 8 || 
                tilePhyInfo == 9);
    }

    static public final boolean IsTileSolid(int tilePhyInfo)
    {
        return (tilePhyInfo == 0 || 
                tilePhyInfo == 1 ||
                tilePhyInfo == 2 ||
                tilePhyInfo == 3 || 
                tilePhyInfo == 4 || 
                tilePhyInfo == 8 || 
                tilePhyInfo == 9);
    }
    
    static public final boolean IsTileHurt(int tileID)
    {
        return (tileID == 2 || tileID == 3);
    }

    static public final boolean IsTileLethal(int tileID)
    {
        return tileID == 2;
    }

    static public final int tileHurtPoint(int tileID)
    {
        // Code 2 deals 0xFFFFFF damage, matching IsTileLethal; code 3 deals 20.
        switch (tileID)
        {
            case 2:
                return 0xFFFFFF;

            case 3:
                return 20;

            default:
                return 0;
        }
    }

    static public final boolean isTileCanSloMotion(int tile_Physic_ID)
    {
        return (tile_Physic_ID == 1);
    }
    
    static public final boolean isTileCanSink(int tile_Physic_ID)
    {
        return tile_Physic_ID == 1;
    }

    /**
     * Two slope actors record the two sides of each slope.
     */
    static CActor[][] m_actorSlope;
    static boolean[] m_isAutoSlope,
        /* first side of the slope is in top left */
        m_isSlopeFaceLeft;

    /**
     * Free slot to use next, or -1 to search for one.
     */
    static int m_useableSlopeID;

    public void registerSlope(CActor leftPoint, CActor rightPoint,
        boolean autoSlope)
    {
        // Stores a slope between two actors in a free slot of four; m_isSlopeFaceLeft is true when
        // the left point has the larger y.
        if (m_useableSlopeID == -1) 
        {
            // forward searching for an unused slope ID
            for (int i = 0; i < 4; i++)
            {
                if (m_actorSlope[i][0] == null)
                {
                    m_useableSlopeID = i;
                    break;
                }
            }
            if (m_useableSlopeID == -1)
            {
                CDebug
                    ._assert(false,
                        "slope count exceeds 4");
                return;
            }
        }

        m_actorSlope[m_useableSlopeID][0] = leftPoint;
        m_actorSlope[m_useableSlopeID][1] = rightPoint;
        m_isSlopeFaceLeft[m_useableSlopeID] = (leftPoint.m_mapY > rightPoint.m_mapY);
        m_isAutoSlope[m_useableSlopeID] = autoSlope;

        m_useableSlopeID = -1;
    }
    
    public void unregisterSlope(CActor actor)
    {
        // Frees the first slot holding actor and keeps it as the next one to use.
        for (int i = 0; i < 4; i++)
        {
            if (m_actorSlope[i][0] == actor || m_actorSlope[i][1] == actor)
            {
                m_useableSlopeID = i;
                m_actorSlope[i][0] = null;
                m_actorSlope[i][1] = null;
                break;
            }
        }
    }
    
    void resetSlopes()
    {
        // Frees all four slots and makes slot 0 the next one used.
        m_useableSlopeID = 0;
        for (int i = 0; i < 4; ++i)
        {
            m_actorSlope[i][0] = null;
            m_actorSlope[i][1] = null;
        }
    }

    /**
     * Gets the y-position on the slope for the given x-coordinate
     */
    public static int getPosYOnSlope(int currentSlopeID, int x, int y, int v_y)
    {
        // Snaps y onto the line through the slope's ends when x lies between them: ends (100, 200)
        // and (200, 150) with x 140 give 200 + (-50) * 40 / 100 = 180. A point at or above the
        // line that isn't moving down keeps its y, and one 30 or more away is left alone. The left
        // end's x has to be smaller than the right's for the division.
        if (currentSlopeID == -1 || m_actorSlope[currentSlopeID][0] == null
            || m_actorSlope[currentSlopeID][1] == null)
        {
            return y;
        }

        int x0 = m_actorSlope[currentSlopeID][0].m_mapX;
        int x1 = m_actorSlope[currentSlopeID][1].m_mapX;

        if (x > x1 || x < x0)
        {
            return y;
        }

        int y0 = m_actorSlope[currentSlopeID][0].m_mapY;
        int y1 = m_actorSlope[currentSlopeID][1].m_mapY;

        int new_mapy = y0 + (y1 - y0) * (x - x0) / (x1 - x0);
        if (y <= new_mapy && v_y <= 0)
        {
            return y;
        }

        if (Math.abs(y - new_mapy) < 30)
        {
            return new_mapy;
        }
        return y;
    }

    /**
     * Checks if the given actor can stand on its slope
     */
    public static final boolean canStandOnSlope(CActor actor)
    {
        // A y from 10 less to 1 more than the line counts as standing. Farther off, only the hero
        // qualifies, only when its flag 1 differs from the slope's orientation, and only if its
        // next position, (real + velocity) >> 8, has a y more than 1 greater than the line at its
        // next x.
        int currentSlopeID = actor.m_slopeID;
        int x = actor.m_mapX;
        int y = actor.m_mapY;

        if (currentSlopeID == -1 || m_actorSlope[currentSlopeID][0] == null
            || m_actorSlope[currentSlopeID][1] == null)
        {
            return false;
        }

        int x0 = m_actorSlope[currentSlopeID][0].m_mapX;
        int x1 = m_actorSlope[currentSlopeID][1].m_mapX;

        if (x > x1 || x < x0)
        {
            return false;
        }

        int y0 = m_actorSlope[currentSlopeID][0].m_mapY;
        int y1 = m_actorSlope[currentSlopeID][1].m_mapY;

        int new_mapy = y0 + (y1 - y0) * (x - x0) / (x1 - x0);

        if (y - new_mapy > 1)
        {
            return false;
        }
        else if (y - new_mapy > -10)
        {
            return true;
        }
        else if (actor != CActor.m_hero
            || m_isSlopeFaceLeft[currentSlopeID] == actor
                .testFlag(1))
        {
            return false;
        }

        return ((actor.m_realY + actor.m_vY >> 8) - (y0 + (y1 - y0)
            * ((actor.m_realX + actor.m_vX >> 8) - x0)
            / (x1 - x0))) > 1;
    }

    /**
     * Checks if the given position is in a slope's area
     */
    public static boolean isInSlopeArea(CActor actor, int x, int y)
    {
        int x0, x1, y0, y1;

        // Takes the first slope whose x span contains x and whose y range, widened by 30 on each
        // side, contains y, and stores its slot in actor.m_slopeID, or -1 when none does.
        for (int i = 0; i < 4; i++)
        {
            if (m_actorSlope[i][0] == null || m_actorSlope[i][1] == null)
            {
                continue;
            }

            x0 = m_actorSlope[i][0].m_mapX;
            x1 = m_actorSlope[i][1].m_mapX;
            y0 = m_actorSlope[i][0].m_mapY;
            y1 = m_actorSlope[i][1].m_mapY;

            if (x > x1 || x < x0)
            {
                continue;
            }

            if (y - (y0 < y1 ? y1 : y0) > 30)
            {
                continue;
            }

            if ((y0 > y1 ? y1 : y0) - y > 30)
            {
                continue;
            }

            actor.m_slopeID = i;
            return true;
        }

        actor.m_slopeID = -1;
        return false;
    }
 
    /** 
     * Buffered map background.
     */
    static int m_bufWidth, m_bufHeight;
    /**
     * Off-screen ring buffer for layer 0, 288 by 360 pixels, exactly the 12 by 15 tiles UpdateMap
     * draws; PaintBufferedMap copies from it with wrap-around.
     */
    static Image m_imgBuffer;
    static Graphics m_bufGraphics; 
    /**
     * Tile range drawn into the buffer last time, so UpdateMap draws only newly exposed columns
     * and rows.
     */
    static int m_prevX0, m_prevX1, m_prevY0, m_prevY1;
    
    static boolean m_bShowMap, m_bRedrawmap;

    void DestroyMap()
    {
        // Drops the map arrays and releases every tile kit.
        m_mapWidthByTile = null;
        m_mapHeightByTile = null;

        m_mapWidthByPixel = null;
        m_mapHeightByPixel = null;

        m_mapBuf = null;

        m_tileKitID = null;
        m_tileKitBuffer = null;

        if (m_tileKit != null)
        {
            for (int i = 0; i < m_tileKit.length; i++)
            {
                if (m_tileKit[i] != null)
                {
                    m_tileKit[i].ReleaseAll();
                    m_tileKit[i] = null;

                    CGame.gc();
                }
            }

            m_tileKit = null;

            CGame.gc();
        }

        CGame.gc();
    }

    void InitMap()
    {   
        // Called once from InitGame; the buffer is reused for every level.
        m_bufHeight = 360;
        m_bufWidth =  288;
         
        m_imgBuffer = Image.createImage(m_bufWidth, m_bufHeight);
        m_bufGraphics =  m_imgBuffer.getGraphics();
    }

    /**
     * Updates the cached map buffer. When the camera moves by a tile,
     * only the newly exposed columns / rows are drawn.
     */
    void UpdateMap(int cameraLeft, int cameraTop, boolean forceUpdate) {
        
        // Covers 12 columns and 15 rows from the camera's tile, which fill the buffer. A forced
        // update redraws all of it; otherwise only new columns or rows are drawn: moving from
        // column 5 to 6 with an old range of 5 to 16 draws column 17.
        int x0 = cameraLeft / 24,
                x1 = x0 + 10 + 1,
                y0 = cameraTop / 24,
                y1 = y0 + 13 + 1;
        
        if (forceUpdate)
        {
            MappedDraw( x0,y0,x1,y1);
            m_prevX0 = x0;
            m_prevY0 =  y0;
            m_prevX1 = x1;
            m_prevY1 = y1;
            
            m_bRedrawmap=false;
        } 
        
        if(m_prevX0 != x0) 
        {           
            int drawX0, drawX1;
            if(m_prevX0 < x0) {
                drawX0 = m_prevX1 + 1;
                drawX1 = x1;
            } else {
                drawX0 = x0;
                drawX1 = m_prevX0 - 1;
            }
            MappedDraw( drawX0,y0,drawX1,y1);
            m_prevX0 = x0;
            m_prevX1 = x1;
        }
        if(m_prevY0 != y0 || m_prevY1 != y1) {
            int drawY0, drawY1;
            if(m_prevY0 < y0) {
                drawY0 = m_prevY1 + 1;
                drawY1 = y1;
            } else {
                drawY0 = y0;
                drawY1 = m_prevY0 - 1;
            }
            MappedDraw( x0,drawY0,x1,drawY1);
            m_prevY0 = y0;
            m_prevY1 = y1;
        }
    }
    
    // copies the wrapped buffer to the screen in up to four parts
    void PaintBufferedMap(Graphics g, int v_camX, int v_camY)
    {
        if (!m_bShowMap)
        {
            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        
        // Buffer positions wrap, so the view may straddle the buffer edge and is copied in one,
        // two or four parts. With camX 200 the view ends at (200 + 240) % 288 = 152, so 88 columns
        // come from x 200 and the other 152 from x 0, placed at screen x 88.
        int x0 = (v_camX) % m_bufWidth, 
                y0 = (v_camY) % m_bufHeight, 
                rx0= (v_camX + 240 ) % m_bufWidth, 
                ry0 =(v_camY + 320) % m_bufHeight;
        
        if(rx0 > x0)
        {
            if (ry0 > y0)
            {
                CopyFromBackImage(g, x0, y0, 240, 320, 0, 0);  
            }
            else
            {
                CopyFromBackImage(g, x0, y0, 240, 320 - ry0, 0, 0);
                CopyFromBackImage(g, x0, 0, 240, ry0, 0, 320 - ry0);
            }
        }
        else
        {   
            if (ry0 > y0)
            {
                CopyFromBackImage(g,  x0, y0, 240 -  rx0, 320, 0, 0);
                CopyFromBackImage(g, 0,y0,  rx0, 320, 240 -  rx0, 0);
            }
            else
            {
                CopyFromBackImage(g, x0, y0, 240 - rx0, 320 - ry0, 0, 0);
                CopyFromBackImage(g, x0, 0, 240 - rx0, ry0, 0, 320 - ry0);
                CopyFromBackImage(g, 0, y0, rx0, 320 - ry0, 240 - rx0, 0);
                CopyFromBackImage(g, 0, 0, rx0, ry0, 240 - rx0, 320 - ry0);
            }
        }
    }    
        
    void MappedDraw(int x0, int y0, int x1, int y1)
    {
        // Draws the inclusive tile range into the buffer at positions wrapped by the buffer size.
        // Only layer 0 is drawn, and its cells are read modulo the layer size, so that layer
        // repeats past its edges. Negative starts are raised to 0.
        int x, y;      
         
        if ( x0<0 )
        {
            x0 = 0;
        }        
        if ( y0<0 )
        {
            y0 = 0;
        }
        
        final int layerCount = 1;
        y = 24 * y0 % m_bufHeight;
        for (int iy = y0; iy <= y1; iy++)
        {
            x = 24 * x0 % m_bufWidth;
            for (int ix = x0; ix <= x1; ix++)
            {
                for (int alayer = 0; alayer < layerCount; alayer++)
                {
                    int offset = alayer == 0 ? m_mapWidthByTile[alayer]
                            * (iy % m_mapHeightByTile[alayer]) + (ix % m_mapWidthByTile[alayer])
                            : m_mapWidthByTile[alayer] * iy + ix;
                     
                    DrawTile(m_bufGraphics,alayer, offset, x,y);
                }
                x += 24;
                if (x >= m_bufWidth)
                {
                    x -= m_bufWidth;
                }
            }
            
            y += 24;
            if (y >= m_bufHeight)
            {
                y -= m_bufHeight;
            }
        }
    }
    
    void DrawMapLayerToGraphics(Graphics g, int v_camX, int v_camY, int alayer)
    {
        // Draws the visible tiles of one layer straight to the screen at tile * 24 - camera, from
        // the tile under the camera to the one holding the far edge, clamped to the layer.
        int x0 = v_camX / 24;
        int x1 = (v_camX + 240 + 24 - 1) / 24;
        int y0 = v_camY / 24;
        int y1 = (v_camY + 320 + 24 - 1) / 24;

        if (x0 < 0)
        {
            x0 = 0;
        }
        if (y0 < 0)
        {
            y0 = 0;
        }
        if (x1 >= m_mapWidthByTile[alayer])
        {
            x1 = m_mapWidthByTile[alayer] - 1;
        }
        if (y1 >= m_mapHeightByTile[alayer])
        {
            y1 = m_mapHeightByTile[alayer] - 1;
        }

        final int maxx = (x1 - x0 + 1) * 24;
        final int maxy = (y1 - y0 + 1) * 24;

        int y = y0 * 24 - v_camY;
        final int startX = x0 * 24 - v_camX;

        g.setClip(0, 0, 240, 320);
        for (int iy = y0; iy <= y1; iy++)
        {
            int x = startX;
            for (int ix = x0; ix <= x1; ix++)
            {
                DrawTile(g, alayer, m_mapWidthByTile[alayer] * iy + ix, x, y + 0);

                x += 24;
                if (x >= maxx)
                {
                    x -= maxx;
                }
            }

            y += 24;

            if (y >= maxy)
            {
                y -= maxy;
            }
        }
    }
    
    void CopyFromBackImage(Graphics g, int x, int y, int w, int h, int dx, int dy) {
        // Clips to the destination rectangle and draws the whole buffer shifted so buffer point
        // (x, y) lands at (dx, dy); anchor 20 is TOP | LEFT.
        g.setClip(dx,dy,w,h);
        g.drawImage(m_imgBuffer, dx - x, dy - y, 20);
    }
    
    /***********************************************************************************
     *                                                                                 *
     *        Game SOUND RELATIVE DEFINES/DATAS/FUNCTIONS                              *
     *                                                                                 *
     ***********************************************************************************/
 
    static boolean m_isSoundOn;
    /**
     * m_sound has 8 slots: 0-6 are effects and slot 7 is the one music player shared by all
     * tracks. Sound IDs 7 and up are tracks loaded into slot 7 from s_midiBuf[id - 7];
     * m_currentSoundID is the last started ID or -1.
     */
    static boolean m_playing;
    static Player[] m_sound;
    static int m_currentSoundID;
    static int s_interruptedMIDIID =-1;
    
    // type of file 
    static final String MUSIC_FILE_FORMAT = "audio/midi"; 
    static final String SFX_FILE_FORMAT = "audio/amr"; 

    // sections from this ID on are music, the ones before are sound effects
    static final int MUSIC_FILE_START_ID = 7;    
    
    static byte[][] s_midiBuf;
    static byte[][] s_wavBuf;
    
    /**
     * Stops and closes the old music player in slot 7 (StopSound) and creates a new one from the
     * buffered data. IDs below 7 are ignored.
     * PlaySound stops the previous track first, and StopSound closes the music player.
     */
    static void LoadMIDI(int nSndID)
    {        
        if(nSndID<MUSIC_FILE_START_ID)
        {
            return;
        }
        try   
        {
            StopSound(MUSIC_FILE_START_ID);

            // load the data into ByteArrayInputStream (required for Manager)
            InputStream stream = new ByteArrayInputStream(s_midiBuf[nSndID-MUSIC_FILE_START_ID]);
            
            // Create a Player for the music returned into stream.
            m_sound[MUSIC_FILE_START_ID] = Manager.createPlayer (stream, MUSIC_FILE_FORMAT);
           
            m_sound[MUSIC_FILE_START_ID].addPlayerListener( GloftBEOW.m_game);
            
            // Realizing here leaves PlaySound only the start call.
            m_sound[MUSIC_FILE_START_ID].realize();
            stream.close(); 
            stream = null;
        }
        catch(Exception e)
        {
        }
    }   

    /** Load sound effect
     */
    private  static  void LoadWav( int nSndID) throws Exception
    {        
        // Replaces effect nSndID's player with a new realized one; IDs 7 and up, or without data,
        // are ignored.
        if( nSndID>=MUSIC_FILE_START_ID || s_wavBuf[nSndID]== null) return;

        if(m_sound[nSndID]!=null) 
        {
            m_sound[nSndID].close(); 
            m_sound[nSndID] = null;
        }

        // load the data into ByteArrayInputStream (required for Manager)
        InputStream stream = new ByteArrayInputStream(s_wavBuf[nSndID]);

        // Create a Player for the sound effect returned into stream.
        m_sound[nSndID] = Manager.createPlayer (stream, SFX_FILE_FORMAT);
        
        m_sound[nSndID].realize();
        
        stream.close(); 
        stream = null;
    }
    
    /**
     * Load all sounds (done when the game starts.)
     */
    void LoadSounds()
    {
        // Reads all of "/sou" into one buffer, whose size is the last offset, closes it, then
        // splits it: blocks 0-6 become effect players right away, the rest are kept as track data
        // for LoadMIDI. Empty blocks stay null. Errors are ignored.
        try
        {
            SetCurrentInputStream(new DataInputStream( "".getClass().getResourceAsStream("/sou")));

            ReadOffsetTable();
            
            m_sound = new Player[MUSIC_FILE_START_ID+1]; 
         
            // Sounds - in separate byte arrays
            s_midiBuf = new byte[m_nDataBlocksCount - MUSIC_FILE_START_ID][];
            s_wavBuf =  new byte[MUSIC_FILE_START_ID][];
            
            byte[] snd_data = new byte[m_dataBlocksOffset[m_nDataBlocksCount]];
            // keep the offsets, closing the file clears m_dataBlocksOffset
            final int[] file_offset = m_dataBlocksOffset;            
            
            ReadBytes(snd_data);

            // close file
            SetCurrentInputStream(null);

            gc();

            for (int i = 0; i < m_nDataBlocksCount; i++)
            {
                int music_section_size = file_offset[i + 1] - file_offset[i];

                if(music_section_size > 0)
                {
                    if (i >= MUSIC_FILE_START_ID)
                    {
                        s_midiBuf[i - MUSIC_FILE_START_ID] = new byte[music_section_size];
                        System.arraycopy(snd_data, 
                                file_offset[i], 
                                s_midiBuf[i - MUSIC_FILE_START_ID],
                                0, 
                                music_section_size);
                    }
                    else
                    {
                        s_wavBuf[i] = new byte[music_section_size];
                        System.arraycopy(snd_data,
                                file_offset[i],
                                s_wavBuf[i],
                                0,
                                music_section_size);
                        LoadWav(i);
                    }
                }
            }            
            snd_data = null;
            gc();            
            m_currentSoundID = -1;
        }
        catch (Exception e)
        {
        }
    }

    static void PlaySound(int i)
    {
        // Music stops what plays, builds the track's player, waits 50 ms and starts it. For
        // effects, a playing sound whose ID is at least i wins, and music counts as 7, so no
        // effect interrupts running music; effect 5 replaces a playing effect 3, while effect 2 is
        // dropped. A failed start recreates the player and tries once more.
        if (!m_isSoundOn)
            return;

        if (i < 0)
        {
            return;
        }

        if (i >= MUSIC_FILE_START_ID)
        {
            if (m_currentSoundID >= 0)
            {
                StopSound(m_currentSoundID);
            }
            
            LoadMIDI(i);

            try
            {
                Thread.sleep(50);                 
                m_sound[MUSIC_FILE_START_ID].start();               
                m_currentSoundID = i;
            }
            catch (Exception e)
            {
            }
        }
        else /* SFX */
        {
            if (m_sound[i] == null)
            {
                return;
            }              
               
            final int playingSoundID = 
                m_currentSoundID >= MUSIC_FILE_START_ID ?
                    MUSIC_FILE_START_ID : m_currentSoundID;
            // do not interrupt a sound with an equal or higher ID that is still playing
            if (playingSoundID >= 0
                    && playingSoundID >= i)
            {
                if (m_sound[playingSoundID].getState() == Player.STARTED)
                {
                    return;
                }
            }

            if (m_currentSoundID >= 0)
            {
                StopSound(m_currentSoundID);
            }
            
            try
            {                
                m_sound[i].start();             
                m_currentSoundID = i;
            }
            catch (Exception ex)
            {
                try
                {
                    LoadWav( i);

                    m_sound[i].start();              
                    m_currentSoundID = i;
                }
                catch (Exception e)
                {
                }
            }            
        }
    }

    static void StopSound(int nSoundID)
    {
        // Stops and deallocates the player for nSoundID, closing it only for music, and sets
        // m_currentSoundID to -1 whichever ID was given.
        if(nSoundID < 0) 
        {
            return;
        }        
        int ID = nSoundID >= MUSIC_FILE_START_ID ? 
                MUSIC_FILE_START_ID: nSoundID;
        
        if (m_sound[ID] == null)
        {
            return;
        }
        
        if(m_sound[ID].getState() == Player.STARTED)
        {
            try
            {                 
                m_sound[ID].stop();
            }
            catch(Exception e)
            {
            }
        }         
          
        if (m_sound[ID].getState() == Player.PREFETCHED)
        {
            try
            {
                m_sound[ID].deallocate();
            }
            catch (Exception e)
            {
            }
        }

        try
        {
            if (nSoundID >= MUSIC_FILE_START_ID)
            {
                m_sound[ID].close();

                m_sound[ID] = null;
            }
        }
        catch (Exception e)
        {
        }
        
        m_currentSoundID = -1;  
    }

    /**
     * Release all players (done on exit from the application)
     */
    static void ReleaseSounds()
    {
        // Called only from DestroyGame at exit; m_sound is null afterwards.
        for (int i = 0; i < m_sound.length; i++)
        {
            if (m_sound[i] != null)
            {
                m_sound[i].close();
                m_sound[i] = null;
            }
        }

        m_sound = null;
    }
    
    public void  playerUpdate(Player player, String event, Object eventData) 
    { 
        // Clearing the current ID when playback ends or stops keeps PlaySound's priority check
        // from seeing a finished sound.
        try
        {
            if(event == END_OF_MEDIA || event == STOPPED)
            {
                m_currentSoundID = -1;
            }
        }        
        catch(Exception e)          
        {
        }
    }   

    static void drawInfoText(Graphics g) {
        // Black strip over the bottom 60 pixels with level text s_textID centred in it.
        g.setColor(0);
        g.fillRect(0, 260, 240, 60);
        s_SpriteFontBig.DrawPage(g, m_levelTexts[s_textID], 120, 290, 220, 3);
    }

    public static void  testCheatCode() 
    {
        // Matches the keys pressed since the last call against every code at once. Element 0 of a
        // code is the position of the next key; a match advances it, anything else resets it to 1.
        // A finished code acts by state: in state 3 only opening all levels, in state 17 only the
        // debug flag, elsewhere the play codes. Code 4 has one key, so it completes whenever that
        // key is pressed.
        if (s_gk_cheatcode == 0) 
        {
            return;
        }

        for (int i = 0; i < CHEAT_CODE.length; ++i) 
        {
            int index = CHEAT_CODE[i][0];
            if ((s_gk_cheatcode & CHEAT_CODE[i][index]) != 0) 
            {
                ++index;
                if (index == CHEAT_CODE[i].length) 
                {
                    if (m_gameState == 3) 
                    {
                        if (i == CHEAT_TYPE_OPEN_ALL_LEVEL) 
                        {
                            s_openedLevelNum = m_nScenesCount;
                            saveLoadRecord(true);
                            s_tempMenu = null;
                        }
                    } 
                    else if (m_gameState == 17) 
                    {
                        if (i == CHEAT_TYPE_ENABLE_DEBUG_CHEAT) 
                        {
                            s_isDebugCheateOpen =!s_isDebugCheateOpen;
                        }
                    } 
                    else 
                    {
                        switch (i) 
                        {
                            case CHEAT_TYPE_PASS_LEVEL: 
                                levelWin(); 
                                m_nLevelState = 7; 
                                 
                                s_levelFailWinTime = 0; 
                                ResetLevelDestroy(); 
                            break; 
                            
                            case CHEAT_TYPE_FULL_HP_MP:
                                CActor.m_hero.m_hp = CActor.m_hero.m_maxHP;
                                CActor.m_hero.m_RagePoint = CActor.m_hero.m_maxRage;
                            break;
                            
                            case CHEAT_TYPE_SUPER_POWER: 
                                CActor.m_hero.m_attackPoint = 500; 
                            break; 
                            
                            case CHEAT_TYPE_FLY:
                                if (!CGame.s_isDebugCheateOpen || m_gameState != 7)
                                {
                                    break;
                                }
                                s_isCheateFly =!s_isCheateFly;
                                CActor.m_hero.setAction(0, 0);
                                break; 

                            default: break;
                        }
                    }

                    index = 1;
                }
            } 
            else 
            {
                index = 1;
            }

            CHEAT_CODE[i][0] = index;
        }
        
        s_gk_cheatcode = 0;
    }

    static int getDistance(int dx, int dy)
    {
        // Approximates the length of (dx, dy) as max + 3/8 min using shifts: (30, 40) gives 70 -
        // 15 - 7 + 3 = 51 against the exact 50.
        int distance;

        int minValue;

        if (dx < 0)
        {
            dx = -dx;
        }

        if (dy < 0)
        {
            dy = -dy;
        }

        minValue = dx > dy ? dy : dx;
        distance = dx + dy - (minValue >> 1) - (minValue >> 2) + (minValue >> 3);

        return distance;
    }

    // element 0 of each code is the index of the next expected key
    public static final int[][] CHEAT_CODE =
        {
            { 1, 32768, 16384, 16, 32768 },
            { 1, 32768, 16, 2048, 8192 },
            { 1, 32768, 128, 2048, 8192 },
            { 1, 32768, 16, 32768, 16 },
            { 1, 32768 },
            { 1, 32, 16384, 128, 16384, 32768 },
        };

    private static final int CHEAT_TYPE_OPEN_ALL_LEVEL = 0;
    private static final int CHEAT_TYPE_PASS_LEVEL = 1;
    private static final int CHEAT_TYPE_FULL_HP_MP = 2;
    private static final int CHEAT_TYPE_SUPER_POWER = 3;
    private static final int CHEAT_TYPE_FLY = 4;
    private static final int CHEAT_TYPE_ENABLE_DEBUG_CHEAT = 5;

    /**
     * OR of the key bits pressed since testCheatCode last ran.
     */
    static int s_gk_cheatcode = 0;
    
    /**
     * Toggled by the fly code only with the debug flag on during play; initLevel clears it.
     */
    static boolean s_isCheateFly =false;
    static boolean s_isDebugCheateOpen =false; 

    /**
     * boss HP interface
     */
    static int s_bossMaxHp;
    static CActor s_curHpBarBoss;
    static int s_lastHp;
    static int s_flashHp;
    static int s_hpTimer;
    static final int[] k_hp_bar_frame_colors = {
        1710103, 14600265, 4275497, 6376992, 3881001, 2105376
    };
    static final int k_hp_bar_frame_height = 3;
    static final int[][] k_hp_bar_colors = {
        {16777094, 16776977, 15973896, 13604113, 15842827},  
        {16711680, 16740464, 16711680, 13369344, 9699328}, 
        {1710618, 3026478, 2368548, 1710618, 0}, 
    };
    static final int k_max_bar_num = CGame.k_hp_bar_colors.length - 1;

    static void initBossHpBar(CActor boss, int bossMaxHp)
    {
        // From difficulty 2 up the bar shows two segments of half the maximum each, otherwise one;
        // s_lastHp and s_flashHp start at a full segment.
        CGame.s_bossMaxHp = bossMaxHp;
        CGame.s_curHpBarBoss = boss;
        s_hpTimer = 0;
        int difficultyRate = 1;
        if (s_difficult >= 2)
        {
            difficultyRate = 2;
        }
        s_lastHp = s_flashHp = CGame.s_bossMaxHp / difficultyRate;
    }
    
    static void clearBossHpBar()
    {
        s_bossMaxHp=0;    
        s_curHpBarBoss =null;        
    }

    static void drawBossHpBar(Graphics g, int difficultyRate) 
    {
        // Draws segments of hpRate HP; barNum picks the colour row of the current segment, and the
        // next row is drawn behind it. With maximum 200 on rate 2: 150 HP shows 50 of 100 in row
        // 0, 80 HP shows 80 of 100 in row 1, and 100 HP, where hp % hpRate is 0, shows a full
        // row-1 bar.
        if (CGame.s_curHpBarBoss != null && CGame.s_curHpBarBoss.m_hp > 0) 
        {
            int hpRate = CGame.s_bossMaxHp / difficultyRate;
            int hp = CGame.s_curHpBarBoss.m_hp < 0 ? 0 : CGame.s_curHpBarBoss.m_hp;
            int barNum = CGame.k_max_bar_num - (hp - 1 ) * difficultyRate / CGame.s_bossMaxHp - 1;
            barNum = barNum < 0 ? 0 : barNum;
            int curHP = hp % hpRate;
            int deltaHP = CGame.s_bossMaxHp % hpRate;
            if (curHP <= deltaHP && hp > deltaHP)
            {
                curHP = hpRate;
            }
            // When the value changes, the lost part flashes white between the new and previous
            // values; s_hpTimer starts at 20 and drops once per filled row on even frames.
            if (curHP != s_lastHp) 
            {
                if (s_hpTimer == 0)
                {
                    s_flashHp = s_lastHp;
                }
                if (CGame.s_flashHp < curHP)
                {
                    CGame.s_flashHp = hpRate;
                }
                CGame.s_hpTimer = 20;
            }
            //drawFrame
            CGame.s_AnimationInterface.PaintFrame(g, 18, 22, 300, 0, 0, 0);  
            CGame.s_AnimationInterface.PaintFrame(g, 18, 218, 300, 1, 0, 0);  
            
            g.setClip(0, 0, 240, 320);
          
            // Rows 0-2 and 8-10 form the frame; rows 8-10 use colours 3-5 of the frame table.
            for (int i = 0; i < 11; i++)
            {
                if(i < 3)
                {
                    g.setColor(k_hp_bar_frame_colors[i]);
                    g.drawLine(22, 300 + i, 218, 300 + i);
                }
                else if(i > 7)
                {
                    g.setColor(k_hp_bar_frame_colors[i - (7 - 3)  -1]);
                    g.drawLine(22, 300 + i, 218, 300 + i);
                }
            }           
            
            for (int i = 0; i < 11; i++) 
            {
                if (i >= 3 && i <= 7)
                {
                    g.setColor(k_hp_bar_colors[barNum + 1][i - 3]);
                    g.drawLine(22, 300 + i, 218, 300 + i);
                    g.setColor(k_hp_bar_colors[barNum][i - 3]);
                    g.drawLine(22, 300 + i, 22 + (196 * curHP / hpRate), 300 + i);
                    
                    if (CGame.s_flashHp != curHP && CGame.m_frameCounter % 2 == 0 && CGame.s_hpTimer > 0)
                    {
                        CGame.s_hpTimer--;
                        g.setColor(0xFFFFFF);
                        g.drawLine(22 + (196 * curHP / hpRate), 300 + i, 22 + (196 * CGame.s_flashHp / hpRate), 300 + i);
                    }
                }
            }                   
            CGame.s_lastHp = curHP;
        }
    }
    
    // ---------------------------------------------------
    // Rain drawing
    // ---------------------------------------------------
    
    private static int s_snowWindCount;
    
    /**
     * Set once the first drawRain call has placed the drops; nothing resets it, so drops keep
     * their positions across levels.
     */
    private static boolean s_isInitRain = false;
    static boolean s_isChangeSnow = true;
    static int s_frameCountOfChangeSnow = 1;
    static int s_frameCircle = 0;

    // drop speed
    static final int BASE_NUMBER_SPEED_Y = 15;    
    // wind speed
    static final int BASE_NUMBER_SPEED_X = 3;
    // wind duration, in frames
    static final int BASE_NUMBER_SNOW_WIND_DURATION = 20;

    final static int RAINPIXELNUMBER  = 20;
    // The drop's x-coordinate. 
    private static short[] s_snowX = new short[RAINPIXELNUMBER];
    // The drop's y-coordinate.
    private static short[] s_snowY = new short[RAINPIXELNUMBER];
    // The drop's vertical speed.
    private static byte[] s_snowSpeedY = new byte[RAINPIXELNUMBER];
    // The drop's wind speed.
    private static byte[] s_snowSpeedX = new byte[RAINPIXELNUMBER];
    // The drop's size.  
    private static byte[] s_snowBulk = new byte[RAINPIXELNUMBER];    
    
    private static void drawRain(Graphics g) 
    {
        // Keeps 20 drops in world coordinates. The first call only places them; later calls move
        // them only in state 7, wrap them into the current view and draw each as a short or long
        // slanted line by its size.
        int i;
        
        if (CGame.s_isInitRain == false) 
        {
            for (i = 0; i < RAINPIXELNUMBER; i++) 
            {
                s_snowX[i] = (short)( (i) << 3);
                s_snowY[i] = (short) (CGame.m_random.nextInt() % 100 * 320 / 100+m_cameraTop);
                s_snowSpeedY[i] = (byte) (BASE_NUMBER_SPEED_Y + CGame.m_random.nextInt() % 6);
                s_snowSpeedX[i] =(byte) Math.abs(BASE_NUMBER_SPEED_X+ (CGame.m_random.nextInt() % 5));
                s_snowBulk[i] = (byte)(CGame.m_random.nextInt() % 6);                     
            }
            CGame.s_isInitRain = true;
        } 
        else 
        {
            g.setColor( 0xA7, 0xA7, 0xA7);            
            
            if (s_isChangeSnow && (CGame.m_gameState == 7) && s_snowWindCount<=1)
            {
                s_snowWindCount = BASE_NUMBER_SNOW_WIND_DURATION+(CGame.m_random.nextInt() % (BASE_NUMBER_SNOW_WIND_DURATION*4));       
            }
            
            for (i = 0; i < RAINPIXELNUMBER; i++) {
                if (s_isChangeSnow && CGame.m_gameState == 7) 
                {
                    if (s_snowBulk[i] == 0) 
                    {                    
                        s_snowY[i] += 5;
                        s_snowX[i] -= 3;
                    } 
                    else 
                    {
                        s_snowY[i] += 7;
                        s_snowX[i] -= 5;
                    }
                    
                    // y - top + 320 modulo 320 keeps the drop within the 320 rows below the camera
                    // top, and x likewise within the 240 columns from the camera left.
                    s_snowY[i] = (short) ((s_snowY[i]- m_cameraTop + 320)
                            % 320 + m_cameraTop);
                    
                    s_snowX[i] = (short) ((s_snowX[i] - m_cameraLeft + 240)
                            % 240 + m_cameraLeft);
                    int num = CGame.m_random.nextInt() % 10;
                    
                    if(num > 8)
                    {           
                        ++s_snowSpeedX[i];
                    }
                    
                    if(num < 2)
                    {           
                        --s_snowSpeedX[i];
                    }
                    
                    if(s_snowSpeedX[i] < 0)
                    {
                        s_snowSpeedX[i]=0;
                    }
                    
                    if(s_snowSpeedX[i] > 5)
                    {
                        s_snowSpeedX[i] = 4;
                    }
                }

                if (s_snowBulk[i] == 0) 
                    g.drawLine(s_snowX[i]-m_cameraLeft, s_snowY[i]-m_cameraTop,
                            s_snowX[i]-m_cameraLeft - 2, s_snowY[i] - m_cameraTop + 4);
                else 
                    g.drawLine(s_snowX[i]-m_cameraLeft, s_snowY[i]-m_cameraTop, 
                            s_snowX[i] -m_cameraLeft- 6, s_snowY[i] - m_cameraTop + 11);
            }
        }
    }
}
