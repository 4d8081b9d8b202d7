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

public final
class GameEngine
extends MathUtil
{
    static Entity mainEntity;
    static boolean entitiesReady;
    static Entity focusEntity;
    static Entity targetEntity;
    public static Session session;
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
    public static int loadStep;
    public static int loadTotal;
    public static long lastFrameTime;
    public static Controller controller;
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
    public static LevelData levelData;
    public static int levelIndex;
    public static boolean levelLoaded;
    public static boolean levelStarted;
    public static Asset[] levelAssets;
    public static ImageResource backgroundImage;
    public static ImageResource foregroundImage;
    public static ImageResource overlayImage;
    public static Asset[] commonAssets;
    public static String statusText;
    public static int statusTextTimer;
    public static long sessionStartTime;
    public static short[] textOffsets;
    public static boolean textLoaded;
    public static int textLanguage;
    public static int textWidth;
    public static int textHeight;
    public static boolean dialogChanged;
    public static String dialogText;
    /**
     * For a two-choice dialog this is 0 or 1; it becomes -1 after a touch clears it in
     * handleDialogInput.
     */
    public static int dialogSelection;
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
    /**
     * Value 3 marks a finished dialog. handleDialogInput sets it on confirm and reads no dialog
     * keys once it is reached.
     */
    public static int dialogState;
    public static int menuItemCount;
    /**
     * handleDialogInput reads dialog keys only while this is true.
     */
    public static boolean dialogActive;
    public static boolean dialogConfirmed;
    public static int[] dialogButtons;
    /**
     * Type 1 is the two-choice dialog whose selection toggles between 0 and 1 and which can accept
     * the shortcut key.
     */
    public static int dialogType;
    public static int dialogId;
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
    public static ImageResource loadingImage;
    public static boolean loadingShown;
    public static boolean vibrationOn;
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
    public static ImageResource titleImage;
    public static int hudX;
    public static int hudY;
    public static int hudWidth;
    public static int hudHeight;
    public static int scoreValue;
    public static int displayedScore;
    public static int bonusValue;
    public static int comboCount;
    public static int comboTimer;
    public static boolean comboActive;
    public static int livesCount;
    public static int coinsCount;
    public static boolean gameOver;
    public static int gameOverTimer;
    public static boolean levelCompleted;
    public static int completionTimer;
    public static boolean resultsShown;
    public static boolean resultsSaved;
    public static int[] levelStars;
    private static byte[] saveBuffer;
    private static byte[] settingsBuffer;
    public static Asset[] effectAssets;
    public static byte[] levelProgress;
    static int[] tileFlags;
    public static int effectCount;
    public static int shakeX;
    public static int shakeY;
    public static boolean shaking;
    public static boolean flashing;
    public static int shakeTimer;
    public static int flashTimer;
    public static int flashColor;
    public static int shakeStrength;
    static int particleCount;
    static int[][] particleData;
    static Asset particleAsset;
    static int particleTimer;
    public static byte[][][] mapLayers;
    public static short[] mapTiles;
    public static TextRenderer textRenderer;
    static ImageResource miniMapImage;
    static ImageResource cacheImage;
    public static int mapWidth;
    public static int mapHeight;
    private static int tileCols;
    private static int tileRows;
    static ImageResource bufferImage;
    static int bufferOffset;
    static int bufferTileX;
    public static ImageResource[] iconImages;
    public static int iconX;
    public static int iconY;
    public static int tutorialStep;
    public static int tutorialTimer;
    public static ImageResource arrowImage;
    public static boolean tutorialActive;
    static Scheduler scheduler;
    static Entity carriedEntity;
    static Entity selectedEntity;
    static Entity hoveredEntity;
    static Entity spawnEntity;
    static Entity exitEntity;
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
    static int entityCount = 0;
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
    public static long startTime = System.currentTimeMillis();
    public static String inputText = "";
    public static String[] menuLabels = null;
    public static String[] helpLines = null;
    public static int rightSoftKey = -1;
    public static int leftSoftKey = -1;
    public static boolean softKeysVisible = false;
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
    public static final int[] pauseMenuItems = {66, 67, 50, 51, 43, 55};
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
    private static int fadeLevel = 0;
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
    public static final int smallMargin = MathUtil.scaledSize(3);
    public static final int largeMargin = MathUtil.scaledSize(8);
    static int scrollOffsetX = 0;
    static int scrollOffsetY = 0;
    public static boolean saveLoaded = false;
    public static byte[] saveData = null;
    public static byte[] recordData = null;
    public static int recordSize = 0;
    public static int[][] menuLayout;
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
    private static final int[] levelFlags;
    static final int[] levelTypes;
    static final int[] levelModes;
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
    static int cameraShiftX;
    static int cameraShiftY;
    static int cameraMode;
    public static int cameraX;
    public static int cameraY;
    public static Entity[] activeEntities;
    public static boolean entitiesSorted;
    public static int activeEntityCount;
    public static int visibleEntityCount;
    private static int[] entityTypeCounts;
    public static final int[] entityTypeSprites;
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
    static boolean entitiesDirty;
    public static ImageResource shadowImage;
    public static int shadowIndex;
    public static boolean shadowsEnabled;
    static final int[] entityHitPoints;
    public static boolean bossActive;
    public static boolean bossDefeated;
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
    private static int timeLimit;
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
    static ImageResource[] trailImages;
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
    public static int pageCount;
    public static int pageIndex;
    public static String pageTitle;
    public static int[] pageArrows;
    public static boolean pageChanged;
    public static int sliderValue;
    public static int[] sliderOffsets;
    public static int selectedSlot;
    public static boolean slotConfirmed;
    public static int hoverSlot;
    /**
     * handleToggleOption flips this flag and musicOn (along with vibrationOn), and
     * refreshToggleLabel reads them to choose label 12 or 13.
     */
    public static boolean soundOn;
    public static boolean musicOn;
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
    static ImageResource[] moduleImages;
    static ImageResource[] flippedModuleImages;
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
        menuLayout = (int[][]) Array.newInstance(int.class, layoutSize);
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
        levelFlags = new int[]{528898, 528898, 1577216, 2626050, 1080, 6208, 1577216, 4195388, 6208, 8394816};
        levelTypes = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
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
        trailImages = new ImageResource[2];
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
        Asset.reserveSlots(preloadResources.length + gameResources.length + menuResources.length + extraResources.length);
        initGame();
        // Created last, so the controller field still holds its earlier value while initGame runs;
        // the new engine is passed in as this.
        controller = Controller.create(this);
    }

    // Shows the on/off state of the selected sound, music or vibration option.
    public static void refreshToggleLabel() {
        // With no selection the label keeps its previous value rather than being cleared.
        if (menuSelection != -1) {
            // Masking with 0xfffffff keeps the low 28 bits, so an entry such as 0x1000000A still
            // matches id 10.
            if ((menuItems[menuSelection] & 0xfffffff) == 10) {
                if (soundOn) {
                    toggleLabel = 12;
                } else {
                    toggleLabel = 13;
                }
            } else if ((menuItems[menuSelection] & 0xfffffff) == 11) {
                if (musicOn) {
                    toggleLabel = 12;
                } else {
                    toggleLabel = 13;
                }
            } else if ((menuItems[menuSelection] & 0xfffffff) == 57) {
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
    public static boolean isKeyHeld(int keyMask) {
        return (keysHeld & keyMask) != 0;
    }

    // Toggles the selected sound, music or vibration option on a confirm or side key.
    public static void handleToggleOption() {
        // Accepts three masks: 4112 and 8256 are what expandKeyMask returns for 16 and 64, and
        // 49184 is expandKeyMask(32) = 16416 with bit 32768 added. menuSelection must index
        // menuItems here; no -1 check is made, so -1 would throw ArrayIndexOutOfBoundsException.
        if (isKeyPressed(4112) || isKeyPressed(8256) || isKeyPressed(49184)) {
            if ((menuItems[menuSelection] & 0xfffffff) == 10) {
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
                    stopSounds();
                }
            } else if ((menuItems[menuSelection] & 0xfffffff) == 11) {
                musicOn = !musicOn;
                if (musicOn) {
                    toggleLabel = 12;
                    // If currentMusic is 8, it is restarted with playMusic(8); otherwise sound 12
                    // plays as feedback.
                    if (currentMusic == 8) {
                        playMusic(8);
                    } else {
                        playSound(12);
                    }
                } else {
                    toggleLabel = 13;
                    stopMusic();
                }
            } else if ((menuItems[menuSelection] & 0xfffffff) == 57) {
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
                playMenuSound(12);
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
    public static void handleDialogInput() {
        int previousSelection = dialogSelection;
        // Once dialogState reaches 3 the dialog ignores further keys, so a confirm is registered
        // only once.
        if (dialogActive && dialogState != 3) {
            if (dialogType == 1) {
                // 3332 equals expandKeyMask(4) | expandKeyMask(256), that is 1028 | 2304.
                if (isKeyPressed(3332)) {
                    keyConsumed = true;
                    // Cycles between the two choices: 0 goes to 1, 1 goes to 0, and the -1 left by
                    // a touch goes to 0.
                    dialogSelection = (dialogSelection + 1) % 2;
                    dialogHighlight = dialogSelection;
                    dialogChanged = true;
                    playMenuSound(13);
                } else if (MathUtil.touchActive) {
                    dialogSelection = -1;
                    dialogHighlight = -1;
                }
            }
            // Confirm works for every dialog type and keeps whatever value dialogSelection holds.
            if (isKeyPressed(49184)) {
                playMenuSound(12);
                keyConsumed = true;
                if (dialogId != 9) {}
                dialogState = 3;
                dialogConfirmed = true;
            }
            // Checked after the confirm key, so if both keys arrive in one frame the selection
            // still ends as 1.
            if (dialogType == 1 && dialogAllowsShortcut && isKeyPressed(65536)) {
                playMenuSound(12);
                keyConsumed = true;
                dialogSelection = 1;
                dialogConfirmed = true;
                dialogState = 3;
            }
        }
        updateInput(true);
    }

    public static boolean isKeyPressed(int keyMask) {
        return (keysPressed & keyMask) != 0;
    }

    // Draws the soft keys for the open dialog, then restores the previous soft key setup.
    public static void drawDialogSoftKeys() {
        // Saves the three soft key fields first; after drawing, the final call passes them back to
        // setSoftKeys.
        int savedRight = rightSoftKey;
        int savedLeft = leftSoftKey;
        boolean savedVisible = softKeysVisible;
        if (dialogType == 1) {
            if (dialogAllowsShortcut) {
                setSoftKeys(-1, -1, true);
            } else {
                setSoftKeys(-1, -1, true);
            }
        } else {
            // Dialogs other than type 1 pass 1 as the second argument; type 1 dialogs pass -1 for
            // both.
            setSoftKeys(-1, 1, true);
        }
        drawSoftKeys();
        setSoftKeys(savedLeft, savedRight, savedVisible);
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
    public static void updateFade() {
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
    public static void tickDelay() {
        if (--delayCounter <= 0) {
            onDelayElapsed();
        }
    }
}
