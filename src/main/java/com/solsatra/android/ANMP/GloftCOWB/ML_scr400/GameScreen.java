package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

public final class GameScreen extends CanvasBase implements Runnable, Listener, CameraConstants, GameState, PositionConstants {
    public static boolean gameActive;
    private static Actor currentActor;
    private static int menuIndex;
    public static int stage;
    private static int screenMode;
    private static boolean isLoadingAssets;
    private static boolean isReady;
    private static int comboCounter;
    private static int elapsedMs;
    public static int currentLayer;
    private static int frameCount;
    public static int[] paramBuffer;
    public static HudPanel hudPanel;
    private static int timer;
    private static boolean updatePending;
    public static SoundPlayer[] sounds;
    private static SpriteSet backgroundSprite;
    public static SoundPlayer[] musicTracks;
    public static int cameraX;
    public static int cameraY;
    private static int cameraTargetX;
    public static int viewX;
    private static int cameraTargetY;
    public static int viewY;
    private static int scrollSpeedX;
    public static int viewWidth;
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
    private static CanvasHelper canvasHelper;
    private static int pageIndex;
    private static int pageCount;
    public static int selectedIndex;
    private static int itemCount;
    private static boolean menuOpen;
    private static boolean menuChanged;
    private static int loadStep;
    private static boolean loadDone;
    private static boolean loadFailed;
    private static SpriteSet loadingSprite;
    private static SpriteSet fontSprite;
    private static SpriteSet smallFontSprite;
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
    private static SpriteSet messageSprite;
    private static boolean messageShown;
    private static boolean autoSaveEnabled;
    private static int tipIndex;
    private static int tipTimer;
    private static byte[] dataBuffer;
    private static byte[] packBuffer;
    public static SoundPlayer[] effectSounds;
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
    private static int actorCount;
    private static int mapWidth;
    private static int mapHeight;
    private static boolean mapLoaded;
    private static int tileWidth;
    private static int tileHeight;
    private static int mapColumns;
    private static int mapRows;
    private static int layerCount;
    private static int[][] layerData;
    private static SoundPlayer currentSound;
    static int mapOffsetX;
    public static byte[][][] mapLayersRaw;
    public static short[] mapAttrRaw;
    public static LevelData levelData;
    private static SpriteSet effectSprite;
    private static int effectFrame;
    private static SpriteSet[] effectSprites;
    private static int effectX;
    private static int effectY;
    private static int effectTimer;
    private static int effectType;
    private static int shakeX;
    private static int shakeY;
    private static SpriteSet overlaySprite;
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
    static int tickCount;
    static int frameCounter;
    private static int[] rowBuffer;
    private static int[] columnBuffer;
    static boolean fullRedraw;
    private static int pendingState;
    private static long pauseTime;
    private static boolean hasFocus;
    private static PlayerException controller;
    private static boolean firstFrame;
    private static GameDisplay display;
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
    private static RecordStorage recordStore;
    private static boolean recordOpen;
    private static int recordCount;
    private static long[][] timings;
    private static String[] timingLabels;
    private static int timingIndex;
    private static int timingCount;
    private static SpriteSet buttonSprite;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipWidth;
    private static int savedClipHeight;
    public static boolean initialized;
    static Effects effects;
    static Actor playerActor;
    static Actor cameraActor;
    static Actor targetActor;
    static Actor bossActor;
    static Actor cursorActor;
    static Actor heldActor;
    public static Actor focusActor;
    static Actor triggerActor;
    static Actor lastActor;
    public static SpeechBubble speechBubble;
    public static ClipTarget screenPainter = null;
    private static ClipTarget baseGraphics = null;
    private static ClipTarget tempCanvas = null;
    private static int width2 = 400;
    private static int height2 = 240;
    private static int hudHeight = 76;
    private static int lastLayer = -1;
    private static BackBuffer global_pb = null;
    private static ClipTarget clipTarget = null;
    private static boolean hudVisible = true;
    private static int rowHeight = 24;
    static final int SCALE;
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
    private static final int[] layerFlags;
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
    private static boolean actorsDirty;
    public static int activeCount;
    public static int visibleCount;
    private static int[] actorTypeCounts;
    public static final int[] typeSpriteIds;
    private static int[][] typeAnimations;
    public static final int[] typeLookup;
    public static final int[] specialTypes;
    public static final int[] bonusTypes;
    private static int allActorCount;
    private static Actor[] allActors;
    public static int enemyCount;
    public static Actor[] enemies;
    public static int objectCount;
    public static Actor[] objects;
    private static boolean objectsSorted;
    public static boolean objectsChanged;
    private static int[] effectFrameCounts;
    private static boolean shaking;
    private static boolean flashing;
    private static int flashTimer;
    public static int flashColor;
    private static boolean fading;
    private static int fadeStep;
    private static int fadeLevel;
    private static int fadeIn;
    private static int fadeOut;
    private static int[] ditherPattern;
    private static byte[] ditherBuffer;
    private static boolean autoScroll;
    private static final int[] scrollSpeeds;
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
    private static final int[] colorMasks;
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
    private static SpriteSet[] animationSprites;
    private static int animationIndex;
    static int animationFrame;
    private static int animationTime;
    private static boolean animationLooping;
    private long lastFrameTime;

