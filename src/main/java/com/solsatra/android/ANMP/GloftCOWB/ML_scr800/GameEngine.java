/*
 * Holds the game's shared state in static fields and supplies the small per-frame helpers that
 * read and change it. Key input arrives as bitmasks in keysPressed, keysHeld and lastKeysPressed.
 * The key predicates test those masks, often with the widened masks that expandKeyMask produces,
 * and the dialog and option handlers act on the results. A fade state machine is started by
 * startFadeOut or startFadeIn, stepped by each updateFade call and polled through the fade
 * queries. The constructor reserves asset slots from the resource tables, runs initGame and only
 * then creates the controller.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

import java.lang.reflect.Array;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameEngine extends MathUtil {
    static Entity mainEntity;
    static boolean entitiesReady;
    static Entity focusEntity;
    static Entity targetEntity;
    public static Object session;
    public static boolean sessionActive;
    public static Entity leaderEntity;
    public static Entity cursorEntity;
    public static Entity cameraEntity;
    public static int gameState;
    /**
     * When this is 8, switching music back on in handleToggleOption restarts it with playMusic(8)
     * instead of playing the feedback sound.
     */
    public static int currentMusic;
    public static int nextGameState;
    public static boolean stateChanged;
    public static boolean loadingDone;
    public static int stateTimer;
    public static int subState;
    public static int scrollX;
    public static int scrollY;
    public static int loadTotal;
    public static long lastFrameTime;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewX;
    public static int viewY;
    public static boolean redrawAll;
    public static boolean redrawHud;
    public static int[] menuItemFlags;
    /**
     * Index into menuItems; -1 means nothing is selected, and refreshToggleLabel then leaves
     * toggleLabel unchanged.
     */
    public static int menuSelection;
    public static int[] scoreTable;
    /**
     * Read by changeState to spot a move from state 11 to state 15; changeState itself never
     * writes it.
     */
    public static int levelIndex;
    public static boolean levelLoaded;
    public static boolean levelStarted;
    public static SpriteSheet[] levelAssets;
    public static BitmapImage backgroundImage;
    public static BitmapImage foregroundImage;
    public static BitmapImage overlayImage;
    public static SpriteSheet[] commonAssets;
    public static String statusText;
    public static int statusTextTimer;
    public static long sessionStartTime;
    public static short[] textOffsets;
    public static boolean textLoaded;
    public static int textLanguage;
    public static int textHeight;
    public static boolean dialogChanged;
    public static String dialogText;
    public static int dialogHighlight;
    /**
     * Only for type 1 dialogs: lets key mask 65536 confirm the dialog with selection 1.
     */
    public static boolean dialogAllowsShortcut;
    public static int dialogX;
    public static int dialogY;
    private static int fadeColor;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static int menuScroll;
    public static int menuItemCount;
    /**
     * handleDialogInput reads dialog keys only while this is true.
     */
    public static boolean dialogClosed;
    public static boolean dialogDone;
    public static int[] dialogButtons;
    public static int dialogId;
    /**
     * Key state is kept as bitmasks. The two queue fields collect presses and releases between
     * frames, and updateInput turns them into keysPressed, keysReleased and keysHeld.
     */
    /**
     * Bitmask of keys reported as pressed. isKeyPressed tests it and clearKeys removes bits from
     * it.
     */
    static int keysPressed;
    static int keysReleased;
    static int lastKeyCode;
    static int keyRepeatCount;
    /**
     * Bitmask of keys currently held. isKeyHeld and isOnlyKeyHeld test it, and clearKeys removes
     * bits from it too.
     */
    static int keysHeld;
    static int previousKeysHeld;
    static int keyRepeatTimer;
    static int keyRepeatDelay;
    /**
     * Earlier pressed-key mask. isKeyTapped compares it with keysPressed and wasKeyDown tests it;
     * clearKeys leaves it alone.
     */
    static int lastKeysPressed;
    /**
     * Compared against 8 in isKeyTapped: a press whose count reaches 8 no longer counts as a tap.
     */
    static int keyHoldFrames;
    public static BitmapImage loadingImage;
    public static boolean loadingShown;
    public static int pointerX;
    public static int pointerY;
    /**
     * Set by handleDialogInput whenever it acts on a dialog key.
     */
    public static boolean keyConsumed;
    public static int pointerStartX;
    public static int pointerStartY;
    public static boolean pointerDown;
    public static boolean pointerDragged;
    public static BitmapImage titleImage;
    public static int hudX;
    public static int hudY;
    public static int hudWidth;
    public static int hudHeight;
    public static int stateTime;
    public static int displayedScore;
    public static int bonusValue;
    public static int comboCount;
    public static int comboTimer;
    public static boolean comboActive;
    public static int livesCount;
    public static int coinsCount;
   /**
    * Set by processLoadStep when the last load step has run, and read by checkLoadingDone as the
    * load-finished signal.
    */
    public static boolean gameOver;
    public static int gameOverTimer;
    public static boolean levelCompleted;
    public static int completionTimer;
    public static boolean resultsShown;
    public static boolean resultsSaved;
    public static int[] levelStars;
    private static byte[] settingsBuffer;
    public static SpriteSheet[] effectAssets;
    public static byte[] levelProgress;
    public static int effectCount;
    public static int shakeX;
    public static boolean shaking;
    public static boolean flashing;
    public static int shakeTimer;
    public static int flashTimer;
    public static int flashColor;
    public static int shakeStrength;
    static int particleCount;
    static int[][] particleData;
    static SpriteSheet particleAsset;
    static int particleTimer;
    public static byte[][][] mapLayers;
    public static short[] mapTiles;
    public static Object textRenderer;
    static BitmapImage miniMapImage;
    static BitmapImage cacheImage;
    public static int mapWidth;
    public static int mapHeight;
    private static int tileCols;
    private static int tileRows;
    static BitmapImage bufferImage;
    static int bufferOffset;
    static int bufferTileX;
    public static BitmapImage[] iconImages;
    public static int iconX;
    public static int iconY;
    public static int tutorialStep;
    public static int tutorialTimer;
    public static BitmapImage arrowImage;
    public static boolean tutorialActive;
    static Object scheduler;
    static Entity carriedEntity;
    static Entity selectedEntity;
    static Entity hoveredEntity;
    static Entity spawnEntity;
    static Entity bossEntity;
    public static Entity activeEntity;
    /**
     * Resource tables whose rows hold two bytes each. The constructor sums the row counts of all
     * four tables to size the asset slots.
     */
    static byte[][] preloadResources = new byte[0][];
    static byte[][] menuResources = {{1, 30}, {2, 30}};
    /**
     * Eleven rows. Together with the two menuResources rows and the two empty tables, the
     * constructor reserves 13 slots.
     */
    static byte[][] gameResources = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[][] extraResources = new byte[0][];
    static byte[] emptyIdList = new byte[0];
    static byte[] bonusIdList = {5};
    static byte[] endIdList = {30, 21};
    /**
     * Ten rows, some of them empty arrays rather than null.
     */
    static short[][] stateFrames = {{3, 4, 21, 26, 44, 49}, {3, 4, 21, 26, 44, 49}, {4, 21, 26, 30, 44, 49, 40, 41}, {75, 80},
            {3, 4, 21, 26, 29, 30, 44, 49, 135, 134, 125, 130}, {2, 3, 21, 26}, new short[0],
            {145, 148, 158, 162, 163, 173, 174, 175}, new short[0], new short[0]};
    /**
     * Also ten rows, most of them empty arrays.
     */
    static short[][] stateBonusFrames = {{0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50},
            {0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50}, new short[0], new short[0], new short[0], {43, 44},
            new short[0], new short[0], new short[0], new short[0]};
    public static boolean debugEnabled = false;
    public static boolean cheatsEnabled = false;
    public static int languageIndex = -1;
    /**
     * Seven two-letter codes. languageIndex starts at -1, outside this range.
     */
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static boolean firstRun = true;
    static int[] rectX = new int[4];
    static int[] rectY = new int[4];
    static int[] rectW = new int[4];
    public static boolean soundAvailable = true;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int[] highScores = new int[5];
    public static int pendingState = -1;
    public static int pendingSubState = -1;
    public static boolean interruptPending = false;
    public static boolean resumePending = false;
    public static boolean paused = false;
    public static boolean firstFrame = true;
    public static int speedFactor = 1;
    public static int zoomFactor = 1;
    public static boolean autoSave = false;
    public static boolean helpShown = false;
    public static boolean showHints = true;
    public static int frameCount = 0;
    public static String inputText = "";
    public static String[] menuLabels = null;
    public static String[] helpLines = null;
    public static int selectedIndexA = -1;
    public static boolean hasTarget = false;
    public static int[] menuStack = new int[11];
    public static int[] menuItems = new int[20];
    /**
     * 12 when the selected toggle is on, 13 when it is off, and -1 when the selected item is not a
     * toggle.
     */
    public static int toggleLabel = -1;
    public static boolean menuOpen = false;
    public static boolean menuClosing = false;
    public static int menuDepth = 0;
    public static final int[] mainMenuItems = {65, 63, 44, 64, 50, 51};
    /**
     * The same six ids as mainMenuItems with 104 appended; unlike that array it is not final.
     */
    public static int[] mainMenuItemsExtended = {65, 63, 44, 64, 50, 51, 104};
    public static final int[] confirmItems = {12, 13};
    public static final int[] difficultyItems = {37, 38, 39};
    public static final int[] yesNoItems = {6, 7};
    /**
     * Starts with 10, 11 and 57, the three ids that refreshToggleLabel and handleToggleOption
     * treat as the sound, music and vibration toggles.
     */
    public static final int[] optionsMenuItems = {10, 11, 57, 36, 56, 53, 108};
    /**
     * Identical to optionsMenuItems except for the last id, which is 51 in place of 108.
     */
    public static final int[] optionsMenuItemsAlt = {10, 11, 57, 36, 56, 53, 51};
    /**
     * Only the three toggle ids, in the same order in which both options lists begin.
     */
    public static final int[] soundOptionItems = {10, 11, 57};
    public static final int[] levelSelectItems = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    public static int creditsScroll = 0;
    public static int creditsTimer = 0;
    public static int creditsLine = 0;
    public static boolean aboutShown = false;
    public static boolean creditsShown = false;
    public static int loadingProgress = 0;
    public static int loadingTarget = 0;
    /**
     * Ranges from 0 to 16; updateFade clamps it at both ends.
     */
    static int fadeLevel = 0;
    /**
     * 0 is idle, 1 counts fadeLevel down and 2 counts it up.
     */
    private static int fadeMode = 0;
    private static int fadeDuration = 60;
    public static int playerScore = 0;
    public static int playerBonus = 0;
    public static int playerKills = 0;
    public static int playerHealth = 100;
    public static int playerEnergy = 50;
    public static int playerLives = 5;
    public static boolean playerAlive = true;
    public static boolean playerInvincible = false;
    public static int playerLevel = 1;
    /**
     * Counted down by tickDelay, which calls onDelayElapsed once the count reaches zero.
     */
    public static int delayCounter = 0;
    /**
     * Three thresholds stored in descending order.
     */
    public static final int[] rankThresholds = {30, 10, 4};
    /**
     * Both margins are computed once, when the class loads, through MathUtil.scaledSize.
     */
    public static final int smallMargin = MathUtil.scale(3);
    public static final int largeMargin = MathUtil.scale(8);
    static int scrollOffsetX = 0;
    static int scrollOffsetY = 0;
    public static boolean saveLoaded = false;
    public static byte[] saveData = null;
    public static byte[] recordData = null;
    public static int recordSize = 0;
    public static int[][] touchAreas;
    public static int textColor;
    public static int shadowColor;
    public static final int[] poolSizes;
    public static final int[] poolLimits;
    public static int[] paletteColors;
    static int[] cheatSequence;
    static int[] debugKeyMasks;
    static String[] debugOptionNames;
    static boolean debugMenuOpen;
    public static boolean debugFastMove;
    public static boolean debugShowRect;
    public static boolean debugShowPhysics;
    public static boolean debugShowWays;
    public static boolean debugGolden;
    public static boolean debugShowFps;
    public static boolean debugShowTimeDetail;
    public static boolean debugUnlockLevels;
    static String debugMessage;
    static int debugSelection;
    public static boolean fpsCounting;
    public static boolean timingActive;
    public static long fpsStartTime;
    public static boolean lowMemory;
    public static int frameDelay;
    public static long frameStartTime;
    public static boolean frameSkipped;
    public static int fpsValue;
    public static int fpsFrames;
    static final int[] levelModes;
   /**
    * Holds two pack names per stage: entry stageIndex*2 is opened for the tile graphics and entry
    * stageIndex*2+1 for the level assets.
    */
    public static final String[] levelPaths;
    static String currentLevelPath;
    private static int levelLoadStep;
    public static int[] layerOffsetX;
    public static int[] layerOffsetY;
    public static int[] layerSpeed;
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static int cameraSpeed;
    static int cameraMinX;
    static int cameraMinY;
    static int cameraMaxX;
    static int cameraMaxY;
    static int cameraShiftY;
    public static int cameraX;
    public static int cameraY;
    public static Entity[] activeEntities;
    public static boolean entitiesSorted;
    public static int activeEntityCount;
    public static int visibleEntityCount;
    private static int[] entityTypeCounts;
    public static final int[] entityTypeSprites;
   /**
    * Each row gives a spritePool slot, a palette index in that sprite and a palette id to load,
    * applied in load step 59.
    */
    public static final int[][] entityAnimations;
    public static final int[] entitySpriteMap;
    public static final int[] itemSpriteMap;
    public static final int[] bonusSpriteIds;
    public static int allEntityCount;
    public static Entity[] allEntities;
    public static int staticEntityCount;
    public static Entity[] staticEntities;
    public static int dynamicEntityCount;
    public static Entity[] dynamicEntities;
    /**
     * removeDeadEntities compacts the list only when this is true, and always clears it
     * afterwards.
     */
    static boolean entitiesDirty;
    public static BitmapImage shadowImage;
    public static int shadowIndex;
    public static boolean shadowsEnabled;
    static final int[] entityHitPoints;
    public static boolean bossActive;
    public static int bossHealth;
    public static int bossTimer;
    public static boolean warningShown;
    public static int warningTimer;
    public static int warningBlink;
    public static int barWidth;
    public static int barHeight;
    public static final int[] ditherPatterns;
    static byte[] collisionMap;
    public static boolean timerEnabled;
    private static final int[] timeLimits;
    private static boolean timeLimitActive;
    private static int timeElapsed;
    private static int timeBonus;
    private static int[] trailX;
    private static int[] trailY;
    private static int[] trailTime;
    private static byte[] trailType;
    private static boolean trailEnabled;
    static int trailStep;
    static int trailCount;
    private static boolean trailFull;
    private static final int[] trailColors;
    static BitmapImage[] trailImages;
    private static int[] pathX;
    private static int[] pathY;
    private static int[] pathCost;
    public static boolean pathFound;
    public static int pathLength;
    public static final int pathNodeSize;
    public static int touchX;
    public static int touchY;
    public static int touchLastX;
    public static int touchLastY;
    public static boolean touchMoved;
    public static int touchDeltaX;
    public static int touchDeltaY;
    public static boolean touchHandled;
    static int[] screenBuffer;
    static int[] lineBuffer;
    static int[] effectBuffer;
    static int bufferWidth;
    static int bufferHeight;
    static int bufferX;
    static int bufferY;
    static int bufferStride;
    static int bufferFrame;
    static int[] palette;
    static int paletteIndex;
    static int paletteSize;
    static int imageCacheSize;
    public static int pageIndex;
    public static String pageTitle;
    public static int[] pageArrows;
    public static boolean pageChanged;
    public static int sliderValue;
    public static int[] sliderOffsets;
    public static int selectedSlot;
    public static boolean slotConfirmed;
    public static int hoverSlot;
    public static int pendingMusic;
    public static boolean musicPaused;
    public static int lastSound;
    public static final int[] soundPriorities;
    static short[][][] animationFrames;
    static short[][][] animationModules;
    static short[][] animationOffsets;
    static int[][] animationTimes;
    static short[][] frameRects;
    static short[][] moduleRects;
    static BitmapImage[] moduleImages;
    static BitmapImage[] flippedModuleImages;
    static int cachedFrame;
    static int cachedModule;
    static int cachedAnim;
    static int cachedX;
    static int cachedY;
    static int cachedFlags;
    static boolean cacheValid;
    static final char[] fullWidthPunctuation;
    static final char[] asciiPunctuation;
    static final int lineSpacing;

    static {
        // Array.newInstance with the dimension array {11, 6} builds the same shape as new
        // int[11][6]; the result is cast back to int[][].
        int[] layoutSize = {11, 6};
        cursorPos = (int[][]) Array.newInstance(int.class, layoutSize);
        // A 2 by 2 int array built the same way.
        int[] touchAreaSize = {2, 2};
        touchAreas = (int[][]) Array.newInstance(int.class, touchAreaSize);
        // 16777215 is 0xFFFFFF, the largest 24-bit value.
        textColor = 16777215;
        shadowColor = 0;
        poolSizes = new int[]{4, 256, 128, 256, 8, 8};
        poolLimits = new int[]{64, 4, 16, 16, 4};
        paletteColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255, 255,
                255, 255, 255, 3394611, 3394611, 255, 65535};
        cheatSequence = new int[]{2, 8, 128, 512};
        debugKeyMasks = new int[]{262144, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        debugOptionNames = new String[]{"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "Show Fps", "Show Time Detail",
                "unlock level", "Level Complete", "Level Failed"};
        debugMenuOpen = false;
        debugFastMove = false;
        debugShowRect = false;
        debugShowPhysics = false;
        debugShowWays = false;
        debugGolden = false;
        debugShowFps = false;
        debugShowTimeDetail = false;
        debugUnlockLevels = false;
        debugMessage = null;
        debugSelection = 0;
        fpsCounting = false;
        timingActive = false;
        fpsStartTime = 0L;
        lowMemory = false;
        frameDelay = 8;
        frameStartTime = 0L;
        frameSkipped = false;
        fpsValue = 0;
        fpsFrames = 0;
        // levelFlags, levelTypes and levelModes each hold ten entries, while levelPaths below
        // holds twenty strings.
        flagTable = new int[]{528898, 528898, 1577216, 2626050, 1080, 6208, 1577216, 4195388, 6208, 8394816};
        levelIds = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
        levelModes = new int[]{0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
        levelPaths = new String[]{"/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6", "/16",
                "/8", "/17", "/9", "/18", "/9", "/LAYER"};
        currentLevelPath = null;
        levelLoadStep = 1;
        layerOffsetX = new int[4];
        layerOffsetY = new int[4];
        layerSpeed = new int[4];
        cameraTargetX = 0;
        cameraTargetY = 0;
        cameraSpeed = 0;
        cameraMinX = 0;
        cameraMinY = 0;
        cameraMaxX = 0;
        cameraMaxY = 0;
        cameraShiftX = 0;
        cameraShiftY = 0;
        cameraMode = 0;
        cameraX = 0;
        cameraY = 0;
        // The entity arrays have fixed capacities: 100 active, 1500 in allEntities, 300 static and
        // 600 dynamic. Their counts start at zero.
        activeEntities = new Entity[100];
        entitiesSorted = false;
        activeEntityCount = 0;
        visibleEntityCount = 0;
        entityTypeCounts = new int[44];
        entityTypeSprites = new int[]{0, 17, -1, -1, -1, 28, 1, 2, 34, 4, -1, 30, -1, -1, -1, 6, -1, -1, -1, -1, 34, -1, 21, -1, -1, 4,
                18, 20, 25, -1, 16, 19, 4, -1, 1, -1, 23, 35, 34, 34};
        entityAnimations = new int[][]{{16, 0, 0}, {16, 1, 1}, {16, 2, 2}, {19, 0, 3}, {19, 1, 4}, {37, 0, 5}, {37, 1, 6}, {0, 0, 7},
                {20, 0, 8}};
        entitySpriteMap = new int[]{4, -1, -1, 3, -1, -1, -1, 11, -1, -1, -1, -1, 33, -1, 34, 38, 15, 39, 42, 40, -1, 26, 7, 27, 22,
                10, 12, 37, 36, 41, 30, 32, 20, 23, -1, 35, 24, 1, 14, 28, 29};
        itemSpriteMap = new int[]{-1, -1, -1, -1, 24, -1, 34};
        bonusSpriteIds = new int[]{36, 37};
        allEntityCount = 0;
        allEntities = new Entity[1500];
        staticEntityCount = 0;
        staticEntities = new Entity[300];
        dynamicEntityCount = 0;
        dynamicEntities = new Entity[600];
        entitiesDirty = false;
        shadowImage = null;
        shadowIndex = -1;
        shadowsEnabled = false;
        entityHitPoints = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
        bossActive = false;
        bossDefeated = false;
        bossHealth = 0;
        bossTimer = 0;
        warningShown = false;
        warningTimer = 0;
        warningBlink = 0;
        barWidth = 40;
        barHeight = 40;
        ditherPatterns = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612};
        collisionMap = null;
        timerEnabled = true;
        // The limits are written as multiples of 16, giving 480, 720 and 960; timeLimit starts at
        // the first of these, 480.
        timeLimits = new int[]{30 * 16, 45 * 16, 60 * 16};
        timeLimitActive = true;
        timeLimit = timeLimits[0];
        timeElapsed = 0;
        timeBonus = 0;
        // Four trail arrays share a length of 120. trailCount starts at 0 and trailFull starts
        // false.
        trailX = new int[120];
        trailY = new int[120];
        trailTime = new int[120];
        trailType = new byte[120];
        trailEnabled = false;
        trailStep = 1;
        trailCount = 0;
        trailFull = false;
        trailColors = new int[]{-1027423550, -1229539658, -2021161081};
        trailImages = new BitmapImage[2];
        pathX = null;
        pathY = null;
        pathCost = null;
        pathFound = false;
        pathLength = 0;
        // 16 * 2 gives 32.
        pathNodeSize = 16 * 2;
        touchX = 0;
        touchY = 0;
        touchLastX = 0;
        touchLastY = 0;
        touchMoved = false;
        touchDeltaX = 0;
        touchDeltaY = 0;
        touchHandled = false;
        screenBuffer = null;
        // Only lineBuffer is allocated up front, with 1024 entries; screenBuffer and effectBuffer
        // start as null.
        lineBuffer = new int[1024];
        effectBuffer = null;
        bufferWidth = 0;
        bufferHeight = 0;
        bufferX = 0;
        bufferY = 0;
        bufferStride = 0;
        bufferFrame = 0;
        palette = null;
        paletteIndex = 0;
        paletteSize = 0;
        imageCacheSize = 0;
        pageCount = 1;
        pageIndex = 0;
        pageTitle = null;
        pageArrows = new int[3];
        pageChanged = false;
        sliderValue = 0;
        // The three offsets are symmetric around zero.
        sliderOffsets = new int[]{-30, 0, 30};
        selectedSlot = -1;
        slotConfirmed = false;
        hoverSlot = -1;
        soundOn = true;
        musicOn = true;
        pendingMusic = -1;
        musicPaused = false;
        lastSound = -1;
        soundPriorities = new int[]{4, 4, 2, 5, 3, 6, 2, 3, 6, 7};
        animationFrames = null;
        animationModules = null;
        animationOffsets = null;
        animationTimes = null;
        frameRects = null;
        moduleRects = null;
        moduleImages = null;
        flippedModuleImages = null;
        cachedFrame = -1;
        cachedModule = -1;
        cachedAnim = -1;
        cachedX = -1;
        cachedY = -1;
        cachedFlags = -1;
        cacheValid = false;
        // Holds ten characters, while asciiPunctuation below holds seven.
        fullWidthPunctuation = new char[]{'\uff1a', '\uff0c', '\u3002', '\uff1b', '\uff1f', '\uff01', '\uff09', '\u3001', '\uff1f',
                '\u201d'};
        asciiPunctuation = new char[]{':', ',', '.', ';', '?', '!', ')'};
        // The condition 1 != 0 is constant, so lineSpacing is always 3.
        lineSpacing = 1 != 0 ? 3 : 2;
    }

    /**
     * Passes both arguments unchanged to MathUtil's constructor, then sets up the engine in a
     * fixed order.
     */
    GameEngine(Object first, Object second) {
        super(first, second);
        // The slot count is the total row count of the four resource tables; with the tables as
        // initialized it is 0 + 11 + 2 + 0 = 13. The slots are reserved before initGame runs.
        SpriteSheet.reserveSlots(preloadResources.length + gameResources.length + menuResources.length + extraResources.length);
        initGame();
        changeState(1);
        // Created last, so the controller field still holds its earlier value while initGame runs;
        // the new engine is passed in as this.
        hudRenderer = MenuTouchController.getInstance(this);
    }

    // Shows the on/off state of the selected sound, music or vibration option.
    public static void refreshToggleLabel() {
        // With no selection the label keeps its previous value rather than being cleared.
        if (itemCursor != -1) {
            // Masking with 0xfffffff keeps the low 28 bits, so an entry such as 0x1000000A still
            // matches id 10.
            if ((menuItems[itemCursor] & 0xfffffff) == 10) {
                if (soundOn) {
                    toggleLabel = 12;
                } else {
                    toggleLabel = 13;
                }
            } else if ((menuItems[itemCursor] & 0xfffffff) == 11) {
                if (musicOn) {
                    toggleLabel = 12;
                } else {
                    toggleLabel = 13;
                }
            } else if ((menuItems[itemCursor] & 0xfffffff) == 57) {
                if (vibrationOn) {
                    toggleLabel = 12;
                } else {
                    toggleLabel = 13;
                }
            } else {
                // Any item that is not one of the three toggles hides the label with -1.
                toggleLabel = -1;
            }
        }
    }

    /**
     * True if any bit of the mask is held, so a mask widened by expandKeyMask matches either of
     * its keys.
     */
    public static boolean isKeyDown(int keyMask) {
        return (keysHeld & keyMask) != 0;
    }

    // Toggles the selected sound, music or vibration option on a confirm or side key.
    public static void handleToggleOption() {
        // Accepts three masks: 4112 and 8256 are what expandKeyMask returns for 16 and 64, and
        // 49184 is expandKeyMask(32) = 16416 with bit 32768 added. With no row selected (-1)
        // nothing is toggled.
        if ((isPressed(4112) || isPressed(8256) || isPressed(49184)) && itemCursor > -1) {
            if ((menuItems[itemCursor] & 0xfffffff) == 10) {
                soundOn = !soundOn;
                // The new sound setting is passed to saveOptions(1) immediately after it is
                // flipped.
                saveOptions(1);
                if (soundOn) {
                    toggleLabel = 12;
                    // Sound 12 plays only once the flag is on, giving audible feedback; switching
                    // sound off calls stopSounds instead.
                    playSound(12);
                } else {
                    toggleLabel = 13;
                    stopChannel(1);
                }
            } else if ((menuItems[itemCursor] & 0xfffffff) == 11) {
                musicOn = !musicOn;
                if (musicOn) {
                    toggleLabel = 12;
                    // In state 8 (the options) the menu's music 8 plays again; otherwise sound 12
                    // plays as feedback.
                    if (levelIndex == 8) {
                        playSound(8);
                    } else {
                        playSound(12);
                    }
                } else {
                    toggleLabel = 13;
                    stopChannel(0);
                }
            } else if ((menuItems[itemCursor] & 0xfffffff) == 57) {
                vibrationOn = !vibrationOn;
                saveOptions(1);
                if (vibrationOn) {
                    toggleLabel = 12;
                    // vibrate is called with 300 only when vibration is switched on.
                    vibrate(300);
                } else {
                    toggleLabel = 13;
                }
                // Menu sound 12 plays for the vibration toggle whichever way it was switched.
                playSound(12);
            }
        }
    }

    // True when the given keys are held and no other key is.
    public static boolean isOnlyKeyHeld(int keyMask) {
        // Example with mask 16: keysHeld 16 gives true, keysHeld 48 gives false because bit 32
        // lies outside the mask, and keysHeld 0 gives false. With a multi-bit mask, holding any
        // subset of its bits counts.
        return (keysHeld & keyMask) != 0 && (keysHeld & ~keyMask) == 0;
    }

    /**
     * Reads this frame's keys for the open dialog and records the outcome in dialogSelection,
     * dialogConfirmed and dialogState. It always ends with updateInput(true), even when no dialog
     * is active.
     */
    public static void handleInput() {
        int previousSelection = dialogSelection;
        // Once dialogState reaches 3 the dialog ignores further keys, so a confirm is registered
        // only once.
        if (dialogClosed && transition != 3) {
            if (dialogType == 1) {
                // 3332 equals expandKeyMask(4) | expandKeyMask(256), that is 1028 | 2304.
                if (isPressed(3332)) {
                    keyConsumed = true;
                    // Cycles between the two choices: 0 goes to 1, 1 goes to 0, and the -1 left by
                    // a touch goes to 0.
                    dialogSelection = (dialogSelection + 1) % 2;
                    dialogHighlight = dialogSelection;
                    dialogChanged = true;
                    playSound(13);
                } else if (MathUtil.touchActive) {
                    dialogSelection = -1;
                    dialogHighlight = -1;
                }
            }
            // Confirm works for every dialog type and keeps whatever value dialogSelection holds.
            if (isPressed(49184)) {
                playSound(12);
                keyConsumed = true;
                if (dialogId != 9) {}
                transition = 3;
                dialogDone = true;
            }
            // Checked after the confirm key, so if both keys arrive in one frame the selection
            // still ends as 1.
            if (dialogType == 1 && dialogAllowsShortcut && isPressed(65536)) {
                playSound(12);
                keyConsumed = true;
                dialogSelection = 1;
                dialogDone = true;
                transition = 3;
            }
        }
        updateTransition(true);
    }

    public static boolean isPressed(int keyMask) {
        return (keysPressed & keyMask) != 0;
    }

    // Draws the soft keys for the open dialog, then restores the previous soft key setup.
    public static void drawDialogSoftKeys() {
        // Saves the three soft key fields first; after drawing, the final call passes them back to
        // setSoftKeys.
        int savedRight = selectedIndexA;
        int savedLeft = selectedIndexB;
        boolean savedVisible = hasTarget;
        if (dialogType == 1) {
            if (dialogAllowsShortcut) {
                setTargetIndex(-1, -1, true);
            } else {
                setTargetIndex(-1, -1, true);
            }
        } else {
            // Dialogs other than type 1 pass 1 as the second argument; type 1 dialogs pass -1 for
            // both.
            setTargetIndex(-1, 1, true);
        }
        drawSoftKeys();
        setTargetIndex(savedLeft, savedRight, savedVisible);
    }

    /**
     * Reads lastKeysPressed rather than the current mask, so it still reports a key after
     * clearKeys has removed it from keysPressed.
     */
    public static boolean wasKeyDown(int keyMask) {
        return (lastKeysPressed & keyMask) != 0;
    }

    /**
     * Only values above 50 give true, so the odds depend on the bounds randomRange uses.
     */
    public static boolean randomBoolean() {
        return randomRange(0, 100) > 50;
    }

    // A short press of a key that was already pressed on the previous check.
    public static boolean isKeyTapped(int keyMask) {
        // Three conditions must all hold: a mask bit is pressed now, the whole pressed mask is
        // unchanged from lastKeysPressed, and the hold count is under 8. Example: mask 16 with
        // keysPressed and lastKeysPressed both 16 and keyHoldFrames 3 gives true; keyHoldFrames 8
        // or lastKeysPressed 48 gives false.
        return (keysPressed & keyMask) != 0 && keysPressed == lastKeysPressed && keyHoldFrames < 8;
    }

    // Widens a single key mask to include its alternative keys.
    public static int expandKeyMask(int keyMask) {
        // Only these five exact values are widened. Each keeps its own bit and adds one more, so 4
        // becomes 4 | 1024 = 1028. Any other value, including a combination such as 20, comes back
        // unchanged.
        switch (keyMask) {
            case 4:
                keyMask = 1028;
                break;
            case 16:
                keyMask = 4112;
                break;
            case 32:
                keyMask = 16416;
                break;
            case 64:
                keyMask = 8256;
                break;
            case 256:
                keyMask = 2304;
                break;
            default:
                break;
        }
        return keyMask;
    }

    /**
     * Returns to idle with level 0, ending a fade in either direction at once.
     */
    public static void resetFade() {
        fadeLevel = 0;
        fadeMode = 0;
    }

    // Mode 1 fades the level down to 0, mode 2 fades it up to 16.
    public static void tickCombo() {
        // A full fade takes 16 calls from its start value.
        switch (fadeMode) {
            case 1:
                fadeLevel--;
                if (fadeLevel <= 0) {
                    fadeLevel = 0;
                    // Mode 1 returns itself to idle on reaching 0.
                    fadeMode = 0;
                }
                break;
            case 2:
                fadeLevel++;
                if (fadeLevel >= 16) {
                    // Mode 2 stays set at level 16, so isFadedOut keeps returning true until
                    // resetFade or startFadeIn changes the mode.
                    fadeLevel = 16;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removing the bits from both masks stops later isKeyHeld and isKeyPressed checks from seeing
     * those keys. lastKeysPressed is left as it is, so wasKeyDown still sees them.
     */
    public static void clearKeys(int keyMask) {
        keysHeld &= ~keyMask;
        keysPressed &= ~keyMask;
    }

    /**
     * True while the level climbs; for example, after startFadeOut and five updateFade calls the
     * level is 5.
     */
    public static boolean isFadingOut() {
        return fadeMode == 2 && fadeLevel < 16;
    }

    public static boolean isFadedOut() {
        return fadeMode == 2 && fadeLevel >= 16;
    }

    public static boolean isFadedIn() {
        return fadeMode == 1 && fadeLevel <= 0;
    }

    /**
     * Starting from 0 means a fade out always runs the full 16 steps, even if a fade in was only
     * halfway done.
     */
    public static void startFadeOut() {
        fadeMode = 2;
        fadeLevel = 0;
    }

    /**
     * The level restarts at 16 whatever it was before, so a fade in also runs the full 16 steps.
     */
    public static void startFadeIn() {
        fadeMode = 1;
        fadeLevel = 16;
    }

    /**
     * Apart from the second argument (0) and the last (100), each argument is chosen through
     * MathUtil.pickByScreen from a pair of values.
     */
    public static void startDefaultScreenEffect() {
        startScreenEffect(MathUtil.pickByScreen(1, 5), 0, MathUtil.pickByScreen(160, 480), MathUtil.pickByScreen(96, 288), 100);
    }

    /**
     * The counter is decremented before the test, so a value of 3 fires on the third call. A
     * counter already at 0 or below fires on the very next call and keeps firing on every call
     * until delayCounter is set again.
     */
    public static void updateObjects() {
        if (--delayCounter <= 0) {
            onDelayElapsed();
        }
    }

/*
 * Static game state and helpers shared by the whole game. The first group reads and writes two
 * stores: a one-byte save record and an 11-byte "Ghost5" settings record. Spawn helpers build
 * short-array records and pass them to Actor.spawn. Sprite pools get their sizes from four lookup
 * tables that are indexed end to end. The rest handles events and pickups, edits the item list,
 * draws the HUD from the player's state and input mode, and draws two weather particle effects.
 * Callers must set level, either from loadGhostBuffer or loadDefaults, before hasFlag or
 * loadLevelAssets run, because it indexes flagTable.
 */

    public static Actor mainSprite;

    public static int levelOffsetX;

    public static int levelOffsetY;

    public static MenuTouchController hudRenderer;

    public static boolean flagR;
    /**
     * Requests a phase-0 enter call on the next updateGame;
     * updateGame clears it and resets the per-screen counters.
     */

    public static boolean stateInitPending;
    /**
     * tickCounter is reset to 0 when a screen is entered and incremented once per updateGame after
     * phase 1, so screen fades can be timed from it.
     */

    public static int tickCounter;

    public static int ammoCount;

    public static int listSize;

    public static int itemCursor;

    public static PathNode hud;

    public static int[] itemList;

    public static boolean ghostMissing;

    public static SpriteSheet[] fontLayers;

    public static SpriteSheet[] spritePool;

    public static int listOffset;

    public static int visibleRows;

    static int pendingCounter;

    public static SoundManager animPlayer;

    public static boolean isFlagA;

    public static boolean isCheatOn;

    public static boolean isHardMode;
    /**
     * Entries 7 and 8 are the X limits and entries 9 and 10 are the Y limits read by
     * computeCameraBounds.
     */
    /**
     * Slot 0 is the map width in tiles and also the row stride of tileBuffer, slot 1 is the height
     * in tiles, and slots 2 and 3 are the pixel width and height that cellAt checks against.
     */

    public static int[] cameraOffsets;
    /**
     * Packed actor records that restartGame passes to loadScript when it rebuilds the level from
     * scratch.
     */

    /**
     * Record stream read by loadLevel: each record is a count byte followed by that many
     * little-endian shorts; short 0 is the spawn type and short 1 is the id looked up in
     * levelData.
     */

    /**
     * Raw bytes from resource 0. loadLevelAssets sets this, and also clears it when the level uses
     * none of the four feature bits.
     */
    private static byte[] levelRecords;

    public static int fadeFrames;

    /**
     * Horizontal drift added to every snow particle, between -3 and 3. drawSnowfall eases it back
     * to zero one step at a time.
     */
    private static int windSpeed;

    private static int windTimer;

    public static int weatherLevel;

    public static SoundManager animationSet;

    static Actor anchorSprite;

    /**
     * Puts the three rank fields back to the same values their field initializers give them.
     */
    public static void onDelayElapsed() {
        isFirstRun = false;
        levelRank = 1;
        dialogTimer = 0;
    }

    public static void onPauseHook() {}
    public static void onResumeHook() {}

    public static void onStopHook() {}

    /**
     * Only marks the save dirty when a buffer exists, so after a failed load isDirty stays false.
     * initSaveData stores it in byte 0.
     */
    public static void markSaveDirty() {
        if (saveBuffer != null) {
            isDirty = true;
        }
    }

    /**
     * Reads slot 1 of the "CowboyIGP" store into saveBuffer. Any exception leaves saveBuffer null
     * and returns false.
     */
    public static boolean loadSaveData() {
        boolean success;
        try {
            SaveData saveFile = SaveData.open("CowboyIGP", true);
            saveBuffer = saveFile.loadBytes(1);
            saveFile.close();
            success = true;
        } catch (Exception e) {
            saveBuffer = null;
            success = false;
        }
        return success;
    }

    /**
     * Replaces any loaded data with a fresh one-byte record. Byte 0 is 1 when isDirty is set and 0
     * otherwise.
     */
    public static void initSaveData() {
        saveBuffer = new byte[1];
        MathUtil.writeByte(saveBuffer, 0, (byte) (isDirty ? 1 : 0));
    }

    public static void writeSaveData() {
        try {
            SaveData saveFile = SaveData.open("CowboyIGP", true);
            // If the store has no slots yet, an empty record is written first, so that slot 1
            // exists before saveSlot(1, ...) runs.
            if (saveFile.getSlotCount() < 1) {
                saveFile.save(null, 0, 0);
            }
            saveFile.saveSlot(1, saveBuffer, 0, saveBuffer.length);
            saveFile.close();
        } catch (Exception ex) {}
    }

    /**
     * The existing array is kept only if it has at least 11 bytes and a marker of 1 in byte 0.
     * After zeroing, byte 0 is 0 too, so the buffer fails the check that loadGhostBuffer applies
     * until that marker is set again.
     */
    private static void resetGhostBuffer() {
        if (ghostBuffer == null) {
            ghostBuffer = new byte[11];
        } else if (ghostBuffer.length < 11 || ghostBuffer[0] != 1) {
            ghostBuffer = null;
            ghostBuffer = new byte[11];
        }
        for (int i = 0; i < 11; i++) {
            ghostBuffer[i] = 0;
        }
        saveOptions(0);
    }

    private static void initGame() {
        ghostBuffer = null;
        try {
            ghostBuffer = MathUtil.loadRecord("Ghost5");
        } catch (Exception ex) {
        }
        // The record is valid only if it has 11 bytes and byte 0 is 1. Otherwise ghostMissing is
        // set and the difficulty and mode fields keep whatever values they already had.
        if (ghostBuffer == null || ghostBuffer.length < 11 || ghostBuffer[0] != 1) {
            ghostMissing = true;
            resetGhostBuffer();
        } else {
            // Layout: byte 1 bonusFlag, byte 2 gameMode, byte 3 a game to continue, byte 4 hard mode, byte 5
            // ghost flag, shorts at offsets 6 and 8, byte 10 extra flag.
            level = MathUtil.readShort(ghostBuffer, 6);
            levelsUnlocked = MathUtil.readShort(ghostBuffer, 8);
            isHardMode = MathUtil.readByte(ghostBuffer, 4) == 1;
            gameMode = MathUtil.readByte(ghostBuffer, 2);
            hasSavedGame = MathUtil.readByte(ghostBuffer, 3) == 1;
            vibrationOn = MathUtil.readByte(ghostBuffer, 5) == 1;
            soundOn = MathUtil.readByte(ghostBuffer, 1) == 1;
            musicOn = MathUtil.readByte(ghostBuffer, 10) == 1;
        }
    }

    /**
     * Default settings when no record is used. With level at 0, hasFlag reads flagTable[0].
     */
    private static void loadDefaults() {
        level = 0;
        levelsUnlocked = 1;
        isHardMode = false;
        hasSavedGame = false;
        gameMode = 1;
        saveOptions(3);
    }

    public static int effectLevel = 0;

    /**
     * Together with dataPairs, dropTable and spriteTableD this forms one pool whose rows
     * cacheIndexOf numbers consecutively, in that order.
     */

    static byte[][] commonCache = new byte[0][];

    public static int killCount = 0;
    /**
     * Entry 4 is incremented by every restartGame call whose keepState is false.
     */
    /**
     * saveGameState stores slots 0, 2 and 3. Slots 1 and 4 are not written to the save record.
     */

    public static int[] counters = new int[5];

    static byte[][] extraTable = new byte[0][];

    public static boolean inputEnabled = true;

    static byte[] emptyBytes = new byte[0];

    public static int selectedIndex = 0;

    public static long lastTimeMs = System.currentTimeMillis();
    /**
     * Filled by fillMenuItems; each entry is masked with 268435455 before being compared with a
     * row id, so only the masked part picks the action.
     */
    /**
     * A set top bit (0x80000000) in an entry marks that list row as one that handleVerticalNav
     * must skip.
     */

    /**
     * Holds up to 20 entries. setItemList copies into it, and removeItem edits the first listSize
     * entries in place.
     */
    public static int[] itemBuffer = menuItems;

    public static boolean isDirty = false;

    public static int gameMode;

    public static boolean isLocked = false;

    public static int lockCount = 0;

    public static boolean isSpawning = false;

    public static int bulletCount = 0;

    public static boolean isMusicOn = true;

    public static boolean isFirstRun = false;

    public static int levelRank = 1;

    public static int dialogTimer = 0;

    public static final int[] defaultSpeeds = new int[] {30, 10, 4};

    public static byte[] saveBuffer = null;

    public static byte[] ghostBuffer = null;

    public static int stateCode = 0;

  public static int backgroundAlpha;

  public static int level;

  public static int levelsUnlocked;

  /**
   * Holds one bit mask per level value, and hasFlag tests bits in it.
   */
  private static final int[] flagTable;
    /**
     * Used by computeCameraBounds as the upper X limit when it clamps viewOffsetX.
     */

  static int spawnTimer;
    /**
     * Shake state: decayShake flips the sign of delayTimer and shakeY each call while this is
     * positive, and updateCamera adds delayTimer to the auto-scrolled layer-0 position.
     */

  private static int cooldownTimer;

  public static int eventId;

  public static int pendingBonus;

  public static boolean isTransitioning;

  public static int transitionFrame;

  public static int lastActor;

  /**
   * level must be a valid index into flagTable.
   */
  public static boolean hasFlag(int flag) {
    return (flagTable[level] & flag) != 0;
  }

  public static boolean isBossStage;

  static void loadLevelAssets(int level) {
      // The old arrays are dropped first. If the level needs none of bits 256, 512, 1024 or 2048,
      // both stay null after the early return.
      if (cameraOffsets != null) {
          cameraOffsets = null;
      }
      if (levelRecords != null) {
          levelRecords = null;
      }
      if (!hasFlag(256) && !hasFlag(512) && !hasFlag(1024) && !hasFlag(2048)) {
          return;
      }

      cameraOffsets = mapInfo = mapSize = new int[19];

      // The layers are sized for the 800x480 screen, the same size that drawHud and the particle
      // effects use.
      SoundManager.initLayers(800, 480, 40, 40);

      setPhase(0);
      // setPhase(0) runs before resources 0 and 1 are read. Resource 0 is kept raw, and resource 1
      // is parsed by loadLevelData.
      savedBytes = levelRecords = MathUtil.loadChunk(0);
      loadLevelData(MathUtil.loadChunk(1));
  }

  public static byte lookupSpriteIndex(byte b) {
    byte i = findRowIndex(dropTable, b);
    // If the sprite is not in dropTable, -1 is returned. Otherwise the row number is shifted past
    // the commonCache and dataPairs segments.
    return i != -1 ? (byte) (i + (commonCache.length + dataPairs.length)) : (byte)(-1);
  }

  /**
   * Returns the first row whose column 0 equals b, or -1. Because the result is a byte, row
   * numbers stop being exact past 127.
   */
  public static byte findRowIndex(byte[][] a, byte b) {
    for (int i = 0; i < a.length; i++) {
      if (a[i][0] == b) return (byte) i;
    }
    return (byte) (-1);
  }

  /**
   * If min is greater than max, max wins. For example, clampValue(5, 0, 3) gives 3.
   */
  public static int clampValue(int value, int min, int max) {
    return Math.min(Math.max(value, min), max);
  }

  public static int tileDistance(int x1, int y1, int x2, int y2) {
    // Positions are 8.8 fixed point, and the shift keeps only whole units. Going from (0,0) to
    // (768,1024), vectorLength gets 3 and 4.
    return vectorLength((x2 - x1) >> 8, (y2 - y1) >> 8);
  }

  public static int spriteDistance(Actor a, Actor b) {
    return tileDistance(a.posX, a.posY, b.posX, b.posY);
  }

  /**
   * Reads an 8-byte header into out[0..4]: an unsigned byte, three shorts, and an unsigned byte.
   * It returns the offset just past the header, so offset 10 returns 18.
   */
  static int readSpriteHeader(byte[] buf, int off, short[] out) {
    out[0] = (short) (MathUtil.readByte(buf, off) & 0xff);
    off++;
    out[1] = MathUtil.readShort(buf, off);
    off += 2;
    out[2] = MathUtil.readShort(buf, off);
    off += 2;
    out[3] = MathUtil.readShort(buf, off);
    off += 2;
    out[4] = (short) (MathUtil.readByte(buf, off) & 0xff);
    off++;
    return off;
  }

  public static Actor createAnimatedSprite(int type, int x, int y, int speed, int velX, int velY, int variant, int moveX, int moveY, int angle, int targetX, int targetY) {
    // Record layout: type, -1, whole-unit x and y, velocity, speed, variant + 1, angle, and the
    // target point. A target of -1 stays -1 after >> 8, because the shift keeps the sign.
    short[] data = {
      (short) type, -1, (short) (x >> 8), (short) (y >> 8), (short) (velX >> 8), (short) (velY >> 8), (short) speed,
      (short) (variant + 1), (short) angle, (short) (targetX >> 8), (short) (targetY >> 8)
    };
    if (type == 15) {
      // Type 15 moves at a quarter of the given velocity.
      data[4] = (short) (velX >> 8 >> 2);
      data[5] = (short) (velY >> 8 >> 2);
    }
    Actor ent = Actor.spawn(2, data);
    // Actor.spawn may return null, and then null is returned without any setup.
    if (ent != null) {
      // moveX and moveY are stored twice, in stats 8/9 and 10/11. stats[12] keeps posY minus
      // moveY.
      ent.stats[8] = moveX;
      ent.stats[9] = moveY;
      ent.stats[10] = moveX;
      ent.stats[11] = moveY;
      ent.stats[12] = ent.posY - moveY;
      ent.stats[18] = 13;
      ent.updateBounds(true);

      // Every actor gets an effect from spritePool[10], but types 0 and 3 then drop it.
      ent.effect = new SoundManager(spritePool[10], ent.height, ent.screenY);
      if (type == 0 || type == 3) {
        ent.effect = null;
      } else if (type == 1) {
        // pick the animation facing the closest 45-degree direction
        int dir = (MathUtil.toDegrees(angle) + 23) / 45;
        // For angle 100, the index is (100 + 23) / 45 = 2.
        ent.effect.switchTrack(Tables.directionFrames[dir], -1);
      } else if (type == 2) {
        ent.effect.switchTrack(4, 1);
      } else if (type == 21) {
        ent.effect.switchTrack(7, -1);
      } else if (type == 22 || type == 23) {
        ent.effect.switchTrack(8, -1);

        if (type == 23) {
          // Type 23 also gets a second animator, from spritePool[28].
          ent.animator = new SoundManager(spritePool[28], ent.height, ent.screenY);
          ent.animator.switchTrack(0, -1);
        }
      } else if (type == 24) {
        ent.effect.switchTrack(12, -1);
      } else if (type == 30) {
        ent.effect.switchTrack(19, -1);
      } else if (type == 34) {
        ent.effect.switchTrack(5, -1);
      }

    }
    return ent;
  }

  public static Actor spawnActor(int actorType, int angle, int x, int y, int variant, int moveX, int moveY, boolean shake, int extraSpeedX) {
    // The distance from the spawn point is 16 when isCloseSpawn is true, 8 for type 30, and 28
    // otherwise. The cosine and sine offsets become the actor's velocity.
    playSequenceFor(actorType);
    int distance;
    if (pauseState()) {
      distance = 16;
    } else if (actorType == 30) {
      distance = 8;
    } else {
      distance = 28;
    }

    int offX = MathUtil.cos(angle) * distance;
    int offY = distance * MathUtil.sin(angle);

    setSpawnFlag(false);

    offX += extraSpeedX;

    // chanceValue becomes the actor's speed, in record slot 6. The ranges below only replace this
    // default.
    int chanceValue = MathUtil.randomRange(10240, 12800);
    int playerRollValue = MathUtil.randomRange(0, 100);

    int targetY;
    int targetX;

    if (actorType == 0 || actorType == 1 || actorType == 2 || actorType == 3 || actorType == 8 || actorType == 34) {
      // When the player's grab target is in phase 5120, rolls below 70 pick the slower range 5120
      // to 10240.
      if (player.grabTarget != null && player.grabTarget.phase == 5120) {
        if (playerRollValue < 70) {
          chanceValue = MathUtil.randomRange(5120, 10240);
        } else {
          chanceValue = MathUtil.randomRange(10240, 12800);
        }
      }

      // Only types that pass isMenuKey2 aim at anchorSprite. The others pass -1 for no target.
      if (isMenuKey2(actorType)) {
        targetX = anchorSprite.posX;
        targetY = anchorSprite.posY;
      } else {
        targetY = -1;
        targetX = -1;
      }

    } else if (actorType == 22 || actorType == 23) {
      // Types 22 and 23 aim 40 units to the left or right of the player's center, on the side
      // their horizontal offset points to.
      targetX = MathUtil.toFixed(offX < 0 ? -40 : 40) + player.getCenterX(1);
      targetY = player.getCenterY(1);
    } else if ((actorType == 7 || actorType == 11 || actorType == 15 || actorType == 14 || actorType == 19 || actorType == 21) && player.phase == 5120) {
      // While the player is in phase 5120, rolls below 90 pick the slower range 7680 to 10240.
      if (playerRollValue < 90) {
        chanceValue = MathUtil.randomRange(7680, 10240);
      } else {
        chanceValue = MathUtil.randomRange(10240, 12800);
      }
      targetY = -1;
      targetX = -1;
    } else {
      targetY = -1;
      targetX = -1;
    }

    if (shake) {
      setEffectTimers(2, 2, 5);
    }

    return createAnimatedSprite(actorType, x, y, chanceValue, offX, offY, variant, moveX, moveY, angle, targetX, targetY);
  }

	/**
	 * Builds a type-108 record. Slots 4 and 5 start as 20 and 12, slots 8 and 9 as 80, and slot 10
	 * holds the value.
	 */
	public static Actor createPanelSprite(int x, int y, int value, boolean flipped) {
    playSound(0x1C);

    short[] spawnData = new short[12];
    spawnData[0] = 108;
    spawnData[1] = -1;
    spawnData[2] = (short) MathUtil.fromFixed(x);
    spawnData[3] = (short) MathUtil.fromFixed(y);
    spawnData[4] = 20;
    spawnData[5] = 12;
    spawnData[8] = 80;
    spawnData[9] = 80;
    spawnData[10] = (short) value;
    spawnData[11] = 20;

    // Flipping sets the low bit of slot 5 and negates slot 11, so 20 becomes -20.
    if (flipped) {
      spawnData[5] |= 1;
      spawnData[11] = (short) -spawnData[11];
    }

    Actor panel = Actor.spawn(108, spawnData);
    // The spawned panel's whole-unit position is copied into stats 0 and 1.
    panel.stats[0] = (short) (panel.posX >> 8);
    panel.stats[1] = (short) (panel.posY >> 8);
    return panel;
  }

  public static SpriteSheet loadSpritePool(int spriteId, int slotMask, int markMode, int animIdx, boolean activateTracks, boolean lockAnim, boolean markSpawn) {
    // Shared sprites never build tracks or release their data.
    if (isSharedSprite((byte) spriteId)) {
      lockAnim = activateTracks = false;
    }

    SpriteSheet pool = new SpriteSheet();
    pool.loadData(MathUtil.loadChunk(spriteId), 0);

    if (markSpawn) pool.setSpawnMark(true);

    byte spawnIdx = -1;
    // The loop stops once no higher bits are left in slotMask. A mask of 5 (binary 101) handles
    // slots 0 and 2 and ends at i = 3.
    for (int i = 0; slotMask >> i != 0 && i < pool.paletteCount; i++) {
      if (((slotMask >> i) & 1) != 0) {
        // Mark modes: 1 tints, 2 clears, 3 shades, 4 recolors using animIdx, and 0 leaves the slot
        // alone.
        if (markMode != 0) {
          if (markMode == 1) {
            pool.setAlpha(i, animIdx);
          } else if (markMode == 2) {
            pool.clearSlot(i);
          } else if (markMode == 3) {
            pool.setBlendMode(i, animIdx);
          } else if (markMode == 4) {
            recolorSlot(pool, i, 0, animIdx);
          }
        }
        if (activateTracks) pool.cacheFrames(i, 0, -1, -1);
      }
    }
    // The raw data is released only after every selected slot has been built.
    if (activateTracks && lockAnim) pool.releaseData();
    if (pool != null) {
      spawnIdx = cacheIndexOf((byte) spriteId);
      if (spawnIdx != -1) {
        byte poolSize;
        // Finds which table segment the pool index falls in and reads the pool size from column 1.
        // For index 4, with two dataPairs rows, that is dropTable row 2, size 5.
        if (spawnIdx < commonCache.length) {
          poolSize = commonCache[spawnIdx][1];
        } else if (spawnIdx < commonCache.length + dataPairs.length) {
          poolSize = dataPairs[spawnIdx - commonCache.length][1];
        } else if (spawnIdx < commonCache.length + dataPairs.length + dropTable.length) {
          poolSize = dropTable[spawnIdx - (commonCache.length + dataPairs.length)][1];
        } else {
          poolSize = extraTable[spawnIdx - (commonCache.length + dataPairs.length + dropTable.length)][1];
        }
        SpriteSheet.initPool(spawnIdx, poolSize);
        pool.setPoolIndex(spawnIdx);
        MathUtil.log(
          new StringBuffer().
            append(".................... set bool sprite: ").
            append(spawnIdx).
            append(". poolSize: ").
            append(poolSize).
            toString());
      }
    }
    return pool;
  }

  public static SpriteSheet loadSpriteSimple(int spriteId, int slotMask, boolean activateTracks, boolean lockAnim) {
    return loadSpritePool(spriteId, slotMask, 0, 0, activateTracks, lockAnim, false);
  }

  public static void spawnBullet(int x, int type, int y, int vx, int vy) {
    // at most five bullets of type 0 are spawned
    if (canSpawn && (type != 0 || bulletCount < 5)) {
      // This reads cameraOffsets[2] and [3], so loadLevelAssets must have allocated cameraOffsets
      // first.
      Actor b = Actor.spawn(16, new short[] {
        16, -1, (short)cameraOffsets[2], (short)cameraOffsets[3],
        (short)(x), (short)(y), (short)(vx)
      });
      if (b != null) {
        // The bullet type goes into state, and vy goes into layer.
        b.state = type;
        b.layer = vy;
        if (type == 0) {
          ++bulletCount;
        }
      }
    }
  }

  public static void startTransition(int frames, int a, int b, int left, int top, int right, int bottom) {
    // A negative frame count does nothing, and 0 uses the default of 20 frames.
    if (frames >= 0) {
      if (frames == 0) {
        fadeFrames = 20;
      } else {
        fadeFrames = frames;
      }
      MathUtil.setDrawMode(0);
      MathUtil.setFadeBounds(left, top, right, bottom);
      MathUtil.startFade(a, b, 1);
      transitionFrame = 0;
      isTransitioning = true;
    }
  }

  static void drawLayer(int a, int poolId, int idx, int x, int y, boolean mirror) {
    drawTextWithStats(getText(a), poolId, animData[poolId][idx], x, y, -1, mirror);
  }

  public static void triggerEvent(int x, int y, int rectH, boolean spawnActors, boolean shake, boolean sustained, int newEventId) {
    // Stores the id that processEvent reads, then always runs it with lockInput set.
    eventId = newEventId;
    processEvent(x, y, rectH, spawnActors, shake, sustained, true);
  }

  public static void processEvent(int x, int y, int rectH, boolean spawnActors, boolean shake, boolean sustained, boolean lockInput) {
    playSound(0x1C);
    // A sustained event creates a kind-2 pickup, plus a kind-3 pickup with id 0 when input is
    // locked. It never uses eventId.
    if (sustained) {
      createPickup(x, y, 2, 0);
    }

    if (sustained) {
      if (lockInput) {
        createPickup(x, y, 3, 0);
      }
    } else {
      Actor evtObj;
      // A negative eventId creates no pickup. Ids 38, 41 and 56 get extra setup after a kind-3
      // pickup is created.
      if (eventId < 0) {
        evtObj = null;
      } else if (eventId == 38) {
        evtObj = createPickup(x, y, 3, eventId);
        evtObj.layer = 10;
      } else if (eventId == 41) {
        evtObj = createPickup(x, y, 3, eventId);
        evtObj.layer = player.layer;
      } else if (eventId == 56) {
        evtObj = createPickup(x, y, 3, eventId);
        backgroundAlpha = 0;
        evtObj.flags |= 0x10000;
        setEffectTimers(10, 10, 65535);
      } else {
        evtObj = createPickup(x, y, 3, eventId);
      }

      // pendingBonus goes to the first pickup created and is then cleared, so it is used only
      // once.
      if (evtObj != null && pendingBonus > 0) {
        evtObj.stats[3] = pendingBonus;
        pendingBonus = 0;
      }
    }

    showViewport(rectH);
    // A negative rectH with spawnActors set, and no bonus flag, also resets lastActor and opens
    // the full viewport.
    if (!hasBonusFlag() && spawnActors && rectH < 0) {
      lastActor = -1;
      setFullViewport();
    }

    if (shake) {
      setEffectTimers(2, 4, 16);
      setSceneTimer(300);
    }
  }

  /**
   * The first argument goes into selectedIndexB and the second into selectedIndexA.
   */
  public static void setTargetIndex(int indexB, int indexA, boolean set) {
    selectedIndexA = indexA;
    selectedIndexB = indexB;
    hasTarget = set;
  }

  static void drawMenuItem(int a, int poolId, short[] row, int x, int y) {
    drawTextWithStats(getText(a), poolId, row, x, y, -1, false);
  }

  public static void removeFromList(int item, boolean remove) {
    boolean shifting = false;
    for (int i = 0; i < listSize; i++) {
      if (itemBuffer[i] == item) {
        // the high bit marks the entry as taken
        itemBuffer[i] |= 0x80000000;
        if (remove) {
          shifting = true;
        }
      }
      // From the match onward, each entry is replaced by the next one, which overwrites the tagged
      // entry. Removing 9 from [7, 9, 4] gives [7, 4] and listSize 2.
      if (shifting) {
        itemBuffer[i] = itemBuffer[i + 1];
      }
    }
    if (shifting) {
      listSize--;
      // A cursor past the new end goes back to 0. A cursor below the visible window scrolls so it
      // sits on the last row: cursor 7 with 5 rows gives offset 3.
      if (itemCursor > listSize) {
        itemCursor = 0;
      }
      if (itemCursor > visibleRows - 1) {
        listOffset = itemCursor - (visibleRows - 1);
      }
    }
  }

  public static void setItemList(int cursor, int[] items, int offset) {
    // itemList keeps a reference to the caller's array, while itemBuffer gets a copy. The array
    // must have at most 20 entries.
    itemList = items;
    listSize = itemList.length;
    for (int i = 0; i < listSize; i++) {
      itemBuffer[i] = itemList[i];
    }
    setVisibleRows(cursor, offset);
  }

  static void drawFrame(int b, short[] row, int x, int y) {
    // row[0] is the opcode. 201 draws an entity, 202 a frame, and 205 text, while 206 and 208
    // finish the command. Other opcodes are ignored.
    switch (row[0]) {
    case 201:
      drawEntity(b, row, x, y);
      return;
    case 202:
      drawFrameCommand(b, row, x, y);
      return;
    case 205:
      drawLayerSprite(b, row, x, y);
      return;
    case 206: case 208:
      drawItemRing(0, 0);
      return;
    default:
      return;
    }
  }

  public static void drawHud(Graphics g) {
    // The HUD state comes from the slot type plus 17. A boss state forces 32, and a boss stage in
    // weather level 2 forces 30, which wins because it is checked last.
    int phaseSubtype = player.getSlotType() + 18 - 1;
    int rt = player.resolveState(phaseSubtype);

    if (player.pendingState == 31) {
      player.pendingState = -1;
    }
    if (isBossState()) {
      rt = 32;
    }
    if (isBossStage && weatherLevel == 2) {
      rt = 30;
    }

    int dt = hudRenderer.getInputMode();
    // Action buttons are drawn only in input modes 3, 4 and 6.
    if (dt == 4 || dt == 6 || dt == 3) {
      if (!player.isBlockedByMount2()) {
        if (rt >= 18 || player.mode != 0)
          spritePool[43].paintFrame(g, 13, 800, 480, 0);
      }
      if (rt >= 18) {
        // While cooling down, frame 24 replaces the action button. The ammo frame, 0 plus the slot
        // amount, is shown only for states below 24.
        if (!player.isCoolingDown()) {
          if (!player.isBlockedByMount2()) {
            hudRenderer.drawButton(g, 5);
            if (isMenuKey(rt)) {
              animationSet.switchTrack(0, -1);
              animationSet.draw();
            }
            spritePool[43].paintFrame(g, rt, 800, 480, 0);
          }
          if (rt < 24) {
            if (!hasBonusFlag() && !hasTimerFlag() && !player.isBlockedByMount2())
              spritePool[43].paintFrame(g, 0 + player.getSlotAmount(), 800, 480, 0);
          }
        } else {
          spritePool[43].paintFrame(g, 24, 800, 480, 0);
        }
      }
      if (player.mode != 0 && !player.isBusy() &&
        (player.partner == null || player.partner.type == 38 || player.nearestPeer != null)) {
        hudRenderer.drawButton(g, 0);
      }
    }

    if (MenuTouchController.dragging) {
      spritePool[43].paintFrame(g, 35, 120, 360, 0);

      int num = hudRenderer.getHeldSlot();
      if (num != -1) {
        // The frame index is num minus 12, so held slot 49 shows frame 37.
        spritePool[43].paintFrame(g, (37 + num) - 49, 120, 360, 0);
      } else {
        spritePool[43].paintFrame(g, 36, 120, 360, 0);
      }
    }

    if (player.needsRefill()) {
      if (!isBossState() && !player.isJumpState() && !player.isBlockedByMount2()) {
        hudRenderer.drawButton(g, 11);
      }
    }

  }

	private static void drawScreenEffect(Graphics g, int color) {
    rainTick++;

    // Every rainPeriod frames, where the period is a random stepTable entry, rainFlip toggles.
    // While it is set, the number of active flakes grows by one per frame up to 120, and otherwise
    // it shrinks to 0.
    if (rainTick >= rainPeriod) {
      rainTick = 0;
      rainPeriod = stepTable[MathUtil.randomRange(0, 3)];
      rainFlip = !rainFlip;
    }

    if (!particlesReady) {
      // The first call scatters 120 flakes over an 800x480 area starting at the camera position.
      for (int i = 0; i < 120; ++i) {
        particleX[i] = MathUtil.nextRandom() % 100 * 800 / 100 + cameraX;
        particleY[i] = MathUtil.nextRandom() % 100 * 480 / 100 + cameraY;
        particleSpeed[i] = (MathUtil.nextRandom() % 5) - 5;
        particleKind[i] = (byte) (MathUtil.nextRandom() % 2);
      }
      particlesReady = true;
    }

    if (rainFlip) {
      rainCount++;
      if (rainCount >= 120) {
        rainCount = 120;
      }
    } else {
      rainCount--;
      if (rainCount <= 0) {
        rainCount = 0;
      }
    }

    g.setColor(color);
    // Apply sway/wind to snow movement
    if (windTimer > 1) {
      windTimer--;
    } else if (windSpeed != 0) {
      windSpeed -= windSpeed > 0 ? 1 : -1;
      windTimer = 3;
      if (windSpeed == 0) {
        windTimer = MathUtil.nextRandom() % 30 + 80;
      }
    } else {
      windTimer = MathUtil.nextRandom() % 30 + 80;
      windSpeed = MathUtil.randomRange(-3, 3);
    }

    for (int i = 0; i < rainCount; ++i) {
      particleX[i] += particleSpeed[i] + windSpeed;
      particleY[i]++;
      // Kind 0 falls two pixels per frame and is drawn as a 1x1 rectangle one pixel lower. Other
      // kinds fall one pixel and are drawn as a single point.
      if (particleKind[i] == 0) {
        particleY[i]++;
      }

      // Wrap snow
      particleX[i] = (particleX[i] + 800 - cameraX) % 800 + cameraX;
      particleY[i] = (particleY[i] + 480 - cameraY) % 480 + cameraY;
      if (particleKind[i] != 0) {
        MathUtil.drawLine(g, particleX[i] - cameraX, particleY[i] - cameraY, particleX[i] - cameraX, particleY[i] - cameraY);
      } else {
        MathUtil.fillRect(g, particleX[i] - cameraX, particleY[i] - cameraY + 1, 1, 1);
      }
    }
  }

  private static boolean rainFlip;

  private static int rainPeriod;
    /**
     * The three particle arrays need at least 100 entries, because the seeding loop fills 100 and
     * rainCount is capped at 100.
     */

  /**
   * drawSnowfall indexes up to 119, so the particle arrays need at least 120 entries.
   */
  private static int[] particleX = trailX;

  private static int rainTick;
  private static int[] particleY = trailY;

  private static int rainCount;
    /**
     * Holds each drop's colour, taken from particleColors, not a speed.
     */

  private static int[] particleSpeed = trailTime;

  private static byte[] particleKind = trailType;

  /**
   * drawSnowfall and drawStreaks share this flag and the arrays, so whichever runs first seeds the
   * data that both then use.
   */
  private static boolean particlesReady;
    /**
     * Rain phase lengths in frames; updateParticles picks one at random whenever a phase ends.
     */
  private static final int[] stepTable = timeLimits;

  /**
   * Update and draw cross-shaped particles scrolling vertically.
   */
  private static void fillOverlay(Graphics g, int color, int cnt2) {
    rainTick++;

    rainFlip = true;

    if (!particlesReady) {
      for (int i = 0; i < 50; ++i) {
        particleX[i] = MathUtil.nextRandom() % 800;
        particleY[i] = MathUtil.nextRandom() % 480;
        particleSpeed[i] = (MathUtil.randomRange(5, 15));
        particleKind[i] = 0;
      }
      particlesReady = true;
    }

    g.setColor(color);

    for (int i = 0; i < 50 ; ++i) {
      // Each call moves every cross up by cnt2 (down if cnt2 is negative) and wraps it into the
      // range 0 to 480.
      particleY[i] -= cnt2;

      // Wrap vertically
      if (particleY[i] < 0) {
        particleY[i] += 480;
      } else if (particleY[i] > 480) {
        particleY[i] -= 480;
      }

      // Here particleKind is a pulse counter that runs from 0 up to the particle's 5-to-15 limit
      // and then restarts. The arm half-length is the counter divided by 5, so a count of 12 draws
      // arms 2 pixels long.
      particleKind[i]++;

      if (particleKind[i] > particleSpeed[i]) {
        particleKind[i] = 0;
      }
      int w = particleKind[i] / 5;

      MathUtil.drawLine(g, particleX[i] - w, particleY[i], particleX[i] + w, particleY[i]);
      MathUtil.drawLine(g, particleX[i], particleY[i] - w, particleX[i], particleY[i] + w);
    }
  }
    /**
     * Layout records indexed [slot][item]; drawTextWithStats reads 2 and 3 as offsets, 5 and 6 as
     * size, 7 as style, 8 as palette, 9 and 10 as alignment, and 12 to 14 as motion parameters.
     */
    // animation data
    /**
     * Indexed by stage, then row, then field. Rows 0 and 1 lead, and header and companion rows
     * follow in pairs.
     */
    /**
     * Indexed as [tileset][cmdId]; an entry may be null, which renderCell skips and
     * renderCellUnchecked does not.
     */

  /**
   * Indexed as [poolId][row]. spawnFromTable passes the selected row to drawTextWithStats.
   */
  static short[][][] animData;

  static int[] patternTable;

/*
 * Provides static drawing, text, level-loading and collision helpers that all work through shared
 * static state: a camera offset, a bounded sprite list, palette-carrying SpriteSheet layers and
 * font layers, and per-item layout records in animData and frameData. Drawing helpers read those
 * records and pass them on to drawFrame, spawnWithData or a font layer's draw calls. loadTextTable
 * fills menuHelp from a 
 * picks out the player, door and camera actors, and restartGame chains resets before that reload.
 * The geometry predicates at the end test points, segments and boxes against one another.
 */

// Part of the GameEngine class: drawing helpers, text table loading, menu rows,
// sprite insertion, script loading and collision tests. Its other members are declared elsewhere.
    public static SoundManager renderTargetA;
    public static SoundManager renderTargetB;
    /**
     * Transition time, added to or taken from by MathUtil.frameTime and clamped to 0..600 by
     * updateTransition.
     */
    public static long startTime2;
    public static boolean hasSave;
    public static int frameCounter2;
    private static int loadStep;
    public static int cursorIndex;
    static int keysPrev;
    public static boolean hasGhostFlag;
    public static int difficulty;
    public static SpriteSheet[] tileLayers;
    static int blurRadiusCache;
    static int[][] layerBackup;
    static SpriteSheet currentLayer;
    public static ScriptRunner currentScreen;
    static int levelBonus;
    static PlayerCharacter player;
    static Actor doorEntity;
    static Actor cameraObject;

    /**
     * Rows of {sprite id, pool size}. Pool indices run through commonCache, then dataPairs, then
     * dropTable, then extraTable, one after another. lookupSpriteIndex and loadSpritePool both
     * rely on that order.
     */
    /**
     * Only the lengths of commonCache, dataPairs and dropTable are used here: unloadTiles adds
     * them to a row index to form a pool id.
     */
    static byte[][] dataPairs = {{1, 30}, {2, 30}};

    /**
     * With commonCache empty and dataPairs two rows long, dropTable row 0 maps to pool index 2.
     * For example, sprite 16 in row 8 maps to index 10.
     */
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
   /**
    * Rows 0 and 1 are passed to remapSpriteModules on spritePool[20] in load step 59; the empty
    * rows are never read in this class.
    */
    /**
     * One row per level value, read by applyStageSprites; row 5 gets extra palette-0
     * recoloring for modules 43 and 44.
     */
    static short[][] attackSlotData = {{0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50},
            {0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50}, new short[0], new short[0], new short[0], {43, 44},
            new short[0], new short[0], new short[0], new short[0]};
    /**
     * Stays -1 until a language is chosen; saveLanguage stores this value as a 4-byte int.
     */
    public static int currentLanguage = -1;
    static int tick = 0;
    /**
     * Passed to layoutRect in drawSelectMenu, which reads index 3 of the returned array.
     */
   /**
    * Scratch buffer that getFrameRect fills; drawHealthMeter overwrites it on every call, so its
    * contents never last between calls.
    */
    static int[] sizeBuf = new int[4];
    public static boolean gameOver2 = false;
    public static String playerName = "";
    /**
     * Filled by loadTextTable; an entry can stay null if decoding stopped early.
     */
    public static String[] menuHelp = null;
    /**
     * Lookup from a cursor index to an item index, used by setScrollWindow.
     */
    public static int[] charWidths = new int[11];
    public static final int fontHeight = MathUtil.scale(8);
    public static boolean showHud = false;
    public static boolean gameOver3;
    public static int spriteCount;
    /**
     * Filled by addSprite, which stops adding once 100 entries are stored.
     */
    public static Actor[] spriteList = new Actor[100];
    /**
     * Lookup table where entry i holds i divided by the blur span; blurRadiusCache records the
     * radius it was last built for.
     */
    static byte[] blurTable;
    public static boolean scrolling;
    public static int scrollSpeed;
    /**
     * Scratch pixel buffer reused by drawActorFrame; it is reset by copying rowSource over it in
     * 1024-int chunks, so rowSource must hold at least 1024 ints.
     */
    static int[] rowBuffer;
    static int[] rowSource;
    /**
     * Pixel rows from waterLevel up to waterLevel+5 in drawActorFrame get the darker shade
     * formula.
     */
    static int waterLevel;
    /**
     * Frame variants arranged in groups of k*count+col: groups 0–3 are bodies and groups 4–7 are
     * companion rows.
     */
    static short[][] frameData;
    /**
     * The row index whose foreground item updateTileRows and scrollRow skip.
     */
    static int activeSlot = -1;

    /**
     * The bar is 70 pixels wide and centred on x; the filled width is value*70/max, so value 30
     * with max 60 fills 35 pixels, and max must not be zero.
     */
    public static void drawMeter(Graphics g, int x, int y, int max, int value) {
        g.setColor(255);
        MathUtil.fillRect(g, x - 35, y, value * 70 / max, 10);
        g.setColor(16777215);
        MathUtil.drawRect(g, x - 35, y + 1, 70, 10);
    }

    /**
     * Draws one parallel line per color, each shifted one more pixel. When the horizontal extent
     * is larger the shift is vertical, otherwise horizontal; for example, two colors from (0,0) to
     * (10,2) give lines at y offsets 0 and 1.
     */
    public static void drawColorLine(Graphics g, int x1, int y1, int x2, int y2, int[] colors) {
        int steep = Math.abs(x2 - x1) > Math.abs(y2 - y1) ? 1 : 0;
        for (int c = 0; c < colors.length; c++) {
            g.setColor(colors[c]);
            // This loop runs once, so w is always 0.
            for (int w = 0; w < 1; w++) {
                if (steep != 0) {
                    MathUtil.drawLine(g, x1, y1 + w + c * 1, x2, y2 + w + c * 1);
                } else {
                    MathUtil.drawLine(g, x1 + w + c * 1, y1, x2 + w + c * 1, y2);
                }
            }
        }
    }

    /**
     * Draws the actor's current module with its pixels blended against a tint array. y*scale is
     * the starting tint index, scale is the tint row width and fade*scale is where the index wraps
     * back to 0. Rows are processed from the bottom up, and only frameH*pct/100 of them are
     * tinted; with frameH 40 and pct 50 that is 20 rows.
     */
    public static void drawActorFrame(Graphics g, Actor actor, int[] tint, int x, int y, int scale, int fade, int pct) {
        if (actor != null && actor.animator != null) {
            int frame = actor.animator.currentFrame().getAnimFrame(actor.getTileX(), actor.getClampedTileY());
            int frameW = actor.animator.currentFrame().getFrameWidth(frame);
            int frameH = actor.animator.currentFrame().getFrameHeight(frame);
            int offX = actor.animator.currentFrame().getOffsetX(actor.getTileX(), actor.getClampedTileY());
            int offY = actor.animator.currentFrame().getOffsetY(actor.getTileX(), actor.getClampedTileY());
            // Flag bit 1 mirrors horizontally and bit 2 vertically; each mirrors both the draw
            // offset and the module box position.
            if ((actor.animator.flags & 1) != 0) {
                offX = -offX;
            }
            int flipY = (actor.animator.flags & 2) != 0 ? -offY : offY;
            int boxX = actor.animator.currentFrame().getFrameOffsetX(frame);
            int boxY = actor.animator.currentFrame().getFrameOffsetY(frame);
            int bx = (actor.animator.flags & 1) != 0 ? -boxX - frameW : boxX;
            int by = (actor.animator.flags & 2) != 0 ? -boxY - frameH : boxY;
            // The buffer is reused when it is large enough and is cleared from rowSource;
            // otherwise it is reallocated at exactly frameW*frameH.
            if (rowBuffer != null && rowBuffer.length >= frameW * frameH) {
                int k;
                for (k = 0; k + 1024 < rowBuffer.length; k += 1024) {
                    System.arraycopy(rowSource, 0, rowBuffer, k, 1024);
                }
                System.arraycopy(rowSource, 0, rowBuffer, k, rowBuffer.length - k);
            } else {
                rowBuffer = new int[frameW * frameH];
            }
            // Module pixels are fetched into rowBuffer, flipped according to the animator flags,
            // and the result is copied back into rowBuffer.
            System.arraycopy(SpriteSheet.flipPixels(actor.animator.currentFrame().getModulePixels(frame, rowBuffer), frameW, frameH, actor.animator.flags), 0, rowBuffer, 0, rowBuffer.length);
            int ti = y * scale;
            int tiEnd = fade * scale;
            int lines = frameH * pct / 100;
            // Below full coverage, every pixel in the frame that matches the key value is first
            // made fully transparent, including rows the tint loop never reaches.
            if (pct < 100) {
                int p = 0;
                for (int r = 0; r < frameH; r++) {
                    for (int q = 0; q < frameW; q++) {
                        if ((rowBuffer[p] & 0xffffff) == 8323199) {
                            rowBuffer[p] &= 0;
                        }
                        p++;
                    }
                }
            }
            // Starts at the last pixel and walks backwards, so r counts rows up from the bottom of
            // the frame.
            int p = frameW * frameH - 1;
            for (int r = 0; r < lines; r++) {
                for (int q = 0; q < frameW; q++) {
                    if ((rowBuffer[p] & 0xffffff) == 8323199) {
                        rowBuffer[p] &= 0;
                    }
                    // Only pixels with a nonzero alpha byte are blended; transparent pixels keep
                    // their value.
                    if ((rowBuffer[p] & ~0xffffff) != 0) {
                        // Moves the pixel's red byte into the alpha position; the two row bands
                        // below replace this with an arithmetically shifted value.
                        int shade = (rowBuffer[p] & 0xff0000) << 8;
                        if (r >= y && r < y + 10) {
                            shade = -16777216 - ((rowBuffer[p] & 0xff0000) << 8) >> 1;
                        }
                        if (r >= waterLevel && r < waterLevel + 5) {
                            shade = -16777216 - ((rowBuffer[p] & 0xff0000) << 8) >> 1;
                        }
                        // Averages pixel and tint by halving each and masking with 0x7f7f7f so no
                        // channel carries into the next; for example 0x00FF00 and 0x0000FF give
                        // 0x007F7F.
                        rowBuffer[p] = shade | (rowBuffer[p] >> 1 & 0x7f7f7f) + (tint[ti] >> 1 & 0x7f7f7f);
                    }
                    p--;
                    ti++;
                    if (ti >= tiEnd) {
                        ti = 0;
                    }
                }
                // Advances ti to the same column in the next tint row, and wraps it to 0 if a full
                // row would not fit before tiEnd.
                ti = scale - frameW + ti;
                if (ti + frameW >= tiEnd) {
                    ti = 0;
                }
            }
            // Actor positions are 8-bit fixed point, so shifting by 8 gives pixels, and
            // subtracting the camera gives screen coordinates.
            g.drawRGB(rowBuffer, 0, frameW, (actor.posX >> 8) + offX + bx - cameraX, (actor.posY >> 8) + flipY + by - cameraY, frameW, frameH, true);
        }
    }

    /**
     * Appends at the end, so insertSprite shifts nothing; once spriteCount reaches 100, further
     * actors are ignored.
     */
    public static void triggerLinks(Actor actor) {
        if (spriteCount <= 99) {
            insertSprite(spriteList, actor, spriteCount, spriteCount);
            spriteCount++;
        }
    }

    /**
     * Copies every palette array into layerBackup before refreshPalettes runs, so the original
     * colors stay available afterwards.
     */
    static void setCurrentLayer(SpriteSheet layer) {
        currentLayer = layer;
        int layerCount = layer.paletteCount;
        layerBackup = new int[layer.paletteCount][];
        for (int i = 0; i < layerCount; i++) {
            int length = layer.palettes[i].length;
            layerBackup[i] = new int[layer.palettes[i].length];
            System.arraycopy(layer.palettes[i], 0, layerBackup[i], 0, length);
        }
        layer.unloadImages();
    }

    /**
     * Same as recolorRows without rebuilding the flipped caches.
     */
    public static void recolorLayer(SpriteSheet layer, int row, int color) {
        recolorRows(layer, row, color, false);
    }

    /**
     * Gives each pixel whose RGB equals from a new top byte taken from to, keeping its RGB; only
     * the low 8 bits of to survive the shift. Nothing happens when the layer has no palettes.
     */
    public static void recolorSlot(SpriteSheet layer, int row, int from, int to) {
        if (layer.palettes != null) {
            int[] pixels = layer.palettes[row];
            for (int p = 0; p < pixels.length; p++) {
                if ((pixels[p] & 0xffffff) == from) {
                    pixels[p] = to << 24 | pixels[p] & 0xffffff;
                }
            }
        }
    }

    /**
     * Rebuilds the color cache for every module in the row; with all set, it also builds the
     * flipped cache with -1 for the first two arguments.
     */
    public static void recolorRows(SpriteSheet layer, int row, int color, boolean all) {
        int count = layer.getModuleCount(row);
        for (int i = 0; i < count; i++) {
            int idx = layer.getFrameModule(row, i);
            layer.cacheFrames(color, idx, idx, -1);
            if (all) {
                layer.buildFlippedCache(-1, -1, color, idx, idx);
            }
        }
    }

    /**
     * Acts only when loadMode is 1, and recolors each module listed in table[level], so
     * level must be a valid row. The table is matched by identity: skillData rows 0 and 1
     * and attackSlotData row 5 are recolored with palette -1, and the listed modules are recolored
     * again with palette 0.
     */
    public static void remapSpriteModules(SpriteSheet layer, short[][] table, int color) {
        if (loadMode == 1) {
            for (int i = 0; i < table[level].length; i++) {
                if (table == stateFrames && (level == 0 || level == 1)) {
                    layer.selectPalette(-1);
                    recolorLayer(layer, table[level][i], color);
                    if (table[level][i] == 3 || table[level][i] == 21 || table[level][i] == 26) {
                        layer.selectPalette(0);
                        recolorLayer(layer, table[level][i], color);
                    }
                } else if (table == attackSlotData && level == 5) {
                    layer.selectPalette(-1);
                    recolorLayer(layer, table[level][i], color);
                    if (table[level][i] == 43 || table[level][i] == 44) {
                        layer.selectPalette(0);
                        recolorLayer(layer, table[level][i], color);
                    }
                } else {
                    recolorLayer(layer, table[level][i], color);
                }
            }
        }
    }

    public static void setCurrentText(String text) {
        playerName = text;
    }

    /**
     * Entry layout is an int count, then count cumulative end offsets, then the string bytes.
     * String i spans from the previous end to its own; for ends {5,12}, string 0 is bytes 0 to 4
     * and string 1 is bytes 5 to 11. count must be at least 1, because the byte total comes from
     * the last offset.
     */
    public static void loadTextTable(String path, int mode) {
        MathUtil.openPack(path);
        MathUtil.openEntry(mode);
        MathUtil.beginEntry();
        int count = MathUtil.readInt();
        MathUtil.log(new StringBuffer().append("textCount=").append(count).toString());
        menuHelp = new String[count];
        int[] ends = new int[count];
        for (int i = 0; i < count; i++) {
            ends[i] = MathUtil.readInt();
        }
        int total = ends[count - 1];
        byte[] buf = new byte[total];
        MathUtil.readBytes(buf, 0, total);
        // The package is closed before decoding, so the string building below works only from buf.
        MathUtil.closePack();
        int i = 0;
        // The first decoding exception ends the loop, leaving that entry and all later entries
        // null.
        while (i < count) {
            try {
                if (i == 0) {
                    menuHelp[i] = new String(buf, 0, ends[i], "UTF-8");
                } else {
                    menuHelp[i] = new String(buf, ends[i - 1], ends[i] - ends[i - 1], "UTF-8");
                }
                i++;
                continue;
            } catch (Exception ex) {
            }
            break;
        }
    }

    static void drawTextAt(String text, int font, int item, int x, int y) {
        // Uses the layout record animData[font][item], with the record's own palette (alpha -1)
        // and no wrapping.
        drawTextWithStats(text, font, animData[font][item], x, y, -1, false);
    }

    /**
     * Style 0 draws with font layer 6, any other style with layer 7. Alignment codes 0, 1 and 2
     * move the point to the start, middle or end of the w by h box and choose anchor flags 16, 2
     * or 32 vertically and 4, 1 or 8 horizontally. Any other code puts that coordinate at 0.
     */
    static void drawStyledText(String text, int x, int y, int w, int h, int vAlign, int hAlign, int style, int shadow, boolean wrap) {
        int layer;
        if (style == 0) {
            layer = 6;
        } else {
            layer = 7;
        }
        int flags;
        switch (vAlign) {
            case 0:
                flags = 16;
                break;
            case 1:
                y += h >> 1;
                flags = 2;
                break;
            case 2:
                y += h;
                flags = 32;
                break;
            default:
                y = 0;
                flags = 0;
                break;
        }
        switch (hAlign) {
            case 0:
                flags |= 4;
                break;
            case 1:
                x += w >> 1;
                flags |= 1;
                break;
            case 2:
                x += w;
                flags |= 8;
                break;
            default:
                x = 0;
                break;
        }
        // The layer's palette is saved and restored after drawing, so the shadow override lasts
        // only for this call.
        int savedWidth = fontLayers[layer].getPalette();
        if (shadow >= 0) {
            fontLayers[layer].setPalette(shadow);
        }
        // A null text draws an outline of the box in a fixed color instead of text.
        if (text == null) {
            MathUtil.setColor(16711680);
            MathUtil.drawRect(MathUtil.graphics, x, y + 1, w, h);
        } else if (wrap) {
            short[] ss = fontLayers[layer].wrapText(text, w, h);
            fontLayers[layer].drawWrapped(MathUtil.graphics, text, ss, x, y, 0, -1, flags);
        } else {
            fontLayers[layer].drawString(MathUtil.graphics, text, x, y, flags);
        }
        fontLayers[layer].setPalette(savedWidth);
    }

    /**
     * When difficulty is 0 or 2 or levelBonus is 0, the position is moved by an eased offset. Let
     * t8 = (400 - levelBonus - ss[12]) / 20. For t8 from 0 to 21 the x offset moves from -5% of
     * ss[13] towards 95%; for example t8 20 with ss[13] 100 gives 190*100/210 - 5 = 85. Negative
     * t8 shrinks the -5% offset, reaching 0 at -6; y uses ss[14] the same way.
     */
    static void drawTextWithStats(String text, int font, short[] ss, int x, int y, int alpha, boolean wrap) {
        short s2 = ss[12];
        short s3 = ss[13];
        short s4 = ss[14];
        if (difficulty == 0 || difficulty == 2 || levelBonus == 0) {
            int t5 = 400 - levelBonus - s2;
            int t6 = -(s3 * 5) / 100;
            int t7 = -(s4 * 5) / 100;
            int t8 = t5 * 50 / 1000;
            if (t8 >= 0) {
                int t9 = 0;
                int t10 = 0;
                // t10 ends as 210, the sum of 1 to 20, and t9 is the sum of the terms from t8 up,
                // so (t10 - t9)/t10 rises from 0 to 1 as t8 grows.
                for (int t11 = 1; t11 <= 20; t11++) {
                    t10 += t11;
                    if (t11 >= t8) {
                        t9 += t11;
                    }
                }
                x = (t10 - t9) * s3 / t10 + t6 + x;
                y = (t10 - t9) * s4 / t10 + t7 + y;
            } else {
                int t9 = 0;
                int t10 = 0;
                for (int t11 = 1; t11 <= 5; t11++) {
                    t10 += t11;
                    if (t11 >= -t8) {
                        t9 += t11;
                    }
                }
                x = t6 * t9 / t10 + x;
                y = t7 * t9 / t10 + y;
            }
        }
        short s5 = ss[9];
        // A negative alpha selects the record's own palette in ss[8]; otherwise alpha overrides
        // it.
        drawStyledText(text, ss[2] + x, ss[3] + y, ss[5], ss[6], ss[10], s5, ss[7], alpha < 0 ? (int) ss[8] : alpha, wrap);
    }

    /**
     * Without keepState, it counts the restart and loads saved data when any exists. Otherwise, it
     * clears the whole 1000-slot entity pool, re-runs the level records through loadScript and
     * resets phase 0. Edge limits and entity sorting happen only when loadScript found a player.
     */
    public static void restartGame(boolean keepState) {
        gameOver2 = true;
        resetFade();
        resetObjects();
        bossActive = false;
        setStageFlag(false);
        if (currentScreen != null) {
            currentScreen.finish();
        }
        currentScreen = null;
        applyHudEffect(levelIds[level]);
        if (!keepState) {
            counters[4]++;
        }
        if (!keepState && hasSaveData()) {
            loadLevel();
        } else {
            showHud = false;
            inputEnabled = true;
            resetFocus(false);
            for (int i = 0; i < 1000; i++) {
                Actor.entityPool[i] = null;
                Actor.entityCount = 0;
            }
            allocateSaveBuffer();
            loadScript(levelRecords);
            setPhase(0);
            if (player != null) {
                player.resetEdgeLimits();
                sortEntities(0);
            }
        }
    }

    /**
     * The scroll refresh runs only when scrolling is switched on.
     */
    public static void setScrolling(boolean on, int speed) {
        scrolling = on;
        scrollSpeed = speed;
        if (scrolling) {
            snapCameraToPlayer();
        }
    }

    /**
     * Each record is one unsigned count byte followed by that many little-endian 16-bit values,
     * and the first value is the spawn type. For example, bytes 02 05 00 10 01 give {5, 272}. Any
     * exception ends loading silently and keeps the actors spawned so far.
     */
    static void loadScript(byte[] data) {
        loadStep = 2;
        resetFade();
        rainFlip = true;
        rainTick = 0;
        int pos = 0;
        try {
            while (pos < data.length) {
                int n = data[pos] & 0xff;
                short[] ss = new short[n];
                pos = (short) (pos + 1);
                for (int k = 0; k < n; k++) {
                    ss[k] = (short) (data[pos] & 0xff | (data[pos + 1] & 0xff) << 8);
                    pos += 2;
                    pos = (short) pos;
                }
                Actor actor = Actor.spawn(ss[0], ss);
                // Type 0 becomes the player, type 37 the door, and type 22 with positive stats[2]
                // the camera object; a later match replaces an earlier one.
                if (actor.type == 0) {
                    player = (PlayerCharacter) actor;
                } else if (actor.type == 37) {
                    doorEntity = actor;
                } else if (actor.type == 22 && actor.stats[2] > 0) {
                    cameraObject = actor;
                }
                Actor.linkEntries();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The array needs at least four entries; only the first four are zeroed.
     */
    public static void clearStats(int[] stats) {
        stats[0] = 0;
        stats[2] = 0;
        stats[1] = 0;
        stats[3] = 0;
    }

    /**
     * For each row i, frameData[2i] is the background item and frameData[2i+1] the foreground
     * item. Palette overrides come from record 2i+1 of the slot: fields 10 and 15 for the active
     * row, 11 and 16 for rows whose flag has the top bit set, and only 14 otherwise. The items are
     * copied before field 8 is overwritten, so frameData itself never changes.
     */
    static void drawCompactList(int[] flags, int slot, int active, int count) {
        for (int i = 0; i < count; i++) {
            int even = i * 2;
            int odd = i * 2 + 1;
            if (frameData[even] != null) {
                int k = i * 2 + 1;
                short s1;
                short s2;
                if (active == i) {
                    s1 = animData[slot][k][10];
                    s2 = animData[slot][k][15];
                } else if ((flags[i] & 0x80000000) == Integer.MIN_VALUE) {
                    s1 = animData[slot][k][11];
                    s2 = animData[slot][k][16];
                } else {
                    s2 = animData[slot][k][14];
                    s1 = -1;
                }
                short[] ss = new short[frameData[even].length];
                for (int j = 0; j < frameData[even].length; j++) {
                    ss[j] = frameData[even][j];
                }
                if (s1 > -1) {
                    ss[8] = s1;
                }
                drawFrame(slot, ss, 0, 0);
                if (activeSlot != i) {
                    short[] ss1 = new short[frameData[odd].length];
                    for (int j = 0; j < frameData[odd].length; j++) {
                        ss1[j] = frameData[odd][j];
                    }
                    if (s2 > -1) {
                        ss1[8] = s2;
                    }
                    // Only the low 28 bits of the flag are passed on, and the foreground is
                    // skipped for activeSlot.
                    drawMenuItem(flags[i] & 0xfffffff, slot, ss1, 0, 0);
                }
            }
        }
    }

    /**
     * frameData is grouped in blocks of span entries: blocks 0 and 4 are normal rows, 1 and 5 the
     * active row, and 2 and 6 flagged rows. It draws min(span, step) rows starting at offset and
     * wrapping modulo span; for example, span 4, offset 3 and step 2 draw rows 3 and 0. Every row
     * gets the same shift, -(s1+s2)*offset.
     */
    static void updateListInput(int[] flags, int slot, int active, int count, int span, int offset, int step) {
        short s1 = animData[slot][active][9];
        short s2 = animData[slot][active][10];
        for (int i = 0; i < MathUtil.min(span, step); i++) {
            int idx = (offset + i) % span;
            int shift = -((s1 + s2) * offset);
            int even;
            int odd;
            if (count == idx) {
                even = span * 1 + idx;
                odd = span * 5 + idx;
            } else if ((flags[idx] & 0x80000000) == Integer.MIN_VALUE) {
                even = span * 2 + idx;
                odd = span * 6 + idx;
            } else {
                even = span * 0 + idx;
                odd = span * 4 + idx;
            }
            drawFrame(slot, frameData[even], 0, shift);
            if (activeSlot != idx) {
                drawMenuItem(flags[idx] & 0xfffffff, slot, frameData[odd], 0, shift);
            }
        }
    }

    /**
     * Box-blurs rows from to to of src horizontally, and writes each result column-major. Output
     * index starts at the row number and advances by (to - from) per column, so dst needs
     * width*(to - from) entries and receives the transpose. The 15616-byte table holds 61*256
     * entries, which limits span to 61, that is radius 30.
     */
    public static void blurRow(int[] src, int[] dst, int width, int from, int to, int radius) {
        if (blurTable == null) {
            blurTable = new byte[15616];
        }
        int last = width - 1;
        int span = radius * 2 + 1;
        if (blurRadiusCache != radius) {
            for (int i = 0; i < span * 256; i++) {
                blurTable[i] = (byte) (i / span);
            }
            blurRadiusCache = radius;
        }
        int base = from * width;
        for (int x = from; x < to; x++) {
            int out = x - from;
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            // The window sum for column 0 clamps out-of-range indices to the edge pixels.
            for (int k = -radius; k <= radius; k++) {
                int px = src[(k < 0 ? 0 : k > width - 1 ? width - 1 : k) + base];
                sumA += px >> 24 & 0xff;
                sumR += px >> 16 & 0xff;
                sumG += px >> 8 & 0xff;
                sumB += px & 0xff;
            }
            for (int k = 0; k < width; k++) {
                dst[out] = (blurTable[sumA] & 0xff) << 24 | (blurTable[sumR] & 0xff) << 16 | (blurTable[sumG] & 0xff) << 8 | blurTable[sumB] & 0xff;
                // Slides the window one column by adding the pixel entering on the right and
                // removing the one leaving on the left, both clamped to the row.
                int hi = k + radius + 1;
                if (hi > last) {
                    hi = last;
                }
                int lo = k - radius;
                if (lo < 0) {
                    lo = 0;
                }
                int addPx = src[hi + base];
                int subPx = src[lo + base];
                sumA += (addPx >> 24 & 0xff) - (subPx >> 24 & 0xff);
                // Channels are masked and subtracted before shifting, so the difference keeps its
                // sign through the arithmetic shift.
                sumR += (0xff0000 & addPx) - (0xff0000 & subPx) >> 16;
                sumG += (0xff00 & addPx) - (0xff00 & subPx) >> 8;
                sumB += (addPx & 0xff) - (subPx & 0xff);
                out += to - from;
            }
            base += width;
        }
    }

    /**
     * Shifts the entries from index up to last-1 one place up, then stores the actor at index.
     * last must be below list.length, and an out-of-range index changes nothing.
     */
    static void insertSprite(Actor[] list, Actor actor, int index, int last) {
        if (index >= 0 && index < list.length) {
            for (; last > index; last--) {
                list[last] = list[last - 1];
            }
            list[index] = actor;
        }
    }

    /**
     * Requires a non-null player; true for player states 63, 64, 66 and 67.
     */
    public static boolean isBossState() {
        return player.state == 63 || player.state == 64 || player.state == 66 || player.state == 67;
    }

    public static boolean isMenuKey(int key) {
        // Any key counts while bossActive is set.
        return key == 31 || key == 30 || key == 29 || key == 28 || bossActive;
    }

    /**
     * Both isBetween tests must pass, one for each axis.
     */
    public static boolean rangesOverlap(int a1, int a2, int b1, int b2, int c1, int c2) {
        return isBetween(a1, b1, c1) && isBetween(a2, b2, c2);
    }

    /**
     * Treats (x1,y1)-(x2,y2) as a segment. It rejects cheaply when both endpoints lie beyond the
     * same side of the rectangle, and otherwise defers to the exact segment test.
     */
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int rx, int ry, int rw, int rh) {
        return x1 < rx && x2 < rx ? false
                : y1 < ry && y2 < ry ? false
                : y1 > ry + rh && y2 > ry + rh ? false
                : x1 > rx + rw && x2 > rx + rw ? false : MathUtil.segmentIntersectsRect(x1, y1, x2, y2, rx, ry, rw, rh) != 0;
    }

    /**
     * The box is {left, top, right, bottom}.
     */
    public static boolean boxOverlaps(int x, int y, int[] box) {
        return isBetween(x, box[0], box[2]) && isBetween(y, box[1], box[3]);
    }

    /**
     * Only actor types 2 and 20 can hit. Type 2 uses a segment from stats[1] and stats[2] (scaled
     * by 256 to fixed point) to its position. Type 20 uses attackBox, and a zero third and fourth
     * entry mean no hit. The box is converted to width and height for rectsOverlap.
     */
    public static boolean boxHit(Actor actor, int[] box) {
        boolean hit;
        if (actor != null && box != null) {
            if (actor.type != 2 && actor.type != 20) {
                hit = false;
            } else {
                int ax;
                int ay;
                int aw;
                int ah;
                if (actor.type == 2) {
                    ax = actor.stats[1] << 8;
                    ay = actor.stats[2] << 8;
                    aw = actor.posX;
                    ah = actor.posY;
                } else {
                    ax = actor.attackBox[0];
                    ay = actor.attackBox[1];
                    aw = actor.attackBox[2];
                    ah = actor.attackBox[3];
                    if (aw == 0 && ah == 0) {
                        return false;
                    }
                }
                int bw = box[2] - box[0];
                int bh = box[3] - box[1];
                hit = rectsOverlap(ax, ay, aw, ah, box[0], box[1], bw, bh);
            }
        } else {
            hit = false;
        }
        return hit;
    }

    /**
     * Compares signed bytes, so a value outside -128 to 127, such as 200, is never found.
     */
    public static boolean containsByte(byte[] arr, int value) {
        boolean found;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }

/*
 * Runs the per-frame gameplay update from static state alone. updateFrame refreshes the player's
 * boxes, rebuilds the actor lists with updateSpriteList, runs every actor's action through
 * updateActors, and then steps two ring indices back. Camera work is split into stages that share
 * viewOffsetX/Y as the wanted view and cameraX/Y as the current one. updateCamera,
 * snapCameraToPlayer or updateCameraAnchor pick a target from the player, computeCameraBounds
 * clamps it, and updateCameraFollow moves the camera toward it according to cameraMode. Level
 * records are parsed per region by loadAnimData into animBuffer and then copied into animData,
 * which readBox and renderTileRows read.
 */
// Main gameplay state: owns the player, the actor lists and the camera, and runs the per-frame update.
    /**
     * Maps an index given to queueLevelAction to the action value that queueAction stores.
     */
    public static final int[] levelIds;
    /**
     * Has 44 slots, all cleared by buildClearedFlags. A slot is set to 1 when a level record maps
     * to it through typeMapA, typeIds, typeMapB or typeMapC.
     */
    private static int[] clearedFlags = entityTypeCounts;
    public static boolean skipUpdates;
    public static int prevViewX;
    public static int prevViewY;
    public static int menuCursor;
    /**
     * Used by updateCamera as a numerator over 3 when it computes the leaning scroll target.
     */
    public static int lagFactor;
    /**
     * cameraMode, shakeX and shakeY are private; updateFrame forces cameraMode to 0 for the free
     * camera and then restores it.
     */
    /**
     * Selects the branch in updateCameraFollow (modes 1, 3, 5, 7 and 8) and the anchor in
     * updateCameraAnchor (mode 5). In computeCameraBounds, modes 2 and 5 ignore the
     * cameraTargetSet overrides.
     */
    private static int cameraMode;
    /**
     * The wanted top-left view position in pixels. cameraX/cameraY are moved toward it each frame.
     */
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int cameraShiftX;
    static Actor focusSprite;
    static int viewMinX;
    static int viewMinY;
    static int viewMaxY;
    private static int shakeY;
    static int scrollDx;
    static int scrollDy;
    /**
     * Rectangle that updateFrame tests against the player's body box to set inputLocked.
     */
    public static int[] cameraBounds = new int[4];
    /**
     * Four optional limit overrides: min X, min Y, max X and max Y. A zero entry means the
     * matching cameraOffsets limit is used unchanged.
     */
    public static int[] cameraTargetSet = new int[4];
    public static boolean isPaused2;
    /**
     * findEntityById expects ids in ascending order with id -1 entries at the end, which
     * sortEntities produces and removeDeadEntities preserves.
     */
    /**
     * addEntity appends here and stops at 1500 entries, so extra actors are dropped without
     * notice.
     */
    /**
     * Only the first numEntities entries are scanned each frame.
     */
    public static Actor[] entities = new Actor[1500];
    public static int hudCount;
    /**
     * addHudItem stops at 599 entries.
     */
    public static Actor[] hudItems = new Actor[600];
    static boolean rewardPending;
    public static int objectCount;
   /**
    * Index of the next step processLoadStep runs; resetRound sets it back to 0.
    */
    public static int cacheKind;
    /**
     * Type 1 is the two-choice dialog whose selection toggles between 0 and 1 and which can accept
     * the shortcut key.
     */
    public static int dialogType;
    static boolean inputLocked;
   /**
    * Holds the last measured frames-per-second value, which drawDebugOverlay computes and
    * displays.
    */
    public static int pendingEventArg;
    public static int tileCount;
    /**
     * ringHead and waterLevel are indices kept in the range 0 to ringSize-1 by updateFrame.
     */
    static int ringSize;
    static int ringHead;
   /**
    * Screen shown by checkLoadingDone once loading ends; reset to -1 after it is used.
    */
    public static int screenId;
   /**
    * Number of load steps for the current loadMode, set by resetRound; the load ends when
    * cacheKind reaches it.
    */
    public static int selectedObject = 0;
    public static int levelNumber = 0;
    public static boolean isPaused = true;
    public static boolean isActive = false;
    static byte[] defaultTimes = {30, 21};
    public static boolean wasPressed = false;
    public static int cameraVelX;
    public static final int[] typeMapA = entityTypeSprites;
    /**
     * Indexed by actor.stats[0] in isMatchingType to get the type being compared.
     */
    public static final int[] typeIds = entitySpriteMap;
    public static final int[] typeMapB = itemSpriteMap;
    public static final int[] typeMapC = bonusSpriteIds;

    /**
     * Indexed by region, then by record. Each record holds its type in element 0, followed by
     * header and payload fields. animData holds copies of these records.
     */
    static short[][][] animBuffer;

    /**
     * Timers are reset before the new action is stored. Queuing again overwrites any action still
     * pending and restarts the 5-frame countdown.
     */
    public static void queueAction(int action) {
        stopChannel(0);
        scheduledId = action;
        scheduledActive = true;
        scheduledDelay = 5;
    }

    /**
     * Positions are shifted right by 8 before the offsets are applied. For example, posX 102400
     * gives 400, so the X argument is 100.
     */
    public static void centerOnPlayer() {
        setCamera((player.posX >> 8) - 300, (player.posY >> 8) - 360);
    }

    /**
     * The countdown is decremented before it is tested. The call that brings it from 1 to 0 fires
     * the action with arg and resets the pending fields to -1.
     */
    
    /**
     * With the wide offset, the player sits 500 pixels from the view's left edge instead of 300.
     * Vertically the player is always 360 pixels down.
     */
    public static void snapCameraToPlayer() {
        if (player.isFacingLeft()) {
            viewOffsetX = (player.posX >> 8) - 500;
            viewOffsetY = (player.posY >> 8) - 360;
        } else {
            viewOffsetX = (player.posX >> 8) - 300;
            viewOffsetY = (player.posY >> 8) - 360;
        }
    }

    public static void forcePlaySfx(int i) {
        SoundPlayer.playSound(i, 1);
    }

    /**
     * Builds the wanted view from the player's state and facing. Horizontally it starts from the
     * player minus 400 pixels. Vertically it keeps the previous target unless a state-specific
     * case replaces it.
     */
    private static void resetActors() {
        int tx = viewOffsetX;
        int ty = viewOffsetY;

        int newX = (player.posX >> 8) - 400;
        int scrollLeft = (player.posX >> 8) - 400;
        int scrollTarget = (player.posX >> 8) - 400;

        // newX, scrollLeft and scrollTarget are all equal here, so the lagFactor term is zero. tx
        // only moves to the player-centred value when that value lies further in the direction of
        // travel than the current target.
        if (player.velX < 0 && (player.flags & 1) != 0) {
            int lean = scrollTarget + (newX - scrollTarget) * lagFactor / 3;
            if (lean < tx) {
                tx = lean;
            }
        } else if (player.velX > 0 && (player.flags & 1) == 0) {
            int lean = scrollTarget + (scrollLeft - scrollTarget) * lagFactor / 3;
            if (lean > tx) {
                tx = lean;
            }
        }

        // The vertical target follows the player only while the player moves vertically or is in
        // state 34. Otherwise the previous viewOffsetY is kept.
        if (player.velY != 0 || player.state == 34) {
            ty = (player.posY >> 8) - 360;
        }

        // State 45 frames the player's origin point, 200 pixels below the view top instead of 360.
        if (player.state == 45) {
            newX = (player.originX >> 8) - 400;
            ty = (player.originY >> 8) - 200;
        } else if (player.state != 37 && player.state != 38) {
            if (player.state == 47 || player.state == 48) {
                newX = (player.posX >> 8) - 400;
                ty = (player.posY >> 8) - 200;
            } else if (player.state == 34) {
                // In state 34 the vertical target is held at or below origin minus 200. The
                // horizontal target then snaps to the player-centred value.
                int minY = (player.originY >> 8) - 200;
                if (ty < minY) {
                    ty = minY;
                }
                if ((player.flags & 1) != 0) {
                    tx = newX;
                } else if ((player.flags & 1) == 0) {
                    tx = scrollLeft;
                }
                newX = tx;
            } else if (player.isRiding()) {
                // 800 * 2 / 4 evaluates to 400, so a linked player centres the view on the
                // partner.
                newX = (player.partner.posX >> 8) - 800 * 2 / 4;
                ty = (player.partner.posY >> 8) - 360;
            } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
                if ((player.flags & 1) == 0) {
                    if ((player.flags & 1) == 0) {
                        newX = scrollLeft;
                    } else {
                        newX = tx;
                    }
                }
            } else {
                newX = tx;
            }
        } else if ((player.flags & 1) == 0) {
            if ((player.flags & 1) == 0) {
                newX = scrollLeft;
            } else {
                newX = tx;
            }
        }

        // Each previous value is recorded only when the target actually changes, so it holds the
        // last different position.
        if (viewOffsetX != newX) {
            prevViewX = viewOffsetX;
        }
        if (viewOffsetY != ty) {
            prevViewY = viewOffsetY;
        }
        viewOffsetX = newX;
        viewOffsetY = ty;
    }

    public static void playSound(int arg) {
        playSound(arg, 1);
    }

    /**
     * Mode 5 anchors the player at 400, 240 and other modes at 400, 432. A nonzero scrollDx
     * replaces the vertical anchor and a nonzero scrollDy replaces the horizontal one. For
     * example, posY >> 8 = 1000 in mode 0 gives viewOffsetY 568.
     */
    static void followPlayer() {
        int anchorY;
        int anchorX;
        if (cameraMode == 5) {
            anchorY = 240;
            anchorX = 400;
        } else {
            anchorY = 432;
            anchorX = 400;
        }
        if (scrollDx != 0) {
            anchorY = scrollDx;
        }
        if (scrollDy != 0) {
            anchorX = scrollDy;
        }
        viewOffsetX = (player.posX >> 8) - anchorX;
        viewOffsetY = (player.posY >> 8) - anchorY;
    }

    public static void stopChannel(int layerIndex) {
        SoundPlayer.stopChannel(layerIndex);
    }

    /**
     * Limits start from cameraOffsets, then nonzero cameraTargetSet entries replace them after
     * being clamped into the original range. Shift and shake are added after the clamp, so the
     * final view can leave the limits. For example, with limits 0..2000 and viewOffsetX -50, the
     * result is 0 plus cameraShiftX plus cooldownTimer.
     */
    private static void updateCameraOffsets() {
        viewMinX = cameraOffsets[7];
        viewMinY = cameraOffsets[9];
        spawnTimer = cameraOffsets[8];
        viewMaxY = cameraOffsets[10];
        if (cameraMode != 2 && cameraMode != 5) {
            if (cameraTargetSet[0] != 0) {
                viewMinX = clampValue(cameraTargetSet[0], cameraOffsets[7], cameraOffsets[8]);
            }
            if (cameraTargetSet[1] != 0) {
                viewMinY = clampValue(cameraTargetSet[1], cameraOffsets[9], cameraOffsets[10]);
            }
            if (cameraTargetSet[2] != 0) {
                spawnTimer = clampValue(cameraTargetSet[2], cameraOffsets[7], cameraOffsets[8]);
            }
            if (cameraTargetSet[3] != 0) {
                viewMaxY = clampValue(cameraTargetSet[3], cameraOffsets[9], cameraOffsets[10]);
            }
        }
        viewOffsetX = clampValue(viewOffsetX, viewMinX, spawnTimer) + cameraShiftX + cooldownTimer;
        viewOffsetY = clampValue(viewOffsetY, viewMinY, viewMaxY) + cameraShiftY + shakeY;
    }

    /**
     * levelTable indices are not range-checked here.
     */
    public static void queueLevelAction(int i) {
        queueAction(levelIds[i]);
    }

    /**
     * Indices not listed trigger nothing. Indices 1, 21 and 30 share action 19.
     */
    public static void playSequenceFor(int index) {
        switch (index) {
            case 0:
                playSound(18);
                break;
            case 1:
                playSound(19);
                break;
            case 2:
                playSound(20);
                break;
            case 3:
                playSound(21);
                break;
            case 21:
            case 30:
                playSound(19);
                break;
            case 22:
            case 23:
            case 24:
                playSound(30);
                break;
        }
    }

    public static boolean pauseState() {
        return isPaused2;
    }

    /**
     * cameraVelX and tileCount hold speeds scaled by 256, and only the whole-pixel part (>> 8) is
     * passed to stepToward.
     */
    private static void clampCamera() {
        if (cameraMode == 1) {
            int targetX = 26;
            // When the camera is within 266 pixels of the target and the player is not moving
            // horizontally, the top speed halves to 13.
            if (MathUtil.abs(cameraX - viewOffsetX) < 266 && player.velX == 0) {
                targetX = 26 >> 1;
            }
            int targetY;
            if (player.isRiding()) {
                targetY = 45;
                targetX = 60;
            } else if (player.state == 22) {
                targetY = 8;
                targetX = 60;
            } else if (player.state == 21) {
                // In state 21, a tileCount below 45 is raised to 22 before the vertical approach.
                if (tileCount < 45) {
                    tileCount = 45 >> 1;
                }

                targetY = 45;
            } else {
                targetY = 8;
            }
            int camdiffx = viewOffsetX - cameraX;
            int camdiffy = viewOffsetY - cameraY;
            // Targets are compared in 4-pixel cells. Outside the cell, speed starts at 1536 (6
            // pixels) at least and grows by 256 per frame toward targetX << 8. Inside the cell,
            // speed resets to half the target.
            if (cameraX >> 2 != viewOffsetX >> 2) {
                if (cameraVelX + 256 < targetX << 8) {
                    if (cameraVelX < 1536) {
                        cameraVelX = 1536;
                    }
                    cameraVelX += 256;
                } else if (cameraVelX - 256 > targetX << 8) {
                    cameraVelX -= 256;
                }
            } else {
                cameraVelX = (targetX << 8) / 2;
            }
            if (cameraY >> 1 != viewOffsetY >> 1) {
                // Vertical speed grows by 512 per frame until it reaches targetY << 8, and can
                // pass it by up to 511. It resets to half when the camera is within the same
                // 2-pixel cell.
                if (tileCount < targetY << 8) {
                    tileCount += 512;
                }
            } else {
                tileCount = (targetY << 8) / 2;
            }

            cameraX += stepToward(camdiffx, cameraVelX >> 8);
            cameraY += stepToward(camdiffy, tileCount >> 8);

        } else if (cameraMode == 5 || cameraMode == 3) {
            // Modes 3 and 5 approach the target with a fixed step of 60.
            int prevCamX = viewOffsetX - cameraX;
            int prevCamY = viewOffsetY - cameraY;
            cameraX += stepToward(prevCamX, 60);
            cameraY += stepToward(prevCamY, 60);
        } else if (cameraMode == 7) {
            // While a dialog runs, mode 7 eases toward the target. Otherwise it scrolls X by the
            // player's velocity, falling back to speedNormal. The scroll is divided by levelRank
            // when isActive is set, then shifted right by 8.
            if (currentScreen != null && currentScreen.isRunning()) {
                int camdiffx = viewOffsetX - cameraX;
                int camdiffy = viewOffsetY - cameraY;
                cameraX += stepToward(camdiffx, 60);
                cameraY += stepToward(camdiffy, 60);
            } else {
                int camdiffy = viewOffsetY - cameraY;
                int velX_ = player.speedNormal;
                if (player.state != 72 && player.state != 62 && player.speedReverse > MathUtil.abs(player.velX)) {
                    velX_ = player.velX;
                }
                cameraX += (isActive ? velX_ / levelRank : velX_) >> 8;
                cameraY += stepToward(camdiffy, 8);
            }
        } else if (cameraMode == 8) {
            // Mode 8 jumps straight to the horizontal target and eases only vertically.
            int camdiffx = viewOffsetX - cameraX;
            int camdiffy = viewOffsetY - cameraY;
            cameraX += camdiffx;
            cameraY += stepToward(camdiffy, 8);
        }

    }

    /**
     * Only records whose type field is 209 yield a box. The result reuses out when given,
     * otherwise a new array is allocated, and holds fields 2, 3, 5 and 6. Any other record type
     * returns null.
     */
    static int[] readBox(int[] out, int jRegionIdx, int spriteIdx) {
        if (animData[jRegionIdx][spriteIdx][0] == 209) {
            int offset = 0;
            int[] result = out == null ? new int[4] : out;
            result[0] = animData[jRegionIdx][spriteIdx][offset + 2];
            result[offset + 1] = animData[jRegionIdx][spriteIdx][3];
            result[offset + 2] = animData[jRegionIdx][spriteIdx][5];
            result[offset + 3] = animData[jRegionIdx][spriteIdx][6];
            return result;
        }
        return null;
    }

    /**
     * Uses entry fields 5 (type, mapped through SpriteTable), 6 (sprite id) and 2/3 (offsets).
     * Both branches return x, y, width and height.
     */
    public static int[] computeHitbox(short[] entry) {
        int jw = 0;
        int[] result = new int[4];
        short entryTypeId = entry[5];
        short spriteId = entry[6];

        short xRel = entry[2];
        short yRel = entry[3];

        SpriteSheet frameData = fontLayers[Tables.idList[entryTypeId]];
        // When the sprite has frames, fillBounds already yields a size, so only the position is
        // offset. Otherwise fillBoundsAt yields corners, which are turned into a size. For
        // example, corners 10,20,40,60 become 10,20,30,40.
        if (frameData.tileFlags(spriteId) > 0) {
            int[] tempRect = new int[4];
            frameData.getFrameModuleRect(spriteId, 0, tempRect, 0);
            result[jw + 0] = tempRect[0] + xRel;
            result[jw + 1] = tempRect[1] + yRel;
            result[jw + 2] = tempRect[2];
            result[jw + 3] = tempRect[3];
        } else {
            int[] tempRect = new int[4];
            frameData.getFrameRect(tempRect, spriteId, xRel, yRel, 0);
            result[jw + 0] = tempRect[jw + 0];
            result[jw + 1] = tempRect[jw + 1];
            result[jw + 2] = tempRect[jw + 2] - tempRect[jw + 0];
            result[jw + 3] = tempRect[jw + 3] - tempRect[jw + 1];
        }
        return result;
    }

    /**
     * Rectangles are left, top, right, bottom with inclusive edges, so boxes that only touch still
     * count. An all-zero rectangle is treated as empty and never intersects.
     */
    public static boolean boxesOverlap(int[] rectA, int[] rectB) {
        if (rectA[0] == 0 && rectA[2] == 0 && rectA[1] == 0 && rectA[3] == 0) {
            return false;
        }
        if (rectB[0] == 0 && rectB[2] == 0 && rectB[1] == 0 && rectB[3] == 0) {
            return false;
        }
        return rectA[0] <= rectB[2] && rectA[2] >= rectB[0] && rectA[1] <= rectB[3] && rectA[3] >= rectB[1];
    }

    /**
     * Builds a type-205 record, sized by header plus payload, from the given position and flags.
     * Fields 5, 6, 7 and 9 are copied from rec, followed by fixed defaults ending in -1.
     */
    static short[] buildSpawnRecord(int x, int y, int z, int flags, short[] rec) {
        int headSize = recordBaseLength();
        int bodySize = recordLength(205);
        short[] i = new short[headSize + bodySize];
        int idx = 0;

        i[idx++] = 205;
        i[idx++] = (short) x; // +1
        i[idx++] = (short) z; // +2
        i[idx++] = (short) flags; // +3
        i[idx++] = (short) bodySize; // +4
        i[idx++] = rec[5]; // +5
        i[idx++] = rec[6]; // +6
        i[idx++] = rec[7]; // +7
        i[idx++] = rec[9]; // +8
        i[idx++] = 1; // +9
        i[idx++] = 1; // +10
        i[idx++] = 0; // +11
        i[idx++] = 0; // +12
        i[idx++] = 0; // +13
        i[idx++] = 0; // +14
        i[idx++] = 0; // +15
        i[idx++] = 0; // +16
        i[idx++] = -1; // +17

        return i;
    }

    /**
     * levelRecords is a sequence of groups. Each group is a count byte followed by that many
     * 16-bit values, low byte first. For example, bytes 0x34, 0x12 give 0x1234.
     */
    private static void buildClearedFlags() {
        for (int i = 0; i < 44; i++) {
            clearedFlags[i] = 0;
        }
        short[] rec = new short[26];
        int p = 0;
        while (p < levelRecords.length) {
            int count = levelRecords[p++];
            for (int i = 0; i < count; i++) {
                rec[i] = (short) ((levelRecords[p++] & 0xFF) + (levelRecords[p++] << 8));
            }
            // Field 0 is the record type. Types 4, 19 and 33 also map a secondary field through
            // their own table. Negative table entries mean no flag.
            if (rec[0] < typeMapA.length && typeMapA[rec[0]] != -1) {
                clearedFlags[typeMapA[rec[0]]] = 1;
            }
            if (rec[0] == 4 && rec[4] < typeIds.length && typeIds[rec[4]] >= 0) {
                clearedFlags[typeIds[rec[4]]] = 1;
            }
            if (rec[0] == 19 && rec[4] < typeMapB.length && typeMapB[rec[4]] >= 0) {
                clearedFlags[typeMapB[rec[4]]] = 1;
            }
            if (rec[0] == 33 && rec[9] < typeMapC.length && typeMapC[rec[9]] >= 0) {
                clearedFlags[typeMapC[rec[9]]] = 1;
            }
        }
    }

    /**
     * First pass counts the records by stepping over header plus recordSizeFor bytes each. Second
     * pass allocates each buffer and lets the matching reader fill it and return the next
     * position.
     */
    static void loadAnimData(int jRegionIdx) {
        byte[] data = MathUtil.loadChunk(jRegionIdx);
        int count = 0;
        int offset = 0;

        while (offset < data.length) {
            count++;
            int type = MathUtil.readByte(data, offset) & 0xFF;
            offset += recordHeaderSize() + recordSizeFor(type);
        }

        animBuffer[jRegionIdx] = new short[count][];
        animData[jRegionIdx] = new short[count][];
        int pos = 0;
        for (int k = 0; k < count; k++) {
            int recType = MathUtil.readByte(data, pos) & 0xFF;
            int recHeader = recordBaseLength();
            int recPayload = recordLength(recType);
            animBuffer[jRegionIdx][k] = new short[recHeader + recPayload];

            switch (recType) {
                case 201:
                    pos = readTileEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 202:
                    pos = readPickupEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 203:
                    pos = readVehicleEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 204:
                    pos = readActorEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 205:
                    pos = readPatternEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 206:
                    pos = readTowerEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 207:
                    pos = readRouteEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 208:
                    pos = readPathEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
                case 209:
                    pos = readLinkEntry(data, pos, animBuffer[jRegionIdx][k]);
                    break;
            }
        }
        // The buffers are copied into animData only after every record of the region has been
        // read.
        buildAnimData(jRegionIdx);
    }

    /**
     * rewardPending becomes true only when a running dialog lacks toggleFlagA. It is then passed
     * to every runAction call this frame.
     */
    static void updateActors() {
        rewardPending = false;
        if (currentScreen != null) {
            if (currentScreen.isRunning()) {
                currentScreen.update();

                if (currentScreen.toggleFlagA) {
                } else {
                    rewardPending = true;
                }
            }
            // A finished dialog is dropped and three key groups are cleared. A forced one is first
            // run to completion in this frame, then buffers are flushed and shake reset before the
            // same cleanup.
            if (currentScreen.isFinished()) {
                currentScreen = null;
                clearKeys(16416);
                clearKeys(32768);
                clearKeys(65536);
            } else if (currentScreen.forced) {
                while (!currentScreen.isFinished()) {
                    currentScreen.update();
                }

                MathUtil.flushBuffers();
                resetShake();
                currentScreen = null;
                clearKeys(16416);
                clearKeys(32768);
                clearKeys(65536);
            }
        }
        for (int i = 0; i < spriteCount; i++) {
            spriteList[i].runAction(rewardPending);
        }
        for (int i = 0; i < hudCount; i++) {
            // HUD items with flag 128 set only enqueue a sound by their index instead of running
            // their action.
            if ((hudItems[i].flags & 128) != 0) {
                Actor.enqueueSound(i);
            } else {
                hudItems[i].runAction(rewardPending);
            }
        }
        // The carried actor is run after the player, so it sees the player's new state.
        if (player != null) {
            player.runAction(rewardPending);
            if (player.carried != null) {
                player.carried.runAction(rewardPending);
            }
        }
    }

    /**
     * Copies each record's header plus the payload length given by recordLength for its type,
     * taken from element 0.
     */
    static void buildAnimData(int index) {
        for (int i = animBuffer[index].length - 1; i >= 0; i--) {
            int len = recordBaseLength() + recordLength(animBuffer[index][i][0]);
            animData[index][i] = new short[len];

            for (int j = len - 1; j >= 0; j--) {
                animData[index][i][j] = animBuffer[index][i][j];
            }
        }
    }

    /**
     * Gives the per-type byte span that loadAnimData uses to step through raw region data. This
     * differs from recordLength, the stored payload length: for example, 18 against 13 for type
     * 205.
     */
    static int recordSizeFor(int type) {
        switch (type) {
            case 201:
                return 9;
            case 202:
                return 10;
            case 203:
                return 14;
            case 204:
                return 16;
            case 205:
                return 18;
            case 206:
                return 12;
            case 207:
                return 13;
            case 208:
                return 1;
            case 209:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Counts are reset before the scan, and dead entities are removed before it. For example, a
     * stateMask of 4 skips advanceSprite because it has no bits above the low four, but still gets
     * bounds and a hit check because 4 & ~0xa is nonzero.
     */
    static void updateSpriteList() {
        objectCount = 0;
        hudCount = 0;
        spriteCount = 0;
        Actor.resetQueueCount();
        removeDeadEntities();
        for (int i = 0; i < numEntities; i++) {
            Actor sprite = entities[i];

            int stateMask = stateMask(sprite);
            // Types 2 and 108 always trigger their links. Types 20, 8 and 39 trigger them only
            // when their state has bits above the low four.
            if (sprite.type == 2) {
                triggerLinks(sprite);
            } else if (sprite.type == 108) {
                triggerLinks(sprite);
            } else if (sprite.type == 20 && (stateMask & ~0xf) != 0) {
                triggerLinks(sprite);
            } else if (sprite.type == 8 && (stateMask & ~0xf) != 0) {
                triggerLinks(sprite);
            } else if (sprite.type == 39 && (stateMask & ~0xf) != 0) {
                triggerLinks(sprite);
            }
            if ((stateMask & ~0xf) != 0) {
                advanceSprite(sprite);
            }
            if ((stateMask & ~0xa) != 0) {
                sprite.loadBounds(4);
                if (needsUpdate(sprite)) {
                    processHit(sprite);
                }
            }
        }
        // itemCounter counts down by one per frame and is held at zero once there.
        if (Actor.itemCounter > 0) {
            Actor.itemCounter--;
            return;
        } else {
            Actor.itemCounter = 0;
            return;
        }
    }

    /**
     * Unknown types get a payload of 0, so their stored record is header only.
     */
    static int recordLength(int type) {
        int size = 0;
        switch (type) {
            case 201:
                size = 7;
                break;
            case 202:
                size = 8;
                break;
            case 203:
                size = 12;
                break;
            case 204:
                size = 11;
                break;
            case 205:
                size = 13;
                break;
            case 206:
                size = 10;
                break;
            case 207:
                size = 13;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 2;
                break;
        }
        return size;
    }

    /**
     * Only entities of type 103 in group 47 that have state bits above the low four are refreshed.
     * The whole pass is skipped while skipUpdates is set.
     */
    static void scrollCamera() {
        if (skipUpdates) {
            return;
        }
        for (int i = 0; i < numEntities; i++) {
            Actor sprite = entities[i];
            if (sprite.type == 103) {
                if (sprite.groupId == 47 && (stateMask(sprite) & ~0xf) != 0) {
                    sprite.loadBounds(4);
                    sprite.runAction(rewardPending);
                }
            }
        }
    }

    static void updateSprites() {
        if (Actor.itemCounter != 0) {
        }
        // The player's boxes and tile index are loaded before the overlap test, so inputLocked
        // uses this frame's body box.
        if (player != null && player.isActive()) {
            player.loadBounds(1);
            player.loadBounds(0);
            player.loadBounds(2);
            player.updateTileIndex();
            inputLocked = boxesOverlap(player.bodyBox, cameraBounds);
        }
        if (true) {
            MathUtil.beginProfile("ActorLists_UpdateAllList");
        }
        updateSpriteList();
        if (true) {
            MathUtil.endProfile("ActorLists_UpdateAllList");
        }
        if (true) {
            MathUtil.beginProfile("ActorLists_UpdateAI");
        }
        updateActors();
        if (true) {
            MathUtil.endProfile("ActorLists_UpdateAI");
        }
        // The indices step back 3 and 2 per frame. On going negative they jump to ringSize-1
        // rather than wrapping by the remainder: for example, with ringSize 10, a ringHead of 1
        // becomes -2 and then 9.
        ringHead -= 3;
        waterLevel -= 2;
        if (ringHead < 0) {
            ringHead = ringSize - 1;
        }
        if (waterLevel < 0) {
            waterLevel = ringSize - 1;
        }
    }

    /**
     * Renders every record of region i in order.
     */
    static void renderTileRows(final int i) {
        for (int i2 = 0; i2 < animData[i].length; ++i2) {
            drawSlot(i, i2);
        }
    }

    static void renderFrame() {
        renderObjects();
    }

/*
 * Holds the game's shared static state and the per-frame helpers that act on it: key bitmask
 * bookkeeping, camera and tile-map setup, the entity list, screen flash and fade transitions,
 * palette fading, and a fixed-size save record. Nearly every method reads or writes the static
 * fields directly, so call order matters. loadTileGraphics fills tileLayers before loadTileLayers
 * builds the layers and fills mapInfo, and unloadTiles later nulls both. sortEntities must run
 * after ids change, because findEntityById relies on that order. updateInput folds the queued key
 * bits into the per-frame masks once per frame.
 */
    public static int loadingStep;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    /**
     * Written by changeState together with pendingSwitch; the new state takes effect only where the
     * flag is read.
     */
    public static int nextState;
    public static int[] savedUnitFlags;
    public static Object engineData;
    public static int bonusCount;
    public static SpriteSheet[] uiSprites;
    public static SoundManager primaryMap;
    public static SoundManager secondaryMap;
    public static SoundManager overlayMap;
    public static SpriteSheet[] actorSprites;
    public static String statusMessage;
    public static int statusTimer;
    public static short[] unitStats;
    public static int backgroundId;
    /**
     * keysDown, keysHeld and prevKeysHeld gain a key's bit on press through dispatchKey.
     * releasedMask collects released bits, which releaseKeys removes from prevKeysHeld.
     */
    static int keysPressedQueue;
    static int keysTyped;
    static int keysHeldPrev;
    static int holdFrames;
    static int keysReleasedQueue;
    static int lastKey;
    static int lastKeyFrames;
    /**
     * After loadTileLayers: [0] and [1] are the map size in 40-pixel tiles, [2] and [3] are the
     * pixel size of layer 1, and [4] is the tile count. [5] and [6] are the pixel size of layer 0.
     * [7] to [10] hold 0 and the size minus the 800x480 view. setScrollX and setScrollY write [16]
     * and [18]. It is null after unloadTiles, so those setters need it reloaded.
     */
    public static int[] mapInfo;
    private static byte[] tileFlags;
    static int[] textState;
    public static int flashDuration;
    public static int fadeTick;
    public static boolean messageDone;
    public static boolean messageShown;
    public static int shakeAmount;
    /**
     * restorePalette copies these arrays back into fadingSprite.palettes, and applyPaletteFade
     * scales their colours into it. fadeLevel is the last percentage used, and 100 means unscaled.
     */
    static int[][] paletteBackup;
    static SpriteSheet fadingSprite;
    public static byte[][][] mapRows;
    public static short[] mapFlags;
    public static ScriptRunner currentScript;
    static byte[][] rowTable = new byte[0][];
    /**
     * Stays -1 until saveGameState copies the player's limits into both fields.
     */
    public static int levelTimeLimit = -1;
    public static int levelScoreLimit = -1;
    public static boolean bossDefeated = false;
    public static boolean menuPaused = false;
    public static String playerNameText = "";
    /**
     * Per-column positions in fixed point with 8 fractional bits, read from index 2 on by
     * drawRouteSprites.
     */
    /**
     * One row per animated element, at least 11 rows: [0],[1] are the x,y offset from the rest
     * place, [2],[3] the x,y speed and [4],[5] the x,y acceleration, added speed-first each step
     * by updatePhysics.
     */
    /**
     * motion holds 11 objects of 6 ints each in 8-bit fixed point. clampVelocity shows that index
     * 4 is added to index 2 and index 2 is added to index 0 on every step.
     */
    /**
     * Entries are fixed-point values with 8 fractional bits, so drawSelectMenu shifts them right
     * by 8 to get pixels.
     */
    public static int[][] cursorPos;
    public static int backgroundColor;
    public static boolean showObjectLabels;
    private static final int[] itemCount = levelSelectItems;
    static String pendingText;
    private static int phase;
    /**
     * Shake timers; setShake writes all three only while delayTimer is zero or below.
     */
    private static int delayTimer;
    public static int numEntities;
    public static int numObjects;
    /**
     * Sorted object list maintained by addObject, holding objectCount live entries.
     */
    public static Actor[] objects = new Actor[300];
    public static int numHudObjects;
    public static Actor[] hudObjects;
    /**
     * lookupIndex subtracts 100 before indexing, so it only accepts ids from 100 upward.
     */
    static final int[] indexTable = entityHitPoints;
    public static boolean flashActive;
    public static boolean fadeActive;
    public static int fadeColorMask;
    public static boolean clipActive;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    /**
     * The fade lasts one frame per entry of this array. Each entry is ANDed with fadeColorMask
     * before it is drawn. The entries fade from white to dark grey.
     */
    public static final int[] fadeColors = {0xFFFFFF, 0xC0C0C0, 0x808080, 0x404040};
    static int[] tileCache;

    /**
     * Draws every object whose 0x80 flag is clear, in array order. When showObjectLabels is set,
     * it also prints each object's id above its bounds, the pixel position of the player and its
     * partner, and a red (0xFF0000) dot at the anchor point.
     */
    static void renderObjects() {
        for (int i = 0; i < objectCount; i++) {
            if ((objects[i].flags & 0x80) == 0) {
                // With level at 3 and gameOver3 false, each type-0 object has all its flags
                // cleared just before it is drawn, on every frame that it passes the 0x80 check.
                if (level == 3 && objects[i].type == 0 && !gameOver3) {
                    objects[i].flags = 0;
                }
                objects[i].paint(MathUtil.graphics);
                // debug overlay: ids, positions and anchor points
                if (showObjectLabels) {
                    objects[i].loadBounds(4);
                    int screenX = toScreenX(objects[i].bounds[0]);
                    int screenY = toScreenY(objects[i].bounds[1]);
                    MathUtil.setColor(-1);
                    MathUtil.fillRect(screenX, screenY - 10, 20, 10);
                    MathUtil.setColor(0);
                    MathUtil.drawString(Integer.toString(objects[i].groupId), screenX, screenY, 36);
                    if (objects[i].kind == 2 && objects[i].stats[0] == 2) {
                        int posX = objects[i].posX;
                        int posY = objects[i].posY;
                        int offsetX = MathUtil.cos(player.heading) * 7680 >> 8;
                        int offsetY = MathUtil.sin(player.heading) * 7680 >> 8;
                        int angle = player.heading;
                        int leftX = MathUtil.cos(angle - Constants.arcWidth / 2) * 830 + posX - offsetX;
                        int leftY = MathUtil.sin(angle - Constants.arcWidth / 2) * 830 + posY - offsetY;
                        int rightX = posX + MathUtil.cos(Constants.arcWidth / 2 + angle) * 830 - offsetX;
                        int rightY = MathUtil.sin(Constants.arcWidth / 2 + angle) * 830 + posY - offsetY;
                    }
                    if (objects[i] == player || objects[i] == player.partner) {
                        MathUtil.setColor(-1);
                        int labelX = toScreenX(objects[i].bounds[0]);
                        int labelY = toScreenY(objects[i].bounds[1]);
                        MathUtil.fillRect(labelX, labelY, 30, 20);
                        MathUtil.setColor(0);
                        // Positions carry 8 fractional bits, so shifting right by 8 prints whole
                        // pixels.
                        MathUtil.drawString(Integer.toString(objects[i].posX >> 8), labelX, labelY, 20);
                        MathUtil.drawString(Integer.toString(objects[i].posY >> 8), labelX, labelY + 10, 20);
                    }
                    // The anchor drawn below is read after bounds sets 1 and then 0 are loaded.
                    objects[i].loadBounds(1);
                    objects[i].loadBounds(0);
                    MathUtil.graphics.setColor(16711680);
                    MathUtil.fillRect(MathUtil.graphics, objects[i].anchorX, objects[i].anchorY + 1, 1, 1);
                }
            }
        }
        drawFxAnim();
    }

    static void resetObjects() {
        clearEntities();
    }

    /**
     * Each entity releases its references before its slot is nulled, so the array keeps no stale
     * actors, and the count returns to zero.
     */
    static void clearEntities() {
        for (int i = 0; i < numEntities; i++) {
            entities[i].releaseRefs();
            entities[i] = null;
        }
        numEntities = 0;
    }

    /**
     * Removes entities with flag 0x8000 by compacting the survivors to the front in their original
     * order, so the id order survives. Example: [A, B(dead), C] becomes [A, C] with numEntities 2,
     * and the old slot 2 is nulled.
     */
    static void removeDeadEntities() {
        if (entitiesDirty) {
            int kept = 0;
            for (int i = 0; i < numEntities; i++) {
                if ((entities[i].flags & 0x8000) != 0) {
                    entities[i].releaseRefs();
                    entities[i] = null;
                } else {
                    if (kept != i) {
                        entities[kept] = entities[i];
                        entities[i] = null;
                    }
                    kept++;
                }
            }
            numEntities = kept;
        }
        entitiesDirty = false;
    }

    public static void releaseMapData() {
        mapRows = null;
        mapFlags = null;
        currentScript = null;
    }

    public static void stopTransitionA() {
        MathUtil.setMode(0);
        MathUtil.resetMode();
        flashActive = false;
    }

    public static void setFullViewport() {
        MathUtil.setFadeBounds(0, 0, 800, 480);
    }

    public static void stopTransitionB() {
        MathUtil.setMode(4);
        MathUtil.resetMode();
        fadeActive = false;
        transitionFrame = 0;
    }

    /**
     * The screen image is blitted only while a flash or a fade runs. stopTransitionA and
     * stopTransitionB clear those flags.
     */
    public static void drawFadeOverlay() {
        if (flashActive || fadeActive) {
            MathUtil.blitImage(MathUtil.screenImage);
        }
    }

    /**
     * A fade takes priority over a flash and a flash over clipping, though the flash effect itself
     * is applied whenever flashActive is set. transitionFrame is incremented before it is used as
     * an index. With four fade colours, indices 1, 2 and 3 are drawn, and the fourth call stops
     * both transitions.
     */
    public static void updateTransitions() {
        if (flashActive) {
            MathUtil.applyFlash(MathUtil.graphics);
        }
        if (fadeActive) {
            transitionFrame++;
            if (transitionFrame >= fadeColors.length) {
                stopTransitionB();
                stopTransitionA();
            } else {
                MathUtil.drawFade(MathUtil.graphics, fadeColors[transitionFrame] & fadeColorMask);
            }
        } else if (flashActive) {
            // A flash without a fade ends after flashDuration calls, counted on the same
            // transitionFrame field.
            transitionFrame++;
            if (transitionFrame >= flashDuration) {
                stopTransitionA();
            }
        } else if (clipActive) {
            MathUtil.setFadeBounds(clipX, clipY, clipW, clipH);
            MathUtil.applyClip(MathUtil.graphics);
        }
    }

    public static void resetMessageState() {
        blurTable = null;
        fadeTick = 0;
        messageShown = false;
        messageDone = false;
    }

    /**
     * Always leaves fadingSprite null and fadeLevel at 100, even without a backup. The saved
     * arrays are put back by reference and then applied to the sprite.
     */
    static void restorePalette() {
        ScriptRunner.grabActive = false;
        fadeLevel = 100;
        if (paletteBackup != null && fadingSprite != null) {
            for (int i = 0; i < paletteBackup.length; i++) {
                fadingSprite.palettes[i] = paletteBackup[i];
            }
            fadingSprite.unloadImages();
        }
        fadingSprite = null;
    }

    /**
     * Points MathUtil.graphics at the buffer's graphics so screen 19 is drawn off-screen, then
     * restores the caller's graphics.
     */
    public static void drawPauseMenu() {
        Graphics g = MathUtil.graphics;
        MathUtil.graphics = MathUtil.getBufferGraphics();
        renderTileRows(19);
        MathUtil.graphics = g;
    }

    /**
     * Does nothing unless one of flags 256, 512, 1024 or 2048 is set. It expects tileLayers from
     * loadTileGraphics, because each SoundManager.setLayer call reads the matching slot, and it
     * expects mapInfo to be allocated. The argument is only passed on to buildLayers.
     */
    static void loadTileLayers(int i) {
        if (hasFlag(256) || hasFlag(512) || hasFlag(1024) || hasFlag(2048)) {
            // Flag 4 or flag 1 changes only the eighth setLayer argument of layer 0, from 0 to 1.
            if (hasFlag(4) || hasFlag(1)) {
                SoundManager.setLayer(0, MathUtil.loadChunk(5), MathUtil.loadChunk(3), MathUtil.loadChunk(4), tileLayers[0], 0, 16, 1, 0);
                SoundManager.setScroll(0, 0, 0);
            } else {
                SoundManager.setLayer(0, MathUtil.loadChunk(5), MathUtil.loadChunk(3), MathUtil.loadChunk(4), tileLayers[0], 0, 16, 0, 0);
                SoundManager.setScroll(0, 0, 0);
            }
            if (hasFlag(4096)) {
                SoundManager.setLayer(1, MathUtil.loadChunk(8), MathUtil.loadChunk(6), MathUtil.loadChunk(7), tileLayers[1], 0, 16, 0, 0);
                SoundManager.setScroll(1, 0, 0);
            } else {
                SoundManager.setLayer(1, MathUtil.loadChunk(8), MathUtil.loadChunk(6), MathUtil.loadChunk(7), tileLayers[1], -1, 16, 0, 0);
                SoundManager.setScroll(1, 0, 0);
            }
            if (hasFlag(8)) {
                SoundManager.setLayer(3, MathUtil.loadChunk(11), MathUtil.loadChunk(9), MathUtil.loadChunk(10), tileLayers[3], 0, 16, 1, 0);
                SoundManager.setScroll(3, 0, 0);
            }
            if (hasFlag(32)) {
                SoundManager.setLayer(4, MathUtil.loadChunk(14), MathUtil.loadChunk(12), MathUtil.loadChunk(13), tileLayers[4], -1, 16, 1, 0);
                SoundManager.setScroll(4, 0, 0);
            }
            // When both 32 and 64 are set, this second setup of slot 4 replaces the one above.
            if (hasFlag(64)) {
                SoundManager.setLayer(4, MathUtil.loadChunk(11), MathUtil.loadChunk(9), MathUtil.loadChunk(10), tileLayers[4], -1, 16, 1, 0);
                SoundManager.setScroll(4, 0, 0);
            }
            if (hasFlag(2)) {
                SoundManager.setLayer(2, MathUtil.loadChunk(11), MathUtil.loadChunk(9), MathUtil.loadChunk(10), tileLayers[2], 1, 16, 0, 0);
                SoundManager.setScroll(2, 0, 0);
            }
            applyHudEffect(i);
            mapInfo[2] = SoundManager.getPixelWidth(1);
            mapInfo[3] = SoundManager.getPixelHeight(1);
            mapInfo[5] = SoundManager.getPixelWidth(0);
            mapInfo[6] = SoundManager.getPixelHeight(0);
            // Example: a layer-1 width of 3200 pixels gives 80 tiles in [0] and 2400 in [8].
            mapInfo[0] = mapInfo[2] / 40;
            mapInfo[1] = mapInfo[3] / 40;
            mapInfo[4] = mapInfo[0] * mapInfo[1];
            mapInfo[7] = mapInfo[9] = 0;
            mapInfo[8] = mapInfo[2] - 800;
            mapInfo[10] = mapInfo[3] - 480;
            mapInfo[11] = mapInfo[12] = mapInfo[13] = mapInfo[14] = 0;
            tileBuffer = tileFlags = MathUtil.loadChunk(2);
        }
    }

    public static void drawOptionsMenu() {
        Graphics g = MathUtil.graphics;
        MathUtil.graphics = MathUtil.getBufferGraphics();
        renderTileRows(4);
        MathUtil.graphics = g;
    }

    /**
     * The flag checks run in priority order 256, 512, 1024, 2048. They fill slots 0 and 1, then 0
     * to 2, then 0, 1, 3 and 4, then 0, 1 and 4. With none of these flags set, tileLayers stays
     * null.
     */
    static void loadTileGraphics(int i) {
        if (tileLayers != null) {
            tileLayers = null;
        }
        if (hasFlag(256)) {
            tileLayers = new SpriteSheet[5];
            tileLayers[0] = new SpriteSheet();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[1] = new SpriteSheet();
            tileLayers[1] = loadSpriteSimple(1, 1, true, true);
        } else if (hasFlag(512)) {
            tileLayers = new SpriteSheet[5];
            tileLayers[0] = new SpriteSheet();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[2] = new SpriteSheet();
            tileLayers[2] = loadSpritePool(2, 1, 1, 127, true, true, false);
            tileLayers[1] = new SpriteSheet();
            tileLayers[1] = loadSpriteSimple(1, 1, true, true);
        } else if (hasFlag(1024)) {
            tileLayers = new SpriteSheet[5];
            tileLayers[0] = new SpriteSheet();
            tileLayers[3] = new SpriteSheet();
            tileLayers[1] = new SpriteSheet();
            tileLayers[4] = new SpriteSheet();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[3] = loadSpriteSimple(1, 1, true, true);
            tileLayers[1] = loadSpritePool(2, 1, 4, 191, true, true, false);
            tileLayers[4] = loadSpriteSimple(3, 1, true, true);
        } else if (hasFlag(2048)) {
            tileLayers = new SpriteSheet[5];
            tileLayers[0] = new SpriteSheet();
            tileLayers[1] = new SpriteSheet();
            tileLayers[4] = new SpriteSheet();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[4] = loadSpriteSimple(2, 1, true, true);
            tileLayers[1] = loadSpriteSimple(1, 1, true, true);
        }
    }

    public static void clearScreen() {
        MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
    }

    /**
     * A negative index clears the pending text. Otherwise it records the index, the length of
     * levelName, 0 in slot 2 and 100 in slot 4. When an existing array of six or more ints is
     * reused, slots 3 and 5 keep their old values.
     */
    public static void setStatusText(int i) {
        if (i < 0) {
            clearPendingText();
        } else {
            if (textState == null || (textState != null && textState.length < 6)) {
                textState = null;
                textState = new int[6];
            }
            textState[0] = i;
            textState[1] = getText(i).length();
            textState[2] = 0;
            textState[4] = 100;
            pendingText = getText(i);
        }
    }

    public static void drawBackground() {
        MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
    }

    // draws the 40x40 tiles covering the 800x480 view around the camera
    private static void drawOverlay() {
        // Example: cameraX 100 gives columns 2 to 22, with the first drawn at x = 80 - 100 = -20.
        // The inclusive bounds add a partly visible column and row at each edge. Tiles are indexed
        // row-major as row * mapInfo[0] + column.
        int n = (cameraX + 0) / 40;
        int n2 = (cameraY + 0) / 40;
        int n3 = (cameraX + 800 + 0) / 40;
        int n4 = (cameraY + 480 + 0) / 40;
        int kr = n * 40 - cameraX;
        for (int i = n; i <= n3; i++) {
            int ks = n2 * 40 - cameraY;
            for (int j = n2; j <= n4; j++) {
                drawStageCounter(mapInfo[0] * j + i, kr, ks);
                ks += 40;
            }
            kr += 40;
        }
    }

    public static void setScrollX(int i) {
        mapInfo[16] = i;
    }

    public static void setScrollY(int i) {
        mapInfo[18] = i;
    }

    /**
     * Values of 9 and above are ignored. Whenever the current phase is 3, both scroll deltas are
     * zeroed before the new phase is stored.
     */
    public static void setPhase(int i) {
        if (i < 9) {
            if (cameraMode == 3) {
                scrollDx = 0;
                scrollDy = 0;
            }
            cameraMode = i;
        }
    }

    /**
     * Only overwrites the timer while it is still positive, so once it reaches zero this call
     * leaves it there.
     */
    public static void setDelayTimer(int i) {
        if (delayTimer > 0) {
            delayTimer = i;
        }
    }

    /**
     * Frames 0 to 8 of every 16 give true and frames 9 to 15 give false, so the blink is on for 9
     * frames out of 16.
     */
    public static boolean isBlinkOn() {
        return MathUtil.frameCount % 16 <= 16 / 2;
    }

    public static void pauseMusic() {
        // 16777215 is 0xFFFFFF, which is white.
        backgroundColor = 16777215;
        backgroundAlpha = 0;
    }

    public static boolean isMenuKey2(int key) {
        return key == 0 || key == 1 || key == 2 || key == 3 || key == 34;
    }

    /**
     * Call once per frame. lastKey is taken from keysPressed before it is recomputed, so it
     * records the press from the previous call. A key pressed and released within the same frame
     * never appears in keysPressed.
     */
    public static void updateInput() {
        if (MathUtil.inputReset) {
            clearInput();
        }
        if (keysPressed != 0) {
            lastKey = keysPressed;
            lastKeyFrames = 0;
        }
        lastKeyFrames += 1;
        // holdFrames counts frames since the held set last changed. When a key goes from not held
        // to held, it becomes -1 and is not incremented, then reads 0, 1, 2 on the following
        // calls. Any change in the held set starts it again.
        if (keysHeldPrev != keysHeld) {
            holdFrames = -1;
        }
        if (keysHeldPrev != 0) {
            holdFrames += 1;
        }
        keysHeldPrev = keysHeld;
        keysPressed = keysPressedQueue & ~keysReleasedQueue;
        keysReleased = keysReleasedQueue;
        // Keys released this frame are dropped from keysHeld only after keysHeldPrev has taken the
        // old mask.
        keysHeld &= ~keysReleasedQueue;
        keysPressedQueue = 0;
        keysReleasedQueue = 0;
    }

    /**
     * Returns true only for the listed key codes. Code 0 and any unlisted code give false.
     */
    public static boolean isActionKey(int key) {
        boolean result;
        switch (key) {
            case 0:
            default:
                result = false;
                break;
            case 6:
            case 8:
            case 1:
            case 2:
            case 7:
            case 3:
            case 5:
            case 4:
            case 9:
            case 10:
            case 43:
            case 13:
            case 11:
            case 12:
            case 31:
            case 27:
                result = true;
                break;
        }
        return result;
    }

    /**
     * lastKey and the frame counters are not reset, so they survive an input reset.
     */
    public static void clearInput() {
        keysHeld = 0;
        keysHeldPrev = 0;
        keysPressed = 0;
        keysReleased = 0;
        keysPressedQueue = 0;
        keysReleasedQueue = 0;
        keysTyped = 0;
    }

    public static boolean isReservedKey(int key) {
        return false;
    }

    /**
     * Linear search that returns the first matching position, or -1 when the id is absent.
     */
    public static int indexOfTypeId(int id) {
        for (int i = 0; i < typeIds.length; i++) {
            if (id == typeIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 2097152, 4194304 and 8388608 are single bits 21, 22 and 23 tested through hasFlag.
     */
    public static boolean hasBonusFlag() {
        return hasFlag(2097152);
    }

    /**
     * Linear search over the HUD objects. Negative ids return null immediately, and the first
     * match wins.
     */
    static Actor findHudObject(int i) {
        if (i < 0) {
            return null;
        }
        for (int j = 0; j < numHudObjects; j++) {
            if (hudObjects[j].groupId == i) {
                return hudObjects[j];
            }
        }
        return null;
    }

    public static boolean hasTimerFlag() {
        return hasFlag(4194304);
    }

    // binary search over the entities, which are kept sorted by id
    static Actor findEntityById(int wantedId) {
        if (wantedId < 0) {
            return null;
        }
        // The upper bound is capped at wantedId because, with distinct non-negative sorted ids, id
        // n cannot sit past index n. Example: ids [0, 2, 3, 7, -1] searched for 3 give hi = 3,
        // then mid 1 (id 2) moves lo to 2, and mid 2 matches.
        int hi = MathUtil.min(numEntities - 1, wantedId);
        int lo = 0;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            int midId = entities[mid].groupId;
            // Id -1 entries sit at the end, so they are treated as larger than any wanted id.
            if (midId == -1 || midId > wantedId) {
                hi = mid - 1;
            } else if (midId < wantedId) {
                lo = mid + 1;
            } else {
                return entities[mid];
            }
        }
        return null;
    }

    public static boolean hasSoundFlag() {
        return hasFlag(8388608);
    }

    // moves entities without an id to the end, then sorts the rest by id
    public static void sortEntities(int i) {
        // Entries before index i are left alone. The first pass swaps each negative id with the
        // last non-negative one behind it, counting swaps in i2. The second pass is a quadratic
        // exchange sort that ignores negative ids. Example from 0: [5, -1, 2] becomes [5, 2, -1],
        // then [2, 5, -1].
        int i2 = 0;
        for (int i3 = i; i3 < numEntities - i2; i3++) {
            if (entities[i3].groupId < 0) {
                for (int i4 = (numEntities - 1) - i2; i4 > i3; i4--) {
                    if (entities[i4].groupId >= 0) {
                        Actor obj = entities[i3];
                        entities[i3] = entities[i4];
                        entities[i4] = obj;
                        i2++;
                        break;
                    }
                }
            }
        }
        for (int i5 = i; i5 < numEntities; i5++) {
            for (int i6 = i5; i6 < numEntities; i6++) {
                if (entities[i5].groupId > entities[i6].groupId && entities[i5].groupId >= 0 && entities[i6].groupId >= 0) {
                    Actor obj2 = entities[i5];
                    entities[i5] = entities[i6];
                    entities[i6] = obj2;
                }
            }
        }
    }

    public static boolean hasFlag2048() {
        return hasFlag(2048);
    }

    public static int getTableSize() {
        return itemCount.length;
    }

    /**
     * Example: id 103 reads indexTable[3]. Ids below 100 give a negative index and throw
     * ArrayIndexOutOfBoundsException.
     */
    static int getOpcodeArgSize(int i) {
        return indexTable[i - 100];
    }

    /**
     * Teardown order: entities are released first, then tiles, then the first 1000 slots of
     * Actor.entityPool are nulled, then the 44 actor sprites are released, then tile layers are
     * unloaded and garbage is collected. The loops assume the pool has at least 1000 slots and
     * actorSprites at least 44.
     */
    static void resetGame() {
        resetObjects();
        resetAll(true);
        for (int i = 0; i < 1000; i++) {
            Actor.entityPool[i] = null;
            Actor.entityCount = 0;
        }
        if (actorSprites != null) {
            for (int i2 = 0; i2 < 44; i2++) {
                if (actorSprites[i2] != null) {
                    actorSprites[i2].release();
                    actorSprites[i2] = null;
                }
            }
        }
        actorSprites = null;
        unloadTiles();
        MathUtil.collectGarbage();
    }

    public static void showViewport(int i) {
        drawFrame(i, 100, 0, 0, 800, 480);
    }

    /**
     * Resets the SoundManager layer slots by flag, then drops tileFlags, mapInfo, the layer
     * sprites and tileCache. After this, any method that reads mapInfo needs the map loaded again.
     */
    static void unloadTiles() {
        if (hasFlag(256) || hasFlag(512) || hasFlag(2048)) {
            SoundManager.resetLayer(0);
            SoundManager.resetLayer(1);
        } else if (hasFlag(1024)) {
            SoundManager.resetLayer(0);
            SoundManager.resetLayer(3);
            SoundManager.resetLayer(1);
            SoundManager.resetLayer(4);
        }
        tileFlags = null;
        mapInfo = null;
        if (tileLayers != null) {
            for (int i = 0; i < tileLayers.length; i++) {
                if (tileLayers[i] != null) {
                    tileLayers[i] = null;
                }
                byte index = findRowIndex(rowTable, (byte) i);
                if (index != -1) {
                    // The pool id is the row index offset by three table lengths. With the initial
                    // sizes 0, 2 and 11, row index 1 gives 14.
                    MathUtil.log("++++ free tile _poolID :" + (commonCache.length + index + dataPairs.length + dropTable.length));
                    SpriteSheet.freePool(index + commonCache.length + dataPairs.length + dropTable.length);
                }
            }
        }
        tileLayers = null;
        tileCache = null;
        MathUtil.collectGarbage();
    }

    // scales the RGB channels of the saved palettes by level percent, keeping alpha
    static void applyPaletteFade(int i) {
        fadeLevel = i;
        for (int j = 0; j < paletteBackup.length; j++) {
            int[] localI = paletteBackup[j];
            int[] localI2 = fadingSprite.palettes[j];
            for (int k = 0; k < localI.length; k++) {
                localI2[k] = (((localI[k] >> 24) & 255) << 24) + (((((localI[k] >> 16) & 255) * i) / 100) << 16) + (((((localI[k] >> 8) & 255) * i) / 100) << 8) + (((((localI[k] >> 0) & 255) * i) / 100) << 0);
            }
        }
    }

    /**
     * Layer 0 is painted first, and is skipped for flag 1024 without 4096. The actor queue is
     * flushed and drawn. Layer 1 is painted only with flag 4096, between the two drawQueued calls,
     * and endQueue closes the queue.
     */
    public static void drawMap() {
        if (hasFlag(4096)) {
            SoundManager.paintLayer(null, 0);
        } else if (!hasFlag(1024)) {
            SoundManager.paintLayer(MathUtil.graphics, 0);
        }
        Actor.flushQueue();
        Actor.drawActorsInRange(-100, -60, 0);
        if (hasFlag(4096)) {
            if (hasFlag(2)) {
                SoundManager.paintLayer(null, 1);
            } else {
                SoundManager.paintLayer(MathUtil.graphics, 1);
            }
        }
        Actor.drawActorsInRange(-60, 150, 0);
        Actor.resetQueueCount();
    }

    public static void drawSelectMenu(int i) {
        // The cursor position is fixed-point, and the shift by 8 turns it into screen pixels.
        int i2 = cursorPos[0][0] >> 8;
        int i3 = cursorPos[0][1] >> 8;
        MathUtil.clipRect(0, 0, 0 + 800, 0 + 480);
        // Backdrop and table 22 are used only when Sys reports both available and ready, otherwise
        // 9.
        if (Sys.isAvailable() && Sys.isLoggedIn()) {
            drawHudFrame(22, 0, i2, i3);
            drawLayer(50, 22, 1, i2, i3, true);
        } else {
            drawHudFrame(9, 0, i2, i3);
            drawLayer(50, 9, 1, i2, i3, true);
        }
        int[] i4 = readBox(sizeBuf, 16, 0);
        // Clears from the y in slot 3 of the layout result down to the bottom of the 480-pixel
        // screen. Example: y 400 clears a strip 80 pixels tall.
        MathUtil.fillRect(MathUtil.graphics, 0, i4[3] - 0, 800, 480 - i4[3] + 0);
        drawItemRing(15, i);
    }

    /**
     * Every byte starts at -1 (0xFF). 27032 bytes hold the 32-byte header plus exactly 1500 entity
     * records of 18 bytes.
     */
    public static void allocateSaveBuffer() {
        if (saveBuffer != null) {
            saveBuffer = null;
        }
        saveBuffer = new byte[27032];
        for (int i = 0; i < saveBuffer.length; i++) {
            saveBuffer[i] = -1;
        }
    }

    public static void showMessage(int i) {
        drawItemRing(15, i);
    }

    // record layout: 32-byte header, then 18 bytes per entity
    public static void saveGameState() {
        // Header: camera x and y at 0 and 2, level at 4, counters[0], [2] and [3] at 8, 16 and 20,
        // time and score limits at 26 and 28, entity count at 30. Bytes 6, 12 to 15 and 24 keep
        // earlier contents. Values cast to short keep only their low 16 bits.
        if (saveBuffer == null || (saveBuffer != null && saveBuffer.length != 27032)) {
            allocateSaveBuffer();
        }
        MathUtil.writeShort(saveBuffer, 0, (short) cameraX);
        MathUtil.writeShort(saveBuffer, 2, (short) cameraY);
        MathUtil.writeShort(saveBuffer, 4, (short) levelNumber);
        MathUtil.writeInt(saveBuffer, 8, counters[0]);
        MathUtil.writeInt(saveBuffer, 16, counters[2]);
        MathUtil.writeInt(saveBuffer, 20, counters[3]);
        // The player's unit flags are copied into savedUnitFlags in memory only, not into the
        // buffer.
        int localBall = player.slotStats.length;
        savedUnitFlags = new int[localBall];
        System.arraycopy(player.slotStats, 0, savedUnitFlags, 0, localBall);
        levelTimeLimit = player.getSlotType();
        levelScoreLimit = player.activeSlot;
        MathUtil.writeShort(saveBuffer, 26, (short) levelTimeLimit);
        MathUtil.writeShort(saveBuffer, 28, (short) levelScoreLimit);
        // The count includes skipped entities. Their records keep whatever bytes the slot already
        // held, which is the -1 fill on a new buffer.
        MathUtil.writeShort(saveBuffer, 30, (short) numEntities);
        for (int i = 0; i < numEntities; i++) {
            int m = (i * 18) + 32;
            if (entities[i] != null && entities[i].groupId != -1 && (entities[i].flags & 0x8000) == 0) {
                MathUtil.writeShort(saveBuffer, m + 0, (short) entities[i].groupId);
                // Saving changes the live entity: a kind-1 entity in action 10 is set back to
                // action 0 before its action is written.
                if (entities[i].kind == 1 && entities[i].state == 10) {
                    entities[i].state = 0;
                }
                // Positions are stored as whole pixels, so the 8 fractional bits are lost.
                int localBall2 = entities[i].posX >> 8;
                int localBall3 = entities[i].posY >> 8;
                MathUtil.writeShort(saveBuffer, m + 2, (short) localBall2);
                MathUtil.writeShort(saveBuffer, m + 4, (short) localBall3);
                MathUtil.writeShort(saveBuffer, m + 6, (short) entities[i].getTileX());
                MathUtil.writeShort(saveBuffer, m + 8, (short) entities[i].state);
                // Flags take four bytes at offsets 10 to 13, which is why life starts at 14.
                MathUtil.writeInt(saveBuffer, m + 10, entities[i].flags);
                MathUtil.writeShort(saveBuffer, m + 14, (short) entities[i].lastHitId);
                MathUtil.writeShort(saveBuffer, m + 16, (short) entities[i].layer);
            }
        }
    }

    /**
     * True only for a buffer of the exact save size whose entity count at offset 30 is positive. A
     * buffer still holding the -1 fill there counts as having no save.
     */
    public static boolean hasSaveData() {
        if (saveBuffer != null && saveBuffer.length == 27032) {
            return MathUtil.readShort(saveBuffer, 30) > 0;
        }
        return false;
    }

/*
 * Holds the game's shared static state and the routines that act on it. loadLevel rebuilds
 * entities by matching saved record headers against 18-byte slots in levelData, and it picks out
 * the player, exit, door and camera entities that other code reads. updateCamera runs once per
 * frame: it moves the view according to cameraMode, then sets per-layer scroll through Sprite3 and
 * refreshes the fixed-point visibility rectangles. The other methods handle the language record,
 * string tables, resource cache indexes, palette alpha, a delayed action timer and small
 * formatting and drawing helpers. Nearly everything is static, so state set by one routine is read
 * by the next.
 */
    public static int levelCountdown;
    public static int hudTick;
    public static int cameraZoom;
    public static int descIndex;
    public static String titleText;
    public static int pathPos;
    public static String currentLevelName;
    public static int levelSeed;
    public static int scrollLimit;
    public static int levelMode;

    /**
     * Saved level block: view offset at 0 and 2, flags at 4, counters at 8, 16 and 20, limits at
     * 26 and 28, entity count at 30, then one 18-byte slot per entity starting at offset 32.
     */
    public static byte[] levelData;
    static int fadeIn;
    static byte[][] spriteTableD = new byte[0][];
    static byte[] extraCacheIds = {30, 21};
    public static boolean autoScroll = true;
    public static boolean sceneReady = true;
    public static int pageCount = 1;
    public static int pagesRemaining = 1;
    public static boolean hudVisible = true;
    public static final int[] cacheSlots = {6, 7};
    private static int comboCounter = 0;
    /**
     * Must be zero, or the combo must be empty, for drawWorld to draw the cursor and the on-screen
     * controls.
     */
    private static int comboState = 0;
    public static int[] cameraBoundsMax = new int[4];
    /**
     * Set to -1 by clearScheduled when nothing is scheduled; pendingSlot and pendingValue use the
     * same -1 marker in clearPending.
     */
    /**
     * scheduleAction arms these three fields and tickScheduled consumes them; an id of -1 and a
     * delay of -1 mean nothing is pending.
     */
    public static int scheduledId;
    public static boolean scheduledActive;
    /**
     * Frames left before the queued action fires. It is -1 after firing.
     */
    public static int scheduledDelay;

    /**
     * Output is zero-padded MM:SS. For example 125 seconds gives 2 minutes and 5 seconds, which
     * becomes "02:05". Zero or negative input gives "00:00", and 3600 or more is capped at
     * "59:59", so the minute part never needs more than two digits.
     */
    public static String formatTime(final int seconds) {
        if (seconds <= 0) {
            return new StringBuffer().append("00").append(':').append("00").toString();
        }
        if (seconds >= 3600) {
            return new StringBuffer().append("59").append(':').append("59").toString();
        }
        final int intTime = seconds / 60;
        String intTxt;
        if (intTime <= 0) {
            intTxt = new StringBuffer().append("00").append(':').toString();
        } else if (intTime >= 10) {
            intTxt = new StringBuffer().append(intTime).append(':').toString();
        } else {
            intTxt = new StringBuffer().append("0").append(Integer.toString(intTime)).append(':').toString();
        }
        final int decimalTime = seconds % 60;
        String decTxt;
        if (decimalTime <= 0) {
            decTxt = intTxt + "00";
        } else if (decimalTime >= 10) {
            decTxt = intTxt + decimalTime;
        } else {
            decTxt = intTxt + "0" + Integer.toString(decimalTime);
        }
        return decTxt;
    }

    // Rebuilds the level's entities from the saved record data.
    public static void loadLevel() {

        // Nothing happens without save data or a record stream, and the previous entities and
        // camera phase are left as they were.
        if (!GameEngine.hasSaveData() || levelRecords == null) {
            return;
        }

        setCamera(readShort(levelData, 0), readShort(levelData, 2));
        levelFlags = readShort(levelData, 4);
        counters[0] = readInt(levelData, 8);
        counters[2] = readInt(levelData, 16);
        counters[3] = readInt(levelData, 20);
        levelTimeLimit = readShort(levelData,  26);
        levelScoreLimit = readShort(levelData, 28);

        final short entityCount = readShort(levelData, 30);
        int recordPos = 0;

        // Records are consumed one after another. A record whose id has no matching slot in
        // levelData is skipped and spawns nothing.
        while (recordPos < levelRecords.length) {
            final int count = levelRecords[recordPos] & 0xFF;
            final short[] header = new short[count];
            recordPos++;

            for (int i = 0; i < count; i++) {
                // The header is read low byte first. For example, bytes 0x34 0x12 give 0x1234.
                header[i] = (short)((levelRecords[recordPos] & 0xFF) | ((levelRecords[recordPos + 1] & 0xFF) << 8));
                recordPos += 2;
            }

            final short entityId = header[1];
            for (int j = 0; j < entityCount; j++) {

                // Slot layout: id at +0, x at +2, y at +4, first graphic at +6, state at +8, flags
                // (int) at +10, second graphic at +14 and layer at +16.
                final int offset = 32 + j * 18;

                if (entityId != readShort(levelData, offset + 0)) continue;

                // The loop breaks after the first match, so each record produces at most one
                // entity.
                final Actor entity = Actor.spawn(header[0], header);
                entity.screenY = 0;
                entity.height = 0;

                if (entity.type == 0) {
                    player = (PlayerCharacter)entity;
                    player.resetToIdle();
                    player.resetEdgeLimits();
                }

                if (hasBonusFlag() && entity.type == 33 && !entity.isDead2()) {
                    exitEntity = entity;
                }

                if (entity.type == 37) {
                    doorEntity = entity;
                }

                // Only a type-22 entity with a positive stats[2] becomes the camera object. When
                // several qualify, the last one loaded wins.
                if (entity.type == 22 && entity.stats[2] > 0) {
                    cameraObject = entity;
                }

                // Positions are stored as pixels and converted to 8-bit fixed point by the shift.
                // For example, x = 100 becomes 25600.
                if(level != 3) {
                    entity.posX = (readShort(levelData, offset + 2) << 8);
                    entity.posY = (readShort(levelData, offset + 4) << 8);
                } else {
                    // For level index 3, coordinates are read as unsigned 16-bit values, so they
                    // can go past 32767. For example, a stored -1 becomes 65535, and that becomes
                    // 65535 << 8.
                    final short tempX = readShort(levelData, offset + 2);
                    final short tempY = readShort(levelData, offset + 4);

                    if(tempX < 0) {
                        entity.posX = ((tempX + 65536) << 8);
                    } else {
                        entity.posX = (tempX << 8);
                    }

                    if(tempY < 0) {
                        entity.posY = ((65536 + tempY) << 8);
                    } else {
                        entity.posY = (tempY << 8);
                    }
                }

                final short gfxId1 = readShort(levelData, offset + 6);
                entity.state = readShort(levelData, offset + 8);
                entity.flags = readInt(levelData, offset + 10);
                final short gfxId2 = readShort(levelData, offset + 14);

                entity.layer = readShort(levelData, offset + 16);
                try {
                    // Animation setup runs only for types 0 to 99 that are not in the isStateTwo
                    // case. Any exception it throws is swallowed, so one bad graphic id does not
                    // stop the load.
                    if (entity.type >= 0 && entity.type < 100 && !entity.isStateTwo(entity.type)) {
                        entity.setAnimation(gfxId1, gfxId2);
                    }
                } catch (Exception ex1) {}

                if (entity.type == 0) {

                    // When a hud path node exists, the player's saved position is replaced by that
                    // node's coordinates before any mount is spawned at the player's position.
                    if (GameEngine.hud != null) {
                        entity.posX = GameEngine.hud.x;
                        entity.posY = GameEngine.hud.y;
                    }

                    if (entity.state == 57 || entity.state == 58) {
                        // The exit entity is used only if its record was processed before the
                        // player's. Otherwise a fresh vehicle is spawned at the player's position.
                        if (exitEntity != null) {
                            player.mount(exitEntity);
                        } else {

                            final Actor vehicle = entity.spawnVehicle(entity.posX, entity.posY, 1, 1, true);

                            player.mount(vehicle);
                        }
                    } else if (entity.state == 60 || entity.state == 61 || entity.state == 62 || entity.state == 70 || entity.state == 71 || entity.state == 72) {

                        final Actor cart = entity.spawnLinked(entity.posX, entity.posY, 1, true);

                        player.mount(cart);
                    }

                } else if (entity.type == 38) {

                    if (entity.state == 1 || entity.state == 2 || entity.state == 5) {

                        entity.loadBounds(1);
                        entity.stats[12] = entity.bounds[3];
                    }

                } else if (entity.type == 15) {

                    // A negative item index from typeToItem marks the item coordinates as -1. A
                    // valid index reads entries 0 and 1 of its 6-int row in Tables.itemInfo.
                    final int gfxId3 = entity.typeToItem(gfxId1);

                    if (gfxId3 >= 0) {

                        final int itemX = Tables.itemInfo[gfxId3 * 6 + 0];
                        final int itemY = Tables.itemInfo[gfxId3 * 6 + 1];

                        entity.stats[11] = itemX;
                        entity.stats[12] = itemY;
                    } else {

                        entity.stats[11] = -1;
                        entity.stats[12] = -1;
                    }
                } else if (entity.type == 20) {

                    entity.updateTargets();
                    if (entity.stats[5] == 5) {
                        entity.path = Actor.findEntryById(entity.stats[9]);
                    }

                } else if (entity.type == 8) {

                    entity.state = 0;
                }
                break;
            }
        }

        // Sorting and the phase reset run once, after every record has been spawned.
        sortEntities(0);
        setPhase(0);

    }

    public static void clearPendingText() {
        pendingText = null;
    }

    public static void resetShake() {
        cooldownTimer = 0;
        delayTimer = 0;
        shakeY = 0;
    }

    public static boolean isKeyHeld(int key) {
        // Each single key bit is widened to a mask that also holds a second bit before isPressed
        // is called. For example, 4 becomes 1028 = 1024 | 4, and 256 becomes 2304 = 2048 | 256.
        // Any other key is passed through unchanged.
        if (key == 4) {
            key = 1028;
        } else if (key == 16) {
            key = 4112;
        } else if (key == 32) {
            key = 16416;
        } else if (key == 64) {
            key = 8256;
        } else if (key == 256) {
            key = 2304;
        }
        return isPressed(key);
    }

    private static void decayShake() {

        // While the cooldown is positive, each call mirrors the offsets, so the shake alternates
        // direction every frame. At zero or below they are cleared. The counter keeps decreasing
        // below zero.
        if (cooldownTimer > 0) {
            delayTimer = -delayTimer;
            shakeY = -shakeY;
        } else {
            delayTimer = 0;
            shakeY = 0;
        }
        cooldownTimer--;
    }

    public static void scheduleAction(final int actionId) {
        // The previous schedule is cleared first, so a new call replaces any pending action and
        // restarts the 10-tick delay.
        clearScheduled();
        scheduledId = actionId;
        scheduledActive = true;
        scheduledDelay = 10;
    }

    public static void updateCamera() {

        switch (cameraMode) {
            case 0: {

                // Centers the player on the 800x480 screen. For example, a player at pixel 1000
                // gives a view x of 1000 - 400 = 600.
                final int px = (player.posX >> 8) - 800 / 2;
                final int py = (player.posY >> 8) - 480 / 2;

                setCamera(px, py);
                setScrollX(1);
                setScrollY(15);

                if (!player.isOnCartLocked() && !player.isOnCart()) {
                    setPhase(1);
                } else {
                    setPhase(7);
                }

                // The phase is chosen before scrolling, so the rail or cart phase is already set
                // when the offsets are computed.
                clearStats(cameraTargetSet);
                scrollCamera();
                updateCameraOffsets();
                setCamera(viewOffsetX, viewOffsetY);

            }
            break;
            case 1:
                resetActors();
                break;
            case 3:
            case 5:
                followPlayer();
                break;
            case 7:

                if (currentScreen != null && currentScreen.isRunning()) {

                    // Horizontal follow happens only while currentScreen is running. Otherwise
                    // only the vertical offset tracks the player.
                    viewOffsetX = (player.posX >> 8) - 200;
                    viewOffsetY = (player.posY >> 8) - (720 / 2);

                } else {

                    viewOffsetY = (player.posY >> 8) - (720 / 2);
                }

                break;
            case 8:

                // The same as subtracting 400 pixels from the player's pixel x. The subtraction is
                // done before the shift, in fixed point.
                viewOffsetX = (player.posX - (400 << 8)) >> 8;
                viewOffsetY = (player.posY >> 8) - (720 / 2);
                break;
            case 2:
            case 4:
            case 6:
                break;
            default:
                assert_(false, "Unknow Camera Type!!!!!");
                break;
        }

        // Flags 256, 512 and 2048 select the parallax path. Flag 1024 selects the wrapping
        // two-layer path, and the parallax path takes precedence when both are set.
        if (hasFlag(256) || hasFlag(512) || hasFlag(2048)) {

            updateCameraOffsets();
            clampCamera();

            // A camera target drives layer 0 from its stats[11] and stats[12] instead of the
            // camera position.
            if (cameraTarget != null) {
                SoundManager.setScroll(0, cameraTarget.stats[11], cameraTarget.stats[12]);
            } else {

                int scrollX = cameraX;
                int scrollY = cameraY;

                if (hasFlag(1)) {

                    if (hasBonusFlag()) {

                        if (autoScroll) {

                            // With the bonus flag, layer 0 advances one pixel per call while
                            // autoScroll is on, independent of cameraX, and then adds the shift
                            // and shake offsets.
                            cameraOffsets[11]++;
                        }

                        scrollX = cameraOffsets[11] + cameraShiftX + delayTimer;
                    } else {
                        // Without the bonus flag, layer 0 moves at one fifth of the camera speed.
                        // For example, cameraX = 1000 puts layer 0 at 200.
                        scrollX = cameraX / 5;
                    }

                    scrollY = cameraY / 5;
                }

                SoundManager.setScroll(0, scrollX, scrollY + ScriptRunner.pendingValue);
            }

            SoundManager.setScroll(1, cameraX, cameraY + ScriptRunner.pendingValue);

            if (hasFlag(2048)) {
                SoundManager.setScroll(4, cameraX, cameraY + ScriptRunner.pendingValue);
            }

            if (hasFlag(2)) {
                SoundManager.setScroll(2, cameraX, cameraY + ScriptRunner.pendingValue);
            }

        } else if (hasFlag(1024)) {

            updateCameraOffsets();
            clampCamera();

            if (currentScreen == null || !player.hasFlag(536870912)) {
                // The index arithmetic resolves to offsets 12 += 16 and 14 += 18. This advances
                // the two wrapped layers by per-frame speeds kept in slots 16 and 18.
                cameraOffsets[13 - 1] += cameraOffsets[19 - 3];
                cameraOffsets[15 - 1] += cameraOffsets[21 - 3];
            }

            // Positions wrap by one layer width. For example, with a width of 512, a position of
            // 515 becomes 3. A single subtraction is enough only while the speed is smaller than
            // the width.
            if (cameraOffsets[12] >= SoundManager.getPixelWidth(3)) {
                cameraOffsets[12] -= SoundManager.getPixelWidth(3);
            }

            if (cameraOffsets[14] >= SoundManager.getPixelWidth(4)) {
                cameraOffsets[14] -= SoundManager.getPixelWidth(4);
            }

            SoundManager.setScroll(0, 0, cameraY);
            SoundManager.setScroll(3, cameraOffsets[12], cameraY);

            SoundManager.setScroll(1, cameraX, cameraY);

            SoundManager.setScroll(4, cameraOffsets[14], cameraY);
        }

        // Addition binds tighter than the shift, so each bound is (pixel expression) << 8. This
        // keeps the rectangle in the same fixed point as entity positions.
        cameraBounds[1] = cameraY << 8;
        cameraBounds[0] = cameraX << 8;
        cameraBounds[3] = 480 + cameraY << 8;
        cameraBounds[2] = 800 + cameraX << 8;

        // The extended rectangle adds 384 pixels above, 288 below and 640 on each side. For
        // example, cameraX = 100 gives a left edge of (100 - 640) << 8 = -138240.
        cameraBoundsMax[1] = cameraY - 480 * 80 / 100 << 8;
        cameraBoundsMax[0] = cameraX - 800 * 80 / 100 << 8;
        cameraBoundsMax[3] = 480 + cameraY + 480 * 60 / 100 << 8;
        cameraBoundsMax[2] = 800 + cameraX + 800 * 80 / 100 << 8;

    }

    public static void tickScheduled(final int arg) {
        // The action fires on the tick where the delay reaches exactly zero, which is the 10th
        // call after scheduleAction. The fields are cleared after runScheduled returns.
        if (scheduledActive) {
            scheduledDelay--;
            if (scheduledDelay == 0) {
                playSound(scheduledId, arg);
                scheduledActive = false;
                scheduledId = -1;
                scheduledDelay = -1;
            }
        }
    }

    /**
     * Returns a position in the combined pool, or -1 when the id is not found. Font rows are
     * offset by the common row count. Tile rows are also offset by the dataPairs and dropTable row
     * counts, which currently gives 0 + 2 + 11 = 13, so tile row 1 maps to 14. The byte cast wraps
     * any total above 127.
     */
    public static byte cacheIndexOf(final byte id) {
        byte ret = -1;
        if (loadMode == 1) {
            if (cacheKind >= 13 && cacheKind < 57) {
                ret = lookupSpriteIndex(id);
            } else if (cacheKind == 3) {
                final byte index = findRowIndex(spriteTableD, id);
                log("......................... cache pool tile: " + index);
                if (index != -1) {
                    ret = (byte)(index + commonCache.length + dataPairs.length + dropTable.length);
                }
            }
        } else if (loadMode == 0 && cacheKind == 2) {
            final byte index = findRowIndex(dataPairs, id);
            log("......................... cache pool font: " + index);
            if (index != -1) {
                ret = (byte)(index + commonCache.length);
            }
        } else {
            log("......................... cache pool common: " + findRowIndex(commonCache, id));
            ret = findRowIndex(commonCache, id);
        }
        return ret;
    }

    static int checkRegionHit(final int rx, final int ry, final int rw, final int rh, final int px, final int py, final int pw, final int ph) {
        // Reads up to two intersection points that segmentIntersect leaves in MathUtil.hitPoints.
        // It returns 0 when no point lies inside the region, 2 when exactly one does and 4 when
        // both do.
        if (segmentIntersectsRect(rx, ry, rw, rh, px, py, pw, ph) == 0) {
            return 0;
        }
        int hits = 0;
        if (isBetween(MathUtil.tileLimits[0][0], rx, rw) && isBetween(MathUtil.tileLimits[0][1], ry, rh)) {
            hits++;
        }
        if (isBetween(MathUtil.tileLimits[1][0], rx, rw) && isBetween(MathUtil.tileLimits[1][1], ry, rh)) {
            // When only the second point is inside, it is copied into slot 0, so on a result of 2
            // the hit is always in hitPoints[0].
            if (hits == 0) {
                MathUtil.tileLimits[0][0] = MathUtil.tileLimits[1][0];
                MathUtil.tileLimits[0][1] = MathUtil.tileLimits[1][1];
            }
            hits++;
        }
        if (hits == 1) {
            return 2;
        }
        if (hits == 0) {
            return 0;
        }
        return 4;
    }

    /**
     * Reads a sprite header, then two shorts into dst[5] and dst[6] and five unsigned bytes into
     * dst[7] to dst[11]. It returns the offset just past the entry, 9 bytes after the header, and
     * dst must have at least 12 elements.
     */
    static int readTileEntry(final byte[] src, int len, final short[] dst) {
        len = readSpriteHeader(src, len, dst);
        dst[5] = readShort(src, len);
        len += 2;
        dst[6] = readShort(src, len);
        len += 2;
        dst[7] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[8] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[9] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[10] = (short)(readByte(src, len) & 0xFF);
        ++len;
        dst[11] = (short)(readByte(src, len) & 0xFF);
        ++len;
        return len;
    }

    public static Actor createPickup(final int x, final int y, final int type, final int flags) {
        // Builds the same short record loadLevel passes to spawn: type 7, id -1, then the position
        // converted from fixed point to pixels, then the item type and flags.
        return Actor.spawn(7, new short[] {
                7, -1, (short)(x >> 8), (short)(y >> 8), (short)type, (short)flags
        });
    }


    public static String getLangSuffix(final int lang) {
        // Language indexes 0 to 6 each map to a folder suffix. Any other value, including the
        // initial -1, falls back to "/EN".
        switch (lang) {
            case 0:
                return "/EN";
            case 1:
                return "/FR";
            case 2:
                return "/DE";
            case 3:
                return "/ES";
            case 4:
                return "/IT";
            case 5:
                return "/BR";
            case 6:
                return "/PT";
            default:
                return "/EN";
        }
    }

    /**
     * Each accented capital is replaced by exactly one letter, so the string length never changes.
     * This keeps length and the loop index valid after every rebuild. Code points not listed are
     * left as they are.
     */
    public static final String stripAccents(String text) {
        if (text == null) {
            return null;
        } else {
            String text2 = text;
            final int length = text2.length();

            for (int i = 0; i < length; ++i) {

                switch (text2.charAt(i)) {
                    case 192:
                    case 193:
                    case 194:
                    case 195:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('A').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 199:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('C').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 200:
                    case 201:
                    case 202:
                    case 203:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('E').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 206:
                    case 207:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('I').append(text2.substring(i + 1, length)).toString();
                        break;
                    case 212:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('O').append(text2.substring(i + 1, length)).toString();
                        break;
                    case 219:
                    case 217:
                        text2 = new StringBuffer().append(text2.substring(0, i)).append('U').append(text2.substring(i + 1, length)).toString();
                        break;

                    case 58:
                    case 63:
                    case 33:
                        // A space before ':', '?' or '!' becomes the 0xBA glyph
                        if (i > 0 && text2.charAt(i - 1) == ' ') {
                            text2 = new StringBuffer().append(text2.substring(0, i - 1)).append((char)186).append(text2.substring(i, length)).toString();
                        }
                        break;
                }
            }
            return text2;
        }
    }

    public static void loadLanguage() {
        SaveData recordStore = null;

        try {
            // The second argument lets the record store be created when it does not exist yet. An
            // empty store falls back to the default language.
            recordStore =  SaveData.open("/RECORD_LANG", true);

            new StringBuffer().append("rs.getNumRecords() =").append(recordStore.getSlotCount()).toString();
            if (recordStore.getSlotCount() <= 0) {
                detectLanguage();
            } else {
                // The language is the first four bytes of record 1, read as a big-endian int by
                // DataInputStream. Any exception leaves currentLanguage at its previous value.
                currentLanguage = (new DataInputStream(new ByteArrayInputStream(recordStore.loadBytes(1)))).readInt();
                new StringBuffer().append("s_currentLang = ").append(currentLanguage).toString();
            }
        } catch (final Exception e) {
            new StringBuffer().append("Error: ").append(e).toString();
        }
        try {
            // Closing is in its own try, so a failure there is also swallowed.
            recordStore.close();
        } catch (final Exception ex) {}
    }

    public static void drawScaled(final int minX, final int maxX, final int minY, final int maxY, final int frames) {
        // The offsets are chosen at random, using max + 1 as the upper argument to randomRange,
        // and then passed to drawShaken along with the frame count.
        drawShaken(randomRange(minX, maxX + 1), randomRange(minY, maxY + 1), frames);
    }

    public static void drawFrame(final int percent, final int x, final int y, final int w, final int wr, final int h) {
        startScreenEffect(percent, 0, x, y, w, wr, h);
    }

    public static void startLevel(final int subLevel, final int variant, final boolean isBoss) {

        levelMode = 1;
        dialogAllowsShortcut = isBoss;
        // Both sub-level markers are reset to -1, so no previous sub-level is remembered when the
        // new level begins.
        dialogId = subLevel;
        currentLevelName = getText(subLevel);
        dialogSelection = -1;
        dialogHighlight = dialogSelection;

        dialogType = variant;

        // The title is wrapped to 750 pixels before it is stored, and levelSeed takes the line
        // count of that wrapped text.
        GameEngine.titleText = fontLayers[7].wrapText(currentLevelName, 750);
        fontLayers[7].setText(GameEngine.titleText);

        levelSeed = SpriteSheet.getLineCount();
        autoCollect = true;
        loadCacheSet(-1, cacheSlots, 5);
    }

    static void initBuffers(final int level, final int cameraSet, final int[] itemIds) {

        // Allocates four sprites and eight data rows per item. For example, 3 item ids give 12
        // sprites and 24 rows. The level parameter shadows the static field of the same name.
        final int frameCount = itemIds.length * 4;
        final int dataCount = itemIds.length * 4 + frameCount;
        spriteFrames = new SoundManager[frameCount];
        frameData = new short[dataCount][];
    }

    public static void setTileTable(final int itemId, final int[] itemIds, final int option) {

        itemList = itemIds;
        listSize = itemIds.length;
        scrollLimit = listSize;

        // itemBuffer holds 20 entries, so callers must pass at most 20 ids.
        for (int i = 0; i < listSize; ++i) {
            itemBuffer[i] = itemIds[i];
        }

        setVisibleRows(itemId, option);
    }

    static void drawEntity(final int itemIndex, final short[] itemData, final int originX, final int originY) {
        final int x1 = itemData[2] + originX;
        final int y1 = itemData[3] + originY;
        final short rgb1 = itemData[5];
        final short rgb2 = itemData[6];

        // Bytes 7, 8 and 9 are packed as 0xRRGGBB. For example, 255, 128 and 0 give 0xFF8000. The
        // rectangle uses entries 5 and 6 of the entry data and is drawn one pixel below the stored
        // y.
        setColor((itemData[7] & 0xFF) << 16 | (itemData[8] & 0xFF) << 8 | (itemData[9] & 0xFF));
        drawRect(graphics, x1, y1 + 1, rgb1, rgb2);
    }

    // Draws black bars at the top and bottom of the screen.
    public static void drawStatus(final Graphics g) {
        if (comboState != 0) {
            g.setColor(0);
            // The bar height grows with comboCounter. At 8 each bar is 120 pixels, and at 16 each
            // bar is 240 pixels, so the two bars meet and cover all 480 rows.
            final int barHeight = comboCounter * 240 / 16;
            fillRect(g, 0, 0, 800, barHeight);
            fillRect(g, 0, 480 - barHeight, 800, barHeight);
        }
    }

    static void setSpriteOffset(final SpriteSheet drawable, final int mode, final int alpha) {

        // The upper bound is inclusive, so mode may equal paletteMax.
        if (mode < 0 || mode > drawable.paletteCount) {
            return;
        }

        for (int i = 0; i < drawable.palettes[mode].length; i++) {
            // Entries whose color is 0xFF00FF are skipped. Every other entry keeps its RGB, and
            // its alpha is scaled by alpha percent. For example, an alpha byte of 200 at 50
            // becomes 100.
            if ((drawable.palettes[mode][i] & 0xFFFFFF) != 0xFF00FF) {

                final int alphaValue = (drawable.palettes[mode][i] >> 24 & 0xFF) * alpha / 100;
                drawable.palettes[mode][i] &= 0xFFFFFF;
                drawable.palettes[mode][i] |= (alphaValue & 0xFF) << 24;
            }
        }
    }

    public static void loadStrings(final String fileName, final int group) {
        openPack(fileName);
        openEntry(group);

        menuHelp = null;
        beginEntry();

        // The entry holds a string count, then that many cumulative end offsets, then all strings
        // as one UTF-8 block. Its total size is therefore the last offset.
        final int count = MathUtil.readInt();
        menuHelp = new String[count];
        final int[] lengths = new int[count];
        for (int j = 0; j < count; ++j) {
            lengths[j] = MathUtil.readInt();
        }

        final int totalLength = lengths[count - 1];
        final byte[] rawBuffer = new byte[totalLength];

        // The resource is closed as soon as the raw bytes are read, before any decoding.
        MathUtil.readBytes(rawBuffer, 0, totalLength);
        MathUtil.closePack();

        try {
            for (int i = 0; i < count; ++i) {
                if (i == 0) {
                    menuHelp[i] = new String(rawBuffer, 0, lengths[i], "UTF-8");
                } else {
                    // Each string spans from the previous end offset to its own. For example,
                    // offsets {3, 7} give bytes 0 to 3 for the first string and 4 bytes starting
                    // at 3 for the second.
                    menuHelp[i] = new String(rawBuffer, lengths[i - 1], lengths[i] - lengths[i - 1], "UTF-8");
                }
            }
            // Accents are stripped only when the locale from getLocale(2) occurs within "EN". An
            // exception during decoding leaves the remaining labels null.
            if ("EN".indexOf(GameEngineActivity.engine.languageCodeAt(2)) >= 0) {
                for (int i = 0; i < count; ++i) {
                    menuHelp[i] = stripAccents(menuHelp[i]);
                }
            }
        } catch (final Exception ex) {}

    }

/*
 * Keeps the game's shared state in static fields and holds the helpers that read and change it.
 * That state covers screen switching, menu and page selection, timed transitions, drifting weather
 * sprites, key prompts and parsed map scripts. changeState only records the wanted screen in
 * nextState and raises pendingSwitch, so the switch itself is applied by whatever loop reads that
 * flag. updateTransition drives a timer that counts up to 600 and back down to 0; drawTabs and
 * drawPageSelector read the same timer to make the selection blink while it closes. initFlakes
 * must run before updateFlakes and drawFlakes do anything; releaseFlakes turns them off again by
 * clearing the arrays they check.
 */
    static boolean frozen;
    public static boolean pendingSwitch;
    public static int targetState;
    public static int scrollOffset;
    public static SoundManager tileLayerC;
    /**
     * Direction of the transition timer: positive counts startTime2 up, negative counts it down
     * and 0 means idle; updateTransition sets it back to 0 when either end is reached.
     */
    public static int startTime;
    public static int tickCount;
    public static String stageName;
    public static int stageIndex;
    public static int selectedTab;
    public static boolean optionEnabled;
    public static int optionValue;
    public static int optionIndex;
    public static int rowCount;
    public static int selectedRow;
    public static int returnState;
    public static boolean dialogOpen;
    public static int[] tabValues;
    public static boolean dialogVisible;
    public static int slideState;
    public static boolean showArrows;
    /**
     * Filled by loadMapData, indexed [entry][chunk]; each chunk array ends in two extra bytes
     * holding, little endian, the offset of its block data from the chunk start.
     */
    public static byte[][][] mapData;
    public static int selectedMode;
    static SoundManager effectSprite;
    static int effectTimer;
    public static SoundManager[] effectSprites;
    public static int promptType;
    public static int promptProgress;
    public static int promptX;
    public static int promptY;
    static Actor focusActor;
    static Actor eventActor;
    public static Actor cutsceneActor;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] spawnPairs = {{1, 30}, {2, 30}};
    public static int pendingIndex = -1;
    public static boolean inMenu = false;
    public static boolean loaded = false;
    public static boolean scrollEnabled = true;
    /**
     * handleToggleOption flips this flag and musicOn (along with vibrationOn), and
     * refreshToggleLabel reads them to choose label 12 or 13.
     */
    public static boolean soundOn = true;
    /**
     * startSpawnBatch case 1 loops over this array's length while writing into a three-entry
     * array, so its length must not exceed 3.
     */
    public static int[] slotValues = new int[11];
    /**
     * Read by drawList (drawPageSelector reads itemBuffer, whose entries it shows by their low 28 bits).
     */
    public static int[] listValues = new int[20];
    public static boolean hintShown = false;
    public static boolean tutorialShown = false;
    /**
     * Unlike the menu id lists around it this one is not final, so the array reference can be
     * swapped at runtime.
     */
    public static int[] menuItemsExtended = {65, 63, 44, 64, 50, 51, 104};
    /**
     * Row ids shown on the pause menu.
     */
    public static final int[] pauseItems = {66, 67, 50, 51, 43, 55};
    public static final int[] optionItems = {37, 38, 39};
    public static final int[] settingsItems = {10, 11, 57, 36, 56, 53, 108};
    public static final int[] settingsItemsAlt = {10, 11, 57, 36, 56, 53, 51};
    public static final int[] settingsItemsShort = {10, 11, 57};
    public static final int[] levelItems = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    public static boolean menuOpening = false;
    public static int menuTimer = 0;
    /**
     * Holds fixed-point coordinates with 8 fractional bits, since drawPageSelector shifts them
     * right by 8; row 2 moves the page carousel, rows 0 and 1 move the title and value.
     */
    public static int[][] slidePositions = cursorPos;
    public static boolean targetingDisabled;
    public static boolean resumeRequested;
    public static boolean returnFromMenu;
    /**
     * Entry 3 is the upper limit for the random height at which updateFlakes respawns a flake.
     */
    public static int[] viewBounds;
    public static boolean isReady;
    private static boolean snowEnabled;
    static SoundManager[] flakeSprites;
    /**
     * Position and speed of each flake; a speed of 0 marks a flake that is hidden and waiting to
     * respawn.
     */
    private static int[] flakeX;
    private static int[] flakeY;
    private static int[] flakeSpeed;
    public static boolean flakesActive;
    public static int flakeType;
    public static int slideOffset;
    public static int slideStep;
    public static int bobX;
    public static int bobY;
    /**
     * In prompt type 1 each entry is a key bit index, tested as 1 << key; type 3 passes entry 0 to
     * isKeyPressed unshifted, so there it acts as a mask.
     */
    public static int[] promptKeys;
    public static boolean promptActive;
    public static int effectIndex;
    /**
     * Horizontal offset added to promptX for each key sprite in prompt type 1.
     */
    public static int[] effectOffsetX;
    public static int pendingSlot;
    public static boolean pendingActive;
    public static int pendingValue;
    /**
     * resetAnimations sizes both this and animData to 33 slots.
     */
    static short[][][] altAnimData;
    static short[][] frameSet;
    static short[][] altFrameSet;
    static SoundManager[] spriteFrames;
    /**
     * drawTabs draws this tab's background but skips its number.
     */
    static int hiddenTab;
    static int listX;
    static int listY;
    static boolean compactList;

    // Splits the packed map stream into chunks; each chunk gets its data offset appended (little endian)
    public static void loadLevelData(byte[] data) {
        // Layout: a count byte, then per entry a 2-byte little-endian flag word, a chunk-count
        // byte, two bytes that are skipped, then the chunks back to back. The count is a signed
        // byte widened to short.
        short count = (short) data[0];
        mapData = new byte[count][][];
        mapFlags = new short[count];
        // Reading starts after the count byte.
        int pos = 0 + 1;
        for (int entry = 0; entry < count; entry++) {
            mapFlags[entry] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
            pos += 2;
            byte chunkCount = data[pos];
            mapData[entry] = new byte[chunkCount][];
            int[] offsets = new int[chunkCount];
            // Skips the chunk-count byte and the two bytes after it that are never read.
            pos = pos + 1 + 2;
            int chunk = 0;
            while (chunk < chunkCount) {
                byte kind = data[pos];
                // The chunk header is a kind byte plus one more byte; kinds 2 and 3 carry two
                // extra header bytes, so their block count sits 2 bytes further on.
                int dataStart = pos + 1 + 1;
                switch (kind) {
                    case 2:
                        dataStart += 2;
                        break;
                    case 3:
                        dataStart += 2;
                        break;
                    default:
                        break;
                }
                // Little-endian block count, so bytes 0x03 0x01 give 3 + 256 = 259.
                short blockCount = (short) ((data[dataStart] & 0xff) + ((data[dataStart + 1] & 0xff) << 8));
                dataStart += 2;
                int end = dataStart;
                // Walks the blocks only to find where the chunk ends; each block is two bytes that
                // are skipped, an op-count byte and that many ops, each made of an opcode and its
                // argument bytes.
                for (int block = 0; block < blockCount; block++) {
                    end += 2;
                    byte opCount = data[end];
                    end++;
                    for (int op = 0; op < opCount; op++) {
                        int next = end + 1;
                        byte opcode = data[end];
                        if (opcode >= 100) {
                            // Opcodes of 100 and up get their argument length from
                            // getOpcodeArgSize; the lower ones use the fixed sizes below.
                            end = getOpcodeArgSize(opcode) + next;
                        } else {
                            // skip the arguments of the opcode
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    end = next + 2 + 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    end = next + 1;
                                    break;
                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    end = next + 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // (opcode - 34) % 3 + 1 is shifted left before the addition,
                                    // giving 2, 4 or 6 bytes plus 2, so opcodes 34, 35 and 36 skip
                                    // 4, 6 and 8 argument bytes.
                                    end = ((opcode - 34) % 3 + 1 << 1) + 2 + next;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // The same sum without the extra 2: opcodes 37, 38 and 39 give
                                    // 3, 4 and 5 for (opcode - 34), so 0, 1 and 2 after % 3, and
                                    // skip 2, 4 and 6 bytes.
                                    end = ((opcode - 34) % 3 + 1 << 1) + next;
                                    break;
                                default:
                                    end = next;
                                    break;
                            }
                        }
                    }
                }
                // The chunk runs from its kind byte up to the byte after its last op, and the next
                // chunk starts at end.
                int length = end - pos;
                mapData[entry][chunk] = new byte[length + 2];
                // Offset of the first block from the chunk start: 4 for most kinds, for example,
                // and 6 for kinds 2 and 3.
                offsets[chunk] = dataStart - pos;
                System.arraycopy(data, pos, mapData[entry][chunk], 0, length);
                mapData[entry][chunk][length] = (byte) (offsets[chunk] & 0xff);
                mapData[entry][chunk][length + 1] = (byte) (offsets[chunk] >> 8 & 0xff);
                chunk++;
                pos = end;
            }
        }
    }

    /**
     * Draws count tabs from frameSet, whose frames are grouped in rows of count: row 0 is a plain
     * tab, row 1 a highlighted tab, row 4 a plain number and row 5 a selected number. Drawing
     * starts at tab start and wraps around with modulo.
     */
    static void drawTabs(int[] values, int listId, int listPos, int selected, int count, int start, int layout) {
        for (int index = 0; index < count; index++) {
            int tab = (start + index) % count;
            int frame;
            int valueFrame;
            if (selected == tab) {
                // the selected tab blinks while the transition closes
                frame = startTime == -1 ? startTime2 / 100L % 2L != 0L ? count * 0 + tab : count * 1 + tab : count * 1 + tab;
                valueFrame = count * 5 + tab;
            } else {
                frame = count * 0 + tab;
                valueFrame = count * 4 + tab;
            }
            drawFrame(listId, frameSet[frame], 0, 0);
            if (activeSlot != tab) {
                // The mask keeps the low 28 bits, so high flag bits stored in the value are never
                // drawn.
                drawMenuItem(values[tab] & 0xfffffff, listId, frameSet[valueFrame], 0, 0);
            }
        }
    }

    /**
     * Inclusive range test in which the bounds may come in either order: isBetween(5, 10, 0) is
     * true. With equal bounds only that exact value passes.
     */
    public static boolean isBetween(int value, int from, int to) {
        boolean result = false;
        if (from < to) {
            if (value >= from && value <= to) {
                result = true;
            }
        } else if (value >= to && value <= from) {
            result = true;
        }
        return result;
    }

    static boolean isStaticBlock(Actor actor) {
        // While targetingDisabled is set no actor qualifies; otherwise only type ids 100, 101, 103
        // and 105 do.
        return targetingDisabled ? false : actor.type == 100 || actor.type == 101 || actor.type == 103 || actor.type == 105;
    }

    static boolean shouldInsertBefore(Actor first, Actor second) {
        // Draw-order rule: a lower layer comes first, and within the same layer the smaller posY
        // comes first, so actors higher on screen are drawn behind.
        return first.layer < second.layer ? true : first.layer == second.layer && first.posY < second.posY;
    }

    /**
     * Returns true only on the call at which the timer reaches an end. sceneReady is set on every
     * call while the timer runs.
     */
    public static boolean updateTransition(boolean applyAction) {
        // Any pending action turns the timer into a countdown, even one that is still counting up,
        // so the action fires when the time runs back to 0.
        if (transition != 0 && startTime != -1) {
            startTime = -1;
        }
        if (startTime > 0) {
            startTime2 += (long) MathUtil.frameTime;
            sceneReady = true;
            // Counting up stops at 600, which holds the clamp that the countdown and the blink
            // checks start from.
            if (startTime2 > 600L) {
                startTime2 = 600L;
                startTime = 0;
                return true;
            }
        } else if (startTime < 0) {
            startTime2 -= (long) MathUtil.frameTime;
            sceneReady = true;
            if (startTime2 <= 0L) {
                startTime2 = 0L;
                startTime = 0;
                // When applyAction is false the action is dropped without effect, because
                // transitionAction is still set to 0 below.
                if (applyAction) {
                    if (transition == 4) {
                        // Going back to state 15 from menu context 10 switches the context to 15
                        // and opens state 4 instead of state 15.
                        if (targetState == 15 && returnState == 10) {
                            returnState = 15;
                            changeState(4);
                        } else {
                            changeState(targetState);
                        }
                    } else if (transition == 1) {
                        changeState(4);
                    } else if (transition == 2) {
                        // Actions 2 and 3 give a yes or no answer: they set confirmed, hide the
                        // dialog and set startTime to 1, so the timer counts up again from 0.
                        dialogClosed = true;
                        startTime = 1;
                        dialogVisible = false;
                    } else if (transition == 3) {
                        dialogClosed = false;
                        startTime = 1;
                        dialogVisible = false;
                    }
                }
                transition = 0;
                return true;
            }
        }
        return false;
    }

    public static boolean isEmptyBox(int[] rect) {
        return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
    }

    /**
     * Compares entry by entry: the first two values of rect must be at least those of area and the
     * last two at most those of area, with equal edges counting as inside.
     */
    public static boolean overlapsBoxes(int[] rect, int[] area) {
        return rect[0] >= area[0] && rect[1] >= area[1] && rect[2] <= area[2] && rect[3] <= area[3];
    }

    static short[] copyFrame(short[] source) {
        short[] copy = new short[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    public static void clearPending() {
        pendingActive = false;
        pendingSlot = -1;
        pendingValue = -1;
    }

    public static void prepareScreenChange() {
        stopSound();
    }

    public static void soundModeOn() {
        setPhase(1);
    }

    public static void soundModeOff() {
        setPhase(0);
    }

    /**
     * Drops every loaded animation and frame table and turns compact list mode off, so the next
     * drawList uses the full layout until compactList is set again.
     */
    static void resetAnimations() {
        layouts = animData = new short[33][][];
        altAnimData = animBuffer = animDataB = new short[33][][];
        for (int index = 0; index < 33; index++) {
            animData[index] = (short[][]) null;
            altAnimData[index] = (short[][]) null;
        }
        frameData = (short[][]) null;
        frameSet = (short[][]) null;
        altFrameSet = (short[][]) null;
        spriteFrames = null;
        compactList = false;
    }

    static int recordHeaderSize() {
        return 8;
    }

    static int recordBaseLength() {
        return 5;
    }

    static boolean isCompactList() {
        return compactList;
    }

    static void prepareList() {
        prepareListItems(listX, listY, listValues);
    }

    static void drawList() {
        // compactList picks the layout; only the full layout uses listY, rowCount and visibleRows.
        if (isCompactList()) {
            drawCompactList(itemBuffer, stageIndex, itemCursor, listSize);
        } else {
            drawFullList(itemBuffer, stageIndex, listY, itemCursor, listSize, listOffset, visibleRows);
        }
    }

    static void drawTabBar() {
        // Always two tabs, drawn from tab 0.
        drawTabs(spriteRefs, listX, listY, dialogSelection, 2, 0, 2);
    }

    static void updateList() {
        updateListInput(listValues, listX, listY, scrollOffset, selectedRow, rowCount, visibleRows);
    }

    public static void resetRain() {
        isReady = false;
        rainFlip = false;
        rainTick = 0;
    }

    /**
     * Besides clearing the flags, this frees the flake arrays, so updateFlakes and drawFlakes do
     * nothing until initFlakes runs again.
     */
    private static void stopSnow() {
        snowEnabled = false;
        particlesReady = false;
        rainFlip = true;
        releaseFlakes();
    }

    /**
     * Makes the two flake sprites and their coordinate arrays. The new coordinate arrays
     * start at zero, so every flake has speed 0 and the next updateFlakes respawns it if
     * flakesActive is set. Type 0 uses spritePool[7] and type 1 uses spritePool[33].
     */
    public static void initFlakes() {
        flakeX = new int[2];
        flakeY = new int[2];
        flakeSpeed = new int[2];
        flakeSprites = new SoundManager[2];
        for (int index = 0; index < 2; index++) {
            if (flakeType == 0) {
                flakeSprites[index] = new SoundManager(spritePool[7], flakeX[index], flakeY[index]);
                flakeSprites[index].switchTrack(randomRange(0, 2) + 7, -1);
            } else {
                flakeSprites[index] = new SoundManager(spritePool[33], flakeX[index], flakeY[index]);
                flakeSprites[index].switchTrack(randomRange(0, 1) + 0, -1);
            }
        }
    }

    public static void releaseFlakes() {
        flakeX = null;
        flakeY = null;
        flakeSpeed = null;
    }

    /**
     * Flakes move left by a negative speed each frame. During a cutscene, coordinates and speeds
     * are screen values with fixed limits; otherwise they are world values taken from cameraX.
     */
    public static void updateFlakes() {
        if (flakeX != null) {
            // A flake is stopped once it passes 400 units left of the camera.
            int leftLimit = MathUtil.toFixed(cameraX - 400);
            if (cutsceneActor != null) {
                leftLimit = -400;
            }
            for (int index = 0; index < 2; index++) {
                // Speed 0 marks a flake that has left the view or was never placed; it is only
                // placed again while flakesActive is set, otherwise it stays hidden.
                if (flakesActive && flakeSpeed[index] == 0) {
                    // respawn the flake at the right edge
                    flakeX[index] = MathUtil.toFixed(cameraX + 2400);
                    if (cutsceneActor != null) {
                        flakeX[index] = 2400;
                    }
                    flakeY[index] = randomRange(player.bounds[1], cameraBounds[3]);
                    // A random speed of -3840 to -2560 per frame; in a cutscene it is converted to
                    // screen scale so it matches the screen-space positions.
                    flakeSpeed[index] = randomRange(-3840, -2560);
                    if (cutsceneActor != null) {
                        flakeSpeed[index] = MathUtil.fromFixed(flakeSpeed[index]);
                    }
                    // While the view scrolls, the player's horizontal speed is subtracted, so
                    // flakes move faster against the scroll direction.
                    if (isScrolling()) {
                        if (cutsceneActor != null) {
                            flakeSpeed[index] -= MathUtil.fromFixed(player.velX);
                        } else {
                            flakeSpeed[index] -= player.velX;
                        }
                    }
                    if (flakeType == 0) {
                        flakeSprites[index].switchTrack(randomRange(7, 9), -1);
                    } else {
                        flakeSprites[index].switchTrack(randomRange(0, 1) + 0, -1);
                    }
                } else {
                    flakeX[index] += flakeSpeed[index];
                    // Setting speed to 0 hides the flake in drawFlakes and lets the next update
                    // respawn it.
                    if (flakeX[index] < leftLimit) {
                        flakeSpeed[index] = 0;
                    }
                }
            }
        }
    }

    public static void drawFlakes() {
        if (flakeX != null) {
            for (int index = 0; index < 2; index++) {
                if (flakeSpeed[index] != 0) {
                    if (cutsceneActor != null) {
                        // In a cutscene x is already a screen value, so only y is converted.
                        flakeSprites[index].setPosition(flakeX[index], toScreenY(flakeY[index]));
                    } else {
                        flakeSprites[index].setPosition(toScreenX(flakeX[index]), toScreenY(flakeY[index]));
                    }
                    flakeSprites[index].advance(MathUtil.frameTime);
                    flakeSprites[index].draw();
                }
            }
        }
    }

    public static void drawEffect() {
        // The timer is decremented before the check, so a timer of 3 draws on two frames (2 and 1)
        // and then stops.
        if (effectSprite != null && --effectTimer > 0) {
            effectSprite.advance(MathUtil.frameTime);
            int x;
            int y;
            // Where the effect is drawn depends on its animation: 157 is drawn at (720, 240), all
            // others at (760, 320), and animation 125 is moved 264 to the left, to 496.
            if (effectSprite.getTrackIndex() == 157) {
                x = 720;
                y = 240;
            } else {
                x = 760;
                y = 320;
            }
            if (effectSprite.getTrackIndex() == 125) {
                x -= 264;
            }
            int drawX = effectSprite.getTrackIndex() == 126 ? x + 0 : x;
            effectSprite.setPosition(drawX, y);
            effectSprite.advance(MathUtil.frameTime);
            effectSprite.draw();
        }
    }

    /**
     * Sets up a slide from 0 towards 40 in steps of 4; slideOut is the reverse, starting at 40
     * with a step of -4.
     */
    public static void slideIn() {
        slideOffset = 0;
        slideStep = 4;
    }

    public static void slideOut() {
        slideOffset = 40;
        slideStep = -4;
    }

    public static void resetBob() {
        bobX = 0;
        bobY = 0;
    }

    /**
     * Menu 21 when the online service is available and the user is signed in, 20 when it is
     * available but not signed in, and 6 when it is not available; the list is then rebuilt for
     * that menu.
     */
    public static void openOnlineMenu() {
        if (Sys.isAvailable()) {
            if (Sys.isLoggedIn()) {
                openMenu(21);
            } else {
                openMenu(20);
            }
        } else {
            openMenu(6);
        }
        updateList();
    }

    /**
     * Draws the page carousel with the current page in the middle and its neighbours on both
     * sides, wrapping around the ends. With 4 pages and cursorIndex 0, previous is (0 + 4 - 1) % 4 =
     * 3, beforePrevious is 2, next is 1 and afterNext is 2.
     */
    public static void drawPageSelector() {
        int nextFrameBase = 12;
        int previous = (cursorIndex + getPageCount() - 1) % getPageCount();
        int beforePrevious = (cursorIndex + getPageCount() - 2) % getPageCount();
        int next = (cursorIndex + 1) % getPageCount();
        int afterNext = (cursorIndex + 2) % getPageCount();
        int slideX = slidePositions[2][0] >> 8;
        int slideY = slidePositions[2][1] >> 8;
        int currentFrameBase;
        int previousFrameBase;
        // Frame base 2 marks the page that sits in, or is sliding into, the middle slot; all other
        // pages use base 12. While sliding right the previous page takes base 2 and the page
        // before it enters from the left; while sliding left the next page takes base 2 and the
        // page after it enters from the right.
        if (slideState != 0) {
            if (slideX == 0) {
                currentFrameBase = 2;
                previousFrameBase = 12;
            } else if (slideX > 0) {
                fontLayers[14].paintFrame(MathUtil.graphics, beforePrevious + 12, slideX - 259, slideY + 54, 0);
                currentFrameBase = 12;
                previousFrameBase = 2;
            } else if (slideX < 0) {
                fontLayers[14].paintFrame(MathUtil.graphics, 12 + afterNext, slideX + 812, slideY + 222, 0);
                currentFrameBase = 12;
                previousFrameBase = 12;
                nextFrameBase = 2;
            } else {
                currentFrameBase = 2;
                previousFrameBase = 12;
            }
        } else {
            currentFrameBase = 2;
            previousFrameBase = 12;
        }
        // The middle page blinks between palettes 2 and 0 every 100 time units while the timer
        // counts down; otherwise it uses palette 2 only while HUD button 5 is held. The side pages
        // always use palette 1.
        if (startTime == -1) {
            if (startTime2 / 100L % 2L != 0L) {
                fontLayers[14].setPalette(2);
            } else {
                fontLayers[14].setPalette(0);
            }
        } else if (!hudRenderer.isButtonPressed(5)) {
            fontLayers[14].setPalette(0);
        } else {
            fontLayers[14].setPalette(2);
        }
        fontLayers[14].paintFrame(MathUtil.graphics, currentFrameBase + cursorIndex, slideX + 262, slideY + 134, 0);
        fontLayers[14].setPalette(1);
        fontLayers[14].paintFrame(MathUtil.graphics, previousFrameBase + previous, slideX - 16, slideY + 92, 0);
        fontLayers[14].paintFrame(MathUtil.graphics, nextFrameBase + next, slideX + 538, slideY + 176, 0);
        int titleX = slidePositions[0][0] >> 8;
        drawHudFrame(7, 0, titleX, 0);
        drawTextAt(getText(64), 7, 1, titleX, 0);
        int valueX = slidePositions[1][0] >> 8;
        drawHudFrame(7, 7, valueX, 0);
        addLabel(itemBuffer[cursorIndex] & 0xfffffff, 7, 8, valueX, 0);
        // Page 0 gets arrow frame 41 on the left and the last page gets frame 42 on the right; the
        // other pages get 37 and 39.
        if (cursorIndex != 0) {
            setElementFrame(8, 0, 37, -1);
        } else {
            setElementFrame(8, 0, 41, -1);
        }
        // The right arrow is limited by scrollLimit, the levels that can be chosen, while the wrap-around above
        // uses getPageCount().
        if (cursorIndex + 1 < scrollLimit) {
            setElementFrame(8, 1, 39, -1);
        } else {
            setElementFrame(8, 1, 42, -1);
        }
        if (showArrows) {
            if (cursorIndex != 0) {
                hudRenderer.drawButton(MathUtil.graphics, 4);
            } else {
                // At an end, the arrow button is not painted and its element is moved to (0, 0).
                drawHudFrame(8, 0, 0, 0);
            }
            if (cursorIndex + 1 < scrollLimit) {
                hudRenderer.drawButton(MathUtil.graphics, 6);
            } else {
                drawHudFrame(8, 1, 0, 0);
            }
        }
    }

    public static void refreshList() {
        updateList();
    }

    public static void closeMenus() {
        clearPending();
        hideElement(13, 0);
        hideElement(13, 5);
    }

    public static void openConfirmMenu() {
        openMenu(12);
        drawLayer(41, 12, 1, 0, 0, true);
        updateList();
    }

    public static void startLoading() {
        // The world is cleared and resources are freed before state 19 is requested, and the
        // target index is reset afterwards.
        prepareScreenChange();
        MathUtil.releaseResources();
        changeState(19);
        setTargetIndex(-1, -1, false);
    }

    public static void startModeSelect() {
        prepareScreenChange();
        // Any mode outside 0..1 falls back to 0 before the mode screen opens.
        if (selectedMode < 0 || selectedMode >= 2) {
            selectedMode = 0;
        }
        startFade(1, 30, 10, 20);
        changeState(20);
        setTargetIndex(-1, -1, false);
    }

    public static int getPromptProgress() {
        return promptProgress;
    }

    // Returns 1 when the prompt succeeded, 2 when it failed and 0 while it runs
    public static int updatePrompt() {
        // Type 1 is a key sequence, type 2 is key mashing and type 3 is a single key. Types 2 and
        // 3 keep the prompt on the player's screen position.
        switch (promptType) {
            case 1:
                // 32767 covers key bits 0 to 14, so any of those keys counts as an attempt.
                if (isPressed(32767)) {
                    // A correct key moves on to the next sprite; the prompt succeeds once every
                    // sprite in effectSprites has been matched.
                    if (isPressed(1 << promptKeys[effectIndex])) {
                        effectIndex++;
                        if (effectIndex >= effectSprites.length) {
                            promptActive = false;
                            return 1;
                        }
                        break;
                    }
                    if (effectSprites != null && effectSprites[effectIndex] != null) {
                        // A wrong key plays the failure animation of that step once (key + 102);
                        // the loop below reports failure when it finishes.
                        effectSprites[effectIndex].switchTrack(promptKeys[effectIndex] + 102, 1);
                    }
                }
                break;
            case 2:
                promptX = toScreenX(player.posX);
                promptY = toScreenY(player.posY) + player.offsetY;
                if (isPressed(32)) {
                    // Each press adds 25 and each frame without one takes away 2, within 0..100.
                    // From 0, four presses with no idle frames between them reach 100 and succeed.
                    promptProgress += 25;
                    playSound(15);
                } else {
                    promptProgress -= 2;
                }
                if (promptProgress < 0) {
                    promptProgress = 0;
                }
                if (promptProgress >= 100) {
                    promptProgress = 100;
                    return 1;
                }
                break;
            case 3:
                promptX = toScreenX(player.posX);
                promptY = toScreenY(player.posY) + player.offsetY;
                if (isPressed(32767)) {
                    playSound(15);
                    // Any key ends the prompt: 1 if it matches promptKeys[0], otherwise 2.
                    return isPressed(promptKeys[0]) ? 1 : 2;
                }
                break;
            default:
                break;
        }
        int index = 0;
        int result;
        // Runs for every prompt type that did not return above: a finished sprite whose animation
        // is 102 or higher ends the prompt as failed; otherwise 0 means it is still running.
        while (true) {
            if (index >= effectSprites.length) {
                result = 0;
                break;
            }
            if (effectSprites != null && effectSprites[index] != null && effectSprites[index].getTrackIndex() >= 102 && effectSprites[index].isFinished()) {
                promptActive = false;
                result = 2;
                break;
            }
            index++;
        }
        return result;
    }

    public static boolean isPromptDone() {
        return !promptActive;
    }

    /**
     * Dropping the sprites also means the next prompt must supply new effectSprites before
     * updatePrompt or drawPrompt run.
     */
    public static void clearPrompt() {
        effectSprites = null;
        promptActive = false;
        effectIndex = 0;
    }

    public static void drawPrompt() {
        if (promptActive) {
            switch (promptType) {
                case 1:
                    for (int index = 0; index < effectSprites.length; index++) {
                        // Only steps not yet matched are drawn, so matched keys disappear from the
                        // left.
                        if (effectIndex <= index) {
                            effectSprites[index].advance(MathUtil.frameTime);
                            effectSprites[index].setPosition(promptX + effectOffsetX[index], promptY);
                            effectSprites[index].draw();
                        }
                    }
                    break;
                case 2:
                    effectSprites[0].advance(MathUtil.frameTime);
                    effectSprites[0].setPosition(promptX, promptY - 150);
                    effectSprites[0].draw();
                    // progress bar
                    MathUtil.graphics.setColor(0);
                    MathUtil.fillRect(MathUtil.graphics, promptX - 13, promptY - 151, 27, 6);
                    MathUtil.graphics.setColor(16777215);
                    MathUtil.fillRect(MathUtil.graphics, promptX - 12, promptY - 150, 25, 4);
                    MathUtil.graphics.setColor(16711680);
                    MathUtil.fillRect(MathUtil.graphics, promptX - 12, promptY - 150, promptProgress * 25 / 100, 4);
                    break;
                case 3:
                    effectSprites[0].advance(MathUtil.frameTime);
                    effectSprites[0].setPosition(promptX - 12, promptY - 75);
                    effectSprites[0].draw();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the actor into action 48 and status 1, playing animation 0 once; isEventActorIdle stays
     * false until other code sets status back to 0.
     */
    public static void triggerEventActor() {
        if (eventActor != null) {
            eventActor.setStateOnly(48);
            eventActor.state = 1;
            eventActor.setAnimation(0, 1);
            playSound(11);
        }
    }

    public static boolean isEventActorIdle() {
        return eventActor != null && eventActor.state == 0;
    }

    public static void clearScheduled() {
        scheduledActive = false;
        scheduledId = -1;
        scheduledDelay = -1;
    }

    /**
     * Reads the base fields with readFrame and then ten more bytes: two shorts into entries 5 and
     * 6 and six unsigned bytes into entries 7 to 12, so frame needs at least 13 slots. It returns
     * the offset just after the last byte read.
     */
    static int readPickupEntry(byte[] data, int offset, short[] frame) {
        int pos = readSpriteHeader(data, offset, frame);
        frame[5] = MathUtil.readShort(data, pos);
        pos += 2;
        frame[6] = MathUtil.readShort(data, pos);
        pos += 2;
        // The mask reads each byte as 0..255, so 0xFF is stored as 255 and not -1.
        frame[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos += 1;
        frame[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
        return pos + 1;
    }

    public static void saveLanguage() {
        SaveData store = null;
        try {
            store = SaveData.open("/RECORD_LANG", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream(7);
            // DataOutputStream writes the int as 4 big-endian bytes.
            new DataOutputStream(stream).writeInt(currentLanguage);
            byte[] bytes = stream.toByteArray();
            // The first save adds a record; later saves overwrite record id 1, which is where the
            // first added record is expected to be.
            if (store.getSlotCount() == 0) {
                new StringBuffer().append("add new record id = ").append(store.save(bytes, 0, bytes.length)).toString();
            } else {
                store.saveSlot(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            new StringBuffer().append("Error: ").append(e).toString();
        }
        try {
            store.close();
        } catch (Exception e) {}
    }

    /**
     * Only records the request in nextState and pendingSwitch. Input is reset first so a key held
     * on the old screen does not act on the new one.
     */
    public static void changeState(int state) {
        clearKeyState();
        // Marks a return from state 11 to state 15 so that code can handle it.
        if (levelIndex == 11 && state == 15) {
            returnFromMenu = true;
        }
        nextState = state;
        pendingSwitch = true;
        stateTimer = 0;
        // inMenu is true only for states 11, 12 and 14.
        if (state != 11 && state != 12 && state != 14) {
            inMenu = false;
        } else {
            inMenu = true;
        }
    }

/*
 * Static engine state and helpers for the running level: a byte tile map, a sorted object list,
 * camera and menu fields, and per-stage frame tables. The two startStage methods read the record
 * pairs in animData[stage] and build variant frames into frameCache or frameData, plus hitboxes.
 * The draw methods and drawRouteSprites then pick rows from those tables by group offsets of the
 * form k*count+col. So animData[stage] must be filled (see loadStage) and the target arrays
 * allocated (prepareStageBuffers or initStageBuffers) before a stage is started. resetAll clears
 * nearly all of this shared state, and releases map data too when the level changes.
 */

    /**
     * Coordinates outside the map are ignored silently, so callers may pass positions off the edge
     * without checking them first.
     */
    public static void setTileValue(int value, int x, int y) {
        if ((x < 0) || (x >= mapSize[0]) || (y < 0) || (y >= mapSize[1])) {
            return;
        }
        // The map is row-major with width mapSize[0], and the value is stored minus one. For
        // example, with width 10, x=3, y=2 and value 5, the byte at index 23 becomes 4.
        tileBuffer[(mapSize[0] * y) + x] = ((byte) (value - 1));
    }

    /**
     * Always uses transition type 4 and restarts the local frame counter, so that transitionB and
     * transitionFrame follow the transition just started.
     */
    public static void setModeParams(int direction, int startFrame, int endFrame, int loops) {
        MathUtil.setDrawMode(4);
        MathUtil.startTransition(direction, startFrame, endFrame, loops);
        transitionB = true;
        transitionFrame = 0;
    }

    /**
     * Resolves the text id to a string and passes row number section of the stage's animData as
     * layout data, with -1 and false as fixed trailing arguments.
     */
    static void addLabel(int textId, int stage, int section, int x, int y) {
        drawTextWithStats(getText(textId), stage, animData[stage][section], x, y, -1, false);
    }

    /**
     * Allocates 4 sound players and 8 frame rows per entry of cols, and replaces any previous
     * arrays. The 8 rows match the eight index groups k*total+col (k from 0 to 7) that
     * drawRouteSprites reads, when total equals cols.length.
     */
    static void prepareListItems(int startCol, int layer, int[] cols) {
        int inRowCount = (int) (cols.length * 4);
        int outRowCount = (int) (cols.length * 4 + inRowCount);
        spriteFrames = (new SoundManager[inRowCount]);
        frameData = (new short[outRowCount][]);
    }

    /**
     * Starts a stage whose frames go into frameCache, two variants per record. It requires
     * frameCache to hold at least 6*animCount rows.
     */
    public static void loadCacheSet(int unused, int[] rowMask, int stage) {
        stageLoaded = true;
        stageIndex = stage;
        lastSlotA = -1;
        lastSlotB = -1;
        lastSlotC = -1;
        spriteRefs = rowMask;
        // animData[stage] holds two leading rows, then a header row and a companion row per
        // record. For example, 12 rows give (12-2)/2 = 5 records, at rows 2/3, 4/5 … 10/11.
        int animCount = (animData[stage].length - 2) / 2;
        hitboxes = (new int[animCount][]);
        // The buffers are sized by the 20-entry item table: the dialog's two-entry list would give
        // too few rows for its records.
        removePick(0, 0, itemBuffer);
        for (int i = 0; i < animCount; i++) {
            // The loop stops at the first missing header, so the later hitboxes entries stay null.
            int header = i * 2 + 2;
            if (header >= animData[stage].length || animData[stage][header] == null) {
                break;
            }

            short x = animData[stage][header][2];
            short y = animData[stage][header][3];
            short prevCol = animData[stage][header][6];
            short duration = animData[stage][header][8];

            // first variant: the record as stored
            int dstSlot = animCount * 0 + i;
            // Slots 0..n-1 get the unmodified frame, and only this variant produces the hitbox.
            short[] hb = createFrame(stage, dstSlot, x, y, animData[stage][header]);
            frameCache[dstSlot] = hb;
            hitboxes[i] = computeHitbox(hb);
            short[] sd = animData[stage][header + 1];
            // Groups 4 and 5 both hold the same companion row array reference, not separate
            // copies.
            frameCache[animCount * 4 + i] = sd;

            // second variant: field 6 temporarily replaced by field 8
            dstSlot = animCount * 1 + i;
            // Field 6 is overwritten only for the duration of the next createFrame call and
            // restored afterwards. Skipping the restore would change the stored record for every
            // later stage start.
            animData[stage][header][6] = duration;
            short[] s3 = createFrame(stage, dstSlot, x, y, animData[stage][header]);
            frameCache[dstSlot] = s3;
            short[] sm = animData[stage][header + 1];
            frameCache[animCount * 5 + i] = sm;
            animData[stage][header][6] = prevCol;
        }
    }

    /**
     * Uses the same field positions that readSpriteData fills: 2 and 3 give the position (shifted
     * by the camera), 5 and 6 give the size, 7 gives alpha and 8 to 10 give RGB.
     */
    static void drawFrameCommand(int slot, short[] data, int camX, int camY) {
        int x = data[2] + camX;
        int y = data[3] + camY;
        short w = data[5];
        short h = data[6];
        int R = data[8] & 0xFF;
        int G = data[9] & 0xFF;
        int B = data[10] & 0xFF;
        int alpha = data[7] & 0xFF;
        // Packs the fields as ARGB. For example, alpha 128 and RGB (255,0,0) give 0x80FF0000.
        int color = alpha << 24 | R << 16 | G << 8 | B;

        // Fully transparent rectangles draw nothing.
        if (alpha == 0) {
            return;
        }

        // fully opaque rectangles skip the blended fill
        if (alpha == 255) {
            MathUtil.setColor(color);
            MathUtil.fillRect(x, y, w, h);
        } else {
            MathUtil.setAlphaColor(color);
            MathUtil.fillAlphaRect(MathUtil.graphics, x, y, w, h);
        }
    }

    /**
     * The player is drawn only while isFlagA is set and stageDone is nonzero, which setStageFlag
     * arranges.
     */
    public static void drawLayer(Graphics graphics) {
        if (isFlagA && stageDone != 0) {
            // Created lazily from animation sprite 31 on first use, and left null again by
            // resetAll.
            if (animPlayer == null) {
                animPlayer = new SoundManager(spritePool[31], 0, 0);

                animPlayer.switchTrack(0, -1);
            }
            if (animPlayer != null) {
                // Game flag 1048576 clears bit 0 of the player's flags and draws it at x 0.
                // Otherwise bit 0 is set and it is drawn at x 800.
                if (hasFlag(1048576)) {
                    animPlayer.flags &= ~1;
                    animPlayer.setPosition(0, 0);
                } else {
                    animPlayer.flags |= 0x1;
                    animPlayer.setPosition(800, 0);
                }
                animPlayer.advance(MathUtil.frameTime);
                animPlayer.draw();
            }
        }
    }

    /**
     * Clears the pending action and last key. It then wraps the name at width 750 into sprite 7,
     * and keeps the resulting line count in levelSeed.
     */
    public static void setLevelName(String name) {
        transition = 0;
        dialogId = -1;
        currentLevelName = name;
        titleText = fontLayers[7].wrapText(currentLevelName, 750);
        fontLayers[7].setText(titleText);
        levelSeed = SpriteSheet.getLineCount();
        sceneReady = true;
    }

    /**
     * Sets stageDone to a nonzero value, and that nonzero value is what drawAnimPlayer checks.
     */
    static void setStageFlag(boolean flag) {
        isFlagA = flag;
        stageDone = 171;
    }

    /**
     * Draws up to min(total, visible) columns, starting at topRow and wrapping. Each column has a
     * body sprite and a value sprite taken from frameData groups 0–3 (body) and 4–7 (value).
     */
    static void drawFullList(int[] mask, int layer, int loopOffset, int currentFlag, int total, int topRow, int visible) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < MathUtil.min(total, visible); i++) {
                // Wraps the column index. For example, with total=5, topRow=3 and i=3, this is
                // column 1.
                int col = (topRow + i) % total;
                int colHeight = 20 + 20;
                // Columns are 40 pixels tall, so scrolling by topRow rows lifts everything by
                // topRow*40.
                int yOffset = -(topRow * colHeight);
                // the current column is drawn in the second pass, all others in the first
                if ((currentFlag == col || pass != 0) && (currentFlag != col || pass != 1)) {
                    int bodyIdx, headIdx;

                    if (currentFlag == col) {
                        // The current column uses the selected groups while dialogCode is -1,
                        // unless difficulty is 2 and lastKeyCode is 18. In all other cases it uses
                        // groups 1 and 5.
                        if (dialogCode == -1 && difficulty != 2 || dialogCode == -1 && difficulty == 2 && dialogId != 18) {
                            // The body switches between groups 0 and 3 each time startTime2/100
                            // changes parity. For example, 250 gives 2 (even), so group 3 is used,
                            // and 350 gives 3 (odd), so group 0 is used.
                            bodyIdx = startTime2 / 100L % 2L != 0L ? total * 0 + col : total * 3 + col;
                            headIdx = total * 7 + col;
                        } else {
                            bodyIdx = total * 1 + col;
                            headIdx = total * 5 + col;
                        }

                        // Records the current column's body and value positions (fields 2 and 3)
                        // for use elsewhere.
                        coordPairs[0][0] = frameData[bodyIdx][2];
                        coordPairs[0][1] = frameData[bodyIdx][3];
                        coordPairs[1][0] = frameData[headIdx][2];
                        coordPairs[1][1] = frameData[headIdx][3];
                    } else if ((mask[col] & 0x80000000) == 0x80000000) {
                        bodyIdx = total * 2 + col;
                        headIdx = total * 6 + col;
                    } else {
                        bodyIdx = total * 0 + col;
                        headIdx = total * 4 + col;
                    }

                    // cursorPos entries from index 2 on are shifted right by 8, i.e. divided by
                    // 256, to get pixel offsets.
                    int scrollX = cursorPos[i + 2][0] >> 8;
                    int scrollY = cursorPos[i + 2][1] >> 8;

                    // Screen mode 6 draws every column at its unscrolled frame position.
                    if (screenMode == 6) {
                        yOffset = 0;
                        scrollX = 0;
                        scrollY = 0;
                    }

                    drawLayerSprite(layer, frameData[bodyIdx], scrollX + 0, yOffset + scrollY);
                    // The active column shows its body but not its value sprite.
                    if (activeSlot == col) {
                        continue;
                    }
                    // Keeps only the low 28 bits of the mask, so the top flag bit never reaches
                    // drawValueSprite.
                    int frameIdx = mask[col] & 0xFFFFFFF;
                    drawMenuItem(frameIdx, layer, frameData[headIdx], scrollX, scrollY + yOffset);
                }
            }
        }
    }

    /**
     * The cached lookup takes precedence. Otherwise the table depends on mode and level, and any
     * other combination returns false.
     */
    public static boolean isSharedSprite(byte code) {
        boolean loaded = false;

        if (cacheIndexOf(code) != -1) {
            loaded = true;
        } else if (gameMode == 0) {
            loaded = containsByte(singleTable, code);
        } else if (gameMode == 1) {
            if (currentLevel == 3) {
                loaded = containsByte(emptyBytes, code);
            } else if (currentLevel >= 13 && currentLevel < 57) {
                loaded = containsByte(defaultTimes, code);
            }
        }
        return loaded;
    }

    /**
     * Returns true for three cases, checked in order: an active type-100 actor, a type-9 actor
     * whose params[7] is 4 and which overlaps cameraBoundsMax, or a non-static actor with neither
     * bit 0x10 nor 0x8000 that has bit 0x8 or overlaps cameraBounds.
     */
    static boolean needsUpdate(Actor entity) {
        boolean danger = false;

        // A type-100 actor counts when params[0] is 6 or isActive() holds, and only when bit 0x10
        // is clear.
        if (entity.type == 100 && (entity.stats[0] == 6 || entity.isActive()) && (entity.flags & 0x10) == 0) {
            danger = true;
        } else if (entity.type == 9 && entity.stats[7] == 4
                && overlapsBoxes(entity.hitBox, cameraBoundsMax)) {
            danger = true;
        } else if ((entity.flags & 0x10) == 0 && (entity.flags & 0x8000) == 0
                && !isStaticBlock(entity)) {
            if ((entity.flags & 0x8) != 0) {
                danger = true;
            } else {
                danger = overlapsBoxes(entity.hitBox, cameraBounds);
            }
        }

        return danger;
    }

    /**
     * Treats entries 0 and 1 as minimums and 2 and 3 as maximums, and grows boxes in place to
     * their union with bounds. For example, {10,10,50,50} with {0,20,40,60} becomes {0,10,50,60}.
     * The same array is returned.
     */
    public static int[] clampBoxes(int[] boxes, int[] bounds) {
        boxes[0] = MathUtil.min(boxes[0], bounds[0]);
        boxes[1] = MathUtil.min(boxes[1], bounds[1]);
        boxes[2] = MathUtil.max(boxes[2], bounds[2]);
        boxes[3] = MathUtil.max(boxes[3], bounds[3]);
        return (boxes);
    }

    /**
     * Steps from startRow+direction by direction until tileAt(startCol, pos) is solid, and returns
     * the signed distance. For example, startRow 5, direction 1 and a solid tile at 8 give 3.
     */
    public static int findGapDistance(int startCol, int startRow, int direction) {
        int pos = startRow + direction;

        while (player.isPassable(getTile(startCol, pos))) {
            if (pos < 0 || pos >= mapSize[1]) {
                return (0);
            }
            pos += direction;
            // The scan gives 0 as soon as pos drops below 0 or reaches mapSize[1].
            if (pos < 0 || pos >= mapSize[1]) {
                return (0);
            }
        }

        return (pos - startRow);
    }

    /**
     * Reads after the header a 16-bit width and height into 5 and 6, then ten bytes into 7 to 16,
     * each masked to 0–255. That is 14 bytes in all, and the offset just past them is returned so
     * that calls can be chained.
     */
    static int readVehicleEntry(byte[] data, int i, short[] output) {
        i = readSpriteHeader(data, i, output);

        output[5] = MathUtil.readShort(data, i);
        i += 2;
        output[6] = MathUtil.readShort(data, i);
        i += 2;
        output[7] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[8] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[9] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[10] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[11] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[12] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[13] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[14] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[15] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;
        output[16] = ((short) (MathUtil.readByte(data, i) & 0xFF));
        i++;

        return (i);
    }

    /**
     * Inserts a comma every three digits from the right. For example, "1234567" has length 7 and 2
     * groups: the comma goes in at index 4 to give "1234,567", then at index 1 to give
     * "1,234,567".
     */
    static String wrapText(String input) {
        int len = input.length();
        // A length that is a multiple of three needs one comma fewer. For example, "123456" needs
        // one comma and "123" none. An empty string gives -1 groups, so no comma is inserted.
        int groups = len % 3 == 0 ? len / 3 - 1 : len / 3;
        StringBuffer builder = new StringBuffer(input);

        for (int i = 0; i < groups; i++) {
            // Commas go in from right to left, so each insertion index is still valid in terms of
            // the original string.
            builder.insert(len - 3 * (i + 1), ',');
        }

        return (builder.toString());
    }

    public static void reloadLanguage() {
        loadLanguage();
        loadTextTable(getLangSuffix(currentLanguage), 0);
    }

    /**
     * Chooses the highlighted item and a list offset so that it is visible in a window of rows
     * lines.
     */
    public static void setVisibleRows(int cursor, int rows) {
        listOffset = 0;
        visibleRows = rows;
        // A negative cursor selects item 0. Otherwise the item index is looked up in charWidths,
        // which has 11 entries.
        itemCursor = ((cursor < 0) ? 0 : charWidths[cursor]);
        if (itemCursor > listSize) {
            itemCursor = 0;
        }
        // Scrolls so that the cursor sits on the bottom visible row. For example, rows=5 and
        // itemCursor=7 give listOffset 3, showing items 3 to 7.
        if (itemCursor > visibleRows - 1) {
            listOffset = (itemCursor - (visibleRows - 1));
        }
    }

    /**
     * While messageDone is set, further calls are ignored, so a running fade is never restarted.
     * The four arguments are stored as start, end, midpoint and length.
     */
    public static void startFade(int startX, int startY, int endX, int endY) {
        if (messageDone) {
            return;
        }
        fadeTick = 0;
        MathUtil.resetFadeTimer();
        messageDone = true;
        fadeStart = startX;
        fadeEnd = startY;
        fadeMidpoint = endX;
        fadeLength = endY;
    }

    /**
     * Gives frameCache twice as many rows as animIds, and spriteFrames one per id.
     */
    static void removePick(int unused1, int unused2, int[] animIds) {
        int baseRows = animIds.length;
        int cacheRows = animIds.length + baseRows;
        spriteFrames = (new SoundManager[baseRows]);
        frameSet = frameCache = (new short[cacheRows][]);
    }

    /**
     * Uses the cached stage when animData already has it. Only loading from disk shows the loading
     * screen, and only when asked, with showLoading and hideLoading called in pairs around that
     * load.
     */
    static void initMenuLayout(int stage, boolean keepLoadingScreen) {
        if (animData[stage] != null) {
            buildAnimData(stage);
        } else {
            if (keepLoadingScreen) {
                MathUtil.showLoading("/20");
            }
            loadAnimData(stage);
            if (keepLoadingScreen) {
                MathUtil.hideLoading();
            }
        }
    }

    /**
     * Like startStage, but it writes four frame variants per record into frameData groups 0–3 and
     * companion rows into groups 4–7. So frameData needs 8*animCount rows.
     */
    public static void loadItems(int unused, int[] indexArray, int stage) {
        stageLoaded = true;
        stageIndex = stage;
        lastSlotA = -1;
        lastSlotB = -1;
        lastSlotC = -1;
        int animCount = (animData[stage].length - 2) / 2;

        // Outside hard mode, screen mode 10 allocates one hitbox fewer, so the last record gets no
        // hitbox (see the i < hitboxes.length guard).
        if (!isHardMode && screenMode == 10) {
            int finalPart = animCount - 1;
            hitboxes = (new int[finalPart][]);
        } else {
            hitboxes = (new int[animCount][]);
        }

        // Tile data is loaded before any frames are created.
        // Four sprites and eight rows per entry of the item table.
        prepareListItems(0, 0, itemBuffer);

        for (int i = 0; i < animCount; i++) {
            int header = i * 2 + 2;
            if (header >= animData[stage].length || animData[stage][header] == null) {
                break;
            }
            short x = animData[stage][header][2];
            short y = animData[stage][header][3];
            short prevCol = animData[stage][header][6];
            short duration = animData[stage][header][8];
            short pos = animData[stage][header][6];
            short size = animData[stage][header][7];
            short red;
            // red, blue and yellow all hold the original companion field 8. Only orange differs,
            // taking field 15.
            red = animData[stage][header + 1][8];
            short blue;
            blue = animData[stage][header + 1][8];
            short orange;
            orange = animData[stage][header + 1][15];
            short yellow;
            yellow = animData[stage][header + 1][8];

            // four variants, each built with fields 6 and 8 temporarily replaced
            int dstSlot = i + animCount * 0;
            int rowSlot = i + animCount * 4;
            short[] infoData = animData[stage][header];
            short[] tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            if (i < hitboxes.length) {
                hitboxes[i] = computeHitbox(frameData[dstSlot]);
            }
            tempData = animData[stage][header + 1];
            frameData[rowSlot] = tempData;

            dstSlot = i + animCount * 1;

            // Variant 1 uses header field 8 in place of field 6, with the companion field 8
            // unchanged.
            animData[stage][header][6] = duration;
            animData[stage][header + 1][8] = blue;

            infoData = animData[stage][header];
            tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            infoData = animData[stage][header + 1];
            tempData = copyFrame(infoData);
            frameData[animCount * 5 + i] = tempData;

            dstSlot = i + animCount * 2;

            // Variant 2 restores the original field 6, but builds its companion from field 15
            // placed into field 8.
            animData[stage][header][6] = pos;
            animData[stage][header + 1][8] = orange;

            infoData = animData[stage][header];
            tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            infoData = animData[stage][header + 1];
            tempData = copyFrame(infoData);
            frameData[animCount * 6 + i] = tempData;

            dstSlot = i + animCount * 3;

            // Variant 3 puts header field 7 into field 6, and the companion's field 8 goes back to
            // its original value.
            animData[stage][header][6] = size;
            animData[stage][header + 1][8] = yellow;

            infoData = animData[stage][header];
            tempData = createFrame(stage, dstSlot, x, y, infoData);
            frameData[dstSlot] = tempData;
            infoData = animData[stage][header + 1];
            tempData = copyFrame(infoData);
            frameData[animCount * 7 + i] = tempData;

            // Both temporarily overwritten fields are restored, so animData keeps its stored
            // values across repeated stage starts.
            animData[stage][header][6] = prevCol;
            int dupeIdx = header + 1;
            animData[stage][dupeIdx][8] = red;
        }
    }

    /**
     * Fields used: 10 is a draw flag (only 1 draws), 5 is a key into SpriteTable.spriteIds, 6 is a
     * frame, 8 and 9 are a palette and its enable flag, 14 is depth, 15 and 16 are layer shifts,
     * and 17 is a sprite player slot.
     */
    static void drawLayerSprite(int layer, short[] data, int offsetX, int offsetY) {
        boolean transport = data[10] == 1;
        if (!transport) {
            return;
        }

        short key = data[5];
        short animIndex = data[6];
        short mirror = data[7];
        short spriteIdx = data[17];
        short zoom1 = data[14];
        short layerX = data[15];
        short layerY = data[16];

        SpriteSheet root = fontLayers[Tables.idList[key]];
        if (root != null) {
            // The parallax shift applies only when parallaxMode is 0 or 2, or when levelBonus is
            // 0. Otherwise the offsets pass through unchanged.
            if (parallaxMode != 0 && parallaxMode != 2 && levelBonus != 0) {
            } else {
                // eased parallax shift, weighted by the triangular numbers up to 20 (or 5 when negative)
                int z = 400 - levelBonus - zoom1;
                int d1 = -((5 * layerX) / 100);
                int d2 = -((5 * layerY) / 100);
                // Example: with levelBonus 0 and depth 0, z is 400 and t is 20, so m2=210 and
                // m1=20. A layerX of 100 then moves x by -5 + 190*100/210 = 85.
                int t = z * 50 / 1000;

                if (t >= 0) {
                    int m1 = 0;
                    int m2 = 0;
                    for (int i = 1; i <= 20; i++) {
                        m2 += i;
                        if (i >= t) {
                            m1 += i;
                        }
                    }
                    offsetX += d1 + (m2 - m1) * layerX / m2;
                    offsetY += d2 + (m2 - m1) * layerY / m2;
                } else {
                    // Example of the negative branch: depth 500 gives z=-100, so t becomes 5. Then
                    // m2=15 and m1=5, and x moves by d1*5/15.
                    t = -t;
                    int m1 = 0;
                    int m2 = 0;

                    for (int i = 1; i <= 5; i++) {
                        m2 += i;
                        if (i >= t) {
                            m1 += i;
                        }
                    }
                    offsetX += d1 * m1 / m2;
                    offsetY += d2 * m1 / m2;
                }
            }

            // The sprite's palette is saved and restored afterwards, so the override from field 9
            // does not affect other draws that share this sprite.
            int zSave = root.getPalette();
            if (data[9] == 1) {
                root.setPalette(data[8]);
            }

            // A sprite player with a selected track draws an animation. Otherwise a static frame
            // is drawn directly.
            if (spriteIdx >= 0 && spriteFrames[spriteIdx].getTrackIndex() >= 0) {
                spriteFrames[spriteIdx].setPosition(data[2] + offsetX, data[3] + offsetY);
                spriteFrames[spriteIdx].draw();
            } else {
                root.paintFrame(MathUtil.graphics, animIndex, data[2] + offsetX, data[3] + offsetY, 0);
            }
            root.setPalette(zSave);
        }
    }

    /**
     * Covers the full 800x480 screen with fillColor at backgroundAlpha. An alpha of 0 skips the
     * fill.
     */
    public static void drawScreenTint(Graphics graphics) {
        if (backgroundAlpha > 0) {
            int color = fillColor | backgroundAlpha << 24;
            MathUtil.setAlphaColor(color);
            MathUtil.fillAlphaRect(graphics, 0, 0, 800, 480);
        }
    }

    /**
     * Keeps objects ordered: the entity goes before the first existing one for which
     * shouldInsertBefore holds, or at the end if there is none.
     */
    public static void processHit(Actor entity) {
        boolean inserted = false;
        // At 299 entries new objects are dropped, which keeps the count below the 300 slots that
        // resetAll clears.
        if (objectCount >= 299) {
            return;
        }

        for (int i = 0; i < objectCount; i++) {
            if (shouldInsertBefore(entity, objects[i])) {
                insertSprite(objects, entity, i, objectCount);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            insertSprite(objects, entity, objectCount, objectCount);
        }

        objectCount++;
    }

    /**
     * The order matters: shared references and counters are cleared first, then the dialog is
     * freed, then transitions and shake are stopped, and then the object, HUD and sprite arrays
     * are emptied. Map data is released only when isLevelTransition is set.
     */
    static void resetAll(boolean isLevelTransition) {
        animPlayer = null;
        bgmPlayerC = null;

        onDelayElapsed();
        resetPending = true;
        autoCollect = true;
        isFlagA = false;
        isMusicOn = true;
        pendingBonus = 0;
        eventId = 0;
        player = null;
        heroSpawn = null;
        containerSprite = null;
        restorePalette();
        stageInfo = null;
        doorEntity = null;
        exitEntity = null;
        hazardEntity = null;
        anchorSprite = null;
        cameraObject = null;
        focusActor = null;
        secondaryActor = null;
        auxActor = null;
        mainSprite = null;
        tetherActor = null;
        cameraTarget = null;
        musicPlayer = null;
        mainMenuHud = null;
        objectCount = 0;
        rowBuffer = null;
        rowCache = null;
        bgmPlayerA = null;
        bgmPlayerB = null;
        resetCounterA = 0;
        resetCounterB = 0;
        fillColor = 16777215;
        backgroundAlpha = 0;

        // The dialog is freed and disposed before its reference is dropped.
        if (activeDialog != null) {
            activeDialog.free();
            activeDialog.clearSprites();
            activeDialog = null;
        }

        effectLevel = 0;
        killCount = 0;
        Actor.cooldown = 0;
        resetCounterA = 0;

        resetBob();
        stopTransitionA();
        stopTransitionB();
        resetShake();

        // Clears fixed capacities: 300 objects, 600 HUD items and 100 sprites. These arrays must
        // be at least that long.
        if (objects != null) {
            for (int i = 0; i < 300; i++) {
                if (objects[i] != null) {
                    objects[i] = null;
                }
            }
        }

        eventCounter = 0;

        if (hudItems != null) {
            for (int i = 0; i < 600; i++) {
                if (hudItems[i] != null) {
                    hudItems[i] = null;
                }
            }
        }

        spriteCount = 0;

        if (spriteList != null) {
            for (int i = 0; i < 100; i++) {
                if (spriteList[i] != null) {
                    spriteList[i] = null;
                }
            }
        }

        setCamera(0, 0);
        levelTimeLimit = -1;
        levelScoreLimit = -1;
        Actor.itemCounter = 0;

        if (isLevelTransition) {
            releaseMapData();
        }

        resetMessageState();
        clearPrompt();
        Actor.clearQueue();

        MathUtil.clearKeyState();
    }

    public static int offsetIndex(int idx, int offset) {
        return MathUtil.randomRange(idx, offset + 1);
    }

    /**
     * Another record layout: after the header come two shorts (5 and 6), five bytes (7 to 11),
     * three shorts (12 to 14) and one byte (15). That is 16 bytes, and the offset after them is
     * returned.
     */
    static int readActorEntry(byte[] data, int off, short[] out) {
        off = readSpriteHeader(data, off, out);
        out[5] = MathUtil.readShort(data, off);
        off += 2;
        out[6] = MathUtil.readShort(data, off);
        off += 2;
        out[7] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[8] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[9] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[10] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[11] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        out[12] = (MathUtil.readShort(data, off));
        off += 2;
        out[13] = (MathUtil.readShort(data, off));
        off += 2;
        out[14] = (MathUtil.readShort(data, off));
        off += 2;
        out[15] = ((short) (MathUtil.readByte(data, off) & 0xFF));
        off++;
        return (off);
    }

    /**
     * Same as reloadLanguage, but it loads the text table for levelIndex+1 instead of table 0.
     */
    public static void reloadLanguageWithLevel() {
        loadLanguage();
        loadTextTable(getLangSuffix(currentLanguage), level + 1);
    }

    /**
     * stateBits is not read. The flags are tested in priority order (256 or 512, then 2048, then
     * 1024), and only the first match applies its effects.
     */
    public static void applyHudEffect(int stateBits) {
        if (hasFlag(256) || hasFlag(512)) {
            spawnEntry(200, -60);
            spawnEntry(201, -50);
        } else if (hasFlag(2048)) {
            spawnEntry(200, -60);
            spawnEntry(202, 100);
        } else if (hasFlag(1024)) {
            spawnEntry(200, -60);
            spawnEntry(202, -70);
            spawnEntry(203, -80);
        }
    }

    /**
     * Finds the tile under a screen position using 40-pixel tiles. Nonzero tiles get an outline
     * and their number drawn in levelColors[tile].
     */
    public static void drawStageCounter(int unused, int x, int y) {
        int tile = getTile((cameraX + x) / 40, (cameraY + y) / 40);
        if (tile > 0) {
            MathUtil.graphics.setColor(levelColors[tile]);
            MathUtil.drawRect(MathUtil.graphics, x, y + 1, 40, 40);
            MathUtil.graphics.drawText("" + tile, x + 20, y + 20, 0);
        }
    }
    static Actor exitEntity;
    static Actor hazardEntity;
    static Actor secondaryActor;
    static Actor auxActor;
    static Actor mainMenuHud;
    public static Actor tetherActor;
    public static Actor cameraTarget;
    static Object stageInfo;
    public static Timer activeDialog;
    public static int screenMode;
    public static boolean menuVisible;
    public static int currentLevel;
    public static int dialogCode;
    public static int previousState;
    public static int spriteRefs[];
    /**
     * Value 3 marks a finished dialog. handleDialogInput sets it on confirm and reads no dialog
     * keys once it is reached.
     */
    /**
     * While nonzero, updateTransition forces the timer to count down and applies this action when
     * it reaches 0 (1 to 4 are handled), then sets it back to 0.
     */
    public static int transition;
    public static int parallaxMode;
    public static int mapSize[];
    /**
     * The lookups add one to each stored byte, so a stored -1 reads back as 0.
     */
    /**
     * Row-major map of stored tile values, each stored minus one by setTileValue, with width
     * mapSize[0] and height mapSize[1].
     */
    private static byte tileBuffer[];
    public static int fadeStart;
    public static int fadeEnd;
    public static int fadeMidpoint;
    public static int fadeLength;
    static SoundManager bgmPlayerA;
    static SoundManager bgmPlayerB;
    static SoundManager bgmPlayerC;

    static byte singleTable[] = {
        5
    };

    public static boolean autoCollect = true;
    public static int clearColor = 0;
    static int stageDone = 0;
    public static int coordPairs[][] = touchAreas;
    public static int fillColor;
    public static int levelColors[];
    public static int eventCounter;
    public static SoundManager musicPlayer;
    public static boolean transitionB;
    public static boolean resetPending;
    public static int resetCounterA;
    public static int resetCounterB;
    static int rowCache[];
    static int hitboxes[][];
    /**
     * startStage's frame table: groups 0 and 1 hold variants, and groups 4 and 5 hold companion
     * rows.
     */
    static short frameCache[][];
    static int lastSlotA;
    static int lastSlotB;
    static int lastSlotC;
    static boolean stageLoaded;

/*
 * Keeps the game's global state in static fields and supplies helpers used across the engine.
 * These cover tile lookups into the level map, decoders that unpack sprite command records from
 * byte arrays into short arrays, loading sprites into a shared pool keyed by id, and per-frame
 * overlays such as revealing text, fades, blur, rain and a sliding panel. The screen is handled as
 * 800 by 480 pixels throughout, map tiles are 40 pixels square, and fixed-point positions carry 8
 * fractional bits. Map lookups read tileBuffer using the sizes in cameraOffsets, so both must be
 * set before any lookup. Every sprite reader starts with readSpriteHeader, writes its own fields
 * from index 5 on, and returns the next read offset so records can be read one after another.
 */
    public static int lastKeyAlt;
    public static boolean keyHeld;
    public static boolean menuPausedFlag;
    public static int elapsedTicks;
    public static int dataLoaded;
    public static int focusRow;
    public static int gameLoopId;
    public static int fontType;
    public static boolean optionFlag;
    public static int levelId;
    // [1] = text length, [2] = revealed characters, [4] = opacity in percent
    static int[] pendingTextState;
    public static int fadeAlpha;
    /**
     * Filled by startSpawnBatch with one or three entries, depending on the batch id; left null
     * for ids it does not handle.
     */
    public static SoundManager[] resourceName;
    public static int batchIndex;
    public static int batchTimer;
    public static int batchX;
    public static int batchY;
    public static SoundManager statusAnim;
    static byte[] defaultPair = {30, 21};
    /**
     * resetFocus always clears the score (levelFlags) and the first four counters but clears the fifth only on a
     * full reset.
     */
    public static int[] choiceCounts = counters;
    public static int cursorX;
    public static int cursorY;
    /**
     * The rectangle that fitsSpawn tests actor positions against through pointInRect.
     */
    public static int[] spawnBounds = cameraBoundsMax;
    public static boolean enabled;
    /**
     * An entry of 1 lets loadSpriteIfNeeded load that id even when it is not an action or reserved
     * key.
     */
    private static int[] spriteFlags = entityTypeCounts;
    private static final int[] particleColors = trailColors;
    /**
     * Counts in steps of 51 between 0 and 255 while a fade runs.
     */
    public static int fadeProgress;
    public static boolean panelVisible;
    public static int panelOffset;
    public static boolean panelRising;
    static int pickX;
    static int pickY;

    static void drawHudFrame(int tileset, int cmdId, int worldX, int worldY)
    {
        if(animData[tileset][cmdId] != null)
        {
            drawFrame(tileset, animData[tileset][cmdId], worldX, worldY);
        }
    }

    /**
     * Each call advances the reveal by one character, so the first frame shows one letter. It
     * works as a typewriter effect that then fades out. The text is drawn at (20, 360) with font
     * layer 6.
     */
    public static void drawScene(Graphics graphics)
    {
        if(pendingText != null)
        {
            pendingTextState[2]++;
            String s = "";
            // Until the reveal reaches the stored length, the tail shows a random letter from A to
            // Z instead of the next real character.
            if(pendingTextState[2] < pendingTextState[1])
            {
                // the revealed part followed by a random capital letter
                s = pendingText.substring(0, pendingTextState[2]) + (char)(MathUtil.randomRange(0, 25) + 65);
            } else
            {
                s = pendingText;
                // Once the text is fully shown, opacity drops by 3 percent per frame. Starting
                // from 6 it becomes 3, 3 - 3 is 0, and the text is cleared.
                pendingTextState[4] -= 3;
                if(pendingTextState[4] - 3 <= 0)
                {
                    clearPendingText();
                }
                // Converts percent to 0 to 255; for example 97 gives 97 * 255 / 100 = 247.
                fontLayers[6].setAlpha(0, pendingTextState[4] * 255 / 100);
            }
            fontLayers[6].setPalette(0);
            fontLayers[6].drawString(graphics, s, 20, 360, 20);
            // Restores full opacity so later users of font layer 6 draw unfaded.
            fontLayers[6].setAlpha(0, 255);
        }
    }

    public static void resetFocus(boolean full)
    {
        levelFlags = 0;
        focusRow = 0;
        choiceCounts[0] = 0;
        choiceCounts[1] = 0;
        choiceCounts[2] = 0;
        choiceCounts[3] = 0;
        if(full)
        {
            choiceCounts[4] = 0;
        }
    }

    /**
     * Types 0, 2 and 200 to 203 are always friendly. Any other actor counts as friendly only when
     * the player carries something with the same groupId, so player must be set before calling.
     */
    static boolean isFriendly(Actor actor)
    {
        boolean isFriendly = true;
        switch(actor.type)
        {
        default:
            isFriendly = false;
            if(player.carried != null && actor.groupId == player.carried.groupId)
            {
                isFriendly = true;
            }
            break;

        case 0: // '\0'
        case 2: // '\002'
        case 200: 
        case 201: 
        case 202: 
        case 203: 
            break;
        }
        return isFriendly;
    }

    // Approximates sqrt(a * a + b * b) without a square root
    public static int approxDistance(int a, int b)
    {
        // Works out max + 3/8 of min using shifts. For a = 30 and b = 40: c = 30, a = 70 - 15 =
        // 55, then 55 - 7 = 48, then 48 + 3 = 51, against a true 50. Small inputs lose more to the
        // shifts: 3 and 4 give 6.
        int retVal;
        if(a == 0 && b == 0)
        {
            retVal = 0;
        } else
        {
            if(a < 0)
            {
                a = -a;
            }
            if(b < 0)
            {
                b = -b;
            }
            int c = a <= b ? a : b;
            a += b -(c >> 1);
            a -= c >> 2;
            a += c >> 3;
            retVal = a;
        }
        return retVal;
    }

    /**
     * The checks run in a fixed order, so a friendly actor gets 4 whatever its flags. After that,
     * flag 0x8000 gives 2, flag 0x20 gives 1, flag 4 or a position inside spawnBounds gives -16,
     * and anything else gives 8.
     */
    static int stateMask(Actor actor)
    {
        int retVal;
        if(isFriendly(actor))
        {
            retVal = 4;        
        } else
        if((actor.flags & 0x8000) != 0)
        {
            retVal = 2;
        } else
        if((actor.flags & 0x20) != 0)
        {
            retVal = 1;
        } else
        if((actor.flags & 4) != 0 || fitsSpawn(actor))
        {
            retVal = -16;
        } else
        {
            retVal = 8;
        }
        return retVal;
    }

    // Reads a record of eight bytes and four shorts; returns the offset after it
    static int readPatternEntry(byte[] animDataRaw, int i, short[] animData)
    {
        int j = readSpriteHeader(animDataRaw, i, animData);
        // The eight bytes are masked to 0 to 255, so they are stored unsigned, while the four
        // shorts are stored as read.
        int k = readByte(animDataRaw, j++);
        animData[5] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[6] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[7] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[8] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[9] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[10] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[11] = (short)(k & 0xff);
        k = readByte(animDataRaw, j++);
        animData[12] = (short)(k & 0xff);
        animData[13] = readShort(animDataRaw, j);
        j += 2;
        animData[14] = readShort(animDataRaw, j);
        j += 2;
        animData[15] = readShort(animDataRaw, j);
        j += 2;
        animData[16] = readShort(animDataRaw, j);
        // Slot 17 is not read from the data; it is always set to -1.
        animData[17] = -1;
        return j + 4;
    }

    static void advancePack()
    {
        // Steps through the values 0 to 6 and wraps after 6. From the starting value -1 the first
        // call gives 0, and from 6 it gives 0 again. The level and frame are then rebuilt for the
        // new value.
        currentLanguage++;
        (new StringBuffer()).append("packname = .................... ").append(currentLanguage).toString();
        if(currentLanguage > 6)
        {
            currentLanguage = 0;
        }
        reloadLanguage();
        saveLanguage();
    }

    static void drawSlotPart(int tileset, int cmdId, int worldX, int worldY)
    {
        drawFrame(tileset, animData[tileset][cmdId], worldX, worldY);
    }

    // Blurs the screen band by band
    public static void drawBackdrop(Graphics g)
    {
        if(messageDone)
        {
            // The band height is the number of whole 800-pixel rows the shared line buffer holds.
            // A buffer smaller than one row cannot hold a band, so the message state is reset
            // instead of blurring.
            int i = SpriteSheet.lineBuffer.length / 800 + 0;
            if(i < 1)
            {
                resetMessageState();
            } else
            {
                // For example, a buffer of 8000 ints gives bands of 10 rows and 48 bands covering
                // all 480 rows. A buffer of 8800 gives 11 rows and 43 bands covering 473 rows,
                // which leaves 7 rows for the pass after the loop.
                int j = 480 / i;
                for(int k = 0; k < j; k++)
                {
                    int y = k * i;
                    MathUtil.readPixels(MathUtil.getBufferImage(), SpriteSheet.lineBuffer, 0, 800, 0, y, 800, i);
                    // Each band is read from the screen image, blurred through tempBuffer with the
                    // second call taking the width and height swapped, and drawn back at the same
                    // y.
                    blurRow(SpriteSheet.lineBuffer, SpriteSheet.tempBuffer, 800, 0, i, fadeAlpha);
                    blurRow(SpriteSheet.tempBuffer, SpriteSheet.lineBuffer, i, 0, 800, fadeAlpha);
                    MathUtil.drawRGB(g, SpriteSheet.lineBuffer, 0, 800, 0, y, 800, i, true);
                }
                int restY = j * i;
                int restHeight = 480 - restY;
                if(restHeight != 0)
                {
                    MathUtil.readPixels(MathUtil.getBufferImage(), SpriteSheet.lineBuffer, 0, 800, 0, restY, 800, restHeight);
                    blurRow(SpriteSheet.lineBuffer, SpriteSheet.tempBuffer, 800, 0, restHeight, fadeAlpha);
                    blurRow(SpriteSheet.tempBuffer, SpriteSheet.lineBuffer, restHeight, 0, 800, fadeAlpha);
                    MathUtil.drawRGB(g, SpriteSheet.lineBuffer, 0, 800, 0, restY, 800, restHeight, true);
                }
            }
        }
    }

    public static void setEnabled(boolean newVal)
    {
        enabled = newVal;
    }

    /**
     * True when level and the given value match any pair in HudLayout.offsetPairs; the
     * search stops at the first match.
     */
    public static boolean isSpecialLevel(int gameMode)
    {
        boolean retVal = false;
        for(int i = 0; i < HudLayout.offsetPairs.length; i++)
        {
            if(level == HudLayout.offsetPairs[i][0] && gameMode == HudLayout.offsetPairs[i][1])
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    // Tile at a pixel position; 2 outside the map
    public static int cellAt(int worldX, int worldY)
    {
        int retVal;
        if(worldX < 0 || worldX >= cameraOffsets[2] || worldY < 0 || worldY >= cameraOffsets[3])
        {
            retVal = 2;
        } else
        {
            // Pixels become tiles by dividing by 40, and the row is moved up by the level offset.
            // For example, with an offset of 1, (85, 130) gives column 2 and row 2. Rows above the
            // offset return 0 here, whereas cellType returns 2 for them.
            int column = worldX / 40;
            int row = worldY / 40 - levelOffset(level);
            retVal = row < 0 ? 0 : tileBuffer[column + row * cameraOffsets[0]] + 1;
        }
        return retVal;
    }

    // Reads one byte, two shorts and seven bytes; returns the offset after them
    static int readTowerEntry(byte[] srcData, int srcOffset, short[] spriteData)
    {
        int retVal = readSpriteHeader(srcData, srcOffset, spriteData);
        int i = 0;
        // Bytes are masked to 0 to 255, and the two shorts are stored as read.
        i = readByte(srcData, retVal++);
        spriteData[5] = (short)(i & 0xff);
        spriteData[6] = readShort(srcData, retVal);
        retVal += 2;
        spriteData[7] = readShort(srcData, retVal);
        retVal += 2;
        i = readByte(srcData, retVal++);
        spriteData[8] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[9] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[10] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[11] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[12] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[13] = (short)(i & 0xff);
        i = readByte(srcData, retVal++);
        spriteData[14] = (short)(i & 0xff);
        return retVal;
    }

    static void detectLanguage()
    {
        // Only the first two letters of the locale are used, upper-cased, so a value shorter than
        // two characters would make substring throw. They are mapped to indexes 0 to 6, the same
        // range advancePack cycles through, and any other code falls back to 0.
        String locale = readLocale().substring(0, 2);
        locale = locale.toUpperCase();
        if(locale.compareTo("EN") == 0)
        {
            currentLanguage = 0;
        } else
        if(locale.compareTo("FR") == 0)
        {
            currentLanguage = 1;
        } else
        if(locale.compareTo("DE") == 0)
        {
            currentLanguage = 2;
        } else
        if(locale.compareTo("ES") == 0)
        {
            currentLanguage = 3;
        } else
        if(locale.compareTo("IT") == 0)
        {
            currentLanguage = 4;
        } else
        if(locale.compareTo("BR") == 0)
        {
            currentLanguage = 5;
        } else
        if(locale.compareTo("PT") == 0)
        {
            currentLanguage = 6;
        } else
        {
            currentLanguage = 0;
        }
    }

    /**
     * Does nothing for ids that isSpecialLevel accepts, for ids that are already loaded, and for
     * ids that are neither flagged in spriteFlags nor an action or reserved key. Otherwise it
     * loads the id with case-specific settings.
     */
    public static void loadSpriteIfNeeded(int id)
    {
        if(isSpecialLevel(id))
        {
            return;
        }
        if(spriteFlags[id] == 1 || isActionKey(id) || isReservedKey(id))
        {
            if(spritePool[id] != null)
            {
                return;
            }
            // Every case below overwrites this entry with the sprite it loads.
            spritePool[id] = new SpriteSheet();
            switch(id)
            {
            case 2: // '\002'
                spritePool[id] = loadSpriteSimple(id, 0, false, false);
                spritePool[id].setBlendMode(0, 0);
                spritePool[id].setAlpha(0, 128);
                break;

            case 0: // '\0'
                spritePool[id] = loadSpriteSimple(id, 255, true, true);
                break;

            case 6: // '\006'
                spritePool[id] = loadSpriteSimple(id, 3, true, true);
                break;

            case 9: // '\t'
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                break;

            case 4: // '\004'
                spritePool[id] = loadSpritePool(id, 1, 2, -1, true, true, false);
                break;

            case 13: // '\r'
                spritePool[id] = loadSpriteSimple(id, 0, false, false);
                spritePool[id].setBlendMode(0, 1);
                break;

            case 16: // '\020'
                spritePool[id] = loadSpritePool(id, 15, 2, -1, true, true, false);
                // When spawning is off, the last frame of this sprite is zeroed right after
                // loading.
                if(!GameEngine.canSpawn)
                {
                    resetSpriteSlot(id);
                }
                break;

            case 34: // '"'
            case 37: // '%'
            case 7: // '\007'
            case 8: // '\b'
            case 14: // '\016'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
            case 11: // '\013'
                spritePool[id] = loadSpritePool(id, 1, 2, -1, true, true, false);
                break;

            case 19: // '\023'
                spritePool[id] = loadSpritePool(id, 15, 2, -1, false, false, false);
                if(!GameEngine.canSpawn)
                {
                    resetSpriteSlot(id);
                }
                break;

            case 24: // '\030'
                spritePool[id] = loadSpritePool(id, 7, 2, -1, false, false, false);
                break;

            case 21: // '\025'
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                GameEngine.setSpriteOffset(spritePool[id], 5, 0);
                break;

            case 26: // '\032'
            case 39: // '\''
            case 38: // '&'
            case 41: // ')'
            case 29: // '\035'
            case 22: // '\026'
            case 23: // '\027'
            case 40: // '('
            case 42: // '*'
            case 10: // '\n'
                spritePool[id] = loadSpritePool(id, 1, 4, 127, true, true, false);
                break;

            case 20: // '\024'
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                break;

            case 30: // '\036'
                spritePool[id] = loadSpriteSimple(id, 15, true, true);
                break;

            case 36: // '$'
                spritePool[id] = loadSpritePool(id, 3, 2, -1, true, false, false);
                break;

            case 43: 
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                // Id 43 also creates statusAnim on the new sprite and gives it an offset of (800,
                // 480).
                statusAnim = new SoundManager(spritePool[43], 0, 0);
                statusAnim.setPosition(800, 480);
                break;

            default:
                spritePool[id] = loadSpriteSimple(id, 1, true, true);
                break;
            }
        }
    }

    // Only takes effect once the previous shake has run out
    public static void setEffectTimers(int i, int j, int k)
    {
        if(delayTimer <= 0)
        {
            cooldownTimer = i;
            shakeY = j;
            delayTimer = k;
        }
    }

    static void setElementFrame(int cellType, int eyeFrames, int param3, int param4)
    {
        // Only records whose first slot is 205 take the two arguments; other records are left
        // unchanged. The record at that index must not be null.
        if(animData[cellType][eyeFrames][0] == 205)
        {
            animData[cellType][eyeFrames][6] = (short)param3;
            animData[cellType][eyeFrames][7] = (short)param4;
        }
    }

    private static void drawLayerEffect(Graphics g)
    {
        rainTick++;
        // Rain alternates between phases. When a phase's random length runs out, a new length is
        // drawn and the direction flips.
        if(rainTick >= rainPeriod)
        {
            rainTick = 0;
            rainPeriod = stepTable[MathUtil.randomRange(0, 3)];
            rainFlip = !rainFlip;
        }
        // The 100 drops are seeded only once, on the first frame.
        if(!particlesReady)
        {
            for(int j = 0; j < 100; j++)
            {
                particleX[j] = MathUtil.nextRandom();
                particleY[j] = MathUtil.nextRandom();
                particleSpeed[j] = particleColors[MathUtil.randomRange(0, particleColors.length)];
            }

            particlesReady = true;
        }
        // While rainFlip is set, one more drop becomes active each frame, up to 100; otherwise one
        // drop is removed per frame, down to 0. This makes the rain start and stop gradually.
        if(rainFlip)
        {
            rainCount++;
            if(rainCount >= 100)
            {
                rainCount = 100;
            }
        } else
        {
            rainCount--;
            if(rainCount <= 0)
            {
                rainCount = 0;
            }
        }
        for(int k = 0; k < rainCount; k++)
        {
            // Each active drop moves 6 left and 12 down per frame and is drawn as a short slanted
            // line.
            particleX[k] -= 6;
            particleY[k] += 12;
            // wrap the drops around the visible screen
            particleX[k] = cameraX + (particleX[k] - cameraX + 800) % 800;
            particleY[k] = cameraY + (particleY[k] - cameraY + 480) % 480;
            g.setColor(particleSpeed[k]);
            MathUtil.drawLine(particleX[k] - cameraX, particleY[k] - cameraY, particleX[k] - cameraX - 2, particleY[k] - cameraY + 5);
        }

    }

    static void runPicks(boolean flag)
    {
        // True passes pickX, pickY and itemBuffer to initBuffers; false passes the same values to
        // removePick.
        if(flag)
        {
            initBuffers(pickX, pickY, itemBuffer);
        } else
        {
            removePick(pickX, pickY, itemBuffer);
        }
    }

    static boolean fitsSpawn(Actor actor)
    {
        return boxOverlaps(actor.posX, actor.posY, spawnBounds);
    }

    // Reads thirteen signed bytes; returns the offset after them
    static int readRouteEntry(byte[] srcBytes, int pos, short[] outBytes)
    {
        int i = readSpriteHeader(srcBytes, pos, outBytes);
        // Unlike the other readers, these bytes are not masked, so negative values keep their sign
        // in slots 5 to 17.
        int k = readByte(srcBytes, i++);
        outBytes[5] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[6] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[7] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[8] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[9] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[10] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[11] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[12] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[13] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[14] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[15] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[16] = (short)k;
        k = readByte(srcBytes, i++);
        outBytes[17] = (short)k;
        return i;
    }

    static String readLocale()
    {
        String locale = null;
        try
        {
            // The property lookup is wrapped because it may throw on some platforms; any
            // exception, or a missing value, leaves the default "EN".
            locale = System.getProperty("microedition.locale");
        }
        catch(Exception exception) { }
        if (locale == null) locale = "EN";
        return locale;
    }

    public static void resetSpriteSlot(int id)
    {
        // The sprite must already be in the pool and have at least one frame.
        final SpriteSheet sprite = spritePool[id];
        final int frameIndex = sprite.paletteCount - 1;
        int i = 0;
        for (final int[] frame = sprite.palettes[frameIndex]; i < frame.length; ++i) {
            // Zeroes every entry of the last frame except those that are 0 or -1, so the -1
            // entries stay as they are. The loop below then calls refreshFrame on each earlier
            // frame.
            if (frame[i] != 0 && frame[i] != -1) {
                frame[i] = 0;
            }
        }
        for (i = 0; i < sprite.paletteCount - 1; ++i) {
            sprite.clearSlot(i);
        }
    }

    public static void startSpawnBatch(int enemyId, int x, int y)
    {
        // Any previous batch is dropped first. Ids other than 1, 2 and 3 leave resourceName null
        // but still set the position, timer and flags at the end.
        resourceName = null;
        GameEngine.batchIndex = enemyId;
        switch(enemyId)
        {
        default:
            break;

        case 2: // '\002'
            resourceName = new SoundManager[1];
            resourceName[0] = new SoundManager(spritePool[4], x, y);
            resourceName[0].switchTrack(162, -1);
            break;

        case 1: // '\001'
            resourceName = new SoundManager[3];
            for(int i1 = 0; i1 < slotValues.length; i1++)
            {
                // Each slot gets a random value, and its track is 92 plus that value; for example,
                // a value of 4 plays track 96.
                slotValues[i1] = MathUtil.randomRange(0, 9);
                resourceName[i1] = new SoundManager(spritePool[4], x, y);
                resourceName[i1].switchTrack(slotValues[i1] + 92, -1);
            }

            break;

        case 3: 
            resourceName = new SoundManager[1];
            // Tables.iconIds and Tables.iconFrames are read with the same random index, so the two
            // arrays must be the same length.
            int spawnIndex = MathUtil.randomRange(0, Tables.iconIds.length);
            slotValues[0] = Tables.iconIds[spawnIndex];
            resourceName[0] = new SoundManager(spritePool[4], x, y);
            resourceName[0].switchTrack(Tables.iconFrames[spawnIndex], -1);
            break;
        }
        weatherLevel = 0;
        batchX = x;
        batchY = y;
        isBossStage = true;
        // Every batch starts with a timer of 50 and sets isBossStage, whatever the id.
        batchTimer = 50;
    }

    public static void drawFade(Graphics graphics)
    {
        switch(fadeMode)
        {
        case 1: 
            // Fading out darkens by 51 each frame, drawing alpha 51, 102, 153 and 204. On the
            // fifth frame it reaches 255, is held there, and a solid black rectangle is drawn
            // instead.
            fadeProgress += 51;
            if(fadeProgress < 255)
            {
                setAlphaColor(fadeProgress << 24);
                fillAlphaRect(graphics, 0, 0, 800, 480);
            } else
            if(fadeProgress >= 255)
            {
                fadeProgress = 255;
                graphics.setColor(0);
                fillRect(graphics, 0, 0, 800, 480);
            }
            break;

        case 2: 
            // Fading in undoes this in the same steps; from 255 it takes five frames to reach 0,
            // and then finishFade is called.
            fadeProgress -= 51;
            setAlphaColor(fadeProgress << 24);
            fillAlphaRect(graphics, 0, 0, 800, 480);
            if(fadeProgress <= 0)
            {
                resetFade();
            }
            break;

        default:
            break;
        }
    }

    static void advanceSprite(Actor actor)
    {
        if(hudCount < 599)
        {
            // The current count is given as the insert position, so each new item goes at the end.
            insertSprite(hudItems, actor, hudCount, hudCount);
            hudCount++;
        }
    }

    public static boolean isOutOfBounds(int x, int y)
    {
        // Takes tile coordinates and ignores the level offset, unlike cellType.
        return x < 0 || x >= cameraOffsets[0] || y < 0 || y >= cameraOffsets[1];
    }

    // Tile at a tile position; 2 outside the map
    public static int getTile(int x, int y)
    {
        int retVal;
        if(x < 0 || x >= cameraOffsets[0] || y < 0 || y >= cameraOffsets[1])
        {
            retVal = 2;
        } else
        {
            // The row is shifted by the level offset in the same way as in cellAt, but rows above
            // it return 2 here.
            y = y - levelOffset(level);
            if(y < 0)
            {
                retVal = 2;
            } else
            {
                retVal = tileBuffer[x + y * cameraOffsets[0]] + 1;
            }
        }
        return retVal;
    }

    static int readPathEntry(byte[] srcData, int offset, short[] dest)
    {
        int i = readSpriteHeader(srcData, offset, dest);
        int value = readByte(srcData, i++);
        // The single byte is masked to 0 to 255 and stored in slot 5.
        dest[5] = (short)(value & 0xff);
        return i;
    }

    public static void resetState()
    {
        lastKey = 1;
        screenMode = -1;
        lastKeyAlt = -1;
        keyHeld = false;
        menuPausedFlag = true;
        elapsedTicks = 0;
        dataLoaded = 0;
    }

    /**
     * Each call moves the panel 40 pixels in its current direction. Once the offset passes 988
     * either way the panel is hidden; starting from 0, that takes 25 calls (25 * 40 = 1000). The
     * offset is not reset here.
     */
    public static void updatePanel(Graphics graphics)
    {
        if(player == null || !panelVisible)
        {
            return;
        }
        if(panelRising)
        {
            panelOffset -= 40;
        } else
        {
            panelOffset += 40;
        }
        if(abs(panelOffset) > 988)
        {
        	panelVisible = false;
        }
    }

    static void addEntity(Actor actor)
    {
        if(numEntities < 1500)
        {
            GameEngine.entities[numEntities] = actor;
            numEntities++;
        }
    }

    static int readLinkEntry(byte[] srcData, int ptr, short[] dest)
    {
        final int i = readSpriteHeader(srcData, ptr, dest);
        int value;
        value = readShort(srcData, i + 0);
        dest[5] = (short)(value & 0xffff);
        value = readShort(srcData, i + 2);
        dest[6] = (short)(value & 0xffff);
        return i + 4;
    }

    public static final String getText(int textId)
    {
        // With font type 2 the text is passed through stripAccents before it is returned.
        if(fontType == 2)
        {
            return stripAccents(menuHelp[textId]);
        } else
        {
            return menuHelp[textId];
        }
    }

    public static void setCursor(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }

    public static boolean isMatchingType(Actor actor)
    {
        // For types 38 and 41, hasBonusFlag rules the match out before any tile is checked. Each
        // type, including 39, 22 and 34, then matches only its own listed tile x values.
        if(typeIds[actor.stats[0]] == 38)
        {
            if(hasBonusFlag())
            {
                return false;
            }
            if(actor.getTileX() == 0 || actor.getTileX() == 7 || actor.getTileX() == 2 || actor.getTileX() == 3 || actor.getTileX() == 4 || actor.getTileX() == 5 || actor.getTileX() == 9)
            {
                return true;
            }
        } else
        {
            if(typeIds[actor.stats[0]] == 41)
            {
                if(hasBonusFlag())
                {
                    return false;
                }
                if(actor.getTileX() == 53 || actor.getTileX() == 55 || actor.getTileX() == 57 || actor.getTileX() == 59)
                {
                    return true;
                }
            } else
            if(typeIds[actor.stats[0]] == 39)
            {
                if(actor.getTileX() == 44 || actor.getTileX() == 46 || actor.getTileX() == 48)
                {
                    return true;
                }
            } else
            if(typeIds[actor.stats[0]] == 22)
            {
                if(actor.getTileX() == 0)
                {
                    return true;
                }
            } else if(typeIds[actor.stats[0]] == 34 && (actor.getTileX() == 55 || actor.getTileX() == 57))
            {
                return true;
            }
        }
        return false;
    }

    public static int toScreenX(int fixedX)
    {
        // Drops the 8 fractional bits and subtracts the scroll of layer 1. For example, 25600
        // becomes 100, and with a scroll of 40 the result is 60. toFixedX turns 60 back into
        // 25600, but any fraction is lost on the way.
        return (fixedX >> 8) - SoundManager.getScrollX(1) + 0;
    }

    static void spawnEntry(int type, int health)
    {
        // Slots 2 and 3 stay 0 and slot 1 is set to -1 before the entry is passed to Actor.spawn.
        short[] statEntry = new short[5];
        statEntry[0] = (short)type;
        statEntry[1] = -1;
        statEntry[4] = (short)health;
        Actor.spawn(type, statEntry);
    }

    public static int toScreenY(int fixedY)
    {
        return (fixedY >> 8) - SoundManager.getScrollY(1) + 0;
    }

    public static void setCamera(int x, int y)
    {
        // Sets both the camera and the view offset, so both start at the same point.
        cameraX = x;
        viewOffsetX = x;
        viewOffsetY = y;
        cameraY = y;
    }

    public static int screenToWorldX(int worldX)
    {
        return((worldX - 0) + SoundManager.getScrollX(1)) << 8;
    }

    // Halves the delta and limits it to [-maxStep, maxStep]
    private static int stepToward(int delta, int maxStep)
    {
        if(isFirstRun)
        {
            // On the first run the limit is first divided by levelRank using integer division; for
            // example, a limit of 10 with rank 2 becomes 5.
            maxStep /= levelRank;
        }
        // Halving truncates toward zero, so -7 gives -3. With a limit of 10, a delta of 50 halves
        // to 25 and is limited to 10.
        delta /= 2;
        if(delta > maxStep)
        {
            return maxStep;
        }
        if(delta < -maxStep)
        {
            return -maxStep;
        } else
        {
            return delta;
        }
    }

    public static int screenToWorldY(int worldY)
    {
        worldY -= 0;
        return(worldY + SoundManager.getScrollY(1)) << 8;
    }

    public static int clampRange(int value, int min, int max)
    {
        // The maximum is checked first, so if min is larger than max, a value above max returns
        // max. For example, 15 in the range 0 to 10 gives 10.
        if(value > max)
        {
            return max;
        }
        if(value < min)
        {
            return min;
        } else
        {
            return value;
        }
    }

/*
 * Holds the game's shared static state and the helpers that load, draw and route input against it.
 * Loading runs one step per call: resetRound sets a step count for the chosen loadMode,
 * processLoadStep does step cacheKind and advances it, and checkLoadingDone switches to screenId
 * once every step has run. The other helpers draw the debug overlay, the pulsing border, the
 * health meter, the scrolling item list and the softkey banners, all from these fields.
 * saveGhostData writes selected settings into ghostBuffer and stores the whole buffer as one
 * record.
 */
   public static int frameCounter;
   public static boolean extraFlag;
   public static SoundManager buttonAnim;
   private static byte[] savedBytes;
   static SoundManager fxSprite;
   static int fxTimer;
   static Actor infoSprite;
   /**
    * Both tables are only measured here: in mode-2 unloading, a slot found in dropTable is freed
    * at its row plus zeroRows.length plus pairRows.length, that is plus 0 + 2.
    */
   static byte[][] zeroRows = new byte[0][];
   static byte[][] pairRows = new byte[][]{{(byte) 1, (byte) 30}, {(byte) 2, (byte) 30}};
   static boolean canSpawn = true;
   public static int selectedIndexB = -1;
   public static boolean pendingFlag = false;
   public static int transitionStep = 0;
   public static int transitionCount = 0;
   /**
    * Phase of the border pulse in drawBorder; it always stays between 10 and 60 after the first
    * call.
    */
   private static int timeLimit = 60;
   public static int bonusCounter = 0;
   public static boolean debugOverlay;
   public static boolean debugClear;
   static String debugText;
   static int debugTimer;
   static short[][][] animDataB;
   static int drawX;
   static int drawY;

   // Maps a key code to its bit in the key mask.
   private static int keyBitFor(int var_) {
      // Numeric key codes map to bits 1024 up to 131072, digit characters '0' to '9' (48 to 57)
      // map to bits 1 to 512 in order, and '*' and '#' map to the two highest bits; any other code
      // yields 0. For example '5' (53) gives 32, or 1 << 5.
      int flag;
      switch(var_) {
         case -8:
            flag = 131072;
            break;
         case -7:
            flag = 65536;
            break;
         case -6:
            flag = 32768;
            break;
         case -5:
            flag = 16384;
            break;
         case -4:
            flag = 8192;
            break;
         case -3:
            flag = 4096;
            break;
         case -2:
            flag = 2048;
            break;
         case -1:
            flag = 1024;
            break;
         case 35:
            flag = 524288;
            break;
         case 42:
            flag = 262144;
            break;
         case 48:
            flag = 1;
            break;
         case 49:
            flag = 2;
            break;
         case 50:
            flag = 4;
            break;
         case 51:
            flag = 8;
            break;
         case 52:
            flag = 16;
            break;
         case 53:
            flag = 32;
            break;
         case 54:
            flag = 64;
            break;
         case 55:
            flag = 128;
            break;
         case 56:
            flag = 256;
            break;
         case 57:
            flag = 512;
            break;
         default:
            flag = 0;
      }

      return flag;
   }

   public static Actor placeFollower(int fromId, int toId) {
      resetActorType(22);
      // Both ids must resolve to path nodes; the follower starts on the first node and heads for a
      // point near the second.
      PathNode fromNode = Actor.findEntryById(fromId);
      PathNode toNode = Actor.findEntryById(toId);
      int fromX = fromNode.x;
      int fromY = fromNode.y;
      int toX = toNode.x;
      int toY = toNode.y;
      int clampedX = MathUtil.randomRange(toX - '\u5000', toX + '\u5000');
      int clampedY = MathUtil.randomRange(toY - '\u5000', toY + '\u5000');
      // The facing is chosen from the spawn x against the randomized target x, not against the
      // node itself, so a target jittered past the start flips the direction.
      return createAnimatedSprite(22, fromX, fromY, 0, 0, 0, 30, 0, 0, fromX < clampedX?Constants.DIR_RIGHT:Constants.DIR_LEFT, clampedX, clampedY);
   }

   public static void drawDebugOverlay() {
      if(debugOverlay) {
         // Heap figures are in kilobytes; used memory is shown as total minus free.
         int freeHeap = (int)(Runtime.getRuntime().freeMemory() / 1024L);
         int totalHeap = (int)(Runtime.getRuntime().totalMemory() / 1024L);
         if(fontLayers != null && fontLayers[6] != null && fontLayers[6].getImageData() != null) {
            MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
            MathUtil.setColor(-16777216);
            MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth() / 2, 20);
            MathUtil.setColor(16711680);
            MathUtil.graphics.drawText("HEAP = " + (totalHeap - freeHeap) + "K / " + totalHeap + "K", 5, 0 + 5, 20);
         }
      }

      if(debugOverlay) {
         ++pageCount;
         long currentTime = System.currentTimeMillis();
         // Frames are counted on every call, and the rate is recomputed once more than a second
         // has passed. For example, 45 frames over 1500 ms give 45 * 1000 / 1500 = 30. The counter
         // and window then restart.
         if(currentTime - fpsStartTime > 1000L) {
            pendingEventArg = pageCount * 1000 / (int)(currentTime - fpsStartTime);
            pageCount = 0;
            fpsStartTime = currentTime;
         }

         if(fontLayers != null && fontLayers[6] != null && fontLayers[6].getImageData() != null) {
            MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
            MathUtil.setColor(-16777216);
            MathUtil.graphics.fillRect(0, 20, MathUtil.getScreenWidth() / 3, 20);
            MathUtil.setColor(16711680);
            MathUtil.graphics.drawText("FPS = " + pendingEventArg, 5, 20 + 5, 20);
         }
      }

      // Runs after the heap and FPS boxes, so when set it covers them; the debug text below is
      // drawn afterwards and stays visible.
      if(debugClear) {
         MathUtil.graphics.setColor(0);
         MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
      }

      // The message stays for debugTimer calls, one frame each, and is dropped on the first call
      // after the timer reaches zero.
      if(debugText != null) {
         if(debugTimer <= 0) {
            debugText = null;
         } else {
            --debugTimer;
            MathUtil.setColor(-16777216);
            MathUtil.fillRect(0, 0, MathUtil.getScreenWidth() / 3, 20);
            MathUtil.setColor(-1);
            MathUtil.drawString(debugText, 0, 0, 20);
         }
      }

   }

   public static int queryFlag(int stats) {
      return 0;
   }

   public static void startEffect(int whichEffect, int moreContext) {
      processEvent(whichEffect, moreContext, 32, false, true, false, false);
   }

   public static void setBonusCounter(int newValue) {
      bonusCounter = newValue;
   }

   public static void startFxAnim(int duration, int animType) {
      // Created on first use from spritePool[4], so the sprite pool must already be loaded.
      if(fxSprite == null) {
         fxSprite = new SoundManager(spritePool[4], 0, 0);
      }

      // A new effect starts only after the running one has expired; an animType outside 0 to 3
      // sets the timer but leaves the animation as it was.
      if(fxTimer <= 0 && duration > 0) {
         fxTimer = duration;
         if(animType == 0) {
            fxSprite.switchTrack(125, -1);
         } else if(animType == 1) {
            fxSprite.switchTrack(127, -1);
         } else if(animType == 2) {
            fxSprite.switchTrack(126, -1);
         } else if(animType == 3) {
            fxSprite.switchTrack(157, -1);
         }
      }

   }

   public static void flashScreen(int color) {
      // Each call lowers the phase by 10 and wraps to 60 at zero, so it cycles 50, 40, 30, 20, 10,
      // 60.
      timeLimit -= 10;
      if(timeLimit <= 0) {
         timeLimit = 60;
      }

      // The shift binds after the arithmetic, so for a phase of 50 the alpha is 50 * 255 / 100 =
      // 127, placed in the top byte as 0x7F000000.
      int alpha = timeLimit * 255 / 100 << 24;
      int c = color & 16777215;
      MathUtil.setAlphaColor(alpha | c);
      // Four 5-pixel strips frame an 800 by 480 area: top, bottom, then the left and right edges
      // at full height.
      MathUtil.fillAlphaRect(MathUtil.graphics, 5, 0, 790, 5);
      MathUtil.fillAlphaRect(MathUtil.graphics, 5, 475, 790, 5);
      MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 5, 480);
      MathUtil.fillAlphaRect(MathUtil.graphics, 795, 0, 5, 480);
   }

   public static void drawHealthMeter(int posX, int posY) {
      drawHudFrame(1, 1, posX, posY);
      int[] box = readBox(sizeBuf, 1, 0);
      // The bar width is scaled by current over maximum health (stats[2] / stats[1]). For example,
      // a 100-pixel bar at 30 of 90 health draws 33 pixels.
      box[2] = box[2] * player.stats[2] / player.stats[1];
      MathUtil.setClip(box[0] + posX, box[1] + posY, box[2], box[3]);
      // Below a third of maximum health, frame 3 is drawn instead of frame 2, clipped to the
      // scaled width.
      if(player.stats[2] < player.stats[1] / 3) {
         drawHudFrame(1, 3, posX, posY);
      } else {
         drawHudFrame(1, 2, posX, posY);
      }

      // Restores the full-screen clip so the outline frame and later drawing are not cut to the
      // bar width.
      MathUtil.setClip(0, 0, 800, 480);
      drawHudFrame(0, 1, posX, posY);
   }

   public static void resetRound() {
      loadingDone = gameOver = false;
      paused = true;
      // Restarting at step 0 with the done flag cleared makes processLoadStep run the whole
      // sequence again.
      cacheKind = 0;
      transitionStep = 0;
      transitionCount = 0;
      log("");
      // Step counts are 21 for mode 0, 63 for mode 1 and 4 for mode 2; any other mode keeps the
      // previous count.
      switch(loadMode) {
         case 0:
            selectedObject = 21;
            break;
         case 1:
            selectedObject = 63;
            break;
         case 2:
            selectedObject = 4;
      }

   }

   public static void setDialogTimer(int timeout) {
      dialogTimer = timeout;
   }

   public static void playSequence(int id, int delay) {
      setMode(5);
      drawLayer(id, 5, 1, 0, 0, true);
      drawTabBar();
   }

   public static void reloadLevel() {
      queueAction(levelIds[level]);
   }

   public static void setLoopMode(int which) {
      // Zero or negative values reset the rank to 1 and clear isFirstRun; positive values become
      // the rank.
      if(which <= 0) {
         levelRank = 1;
         isFirstRun = false;
      } else {
         levelRank = which;
         isFirstRun = true;
      }

   }

   public static void moveInfoSprite(int x, int y) {
      if(infoSprite != null) {
         infoSprite.posX = x;
         infoSprite.posY = y;
      }

   }

   private static void saveOptions(int which) {
      // Buffer layout: byte 0 marker, 1 bonus flag, 2 levelSubIndex, 3 a game to continue, 4 hard-mode
      // flag, 5 ghost flag, 10 extra flag, and shorts at 6 for level and 8 for levelsUnlocked.
      // Case 0 writes everything but byte 4, case 1 only the flags and sub index, and cases 2 and
      // 3 skip the three toggles. ghostBuffer must hold at least 11 bytes.
      switch(which) {
         case 0:
            MathUtil.writeByte(ghostBuffer, 0, (byte)1);
            MathUtil.writeShort(ghostBuffer, 6, (short)level);
            MathUtil.writeShort(ghostBuffer, 8, (short)levelsUnlocked);
            MathUtil.writeByte(ghostBuffer, 1, (byte)(soundOn?1:0));
            MathUtil.writeByte(ghostBuffer, 10, (byte)(musicOn?1:0));
            MathUtil.writeByte(ghostBuffer, 5, (byte)(vibrationOn?1:0));
            MathUtil.writeByte(ghostBuffer, 2, (byte)gameMode);
            MathUtil.writeByte(ghostBuffer, 3, (byte)(hasSavedGame?1:0));
            break;
         case 1:
            MathUtil.writeByte(ghostBuffer, 1, (byte)(soundOn?1:0));
            MathUtil.writeByte(ghostBuffer, 10, (byte)(musicOn?1:0));
            MathUtil.writeByte(ghostBuffer, 5, (byte)(vibrationOn?1:0));
            MathUtil.writeByte(ghostBuffer, 2, (byte)gameMode);
            MathUtil.writeByte(ghostBuffer, 4, (byte)(isHardMode?1:0));
            break;
         case 2:
         case 3:
            MathUtil.writeByte(ghostBuffer, 2, (byte)gameMode);
            MathUtil.writeByte(ghostBuffer, 4, (byte)(isHardMode?1:0));
            MathUtil.writeShort(ghostBuffer, 6, (short)level);
            MathUtil.writeShort(ghostBuffer, 8, (short)levelsUnlocked);
            MathUtil.writeByte(ghostBuffer, 3, (byte)(hasSavedGame?1:0));
      }

      // The whole buffer is stored, including fields this call did not touch; a failed save is
      // ignored and the buffer keeps the new values.
      try {
         MathUtil.saveRecord("Ghost5", ghostBuffer);
      } catch (Exception e) {
      }

   }

   public static void playSound(int event, int arg) {
      // Events 0 to 8 pass only when hasExtraFlag is set and events 9 to 43 only when hasBonusFlag
      // is set; all others always pass. For example, event 5 with hasExtraFlag false is dropped,
      // and event 20 depends only on hasBonusFlag.
      if((event < 0 || event > 8 || musicOn) && (event < 9 || event > 43 || soundOn)) {
         SoundPlayer.playSound(event, arg);
      }

   }

   public static boolean checkSoftKeys() {
      // Only acts once loading has finished (gameOver) while the round is still paused; it then
      // consumes targetState and clears paused so the switch happens once.
      if(paused && gameOver) {
         if(targetState != 15) {
            changeState(targetState);
            targetState = -1;
            paused = false;
            return true;
         }

         // Screen 15 waits for a key press before leaving the loading screen.
         if(isPressed(16416)) {
            changeState(targetState);
            targetState = -1;
            paused = false;
            return true;
         }
      }

      return false;
   }

   public static void processInput() {
	  // Runs exactly one step per call; any exception in a step is dropped, so the counter below
	  // still advances and the load never stalls on a failed step.
	  try{
		if(loadMode == 0) {
		      switch(cacheKind) {
		         case 0:
		            // Step numbers with no case, such as 6, 8 and 9, do nothing but still count
		            // toward the total.
		            String languagePath = "/" + GameEngineActivity.engine.languageCodeAt(frameCounter);
		            loadStrings(languagePath, 0);
		            break;
		         case 1:
		            MathUtil.openPack("/FONT");
		            break;
		         case 2:
		            fontLayers[7] = loadSpriteSimple(1, 7, false, false);
		            fontLayers[6] = loadSpriteSimple(2, 7, false, false);
		            break;
		         case 3:
		            short[] pointer = (short[])MathUtil.loadPackObject(0);
		            // Needs the "/FONT" pack opened in step 1 and both font sprites loaded in step
		            // 2; the same map is shared by layers 6 and 7.
		            fontLayers[6].setFontMap(pointer);
		            fontLayers[7].setFontMap(pointer);
		            break;
		         case 4:
		            MathUtil.closePack();
		            break;
		         case 5:
		            MathUtil.openPack("/4");
		            break;
		         case 7:
		            fontLayers[3] = loadSpriteSimple(1, 1, true, true);
		            break;
		         case 10:
		            fontLayers[9] = loadSpriteSimple(2, 1, true, true);
		            break;
		         case 11:
		            fontLayers[10] = loadSpritePool(4, 1, 0, -1, true, true, false);
		            break;
		         case 13:
		            log("LOAD MENU LEVEL BG ---");
		            fontLayers[14] = loadSpritePool(3, 7, 0, -1, true, true, false);
		            break;
		         case 14:
		            fontLayers[11] = loadSpritePool(5, 3, 2, -1, true, false, false);
		            menuAnim = buttonAnim = menuBackgroundAnim = new SoundManager(fontLayers[11], 0, 0);
		            // Pre-caches three frame ranges of the button sprite while its pack is still
		            // open.
		            fontLayers[11].cacheFrames(0, 0, 46, -1);
		            fontLayers[11].cacheFrames(0, 74, 79, -1);
		            fontLayers[11].cacheFrames(0, 106, 107, -1);
		            break;
		         case 16:
		            MathUtil.closePack();
		            break;
		         case 17:
		            refreshDisplay();
		            break;
		         case 19:
		            resetAnimations();
		            // The "/20" pack stays open until step 20 closes it.
		            MathUtil.openPack("/20");
		            initMenuLayout(0, false);
		            initMenuLayout(1, false);
		            initMenuLayout(2, false);
		            initMenuLayout(3, false);
		            initMenuLayout(4, false);
		            initMenuLayout(5, false);
		            initMenuLayout(6, false);
		            initMenuLayout(7, false);
		            initMenuLayout(8, false);
		            initMenuLayout(9, false);
		            initMenuLayout(10, false);
		            initMenuLayout(11, false);
		            initMenuLayout(12, false);
		            initMenuLayout(13, false);
		            initMenuLayout(14, false);
		            initMenuLayout(15, false);
		            initMenuLayout(16, false);
		            initMenuLayout(17, false);
		            initMenuLayout(18, false);
		            initMenuLayout(19, false);
		            if(Sys.isAvailable()) {
		               initMenuLayout(20, false);
		               if(Sys.isLoggedIn()) {
		                  initMenuLayout(21, false);
		                  // These entries are patched after layout 21 is built and before layout
		                  // 22; both tables get the same values.
		                  animData[21][10][6] = 139;
		                  animDataB[21][10][6] = 139;
		                  animData[21][10][7] = 141;
		                  animDataB[21][10][7] = 141;
		                  animData[21][10][8] = 140;
		                  animDataB[21][10][8] = 140;
		                  animData[21][12][6] = 142;
		                  animDataB[21][12][6] = 142;
		                  animData[21][12][7] = 144;
		                  animDataB[21][12][7] = 144;
		                  animData[21][12][8] = 143;
		                  animDataB[21][12][8] = 143;
		                  initMenuLayout(22, false);
		               }
		            }
		            break;
		         case 20:
		            MathUtil.closePack();
		            break;
		         default:
		            break;
		      }
		   } else if(loadMode == 1) {
		      switch(cacheKind) {
		         case 0:
		            // Releases the menu sprites 14, 8 and 3 so memory is free before the stage
		            // packs are opened.
		            resetAll(true);
		            if(fontLayers != null) {
		               if(fontLayers[14] != null) {
		                  fontLayers[14].unloadImages();
		                  fontLayers[14] = null;
		               }

		               if(fontLayers[8] != null) {
		                  fontLayers[8].unloadImages();
		                  fontLayers[8] = null;
		               }

		               if(fontLayers[3] != null) {
		                  fontLayers[3].unloadImages();
		                  fontLayers[3] = null;
		                  byte poolIndex = findRowIndex(zeroRows, (byte)1);
		                  if(poolIndex != -1) {
		                     SpriteSheet.freePool(poolIndex);
		                  }
		               }
		            }

		            MathUtil.collectGarbage();
		            break;
		         case 1:
		            reloadLanguageWithLevel();
		            break;
		         case 2:
		            // The tile pack is opened in step 2, read in step 3 and closed in step 4;
		            // steps 8 to 10 follow the same pattern for the asset pack.
		            MathUtil.openPack(levelPaths[level << 1]);
		            break;
		         case 3:
		            loadTileGraphics(levelIds[level]);
		            break;
		         case 4:
		            MathUtil.closePack();
		            break;
		         case 5:
		         case 6:
		         case 7:
		         case 62:
		            break;
		         case 8:
		            MathUtil.openPack(levelPaths[(level << 1) + 1]);
		            MathUtil.log("Open ::::: " + levelPaths[(level << 1) + 1]);
		            loadLevelAssets(levelIds[level]);
		            break;
		         case 9:
		            loadTileLayers(levelIds[level]);
		            break;
		         case 10:
		            MathUtil.closePack();
		            break;
		         case 11:
		            buildClearedFlags();
		            break;
		         case 12:
		            MathUtil.openPack("/5");
		            // The pool is created here because steps 13 to 56 fill it; it is kept if it
		            // already exists.
		            if(spritePool == null) {
		               spritePool = new SpriteSheet[44];
		            }
		            break;
		         case 57:
		            MathUtil.closePack();
		            break;
		         case 58:
		            MathUtil.openPack("/19");
		            break;
		         case 59:
		            // Slots left empty by the sprite steps are skipped, so a palette is only set
		            // on sprites that loaded.
		            for(int i = 0; i < entityAnimations.length; ++i) {
		               if(spritePool[entityAnimations[i][0]] != null) {
		                  spritePool[entityAnimations[i][0]].setPalette(entityAnimations[i][1], MathUtil.loadPalette(entityAnimations[i][2]));
		               }
		            }

		            remapSpriteModules(spritePool[0], stateFrames, 0);
		            // Stage 0 remaps row 0 of attackSlotData, stages 5 and 8 remap rows 0 and 1,
		            // and other stages skip the remap.
		            if(level == 0) {
		               remapSpriteModules(spritePool[20], attackSlotData, 0);
		               break;
		            }

		            if(level != 5 && level != 8) {
		               break;
		            }

		            remapSpriteModules(spritePool[20], attackSlotData, 0);
		            remapSpriteModules(spritePool[20], attackSlotData, 1);
		            break;
		         case 60:
		            MathUtil.closePack();
		            break;
		         case 61:
		            // Script bytes are only loaded if some were saved; entities are then set up
		            // and the level starts in either case.
		            if(savedBytes != null) {
		               loadScript(savedBytes);
		               sortEntities(0);
		            }

		            updateSpriteList();
		            restartGame(!resumeGame);
		            break;
		         default:
		            // Steps 13 to 56 load game sprites 0 to 43, one per step, matching the 44 pool
		            // slots.
		            if(cacheKind >= 13 && cacheKind < 57) {
		               loadSpriteIfNeeded(cacheKind - 13);
		            }
		      }
		   } else if(loadMode == 2) {
		      switch(cacheKind) {
		         case 0:
		            resetAll(true);
		            clearEntities();

		            // Clears every slot of the 1000-entry entity pool so no actor from the old
		            // level survives.
		            for(int i = 0; i < 1000; ++i) {
		               Actor.entityPool[i] = null;
		               Actor.entityCount = 0;
		            }

		            resetAll(true);
		            break;
		         case 1:
		            // Each loaded sprite is unloaded and, when dropTable lists its slot, its
		            // shared pool is freed at the offset index.
		            if(spritePool != null) {
		               for(int i = 0; i < 44; ++i) {
		                  if(spritePool[i] != null) {
		                     spritePool[i].release();
		                     spritePool[i] = null;
		                     byte poolIndex = findRowIndex(dropTable, (byte)i);
		                     if(poolIndex != -1) {
		                        MathUtil.log("++++ free game _poolID :" + (zeroRows.length + poolIndex + pairRows.length));
		                        SpriteSheet.freePool(poolIndex + zeroRows.length + pairRows.length);
		                     }
		                  }
		               }
		            }

		            spritePool = null;
		            break;
		         case 2:
		            resetGame();
		            MathUtil.collectGarbage();
		            break;
		         case 3:
		            MathUtil.collectGarbage();
		            loadMenuAssets();
		            break;
		         default:
		            break;
		      }
		   }
	   }catch (Exception e) {
      }

	  // Advancing stops once the done flag is set, so extra calls after the last step change
	  // nothing.
	  if(!gameOver) {
	     ++cacheKind;
	     if(cacheKind >= selectedObject) {
	        loadingDone = gameOver = true;
	     }
	  }
   }

   public static void setSceneTimer(int soundId) {
      if(vibrationOn) {
         MathUtil.vibrate(soundId);
      }

   }

   static void drawSlot(int index, int target) {
      drawHudFrame(index, target, 0, 0);
   }

   public static void refreshDisplay() {
      SoundPlayer.initSounds();
      SoundPlayer.loadSoundData();
   }

   static void drawItemRing(int screenW, int screenH) {
      // The list scrolls with listOffset; rows wrap modulo listSize, so with 6 items and offset 4
      // the rows shown are 4, 5, 0 and so on. When listSize is 0 the loop never runs, so the
      // modulo is never reached.
      int[] items = itemBuffer;
      int baseX = drawX;
      int baseY = drawY;
      int cursorIdx = itemCursor;
      int total = listSize;
      int start = listOffset;
      int visible = visibleRows;

      for(int i = 0; i < MathUtil.min(total, visible); ++i) {
         int index = (start + i) % total;
         int rowSpacing = 20 + 20;
         int scrollY = -(start * 40);
         int spriteSlot;
         int iconSlot;
         // frameData holds one block of listSize frames per state: row frames in blocks 0 to 2 and
         // icon frames in blocks 4 to 6. For example, with 6 items the cursor row 2 uses frame 2 +
         // 6 = 8 and icon 2 + 30 = 32; a set top bit in the item selects block 2 or 6.
         if(cursorIdx == index) {
            spriteSlot = index + total * 1;
            iconSlot = index + total * 5;
         } else if((items[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            spriteSlot = index + total * 2;
            iconSlot = index + total * 6;
         } else {
            spriteSlot = index + total * 0;
            iconSlot = index + total * 4;
         }

         // Per-row offsets come from cursorPos starting at entry 2, shifted right by 8 before use.
         int offsetX = cursorPos[i + 2][0] >> 8;
         int offsetY = cursorPos[i + 2][1] >> 8;
         drawFrame(baseX, frameData[spriteSlot], 0, scrollY + 0 + offsetY);
         if(activeSlot != index) {
            // The low 28 bits hold the item id. Items 10, 11 and 57 also draw icon 12 or 13 to the
            // right, chosen by hasBonusFlag, hasExtraFlag or hasGhostFlag. The row at activeSlot
            // gets its background but no icon.
            if((items[index] & 268435455) == 10) {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], -40, scrollY + 0 + offsetY);
               drawMenuItem(soundOn?12:13, baseX, frameData[iconSlot], 80, scrollY + 0 + offsetY);
            } else if((items[index] & 268435455) == 11) {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], -60, scrollY + 0 + offsetY);
               drawMenuItem(musicOn?12:13, baseX, frameData[iconSlot], 80, scrollY + 0 + offsetY);
            } else if((items[index] & 268435455) == 57) {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], -78, scrollY + 0 + offsetY);
               drawMenuItem(vibrationOn?12:13, baseX, frameData[iconSlot], 118, scrollY + 0 + offsetY);
            } else {
               drawMenuItem(items[index] & 268435455, baseX, frameData[iconSlot], 0, scrollY + 0 + offsetY);
            }
         }
      }

   }

   public static void loadMenuAssets() {
      MathUtil.openPack("/4");
      // Reloads only sprites that are missing, with the same arguments as load steps 13 and 7.
      if(fontLayers[14] == null) {
         fontLayers[14] = loadSpritePool(3, 7, 0, -1, true, true, false);
      }

      if(fontLayers[3] == null) {
         fontLayers[3] = loadSpriteSimple(1, 1, true, true);
      }

      MathUtil.closePack();
   }

   public static void drawSoftKeys() {
      // Banners are skipped while nothing is ready to show, while a load step is pending, or while
      // a loaded level reports busy.
      if(!sceneReady && !MathUtil.softkeysVisible && (currentScreen == null || levelIndex == 11 || levelIndex == 12) && levelIndex != 20 && levelIndex != 15 || loadStep > 0 || levelLoaded && MathUtil.isBusy()) {
         return;
      }

      if(fontLayers != null && fontLayers[6] != null) {
         // Resets the font palette so the labels do not inherit a palette set elsewhere.
         fontLayers[6].setPalette(0);
      }

      if(fontLayers != null && fontLayers[6] != null) {
         // Left softkey: -1 draws nothing, other negative codes pick fixed frames or button 12,
         // and any other value is a text id drawn at the bottom-left.
         if(selectedIndexA != -1) {
            if(selectedIndexA == -2) {
               if(levelIndex == 15 && fontLayers != null && fontLayers[10] != null) {
                  fontLayers[10].drawAnimFrame(MathUtil.graphics, 0, 0, 400, 240, 0);
               }
            } else if(selectedIndexA == -4) {
               hudRenderer.drawButton(MathUtil.graphics, 12);
            } else if(selectedIndexA == -5) {
               fontLayers[11].paintFrame(MathUtil.graphics, 74, 0, 480, 0);
            } else if(selectedIndexA == -3) {
               fontLayers[10].paintFrame(MathUtil.graphics, 30, 800, 480, 0);
            } else if(selectedIndexA == 6) {
               hudRenderer.setButtonX(12, 76);
               hudRenderer.drawButton(MathUtil.graphics, 12);
            } else {
               fontLayers[6].drawString(MathUtil.graphics, getText(selectedIndexA), 2, MathUtil.getScreenHeight() - 2, 36);
            }
         }
         // On screen 15 with a reward pending, the right slot shows only the cancel button, and
         // only when the screen asks for it.
         if(currentScreen != null && rewardPending && levelIndex == 15) {
            if(currentScreen.wantsCancel && levelIndex == 15) {
               hudRenderer.setButtonX(13, 78);
               hudRenderer.drawButton(MathUtil.graphics, 13);
            }
         } else if(selectedIndexB != -1) {
            // Right softkey: negative codes pick frames or move button 13, and other values are
            // text ids drawn at the bottom-right; -3 draws only while the player can act, is not
            // locked and no dialog is open.
            if(selectedIndexB != -2) {
               if(selectedIndexB == -4) {
                  fontLayers[11].paintFrame(MathUtil.graphics, 76, 800, 480, 0);
               } else if(selectedIndexB == -5) {
                  hudRenderer.setButtonX(13, 74);
               } else if(selectedIndexB == -3) {
                  if(player.canAct() && !player.isLocked() && activeDialog == null) {
                     fontLayers[10].paintFrame(MathUtil.graphics, 30, 800, 480, 0);
                  }
               } else if(selectedIndexB == -6) {
                  hudRenderer.setButtonX(13, 106);
               } else if(selectedIndexB == 7) {
                  hudRenderer.setButtonX(13, 106);
               } else {
                  String label = getText(selectedIndexB);

                  fontLayers[6].drawString(MathUtil.graphics, label, MathUtil.getScreenWidth() - 2 - 0, MathUtil.getScreenHeight() - 2, 40);
               }
            }

            // Button 13 is drawn for every right-slot value except -1, after any new x position
            // set above.
            hudRenderer.drawButton(MathUtil.graphics, 13);
         }
      }
	  
   }

/*
 * Runs the front-end screens (startup, splash, loading, main menu, pause menu, help, the online
 * service and difficulty choice), each as a handler that takes an action code: 0 sets the screen
 * up, 1 reads input and updates, 2 paints and 3 runs on leaving, while 4 and 5 mark the app
 * inactive or active where handled. Handlers share state through static fields: a menu choice
 * usually writes transition, targetState and returnState rather than switching at once, and the
 * help and difficulty screens read returnState to go back. Menu entries keep flags in their top
 * four bits, so each check masks them off first. The help screens and the loading meter share
 * meterValue as their moving value.
 */
	static Actor primarySprite;
	static boolean allow;
	static Actor secondarySprite;
	public static Timer gameTimer;
	public static boolean drawingActors;
	public static Actor leaderSprite;
	public static Actor targetSprite;
	public static Actor nextSprite;
	public static int popupState;
	public static int turnCount;
   /**
    * Chooses which sequence processLoadStep runs: 0 loads fonts and menu layouts, 1 frees menu
    * data and loads the stage, 2 releases level data and reloads menu sprites.
    */
	public static int loadMode;
	/**
	 * Holds the loading progress against meterMax, and on the help screens the y position of the
	 * scrolled text.
	 */
	public static int meterValue;
	public static int meterMax;
	public static int[] valueTable;
	public static PathNode pathNode;
	public static boolean appActive;
	public static SoundManager loadingAnim;
	public static SoundManager overlayAnim;
	public static SoundManager cursorAnim;
	public static String currentText;
	/**
	 * Element 0 holds the number of wrapped lines; the loading and help code use it as the line
	 * count.
	 */
	public static short[] textLines;
	public static boolean textScrolls;
	/**
	 * 1 while the text sits at scrollMax (its start), 2 at scrollMin (its end), 3 or 4 on the
	 * frame it moved up or down, and 5 when idle between the limits.
	 */
	public static int scrollState;
	public static int scrollMax;
	public static int scrollMin;
	public static boolean needsRedraw;
    /**
     * For a two-choice dialog this is 0 or 1; it becomes -1 after a touch clears it in
     * handleDialogInput.
     */
	public static int dialogSelection;
	public static boolean sceneActive;
	public static int menuMode;
	public static int touchState;
	public static boolean selectionMade;
	public static SoundManager menuBackgroundAnim;
	public static boolean textExpanded;
	public static int menuTop;
	public static boolean hasSavedGame;
	public static boolean hardModeUnlocked;
	static SoundManager splashAnim;
	static Actor tempSprite;
	static Actor lastSprite;
	static Actor pendingSprite;
	static byte[][] pairTable = new byte[0][];
	static byte[][] pairTableShort = { { 1, 30 }, { 2, 30 } };
	static byte[][] pairTableLong = { { 0, 60 }, { 4, 5 }, { 6, 5 }, { 39, 30 }, { 41, 30 }, { 18, 5 }, { 35, 30 },
			{ 27, 10 }, { 16, 50 }, { 19, 50 }, { 20, 40 } };
	static byte[] idList = new byte[0];
	static byte[] delayValues = { 30, 21 };
	/**
	 * Stays -1 until the online screen first opens and sets it to 0; the main menu adds it to 145
	 * to pick the notice frame.
	 */
	public static int onlineLanguage = -1;
	static boolean bloodEnabled = true;
	static int stepCounter = 0;
	static int[] rectBuffer = new int[4];
	public static int stepCount = 0;
	public static int savedIndex = -1;
	public static boolean mainMenuShown = false;
	public static boolean resumeGame = false;
	public static boolean redrawText = true;
	public static boolean musicOn = true;
	public static int lastSelection = -1;
	/**
	 * Slot 0 keeps the main menu cursor and slot 3 the pause menu cursor when those screens exit;
	 * slot 2 is cleared when a new game starts.
	 */
	public static int[] savedSelections = new int[11];
	/**
	 * Filled by loadItems and indexed by itemCursor; each entry is an item id with flags
	 * in bits 28 to 31.
	 */
	public static int[] menuEntries = itemBuffer;
	public static int highlightedItem = -1;
	public static boolean hasSaveData = false;
	public static boolean logoutRequested = false;
	/**
	 * Slots 5 and 6 are overwritten with 104 and 48 once the player is logged in.
	 */
	public static int[] onlineMainMenuItems = { 65, 63, 44, 64, 50, 51, 104 };
	public static final int[] pauseMenuItems = { 10, 11, 57, 36, 56, 53, 108 };
	public static final int[] onlinePauseMenuItems = { 10, 11, 57, 36, 56, 53, 51 };
	public static int firstVisibleLine = 0;
	public static int lastLine = 0;
	public static int lineTimer = 0;
	public static boolean scrollDone = false;
	public static boolean textScrollable = false;
	public static boolean tipsShown = false;
	public static int startMode;
	public static boolean started;
	static short[][][] layouts;

	/**
	 * Action 0 loads strings, allocates the 15 sprite slots, picks the language, sets up graphics
	 * and text, reads the blood setting and starts Sys at 800 by 480; action 1 moves straight on
	 * to screen 2.
	 */
	public void updateStartup(int i) {
		switch (i) {
		case 0:
			MathUtil.loadStrings("/1", 0, 1);
			MathUtil.setEncoding("UTF8");
			sprites = fontLayers = new SpriteSheet[15];
			started = true;
			firstRun = true;
			appActive = false;

			// Takes the first of the 15 language codes found inside "EN"; if none matches,
			// languageIndex keeps its earlier value.
			for (int i2 = 0; i2 < 15; i2++) {
				if ("EN".indexOf(languageCodeAt(i2)) >= 0) {
					languageIndex = i2;
					break;
				}
			}
			MathUtil.initGraphics();
			MathUtil.setupText(30, 15, 0xffffff, false, false);

			// Any value but "0" turns blood on, and any exception while reading the property, such
			// as an absent one, also leaves it on.
			try {
				bloodEnabled = (!MathUtil.midlet.getAppProperty("HAS-BLOOD").equals("0"));
			} catch (Exception e) {
				bloodEnabled = true;
			}

			Sys.init(GameEngineActivity.instance, GameEngineActivity.engine, 800, 480);
			break;
		case 1:
			changeState(2);
			break;
		case 4:
			appActive = false;
			break;
		case 5:
			appActive = true;
			break;
		}
	}

	/**
	 * Action 0 loads the splash art and resets the loading counters, action 1 waits for the tick
	 * count, action 2 paints and action 3 frees the splash art.
	 */
	public void updateSplash(int screenAction) {
		switch (screenAction) {
		case 0:

			// sprites[0] is loaded only when empty, so re-entering keeps it; the second pack is
			// opened again on every entry.
			if (sprites[0] == null) {
				MathUtil.openPack("/4");

				sprites[0] = loadSpriteSimple(0, 1, true, true);

				MathUtil.closePack();
			}
			MathUtil.openPack("/5");

			SpriteSheet a1 = loadSpriteSimple(0, 1, false, false);
			MathUtil.closePack();
			splashAnim = new SoundManager(a1, 0, 0);
			splashAnim.switchTrack(56, -1);
			splashAnim.setPosition(400, 0);
			needsRedraw = true;
			MathUtil.loadStrings("/1", 0, 1);
			level = 0;
			difficulty = 0;
			meterValue = 0;
			meterMax = 0;
			break;
		case 1:
			// After more than 5500 ms on the splash (stateTime) the loading
			// screen opens with loadMode 0, which makes it draw the plain progress bar.
			if (stateTime > 5500) {
				targetState = 3;
				loadMode = 0;

				changeState(4);
			}
			break;
		case 2:
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
			sprites[0].drawAnimFrame(MathUtil.graphics, 0, 0, 400, 240, 0);
			sprites[0].drawAnimFrame(MathUtil.graphics, 2, 0, 400, 240, 0);

			drawSoftKeys();
			break;
		case 3:
			meterValue = 0;
			// Dropping the splash sprite and animation here lets them be collected; difficulty is
			// reset to 1 for the menus.
			sprites[0] = null;
			splashAnim = null;
			level = 0;
			difficulty = 1;
			initGame();
			break;
		}
	}

	/**
	 * Action 0 prepares the loading screen and, for targetState 15, a tip text; action 1 handles
	 * tip scrolling and input; action 2 draws the tip and the progress meter; action 3 clears the
	 * animations.
	 */
	public void updateLoading(int screenAction) {
		int i2 = 0, i3 = 0;
		if (screenAction == 0) {
			MathUtil.closePack();
			setTargetIndex(-1, -1, false);

			textExpanded = false;

			// Only targetState 15 gets the spinning animation and the tip, which is text
			// level + 81 wrapped to 150 pixels.
			if (targetState == 15) {
				loadingAnim = new SoundManager(sprites[9], 192, 226);
				loadingAnim.switchTrack(6, -1);
			}

			resetRound();

			stopChannel(0);

			if (targetState == 15) {
				tipsShown = false;
				setMode(7);
				lineTimer = 0;
				firstVisibleLine = 0;
				lastLine = 0;
				scrollDone = false;
				textScrollable = false;
				currentText = getText(level + 81);
				textLines = sprites[6].wrapText(currentText, 150, 0);
			}

			if (loadMode != 0) {
				drawPauseMenu();
			}
		}
		if (screenAction == 3) {
			overlayAnim = null;
			cursorAnim = null;
			loadingAnim = null;
			loadMode = 3;
			clearInput();
		}
		if (screenAction == 1) {
			switch (loadMode) {
			default: {
				if (targetState == 15) {
					loadingAnim.advance(MathUtil.frameTime);

					// Once loading is done, the mask 32768 skips all tip scrolling for this frame.
					if (!loadingDone || !isPressed(32768)) {
						if (loadingDone && !textExpanded && isPressed(16416)) {
							// show the whole tip text and scroll it by line
							textExpanded = true;
							lineTimer = 0;
							textScrollable = true;
							scrollDone = false;
							// Shows the last eight lines: with 20 lines, lastLine is 19 and
							// firstVisibleLine 12; with 5 lines the -3 is clamped to 0.
							lastLine = textLines[0] - 1;
							firstVisibleLine = textLines[0] - 8;
							if (firstVisibleLine < 0) {
								firstVisibleLine = 0;
							}
							redrawText = true;
						} else if (textScrollable && isKeyTapped(1028)) {
							firstVisibleLine--;
							if (firstVisibleLine < 0) {
								firstVisibleLine = 0;
							}
						} else if (textScrollable && isKeyTapped(2304) && textLines[0] - firstVisibleLine > 8) {
							firstVisibleLine++;
						}
					}

					// touchState is set to 4 by the paint step for targetState 15, so input is
					// processed only after that paint has run.
					if (touchState == 4) {
						processInput();
					}
				} else {
					processInput();
				}

				checkSoftKeys();
				break;
			}
			}
		}
		if (screenAction == 2) {
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, 800, 480);

			// Scales progress to the 600 pixel bar: the loader's step cacheKind 30 of selectedObject 60 gives 300, and
			// anything over 600 is capped.
			i2 = cacheKind * 600 / selectedObject;
			i3 = i2 > 600 ? 600 : i2;

			if (loadMode != 0) {
				drawBackground();
			}

			if (sprites[7] != null) {
				if (targetState == 15) {
					if (targetState == 15) {
						touchState = 4;
					}

					drawLayer(level + 81, 13, 1, 0, 0, true);
					if (loadingDone && isBlinkOn()) {
						drawLayer(16, 13, 2, 0, 0, true);
					}

					drawSlot(13, 3);

					drawLayer(14, 13, 4, 0, 0, true);
				} else if (getText(14) != null && !loadingDone) {
					sprites[6].drawString(MathUtil.graphics, getText(14), 400, 420, 3);
				}
			}

			if (targetState != -1) {
				if (loadMode == 0) {
					if (!loadingDone) {
						// progress bar
						MathUtil.setColor(0xffffff);
						MathUtil.drawRect(MathUtil.graphics, 100, 441, 600, 6);
						MathUtil.setColor(0x900000);
						// Starts one pixel in and one pixel narrower so the fill stays inside the
						// white outline.
						MathUtil.fillRect(101, 441, i3 - 1, 5);
					}
				} else {
					// The clip width grows with progress, so slot 6 is revealed left to right: a
					// 400 pixel slot at half progress shows 200 pixels.
					int[] rect = readBox(rectBuffer, 13, 7);

					MathUtil.setClip(rect[0], rect[1], rect[2] * cacheKind / selectedObject, rect[3]);
					drawSlot(13, 6);

					MathUtil.setClip(0, 0, 800, 480);
				}
			}
		}
	}

	/**
	 * Action 0 builds the item list for offline, online or logged-in mode and loads the save;
	 * action 1 handles a closed dialog or a chosen entry; action 2 paints the dialog or the menu.
	 */
	public void updateMainMenu(int i) {
		if (i == 0) {
			mainMenuShown = true;
			drawOptionsMenu();

			if (Sys.isAvailable()) {
				loadSaveData();
				// If restoring throws, hasSaveData keeps whatever value it had before.
				if (saveBuffer != null) {
					try {
						markSaveDirty();
						hasSaveData = true;
					} catch (Exception e) {
						// a save that cannot be read is ignored
					}
				} else {
					hasSaveData = false;
				}

				if (Sys.isLoggedIn()) {
					onlineMainMenuItems[5] = 104;
					onlineMainMenuItems[6] = 48;
				}
				setItemList(0, onlineMainMenuItems, 11);
			} else {
				setItemList(0, mainMenuItems, 11);
			}

			// Items 63 and 65 both open targetState 15 with loadMode 1, so only one is kept,
			// chosen by hasSavedGame.
			if (!hasSavedGame) {
				removeFromList(65, true);
			} else {
				removeFromList(63, true);
			}

			if (Sys.isAvailable()) {
				if (Sys.isLoggedIn()) {
					loadItems(0, menuEntries, 21);
				} else {
					loadItems(0, menuEntries, 20);
				}
			} else {
				loadItems(0, menuEntries, 6);
			}

			setTargetIndex(-6, -1, false);
			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;
			setMode(menuMode);
			// Centres the menu on the 480 pixel height: a 200 pixel menu gets a top of 140.
			menuTop = 240 - (menuHeight >> 1);

			playSound(8, 0);

			logoutRequested = false;
		}

		if (i == 3) {
			savedSelections[0] = itemCursor;
		}

		if (i == 1) {
			// Id 18 is the one passed by the back key below and choice 0 quits; id 21 is passed
			// for item 44 with a saved game, and choice 0 throws the save away and starts over.
			if (dialogDone) {
				dialogDone = false;
				startTime2 = 0L;
				selectedIndex = 1;

				if (dialogId == 18 && dialogSelection == 0) {
					MathUtil.exitApp();
					return;
				}
				if (dialogId == 21 && dialogSelection == 0) {
					transition = 4;
					targetState = 10;
					returnState = 6;
					selectedIndex = -1;
					startMode = 1;
					level = 0;
					hasSavedGame = false;
					savedSelections[2] = 0;
					changeState(targetState);

					saveOptions(2);
				} else {
					// Any other dialog result clears the cursor and reloads the entries for the
					// current online mode.
					itemCursor = -1;

					if (Sys.isAvailable()) {
						if (Sys.isLoggedIn()) {
							loadItems(0, menuEntries, 21);
						} else {
							loadItems(0, menuEntries, 20);
						}
					} else {
						loadItems(0, menuEntries, 6);
					}
				}
			} else {
				handleVerticalNav();

				if (isPressed(49184) && itemCursor > -1) {
					forcePlaySfx(12);

					selectionMade = true;

					// entries carry flags in their top four bits
					if ((menuEntries[itemCursor] & ~(0xf << 28)) == 44) {
						// With a saved game the player is asked first through id 21, which the
						// closed-dialog branch handles; otherwise a new game starts directly.
						if (hasSavedGame) {
							transition = 2;
							startLevel(21, 1, true);
						} else {
							transition = 4;
							targetState = 10;
							returnState = 6;
							selectedIndex = 0;
							level = 0;
							savedSelections[2] = 0;
						}
						resumeGame = false;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 63) {
						transition = 1;
						targetState = 15;
						loadMode = 1;
						resumeGame = true;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 64) {
						transition = 4;
						targetState = 7;
						returnState = 6;
						resumeGame = false;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 65) {
						transition = 1;
						targetState = 15;
						loadMode = 1;
						resumeGame = false;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 50) {
						transition = 4;
						targetState = 8;
						returnState = 6;
						savedSelections[3] = 0;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 51) {
						transition = 4;
						targetState = 13;
						returnState = 6;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 53) {
						transition = 4;
						targetState = 16;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 104) {
						hasSaveData = true;
						initSaveData();
						writeSaveData();
						logoutRequested = false;
						transition = 4;
						targetState = 23;
					} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 48) {
						logoutRequested = true;
						transition = 4;
						targetState = 23;
					}
				} else if (isPressed(65536)) {
					forcePlaySfx(12);

					transition = 2;
					startLevel(18, 1, true);
				}
			}

			updateTransition(true);
		}

		// Painting waits until something asks for a redraw and no popup is shown.
		if (i == 2 && (needsRedraw || MathUtil.interrupted) && nextState == -1) {
			drawBackground();

			if (dialogClosed) {
				playSequence(dialogId, -1);
			} else {
				renderTileRows(stageIndex);
				drawList();
				// blinking notice while no save data is present
				if (Sys.isAvailable() && !hasSaveData && MathUtil.frameCount % 15 < 10) {
					if (Sys.isLoggedIn()) {
						sprites[11].paintFrame(MathUtil.graphics, onlineLanguage + 145, 480, 400, 0);
					} else {
						sprites[11].paintFrame(MathUtil.graphics, onlineLanguage + 145, 560, 420, 0);
					}
				}
			}
		}
	}

	/**
	 * Action 0 builds the pause list for logged-in or plain mode; action 1 handles dialogs and
	 * selections; action 2 paints; action 3 keeps the cursor in savedSelections[3].
	 */
	public void updatePauseMenu(int i) {
		if (i == 0) {
			menuBackgroundAnim.switchTrack(37, -1);
			drawPauseMenu();

			if (Sys.isAvailable() && Sys.isLoggedIn()) {
				setItemList(3, onlinePauseMenuItems, 11);
			} else {
				setItemList(3, pauseMenuItems, 11);
			}
			setupPhysics(8);

			if (Sys.isAvailable() && Sys.isLoggedIn()) {
				loadItems(3, menuEntries, 22);
			} else {
				loadItems(3, menuEntries, 9);
			}

			setTargetIndex(-5, -1, false);

			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;

			highlightedItem = -1;
		}

		if (i == 3) {
			savedSelections[3] = itemCursor;
		}

		if (i == 1) {
			if (dialogDone) {
				dialogDone = false;
				startTime2 = 0L;
				selectedIndex = 1;

				// Choice 0 on dialog 59, which item 56 opens, prepares to exit and opens the link
				// held in text 60.
				if (dialogId == 59 && dialogSelection == 0) {
					loadDefaults();
					setLevelName(getText(60));
				}

				if (Sys.isAvailable() && Sys.isLoggedIn()) {
					loadItems(3, menuEntries, 22);
				} else {
					loadItems(3, menuEntries, 9);
				}

			} else {
				handleVerticalNav();
				{
					// Returning here also skips startTimer and the flush at the end of the update
					// step until the keys are ready.
					if (!updatePhysics()) {
						return;
					}

					handleToggleOption();

					// The cursor check keeps a cleared cursor of -1 from indexing menuEntries.
					if (isPressed(49184) && itemCursor > -1) {
						// Items 10 and 11 get no click sound; every other entry does.
						if ((menuEntries[itemCursor] & ~(0xf << 28)) != 10
								&& (menuEntries[itemCursor] & ~(0xf << 28)) != 11) {
							forcePlaySfx(12);
						}
						selectionMade = true;
						if ((menuEntries[itemCursor] & ~(0xf << 28)) == 56) {
							transition = 2;
							startLevel(59, 1, true);
							itemCursor = -1;
						} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 36) {
							transition = 4;
							targetState = 10;
							returnState = 8;
						} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 53) {
							transition = 4;
							targetState = 16;
							returnState = 8;
						} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 51) {
							transition = 4;
							targetState = 13;
							returnState = 8;
						} else if ((menuEntries[itemCursor] & ~(0xf << 28)) == 108) {
							openMenu();
						}

					} else if (isPressed(65536)) {
						forcePlaySfx(12);

						selectionMade = true;

						transition = 4;
						targetState = 6;
					}

					refreshToggleLabel();
				}
			}

			saveOptions(1);
			updateTransition(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.interrupted)) {
			drawBackground();

			if (dialogClosed) {
				playSequence(dialogId, -1);
			} else {
				drawSelectMenu(highlightedItem);
			}
		}
	}

	/**
	 * Action 0 wraps help text 72 into the layout 14 box and decides whether it scrolls; action 1
	 * handles back and scrolling; action 2 draws the box, arrows and text.
	 */
	public void updateHelp(int i) {
		if (i == 0) {
			drawPauseMenu();
			setTargetIndex(-5, -1, false);

			textScrolls = false;
			scrollState = 0;
			// One line's pitch; the last line adds no spacing, so the total height is lines times
			// pitch minus one spacing.
			int i1 = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			// layouts[14][0] gives the box: index 2 is x, 3 is y, 5 is width and 6 is height, as
			// the paint step uses them.
			short word3 = layouts[14][0][6];
			short word2 = layouts[14][0][5];

			currentText = getText(72);
			textLines = sprites[6].wrapText(currentText, word2 - 0, word3);

			// the text is taller than its box, so it scrolls
			if (textLines[0] * i1 - sprites[6].getLineSpacing() > word3) {
				textScrolls = true;
				scrollState = 1;

				scrollMax = layouts[14][0][3];
				// The lowest text y that still shows the last line: with box y 100 and height 200
				// that is 200 + 100 - 236 = 64.
				scrollMin = word3 + scrollMax - (i1 * textLines[0] - sprites[6].getLineSpacing());
				meterValue = scrollMax;

				scrollSpeed = 10;
			}

			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;
		}

		if (i == 1) {
			if (isPressed(65536)) {
				forcePlaySfx(12);

				selectionMade = true;

				changeState(returnState);
			}

			if (textScrolls) {
				// States 3 and 4 fall back to 5 each frame and are set again only while a key is
				// held, so they last one frame per move.
				if (scrollState != 2 && scrollState != 1) {
					scrollState = 5;
				}

				// Mask 2304 lowers the text's y by 10 per frame to reveal later lines, stopping at
				// scrollMin; mask 1028 raises it back toward scrollMax.
				if (isKeyHeld(2304)) {
					if (scrollState != 2) {
						meterValue -= scrollSpeed;

						scrollState = 4;

						if (meterValue < scrollMin) {
							meterValue = scrollMin;

							scrollState = 2;
						}
					}
				} else if (isKeyHeld(1028) && scrollState != 1) {
					meterValue += scrollSpeed;

					scrollState = 3;

					if (meterValue > scrollMax) {
						meterValue = scrollMax;

						scrollState = 1;
					}
				}
			}

			updateTransition(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.interrupted)) {
			drawBackground();
			short h2 = layouts[14][0][2];
			short h3 = layouts[14][0][3];
			short h4 = layouts[14][0][5];
			short h5 = layouts[14][0][6];

			// The backing box is padded 8 pixels above and below the text area.
			int boxY = h3 - 8;
			int boxHeight = h5 + 16;

			MathUtil.setAlphaColor(0x60ffffff);
			MathUtil.fillAlphaRect(MathUtil.graphics, h2, boxY, h4, boxHeight);

			drawHudFrame(14, 1, 0, 0);
			drawLayer(51, 14, 2, 0, 0, false);

			if (textScrolls) {
				SpriteSheet currentImage = sprites[11];
				// The colour is saved and restored because drawing the arrows may change it.
				int currentColor = MathUtil.graphics.getColor();
				switch (scrollState) {
				case 1:
					hudRenderer.drawButton(MathUtil.graphics, 8);
					break;
				case 2:
					hudRenderer.drawButton(MathUtil.graphics, 2);
					break;
				case 3:
				case 4:
				case 5:
					hudRenderer.drawButton(MathUtil.graphics, 2);
					hudRenderer.drawButton(MathUtil.graphics, 8);
					break;
				default:
					break;
				}
				MathUtil.graphics.setColor(currentColor);
				// Clipping to the box hides the lines scrolled outside it until the full-screen
				// clip is restored.
				MathUtil.setClip(h2, boxY, h4, boxHeight);

				sprites[6].drawWrapped(MathUtil.graphics, currentText, textLines, 400, meterValue, 0, -1, 17);
				MathUtil.setClip(0, 0, 800, 480);

			} else {
				drawLayer(72, 14, 0, 0, 0, true);
			}
		}
	}

	/**
	 * Action 0 opens the online service or logs out, action 1 forwards keys to it, action 2 lets
	 * it paint, and actions 4 and 5 pause and resume it.
	 */
	public void updateOnline(int i) {

		if (i == 0) {
			stopChannel(0);

			// The title is text 14; a language of -1 is replaced by 0 before the service opens.
			if (!logoutRequested && Sys.isAvailable()) {
				String title = getText(14);
				if (onlineLanguage == -1) {
					onlineLanguage = 0;
				}
				Sys.open(title, onlineLanguage);
			} else if (logoutRequested && Sys.isLoggedIn()) {
				Sys.close();
			}
		}

		// The first matching mask in this order picks the code passed to Sys, and no key passes 0;
		// when Sys returns true the menu screen 6 opens.
		if (i == 1 && Sys.isAvailable() && Sys.handleKey(isPressed(1028) ? 21
				: isPressed(2304) ? 32
				: isPressed(4112) ? 23
				: isPressed(8256) ? 24
				: isPressed(65536) ? 26
				: !isPressed(49184) && !isPressed(16416) ? 0 : 25)) {
			changeState(6);
		}

		if (i == 2 && Sys.isAvailable()) {
			Sys.paint(MathUtil.graphics);
			if (Sys.getState() == 4) {
			}
		}

		if (i == 5) {
			Sys.setActive(true);
		}

		if (i == 4) {
			Sys.setActive(false);
		}
	}

	/**
	 * Works like the help screen but keeps the frozen back buffer behind it, dims it, and always
	 * returns to screen 11.
	 */
	public void updateHelpOverlay(int i) {
		if (i == 0) {
			setTargetIndex(-5, -1, false);
			textScrolls = false;
			scrollState = 0;
			int i1 = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short word3 = layouts[14][0][6];
			short word2 = layouts[14][0][5];

			currentText = getText(72);
			textLines = sprites[6].wrapText(currentText, word2 - 0, word3);

			// the text is taller than its box, so it scrolls
			if (textLines[0] * i1 - sprites[6].getLineSpacing() > word3) {
				textScrolls = true;
				scrollState = 1;

				scrollMax = layouts[14][0][3];
				scrollMin = word3 + scrollMax - (i1 * textLines[0] - sprites[6].getLineSpacing());
				meterValue = scrollMax;

				scrollSpeed = 10;
			}

			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;
		}

		if (i == 1) {
			if (isPressed(65536)) {
				forcePlaySfx(12);

				selectionMade = true;

				changeState(11);
			}

			if (textScrolls) {
				if (scrollState != 2 && scrollState != 1) {
					scrollState = 5;
				}

				if (isKeyHeld(2304)) {
					if (scrollState != 2) {
						meterValue -= scrollSpeed;

						scrollState = 4;

						if (meterValue < scrollMin) {
							meterValue = scrollMin;

							scrollState = 2;
						}
					}
				} else if (isKeyHeld(1028) && scrollState != 1) {
					meterValue += scrollSpeed;

					scrollState = 3;

					if (meterValue > scrollMax) {
						meterValue = scrollMax;

						scrollState = 1;
					}
				}
			}

			updateTransition(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.interrupted)) {
			MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);

			short h2 = layouts[14][0][2];
			short h3 = layouts[14][0][3];
			short h4 = layouts[14][0][5];
			short h5 = layouts[14][0][6];

			int boxY = h3 - 8;
			int boxHeight = h5 + 16;

			// dim the whole screen, then draw the text box
			MathUtil.setAlphaColor(Integer.MIN_VALUE);
			MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 800, 480);
			MathUtil.setAlphaColor(0x60ffffff);
			MathUtil.fillAlphaRect(MathUtil.graphics, h2, boxY, h4, boxHeight);

			drawHudFrame(14, 1, 0, 0);
			drawLayer(51, 14, 2, 0, 0, false);

			if (textScrolls) {
				SpriteSheet currentImage = sprites[11];
				int currentColor = MathUtil.graphics.getColor();
				switch (scrollState) {
				case 1:
					hudRenderer.drawButton(MathUtil.graphics, 8);
					break;
				case 2:
					hudRenderer.drawButton(MathUtil.graphics, 2);
					break;
				case 3:
				case 4:
				case 5:
					hudRenderer.drawButton(MathUtil.graphics, 2);
					hudRenderer.drawButton(MathUtil.graphics, 8);
					break;
				default:
					break;
				}
				MathUtil.graphics.setColor(currentColor);
				MathUtil.setClip(h2, boxY, h4, boxHeight);

				sprites[6].drawWrapped(MathUtil.graphics, currentText, textLines, 400, meterValue, 0, -1, 17);
				MathUtil.setClip(0, 0, 800, 480);

			} else {
				drawLayer(72, 14, 0, 0, 0, true);
			}
		}
	}

	/**
	 * Action 0 builds the difficulty list with the cursor on the current level; action 1 confirms
	 * or goes back; action 2 paints the page.
	 */
	public void updateDifficultyMenu(int i) {

		if (i == 0) {
			drawPauseMenu();

			setItemList(-1, difficultyItems, 11);

			// Without hard mode item 39 is removed and the valid range narrows to 0 to 1, so a
			// stored 2 becomes 1.
			if (!hardModeUnlocked) {
				removeFromList(39, false);

				if (difficulty < 0 || difficulty > 1)
					difficulty = 1;
			} else {
				if (difficulty < 0 || difficulty > 2)
					difficulty = 1;
			}

			setupPhysics(10);
			loadItems(-1, menuEntries, 12);
			// Entries run easy to hard in the same order as the difficulty values, so the level
			// doubles as the cursor index.
			itemCursor = difficulty;

			setTargetIndex(-5, -1, false);
			selectedIndex = 1;
			startTime2 = 0L;
			needsRedraw = true;

			setMode(menuMode);
		}

		if (i == 1) {
			handleVerticalNav();

			{
				if (!updatePhysics()) {
					return;
				}

				if (isPressed(49184)) {
					selectedIndex = -1;
					selectionMade = true;

					difficulty = itemCursor;

					forcePlaySfx(12);

					transition = 4;

					// When it came from the pause menu, which sets returnState 8, it goes back
					// there; otherwise it starts loading with loadMode 1.
					if (returnState == 8)
						targetState = 8;
					else {
						transition = 4;
						targetState = 15;
						loadMode = 1;
						returnState = 10;
					}
					saveOptions(1);

				} else if (isPressed(65536)) {
					forcePlaySfx(12);

					selectionMade = true;
					transition = 4;
					targetState = returnState;
				}
			}

			updateTransition(true);
		}

		if (i == 2 && (needsRedraw || MathUtil.interrupted)) {
			drawBackground();

			drawList();
		}
	}

/*
 * Keeps the game's shared state in static fields and runs the screens through per-screen event
 * handlers that all take one code: 0 on entering, 1 on each update, 2 to paint and 3 on leaving,
 * with the gameplay handler also taking 4 and 5. Handlers move between screens with changeState,
 * or record an actionCode and startDelay and let the menu finish its exit first. Menu screens blit
 * a cached menu image and repaint only when redrawNeeded or MathUtil.interrupted is set.
 * updatePhysics steps the slide animations held in cursorPos and blocks menu input until they
 * settle, and drawWorld builds the in-game frame in layers.
 */
/**
 * Every field is static, so all instances and handlers read and write one shared state.
 */
    static Actor targetActor;
    public static int menuState;
    public static boolean musicEnabled;
    public static int targetX;
    public static int targetY;
    public static int[] savedValues;
    public static boolean pauseHandled;
    public static SpriteSheet[] sprites;
    public static SoundManager backgroundAnim;
    public static short[] objectBuffer;
    public static boolean redrawNeeded;
    public static int dialogParam;
    public static boolean dialogPending;
    static int mapColumns;
    public static boolean actionPressed;
    public static int physicsMode;
    public static int physicsPhase;
    public static boolean physicsSettled;
    public static boolean scrollFinished;
    public static SoundManager menuAnim;
    public static int scrollBase;
    public static int messageId;
    static Actor leaderActor;
    static Actor followActor;
    public static Actor focusedActor;
    static byte[][] noWeights = new byte[0][];
    static byte[][] bonusWeights = {{1, 30}, {2, 30}};
    static byte[][] eventWeights = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] timingBytes = {30, 21};
    public static boolean backButtonTouched = false;
    static int spawnCounter = 0;
    public static int cameraOffsetX = 0;
    public static int cameraOffsetY = 0;
    public static int lastSelected = -1;
    public static boolean returnToGame = false;
    public static boolean resumeFlag = false;
    public static boolean hudHidden = false;
    public static int highlightIndex = -1;
    /**
     * One saved cursor per menu slot: the main menu keeps its cursor in slot 5 and options in slot
     * 4; level select clears slot 1, the store sets slot 0, and pausing clears slot 5 so the pause
     * menu starts on its first row.
     */
    public static int[] savedCursors = new int[11];
    public static int infoIndex = -1;
    /**
     * Main menu rows; handleIntroEvent has one branch for each of these six ids.
     */
    public static final int[] rowIdsA = {66, 67, 50, 51, 43, 55};
    /**
     * Options rows; ids 10 and 11 are the ones that get no click sound when pressed.
     */
    public static final int[] rowIdsB = {10, 11, 57};
    public static final int[] rowIdsC = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    /**
     * Frames left of the screen flash; drawWorld lowers it by one each frame it draws.
     */
    public static int flashTicks = 0;
    public static boolean isClosing;
    public static boolean overlayPending;
    public static boolean needsReload;
    public static int scrollStep;
    public static final int[] flashColors = fadeColors;
    public static boolean hasFlash;
    public static int unlockedLevels;

    // Main menu screen: 0 enters, 1 updates, 2 paints, 3 leaves.
    public void handleIntroEvent(int arg) {
        // Entry renders sprite 11 into the menu buffer, which later paints blit as the background,
        // then builds the rows and puts the cursor back on menuCursor.
        if (arg == 0) {
            sprites[11].paintFrame(MathUtil.getBufferGraphics(), 114, 0, 0, 0);
            setItemList(5, rowIdsA, 11);
            setupPhysics(11);
            loadItems(5, itemBuffer, 10);
            setTargetIndex(-1, -1, false);
            selectedOption = 1;
            startTime2 = 0L;
            redrawNeeded = true;
            setCursor(menuCursor);
            stopChannel(0);
        }
        if (arg == 3) {
            // Leaving keeps the highlighted row in slot 5 so the menu can reopen on it.
            savedCursors[5] = itemCursor;
        }
        if (arg == 1) {
            // A confirmation dialog has closed; choice 0 is the one that carries out the action,
            // and dialogId says which row opened it.
            if (dialogDone) {
                dialogDone = false;
                startTime2 = 0L;
                selectedOption = -1;
                // Dialog 69 comes from row 43: confirming returns to gameplay state 4 with stage 2
                // and a six-step delay.
                if (dialogId == 69 && dialogSelection == 0) {
                    loadMode = 2;
                    targetState = 6;
                    returnToGame = true;
                    changeState(4);
                    return;
                }
                // Dialog 70 comes from row 67: confirming starts a fresh game and goes to state
                // 15, with the 3000 ms gameOver3 timer restarted.
                if (dialogId == 70 && dialogSelection == 0) {
                    lastFrameTime = System.currentTimeMillis();
                    gameOver3 = false;
                    restartGame(true);
                    changeState(15);
                    return;
                }
                // Dialog 18 comes from row 55: confirming leaves the menu and re-enables
                // Platform.instance.
                if (dialogId == 18 && dialogSelection == 0) {
                    stopSound();
                    GameEngineActivity.instance.suspendGame(true);
                    return;
                }
                // Any other answer, including a refusal, clears the cursor and rebuilds the rows
                // so the menu shows again.
                itemCursor = -1;
                loadItems(5, itemBuffer, 10);
            } else {
                handleVerticalNav();
                updatePhysics();
                // itemCursor of -1 means no row is highlighted, and then the select key does
                // nothing.
                if (isPressed(49184) && itemCursor > -1) {
                    playSound(12);
                    actionPressed = true;
                    // actionCode 4 with a startDelay leaves the menu after its exit; actionCode 2
                    // only opens a dialog whose answer is handled in the dialogDone branch.
                    if ((itemBuffer[itemCursor] & 268435455) == 66) {
                        transition = 4;
                        selectedIndexB++;
                        targetState = 15;
                    } else if ((itemBuffer[itemCursor] & 268435455) == 67) {
                        transition = 2;
                        startLevel(70, 1, true);
                    } else if ((itemBuffer[itemCursor] & 268435455) == 50) {
                        transition = 4;
                        targetState = 12;
                    } else if ((itemBuffer[itemCursor] & 268435455) == 51) {
                        transition = 4;
                        targetState = 14;
                    } else if ((itemBuffer[itemCursor] & 268435455) == 43) {
                        transition = 2;
                        startLevel(69, 1, true);
                    } else if ((itemBuffer[itemCursor] & 268435455) == 55) {
                        transition = 2;
                        startLevel(18, 1, true);
                    }
                } else if (isPressed(65536)) {
                    playSound(12);
                    actionPressed = true;
                    transition = 4;
                    selectedIndexB++;
                    targetState = 15;
                }
                updateTransition(true);
            }
        }
        // Painting is skipped unless something changed or the app was interrupted, since the last
        // frame is still on screen.
        if (arg == 2 && (redrawNeeded || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
            if (dialogClosed) {
                playSequence(dialogId, -1);
            } else if (nextState == -1) {
                drawList();
            }
        }
    }

    // About screen with scrolling credits text.
    public void handleAboutEvent(int arg) {
        // Entry fills version text 74 with the MIDlet-Version app property, wraps it to the screen
        // width less 20, and starts the scroll 32 px above the bottom edge.
        if (arg == 0) {
            drawPauseMenu();
            // levelIndex 18 or 6 is set by handleConnectEvent; those two cases get their own soft
            // keys and exit keys.
            if (returnState != 18 && returnState != 6) {
                setTargetIndex(-5, -1, false);
            } else {
                setTargetIndex(-1, -4, false);
            }
            titleText = getText(74);
            titleText = MathUtil.formatText(titleText, MathUtil.midlet.getAppProperty("MIDlet-Version"));
            objectBuffer = sprites[6].wrapText(titleText, MathUtil.getScreenWidth() - 20, 0);
            scrollY = MathUtil.getScreenHeight() - 32;
            scrollStep = 8;
            stopChannel(0);
            pauseMusic();
        }
        if (arg == 1) {
            redrawNeeded = true;
            // When levelIndex is 18 or 6 the text stays until 32768 or 16416 is pressed; otherwise
            // it stays until 65536 is pressed; while it stays, holding 2304 doubles the scroll
            // speed from 8 to 16.
            if ((returnState != 18 && returnState != 6 || !isPressed(32768) && !isPressed(16416)) && (returnState == 18 || returnState == 6 || !isPressed(65536))) {
                if (isKeyDown(2304)) {
                    scrollStep = 16;
                } else {
                    scrollStep = 8;
                }
            } else {
                // On exit, 18 also stops music, 6 goes back into gameplay at stage 2, and any
                // other value is used as the state to return to.
                if (returnState == 18) {
                    stopChannel(0);
                }
                playSound(12);
                clearKeyState();
                if (returnState == 6) {
                    targetState = 6;
                    loadMode = 2;
                    scrollY = 3;
                    changeState(4);
                } else {
                    changeState(returnState);
                }
            }
            // Pixel height of one wrapped line, with one extra pixel of spacing.
            int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing() + 1;
            // Scroll up until the whole text has passed, then restart from the bottom.
            if (scrollY > -lineHeight * objectBuffer[0] + 0) {
                scrollY -= scrollStep;
            } else {
                scrollY = MathUtil.getScreenHeight() - 32;
            }
        }
        if (arg == 2) {
            clearScreen();
            // Rewraps at a fixed width of 780, and this result replaces the entry wrap, so the
            // scroll limit in updates uses this line count after the first paint.
            objectBuffer = sprites[6].wrapText(titleText, 780, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrapped(MathUtil.graphics, titleText, objectBuffer, 400, scrollY, 0, 999, 17);
            // The overlay is given the current scroll step.
            fillOverlay(MathUtil.graphics, -1431655766, scrollStep);
            // Four gradients shade the bands at the top and bottom 60 px of the 800 by 480 screen,
            // each drawn as two 400 px halves.
            MathUtil.fillGradient(0, 420, 400, 60, -15448996, 0, 16);
            MathUtil.fillGradient(400, 420, 400, 60, -15448996, 0, 16);
            MathUtil.fillGradient(0, 0, 400, 60, -15448996, 0, 32);
            MathUtil.fillGradient(400, 0, 400, 60, -15448996, 0, 32);
        }
        if (arg == 3) {
            clearKeyState();
        }
    }

    /**
     * Shows message messageId; the 32 key stores 18 or 6 in levelIndex, depending on
     * Sys.isAvailable(), and goes to state 16.
     */
    public void handleConnectEvent(int arg) {
        if (arg == 0) {
            drawPauseMenu();
            setTargetIndex(-1, -1, false);
            titleText = getText(messageId);
        }
        if (arg == 1) {
            redrawNeeded = true;
            if (isPressed(32)) {
                playSound(12);
                if (Sys.isAvailable()) {
                    returnState = 18;
                } else {
                    returnState = 6;
                }
                changeState(16);
            }
        }
        if (arg == 2) {
            clearScreen();
            objectBuffer = sprites[6].wrapText(titleText, MathUtil.getScreenWidth() - 20, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrapped(MathUtil.graphics, titleText, objectBuffer, 400, 240, 0, -1, 3);
            if (isBlinkOn()) {
                drawLayer(16, 13, 2, 0, 0, true);
            }
        }
    }

    /**
     * Shows text 107; the 32 key rebuilds the save data, writes it, unlocks, and goes to state 23
     * with savedCursors[0] set from Sys.no().
     */
    public void handleStoreEvent(int arg) {
        if (arg == 0) {
            drawPauseMenu();
            setTargetIndex(-1, -4, false);
            titleText = getText(107);
        }
        if (arg == 1) {
            redrawNeeded = true;
            if (isPressed(32)) {
                playSound(12);
                isDirty = true;
                // Initialised before the write, so the stored data is the freshly built set.
                initSaveData();
                writeSaveData();
                isLocked = false;
                if (Sys.isLoggedIn()) {
                    savedCursors[0] = 4;
                } else {
                    savedCursors[0] = 5;
                }
                changeState(23);
            }
        }
        if (arg == 2) {
            clearScreen();
            objectBuffer = sprites[6].wrapText(titleText, MathUtil.getScreenWidth() - 20, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrapped(MathUtil.graphics, titleText, objectBuffer, 400, 240, 0, -1, 3);
            if (isBlinkOn()) {
                drawLayer(16, 13, 2, 0, 0, true);
            }
        }
    }

    // In-game state: 4 and 5 clear and set the pause latch.
    public void handleGameplayEvent(int arg) {
        if (arg == 0) {
            pauseHandled = false;
            setTargetIndex(-1, -2, false);
            loadMode = 3;
            // Music depends on the scene: with no choice screen and an active cameraObject track 7
            // is used, otherwise the level's entry in levelTable; needsReload restarts only the
            // music, while its absence loads the whole level.
            if (currentScreen == null && cameraObject != null && cameraObject.isActive()) {
                if (needsReload) {
                    playSound(7, 20);
                    needsReload = false;
                } else {
                    queueAction(7);
                }
            } else if (needsReload) {
                playSound(levelIds[level], 20);
                needsReload = false;
            } else {
                queueAction(level);
            }
            // Starts the 3000 ms timer that sets gameOver3 in updates.
            lastFrameTime = System.currentTimeMillis();
            gameOver3 = false;
        }
        if (arg == 1) {
            // On the last level, track 7 is requested every update until flag 0 is set.
            if (level == getTableSize() - 1 && !SoundPlayer.isChannelBusy(0)) {
                playSound(7, 20);
            }
            if (System.currentTimeMillis() - lastFrameTime >= 3000L) {
                gameOver3 = true;
            }
            statusAnim.advance(MathUtil.frameTime);
            tickScheduled(20);
            if (1 != 0) {
                MathUtil.beginProfile("GameUpdate");
            }
            updateFrame();
            if (1 != 0) {
                MathUtil.endProfile("GameUpdate");
            }
            // The pause key always pauses, but an interruption pauses only while pauseHandled is
            // false, so one interruption does not pause again each frame.
            if (isPressed(32768) || MathUtil.interrupted && !pauseHandled) {
                savedCursors[5] = 0;
                pauseMusic();
                playSound(12);
                pauseHandled = true;
                MathUtil.pauseGame();
                changeState(11);
                // The transition restarts at the end of the flashColors table.
                transitionFrame = flashColors.length;
                stopTransitionB();
                stopTransitionA();
            }
            // counters[3] adds up frame time spent in gameplay.
            counters[3] += MathUtil.frameTime;
        }
        if (arg == 2) {
            // While loadStep is positive each paint is skipped and the counter drops by one;
            // leaving the state resets it to 0.
            if (loadStep > 0) {
                loadStep--;
                return;
            }
            if (1 != 0) {
                MathUtil.beginProfile("GameDraw");
            }
            drawWorld();
            if (1 != 0) {
                MathUtil.endProfile("GameDraw");
            }
        }
        if (arg == 3) {
            loadStep = 0;
        }
        if (arg == 4) {
            pauseHandled = false;
        }
        if (arg == 5) {
            pauseHandled = true;
        }
    }

    /**
     * Entry opens dialog 9 with the cursor on row 2; each update requests track 8, and 16416 moves
     * to state 6.
     */
    public void handlePauseEvent(int arg) {
        if (arg == 0) {
            dialogDone = true;
            drawPauseMenu();
            setTargetIndex(-1, -1, false);
            startLevel(9, 0, false);
            selectedOption = 1;
            startTime2 = 0L;
            setCursor(2);
        }
        if (arg == 1) {
            playSound(8, 0);
            if (isPressed(16416)) {
                changeState(6);
            }
        }
        if (arg == 2) {
            // Under an open dialog the screen is cleared; otherwise background 3 is drawn with
            // prompt 17 and a blinking prompt 16.
            if (dialogClosed) {
                clearScreen();
            } else {
                renderTileRows(3);
            }
            if (dialogClosed) {
                playSequence(dialogId, -1);
            } else {
                MathUtil.setClip(0, 0, 800, 480);
                addLabel(17, 3, 2, 0, 0);
                if (isBlinkOn()) {
                    addLabel(16, 3, 1, 0, 0);
                }
            }
        }
    }

    /**
     * Entry plays animation 37 on menuAnim, builds the options rows, restores the cursor and
     * clears infoIndex so no info text shows until set.
     */
    public void handleOptionsEvent(int arg) {
        if (arg == 0) {
            menuAnim.switchTrack(37, -1);
            setItemList(4, rowIdsB, 11);
            setupPhysics(12);
            loadItems(4, itemBuffer, 11);
            setTargetIndex(-5, -1, false);
            selectedOption = 1;
            startTime2 = 0L;
            redrawNeeded = true;
            setCursor(menuCursor);
            infoIndex = -1;
        }
        if (arg == 3) {
            savedCursors[4] = itemCursor;
        }
        if (arg == 1) {
            handleVerticalNav();
            // Input is ignored until the slide animations have settled.
            if (!updatePhysics()) {
                return;
            }
            handleToggleOption();
            if (isPressed(49184) && itemCursor > -1) {
                // Rows 10 and 11 are pressed without the click sound used by the other rows.
                if ((itemBuffer[itemCursor] & 268435455) != 10 && (itemBuffer[itemCursor] & 268435455) != 11) {
                    playSound(12);
                }
                actionPressed = true;
            } else if (isPressed(65536)) {
                playSound(12);
                actionPressed = true;
                transition = 4;
                targetState = 11;
            }
            menuAnim.advance(MathUtil.frameTime);
            refreshToggleLabel();
            updateTransition(true);
        }
        if (arg == 2 && (redrawNeeded || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
            // infoIndex stays -1 after entry until something sets it.
            showMessage(infoIndex);
        }
    }

    public void handleLevelSelectEvent(int arg) {
        if (arg == 0) {
            drawPauseMenu();
            setupPhysics(7);
            setTileTable(1, rowIdsC, 4);
            // Only levels that are both unlocked and in the table can be chosen: with 12 unlocked
            // and 8 in the table, scrollLimit (the cursor's end) is 8.
            scrollLimit = levelsUnlocked < getTableSize() ? levelsUnlocked : getTableSize();
            setTargetIndex(-1, -1, false);
            selectedOption = 1;
            startTime2 = 0L;
            redrawNeeded = true;
            // Starts the list half of touchState above y 240, so touchState 100 gives 190.
            scrollBase = 240 - (touchState >> 1);
            playSound(8, 0);
            setElementFrame(8, 0, 37, -1);
            setElementFrame(8, 1, 39, -1);
        }
        if (arg == 3) {
            // Leaving always returns the next visit to the first level.
            savedCursors[1] = 0;
            cursorIndex = 0;
        }
        if (arg == 1) {
            if (!updatePhysics()) {
                return;
            }
            // Soft keys appear only after the entry slide has settled.
            setTargetIndex(-5, -1, false);
            int previousIndex = cursorIndex;
            handleHorizontalNav();
            // Slide the level card from its old position towards the new one.
            if (previousIndex != cursorIndex) {
                physicsSettled = false;
                // The offsets are one step ([4],[5]) per index moved, signed by direction; the
                // speed is a seventh of the offset back towards 0, so an offset of -700 gets a
                // speed of 100 and closes in seven steps.
                cursorPos[2][0] = cursorPos[2][4] * (previousIndex - cursorIndex);
                int[] row = cursorPos[2];
                int stepY = cursorPos[2][5];
                row[1] = (previousIndex - cursorIndex) * stepY;
                cursorPos[2][2] = -cursorPos[2][0] / 7;
                cursorPos[2][3] = -cursorPos[2][1] / 7;
            }
            // Confirming stores the chosen level in the field level, which the gameplay entry then
            // loads, and leaves after a delay of 15.
            if (isPressed(49184)) {
                actionPressed = true;
                transition = 1;
                targetState = 15;
                loadMode = 1;
                returnState = 6;
                level = cursorIndex;
            } else if (isPressed(65536)) {
                // The back key is honoured only if the last touch went down in the corner region tested
                // in onTouchDown.
                if (!backButtonTouched) {
                    return;
                }
                actionPressed = true;
                changeState(6);
            }
            updateTransition(true);
        }
        if (arg == 2 && (redrawNeeded || MathUtil.interrupted)) {
            clearScreen();
            drawPageSelector();
        }
    }

    /**
     * Draws the map, then actors and overlay, then the scene layers only in state 15 while not
     * closing, and always ends with the HUD and controls on top.
     */
    void drawWorld() {
        MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
        if (1 != 0) {
            MathUtil.beginProfile("DrawMap");
        }
        // Any exception from drawMap is dropped so the rest of the frame still draws.
        try {
            drawMap();
        } catch (Exception e) {}
        if (1 != 0) {
            MathUtil.endProfile("DrawMap");
        }
        if (1 != 0) {
            MathUtil.beginProfile("ActorLists_DrawAll");
        }
        // Cleared before drawActors; only if it is true afterwards are the objects' effect2 drawn
        // below.
        drawingActors = false;
        renderObjects();
        if (1 != 0) {
            MathUtil.endProfile("ActorLists_DrawAll");
        }
        if (1 != 0) {
            MathUtil.beginProfile("Draw Other");
        }
        if (overlayPending) {
            drawOverlay();
        }
        if (!isClosing && levelIndex == 15) {
            updateTransitions();
            drawScene(MathUtil.graphics);
            // With flash or rain active, at most one effect is drawn: the first of flags 131072,
            // 262144 and 524288 that is set.
            if (hasFlash || rainCount > 0) {
                if (hasFlag(131072)) {
                    drawScreenEffect(MathUtil.graphics, -1);
                } else if (hasFlag(262144)) {
                    drawLayerEffect(MathUtil.graphics);
                } else if (hasFlag(524288)) {
                    drawFlakes();
                }
            }
            drawLayer(MathUtil.graphics);
            // The cursor is hidden during a shake, an active combo or an open dialog.
            if (shakeTimer <= 0 && comboState == 0 && activeDialog == null) {
                drawCursor(MathUtil.graphics);
            }
            if (drawingActors) {
                for (int index = 0; index < objectCount; index++) {
                    if (objects[index].effect2 != null) {
                        objects[index].effect2.draw();
                    }
                }
            }
            if (flashTicks > 0) {
                flashScreen(16711680);
                flashTicks--;
            }
            drawScreenTint(MathUtil.graphics);
            drawPopups();
            drawStatus(MathUtil.graphics);
            if (activeDialog != null) {
                activeDialog.draw();
            }
        }
        drawPrompt();
        drawHud(MathUtil.graphics);
        hudRenderer.drawButton(MathUtil.graphics, 12);
        // Controls are hidden in menuState 11 and during a combo that still has entries; player
        // state 73 adds buttons 4 and 6.
        if (menuState != 11 && (comboState == 0 || isComboEmpty())) {
            drawHud(MathUtil.graphics);
            if (player.state == 73) {
                hudRenderer.drawButton(MathUtil.graphics, 4);
                hudRenderer.drawButton(MathUtil.graphics, 6);
            }
        }
        if (currentScreen != null) {
            currentScreen.drawChoices(MathUtil.graphics);
        }
        if (effectTimer != 0) {
            drawEffect();
        }
        // A finished message returns to menuState here, during drawing, once a resume has been
        // requested.
        if (messageDone && MathUtil.isResumeRequested()) {
            MathUtil.clearResumeRequest();
            changeState(menuState);
        }
        if (1 != 0) {
            MathUtil.endProfile("Draw Other");
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        // Bottom-right corner of the level select screen acts as the back button.
        if (levelIndex == 7 && x > 644 && y > 390) {
            backButtonTouched = true;
        } else {
            backButtonTouched = false;
        }
        // The HUD gets the touch unless a dialog is both active and done.
        if (!dialogClosed || !dialogDone) {
            hudRenderer.touchDown(x, y);
        }
    }

    public void updateFade() {
        // Runs only while a message is up and no resume is pending; a missing active or overlay
        // sprite ends the message at once.
        if (messageDone && !MathUtil.isResumeRequested()) {
            if (SpriteSheet.lineBuffer == null) {
                resetMessageState();
            } else if (SpriteSheet.tempBuffer == null) {
                resetMessageState();
            } else {
                // messageShown is true only on the exact midpoint tick.
                if (fadeTick == fadeMidpoint) {
                    messageShown = true;
                } else {
                    messageShown = false;
                }
                // Fade in up to the midpoint, then back out.
                if (fadeTick < fadeMidpoint) {
                    // With start 0, end 255, length 20 and midpoint 10, tick 5 gives 127, tick 10
                    // gives 255 and tick 15 gives 127 again; fadeLength must be at least 2 so that
                    // fadeLength / 2 is not zero.
                    fadeAlpha = fadeStart + (fadeEnd - fadeStart) * fadeTick / (fadeLength / 2);
                } else {
                    fadeAlpha = fadeStart + (fadeEnd - fadeStart) * (fadeLength - fadeTick) / (fadeLength / 2);
                }
                fadeTick++;
                // The message ends when the tick reaches fadeLength.
                if (fadeTick >= fadeLength) {
                    resetMessageState();
                }
            }
        }
    }

    // Steps the menu slide animations; returns true once they have all settled.
    public boolean updatePhysics() {
        boolean settled;
        // Once settled, later calls return true without moving any row until a caller clears
        // physicsSettled again.
        if (physicsSettled) {
            settled = true;
        } else {
            boolean moving;
            switch (physicsMode) {
                // Mode 1 moves each row with a negative x towards 0 and puts it at 0 once it
                // passes 0, reverses, or had zero speed before the step.
                case 1:
                    moving = false;
                    for (int x = 0; x < 11; x++) {
                        int previousSpeed = cursorPos[x][2];
                        if (cursorPos[x][0] < 0) {
                            cursorPos[x][2] += cursorPos[x][4];
                            cursorPos[x][0] += cursorPos[x][2];
                            moving = true;
                        }
                        if (previousSpeed > 0 && cursorPos[x][2] < 0 || previousSpeed >= 0 || cursorPos[x][2] > 0) {}
                        if (cursorPos[x][0] > 0 || previousSpeed == 0 || previousSpeed > 0 && cursorPos[x][2] < 0 || previousSpeed < 0 && cursorPos[x][2] > 0) {
                            cursorPos[x][0] = 0;
                        }
                    }
                    break;
                // Mode 2 first drops rows 0 and 1 from a positive y to 0; rows 2 to 10 rise from a
                // negative y only once scrollFinished is set, which can happen earlier in the same
                // pass.
                case 2:
                    moving = false;
                    for (int x2 = 0; x2 < 11; x2++) {
                        if (x2 != 0 && x2 != 1) {
                            if (scrollFinished) {
                                if (cursorPos[x2][1] < 0) {
                                    cursorPos[x2][3] += cursorPos[x2][5];
                                    cursorPos[x2][1] += cursorPos[x2][3];
                                    moving = true;
                                }
                                if (cursorPos[x2][1] > 0) {
                                    cursorPos[x2][1] = 0;
                                }
                            }
                        } else {
                            if (cursorPos[x2][1] > 0) {
                                cursorPos[x2][3] += cursorPos[x2][5];
                                cursorPos[x2][1] += cursorPos[x2][3];
                                moving = true;
                            }
                            if (cursorPos[x2][1] < 0) {
                                cursorPos[x2][1] = 0;
                            }
                            if (!moving) {
                                scrollFinished = true;
                            }
                        }
                    }
                    break;
                // Mode 3 drops rows 0 and 1 as in mode 2, then slides rows 2 to 10 from a positive
                // x to 0.
                case 3:
                    moving = false;
                    for (int x3 = 0; x3 < 11; x3++) {
                        if (x3 != 0 && x3 != 1) {
                            if (scrollFinished) {
                                if (cursorPos[x3][0] > 0) {
                                    cursorPos[x3][2] += cursorPos[x3][4];
                                    cursorPos[x3][0] += cursorPos[x3][2];
                                    moving = true;
                                }
                                if (cursorPos[x3][0] < 0) {
                                    cursorPos[x3][0] = 0;
                                }
                            }
                        } else {
                            if (cursorPos[x3][1] > 0) {
                                cursorPos[x3][3] += cursorPos[x3][5];
                                cursorPos[x3][1] += cursorPos[x3][3];
                                moving = true;
                            }
                            if (cursorPos[x3][1] < 0) {
                                scrollFinished = true;
                                cursorPos[x3][1] = 0;
                            }
                            if (!moving) {
                                scrollFinished = true;
                            }
                        }
                    }
                    break;
                case 4:
                    // Phase 2 moves the level card while its x offset and x speed have opposite
                    // signs, and snaps both offsets to 0 once they share a sign.
                    if (physicsPhase == 2) {
                        if (cursorPos[2][0] < 0 && cursorPos[2][2] > 0 || cursorPos[2][0] > 0 && cursorPos[2][2] < 0) {
                            cursorPos[2][0] += cursorPos[2][2];
                            cursorPos[2][1] += cursorPos[2][3];
                            moving = true;
                        } else {
                            moving = false;
                        }
                        if (cursorPos[2][0] < 0 && cursorPos[2][2] < 0 || cursorPos[2][0] > 0 && cursorPos[2][2] > 0) {
                            cursorPos[2][0] = 0;
                            cursorPos[2][1] = 0;
                        }
                        break;
                    }
                    // Phase 1 brings row 0 in from the left and row 1 from the right; row 1
                    // passing 0 switches to phase 2.
                    if (physicsPhase == 1) {
                        moving = false;
                        if (cursorPos[0][0] < 0) {
                            cursorPos[0][2] += cursorPos[0][4];
                            cursorPos[0][0] += cursorPos[0][2];
                            moving = true;
                        }
                        if (cursorPos[0][0] > 0) {
                            cursorPos[0][0] = 0;
                        }
                        if (cursorPos[1][0] > 0) {
                            cursorPos[1][2] += cursorPos[1][4];
                            cursorPos[1][0] += cursorPos[1][2];
                            moving = true;
                        }
                        if (cursorPos[1][0] < 0) {
                            cursorPos[1][0] = 0;
                            physicsPhase = 2;
                        }
                        break;
                    }
                    // Any other phase moves row 2 until its x reaches 0, then sets up phase 1.
                    if (cursorPos[2][0] > 0) {
                        cursorPos[2][0] += cursorPos[2][2];
                        cursorPos[2][1] += cursorPos[2][3];
                        moving = true;
                    } else {
                        moving = false;
                    }
                    if (cursorPos[2][0] < 0) {
                        cursorPos[2][0] = 0;
                    }
                    if (cursorPos[2][0] == 0) {
                        physicsPhase = 1;
                        short cx = animData[7][3][2];
                        short cy = animData[7][3][3];
                        short cx2 = animData[7][2][2];
                        short cy2 = animData[7][2][3];
                        cursorPos[2][0] = 0;
                        cursorPos[2][1] = 0;
                        // Subtraction binds tighter than the shift, so the gap between the two
                        // anim points is scaled by 256: a gap of 200 gives 51200; these are the
                        // per-index steps level select uses.
                        cursorPos[2][4] = cx - cx2 << 8;
                        cursorPos[2][5] = cy - cy2 << 8;
                        moving = true;
                    }
                    break;
                default:
                    moving = false;
                    break;
            }
            // Any step that moved nothing latches physicsSettled, so the next call returns at
            // once.
            if (!moving) {
                physicsSettled = true;
            }
            settled = physicsSettled;
        }
        return settled;
    }

/*
 * Runs a game canvas on an 800x480 screen whose behaviour is chosen by levelIndex, with one
 * handler per screen number that is called in phases. onTick calls updateGame, which finishes any
 * pending screen switch (phase 3 on the old screen, then phase 0 on the new one), reads input and
 * runs phase 1. paintFrame renders through phase 2, and pause and suspend send phases 5 and 4. Key
 * events are remapped and OR'd into bit masks that isPressed and isHeld read. Almost all state is
 * static and shared across screens, so the handler for screen 19 fills results and picks the
 * next-level flags, and the handler for screen 21 then reads them.
 */
// Main game canvas: screen dispatch, input handling, camera updates and HUD drawing.

    /* Phases passed to the screen handlers */
    static final int STATE_INTRO = 0;
    /**
     * STATE_MAIN and STATE_RENDER match the phase numbers that updateGame and updateState pass to
     * dispatchScreen. dispatchScreen also uses 3, 4 and 5 for leave, suspend and pause, which have
     * no named constant.
     */
    static final int STATE_MAIN = 1;
    static final int STATE_RENDER = 2;

    /**
     * These are global game-object handles shared by every screen handler; none of them is
     * assigned in this class.
     */
    static Actor focusObject;
    static boolean pendingReset;
    static Actor menuObject;
    static Actor heroObject;
    public static boolean dialogShown;
    public static Actor labelObject;
    public static Actor markerObject;
    /**
     * nextState is the screen to switch to, previousState gets the screen being left, and levelIndex
     * is the screen that is running now; updateGame applies these when pendingSwitch is set.
     */
    public static Actor nextObject;
    public static int levelFlags;
    public static int bonusVar;
    public static int timerIdx;
    /**
     * hudScrollEnd (below) doubles as the word-by-word reveal position in screen 20 and is reset
     * by screens 20 and 21 on entry.
     */
    public static int introTicks;
    public static boolean hintsShown;
    public static SoundManager soundManager;
    public static SpriteSheet[] smallFonts;
    public static String textBuffer;
    public static int navMode;
    public static short[] textWidth;
    public static boolean backPressed;
    public static boolean physicsStarted;
    public static int timePaused;
    public static boolean extraSceneShown;
    public static boolean leveledUp;
    public static boolean textHidden;
    public static int hudScrollEnd;
    static Actor shadowObject;
    static Actor weaponObject;
    public static Actor zoneObject;
    static byte[][] noEntries = new byte[0][];
    static byte[][] introEntries = {{1, 30}, {2, 30}};
    static byte[][] eventEntries = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] eventDelays = {30, 21};
    public static boolean wideMenu = false;
    static int[] rect = new int[4];
    /**
     * Slot 1 holds a percentage set on screen 19, slot 3 holds a time value and slot 4 a count.
     * Screen 21 turns both into bonus points and shows slots 0 to 2 and 4 as text.
     */
    public static int[] results = counters;
    public static int selectedOption = -1;
    public static boolean vibrationOn = true;
    public static int dialogStep = 1;
    public static int[][] backdropSprite = touchAreas;
    public static boolean touchActive;
    public static boolean inputBusy;
    public static int levelScore;
    public static int levelPause;
    /**
     * fadeHeight grows by fadeStep on each advanceFade call and is capped at 40. It has no lower
     * bound.
     */
    public static int fadeHeight;
    public static int fadeStep;
    public static int levelPaused;
    public static int resultTimer;
    public static String ghostBonus;
    static int[][] scriptData;
    static int scriptIndex;

    public void handleScreen19(int state) {
        if (state == STATE_INTRO) {
            // The completion percentage is computed with integer division. For example, stats[2]=3
            // and stats[1]=4 give 300/4 = 75.
            results[1] = player.stats[2] * 100 / player.stats[1];
            resetGame();
            MathUtil.clearKeyState();
            MathUtil.clearTouchState();
            setTargetIndex(-1, -1, false);
            level++;
            // levelsUnlocked, the unlocked level count, tracks one past the furthest level reached,
            // capped at getTableSize(). With 10 levels, finishing so that level
            // becomes 9 sets levelsUnlocked to 10.
            if (level >= levelsUnlocked) {
                levelsUnlocked = level + 1;
                if (levelsUnlocked > getTableSize()) {
                    levelsUnlocked = getTableSize();
                }
            }
            // After the last level, level wraps to 0 and leveledUp is set, which screen 21
            // uses to pick its exit route. The first pass with levelPause == 1 picks 106 for
            // timePaused, and every other case picks 75.
            if (level >= getTableSize()) {
                hasSavedGame = false;
                if (levelPause == 1) {
                    if (!extraSceneShown) {
                        extraSceneShown = true;
                        timePaused = 106;
                    } else {
                        timePaused = 75;
                    }
                } else {
                    timePaused = 75;
                }
                level = 0;                             // reset to beginning
                leveledUp = true;
            } else {
                hasSavedGame = true;
                leveledUp = false;
            }
            saveOptions(2);
        }
        // State 1: leave once the fade has finished
        if (state == STATE_MAIN && tickCounter * 10 > 0xFF) {
            changeState(21);
        }
        // State 2: render
        if (state == STATE_RENDER) {
            MathUtil.screenGraphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
            int alpha = tickCounter * 10;
            if (alpha > 0xFF) {
                alpha = 0xFF;
            }
            // The alpha in the high byte with zero colour bits gives a black layer over the back
            // buffer that darkens by 10 per tick.
            MathUtil.setAlphaColor(alpha << 24);
            MathUtil.fillAlphaRect(MathUtil.screenGraphics, 0, 0, 800, 480);
        }
    }

    public void handleScreen20(int state) {
        if (state == STATE_INTRO) {
            // Reset
            setTargetIndex(-1, -1, false);
            introTicks = 0;
            hudScrollEnd = 0;
            // advanceMenu(1) runs after the reset so the menu starts fresh on each entry.
            timerIdx = MathUtil.randomRange(0, 20);
            queueAction(1);
        }
        // State 1: handle confirm/back
        if (state == STATE_MAIN) {
            tickScheduled(1);
            updateFade();
            if (!textHidden) {
                // setTargetIndex only runs while the text is visible; when textHidden is set, both
                // the confirm and back keys are also ignored.
                setTargetIndex(7, 6, false);
                if (isPressed(32768)) {
                    // The confirm path stops sound on both sides of the select sound and then
                    // tries again with restartGame(false), which counts the try, before screen 15.
                    stopSound();
                    playSound(12);                          // select sound
                    stopSound();
                    restartGame(false);
                    changeState(15);
                } else if (isPressed(65536)) {
                    playSound(12);                          // select sound
                    // This sceneId/cachedSceneId pair followed by changeScene(4) is the same
                    // routing that screen 21 uses for its back key.
                    loadMode = 2;
                    targetState = 6;
                    changeState(4);
                }
            }
        }
        // State 2: render, revealing the text word by word
        if (state == STATE_RENDER) {
            drawBackdrop(MathUtil.screenGraphics);
            if (!textHidden) {
                MathUtil.screenGraphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
                // As an int, -1610612736 is 0xA0000000, which is black with alpha 0xA0 in the same
                // ARGB form used in handleScreen19.
                MathUtil.setAlphaColor(-1610612736);
                MathUtil.fillAlphaRect(MathUtil.screenGraphics, 0, 0, 800, 480);
                textBuffer = getText(78);
                // Each frame steps one character and then scans to the next space, comma, period
                // or hyphen. For "Go on.", the frames show "Go", then "Go on", and on the third
                // frame the index reaches the length of 6 and the else branch draws the full text.
                hudScrollEnd++;
                if (hudScrollEnd < textBuffer.length()) {
                    while (hudScrollEnd < textBuffer.length()
                            && textBuffer.charAt(hudScrollEnd) != ' '
                            && textBuffer.charAt(hudScrollEnd) != ','
                            && textBuffer.charAt(hudScrollEnd) != '.'
                            && textBuffer.charAt(hudScrollEnd) != '-') {
                        hudScrollEnd++;
                    }
                    textBuffer = textBuffer.substring(0, hudScrollEnd);
                    textWidth = fontLayers[6].wrapText(textBuffer, 780, 0);
                    fontLayers[6].drawWrapped(MathUtil.screenGraphics, textBuffer, textWidth, 10, 100, 0, 100, 20);
                } else {
                    hudScrollEnd = textBuffer.length();
                    textWidth = fontLayers[6].wrapText(textBuffer, 780, 0);
                    fontLayers[6].drawWrapped(MathUtil.screenGraphics, textBuffer, textWidth, 400, 100, 0, 100, 17);
                    textBuffer = getText(68);
                    textWidth = fontLayers[6].wrapText(textBuffer, 780, 0);
                    fontLayers[6].drawWrapped(MathUtil.screenGraphics, textBuffer, textWidth, 400, 210, 0, 100, 3);
                }
            }
        }
    }

    public void handleScreen21(int state) {
        if (state == STATE_INTRO) {
            playSound(0);
            resetGame();
            MathUtil.clearKeyState();
            MathUtil.clearTouchState();
            if (leveledUp) {
                setTargetIndex(-1, -4, false);
            } else {
                setTargetIndex(-5, -4, false);
            }
            resultTimer = MathUtil.randomRange(0, 20);
            hudScrollEnd = 0;
            // Integer division by 1000 makes the time that is compared against
            // PlayerCharacter.levelTimes for the level just finished (screen 19 has moved level on).
            results[3] = results[3] / 1000;
            bonusVar = levelFlags;
            // Time bonus against the level's reference time
            int bonus = (results[3] - Tables.delays[leveledUp ? getTableSize() - 1 : level - 1]) * -10;
            if (bonus > 0) {
                bonusVar = bonus + bonusVar;
            }
            // The count in results[4] gives 100 at 0 and 50 at 1. At 2 or more the value is 0 or
            // less and is skipped.
            bonus = results[4] * -50 + 100;
            if (bonus > 0) {
                bonusVar = bonus + bonusVar;
            }
            // The total starts from levelFlags. For example, 200 + 100 + 50 + 75*100 = 7850.
            bonusVar += results[1] * 100;
            ghostBonus = formatTime(results[3]);
            sceneReady = true;
        }
        // State 1: handle menu navigation
        if (state == STATE_MAIN) {
            if (isPressed(32768)) {
                playSound(12);                      // select sound
                // When the last level was just finished, confirm resets and goes to screen 17;
                // otherwise confirm goes to screen 4 with cachedSceneId 15. The back key only
                // works in the second case.
                if (leveledUp) {
                    resetGame();
                    stopTransitionA();
                    changeState(17);
                } else {
                    targetState = 15;
                    loadMode = 1;
                    changeState(4);
                }
            }
            if (!leveledUp && isPressed(65536)) {
                playSound(12);                      // select sound
                targetState = 6;
                loadMode = 2;
                timerIdx = 3;
                changeState(4);
                stopSound();
            }
        }
        if (state == STATE_RENDER) {
            // Each value is drawn in the slot just after its label in row 18 (5→6, 8→9, 11→12,
            // 14→15, 17→18, 3→4). The label in slot 2 has no value.
            drawBackground();
            renderTileRows(18);
            addLabel(93, 18, 2, 0, 0);
            addLabel(94, 18, 5, 0, 0);
            addLabel(95, 18, 8, 0, 0);
            addLabel(96, 18, 11, 0, 0);
            addLabel(97, 18, 14, 0, 0);
            addLabel(98, 18, 17, 0, 0);
            addLabel(99, 18, 3, 0, 0);
            drawTextAt(wrapText("" + results[0]), 18, 6, 0, 0);
            drawTextAt(wrapText("" + results[1]), 18, 9, 0, 0);
            drawTextAt(wrapText("" + results[2]), 18, 12, 0, 0);
            // The time is shown with the formatTime text built on entry, not with wrapText like
            // the other values.
            drawTextAt(ghostBonus, 18, 15, 0, 0);
            drawTextAt(wrapText("" + results[4]), 18, 18, 0, 0);
            drawTextAt(wrapText("" + bonusVar), 18, 4, 0, 0);
        }
    }

    @Override
    public void onTouchUp(final int n, final int n2) {
        // Touch input is dropped only while both dialogClosed and backPressed are true.
        if (!dialogClosed || !backPressed) {
            hudRenderer.touchUp(n, n2);
        }
    }

    protected final void dispatchKey(final int n, final boolean b) {
        // The translated key bit is added to all three masks at once, so a press is visible both
        // as new and as held in the same tick.
        keysPressedQueue |= keyBitFor(n);
        keysHeldPrev |= keysPressedQueue;
        keysHeld |= keysPressedQueue;
    }

    public void drawStatsHud(final Graphics graphics, final int n, final int n2) {
        int n3 = player.getSlotType();
        // A slot type of 0 draws nothing; any other type selects icon index type-1.
        if (n3 != 0) {
            n3 += 0;
            this.setElementFrame(2, 7, n3 - 1, -1);
            this.drawSlotPart(2, 6, n, n2);
            this.drawSlotPart(2, 7, n, n2);
            final int slotAmount = player.getSlotAmount();
            final int slotReserve = player.getSlotReserve();
            // The bonus or timer flags show only part 8 with no numbers. A reserve of exactly
            // 50000 shows part 8 and the amount. Any other reserve shows the amount followed by "
            // /" and the reserve as two separate texts.
            if (this.hasBonusFlag() || this.hasTimerFlag()) {
                this.drawSlotPart(2, 8, n, n2);
            }
            else if (slotReserve != 50000) {
                this.drawTextAt(new StringBuffer().append("").append(slotAmount).append("  /").toString(), 2, 10, n, n2);
                this.drawTextAt(new StringBuffer().append("").append(slotReserve).toString(), 2, 9, n, n2);
            }
            else {
                this.drawSlotPart(2, 8, n, n2);
                this.drawTextAt(new StringBuffer().append("").append(slotAmount).append("  /").toString(), 2, 10, n, n2);
            }
        }
    }

    public void drawPopups() {
        // With fadeStep 8, the bars grow 8, 16, ... and reach the cap of 40 after 5 calls. A
        // negative step shrinks them, and at 0 or below nothing is drawn.
        fadeHeight += fadeStep;
        if (fadeHeight > 0) {
            if (fadeHeight >= 40) {
                fadeHeight = 40;
            }
            MathUtil.setColor(0);
            MathUtil.fillRect(0, 0, 800, fadeHeight + 0);
            // The bottom bar mirrors the top bar from the 480-pixel screen height.
            MathUtil.fillRect(0, 480 - (fadeHeight + 0), 800, fadeHeight + 0);
        }
    }

    @Override
    public void onTouchMove(final int n, final int n2) {
        if (!dialogClosed || !backPressed) {
            hudRenderer.touchDrag(n, n2);
        }
    }

    protected final void releaseKeys(final int n, final boolean b) {
        keysReleasedQueue |= keyBitFor(n);
        keysHeld &= ~keysReleasedQueue;
        clearInput();
    }

    public void drawSideHud(final Graphics graphics, final int n, final int n2) {
        // This picks the slot that is not active: 0 becomes 1 and 1 becomes 0.
        final int n3 = (player.activeSlot + 1) % 2;
        final int slotKind = player.getSlotKind(n3);
        if (slotKind != 0) {
            // Side icons use index slotKind+5, which keeps them separate from the icons that
            // drawStatsHud picks with type-1.
            final int n4 = slotKind + 6;
            this.setElementFrame(2, 5, n4 - 1, -1);
            this.drawSlotPart(2, 4, n, n2);
            this.drawSlotPart(2, 5, n, n2);
        }
    }

    /* Forwards a phase (0 enter, 1 update, 2 render, ...) to the current screen's handler. */
    public void dispatchScreen(final int n) {
        try {
            // Screen numbers without a case (5, 9, 22 and any others) do nothing in the switch,
            // but the phase 0 and phase 2 steps below still run.
            switch (levelIndex) {
                case 1: {
                    this.updateStartup(n);
                    break;
                }
                case 2: {
                    this.updateSplash(n);
                    break;
                }
                case 3: {
                    this.handlePauseEvent(n);
                    break;
                }
                case 4: {
                    this.updateLoading(n);
                    break;
                }
                case 6: {
                    this.updateMainMenu(n);
                    break;
                }
                case 7: {
                    this.handleLevelSelectEvent(n);
                    break;
                }
                case 8: {
                    this.updatePauseMenu(n);
                    break;
                }
                case 10: {
                    this.updateDifficultyMenu(n);
                    break;
                }
                case 11: {
                    this.handleIntroEvent(n);
                    break;
                }
                case 12: {
                    this.handleOptionsEvent(n);
                    break;
                }
                case 13: {
                    this.updateHelp(n);
                    break;
                }
                case 14: {
                    this.updateHelpOverlay(n);
                    break;
                }
                case 15: {
                    this.handleGameplayEvent(n);
                    break;
                }
                case 16: {
                    this.handleAboutEvent(n);
                    break;
                }
                case 17: {
                    this.handleConnectEvent(n);
                    break;
                }
                case 18: {
                    this.handleStoreEvent(n);
                    break;
                }
                case 19: {
                    this.handleScreen19(n);
                    break;
                }
                case 20: {
                    this.handleScreen20(n);
                    break;
                }
                case 21: {
                    this.handleScreen21(n);
                    break;
                }
                case 23: {
                    this.updateOnline(n);
                    break;
                }
            }
            // Entering any screen but the difficulty list, whose enter code puts the cursor on the
            // difficulty in force, resets itemCursor to -1 after the handler's own phase-0 code has
            // run.
            if (n == 0 && levelIndex != 10) {
                itemCursor = -1;
            }
            // The HUD renderer is drawn after the screen handler so that it stays on top.
            if (n == 2) {
                hudRenderer.onDraw(MathUtil.screenGraphics);
            }
        }
        catch (Exception ex) {}
    }

    public void onEvent(final int n) {
    }

    public void updateGame() {
        // The old screen gets phase 3 while levelIndex still names it; only after that is
        // levelIndex moved to nextState, and the old value is kept in previousState.
        if (pendingSwitch) {
            this.dispatchScreen(3);
            pendingSwitch = false;
            stateInitPending = true;
            previousState = levelIndex;
            levelIndex = nextState;
            nextState = -1;
        }
        // Because the switch above sets stateInitPending, the new screen's phase 0 runs in this tick,
        // with tickCounter and stateTime already reset to 0.
        if (stateInitPending) {
            stateInitPending = false;
            tickCounter = 0;
            stateTime = 0;
            scriptIndex = -1;
            scriptData = null;
            this.dispatchScreen(0);
        }
        if (hudRenderer != null) {
            hudRenderer.update();
        }
        updateInput();
        // While dialogClosed is set, handleInput runs instead of the screen, and phase 1 resumes
        // in the same tick once it clears the flag.
        if (dialogClosed) {
            handleInput();
            if (!dialogClosed) {
                this.dispatchScreen(1);
            }
        }
        else {
            this.dispatchScreen(1);
        }
        // The counters advance after phase 1, so the first update of a screen sees tickCounter 0.
        ++tickCounter;
        stateTime += MathUtil.frameTime;
        tickScheduled(0);
        SoundManager.resumeThread();
    }

    public void drawCursor(final Graphics graphics) {
        // When stats[15] is above 0, the two HUD groups slide. Each offset is the interpolated
        // point minus the resting point at animData entries 4 and 6, with the blend factor scaled
        // so that stats[15]=5 gives fixedScale.
        if (player.stats[15] <= 0) {
            this.drawSideHud(graphics, 0, 0);
            this.drawStatsHud(graphics, 0, 0);
        }
        else {
            final short n = animData[2][4][2];
            final short n2 = animData[2][4][3];
            MathUtil.moveStep(n, n2, animData[2][2][2], animData[2][2][3], animData[2][3][2], animData[2][3][3], player.stats[15] * MathUtil.unit / 5);
            this.drawSideHud(graphics, MathUtil.resultX - n, MathUtil.resultY - n2);
            final short n3 = animData[2][6][2];
            final short n4 = animData[2][6][3];
            MathUtil.moveStep(n3, n4, animData[2][0][2], animData[2][0][3], animData[2][1][2], animData[2][1][3], player.stats[15] * MathUtil.unit / 5);
            this.drawStatsHud(graphics, MathUtil.resultX - n3, MathUtil.resultY - n4);
        }
        drawSlot(0, 0);
        drawHealthMeter(0, 0);
        drawSlot(0, 2);
        drawTextAt(wrapText(new StringBuffer().append("").append(levelFlags).toString()), 0, 3, 0, 0);
        // The health bar is drawn only when no GameScreen overlay is active.
        if (cameraObject != null && currentScreen == null) {
            cameraObject.paintHealthBar(graphics);
        }
    }

    public void updateState() {
        if (dialogClosed) {
            // In the dialogClosed state, the screen is redrawn only when sceneReady or forceRedraw
            // asks for it, with the dialog's soft keys.
            if (sceneReady || MathUtil.interrupted) {
                this.dispatchScreen(2);
                drawDialogSoftKeys();
                sceneReady = true;
            }
        }
        else {
            this.dispatchScreen(2);
            // Screen 23 skips the soft keys after rendering.
            if (levelIndex != 23) {
                drawSoftKeys();
            }
            sceneReady = true;
        }
    }

    /* ---- Camera and scene ---- */
    void updateFrame() {
        if (activeDialog != null) {
            activeDialog.update();
            // The back key cancels a paused overlay that allows cancelling. This resumes it, marks
            // it forced, frees the dialog and returns before the camera is updated. Both this path
            // and normal dialog completion advance dialogStep.
            if (isPressed(65536) && currentScreen != null
                    && currentScreen.paused && currentScreen.wantsCancel) {
                playSound(12);
                currentScreen.resume();
                currentScreen.forced = true;
                activeDialog.free();
                activeDialog = null;
                dialogStep++;
                return;
            }
            if (!activeDialog.isRunning()) {
                activeDialog = null;
                dialogStep++;
            }
        }
        if (touchActive) {
            // Free camera: the direction keys pan the view and move the player with it
            if (isKeyDown(1028)) {
                cameraY -= 40;
                viewOffsetY = cameraY;
                if (player != null) {
                    player.posY -= 10240;
                }
            } else if (isKeyDown(2304)) {
                cameraY += 40;
                viewOffsetY = cameraY;
                if (player != null) {
                    player.posY += 10240;
                }
            } else if (isKeyDown(4112)) {
                cameraX -= 40;
                viewOffsetX = cameraX;
                if (player != null) {
                    player.posX -= 10240;
                }
            } else if (isKeyDown(8256)) {
                cameraX += 40;
                viewOffsetX = cameraX;
                if (player != null) {
                    player.posX += 10240;
                }
            }
            if (player != null) {
                // The player is kept inside the visible 800x480 window. For example, cameraX 100
                // limits posX to between 25600 and 230400.
                player.posX = clampValue(player.posX,
                    cameraX << 8, (cameraX + 800) << 8);
                player.posY = clampValue(player.posY,
                    cameraY << 8, (cameraY + 480) << 8);
            }
            // cameraMode is forced to 0 only for this camera and shake pass and then restored. The
            // early return skips sprites, objects, timers, effects and combo updates while the
            // free camera is on.
            int savedCameraMode = cameraMode;
            cameraMode = 0;
            updateCamera();
            updateSpriteList();
            cameraMode = savedCameraMode;
            return;
        }

        // Shake decays only while there is an offset, before the camera reads it.
        if (shakeX != 0 || shakeY != 0) {
            decayShake();
        }
        updateCamera();
        updateSprites();
        updateObjects();
        updateFlakes();
        updateFade();
        drawFadeOverlay();
        tickCombo();
    }

    @Override
    void paintFrame() {
        // Rendering happens before updatePlayer in the paint pass.
        this.updateState();
        drawDebugOverlay();
    }

    @Override
    public void onTick() {
        ++frameCounter2;
        this.updateGame();
    }

    @Override
    public void onPause() {
        // Screens receive phase 5 after sound is stopped and cooldowns are reset.
        super.onPause();
        stopSound();
        clearInput();
        MathUtil.clearTouchState();
        this.dispatchScreen(5);
    }

    @Override
    public void onSuspend() {
        // Suspending first runs the full pause path, so the screen gets phase 5 and then phase 4.
        // Only the listed screens then schedule action 8.
        this.onPause();
        super.onSuspend();
        this.dispatchScreen(4);
        if (levelIndex == 16 || levelIndex == 6 || levelIndex == 7
                || levelIndex == 8 || levelIndex == 10 || levelIndex == 13
                || levelIndex == 3) {
            scheduleAction(8);
        }
    }

    /* ---- Sub-systems ---- */
    public void setupPhysics(int phase) {
        // All 11x6 motion slots are zeroed first, so any mode other than 7 or 8 leaves every
        // object at rest with physicsMode 0.
        physicsSettled = false;
        physicsStarted = false;
        for (int e = 0; e < 11; e++) {
            for (int i = 0; i < 6; i++) {
                cursorPos[e][i] = 0;
            }
        }
        switch (phase) {
            case 7:
                physicsMode = 4;
                physicsPhase = 0;
                // Objects 0 and 1 start mirrored at ±204800 (800<<8) with speed ∓5120 (20<<8) and
                // acceleration ∓768 (3<<8). For object 0, one updatePhysics step gives speed 5888
                // and position -198912.
                cursorPos[0][0] = -204800;
                cursorPos[0][2] = 5120;
                cursorPos[0][4] = 768;
                cursorPos[1][0] = 204800;
                cursorPos[1][2] = -5120;
                cursorPos[1][4] = -768;
                short bx = animData[7][3][2];
                short by = animData[7][3][3];
                short ex = animData[7][2][2];
                short ey = animData[7][2][3];
                // Object 2's second pair is the fixed-point distance between two animData points,
                // and its speed pair is a quarter of that. Index 1 is the first start value scaled
                // by the slope between the points.
                cursorPos[2][4] = (bx - ex) << 8;
                cursorPos[2][5] = (by - ey) << 8;
                cursorPos[2][2] = cursorPos[2][4] / 4;
                cursorPos[2][3] = cursorPos[2][5] / 4;
                cursorPos[2][0] = 204800;
                cursorPos[2][1] = ((by - ey) * cursorPos[2][0]) / (bx - ex);
                break;
            case 8:
                physicsMode = 2;
                for (int s = 0; s < 11; s++) {
                    if (s == 0) {
                        // Objects 0 and 1 start at their backdrop sprite's y and move by -7680
                        // (-30<<8). The other nine start at -122880 (-480<<8) and move by 6400
                        // (25<<8).
                        cursorPos[s][1] = backdropSprite[0][1] << 8;
                        cursorPos[s][3] = -7680;
                        cursorPos[s][5] = 0;
                    } else if (s == 1) {
                        cursorPos[s][1] = backdropSprite[1][1] << 8;
                        cursorPos[s][3] = -7680;
                        cursorPos[s][5] = 0;
                    } else {
                        cursorPos[s][1] = -122880;
                        cursorPos[s][3] = 6400;
                        cursorPos[s][5] = 0;
                    }
                }
                break;
            default:
                physicsMode = 0;
                break;
        }
    }

    public boolean clampVelocity(int obj) {
        boolean clamped = false;
        // The object is stepped only while it is still negative. Once it would pass 0, it is
        // pinned at 0. A positive value is set to 0 without being stepped, and the method returns
        // false.
        if (cursorPos[obj][0] < 0) {
            cursorPos[obj][2] += cursorPos[obj][4];
            cursorPos[obj][0] += cursorPos[obj][2];
            clamped = true;
        }
        if (cursorPos[obj][0] > 0) {
            cursorPos[obj][0] = 0;
        }
        return clamped;
    }

    public void handleVerticalNav() {
        // Only navMode 0 lets the method continue.
        if (navMode == -1 || navMode != 0) {
            return;
        }
        /* Up/down navigation through the scroll list, skipping disabled entries. */
        if (isPressed(1028) || (levelIndex == 6 && isPressed(4112))) {
            canSpawn = true;
            lockCount = 0;
            playSound(13);
            do {
                itemCursor--;
                if (itemCursor < listOffset) {
                    listOffset--;
                }
                // Moving up past row 0 wraps to the last entry and scrolls to max(0, listSize -
                // visibleRows). For example, 8 entries with 5 visible give cursor 7 and offset 3.
                if (itemCursor < 0) {
                    itemCursor = listSize - 1;
                    listOffset = listSize - visibleRows < 0 ? 0 : listSize - visibleRows;
                }
            } while ((itemBuffer[itemCursor] & 0x80000000) == 0x80000000);
            sceneReady = true;
        }
        if (isPressed(2304) || (levelIndex == 6 && isPressed(8256))) {
            canSpawn = true;
            lockCount = 0;
            playSound(13);
            do {
                itemCursor++;
                if (itemCursor > listOffset + visibleRows - 1) {
                    listOffset++;
                }
                // Moving down past the end wraps to row 0 and resets the scroll offset to 0.
                if (itemCursor == listSize) {
                    itemCursor = 0;
                    listOffset = 0;
                }
            } while ((itemBuffer[itemCursor] & 0x80000000) == 0x80000000);
            sceneReady = true;
        }
    }

    @Override
    protected final void onKeyPressed(int n) {
        // inputBusy blocks any further press until onKeyReleased clears it, so one physical press
        // is dispatched only once.
        if (inputBusy) {
            return;
        }
        inputBusy = true;
        // Outside screen 15, codes 19 to 23 become -1 to -5 before masking. Screen 15 gets the raw
        // codes.
        if (levelIndex != 15) {
            if (n == 19) {
                n = -1;
            }
            if (n == 20) {
                n = -2;
            }
            if (n == 21) {
                n = -3;
            }
            if (n == 22) {
                n = -4;
            }
            if (n == 23) {
                n = -5;
            }
        }
        // Back key
        if (n == 4) {
            if (levelIndex == 7) {
                wideMenu = true;
            }
            else {
                wideMenu = false;
            }
            if (levelIndex == 1 || levelIndex == 2 || levelIndex == 4 || levelIndex == 5 || levelIndex == 3 || (levelIndex == 6 && !dialogClosed)) {
                // On screen 4, the back key is ignored unless previousState is 2. This return keeps
                // inputBusy set until the key is released.
                if (levelIndex == 4 && previousState != 2) {
                    return;
                }
                // If dialogClosed is not set, the back key goes straight to
                // GameApp.instance.onBack and is never dispatched as a key bit.
                if (!dialogClosed) {
                    inputBusy = false;
                    GameEngineActivity.instance.goHome();
                    return;
                }
                n = 53;
                keyRepeatTimer = 0;
            }
            else if (levelIndex == 15) {
                n = -6;
            }
            else if (levelIndex == 11) {
                // On screen 11 with dialogClosed not set, back sets actionCode 2, starts level 69
                // and is still dispatched as code 4.
                if (!dialogClosed) {
                    transition = 2;
                    startLevel(69, 0, false);
                }
                else {
                    n = 53;
                    keyRepeatTimer = 0;
                }
            }
            else if ((levelIndex != 20 || selectedIndexA != 6) && (levelIndex != 16 || selectedIndexA != -4)) {
                n = -7;
                if (dialogClosed) {
                    keyRepeatTimer = 0;
                    n = -5;
                }
            }
            else {
                n = -6;
            }
        }
        // Menu key
        if (n == 82) {
            // On screen 11, the menu key only records actionCode 4 and cachedSceneId 15 and
            // advances dialogStep; the key itself is still dispatched as 82.
            if (levelIndex == 11 && !dialogClosed) {
                transition = 4;
                ++dialogStep;
                targetState = 15;
            }
            else if (levelIndex == 15) {
                n = -6;
            }
        }
        this.dispatchKey(n, false);
    }

    public void handleHorizontalNav() {
        if (navMode != -1) {
            // This uses isHeld rather than isPressed, so the cursor moves every tick while a key
            // is held. It stops at 0 and at scrollLimit-1 without wrapping.
            if (isKeyDown(4112) && cursorIndex > 0) {
                canSpawn = true;
                lockCount = 0;
                playSound(13);
                cursorIndex--;
            }
            if (isKeyDown(8256) && cursorIndex < scrollLimit - 1) {
                canSpawn = true;
                lockCount = 0;
                playSound(13);
                cursorIndex++;
            }
        }
    }

    @Override
    protected final void onKeyReleased(final int n) {
        // Any release clears wideMenu and the busy latch before the key's bit is removed, so the
        // next press is accepted.
        wideMenu = false;
        inputBusy = false;
        this.releaseKeys(n, false);
    }

    // Script values that Actor reads: the prompt actor, the push of a moving platform, overlay
    // layers 202/203 hidden, the prompt shown, the last event.
    static Actor lastAction;
    static int blockInput;
    static int blockAux;
    static boolean overlayHidden;
    static boolean targetActive;
    static int eventKind;
    static int eventAmount;

    // Read and set by Actor/PlayerCharacter: the indicator's cached target, the
    // actor whose edge limits the player, the bar over the frame-51 actor, the script-start guards, the reload gauge and
    // move flags, the aim test's corners, the trigger mode, the last mount.
    static Actor heroSpawn;
    static Actor containerSprite;
    static int gaugeMax;
    static int gaugeValue;
    static boolean dirty = true;
    static boolean choiceMin;
    static boolean bgLayer;
    static boolean isMoving;
    static int[] scratchX = new int[4];
    static int[] scratchY = new int[4];
    static boolean triggerMode;
    static Actor mountedActor;

    static void setMusicEnabled(boolean mode) {
        triggerMode = mode;
    }

    // A hit on the player starts the red border flash the draw loop counts down.
    static void flashScreen() {
        flashTicks = 2;
    }

    // The x shift of the camera target while the hook pulls (updateCameraOffsets adds it).
    static void setCameraShift(int x) {
        cameraShiftX = x;
    }

    // Script command 11: the black fade at alpha 127; pauseMusic clears it.
    public static void setVolume(int offset, int time) {
        backgroundColor = 0;
        backgroundAlpha = 127;
    }

    // Screen effect `effect` of MathUtil's effect table over the region x, y, w, h, from strength `from` to `to`.
    public static void startScreenEffect(int effect, int from, int to, int x, int y, int w, int h) {
        MathUtil.setFadeBounds(x, y, w, h);
        MathUtil.setDrawModeParam(effect, 0, from);
        MathUtil.setDrawModeParam(effect, 1, to);
        MathUtil.setDrawMode(effect);
    }

    // The same effect over a width by height region at the top left corner.
    public static void startScreenEffect(int effect, int from, int width, int height, int to) {
        startScreenEffect(effect, from, to, 0, 0, width, height);
    }

    // Projectiles spawn at the short distance while this is set (pauseState reads it).
    static void setSpawnFlag(boolean on) {
        isPaused2 = on;
    }

    static boolean isScrolling() {
        return scrolling;
    }

    // Shakes the view by x, y for `frames` frames (decayShake mirrors the offsets each frame).
    public static void drawShaken(int x, int y, int frames) {
        setEffectTimers(frames, y, x);
    }

    // The two-letter code of language `index` (the order of languageCodes), "EN" outside it.
    public static String languageCodeAt(int index) {
        return index >= 0 && index < languageCodes.length ? languageCodes[index] : "EN";
    }

    static int getPageCount() {
        return getTableSize();
    }

    // Opens the list of menu stage `stage` (the frames of animData[stage]) for the current list values.
    static void openMenu(int stage) {
        loadItems(0, listValues, stage);
    }

    // Hides element `cmd` of menu stage `stage`: its text command shows no frame.
    static void hideElement(int stage, int cmd) {
        setElementFrame(stage, cmd, -1, -1);
    }

    // A copy of the stage record with its position set, for the frame caches of startStage.
    static short[] createFrame(int stage, int slot, short x, short y, short[] record) {
        short[] frame = copyFrame(record);
        frame[2] = x;
        frame[3] = y;
        return frame;
    }

    // No level map is shifted down in this build's data: a row is its tile row.
    static int levelOffset(int level) {
        return 0;
    }

    // Removes every entity of the given type.
    static void resetActorType(int type) {
        for (int i = 0; i < numEntities; i++) {
            if (entities[i] != null && entities[i].type == type) {
                entities[i].die();
            }
        }
    }

    // Stops both sound channels.
    public static void stopSound() {
        SoundPlayer.resetChannels();
    }

    // The letterbox bands have closed: comboState 1 with the band height back at 0 (drawStatus).
    static boolean isComboEmpty() {
        return comboState == 1 && comboCounter <= 0;
    }

    // Puts the menu cursor back on the given entry.
    static void setCursor(int cursor) {
        itemCursor = cursor;
    }

    // The bonus popup started by startFxAnim, drawn over the actors while its timer runs.
    static void drawFxAnim() {
        if (fxSprite != null && --fxTimer > 0) {
            fxSprite.advance(MathUtil.frameTime);
            if (fxSprite.getTrackIndex() == 157) {
                fxSprite.setPosition(720, 240);
            } else {
                fxSprite.setPosition(760, 320);
            }
            fxSprite.draw();
        }
    }

    // Options item 108 opens the promo pages, as item 104 does in the main menu.
    static void openMenu() {
        hasSaveData = true;
        initSaveData();
        writeSaveData();
        logoutRequested = false;
        transition = 4;
        targetState = 23;
    }
}
