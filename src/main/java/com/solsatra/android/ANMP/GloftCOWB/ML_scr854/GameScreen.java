package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import java.lang.reflect.Array;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Shared static state and helpers for screen, dialog, transition, banner and data-parsing work;
 * every member is static, so all callers see one copy of each field.
 */
public final class GameScreen extends MathUtil {
    public static int[] cooldowns = new int[20];
    static boolean loadingDone;
    static Actor focusObject;
    static Actor bannerSprite;
    public static TextBubble dialog;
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
    public static boolean hudVisible = true;
    public static boolean overlayVisible;
    public static int[] rowValues;
    public static int itemIndex;
    public static int cursorIndex;
    public static PathNode focusPoint;
    public static int languageId;
    public static boolean drawingEnabled;
    public static boolean firstRun;
    public static SpriteSheet[] mapLayers;
    public static Sprite primaryRenderer;
    public static Sprite midLayer;
    public static Sprite bottomLayer;
    public static SpriteSheet[] actorPool;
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
    public static Sprite overlaySprite;
    public static boolean overlayShown;
    public static boolean vibrationEnabled;
    public static int scrollOffset;
    public static int scrollTarget;
    public static boolean inputLocked;
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerDown;
    public static boolean pointerMoved;
    public static Sprite backgroundSprite;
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
    // a game to continue (Ghost5 byte 3): set while levels remain after a level's end, read by the main menu
    public static boolean pendingReset;
    public static int profileIndex;
    public static boolean bonusUnlocked;
    public static boolean autoSave;
    public static int[] unlockFlags;
    private static byte[] packBuffer;
    private static byte[] packIndex;
    public static SpriteSheet[] effectSprites;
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
    static SpriteSheet cursorSprite;
    static int cursorFrame;
    public static byte[][][] levelLayers;
    public static short[] textOffsets;
    static Sprite fontSprite;
    static Sprite smallFontSprite;
    public static int fontHeight;
    public static int lineSpacing;
    /**
     * Fade in starts at 0 and steps +4. Fade out starts at 40 and steps -4.
     */
    public static int fadeStep;
    private static int fadeTarget;
    static Sprite iconFont;
    static int iconFrame;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    static int textAnchor;
    public static Sprite titleSprite;
    public static boolean titleShown;
    static Actor targetActor;
    static Actor leaderActor;
    static Actor followerActor;
    static Actor bossActor;
    static Actor lastHitActor;
    static Actor hoverActor;
    public static Actor playerActor;
    static Actor selectedActor;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] initialSpawns = {{1, 30}, {2, 30}};
    static byte[][] dropTable = new byte[][]{{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50}, {20, 40}};
    static byte[][] poolIds = new byte[0][];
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
    public static int rectX;
    public static int rectY;
    public static int rectW;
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
    public static int leftSoftkey = -1;
    public static int rightSoftkey = -1;
    public static boolean flashActive = false;
    public static int[] pageStartIndex = new int[11];
    public static int[] rowLayout = cooldowns;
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
    public static final int[] shakeDelays = {30, 10, 4};
    public static final int slotCountA = toInt(3);
    public static final int slotCountB = toInt(8);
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
    private static final int[] breakables;
    public static final int[] levelMusicIds;
    static final int[] buttonMap;
    public static final String[] stageNames;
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
    public static Actor[] effectSprites2;
    public static boolean actorsSorted;
    public static int effectCount;
    public static int sortCount;
    private static int[] spriteNeeded;
    public static final int[] typeToSprite;
    public static final int[][] poolMapping;
    public static final int[] keyCodes;
    public static final int[] subtype19ToSprite;
    public static final int[] subtype33ToSprite;
    public static int entityCount;
    public static Actor[] actors;
    public static int effectCount2;
    public static Actor[] effects;
    public static int specialCount;
    public static Actor[] extraSprites;
    static boolean entitiesLocked;
    public static Sprite entitySprite;
    public static int entityFocus;
    public static boolean entityDirty;
    static final int[] idOffsets;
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
    private static final int[] sparkPalette;
    static Sprite[] hudSprites;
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
    public static int[] iconIndices;
    public static boolean starsShown;
    public static int starIndex;
    public static int[] offsets;
    public static int eventIndex;
    public static boolean eventActive;
    public static int eventTarget;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static int tutorialStep;
    public static boolean tutorialShown;
    public static int tutorialTarget;
    public static final int[] hintIds;
    static short[][][] animFrames;
    static short[][][] animModules;
    static short[][] animTimings;
    static int[][] animOffsets;
    static short[][] frameRects;
    static short[][] moduleRects;
    static Sprite[] animSprites;
    static Sprite[] loadedSprites;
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
        breakables = new int[]{528898, 528898, 1577216, 2626050, 1080, 6208, 1577216, 4195388, 6208, 8394816};
        levelMusicIds = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
        buttonMap = new int[]{0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
        // This has 20 entries, while the per-level tables (levelFlags, levelTypes, levelModes,
        // tutorialLengths) each have 10.
        stageNames = new String[]{"/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6",
                "/16", "/8", "/17", "/9", "/18", "/9", "/LAYER"};
        levelPath = null;
        levelStep = 1;
        // No menu slot hides its text until one is chosen.
        highlightSlot = -1;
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
        effectSprites2 = new Actor[100];
        actorsSorted = false;
        effectCount = 0;
        sortCount = 0;
        spriteNeeded = new int[44];
        typeToSprite = new int[]{0, 17, -1, -1, -1, 28, 1, 2, 34, 4, -1, 30, -1, -1, -1, 6, -1, -1, -1, -1, 34, -1, 21,
                -1, -1, 4, 18, 20, 25, -1, 16, 19, 4, -1, 1, -1, 23, 35, 34, 34};
        poolMapping = new int[][]{{16, 0, 0}, {16, 1, 1}, {16, 2, 2}, {19, 0, 3}, {19, 1, 4}, {37, 0, 5},
                {37, 1, 6}, {0, 0, 7}, {20, 0, 8}};
        keyCodes = actorTypes = subtype4ToSprite = new int[]{4, -1, -1, 3, -1, -1, -1, 11, -1, -1, -1, -1, 33, -1, 34, 38, 15, 39, 42, 40, -1, 26,
                7, 27, 22, 10, 12, 37, 36, 41, 30, 32, 20, 23, -1, 35, 24, 1, 14, 28, 29};
        subtype19ToSprite = new int[]{-1, -1, -1, -1, 24, -1, 34};
        subtype33ToSprite = new int[]{36, 37};
        entityCount = 0;
        // These are fixed capacities. entities holds 1500, staticEntities 300 and dynamicEntities
        // 600, and the matching count fields must stay within them.
        actors = new Actor[1500];
        effectCount2 = 0;
        effects = new Actor[300];
        specialCount = 0;
        extraSprites = new Actor[600];
        entitiesLocked = false;
        entitySprite = null;
        entityFocus = -1;
        entityDirty = false;
        idOffsets = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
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
        // The weather effects (drawSnow, drawSparkles, drawStreaks) draw from these arrays.
        sparkX = trailX;
        sparkY = trailY;
        sparkColors = trailLife;
        sparkPhase = trailType;
        trailActive = false;
        trailStep = 1;
        trailHead = 0;
        trailFull = false;
        sparkPalette = new int[]{-1027423550, -1229539658, -2021161081};
        hudSprites = new Sprite[2];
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
        iconIndices = new int[3];
        starsShown = false;
        starIndex = 0;
        offsets = new int[]{-30, 0, 30};
        eventIndex = -1;
        eventActive = false;
        eventTarget = -1;
        soundEnabled = true;
        musicEnabled = true;
        tutorialStep = -1;
        tutorialShown = false;
        tutorialTarget = -1;
        hintIds = new int[]{4, 4, 2, 5, 3, 6, 2, 3, 6, 7};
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
        SpriteSheet.initPool(emptyRows.length + dropTable.length + initialSpawns.length + poolIds.length);
        // The level is reset before the touch menu is created, so TouchMenu.create sees the level
        // in its cleared state.
        resetLevel();
        activeScript = TouchMenu.getInstance(this);
    }

    public static void loadCounter() {
        // A focusIndex of -1 means no row has focus, and focusIndexLabel is then left as it was.
        if (itemIndex != -1) {
            // The low 28 bits of a row layout entry (mask 0x0FFFFFFF) hold the row id, and the top
            // four bits are masked off. Rows 10, 11 and 57 are the on/off rows. Label 12 is shown
            // when the option is set and 13 when it is cleared. Every other row gets -1, meaning
            // no label.
            if ((rowLayout[itemIndex] & 268435455) == 10) {
                if (soundEnabled)
                    focusIndexLabel = 12;
                else
                    focusIndexLabel = 13;
            } else if ((rowLayout[itemIndex] & 268435455) == 11) {
                if (musicEnabled)
                    focusIndexLabel = 12;
                else
                    focusIndexLabel = 13;
            } else if ((rowLayout[itemIndex] & 268435455) == 57) {
                if (vibrationEnabled)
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
        if (itemIndex > -1 && (isPressed(4112) || isPressed(8256) || isPressed(49184))) {
            // This reads rowLayout only while a row is focused.
            if ((rowLayout[itemIndex] & 268435455) == 10) {
                // The row 10 and row 57 options are saved to the profile as soon as they flip. The
                // row 11 option is not saved here.
                soundEnabled = !soundEnabled;
                saveProfile(1);
                if (soundEnabled) {
                    focusIndexLabel = 12;
                    setMusicTrack(12);
                } else {
                    focusIndexLabel = 13;
                    playSound(0);
                }
            } else if ((rowLayout[itemIndex] & 268435455) == 11) {
                musicEnabled = !musicEnabled;
                if (musicEnabled) {
                    focusIndexLabel = 12;
                    // In state 8, turning this option back on starts event 8 in place of music
                    // track 12.
                    if (currentState == 8)
                        startEvent(8);
                    else
                        setMusicTrack(12);
                } else {
                    focusIndexLabel = 13;
                    playSound(0);
                }
            } else if ((rowLayout[itemIndex] & 268435455) == 57) {
                vibrationEnabled = !vibrationEnabled;
                saveProfile(1);
                if (vibrationEnabled) {
                    focusIndexLabel = 12;
                    vibrateIfEnabled(300);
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
        if (menuActive && screenState != 3) {
            if (menuState == 1) {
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
                screenState = 3;
                clearAlpha = true;
            }
            // In a two-row menu that is being dragged, key 65536 always commits row 1.
            if (menuState == 1 && dragging && isPressed(65536)) {
                startScroll(12);
                inputLocked = true;
                cursorRow = 1;
                clearAlpha = true;
                screenState = 3;
            }
        }
        // This runs on every call, including when the menu is inactive or already committed.
        endMenuUpdate(true);
    }

    public static boolean isPressed(int key) {
        return (flagsPressed & key) != 0;
    }

    public static void restoreView() {
        // The current selection is saved, the selection is reset for the menu type, and then the
        // saved values are put back. The reset calls run only for the side effects of
        // setSelectionRange and clearSelectionState.
        int prevSelected = leftSoftkey;
        int prevHovered = rightSoftkey;
        boolean prevHasSave = flashActive;
        // Both branches for menuType 1 make the same call, so dragging makes no difference here.
        if (menuState == 1) {
            if (dragging)
                setSoftKeys(-1, -1, true);
            else
                setSoftKeys(-1, -1, true);
        } else
            setSoftKeys(-1, 1, true);
        drawOverlay();
        setSoftKeys(prevHovered, prevSelected, prevHasSave);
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
        return (flagsPressed & key) != 0 && flagsPressed == flagsJustPressed && heldFrames < 8;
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
        flagsPressed &= ~mask;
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
        spawnEffect(randomInt(1, 5), 0, randomInt(170, 512), randomInt(96, 288), 100);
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
        writeByte(saveData, 0, (byte) (hasSave ? 1 : 0));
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

        // The profile layout is: byte 1 is soundEnabled, byte 2 is currentMode, byte 3 is
        // pendingReset, byte 4 is bonusUnlocked, and byte 5 is vibrationEnabled. Bytes 6-7 are
        // currentLevel and bytes 8-9 are progress, both read as unsigned 16-bit values. Byte 10 is
        // musicEnabled. The flag bytes mean true only when they equal 1.
        currentLevel = MathUtil.readShort(pixelData, 6);

        progress = MathUtil.readShort(pixelData, 8);

        bonusUnlocked = MathUtil.readByte(pixelData, 4) == 1;
        currentMode = MathUtil.readByte(pixelData, 2);
        pendingReset = MathUtil.readByte(pixelData, 3) == 1;
        vibrationEnabled = MathUtil.readByte(pixelData, 5) == 1;
        soundEnabled = MathUtil.readByte(pixelData, 1) == 1;

        musicEnabled = MathUtil.readByte(pixelData, 10) == 1;
    }
    public static int[] intTable;
    public static int scrollValue;
    public static int auxValue;
    public static int[] colorPalette;
    public static boolean menuFlag;
    public static SpriteSheet[] spriteSet;
    public static String statusText;
    static int anchorX2;
    public static boolean checkFlag;
    public static int modeValue;
    public static int cameraX2;
    public static int cameraY;
    public static boolean keyFlag;
    public static int[] mapSize;
    private static byte[] spawnData;
    public static int transitionFrames;
    private static int waveOffset;
    private static int waveTimer;
    public static int layoutType;
    public static Sprite keyboardImage;
    static Hero player;
    static Actor shadowSprite;
    static Actor playerShadow;
    static byte[] extraSpriteIds = new byte[0];
    static byte[] pairValues = {30, 21};
    static boolean useSmallMenus = true;
    public static int[] slotValues;
    public static boolean optionFlag = false;
    public static boolean activeFlag = false;
    public static long startTime = System.currentTimeMillis();
    public static int stepCounter = 0;
    public static final int[] frameIds = {65, 63, 44, 64, 50, 51};
    public static boolean blendFlag = false;
    public static int spawnCount = 0;
    public static boolean stateFlag = false;
    public static int stepSize = 1;
    public static final int[] timerSteps = {30, 10, 4};
    public static final int scaledUnit = MathUtil.toInt(3);
    public static short[] textLines;
    private static int delayValue;
    static int viewValue;
    public static int dialogState;
    public static int dialogIndex;
    public static boolean isFading;
    public static int drawCounter;
    public static int pendingScreen;
    private static boolean parsingActive;
    private static int shakeLimit;
    private static int parseCount;
    private static int shakeCount;
    private static int[] sparkX;
    private static int[] sparkY;
    private static int[] sparkColors;
    private static byte[] sparkPhase;
    private static boolean sparksSeeded;
    public static int mainProgress;
    public static boolean layoutPending;
    static short[][][] frameMapA;

    private static void resetSession() {
        // Resets progress to the first level and mode before saveProfile(3) stores it.
        currentLevel = 0;
        progress = 1;
        bonusUnlocked = false;
        pendingReset = false;
        currentMode = 1;
        saveProfile(3);
    }

    public static boolean hasFlag2(int flag) {
        // currentLevel must be a valid index into breakables.
        return (breakables[currentLevel] & flag) != 0;
    }

    static void initLevelData(int mode) {
        if (mapSize != null)
            mapSize = null;
        if (spawnData != null)
            spawnData = null;
        // Level data is only loaded for levels whose breakables entry has one of bits 256 to 2048
        // set; for other levels both buffers stay null.
        if (hasFlag2(256) || hasFlag2(512) || hasFlag2(1024) || hasFlag2(2048)) {
            mapSize = new int[19];
            Sprite.setScreenRect(854, 480, 40, 40);
            setCameraState(0);
            spawnData = MathUtil.loadData(0);
            parseEvents(MathUtil.loadData(1));
        }
    }

    public static byte toPoolIndex(byte id) {
        // Pool indices are laid out as dropTable rows, then extraDrops rows, then actorMinime
        // rows, so an actorMinime row r maps to r + dropTable.length + extraDrops.length; with the
        // tables as declared, id 39 is row 3 and maps to 3 + 0 + 2 = 5.
        byte slot = findRow(dropTable, id);
        if (slot != -1)
            return (byte)(slot + emptyRows.length + initialSpawns.length);
        return -1;
    }

    /**
     * Returns the first row whose first byte equals id, or -1; the byte counter limits this to
     * tables of at most 127 rows.
     */
    public static byte findRow(byte[][] arr, byte id) {
        for (byte i = 0; i < arr.length; ++i)
            if (arr[i][0] == id)
                return i;
        return -1;
    }

    public static int clamp(int v, int lo, int hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static int tileDistance(int x1, int y1, int x2, int y2) {
        return approxHypot((x2 - x1) >> 8, (y2 - y1) >> 8);
    }

    public static int distanceBetween(Actor a, Actor b) {
        return tileDistance(a.posX, a.posY, b.posX, b.posY);
    }

    static int readSpriteHeader(byte[] data, int offset, short[] out) {
        int off = offset;
        out[0] = (short)(MathUtil.readByte(data, off++) & 255);
        out[1] = MathUtil.readShort(data, off);
        off += 2;
        out[2] = MathUtil.readShort(data, off);
        off += 2;
        out[3] = MathUtil.readShort(data, off);
        off += 2;
        out[4] = (short)(MathUtil.readByte(data, off++) & 255);
        return off;
    }

    public static Actor spawnTypedActor(int type, int xPos, int yPos,
            int speed, int velX, int velY, int facing,
            int range, int minY, int maxY, int life, int orbitAngle) {
        // Positions and velocities arrive in 8-bit fixed point and are stored as whole units; for
        // example xPos 2560 becomes 10, and facing is stored offset by one.
        short[] data = { (short)type, -1, (short)(xPos >> 8), (short)(yPos >> 8),
                (short)(velX >> 8), (short)(velY >> 8), (short)speed,
                (short)(facing + 1), (short)maxY, (short)(life >> 8),
                (short)(orbitAngle >> 8) };
        // Type 15 stores a further quartered velocity, so velX 4096 is stored as 4 instead of 16.
        if (type == 15) {
            data[4] = (short)(velX >> 8 >> 2);
            data[5] = (short)(velY >> 8 >> 2);
        }
        Actor a = Actor.createFromTable(2, data);
        if (a != null) {
            a.params[8] = range;
            a.params[9] = minY;
            a.params[10] = range;
            a.params[11] = minY;
            // Records how far the spawn sits below minY.
            a.params[12] = a.posY - minY;
            a.params[18] = 13;
            a.saveHome();
            a.effectSprite = new Sprite(actorPool[10], a.pixelX, a.pixelY);
            switch (type) {
            case 1:
                // The angle index is rounded to the nearest 45-step slot; for example index 100
                // gives (100 + 23) / 45 = 2.
                int frame = MathUtil.normalizeAngle(maxY);
                frame = (frame + 23) / 45;
                a.effectSprite.setAnimation(Tables.waveValues[frame], -1);
                break;
            case 2:
                a.effectSprite.setAnimation(4, 1);
                break;
            case 0:
            case 3:
                a.effectSprite = null;
                break;
            case 22:
            case 23:
                a.effectSprite.setAnimation(8, -1);
                if (type == 23) {
                    a.sprite2 =
                            new Sprite(actorPool[28], a.pixelX, a.pixelY);
                    a.sprite2.setAnimation(0, -1);
                }
                break;
            case 24:
                a.effectSprite.setAnimation(12, -1);
                break;
            case 21:
                a.effectSprite.setAnimation(7, -1);
                break;
            case 34:
                a.effectSprite.setAnimation(5, -1);
                break;
            case 30:
                a.effectSprite.setAnimation(19, -1);
                break;
            }
        }
        return a;
    }

    public static Actor spawnWithOffset(int type, int tileIdx, int xOff,
            int yOff, int speed, int baseDmg, int facing,
            boolean extra, int tileW) {
        startScrollForMode(type);
        // Tile size is 8 or 16 for type 30 and 16 or 28 for the other types, depending on
        // isFinished.
        int tileSize = (type == 30) ? (!isFinished() ? 8 : 16) :
                (isFinished() ? 16 : 28);
        int tileX = MathUtil.cos(tileIdx) * tileSize;
        int tileY = tileSize * MathUtil.sin(tileIdx);
        setDebugEnabled(false);
        tileX += tileW;
        // The default speed is drawn from 10240 to 12800, which is 40 to 50 in 8-bit fixed point;
        // the branches below may lower it.
        int dmgScaled = MathUtil.randomInt(10240, 12800);
        int targetX = -1;
        int targetY = -1;
        int r = MathUtil.randomInt(0, 100);
        if (type == 0 || type == 1 || type == 2 || type == 3 || type == 8 || type == 34) {
            // Against a secondary target with moveLimit 5120, seventy percent of these spawns draw
            // a slower value of 5120 to 10240.
            if (player.carrier != null &&
                    player.carrier.moveLimit == 5120) {
                if (r < 70)
                    dmgScaled = MathUtil.randomInt(5120, 10240);
                else
                    dmgScaled = MathUtil.randomInt(10240, 12800);
            }
            if (isMenuKey(type)) {
                targetX = shadowSprite.posX;
                targetY = shadowSprite.posY;
            }
        } else if (type == 22 || type == 23) {
            targetX = MathUtil.toInt(tileX < 0 ? -40 : 40) + player.getMidX(1);
            targetY = player.getMidY(1);
        } else if ((type == 7 || type == 11 || type == 15 || type == 14 ||
                type == 19 || type == 21) &&
                player.moveLimit == 5120) {
            // For these types against a player with moveLimit 5120, ninety percent draw 7680 to
            // 10240.
            if (r < 90)
                dmgScaled = MathUtil.randomInt(7680, 10240);
            else
                dmgScaled = MathUtil.randomInt(10240, 12800);
        }
        if (extra)
            queueDelayedAction(2, 2, 5);
        return spawnTypedActor(type, xOff, yOff, dmgScaled, tileX, tileY,
                speed, baseDmg, facing, tileIdx, targetX, targetY);
    }

    public static Actor spawnSimple(int x, int y, int param, boolean wide) {
        startScroll(28);
        short[] data = {108, -1, (short)MathUtil.toPixels(x),
                (short)MathUtil.toPixels(y), 20, 12, 0, 0, 80,
                80, (short)param, 20 };
        // The wide variant sets the low bit of data[5] and negates the value in data[11], turning
        // 20 into -20.
        if (wide) {
            data[5] |= 1;
            data[11] = (short)(-data[11]);
        }
        Actor a = Actor.createFromTable(108, data);
        // The creation position is kept in params 0 and 1 as whole units.
        a.params[0] = (short)(a.posX >> 8);
        a.params[1] = (short)(a.posY >> 8);
        return a;
    }

    public static SpriteSheet createPalettedSprite(int id, int mask, int mode, int idx,
            boolean flag, boolean use, boolean flip) {
        // When isKeyAllowed accepts the id, both part flags are forced off, which also skips
        // finalizeParts below.
        if (isKeyAllowed((byte)id)) {
            use = false;
            flag = false;
        }
        SpriteSheet s = new SpriteSheet();
        byte[] data = MathUtil.loadData(id);
        s.loadFrames(data, 0);
        if (flip)
            s.setFlipped(true);
        // The loop stops once no mask bits remain above i or the frames run out, so mask bits at
        // or beyond frameCount are ignored.
        for (int i = 0; mask >> i != 0 && i < s.frameCount; ++i)
            if (((mask >> i) & 1) != 0) {
                if (mode != 0)
                    if (mode == 1)
                        s.setAlpha(i, idx);
                    else if (mode == 2)
                        s.clearFrame(i);
                    else if (mode == 3)
                        s.setFrameOffset(i, idx);
                    else if (mode == 4)
                        recolorSpriteFrame(s, i, 0, idx);
                if (flag)
                    s.cacheFrames(i, 0, -1, -1);
            }
        if (flag && use)
            s.finalizeParts();
        if (s != null) {
            byte kind = toPoolTile((byte)id);
            if (kind != -1) {
                byte pool;
                // The same layout of pool indices is used here in reverse, and the second byte of
                // the matched row is the pool size handed to registerPoolEntry.
                if (kind < emptyRows.length)
                    pool = emptyRows[kind][1];
                else if (kind < emptyRows.length + initialSpawns.length)
                    pool = initialSpawns[kind - emptyRows.length][1];
                else if (kind < emptyRows.length + initialSpawns.length + dropTable.length)
                    pool = dropTable[kind - emptyRows.length - initialSpawns.length][1];
                else
                    pool = poolIds[kind - emptyRows.length - initialSpawns.length - dropTable.length][1];
                SpriteSheet.registerPoolEntry(kind, pool);
                s.setSpriteType(kind);
                MathUtil.log(".................... set bool sprite: " + kind +
                        ". poolSize: " + pool);
            }
        }
        return s;
    }

    public static SpriteSheet createSprite(int id, int mask, boolean flag,
            boolean use) {
        return createPalettedSprite(id, mask, 0, 0, flag, use, false);
    }

    public static void spawnEffect(int slot, int flag, int x, int y, int vaporKind) {
        // Effects with flag 0 are capped at five per session through spawnCount, which is never
        // lowered here; nothing spawns when useSmallMenus is off.
        if (!useSmallMenus || flag == 0 && spawnCount >= 5)
            return;
        Actor a = Actor.createFromTable(16, new short[] { 16, -1, (short)mapSize[2],
                (short)mapSize[3], (short)slot, (short)x, (short)y });
        if (a != null) {
            a.state = flag;
            a.layer = vaporKind;
            if (flag == 0)
                spawnCount++;
        }
    }

    public static void startTransitionFx(int delay, int cx, int cy, int x,
            int y, int w, int h) {
        if (delay < 0)
            return;
        // A delay of zero falls back to a transition of 20 frames; negative delays start nothing.
        if (delay == 0)
            transitionFrames = 20;
        else
            transitionFrames = delay;
        MathUtil.beginEffect(0);
        MathUtil.setViewport(x, y, w, h);
        MathUtil.startFade(cx, cy, 1);
        drawCounter = 0;
        isFading = true;
    }

    static void drawMenuItem(int stringId, int sub, int createFlag, int posX,
            int posY, boolean perFrameImpact) {
        drawTextWithStats(getLocalizedString(stringId), sub, frameMapA[sub][createFlag], posX, posY, -1, perFrameImpact);
    }

    public static void triggerEvent(int x, int y, int mode, boolean wait,
            boolean effect, boolean pause, int dialog) {
        dialogState = dialog;
        handleEvent(x, y, mode, wait, effect, pause, true);
    }

    public static void handleEvent(int x, int y, int mode, boolean wait,
            boolean effect, boolean pause, boolean camFx) {
        startScroll(28);
        // A paused event spawns kind 2 and, when camFx is set, also kind 3; unpaused events spawn
        // kind 3 only when dialogState is zero or above.
        if (pause) {
            spawnActorAt(x, y, 2, 0);
        }
        Actor a;
        if (pause) {
            if (camFx) {
                a = spawnActorAt(x, y, 3, 0);
            }
        } else if (dialogState >= 0) {
            if (dialogState == 38) {
                a = spawnActorAt(x, y, 3, dialogState);
                a.layer = 10;
            } else if (dialogState == 41) {
                a = spawnActorAt(x, y, 3, dialogState);
                a.layer = player.layer;
            } else if (dialogState == 56) {
                a = spawnActorAt(x, y, 3, dialogState);
                bgAlpha = 0;
                a.flags |= 0x10000;
                queueDelayedAction(10, 10, 65535);
            } else {
                a = spawnActorAt(x, y, 3, dialogState);
            }
            if (a != null) {
                // A pending dialogIndex is consumed by the first actor that takes it and then
                // reset to 0.
                if (dialogIndex > 0) {
                    a.params[3] = dialogIndex;
                    dialogIndex = 0;
                }
            }
        }
        setupViewport(mode);
        // When the map flag is clear and the caller waits with a negative mode, any pending screen
        // is dropped and the clip is reset to the full screen.
        if (!isMapFlagA() && wait && mode < 0) {
            pendingScreen = -1;
            setClipFull();
        }
        if (effect) {
            queueDelayedAction(2, 4, 16);
            vibrateIfEnabled(300);
        }
    }

    public static void setSoftKeys(int left, int right, boolean blendClear) {
        // The arguments are stored crosswise: left goes to rightLabelId and right goes to
        // leftLabelId.
        leftSoftkey = right;
        rightSoftkey = left;
        flashActive = blendClear;
    }

    static void drawLabel(int stringId, int row, short[] posXY, int sub, int createFlag) {
        drawTextWithStats(getLocalizedString(stringId), row, posXY, sub, createFlag, -1, false);
    }

    // Marks matching entries as removed; with shift, the entries after them move down.
    public static void removeCooldown(int poolIndex, boolean shift) {
        // need stays true once a match is seen with shift, so every later entry copies its
        // successor; this reads cooldowns[maxPageIndex], which must stay below the array length of
        // 20.
        boolean need = false;
        for (int i = 0; i < maxPageIndex; i++) {
            if (cooldowns[i] == poolIndex) {
                // Setting the sign bit keeps the original value in the low bits while making the
                // entry negative, so it no longer equals any nonnegative pool index.
                cooldowns[i] = cooldowns[i] | Integer.MIN_VALUE;
                if (shift)
                    need = true;
            }
            if (need)
                cooldowns[i] = cooldowns[i + 1];
        }
        if (need) {
            // The count drops by one per call even when several entries matched, because the copy
            // only moves everything down by one place.
            maxPageIndex--;
            // When the selection lands past the shortened list it wraps to the first item;
            // otherwise the scroll offset is moved so the selected row stays in the last visible
            // row of a page of pageRows.
            if (itemIndex > maxPageIndex)
                itemIndex = 0;
            if (itemIndex > pageRows - 1)
                cursorIndex = itemIndex - (pageRows - 1);
        }
    }

    public static void setPageItems(int page, int[] items, int selIdx) {
        colorPalette = items;
        maxPageIndex = colorPalette.length;
        for (int i = 0; i < maxPageIndex; i++)
            cooldowns[i] = colorPalette[i];
        setPageRange(page, selIdx);
    }

    static void drawSpriteEntry(int stringId, short[] cmd, int createFlag,
            int x) {
        switch (cmd[0]) {
        case 201:
            drawSpriteSpec(stringId, cmd, createFlag, x);
            break;
        case 202:
            drawSprite(stringId, cmd, createFlag, x);
            break;
        case 205:
            drawAnimatedRecord(stringId, cmd, createFlag, x);
            break;
        case 206:
            drawMapLayer();
            break;
        case 208:
            drawMapLayer();
            break;
        }
    }

    public static void drawHud(Graphics g) {
        int lastFrame = player.getLevelIndex() + 18 - 1;
        int frame = player.getFrameForLevel(lastFrame);
        if (player.hintId == 31)
            player.hintId = -1;
        if (isBossState())
            frame = 32;
        if (layoutPending && layoutType == 2)
            frame = 30;
        // The HUD panels are drawn only in sub-states 3, 4 and 6; the touch keypad and the power
        // button are checked regardless.
        int script = activeScript.getSubState();
        if (script == 4 || script == 6 || script == 3) {
            if (!player.isHidden() && (frame >= 18 || player.moveMode != 0))
                actorPool[43].drawFrame(g, 13, 854, 480, 0);
            if (frame >= 18) {
                if (!player.isDeadState()) {
                    if (!player.isHidden()) {
                        activeScript.drawButton(g, 5);
                        if (isSpecialState(frame)) {
                            keyboardImage.setAnimation(0, -1);
                            keyboardImage.draw();
                        }
                        actorPool[43].drawFrame(g, frame, 854, 480, 0);
                    }
                    if (frame < 24 && !isMapFlagA() && !isMapFlagB() && !player.isHidden())
                        actorPool[43].drawFrame(g,
                                player.getAmmo() + 0, 854, 480, 0);
                } else
                    actorPool[43].drawFrame(g, 24, 854, 480, 0);
            }
            if (player.moveMode != 0 && !player.isLocked() && (player.partner == null ||
                    player.partner.kind == 38 || player.interactTarget != null))
                activeScript.drawButton(g, 0);
        }
        if (TouchMenu.active) {
            actorPool[43].drawFrame(g, 36 - 1, 0 + 120,
                    480 - 120, 0);
            int keyIdx = activeScript.getActiveKey();
            // A key index of 49 maps to frame 37 next to the base panel frame 35; with no active
            // key, frame 36 is drawn.
            if (keyIdx != -1)
                actorPool[43].drawFrame(g, keyIdx + 37 - 49, 0 + 120,
                        480 - 120, 0);
            else
                actorPool[43].drawFrame(g, 36, 0 + 120, 480 - 120, 0);
        }
        if (player.hasPower())
            if (!isBossState() && !player.isBusy() && !player.isHidden())
                activeScript.drawButton(g, 11);
    }

    private static void drawSnow(Graphics g, int color) {
        parseCount++;
        // The effect switches between building up and fading out after a random hold taken from
        // shakeDelays.
        if (parseCount >= shakeLimit) {
            parseCount = 0;
            shakeLimit = shakeDelays[MathUtil.randomInt(0, 3)];
            parsingActive = !parsingActive;
        }
        if (!sparksSeeded) {
            int i;
            for (i = 0; i < 120; i++) {
                // Flakes are seeded once across one screen of 854 by 480 starting at the camera,
                // and each gets a sideways drift of -5 to -1.
                sparkX[i] = MathUtil.nextRandom() % 100 * 854 / 100 + cameraX2;
                sparkY[i] = MathUtil.nextRandom() % 100 * 480 / 100 + cameraY;
                sparkColors[i] = MathUtil.nextRandom() % 5 - 5;
                sparkPhase[i] = (byte)(MathUtil.nextRandom() % 2);
            }
            sparksSeeded = true;
        }
        // shakeCount moves by one per frame and stays within 0 to 120, so flakes appear and
        // disappear one at a time.
        if (parsingActive) {
            shakeCount++;
            if (shakeCount >= 120)
                shakeCount = 120;
        } else {
            shakeCount--;
            if (shakeCount <= 0)
                shakeCount = 0;
        }
        g.setColor(color);
        // The gust offset steps back to zero by one every 3 frames, then holds for 80 to 109
        // frames before a new offset of -3 to 3 is chosen.
        if (waveTimer > 1) {
            waveTimer--;
        } else if (waveOffset != 0) {
            waveOffset += waveOffset > 0 ? -1 : 1;
            waveTimer = 3;
            if (waveOffset == 0)
                waveTimer = MathUtil.nextRandom() % 30 + 80;
        } else {
            waveTimer = MathUtil.nextRandom() % 30 + 80;
            waveOffset = MathUtil.randomInt(-3, 3);
        }
        for (int i = 0; i < shakeCount; i++) {
            sparkX[i] += sparkColors[i] + waveOffset;
            sparkY[i]++;
            // Phase 0 flakes fall at two pixels per frame and the others at one.
            if (sparkPhase[i] == 0)
                sparkY[i]++;
            // Wrapping keeps each flake inside the screen window that follows the camera; adding
            // 854 or 480 first keeps a small negative step from producing a negative remainder.
            sparkX[i] = ((sparkX[i] + 854) - cameraX2) % 854 + cameraX2;
            sparkY[i] = ((sparkY[i] + 480) - cameraY) % 480 + cameraY;
            if (sparkPhase[i] != 0)
                MathUtil.drawLine(g, sparkX[i] - cameraX2, sparkY[i] - cameraY,
                        sparkX[i] - cameraX2, sparkY[i] - cameraY);
            else
                MathUtil.fillRect(g, sparkX[i] - cameraX2, sparkY[i] - cameraY + 1,
                        1, 1);
        }
    }

    private static void drawStreaks(Graphics g, int color, int speed) {
        parseCount++;
        parsingActive = true;
        if (!sparksSeeded) {
            int i;
            for (i = 0; i < 50; i++) {
                sparkX[i] = MathUtil.nextRandom() % 854;
                sparkY[i] = MathUtil.nextRandom() % 480;
                sparkColors[i] = MathUtil.randomInt(5, 15);
                sparkPhase[i] = 0;
            }
            sparksSeeded = true;
        }
        g.setColor(color);
        // Streaks are in screen space and wrap vertically in 480 pixels; each one's arm length d
        // grows to its random limit divided by 5 and then restarts.
        for (int i = 0; i < 50; i++) {
            sparkY[i] -= speed;
            if (sparkY[i] < 0)
                sparkY[i] += 480;
            else if (sparkY[i] > 480)
                sparkY[i] -= 480;
            if (++sparkPhase[i] > sparkColors[i])
                sparkPhase[i] = 0;
            int d = sparkPhase[i] / 5;
            MathUtil.drawLine(g, sparkX[i] - d, sparkY[i], sparkX[i] + d, sparkY[i]);
            MathUtil.drawLine(g, sparkX[i], sparkY[i] - d, sparkX[i],
                    sparkY[i] + d);
        }
    }

    public static void drawBar(Graphics g, int x, int y, int maxVal, int val) {
        int c;
        g.setColor(0xff);
        // maxVal must be nonzero; the filled width is scaled to 70 pixels, so val 30 of 60 gives
        // 35.
        c = val * 70 / maxVal;
        MathUtil.fillRect(g, x - 35, y, c, 10);
        g.setColor(0xffffff);
        MathUtil.drawRect(g, x - 35, y + 1, 70, 10);
    }

    public static void drawStripedLine(Graphics g, int x1, int y1, int x2, int y2, int[] cols) {
        // Each colour is drawn one pixel further along the minor axis, so the stripe width equals
        // cols.length.
        boolean horizontal = Math.abs(x2 - x1) > Math.abs(y2 - y1);
        for (int i = 0; i < cols.length; i++) {
            g.setColor(cols[i]);
            for (int j = 0; j < 1; j++)
                if (horizontal)
                    MathUtil.drawLine(g, x1, y1 + j + i * 1, x2, y2 + j + i * 1);
                else
                    MathUtil.drawLine(g, x1 + j + i * 1, y1, x2 + j + i * 1, y2);
        }
    }
    public static int baseScore;
    public static int menuSelection;
    public static int menuScroll;
    public static int menuItemCount;
    public static int loadingStep;
    public static int gameMode;
    public static int statusTimer;
    public static boolean levelLoaded;
    public static int progressValue;
    public static int progressStep;
    public static boolean progressVisible;
    public static int hintIndex;
    static int pendingKeys;
    public static int cameraFocusX;
    public static int cameraFocusY;
    public static int loadProgress;
    public static int marginLeft;
    private static byte[] gridData;
    public static byte[] saveBuffer;
    static int[] messageInfo;
    public static int levelCount;
    static int[][] cellValues;
    static SpriteSheet currentMap;
    static int brightness;
    public static ScriptTask activeCutscene;
    static Actor bufferSprite;
    static byte[] emptyBytes = new byte[0];
    static int[] clipRect = new int[4];
    static int[] rectBuffer = new int[4];
    public static boolean autoZoom = true;
    // the report's and the HUD's counts (felled, health, items, time, tries): the array clearCounters zeroes at a
    // level's start and resetGame(false) raises at slot 4
    public static int[] counters2 = recentScores;
    public static boolean pauseRequested = false;
    public static boolean resumeRequested = false;
    public static boolean canPause = true;
    public static int gameSpeed = 1;
    static String messageText;
    private static int cameraState;
    public static int[] blockMask = new int[4];
    public static int[] cameraBoundsMax = new int[4];
    public static int[] alignments = new int[4];
    private static int queuedDelay;
    private static int paddingLeft;
    private static int paddingTop;
    static int cameraDeltaX;
    static int cameraDeltaY;
    static int[] tileFlagsCache;
    public static int pendingEvent;
    public static int eventDelay;

    static void initTileLayers(int i) {
        if (effectSprites != null) {
            effectSprites = null;
        }
        if (hasFlag2(256)) {
            effectSprites = new SpriteSheet[5];
            effectSprites[0] = new SpriteSheet();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[1] = new SpriteSheet();
            effectSprites[1] = createSprite(1, 1, true, true);
        } else if (hasFlag2(512)) {
            effectSprites = new SpriteSheet[5];
            effectSprites[0] = new SpriteSheet();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[2] = new SpriteSheet();
            effectSprites[2] = createPalettedSprite(2, 1, 1, 127, true, true, false);
            effectSprites[1] = new SpriteSheet();
            effectSprites[1] = createSprite(1, 1, true, true);
        } else if (hasFlag2(1024)) {
            effectSprites = new SpriteSheet[5];
            effectSprites[0] = new SpriteSheet();
            effectSprites[3] = new SpriteSheet();
            effectSprites[1] = new SpriteSheet();
            effectSprites[4] = new SpriteSheet();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[3] = createSprite(1, 1, true, true);
            effectSprites[1] = createPalettedSprite(2, 1, 4, 191, true, true, false);
            effectSprites[4] = createSprite(3, 1, true, true);
        } else if (hasFlag2(2048)) {
            effectSprites = new SpriteSheet[5];
            effectSprites[0] = new SpriteSheet();
            effectSprites[1] = new SpriteSheet();
            effectSprites[4] = new SpriteSheet();
            effectSprites[0] = createSprite(0, 1, true, true);
            effectSprites[4] = createSprite(2, 1, true, true);
            effectSprites[1] = createSprite(1, 1, true, true);
        }
    }

    public static void drawBackground() {
        MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
    }

	public static void startMessage(int messageId) {
		if (messageId < 0) {
			clearMessage();
		} else {
			// Reallocates only when the array is missing or too short, so a longer existing array
			// is reused.
			if (messageInfo == null || (messageInfo != null && messageInfo.length < 6)) {
				messageInfo = null;
				messageInfo = new int[6];
			}
			messageInfo[0] = messageId;
			messageInfo[1] = getLocalizedString(messageId).length();
			messageInfo[2] = 0;
			messageInfo[4] = 100;
			messageText = getLocalizedString(messageId);
		}
	}

	public static void drawMenuBackground() {
        MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
    }

    // Offset added to the camera focus after clamping (see layoutAnchors); the player's
    // hook ride leads the view by its speed.
    static void setCameraPos(int x) {
        marginLeft = x;
    }

    public static void setCameraState(int state) {
        // States 9 and above are ignored. Leaving state 3 zeroes the camera deltas.
        if (state < 9) {
            if (cameraState == 3) {
				cameraDeltaX = 0;
				cameraDeltaY = 0;
            }
            cameraState = state;
        }
    }

    private static void drawTiles() {
        // Tiles are 40 pixels on a 854x480 view; the end index is inclusive, so one extra column
        // and row are covered for partial tiles at the edges.
        int drawStartX = cameraX2 / 40;
        int drawStartY = cameraY / 40;
        int drawEndX = (cameraX2 + 854) / 40;
        int drawEndY = (cameraY + 480) / 40;
        int drawX = (drawStartX * 40) - cameraX2;
        for (int i = drawStartX; i <= drawEndX; i++) {
            int drawY = (drawStartY * 40) - cameraY;
            for (int j = drawStartY; j <= drawEndY; j++) {
                // The tile index is row-major, with mapSize[0] taken as the row width in tiles.
                drawCountBadge((mapSize[0] * j) + i, drawX, drawY);
                drawY += 40;
            }
            drawX += 40;
        }
    }

	public static void setCameraVelX(int speed) {
		mapSize[16] = speed;
	}

	public static void setCameraVelY(int speed) {
		mapSize[18] = speed;
	}

	/**
	 * A new duration is accepted only while a shake is already running.
	 */
	public static void setShakeDuration(int cnt) {
		if (queuedDelay > 0) {
			queuedDelay = cnt;
		}
	}

    public static boolean isBlinkPhaseOn() {
        // With a period of 16 frames, phases 0 to 8 are "on", so the on phase lasts 9 frames and
        // the off phase 7.
        return MathUtil.frameCounter % 16 <= 16 / 2;
    }

    public static void resetColors() {
        bgColor = 16777215;
        bgAlpha = 0;
    }

    public static boolean isMenuKey(int key) {
        return key == 0 || key == 1 || key == 2 || key == 3 || key == 34;
    }

    public static void updateKeyState() {
        if (MathUtil.keyResetPending) {
            clearKeyState();
        }
        if (flagsPressed != 0) {
            flagsJustPressed = flagsPressed;
            heldFrames = 0;
        }
        heldFrames++;
        // holdFrames restarts at -1 when the held set changes, so the increment below makes it 0
        // on the first frame of a new combination.
        if (flagsHeld != keyState) {
            holdFrames = -1;
        }
        if (flagsHeld != 0) {
            holdFrames++;
        }
        flagsHeld = keyState;
        // Keys consumed this frame are masked out of the new press and hold state, so a consumed
        // key does not report as pressed on the next frame.
        flagsPressed = pressedNow & (consumedKeys ^ -1);
        releasedKeys = consumedKeys;
        keyState &= consumedKeys ^ -1;
        pressedNow = 0;
        consumedKeys = 0;
    }

    public static boolean isActionSlot(int i) {
		switch (i) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 27:
			case 31:
			case 43: {
				return true;
			}
			default:
				return false;
        }
    }

    public static void clearKeyState() {
        keyState = 0;
        flagsHeld = 0;
        flagsPressed = 0;
        releasedKeys = 0;
        pressedNow = 0;
        consumedKeys = 0;
        pendingKeys = 0;
    }

    public static boolean isIgnoredKey(int key) {
        return false;
    }

    public static int indexOfEntityType(int type) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (type == keyCodes[i]) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isMapFlagA() {
        return hasFlag2(2097152);
    }

    static Actor findSpecialById(int id) {
        if (id < 0) {
            return null;
        }
        for (int i = 0; i < specialCount; i++) {
            if (extraSprites[i].groupId == id) {
                return extraSprites[i];
            }
        }
        return null;
    }

	public static boolean isMapFlagB() {
		return hasFlag2(4194304);
	}

	// binary search over actors sorted by group id
	static Actor findEntityById(int id) {
		if (id < 0) {
			return null;
		}
		int lo = 0;
		// The upper bound is capped at id, which assumes group ids are at least as large as their
		// sorted position. Actors with group id -1 are treated as greater than any id, so they
		// must sit at the end, as sortEntities arranges.
		int hi = MathUtil.min(entityCount - 1, id);
		while (lo <= hi) {
			int mid = (lo + hi) / 2;
			if ((actors[mid].groupId == -1) || (actors[mid].groupId > id)) {
				hi = mid - 1;
			} else if (actors[mid].groupId < id) {
				lo = mid + 1;
			} else {
				return actors[mid];
			}
		}
		return null;
	}

	public static boolean isMapFlagC() {
        return hasFlag2(8388608);
    }

    /**
     * Sorts actors from index n onward. The first pass moves negative group ids behind
     * non-negative ones by swapping from the tail; the second pass is a quadratic exchange sort
     * ordering the non-negative ids ascending.
     */
    public static void sortEntities(int n) {
        int offset = 0;
        for (int i = n; i < entityCount - offset; i++) {
            if (actors[i].groupId < 0) {
                for (int j = (entityCount - 1) - offset; j > i; j--) {
                    if (actors[j].groupId >= 0) {
                        Actor temp = actors[i];
                        actors[i] = actors[j];
                        actors[j] = temp;
                        offset++;
                        break;
                    }
                }
            }
        }
        for (int i2 = n; i2 < entityCount; i2++) {
            for (int k = i2; k < entityCount; k++) {
                if ((actors[i2].groupId > actors[k].groupId) && actors[i2].groupId >= 0 && actors[k].groupId >= 0) {
                    Actor aux = actors[i2];
                    actors[i2] = actors[k];
                    actors[k] = aux;
                }
            }
        }
    }

    public static boolean isMapFlagD() {
        return hasFlag2(2048);
    }

    public static int getLevelCount() {
        return buttonMap.length;
    }

    /**
     * Message ids start at 100; an id below 100 or beyond the table's range throws.
     */
    static int getIdOffset(int messageId) {
        return idOffsets[messageId - 100];
    }

    static void unloadWorld() {
        resetActors();
        Sprite.stopAllSounds();
        resetState(true);
        // The count is reset inside the loop, which only clears 1000 entity slots.
        for (int i = 0; i < 1000; i++) {
            Actor.entities[i] = null;
            Actor.entityCount = 0;
        }
        if (actorPool != null) {
            for (int i2 = 0; i2 < 44; i2++) {
                if (actorPool[i2] != null) {
                    actorPool[i2].release();
                    actorPool[i2] = null;
                }
            }
        }
        actorPool = null;
        freeTileLayers();
        MathUtil.freeMemory();
    }

    public static void setupViewport(int width) {
        drawTileAt(width, 100, 0, 0, 854, 480);
    }

    static void freeTileLayers() {
        if (hasFlag2(256) || hasFlag2(512) || hasFlag2(2048)) {
            Sprite.freeLayer(0);
            Sprite.freeLayer(1);
        } else if (hasFlag2(1024)) {
            Sprite.freeLayer(0);
            Sprite.freeLayer(3);
            Sprite.freeLayer(1);
            Sprite.freeLayer(4);
        }
        gridData = null;
        mapSize = null;
        if (effectSprites != null) {
            for (int i = 0; i < effectSprites.length; i++) {
                if (effectSprites[i] != null) {
                    effectSprites[i] = null;
                }
                byte idx = findRow(poolIds, (byte) i);
                if (idx != -1) {
                    // Tile pools are numbered after the emptyRows, initialSpawns and dropTable
                    // entries, so the pool id is offset by their combined lengths.
                    MathUtil.log(new StringBuffer().append("++++ free tile _poolID :").append((emptyRows.length + idx) + initialSpawns.length + dropTable.length).toString());
                    SpriteSheet.freePool((emptyRows.length + idx) + initialSpawns.length + dropTable.length);
                }
            }
        }
        effectSprites = null;
        tileFlagsCache = null;
        MathUtil.freeMemory();
    }

   static void applyPaletteBrightness(int alpha) {
	   brightness = alpha;
	   for (int i = 0; i < cellValues.length; i++) {
		   int[] tmpData = cellValues[i];
		   int[] frame = currentMap.frameData[i];
		   for (int j = 0; j < tmpData.length; j++) {
			   // Each RGB channel is scaled by alpha percent while the top byte is kept; e.g. a
			   // channel value of 200 at alpha 50 becomes 100. Source colours stay in cellValues,
			   // so repeated calls do not compound.
			   frame[j] = ((0 + (((tmpData[j] >> 24) & 255) << 24) + (((((tmpData[j] >> 16) & 255) * alpha) / 100) << 16) + (((((tmpData[j] >> 8) & 255) * alpha) / 100) << 8)) + (((((tmpData[j] >> 0) & 255) * alpha) / 100) << 0));
		   }
	   }
   }

	public static void renderHud() {
		if (hasFlag2(4096)) {
            Sprite.drawLayer((Graphics) null, 0);
        } else if (!hasFlag2(1024)) {
            Sprite.drawLayer(MathUtil.graphics, 0);
        }
		Actor.flushBuffer();
		Actor.drawActorsInRange(-100, -60, 0);
		if (hasFlag2(4096)) {
            if (hasFlag2(2)) {
                Sprite.drawLayer((Graphics) null, 1);
            } else {
                Sprite.drawLayer(MathUtil.graphics, 1);
            }
		}
		Actor.drawActorsInRange(-60, 150, 0);
		Actor.resetBufferCount();
	}

	public static void renderMenu(int deltaTime) {
		int TX = cameraTracks[0][0] >> 8;
		int TY = cameraTracks[0][1] >> 8;
		MathUtil.setClip(0, 0, 854, 480);
		if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu()) {
			updateTileScript(22, 0, TX, TY);
			drawMenuItem(50, 22, 1, TX, TY, true);
		} else {
			updateTileScript(9, 0, TX, TY);
			drawMenuItem(50, 9, 1, TX, TY, true);
		}
		int[] rect = readRect(rectBuffer, 16, 0);
		MathUtil.fillRect(MathUtil.graphics, 0, rect[3], 854, 480 - rect[3]);
		drawRing(15, deltaTime);
	}

	public static void allocSaveBuffer() {
		if (saveBuffer != null) {
			saveBuffer = null;
		}
		saveBuffer = new byte[27032];
		for (int i = 0; i < saveBuffer.length; i++) {
			saveBuffer[i] = -1;
		}
	}

    public static void showStatus(int delta) {
        drawRing(15, delta);
    }

    public static void writeSave() {
        // A missing or wrong-sized buffer is replaced by a fresh one filled with -1 before
        // writing.
        if (saveBuffer == null || saveBuffer.length != 27032) {
            allocSaveBuffer();
        }
        MathUtil.writeShort(saveBuffer, 0, (short) cameraX2);
        MathUtil.writeShort(saveBuffer, 2, (short) cameraY);
        MathUtil.writeShort(saveBuffer, 4, (short) baseScore);
        MathUtil.writeInt(saveBuffer, 8, counters2[0]);
        MathUtil.writeInt(saveBuffer, 16, counters2[2]);
        MathUtil.writeInt(saveBuffer, 20, counters2[3]);
        int len = player.inventory.length;
        playerData = new int[len];
        System.arraycopy(player.inventory, 0, playerData, 0, len);
        lastLevelIndex = player.getLevelIndex();
        lastHighlight = player.moveMode;
        MathUtil.writeShort(saveBuffer, 26, (short) lastLevelIndex);
        MathUtil.writeShort(saveBuffer, 28, (short) lastHighlight);
        MathUtil.writeShort(saveBuffer, 30, (short) entityCount);
        // each entity record is 18 bytes, starting at offset 32
        for (int k = 0; k < entityCount; k++) {
            int index = (k * 18) + 32;
            if (actors[k] != null && actors[k].groupId != -1 && (actors[k].flags & 32768) == 0) {
                MathUtil.writeShort(saveBuffer, index + 0, (short) actors[k].groupId);
                // A kind-1 actor in state 10 is reset to state 0 on the live actor itself, not
                // only in the saved copy.
                if (actors[k].kind == 1 && actors[k].state == 10) {
                    actors[k].state = 0;
                }
                // Positions are 24.8 fixed point; only the whole-pixel part is saved, so e.g. posX
                // 0x1280 is stored as 18.
                int x = actors[k].posX >> 8;
                int y = actors[k].posY >> 8;
                MathUtil.writeShort(saveBuffer, index + 2, (short) x);
                MathUtil.writeShort(saveBuffer, index + 4, (short) y);
                int frame = actors[k].getCurrentFrame();
                MathUtil.writeShort(saveBuffer, index + 6, (short) frame);
                int state = actors[k].state;
                MathUtil.writeShort(saveBuffer, index + 8, (short) state);
                int flags = actors[k].flags;
                MathUtil.writeInt(saveBuffer, index + 10, flags);
                int aimIndex = actors[k].aimIndex;
                MathUtil.writeShort(saveBuffer, index + 14, (short) aimIndex);
                int layer = actors[k].layer;
                MathUtil.writeShort(saveBuffer, index + 16, (short) layer);
            }
        }
    }

	public static boolean hasSaveData() {
		if (saveBuffer == null || saveBuffer.length != 27032) {
			return false;
		}
		// A positive entity count at offset 30 is what marks a save as present; a freshly
		// allocated buffer reads -1 there.
		return MathUtil.readShort(saveBuffer, 30) > 0;
	}

	/**
	 * Formats a time as MM:SS, clamped to 00:00 for non-positive values and to 59:59 from 3600
	 * upward; e.g. 125 gives "02:05".
	 */
	public static String formatTime(int time) {
		String text;
		String text2;
		if (time <= 0) {
			return new StringBuffer().append("00").append(':').append("00").toString();
		}
		if (time >= 3600) {
			return new StringBuffer().append("59").append(':').append("59").toString();
		}
		int i = time / 60;
		if (i <= 0) {
			text = new StringBuffer().append("00").append(':').toString();
		} else if (i < 10) {
			text = new StringBuffer().append("0").append(Integer.toString(i)).append(':').toString();
		} else {
			text = new StringBuffer().append(Integer.toString(i)).append(':').toString();
		}
		int k = time % 60;
		if (k <= 0) {
			text2 = new StringBuffer().append(text).append("00").toString();
		} else if (k < 10) {
			text2 = new StringBuffer().append(text).append("0").append(Integer.toString(k)).toString();
		} else {
			text2 = new StringBuffer().append(text).append(Integer.toString(k)).toString();
		}
		return text2;
	}

	public static void readSave() {
		if (hasSaveData() && spawnData != null) {
			int value = MathUtil.readShort(saveBuffer, 0);
			int value2 = MathUtil.readShort(saveBuffer, 2);
			setScroll(value, value2);
			int score = MathUtil.readShort(saveBuffer, 4);
			baseScore = score;
			int pcnt_left = MathUtil.readInt(saveBuffer, 8);
			counters2[0] = pcnt_left;
			int pitch2 = MathUtil.readInt(saveBuffer, 16);
			counters2[2] = pitch2;
			int amp = MathUtil.readInt(saveBuffer, 20);
			counters2[3] = amp;
			int lastLevelIndex2 = MathUtil.readShort(saveBuffer, 26);
			lastLevelIndex = lastLevelIndex2;
			int player_aim_index = MathUtil.readShort(saveBuffer, 28);
			lastHighlight = player_aim_index;
			int count = MathUtil.readShort(saveBuffer, 30);
			int index = 0;
			// Each spawn record is a count byte followed by that many little-endian 16-bit values;
			// index advances past 1 + 2*count bytes. Params[1] is the group id matched against the
			// saved records.
			while (index < spawnData.length) {
				int num_params = spawnData[index] & 255;
				short[] params = new short[num_params];
				int index2 = index + 1;
				for (int i = 0; i < num_params; i++) {
					params[i] = (short) ((spawnData[index2] & 255) | ((spawnData[index2 + 1] & 255) << 8));
					index2 += 2;
				}
				index = index2 + 0;
				short groupID = params[1];
				// Only entities whose group id appears among the saved records are spawned; a
				// spawn record with no match produces no actor. The break stops at the first
				// matching saved record.
				for (int k = 0; k < count; k++) {
					int idx = (k * 18) + 32;
					if (groupID == MathUtil.readShort(saveBuffer, idx + 0)) {
						Actor e = Actor.createFromTable(params[0], params);
						e.pixelX = 0;
						e.pixelY = 0;
						if (e.kind == 0) {
							player = (Hero) e;
							player.initState();
							player.clearBanner();
						}
						if (isMapFlagA() && e.kind == 33 && !e.isDepleted()) {
							bannerSprite = e;
						}
						if (e.kind == 37) {
							bufferSprite = e;
						}
						if (e.kind == 22 && e.params[2] > 0) {
							playerShadow = e;
						}
						// Positions are saved as signed shorts of pixel values. On level 3,
						// negative shorts are read back as unsigned (e.g. -100 becomes 65436), so
						// coordinates up to 65535 survive the round trip.
						if (currentLevel != 3) {
							e.posX = ((int) MathUtil.readShort(saveBuffer, idx + 2)) << 8;
							e.posY = ((int) MathUtil.readShort(saveBuffer, idx + 4)) << 8;
						} else {
							short tmep_x = MathUtil.readShort(saveBuffer, idx + 2);
							short tmep_y = MathUtil.readShort(saveBuffer, idx + 4);
							if (tmep_x < 0) {
								e.posX = (tmep_x + 65536) << 8;
							} else {
								e.posX = ((int) tmep_x) << 8;
							}
							if (tmep_y < 0) {
								e.posY = (65536 + tmep_y) << 8;
							} else {
								e.posY = ((int) tmep_y) << 8;
							}
						}
						short layerID = MathUtil.readShort(saveBuffer, idx + 6);
						e.state = MathUtil.readShort(saveBuffer, idx + 8);
						e.flags = MathUtil.readInt(saveBuffer, idx + 10);
						short aimIndex = MathUtil.readShort(saveBuffer, idx + 14);
						e.layer = MathUtil.readShort(saveBuffer, idx + 16);
						// Animation restore failures are swallowed so one bad record does not
						// abort loading the rest.
						try {
							if (e.kind >= 0 && e.kind < 100 && !e.isTypeTwo(e.kind)) {
								e.playAnimation(layerID, aimIndex);
							}
						} catch (Exception e2) {
						}
						// The hero is moved to focusPoint when one is set, overriding the saved
						// position, and then re-attached to a rideable or nearby object according
						// to its saved state.
						if (e.kind == 0) {
							if (focusPoint != null) {
								e.posX = focusPoint.x;
								e.posY = focusPoint.y;
							}
							if (e.state == 57 || e.state == 58) {
								if (bannerSprite != null) {
									((Hero) e).setLockTarget(bannerSprite);
								} else {
									((Hero) e).setLockTarget(e.spawnLinked(e.posX, e.posY, 1, 1, true));
								}
							} else if (e.state == 60 || e.state == 61 || e.state == 62 || e.state == 70 || e.state == 71 || e.state == 72) {
								((Hero) e).setLockTarget(e.spawnLinked(e.posX, e.posY, 1, true));
							}
						} else if (e.kind == 38) {
							if (e.state == 1 || e.state == 2 || e.state == 5) {
								e.updateBounds(1);
								e.params[12] = e.hitBox2[3];
							}
						} else if (e.kind == 15) {
							int foundIndex = e.toAwardType(layerID);
							if (foundIndex >= 0) {
								int propX = Tables.levelParams[(foundIndex * 6) + 0];
								int propY = Tables.levelParams[(foundIndex * 6) + 1];
								e.params[11] = propX;
								e.params[12] = propY;
							} else {
								e.params[11] = -1;
								e.params[12] = -1;
							}
						} else if (e.kind == 20) {
							e.storeAimOffsets();
							if (e.params[5] == 5) {
								e.path = Actor.findEntityById(e.params[9]);
							}
						} else if (e.kind == 8) {
							e.state = 0;
						}
						break;
					}
				}
			}
			// Spawning follows spawn-data order, so actors are re-sorted by group id before
			// findEntityById's binary search is used.
			sortEntities(0);
			setCameraState(0);
		}
	}

	public static void clearMessage() {
		messageText = null;
	}

	public static void resetShake() {
		queuedDelay = 0;
		paddingLeft = 0;
		paddingTop = 0;
	}

	/**
	 * Each base key is widened with a second bit, e.g. 4 becomes 4|1024, so that either of the two
	 * codes counts as the key.
	 */
	public static boolean isKeyPressed(int key) {
		int tmp = key;
		if (tmp == 4) {
			tmp = 4 | 1024;
		} else if (tmp == 16) {
			tmp = 16 | 4096;
		} else if (tmp == 32) {
			tmp = 32 | 16384;
		} else if (tmp == 64) {
			tmp = 64 | 8192;
		} else if (tmp == 256) {
			tmp = 256 | 2048;
		}
		int k = tmp;
		return isPressed(k);
	}

	/**
	 * While the delay is positive the offsets flip sign every frame to produce a jitter; once it
	 * runs out they are zeroed. queuedDelay keeps decreasing below zero.
	 */
	private static void updateShake() {
		if (queuedDelay > 0) {
			paddingLeft = -paddingLeft;
			paddingTop = -paddingTop;
		} else {
			paddingLeft = 0;
			paddingTop = 0;
		}
		queuedDelay--;
	}

	public static void startEvent(int type) {
		clearAction();
		pendingEvent = type;
		dragging = true;
		eventDelay = 10;
	}

	public static void updateCamera2() {
		switch (cameraState) {
			case 0: {
				// The player is centred using half the 854x480 view (427, 240) before clamping and
				// anchoring.
				setScroll((player.posX >> 8) - 427, (player.posY >> 8) - 240);
				setCameraVelX(1);
				setCameraVelY(15);
				if (player.isRiding() || player.isDriving()) {
					setCameraState(7);
				} else {
					setCameraState(1);
				}
				clearFourSlots(alignments);
				updateCamera();
				layoutAnchors();
				setScroll(cameraFocusX, cameraFocusY);
				break;
			}
			case 1:
				updateCamera();
				break;
			case 2:
				break;
			case 4:
			case 6:
				break;
			case 3:
			case 5:
				centerCameraOnPlayer();
				break;
			case 7:
				if (activeCutscene != null && activeCutscene.isRunning()) {
					cameraFocusX = (player.posX >> 8) - 213;
					cameraFocusY = (player.posY >> 8) - 360;
					break;
				}
				cameraFocusY = (player.posY >> 8) - 360;
				break;
			case 8:
				// Subtracts 400 pixels (102400 in 24.8 fixed point) before converting to pixels.
				cameraFocusX = (player.posX - 102400) >> 8;
				cameraFocusY = (player.posY >> 8) - 360;
				break;
			default:
				MathUtil.check(false, "Unknow Camera Type!!!!!");
				break;
		}
		if (hasFlag2(256) || hasFlag2(512) || hasFlag2(2048)) {
			layoutAnchors();
			updateCameraFollow();
			if (bannerSprite2 != null) {
				Sprite.setLayerOffset(0, bannerSprite2.params[11], bannerSprite2.params[12]);
			} else {
				int fvx = cameraX2;
				int fvy = cameraY;
				if (hasFlag2(1)) {
					if (isMapFlagA()) {
						if (autoZoom) {
							mapSize[11]++;
						}
						fvx = mapSize[11] + marginLeft + paddingLeft;
					} else {
						fvx = cameraX2 / 5;
					}
					fvy = cameraY / 5;
				}
				Sprite.setLayerOffset(0, fvx, fvy + ScriptTask.sharedValue);
			}
			Sprite.setLayerOffset(1, cameraX2, cameraY + ScriptTask.sharedValue);
			if (hasFlag2(2048)) {
				Sprite.setLayerOffset(4, cameraX2, cameraY + ScriptTask.sharedValue);
			}
			if (hasFlag2(2)) {
				Sprite.setLayerOffset(2, cameraX2, cameraY + ScriptTask.sharedValue);
			}
		} else if (hasFlag2(1024)) {
			layoutAnchors();
			updateCameraFollow();
			if (activeCutscene == null || !player.hasFlag(536870912)) {
				// Layers 3 and 4 scroll at the mapSize[16] and mapSize[18] speeds and wrap by
				// their layer widths, so the offsets stay within one layer width as long as each
				// step is smaller than that width.
				mapSize[12] = mapSize[12] + mapSize[16];
				mapSize[14] = mapSize[14] + mapSize[18];
			}
			if (mapSize[12] >= Sprite.getLayerWidth(3)) {
				mapSize[12] = mapSize[12] - Sprite.getLayerWidth(3);
			}
			if (mapSize[14] >= Sprite.getLayerWidth(4)) {
				mapSize[14] = mapSize[14] - Sprite.getLayerWidth(4);
			}
			Sprite.setLayerOffset(0, 0, cameraY);
			Sprite.setLayerOffset(3, mapSize[12], cameraY);
			Sprite.setLayerOffset(1, cameraX2, cameraY);
			Sprite.setLayerOffset(4, mapSize[14], cameraY);
		}
		blockMask[1] = cameraY << 8;
		blockMask[0] = cameraX2 << 8;
		blockMask[3] = (cameraY + 480) << 8;
		blockMask[2] = (cameraX2 + 854) << 8;
		// Extended bounds reach 80% of the view beyond the top and left edges (384 and 683
		// pixels), 288 below and 683 to the right, all in 24.8 fixed point.
		cameraBoundsMax[1] = (cameraY - 80 * 480 / 100) << 8;
		cameraBoundsMax[0] = (cameraX2 - 80 * 854 / 100) << 8;
		cameraBoundsMax[3] = (cameraY + 480 + 288) << 8;
		cameraBoundsMax[2] = (cameraX2 + 854 + 683) << 8;
	}

	public static void updateCameraMode(int delta) {
		if (dragging) {
			eventDelay--;
			// The event fires exactly once, on the tenth update after startEvent, then the pending
			// state is cleared.
			if (eventDelay == 0) {
				playSoundIfEnabled(pendingEvent, delta);
				dragging = false;
				pendingEvent = -1;
				eventDelay = -1;
			}
		}
	}

    public static int loadPhase;

    public static int progressPos;

    public static boolean isPaused2;

    public static int screenState;

    public static boolean transitionPending;

    public static byte tileData[][][];

    public static short tileIndex[];

    static Sprite introImage;

    static int messageTimer;

    public static Actor lastSprite;

    static byte[] codeList = {30, 21};

    /**
     * Maps a resource id to its slot in a cache pool, or -1 if absent. Pool slots are laid out as
     * emptyRows, then initialSpawns, then dropTable, then poolIds, so each branch adds the lengths
     * of the groups before it.
     */
    public static byte toPoolTile(byte b) {
        byte x;
        if (loadPhase == 1) {
            // Only takes effect while animFrame is 1. pauseCounter from 13 to 56 goes through
            // lookupTile instead of the pool tables.
            if (progressPos >= 13 && progressPos < 57) {
                x = toPoolIndex(b);
            } else if (progressPos == 3) {
                x = findRow(poolIds, b);
                MathUtil.log((new StringBuffer()).append("......................... cache pool tile: ").append(x).toString());
                // With emptyRows empty, initialSpawns of 2 and dropTable of 11, poolIds entry 0
                // lands at slot 13. The -1 check keeps a miss from being offset into a valid slot.
                x = (x != -1) ? (byte) (emptyRows.length + initialSpawns.length + dropTable.length + x) : -1;
            } else {
                x = -1;
            }
        } else if (loadPhase == 0 && progressPos == 2)//fonts
        {
            x = findRow(initialSpawns, b);
            MathUtil.log((new StringBuffer()).append("......................... cache pool font: ").append(x).toString());
            // Font entries sit directly after the emptyRows group.
            x = (x != -1) ? (byte) (x + emptyRows.length) : -1;
        } else {
            MathUtil.log((new StringBuffer()).append("......................... cache pool common: ").append(findRow(emptyRows, b)).toString());
            // Every other animFrame and pauseCounter combination falls back to the emptyRows
            // group.
            x = findRow(emptyRows, b);
        }
        return x;
    }

    /**
     * Returns 0, 2 or 4 from how many of the two intersection points lie inside the rectangle:
     * none, one or both. Reads intersectionPoints as left by intersectLines, so it must run right
     * after that call.
     */
    static int countRectHits(int originX, int originY, int maxWidth, int maxHeight, int atlasX, int atlasY, int atlasWidth, int atlasHeight) {
        if (MathUtil.clipLineToRect(originX, originY, maxWidth, maxHeight, atlasX, atlasY, atlasWidth, atlasHeight) == 0) {
            return 0;
        }
        int i = 0;
        if (inRange(MathUtil.clipPoints[0][0], originX, maxWidth) && inRange(MathUtil.clipPoints[0][1], originY, maxHeight)) {
            i++;
        }
        if (inRange(MathUtil.clipPoints[1][0], originX, maxWidth) && inRange(MathUtil.clipPoints[1][1], originY, maxHeight)) {
            // When only the second point is inside, it is copied into slot 0, so callers that read
            // one hit always find it at index 0.
            if (i == 0) {
                MathUtil.clipPoints[0][0] = MathUtil.clipPoints[1][0];
                MathUtil.clipPoints[0][1] = MathUtil.clipPoints[1][1];
            }
            i++;
        }
        switch (i) {
            case 2:
            // Any count other than 0 or 1 is treated as two hits.
            default:
                return 4;

            case 1:
                return 2;

            case 0:
                return 0;
        }
    }

    /**
     * Reads the common header, then two shorts and five unsigned bytes into out[5] to out[11].
     * Returns the position just past the record, 7 bytes after the header end. out must hold at
     * least 12 entries.
     */
    static int readSpriteFields(byte[] data, int pos, short[] out) {
        pos = readSpriteHeader(data, pos, out);
        out[5] = MathUtil.readShort(data, pos);
        pos += 2;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        // The & 0xff keeps byte values 128 to 255 from turning negative.
        out[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos++;
        out[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos++;
        out[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos++;
        out[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos++;
        out[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
        pos++;
        return pos;
    }

    public static Actor spawnActorAt(int x, int y, int width, int height) {
        // x and y are divided by 256 via >> 8, so callers pass 24.8 fixed-point coordinates. A
        // value of 0x1400 gives 20. width and height pass through unscaled.
        return Actor.createFromTable(0x7, new short[] { 7, -1, (short) (x >> 8), (short) (y >> 8), (short) width, (short) height });
    }

    /**
     * Index 1 to 6 selects a language folder. Any other value, including -1 for "not set", gives
     * "/EN".
     */
    public static String getLanguageDir(int index) {


        String suffix = null;
        switch (index) {
            case 1:
                suffix = "/FR";
                break;

            case 2:
                suffix = "/DE";
                break;

            case 3:
                suffix = "/ES";
                break;

            case 4:
                suffix = "/IT";
                break;

            case 5:
                suffix = "/BR";
                break;

            case 6:
                suffix = "/PT";
                break;

            default:
                suffix = "/EN";
                break;



        }

        return suffix;
    }

    public static int languageIndex = -1;

    /**
     * Replaces uppercase accented Latin-1 letters with plain ASCII letters. When '!', ':' or '?'
     * follows a space, that space becomes '\272'. Null input returns null.
     */
    public static final String stripAccents(String s) {
        if (s == null) {
            return null;
        }
        int slen = s.length();

        for (int i = 0; i < slen; i++) {
            switch (s.charAt(i)) {
                case 192: // '\300'
                case 193: // '\301'
                case 194: // '\302'
                case 195: // '\303'
                    // Each replacement keeps the string the same length, so slen and i stay valid.
                    s = (new StringBuffer()).append(s.substring(0, i)).append('A').append(s.substring(i + 1, slen)).toString();
                    break;

                case 199: // '\307'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('C').append(s.substring(i + 1, slen)).toString();
                    break;

                case 200: // '\310'
                case 201: // '\311'
                case 202: // '\312'
                case 203: // '\313'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('E').append(s.substring(i + 1, slen)).toString();
                    break;

                case 206: // '\316'
                case 207: // '\317'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('I').append(s.substring(i + 1, slen)).toString();
                    break;

                case 212: // '\324'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('O').append(s.substring(i + 1, slen)).toString();
                    break;

                case 217: // '\331'
                case 219: // '\333'
                    s = (new StringBuffer()).append(s.substring(0, i)).append('U').append(s.substring(i + 1, slen)).toString();
                    break;

                case 33: // '!'
                case 58: // ':'
                case 63: // '?'
                    if (i > 0 && s.charAt(i - 1) == ' ') {
                        // Swaps the character before i and leaves the punctuation in place, so the
                        // length still does not change.
                        s = (new StringBuffer()).append(s.substring(0, i - 1)).append('\272').append(s.substring(i, slen)).toString();
                    }
                    break;
            }
        }

        return s;
    }

    /**
     * On first launch, with no records, it detects the language and saves it. Otherwise it reads
     * an int from slot 1 into languageIndex. Errors are swallowed, so languageIndex may stay -1.
     */
    public static void loadLanguage() {
        SaveFile rs = null;
        try {
            rs = SaveFile.open("/RECORD_LANG", true);

            (new StringBuffer()).append("rs.getNumRecords() =").append(rs.getCounter()).toString();
            if (rs.getCounter() <= 0) {
                detectLanguage();

                try {
                    saveRecord2();
                } catch (Exception exception1) {
                    (new StringBuffer()).append("ERR when Saved language at first launch : ").append(exception1).toString();
                }
            } else {
                byte rStream[] = rs.readSlot(1);

                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rStream));
                languageIndex = dis.readInt();

                (new StringBuffer()).append("s_currentLang = ").append(languageIndex).toString();
            }
        } catch (Exception e) {
            (new StringBuffer()).append("Error: ").append(e).toString();
        }

        // rs is null if open threw, so close can throw as well. That is caught here and ignored.
        try {
            rs.close();
        } catch (Exception exception2) {
        }

    }

    public static void queueRect(int centerX, int centerY, int radiusX, int radiusY, int delay) {
        // Adds 1 to both y values before packing, so the packed form of a y of 0 differs from that
        // of an unset value.
        queueDelayedAction(MathUtil.randomInt(centerX, centerY + 1), MathUtil.randomInt(radiusX, radiusY + 1), delay);
    }

    public static void drawTileAt(int xx, int yy, int width, int height, int scale, int anchor) {
        startTransitionFx(xx, 0, yy, width, height, scale, anchor);
    }

    public static void openDialog(int i, int j, boolean flag) {
        menuState = 1;
        hasExtra = flag;
        levelIndex = i;
        levelName = getLocalizedString(i);
        cursorRow = j;
        cursor = cursorRow;
        bonusCounter = j;
        // The width limit matches the 854-pixel screen width used elsewhere in this class. The
        // wrapped line count is kept in pendingOpen.
        currentText = mapLayers[7].wrapText(levelName, 804);
        mapLayers[7].setText(currentText);
        pendingOpen = mapLayers[7].getLineCount();
        isPaused2 = true;
        loadMap(-1, GameScreen.hotKeysD, 5);
    }

    static void allocCellArrays(int a, int b, int[] items) {
        // M is twice N. With 3 items, cellSprites gets 12 entries and cellFrames gets 24.
        int N = items.length * 4;
        int M = N + items.length * 4;
        cellSprites = new Sprite[N];
        cellFrames = new short[M][];
    }

    /**
     * cooldowns holds 20 entries, so more than 20 items overflow the copy loop.
     */
    public static void setMenuOptions(int page, int[] items, int rows) {
        colorPalette = items;
        maxPageIndex = items.length;
        count = maxPageIndex;
        for (int i = 0; i < maxPageIndex; i++) {
            cooldowns[i] = items[i];
        }
        setPageRange(page, rows);
    }

    static void drawSpriteSpec(int xx, short[] out, int x, int y) {
        int xs = out[2] + x;
        int ys = out[3] + y;
        short w = out[5];
        short h = out[6];
        // Bytes out[7..9] form a 0xRRGGBB colour. Values 255, 0, 0 give 0xFF0000.
        int c = ((out[7] & 0xff) << 16) | ((out[8] & 0xff) << 8) | (out[9] & 0xff);
        MathUtil.setColor(c);
        MathUtil.fillRect(MathUtil.graphics, xs, ys + 1, w, h);
    }

    public static void drawTransitionBars(Graphics g) {
        if (counterMode != 0) {
            g.setColor(0);
            // counterValue runs from 0 to 16 and gives each bar up to 240 px, half the 480-pixel
            // height. At 16 the two bars meet and cover the screen.
            int sideBar = ((counterValue * 240) / 16);
            MathUtil.fillRect(g, 0, 0, 854, sideBar);
            MathUtil.fillRect(g, 0, 480 - sideBar, 854, sideBar);
        }
    }

    /**
     * Scales the alpha of frame f to r percent, in place and for good, so repeated calls compound.
     * Pixels with RGB 0xff00ff are skipped.
     */
    static void fadeSpriteFrame(SpriteSheet s, int f, int r) {
        // The check allows f == frameCount, so framePixels must hold frameCount + 1 entries.
        if ((f >= 0) && (f <= s.frameCount)) {
            for (int i = 0; i < s.frameData[f].length; i++) {
                if ((s.frameData[f][i] & 0xffffff) != 0xff00ff) {
                    int alpha = ((s.frameData[f][i] >> 24) & 0xff) * r / 100;
                    s.frameData[f][i] &= 0xffffff;
                    s.frameData[f][i] |= (alpha & 0xff) << 24;
                }
            }
        }
    }

    /**
     * Entry layout: a count N, then N cumulative end offsets, then the UTF-8 bytes. String i spans
     * from the previous offset to offset i. N of 0 fails at bStartOffset[N - 1].
     */
    public static void loadStrings(String fn, int bundles) {
        MathUtil.openPack(fn);
        MathUtil.selectEntry(bundles);
        messageLines = null;
        MathUtil.beginEntry();
        int N = MathUtil.readInt();
        messageLines = new String[N];
        int[] bStartOffset = new int[N];
        for (int i = 0; i < N; i++) {
            bStartOffset[i] = MathUtil.readInt();
        }

        // The last end offset is the total byte size of all strings.
        byte buffer[] = new byte[bStartOffset[N - 1]];
        MathUtil.readBytes(buffer, 0, buffer.length);
        MathUtil.closePack();
        try {
            for (int i = 0; i < N; i++) {
                if (i == 0) {
                    messageLines[i] = new String(buffer, 0, bStartOffset[i], "UTF-8");
                } else {
                    messageLines[i] = new String(buffer, bStartOffset[i - 1], bStartOffset[i] - bStartOffset[i - 1], "UTF-8");
                }
            }

            // The accent stripping runs when the language code is contained in "EN", which also
            // matches an empty code.
            if ("EN".indexOf(GameScreenActivity.screen.getLanguageCode(2)) >= 0) {
                for (int i = 0; i < N; i++) {
                    messageLines[i] = stripAccents(messageLines[i]);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits event data into per-entry records. Each copied record gets 2 extra little-endian
     * bytes holding its payload start, relative to the record start.
     */
    public static void parseEvents(byte data[]) {
        // data[0] is a signed byte, so counts above 127 turn negative and the array allocation
        // throws.
        short upperBound = (short) data[0];
        tileData = new byte[upperBound][][];
        tileIndex = new short[upperBound];
        int offset = 0 + 1;
        for (int k = 0; k < upperBound; k++) {
            // Little-endian 16-bit id.
            tileIndex[k] = (short) ((data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8));
            offset += 2;
            byte len = data[offset];
            tileData[k] = new byte[len][];
            int startData[] = new int[len];
            offset++;
            // Skips two bytes after the count byte that are not read.
            offset += 2;
            for (int i = 0; i < len; i++) {
                byte eid = data[offset];
                int startDataItem = offset;
                startDataItem++;
                startDataItem++;
                // Event types 2 and 3 carry 2 extra header bytes before the payload length.
                switch (eid) {
                    case 2:
                        startDataItem += 2;
                        break;

                    case 3:
                        startDataItem += 2;
                        break;
                }
                short dataLen = (short) ((data[startDataItem] & 0xff) + ((data[startDataItem + 1] & 0xff) << 8));
                startDataItem += 2;
                int end = startDataItem;
                for (int j = 0; j < dataLen; j++) {
                    end += 2;
                    byte kt = data[end++];
                    for (int l = 0; l < kt; l++) {
                        byte opcode = data[end++];
                        // Opcodes of 100 and above take their operand size from getIdOffset. The
                        // size of every opcode must be known, or all later records would be
                        // misaligned.
                        if (opcode >= 100) {
                            end += getIdOffset(opcode);
                        } else {
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    end += 2;
                                    end += 2;
                                    break;

                                case 22:
                                case 32:
                                case 42:
                                    end++;
                                    break;

                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    end += 4;
                                    break;

                                case 34:
                                case 35:
                                case 36:
                                    end += 2;
                                    // Opcodes 34, 35 and 36 add 2, 4 and 6 operand bytes plus the
                                    // fixed 2. Opcodes 37 to 39 compute (37-34)%3=0 and so on,
                                    // giving 2, 4 and 6 without the fixed 2.
                                    end += ((opcode - 34) % 3 + 1) << 1;
                                    break;

                                case 37:
                                case 38:
                                case 39:
                                    end += ((opcode - 34) % 3 + 1) << 1;
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                }

                int dataSize = end - offset;
                tileData[k][i] = new byte[dataSize + 2];
                startData[i] = startDataItem - offset;
                System.arraycopy(data, offset, tileData[k][i], 0, dataSize);
                tileData[k][i][dataSize] = (byte) (startData[i] & 0xff);
                tileData[k][i][dataSize + 1] = (byte) ((startData[i] >> 8) & 0xff);
                offset = end;
            }

        }

    }

    /**
     * Draws size cells in ring order from start. The selected slot blinks every 100 ms while
     * loadCount is -1. Frame rows are picked as a multiple of size plus slot.
     */
    static void drawCellRing(int[] values, int layer, int y, int selected, int size, int start, int rows) {
        for (int i = 0; i < size; i++) {
            int slot = (start + i) % size;
            int frame;
            int icon;
            if (selected == slot) {
                frame = loadCount == -1 ? lastUpdate / 100L % 2L != 0L ? size * 0 + slot : size * 1 + slot : size * 1 + slot;
                icon = size * 5 + slot;
            } else {
                frame = size * 0 + slot;
                icon = size * 4 + slot;
            }
            drawSpriteEntry(layer, cellData[frame], 0, 0);
            // The icon in highlightSlot is hidden. The value's top 4 bits are masked off before
            // drawing.
            if (highlightSlot != slot) {
                drawLabel(values[slot] & 0xfffffff, layer, cellData[icon], 0, 0);
            }
        }
    }

    /**
     * Inclusive range test that works whichever bound is larger.
     */
    public static boolean inRange(int a, int x, int y) {
        if (x < y) {
            return a >= x && a <= y;
        } else {
            return a >= y && a <= x;
        }
    }

    static boolean isCollectible(Actor e) {
        if (isDebugDraw) {
            return false;
        } else {
            return e.kind == 100 || e.kind == 101 || e.kind == 103 || e.kind == 105;
        }
    }

    static boolean isBefore(Actor a, Actor b) {
        // Ordered by timer, with ties broken by the smaller posY first.
        return a.getTimer() < b.getTimer() ? true : a.getTimer() == b.getTimer() && a.posY < b.posY;
    }

    /**
     * Advances the fade: loadCount > 0 ramps up to 600 ms, < 0 ramps down to 0. Returns true on
     * the frame it finishes. When ending with beep set, it runs the action for screenState, then
     * clears screenState.
     */
    public static boolean endMenuUpdate(boolean beep) {
        // A pending screenState forces a fade out, even one already fading in.
        if (screenState != 0 && loadCount != -1) {
            loadCount = -1;
        }
        if (loadCount > 0) {
            lastUpdate += MathUtil.frameTime;
            isPaused2 = true;
            if (lastUpdate > 600L) {
                lastUpdate = 600L;
                loadCount = 0;
                return true;
            }
        } else if (loadCount < 0) {
            lastUpdate -= MathUtil.frameTime;
            isPaused2 = true;
            if (lastUpdate <= 0L) {
                lastUpdate = 0L;
                loadCount = 0;
                if (beep) {
                    if (screenState == 4) {
                        // This state pair changes tileStride to 15 before going to scene 4, so the
                        // special case fires only once.
                        if (nextState == 15 && tileStride == 10) {
                            tileStride = 15;
                            setScene(4);
                        } else {
                            setScene(nextState);
                        }
                    } else if (screenState == 1) {
                        setScene(4);
                    } else if (screenState == 2) {
                        // States 2 and 3 start a fade in straight after the fade out, setting or
                        // clearing menuActive.
                        menuActive = true;
                        loadCount = 1;
                        transitionPending = false;
                    } else if (screenState == 3) {
                        menuActive = false;
                        loadCount = 1;
                        transitionPending = false;
                    }
                }
                screenState = 0;
                return true;
            }
        }
        return false;
    }

    public static boolean isZeroRect(int[] r) {
        return r[0] == 0 && r[1] == 0 && r[2] == 0 && r[3] == 0;
    }

    public static boolean rectContains(int[] ra, int[] rb) {
        // True when ra's first two values are at least rb's and its last two at most rb's, read as
        // inner bounds inside outer bounds.
        return ra[0] >= rb[0] && ra[1] >= rb[1] && ra[2] <= rb[2] && ra[3] <= rb[3];
    }

    static short[] copyShorts(short[] a) {
        short[] b = new short[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static void clearAction() {
        actionPending = false;
        pendingActionId = -1;
        actionDelay = -1;
    }

    public static void unloadSounds() {
        SoundPlayer.unloadAll();
    }

    public static void enableSound() {
        playSound(1);
    }

    public static void disableSound() {
        playSound(0);
    }

    static void resetFrameMaps() {
        // 33 slots. They are set to null explicitly, though new arrays already start out null.
        frameMapA = new short[33][][];
        frameMapB = new short[33][][];
        for (int i = 0; i < 33; i++) {
            frameMapA[i] = (short[][]) null;
            frameMapB[i] = (short[][]) null;
        }

        cellFrames = (short[][]) null;
        cellData = (short[][]) null;
        cellAux = (short[][]) null;
        cellSprites = null;
        mapLoaded = false;
    }

    static int getColumnCount() {
        return 8;
    }

    static int getRowCount() {
        return 5;
    }

    static boolean isMapLoaded() {
        return mapLoaded;
    }

    static void drawMapCells() {
        allocCellArrays(mapId, screenOffset, cooldowns);
    }

    static void drawMapLayer() {
        if (isMapLoaded()) {
            updateCells(cooldowns, mapId, itemIndex, maxPageIndex);
        } else {
            updateRowCells(cooldowns, mapId, screenOffset, itemIndex, maxPageIndex, cursorIndex, pageRows);
        }
    }

    static void drawTileBlock() {
        drawCellRing(tileMap, mapId, screenOffset, cursor, 2, 0, 2);
    }

    static void drawMapSprites() {
        drawBoard(cooldowns, mapId, screenOffset, itemIndex, maxPageIndex, cursorIndex, pageRows);
    }

    public static void resetParsing() {
        initialized3 = false;
        parsingActive = false;
        parseCount = 0;
    }

    private static void resetBanner() {
        sparksReady = false;
        reloadPending = false;
        parsingActive = true;
        clearBannerArrays();
    }

    public static void createBannerSprites() {
        bannerX = new int[2];
        bannerY = new int[2];
        bannerVelocity = new int[2];
        bannerSprites = new Sprite[2];
        for (int i = 0; i < 2; i++) {
            if (overlayAlpha == 0) {
                bannerSprites[i] = new Sprite(actorPool[7], bannerX[i], bannerY[i]);
                bannerSprites[i].setAnimation(7 + randomRange(0, 2), -1);
            } else {
                bannerSprites[i] = new Sprite(actorPool[33], bannerX[i], bannerY[i]);
                bannerSprites[i].setAnimation(0 + randomRange(0, 1), -1);
            }
        }

    }

    public static void clearBannerArrays() {
        bannerX = null;
        bannerY = null;
        bannerVelocity = null;
    }

    public static void updateBanner() {
        if (bannerX != null) {
            // The edge where banners stop is half the 854-pixel screen left of the camera. With
            // lastSprite set, fixed coordinates are used without conversion.
            int maxX = MathUtil.toInt(cameraX2 - 427);
            if (lastSprite != null) {
                maxX = -427;
            }
            for (int i = 0; i < 2; i++) {
                // A banner moves until it passes maxX and its velocity drops to 0. It respawns
                // off-screen only while overlayVisible is set.
                if (!overlayVisible || bannerVelocity[i] != 0) {
                    bannerX[i] += bannerVelocity[i];
                    if (bannerX[i] < maxX) {
                        bannerVelocity[i] = 0;
                    }
                    continue;
                }
                bannerX[i] = MathUtil.toInt(cameraX2 + 2562);
                if (lastSprite != null) {
                    bannerX[i] = 2562;
                }
                bannerY[i] = randomRange(player.hitBox[1], blockMask[3]);
                // A velocity of -3840 to -2560 is -15 to -10 in the same >> 8 fixed point as
                // newActorAt.
                bannerVelocity[i] = randomRange(-3840, -2560);
                if (lastSprite != null) {
                    bannerVelocity[i] = MathUtil.toPixels(bannerVelocity[i]);
                }
                if (isMapFlagA()) {
                    if (lastSprite != null) {
                        // Removes the player's horizontal speed, so banners keep their speed
                        // relative to the scrolling view.
                        bannerVelocity[i] -= MathUtil.toPixels(player.velX);
                    } else {
                        bannerVelocity[i] -= player.velX;
                    }
                }
                if (overlayAlpha == 0) {
                    bannerSprites[i].setAnimation(randomRange(7, 9), -1);
                } else {
                    bannerSprites[i].setAnimation(0 + randomRange(0, 1), -1);
                }
            }

        }
    }

    public static void drawBanner() {
        if (bannerX != null) {
            for (int i = 0; i < 2; i++) {
                if (bannerVelocity[i] != 0) {
                    if (lastSprite != null) {
                        bannerSprites[i].setPosition(bannerX[i], toTileY(bannerY[i]));
                    } else {
                        bannerSprites[i].setPosition(toTileX(bannerX[i]), toTileY(bannerY[i]));
                    }
                    bannerSprites[i].update(MathUtil.frameTime);
                    bannerSprites[i].draw();
                }
            }

        }
    }

    public static void updateIntro() {
        // The timer is decremented only while introImage is set. The image draws until the count
        // reaches 0.
        if (introImage != null && --messageTimer > 0) {
            int x;
            int y;
            if (introImage.getAnimation() == 157) {
                x = 774;
                y = 240;
            } else {
                x = 814;
                y = 320;
            }
            if (introImage.getAnimation() == 125) {
                x -= 264;
            }
            if ((introImage.getAnimation() == 126)) {
                x += 0;
            }
            introImage.setPosition(x, y);
            introImage.update(MathUtil.frameTime);
            introImage.draw();
        }
    }

    public static void prepareFadeIn() {
        fadeAlpha = 0;
        fadeStep = 4;
    }

    public static void prepareFadeOut() {
        fadeAlpha = 40;
        fadeStep = -4;
    }

    public static void resetTransition() {
        transitionMode = 0;
        transitionAlpha = 0;
    }

    public static void drawMainMenu() {
        if (PromoScreen.isAvailable()) {
            if (PromoScreen.hasExtraMenu()) {
                updateLayer(21);
            } else {
                updateLayer(20);
            }
        } else {
            updateLayer(6);
        }

        drawMapSprites();
    }
    public static int focusIndex = -1;
    public static boolean isGameOver = false;
    public static int tick = 0;
    public static final int SOFT_KEY_CODES[] = {
        65, 63, 44, 64, 50, 51
    };
    public static int soundMenu[] = {
        65, 63, 44, 64, 50, 51, 104
    };
    public static int comboCount = 0;
    public static int comboIndex = 0;
    public static boolean isDebugDraw = false;
    public static boolean initialized3;
    private static boolean reloadPending = false;
    private static boolean sparksReady = false;
    static Sprite bannerSprites[];
    private static int bannerX[] = null;
    private static int bannerY[] = null;
    private static int bannerVelocity[] = null;
    public static int overlayAlpha = 0;
    public static int fadeAlpha;   //alpha change, - for fade out + for fade in
    public static int transitionMode;
    public static int transitionAlpha = 0;
    public static int pendingActionId;
    public static boolean actionPending = false;
    public static int actionDelay;
    static short[][][] frameMapB;
    static short[][] cellFrames;
    static short[][] cellData;
    static short[][] cellAux;
    static Sprite[] cellSprites;
    static int highlightSlot;
    static int mapId;
    static int screenOffset;
    static boolean mapLoaded;
   public static int nextScene;
   public static int sceneStep;
   public static int scrollSpeed;
   public static String wrappedText;
   public static boolean textVisible;
   public static int lineCount;
   public static int textLine;
   public static Sprite backgroundImage;
   public static boolean fading;
   public static int directionMode;
   public static boolean tutorial;
   public static int fadeTimer;
   public static boolean exiting;
   public static int exitX;
   public static int exitY;
   public static int exitWidth;
   public static int exitHeight;
   public static int difficulty2;
   public static Sprite[] actors2;
   public static int layoutDelay;
   public static int anchorX;
   public static int anchorY;
   static Actor hoverUnit;
   static byte[] codeOne = {5};
   static int[] inputState = new int[4];
   public static int[] counters = new int[5];
   public static boolean inputEnabled = true;
   public static int[] menuItems = cooldowns;
   public static final int[] mainMenuItems = {65, 63, 44, 64, 50, 51};
   public static final int[] pauseMenuItems = {12, 13};
   public static final int[] optionItems = {37, 38, 39};
   public static final int[] confirmItems = {6, 7};
   public static final int[] ingameMenuItems = {10, 11, 57, 36, 56, 53, 108};
   public static final int[] ingameMenuItemsAlt = {10, 11, 57, 36, 56, 53, 51};
   public static final int[] shortMenuItems = {10, 11, 57};
   public static final int[] levelItems = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
   public static boolean cellsReady = false;
   public static boolean endingPending;
   public static boolean isSlideOut;
   public static int currentIndex;
   public static int selectedRow;
   public static boolean selectionActive;
   public static int selectedColumn;
   static int[][] cellCache;
   static int lastX;
   static int lastY;
   static int lastZ;

   public static void drawStatusBar() {
      // Adding the table length before the modulo keeps the result non-negative when index is 0 or
      // 1. With a length of 5 and index 0, prev is 4, prev2 is 3, next is 1 and next2 is 2.
      int prev = (index + getLevelCount() - 1) % getLevelCount();
      int prev2 = (index + getLevelCount() - 2) % getLevelCount();
      int next = (index + 1) % getLevelCount();
      int next2 = (index + 2) % getLevelCount();
      // Camera track positions are fixed point with 8 fractional bits, so 512 becomes pixel offset
      // 2.
      int offsetX = cameraTracks[2][0] >> 8;
      int offsetY = cameraTracks[2][1] >> 8;
      int nextBase;
      int centerBase;
      int prevBase;
      // While the strip is sliding, the neighbour that is coming into view is drawn in slot 4 or
      // 6, and the frame bases swap so that only the cell moving toward the centre uses base 2.
      if(directionMode != 0) {
         if(offsetX == 0) {
            nextBase = 12;
            centerBase = 2;
            prevBase = 12;
         } else if(offsetX > 0) {
            setSpriteOffset(7, 4, prev2 + 12, -1);
            updateTileScript(7, 4, offsetX, offsetY);
            nextBase = 12;
            centerBase = 12;
            prevBase = 2;
         } else if(offsetX < 0) {
            setSpriteOffset(7, 6, next2 + 12, -1);
            updateTileScript(7, 6, offsetX, offsetY);
            nextBase = 2;
            centerBase = 12;
            prevBase = 12;
         } else {
            nextBase = 12;
            centerBase = 2;
            prevBase = 12;
         }
      } else {
         nextBase = 12;
         centerBase = 2;
         prevBase = 12;
      }

      setSpriteOffset(7, 2, index + centerBase, -1);
      setSpriteOffset(7, 3, prev + prevBase, -1);
      setSpriteOffset(7, 5, nextBase + next, -1);
      // With nothing selected the frame blinks, switching palette every 100 ms of lastUpdate.
      // Otherwise it highlights only while item 5 is held.
      if(loadCount == -1) {
         if(lastUpdate / 100L % 2L != 0L) {
            mapLayers[14].setPalette(2);
         } else {
            mapLayers[14].setPalette(0);
         }
      } else if(!activeScript.isButtonActive(5)) {
         mapLayers[14].setPalette(0);
      } else {
         mapLayers[14].setPalette(2);
      }

      updateTileScript(7, 2, offsetX, offsetY);
      updateTileScript(7, 3, offsetX, offsetY);
      updateTileScript(7, 5, offsetX, offsetY);
      // Both the status frame and the arrows use the same base offset (2 when still, 12 while
      // sliding), so the centre frame matches the direction of travel.
      mapLayers[14].drawFrame(MathUtil.graphics, index + centerBase, offsetX + 295, offsetY + 134, 0);
      int titleX = cameraTracks[0][0] >> 8;
      updateTileScript(7, 0, titleX, 0);
      drawTextAt(getLocalizedString(64), 7, 1, titleX, 0);
      int valueX = cameraTracks[1][0] >> 8;
      updateTileScript(7, 7, valueX, 0);
      // The top 4 bits of a menu item are flags, so only the low 28 bits are used as the text id.
      drawTile(menuItems[index] & 268435455, 7, 8, valueX, 0);
      // The arrow frames change at the ends of the list, where index is 0 or count - 1.
      if(index != 0) {
         setSpriteOffset(8, 0, 37, -1);
      } else {
         setSpriteOffset(8, 0, 41, -1);
      }

      if(index + 1 < count) {
         setSpriteOffset(8, 1, 39, -1);
      } else {
         setSpriteOffset(8, 1, 42, -1);
      }

      if(tutorial) {
         // In tutorial mode an arrow is only drawn as an item if it can still move that way;
         // otherwise its tile is refreshed in place.
         if(index != 0) {
            activeScript.drawButton(MathUtil.graphics, 4);
         } else {
            updateTileScript(8, 0, 0, 0);
         }

         if(index + 1 < count) {
            activeScript.drawButton(MathUtil.graphics, 6);
         } else {
            updateTileScript(8, 1, 0, 0);
         }
      }

   }

   public static void resumeGame() {
      drawMapSprites();
   }

   public static void showMainMenu() {
      drawBackground();
      placeUnit(13, 0);
      placeUnit(13, 5);
   }

   public static void startBonus() {
      updateLayer(12);
      drawMenuItem(41, 12, 1, 0, 0, true);
      drawMapSprites();
   }

   public static void enterMenu() {
      unloadSounds();
      MathUtil.resetKeys();
      setScene(19);
      setSoftKeys(-1, -1, false);
   }

   public static void startNormalGame() {
      unloadSounds();
      // Only difficulty values 0 and 1 are kept; anything else becomes 0.
      if(difficulty2 < 0 || difficulty2 >= 2) {
         difficulty2 = 0;
      }

      startExit(1, 30, 10, 20);
      setScene(20);
      setSoftKeys(-1, -1, false);
   }

   public static int getProgress() {
      return layoutDelay;
   }

   /**
    * The return value is 0 while the step is still running, 1 on success and 2 on failure.
    */
   public static int updateState() {
      if(layoutType == 1) {
         if(isPressed(32767)) {
            // Keys must be pressed in the order given by requiredKeys. A wrong key only plays that
            // actor's hint animation and does not reset progress.
            if(isKeyPressed(1 << iconIndices[currentIndex])) {
               ++currentIndex;
               if(currentIndex >= actors2.length) {
                  layoutPending = false;
                  return 1;
               }
            } else if(actors2 != null && actors2[currentIndex] != null) {
               actors2[currentIndex].setAnimation(iconIndices[currentIndex] + 102, 1);
            }
         }
      } else if(layoutType == 2) {
         anchorX = toTileX(player.posX);
         anchorY = toTileY(player.posY) + player.offsetY;
         if(isKeyPressed(32)) {
            // Each press adds 25 and each frame without a press takes away 2, with the value kept
            // between 0 and 100. Four quick presses complete it.
            layoutDelay += 25;
            startScroll(15);
         } else {
            layoutDelay -= 2;
         }

         if(layoutDelay < 0) {
            layoutDelay = 0;
         }

         if(layoutDelay >= 100) {
            layoutDelay = 100;
            return 1;
         }
      } else if(layoutType == 3) {
         anchorX = toTileX(player.posX);
         anchorY = toTileY(player.posY) + player.offsetY;
         if(isPressed(32767)) {
            startScroll(15);
            // Here requiredKeys[0] is used directly as a key mask, not as a bit number as in mode
            // 1.
            return isKeyPressed(iconIndices[0])?1:2;
         }
      }

      int slot = 0;
      int result;

      // Any actor that has finished an animation numbered 102 or above ends the step as a failure.
      while(true) {
         if(slot < actors2.length) {
            if(actors2 == null || actors2[slot] == null || actors2[slot].getAnimation() < 102 || !actors2[slot].isFinished()) {
               ++slot;
               continue;
            }

            layoutPending = false;
            result = 2;
            break;
         }

         result = 0;
         break;
      }

      return result;
   }

   public static boolean isRunning() {
      return !layoutPending;
   }

   public static void clearActors2() {
      actors2 = null;
      layoutPending = false;
      currentIndex = 0;
   }

   public static void drawActors() {
      if(layoutPending) {
         if(layoutType == 1) {
            for(int i = 0; i < actors2.length; ++i) {
               // Keys that are already done are no longer drawn; only actors from currentIndex
               // onward are shown.
               if(currentIndex <= i) {
                  actors2[i].update(MathUtil.frameTime);
                  actors2[i].setPosition(anchorX + offsets[i], anchorY);
                  actors2[i].draw();
               }
            }
         } else if(layoutType == 2) {
            actors2[0].update(MathUtil.frameTime);
            actors2[0].setPosition(anchorX, anchorY - 150);
            actors2[0].draw();
            MathUtil.graphics.setColor(0);
            MathUtil.fillRect(MathUtil.graphics, anchorX - 13, anchorY - 151, 27, 6);
            MathUtil.graphics.setColor(16777215);
            MathUtil.fillRect(MathUtil.graphics, anchorX - 12, anchorY - 150, 25, 4);
            MathUtil.graphics.setColor(16711680);
            // The red fill is proportional to progress inside the 25-pixel bar. For example, 60
            // gives 15 pixels.
            MathUtil.fillRect(MathUtil.graphics, anchorX - 12, anchorY - 150, layoutDelay * 25 / 100, 4);
         } else if(layoutType == 3) {
            actors2[0].update(MathUtil.frameTime);
            actors2[0].setPosition(anchorX - 12, anchorY - 75);
            actors2[0].draw();
         }

      }
   }

   public static void quitToMenu() {
      if(hoverUnit != null) {
         hoverUnit.storeState(48);
         hoverUnit.state = 1;
         hoverUnit.playAnimation(0, 1);
         startScroll(11);
      }
   }

   public static boolean isPlayerIdle() {
      return hoverUnit != null && hoverUnit.state == 0;
   }

   public static void clearSelection() {
      selectionActive = false;
      selectedRow = -1;
      selectedColumn = -1;
   }

   static int readSpriteInfo(byte[] data, int offset, short[] info) {
      int pos = readSpriteHeader(data, offset, info);
      info[5] = MathUtil.readShort(data, pos);
      pos += 2;
      info[6] = MathUtil.readShort(data, pos);
      pos += 2;
      // After the base fields come two 16-bit size values and six unsigned bytes. The return value
      // is the offset just past the last byte read.
      info[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
      return pos + 1;
   }

   public static void saveRecord2() {
      SaveFile saveFile = null;
      try {
         saveFile = SaveFile.open("/RECORD_LANG", true);
         ByteArrayOutputStream stream = new ByteArrayOutputStream(7);
         (new DataOutputStream(stream)).writeInt(languageIndex);
         byte[] data = stream.toByteArray();
         // An empty store gets a new record; otherwise record 1 is overwritten. The value is a
         // 4-byte int.
         if(saveFile.getCounter() == 0) {
            new StringBuffer().append("add new record id = ").append(saveFile.append(data, 0, data.length)).toString();
         } else {
            saveFile.write(1, data, 0, data.length);
         }
      } catch (Exception error) {
         new StringBuffer().append("Error: ").append(error).toString();
      }

      // Close runs in its own try, so it is still attempted after a failed write.
      try {
         saveFile.close();
      } catch (Exception error) {
         ;
      }

   }

   public static void setScene(int scene) {
      clearKeyState();
      // Going from mode 11 to scene 15 marks the ending as pending.
      if(currentState == 11 && scene == 15) {
         endingPending = true;
      }

      nextScene = scene;
      paused = true;
      tick = 0;
      // Scenes 11, 12 and 14 count as special; every other scene clears the flag.
      if(scene != 11 && scene != 12 && scene != 14) {
         inSpecial = false;
      } else {
         inSpecial = true;
      }

   }

   public static void setGridCell(int value, int x, int y) {
      if(x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
         // The grid is row-major and stores value - 1. Coordinates outside mapSize are ignored.
         gridData[mapSize[0] * y + x] = (byte)(value - 1);
      }

   }

   public static void startTransition(int x, int y, int width, int height) {
      MathUtil.beginEffect(4);
      MathUtil.setFadeArea(x, y, width, height);
      isSlideOut = true;
      drawCounter = 0;
   }

   static void drawTile(int textId, int layer, int frame, int x, int y) {
      drawTextWithStats(getLocalizedString(textId), layer, frameMapA[layer][frame], x, y, -1, false);
   }

   static void allocCells(int layer, int column, int[] items) {
      int spriteCount = items.length * 4;
      // There are 4 frame blocks and 4 text blocks per item. With 3 items that gives 24 frame
      // slots.
      int frameCount = items.length * 4 + spriteCount;
      cellSprites = new Sprite[spriteCount];
      cellFrames = new short[frameCount][];
   }

   public static void loadMap(int layer, int[] newTileMap, int newMapId) {
      mapLoaded = true;
      mapId = newMapId;
      lastX = -1;
      lastY = -1;
      lastZ = -1;
      tileMap = newTileMap;
      int cellCount = (frameMapA[newMapId].length - 2) / 2;
      cellCache = new int[cellCount][];
      // Sized by the 20-entry item table: the dialog's two keys would give too few rows for its
      // records.
      allocCellData(layer, newMapId, cooldowns);

      for(int cell = 0; cell < cellCount; ++cell) {
         int row = cell * 2 + 2;
         if(row >= frameMapA[newMapId].length || frameMapA[newMapId][row] == null) {
            break;
         }

         short x = frameMapA[newMapId][row][2];
         short y = frameMapA[newMapId][row][3];
         short normalFrame = frameMapA[newMapId][row][6];
         short selectedFrame = frameMapA[newMapId][row][8];
         // Only the normal (block 0) and selected (block 1) variants are built here. Their texts
         // go to blocks 4 and 5, so cellData must hold at least 6 blocks of cellCount.
         int normalSlot = cellCount * 0 + cell;
         short[] frame = buildCellFrame(newMapId, normalSlot, x, y, frameMapA[newMapId][row]);
         cellData[normalSlot] = frame;
         cellCache[cell] = computeBounds(frame);
         short[] text = frameMapA[newMapId][row + 1];
         cellData[cellCount * 4 + cell] = text;
         int selectedSlot = cellCount * 1 + cell;
         // The selected frame is swapped in only for the second build, then put back.
         frameMapA[newMapId][row][6] = selectedFrame;
         short[] selected = buildCellFrame(newMapId, selectedSlot, x, y, frameMapA[newMapId][row]);
         cellData[selectedSlot] = selected;
         short[] selectedText = frameMapA[newMapId][row + 1];
         cellData[cellCount * 5 + cell] = selectedText;
         frameMapA[newMapId][row][6] = normalFrame;
      }

   }

   static void drawSprite(int layer, short[] info, int offsetX, int offsetY) {
      int x = info[2] + offsetX;
      int y = info[3] + offsetY;
      short width = info[5];
      short height = info[6];
      int red = info[8] & 0xff;
      int green = info[9] & 0xff;
      int blue = info[10] & 0xff;
      int alpha = info[7] & 0xff;
      // The colour is packed as ARGB. Alpha 0 draws nothing, and 255 uses the opaque path.
      int color = red << 16 | alpha << 24 | green << 8 | blue;
      if(alpha != 0) {
         if(alpha == 255) {
            MathUtil.setColor(color);
            MathUtil.fillRect(x, y, width, height);
         } else {
            MathUtil.setArgbColor(color);
            MathUtil.fillAlphaRect(MathUtil.graphics, x, y, width, height);
         }
      }
   }

   public static void drawCursor(Graphics g) {
      if(fading && cursorTimer != 0) {
         if(backgroundImage == null) {
            backgroundImage = new Sprite(actorPool[31], 0, 0);
            backgroundImage.setAnimation(0, -1);
         }

         if(backgroundImage != null) {
            // Without that flag the image is mirrored (flag bit 1) and anchored at x 854 instead
            // of 0.
            if(hasFlag2(1048576)) {
               backgroundImage.drawFlags &= -2;
               backgroundImage.setPosition(0, 0);
            } else {
               backgroundImage.drawFlags |= 1;
               backgroundImage.setPosition(854, 0);
            }

            backgroundImage.update(MathUtil.frameTime);
            backgroundImage.draw();
         }
      }

   }

   public static void loadLevel(String text) {
      textLine = 0;
      nextState = -1;
      messageText = text;
      // Text is wrapped to 804 pixels before the line count is read, so lineCount matches the
      // wrapped text.
      wrappedText = mapLayers[7].wrapText(messageText, 804);
      mapLayers[7].setText(wrappedText);
      SpriteSheet font = mapLayers[7];
      lineCount = SpriteSheet.getLineCount();
      textVisible = true;
   }

   static void setShowCursor(boolean enabled) {
      fading = enabled;
      // The timer is reset on every call, even when the cursor is being hidden.
      cursorTimer = 171;
   }

   // The selected row is drawn in the second pass so that it lies on top of the others.
   static void drawBoard(int[] items, int layer, int style, int selected, int total, int first, int visible) {
      // Pass 0 draws every unselected row. Pass 1 draws only the selected row, so it is painted
      // last.
      for(int pass = 0; pass < 2; ++pass) {
         for(int row = 0; row < MathUtil.min(total, visible); ++row) {
            // Rows wrap around the list, so with total 5, first 3 and row 3, the slot is 1.
            int slot = (first + row) % total;
            int spacing = 20 + 20;
            int scroll = -(first * 40);
            if((selected == slot || pass != 0) && (selected != slot || pass != 1)) {
               int frameIndex;
               int textIndex;
               // The slot blocks follow the layout built by loadMapFrames: frames 0 to 3 are
               // normal, selected, alt and extra, and their texts are at blocks 4 to 7.
               if(selected == slot) {
                  if(loadCount == -1 && screenState != 2 || loadCount == -1 && screenState == 2 && nextState != 18) {
                     // While blinking, the selected row alternates every 100 ms between the normal
                     // and extra frames, but always keeps the extra text.
                     frameIndex = lastUpdate / 100L % 2L != 0L ? total * 0 + slot : total * 3 + slot;
                     textIndex = total * 7 + slot;
                  } else {
                     frameIndex = total * 1 + slot;
                     textIndex = total * 5 + slot;
                  }

                  // The selected cell's frame and text positions are saved as camera points for
                  // other drawing code.
                  cameraPoints[0][0] = cellFrames[frameIndex][2];
                  cameraPoints[0][1] = cellFrames[frameIndex][3];
                  cameraPoints[1][0] = cellFrames[textIndex][2];
                  cameraPoints[1][1] = cellFrames[textIndex][3];
               } else if((items[slot] & -2147483648) == Integer.MIN_VALUE) {
                  frameIndex = total * 2 + slot;
                  textIndex = total * 6 + slot;
               } else {
                  frameIndex = total * 0 + slot;
                  textIndex = total * 4 + slot;
               }

               int x = cameraTracks[row + 2][0] >> 8;
               int y = cameraTracks[row + 2][1] >> 8;
               // Mode 6 draws the cells at their built positions, with no track offset or scroll.
               if(currentState == 6) {
                  scroll = 0;
                  x = 0;
                  y = 0;
               }

               drawSpriteEntry(layer, cellFrames[frameIndex], x + 0, scroll + y);
               // The highlighted slot keeps its frame but its text is not drawn.
               if(highlightSlot != slot) {
                  drawLabel(items[slot] & 268435455, layer, cellFrames[textIndex], x, y + scroll);
               }
            }
         }
      }

   }

   public static boolean isKeyAllowed(byte key) {
      boolean allowed;
      // Keys found by indexOfKey are always allowed. Otherwise the allowed set depends on the
      // transition phase and scrollX.
      if(findRow(emptyRows, key) != -1) {
         allowed = true;
      } else if(loadPhase == 0) {
         allowed = containsByte(codeOne, key);
      } else {
         if(loadPhase == 1) {
            if(progressPos == 3) {
               return containsByte(emptyBytes, key);
            }

            if(progressPos >= 13 && progressPos < 57) {
               return containsByte(codeList, key);
            }
         }

         allowed = false;
      }

      return allowed;
   }

   static boolean isEnemy(Actor actor) {
      boolean result;
      // Kind 100 counts only when aggressive or attribute 0 is 6. Kind 9 needs attribute 7 equal
      // to 4 and its hitBox in the wide view. Flag 16 excludes an actor in the first and third checks.
      if(actor.kind == 100 && (actor.params[0] == 6 || actor.isActive()) && (actor.flags & 16) == 0) {
         result = true;
      } else if(actor.kind == 9 && actor.params[7] == 4 && rectsOverlap(actor.hitBox, cameraBoundsMax)) {
         result = true;
      } else if((actor.flags & 16) == 0 && (actor.flags & 0x8000) == 0 && !isCollectible(actor)) {
         result = (actor.flags & 8) != 0 || rectsOverlap(actor.hitBox, blockMask);
      } else {
         result = false;
      }

      return result;
   }

   // Grows the bounds so that they also cover the other bounds.
   public static int[] mergeBounds(int[] bounds, int[] other) {
      // Bounds are stored as min x, min y, max x, max y. The first array is changed in place and
      // returned.
      bounds[0] = MathUtil.min(bounds[0], other[0]);
      bounds[1] = MathUtil.min(bounds[1], other[1]);
      bounds[2] = MathUtil.max(bounds[2], other[2]);
      bounds[3] = MathUtil.max(bounds[3], other[3]);
      return bounds;
   }

   public static int scanDistance(int layer, int start, int step) {
      int pos = start + step;
      int distance;
      // The scan stops at the first solid tile. Leaving the range gives 0, so 0 means nothing was
      // found as well as no distance.
      while(!Actor.isWalkableType(getTileValue(layer, pos))) {
         if(pos < 0 || pos >= mapSize[1]) {
            distance = 0;
            return distance;
         }

         pos += step;
         if(pos < 0 || pos >= mapSize[1]) {
            distance = 0;
            return distance;
         }
      }

      distance = pos - start;
      return distance;
   }

   static int readExtendedSpriteInfo(byte[] data, int offset, short[] info) {
      int pos = readSpriteHeader(data, offset, info);
      info[5] = MathUtil.readShort(data, pos);
      pos += 2;
      info[6] = MathUtil.readShort(data, pos);
      pos += 2;
      info[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
      // This is the same layout as readSpriteInfo with four more unsigned bytes, filling info up
      // to index 16.
      pos++;
      info[13] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[14] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[15] = (short) (MathUtil.readByte(data, pos) & 0xff);
      pos++;
      info[16] = (short) (MathUtil.readByte(data, pos) & 0xff);
      return pos + 1;
   }

   // Inserts a comma between every group of three digits.
   static String formatThousands(String text) {
      int length = text.length();
      // The commas go between groups of three, so 6 digits give 1 comma and 7 give 2. An empty
      // string gives -1, so the loop does nothing.
      int commas = length % 3 == 0 ? length / 3 - 1 : length / 3;
      StringBuffer buffer = new StringBuffer(text);
      for(int i = 0; i < commas; ++i) {
         // The inserts run from the right end, so earlier insert positions are not shifted. For
         // example, "1234567" gets commas at positions 4 and 1, giving "1,234,567".
         buffer.insert(length - (i + 1) * 3, ',');
      }

      return buffer.toString();
   }

   public static void reloadTextPack() {
      loadLanguage();
      loadStrings(getLanguageDir(languageIndex), 0);
   }

   public static void startExit(int type, int length, int speed, int delay) {
      // A request is ignored while an exit is already running, so the first caller's parameters
      // stay in force.
      if(!exiting) {
         fadeTimer = 0;
         MathUtil.resetKeys();
         exiting = true;
         exitX = type;
         exitY = length;
         exitWidth = speed;
         exitHeight = delay;
      }
   }

   static void allocCellData(int layer, int column, int[] items) {
      int length = items.length;
      // Only a normal and a selected slot are kept per item, so 3 items give 6 entries.
      int frameCount = items.length + length;
      cellSprites = new Sprite[length];
      cellData = new short[frameCount][];
   }

   static void loadAnimationSet(int setIndex, boolean usePack) {
      // Frames already loaded are reused. The pack is opened only around a fresh load when asked.
      if(frameMapA[setIndex] != null) {
         buildLayerRefs(setIndex);
      } else {
         if(usePack) {
            MathUtil.openPack("/20");
         }

         loadLayerData(setIndex);
         if(usePack) {
            MathUtil.closePack();
         }
      }
   }

   public static void buildMenu(int layer, int[] items, int newMapId) {
      mapLoaded = true;
      mapId = newMapId;
      lastX = -1;
      lastY = -1;
      lastZ = -1;
      // Row 0 and row 1 are headers, and each cell then takes two rows: a frame row and a text
      // row. For example, 10 rows give 4 cells.
      int cellCount = (frameMapA[newMapId].length - 2) / 2;
      if(currentState == 10 && !bonusUnlocked) {
         cellCache = new int[cellCount - 1][];
      } else {
         cellCache = new int[cellCount][];
      }

      allocCells(layer, newMapId, items);

      for(int cell = 0; cell < cellCount; ++cell) {
         int row = cell * 2 + 2;
         // A shorter table or a null row ends the build early. The slots left over stay as
         // resetCells left them.
         if(row >= frameMapA[newMapId].length || frameMapA[newMapId][row] == null) {
            break;
         }

         short x = frameMapA[newMapId][row][2];
         short y = frameMapA[newMapId][row][3];
         short normalFrame = frameMapA[newMapId][row][6];
         short selectedFrame = frameMapA[newMapId][row][8];
         short altFrame = frameMapA[newMapId][row][6];
         short extraFrame = frameMapA[newMapId][row][7];
         short normalColor = frameMapA[newMapId][row + 1][8];
         short selectedColor = frameMapA[newMapId][row + 1][8];
         short altColor = frameMapA[newMapId][row + 1][15];
         short extraColor = frameMapA[newMapId][row + 1][8];
         int normalSlot = cellCount * 0 + cell;
         int normalTextSlot = cellCount * 4 + cell;
         short[] frame = buildCellFrame(newMapId, normalSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[normalSlot] = frame;
         // cellCache is one entry shorter in mode 10 until all cells are unlocked. In that case
         // the last cell still gets frames but no bounds.
         if(cell < cellCache.length) {
            cellCache[cell] = computeBounds(frame);
         }

         short[] text = frameMapA[newMapId][row + 1];
         cellFrames[normalTextSlot] = text;
         int selectedSlot = cellCount * 1 + cell;
         // The frame and colour fields of the shared row are changed on purpose so that
         // buildCellFrame produces each variant. They are put back to normal at the end of each
         // cell, so frameMapA is unchanged afterwards.
         frameMapA[newMapId][row][6] = selectedFrame;
         frameMapA[newMapId][row + 1][8] = selectedColor;
         short[] selected = buildCellFrame(newMapId, selectedSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[selectedSlot] = selected;
         // The text rows are copied because the colour field is changed again for the next
         // variant. The normal text at block 4 is the row itself and is not copied.
         short[] selectedText = copyShorts(frameMapA[newMapId][row + 1]);
         cellFrames[cellCount * 5 + cell] = selectedText;
         int altSlot = cellCount * 2 + cell;
         frameMapA[newMapId][row][6] = altFrame;
         frameMapA[newMapId][row + 1][8] = altColor;
         short[] alt = buildCellFrame(newMapId, altSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[altSlot] = alt;
         short[] altText = copyShorts(frameMapA[newMapId][row + 1]);
         cellFrames[cellCount * 6 + cell] = altText;
         int extraSlot = cellCount * 3 + cell;
         frameMapA[newMapId][row][6] = extraFrame;
         frameMapA[newMapId][row + 1][8] = extraColor;
         short[] extra = buildCellFrame(newMapId, extraSlot, x, y, frameMapA[newMapId][row]);
         cellFrames[extraSlot] = extra;
         short[] extraText = copyShorts(frameMapA[newMapId][row + 1]);
         cellFrames[cellCount * 7 + cell] = extraText;
         frameMapA[newMapId][row][6] = normalFrame;
         frameMapA[newMapId][row + 1][8] = normalColor;
      }

   }
  public static boolean hasSaveSlot;

  static Sprite menuImage;
  static Sprite panelImage;
  static Actor exitSprite;
  static Actor glowSprite;
  static Actor borderSprite;
  static Actor markerSprite;

  static byte[][] noRows = new byte[0][];
  public static int selectedItem = -1;

  public static boolean hasSaveData = false;
  public static boolean debugEnabled;
  
  public static Sprite overlayImage;
  static int[] pixelBuffer;
  static int[] savedScores;
  static Sprite[] animPlayers;

  /**
   * Draws one map record and does nothing unless its flag at index 10 is 1. Index 17 selects an
   * animation player, and -1 falls back to a static sheet frame.
   */
  static void drawAnimatedRecord(int tileId, short[] record, int drawX, int drawY) {
    if (record[10] == 1) {
      short setIndex = record[5];
      short frame = record[6];
      short playerIndex = record[17];
      short startTime = record[14];
      short moveX = record[15];
      short moveY = record[16];
      SpriteSheet sheet = mapLayers[Tables.spriteSetIds[setIndex]];
      if (sheet != null) {
        // The slide offset is applied in modes 0 and 2, and in any mode while animClock is 0.
        if (gameMode == 0 || gameMode == 2 || elapsedTime == 0) {
          // step is remaining / 20. With animClock 0 and startTime 0, remaining is 400 and step is
          // 20.
          int remaining = 400 - elapsedTime - startTime;
          // The back offset is -5% of the move. A moveX of 100 gives backX -5, and the record
          // rests there before settling.
          int backX = -(moveX * 5) / 100;
          int backY = -(moveY * 5) / 100;
          int step = remaining * 50 / 1000;
          // Positive steps count down toward arrival. total is always 210 (1+..+20), and done sums
          // every k >= step. At step 20 done is 20, so 190/210 of the move is still left. At step
          // 1 done is 210, so only the back offset remains.
          if (step >= 0) {
            // ease in over 20 steps
            int done = 0;
            int total = 0;
            for (int k = 1; k <= 20; k++) {
              total += k;
              if (k >= step) {
                done += k;
              }
            }
            drawX = (total - done) * moveX / total + backX + drawX;
            drawY = (total - done) * moveY / total + backY + drawY;
          } else {
            // settle back over 5 steps
            int done = 0;
            int total = 0;
            for (int k = 1; k <= 5; k++) {
              total += k;
              if (k >= -step) {
                done += k;
              }
            }
            drawX = backX * done / total + drawX;
            drawY = backY * done / total + drawY;
          }
        }
        // The sheet's palette is saved and put back after the draw. The sheet is shared, so a
        // per-record palette must not leak into later draws.
        int oldPalette = sheet.getPalette();
        if (record[9] == 1) {
          sheet.setPalette(record[8]);
        }
        // The player's own animation is used only while it is playing (>= 0). Otherwise the static
        // frame at index 6 is drawn.
        if (playerIndex >= 0 && animPlayers[playerIndex].getAnimation() >= 0) {
          animPlayers[playerIndex].setPosition(drawX + record[2], drawY + record[3]);
          animPlayers[playerIndex].draw();
        } else {
          sheet.drawFrame(MathUtil.screenGraphics, frame, record[2] + drawX, record[3] + drawY, 0);
        }
        sheet.setPalette(oldPalette);
      }
    }
  }

  public static void drawBackgroundTint(Graphics g) {
    if (bgAlpha > 0) {
      MathUtil.setArgbColor(bgColor | bgAlpha << 24);
      MathUtil.fillAlphaRect(g, 0, 0, 854, 480);
    }
  }

  public static void addEffect(Actor sprite) {
    // At most 299 entries are added. resetState clears 300 slots, so one slot is always free for
    // the shift done by insertEntry.
    if (effectCount2 < 299) {
      // A new effect is inserted before the first entry of the same group, which keeps each group
      // together. With no match it goes at the end.
      for (int i = 0; i < effectCount2; i++) {
        if (isBefore(sprite, effects[i])) {
          insertEntry(effects, sprite, i, effectCount2);
          effectCount2++;
          return;
        }
      }
      insertEntry(effects, sprite, effectCount2, effectCount2);
      effectCount2++;
      return;
    }
  }

  /**
   * Returns the screen to its empty state. The dialog is freed before its reference is dropped.
   * Level data is cleared only when resetScore is true.
   */
  static void resetState(boolean resetScore) {
    backgroundImage = null;
    introImage = null;
    resetBanner();
    initialized3 = true;
    autoZoom = true;
    fading = false;
    dirty = true;
    dialogIndex = 0;
    dialogState = 0;
    bufferSprite = null;
    restoreSprite();
    player = null;
    exitSprite = null;
    borderSprite = null;
    lastSprite = null;
    glowSprite = null;
    markerSprite = null;
    buttonSprite = null;
    focusObject = null;
    bannerSprite = null;
    bannerSprite2 = null;
    iconSprite = null;
    shadowSprite = null;
    overlayImage = null;
    hoverUnit = null;
    effectCount2 = 0;
    savedScores = null;
    pixelBuffer = null;
    menuImage = null;
    panelImage = null;
    fadeAlpha = 0;
    fadeStep = 0;
    bgColor = 16777215;
    bgAlpha = 0;
    if (dialog != null) {
      dialog.free();
      dialog.clearSprites();
      dialog = null;
    }
    dataLoaded = 0;
    effectLevel = 0;
    Actor.cooldown = 0;
    fadeAlpha = 0;
    resetRect();
    stopFadeOut();
    stopFadeIn();
    resetShake();
    if (effects != null) {
      for (int i = 0; i < 300; i++) {
        if (effects[i] != null) {
          effects[i] = null;
        }
      }
    }
    specialCount =  0;
    if (extraSprites != null) {
      for (int i = 0; i < 600; i++) {
        if (extraSprites[i] != null) {
          extraSprites[i] = null;
        }
      }
    }
    effectCount =  0;
    if (effectSprites2 != null) {
      for (int i = 0; i < 100; i++) {
        if (effectSprites2[i] != null) {
          effectSprites2[i] = null;
        }
      }
    }
    setScroll( 0, 0);
    lastLevelIndex =  -1;
    lastHighlight =  -1;
    Actor.effectTimer = 0;
    if (resetScore) {
      clearLevelData();
    }
    resetTimer();
    clearActors2();
    Actor.clearBuffer();
    MathUtil.resetKeys();
  }

  /**
   * The header fills indices 0 to 4. The returned offset points just past index 15, so the next
   * record can be read from there.
   */
  static int readImageRecord(byte[] data, int offset, short[] record) {
    int pos = readSpriteHeader(data, offset, record);
    record[5] = MathUtil.readShort(data, pos);
    pos += 2;
    record[6] = MathUtil.readShort(data, pos);
    pos += 2;
    record[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[12] = MathUtil.readShort(data, pos);
    pos += 2;
    record[13] = MathUtil.readShort(data, pos);
    pos += 2;
    record[14] = MathUtil.readShort(data, pos);
    pos += 2;
    record[15] = (short) (MathUtil.readByte(data, pos) & 0xff);
    return pos + 1;
  }

  public static void reloadLevelData() {
    MathUtil.closePack();
    loadStrings(getLanguageDir(languageIndex), currentLevel + 1);
  }

  public static void applyDifficultyModifiers(int difficulty) {
    if (hasFlag2(256) || hasFlag2(512)) {
      spawnAt(200, -60);
      spawnAt(201, -50);
    } else if (hasFlag2(2048)) {
      spawnAt(200, -60);
      spawnAt(202, 100);
    } else if (hasFlag2(1024)) {
      spawnAt(200, -60);
      spawnAt(202, -70);
      spawnAt(203, -80);
    }
  }

  /**
   * Picks the saved start item for page i (0 when i < 0), resets it to 0 if it is past
   * maxPageIndex, and scrolls so the item is on screen. With 5 rows and item 7, cursorIndex
   * becomes 3.
   */
  public static void setPageRange(int i, int rowCount) {
    cursorIndex = 0;
    pageRows = rowCount;
    itemIndex = i < 0 ? 0 : pageStartIndex[i];
    if (itemIndex > maxPageIndex) {
      itemIndex = 0;
    }
    if (itemIndex > pageRows - 1) {
      cursorIndex = itemIndex - (pageRows - 1);
    }
  }

  /**
   * A count badge is drawn only for cells with a value above 0, and tileColors is indexed by that
   * value.
   */
  public static void drawCountBadge(int i, int cellX, int cellY) {
    int count = getTileValue((cameraX2 + cellX) / 40, (cameraY + cellY) / 40);
    if (count > 0) {
      MathUtil.screenGraphics.setColor(tileColors[count]);
      MathUtil.fillRect(MathUtil.screenGraphics, cellX, cellY + 1, 40, 40);
      MathUtil.screenGraphics.drawText(new StringBuffer().append("").append(count).toString(), cellX + 20, cellY + 20, 0);
    }
  }

  static void updateTileScript(int tileId, int animTimer, int drawX, int drawY) {
    if (frameMapA[tileId][animTimer] != null) {
      drawSpriteEntry(tileId, frameMapA[tileId][animTimer], drawX, drawY);
    }
  }

  /**
   * messageInfo[2] counts frames and reveals that many letters, ending with a random capital A..Z,
   * until it reaches messageInfo[1].
   */
  public static void drawScrollingText(Graphics g) {
    if (messageText != null) {
      messageInfo[2]++;
      String text;
      if (messageInfo[2] < messageInfo[1]) {
        // reveal the text one letter at a time, ending with a random letter
        text = new StringBuffer().append(messageText.substring(0, messageInfo[2])).append((char) (MathUtil.randomInt(0, 25) + 65)).toString();
      } else {
        text = messageText;
        // After the full text is shown, messageInfo[4] drops by 3 each frame as a 0..100 percent
        // alpha. The message is cleared once it would reach 3 or less. For example, 100 gives
        // alpha 255*97/100 = 247 on the first fading frame.
        messageInfo[4] -= 3;
        if (messageInfo[4] - 3 <= 0) {
          clearMessage();
        }
        mapLayers[6].setAlpha(0, messageInfo[4] * 255 / 100);
      }
      mapLayers[6].setPalette(0);
      mapLayers[6].drawString(g, text, 20, 360, 20);
      // Layer 6 is shared, so its alpha goes back to opaque after drawing.
      mapLayers[6].setAlpha(0, 255);
    }
  }

  /**
   * Slot 4 of recentScores is cleared only when validation is true.
   */
  public static void clearCounters(boolean validation) {
    baseScore = 0;
    selectedRow = 0;
    recentScores[0] = 0;
    recentScores[1] = 0;
    recentScores[2] = 0;
    recentScores[3] = 0;
    if (validation) {
      recentScores[4] = 0;
    }
  }

  /**
   * Besides the listed kinds, any sprite sharing the group of the player's anchor blocks. This
   * needs player to be non-null.
   */
  static boolean isBlockingSprite(Actor sprite) {
    return sprite.kind == 0 || sprite.kind == 2 || sprite.kind == 200 || sprite.kind == 201 || sprite.kind == 202 || sprite.kind == 203 || (player.anchor != null && sprite.groupId == player.anchor.groupId);
  }

  /**
   * The +1 makes max inclusive, because randomInt's upper bound is treated as exclusive, as its
   * other calls with array lengths show.
   */
  public static int randomRange(int min, int max) {
    return MathUtil.randomInt(min, max + 1);
  }

  /**
   * max is tested first, so if min > max the result is max.
   */
  public static int clampInt(int inputNumber, int min, int max) {
    return inputNumber > max ? max : (inputNumber < min ? min : inputNumber);
  }

  /**
   * Sort order: blocking sprites 4, flag 32768 2, flag 32 1, flag 4 or inside the camera bounds
   * -16, and everything else 8.
   */
  static int spriteZOrder(Actor sprite) {
    return isBlockingSprite(sprite) ? 4 : ((sprite.flags & 32768) != 0 ? 2 : ((sprite.flags & 32) != 0 ? 1 : ((sprite.flags & 4) != 0 || isVisibleSprite(sprite) ? -16
        : 8)));
  }

  /**
   * Index 17 is set to -1 here. drawAnimatedRecord reads -1 as "no animation player" and uses the
   * sheet frame instead.
   */
  static int readAnimationRecord(byte[] data, int offset, short[] record) {
    int pos = readSpriteHeader(data, offset, record);
    record[5] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[6] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[7] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[13] = MathUtil.readShort(data, pos);
    pos += 2;
    record[14] = MathUtil.readShort(data, pos);
    pos += 2;
    record[15] = MathUtil.readShort(data, pos);
    pos += 2;
    record[16] = MathUtil.readShort(data, pos);
    // no animation player attached yet
    record[17] = -1;
    // The +2 skips two bytes after the index 16 short that are not stored, and the other +2 covers
    // that short itself. Callers rely on this returned offset to find the next record.
    return pos + 2 + 2;
  }

  /**
   * Steps the index and wraps past 6 back to 0, then reloads text and refreshes the UI in that
   * order.
   */
  static void cycleLanguage() {
    languageIndex++;
    new StringBuffer().append("packname = .................... ").append(languageIndex).toString();
    if (languageIndex > 6) {
      languageIndex = 0;
    }
    reloadTextPack();
    reloadLevelData();
  }

  static void drawAnimatedTile(int tileId, int animTimer, int drawX, int drawY) {
    drawAnimatedRecord(tileId, frameMapA[tileId][animTimer], drawX, drawY);
  }

  public static boolean isLevelUnlocked(int i) {
    for (int n = 0; n < ScreenLayout.defaultRange.length; n++) {
      if (currentLevel == ScreenLayout.defaultRange[n][0] && i == ScreenLayout.defaultRange[n][1]) {
        return true;
      }
    }
    return false;
  }

  /**
   * This is an integer distance estimate: a+b minus 5/8 of the smaller value. For (3,4), min 3
   * gives 7-1-0+0 = 6, against a true value of 5.
   */
  public static int approxHypot(int a, int b) {
    if (a != 0 || b != 0) {
      if (a < 0) {
        a =  -a;
      }
      if (b < 0) {
        b =  -b;
      }
      int temp = (a > b ? b : a);
      return a + b - (temp >> 1) - (temp >> 2) + (temp >> 3);
    }
    return 0;
  }

  static int readMixedRecord(byte[] data, int offset, short[] record) {
    int pos = readSpriteHeader(data, offset, record);
    record[5] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[6] = MathUtil.readShort(data, pos);
    pos += 2;
    record[7] = MathUtil.readShort(data, pos);
    pos += 2;
    record[8] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[9] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[10] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[11] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[12] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[13] = (short) (MathUtil.readByte(data, pos) & 0xff);
    pos += 1;
    record[14] = (short) (MathUtil.readByte(data, pos) & 0xff);
    return pos + 1;
  }

  /**
   * Maps the first two letters of the locale to indices 0..6, the same range cycleLanguage wraps
   * within. Unknown codes fall back to 0.
   */
  static void detectLanguage() {
    String locale = getLocale().substring(0, 2).toUpperCase();
    if (locale.compareTo("EN") == 0) {
      languageIndex = 0;
    } else if (locale.compareTo("FR") == 0) {
      languageIndex = 1;
    } else if (locale.compareTo("DE") == 0) {
      languageIndex = 2;
    } else if (locale.compareTo("ES") == 0) {
      languageIndex = 3;
    } else if (locale.compareTo("IT") == 0) {
      languageIndex = 4;
    } else if (locale.compareTo("BR") == 0) {
      languageIndex = 5;
    } else if (locale.compareTo("PT") == 0) {
      languageIndex = 6;
    } else {
      languageIndex = 0;
    }
  }

  /**
   * A widget is created once: only if the level does not exclude it, it is visible, an action slot
   * or an ignored key, and its slot is still empty.
   */
  public static void loadUiWidget(int i) {
    if (!isLevelUnlocked(i) && (spriteNeeded[i] == 1 || isActionSlot(i) || isIgnoredKey(i)) && actorPool[i] == null) {
      actorPool[i] = new SpriteSheet();
      switch (i) {
      case 0:
        actorPool[i] = createSprite(i, 255, true, true);
        break;
      case 2:
        actorPool[i] = createSprite(i, 0,  false,  false);
        actorPool[i].setFrameOffset(0, 0);
        actorPool[i].setAlpha(0, 128);
        break;
      case 4:
        actorPool[i] = createPalettedSprite(i, 1, 2,  - 1,  true,  true,  false);
        break;
      case 6:
        actorPool[i] = createSprite(i, 3, true, true);
        break;
      case 7:
      case 8:
      case 11:
      case 14:
      case 31:
      case 32:
      case 33:
      case 34:
      case 37:
        actorPool[i] = createPalettedSprite(i, 1, 2,  - 1,  true,  true,  false);
        break;
      case 9:
        actorPool[i] = createSprite(i, 1, true, true);
        break;
      case 10:
      case 22:
      case 23:
      case 26:
      case 29:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
        actorPool[i] = createPalettedSprite(i, 1, 4, 127, true, true, false);
        break;
      case 13:
        actorPool[i] = createSprite(i, 0,  false,  false);
        actorPool[i].setFrameOffset(0, 1);
        break;
      case 16:
        actorPool[i] = createPalettedSprite(i, 15, 2,  - 1,  true,  true,  false);
        if (!useSmallMenus) {
          clearMenuSelection(i);
        }
        break;
      case 19:
        actorPool[i] = createPalettedSprite(i, 15, 2,  - 1,  false,  false,  false);
        if (!useSmallMenus) {
          clearMenuSelection(i);
        }
        break;
      case 20:
        actorPool[i] = createSprite(i, 1, true, true);
        break;
      case 21:
        actorPool[i] = createSprite(i, 1, true, true);
        recolorLayer(actorPool[i], 5, 0);
        break;
      case 24:
        actorPool[i] = createPalettedSprite(i, 7, 2,  - 1,  false,  false,  false);
        break;
      case 30:
        actorPool[i] = createSprite(i, 15, true, true);
        break;
      case 36:
        actorPool[i] = createPalettedSprite(i, 3, 2,  - 1,  true,  false,  false);
        break;
      case 43:
        actorPool[i] = createSprite(i, 1, true, true);
        // The keyboard image starts at the screen's bottom-right corner.
        keyboardImage = new Sprite(actorPool[43], 0, 0);
        keyboardImage.setPosition(854, 480);
        break;
      default:
        actorPool[i] = createSprite(i, 1, true, true);
        break;
      }
    }
  }

  /**
   * A new request is ignored while an earlier delay is still pending (queuedDelay > 0).
   */
  public static void queueDelayedAction(int i, int i1, int i2) {
    if (queuedDelay <= 0) {
      paddingLeft = i;
      paddingTop = i1;
      queuedDelay = i2;
    }
  }

  /**
   * Only records whose type at index 0 is 205 take the offset. Other records are left untouched.
   */
  static void setSpriteOffset(int tileId, int animTimer, int drawX, int offsetX) {
    if (frameMapA[tileId][animTimer][0] == 205) {
      frameMapA[tileId][animTimer][6] = (short) drawX;
      frameMapA[tileId][animTimer][7] = (short) offsetX;
    }
  }

  /**
   * Mode 1 darkens by 51 per frame and reaches 255 after 5 frames, then holds a cleared black
   * screen. Mode 2 lightens by 51 per frame and calls finishFadeOut once alpha is 0 or less.
   */
  public static void updateTransition(Graphics g) {
    switch (transitionMode) {
    case 1:
      transitionAlpha += 51;
      if (transitionAlpha < 255) {
        MathUtil.setArgbColor(transitionAlpha << 24);
        MathUtil.fillAlphaRect(g, 0, 0, 854, 480);
        break;
      } else if (transitionAlpha >= 255) {
        transitionAlpha = 255;
        g.setColor(0);
        MathUtil.fillRect(g, 0, 0, 854, 480);
        break;
      }
      break;
    case 2:
      transitionAlpha -= 51;
      MathUtil.setArgbColor(transitionAlpha << 24);
      MathUtil.fillAlphaRect(g, 0, 0, 854, 480);
      if (transitionAlpha <= 0) {
        resetTransition();
        break;
      }
      break;
    default:
      break;
    }
  }

  static void drawScrollLayer(boolean dxlevel) {
    if (dxlevel) {
      allocCellData(mapId, screenOffset, cooldowns);
    } else {
      allocCells(mapId, screenOffset, cooldowns);
    }
  }

  static boolean isVisibleSprite(Actor sprite) {
    return isInBounds(sprite.posX, sprite.posY, cameraBoundsMax);
  }

  /**
   * Points outside the map cost 2. Rows above the level's zero row cost 0. Every other cell costs
   * its grid byte plus 1, on 40-pixel cells.
   */
  public static int tileCostAt(int x, int y) {
    if (x < 0 || x >= mapSize[2] || y < 0 || y >= mapSize[3]) {
      return 2;
    }
    int tx = x / 40;
    int ty = y / 40 - getZero(currentLevel);
    // Grid rows are mapSize[0] cells wide, so the cell index is tx + ty * width.
    return ((ty < 0) ? 0 : (gridData[tx + ty * mapSize[0]] + 1));
  }

  static int readByteRecord(byte[] data, int offset, short[] record) {
    int pos = readSpriteHeader(data, offset, record);
    for (int field = 5; field < 17; field++) {
      record[field] = (short) MathUtil.readByte(data, pos);
      pos += 1;
    }
    record[17] = (short) MathUtil.readByte(data, pos);
    return pos + 1;
  }

  /**
   * If the property is missing or cannot be read, "EN" is returned.
   */
  static String getLocale() {
    String locale = null;
    try {
      locale = System.getProperty("microedition.locale");
    } catch (Exception e) {
    }
    return (locale == null) ? "EN" : locale;
  }

  /**
   * Zeroes every entry of the last frame except 0 and -1, then clears all the other frames.
   */
  public static void clearMenuSelection(int i) {
    SpriteSheet sprite = actorPool[i];
    int[] index = sprite.frameData[sprite.frameCount - 1];
    for (int j = 0; j < index.length; j++) {
      if (index[j] != 0 && index[j] != -1) {
        index[j] = 0;
      }
    }
    for (int i1 = 0; i1 < sprite.frameCount - 1; i1++) {
      sprite.clearFrame(i1);
    }
  }

  /**
   * Replaces the icon set for layout i, resets the current index, and starts a 50-tick pending
   * delay at the anchor point.
   */
  public static void setLayout(int i, int lx, int ly) {
    actors2 = null;
    layoutType = i;
    switch (layoutType) {
    case 1:
      actors2 = new Sprite[3];
      for (int i1 = 0; i1 < iconIndices.length; i1++) {
        iconIndices[i1] = MathUtil.randomInt(0, 9);
        actors2[i1] = new Sprite(actorPool[4], lx, ly);
        actors2[i1].setAnimation(iconIndices[i1] + 92,  - 1);
      }
      break;
    case 2:
      actors2 = new Sprite[1];
      actors2[0] = new Sprite(actorPool[4], lx, ly);
      actors2[0].setAnimation(162,  - 1);
      break;
    case 3:
      {
        actors2 = new Sprite[1];
        int index = MathUtil.randomInt(0, Tables.pixelSizes.length);
        iconIndices[0] = Tables.pixelSizes[index];
        actors2[0] = new Sprite(actorPool[4], lx, ly);
        actors2[0].setAnimation(Tables.frameIds[index],  - 1);
        break;
      }
    default:
      break;
    }
    currentIndex =  0;
    anchorX = lx;
    anchorY = ly;
    layoutPending = true;
    layoutDelay = 50;
  }

  /**
   * The sparkle effect toggles on and off after a random delay taken from shakeDelays. shakeCount
   * then ramps by 1 per frame between 0 and 100, and only that many sparks are moved and drawn.
   */
  private static void drawSparkles(Graphics g) {
    parseCount++;
    if (parseCount >= shakeLimit) {
      parseCount =  0;
      shakeLimit = shakeDelays[MathUtil.randomInt(0, 3)];
      parsingActive = !parsingActive;
    }
    // Positions and colours are filled in once. After that the sparks keep their state between
    // frames.
    if (!sparksReady) {
      for (int i = 0; i < 100; i++) {
        sparkX[i] = MathUtil.nextRandom();
        sparkY[i] = MathUtil.nextRandom();
        sparkColors[i] = sparkPalette[MathUtil.randomInt(0, sparkPalette.length)];
      }
      sparksReady = true;
    }
    if (parsingActive) {
      shakeCount++;
      if (shakeCount >= 100) {
        shakeCount = 100;
      }
    } else {
      shakeCount--;
      if (shakeCount <= 0) {
        shakeCount =  0;
      }
    }
    for (int i = 0; i < shakeCount; i++) {
      sparkX[i] -= 6;
      sparkY[i] += 12;
      // wrap around the visible screen area
      sparkX[i] = (sparkX[i] - cameraX2 + 854) % 854 + cameraX2;
      sparkY[i] = (sparkY[i] - cameraY + 480) % 480 + cameraY;
      g.setColor(sparkColors[i]);
      MathUtil.drawLine( sparkX[i] - cameraX2, sparkY[i] - cameraY, sparkX[i] - cameraX2 - 2, sparkY[i] - cameraY + 5);
    }
  }

  public static void setDebugEnabled(boolean p) {
    debugEnabled = p;
  }
    public static Actor mainActor;
    public static boolean stateChanged;
    public static int counter;
    public static boolean hasPendingAction;
    public static int activeItem;
    public static short[] frameIndices;
    public static int eventCounter;
    public static int flagBits;
    public static int menuDepth;
    public static Sprite clipSprite;
    public static int levelFlags;
    static Sprite messageSprite;
    static byte[] headerBytes = {30, 21};
    static int[] hudRect = new int[4];
    static int[] releaseTimers = new int[4];
    public static int selectedSlot = -1;
    public static int previousSlot = -1;
    public static int selectionValue = 0;
    public static boolean showDebugHeap;
    public static boolean helpShown;
    static String toastText;
    static int toastTimer;
    public static final int[] actorTypes;
    public static boolean slideActive;
    public static int slideOffset;
    public static boolean slideDirection;

    public static void updateSlide() {
        if (player != null && slideActive) {
            if (slideDirection) {
                slideOffset -= 40;
            } else {
                slideOffset += 40;
            }
            if (MathUtil.abs(slideOffset) > 1042) {
                slideActive = false;
            }
        }
    }

    static void addUnit(Actor unit) {
        // The count is capped at 599, so further units are dropped without notice. The same
        // applies to the draw list at 1500.
        if (specialCount < 599) {
            insertEntry(extraSprites, unit, specialCount, specialCount);
            specialCount++;
        }
    }

    static int readByteField(byte[] data, int pos, short[] outParams) {
        int idx = readSpriteHeader(data, pos, outParams);
        outParams[5] = (short) (MathUtil.readByte(data, idx) & 0xff);
        return idx + 1;
    }

    public static void resetLevel() {
        currentState = 1;
        previousState = -1;
        nextScene = -1;
        paused = false;
        stateChanged = true;
        counter = 0;
        elapsedTime = 0;
    }

    static void addEntity(Actor unit) {
        if (entityCount < 1500) {
            actors[entityCount] = unit;
            entityCount++;
        }
    }

    public static boolean isOutOfBounds(int x, int y) {
        return x < 0 || x >= mapSize[0] || y < 0 || y >= mapSize[1];
    }

    // Cells outside the map or above the level's first row count as value 2.
    public static int getTileValue(int x, int y) {
        int value;
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            int row = y - getZero(currentLevel);
            // gridData stores tile value minus one, row-major with mapSize[0] columns. For
            // example, cell (3,2) on a 10-wide map reads index 23.
            value = row < 0 ? 2 : gridData[row * mapSize[0] + x] + 1;
        } else {
            value = 2;
        }
        return value;
    }

    static int readShortFields(byte[] data, int pos, short[] outParams) {
        int idx = readSpriteHeader(data, pos, outParams);
        outParams[5] = (short) (MathUtil.readShort(data, idx) & 0xffff);
        int next = idx + 2;
        outParams[6] = (short) (MathUtil.readShort(data, next) & 0xffff);
        return next + 2;
    }

    public static final String getLocalizedString(int index) {
        // Only language 2 goes through convertText, and every other language returns the stored
        // text unchanged.
        return languageIndex == 2 ? stripAccents(messageLines[index]) : messageLines[index];
    }

    public static boolean isTargetable(Actor unit) {
        // A unit is targetable only in specific animation frames for its type. Types 38 and 41 are
        // also never targetable while isLocked() holds. Other types are never targetable.
        if (actorTypes[unit.params[0]] == 38) {
            if (isMapFlagA()) {
                return false;
            }
            if (unit.getCurrentFrame() == 0 || unit.getCurrentFrame() == 7 || unit.getCurrentFrame() == 2
                    || unit.getCurrentFrame() == 3 || unit.getCurrentFrame() == 4 || unit.getCurrentFrame() == 5
                    || unit.getCurrentFrame() == 9) {
                return true;
            }
        } else if (actorTypes[unit.params[0]] == 41) {
            if (isMapFlagA()) {
                return false;
            }
            if (unit.getCurrentFrame() == 53 || unit.getCurrentFrame() == 55 || unit.getCurrentFrame() == 57
                    || unit.getCurrentFrame() == 59) {
                return true;
            }
        } else if (actorTypes[unit.params[0]] == 39) {
            if (unit.getCurrentFrame() == 44 || unit.getCurrentFrame() == 46 || unit.getCurrentFrame() == 48) {
                return true;
            }
        } else if (actorTypes[unit.params[0]] == 22) {
            if (unit.getCurrentFrame() == 0) {
                return true;
            }
        } else if (actorTypes[unit.params[0]] == 34 && (unit.getCurrentFrame() == 55 || unit.getCurrentFrame() == 57)) {
            return true;
        }
        return false;
    }

    /**
     * Positions are fixed point with 8 fractional bits. >> 8 drops the fraction before the camera
     * offset is subtracted, and toPixelX/toPixelY do the reverse.
     */
    public static int toTileX(int pixelX) {
        return (pixelX >> 8) - Sprite.getCameraX(1) + 0;
    }

    public static void setCursor(int color, int alpha) {
        bgColor = color;
        bgAlpha = alpha;
    }

    public static int toTileY(int pixelY) {
        return (pixelY >> 8) - Sprite.getCameraY(1) + 0;
    }

    static void spawnAt(int spawnId, int hp) {
        short[] params = new short[5];
        params[0] = (short) spawnId;
        params[1] = -1;
        params[4] = (short) hp;
        Actor.createFromTable(spawnId, params);
    }

    public static int toPixelX(int tileX) {
        // + binds tighter than <<, so the camera offset is added before the shift back to fixed
        // point.
        return tileX - 0 + Sprite.getCameraX(1) << 8;
    }

    public static void setScroll(int x, int y) {
        cameraFocusX = cameraX2 = x;
        cameraFocusY = cameraY = y;
    }

    public static int toPixelY(int tileY) {
        return tileY - 0 + Sprite.getCameraY(1) << 8;
    }

    /**
     * This returns half the distance toward the target, capped to ±maxSpeed. When scaled, the cap
     * is divided by scaleDivisor first. For example, diff 100 with cap 30 gives 30, and diff -100
     * gives -30.
     */
    private static int clampMove(int diff, int maxSpeed) {
        if (isScaled) {
            maxSpeed /= scaleDivisor;
        }
        // Integer division truncates toward zero, so a diff of ±1 gives 0 and the move stops short
        // of the target.
        int half = diff / 2;
        if (half <= maxSpeed) {
            if (half < -maxSpeed) {
                maxSpeed = -maxSpeed;
            } else {
                maxSpeed = half;
            }
        }
        return maxSpeed;
    }

    public static void drawDebugInfo() {
        if (showDebugHeap) {
            int freeKb = (int) (Runtime.getRuntime().freeMemory() / 1024L);
            int totalKb = (int) (Runtime.getRuntime().totalMemory() / 1024L);
            if (mapLayers != null && mapLayers[6] != null && mapLayers[6].getImage() != null) {
                MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                MathUtil.setColor(-16777216);
                MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth() / 2, 20);
                MathUtil.setColor(16711680);
                MathUtil.drawString("HEAP = " + (totalKb - freeKb) + "K / " + totalKb + "K", 5, 0 + 5, 20);
            }
        }

        // This counts frames drawn during each window of at least one second. For example, 45
        // frames over 1500 ms gives 45*1000/1500 = 30. The result is kept in cameraLimitY, and
        // scrollOffset is reused as the counter.
        if (showDebugHeap) {
            ++scrollOffset;
            long now = System.currentTimeMillis();
            if (now - fpsTimestamp > 1000L) {
                cameraLimitY = scrollOffset * 1000 / (int) (now - fpsTimestamp);
                scrollOffset = 0;
                fpsTimestamp = now;
            }

            if (mapLayers != null && mapLayers[6] != null && mapLayers[6].getImage() != null) {
                MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                MathUtil.setColor(-16777216);
                MathUtil.graphics.fillRect(0, 20, MathUtil.getScreenWidth() / 3, 20);
                MathUtil.setColor(16711680);
                MathUtil.drawString("FPS = " + cameraLimitY, 5, 20 + 5, 20);
            }
        }

        if (helpShown) {
            MathUtil.graphics.setColor(0);
            MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
        }

        // The toast draws for toastTimer frames and clears itself on the first frame after the
        // timer reaches 0.
        if (toastText != null) {
            if (toastTimer <= 0) {
                toastText = null;
            } else {
                toastTimer--;
                MathUtil.setColor(-16777216);
                MathUtil.fillRect(0, 0, MathUtil.getScreenWidth() / 3, 20);
                MathUtil.setColor(-1);
                MathUtil.drawString(toastText, 0, 0, 20);
            }
        }
    }

    public static int getZero(int axis) {
        return 0;
    }

    public static Actor createFallingUnit(int sourceId, int targetId) {
        ensureActorLoaded(22);
        PathNode sNode = Actor.findEntityById(sourceId);
        PathNode tNode = Actor.findEntityById(targetId);
        int startX = sNode.x;
        int startY = sNode.y;
        int targetX = tNode.x;
        int targetY = tNode.y;
        // The landing point is random within ±20480 fixed-point units, which is ±80 whole units of
        // the target. The facing depends on whether the unit moves right or left.
        int endX = MathUtil.randomInt(targetX - 20480, targetX + 20480);
        int endY = MathUtil.randomInt(targetY - 20480, targetY + 20480);
        return spawnTypedActor(22, startX, startY, 0, 0, 0, 30, 0, 0,
                startX < endX ? Tuning.offset0 : Tuning.offset180,
                endX, endY);
    }

    public static void setBonusLevel(int index) {
        pageIndex = index;
    }

    public static void drawGameFrame(int lx, int ly) {
        handleEvent(lx, ly, 32, false, true, false, false);
    }

    // Pulsing screen border; alpha steps down and wraps back to 60.
    public static void drawBorder(int color) {
        // countdownFrames cycles 50, 40, 30, 20, 10, then back to 60 instead of 0. That gives
        // alphas of 127, 102, 76, 51, 25 and 153.
        countdownFrames -= 10;
        if (countdownFrames <= 0) {
            countdownFrames = 60;
        }

        // For example, 50*255/100 = 127, and shifting by 24 places it in the alpha byte. Values
        // stay at 153 or below, so the sign bit is never set.
        int alpha = countdownFrames * 255 / 100 << 24;
        int rgb = 0xffffff & color;
        MathUtil.setArgbColor(alpha | rgb);
        // The four strips form a 5 px frame on an 854x480 screen. The top and bottom strips are
        // inset by 5 px so the corners are not painted twice.
        MathUtil.fillAlphaRect(MathUtil.graphics, 5, 0, 854 - 10, 5);
        MathUtil.fillAlphaRect(MathUtil.graphics, 5, 480 - 5, 854 - 10, 5);
        MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 5, 480);
        MathUtil.fillAlphaRect(MathUtil.graphics, 854 - 5, 0, 5, 480);
    }

    public static void showMessage(int duration, int type) {
        if (messageSprite == null) {
            messageSprite = new Sprite(actorPool[4], 0, 0);
        }
        introImage = messageSprite;
        // A new message starts only after the current one has run out. A call while a message is
        // showing only creates the sprite and shows it. Unknown types keep the previous
        // animation.
        if (messageTimer <= 0 && duration > 0) {
            messageTimer = duration;
            if (type == 0) {
                messageSprite.setAnimation(125, -1);
            } else if (type == 1) {
                messageSprite.setAnimation(127, -1);
            } else if (type == 2) {
                messageSprite.setAnimation(126, -1);
            } else if (type == 3) {
                messageSprite.setAnimation(157, -1);
            }
        }
    }

    public static void resetPlayState() {
        loadingDone = false;
        hasPendingAction = true;
        progressPos = 0;
        pendingCount = 0;
        delay = 0;
        MathUtil.log("");
        // scrollMax is the number of steps updateState2 runs for each phase: 21 for menu load, 63
        // for level load and 4 for unload. For any other phase it keeps its previous value.
        switch (loadPhase) {
            case 0:
                progressMax = 21;
                break;
            case 1:
                progressMax = 63;
                break;
            case 2:
                progressMax = 4;
                break;
            default:
                break;
        }
    }

    public static void setSelectionValue(int value) {
        selectionValue = value;
    }

    public static void drawPanel(int px, int py) {
        updateTileScript(1, 1, px, py);
        int[] rect = readRect(releaseTimers, 1, 0);
        // The bar width is scaled by current over maximum, params[2]/params[1]. For example, a 120
        // px bar at 30/90 shows 40 px. The width then switches to the low sprite below a third.
        // params[1] must not be 0.
        rect[2] = rect[2] * player.params[2] / player.params[1];
        MathUtil.setClip(rect[0] + px, rect[1] + py, rect[2], rect[3]);
        if (player.params[2] < player.params[1] / 3) {
            updateTileScript(1, 3, px, py);
        } else {
            updateTileScript(1, 2, px, py);
        }
        // The clip is reset to the full 854x480 screen before the frame part is drawn.
        MathUtil.setClip(0, 0, 854, 480);
        updateTileScript(0, 1, px, py);
    }

    public static void loadCurrentStage() {
        applyDifficultyModifiers(buttonMap[currentLevel]);
    }

    public static void setScaleFactor(int divisor) {
        // A divisor of zero or less disables scaling, so clampMove never divides by zero.
        if (divisor <= 0) {
            scaleDivisor = 1;
            isScaled = false;
        } else {
            scaleDivisor = divisor;
            isScaled = true;
        }
    }

    public static void drawDialog(int startFrame, int loopCount) {
        updateLayer(5);
        drawMenuItem(startFrame, 5, 1, 0, 0, true);
        drawTileBlock();
    }

    /**
     * Modes write different subsets of the record, and bytes not written keep whatever saveBuffer
     * already held. A failed save is ignored.
     */
    private static void saveProfile(int mode) {
        switch (mode) {
            case 0:
                {
                    MathUtil.writeByte(pixelData, 0, (byte) 1);
                    MathUtil.writeShort(pixelData, 6, (short) currentLevel);
                    MathUtil.writeShort(pixelData, 8, (short) progress);
                    MathUtil.writeByte(pixelData, 1, (byte) (soundEnabled ? 1 : 0));
                    MathUtil.writeByte(pixelData, 10, (byte) (musicEnabled ? 1 : 0));
                    MathUtil.writeByte(pixelData, 5, (byte) (vibrationEnabled ? 1 : 0));
                    MathUtil.writeByte(pixelData, 2, (byte) currentMode);
                    MathUtil.writeByte(pixelData, 3, (byte) (pendingReset ? 1 : 0));
                    break;
                }
            case 1:
                {
                    MathUtil.writeByte(pixelData, 1, (byte) (soundEnabled ? 1 : 0));
                    MathUtil.writeByte(pixelData, 10, (byte) (musicEnabled ? 1 : 0));
                    MathUtil.writeByte(pixelData, 5, (byte) (vibrationEnabled ? 1 : 0));
                    MathUtil.writeByte(pixelData, 2, (byte) currentMode);
                    MathUtil.writeByte(pixelData, 4, (byte) (bonusUnlocked ? 1 : 0));
                    break;
                }
            case 2:
            case 3:
                {
                    MathUtil.writeByte(pixelData, 2, (byte) currentMode);
                    MathUtil.writeByte(pixelData, 4, (byte) (bonusUnlocked ? 1 : 0));
                    MathUtil.writeShort(pixelData, 6, (short) currentLevel);
                    MathUtil.writeShort(pixelData, 8, (short) progress);
                    MathUtil.writeByte(pixelData, 3, (byte) (pendingReset ? 1 : 0));
                    break;
                }
            default:
                break;
        }

        try {
            MathUtil.saveRecord("Ghost5", pixelData);
        } catch (Exception ex) {
        }
    }

    public static void setScrollTarget(int x, int y) {
        if (hoverUnit != null) {
            hoverUnit.posX = x;
            hoverUnit.posY = y;
        }
    }

    public static boolean checkTransitionDone() {
        if (hasPendingAction && loadingDone) {
            if (nextState != 15) {
                setScene(nextState);
                nextState = -1;
                hasPendingAction = false;
                return true;
            }
            // Stage 15 waits for a key press before switching, and every other stage switches as
            // soon as loading is done. In both cases currentStage becomes -1 and the pending flag
            // is cleared, so the switch happens once.
            if (isKeyPressed(16416)) {
                setScene(nextState);
                nextState = -1;
                hasPendingAction = false;
                return true;
            }
        }
        return false;
    }

    // Runs one loading step per call; the phase picks menu load, level load or level unload.
    public static void updateState2() {
        try {
            if (loadPhase == 0) {
                // In the menu load, packs must be opened before the sprites inside them are read
                // and closed before the next pack opens. Step numbers without a case, such as 6,
                // 8, 9 and 12, are idle steps that only advance the counter.
                switch (progressPos) {
                    case 0:
                        {
                            new StringBuffer().append("/").append(GameScreenActivity.screen.getLanguageDir(languageIndex)).toString();
                            reloadTextPack();
                            break;
                        }
                    case 1:
                        MathUtil.openPack("/FONT");
                        break;
                    case 2:
                        mapLayers[7] = createSprite(1, 7, false, false);
                        mapLayers[6] = createSprite(2, 7, false, false);
                        break;
                    case 3:
                        {
                            // Both font sprites share one frame mapping, so step 3 must come after
                            // both are loaded in step 2.
                            short[] mapping = (short[]) MathUtil.loadResource(0);
                            mapLayers[6].setFrameMapping(mapping);
                            mapLayers[7].setFrameMapping(mapping);
                            break;
                        }
                    case 4:
                        MathUtil.closePack();
                        break;
                    case 5:
                        MathUtil.openPack("/4");
                        break;
                    case 7:
                        mapLayers[3] = createSprite(1, 1, true, true);
                        break;
                    case 10:
                        mapLayers[9] = createSprite(2, 1, true, true);
                        break;
                    case 11:
                        mapLayers[10] = createPalettedSprite(4, 1, 0, -1, true, true, false);
                        break;
                    case 13:
                        MathUtil.log("LOAD MENU LEVEL BG ---");
                        mapLayers[14] = createPalettedSprite(3, 7, 0, -1, true, true, false);
                        break;
                    case 14:
                        mapLayers[11] = createPalettedSprite(5, 3, 2, -1, true, false, false);
                        clipSprite = new Sprite(mapLayers[11], 0, 0);
                        mapLayers[11].cacheFrames(0, 0, 46, -1);
                        mapLayers[11].cacheFrames(0, 74, 79, -1);
                        mapLayers[11].cacheFrames(0, 106, 107, -1);
                        break;
                    case 16:
                        MathUtil.closePack();
                        break;
                    case 17:
                        refreshMenus();
                        break;
                    case 19:
                        resetFrameMaps();
                        MathUtil.openPack("/20");
                        loadAnimationSet(0, false);
                        loadAnimationSet(1, false);
                        loadAnimationSet(2, false);
                        loadAnimationSet(3, false);
                        loadAnimationSet(4, false);
                        loadAnimationSet(5, false);
                        loadAnimationSet(6, false);
                        loadAnimationSet(7, false);
                        loadAnimationSet(8, false);
                        loadAnimationSet(9, false);
                        loadAnimationSet(10, false);
                        loadAnimationSet(11, false);
                        loadAnimationSet(12, false);
                        loadAnimationSet(13, false);
                        loadAnimationSet(14, false);
                        loadAnimationSet(15, false);
                        loadAnimationSet(16, false);
                        loadAnimationSet(17, false);
                        loadAnimationSet(18, false);
                        loadAnimationSet(19, false);
                        if (PromoScreen.isAvailable()) {
                            loadAnimationSet(20, false);
                            if (PromoScreen.hasExtraMenu()) {
                                loadAnimationSet(21, false);

                                // These entries are patched only after set 21 has loaded, and
                                // before set 22 loads, so both frame maps point rows 10 and 12 of
                                // set 21 at the same frames.
                                frameMapA[21][10][6] = 139;
                                frameMapB[21][10][6] = 139;
                                frameMapA[21][10][7] = 141;
                                frameMapB[21][10][7] = 141;
                                frameMapA[21][10][8] = 140;
                                frameMapB[21][10][8] = 140;

                                frameMapA[21][12][6] = 142;
                                frameMapB[21][12][6] = 142;
                                frameMapA[21][12][7] = 144;
                                frameMapB[21][12][7] = 144;
                                frameMapA[21][12][8] = 143;
                                frameMapB[21][12][8] = 143;

                                loadAnimationSet(22, false);
                            }
                        }
                        break;
                    case 20:
                        MathUtil.closePack();
                        break;
                    default:
                        break;
                }
            } else if (loadPhase == 1) {
                switch (progressPos) {
                    // Level load starts by freeing the menu sprites so there is memory for the
                    // level. Pool 3 also releases its shared pool when findPoolIndex finds id 1.
                    case 0:
                        resetState(true);
                        if (mapLayers != null) {
                            if (mapLayers[14] != null) {
                                mapLayers[14].free();
                                mapLayers[14] = null;
                            }
                            if (mapLayers[8] != null) {
                                mapLayers[8].free();
                                mapLayers[8] = null;
                            }
                            if (mapLayers[3] != null) {
                                mapLayers[3].free();
                                mapLayers[3] = null;
                                byte poolId = findRow(emptyRows, (byte) 1);
                                if (poolId != -1) {
                                    SpriteSheet.freePool(poolId);
                                }
                            }
                        }
                        MathUtil.freeMemory();
                        break;
                    case 1:
                        reloadLevelData();
                        break;
                    case 2:
                        // Each level has two packs in stageNames: index level*2 holds the map and
                        // level*2+1 holds the level data. For example, level 3 uses entries 6 and
                        // 7.
                        MathUtil.openPack(stageNames[currentLevel << 1]);
                        break;
                    case 3:
                        initTileLayers(buttonMap[currentLevel]);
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
                        MathUtil.openPack(stageNames[(currentLevel << 1) + 1]);
                        MathUtil.log("Open ::::: " + stageNames[(currentLevel << 1) + 1]);
                        initLevelData(buttonMap[currentLevel]);
                        break;
                    case 9:
                        loadHud(buttonMap[currentLevel]);
                        break;
                    case 10:
                        MathUtil.closePack();
                        break;
                    case 11:
                        markRequiredSprites();
                        break;
                    case 12:
                        MathUtil.openPack("/5");
                        // The sprites array must exist before steps 13..56 fill slots 0..43
                        // through loadGameSprite(scrollX - 13).
                        if (actorPool == null) {
                            actorPool = new SpriteSheet[44];
                        }
                        break;
                    case 57:
                        MathUtil.closePack();
                        break;
                    case 58:
                        MathUtil.openPack("/19");
                        break;
                    case 59:
                        // Palettes and row layouts are applied only to sprites that actually
                        // loaded. The caching below still reads sprites[16], [19], [20] and [37]
                        // directly.
                        for (int k = 0; k < poolMapping.length; k++) {
                            if (actorPool[poolMapping[k][0]] != null) {
                                actorPool[poolMapping[k][0]].setPalette(poolMapping[k][1], MathUtil.getPaletteData(poolMapping[k][2]));
                            }
                        }

                        applyRowEffects(actorPool[0], levelFrames, 0);
                        if (currentLevel == 0) {
                            applyRowEffects(actorPool[20], levelModules, 0);
                        } else if (currentLevel == 5 || currentLevel == 8) {
                            applyRowEffects(actorPool[20], levelModules, 0);
                            applyRowEffects(actorPool[20], levelModules, 1);
                        }

                        if (currentLevel == 2 || currentLevel == 3 || currentLevel == 6 || currentLevel == 7 || currentLevel == 8) {
                            recolorLayerRows(actorPool[16], 59, 1, true);
                            recolorLayerRows(actorPool[16], 59, 2, true);
                            recolorLayerRows(actorPool[16], 59, 3, true);
                        }

                        recolorLayerRows(actorPool[16], 59, 0, true);
                        if (currentLevel != 0) {
                            if (currentLevel == 2) {
                                recolorLayerRows(actorPool[19], 34, 1, true);
                            }
                            recolorLayerRows(actorPool[19], 34, 0, true);
                        }

                        if (currentLevel != 1 && currentLevel != 5 && currentLevel != 6 && currentLevel != 8 && currentLevel != 9) {
                            recolorLayerRows(actorPool[37], 26, 0, true);
                        }
                        break;
                    case 60:
                        MathUtil.closePack();
                        break;
                    case 61:
                        // A pending save is applied before the HUD is built and the level starts,
                        // so the restored state is what the level begins with.
                        if (spawnData != null) {
                            loadScript(spawnData);
                            sortEntities(0);
                        }
                        updateActorLists();
                        resetGame(!continueGame);
                        break;
                    default:
                        // Steps 13..56 load the level's sprites one by one.
                        if (progressPos >= 13 && progressPos < 57) {
                            loadUiWidget(progressPos - 13);
                        }
                        break;
                }
            } else if (loadPhase == 2) {
                switch (progressPos) {
                    case 0:
                        resetState(true);
                        clearActors();
                        // All 1000 entity slots are cleared, and the count is reset to 0 on each
                        // pass.
                        for (int k = 0; k < 1000; k++) {
                            Actor.entities[k] = null;
                            Actor.entityCount = 0;
                        }
                        resetState(true);
                        break;
                    case 1:
                        if (actorPool != null) {
                            for (int k = 0; k < 44; k++) {
                                if (actorPool[k] != null) {
                                    actorPool[k].release();
                                    actorPool[k] = null;
                                    // Game pools are numbered after the menu and spawn pools, so
                                    // the dropTable index is shifted by emptyRows.length +
                                    // initialSpawns.length before it is freed.
                                    byte poolId = findRow(dropTable, (byte) k);
                                    if (poolId != -1) {
                                        MathUtil.log("++++ free game _poolID :" + (emptyRows.length + poolId + initialSpawns.length));
                                        SpriteSheet.freePool(poolId + emptyRows.length + initialSpawns.length);
                                    }
                                }
                            }
                        }
                        actorPool = null;
                        break;
                    case 2:
                        freeTileLayers();
                        MathUtil.freeMemory();
                        break;
                    case 3:
                        clearLevelData();
                        ensureMenuSprites();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
        }

        // The step counter only moves while loading is unfinished. Once scrollX reaches scrollMax,
        // loadingDone latches true and later calls re-run the last step's switch case without
        // advancing.
        if (!loadingDone) {
            progressPos++;
            if (progressPos >= progressMax) {
                loadingDone = true;
            }
        }
    }

    public static void vibrateIfEnabled(int duration) {
        if (vibrationEnabled) {
            MathUtil.vibrate(duration);
        }
    }

    // Ids 0..8 play only with musicEnabled set, ids 9..44 only with soundEnabled set.
    public static void playSoundIfEnabled(int soundId, int mode) {
        // A sound id plays unless its range's flag is off: ids 0..8 need musicEnabled and ids 9..44
        // need soundEnabled. Ids outside both ranges always play.
        if ((soundId < 0 || soundId > 8 || musicEnabled) && (soundId < 9 || soundId > 44 || soundEnabled)) {
            SoundPlayer.playSound(soundId, mode);
        }
    }

    public static void refreshMenus() {
        SoundPlayer.loadSounds();
        SoundPlayer.loadSoundData();
    }

    static void placeUnit(int idx, int xState) {
        updateTileScript(idx, xState, 0, 0);
    }

    public static void ensureMenuSprites() {
        MathUtil.openPack("/4");
        if (mapLayers[14] == null) {
            mapLayers[14] = createPalettedSprite(3, 7, 0, -1, true, true, false);
        }
        if (mapLayers[3] == null) {
            mapLayers[3] = createSprite(1, 1, true, true);
        }
        MathUtil.closePack();
    }

    // Draws the visible rows of the option list; the top bit of an entry marks it as disabled.
    static void drawRing(int gx, int gy) {
        int[] items = cooldowns;
        int frameSet = mapId;
        int column = screenOffset;
        int hovered = itemIndex;
        int count = maxPageIndex;
        int first = cursorIndex;
        int rows = pageRows;
        for (int row = 0; row < MathUtil.min(count, rows); row++) {
            // Rows wrap around the list through the modulo, so count must be greater than 0. Each
            // row is drawn 40 px below the previous one from the cameraTracks entry starting at
            // index 2.
            int idx = (first + row) % count;
            int scrollY = -(first * 40);
            int frameId;
            int textId;
            // The frame and text ids index blocks of count entries in cellFrames. Blocks 0, 1 and
            // 2 are the normal, hovered and disabled frames, and blocks 4, 5 and 6 are the
            // matching texts. Hover takes priority over disabled.
            if (hovered == idx) {
                frameId = count * 1 + idx;
                textId = count * 5 + idx;
            } else if ((items[idx] & 0x80000000) == Integer.MIN_VALUE) {
                frameId = count * 2 + idx;
                textId = count * 6 + idx;
            } else {
                frameId = count * 0 + idx;
                textId = count * 4 + idx;
            }
            int trackY = cameraTracks[row + 2][1] >> 8;
            drawSpriteEntry(frameSet, cellFrames[frameId], 0, scrollY + 0 + trackY);
            // The highlighted slot draws its frame without a label. Entries 10, 11 and 57 also
            // show an on/off label, 12 or 13, from their flag.
            if (highlightSlot != idx) {
                // The low 28 bits hold the text id, with the flag bits masked off.
                if ((items[idx] & 0xfffffff) == 10) {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], -40, scrollY + 0 + trackY);
                    drawLabel(soundEnabled ? 12 : 13, frameSet, cellFrames[textId], 80, scrollY + 0 + trackY);
                } else if ((items[idx] & 0xfffffff) == 11) {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], -60, scrollY + 0 + trackY);
                    drawLabel(musicEnabled ? 12 : 13, frameSet, cellFrames[textId], 80, scrollY + 0 + trackY);
                } else if ((items[idx] & 0xfffffff) == 57) {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], -78, scrollY + 0 + trackY);
                    drawLabel(vibrationEnabled ? 12 : 13, frameSet, cellFrames[textId], 118, scrollY + 0 + trackY);
                } else {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], 0, scrollY + 0 + trackY);
                }
            }
        }
    }
    static int blockInput;
    public static boolean updateFlag;
    public static int stateFrame;
    public static int stateParam;
    public static int[] stateData;
    public static int menuSoundId;
    public static int menuOffset;
    public static int trackIndex;
    public static boolean visible;
    public static String screenText;
    public static boolean textReady;
    public static boolean menuLocked;
    public static int menuTimer;
    private static int loadCounter;
    public static int[] menuItemStates;
    public static int menuHeight;
    public static boolean selectionMade;
    public static int slideStep;
    public static boolean slideFinished;
    public static boolean lockX;
    public static int menuTop;
    // the last level done (updateLevelEnd): the report offers OK alone, which leads to the end-of-game message
    public static boolean canContinue;
    public static int messageTextId;
    public static int exitValue;
    public static boolean isReady;
    static Sprite focusActor;
    public static Sprite lastActor;
    static Sprite linkedActor;
    static byte[][] sequenceTable = new byte[0][];
    static byte[][] introSequence = {{1, 30}, {2, 30}};
    static byte[][] menuSequence = {
            {0, 60},
            {4, 5},
            {6, 5},
            {39, 30},
            {41, 30},
            {18, 5},
            {35, 30},
            {27, 10},
            {16, 50},
            {19, 50},
            {20, 40}
    };
    static byte[] sequenceBytes = new byte[0];
    static byte[] fadeSteps = {
            30,
            21
    };
    static int stateTick = 0;
    static int[] tempRect = new int[4];
    public static boolean drawHudEnabled = true;
    public static int scoreValue = 0;
    public static int bonusValue = 0;
    public static int zoom = 1;
    public static boolean introShown = false;
    public static int pendingSound = -1;
    public static boolean soundPending = false;
    public static boolean alternatePage = false;
    public static final int[] backItems = {6, 7};
    public static int shakeTimer = 0;
    public static int columnCount;
    public static boolean isFrozen;
    public static boolean showDebugInfo;
    public static boolean firstPlay;
    public static boolean fullscreenFlag;
    public static boolean fadeFlag;

    /**
     * Phase argument used by all update methods: 0 enter, 1 update, 2 draw, 3 leave.
     */
    public void updateMainMenu(int n2) {
        if (n2 == 0) {
            resetScreen();
            setMenuOptions(-1, hotKeysC, 11);
            if (!this.bonusUnlocked) {
                removeCooldown(39, false);
                // Without hard mode only modes 0 and 1 are valid; with it, 0 to 2. Out-of-range
                // values fall back to 1.
                if (this.currentMode < 0 || this.currentMode > 1) {
                    this.currentMode = 1;
                }
            } else if (this.currentMode < 0 || this.currentMode > 2) {
                this.currentMode = 1;
            }
            setMenuLayout(10);
            buildMenu(-1, this.cooldowns, 12);
            // The highlighted item is the stored mode, so the mode and the list order must match.
            this.itemIndex = this.currentMode;
            setSoftKeys(-5, -1, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            this.isPaused2 = true;
            startTransition(this.maxPageIndex);
        }
        if (n2 == 1) {
            handleMenuScroll();
            // Input is ignored until the slide-in animation has settled.
            if (!this.advanceCameraTracks()) return;
            if (isKeyPressed(0xC020)) {
                this.loadCount = -1;
                this.selectionMade = true;
                this.currentMode = this.itemIndex;
                startScroll(12);
                this.screenState = 4;
                if (this.tileStride == 8) {
                    this.nextState = 8;
                } else {
                    this.screenState = 4;
                    this.nextState = 15;
                    this.loadPhase = 1;
                    this.tileStride = 10;
                }
                saveProfile(1);
            } else if (isKeyPressed(0x10000)) {
                startScroll(12);
                this.selectionMade = true;
                this.screenState = 4;
                this.nextState = this.tileStride;
            }
            endMenuUpdate(true);
        }
        // Draws only while the menu is active or after an interruption, when the screen must be
        // repainted.
        if (n2 == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            drawBackground();
            startBonus();
        }
    }

    public void updateGameMenu(int n2) {
        if (n2 == 0) {
            this.mapLayers[11].drawFrame(MathUtil.createBufferGraphics(), 114, 0, 0, 0);
            setMenuOptions(5, hotKeysA, 11);
            setMenuLayout(11);
            buildMenu(5, this.cooldowns, 10);
            setSoftKeys(-1, -1, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            this.isPaused2 = true;
            startTransition(this.maxPageIndex);
            startScroll(0);
        }
        if (n2 == 3) {
            this.pageStartIndex[5] = this.itemIndex;
        }
        if (n2 == 1) {
            if (this.inputLocked) {
                this.inputLocked = false;
                this.lastUpdate = 0L;
                this.loadCount = -1;
                // Dialog results are handled on the frame after inputLocked was set: row 0
                // confirms the action behind the dialog, and any other row rebuilds the menu.
                if (this.levelIndex == 69 && this.cursorRow == 0) {
                    this.loadPhase = 2;
                    this.nextState = 6;
                    this.initialized = true;
                    setScene(4);
                    return;
                }
                if (this.levelIndex == 70 && this.cursorRow == 0) {
                    this.startTime = System.currentTimeMillis();
                    this.fullscreenFlag = false;
                    resetGame(true);
                    setScene(15);
                    return;
                }
                if (this.levelIndex == 18 && this.cursorRow == 0) {
                    unloadSounds();
                    GameScreenActivity.instance.quit(true);
                    return;
                }
                this.itemIndex = -1;
                buildMenu(5, this.cooldowns, 10);
            } else {
                handleMenuScroll();
                this.advanceCameraTracks();
                if (isKeyPressed(0xC020) && this.itemIndex > -1) {
                    startScroll(12);
                    this.selectionMade = true;
                    // Item entries carry flags in the top 4 bits, and only the low 28 bits
                    // identify the item. Compare masked values or flagged items will never match.
                    if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 66) {
                        this.screenState = 4;
                        this.zoom++;
                        this.nextState = 15;
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 67) {
                        this.screenState = 2;
                        openDialog(70, 0, false);
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 50) {
                        this.screenState = 4;
                        this.nextState = 12;
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 51) {
                        this.screenState = 4;
                        this.nextState = 14;
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 43) {
                        this.screenState = 2;
                        openDialog(69, 0, false);
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 55) {
                        this.screenState = 2;
                        openDialog(18, 0, false);
                    }
                } else if (isKeyPressed(0x10000)) {
                    startScroll(12);
                    this.selectionMade = true;
                    this.screenState = 4;
                    this.zoom++;
                    this.nextState = 15;
                }
                endMenuUpdate(true);
            }
        }
        if (n2 == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
            if (this.menuActive) {
                drawDialog(this.levelIndex, -1);
            } else if (this.nextScene == -1) {
                drawMapSprites();
            }
        }
    }

    public void updateCreditsScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            if (this.tileStride != 18 && this.tileStride != 6) {
                setSoftKeys(-5, -1, false);
            } else {
                setSoftKeys(-1, -4, false);
            }
            this.screenText = getLocalizedString(74);
            this.screenText = MathUtil.insertParam(this.screenText, MathUtil.midlet.getAppProperty("MIDlet-Version"));
            this.textLines = this.mapLayers[6].wrapText(this.screenText, MathUtil.getScreenWidth() - 20, 0);
            this.scrollY = MathUtil.getScreenHeight() - 32;
            this.scrollSpeed = 8;
            startScroll(0);
            resetColors();
        }
        if (n2 == 1) {
            this.isPaused2 = true;
            // In the 18 and 6 flows, keys 32768 and 16416 leave the screen. Otherwise only 65536
            // does. Any other input just adjusts the scroll speed.
            if ((this.tileStride != 18 && this.tileStride != 6 || !isKeyPressed(32768) && !isKeyPressed(16416))
                    && (this.tileStride == 18 || this.tileStride == 6 || !isKeyPressed(65536))) {
                if (hasFlag(2304)) {
                    this.scrollSpeed = 16;
                } else {
                    this.scrollSpeed = 8;
                }
            } else {
                if (this.tileStride == 18) {
                    startScroll(0);
                }
                startScroll(12);
                clearKeyState();
                if (this.tileStride == 6) {
                    this.nextState = 6;
                    this.loadPhase = 2;
                    this.scrollY = 3;
                    setScene(4);
                } else {
                    setScene(this.tileStride);
                }
            }
            int lineHeight = this.mapLayers[6].getLineHeight() + this.mapLayers[6].getLineSpacing() + 1;
            // scroll upwards until the whole text has left the screen, then start again from the bottom
            if (this.scrollY > -lineHeight * this.textLines[0]) {
                this.scrollY -= this.scrollSpeed;
            } else {
                this.scrollY = MathUtil.getScreenHeight() - 32;
            }
        }
        if (n2 == 2) {
            drawBackground();
            // Re-wraps with a fixed 834 width every frame, matching 854 minus the 20 margin used
            // elsewhere.
            this.textLines = this.mapLayers[6].wrapText(this.screenText, 834, 0);
            this.mapLayers[6].setPalette(1);
            this.mapLayers[6].drawWrappedText(MathUtil.graphics, this.screenText, this.textLines, 427, this.scrollY, 0, 999, 17);
            drawStreaks(MathUtil.graphics, -1431655766, this.scrollSpeed);
            MathUtil.fillGradient(0, 420, 427, 60, -15448996, 0, 16);
            MathUtil.fillGradient(427, 420, 427, 60, -15448996, 0, 16);
            MathUtil.fillGradient(0, 0, 427, 60, -15448996, 0, 32);
            MathUtil.fillGradient(427, 0, 427, 60, -15448996, 0, 32);
        }
        if (n2 == 3) {
            clearKeyState();
        }
    }

    public void updateMessageScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            setSoftKeys(-1, -1, false);
            this.screenText = getLocalizedString(this.messageTextId);
        }
        if (n2 == 1) {
            this.isPaused2 = true;
            if (isKeyPressed(32)) {
                startScroll(12);
                // The return target stored in tileStride depends on platform availability, and the
                // credits screen reads it on exit.
                if (PromoScreen.isAvailable()) {
                    this.tileStride = 18;
                } else {
                    this.tileStride = 6;
                }
                setScene(16);
            }
        }
        if (n2 == 2) {
            drawBackground();
            this.textLines = this.mapLayers[6].wrapText(this.screenText, MathUtil.getScreenWidth() - 20, 0);
            this.mapLayers[6].setPalette(1);
            this.mapLayers[6].drawWrappedText(MathUtil.graphics, this.screenText, this.textLines, 427, 240, 0, -1, 3);
            if (isBlinkPhaseOn()) {
                drawMenuItem(16, 13, 2, 0, 0, true);
            }
        }
    }

    public void updateStoryScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            setSoftKeys(-1, -4, false);
            this.screenText = getLocalizedString(107);
        }
        if (n2 == 1) {
            this.isPaused2 = true;
            if (isKeyPressed(32)) {
                startScroll(12);
                this.hasSaveSlot = true;
                initRecord();
                saveRecord();
                this.alternatePage = false;
                if (PromoScreen.hasExtraMenu()) {
                    this.pageStartIndex[0] = 4;
                } else {
                    this.pageStartIndex[0] = 5;
                }
                setScene(23);
            }
        }
        if (n2 == 2) {
            drawBackground();
            this.textLines = this.mapLayers[6].wrapText(this.screenText, MathUtil.getScreenWidth() - 20, 0);
            this.mapLayers[6].setPalette(1);
            this.mapLayers[6].drawWrappedText(MathUtil.graphics, this.screenText, this.textLines, 427, 240, 0, -1, 3);
            if (isBlinkPhaseOn()) {
                drawMenuItem(16, 13, 2, 0, 0, true);
            }
        }
    }

    public void updateGameplayScreen(int action) {
        if (action == 0) {
            this.visible = false;
            setSoftKeys(-1, -2, false);
            this.loadPhase = 3;
            if (this.activeCutscene == null && this.bufferSprite != null && this.bufferSprite.isActive()) {
                if (this.firstPlay) {
                    playSoundIfEnabled(7, 20);
                    this.firstPlay = false;
                } else {
                    startTransition(7);
                }
                playSoundIfEnabled(7, 10);
            } else if (this.firstPlay) {
                playSoundIfEnabled(this.levelMusicIds[this.currentLevel], 20);
                this.firstPlay = false;
            } else {
                loadLayer(this.currentLevel);
            }
            this.startTime = System.currentTimeMillis();
            this.fullscreenFlag = false;
        }
        if (action == 1) {
            // The fullscreen flag turns on 3000 ms after the screen was entered.
            if (System.currentTimeMillis() - this.startTime >= 3000L) {
                this.fullscreenFlag = true;
            }
            this.clipSprite.update(MathUtil.frameTime);
            tickAction(20);
            // profiling sections are always enabled
            if (1 != 0) {
                MathUtil.beginProfile("GameUpdate");
            }
            updateGameLogic();
            if (1 != 0) {
                MathUtil.endProfile("GameUpdate");
            }
            // Pausing happens on the pause key, or on an interruption while not already paused;
            // visible guards against entering twice.
            if (this.isKeyPressed(32768) || MathUtil.interrupted && !this.visible) {
                pageStartIndex[5] = 0;
                this.resetColors();
                this.startScroll(12);
                this.visible = true;
                this.isPaused2 = true;
                this.setScene(11);
                this.hintIndex = this.hintIds.length;
                this.resetTimer();
                this.resetKeys();
            }
            // Play time accumulates in levelStats[3] in frame-time units.
            counters2[3] += MathUtil.frameTime;
        }
        if (action == 2) {
            // While loadCounter is positive, drawing is skipped for that many frames.
            if (this.loadCounter > 0) {
                this.loadCounter--;
                return;
            }
            if (1 != 0) {
                MathUtil.beginProfile("GameDraw");
            }
            drawScene();
            if (1 != 0) {
                MathUtil.endProfile("GameDraw");
            }
        }
        if (action == 3) {
            this.loadCounter = 0;
        }
        if (action == 4) {
            this.visible = false;
        }
        if (action == 5) {
            this.visible = true;
        }
    }

    public void updatePauseScreen(int n2) {
        if (n2 == 0) {
            this.inputLocked = true;
            resetScreen();
            setSoftKeys(-1, -1, false);
            openDialog(9, 0, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            startTransition(2);
        }
        if (n2 == 1) {
            // The pause music starts once per pause, guarded by fadeFlag.
            if (!this.fadeFlag) {
                playSoundIfEnabled(8, 0);
                this.fadeFlag = true;
            }
            if (isKeyPressed(16416)) {
                setScene(6);
            }
        }
        if (n2 == 2) {
            if (this.menuActive) {
                drawBackground();
            } else {
                updateLayer(3);
            }
            if (this.menuActive) {
                drawDialog(levelIndex, -1);
                return;
            }
            MathUtil.setClip(0, 0, 854, 480);
            drawTile(17, 3, 2, 0, 0);
            if (isBlinkPhaseOn()) {
                drawTile(16, 3, 1, 0, 0);
            }
        }
    }

    public void updateLevelMenu(int action) {
        if (action == 0) {
            clipSprite.setAnimation(37, -1);
            setMenuOptions(4, hotKeysG, 11);
            setMenuLayout(12);
            buildMenu(4, this.cooldowns, 11);
            setSoftKeys(-5, -1, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            this.isPaused2 = true;
            startTransition(this.maxPageIndex);
            this.focusIndex = -1;
        }
        if (action == 3) {
            this.pageStartIndex[4] = this.itemIndex;
        }
        if (action == 1) {
            handleMenuScroll();
            if (!this.advanceCameraTracks()) return;
            toggleOption();
            if (this.isKeyPressed(0xC020) && this.itemIndex > -1) {
                // Items 10 and 11 do not play the click sound.
                if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) != 10 && (this.cooldowns[this.itemIndex] & 0xFFFFFFF) != 11) {
                    this.startScroll(12);
                }
                this.selectionMade = true;
            } else if (this.isKeyPressed(0x10000)) {
                this.startScroll(12);
                this.selectionMade = true;
                this.screenState = 4;
                this.nextState = 11;
            }
            this.saveProfile(1);
            this.loadCounter();
            endMenuUpdate(true);
        }
        if (action == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
            showStatus(this.focusIndex);
        }
    }

    public void updateBonusScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            setMenuLayout(7);
            setPageItems(1, hotKeysH, 4);
            // The selection is clamped to the level count, since unlockedLevels may exceed it.
            this.count = this.progress < this.getLevelCount() ? this.progress : this.getLevelCount();
            setSoftKeys(-1, -1, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            this.isPaused2 = true;
            // The list is centred vertically on a 480-pixel screen: 240 minus half its height.
            this.menuTop = 240 - (this.menuHeight >> 1);
            playSoundIfEnabled(8, 0);
            setSpriteOffset(8, 0, 37, -1);
            setSpriteOffset(8, 1, 39, -1);
        }
        if (n2 == 3) {
            this.pageStartIndex[1] = 0;
            this.index = 0;
        }
        if (n2 == 1) {
            if (!this.advanceCameraTracks()) return;
            setSoftKeys(-5, -1, false);
            int previousLevel = this.index;
            handleAlternateMove();
            if (previousLevel != this.index) {
                this.slideFinished = false;
                // Start row 2 one slot away per level moved. With [4]=256, moving from level 2 to
                // 3 gives x=-256.
                this.cameraTracks[2][0] = this.cameraTracks[2][4] * (previousLevel - this.index);
                int[] track = this.cameraTracks[2];
                int n3 = this.cameraTracks[2][5];
                track[1] = (previousLevel - this.index) * n3;
                // Velocity is -offset/7 under Java truncating division, so -256 gives 36. The
                // remainder is left to the snap in advanceCameraTracks step 2.
                this.cameraTracks[2][2] = -this.cameraTracks[2][0] / 7;
                this.cameraTracks[2][3] = -this.cameraTracks[2][1] / 7;
            }
            if (this.isKeyPressed(0xC020)) {
                this.selectionMade = true;
                this.screenState = 1;
                this.nextState = 15;
                this.loadPhase = 1;
                this.tileStride = 6;
                this.currentLevel = this.index;
            } else if (this.isKeyPressed(0x10000)) {
                this.selectionMade = true;
                this.setScene(6);
            }
            this.endMenuUpdate(true);
        }
        if (n2 == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            this.drawBackground();
            this.drawStatusBar();
        }
    }

    void drawScene() {
        MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
        if (1 != 0) {
            MathUtil.beginProfile("DrawMap");
        }
        try {
            // Exceptions from map drawing are swallowed so that actors, HUD and transitions still
            // draw that frame.
            this.renderHud();
        } catch (Exception expd) {
            // map drawing errors are ignored
        }
        if (1 != 0) {
            MathUtil.endProfile("DrawMap");
        }
        if (1 != 0) {
            MathUtil.beginProfile("ActorLists_DrawAll");
        }
        // The flag is cleared before the actors draw, so only actors drawn this frame can request
        // the effect pass below.
        this.cameraLocked = false;
        this.drawEffects();
        if (1 != 0) {
            MathUtil.endProfile("ActorLists_DrawAll");
        }
        if (1 != 0) {
            MathUtil.beginProfile("Draw Other");
        }
        if (this.showDebugInfo) {
            this.drawDebugInfo();
        }
        if (!this.isFrozen && this.currentState == 15) {
            this.drawFade();
            this.drawHud(MathUtil.graphics);
            if (this.initialized3 || this.shakeCount > 0) {
                if (this.hasFlag2(131072)) {
                    this.drawSnow(MathUtil.graphics, -1);
                } else if (this.hasFlag2(262144)) {
                    this.drawSparkles(MathUtil.graphics);
                } else if (this.hasFlag2(524288)) {
                    drawStreaks(MathUtil.graphics, -1, 8);
                }
            }
            this.drawCursor(MathUtil.graphics);
            // Touch controls are hidden during fades, while the counter is in use, and while a
            // dialog is open.
            if (this.fadeAlpha <= 0 && this.counterMode == 0 && this.dialog == null) {
                this.paintScene(MathUtil.graphics);
            }
            if (this.cameraLocked) {
                int lastAlphaPos = 0;
                while (lastAlphaPos < this.effectCount2) {
                    if (this.effects[lastAlphaPos].behavior != null) {
                        this.effects[lastAlphaPos].behavior.draw();
                    }
                    ++lastAlphaPos;
                }
            }
            // Each positive difficulty value flashes the screen red for one frame and then counts
            // down.
            if (this.difficulty > 0) {
                this.drawBorder(16711680);
                --this.difficulty;
            }
            this.drawBackgroundTint(MathUtil.graphics);
            this.updateFade2();
            this.drawTransitionBars(MathUtil.graphics);
            if (this.dialog != null) {
                this.dialog.draw();
            }
        }
        this.drawActors();
        this.drawScrollingText(MathUtil.graphics);
        this.activeScript.drawButton(MathUtil.graphics, 12);
        // Soft keys are not drawn while a switch to state 11 is pending.
        if (this.nextScene != 11 && (this.counterMode == 0 || this.isCounterEmpty())) {
            this.drawHud(MathUtil.graphics);
            if (player.state == 73) {
                this.activeScript.drawButton(MathUtil.graphics, 4);
                this.activeScript.drawButton(MathUtil.graphics, 6);
            }
        }
        if (this.activeCutscene != null) {
            this.activeCutscene.paintChoices(MathUtil.graphics);
        }
        if (this.transitionMode != 0) {
            updateTransition(MathUtil.graphics);
        }
        // The queued state is entered only after playback has finished.
        if (this.exiting && MathUtil.isPlaybackFinished()) {
            MathUtil.stopPlayback();
            this.setScene(this.nextScene);
        }
        if (1 != 0) {
            MathUtil.endProfile("Draw Other");
        }
    }

    @Override
    public void onPointerPressed(int n2, int n3) {
        // The pointer goes to the HUD unless a menu is active and input is locked.
        if (!this.menuActive || !this.inputLocked) {
            this.activeScript.pressAt(n2, n3);
        }
    }

    public void exitMenu() {
        // This only runs while a transition is active and playback is still going. Without
        // transition images there is nothing to animate, so the transition ends at once.
        if (!this.exiting || MathUtil.isPlaybackFinished()) {
            return;
        }
        if (SpriteSheet.transitionImage == null) {
            resetRect();
            return;
        }
        if (SpriteSheet.transitionMask == null) {
            this.resetRect();
            return;
        }
        if (this.fadeTimer == this.exitWidth) {
            this.isReady = true;
        } else {
            this.isReady = false;
        }
        if (this.fadeTimer < this.exitWidth) {
            // This is a triangle ramp over exitHeight ticks: the value rises from exitX toward
            // exitY at the midpoint, then falls back. With exitX=0, exitY=100 and exitHeight=20,
            // timer 5 gives 50 and timer 15 gives 50.
            this.exitValue = this.exitX + (this.exitY - this.exitX) * this.fadeTimer / (this.exitHeight / 2);
        } else {
            this.exitValue = this.exitX + (this.exitY - this.exitX) * (this.exitHeight - this.fadeTimer) / (this.exitHeight / 2);
        }
        ++this.fadeTimer;
        // After exitHeight ticks the transition ends, so the ramp is never sampled at or past its
        // end.
        if (this.fadeTimer >= this.exitHeight) {
            resetRect();
            return;
        }
    }

    // Steps the menu slide animation; returns true once every track has settled.
    public boolean advanceCameraTracks() {
        // Once set, slideFinished short-circuits every later call until something clears it again,
        // as updateBonusScreen does when the level changes.
        if (this.slideFinished) return true;
        boolean isWindow = false;
        switch (this.directionMode) {
            case 1: {
                boolean ns = false;
                for (int i2 = 0; i2 < 11; i2++) {
                    int n2 = this.cameraTracks[i2][2];
                    if (this.cameraTracks[i2][0] < 0) {
                        int[] arrn = this.cameraTracks[i2];
                        arrn[2] = arrn[2] + this.cameraTracks[i2][4];
                        arrn = this.cameraTracks[i2];
                        arrn[0] = arrn[0] + this.cameraTracks[i2][2];
                        ns = true;
                    }
                    if (n2 > 0 && this.cameraTracks[i2][2] < 0 || n2 >= 0 || this.cameraTracks[i2][2] > 0) {
                        // empty if block
                    }
                    // Snap x to 0 once it has crossed zero or the velocity has changed sign.
                    // Without this an overshoot would leave the item off its rest position.
                    if (this.cameraTracks[i2][0] > 0 || n2 == 0 || n2 > 0 && this.cameraTracks[i2][2] < 0 || n2 < 0 && this.cameraTracks[i2][2] > 0) {
                        this.cameraTracks[i2][0] = 0;
                    }
                }
                isWindow = ns;
                break;
            }
            case 2: {
                boolean bl2 = false;
                for (int i3 = 0; i3 < 11; ++i3) {
                    // Rows 0 and 1 always move first. lockX is raised when they stop, and only
                    // then are the remaining rows allowed to move.
                    if (i3 == 0 || i3 == 1) {
                        if (this.cameraTracks[i3][1] > 0) {
                            int[] arrn = this.cameraTracks[i3];
                            arrn[3] = arrn[3] + this.cameraTracks[i3][5];
                            arrn = this.cameraTracks[i3];
                            arrn[1] = arrn[1] + this.cameraTracks[i3][3];
                            bl2 = true;
                        }
                        if (this.cameraTracks[i3][1] < 0) {
                            this.cameraTracks[i3][1] = 0;
                        }
                        if (bl2) continue;
                        this.lockX = true;
                        continue;
                    }
                    if (!this.lockX) continue;
                    if (this.cameraTracks[i3][1] < 0) {
                        int[] arrn = this.cameraTracks[i3];
                        arrn[3] = arrn[3] + this.cameraTracks[i3][5];
                        arrn = this.cameraTracks[i3];
                        arrn[1] = arrn[1] + this.cameraTracks[i3][3];
                        bl2 = true;
                    }
                    if (this.cameraTracks[i3][1] <= 0) continue;
                    this.cameraTracks[i3][1] = 0;
                }
                isWindow = bl2;
                break;
            }
            case 3: {
                boolean bl3 = false;
                for (int i4 = 0; i4 < 11; ++i4) {
                    if (i4 == 0 || i4 == 1) {
                        if (this.cameraTracks[i4][1] > 0) {
                            int[] arrn = this.cameraTracks[i4];
                            arrn[3] = arrn[3] + this.cameraTracks[i4][5];
                            arrn = this.cameraTracks[i4];
                            arrn[1] = arrn[1] + this.cameraTracks[i4][3];
                            bl3 = true;
                        }
                        if (this.cameraTracks[i4][1] < 0) {
                            // In this mode an overshoot past 0 on rows 0 and 1 also releases the
                            // other rows immediately.
                            this.lockX = true;
                            this.cameraTracks[i4][1] = 0;
                        }
                        if (bl3) continue;
                        this.lockX = true;
                        continue;
                    }
                    if (!this.lockX) continue;
                    if (this.cameraTracks[i4][0] > 0) {
                        int[] arrn = this.cameraTracks[i4];
                        arrn[2] = arrn[2] + this.cameraTracks[i4][4];
                        arrn = this.cameraTracks[i4];
                        arrn[0] = arrn[0] + this.cameraTracks[i4][2];
                        bl3 = true;
                    }
                    if (this.cameraTracks[i4][0] >= 0) continue;
                    this.cameraTracks[i4][0] = 0;
                }
                isWindow = bl3;
                break;
            }
            case 4: {
                if (this.slideStep == 2) {
                    // Row 2 keeps moving only while its velocity still points back toward 0, so
                    // the slide works in either direction.
                    if (this.cameraTracks[2][0] < 0 && this.cameraTracks[2][2] > 0 || this.cameraTracks[2][0] > 0 && this.cameraTracks[2][2] < 0) {
                        int[] arrn = this.cameraTracks[2];
                        arrn[0] = arrn[0] + this.cameraTracks[2][2];
                        arrn = this.cameraTracks[2];
                        arrn[1] = arrn[1] + this.cameraTracks[2][3];
                        isWindow = true;
                    } else {
                        isWindow = false;
                    }
                    if (this.cameraTracks[2][0] < 0 && this.cameraTracks[2][2] < 0 || this.cameraTracks[2][0] > 0 && this.cameraTracks[2][2] > 0) {
                        this.cameraTracks[2][0] = 0;
                        this.cameraTracks[2][1] = 0;
                    }
                    break;
                }
                // Step 1 slides rows 0 and 1 in from opposite sides. When row 1 crosses 0, the
                // sequence moves on to step 2.
                if (this.slideStep == 1) {
                    if (this.cameraTracks[0][0] < 0) {
                        int[] arrn = this.cameraTracks[0];
                        arrn[2] = arrn[2] + this.cameraTracks[0][4];
                        arrn = this.cameraTracks[0];
                        arrn[0] = arrn[0] + this.cameraTracks[0][2];
                        isWindow = true;
                    }
                    if (this.cameraTracks[0][0] > 0) {
                        this.cameraTracks[0][0] = 0;
                    }
                    if (this.cameraTracks[1][0] > 0) {
                        int[] arrn = this.cameraTracks[1];
                        arrn[2] = arrn[2] + this.cameraTracks[1][4];
                        arrn = this.cameraTracks[1];
                        arrn[0] = arrn[0] + this.cameraTracks[1][2];
                        isWindow = true;
                    }
                    if (this.cameraTracks[1][0] < 0) {
                        this.cameraTracks[1][0] = 0;
                        this.slideStep = 2;
                    }
                    break;
                }
                // Step 0 brings row 2 home. On arrival it arms step 1 with accelerations taken
                // from frame data.
                if (this.cameraTracks[2][0] > 0) {
                    int[] arrn = this.cameraTracks[2];
                    arrn[0] = arrn[0] + this.cameraTracks[2][2];
                    arrn = this.cameraTracks[2];
                    arrn[1] = arrn[1] + this.cameraTracks[2][3];
                    isWindow = true;
                } else {
                    isWindow = false;
                }
                if (this.cameraTracks[2][0] < 0) {
                    this.cameraTracks[2][0] = 0;
                }
                if (this.cameraTracks[2][0] == 0) {
                    this.slideStep = 1;
                    short s2 = this.frameMapA[7][3][2];
                    short s3 = this.frameMapA[7][3][3];
                    short s4 = this.frameMapA[7][2][2];
                    short s5 = this.frameMapA[7][2][3];
                    this.cameraTracks[2][0] = 0;
                    this.cameraTracks[2][1] = 0;
                    // The difference in frame offsets is shifted left by 8 into 8-bit fixed point,
                    // matching the other track values. For example, a difference of 3 becomes 768.
                    this.cameraTracks[2][4] = s2 - s4 << 8;
                    this.cameraTracks[2][5] = s3 - s5 << 8;
                    isWindow = true;
                }
                break;
            }
            default: {
                break;
            }
        }
        // The slide is finished on the first step in which no track moved. Any unknown
        // directionMode therefore finishes at once.
        if (isWindow == false) {
            this.slideFinished = true;
        }
        return this.slideFinished;
    }

    public void updateLevelEnd(int action) {
        if (action == 0) {
            // Completion percentage is stats[2]*100/stats[1], for example 45 of 60 gives 75.
            // stats[1] must be non-zero here or integer division throws ArithmeticException.
            counters2[1] = this.player.params[2] * 100 / this.player.params[1];
            unloadSounds();
            MathUtil.stopPlayback();
            MathUtil.resetPlayback();
            setSoftKeys(-1, -1, false);
            this.currentLevel++;
            // Progress only ever grows, and it is capped at the level count.
            if (this.currentLevel >= this.progress) {
                this.progress = this.currentLevel + 1;
                if (this.progress > this.getLevelCount()) {
                    this.progress = this.getLevelCount();
                }
            }
            // Finishing the last level wraps to level 0 and marks the game completed. Hard mode is
            // unlocked the first time this happens in mode 1.
            if (this.currentLevel >= this.getLevelCount()) {
                this.pendingReset = false;
                if (this.currentMode == 1) {
                    if (!this.bonusUnlocked) {
                        this.bonusUnlocked = true;
                        this.messageTextId = 106;
                    } else {
                        this.messageTextId = 75;
                    }
                } else {
                    this.messageTextId = 75;
                }
                this.currentLevel = 0;
                this.canContinue = true;
            } else {
                this.pendingReset = true;
                this.canContinue = false;
            }
            saveProfile(2);
        }
        if (action == 1) {
            // Leaves once the fade alpha counter*10 exceeds 255, which is from counter 26 on.
            if (this.counter * 10 > 255) {
                setScene(21);
            }
        }
        if (action == 2) {
            MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
            // Alpha ramps by 10 per tick and is clamped to 255 so the shift below cannot spill
            // past the top byte.
            int n2 = this.counter * 10;
            if (n2 > 255) {
                n2 = 255;
            }
            // Alpha goes in the top byte with RGB 0, giving a black overlay that darkens over the
            // captured screen.
            MathUtil.setColor(n2 << 24);
            int n3 = 0;
            int n4 = 0;
            MathUtil.fillRect(MathUtil.graphics, n3, n4, 854, 480);
            return;
        }
    }
    static boolean blocked;
    public static boolean dirtyFlag;
    public static int marginTop;
    public static boolean gameOverFlag;
    public static boolean statusFlag = false;
    static int anchorX1;
    static int anchorY1;
    static int anchorY2;
    static int[] pixelBackBuffer;
    static int horizonY;

    // Draws the actor's current frame with its lower rows blended into the given pixel pattern.
    public static void drawBlendedSprite(Graphics g, Actor a, int[] array1, final int index, final int n, final int n2, final int n3, final int n4) {
        if (a == null || a.sprite2 == null) {
            return;
        }
        final int frameIndexAt = a.sprite2.getSprite().getAnimFrame(a.getCurrentFrame(), a.getLastFrame());
        final int frameWidth = a.sprite2.getSprite().getFrameWidth(frameIndexAt);
        final int frameHeight = a.sprite2.getSprite().getFrameHeight(frameIndexAt);
        int n6 = a.sprite2.getSprite().getFrameOffsetX(a.getCurrentFrame(), a.getLastFrame());
        int n7 = a.sprite2.getSprite().getFrameOffsetY(a.getCurrentFrame(), a.getLastFrame());
        if ((a.sprite2.drawFlags & 0x1) != 0x0) {
            n6 = -n6;
        }
        if ((a.sprite2.drawFlags & 0x2) != 0x0) {
            n7 = -n7;
        }
        int n8 = a.sprite2.getSprite().getFrameX(frameIndexAt);
        int n9 = a.sprite2.getSprite().getFrameY(frameIndexAt);
        if ((a.sprite2.drawFlags & 0x1) != 0x0) {
            n8 = -n8 - frameWidth;
        }
        if ((a.sprite2.drawFlags & 0x2) != 0x0) {
            n9 = -n9 - frameHeight;
        }
        // The buffer is reused when it can hold the frame, and is first refilled from
        // pixelBackBuffer in 1024-int chunks. The last partial chunk is copied separately, so
        // pixelBackBuffer must hold at least 1024 ints.
        if (GameScreen.pixelBuffer != null && GameScreen.pixelBuffer.length >= frameWidth * frameHeight) {
            int length;
            for (length = 0; length + 1024 < GameScreen.pixelBuffer.length; length += 1024) {
                System.arraycopy(GameScreen.pixelBackBuffer, 0, GameScreen.pixelBuffer, length, 1024);
            }
            System.arraycopy(GameScreen.pixelBackBuffer, 0, GameScreen.pixelBuffer, length, GameScreen.pixelBuffer.length - length);
        }
        else {
            // When the buffer is too small it is grown to exactly width*height, and the refill
            // from pixelBackBuffer is skipped.
            GameScreen.pixelBuffer = new int[frameWidth * frameHeight];
        }
        // Copies pixelBuffer.length ints, so the array returned by transformPixels must be at
        // least as long as the buffer, which can be larger than the frame.
        System.arraycopy(SpriteSheet.transformPixels(a.sprite2.getSprite().readFramePixels(frameIndexAt, GameScreen.pixelBuffer), frameWidth, frameHeight, a.sprite2.drawFlags), 0, GameScreen.pixelBuffer, 0, GameScreen.pixelBuffer.length);
        // The pattern index starts at row n of a pattern n2 ints wide, and n3 * n2 is the length
        // after which it wraps back to zero.
        int n10 = n * n2;
        int n11 = n3 * n2;
        // n4 is a percentage of the frame height to blend, counted from the bottom. For example,
        // 64 rows at n4 = 25 gives 16 rows.
        final int n12 = frameHeight * n4 / 100;
        // Below 100 percent, every 0x7F007F key-colour pixel in the whole frame is cleared first,
        // so the unblended top part also loses it. At 100 the bottom loop below covers every row.
        if (n4 < 100) {
            int n13 = 0;
            for (int i = 0; i < frameHeight; ++i) {
                for (int j = 0; j < frameWidth; ++j) {
                    if ((GameScreen.pixelBuffer[n13] & 0xFFFFFF) == 0x7F007F) {
                        final int[] pixelBuffer = GameScreen.pixelBuffer;
                        final int n14 = n13;
                        pixelBuffer[n14] &= 0x0;
                    }
                    ++n13;
                }
            }
        }
        // Walks the pixels backwards from the last one, so row k counts upward from the bottom
        // edge of the frame.
        int n15 = frameWidth * frameHeight - 1;
        for (int k = 0; k < n12; ++k) {
            for (int l = 0; l < frameWidth; ++l) {
                if ((GameScreen.pixelBuffer[n15] & 0xFFFFFF) == 0x7F007F) {
                    final int[] pixelBuffer2 = GameScreen.pixelBuffer;
                    final int n16 = n15;
                    pixelBuffer2[n16] &= 0x0;
                }
                // Only pixels with nonzero alpha are blended. Fully transparent pixels stay as
                // they are.
                if ((GameScreen.pixelBuffer[n15] & 0xFF000000) != 0x0) {
                    // The new alpha is taken from the pixel's red channel.
                    int n17 = (GameScreen.pixelBuffer[n15] & 0xFF0000) << 8;
                    // Rows n to n+9 from the bottom, and five rows from horizonY, get half the
                    // inverse of that red value as alpha. These bands are drawn more or less
                    // opaque than the rest.
                    if (k >= n && k < n + 10) {
                        n17 = (0xFF000000 - ((GameScreen.pixelBuffer[n15] & 0xFF0000) << 8) >> 1);
                    }
                    if (k >= GameScreen.horizonY && k < GameScreen.horizonY + 5) {
                        n17 = (0xFF000000 - ((GameScreen.pixelBuffer[n15] & 0xFF0000) << 8) >> 1);
                    }
                    // The colour is the per-channel average of the sprite pixel and the pattern
                    // pixel. Halving each value before the sum keeps every channel within 8 bits.
                    GameScreen.pixelBuffer[n15] = (n17 | (GameScreen.pixelBuffer[n15] >> 1 & 0x7F7F7F) + (array1[n10] >> 1 & 0x7F7F7F));
                }
                --n15;
                ++n10;
                if (n10 >= n11) {
                    n10 = 0;
                }
            }
            // Moves the pattern index to the same column on the next pattern row. It resets to
            // zero when a full row would run past n11.
            n10 = n2 - frameWidth + n10;
            if (n10 + frameWidth >= n11) {
                n10 = 0;
            }
        }
        // posX and posY are 8.8 fixed point, so shifting right by 8 gives pixels. The camera
        // offset turns world coordinates into screen coordinates.
        g.drawRgb(GameScreen.pixelBuffer, 0, frameWidth, (a.posX >> 8) + n6 + n8 - GameScreen.cameraX2, (a.posY >> 8) + n7 + n9 - GameScreen.cameraY, frameWidth, frameHeight, true);
    }

    /**
     * Holds at most 100 effects. Once effectCount reaches 100, further actors are dropped without
     * notice.
     */
    public static void addEntry(final Actor actor) {
        if (GameScreen.effectCount <= 99) {
            insertEntry(GameScreen.effectSprites2, actor, GameScreen.effectCount, GameScreen.effectCount);
            ++GameScreen.effectCount;
        }
    }

    /**
     * Keeps a copy of every layer's pixels in cellValues before finishLoad runs, so the original
     * values outlive whatever finishLoad does to the map.
     */
    static void setCurrentMap(SpriteSheet currentMap) {
        GameScreen.currentMap = currentMap;
        final int layerCount = currentMap.frameCount;
        GameScreen.cellValues = new int[currentMap.frameCount][];
        for (int i = 0; i < layerCount; ++i) {
            final int length = currentMap.frameData[i].length;
            GameScreen.cellValues[i] = new int[currentMap.frameData[i].length];
            System.arraycopy(currentMap.frameData[i], 0, GameScreen.cellValues[i], 0, length);
        }
        currentMap.free();
    }

    public static void recolorLayer(final SpriteSheet sprite, final int n, final int color) {
        recolorLayerRows(sprite, n, color, false);
    }

    /**
     * Sets alpha n3 on every pixel of layer n whose RGB equals n2, keeping the RGB bits. Nothing
     * happens when the sprite has no layer pixels.
     */
    public static void recolorSpriteFrame(final SpriteSheet sprite, final int n, final int n2, final int n3) {
        if (sprite.frameData != null) {
            final int[] array = sprite.frameData[n];
            for (int i = 0; i < array.length; ++i) {
                if ((array[i] & 0xFFFFFF) == n2) {
                    array[i] = (n3 << 24 | (array[i] & 0xFFFFFF));
                }
            }
        }
    }


    /**
     * Sets palette n2 for every frame slot of entry n. When b is true, the palette region is also
     * set for the same slot.
     */
    public static void recolorLayerRows(final SpriteSheet sprite, final int n, final int n2, final boolean b) {
        for (int frameCount = sprite.frameCount(n), i = 0; i < frameCount; ++i) {
            final int slotAt = sprite.getFrameModule(n, i);
            sprite.cacheFrames(n2, slotAt, slotAt, -1);
            if (b) {
                sprite.setPaletteRegion(-1, -1, n2, slotAt, slotAt);
            }
        }
    }

    /**
     * Runs only when animFrame is 1. Certain entries are recoloured on layer -1, and some of them
     * again on layer 0, depending on which table is passed and on the current level.
     */
    public static void applyRowEffects(final SpriteSheet sprite, final short[][] array, final int n) {
        if (GameScreen.loadPhase == 1) {
            for (int i = 0; i < array[GameScreen.currentLevel].length; ++i) {
                if (array == GameScreen.levelFrames && (GameScreen.currentLevel == 0 || GameScreen.currentLevel == 1)) {
                    sprite.setLayer(-1);
                    recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    if (array[GameScreen.currentLevel][i] == 3 || array[GameScreen.currentLevel][i] == 21 || array[GameScreen.currentLevel][i] == 26) {
                        sprite.setLayer(0);
                        recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    }
                }
                else if (array == GameScreen.levelModules && GameScreen.currentLevel == 5) {
                    sprite.setLayer(-1);
                    recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    if (array[GameScreen.currentLevel][i] == 43 || array[GameScreen.currentLevel][i] == 44) {
                        sprite.setLayer(0);
                        recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    }
                }
                else {
                    recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                }
            }
        }
    }
    public static void setPendingText(final String pendingText) {
        GameScreen.pendingText = pendingText;
    }

    /**
     * The stream holds a count, then one cumulative end offset per string, then the UTF-8 bytes.
     * The last offset is the total byte length. A count of zero makes array[int1 - 1] throw.
     */
    public static void loadTextTable(final String s, int streamVersion) {
        MathUtil.openPack(s);
        MathUtil.selectEntry(streamVersion);
        MathUtil.beginEntry();
        final int int1 = MathUtil.readInt();
        MathUtil.log("textCount=" + int1);
        GameScreen.helpLines = new String[int1];
        final int[] array = new int[int1];
        for (streamVersion = 0; streamVersion < int1; ++streamVersion) {
            array[streamVersion] = MathUtil.readInt();
        }
        final int n = array[int1 - 1];
        final byte[] array2 = new byte[n];
        MathUtil.readBytes(array2, 0, n);
        MathUtil.closePack();
        int i = 0;
        while (i < int1) {
            try {
                if (i == 0) {
                    GameScreen.helpLines[i] = new String(array2, 0, array[i], "UTF-8");
                    ++i;
                }
                else {
                    // String i covers the bytes from the end of i-1 up to offset i. For example,
                    // offsets {3, 8} give lengths 3 and 5.
                    GameScreen.helpLines[i] = new String(array2, array[i - 1], array[i] - array[i - 1], "UTF-8");
                    ++i;
                }
            }
            catch (Exception ex) {
                break;
            }
        }
    }

    static void drawTextAt(final String s, final int n, final int n2, final int n3, final int n4) {
        drawTextWithStats(s, n, GameScreen.frameMapA[n][n2], n3, n4, -1, false);
    }

    /**
     * n5 picks the vertical anchor (0 top, 1 centre, 2 bottom) and n6 the horizontal one (0 left,
     * 1 centre, 2 right). The box position is shifted to match the chosen anchor point. Any other
     * value puts that coordinate at zero with no anchor bit.
     */
    static void drawTextBox(final String s, int n, int n2, final int n3, final int n4, final int n5, final int n6, final int n7, int setAlignment, final boolean b) {
        final int n8 = (n7 == 0) ? 6 : 7;
        int n9 = 0;
        final int n10 = 0;
        switch (n5) {
            default: {
                n2 = n10;
                n9 = 0;
                break;
            }
            case 0: {
                n9 = 16;
                break;
            }
            case 1: {
                n2 += n4 >> 1;
                n9 = 2;
                break;
            }
            case 2: {
                n2 += n4;
                n9 = 32;
                break;
            }
        }
        switch (n6) {
            default: {
                n = 0;
                break;
            }
            case 0: {
                n9 |= 0x4;
                break;
            }
            case 1: {
                n += n3 >> 1;
                n9 |= 0x1;
                break;
            }
            case 2: {
                n += n3;
                n9 |= 0x8;
                break;
            }
        }
        // The font's anchor is saved before any change and restored at the end, so an alignment
        // override lasts for this call only.
        final int anchor = GameScreen.mapLayers[n8].getPalette();
        if (setAlignment >= 0) {
            GameScreen.mapLayers[n8].setPalette(setAlignment);
        }
        // A null string draws a solid red box in place of text.
        if (s == null) {
            MathUtil.setColor(16711680);
            MathUtil.fillRect(MathUtil.screenGraphics, n, n2 + 1, n3, n4);
        }
        else if (b) {
            final short[] measureText = GameScreen.mapLayers[n8].wrapText(s, n3, n4);
            GameScreen.mapLayers[n8].drawWrappedText(MathUtil.screenGraphics, s, measureText, n, n2, 0, -1, n9);
        }
        else {
            GameScreen.mapLayers[n8].drawString(MathUtil.screenGraphics, s, n, n2, n9);
        }
        GameScreen.mapLayers[n8].setPalette(anchor);
    }

    static void drawTextWithStats(final String s, final int n, final short[] array, int n2, int n3, final int n4, final boolean b) {
        final short n5 = array[12];
        final short n6 = array[13];
        final short n7 = array[14];
        // Slides the element in and out using a 400-tick timeline. Only the array[12] offset, and
        // the array[13] and array[14] distances, shape the motion.
        if (GameScreen.gameMode == 0 || GameScreen.gameMode == 2 || GameScreen.elapsedTime == 0) {
            final int n8 = 400 - GameScreen.elapsedTime - n5;
            final int n9 = -(n6 * 5) / 100;
            final int n10 = -(n7 * 5) / 100;
            // n11 is the remaining time in twentieths of a second. For example, 200 ticks left
            // gives 10. Weighting by triangular sums (1..20 is 210) makes the slide ease rather
            // than move linearly.
            final int n11 = n8 * 50 / 1000;
            if (n11 >= 0) {
                int n12 = 0;
                int n13 = 0;
                for (int i = 1; i <= 20; ++i) {
                    n12 += i;
                    if (i >= n11) {
                        n13 += i;
                    }
                }
                n2 = n9 + n2 + (n12 - n13) * n6 / n12;
                n3 = n10 + n3 + (n12 - n13) * n7 / n12;
            }
            else {
                // Once the timeline has passed, the offset of 5 percent of the distance eases back
                // in over 5 steps, with a weight sum of 15.
                int n14 = 0;
                int n15 = 0;
                for (int j = 1; j <= 5; ++j) {
                    n14 += j;
                    if (j >= -n11) {
                        n15 += j;
                    }
                }
                n2 = n9 * n15 / n14 + n2;
                n3 = n10 * n15 / n14 + n3;
            }
        }
        final short n16 = array[9];
        drawTextBox(s, n2 + array[2], n3 + array[3], array[5], array[6], array[10], n16, array[7], (n4 < 0) ? array[8] : n4, b);
    }

    /**
     * b true forces a fresh start from the script, with no save data. b false also counts one more
     * entry in recentScores[4], and loads the save when one exists.
     */
    public static void resetGame(final boolean b) {
        GameScreen.initialized = true;
        resetCounter();
        resetActors();
        GameScreen.gameOverFlag = false;
        resetState(false);
        if (GameScreen.activeCutscene != null) {
            GameScreen.activeCutscene.release();
        }
        GameScreen.activeCutscene = null;
        loadCurrentStage();
        if (!b) {
            final int[] recentScores = GameScreen.recentScores;
            final int n = 4;
            ++recentScores[n];
        }
        if (!b && hasSaveData()) {
            readSave();
        }
        else {
            GameScreen.transitioning = false;
            GameScreen.initialized2 = true;
            clearCounters(false);
            // Clears all 1000 entity slots before the script recreates them.
            for (int i = 0; i < 1000; ++i) {
                Actor.entities[i] = null;
                Actor.entityCount = 0;
            }
            allocSaveBuffer();
            loadScript(GameScreen.spawnData);
            sortEntities(0);
            if (GameScreen.player != null) {
                GameScreen.player.clearBanner();
                setCameraState(0);
            }
        }
    }

    public static void setOverlay(final boolean overlayVisible, final int overlayAlpha) {
        GameScreen.overlayVisible = overlayVisible;
        GameScreen.overlayAlpha = overlayAlpha;
        if (GameScreen.overlayVisible) {
            createBannerSprites();
        }
    }

    // Each record is a count byte followed by that many little-endian shorts.
    static void loadScript(final byte[] array) {
        // Each actor record is a count byte followed by that many little-endian shorts, and short
        // 0 is the actor kind. Any exception, such as a truncated record, ends parsing without
        // notice and keeps the actors already loaded.
        GameScreen.loadStage = 2;
        resetCounter();
        GameScreen.parsingActive = true;
        GameScreen.parseCount = 0;
        int n = 0;
        try {
            while (n < array.length) {
                final int n2 = array[n] & 0xFF;
                final short[] array2 = new short[n2];
                // The read position is cast to short, so this format only holds buffers up to
                // 32767 bytes.
                n = (short)(n + 1);
                for (int i = 0; i < n2; ++i) {
                    array2[i] = (short)(((array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8));
                    n += 2;
                    n = (short)n;
                }
                final Actor load = Actor.createFromTable(array2[0], array2);
                // Kind 0 is kept as the player and kind 37 as bufferSprite. Kind 22 is kept as
                // playerShadow only when params[2] is positive, and a later match replaces an
                // earlier one.
                if (load.kind == 0) {
                    GameScreen.player = (Hero)load;
                }
                else if (load.kind == 37) {
                    GameScreen.bufferSprite = load;
                }
                else if (load.kind == 22 && load.params[2] > 0) {
                    GameScreen.playerShadow = load;
                }
                Actor.linkEntities();
            }
        }
        catch (Exception ex) {}
    }

    public static void clearFourSlots(final int[] array) {
        array[0] = 0;
        array[2] = 0;
        array[1] = 0;
        array[3] = 0;
    }

    /**
     * Each cell i uses frame pair 2i and 2i+1. The top bit of array[i] marks a state with its own
     * frames, and the low 28 bits give the value drawn.
     */
    static void updateCells(final int[] array, final int n, final int n2, final int n3) {
        for (int i = 0; i < n3; ++i) {
            final int n4 = i * 2;
            final int n5 = i * 2 + 1;
            if (GameScreen.cellFrames[n4] != null) {
                short n8;
                short n9;
                if (n2 == i) {
                    final short n6 = GameScreen.frameMapA[n][i * 2 + 1][10];
                    final short n7 = GameScreen.frameMapA[n][i * 2 + 1][15];
                    n9 = n7;
                    n8 = n6;
                }
                else if ((array[i] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    n8 = GameScreen.frameMapA[n][i * 2 + 1][11];
                    n9 = GameScreen.frameMapA[n][i * 2 + 1][16];
                }
                else {
                    // In the plain state only the overlay frame is replaced. Setting n8 to -1
                    // keeps the base frame as it is.
                    n9 = (n8 = GameScreen.frameMapA[n][i * 2 + 1][14]);
                    n8 = -1;
                }
                // Frames are copied before array[8] is changed, so the shared cellFrames templates
                // are not modified.
                final short[] array2 = new short[GameScreen.cellFrames[n4].length];
                for (int j = 0; j < GameScreen.cellFrames[n4].length; ++j) {
                    array2[j] = GameScreen.cellFrames[n4][j];
                }
                if (n8 > -1) {
                    array2[8] = n8;
                }
                drawSpriteEntry(n, array2, 0, 0);
                if (GameScreen.highlightSlot != i) {
                    final short[] array3 = new short[GameScreen.cellFrames[n5].length];
                    for (int k = 0; k < GameScreen.cellFrames[n5].length; ++k) {
                        array3[k] = GameScreen.cellFrames[n5][k];
                    }
                    if (n9 > -1) {
                        array3[8] = n9;
                    }
                    drawLabel(array[i] & 0xFFFFFFF, n, array3, 0, 0);
                }
            }
        }
    }

    /**
     * Cells wrap around modulo n4, starting from column n5. The frame rows are grouped as 0-2 for
     * the base frame and 4-6 for the overlay: normal, selected, then flagged.
     */
    static void updateRowCells(final int[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final short n7 = GameScreen.frameMapA[n][n2][9];
        final short n8 = GameScreen.frameMapA[n][n2][10];
        for (int i = 0; i < MathUtil.min(n4, n6); ++i) {
            final int n9 = (n5 + i) % n4;
            final int n10 = -((n7 + n8) * n5);
            int n11;
            int n12;
            if (n3 == n9) {
                n11 = n4 * 1 + n9;
                n12 = n4 * 5 + n9;
            }
            else if ((array[n9] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                n11 = n4 * 2 + n9;
                n12 = n4 * 6 + n9;
            }
            else {
                n11 = n4 * 0 + n9;
                n12 = n4 * 4 + n9;
            }
            drawSpriteEntry(n, GameScreen.cellFrames[n11], 0, n10);
            if (GameScreen.highlightSlot != n9) {
                drawLabel(array[n9] & 0xFFFFFFF, n, GameScreen.cellFrames[n12], 0, n10);
            }
        }
    }

    /**
     * Shifts entries n through n2-1 up by one and puts the actor at n. The caller must make sure
     * n2 is less than array.length.
     */
    static void insertEntry(final Actor[] array, final Actor actor, final int n, int n2) {
        if (n >= 0) {
            if (n < array.length) {
                while (n2 > n) {
                    array[n2] = array[n2 - 1];
                    --n2;
                }
                array[n] = actor;
            }
        }
    }

    public static boolean isBossState() {
        return GameScreen.player.state == 63 || GameScreen.player.state == 64 || GameScreen.player.state == 66 || GameScreen.player.state == 67;
    }

    public static boolean isSpecialState(final int n) {
        return n == 31 || n == 30 || n == 29 || n == 28 || GameScreen.gameOverFlag;
    }

    public static boolean isInRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return inRange(n, n3, n5) && inRange(n2, n4, n6);
    }

    /**
     * Cheap checks rule out points that lie entirely to one side before the full rectOverlap test
     * runs.
     */
    public static boolean overlapsRect(int n, int n2, int n3, int n4, final int n5, final int n6, final int n7, final int n8) {
        return !(n < n5 && n3 < n5) && !(n2 < n6 && n4 < n6) && !(n2 > n6 + n8 && n4 > n6 + n8) && !(n > n5 + n7 && n3 > n5 + n7) && MathUtil.clipLineToRect(n, n2, n3, n4, n5, n6, n7, n8) != 0;
    }

    public static boolean isInBounds(final int n, final int n2, final int[] array) {
        return inRange(n, array[0], array[2]) && inRange(n2, array[1], array[3]);
    }

    /**
     * Only kind 2, which uses a params-based position and posX/posY, and kind 20, which uses
     * aimPoint, can overlap. Kind 20 with a zero aimPoint[2] and aimPoint[3] never does. The
     * bounds array is min/max corners, turned here into an origin and a size.
     */
    public static boolean overlapsObject(final Actor actor, final int[] array) {
        if (actor == null || array == null) {
            return false;
        }
        int n;
        int n2;
        int n3;
        int n4;
        if (actor.kind == 2 || actor.kind == 20) {
            if (actor.kind == 2) {
                n = actor.params[1] << 8;
                n2 = actor.params[2] << 8;
                n3 = actor.posX;
                n4 = actor.posY;
            }
            else {
                n = actor.aimPoint[0];
                n2 = actor.aimPoint[1];
                n3 = actor.aimPoint[2];
                n4 = actor.aimPoint[3];
                if (n3 == 0 && n4 == 0) {
                    return false;
                }
            }
        }
        else {
            return false;
        }
        return overlapsRect(n, n2, n3, n4, array[0], array[1], array[2] - array[0], array[3] - array[1]);
    }

    public static boolean containsByte(final byte[] array, final int n) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == n) {
                return true;
            }
        }
        return false;
    }

    public static boolean rectsOverlap(final int[] array, final int[] array2) {
        // An all-zero rectangle means none, and never overlaps anything. Edges that touch count as
        // an overlap.
        return (array[0] != 0 || array[2] != 0 || array[1] != 0 || array[3] != 0) && (array2[0] != 0 || array2[2] != 0 || array2[1] != 0 || array2[3] != 0) && array[0] <= array2[2] && array[2] >= array2[0] && array[1] <= array2[3] && array[3] >= array2[1];
    }

    static int[] readRect(int[] array, final int n, final int n2) {
        // Only entries whose type is 209 hold a rectangle. Other types return null, and the array
        // passed in is left unchanged.
        if (GameScreen.frameMapA[n][n2][0] == 209) {
            if (array == null) {
                array = new int[4];
            }
            array[0] = GameScreen.frameMapA[n][n2][2];
            array[1] = GameScreen.frameMapA[n][n2][3];
            array[2] = GameScreen.frameMapA[n][n2][5];
            array[3] = GameScreen.frameMapA[n][n2][6];
            return array;
        }
        return null;
    }

    public static int[] computeBounds(final short[] array) {
        final int[] array2 = new int[4];
        final short n = array[5];
        final short n2 = array[6];
        final short n3 = array[2];
        final short n4 = array[3];
        final SpriteSheet sprite = GameScreen.mapLayers[Tables.skipIds[n]];
        // Frames with a bounds slot give x, y, width and height. Otherwise the computed corners
        // are turned into width and height.
        if (sprite.frameLength(n2) > 0) {
            final int[] array3 = new int[4];
            sprite.readBoundsSlot(n2, 0, array3, 0);
            array2[0] = array3[0] + n3;
            array2[1] = array3[1] + n4;
            array2[2] = array3[2];
            array2[3] = array3[3];
        }
        else {
            final int[] array4 = new int[4];
            sprite.readBoundsAt(array4, n2, n3, n4, 0);
            array2[0] = array4[0];
            array2[1] = array4[1];
            array2[2] = array4[2] - array4[0];
            array2[3] = array4[3] - array4[1];
        }
        return array2;
    }

    /**
     * Header: type 205, id, position and parameter count. It is followed by fields copied from the
     * source record, fixed defaults and a -1 terminator. headerSize plus paramCount(205) must
     * leave room for all 18 writes.
     */
    static short[] buildCellFrame(final int n, final int n2, final int n3, final int n4, final short[] array) {
        final int headerLength = getRowCount();
        final int paramLength = getOpcodeSize(205);
        final short[] array2 = new short[headerLength + paramLength];
        int n5 = 0;
        final int n6 = n5 + 1;
        array2[n5] = 205;
        final int n7 = n6 + 1;
        array2[n6] = (short)n;
        final int n8 = n7 + 1;
        array2[n7] = (short)n3;
        final int n9 = n8 + 1;
        array2[n8] = (short)n4;
        final int n10 = n9 + 1;
        array2[n9] = (short)paramLength;
        final int n11 = n10 + 1;
        array2[n10] = array[5];
        final int n12 = n11 + 1;
        array2[n11] = array[6];
        final int n13 = n12 + 1;
        array2[n12] = array[7];
        final int n14 = n13 + 1;
        array2[n13] = array[9];
        final int n15 = n14 + 1;
        array2[n14] = 1;
        final int n16 = n15 + 1;
        array2[n15] = 1;
        final int n17 = n16 + 1;
        array2[n16] = 0;
        final int n18 = n17 + 1;
        array2[n17] = 0;
        final int n19 = n18 + 1;
        array2[n18] = 0;
        final int n20 = n19 + 1;
        array2[n19] = 0;
        final int n21 = n20 + 1;
        array2[n20] = 0;
        final int n22 = n21 + 1;
        array2[n21] = 0;
        array2[n22] = -1;
        return array2;
    }

    private static void layoutAnchors() {
        GameScreen.anchorX1 = GameScreen.mapSize[7];
        GameScreen.anchorY1 = GameScreen.mapSize[9];
        GameScreen.anchorX2 = GameScreen.mapSize[8];
        GameScreen.anchorY2 = GameScreen.mapSize[10];
        // In camera states 2 and 5 the alignment overrides are ignored and the map limits apply. A
        // zero alignment means no override.
        if (GameScreen.cameraState != 2 && GameScreen.cameraState != 5) {
            if (GameScreen.alignments[0] != 0) {
                GameScreen.anchorX1 = clampInt(GameScreen.alignments[0], GameScreen.mapSize[7], GameScreen.mapSize[8]);
            }
            if (GameScreen.alignments[1] != 0) {
                GameScreen.anchorY1 = clampInt(GameScreen.alignments[1], GameScreen.mapSize[9], GameScreen.mapSize[10]);
            }
            if (GameScreen.alignments[2] != 0) {
                GameScreen.anchorX2 = clampInt(GameScreen.alignments[2], GameScreen.mapSize[7], GameScreen.mapSize[8]);
            }
            if (GameScreen.alignments[3] != 0) {
                GameScreen.anchorY2 = clampInt(GameScreen.alignments[3], GameScreen.mapSize[9], GameScreen.mapSize[10]);
            }
        }
        // Margins and padding are added after clamping, so the final focus can lie outside the
        // anchor range.
        GameScreen.cameraFocusX = clampInt(GameScreen.cameraFocusX, GameScreen.anchorX1, GameScreen.anchorX2) + GameScreen.marginLeft + GameScreen.paddingLeft;
        GameScreen.cameraFocusY = clampInt(GameScreen.cameraFocusY, GameScreen.anchorY1, GameScreen.anchorY2) + GameScreen.marginTop + GameScreen.paddingTop;
    }

    public static void startTransition(final int n) {
        clearAction();
        GameScreen.pendingActionId = n;
        GameScreen.actionPending = true;
        // The action fires on the fifth tickAction call after this one.
        GameScreen.actionDelay = 5;
    }

    public static void centerView() {
        setScroll((GameScreen.player.posX >> 8) - 320, (GameScreen.player.posY >> 8) - 360);
    }

    public static void tickAction(final int n) {
        if (GameScreen.actionPending) {
            GameScreen.actionDelay -= 1;
            if (GameScreen.actionDelay == 0) {
                playSoundIfEnabled(GameScreen.pendingActionId, n);
                GameScreen.actionPending = false;
                GameScreen.pendingActionId = -1;
                GameScreen.actionDelay = -1;
            }
        }
    }

    public static void updateViewCenter() {
        if (GameScreen.player.isFlipped()) {
            // When the player is flipped, the view is offset by 533 pixels instead of 320, giving
            // more room in the facing direction.
            GameScreen.cameraFocusX = (GameScreen.player.posX >> 8) - 533;
            GameScreen.cameraFocusY = (GameScreen.player.posY >> 8) - 360;
        }
        else {
            GameScreen.cameraFocusX = (GameScreen.player.posX >> 8) - 320;
            GameScreen.cameraFocusY = (GameScreen.player.posY >> 8) - 360;
        }
    }

    public static void setMusicTrack(final int n) {
        SoundPlayer.playSound(n, 1);
    }
    public static int hoveredItem = -1;
    public static boolean isTouchInput;
    public static final int[] subtype4ToSprite;
    static boolean isRunning;
    public static boolean needsCompact;
    public static boolean hasRect;
    public static int rectH;
    static byte[] tempBytes;
    static int ringSize;
    static int ringHead;
    public static int transitionPhase;
    public static int currentStage;
    public static int scrollMax;

    static boolean playerBlocked;
    public static int prevTargetX;
    public static int prevTargetY;
    public static int smoothFactor;
    public static int cameraVelX;
    public static int cameraVelY;

    public static void startScroll(int mode) {
        playSoundIfEnabled(mode, 1);
    }

    public static void startScrollForMode(int mode) {
        switch (mode) {
            case 0:
                startScroll(18);
                break;
            case 1:
                startScroll(19);
                break;
            case 2:
                startScroll(20);
                break;
            case 3:
                startScroll(21);
                break;
            // Modes 21 and 30 share scroll 19 with mode 1; unlisted modes start no scroll.
            case 21:
            case 30:
                startScroll(19);
                break;
            case 22:
            case 23:
            case 24:
                startScroll(30);
                break;
            default:
                break;
        }
    }

    public static boolean isFinished() {
        return debugEnabled;
    }

    public static void stopFadeIn() {
        MathUtil.setTransitionMode(0);
        MathUtil.stopPlayback();
        isFading = false;
    }

    /**
     * The counter is reset here only, so a fade-in started alone continues from the count left by
     * the last slide-out.
     */
    public static void stopFadeOut() {
        MathUtil.setTransitionMode(4);
        MathUtil.stopPlayback();
        isSlideOut = false;
        drawCounter = 0;
    }

    public static void drawFade() {
        if (isFading || isSlideOut) {
            MathUtil.drawBuffer(MathUtil.screenBuffer);
        }
    }

    public static void updateFade() {
        if (isFading) {
            MathUtil.drawFadeOverlay(MathUtil.graphics);
        }
        if (isSlideOut) {
            drawCounter++;
            // The slide-out runs for fadeSteps.length frames and then ends both transitions; a
            // plain fade runs for transitionFrames.
            if (drawCounter >= fadeSteps.length) {
                stopFadeOut();
                stopFadeIn();
            }
        } else if (isFading) {
            drawCounter++;
            if (drawCounter >= transitionFrames) {
                stopFadeIn();
            }
        } else if (hasRect) {
            MathUtil.setViewport(rectX, rectY, rectW, rectH);
            MathUtil.clipToViewport(MathUtil.graphics);
        }
    }

    public static void resetRect() {
        tempBytes = null;
        fadeTimer = 0;
        isReady = false;
        exiting = false;
    }

    public static void resetScreen() {
        // Drawing is redirected into the off-screen buffer and the old Graphics is put back
        // afterwards; an exception in updateLayer would leave it redirected.
        Graphics savedGraphics = MathUtil.graphics;
        MathUtil.graphics = MathUtil.createBufferGraphics();
        updateLayer(19);
        MathUtil.graphics = savedGraphics;
    }

    public static void loadMenuScreen() {
        Graphics savedGraphics = MathUtil.graphics;
        MathUtil.graphics = MathUtil.createBufferGraphics();
        updateLayer(4);
        MathUtil.graphics = savedGraphics;
    }

    public static void setClipFull() {
        MathUtil.setViewport(0, 0, 854, 480);
    }

    private static void updateCamera() {
        int newX = cameraFocusX;
        int targetY = cameraFocusY;
        // Both facing targets start equal, centring the player on the 854-pixel-wide screen (427
        // is half); only the state branches below change them.
        int facingLeft = (player.posX >> 8) - 427 + 0;
        int facingRight = (player.posX >> 8) - 427 + 0;
        int screenCenterX = (player.posX >> 8) - 427;
        // Look ahead in the direction the player is moving and facing
        if (player.velX < 0 && (player.flags & 1) != 0) {
            // With equal targets the difference is zero, so the look-ahead equals screenCenterX
            // regardless of smoothFactor.
            int lookAhead = screenCenterX + (facingLeft - screenCenterX) * smoothFactor / 3;
            if (lookAhead < newX) {
                newX = lookAhead;
            }
        } else if (player.velX > 0 && (player.flags & 1) == 0) {
            int lookAhead = screenCenterX + (facingRight - screenCenterX) * smoothFactor / 3;
            if (lookAhead > newX) {
                newX = lookAhead;
            }
        }
        // While moving vertically, or in state 34, the player is placed 360 pixels below the
        // camera top instead of centred.
        if (player.velY != 0 || player.state == 34) {
            targetY = (player.posY >> 8) - 360;
        }
        if (player.state == 45) {
            facingLeft = (player.targetPixelX >> 8) - 427;
            targetY = (player.targetPixelY >> 8) - 213 + 0;
        } else if (player.state == 37 || player.state == 38) {
            if ((player.flags & 1) == 0) {
                if ((player.flags & 1) == 0) {
                    facingLeft = facingRight;
                } else {
                    facingLeft = newX;
                }
            }
        } else if (player.state == 47 || player.state == 48) {
            facingLeft = (player.posX >> 8) - 427;
            targetY = (player.posY >> 8) - 213;
        } else if (player.state == 34) {
            int minY = (player.targetPixelY >> 8) - 213;
            if (targetY < minY) {
                targetY = minY;
            }
            if ((player.flags & 1) != 0) {
                newX = facingLeft;
            } else if ((player.flags & 1) == 0) {
                newX = facingRight;
            }
            facingLeft = newX;
        } else if (player.isWithPartner()) {
            int partnerX = player.partner.posX >> 8;
            int offsetY = 0 + 2;
            facingLeft = partnerX - 854 * 2 / 4;
            targetY = (player.partner.posY >> 8) - 360;
        } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
            if ((player.flags & 1) == 0) {
                if ((player.flags & 1) == 0) {
                    facingLeft = facingRight;
                } else {
                    facingLeft = newX;
                }
            }
        } else {
            facingLeft = newX;
        }
        // The previous target is remembered only when it changes, so prevTargetX and prevTargetY
        // hold the last different value.
        if (cameraFocusX != facingLeft) {
            prevTargetX = cameraFocusX;
        }
        if (cameraFocusY != targetY) {
            prevTargetY = cameraFocusY;
        }
        cameraFocusX = facingLeft;
        cameraFocusY = targetY;
    }

    static void centerCameraOnPlayer() {
        int halfHeight;
        int halfWidth;
        // Names are swapped: halfWidth is subtracted from Y and halfHeight from X; a non-zero
        // cameraDeltaX overrides the Y offset and cameraDeltaY the X offset.
        if (cameraState == 5) {
            halfWidth = 240;
            halfHeight = 427;
        } else {
            halfWidth = 432;
            halfHeight = 427;
        }
        if (cameraDeltaX != 0) {
            halfWidth = cameraDeltaX;
        }
        if (cameraDeltaY != 0) {
            halfHeight = cameraDeltaY;
        }
        cameraFocusX = (player.posX >> 8) - halfHeight;
        cameraFocusY = (player.posY >> 8) - halfWidth;
    }

    public static void playSound(int channel) {
        SoundPlayer.stopChannel(channel);
    }

    static void updateCameraFollow() {
        if (cameraState == 1) {
            int maxSpeedX = 26;
            // Near the target with the player still, the X cap halves from 26 to 13 pixels per
            // frame.
            if (MathUtil.abs(cameraX2 - cameraFocusX) < 284 && player.velX == 0) {
                maxSpeedX = 26 >> 1;
            }
            int maxSpeedY;
            if (player.isWithPartner()) {
                maxSpeedY = 45;
                maxSpeedX = 60;
            } else if (player.state == 22) {
                maxSpeedY = 8;
                maxSpeedX = 60;
            } else if (player.state == 21) {
                // In state 21 vertical speed is raised to at least 22, then capped at 45.
                if (cameraVelY < 45) {
                    cameraVelY = 45 >> 1;
                }
                maxSpeedY = 45;
            } else {
                maxSpeedY = 8;
            }
            int dx = cameraFocusX - cameraX2;
            int dy = cameraFocusY - cameraY;
            // Speeds are kept in 8.8 fixed point
            if (cameraX2 >> 2 != cameraFocusX >> 2) {
                if (cameraVelX + 256 < maxSpeedX << 8) {
                    if (cameraVelX < 1536) {
                        cameraVelX = 1536;
                    }
                    cameraVelX += 256;
                } else if (cameraVelX - 256 > maxSpeedX << 8) {
                    cameraVelX -= 256;
                }
            } else {
                cameraVelX = (maxSpeedX << 8) / 2;
            }
            // The Y axis compares at a 2-pixel grain and only ever accelerates, by two pixels per
            // frame (512), until it reaches maxSpeedY; once aligned it drops to half the cap, e.g.
            // 8 << 8 / 2 = 1024, four pixels per frame.
            if (cameraY >> 1 != cameraFocusY >> 1) {
                if (cameraVelY < maxSpeedY << 8) {
                    cameraVelY += 512;
                }
            } else {
                cameraVelY = (maxSpeedY << 8) / 2;
            }
            // Velocities are shifted back to whole pixels before clampMove, so a velocity under
            // 256 moves the camera by zero that frame.
            cameraX2 += clampMove(dx, cameraVelX >> 8);
            cameraY += clampMove(dy, cameraVelY >> 8);
        } else if (cameraState == 5 || cameraState == 3) {
            int dx = cameraFocusX - cameraX2;
            int dy = cameraFocusY - cameraY;
            cameraX2 += clampMove(dx, 60);
            cameraY += clampMove(dy, 60);
        } else if (cameraState == 7) {
            ScriptTask scriptTask = activeCutscene;
            if (scriptTask != null && scriptTask.isRunning()) {
                int dx = cameraFocusX - cameraX2;
                int dy = cameraFocusY - cameraY;
                cameraX2 += clampMove(dx, 60);
                cameraY += clampMove(dy, 60);
            } else {
                int dy = cameraFocusY - cameraY;
                int speed = player.runSpeed;
                if (player.state != 72 && player.state != 62 && player.maxSpeed > MathUtil.abs(player.velX)) {
                    speed = player.velX;
                }
                // In follow mode X tracks player speed in 8.8 fixed point, divided by scaleDivisor
                // when scaled; a divisor of zero would throw.
                cameraX2 += (isScaled ? speed / scaleDivisor : speed) >> 8;
                cameraY += clampMove(dy, 8);
            }
        } else if (cameraState == 8) {
            int dx = cameraFocusX - cameraX2;
            int dy = cameraFocusY - cameraY;
            // State 8 snaps X to the target in one frame while Y still eases at 8 pixels.
            cameraX2 += dx;
            cameraY += clampMove(dy, 8);
        }
    }

    public static void loadLayer(int index) {
        startTransition(levelMusicIds[index]);
    }

    private static void markRequiredSprites() {
        for (int i = 0; i < 44; i++) {
            spriteNeeded[i] = 0;
        }
        short[] params = new short[26];
        int offset = 0;
        // Each record is a count byte followed by that many little-endian shorts
        while (offset < spawnData.length) {
            int pos = offset + 1;
            byte count = spawnData[offset];
            for (int k = 0; k < count; k++) {
                // The high byte is signed, so a stored value of 0x8000 or more becomes a negative
                // short and passes the length checks below, then indexes the map arrays with a
                // negative number.
                params[k] = (short) ((spawnData[pos] & 0xff) + (spawnData[pos + 1] << 8));
                pos += 2;
            }
            // typeToSprite uses -1 for types with no sprite; the subtype maps are checked with >=
            // 0 instead.
            if (params[0] < typeToSprite.length && typeToSprite[params[0]] != -1) {
                spriteNeeded[typeToSprite[params[0]]] = 1;
            }
            if (params[0] == 4 && params[4] < subtype4ToSprite.length && subtype4ToSprite[params[4]] >= 0) {
                spriteNeeded[subtype4ToSprite[params[4]]] = 1;
            }
            if (params[0] == 19 && params[4] < subtype19ToSprite.length && subtype19ToSprite[params[4]] >= 0) {
                spriteNeeded[subtype19ToSprite[params[4]]] = 1;
            }
            if (params[0] == 33 && params[9] < subtype33ToSprite.length && subtype33ToSprite[params[9]] >= 0) {
                spriteNeeded[subtype33ToSprite[params[9]]] = 1;
            }
            offset = pos;
        }
    }

    static void updateActors() {
        isRunning = false;
        ScriptTask scriptTask = activeCutscene;
        if (scriptTask != null) {
            if (scriptTask.isRunning()) {
                activeCutscene.update();
                if (!activeCutscene.toggled) {
                    isRunning = true;
                }
            }
            // A cutscene that has finished, or one flagged as suppressed, is dropped and the same
            // three flag groups are cleared either way.
            if (activeCutscene.isFinished()) {
                activeCutscene = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            } else if (activeCutscene.suppressed) {
                // Run the skipped cutscene to its end at once
                while (!activeCutscene.isFinished()) {
                    activeCutscene.update();
                }
                // Input queued during the skipped frames is discarded so it does not act on the
                // game after the skip.
                MathUtil.resetKeys();
                resetShake();
                activeCutscene = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            }
        }
        // isRunning is false while a cutscene holds control, so these actors are hidden then and
        // shown again once it ends or toggles.
        for (int i = 0; i < effectCount; i++) {
            effectSprites2[i].setVisible(isRunning);
        }
        for (int i2 = 0; i2 < specialCount; i2++) {
            // Extras flagged 128 are removed rather than hidden; removeExtra may shift the list,
            // so the slot at i2 may then hold a different entry.
            if ((extraSprites[i2].flags & 128) != 0) {
                Actor.queueIndex(i2);
            } else {
                extraSprites[i2].setVisible(isRunning);
            }
        }
        if (player != null) {
            player.setVisible(isRunning);
            if (player.anchor != null) {
                player.anchor.setVisible(isRunning);
            }
        }
    }

    static int getCodeLength(int type) {
        int length;
        switch (type) {
            case 201:
                length = 9;
                break;
            case 202:
                length = 10;
                break;
            case 203:
                length = 14;
                break;
            case 204:
                length = 16;
                break;
            case 205:
                length = 18;
                break;
            case 206:
                length = 12;
                break;
            case 207:
                length = 13;
                break;
            case 208:
                length = 1;
                break;
            case 209:
                length = 4;
                break;
            default:
                length = 0;
                break;
        }
        return length;
    }

    static void updateActorLists() {
        effectCount2 = 0;
        specialCount = 0;
        effectCount = 0;
        Actor.resetBufferCount();
        compactActors();
        for (int i = 0; i < entityCount; i++) {
            Actor actor = actors[i];
            int visibility = spriteZOrder(actor);
            // Kinds 2 and 108 are always updated; kinds 20, 8 and 39 only when visible beyond the
            // low four bits.
            if (actor.kind == 2 || actor.kind == 108 || (actor.kind == 20 && (visibility & ~0xf) != 0)
                    || (actor.kind == 8 && (visibility & ~0xf) != 0)
                    || (actor.kind == 39 && (visibility & ~0xf) != 0)) {
                addEntry(actor);
            }
            if ((visibility & ~0xf) != 0) {
                addUnit(actor);
            }
            // The mask 0xa keeps bits 0 and 2, so values such as 1, 4 or 5 also get bounds and
            // collision checks even when not drawn.
            if ((visibility & ~0xa) != 0) {
                actor.updateBounds(4);
                if (isEnemy(actor)) {
                    addEffect(actor);
                }
            }
        }
        if (0 == 0) {
            // freezeTimer counts down once per frame and never goes below zero.
            if (Actor.freezeTimer <= 0) {
                Actor.freezeTimer = 0;
            } else {
                Actor.freezeTimer--;
            }
        }
    }

    static int getOpcodeSize(int type) {
        int size = 13;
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

    static void updateSpecialActors() {
        if (!isFrozen) {
            for (int i = 0; i < entityCount; i++) {
                Actor actor = actors[i];
                if (actor.kind == 103 && actor.groupId == 47 && (spriteZOrder(actor) & ~0xf) != 0) {
                    actor.updateBounds(4);
                    actor.setVisible(isRunning);
                }
            }
        }
    }

    static void updateWorld() {
        if (Actor.freezeTimer != 0) {}
        if (player != null && player.isAlive()) {
            player.updateBounds(1);
            player.updateBounds(0);
            player.updateBounds(2);
            player.computeTileIndex();
            playerBlocked = rectsOverlap(player.bounds, blockMask);
        }
        if (1 != 0) {
            MathUtil.beginProfile("ActorLists_UpdateAllList");
        }
        updateActorLists();
        if (1 != 0) {
            MathUtil.endProfile("ActorLists_UpdateAllList");
        }
        if (1 != 0) {
            MathUtil.beginProfile("ActorLists_UpdateAI");
        }
        updateActors();
        if (1 != 0) {
            MathUtil.endProfile("ActorLists_UpdateAI");
        }
        // Indices wrap around to the end of the ring
        ringHead -= 3;
        horizonY -= 2;
        if (ringHead < 0) {
            ringHead = ringSize - 1;
        }
        if (horizonY < 0) {
            horizonY = ringSize - 1;
        }
    }

    static void resetActors() {
        clearActors();
    }

    static void clearActors() {
        // Slots past entityCount are assumed already null; every live actor releases its resources
        // before the count drops to zero.
        for (int i = 0; i < entityCount; i++) {
            actors[i].releaseResources();
            actors[i] = null;
        }
        entityCount = 0;
    }

    static void updateLayer(int layer) {
        for (int i = 0; i < frameMapA[layer].length; i++) {
            placeUnit(layer, i);
        }
    }

    static void renderEffects() {
        drawEffects();
    }

    static void drawEffects() {
        int i = 0;
        while (i < effectCount2) {
            if ((effects[i].flags & 128) == 0) {
                // On level 3 an effect of kind 0 has its flags cleared when not in fullscreen,
                // before it is drawn.
                if (currentLevel == 3 && effects[i].kind == 0 && !fullscreenFlag) {
                    effects[i].flags = 0;
                }
                effects[i].paintTo(MathUtil.graphics);
                if (isDebugDraw) {
                    effects[i].updateBounds(4);
                    int cellX = toTileX(effects[i].hitBox[0]);
                    int cellY = toTileY(effects[i].hitBox[1]);
                    MathUtil.setColor(-1);
                    MathUtil.fillRect(cellX, cellY - 10, 20, 10);
                    MathUtil.setColor(0);
                    MathUtil.drawString(Integer.toString(effects[i].groupId), cellX, cellY, 36);
                    if (effects[i].kind == 2 && effects[i].params[0] == 2) {
                        // Aim cone corners; computed but not drawn
                        int centerX = effects[i].posX;
                        int centerY = effects[i].posY;
                        int sideCos = MathUtil.cos(player.angle) * 7680 >> 8;
                        int sideSin = MathUtil.sin(player.angle) * 7680 >> 8;
                        int aim = player.angle;
                        int leftX = MathUtil.cos(aim - ButtonMetrics.buttonMargin / 2) * 830 + centerX - sideCos;
                        int leftY = MathUtil.sin(aim - ButtonMetrics.buttonMargin / 2) * 830 + centerY - sideSin;
                        int rightX = centerX + MathUtil.cos(ButtonMetrics.buttonMargin / 2 + aim) * 830 - sideCos;
                        int rightY = MathUtil.sin(ButtonMetrics.buttonMargin / 2 + aim) * 830 + centerY - sideSin;
                    }
                    if (effects[i] == player || effects[i] == player.partner) {
                        MathUtil.setColor(-1);
                        int cellX2 = toTileX(effects[i].hitBox[0]);
                        int cellY2 = toTileY(effects[i].hitBox[1]);
                        MathUtil.fillRect(cellX2, cellY2, 30, 20);
                        MathUtil.setColor(0);
                        MathUtil.drawString(Integer.toString(effects[i].posX >> 8), cellX2, cellY2, 20);
                        MathUtil.drawString(Integer.toString(effects[i].posY >> 8), cellX2, cellY2 + 10, 20);
                    }
                    effects[i].updateBounds(1);
                    effects[i].updateBounds(0);
                    MathUtil.graphics.setColor(16711680);
                    MathUtil.fillRect(MathUtil.graphics, effects[i].pixelX, effects[i].pixelY + 1, 1, 1);
                }
            }
            i++;
        }
        updateIntro();
    }

    static void compactActors() {
        if (needsCompact) {
            int j = 0;
            for (int i = 0; i < entityCount; i++) {
                // Flag 32768 marks an actor for removal; survivors slide down in order so draw and
                // update order is kept, and the tail slots are nulled.
                if ((actors[i].flags & 32768) != 0) {
                    actors[i].releaseResources();
                    actors[i] = null;
                } else {
                    if (j != i) {
                        actors[j] = actors[i];
                        actors[i] = null;
                    }
                    j++;
                }
            }
            entityCount = j;
        }
        // The request is cleared even when no compaction ran, so it must be set again before each
        // pass that needs it.
        needsCompact = false;
    }

    public static void clearLevelData() {
        tileData = (byte[][][]) null;
        tileIndex = null;
        activeCutscene = null;
    }

    static void restoreSprite() {
        ScriptTask.fadeActive = false;
        brightness = 100;
        // Colour tables are restored only when both a saved copy and a map exist; the map
        // reference is dropped either way.
        if (cellValues != null && currentMap != null) {
            for (int i = 0; i < cellValues.length; i++) {
                currentMap.frameData[i] = cellValues[i];
            }
            currentMap.free();
        }
        currentMap = null;
    }

    public static void loadHud(int splitId) {
        // Nothing is loaded unless one of flags 256, 512, 1024 or 2048 is set, leaving mapSize and
        // gridData from before.
        if (hasFlag2(256) || hasFlag2(512) || hasFlag2(1024) || hasFlag2(2048)) {
            if (hasFlag2(4) || hasFlag2(1)) {
                Sprite.initLayer(0, MathUtil.loadData(5), MathUtil.loadData(3), MathUtil.loadData(4), effectSprites[0], 0, 16,
                        1, 0);
                Sprite.setLayerOffset(0, 0, 0);
            } else {
                Sprite.initLayer(0, MathUtil.loadData(5), MathUtil.loadData(3), MathUtil.loadData(4), effectSprites[0], 0, 16,
                        0, 0);
                Sprite.setLayerOffset(0, 0, 0);
            }
            if (hasFlag2(4096)) {
                Sprite.initLayer(1, MathUtil.loadData(8), MathUtil.loadData(6), MathUtil.loadData(7), effectSprites[1], 0, 16,
                        0, 0);
                Sprite.setLayerOffset(1, 0, 0);
            } else {
                Sprite.initLayer(1, MathUtil.loadData(8), MathUtil.loadData(6), MathUtil.loadData(7), effectSprites[1], -1, 16,
                        0, 0);
                Sprite.setLayerOffset(1, 0, 0);
            }
            if (hasFlag2(8)) {
                Sprite.initLayer(3, MathUtil.loadData(11), MathUtil.loadData(9), MathUtil.loadData(10), effectSprites[3], 0, 16,
                        1, 0);
                Sprite.setLayerOffset(3, 0, 0);
            }
            if (hasFlag2(32)) {
                Sprite.initLayer(4, MathUtil.loadData(14), MathUtil.loadData(12), MathUtil.loadData(13), effectSprites[4], -1, 16,
                        1, 0);
                Sprite.setLayerOffset(4, 0, 0);
            }
            // Flags 32 and 64 both build layer 4; if both are set the second call wins.
            if (hasFlag2(64)) {
                Sprite.initLayer(4, MathUtil.loadData(11), MathUtil.loadData(9), MathUtil.loadData(10), effectSprites[4], -1, 16,
                        1, 0);
                Sprite.setLayerOffset(4, 0, 0);
            }
            if (hasFlag2(2)) {
                Sprite.initLayer(2, MathUtil.loadData(11), MathUtil.loadData(9), MathUtil.loadData(10), effectSprites[2], 1, 16,
                        0, 0);
                Sprite.setLayerOffset(2, 0, 0);
            }
            applyDifficultyModifiers(splitId);
            mapSize[2] = Sprite.getLayerWidth(1);
            mapSize[3] = Sprite.getLayerHeight(1);
            mapSize[5] = Sprite.getLayerWidth(0);
            mapSize[6] = Sprite.getLayerHeight(0);
            // Tile counts use 40-pixel tiles, e.g. a 1600-pixel layer gives 40 columns; mapSize[4]
            // is the tile total.
            mapSize[0] = mapSize[2] / 40;
            mapSize[1] = mapSize[3] / 40;
            mapSize[4] = mapSize[0] * mapSize[1];
            mapSize[7] = 0;
            mapSize[9] = 0;
            // Scroll limits are the layer size minus the 854x480 screen and go negative if the
            // layer is smaller.
            mapSize[8] = mapSize[2] - 854;
            mapSize[10] = mapSize[3] - 480;
            mapSize[11] = 0;
            mapSize[12] = 0;
            mapSize[13] = 0;
            mapSize[14] = 0;
            gridData = MathUtil.loadData(2);
        }
    }

    public static void loadLayerData(int k) {
        byte[] rawData = MathUtil.loadData(k);
        int offset = 0;
        int count = 0;
        while (offset < rawData.length) {
            count++;
            // First pass only counts records so the arrays can be sized; each record is a fixed
            // header plus a length chosen by its type byte, and an unknown type adds only the
            // header.
            offset += getColumnCount() + getCodeLength(MathUtil.readByte(rawData, offset) & 0xff);
        }
        frameMapB[k] = new short[count][];
        frameMapA[k] = new short[count][];
        int offset2 = 0;
        for (int v = 0; v < count; v++) {
            int type = MathUtil.readByte(rawData, offset2) & 0xff;
            // The stored row length uses getOpcodeSize, not getCodeLength, so the in-memory record
            // is a different size from the bytes it was read from, e.g. type 201 reads 9 bytes but
            // keeps 7 fields.
            int arrayLength = getRowCount() + getOpcodeSize(type);
            frameMapB[k][v] = new short[arrayLength];
            // Each reader returns the offset of the next record; an unknown type leaves offset2
            // unchanged, so every later record would be read from the same position.
            switch (type) {
                case 201:
                    offset2 = readSpriteFields(rawData, offset2, frameMapB[k][v]);
                    break;
                case 202:
                    offset2 = readSpriteInfo(rawData, offset2, frameMapB[k][v]);
                    break;
                case 203:
                    offset2 = readExtendedSpriteInfo(rawData, offset2, frameMapB[k][v]);
                    break;
                case 204:
                    offset2 = readImageRecord(rawData, offset2, frameMapB[k][v]);
                    break;
                case 205:
                    offset2 = readAnimationRecord(rawData, offset2, frameMapB[k][v]);
                    break;
                case 206:
                    offset2 = readMixedRecord(rawData, offset2, frameMapB[k][v]);
                    break;
                case 207:
                    offset2 = readByteRecord(rawData, offset2, frameMapB[k][v]);
                    break;
                case 208:
                    offset2 = readByteField(rawData, offset2, frameMapB[k][v]);
                    break;
                case 209:
                    offset2 = readShortFields(rawData, offset2, frameMapB[k][v]);
                    break;
                default:
                    break;
            }
        }
        // frameMapA is rebuilt as a copy of frameMapB, so code that edits frameMapA at run time
        // can later restore it from frameMapB.
        buildLayerRefs(k);
    }

    static void buildLayerRefs(int k) {
        for (int h = frameMapB[k].length - 1; h >= 0; h--) {
            // Element 0 of each record must hold its type, since the copy length is taken from it
            // again here.
            int arrayLength = getRowCount() + getOpcodeSize(frameMapB[k][h][0]);
            frameMapA[k][h] = new short[arrayLength];
            for (int m = arrayLength - 1; m >= 0; m--) {
                frameMapA[k][h][m] = frameMapB[k][h][m];
            }
        }
    }
	public static int stateTimer;
	public static SpriteSheet[] sprites;
	public static Sprite loadingAnim;
	public static boolean textScrollable;
	public static int scrollState;
	public static int scrollMin;
	public static boolean repaintNeeded;
	private static int statusHideTimer;
	public static int startIndex;
	public static boolean resourcesReady;
	public static boolean textStarted;
	static byte[][] emptyEntries = new byte[0][];
	static byte[][] shortEntries = {{1, 30}, {2, 30}};
	static byte[][] longEntries = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
			{20, 40}};
	static byte[] entryDelays = {30, 21};
	static boolean bloodEnabled = true;
	static int frameStep = 0;
	static int[] rectCache = new int[4];
	public static boolean continueGame = false;
	public static boolean textRefresh = true;
	public static int[] menuEntries = cooldowns;
	public static int[] onlineMenuItems = {65, 63, 44, 64, 50, 51, 104};
	public static final int[] extraItems = {37, 38, 39};
	public static final int[] optionsMenuItems = {10, 11, 57, 36, 56, 53, 108};
	public static final int[] onlineOptionsItems = {10, 11, 57, 36, 56, 53, 51};
	public static int firstTextLine = 0;
	public static int lastTextLine = 0;
	public static int textTimer = 0;
	public static boolean textFinished = false;
	public static boolean textScrolling = false;
	public static boolean tipShown = false;
	public static int cursorX;
	public static int cursorY;
	public static int scrollStep;
	public static boolean startupDone;
	
	// Maps a key code to its input bit
	private static int flagBit(int code) {
		switch (code) {
			case -8: return 1 << 17;
			case -7: return 1 << 16;
			case -6: return 1 << 15;
			case -5: return 1 << 14;
			case -4: return 1 << 13;
			case -3: return 1 << 12;
			case -2: return 1 << 11;
			case -1: return 1 << 10;
			case 35: return 1 << 19;
			case 42: return 1 << 18;
			case 48: return 1 << 0;
			case 49: return 1 << 1;
			case 50: return 1 << 2;
			case 51: return 1 << 3;
			case 52: return 1 << 4;
			case 53: return 1 << 5;
			case 54: return 1 << 6;
			case 55: return 1 << 7;
			case 56: return 1 << 8;
			case 57: return 1 << 9;
		}
		return 0;
	}
	
	public static void drawOverlay()
	{
		// The status bar is only repainted when a repaint is pending, during a cutscene outside
		// states 11 and 12, or in states 20 and 15. It also waits for statusHideTimer to run out,
		// and skips drawing while drawing is enabled and the app is suspended.
		if( (repaintNeeded || MathUtil.interrupted || activeCutscene != null && currentState != 11 && currentState != 12 || currentState == 20 || currentState == 15)
				&& statusHideTimer <= 0 && (!drawingEnabled || !inSpecial) )
		{
			if (sprites != null && sprites[6] != null)
				sprites[6].setPalette(0);
			
			if( sprites != null && sprites[6] != null )
			{
				// left softkey
				if (leftSoftkey != -1) {
					// Negative softkey values select a special icon or button. Values 0 and above
					// are text ids, except 6, which draws button 12 moved to x = 76.
					if (leftSoftkey == -2) {
						if (currentState == 15 && sprites != null && sprites[10] != null) {
							sprites[10].drawFrame(MathUtil.graphics, 0, 0, 427, 240, 0);
						}
					} else if (leftSoftkey == -4) {
						activeScript.drawButton(MathUtil.graphics, 12);
					} else if (leftSoftkey == -5) {
						sprites[11].drawFrame( MathUtil.graphics , 74, 0, 480, 0 );
					} else if (leftSoftkey == -3) {
						sprites[10].drawFrame( MathUtil.graphics , 30, 854, 480, 0 );
					} else if( leftSoftkey == 6 ) {
						activeScript.setButtonX(12, 76);
						activeScript.drawButton(MathUtil.graphics, 12);
					} else {
						sprites[6].drawString( MathUtil.graphics , getLocalizedString( leftSoftkey ) ,  2,  MathUtil.getScreenHeight() - 2, 36 );
					}
				}
				// right softkey
				if( activeCutscene != null && isRunning && currentState == 15 )
				{
					if (activeCutscene.wantsSkip && currentState == 15) {
						activeScript.setButtonX(13, 78);
						activeScript.drawButton(MathUtil.graphics, 13);
					}
				}
				else if (rightSoftkey != -1) {
					// A value of -2 draws nothing special, but it still reaches drawButton(13)
					// below.
					if (rightSoftkey != -2) {
						if (rightSoftkey == -4) {
							sprites[11].drawFrame( MathUtil.graphics , 76, 854, 480, 0 );
						} else if (rightSoftkey == -5) {
							activeScript.setButtonX(13, 74);
						} else if (rightSoftkey == -3) {
							if (player.canAct() && !player.isStunned() && dialog == null) {
								sprites[10].drawFrame( MathUtil.graphics , 30, 854, 480, 0 );
							}
						} else if (rightSoftkey == -6) {
							activeScript.setButtonX(13, 106);
						} else if( rightSoftkey == 7 ) {
							activeScript.setButtonX(13, 106);
						} else {
							String str = getLocalizedString(rightSoftkey);
							sprites[6].drawString( MathUtil.graphics , str, MathUtil.getScreenWidth() - 2 - 0 , MathUtil.getScreenHeight() - 2, 40);
						}
					}
					// This runs for every right softkey other than -1, so the setButtonX calls
					// above only move button 13 before it is drawn here.
					activeScript.drawButton(MathUtil.graphics, 13);
				}
			}
		}
	}
	
	public void onLoad(int i)
	{
		if( i == 0 )
		{
			MathUtil.loadMathTables("/1", 0, 1);
			MathUtil.setEncoding( "UTF8" );
			
			mapLayers = sprites = new SpriteSheet[15];
			
			startupDone = true;
			resourcesReady = true;
			
			drawingEnabled = false;
			
			// This picks the first index whose code occurs in "EN". The loop runs to 15, so
			// languageCodeAt must handle indexes past the seven entries of languageCodes.
			for( int y = 0; y < 15; y++ )
			{
				if( "EN".indexOf(getLanguageCode(y)) >= 0 )
				{
					languageIndex = y;
					break;
				}
			}
			
			MathUtil.initEffects();
			MathUtil.setFontStyle( 30, 15, 0xFFFFFF, false, false);
			
			try {
				// If the property is absent, equals throws on null, and the catch turns that into
				// bloodEnabled = true. Only the exact value "0" disables blood.
				bloodEnabled = !MathUtil.midlet.getAppProperty("HAS-BLOOD").equals("0");
			} catch (Exception e) {
				bloodEnabled = true;
			}
			
			PromoScreen.init( GameScreenActivity.instance , GameScreenActivity.screen , MathUtil.getScreenWidth() , MathUtil.getScreenHeight() );
		}
		if( i == 1 )
		{
			setScene(2);
		}
		if( i == 4 )
		{
			drawingEnabled = false;
		}
		if( i == 5 )
		{
			drawingEnabled = true;
		}
	}
	
	public void onEnter(int i)
	{
		if (i == 0) {
			// The pack "/4" is read only once. Phase 3 clears sprites[0], so the next entry loads
			// it again.
			if( sprites[0] == null )
			{
				MathUtil.openPack("/4");
				sprites[0] = createSprite(0, 1, true, true);
				MathUtil.closePack();
			}
			MathUtil.openPack("/5");
			SpriteSheet splash = createSprite(0, 1, false, false);
			MathUtil.closePack();
			menuImage = new Sprite(splash, 0, 0);
			menuImage.setAnimation(56, -1);
			menuImage.setPosition(427, 0);
			repaintNeeded = true;
			MathUtil.loadMathTables("/1", 0, 1);
			
			currentLevel = 0;
			currentMode = 0;
			progressPos = 0;
			progressMax = 0;
		}
		// The splash phase only moves on after more than 5500 ms of elapsedTime. It then goes to
		// scene 4 with state 3 queued next.
		if (i == 1 && elapsedTime > 5500) {
			nextState = 3;
			loadPhase = 0;
			setScene(4);
		}
		if( i == 2 )
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
			sprites[0].drawFrame(MathUtil.graphics, 0, 0, 427, 240, 0);
			sprites[0].drawFrame(MathUtil.graphics, 2, 0, 427, 240, 0);
			drawOverlay();
		}
		if( i == 3 )
		{
			progressPos = 0;
			sprites[0] = null;
			menuImage = null;
			currentLevel = 0;
			currentMode = 1;
			loadSaveData();
		}
	}
	
	public void onUpdate(int i)
	{
		if( i == 0 )
		{
			MathUtil.closePack();
			setSoftKeys(-1, -1, false);
			textStarted = false;
			
			// The loading animation has to exist before update and paint in state 15, because both
			// use loadingAnim without a null check.
			if (nextState == 15)
			{
				loadingAnim = new Sprite( sprites[9] , 192, 226);
				loadingAnim.setAnimation(6, -1 );
			}
			
			resetPlayState();
			
			startScroll(0);
			
			if (nextState == 15)
			{
				tipShown = false;
				onTick(7);
				textTimer = 0;
				firstTextLine = 0;
				lastTextLine = 0;
				textFinished = false;
				textScrolling = false;
				// Level texts are stored in order from id 81, so level n uses text 81 + n.
				currentText = getLocalizedString( currentLevel + 81 );
				textLines = sprites[6].wrapText(currentText, 150, 0);
			}
			if (loadPhase != 0) {
				resetScreen();
			}
		}
		if( i == 3 )
		{
			midLayer = null;
			bottomLayer = null;
			loadingAnim = null;
			loadPhase = 3;
			clearKeyState();
		}
		if( i == 1 )
		{
			switch( loadPhase )
			{
				default:
				{
					if (nextState == 15)
					{
						loadingAnim.update(MathUtil.frameTime);
						
						// Code -6 (mask 32768) blocks text scrolling while waitingForKey is set.
						// 16416 is code -5 or '5'.
						if( !loadingDone || !isPressed( 32768 ) )
						{
							if( loadingDone && !textStarted && isPressed( 16416 ) )
							{
								// start showing the level text from its last lines
								textStarted = true;
								textTimer = 0;
								textScrolling = true;
								textFinished = false;
								// textLines[0] holds the wrapped line count, so the view opens on
								// the last 8 lines. For example, 12 lines give lines 4..11, and 5
								// lines clamp firstTextLine to 0.
								lastTextLine = textLines[0] - 1;
								firstTextLine = textLines[0] - 8;
								
								if( firstTextLine < 0 )
								{
									firstTextLine = 0;
								}
								textRefresh = true;
							}
							else if( textScrolling && isRepeatPress( 1028 ) )
							{
								firstTextLine--;
								
								if( firstTextLine < 0 )
								{
									firstTextLine = 0;
								}
							}
							else if( textScrolling && isRepeatPress( 2304 ) && textLines[0] - firstTextLine > 8 )
							{
								firstTextLine++;
							}
						}
						
						if( gameMode == 4 )
						{
							updateState2();
						}
					}
					else
					{
						updateState2();
					}
					
					checkTransitionDone();
					break;
				}
			}
		}
		
		if( i == 2 )
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, 854, 480);
			
			// Progress is scaled to the 641 px bar. For example, progressPos 320 of 640 gives 320
			// px. barWidth is clamped to 641 so an overrun does not spill past the frame.
			int nextEntry = progressPos * 641 / progressMax;
			int barWidth = nextEntry > 641 ? 641 : nextEntry;
			
			if (loadPhase != 0) {
				drawBackground();
			}
			
			if( sprites[7] != null )
			{
				if (nextState == 15)
				{
					if (nextState == 15)
					{
						gameMode = 4;
					}
					drawMenuItem( (currentLevel + 81), 13, 1, 0, 0, true);
					
					if( loadingDone && isBlinkPhaseOn() )
					{
						drawMenuItem( 16, 13, 2, 0, 0, true);
					}
					
					placeUnit(13, 3);
					drawMenuItem( 14, 13, 4, 0, 0, true);
				}
				else if( getLocalizedString(14) != null && !loadingDone )
				{
					sprites[6].drawString( MathUtil.graphics , getLocalizedString(14), 427, 420, 3 );
				}
			}
			
			if (nextState != -1) {
				if (loadPhase == 0) {
					if( !loadingDone )
					{
						// progress bar
						MathUtil.setColor( 0xFFFFFF );
						MathUtil.drawRect(MathUtil.graphics, 106, 441, 641, 6);
						MathUtil.setColor( 0x900000 );
						// The fill starts one pixel inside the white frame at x 106 and is one
						// pixel narrower, so the border stays visible.
						MathUtil.fillRect(107, 441, barWidth - 1, 5);
					}
				} else {
					int[] nums = readRect(rectBuffer, 13, 7);
					// With a layout, the clip width shrinks in proportion to progress, and layout
					// item 6 is revealed from left to right. For example, width 400 at half
					// progress clips to 200.
					MathUtil.setClip(nums[0], nums[1], nums[2] * progressPos / progressMax, nums[3]);
					
					placeUnit(13, 6);
					MathUtil.setClip( 0 , 0 , 854 , 480 );
				}
			}
		}
	}
	
	public void onInput(int i)
	{
		if( i == 0 )
		{
			titleShown = true;
			
			loadMenuScreen();
			
			if( PromoScreen.isAvailable() )
			{
				loadRecord();
				
				if( saveData != null )
				{
					// If applying the stored record fails, hasSaveSlot keeps its previous value.
					try{
						markDirty();
						hasSaveSlot = true;
					}catch(Exception e){
						// the stored record is left unused
					}
				}
				else
				{
					hasSaveSlot = false;
				}
				
				if( PromoScreen.hasExtraMenu() )
				{
					// This edits the shared array in place, so entries 5 and 6 stay replaced for
					// later visits to the menu.
					onlineMenuItems[5] = 104;
					onlineMenuItems[6] = 48;
				}
				
				setMenuOptions(0, onlineMenuItems, 11);
			}
			else
			{
				setMenuOptions(0, mainMenuItems, 11);
			}
			
			// Only one of Continue (63) or New (65) is added, depending on whether a saved game
			// exists.
			if( !pendingReset )
			{
				removeCooldown(65, true);
			}
			else
			{
				removeCooldown(63, true);
			}
			
			if (PromoScreen.isAvailable()) {
				if (PromoScreen.hasExtraMenu()) {
					buildMenu(0, menuEntries, 21);
				} else {
					buildMenu(0, menuEntries, 20);
				}
			}
			else
			{
				buildMenu(0, menuEntries, 6);
			}
			setSoftKeys(-6, -1, false);
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
			
			onTick(startIndex);
			// center the menu vertically
			menuTop = 240 - (menuHeight >> 1);
			playSoundIfEnabled(8, 0);
			
			alternatePage = false;
		}
		if( i == 3 )
		{
			pageStartIndex[0] = itemIndex;
		}
		// MainMenu
		if( i == 1 )
		{
			if( inputLocked )
			{
				inputLocked = false;
				
				lastUpdate = 0L;
				loadCount = 1;
				
				// Dialog 18 is the quit prompt, and choice 0 exits at once without touching menu
				// state.
				if( levelIndex == 18 && cursorRow == 0 )
				{
					MathUtil.quit();
					
					return;
				}
				
				// Dialog 21 confirms starting over a saved game. Choice 0 clears the save flag and
				// jumps directly to state 10 through setScene.
				if( levelIndex == 21 && cursorRow == 0 )
				{
					screenState = 4;
					nextState = 10;
					
					tileStride = 6;
					loadCount = -1;
					progress = 1;
					
					currentLevel = 0;
					
					pendingReset = false;
					
					pageStartIndex[2] = 0;
					
					setScene(nextState);
					saveProfile(2);
				}
				else
				{
					// If the dialog is declined, the menu is rebuilt with no item selected.
					itemIndex = -1;
					
					if( PromoScreen.isAvailable() )
					{
						if (PromoScreen.hasExtraMenu()) {
							buildMenu(0, menuEntries, 21);
						} else {
							buildMenu(0, menuEntries, 20);
						}
					}
					else
					{
						buildMenu(0, menuEntries, 6);
					}
				}
			}
			else
			{
				handleMenuScroll();
				
				if( isPressed( 49184 ) && itemIndex > -1 )
				{
					startScroll(12);
					selectionMade = true;
					
					// The top four bits of a menu entry are masked off, and only the low 28 bits
					// hold the text id compared here.
					if( (menuEntries[itemIndex] & 0xFFFFFFF) == 44 )
					{
						// With a saved game, a new game first asks for confirmation through dialog
						// 21, and the transition happens only after the answer.
						if( pendingReset )
						{
							screenState = 2;
							openDialog( 21,  0, false );
						}
						else
						{
							screenState = 4;
							nextState = 10;
							
							tileStride = 6;
							loadCount = 0;
							currentLevel = 0;
							
							pageStartIndex[2] = 0;
						}
						continueGame = false;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 63 )
					{
						// Both Continue and New go to state 15 with loadPhase 1. Only continueGame
						// tells them apart.
						screenState = 1;
						nextState = 15;
						
						loadPhase = 1;
						
						continueGame = true;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 64 )
					{
						screenState = 4;
						nextState = 7;
						
						tileStride = 6;
						
						continueGame = false;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 65 )
					{
						screenState = 1;
						nextState = 15;
						
						loadPhase = 1;
						
						continueGame = false;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 50 )
					{
						screenState = 4;
						nextState = 8;
						
						tileStride = 6;
						pageStartIndex[3] = 0;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 51 )
					{
						screenState = 4;
						nextState = 13;
						
						tileStride = 6;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 53 )
					{
						screenState = 4;
						nextState = 16;
					}
					else if ((menuEntries[itemIndex] & 0xFFFFFFF) == 104)
					{
						// Item 104 creates and stores a fresh record before showing the promo
						// page, so the banner is hidden afterwards.
						hasSaveSlot = true;
						initRecord();
						saveRecord();
						alternatePage = false;
						
						screenState = 4;
						nextState = 23;
					}
					else if ((menuEntries[itemIndex] & 0xFFFFFFF) == 48)
					{
						alternatePage = true;
						
						screenState = 4;
						nextState = 23;
					}
				}
				else if( isPressed( 65536 ) )
				{
					startScroll(12);
					
					screenState = 2;
					openDialog( 18,  0, false );
				}
			}
			
			endMenuUpdate(true);
		}
		// The main menu is only painted when no key is pending (lastKey == -1).
		if( i == 2 && (repaintNeeded || MathUtil.interrupted) && nextScene == -1 )
		{
			drawMenuBackground();
			
			if (menuActive) {
				drawDialog(levelIndex, -1);
			} else {
				drawMainMenu();
				
				// blinking banner
				if( PromoScreen.isAvailable() && !hasSaveSlot && MathUtil.frameCounter % 15 < 10 )
				{
					if (PromoScreen.hasExtraMenu())
					{
						sprites[11].drawFrame( MathUtil.graphics , languageIndex + 150, 480, 400, 0 );
					}
					else
					{
						sprites[11].drawFrame( MathUtil.graphics , languageIndex + 150,  560, 420, 0 );
					}
				}
			}
		}
	}
	
	public void onExit(int i)
	{
		if( i == 0 )
		{
			clipSprite.setAnimation(37, -1);
			resetScreen();
			
			if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu())
			{
				setMenuOptions(3, onlineOptionsItems, 11);
			} else {
				setMenuOptions(3, optionsMenuItems, 11);
			}
			
			setMenuLayout(8);
			
			if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu())
			{
				buildMenu(3, menuEntries, 22);
			}
			else
			{
				buildMenu(3, menuEntries, 9);
			}
			setSoftKeys(-5, -1, false);
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
			
			focusIndex = -1;
		}
		if( i == 3 )
		{
			pageStartIndex[3] = itemIndex;
		}
		// OptionsMenu
		if( i == 1 )
		{
			if( inputLocked )
			{
				inputLocked = false;
				
				lastUpdate = 0L;
				loadCount = 1;
				
				if( levelIndex == 59 && cursorRow == 0 )
				{
					resetSession();
					startMessage(60);
				}
				
				if (PromoScreen.isAvailable() && PromoScreen.hasExtraMenu())
				{
					buildMenu(3, menuEntries, 22);
				}
				else
				{
					buildMenu(3, menuEntries, 9);
				}
			}
			else
			{
				handleMenuScroll();
				
				// Input is ignored until the menu reports that it is ready.
				if( !advanceCameraTracks() )
				{
					return ;
				}
				
				toggleOption();
				
				if( isPressed( 49184 ) && itemIndex > -1 )
				{
					// The toggle items 10 and 11 play no click sound here.
					if( (menuEntries[itemIndex] & 0xFFFFFFF) != 10 && (menuEntries[itemIndex] & 0xFFFFFFF) != 11 )
					{
						startScroll(12);
					}
					selectionMade = true;
					
					if( (menuEntries[itemIndex] & 0xFFFFFFF) == 56 )
					{
						screenState = 2;
						openDialog( 59,  0, false );
						itemIndex = -1;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 36 )
					{
						screenState = 4;
						nextState = 10;
						tileStride = 8;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 53 )
					{
						screenState = 4;
						nextState = 16;
						tileStride = 8;
					}
					else if( (menuEntries[itemIndex] & 0xFFFFFFF) == 51 )
					{
						screenState = 4;
						nextState = 13;
						tileStride = 8;
					}
					else if ((menuEntries[itemIndex] & 0xFFFFFFF) == 108)
					{
						openExtraScreen();
					}
				}
				else if( isPressed( 65536 ) )
				{
					startScroll(12);
					selectionMade = true;
					
					screenState = 4;
					nextState = 6;
				}
				
				loadCounter();
			}
			
			saveProfile(1);
			endMenuUpdate(true);
		}
		if( i == 2 && (repaintNeeded || MathUtil.interrupted) )
		{
			drawMenuBackground();
			if (menuActive) {
				drawDialog(levelIndex, -1);
			} else {
				renderMenu( focusIndex );
			}
		}
	}
	
	public void onScroll(int i)
	{
		if( i == 0 )
		{
			resetScreen();
			setSoftKeys( -5, -1, false);
			
			textScrollable = false;
			scrollState = 0;
			
			// The text is wrapped to the layout box width (field 5), with the box height in field
			// 6.
			int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short sy = frameMapA[14][0][6];
			short sw = frameMapA[14][0][5];
			
			currentText = getLocalizedString(72);
			textLines = sprites[6].wrapText(currentText, sw - 0, sy);
			
			// text taller than the box: enable scrolling
			if( textLines[0] * lineHeight - sprites[6].getLineSpacing() > sy )
			{
				textScrollable = true;
				scrollState = 1;
				scrollMax = frameMapA[14][0][3];
				// scrollMin is the lowest text y that still shows the last line at the box bottom.
				// For example, box top 100, height 200 and 20 lines of 24 px with 4 px spacing
				// give 200 + 100 - 476 = -176.
				scrollMin = sy + scrollMax - (lineHeight * textLines[0] - sprites[6].getLineSpacing());
				progressPos = scrollMax;
				scrollStep = 10;
			}
			
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
		}
		if( i == 1 )
		{
			if (isPressed(65536))
			{
				startScroll(12);
				selectionMade = true;
				setScene(tileStride);
			}
			
			// scrollState: 1 at the top, 2 at the bottom, 3..5 moving
			if( textScrollable )
			{
				if( scrollState != 2 && scrollState != 1 )
				{
					scrollState = 5;
				}
				
				// Holding down moves the text up by scrollStep px per update, and it stops at
				// scrollMin.
				if( hasFlag( 2304 ) )
				{
					if( scrollState != 2 )
					{
						progressPos -= scrollStep;
						scrollState = 4;
						
						if( progressPos < scrollMin )
						{
							progressPos = scrollMin;
							scrollState = 2;
						}
					}
				}
				else if( hasFlag( 1028 ) && scrollState != 1 )
				{
					progressPos += scrollStep;
					scrollState = 3;
					
					if( progressPos > scrollMax )
					{
						progressPos = scrollMax;
						scrollState = 1;
					}
				}
			}
			
			endMenuUpdate(true);
		}
		if( i == 2 && (repaintNeeded || MathUtil.interrupted) )
		{
			drawMenuBackground();
			
			short boxX = frameMapA[14][0][2];
			short boxY = frameMapA[14][0][3];
			short boxWidth = frameMapA[14][0][5];
			short boxHeight = frameMapA[14][0][6];
			// The tinted box extends 8 px above and below the text area.
			int top = boxY - 8;
			int height = boxHeight + 16;
			
			MathUtil.setArgbColor(0x60FFFFFF);
			MathUtil.fillAlphaRect(MathUtil.graphics, boxX, top, boxWidth, height);
			
			updateTileScript( 14, 1, 0, 0);
			
			drawMenuItem( 51, 14, 2, 0, 0, false);
			
			if (textScrollable)
			{
				SpriteSheet arrows = sprites[11];
				int color = MathUtil.graphics.getColor();
				switch (scrollState) {
					case 1:
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					case 2:
						activeScript.drawButton(MathUtil.graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						activeScript.drawButton(MathUtil.graphics, 2);
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					default:
						break;
				}
				MathUtil.graphics.setColor(color);
				
				MathUtil.setClip( boxX, top, boxWidth, height );
				// The clip keeps the scrolled text inside the box, and is then reset to the full
				// 854x480 screen.
				sprites[6].drawWrappedText( MathUtil.graphics , currentText, textLines, 427, progressPos, 0, -1, 17 );
				MathUtil.setClip( 0, 0 , 854, 480 );
			}
			else
			{
				drawMenuItem( 72, 14, 0, 0, 0, true);
			}
		}
	}
	
	public void onMenuAction(int i)
	{
		if( i == 0 )
		{
			startScroll(0);
			
			if (!alternatePage && PromoScreen.isAvailable()) {
				String str = getLocalizedString(14);
				
				if( languageIndex == -1)
				{
					languageIndex = 0;
				}
				
				PromoScreen.open(str, languageIndex);
			} else if (alternatePage && PromoScreen.hasExtraMenu()) {
				PromoScreen.openAlternate();
			}
		}
		// The first matching key wins: up 21, down 32, left 23, right 24, back 26, select 25, and
		// no key 0. setScene(6) runs only when handleKey returns true.
		if( i == 1 && PromoScreen.isAvailable() && PromoScreen.handleKey(isPressed(1028) ? 21
				: isPressed(2304) ? 32
				: isPressed(4112) ? 23
				: isPressed(8256) ? 24
				: isPressed(65536) ? 26
				: !isPressed(49184) && !isPressed(16416) ? 0 : 25) )
		{
			setScene(6);
		}
		if( i == 2 && PromoScreen.isAvailable() )
		{
			PromoScreen.paint(MathUtil.graphics);
			
			if (PromoScreen.getState() == 4) {
			}
		}
		if( i == 5 )
		{
			PromoScreen.setEnabled(true);
		}
		if( i == 4 )
		{
			PromoScreen.setEnabled(false);
		}
	}
	
	public void onFrame(int i)
	{
		if( i == 0 )
		{
			setSoftKeys( -5, -1, false);
			
			textScrollable = false;
			scrollState = 0;
			
			int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short sy = frameMapA[14][0][6];
			short sw = frameMapA[14][0][5];
			
			currentText = getLocalizedString(72);
			textLines = sprites[6].wrapText(currentText, sw - 0, sy);
			
			// text taller than the box: enable scrolling
			if( textLines[0] * lineHeight - sprites[6].getLineSpacing() > sy )
			{
				textScrollable = true;
				scrollState = 1;
				scrollMax = frameMapA[14][0][3];
				scrollMin = sy + scrollMax - (lineHeight * textLines[0] - sprites[6].getLineSpacing());
				progressPos = scrollMax;
				scrollStep = 10;
			}
			
			loadCount = 1;
			lastUpdate = 0L;
			repaintNeeded = true;
		}
		if( i == 1 )
		{
			if (isPressed(65536))
			{
				startScroll(12);
				selectionMade = true;
				// This copy returns to scene 11 instead of backState.
				setScene(11);
			}
			
			// scrollState: 1 at the top, 2 at the bottom, 3..5 moving
			if( textScrollable )
			{
				if( scrollState != 2 && scrollState != 1 )
				{
					scrollState = 5;
				}
				
				if( hasFlag( 2304 ) )
				{
					if( scrollState != 2 )
					{
						progressPos -= scrollStep;
						scrollState = 4;
						
						if( progressPos < scrollMin )
						{
							progressPos = scrollMin;
							scrollState = 2;
						}
					}
				}
				else if( hasFlag( 1028 ) && scrollState != 1 )
				{
					progressPos += scrollStep;
					scrollState = 3;
					
					if( progressPos > scrollMax )
					{
						progressPos = scrollMax;
						scrollState = 1;
					}
				}
			}
			
			endMenuUpdate(true);
		}
		if( i == 2 && (repaintNeeded || MathUtil.interrupted) )
		{
			// The saved back buffer is redrawn so the text box overlays the previous screen.
			MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
			
			short boxX = frameMapA[14][0][2];
			short boxY = frameMapA[14][0][3];
			short boxWidth = frameMapA[14][0][5];
			short boxHeight = frameMapA[14][0][6];
			int top = boxY - 8;
			int height = boxHeight + 16;
			
			// darken the whole screen behind the box
			MathUtil.setArgbColor(Integer.MIN_VALUE);
			MathUtil.fillAlphaRect( MathUtil.graphics , 0, 0, 854, 480);
			
			MathUtil.setArgbColor(0x60FFFFFF);
			MathUtil.fillAlphaRect(MathUtil.graphics, boxX, top, boxWidth, height);
			
			updateTileScript( 14, 1, 0, 0);
			
			drawMenuItem( 51, 14, 2, 0, 0, false);
			
			if (textScrollable)
			{
				SpriteSheet arrows = sprites[11];
				int color = MathUtil.graphics.getColor();
				switch (scrollState) {
					case 1:
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					case 2:
						activeScript.drawButton(MathUtil.graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						activeScript.drawButton(MathUtil.graphics, 2);
						activeScript.drawButton(MathUtil.graphics, 8);
						break;
					default:
						break;
				}
				MathUtil.graphics.setColor(color);
				
				MathUtil.setClip( boxX, top, boxWidth, height );
				sprites[6].drawWrappedText( MathUtil.graphics , currentText, textLines, 427, progressPos, 0, -1, 17 );
				MathUtil.setClip( 0, 0 , 854, 480 );
			}
			else
			{
				drawMenuItem( 72, 14, 0, 0, 0, true);
			}
		}
	}
    public static Actor primaryActor;
    public static Actor secondaryActor;
    public static Actor tertiaryActor;
    public static int pendingAction;
    public static int loadingParam;
    public static TouchMenu engine;
    public static int cursorCol;
    public static int selectedCol;
    public static int pointerState;
    public static int textOffset;
    static Actor heldItem;
    static int pendingFlags = 0;
    static int[] pressedCounts = new int[4];
    public static boolean hudHidden = false;
    public static boolean cameraLocked2 = false;
    public static boolean letterboxOn = false;
    public static int idleTimer = 0;
    public static int cameraMode;
    public static boolean keyBusy;
    public static int endTimer;
    public static String scoreText;
    static int selectedCell;

    public void updateMenuState(int phase) {
        if (phase == 0) {
            setSoftKeys(-1, -1, false);
            frameCount = 0;
            textOffset = 0;
            loadingParam = MathUtil.randomInt(0, 20);
            startTransition(1);
        }

        if (phase == 1) {
            tickAction(1);
            this.exitMenu();
            if (!exiting) {
                setSoftKeys(7, 6, false);
                if (isKeyPressed(32768)) {
                    resetKeys();
                    startScroll(12);
                    resetKeys();
                    resetGame(false);
                    setScene(15);
                } else if (isKeyPressed(65536)) {
                    startScroll(12);
                    loadPhase = 2;
                    nextState = 6;
                    setScene(4);
                }
            }
        }

        if (phase == 2 && !exiting) {
            MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
            MathUtil.setArgbColor(-1610612736);
            MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 854, 480);
            currentText = getLocalizedString(78);
            ++textOffset;
            // Each frame reveals one more word until the whole string is shown. After that the
            // text is centered and a second line is added.
            if (textOffset < currentText.length()) {
                // Reveal the text up to the end of the current word
                while (textOffset < currentText.length() && currentText.charAt(textOffset) != ' '
                        && currentText.charAt(textOffset) != ',' && currentText.charAt(textOffset) != '.'
                        && currentText.charAt(textOffset) != '-') {
                    ++textOffset;
                }

                currentText = currentText.substring(0, textOffset);
                shortBuffer = mapLayers[6].wrapText(currentText, 834, 0);
                mapLayers[6].drawWrappedText(MathUtil.graphics, currentText, shortBuffer, 10, 100, 0, 100, 20);
            } else {
                textOffset = currentText.length();
                shortBuffer = mapLayers[6].wrapText(currentText, 834, 0);
                mapLayers[6].drawWrappedText(MathUtil.graphics, currentText, shortBuffer, 427, 100, 0, 100, 17);
                currentText = getLocalizedString(68);
                shortBuffer = mapLayers[6].wrapText(currentText, 834, 0);
                mapLayers[6].drawWrappedText(MathUtil.graphics, currentText, shortBuffer, 427, 210, 0, 100, 3);
            }
        }

    }

    public void updateResultState(int phase) {
        if (phase == 0) {
            startScroll(0);
            unloadWorld();
            playSound(0);
            playSound(1);
            if (canContinue) {
                setSoftKeys(-1, -4, false);
            } else {
                setSoftKeys(-5, -4, false);
            }

            endTimer = MathUtil.randomInt(0, 20);
            textOffset = 0;
            // Running this phase twice would divide the value by 1000 again, so it must run once
            // per entry into the state.
            counters2[3] = counters2[3] / 1000;
            scoreValue = baseScore;
            // counters2[3] is now whole seconds (divided by 1000 above). Finishing under the
            // level's limit earns 10 points per spare second, e.g. 20 s under gives 200; going
            // over gives a negative value, which is dropped.
            // updateLevelEnd has already moved currentLevel on (to 0 after the last level), so the
            // level played is the one before it.
            int timeBonus = (counters2[3] - Tables.timeLimits[(currentLevel + getLevelCount() - 1) % getLevelCount()]) * -10;
            if (timeBonus > 0) {
                scoreValue += timeBonus;
            }

            // Worth 100 with no penalties and 50 less per penalty, so two or more penalties add
            // nothing.
            int penaltyBonus = counters2[4] * -50 + 100;
            if (penaltyBonus > 0) {
                scoreValue += penaltyBonus;
            }

            scoreValue += counters2[1] * 100;
            scoreText = formatTime(counters2[3]);
            drawBackground();
        }

        if (phase == 1) {
            if (isKeyPressed(32768)) {
                startScroll(12);
                if (canContinue) {
                    unloadWorld();
                    ensureMenuSprites();
                    setScene(17);
                } else {
                    nextState = 15;
                    loadPhase = 1;
                    setScene(4);
                }
            }

            if (!canContinue && isKeyPressed(65536)) {
                startScroll(12);
                nextState = 6;
                loadPhase = 2;
                loadingParam = 3;
                setScene(4);
                resetKeys();
            }
        }

        if (phase == 2) {
            drawBackground();
            updateLayer(18);
            drawTile(93, 18, 2, 0, 0);
            drawTile(94, 18, 5, 0, 0);
            drawTile(95, 18, 8, 0, 0);
            drawTile(96, 18, 11, 0, 0);
            drawTile(97, 18, 14, 0, 0);
            drawTile(98, 18, 17, 0, 0);
            drawTile(99, 18, 3, 0, 0);
            drawTextAt(formatThousands("" + counters2[0]), 18, 6, 0, 0);
            drawTextAt(formatThousands("" + counters2[1]), 18, 9, 0, 0);
            drawTextAt(formatThousands("" + counters2[2]), 18, 12, 0, 0);
            drawTextAt(scoreText, 18, 15, 0, 0);
            drawTextAt(formatThousands("" + counters2[4]), 18, 18, 0, 0);
            drawTextAt(formatThousands("" + scoreValue), 18, 4, 0, 0);
        }

    }

    @Override
    public void onPointerDrag(int x, int y) {
        if (!menuActive || !inputLocked) {
            activeScript.releaseAt(x, y);
        }

    }

    /**
     * Pressed bits build up in pressedNow, flagsHeld and keyState. They are cleared only through
     * release or the key-reset calls.
     */
    protected final void setFlagsOn(int keyCode, boolean flag) {
        pressedNow |= flagBit(keyCode);
        flagsHeld |= pressedNow;
        keyState |= pressedNow;
    }

    public void paintPlayerStats(Graphics g, int offsetX, int offsetY) {
        int weaponIcon = player.getLevelIndex();
        if (weaponIcon != 0) {
            weaponIcon += 0;
            setSpriteOffset(2, 7, weaponIcon - 1, -1);
            updateTileScript(2, 6, offsetX, offsetY);
            updateTileScript(2, 7, offsetX, offsetY);
            int ammo = player.getAmmo();
            int ammoCapacity = player.getAmmoCapacity();
            if (!isMapFlagA() && !isMapFlagB()) {
                // A capacity of 50000 marks unlimited ammo: only the current count is shown, with
                // a separate tile drawn instead of the capacity.
                if (ammoCapacity != 50000) {
                    drawTextAt((new StringBuffer()).append(ammo).append("  /").toString(), 2, 10, offsetX, offsetY);
                    drawTextAt((new StringBuffer()).append(ammoCapacity).toString(), 2, 9, offsetX, offsetY);
                } else {
                    updateTileScript(2, 8, offsetX, offsetY);
                    drawTextAt((new StringBuffer()).append(ammo).append("  /").toString(), 2, 10, offsetX, offsetY);
                }
            } else {
                updateTileScript(2, 8, offsetX, offsetY);
            }
        }

    }

    /**
     * Letterbox bars grow by fadeStep per call, up to 40 pixels each at top and bottom. Nothing is
     * drawn while fadeAlpha is 0 or negative.
     */
    public void updateFade2() {
        fadeAlpha += fadeStep;
        if (fadeAlpha > 0) {
            if (fadeAlpha >= 40) {
                fadeAlpha = 40;
            }

            MathUtil.setColor(0);
            MathUtil.fillRect(0, 0, 854, fadeAlpha + 0);
            MathUtil.fillRect(0, 480 - (fadeAlpha + 0), 854, fadeAlpha + 0);
        }

    }

    @Override
    public void onPointerUp(int x, int y) {
        if (!menuActive || !inputLocked) {
            activeScript.moveAt(x, y);
        }

    }

    /**
     * Released bits gather in consumedKeys and are removed from keyState.
     */
    protected final void setFlagsOff(int keyCode, boolean flag) {
        consumedKeys |= flagBit(keyCode);
        keyState &= ~consumedKeys;
        clearKeyState();
    }

    public void paintLives(Graphics g, int offsetX, int offsetY) {
        // The other of the two weapon slots: 0 becomes 1 and 1 becomes 0.
        int otherSlot = (player.weaponSlot + 1) % 2;
        int slotIcon = player.getSlotIcon(otherSlot);
        if (slotIcon != 0) {
            slotIcon += 6;
            setSpriteOffset(2, 5, slotIcon - 1, -1);
            updateTileScript(2, 4, offsetX, offsetY);
            updateTileScript(2, 5, offsetX, offsetY);
        }

    }

    /**
     * Phases: 0 enter, 1 update, 2 paint, 3 leave, 4 exit, 5 enter-resume. Any exception thrown by
     * a handler, or by the script paint, is swallowed, so a failing state keeps running the next
     * frame.
     */
    public void runStateAction(int phase) {
        try {
            switch(currentState) {
                case 1:
                    this.onLoad(phase);
                    break;
                case 2:
                    this.onEnter(phase);
                    break;
                case 3:
                    this.updatePauseScreen(phase);
                    break;
                case 4:
                    this.onUpdate(phase);
                    break;
                case 6:
                    this.onInput(phase);
                    break;
                case 7:
                    this.updateBonusScreen(phase);
                    break;
                case 8:
                    this.onExit(phase);
                    break;
                case 10:
                    this.updateMainMenu(phase);
                    break;
                case 11:
                    this.updateGameMenu(phase);
                    break;
                case 12:
                    this.updateLevelMenu(phase);
                    break;
                case 13:
                    this.onScroll(phase);
                    break;
                case 14:
                    this.onFrame(phase);
                    break;
                case 15:
                    this.updateGameplayScreen(phase);
                    break;
                case 16:
                    this.updateCreditsScreen(phase);
                    break;
                case 17:
                    this.updateMessageScreen(phase);
                    break;
                case 18:
                    this.updateStoryScreen(phase);
                    break;
                case 19:
                    this.updateLevelEnd(phase);
                    break;
                case 20:
                    this.updateMenuState(phase);
                    break;
                case 21:
                    this.updateResultState(phase);
                    break;
                case 23:
                    this.onMenuAction(phase);
                    break;
                default:
                    break;
            }

            // Every state entry clears the selection to -1, after the handler has run, but the
            // difficulty choice's (state 10): its enter hook focuses the stored mode, which fire takes.
            if (phase == 0 && currentState != 10) {
                itemIndex = -1;
            }

            if (phase == 2) {
                activeScript.paint(MathUtil.graphics);
            }
        } catch (Exception e) {
            // Errors in a state handler are ignored
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The requested size is ignored and the canvas is always laid out at the fixed 854x480
        // resolution used by all drawing code here.
        super.onSizeChanged(854, 480);
    }

    public void onTick(int value) {
    }

    /**
     * While effect timer 15 runs, the HUD pieces are offset along a path between frame points,
     * scaled as timer/5 of fixedOne. At 0 they are drawn in place.
     */
    public void paintScene(Graphics g) {
        if (player.params[15] > 0) {
            short livesX = frameMapA[2][4][2];
            short livesY = frameMapA[2][4][3];
            MathUtil.interpolate(livesX, livesY, frameMapA[2][2][2], frameMapA[2][2][3], frameMapA[2][3][2], frameMapA[2][3][3], player.params[15] * MathUtil.curveScale / 5);
            this.paintLives(g, MathUtil.resultX - livesX, MathUtil.resultY - livesY);
            short statsX = frameMapA[2][6][2];
            short statsY = frameMapA[2][6][3];
            MathUtil.interpolate(statsX, statsY, frameMapA[2][0][2], frameMapA[2][0][3], frameMapA[2][1][2], frameMapA[2][1][3], player.params[15] * MathUtil.curveScale / 5);
            this.paintPlayerStats(g, MathUtil.resultX - statsX, MathUtil.resultY - statsY);
        } else {
            this.paintLives(g, 0, 0);
            this.paintPlayerStats(g, 0, 0);
        }

        placeUnit(0, 0);
        drawPanel(0, 0);
        placeUnit(0, 2);
        drawTextAt(formatThousands("" + baseScore), 0, 3, 0, 0);
        if (playerShadow != null && activeCutscene == null) {
            playerShadow.drawHealthBar2(g);
        }

    }

    /**
     * Order matters: a pending switch first runs phase 3 (leave) on the old state, then phase 0
     * (enter) on the new one, then phase 1 (update). Phase 1 is skipped while a menu stays open.
     */
    public void updateScene() {
        if (paused) {
            this.runStateAction(3);
            paused = false;
            stateChanged = true;
            previousState = currentState;
            currentState = nextScene;
            nextScene = -1;
        }

        if (stateChanged) {
            stateChanged = false;
            counter = 0;
            elapsedTime = 0;
            selectedCell = -1;
            cellCache = (int[][]) null;
            this.runStateAction(0);
        }

        if (activeScript != null) {
            activeScript.update();
        }

        updateKeyState();
        if (menuActive) {
            updateMenuInput();
            if (!menuActive) {
                this.runStateAction(1);
            }
        } else {
            this.runStateAction(1);
        }

        ++counter;
        elapsedTime += MathUtil.frameTime;
        updateCameraMode(0);
        Sprite.ensureThread();
    }

    public void updateInput() {
        if (menuActive) {
            if (isPaused2 || MathUtil.interrupted) {
                this.runStateAction(2);
                restoreView();
                isPaused2 = true;
            }
        } else {
            this.runStateAction(2);
            if (currentState != 23) {
                drawOverlay();
            }

            isPaused2 = true;
        }

    }

    void updateGameLogic() {
        if (dialog != null) {
            dialog.update();
            // Skipping is allowed only when the running cutscene is both skippable and waiting.
            // The dialog is then freed and dropped, and the rest of the frame's logic is skipped.
            if (isKeyPressed(65536) && activeCutscene != null && activeCutscene.wantsSkip && activeCutscene.paused) {
                startScroll(12);
                activeCutscene.unpause();
                activeCutscene.suppressed = true;
                dialog.free();
                dialog = null;
                ++zoomLimit;
                return;
            }

            if (!dialog.isReady()) {
                dialog = null;
                ++zoomLimit;
            }
        }

        // One step moves the camera 40 pixels and the player 10240 (40 << 8, fixed point).
        // Afterwards the player is clamped inside the 854x480 view.
        if (isFrozen) {
            // Free camera: the directional keys scroll the view and move the player with it
            if (hasFlag(1028)) {
                cameraY -= 40;
                cameraFocusY = cameraY;
                if (player != null) {
                    player.posY -= 10240;
                }
            } else if (hasFlag(2304)) {
                cameraY += 40;
                cameraFocusY = cameraY;
                if (player != null) {
                    player.posY += 10240;
                }
            } else if (hasFlag(4112)) {
                cameraX2 -= 40;
                cameraFocusX = cameraX2;
                if (player != null) {
                    player.posX -= 10240;
                }
            } else if (hasFlag(8256)) {
                cameraX2 += 40;
                cameraFocusX = cameraX2;
                if (player != null) {
                    player.posX += 10240;
                }
            }

            if (player != null) {
                player.posX = clamp(player.posX, cameraX2 << 8, (cameraX2 + 854) << 8);
                player.posY = clamp(player.posY, cameraY << 8, (cameraY + 480) << 8);
            }

            // Camera and actors update with cameraState forced to 0, and the saved value is
            // restored afterwards.
            int savedCameraState = cameraState;
            cameraState = 0;
            updateCamera2();
            updateActorLists();
            cameraState = savedCameraState;
        } else {
            if (paddingLeft != 0 || paddingTop != 0) {
                updateShake();
            }

            updateCamera2();
            updateWorld();
            updateSpecialActors();
            tickTimer();
            updateFade();
            drawFade();
            stepCounter();
        }

    }

    @Override
    void updateAll() {
        this.updateInput();
        drawFade();
    }

    @Override
    public void update() {
        ++tick;
        this.updateScene();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        resetKeys();
        activeScript.resetDrag();
        activeScript.clearTouch();
        this.runStateAction(5);
    }

    /**
     * This calls onEnter first, so the keys, pointer and touch state are reset and phase 5 runs
     * before phase 4. In the listed menu states, key code 8 is then dispatched.
     */
    @Override
    public void onExit() {
        this.onEnter();
        isPaused2 = true;
        super.onExit();
        this.runStateAction(4);
        if (currentState == 6 || currentState == 7 || currentState == 8 || currentState == 10 || currentState == 13 || currentState == 3) {
            playSoundIfEnabled(8, 0);
        }

    }

    public void setMenuLayout(int mode) {
        slideFinished = false;
        lockX = false;
        for (int track = 0; track < 11; ++track) {
            for (int component = 0; component < 6; ++component) {
                cameraTracks[track][component] = 0;
            }
        }

        switch(mode) {
            case 7: {
                directionMode = 4;
                slideStep = 0;
                cameraTracks[0][0] = -218624;
                cameraTracks[0][2] = 5120;
                cameraTracks[0][4] = 768;
                cameraTracks[1][0] = 218624;
                cameraTracks[1][2] = -5120;
                cameraTracks[1][4] = -768;
                short toX = frameMapA[7][3][2];
                short toY = frameMapA[7][3][3];
                short fromX = frameMapA[7][2][2];
                short fromY = frameMapA[7][2][3];
                cameraTracks[2][4] = toX - fromX << 8;
                cameraTracks[2][5] = toY - fromY << 8;
                cameraTracks[2][2] = cameraTracks[2][4] / 4;
                cameraTracks[2][3] = cameraTracks[2][5] / 4;
                cameraTracks[2][0] = 218624;
                cameraTracks[2][1] = (toY - fromY) * cameraTracks[2][0] / (toX - fromX);
                // Both lines hold shifted (<< 8) values, so the quarter divisions above keep the
                // same fixed-point scale. Track 2's x-start is 218624 (854 << 8) and its y-start
                // scales by the slope (toY - fromY) / (toX - fromX); equal toX and fromX divides
                // by zero.
                break;
            }
            case 8:
                directionMode = 2;

                for (int track = 0; track < 11; ++track) {
                    if (track == 0) {
                        cameraTracks[track][1] = cameraPoints[0][1] << 8;
                        cameraTracks[track][3] = -7680;
                        cameraTracks[track][5] = 0;
                    } else if (track == 1) {
                        cameraTracks[track][1] = cameraPoints[1][1] << 8;
                        cameraTracks[track][3] = -7680;
                        cameraTracks[track][5] = 0;
                    } else {
                        cameraTracks[track][1] = -122880;
                        cameraTracks[track][3] = 6400;
                        cameraTracks[track][5] = 0;
                    }
                }
                break;
            default:
                directionMode = 0;
                break;
        }

    }

    /**
     * Moves a track toward zero while its position (component 0) is negative: velocity (2) gains
     * acceleration (4), then position gains velocity. Overshoot past zero is clamped to 0. Returns
     * true only if it moved this call.
     */
    public boolean advanceCameraTrack(int track) {
        boolean moving = false;
        if (cameraTracks[track][0] < 0) {
            cameraTracks[track][2] += cameraTracks[track][4];
            cameraTracks[track][0] += cameraTracks[track][2];
            moving = true;
        }

        if (cameraTracks[track][0] > 0) {
            cameraTracks[track][0] = 0;
        }

        return moving;
    }

    public void handleMenuScroll() {
        // The first test is implied by the second, so only loadCount == 0 lets the selection move.
        if (loadCount != -1 && loadCount == 0) {
            if (isKeyPressed(1028) || currentState == 6 && isKeyPressed(4112)) {
                transitionPending = true;
                idleTimer = 0;
                startScroll(13);

                // Move up, wrapping around and skipping entries flagged with the high bit
                do {
                    --itemIndex;
                    if (itemIndex < cursorIndex) {
                        --cursorIndex;
                    }

                    if (itemIndex < 0) {
                        itemIndex = maxPageIndex - 1;
                        cursorIndex = maxPageIndex - pageRows < 0 ? 0 : maxPageIndex - pageRows;
                    }
                } while((cooldowns[itemIndex] & 0x80000000) == Integer.MIN_VALUE);

                isPaused2 = true;
            }

            if (isKeyPressed(2304) || currentState == 6 && isKeyPressed(8256)) {
                transitionPending = true;
                idleTimer = 0;
                startScroll(13);

                // Move down, wrapping around and skipping entries flagged with the high bit
                do {
                    ++itemIndex;
                    if (itemIndex > cursorIndex + pageRows - 1) {
                        ++cursorIndex;
                    }

                    if (itemIndex == maxPageIndex) {
                        itemIndex = 0;
                        cursorIndex = 0;
                    }
                } while((cooldowns[itemIndex] & 0x80000000) == Integer.MIN_VALUE);

                isPaused2 = true;
            }
        }

    }

    @Override
    protected final void onKeyPressed(int keyCode) {
        // keyBusy drops further presses until a release clears it, so only one key is handled at a
        // time.
        if (!keyBusy) {
            keyBusy = true;
            // Remapping is skipped in state 15, so that state receives the raw D-pad codes.
            if (currentState != 15) {
                // Map the D-pad key codes to the game's own codes
                if (keyCode == 19) {
                    keyCode = -1;
                }

                if (keyCode == 20) {
                    keyCode = -2;
                }

                if (keyCode == 21) {
                    keyCode = -3;
                }

                if (keyCode == 22) {
                    keyCode = -4;
                }

                if (keyCode == 23) {
                    keyCode = -5;
                }
            }

            // Back key
            if (keyCode == 4) {
                if (currentState != 1 && currentState != 2 && currentState != 4 && currentState != 5 && currentState != 3 && (currentState != 6 || menuActive)) {
                    if (currentState == 15) {
                        keyCode = -6;
                    } else if (currentState == 11) {
                        if (!menuActive) {
                            screenState = 2;
                            openDialog(69, 0, false);
                        } else {
                            keyCode = 53;
                            cursorRow = 0;
                        }
                    } else if (currentState == 20) {
                        keyCode = -6;
                    } else {
                        keyCode = -7;
                        if (menuActive) {
                            keyCode = -5;
                        }
                    }
                } else {
                    if (currentState == 4 && previousState != 2) {
                        return;
                    }

                    if (!menuActive) {
                        keyBusy = false;
                        GameScreenActivity.instance.requestExit();
                        return;
                    }

                    keyCode = 53;
                    cursorRow = 0;
                }
            }

            // Menu key
            if (keyCode == 82) {
                if (currentState == 11 && !menuActive) {
                    screenState = 4;
                    ++zoomLimit;
                    nextState = 15;
                } else if (currentState == 15) {
                    keyCode = -6;
                }
            }

            this.setFlagsOn(keyCode, false);
        }

    }

    public void handleAlternateMove() {
        if (loadCount != -1) {
            // Unlike handleSelectMove, this uses held keys, so the index keeps moving each frame,
            // held within 0..count-1 with no wrapping.
            if (hasFlag(4112) && index > 0) {
                transitionPending = true;
                idleTimer = 0;
                startScroll(13);
                --index;
            }

            if (hasFlag(8256) && index < count - 1) {
                transitionPending = true;
                idleTimer = 0;
                startScroll(13);
                ++index;
            }
        }

    }

    @Override
    protected final void onKeyReleased(int keyCode) {
        keyBusy = false;
        this.setFlagsOff(keyCode, false);
    }
    // Options item 108 opens the promo pages, as item 104 does in the main menu.
    static void openExtraScreen() {
        hasSaveSlot = true;
        initRecord();
        saveRecord();
        alternatePage = false;
        screenState = 4;
        nextState = 23;
    }

    // Only one actor of the kind may exist: earlier ones are removed before a new one is made.
    static void ensureActorLoaded(int kind) {
        for (int i = 0; i < entityCount; i++) {
            if (actors[i] != null && actors[i].kind == kind) {
                actors[i].markDead();
            }
        }
    }

    // The two-letter code of language i (languageCodes order); "EN" matching picks the first language.
    static String getLanguageCode(int i) {
        return languageCodes[i];
    }

    // Set by script commands: the event kind of a script event (with selectionIndex) and the flag that hides the
    // blend layers of actor kinds 202/203.
    public static int selectionState;
    public static boolean debugDraw;

    // The level/count of the bar over the frame-51 kind-7 actor (Actor.paintTo, drawn with drawBar while badgeCount > 0).
    // Nothing sets them.
    public static int badgeCount;
    public static int badgeIcon;
    // Set by trigger actors (kind 104 mode 22); read nowhere.
    static boolean triggerMode;

    static void applyTriggerMode(boolean mode) {
        triggerMode = mode;
    }

}