    static {
        SCALE = 256;
        sampleAngleScale = 256;
        // Quarter, half, three-quarter and full turns are converted once to table indices so later
        // angle code can compare against them without recomputing.
        angleA = angleToIndex(90);
        angleB = angleToIndex(180);
        angleC = angleToIndex(270);
        angleD = angleToIndex(360);
        spawnY = 804;
        // The result of each divide call is discarded, so these two lines change no field here.
        divide(180 << 8, spawnY);
        divide(256, 360);
        int[] dims = {2, 2};
        // Builds a 2 by 2 int array by reflection; this is the same as new int[2][2].
        pointPairs = (int[][]) Array.newInstance(int.class, dims);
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
        menuSounds = new byte[][]{{2, 3}};
        uiSounds = new byte[][]{{1, 30}, {2, 30}};
        gameSounds = new byte[][]{{0, 60}, {14, 5}, {17, 30}, {21, 10}, {12, 50}, {15, 50}};
        extraSounds = new byte[0][];
        loopedSounds = new byte[0];
        jingleSounds = new byte[]{2, 5};
        voiceSounds = new byte[]{0, 23};
        languageIndex = -1;
        // The language code list is local and not stored in any field, so it has no effect after
        // this block.
        String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
        buttonX = new int[4];
        buttonY = new int[4];
        buttonState = new int[4];
        firstRun = true;
        menuSelection = 0;
        menuStack = new int[5];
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
        menuItemY = new int[11];
        // One slot value per default slot; the array length follows Defaults.slotCount.
        slotValues = new int[Defaults.slotCount];
        savedMenuIndex = -1;
        hasSoundRecord = false;
        soundMenuOpen = false;
        // The extended main menu is the same six entries plus one more at the end, so the two
        // lists must be edited together.
        mainMenuItems = new int[]{65, 63, 44, 64, 50, 51};
        mainMenuItemsExtended = new int[]{65, 63, 44, 64, 50, 51, 104};
        pauseMenuItems = new int[]{66, 67, 50, 51, 43, 55};
        int[] unusedMenuItems = {12, 13};
        optionsMenuItems = new int[]{37, 38, 39};
        confirmMenuItems = new int[]{6, 7};
        // The two game menus differ only in their last entry.
        gameMenuItems = new int[]{10, 57, 36, 56, 53, 108};
        gameMenuItemsAlt = new int[]{10, 57, 36, 56, 53, 51};
        quitMenuItems = new int[]{10, 57};
        levelMenuItems = new int[]{25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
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
        cellGrid = (int[][]) Array.newInstance(int.class, gridDims);
        int[] lineDims = {2, 2};
        lineEnds = (int[][]) Array.newInstance(int.class, lineDims);
        // 16777215 is 0xFFFFFF, plain white in RGB, used as the default text color.
        textColor = 16777215;
        backgroundColor = 0;
        int[] limits = {4, 256, 128, 256, 8, 8};
        poolSizes = new int[]{64, 4, 16, 16, 4};
        // Colors are 0xRRGGBB values; for example 16711680 is 0xFF0000 (red) and 255 is 0x0000FF
        // (blue).
        palette = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255, 255,
                255, 255, 255, 3394611, 3394611, 255, 65535};
        paletteLoaded = false;
        unlockMasks = new int[]{2, 8, 128, 512};
        debugOptionMasks = new int[]{262144, 2, 4, 8, 16, 32, 64, 128, 256, 512};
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
        timerMode = Defaults.timerMode;
        timerStart = 0L;
        timerElapsed = 0L;
        timerPaused = false;
        savedProgress = 0;
        savedDifficulty = 0;
        // layerFlags, layerTypes and layerVisible are parallel arrays of ten entries each, so an
        // entry at one index describes the same layer in all three.
        layerFlags = new int[]{528896, 528896, 1577216, 2626048, 1072, 6208, 1577216, 4195376, 6208, 8394816};
        layerTypes = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
        layerVisible = new int[]{0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
        // Strings are kept in pairs, giving ten pairs for the ten layers above.
        labelTable = new String[]{"/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6", "/16",
                "/8", "/17", "/9", "/18", "/9", "/LAYER"};
        overlayTitle = null;
        overlayMode = 1;
        viewport = new int[4];
        savedViewport = new int[4];
        clipRect = new int[4];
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
        activeActors = new Actor[50];
        actorsDirty = false;
        activeCount = 0;
        visibleCount = 0;
        actorTypeCounts = new int[39];
        // typeSpriteIds and typeLookup map type indices to other indices; -1 marks a type with no
        // mapping, and callers must check for it before indexing.
        typeSpriteIds = new int[]{0, 13, -1, -1, -1, 22, 1, 2, 26, 4, -1, 23, -1, -1, -1, 6, -1, -1, -1, -1, 26, -1, 17, -1, -1, 4,
                14, 16, 30, -1, 12, 15, 4, -1, 1, -1, 19, 27, 26, 26, 25};
        // Each row has three entries; the third runs 0 to 8 in order, one per row.
        typeAnimations = new int[][]{{12, 0, 0}, {12, 1, 1}, {12, 2, 2}, {15, 0, 3}, {15, 1, 4}, {32, 0, 5}, {32, 1, 6}, {0, 0, 7},
                {16, 0, 8}};
        typeLookup = new int[]{4, -1, -1, 3, -1, -1, -1, 9, -1, -1, -1, -1, -1, -1, 26, 33, 11, 34, 35, 36, -1, 20, -1, 21, 18,
                8, 10, 32, 31, 38, 23, 28, 16, 19, -1, 27, 29, 1, -1, 22};
        specialTypes = new int[]{-1, -1, -1, -1, 29, -1, 26};
        bonusTypes = new int[]{31, 32};
        allActorCount = 0;
        allActors = new Actor[1500];
        enemyCount = 0;
        enemies = new Actor[200];
        objectCount = 0;
        objects = new Actor[400];
        objectsSorted = false;
        objectsChanged = false;
        effectFrameCounts = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
        shaking = false;
        flashing = false;
        flashTimer = 0;
        flashColor = 0;
        fading = false;
        fadeStep = 0;
        fadeLevel = 0;
        fadeIn = Defaults.fadeIn;
        fadeOut = Defaults.fadeOut;
        // Each int packs one row of a dither mask as 32 bits, so the eight values cover an 8-row
        // pattern.
        ditherPattern = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612};
        ditherBuffer = null;
        autoScroll = true;
        // scrollSpeed starts at the slowest of the three speeds; the values grow in steps of 195
        // (390, 585, 780).
        scrollSpeeds = new int[]{390, 585, 780};
        scrollEnabled = true;
        scrollSpeed = scrollSpeeds[0];
        scrollPosition = 0;
        scrollRemainder = 0;
        // All four particle arrays share the same length of 120 and are indexed together, so
        // changing one size means changing all four.
        particleX = new int[120];
        particleY = new int[120];
        particleLife = new int[120];
        particleType = new byte[120];
        particlesActive = false;
        particlesPaused = false;
        colorMasks = new int[]{-1027423550, -1229539658, -2021161081};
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
        spreadAngles = new int[]{-30, 0, 30};
        soundToPlay = -1;
        soundQueued = false;
        musicToPlay = -1;
        soundEnabled = false;
        musicEnabled = false;
        currentMusic = -1;
        musicLooping = false;
        lastSound = -1;
        soundPriorities = new int[]{4, 4, 2, 5, 3, 6, 2, 3, 6, 7};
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
        initStatics();
        traceEnabled = false;
        if (traceEnabled) {}
        instance = this;
        pendingState = -1;
        firstFrame = true;
        display = (GameDisplay) displayObject;
        controller = (PlayerException) controllerObject;
        initCanvas();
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
        SoundPlayer.setSoundCount(menuSounds.length + gameSounds.length + uiSounds.length + extraSounds.length);
        stage = 1;
        menuIndex = -1;
        screenMode = -1;
        isLoadingAssets = false;
        // Starts ready with no menu and no screen mode selected; -1 marks both as unset.
        isReady = true;
        comboCounter = 0;
        elapsedMs = 0;
        canvasHelper = CanvasHelper.create(this);
    }

