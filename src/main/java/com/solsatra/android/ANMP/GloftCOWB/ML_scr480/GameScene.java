package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;
import java.lang.reflect.Array;

public final class GameScene extends MathUtil {
    static boolean pauseRequested;
    static Actor playerActor;
    static Actor targetActor;
    public static Controller controller;
    public static boolean gamePaused;
    public static Actor leftActor;
    public static Actor rightActor;
    public static Actor centerActor;
    public static int stateTimer;
    public static int prevState;
    public static int nextState;
    public static boolean stateChanged;
    public static boolean stateLocked;
    public static int subState;
    public static int stateFrame;
    public static int layoutWidth;
    public static int layoutHeight;
    public static int[] stateStack;
    public static int loadStep;
    public static int loadTotal;
    public static long loadStartTime;
    public static MenuController hud;
    public static int displayedScore;
    public static int displayedBonus;
    public static int displayedCombo;
    public static int displayedTime;
    public static boolean scoreDirty;
    public static boolean bonusDirty;
    public static int[] scoreDigits;
    public static DialogueBox dialogBox;
    public static int dialogTimer;
    public static boolean dialogVisible;
    public static boolean optionsDataReset;
    public static Command[] activeCommands;
    public static Sprite menuFontSprite;
    public static Sprite smallFontSprite;
    public static Sprite largeFontSprite;
    public static Command[] pendingCommands;
    public static String currentText;
    public static int textLength;
    public static long textStartTime;
    public static short[] textOffsets;
    public static boolean textVisible;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static boolean dialogChanged;
    public static int dialogId;
    public static String dialogText;
    public static int dialogChoice;
    public static int dialogHighlight;
    public static boolean dialogTouchEnabled;
    public static int dialogX;
    public static int dialogY;
    private static int fadeColor;
    public static int selectedItem;
    public static int itemCount;
    public static int firstVisibleItem;
    public static int visibleItemCount;
    public static int menuX;
    public static int menuY;
    public static int dialogState;
    public static int menuSpacing;
    public static boolean dialogActive;
    public static boolean dialogClosed;
    public static int[] dialogOptions;
    public static int dialogType;
    public static int touchX;
    public static int touchY;
    public static boolean touchPressed;
    // key bit masks: pressed this frame, held, released, last pressed
    static int pressedFlags;
    static int keyCode;
    static int lastKeyCode;
    static int keyRepeatTimer;
    static int heldFlags;
    static int previousHeldFlags;
    static int releasedFlags;
    static int keyHoldFrames;
    static int lastPressedFlags;
    static int pressFrames;
    static int inputDelay;
    public static Sprite iconSprite;
    public static boolean iconsLoaded;
    public static boolean credits;
    public static int creditsY;
    public static int creditsSpeed;
    public static boolean inputConsumed;
    public static int popupX;
    public static int popupY;
    public static boolean popupVisible;
    public static boolean popupClosing;
    public static Sprite popupSprite;
    public static boolean mapLoaded;
    public static int[] mapSize;
    private static byte[] tileLayer;
    private static byte[] collisionLayer;
    public static Command[] commandPool;
    public static byte[] tileFlags;
    static int[] tileColors;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int cameraMinX;
    public static int cameraMinY;
    public static int cameraMaxX;
    public static int cameraMaxY;
    public static int cameraSpeed;
    public static boolean cameraLocked;
    public static int shakeX;
    public static int shakeY;
    public static boolean soundLoaded;
    public static int soundIndex;
    public static boolean hintsEnabled;
    public static int hintTimer;
    public static boolean vibrationEnabled;
    public static byte[][][] animationData;
    public static short[] frameTable;
    public static LevelData levelData;
    static Sprite effectSprite;
    static int effectFrame;
    static Sprite hudSprite;
    static Sprite backgroundSprite;
    public static int hudX;
    public static int hudY;
    static int textLine;
    public static Sprite[] characterSprites;
    public static int characterIndex;
    public static int characterCount;
    public static int scrollX;
    public static int scrollY;
    public static Sprite titleSprite;
    public static boolean titleShown;
    static PathNode pathNode;
    static Actor bossActor;
    static Actor horseActor;
    static Actor wagonActor;
    static Actor bulletActor;
    static Actor effectActor;
    static Actor markerActor;
    public static Actor cursorActor;
    static Actor focusActor;
    // resource group tables; the first entry of each row is the group id
    static byte[][] primaryGroups = new byte[0][];
    static byte[][] secondaryGroups = new byte[0][];
    static byte[][] tertiaryGroups = {{21, 40}};
    static byte[][] extraGroups = new byte[0][];
    static byte[] primaryIds = new byte[0];
    static byte[] secondaryIds = new byte[0];
    static byte[] tertiaryIds = new byte[0];
    static byte[] extraIds = {24};
    static short[][] stateResources = {{3, 4, 21, 29, 26, 44, 49}, {3, 4, 21, 26, 44, 49}, {3, 4, 21, 26, 29, 30, 44, 49, 40, 41},
            {75, 80, 79, 84, 85, 3, 21, 20}, {3, 4, 21, 26, 29, 30, 44, 49, 135, 134, 125, 130}, {1, 2, 186, 187},
            new short[0], {145, 148, 158, 162, 163, 173, 174, 175}, {3, 4, 21, 29, 26, 44, 49}, new short[0]};
    public static boolean debugMode = false;
    public static int pendingLanguage = -1;
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static boolean firstRun = true;
    static int frameCounter = 0;
    static int[] clipRect = new int[4];
    static int[] savedClip = new int[4];
    static int[] tempRect = new int[4];
    public static boolean redrawAll = true;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int[] tempValues = new int[5];
    public static int pendingScreen = -1;
    public static int pendingParam = -1;
    public static boolean loadingStarted = false;
    public static boolean loadingDone = false;
    public static boolean paused = false;
    public static boolean canPause = true;
    public static int transitionSpeed = 1;
    public static int transitionStep = 1;
    public static boolean transitionActive = false;
    public static boolean transitionDone = false;
    public static boolean soundReady = true;
    public static int elapsedFrames = 0;
    public static long startTime = System.currentTimeMillis();
    public static boolean menuOpen = false;
    public static boolean menuChanged = false;
    public static String inputText = "";
    public static String[] menuLabels = null;
    public static String[] menuHints = null;
    public static int rightSoftKey = -1;
    public static int leftSoftKey = -1;
    public static boolean softKeysVisible = false;
    public static int[] itemStates = new int[11];
    public static int[] menuItems = new int[20];
    public static int toggleFrame = -1;
    public static boolean igpFlag = false;
    public static boolean igpShown = false;
    public static int igpCounter = 0;
    public static final int[] mainMenuItems = {65, 63, 44, 64, 50, 51};
    public static int[] mainMenuItemsWithIgp = {65, 63, 44, 64, 50, 51, 104};
    public static final int[] pauseMenuItems = {66, 67, 50, 51, 43, 55};
    public static final int[] yesNoItems = {12, 13};
    public static final int[] difficultyItems = {37, 38, 39};
    public static final int[] confirmItems = {6, 7};
    public static final int[] optionsMenuItems = {10, 57, 36, 56, 53, 108};
    public static final int[] optionsMenuItemsFull = {10, 11, 57, 36, 56, 53, 51};
    public static final int[] toggleItems = {10, 57};
    public static final int[] levelItems = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    public static int scrollOffset = 0;
    public static int scrollTarget = 0;
    public static int scrollSpeed = 0;
    public static boolean scrolling = false;
    public static boolean scrollLocked = false;
    public static int menuAnimFrame = 0;
    public static int menuAnimDir = 0;
    // fade runs between 0 and 16; mode 1 fades out, mode 2 fades in
    private static int fadeLevel = 0;
    private static int fadeMode = 0;
    private static int fadeDuration = 60;
    public static int score = 0;
    public static int bestScore = 0;
    public static int coins = 0;
    public static int health = 100;
    public static int ammo = 50;
    public static int lives = 5;
    public static boolean canShoot = true;
    public static boolean boostActive = false;
    public static int boostFactor = 1;
    public static int boostTimer = 0;
    public static final int[] scoreRewards = {30, 10, 4};
    public static final int smallStep = MathUtil.scale(3);
    public static final int largeStep = MathUtil.scale(8);
    static int messageIndex = 0;
    static int messageTimer = 0;
    public static byte[] igpData = null;
    public static byte[] optionsData = null;
    public static int messageCount = 0;
    public static int[][] scoreTable;
    public static int[][] bonusTable;
    public static int textColor;
    public static int shadowColor;
    public static final int[] poolSizes;
    public static final int[] bufferSizes;
    public static int[] paletteColors;
    public static boolean paletteLoaded;
    static int[] debugKeyMasks;
    static int[] debugOptionKeys;
    static String[] debugOptionNames;
    static boolean debugMenuOpen;
    public static boolean fastMove;
    public static boolean showRect;
    public static boolean showPhysics;
    public static boolean showWays;
    public static boolean golden;
    public static boolean showFps;
    public static boolean showTimeDetail;
    public static boolean unlockLevels;
    static String debugMessage;
    static int debugTimer;
    public static boolean levelStarted;
    public static boolean showIntro;
    public static boolean confirmEnabled;
    public static boolean confirmForced;
    public static int tapCooldown;
    public static boolean acceptInput;
    public static boolean doubleTap;
    public static boolean longPress;
    public static int leftSoftKeyCode;
    public static TextBox textBox;
    public static boolean textBoxOpen;
    public static long pauseStartTime;
    public static long pauseDuration;
    public static boolean timerRunning;
    public static int currentLevel;
    public static int difficulty;
    private static final int[] levelFlags;
    static final int[] levelModes;
    static final int[] levelIntroFlags;
    public static final String[] levelGoalLabels;
    static String levelName;
    private static int levelPhase;
    public static int[] waveCounts;
    public static int[] waveTimers;
    public static int[] waveTypes;
    private static int spawnTimer;
    private static int spawnIndex;
    private static int spawnCount;
    static int killCount;
    static int shotCount;
    static int hitCount;
    static int missCount;
    static int headshotCount;
    static int comboCount;
    static int maxCombo;
    public static int levelTime;
    public static int levelTimeLimit;
    public static Actor[] activeActors;
    public static boolean actorsFrozen;
    public static int activeActorCount;
    public static int removedActorCount;
    private static int[] actorTypeCounts;
    public static final int[] actorTypeSprites;
    public static final int[][] actorAnimations;
    public static final int[] spriteActorTypes;
    public static final int[] pickupSprites;
    public static final int[] explosionSprites;
    public static int allActorCount;
    public static Actor[] allActors;
    public static int visibleActorCount;
    public static Actor[] visibleActors;
    public static int sortedActorCount;
    public static Actor[] sortedActors;
    static boolean actorsSorted;
    public static Sprite shadowSprite;
    public static int shadowFrame;
    public static boolean shadowsEnabled;
    static final int[] actorRadii;
    public static final int hitboxSize;
    public static int aimX;
    public static int aimY;
    static int aimTimer;
    public static Effect mainEffect;
    public static int mainEffectFrame;
    public static Effect hitEffect;
    public static int hitEffectFrame;
    public static int highestLevel;
    public static int selectedLevel;
    public static String levelTitle;
    public static int[] starCounts;
    public static boolean starsEarned;
    public static int tutorialStep;
    public static int[] aimOffsets;
    public static int aimIndex;
    public static boolean aimLocked;
    public static int reloadTimer;
    public static boolean musicEnabled;
    public static boolean drawingActive;
    public static int reloadFrame;
    public static boolean reloading;
    public static int weaponIndex;
    public static final int[] weaponCapacities;
    public static int crosshairSize;
    public static int crosshairStep;
    static short[][][] fontFrames;
    static short[][][] fontModules;
    static short[][] fontWidths;
    static int[][] fontColors;
    static short[][] fontOffsetsX;
    static short[][] fontOffsetsY;
    static Sprite[] fontSprites;
    static Sprite[] shadowFontSprites;
    static int currentFont;
    static int currentFontColor;
    static int currentFontSize;
    static int lineSpacing;
    static int charSpacing;
    static int spaceWidth;
    static boolean fontLoaded;
    static final char[] wideBreakChars;
    static final char[] breakChars;
    static final int textPadding;
    int frameIndex = 0;
    boolean frameSkipped = false;

