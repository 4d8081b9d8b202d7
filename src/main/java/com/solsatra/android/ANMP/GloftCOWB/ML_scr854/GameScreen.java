package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.lang.reflect.Array;

public final class GameScreen extends MathUtil {
    static boolean loadingDone;
    static Actor focusObject;
    static Actor bannerSprite;
    public static Dialog dialog;
    public static boolean cameraLocked;
    public static Actor bannerSprite2;
    public static Actor iconSprite;
    public static Actor buttonSprite;
    public static int previousState;
    public static int currentState;
    public static int nextState;
    public static boolean paused;
    public static boolean pendingFlag;
    public static int cameraX;
    public static int elapsedTime;
    public static int scrollX;
    public static int scrollY;
    public static int[] playerData;
    public static int cameraLimitX;
    public static int cameraLimitY;
    public static long fpsTimestamp;
    public static TouchMenu activeScript;
    public static int pauseCounter;
    public static int frameCount;
    public static int cameraSpeed;
    public static int animFrame;
    public static boolean hudVisible;
    public static boolean overlayVisible;
    public static int[] rowValues;
    public static int focusIndex;
    public static int cursorIndex;
    public static PathNode focusPoint;
    public static int languageId;
    public static boolean drawingEnabled;
    public static boolean firstRun;
    public static Sprite[] mapLayers;
    public static Sprite2 primaryRenderer;
    public static Sprite2 midLayer;
    public static Sprite2 bottomLayer;
    public static Sprite[] actorPool;
    public static String currentText;
    public static int loadCount;
    public static long lastUpdate;
    public static short[] shortBuffer;
    public static boolean stateLoaded;
    public static int savedCount;
    public static int activeTimer;
    public static int lastMenuId;
    public static boolean hasExtra;
    public static int cursorRow;
    public static int cursor;
    public static boolean dragging;
    public static int pendingOpen;
    public static int bonusCounter;
    private static int loadStage;
    public static int count;
    public static int index;
    public static int maxPageIndex;
    public static int pageRows;
    public static int menuState;
    public static int tileStride;
    public static boolean menuActive;
    public static boolean clearAlpha;
    public static int[] tileMap;
    public static int menuType;
    public static int levelIndex;
    public static String levelName;
    static int pressedNow;
    static int flagsPressed;
    static int oldKeys;
    static int keyState;
    static int flagsHeld;
    static int holdFrames;
    static int releasedKeys;
    static int consumedKeys;
    static int flagsJustPressed;
    static int heldFrames;
    public static Sprite2 overlaySprite;
    public static boolean overlayShown;
    public static boolean spriteTable;
    public static int scrollOffset;
    public static int scrollTarget;
    public static boolean inputLocked;
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerDown;
    public static boolean pointerMoved;
    public static Sprite2 backgroundSprite;
    public static int resultTimer;
    public static int resultStep;
    public static int resultScore;
    public static int resultBonus;
    public static int resultTotal;
    public static int resultKills;
    public static int resultShots;
    public static int resultHits;
    public static int resultRank;
    public static boolean resultReady;
    public static int shakeX;
    public static int shakeY;
    public static boolean levelStarted;
    public static int levelTime;
    public static boolean pendingReset;
    public static int profileIndex;
    public static boolean bonusUnlocked;
    public static boolean autoSave;
    public static int[] unlockFlags;
    private static byte[] packBuffer;
    private static byte[] packIndex;
    public static Sprite[] effectSprites;
    public static byte[] levelData;
    static int[] levelOffsets;
    public static int enemyCount;
    public static int spawnX;
    public static int spawnY;
    public static boolean spawnEnabled;
    public static boolean spawnPaused;
    public static int spawnTimer;
    public static int spawnDelay;
    public static int spawnIndex;
    public static int spawnLimit;
    static int[][] spawnTable;
    static Sprite cursorSprite;
    static int cursorFrame;
    public static byte[][][] levelLayers;
    public static short[] textOffsets;
    public static ResourceSet resources;
    static Sprite2 fontSprite;
    static Sprite2 smallFontSprite;
    public static int fontHeight;
    public static int lineSpacing;
    private static int fadeStep;
    private static int fadeTarget;
    static Sprite2 iconFont;
    static int iconFrame;
    public static Sprite2[] fontSprites;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    static int textAnchor;
    public static Sprite2 titleSprite;
    public static boolean titleShown;
    static Sequence sequence;
    static Actor targetActor;
    static Actor leaderActor;
    static Actor followerActor;
    static Actor bossActor;
    static Actor lastHitActor;
    static Actor hoverActor;
    public static Actor playerActor;
    static Actor selectedActor;
    static byte[][] baseSlots = new byte[0][];
    static byte[][] bonusSlots = {{1, 30}, {2, 30}};
    static byte[][] itemSlots = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50},
            {19, 50}, {20, 40}};
    static byte[][] extraSlots = new byte[0][];
    static byte[] extraIds = new byte[0];
    static byte[] specialIds = {5};
    static byte[] weaponIds = {30, 21};
    static short[][] levelFrames = {{3, 4, 21, 26, 44, 49}, {3, 4, 21, 26, 44, 49}, {4, 21, 26, 30, 44, 49, 40, 41},
            {75, 80}, {3, 4, 21, 26, 29, 30, 44, 49, 135, 134, 125, 130}, {2, 3, 21, 26}, new short[0],
            {145, 148, 158, 162, 163, 173, 174, 175}, new short[0], new short[0]};
    static short[][] levelModules = {{0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50},
            {0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50}, new short[0], new short[0], new short[0], {43, 44},
            new short[0], new short[0], new short[0], new short[0]};
    public static boolean debugMode = false;
    public static int lastSound = -1;
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static boolean firstFrame = true;
    static int clipCount = 0;
    static int[] rectX = new int[4];
    static int[] rectY = new int[4];
    static int[] rectW = new int[4];
    public static boolean showMusic = true;
    public static int dataLoaded = 0;
    public static int effectLevel = 0;
    public static int[] recentScores = new int[5];
    public static int lastLevelIndex = -1;
    public static int lastHighlight = -1;
    public static boolean initialized = false;
    public static boolean inSpecial = false;
    public static boolean musicPlaying = false;
    public static boolean initialized2 = true;
    public static int zoomStep = 1;
    public static int zoomLimit = 1;
    public static boolean isPaused = false;
    public static boolean redrawFlag = false;
    public static boolean visibleFlag = true;
    public static int hudTimer = 0;
    public static long startMillis = System.currentTimeMillis();
    public static String pendingText = "";
    public static String[] messageLines = null;
    public static String[] helpLines = null;
    public static int selectedItem = -1;
    public static int hoveredItem = -1;
    public static boolean hasSaveData = false;
    public static int[] pageStartIndex = new int[11];
    public static int[] rowLayout = new int[20];
    public static int focusIndexLabel = -1;
    public static boolean hasSave = false;
    public static boolean isGameOverFlag = false;
    public static int tickCount = 0;
    public static final int[] softKeyCodes = {65, 63, 44, 64, 50, 51};
    public static int[] extendedSoftKeys = {65, 63, 44, 64, 50, 51, 104};
    public static final int[] hotKeysA = {66, 67, 50, 51, 43, 55};
    public static final int[] hotKeysB = {12, 13};
    public static final int[] hotKeysC = {37, 38, 39};
    public static final int[] hotKeysD = {6, 7};
    public static final int[] hotKeysE = {10, 11, 57, 36, 56, 53, 108};
    public static final int[] hotKeysF = {10, 11, 57, 36, 56, 53, 51};
    public static final int[] hotKeysG = {10, 11, 57};
    public static final int[] hotKeysH = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    public static int bonusCount = 0;
    public static int coinCount = 0;
    public static int comboTimer = 0;
    public static boolean gameOver = false;
    public static boolean fadeRequested = false;
    public static int pendingCount = 0;
    public static int delay = 0;
    private static int counterValue = 0;
    private static int counterMode = 0;
    private static int countdownFrames = 60;
    public static int difficulty = 0;
    public static int bonusRound = 0;
    public static int bonusHold = 0;
    public static int scoreLimit = 100;
    public static int startHealth = 50;
    public static int lifeCount = 5;
    public static boolean dirty = true;
    public static boolean isScaled = false;
    public static int scaleDivisor = 1;
    public static int pageIndex = 0;
    public static final int[] delayTable = {30, 10, 4};
    public static final int slotCountA = toFixed(3);
    public static final int slotCountB = toFixed(8);
    static int selectionIndex = 0;
    static int cursorTimer = 0;
    public static boolean transitioning = false;
    public static byte[] saveData = null;
    public static byte[] pixelData = null;
    public static int clipIndex = 0;
    public static int[][] cameraTracks;
    public static int[][] cameraPoints;
    public static int bgColor;
    public static int bgAlpha;
    public static final int[] cameraTuning;
    public static final int[] mapSizeLimits;
    public static int[] tileColors;
    static int[] flagMasksA;
    static int[] flagMasksB;
    static String[] debugOptionNames;
    static boolean debugMenu;
    public static boolean fastMove;
    public static boolean showRect;
    public static boolean showPhysics;
    public static boolean showWays;
    public static boolean golden;
    public static boolean showFps;
    public static boolean showTimeDetail;
    public static boolean unlockLevel;
    static String debugText;
    static int debugCursor;
    public static boolean debugActive;
    public static boolean timingEnabled;
    public static long frameStart;
    public static boolean frameSkipped;
    public static int frameDelay;
    public static long lastFrameTime;
    public static boolean suspended;
    public static boolean resumed;
    public static int currentLevel;
    public static int currentMode;
    private static final int[] levelFlags;
    static final int[] levelTypes;
    static final int[] levelModes;
    public static final String[] levelPaths;
    static String levelPath;
    private static int levelStep;
    public static int[] zoneX;
    public static int[] zoneY;
    public static int[] zoneW;
    private static int zoneIndex;
    private static int zoneCount;
    private static int zoneTimer;
    static int viewLeft;
    static int viewTop;
    static int viewRight;
    static int viewBottom;
    static int viewOffsetX;
    static int viewOffsetY;
    static int viewSpeed;
    public static int worldWidth;
    public static int worldHeight;
    public static Actor[] activeActors;
    public static boolean actorsSorted;
    public static int activeCount;
    public static int sortCount;
    private static int[] actorTypeCounts;
    public static final int[] typeGroups;
    public static final int[][] typeVariants;
    public static final int[] typeParents;
    public static final int[] specialTypes;
    public static final int[] bossTypes;
    public static int entityCount;
    public static Actor[] entities;
    public static int staticCount;
    public static Actor[] staticEntities;
    public static int dynamicCount;
    public static Actor[] dynamicEntities;
    static boolean entitiesLocked;
    public static Sprite2 entitySprite;
    public static int entityFocus;
    public static boolean entityDirty;
    static final int[] typeSizes;
    public static boolean shaking;
    public static boolean shakeDone;
    public static int shakeTime;
    public static int shakePower;
    public static boolean flashing;
    public static int flashTime;
    public static int flashColor;
    public static int marginX;
    public static int marginY;
    public static final int[] ditherPatterns;
    static byte[] tileBuffer;
    public static boolean autoAim;
    private static final int[] timeLimits;
    private static boolean timerEnabled;
    private static int timeLimit;
    private static int timeElapsed;
    private static int timeBonus;
    private static int[] trailX;
    private static int[] trailY;
    private static int[] trailLife;
    private static byte[] trailType;
    private static boolean trailActive;
    static int trailStep;
    static int trailHead;
    private static boolean trailFull;
    private static final int[] glowColors;
    static Sprite2[] hudSprites;
    private static int[] pathX;
    private static int[] pathY;
    private static int[] pathLength;
    public static boolean pathReady;
    public static int pathIndex;
    public static final int pathStep;
    public static int dragStartX;
    public static int dragStartY;
    public static int dragEndX;
    public static int dragEndY;
    public static boolean dragValid;
    public static int swipeX;
    public static int swipeY;
    public static boolean swipeDone;
    static int[] imageBuffer;
    static int[] rowBuffer;
    static int[] maskBuffer;
    static int imageX;
    static int imageY;
    static int imageWidth;
    static int imageHeight;
    static int imageOffset;
    static int imageStride;
    static int[] paletteBuffer;
    static int paletteSize;
    static int paletteIndex;
    static int fontIndex;
    public static int progress;
    public static int progressMax;
    public static String progressText;
    public static int[] starCounts;
    public static boolean starsShown;
    public static int starIndex;
    public static int[] starOffsets;
    public static int eventIndex;
    public static boolean eventActive;
    public static int eventTarget;
    public static boolean skipSpecial;
    public static boolean skipBonus;
    public static int tutorialStep;
    public static boolean tutorialShown;
    public static int tutorialTarget;
    public static final int[] tutorialLengths;
    static short[][][] animFrames;
    static short[][][] animModules;
    static short[][] animTimings;
    static int[][] animOffsets;
    static short[][] frameRects;
    static short[][] moduleRects;
    static Sprite2[] animSprites;
    static Sprite2[] loadedSprites;
    static int currentAnim;
    static int currentFrame;
    static int currentModule;
    static int nextAnim;
    static int nextFrame;
    static int nextModule;
    static boolean animLooping;
    static final char[] punctuationFull;
    static final char[] punctuationHalf;
    static final int spriteScale;

    static {
        int[] trackSize = {11, 6};
        // This builds the same rectangular array as new int[11][6]: 11 tracks of 6 ints each, all
        // zero. cameraPoints below is 2 by 2.
        cameraTracks = (int[][]) Array.newInstance(int.class, trackSize);
        int[] pointSize = {2, 2};
        cameraPoints = (int[][]) Array.newInstance(int.class, pointSize);
        bgColor = 16777215;
        bgAlpha = 0;
        cameraTuning = new int[]{4, 256, 128, 256, 8, 8};
        mapSizeLimits = new int[]{64, 4, 16, 16, 4};
        tileColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255,
                255, 255, 255, 255, 255, 3394611, 3394611, 255, 65535};
        flagMasksA = new int[]{2, 8, 128, 512};
        flagMasksB = new int[]{262144, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        debugOptionNames = new String[]{"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "Show Fps",
                "Show Time Detail", "unlock level", "Level Complete", "Level Failed"};
        debugMenu = false;
        fastMove = false;
        showRect = false;
        showPhysics = false;
        showWays = false;
        golden = false;
        showFps = false;
        showTimeDetail = false;
        unlockLevel = false;
        debugText = null;
        debugCursor = 0;
        debugActive = false;
        timingEnabled = false;
        frameStart = 0L;
        frameSkipped = false;
        frameDelay = 8;
        lastFrameTime = 0L;
        suspended = false;
        resumed = false;
        currentLevel = 0;
        currentMode = 0;
        levelFlags = new int[]{528898, 528898, 1577216, 2626050, 1080, 6208, 1577216, 4195388, 6208, 8394816};
        levelTypes = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
        levelModes = new int[]{0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
        // This has 20 entries, while the per-level tables (levelFlags, levelTypes, levelModes,
        // tutorialLengths) each have 10.
        levelPaths = new String[]{"/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6",
                "/16", "/8", "/17", "/9", "/18", "/9", "/LAYER"};
        levelPath = null;
        levelStep = 1;
        zoneX = new int[4];
        zoneY = new int[4];
        zoneW = new int[4];
        zoneIndex = 0;
        zoneCount = 0;
        zoneTimer = 0;
        viewLeft = 0;
        viewTop = 0;
        viewRight = 0;
        viewBottom = 0;
        viewOffsetX = 0;
        viewOffsetY = 0;
        viewSpeed = 0;
        worldWidth = 0;
        worldHeight = 0;
        activeActors = new Actor[100];
        actorsSorted = false;
        activeCount = 0;
        sortCount = 0;
        actorTypeCounts = new int[44];
        typeGroups = new int[]{0, 17, -1, -1, -1, 28, 1, 2, 34, 4, -1, 30, -1, -1, -1, 6, -1, -1, -1, -1, 34, -1, 21,
                -1, -1, 4, 18, 20, 25, -1, 16, 19, 4, -1, 1, -1, 23, 35, 34, 34};
        typeVariants = new int[][]{{16, 0, 0}, {16, 1, 1}, {16, 2, 2}, {19, 0, 3}, {19, 1, 4}, {37, 0, 5},
                {37, 1, 6}, {0, 0, 7}, {20, 0, 8}};
        typeParents = new int[]{4, -1, -1, 3, -1, -1, -1, 11, -1, -1, -1, -1, 33, -1, 34, 38, 15, 39, 42, 40, -1, 26,
                7, 27, 22, 10, 12, 37, 36, 41, 30, 32, 20, 23, -1, 35, 24, 1, 14, 28, 29};
        specialTypes = new int[]{-1, -1, -1, -1, 24, -1, 34};
        bossTypes = new int[]{36, 37};
        entityCount = 0;
        // These are fixed capacities. entities holds 1500, staticEntities 300 and dynamicEntities
        // 600, and the matching count fields must stay within them.
        entities = new Actor[1500];
        staticCount = 0;
        staticEntities = new Actor[300];
        dynamicCount = 0;
        dynamicEntities = new Actor[600];
        entitiesLocked = false;
        entitySprite = null;
        entityFocus = -1;
        entityDirty = false;
        typeSizes = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
        shaking = false;
        shakeDone = false;
        shakeTime = 0;
        shakePower = 0;
        flashing = false;
        flashTime = 0;
        flashColor = 0;
        marginX = 40;
        marginY = 40;
        ditherPatterns = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307,
                -2004318072, 1145324612};
        tileBuffer = null;
        autoAim = true;
        // The limits are counted in units of 16 per second: 30, 45 and 60 seconds give 480, 720
        // and 960. The first one is active to begin with.
        timeLimits = new int[]{30 * 16, 45 * 16, 60 * 16};
        timerEnabled = true;
        timeLimit = timeLimits[0];
        timeElapsed = 0;
        timeBonus = 0;
        // The four trail arrays run in parallel, one slot per trail point, and all must keep the
        // same length of 120.
        trailX = new int[120];
        trailY = new int[120];
        trailLife = new int[120];
        trailType = new byte[120];
        trailActive = false;
        trailStep = 1;
        trailHead = 0;
        trailFull = false;
        glowColors = new int[]{-1027423550, -1229539658, -2021161081};
        hudSprites = new Sprite2[2];
        pathX = null;
        pathY = null;
        pathLength = null;
        pathReady = false;
        pathIndex = 0;
        // The path step is 16 * 2 = 32.
        pathStep = 16 * 2;
        dragStartX = 0;
        dragStartY = 0;
        dragEndX = 0;
        dragEndY = 0;
        dragValid = false;
        swipeX = 0;
        swipeY = 0;
        swipeDone = false;
        imageBuffer = null;
        rowBuffer = new int[1024];
        maskBuffer = null;
        imageX = 0;
        imageY = 0;
        imageWidth = 0;
        imageHeight = 0;
        imageOffset = 0;
        imageStride = 0;
        paletteBuffer = null;
        paletteSize = 0;
        paletteIndex = 0;
        fontIndex = 0;
        progress = 1;
        progressMax = 0;
        progressText = null;
        starCounts = new int[3];
        starsShown = false;
        starIndex = 0;
        starOffsets = new int[]{-30, 0, 30};
        eventIndex = -1;
        eventActive = false;
        eventTarget = -1;
        skipSpecial = true;
        skipBonus = true;
        tutorialStep = -1;
        tutorialShown = false;
        tutorialTarget = -1;
        tutorialLengths = new int[]{4, 4, 2, 5, 3, 6, 2, 3, 6, 7};
        animFrames = null;
        animModules = null;
        animTimings = null;
        animOffsets = null;
        frameRects = null;
        moduleRects = null;
        animSprites = null;
        loadedSprites = null;
        currentAnim = -1;
        currentFrame = -1;
        currentModule = -1;
        nextAnim = -1;
        nextFrame = -1;
        nextModule = -1;
        animLooping = false;
        // The full-width table has 10 entries and the half-width table has 7, so the two are not
        // paired index for index past position 6.
        punctuationFull = new char[]{'\uff1a', '\uff0c', '\u3002', '\uff1b', '\uff1f', '\uff01', '\uff09', '\u3001',
                '\uff1f', '\u201d'};
        punctuationHalf = new char[]{':', ',', '.', ';', '?', '!', ')'};
        // The condition is constant, so spriteScale is always 3.
        spriteScale = 1 != 0 ? 3 : 2;
    }

    GameScreen(Object host, Object view) {
        super(host, view);
        // The sprite pool is sized from the four slot tables: 0 + 11 + 0 + 2 = 13 entries. Adding
        // rows to any of these tables grows the pool to match.
        Sprite.initPool(baseSlots.length + itemSlots.length + bonusSlots.length + extraSlots.length);
        // The level is reset before the touch menu is created, so TouchMenu.create sees the level
        // in its cleared state.
        resetLevel();
        activeScript = TouchMenu.create(this);
    }

    public static void loadCounter() {
        // A focusIndex of -1 means no row has focus, and focusIndexLabel is then left as it was.
        if (focusIndex != -1) {
            // The low 28 bits of a row layout entry (mask 0x0FFFFFFF) hold the row id, and the top
            // four bits are masked off. Rows 10, 11 and 57 are the on/off rows. Label 12 is shown
            // when the option is set and 13 when it is cleared. Every other row gets -1, meaning
            // no label.
            if ((rowLayout[focusIndex] & 268435455) == 10) {
                if (skipSpecial)
                    focusIndexLabel = 12;
                else
                    focusIndexLabel = 13;
            } else if ((rowLayout[focusIndex] & 268435455) == 11) {
                if (skipBonus)
                    focusIndexLabel = 12;
                else
                    focusIndexLabel = 13;
            } else if ((rowLayout[focusIndex] & 268435455) == 57) {
                if (spriteTable)
                    focusIndexLabel = 12;
                else
                    focusIndexLabel = 13;
            } else
                focusIndexLabel = -1;
        }
    }

    public static boolean hasFlag(int flag) {
        return (flagsHeld & flag) != 0;
    }

    public static void toggleOption() {
        // 4112 is 16|4096 and 8256 is 64|8192, the widened forms of keys 16 and 64 from
        // mapKeyCode. 49184 is 32|16384|32768. Any of these confirms the toggle.
        if (isPressed(4112) || isPressed(8256) || isPressed(49184)) {
            // This indexes rowLayout with focusIndex without checking for -1, so a key press must
            // only reach here while a row is focused.
            if ((rowLayout[focusIndex] & 268435455) == 10) {
                // The row 10 and row 57 options are saved to the profile as soon as they flip. The
                // row 11 option is not saved here.
                skipSpecial = !skipSpecial;
                saveProfile(1);
                if (skipSpecial) {
                    focusIndexLabel = 12;
                    setMusicTrack(12);
                } else {
                    focusIndexLabel = 13;
                    stopMusic();
                }
            } else if ((rowLayout[focusIndex] & 268435455) == 11) {
                skipBonus = !skipBonus;
                if (skipBonus) {
                    focusIndexLabel = 12;
                    // In state 8, turning this option back on starts event 8 in place of music
                    // track 12.
                    if (currentState == 8)
                        startEvent(8);
                    else
                        setMusicTrack(12);
                } else {
                    focusIndexLabel = 13;
                    stopSfx();
                }
            } else if ((rowLayout[focusIndex] & 268435455) == 57) {
                spriteTable = !spriteTable;
                saveProfile(1);
                if (spriteTable) {
                    focusIndexLabel = 12;
                    playSoundIfEnabled(300);
                } else {
                    focusIndexLabel = 13;
                }
                // Row 57 plays scroll cue 12 whether it was turned on or off.
                startScroll(12);
            }
        }
    }

    public static boolean hasOnlyFlag(int flag) {
        // True only when some bit of the mask is held and no bit outside it is held. Holding any
        // extra key makes it fail.
        return (flagsHeld & flag) != 0 && (flagsHeld & ~flag) == 0;
    }

    public static void updateMenuInput() {
        // prevCursorRow is captured here but nothing below reads it.
        int prevCursorRow = cursorRow;
        // Menu state 3 means a choice has already been committed. Input is ignored from then on,
        // so one menu cannot confirm twice.
        if (menuActive && menuState != 3) {
            if (menuType == 1) {
                // 3332 is 4|256|1024|2048, which covers keys 4 and 256 together with their
                // alternate bits. In a two-row menu it moves the cursor between rows 0 and 1.
                if (isPressed(3332)) {
                    inputLocked = true;
                    cursorRow = (cursorRow + 1) % 2;
                    cursor = cursorRow;
                    hasExtra = true;
                    startScroll(13);
                } else if (MathUtil.touchMode) {
                    cursorRow = -1;
                    cursor = -1;
                }
            }
            // 49184 is the same confirm mask that toggleOption uses. It locks input, commits the
            // menu into state 3 and requests the alpha clear.
            if (isPressed(49184)) {
                startScroll(12);
                inputLocked = true;
                if (levelIndex != 9) {
                }
                menuState = 3;
                clearAlpha = true;
            }
            // In a two-row menu that is being dragged, key 65536 always commits row 1.
            if (menuType == 1 && dragging && isPressed(65536)) {
                startScroll(12);
                inputLocked = true;
                cursorRow = 1;
                clearAlpha = true;
                menuState = 3;
            }
        }
        // This runs on every call, including when the menu is inactive or already committed.
        setInteractive(true);
    }

    public static boolean isPressed(int key) {
        return (pressedNow & key) != 0;
    }

    public static void restoreView() {
        // The current selection is saved, the selection is reset for the menu type, and then the
        // saved values are put back. The reset calls run only for the side effects of
        // setSelectionRange and clearSelectionState.
        int prevSelected = selectedItem;
        int prevHovered = hoveredItem;
        boolean prevHasSave = hasSaveData;
        // Both branches for menuType 1 make the same call, so dragging makes no difference here.
        if (menuType == 1) {
            if (dragging)
                setSelectionRange(-1, -1, true);
            else
                setSelectionRange(-1, -1, true);
        } else
            setSelectionRange(-1, 1, true);
        clearSelectionState();
        setSelectionRange(prevHovered, prevSelected, prevHasSave);
    }

    public static boolean wasPressed(int key) {
        return (flagsJustPressed & key) != 0;
    }

    public static boolean rollChance() {
        // True only when randomRange returns a value above 50. How close that is to even depends
        // on the bounds randomRange includes.
        return randomRange(0, 100) > 50;
    }

    public static boolean isRepeatPress(int key) {
        // A repeat press counts only when this key is down, no other key is held besides the ones
        // just pressed, and it has been held for fewer than 8 frames.
        return (pressedNow & key) != 0 && pressedNow == flagsJustPressed && heldFrames < 8;
    }

    // Widens a single key mask so that it also covers its alternate key bits.
    public static int mapKeyCode(int key) {
        switch (key) {

            case 4:
                key = 1028;
                break;

            case 16:
                key = 4112;
                break;

            case 32:
                key = 16416;
                break;

            case 64:
                key = 8256;
                break;

            case 256:
                key = 2304;
                break;

        }
        return key;
    }

    public static void resetCounter() {
        counterValue = 0;
        counterMode = 0;
    }

    /**
     * Mode 1 counts down from 16 and drops back to mode 0 when it reaches 0. Mode 2 counts up and
     * stays clamped at 16. Mode 0 does not move. All three isCounter* tests depend on these
     * bounds.
     */
    public static void stepCounter() {
        switch (counterMode) {

            case 1:
                counterValue--;
                if (counterValue <= 0) {
                    counterValue = 0;
                    counterMode = 0;
                }
                break;

            case 2:
                counterValue++;
                if (counterValue >= 16)
                    counterValue = 16;
                break;

        }
    }

    public static void clearFlags(int mask) {
        // The mask is cleared from both the held bits and the bits pressed this frame, so it reads
        // as released until the key state is next refreshed.
        flagsHeld &= ~mask;
        pressedNow &= ~mask;
    }

    public static boolean isCounterRising() {
        return counterMode == 2 && counterValue < 16;
    }

    public static boolean isCounterFull() {
        return counterMode == 2 && counterValue >= 16;
    }

    public static boolean isCounterEmpty() {
        // stepCounter moves the counter back to mode 0 on the step that reaches 0. So this is true
        // only for a counter that is in mode 1 at or below 0 before any step has reset its mode.
        return counterMode == 1 && counterValue <= 0;
    }

    public static void startRising() {
        // Rising always starts from 0, so it takes 16 steps to become full. Falling starts from 16
        // and mirrors this.
        counterMode = 2;
        counterValue = 0;
    }

    public static void startFalling() {
        counterMode = 1;
        counterValue = 16;
    }

    public static void showIntro() {
        spawnEffect(randomIn(1, 5), 0, randomIn(170, 512), randomIn(96, 288), 100);
    }

    public static void tickTimer() {
        // pageIndex is decremented before the test. A value of 1 therefore resets on the first
        // tick, and a value of 0 or less also resets at once.
        if (--pageIndex <= 0)
            resetTimer();
    }

    /**
     * This puts scaling back to its neutral state: not scaled, divisor 1, and countdown 0.
     */
    public static void resetTimer() {
        isScaled = false;
        scaleDivisor = 1;
        pageIndex = 0;
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onStop() {  }

    public static void markDirty() {
        if (saveData != null) {
            hasSave = true;
        }
    }

    public static boolean loadRecord() {
        // On any failure saveData becomes null. markDirty checks saveData for null, so after a
        // failed load it never sets hasSave.
        boolean ok;
        try {
            SaveFile saveFile = SaveFile.open("CowboyIGP", true);
            saveData = saveFile.readSlot(1);
            saveFile.close();
            ok = true;
        } catch (Exception e) {
            saveData = null;
            ok = false;
        }
        return ok;
    }

    public static void initRecord() {
        // The record is a single byte that holds hasSave as 1 or 0.
        saveData = new byte[1];
        putByte(saveData, 0, (byte) (hasSave ? 1 : 0));
    }

    public static void saveRecord() {
        try {
            SaveFile saveFile = SaveFile.open("CowboyIGP", true);
            // Slot 1 is written directly, so if the store holds no record yet, an empty one is
            // appended first to give slot 1 somewhere to go.
            if (saveFile.getCounter() < 1) {
                saveFile.append(null, 0, 0);
            }
            // This throws if saveData is null, and like any other failure here, the exception is
            // caught and ignored.
            saveFile.write(1, saveData, 0, saveData.length);
            saveFile.close();
        } catch (Exception e) {
        }
    }

    private static void resetSaveData() {
        // An existing buffer is replaced when it is shorter than 11 bytes or its first byte is not
        // 1. Either way, all 11 bytes are zeroed before the profile is written.
        if (pixelData == null) {
            pixelData = new byte[11];
        } else if (pixelData.length < 11 || pixelData[0] != 1) {
            pixelData = null;
            pixelData = new byte[11];
        }

        for (int i = 0; i < 11; i++) {
            pixelData[i] = 0;
        }

        saveProfile(0);
    }

    private static void loadSaveData() {
        pixelData = null;

        try {
            pixelData = MathUtil.loadBytes("Ghost5");
        } catch (Exception e) {
        }

        // A profile is accepted only if it is at least 11 bytes long and byte 0 equals 1. Anything
        // else, including a failed read, is treated as a first run and rebuilt with defaults.
        if (pixelData == null || pixelData.length < 11 || pixelData[0] != 1) {
            firstRun = true;
            resetSaveData();
            return;
        }

        // The profile layout is: byte 1 is skipSpecial, byte 2 is currentMode, byte 3 is
        // pendingReset, byte 4 is bonusUnlocked, and byte 5 is spriteTable. Bytes 6-7 are
        // currentLevel and bytes 8-9 are progress, both read as unsigned 16-bit values. Byte 10 is
        // skipBonus. The flag bytes mean true only when they equal 1.
        currentLevel = MathUtil.readU16(pixelData, 6);

        progress = MathUtil.readU16(pixelData, 8);

        bonusUnlocked = MathUtil.readByte(pixelData, 4) == 1;
        currentMode = MathUtil.readByte(pixelData, 2);
        pendingReset = MathUtil.readByte(pixelData, 3) == 1;
        spriteTable = MathUtil.readByte(pixelData, 5) == 1;
        skipSpecial = MathUtil.readByte(pixelData, 1) == 1;

        skipBonus = MathUtil.readByte(pixelData, 10) == 1;
    }
}