    static final int max(int first, int second) {
        return Math.max(first, second);
    }

    /**
     * Writes the sound and music flags to the sound record.
     */
    private static void saveSoundSettings() {
        RecordStorage store = null;
        try {
            store = RecordStorage.openRecordStore("/RECORD_SOUND", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1);
            DataOutputStream output = new DataOutputStream(stream);
            // Sound is written before music; loadSoundSettings reads them back in that order.
            output.writeBoolean(soundEnabled);
            output.writeBoolean(musicEnabled);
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
    public static void clearKeyBits(int mask) {
        keyLatchBits &= ~mask;
        keyBits &= ~mask;
    }

    static final int min(int first, int second) {
        return Math.min(first, second);
    }

    /**
     * Reads the sound and music flags and the saved settings record; falls back to defaults when missing.
     */
    private static void loadSoundSettings() {
        RecordStorage store = null;
        try {
            store = RecordStorage.openRecordStore("/RECORD_SOUND", true);
            new StringBuffer().append("rs.getNumRecords() =").append(store.getNumRecords()).toString();
            // An empty store means no settings were ever saved, so both sound and music default to
            // on and hasSoundRecord records that no choice exists yet.
            if (store.getNumRecords() <= 0) {
                hasSoundRecord = false;
                musicEnabled = true;
                soundEnabled = true;
            } else {
                hasSoundRecord = true;
                // Record ids start at 1, so the first and only record written by saveSoundSettings
                // is read back by id 1.
                byte[] data = store.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                // Read order must match the write order in saveSoundSettings: sound flag first,
                // then music flag.
                soundEnabled = stream.readBoolean();
                musicEnabled = stream.readBoolean();
                new StringBuffer().append("s_isSoundEnabled = ").append(soundEnabled).toString();
                new StringBuffer().append("s_isMusicEnabled = ").append(musicEnabled).toString();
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
            settingsData = loadRecord("Ghost5");
        } catch (Exception e) {}
        // The saved settings are applied only when the record has at least ten bytes and its first
        // byte is 1; anything shorter, missing or with another first byte falls through to
        // resetSavedSettings, so a truncated record never yields partly read values.
        if (settingsData != null && settingsData.length >= 10 && settingsData[0] == 1) {
            // Byte layout read here: offset 2 is the difficulty, 3 the vibration flag, 4 the hints
            // flag, 5 the auto-save flag, then two shorts at offsets 6 and 8 for progress and
            // level. Adding a field means raising the length check from 10 to cover it.
            savedProgress = readShort(settingsData, 6);
            savedLevel = readShort(settingsData, 8);
            hintsShown = settingsData[4] == 1;
            savedDifficulty = settingsData[2];
            vibrationEnabled = settingsData[3] == 1;
            autoSaveEnabled = settingsData[5] == 1;
        } else {
            resetSavedSettings();
        }
    }
}