    static {
        int[] scoreDims = {11, 6};
        scoreTable = (int[][]) Array.newInstance(int.class, scoreDims);
        int[] bonusDims = {2, 2};
        bonusTable = (int[][]) Array.newInstance(int.class, bonusDims);
        textColor = 16777215;
        shadowColor = 0;
        poolSizes = new int[]{4, 256, 128, 256, 8, 8};
        bufferSizes = new int[]{64, 4, 16, 16, 4};
        paletteColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255, 255,
                255, 255, 255, 3394611, 3394611, 255, 65535};
        paletteLoaded = false;
        debugKeyMasks = new int[]{2, 8, 128, 512};
        debugOptionKeys = new int[]{262144, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        debugOptionNames = new String[]{"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "Show Fps", "Show Time Detail",
                "unlock level", "Level Complete", "Level Failed"};
        debugMenuOpen = false;
        fastMove = false;
        showRect = false;
        showPhysics = false;
        showWays = false;
        golden = false;
        showFps = false;
        showTimeDetail = false;
        unlockLevels = false;
        debugMessage = null;
        debugTimer = 0;
        levelStarted = false;
        showIntro = true;
        confirmEnabled = true;
        confirmForced = false;
        tapCooldown = -100;
        acceptInput = true;
        doubleTap = false;
        longPress = false;
        leftSoftKeyCode = -6;
        textBox = null;
        textBoxOpen = false;
        pauseStartTime = 0L;
        pauseDuration = 0L;
        timerRunning = false;
        currentLevel = 0;
        difficulty = 0;
        levelFlags = new int[]{528898, 528898, 1577216, 2626050, 1080, 6208, 1577216, 4195388, 6208, 8394816};
        levelModes = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
        levelIntroFlags = new int[]{0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
        levelGoalLabels = new String[]{"/7", "/10", "/7", "/11", "/6", "/12", "/7", "/13", "/8", "/14", "/9", "/15", "/6", "/16",
                "/8", "/17", "/9", "/18", "/9", "/LAYER"};
        levelName = null;
        levelPhase = 1;
        waveCounts = new int[4];
        waveTimers = new int[4];
        waveTypes = new int[4];
        spawnTimer = 0;
        spawnIndex = 0;
        spawnCount = 0;
        killCount = 0;
        shotCount = 0;
        hitCount = 0;
        missCount = 0;
        headshotCount = 0;
        comboCount = 0;
        maxCombo = 0;
        levelTime = 0;
        levelTimeLimit = 0;
        activeActors = new Actor[100];
        actorsFrozen = false;
        activeActorCount = 0;
        removedActorCount = 0;
        actorTypeCounts = new int[44];
        actorTypeSprites = new int[]{0, 17, -1, -1, -1, 28, 1, -1, 34, 4, -1, 30, -1, -1, -1, 6, -1, -1, -1, -1, 34, -1, 21, -1, -1,
                4, 18, 20, 25, -1, 16, 19, 4, -1, 1, -1, 23, 35, 34, 34};
        actorAnimations = new int[][]{{16, 0, 0}, {16, 1, 1}, {16, 2, 2}, {19, 0, 3}, {19, 1, 4}, {37, 0, 5}, {37, 1, 6}, {0, 0, 7},
                {20, 0, 8}};
        spriteActorTypes = new int[]{4, -1, -1, 3, -1, -1, -1, 11, -1, -1, -1, -1, 33, -1, 34, 38, 15, 39, 42, 40, -1, 26, -1, 27, 22,
                10, 12, 37, 36, 41, 30, 32, 20, 23, -1, 35, 24, 1, 14, 28, 29};
        pickupSprites = new int[]{-1, -1, -1, -1, 24, -1, 34};
        explosionSprites = new int[]{36, 37};
        allActorCount = 0;
        allActors = new Actor[1500];
        visibleActorCount = 0;
        visibleActors = new Actor[300];
        sortedActorCount = 0;
        sortedActors = new Actor[600];
        actorsSorted = false;
        shadowSprite = null;
        shadowFrame = -1;
        shadowsEnabled = false;
        actorRadii = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
        // 26 units, twice 13.
        hitboxSize = 13 * 2;
        aimX = 0;
        aimY = 0;
        aimTimer = 0;
        mainEffect = null;
        mainEffectFrame = 0;
        hitEffect = null;
        hitEffectFrame = -1;
        highestLevel = 1;
        selectedLevel = 0;
        levelTitle = null;
        starCounts = new int[3];
        starsEarned = false;
        tutorialStep = 0;
        aimOffsets = new int[]{-30, 0, 30};
        aimIndex = -1;
        aimLocked = false;
        reloadTimer = -1;
        musicEnabled = false;
        drawingActive = false;
        reloadFrame = -1;
        reloading = false;
        weaponIndex = -1;
        weaponCapacities = new int[]{4, 4, 2, 5, 3, 6, 2, 3, 6, 7};
        crosshairSize = 80;
        crosshairStep = 10;
        fontFrames = (short[][][]) null;
        fontModules = (short[][][]) null;
        fontWidths = (short[][]) null;
        fontColors = (int[][]) null;
        fontOffsetsX = (short[][]) null;
        fontOffsetsY = (short[][]) null;
        fontSprites = null;
        shadowFontSprites = null;
        currentFont = -1;
        currentFontColor = -1;
        currentFontSize = -1;
        lineSpacing = -1;
        charSpacing = -1;
        spaceWidth = -1;
        fontLoaded = false;
        wideBreakChars = new char[]{'\uff1a', '\uff0c', '\u3002', '\uff1b', '\uff1f', '\uff01', '\uff09', '\u3001', '\uff1f',
                '\u201d'};
        breakChars = new char[]{':', ',', '.', ';', '?', '!', ')'};
        textPadding = 1 != 0 ? 3 : 2;
    }

    GameScene(Object canvas, Object display) {
        super(canvas, display);
        // Space is reserved for one command per resource group across all four tables.
        Command.reserve(primaryGroups.length + tertiaryGroups.length + secondaryGroups.length + extraGroups.length);
        init();
        hud = MenuController.getInstance(this);
    }

    public static void updateToggleFrame() {
        if (selectedItem != -1) {
            // The top four bits of a menu item are masked off before the id is compared.
            if ((menuItems[selectedItem] & 0xfffffff) == 10) {
                if (musicEnabled) {
                    toggleFrame = 12;
                } else {
                    toggleFrame = 13;
                }
            } else if ((menuItems[selectedItem] & 0xfffffff) == 11) {
                if (drawingActive) {
                    toggleFrame = 12;
                } else {
                    toggleFrame = 13;
                }
            } else if ((menuItems[selectedItem] & 0xfffffff) == 57) {
                if (credits) {
                    toggleFrame = 12;
                } else {
                    toggleFrame = 13;
                }
            } else {
                toggleFrame = -1;
            }
        }
    }

    public static boolean isKeyHeld(int mask) {
        return (heldFlags & mask) != 0;
    }

    public static void toggleSelectedOption() {
        if (isKeyPressed(4112) || isKeyPressed(8256) || isKeyPressed(49184)) {
            if ((menuItems[selectedItem] & 0xfffffff) == 10) {
                musicEnabled = !musicEnabled;
                // Drawing is forced to follow the music toggle.
                drawingActive = musicEnabled;
                if (musicEnabled) {
                    toggleFrame = 12;
                    playSfx(12);
                } else {
                    toggleFrame = 13;
                    hideHud();
                    showHud();
                }
                // Clearing the selection stops the same press from toggling the option again.
                selectedItem = -1;
                saveData(1);
            } else if ((menuItems[selectedItem] & 0xfffffff) == 11) {
                drawingActive = !drawingActive;
                if (drawingActive) {
                    toggleFrame = 12;
                    if (prevState == 8) {
                        beginTransition(8);
                    } else {
                        playSfx(12);
                    }
                } else {
                    toggleFrame = 13;
                    showHud();
                }
            } else if ((menuItems[selectedItem] & 0xfffffff) == 57) {
                credits = !credits;
                saveData(1);
                if (credits) {
                    toggleFrame = 12;
                    setSoundVolume(300);
                } else {
                    toggleFrame = 13;
                }
                triggerEvent(12);
                selectedItem = -1;
            }
        }
    }

    public static boolean isOnlyKeyHeld(int mask) {
        // True only when some key in mask is held and no key outside it is.
        return (heldFlags & mask) != 0 && (heldFlags & ~mask) == 0;
    }

    public static void updateConfirmDialog() {
        int previousChoice = dialogChoice;
        if (dialogActive && dialogState != 3) {
            if (dialogType == 1) {
                if (isKeyPressed(3332)) {
                    inputConsumed = true;
                    // Two choices alternate, 0 and 1.
                    dialogChoice = (dialogChoice + 1) % 2;
                    dialogHighlight = dialogChoice;
                    dialogChanged = true;
                    triggerEvent(13);
                } else if (MathUtil.pointerReleased) {
                    dialogChoice = -1;
                    dialogHighlight = -1;
                }
            }
            if (isKeyPressed(49184)) {
                triggerEvent(12);
                inputConsumed = true;
                if (dialogId != 9) {}
                dialogState = 3;
                dialogClosed = true;
            }
            if (dialogType == 1 && dialogTouchEnabled) {
                // Both branches act the same; the release of key 65536 always picks choice 0 and
                // closes the dialog.
                if (prevState == 6 && !confirmEnabled || prevState == 6 && confirmForced) {
                    if (isKeyReleased(65536)) {
                        triggerEvent(12);
                        inputConsumed = true;
                        dialogChoice = 0;
                        dialogClosed = true;
                        dialogState = 3;
                    }
                } else if (isKeyReleased(65536)) {
                    triggerEvent(12);
                    inputConsumed = true;
                    dialogChoice = 0;
                    dialogClosed = true;
                    dialogState = 3;
                }
            }
        }
        // Runs even when no dialog is active, so the dialog is refreshed every call.
        refreshDialog(true);
    }

    public static boolean isKeyPressed(int mask) {
        return (pressedFlags & mask) != 0;
    }

    public static void drawDialogSoftKeys() {
        int savedRight = rightSoftKey;
        int savedLeft = leftSoftKey;
        boolean savedVisible = softKeysVisible;
        if (dialogType == 1) {
            if (dialogTouchEnabled) {
                setSoftKeys(-1, -1, true);
            } else {
                setSoftKeys(-1, -1, true);
            }
        } else {
            setSoftKeys(-1, 1, true);
        }
        drawSoftKeys();
        // The soft-key settings are restored after drawing, so the dialog's labels never stay in
        // effect for other screens.
        setSoftKeys(savedLeft, savedRight, savedVisible);
    }

    public static boolean isLastKeyPressed(int mask) {
        return (lastPressedFlags & mask) != 0;
    }

    public static boolean randomChance() {
        // Values above 50 count as success, so the odds depend on whether rand includes 100.
        return rand(0, 100) > 50;
    }

    public static boolean isKeyReleased(int mask) {
        return (releasedFlags & mask) != 0;
    }

    public static void resetFade() {
        fadeLevel = 0;
        fadeMode = 0;
    }

    public static boolean isKeyQuickPressed(int mask) {
        // A quick press requires that the current press set equals the last one and that it has
        // lasted fewer than 8 frames.
        return (pressedFlags & mask) != 0 && pressedFlags == lastPressedFlags && pressFrames < 8;
    }

    // maps a single key mask to the mask that also covers its alternative key
    public static int expandKeyMask(int mask) {
        switch (mask) {
            case 4:
                mask = 1028;
                break;
            case 16:
                mask = 4112;
                break;
            case 32:
                mask = 16416;
                break;
            case 64:
                mask = 8256;
                break;
            case 256:
                mask = 2304;
                break;
            default:
                break;
        }
        return mask;
    }

    public static void updateFade() {
        switch (fadeMode) {
            case 1:
                // A fade-out stops itself at 0 by clearing the mode, so isFadeOutDone becomes
                // false again on the next call.
                fadeLevel--;
                if (fadeLevel <= 0) {
                    fadeLevel = 0;
                    fadeMode = 0;
                }
                break;
            case 2:
                // A fade-in stays in mode 2 at level 16, so isFadeInDone keeps returning true
                // until resetFade or another fade starts.
                fadeLevel++;
                if (fadeLevel >= 16) {
                    fadeLevel = 16;
                }
                break;
            default:
                break;
        }
    }

    public static void clearKey(int mask) {
        // Clears both held and pressed bits, so later checks in the same frame no longer see these
        // keys.
        heldFlags &= ~mask;
        pressedFlags &= ~mask;
    }

    public static boolean isFadingIn() {
        return fadeMode == 2 && fadeLevel < 16;
    }

    public static boolean isFadeInDone() {
        return fadeMode == 2 && fadeLevel >= 16;
    }

    public static boolean isFadeOutDone() {
        return fadeMode == 1 && fadeLevel <= 0;
    }

    public static void startFadeIn() {
        fadeMode = 2;
        fadeLevel = 0;
    }

    public static void startFadeOut() {
        fadeMode = 1;
        fadeLevel = 16;
    }

    public static void tickBoost() {
        // The timer is decremented before the test, so a timer of 1 ends the boost on this tick,
        // and a timer already at 0 or less ends it at once.
        if (--boostTimer <= 0) {
            endBoost();
        }
    }

    public static void endBoost() {
        boostActive = false;
        boostFactor = 1;
        boostTimer = 0;
    }

    public static void markIgpFlag() {
        if (igpData != null) {
            igpFlag = true;
        }
    }

    public static boolean loadIgpData() {
        boolean loaded;
        try {
            // Any failure to open or read leaves igpData null, which markIgpFlag relies on to keep
            // igpFlag unset.
            SaveStore store = SaveStore.open("CowboyIGP", true);
            igpData = store.getRecord(1);
            store.close();
            loaded = true;
        } catch (Exception ex) {
            igpData = null;
            loaded = false;
        }
        return loaded;
    }

    public static void packIgpData() {
        igpData = new byte[1];
        MathUtil.writeByte(igpData, 0, (byte) (igpFlag ? 1 : 0));
    }

    public static void saveIgpData() {
        try {
            SaveStore store = SaveStore.open("CowboyIGP", true);
            // setRecord needs record 1 to exist, so an empty store first gets a placeholder
            // record.
            if (store.getNumRecords() < 1) {
                store.addRecord(null, 0, 0);
            }
            // igpData must be non-null here; a null array throws and the exception is swallowed,
            // so nothing is saved.
            store.setRecord(1, igpData, 0, igpData.length);
            store.close();
        } catch (Exception ex) {}
    }

    private static void resetOptionsData() {
        if (optionsData == null) {
            optionsData = new byte[10];
        } else if (optionsData.length < 10 || optionsData[0] != 1) {
            optionsData = null;
            optionsData = new byte[10];
        }
        for (int i = 0; i < 10; i++) {
            optionsData[i] = 0;
        }
        saveData(0);
    }

    private static void loadOptionsData() {
        optionsData = null;
        try {
            optionsData = MathUtil.loadRecord("Ghost5");
        } catch (Exception ex) {}
        // A record is accepted only if it is at least 10 bytes long and its first byte is 1;
        // anything else, including a failed load, resets the options.
        if (optionsData != null && optionsData.length >= 10 && optionsData[0] == 1) {
            // Layout: byte 1 music, 2 difficulty, 3 hints, 4 vibration, 5 the credits flag, shorts
            // at 6 and 8 for current and highest level.
            currentLevel = MathUtil.readShort(optionsData, 6);
            highestLevel = MathUtil.readShort(optionsData, 8);
            vibrationEnabled = MathUtil.readByte(optionsData, 4) == 1;
            difficulty = MathUtil.readByte(optionsData, 2);
            hintsEnabled = MathUtil.readByte(optionsData, 3) == 1;
            credits = MathUtil.readByte(optionsData, 5) == 1;
            musicEnabled = MathUtil.readByte(optionsData, 1) == 1;
        } else {
            optionsDataReset = true;
            resetOptionsData();
        }
    }

    private static void resetOptions() {
        currentLevel = 0;
        highestLevel = 1;
        vibrationEnabled = false;
        hintsEnabled = false;
        difficulty = 1;
        saveData(3);
    }

    public static void openMainMenu() {
        changeMenu(19);
    }

    public static void openOptionsMenu() {
        changeMenu(4);
    }

    // draws the 30x30 tiles covering the 480x320 screen
    private static void drawVisibleTiles() {
        // Column and row ranges are inclusive at both ends, so a camera offset that is not a
        // multiple of 30 still covers the partial tile at each edge; for cameraX 45, columns 1 to
        // 17 are drawn starting at x -15.
        int col = (cameraX + 0) / 30;
        int startRow = (cameraY + 0) / 30;
        int endCol = (cameraX + 480 + 0) / 30;
        int endRow = (cameraY + 320 + 0) / 30;
        int x = col * 30 - cameraX;
        for (; col <= endCol; col++) {
            int y = startRow * 30 - cameraY;
            for (int row = startRow; row <= endRow; row++) {
                // Tiles are stored row by row, mapSize[0] tiles per row. No bounds check is made
                // here, so the camera must stay inside the map.
                drawTile(mapSize[0] * row + col, x, y);
                y += 30;
            }
            x += 30;
        }
    }

    public static boolean levelHasFlag(int flag) {
        return (levelFlags[currentLevel] & flag) != 0;
    }

    public static byte getGroupIndex(byte groupId) {
        byte row = findRow(tertiaryGroups, groupId);
        // Tertiary rows are numbered after all primary and secondary rows, so with empty primary
        // and secondary tables the group id 21 maps to index 0.
        return row != -1 ? (byte) (row + primaryGroups.length + secondaryGroups.length) : (byte) -1;
    }

    public static byte findRow(byte[][] table, byte groupId) {
        int i;
        // The loop step casts i back to byte, so indices wrap past 127; tables longer than 127
        // rows cannot be searched past that point. The return value -1 means no row's first entry
        // matched groupId.
        for (i = 0; i < table.length; i++, i = (byte) i) {
            if (table[i][0] == groupId) {
                return (byte) i;
            }
        }
        i = -1;
        return (byte) i;
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    // positions are fixed point with 8 fractional bits
    public static int fixedDistance(int x1, int y1, int x2, int y2) {
        // Each difference is shifted down by 8 bits before the length is taken, so the result is
        // in whole units; a gap of 2560 becomes 10.
        return vectorLength(x2 - x1 >> 8, y2 - y1 >> 8);
    }

    public static int actorDistance(Actor first, Actor second) {
        return fixedDistance(first.posX, first.posY, second.posX, second.posY);
    }

    // reads a byte, three shorts and a byte; returns the offset after them
    static int readEntry(byte[] data, int offset, short[] out) {
        // The first and last bytes are read as unsigned values from 0 to 255.
        out[0] = (short) (MathUtil.readByte(data, offset) & 0xff);
        int pos = offset + 1;
        out[1] = MathUtil.readShort(data, pos);
        pos += 2;
        out[2] = MathUtil.readShort(data, pos);
        pos += 2;
        out[3] = MathUtil.readShort(data, pos);
        pos += 2;
        out[4] = (short) (MathUtil.readByte(data, pos) & 0xff);
        // The entry takes 8 bytes, so the result is offset + 8.
        return pos + 1;
    }
}
