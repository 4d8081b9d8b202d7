package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.io.IOException;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    public static boolean gameActive;
    private static Actor currentActor;
    private static int menuIndex;
    public static int stage;
    private static int screenMode;
    private static boolean isLoadingAssets;
    private static boolean isReady;
    private static int elapsedMs;
    public static int currentLayer;
    public static int[] paramBuffer;
    private static int timer;
    private static boolean updatePending;
    public static int cameraX;
    public static int cameraY;
    public static int viewX;
    private static int cameraTargetY;
    public static int viewY;
    private static int scrollSpeedX;
    public static boolean redrawAll;
    private static boolean needsRepaint;
    private static int[] tempInts;
    private static int tempIndex;
    private static String currentText;
    private static int textIndex;
    private static long lastUpdateTime;
    private static short[] shortTable;
    private static boolean textDirty;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static boolean textVisible;
    private static int textLineCount;
    private static int textScroll;
    private static long textStartTime;
    private static int pageIndex;
    private static int pageCount;
    private static int itemCount;
    private static boolean menuChanged;
    private static int loadStep;
    private static boolean loadDone;
    private static boolean loadFailed;
    private static SpriteSheet loadingSprite;
    private static SpriteSheet fontSprite;
    private static SpriteSheet smallFontSprite;
    private static int fontColor;
    private static int fontHeight;
    static int keyBits;
    private static int keyCode;
    private static int lastKeyCode;
    static int keyLatchBits;
    private static int touchX;
    private static int touchY;
    private static int touchStartX;
    private static int touchStartY;
    private static int promptIndex;
    private static String promptText;
    public static int promptX;
    public static int promptY;
    private static boolean promptVisible;
    private static int messageTimer;
    private static SpriteSheet messageSprite;
    private static boolean messageShown;
    private static boolean autoSaveEnabled;
    private static int tipIndex;
    private static int tipTimer;
    private static byte[] dataBuffer;
    private static byte[] packBuffer;
    private static byte[] resourceBytes;
    private static int[] resourceOffsets;
    public static int scoreValue;
    public static int highScore;
    public static int coinCount;
    private static int bonusCount;
    public static int killCount;
    private static int comboValue;
    private static int comboTimer;
    private static int currentStage;
    private static boolean stageCleared;
    private static boolean vibrationEnabled;
    private static int stageTimer;
    private static boolean hintsShown;
    public static boolean isPaused;
    public static int[] stageScores;
    private static int mapWidth;
    private static int mapHeight;
    private static boolean mapLoaded;
    private static int tileWidth;
    private static int tileHeight;
    private static int mapColumns;
    private static int mapRows;
    private static int layerCount;
    private static int[][] layerData;
    static int mapOffsetX;
    public static byte[][][] mapLayersRaw;
    public static short[] mapAttrRaw;
    private static int effectFrame;
    private static SpriteSheet[] effectSprites;
    private static int effectX;
    private static int effectY;
    private static int effectTimer;
    private static int effectType;
    private static int shakeX;
    private static int shakeY;
    private static int overlayFrame;
    static int frameTime;
    private static long startTimeMs;
    private static int lastTickMs;
    static int fps;
    static GameScreen instance;
    private static byte[] readBuffer;
    private static byte[] writeBuffer;
    private static int bufferLength;
    private static Hashtable keyMap;
    private static Hashtable directionKeyMap;
    private static Random random;
    private static int[] rowBuffer;
    private static int[] columnBuffer;
    static boolean confirmOpen;
    private static int pendingState;
    private static long pauseTime;
    private static boolean hasFocus;
    private static boolean firstFrame;
    private static int soundChannel;
    private static int soundVolume;
    private static boolean soundPlaying;
    private static boolean musicPlaying;
    private static long soundStartTime;
    private static long musicStartTime;
    private static boolean soundLoaded;
    private static boolean musicLoaded;
    private static long vibrateStart;
    private static long vibrateDuration;
    private static boolean vibrating;
    private static int resourceIndex;
    private static int[] resourceSizes;
    private static BackBuffer offscreenBuffer;
    static boolean interrupted;
    static int screenWidth;
    static int screenHeight;
    private static InputStream packStream;
    private static boolean packOpen;
    private static String packName;
    private static int packEntryCount;
    private static int packPosition;
    private static int[] packOffsets;
    private static String currentPackName;
    private static InputStream resourceStream;
    private static int resourceLength;
    private static byte[] resourceData;
    private static int resourceOffset;
    private static int resourceId;
    private static short resourceFlags;
    static int loadingProgress;
    private static boolean loadingActive;
    private static byte[][] packData;
    private static long loadStartTime;
    private static boolean recordOpen;
    private static int recordCount;
    private static long[][] timings;
    private static String[] timingLabels;
    private static int timingIndex;
    private static int timingCount;
    private static SpriteSheet buttonSprite;
    static int clipX;
    static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipWidth;
    private static int savedClipHeight;
    public static boolean inBackground;
    static Effects effects;
    static Actor playerActor;
    static Actor cameraActor;
    static Actor targetActor;
    static Actor bossActor;
    static Actor cursorActor;
    static Actor heldActor;
    static Actor triggerActor;
    static Actor lastActor;
    public static SpeechBubble speechBubble;
    public static ClipTarget screenPainter = null;
    private static ClipTarget baseGraphics = null;
    private static ClipTarget tempCanvas = null;
    private static int width2 = Constants.screenWidth;
    private static int height2 = Constants.screenHeight;
    private static int hudHeight = 76;
    private static int lastLayer = -1;
    private static BackBuffer global_pb = null;
    private static ClipTarget clipTarget = null;
    private static boolean hudVisible = true;
    private static int rowHeight = 24;
    private static int sampleAngleScale;
    private static int angleA;
    private static int angleB;
    private static int angleC;
    private static int angleD;
    private static int spawnY;
    static int[][] pointPairs;
    private static int drawOffset;
    private static boolean fakeExit;
    private static boolean soundSupported;
    static final boolean DEBUG_OVERLAY;
    private static boolean debugOverlay2;
    private static int highlightIndex;
    private static int[][] highlightRects;
    private static BackBuffer savedBuffer;
    private static ClipTarget savedTarget;
    private static int savedOffsetX;
    private static int savedOffsetY;
    private static boolean traceEnabled;
    private static byte[][] menuSounds;
    private static byte[][] uiSounds;
    private static byte[][] gameSounds;
    private static byte[][] extraSounds;
    private static byte[] loopedSounds;
    private static byte[] jingleSounds;
    private static byte[] voiceSounds;
    public static int languageIndex;
    static int[] buttonX;
    static int[] buttonY;
    private static int[] buttonState;
    public static boolean firstRun;
    public static int menuSelection;
    public static int[] menuStack;
    public static int pendingMenu;
    public static int previousMenu;
    public static boolean menuLocked;
    public static boolean menuAnimating;
    public static boolean menuVisible;
    private static int menuPage;
    private static int menuScroll;
    public static String[] menuLabels;
    private static String[] menuHints;
    private static int menuTouchIndex;
    private static int menuPressedIndex;
    private static boolean menuDragging;
    private static int[] menuItemY;
    private static int[] slotValues;
    private static int savedMenuIndex;
    private static boolean hasSoundRecord;
    private static boolean soundMenuOpen;
    private static int[] mainMenuItems;
    private static int[] mainMenuItemsExtended;
    private static int[] pauseMenuItems;
    private static int[] optionsMenuItems;
    private static int[] confirmMenuItems;
    private static int[] gameMenuItems;
    private static int[] gameMenuItemsAlt;
    private static int[] quitMenuItems;
    private static int[] levelMenuItems;
    private static int loadingFrame;
    private static boolean loadingShown;
    private static int loadingX;
    private static int loadingY;
    private static int frameRate;
    private static int frameSkip;
    public static int progress;
    public static int progressMax;
    public static boolean progressVisible;
    public static int speedLevel;
    private static int speedTimer;
    private static int idleTimer;
    public static boolean idle;
    private static byte[] settingsBuffer;
    private static byte[] settingsData;
    private static int[][] cellGrid;
    private static int[][] lineEnds;
    private static int textColor;
    public static int backgroundColor;
    private static int[] poolSizes;
    private static int[] palette;
    private static boolean paletteLoaded;
    private static int[] unlockMasks;
    private static int[] debugOptionMasks;
    private static String[] optionNames;
    private static boolean fastMove;
    private static boolean showRects;
    private static boolean showPhysics;
    public static boolean showWays;
    private static boolean goldenMode;
    public static boolean showFps;
    public static boolean showTimeDetail;
    private static boolean unlockAllLevels;
    private static boolean forceLevelComplete;
    private static String debugText;
    private static int debugX;
    private static int debugY;
    private static boolean timerRunning;
    private static int timerMode;
    private static long timerStart;
    private static long timerElapsed;
    private static boolean timerPaused;
    public static int savedProgress;
    public static int savedDifficulty;
    static final int[] layerTypes;
    static final int[] layerVisible;
    private static String[] labelTable;
    private static String overlayTitle;
    private static int overlayMode;
    public static int[] viewport;
    private static int[] savedViewport;
    public static int[] clipRect;
    private static int viewOffsetX;
    private static int viewOffsetY;
    private static int viewMinX;
    private static int viewMinY;
    private static int viewMaxX;
    private static int viewMaxY;
    private static int viewMargin;
    static int scrollTargetX;
    static int scrollTargetY;
    public static int actorIndex;
    public static Actor[] activeActors;
    public static int activeCount;
    public static int visibleCount;
    private static int[] actorTypeCounts;
    private static int[][] typeAnimations;
    private static int allActorCount;
    private static Actor[] allActors;
    public static int enemyCount;
    public static Actor[] enemies;
    private static boolean objectsSorted;
    public static boolean objectsChanged;
    private static int[] effectFrameCounts;
    private static boolean shaking;
    private static boolean flashing;
    private static int flashTimer;
    public static int flashColor;
    private static boolean fading;
    private static int fadeStep;
    private static int fadeIn;
    private static int fadeOut;
    private static int[] ditherPattern;
    private static byte[] ditherBuffer;
    private static boolean autoScroll;
    private static boolean scrollEnabled;
    private static int scrollSpeed;
    private static int scrollPosition;
    private static int scrollRemainder;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleLife;
    private static byte[] particleType;
    private static boolean particlesActive;
    private static boolean particlesPaused;
    public static final int BASE_TYPE_COUNT;
    private static int waveIndex;
    private static int waveTimer;
    private static int waveCount;
    private static int waveTotal;
    private static boolean waveActive;
    private static int waveDelay;
    private static boolean waveDone;
    private static int[] spawnList;
    private static int[] spawnQueue;
    static int[] spawnData;
    static int spawnIndex;
    static int spawnCount;
    static int spawnTime;
    private static int spawnDelay;
    private static int savedLevel;
    private static String levelName;
    private static int[] starCounts;
    private static boolean levelStarted;
    private static int levelTime;
    private static int[] spreadAngles;
    private static int soundToPlay;
    private static boolean soundQueued;
    private static int musicToPlay;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static int currentMusic;
    private static boolean musicLooping;
    private static int lastSound;
    private static int[] soundPriorities;
    static short[][][] animationFrames;
    private static short[][][] animationModules;
    private static short[][] animationTimes;
    static int[][] animationOffsets;
    private static short[][] animationFlags;
    private static SpriteSheet[] animationSprites;
    private static int animationIndex;
    static int animationFrame;
    private static int animationTime;
    private static boolean animationLooping;
    private long lastFrameTime;

    static {
        gaugeLength = 256;
        sampleAngleScale = 256;
        // Quarter, half, three-quarter and full turns are converted once to table indices so later
        // angle code can compare against them without recomputing.
        angleA = angleToIndex(90);
        angleB = angleToIndex(180);
        angleC = angleToIndex(270);
        angleD = angleToIndex(360);
        spawnY = 804;
        // The result of each divide call is discarded, so these two lines change no field here.
        divideRatio(180 << 8, spawnY);
        divideRatio(256, 360);
        int[] dims = {2, 2};
        // Builds a 2 by 2 int array by reflection; this is the same as new int[2][2].
        anchorPoints = pointPairs = (int[][]) Array.newInstance(int.class, dims);
        drawOffset = 0;
        // The flag is set only when a system property with this name exists; on a normal device
        // the property is absent and the flag stays false.
        fakeExit = System.getProperty("EMU://EndNamedEvent") != null;
        soundSupported = true;
        DEBUG_OVERLAY = true;
        debugOverlay2 = false;
        highlightIndex = 0;
        highlightRects = null;
        savedBuffer = null;
        savedTarget = null;
        savedOffsetX = 0;
        savedOffsetY = 0;
        traceEnabled = false;
        // Each inner pair is two bytes per sound entry; the number of pairs in these tables, not
        // their contents, sets the sound player count in the constructor.
        animFrames = new byte[][]{{2, 3}};
        fontPool = new byte[][]{{1, 30}, {2, 30}};
        animTables = new byte[][]{{0, 60}, {14, 5}, {17, 30}, {21, 10}, {12, 50}, {15, 50}};
        auxTilePool = new byte[0][];
        boolSpritesE = new byte[0];
        boolSpritesF = new byte[]{2, 5};
        boolSpritesG = new byte[]{0, 23};
        languageIndex = -1;
        // The language code list is local and not stored in any field, so it has no effect after
        // this block.
        String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
        buttonX = new int[4];
        buttonY = new int[4];
        buttonState = new int[4];
        firstRun = true;
        menuSelection = 0;
        stats = new int[5];
        counters = GameScreen.stats;
        statCounts = GameScreen.stats;
        pendingMenu = -1;
        previousMenu = -1;
        menuLocked = false;
        menuAnimating = false;
        menuVisible = true;
        menuPage = 1;
        menuScroll = 0;
        menuLabels = null;
        menuHints = null;
        menuTouchIndex = -1;
        menuPressedIndex = -1;
        menuDragging = false;
        itemFlags = menuItemY = new int[11];
        // One slot value per default slot; the array length follows Constants.slotCount.
        savedSelections = slotValues = offsetsA = new int[Constants.slotCount];
        savedMenuIndex = -1;
        hasSoundRecord = false;
        soundMenuOpen = false;
        // The extended main menu is the same six entries plus one more at the end, so the two
        // lists must be edited together.
        mainMenuItems = new int[]{65, 63, 44, 64, 50, 51};
        onlineMenuItems = new int[]{65, 63, 44, 64, 50, 51, 104};
        pauseMenuItems = new int[]{66, 67, 50, 51, 43, 55};
        int[] unusedMenuItems = {12, 13};
        difficultyMenuItems = new int[]{37, 38, 39};
        dialogTextIds = new int[]{6, 7};
        // The two game menus differ only in their last entry.
        wideOptionsMenuItems = new int[]{10, 57, 36, 56, 53, 108};
        optionsMenuItems = new int[]{10, 57, 36, 56, 53, 51};
        pauseOptionsMenuItems = new int[]{10, 57};
        levelMenuItems = new int[]{25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
        levelIds = levelMenuItems;
        optionList = levelMenuItems;
        sectionFrames = levelMenuItems;
        loadingFrame = 0;
        loadingShown = false;
        loadingX = 0;
        loadingY = 0;
        frameRate = 60;
        frameSkip = 0;
        progress = 0;
        progressMax = 100;
        progressVisible = false;
        speedLevel = 1;
        speedTimer = 0;
        // These timeouts, and the local arrays limits and unusedMenuItems, are not stored, so
        // editing them changes nothing.
        int[] timeouts = {30, 10, 4};
        idleTimer = 0;
        idle = false;
        settingsBuffer = null;
        settingsData = null;
        int[] gridDims = {11, 6};
        animKeyframes = (int[][]) Array.newInstance(int.class, gridDims);
        transitionItems = GameScreen.animKeyframes;
        slideOffsets = GameScreen.animKeyframes;
        int[] lineDims = {2, 2};
        intersectionPoints = intersectPoints = (int[][]) Array.newInstance(int.class, lineDims);
        // 16777215 is 0xFFFFFF, plain white in RGB, used as the default text color.
        textColor = 16777215;
        backgroundColor = 0;
        int[] limits = {4, 256, 128, 256, 8, 8};
        poolSizes = new int[]{64, 4, 16, 16, 4};
        // Colors are 0xRRGGBB values; for example 16711680 is 0xFF0000 (red) and 255 is 0x0000FF
        // (blue).
        debugColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255, 255,
                255, 255, 255, 3394611, 3394611, 255, 65535};
        paletteLoaded = false;
        secretSequence = cheatCodes = new int[]{2, 8, 128, 512};
        cheatMasks = new int[]{262144, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        optionNames = new String[]{"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "Show Fps", "Show Time Detail",
                "unlock level", "Level Complete", "Level Failed"};
        fastMove = false;
        showRects = false;
        showPhysics = false;
        showWays = false;
        goldenMode = false;
        showFps = false;
        showTimeDetail = false;
        unlockAllLevels = false;
        forceLevelComplete = false;
        debugText = null;
        debugX = 0;
        debugY = 0;
        timerRunning = false;
        timerMode = Constants.timerMode;
        timerStart = 0L;
        timerElapsed = 0L;
        timerPaused = false;
        savedProgress = 0;
        savedDifficulty = 0;
        // layerFlags, layerTypes and layerVisible are parallel arrays of ten entries each, so an
        // entry at one index describes the same layer in all three.
        levelFlags = new int[]{528896, 528896, 1577216, 2626048, 1072, 6208, 1577216, 4195376, 6208, 8394816};
        layerTypes = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
        layerVisible = new int[]{0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
        // Strings are kept in pairs, giving ten pairs for the ten layers above.
        stringTable = new String[]{"/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6", "/16",
                "/8", "/17", "/9", "/18", "/9", "/LAYER"};
        overlayTitle = null;
        overlayMode = 1;
        blockedIds = new int[4];
        hazardIds = new int[4];
        clipRect = new int[4];
        boundFlags = new int[4];
        viewOffsetX = 0;
        viewOffsetY = 0;
        viewMinX = 0;
        viewMinY = 0;
        viewMaxX = 0;
        viewMaxY = 0;
        viewMargin = 0;
        scrollTargetX = 0;
        scrollTargetY = 0;
        actorIndex = 0;
        // Fixed capacities: 50 active actors, 1500 actors overall, 200 enemies and 400 objects.
        // Adding past these sizes would overflow the arrays.
        actorList = effectActors = activeActors = new Actor[50];
        actorsDirty = false;
        activeCount = 0;
        visibleCount = 0;
        collisionFlags = actorTypeCounts = new int[39];
        // typeSpriteIds and typeLookup map type indices to other indices; -1 marks a type with no
        // mapping, and callers must check for it before indexing.
        typeMapA = new int[]{0, 13, -1, -1, -1, 22, 1, 2, 26, 4, -1, 23, -1, -1, -1, 6, -1, -1, -1, -1, 26, -1, 17, -1, -1, 4,
                14, 16, 30, -1, 12, 15, 4, -1, 1, -1, 19, 27, 26, 26, 25};
        // Each row has three entries; the third runs 0 to 8 in order, one per row.
        spriteMap = new int[][]{{12, 0, 0}, {12, 1, 1}, {12, 2, 2}, {15, 0, 3}, {15, 1, 4}, {32, 0, 5}, {32, 1, 6}, {0, 0, 7},
                {16, 0, 8}};
        // indexOfId finds a type 4 kind in the same map, e.g. kind 3 at index 3.
        idTable = typeMapB = new int[]{4, -1, -1, 3, -1, -1, -1, 9, -1, -1, -1, -1, -1, -1, 26, 33, 11, 34, 35, 36, -1, 20, -1, 21, 18,
                8, 10, 32, 31, 38, 23, 28, 16, 19, -1, 27, 29, 1, -1, 22};
        typeMapC = new int[]{-1, -1, -1, -1, 29, -1, 26};
        typeMapD = new int[]{31, 32};
        allActorCount = 0;
        objects = allActors = new Actor[1500];
        enemyCount = 0;
        staticActors = enemies = new Actor[200];
        objectCount = 0;
        actors = new Actor[400];
        drawListC = new Actor[400];
        objectsSorted = false;
        objectsChanged = false;
        extraValues = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
        shaking = false;
        flashing = false;
        flashTimer = 0;
        flashColor = 0;
        fading = false;
        fadeStep = 0;
        fadeLevel = 0;
        fadeIn = Constants.fadeIn;
        fadeOut = Constants.fadeOut;
        // Each int packs one row of a dither mask as 32 bits, so the eight values cover an 8-row
        // pattern.
        effectPattern = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612};
        ditherBuffer = null;
        autoScroll = true;
        // scrollSpeed starts at the slowest of the three speeds; the values grow in steps of 195
        // (390, 585, 780).
        snowSpeeds = new int[]{390, 585, 780};
        scrollEnabled = true;
        scrollSpeed = GameScreen.snowSpeeds[0];
        scrollPosition = 0;
        scrollRemainder = 0;
        // All four particle arrays share the same length of 120 and are indexed together, so
        // changing one size means changing all four.
        flakeX = particleX = new int[120];
        flakeY = particleY = new int[120];
        flakeColor = particleLife = new int[120];
        flakeSize = particleType = new byte[120];
        particlesActive = false;
        particlesPaused = false;
        sparkColors = new int[]{-1027423550, -1229539658, -2021161081};
        BASE_TYPE_COUNT = 26;
        waveIndex = 0;
        waveTimer = 0;
        waveCount = 0;
        waveTotal = 0;
        waveActive = false;
        waveDelay = 0;
        waveDone = false;
        spawnList = null;
        spawnQueue = new int[1024];
        spawnData = null;
        spawnIndex = 0;
        spawnCount = 0;
        spawnTime = 0;
        spawnDelay = 0;
        savedLevel = 1;
        levelName = null;
        starCounts = new int[3];
        levelStarted = false;
        levelTime = 0;
        layerOffsets = new int[]{-30, 0, 30};
        soundToPlay = -1;
        soundQueued = false;
        musicToPlay = -1;
        isEffectsOn = false;
        cutsceneDone = false;
        currentMusic = -1;
        musicLooping = false;
        lastSound = -1;
        angleSteps = levelMusic = soundPriorities = bonusValues = new int[]{4, 4, 2, 5, 3, 6, 2, 3, 6, 7};
        animationFrames = null;
        animationModules = null;
        animationTimes = null;
        animationOffsets = null;
        animationFlags = null;
        animationSprites = null;
        // -1 here means no animation is loaded or playing yet.
        animationIndex = -1;
        animationFrame = -1;
        animationTime = -1;
        animationLooping = false;
        // Both punctuation arrays are local and unused after this block.
        char[] fullWidthPunctuation = {'\uff1a', '\uff0c', '\u3002', '\uff1b', '\uff1f', '\uff01', '\uff09', '\u3001', '\uff1f',
                '\u201d'};
        char[] asciiPunctuation = {':', ',', '.', ';', '?', '!', ')'};
    }

    /**
     * Statics are reset and this instance is published before the display, controller and key
     * tables are set up, so anything reading instance during construction sees the remaining
     * fields still at their defaults.
     */
    GameScreen(Object displayObject, Object controllerObject) {
        traceEnabled = false;
        if (traceEnabled) {}
        instance = this;
        selectedIndex = -1;
        inBackground = true;
        midlet = (GameHost) displayObject;
        focusOwner = (GameActivity) controllerObject;
        claimFocus();
        // Digit, star, hash and soft keys go into keyMap, while the negative direction and select
        // codes go into a separate directionKeyMap; both map a platform key code to a game key
        // index.
        directionKeyMap = new Hashtable<>();
        // key code -> game key index
        (keyMap = new Hashtable<>()).put(new Integer(48), new Integer(6));
        keyMap.put(new Integer(49), new Integer(7));
        keyMap.put(new Integer(50), new Integer(1));
        keyMap.put(new Integer(51), new Integer(9));
        keyMap.put(new Integer(52), new Integer(3));
        keyMap.put(new Integer(53), new Integer(5));
        keyMap.put(new Integer(54), new Integer(4));
        keyMap.put(new Integer(55), new Integer(13));
        keyMap.put(new Integer(56), new Integer(2));
        keyMap.put(new Integer(57), new Integer(15));
        keyMap.put(new Integer(35), new Integer(17));
        keyMap.put(new Integer(42), new Integer(16));
        // Negative codes are platform-specific soft and navigation keys, not characters.
        keyMap.put(new Integer(-6), new Integer(18));
        keyMap.put(new Integer(-7), new Integer(19));
        directionKeyMap.put(new Integer(-5), new Integer(5));
        directionKeyMap.put(new Integer(-1), new Integer(1));
        directionKeyMap.put(new Integer(-2), new Integer(2));
        directionKeyMap.put(new Integer(-3), new Integer(3));
        directionKeyMap.put(new Integer(-4), new Integer(4));
        // lastFrameTime starts equal to startTimeMs so the first frame's measured delta is the
        // construction-to-first-frame time rather than time since the epoch.
        startTimeMs = System.currentTimeMillis();
        lastFrameTime = startTimeMs;
        // The player count is the sum of all four sound tables: 1 + 6 + 2 + 0 = 9 with the tables
        // set in the static block. Changing any table changes this count.
        SpriteSheet.initCacheSlots(animFrames.length + animTables.length + fontPool.length + auxTilePool.length);
        stage = 1;
        menuIndex = -1;
        screenMode = -1;
        isLoadingAssets = false;
        // Starts ready with no menu and no screen mode selected; -1 marks both as unset.
        sceneChanging = true;
        stateFrames = 0;
        elapsedMs = 0;
        hudPanel = MenuTouchController.getInstance(this);
    }

    static final int max(int first, int second) {
        return Math.max(first, second);
    }

    /**
     * Writes the sound and music flags to the sound record.
     */
    private static void saveSoundSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("/RECORD_SOUND", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1);
            DataOutputStream output = new DataOutputStream(stream);
            // Sound is written before music; loadSoundSettings reads them back in that order.
            output.writeBoolean(isEffectsOn);
            output.writeBoolean(cutsceneDone);
            byte[] data = stream.toByteArray();
            // The first save adds the record, which becomes id 1; later saves overwrite id 1 in
            // place, so the store holds a single record.
            if (store.getNumRecords() == 0) {
                new StringBuffer().append("add new record id = ").append(store.addRecord(data, 0, data.length)).toString();
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // The message is built but not printed or stored, so a failed save leaves no trace and
            // the method still goes on to close the store.
            new StringBuffer().append("Error: ").append(e).toString();
        }
        // Closing sits outside the first try so it is attempted even after a write error; a null
        // store from a failed open throws here and is ignored.
        try {
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Clears the given bits in both the latched and the current key masks, so a consumed key press
     * does not fire again on the next check.
     */
    public static void clearFlags(int mask) {
        keysHeldBits &= ~mask;
        keyState &= ~mask;
    }

    /**
     * Drops every key state, so a press that skipped a script or changed the touch layout is not
     * read again.
     */
    static void clearKeyState() {
        keyState = 0;
        keysHeldBits = 0;
        keyPressedBits = 0;
        keyReleasedBits = 0;
        keyEdgeBits = 0;
    }

    // Values scripts and level triggers set for Actor: the push of a moving platform (moveOverride),
    // layers 202/203 hidden (hasError), a pending script resume, the last script event, the mount
    // last ridden and the trigger mode of kind 22.
    static int moveOverride;
    static boolean hasError;
    static boolean resumeAllowed = true;
    static boolean resumeRequested;
    static int scriptEventId;
    static int scriptEventValue;
    static Actor lastMount;
    static int effectId;
    static boolean triggerMode;

    static void setFlag(boolean mode) {
        triggerMode = mode;
    }

    // Offset added to the camera target while the hook pulls (see clampCamera).
    static void setCameraPos(int x) {
        offsetX = x;
    }

    // Sizes are given in this build's units (20-pixel tiles), so they stay.
    static int percentOf(int value) {
        return value;
    }

    static final int min(int first, int second) {
        return Math.min(first, second);
    }

    /**
     * Reads the sound and music flags and the saved settings record; falls back to defaults when missing.
     */
    private static void loadSoundSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("/RECORD_SOUND", true);
            new StringBuffer().append("rs.getNumRecords() =").append(store.getNumRecords()).toString();
            // An empty store means no settings were ever saved, so both sound and music default to
            // on and hasSoundRecord records that no choice exists yet.
            if (store.getNumRecords() <= 0) {
                hasSoundRecord = false;
                cutsceneDone = true;
                isEffectsOn = true;
            } else {
                hasSoundRecord = true;
                // Record ids start at 1, so the first and only record written by saveSoundSettings
                // is read back by id 1.
                byte[] data = store.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                // Read order must match the write order in saveSoundSettings: sound flag first,
                // then music flag.
                isEffectsOn = stream.readBoolean();
                cutsceneDone = stream.readBoolean();
                new StringBuffer().append("s_isSoundEnabled = ").append(isEffectsOn).toString();
                new StringBuffer().append("s_isMusicEnabled = ").append(cutsceneDone).toString();
            }
        } catch (Exception e) {
            new StringBuffer().append("Error: ").append(e).toString();
        }
        // Runs even after a failure in the try above; if openRecordStore itself threw, store is
        // still null and the resulting exception is swallowed here.
        try {
            store.closeRecordStore();
        } catch (Exception e) {}
        // Cleared first so a value left from an earlier call is never reused when the new read
        // fails.
        settingsData = null;
        try {
            // Any exception from loadRecord leaves settingsData null, which sends control to the
            // defaults branch below rather than propagating.
            saveBuffer = settingsData = readRecord("Ghost5");
        } catch (Exception e) {}
        // The saved settings are applied only when the record has at least ten bytes and its first
        // byte is 1; anything shorter, missing or with another first byte falls through to
        // resetSavedSettings, so a truncated record never yields partly read values.
        if (settingsData != null && settingsData.length >= 10 && settingsData[0] == 1) {
            // Byte layout as saveSettings writes it: 2 difficulty, 3 save present, 4 demo, 5
            // vibration, then two shorts at offsets 6 and 8 for the current and the highest level.
            // Adding a field means raising the length check from 10 to cover it.
            coins = currentLevel = readShort(settingsData, 6);
            unlockedLevels = readShort(settingsData, 8);
            isDemo = settingsData[4] == 1;
            difficulty = settingsData[2];
            hasSave = settingsData[3] == 1;
            dialogOpen = settingsData[5] == 1;
        } else {
            resetSaveBuffer();
        }
    }
	public static boolean drawActorExtras;
	private static Actor cachedActor;
	private static int pendingLevel;
	public static int screenId;
	private static int gameState;
	public static int score;
	private static int fadeDirection;
	private static long frameTick;
	private static short[] shortBuffer;
	private static boolean hasDetail;
	private static int animTimer;
	private static int detailMax;
	private static int detailMin;
	private static boolean needsRedraw;
	public static int scrollX;
	private static boolean overlayActive;
	private static boolean autoSave;
	private static boolean bootDone;
	private static Sprite bannerAnim;
	public static int selectedOption;
	private static Sprite hintAnim;
	private static boolean hintEnabled;
	private static int[] textInfo;
	private static int cueIndex;
	private static boolean introShown;
	private static boolean outroShown;
	private static int effectDuration;
	private static boolean transitionPending;
	public static ScriptRunner activeDialog;
	private static int eventType;
	private static Sprite popupAnim;
	private static int popupTimer;
	static int frameDelta;
	private static Hashtable resourceCache;
	static int lastX;
	static int lastY;
	private static boolean forceRedraw;
	private static int fillColor;
	private static short bottomBarHeight;
	private static Sprite alertAnim;
	public static boolean forceHighlight;
	static Actor hudActor;
	static Actor focusActor;
	public static ClipTarget graphics = null;
	private static int screenWidth2 = Constants.screenWidth;
	private static int screenHeight2 = Constants.screenHeight;
	private static BackBuffer offscreenImage = null;
	static final int gaugeLength;
	private static int effectFlags;
	private static int[][] valueTable;
	private static BackBuffer offscreenSprite;
	private static int transitionTimer;
	private static byte[][] animFrames;
	private static byte[][] frameData;
	private static byte[] moduleData;
	private static byte[] paletteData;
	public static int languageId;
	private static int[] healthBarRect;
	private static int loadIndex;
	private static boolean hasSave;
	private static int[] levelScores;
	private static int letterboxProgress;
	private static int letterboxMode;
	private static int flashAlpha;
	public static boolean soundOn;
	private static int hintCount;
	private static int fadeColor;
	public static int fadeLevel;
	private static int[] debugColors;
	private static boolean hideHud;
	public static boolean debugDraw;
	private static boolean showCollision;
	private static int moveSpeed;
	private static boolean revealAll;
	public static int currentLevel;
	private static final int[] levelFlags;
	private static String revealText;
	public static int actorCount;
	public static Actor[] actors;
	private static boolean shakeActive;
	private static boolean patternActive;
	public static int effectMask;
	private static int[] effectPattern;
	private static boolean weatherActive;
	private static int weatherTimer;
	private static int barHeight;
	private static int barSpeed;
	private static boolean eventActive;
	static short[][][] animTable;
	private static boolean vibrationOn;

	private static void runHelpState(int phase){
		if(phase == 0) {
			// The scene is rendered once into the offscreen buffer so that phase 2 can copy it
			// back as the background every frame.
			GameScreen.renderToOffscreen();
			GameScreen.setSoftKeyLabels(-5, -1, false);
			GameScreen.hasDetail = false;
			GameScreen.animTimer = 0;
			int lineStep = GameScreen.sprites[6].lineHeight() + GameScreen.sprites[6].lineAscent();
			short boxHeight = GameScreen.animTable[14][0][6];
			short boxWidth = GameScreen.animTable[14][0][5];
			GameScreen.currentText = GameScreen.getText(72);
			GameScreen.shortBuffer = GameScreen.sprites[6].computeWrap(GameScreen.currentText, boxWidth, boxHeight);
			// the text is taller than its box, so it can be scrolled
			if(GameScreen.shortBuffer[0] * lineStep - GameScreen.sprites[6].lineAscent() > boxHeight) {
				GameScreen.hasDetail = true;
				GameScreen.animTimer = 1;
				GameScreen.detailMax = GameScreen.animTable[14][0][3];
				// detailMin is the lowest text top that still shows the last line at the box
				// bottom. For a 60-pixel box at top 100 with 5 lines of step 20 and spacing 4, the
				// text is 96 tall and detailMin is 60 + 100 - 96 = 64.
				GameScreen.detailMin = boxHeight + GameScreen.detailMax - (lineStep * GameScreen.shortBuffer[0] - GameScreen.sprites[6].lineAscent());
				GameScreen.scrollX = GameScreen.detailMax;
				GameScreen.moveSpeed = Constants.scrollSpeed;
			}

			GameScreen.fadeDirection = 1;
			GameScreen.frameTick = 0L;
			GameScreen.needsRedraw = true;
		}

		if(phase == 1) {
			if(GameScreen.isKeyDown(65536)) {
				GameScreen.playSound(12, 1);
				// Leaves to the state held in returnState, where the overlay variant of this
				// screen always goes to state 11.
				GameScreen.changeScreen(GameScreen.returnState);
			}

			if(GameScreen.hasDetail) {
				// animTimer doubles as the scroll state: 1 at the top limit, 2 at the bottom
				// limit, 3 moving up, 4 moving down, 5 idle in between. Phase 2 uses it to choose
				// which arrow sprites to draw.
				if(GameScreen.animTimer != 2 && GameScreen.animTimer != 1) {
					GameScreen.animTimer = 5;
				}

				// Key mask 2304 scrolls the text up toward detailMin and 1028 scrolls it down
				// toward detailMax; each stops and clamps at its limit.
				if(GameScreen.isKeyHeld(2304)) {
					if(GameScreen.animTimer != 2) {
						GameScreen.scrollX -= GameScreen.moveSpeed;
						GameScreen.animTimer = 4;
						if(GameScreen.scrollX < GameScreen.detailMin) {
							GameScreen.scrollX = GameScreen.detailMin;
							GameScreen.animTimer = 2;
						}
					}
				}
				else if(GameScreen.isKeyHeld(1028) && GameScreen.animTimer != 1) {
					GameScreen.scrollX += GameScreen.moveSpeed;
					GameScreen.animTimer = 3;
					if(GameScreen.scrollX > GameScreen.detailMax) {
						GameScreen.scrollX = GameScreen.detailMax;
						GameScreen.animTimer = 1;
					}
				}
			}

			GameScreen.updateFade(true);
		}

		if(phase == 2 && (GameScreen.needsRedraw || GameScreen.forceRedraw)) {
			GameScreen.clearBuffer();
			short left = GameScreen.animTable[14][0][2];
			short boxTop = GameScreen.animTable[14][0][3];
			short width = GameScreen.animTable[14][0][5];
			short boxHeight = GameScreen.animTable[14][0][6];
			int top = boxTop - Constants.lineHeight;
			int height = boxHeight + (Constants.lineHeight << 1);
			// The ARGB value has alpha 0x60 with white, giving a light see-through panel behind
			// the text.
			GameScreen.setColorArgb(1627389951);
			GameScreen.fillRegion(GameScreen.graphics, left, top, width, height);
			GameScreen.setSlotState(14, 1, 0, 0);
			GameScreen.drawFrameFromBank(51, 14, 2, 0, 0, false);
			if(GameScreen.hasDetail) {
				int color = GameScreen.graphics.getColor();
				switch(GameScreen.animTimer) {
					case 1: {
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 8);
						break;
					}

					case 2: {
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 2);
						break;
					}

					case 3: 
					case 4: 
					case 5: {
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 2);
						GameScreen.hudPanel.drawSprite(GameScreen.graphics, 8);
						break;
					}

					default:
						break;
				}

				GameScreen.graphics.setColor(color);
				// The clip keeps scrolled text inside the box, and the full-screen clip must be
				// restored after drawing or later draws would be cut.
				GameScreen.setClip(left, top, width, height);
				GameScreen.sprites[6].drawWrapped(GameScreen.graphics, GameScreen.currentText, GameScreen.shortBuffer, ScreenConstants.textLeft, GameScreen.scrollX, 0, -1, 17);
				GameScreen.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
			}
			else{
				GameScreen.drawFrameFromBank(72, 14, 0, 0, 0, true);
			}
		}
	}

	static final int getTableValue(int row, int col)
	{
		return valueTable[row][col];
	}

	private void drawGame()
	{
		setClip(0, 0, screenWidth2, screenHeight2);
		profileStart("DrawMap");
		try {
			// Level flag 4096 splits the map into two layers, with the actor group drawn between
			// them. Flag 1024 skips layer 0, and flags 1024 or 512 also move the second actor
			// group to mode 1.
			if (hasFlag(4096)) {
				Sprite.setRenderMode(null, 0);
			} else if (!hasFlag(1024)) {
				Sprite.setRenderMode(graphics, 0);
			}
			Actor.sortPending();
			if (!hasFlag(1024) && !hasFlag(512)) {
				Actor.paintDepthRange(-100, -60, 0);
			}
			if (hasFlag(4096)) {
				Sprite.setRenderMode(graphics, 1);
			}
			if (!hasFlag(1024) && !hasFlag(512)) {
				Actor.paintDepthRange(-60, 150, 0);
			} else {
				Actor.paintDepthRange(-60, 150, 1);
			}
			Actor.resetSavedBox();
		} catch (Exception ex) {
			// a failed map draw does not stop the rest of the frame
		}
		profileEnd("DrawMap");
		profileStart("ActorLists_DrawAll");
		drawActorExtras = false;
		for (int index = 0; index < actorCount2; index++) {
			// Actors with draw flag 0x80 are skipped completely, including their debug drawing.
			if ((actors[index].flags & 0x80) == 0) {
				// On level 3, type-0 actors lose their draw flags unless revealAll is set.
				if (currentLevel == 3 && actors[index].type == 0 && !revealAll) {
					actors[index].flags = 0;
				}
				actors[index].render(graphics);
				if (debugDraw) {
					actors[index].updateBounds(4);
					int labelX = toScreenX(actors[index].bounds[0]);
					int labelY = toScreenY(actors[index].bounds[1]);
					graphics.setColor(-1);
					fillRect(labelX, labelY - 10, 20, 10);
					graphics.setColor(0);
					drawText(Integer.toString(actors[index].dataId), labelX, labelY, 36);
					if (actors[index].type == 2 && actors[index].params[0] == 2) {
						// view cone of the actor
						int posX = actors[index].posX;
						int posY = actors[index].posY;
						int backX = cosFixed(player.targetAngle2) * 7680 >> 8;
						int backY = sinFixed(player.targetAngle2) * 7680 >> 8;
						int range = (Config.viewDistance << 8) + 7680 >> 8;
						int angle = player.targetAngle2;
						// The two edges sit half of Constants.angleRange to either side of the
						// aim angle, so the cone spans the whole angleRange.
						int leftX = cosFixed(angle - Constants.angleRange / 2) * range + posX - backX;
						int leftY = sinFixed(angle - Constants.angleRange / 2) * range + posY - backY;
						int rightX = cosFixed(Constants.angleRange / 2 + angle) * range + posX - backX;
						int rightY = range * sinFixed(angle + Constants.angleRange / 2) + posY - backY;
						drawWorldLine(posX - backX, posY - backY, leftX, leftY, 16711680);
						drawWorldLine(posX - backX, posY - backY, rightX, rightY, 16711680);
					} else {
						drawBox(actors[index].bounds, 255);
					}
					if (actors[index] == player || actors[index] == player.target) {
						graphics.setColor(-1);
						int coordX = toScreenX(actors[index].bounds[0]);
						int coordY = toScreenY(actors[index].bounds[1]);
						fillRect(coordX, coordY, 30, 20);
						graphics.setColor(0);
						drawText(Integer.toString(actors[index].posX >> 8), coordX, coordY, 20);
						drawText(Integer.toString(actors[index].posY >> 8), coordX, coordY + 10, 20);
					}
					actors[index].updateBounds(1);
					drawBox(actors[index].attackBox, 65280);
					actors[index].updateBounds(0);
					drawBox(actors[index].hitBox, 16711680);
					graphics.setColor(16711680);
					drawRect(graphics, actors[index].screenX, actors[index].screenY, 1, 1);
				}
			}
		}
		// The pre-decrement means the popup shows for popupTimer minus one frames, and the timer
		// keeps counting down below zero afterwards.
		if (popupAnim != null && --popupTimer > 0) {
			int popupX = Constants.screenWidth - 40;
			int popupY = (Constants.screenHeight << 1) / 3;
			if (popupAnim.getAnimId() == 157) {
				popupX = Constants.screenWidth - 80;
				popupY = ScreenConstants.middleY;
			}
			if (popupAnim.getAnimId() == 125) {
				popupX -= Constants.iconWidth;
			}
			if (popupAnim.getAnimId() == 126) {}
			popupAnim.setPosition(popupX, popupY);
			popupAnim.tick(frameDelta);
			popupAnim.draw();
		}
		profileEnd("ActorLists_DrawAll");
		profileStart("Draw Other");
		if (showCollision) {
			int col = cameraX / Constants.tileWidth;
			int firstRow = cameraY / Constants.tileHeight;
			int lastCol = (cameraX + Constants.screenWidth) / Constants.tileWidth;
			int lastRow = (cameraY + Constants.screenHeight) / Constants.tileHeight;
			int cellX = Constants.tileWidth * col - cameraX;
			for (; col <= lastCol; col++) {
				int cellY = Constants.tileHeight * firstRow - cameraY;
				for (int row = firstRow; row <= lastRow; row++) {
					// Adding the camera back to the screen offsets gives the world tile being
					// drawn.
					int tile = tileAt((cameraX + cellX) / Constants.tileWidth, (cameraY + cellY) / Constants.tileHeight);
					if (tile > 0) {
						graphics.setColor(debugColors[tile]);
						drawRect(graphics, cellX, cellY, Constants.tileWidth, Constants.tileHeight);
						graphics.drawString("" + tile, Constants.tileTextPadding + cellX, Constants.tileTextPadding + cellY, 0);
					}
					cellY += Constants.tileHeight;
				}
				cellX += Constants.tileWidth;
			}
		}
		if (!hideHud && stage == 15) {
			if (shakeActive) {
				ClipTarget target = graphics;
				if ((effectFlags & 1) != 0) {
					applyShakeEffect(target, SpriteSheet.getTempBuffer(null));
				}
			}
			if (patternActive) {
				// When the pattern runs out, the effect is stopped and ended; otherwise each frame
				// masks its entry with effectMask.
				if (++effectFrame >= effectPattern.length) {
					stopEffect();
					endEffect();
				} else {
					ClipTarget target = graphics;
					int pattern = effectPattern[effectFrame] & effectMask;
					if ((effectFlags & 0x10) != 0) {
						applyPatternEffect(target, pattern, SpriteSheet.getTempBuffer(null));
					}
				}
			} else if (shakeActive && ++effectFrame >= effectDuration) {
				endEffect();
			}
			if (weatherActive || weatherTimer > 0) {
				if (hasFlag(131072)) {
					drawRain(graphics, -1);
				} else if (hasFlag(262144)) {
					drawStars(graphics);
				}
			}
			if (player.state == 1 && hintEnabled && hintCount != 0) {
				if (hintAnim == null) {
					(hintAnim = new Sprite(images[24], 0, 0)).setAnim(0, -1);
				}
				if (hintAnim != null) {
					if (hasFlag(1048576)) {
						hintAnim.flipFlags &= ~1;
						hintAnim.setPosition(0, 0);
					} else {
						hintAnim.flipFlags |= 1;
						hintAnim.setPosition(Constants.screenWidth, 0);
					}
					hintAnim.tick(frameDelta);
					hintAnim.draw();
				}
			}
			if (barHeight <= 0 && letterboxMode == 0 && dialogBox == null) {
				ClipTarget target = graphics;
				if (player.params[15] <= 0) {
					drawLeftGauge(0, 0);
					drawRightGauge(0, 0);
				} else {
					short leftX = animTable[2][4][2];
					short leftY = animTable[2][4][3];
					// The gauge point moves along the path given by the table points; stats[15] is
					// treated as 0 to 5 steps out of gaugeLength.
					computeBezierPoint(leftX, leftY, animTable[2][2][2], animTable[2][2][3], animTable[2][3][2], animTable[2][3][3], player.params[15] * gaugeLength / 5);
					drawLeftGauge(offsetX2 - leftX, offsetY2 - leftY);
					short rightX = animTable[2][6][2];
					short rightY = animTable[2][6][3];
					computeBezierPoint(rightX, rightY, animTable[2][0][2], animTable[2][0][3], animTable[2][1][2], animTable[2][1][3], player.params[15] * gaugeLength / 5);
					drawRightGauge(offsetX2 - rightX, offsetY2 - rightY);
				}
				setSlotState(0, 0, 0, 0);
				setSlotState(1, 1, 0, 0);
				// health bar clipped to the current health
				int[] rect = readRecordBounds(healthBarRect, 1, 0);
				// The bar width scales with health over max health, so 30 of 120 health clips a
				// 100-pixel bar to 25 pixels. A max health of zero would divide by zero here.
				rect[2] = rect[2] * player.params[2] / player.params[1];
				setClip(rect[0], rect[1], rect[2], rect[3]);
				// Below one third of max health the bar is drawn with the alternate part.
				if (player.params[2] < player.params[1] / 3) {
					setSlotState(1, 3, 0, 0);
				} else {
					setSlotState(1, 2, 0, 0);
				}
				setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
				setSlotState(0, 1, 0, 0);
				setSlotState(0, 2, 0, 0);
				drawFormatted(formatThousands("" + runningScore), 0, 3, 0, 0);
				if (hudActor != null && activeDialog == null) {
					hudActor.collideWith(target);
				}
			}
			if (drawActorExtras) {
				for (int index = 0; index < actorCount2; index++) {
					if (actors[index].effect != null) {
						actors[index].effect.draw();
					}
				}
			}
			if (flashTimer > 0) {
				// The flash alpha steps down by 10 from 60 and wraps back to 60, so the border
				// pulses for as long as flashTimer lasts.
				if ((flashAlpha -= 10) <= 0) {
					flashAlpha = 60;
				}
				// The percentage is scaled to 0 to 255 and shifted into the alpha byte over pure
				// red; 60 percent gives alpha 153.
				setColorArgb(0xff0000 | flashAlpha * 255 / 100 << 24);
				fillRegion(graphics, 5, 0, Constants.screenWidth - 10, 5);
				fillRegion(graphics, 5, Constants.screenHeight - 5, Constants.screenWidth - 10, 5);
				fillRegion(graphics, 0, 0, 5, Constants.screenHeight);
				fillRegion(graphics, Constants.screenWidth - 5, 0, 5, Constants.screenHeight);
				flashTimer--;
			}
			ClipTarget fadeTarget = graphics;
			if (fadeLevel > 0) {
				setColorArgb(fadeColor | fadeLevel << 24);
				fillRegion(fadeTarget, 0, 0, Constants.screenWidth, Constants.screenHeight);
			}
			// barSpeed can be negative, so the bars grow or shrink every frame; they are capped at
			// barMaxHeight and not drawn once they reach zero.
			if ((barHeight += barSpeed) > 0) {
				if (barHeight >= Constants.barMaxHeight) {
					barHeight = Constants.barMaxHeight;
				}
				graphics.setColor(0);
				fillRect(0, 0, Constants.screenWidth, barHeight);
				// Offsets are 24.8 fixed point: 7680 is 30 units shifted left by 8, so the cone
				// starts 30 units behind the actor along the aim angle and its reach is the view
				// distance plus those 30 units.
				fillRect(0, Constants.screenHeight - barHeight, Constants.screenWidth, barHeight);
			}
			ClipTarget bandTarget = graphics;
			if (letterboxMode != 0) {
				bandTarget.setColor(0);
				// letterboxProgress runs from 0 to 16, so at 16 each band covers half the screen
				// height.
				int bandHeight = ScreenConstants.middleY * letterboxProgress / 16;
				fillRect(bandTarget, 0, 0, Constants.screenWidth, bandHeight);
				fillRect(bandTarget, 0, Constants.screenHeight - bandHeight, Constants.screenWidth, bandHeight);
			}
			if (!bannerAnim.isDone()) {
				bannerAnim.tick(frameDelta);
				bannerAnim.draw();
			}
			if (dialogBox != null) {
				dialogBox.draw();
			}
		}
		drawEffects();
		ClipTarget textTarget = graphics;
		if (revealText != null) {
			// letters appear one by one, then the text fades out
			textInfo[2]++;
			String shown;
			if (textInfo[2] < textInfo[1]) {
				// The letter after the revealed part is a random capital from A to Z, which gives
				// the typing look.
				shown = revealText.substring(0, textInfo[2]) + (char) (randomRange(0, 25) + 65);
			} else {
				shown = revealText;
				textInfo[4] -= 3;
				// The text is cleared one step before the alpha would reach zero, so it is never
				// drawn fully transparent.
				if (textInfo[4] - 3 <= 0) {
					revealText = null;
				}
				sprites[6].modifyPaletteAlpha(0, textInfo[4] * 255 / 100);
			}
			sprites[6].setPalette(0);
			sprites[6].drawText(textTarget, shown, 20, Constants.titleY, 20);
			// The alpha is reset because sprites[6] is shared with other text.
			sprites[6].modifyPaletteAlpha(0, 255);
		}
		hudPanel.drawSprite(graphics, 12);
		if (stage != 11 && (letterboxMode == 0 || (letterboxMode == 1 && letterboxProgress <= 0))) {
			ClipTarget target = graphics;
			// The slot is the player's action base plus 17.
			int actionSlot = player.currentType() + 18 - 1;
			int icon = player.overrideOr(actionSlot);
			if (player.overrideAnim == 31) {
				player.overrideAnim = -1;
			}
			if (isCutscene()) {
				icon = 32;
			}
			if (eventActive && eventType == 2) {
				icon = 30;
			}
			int mode = hudPanel.getSubState();
			if (mode == 4 || mode == 6 || mode == 3) {
				if (!player.isAnimDelayed() && (icon >= 18 || player.abilityType != 0)) {
					images[37].drawModule(target, 13, Constants.screenWidth, Constants.screenHeight, 0);
				}
				if (icon >= 18) {
					if (!player.isYielding()) {
						if (!player.isAnimDelayed()) {
							hudPanel.drawSprite(target, 5);
							if (icon == 31 || icon == 30 || icon == 29 || icon == 28 || forceHighlight) {
								alertAnim.setAnim(0, -1);
								alertAnim.draw();
							}
							images[37].drawModule(target, icon, Constants.centerX, Constants.centerY, 0);
						}
						if (icon < 24 && !hasFlag(2097152) && !hasFlag(4194304) && !player.isAnimDelayed()) {
							images[37].drawModule(target, player.currentCount() + 0, Constants.centerX, Constants.centerY, 0);
						}
					} else {
						images[37].drawModule(target, 24, Constants.centerX, Constants.centerY, 0);
					}
				}
				if (player.abilityType != 0 && !player.isHitting2() && (player.target == null || player.target.type == 38 || player.hoverTarget != null)) {
					hudPanel.drawSprite(target, 0);
				}
			}
			if (MenuTouchController.touchActive) {
				images[37].drawModule(target, 35, 60, MenuTouchController.screenOffset, 0);
				int selection = MenuTouchController.getHeldDirection();
				if (selection != -1) {
					SpriteSheet icons = images[37];
					selection += 37;
					// The selection is offset by 37 and then 49, so selection s draws frame s -
					// 12.
					icons.drawModule(target, selection - 49, 60, MenuTouchController.screenOffset, 0);
				} else {
					images[37].drawModule(target, 36, 60, MenuTouchController.screenOffset, 0);
				}
			}
			if (player.isLowHealth() && !isCutscene() && !player.isSpecial() && !player.isAnimDelayed()) {
				hudPanel.drawSprite(target, 11);
			}
			if (player.state == 73) {
				hudPanel.drawSprite(graphics, 4);
				hudPanel.drawSprite(graphics, 6);
			}
		}
		if (activeDialog != null) {
			activeDialog.draw(graphics);
		}
		// The state change is deferred until the transition finishes, and it re-enters the current
		// gameState.
		if (transitionPending && isBusy()) {
			transitionTimer = 0;
			changeScreen(stage);
		}
		profileEnd("Draw Other");
	}

	private static void runPromoState(int i)
	{
		if(i == 0)
		{
			// Entering this state clears key input so that a key still held does not act on the
			// promo screen.
			SoundController.releaseChannel(0);
			if(!bannerMode && PromoScreen.isAvailable())
				PromoScreen.open(getText(14), languageId);
			else
			if(bannerMode && PromoScreen.isOpen())
				PromoScreen.close();
		}
		if(i == 1 && PromoScreen.isAvailable())
		{
			// Keys map to PromoScreen codes in priority order, and only the first matching key is
			// passed on. A handled key sends the game to state 6.
			if(PromoScreen.handleKey(isKeyDown(1028) ? 21 : isKeyDown(2304) ? 32 : isKeyDown(4112) ? 23 : isKeyDown(8256) ? 24 : isKeyDown(65536) ? 26 : isKeyDown(49184) || isKeyDown(16416) ? 25 : 0))
				changeScreen(6);
		}
		if(i == 2 && PromoScreen.isAvailable())
			PromoScreen.paint(graphics);
		if(i == 5)
			PromoScreen.setPaused(true);
		if(i == 4)
			PromoScreen.setPaused(false);
	}
	
	private static void renderToOffscreen()
	{
		// The graphics target is swapped so that drawFrame draws into the offscreen buffer, then
		// restored for normal drawing.
		ClipTarget s = graphics;
		graphics = offscreenGraphics;
		drawFrame(19);
		graphics = s;
	}

	private static void runIngameHelpState(int phase)
	{
		if (phase == 0) {
			setSoftKeyLabels(-5, -1, false);
			hasDetail = false;
			animTimer = 0;
			int lineStep = sprites[6].lineHeight() + sprites[6].lineAscent();
			short boxHeight = animTable[14][0][6];
			short boxWidth = animTable[14][0][5];
			currentText = getText(72);
			shortBuffer = sprites[6].computeWrap(currentText, boxWidth, boxHeight);
			// the text is taller than its box, so it can be scrolled
			if (shortBuffer[0] * lineStep - sprites[6].lineAscent() > boxHeight) {
				hasDetail = true;
				animTimer = 1;
				detailMax = animTable[14][0][3];
				detailMin = boxHeight + detailMax - (lineStep * shortBuffer[0] - sprites[6].lineAscent());
				scrollX = detailMax;
				moveSpeed = Constants.scrollSpeed;
			}
			fadeDirection = 1;
			frameTick = 0L;
			needsRedraw = true;
		}
		if (phase == 1) {
			if (isKeyDown(65536)) {
				playSound(12, 1);
				changeScreen(11);
			}
			if (hasDetail) {
				if (animTimer != 2 && animTimer != 1) {
					animTimer = 5;
				}
				if (isKeyHeld(2304)) {
					if (animTimer != 2) {
						scrollX -= moveSpeed;
						animTimer = 4;
						if (scrollX < detailMin) {
							scrollX = detailMin;
							animTimer = 2;
						}
					}
				} else if (isKeyHeld(1028) && animTimer != 1) {
					scrollX += moveSpeed;
					animTimer = 3;
					if (scrollX > detailMax) {
						scrollX = detailMax;
						animTimer = 1;
					}
				}
			}
			updateFade(true);
		}
		if (phase == 2 && (needsRedraw || forceRedraw)) {
			graphics.drawImage(offscreenSprite, 0, 0, 0);
			short left = animTable[14][0][2];
			short boxTop = animTable[14][0][3];
			short width = animTable[14][0][5];
			short boxHeight = animTable[14][0][6];
			int top = boxTop - Constants.lineHeight;
			int height = boxHeight + (Constants.lineHeight << 1);
			// darken the whole screen behind the panel
			setColorArgb(Integer.MIN_VALUE);
			fillRegion(graphics, 0, 0, Constants.screenWidth, Constants.screenHeight);
			setColorArgb(1627389951);
			fillRegion(graphics, left, top, width, height);
			setSlotState(14, 1, 0, 0);
			drawFrameFromBank(51, 14, 2, 0, 0, false);
			if (hasDetail) {
				int color = graphics.getColor();
				switch (animTimer) {
					case 1:
						hudPanel.drawSprite(graphics, 8);
						break;
					case 2:
						hudPanel.drawSprite(graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						hudPanel.drawSprite(graphics, 2);
						hudPanel.drawSprite(graphics, 8);
						break;
					default:
						break;
				}
				graphics.setColor(color);
				setClip(left, top, width, height);
				sprites[6].drawWrapped(graphics, currentText, shortBuffer, ScreenConstants.textLeft, scrollX, 0, -1, 17);
				setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
			} else {
				drawFrameFromBank(72, 14, 0, 0, 0, true);
			}
		}
	}

	private static void clearBuffer()
	{
		graphics.drawImage(offscreenSprite, 0, 0, 0);
	}

	public static boolean hasFlag(int i)
	{
		// levelFlags must have an entry for currentLevel.
		return (levelFlags[currentLevel] & i) != 0;
	}

	public static void showText(int i){
		// A negative id removes any text being shown.
		if(i < 0){
			revealText = null;
		}
		else{
			// The buffer is reused when it has at least 6 slots and replaced otherwise.
			if(textInfo == null || (textInfo != null && textInfo.length < 6)){
				textInfo = null;
				textInfo = new int[6];
			}

			textInfo[0] = i;
			textInfo[1] = getText(i).length();
			textInfo[2] = 0;
			textInfo[4] = 100;
			revealText = getText(i);
		}
	}
	private static int pendingScreen;
	private static int previousScreen;
	private static boolean screenChanged;
	private static boolean screenReady;
	private static int loadProgress;
	private static int loadTotal;
	public static int runningScore;
	public static int[] savedStates;
	private static int menuCursor;
	public static SpriteSheet[] sprites;
	public static SpriteSheet[] actorSprites;
	private static int secretState;
	private static int[] dialogTextIds;
	private static int pressedChoice;
	private static long elapsedTime;
	private static int menuOffset;
	private static int animMode;
	private static int transitionPhase;
	private static boolean animDone;
	private static boolean secondWaveStarted;
	private static int secretTimer;
	private static int secretIndex;
	private static int offsetY;
	// The view's scroll, which resetScroll zeroes; scrollX is the loading step counter.
	private static int viewScrollX;
	static int scrollY;
	private static byte[] mapData;
	public static SpriteSheet[] tileSprites;
	private static byte[] saveBuffer;
	public static int worldIndex;
	public static int stageIndex;
	public static boolean gameOver;
	public static int[] mapProperties;
	private static int fadeAmount;
	private static boolean pendingReset;
	private static int fadeStart;
	private static int fadeEnd;
	private static int fadeMidpoint;
	private static int fadeDuration;
	private static int[][] basePalettes;
	private static SpriteSheet paletteSprite;
	static int brightness;
	static int frameCount;
	private static int frameDelay;
	private static int resultStep;
	private static BackBuffer backgroundImage;
	private static int resultTimer;
	private static byte[] poolFlags;
	public static int lastKey;
	public static int[] stats;
	public static int savedIndex;
	public static int savedCount;
	// Each entry: offset x, offset y, speed x, speed y, acceleration x, acceleration y.
	private static int[][] transitionItems;
	private static int[] secretSequence;
	public static int coins;
	private static final int[] optionList;
	private static int cursorMode;
	private static int shakeTimer;
	private static int shakeOffsetX;
	private static int shakeOffsetY;
	private static int shakeStrength;
	static int cursorX;
	static int cursorY;
	public static int[] idTable;
	public static int activeActorCount;
	private static int[] extraValues;
	private static String keyName;
	static short[][][] tileData;
	private static short[][] dialogLines;
	static int dialogFont;

	/**
	 * Returns true once every item has settled. The result is latched in animDone, so later calls
	 * return true without moving anything until animDone is cleared.
	 */
	private boolean isMenuReady() {
		boolean done;
		if (animDone) {
			done = true;
		} else {
			int moving;
			switch (animMode) {
				// Each item slides in from a negative x offset. Speed gains acceleration first and
				// is then added to the offset.
				case 1:
					moving = 0;
					for (int item = 0; item < 11; item++) {
						int previousSpeed = transitionItems[item][2];
						if (transitionItems[item][0] < 0) {
							transitionItems[item][2] += transitionItems[item][4];
							transitionItems[item][0] += transitionItems[item][2];
							moving = 1;
						}
						// Snap to 0 when the item overshoots or had no speed. Also snap when
						// acceleration flipped the sign of its speed, so an item slowed past zero
						// speed stops instead of drifting back.
						if (transitionItems[item][0] > 0 || previousSpeed == 0 || previousSpeed > 0 && transitionItems[item][2] < 0
								|| previousSpeed < 0 && transitionItems[item][2] > 0) {
							transitionItems[item][0] = 0;
						}
					}
					break;
				// Items 0 and 1 move first, rising from a positive y offset. The other items start
				// falling from a negative y only after secondWaveStarted is set.
				case 2:
					moving = 0;
					for (int item = 0; item < 11; item++) {
						if (item != 0 && item != 1) {
							if (secondWaveStarted) {
								if (transitionItems[item][1] < 0) {
									transitionItems[item][3] += transitionItems[item][5];
									transitionItems[item][1] += transitionItems[item][3];
									moving = 1;
								}
								if (transitionItems[item][1] > 0) {
									transitionItems[item][1] = 0;
								}
							}
						} else {
							if (transitionItems[item][1] > 0) {
								transitionItems[item][3] += transitionItems[item][5];
								transitionItems[item][1] += transitionItems[item][3];
								moving = 1;
							}
							if (transitionItems[item][1] < 0) {
								transitionItems[item][1] = 0;
							}
							// Set while visiting item 0 or 1 once neither has moved this frame.
							// The later items start on the same call.
							if (moving == 0) {
								secondWaveStarted = true;
							}
						}
					}
					break;
				// Like case 2, but the second wave moves along x from the positive side.
				case 3:
					moving = 0;
					for (int item = 0; item < 11; item++) {
						if (item != 0 && item != 1) {
							if (secondWaveStarted) {
								if (transitionItems[item][0] > 0) {
									transitionItems[item][2] += transitionItems[item][4];
									transitionItems[item][0] += transitionItems[item][2];
									moving = 1;
								}
								if (transitionItems[item][0] < 0) {
									transitionItems[item][0] = 0;
								}
							}
						} else {
							if (transitionItems[item][1] > 0) {
								transitionItems[item][3] += transitionItems[item][5];
								transitionItems[item][1] += transitionItems[item][3];
								moving = 1;
							}
							// Items 0 and 1 overshooting past 0 also release the second wave.
							if (transitionItems[item][1] < 0) {
								secondWaveStarted = true;
								transitionItems[item][1] = 0;
							}
							if (moving == 0) {
								secondWaveStarted = true;
							}
						}
					}
					break;
				// Three phases, with animStep set to 0 by resetFlags2Block. In phase 0 item
				// 2 returns to x 0. In phase 1 items 0 and 1 slide in. In phase 2 item 2 moves
				// again.
				case 4:
					if (animStep == 2) {
						// Item 2 moves only while its offset and speed point opposite ways, so it
						// travels toward 0. It stops on the frame they share a sign.
						if (transitionItems[2][0] < 0 && transitionItems[2][2] > 0 || transitionItems[2][0] > 0 && transitionItems[2][2] < 0) {
							transitionItems[2][0] += transitionItems[2][2];
							transitionItems[2][1] += transitionItems[2][3];
							moving = 1;
						} else {
							moving = 0;
						}
						if (transitionItems[2][0] < 0 && transitionItems[2][2] < 0 || transitionItems[2][0] > 0 && transitionItems[2][2] > 0) {
							transitionItems[2][0] = 0;
							transitionItems[2][1] = 0;
						}
						break;
					}
					if (animStep == 1) {
						moving = 0;
						if (transitionItems[0][0] < 0) {
							transitionItems[0][2] += transitionItems[0][4];
							transitionItems[0][0] += transitionItems[0][2];
							moving = 1;
						}
						if (transitionItems[0][0] > 0) {
							transitionItems[0][0] = 0;
						}
						if (transitionItems[1][0] > 0) {
							transitionItems[1][2] += transitionItems[1][4];
							transitionItems[1][0] += transitionItems[1][2];
							moving = 1;
						}
						// Item 1 passing 0 ends phase 1.
						if (transitionItems[1][0] < 0) {
							transitionItems[1][0] = 0;
							animStep = 2;
						}
						break;
					}
					if (transitionItems[2][0] > 0) {
						transitionItems[2][0] += transitionItems[2][2];
						transitionItems[2][1] += transitionItems[2][3];
						moving = 1;
					} else {
						moving = 0;
					}
					if (transitionItems[2][0] < 0) {
						transitionItems[2][0] = 0;
					}
					// When item 2 reaches 0, its accelerations are set to the tile distance in 8.8
					// fixed point for the next phase. A 12 pixel difference becomes 12 << 8 =
					// 3072.
					if (transitionItems[2][0] == 0) {
						animStep = 1;
						short targetX = tileData[7][3][2];
						short targetY = tileData[7][3][3];
						short startX = tileData[7][2][2];
						short startY = tileData[7][2][3];
						transitionItems[2][0] = 0;
						transitionItems[2][1] = 0;
						transitionItems[2][4] = targetX - startX << 8;
						transitionItems[2][5] = targetY - startY << 8;
						moving = 1;
					}
					break;
				default:
					moving = 0;
					break;
			}
			if (moving == 0) {
				animDone = true;
			}
			done = animDone;
		}
		return done;
	}

	public static void setMode(int mode) {
		// Modes of 9 or above are ignored. Leaving mode 3, or setting it again, clears the cursor
		// position.
		if (mode < 9) {
			if (cameraMode == 3) {
				cursorX = 0;
				cursorY = 0;
			}
			cameraMode = mode;
		}
	}

	private static boolean isIconShown() {
		// Remainders 0 to 6 of 13, so the blink is on for 7 frames and off for 6.
		return frameCount % 13 <= 6;
	}

	public static void resetFadeColor() {
		fadeColor = 16777215;
		fadeAlpha = 0;
	}

	public static void setMapProperty16(int value) {
		mapProperties[16] = value;
	}

	public static void setMapProperty18(int value) {
		mapProperties[18] = value;
	}

	/**
	 * One wrong key restarts the sequence from its first entry. Completing it sets secretState to
	 * 2, shows text 102 and rewinds the index for next time.
	 */
	private static boolean pollInput() {
		secretTimer = 0;
		if (isKeyDown(secretSequence[secretIndex])) {
			if (++secretIndex == secretSequence.length) {
				secretIndex = 0;
				secretState = 2;
				showText(getText(102));
				return true;
			}
		} else {
			secretIndex = 0;
		}
		return false;
	}

	public static void resetScroll() {
		viewScrollX = 0;
		scrollY = 0;
		offsetX = 0;
		offsetY = 0;
		scrollSpeed = 0;
	}

	/**
	 * Only refreshes a shake already running. A stopped shake stays stopped.
	 */
	public static void restartShake(int unused) {
		if (shakeTimer > 0) {
			shakeTimer = 13;
		}
	}

	/**
	 * Linear search. Returns -1 when the id is absent, and the first match when it appears twice.
	 */
	public static int indexOfId(int id) {
		int index;
		for (index = 0; index < idTable.length; index++) {
			if (id == idTable[index]) {
				return index;
			}
		}
		index = -1;
		return index;
	}

	public static boolean hasFlagBit21() {
		return hasFlag(2097152);
	}

	static Actor findActiveActor(int id) {
		if (id >= 0) {
			for (int index = 0; index < activeActorCount; index++) {
				if (activeActors[index].dataId == id) {
					return activeActors[index];
				}
			}
			return null;
		}
		return null;
	}

	public static boolean hasFlagBit22() {
		return hasFlag(4194304);
	}

	// Binary search over the actor list, which is kept sorted by id.
	static Actor findActor(int id) {
		if (id >= 0) {
			int high = Math.min(objectCount - 1, id);
			int low = 0;
			while (low <= high) {
				int mid = (low + high) / 2;
				int midId = objects[mid].dataId;
				// A -1 entry is treated as larger than any id, which matches sortActors placing
				// removed actors last.
				if (midId != -1 && midId <= id) {
					if (midId < id) {
						low = mid + 1;
						continue;
					}
					return objects[mid];
				}
				high = mid - 1;
			}
			return null;
		}
		return null;
	}

	public static boolean hasFlagBit23() {
		return hasFlag(8388608);
	}

	// Moves removed actors (negative id) to the end, then sorts the rest by id.
	private static void resetSlots(int unused) {
		int moved = 0;
		// Each negative id is swapped with the last non-negative entry not yet used. The scan
		// limit shrinks by the number already moved.
		for (int index = 0; index < objectCount - moved; index++) {
			if (objects[index].dataId < 0) {
				for (int other = objectCount - 1 - moved; other > index; other--) {
					if (objects[other].dataId >= 0) {
						Actor swap = objects[index];
						objects[index] = objects[other];
						objects[other] = swap;
						moved++;
						break;
					}
				}
			}
		}
		// A quadratic exchange sort over the non-negative entries only, so the removed ones keep
		// their place at the end.
		for (int index = 0; index < objectCount; index++) {
			for (int other = index; other < objectCount; other++) {
				if (objects[index].dataId > objects[other].dataId && objects[index].dataId >= 0 && objects[other].dataId >= 0) {
					Actor swap = objects[index];
					objects[index] = objects[other];
					objects[other] = swap;
				}
			}
		}
	}

	public static boolean hasFlagBit11() {
		return hasFlag(2048);
	}

	private static int maxLevelCount() {
		return optionList.length;
	}

	/**
	 * Ids are expected to start at 100. Id 100 reads index 0, and anything below 100 is out of
	 * range.
	 */
	static int sizeOf(int id) {
		return extraValues[id - 100];
	}

	private static void releaseTiles() {
		clearObjects();
		resetGame(true);
		// Clears the shared item pool of 1000 slots along with its count.
		for (int index = 0; index < 1000; index++) {
			Actor.itemPool[index] = null;
			Actor.itemCount = 0;
		}
		if (actorSprites != null) {
			for (int index = 0; index < 39; index++) {
				if (actorSprites[index] != null) {
					actorSprites[index].releaseData();
					actorSprites[index] = null;
				}
			}
		}
		actorSprites = null;
		freeTileResources();
	}

	public static void drawFullScreenText(int textId) {
		drawTextInRect(textId, 0, 100, 0, 0, Constants.screenWidth, Constants.screenHeight);
	}

	private static void freeTileResources() {
		// Flags 256, 512 and 2048 unload caches 0 and 1. Flag 1024 alone also unloads caches 3 and
		// 4.
		if (!hasFlag(256) && !hasFlag(512) && !hasFlag(2048)) {
			if (hasFlag(1024)) {
				Sprite.unload(0);
				Sprite.unload(3);
				Sprite.unload(1);
				Sprite.unload(4);
			}
		} else {
			Sprite.unload(0);
			Sprite.unload(1);
		}
		mapData = null;
		mapProperties = null;
		if (tileSprites != null) {
			for (int index = 0; index < tileSprites.length; index++) {
				if (tileSprites[index] != null) {
					tileSprites[index] = null;
				}
				byte slot = indexOfTile(auxTilePool, (byte) index);
				if (slot != -1) {
					new StringBuffer().append("++++ free tile _poolID :").append(animFrames.length + slot + fontPool.length + animTables.length)
							.toString();
					// Tile pools are numbered after the three other pools. With pool lengths 4, 2
					// and 3, tile slot 1 frees pool 10.
					SpriteSheet.releaseCacheSlot(slot + animFrames.length + fontPool.length + animTables.length);
				}
			}
		}
		tileSprites = null;
		tileMap = null;
	}

	// Scales every colour channel of the palettes by the given percentage, keeping alpha.
	static void setBrightness(int percent) {
		// brightness records the percent; the palettes are always rebuilt from basePalettes, so
		// repeated calls do not compound.
		brightness = percent;
		for (int palette = 0; palette < basePalettes.length; palette++) {
			int[] source = basePalettes[palette];
			int[] target = paletteSprite.palettes[palette];
			for (int color = 0; color < source.length; color++) {
				// At 50 percent, 0x80FF8040 becomes 0x807F4020: alpha is kept and each channel is
				// halved with truncation.
				target[color] = (source[color] >>> 24 << 24) + ((source[color] >> 16 & 0xff) * percent / 100 << 16)
						+ ((source[color] >> 8 & 0xff) * percent / 100 << 8) + (source[color] & 0xff) * percent / 100;
			}
		}
	}

	private static void createSaveBuffer() {
		if (stateBuffer != null) {
			stateBuffer = null;
		}
		// 27032 bytes equals a 32 byte header plus 1500 actor records of 18 bytes. Every byte
		// starts as 0xFF.
		stateBuffer = new byte[27032];
		for (int index = 0; index < stateBuffer.length; index++) {
			stateBuffer[index] = -1;
		}
	}

	private static void renderScene(int textId) {
		drawFrame(5);
		drawFrameFromBank(textId, 5, 1, 0, 0, true);
		int[] textIds = dialogTextIds;
		int font = dialogFont;
		int choice = actionCode;
		for (int i = 0; i < 2; i++) {
			int option = (i + 0) % 2;
			int shape;
			int label;
			if (choice == option) {
				// While no choice is pressed, the selected option alternates between its normal
				// and highlighted shapes every blink interval. Once a choice is pressed, it stays
				// highlighted.
				shape = pressedChoice == -1 ? elapsedTime / Constants.blinkInterval % 2L != 0L ? option : option + 2 : option + 2;
				label = option + 10;
			} else {
				label = option + 8;
				shape = option;
			}
			applyFrame(dialogLines[shape], 0, 0);
			if (activeSlot != option) {
				drawShortFrame(textIds[option] & 0xfffffff, font, dialogLines[label], 0, 0);
			}
		}
	}

	public static void writeSaveData() {
		// Reuses the existing buffer when it has the right size. Actors that are skipped then keep
		// whatever bytes their record held before.
		if (stateBuffer == null || stateBuffer.length != 27032) {
			createSaveBuffer();
		}
		writeShort(stateBuffer, 0, (short) cameraX);
		writeShort(stateBuffer, 2, (short) cameraY);
		writeShort(stateBuffer, 4, (short) runningScore);
		writeInt(stateBuffer, 8, stats[0]);
		writeInt(stateBuffer, 16, stats[2]);
		writeInt(stateBuffer, 20, stats[3]);
		int length = player.slotData.length;
		// Keeps a separate copy of the player's slots, so later changes do not alter it.
		savedStates = new int[length];
		System.arraycopy(player.slotData, 0, savedStates, 0, length);
		savedIndex = player.currentType();
		savedCount = player.abilityType;
		writeShort(stateBuffer, 26, (short) savedIndex);
		writeShort(stateBuffer, 28, (short) savedCount);
		writeShort(stateBuffer, 30, (short) objectCount);
		// 18 bytes per actor, starting at offset 32.
		for (int index = 0; index < objectCount; index++) {
			// Actor 2 starts at 2 * 18 + 32 = 68. More than 1500 actors would run past the buffer.
			int offset = index * 18 + 32;
			// Removed actors and actors with flag 0x8000 are not written.
			if (objects[index] != null && objects[index].dataId != -1 && (objects[index].flags & 0x8000) == 0) {
				writeShort(stateBuffer, offset, (short) objects[index].dataId);
				// This changes the live actor too: a type 1 actor in action 10 is stored, and
				// left, in action 0.
				if (objects[index].type == 1 && objects[index].state == 10) {
					objects[index].state = 0;
				}
				// Positions are 8.8 fixed point and are stored as whole pixels. A posX of 0x1280
				// is saved as 18.
				int x = objects[index].posX >> 8;
				int y = objects[index].posY >> 8;
				writeShort(stateBuffer, offset + 2, (short) x);
				writeShort(stateBuffer, offset + 4, (short) y);
				writeShort(stateBuffer, offset + 6, (short) objects[index].getTileCol());
				writeShort(stateBuffer, offset + 8, (short) objects[index].state);
				writeInt(stateBuffer, offset + 10, objects[index].flags);
				writeShort(stateBuffer, offset + 14, (short) objects[index].animId);
				writeShort(stateBuffer, offset + 16, (short) objects[index].depth);
			}
		}
	}

	private void runMissionFailedState(int state) {
		if (state == 0) {
			backgroundImage = getStage();
			setSoftKeyLabels(-1, -1, false);
			inGameFlag = false;
			textIndex = 0;
			currentFrame = randomRange(0, 20);
			scheduleTarget(1);
		}

		if (state == 1) {
			tickPendingTarget(1);
			// Blur fade runs while pendingReset is set and no assets are loading. A missing pixel
			// or blur buffer ends it at once.
			if (pendingReset && !isBusy()) {
				if (SpriteSheet.tempIntBuffer == null) {
					loadMenuSprites();
				} else if (SpriteSheet.transformIntBuffer == null) {
					loadMenuSprites();
				} else {
					// The amount rises from fadeStart to fadeEnd and back, assuming fadeMidpoint
					// is half of fadeDuration. With 0, 100 and 20, step 5 gives 50, step 10 gives
					// 100 and step 15 gives 50.
					if (fadeStep < fadeMidpoint) {
						fadeAmount = fadeStart + (fadeEnd - fadeStart) * fadeStep / (fadeDuration / 2);
					} else {
						fadeAmount = fadeStart + (fadeEnd - fadeStart) * (fadeDuration - fadeStep) / (fadeDuration / 2);
					}
					if (++fadeStep >= fadeDuration) {
						loadMenuSprites();
					}
				}
			}

			if (!pendingReset) {
				setSoftKeyLabels(7, 6, false);
				if (isKeyDown(32768)) {
					SoundController.releaseChannel(0);
					playSound(12, 1);
					SoundController.releaseChannel(0);
					resetState(false);
					changeScreen(15);
				} else if (isKeyDown(65536)) {
					playSound(12, 1);
					phase = 2;
					nextState = 6;
					changeScreen(4);
				}
			}
		}

		if (state == 2) {
			ClipTarget target = graphics;
			if (pendingReset) {
				int width = Constants.screenWidth;
				// Strip height is how many full rows fit in the shared buffer. With a width of
				// 240, a 12000 entry buffer gives 50 rows, and a 320 row screen needs 6 strips
				// plus a 20 row remainder.
				int stripHeight = SpriteSheet.tempIntBuffer.length / width;
				if (stripHeight < 1) {
					loadMenuSprites();
				} else {
					// Blur the background strip by strip through the shared pixel buffers.
					int strips = Constants.screenHeight / stripHeight;
					for (int strip = 0; strip < strips; strip++) {
						int stripY = strip * stripHeight;
						copyPixelsFrom(backgroundImage, SpriteSheet.tempIntBuffer, 0, width, 0, stripY, width, stripHeight);
						// Tinted in two passes with the width and height swapped, moving between
						// the two buffers, so the result ends back in pixelBuffer.
						tintStrip(SpriteSheet.tempIntBuffer, SpriteSheet.transformIntBuffer, width, 0, stripHeight, fadeAmount);
						tintStrip(SpriteSheet.transformIntBuffer, SpriteSheet.tempIntBuffer, stripHeight, 0, width, fadeAmount);
						drawRGB(target, SpriteSheet.tempIntBuffer, 0, width, 0, stripY, width, stripHeight, true);
					}

					int coveredHeight = strips * stripHeight;
					int restHeight = Constants.screenHeight - coveredHeight;
					if (restHeight != 0) {
						copyPixelsFrom(backgroundImage, SpriteSheet.tempIntBuffer, 0, width, 0, coveredHeight, width, restHeight);
						tintStrip(SpriteSheet.tempIntBuffer, SpriteSheet.transformIntBuffer, width, 0, restHeight, fadeAmount);
						tintStrip(SpriteSheet.transformIntBuffer, SpriteSheet.tempIntBuffer, restHeight, 0, width, fadeAmount);
						drawRGB(target, SpriteSheet.tempIntBuffer, 0, width, 0, coveredHeight, width, restHeight, true);
					}
				}
			}

			if (!pendingReset) {
				graphics.drawImage(backgroundImage, 0, 0, 0);
				setColorArgb(-1610612736);
				fillRegion(graphics, 0, 0, Constants.screenWidth, Constants.screenHeight);
				currentText = getText(78);
				// Reveal the text one word at a time.
				if (++textIndex < currentText.length()) {
					// Advances to the next space, comma, period or hyphen, so the text grows one
					// word per frame.
					while (textIndex < currentText.length() && currentText.charAt(textIndex) != 32 && currentText.charAt(textIndex) != 44 && currentText.charAt(textIndex) != 46 && currentText.charAt(textIndex) != 45) {
						++textIndex;
					}

					currentText = currentText.substring(0, textIndex);
					shortBuffer = sprites[6].computeWrap(currentText, Constants.screenWidth - Constants.marginX - Constants.marginX, 0);
					sprites[6].drawWrapped(graphics, currentText, shortBuffer, Constants.marginX, Constants.topTextY, 0, 100, 20);
				} else {
					textIndex = currentText.length();
					shortBuffer = sprites[6].computeWrap(currentText, Constants.screenWidth - Constants.marginX - Constants.marginX, 0);
					sprites[6].drawWrapped(graphics, currentText, shortBuffer, ScreenConstants.centerX, Constants.topTextY, 0, 100, 17);
					currentText = getText(68);
					shortBuffer = sprites[6].computeWrap(currentText, Constants.screenWidth - Constants.marginX - Constants.marginX, 0);
					sprites[6].drawWrapped(graphics, currentText, shortBuffer, ScreenConstants.centerX, Constants.bottomTextY, 0, 100, 3);
				}
			}
		}

	}

	private static void runDebriefState(int state) {
		if (state == 0) {
			playSound(0, 1);
			releaseTiles();
			resultTimer = 0;
			resultStep = 0;
			if (gameOver) {
				setSoftKeyLabels(-1, -4, false);
			} else {
				setSoftKeyLabels(-5, -4, false);
			}

			randomRange(0, 20);
			textIndex = 0;
			// Converted once per entry into state 0, from milliseconds to whole seconds. Running
			// state 0 twice would divide again.
			stats[3] = stats[3] / 1000;

			score = runningScore;
			// Ten points per second under the limit of the level just played, the one before coins
			// (which the level end already moved on, or wrapped to 0 after the last level). With a
			// limit of 90 and 70 seconds taken, that adds 200. Going over the limit adds nothing.
			int timeBonus = (stats[3] - PaletteConstants.timeLimits[(coins + maxLevelCount() - 1) % maxLevelCount()]) * -10;
			if (timeBonus > 0) {
				score = timeBonus + score;
			}

			// Starts at 100 and loses 50 per hit. Two or more hits add nothing.
			int hitBonus = stats[4] * -50 + 100;
			if (hitBonus > 0) {
				score = hitBonus + score;
			}

			score += stats[1] * 100;

			int seconds = stats[3];
			String text;
			// Formatted as mm:ss and capped at 59:59. For example, 125 seconds shows as 02:05.
			if (seconds <= 0) {
				text = new StringBuffer().append("00").append(':').append("00").toString();
			} else if (seconds >= 3600) {
				text = new StringBuffer().append("59").append(':').append("59").toString();
			} else {
				int minutes = seconds / 60;
				String min;
				if (minutes <= 0) {
					min = new StringBuffer().append("00").append(':').toString();
				} else if (minutes < 10) {
					min = new StringBuffer().append("0").append(Integer.toString(minutes)).append(':').toString();
				} else {
					min = new StringBuffer().append(Integer.toString(minutes)).append(':').toString();
				}

				int rest = seconds % 60;
				if (rest <= 0) {
					text = new StringBuffer().append(min).append("00").toString();
				} else if (rest < 10) {
					text = new StringBuffer().append(min).append("0").append(Integer.toString(rest)).toString();
				} else {
					text = new StringBuffer().append(min).append(Integer.toString(rest)).toString();
				}
			}
			keyName = text;
			requestRepaint();

		}

		if (state == 1) {
			if (isKeyDown(32768)) {
				playSound(12, 1);
				if (gameOver) {
					releaseTiles();
					resetState();
					changeScreen(17);
				} else {
					nextState = 15;
					phase = 1;
					changeScreen(4);
				}
			}

			if (!gameOver && isKeyDown(65536)) {
				playSound(12, 1);

				nextState = 6;
				phase = 2;
				currentFrame = 3;
				changeScreen(4);
				SoundController.releaseChannel(0);

			}

		}

		if (state == 2) {
			clearBuffer();
			drawFrame(18);
			writeText(93, 18, 2, 0, 0);
			writeText(94, 18, 5, 0, 0);
			writeText(95, 18, 8, 0, 0);
			writeText(96, 18, 11, 0, 0);
			writeText(97, 18, 14, 0, 0);
			writeText(98, 18, 17, 0, 0);
			writeText(99, 18, 3, 0, 0);
			drawFormatted(formatThousands("" + stats[0]), 18, 6, 0, 0);
			drawFormatted(formatThousands("" + stats[1]), 18, 9, 0, 0);
			drawFormatted(formatThousands("" + stats[2]), 18, 12, 0, 0);
			drawFormatted(keyName, 18, 15, 0, 0);
			drawFormatted(formatThousands("" + stats[4]), 18, 18, 0, 0);
			drawFormatted(formatThousands("" + score), 18, 4, 0, 0);
		}

	}

	private static boolean hasSavedState() {
		return stateBuffer != null && stateBuffer.length == 27032 ? readInt(stateBuffer, 30) > 0 : false;
	}

	private static void resetShake() {
		shakeTimer = 0;
		shakeOffsetX = 0;
		shakeOffsetY = 0;
	}

	// Also accepts the alternate key bound to the same direction.
	private static boolean isKeyOrAltDown(int key) {
		// Each direction also matches a second key bit. Key 4 becomes 1028, which is 4 plus 1024.
		return isKeyDown(key == 4 ? 1028 : key == 16 ? 4112 : key == 32 ? 16416 : key == 64 ? 8256 : key == 256 ? 2304 : key);
	}
    private static Sprite cursorSprite;
    public static SpriteSheet[] images;

    private static int frameCounter;

    private static int phase;

    public static int cameraTargetX;

    public static int zoomFactor;
    private static int velocityY;

    public static int[] cameraVars;
    private static InputStream packStream2;

    private static int bytesRead;
    static int lastByte;

    private static long nextTipTime;
    private static int profilerY;
    private static Sprite fxLayer;
    static Effects player;
    private static byte[][] fontPool;
    private static byte[][] animTables;
    private static byte[][] auxTilePool;
    private static byte[] boolSpritesF;
    public static boolean flagB;

    public static boolean bossMode;

    public static boolean dragging;
    private static int[] brushColors;
    public static boolean isScaled;

    public static int limit;

    private static boolean cameraDisabled;

    private static boolean isGodModeOn;

    private static int cameraMode;

    public static int[] blockedIds;

    static int[] hazardIds;

    public static int[] boundFlags;
    private static int offsetX;

    private static int boundMinX;
    private static int boundMinY;
    private static int boundMaxX;
    private static int boundMaxY;

    static int lookAheadX;

    static int lookAheadY;

    private static int objectCount;

    private static Actor[] objects;

    private static boolean actorsFrozen;

    private static int bonusAwarded;
    private static boolean exitReady;

    private static int endTimer;
    private static int pendingTarget;
    private static boolean pendingActive;
    private static int pendingDelay;

    public static void updateCamera() {
        switch (cameraMode) {
            case 0: {
                // Centers the target on the player; positions are 8.8 fixed point, so >> 8 gives
                // pixels.
                setCameraTarget((player.posX >> 8) - (Constants.viewWidth >> 1),
                        (player.posY >> 8) - (Constants.viewHeight >> 1));
                cameraVars[16] = 1;
                cameraVars[18] = 15;
                // Grounded or swimming switches to the mode-7 vertical follow; any other state
                // uses the mode-1 look-ahead camera.
                if (player.isOnPlatform() || player.isMountedRide()) {
                    setMode(7);
                } else {
                    setMode(1);
                }
                Actor actor2;
                int obj_i;
                computeBounds(boundFlags);
                if (!cameraDisabled) {
                    for (obj_i = 0; obj_i < objectCount; obj_i++) {
                        actor2 = objects[obj_i];
                        // The mask ~0xf is nonzero only for the -16 result of objectFlags, so only
                        // actors that objectFlags gave no category are updated here.
                        if (actor2.type == 103 && actor2.dataId == 47 && (objectFlags(actor2) & ~0xf) != 0) {
                            actor2.updateBounds(4);
                            actor2.update(actorsFrozen);
                        }
                    }
                }
                // The target is clamped first and then re-applied so the camera begins inside the
                // level bounds.
                clampCamera();
                setCameraTarget(cameraTargetX, cameraTargetY);
                break;
            }
            case 1: {
                int x = cameraTargetX;
                int y = cameraTargetY;
                int calc_x = (player.posX >> 8) - Constants.viewWidth / 2;
                int calc_x2 = (player.posX >> 8) - Constants.viewWidth / 2;
                // (viewWidth << 2) / 8 equals half the width, the same as calc_x; the blend on the
                // next lines then scales their difference by zoomFactor / 3.
                int calc_x3 = (player.posX >> 8) - (Constants.viewWidth << 2) / 8;
                // Bit 0 of player.flags is read as the facing side. The target only moves further
                // in the direction of motion and never pulls back toward the player.
                if ((player.moveX < 0) && ((player.flags & 1) != 0)) {
                    int calc_xx3 = calc_x3 + (((calc_x - calc_x3) * zoomFactor) / 3);
                    if (calc_xx3 < x) {
                        x = calc_xx3;
                    }
                } else if ((player.moveX > 0) && ((player.flags & 1) == 0)) {
                    int calc_xx3 = calc_x3 + (((calc_x2 - calc_x3) * zoomFactor) / 3);
                    if (calc_xx3 > x) {
                        x = calc_xx3;
                    }
                }
                if ((player.moveY != 0) || (player.state == 34)) {
                    // Places the player three quarters of the way down the view while moving
                    // vertically or in state 34.
                    y = (player.posY >> 8) - Constants.viewHeight * 3 / 4;
                }
                if (player.state == 45) {
                    calc_x = (player.homeX >> 8) - (Constants.viewWidth >> 1);
                    y = (player.homeY >> 8) - (Constants.viewWidth >> 2);
                } else if (player.state == 37 || player.state == 38) {
                    if ((player.flags & 1) == 0) {
                        if ((player.flags & 1) == 0) {
                            calc_x = calc_x2;
                        } else {
                            calc_x = x;
                        }
                    }
                } else if (player.state == 47 || player.state == 48) {
                    calc_x = (player.posX >> 8) - (Constants.viewWidth >> 1);
                    y = (player.posY >> 8) - (Constants.viewWidth >> 2);
                } else if (player.state == 34) {
                    // In state 34 the camera is kept from rising above a quarter of the view width
                    // over the anchor point.
                    int minY = (player.homeY >> 8) - (Constants.viewWidth >> 2);
                    if (y < minY) {
                        y = minY;
                    }
                    if ((player.flags & 1) == 0) {
                        calc_x = (player.flags & 1) == 0 ? calc_x2 : x;
                    }
                } else if (player.isSpecial()) {
                    calc_x = (player.child2.posX >> 8) - (Constants.viewWidth << 1) / 4;
                    y = (player.child2.posY >> 8) - Constants.viewHeight * 3 / 4;
                } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
                    if ((player.flags & 1) == 0) {
                        if ((player.flags & 1) == 0) {
                            calc_x = calc_x2;
                        } else {
                            calc_x = x;
                        }
                    }
                } else {
                    calc_x = x;
                }
                cameraTargetX = calc_x;
                cameraTargetY = y;
                break;
            }
            case 2:
            case 4:
            case 6:
                break;
            case 3:
            case 5: {
                // Defaults place the player at 90% of the canvas height, or at half the height in
                // mode 5. A nonzero lookAheadX overrides the vertical offset and lookAheadY the
                // horizontal one, as the code pairs them.
                int defaultY = (Constants.canvasHeight * 9) / 10;
                int defaultX = Constants.viewWidth >> 1;
                if (cameraMode == 5) {
                    defaultY = Constants.canvasHeight >> 1;
                    defaultX = Constants.viewWidth >> 1;
                }
                int tempY = lookAheadX != 0 ? lookAheadX : defaultY;
                int tempX = lookAheadY != 0 ? lookAheadY : defaultX;
                cameraTargetX = (player.posX >> 8) - tempX;
                cameraTargetY = (player.posY >> 8) - tempY;
                break;
            }
            case 7: {
                if (activeDialog != null && activeDialog.isRunning()) {
                    cameraTargetX = (player.posX >> 8) - (Constants.viewWidth << 1) / 8;
                    cameraTargetY = (player.posY >> 8) - Constants.viewHeight * 3 / 4;
                } else {
                    // Outside a running dialog, mode 7 tracks only Y; X is moved by player speed
                    // in moveCamera.
                    cameraTargetY = (player.posY >> 8) - Constants.viewHeight * 3 / 4;
                }
                break;
            }
            case 8: {
                // The half-tile offset is taken off in fixed point before the shift to pixels.
                cameraTargetX = (player.posX - (Constants.halfTileX / 2)) >> 8;
                cameraTargetY = (player.posY >> 8) - Constants.viewHeight * 3 / 4;
                break;
            }
            default:
                logError(false, "Unknow Camera Type!!!!!");
                break;
        }
        // Flag 1 gives the back layer parallax at one fifth of camera speed. With flag 2097152 as
        // well, X instead drifts one step per frame while flagB is set.
        if (hasFlag(256) || hasFlag(512) || hasFlag(2048)) {
            clampCamera();
            moveCamera();
            if (!hasFlag(512)) {
                int layerX = cameraX;
                int layerY = cameraY;
                if (hasFlag(1)) {
                    if (hasFlag(2097152)) {
                        if (flagB) {
                            cameraVars[11]++;
                        }
                        layerX = cameraVars[11] + offsetX;
                    } else {
                        layerX = cameraX / 5;
                    }
                    layerY = cameraY / 5;
                }
                Sprite.setLayerPosition(0, layerX, layerY);
            }
            Sprite.setLayerPosition(1, cameraX, cameraY);
            if (hasFlag(2048)) {
                Sprite.setLayerPosition(1, cameraX, cameraY);
            }
            if (hasFlag(2)) {
                Sprite.setLayerPosition(2, cameraX, cameraY);
            }
        } else if (hasFlag(1024)) {
            clampCamera();
            moveCamera();
            if (activeDialog == null || !player.hasFlag(536870912)) {
                cameraVars[14] += cameraVars[18];
            }
            // Wraps the auto-scroll offset of layer 4 so it stays below that layer's width.
            if (cameraVars[14] >= Sprite.getLayerWidth(4)) {
                cameraVars[14] -= Sprite.getLayerWidth(4);
            }
            Sprite.setLayerPosition(1, cameraX, cameraY);
            Sprite.setLayerPosition(4, cameraVars[14], cameraY);
        }
        // Visible rectangle in 8.8 fixed point, ordered minX, minY, maxX, maxY, for isInsideBounds
        // checks.
        blockedIds[1] = cameraY << 8;
        blockedIds[0] = cameraX << 8;
        blockedIds[3] = (cameraY + Constants.viewHeight) << 8;
        blockedIds[2] = (cameraX + Constants.viewWidth) << 8;
        int marginX = ScreenConstants.marginPctX;
        // Wider rectangle enlarged by percentage margins. The left and top margins both use
        // marginPctX.
        hazardIds[1] = (cameraY - ((Constants.viewHeight * marginX) / 100)) << 8;
        hazardIds[0] = (cameraX - ((marginX * Constants.viewWidth) / 100)) << 8;
        hazardIds[3] = (cameraY + Constants.viewHeight + ((Constants.viewHeight * ScreenConstants.marginPctY) / 100)) << 8;
        hazardIds[2] = (cameraX + Constants.viewWidth + ((Constants.viewWidth * ScreenConstants.marginPctX) / 100)) << 8;
    }

    private static void startShake(int intensity) {
        SoundController.releaseChannel(0);
        bonusAwarded = 8;
        exitReady = true;
        endTimer = 10;
    }

    /**
     * Nonzero boundFlags entries narrow the level bounds in cameraVars[7..10], each clamped into
     * the level range. Modes 2 and 5 ignore them. The offset is added after clamping, so the
     * result can leave the bounds.
     */
    private static void clampCamera() {
        boundMinX = cameraVars[7];
        boundMinY = cameraVars[9];
        boundMaxX = cameraVars[8];
        boundMaxY = cameraVars[10];
        if (cameraMode != 2 && cameraMode != 5) {
            if (boundFlags[0] != 0) {
                boundMinX = clamp(boundFlags[0], cameraVars[7], cameraVars[8]);
            }
            if (boundFlags[1] != 0) {
                boundMinY = clamp(boundFlags[1], cameraVars[9], cameraVars[10]);
            }
            if (boundFlags[2] != 0) {
                boundMaxX = clamp(boundFlags[2], cameraVars[7], cameraVars[8]);
            }
            if (boundFlags[3] != 0) {
                boundMaxY = clamp(boundFlags[3], cameraVars[9], cameraVars[10]);
            }
        }
        cameraTargetX = clamp(cameraTargetX, boundMinX, boundMaxX) + offsetX;
        cameraTargetY = clamp(cameraTargetY, boundMinY, boundMaxY) + offsetY;
    }

    private static void scheduleTarget(int target) {
        SoundController.releaseChannel(0);
        pendingTarget = target;
        pendingActive = true;
        pendingDelay = 5;
    }

    public static void focusOnPlayer() {
        int offsetX_ = Constants.viewWidth * 3 / 8;
        int offsetY_ = Constants.viewHeight * 3 / 4;
        setCameraTarget((player.posX >> 8) - offsetX_, (player.posY >> 8) - offsetY_);
    }

    private static void tickPendingTarget(int target) {
        if (pendingActive) {
            pendingDelay--;
            if (pendingDelay == 0) {
                playSound(pendingTarget, target);
                pendingActive = false;
                pendingTarget = -1;
                pendingDelay = -1;
            }
        }
    }

    public static void snapToPlayer() {
        int x;
        int y;
        if (player.isFacingLeft()) {
            x = (player.posX >> 8) - Constants.viewWidth * 5 / 8;
            y = (player.posY >> 8) - Constants.viewHeight * 3 / 4;
        } else {
            x = (player.posX >> 8) - Constants.viewWidth * 3 / 8;
            y = (player.posY >> 8) - Constants.viewHeight * 3 / 4;
        }
        cameraTargetX = x;
        cameraTargetY = y;
    }

    public static void selectCameraTarget(int target) {
        playSound(target, 1);
    }

    private static void moveCamera() {
        if (cameraMode == 1) {
            int spdx = Constants.maxSpeedX;
            int spdy = Constants.maxSpeedY;
            // Halves the horizontal speed when the camera is within half a tile tolerance and the
            // player is standing still, to ease the last pixels.
            if ((Math.abs(cameraX - cameraTargetX) < (Constants.TILE_TOLERANCE / 2))
                    && (player.moveX == 0)) {
                spdx >>= 1;
            }
            if (player.isSpecial()) {
                spdx = spdy = 30;
            } else if (player.state == 22) {
                spdx = Constants.runSpeedX;
            } else if (player.state == 21) {
                if (velocityY < 30) {
                    velocityY = 15;
                }
                spdy = 30;
            }
            int tx = cameraTargetX - cameraX;
            int ty = cameraTargetY - cameraY;
            if ((cameraX >> 2) != (cameraTargetX >> 2)) {
                if ((fadeStep + 0x100) < (spdx << 8)) {
                    if (fadeStep < 1536) {
                        fadeStep = 1536;
                    }
                    fadeStep += 0x100;
                } else if ((fadeStep - 0x100) > (spdx << 8)) {
                    fadeStep -= 0x100;
                }
            } else {
                fadeStep = (spdx << 8) / 2;
            }
            // Vertical speed only rises, by 2 per frame, until within 2 pixels; then it resets to
            // half of spdy.
            if ((cameraY >> 1) != (cameraTargetY >> 1)) {
                if (velocityY < (spdy << 8)) {
                    velocityY += 512;
                }
            } else {
                velocityY = (spdy << 8) / 2;
            }
            cameraX += clampDelta(tx, fadeStep >> 8);
            cameraY += clampDelta(ty, velocityY >> 8);
        } else {
            int tx;
            int ty;
            if ((cameraMode == 5) || (cameraMode == 3)) {
                int spdx = Constants.followSpeedX;
                int spdy = Constants.followSpeedY;
                tx = cameraTargetX - cameraX;
                ty = cameraTargetY - cameraY;
                cameraX += clampDelta(tx, spdx);
                cameraY += clampDelta(ty, spdy);
            } else if (cameraMode == 7) {
                if (activeDialog != null && activeDialog.isRunning()) {
                    tx = cameraTargetX - cameraX;
                    ty = cameraTargetY - cameraY;
                    cameraX += clampDelta(tx, Constants.followSpeedX);
                    cameraY += clampDelta(ty, Constants.followSpeedY);
                } else {
                    int spdx = player.centerDir;
                    int spdy = Constants.maxSpeedY;
                    ty = cameraTargetY - cameraY;
                    // Outside states 72 and 62, the camera moves with the player's own X speed
                    // while it is under slideLimit; otherwise it uses slideSpeed. The value is 8.8
                    // and is divided by limit when isScaled.
                    if (!(player.state == 72 || player.state == 62) && (player.leftDir > Math.abs(player.moveX))) {
                        tx = player.moveX;
                    } else {
                        tx = spdx;
                    }
                    spdx = tx;
                    if (isScaled) {
                        spdx = tx / limit;
                    }
                    cameraX += spdx >> 8;
                    cameraY += clampDelta(ty, spdy);
                }
            } else if (cameraMode == 8) {
                int spdy = Constants.maxSpeedY;
                tx = cameraTargetX - cameraX;
                ty = cameraTargetY - cameraY;
                cameraX += tx;
                cameraY += clampDelta(ty, spdy);
            }
        }
    }

    public static void applyRenderFlags(int flags) {
        SoundController.releaseChannel(flags);
    }

    // Maps a resource id to its slot across the common, font, tile and auxiliary cache pools.
    private static byte findCacheIndex(byte id) {
        byte index;
        if (phase == 1) {
            if (scrollX >= 13 && scrollX < 52) {
                byte found = indexOfTile(animTables, id);
                // Slot numbering is laid out as common pool, then font pool, then anim tables,
                // then aux tiles. A pool's local index is offset by the sizes of the pools before
                // it; -1 means not found.
                index = found != -1 ? (byte) (found + animFrames.length + fontPool.length) : (byte) -1;
            } else if (scrollX == 3) {
                byte found = indexOfTile(auxTilePool, id);
                new StringBuffer().append("......................... cache pool tile: ").append(found).toString();
                index = found != -1 ? (byte) (found + animFrames.length + fontPool.length + animTables.length) : (byte) -1;
            } else {
                index = -1;
            }
        } else if (phase == 0 && scrollX == 2) {
            byte found = indexOfTile(fontPool, id);
            new StringBuffer().append("......................... cache pool font: ").append(found).toString();
            index = found != -1 ? (byte) (found + animFrames.length) : (byte) -1;
        } else {
            new StringBuffer().append("......................... cache pool common: ").append(indexOfTile(animFrames, id)).toString();
            index = indexOfTile(animFrames, id);
        }
        return index;
    }

    private static byte indexOfTile(byte[][] tiles, byte id) {
        for (byte i = 0; i < tiles.length; i++) {
            // Each entry's first byte is its id. The first match wins, and an empty entry would
            // throw.
            if (tiles[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    public static int tileDistance(int x1, int y1, int x2, int y2) {
        // Deltas are turned from 8.8 fixed point into pixels before the distance is approximated.
        return approxDistance(x2 - x1 >> 8, y2 - y1 >> 8);
    }

    private static final int bezierBlend(int x1, int x2, int x3, int w1, int w2, int w3) {
        // The x2 term is weighted twice. The total is scaled down by 65536, so the weights are in
        // 16.16 fixed point.
        return ((x1 * w2) + ((x2 * 2) * w1) + (x3 * w3)) /
                (1 << 16);
    }

    private static int objectFlags(Actor actor) {
        boolean isHarmful = false;
        switch (actor.type) {
            case 0:
            case 2:
            case 200:
            case 201:
            case 202:
            case 203:
                isHarmful = true;
                break;
            default:
                if (player.child2 != null && actor.dataId == player.child2.dataId) {
                    isHarmful = true;
                }
                break;
        }
        // Priority order: harmful types (4), flag 0x8000 (2), flag 0x20 (1), then off-screen past
        // the hazard margin without flag 4 (8). Anything else gives -16.
        if (isHarmful) {
            return 4;
        }
        if ((actor.flags & 0x8000) != 0) {
            return 2;
        }
        if ((actor.flags & 0x20) != 0) {
            return 1;
        }
        if ((actor.flags & 4) == 0 && !containsPoint(actor.posX, actor.posY, hazardIds)) {
            return 8;
        }
        return -16;
    }

    public static int objectDistance(Actor a, Actor b) {
        return tileDistance(a.posX, a.posY, b.posX, b.posY);
    }

    /**
     * Returns -1 if the read throws, and the same -1 at end of stream, so callers cannot tell the
     * two apart.
     */
    private static int readStream(InputStream is, byte[] dest, int offset, int size) {
        int readed = -1;
        try {
            readed = is.read(dest, offset, size);
        } catch (Exception e) {
        }
        return readed;
    }

    private static int writeByte(byte[] buf, int offset, byte value) {
        buf[offset] = value;
        return offset + 1;
    }

    /**
     * Reads exactly len bytes into buf from index 0; the offset argument is not used. Failures go
     * to check, and bytesRead counts len even if a read fails.
     */
    private static int readPackBytes(byte[] buf, int offset, int len) {
        if (buf == null) {
            logError(false, "Pack_ReadFully.array is null");
        }
        if (len < 0) {
            logError(false, "Pack_ReadFully.length is negative");
        }
        if (len + 0 > buf.length) {
            logError(false, "Pack_ReadFully.offset+length is bigger than array size");
        }
        int leftToRead = len;
        int readOffset = 0;
        // Loops because a stream read may return fewer bytes than requested.
        while (leftToRead > 0) {
            try {
                int readed = packStream2.read(buf, readOffset, leftToRead);
                if (readed < 0) {
                    logError(false, "Pack_ReadFully.EOF");
                }
                leftToRead -= readed;
                readOffset += readed;
            } catch (Exception ex) {
                logError(false, "Pack_Read.IO exception occured");
                break;
            }
        }
        bytesRead += len;
        return len;
    }

    /**
     * Little-endian: low byte first.
     */
    static int writeShort(byte[] buf, int offset, short value) {
        buf[offset++] = (byte) value;
        buf[offset++] = (byte) (value >>> 8);
        return offset;
    }

    /**
     * Record layout is 7 bytes: an unsigned byte, three shorts, then an unsigned byte.
     */
    private static int readShortArray(byte[] buf, int offset, short[] region) {
        region[0] = (short) (buf[offset++] & 0xFF);
        region[1] = readShort(buf, offset);
        offset += 2;
        region[2] = readShort(buf, offset);
        offset += 2;
        region[3] = readShort(buf, offset);
        offset += 2;
        region[4] = (short) (buf[offset++] & 0xFF);
        return offset;
    }

    // Fills vertical columns startX..endX of dest with palette-indexed texels stretched between
    // the fixed-point top and bottom edges; returns the updated fixed-point source position.
    private static int renderIndexedTrapezoidStrip(int[] dest, byte[] src, int[] palette, int stride, int rows,
            int srcWidth, int srcHeight, int srcPos, int startX, int endX, int minY, int maxY, int topFixed,
            int bottomFixed, int srcStep, int topStep, int bottomStep) {
        // Source column index is the integer part of the 8.8 fixed-point position srcPos; for
        // example srcPos 0x0340 selects column 3.
        int srcIndex = srcPos >> 8;
        int top = fromFixed(topFixed);
        int bottom = fromFixed(bottomFixed);
        // Columns whose span lies entirely outside minY..maxY are skipped without touching dest or
        // advancing the edges and source position.
        for (int x = startX; x < endX; x++) {
            if (bottom >= minY && top < maxY) {
                int pos = x - startX;
                // Clears the rows above the top edge, from minY down to top; when top is at or
                // above minY the count is zero or negative and nothing is cleared.
                for (int n = top - minY - 1; n >= 0; n--) {
                    dest[pos] = 0;
                    pos += stride;
                }
                // Clears upward from the last row of this column for the rows below the bottom
                // edge; when bottom reaches maxY nothing is cleared.
                int endPos = (rows - 1) * stride + x - startX;
                for (int n = maxY - bottom - 1; n >= 0; n--) {
                    dest[endPos] = 0;
                    endPos -= stride;
                }
                if (top < bottom) {
                    int out = x - startX;
                    // Vertical texture step in 8.8 fixed point; a 16-texel source over a 32-pixel
                    // span gives (16<<8)/32 = 128, half a texel per pixel. Only reached when top <
                    // bottom, so the divisor is never zero.
                    int step = (srcHeight << 8) / (bottom - top);
                    int v;
                    // When the span starts above the clip, the texture coordinate is advanced by
                    // the clipped rows so the visible part stays aligned with the source.
                    if (top < minY) {
                        v = (minY - top) * step;
                        top = minY;
                    } else {
                        out += (top - minY) * stride;
                        v = 0;
                    }
                    if (bottom > maxY) {
                        bottom = maxY;
                    }
                    int color = palette[src[srcIndex]];
                    int row = 0;
                    for (; top < bottom; top++) {
                        int texRow = v >> 8;
                        // The source index moves down whole rows only when the integer texel row
                        // changes, so the palette lookup runs once per texel row rather than once
                        // per pixel.
                        if (row != texRow) {
                            srcIndex = (texRow - row) * srcWidth + srcIndex;
                            color = palette[src[srcIndex]];
                            row = texRow;
                        }
                        dest[out] = color;
                        out += stride;
                        v += step;
                    }
                }
                // The edges and source position advance once per drawn column, in 8.8 fixed point.
                topFixed += topStep;
                bottomFixed += bottomStep;
                srcPos += srcStep;
                top = topFixed >> 8;
                bottom = bottomFixed >> 8;
                srcIndex = srcPos >> 8;
                // Keeps the source column inside 0..srcWidth-1 and resets the fixed-point position
                // with it, so later steps continue from the clamped column.
                if (srcIndex < 0) {
                    srcIndex = 0;
                    srcPos = 0;
                } else if (srcIndex >= srcWidth) {
                    srcIndex = srcWidth - 1;
                    srcPos = srcIndex << 8;
                }
            }
        }
        return srcPos;
    }

    // Same as renderScanlineTextured, but reads colors directly instead of through a palette.
    private static int renderTrapezoidStrip(int[] dest, int[] colors, int stride, int rows, int srcWidth,
            int srcHeight, int srcPos, int startX, int endX, int minY, int maxY, int topFixed, int bottomFixed,
            int srcStep, int topStep, int bottomStep) {
        int srcIndex = srcPos >> 8;
        int top = fromFixed(topFixed);
        int bottom = fromFixed(bottomFixed);
        for (int x = startX; x < endX; x++) {
            if (bottom >= minY && top < maxY) {
                int pos = x - startX;
                for (int n = top - minY - 1; n >= 0; n--) {
                    dest[pos] = 0;
                    pos += stride;
                }
                int endPos = (rows - 1) * stride + x - startX;
                for (int n = maxY - bottom - 1; n >= 0; n--) {
                    dest[endPos] = 0;
                    endPos -= stride;
                }
                if (top < bottom) {
                    int out = x - startX;
                    // Same 8.8 step as the palette variant; the divisor is positive because this
                    // block runs only when top < bottom.
                    int step = (srcHeight << 8) / (bottom - top);
                    int v;
                    if (top < minY) {
                        v = (minY - top) * step;
                        top = minY;
                    } else {
                        out += (top - minY) * stride;
                        v = 0;
                    }
                    if (bottom > maxY) {
                        bottom = maxY;
                    }
                    // Colors are read straight from the array, so srcIndex must stay within
                    // colors.length as the row offset grows.
                    int color = colors[srcIndex];
                    int row = 0;
                    for (; top < bottom; top++) {
                        int texRow = v >> 8;
                        if (row != texRow) {
                            srcIndex = (texRow - row) * srcWidth + srcIndex;
                            color = colors[srcIndex];
                            row = texRow;
                        }
                        dest[out] = color;
                        out += stride;
                        v += step;
                    }
                }
                topFixed += topStep;
                bottomFixed += bottomStep;
                srcPos += srcStep;
                top = topFixed >> 8;
                bottom = bottomFixed >> 8;
                srcIndex = srcPos >> 8;
                if (srcIndex < 0) {
                    srcIndex = 0;
                    srcPos = 0;
                } else if (srcIndex >= srcWidth) {
                    srcIndex = srcWidth - 1;
                    srcPos = srcIndex << 8;
                }
            }
        }
        return srcPos;
    }

    static final BackBuffer newImageFrom(int[] data, int w, int h, boolean y) {
        return BackBuffer.fromPixels(data, w, h, y);
    }

    private static Actor createObject(int id, int tx, int tx2, int type, int a, int b, int direction, int world, int spawn, int context, int param, int argument) {
        // Positions and sizes are stored in pixels (>> 8). Direction is stored plus one, so -1
        // becomes 0.
        short[] pack_init = new short[]{
                (short) id, -1, (short) (tx >> 8), (short) (tx2 >> 8), (short) (a >> 8), (short) (b >> 8), (short) type,
                (short) (direction + 1), (short) context, (short) (param >> 8), (short) (argument >> 8)};
        // For id 15 the size fields are further divided by 4.
        if (id == 15) {
            pack_init[4] = (short) ((a >> 8) >> 2);
            pack_init[5] = (short) ((b >> 8) >> 2);
        }
        Actor entity = Actor.create(2, pack_init);
        if (entity != null) {
            entity.params[8] = world;
            entity.params[9] = spawn;
            entity.params[10] = world;
            entity.params[11] = spawn;
            entity.params[12] = entity.posY - spawn;
            entity.params[18] = 13;
            entity.saveTile();
            entity.animBody = new Sprite(images[8], entity.screenX, entity.screenY);
            switch (id) {
                case 2:
                    entity.animBody.setAnim(4, 1);
                    break;
                case 21:
                    entity.animBody.setAnim(7, -1);
                    break;
                case 22:
                case 23:
                    entity.animBody.setAnim(8, -1);
                    if (id == 23) {
                        entity.sprite = new Sprite(images[22], entity.screenX, entity.screenY);
                        entity.sprite.setAnim(0, -1);
                    }
                    break;
                case 24:
                    entity.animBody.setAnim(12, -1);
                    break;
                case 30:
                    entity.animBody.setAnim(19, -1);
                    break;
                case 34:
                    entity.animBody.setAnim(5, -1);
                    break;
                case 0:
                case 3:
                    entity.animBody = null;
                    break;
                case 1: {
                    // Rounds the angle to the nearest 45-degree step by adding 23 before the
                    // division; for example, 100 degrees gives 123/45 = 2.
                    int frameIndex = (indexToAngle(context) + 23) / 45;
                    entity.animBody.setAnim(Constants.emitterFrames[frameIndex], -1);
                    break;
                }
                default:
                    break;
            }
        }
        return entity;
    }
    public static int focusSlot;
    public static int scrollOffset;
    public static int menuVisibleCount;
    private static int delayTicks;
    private static int windStrength;
    private static int windTimer;
    private static boolean streamMarkable;
    private static String resourceName;
    private static int chunkSize;
    private static String pendingName;
    private static byte[] packBytes;
    private static int packOffset;
    private static short flashFrames;
    static Actor focusSprite;
    static Actor dialogSprite;
    static Actor listB;
    private static int[][] effectParams;
    private static byte[] boolSpritesE;
    private static byte[] boolSpritesG;
    public static int pageNumber;
    private static int deathCount;
    private static int leftPrompt;
    private static int menuBottom;
    private static int[] itemFlags;
    private static boolean flagA;
    private static int[] menuLayoutA;
    private static int[] menuLayoutD;
    private static int[] menuLayoutE;
    private static String currentText2;
    private static boolean inputLocked;
    private static boolean spriteSizeSmall;

    // The next createSprite spawns a small, slow shot (enemies arm it before firing).
    static void enableShots(boolean small) {
        spriteSizeSmall = small;
    }
    public static int pendingSpriteType;
    public static int pendingExtra;
    private static boolean hasItem;
    private static int bonusIndex;
    public static int bonusMask;
    private static final int[] snowSpeeds;
    private static boolean flagY;
    private static int flakeInterval;
    private static int flakeTimer;
    private static int flakeCount;
    private static int[] flakeX;
    private static int[] flakeY;
    private static int[] flakeColor;
    private static byte[] flakeSize;
    private static boolean flakesInitialized;
    private static boolean hudDirty;
    private static final int[] sparkColors;

    public static Actor createSprite(int type, int slot, int x, int y, int width, int height, int layer, boolean flip, int offset) {
        playEffect(type);
        int step;
        // Step is the spawn speed that scales the cos/sin direction: 7 for a small sprite, 3 for
        // type 30, 28 otherwise.
        if (spriteSizeSmall) {
            step = 7;
        } else {
            step = type == 30 ? 3 : 28;
        }
        int dirX = cosFixed(slot) * step;
        int dirY = step * sinFixed(slot);
        // The small-size request holds for one spawn only and is cleared once consumed.
        spriteSizeSmall = false;
        int moveX = offset + dirX;
        int depth = randomRange(Constants.layerFront, Constants.layerTop);
        int roll = randomRange(0, 100);
        int anchor_x = -1;
        int anchor_y = -1;
        boolean shouldTrack = false;

        if ((type == 0) || (type == 1) || (type == 2) || (type == 3) || (type == 8) || (type == 34)) {
            // When the player's linked actor is on the middle layer, these types pick the
            // middle-to-front band 70% of the time.
            if ((player.child2 != null) && (player.child2.depth == Constants.layerMiddle)) {
                depth = roll < 70 ? randomRange(Constants.layerMiddle, Constants.layerFront) : randomRange(Constants.layerFront, Constants.layerTop);
            }
            if (type == 0 || type == 1 || type == 2 || type == 3 || type == 34) {
                shouldTrack = true;
            }
        } else if ((type == 22) || (type == 23)) {
            int facingDir = moveX < 0 ? -1 : 1;
            // Types 22 and 23 spawn at a fixed offset ahead of the player on the side the motion
            // points to; the offset is shifted left by 8 to match the 8-bit fixed-point anchor
            // coordinates.
            anchor_x = (facingDir * Constants.spawnOffset << 8) + player.boxMinAt(1);
            anchor_y = player.boxMaxAt(1);
        } else if ((type == 7) || (type == 11) || (type == 15) || (type == 14) || (type == 19) || (type == 21)) {
            if (player.depth == Constants.layerMiddle) {
                depth = roll < 90 ? randomRange(Constants.layerBack, Constants.layerFront) : randomRange(Constants.layerFront, Constants.layerTop);
            }
        }

        // Tracking types anchor to the focus sprite's current position, read at spawn time.
        if (shouldTrack) {
            anchor_x = focusSprite.posX;
            anchor_y = focusSprite.posY;
        }
        if (flip) {
            setShake(2, 2, 5);
        }
        return createObject(type, x, y, depth, moveX, dirY, width, height, layer, slot, anchor_x, anchor_y);
    }

    public static Actor createIconSprite(int x, int y, int icon, boolean flip) {
        playSound(28, 1);
        short[] ss = new short[12];
        ss[0] = 108;
        ss[1] = -1;
        ss[2] = (short) fromFixed(x);
        ss[3] = (short) fromFixed(y);
        ss[4] = 20;
        ss[5] = 12;
        ss[8] = (short) StepConstants.iconRangeStart;
        ss[9] = (short) StepConstants.iconRangeEnd;
        ss[10] = (short) icon;
        ss[11] = (short) StepConstants.iconSpeed;
        if (flip) {
            // Bit 0 of the flags word marks the flip, and the horizontal speed is negated so the
            // icon moves the other way.
            ss[5] |= 1;
            ss[11] = (short) (-ss[11]);
        }
        Actor actor = Actor.create(108, ss);
        // params keep the spawn position in whole pixels, dropping the 8 fractional bits.
        actor.params[0] = (short)(actor.posX >> 8);
        actor.params[1] = (short)(actor.posY >> 8);
        return actor;
    }

    private static SpriteSheet loadFrameBitmap(int frameId, int param2, int param3, int param4, boolean param5, boolean param6, boolean param7) {
        byte finalIndex;
        boolean hasValues = false;
        
        byte index = findCacheIndex((byte)frameId);
        
        if (index != -1) {
            hasValues = true;
        }
        else {
            if (phase == 0) {
                hasValues = containsTile(boolSpritesF, (byte)frameId);
            } else if (phase == 1) {
                if (scrollX == 3) {
                    hasValues = containsTile(boolSpritesE, (byte)frameId);
                } else if (scrollX >= 13 && scrollX < 52) {
                    hasValues = containsTile(boolSpritesG, (byte)frameId);
                }
            }
        }
        
        // Pooled frames never build per-palette caches or release module data, since they are
        // served through the shared pool below.
        if (hasValues) {
            param5 = false;
            param6 = false;
        }
        
        SpriteSheet sprite = new SpriteSheet();
        sprite.load(loadBytes(frameId), 0);
        
        // apply the requested palette operation to every palette selected in the mask
        int counter = 0;
        // Bit n of the mask selects palette n; the loop stops once no higher bits remain or the
        // sprite runs out of palettes.
        while ((param2 >> counter) != 0) {
            if (counter < sprite.paletteCount) {
                if (((param2 >> counter) & 1) != 0) {
                    switch (param3) {
                        case 0:
                            break;
                        case 1:
                            sprite.modifyPaletteAlpha(counter, param4);
                            break;
                        case 2:
                            sprite.resetPalette(counter);
                            break;
                        case 3:
                            sprite.copyPaletteAlpha(counter, param4);
                            break;
                        case 4:
                            if (sprite.palettes != null) {
                                int[] buffer = sprite.palettes[counter];
                                for (int i = 0; i < buffer.length; i++) {
                                    // Case 4 replaces only the alpha byte of pure-black entries
                                    // with the low byte of param4, e.g. param4 = 0x80 turns
                                    // 0x00000000 into 0x80000000.
                                    if ((buffer[i] & 0xFFFFFF) == 0) {
                                        buffer[i] = (param4 << 24) | (buffer[i] & 0xFFFFFF);
                                    }
                                }
                            }
                            break;
                    }
                    if (param5) {
                        sprite.buildPaletteCache(counter, 0, -1, -1);
                    }
                }
                counter++;
            } else {
                break;
            }
        }
        
        if (param5 && param6) {
            sprite.releaseBuffers();
        }
        
        // The combined cache index spans four pools in order (animFrames, fontPool, animTables,
        // auxTilePool), so the index is rebased by subtracting the lengths of the pools before it.
        finalIndex = findCacheIndex((byte)frameId);
        if (finalIndex != -1) {
            byte poolSize;
            if (finalIndex < animFrames.length) {
                // Element [1] of a pool entry holds its pool size.
                poolSize = animFrames[finalIndex][1];
            } else if (finalIndex < animFrames.length + fontPool.length) {
                poolSize = fontPool[finalIndex - animFrames.length][1];
            } else if (finalIndex < animFrames.length + fontPool.length + animTables.length) {
                poolSize = animTables[finalIndex - animFrames.length - fontPool.length][1];
            } else {
                poolSize = auxTilePool[finalIndex - animFrames.length - fontPool.length - animTables.length][1];
            }
            SpriteSheet.initCache(finalIndex, poolSize);
            sprite.attachCache(finalIndex);
            new StringBuffer().append(".................... set bool sprite: ").append(finalIndex).append(". poolSize: ").append(poolSize).toString();
        }
        
        return sprite;
    }

    private static SpriteSheet loadFrame(int frameId, int param2, boolean param3, boolean param4) {
        return loadFrameBitmap(frameId, param2, 0, 0, param3, param4, false);
    }

    public static final InputStream openResource(Class cls, String name) {
        return GameContext.getResourceAsStream(name);
    }

    private static InputStream openNamedStream(String name, int offset, byte[] byteData, int offsetData) {
        pendingName = name;
        packBytes = null;
        packOffset = 0;

        if (packStream != null) {
            // A different name drops the whole cached pack, while the same name at a different
            // index only closes the stream, so the offset table is kept for reuse.
            if (name == null || name.compareTo(resourceName) != 0) {
                resetStream();
            } else if (resourceIndex != offset) {
                closeStream();
            } else {
                return packStream;
            }
        }

        if (packStream != null) {
            return packStream;
        }

        try {
            String resourcePath;
            // A positive index selects a separate file named "<name>.<index>", e.g. name "data"
            // with index 2 opens "data.2".
            if (offset > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(name);
                sb.append(".");
                sb.append(offset);
                resourcePath = sb.toString();
            } else {
                resourcePath = name;
            }

            InputStream stream = openPackStream(resourcePath);
            resourceIndex = offset;
            streamMarkable = stream.markSupported();

            if (offset == 0) {
                resourceName = resourcePath;
                chunkSize = stream.available();

                int low = stream.read() & 255;
                int high = stream.read() & 255;
                // Pack header: entry count is a little-endian unsigned 16-bit value, e.g. bytes
                // 0x03 0x01 give 3 + (1 << 8) = 259 entries.
                int count = low + (high << 8);
                flashFrames = (short)count;

                stream.available();
                resourceOffsets = new int[count];
                for (int entry = 0; entry < count; entry++) {
                    int byte0 = stream.read() & 255;
                    int byte1 = stream.read() & 255;
                    int byte2 = stream.read() & 255;
                    int byte3 = stream.read() & 255;
                    // Each offset is a little-endian 32-bit value assembled byte by byte, least
                    // significant byte first.
                    resourceOffsets[entry] = byte0 + (byte1 << 8) + (byte2 << 16) + (byte3 << 24);
                }
                // Reading of the base pack starts at the first table offset, whereas a numbered
                // sub-resource is read from its start.
                bytesRead = resourceOffsets[0];
            } else {
                bytesRead = 0;
            }

            packStream = stream;
        } catch (Throwable e) {
        }

        return packStream;
    }

    private static Object readArray(InputStream is) {
        Object obj;
        if (is == null) {
            logError(false, "Mem_ReadArray.is is null");
        }
        try {
            // Header byte layout: high nibble is the element size, bit 3 selects a 16-bit count
            // instead of an 8-bit one, and the low three bits give the kind.
            int header = readUnsignedByte(is);
            int elementSize = header >> 4;
            int kind = header & 7;
            int count;
            if ((header & 8) != 0) {
                count = readUnsignedShort(is);
            } else {
                count = readUnsignedByte(is);
            }
            switch (kind) {
                case 0: {
                    byte[] bytes = new byte[count];
                    obj = bytes;
                    for (int n = 0; n < count; n++) {
                        bytes[n] = (byte) readUnsignedByte(is);
                    }
                    break;
                }
                case 1: {
                    short[] shorts = new short[count];
                    obj = shorts;
                    if (elementSize == 0) {
                        for (int n = 0; n < count; n++) {
                            // Element size 0 stores shorts as single bytes; the cast to byte
                            // sign-extends, so 0xFF becomes -1 rather than 255.
                            shorts[n] = (byte) readUnsignedByte(is);
                        }
                        break;
                    }
                    for (int n = 0; n < count; n++) {
                        shorts[n] = (short) readUnsignedShort(is);
                    }
                    break;
                }
                case 2: {
                    int[] ints = new int[count];
                    obj = ints;
                    if (elementSize == 0) {
                        for (int n = 0; n < count; n++) {
                            // Same sign-extension applies for ints stored as bytes (size 0) or
                            // shorts (size 1), so negative values survive the narrow encoding.
                            ints[n] = (byte) readUnsignedByte(is);
                        }
                        break;
                    } else if (elementSize == 1) {
                        for (int n = 0; n < count; n++) {
                            ints[n] = (short) readUnsignedShort(is);
                        }
                        break;
                    } else {
                        for (int n = 0; n < count; n++) {
                            // Element size 2 or more reads a full little-endian 32-bit int.
                            ints[n] = (((readUnsignedByte(is) & 255) | ((readUnsignedByte(is) & 255) << 8)) | ((readUnsignedByte(is) & 255) << 16)) | ((readUnsignedByte(is) & 255) << 24);
                        }
                        break;
                    }
                }
                default: {
                    Object[] arrays;
                    // Kinds 3 and above describe nested arrays, and the low two bits pick byte,
                    // short or int as the leaf type.
                    switch (kind & 3) {
                        case 0:
                            // Element size 2 means the children are one-dimensional arrays; any
                            // other size makes them two-dimensional, each child read recursively
                            // with its own header.
                            if (elementSize == 2) {
                                arrays = (Object[]) new byte[count][];
                                obj = arrays;
                                break;
                            }
                            arrays = (Object[]) new byte[count][][];
                            obj = arrays;
                            break;
                        case 1:
                            if (elementSize == 2) {
                                arrays = (Object[]) new short[count][];
                                obj = arrays;
                                break;
                            }
                            arrays = (Object[]) new short[count][][];
                            obj = arrays;
                            break;
                        default:
                            if (elementSize == 2) {
                                arrays = (Object[]) new int[count][];
                                obj = arrays;
                                break;
                            }
                            arrays = (Object[]) new int[count][][];
                            obj = arrays;
                            break;
                    }
                    for (int n = 0; n < count; n++) {
                        arrays[n] = readArray(is);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            logError(false, "Mem_ReadArray.IO error");
            obj = null;
        }
        return obj;
    }

    private static String languageSuffix(int lang) {
        String str;
        switch (lang) {
            case 1:
                str = "/FR";
                break;
            case 2:
                str = "/DE";
                break;
            case 3:
                str = "/ES";
                break;
            case 4:
                str = "/IT";
                break;
            case 5:
                str = "/BR";
                break;
            case 6:
                str = "/PT";
                break;
            default:
                str = "/EN";
                break;
        }
        return str;
    }

    private static String stripAccents(String text) {
        String str3 = text;
        if (text != null) {
            int i2 = str3.length();
            for (int i3 = 0; i3 < i2; i3++) {
                char c = str3.charAt(i3);
                switch (c) {
                    // Each replacement swaps one character for one character, so indexes and the
                    // cached length stay correct.
                    case '\u00C0':
                    case '\u00C1':
                    case '\u00C2':
                    case '\u00C3':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('A').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00C7':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('C').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00C8':
                    case '\u00C9':
                    case '\u00CA':
                    case '\u00CB':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('E').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00CE':
                    case '\u00CF':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('I').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00D4':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('O').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case '\u00D9':
                    case '\u00DB':
                        str3 = new StringBuffer().append(str3.substring(0, i3)).append('U').append(str3.substring(i3 + 1, i2)).toString();
                        break;
                    case ':':
                    case '?':
                    case '!':
                        if (i3 > 0 && str3.charAt(i3 - 1) == ' ') {
                            str3 = new StringBuffer().append(str3.substring(0, i3 - 1)).append('\u00BA').append(str3.substring(i3, i2)).toString();
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        return str3;
    }

    public static void flashScreen(int param1, int param2, int param3, int param4, int param5) {
        int layer1 = randomRange(0, 2);
        int layer2 = randomRange(1, 2);
        int duration = 13;
        setShake(layer1, layer2, duration);
    }

    public static void initScrollLayer(int param1, int param2, int param3, int param4, int param5, int param6, int param7) {
        if (param1 < 0) {
            return;
        }
        
        // A zero delay falls back to the default of 20 ticks; a negative first argument leaves
        // everything unchanged.
        if (param1 == 0) {
            delayTicks = 20;
        } else {
            delayTicks = param1;
        }
        
        setFlag(0);
        setViewport(param4, param5, param6, param7);
        
        if (effectParams == null) {
        }
        effectParams[0][0] = 1;
        
        // Both inputs are clamped to 0..128 and then shifted into a fixed-point value with 10
        // fractional bits, e.g. 128 becomes 131072.
        int value3 = param3 < 0 ? 0 : (param3 > 128 ? 128 : param3);
        effectParams[0][1] = ((value3) << 10);
        
        int value2 = param2 < 0 ? 0 : (param2 > 128 ? 128 : param2);
        effectParams[0][2] = ((value2) << 10);
        
        effectParams[0][3] = 0;
        bonusIndex = 0;
        hasItem = true;
    }

    private static void drawFrameFromBank(int spriteId, int bank, int entry, int x, int y, boolean flip) {
        String resourceName = getText(spriteId);
        short[] frameData = tileData[bank][entry];
        drawTextEntry(resourceName, frameData, x, y, -1, flip);
    }

    public static void setPendingDialog(int param1, int param2, int param3, boolean param4, boolean param5, boolean param6, int param7) {
        pendingSpriteType = param7;
        drawDialogFrame(param1, param2, -1, param4, param5, false, true);
    }

    public static void drawDialogFrame(int param1, int param2, int param3, boolean param4, boolean param5, boolean param6, boolean param7) {
        playSound(28, 1);
        
        if (param6) {
            createActor(param1, param2, 2, 0);
        }
        
        if (param6) {
            if (param7) {
                createActor(param1, param2, 3, 0);
            }
        } else if (pendingSpriteType >= 0) {
            Actor actor;
            
            if (pendingSpriteType == 38) {
                actor = createActor(param1, param2, 3, pendingSpriteType);
                actor.depth = 10;
            } else if (pendingSpriteType == 41) {
                actor = createActor(param1, param2, 3, pendingSpriteType);
                actor.depth = player.depth;
            } else if (pendingSpriteType == 56) {
                actor = createActor(param1, param2, 3, pendingSpriteType);
                fadeLevel = 0;
                actor.flags |= 0x10000;
                setShake(10, 10, 0xFFFF);
            } else {
                actor = createActor(param1, param2, 3, pendingSpriteType);
            }
            
            // A pending extra value is handed to exactly one actor and then reset.
            if (actor != null && pendingExtra > 0) {
                actor.params[3] = pendingExtra;
                pendingExtra = 0;
            }
        }
        
        setFlag(param3);
        
        // The full-screen clear runs only without flag 2097152, when requested, and when no sprite
        // layer is given (param3 < 0).
        if (!hasFlag(2097152) && param4 && param3 < 0) {
            bonusMask = 0xFFFFFFFF;
            clearScreen();
        }
        
        if (param5) {
            setShake(2, 4, 1 << 4);
            showTip(300);
        }
    }

    public static void setSoftKeyLabels(int rightLabel, int leftLabel, boolean changed) {
        leftPrompt = leftLabel;
        rightPrompt = rightLabel;
        menuChanged = changed;
    }

    private static void drawShortFrame(int spriteId, int frameIndex, short[] data3, int x, int y) {
        String resourceName = getText(spriteId);
        drawTextEntry(resourceName, data3, x, y, -1, false);
    }

    private static void markItemSelected(int itemId, boolean removeFromList) {
        boolean found = false;
        for (int i = 0; i < itemCount; i++) {
            if (itemFlags[i] == itemId) {
                // The high bit marks an entry as selected while keeping the item id in the lower
                // bits.
                itemFlags[i] |= 0x80000000;
                if (removeFromList) {
                    found = true;
                }
            }
            // After a removal, every later entry shifts down by one, closing the gap.
            if (found) {
                itemFlags[i] = itemFlags[i + 1];
            }
        }
        
        if (found) {
            itemCount--;
            // The focus wraps to the first item when it falls past the shortened list, and
            // scrolling follows so the focused row stays visible.
            if (focusSlot > itemCount) {
                focusSlot = 0;
            }
            if (focusSlot > menuVisibleCount - 1) {
                scrollOffset = focusSlot - (menuVisibleCount - 1);
            }
        }
    }

    private static void loadItemList(int param1, int[] param2, int param3) {
        itemCount = param2.length;
        for (int i = 0; i < itemCount; i++) {
            itemFlags[i] = param2[i];
        }
        resetRange(param1, param3);
    }

    private static void drawStars(ClipTarget g) {
        flakeTimer++;
        if (flakeTimer >= flakeInterval) {
            flakeTimer = 0;
            flakeInterval = snowSpeeds[randomRange(0, 3)];
            flagY = !flagY;
        }
        
        // Sparks are seeded once; hudDirty guards against reseeding on later frames.
        if (!hudDirty) {
            for (int i = 0; i < 100; i++) {
                flakeX[i] = nextRandom();
                flakeY[i] = nextRandom();
                int colorIndex = randomRange(0, sparkColors.length);
                flakeColor[i] = sparkColors[colorIndex];
            }
            hudDirty = true;
        }
        
        // The visible count ramps by one per frame toward 100 or toward 0, depending on the toggle
        // that flips every flakeInterval frames.
        if (flagY) {
            flakeCount++;
            if (flakeCount >= 100) {
                flakeCount = 100;
            }
        } else {
            flakeCount--;
            if (flakeCount <= 0) {
                flakeCount = 0;
            }
        }
        
        for (int i = 0; i < flakeCount; i++) {
            flakeX[i] -= 6;
            flakeY[i] += 12;
            
            // Positions wrap within a view-sized window anchored at the camera, so particles stay
            // on screen while the camera scrolls.
            flakeX[i] = (flakeX[i] - cameraX + Constants.viewWidth) % Constants.viewWidth + cameraX;
            flakeY[i] = (flakeY[i] - cameraY + Constants.viewHeight) % Constants.viewHeight + cameraY;
            
            g.setColor(flakeColor[i]);
            drawLine(flakeX[i] - cameraX, flakeY[i] - cameraY, 
                     flakeX[i] - cameraX - 2, 5 + flakeY[i] - cameraY);
        }
    }

    private static void drawRain(ClipTarget g, int color) {
        flakeTimer++;
        if (flakeTimer >= flakeInterval) {
            flakeTimer = 0;
            flakeInterval = snowSpeeds[randomRange(0, 3)];
            flagY = !flagY;
        }
        
        if (!flakesInitialized) {
            for (int i = 0; i < 120; i++) {
                flakeX[i] = nextRandom() % 100 * Constants.viewWidth / 100 + cameraX;
                flakeY[i] = nextRandom() % 100 * Constants.viewHeight / 100 + cameraY;
                // In rain, flakeColor stores a horizontal drift from -5 to -1 instead of a colour.
                flakeColor[i] = nextRandom() % 5 - 5;
                flakeSize[i] = (byte)(nextRandom() % 2);
            }
            flakesInitialized = true;
        }
        
        if (flagY) {
            flakeCount++;
            if (flakeCount >= 120) {
                flakeCount = 120;
            }
        } else {
            flakeCount--;
            if (flakeCount <= 0) {
                flakeCount = 0;
            }
        }
        
        g.setColor(0xFFFFFFFF);
        
        if (windTimer > 1) {
            windTimer--;
        } else if (windStrength != 0) {
            int sign = windStrength > 0 ? 1 : -1;
            windStrength -= sign;
            windTimer = 3;
            if (windStrength == 0) {
                windTimer = nextRandom() % 30 + 80;
            }
        } else {
            windTimer = nextRandom() % 30 + 80;
            windStrength = randomRange(-3, 3);
        }
        
        for (int i = 0; i < flakeCount; i++) {
            flakeX[i] += flakeColor[i] + windStrength;
            flakeY[i] += 1;
            // Size-0 drops fall two pixels per frame and are drawn as single pixels; the others
            // fall one.
            if (flakeSize[i] == 0) {
                flakeY[i]++;
            }
            
            flakeX[i] = (flakeX[i] + Constants.viewWidth - cameraX) % Constants.viewWidth + cameraX;
            flakeY[i] = (flakeY[i] + Constants.viewHeight - cameraY) % Constants.viewHeight + cameraY;
            
            if (flakeSize[i] != 0) {
                drawLine(g, flakeX[i] - cameraX, flakeY[i] - cameraY, 
                        flakeX[i] - cameraX, flakeY[i] - cameraY);
            } else {
                fillRect(g, flakeX[i] - cameraX, flakeY[i] - cameraY, 1, 1);
            }
        }
    }
    
    private static void drawSnow(ClipTarget g, int color, int scrollSpeed) {
        flakeTimer++;
        flagY = true;
        
        if (!flakesInitialized) {
            for (int i = 0; i < 50; i++) {
                flakeX[i] = nextRandom() % Constants.viewWidth;
                flakeY[i] = nextRandom() % Constants.viewHeight;
                flakeColor[i] = randomRange(5, 15);
                flakeSize[i] = 0;
            }
            flakesInitialized = true;
        }
        
        g.setColor(color);
        
        for (int i = 0; i < 50; i++) {
            flakeY[i] -= scrollSpeed;
            
            if (flakeY[i] < 0) {
                flakeY[i] += Constants.viewHeight;
            } else if (flakeY[i] > Constants.viewHeight) {
                flakeY[i] -= Constants.viewHeight;
            }
            
            flakeSize[i]++;
            // In snow, flakeSize is a twinkle counter from 0 up to the per-flake limit in
            // flakeColor, and the cross arms are counter / 5 pixels long.
            if (flakeSize[i] > flakeColor[i]) {
                flakeSize[i] = 0;
            }
            
            int segmentLength = flakeSize[i] / 5;
            drawLine(g, flakeX[i] - segmentLength, flakeY[i], 
                    flakeX[i] + segmentLength, flakeY[i]);
            drawLine(g, flakeX[i], flakeY[i] - segmentLength, 
                    flakeX[i], flakeY[i] + segmentLength);
        }
    }

    static final void fillRect(ClipTarget g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    static void drawBorderBox(ClipTarget g, int x, int y, int width, int height, int color) {
        // The top byte of the colour is the alpha and the low 24 bits the RGB.
        int alpha = color >>> 24;
        int rgb = color & 16777215;
        drawLine(g, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawLine(g, x, y, x, y + height, rgb, alpha, alpha);
        drawLine(g, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawLine(g, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }
	
	public static int globalCounter;
	private static boolean isInitialized;
	/** All screen point functions are relative to this point. */
	public static PathNode pivotPoint;
	private static int tickCount;
	private static Sprite bottomBar2;
	public static int selection;
	private static byte[] stateBuffer;
	private static int[] intBuffer;
	private static int[][] savedModels;
	private static SpriteSheet modelOwner;
	private static int eventId;
	static int frameLimit;
	private static int[] cosTable;
	private static boolean isActive;
	private static int offsetX3;
	private static int offsetY3;
	private static int viewWidth;
	private static int viewHeight;
	public static boolean levelActive;
	static Actor menuSprite;
	static Actor hintTimer;
	static Actor specialActor;
	private static ClipTarget offscreenGraphics = null;
	private static int[][] blurParams;
	private static byte[][] byteTable;
	private static byte[][] dataTable;
	private static byte[] byteData;
	private static byte[] rawBytes;
	public static boolean isEnabled;
	public static int[] counters;
	public static int count;
	private static int[] intTable;
	private static int[] intValues;
	private static int[] intOffsets;
	private static byte[] extraBytes;

	/**
	 * Draws an anti-aliased line whose alpha is interpolated between the two end points.
	 */
	private static void drawLine(ClipTarget p_target, int x1, int y1, int x2, int y2, int color, int thick1Ht, int thick2Ht) {
		int colorA;
		int colorB;
		int endX;
		int endY;
		int startX;
		int startY;
		// The longer axis drives the loop so that every step along it yields exactly one pixel
		// pair. Endpoints and their end alphas are swapped together so that the loop always runs
		// in increasing coordinates.
		if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
			if (x2 < x1) {
				colorA = thick2Ht;
				colorB = thick1Ht;
				startX = x2;
				startY = y2;
				endX = x1;
				endY = y1;
			} else {
				colorA = thick1Ht;
				colorB = thick2Ht;
				startX = x1;
				startY = y1;
				endX = x2;
				endY = y2;
			}
			int dx = endX - startX;
			int dy = endY - startY;
			int iStep;
			int xPos;
			int colorStep;
			if (dx != 0) {
				// The slope is in 16.16 fixed point. For example, dy=3 and dx=4 give 49152, which
				// is 0.75 of a pixel per column. A zero length gives a zero slope instead of
				// dividing by zero.
				iStep = (dy << 16) / dx;
			} else {
				iStep = 0;
			}
			// The minor-axis position starts one step in from the start point, because iStep is
			// already added here.
			xPos = (startY << 16) + 0 + iStep;
			if (dx != 0) {
				colorStep = ((colorB - colorA) << 16) / dx;
			} else {
				colorStep = 0;
			}
			int[] a = SpriteSheet.getTempBuffer(null);
			// colorB is reused from here on as the running alpha in 16.16 fixed point, starting
			// from the start point's alpha.
			colorB = colorA << 16;
			int xx;
			if (startX > p_target.getClipX()) {
				xx = startX;
			} else {
				xx = p_target.getClipX();
			}
			if (endX >= p_target.getClipX() + p_target.getClipWidth()) {
				endX = p_target.getClipX() + p_target.getClipWidth();
			}
			// Columns cut off by the left clip edge still advance the position and alpha, so a
			// clipped line stays on the same path as the unclipped one.
			int skipped = xx - startX;
			xPos = xPos + iStep * skipped;
			colorB += skipped * colorStep;
			int bottomEdge = p_target.getClipY() + p_target.getClipHeight();
			int leftEdge = p_target.getClipY();
			boolean huh = false;
			for (; xx < endX; xx++) {
				int writeLine = xPos >> 16;
				if (writeLine >= leftEdge && writeLine < bottomEdge) {
					huh = true;
					int nLine = 0xffff & xPos;
					// The fractional part of the position splits the alpha between the two
					// neighbouring pixels. The nearer pixel gets the larger share: a fraction of
					// 0x4000 gives this pixel about three quarters and the next about one quarter.
					// Only the top byte of the product is kept, as alpha, and the low 24 bits come
					// from color.
					a[0] = (65535 - nLine >> 8) * colorB & ~0xffffff | color;
					a[1] = (nLine >> 8) * colorB & ~0xffffff | color;
					drawRGB(p_target, a, 0, 1, xx, writeLine, 1, 2, true);
					xPos += iStep;
					colorB += colorStep;
				} else {
					xPos += iStep;
					colorB += colorStep;
					// The minor-axis position moves the same way on every step. Once the line has
					// been inside the clip band and then leaves it, no later step can come back
					// in, so the rest is skipped.
					if (huh) {
						return;
					}
				}
			}
		} else {
			if (y2 < y1) {
				colorA = thick2Ht;
				colorB = thick1Ht;
				startX = x2;
				startY = y2;
				endX = x1;
				endY = y1;
			} else {
				colorA = thick1Ht;
				colorB = thick2Ht;
				startX = x1;
				startY = y1;
				endX = x2;
				endY = y2;
			}
			int dx = endX - startX;
			int dy = endY - startY;
			int iStep;
			int xPos;
			int colorStep;
			if (dy != 0) {
				// This is the same 16.16 stepping as the horizontal case, with the roles of x and
				// y exchanged.
				iStep = (dx << 16) / dy;
			} else {
				iStep = 0;
			}
			xPos = (startX << 16) + 0 + iStep;
			if (dy != 0) {
				colorStep = ((colorB - colorA) << 16) / dy;
			} else {
				colorStep = 0;
			}
			colorB = colorA << 16;
			int[] a = SpriteSheet.tempIntBuffer;
			int yy;
			if (startY > p_target.getClipY()) {
				yy = startY;
			} else {
				yy = p_target.getClipY();
			}
			if (endY >= p_target.getClipY() + p_target.getClipHeight()) {
				endY = p_target.getClipY() + p_target.getClipHeight();
			}
			int skipped = yy - startY;
			xPos = xPos + iStep * skipped;
			colorB += skipped * colorStep;
			int bottomEdge = p_target.getClipX() + p_target.getClipWidth();
			int leftEdge = p_target.getClipX();
			boolean lOLRand = false;
			for (; yy < endY; yy++) {
				int writeLine = xPos >> 16;
				if (writeLine >= leftEdge && writeLine < bottomEdge) {
					lOLRand = true;
					int nLine = 0xffff & xPos;
					a[0] = (65535 - nLine >> 8) * colorB & ~0xffffff | color;
					a[1] = (nLine >> 8) * colorB & ~0xffffff | color;
					// In this case the two weighted pixels sit side by side in one row, so the
					// data is drawn as 2 wide and 1 high.
					drawRGB(p_target, a, 0, 2, writeLine, yy, 2, 1, true);
					xPos += iStep;
					colorB += colorStep;
				} else {
					xPos += iStep;
					colorB += colorStep;
					if (lOLRand) {
						return;
					}
				}
			}
		}
	}

	public static void drawColoredLine(ClipTarget p_target, int x1, int y1, int x2, int y2, int[] pColors) {
		int i = 0;

		int j = 0;

		boolean flag = false;

		flag = Math.abs(x2 - x1) > Math.abs(y2 - y1);

		while (i < pColors.length) {
			p_target.setColor(pColors[i]);

			while (j < 1) {
				if (flag) {
					drawLine(p_target, x1, y1 + j + i, x2, y2 + j + i);
				} else {
					drawLine(p_target, x1 + j + i, y1, x2 + j + i, y2);
				}

				++j;
			}

			j = 0;
			++i;
		}
	}

	/**
	 * Brightens the view area by the given color, processing it in horizontal slices that fit into pColors.
	 */
	private static final void applyPatternEffect(ClipTarget p_target, int p_color, int[] pColors) {
		int vrw = offsetX3;

		int vrh = offsetY3;
		
		int width = viewWidth;

		int height = viewHeight;

		// This is how many full rows of the view fit in pColors. Slices use one row fewer than
		// this.
		int rowWidth = pColors.length / width;

		
		int colorLength = 0; // Actually y, but poorly named
		boolean noSlices = false;
		
		int red = (p_color >> 16) & 255;
		int green = (p_color >> 8) & 255;
		int blue = p_color & 255;
		
		while (!noSlices) {
			// Set slice height
			int sliceHeight;
			// The last slice takes whatever rows are left and ends the loop. Every earlier slice
			// is rowWidth-1 rows high.
			if ((sliceHeight = height - colorLength) > rowWidth)
				sliceHeight = rowWidth - 1;
			else
				noSlices = true;
			
			scanlineCopy(pColors, 0, width, vrw, vrh + colorLength, width, sliceHeight);
			
			for (int index = width * sliceHeight; --index >= 0;) {
				int color = pColors[index];
				int r = color >> 16 & 255;
				int g = color >> 8 & 255;
				int b = color & 255;
				
				// Each channel is scaled by 1 + tint/64 and clamped. For example, a red tint of 32
				// turns r=100 into 150, and r=200 into 255.
				r += (red * r) >> 6;
				if (r > 255)
					r = 255;
				r <<= 16;

				g += (green * g) >> 6;
				if (g > 255)
					g = 255;
				g <<= 8;

				b += (blue * b) >> 6;
				if (b > 255)
					b = 255;

				pColors[index] = 0xff000000 | r | g | b;
			}
			
			writePixelData(p_target, pColors, 0, width, vrw, vrh + colorLength, width, sliceHeight, false);
			colorLength += sliceHeight;
		}
	}
	
	static final void drawImage(ClipTarget p_target, BackBuffer p_image, int x, int y, int anchor) {
		int x2 = x;
		int y2 = y;
		if (p_image == null) {
			logError(false, "DrawImage.data is null");
		}
		if ((0x14 & 0x32) == 0) {
			logError(false, "DrawImage.anchor miss vertical positioning");
		}
		if ((0x14 & 0xd) == 0) {
			logError(false, "DrawImage.anchor miss horizontal positioning");
		}
		try {
			p_target.drawImage(p_image, x2, y2, 0x14);
		} catch (Exception e) {}
	}

	/**
	 * Blends each pixel of the view area with the previous one, top-down (mode 0) or bottom-up (mode 1).
	 */
	private static final void applyShakeEffect(ClipTarget p_target, int[] pColors) {
		if (pColors == null) {
			return;
		}

		int vrw = offsetX3;

		int vrh = offsetY3;

		int width = viewWidth;

		int height = viewHeight;

		// Only mode 0 (top-down) and mode 1 (bottom-up) change anything. Any other mode leaves the
		// view untouched.
		int mode = blurParams[0][0];

		// strength is the share of the previous pixel kept in each output, out of 128. For
		// example, 64 gives an even average of the previous and current pixel.
		int strength = blurParams[0][2] >> 10;

		int rowWidth = pColors.length / width;

		if (mode == 0) {
			int lastColor = 0;

			int y = 0;
			int sliceHeight = rowWidth - 1;

			boolean loopExit = false;
			while (!loopExit) {
				if (height - y < rowWidth) {
					loopExit = true;
					sliceHeight = height - y;
				}

				scanlineCopy(pColors, 0, width, vrw, vrh + y, width, sliceHeight);

				// The first slice is seeded with its own first pixel, so the blend starts from an
				// unchanged value.
				if (y == 0)
					lastColor = pColors[0];

				int pixelCount = width * sliceHeight;

				// Red and blue are blended together in one int by using the 0xff00ff mask; green
				// is blended on its own. Blue is not kept apart from red.
				int p_color_r = 0xff00ff & lastColor;
				int p_color_g = lastColor & 0xff00;

				for (int i = 0; i < pixelCount; ++i) {
					int nextColor = pColors[i];
					int shuffledR = 0xff00ff & nextColor;
					int shuffledG = nextColor & 0xff00;
					p_color_r = ((p_color_r - shuffledR) * strength >> 7) + shuffledR & 0xff00ff;
					p_color_g = ((p_color_g - shuffledG) * strength >> 7) + shuffledG & 0xff00;

					pColors[i] = 0xff000000 | p_color_r | p_color_g;
				}

				writePixelData(p_target, pColors, 0, width, vrw, vrh + y, width, sliceHeight, false);
				// The last blended color is carried into the next slice, so the smoothing
				// continues across slice boundaries.
				lastColor = p_color_r | p_color_g;
				y += sliceHeight;
			}
		}
		// Bottom-up pass
		else if (mode == 1) {
			int lastColor = 0;
			int sliceHeight = rowWidth - 1;
			// The bottom-up pass starts with the lowest slice and moves upward one slice at a
			// time.
			int nextY = height - (rowWidth - 1);

			boolean loopExit = false;
			while (!loopExit) {
				int y;
				if (nextY < 0) {
					loopExit = true;
					y = 0;
					// The top slice keeps only the rows that are left. nextY is negative by the
					// number of rows that would lie above the view.
					sliceHeight = rowWidth - 1 + nextY;
				} else {
					y = nextY;
				}

				scanlineCopy(pColors, 0, width, vrw, vrh + y, width, sliceHeight);

				// Only the bottom slice seeds from its own last pixel. Each higher slice continues
				// from the color carried over from the slice below.
				if (y == height - (rowWidth - 1))
					lastColor = pColors[width * sliceHeight - 1];

				int p_color_r = 0xff00ff & lastColor;
				int p_color_g = lastColor & 0xff00;

				for (int i = width * sliceHeight - 1; i >= 0; --i) {
					int nextColor = pColors[i];
					int shuffledR = 0xff00ff & nextColor;
					int shuffledG = nextColor & 0xff00;
					p_color_r = ((p_color_r - shuffledR) * strength >> 7) + shuffledR & 0xff00ff;
					p_color_g = ((p_color_g - shuffledG) * strength >> 7) + shuffledG & 0xff00;

					pColors[i] = 0xff000000 | p_color_r | p_color_g;
				}

				writePixelData(p_target, pColors, 0, width, vrw, vrh + y, width, sliceHeight, false);
				lastColor = p_color_r | p_color_g;
				nextY = y - sliceHeight;
			}
		}
	}

	/**
	 * @param p_target The target for the image data to be drawn to.
	 * @param p_rgbData Array of rgb.
	 * @param offset Offset into the array of 0 or greater.
	 * @param scanlen Width of a row of the image data stored in the array.
	 * @param x Horizontal coordinate of the upper left corner of the image.
	 * @param y Vertical coordinate of the upper left corner of the image.
	 * @param width Width of the image in pixels to draw.
	 * @param height Height of the image in pixels to draw.
	 * @param flag Indicates whether the alpha channel is processed.
	 */
	static final void drawRGB(ClipTarget p_target, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height, boolean flag) {
		drawRgbEx(p_target, p_rgbData, offset, scanlen, x, y, width, height, flag, true, 0);
	}
	/**
	 * @param amount Transform flags applied to the data before it is drawn; 0 for none.
	 */
	static final void drawRgbEx(ClipTarget p_target, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height, boolean flag, boolean flag2, int amount) {
		drawRgbFull(p_target, p_rgbData, offset, scanlen, x, y, width, height, flag, flag2, amount, -1, true);
	}
	/**
	 * Draws a region of an array of pixels, transformed as specified by amount.
	 * @param amount Transform flags applied to the data before it is drawn; 0 for none, bit 4 swaps width and height.
	 */
	static final void drawRgbFull(ClipTarget p_target, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height, boolean flag, boolean flag2, int amount, int anchor, boolean flag3) {
		int flipWidth;
		int flipHeight;
		int scan;
		int[] finalRgbData;

		if (p_rgbData == null) {
			logError(false, "DrawRGB. invalid parameter: rgbData is null");
		}
		if (offset < 0) {
			logError(false, "DrawRGB. invalid parameter: offset < 0");
		}
		if (width < 0) {
			logError(false, "DrawRGB. invalid parameter: width < 0");
		}
		if (height < 0) {
			logError(false, "DrawRGB. invalid parameter: height < 0");
		}
		if (scanlen <= 0) {
			logError(false, "DrawRGB. invalid parameter: scanlength <= 0");
		}
		// This checks that the last row read, offset + (height-1)*scanlen + width, stays within
		// the array.
		if (offset + width + (height - 1) * scanlen > p_rgbData.length) {
			logError(false, "DrawRGB. invalid parameter(s) out of array bounds");
		}
		// Transformed data is treated as one contiguous width-by-height block, so rows must not
		// have padding.
		if (amount != 0 && scanlen != width) {
			logError(false, "DrawRGB. invalid parameter mix: flags are not 0 and scanlength is not the width!");
		}

		if (amount != 0) {
			// With bit 4 set the output is drawn with width and height swapped, and the row length
			// becomes the original height.
			if ((amount & 4) != 0) {
				flipHeight = width;
				flipWidth = height;
				scan = height;
			} else {
				flipHeight = height;
				flipWidth = width;
				scan = scanlen;
			}

			finalRgbData = SpriteSheet.transformRgb(p_rgbData, flipWidth, flipHeight, amount);
		} else {
			flipHeight = height;
			flipWidth = width;
			scan = scanlen;
			finalRgbData = p_rgbData;
		}
		
		int xOff = p_target.getTranslateX();
		int yOff = p_target.getTranslateY();

		// The translation is removed while drawing and restored afterwards, with x and y shifted
		// by the same amount, so the pixels land where they would under the translation.
		p_target.translate(-xOff, -yOff);
		p_target.drawRGB(finalRgbData, offset, scan, x + xOff, y + yOff, flipWidth, flipHeight, flag);
		p_target.translate(xOff, yOff);
	}

	/**
	 * Copies a region of the image's pixels into p_rgbData.
	 */
	public static final void copyPixelsFrom(BackBuffer buffer, int[] p_rgbData, int offset, int scanlen, int x, int y, int width, int height) {
		buffer.getRGB(p_rgbData, offset, scanlen, x, y, width, height);
	}
	
	static void loadModels(SpriteSheet p_model) {
		modelOwner = p_model;
		int count = p_model.paletteCount;
		
		// A copy of every palette is kept before rebuildPalettes changes them in place. modelOwner
		// records which sprite the copies belong to.
		savedModels = new int[p_model.paletteCount][];
		for (int i = 0; i < count; i++) {
			int length = p_model.palettes[i].length;
			savedModels[i] = new int[p_model.palettes[i].length];
			System.arraycopy(p_model.palettes[i], 0, savedModels[i], 0, length);
		}
		
		p_model.clearCaches();
	}

	/**
	 * Scales the alpha of every non-transparent color of the first palette by p_alphaMaskB percent.
	 */
	static void applyAlphaTable(SpriteSheet p_target, int p_alphaMaskA, int p_alphaMaskB) {
		if (p_target.paletteCount >= 0) {
			for (int i = 0; i < p_target.palettes[0].length; i++) {
				// Colors whose RGB is 0xff00ff are skipped, so their alpha stays as it was.
				if ((p_target.palettes[0][i] & 0xffffff) == 0xff00ff) {
					continue;
				}
				// The alpha is scaled by a percentage. For example, alpha 255 at 50 becomes 127.
				// p_alphaMaskA is not used.
				int alpha = ((p_target.palettes[0][i] >> 24) & 0xff) * p_alphaMaskB / 100;
				p_target.palettes[0][i] &= 0xffffff;
				p_target.palettes[0][i] |= (alpha & 0xff) << 24;
			}
		}
	}

	/**
	 * Opens the pack file and loads its tables.
	 * @param p_file Name of the package file.
	 */
	private static void loadStage(String p_file, int p_index, int p_end) {
		if (p_file == null) {
			logError(false, "Math_Init.packName is null");
		}
		loadPath(p_file);
		cosTable = (int[]) readResource(0);
		readResource(1);
		releasePackStreams();
	}

	/**
	 * Draws a string of text at the given position with the current graphics.
	 * @param str The String to be drawn.
	 * @param x The x coordinate of the anchor point
	 * @param y The y coordinate of the anchor point.
	 * @param anchor The anchor point for positioning the text; bit 2 is replaced by 0x40.
	 */
	private static void drawText(String str, int x, int y, int anchor) {
		if (str == null) {
			logError(false, "DrawString.str is null");
		}
		if ((anchor & 0x32) == 0) {
			logError(false, "DrawString.anchor miss vertical positionning");
		}
		if ((anchor & 0xd) == 0) {
			logError(false, "DrawString.anchor miss horizontal positionning");
		}
		if ((anchor & 2) != 0) {
			// When bit 2 is set in the anchor, it is replaced by 0x40 before the anchor is passed
			// to drawString.
			anchor = anchor & ~2 | 0x40;
		}
		try {
			graphics.drawString(str, x, y, anchor);
		} catch (Exception e) {
		}
	}

	/**
	 * @param p_string The string of text data.
	 * @param id The group of text boxes.
	 * @param index The text box in the group.
	 * @param x The text string's horizontal coordinate.
	 * @param y The text string's vertical coordinate.
	 */
	private static void drawFormatted(String p_string, int id, int index, int x, int y) {
		drawTextEntry(p_string, tileData[id][index], x, y, -1, false);
	}

	/**
	 * Stores the provided data as the first record of the named record store, then closes it.
	 * @param p_recordName
	 * @param p_data
	 */
	private static void saveRecord(String p_recordName, byte[] p_data, int p_len2, int p_len) {
		try {
			openStore(p_recordName);
			// Record ids start at 1. An existing first record is overwritten, so the store never
			// holds more than the one record written here. Only p_len bytes are written.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, p_data, 0, p_len);
			} else {
				recordStore.addRecord(p_data, 0, p_len);
			}
		} catch (BaseWidget rmsException) {
			// A write failure only builds a message that is never used. The store is closed either
			// way.
			new StringBuffer().append("ERROR! Failed writing into RMS: ").append(rmsException).toString();
		}
		closeRecordStore();
	}

	/**
	 * Draws text inside the box described by p_textBounds.
	 * @param p_text Text being drawn; when null the box is drawn in red instead.
	 * @param p_textBounds
	 * @param p_x X coordinate of rendered text.
	 * @param p_y Y coordinate of rendered text.
	 * @param p_wrap Whether the text is wrapped to the box.
	 */
	private static void drawTextEntry(String p_text, short[] p_textBounds, int p_x, int p_y, int p_reserved, boolean p_wrap) {
		int ix;
		int iy;
		int classpos;
		int offsetx0;
		int sy;
		short framestart = p_textBounds[12];

		short framemax = p_textBounds[13];
		short numframes = p_textBounds[14];
		int offsetx = -(framemax * 5) / 100;
		int offsety = -(numframes * 5) / 100;

		// For example, framestart 200 gives classpos 10. Values of framestart above 400 make
		// classpos negative and take the second branch.
		classpos = (400 - framestart) * 50 / 1000;
		if (classpos >= 0) {
			sy = offsetx0 = 0;
			iy = 1;
			// offsetx0 ends as 1+...+20 = 210. sy adds the terms from classpos upward, so for
			// classpos 10 it is 165, and the offset uses (210-165)/210 of the frame size.
			while (iy <= 20) {
				offsetx0 += iy;
				if (iy >= classpos) {
					sy += iy;
				}
				++iy;
			}
			ix = p_x + ((offsetx0 - sy) * framemax / offsetx0 + offsetx);
			iy = p_y + ((offsetx0 - sy) * numframes / offsetx0 + offsety);
		} else {
			sy = offsetx0 = 0;
			iy = 1;
			// Here offsetx0 is 1+...+5 = 15. sy adds the terms from -classpos to 5, which scales
			// the negative 5% offsets.
			while (iy <= 5) {
				offsetx0 += iy;
				if (iy >= -classpos) {
					sy += iy;
				}
				++iy;
			}
			ix = p_x + offsetx * sy / offsetx0;
			iy = p_y + offsety * sy / offsetx0;
		}
		
		short hAlign = p_textBounds[9]; // Horizontal alignment; 0 for left alignment, 1 for center alignment, 2 for right alignment
		ix += p_textBounds[2]; // Horizontal offset
		iy += p_textBounds[3]; // Vertical offset
		short width = p_textBounds[5];
		short height = p_textBounds[6];
		short vAlign = p_textBounds[10]; // Vertical alignment; 0 for top alignment, 1 for center alignment, 2 for bottom alignment
		short font = p_textBounds[7];
		short palette = p_textBounds[8];
		int fontNum = font == 0 ? 6 : 7;
		int anchor;
		switch (vAlign) {
		// An alignment value outside 0-2 resets the coordinate to 0 instead of keeping the
		// computed one.
		default:
			iy = 0;
			anchor = 0;
			break;
		case 0:
			anchor = 16;
			break;
		case 1:
			iy += height >> 1;
			anchor = 2;
			break;
		case 2:
			iy += height;
			anchor = 32;
		}
		switch (hAlign) {
		default:
			ix = 0;
			break;
		case 0:
			anchor |= 4;
			break;
		case 1:
			ix += width >> 1;
			anchor |= 1;
			break;
		case 2:
			ix += width;
			anchor |= 8;
		}
		// The font's palette is saved and restored, so a palette override in the box data affects
		// only this text.
		int savedPalette = sprites[fontNum].getPalette();
		if (palette >= 0) {
			sprites[fontNum].setPalette(palette);
		}
		if (p_text == null) {
			graphics.setColor(0xff0000);
			drawRect(ix, iy, width, height);
		} else if (p_wrap) {
			short[] glyphLengths = sprites[fontNum].computeWrap(p_text, width, height);
			sprites[fontNum].drawWrapped(graphics, p_text, glyphLengths, ix, iy, 0, -1, anchor);
		} else {
			sprites[fontNum].drawText(graphics, p_text, ix, iy, anchor);
		}
		sprites[fontNum].setPalette(savedPalette);
	}
	
	/**
	 * Resets the level. Unless ignoreMessage is set, the objects are restored from the saved state when one
	 * exists; otherwise the level objects are spawned again.
	 */
	private static void resetState(boolean ignoreMessage) {
		resetCounters();
		clearObjects();
		levelActive = false;
		setSuspended(false);
		
		if (activeDialog != null)
			activeDialog.stop();
		activeDialog = null;
		resetInput();
		if (!ignoreMessage)
			counters[4]++;
		
		if (!ignoreMessage && hasSavedState()) {
			// The saved state is a 32-byte header followed by one 18-byte record per object.
			// collisionMap holds the level's object definitions.
			if (hasSavedState() && collisionMap != null) {
				setCameraTarget(readShort(stateBuffer, 0), readShort(stateBuffer, 2));
				runningScore = readShort(stateBuffer, 4);
				counters[0] = readInt(stateBuffer, 8);
				counters[2] = readInt(stateBuffer, 16);
				counters[3] = readInt(stateBuffer, 20);
				pageNumber = readShort(stateBuffer, 26);
				count = readShort(stateBuffer, 28);
				short objectCounts = readShort(stateBuffer, 30);
				int i = 0;
				
				// Each entry is a length byte followed by that many little-endian shorts.
				while (i < collisionMap.length) {
					int len = collisionMap[i] & 255;
					short data[] = new short[len];
					++i;

					for (int j = 0; j < len; ++j) {
						data[j] = (short) (collisionMap[i] & 255 | (collisionMap[i + 1] & 255) << 8);
						i += 2;
					}

					short objectId = data[1];
					int k = 0;
					while (k < objectCounts) {
						// Record layout relative to pc: id at 0, x at 2, y at 4, animation at 6,
						// state at 8, flags (int) at 10, frame at 14, depth at 16.
						int pc = k * 18 + 32;
						if (objectId != readShort(stateBuffer, pc)) { // Look for the saved record of this object
							++k;
							continue;
						}
						// Only objects that have a saved record are created. Definitions with no
						// matching id are not restored.
						Actor object = Actor.create(data[0], data);
						object.screenX = 0;
						object.screenY = 0;
						if (object.type == 0) {
							player = (Effects) object;
							player.initState();
							Effects.resetBoundsA();
						}
						// When several objects qualify, the last one created becomes hintTimer,
						// menuSprite or specialActor. Because objects are created in list order,
						// the player's target lookup below sees hintTimer only if it was created
						// earlier.
						if (hasFlag(2097152) && object.type == 33 && !object.isIdle()) {
							hintTimer = object;
						}
						if (object.type == 37) {
							menuSprite = object;
						}
						
						if (object.type == 22 && object.params[2] > 0) {
							specialActor = object;
						}
						
						// Saved positions are whole pixels and are stored with 8 fractional bits.
						object.posX = readShort(stateBuffer, pc + 2) << 8;
						object.posY = readShort(stateBuffer, pc + 4) << 8;
						short spriteId = readShort(stateBuffer, pc + 6);
						object.state = readShort(stateBuffer, pc + 8);
						object.flags = readInt(stateBuffer, pc + 10);
						short animFrame = readShort(stateBuffer, pc + 14);
						object.depth = readShort(stateBuffer, pc + 16);
						
						// A failure while setting the animation is ignored, so the object keeps
						// its default animation.
						try {
							if (object.type >= 0 && object.type < 100) {
								if (!Actor.isWeaponKind(object.type)) {
									object.setAnim(spriteId, animFrame);
								}
							}
						}
						catch (Exception ignore) {}

						if (object.type == 0) {
							// When a pivot point exists, the player is placed on it instead of at
							// the saved position.
							if (pivotPoint != null) {
								object.posX = pivotPoint.x;
								object.posY = pivotPoint.y;
							}
							if (object.state == 57 || object.state == 58) {
								if (hintTimer != null)
									((Effects)object).setTarget(hintTimer);
								else {
									Actor emptyParticle = object.spawnChild(object.posX, object.posY, 1, 1, true);
									((Effects)object).setTarget(emptyParticle);
								}
							} else if (object.state == 60 || object.state == 61 || object.state == 62 || object.state == 70 || object.state == 71 || object.state == 72) {
								Actor wind = object.spawnChild(object.posX, object.posY, 1, true);
								((Effects)object).setTarget(wind);
							}
						} else if (object.type == 38) {
							if (object.state == 1 || object.state == 2 || object.state == 5) {
								object.updateBounds(1);
								object.params[12] = object.bounds2[3];
							}
						} else if (object.type == 15) {
							int iconIndex = Actor.mapIconToKind(spriteId);
							if (iconIndex < 0) {
								object.params[11] = -1;
								object.params[12] = -1;
							} else {
								int tempX = PaletteConstants.iconTable[iconIndex * 6];
								int tempY = PaletteConstants.iconTable[iconIndex * 6 + 1];
								object.params[11] = tempX;
								object.params[12] = tempY;
							}
						} else if (object.type == 20) {
							object.updateHitOffsets();
							if (object.params[5] == 5)
								object.anchorPoint = Actor.findItemById(object.params[9]);
						} else if (object.type == 8) {
							object.state = 0;
						}
						break;
					}
				}
				resetSlots(0);
				setFlag(0);
			}
		} else {
			pendingReset = false;
			resumeAllowed = true;
			resetCounters(false);
			// All 1000 pool slots are cleared before the level objects are spawned again.
			for (int i = 0; i < 1000; i++) {
				Actor.itemPool[i] = null;
				Actor.itemCount = 0;
			}
			for (int i = 0; i < 5; i++) {
				Sprite.setLayerPosition(i, 0, 0);
			}
			clearObjects();
			spawnObjects(collisionMap);
			resetSlots(0);
			if (player != null) {
				Effects.resetBoundsA();
				setFlag(0);
			}
		}
		// This runs on both the restore path and the respawn path.
		bottomBar2.play(36, 1, true);
	}

	private static int delayFrames;

	private static int blurRadius;

	static boolean colorKeyed;

	static int srcWidth;

	static int srcHeight;

	static Actor cursorSet;

	private static ClipTarget spareGraphics = null;

	private static boolean hasOffscreenBuffer = true;

	private static int dirtyTick;

	private static int alphaTables;

	private static int fadeAlpha;

	private static int[] scratchBuffer;

	private static byte[] mapBuffer;

	private static Sprite[] actorTable;

	static void logError(boolean p_fatal, String p_msg) {
		new StringBuffer().append("ERROR . ").append(p_msg).toString();
		new Throwable();
	}

	private static void spawnObjects(byte[] scrData) {
		delayFrames = 2;
		resetCounters();
		flagY = true;
		flakeTimer = 0;
		short bbPtr = 0;
		try {
			// each record: a count byte followed by that many little-endian shorts
			while (bbPtr < scrData.length) {
				int count = scrData[bbPtr] & 0xff;
				short[] values = new short[count];
				bbPtr++;
				for (int i = 0; i < count; i++) {
					// Shorts are read low byte first; a truncated record throws and the catch ends
					// loading with the actors made so far.
					values[i] = (short) ((scrData[bbPtr] & 0xff) | (scrData[bbPtr + 1] & 0xff) << 8);
					bbPtr += 2;
				}
				short sCurActType = values[0];
				// Records whose fifth value is 38 create no actor.
				if (values[4] != 38) {
					Actor ca = Actor.create(sCurActType, values);
					// Type 0 becomes the player, type 37 the menu sprite, type 22 with a positive
					// third parameter the cursor; later records overwrite earlier ones.
					if (ca.type == 0)
						player = (Effects) ca;
					else if (ca.type == 37)
						menuSprite = ca;
					else if (ca.type == 22 && ca.params[2] > 0)
						cursorSet = ca;
					Actor.linkItems();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void clearRect(int[] r) {
		r[0] = r[2] = r[1] = r[3] = 0;
	}

	private static void drawBox(int[] r, int c) {
		graphics.setColor(c);
		int x = toScreenX(r[0]);
		int y = toScreenY(r[1]);
		// Rect bounds are 24.8 fixed point, so the size is shifted down by 8 bits.
		int width = (r[2] - r[0]) >> 8;
		int height = (r[3] - r[1]) >> 8;
		fillRect(graphics, x, y, width, height);
	}

	private static final void scanlineCopy(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		if (rgbData == null)
			logError(false, "Error in PFX_ReadPixelData: destination buffer is null!");
		if (hasOffscreenBuffer)
			copyPixelsFrom(offscreenSprite, rgbData, 0, scanlength, x, y, width, height);
	}

	// additive blend with per-channel saturation, alpha forced to opaque
	private static final void applyFirstPass(int[] rgbData, int ptrStart, int addX, int rowStride, int[] pixelsOutBuffer, int step, int stepInc, int length, int addPtr, int ptrToLenght) {
		int ptr = 0;
		// Loops until step equals length exactly, so length must be reachable from step in steps
		// of stepInc.
		while (step != length) {
			int ptr2 = ptrStart + addX;
			for (int i = addPtr; i >= 0; i--) {
				int p1 = rgbData[ptr2];
				int p2 = pixelsOutBuffer[ptr];
				// Channels are added in place, so red and green can pass their byte and are capped
				// at 0xFF0000 and 0xFF00 before recombining.
				int red = (p1 & 0xFF0000) + (p2 & 0xFF0000);
				int green = (p1 & 0xFF00) + (p2 & 0xFF00);
				int blue = (p1 & 0xFF) + (p2 & 0xFF);
				if (red > 16711680)
					red = 16711680;
				if (green > 65280)
					green = 65280;
				if (blue > 255)
					blue = 255;
				pixelsOutBuffer[ptr] = blue | (0xFF000000 | red | green);
				ptr2 += ptrToLenght;
				ptr++;
			}
			step += stepInc;
			ptrStart += rowStride;
		}
	}

	// horizontal box blur with a sliding window; the output is written transposed
	private static void tintStrip(int[] src, int[] dst, int width, int height, int step, int offset) {
		if (mapBuffer == null)
			mapBuffer = new byte[15616];
		int widthMinus = width - 1;
		// Window size is 2*offset+1; the table maps a channel sum up to 255*r2 to its average,
		// e.g. offset 2 gives r2 5 and sum 1000 maps to 200.
		int r2 = offset * 2 + 1;
		// The table is rebuilt only when the radius changes; mapBuffer holds 15616 bytes, enough
		// for r2 up to 61.
		if (blurRadius != offset) {
			// lookup table: channel sum -> average
			for (int i = 0; i < r2 * 256; i++)
				mapBuffer[i] = (byte) (i / r2);
			blurRadius = offset;
		}
		int offset1 = width * 0;
		for (int y = 0; y < step; y++) {
			int ta = 0;
			int tg = 0;
			int tr = 0;
			int tb = 0;
			int p_x;
			// The first window clamps positions left of 0 and right of widthMinus to the edge
			// pixels, so edge pixels count several times.
			for (p_x = -offset; p_x <= offset; p_x++) {
				int p1 = p_x;
				if (p1 >= 0) {
					if (p1 > widthMinus)
						p1 = widthMinus;
				} else
					p1 = 0;
				int c = src[p1 + offset1];
				ta += c >>> 24;
				tr += c >> 16 & 0xFF;
				tg += c >> 8 & 0xFF;
				tb += c & 0xFF;
			}
			// Output goes to column y of dst, stepping by step per pixel, so a second pass over
			// dst blurs the other axis.
			p_x = y;
			for (int x = 0; x < width; x++) {
				dst[p_x] = (mapBuffer[ta] & 0xFF) << 24 | (mapBuffer[tr] & 0xFF) << 16 | (mapBuffer[tg] & 0xFF) << 8 | mapBuffer[tb] & 0xFF;
				// Slide the window: add the pixel entering on the right and drop the one leaving
				// on the left, both clamped to the row.
				int addX = x + offset + 1;
				if (addX > widthMinus)
					addX = widthMinus;
				int subX = x - offset;
				if (subX < 0)
					subX = 0;
				int c1 = src[addX + offset1];
				int c2 = src[subX + offset1];
				int suba = (c1 >>> 24) - (c2 >>> 24);
				// Subtraction happens in place before the shift, so a negative red difference
				// keeps its sign through the arithmetic shift.
				int subr = (c1 & 0xFF0000) - (c2 & 0xFF0000) >> 16;
				int subg = (c1 & 0xFF00) - (c2 & 0xFF00) >> 8;
				int subb = (c1 & 0xFF) - (c2 & 0xFF);
				ta += suba;
				tr += subr;
				tg += subg;
				tb += subb;
				p_x += step;
			}
			offset1 += width;
		}
	}

	private static void insertActor(Actor[] list, Actor new_actor, int current, int actorCount) {
		if (current >= 0 && current < list.length) {
			// Shifts entries right to make room; list must have space at actorCount, and an
			// out-of-range current leaves the list unchanged.
			for (int i = actorCount; i > current; i--)
				list[i] = list[i - 1];
			list[current] = new_actor;
		}
	}

	private static void applyFrame(short[] params, int offsetX, int offsetY) {
		boolean drawAction = params[10] == 1;
		if (drawAction) {
			short sprite = params[5];
			short direction = params[6];
			short targetCharacter = params[17];
			short lifeFactor = params[14];
			short movementX = params[15];
			short movementY = params[16];
			SpriteSheet s = sprites[Constants.spriteIds[sprite]];
			if (s != null) {
				int totalX = 0;
				int remains = 0;
				// Movement is offset backwards by 5 percent so the curve starts slightly behind
				// the origin.
				int negmovX = -(movementX * 5) / 100;
				int negmovY = -(movementY * 5) / 100;
				int newX = 0;
				int newY = 0;
				// lifeFactor 400 gives sgn 0; below 400 it grows by 1 per 20, e.g. 200 gives 10;
				// above 400 it turns negative.
				int sgn = (400 - lifeFactor) * 50 / 1000;
				if (sgn >= 0) {
					// For sgn >= 0, progress is the share of 1..20 below sgn: sgn 10 gives
					// (210-165)/210 of the movement.
					for (int i = 1; i <= 20; i++) {
						totalX += i;
						if (i >= sgn)
							remains += i;
					}
					newX = offsetX + ((totalX - remains) * movementX / totalX + negmovX);
					newY = offsetY + ((totalX - remains) * movementY / totalX + negmovY);
				} else {
					// For negative sgn, the backward offset fades out as sgn rises over 1..5; from
					// 6 on nothing remains.
					sgn = sgn < 0 ? -sgn : sgn;
					for (int i = 1; i <= 5; i++) {
						totalX += i;
						if (i >= sgn)
							remains += i;
					}
					newX = offsetX + (negmovX * remains / totalX);
					newY = offsetY + (negmovY * remains / totalX);
				}
				// Alpha is restored after drawing because the sprite is shared.
				int prevAlpha = s.getPalette();
				if (params[9] == 1)
					s.setPalette(params[8]);
				// A negative target, or one with no animation, draws the sprite frame; otherwise
				// the target actor is moved there and painted.
				if (targetCharacter < 0 || actorTable[targetCharacter].getAnimId() < 0) {
					s.drawModule(graphics, direction, params[2] + newX, params[3] + newY, 0);
				} else {
					actorTable[targetCharacter].setPosition(newX + params[2], newY + params[3]);
					actorTable[targetCharacter].draw();
				}
				s.setPalette(prevAlpha);
			}
		}
	}

	public static boolean isCutscene() {
		// Busy means the player is in state 63, 64, 66 or 67.
		return player.state == 63 || player.state == 64 || player.state == 66 || player.state == 67;
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Here w and h act as far-edge coordinates; boxes wholly to one side are rejected before
		// the exact test.
		if (x1 < x2 && w1 < x2)
			return false;
		if (y1 < y2 && h1 < y2)
			return false;
		if (y1 > y2 + h2 && h1 > y2 + h2)
			return false;
		if (x1 > x2 + w2 && w1 > x2 + w2)
			return false;
		if (clipLine(x1, y1, w1, h1, x2, y2, w2, h2) != 0)
			return true;
		return false;
	}

	public static boolean containsPoint(int x, int y, int rA[]) {
		return isInRange(x, rA[0], rA[2]) && isInRange(y, rA[1], rA[3]);
	}

	public static boolean actorOverlapsRect(Actor a, int[] r_other) {
		int x1 = 0, y1 = 0, w1 = 0, h1 = 0;
		if (a == null || r_other == null)
			return false;
		if (a.type == 2 || a.type == 20) {
			// Type 2 takes its origin from params shifted to fixed point and its extent from
			// posX/posY; type 20 uses hitBox, and an empty hitBox never overlaps.
			if (a.type == 2) {
				x1 = a.params[1] << 8;
				y1 = a.params[2] << 8;
				w1 = a.posX;
				h1 = a.posY;
			} else {
				x1 = a.hitBox[0];
				y1 = a.hitBox[1];
				w1 = a.hitBox[2];
				h1 = a.hitBox[3];
				if (w1 == 0 && h1 == 0)
					return false;
			}
			int w2 = r_other[2] - r_other[0];
			int h2 = r_other[3] - r_other[1];
			return rectsOverlap(x1, y1, w1, h1, r_other[0], r_other[1], w2, h2);
		}
		return false;
	}

	private static final boolean resolveFlag(boolean setIfNoFlipOrCombo, int combMode) {
		// Mode 0 keeps the given flag, 1 forces false, 2 forces true; other values keep it.
		switch (combMode) {
		case 0:
			return setIfNoFlipOrCombo;
		case 1:
			return false;
		case 2:
			return true;
		}
		return setIfNoFlipOrCombo;
	}

	private static boolean containsTile(byte[] b, int val) {
		for (int i = 0; i < b.length; i++)
			if (b[i] == val)
				return true;
		return false;
	}

	public static boolean rectIntersects(int[] r, int[] r_other) {
		// An all-zero rect counts as empty and never intersects; touching edges do count.
		if (r[0] == 0 && r[2] == 0 && r[1] == 0 && r[3] == 0)
			return false;
		if (r_other[0] == 0 && r_other[2] == 0 && r_other[1] == 0 && r_other[3] == 0)
			return false;
		return r[0] <= r_other[2] && r[2] >= r_other[0] && r[1] <= r_other[3] && r[3] >= r_other[1];
	}

	private static byte[] readResource(String name, int entryNumber, boolean setPrefix) {
		loadPath(name);
		int totalBytes;
		int bytesProcessed;
		int available;
		InputStream readStream;
		byte[] entryData;
		try {
			totalBytes = seekToPosition(entryNumber);
			readStream = packStream;
			available = readStream.available();
			entryData = new byte[totalBytes];
			bytesProcessed = 0;
		} catch (Throwable e) {
			return null;
		}
		// An entry can span several resource streams: when a read ends short, the next stream is
		// opened and reading continues.
		while (totalBytes > 0) {
			try {
				int bytesRead = readStream(readStream, entryData, bytesProcessed, Math.min(totalBytes, available));
				bytesProcessed += bytesRead;
				GameScreen.bytesRead += bytesRead;
				totalBytes -= bytesRead;
				if (totalBytes != 0 && bytesRead != -1) {
					// continue reading from the next resource stream
					readStream = openNamedStream(name, resourceIndex + 1, null, 0);
					available = readStream.available();
					continue;
				}
			} catch (Throwable e) {
			}
			// A read error or end of stream stops reading and returns the buffer partly filled.
			break;
		}
		return entryData;
	}

	static final int[] processSpriteEffects(ClipTarget gBS, BackBuffer img, int destOffsetXY, int destOffsetXYA, int width, int height, int pHints, boolean mirror, boolean deAlpha) {
		if (img == null)
			logError(false, "PFX_ProcessSpriteEffects: img parameter is null!");
		int[] px = SpriteSheet.getTempBuffer(null);
		copyPixelsFrom(img, px, 0, width, 0, 0, width, height);
		return renderEffect(gBS, px, destOffsetXY, destOffsetXYA, width, height, pHints, mirror, deAlpha);
	}

	static final int[] renderFrame(ClipTarget gBS, byte[] src, int[] pal, int dest, int destA, int width, int height, int pHints, boolean deAlpha, boolean mirror) {
		colorKeyed = deAlpha;
		srcWidth = width;
		srcHeight = height;
		byte[] src2;
		// With any of these effect bits set, indices are transformed up front, and bit 4 swaps
		// width and height before the transform.
		if ((dirtyTick & 0x1580) != 0) {
			if ((pHints & 4) != 0) {
				srcWidth = height;
				srcHeight = width;
				width = srcWidth;
				height = srcHeight;
			}
			src2 = SpriteSheet.transformBytes(src, width, height, pHints);
		} else
			src2 = src;
		int[] auxBuffer = SpriteSheet.getIntBuffer((int[]) null, width, height);
		int[] pixelData;
		if ((dirtyTick & 0x800) != 0) {
			mirror = resolveFlag(mirror, effectParams[11][0]);
			int rW = getTableWidth();
			int rH = getTableHeight();
			int oAlpha = effectParams[11][2];
			if (src2 == null)
				logError(false, "PFX_ProcessScaling: src cannot be null!");
			int srcBufferLenght = src2.length;
			if (width < 0)
				logError(false, "PFX_ProcessScaling: The module source width is negative!");
			if (height < 0)
				logError(false, "PFX_ProcessScaling: The module source height is negative!");
			if (rW < 0)
				logError(false, "PFX_ProcessScaling: The scale X is negative!");
			if (rH < 0)
				logError(false, "PFX_ProcessScaling: The scale Y is negative!");
			// Bit 1 is handled by the column direction below; only the other transform bits
			// reorder the indices here.
			int pHintsInt = pHints & ~1;
			if (pHintsInt != 0) {
				if ((pHintsInt & 4) != 0) {
					srcWidth = height;
					srcHeight = width;
					width = srcWidth;
					height = srcHeight;
				}
				src2 = SpriteSheet.transformBytes(src2, width, height, pHintsInt);
				auxBuffer = SpriteSheet.getIntBuffer((int[]) null, width, height);
			}
			// Scaled size rounds up on any remainder: width 10 at 33 percent is 330/100 = 3 with
			// remainder 30, so resWidth is 4.
			int resWidth = width * rW / 100;
			if (rW * width % 100 != 0)
				resWidth++;
			int resHeight = height * rH / 100;
			if (rH * height % 100 != 0)
				resHeight++;
			if (resWidth > 0 && resHeight > 0) {
				// Steps are 8.8 fixed point: width 10 over resWidth 4 gives step_x 640, so source
				// columns advance by 2.5 pixels.
				int step_x = (width << 8) / resWidth;
				int step_y = (height << 8) / resHeight;
				int clipWidth = SpriteSheet.designWidth;
				int clipHeight = SpriteSheet.designHeight;
				clip: {
					int visWidth;
					int startX;
					// Negative destination offsets clip the left and top edges: startX/startY skip
					// the hidden output pixels and the destination moves to 0.
					if (dest < 0) {
						visWidth = resWidth + dest;
						if (visWidth <= 0)
							break clip;
						startX = -dest;
						dest = 0;
					} else {
						startX = 0;
						visWidth = resWidth;
					}
					int startY;
					if (destA < 0) {
						resHeight += destA;
						if (resHeight <= 0)
							break clip;
						startY = -destA;
						destA = 0;
					} else
						startY = 0;
					int endX;
					// Right and bottom edges are clipped against SpriteSheet's clip size; a fully
					// hidden area skips drawing.
					if (dest + visWidth > clipWidth) {
						visWidth = clipWidth - dest;
						if (visWidth <= 0)
							break clip;
						endX = startX + visWidth;
					} else
						endX = resWidth;
					if (destA + resHeight > clipHeight) {
						resHeight = clipHeight - destA;
						if (resHeight <= 0)
							break clip;
					}
					// number of rows that fit in the buffer before it is flushed
					int bottom_up = auxBuffer.length / visWidth;
					if (bottom_up <= 0)
						new StringBuffer().append("PFX_ProcessScaling Warning: Scale size is too big for the current buffer size: ").append(auxBuffer.length).append(" / ").append(visWidth).append(". Effect is not performed").toString();
					else if (oAlpha < 0) {
						// buffer is filled backwards, starting with the bottom rows
						int insertRowFrom = bottom_up * visWidth;
						int inCol;
						if ((pHints & 1) != 0)
							inCol = (resWidth - endX) * step_x;
						else {
							inCol = (endX - 1) * step_x;
							step_x = -step_x;
						}
						// The first flush holds the leftover rows so later flushes are all full:
						// with resHeight 10 and bottom_up 4, auxFlush is 2 and the flushes are 2,
						// 4, 4.
						int auxFlush = resHeight - resHeight / bottom_up * bottom_up;
						if (auxFlush == 0)
							auxFlush = bottom_up;
						int auxBufferPointer = auxFlush * visWidth;
						// The first block written is the bottom one; outRow then moves up by
						// bottom_up after each flush.
						int outRow = destA + resHeight - auxFlush;
						int auxCount = auxFlush;
						int inRow = (startY + resHeight) * step_y;
						while (--resHeight >= 0) {
							// Rows are produced bottom-up, so the source row steps back by step_y
							// before each row is sampled; inRow starts one row past the last
							// visible one.
							inRow -= step_y;
							int auxInCol = ((inRow >> 8) * width << 8) + inCol;
							int auxColCount = endX;
							while (true) {
								auxColCount--;
								if (auxColCount < startX)
									break;
								if (auxInCol >> 8 >= srcBufferLenght)
									logError(false, "PFX_ProcessScaling: Source image position it's outside image range!");
								// The buffer pointer is decremented before each store, so each row
								// is written right to left from the end of its block.
								auxBufferPointer--;
								auxBuffer[auxBufferPointer] = pal[src2[auxInCol >> 8]];
								auxInCol += step_x;
							}
							if (--auxCount == 0) {
								writePixelData(gBS, auxBuffer, 0, visWidth, dest, outRow, visWidth, auxFlush, deAlpha);
								outRow -= bottom_up;
								auxFlush = bottom_up;
								auxBufferPointer = insertRowFrom;
								auxCount = bottom_up;
							}
						}
					} else {
						int inCol;
						if ((pHints & 1) != 0) {
							inCol = (resWidth - startX - 1) * step_x;
							step_x = -step_x;
						} else
							inCol = startX * step_x;
						int rowsLeft;
						if (!mirror && !deAlpha) {
							int alphaBits = (oAlpha & 0xFF) << 24;
							int inAux = 0;
							int inFlush = 0;
							int insRFrom = startY * step_y;
							rowsLeft = bottom_up;
							while (inFlush < resHeight) {
								int rowPos = (insRFrom >> 8) * width;
								int cAux = 0;
								int inCPos = inCol;
								while (cAux < visWidth) {
									auxBuffer[inAux] = pal[src2[(inCPos >> 8) + rowPos]] & 0xFFFFFF | alphaBits;
									cAux++;
									inCPos += step_x;
									inAux++;
								}
								if (--rowsLeft == 0) {
									writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up, true);
									destA += bottom_up;
									inAux = 0;
									rowsLeft = bottom_up;
								}
								inFlush++;
								insRFrom += step_y;
							}
						} else if (!mirror && deAlpha) {
							int alphaBits = (oAlpha & 0xFF) << 24;
							int inAux = 0;
							int inFlush = 0;
							int insRFrom = startY * step_y;
							rowsLeft = bottom_up;
							while (inFlush < resHeight) {
								int rowPos = (insRFrom >> 8) * width;
								int cAux = 0;
								int inCPos = inCol;
								while (cAux < visWidth) {
									int auxColor = pal[src2[(inCPos >> 8) + rowPos]] & 0xFFFFFF;
									// magenta is the transparent color key
									if (auxColor != 0xFF00FF)
										auxBuffer[inAux++] = auxColor | alphaBits;
									else
										auxBuffer[inAux++] = 0;
									cAux++;
									inCPos += step_x;
								}
								if (--rowsLeft == 0) {
									writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up, true);
									destA += bottom_up;
									inAux = 0;
									rowsLeft = bottom_up;
								}
								inFlush++;
								insRFrom += step_y;
							}
						} else {
							int endG = startY * step_y;
							int insertRowTo = 0;
							int inFlush = 0;
							rowsLeft = bottom_up;
							while (inFlush < resHeight) {
								int insGRow = (endG >> 8) * width;
								int cAux = 0;
								int inCPos = inCol;
								while (cAux < visWidth) {
									int insertPixelPos = (inCPos >> 8) + insGRow;
									// Source alpha is scaled by oAlpha/256, so oAlpha 256 keeps it
									// and 128 halves it.
									int auxColor = ((pal[src2[insertPixelPos]] >>> 24) * oAlpha >> 8 & 0xff & 0xff) << 24;
									auxBuffer[insertRowTo] = pal[src2[insertPixelPos]] & 0xFFFFFF | auxColor;
									cAux++;
									inCPos += step_x;
									insertRowTo++;
								}
								if (--rowsLeft == 0) {
									writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up, true);
									destA += bottom_up;
									insertRowTo = 0;
									rowsLeft = bottom_up;
								}
								inFlush++;
								endG += step_y;
							}
						}
						// Flush the rows left over after the last full block.
						if (rowsLeft != bottom_up)
							writePixelData(gBS, auxBuffer, 0, visWidth, dest, destA, visWidth, bottom_up - rowsLeft, true);
					}
				}
			}
			pixelData = null;
		} else if ((dirtyTick & 0x400) != 0) {
			mirror = resolveFlag(mirror, effectParams[10][0]);
			int oAlpha = effectParams[10][1];
			pixelData = applyAlpha(mapIndicesToPixels(src2, pal, auxBuffer), auxBuffer, width * height, oAlpha, deAlpha, mirror);
		} else if ((dirtyTick & 0x80) != 0) {
			mirror = resolveFlag(mirror, effectParams[7][0]);
			int value = effectParams[7][2];
			int discrepancy = effectParams[7][1];
			pixelData = tintPixels(mapIndicesToPixels(src2, pal, auxBuffer), auxBuffer, width * height, value, discrepancy, deAlpha, mirror);
		} else if ((dirtyTick & 0x100) != 0) {
			mirror = resolveFlag(mirror, effectParams[8][0]);
			pixelData = drawPixelEffect(gBS, mapIndicesToPixels(src2, pal, auxBuffer), auxBuffer, dest, destA, width, height, mirror);
		} else if ((dirtyTick & 0x20) != 0) {
			pixelData = renderTiled(gBS, src2, pal, auxBuffer, dest, destA, width, height, pHints, (dirtyTick & 0x20) != 0, (dirtyTick & 0x40) != 0, true);
		} else if ((dirtyTick & 0x40) != 0) {
			pixelData = renderTiled(gBS, src2, pal, auxBuffer, dest, destA, width, height, pHints, (dirtyTick & 0x20) != 0, (dirtyTick & 0x40) != 0, true);
		} else if ((dirtyTick & 0x1000) == 0 && (dirtyTick & 0x2000) != 0 && effectParams[13][0] != 1 && effectParams[13][0] == 2) {
			pixelData = renderComposite(gBS, src2, pal, auxBuffer, dest, destA, width, height, effectParams[13][1], effectParams[13][2], effectParams[13][4], effectParams[13][6], pHints);
		} else
			pixelData = null;
		return pixelData;
	}

    private static int scratchValue;
    /**
     * One whole unit in the 8.8 fixed-point values used throughout, so 256 is 1.0 and 128 is 0.5.
     */
    static final int unitScale = 256;
    private static byte[][] byteTables;
    private static int scratchX;
    private static int scratchY;

    // Draws an indexed image stretched onto a quad whose left and right edges are vertical.
    private static int[] renderComposite(ClipTarget gfx, byte[] pixels, int[] palette, int[] buffer, int leftX,
            int leftTopY, int srcW, int srcH, int rightX, int rightTopY, int rightBottomY, int leftBottomY, int flags) {
        int clipRight = SpriteSheet.designWidth;
        int clipBottom = SpriteSheet.designHeight;
        if (rightX > leftX && leftBottomY >= leftTopY && rightBottomY >= rightTopY && (rightX > 0 && leftX < clipRight)) {
            int span = rightX - leftX;
            int srcWidthFixed = srcW << 8;
            // Source advance per screen column in 8.8 fixed point. For example, srcW 64 over a
            // span of 128 gives 16384 / 128 = 128, so each screen column moves half a source
            // column.
            int srcStep = srcWidthFixed / span;
            int srcPos;
            // Flag bit 1 mirrors horizontally by starting at the last source column and walking
            // backwards.
            if ((flags & 1) != 0) {
                // Subtracting one unit makes srcPos point at column srcW - 1 rather than past the
                // end.
                srcPos = srcWidthFixed - unitScale;
                srcStep = -srcStep;
            } else {
                srcPos = 0;
            }
            // Both edge slopes are the change in Y per screen column, in 8.8 fixed point. A top
            // edge rising 20 pixels over 100 columns gives (20 << 8) / 100 = 51.
            int topSlope = (rightTopY - leftTopY << 8) / span;
            int bottomSlope = (rightBottomY - leftBottomY << 8) / span;
            int topRun = 0;
            // This guard avoids a divide by zero when the top edge is flat. In that case topRun
            // stays 0, so no columns are skipped for a top edge below the screen.
            if (rightTopY != leftTopY) {
                // Screen columns per one pixel of top-edge rise, in 8.8. A span of 100 with a rise
                // of 20 gives 25600 / 20 = 1280, which is 5 columns per pixel.
                topRun = (span << 8) / Math.abs(rightTopY - leftTopY);
            }
            int topYFixed = leftTopY << 8;
            int bottomYFixed = leftBottomY << 8;
            // Clipping at the left advances the source position and both edges by the hidden
            // columns, so the visible part still samples the same texels.
            if (leftX < 0) {
                int skip = 0 - leftX;
                span -= skip;
                srcPos = srcStep * skip + srcPos;
                // If skipping the hidden columns moves the sampler outside the image, nothing
                // visible remains to draw.
                if (srcPos < 0 || srcPos >= srcWidthFixed) {
                    return null;
                }
                bottomYFixed = skip * bottomSlope + bottomYFixed;
                leftTopY = fromFixed(topSlope * skip + topYFixed);
                leftBottomY = fromFixed(bottomYFixed);
                leftX = 0;
            }
            int srcColumn = fromFixed(srcPos);
            if (srcColumn >= 0 && srcColumn < srcW && span > 0) {
                // When the quad runs past the right edge, the right-hand Y values are pulled back
                // along the slopes to the screen edge. Otherwise the quad's own right edge becomes
                // the clip bound for the strip loop.
                if (rightX > clipRight) {
                    int overflow = rightX - clipRight;
                    rightTopY = fromFixed((rightTopY << 8) - topSlope * overflow);
                    rightBottomY = fromFixed((rightBottomY << 8) - overflow * bottomSlope);
                    span -= overflow;
                } else {
                    clipRight = rightX;
                }
                // A top corner at or below the bottom of the screen means the leading columns show
                // nothing. topRun converts the vertical excess into columns to skip from the left.
                if (leftTopY >= clipBottom) {
                    int skipCols = fromFixed((leftTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    leftX += skipCols;
                    srcPos += srcStep * skipCols;
                    if (srcPos < 0 || srcPos >= srcWidthFixed) {
                        return null;
                    }
                    leftBottomY = fromFixed(bottomYFixed + skipCols * bottomSlope);
                    leftTopY = clipBottom - 1;
                }
                // This mirrors the case above for the right corner. The skipped columns come off
                // the right end, so clipRight is recomputed from the reduced span.
                if (rightTopY >= clipBottom) {
                    int skipCols = fromFixed((rightTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    rightBottomY = fromFixed((rightBottomY << 8) - skipCols * bottomSlope);
                    rightTopY = clipBottom - 1;
                    clipRight = leftX + span;
                }
                if (span > 0) {
                    int minY = Math.min(leftTopY, rightTopY);
                    int stripTop = minY < 0 ? 0 : minY;
                    int maxY = Math.max(rightBottomY, leftBottomY);
                    // This is the tallest column height after clamping to the screen. It sets how
                    // many columns of that height fit in the buffer.
                    int stripHeight = (maxY > clipBottom ? clipBottom : maxY) - stripTop;
                    if (stripHeight > 0) {
                        // Render in vertical strips as wide as the buffer allows
                        int stripWidth = buffer.length / stripHeight;
                        int stripCount = (clipRight - leftX) / stripWidth;
                        int prevTopY = leftTopY;
                        int strip = 0;
                        int prevBottomY = leftBottomY;
                        while (strip < stripCount) {
                            // Edge Y values at the strip's right side are interpolated linearly
                            // from the left corners in integer math. Each strip's bounding box
                            // therefore covers both of its ends.
                            int nextTopY = leftTopY + (rightTopY - leftTopY) * stripWidth * (strip + 1) / span;
                            int nextBottomY = leftBottomY + (rightBottomY - leftBottomY) * stripWidth * (strip + 1) / span;
                            int top = Math.min(prevTopY, nextTopY);
                            int bottom = Math.max(nextBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            if (bottom > clipBottom) {
                                bottom = clipBottom;
                            }
                            int height = bottom - top;
                            // The strip renderer returns the advanced source position, and the
                            // next strip continues sampling from there.
                            srcPos = renderIndexedTrapezoidStrip(buffer, pixels, palette, stripWidth, height, srcW, srcH,
                                    srcPos, leftX + stripWidth * strip, leftX + (strip + 1) * stripWidth, top, bottom,
                                    prevTopY << 8, prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            // Each strip is blitted as soon as it is built, because the same
                            // buffer is reused for the next one.
                            drawRGB(gfx, buffer, 0, stripWidth, leftX + stripWidth * strip, top, stripWidth, height, true);
                            strip++;
                            prevTopY = nextTopY;
                            prevBottomY = nextBottomY;
                        }
                        // These are the columns left after the whole strips, drawn up to clipRight
                        // with their own width.
                        int remaining = span - stripWidth * stripCount;
                        if (remaining > 0) {
                            int top = Math.min(prevTopY, rightTopY);
                            int bottom = Math.max(rightBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            // Here the shared clipBottom is lowered to the remainder's bottom
                            // edge. Nothing after this step reads the screen bound.
                            if (bottom <= clipBottom) {
                                clipBottom = bottom;
                            }
                            int height = clipBottom - top;
                            renderIndexedTrapezoidStrip(buffer, pixels, palette, remaining, height, srcW, srcH, srcPos,
                                    leftX + stripWidth * stripCount, clipRight, top, clipBottom, prevTopY << 8,
                                    prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            drawRGB(gfx, buffer, 0, remaining, leftX + stripWidth * stripCount, top, remaining, height, true);
                        }
                    }
                }
            }
        }
        return null;
    }

    private static int[] renderTiled(ClipTarget gfx, byte[] pixels, int[] palette, int[] buffer, int x, int y,
            int srcW, int outWidth, int transform, boolean firstPass, boolean secondPass, boolean readBackground) {
        return drawTransformed(gfx, mapIndicesToPixels(pixels, palette, buffer), buffer, x, y, srcW, outWidth, transform,
                firstPass, secondPass, true);
    }

    // Applies the currently enabled pixel effect while drawing the image.
    static final int[] renderEffect(ClipTarget gfx, int[] src, int x, int y, int srcW, int srcH, int transform,
            boolean keyed, boolean alphaRequested) {
        // These statics are left describing the last image handled, so later code can read its
        // size and keying.
        colorKeyed = keyed;
        srcWidth = srcW;
        srcHeight = srcH;
        int[] pixels;
        // The effects in mask 0x1580 need the orientation applied up front. Transform bit 4 is a
        // 90-degree rotation, which swaps width and height before the pixels are reoriented.
        if ((effectFlags & 0x1580) != 0) {
            if ((transform & 4) != 0) {
                srcWidth = srcH;
                srcHeight = srcW;
                srcW = srcWidth;
                srcH = srcHeight;
            }
            pixels = SpriteSheet.transformRgb(src, srcW, srcH, transform);
        } else {
            pixels = src;
        }
        int[] buffer = SpriteSheet.getIntBuffer(pixels, srcW, srcH);
        int[] result;
        // The effects are mutually exclusive and checked in priority order: scaling, then filter,
        // then blend, then the chain at the end.
        if ((effectFlags & 0x800) != 0) {
            boolean alphaBlend = resolveFlag(alphaRequested, effectParams[11][0]);
            int scaleX = getTableWidth();
            int scaleY = getTableHeight();
            int opacity = effectParams[11][2];
            if (pixels == null) {
                logError(false, "PFX_ProcessScaling: src cannot be null!");
            }
            int srcLength = pixels.length;
            if (srcW < 0) {
                logError(false, "PFX_ProcessScaling: The module source width is negative!");
            }
            if (srcH < 0) {
                logError(false, "PFX_ProcessScaling: The module source height is negative!");
            }
            if (scaleX < 0) {
                logError(false, "PFX_ProcessScaling: The scale X is negative!");
            }
            if (scaleY < 0) {
                logError(false, "PFX_ProcessScaling: The scale Y is negative!");
            }
            // The horizontal mirror (bit 1) is left out here because the scaler handles it by
            // sampling columns in reverse. Only the remaining transform bits are baked into the
            // pixels.
            int extraTransform = transform & ~1;
            if (extraTransform != 0) {
                if ((extraTransform & 4) != 0) {
                    srcWidth = srcH;
                    srcHeight = srcW;
                    srcW = srcWidth;
                    srcH = srcHeight;
                }
                pixels = SpriteSheet.transformRgb(pixels, srcW, srcH, extraTransform);
                buffer = SpriteSheet.getIntBuffer(pixels, srcW, srcH);
            }
            // This is the scaled size, rounded up so that any fraction still yields a pixel. srcW
            // 33 at 50% gives 1650 / 100 = 16 with remainder 50, so destW is 17; srcW 30 at 150%
            // gives exactly 45.
            int baseW = srcW * scaleX / 100;
            int destW = (scaleX * srcW % 100 != 0 ? 1 : 0) + baseW;
            int baseH = srcH * scaleY / 100;
            int destH = (scaleY * srcH % 100 != 0 ? 1 : 0) + baseH;
            if (destW > 0 && destH > 0) {
                // Source step per destination pixel in 8.8. Scaling 32 source columns to 64 gives
                // 8192 / 64 = 128, so each source column is used twice.
                int stepX = (srcW << 8) / destW;
                int stepY = (srcH << 8) / destH;
                int clipRight = SpriteSheet.designWidth;
                int clipBottom = SpriteSheet.designHeight;
                clip: {
                    int visibleW;
                    int skipX;
                    // A negative x hides the first -x columns. skipX starts sampling there, and
                    // the image is drawn from x 0.
                    if (x < 0) {
                        visibleW = destW + x;
                        if (visibleW <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        skipX = 0;
                        visibleW = destW;
                    }
                    int skipY;
                    if (y < 0) {
                        destH += y;
                        if (destH <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    // When the right edge is clipped, endX marks the last destination column to
                    // sample, measured from the unclipped left edge.
                    if (x + visibleW > clipRight) {
                        visibleW = clipRight - x;
                        if (visibleW <= 0) {
                            break clip;
                        }
                        endX = skipX + visibleW;
                    } else {
                        endX = destW;
                    }
                    // Rows below the screen are dropped by shrinking destH. If nothing remains,
                    // the whole draw is skipped.
                    if (y + destH <= clipBottom || (destH = clipBottom - y) > 0) {
                        // This is how many full clipped rows fit in the buffer at once. Each flush
                        // draws that many rows.
                        int rowsPerChunk = buffer.length / visibleW;
                        if (rowsPerChunk <= 0) {
                            new StringBuffer()
                                    .append("PFX_ProcessScaling Warning: Scale size is too big for the current buffer size: ")
                                    .append(buffer.length).append(" / ").append(visibleW).append(". Effect is not performed")
                                    .toString();
                        } else if (opacity < 0) {
                            // Fill the buffer bottom-up, flushing a chunk of rows at a time
                            int chunkSize = rowsPerChunk * visibleW;
                            int srcXStart;
                            // Columns are written right to left here, so the mirror sense flips:
                            // unmirrored output starts at the last column and steps backwards.
                            if ((transform & 1) != 0) {
                                srcXStart = (destW - endX) * stepX;
                            } else {
                                srcXStart = (endX - 1) * stepX;
                                stepX = -stepX;
                            }
                            // The first chunk flushed, which is the bottom of the image, holds the
                            // leftover rows, so every chunk after it is full. For example, destH
                            // 10 with 4 rows per chunk gives chunks of 2, 4 and 4.
                            int chunkRows = destH - destH / rowsPerChunk * rowsPerChunk;
                            if (chunkRows == 0) {
                                chunkRows = rowsPerChunk;
                            }
                            int bufPos = chunkRows * visibleW;
                            // The bottom chunk's screen Y. Later chunks move up by rowsPerChunk
                            // each.
                            int chunkY = y + destH - chunkRows;
                            int rowsLeft = chunkRows;
                            // Starts one row past the last visible source row, since the loop
                            // decrements before sampling.
                            int srcYFixed = (skipY + destH) * stepY;
                            while (--destH >= 0) {
                                srcYFixed -= stepY;
                                // The source row is truncated to an integer before multiplying by
                                // the width, then rescaled to 8.8 and offset by the column
                                // position.
                                int srcPos = ((srcYFixed >> 8) * srcW << 8) + srcXStart;
                                int col = endX;
                                while (true) {
                                    col--;
                                    if (col < skipX) {
                                        break;
                                    }
                                    if (srcPos >> 8 >= srcLength) {
                                        logError(false, "PFX_ProcessScaling: Source image position it's outside image range!");
                                    }
                                    bufPos--;
                                    buffer[bufPos] = pixels[srcPos >> 8];
                                    srcPos += stepX;
                                }
                                if (--rowsLeft == 0) {
                                    drawRGB(gfx, buffer, 0, visibleW, x, chunkY, visibleW, chunkRows, keyed);
                                    chunkY -= rowsPerChunk;
                                    chunkRows = rowsPerChunk;
                                    // Later chunks are full, so filling restarts at the end of a
                                    // full-size chunk.
                                    bufPos = chunkSize;
                                    rowsLeft = rowsPerChunk;
                                }
                            }
                        } else {
                            int srcXStart;
                            if ((transform & 1) != 0) {
                                srcXStart = (destW - skipX - 1) * stepX;
                                stepX = -stepX;
                            } else {
                                srcXStart = skipX * stepX;
                            }
                            int rowsLeft;
                            // Without alpha blending or keying, every pixel gets the same constant
                            // alpha taken from opacity, and the source alpha is discarded.
                            if (!alphaBlend && !keyed) {
                                int alphaBits = (opacity & 0xff) << 24;
                                int bufPos = 0;
                                int row = 0;
                                int srcYFixed = skipY * stepY;
                                rowsLeft = rowsPerChunk;
                                while (row < destH) {
                                    int rowBase = (srcYFixed >> 8) * srcW;
                                    int col = 0;
                                    int srcXFixed = srcXStart;
                                    while (col < visibleW) {
                                        buffer[bufPos] = pixels[(srcXFixed >> 8) + rowBase] & 0xffffff | alphaBits;
                                        col++;
                                        srcXFixed += stepX;
                                        bufPos++;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk, true);
                                        y += rowsPerChunk;
                                        bufPos = 0;
                                        rowsLeft = rowsPerChunk;
                                    }
                                    row++;
                                    srcYFixed += stepY;
                                }
                            } else if (!alphaBlend && keyed) {
                                // Keyed drawing writes 0 for key pixels, which makes them fully
                                // transparent. All other pixels get the constant opacity alpha.
                                int alphaBits = (opacity & 0xff) << 24;
                                int bufPos = 0;
                                int row = 0;
                                int srcYFixed = skipY * stepY;
                                rowsLeft = rowsPerChunk;
                                while (row < destH) {
                                    int rowBase = (srcYFixed >> 8) * srcW;
                                    int col = 0;
                                    int srcXFixed = srcXStart;
                                    while (col < visibleW) {
                                        int rgb = pixels[(srcXFixed >> 8) + rowBase] & 0xffffff;
                                        // Magenta is the transparent key color
                                        if (rgb != 16711935) {
                                            buffer[bufPos] = rgb | alphaBits;
                                            bufPos++;
                                        } else {
                                            buffer[bufPos] = 0;
                                            bufPos++;
                                        }
                                        col++;
                                        srcXFixed += stepX;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk, true);
                                        y += rowsPerChunk;
                                        bufPos = 0;
                                        rowsLeft = rowsPerChunk;
                                    }
                                    row++;
                                    srcYFixed += stepY;
                                }
                            } else {
                                int srcYFixed = skipY * stepY;
                                int bufPos = 0;
                                int row = 0;
                                rowsLeft = rowsPerChunk;
                                while (row < destH) {
                                    int rowBase = (srcYFixed >> 8) * srcW;
                                    int col = 0;
                                    int srcXFixed = srcXStart;
                                    while (col < visibleW) {
                                        int index = (srcXFixed >> 8) + rowBase;
                                        // With blending, the source alpha is scaled by opacity
                                        // over 256. Alpha 255 at opacity 128 gives 255 * 128 >> 8
                                        // = 127.
                                        int alphaBits = ((pixels[index] >>> 24) * opacity >> 8 & 0xff & 0xff) << 24;
                                        buffer[bufPos] = pixels[index] & 0xffffff | alphaBits;
                                        col++;
                                        srcXFixed += stepX;
                                        bufPos++;
                                    }
                                    if (--rowsLeft == 0) {
                                        drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk, true);
                                        y += rowsPerChunk;
                                        bufPos = 0;
                                        rowsLeft = rowsPerChunk;
                                    }
                                    row++;
                                    srcYFixed += stepY;
                                }
                            }
                            // Flushes the partial last chunk. y has already moved past every full
                            // chunk drawn so far.
                            if (rowsLeft != rowsPerChunk) {
                                drawRGB(gfx, buffer, 0, visibleW, x, y, visibleW, rowsPerChunk - rowsLeft, true);
                            }
                        }
                    }
                }
                result = null;
            } else {
                result = null;
            }
        } else if ((effectFlags & 0x400) != 0) {
            boolean alphaBlend = resolveFlag(alphaRequested, effectParams[10][0]);
            // The filter and blend effects return a processed pixel array instead of drawing
            // directly.
            result = applyAlpha(pixels, buffer, srcW * srcH, effectParams[10][1], keyed, alphaBlend);
        } else if ((effectFlags & 0x80) != 0) {
            boolean alphaBlend = resolveFlag(alphaRequested, effectParams[7][0]);
            result = tintPixels(pixels, buffer, srcW * srcH, effectParams[7][2], effectParams[7][1], keyed, alphaBlend);
        } else {
            // Mask 0x100 draws with an effect. Masks 0x20 and 0x40 select transform passes.
            // Trapezoid drawing runs only when mode 2 is set under 0x2000 and 0x1000 is clear.
            // Otherwise the result is null.
            result = (effectFlags & 0x100) != 0 ? drawPixelEffect(gfx, pixels, buffer, x, y, srcW, srcH, resolveFlag(alphaRequested, effectParams[8][0]))
                    : (effectFlags & 0x20) != 0
                    ? drawTransformed(gfx, pixels, buffer, x, y, srcW, srcH, transform, (effectFlags & 0x20) != 0, (effectFlags & 0x40) != 0, true)
                    : (effectFlags & 0x40) != 0
                    ? drawTransformed(gfx, pixels, buffer, x, y, srcW, srcH, transform, (effectFlags & 0x20) != 0, (effectFlags & 0x40) != 0, true)
                    : (effectFlags & 0x1000) == 0 && (effectFlags & 0x2000) != 0 && effectParams[13][0] != 1 && effectParams[13][0] == 2
                    ? drawTrapezoid(gfx, pixels, buffer, x, y, srcW, srcH, effectParams[13][1], effectParams[13][2], effectParams[13][4], effectParams[13][6], transform) : null;
        }
        return result;
    }

    // Draws an image stretched onto a quad whose left and right edges are vertical.
    private static int[] drawTrapezoid(ClipTarget gfx, int[] src, int[] buffer, int leftX, int leftTopY, int srcW, int srcH,
            int rightX, int rightTopY, int rightBottomY, int leftBottomY, int flags) {
        int clipRight = SpriteSheet.designWidth;
        int clipBottom = SpriteSheet.designHeight;
        if (rightX > leftX && leftBottomY >= leftTopY && rightBottomY >= rightTopY && (rightX > 0 && leftX < clipRight)) {
            int span = rightX - leftX;
            int srcWidthFixed = srcW << 8;
            int srcStep = srcWidthFixed / span;
            int srcPos;
            if ((flags & 1) != 0) {
                srcPos = srcWidthFixed - unitScale;
                srcStep = -srcStep;
            } else {
                srcPos = 0;
            }
            int topSlope = (rightTopY - leftTopY << 8) / span;
            int bottomSlope = (rightBottomY - leftBottomY << 8) / span;
            int topRun = 0;
            if (rightTopY != leftTopY) {
                topRun = (span << 8) / Math.abs(rightTopY - leftTopY);
            }
            int topYFixed = leftTopY << 8;
            int bottomYFixed = leftBottomY << 8;
            if (leftX < 0) {
                int skip = 0 - leftX;
                span -= skip;
                srcPos = srcStep * skip + srcPos;
                if (srcPos < 0 || srcPos >= srcWidthFixed) {
                    return null;
                }
                bottomYFixed = skip * bottomSlope + bottomYFixed;
                leftTopY = fromFixed(topSlope * skip + topYFixed);
                leftBottomY = fromFixed(bottomYFixed);
                leftX = 0;
            }
            int srcColumn = fromFixed(srcPos);
            if (srcColumn >= 0 && srcColumn < srcW && span > 0) {
                if (rightX > clipRight) {
                    int overflow = rightX - clipRight;
                    rightTopY = fromFixed((rightTopY << 8) - topSlope * overflow);
                    rightBottomY = fromFixed((rightBottomY << 8) - overflow * bottomSlope);
                    span -= overflow;
                } else {
                    clipRight = rightX;
                }
                if (leftTopY >= clipBottom) {
                    int skipCols = fromFixed((leftTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    leftX += skipCols;
                    srcPos += srcStep * skipCols;
                    if (srcPos < 0 || srcPos >= srcWidthFixed) {
                        return null;
                    }
                    leftBottomY = fromFixed(bottomYFixed + skipCols * bottomSlope);
                    leftTopY = clipBottom - 1;
                }
                if (rightTopY >= clipBottom) {
                    int skipCols = fromFixed((rightTopY - clipBottom + 1) * topRun);
                    span -= skipCols;
                    rightBottomY = fromFixed((rightBottomY << 8) - skipCols * bottomSlope);
                    rightTopY = clipBottom - 1;
                    clipRight = leftX + span;
                }
                if (span > 0) {
                    int minY = Math.min(leftTopY, rightTopY);
                    int stripTop = minY < 0 ? 0 : minY;
                    int maxY = Math.max(rightBottomY, leftBottomY);
                    int stripHeight = (maxY > clipBottom ? clipBottom : maxY) - stripTop;
                    if (stripHeight > 0) {
                        // Render in vertical strips as wide as the buffer allows
                        int stripWidth = buffer.length / stripHeight;
                        int stripCount = (clipRight - leftX) / stripWidth;
                        int prevTopY = leftTopY;
                        int strip = 0;
                        int prevBottomY = leftBottomY;
                        while (strip < stripCount) {
                            int nextTopY = leftTopY + (rightTopY - leftTopY) * stripWidth * (strip + 1) / span;
                            int nextBottomY = leftBottomY + (rightBottomY - leftBottomY) * stripWidth * (strip + 1) / span;
                            int top = Math.min(prevTopY, nextTopY);
                            int bottom = Math.max(nextBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            if (bottom > clipBottom) {
                                bottom = clipBottom;
                            }
                            int height = bottom - top;
                            srcPos = renderTrapezoidStrip(buffer, src, stripWidth, height, srcW, srcH, srcPos,
                                    leftX + stripWidth * strip, leftX + (strip + 1) * stripWidth, top, bottom,
                                    prevTopY << 8, prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            drawRGB(gfx, buffer, 0, stripWidth, leftX + stripWidth * strip, top, stripWidth, height, true);
                            strip++;
                            prevTopY = nextTopY;
                            prevBottomY = nextBottomY;
                        }
                        int remaining = span - stripWidth * stripCount;
                        if (remaining > 0) {
                            int top = Math.min(prevTopY, rightTopY);
                            int bottom = Math.max(rightBottomY, prevBottomY);
                            if (top < 0) {
                                top = 0;
                            }
                            if (bottom <= clipBottom) {
                                clipBottom = bottom;
                            }
                            int height = clipBottom - top;
                            renderTrapezoidStrip(buffer, src, remaining, height, srcW, srcH, srcPos,
                                    leftX + stripWidth * stripCount, clipRight, top, clipBottom, prevTopY << 8,
                                    prevBottomY << 8, srcStep, topSlope, bottomSlope);
                            drawRGB(gfx, buffer, 0, remaining, leftX + stripWidth * stripCount, top, remaining, height, true);
                        }
                    }
                }
            }
        }
        return null;
    }

    static final int[] drawTransformed(ClipTarget gfx, int[] src, int[] buffer, int x, int y, int srcW, int outWidth,
            int transform, boolean firstPass, boolean secondPass, boolean readBackground) {
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        int outHeight;
        // A 90-degree rotation swaps the output width and height
        if ((transform & 4) != 0) {
            outHeight = srcW;
        } else {
            outHeight = outWidth;
            outWidth = srcW;
        }
        // The visible size is first clipped against the clip rectangle's right and bottom edges.
        int visibleH = y + outHeight > clipH + clipY ? clipH + clipY - y : outHeight;
        int visibleW = x + outWidth > clipW + clipX ? clipW + clipX - x : outWidth;
        int skipX;
        // For a left or top overhang, the hidden count is recorded and the visible size is
        // recomputed from the full size.
        if (x < clipX) {
            skipX = clipX - x;
            x = 0;
            visibleW = outWidth - skipX;
        } else {
            skipX = 0;
        }
        int skipY;
        if (y < clipY) {
            skipY = clipY - y;
            visibleH = outHeight - skipY;
            y = 0;
        } else {
            skipY = 0;
        }
        int[] result;
        if (outWidth > 0 && visibleW > 0) {
            if (outHeight > 0 && visibleH > 0) {
                if (readBackground) {
                    // The screen area under the image is read into the buffer packed at a stride
                    // of visibleW.
                    scanlineCopy(buffer, 0, visibleW, x, y, visibleW, visibleH);
                }
                // Spread the clipped rows out to the full output stride
                if (visibleW != outWidth || visibleH != outHeight) {
                    // Packed rows are moved out to a stride of outWidth at their offset. Copying
                    // from the last row up keeps a row from overwriting source rows that have not
                    // been moved yet.
                    for (int row = visibleH - 1; row >= 0; row--) {
                        System.arraycopy(buffer, row * visibleW, buffer, (row + skipY) * outWidth + skipX, visibleW);
                    }
                }
                if ((transform & 4) != 0) {
                    int rowStep;
                    int rowStart;
                    int rowEnd;
                    if ((transform & 1) != 0) {
                        rowStep = -1;
                        rowStart = outHeight - 1;
                        rowEnd = -1;
                    } else {
                        rowStep = 1;
                        rowStart = 0;
                        rowEnd = outHeight;
                    }
                    int lastCol = outWidth - 1;
                    // In the rotated case, the source is walked down a column in steps of
                    // outHeight. It starts from the last column unless bit 2 reverses the
                    // direction.
                    int srcColStep = -outHeight;
                    int srcColStart = (outWidth - 1) * outHeight;
                    if ((transform & 2) != 0) {
                        srcColStep = outHeight;
                        srcColStart = 0;
                    }
                    if (firstPass) {
                        applyFirstPass(src, rowStart, srcColStart, rowStep, buffer, rowStart, rowStep, rowEnd, lastCol, srcColStep);
                    }
                    if (secondPass) {
                        applySecondPass(src, rowStart, srcColStart, rowStep, buffer, rowStart, rowStep, rowEnd, lastCol, srcColStep);
                    }
                } else {
                    int rowEnd;
                    int rowStep;
                    int rowStart;
                    // Bit 2 flips vertically by walking rows from the bottom. Bit 1 flips
                    // horizontally by walking columns from the right.
                    if ((transform & 2) != 0) {
                        rowEnd = -1;
                        rowStep = -1;
                        rowStart = outHeight - 1;
                    } else {
                        rowEnd = outHeight;
                        rowStep = 1;
                        rowStart = 0;
                    }
                    int lastCol = outWidth - 1;
                    int colStep;
                    int colStart;
                    if ((transform & 1) != 0) {
                        colStep = -1;
                        colStart = outWidth - 1;
                    } else {
                        colStep = 1;
                        colStart = 0;
                    }
                    // These convert the row walk into source offsets at a stride of srcW.
                    int srcRowStep = rowStep * srcW;
                    int srcRowStart = rowStart * srcW;
                    if (firstPass) {
                        applyFirstPass(src, srcRowStart, colStart, srcRowStep, buffer, rowStart, rowStep, rowEnd, lastCol, colStep);
                    }
                    if (secondPass) {
                        applySecondPass(src, srcRowStart, colStart, srcRowStep, buffer, rowStart, rowStep, rowEnd, lastCol, colStep);
                    }
                }
                // The statics are updated so callers see the output dimensions. The result no
                // longer needs colour keying.
                srcWidth = outWidth;
                srcHeight = outHeight;
                colorKeyed = false;
                result = buffer;
            } else {
                // When nothing is visible, the source is returned unchanged.
                result = src;
            }
        } else {
            result = src;
        }
        return result;
    }
    public static int menuOption;
    private static int layoutMode;
    private static int layoutVariant;
    private static boolean dialogOpen;
    private static int selectedIndex;
    private static GameActivity focusOwner;
    static boolean alphaProcessed;
    private static int[][] pfxParams;
    private static int[][] animKeyframes;
    private static int[][] anchorPoints;
    private static boolean menuFlag;
    private static boolean cutsceneDone;
    private static boolean isEffectsOn;
    private static short[][][] frameBuffer;
    private static short[][] cellTable;
    private static short[][] extraRecords;
    private static int activeSlot = -1;
    static int currentFrame;
    private static int currentFrame2;
    private static boolean frameLoaded;

    /**
     * Builds an alpha-only mask in dst from a horizontal band defined by pfxParams[8], colored
     * with the mask color, and flags alphaProcessed.
     */
    private static final int[] drawPixelEffect(ClipTarget p, int[] src, int[] dst, int srcOrigX, int srcOrigY, int width, int height, boolean keepAlpha)
    {
        int centerX = pfxParams[8][1];
        int circleWidth = pfxParams[8][2];
        int maskColor = pfxParams[8][3] & 0xffffff;
        int shiftBits = pfxParams[8][5];
        // Full-scale value for the ramp; only its low 8 bits reach the alpha channel, so a
        // shiftBits above 8 wraps.
        int maxVal = (1 << shiftBits) - 1;
        // When pfxParams[8][4] is nonzero, centerX is read as an absolute position and turned into
        // the band's left edge relative to the copied area; otherwise centerX is already used as
        // that left edge.
        int offsetX = pfxParams[8][4] != 0 ? centerX - srcOrigX - (circleWidth >> 1) : centerX;

        // Fills src with the region's pixels before the mask reads their alpha; src must hold at
        // least width * height entries.
        drawRGB(p, src, 0, width, srcOrigX, srcOrigY, width, height, true);

        if(!keepAlpha)
        {
            int pixelIndex = 0;
            for(int i = 0; i < height; i++)
            {
                for(int j = 0; j < width; j++)
                {
                    int distance = 0;
                    // Both band bounds are exclusive, so the columns at offsetX and offsetX +
                    // circleWidth get alpha 0; only source pixels with nonzero alpha inside the
                    // band receive the ramp.
                    boolean inX = (j > offsetX) && (j < (offsetX + circleWidth));
                    if(inX && ((src[pixelIndex] & 0xff000000) != 0))
                    {
                        int delta = j - ((circleWidth >> 1) + offsetX);
                        int absDelta = delta < 0 ? -delta : delta;
                        // This branch subtracts 1 before dividing and the keepAlpha branch does
                        // not, so the two ramps can differ by one step for the same pixel.
                        int scaled = (absDelta << shiftBits) - 1;
                        // Distance falls linearly from maxVal at the band center to near zero at
                        // its edges: shiftBits 8 and circleWidth 40 give half width 20, so a pixel
                        // 10 from the center gets 255 - (2559 / 20) = 128.
                        distance = maxVal - (scaled / (circleWidth >> 1));
                    }

                    dst[pixelIndex] = ((distance & 255) << 24) | maskColor;
                    pixelIndex++;
                }
            }
        }
        else
        {
            int pixelIndex = 0;
            for(int i = 0; i < height; i++)
            {
                for(int j = 0; j < width; j++)
                {
                    int distance = 0;
                    boolean inX = (j > offsetX) && (j < (offsetX + circleWidth));
                    if(inX && ((src[pixelIndex] & 0xff000000) != 0))
                    {
                        int delta = j - ((circleWidth >> 1) + offsetX);
                        int absDelta = delta < 0 ? -delta : delta;
                        int scaled = (absDelta << shiftBits);
                        distance = maxVal - (scaled / (circleWidth >> 1));
                    }

                    // Scale the mask by the source pixel's own alpha
                    int alpha = (distance * (src[pixelIndex] >>> 24)) >> 8;
                    // With keepAlpha, the ramp is multiplied by the source alpha and shifted down
                    // by 8, so a fully opaque source pixel (255) at the ramp peak of 255 ends up
                    // at 254, not 255.
                    dst[pixelIndex] = ((alpha & 255) << 24) | maskColor;
                    pixelIndex++;
                }
            }
        }

        alphaProcessed = true;
        return dst;
    }

    private static final int[] mapIndicesToPixels(byte[] indices, int[] palette, int[] out)
    {
        // The buffer may be shared, so it must hold at least indices.length entries; a smaller one
        // is reported through expect.
        int[] result = SpriteSheet.getTempBuffer(out);

        if(result.length < indices.length)
        {
            logError(false, "PFX_GetPalIndexARGB error: temporal buffer is too small " + result.length + " . At least " + indices.length + " is needed");
        }

        int i = indices.length;
        while(--i >= 0)
        {
            // Masks to 0..255 so bytes above 127 index the palette instead of going negative; the
            // palette needs 256 entries for the full range.
            int index = indices[i] & 0xff;
            result[i] = palette[index];
        }

        return result;
    }

    private static int[] readRecordBounds(int[] out, int groupIdx, int frameIdx)
    {
        int[] result = null;
        // Only records whose type tag is 209 carry bounds; any other record gives null and leaves
        // out untouched.
        if(animTable[groupIdx][frameIdx][0] == 209)
        {
            if(out == null)
            {
                out = new int[4];
            }

            int offset = 2;
            out[0] = animTable[groupIdx][frameIdx][offset];
            out[1] = animTable[groupIdx][frameIdx][offset + 1];
            // Offset + 2 is skipped, so out holds the fields at offsets 2, 3, 5 and 6.
            out[2] = animTable[groupIdx][frameIdx][offset + 3];
            out[3] = animTable[groupIdx][frameIdx][offset + 4];
            result = out;
        }

        return result;
    }

    /**
     * A negative alpha desaturates with color as the blend amount; a non-negative alpha writes
     * grey pixels with a new alpha and flags alphaProcessed. Pixels are processed from the last
     * index down to 0.
     */
    private static final int[] tintPixels(int[] src, int[] out, int nPixels, int color, int alpha, boolean keepProfile, boolean toAlphaChannel)
    {
        if(alpha < 0)
        {
            if(color <= 0)
            {
                int pixelIndex;
                while (nPixels != 0)
                {
                    pixelIndex = --nPixels;
                    int pixelValue = src[pixelIndex];
                    int intensity = ((pixelValue >> 16) & 255) & 0xff;
                    // Copies the red channel into green and blue to make a grey image, keeping the
                    // original alpha and red.
                    out[pixelIndex] = ((pixelValue & -65536) | ((intensity) << 8) | (intensity));
                }
            }
            else
            {
                if(color >= 255)
                {
                    // A color of 255 or more means no desaturation, so the source array itself is
                    // returned rather than out.
                    return src;
                }

                int pixelIndex;
                while (nPixels != 0)
                {
                    pixelIndex = --nPixels;
                    int pixelValue = src[pixelIndex];
                    int intensity = ((pixelValue >> 16) & 255) & 0xff;
                    out[pixelIndex] = (pixelValue & -65536);
                    // Moves green and blue toward their original values by color/256, so a color
                    // of 128 lands halfway between the grey and the source pixel.
                    out[pixelIndex] = ((out[pixelIndex]) | ((intensity + ((((((pixelValue >> 8) & 255) & 0xff)) - intensity) * color >> 8) & 255) << 8));
                    out[pixelIndex] = ((out[pixelIndex]) | ((intensity + (((pixelValue & 255) - intensity) * color >> 8)) & 255));
                }
            }
        }
        else
        {
            int pixelIndex;
            alphaProcessed = true;
            if (toAlphaChannel)
            {
                while (nPixels != 0)
                {
                    pixelIndex = --nPixels;
                    int intensity = (((src[pixelIndex] >> 16) & 255) & 0xff);
                    // Scales the existing alpha by alpha/256, so a source alpha of 255 with alpha
                    // 128 gives 127.
                    out[pixelIndex] = (intensity | (((((src[pixelIndex] >>> 24) * alpha >> 8)) & 255) << 24) | (intensity << 16) | (intensity << 8));
                }
            }
            else
            {
                if(keepProfile)
                {
                    int finalAlpha = alpha << 24;
                    while (nPixels != 0)
                    {
                        pixelIndex = --nPixels;
                        // Only the magenta mask 0xFF00FF is checked, so any pixel whose red and
                        // blue are both 255 is cleared to fully transparent, whatever its green.
                        if ((0xff00ff & src[pixelIndex]) != 0xff00ff)
                        {
                            int intensity = (((src[pixelIndex] >> 16) & 255) & 0xff);
                            out[pixelIndex] = (intensity | ((intensity << 16) | finalAlpha | (intensity << 8)));
                        }
                        else
                        {
                            out[pixelIndex] = 0;
                        }
                    }
                }
                else
                {
                    int finalAlpha2 = alpha << 24;
                    while (nPixels != 0)
                    {
                        pixelIndex = --nPixels;
                        int intensity = (((src[pixelIndex] >> 16) & 255) & 0xff);
                        out[pixelIndex] = (intensity | ((intensity << 16) | finalAlpha2 | (intensity << 8)));
                    }
                }
            }
        }
        return out;
    }

    private static final int[] applyAlpha(int[] src, int[] dst, int nPixels, int alpha, boolean keepProfile, boolean isPremultiplied)
    {
        int newAlpha = 0xff;
        // Clamps the requested alpha to 0..255; a value of 300 becomes 255 and -5 becomes 0.
        newAlpha = (alpha < 0 ? 0 : alpha > 255 ? 0xff : alpha) & 0xff;
        if (isPremultiplied)
        {
            while (nPixels-- > 0)
            {
                // Scales each pixel's own alpha instead of replacing it, so a half-transparent
                // pixel stays proportionally fainter.
                dst[nPixels] = (((src[nPixels] >>> 24) * newAlpha >> 8) & 255) << 24 | (src[nPixels] & 0xffffff);
            }
        }
        else if(keepProfile)
        {
            int newVal = newAlpha << 24;
            while (nPixels-- > 0)
            {
                // Pixels that are exactly magenta 0xFF00FF are treated as the transparent key and
                // written as 0.
                if ((src[nPixels] & 0xffffff) != 0xff00ff)
                {
                    dst[nPixels] = newVal | (src[nPixels] & 0xffffff);
                }
                else
                {
                    dst[nPixels] = 0;
                }
            }
        }
        else
        {
            int newVal = newAlpha << 24;
            while (nPixels-- > 0)
            {
                dst[nPixels] = newVal | (src[nPixels] & 0xffffff);
            }
        }

        alphaProcessed = true;
        return dst;
    }


    private static int[] computeSlotBounds(short[] keyframe)
    {
        int[] bounds = new int[4];
        short spriteId = keyframe[5];
        short animId = keyframe[6];
        short baseX = keyframe[2];
        short baseY = keyframe[3];

        SpriteSheet spr = sprites[PaletteConstants.spriteIndex[spriteId]];
        // Animated entries take the rect of frame 0 relative to the keyframe origin, already as a
        // width and height; static frames return corner coordinates that are converted here to a
        // width and height.
        if(spr.rectCountOf(animId) > 0)
        {
            int[] frameRect = new int[4];
            spr.readOffsets(animId, 0, frameRect, 0);
            bounds[0] = baseX + frameRect[0];
            bounds[1] = baseY + frameRect[1];
            bounds[2] = frameRect[2];
            bounds[3] = frameRect[3];
        }
        else
        {
            int[] frameRect = new int[4];
            spr.measureModules(frameRect, animId, baseX, baseY, 0);
            bounds[0] = frameRect[0];
            bounds[1] = frameRect[1];
            bounds[2] = (frameRect[2] - frameRect[0]);
            bounds[3] = (frameRect[3] - frameRect[1]);
        }

        return bounds;
    }

    private static short[] createSpriteRecord(int x, int y, int index, short[] keyframe)
    {
        // The record is a 5-short header (type 205, x, y, index, payload size) followed by the
        // payload; the writes below assume a payload of at least 13 shorts.
        int recordSize = getSlotSize(205);
        short[] record = new short[5 + recordSize];
        record[0] = 205;
        record[4] = (short)recordSize;
        record[1] = (short)x;
        record[2] = (short)y;
        record[3] = (short)index;
        record[5] = keyframe[5];
        record[6] = keyframe[6];
        record[7] = keyframe[7];
        // Keyframe field 8 is not copied; field 9 goes into record slot 8, the slot the
        // slot-drawing code overwrites with a frame number.
        record[8] = keyframe[9];
        record[9] = 1;
        record[10] = 1;
        record[11] = 0;
        record[12] = 0;
        record[13] = 0;
        record[14] = 0;
        record[15] = 0;
        record[16] = 0;
        record[17] = (short)-1;

        return record;
    }

    private static void clearSpriteData()
    {
        // Every one of the 33 groups starts out null, so they must be loaded before drawSlots or
        // the other draw methods index them.
        tileData = animTable = new short[33][][];
        frameBuffer = sourceFrames = new short[33][][];
        for (int i = 0; i < 33; i++)
        {
            animTable[i] = null;
            frameBuffer[i] = null;
        }

        cellTable = null;
        extraRecords = null;
        actorTable = null;
        frameLoaded = false;
    }

    static final void reloadSlotLayers(int pfxSlot)
    {
        setEffectParam(11, 1, pfxSlot);
        setEffectParam(11, 3, pfxSlot);
        setEffectParam(11, 4, pfxSlot);
    }

    private static void drawSlots()
    {
        if (!frameLoaded)
        {
            int[] slotOffsets = itemFlags;
            int aniGroup = currentFrame;
            int aniFrame = currentFrame2;
            int sel = focusSlot;
            int n = itemCount;
            int scroll = scrollOffset;
            int maxVis = menuVisibleCount;
            short xOffset = animTable[aniGroup][aniFrame][9];
            short yOffset = animTable[aniGroup][aniFrame][10];

            // Slots wrap around modulo n as the list scrolls; n of 0 with a positive
            // menuVisibleCount would divide by zero.
            for (int i = 0; i < Math.min(n, maxVis); i++)
            {
                int slotIdx = (scroll + i) % n;
                int yDelta = -((xOffset + yOffset) * scroll);
                int repIdx;
                int visIdx;

                // cellTable holds blocks of n records: 0..n-1 normal, n..2n-1 selected, 2n..3n-1
                // flagged (top bit set) backgrounds, with matching content at 4n, 5n and 6n.
                if (sel == slotIdx)
                {
                    repIdx = slotIdx + n;
                    visIdx = 5 * n + slotIdx;
                }
                else if ((slotOffsets[slotIdx] & 0x80000000) == Integer.MIN_VALUE)
                {
                    repIdx = (n << 1) + slotIdx;
                    visIdx = 6 * n + slotIdx;
                }
                else
                {
                    repIdx = 0 + slotIdx;
                    visIdx = (n << 2) + slotIdx;
                }

                applyFrame(cellTable[repIdx], 0, yDelta);

                if (activeSlot != slotIdx)
                {
                    // The low 28 bits of an item flag give the frame to draw; the top bit only
                    // marks the flagged style.
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], 0, yDelta);
                }
            }
        }
        else
        {
            int[] slotOffsets = itemFlags;
            int aniGroup = currentFrame;
            int sel = focusSlot;
            int n = itemCount;

            // Each slot keeps a pair of records: background at 2*i, content at 2*i+1
            for (int i = 0; i < n; i++)
            {
                int repIdx = i << 1;
                int visIdx = (i << 1) + 1;

                if (cellTable[repIdx] != null)
                {
                    int recordIdx = (i << 1) + 1;
                    short repFrame;
                    short visFrame;

                    if (sel == i)
                    {
                        repFrame = animTable[aniGroup][recordIdx][10];
                        visFrame = animTable[aniGroup][recordIdx][15];
                    }
                    else if ((slotOffsets[i] & 0x80000000) == Integer.MIN_VALUE)
                    {
                        repFrame = animTable[aniGroup][recordIdx][11];
                        visFrame = animTable[aniGroup][recordIdx][16];
                    }
                    else
                    {
                        visFrame = animTable[aniGroup][recordIdx][14];
                        repFrame = -1;
                    }

                    // The shared record is copied so that changing its frame field for this draw
                    // does not alter cellTable.
                    short[] repRecord = new short[cellTable[repIdx].length];
                    for (int k = 0; k < cellTable[repIdx].length; k++)
                    {
                        repRecord[k] = cellTable[repIdx][k];
                    }

                    if (repFrame > -1)
                    {
                        repRecord[8] = repFrame;
                    }

                    applyFrame(repRecord, 0, 0);

                    if (activeSlot != i)
                    {
                        short[] visRecord = new short[cellTable[visIdx].length];
                        for (int k = 0; k < cellTable[visIdx].length; k++)
                        {
                            visRecord[k] = cellTable[visIdx][k];
                        }

                        if (visFrame > -1)
                        {
                            visRecord[8] = visFrame;
                        }

                        drawShortFrame(slotOffsets[i] & 0xFFFFFFF, aniGroup, visRecord, 0, 0);
                    }
                }
            }
        }
    }

    private static void drawAnchoredSlots()
    {
        int[] slotOffsets = itemFlags;
        int aniGroup = currentFrame;
        int sel = focusSlot;
        int n = itemCount;
        int scroll = scrollOffset;
        int maxVis = menuVisibleCount;
        int xVar = Constants.rowHeight;
        int yVar = Constants.rowSpacing;

        for (int pass = 0; pass < 2; pass++)
        {
            for (int i = 0; i < Math.min(n, maxVis); i++)
            {
                int slotIdx = (scroll + i) % n;
                int yDelta = -((xVar + yVar) * scroll);
                int repIdx;
                int visIdx;
                boolean selected = (sel == slotIdx);

                // The selected slot is drawn on the first pass, the others on the second
                if ((!selected && (pass == 0)) || (selected && (pass == 1)))
                {
                    continue;
                }

                if (selected)
                {
                    // While fading out (except layoutMode 2 with layoutVariant 18), the selected
                    // background alternates each blinkPeriod ticks between its normal record and
                    // the 3n block.
                    if (((fadeDirection == -1) && (layoutMode != 2)) || ((fadeDirection == -1) && (layoutMode == 2) && (dialogTextId != 18)))
                    {
                        boolean blink = ((frameTick / Constants.blinkPeriod) % 2) != 0;
                        repIdx = blink ? slotIdx : slotIdx + 3 * n;
                        visIdx = 7 * n + slotIdx;
                    }
                    else
                    {
                        repIdx = slotIdx + n;
                        visIdx = 5 * n + slotIdx;
                    }

                    // Keeps the selected slot's background and content positions in anchorPoints
                    // for use elsewhere.
                    anchorPoints[0][0] = cellTable[repIdx][2];
                    anchorPoints[0][1] = cellTable[repIdx][3];
                    anchorPoints[1][0] = cellTable[visIdx][2];
                    anchorPoints[1][1] = cellTable[visIdx][3];
                }
                else
                {
                    if ((slotOffsets[slotIdx] & 0x80000000) == Integer.MIN_VALUE)
                    {
                        repIdx = (n << 1) + slotIdx;
                        visIdx = 6 * n + slotIdx;
                    }
                    else
                    {
                        repIdx = 0 + slotIdx;
                        visIdx = (n << 2) + slotIdx;
                    }
                }

                // animKeyframes rows from index 2 hold per-row offsets in 8.8 fixed point; the
                // shift drops the fraction.
                int xDelta = animKeyframes[i + 2][0] >> 8;
                int yDelta2 = animKeyframes[i + 2][1] >> 8;

                // In screen state 6 the rows are drawn at their base positions, ignoring scroll
                // and animated offsets.
                if (stage == 6)
                {
                    yDelta = 0;
                    xDelta = 0;
                    yDelta2 = 0;
                }

                applyFrame(cellTable[repIdx], 0 + xDelta, yDelta + yDelta2);

                if (activeSlot != slotIdx)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], xDelta, yDelta + yDelta2);
                }
            }
        }
    }

    private static void drawEdgeSlots()
    {
        int xVar = Constants.rowHeight;
        int yVar = Constants.rowSpacing;
        int[] slotOffsets = itemFlags;
        int aniGroup = currentFrame;
        int sel = focusSlot;
        int n = itemCount;
        int scroll = scrollOffset;
        int maxVis = menuVisibleCount;

        for (int i = 0; i < Math.min(n, maxVis); i++)
        {
            int slotIdx = (scroll + i) % n;
            int yDelta = -((xVar + yVar) * scroll);
            int repIdx;
            int visIdx;

            if (sel == slotIdx)
            {
                repIdx = slotIdx + n;
                visIdx = 5 * n + slotIdx;
            }
            else if ((slotOffsets[slotIdx] & 0x80000000) == Integer.MIN_VALUE)
            {
                repIdx = (n << 1) + slotIdx;
                visIdx = 6 * n + slotIdx;
            }
            else
            {
                repIdx = 0 + slotIdx;
                visIdx = (n << 2) + slotIdx;
            }

            int yDelta2 = animKeyframes[i + 2][1] >> 8;
            applyFrame(cellTable[repIdx], 0, yDelta + yDelta2);

            if (activeSlot != slotIdx)
            {
                // Entries 10, 11 and 57 get an on/off icon (frame 12 or 13) next to their label
                if ((slotOffsets[slotIdx] & 0xFFFFFFF) == 10)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], -Constants.toggleShift + Constants.togglePadding, yDelta + yDelta2);
                    // The toggle icon goes to the right of the label, which is moved left to make
                    // room.
                    drawShortFrame(cutsceneDone ? 12 :  13, aniGroup, cellTable[visIdx], (Constants.toggleShift << 1) + (Constants.togglePadding << 1), yDelta + yDelta2);
                }
                else if ((slotOffsets[slotIdx] & 0xFFFFFFF) == 11)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], -Constants.toggleShift + Constants.togglePadding, yDelta + yDelta2);
                    drawShortFrame(isEffectsOn ? 12 : 13, aniGroup, cellTable[visIdx], (Constants.toggleShift << 1) + (Constants.togglePadding << 1), yDelta + yDelta2);
                }
                else if ((slotOffsets[slotIdx] & 0xFFFFFFF) == 57)
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], -Constants.toggleShift + Constants.togglePadding - Constants.extraShift, yDelta + yDelta2);
                    drawShortFrame(dialogOpen ? 12 : 13, aniGroup, cellTable[visIdx], (Constants.toggleShift << 1) + (Constants.togglePadding << 1), yDelta + yDelta2);
                }
                else
                {
                    drawShortFrame(slotOffsets[slotIdx] & 0xFFFFFFF, aniGroup, cellTable[visIdx], 0, yDelta + yDelta2);
                }
            }
        }
    }

    protected static void moveToBackground()
    {
        if (!inBackground)
        {
            // Set before the sounds stop, so that a repeat call never stops them twice.
            inBackground = true;
            Sprite.stopAllSounds();
        }
    }

    private void claimFocus()
    {
        setFrozen(true);
        // Makes this canvas current only when the owner shows something else, so an
        // already-current canvas is not set again.
        if ((GameScreen.focusOwner != null) && (GameScreen.focusOwner.getScreen() != this))
        {
            GameScreen.focusOwner.setCurrent((BaseCanvas) this);
        }
    }

    protected static final void quitGame()
    {
        selectedIndex = -1;
    }

// Holds the config dump routine, which builds a "name = value" line for each engine
// setting; the built strings are not kept.

	/**
	 * Builds one "name = value" line per engine setting and discards each string. Every value is a
	 * literal typed into the line, not read from a field. Changing a setting elsewhere will not
	 * change what this routine builds, so edit both places together.
	 */
	private static void dumpConfig() {
		// Each name is padded with spaces so the "=" lands in the same column on every line. A
		// longer name needs the padding shortened by the same amount to keep the column. For
		// example, "screenWidth" (11 characters) plus its spaces fills the same width as
		// "sprite_fontDisableBackslashChangePaletteEffect" plus its shorter run of spaces.
		new StringBuffer().append("screenWidth                                            = ").append(400).toString();
		new StringBuffer().append("screenHeight                                           = ").append(240).toString();
		// Appending a boolean to a StringBuffer writes the text "true" or "false". Appending an
		// int writes it in decimal, so a negative value such as -1 comes out as "-1".
		new StringBuffer().append("useSystemGc                                            = ").append(false).toString();
		new StringBuffer().append("lowMemoryLimit                                         = ").append(0).toString();
		new StringBuffer().append("highMemoryLimit                                        = ").append(0).toString();
		new StringBuffer().append("useFrameDT                                             = ").append(true).toString();
		new StringBuffer().append("platformRequestOnExit                                  = ").append(true).toString();
		new StringBuffer().append("disableNotifyDestroyed                                 = ").append(false).toString();
		new StringBuffer().append("exitOnFailedAssert                                     = ").append(false).toString();
		new StringBuffer().append("useRepaintAtResume                                     = ").append(true).toString();
		new StringBuffer().append("useSafeFillRect                                        = ").append(false).toString();
		new StringBuffer().append("useDrawLineClippingBug                                 = ").append(false).toString();
		new StringBuffer().append("useSafeDrawRegion                                      = ").append(true).toString();
		new StringBuffer().append("useSoftwareDoubleBuffer                                = ").append(false).toString();
		new StringBuffer().append("useSoftwareDoubleBufferScaling                         = ").append(false).toString();
		new StringBuffer().append("useSoftwareDoubleBufferLarge                           = ").append(false).toString();
		// Both this limiter and sprite_animFPS further down are dumped as 13. They are independent
		// literals, so changing one does not change the other.
		new StringBuffer().append("FPSLimiter                                             = ").append(13).toString();
		new StringBuffer().append("useSleepInsteadOfYield                                 = ").append(true).toString();
		// A name indented by four spaces belongs under the unindented setting just above it. This
		// line sits under useSleepInsteadOfYield. The indent eats into the padding, so the "="
		// column is unchanged.
		new StringBuffer().append("    sleepDurationWhenSuspended                         = ").append(1).toString();
		new StringBuffer().append("allowCustomSleepTime                                   = ").append(false).toString();
		new StringBuffer().append("useCallSerially                                        = ").append(true).toString();
		// Indented under useCallSerially.
		new StringBuffer().append("    threadWaitOnInterrupt                              = ").append(false).toString();
		new StringBuffer().append("useServiceRepaints                                     = ").append(true).toString();
		new StringBuffer().append("useFakeInterruptHandling                               = ").append(false).toString();
		// Indented under useFakeInterruptHandling. Its value of 3000 is dumped even though the
		// parent line is false.
		new StringBuffer().append("    FakeInterruptThreshold                             = ").append(3000).toString();
		new StringBuffer().append("useDrawPartialRGB                                      = ").append(false).toString();
		new StringBuffer().append("useDrawRGBTranslationFix                               = ").append(true).toString();
		new StringBuffer().append("MIDP2forceNonFullScreen                                = ").append(false).toString();
		new StringBuffer().append("useNokiaS60SetClipBugfix                               = ").append(false).toString();
		new StringBuffer().append("useDrawRGBOffsetFix                                    = ").append(false).toString();
		new StringBuffer().append("alphaRectBufferSize                                    = ").append(50).toString();
		new StringBuffer().append("alphaRectUseImage                                      = ").append(true).toString();
		new StringBuffer().append("useFillTriangleSoft                                    = ").append(false).toString();
		// This setting is dumped as -1 rather than a boolean, so its line reads "= -1".
		new StringBuffer().append("useGetDisplayColorMagentaFix                           = ").append(-1).toString();
		new StringBuffer().append("divideLargeImageDrawing                                = ").append(false).toString();
		// The maximum width and height are dumped as 1000 each, even though
		// divideLargeImageDrawing above is false.
		new StringBuffer().append("divideLargeImageDrawing_maxWidth                       = ").append(1000).toString();
		new StringBuffer().append("divideLargeImageDrawing_maxHeight                      = ").append(1000).toString();
	
		new StringBuffer().append("softkeyOKOnLeft                                        = ").append(true).toString();
		// The key codes are all negative literals, -1 through -7, and are written out with their
		// sign.
		new StringBuffer().append("keycodeLeftSoftkey                                     = ").append(-6).toString();
		new StringBuffer().append("keycodeRightSoftkey                                    = ").append(-7).toString();
		new StringBuffer().append("keycodeFire                                            = ").append(-5).toString();
		new StringBuffer().append("keycodeUp                                              = ").append(-1).toString();
		new StringBuffer().append("keycodeDown                                            = ").append(-2).toString();
		new StringBuffer().append("keycodeLeft                                            = ").append(-3).toString();
		new StringBuffer().append("keycodeRight                                           = ").append(-4).toString();
		new StringBuffer().append("useKeyAccumulation                                     = ").append(true).toString();
		// Indented under useKeyAccumulation.
		new StringBuffer().append("    useQwertyKeyboard                                  = ").append(false).toString();
		new StringBuffer().append("useAbsoluteValueOfKeyCode                              = ").append(false).toString();
		new StringBuffer().append("blackberryTrackballSensitivity                         = ").append(0).toString();
		new StringBuffer().append("useBBFirmware420                                       = ").append(false).toString();
		new StringBuffer().append("useBugFixMultipleKeyPressed                            = ").append(false).toString();
		new StringBuffer().append("useNativeKeyBehavior                                   = ").append(false).toString();
		new StringBuffer().append("useVolumeKeys                                          = ").append(false).toString();
		// The two volume key codes are indented under useVolumeKeys and dumped as 0.
		new StringBuffer().append("    keycodeVolumeUp                                    = ").append(0).toString();
		new StringBuffer().append("    keycodeVolumeDown                                  = ").append(0).toString();
		new StringBuffer().append("simulateNavigation                                     = ").append(false).toString();
		new StringBuffer().append("simulatedHoldDuration                                  = ").append(2).toString();
		new StringBuffer().append("useFlashLightInsteadOfVibration                        = ").append(false).toString();
		new StringBuffer().append("math_fixedPointBase                                    = ").append(8).toString();
		new StringBuffer().append("math_angleFixedPointBase                               = ").append(8).toString();
		new StringBuffer().append("math_AtanUseCacheTable                                 = ").append(true).toString();
		new StringBuffer().append("text_useStringCache                                    = ").append(false).toString();
		new StringBuffer().append("text_useStringCachePool                                = ").append(false).toString();
		// Indented under text_useStringCachePool.
		new StringBuffer().append("    text_stringCachePoolSize                           = ").append(50).toString();
		new StringBuffer().append("text_useInternalUTF8Converter                          = ").append(false).toString();
		new StringBuffer().append("text_useMultipleTextPacks                              = ").append(true).toString();
		// Indented under text_useMultipleTextPacks, as is text_maxStringsLog2 on the next line.
		new StringBuffer().append("    text_maxPacks                                      = ").append(32).toString();
		new StringBuffer().append("    text_maxStringsLog2                                = ").append(10).toString();
		new StringBuffer().append("text_useTextFormatByLanguageRules                      = ").append(false).toString();
		
		new StringBuffer().append("sound_enable                                           = ").append(true).toString();
		// Lines indented by four spaces sit under sound_enable. The line indented by eight spaces
		// sits one level deeper, under sound_enableThread. Deeper nesting keeps the same "="
		// column by using less padding.
		new StringBuffer().append("    sound_numberOfChannels                             = ").append(2).toString();
		new StringBuffer().append("    sound_enableThread                                 = ").append(false).toString();
		new StringBuffer().append("        sound_useSynchronization                       = ").append(false).toString();
		
		// These four-space lines are still under sound_enable. The eight-space lines below them
		// nest under sound_useCachedPlayers.
		new StringBuffer().append("    sound_useJSR135                                    = ").append(true).toString();
		new StringBuffer().append("    sound_useCachedPlayers                             = ").append(false).toString();
		new StringBuffer().append("        sound_useRealizedPlayers                       = ").append(false).toString();
		new StringBuffer().append("        sound_usePrefetchedPlayers                     = ").append(false).toString();
		new StringBuffer().append("    sound_useSetMediaTimeBeforePlay                    = ").append(false).toString();
		new StringBuffer().append("    sound_useFakeMediaDuration                         = ").append(false).toString();
		new StringBuffer().append("    sound_useFreeChannelOnStop                         = ").append(true).toString();
		new StringBuffer().append("    sound_useStopSoundsOnInterrupt                     = ").append(true).toString();
		new StringBuffer().append("    sound_useSetLevel                                  = ").append(false).toString();
		new StringBuffer().append("    sound_useFader                                     = ").append(false).toString();
		new StringBuffer().append("    sound_useFaderLoopingBugFix                        = ").append(false).toString();
		new StringBuffer().append("sound_allowURLCreation                                 = ").append(false).toString();
		// Indented under sound_allowURLCreation.
		new StringBuffer().append("    sound_forcePromptOnURLLoad                         = ").append(false).toString();
		new StringBuffer().append("sound_debugVerbose                                     = ").append(false).toString();
		new StringBuffer().append("sound_usePlayerListener                                = ").append(false).toString();
		new StringBuffer().append("sound_useADPCMtoPCMConversion                          = ").append(false).toString();
		new StringBuffer().append("sound_maxQueueLength                                   = ").append(7).toString();
		
		new StringBuffer().append("pack_skipbufferSize                                    = ").append(256).toString();
		new StringBuffer().append("pack_keepLoaded                                        = ").append(false).toString();
		new StringBuffer().append("pack_dbgDataAccess                                     = ").append(false).toString();
		new StringBuffer().append("pack_useBlackBerryGZipDecompression                    = ").append(false).toString();
		new StringBuffer().append("pack_supportLZMADecompression                          = ").append(false).toString();
		new StringBuffer().append("pack_useSDCard                                         = ").append(false).toString();
		new StringBuffer().append("pack_use_CORE_ResourceManager                          = ").append(true).toString();
		// Indented under pack_use_CORE_ResourceManager.
		new StringBuffer().append("    pack_CORE_ReadFromStreamBug                        = ").append(false).toString();
		new StringBuffer().append("    pack_CORE_UseStreamReset                           = ").append(false).toString();

		new StringBuffer().append("rms_usePackRead                                        = ").append(false).toString();
		new StringBuffer().append("rms_useSharing                                         = ").append(false).toString();
		// The maximum record size is dumped as -1, not as a positive size.
		new StringBuffer().append("rms_maxRecordSize                                      = ").append(-1).toString();
		new StringBuffer().append("rms_disableScratchPad                                  = ").append(false).toString();
			
		new StringBuffer().append("tileset_useTileShift                                   = ").append(false).toString();
		
		new StringBuffer().append("tileset_maxLayerCount                                  = ").append(5).toString();
		new StringBuffer().append("tileset_useIndexAsShort                                = ").append(false).toString();
		new StringBuffer().append("tileset_usePixelEffects                                = ").append(true).toString();
		new StringBuffer().append("tileset_useClip                                        = ").append(false).toString();
		new StringBuffer().append("tileset_useBugFixImageOddSize                          = ").append(false).toString();
		
		new StringBuffer().append("tileset_useLayerLastUpdatedArea                        = ").append(true).toString();
		// Indented under tileset_useLayerLastUpdatedArea.
		new StringBuffer().append("    tileset_maxUpdatedAreas                            = ").append(6).toString();
		new StringBuffer().append("tileset_useRenderRedirectToBuffer                      = ").append(false).toString();
		new StringBuffer().append("tileset_useMultiSprites                                = ").append(false).toString();
		new StringBuffer().append("tileset_useMultiBlockTileset                           = ").append(false).toString();
		
		new StringBuffer().append("tileset_useDrawRegionForBackBufferBlit                 = ").append(false).toString();
		
		new StringBuffer().append("tileset_useEmptyTilemapLayer                           = ").append(false).toString();
		new StringBuffer().append("tileset_useTilesetMask                                 = ").append(false).toString();
		new StringBuffer().append("tileset_useLayerPadding                                = ").append(false).toString();
		// Indented under tileset_useLayerPadding.
		new StringBuffer().append("    tileset_debugUseLayerPadding                       = ").append(false).toString();
		new StringBuffer().append("tileset_use2BitsPerFlipData                            = ").append(false).toString();
		
		new StringBuffer().append("sprite_animFPS                                         = ").append(13).toString();
		new StringBuffer().append("sprite_noFrameSkip                                     = ").append(true).toString();
		new StringBuffer().append("MAX_SPRITE_PALETTES                                    = ").append(16).toString();
		new StringBuffer().append("MAX_FLIP_COUNT                                         = ").append(3).toString();
		// Both temporary buffer sizes are dumped as the same literal, 62977. Editing one line does
		// not update the other.
		new StringBuffer().append("TMP_BUFFER_SIZE                                        = ").append(62977).toString();
		new StringBuffer().append("TMP_ALT_BUFFER_SIZE                                    = ").append(62977).toString();
		new StringBuffer().append("sprite_tmpFrameBufferSize                              = ").append(256).toString();
		
		new StringBuffer().append("PNG_BUFFER_SIZE                                        = ").append(256).toString();
		new StringBuffer().append("FIXED_PRECISION                                        = ").append(8).toString();

		new StringBuffer().append("sprite_useNokiaUI                                      = ").append(false).toString();

		new StringBuffer().append("sprite_useDynamicPng                                   = ").append(false).toString();
		// Indented under sprite_useDynamicPng.
		new StringBuffer().append("    sprite_usePrecomputedCRC                           = ").append(false).toString();

		// This line carries an eight-space indent, but the line directly above it has four. Its
		// padding is shortened to match, so the "=" column still lines up.
		new StringBuffer().append("        sprite_useBSpriteFlags                         = ").append(true).toString();
		new StringBuffer().append("sprite_useCreateRGB                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useGifHeader                                    = ").append(false).toString();
		new StringBuffer().append("sprite_useLoadImageWithoutTransf                       = ").append(false).toString();
		
		new StringBuffer().append("sprite_useTransfRot                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useTransfFlip                                   = ").append(true).toString();
		new StringBuffer().append("sprite_useTransMappings                                = ").append(true).toString();
		new StringBuffer().append("sprite_usePrecomputedFrameRect                         = ").append(true).toString();
		
		new StringBuffer().append("sprite_useDynamicTransformBuffer                       = ").append(false).toString();
		new StringBuffer().append("sprite_useBugFixImageOddSize                           = ").append(false).toString();
		new StringBuffer().append("sprite_useDrawRegionClipping                           = ").append(false).toString();
		new StringBuffer().append("sprite_useNokia7650DrawPixelBug                        = ").append(false).toString();
		new StringBuffer().append("sprite_drawPixelClippingBug                            = ").append(false).toString();
		new StringBuffer().append("sprite_fillRoundRectBug                                = ").append(false).toString();
		new StringBuffer().append("sprite_drawRegionFlippedBug                            = ").append(false).toString();
		new StringBuffer().append("sprite_drawRegionRotationBug                           = ").append(false).toString();
		new StringBuffer().append("sprite_useDrawStringSleep                              = ").append(false).toString();
		// Indented under sprite_useDrawStringSleep.
		new StringBuffer().append("    SLEEP_DRAWSTRINGB                                  = ").append(1).toString();

		new StringBuffer().append("sprite_useCreateRGBTransparencyBug                     = ").append(false).toString();
		new StringBuffer().append("sprite_drawRGBTransparencyBug                          = ").append(false).toString();
		new StringBuffer().append("sprite_getRGBTransparencyBug                           = ").append(false).toString();

		new StringBuffer().append("sprite_useA870CreateRGBTransparencyFix                 = ").append(false).toString();

		new StringBuffer().append("sprite_useSingleDirectGraphics                         = ").append(false).toString();
		new StringBuffer().append("sprite_useSingleImageForAllModules                     = ").append(false).toString();
		// Indented under sprite_useSingleImageForAllModules, as is sprite_useCacheFlipXY on the
		// next line.
		new StringBuffer().append("    sprite_fpsRegion                                   = ").append(false).toString();
		new StringBuffer().append("    sprite_useCacheFlipXY                              = ").append(false).toString();
		new StringBuffer().append("sprite_allowRAWSprites                                 = ").append(false).toString();
		new StringBuffer().append("sprite_ModuleMapping_useModuleImages                   = ").append(true).toString();
		
		new StringBuffer().append("sprite_useCacheRGBArrays                               = ").append(false).toString();
		new StringBuffer().append("sprite_useManualCacheRGBArrays                         = ").append(false).toString();

		new StringBuffer().append("sprite_RGBArraysUseDrawRGB                             = ").append(true).toString();
		// Indented under sprite_RGBArraysUseDrawRGB, as is sprite_useTruncatedRGBBuffer on the
		// next line.
		new StringBuffer().append("    useDrawRGBClipNotOnScreenBugFix                    = ").append(false).toString();
		new StringBuffer().append("    sprite_useTruncatedRGBBuffer                       = ").append(false).toString();

		new StringBuffer().append("sprite_useSkipFastVisibilityTest                       = ").append(false).toString();
		new StringBuffer().append("sprite_usePaintFrameVisibilityTest                     = ").append(false).toString();
		
		new StringBuffer().append("sprite_useModuleMapping                                = ").append(true).toString();
		// Indented under sprite_useModuleMapping.
		new StringBuffer().append("    MAX_MODULE_MAPPINGS                                = ").append(16).toString();
		
		new StringBuffer().append("sprite_useSingleArrayForFMAF                           = ").append(false).toString();
		new StringBuffer().append("sprite_useExternImage                                  = ").append(false).toString();

		new StringBuffer().append("sprite_useModuleDataOffAsShort                         = ").append(false).toString();
		new StringBuffer().append("sprite_useCachePool                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useARGBCachePool                                = ").append(false).toString();

		new StringBuffer().append("sprite_useSingleFModuleCache                           = ").append(false).toString();

		// One line exists per pixel format and per encode format. Each is a separate literal, so
		// turning a format on or off means editing only its own line.
		new StringBuffer().append("sprite_usePixelFormat8888                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat0888                              = ").append(false).toString();
		new StringBuffer().append("sprite_usePixelFormat4444                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat1555                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat0565                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat0332                              = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatI2                               = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI4                               = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI16                              = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI64RLE                           = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI127RLE                          = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI256RLE                          = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI256                             = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatA8_I32                           = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA32_I8                           = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I64                         = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I128                        = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I256                        = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I64RLE                      = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I127RLE                     = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I256RLE                     = ").append(true).toString();
		new StringBuffer().append("sprite_useNonInterlaced                                = ").append(false).toString();
		new StringBuffer().append("sprite_useModuleXY                                     = ").append(false).toString();
		new StringBuffer().append("sprite_useModuleXYShort                                = ").append(true).toString();
		new StringBuffer().append("sprite_useModuleWHShort                                = ").append(true).toString();

		new StringBuffer().append("sprite_useIndexExFmodules                              = ").append(true).toString();
		new StringBuffer().append("sprite_allowShortIndexForFModules                      = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortIndexForFModules                      = ").append(false).toString();
		new StringBuffer().append("sprite_allowShortNumOfFModules                         = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortNumOfFModules                         = ").append(false).toString();

		new StringBuffer().append("sprite_useFMOffShort                                   = ").append(true).toString();
		new StringBuffer().append("sprite_allowFMOffShort                                 = ").append(false).toString();
		new StringBuffer().append("sprite_alwaysBsNfm1Byte                                = ").append(false).toString();
		new StringBuffer().append("sprite_useFMPalette                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useHyperFM                                      = ").append(true).toString();
		new StringBuffer().append("sprite_alwaysBsNoFmStart                               = ").append(false).toString();
		new StringBuffer().append("sprite_useAfOffShort                                   = ").append(true).toString();
		
		new StringBuffer().append("sprite_alwaysBsNoAfStart                               = ").append(false).toString();

		new StringBuffer().append("sprite_useIndexExAframes                               = ").append(true).toString();
		new StringBuffer().append("sprite_allowShortIndexForAFrames                       = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortIndexForAFrames                       = ").append(false).toString();
		new StringBuffer().append("sprite_allowShortNumOfAFrames                          = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortNumOfAFrames                          = ").append(false).toString();
		
		new StringBuffer().append("sprite_useOperationRecord                              = ").append(false).toString();
		new StringBuffer().append("sprite_useOperationRect                                = ").append(true).toString();
		new StringBuffer().append("sprite_useOperationMark                                = ").append(false).toString();
		new StringBuffer().append("sprite_useModuleUsageFromSprite                        = ").append(false).toString();
		new StringBuffer().append("sprite_fontUseOneFramePerLetter                        = ").append(false).toString();
		new StringBuffer().append("sprite_fontBackslashChangePalette                      = ").append(true).toString();
		new StringBuffer().append("sprite_fontDisableUnderlineBoldEffect                  = ").append(false).toString();
		new StringBuffer().append("sprite_fontDisableBackslashChangePaletteEffect         = ").append(false).toString();
		new StringBuffer().append("sprite_useResize                                       = ").append(false).toString();
		
		// Although its name reads like a flag, this setting is dumped as the number 16, not as
		// true or false.
		new StringBuffer().append("sprite_useGenPalette                                   = ").append(16).toString();
		new StringBuffer().append("sprite_useMultipleModuleTypes                          = ").append(true).toString();
		// The indented lines below are grouped under sprite_useMultipleModuleTypes.
		new StringBuffer().append("    sprite_useModuleColorAsByte                        = ").append(false).toString();
		new StringBuffer().append("    sprite_useOriginalDrawRect                         = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Rect                      = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillRect                  = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_AlphaFillRect             = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Arc                       = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillArc                   = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Marker                    = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Triangle                  = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillTriangle              = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Line                      = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillRectGradient          = ").append(false).toString();
		new StringBuffer().append("sprite_convertMarkersToImageTypes                      = ").append(false).toString();
		
		new StringBuffer().append("sprite_useFrameRects                                   = ").append(true).toString();
		// Indented under sprite_useFrameRects.
		new StringBuffer().append("    sprite_alwaysBsSkipFrameRc                         = ").append(false).toString();
		new StringBuffer().append("sprite_useFrameCollRC                                  = ").append(false).toString();
		new StringBuffer().append("sprite_useDeactivateSystemGc                           = ").append(true).toString();
		new StringBuffer().append("sprite_useCreateImageOnDrawPFX                         = ").append(false).toString();
		new StringBuffer().append("sprite_debugLoading                                    = ").append(false).toString();
		new StringBuffer().append("sprite_debugErrors                                     = ").append(false).toString();
		new StringBuffer().append("sprite_debugUsedMemory                                 = ").append(false).toString();
		new StringBuffer().append("sprite_debugModuleUsage                                = ").append(false).toString();
		new StringBuffer().append("sprite_debugColision                                   = ").append(false).toString();
		new StringBuffer().append("sprite_debugTogglePaintModule                          = ").append(false).toString();

		new StringBuffer().append("sprite_newTextRendering                                = ").append(true).toString();
		new StringBuffer().append("sprite_allowRotatedFont                                = ").append(false).toString();
		new StringBuffer().append("sprite_allowCharYOffset                                = ").append(false).toString();
		new StringBuffer().append("sprite_useIntCharMap                                   = ").append(false).toString();
		new StringBuffer().append("sprite_bufferTextPageFormatting                        = ").append(true).toString();
		new StringBuffer().append("MAX_WRAP_TEXT_INFO                                     = ").append(600).toString();

		new StringBuffer().append("sprite_useCanBreakLine                                 = ").append(false).toString();
		new StringBuffer().append("sprite_useDynamicPaletteBlendingCache                  = ").append(true).toString();
		
		new StringBuffer().append("sprite_useBitmapFont                                   = ").append(false).toString();
		new StringBuffer().append("sprite_useBitmapFontCachePool                          = ").append(false).toString();
		new StringBuffer().append("sprite_useBitmapFontFreeWrap                           = ").append(false).toString();
		new StringBuffer().append("sprite_useBitmapFontFixedWidth                         = ").append(false).toString();

		new StringBuffer().append("sprite_useSystemFont                                   = ").append(false).toString();
		
		new StringBuffer().append("sprite_useCacheEffectReflection                        = ").append(true).toString();
		
		new StringBuffer().append("sprite_useCachedFrames                                 = ").append(true).toString();
		new StringBuffer().append("sprite_useCacheFramesWithCustomBlit                    = ").append(false).toString();
		
		new StringBuffer().append("sprite_usePaletteIndexCache                            = ").append(true).toString();
		
		new StringBuffer().append("sprite_allowPixelArrayGraphics                         = ").append(false).toString();
		new StringBuffer().append("sprite_allowModuleMarkerMasking                        = ").append(false).toString();
		new StringBuffer().append("sprite_animStillDrawWhenOver                           = ").append(true).toString();
		new StringBuffer().append("sprite_animDurationZeroAsInfinite                      = ").append(true).toString();
		new StringBuffer().append("sprite_removeOnePixelModule                            = ").append(false).toString();
		new StringBuffer().append("sprite_useDoubleArrayForModuleData                     = ").append(false).toString();
		
		new StringBuffer().append("sprite_drawImageOffscreenBug                           = ").append(false).toString();
		new StringBuffer().append("sprite_supportTransparentIndexData                     = ").append(false).toString();
		
		new StringBuffer().append("sprite_useAsphaltFunctionality                         = ").append(false).toString();

		new StringBuffer().append("xplayer_XPLAYER_VERSION                                = ").append(1).toString();
		new StringBuffer().append("xplayer_ENABLE_DEBUG                                   = ").append(true).toString();
		new StringBuffer().append("xplayer_ENABLE_TIMEOUT                                 = ").append(false).toString();
		new StringBuffer().append("xplayer_CONN_TIMEOUT                                   = ").append(30000).toString();
		new StringBuffer().append("xplayer_HTTP_NO_CANCEL                                 = ").append(false).toString();
		new StringBuffer().append("xplayer_USE_HTTP_POST                                  = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USSPRINT                               = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USNEXTEL                               = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USCINGULAR_ORANGE                      = ").append(true).toString();
		new StringBuffer().append("xplayer_CARRIER_USCINGULAR_BLUE                        = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USVIRGIN                               = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_M7_SUPPORT                              = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_MXTELCEL                               = ").append(false).toString();
		new StringBuffer().append("xplayer_USE_BUG_FIX_MESSAGE_SIZE                       = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_MULTIPLAYER                             = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_DUAL_TCP                                = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_PLAYER_SPECIFIC_DATA                    = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_FIND_PLAYER                             = ").append(false).toString();
		new StringBuffer().append("xplayer_KEEP_ALIVE_TIME                                = ").append(7000).toString();
		// The encoding and the file name below are appended as strings, so they appear without
		// quotes, as "= UTF-8" and "= server.cfg".
		new StringBuffer().append("xplayer_DEFAULT_ENCODING                               = ").append("UTF-8").toString();
		new StringBuffer().append("xplayer_ENABLE_DOWNLOAD                                = ").append(false).toString();
		new StringBuffer().append("xplayer_MAX_USERNAME_PASSWORD_LEN                      = ").append(15).toString();
		new StringBuffer().append("xplayer_FULLSCREEN_CHANGE                              = ").append(false).toString();

		new StringBuffer().append("xplayer_ENABLE_KEEP_ALIVE                              = ").append(true).toString();
		new StringBuffer().append("xplayer_KEEP_ALIVE_INTERVAL                            = ").append(90000).toString();
		new StringBuffer().append("xplayer_ENABLE_READ_COMMUNICATION_SUPPORT              = ").append(false).toString();
		new StringBuffer().append("xplayer_LOBBY_KEEP_ALIVE_INTERVAL                      = ").append(7000).toString();
		new StringBuffer().append("xplayer_CONFIG_OUT_OF_DATE                             = ").append(10).toString();
		new StringBuffer().append("xplayer_SERVER_CONFIG_SAVE_FILE                        = ").append("server.cfg").toString();
		new StringBuffer().append("xplayer_USE_NEW_VERSION                                = ").append(true).toString();

		// These entries are numeric codes dumped as plain ints: three -1 values here, then -1, 0,
		// 1 and 4 in the network group.
		new StringBuffer().append("doja_ScratchPad_EOF                                    = ").append(-1).toString();
		new StringBuffer().append("doja_ScratchPad_SaveGameFile                           = ").append(-1).toString();
		new StringBuffer().append("doja_ScratchPad_CreditsFile                            = ").append(-1).toString();
		new StringBuffer().append("doja_Network_NoError                                   = ").append(-1).toString();

		new StringBuffer().append("doja_Network_ErrorNoNetwork                            = ").append(0).toString();
		new StringBuffer().append("doja_Network_ErrorNoNetworkAccess                      = ").append(1).toString();
		new StringBuffer().append("doja_Network_ErrorNoCredits                            = ").append(4).toString();

		new StringBuffer().append("pathfinding_MaxNode                                    = ").append(400).toString();
		new StringBuffer().append("pathfinding_Debug                                      = ").append(false).toString();
		new StringBuffer().append("pathfinding_UseTunnelingMoveCostFunc                   = ").append(false).toString();
		
		new StringBuffer().append("pfx_useScreenBuffer                                    = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectBlur                            = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectBlend                           = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectAdditive                        = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectSubtractive                     = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectMultiplicative                  = ").append(true).toString();
		
		new StringBuffer().append("pfx_useEffectGlow                                      = ").append(true).toString();
		// Indented under pfx_useEffectGlow.
		new StringBuffer().append("    pfx_glowUseOneBuffer                               = ").append(false).toString();
		new StringBuffer().append("pfx_useSpriteEffectAdditive                            = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectMultiplicative                      = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectGrayscale                           = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectShine                               = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectBlend                               = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectScale                               = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectStencil                             = ").append(false).toString();
		new StringBuffer().append("pfx_useSpriteEffectReflection                          = ").append(false).toString();
		new StringBuffer().append("pfx_useSpriteEffectPerspective                         = ").append(true).toString();
		
		new StringBuffer().append("time_prof_enabled                                      = ").append(true).toString();

		new StringBuffer().append("landscape_useRotateBuffer                              = ").append(false).toString();
		// The division rows and columns are dumped as 4 and 2, even though
		// landscape_useRotateBuffer above is false.
		new StringBuffer().append("landscape_useRotateBuffer_divisionRows                 = ").append(4).toString();
		new StringBuffer().append("landscape_useRotateBuffer_divisionCols                 = ").append(2).toString();
		new StringBuffer().append("landscape_useRotateBuffer_rotate270                    = ").append(false).toString();
		new StringBuffer().append("landscape_useRotatedModules                            = ").append(false).toString();
		new StringBuffer().append("use_touchScreen                                        = ").append(true).toString();
	}

    private static int lineCount;
    public static int currentSection;
    public static boolean confirmShown;
    private static boolean actionPending;
    private static int[] pointBuffer;
    private static int fadeTarget;
    private static MenuTouchController hudPanel;
    private static int animStep;
    private static byte[] collisionMap;
    private static int cameraZoom;
    private static boolean isDemo;
    private static int mapBufferLength;
    private static boolean mapBufferLoaded;
    static int viewTimer;
    private static byte[] keyState2;
    private static byte[] keyStateOld;
    private static int colorA2;
    private static int colorB2;
    private static boolean fpsTrendUp;
    private static boolean fpsTick;
    private static long lastFpsTime;
    private static long accumTime;
    private static boolean profilerFrozen;
    private static int packMode;
    private static boolean byteValid;
    private static boolean isProfiling;
    private static int profileCount;
    private static long[][] profileData;
    private static String[] profileNames;
    private static int profileUsed;
    private static int tileSize = 24;
    private static final int angleScale = 256;
    private static int colorA = angleScale >> 2;
    private static int colorB = angleScale >> 1;
    private static int colorC = angleScale * 3 >> 2;
    private static int colorD = angleScale;
    private static boolean isDebugEnabled;
    private static int modeCounter;
    private static byte[][] auxTables;
    private static byte[] scratchBytes;
    private static boolean selectionChanged;
    static int[] angleSteps;
    private static int[] offsetsX;
    private static int[] offsetsY;
    private static int[] widths;
    private static int[] heights;
    private static int[] frameIds;
    private static int[] paletteIds;
    private static int[] soundIds;
    private static int[] timerValues;
    private static int[][] slideOffsets;
    public static boolean isGhostModeOn;
    public static boolean fullScreen;
    private static boolean pauseRequested;
    private static final int[] sectionFrames;
    public static Actor[] actorList;
    private static int[] collisionFlags;
    public static final int[] typeMapA;
    public static final int[] typeMapB;
    public static final int[] typeMapC;
    public static final int[] typeMapD;
    public static int actorCount2;
    public static int drawCountC;
    public static Actor[] drawListC;
    public static boolean objectsDirty;
    private static boolean fastMotion;
    private static boolean flagX;
    private static int scrollMinX;
    private static int scrollMaxX;
    private static short[][][] sourceFrames;
    static int[][] cellIndex;

    private static void clearKeyBuffers() {
        if (keyState2 != null && keyStateOld != null) {
            // Clears tileSize entries, so both buffers must be at least that long.
            for (int index = 0; index < tileSize; index++) {
                keyState2[index] = 0;
                keyStateOld[index] = 0;
            }
        }
    }

    private static int nextRandom() {
        if (random == null) {
            logError(false, "Math_Rand.GLLib mut be initialised prior to using this function");
        }
        return random.nextInt();
    }

    private static void closeStream() {
        try {
            if (packStream != null) {
                try {
                    packStream.close();
                } catch (Throwable e1) {}
                // Both stream references are dropped together, so readByte cannot keep using a
                // closed stream.
                packStream = null;
                packStream2 = null;
            }
        } catch (Throwable e1) {}
    }

    private static void resetStream() {
        closeStream();
        resourceName = null;
        resourceOffsets = null;
    }

    static final void releasePackStreams() {
        resetStream();
        // The preloaded pack bytes are only released in pack mode 3.
        if (packMode == 3) {
            packBytes = null;
        }
    }

    private static int readByte() {
        int value;
        try {
            value = packStream2.read();
        } catch (Exception e1) {
            logError(false, "Pack_Read.IO exception occured");
            value = 0;
        }
        // After an end-of-stream report the -1 is still returned and still counted in bytesRead,
        // so the offset that seeking depends on keeps advancing.
        if (value < 0) {
            logError(false, "Pack_Read.EOF");
        }
        bytesRead++;
        return value;
    }

    // Reads four bytes as a little-endian int.
    private static int readLittleEndianInt() {
        // Reads four bytes as a little-endian int. Each byte is masked so a sign-extended read
        // cannot spread into the higher bytes.
        return readByte() & 0xff | (readByte() & 0xff) << 8 | ((readByte() & 0xff) << 16 | (readByte() & 0xff) << 24);
    }

    static final int getScreenWidth() {
        return screenWidth2;
    }

    static final int getScreenHeight() {
        return screenHeight2;
    }

    static final void doNothing() {
    }

    private static void closeRecordStore() {
        if (recordStore != null) {
            try {
                if (false) {
                    throw (BaseWidget) null;
                }
                recordStore.closeRecordStore();
            } catch (BaseWidget errorEx) {
                new StringBuffer().append("ERROR! Failed closing RMS: ").append(errorEx).toString();
            }
            recordStore = null;
        }
    }

    static void checkNamedEvent() {
        if (isDebugEnabled && System.getProperty("EMU://EndNamedEvent") == null) {
            logError(false, "Failed to call EndNamedEvent");
        }
    }

    private static void resetProfiler() {
        isProfiling = true;
        // The loop stops before index 0, so the first entry, the one shown as FPS, keeps its
        // timing fields.
        for (int index = profileCount - 1; index > 0; index--) {
            if (profileNames[index] != null) {
                profileData[index][5] = System.currentTimeMillis();
                profileData[index][6] = 0L;
                profileData[index][3] = 0L;
                profileData[index][11] = 0L;
            }
        }
        profilerY = 0;
        fpsTrendUp = false;
    }

    private static void clearProfilerStats() {
        for (int index = profileCount - 1; index >= 0; index--) {
            // Fields 7 and 12 hold minimums, so they start at a large value that the first real
            // sample will replace.
            for (int field = 0; field < 15; field++) {
                profileData[index][field] = 0L;
                if (field == 7 || field == 12) {
                    profileData[index][field] = 99999999L;
                }
            }
        }
    }

    private static void drawProfiler() {
        if (profileCount > 0) {
            int y = profilerY;
            int colour = colorB2;
            graphics.setColor(colour);
            for (int index = 0; index < profileCount; index++) {
                if (profileNames[index] != null) {
                    drawText(profileNames[index], 10, y, 20);
                    int lastY;
                    if (index == 0) {
                        String s1 = new StringBuffer().append("Cur FPS ").append(profileData[index][10]).toString();
                        int y3 = y + colorA2;
                        drawText(s1, 20, y3, 20);
                        String s2 = new StringBuffer().append("AVG FPS ").append(profileData[index][9]).toString();
                        int y4 = y3 + colorA2;
                        drawText(s2, 20, y4, 20);
                        String s3 = new StringBuffer().append("Min FPS ").append(profileData[index][7]).toString();
                        int y5 = y4 + colorA2;
                        drawText(s3, 20, y5, 20);
                        String s4 = new StringBuffer().append("Max FPS ").append(profileData[index][8]).toString();
                        lastY = y5 + colorA2;
                        drawText(s4, 20, lastY, 20);
                    } else {
                        String s1 = new StringBuffer().append("Cur Frame MS ").append(profileData[index][10]).toString();
                        int y3 = y + colorA2;
                        drawText(s1, 20, y3, 20);
                        String s2 = new StringBuffer().append("AVG Frame MS ").append(profileData[index][14]).toString();
                        int y4 = y3 + colorA2;
                        drawText(s2, 20, y4, 20);
                        String s3 = new StringBuffer().append("Min Frame MS ").append(profileData[index][7]).toString();
                        int y5 = y4 + colorA2;
                        drawText(s3, 20, y5, 20);
                        String s4 = new StringBuffer().append("Max Frame MS ").append(profileData[index][8]).toString();
                        int y6 = y5 + colorA2;
                        drawText(s4, 20, y6, 20);
                        String s5 = new StringBuffer().append("Exec Count ").append(profileData[index][4]).toString();
                        lastY = y6 + colorA2;
                        drawText(s5, 20, lastY, 20);
                        if (profileData[index][4] > 1L) {
                            String s6 = new StringBuffer().append("AVG Exec MS ").append(profileData[index][9]).toString();
                            int y7 = lastY + colorA2;
                            drawText(s6, 20, y7, 20);
                            String s7 = new StringBuffer().append("Min Exec MS ").append(profileData[index][12]).toString();
                            int y8 = y7 + colorA2;
                            drawText(s7, 20, y8, 20);
                            String s8 = new StringBuffer().append("Max Exec MS ").append(profileData[index][13]).toString();
                            lastY = y8 + colorA2;
                            drawText(s8, 20, lastY, 20);
                        }
                    }
                    y = lastY + colorA2;
                }
            }
            // Scrolls the overlay once a second when it does not fit on screen.
            if (!profilerFrozen && profileUsed * (colorA2 * 6) > screenHeight2) {
                long now = System.currentTimeMillis();
                // On the first call the clock is set 1 ms back so the first step is a 1 ms delta,
                // not the whole time since startup.
                if (lastFpsTime == 0L) {
                    lastFpsTime = now - 1L;
                }
                accumTime += now - lastFpsTime;
                lastFpsTime = now;
                if (accumTime > 1000L) {
                    fpsTick = true;
                    accumTime = 0L;
                }
                if (!fpsTrendUp && profilerY < screenHeight2 - profileUsed * (colorA2 * 6)) {
                    fpsTrendUp = true;
                } else if (fpsTrendUp && profilerY > 0) {
                    fpsTrendUp = false;
                }
                if (fpsTick) {
                    if (fpsTrendUp) {
                        profilerY += colorA2;
                    } else {
                        profilerY -= colorA2;
                    }
                    fpsTick = false;
                }
            }
        }
    }

    private static ClipTarget getActiveScreen() {
        return offscreenGraphics;
    }

    private static void buildFlagTable() {
        for (int index = 0; index < 39; index++) {
            collisionFlags[index] = 0;
        }
        short[] record = new short[26];
        int pos = 0;
        // The map is a run of records, each a count byte followed by that many 16-bit
        // little-endian values. The high byte is shifted without a mask, so values keep their
        // sign. record is reused and not cleared, so fields past a record's count still hold the
        // previous record's values, and a count above 26 overflows it.
        while (pos < collisionMap.length) {
            byte[] src = collisionMap;
            int next = pos + 1;
            byte count = src[pos];
            int k = 0;
            while (k < count) {
                byte[] src2 = collisionMap;
                int next2 = next + 1;
                record[k] = (short) ((src2[next] & 0xff) + (collisionMap[next2] << 8));
                k++;
                next = next2 + 1;
            }
            // Record field 0 is the type; the rest depends on it: types 4 and 19 also mark a flag
            // through field 4, type 33 through field 9. Map entries of -1 or below are skipped.
            if (record[0] < typeMapA.length && typeMapA[record[0]] != -1) {
                collisionFlags[typeMapA[record[0]]] = 1;
            }
            if (record[0] == 4 && record[4] < typeMapB.length && typeMapB[record[4]] >= 0) {
                collisionFlags[typeMapB[record[4]]] = 1;
            }
            if (record[0] == 19 && record[4] < typeMapC.length && typeMapC[record[4]] >= 0) {
                collisionFlags[typeMapC[record[4]]] = 1;
            }
            if (record[0] == 33 && record[9] < typeMapD.length && typeMapD[record[9]] >= 0) {
                collisionFlags[typeMapD[record[9]]] = 1;
                pos = next;
                continue;
            }
            pos = next;
        }
    }

    private static void playEffect(int id) {
        switch (id) {
            case 0:
                playSound(18, 1);
                break;
            case 1:
                playSound(19, 1);
                break;
            case 2:
                playSound(20, 1);
                break;
            case 3:
                playSound(21, 1);
                break;
            case 21:
            case 30:
                playSound(19, 1);
                break;
            case 22:
            case 23:
            case 24:
                playSound(30, 1);
                break;
            default:
                break;
        }
    }

    private static void buildDrawLists() {
        actorCount2 = 0;
        drawCountC = 0;
        actorCount = 0;
        Actor.resetPending();
        // Removes objects marked with 0x8000 and shifts the rest down in place, so the survivors
        // keep their order and objectCount is their number.
        if (objectsDirty) {
            int write = 0;
            for (int read = 0; read < objectCount; read++) {
                if ((objects[read].flags & 0x8000) != 0) {
                    objects[read].release();
                    objects[read] = null;
                } else {
                    if (write != read) {
                        objects[write] = objects[read];
                        objects[read] = null;
                    }
                    write++;
                }
            }
            objectCount = write;
        }
        objectsDirty = false;
        for (int index = 0; index < objectCount; index++) {
            Actor actor = objects[index];
            int flags = objectFlags(actor);
            // The caps of 50, 399 and 199 entries bound the three lists; objects past a full list
            // are left out of it for this frame.
            if ((actor.type == 2 || actor.type == 108 || actor.type == 20 && (flags & ~0xf) != 0 || actor.type == 8 && (flags & ~0xf) != 0
                    || actor.type == 39 && (flags & ~0xf) != 0) && actorCount <= 49) {
                insertActor(actorList, actor, actorCount, actorCount);
                actorCount++;
            }
            if ((flags & ~0xf) != 0 && drawCountC < 399) {
                insertActor(drawListC, actor, drawCountC, drawCountC);
                drawCountC++;
            }
            if ((flags & ~0xa) != 0) {
                actor.updateBounds(4);
                if ((actor.type == 100 && (actor.params[0] == 6 || actor.isSolid2()) && (actor.flags & 0x10) == 0 ? 1
                        : actor.type == 9 && actor.params[7] == 4 && isInside(actor.bounds, hazardIds) ? 1
                        : (actor.flags & 0x10) == 0 && (actor.flags & 0x8000) == 0
                        && (!isGhostModeOn && (actor.type == 100 || actor.type == 101 || actor.type == 103 || actor.type == 105) ? 1 : 0) == 0
                        ? (actor.flags & 8) == 0 && !isInside(actor.bounds, blockedIds) ? 0 : 1 : 0) != 0 && actorCount2 < 199) {
                    // Keeps the list sorted by kind, then by vertical position.
                    int slot = 0;
                    // Inserts in order of getKind, then posY. An object that ties an earlier one
                    // on both goes after it, so ties keep their object order.
                    while (true) {
                        if (slot >= actorCount2) {
                            insertActor(actors, actor, actorCount2, actorCount2);
                            actorCount2++;
                            break;
                        }
                        Actor other = actors[slot];
                        if ((actor.getKind() < other.getKind() ? 1 : actor.getKind() == other.getKind() && actor.posY < other.posY ? 1 : 0) != 0) {
                            insertActor(actors, actor, slot, actorCount2);
                            actorCount2++;
                            break;
                        }
                        slot++;
                    }
                }
            }
        }
        // Counts down one per frame and never goes below zero.
        if (Actor.charged <= 0) {
            Actor.charged = 0;
        } else {
            Actor.charged--;
        }
    }

    private static void copyFrameData(int frame) {
        for (int index = sourceFrames[frame].length - 1; index >= 0; index--) {
            // Each slot copies its kind's size plus 5 shorts, so a source row must be at least
            // that long. An unknown kind gives only 5.
            int size = getSlotSize(sourceFrames[frame][index][0]) + 5;
            animTable[frame][index] = new short[size];
            for (int k = size - 1; k >= 0; k--) {
                animTable[frame][index][k] = sourceFrames[frame][index][k];
            }
        }
    }

    private static int getSlotSize(int kind) {
        int size = 13;
        switch (kind) {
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
            // Kinds 205 and 207 keep the default size of 13.
            case 207:
                break;
            case 206:
                size = 10;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 2;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    private static void clearObjects() {
        for (int index = 0; index < objectCount; index++) {
            objects[index].release();
            objects[index] = null;
        }
        objectCount = 0;
    }

    private static void resetState() {
        setFlag(0);
        modeCounter = 0;
        hasItem = false;
    }

    private static void drawFrame(int frame) {
        for (int index = 0; index < animTable[frame].length; index++) {
            setSlotState(frame, index, 0, 0);
        }
    }

    public static void clearScreen() {
        int width = Constants.screenWidth;
        int height = Constants.screenHeight;
        setFlag(4);
        setViewport(0, 0, width, height);
        fastMotion = true;
        bonusIndex = 0;
    }

    // Builds the sprite records of every cell of the frame, once per state variant.
    private static void buildFrameTables(int frame) {
        // Builds the sprite records of every cell of the frame, once per state variant. cellTable
        // is laid out as eight blocks of count entries: blocks 0 to 3 hold the four record
        // variants, blocks 4 to 7 the matching tail rows. Its size is itemFlags.length times 8, so
        // count must not exceed itemFlags.length.
        frameLoaded = true;
        currentFrame = frame;
        // Cells are stored as row pairs from row 2 onward, a record row followed by its tail row;
        // a frame of 10 rows gives 4 cells.
        int count = (animTable[frame].length - 2) / 2;
        // In stage 10 outside demo mode the last cell gets no bounds entry; the check before
        // computeSlotBounds keeps that index in range.
        if (stage == 10 && !isDemo) {
            cellIndex = new int[count - 1][];
        } else {
            cellIndex = new int[count][];
        }
        int[] items = itemFlags;
        int spriteCount = items.length << 2;
        int cellCount = (items.length << 2) + spriteCount;
        actorTable = new Sprite[spriteCount];
        cellTable = new short[cellCount][];
        for (int cell = 0; cell < count; cell++) {
            int row = (cell << 1) + 2;
            if (row >= animTable[frame].length || animTable[frame][row] == null) {
                break;
            }
            short recordX = animTable[frame][row][2];
            short recordY = animTable[frame][row][3];
            // Both fields patched below are saved first and restored at the end of each cell, so
            // animTable leaves this method unchanged.
            short original6 = animTable[frame][row][6];
            short value8 = animTable[frame][row][8];
            short value6 = animTable[frame][row][6];
            short value7 = animTable[frame][row][7];
            short originalNext8 = animTable[frame][row + 1][8];
            short nextValue8 = animTable[frame][row + 1][8];
            short nextValue15 = animTable[frame][row + 1][15];
            short nextValue8b = animTable[frame][row + 1][8];
            int tailSlot = (count << 2) + cell;
            short[] record = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[cell + 0] = record;
            if (cell < cellIndex.length) {
                cellIndex[cell] = computeSlotBounds(record);
            }
            short[] tail = animTable[frame][row + 1];
            // Variant 0 keeps the live tail row itself; the other three store copies, since the
            // row is changed again before the next variant is built.
            cellTable[tailSlot] = tail;
            // Variant 1 takes field 6 from field 8 of the same row.
            animTable[frame][row][6] = value8;
            animTable[frame][row + 1][8] = nextValue8;
            short[] record1 = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[cell + count] = record1;
            short[] tail1 = copyShorts(animTable[frame][row + 1]);
            cellTable[count * 5 + cell] = tail1;
            animTable[frame][row][6] = value6;
            // Variant 2 keeps field 6 and swaps in field 15 of the tail as its field 8.
            animTable[frame][row + 1][8] = nextValue15;
            short[] record2 = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[(count << 1) + cell] = record2;
            short[] tail2 = copyShorts(animTable[frame][row + 1]);
            cellTable[count * 6 + cell] = tail2;
            // Variant 3 takes field 6 from field 7.
            animTable[frame][row][6] = value7;
            animTable[frame][row + 1][8] = nextValue8b;
            short[] record3 = createSpriteRecord(frame, recordX, recordY, animTable[frame][row]);
            cellTable[count * 3 + cell] = record3;
            short[] tail3 = copyShorts(animTable[frame][row + 1]);
            cellTable[count * 7 + cell] = tail3;
            animTable[frame][row][6] = original6;
            animTable[frame][row + 1][8] = originalNext8;
        }
    }

    static final int toFixed(int value) {
        return value << 8;
    }

    private static void resetPlayState() {
        setFlag(4);
        modeCounter = 0;
        fastMotion = false;
        bonusIndex = 0;
    }

    static final int fromFixed(int value) {
        // Adding 128, half of one unit, before the shift rounds to nearest: 384 (1.5) gives 2 and
        // 383 gives 1.
        return value + 128 >> 8;
    }

    private static void resetBuffer() {
        mapBuffer = null;
        mapBufferLength = 0;
        mapBufferLoaded = false;
    }

    static final int angleToIndex(int angle) {
        // With angleScale 256, 90 degrees gives 64. The multiply comes before the divide so small
        // angles are not truncated to zero.
        return angleScale * angle / 360;
    }

    static void releaseView() {
        ScriptRunner.scrolling = false;
        viewTimer = 100;
        // Puts the saved models back on their owner before the owner is cleared, so the view
        // change is undone on that sprite.
        if (savedModels != null && modelOwner != null) {
            for (int index = 0; index < savedModels.length; index++) {
                modelOwner.palettes[index] = savedModels[index];
            }
            modelOwner.clearCaches();
        }
        modelOwner = null;
    }

    static final int indexToAngle(int index) {
        // 256 index steps make a full turn: 64 gives 90 and 256 gives 360.
        return index * 360 >> 8;
    }

    public static void resetFlags() {
        flagX = false;
        flagY = false;
        flakeTimer = 0;
    }

    static final int sinFixed(int angle) {
        if (cosTable == null) {
            logError(false, "!!ERROR!! Math_Sin.s_math_cosTable is null, call Math_Init first");
        }
        // Sine is read as cosine of colorA minus the angle, so it shares the same table and
        // wrapping.
        return cosFixed(colorA - angle);
    }

    private static void resetInput() {
        hudDirty = false;
        flakesInitialized = false;
        flagY = true;
    }

    // Folds the angle into the first quadrant of the cosine table.
    static int cosFixed(int angle) {
        if (cosTable == null) {
            logError(false, "!!ERROR!! Math_Cos.s_math_cosTable is null, call Math_Init first");
        }
        int index = (angle < 0 ? -angle : angle) & colorD - 1;
        int value;
        if (index <= colorA) {
            value = cosTable[index];
        } else if (index < colorB) {
            int offset = colorB - index;
            value = -cosTable[offset];
        } else if (index <= colorC) {
            int offset = index - colorB;
            value = -cosTable[offset];
        } else {
            int offset = colorD - index;
            value = cosTable[offset];
        }
        return value;
    }

    public static void resetSpeeds() {
        scrollMinX = 0;
        scrollMaxX = Constants.scrollSpeed;
    }

    private static int tanFixed(int angle) {
        if (cosTable == null) {
            logError(false, "!!ERROR!! Math_Tan.s_math_cosTable is null, call Math_Init first");
        }
        int cos = cosFixed(angle);
        // A zero cosine returns Integer.MAX_VALUE instead of dividing by zero. The sine is shifted
        // left by 8 so the quotient keeps 8 fractional bits.
        return cos == 0 ? Integer.MAX_VALUE : (sinFixed(angle) << 8) / cos;
    }

    public static void setSpeeds() {
        scrollMinX = Constants.scrollStart;
        scrollMaxX = -Constants.scrollSpeed;
    }

    static final int absValue(int value) {
        return Math.abs(value);
    }

    private static void updateAnimations() {
        // Adding the length before the modulo keeps the neighbours of section 0 non-negative; it
        // needs at least two sections for prev2.
        int prev = (currentSection + sectionFrames.length - 1) % sectionFrames.length;
        int prev2 = (currentSection + sectionFrames.length - 2) % sectionFrames.length;
        int next = (currentSection + 1) % sectionFrames.length;
        int next2 = (currentSection + 2) % sectionFrames.length;
        int offsetA = 12;
        // Slide offsets are fixed point with 8 fractional bits, so the shift gives whole pixels.
        int dx = slideOffsets[2][0] >> 8;
        int dy = slideOffsets[2][1] >> 8;
        int offsetB;
        int offsetC;
        // While a slide is moving, the section coming in from that side is drawn in an extra slot
        // with the 12-based frame, and the slot on the other side switches to the 2-based one.
        if (animStep != 0 && dx != 0) {
            if (dx > 0) {
                offsetB = 12;
                prev2 += 12;
                setFrame(7, 4, prev2, -1);
                setSlotState(7, 4, dx, dy);
                offsetC = 12;
                offsetA = 2;
            } else if (dx < 0) {
                next2 += 12;
                setFrame(7, 6, next2, -1);
                setSlotState(7, 6, dx, dy);
                offsetB = 12;
                offsetA = 12;
                offsetC = 2;
            } else {
                offsetC = 12;
                offsetB = 2;
            }
        } else {
            offsetC = 12;
            offsetB = 2;
        }
        setFrame(7, 2, offsetB + currentSection, -1);
        setFrame(7, 3, prev + offsetA, -1);
        setFrame(7, 5, offsetC + next, -1);
        // With fadeDirection -1 the button alternates between two frames every blinkPeriod ticks;
        // otherwise it follows the button's pressed state.
        if (fadeDirection == -1) {
            if (frameTick / Constants.blinkPeriod % 2L == 0L) {
                sprites[14].setPalette(0);
            } else {
                sprites[14].setPalette(2);
            }
        } else if (!hudPanel.isButtonDown(5)) {
            sprites[14].setPalette(0);
        } else {
            sprites[14].setPalette(2);
        }
        setSlotState(7, 2, dx, dy);
        setSlotState(7, 3, dx, dy);
        setSlotState(7, 5, dx, dy);
        int dx0 = slideOffsets[0][0] >> 8;
        setSlotState(7, 0, dx0, 0);
        drawFormatted(getText(64), 7, 1, dx0, 0);
        int dx1 = slideOffsets[1][0] >> 8;
        setSlotState(7, 7, dx1, 0);
        writeText(itemFlags[currentSection] & 0xfffffff, 7, 8, dx1, 0);
        // The arrow frames change at the first and last section so the ends of the list show no
        // way further.
        if (currentSection != 0) {
            setFrame(8, 0, 35, -1);
        } else {
            setFrame(8, 0, 39, -1);
        }
        if (currentSection + 1 < lineCount) {
            setFrame(8, 1, 37, -1);
        } else {
            setFrame(8, 1, 40, -1);
        }
        if (animDone) {
            if (currentSection != 0) {
                hudPanel.drawSprite(graphics, 4);
            } else {
                setSlotState(8, 0, 0, 0);
            }
            if (currentSection + 1 < lineCount) {
                hudPanel.drawSprite(graphics, 6);
            } else {
                setSlotState(8, 1, 0, 0);
            }
        }
    }

    private static int seekToPosition(int index) {
        if (resourceName == null) {
            logError(false, "Pack_PositionAtData_CORE: m_streamId is null!");
        }
        int pos = resourceOffsets[index];
        // Length excludes that first byte: offsets 100 and 110 give 9 bytes still to read after
        // the seek.
        int length = resourceOffsets[index + 1] - pos - 1;
        int chunk = 0;
        try {
            // Splits an absolute offset into a chunk number and an offset inside that chunk. With
            // chunkSize 1000, offset 2500 becomes chunk 2, offset 500, and offset 1000 chunk 1,
            // offset 0.
            while (pos >= chunkSize) {
                pos -= chunkSize;
                chunk++;
            }
            InputStream stream = openNamedStream(resourceName, chunk, null, 0);
            stream.available();
            // A stream can only skip forward, so when more has been read than the target offset it
            // is closed and reopened from the start of the chunk.
            if (bytesRead > pos) {
                closeStream();
                stream = openNamedStream(resourceName, chunk, null, 0);
            }
            stream.skip(pos - bytesRead);
            lastByte = (byte) stream.read();
            byteValid = false;
            // The first byte at the target is consumed here into lastByte, so the returned length
            // and the new bytesRead both count it as already read.
            bytesRead = pos + 1;
        } catch (Throwable e1) {}
        return length;
    }
    private static boolean inGameFlag;
    private static int dialogState;
    private static int rightPrompt;
    private static int maxScroll;
    private static boolean confirmReady;
    private static String pendingLabel;
    private static Sprite loadingAnim;
    public static int actionCode;
    public static int battleDelay;
    private static boolean bonusInitialized;
    private static int pendingStep;
    private static int pendingLimit;
    private static int pendingAmount;
    private static int pendingDecay;
    private static Sprite[] effectLayers;
    static int fadeStep2;
    static int offsetX2;
    static int offsetY2;
    private static int[] tempBuffer;
    private static BackBuffer overlayGraphic;
    private static byte[][] packEntries;
    static Actor eventActor;
    static Actor cursorSprite2;
    static int[][] intersectPoints;
    private static boolean multipleFlags = true;
    private static int activeFlags;
    private static int primaryFlags;
    private static int loadingFlag;
    private static byte[] frameBytes;
    private static byte[] tableBytes;
    public static boolean menuOpen;
    public static String[] strings;
    private static String[] menuStrings;
    private static int menuCount;
    private static int[] itemIds = new int[3];
    private static boolean effectActive;
    private static int effectCounter;
    private static int[] layerOffsets;
    private static int selectionIndex;
    private static boolean selectionActive;
    private static int selectionTarget;
    private static boolean clipEnabled;

    /**
     * loadingFlag is set before changeState, which itself calls resetFlags.
     */
    public static void enterState19() {
        SoundController.releaseAllChannels();
        loadingFlag = 1;
        changeScreen(19);
        setSoftKeyLabels(-1, -1, false);
    }

    private static int seekClamped(int offset) {
        // If the requested position is past the bytes the stream reports as available, it is cut
        // down to that count.
        int position = seekToPosition(offset);
        int availableBytes = 0;
        // packStream2 is pointed at the current stream on every seek.
        packStream2 = packStream;
        try {
            // If available() fails, availableBytes stays 0 and any positive position is clamped to
            // 0.
            availableBytes = packStream.available();
        } catch (Throwable ex) {}
        if (position > availableBytes) {
            new StringBuffer().append("Pack_PositionAtData: partially available (").append(availableBytes).append('/').append(position).append(") when pack_use_CORE_ResourceManager is TRUE!").toString();
            position = availableBytes;
        }
        return position;
    }

    public static void enterState20() {
        SoundController.releaseAllChannels();
        // The bonus counters are set only on the first entry. Later entries into state 20 keep the
        // values they already had.
        if (!pendingReset) {
            fadeStep = 0;
            loadingFlag = 1;
            pendingReset = true;
            fadeStart = 1;
            fadeEnd = 30;
            fadeMidpoint = 10;
            fadeDuration = 20;
        }
        changeScreen(20);
        setSoftKeyLabels(-1, -1, false);
    }

    public static int getEffectTimer() {
        return effectTimer;
    }

    static final byte[] loadBytes(int index) {
        if (resourceName == null) {
            logError(false, "Pack_ReadData_CORE: m_streamId is null!");
        }
        return readResource(resourceName, index, false);
    }

    /**
     * Returns 0 while the effect is still running, 1 on success and 2 on failure. Callers must not
     * treat 2 as success.
     */
    public static int updateEffect() {
        switch (effectType) {
        case 1:
            if (isKeyDown(32767)) {
                // In type 1 the keys must be pressed in the order given by itemIds. A wrong key
                // switches the current layer to animation 102 + id, and the check below reports
                // failure once that animation finishes.
                if (isKeyDown(1 << itemIds[effectCounter])) {
                    if (++effectCounter >= effectLayers.length) {
                        effectActive = false;
                        return 1;
                    }
                    break;
                }
                if (effectLayers != null && effectLayers[effectCounter] != null) {
                    effectLayers[effectCounter].setAnim(102 + itemIds[effectCounter], 1);
                }
            }
            break;
        case 2:
            effectX = toScreenX(player.posX);
            effectY = toScreenY(player.posY) + player.heightOffset;
            if (isKeyDown(32)) {
                // Each press of key 32 adds 25, and each call without it takes off 2. From 0, four
                // quick presses reach 100 and complete the effect.
                effectTimer += 25;
                playSound(15, 1);
            } else {
                effectTimer -= 2;
            }

            // effectTimer is kept in the range 0..100, and the bar width in drawEffects depends on
            // that range.
            if (effectTimer < 0) {
                effectTimer = 0;
            }

            if (effectTimer >= 100) {
                effectTimer = 100;
                return 1;
            }
            break;
        case 3:
            effectX = toScreenX(player.posX);
            effectY = toScreenY(player.posY) + player.heightOffset;
            if (isKeyDown(32767)) {
                playSound(15, 1);
                // Type 3 passes itemIds[0] straight to isKeyTriggered as a mask, while type 1 uses
                // it as a bit number (1 << id).
                return isKeyDown(itemIds[0]) ? 1 : 2;
            }
            break;
        default:
            break;
        }

        // Any layer that reaches an animation of 102 or more and finishes ends the effect as a
        // failure.
        for (int idx = 0; idx < effectLayers.length; ++idx) {
            if (effectLayers != null && effectLayers[idx] != null && effectLayers[idx].getAnimId() >= 102 && effectLayers[idx].isDone()) {
                effectActive = false;
                return 2;
            }
        }

        return 0;
    }

    private static Object readResource(int objectIndex) {
        // A negative index is reported, but execution still continues to the read.
        if (objectIndex < 0) {
            logError(false, "Pack_ReadArray.idx is invalid");
        }

        return readArray(new ByteArrayInputStream(loadBytes(objectIndex)));
    }

    static String readMime(int index) {
        if (packEntries == null) {
            logError(false, "GetMIME. MIME type not loaded yet, use Pack_LoadMIME first");
        }

        String mimeType = "";
        // An index past the loaded table returns an empty string. A decoding failure also leaves
        // the result empty.
        if (index >= packEntries.length) return mimeType;
        try {
            mimeType = new String(packEntries[index], "UTF-8");
        } catch (Exception e) {}
        return mimeType;
    }

    public static boolean isEffectDone() {
        return !effectActive;
    }

    public static void clearEffect() {
        effectLayers = null;
        effectActive = false;
        effectCounter = 0;
    }

    static final void setColor(int colorValue) {
        graphics.setColor(colorValue);
    }

    /**
     * Indices outside 0..14 give null.
     */
    private static String getConfigString(int index) {
        String result;
        switch (index) {
        case 0:
            result = "EN";
            break;
        case 1:
            result = "DE";
            break;
        case 2:
            result = "FR";
            break;
        case 3:
            result = "IT";
            break;
        case 4:
            result = "ES";
            break;
        case 5:
            result = "BR";
            break;
        case 6:
            result = "PT";
            break;
        case 7:
            result = "JP";
            break;
        case 8:
            result = "CN";
            break;
        case 9:
            result = "KR";
            break;
        case 10:
            result = "RU";
            break;
        case 11:
            result = "TR";
            break;
        case 12:
            result = "PL";
            break;
        case 13:
            result = "CZ";
            break;
        case 14:
            result = "NL";
            break;
        default:
            result = null;
            break;
        }
        return result;
    }

    private static void drawEffects() {
        if (effectActive) {
            if (effectType == 1) {
                for (int idx = 0; idx < effectLayers.length; ++idx) {
                    // Layers before effectCounter are already done and are not drawn.
                    if (effectCounter > idx) {
                        continue;
                    }
                    effectLayers[idx].tick(fadeStep2);
                    effectLayers[idx].setPosition(effectX + layerOffsets[idx], effectY);
                    effectLayers[idx].draw();
                }
            } else if (effectType == 2) {
                effectLayers[0].tick(fadeStep2);
                effectLayers[0].setPosition(effectX, effectY - 75);
                effectLayers[0].draw();
                graphics.setColor(0);
                // The black frame is one pixel larger on each side than the 25x4 white bar.
                fillRect(graphics, effectX - 13, effectY - 76, 27, 6);
                graphics.setColor(0xFFFFFF);
                fillRect(graphics, effectX - 12, effectY - 75, 25, 4);
                graphics.setColor(0xFF0000);
                // The fill width scales effectTimer from 0..100 down to 0..25 pixels. For example,
                // 60 gives 60 * 25 / 100 = 15.
                fillRect(graphics, effectX - 12, effectY - 75, effectTimer * 25 / 100, 4);
            } else if (effectType == 3) {
                effectLayers[0].tick(fadeStep2);
                effectLayers[0].setPosition(effectX - 12, effectY - 75);
                effectLayers[0].draw();
            }
        }
    }

    public static void triggerEventActor() {
        if (eventActor != null) {
            eventActor.addFlag(48);
            eventActor.state = 1;
            eventActor.setAnim(0, 1);
            playSound(11, 1);
        }
    }

    public static void setColorArgb(int color) {
        // The 50x50 image is rebuilt only when the color changes or no image exists yet.
        if (color != fillColor || overlayGraphic == null) {
            fillColor = color;
            // The shared SpriteSheet.tempIntBuffer is reused when it is present, so this fill
            // overwrites its contents. The loop assumes it holds at least 2500 ints.
            if ((tempBuffer = SpriteSheet.tempIntBuffer) == null) {
                tempBuffer = new int[2500];
            }
            int i = 2500;
            while (i > 0) {
                i--;
                tempBuffer[i] = color;
            }
            overlayGraphic = newImageFrom(tempBuffer, 50, 50, true);
        }
    }

    // Copies the red byte into the two low bytes, keeping the upper 16 bits.
    static final int swapChannels(int colorValue) {
        int red = colorValue >> 16 & 0xff;
        return red | (~0xffff & colorValue | red << 8);
    }

    public static boolean isEventActorIdle() {
        return eventActor != null && eventActor.state == 0;
    }

    private static void resetSelection() {
        selectionActive = false;
        selectionIndex = -1;
        selectionTarget = -1;
    }

    private static void setupSection(int effect) {
        // Effect ids without a case here keep their current parameters.
        switch (effect) {
        case 0:
            effectParams[0][4] = 250;
            break;
        case 1:
            effectParams[1][3] = 250;
            break;
        case 7:
            effectParams[7][1] = -1;
            effectParams[7][0] = -1;
            effectParams[7][2] = 0;
            break;
        case 8:
            effectParams[8][1] = 0;
            effectParams[8][2] = 40;
            effectParams[8][3] = 16777215;
            effectParams[8][4] = 0;
            effectParams[8][5] = 8;
            effectParams[8][0] = -1;
            break;
        case 9:
            effectParams[9][0] = 172;
            effectParams[9][1] = 104;
            effectParams[9][2] = 2;
            effectParams[9][3] = 0;
            effectParams[9][4] = 0;
            effectParams[9][5] = 0;
            effectParams[9][6] = 1 << 8;
            effectParams[9][7] = 2 << 8;
            effectParams[9][8] = 4;
            effectParams[9][9] = 4;
            effectParams[9][10] = 16;
            effectParams[9][11] = 112;
            effectParams[9][12] = 64;
            effectParams[9][13] = 72;
            effectParams[9][14] = 3;
            break;
        case 10:
            effectParams[10][1] = 255;
            effectParams[10][0] = -1;
            break;
        case 11:
            effectParams[11][1] = 100;
            effectParams[11][2] = -1;
            effectParams[11][0] = -1;
            effectParams[11][3] = 100;
            effectParams[11][4] = 100;
            break;
        case 13:
            effectParams[13][0] = 0;
            effectParams[13][1] = -1;
            effectParams[13][2] = -1;
            effectParams[13][3] = -1;
            effectParams[13][4] = -1;
            effectParams[13][5] = -1;
            effectParams[13][6] = -1;
            break;
        default:
            break;
        }
    }

    private static void tickInput() {
        SoundController.releaseAllChannels();
    }

    static final void setFlag(int bit) {
        activeFlags |= 1 << bit;
        // When multipleFlags is false and the bit falls in mask 0x27f (bits 0-6 and 9), all bits
        // of that group are cleared from activeFlags.
        if (!multipleFlags && (1 << bit & 0x27f) != 0) {
            activeFlags &= ~0x27f;
        }
        // primaryFlags tracks only bits 0-4 (mask 0x1f), alongside activeFlags.
        if ((1 << bit & 0x1f) != 0) {
            primaryFlags |= 1 << bit;
        }
    }

    private static void enableControllerMode() {
        setMode(1);
    }

    static final void clearFlag(int bit) {
        // Bit 0 is handled apart from the others. While effectParams[0][3] is not 3, the flag
        // stays set and that field is raised to at least 2.
        if (bit == 0 && effectParams[0][3] != 3) {
            if (effectParams[0][3] < 2) {
                effectParams[0][3] = 2;
            }
        } else {
            activeFlags &= ~(1 << bit);
            if ((1 << bit & 0x1f) != 0) {
                primaryFlags &= ~(1 << bit);
            }
        }
    }

    private static void disableControllerMode() {
        setMode(0);
    }

    static final boolean isFlagSet(int bit) {
        return (activeFlags & 1 << bit) != 0;
    }

    static int countIntersections(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        int result;
        if (clipLine(x1, y1, x2, y2, x3, y3, x4, y4) == 0) {
            result = 0;
        } else {
            int hits;
            if (isInRange(intersectPoints[0][0], x1, x2) && isInRange(intersectPoints[0][1], y1, y2)) {
                hits = 0 + 1;
            } else {
                hits = 0;
            }
            if (isInRange(intersectPoints[1][0], x1, x2) && isInRange(intersectPoints[1][1], y1, y2)) {
                // If only the second point is in range, it is moved into slot 0 so callers can
                // always read the first hit there.
                if (hits == 0) {
                    intersectPoints[0][0] = intersectPoints[1][0];
                    intersectPoints[0][1] = intersectPoints[1][1];
                }
                hits++;
            }
            // Returns 0 when no computed point lies in the x1..x2 / y1..y2 range, 2 for one point
            // and 4 for two. With exactly one hit, that point is always in intersectPoints[0].
            result = hits == 1 ? 2 : hits == 0 ? 0 : 4;
        }
        return result;
    }

    private static int readUnsignedByte(InputStream stream) throws IOException {
        int read = stream.read();
        // Only successful reads are counted. The -1 returned at end of stream does not increment
        // bytesRead.
        if (read >= 0) {
            bytesRead++;
        }
        return read;
    }

    // Writes a 32-bit value in little-endian order and returns the next offset.
    static int writeInt(byte[] buffer, int offset, int value) {
        int pos = offset + 1;
        buffer[offset] = (byte) value;
        int pos2 = pos + 1;
        buffer[pos] = (byte) (value >>> 8);
        int pos3 = pos2 + 1;
        buffer[pos2] = (byte) (value >>> 16);
        buffer[pos3] = (byte) (value >>> 24);
        return pos3 + 1;
    }

    public static Actor createActor(int x, int y, int width, int height) {
        // x and y are shifted right by 8 before being stored as shorts. Width and height are
        // stored without shifting.
        return Actor.create(7, new short[]{7, -1, (short) (x >> 8), (short) (y >> 8), (short) width, (short) height});
    }

    // Reads a little-endian 16-bit value.
    static short readShort(byte[] buffer, int offset) {
        int low = buffer[offset] & 0xff;
        return (short) ((buffer[offset + 1] & 0xff) << 8 | low);
    }

    private static void loadLanguage() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("/RECORD_LANG", true);
            new StringBuffer().append("rs.getNumRecords() =").append(store.getNumRecords()).toString();
            if (store.getNumRecords() <= 0) {
                // With no saved record, the first two letters of the system language decide the
                // language. Codes not listed here fall back to 0.
                String code = getSystemLanguage().substring(0, 2).toUpperCase();
                if (code.compareTo("EN") != 0) {
                    if (code.compareTo("FR") == 0) {
                        languageId = 1;
                    } else if (code.compareTo("DE") == 0) {
                        languageId = 2;
                    } else if (code.compareTo("ES") == 0) {
                        languageId = 3;
                    } else if (code.compareTo("IT") == 0) {
                        languageId = 4;
                    } else if (code.compareTo("BR") == 0) {
                        languageId = 5;
                    } else if (code.compareTo("PT") == 0) {
                        languageId = 6;
                    } else {
                        languageId = 0;
                    }
                } else {
                    languageId = 0;
                }
            } else {
                byte[] data = store.getRecord(1);
                // Record 1 is read as a single big-endian int, as DataInputStream does.
                languageId = new DataInputStream(new ByteArrayInputStream(data)).readInt();
                new StringBuffer().append("s_currentLang = ").append(languageId).toString();
            }
        } catch (Exception ex) {
            new StringBuffer().append("Error: ").append(ex).toString();
        }
        // If open threw, store is still null here, and the resulting exception from close is
        // swallowed.
        try {
            store.closeRecordStore();
        } catch (Exception ex) {}
    }

    private static void changeScreen(int newState) {
        resetFlags();
        // Moving from state 11 to 15 locks input. This uses the current stage, while only
        // screenMode is updated below.
        if (stage == 11 && newState == 15) {
            inputLocked = true;
        }
        screenMode = newState;
        isLoadingAssets = true;
        // The menu is open only in states 11, 12 and 14.
        if (newState != 11 && newState != 12 && newState != 14) {
            menuOpen = false;
        } else {
            menuOpen = true;
        }
        // Negative states are accepted, but they are not looked up in stateNames.
        if (newState >= 0) {
            new StringBuffer().append("Change to state: ").append(GameState.stateNames[newState]).toString();
        }
    }

    private static void drawWorldLine(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(color);
        int screenX1 = toScreenX(x1);
        int screenY1 = toScreenY(y1);
        int screenX2 = toScreenX(x2);
        int screenY2 = toScreenY(y2);
        drawLine(graphics, screenX1, screenY1, screenX2, screenY2);
    }

    static final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    // Quadratic curve point at fixed-point parameter t.
    static void computeBezierPoint(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        int tSquared = t * t;
        int inverse = unitScale - t;
        int inverseSquared = inverse * inverse;
        int cross = inverse * t;
        offsetX2 = bezierBlend(x0, x1, x2, cross, inverseSquared, tSquared);
        offsetY2 = bezierBlend(y0, y1, y2, cross, inverseSquared, tSquared);
    }

    private static void showConfirmDialog(int itemId, int layoutIndex, boolean confirmMode) {
        dialogState = 1;
        backAnswersNo = confirmMode;
        menuChanged = true;
        dialogTextId = itemId;
        pendingLabel = getText(itemId);
        actionCode = -1;
        battleDelay = -1;
        // The wrapped text is laid out for the screen width minus 20 pixels.
        currentText = sprites[7].wrapText(pendingLabel, CameraConstants.SCREEN_WIDTH - 20);
        sprites[7].prepareText(currentText);
        needsRedraw = true;
        pointBuffer = menuLayoutE;
        clipEnabled = true;
        currentFrame = 5;
        // Each segment uses a pair of entries after two header entries, so a table of length 8
        // gives (8 - 2) / 2 = 3 segments, at indices 2, 4 and 6.
        int segmentCount = (animTable[5].length - 2) / 2;
        cellIndex = new int[segmentCount][];
        actorTable = new Sprite[itemFlags.length];
        // extraRecords is grouped into blocks of segmentCount entries: block 0 holds the first
        // record, block 1 the record built with the height in field 6, block 4 the first following
        // entry and block 5 the second. The loop writes up to index segmentCount * 6 - 1, so
        // segmentCount * 6 must stay within itemFlags.length * 2.
        dialogLines = extraRecords = new short[itemFlags.length << 1][];
        for (int segment = 0; segment < segmentCount; ++segment) {
            int index = (segment << 1) + 2;
            if (index >= animTable[5].length || animTable[5][index] == null) {
                break;
            }
            short posX = animTable[5][index][2];
            short posY = animTable[5][index][3];
            short oldWidth = animTable[5][index][6];
            short oldHeight = animTable[5][index][8];
            short[] record = createSpriteRecord(5, posX, posY, animTable[5][index]);
            int slot = segment + (segmentCount * 0);
            extraRecords[slot] = record;
            cellIndex[segment] = computeSlotBounds(record);
            short[] next = animTable[5][index + 1];
            slot = segment + (segmentCount << 2);
            extraRecords[slot] = next;
            // The height is written into field 6 only long enough to build the second record.
            // Field 6 is reset from oldWidth below, so animTable[5] keeps that value between
            // calls.
            animTable[5][index][6] = oldHeight;
            record = createSpriteRecord(5, posX, posY, animTable[5][index]);
            slot = segment + (segmentCount * 1);
            extraRecords[slot] = record;
            next = animTable[5][index + 1];
            slot = segment + (segmentCount * 5);
            extraRecords[slot] = next;
            // This restore must stay after the second createSpriteRecord call, or the record would
            // be built from the width.
            animTable[5][index][6] = oldWidth;
        }
    }

// The level and frame loading routines follow, with the
// pixel blending, clipping and text loading routines, plus their shared state.
    private static void loadItemSet(int frameIndex, boolean flag) {
        if (animTable[frameIndex] != null) {
            copyFrameData(frameIndex);
        } else {
            byte[] data = loadBytes(frameIndex);
            int count = 0;

            int step;
            // The first pass only counts records so both per-frame tables can be sized exactly; a
            // type outside 201..209 adds no body bytes, so the next record is read right after its
            // 8 common bytes.
            for (int pos = 0; pos < data.length; pos += step) {
                count++;
                int type = data[pos] & 0xFF;
                // each record is 8 common bytes followed by a type-specific body
                pos += 8;
                switch (type) {
                    case 201:
                        step = 9;
                        break;
                    case 202:
                        step = 10;
                        break;
                    case 203:
                        step = 14;
                        break;
                    case 204:
                        step = 16;
                        break;
                    case 205:
                        step = 18;
                        break;
                    case 206:
                        step = 12;
                        break;
                    case 207:
                        step = 13;
                        break;
                    case 208:
                        step = 1;
                        break;
                    case 209:
                        step = 4;
                        break;
                    default:
                        step = 0;
                        break;
                }
            }

            frameBuffer[frameIndex] = new short[count][];
            animTable[frameIndex] = new short[count][];

            int pos = 0;
            // The second pass must walk records in the same order as the counting pass;
            // readShortArray is expected to consume the 8 common bytes and return the position of
            // the body.
            for (int k = 0; k < count; k++) {
                int type = data[pos] & 0xFF;
                // Five extra shorts beyond getSlotSize(type) leave room for the common fields at
                // slot[0..4], so the body always starts at slot[5].
                short[] slot = frameBuffer[frameIndex][k] = new short[getSlotSize(type) + 5];

                switch (type) {
                    case 201:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShort(data, pos);
                        pos += 2;
                        slot[6] = readShort(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        break;
                    case 202:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShort(data, pos);
                        pos += 2;
                        slot[6] = readShort(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        break;
                    case 203:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShort(data, pos);
                        pos += 2;
                        slot[6] = readShort(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        slot[13] = (short) (data[pos++] & 0xFF);
                        slot[14] = (short) (data[pos++] & 0xFF);
                        slot[15] = (short) (data[pos++] & 0xFF);
                        slot[16] = (short) (data[pos++] & 0xFF);
                        break;
                    case 204:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = readShort(data, pos);
                        pos += 2;
                        slot[6] = readShort(data, pos);
                        pos += 2;
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = readShort(data, pos);
                        pos += 2;
                        slot[13] = readShort(data, pos);
                        pos += 2;
                        slot[14] = readShort(data, pos);
                        pos += 2;
                        slot[15] = (short) (data[pos++] & 0xFF);
                        break;
                    case 205:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = (short) (data[pos++] & 0xFF);
                        slot[6] = (short) (data[pos++] & 0xFF);
                        slot[7] = (short) (data[pos++] & 0xFF);
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        slot[13] = readShort(data, pos);
                        pos += 2;
                        slot[14] = readShort(data, pos);
                        pos += 2;
                        slot[15] = readShort(data, pos);
                        pos += 2;
                        slot[16] = readShort(data, pos);
                        // slot[17] has no source bytes; it is set to -1 here, and the extra 2 in
                        // the next advance skips a two-byte field the loader does not keep,
                        // keeping the body at 18 bytes.
                        slot[17] = -1;
                        pos += 2 + 2;
                        break;
                    case 206:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = (short) (data[pos++] & 0xFF);
                        slot[6] = readShort(data, pos);
                        pos += 2;
                        slot[7] = readShort(data, pos);
                        pos += 2;
                        slot[8] = (short) (data[pos++] & 0xFF);
                        slot[9] = (short) (data[pos++] & 0xFF);
                        slot[10] = (short) (data[pos++] & 0xFF);
                        slot[11] = (short) (data[pos++] & 0xFF);
                        slot[12] = (short) (data[pos++] & 0xFF);
                        slot[13] = (short) (data[pos++] & 0xFF);
                        slot[14] = (short) (data[pos++] & 0xFF);
                        break;
                    case 207:
                        pos = readShortArray(data, pos, slot);
                        // Unlike the other types, these 13 body bytes are sign-extended, so a
                        // stored 0xFF becomes -1 rather than 255.
                        slot[5] = (short) data[pos++];
                        slot[6] = (short) data[pos++];
                        slot[7] = (short) data[pos++];
                        slot[8] = (short) data[pos++];
                        slot[9] = (short) data[pos++];
                        slot[10] = (short) data[pos++];
                        slot[11] = (short) data[pos++];
                        slot[12] = (short) data[pos++];
                        slot[13] = (short) data[pos++];
                        slot[14] = (short) data[pos++];
                        slot[15] = (short) data[pos++];
                        slot[16] = (short) data[pos++];
                        slot[17] = (short) data[pos++];
                        break;
                    case 208:
                        pos = readShortArray(data, pos, slot);
                        slot[5] = (short) (data[pos++] & 0xFF);
                        break;
                    case 209:
                        pos = readShortArray(data, pos, slot);
                        // The 4-byte body holds two shorts; the cast is a no-op because
                        // readShortAt already returns a short.
                        slot[5] = (short) readShort(data, pos);
                        pos += 2;
                        slot[6] = (short) readShort(data, pos);
                        pos += 2;
                        break;
                }
            }

            // Both branches end here, so copyFrameData always runs on a parsed table; a frame is
            // parsed once and later calls reuse animTable.
            copyFrameData(frameIndex);
        }

    }

    private static void loadSlotList(int slot, int[] items, int mode) {
        lineCount = itemCount = items.length;

        for (int i = 0; i < itemCount; i++) {
            itemFlags[i] = items[i];
        }

        resetRange(1, mode);
    }

    static final void setClip(ClipTarget clipTarget, int x, int y, int w, int h) {
        clipTarget.setClip(x, y, w, h);
    }

    private static final void writePixelData(ClipTarget clipTarget, int[] pixels, int x, int y, int w, int h, int stride, int rows, boolean flag) {
        if (pixels == null) {
            logError(false, "Error in PFX_WritePixelData: source buffer is null!");
        }

        drawRGB(clipTarget, pixels, 0, y, w, h, stride, rows, flag);
    }

    static void addSprite(Actor actor) {
        // Actors beyond 1500 are dropped without notice.
        if (objectCount < 1500) {
            objects[objectCount] = actor;
            objectCount++;
        }

    }

    private static void showText(String text) {
        textScroll = 0;
        fadeAlpha = -1;
        pendingLabel = text;
        // Text is wrapped to the screen width less 20 pixels before it is handed to the sprite.
        currentText = sprites[7].wrapText(pendingLabel, CameraConstants.SCREEN_WIDTH - 20);
        sprites[7].prepareText(currentText);
        needsRedraw = true;
    }

    private static void loadPaths(byte[] data) {

        int offset = 0;
        // The layer count is one signed byte, so a value above 127 reads as negative and makes the
        // array allocation throw.
        short count = (short) data[offset++];
        mapLayers = new byte[count][][];
        mapAttributes = new short[count];

        for (int i = 0; i < count; i++) {
            // Attributes are little-endian: bytes 0x34, 0x12 give 0x1234.
            mapAttributes[i] = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            byte frames = data[offset];
            mapLayers[i] = new byte[frames][];
            int[] frameOffsets = new int[frames];
            // Skips the frame-count byte plus two bytes the loop does not read.
            offset += 1 + 2;

            for (int f = 0; f < frames; f++) {
                byte kind = data[offset];
                // Each frame header has a kind byte and one more byte; kinds 2 and 3 carry two
                // extra header bytes before the group count.
                int p = offset + 1 + 1;
                switch (kind) {
                    case 1:
                        break;
                    case 2:
                        p += 2;
                        break;
                    case 3:
                        p += 2;
                }

                short groups = (short) ((data[p] & 255) + ((data[p + 1] & 255) << 8));
                p += 2;
                int q = p;

                // The scan only measures the frame so it can be copied whole; each group starts
                // with two skipped bytes and a byte giving its op count.
                for (int g = 0; g < groups; g++) {
                    q += 2;
                    byte n = data[q++];

                    for (int k = 0; k < n; k++) {
                        byte op = data[q++];
                        // Op is a signed byte, so op >= 100 covers only 100..127; negative ops and
                        // codes not listed add no operand bytes.
                        if (op >= 100) {
                            q += sizeOf(op);
                        } else {
                            switch (op) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    q += 2 + 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    q++;
                                    break;
                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    q += 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // Ops 34, 35, 36 take 2, 4, 6 operand bytes plus 2 more, e.g.
                                    // op 35 gives ((1 % 3 + 1) << 1) + 2 = 6.
                                    q += ((op - 34) % 3 + 1 << 1) + 2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // Shift binds looser than +, so ops 37, 38, 39 take 2, 4, 6
                                    // bytes, e.g. op 39 gives (5 % 3 + 1) << 1 = 6.
                                    q += (op - 34) % 3 + 1 << 1;
                            }
                        }
                    }
                }

                int len = q - offset;
                mapLayers[i][f] = new byte[len + 2];
                frameOffsets[f] = p - offset;
                System.arraycopy(data, offset, mapLayers[i][f], 0, len);
                // The two trailing bytes store the little-endian offset from the frame start to
                // its group data, e.g. 4 for kind 1 (kind byte, one more byte, two count bytes).
                mapLayers[i][f][len] = (byte) frameOffsets[f];
                mapLayers[i][f][len + 1] = (byte) (frameOffsets[f] >> 8);
                offset = q;
            }
        }

    }

    private static final void applySecondPass(int[] src, int srcRow, int srcCol, int srcRowStep, int[] dst, int dstRow, int dstRowStep, int endRow, int width, int srcColStep) {
        int dstIndex = 0;

        // Rows stop only when dstRow equals endRow exactly; endRow must be reachable by adding
        // dstRowStep or the loop does not end.
        while (dstRow != endRow) {
            int srcIndex = srcRow + srcCol;

            // The loop runs width + 1 times, so width is the last column index, not the column
            // count; dstIndex is never reset, so dst is filled as one contiguous run whatever
            // dstRowStep is.
            for (int x = width; x >= 0; x--) {
                int sPix = src[srcIndex];
                int dPix = dst[dstIndex];
                int sG = sPix >> 8 & 255;
                int sB = sPix & 255;
                int dR = dPix >> 16 & 255;
                int dG = dPix >> 8 & 255;
                int dB = dPix & 255;
                // Each channel gains d * s / 64 and is capped at 255: s = 64 doubles the channel,
                // s = 0 leaves it unchanged. dst 100 with src 128 gives 100 + 200 = 300, capped to
                // 255.
                int rOut = ((sPix >> 16 & 255) * dR >> 6) + dR;
                if (rOut > 255) {
                    rOut = 255;
                }

                int gOut = (sG * dG >> 6) + dG;
                if (gOut > 255) {
                    gOut = 255;
                }

                int bOut = (sB * dB >> 6) + dB;
                if (bOut > 255) {
                    bOut = 255;
                }

                // The result is always written fully opaque, whatever the alpha of either input.
                dst[dstIndex] = bOut | -16777216 | rOut << 16 | gOut << 8;
                srcIndex += srcColStep;
                ++dstIndex;
            }

            dstRow += dstRowStep;
            srcRow += srcRowStep;
        }

    }

    /**
     * Bounds may come in either order; both ends are inclusive, so isInRange(5, 9, 5) is true.
     */
    private static boolean isInRange(int value, int a, int b) {
        boolean inside = false;
        if (a < b) {
            if (value >= a && value <= b) {
                inside = true;
            }
        } else if (value >= b && value <= a) {
            inside = true;
        }

        return inside;
    }

    private static boolean updateFade(boolean force) {
        // Any pending layout change forces a fade-out first, so the action below runs once the
        // screen reaches zero.
        if (layoutMode != 0 && fadeDirection != -1) {
            fadeDirection = -1;
        }

        if (fadeDirection > 0) {
            frameTick += fadeStep2;
            needsRedraw = true;
            // Fade-in is clamped at Constants.fadeLength and fade-out at 0; true is returned only
            // on the tick a fade completes.
            if (frameTick > Constants.fadeLength) {
                frameTick = Constants.fadeLength;
                fadeDirection = 0;
                return true;
            }
        } else if (fadeDirection < 0) {
            frameTick -= fadeStep2;
            needsRedraw = true;
            if (frameTick <= 0L) {
                frameTick = 0L;
                fadeDirection = 0;
                // Mode 4 with nextState 15 coming from the difficulty menu (returnState 10) sets
                // returnState to 15 and applies mode 4 (the loading) instead of mode 15.
                if (layoutMode == 4) {
                    if (nextState == 15 && returnState == 10) {
                        returnState = 15;
                        changeScreen(4);
                    } else {
                        changeScreen(nextState);
                    }
                } else if (layoutMode == 1) {
                    changeScreen(4);
                } else if (layoutMode == 2) {
                    confirmOpen = confirmShown = true;
                    fadeDirection = 1;
                } else if (layoutMode == 3) {
                    confirmOpen = confirmShown = false;
                    fadeDirection = 1;
                }

                layoutMode = 0;
                return true;
            }
        }

        return false;
    }

    public static boolean isZeroRect(int[] rect) {
        return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
    }

    public static boolean isInside(int[] inner, int[] outer) {
        return inner[0] >= outer[0] && inner[1] >= outer[1] && inner[2] <= outer[2] && inner[3] <= outer[3];
    }

    private static short[] copyShorts(short[] source) {
        short[] copy = new short[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    private static BackBuffer getStage() {
        return offscreenSprite;
    }

    private static void setLoadingFlag() {
        loadingFlag = 1;
    }

    private static void clearBusyFlag() {
        busyFlag = 0;
    }

    static boolean isBusy() {
        return loadingFlag != 0 || busyFlag != 0;
    }

    private static void resetFlags2() {
        dirtyTick = 0;
    }

    static final int getFlagMask() {
        // 15840 is 0x3DE0, bits 5 to 9 and 11 to 13; clearFlagMask clears the same bits, since
        // -15841 is its complement.
        return dirtyTick & 15840;
    }

    static final void clearFlagMask() {
        dirtyTick &= -15841;
    }

    static final int getTableWidth() {
        int value = effectParams[11][1];
        // A stored value of 100 means the width comes from effectParams[11][3] instead.
        if (value == 100) {
            value = effectParams[11][3];
        }

        return value;
    }

    static final int getTableHeight() {
        int value = effectParams[11][1];
        // A stored value of 100 means the height comes from effectParams[11][4] instead.
        if (value == 100) {
            value = effectParams[11][4];
        }

        return value;
    }

    /**
     * Clips the infinite line through both points to the box; it returns 0 on a miss, 2 when both
     * ends meet, else 4, and puts the ends in intersectionPoints.
     */
    static int clipLine(int x1, int y1, int x2, int y2, int left, int top, int width, int height) {
        int right = left + width;
        int bottom = top + height;
        int finalX1;
        int finalY1;
        int finalX2;
        int finalY2;
        if (x1 - x2 == 0) {
            if (x2 < left || x2 > right) {
                return 0;
            }

            finalX1 = x2;
            finalX2 = x2;
            finalY1 = top;
            finalY2 = bottom;
        } else {
            // slope and yAtX1 are in the fixed-point scale of divideRatio and multiplyScaled; a
            // slope that rounds to 0 is treated as a horizontal line.
            int slope = divideRatio(y1 - y2, x1 - x2);
            if (slope == 0) {
                if (y2 < top || y2 > bottom) {
                    return 0;
                }

                finalY1 = y2;
                finalY2 = y2;
                finalX1 = left;
                finalX2 = right;
            } else {
                // yAtX1 is the line's y at x = 0, the intercept, found by stepping back from the
                // second point.
                int yAtX1 = -multiplyScaled(slope, x2) + y2;
                y2 = multiplyScaled(slope, left) + yAtX1;
                if (y2 < top || y2 > bottom) {
                    if (y2 < top) {
                        y2 = top;
                    } else {
                        y2 = bottom;
                    }

                    // When the line leaves through the top or bottom edge, x is solved from that
                    // edge's y instead of using the left edge.
                    finalX1 = divideRatio(yAtX1 - y2, -slope);
                    if (finalX1 >= left && finalX1 <= right) {
                        finalY1 = y2;
                    } else {
                        return 0;
                    }
                } else {
                    finalX1 = left;
                    finalY1 = y2;
                }

                y2 = yAtX1 + multiplyScaled(slope, right);
                if (y2 < top || y2 > bottom) {
                    if (y2 < top) {
                        y2 = top;
                    } else {
                        y2 = bottom;
                    }

                    finalX2 = divideRatio(yAtX1 - y2, -slope);
                    if (finalX2 >= left && finalX2 <= right) {
                        finalY2 = y2;
                    } else {
                        return 0;
                    }
                } else {
                    finalX2 = right;
                    finalY2 = y2;
                }
            }
        }

        intersectionPoints[0][0] = finalX1;
        intersectionPoints[0][1] = finalY1;
        intersectionPoints[1][0] = finalX2;
        intersectionPoints[1][1] = finalY2;
        return finalX1 == finalX2 && finalY1 == finalY2 ? 2 : 4;
    }

    static final int getClipX(ClipTarget clipTarget) {
        return clipTarget.getClipX();
    }

    private static int readUnsignedShort(InputStream stream) throws IOException {
        // Bytes are read low first: 0x34 then 0x12 gives 0x1234.
        return readUnsignedByte(stream) & 255 | (readUnsignedByte(stream) & 255) << 8;
    }

    static int readInt(byte[] data, int pos) {
        // Little-endian: bytes 01 00 00 80 give 0x80000001, which is negative in an int.
        return data[pos++] & 255 | (data[pos++] & 255) << 8 | (data[pos++] & 255) << 16 | (data[pos++] & 255) << 24;
    }

    private static String formatThousands(String number) {
        int length = number.length();
        // Counts commas so none goes before the first digit: "123456" gets 1 and becomes
        // "123,456", "1234567" gets 2 and becomes "1,234,567".
        int commas = length % 3 == 0 ? length / 3 - 1 : length / 3;
        StringBuffer buffer = new StringBuffer(number);

        for (int i = 0; i < commas; i++) {
            // Inserting from the right keeps the earlier insert positions valid, as each comma
            // shifts only text to its right. A leading minus sign is counted as a digit.
            buffer.insert(length - (i + 1) * 3, ',');
        }

        return buffer.toString();
    }

    private static void loadText() {
        resetStream();
        loadPath(languageSuffix(languageId));
        seekClamped(0);

        readByte();

        // A textCount of 0 makes the offsets[textCount - 1] read below throw.
        int textCount = readLittleEndianInt();
        new StringBuffer().append("textCount=").append(textCount).toString();
        labels = new String[textCount];
        int[] offsets = new int[textCount];

        for (int i = 0; i < textCount; i++) {
            offsets[i] = readLittleEndianInt();
        }

        // Offsets are cumulative end positions, so the last one is the size of the whole text
        // block.
        int totalBytes = offsets[textCount - 1];
        byte[] bytes = new byte[totalBytes];
        readPackBytes(bytes, 0, totalBytes);
        // Pack streams are released only after all string bytes are read into memory.
        releasePackStreams();

        for (int i = 0; i < textCount; i++) {
            try {
                if (i == 0) {
                    labels[i] = new String(bytes, 0, offsets[i], "UTF-8");
                } else {
                    labels[i] = new String(bytes, offsets[i - 1], offsets[i] - offsets[i - 1], "UTF-8");
                }
            } catch (Exception e) {
                // A decoding failure stops the loop, so that label and all later ones stay null.
                break;
            }
        }

    }

    private static int pendingValue;

    private static int dataOffset;

    private static boolean pendingFlag;

    public static byte[][][] mapLayers;

    public static short[] mapAttributes;

    static int[][] intersectionPoints;

    private static int busyFlag;

    private static byte[] spriteFlags;

    private static String[] labels;

    private static int[] layoutRows;

    private static int[] layoutColumns;

    private static int[] layoutCells;

    private static int frameOffset;

    private static boolean activeFlag;

    private static int heightHint;
  public static boolean enabled;
  private static int previousState;
  private static boolean ready;
  private static int stateFrames;
  public static int listOffset;
  public static int returnState;
  private static int savedValue;
  private static int nextState;
  private static boolean loadComplete;
  private static boolean confirmPressed;
  private static Sprite bottomBar;
  private static Sprite titleBar;
  private static int dialogTextId;
  private static String pendingText;
  public static int actionParam;
  private static boolean resetPending;
  private static int keyCounter;
  private static int cameraMargin;
  private static int regionCount;
  private static int endingTextId;
  private static boolean hardModeUnlocked;
  public static boolean gameCompleted;
  private static GameHost midlet;
  private static boolean fpsVisible;
  private static boolean fpsDirty;
  private static Sprite hudSprite;
  private static int totalTicks;
  static Actor hudGroup;
  static Actor dialogActor;
  public static SpeechBubble dialogBox;
  private static boolean rebuildFlag;
  private static byte[] flagBytes;
  private static int[] iconRects;
  public static boolean stateChanged;
  private static int comboCount;
  private static int[] savedSelections;
  private static int lastSelection;
  private static boolean bannerShown;
  private static boolean bannerMode;
  private static int[] onlineMenuItems;
  private static int[] difficultyMenuItems;
  private static int[] extraMenuItems;
  private static int[] wideOptionsMenuItems;
  private static int[] pauseOptionsMenuItems;
  private static int textScrollLine;
  private static boolean textScrollActive;
  private static int fadeMode;
  private static int nextSceneId;
  private static int scaleTimer;
  public static boolean textFinished;
  private static byte[] saveData;
  private static boolean freeCamera;
  private static boolean isSlowMotionOn;
  private static boolean musicPending;
  private static int currentScrollSpeed;
  private static long pressStartTime;
  private static long pressNowTime;
  private static boolean longPressed;
  public static int difficulty;
  private static int shakeCount;
  public static int dynamicCount;
  public static Actor[] dynamicActors;
  private static boolean effectsActive;
  private static boolean transitionActive;
  private static int[] bonusValues;
  static int hitTimer;
  private static int unlockedLevels;
  private static int[] levelMusic;
  
  /**
   * Per-frame state machine: dispatches on the current stage, and sceneId selects the hook (0
   * enter, 1 update, 2 draw, 3 exit, 4 and 5 toggle inGameFlag in stages 1 and 15). Any exception
   * thrown by a hook is swallowed at the end, so a failing step silently skips the rest of that
   * frame's work.
   */
  private void runState(int sceneId)
  {
    try
    {
      switch (stage)
      {
      case 1: 
        if (sceneId == 0)
        {
          loadStage("/1", 0, 1);
          sprites = new SpriteSheet[17];
          cutsceneDone = false;
          introShown = false;
          inGameFlag = false;
          for (int i = 0; i < 15; i++) {
            // Picks the first of the 15 language slots whose code character appears in "EN"; if
            // none matches, languageIndex keeps its previous value.
            if ("EN".indexOf(getConfigString(i)) >= 0)
            {
              languageIndex = i;
              break;
            }
          }
          dirtyTick = 0;
          totalTicks = 0;
          offsetX3 = 0;
          offsetY3 = 0;
          viewWidth = screenWidth2;
          viewHeight = screenHeight2;
          (effectParams = pfxParams = blurParams = valueTable = new int[14][])[0] = new int[5];
          setupSection(0);
          effectParams[1] = new int[6];
          setupSection(1);
          effectParams[7] = new int[3];
          setupSection(7);
          effectParams[8] = new int[6];
          setupSection(8);
          effectParams[9] = new int[20];
          setupSection(9);
          effectParams[10] = new int[2];
          setupSection(10);
          effectParams[11] = new int[5];
          setupSection(11);
          effectParams[13] = new int[7];
          setupSection(13);
          if (hasOffscreenBuffer) {
            offscreenGraphics = (offscreenSprite = BackBuffer.create(viewWidth, viewHeight)).getGraphics();
          }
          busyFlag = 0;
          ready = true;
          // On a second entry the old profiler tables are dropped before being rebuilt below, so
          // the reset values here are immediately overwritten.
          if (profileData != null)
          {
            for (int i = 0; i < profileCount; i++) {
              profileData[i] = null;
            }
            profileData = null;
            profileNames = null;
            profileCount = 0;
            profilerY = 0;
            profileUsed = 0;
            fpsTrendUp = false;
            accumTime = 0L;
            lastFpsTime = 0L;
            colorA2 = 0;
            colorB2 = 16777215;
            fpsVisible = true;
            fpsDirty = true;
          }
          profileCount = 33;
          // profiler table: 33 entries of 15 samples each
          int[] dims = { 33, 15 };
          // Builds a rectangular long[33][15] table in one call.
          profileData = (long[][])Array.newInstance(long.class, dims);
          clearProfilerStats();
          (profileNames = new String[profileCount])[0] = "FPS";
          profilerY = 0;
          profileUsed = 1;
          fpsTrendUp = false;
          accumTime = 0L;
          lastFpsTime = 0L;
          colorA2 = 15;
          colorB2 = 16777215;
          fpsVisible = false;
          fpsDirty = false;
          PromoScreen.setViewport(GameHost.instance, GameHost.gameEngine, screenWidth2, screenHeight2);
        }
        if (sceneId == 1) {
          changeScreen(2);
        }
        if (sceneId == 4) {
          inGameFlag = false;
        }
        if (sceneId == 5) {
          inGameFlag = true;
        }
        break;
      case 2: 
        if (sceneId == 0)
        {
          // The splash image is only loaded once; exit hook 3 nulls it so a later entry reloads
          // it.
          if (sprites[0] == null)
          {
            loadPath("/4");
            sprites[0] = loadFrame(0, 1, true, true);
            releasePackStreams();
          }
          loadPath("/5");
          SpriteSheet cursorFrames = loadFrame(0, 1, false, false);
          releasePackStreams();
          (cursorSprite = new Sprite(cursorFrames, 0, 0)).setAnim(56, -1);
          cursorSprite.setPosition(ScreenConstants.screenCenterX, 0);
          needsRedraw = true;
          
          loadStage("/1", 0, 1);
          coins = currentLevel = 0;
          difficulty = 0;
          scrollX = 0;
          maxScroll = 0;
        }
        // The splash stays up at least 5000 ms of elapsedMs before moving to the loading screen
        // with stage 3 as the target.
        if ((sceneId == 1) && 
          (elapsedMs > 5000))
        {
          nextState = 3;
          
          phase = 0;
          
          changeScreen(4);
        }
        if (sceneId == 2)
        {
          graphics.setColor(0);
          fillRect(0, 0, screenWidth2, screenHeight2);
          
          sprites[0].drawFrame(graphics, 0, 0, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0);
          sprites[0].drawFrame(graphics, 2, 0, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0);
          drawSoftKeys();
        }
        if (sceneId == 3)
        {
          scrollX = 0;
          
          sprites[0] = null;
          cursorSprite = null;
          
          coins = currentLevel = 0;
          difficulty = 1;
          loadSoundSettings();
          
          releasePackStreams();
        }
        break;
      case 3: 
        if (sceneId == 1)
        {
          if (cutsceneDone) {
            playSound(8, 0);
          }
          // 16416 is a key mask combining several keys; any of them leaves the title screen for
          // the main menu.
          if (isKeyDown(16416)) {
            changeScreen(6);
          }
        }
        if (sceneId == 2)
        {
          if (confirmShown)
          {
            clearBuffer();
          }
          else
          {
            drawFrame(3);
            setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
            
            writeText(17, 3, 2, 0, 0);
            if (isIconShown()) {
              writeText(16, 3, 1, 0, 0);
            }
          }
          if (confirmShown) {
            renderScene(dialogTextId);
          }
        }
        break;
      case 4: 
        if (sceneId == 0)
        {
          resetStream();
          setSoftKeyLabels(-1, -1, false);
          inputLocked = false;
          // Stage 15 is the gameplay stage, so the loading screen for it also shows the level
          // briefing text.
          if (nextState == 15) {
            (loadingAnim = new Sprite(sprites[9], Constants.loadingAnimX, Constants.loadingAnimY)).setAnim(6, -1);
          }
          loadComplete = false;
          confirmReady = true;
          
          scrollX = 0;
          // maxScroll is the total step count for the loading bar in each phase, for example 21
          // steps in phase 0; scrollX counts up toward it.
          switch (phase)
          {
          case 0: 
            maxScroll = 21;
            break;
          case 1: 
            maxScroll = 58;
            break;
          case 2: 
            maxScroll = 4;
            break;
          default: 
            break;
          }
          SoundController.releaseChannel(0);
          if (nextState == 15)
          {
            textFinished = false;
            textScrollLine = 0;
            textScrollActive = false;
            // Level briefing strings are indexed from 81, so level 0 uses text 81 and level 3 uses
            // text 84.
            currentText = getText(currentLevel + 81);
            shortBuffer = sprites[6].computeWrap(currentText, Constants.textWidth, 0);
          }
          if (phase != 0) {
            renderToOffscreen();
          }
        }
        if (sceneId == 3)
        {
          loadingAnim = null;
          phase = 3;
          
          releasePackStreams();
        }
        if (sceneId == 1)
        {
          if (nextState == 15)
          {
            loadingAnim.tick(frameDelta);
            if ((!loadComplete) || 
              (!isKeyDown(32768))) {
              if ((loadComplete) && (!inputLocked) && (isKeyDown(16416)))
              {
                inputLocked = true;
                textScrollActive = true;
                // Jumps to the last page: the first entry of shortBuffer holds the laid-out line
                // count, so 12 lines with 5 visible start at line 7, and fewer lines than visible
                // clamp to 0.
                if ((textScrollLine = shortBuffer[0] - Constants.textVisibleLines) < 0) {
                  textScrollLine = 0;
                }
                dragging = true;
              }
              else if ((textScrollActive) && (isKeyOnly(1028)))
              {
                if (--textScrollLine < 0) {
                  textScrollLine = 0;
                }
              }
              else if ((textScrollActive) && (isKeyOnly(2304)) && (shortBuffer[0] - textScrollLine > Constants.textVisibleLines))
              {
                textScrollLine += 1;
              }
            }
            // loadStep (which advances loading) only runs for the gameplay target once
            // keyCounter is set to 4 by the draw hook, i.e. after the briefing has been drawn at
            // least once.
            if (keyCounter == 4) {
              loadStep();
            }
          }
          else
          {
            loadStep();
          }
          // Non-gameplay targets switch as soon as loading completes; the gameplay target
          // additionally waits for a confirm key so the briefing can be read.
          if ((confirmReady) && 
            (loadComplete)) {
            if (nextState == 15)
            {
              if (isKeyDown(16416))
              {
                changeScreen(nextState);
                nextState = -1;
                confirmReady = false;
              }
            }
            else
            {
              changeScreen(nextState);
              
              nextState = -1;
              confirmReady = false;
            }
          }
        }
        if (sceneId == 2)
        {
          graphics.setColor(0);
          fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
          
          // Bar width scales linearly with progress, for example centerX 200, scrollX 7, maxScroll
          // 21 gives 66 pixels; it is capped at centerX. maxScroll must be non-zero here.
          int barFill = PositionConstants.centerX * scrollX / maxScroll;
          int xPos = barFill > PositionConstants.centerX ? PositionConstants.centerX : barFill;
          if (phase != 0)
          {
            clearBuffer();
            setSlotState(13, 0, 0, 0);
            setSlotState(13, 5, 0, 0);
          }
          if (sprites[7] != null) {
            if (nextState == 15)
            {
              if (nextState == 15) {
                keyCounter = 4;
              }
              drawFrameFromBank(currentLevel + 81, 13, 1, 0, 0, true);
              if ((loadComplete) && (isIconShown())) {
                drawFrameFromBank(16, 13, 2, 0, 0, true);
              }
              setSlotState(13, 3, 0, 0);
              drawFrameFromBank(14, 13, 4, 0, 0, true);
            }
            else if ((getText(14) != null) && (!loadComplete))
            {
              sprites[6].drawText(graphics, getText(14), ScreenConstants.screenCenterX, PositionConstants.footerHighY, 3);
            }
          }
          if (nextState != -1)
          {
            if (phase == 0)
            {
              if (!loadComplete)
              {
                graphics.setColor(16777215);
                drawRect(PositionConstants.halfGap, PositionConstants.footerY, PositionConstants.centerX, 6);
                
                graphics.setColor(9437184);
                fillRect(PositionConstants.halfGap + 1, PositionConstants.footerY + 1, xPos - 1, 5);
              }
              // This break leaves the whole stage switch, so the phase 0 bar is the last thing
              // drawn on this frame.
              break;
            }
            int[] boundsC = readRecordBounds(iconRects, 13, 7);
            // The clip width grows with progress so the loading graphic is revealed left to right.
            setClip(boundsC[0], boundsC[1], boundsC[2] * scrollX / maxScroll, boundsC[3]);
            drawCell(13, 6);
            setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
          }
        }
        break;
      case 6: 
        if (sceneId == 0)
        {
          // The menu frame is drawn once into the active screen target, then the normal target is
          // restored.
          ClipTarget savedGraphics = graphics;
          graphics = getActiveScreen();
          drawFrame(4);
          graphics = savedGraphics;
          if (PromoScreen.isAvailable())
          {
            loadSaveData();
            if (saveData != null)
            {
              // Both branches set bannerShown to true, so any save data hides the blinking badge.
              if (saveData != null) {
                bannerShown = true;
              }
              bannerShown = true;
            }
            else
            {
              bannerShown = false;
            }
            // In wide layout two online menu entries are replaced with item ids 104 and 48.
            if (PromoScreen.isOpen())
            {
              onlineMenuItems[5] = 104;
              onlineMenuItems[6] = 48;
            }
            loadItemList(0, onlineMenuItems, Constants.menuSpacing);
          }
          else
          {
            loadItemList(0, mainMenuItems, Constants.menuSpacing);
          }
          // Highlights "new game" (65) with no save, otherwise "continue" (63).
          if (!hasSave) {
            markItemSelected(65, true);
          } else {
            markItemSelected(63, true);
          }
          if (PromoScreen.isAvailable())
          {
            if (PromoScreen.isOpen()) {
              buildFrameTables(21);
            } else {
              buildFrameTables(20);
            }
          }
          else {
            buildFrameTables(6);
          }
          setSoftKeyLabels(-6, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          playSound(8, 0);
          
          bannerMode = false;
        }
        if (sceneId == 3)
        {
          savedSelections[0] = focusSlot;
        }
        if (sceneId == 1)
        {
          if (actionPending)
          {
            actionPending = false;
            frameTick = 0L;
            fadeDirection = 1;
            // actionPending is set once a confirmation dialog closes; dialogTextId names the
            // dialog and actionCode 0 is its accept choice.
            if ((dialogTextId == 18) && (actionCode == 0))
            {
              quitGame();
              break;
            }
            // Accepting dialog 21 wipes progress to level 0 with one level unlocked, then opens
            // difficulty selection and writes settings.
            if ((dialogTextId == 21) && (actionCode == 0))
            {
              layoutMode = 4;
              
              nextState = 10;
              returnState = 6;
              fadeDirection = -1;
              unlockedLevels = 1;
              coins = currentLevel = 0;
              hasSave = false;
              savedSelections[2] = 0;
              changeScreen(nextState);
              saveSettings(2);
            }
            else
            {
              focusSlot = -1;
              if (PromoScreen.isAvailable())
              {
                if (PromoScreen.isOpen()) {
                  buildFrameTables(21);
                } else {
                  buildFrameTables(20);
                }
              }
              else {
                buildFrameTables(6);
              }
            }
          }
          else
          {
            pollInput();
            handleMenuNav();
            if ((isKeyDown(49184)) && (focusSlot > -1))
            {
              selectCameraTarget(12);
              // The low 28 bits of itemFlags hold the item id; the upper bits carry flags and are
              // masked off before comparing.
              if ((itemFlags[focusSlot] & 0xFFFFFFF) == 44)
              {
                // Starting a new game over an existing save first asks for confirmation with
                // dialog 21.
                if (hasSave)
                {
                  layoutMode = 2;
                  showConfirmDialog(21, 1, true);
                }
                else
                {
                  layoutMode = 4;
                  
                  nextState = 10;
                  returnState = 6;
                  fadeDirection = 0;
                  coins = currentLevel = 0;
                  savedSelections[2] = 0;
                }
                bossMode = false;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 63)
              {
                layoutMode = 1;
                
                nextState = 15;
                phase = 1;
                bossMode = true;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 64)
              {
                layoutMode = 4;
                
                nextState = 7;
                returnState = 6;
                bossMode = false;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 65)
              {
                layoutMode = 1;
                
                nextState = 15;
                phase = 1;
                bossMode = false;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 50)
              {
                layoutMode = 4;
                
                nextState = 8;
                returnState = 6;
                savedSelections[3] = 0;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 51)
              {
                layoutMode = 4;
                
                nextState = 13;
                returnState = 6;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 53)
              {
                layoutMode = 4;
                
                nextState = 16;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 104)
              {
                bannerShown = true;
                writeSaveFlag();
                clearActors();
                
                bannerMode = false;
                layoutMode = 4;
                
                nextState = 23;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 48)
              {
                bannerMode = true;
                layoutMode = 4;
                
                nextState = 23;
              }
            }
            else if (isKeyDown(65536))
            {
              selectCameraTarget(12);
              
              layoutMode = 2;
              
              showConfirmDialog(18, 1, true);
            }
          }
          updateFade(true);
        }
        // The main menu only redraws when something changed and no other screen mode is overlaid.
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)) && (screenMode == -1))
        {
          graphics.drawImage(getStage(), 0, 0, 0);
          if (confirmShown)
          {
            renderScene(dialogTextId);
          }
          else
          {
            if (PromoScreen.isAvailable())
            {
              if (PromoScreen.isOpen()) {
                drawFrame(21);
              } else {
                drawFrame(20);
              }
            }
            else {
              drawFrame(6);
            }
            drawAnchoredSlots();
            // The badge blinks: shown for 10 of every 15 frames.
            if ((PromoScreen.isAvailable()) && (!bannerShown) && (frameCount % 15 < 10)) {
              if (PromoScreen.isOpen())
              {
                sprites[11].drawModule(graphics, 131, Constants.wideBadgeX, Constants.wideBadgeY, 0);
              }
              else if (languageId == 1)
              {
                sprites[11].drawModule(graphics, 143, Constants.badgeX, Constants.badgeY, 0);
              }
              else if (languageId == 2)
              {
                sprites[11].drawModule(graphics, 144, Constants.badgeX, Constants.badgeY, 0);
              }
              else if (languageId == 3)
              {
                sprites[11].drawModule(graphics, 145, Constants.badgeX, Constants.badgeY, 0);
              }
              else if (languageId == 4)
              {
                sprites[11].drawModule(graphics, 147, Constants.badgeX, Constants.badgeY, 0);
              }
              else if ((languageId == 5) || (languageId == 6))
              {
                sprites[11].drawModule(graphics, 146, Constants.badgeX, Constants.badgeY, 0);
              }
              else
              {
                sprites[11].drawModule(graphics, 131, Constants.badgeX, Constants.badgeY, 0);
              }
            }
          }
        }
        break;
      case 7: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          resetFlags2Block(7);
          loadSlotList(1, levelMenuItems, Constants.levelMenuSpacing);
          // Only unlocked levels can be selected, so the cursor is bounded by unlockedLevels.
          lineCount = unlockedLevels;
          setSoftKeyLabels(-1, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          playSound(8, 0);
          
          setFrame(8, 0, 35, -1);
          setFrame(8, 1, 37, -1);
        }
        if (sceneId == 3)
        {
          savedSelections[1] = 0;
          currentSection = 0;
        }
        if (sceneId == 1)
        {
          if (!isMenuReady()) {
            break;
          }
          setSoftKeyLabels(-5, -1, false);
          int previousSection = currentSection;
          if (fadeDirection != -1)
          {
            if ((isKeyHeld(4112)) && 
              (currentSection > 0))
            {
              selectCameraTarget(13);
              currentSection -= 1;
            }
            if ((isKeyHeld(8256)) && 
              (currentSection < lineCount - 1))
            {
              selectCameraTarget(13);
              currentSection += 1;
            }
          }
          // On a selection change the slide animation starts offset by one entry per step moved
          // and decays by one seventh of that offset each frame.
          if (previousSection != currentSection)
          {
            animDone = false;
            
            // The offset is entry spacing times the signed move, for example spacing 40 moving
            // down one gives -40.
            animKeyframes[2][0] = (animKeyframes[2][4] * (previousSection - currentSection));
            int[] arrayOfInt2 = animKeyframes[2];
            int stepY = animKeyframes[2][5];
            arrayOfInt2[1] = ((previousSection - currentSection) * stepY);
            animKeyframes[2][2] = (-animKeyframes[2][0] / 7);
            animKeyframes[2][3] = (-animKeyframes[2][1] / 7);
          }
          pollInput();
          if (isKeyDown(49184))
          {
            layoutMode = 1;
            
            nextState = 15;
            phase = 1;
            returnState = 6;
            // The chosen level becomes the current level and gameplay starts via the loading
            // screen.
            coins = currentLevel = currentSection;
          }
          else if (isKeyDown(65536))
          {
            changeScreen(6);
          }
          updateFade(true);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)))
        {
          clearBuffer();
          updateAnimations();
        }
        break;
      case 8: 
        if (sceneId == 0)
        {
          bannerLayer.setAnim(37, -1);
          
          renderToOffscreen();
          if ((PromoScreen.isAvailable()) && (PromoScreen.isOpen())) {
            loadItemList(3, wideOptionsMenuItems, Constants.optionsMenuSpacing);
          } else {
            loadItemList(3, optionsMenuItems, Constants.optionsMenuSpacing);
          }
          resetFlags2Block(8);
          if ((PromoScreen.isAvailable()) && (PromoScreen.isOpen())) {
            buildFrameTables(22);
          } else {
            buildFrameTables(9);
          }
          setSoftKeyLabels(-5, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          lastSelection = -1;
        }
        if (sceneId == 3)
        {
          savedSelections[3] = focusSlot;
        }
        if (sceneId == 1)
        {
          if (actionPending)
          {
            actionPending = false;
            frameTick = 0L;
            fadeDirection = 1;
            // Accepting dialog 59 resets all progress and hard mode, then saves and shows text 60
            // as a notice.
            if ((dialogTextId == 59) && (actionCode == 0))
            {
              coins = currentLevel = 0;
              unlockedLevels = 1;
              hardModeUnlocked = false;
              hasSave = false;
              difficulty = 1;
              saveSettings(3);
              showText(60);
            }
            if ((PromoScreen.isAvailable()) && (PromoScreen.isOpen())) {
              buildFrameTables(22);
            } else {
              buildFrameTables(9);
            }
          }
          else
          {
            handleMenuNav();
            if (!isMenuReady()) {
              break;
            }
            handleMenuSelect();
            if ((isKeyDown(49184)) && (focusSlot > -1))
            {
              // Items 10 and 11 skip the select sound; they are handled by handleMenuSelect above.
              if (((itemFlags[focusSlot] & 0xFFFFFFF) != 10) && ((itemFlags[focusSlot] & 0xFFFFFFF) != 11)) {
                selectCameraTarget(12);
              }
              if ((itemFlags[focusSlot] & 0xFFFFFFF) == 56)
              {
                layoutMode = 2;
                
                showConfirmDialog(59, 1, true);
                
                focusSlot = -1;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 36)
              {
                layoutMode = 4;
                
                nextState = 10;
                returnState = 8;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 53)
              {
                layoutMode = 4;
                
                nextState = 16;
                returnState = 8;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 51)
              {
                layoutMode = 4;
                
                nextState = 13;
                returnState = 8;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 108)
              {
                activateOptionItem();
              }
            }
            else if (isKeyDown(65536))
            {
              selectCameraTarget(12);
              
              layoutMode = 4;
              
              nextState = 6;
            }
            checkMenuEnd();
          }
          updateFade(true);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)))
        {
          clearBuffer();
          if (confirmShown)
          {
            renderScene(dialogTextId);
            break;
          }
          int red = lastSelection;
          
          // Keyframe positions are 24.8 fixed point, so shifting by 8 gives pixels.
          int xPos = animKeyframes[0][0] >> 8;
          int yPos = animKeyframes[0][1] >> 8;
          setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
          if ((PromoScreen.isAvailable()) && (PromoScreen.isOpen()))
          {
            setSlotState(22, 0, xPos, yPos);
            drawFrameFromBank(50, 22, 1, xPos, yPos, true);
          }
          else
          {
            setSlotState(9, 0, xPos, yPos);
            drawFrameFromBank(50, 9, 1, xPos, yPos, true);
          }
          int[] boundsC = readRecordBounds(iconRects, 16, 0);
          fillRect(graphics, 0, boundsC[3] - Constants.panelMargin, Constants.screenWidth, Constants.screenHeight - boundsC[3] + Constants.panelMargin);
          
          drawEdgeSlots();
        }
        break;
      case 10: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          loadItemList(-1, difficultyMenuItems, Constants.menuSpacing);
          // Without hard mode item 39 is disabled and difficulty is limited to 0..1; with it,
          // 0..2. Out-of-range values fall back to 1.
          if (!hardModeUnlocked)
          {
            markItemSelected(39, false);
            if ((difficulty < 0) || (difficulty > 1)) {
              difficulty = 1;
            }
          }
          else if ((difficulty < 0) || (difficulty > 2))
          {
            difficulty = 1;
          }
          resetFlags2Block(10);
          buildFrameTables(12);
          
          // The menu cursor starts on the current difficulty, so focus index equals difficulty
          // value.
          focusSlot = difficulty;
          setSoftKeyLabels(-5, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
        }
        if (sceneId == 1)
        {
          handleMenuNav();
          if (!isMenuReady()) {
            break;
          }
          if (isKeyDown(49184))
          {
            fadeDirection = -1;
            
            difficulty = focusSlot;
            selectCameraTarget(12);
            
            layoutMode = 4;
            // Coming from options only stores the choice; otherwise the game starts right after
            // picking.
            if (returnState == 8)
            {
              nextState = 8;
            }
            else
            {
              layoutMode = 4;
              nextState = 15;
              phase = 1;
              returnState = 10;
            }
            saveSettings(1);
          }
          else if (isKeyDown(65536))
          {
            selectCameraTarget(12);
            
            layoutMode = 4;
            nextState = returnState;
          }
          updateFade(true);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw))) {
          clearBuffer();
          drawFrame(12);
          drawFrameFromBank(41, 12, 1, 0, 0, true);
          drawAnchoredSlots();
        }
        break;
      case 11: 
        if (sceneId == 0)
        {
          // The bottom bar animation restarts unless returning from the pause sub-screens 12 or
          // 14.
          if ((previousState != 12) && (previousState != 14)) {
            bottomBar.play(35, 1, true);
          }
          loadItemList(5, pauseMenuItems, Constants.pauseMenuSpacing);
          resetFlags2Block(11);
          buildFrameTables(10);
          setSoftKeyLabels(-1, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          tickInput();
        }
        if (sceneId == 3)
        {
          savedSelections[5] = focusSlot;
        }
        if (sceneId == 1) {
          if (actionPending)
          {
            actionPending = false;
            frameTick = 0L;
            fadeDirection = -1;
            if ((dialogTextId == 69) && (actionCode == 0))
            {
              // Accepting dialog 69 quits to the main menu through the loading screen, phase 2.
              phase = 2;
              nextState = 6;
              changeScreen(4);
              break;
            }
            if ((dialogTextId == 70) && (actionCode == 0))
            {
              pressStartTime = System.currentTimeMillis();
              longPressed = false;
              
              resetState(true);
              
              changeScreen(15);
              break;
            }
            if ((dialogTextId == 18) && (actionCode == 0))
            {
              tickInput();
              GameHost.instance.setFocus(true);
              break;
            }
            focusSlot = -1;
            buildFrameTables(10);
          }
          else
          {
            handleMenuNav();
            bottomBar.tick(frameDelta);
            isMenuReady();
            // focusSlot is -1 when nothing is focused, which would make the itemFlags lookup fail.
            if ((isKeyDown(49184)) && (focusSlot > -1))
            {
              selectCameraTarget(12);
              if ((itemFlags[focusSlot] & 0xFFFFFFF) == 66)
              {
                layoutMode = 4;
                
                comboCount += 1;
                nextState = 15;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 67)
              {
                layoutMode = 2;
                
                showConfirmDialog(70, 1, true);
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 50)
              {
                layoutMode = 4;
                
                nextState = 12;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 51)
              {
                layoutMode = 4;
                
                nextState = 14;
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 43)
              {
                layoutMode = 2;
                
                showConfirmDialog(69, 1, true);
              }
              else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 55)
              {
                layoutMode = 2;
                
                showConfirmDialog(18, 1, true);
              }
            }
            else if (isKeyDown(65536))
            {
              selectCameraTarget(12);
              
              layoutMode = 2;
              
              showConfirmDialog(69, 1, true);
            }
            else if (isKeyDown(32768))
            {
              layoutMode = 4;
              
              comboCount += 1;
              nextState = 15;
            }
            updateFade(true);
          }
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw))) {
          graphics.drawImage(getStage(), 0, 0, 0);
          bottomBar.draw();
          if (confirmShown)
          {
            renderScene(dialogTextId);
          }
          else if (screenMode == -1)
          {
            drawAnchoredSlots();
          }
        }
        break;
      case 12: 
        if (sceneId == 0)
        {
          bannerLayer.setAnim(37, -1);
          
          loadItemList(4, pauseOptionsMenuItems, Constants.menuSpacing);
          
          resetFlags2Block(12);
          buildFrameTables(11);
          setSoftKeyLabels(-5, -1, false);
          fadeDirection = 1;
          frameTick = 0L;
          needsRedraw = true;
          
          lastSelection = -1;
        }
        if (sceneId == 3)
        {
          savedSelections[4] = focusSlot;
        }
        if (sceneId == 1)
        {
          handleMenuNav();
          if (!isMenuReady()) {
            break;
          }
          handleMenuSelect();
          if ((isKeyDown(49184)) && (focusSlot > -1))
          {
            if (((itemFlags[focusSlot] & 0xFFFFFFF) != 10) && ((itemFlags[focusSlot] & 0xFFFFFFF) != 11)) {
              selectCameraTarget(12);
            }
          }
          else if (isKeyDown(65536))
          {
            selectCameraTarget(12);
            
            layoutMode = 4;
            
            nextState = 11;
          }
          checkMenuEnd();
          updateFade(true);
          bottomBar.tick(frameDelta);
        }
        if ((sceneId == 2) && ((needsRedraw) || (forceRedraw)))
        {
          graphics.drawImage(getStage(), 0, 0, 0);
          bottomBar.draw();
          
          drawEdgeSlots();
        }
        break;
      case 13: 
        runHelpState(sceneId);
        break;
      case 14: 
        runIngameHelpState(sceneId);
        break;
      case 15: 
        if (sceneId == 0)
        {
          pressStartTime = System.currentTimeMillis();
          inGameFlag = false;
          requestRepaint();
          setSoftKeyLabels(-1, -2, false);
          phase = 3;
          // Music: a live HUD group outside dialogs uses track 7, otherwise the level's track;
          // musicPending plays immediately, otherwise the track is scheduled.
          if ((activeDialog == null) && (hudGroup != null) && (hudGroup.isActive2()))
          {
            if (musicPending)
            {
              playSound(7, 0);
              musicPending = false;
            }
            else
            {
              scheduleTarget(7);
            }
            playSound(7, 1);
          }
          else if (musicPending)
          {
            playSound(levelMusic[currentLevel], 0);
            musicPending = false;
          }
          else
          {
            int level = currentLevel;
            scheduleTarget(levelMusic[level]);
          }
        }
        if (sceneId == 1)
        {
          // A press counts as long once 3000 ms pass since pressStartTime.
          if ((pressNowTime = System.currentTimeMillis()) - pressStartTime >= 3000L) {
            longPressed = true;
          }
          bannerLayer.tick(frameDelta);
          tickPendingTarget(0);
          profileStart("GameUpdate");
          updateBlock:
          {
            if (dialogBox != null)
            {
              dialogBox.update();
              // Skipping a cutscene marks the dialog for fast-forward and discards the camera
              // sequence; the labelled break skips all other updates this frame.
              if ((isKeyDown(65536)) && (activeDialog != null) && (activeDialog.paused) && (activeDialog.skipRequested))
              {
                selectCameraTarget(12);
                
                activeDialog.resume();
                activeDialog.skipRequested = true;
                dialogBox.free();
                dialogBox = null;
                comboCount += 1;
                break updateBlock;
              }
              if (!dialogBox.isActive())
              {
                dialogBox = null;
                
                comboCount += 1;
              }
            }
            // Free camera mode moves camera and player by the same step; the player position is
            // 24.8 fixed point, hence the shift by 8.
            if (freeCamera)
            {
              if (isKeyHeld(1028))
              {
                cameraTargetY = (cameraY -= Constants.cameraStepY);
                if (player != null) {
                  player.posY -= (Constants.cameraStepY << 8);
                }
              }
              else if (isKeyHeld(2304))
              {
                cameraTargetY = (cameraY += Constants.cameraStepY);
                if (player != null) {
                  player.posY += (Constants.cameraStepY << 8);
                }
              }
              else if (isKeyHeld(4112))
              {
                cameraTargetX = (cameraX -= Constants.cameraStepX);
                if (player != null) {
                  player.posX -= (Constants.cameraStepX << 8);
                }
              }
              else if (isKeyHeld(8256))
              {
                cameraTargetX = (cameraX += Constants.cameraStepX);
                if (player != null) {
                  player.posX += (Constants.cameraStepX << 8);
                }
              }
              if (player != null)
              {
                // Keeps the player inside the visible area in fixed point.
                player.posX = clamp(player.posX, cameraX << 8, cameraX + Constants.screenWidth << 8);
                
                player.posY = clamp(player.posY, cameraY << 8, cameraY + Constants.viewportHeight << 8);
              }
              int cm = cameraMode;
              // Camera mode is forced to 0 just for this update so the free camera is not
              // overridden, then restored.
              cameraMode = 0;
              updateCamera();
              buildDrawLists();
              cameraMode = cm;
            }
            else
            {
              // Shake flips direction every frame while shakeCount is positive, then stops at
              // zero.
              if ((shakeX != 0) || (shakeY != 0))
              {
                if (shakeCount > 0)
                {
                  shakeX = (-shakeX);
                  shakeY = (-shakeY);
                }
                else
                {
                  shakeX = 0;
                  shakeY = 0;
                }
                shakeCount -= 1;
              }
              updateCamera();
              if ((player != null) && (player.isActive2()))
              {
                player.updateBounds(1);
                player.updateBounds(0);
                player.updateBounds(2);
                player.updateCell();
              }
              profileStart("ActorLists_UpdateAllList");
              buildDrawLists();
              profileEnd("ActorLists_UpdateAllList");
              profileStart("ActorLists_UpdateAI");
              actorsFrozen = false;
              if (activeDialog != null)
              {
                if (activeDialog.isRunning())
                {
                  activeDialog.update();
                  // Dialogs freeze actors unless they allow them to keep running.
                  if (!activeDialog.toggleA) {
                    actorsFrozen = true;
                  }
                }
                if (activeDialog.isFinished())
                {
                  activeDialog = null;
                  clearFlags(16416);
                  clearFlags(32768);
                  clearFlags(65536);
                }
                else if (activeDialog.skipRequested)
                {
                  // A skipped dialog is run to its end in one frame so its side effects still
                  // happen.
                  while (!activeDialog.isFinished()) {
                    activeDialog.update();
                  }
                  resetFlags2();
                  resetShake();
                  activeDialog = null;
                  clearFlags(16416);
                  clearFlags(32768);
                  clearFlags(65536);
                }
              }
              for (int ri = 0; ri < actorCount; ri++) {
                actorList[ri].update(actorsFrozen);
              }
              for (int ri = 0; ri < drawCountC; ri++) {
                // Dynamic actors flagged 0x80 are queued by index instead of updated.
                if ((drawListC[ri].flags & 0x80) != 0) {
                  Actor.pushShort(ri);
                } else {
                  drawListC[ri].update(actorsFrozen);
                }
              }
              if (player != null)
              {
                player.update(actorsFrozen);
                if (player.carriedTarget != null) {
                  player.carriedTarget.update(actorsFrozen);
                }
              }
              profileEnd("ActorLists_UpdateAI");
              // Timers count down by 3 and 2 per frame and settle at -1, which marks them idle.
              hitTimer -= 3;
              flashTimer -= 2;
              if (hitTimer < 0) {
                hitTimer = -1;
              }
              if (flashTimer < 0) {
                flashTimer = -1;
              }
              if (--scaleTimer <= 0) {
                resetScale();
              }
              if ((effectsActive) || (transitionActive))
              {
                int delta = frameDelta;
                if (isFlagSet(0))
                {
                  int limit = effectParams[0][2];
                  // Slot 0 state: 0 grows the value toward its limit by rate times frame delta, 1
                  // holds, 2 shrinks to 0, 3 done. For example, 10 plus rate 4 times delta 5 gives
                  // 30.
                  if (effectParams[0][3] == 0)
                  {
                    if (limit < effectParams[0][1])
                    {
                      int next = limit + effectParams[0][4] * delta;
                      if (next >= effectParams[0][1])
                      {
                        next = effectParams[0][1];
                        effectParams[0][3] = 1;
                      }
                      effectParams[0][2] = next;
                    }
                  }
                  else if ((effectParams[0][3] == 2) && (limit > 0))
                  {
                    int next = limit - effectParams[0][4] * delta;
                    if (next <= 0)
                    {
                      effectParams[0][3] = 3;
                      
                      clearFlag(0);
                      next = 0;
                    }
                    effectParams[0][2] = next;
                  }
                }
                if (isFlagSet(1))
                {
                  // A non-zero slot 1 entry 5 forces repaints; positive values count down,
                  // negative ones repaint forever.
                  if (effectParams[1][5] != 0)
                  {
                    if (effectParams[1][5] > 0) {
                      effectParams[1][5] -= 1;
                    }
                    requestRepaint();
                  }
                  int limit = effectParams[1][1];
                  if (effectParams[1][2] == 0)
                  {
                    if (limit < effectParams[1][0])
                    {
                      int next = limit + effectParams[1][3] * delta;
                      if (next >= effectParams[1][0])
                      {
                        next = effectParams[1][0];
                        effectParams[1][2] = 1;
                        
                        clearFlag(1);
                      }
                      effectParams[1][1] = next;
                    }
                  }
                  else if ((effectParams[1][2] == 2) && (limit > 0))
                  {
                    int next = limit - effectParams[1][3] * delta;
                    if (next <= 0)
                    {
                      effectParams[1][2] = 3;
                      
                      clearFlag(1);
                      next = 0;
                    }
                    effectParams[1][1] = next;
                  }
                }
                if ((isBusy()) && 
                  (hasOffscreenBuffer)) {
                  graphics = baseGraphics = offscreenGraphics;
                }
                totalTicks = delta + totalTicks;
              }
              // Fade mode 1 fades out to 0 and ends; mode 2 fades in and holds at 16.
              switch (fadeMode)
              {
              case 1: 
                if (--fadeAlpha <= 0)
                {
                  fadeAlpha = 0;
                  fadeMode = 0;
                }
                break;
              case 2: 
                if (++fadeAlpha >= 16) {
                  fadeAlpha = 16;
                }
                break;
              default: 
                break;
              }
            }
          }
          profileEnd("GameUpdate");
          // Pause opens on the pause key, or when a forced redraw happens while not paused.
          if ((isKeyDown(32768)) || ((forceRedraw) && (!inGameFlag)))
          {
            savedSelections[5] = 0;
            resetFadeColor();
            selectCameraTarget(12);
            inGameFlag = true;
            requestRepaint();
            changeScreen(11);
            // Setting bonusIndex to the array length marks every bonus as consumed.
            bonusIndex = bonusValues.length;
            resetPlayState();
            resetState();
          }
          counters[3] += frameDelta;
        }
        if (sceneId == 2)
        {
          // Draw is skipped while delayFrames counts down, leaving the previous frame on screen.
          if (delayFrames > 0)
          {
            delayFrames -= 1;
            break;
          }
          profileStart("GameDraw");
          drawGame();
          profileEnd("GameDraw");
        }
        if (sceneId == 3)
        {
          delayFrames = 0;
        }
        if (sceneId == 4) {
          inGameFlag = false;
        }
        if (sceneId == 5) {
          inGameFlag = true;
        }
        break;
      case 16: 
        tickInput();
        if (sceneId == 0)
        {
          renderToOffscreen();
          if ((returnState != 18) && (returnState != 6)) {
            setSoftKeyLabels(-5, -1, false);
          } else {
            setSoftKeyLabels(-1, -4, false);
          }
          String text = getText(74);
          currentText = text;
          String[] arrayOfString = { midlet.getAttribute("MIDlet-Version") };
          // replace each %sN with the N-th argument
          if (text.indexOf('%') >= 0)
          {
            int pos = 0;
            String str = "";
            int start = 0;
            do
            {
              pos = text.indexOf('%', pos);
              if ((pos >= 0) && (pos != text.length() - 1))
              {
                if (text.charAt(pos + 1) == 's')
                {
                  int j;
                  if (pos + 2 < text.length()) {
                    j = text.charAt(pos + 2) - '0';
                  } else {
                    j = -1;
                  }
                  if ((j >= 0) && (j <= 9))
                  {
                    str = str + text.substring(start, pos) + arrayOfString[j];
                    pos += 3;
                    start = pos;
                    continue;
                  }
                  // After reporting a bad pattern, pos advances by one so the scan goes on.
                  logWarning("Invalid string format pattern '" + text + "'");
                }
                pos++;
              }
              else
              {
                str = str + text.substring(start);
                pos = -1;
              }
            } while (pos >= 0);
            text = str;
          }
          currentText = text;
          shortBuffer = sprites[6].computeWrap(currentText, getScreenWidth() - 20, 0);
          // Credits start 32 pixels above the bottom edge and scroll upward.
          scrollX = getScreenHeight() - 32;
          currentScrollSpeed = Constants.scrollSpeed;
        }
        if (sceneId == 1)
        {
          tickInput();
          needsRedraw = true;
          // From menu returns (18 or 6) confirm or pause keys leave; from elsewhere the back key
          // leaves; otherwise holding down doubles speed.
          if ((((returnState != 18) && (returnState != 6)) || ((!isKeyDown(32768)) && (!isKeyDown(16416)))) && 
            ((returnState == 18) || (returnState == 6) || (!isKeyDown(65536))))
          {
            if (isKeyHeld(2304)) {
              currentScrollSpeed = (Constants.scrollSpeed << 1);
            } else {
              currentScrollSpeed = Constants.scrollSpeed;
            }
          }
          else
          {
            if (returnState == 18) {
              tickInput();
            }
            selectCameraTarget(12);
            resetInput();
            changeScreen(returnState);
          }
          int lineStep = sprites[6].lineHeight() + sprites[6].lineAscent() + 1;
          // Once all lines have scrolled past the limit, the text restarts from the bottom.
          if (scrollX > -lineStep * shortBuffer[0] + Constants.scrollLimit) {
            scrollX -= currentScrollSpeed;
          } else {
            scrollX = getScreenHeight() - 32;
          }
        }
        if (sceneId == 2)
        {
          clearBuffer();
          shortBuffer = sprites[6].computeWrap(currentText, Constants.screenWidth - 20, 0);
          sprites[6].setPalette(1);
          sprites[6].drawWrapped(graphics, currentText, shortBuffer, ScreenConstants.screenCenterX, scrollX, 0, 999, 17);
          drawSnow(graphics, -1431655766, currentScrollSpeed);
          drawPanel(0, Constants.screenHeight - (ScreenConstants.screenCenterY >> 1), Constants.screenWidth, ScreenConstants.screenCenterY >> 1, -15448996, 0, 16);
          
          drawPanel(0, 0, Constants.screenWidth, ScreenConstants.screenCenterY >> 1, -15448996, 0, 32);
        }
        if (sceneId == 3)
        {
          resetInput();
        }
        break;
      case 17: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          setSoftKeyLabels(-1, -1, false);
          currentText = getText(endingTextId);
        }
        if (sceneId == 1)
        {
          needsRedraw = true;
          if (isKeyDown(32))
          {
            selectCameraTarget(12);
            if (PromoScreen.isAvailable()) {
              returnState = 18;
            } else {
              returnState = 6;
            }
            changeScreen(16);
          }
        }
        if (sceneId == 2)
        {
          clearBuffer();
          shortBuffer = sprites[6].computeWrap(currentText, getScreenWidth() - 20, 0);
          sprites[6].setPalette(1);
          sprites[6].drawWrapped(graphics, currentText, shortBuffer, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0, -1, 3);
          if (isIconShown()) {
            drawFrameFromBank(16, 13, 2, 0, 0, true);
          }
        }
        break;
      case 18: 
        if (sceneId == 0)
        {
          renderToOffscreen();
          setSoftKeyLabels(-1, -4, false);
          currentText = getText(107);
        }
        if (sceneId == 1)
        {
          needsRedraw = true;
          if (isKeyDown(32))
          {
            selectCameraTarget(12);
            
            bannerShown = true;
            writeSaveFlag();
            clearActors();
            bannerMode = false;
            if (PromoScreen.isOpen()) {
              savedSelections[0] = 4;
            } else {
              savedSelections[0] = 5;
            }
            changeScreen(23);
          }
        }
        if (sceneId == 2)
        {
          clearBuffer();
          shortBuffer = sprites[6].computeWrap(currentText, getScreenWidth() - 20, 0);
          sprites[6].setPalette(1);
          sprites[6].drawWrapped(graphics, currentText, shortBuffer, ScreenConstants.screenCenterX, ScreenConstants.screenCenterY, 0, -1, 3);
          if (isIconShown()) {
            drawFrameFromBank(16, 13, 2, 0, 0, true);
          }
        }
        break;
      case 19: 
        if (sceneId == 0)
        {
          // Percentage of params[2] relative to params[1], for example 30 of 40 gives 75;
          // params[1] must not be zero.
          counters[1] = (player.params[2] * 100 / player.params[1]);
          
          tickInput();
          clearBusyFlag();
          resetFlags2();
          setSoftKeyLabels(-1, -1, false);
          // Finishing a level unlocks the next one, capped at the total level count.
          if (((coins = ++currentLevel) >= unlockedLevels) && 
            ((unlockedLevels = currentLevel + 1) > maxLevelCount())) {
            unlockedLevels = maxLevelCount();
          }
          if (currentLevel >= maxLevelCount())
          {
            hasSave = false;
            // Finishing the game on difficulty 1 the first time unlocks hard mode and shows ending
            // 106; later clears show 75.
            if (difficulty == 1)
            {
              if (!hardModeUnlocked)
              {
                hardModeUnlocked = true;
                endingTextId = 106;
              }
              else
              {
                endingTextId = 75;
              }
            }
            else {
              endingTextId = 75;
            }
            coins = currentLevel = 0;
            gameCompleted = true;
          }
          else
          {
            hasSave = true;
            gameCompleted = false;
          }
          saveSettings(2);
        }
        // The fade to black lasts until stateFrames times fadeStep passes 255, for example 52
        // frames at step 5.
        if ((sceneId == 1) && 
          (stateFrames * Constants.fadeStep > 255)) {
          changeScreen(21);
        }
        if (sceneId == 2)
        {
          graphics.drawImage(getStage(), 0, 0, 0);
          int j = stateFrames * Constants.fadeStep;
          // The alpha goes into the top byte of the ARGB tint, capped at 255.
          setColorArgb((j > 255 ? 255 : j) << 24);
          fillRegion(graphics, 0, 0, Constants.screenWidth, Constants.screenHeight);
        }
        break;
      case 20: 
        runMissionFailedState(sceneId);
        break;
      case 21: 
        runDebriefState(sceneId);
        break;
      case 23: 
        runPromoState(sceneId);
        break;
      default: 
        break;
      }
      // Every enter hook but the difficulty menu's, whose cursor starts on the current
      // difficulty, leaves the menu with nothing focused.
      if (sceneId == 0 && stage != 10) {
        focusSlot = -1;
      }
      if (sceneId == 2) {
        hudPanel.paintTouchOverlay(graphics);
      }
    }
    catch (Exception localException) {}
  }
    public static int hitCount;
    private static int missCount;
    private static boolean updateLocked;
    private static int lastSlot;
    private static short[] frameOffsets;
    private static int menuTimer;
    private static int fpsFrames;
    private static int currentFps;
    private static long fpsTimestamp;
    private static int savedState;
    private static boolean autoMode;
    private static Sprite backgroundSprite;
    public static byte[][][] levelLayers;
    public static short[] levelIndex;
    private static Sprite effectSprite;
    private static Sprite overlaySprite;
    static Actor mainActor;
    static Actor leaderActor;
    static Actor partnerActor;
    static Actor carriedActor;
    static Actor enemyActor;
    private static byte[][] dataTables;
    private static byte[][] extraTables;
    private static byte[] extraBuffer;
    public static int Language_sel;
    public static boolean needsReload;
    public static int[] statCounts;
    public static int selectedCol;
    public static int selectedRow;
    private static int pendingAction;
    private static boolean lastFlag;
    private static int[] offsetsA;
    private static int[] offsetsB;
    private static int overlayTimer;
    public static int outlineColor;
    private static boolean blackoutScreen;
    private static int statusTimer;
    public static int CUR_ACTORS;
    public static Actor[] effectActors;
    private static boolean suspended;
    public static int dialogLine;
    public static int dialogPage;
    public static Actor[] staticActors;
    public static int staticActorCount;
    private static boolean needsRelayout;
    private static int eventIndex;
    private static int eventTimer;
    private static int[] eventData;

    /**
     * Coordinates are in tiles; out-of-map writes are ignored silently. The flag is stored minus
     * one so getTileType, which adds one back, returns the same value.
     */
    public static void setTileFlag(int flag, int i, int j) {
        if (i < 0 || i >= mapSize[0] || j < 0 || j >= mapSize[1]) {
            return;
        }
        tileMap[mapSize[0] * j + i] = (byte) (flag - 1);
    }

    /**
     * Executes one drawing command from animTable. The entry's first short selects the kind.
     * Colour fields are stored as shorts, so each is masked with 0xff to one byte.
     */
    private static void setSlotState(int tree, int node, int i, int j) {
        if (animTable[tree][node] == null) {
            return;
        }
        short[] ablock = animTable[tree][node];
        switch (ablock[0]) {
            case 201:
                int x = ablock[2] + i;
                int y = ablock[3] + j;
                int wt_client = ablock[5];
                int hw = ablock[6];
                int r = ablock[7] & 0xff;
                int g = ablock[8] & 0xff;
                int b = ablock[9] & 0xff;
                graphics.setColor((r << 16) | (g << 8) | b);
                drawRect(x, y, wt_client, hw);
                break;
            case 202:
                x = ablock[2] + i;
                y = ablock[3] + j;
                wt_client = ablock[5];
                hw = ablock[6];
                r = ablock[8] & 0xff;
                g = ablock[9] & 0xff;
                b = ablock[10] & 0xff;
                int alpha = ablock[7] & 0xff;
                int color = (alpha << 24) | (r << 16) | (g << 8) | b;
                // Alpha 0 draws nothing, alpha 255 is a plain fill, and any other alpha falls back
                // to the tiled overlay graphic.
                if (alpha == 0) {
                    break;
                } else if (alpha == 0xff) {
                    graphics.setColor(color);
                    fillRect(x, y, wt_client, hw);
                } else {
                    setColorArgb(color);
                    fillRegion(graphics, x, y, wt_client, hw);
                }
                break;
            case 204:
            case 207:
            default:
                break;
            case 205:
                applyFrame(ablock, i, j);
                break;
            case 208:
                drawSlots();
                break;
            case 206:
                drawSlots();
                break;
        }
    }

    private static void writeText(int textId, int treeIdx, int animIdx, int x, int y) {
        drawTextEntry(getText(textId), animTable[treeIdx][animIdx], x, 0, -1, false);
    }


    static final void fillTriangle( int ax, int ay, int bx, int by, int x0, int y0 ) {
        ( graphics ).fillTriangle( ax, ay, bx, by, x0, y0 );
    }

    static final void fillArc( int x0, int y0, int i, int j, int i2, int j2 ) {
        ( graphics ).fillArc( x0, y0, i, j, i2, j2 );
    }

    static final void drawLine( ClipTarget a, int b, int c, int d, int e ) {
        ( a ).drawLine( b, c, d, e );
    }

    static final void drawRect( ClipTarget a, int b, int c, int d, int e ) {
        ( a ).drawRect( b, c, d, e );
    }

    static final void fillRoundRect( int a, int b, int c, int d, int e, int f ) {
        ( graphics ).fillRoundRect( a, b, c, d, e, f );
    }

    static final void drawArc( int x0, int y0, int i, int j, int i2, int j2 ) {
        ( graphics ).drawArc( x0, y0, i, j, i2, j2 );
    }

    static final void fillRectClip( ClipTarget a, int b, int c, int d, int e ) {
        ( a ).fillRect( b, c, d, e );
    }

    static final void setClip(  int a, int b, int c, int d ) {
        setClip( graphics, a, b, c, d );
        return;
    }

    static final int getClipWidth( ClipTarget a ) {
        return ( a ).getClipWidth();
    }

    static final int getClipHeight( ClipTarget a ) {
        return ( a ).getClipHeight();
    }

    static final int getClipY( ClipTarget a ) {
        return ( a ).getClipY();
    }

    static void logDebug(String s) {
    }

    static void logWarning(String s) {
        "WARNING . ".concat(String.valueOf(s));
    }

    static void setOverlayActive(boolean active) {
        overlayActive = active;
        overlayTimer = 171;
    }

    /**
     * Fills the given rectangle with 50 by 50 copies of overlayGraphic. Only the part that falls
     * inside the current clip is drawn, and the clip is narrowed to that part while tiling.
     */
    public static void fillRegion(ClipTarget g, int x, int y, int width, int height) {
        int clipxx = g.getClipX();
        int clipyy = g.getClipY();
        int clipwdh = g.getClipWidth();
        int cliphgt = g.getClipHeight();
        // Intersects the rectangle with the clip. For example, x = -10 and width = 40 against a
        // clip starting at 0 gives rx = 0 and rw = 30.
        int rx = x > clipxx ? x : clipxx;
        int ry = y > clipyy ? y : clipyy;
        int rw = (x + width < clipxx + clipwdh ? x + width : clipxx
                + clipwdh)
                - rx;
        int rh = (y + height < clipyy + cliphgt ? y + height : clipyy
                + cliphgt)
                - ry;
        // Returns early when the rectangle lies fully outside the clip, so no clip change is made.
        if ((rw <= 0) || (rh <= 0)) {
            return;
        }
        setClip(g, rx, ry, rw, rh);
        int rxe = rx + rw;
        int rye = ry + rh;
        int xx = rx;
        while (xx < rxe) {
            for (int yy = ry; yy < rye; yy += 50) {
                drawImage(g, overlayGraphic, xx, yy, 20);
            }
            xx += 50;
        }
        // restore the previous clip
        setClip(g, clipxx, clipyy, clipwdh, cliphgt);
    }

    /**
     * Converts to 8.8 fixed point after adding the sprite origin. With i = 3 and an origin of 2
     * the result is 5 << 8 = 1280. pixelToTile and pixelToTileY reverse this, and the shift floors
     * any fraction.
     */
    public static int tileToPixel(int i) {
        return ((i + Sprite.getCellX(1)) << 8);
    }

    public static int tileToPixelY(int i) {
        return ((i + Sprite.getCellY(1)) << 8);
    }

    /**
     * Reopens the pack when no stream is open, or when a different file name is requested.
     */
    private static void loadPath(String file) {
        if ((packStream == null) || (file == null) || (file.compareTo(resourceName) != 0)) {
            packMode = 1;
            openNamedStream(file, 0, null, 0);
        }
    }

    public static void setSuspended(boolean value) {
        suspended = value;
    }

    public static int toScreenY(int i) {
        return ((i >> 8) - Sprite.getCellY(1));
    }

    public static int toScreenX(int i) {
        return ((i >> 8) - Sprite.getCellX(1));
    }

    // 2 outside the map, otherwise the stored tile flag plus one
    public static int getTileType(int i, int j) {
        if ((i < 0) || (i >= mapSize[2]) || (j < 0)
                || (j >= mapSize[3])) {
            return 2;
        }
        int k = i / Constants.tileWidth;
        int l = j / Constants.tileHeight;
        if (l < 0) {
            return 0;
        }
        return tileMap[k + l * mapSize[0]] + 1;
    }

    public static int randomInclusive(int i, int j) {
        return randomRange(i, j + 1);
    }

    // Octagonal approximation of the vector length
    public static int approxDistance(int i, int j) {
        if ((i == 0) && (j == 0)) {
            return 0;
        }
        if (i < 0) {
            i = -i;
        }
        if (j < 0) {
            j = -j;
        }
        // k is the smaller of the two absolute components.
        int k = i > j ? j : i;
        return ((i + j - (k >> 1) - (k >> 2)) + (k >> 3));
    }

    /**
     * Walks from j + k in steps of k until tileAt reports a solid kind, and returns the distance
     * covered. It returns 0 when the walk leaves the bounds. k must be non-zero: if k is 0 and the
     * tile is not solid, the loop never ends.
     */
    public static int scanDistance(int i, int j, int k) {
        int l = j + k;
        while (!Actor.isSolidKind(tileAt(i, l))) {
            if ((l < 0) || (l >= mapSize[1])) {
                return 0;
            }
            l += k;
            if ((l < 0) || (l >= mapSize[1])) {
                return 0;
            }
        }

        return (l - j);
    }

    /**
     * Merges ai1 into ai in place and returns ai. Index 0 and 1 keep the minimum, index 2 and 3
     * keep the maximum. The caller's first array is therefore changed.
     */
    public static int[] mergeBounds(int ai[], int ai1[]) {
        ai[0] = Math.min(ai[0], ai1[0]);
        ai[1] = Math.min(ai[1], ai1[1]);
        ai[2] = Math.max(ai[2], ai1[2]);
        ai[3] = Math.max(ai[3], ai1[3]);
        return ai;
    }

    /**
     * Only command blocks of kind 205 carry these fields; any other kind is left untouched.
     */
    private static void setFrame(int treeIdx, int animIdx, int value, int flag) {
        if (animTable[treeIdx][animIdx][0] == 205) {
            animTable[treeIdx][animIdx][6] = (short) value;
            animTable[treeIdx][animIdx][7] = (short) -1;
        }
    }

    /**
     * Types 33 and 38 are never interactive while flag 2097152 is set. For the other types, only
     * the listed tile columns count.
     */
    public static boolean isInteractive(Actor actor) {
        if (typeMapB[actor.params[0]] == 33) {
            if (hasFlag(2097152)) {
                return false;
            }
            if ((actor.getTileCol() == 0) || (actor.getTileCol() == 7) || (actor.getTileCol() == 2) || (actor.getTileCol() == 3) || (actor.getTileCol() == 4) || (actor.getTileCol() == 5) || (actor.getTileCol() == 9)) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 38) {
            if (hasFlag(2097152)) {
                return false;
            }
            if ((actor.getTileCol() == 53) || (actor.getTileCol() == 55) || (actor.getTileCol() == 57) || (actor.getTileCol() == 59)) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 34) {
            if ((actor.getTileCol() == 44) || (actor.getTileCol() == 46) || (actor.getTileCol() == 48)) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 18) {
            if (actor.getTileCol() == 0) {
                return true;
            }
        } else if (typeMapB[actor.params[0]] == 26) {
            if ((actor.getTileCol() == 55) || (actor.getTileCol() == 57)) {
                return true;
            }
        }
        return false;
    }

    // direction: 4 right to left, 8 left to right, 16 bottom to top, 32 top to bottom
    public static void drawVerticalGradient(int drawX, int drawY, int drawW, int drawH, int color1, int color2, int direction) {
        int r_c0 = (color1 >> 16) & 0xFF;
        int g_c0 = (color1 >> 8) & 0xFF;
        int b_c0 = color1 & 0xFF;
        int r_diff = ((color2 >> 16) & 0xFF) - r_c0;
        int g_diff = ((color2 >> 8) & 0xFF) - g_c0;
        int b_diff = (color2 & 0xFF) - b_c0;
        int x0 = drawX;
        int y0 = drawY;
        int x1 = x0 + drawW - 1;
        int y1 = y0 + drawH - 1;
        int r = r_c0 << 16;
        int g = g_c0 << 16;
        int b = b_c0 << 16;
        int r_slope = 0;
        int g_slope = 0;
        int b_slope = 0;
        if (direction == 4) {
            r_slope = (r_diff << 16) / (x1 - x0);
            g_slope = (g_diff << 16) / (x1 - x0);
            b_slope = (b_diff << 16) / (x1 - x0);
            for (int x = x1; x >= x0; --x) {
                setColorRgb(r >> 16, g >> 16, b >> 16);
                drawLine(x, y0, x, y1);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        } else if (direction == 8) {
            r_slope = (r_diff << 16) / (x1 - x0);
            g_slope = (g_diff << 16) / (x1 - x0);
            b_slope = (b_diff << 16) / (x1 - x0);
            for (int x = x0; x <= x1; ++x) {
                setColorRgb(r >> 16, g >> 16, b >> 16);
                drawLine(x, y0, x, y1);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        } else if (direction == 16) {
            r_slope = (r_diff << 16) / (y1 - y0);
            g_slope = (g_diff << 16) / (y1 - y0);
            b_slope = (b_diff << 16) / (y1 - y0);
            for (int y = y1; y >= y0; --y) {
                setColorRgb(r >> 16, g >> 16, b >> 16);
                drawLine(x0, y, x1, y);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        } else if (direction == 32) {
            r_slope = (r_diff << 16) / (y1 - y0);
            g_slope = (g_diff << 16) / (y1 - y0);
            b_slope = (b_diff << 16) / (y1 - y0);
            for (int y = y0; y <= y1; ++y) {
                setColorRgb(r >> 16, g >> 16, b >> 16);
                drawLine(x0, y, x1, y);
                r += r_slope;
                g += g_slope;
                b += b_slope;
            }
        }
    }

    /**
     * Clears all scene state. Level data and the active dialog are dropped only when deleteCache
     * is true; otherwise they are kept for a reload.
     */
    private static void resetGame(boolean deleteCache) {
        backgroundSprite = null;
        overlaySprite = null;
        resetScale();
        needsRelayout = true;
        needsReload = true;
        overlayActive = false;
        dialogPage = 0;
        dialogLine = 0;
        mainActor = null;

        releaseView();
        focusActor = null;
        targetActor = null;
        partnerActor = null;
        leaderActor = null;
        playerActor = null;
        carriedActor = null;
        enemyActor = null;
        lastActor = null;
        bossActor = null;
        effectTimer = 0;
        eventData = null;
        effectSprite = null;
        eventIndex = 0;
        eventTimer = 0;
        fontColor = 16777215;
        outlineColor = 0;
        // The bubble is freed before its shared sprites are cleared and the reference is dropped.
        if (speechBubble != null) {
            speechBubble.free();
            SpeechBubble.clearSprites();
            speechBubble = null;
        }
        tickCount = 0;
        Actor.cooldown = 0;
        eventIndex = 0;
        resetCounters();
        resetPlayState();
        resetState();
        resetFlags();
        if (staticActors != null) {
            // The loop bounds 200, 400 and 50 must match the sizes of staticActors, actors and
            // effectActors when those arrays are allocated.
            for (int i = 0; i < 200; i++) {
                if (staticActors[i] != null) {
                    staticActors[i] = null;
                }
            }
        }
        staticActorCount = 0;

        if (actors != null) {
            for (int i = 0; i < 400; i++) {
                if (actors[i] != null) {
                    actors[i] = null;
                }
            }
        }
        CUR_ACTORS = 0;

        if (effectActors != null) {
            for (int i = 0; i < 50; i++) {
                if (effectActors[i] != null) {
                    effectActors[i] = null;
                }
            }
        }

        setCameraTarget(0, 0);
        selectedCol = -1;
        selectedRow = -1;
        Actor.activeCount = 0;
        if (deleteCache) {
            levelLayers = null;
            levelIndex = null;
            activeDialog = null;
        }

        resetScale();
        resetScroll();
        Actor.clearPending();
    }

    /**
     * Positions the menu window so the focused slot is visible. With maxVisible 5 and focusSlot 7,
     * scrollOffset becomes 3, showing slots 3 to 7. A negative pos, or a slot past lastSlot,
     * focuses slot 0.
     */
    static void resetRange(int pos, int maxVisible) {
        scrollOffset = 0;
        menuVisibleCount = maxVisible;
        focusSlot = pos < 0 ? 0 : offsetsA[pos];
        if (focusSlot > itemCount) {
            focusSlot = 0;
        }
        if (focusSlot > menuVisibleCount - 1) {
            scrollOffset = focusSlot - (menuVisibleCount - 1);
        }
    }

    private static void drawAnimAt(int treeIdx, int animIdx, int x, int y) {
        applyFrame(animTable[treeIdx][animIdx], x, y);
    }

    /**
     * Builds one gradient strip in the shared SpriteSheet pixel buffer, then writes it to the screen
     * repeatedly. For directions 16 and 32 the buffer axes are swapped, so the strip always runs
     * along the colour steps.
     */
    private static void drawPanel(int x, int y, int width, int height, int color1, int color2, int direction) {
        if ((direction != 4) && (direction != 8)
                && (direction != 16)
                && (direction != 32)) {
            logError(false, "DrawAlphaGradientRect: direction parameter is not valid: " + direction);
        }
        int bufHeight;
        int bufWidth;
        if ((direction != 16) && (direction != 32)) {
            bufHeight = height;
            bufWidth = width;
        } else {
            bufHeight = width;
            bufWidth = height;
        }
        // startColor is the first colour, color1 becomes the last one
        int startColor;
        if ((direction != 4) && (direction != 16)) {
            startColor = color1;
            color1 = color2;
        } else {
            startColor = 0;
        }
        int[] buffer = SpriteSheet.getTempBuffer(null);
        int rows;
        // Limits rows so that rows * bufWidth fits in the shared buffer. Larger areas are drawn in
        // several strips by the loops below.
        if (bufHeight < buffer.length / bufWidth) {
            rows = bufHeight;
        } else {
            rows = buffer.length / bufWidth;
        }
        int fAlpha = startColor >>> 24;
        int fRed = (startColor >> 16) & 0xFF;
        int fGreen = (startColor >> 8) & 0xFF;
        int fBlue = startColor & 0xFF;
        int lRed = (color1 >> 16) & 0xFF;
        int lGreen = (color1 >> 8) & 0xFF;
        int lBlue = color1 & 0xFF;
        // After this, bufWidth is the number of intervals between colour steps, so the last step
        // lands on the end colour.
        bufWidth--;

        // The alpha slope uses >>> so an alpha above 127 is not read as negative.
        int aSlopeF = ((color1 >>> 24) - fAlpha << 16) / bufWidth;
        int rSlopeF = ((lRed - fRed) << 16) / bufWidth;
        int gSlopeF = ((lGreen - fGreen) << 16) / bufWidth;
        int bSlopeF = ((lBlue - fBlue) << 16) / bufWidth;
        int steps = bufWidth + 1;

        int aF = fAlpha << 16;
        int rF = fRed << 16;
        int gF = fGreen << 16;
        int bF = fBlue << 16;
        int bufIncrement;
        int pixelAdjustment;
        if ((direction != 4) && (direction != 8)) {
            pixelAdjustment = 1;
            bufIncrement = 0;
        } else {
            // For horizontal gradients, each colour step fills one column of the buffer with a
            // stride of width. This increment rewinds to the top of the next column.
            bufIncrement = -(width * rows) + 1;
            pixelAdjustment = width;
        }
        int bufIndex = 0;
        int step = 0;
        while (step < steps) {
            int i = rows;
            while (--i >= 0) {
                buffer[bufIndex] = startColor;
                bufIndex += pixelAdjustment;
            }
            aF += aSlopeF;
            rF += rSlopeF;
            gF += gSlopeF;
            bF += bSlopeF;
            step++;
            // Repacks the 16.16 channels into ARGB. For example, aF << 8 moves the alpha integer
            // bits 16..23 up to bits 24..31. The colour computed here is used on the next pass, so
            // step 0 uses the original start colour.
            startColor = ((aF << 8) & 0xFF000000) | (rF & 0x00FF0000) | ((gF >> 8) & 0x0000FF00) | ((bF >> 16) & 0x000000FF);
            bufIndex += bufIncrement;
        }
        if ((direction != 4) && (direction != 8)) {
            if ((direction == 16) || (direction == 32)) {
                // Vertical gradients are blitted in strips rows pixels wide, advancing x until the
                // full width is covered.
                while (bufHeight > 0) {
                    drawRGB(graphics, buffer, 0, rows, x, y, rows < bufHeight ? rows : bufHeight, height, true);
                    bufHeight -= rows;
                    x += rows;
                }
            }
        } else {
            // Horizontal gradients are blitted in bands rows pixels high, advancing y until the
            // full height is covered.
            while (bufHeight > 0) {
                drawRGB(graphics, buffer, 0, width, 0, y, width, rows < bufHeight ? rows : bufHeight, true);
                bufHeight -= rows;
                y += rows;
            }
        }
    }

    /**
     * statCounts[4] survives unless bl is true.
     */
    private static void resetCounters(boolean bl) {
        runningScore = 0;
        hitCount = 0;
        statCounts[0] = 0;
        statCounts[1] = 0;
        statCounts[2] = 0;
        statCounts[3] = 0;
        if (bl) {
            statCounts[4] = 0;
        }
    }

    /**
     * max is tested first, so when min > max the result is max.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Advances the language index, wrapping 0 to 6, and stores it as a 4-byte int in record 1 of
     * /RECORD_LANG. The text is reloaded afterwards.
     */
    private static void cycleLanguage() {
        Language_sel = Language_sel + 1;
        "packname = .................... ".concat(String.valueOf(String.valueOf(Language_sel)));
        if (Language_sel > 6) {
            Language_sel = 0;
        }
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore("/RECORD_LANG", true);
            ByteArrayOutputStream b = new ByteArrayOutputStream(7);
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(Language_sel);
            byte[] data = b.toByteArray();
            // The first save adds the record; later saves overwrite record 1.
            if (r.getNumRecords() == 0) {
                "add new record id = ".concat(String.valueOf(String.valueOf(r.addRecord(data, 0, data.length))));
            } else {
                r.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
            "Error: ".concat(String.valueOf(String.valueOf(ex)));
        }

        // If opening the store failed, r is null and the resulting exception is swallowed here.
        try {
            r.closeRecordStore();
        } catch (Exception ex) {
        }
        loadText();
    }

    private static String getSystemLanguage() {
        String locale = null;
        try {
            locale = System.getProperty("microedition.locale");
        } catch (Exception ex) {
        }
        // Falls back to "EN" when the property is missing or cannot be read.
        return locale == null ? "EN" : locale;
    }

    /**
     * Labels have their accents stripped only when currentLevel is 2.
     */
    public static final String getText(int id) {
        return currentLevel == 2 ? stripAccents(labels[id]) : labels[id];
    }

    private void renderOverlays() {
        try {
            if (confirmShown) {
                if (needsRedraw || forceRedraw) {
                    runState(2);
                    int savedLeft = leftPrompt;
                    int savedRight = rightPrompt;
                    boolean savedChanged = menuChanged;
                    if (fadeTarget == 1) {
                        if (!hasFocus) {
                            setSoftKeyLabels(-1, -1, true);
                        } else {
                            setSoftKeyLabels(-1, -1, true);
                        }
                    } else {
                        setSoftKeyLabels(-1, 1, true);
                    }
                    drawSoftKeys();
                    // Restores the soft key labels saved before the temporary settings above.
                    setSoftKeyLabels(savedRight, savedLeft, savedChanged);
                    needsRedraw = true;
                }
            } else {
                runState(2);
                if (stage != 23) {
                    drawSoftKeys();
                }
                needsRedraw = true;
            }
            if (isSlowMotionOn) {
                int free = (int) (java.lang.Runtime.getRuntime().freeMemory() / 1024L);
                int total = (int) (java.lang.Runtime.getRuntime().totalMemory() / 1024L);
                if ((sprites != null) && (sprites[6] != null) && (sprites[6].getCharMap() != null)) {
                    setClip(0, 0, screenWidth2, screenHeight2);
                    graphics.setColor(0xFF000000);
                    graphics.fillRect(0, 0, screenWidth2 / 2, 20);
                    graphics.setColor(0xFF0000);
                    graphics.drawString("HEAP = " + (total - free) + "K / " + total + "K", 5, 5, 20);
                }
            }
            if (isSlowMotionOn) {
                fpsFrames++;
                long currentTime = java.lang.System.currentTimeMillis();
                if (currentTime - fpsTimestamp > 1000) {
                    // Frames per second over the elapsed window. For example, 45 frames in 1500 ms
                    // gives 30.
                    currentFps = (fpsFrames * 1000) / ((int) (currentTime - fpsTimestamp));
                    fpsFrames = 0;
                    fpsTimestamp = currentTime;
                }

                if ((sprites != null) && (sprites[6] != null) && (sprites[6].getCharMap() != null)) {
                    setClip(0, 0, screenWidth2, screenHeight2);
                    graphics.setColor(0xFF000000);
                    graphics.fillRect(0, 20, screenWidth2 / 3, 20);
                    graphics.setColor(0xFF0000);
                    graphics.drawString("FPS = " + currentFps, 5, 25, 20);
                }
            }
            if (blackoutScreen) {
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, screenWidth2, screenHeight2);
            }
            if (currentText2 != null) {
                // The status text shows for statusTimer frames and is then cleared.
                if (statusTimer <= 0) {
                    currentText2 = null;
                } else {
                    statusTimer--;
                    graphics.setColor(0xFF000000);
                    fillRect(0, 0, screenWidth2 / 3, 20);
                    graphics.setColor(0xFFFFFFFF);
                    drawText(currentText2, 0, 0, 20);
                }
            }
        } catch (java.lang.Exception ex) {
            "ERR: ".concat(String.valueOf(String.valueOf(ex)));
        }
    }

    /**
     * A new shake is ignored while the current one still has frames left.
     */
    public static void setShake(int direction, int frames, int shock) {
        if (shakeCount <= 0) {
            offsetY = direction;
            offsetX = frames;
            shakeCount = shock;
        }
    }

    public static PathNode currentPath;
    private static Sprite bannerLayer;

    private static byte[] tileMap;

    public static int mapSize[];

    private static RecordStore recordStore;

    public static boolean bonusVisible;

    private static int[] menuLayoutB;

    private static int[] menuLayoutH;

    private static int counterBq;

    private static boolean flagCj;

    private static String[] stringTable;

    private static int[][] spriteMap;

    public static void setEffect(int type, int x, int y) {
        // Layers from the previous effect are dropped first. An unknown type leaves effectLayers
        // null but still starts a 50-tick effect at the given position.
        effectLayers = null;
        effectType = type;
        switch (type) {
            case 1:
                effectLayers = new Sprite[3];
                // The loop runs over itemIds.length while effectLayers holds 3 entries, so itemIds
                // must not be longer than 3. Each entry is a random index that selects an
                // animation from 92 onward.
                for (int i = 0; i < itemIds.length; i++) {
                    itemIds[i] = randomRange(0, 9);
                    effectLayers[i] = new Sprite(images[4], x, y);
                    effectLayers[i].setAnim(92 + itemIds[i], -1);
                }
                break;
            case 2:
                effectLayers = new Sprite[1];
                effectLayers[0] = new Sprite(images[4], x, y);
                effectLayers[0].setAnim(162, -1);
                break;
            case 3:
                effectLayers = new Sprite[1];
                // The animation and the stored id come from the same random index, so
                // Constants.randomItemIds and Constants.randomItemAnims must have matching lengths.
                int i = randomRange(0, Constants.randomItemIds.length);
                itemIds[0] = Constants.randomItemIds[i];
                effectLayers[0] = new Sprite(images[4], x, y);
                effectLayers[0].setAnim(Constants.randomItemAnims[i], -1);
                break;
            default:
                break;
        }
        effectCounter = 0;
        effectX = x;
        effectY = y;
        effectActive = true;
        effectTimer = 50;
    }

    /**
     * Forwards to {@link #drawFilled} on the current graphics target.
     */
    static final void fillRect(int x, int y, int width, int height) {
        fillRect(graphics, x, y, width, height);
    }

    /**
     * Returns whether the given target is set.
     */
    static final boolean isTargetSet(ClipTarget target) {
        return target != null;
    }

    /**
     * Delegate that forwards to {@link #loadPath(String)}.
     */
    static final void loadPack(String path) {
        loadPath(path);
    }

    public static int toLayerFixed(int offset) {
        // Because + binds tighter than <<, the sum is shifted into 8-bit fixed point. For example,
        // a layer offset of 2 plus an offset of 3 gives 5 << 8 = 1280.
        return Sprite.getCellX(1) + offset << 8;
    }

    /**
     * Binary search over the values returned by tanFixed between the two indices.
     */
    private static int searchIndex(int low, int high, int value) {
        // This keeps tanFixed(low) < value <= tanFixed(high), assuming tanFixed increases over the
        // range. When the loop ends, the bound at which value is not smaller than the table value
        // is returned.
        while (low + 1 < high) {
            int mid = low + high >> 1;
            if (value > tanFixed(mid)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return value < tanFixed(high) ? low : high;
    }

    /**
     * Opens the pack data source selected by packMode: the in-memory buffer (3) or a resource (1).
     */
    private static InputStream openPackStream(String name) {
        InputStream stream = null;
        if (packMode == 3) {
            // Mode 3 reads from packOffset to the end of packBytes. Mode 2 and any other unlisted
            // mode return null.
            stream = new ByteArrayInputStream(packBytes, packOffset, packBytes.length - packOffset);
        } else if (packMode != 2) {
            if (packMode == 1) {
                stream = openResource("".getClass(), name);
            }
        }
        return stream;
    }

    static void drawLine(int x, int y, int width, int height) {
        drawLine(graphics, x, y, width, height);
    }

    /**
     * Returns whether the cell lies outside the map grid.
     */
    public static boolean isOutsideMap(int x, int y) {
        return x < 0 || x >= mapSize[0] || y < 0 || y >= mapSize[1];
    }

    /**
     * Returns the tile value at the cell plus one, or 2 outside the map.
     */
    public static int tileAt(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            // The y < 0 test is always false inside this branch. Cells inside the map return the
            // stored byte plus one, so a stored 0 becomes 1; outside the map the value is 2.
            return y < 0 ? 2 : tileMap[mapSize[0] * y + x] + 1;
        } else {
            return 2;
        }
    }

    /**
     * Spawns the level's actors depending on the current flags.
     */
    private static void spawnLevelItems() {
        if (hasFlag(256) || hasFlag(512)) {
            spawnActor(200, -60);
            spawnActor(201, -50);
        } else if (hasFlag(2048)) {
            spawnActor(200, -60);
        } else if (hasFlag(1024)) {
            spawnActor(200, -60);
            spawnActor(202, -70);
            spawnActor(203, -80);
        }
    }

    public static void startFlash(int value) {
        flashTimer = 2;
    }

    /**
     * Sets the drawing color from its components.
     *
     * @param red Red channel (0-255).
     * @param green Green channel (0-255).
     * @param blue Blue channel (0-255).
     */
    private static void setColorRgb(int red, int green, int blue) {
        // The components are not masked, so values outside 0 to 255 bleed into the neighbouring
        // channels. Alpha is always forced to opaque.
        graphics.setColor(0xFF000000 | (red << 16) | (green << 8) | blue);
    }

    static final void drawRect(int x, int y, int width, int height) {
        drawRect(graphics, x, y, width, height);
    }

    /**
     * Reads all entries of the given pack into packEntries, unless already loaded.
     */
    static void loadMimePack(String filename) {
        if (filename == null) {
            logError(false, "Pack_LoadMIME.filename is null");
        }
        if (packEntries == null) {
            // The current stream is saved and then restored after reading, so loading this pack
            // does not disturb any other pack that is open. If packEntries already exists, nothing
            // is read.
            InputStream cStream = packStream2;
            packStream2 = openPackStream(filename);
            // Each entry is stored as a one-byte count followed by that many bytes. The first byte
            // gives the number of entries.
            int numPack = readByte();
            packEntries = new byte[numPack][];

            for (int i = 0; i < numPack; i++) {
                int size = readByte();
                packEntries[i] = new byte[size];
                readPackBytes(packEntries[i], 0, size);
            }
            try {
                packStream2.close();
            } catch (Exception e) {
                logError(false, ("Pack_LoadMIME.IO Error"));
            }
            packStream2 = cStream;
        }
    }

    /**
     * Runs one step of the loading sequence of the current phase and advances it;
     * clipEnabled is set once all steps have run.
     */
    private static void loadStep() {
        // Every exception thrown by a step is swallowed here, so a failing step is skipped and the
        // counter below still advances to the next one.
        try {
            if (phase == 0) {
                switch (scrollX) {
                    case 0:
                        StringBuffer path;
                        path = new StringBuffer();
                        path.append("/");
                        path.append(getConfigString(currentLevel));
                        loadText();
                        break;
                    case 1:
                        loadPath("/FONT");
                        break;
                    case 2:
                        sprites[7] = loadFrame(1, 7, false, false);
                        sprites[6] = loadFrame(2, 7, false, false);
                        break;
                    case 3: {
                        // The palette is applied to sprites 6 and 7, so it must run after step 2
                        // has loaded both of them.
                        short[] palette = (short[]) readResource(0);
                        sprites[6].setCharMap(palette);
                        sprites[7].setCharMap(palette);
                        break;
                    }
                    case 4:
                        releasePackStreams();
                        break;
                    case 5:
                        loadPath("/4");
                        break;
                    case 7:
                        sprites[3] = loadFrame(1, 1, true, true);
                        break;
                    case 10:
                        sprites[9] = loadFrame(2, 1, true, true);
                        break;
                    case 11:
                        sprites[10] = loadFrameBitmap(3, 1, 0, -1, true, true, false);
                        break;
                    case 13:
                        sprites[14] = loadFrameBitmap(4, 7, 0, -1, true, true, false);
                        break;
                    case 14:
                        sprites[11] = loadFrameBitmap(5, 3, 2, -1, true, false, false);
                        bannerLayer = new Sprite(sprites[11], 0, 0);
                        sprites[11].buildPaletteCache(0, 0, 44, -1);
                        sprites[11].buildPaletteCache(0, 72, 77, -1);
                        sprites[11].buildPaletteCache(0, 104, 105, -1);
                        break;
                    case 16:
                        releasePackStreams();
                        break;
                    case 17:
                        SoundController.initSounds();
                        SoundController.loadSoundData();
                        break;
                    case 19:
                        clearSpriteData();
                        loadPath("/20");
                        loadItemSet(0, false);
                        loadItemSet(1, false);
                        loadItemSet(2, false);
                        loadItemSet(3, false);
                        loadItemSet(4, false);
                        loadItemSet(5, false);
                        loadItemSet(6, false);
                        loadItemSet(7, false);
                        loadItemSet(8, false);
                        loadItemSet(9, false);
                        loadItemSet(10, false);
                        loadItemSet(11, false);
                        loadItemSet(12, false);
                        loadItemSet(13, false);
                        loadItemSet(14, false);
                        loadItemSet(15, false);
                        loadItemSet(16, false);
                        loadItemSet(17, false);
                        loadItemSet(18, false);
                        loadItemSet(19, false);
                        if (PromoScreen.isAvailable()) {
                            loadItemSet(20, false);
                            if (PromoScreen.isOpen()) {
                                loadItemSet(21, false);
                                // With the extra pack unlocked, cells 6 to 8 of rows 10 and 12 in
                                // set 21 are overwritten with the same value in both tileData and
                                // frameBuffer. This keeps the two arrays in agreement for those
                                // cells.
                                tileData[21][10][6] = (short) (137);
                                frameBuffer[21][10][6] = (short) (137);
                                tileData[21][10][7] = (short) (139);
                                frameBuffer[21][10][7] = (short) (139);
                                tileData[21][10][8] = (short) (138);
                                frameBuffer[21][10][8] = (short) (138);
                                tileData[21][12][6] = (short) (140);
                                frameBuffer[21][12][6] = (short) (140);
                                tileData[21][12][7] = (short) (142);
                                frameBuffer[21][12][7] = (short) (142);
                                tileData[21][12][8] = (short) (141);
                                frameBuffer[21][12][8] = (short) (141);
                                loadItemSet(22, false);
                            }
                        }
                        break;
                    case 20:
                        releasePackStreams();
                        break;
                    default:
                        break;
                }
            } else if (phase == 1) {
                //Free memory
                if (scrollX == 0) {

                    resetGame(true);
                    // Slot 3 is freed and nulled here. Because of that, the later slot-3 branch
                    // that releases its pool cannot run on this pass.
                    if (sprites[3] != null) {
                        sprites[3].clearCaches();
                        sprites[3].releaseData();
                        sprites[3] = null;
                    }
                    if (sprites != null) {
                        int i = 0;
                        if (sprites[14] != null) {
                            sprites[14].clearCaches();
                            sprites[14] = null;
                        }
                        if (sprites[8] != null) {
                            sprites[8].clearCaches();
                            sprites[8] = null;
                        }
                        if (sprites[3] != null) {
                            sprites[3].clearCaches();
                            sprites[3] = null;
                            i = indexOfTile(animFrames, (byte) 1);
                            if (i != -1) {

                                SpriteSheet.releaseCacheSlot(i);
                            }
                        }
                    }
                } else if (scrollX == 1) {
                    resetStream();
                    String fileName = languageSuffix(languageId);
                    int StringsCount = coins + 1;
                    loadPath(fileName);
                    seekClamped(StringsCount);

                    strings = null;
                    readByte();
                    int vcount;
                    vcount = readLittleEndianInt();
                    strings = new String[vcount];
                    int[] guidarray = new int[vcount];
                    int lastgindex;
                    for (lastgindex = 0; lastgindex < vcount; lastgindex++) {
                        guidarray[lastgindex] = readLittleEndianInt();
                    }
                    // The offset table holds cumulative end positions, so its last entry is the
                    // total byte length of all strings. For example, offsets {3, 7, 12} give
                    // strings of 3, 4 and 5 bytes spanning 12 bytes. An empty table (vcount 0)
                    // would fail on this index.
                    lastgindex = guidarray[vcount - 1];
                    byte[] guidDataArray = new byte[lastgindex];
                    readPackBytes(guidDataArray, 0, lastgindex);

                    // All string bytes are already copied into guidDataArray, so the pack stream
                    // can be released before the strings are decoded.
                    releasePackStreams();

                    // The first string starts at byte 0. Each later string runs from the previous
                    // end offset to its own end offset.
                    for (int i = 0; i < vcount; i++) {
                        if (i == 0) {
                            strings[i] = new String(guidDataArray, 0, guidarray[i], ("UTF-8"));
                        } else {
                            strings[i] = new String(guidDataArray, guidarray[i - 1], guidarray[i] - guidarray[i - 1], ("UTF-8"));
                        }
                    }
                    //---Remove Accent---
                    if ("EN".indexOf(getConfigString(2)) >= 0) {
                        for (int i = 0; i < vcount; i++) {
                            strings[i] = stripAccents(strings[i]);
                        }
                    }

                } else if (scrollX == 2) {
                    // stringTable holds two entries per level index in coins: the even entry is
                    // opened here, and the odd entry at 1 + 2 * coins is opened in step 8.
                    loadPath(stringTable[(coins << 1)]);
                } else if (scrollX == 3) {
                    if (tileSprites != null) {
                        tileSprites = null;
                    }

                    if (hasFlag(0x100)) {
                        tileSprites = new SpriteSheet[5];
                        tileSprites[0] = new SpriteSheet();
                        tileSprites[0] = loadFrame(0, 1, true, true);
                        tileSprites[1] = new SpriteSheet();
                        tileSprites[1] = loadFrame(1, 1, true, true);
                    } else if (hasFlag(0x200)) {
                        tileSprites = new SpriteSheet[5];
                        tileSprites[1] = new SpriteSheet();
                        tileSprites[1] = loadFrame(1, 1, true, true);
                    } else if (hasFlag(0x400)) {
                        tileSprites = new SpriteSheet[5];
                        tileSprites[0] = new SpriteSheet();
                        tileSprites[3] = new SpriteSheet();
                        tileSprites[1] = new SpriteSheet();
                        tileSprites[4] = new SpriteSheet();

                        tileSprites[0] = loadFrame(0, 1, true, true);
                        tileSprites[3] = loadFrame(1, 1, true, true);
                        tileSprites[1] = loadFrameBitmap(2, 1, 4, 191, true, true, false);
                        tileSprites[4] = loadFrame(3, 1, true, true);

                    } else if (hasFlag(0x800)) {
                        tileSprites = new SpriteSheet[5];
                        tileSprites[0] = new SpriteSheet();
                        tileSprites[1] = new SpriteSheet();
                        tileSprites[4] = new SpriteSheet();
                        tileSprites[0] = loadFrame(0, 1, true, true);
                        tileSprites[4] = loadFrame(2, 1, false, false);
                        tileSprites[1] = loadFrame(1, 1, true, true);

                    }
                } else if (scrollX == 4) {
                    releasePackStreams();
                } else if (scrollX == 8) {
                    loadPath(stringTable[1 + (coins << 1)]);
                    StringBuffer mapfile;
                    mapfile = new StringBuffer();
                    mapfile.append("Open ::::: ");
                    mapfile.append(stringTable[1 + (coins << 1)]);

                    if (mapSize != null) {
                        mapSize = null;
                    }
                    if (collisionMap != null) {
                        collisionMap = null;
                    }

                    if (hasFlag(0x100) || hasFlag(0x200) || hasFlag(0x400) || hasFlag(0x800)) {
                        cameraVars = mapSize = new int[19];

                        Sprite.setViewport(Constants.screenWidth, Constants.screenHeight, Constants.tileWidth, Constants.tileHeight);
                        Sprite.unload(0);

                        collisionMap = loadBytes(0);
                        loadPaths(loadBytes(1));
                    }
                } else if (scrollX == 9) {
                    // This value is read before the layer flags are tested, so an out-of-range
                    // coins fails here, in any mode, before any layer is built.
                    int start = angleSteps[coins];
                    if (hasFlag(0x0100) || hasFlag(0x0200) || hasFlag(0x0400) || hasFlag(0x0800)) {
                        if (hasFlag(0x4) || hasFlag(0x1)) {
                            Sprite.initLayer(0, loadBytes(5), loadBytes(3), loadBytes(4), tileSprites[0], 0, 16, 1, 0);
                            Sprite.setLayerPosition(0, 0, 0);
                        } else if (hasFlag(0x200)) {
                            // no layer 0 in this mode
                        } else {
                            Sprite.initLayer(0, loadBytes(5), loadBytes(3), loadBytes(4), tileSprites[0], 0, 16, 0, 0);
                            Sprite.setLayerPosition(0, 0, 0);
                        }
                        if (hasFlag(0x1000)) {
                            if (hasFlag(0x0200)) {
                                Sprite.initLayer(1, loadBytes(8), loadBytes(6), loadBytes(7), tileSprites[1], 1, 16, 0, 0);
                            } else {
                                Sprite.initLayer(1, loadBytes(8), loadBytes(6), loadBytes(7), tileSprites[1], 0, 16, 0, 0);
                            }
                            Sprite.setLayerPosition(1, 0, 0);
                        } else {
                            Sprite.initLayerWithMode(1, loadBytes(8), loadBytes(6), loadBytes(7), tileSprites[1], false, 16, 0, 0);
                            Sprite.setLayerPosition(1, 0, 0);
                        }
                        if (hasFlag(0x0008)) {
                            Sprite.initLayer(3, loadBytes(11), loadBytes(9), loadBytes(10), tileSprites[3], -1, 16, 1, 0);
                            Sprite.setLayerPosition(3, 0, 0);
                        }

                        if (hasFlag(0x0020)) {
                            Sprite.initLayer(4, loadBytes(14), loadBytes(12), loadBytes(13), tileSprites[4], 0, 16, 1, 0);
                            Sprite.setLayerPosition(4, 0, 0);
                        }
                        if (hasFlag(0x0040)) {
                            Sprite.initLayerWithMode(4, loadBytes(11), loadBytes(9), loadBytes(10), tileSprites[4], false, 16, 1, 0);
                            Sprite.setLayerPosition(4, 0, 0);
                        }
                        if (hasFlag(0x0002)) {
                            Sprite.initLayer(2, loadBytes(11), loadBytes(9), loadBytes(10), tileSprites[2], -1, 16, 0, 0);
                            Sprite.setLayerPosition(2, 0, 0);
                        }

                        spawnLevelItems();

                        // map size in pixels

                        mapSize[2] = Sprite.getLayerWidth(1);
                        mapSize[3] = Sprite.getLayerHeight(1);

                        // Under flag 512 no layer 0 is built, so entries 5 and 6 keep whatever
                        // value they held before.
                        if (!hasFlag(512)) {
                            mapSize[5] = Sprite.getLayerWidth(0);
                            mapSize[6] = Sprite.getLayerHeight(0);
                        }

                        // grid

                        mapSize[0] = mapSize[2] / Constants.tileWidth;
                        mapSize[1] = mapSize[3] / Constants.tileHeight;
                        mapSize[4] = mapSize[0] * mapSize[1];

                        // boundaries
                        mapSize[7] = 0;
                        mapSize[9] = 0;
                        // These are the maximum scroll offsets. They become negative when the map
                        // is smaller than the screen.
                        mapSize[8] = mapSize[2] - Constants.screenWidth;
                        mapSize[10] = mapSize[3] - Constants.screenHeight;

                        // position
                        mapSize[11] = 0;
                        mapSize[12] = 0;
                        mapSize[13] = 0;
                        mapSize[14] = 0;

                        // tileMap is indexed row-major with width mapSize[0], which is the
                        // indexing getTileAt relies on.
                        tileMap = loadBytes(2);
                    }
                } else if (scrollX == 10) {
                    releasePackStreams();
                } else if (scrollX == 11) {
                    buildFlagTable();
                } else if (scrollX == 12) {
                    loadPath("/5");
                    if (images == null) {
                        images = new SpriteSheet[39];
                    }
                } else if (scrollX == 52) {
                    releasePackStreams();
                } else if (scrollX == 53) {
                    loadPath("/19");
                } else if (scrollX == 54) {
                    for (int tt = 0; tt < spriteMap.length; tt++) {

                        if (images[spriteMap[tt][0]] != null) {
                            images[spriteMap[tt][0]].loadModuleMap(spriteMap[tt][1], loadBytes(spriteMap[tt][2]));
                        }
                    }
                } else if (scrollX == 55) {
                    releasePackStreams();
                } else if (scrollX == 56) {

                    if (collisionMap != null) {
                        spawnObjects(collisionMap);
                        resetSlots(0);
                    }
                    buildDrawLists();

                } else if (scrollX == 57) {
                    if (bottomBar == null) {
                        bottomBar = new Sprite(sprites[11], 0, 0);
                    }
                    if (bottomBar2 == null) {
                        bottomBar2 = new Sprite(sprites[11], 0, 0);
                    }
                    bottomBar.play(35, 1, true);
                    bottomBar2.play(36, 1, true);
                    resetState(true);
                } else if (scrollX >= 13 && scrollX < 52) {
                    int offset = (((scrollX) - 13)); //offset for sprite id
                    boolean flag1 = false;
                    for (int i = 0; i < Constants.excludedSprites.length; i++) {
                        if (coins == Constants.excludedSprites[i][0] && offset == Constants.excludedSprites[i][1]) {
                            flag1 = true;
                            break;
                        }
                    }

                    // An image is loaded when its id is marked in collisionFlags or is one of the
                    // ids listed here, unless the current level excludes it. The exclusion list
                    // wins over both.
                    if (!flag1 && (collisionFlags[offset] == 1
                            || offset == 1 || offset == 2 || offset == 3 || offset == 4 || offset == 5 || offset == 7 || offset == 8 || offset == 6 || offset == 9 || offset == 10 || offset == 24 || offset == 21 || offset == 37)) {

                        // Images that are already loaded are kept, so running these steps again
                        // does not reload them.
                        if (images[offset] == null) {

                            images[offset] = new SpriteSheet();

                            if (offset == 0) {
                                images[offset] = loadFrame(offset, 255, true, true);
                            } else if (offset == 2) {
                                images[offset] = loadFrame(offset, 0, false, false);
                                images[offset].copyPaletteAlpha(0, 0);
                                images[offset].modifyPaletteAlpha(0, 128);
                            } else if (offset == 6) {
                                images[offset] = loadFrame(offset, 3, true, true);
                            } else if (offset == 23) {
                                images[offset] = loadFrame(offset, 15, true, true);
                            } else if (offset == 12) {
                                images[offset] = loadFrameBitmap(offset, 15, 0, -1, true, true, false);
                            } else if (offset == 15) {
                                images[offset] = loadFrameBitmap(offset, 15, 0, -1, true, true, false);
                            } else if (offset == 7 || offset == 9 || offset == 24 || offset == 26 || offset == 28 || offset == 32) {
                                if (offset == 32) {
                                    images[offset] = loadFrameBitmap(offset, 1, 0, -1, true, true, false);
                                } else {
                                    images[offset] = loadFrameBitmap(offset, 1, 2, -1, true, true, false);
                                }
                            } else if (offset == 4) {
                                images[offset] = loadFrame(offset, 1, true, true);
                            } else if (offset == 29) {
                                images[offset] = loadFrameBitmap(offset, 7, 2, -1, false, false, false);
                            } else if (offset == 18 || offset == 33 || offset == 34 || offset == 35 || offset == 36 || offset == 38) {
                                images[offset] = loadFrameBitmap(offset, 1, 4, 127, true, true, false);
                            } else if (offset == 31) {
                                images[offset] = loadFrameBitmap(offset, 3, 0, -1, true, false, false);
                            } else if (offset == 37) {
                                images[offset] = loadFrame(offset, 1, true, true);

                                bannerAnim = fxLayer = new Sprite(images[37], 0, 0);
                                fxLayer.setPosition(Constants.screenWidth, Constants.overlayY);

                            } else if (offset == 19 || offset == 20 || offset == 8) {
                                images[offset] = loadFrameBitmap(offset, 1, 4, 127, true, true, false);
                            } else if (offset == 16) {
                                if (coins == 5 || coins == 8) {
                                    images[offset] = loadFrame(offset, 255, true, true);
                                } else {
                                    images[offset] = loadFrame(offset, 5, false, false);
                                }
                            } else if (offset == 25) {
                                images[offset] = loadFrame(offset, 1, false, false);
                            } else {
                                images[offset] = loadFrame(offset, 1, true, true);
                            }
                        }
                    }
                }


            } else if (phase == 2) {
                switch (scrollX) {
                    case 0:
                        resetGame(true);
                        clearObjects();

                        // itemCount is reset inside the loop, so it ends at 0 no matter how many
                        // slots are cleared.
                        for (int rr = 0; rr < 1000; rr++) {
                            Actor.itemPool[rr] = null;
                            Actor.itemCount = 0;
                        }
                        resetGame(true);

                        break;
                    case 1:
                        if (images != null) {
                            int i = 0;
                            for (i = 0; i < 39; i++) {
                                if (images[i] != null) {

                                    images[i].releaseData();
                                    images[i] = null;

                                    byte poolId = indexOfTile(animTables, (byte) i);
                                    if (poolId != -1) {
                                        StringBuffer var52 = new StringBuffer();
                                        var52.append("++++ free game _poolID :");

                                        var52.append(animFrames.length + poolId + fontPool.length);
                                        // Image pools are numbered after the animFrames and
                                        // fontPool pools, so the shared pool index is offset by
                                        // both lengths.
                                        SpriteSheet.releaseCacheSlot(poolId + animFrames.length + fontPool.length);
                                    }
                                }
                            }
                        }
                        // images is set to null so that step 12 of phase 1 allocates a fresh
                        // 39-slot array.
                        images = null;
                        break;
                    case 2:
                        releaseTiles();
                        break;
                    case 3:
                        reloadHudSprites();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        // While clipEnabled is false every call advances scrollX by one, so each call runs the
        // next numbered step; values with no case in the current phase are simply skipped. The
        // sequence ends when scrollX reaches maxScroll.
        if (!loadComplete) {
            scrollX++;
            if (scrollX >= maxScroll) {
                loadComplete = true;
            }
        }
    }

    public static void setCounter(int value) {
        counterBq = value;
    }

    public static void startFade(int offset, int time) {
        fadeColor = 0x000000;
        fadeLevel = 127;
    }

    static final void setEffectParam(int effectId, int param, int value) {
        // Valid effect ids run from 0 to 13. The param index is not range-checked here.
        if (effectId < 0 || effectId >= 14) {
            logError(false, "PFX_SetParam: Invalid effect ID: " + effectId);
        }

        if (effectParams == null) {
            logError(false, "PFX_SetParam: Parameters are null, did you call PFX_Init?");
        }

        if (effectParams[effectId] == null) {
            logError(false, "PFX_SetParam: Parameters for this effect are null, did you call PFX_Init? Did you enable this effect in GLLibConfig?");
        }

        effectParams[effectId][param] = value;
    }

    private static void setViewport(int offset, int itemId, int time, int type) {
        offsetX3 = offset;
        offsetY3 = itemId;
        viewWidth = time;
        viewHeight = type;
    }

    private static void openStore(String name) throws BaseWidget {
        new StringBuffer().append(" Open recordstore : ").append(name).toString();
        recordStore = RecordStore.openRecordStore(name, true);
    }

    private static void reloadHudSprites() {
        loadPath("/4");
        if (sprites[14] == null) {
            sprites[14] = loadFrameBitmap(4, 7, 0, -1, true, true, false);
        }
        if (sprites[3] == null) {
            sprites[3] = loadFrame(1, 1, true, true);
        }
        releasePackStreams();
    }

    public static void setLimit(int i) {
        // Values of zero or below clamp the limit to 1 and turn scaling off.
        if (i <= 0) {
            limit = 1;
            isScaled = false;
        } else {
            limit = i;
            isScaled = true;
        }
    }

    private static void spawnActor(int offset, int time) {
        // Indices 2 and 3 are left at 0. The actor type is passed both as the id and as params[0].
        short[] params = new short[5];
        params[0] = (short) (offset);
        params[1] = -1;
        params[4] = (short) time;
        Actor.create(offset, params);
    }

    /**
     * Reads the first record of the named record store, or null if it is empty or cannot be read.
     */
    private static byte[] readRecord(String name) {
        byte[] data = null;

        try {
            openStore(name);

            // Only record id 1 is read. The store is closed whether the read succeeds or fails.
            if (recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
            }
        } catch (BaseWidget ex) {
            new StringBuffer().append("ERROR! Failed reading from RMS: ").append(ex).toString();
        }

        closeRecordStore();
        return data;
    }
  private static int menuItemCount;
  public static boolean actorsDirty;
  private static boolean animReset;
  static int keyState;
  private static int keyPressedBits;
  private static int keyEdgeBits;
  static int keysHeldBits;
  private static int keyReleasedBits;
  private static int softKeyBits;
  private static Sprite effectPlayer;
  private static int effectTimer2;
  private static int frameCounter2;
  private static Hashtable imageCache;
  private static Hashtable stringLookup;
  private static int[] scaleTable;
  private static long currentTime;
  public static SpeechBubble gameCanvasBuffer;
  private static byte[][] lookupTables;
  private static byte[] workBuffer;
  static int[] tableOffsets = new int[4];
  private static boolean igpVisited;
  private static boolean optionsDirty;
  private static int introStep;
  private static int introMode;
  private static int scaleCounter;
  public static boolean isInfiniteAmmoOn;
  private static boolean profilerEnabled;
  private static final int[] levelIds;

  // Draws the left and right soft key labels or buttons.
  private static void drawSoftKeys() {
    // Draws only when something requests a redraw or the stage needs its soft keys, no delay is
    // pending, and the in-game menu is not covering the screen.
    if ((needsRedraw || forceRedraw || activeDialog != null && stage != 11 && stage != 12 || stage == 20 || stage == 15) && delayFrames <= 0 && (!inGameFlag || !isInGameMenuShown())) {
      if (sprites != null && sprites[6] != null) {
        sprites[6].setPalette(2);
      }
      if (sprites != null && sprites[6] != null) {
        if (leftPrompt != -1) {
          // Negative prompts are graphic buttons or sprite frames rather than text ids; -1 means
          // no label.
          if (leftPrompt == -2) {
            if (stage == 15 && sprites != null && sprites[10] != null) {
              sprites[10].drawFrame(graphics, 0, 0, ScreenConstants.VIEW_WIDTH, ScreenConstants.VIEW_HEIGHT, 0);
            }
          } else if (leftPrompt == -4) {
            hudPanel.drawSprite(graphics, 12);
          } else if (leftPrompt == -5) {
            sprites[11].drawModule(graphics, 72, 0, Constants.screenHeight, 0);
          } else if (leftPrompt == -3) {
            sprites[10].drawModule(graphics, 31, Constants.screenWidth, Constants.screenHeight, 0);
          } else if (leftPrompt == 6) {
            hudPanel.setButtonFrame(12, 74);
            hudPanel.drawSprite(graphics, 12);
          } else {
            sprites[6].drawText(graphics, getText(leftPrompt), 2, screenHeight2 - 2, 36);
          }
        }
        if (activeDialog != null && actorsFrozen && stage == 15) {
          // While actors are frozen in stage 15 the right button appears only if the script allows
          // skipping.
          if (!activeDialog.paused || stage != 15) {
            return;
          }
          hudPanel.setButtonFrame(13, 76);
        } else {
          if (rightPrompt == -1) {
            return;
          }
          if (rightPrompt != -2) {
            if (rightPrompt == -4) {
              sprites[11].drawModule(graphics, 74, Constants.screenWidth, Constants.screenHeight, 0);
            } else if (rightPrompt == -5) {
              hudPanel.setButtonFrame(13, 72);
            } else if (rightPrompt == -3) {
              if (player.canPause() && !player.isAnimDelayed() && gameCanvasBuffer == null) {
                sprites[10].drawModule(graphics, 31, Constants.screenWidth, Constants.screenHeight, 0);
              }
            } else if (rightPrompt == -6) {
              hudPanel.setButtonFrame(13, 104);
            } else if (rightPrompt == 7) {
              hudPanel.setButtonFrame(13, 104);
            } else {
              String label = getText(rightPrompt);
              sprites[6].drawText(graphics, label, screenWidth2 - 2, screenHeight2 - 2, 40);
            }
          }
        }
        // Reached by every right-prompt case except -1, so button 13 is drawn even when only its
        // frame was changed.
        hudPanel.drawSprite(graphics, 13);
      }
    }
  }

  private static void saveSettings(int section) {
    // Sound settings are written before the chosen section, so every save also stores them.
    saveSoundSettings();
    switch (section) {
      case 0:
        // Byte layout: 0 marker, 1 music, 2 difficulty, 3 save present, 4 demo, 5 vibration, 6-7
        // coins, 8-9 highest level.
        writeByte(saveBuffer, 0, (byte) 1);
        // Coins and level are cut to 16 bits; larger values wrap.
        writeShort(saveBuffer, 6, (short) coins);
        writeShort(saveBuffer, 8, (short) unlockedLevels);
        writeByte(saveBuffer, 1, (byte) (cutsceneDone ? 1 : 0));
        writeByte(saveBuffer, 5, (byte) (dialogOpen ? 1 : 0));
        writeByte(saveBuffer, 2, (byte) difficulty);
        writeByte(saveBuffer, 3, (byte) (hasSave ? 1 : 0));
        break;
      case 1:
        writeByte(saveBuffer, 1, (byte) (cutsceneDone ? 1 : 0));
        writeByte(saveBuffer, 5, (byte) (dialogOpen ? 1 : 0));
        writeByte(saveBuffer, 2, (byte) difficulty);
        writeByte(saveBuffer, 4, (byte) (isDemo ? 1 : 0));
        break;
      case 2:
      case 3:
        writeByte(saveBuffer, 2, (byte) difficulty);
        writeByte(saveBuffer, 4, (byte) (isDemo ? 1 : 0));
        writeShort(saveBuffer, 6, (short) coins);
        writeShort(saveBuffer, 8, (short) unlockedLevels);
        writeByte(saveBuffer, 3, (byte) (hasSave ? 1 : 0));
        break;
      default:
        break;
    }
    // A failed write is silently ignored and the settings stay in memory only.
    try {
      byte[] buffer = saveBuffer;
      saveRecord("Ghost5", buffer, 0, buffer.length);
    }
    catch (Exception e) {
    }
  }

  public static void setCameraTarget(int x, int y) {
    cameraTargetX = x;
    cameraX = x;
    cameraTargetY = y;
    cameraY = y;
  }

  static void beginProfileEvent(String eventName)
  {
    if (isDebugEnabled && System.getProperty(new StringBuffer().append("EMU://BeginNamedEvent:").append(eventName).toString()) == null) {
      logError(false, "Failed to call BeginNamedEvent");
    }
  }

  private static int clampDelta(int delta, int max) {
    // Under scaling the step cap shrinks by the current limit, so limit must stay at least 1
    // (resetScale sets it to 1).
    if (isScaled) max /= limit;
    // Moves at most half the remaining delta per call, clamped to [-max, max]; e.g. delta 30, max
    // 10 gives 10, delta 12 gives 6, delta -30 gives -10.
    int half = delta / 2;
    if (half <= max) {
      if (half < -max) max = -max;
      else max = half;
    }
    return max;
  }

  private static void handleMenuNav() {
    if (fadeDirection != -1 && fadeDirection == 0) {
      if (isKeyDown(1028) || stage == 6 && isKeyDown(4112)) {
        playSound(13, 1);
        // skip entries flagged as disabled
        do {
          if (--focusSlot < scrollOffset) {
            scrollOffset--;
          }
          if (focusSlot < 0) {
            focusSlot = itemCount - 1;
            // After wrapping, scroll so the last page is shown, never below zero when the list is
            // shorter than the window.
            scrollOffset = itemCount - menuVisibleCount < 0 ? 0 : itemCount - menuVisibleCount;
          }
        } while ((itemFlags[focusSlot] & 0x80000000) == Integer.MIN_VALUE);
        needsRedraw = true;
      }
      if (isKeyDown(2304) || stage == 6 && isKeyDown(8256)) {
        playSound(13, 1);
        do {
          // Mirrors the upward walk: scroll when focus passes the bottom of the visible window,
          // wrap to the top at the end of the list.
          if (++focusSlot > scrollOffset + menuVisibleCount - 1) {
            scrollOffset++;
          }
          if (focusSlot == itemCount) {
            focusSlot = 0;
            scrollOffset = 0;
          }
        } while ((itemFlags[focusSlot] & 0x80000000) == Integer.MIN_VALUE);
        needsRedraw = true;
      }
    }
  }

  public static void showTip(int duration) {
    // Vibrates at most once per 200 ms of currentTime regardless of the requested duration, and
    // only while the vibration setting is on.
    if (dialogOpen && nextTipTime < currentTime) {
      focusOwner.vibrate(300);
      nextTipTime = currentTime + 200L;
    }
  }

  private static void profileStart(String eventName) {
    if (isProfiling && profileCount > 0) {
      int i = profileCount - 1;
      int freeSlot = -1;
      // Slot 0 is never scanned (the loop stops at i > 0), and names match by reference, so
      // callers must pass the same String instance to start and end.
      for (; i > 0; i--) {
        if (profileNames[i] == eventName) {
          profileData[i][5] = System.currentTimeMillis();
          return;
        }
        if (profileNames[i] == null) {
          // Keeps the lowest empty slot seen; if the name is absent and no slot is free, the event
          // is dropped.
          freeSlot = i;
        }
      }
      if (freeSlot == -1) return;
      profileNames[freeSlot] = eventName;
      profileData[freeSlot][5] = System.currentTimeMillis();
      profileUsed++;
      return;
    }
  }

  public static Actor createCursor(int fromId, int toId)
  {
    // Only one object of type 22 exists at a time; earlier ones are removed first.
    removeObjectsOfType(22);
    PathNode from = Actor.findItemById(fromId);
    PathNode to = Actor.findItemById(toId);
    int fromX = from.x;
    int fromY = from.y;
    int toX = to.x;
    int toY = to.y;
    // Spread is two tiles in 24.8 fixed point (shift by 8), matching item coordinates.
    int spreadX = Constants.tileSize << 1 << 8;
    int spreadY = Constants.tileSize << 1 << 8;
    int targetX = randomRange(toX - spreadX, toX + spreadX);
    int targetY = randomRange(toY - spreadY, toY + spreadY);
    // Facing is chosen from the randomised target, not the item's exact position.
    return createObject(22, fromX, fromY, 0, 0, 0, 30, 0, 0, fromX < targetX ? Constants.WALK_RIGHT : Constants.WALK_LEFT, targetX, targetY);
  }

  private static void checkMenuEnd()
  {
    if (focusSlot == -1) return;
    // Kinds 10, 11 and 57 are the music, sound effects and vibration toggles; lastKey picks the on
    // (12) or off (13) label.
    if ((itemFlags[focusSlot] & 0xFFFFFFF) == 10) {
      if (cutsceneDone) {
        lastKey = 12;
        saveSoundSettings();
      } else {
        lastKey = 13;
        saveSoundSettings();
      }
    }
    else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 11) {
      if (isEffectsOn) {
        lastKey = 12;
      } else {
        lastKey = 13;
      }
    }
    else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 57) {
      if (dialogOpen)
        lastKey = 12;
      else
        lastKey = 13;
    }
    else lastKey = -1;
  }

  private static void resetFlags2Block(int type)
  {
    animDone = false;
    animReset = false;
    // All 11 x 6 keyframe slots are cleared first so values from an earlier animation never leak
    // into this one.
    for (int i = 0; i < 11; i++) {
      for (int j = 0; j < 6; j++)
        animKeyframes[i][j] = 0;
    }
    switch (type) {
      case 7: {
        animMode = 4;
        animStep = 0;
        // Keyframes are 24.8 fixed point; rows 0 and 1 slide in from opposite screen edges with
        // mirrored speed and acceleration.
        animKeyframes[0][0] = -Constants.screenWidth << 8;
        animKeyframes[0][2] = 5120;
        animKeyframes[0][4] = 768;
        animKeyframes[1][0] = Constants.screenWidth << 8;
        animKeyframes[1][2] = -5120;
        animKeyframes[1][4] = -768;

        short endX = animTable[7][3][2];
        short endY = animTable[7][3][3];
        short startX = animTable[7][2][2];
        short startY = animTable[7][2][3];

        animKeyframes[2][4] = endX - startX << 8;
        animKeyframes[2][5] = endY - startY << 8;
        // Row 2 starts at a quarter of the full path delta per step; e.g. a path of 100 px gives
        // 25600 total and 6400 per step.
        animKeyframes[2][2] = animKeyframes[2][4] / 4;
        animKeyframes[2][3] = animKeyframes[2][5] / 4;
        animKeyframes[2][0] = Constants.screenWidth << 8;
        // Y is scaled to follow the path slope; the two anchor points must differ in X or this
        // divides by zero.
        animKeyframes[2][1] = (endY - startY) * animKeyframes[2][0] / (endX - startX);
        break;
      }
      case 8:
        animMode = 2;
        for (int m = 0; m < 11; m++) {
          if (m == 0) {
            animKeyframes[m][1] = anchorPoints[0][1] << 8;
            animKeyframes[m][3] = -7680;
            animKeyframes[m][5] = 0;
          } else if (m == 1) {
            animKeyframes[m][1] = anchorPoints[1][1] << 8;
            animKeyframes[m][3] = -7680;
            animKeyframes[m][5] = 0;
          } else {
            animKeyframes[m][1] = CameraConstants.START_Y;
            animKeyframes[m][3] = 6400;
            animKeyframes[m][5] = 0;
          }
        }
        break;
      default:
        animMode = 0;
        break;
    }
  }

  private static void profileEnd(String eventName) {
    if (isProfiling && profileCount > 0) {
      for (int i = profileCount - 1; i > 0; i--) {
        if (profileNames[i] == eventName) {
          // Columns used: 5 start time, 6 total elapsed, 12 minimum, 13 maximum, 2 and 3 call
          // counters.
          long elapsed = System.currentTimeMillis() - profileData[i][5];
          if (elapsed < profileData[i][12]) profileData[i][12] = elapsed;
          if (elapsed > profileData[i][13]) profileData[i][13] = elapsed;
          long[] entry = profileData[i];
          entry[6] = elapsed + entry[6];
          profileData[i][2] += 1L;
          profileData[i][3] += 1L;
          return;
        }
      }
      return;
    }
  }

  private static int keyCodeToMask(int keyCode) {
    int i = 0;
    switch (keyCode) {
      case 35:
        i = 524288;
        break;
      case 42:
        i = 262144;
        break;
      case 48:
        i = 1;
        break;
      case 49:
        i = 2;
        break;
      case 50:
        i = 4;
        break;
      case 51:
        i = 8;
        break;
      case 52:
        i = 16;
        break;
      case 53:
        i = 32;
        break;
      case 54:
        i = 64;
        break;
      case 55:
        i = 128;
        break;
      case 56:
        i = 256;
        break;
      case 57:
        i = 512;
        break;
      case -1:
        i = 1024;
        break;
      case -2:
        i = 2048;
        break;
      case -3:
        i = 4096;
        break;
      case -4:
        i = 8192;
        break;
      case -5:
        i = 16384;
        break;
      case -6:
        i = 32768;
        break;
      case -7:
        i = 65536;
        break;
      case -8:
        i = 131072;
        break;
      default:
        i = 0;
        break;
    }

    return i;
  }

  private static void handleMenuSelect()
  {
    if ((isKeyDown(4112) || isKeyDown(8256) || isKeyDown(49184)) && (focusSlot > -1)) {
      if ((itemFlags[focusSlot] & 0xFFFFFFF) == 10) {
        boolean enabled;
        // Turning music on or off sets sound effects to the same value, so both switch together.
        if (!cutsceneDone) enabled = true; else enabled = false;
        cutsceneDone = enabled;
        isEffectsOn = enabled;
        saveSettings(1);
        if (cutsceneDone) {
          lastKey = 12;
          SoundController.playSound(12, 1);
          if (isEffectsOn)
            if (stage == 8)
              startShake(8);
            else
              SoundController.playSound(12, 1);
        }
        else {
          lastKey = 13;
          // Turning music off releases both channels so nothing keeps playing from either.
          SoundController.releaseChannel(1);
          SoundController.releaseChannel(0);
        }
        // Focus is set to -1 after this toggle, which updateMenuKind treats as nothing selected.
        focusSlot = -1;
      } else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 11) {
        isEffectsOn = (!isEffectsOn);
        saveSettings(1);
        if (isEffectsOn) {
          lastKey = 12;
          if (stage == 8)
            startShake(8);
          else
            SoundController.playSound(12, 1);
        } else {
          lastKey = 13;
          SoundController.releaseChannel(0);
        }
      } else if ((itemFlags[focusSlot] & 0xFFFFFFF) == 57) {
        dialogOpen = (!dialogOpen);
        saveSettings(1);
        if (dialogOpen) {
          lastKey = 12;
          showTip(300);
        } else {
          lastKey = 13;
        }
        playSound(12, 1);
        focusSlot = -1;
      }
    }
  }

  public static void showMessage(int messageId, int param) {
    drawDialogFrame(messageId, param, 32, false, true, false, false);
  }

  private static void toggleOption(int option) {
    boolean enabled = false;
    switch (option) {
      case 0:
        if (stage == 15) {
          if (!cameraDisabled) enabled = true; else enabled = false;
          cameraDisabled = enabled;
          if (!enabled) {
            player.moveX = 0;
            player.moveY = 0;
            player.setState(1);
            player.depth = 20;
            Effects.resetBoundsA();
            player.target = null;
            player.sprite = null;
            dialogSprite = null;
          }
          currentText2 = optionNames[option];
          // The status text names the option and adds " disable" when it ends up off; it stays on
          // screen for 30 frames.
          if (!cameraDisabled)
            currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
          statusTimer = 30;
        }
        break;
      case 1:
        isGhostModeOn = (!isGhostModeOn);
        currentText2 = optionNames[option];
        if (!isGhostModeOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 2:
        isGodModeOn = (!isGodModeOn);
        currentText2 = optionNames[option];
        if (!isGodModeOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 3:
        isInfiniteAmmoOn = (!isInfiniteAmmoOn);
        currentText2 = optionNames[option];
        if (!isInfiniteAmmoOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 4:
        fullScreen = (!fullScreen);
        currentText2 = optionNames[option];
        if (!fullScreen)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 5:
        isSlowMotionOn = (!isSlowMotionOn);
        currentText2 = optionNames[option];
        if (!isSlowMotionOn)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 6:
        if (!profilerEnabled) enabled = true; else enabled = false;
        profilerEnabled = enabled;
        if (enabled)
          resetProfiler();
        else
          isProfiling = false;
        currentText2 = optionNames[option];
        if (!profilerEnabled)
          currentText2 = new StringBuffer().append(currentText2).append(" disable").toString();
        statusTimer = 30;
        break;
      case 7:
        currentText2 = optionNames[option];
        statusTimer = 30;
        // Unlocks every level by setting the highest reached to the level count.
        isDemo = true;
        unlockedLevels = levelIds.length;
        break;
      case 8:
        if (stage == 15) {
          currentText2 = optionNames[option];
          statusTimer = 30;
          enterState19();
        }
        break;
      case 9:
        if (stage == 15) {
          currentText2 = optionNames[option];
          statusTimer = 30;
          enterState20();
        }
        break;
      default:
        break;
    }
  }

  public static void playEffect(int duration, int effectType) {
    if (popupAnim == null) {
      popupAnim = new Sprite(images[4], 0, 0);
    }
    // A new effect starts only once the previous one has run out, and only for a positive
    // duration.
    if (popupTimer <= 0 && duration > 0) {
      popupTimer = duration;
      if (effectType == 0)
        popupAnim.setAnim(125, -1);
      else if (effectType == 1)
        popupAnim.setAnim(127, -1);
      else if (effectType == 2)
        popupAnim.setAnim(126, -1);
      else if (effectType == 3)
        popupAnim.setAnim(157, -1);
    }
  }

  public static boolean randomChance() {
    // randomRange(0, 101) gives 0..100, so "> 50" is true for 50 of 101 values, just under even
    // odds.
    return randomRange(0, 100 + 1) > 50;
  }

  static void resetCounters() {
    introStep = 0;
    introMode = 0;
  }

  private static void drawRightGauge(int x, int y) {
    int weapon = player.currentType();
    if (weapon == 0) {
      return;
    }
    weapon += 0;
    setFrame(2, 7, weapon - 1, -1);
    setSlotState(2, 6, x, y);
    setSlotState(2, 7, x, y);
    int ammo = player.currentCount();
    int maxAmmo = player.currentPower();
    if (!hasFlag(2097152) && !hasFlag(4194304))
    {
      // 50000 max ammo is drawn with an extra icon and no maximum figure.
      if (maxAmmo != 50000)
      {
        drawFormatted(new StringBuffer().append("").append(ammo).append(" /").toString(), 2, 10, x, y);

        drawFormatted(new StringBuffer().append("").append(maxAmmo).toString(), 2, 9, x, y);
      }
      else
      {
        setSlotState(2, 8, x, y);

        drawFormatted(new StringBuffer().append("").append(ammo).append(" /").toString(), 2, 10, x, y);
      }
    }
    else
    {
      setSlotState(2, 8, x, y);
    }
  }

  protected static void onKeyPressed2Helper(int keyCode)
  {
    new StringBuffer().append("Key code:--------").append(keyCode).toString();
    // Pressed bits accumulate until consumed elsewhere; held and edge masks take the same bits at
    // once.
    keyPressedBits |= keyCodeToMask(keyCode);
    keysHeldBits |= keyPressedBits;
    keyEdgeBits |= keyPressedBits;
  }

  private static void drawLeftGauge(int x, int y) {
    int slot = (player.slot + 1) % 2;
    int icon = player.getSlotType(slot);
    if (icon == 0) {
      return;
    }
    icon += 6;
    setFrame(2, 5, icon - 1, -1);
    setSlotState(2, 4, x, y);
    setSlotState(2, 5, x, y);
  }

  public static boolean isIntroRunning() {
    return (introMode == 2) && (introStep < 16);
  }

  public static void setCursor(int x, int y) {
    if (cursorSprite2 != null) {
      cursorSprite2.posX = x;
      cursorSprite2.posY = y;
    }
  }

  public static boolean isIntroDone() {
    return (introMode == 2) && (introStep >= 16);
  }

  public static void startIntro() {
    introMode = 2;
    introStep = 0;
  }

  protected static void onKeyReleased2Helper(int keyCode) {
    keyReleasedBits |= keyCodeToMask(keyCode);
    // Releasing a key clears its edge bit but leaves the held bit for later handling.
    keyEdgeBits &= ~keyReleasedBits;
  }

  public static void playSound(int soundId, int channel) {
    // Ids 0..8 are effects gated by isEffectsOn and 9..44 are music gated by cutsceneDone; any
    // other id always plays.
    if (((soundId >= 0) && (soundId <= 8) && (!isEffectsOn)) || (
      (soundId >= 9) && (soundId <= 44) && (!cutsceneDone))) {
      return;
    }

    SoundController.playSound(soundId, channel);
  }

  public static void skipIntro() {
    introMode = 1;
    introStep = 16;
  }

  private static void drawCell(int column, int row) {
    setSlotState(column, row, 0, 0);
  }

  public static boolean isKeyHeld(int mask) {
    return (keysHeldBits & mask) != 0;
  }

  public static void resetScale() {
    isScaled = false;
    limit = 1;
    scaleCounter = 0;
  }

  private static boolean isKeyOnly(int mask) {
    // True only if some bit of mask is held and no key outside mask is held.
    return ((keysHeldBits & mask) != 0) && ((keysHeldBits & (mask ^ 0xFFFFFFFF)) == 0);
  }

  /**
   * Returns a value in [min, max) when they differ, and exactly max (== min) when they are equal;
   * an inverted range is reported but not rejected, so the modulus then runs on a negative range.
   */
  static int randomRange(int min, int max) {
    if (random == null) {
      logError(false, "Math_Rand.GLLib mut be initialised prior to using this function");
    }
    if (min > max) {
      logError(false, "Math_Rand.a must be <= b");
    }
    if (max != min) {
      int value = random.nextInt();
      int range = max - min;
      // Negating folds negative draws into range, except Integer.MIN_VALUE, which stays negative
      // and can yield a result below min.
      if (value < 0)
        value = -value;
      max = value % range + min;
    }
    return max;
  }

  private static boolean loadSaveData() {
    boolean loaded;
    try {
      // A failure to open or read the record clears saveData and reports false instead of
      // throwing.
      RecordStore store = RecordStore.openRecordStore("CowboyIGP", true);
      saveData = store.getRecord(1);
      store.closeRecordStore();
      loaded = true;
    } catch (Exception e) {
      saveData = null;
      loaded = false;
    }
    return loaded;
  }

  public static boolean isKeyDown(int mask)
  {
    return (keyState & mask) != 0;
  }

  static int scaleColor(int dx, int dy) {
    if (scaleTable == null) {
      // The table holds unitScale + 1 entries, filled once on first use; index unitScale * ratio /
      // unitScale maps a 0..1 slope to an angle offset.
      scaleTable = new int[unitScale + 1];
      for (int k = 0; k < unitScale + 1; k++) {
        scaleTable[k] = unitScale > 0 ? k > 0 ? searchIndex(0, colorA, unitScale * k / unitScale) : k == 0 ? 0 : searchIndex(colorC, colorD, unitScale * k / unitScale)
            : unitScale == 0 ? k > 0 ? colorA : k == 0 ? 0 : colorC
            : k > 0 ? searchIndex(colorA, colorB, unitScale * k / unitScale) : k == 0 ? colorB : searchIndex(colorB, colorC, unitScale * k / unitScale);
      }
    }

    int result;
    // dx == 0 is handled apart to avoid dividing by zero; with dy also zero the result is 0.
    if (dx == 0) {
      result = dy > 0 ? colorA : dy == 0 ? 0 : colorC;
    } else if (dx > 0) {
      if (dy >= 0) {
        // Each octant divides the smaller magnitude by the larger, so the table index never
        // exceeds unitScale.
        if (dx >= dy)
          result = scaleTable[unitScale * dy / dx];
        else
          result = colorA - scaleTable[unitScale * dx / dy];
      } else {
        int absY = -dy;
        if (dx >= absY)
          result = colorD - scaleTable[absY * unitScale / dx];
        else
          result = scaleTable[unitScale * dx / absY] + colorC;
      }
    } else {
      int absX = -dx;
      if (dy >= 0) {
        if (absX >= dy)
          result = colorB - scaleTable[unitScale * dy / absX];
        else
          result = scaleTable[absX * unitScale / dy] + colorA;
      } else {
        int absY = -dy;
        if (absX >= absY)
          result = scaleTable[absY * unitScale / absX] + colorB;
        else
          result = colorC - scaleTable[absX * unitScale / absY];
      }
    }

    return result;
  }

  private static void writeSaveFlag() {
    writeByte(saveData = new byte[1], 0, (byte) (igpVisited ? 1 : 0));
  }

  public static boolean isSoftKeyHeld(int mask) {
    return (softKeyBits & mask) != 0;
  }
    private static boolean sceneChanging;
    private static int frameStep;
    private static int pressFrames;
    private static int keyHoldTime;
    private static boolean backAnswersNo;
    private static int pendingCount;
    private static long lastPaintTime;
    private static int paintAccum;
    private static boolean painting;
    private static long fpsAccum;
    private static long fpsLastTick;
    static Actor leadActor;
    static Actor secondActor;
    static Actor thirdActor;
    private static ClipTarget currentTarget = null;
    private static ClipTarget renderTarget = null;
    private static boolean offscreenBlit = true;
    private static int[] cheatCodes;
    private static int[] cheatMasks;
    private static boolean cheatArmed;
    private static boolean cheatOpen;
    private static int keyPressLock;
    private long lastTickTime;

    // fixed point with 8 fractional bits
    private static int multiplyScaled(int left, int right) {
        // Rounded product: adding half of unitScale before the 8-bit shift rounds to nearest
        // instead of truncating, e.g. 384*384 = 147456, plus 128, shifted right 8 gives 576
        // (1.5*1.5 = 2.25). Only a positive overflow past Integer.MAX_VALUE is reported; the cast
        // still truncates afterwards.
        long product = ((long) left * (long) right + (long) (unitScale >> 1)) >> 8;
        if (product > 2147483647L) {
            logError(false, "Math_FixedPoint_Multiply(): Multiplication Integer Overflow");
        }
        return (int) product;
    }

    private static void clearActors() {
        try {
            // Open or create the "CowboyIGP" store; record 1 is added first when the store is
            // empty so the write below has a record to overwrite. Any failure is swallowed and the
            // save is skipped.
            RecordStore store = RecordStore.openRecordStore("CowboyIGP", true);
            if (store.getNumRecords() < 1) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(1, saveData, 0, saveData.length);
            store.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    // the same key again, pressed shortly after the last press
    public static boolean isComboKey(int mask) {
        // True only when the same full key set as the last recorded press is pressed again before
        // DOUBLE_PRESS_FRAMES update ticks have passed; a different combination or extra key never
        // counts.
        return (keyState & mask) != 0 && keyState == softKeyBits && keyHoldTime < HalfConstants.DOUBLE_PRESS_FRAMES;
    }

    /**
     * Widens a single key bit into a mask that also covers a second key bit, so callers test both
     * with one isKeyDown; bits not listed pass through unchanged.
     */
    public static int remapKeyBit(int keyBit) {
        switch (keyBit) {
            case 4: {
                keyBit = 1028;
                break;
            }
            case 16: {
                keyBit = 4112;
                break;
            }
            case 32: {
                keyBit = 16416;
                break;
            }
            case 64: {
                keyBit = 8256;
                break;
            }
            case 256: {
                keyBit = 2304;
                break;
            }
        }
        return keyBit;
    }

    private static int divideRatio(int dividend, int divisor) {
        if (divisor == 0) {
            logError(false, "Math_FixedPoint_Divide(): Division by Zero");
        }
        // The dividend is scaled by 2^9, one extra bit, so adding 1 and shifting right once rounds
        // the quotient to nearest, e.g. 256/768: 131072/768 = 170, +1 = 171, >>1 = 85 (0.33 in 8.8
        // form). After the zero-divisor report the long division still runs and throws
        // ArithmeticException.
        return (int) (((long) dividend << 8 << 1) / (long) divisor + 1L) >> 1;
    }

    private static void resetSaveBuffer() {
        if (saveBuffer == null) {
            saveBuffer = new byte[10];
        } else if (saveBuffer.length < 10 || saveBuffer[0] != 1) {
            saveBuffer = null;
            saveBuffer = new byte[10];
        }
        for (int i = 0; i < 10; i++) {
            saveBuffer[i] = 0;
        }
        saveSettings(0);
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        // Pointer input goes to the HUD panel unless a full redraw and a pending action are both
        // active.
        if (!confirmOpen || !actionPending)
            hudPanel.pointerPressed(x, y);
    }

    public final void start() {
        // Runs only once while selectedIndex is negative; setting it to 0 below marks the loop as
        // started, and a fatal error sets it back to -1.
        if (selectedIndex >= 0)
            return;
        screenWidth = Constants.screenWidth;
        screenHeight = Constants.screenHeight;
        keyState2 = new byte[tileSize];
        keyStateOld = new byte[tileSize];
        long now = System.currentTimeMillis();
        if (random == null)
            random = new Random(now);
        else
            random.setSeed(now);
        selectedIndex = 0;
        if (focusOwner != null)
            focusOwner.callSerially(this);
    }

    protected final void resumeTiming() {
        // Resuming after a pause resets all time bases to now so the first frame does not see a
        // huge delta, and stale keys are dropped.
        if (inBackground) {
            currentTime = System.currentTimeMillis();
            lastPaintTime = currentTime;
            lastTickTime = currentTime;
            inBackground = false;
            claimFocus();
            forceRedraw = true;
            if (!painting)
                refresh();
            clearKeyBuffers();
        }
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        if (!confirmOpen || !actionPending)
            hudPanel.pointerReleased(x, y);
    }

    @Override
    public final void render(ClipTarget target) {
        if (fpsDirty)
            profileStart("RENDER");
        renderTarget = target;
        // Skip while paused or when a paint is already in progress; renderTarget is still updated.
        if (inBackground || painting)
            return;
        painting = true;
        // take over the pending key states and age them
        for (int key = 0; key < tileSize; key++) {
            keyState2[key] = keyStateOld[key];
            if (keyStateOld[key] != 0) {
                if (keyStateOld[key] < 0) {
                    keyStateOld[key] = 0;
                } else if (keyStateOld[key] < 126) {
                    keyStateOld[key]++;
                    if (key >= 18)
                        keyStateOld[key] = (byte) -keyStateOld[key];
                }
            }
        }
        if (frameCounter2 > 0) {
            // Integer.MAX_VALUE means an unlimited input block, so it is never counted down; while
            // blocked, key buffers are cleared every frame.
            if (frameCounter2 != 2147483647)
                frameCounter2 -= fadeStep2;
            clearKeyBuffers();
        }
        currentTime = System.currentTimeMillis();
        frameDelta = fadeStep2 = (int) (currentTime - lastPaintTime);
        // Frame delta clamped to 0..1000 ms so clock jumps or long stalls cannot push animations
        // forward by more than one second.
        if (fadeStep2 < 0)
            fadeStep2 = 0;
        if (fadeStep2 > 1000)
            fadeStep2 = 1000;
        lastPaintTime = currentTime;
        paintAccum += fadeStep2;
        frameCount++;
        try {
            if (ready && isBusy()) {
                screenPainter = graphics = offscreenGraphics;
            } else {
                screenPainter = graphics = target;
            }
            renderOverlays();
            if (ready && offscreenBlit) {
                // Slot [1][4] flags that the offscreen image was already shown; it is consumed
                // here so the blit happens at most once per flag.
                boolean alreadyDrawn = effectParams[1][4] != 0;
                effectParams[1][4] = 0;
                if (isBusy()) {
                    if (!alreadyDrawn) {
                        screenPainter = graphics = target;
                        drawImage(target, offscreenSprite, 0, 0, 20);
                    }
                    loadingFlag = 0;
                }
            }
        } catch (Exception exception) {
            new StringBuffer().append("!!FATAL ERROR!! in Game_paint().").append(exception).toString();
            selectedIndex = -1;
        }
        // Transition phase 1 advances to 4 and phase 2 ends at 0 once a frame has been painted.
        switch (transitionPhase) {
            case 1:
                transitionPhase = 4;
                break;
            case 2:
                transitionPhase = 0;
                break;
        }
        painting = false;
        renderTarget = null;
        if (fpsDirty)
            profileEnd("RENDER");
        // Profiler overlay: frozen mode clears the screen and draws the stats in white, live mode
        // draws them over the game, and with FPS display only the current FPS from slot 0 is
        // shown.
        if (profileCount > 0) {
            if (!isProfiling) {
                if (profilerFrozen && profileCount > 0) {
                    screenPainter.setColor(0);
                    fillRect(0, 0, screenWidth, screenHeight);
                    int savedColor = colorB2;
                    colorB2 = 16777215;
                    drawProfiler();
                    colorB2 = savedColor;
                }
            } else if (!fpsVisible) {
                drawProfiler();
            } else if (fpsVisible && isProfiling && profileCount > 0) {
                screenPainter.setColor(0);
                fillRect(0, 0, screenWidth >> 1, colorA2 + 5);
                screenPainter.setColor(16777215);
                drawText(new StringBuffer().append("Cur FPS ").append(profileData[0][10]).toString(), 10, 5, 20);
            }
        }
    }

    @Override
    public final void onPointerDragged(int x, int y) {
        if (!confirmOpen || !actionPending)
            hudPanel.pointerDragged(x, y);
    }

    @Override
    public final void onFocusLost() {
        SoundController.releaseChannel(0);
        clearKeyBuffers();
        moveToBackground();
        pendingActive = false;
        pendingTarget = -1;
        pendingDelay = -1;
        runState(5);
        // Stage 15 remembers that it must show its loading state again after focus returns.
        if (stage == 15)
            loadingFlag = 1;
    }

    @Override
    public final void onFocusGained() {
        resumeTiming();
        if (stage == 15)
            changeScreen(11);
        runState(4);
        // These stages get a shake effect on resume.
        if (stage == 6 || stage == 7 || stage == 8 || stage == 10 || stage == 13 || stage == 3)
            startShake(8);
    }

    @Override
    protected final void onKeyPressed2(int keyCode) {
        // Key repeat is ignored: only the first press counts until onKeyReleased2 clears the lock.
        if (keyPressLock != 0)
            return;
        keyPressLock++;
        // Key code 4 acts as back and is mapped per stage to a soft key or a confirm (53). Stage 4
        // only reacts on menu 2, and outside full redraw the back handler takes it directly.
        if (keyCode == 4) {
            if (stage == 1 || stage == 2 || stage == 4 || stage == 3 || stage == 6) {
                if (stage == 4 && menuIndex != 2)
                    return;
                if (!confirmOpen) {
                    keyPressLock = 0;
                    midlet.goHome();
                    return;
                }
                keyCode = 53;
                actionCode = 0;
            } else if (stage == 15) {
                keyCode = -6;
            } else if (stage == 11) {
                if (!confirmOpen) {
                    layoutMode = 2;
                    showConfirmDialog(69, 1, true);
                } else {
                    keyCode = 53;
                    actionCode = 0;
                }
            } else {
                keyCode = stage == 20 ? -6 : -7;
            }
            onKeyPressed2Helper(keyCode);
        } else if (keyCode == 82) {
            if (stage == 11 && !confirmOpen) {
                layoutMode = 4;
                deathCount++;
                nextState = 15;
            } else {
                keyCode = stage == 15 ? -6 : keyCode;
            }
            onKeyPressed2Helper(keyCode);
        } else {
            onKeyPressed2Helper(keyCode);
        }
    }

    @Override
    public final void run() {
        try {
            painting = false;
            if (selectedIndex >= 0) {
                profilerInput: {
                    if (profileCount > 0) {
                        // Key 16 tapped while the profiler is frozen unfreezes it and stops
                        // profiling at once.
                        boolean togglePressed = keyState2[16] == 1;
                        if (togglePressed) {
                            fpsLastTick = System.currentTimeMillis();
                            if (!isProfiling && profilerFrozen) {
                                profilerFrozen = false;
                                isProfiling = false;
                                fpsAccum = 0L;
                                break profilerInput;
                            }
                        }
                        int heldKey = tileSize;
                        // Finds the highest key index currently held, or -1 if none.
                        while (--heldKey >= 0) {
                            if (keyState2[heldKey] > 0)
                                break;
                        }
                        // holding key 16 for two seconds switches the profiler mode
                        if (heldKey == 16) {
                            long now = System.currentTimeMillis();
                            fpsAccum += now - fpsLastTick;
                            fpsLastTick = now;
                            if (fpsAccum > 2000L) {
                                if (!isProfiling && !profilerFrozen) {
                                    isProfiling = true;
                                    clearProfilerStats();
                                } else if (isProfiling && !profilerFrozen) {
                                    profilerFrozen = true;
                                    isProfiling = false;
                                }
                                fpsAccum = 0L;
                            }
                        } else {
                            fpsAccum = 0L;
                        }
                        if (profilerFrozen) {
                            if (heldKey != 1 && heldKey != 8) {
                                // When frozen, keys 1/8 scroll the stats up until y reaches 0, and
                                // 2/14 scroll them down until the last row is on screen.
                                if ((heldKey == 2 || heldKey == 14) && profilerY > screenHeight - profileUsed * (colorA2 * 6)) {
                                    profilerY -= 3;
                                }
                            } else if (profilerY < 0) {
                                profilerY += 3;
                            }
                        }
                    }
                }
                if (!inBackground) {
                    refresh();
                    sleepFrame();
                    if (!profilerFrozen) {
                        if (fpsDirty)
                            profileStart("UPDATE");
                        tickCount++;
                        // A pending load runs state 3 first, then swaps in the queued stage; the
                        // old stage is kept in menuIndex.
                        if (isLoadingAssets) {
                            runState(3);
                            isLoadingAssets = false;
                            sceneChanging = true;
                            menuIndex = stage;
                            stage = screenMode;
                            screenMode = -1;
                        }
                        if (sceneChanging) {
                            sceneChanging = false;
                            layoutMode = 0;
                            stateFrames = 0;
                            elapsedMs = 0;
                            currentFrame = -1;
                            cellIndex = null;
                            runState(0);
                        }
                        if (hudPanel != null)
                            hudPanel.update();
                        if (forceRedraw)
                            advanceFrame();
                        // Remember the last non-empty press and restart its age counter;
                        // isComboKey compares against this.
                        if (keyState != 0) {
                            softKeyBits = keyState;
                            keyHoldTime = 0;
                        }
                        keyHoldTime++;
                        // pressFrames counts how long the same held set has lasted and restarts at
                        // 0 when the set changes.
                        if (keysHeldBits != keyEdgeBits)
                            pressFrames = -1;
                        if (keysHeldBits != 0)
                            pressFrames++;
                        keysHeldBits = keyEdgeBits;
                        // Latch this tick's edges: keys pressed and released within the same tick
                        // do not count as pressed, and the accumulators are cleared for the next
                        // tick.
                        keyState = keyPressedBits & ~keyReleasedBits;
                        keyEdgeBits &= ~keyReleasedBits;
                        keyPressedBits = 0;
                        keyReleasedBits = 0;
                        // cheat code entry and cheat toggles
                        cheatInput: {
                            if (isKeyDown(262144)) {
                                if (cheatOpen) {
                                    toggleOption(0);
                                }
                            } else if (isKeyDown(524288)) {
                                if (!cheatOpen) {
                                    cheatArmed = true;
                                    nextSceneId = 0;
                                    break cheatInput;
                                }
                                for (int option = 0; option < cheatMasks.length; option++) {
                                    if ((softKeyBits & cheatMasks[option]) != 0) {
                                        toggleOption(option);
                                        break cheatInput;
                                    }
                                }
                                cheatArmed = false;
                                cheatOpen = false;
                                currentText2 = "Close Cheat";
                                statusTimer = 30;
                            }
                            if (cheatArmed) {
                                // Each correct key in cheatCodes advances the sequence; any other
                                // press starts it over.
                                if (isKeyDown(cheatCodes[nextSceneId])) {
                                    nextSceneId++;
                                    if (nextSceneId >= cheatCodes.length) {
                                        cheatOpen = true;
                                        cheatArmed = false;
                                        nextSceneId = 0;
                                        currentText2 = "Open Cheat";
                                        statusTimer = 30;
                                    }
                                } else if (keyState != 0) {
                                    cheatArmed = false;
                                    nextSceneId = 0;
                                }
                            }
                        }
                        if (confirmOpen) {
                            if (confirmOpen && layoutMode != 3) {
                                if (dialogState == 1) {
                                    if (isKeyDown(3332)) {
                                        // Key set 3332 toggles actionCode between 0 and 1 and
                                        // mirrors it into battleDelay.
                                        battleDelay = actionCode = (actionCode + 1) % 2;
                                        needsRedraw = true;
                                        playSound(13, 1);
                                    } else if (forceRedraw) {
                                        actionCode = -1;
                                        battleDelay = -1;
                                    }
                                }
                                if (isKeyDown(49184)) {
                                    playSound(12, 1);
                                    layoutMode = 3;
                                    actionPending = true;
                                }
                                if (dialogState == 1 && backAnswersNo && isKeyDown(65536)) {
                                    playSound(12, 1);
                                    actionCode = 1;
                                    actionPending = true;
                                    layoutMode = 3;
                                }
                            }
                            updateFade(true);
                            // updateFade may end the full redraw; the normal state update then
                            // runs in the same tick.
                            if (!confirmOpen) {
                                runState(1);
                            }
                        } else {
                            runState(1);
                        }
                        stateFrames++;
                        elapsedMs += fadeStep2;
                        // A delayed bonus sound plays once when endTimer reaches zero, then the
                        // fields reset to their idle values.
                        if (exitReady && --endTimer == 0) {
                            playSound(bonusAwarded, 0);
                            exitReady = false;
                            bonusAwarded = -1;
                            endTimer = -1;
                        }
                        Sprite.updateAll();
                        if (fpsDirty)
                            profileEnd("UPDATE");
                    }
                    forceRedraw = false;
                    long now = System.currentTimeMillis();
                    // Clamped so a clock that moved backwards cannot make the elapsed time
                    // negative.
                    lastTickTime = Math.min(lastTickTime, now);
                    // Frame pacing: sleeps for the rest of a hudHeight-ms tick (76 ms by default,
                    // about 13 ticks per second), at least 1 ms.
                    Thread.sleep(Math.max(1L, hudHeight - (now - lastTickTime)));
                    lastTickTime = System.currentTimeMillis();
                } else {
                    lastTickTime = Math.min(lastTickTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
                if (isProfiling && profileCount > 0) {
                    for (int slot = profileCount - 1; slot >= 0; slot--) {
                        if (profileNames[slot] != null) {
                            // Slot 0 counts frames and publishes FPS once per second; the other
                            // slots collect per-tick duration min, max, last and averages.
                            if (slot == 0) {
                                long now = System.currentTimeMillis();
                                if (profileData[slot][5] == 0L) {
                                    profileData[slot][5] = now - 1L;
                                }
                                profileData[slot][6] += now - profileData[slot][5];
                                profileData[slot][5] = now;
                                profileData[slot][2] += 1L;
                                profileData[slot][3] += 1L;
                                if (profileData[slot][6] > 1000L) {
                                    if (profileData[slot][3] < profileData[slot][7]) {
                                        profileData[slot][7] = profileData[slot][3];
                                    }
                                    if (profileData[slot][3] > profileData[slot][8]) {
                                        profileData[slot][8] = profileData[slot][3];
                                    }
                                    profileData[slot][10] = profileData[slot][3];
                                    profileData[slot][3] = 0L;
                                    profileData[slot][1] += profileData[slot][6];
                                    profileData[slot][6] = 0L;
                                    profileData[slot][9] = profileData[slot][2] * 1000L / profileData[slot][1];
                                }
                            } else {
                                if (profileData[slot][3] > 0L) {
                                    profileData[slot][11] += 1L;
                                }
                                if (profileData[slot][6] < profileData[slot][7]) {
                                    profileData[slot][7] = profileData[slot][6];
                                }
                                if (profileData[slot][6] > profileData[slot][8]) {
                                    profileData[slot][8] = profileData[slot][6];
                                }
                                profileData[slot][1] += profileData[slot][6];
                                profileData[slot][10] = profileData[slot][6];
                                profileData[slot][6] = 0L;
                                // Divides by the call count in [2] and the active-tick count in
                                // [11]; both must be nonzero once a slot is named.
                                profileData[slot][9] = profileData[slot][1] / profileData[slot][2];
                                profileData[slot][4] = profileData[slot][3];
                                profileData[slot][3] = 0L;
                                profileData[slot][14] = profileData[slot][1] / profileData[slot][11];
                            }
                        }
                    }
                }
                focusOwner.callSerially(this);
                return;
            }
        } catch (Exception exception) {
            new StringBuffer().append("!!FATAL ERROR!! in cGame.run().").append(exception).toString();
            selectedIndex = -1;
        }
        // Reached only on shutdown or a fatal error: release buffers and exit the app.
        keyState2 = null;
        keyStateOld = null;
        packEntries = null;
        midlet.exitGame();
    }

    @Override
    protected final void onKeyReleased2(int keyCode) {
        // Any release unlocks the next key press.
        keyPressLock = 0;
        onKeyReleased2Helper(keyCode);
    }

    @Override
    public final void onViewportChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
    // Asks renderOverlays to run the draw hook of the current state on the next paint.
    private static void requestRepaint() {
        needsRedraw = true;
    }

    // Ends the blurred-background fade of the mission-failed screen (also when a shared buffer is missing).
    private static void loadMenuSprites() {
        pendingReset = false;
        fadeStep = 0;
    }

    // The pattern effect has run through its table.
    private static void stopEffect() {
        patternActive = false;
    }

    // Ends the running screen effect (shake or pattern) and rewinds its frame counter.
    private static void endEffect() {
        shakeActive = false;
        effectFrame = 0;
    }

    // True while the in-game menu (states 11, 12 and 14) covers the screen.
    static boolean isInGameMenuShown() {
        return menuOpen;
    }

    // Copies the area the player may scroll to (Effects.boundsA) into the camera bounds.
    private static void computeBounds(int[] bounds) {
        System.arraycopy(Effects.boundsA, 0, bounds, 0, 4);
    }

    // Destroys every actor of the given type.
    private static void removeObjectsOfType(int type) {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null && objects[i].type == type) {
                objects[i].destroy();
            }
        }
    }

    // Options item 108 opens the promo pages, as item 104 does in the main menu.
    private static void activateOptionItem() {
        bannerShown = true;
        writeSaveFlag();
        clearActors();
        bannerMode = false;
        layoutMode = 4;
        nextState = 23;
    }

    // A forced redraw covers one paint only.
    private static void advanceFrame() {
        forceRedraw = false;
    }

    // Draws text textId word-wrapped in the given rectangle with the main font, centred.
    static void drawTextInRect(int textId, int first, int count, int x, int y, int width, int height) {
        String text = getText(textId);
        sprites[6].drawWrapped(graphics, text, sprites[6].computeWrap(text, width, 0), x + (width >> 1), y + (height >> 1), first, count, 3);
    }

    // True when the box (8.8 world units) overlaps the camera view.
    static boolean isOnScreen(int[] box) {
        return rectIntersects(box, blockedIds);
    }

    // True while none of the keys in mask is held.
    static boolean isKeyReleased(int mask) {
        return (keysHeldBits & mask) == 0;
    }
}
