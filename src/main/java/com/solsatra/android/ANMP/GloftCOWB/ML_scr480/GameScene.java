package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;
import java.lang.reflect.Array;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class GameScene extends MathUtil {
    static boolean pauseRequested;
    static Actor playerActor;
    static Actor targetActor;
    public static boolean gamePaused;
    public static Actor leftActor;
    public static Actor rightActor;
    public static Actor centerActor;
    public static int stateTimer;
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
    public static int dialogTimer;
    public static boolean dialogVisible;
    public static boolean optionsDataReset;
    public static SpriteSheet[] activeCommands;
    public static Sprite menuFontSprite;
    public static Sprite smallFontSprite;
    public static Sprite largeFontSprite;
    public static SpriteSheet[] pendingCommands;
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
    public static int menuX;
    public static int menuY;
    static int[] dialogState;
    public static int menuSpacing;
    public static boolean dialogActive;
    public static int[] dialogOptions;
    public static int dialogType;
    public static int touchX;
    public static int touchY;
    public static boolean touchPressed;
    // key bit masks: pressed this frame, held, released, last pressed
    static int keyCode;
    static int lastKeyCode;
    static int keyRepeatTimer;
    static int previousHeldFlags;
    static int keyHoldFrames;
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
    private static byte[] tileLayer;
    private static byte[] collisionLayer;
    public static SpriteSheet[] commandPool;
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
    public static int hintTimer;
    public static boolean vibrationEnabled;
    public static byte[][][] animationData;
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
    public static boolean textBoxOpen;
    public static long pauseStartTime;
    public static long pauseDuration;
    public static boolean timerRunning;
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
    public static boolean actorsFrozen;
    public static int removedActorCount;
    private static int[] actorTypeCounts;
    public static final int[] actorTypeSprites;
    public static final int[][] actorAnimations;
    public static final int[] spriteActorTypes;
    public static final int[] pickupSprites;
    public static final int[] explosionSprites;
    static boolean actorsSorted;
    public static Sprite shadowSprite;
    public static int shadowFrame;
    public static boolean shadowsEnabled;
    static final int[] actorRadii;
    public static final int hitboxSize;
    public static int aimX;
    public static int aimY;
    static int aimTimer;
    public static Sprite mainEffect;
    public static int mainEffectFrame;
    public static Sprite hitEffect;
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
    public static boolean soundOption;
    public static boolean musicOption;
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
        physicsState = slideState = panelOffsets = scrollPositions = itemPositions = scoreTable = (int[][]) Array.newInstance(int.class, scoreDims);
        int[] bonusDims = {2, 2};
        slideTargets = cursorPositions = bonusTable = (int[][]) Array.newInstance(int.class, bonusDims);
        textColor = 16777215;
        shadowColor = 0;
        poolSizes = new int[]{4, 256, 128, 256, 8, 8};
        bufferSizes = new int[]{64, 4, 16, 16, 4};
        tileColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255, 255,
                255, 255, 255, 3394611, 3394611, 255, 65535};
        paletteLoaded = false;
        angleTable = openCheatKeys = debugKeyMasks = new int[]{2, 8, 128, 512};
        colorTable = closeCheatKeys = debugOptionKeys = new int[]{262144, 2, 4, 8, 16, 32, 64, 128, 256, 512};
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
        overlay = null;
        textBoxOpen = false;
        pauseStartTime = 0L;
        pauseDuration = 0L;
        timerRunning = false;
        currentLevel = 0;
        difficulty = 0;
        levelFlags = new int[]{528898, 528898, 1577216, 2626050, 1080, 6208, 1577216, 4195388, 6208, 8394816};
        levelIds = levelOrder = levelModes = new int[]{1, 1, 4, 4, 4, 0, 4, 5, 4, 4};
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
        fixedActors = new Actor[100];
        actorsFrozen = false;
        fixedActorCount = 0;
        removedActorCount = 0;
        actorTypeCounts = new int[44];
        flagIdsA = actorTypeSprites = new int[]{0, 17, -1, -1, -1, 28, 1, -1, 34, 4, -1, 30, -1, -1, -1, 6, -1, -1, -1, -1, 34, -1, 21, -1, -1,
                4, 18, 20, 25, -1, 16, 19, 4, -1, 1, -1, 23, 35, 34, 34};
        actorAnimations = new int[][]{{16, 0, 0}, {16, 1, 1}, {16, 2, 2}, {19, 0, 3}, {19, 1, 4}, {37, 0, 5}, {37, 1, 6}, {0, 0, 7},
                {20, 0, 8}};
        flagIdsB = spriteActorTypes = new int[]{4, -1, -1, 3, -1, -1, -1, 11, -1, -1, -1, -1, 33, -1, 34, 38, 15, 39, 42, 40, -1, 26, -1, 27, 22,
                10, 12, 37, 36, 41, 30, 32, 20, 23, -1, 35, 24, 1, 14, 28, 29};
        flagIdsC = pickupSprites = new int[]{-1, -1, -1, -1, 24, -1, 34};
        flagIdsD = explosionSprites = new int[]{36, 37};
        actorCount = 0;
        actors = new Actor[1500];
        countEA = 0;
        effectPool = new Actor[300];
        effectCount = 0;
        bulletPool = new Actor[600];
        actorsSorted = false;
        shadowSprite = null;
        shadowFrame = -1;
        shadowsEnabled = false;
        idTable = actorRadii = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 4, 2, 2, 2};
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
        qteOffsets = new int[]{-30, 0, 30};
        aimIndex = -1;
        aimLocked = false;
        reloadTimer = -1;
        soundOption = false;
        musicOption = false;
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
        SpriteSheet.reserve(primaryGroups.length + tertiaryGroups.length + secondaryGroups.length + extraGroups.length);
        init();
        hud = MenuController.getInstance(this);
    }

    public static void endMenuInput() {
        if (selectedItem != -1) {
            // The top four bits of a menu item are masked off before the id is compared.
            if ((menuItems[selectedItem] & 0xfffffff) == 10) {
                if (soundOption) {
                    toggleFrame = 12;
                } else {
                    toggleFrame = 13;
                }
            } else if ((menuItems[selectedItem] & 0xfffffff) == 11) {
                if (musicOption) {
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
        return (currentKeys & mask) != 0;
    }

    public static void handleToggleKey() {
        if ((isKeyPressed(4112) || isKeyPressed(8256) || isKeyPressed(49184)) && selectedItem > -1) {
            if ((menuItems[selectedItem] & 0xfffffff) == 10) {
                soundOption = !soundOption;
                // The music option is forced to follow the sound toggle.
                musicOption = soundOption;
                if (soundOption) {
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
                musicOption = !musicOption;
                if (musicOption) {
                    toggleFrame = 12;
                    if (currentState == 8) {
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
                    vibrateIfEnabled(300);
                } else {
                    toggleFrame = 13;
                }
                playSound(12);
                selectedItem = -1;
            }
        }
    }

    public static boolean isOnlyKeyHeld(int mask) {
        // True only when some key in mask is held and no key outside it is.
        return (currentKeys & mask) != 0 && (currentKeys & ~mask) == 0;
    }

    public static void updateConfirmDialog() {
        int previousChoice = dialogChoice;
        if (dialogActive && pendingTrans != 3) {
            if (dialogType == 1) {
                if (isKeyPressed(3332)) {
                    inputConsumed = true;
                    // Two choices alternate, 0 and 1.
                    dialogChoice = (dialogChoice + 1) % 2;
                    dialogHighlight = dialogChoice;
                    dialogChanged = true;
                    playSound(13);
                } else if (MathUtil.pointerReleased) {
                    dialogChoice = -1;
                    dialogHighlight = -1;
                }
            }
            if (isKeyPressed(49184)) {
                playSound(12);
                inputConsumed = true;
                if (dialogId != 9) {}
                pendingTrans = 3;
                dialogAnswered = true;
            }
            if (dialogType == 1 && dialogTouchEnabled) {
                // Both branches act the same; the release of key 65536 always picks choice 0 and
                // closes the dialog.
                if (currentState == 6 && !confirmEnabled || currentState == 6 && confirmForced) {
                    if (isKeyReleased(65536)) {
                        playSound(12);
                        inputConsumed = true;
                        dialogChoice = 0;
                        dialogAnswered = true;
                        pendingTrans = 3;
                    }
                } else if (isKeyReleased(65536)) {
                    playSound(12);
                    inputConsumed = true;
                    dialogChoice = 0;
                    dialogAnswered = true;
                    pendingTrans = 3;
                }
            }
        }
        // Runs even when no dialog is active, so the dialog is refreshed every call.
        updateTransition(true);
    }

    public static boolean isKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static void drawDialogSoftKeys() {
        int savedRight = pageRightState;
        int savedLeft = pageLeftState;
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
        setSoftKeys(savedRight, savedLeft, savedVisible);
    }

    public static boolean isLastKeyPressed(int mask) {
        return (combinedKeys & mask) != 0;
    }

    public static boolean randomChance() {
        // Values above 50 count as success, so the odds depend on whether rand includes 100.
        return rand(0, 100) > 50;
    }

    public static boolean isKeyReleased(int mask) {
        return (releasedMask & mask) != 0;
    }

    public static void resetFade() {
        fadeLevel = 0;
        fadeMode = 0;
    }

    public static boolean isKeyQuickPressed(int mask) {
        // A quick press requires that the current press set equals the last one and that it has
        // lasted fewer than 8 frames.
        return (pressedKeys & mask) != 0 && pressedKeys == combinedKeys && comboFrames < 8;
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

    public static void clearFlags(int mask) {
        // Clears both held and pressed bits, so later checks in the same frame no longer see these
        // keys.
        currentKeys &= ~mask;
        pressedKeys &= ~mask;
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

    public static void startReleasePhase() {
        fadeMode = 2;
        fadeLevel = 0;
    }

    public static void startPressPhase() {
        fadeMode = 1;
        fadeLevel = 16;
    }

    public static void updateBoost() {
        // The timer is decremented before the test, so a timer of 1 ends the boost on this tick,
        // and a timer already at 0 or less ends it at once.
        if (--boostTimer <= 0) {
            endBoost();
        }
    }

    public static void endBoost() {
        halfSpeed = false;
        scaleDivisor = 1;
        boostTimer = 0;
    }

    public static void applyPromoData() {
        if (igpData != null) {
            igpFlag = true;
        }
    }

    public static boolean readPromoData() {
        boolean loaded;
        try {
            // Any failure to open or read leaves igpData null, which markIgpFlag relies on to keep
            // igpFlag unset.
            RecordStore store = RecordStore.open("CowboyIGP", true);
            igpData = store.getRecord(1);
            store.close();
            loaded = true;
        } catch (Exception ex) {
            igpData = null;
            loaded = false;
        }
        return loaded;
    }

    public static void startPromo() {
        igpData = new byte[1];
        MathUtil.writeByte(igpData, 0, (byte) (igpFlag ? 1 : 0));
    }

    public static void resetPromo() {
        try {
            RecordStore store = RecordStore.open("CowboyIGP", true);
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
            // Layout: byte 1 music, 2 difficulty, 3 a game to continue, 4 vibration, 5 the credits flag, shorts
            // at 6 and 8 for current and highest level.
            currentLevel = MathUtil.readShort(optionsData, 6);
            highestLevel = MathUtil.readShort(optionsData, 8);
            vibrationEnabled = MathUtil.readByte(optionsData, 4) == 1;
            difficulty = MathUtil.readByte(optionsData, 2);
            hasSaveGame = MathUtil.readByte(optionsData, 3) == 1;
            credits = MathUtil.readByte(optionsData, 5) == 1;
            soundOption = MathUtil.readByte(optionsData, 1) == 1;
        } else {
            optionsDataReset = true;
            resetOptionsData();
        }
    }

    private static void resetProgress() {
        currentLevel = 0;
        highestLevel = 1;
        vibrationEnabled = false;
        hasSaveGame = false;
        difficulty = 1;
        saveData(3);
    }

    public static void openMainMenu() {
        drawFrameRow(19);
    }

    public static void openOptionsMenu() {
        drawFrameRow(4);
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
                // Tiles are stored row by row, mapInfo[0] tiles per row. No bounds check is made
                // here, so the camera must stay inside the map.
                drawDebugCell(mapInfo[0] * row + col, x, y);
                y += 30;
            }
            x += 30;
        }
    }

    public static boolean hasDifficultyFlag(int flag) {
        return (levelFlags[currentLevel] & flag) != 0;
    }

    public static byte getGroupIndex(byte groupId) {
        byte row = findIndexByFirstByte(tertiaryGroups, groupId);
        // Tertiary rows are numbered after all primary and secondary rows, so with empty primary
        // and secondary tables the group id 21 maps to index 0.
        return row != -1 ? (byte) (row + primaryGroups.length + secondaryGroups.length) : (byte) -1;
    }

    public static byte findIndexByFirstByte(byte[][] table, byte groupId) {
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

    public static int distanceBetween(Actor first, Actor second) {
        return fixedDistance(first.posX, first.posY, second.posX, second.posY);
    }

    // reads a byte, three shorts and a byte; returns the offset after them
    static int readPackedShorts(byte[] data, int offset, short[] out) {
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

    static Actor cursorObject;
    public static int focusIndex;
    public static int cursorRow;
    public static int cursorColumn;
    public static long lastTickTime;
    public static int cacheMode;
    public static int cursorX;
    public static int[] selectedIndices;
    public static SpriteSheet[] sprites;
    public static SpriteSheet[] modelPool;
    public static int cursorY;
    public static short[] shortTable;
    public static boolean dialogOpen;
    private static int frameSkip;
    public static int gridHeight;
    public static int cellWidth;
    public static int cellHeight;
    public static boolean levelReady;
    public static boolean menuShown;
    public static int currentCode;
    private static byte[] levelBytes;
    public static int level;
    public static int subLevel;
    static int pendingDamage;
    public static int phase;
    static PlayerCharacter player;
    static Actor exitSprite;
    static Actor targetMarker;
    static Actor arrowObject;
    static Actor particle;
    static byte[][] commonCachePool = new byte[0][];
    static byte[][] dataTableB = new byte[0][];
    static byte[][] defaultFrame = {{21, 40}};
    static byte[][] frameTableD = new byte[0][];
    static byte[] emptyBytesE = new byte[0];
    static byte[] emptyBytesG = new byte[0];
    public static int[] recentScores = new int[5];
    public static boolean exiting = false;
    public static boolean resumePending = false;
    public static boolean skipPending = false;
    public static boolean firstFrame = true;
    public static String pendingText = "";
    public static int hoverIndex = -1;
    public static int selectedIndex = -1;
    public static boolean hoverFlag = false;
    public static int[] itemQueue = menuItems;
    public static int markedIndex = -1;
    public static boolean markedFlag = false;
    public static int maxHp = 50;
    public static int hpStep = 5;
    public static int scaleDivisor = 1;
    public static int blinkCount = 0;
    public static byte[] stateBytes = null;
    public static final int[] angleTable;
    static int lastEvent;
    public static boolean eventFlag;
    public static int currentLevel;
    static final int[] colorTable;
    public static int fixedActorCount;
    public static Actor[] fixedActors;
    public static int pendingEffect;
    public static int pendingEffectParam;
    public static boolean activeFlag;
    static short[][][] layerTilesA;

    public static Image finishImage(Image image0) {
        int width = image0.getWidth();
        int height = image0.getHeight();
        int[] pixels = new int[width * height];
        image0.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = pixels.length - 1; i >= 0; --i) {
            if (isTransparentColor(pixels[i])) {
                pixels[i] = 0;
            }
        }

        return Image.createFromPixels(pixels, width, height, true);
    }

    public static Actor createActor(int kind, int gridX, int gridY, int angle, int posX, int posY, int flags, int width, int height, int frameTag, int aux0, int aux1) {
        // Positions in the arguments are 8-bit fixed point and are stored as whole units (>> 8).
        // The flags value is stored plus one.
        short[] params = new short[] {(short)kind, -1, (short)(gridX >> 8), (short)(gridY >> 8),
                (short)(posX >> 8), (short)(posY >> 8), (short)angle, (short)(flags + 1),
                (short)frameTag,  (short)(aux0 >> 8), (short)(aux1 >> 8)};
        // Kind 15 stores its position at one quarter of the usual scale.
        if(kind == 15) {
            params[4] = (short)(((posX >> 8) >> 2));
            params[5] = (short)(((posY >> 8) >> 2));
        }
        Actor actor = Actor.createFromType(2, params);
        if(actor != null) {
            actor.params[8] = width;
            actor.params[9] = height;
            actor.params[10] = width;
            actor.params[11] = height;
            actor.params[12] = actor.posY - height;
            actor.params[18] = 13;
            actor.updateScreenPos();
            // Every actor first gets the default effect sprite, which the cases below re-frame.
            // Kinds 0 and 3 drop it again.
            actor.effectSprite = new Sprite(modelPool[10], actor.screenX, actor.screenY);
            switch(kind) {
                case 0:
                case 3: {
                    actor.effectSprite = null;
                    break;
                }
                case 1: {
                    // The cell index is rounded to the nearest multiple of 45 before waveOffsets
                    // is looked up. Example: index 50 gives (50+23)/45 = 1.
                    int waveIndex = (MathUtil.toDegrees(frameTag) + 23) / 45;
                    actor.effectSprite.setAnimation(UiTables.waveOffsets[waveIndex], -1);
                    break;
                }
                case 2: {
                    actor.effectSprite.setAnimation(4, 1);
                    break;
                }
                case 21: {
                    actor.effectSprite.setAnimation(7, -1);
                    break;
                }
                case 22:
                case 23: {
                    actor.effectSprite.setAnimation(8, -1);
                    if(kind == 23) {
                        actor.anim = new Sprite(modelPool[28], actor.screenX, actor.screenY);
                        actor.anim.setAnimation(0, -1);
                    }
                    break;
                }
                case 24: {
                    actor.effectSprite.setAnimation(12, -1);
                    break;
                }
                case 30: {
                    actor.effectSprite.setAnimation(19, -1);
                    break;
                }
                case 34: {
                    actor.effectSprite.setAnimation(5, -1);
                    break;
                }
                default:
                    break;
            }
        }

        return actor;
    }

    public static Actor spawnAnimatedActor(int type0, int frameTag, int gridX, int gridY, int flags, int width, int height, boolean shake, int offsetX) {
        int cellSize;
        mapStateEvent(type0);
        // The cell size in pixels depends on pause state and type. Paused takes priority, then 16;
        // type 30 uses 8; all others use 28. The pause mode is cleared right after it is read.
        if(isPaused()) {
            cellSize = 16;
        }
        else if(type0 == 30) {
            cellSize = 8;
        }
        else {
            cellSize = 28;
        }

        int baseX = MathUtil.cos(frameTag) * cellSize;
        int baseY = cellSize * MathUtil.sin(frameTag);
        setGamePaused(false);
        int posX = baseX + offsetX;
        // The launch angle is drawn from 10240..12799 by default. Some kinds narrow it to a lower
        // band, 70% or 90% of the time, when the relevant actor's height is 5120.
        int launchAngle = MathUtil.randomRange(10240, 12800);
        int roll = MathUtil.randomRange(0, 100);
        int aux0 = -1;
        int aux1 = -1;
        switch(type0) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 34: {
                if(player.grabTarget != null && player.grabTarget.height == 5120) {
                    if(roll < 70) {
                        launchAngle = MathUtil.randomRange(5120, 10240);
                    }
                    else {
                        launchAngle = MathUtil.randomRange(10240, 12800);
                    }
                }

                if(isTargetType(type0)) {
                    aux0 = targetMarker.posX;
                    aux1 = targetMarker.posY;
                }

                break;
            }
            case 7:
            case 11:
            case 14:
            case 15:
            case 19:
            case 21: {
                if(player.height != 5120) {
                    break;
                }

                if(roll < 90) {
                    launchAngle = MathUtil.randomRange(7680, 10240);
                }
                else {
                    launchAngle = MathUtil.randomRange(10240, 12800);
                }

                break;
            }
            case 22:
            case 23: {
                // Kinds 22 and 23 aim about 30 units to the side of the player's box center, on
                // the side given by the sign of posX.
                aux0 = MathUtil.toFixedPoint((posX < 0 ? -30 : 30)) + player.getBoxCenterX(1);
                aux1 = player.getBoxSize(1);
                break;
            }
        }

        if(shake) {
            startShake(2, 2, 5);
        }

        return createActor(type0, gridX, gridY, launchAngle, posX, baseY, flags, width, height, frameTag, aux0, aux1);
    }

    public static Actor spawnEffect(int x, int y, int options, boolean isReversed) {
        playSound(28);
        short[] params = new short[12];
        params[0] = 108;
        params[1] = -1;
        params[2] = (short)MathUtil.toCoordinate(x);
        params[3] = (short)MathUtil.toCoordinate(y);
        params[4] = 20;
        params[5] = 12;
        params[8] = 60;
        params[9] = 60;
        params[10] = (short)options;
        params[11] = 15;
        if(isReversed) {
            // Reversing sets the low bit of the flags in params[5] and negates the speed in
            // params[11].
            params[5] |= 1;
            params[11] = (short)-params[11];
        }

        Actor res = Actor.createFromType(108, params);
        res.params[0] = (short)(res.posX >> 8);
        res.params[1] = (short)(res.posY >> 8);

        return res;
    }

    // 根据类型创建精灵并设置调色板属性
    public static SpriteSheet loadPalettedSprite(int type0, int paletteMask, int updateMode, int updateArg, boolean isReversed, boolean disableCollide, boolean repeatFlag) {
        // These type checks override the caller's flags. If both match, the second one wins and
        // sets both flags true.
        if(isFlagMatched(((byte)type0))) {
            disableCollide = false;
            isReversed = false;
        }
        if(matchesFlag(((byte)type0))) {
            disableCollide = true;
            isReversed = true;
        }
        SpriteSheet ret = new SpriteSheet();
        ret.loadFrame(MathUtil.loadData(type0), 0);
        if(repeatFlag) {
            ret.setReversed(true);
        }

        int i;
        // The loop walks only the set bits of paletteMask that fall within paletteCount. It stops
        // once no higher bits remain.
        for(i = 0; paletteMask >> i != 0 && i < ret.paletteCount; ++i) {
            if((paletteMask >> i & 1) != 0) {
                switch(updateMode) {
                    case 1: {
                        ret.setPaletteAlpha(i, updateArg);
                        break;
                    }
                    case 2: {
                        ret.resetFrame(i);
                        break;
                    }
                    case 3: {
                        ret.setModuleFlags(i, updateArg);
                        break;
                    }
                    case 4: {
                        replaceColor(ret, i, 0, updateArg);
                        break;
                    }
                }

                if(isReversed) {
                    ret.cacheFrames(i, 0, -1, -1);
                }
            }
        }

        if(isReversed && disableCollide) {
            ret.finishLayout();
        }

        if(ret != null) {
            byte cacheIndex = resolveCacheIndex(((byte)type0));
            if(cacheIndex != -1) {
                // cacheIndex is a flat index across the four tables laid end to end. Each row's
                // second byte is that entry's pool size.
                byte poolSize = (cacheIndex < GameScene.commonCachePool.length ? GameScene.commonCachePool[cacheIndex][1] : (cacheIndex < GameScene.commonCachePool.length + GameScene.dataTableB.length ? GameScene.dataTableB[cacheIndex - GameScene.commonCachePool.length][1] : (cacheIndex < GameScene.commonCachePool.length + GameScene.dataTableB.length + GameScene.defaultFrame.length ? GameScene.defaultFrame[cacheIndex - GameScene.commonCachePool.length - GameScene.dataTableB.length][1] : GameScene.frameTableD[cacheIndex - GameScene.commonCachePool.length - GameScene.dataTableB.length - GameScene.defaultFrame.length][1])));
                SpriteSheet.registerPool(cacheIndex, poolSize);
                ret.markLoaded(cacheIndex);
                MathUtil.logMessage(".................... set bool sprite: " + cacheIndex + ". poolSize: " + poolSize);
            }
        }

        return ret;
    }

    public static SpriteSheet loadSprite(int type0, int paletteMask, boolean isReversed, boolean disableCollide) {
        return GameScene.loadPalettedSprite(type0, paletteMask, 0, 0, isReversed, disableCollide, false);
    }

    public static void startRandomShake(int minTargetX, int maxTargetX, int minTargetY, int maxTargetY, int duration) {
        // The upper bounds are passed plus one, which suggests randomRange excludes its upper
        // limit, so the maximum target can be reached.
        startShake(MathUtil.randomRange(minTargetX, maxTargetX + 1), MathUtil.randomRange(minTargetY, maxTargetY + 1), duration);
    }

    // 显示文字
    static void drawFrameAt(int textId, int animHandle, int styleIndex, int paletteIndex, int resetSprite, boolean drawDirect) {
        GameScene.drawTextStyled(getText(textId), animHandle, GameScene.layerTilesA[animHandle][styleIndex], paletteIndex, resetSprite, -1, drawDirect);
    }

    public static void setEvent(int x, int y, int option, boolean flag, boolean shake, boolean defaultEffect, int effect) {
        GameScene.pendingEffect = effect;
        GameScene.runStep(x, y, option, flag, shake, defaultEffect, true);
    }

    public static void runStep(int x, int y, int option, boolean flag, boolean shake, boolean defaultEffect, boolean spawnDefault) {
        playSound(28);
        if(!defaultEffect) {
            // The pending effect is used only when defaultEffect is false; a negative value spawns
            // nothing. Effect 56 also resets cameraY and starts a long screen shake. The param is
            // applied once and then cleared.
            if(GameScene.pendingEffect >= 0) {
                Actor effect;
                if(GameScene.pendingEffect == 38) {
                    effect = createSprite(x, y, 3, GameScene.pendingEffect);
                    effect.layer = 10;
                }
                else if(GameScene.pendingEffect == 41) {
                    effect = createSprite(x, y, 3, GameScene.pendingEffect);
                    effect.layer = GameScene.player.layer;
                }
                else if(GameScene.pendingEffect == 56) {
                    effect = createSprite(x, y, 3, GameScene.pendingEffect);
                    GameScene.cameraY = 0;
                    effect.flags2 |= 0x10000;
                    startShake(10, 10, 65535);
                }
                else {
                    effect = createSprite(x, y, 3, GameScene.pendingEffect);
                }

                if(effect != null && GameScene.pendingEffectParam > 0) {
                    effect.params[3] = GameScene.pendingEffectParam;
                    GameScene.pendingEffectParam = 0;
                }
            }
        }
        else if(spawnDefault) {
            createSprite(x, y, 3, 0);
        }

        if(shake) {
            startShake(2, 4, 16);
            vibrateIfEnabled(300);
        }
    }

    public static void setSelection(int selected, int hover, boolean flag) {
        GameScene.hoverIndex = hover;
        GameScene.selectedIndex = selected;
        GameScene.hoverFlag = flag;
    }

    static void drawElementLabel(int textId, int layerIndex, short[] layout, int argX, int argY) {
        GameScene.drawTextStyled(getText(textId), layerIndex, layout, argX, argY, -1, false);
    }

    public static void removeItem(int item, boolean shift) {
        boolean removed = false;
        int i;
        // Marked entries get the sign bit set. With shift, the first match and everything after it
        // is copied from the slot to its right. This reads itemQueue[cellWidth], so cellWidth must
        // stay below 20.
        for(i = 0; i < GameScene.cellWidth; ++i) {
            if(GameScene.itemQueue[i] == item) {
                GameScene.itemQueue[i] |= 0x80000000;
                if(shift) {
                    removed = true;
                }
            }

            if(removed) {
                GameScene.itemQueue[i] = GameScene.itemQueue[i + 1];
            }
        }

        // After a shift the count drops by one. The cursor resets to 0 if it passed the new end.
        // The scroll top is set so the cursor stays within a visible window of cellHeight rows.
        if(removed) {
            --GameScene.cellWidth;
            if(GameScene.selectedItem > GameScene.cellWidth) {
                GameScene.selectedItem = 0;
            }

            if(GameScene.selectedItem > GameScene.cellHeight - 1) {
                GameScene.gridHeight = GameScene.selectedItem - (GameScene.cellHeight - 1);
            }
        }
    }

    public static void setItems(int index, int[] items, int selection) {
        GameScene.selectedIndices = items;
        GameScene.cellWidth = items.length;
        int i;
        // Items are copied into the fixed 20-slot queue, so more than 20 items overflow it.
        for(i = 0; i < GameScene.cellWidth; ++i) {
            GameScene.itemQueue[i] = items[i];
        }

        setGridWindow(index, selection);
    }

    static void dispatchCommand(int target, short[] command, int x, int y) {
        switch(command[0]) {
            case 201: {
                placeSprite(target, command, x, y);
                break;
            }
            case 202: {
                drawSprite(target, command, x, y);
                break;
            }
            case 205: {
                updateSpriteCell(target, command, x, y);
                break;
            }
            case 206: {
                layoutBoth();
                break;
            }
            case 208: {
                layoutBoth();
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void paintHud(Graphics graphics) {
        // The HUD frame is the player state offset by 17. Boss state and phase 2 with activeFlag
        // override it with 32 and 30.
        int stateIndex = (GameScene.player.getStatRow() + 18) - 1;
        int hudFrame = GameScene.player.setForcedState(stateIndex);
        if(GameScene.player.pendingAction == 31) {
            GameScene.player.pendingAction = -1;
        }

        if(isBossState()) {
            hudFrame = 32;
        }

        if((GameScene.activeFlag) && GameScene.phase == 2) {
            hudFrame = 30;
        }

        int inputMode = hud.getInputMode();
        if((inputMode == 4) || (inputMode == 6) || (inputMode == 3)) {
            if(!GameScene.player.isOnStack() && (hudFrame >= 18 || GameScene.player.formId != 0)) {
                modelPool[43].drawFrame(graphics, 13, 480, 320, 0);
            }

            if(hudFrame >= 18) {
                if(!player.isDeadState()) {
                    if(!GameScene.player.isOnStack()) {
                        hud.drawButton(graphics, 5);
                        if(isSpecialState(hudFrame)) {
                            bossAnim.setAnimation(0, -1);
                            bossAnim.draw();
                        }

                        modelPool[43].drawFrame(graphics, hudFrame, 480, 320, 0);
                    }

                    if(hudFrame < 24 && !hasFlag21() && !isMenuOpen() && !GameScene.player.isOnStack()) {
                        modelPool[43].drawFrame(graphics, GameScene.player.getAmmo() + 0, 480, 320, 0);
                    }
                } else {
                    modelPool[43].drawFrame(graphics, 24, 480, 320, 0);
                }
            }

            if(GameScene.player.formId != 0 && !GameScene.player.isGrabbable()
                    && (GameScene.player.carrier == null || GameScene.player.carrier.kind == 38 || GameScene.player.nearbyPickup != null)) {
                hud.drawButton(graphics, 0);
            }
        }

        if(MenuController.touchActive) {
            modelPool[43].drawFrame(graphics, 35, 80, 240, 0);
            int targetId = hud.getTargetId();
            if(targetId != -1) {
                // Target ids are mapped to HUD frames by subtracting 12, so id 49 draws frame 37.
                modelPool[43].drawFrame(graphics, targetId + 37 - 49, 80, 240, 0);
            }
            else {
                modelPool[43].drawFrame(graphics, 36, 80, 240, 0);
            }
        }

        if(player.canRefill() && !isBossState() && !GameScene.player.isFormState() && !GameScene.player.isOnStack()) {
            hud.drawButton(graphics, 11);
        }
    }

    public static void paintBar(Graphics graphics, int x, int y, int max, int value) {
        graphics.setColor(255);
        // The bar is 70 pixels wide, centered on x, and filled in proportion to value/max; max
        // must not be zero. Example: 25 of 50 fills 35 pixels.
        MathUtil.fillBar(graphics, x - 35, y, (value * 70) / max, 10);
        graphics.setColor(0xFFFFFF);
        MathUtil.strokeBar(graphics, x - 35, y, 70, 10);
    }

    public static void paintLine(Graphics graphics, int x1, int y1, int x2, int y2, int[] colors) {
        // The color bands are stacked across the line's minor axis, one pixel per color.
        int horizontal = (Math.abs(x2 - x1)) > (Math.abs(y2 - y1)) ? 1 : 0;
        int i = 0;
        while(i < colors.length) {
            graphics.setColor(colors[i]);
            int j = 0;
            while(j < 1) {
                if(horizontal != 0) {
                    MathUtil.drawLine(graphics, x1, (y1 + j) + i * 1, x2, (y2 + j) + i * 1);
                }
                else {
                    MathUtil.drawLine(graphics, x1 + j + i * 1, y1, x2 + j + i * 1, y2);
                }

                ++j;
            }

            ++i;
        }
    }

    public static void addObject(Actor actor) {
        // The fixed list holds at most 100 actors; further adds are ignored.
        if(fixedActorCount <= 99) {
            insertActorAt(fixedActors, actor, fixedActorCount, fixedActorCount);
            ++fixedActorCount;
        }
    }

    public static void setPaletteSlot(SpriteSheet command, int frame, int slot) {
        if(slot >= command.paletteCount) {
            MathUtil.logMessage("Out of number palettes=======" + command.paletteCount);
        }
        else {
            GameScene.setPaletteRow(command, frame, slot, false);
        }
    }

    public static void replaceColor(SpriteSheet command, int palette, int rgb, int alpha) {
        if(command.palettes != null) {
            int[] colors = command.palettes[palette];
            for(int i = 0; i < colors.length; ++i) {
                if((colors[i] & 0xFFFFFF) == rgb) {
                    // Every entry whose RGB matches has its alpha byte replaced, and its color is
                    // kept.
                    colors[i] = (alpha << 24) | (colors[i] & 0xFFFFFF);
                }
            }
        }
    }

    public static void setPaletteRow(SpriteSheet command, int frame, int slot, boolean remap) {
        if(slot >= command.paletteCount) {
            MathUtil.logMessage("Out of number palettes=======" + command.paletteCount);
        }
        else {
            int colorCount = command.getColumnCount(frame);
            for(int i = 0; i < colorCount; ++i) {
                int color = command.getFrameModule(frame, i);
                command.remapRange(slot, color, color);
                if(remap) {
                    command.remapPalette(-1, -1, slot, color, color);
                }
            }

        }
    }

    public static void drawTable(SpriteSheet command, short[][] table, int slot) {
        if(slot >= command.paletteCount) {
            MathUtil.logMessage("Out of number palettes=======" + command.paletteCount);
        }
        else if(GameScene.cacheMode == 1) {
            int i2;
            for(i2 = 0; i2 < table[GameScene.currentLevel].length; ++i2) {
                // For comboTable at currentLevel 0 or 1, each entry is applied with palette mode
                // -1. The listed entries are then applied a second time in mode 0.
                if(table == GameScene.stateResources && (GameScene.currentLevel == 0 || GameScene.currentLevel == 1)) {
                    command.setPaletteMode(-1);
                    GameScene.setPaletteSlot(command, table[GameScene.currentLevel][i2], slot);
                    if(table[GameScene.currentLevel][i2] == 3 ||
                            table[GameScene.currentLevel][i2] == 21 ||
                            table[GameScene.currentLevel][i2] == 29 ||
                            table[GameScene.currentLevel][i2] == 26) {
                        command.setPaletteMode(0);
                        GameScene.setPaletteSlot(command, table[GameScene.currentLevel][i2], slot);
                    }
                }
                else {
                    GameScene.setPaletteSlot(command, table[GameScene.currentLevel][i2], slot);
                }

            }
        }
    }

    public static void setTitle(String text) {
        pendingText = text;
    }

    static void drawTextAt(String text, int layerIndex, int columnIndex, int argX, int argY) {
        GameScene.drawTextStyled(text, layerIndex, GameScene.layerTilesA[layerIndex][columnIndex], argX, argY, -1, false);
    }

    static void drawTextBox(
            String text,
            int argX,
            int argY,
            int argW,
            int argH,
            int style,
            int locatorX,
            int fontId,
            int palIdx,
            boolean wrap) {
        //{ 0 - TOP;    1 - VCENTER;  2 - BOTTOM }(style:10)
        //{ 0 - LEFT;   1 - CENTER;   2 - RIGHT }(locatorX:09)

        int font;
        if(fontId == 0) {
            font = 6;
        }
        else {
            font = 7;
        }

        int anchor;
        // Vertical style shifts argY to the box's top, middle or bottom and picks the matching
        // anchor. An unknown style sends the text to y = 0 with no vertical anchor.
        switch (style) {
            case 0:
                anchor = 16;
                break;
            case 1:
                argY += (argH >> 1);
                anchor = 2;
                break;
            case 2:
                argY += argH;
                anchor = 32;
                break;
            default:
                argY = 0;
                anchor = 0;
                break;
        }

        // Horizontal alignment works the same way on argX. An unknown value sends x to 0 but keeps
        // the vertical anchor.
        switch (locatorX) {
            case 0:
                anchor |= 4;
                break;
            case 1:
                argX += (argW >> 1);
                anchor |= 1;
                break;
            case 2:
                argX += argW;
                anchor |= 8;
                break;
            default:
                argX = 0;
                break;
        }

        // The font's palette is saved and restored at the end, so a temporary palIdx does not leak
        // into later draws.
        int savedPalette = GameScene.sprites[font].currentPalette();
        if(palIdx >= 0) {
            GameScene.sprites[font].setPalette(palIdx);
        }

        if(text == null) {
            // missing text is shown as a red box
            MathUtil.setDrawColor(16711680);
            MathUtil.drawRect(MathUtil.graphics, argX, argY, argW, argH);
        }
        else if(wrap) {
            short[] lines = GameScene.sprites[font].wrapText(text, argW, argH);
            GameScene.sprites[font].drawWrappedText(MathUtil.graphics, text, lines, argX, argY, 0, -1, anchor);
        }
        else {
            GameScene.sprites[font].drawString(MathUtil.graphics, text, argX, argY, anchor);
        }

        GameScene.sprites[font].setPalette(savedPalette);
    }

    static void drawTextStyled(
            String text,
            int layerIndex,
            short[] args,
            int argX,
            int argY,
            int palIdx,
            boolean wrap) {
        short startTime = args[12];
        short slideX = args[13];
        short slideY = args[14];
        // eases the text towards its place by the elapsed time
        if(GameScene.difficulty == 0 || GameScene.difficulty == 2 || GameScene.pendingDamage == 0) {
            // elapsed counts from the text's start time in args[12], measured against a 400 budget
            // minus pendingDamage. step is elapsed scaled by 50/1000, so 20 units of elapsed time
            // make one step.
            int elapsed = 400 - GameScene.pendingDamage - startTime;
            int overshootX = -(slideX * 5) / 100;
            int overshootY = -(slideY * 5) / 100;
            int step = elapsed * 50 / 1000;
            if(step >= 0) {
                int remaining = 0;
                int total = 0;
                // For positive steps the slide uses the triangular sum 1..20 = 210. The fraction
                // moved is (210 - sum of n >= step) / 210. Example: step 3 leaves 3+..+20 = 207,
                // so 3/210 of slideX is applied. Step 21 or more applies the full slide.
                for(int n = 1; n <= 20; n++) {
                    total += n;
                    if(n >= step) {
                        remaining += n;
                    }
                }

                argX = ((total - remaining) * slideX / total) + overshootX + argX;
                argY = ((total - remaining) * slideY / total) + overshootY + argY;
            }
            else {
                int remaining = 0;
                int total = 0;
                // For negative steps, only the -5% overshoot is applied, scaled over the sum 1..5
                // = 15. Example: step -2 keeps 2+3+4+5 = 14, so 14/15 of the overshoot is applied.
                for(int n = 1; n <= 5; n++) {
                    total += n;
                    if(n >= -step) {
                        remaining += n;
                    }
                }

                argX = (overshootX * remaining / total) + argX;
                argY = (overshootY * remaining / total) + argY;
            }
        }

        short locatorX = args[9];
        // args holds the layout: 2,3 position; 5,6 size; 7 font; 8 palette; 9 horizontal and 10
        // vertical alignment; 12..14 the slide timing. A negative palIdx falls back to the palette
        // in args[8].
        GameScene.drawTextBox(text, args[2] + argX, args[3] + argY, args[5], args[6], args[10], locatorX, args[7], palIdx < 0 ? (int) args[8] : palIdx, wrap);
    }

    public static void clearScores(int[] scores) {
        scores[0] = 0;
        scores[2] = 0;
        scores[1] = 0;
        scores[3] = 0;
    }

    public static void resetGame(boolean fullReset) {
        GameScene.exiting = true;
        resetFade();
        clearAllActors();
        GameScene.debugMode = false;
        resetAll(false);
        if(GameScene.currentDialog != null) {
            GameScene.currentDialog.stop();
        }

        GameScene.currentDialog = null;
        applyModeOffsets(levelModes[currentLevel]);
        if(!fullReset) {
            ++GameScene.cameraBounds[4];
        }

        // A partial reset counts a retry in cameraBounds[4] (the report's row 18) and resumes if it
        // can. Otherwise the entity table is cleared and the level is rebuilt from levelBytes.
        if(!fullReset && hasSavedActors()) {
            loadLevel();
        }
        else {
            GameScene.firstFrame = true;
            resetCounters(false);
            int i;
            for(i = 0; i < 1000; ++i) {
                Actor.entities[i] = null;
                Actor.entityCount = 0;
            }

            allocSaveBuffer();
            GameScene.loadObjects(GameScene.levelBytes);
            setMode(0);
            if(GameScene.player != null) {
                GameScene.player.resetBoundsA();
                sortActors(0);
            }
        }
    }

    static void loadObjects(byte[] data) {
        GameScene.frameSkip = 2;
        resetFade();
        int offset = 0;
        try {
            // Each record is a count byte, then that many little-endian 16-bit values; values[0]
            // is the type passed to Actor.createFromType. Example: bytes 02 05 00 10 01 give count
            // 2 and values {5, 0x0110}.
            while(offset < data.length) {
                int count = data[offset] & 255;
                short[] values = new short[count];
                // The offset is narrowed to short after every step, so it wraps negative past
                // 32767 and the next array read throws; the catch below then ends loading quietly.
                offset = (short)(offset + 1);
                int i = 0;
                while(i < count) {
                    values[i] = (short)((data[offset] & 255) | (data[offset + 1] & 255) << 8);
                    offset += 2;
                    offset = (short)offset;
                    ++i;
                }

                Actor actor = Actor.createFromType(values[0], values);
                if(actor.kind == 0) {
                    GameScene.player = ((PlayerCharacter)actor);
                }
                else if(actor.kind == 37) {
                    GameScene.exitSprite = actor;
                }
                else if((actor.kind == 22) && (actor.params[2] > 0)) {
                    GameScene.arrowObject = actor;
                }

                // Parents are relinked after every actor, so each newly created actor can find
                // parents loaded before it.
                Actor.linkEntityParents();
            }
        }
        catch(Exception e) {
        }
    }

    static boolean playerInCameraBounds;
    public static int hudFrame;
    public static int bossState;
    public static int difficultyLevel;
    public static long lastFpsTimeMillis;
    public static int cameraX2;
    public static int cameraY2;
    public static int originX;
    public static int originY;
    public static int prevTargetY;
    public static int lookAhead;
    public static int velocityX;
    public static int velocityY;
    public static boolean cameraFrozen = false;
    public static boolean isMenuInputBlocked = false;
    public static boolean musicOn = true;
    public static int frameCount = 0;
    public static long startTimeMillis = System.currentTimeMillis();
    public static boolean isLoaded = false;

    public static final int[] bossActionIds    = {37, 38, 39};

    public static final int[] enemyActionIds   = {10, 57, 36, 56, 53, 108};

    public static final int[] playerActionIds = {10, 11, 57, 36, 56, 53, 51};

    public static boolean halfSpeed = false;
    static int[] spawnQueue;
    public static boolean specialActorsDisabled;
    public static int fpsValue;
    private static int cameraType;
    public static int[] cameraBounds = new int[5];
    static int viewOffsetX;
    static int viewOffsetY;
    private static int[] flagSet = new int[44];

    public static int[] flagIdsA;

    public static int[] flagIdsB;

    public static int[] flagIdsC;

    public static int[] flagIdsD;

    public static int actorCount;
    public static Actor[] actors;

    public static int pendingEvent;

    public static boolean eventPending;

    public static int eventTimer;

    /**
     * Per-level record data as parsed.
     */
    static short[][][] layerTilesB;

    private static short[][] cellSprites;

    private static int cursorCell = -1;

    static void drawSpriteLayer(int[] cache, int mode, int cursorRow, int cursorCol) {
        for (int i = 0; i < cursorCol; i++) {
            // Cells come in pairs: index i*2 is the background sprite and i*2+1 the item sprite.
            // Empty pairs are skipped.
            if (cellSprites[i * 2] == null) continue;

            short sel;
            short unsel;

            // The cursor row uses fields 10 and 15 of its record, flagged items (sign bit set) use
            // 11 and 16, and the rest use only field 14.
            if (cursorRow == i) {
                sel = layerTilesA[mode][i * 2 + 1][10];
                unsel = layerTilesA[mode][i * 2 + 1][15];
            } else if ((cache[i] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                sel = layerTilesA[mode][i * 2 + 1][11];
                unsel = layerTilesA[mode][i * 2 + 1][16];
            } else {
                sel = -1;
                unsel = layerTilesA[mode][i * 2 + 1][14];
            }

            // The cell template is copied so that changing frame field 8 does not alter the shared
            // sprite data.
            short[] copy = new short[cellSprites[i * 2].length];

            for (int j = 0; j < cellSprites[i * 2].length; j++)
                copy[j] = cellSprites[i * 2][j];

            if (sel > -1) copy[8] = sel;
            dispatchCommand(mode, copy, 0, 0);

            // The item under cursorCell is not drawn. The low 28 bits of the cache entry are the
            // packed frame; the top bits hold flags.
            if (cursorCell != i) {
                copy = new short[cellSprites[i * 2 + 1].length];

                for (int j = 0; j < cellSprites[i * 2 + 1].length; j++)
                    copy[j] = cellSprites[i * 2 + 1][j];
                if (unsel > -1) copy[8] = unsel;
                drawElementLabel(cache[i] & 268435455, mode, copy, 0, 0);
            }
        }
    }

    static void drawTileLayer(int[] itemData, int mode, int entry, int selected, int count, int firstItem, int visibleCount) {
        short scrollH = layerTilesA[mode][entry][9];
        short scrollW = layerTilesA[mode][entry][10];
        for (int i = 0; i < MathUtil.min(count, visibleCount); i++) {
            // The index wraps modulo count, so the list scrolls in a circle. Only min(count,
            // visibleCount) entries are drawn.
            int targetCell = (firstItem + i) % count;
            int scrollOffset = -((scrollH + scrollW) * firstItem);

            int destCell;
            int tileSlot;
            if (selected == targetCell) {
                // cellSprites holds seven blocks of count entries each. Blocks 0 to 2 are
                // backgrounds for normal, selected and flagged items, and blocks 4 to 6 are the
                // matching item frames.
                destCell = count * 1 + targetCell;
                tileSlot = count * 5 + targetCell;
            } else if ((itemData[targetCell] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                destCell = count * 2 + targetCell;
                tileSlot = count * 6 + targetCell;
            } else {
                destCell = count * 0 + targetCell;
                tileSlot = count * 4 + targetCell;
            }

            dispatchCommand(mode, cellSprites[destCell], 0, scrollOffset);

            if (cursorCell != targetCell) {
                drawElementLabel(itemData[targetCell] & 268435455, mode, cellSprites[tileSlot], 0, scrollOffset);
            }
        }
    }

    static void insertActorAt(Actor[] arr, Actor item, int index, int count) {
        if (index < 0 || index >= arr.length) return;
        // Shifts entries up to and including index count. count must be less than arr.length, or
        // the last element is lost out of bounds.
        for (int i = count; i > index; i--)
            arr[i] = arr[i - 1];

        arr[index] = item;
    }

    public static boolean isBossState()
    {
        return player.state == 63 ||
               player.state == 64 ||
               player.state == 66 ||
               player.state == 67;
    }

    public static boolean isSpecialState(int state) {
        return state == 31 ||
               state == 30 || state == 29 || state == 28 || debugMode;
    }

    public static boolean overlapsBox(int x, int y, int boxX, int boxY, int boxW, int boxH) {
        return inRange(x, boxX, boxW) &&
               inRange(y, boxY, boxH);
    }

    /**
     * Tests whether the segment (x1, y1)-(x2, y2) touches the rectangle at (x3, y3) of size x4 by y4.
     *
     * <p>Rejects early when both end points lie beyond the same edge, then
     * delegates to {@link MathUtil#segmentIntersectsRect} for the exact test.
     */
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Both end points lying left of or above the box means there is no contact. The right and
        // bottom edges are x3+x4 and y3+y4.
        if (x1 < x3 && x2 < x3 || y1 < y3 && y2 < y3) return false;
        if (y1 > y3 + y4 && y2 > y3 + y4 || x1 > x3 + x4 && x2 > x3 + x4) return false;
        return MathUtil.segmentIntersectsRect(x1, y1, x2, y2, x3, y3, x4, y4) != 0;
    }

    public static boolean containsBox(int px, int py, int[] box) {
        return inRange(px, box[0], box[2]) &&
               inRange(py, box[1], box[3]);
    }

    /**
     * Tests whether an actor of kind 2 or 20 touches the box given as [left, top, right, bottom].
     */
    public static boolean actorInBox(Actor actor, int[] box) {
        if (actor == null || box == null) return false;

        int x1, y1, x2, y2;

        if (actor.kind == 2 || actor.kind == 20) {
            if (actor.kind == 2) {
                // For kind 2 the segment runs from params 1 and 2, scaled to 1/256 units, to the
                // current position.
                x1 = actor.params[1] << 8;
                y1 = actor.params[2] << 8;
                x2 = actor.posX;
                y2 = actor.posY;
            } else {
                x1 = actor.attackBox[0];
                y1 = actor.attackBox[1];
                x2 = actor.attackBox[2];
                y2 = actor.attackBox[3];
                // An attack box whose end corner is 0, 0 counts as unset.
                if (x2 == 0 && y2 == 0) return false;
            }

        } else {
            return false;
        }

        int mw = box[2] - box[0];
        int mh = box[3] - box[1];
        return rectsOverlap(x1, y1, x2, y2,
                            box[0], box[1], mw, mh);
    }

    public static boolean containsByte(byte[] arr, int val) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i] == val) return true;
        return false;
    }

    public static boolean rectsIntersect(int[] r1, int[] r2) {
        // An all-zero rectangle counts as empty and never intersects. Edges touching counts as
        // overlap.
        if (r1[0] == 0 && r1[2] == 0 && r1[1] == 0 && r1[3] == 0) return false;
        if (r2[0] == 0 && r2[2] == 0 && r2[1] == 0 && r2[3] == 0) return false;
        return r1[0] <= r2[2] && r1[2] >= r2[0] &&
               r1[1] <= r2[3] && r1[3] >= r2[1];
    }

    public static int[] readActorRect(int[] rect, int actorType, int index) {
        // Only type 209 records hold a rectangle; other types return null and leave rect
        // untouched.
        if (layerTilesA[actorType][index][0] != 209) return null;
        if (rect == null) rect = new int[4];
        rect[0] = layerTilesA[actorType][index][2];
        rect[1] = layerTilesA[actorType][index][3];
        rect[2] = layerTilesA[actorType][index][5];
        rect[3] = layerTilesA[actorType][index][6];
        return rect;
    }

    public static int[] actorBoundsOf(short[] actor) {
        int[] result = new int[4];
        short monsterType = actor[5];
        short monsterId = actor[6];
        short px = actor[2];
        short py = actor[3];
        SpriteSheet obj = sprites[UiTables.stateIds[monsterType]];
        // Frame rects are offsets plus a size. The bounds fallback gives two corners, so the width
        // and height are taken from the corner difference.
        if (obj.frameLength(monsterId) > 0) {
            int[] rect = new int[4];
            obj.readBoundsSlot(monsterId, 0, rect, 0);
            result[0] = rect[0] + px;
            result[1] = rect[1] + py;
            result[2] = rect[2];
            result[3] = rect[3];
        } else {
            int[] rect = new int[4];
            obj.readBoundsAt(rect, monsterId, px, py, 0);

            result[0] = rect[0];
            result[1] = rect[1];
            result[2] = rect[2] - rect[0];
            result[3] = rect[3] - rect[1];
        }
        return result;
    }

    /**
     * Builds a type 205 record from the fields of another record.
     */
    static short[] createRecord205(int id, int reserved, int x, int y, short[] source) {
        // The header is type, id, x, y and field count. The remaining fields take source fields 5,
        // 6, 7 and 9, then fixed defaults ending in -1. recordFieldCount(205) must match the 13
        // body values written.
        int headerLength = headerFieldCount();
        int fieldCount = recordFieldCount(205);
        short[] record = new short[headerLength + fieldCount];
        int pos = 0;
        record[pos++] = 205;
        record[pos++] = (short) id;
        record[pos++] = (short) x;
        record[pos++] = (short) y;
        record[pos++] = (short) fieldCount;
        record[pos++] = source[5];
        record[pos++] = source[6];
        record[pos++] = source[7];
        record[pos++] = source[9];
        record[pos++] = 1;
        record[pos++] = 1;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = 0;
        record[pos++] = -1;
        return record;
    }

    public static void updateCameraOffset() {
        if (player.facingLeft()) {
            // Facing flipped puts the player 300 pixels from the left edge, otherwise 180, so more
            // of the view lies ahead.
            originX = (player.posX >> 8) - 300;
            originY = (player.posY >> 8) - 240;
        } else {
            originX = (player.posX >> 8) - 180;
            originY = (player.posY >> 8) - 240;
        }
    }

    public static void queueEvent(int eventId) {
        hideHud();
        pendingEvent = eventId;
        eventPending = true;
        eventTimer = 5;
    }

    private static void updateCameraTarget() {
        int tx = originX;
        int ty = originY;
        // bx and fx both start as the player X minus half of a 480-pixel view. Look-ahead keeps
        // the target moving only in the direction of travel, so it never snaps back.
        int bx = (player.posX >> 8) - 240 + 0;
        int fx = (player.posX >> 8) - 240 + 0;
        int centerX = (player.posX >> 8) - 240;
        if (player.velX < 0 && (player.flags2 & 1) != 0) {
            // Because bx equals centerX, this term is 0 and lookAhead has no effect on lx.
            int lx = centerX + (bx - centerX) * lookAhead / 3;
            if (lx < tx) tx = lx;
        } else if (player.velX > 0 && (player.flags2 & 1) == 0) {
            int lx = centerX + (fx - centerX) * lookAhead / 3;
            if (lx > tx) tx = lx;
        }

        if (player.velY != 0 || player.state == 34)
            ty = (player.posY >> 8) - 240;

        if (player.state == 45) {
            bx = (player.originX >> 8) - 240;
            ty = (player.originY >> 8) - 120 + 0;
        } else if (player.state != 37 && player.state != 38) {
            if (player.state == 47 || player.state == 48) {
                bx = (player.posX >> 8) - 240;
                ty = (player.posY >> 8) - 120;
            } else if (player.state == 34) {
                int yTrigger = (player.originY >> 8) - 120;
                if (ty < yTrigger) ty = yTrigger;
                if ((player.flags2 & 1) == 0) {
                    if ((player.flags2 & 1) == 0) bx = fx; else bx = tx;
                }
            } else if (player.isHoldingPickup()) {
                int scale = 2;
                // For a riding player, 480 * 2 / 4 is 240, so the carrier is centred like the
                // player elsewhere.
                bx = (player.carrier.posX >> 8) - 480 * scale / 4;
                ty = (player.carrier.posY >> 8) - 240;
            } else if (player.state == 9 || player.state == 19 || player.state == 10 || player.state == 32) {
                if ((player.flags2 & 1) == 0) {
                    if ((player.flags2 & 1) == 0) bx = fx; else bx = tx;
                }
            } else
                bx = tx;
        } else if ((player.flags2 & 1) == 0) {
            if ((player.flags2 & 1) == 0) bx = fx; else bx = tx;
        }

        // The previous targets are saved only when the target actually changes, so level and
        // prevTargetY hold the last different values.
        if (originX != bx)
            level = originX;
        if (originY != ty)
            prevTargetY = originY;
        originX = bx;
        originY = ty;
    }

    public static void updatePendingEvent(int param) {
        // The event fires on the fifth update after queueEvent, then the state resets to none, -1.
        if (eventPending && --eventTimer == 0) {
            playSound(pendingEvent, param);
            eventPending = false;
            pendingEvent = -1;
            eventTimer = -1;
        }
    }

    static void centerCamera() {
        int defaultOffsetX, defaultOffsetY;
        if (cameraType == 5) {
            defaultOffsetX = 160;
            defaultOffsetY = 240;
        } else {
            defaultOffsetX = 288;
            defaultOffsetY = 240;
        }
        // A view offset of 0 means "use the default", so an explicit offset of 0 cannot be set.
        int offsetX = viewOffsetX != 0 ? viewOffsetX : defaultOffsetX;
        int offsetY = viewOffsetY != 0 ? viewOffsetY : defaultOffsetY;

        // The X origin subtracts offsetY and the Y origin subtracts offsetX. With cameraType 5 and
        // no view offsets, originX is player X minus 240 and originY is player Y minus 160.
        originX = (player.posX >> 8) - offsetY;
        originY = (player.posY >> 8) - offsetX;
    }

    public static void playSfx(int sound) {
        SoundManager.playSound(sound, 1);
    }

    static void updateScroll() {
        int targetX, deltaX, deltaY;
        if (cameraType == 1) {
            int maxSpeedX = 19;

            // When the camera is within 160 pixels of its target and the player stands still
            // horizontally, the horizontal cap halves from 19 to 9.
            if (MathUtil.abs(cameraX2 - originX) < 160 && player.velX == 0)
                maxSpeedX = 19 >> 1;

            int maxSpeedY;
            if (player.isHoldingPickup()) {
                maxSpeedY = 30;
                maxSpeedX = 30;
            } else if (player.state == 22) {
                maxSpeedY = 6;
                maxSpeedX = 45;
            } else if (player.state == 21) {
                // While in state 21, a vertical speed under 30 is set to 15, so the ramp starts
                // from half speed.
                if (velocityY < 30) velocityY = 30 >> 1;
                maxSpeedY = 30;
            } else {
                maxSpeedY = 6;
            }

            deltaX = originX - cameraX2;
            deltaY = originY - cameraY2;

            // Comparing the positions shifted right by 2 treats gaps under about 4 pixels as
            // reached. In that case the speed resets to half the maximum instead of ramping.
            if (cameraX2 >> 2 != originX >> 2) {
                // Speeds are in 1/256 pixel units. Below the cap the speed first jumps to at least
                // 1536, which is 6 pixels per frame, then grows by one pixel per frame. Above the
                // cap it shrinks by one pixel per frame.
                if (velocityX + 256 < maxSpeedX << 8) {
                    if (velocityX < 1536)
                        velocityX = 1536;
                    velocityX += 256;
                } else if (velocityX - 256 > maxSpeedX << 8)
                    velocityX -= 256;
            } else velocityX = (maxSpeedX << 8) / 2;

            // Vertical ramping uses a 2-pixel tolerance and adds 2 pixels per frame until the cap
            // is reached. It never slows down.
            if (cameraY2 >> 1 != originY >> 1) {
                if (velocityY < maxSpeedY << 8)
                    velocityY += 512;
            } else velocityY = (maxSpeedY << 8) / 2;

            cameraX2 += clampStep(deltaX, velocityX >> 8);
            cameraY2 += clampStep(deltaY, velocityY >> 8);

        } else if (cameraType == 5 || cameraType == 3) {

            deltaX = originX - cameraX2;

            deltaY = originY - cameraY2;

            cameraX2 += clampStep(deltaX, 45);

            cameraY2 += clampStep(deltaY, 45);

        } else if (cameraType == 8) {

            deltaX = originX - cameraX2;

            deltaY = originY - cameraY2;

            // Camera type 8 follows the target horizontally in one frame and vertically at no more
            // than 6 pixels per frame.
            cameraX2 += deltaX;

            cameraY2 += clampStep(deltaY, 6);

        } else if (cameraType == 7) {

            if (currentDialog != null && currentDialog.isPlaying()) {

                deltaX = originX - cameraX2;

                deltaY = originY - cameraY2;

                cameraX2 += clampStep(deltaX, 45);

                cameraY2 += clampStep(deltaY, 45);

            } else {

                deltaY = originY - cameraY2;

                // Without a running cutscene, type 7 scrolls horizontally by the player's speed.
                // walkSpeed is replaced by velX only when velX is below backSpeed and the state is
                // neither 72 nor 62.
                targetX = player.walkSpeed;

                if (player.state != 72
                    && player.state != 62
                    && player.timerValue > MathUtil.abs(player.velX))
                    targetX = player.velX;

                // With halfSpeed set, the speed is divided by scaleDivisor before the fixed-point
                // shift; scaleDivisor must not be 0.
                cameraX2 += (halfSpeed ? targetX / scaleDivisor : targetX) >> 8;

                cameraY2 += clampStep(deltaY, 6);

            }

        }

    }

    public static void playSound(int eventId) {
        playSound(eventId, 1);
    }

    public static void stopSfx(int sound) {
        SoundManager.stopChannel(sound);
    }

    public static boolean isPaused()
    {
        return gamePaused;
    }

    private static void buildSpriteFlags() {
        // flagSet must hold at least 44 entries; every flag is cleared before the level bytes are
        // scanned again.
        for (int j = 0; j < 44; j++) flagSet[j] = 0;
        short[] fields = new short[26];
        int i = 0;
        while (i < levelBytes.length) {
            int n = levelBytes[i++];
            for (int j = 0; j < n; j++) {
                // Each field is two bytes, low byte first: the low byte is masked to 0..255 and
                // the high byte keeps its sign, so bytes 0x10, 0x01 give 272. A count byte above
                // 26, or a negative one, breaks the loop or fills no fields.
                fields[j] = (short) (((levelBytes[i++] & 0xFF) + (levelBytes[i++] << 8)));
            }
            // Only records whose id has a mapping in the table set a flag; -1 marks an unmapped
            // id. Fields not rewritten by a shorter record keep values from the record before.
            if (fields[0] < flagIdsA.length && flagIdsA[fields[0]] != -1)
                flagSet[flagIdsA[fields[0]]] = 1;
            if (fields[0] == 4 && fields[4] < flagIdsB.length && flagIdsB[fields[4]] >= 0)
                flagSet[flagIdsB[fields[4]]] = 1;
            if (fields[0] == 19 && fields[4] < flagIdsC.length && flagIdsC[fields[4]] >= 0)
                flagSet[flagIdsC[fields[4]]] = 1;
            if (fields[0] == 33 && fields[9] < flagIdsD.length && flagIdsD[fields[9]] >= 0)
                flagSet[flagIdsD[fields[9]]] = 1;
        }
    }

    public static void mapStateEvent(int state) {
        switch (state) {
            case 0:  playSound(18); break;

            case 1:  playSound(19); break;

            case 2:  playSound(20); break;

            case 3:  playSound(21); break;

            // States 30 and 21 share event 19 with state 1. States without a mapping fire nothing.
            case 30:
            case 21: playSound(19); break;

            case 22:
            case 23:
            case 24: playSound(30); break;

        }
    }

    static void updateActors() {
        actorsFrozen = false;
        // While a cutscene plays it advances one step per update. Actors are frozen unless the
        // cutscene asks to keep them running.
        if (currentDialog != null) {
            if (currentDialog.isPlaying()) {
                currentDialog.update();
                if (!currentDialog.flagToggleA) {
                    actorsFrozen = true;
                }
            }
            if (currentDialog.isDone()) {
                currentDialog = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            } else if (currentDialog.suspended) {
                // run the rest of the cutscene at once
                while (!currentDialog.isDone()) {
                    currentDialog.update();
                }
                MathUtil.resetKeys();
                resetShake();
                currentDialog = null;
                clearFlags(16416);
                clearFlags(32768);
                clearFlags(65536);
            }
        }
        for (int i = 0; i < fixedActorCount; i++) {
            fixedActors[i].update(actorsFrozen);
        }
        for (int i = 0; i < effectCount; i++) {
            // Flag 0x80 on an object actor frees its slot instead of updating it this frame.
            if ((bulletPool[i].flags2 & 0x80) != 0) {
                Actor.freeSlot(i);
            } else {
                bulletPool[i].update(actorsFrozen);
            }
        }
        if (player != null) {
            // The player and partner update after the lists, with the same frozen state.
            player.update(actorsFrozen);
            if (player.carried != null) {
                player.carried.update(actorsFrozen);
            }
        }
    }

    static void loadLayer(int layer) {
        byte[] data = MathUtil.loadResource(layer);
        // first pass counts the records, second pass parses them
        int count = 0;
        int type;
        // Each pass only counts records; the loop step uses the type read in the previous
        // iteration, so the step after a record is its header plus its body size. An unknown type
        // yields size 0, which would make the scan advance by the header alone.
        for (int pos = 0; pos < data.length; pos = pos + headerByteCount() + recordByteSize(type)) {
            count++;
            type = MathUtil.readByte(data, pos) & 0xff;
        }
        layerTilesB[layer] = new short[count][];
        layerTilesA[layer] = new short[count][];
        int pos = 0;
        // Each record is parsed from the position returned by the previous reader, so the readers
        // must consume exactly headerByteCount() plus recordByteSize(type) bytes or every later
        // record is misread. An unknown type leaves an all-zero record and does not advance pos.
        for (int index = 0; index < count; index++) {
            int recordType = MathUtil.readByte(data, pos) & 0xff;
            int length = headerFieldCount() + recordFieldCount(recordType);
            layerTilesB[layer][index] = new short[length];
            switch (recordType) {
                case 201:
                    pos = readRecord201(data, pos, layerTilesB[layer][index]);
                    break;
                case 202:
                    pos = readRecord202(data, pos, layerTilesB[layer][index]);
                    break;
                case 203:
                    pos = readRecord203(data, pos, layerTilesB[layer][index]);
                    break;
                case 204:
                    pos = readRecord204(data, pos, layerTilesB[layer][index]);
                    break;
                case 205:
                    pos = readRecord205(data, pos, layerTilesB[layer][index]);
                    break;
                case 206:
                    pos = readRecord206(data, pos, layerTilesB[layer][index]);
                    break;
                case 207:
                    pos = readRecord207(data, pos, layerTilesB[layer][index]);
                    break;
                case 208:
                    pos = readRecord208(data, pos, layerTilesB[layer][index]);
                    break;
                case 209:
                    pos = readRecord209(data, pos, layerTilesB[layer][index]);
                    break;
                default:
                    break;
            }
        }
        // The parsed table stays untouched in layerTilesB; layerTilesA gets an element-by-element
        // copy that the rest of the class reads and may change.
        copyLevelData(layer);
    }

    static void updateAllLists() {
        countEA = 0;
        effectCount = 0;
        fixedActorCount = 0;
        Actor.resetFreeSlots();
        resetListSlots();
        // All lists are rebuilt from the full actor array every frame after the counts and slots
        // are reset. One actor can join the play, object and effect lists at once.
        for (int i = 0; i < actorCount; i++) {
            if (isActorActive(actors[i])) {
                Actor actor = actors[i];
                int flags = regionFlags(actor);
                // Kinds 2 and 108 are always in the play list. Kinds 20, 8 and 39 join it only
                // when a region flag above bit 3 is set.
                if (actor.kind == 2 || actor.kind == 108 || actor.kind == 20 && (flags & ~0xf) != 0 || actor.kind == 8 && (flags & ~0xf) != 0
                        || actor.kind == 39 && (flags & ~0xf) != 0) {
                    addObject(actor);
                }
                if ((flags & ~0xf) != 0) {
                    addToObjectList(actor);
                }
                // The mask ~0xa lets any flag except bits 1 and 3 qualify. The effect box, box 4,
                // is refreshed before the spawn check.
                if ((flags & ~0xa) != 0) {
                    actor.loadBoxes(4);
                    if (isSpecialTarget(actor)) {
                        insertEffect(actor);
                    }
                }
            }
        }
        if (0 == 0) {
            // The global timer counts down by one per rebuild and stops at 0.
            if (Actor.globalTimer <= 0) {
                Actor.globalTimer = 0;
            } else {
                Actor.globalTimer--;
            }
        }
    }

    static void copyLevelData(int layer) {
        for (int i = layerTilesB[layer].length - 1; i >= 0; i--) {
            int length = headerFieldCount() + recordFieldCount(layerTilesB[layer][i][0]);
            layerTilesA[layer][i] = new short[length];
            for (int j = length - 1; j >= 0; j--) {
                layerTilesA[layer][i][j] = layerTilesB[layer][i][j];
            }
        }
    }

    static int recordByteSize(int type) {
        int size;
        switch (type) {
            case 201:
                size = 9;
                break;
            case 202:
                size = 10;
                break;
            case 203:
                size = 14;
                break;
            case 204:
                size = 16;
                break;
            case 205:
                size = 18;
                break;
            case 206:
                size = 12;
                break;
            case 207:
                size = 13;
                break;
            case 208:
                size = 1;
                break;
            case 209:
                size = 4;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    static void updateSpecialActors() {
        if (!specialActorsDisabled) {
            for (int i = 0; i < actorCount; i++) {
                Actor actor = actors[i];
                // Only kind 103 actors of sub type 47 inside the region run here, and only while
                // special actors are enabled.
                if (actor.kind == 103 && actor.groupId == 47 && (regionFlags(actor) & ~0xf) != 0) {
                    actor.loadBoxes(4);
                    actor.update(actorsFrozen);
                }
            }
        }
    }

    static int recordFieldCount(int type) {
        int count = 13;
        switch (type) {
            case 201:
                count = 7;
                break;
            case 202:
                count = 8;
                break;
            case 203:
                count = 12;
                break;
            case 204:
                count = 11;
                break;
            case 205:
            case 207:
                break;
            case 206:
                count = 10;
                break;
            case 208:
                count = 1;
                break;
            case 209:
                count = 2;
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    static void updateWorld() {
        if (Actor.globalTimer != 0) {}
        if (player != null && player.isActive()) {
            player.loadBoxes(1);
            player.loadBoxes(0);
            player.loadBoxes(2);
            player.updateTileCache();
            // The player's boxes are refreshed before the bounds test, so it uses this frame's
            // position.
            playerInCameraBounds = rectsIntersect(player.hitBox, cameraBounds);
        }
        if (1 != 0) {
            MathUtil.profileBegin("ActorLists_UpdateAllList");
        }
        updateAllLists();
        if (1 != 0) {
            MathUtil.profileEnd("ActorLists_UpdateAllList");
        }
        if (1 != 0) {
            MathUtil.profileBegin("ActorLists_UpdateAI");
        }
        updateActors();
        if (1 != 0) {
            MathUtil.profileEnd("ActorLists_UpdateAI");
        }
    }

    public static int lastMode;
    public static int[] mapCoords;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static boolean panelVisible;
    public static boolean panelClosing;
    public static int[] panelValues;
    public static boolean itemsLoaded;
    public static boolean itemsChanged;
    public static Sprite fontSprite;
    public static int animPhase;
    public static long elapsedMs;
    public static short[] pathPoints;
    public static int textTimer;
    public static int startIndex;
    public static int pendingTrans;
    public static int[] frameIndices;
    public static int cheatProgress;
    public static int cheatIndex;
    public static boolean cheatUnlocked;
    static int pressedKeys;
    static int heldKeys;
    static int unusedKeys;
    static int currentKeys;
    static int lastKeys;
    static int holdFrames;
    static int releasedMask;
    static int ignoredMask;
    static int combinedKeys;
    static int comboFrames;
    static int openCheatStep;
    public static boolean physicsSettled;
    public static int[] mapInfo;
    private static byte[] mapCells;
    public static SpriteSheet[] commandSlots;
    public static byte[] levelHeader;
    public static byte[][][] frameTable;
    public static short[] frameOffsets;
    static Sprite loadingIcon;
    static int loadingTimer;
    static byte[] emptyBytes = new byte[0];
    static int[] cameraModes = new int[4];
    public static int savedPlayerKind = -1;
    public static int savedPlayerForm = -1;
    public static boolean confirmPending = false;
    public static boolean drawEnabled = true;
    public static boolean hasSavedGhost = false;
    public static String[] strings = null;
    public static int hoveredSlot = -1;
    public static int[] args = new int[11];
    public static int[][] panelOffsets;
    public static boolean cheatActive;
    static int[] openCheatKeys;
    static int[] closeCheatKeys;
    static String[] cheatLabels;
    static boolean openCheatArmed;
    public static boolean cheatMenuOpen;
    public static boolean debugDraw;
    static String toastText;
    static int fadeAlpha;
    public static boolean timedOut;
    private static final int[] levelIds;
    public static Actor[] effectPool;
    public static int effectCount;
    public static Actor[] bulletPool;
    public static boolean actorsRemoved;
    static final int[] idTable;
    public static int rowBase;
    public static int slideStep;

    static void drawEffectsAll() {
        drawEffects();
    }

    static void drawFrameRow(int row) {
        for (int i = 0; i < layerTilesA[row].length; i++) {
            drawAt(row, i);
        }
    }

    static void drawEffects() {
        for (int i = 0; i < countEA; i++) {
            if ((effectPool[i].flags2 & 128) == 0) {
                if (currentLevel == 3 && effectPool[i].kind == 0 && !timedOut) {
                    effectPool[i].flags2 = 0;
                }
                effectPool[i].paint(graphics);
                if (debugDraw) {
                    effectPool[i].loadBoxes(4);
                    int boxX = toScreenX(effectPool[i].hitBox[0]);
                    int boxY = toScreenY(effectPool[i].hitBox[1]);
                    setDrawColor(-1);
                    fillRect(boxX, boxY - 10, 20, 10);
                    setDrawColor(0);
                    drawString(Integer.toString(effectPool[i].groupId), boxX, boxY, 36);
                    if (effectPool[i].kind == 2 && effectPool[i].params[0] == 2) {
                        int posX = effectPool[i].posX;
                        int posY = effectPool[i].posY;
                        int offsetX = (cos(player.angle) * 7680) >> 8;
                        int offsetY = (sin(player.angle) * 7680) >> 8;
                        int angle = player.angle;
                        int leftX = (cos(angle - LayoutConstants.viewConeAngle / 2) * 630) + posX - offsetX;
                        int leftY = (sin(angle - LayoutConstants.viewConeAngle / 2) * 630) + posY - offsetY;
                        int rightX = posX + (cos(LayoutConstants.viewConeAngle / 2 + angle) * 630) - offsetX;
                        int rightY = (sin(LayoutConstants.viewConeAngle / 2 + angle) * 630) + posY - offsetY;
                    }
                    if (effectPool[i] == player || effectPool[i] == player.carrier) {
                        setDrawColor(-1);
                        int labelX = toScreenX(effectPool[i].hitBox[0]);
                        int labelY = toScreenY(effectPool[i].hitBox[1]);
                        fillRect(labelX, labelY, 30, 20);
                        setDrawColor(0);
                        drawString(Integer.toString(effectPool[i].posX >> 8), labelX, labelY, 20);
                        drawString(Integer.toString(effectPool[i].posY >> 8), labelX, labelY + 10, 20);
                    }
                    effectPool[i].loadBoxes(1);
                    effectPool[i].loadBoxes(0);
                    graphics.setColor(16711680);
                    drawRect(graphics, effectPool[i].screenX, effectPool[i].screenY, 1, 1);
                }
            }
        }
        updateLoadingIcon();
    }

    static void clearAllActors() {
        releaseActors();
    }

    static void releaseActors() {
        for (int i = 0; i < actorCount; i++) {
            actors[i].release();
            actors[i] = null;
        }
        actorCount = 0;
    }

    static void resetListSlots() {
        if (actorsRemoved) {
            int count = 0;
            for (int i = 0; i < actorCount; i++) {
                // Flag bit 32768 marks an actor for removal. Such actors are released and their
                // slot is nulled before the array is compacted.
                if ((actors[i].flags2 & 32768) != 0) {
                    actors[i].release();
                    actors[i] = null;
                } else {
                    if (count != i) {
                        actors[count] = actors[i];
                        actors[i] = null;
                    }
                    count++;
                }
            }
            actorCount = count;
        }
        // The pending-removal flag is cleared even when no sweep ran, so one request triggers at
        // most one sweep.
        actorsRemoved = false;
    }

    public static void restoreDefaults() {
        frameTable = null;
        frameOffsets = null;
        currentDialog = null;
    }

    public static void updateLoadingIcon() {
        // The timer counts down once per call, and the icon is drawn only while the count stays
        // above zero.
        if (loadingIcon != null && --loadingTimer > 0) {
            loadingIcon.update(frameDelta);
            int x;
            int y;
            if (loadingIcon.getAnimation() == 157) {
                x = 400;
                y = 160;
            } else {
                x = 440;
                y = 213;
            }
            if (loadingIcon.getAnimation() == 125) {
                x -= 175;
            }
            int drawX = loadingIcon.getAnimation() == 126 ? x + 0 : x;
            loadingIcon.setPosition(drawX, y);
            loadingIcon.draw();
        }
    }

    public static void clearPending() {
        rowBase = 0;
        slideStep = 4;
    }

    public static void advanceStep() {
        rowBase = 20;
        slideStep = -4;
    }

    public static void drawTitleScreen() {
        if (InGamePromo.isAvailable()) {
            if (InGamePromo.isAltLayout()) {
                drawFrameRow(21);
            } else {
                drawFrameRow(20);
            }
        } else {
            drawFrameRow(6);
        }
        drawFrames();
    }

    public static void drawPanels() {
        // Adding levelCount() before the modulo keeps the index non-negative. With 5 levels and
        // scrollOffset 0, index1 = 4 and index2 = 3, wrapping backward.
        int index1 = (scrollOffset + levelCount() - 1) % levelCount();
        int index2 = (scrollOffset + levelCount() - 2) % levelCount();
        int index3 = (scrollOffset + 1) % levelCount();
        int index4 = (scrollOffset + 2) % levelCount();
        int slide1 = panelOffsets[2][0] >> 8;
        int slide2 = panelOffsets[2][1] >> 8;
        int line1;
        int line2;
        int line3;
        if (lastEvent != 0) {
            // The panel slide offset is in 8.8 fixed point. Its sign picks which neighbouring
            // panel is drawn, and 2 versus 12 chooses the frame base for each line.
            if (slide1 == 0) {
                line3 = 12;
                line2 = 2;
                line1 = 12;
            } else if (slide1 > 0) {
                setPanelFrame(7, 4, index2 + 12, -1);
                drawLayer(7, 4, slide1, slide2);
                line3 = 12;
                line2 = 12;
                line1 = 2;
            } else if (slide1 < 0) {
                setPanelFrame(7, 6, index4 + 12, -1);
                drawLayer(7, 6, slide1, slide2);
                line3 = 2;
                line2 = 12;
                line1 = 12;
            } else {
                line3 = 12;
                line2 = 2;
                line1 = 12;
            }
        } else {
            line3 = 12;
            line2 = 2;
            line1 = 12;
        }
        setPanelFrame(7, 2, line2 + scrollOffset, -1);
        setPanelFrame(7, 3, index1 + line1, -1);
        setPanelFrame(7, 5, line3 + index3, -1);
        if (animPhase == -1) {
            // Blinks every 50 ms: the frame switches on each change of elapsedMs/50 parity.
            if ((elapsedMs / 50) % 2 != 0) {
                sprites[14].setPalette(2);
            } else {
                sprites[14].setPalette(0);
            }
        } else if (hud.isButtonPressed(5)) {
            sprites[14].setPalette(2);
        } else {
            sprites[14].setPalette(0);
        }
        drawLayer(7, 2, slide1, slide2);
        drawLayer(7, 3, slide1, slide2);
        drawLayer(7, 5, slide1, slide2);
        slide1 = panelOffsets[0][0] >> 8;
        drawLayer(7, 0, slide1, 0);
        drawTextAt(getText(64), 7, 1, slide1, 0);
        slide1 = panelOffsets[1][0] >> 8;
        drawLayer(7, 7, slide1, 0);
        // The mask keeps the low 28 bits. The top four bits of an itemQueue entry are not shown.
        drawLayoutText(itemQueue[scrollOffset] & 268435455, 7, 8, slide1, 0);
        if (scrollOffset != 0) {
            setPanelFrame(8, 0, 35, -1);
        } else {
            setPanelFrame(8, 0, 39, -1);
        }
        // The right arrow is active only while another entry remains below startIndex.
        if (scrollOffset + 1 < startIndex) {
            setPanelFrame(8, 1, 37, -1);
        } else {
            setPanelFrame(8, 1, 40, -1);
        }
        if (physicsSettled) {
            if (scrollOffset != 0) {
                hud.drawButton(graphics, 4);
            } else {
                drawLayer(8, 0, 0, 0);
            }
            if (scrollOffset + 1 < startIndex) {
                hud.drawButton(graphics, 6);
            } else {
                drawLayer(8, 1, 0, 0);
            }
        }
    }

    public static void redrawBackground() {
        drawFrames();
    }

    public static void showHelpPanel() {
        drawBackBuffer();
        drawAt(13, 0);
        drawAt(13, 5);
    }

    public static void showScorePanel() {
        drawFrameRow(12);
        drawFrameAt(41, 12, 1, 0, 0, true);
        drawFrames();
    }

    static void loadCachedTables(int level) {
        if (mapInfo != null) {
            mapInfo = null;
        }
        if (levelBytes != null) {
            levelBytes = null;
        }
        if (hasDifficultyFlag(256) || hasDifficultyFlag(512) || hasDifficultyFlag(1024) || hasDifficultyFlag(2048)) {
            cameraOffsets = g_cameraData = mapInfo = new int[19];
            Sprite.initViewport(480, 320, 30, 30);
            setMode(0);
            g_levelRenderList = levelBytes = getResource(0);
            loadFrames(getResource(1));
        }
    }

    public static boolean isBlinkOn() {
        // The cycle lasts 13 frames. Remainders 0..6 count as on, 7 of 13 frames.
        return frameCount % 13 <= 13 / 2;
    }

    public static void clearFadeColor() {
        // White (0xFFFFFF) at alpha 0: drawFade draws nothing.
        cameraX = 16777215;
        cameraY = 0;
    }

    static void buildHudTables(int level) {
        if (hasDifficultyFlag(256) || hasDifficultyFlag(512) || hasDifficultyFlag(1024) || hasDifficultyFlag(2048)) {
            if (hasDifficultyFlag(4) || hasDifficultyFlag(1)) {
                Sprite.createLayer(0, getResource(5), getResource(3), getResource(4), commandSlots[0], 0, 16, 1, 0);
                Sprite.setLayerPosition(0, 0, 0);
            } else {
                Sprite.createLayer(0, getResource(5), getResource(3), getResource(4), commandSlots[0], 0, 16, 0, 0);
                Sprite.setLayerPosition(0, 0, 0);
            }
            if (hasDifficultyFlag(4096)) {
                Sprite.createLayer(1, getResource(8), getResource(6), getResource(7), commandSlots[1], 0, 16, 0, 0);
                Sprite.setLayerPosition(1, 0, 0);
            } else {
                Sprite.createLayer(1, getResource(8), getResource(6), getResource(7), commandSlots[1], -1, 16, 0, 0);
                Sprite.setLayerPosition(1, 0, 0);
            }
            if (hasDifficultyFlag(8)) {
                Sprite.createLayer(3, getResource(11), getResource(9), getResource(10), commandSlots[3], 0, 16, 1, 0);
                Sprite.setLayerPosition(3, 0, 0);
            }
            if (hasDifficultyFlag(32)) {
                Sprite.createLayer(4, getResource(14), getResource(12), getResource(13), commandSlots[4], -1, 16, 1, 0);
                Sprite.setLayerPosition(4, 0, 0);
            }
            if (hasDifficultyFlag(64)) {
                Sprite.createLayer(4, getResource(11), getResource(9), getResource(10), commandSlots[4], -1, 16, 1, 0);
                Sprite.setLayerPosition(4, 0, 0);
            }
            if (hasDifficultyFlag(2)) {
                Sprite.createLayer(2, getResource(11), getResource(9), getResource(10), commandSlots[2], 1, 16, 0, 0);
                Sprite.setLayerPosition(2, 0, 0);
            }
            applyModeOffsets(level);
            // Layer 1 gives the map size, and layer 0 is stored separately in slots 5 and 6.
            mapInfo[2] = Sprite.getLayerWidth(1);
            mapInfo[3] = Sprite.getLayerHeight(1);
            mapInfo[5] = Sprite.getLayerWidth(0);
            mapInfo[6] = Sprite.getLayerHeight(0);
            // The map is measured in 30-pixel cells. The scroll limits are layer size minus the
            // 480x320 screen, and they go negative if the layer is smaller.
            mapInfo[0] = mapInfo[2] / 30;
            mapInfo[1] = mapInfo[3] / 30;
            mapInfo[4] = mapInfo[0] * mapInfo[1];
            mapInfo[7] = 0;
            mapInfo[9] = 0;
            mapInfo[8] = mapInfo[2] - 480;
            mapInfo[10] = mapInfo[3] - 320;
            mapInfo[11] = 0;
            mapInfo[12] = 0;
            mapInfo[13] = 0;
            mapInfo[14] = 0;
            // mapInfo must have been allocated by loadCachedTables under the same flags, or these
            // writes throw.
            mapCells = getResource(2);
        }
    }

    static void loadDialogSprites(int type) {
        if (commandSlots != null) {
            commandSlots = null;
        }
        if (hasDifficultyFlag(256)) {
            commandSlots = new SpriteSheet[5];
            commandSlots[0] = new SpriteSheet();
            // The placeholder Command is replaced right away by the created sprite.
            commandSlots[0] = loadSprite(0, 1, true, true);
            commandSlots[1] = new SpriteSheet();
            commandSlots[1] = loadSprite(1, 1, true, true);
        } else if (hasDifficultyFlag(512)) {
            commandSlots = new SpriteSheet[5];
            commandSlots[0] = new SpriteSheet();
            commandSlots[0] = loadSprite(0, 1, true, true);
            commandSlots[2] = new SpriteSheet();
            commandSlots[2] = loadPalettedSprite(2, 1, 1, 127, true, true, false);
            commandSlots[1] = new SpriteSheet();
            commandSlots[1] = loadSprite(1, 1, true, true);
        } else if (hasDifficultyFlag(1024)) {
            commandSlots = new SpriteSheet[5];
            commandSlots[0] = new SpriteSheet();
            commandSlots[3] = new SpriteSheet();
            commandSlots[1] = new SpriteSheet();
            commandSlots[4] = new SpriteSheet();
            commandSlots[0] = loadSprite(0, 1, true, true);
            commandSlots[3] = loadSprite(1, 1, true, true);
            commandSlots[1] = loadPalettedSprite(2, 1, 4, 191, true, true, false);
            commandSlots[4] = loadSprite(3, 1, true, true);
        } else if (hasDifficultyFlag(2048)) {
            commandSlots = new SpriteSheet[5];
            commandSlots[0] = new SpriteSheet();
            commandSlots[1] = new SpriteSheet();
            commandSlots[4] = new SpriteSheet();
            commandSlots[0] = loadSprite(0, 1, true, true);
            commandSlots[4] = loadSprite(2, 1, true, true);
            commandSlots[1] = loadSprite(1, 1, true, true);
        }
    }

    /**
     * While cheatActive is set, any call clears it and reports a match. Otherwise each held key
     * has to match the next angleTable entry, and a miss restarts the sequence from the start.
     */
    public static boolean checkCheatSequence() {
        boolean matched = false;
        if (cheatActive) {
            // The increment has no effect because the value is reset on the next line.
            cheatProgress++;
            cheatProgress = 0;
            pendingTrans = 2;
            setMessage(getText(0x65));
            cheatActive = false;
            return true;
        }
        cheatProgress = 0;
        if (isKeyHeld(angleTable[cheatIndex])) {
            cheatIndex++;
            if (cheatIndex == angleTable.length) {
                cheatIndex = 0;
                cheatUnlocked = true;
                pendingTrans = 2;
                setMessage(getText(0x66));
                matched = true;
            }
        } else {
            cheatIndex = 0;
        }
        return matched;
    }

    static void resetCheatState() {
        openCheatArmed = false;
        cheatMenuOpen = false;
        toastText = "Close Cheat";
        fadeAlpha = 30;
    }

    public static void showToast(int textId) {
        // A negative id clears the current text instead of showing a toast.
        if (textId < 0) {
            clearCurrentText();
            return;
        }
        // The buffer is reallocated only when it is missing or shorter than six slots.
        if (dialogState == null || dialogState.length < 6) {
            dialogState = null;
            dialogState = new int[6];
        }
        dialogState[0] = textId;
        dialogState[1] = getText(textId).length();
        dialogState[2] = 0;
        dialogState[4] = 100;
        currentText2 = getText(textId);
    }

    static void updateCheatInput() {
        int i;
        if (isKeyHeld(262144)) {
            if (cheatMenuOpen) {
                toggleDebugOption(0);
            }
        } else if (isKeyHeld(524288)) {
            if (cheatMenuOpen) {
                i = 0;
                // While the cheat menu is open, the first closeCheatKeys bit present in
                // combinedKeys picks the action. If none matches, the menu closes.
                while (i < closeCheatKeys.length) {
                    if ((combinedKeys & closeCheatKeys[i]) != 0) {
                        toggleDebugOption(i);
                        return;
                    }
                    i++;
                }
                resetCheatState();
            } else {
                // Arming returns at once, so the first openCheatKeys entry is checked on the next
                // frame.
                openCheatArmed = true;
                openCheatStep = 0;
                return;
            }
        }
        if (openCheatArmed) {
            if (isKeyHeld(openCheatKeys[openCheatStep])) {
                openCheatStep++;
                if (openCheatStep >= openCheatKeys.length) {
                    cheatMenuOpen = true;
                    openCheatArmed = false;
                    openCheatStep = 0;
                    toastText = "Open Cheat";
                    fadeAlpha = 30;
                }
            } else if (hasPressedKeys()) {
                openCheatArmed = false;
                openCheatStep = 0;
            }
        }
    }

    public static void setMode(int mode) {
        // Modes 9 and above are ignored. Leaving mode 3 always resets the view offset.
        if (mode < 9) {
            if (cameraType == 3) {
                viewOffsetX = 0;
                viewOffsetY = 0;
            }
            cameraType = mode;
        }
    }

    public static void updateInputState() {
        if (isPaused) {
            clearInputState();
        }
        // combinedKeys keeps the last non-empty press, and comboFrames counts the frames since it.
        if (pressedKeys != 0) {
            combinedKeys = pressedKeys;
            comboFrames = 0;
        }
        comboFrames++;
        // holdFrames restarts at -1 when the key state changes, so the next increment makes it 0.
        if (lastKeys != currentKeys) {
            holdFrames = -1;
        }
        if (lastKeys != 0) {
            holdFrames++;
        }
        lastKeys = currentKeys;
        // Keys in ignoredMask are removed from this frame's presses and from the held state. Both
        // per-frame accumulators are then cleared.
        pressedKeys = heldKeys & (~ignoredMask);
        releasedMask = ignoredMask;
        currentKeys &= ~ignoredMask;
        heldKeys = 0;
        ignoredMask = 0;
    }

    public static void setHudValue16(int value) {
        mapInfo[16] = value;
    }

    public static void setHudValue18(int value) {
        mapInfo[18] = value;
    }

    public static boolean hasPressedKeys() {
        return pressedKeys != 0;
    }

    public static void clearInputState() {
        currentKeys = 0;
        lastKeys = 0;
        pressedKeys = 0;
        releasedMask = 0;
        heldKeys = 0;
        ignoredMask = 0;
        unusedKeys = 0;
    }

    public static void setShakeTimer(int value) {
        // A new timer value is taken only while a shake is already running. An idle timer stays at
        // zero.
        if (shakeTime > 0) {
            shakeTime = value;
        }
    }

    public static boolean hasFlag21() {
        return hasDifficultyFlag(2097152);
    }

    public static boolean isTargetType(int type) {
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 34;
    }

    public static boolean isMenuOpen() {
        return hasDifficultyFlag(4194304);
    }

    public static boolean isMenuType(int groupType) {
        switch (groupType) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 27:
            case 43:
                return true;
            default:
                return false;
        }
    }

    public static boolean hasFlag23() {
        return hasDifficultyFlag(8388608);
    }

    public static boolean isDisabledId(int controlId) {
        return false;
    }

    public static int indexOfFlagId(int id) {
        for (int i = 0; i < flagIdsB.length; i++) {
            if (id == flagIdsB[i]) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasFlag11() {
        return hasDifficultyFlag(2048);
    }

    public static int levelCount() {
        return levelIds.length;
    }

    static Actor findBulletById(int id) {
        if (id < 0) {
            return null;
        }
        for (int i = 0; i < effectCount; i++) {
            if (bulletPool[i].groupId == id) {
                return bulletPool[i];
            }
        }
        return null;
    }

    // Binary search over the actors, which are kept sorted by groupId.
    static Actor findActor(int id) {
        if (id < 0) {
            return null;
        }
        int first = 0;
        // The search never looks past index id. That bound holds only if groupIds are distinct
        // non-negative values in ascending order, so the actor with id n sits at index n or
        // earlier.
        int last = min(actorCount - 1, id);
        while (first <= last) {
            int current = (first + last) / 2;
            int currentVal = actors[current].groupId;
            // An unassigned groupId of -1 is treated as greater than any id. This matches
            // sortActors, which moves id-less actors to the end.
            if (currentVal == -1 || currentVal > id) {
                last = current - 1;
            } else if (currentVal < id) {
                first = current + 1;
            } else {
                return actors[current];
            }
        }
        return null;
    }

    static void resetScene() {
        clearAllActors();
        resetAll(true);
        // The registry is treated as 1000 slots. Its count is reset on every pass.
        for (int i = 0; i < 1000; i++) {
            Actor.entities[i] = null;
            Actor.entityCount = 0;
        }
        if (modelPool != null) {
            // modelPool is assumed to have at least 44 entries.
            for (int i2 = 0; i2 < 44; i2++) {
                if (modelPool[i2] != null) {
                    modelPool[i2].dispose();
                    modelPool[i2] = null;
                }
            }
        }
        modelPool = null;
        releaseModels();
        collectGarbage();
    }

    static void releaseModels() {
        // The layers freed here must match the ones created for each map flag. Flag 1024 owns
        // layers 0, 1, 3 and 4.
        if (hasDifficultyFlag(256) || hasDifficultyFlag(512) || hasDifficultyFlag(2048)) {
            Sprite.freeLayer(0);
            Sprite.freeLayer(1);
        } else if (hasDifficultyFlag(1024)) {
            Sprite.freeLayer(0);
            Sprite.freeLayer(3);
            Sprite.freeLayer(1);
            Sprite.freeLayer(4);
        }
        mapCells = null;
        mapInfo = null;
        if (commandSlots != null) {
            for (int i = 0; i < commandSlots.length; i++) {
                byte index;
                if (commandSlots[i] != null) {
                    commandSlots[i] = null;
                }
                index = findIndexByFirstByte(frameTableD, (byte) i);
                if (index != (byte) -1) {
                    debugLog(new StringBuffer().append("++++ free tile _poolID :").append((commonCachePool.length + index) + (dataTableB.length + defaultFrame.length)).toString());
                    // The pool id is this slot's table index offset past the common, B and default
                    // tables, for example 0+2+(0+1) = 3 when index is 2.
                    SpriteSheet.freePool((commonCachePool.length + index) + (dataTableB.length + defaultFrame.length));
                }
            }
        }
        commandSlots = null;
        collectGarbage();
    }

    // Moves actors without an id behind the rest, then sorts the others by groupId.
    public static void sortActors(int start) {
        int moved = 0;
        // The first pass swaps each negative-id actor with the last non-negative one, so the
        // negative ids gather at the tail. moved shrinks the range that is still scanned.
        for (int i = start; i < actorCount - moved; i++) {
            if (actors[i].groupId < 0) {
                for (int j = actorCount - 1 - moved; j > i; j--) {
                    if (actors[j].groupId >= 0) {
                        Actor temp = actors[i];
                        actors[i] = actors[j];
                        actors[j] = temp;
                        moved++;
                        break;
                    }
                }
            }
        }
        // The second pass is a quadratic exchange sort that skips every pair involving a negative
        // id, so the tail of id-less actors stays where it is. Note that start is advanced in
        // place.
        for (; start < actorCount; start++) {
            for (int j = start; j < actorCount; j++) {
                if (actors[start].groupId > actors[j].groupId && actors[start].groupId >= 0 && actors[j].groupId >= 0) {
                    Actor temp = actors[start];
                    actors[start] = actors[j];
                    actors[j] = temp;
                }
            }
        }
    }

    static int mapId(int id) {
        // Valid ids start at 100, so id 100 maps to idTable[0].
        return idTable[id - 100];
    }

    public static void drawMap() {
        if (hasDifficultyFlag(4096)) {
            Sprite.drawLayer(null, 0);
        } else if (!hasDifficultyFlag(1024)) {
            Sprite.drawLayer(graphics, 0);
        }
        Actor.prepareDraw();
        Actor.drawRange(-100, -60, 0);
        if (hasDifficultyFlag(4096)) {
            if (hasDifficultyFlag(2)) {
                Sprite.drawLayer(null, 1);
            } else {
                Sprite.drawLayer(graphics, 1);
            }
        }
        Actor.drawRange(-60, 150, 0);
        Actor.resetFreeSlots();
    }

    public static void allocSaveBuffer() {
        if (levelHeader != null) {
            levelHeader = null;
        }
        // Every byte starts as -1, so unwritten slots read back as -1 rather than 0.
        g_levelPropsList = levelHeader = new byte[27032];
        for (int i = 0; i < levelHeader.length; i++) {
            levelHeader[i] = (byte) -1;
        }
    }

    public static void drawPauseMenu(int color) {
        int x = panelOffsets[0][0] >> 8;
        int y = panelOffsets[0][1] >> 8;
        setClipRect(0, 0, 480, 320);
        if (InGamePromo.isAvailable() && InGamePromo.isAltLayout()) {
            drawLayer(22, 0, x, y);
            drawFrameAt(50, 22, 1, x, y, true);
        } else {
            drawLayer(9, 0, x, y);
            drawFrameAt(50, 9, 1, x, y, true);
        }
        int[] rect = readActorRect(clipRect, 16, 0);
        fillRect(graphics, 0, rect[3] - 40, 480, 320 - rect[3] + 40);
        drawMenuItems(15, color);
    }

    // Each actor takes an 18-byte record starting at offset 32.
    public static void saveState() {
        // A missing buffer, or one of the wrong size, is replaced with a buffer of 27032 bytes
        // filled with -1.
        if (levelHeader == null || levelHeader.length != 27032) {
            allocSaveBuffer();
        }
        // The header uses fixed offsets 0..31. Offsets 6..7, 12..15 and 24..25 are left untouched.
        writeShort(levelHeader, 0, (short) cameraX2);
        writeShort(levelHeader, 2, (short) cameraY2);
        writeShort(levelHeader, 4, (short) lastMode);
        writeInt(levelHeader, 8, cameraBounds[0]);
        writeInt(levelHeader, 16, cameraBounds[2]);
        writeInt(levelHeader, 20, cameraBounds[3]);
        int length = player.slotData.length;
        mapCoords = new int[length];
        // Copies the player's slot data into mapCoords, so later changes to the player do not
        // alter the saved coordinates.
        System.arraycopy(player.slotData, 0, mapCoords, 0, length);
        savedPlayerKind = player.getStatRow();
        savedPlayerForm = player.formId;
        writeShort(levelHeader, 26, (short) savedPlayerKind);
        writeShort(levelHeader, 28, (short) savedPlayerForm);
        // The count written here is the total actor count, including the skipped slots.
        // hasSavedActors tests this field at offset 30.
        writeShort(levelHeader, 30, (short) actorCount);
        for (int index = 0; index < actorCount; index++) {
            // Example: actor 3 is written at 3*18+32 = 86. The record uses bytes 86..103, with a
            // short groupId at +0, x/y at +2/+4, two state shorts at +6/+8, the int flags2 at +10,
            // animState at +14 and layer at +16.
            int slot = index * 18 + 32;
            // Null, id-less and dead actors are skipped, but their 18-byte record still reserves
            // its slot. Earlier data, or the -1 fill, stays in those bytes.
            if (actors[index] != null && actors[index].groupId != -1 && (actors[index].flags2 & 32768) == 0) {
                writeShort(levelHeader, slot + 0, (short) actors[index].groupId);
                // A kind-1 actor in state 10 is reset to state 0 on the live actor before its
                // state is written, so saving changes the running scene too.
                if (actors[index].kind == 1 && actors[index].state == 10) {
                    actors[index].state = 0;
                }
                // Positions are stored in 8.8 fixed point. Shifting right by 8 keeps only the
                // whole part, so 0x1A80 becomes 26, and cutting to a short drops any bits above
                // 16.
                int tileX = actors[index].posX >> 8;
                int tileY = actors[index].posY >> 8;
                writeShort(levelHeader, slot + 2, (short) tileX);
                writeShort(levelHeader, slot + 4, (short) tileY);
                writeShort(levelHeader, slot + 6, (short) actors[index].getState());
                writeShort(levelHeader, slot + 8, (short) actors[index].state);
                writeInt(levelHeader, slot + 10, actors[index].flags2);
                writeShort(levelHeader, slot + 14, (short) actors[index].animState);
                writeShort(levelHeader, slot + 16, (short) actors[index].layer);
            }
        }
    }

    public static void showMessage(int id) {
        drawMenuItems(15, id);
    }

    public static boolean hasSavedActors() {
        // There is a save only when the buffer has exactly the save size and a stored actor count
        // greater than zero.
        return levelHeader != null && levelHeader.length == 27032 && readShort(levelHeader, 30) > 0;
    }

    public static boolean isTransparentColor(int color) {
        // Only the low 24 RGB bits are compared, so alpha is ignored.
        return (16777215 & color) == 16711935 || (16777215 & color) == 16253176;
    }

    public static Actor g_cameraTarget;
    public static int[] g_values;
    public static int g_mode;
    public static PathNode g_spawnPoint;
    public static int g_step;
    public static boolean g_flag;
    public static String dialogKey;
    public static short[] g_shortData;
    public static boolean g_ready;
    public static int g_timer;
    public static int g_timerMax;
    public static int g_timerStep;
    public static boolean needsRedraw;
    public static int dialogIndexA;
    public static int dialogIndexB;
    public static boolean dialogIsChoice;
    public static int dialogWidth;
    public static int dialogStyleValue;
    public static int[] g_cameraData;
    private static byte[] g_levelRenderList;
    public static byte[] g_levelPropsList;
    public static int g_cameraShiftX;
    public static int g_cameraShiftY;
    static Actor keySprite;
    static byte[][] g_globalCache = new byte[0][];
    static byte[][] g_fontCache = new byte[0][];
    static byte[][] g_spriteCache = {{21, 40}};
    static byte[][] g_levelTileCache = new byte[0][];
    static byte[] g_rawData = new byte[0];
    static byte[] g_extraData = new byte[0];
    public static int currentLanguage = -1;
    public static final String[] g_language = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static int[] g_levelDelta = new int[4];
    public static boolean g_cameraFollows = true;
    public static boolean g_isMirrored = false;
    public static boolean g_levelOpened = false;
    public static int g_speed = 1;
    public static int g_speedScale = 1;
    public static boolean g_drawMouse = false;
    public static boolean g_showHud = true;
    public static long g_startTime = System.currentTimeMillis();
    public static int[] g_itemBackup = new int[20];
    public static final int[] g_animIds = {37, 38, 39};
    public static final int[] bonusTiles = {6, 7};
    private static int letterboxSizeA = 0;
    private static int drawDepth = 0;
    public static int[] cameraLocks = new int[4];
    private static int shakeTime;
    static int g_cameraLockLeft;
    static int g_cameraLockTop;
    static int g_cameraLockRight;
    static int g_cameraLockBottom;
    public static int g_counter;
    static Sprite[] cellActors;

    public static void loadLevel() {
        if (hasSavedActors() && g_levelRenderList != null) {
            setOrigin(MathUtil.readShort(g_levelPropsList, 0), MathUtil.readShort(g_levelPropsList, 2));

            lastMode = MathUtil.readShort(g_levelPropsList, 4);

            cameraBounds[0] = MathUtil.readInt(g_levelPropsList, 8);
            cameraBounds[2] = MathUtil.readInt(g_levelPropsList, 16);
            cameraBounds[3] = MathUtil.readInt(g_levelPropsList, 20);

            savedPlayerKind = MathUtil.readShort(g_levelPropsList, 26);
            savedPlayerForm = MathUtil.readShort(g_levelPropsList, 28);

            final short numRenderList = MathUtil.readShort(g_levelPropsList, 30);
            int currentListStartIndex = 0;
            short rSize = 0;
            // The render list is a run of records: one unsigned length byte, then that many
            // little-endian 16-bit values; a truncated record throws
            // ArrayIndexOutOfBoundsException.
            while (currentListStartIndex < g_levelRenderList.length) {
                rSize = (short) (g_levelRenderList[currentListStartIndex++] & 255);
                short l[] = new short[rSize];
                for (short idx = 0; idx < rSize; ++idx) {
                    l[idx] = (short) ((g_levelRenderList[currentListStartIndex++] & 255) | ((g_levelRenderList[currentListStartIndex++] & 255) << 8));
                }

                // Check if we need to create an instance of this GameActor
                short iType = l[1];
                // Only the first props entry whose type matches l[1] is used; every path through
                // the body ends in break, so one actor is made per render record at most.
                for (short idx = 0; idx < numRenderList; ++idx) {
                    // Each props entry is 18 bytes starting at offset 32, after the header fields
                    // read above; entry k starts at 32 + 18*k, so entry 2 starts at 68.
                    final int i = idx * 18 + 32;
                    if (iType != MathUtil.readShort(g_levelPropsList, i + 0)) {
                        continue;
                    }

                    final Actor o = Actor.createFromType(l[0], l);
                    o.screenX = 0;
                    o.screenY = 0;

                    if (o.kind == 0) {
                        player = (PlayerCharacter) o;
                        player.enterIdle();
                        player.resetBoundsA();
                    }

                    if (hasFlag21() && o.kind == 33 && !o.isAlive()) {
                        keySprite = o;
                    }

                    if (o.kind == 37) {
                        exitSprite = o;
                    }

                    if (o.kind == 22 && o.params[2] > 0) {
                        arrowObject = o;
                    }

                    if (currentLevel != 3) {
                        // Positions are stored in fixed point with 8 fractional bits: a stored 100
                        // becomes 25600.
                        o.posX = MathUtil.readShort(g_levelPropsList, i + 2) << 8;
                        o.posY = MathUtil.readShort(g_levelPropsList, i + 4) << 8;
                    } else {
                        // Coordinates are stored as unsigned 16-bit values in this mode
                        final short x = MathUtil.readShort(g_levelPropsList, i + 2);
                        final short y = MathUtil.readShort(g_levelPropsList, i + 4);
                        // Adding 65536 turns a negative short back into its unsigned value, so a
                        // stored -1 becomes 65535 and then 65535 << 8.
                        if (x < 0) {
                            o.posX = (x + 65536) << 8;
                        } else {
                            o.posX = (x << 8);
                        }
                        if (y < 0) {
                            o.posY = (y + 65536) << 8;
                        } else {
                            o.posY = (y << 8);
                        }
                    }

                    final short id = MathUtil.readShort(g_levelPropsList, i + 6);

                    o.state = MathUtil.readShort(g_levelPropsList, i + 8);
                    o.flags2 = MathUtil.readInt(g_levelPropsList, i + 10);

                    final short param = MathUtil.readShort(g_levelPropsList, i + 14);

                    o.layer = MathUtil.readShort(g_levelPropsList, i + 16);

                    // Animation setup failures are swallowed so one bad entry does not stop the
                    // rest of the level from loading.
                    try {
                        if (o.kind >= 0 && o.kind < 100 && !o.isType2(o.kind)) {
                            o.setAnimation(id, param);
                        }
                    } catch (Exception e) {
                    }

                    if (o.kind == 0) {
                        // A saved spawn point overrides the position just read from the props
                        // entry, so this must stay after the coordinate block.
                        if (g_spawnPoint != null) {
                            o.posX = g_spawnPoint.x;
                            o.posY = g_spawnPoint.y;
                        }
                        if (o.state == 57 || o.state == 58) {
                            // An existing key item is reused as the rider; otherwise a new linked
                            // actor is spawned at the player position.
                            if (keySprite != null) {
                                ((PlayerCharacter) o).attachRider(keySprite);
                            } else {
                                final Actor OBJ = o.spawnLinked(o.posX, o.posY, 1, 1, true);
                                ((PlayerCharacter) o).attachRider(OBJ);
                            }
                        } else {
                            if (o.state == 60 || o.state == 61 || o.state == 62 || o.state == 70 || o.state == 71 || o.state == 72) {
                                final Actor OBJ = o.spawnAt(o.posX, o.posY, 1, true);
                                ((PlayerCharacter) o).attachRider(OBJ);
                            }
                        }
                        break;
                    }

                    if (o.kind == 38) {
                        if (o.state == 1 || o.state == 2 || o.state == 5) {
                            o.loadBoxes(1);
                            o.params[12] = o.areaBox[3];
                        }
                        break;
                    }

                    if (o.kind == 15) {
                        // A negative slot means no level parameters apply, and -1 marks both
                        // params as unset.
                        final int slot = o.toSlotIndex(id);
                        if (slot >= 0) {
                            final int AX = UiTables.levelParams[slot * 6 + 0];
                            final int AY = UiTables.levelParams[slot * 6 + 1];
                            o.params[11] = AX;
                            o.params[12] = AY;
                        } else {
                            o.params[11] = -1;
                            o.params[12] = -1;
                        }
                        break;
                    }

                    if (o.kind == 20) {
                        o.stop();
                        if (o.params[5] == 5) {
                            o.childList = Actor.findEntity(o.params[9]);
                        }
                        break;
                    }

                    if (o.kind == 8) {
                        o.state = 0;
                        break;
                    }
                    break;
                }
            }
            // Camera focus and type are reset only after every actor exists, because camera type 0
            // reads g_player on the next update.
            sortActors(0);
            setMode(0);
        }
    }

    public static void clearCurrentText() {
        currentText2 = null;
    }

    public static String formatTime(int time) {
        String formatted = "";
        // Times are clamped: zero or less shows 00:00 and an hour or more shows 59:59; 125 seconds
        // gives 02:05.
        if (time <= 0) {
            formatted = "00" + ':' + "00";
        } else if (time >= 3600) {
            formatted = "59" + ':' + "59";
        } else {
            int minutes = time / 60;

            if (minutes <= 0) {
                formatted = "00" + ':';
            } else if (minutes < 10) {
                formatted = "0" + Integer.toString(minutes) + ':';
            } else {
                formatted = Integer.toString(minutes) + ':';
            }
            time = time % 60;
            if (time <= 0) {
                formatted += "00";
            } else if (time < 10) {
                formatted += "0" + Integer.toString(time);
            } else {
                formatted += Integer.toString(time);
            }
        }
        return formatted;
    }

    public static void resetShake() {
        shakeTime = 0;
        shakeX = 0;
        shakeY = 0;
    }

    /**
     * The offset flips sign every frame while shakeTime is positive, so the view jitters around
     * its rest position and then settles at zero.
     */
    private static void updateShake() {
        if (shakeTime > 0) {
            shakeX = -shakeX;
            shakeY = -shakeY;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        shakeTime--;
    }

    public static void updateCamera() {
        // Update position
        switch (cameraType) {
            case 0:
                // The player position is converted from fixed point to pixels and centered on a
                // 480x320 view, hence the offsets of 240 and 160.
                setOrigin((player.posX >> 8) - 240, (player.posY >> 8) - 160);
                setHudValue16(1);
                setHudValue18(15);
                if (!player.isHolding() && !player.isDriving()) {
                    setMode(1);
                } else {
                    setMode(7);
                }
                // Type 0 is a one-shot setup: it picks the follow type, clears locks and snaps the
                // origin before later frames run type 1 or 7.
                clearScores(cameraLocks);
                updateSpecialActors();
                applyCameraLocks();
                setOrigin(originX, originY);
                break;
            case 1:
                updateCameraTarget();
                break;
            case 2:
            case 4:
            case 6:
                break;
            case 3:
            case 5:
                centerCamera();
                break;
            case 7:
                if (currentDialog != null && currentDialog.isPlaying()) {
                    originX = (player.posX >> 8) - 120;
                    originY = (player.posY >> 8) - 240;
                    break;
                }
                originY = (player.posY >> 8) - 240;
                break;
            case 8:
                // 61440 is 240 pixels in fixed point, so this is the same half-width offset
                // applied before the shift.
                originX = (player.posX - 61440) >> 8;
                originY = (player.posY >> 8) - 240;
                break;
            default:
                MathUtil.debugAssert(false, "Unknow Camera Type!!!!!");
                break;
        }

        if (!hasDifficultyFlag(256) && !hasDifficultyFlag(512) && !hasDifficultyFlag(2048)) {
            if (hasDifficultyFlag(1024)) {
                applyCameraLocks();
                updateScroll();
                // Auto-scrolling background layers wrap around their width
                if (currentDialog == null || !player.hasFlag(536870912)) {
                    g_cameraData[12] += g_cameraData[16];
                    g_cameraData[14] += g_cameraData[18];
                }
                // A single subtraction wraps correctly only while each step in g_cameraData[16]
                // and [18] is smaller than the layer width.
                if (g_cameraData[12] >= Sprite.getLayerWidth(3)) {
                    g_cameraData[12] -= Sprite.getLayerWidth(3);
                }
                if (g_cameraData[14] >= Sprite.getLayerWidth(4)) {
                    g_cameraData[14] -= Sprite.getLayerWidth(4);
                }
                Sprite.setLayerPosition(0, 0, cameraY2);
                Sprite.setLayerPosition(3, g_cameraData[12], cameraY2);
                Sprite.setLayerPosition(1, cameraX2, cameraY2);
                Sprite.setLayerPosition(4, g_cameraData[14], cameraY2);
            }
        } else {
            applyCameraLocks();
            updateScroll();

            if (g_cameraTarget != null) {
                // Scroll the layers relative to a game object
                Sprite.setLayerPosition(0, g_cameraTarget.params[11], g_cameraTarget.params[12]);
            } else {
                int x = cameraX2;
                int y = cameraY2;
                if (hasDifficultyFlag(1)) {
                    if (hasFlag21()) {
                        if (g_cameraFollows) {
                            g_cameraData[11]++;
                        }
                        x = g_cameraData[11] + g_cameraShiftX + shakeX;
                    } else {
                        // Dividing by 5 scrolls the background at a fifth of the foreground speed
                        // for parallax.
                        x = cameraX2 / 5;
                    }
                    y = cameraY2 / 5;
                }
                Sprite.setLayerPosition(0, x, y + ScriptRunner.verticalOffset);
            }
            Sprite.setLayerPosition(1, cameraX2, cameraY2 + ScriptRunner.verticalOffset);

            if (hasDifficultyFlag(2048)) {
                Sprite.setLayerPosition(4, cameraX2, cameraY2 + ScriptRunner.verticalOffset);
            }

            if (hasDifficultyFlag(2)) {
                Sprite.setLayerPosition(2, cameraX2, cameraY2 + ScriptRunner.verticalOffset);
            }
        }

        // Visible area
        cameraBoundsMin[1] = cameraY2 << 8;
        cameraBoundsMin[0] = cameraX2 << 8;
        cameraBoundsMin[3] = (cameraY2 + 320) << 8;
        cameraBoundsMin[2] = (cameraX2 + 480) << 8;
        // Visible area extended by a margin
        cameraBoundsMax[1] = (cameraY2 - 45 * 320 / 100) << 8;
        cameraBoundsMax[0] = (cameraX2 - 45 * 480 / 100) << 8;
        cameraBoundsMax[3] = (cameraY2 + 320 + 144) << 8;
        cameraBoundsMax[2] = (cameraX2 + 480 + 216) << 8;
    }

    public static boolean isButtonPressed(int key) {
        // Each logical key is widened to a mask that also includes an alternate key bit, so either
        // binding counts as held.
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
        return isKeyHeld(key);
    }

    private static void applyCameraLocks() {
        // Apply any locks
        g_cameraLockLeft = g_cameraData[7];
        g_cameraLockTop = g_cameraData[9];
        g_cameraLockRight = g_cameraData[8];
        g_cameraLockBottom = g_cameraData[10];
        // Camera types 2 and 5 ignore the extra locks and use only the level bounds from
        // g_cameraData.
        if (cameraType != 2 && cameraType != 5) {
            if (cameraLocks[0] != 0) {
                // A lock value of zero means unset, so a lock cannot be placed exactly at
                // coordinate 0.
                g_cameraLockLeft = clamp(cameraLocks[0], g_cameraData[7], g_cameraData[8]);
            }
            if (cameraLocks[1] != 0) {
                g_cameraLockTop = clamp(cameraLocks[1], g_cameraData[9], g_cameraData[10]);
            }
            if (cameraLocks[2] != 0) {
                g_cameraLockRight = clamp(cameraLocks[2], g_cameraData[7], g_cameraData[8]);
            }
            if (cameraLocks[3] != 0) {
                g_cameraLockBottom = clamp(cameraLocks[3], g_cameraData[9], g_cameraData[10]);
            }
        }
        // Set the camera position
        originX = clamp(originX, g_cameraLockLeft, g_cameraLockRight) + g_cameraShiftX + shakeX;
        originY = clamp(originY, g_cameraLockTop, g_cameraLockBottom) + g_cameraShiftY + shakeY;
    }

    public static void beginTransition(int e) {
        hideHud();
        pendingEvent = e;
        eventPending = true;
        // The transition fires after 10 ticks of tickTransition; clearing it to -1 afterwards
        // stops the counter from ever reaching zero again.
        eventTimer = 10;
    }

    public static void centerCameraOnPlayer() {
        setOrigin((player.posX >> 8) - 180, (player.posY >> 8) - 240);
    }

    public static void tickTransition(int e) {
        if (eventPending) {
            eventTimer--;
            if (eventTimer == 0) {
                playSound(pendingEvent, e);
                eventPending = false;
                pendingEvent = -1;
                eventTimer = -1;
            }
        }
    }

    public static byte resolveCacheIndex(byte a) {
        byte cacheIndex = -1;
        if (cacheMode == 1) {
            // Load types 13 to 56 map the code directly, while tile and font indexes are offset
            // past the cache pools that come before them in one combined index space.
            if (progress >= 13 && progress < 57) {
                cacheIndex = getGroupIndex(a);
            } else if (progress == 3) {
                final byte e = findIndexByFirstByte(g_levelTileCache, a);
                MathUtil.log("......................... cache pool tile: " + e);

                if (e != -1) {
                    // The sum is cast to byte, so the combined pool must hold fewer than 128
                    // entries or the index wraps negative.
                    cacheIndex = (byte) (e + g_globalCache.length + g_fontCache.length + g_spriteCache.length);
                }
            }
        } else if (cacheMode == 0 && progress == 2) {
            final byte e = findIndexByFirstByte(g_fontCache, a);
            MathUtil.log("......................... cache pool font: " + e);
            if (e != -1) {
                cacheIndex = (byte) (e + g_globalCache.length);
            }
        } else {
            MathUtil.log("......................... cache pool common: " + findIndexByFirstByte(g_globalCache, a));
            cacheIndex = findIndexByFirstByte(g_globalCache, a);
        }

        return cacheIndex;
    }

    /**
     * Returns 0 for no hit, 2 when one intersection lies inside segment A's bounding range, and 4
     * when both do; with one hit it is always moved to slot 0.
     */
    static int checkTileCollision(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        final int hit = MathUtil.intersectSegments(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);

        if (hit == 0) {
            return 0;
        }

        int count = 0;
        if (inRange(MathUtil.intersectionPoints[0][0], ax1, ax2) && inRange(MathUtil.intersectionPoints[0][1], ay1, ay2)) {
            count++;
        }
        if (inRange(MathUtil.intersectionPoints[1][0], ax1, ax2) && inRange(MathUtil.intersectionPoints[1][1], ay1, ay2)) {
            if (count == 0) {
                MathUtil.intersectionPoints[0][0] = MathUtil.intersectionPoints[1][0];
                MathUtil.intersectionPoints[0][1] = MathUtil.intersectionPoints[1][1];
            }
            count++;
        }

        // Zero points in range still returns 0 even when the lines meet outside the segment.
        return ((count == 1) ? 2 : ((count == 0) ? 0 : 4));
    }

    /**
     * After the packed shorts, the header holds two 16-bit values and five unsigned bytes, so the
     * offset advances by 9 and the new offset is returned.
     */
    static int readRecord201(byte data[], int off, short out[]) {
        off = readPackedShorts(data, off, out);
        out[5] = MathUtil.readShort(data, off);
        off += 2;
        out[6] = MathUtil.readShort(data, off);
        off += 2;
        out[7] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[8] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[9] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[10] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        out[11] = (short) (MathUtil.readByte(data, off) & 255);
        off++;
        return off;
    }

    public static Actor createSprite(int x, int y, int w, int h) {
        short tmp[] = new short[6];
        tmp[0] = 7;
        tmp[1] = -1;
        // Coordinates come in fixed point and are stored as pixels, while width and height are
        // stored as given.
        tmp[2] = (short) (x >> 8);
        tmp[3] = (short) (y >> 8);
        tmp[4] = (short) (w);
        tmp[5] = (short) (h);
        return Actor.createFromType(7, tmp);
    }

    public static String languageSuffix(int langId) {
        final String suffix;
        switch (langId) {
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
        }
        return suffix;
    }

    public static final String stripAccents(String text) {
        if (text == null) {
            return null;
        }
        final int size = text.length();
        for (int i = 0; i < size; i++) {
            switch (text.charAt(i)) {
                case '!':
                case ':':
                case '?': {
                    // A space before punctuation is replaced by the masculine ordinal sign
                    if (i > 0 && text.charAt(i - 1) == ' ') {
                        text = text.substring(0, i - 1) + (char) 186 + text.substring(i, size);
                    }
                    break;
                }
                case 192:
                case 193:
                case 194:
                case 195:
                    // Each replacement keeps the string length unchanged, so the loop bound size
                    // stays valid.
                    text = text.substring(0, i) + (char) 65 + text.substring(i + 1, size);
                    break;
                case 199:
                    text = text.substring(0, i) + (char) 67 + text.substring(i + 1, size);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                    text = text.substring(0, i) + (char) 69 + text.substring(i + 1, size);
                    break;
                case 206:
                case 207:
                    text = text.substring(0, i) + (char) 73 + text.substring(i + 1, size);
                    break;
                case 212:
                    text = text.substring(0, i) + (char) 79 + text.substring(i + 1, size);
                    break;
                case 219:
                case 217:
                    text = text.substring(0, i) + (char) 85 + text.substring(i + 1, size);
                    break;
            }
        }
        return text;
    }

    public static void loadLanguage() {
        RecordStore rs = null;
        try {
            rs = RecordStore.open("/RECORD_LANG", true);
            new StringBuffer().append("rs.getNumRecords() =").append(rs.getNumRecords()).toString();
            // With no saved record the default language is used; otherwise record 1 holds the
            // language as a big-endian int.
            if (rs.getNumRecords() <= 0) {
                resetLanguageDefault();
            } else {
                final byte b[] = rs.getRecord(1);
                currentLanguage = new DataInputStream(new ByteArrayInputStream(b)).readInt();
                new StringBuffer().append("s_currentLang = ").append(currentLanguage).toString();
            }
        } catch (Exception ex) {
            new StringBuffer().append("Error: ").append(ex).toString();
        }

        // rs stays null if opening failed, and the resulting exception is ignored here.
        try {
            rs.close();
        } catch (Exception ex) {
        }
    }

    static void drawLayoutText(int textId, int row, int column, int x, int y) {
        drawTextStyled(getText(textId), row, layerTilesA[row][column], x, y, -1, false);
    }

    public static void startDialog(int id, int dialogSize, boolean useCamera) {
        dialogActive = true;
        dialogIsChoice = useCamera;

        dialogId = id;
        dialogText = getText(id);
        dialogChoice = -1;
        dialogHighlight = dialogChoice;

        dialogType = dialogSize;
        dialogKey = sprites[7].wrapText(dialogText, 430);
        sprites[7].setText(dialogKey);

        SpriteSheet dialogCommand2 = sprites[7];
        dialogWidth = SpriteSheet.getTextWidth();

        needsRedraw = true;

        loadDialogItems(-1, bonusTiles, 5);
    }

    static void allocateCaches(int x, int y, int c[]) {
        // Sprites get four cells per entry of c and the short arrays twice that; three entries
        // give 12 and 24.
        int DF = c.length * 4;
        final int te = c.length * 4 + DF;

        cellActors = new Sprite[DF];
        cellSprites = new short[te][];
    }

    public static void setTileIndexes(int itemsCount, int[] indexes, int size) {
        selectedIndices = indexes;
        cellWidth = indexes.length;
        rowBase = cellWidth;
        // indexes must have at most 20 entries, the size of itemQueue.
        for (int i = 0; i < cellWidth; i++) {
            itemQueue[i] = indexes[i];
        }

        setGridWindow(itemsCount, size);
    }

    static void placeSprite(int actorType, short[] instance, int x1, int y1) {
        int x = instance[2];
        x = x + x1;

        int y = instance[3];
        y = y + y1;

        final short w = instance[5];
        final short h = instance[6];
        MathUtil.setCurrentColor((instance[7] & 0xff) << 16 | (instance[8] & 0xff) << 8 | instance[9] & 0xff);
        MathUtil.fillCurrentRect(x, y, w, h);
    }

    public static void drawLetterbox(Graphics g) {
        if (drawDepth != 0) {
            g.setColor(0);
            // letterboxSizeA is scaled by 10, so a value of 16 draws 160-pixel bars, covering the
            // full 320-pixel height.
            final int size = letterboxSizeA * 160 / 16;
            MathUtil.fillRect(g, 0, 0, 480, size);
            MathUtil.fillRect(g, 0, 320 - size, 480, size);
        }
    }

    public static void loadStrings(String path, int npcV) {
        MathUtil.openResource(path);
        MathUtil.seekEntry(npcV);
        strings = null;
        MathUtil.beginEntry();
        final int count = MathUtil.readStreamInt();
        strings = new String[count];
        final int[] offsets = new int[count];
        for (int n = 0; n < count; n++) {
            offsets[n] = MathUtil.readStreamInt();
        }

        // Offsets are cumulative end positions, so the last one is the total byte size and string
        // i spans from the previous end to its own; a count of zero throws here.
        final int totalSize = offsets[count - 1];
        final byte bytes[] = new byte[totalSize];
        MathUtil.readStreamBytes(bytes, 0, totalSize);

        MathUtil.closeResource();

        try {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    strings[i] = new String(bytes, 0, offsets[i], "UTF-8");

                } else {
                    strings[i] = new String(bytes, offsets[i - 1], offsets[i] - offsets[i - 1], "UTF-8");
                }
            }

            // Accents are stripped only when the language code is found within "EN".
            if ("EN".indexOf(GameScreen.scene.languageCodeAt(2)) >= 0) {
                for (int i = 0; i < count; i++) {
                    strings[i] = stripAccents(strings[i]);
                }
            }
        } catch (Exception ex) {
        }
    }

   static Actor leaderActor;
   static Actor followerActor;
   public static Actor escortActor;
   public static Actor allyActor;
   public static Actor rivalActor;
   public static int stageId;
   public static boolean fading;
   public static int turnCount;
   public static int currentSound;
   public static int sfxState;
   public static int targetState;
   public static boolean shaking;
   public static int effectTimer;
   public static boolean choiceAccepted;
   public static boolean choiceShown;
   public static int[] levelCells;
   public static Sprite backBuffer;
   public static int[] cameraOffsets;
   static Sprite introSprite;
   static Sprite hintSprite;
   public static int choiceIndex;
   public static Sprite[] qteSprites;
   public static int qteType;
   public static int qteProgress;
   public static int qteX;
   public static int qteY;
   static Actor bgSprite;
   static Actor spawnActor;
   static Actor triggerActor;
   static Actor switchActor;
   public static Actor bossSprite;
   static Actor cursorSprite;
   static byte[][] rangeGroups = {{21, 40}};
   static byte[] defaultSeq = {24};
   public static int stepCount = 0;
   public static int waveCount = 0;
   public static int selectedSlot = -1;
   public static boolean blinkDisabled = false;
   public static int lastSelection = -1;
   public static boolean optionToggle = false;
   public static boolean hintToggle = false;
   public static final int[] rowSeqA = {65, 63, 44, 64, 50, 51};
   public static int[] rowSeqB = {65, 63, 44, 64, 50, 51, 104};
   public static final int[] menuIdsMain = {66, 67, 50, 51, 43, 55};
   public static final int[] menuIdsPause = {12, 13};
   public static final int[] menuIdsConfirm = {10, 57};
   public static final int[] menuIdsLevels = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
   public static boolean introDone = true;
   public static int[][] scrollPositions;
   public static int[][] cursorPositions;
   public static boolean targetingDisabled;
   public static boolean resumeFlag;
   public static int[] cameraBoundsMin = new int[4];
   public static int[] cameraBoundsMax = new int[4];
   public static int pendingEvents;
   public static int processedEvents;
   public static Sprite pendingSprite;
   public static int blockCount;
   public static int eventCount;
   public static int lastIndex;
   public static int[] qteKeys = new int[3];
   public static boolean qteActive;
   public static int qteStep;
   public static int[] qteOffsets;
   public static int dragSource;
   public static boolean dragActive;
   public static int dragTarget;
   public static int swapSource;
   public static boolean swapActive;
   public static int swapTarget;
   static int[][] cellIndexes;
   static short[][] cellSeqs;
   static short[][] cellSeqsB;
   static int levelIndex;
   static int levelSub;
   static int lastCellA;
   static int lastCellB;
   static int lastCellC;
   static boolean levelLoaded;

   // Splits the packed frame data into one block per frame; each block is followed
   // by the size of its header as two little-endian bytes.
   public static void loadFrames(byte[] data) {
      short groupCount = (short) data[0];
      frameTable = new byte[groupCount][][];
      frameOffsets = new short[groupCount];
      int pos = 0 + 1;
      for (int group = 0; group < groupCount; group++) {
         // The offset is read low byte first. Both bytes are masked with 0xff so that sign
         // extension cannot corrupt the high bits.
         frameOffsets[group] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
         pos += 2;
         byte frameCount = data[pos];
         frameTable[group] = new byte[frameCount][];
         int[] headerSizes = new int[frameCount];
         pos = pos + 1 + 2;
         int frame = 0;
         while (frame < frameCount) {
            // A frame starts with a kind byte and one more byte. Kinds 2 and 3 carry two extra
            // header bytes before the entry count.
            byte kind = data[pos];
            int bodyStart = pos + 1 + 1;
            switch (kind) {
               case 2:
                  bodyStart += 2;
                  break;
               case 3:
                  bodyStart += 2;
                  break;
               default:
                  break;
            }
            // The entry count is also little-endian. The bytes up to and including it form the
            // header whose size is appended after the frame.
            short entryCount = (short) ((data[bodyStart] & 0xff) + ((data[bodyStart + 1] & 0xff) << 8));
            bodyStart += 2;
            int cursor = bodyStart;
            for (int entry = 0; entry < entryCount; entry++) {
               // Each entry begins with two bytes that the parser skips, followed by a one-byte
               // operation count.
               cursor += 2;
               byte opCount = data[cursor];
               cursor++;
               for (int op = 0; op < opCount; op++) {
                  int next = cursor + 1;
                  byte opcode = data[cursor];
                  // Opcodes of 100 and above get their operand length from mapByteCode. Lower
                  // opcodes use the fixed sizes in the switch below.
                  if (opcode >= 100) {
                     cursor = mapId(opcode) + next;
                  } else {
                     switch (opcode) {
                        case 11:
                        case 12:
                        case 21:
                        case 31:
                        case 41:
                           cursor = next + 2 + 2;
                           break;
                        case 22:
                        case 32:
                        case 42:
                           cursor = next + 1;
                           break;
                        case 23:
                        case 24:
                        case 25:
                        case 43:
                        case 44:
                           cursor = next + 4;
                           break;
                        case 34:
                        case 35:
                        case 36:
                           // Opcodes 34, 35 and 36 take 2, 4 and 6 operand bytes plus 2 more. For
                           // example, opcode 35 gives (1 + 1) << 1 = 4, and 4 + 2 = 6 bytes after
                           // the opcode.
                           cursor = ((opcode - 34) % 3 + 1 << 1) + 2 + next;
                           break;
                        case 37:
                        case 38:
                        case 39:
                           // Opcodes 37, 38 and 39 take 8, 2 and 4 bytes. For example, opcode 37
                           // gives (3 % 3 + 1) << 1 = 2, because (37 - 34) % 3 is 0.
                           cursor = ((opcode - 34) % 3 + 1 << 1) + next;
                           break;
                        default:
                           cursor = next;
                           break;
                     }
                  }
               }
            }
            int length = cursor - pos;
            // Two extra bytes are reserved so the header size can be stored after the frame body.
            frameTable[group][frame] = new byte[length + 2];
            headerSizes[frame] = bodyStart - pos;
            System.arraycopy(data, pos, frameTable[group][frame], 0, length);
            // The header size is stored little-endian in the last two bytes, low byte first. A
            // 5-byte header, for example, becomes 05 00.
            frameTable[group][frame][length] = (byte) (headerSizes[frame] & 0xff);
            frameTable[group][frame][length + 1] = (byte) (headerSizes[frame] >> 8 & 0xff);
            frame++;
            // The next frame starts exactly where this frame's operations ended, so the operand
            // sizes above must match the data exactly.
            pos = cursor;
         }
      }
   }

   static void drawRing(int[] cells, int level, int sub, int selected, int count, int start, int visible) {
      for (int step = 0; step < count; step++) {
         int slot = (start + step) % count;
         int frameIndex;
         int iconIndex;
         if (selected == slot) {
            // While a backward transition is running, the selected slot alternates between the
            // normal and highlight frames every 50 ms. Otherwise it always shows the highlight
            // frame.
            frameIndex = animPhase == -1 ? elapsedMs / 50L % 2L != 0L ? count * 0 + slot : count * 1 + slot : count * 1 + slot;
            // The sequence table is split into bands of count entries: band 0 holds normal frames,
            // band 1 highlight frames, band 4 normal icons and band 5 highlight icons. For
            // example, with count 2, slot 1's highlight icon is at index 11.
            iconIndex = count * 5 + slot;
         } else {
            frameIndex = count * 0 + slot;
            iconIndex = count * 4 + slot;
         }
         dispatchCommand(level, cellSeqs[frameIndex], 0, 0);
         // The cell under the cursor gets its frame but no icon. The top four bits of the cell
         // value are masked off before the icon is drawn.
         if (cursorCell != slot) {
            drawElementLabel(cells[slot] & 0xfffffff, level, cellSeqs[iconIndex], 0, 0);
         }
      }
   }

   /**
    * The bounds can be passed in either order, and both ends are inclusive.
    */
   public static boolean inRange(int value, int bound1, int bound2) {
      boolean result = false;
      if (bound1 < bound2) {
         if (value >= bound1 && value <= bound2) {
            result = true;
         }
      } else if (value >= bound2 && value <= bound1) {
         result = true;
      }

      return result;
   }

   static boolean isTargetable(Actor actor) {
      return targetingDisabled ? false : actor.kind == 100 || actor.kind == 101 || actor.kind == 103 || actor.kind == 105;
   }

   static boolean isBefore(Actor first, Actor second) {
      return first.layer < second.layer ? true : first.layer == second.layer && first.posY < second.posY;
   }

   public static boolean updateTransition(boolean applyPending) {
      // A pending transition forces the animation to run backward, even if it was running forward.
      if (pendingTrans != 0 && animPhase != -1) {
         animPhase = -1;
      }

      // A positive phase counts elapsedMs up to 300, and a negative phase counts it down to 0. The
      // method returns true only on the frame where the animation finishes.
      if (animPhase > 0) {
         elapsedMs += (long) MathUtil.frameTime;
         needsRedraw = true;
         if (elapsedMs > 300L) {
            elapsedMs = 300L;
            animPhase = 0;
            return true;
         }
      } else if (animPhase < 0) {
         elapsedMs -= (long) MathUtil.frameTime;
         needsRedraw = true;
         if (elapsedMs <= 0L) {
            elapsedMs = 0L;
            animPhase = 0;
            if (applyPending) {
               if (pendingTrans == 4) {
                  // When returning to mode 15 with a combo count of 10, the count is raised to 15
                  // and state 4 is entered instead of the saved mode.
                  if (targetState == 15 && comboCount == 10) {
                     comboCount = 15;
                     setState(4);
                  } else {
                     setState(targetState);
                  }
               } else if (pendingTrans == 1) {
                  setState(4);
               } else if (pendingTrans == 2) {
                  dialogActive = true;
                  animPhase = 1;
                  dialogOpen = false;
               } else if (pendingTrans == 3) {
                  dialogActive = false;
                  animPhase = 1;
                  dialogOpen = false;
               }
            }

            pendingTrans = 0;
            return true;
         }
      }

      return false;
   }

   public static boolean isEmptyRect(int[] rect) {
      return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
   }

   public static boolean rectsOverlap(int[] rect, int[] other) {
      // An all-zero rectangle never overlaps anything. Otherwise the test is strict on both axes,
      // so rectangles that only touch at an edge do not overlap.
      return rect[0] == 0 && rect[2] == 0 && rect[1] == 0 && rect[3] == 0 ? false
            : other[0] == 0 && other[2] == 0 && other[1] == 0 && other[3] == 0 ? false
            : rect[0] < other[2] && rect[2] > other[0] && rect[1] < other[3] && rect[3] > other[1];
   }

   static short[] copyShorts(short[] source) {
      short[] copy = new short[source.length];
      System.arraycopy(source, 0, copy, 0, source.length);
      return copy;
   }

   public static void showLoading() {
      stopMusic();
      setState(19);
      setSoftKeys(-1, -1, false);
   }

   public static void openChoiceScreen() {
      stopMusic();
      if (choiceIndex < 0 || choiceIndex >= 2) {
         choiceIndex = 0;
      }
      setState(20);
      setSoftKeys(-1, -1, false);
   }

   public static int getQteProgress() {
      return qteProgress;
   }

   // Returns 1 when the quick-time event succeeds, 2 when it fails, 0 while it runs.
   public static int updateQte() {
      switch (qteType) {
         case 1:
            // Type 1 is a key sequence. Any press is checked against the key expected at the
            // current step. A wrong key starts the failure animation (animation key + 102) on that
            // step's sprite instead of advancing.
            if (isKeyPressed(32767)) {
               if (isKeyPressed(1 << qteKeys[qteStep])) {
                  qteStep++;
                  if (qteStep >= qteSprites.length) {
                     qteActive = false;
                     return 1;
                  }
                  break;
               }
               if (qteSprites != null && qteSprites[qteStep] != null) {
                  qteSprites[qteStep].setAnimation(qteKeys[qteStep] + 102, 1);
               }
            }
            break;
         case 2:
            qteX = toScreenX(player.posX);
            qteY = toScreenY(player.posY) + player.offsetY;
            if (isKeyPressed(32)) {
               // Type 2 is button mashing. Each press adds 25 and each frame without a press
               // subtracts 2, with the value held between 0 and 100. Four presses are enough to
               // succeed.
               qteProgress += 25;
               playSound(15);
            } else {
               qteProgress -= 2;
            }
            if (qteProgress < 0) {
               qteProgress = 0;
            }
            if (qteProgress >= 100) {
               qteProgress = 100;
               return 1;
            }
            break;
         case 3:
            qteX = toScreenX(player.posX);
            qteY = toScreenY(player.posY) + player.offsetY;
            if (isKeyPressed(32767)) {
               playSound(15);
               // Type 3 is a single press. The first key pressed decides the result at once.
               return isKeyPressed(qteKeys[0]) ? 1 : 2;
            }
            break;
         default:
            break;
      }
      // The event fails as soon as any sprite has finished a failure animation, meaning an
      // animation numbered 102 or higher.
      int index = 0;
      int result;
      while (true) {
         if (index >= qteSprites.length) {
            result = 0;
            break;
         }
         if (qteSprites != null && qteSprites[index] != null && qteSprites[index].getAnimation() >= 102 && qteSprites[index].isFinished()) {
            qteActive = false;
            result = 2;
            break;
         }
         index++;
      }
      return result;
   }

   public static boolean isQteDone() {
      return !qteActive;
   }

   public static void resetQte() {
      qteSprites = null;
      qteActive = false;
      qteStep = 0;
   }

   public static void drawGauge() {
      if (qteActive) {
         switch (qteType) {
            case 1:
               for (int index = 0; index < qteSprites.length; index++) {
                  // Steps that are already completed are no longer drawn. Only the current step
                  // and the later ones stay visible.
                  if (qteStep <= index) {
                     qteSprites[index].update(MathUtil.frameTime);
                     qteSprites[index].setPosition(qteX + qteOffsets[index], qteY);
                     qteSprites[index].draw();
                  }
               }
               break;
            case 2:
               qteSprites[0].update(MathUtil.frameTime);
               qteSprites[0].setPosition(qteX, qteY - 75);
               qteSprites[0].draw();
               MathUtil.graphics.setColor(0);
               MathUtil.fillRect(MathUtil.graphics, qteX - 13, qteY - 76, 27, 6);
               MathUtil.graphics.setColor(16777215);
               MathUtil.fillRect(MathUtil.graphics, qteX - 12, qteY - 75, 25, 4);
               MathUtil.graphics.setColor(16711680);
               // The red fill scales progress from 0–100 to the 25-pixel bar. For example,
               // progress 60 fills 15 pixels.
               MathUtil.fillRect(MathUtil.graphics, qteX - 12, qteY - 75, qteProgress * 25 / 100, 4);
               break;
            case 3:
               qteSprites[0].update(MathUtil.frameTime);
               qteSprites[0].setPosition(qteX - 12, qteY - 75);
               qteSprites[0].draw();
               break;
            default:
               break;
         }
      }
   }

   public static void triggerSpecial() {
      if (switchActor != null) {
         switchActor.setStateSimple(48);
         switchActor.state = 1;
         switchActor.setAnimation(0, 1);
         playSound(11);
      }
   }

   public static boolean isSwitchIdle() {
      return switchActor != null && switchActor.state == 0;
   }

   public static void cancelDrag() {
      dragActive = false;
      dragSource = -1;
      dragTarget = -1;
   }

   public static void cancelSwap() {
      swapActive = false;
      swapSource = -1;
      swapTarget = -1;
   }

   public static void stopMusic() {
      SoundManager.stopAllChannels();
   }

   public static void showHud() {
      stopSfx(1);
   }

   public static void hideHud() {
      stopSfx(0);
   }

   static void initTables() {
      layerTilesA = new short[33][][];
      layerTilesB = new short[33][][];

      for (int index = 0; index < 33; ++index) {
         layerTilesA[index] = (short[][]) null;
         layerTilesB[index] = (short[][]) null;
      }

      cellSprites = (short[][]) null;
      cellSeqs = (short[][]) null;
      cellSeqsB = (short[][]) null;
      cellActors = null;
      levelLoaded = false;
   }

   static int headerByteCount() {
      return 8;
   }

   static int headerFieldCount() {
      return 5;
   }

   static boolean isLoaded() {
      return levelLoaded;
   }

   static void updateLayout() {
      allocateCellBuffers(levelIndex, levelSub, itemQueue);
   }

   static void layoutBoth() {
      if (isLoaded()) {
         drawSpriteLayer(itemQueue, levelIndex, selectedItem, cellWidth);
      } else {
         drawRow(itemQueue, levelIndex, levelSub, selectedItem, cellWidth, gridHeight, cellHeight);
      }

   }

   static void drawOverlay() {
      drawRing(levelCells, levelIndex, levelSub, dialogChoice, 2, 0, 2);
   }

   static void drawFrames() {
      drawRow(itemQueue, levelIndex, levelSub, selectedItem, cellWidth, gridHeight, cellHeight);
   }

   static int readRecord202(byte[] data, int offset, short[] header) {
      offset = readPackedShorts(data, offset, header);
      header[5] = MathUtil.readShort(data, offset);
      offset += 2;
      header[6] = MathUtil.readShort(data, offset);
      offset += 2;
      header[7] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[8] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[9] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[10] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[11] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      header[12] = (short) (MathUtil.readByte(data, offset) & 255);
      ++offset;
      return offset;
   }

   public static void saveRecord() {
      RecordStore store = null;

      try {
         store = RecordStore.open("/RECORD_LANG", true);
         ByteArrayOutputStream stream = new ByteArrayOutputStream(7);
         new DataOutputStream(stream).writeInt(currentLanguage);
         byte[] data = stream.toByteArray();
         // The language is stored as a single int in record 1. The record is added on the first
         // save and overwritten on later saves.
         if (store.getNumRecords() == 0) {
            new StringBuffer().append("add new record id = ").append(store.addRecord(data, 0, data.length)).toString();
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
         new StringBuffer().append("Error: ").append(e).toString();
      }

      try {
         store.close();
      } catch (Exception e) {}

   }

   public static void setState(int state) {
      resetKeys();
      // Moving from state 11 to state 15 sets resumeFlag. States 11, 12 and 14 are the only modal
      // states.
      if (currentState == 11 && state == 15) {
         resumeFlag = true;
      }

      nextState = state;
      stateChangeRequested = true;
      subState = 0;
      if (state != 11 && state != 12 && state != 14) {
         blinkDisabled = false;
      } else {
         blinkDisabled = true;
      }

   }

   public static void setCellValue(int value, int x, int y) {
      // Coordinates outside the grid size held in cameraOffsets are ignored. The value is stored
      // minus one, so a value of 1 becomes byte 0.
      if (x >= 0 && x < cameraOffsets[0] && y >= 0 && y < cameraOffsets[1]) {
         mapCells[cameraOffsets[0] * y + x] = (byte) (value - 1);
      }

   }

   static void drawLayer(int level, int index, int x, int y) {
      if (layerTilesA[level][index] != null) {
         dispatchCommand(level, layerTilesA[level][index], x, y);
      }
   }

   static void allocateTables(int mode, int columns, int[] cells) {
      int spriteCount = cells.length * 4;
      int entryCount = cells.length * 4 + spriteCount;
      cellActors = new Sprite[spriteCount];
      cellSprites = new short[entryCount][];
   }

   public static void loadDialogItems(int mode, int[] cells, int level) {
      levelLoaded = true;
      levelIndex = level;
      lastCellA = -1;
      lastCellB = -1;
      lastCellC = -1;
      levelCells = cells;
      // A level's tile list starts with two entries and then holds pairs of frame data and icon
      // data, one pair per cell. For example, 10 entries give 4 cells.
      int cellCount = (layerTilesA[level].length - 2) / 2;
      cellIndexes = new int[cellCount][];
      updateLayout();

      for (int cell = 0; cell < cellCount; ++cell) {
         int entry = cell * 2 + 2;
         if (entry >= layerTilesA[level].length || layerTilesA[level][entry] == null) {
            break;
         }

         short x = layerTilesA[level][entry][2];
         short y = layerTilesA[level][entry][3];
         short normalStyle = layerTilesA[level][entry][6];
         short highlightStyle = layerTilesA[level][entry][8];
         int normalIndex = cellCount * 0 + cell;
         short[] normalSeq = buildCellSequence(level, normalIndex, x, y, layerTilesA[level][entry]);
         cellSeqs[normalIndex] = normalSeq;
         cellIndexes[cell] = actorBoundsOf(normalSeq);
         short[] normalIcon = layerTilesA[level][entry + 1];
         cellSeqs[cellCount * 4 + cell] = normalIcon;
         int highlightIndex = cellCount * 1 + cell;
         // Style field 6 is replaced with the highlight style only while the highlight sequence is
         // built, then set back. If the restore is skipped, the level data stays highlighted.
         layerTilesA[level][entry][6] = highlightStyle;
         short[] highlightSeq = buildCellSequence(level, highlightIndex, x, y, layerTilesA[level][entry]);
         cellSeqs[highlightIndex] = highlightSeq;
         short[] highlightIcon = layerTilesA[level][entry + 1];
         cellSeqs[cellCount * 5 + cell] = highlightIcon;
         layerTilesA[level][entry][6] = normalStyle;
      }

   }

   static void drawSprite(int layer, short[] rect, int offsetX, int offsetY) {
      int x = rect[2] + offsetX;
      int y = rect[3] + offsetY;
      short width = rect[5];
      short height = rect[6];
      int red = rect[8] & 255;
      int green = rect[9] & 255;
      int blue = rect[10] & 255;
      int alpha = rect[7] & 255;
      // The colour is packed as ARGB. Alpha 0 draws nothing, alpha 255 uses the solid fill, and
      // any other alpha uses the blended fill.
      int color = red << 16 | alpha << 24 | green << 8 | blue;
      if (alpha != 0) {
         if (alpha == 255) {
            MathUtil.setSolidColor(color);
            MathUtil.fillSolidRect(x, y, width, height);
         } else {
            MathUtil.setAlphaColor(color);
            MathUtil.fillAlphaRect(MathUtil.graphics, x, y, width, height);
         }
      }

   }

   public static void drawFade(Graphics g) {
      if (cameraY > 0) {
         // cameraX holds the RGB fade colour and cameraY holds the fade alpha. Nothing is drawn
         // while the alpha is 0.
         MathUtil.setAlphaColor(cameraX | cameraY << 24);
         MathUtil.fillAlphaRect(g, 0, 0, 480, 320);
      }

   }

   public static void setMessage(String key) {
      dialogActive = false;
      dialogId = -1;
      dialogKey = key;
      currentText = sprites[7].wrapText(dialogKey, 430);
      sprites[7].setText(currentText);
      SpriteSheet font = sprites[7];
      dialogWidth = SpriteSheet.getTextWidth();
      needsRedraw = true;
   }

   static void resetAll(boolean restore) {
      backBuffer = null;
      introSprite = null;
      firstFrame = true;
      paused = false;
      introDone = true;
      processedEvents = 0;
      pendingEvents = 0;
      focusActor = null;
      player = null;
      bgSprite = null;
      arrowObject = null;
      triggerActor = null;
      spawnActor = null;
      cursorSprite = null;
      bossSprite = null;
      leaderActor = null;
      followerActor = null;
      allyActor = null;
      rivalActor = null;
      escortActor = null;
      pendingSprite = null;
      switchActor = null;
      countEA = 0;
      hintSprite = null;
      titleSprite = null;
      blockCount = 0;
      eventCount = 0;
      // This resets the fade to white with zero alpha, so drawFade stays inactive.
      cameraX = 16777215;
      cameraY = 0;
      if (overlay != null) {
         overlay.free();
         overlay.clearSprites();
         overlay = null;
      }

      stepCount = 0;
      waveCount = 0;
      Actor.raceTime = 0;
      blockCount = 0;
      resetFade();

      if (effectPool != null) {
         // The pools are cleared using fixed sizes of 300, 600 and 100, so each pool must be
         // allocated with at least that many slots.
         for (int index = 0; index < 300; ++index) {
            if (effectPool[index] != null) {
               effectPool[index] = null;
            }
         }
      }

      effectCount = 0;
      if (bulletPool != null) {
         for (int index = 0; index < 600; ++index) {
            if (bulletPool[index] != null) {
               bulletPool[index] = null;
            }
         }
      }

      fixedActorCount = 0;
      if (fixedActors != null) {
         for (int index = 0; index < 100; ++index) {
            if (fixedActors[index] != null) {
               fixedActors[index] = null;
            }
         }
      }

      setOrigin(0, 0);
      selectedSlot = -1;
      hoveredSlot = -1;
      lastIndex = -1;
      Actor.frameCounter = 0;
      if (restore) {
         restoreDefaults();
      }

      endBoost();
      resetQte();
      Actor.resetFreeSlots();
      MathUtil.stopAllEffects();
   }

   static void drawRow(int[] cells, int level, int sub, int selected, int count, int start, int visible) {
      // The selected slot is drawn in the first pass, the others in the second.
      for (int pass = 0; pass < 2; pass++) {
         for (int row = 0; row < MathUtil.minOf(count, visible); row++) {
            int slot = (start + row) % count;
            int spacing = 20 + 20;
            int scrollY = -(start * 40);
            // The first pass draws every slot except the selected one, and the second pass draws
            // only the selected slot, so the selected slot is drawn on top.
            if ((selected == slot || pass != 0) && (selected != slot || pass != 1)) {
               int frameIndex;
               int iconIndex;
               if (selected == slot) {
                  // While the backward transition runs, the selected slot blinks between band 0
                  // and band 3. Transition 2 blinks only when the dialog id is not 18.
                  if (animPhase == -1 && pendingTrans != 2 || animPhase == -1 && pendingTrans == 2 && dialogId != 18) {
                     frameIndex = elapsedMs / 50L % 2L != 0L ? count * 0 + slot : count * 3 + slot;
                     iconIndex = count * 7 + slot;
                  } else {
                     frameIndex = count * 1 + slot;
                     iconIndex = count * 5 + slot;
                  }
                  cursorPositions[0][0] = cellSprites[frameIndex][2];
                  cursorPositions[0][1] = cellSprites[frameIndex][3];
                  cursorPositions[1][0] = cellSprites[iconIndex][2];
                  cursorPositions[1][1] = cellSprites[iconIndex][3];
               } else if ((cells[slot] & 0x80000000) == Integer.MIN_VALUE) {
                  frameIndex = count * 2 + slot;
                  iconIndex = count * 6 + slot;
               } else {
                  frameIndex = count * 0 + slot;
                  iconIndex = count * 4 + slot;
               }
               int offsetX = scrollPositions[row + 2][0] >> 8;
               int offsetY = scrollPositions[row + 2][1] >> 8;
               // In state 6, both the scroll offset and the per-row offset are dropped.
               if (currentState == 6) {
                  scrollY = 0;
                  offsetX = 0;
                  offsetY = 0;
               }
               dispatchCommand(level, cellSprites[frameIndex], offsetX + 0, scrollY + offsetY);
               if (cursorCell != slot) {
                  drawElementLabel(cells[slot] & 0xfffffff, level, cellSprites[iconIndex], offsetX, offsetY + scrollY);
               }
            }
         }
      }

   }

   public static boolean matchesFlag(byte value) {
      return containsByte(defaultSeq, value);
   }

   static boolean isSpecialTarget(Actor actor) {
      return actor.kind == 100 && (actor.params[0] == 6 || actor.isActive()) && (actor.flags2 & 0x10) == 0 ? true
            : actor.kind == 9 && actor.params[7] == 4 && rectsIntersect(actor.hitBox, cameraBoundsMax) ? true
            : (actor.flags2 & 0x10) == 0 && (actor.flags2 & 0x8000) == 0 && !isTargetable(actor) ? (actor.flags2 & 8) != 0 || rectsIntersect(actor.hitBox, cameraBoundsMin) : false;
   }

   public static boolean contains(int[] inner, int[] outer) {
      return inner[0] >= outer[0] && inner[1] >= outer[1] && inner[2] <= outer[2] && inner[3] <= outer[3];
   }

   public static int findEmptyCell(int row, int start, int step) {
      // The search walks from start in steps of step until it finds a solid tile, then returns
      // that distance. It returns 0 if the row is out of range or the walk leaves the grid.
      int pos = start + step;
      int result;
      while (!Actor.isWalkableType(getTileLevel(row, pos))) {
         if (start < 0 || start >= cameraOffsets[1]) {
            result = 0;
            return result;
         }
         pos += step;
         if (pos < 0 || pos >= cameraOffsets[1]) {
            result = 0;
            return result;
         }
      }

      result = pos - start;
      return result;
   }

    public static int screenMode;
    public static int focusIndex2;
    public static boolean stepDone;
    public static int scratchCounterA;
    public static boolean hasBonus;
    public static Sprite bossAnim;
    static byte[] emptyBytesF = new byte[0];
    public static int[] screenArgs = new int[11];
    static String currentText2;
    public static int countEA;

    static int readRecord203(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = MathUtil.readShort(data, pos);
        pos += 2;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        out[7] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[13] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[14] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[15] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[16] = ((short)(MathUtil.readByte(data, pos) & 255));
        return pos + 1;
    }

    static String formatThousands(String number) {
        int length = number.length();
        // A string of length L gets (L - 1) / 3 commas. For example, "1234567" becomes
        // "1,234,567". Commas are inserted from the right, so earlier inserts never shift later
        // positions. A leading minus sign is counted as a digit.
        int separators = (length % 3 == 0) ? ((length / 3) - 1) : (length / 3);
        StringBuffer buffer = new StringBuffer(number);
        int index = 0;
        while (index < separators) {
            int position = length - ((index + 1) * 3);
            buffer.insert(position, ',');
            index++;
        }
        return buffer.toString();
    }

    public static void reloadTexts() {
        GameScene.loadLanguage();
        GameScene.loadStrings(GameScene.languageSuffix(GameScene.currentLanguage), 0);
    }

    public static void setGridWindow(int idx, int total) {
        GameScene.gridHeight = 0;
        GameScene.cellHeight = total;
        // A negative idx selects column 0. A value beyond cellWidth resets to 0. gridHeight
        // becomes how far selectedItem reaches past the last visible slot: with total 5 and value 7,
        // gridHeight is 3.
        GameScene.selectedItem = (idx < 0) ? 0 : GameScene.screenArgs[idx];
        if (GameScene.selectedItem > GameScene.cellWidth) {
            GameScene.selectedItem = 0;
        }
        if (GameScene.selectedItem > (GameScene.cellHeight - 1)) {
            GameScene.gridHeight = (GameScene.selectedItem - (GameScene.cellHeight - 1));
        }
    }

    static void placeLayerCell(int level, int row, int x, int y) {
        GameScene.updateSpriteCell(level, GameScene.layerTilesA[level][row], x, y);
    }

    static void allocateCellBuffers(int level, int sub, int[] cells) {
        int count = cells.length;
        // total is twice count. This function only allocates the arrays and does not fill them.
        int total = cells.length + count;
        GameScene.cellActors = new Sprite[count];
        GameScene.cellSeqs = new short[total][];
    }

    static void loadLevelIfNeeded(int level, boolean usePack) {
        // Data already loaded for a level is reused. Otherwise it is read, inside pack "/20" when
        // usePack is set, and the pack is closed again after the read.
        if(GameScene.layerTilesA[level] != null) {
            GameScene.copyLevelData(level);
        } else {
            if(usePack) {
                MathUtil.openPack("/20");
            }

            GameScene.loadLayer(level);
            if(usePack) {
                MathUtil.closePack();
            }
        }
    }

    // Builds four variants of every cell (frame and sequence swapped), then restores the originals.
    public static void loadMenuItems(int mode, int[] cells, int level) {
        GameScene.levelLoaded = true;
        GameScene.levelIndex = level;
        GameScene.lastCellA = -1;
        GameScene.lastCellB = -1;
        GameScene.lastCellC = -1;
        // The level table holds two header rows followed by a pair of rows per cell (frame row,
        // sequence row). A table of 10 rows gives (10 - 2) / 2 = 4 cells.
        int count = (GameScene.layerTilesA[level].length - 2) / 2;
        if(GameScene.screenMode == 10 && !GameScene.hasBonus) {
            // One fewer index entry is allocated in mode 10 without the bonus. This must match the
            // bounds check at line 185.
            GameScene.cellIndexes = new int[count - 1][];
        } else {
            GameScene.cellIndexes = new int[count][];
        }

        GameScene.refreshLevel(false);
        int cell = 0;
        while(cell < count) {
            int row = cell * 2 + 2;
            // Stops the whole build early, not just this cell, when the row pair runs past the
            // level table or a row is null, so later cells keep whatever cellSprites held before.
            if(row >= GameScene.layerTilesA[level].length || GameScene.layerTilesA[level][row] == null) {
                return;
            }

            short cellX = GameScene.layerTilesA[level][row][2];
            short cellY = GameScene.layerTilesA[level][row][3];
            // originalFrame and originalSeq are read before any write so that lines 202 and 203
            // can put the level table back exactly as it was. Later draws depend on that restore.
            short originalFrame = GameScene.layerTilesA[level][row][6];
            short altFrame = GameScene.layerTilesA[level][row][8];
            short baseFrame = GameScene.layerTilesA[level][row][6];
            short thirdFrame = GameScene.layerTilesA[level][row][7];
            short originalSeq = GameScene.layerTilesA[level][row + 1][8];
            short firstSeq = GameScene.layerTilesA[level][row + 1][8];
            short altSeq = GameScene.layerTilesA[level][row + 1][15];
            short thirdSeq = GameScene.layerTilesA[level][row + 1][8];
            // Each cell is stored in up to eight slots of cellSprites spaced count apart: slots 0
            // to 3 hold bounds built from four frame/sequence combinations, slots 4 to 7 hold the
            // matching sequence rows. With count = 3, cell 1 lands in slots 1, 4, 7 and 10 for
            // bounds and 13, 16, 19 and 22 for sequences.
            GameScene.cellSprites[(cell + ((count * 0)))] = GameScene.buildCellSequence(level, cell + ((count * 0)), cellX, cellY, GameScene.layerTilesA[level][row]);
            // In screen mode 10 without the bonus, cellIndexes has one fewer entry than count, so
            // the last cell gets bounds in cellSprites but no index entry.
            if(cell < GameScene.cellIndexes.length) {
                GameScene.cellIndexes[cell] = GameScene.actorBoundsOf(GameScene.cellSprites[(cell + ((count * 0)))]);
            }

            // Slot 4 keeps a reference to the live sequence row, not a copy, so it sees the
            // temporary writes below and the final restore. Slots 5 to 7 take copies made while
            // each variant is in place.
            GameScene.cellSprites[(cell + ((count * 4)))] = GameScene.layerTilesA[level][row + 1];
            GameScene.layerTilesA[level][row][6] = altFrame;
            GameScene.layerTilesA[level][row + 1][8] = firstSeq;
            GameScene.cellSprites[(cell + ((count * 1)))] = GameScene.buildCellSequence(level, cell + ((count * 1)), cellX, cellY, GameScene.layerTilesA[level][row]);
            GameScene.cellSprites[(cell + ((count * 5)))] = GameScene.copyShorts(GameScene.layerTilesA[level][row + 1]);
            GameScene.layerTilesA[level][row][6] = baseFrame;
            GameScene.layerTilesA[level][row + 1][8] = altSeq;
            GameScene.cellSprites[(cell + ((count * 2)))] = GameScene.buildCellSequence(level, cell + ((count * 2)), cellX, cellY, GameScene.layerTilesA[level][row]);
            GameScene.cellSprites[(cell + ((count * 6)))] = GameScene.copyShorts(GameScene.layerTilesA[level][row + 1]);
            GameScene.layerTilesA[level][row][6] = thirdFrame;
            GameScene.layerTilesA[level][row + 1][8] = thirdSeq;
            GameScene.cellSprites[(cell + ((count * 3)))] = GameScene.buildCellSequence(level, cell + ((count * 3)), cellX, cellY, GameScene.layerTilesA[level][row]);
            GameScene.cellSprites[(cell + ((count * 7)))] = GameScene.copyShorts(GameScene.layerTilesA[level][row + 1]);
            GameScene.layerTilesA[level][row][6] = originalFrame;
            GameScene.layerTilesA[level][row + 1][8] = originalSeq;
            cell++;
        }

    }

    static void updateSpriteCell(int level, short[] cell, int x, int y) {
        boolean visible = (cell[10] == 1) ? true : false;
        if(visible) {
            short spriteIndex = cell[5];
            short frame = cell[6];
            short unusedValue = cell[7];
            short actorIndex = cell[17];
            short depth = cell[14];
            short offsetX = cell[15];
            short offsetY = cell[16];
            SpriteSheet sprite = GameScene.sprites[UiTables.stateIds[spriteIndex]];
            if(sprite != null) {
                if(GameScene.difficulty == 0 || GameScene.difficulty == 2 || GameScene.pendingDamage == 0) {
                    // Parallax applies only when difficulty is 0 or 2, or when there is no pending
                    // damage. distance shrinks as pendingDamage and the cell's depth grow. For
                    // example, depth 100 with no damage gives 300, which makes step 300 * 50 /
                    // 1000 = 15.
                    int distance = 400 - GameScene.pendingDamage - depth;
                    int baseX = -(offsetX * 5) / 100;
                    int baseY = -(offsetY * 5) / 100;
                    int step = distance * 50 / 1000;
                    if(step >= 0) {
                        int tail = 0;
                        int sum = 0;
                        // (sum - tail) is the sum of 1..step-1, so the share of the offset applied
                        // grows roughly with step squared. With step 15, sum = 210, tail = 15 +
                        // ... + 20 = 105, and the cell moves 105/210 = half of offsetX plus baseX.
                        // A step of 21 or more applies the full offset.
                        for(int k = 1; k <= 20; k++) {
                            sum += k;
                            if(k >= step) {
                                tail += k;
                            }
                        }

                        x = (sum - tail) * offsetX / sum + baseX + x;
                        y = (sum - tail) * offsetY / sum + baseY + y;
                    }
                    else {
                        int tail = 0;
                        int sum = 0;
                        // When distance is negative, only baseX and baseY (5% of the offset,
                        // negated) are applied, scaled by how many of 1..5 fall at or above -step.
                        // A step of -1 gives the full base, and -6 or less gives none.
                        for(int k = 1; k <= 5; k++) {
                            sum += k;
                            if(k >= -step) {
                                tail += k;
                            }
                        }

                        x = baseX * tail / sum + x;
                        y = baseY * tail / sum + y;
                    }
                }

                // The sprite's palette is saved and restored after drawing, so the per-cell
                // palette in cell[8] only affects this draw.
                int palette = sprite.currentPalette();
                if(cell[9] == 1) {
                    sprite.setPalette(cell[8]);
                }

                // cell[17] of -1 means no actor. readAnimRecord always sets it to -1. An actor
                // with a negative anim falls back to a plain frame draw.
                if((actorIndex >= 0) && (GameScene.cellActors[actorIndex].getAnimation() >= 0)) {
                    GameScene.cellActors[actorIndex].setPosition(x + cell[2], y + cell[3]);
                    GameScene.cellActors[actorIndex].draw();
                }
                else {
                    sprite.drawFrame(MathUtil.graphics, frame, cell[2] + x, cell[3] + y, 0);
                }

                sprite.setPalette(palette);
            }
        }
    }

    // Types the text out letter by letter with a random trailing letter, then fades it out.
    public static void drawCurrentText(final Graphics g) {
        if(GameScene.currentText2 != null) {
            GameScene.dialogState[2]++;
            String text;
            // dialogState[1] is the length to type out and dialogState[2] is the letters shown so
            // far. While typing, a random capital A to Z stands in for the next letter.
            if(GameScene.dialogState[2] < GameScene.dialogState[1]) {
                text = new StringBuffer().append(GameScene.currentText2.substring(0, GameScene.dialogState[2])).append((char)(MathUtil.random(0, 25) + 65)).toString();
            }
            else {
                text = GameScene.currentText2;
                GameScene.dialogState[4] -= 3;
                // Alpha drops by 3 each frame and the text is cleared once the next step would
                // reach zero. Alpha 100 maps to opacity 255 through * 255 / 100.
                if(GameScene.dialogState[4] - 3 <= 0) {
                    GameScene.clearCurrentText();
                }

                GameScene.sprites[6].setPaletteAlpha(0, GameScene.dialogState[4] * 255 / 100);
            }

            GameScene.sprites[6].setPalette(0);
            GameScene.sprites[6].drawString(g, text, 20, 240, 20);
            // Alpha is reset to fully opaque after drawing because sprites[6] is shared with other
            // text.
            GameScene.sprites[6].setPaletteAlpha(0, 255);
        }
    }

    public static void insertEffect(final Actor actor) {
        // The pool keeps at most 299 effects, and any further insert is dropped silently. Actors
        // are kept ordered by isBefore: a new actor goes in front of the first entry it precedes,
        // otherwise at the end.
        if(GameScene.countEA < 299) {
            int i = 0;
            while(i < GameScene.countEA) {
                if(isBefore(actor, GameScene.effectPool[i])) {
                    insertActorAt(GameScene.effectPool, actor, i, GameScene.countEA);
                    ++GameScene.countEA;
                    return;
                }
                ++i;
            }
            insertActorAt(GameScene.effectPool, actor, GameScene.countEA, GameScene.countEA);
            ++GameScene.countEA;
        }
    }

    public static void resetCounters(final boolean b) {
        GameScene.score = 0;
        GameScene.focusIndex2 = 0;
        GameScene.cameraBounds[0] = 0;
        GameScene.cameraBounds[1] = 0;
        GameScene.cameraBounds[2] = 0;
        GameScene.cameraBounds[3] = 0;
        if(b) {
            GameScene.cameraBounds[4] = 0;
        }
    }

    public static boolean isFlagMatched(final byte b) {
        boolean b2;
        if(resolveCacheIndex(b) != -1) {
            b2 = true;
        }
        else if(GameScene.cacheMode == 0) {
            b2 = containsByte(GameScene.emptyBytesF, b);
        }
        else if(GameScene.cacheMode == 1) {
            if(GameScene.progress == 3) {
                b2 = containsByte(GameScene.emptyBytesE, b);
            }
            else if(GameScene.progress >= 13 && GameScene.progress < 57) {
                b2 = containsByte(GameScene.emptyBytesG, b);
            }
            else {
                b2 = false;
            }
        }
        else {
            b2 = false;
        }
        return b2;
    }

    public static int[] mergeBounds(int[] bounds, int[] other) {
        bounds[0] = MathUtil.min(bounds[0], other[0]);
        bounds[1] = MathUtil.min(bounds[1], other[1]);
        bounds[2] = MathUtil.max(bounds[2], other[2]);
        bounds[3] = MathUtil.max(bounds[3], other[3]);
        return bounds;
    }

    public static int randomInclusive(int min, int max) {
        // MathUtil.random's upper bound is treated as exclusive, so max + 1 includes max itself.
        return MathUtil.random(min, max + 1);
    }

    static int readRecord204(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = MathUtil.readShort(data, pos);
        pos += 2;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        out[7] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = MathUtil.readShort(data, pos);
        pos += 2;
        out[13] = MathUtil.readShort(data, pos);
        pos += 2;
        out[14] = MathUtil.readShort(data, pos);
        pos += 2;
        out[15] = ((short)(MathUtil.readByte(data, pos) & 255));
        return pos + 1;
    }

    public static void reloadLevelTexts() {
        GameScene.loadLanguage();
        GameScene.loadStrings(GameScene.languageSuffix(GameScene.currentLanguage), GameScene.currentLevel + 1);
    }

    public static void applyModeOffsets(int mode) {
        if(!GameScene.hasDifficultyFlag(256) && !GameScene.hasDifficultyFlag(512)) {
            if(GameScene.hasDifficultyFlag(2048)) {
                GameScene.adjustParam(200, -60);
                GameScene.adjustParam(202, 100);
            } else if(GameScene.hasDifficultyFlag(1024)) {
                GameScene.adjustParam(202, -70);
                GameScene.adjustParam(203, -80);
            }
        } else {
            GameScene.adjustParam(200, -60);
            GameScene.adjustParam(201, -50);
        }
    }

    public static void drawDebugCell(int mode, int x, int y) {
        int value = GameScene.getTileLevel((GameScene.cameraX2 + x) / 30, (GameScene.cameraY2 + y) / 30);
        if(value > 0) {
            MathUtil.graphics.setColor(GameScene.tileColors[value]);
            MathUtil.fillRect(MathUtil.graphics, x, y, 30, 30);
            MathUtil.graphics.drawStringWithAnchor(new StringBuffer().append("").append(value).toString(), x + 15, y + 15, 0);
        }
    }

    static void setPanelFrame(int level, int row, int frameA, int frameB) {
        if(GameScene.layerTilesA[level][row][0] == 205) {
            GameScene.layerTilesA[level][row][6] = (short) frameA;
            GameScene.layerTilesA[level][row][7] = (short) frameB;
        }
    }

    public static void setGamePaused(boolean paused) {
        GameScene.gamePaused = paused;
    }

    static boolean isPriorityActor(Actor actor) {
        boolean result;
        switch(actor.kind) {
            case 0:
            case 2:
            case 200:
            case 201:
            case 202:
            case 203:
                result = true;
                break;
            default:
                result = GameScene.player.target != null && actor.groupId == GameScene.player.target.groupId;
                break;
        }
        return result;
    }

    // Octagonal approximation of the length of (dx, dy).
    public static int approxDistance(int dx, int dy) {
        int result;
        if(dx == 0 && dy == 0) {
            result = 0;
        } else {
            if(dx < 0) {
                dx = -dx;
            }
            if(dy < 0) {
                dy = -dy;
            }
            int smaller;
            if(dx > dy) {
                smaller = dy;
            } else {
                smaller = dx;
            }
            // Uses max + min * (1 - 1/2 - 1/4 + 1/8) = max + 0.375 * min, with an error of a few
            // percent. For example, (3, 4) gives 7 - 1 - 0 + 0 = 6, against an exact 5. Integer
            // overflow is possible near Integer.MAX_VALUE.
            result = dx + dy - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
        }
        return result;
    }

    static int regionFlags(Actor actor) {
        // Returns 4 for priority actors, 2 for flag 0x8000, 1 for flag 0x20, and 8 for actors
        // outside the camera bounds without flag 4. Everything else gets -16. Earlier tests win.
        return GameScene.isPriorityActor(actor) ? 4 : (actor.flags2 & 0x8000) != 0 ? 2 : (actor.flags2 & 0x20) != 0 ? 1 : (actor.flags2 & 4) == 0 && !GameScene.isInCameraBounds(actor) ? 8 : -16;
    }

    static int readAnimRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[6] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[7] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[13] = MathUtil.readShort(data, pos);
        pos += 2;
        out[14] = MathUtil.readShort(data, pos);
        pos += 2;
        out[15] = MathUtil.readShort(data, pos);
        pos += 2;
        out[16] = MathUtil.readShort(data, pos);
        out[17] = -1;
        // The record ends with two bytes beyond the last short that are skipped and not read.
        return pos + 2 + 2;
    }

    static void nextLanguage() {
        GameScene.currentLanguage++;
        new StringBuffer().append("packname = .................... ").append(GameScene.currentLanguage).toString();
        // currentLanguage wraps from 6 back to 0, matching the seven entries of languageCodes.
        if(GameScene.currentLanguage > 6) {
            GameScene.currentLanguage = 0;
        }
        GameScene.saveRecord();
        GameScene.reloadTexts();
    }

    static void refreshLevel(boolean enable) {
        if(enable) {
            GameScene.allocateCellBuffers(GameScene.levelIndex, GameScene.levelSub, GameScene.itemQueue);
        } else {
            GameScene.allocateCaches(GameScene.levelIndex, GameScene.levelSub, GameScene.itemQueue);
        }
    }

    public static boolean isModelExcluded(int model) {
        boolean result;
        for(int i = 0; i < LayoutConfig.rangeTable.length; i++) {
            if(GameScene.currentLevel == LayoutConfig.rangeTable[i][0] && model == LayoutConfig.rangeTable[i][1]) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    public static int getCellAt(int x, int y) {
        int result;
        if(x >= 0 && x < GameScene.mapInfo[2] && y >= 0 && y < GameScene.mapInfo[3]) {
            int column = x / 30;
            int row = y / 30 - GameScene.getMapTopRow(GameScene.currentLevel);
            // Rows above the map's top row read as 0. Other cells store their map byte plus 1, and
            // anything off the map reads as 2. Columns and rows are 30 pixels.
            result = row < 0 ? 0 : GameScene.mapCells[column + row * GameScene.mapInfo[0]] + 1;
        } else {
            result = 2;
        }
        return result;
    }

    static int readShapeRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        out[5] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[6] = MathUtil.readShort(data, pos);
        pos += 2;
        out[7] = MathUtil.readShort(data, pos);
        pos += 2;
        out[8] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[9] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[10] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[11] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[12] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[13] = ((short)(MathUtil.readByte(data, pos) & 255));
        pos += 1;
        out[14] = ((short)(MathUtil.readByte(data, pos) & 255));
        return pos + 1;
    }

    static void resetLanguageDefault() {
        // Assumes the locale has at least two characters. "ES" maps to slot 3, whose code in
        // languageCodes is "SP". Unknown locales fall back to English.
        String code = GameScene.getLocale().substring(0, 2).toUpperCase();
        if(code.compareTo("EN") == 0) {
            GameScene.currentLanguage = 0;
        } else if(code.compareTo("FR") == 0) {
            GameScene.currentLanguage = 1;
        } else if(code.compareTo("DE") == 0) {
            GameScene.currentLanguage = 2;
        } else if(code.compareTo("ES") == 0) {
            GameScene.currentLanguage = 3;
        } else if(code.compareTo("IT") == 0) {
            GameScene.currentLanguage = 4;
        } else if(code.compareTo("BR") == 0) {
            GameScene.currentLanguage = 5;
        } else if(code.compareTo("PT") == 0) {
            GameScene.currentLanguage = 6;
        } else {
            GameScene.currentLanguage = 0;
        }
    }

    public static void loadModel(int model) {
        // A model loads at most once and only when it is not excluded for the current level and is
        // flagged, in use, or preloaded.
        if(!GameScene.isModelExcluded(model) && (GameScene.flagSet[model] == 1 || GameScene.isMenuType(model) || GameScene.isDisabledId(model)) && GameScene.modelPool[model] == null) {
            GameScene.modelPool[model] = new SpriteSheet();
            switch(model) {
                case 0:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 255, true, true);
                    break;
                case 4:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 2, -1, true, true, false);
                    break;
                case 6:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 3, true, true);
                    break;
                case 8:
                case 11:
                case 14:
                case 32:
                case 33:
                case 34:
                case 37:
                    if(model == 37) {
                        GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 0, -1, true, true, false);
                        break;
                    }
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 2, -1, true, true, false);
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
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 1, 4, 127, true, true, false);
                    // Model 41 gets extra setup after loading: it is configured and two of its
                    // colour ranges are remapped.
                    if(model == 41) {
                        GameScene.setPaletteSlot(GameScene.modelPool[model], 77, 0);
                        GameScene.modelPool[model].remapRange(0, 37, 39);
                        GameScene.modelPool[model].remapRange(0, 56, 57);
                    }
                    break;
                case 13:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 0, false, false);
                    GameScene.modelPool[model].setModuleFlags(0, 1);
                    break;
                case 16:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 31, 0, -1, true, true, false);
                    break;
                case 19:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 31, 0, -1, false, false, false);
                    break;
                case 20:
                    if(GameScene.currentLevel != 5 && GameScene.currentLevel != 8) {
                        GameScene.modelPool[model] = GameScene.loadSprite(model, 5, false, false);
                        break;
                    }
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 255, true, true);
                    break;
                case 21:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 1, true, true);
                    break;
                case 24:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 7, 2, -1, false, false, false);
                    break;
                case 30:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 15, true, true);
                    break;
                case 36:
                    GameScene.modelPool[model] = GameScene.loadPalettedSprite(model, 3, 2, -1, true, false, false);
                    break;
                case 43:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 1, true, true);
                    // Model 43 also creates bossAnim from the freshly loaded sprite, so the sprite
                    // must be in the pool first.
                    GameScene.bossAnim = new Sprite(GameScene.modelPool[43], 0, 0);
                    GameScene.bossAnim.setPosition(480, 320);
                    break;
                default:
                    GameScene.modelPool[model] = GameScene.loadSprite(model, 1, true, true);
                    break;
            }
        }
    }

    public static void startShake(int dx, int dy, int duration) {
        // A new shake is ignored while one is still running, so it never extends or replaces the
        // current one.
        if(GameScene.shakeTime <= 0) {
            GameScene.shakeX = dx;
            GameScene.shakeY = dy;
            GameScene.shakeTime = duration;
        }
    }

    static boolean isInCameraBounds(Actor actor) {
        return GameScene.containsBox(actor.posX, actor.posY, GameScene.cameraBoundsMax);
    }

    static int readSignedRecord(byte[] data, int offset, short[] out) {
        int pos = GameScene.readPackedShorts(data, offset, out);
        // Unlike the other readers, these bytes keep their sign, with no & 255 mask.
        out[5] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[6] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[7] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[8] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[9] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[10] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[11] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[12] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[13] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[14] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[15] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[16] = (short) MathUtil.readByte(data, pos);
        pos += 1;
        out[17] = (short) MathUtil.readByte(data, pos);
        return pos + 1;
    }

    static String getLocale() {
        String locale = null;
        try {
            // A missing property or a security exception both fall back to "EN".
            locale = System.getProperty("microedition.locale");
        } catch (Exception e) {}
        return locale == null ? "EN" : locale;
    }

	static boolean sceneFlag;
	static Actor attachedEntity;
	public static DialogueBox overlay;
	public static boolean menuVisible;
	public static Actor primaryEntity;
	public static Actor secondaryEntity;
	public static Actor tertiaryEntity;
	public static int stateCounter;
	public static boolean promoReady;
	public static boolean promoShown;
	public static int elapsedTime;
	public static int scrollPosition;
	public static int lastSound;
	public static int progress;
	public static int progressMax;
	public static Actor currentElement;
	public static int languageIndex;
	public static boolean systemEventFlag;
	public static boolean dataLoaded;
	public static Sprite loadingSprite;
	public static Sprite loadingOverlay;
	public static String screenText;
	public static short[] textLines;
	public static boolean textScrollable;
	public static int scrollState;
	public static int scrollTop;
	public static int scrollBottom;
	private static int redrawDelay;
	public static boolean dialogAnswered;
	public static boolean extraToggle;
	public static int menuHeight;
	public static int loadingMode;
	public static boolean selectionMade;
	public static Sprite pauseSprite;
	public static boolean tipExpanded;
	public static int menuTop;
	public static boolean hasSaveGame;
	public static boolean progressOverride;
	static Sprite logoSprite;
	static Actor focusEntity;
	public static Actor targetEntity;
	static Actor trackedEntity;
	public static int promoVariant = -1;
	static int animationFrame = 0;
	static int[] coords = new int[4];
	public static int paletteSwap = 0;
	public static int lastChoice = -1;
	public static boolean mainMenuEntered = false;
	public static boolean continueSelected = false;
	public static boolean textDirty = true;
	public static String[] textTable = null;
	public static int pageLeftState = -1;
	public static int pageRightState = -1;
	public static int[] menuItemIds = itemQueue;
	public static int pauseHighlight = -1;
	public static boolean promoViewed = false;
	public static boolean moreGamesSelected = false;
	public static int tipFirstLine = 0;
	public static int tipLastLine = 0;
	public static int tipLineOffset = 0;
	public static boolean tipScrollDone = false;
	public static boolean tipScrollable = false;
	public static byte[] promoData = null;
	public static int[][] itemPositions;
	public static int[][] itemStartPositions;
	public static boolean debugPlayerControl;
	public static boolean debugShowInfo;
	public static boolean debugShowStats;
	public static boolean debugShowBounds;
	public static boolean debugShowLayers;
	public static boolean debugShowExtra;
	public static boolean debugViewMode;
	static int debugMessageTimer;
	public static boolean menuLocked;
	public static boolean mainMenuShown;
	public static boolean overwritePrompt;
	public static boolean promoMissing;
	public static boolean loadingPaused;
	public static int logoPhase;
	private static int[] stateBuffer;
	public static int savedProgress;
	public static boolean primaryToggle;
	public static boolean secondaryToggle;
	static short[][] menuElements;
	static int hiddenItem;
	static int menuLayoutId;
	static int menuLayoutAlt;

	static void drawMenuItems(int x, int y)
	{
		int[] items = menuItemIds;
		int layout = levelIndex;
		int secondaryLayout = menuLayoutAlt;
		int selected = selectedItem;
		int count = cellWidth;
		int first = gridHeight;
		int visible = cellHeight;
		for (int row = 0; row < MathUtil.min(count, visible); row++)
		{
			// Rows wrap: with first = 3 and count = 5, row 2 shows item (3 + 2) % 5 = 0. count
			// must be nonzero before this runs.
			int item = (first + row) % count;
			int spacing = 20 + 20;
			// Rows are 40 pixels apart, so the whole list shifts up by 40 per scrolled item; with
			// first = 2 the base is -80.
			int baseY = -(first * 40);
			int frameElement;
			int labelElement;
			// the element table holds one block of count entries per look; the high bit of an item id picks its alternate look
			if (selected == item)
			{
				frameElement = count * 1 + item;
				labelElement = count * 5 + item;
			}
			else if ((items[item] & 0x80000000) == Integer.MIN_VALUE)
			{
				frameElement = count * 2 + item;
				labelElement = count * 6 + item;
			}
			else
			{
				frameElement = count * 0 + item;
				labelElement = count * 4 + item;
			}
			// Rows 0 and 1 of itemPositions are not menu rows, so menu row n reads entry n + 2.
			// The table must hold at least visible + 2 entries, stored in 8.8 fixed point and
			// shifted down to whole pixels.
			int itemX = itemPositions[row + 2][0] >> 8;
			int itemY = itemPositions[row + 2][1] >> 8;
			dispatchCommand(layout, cellSprites[frameElement], 0, baseY + 0 + itemY);
			if (cursorCell != item)
			{
				// The low 28 bits are the item id; the top bit marks the alternate look and must
				// be masked off before comparing ids.
				if ((items[item] & 0xfffffff) == 10)
				{
					drawElementLabel(items[item] & 0xfffffff, layout, cellSprites[labelElement], -45, baseY + 0 + itemY);
					drawElementLabel(soundOption ? 12 : 13, layout, cellSprites[labelElement], 30, baseY + 0 + itemY);
				}
				else if ((items[item] & 0xfffffff) == 11)
				{
					drawElementLabel(items[item] & 0xfffffff, layout, cellSprites[labelElement], -45, baseY + 0 + itemY);
					drawElementLabel(musicOption ? 12 : 13, layout, cellSprites[labelElement], 30, baseY + 0 + itemY);
				}
				else if ((items[item] & 0xfffffff) == 57)
				{
					drawElementLabel(items[item] & 0xfffffff, layout, cellSprites[labelElement], -40, baseY + 0 + itemY);
					drawElementLabel(credits ? 12 : 13, layout, cellSprites[labelElement], 60, baseY + 0 + itemY);
				}
				else
				{
					drawElementLabel(items[item] & 0xfffffff, layout, cellSprites[labelElement], 0, baseY + 0 + itemY);
				}
			}
		}
	}

	public static void drawSoftKeys()
	{
		// Nothing is drawn while redrawDelay is positive, even when a redraw is requested.
		if ((needsRedraw || MathUtil.fullRedraw || currentDialog != null && currentState != 11 && currentState != 12 || currentState == 20 || currentState == 15) && redrawDelay <= 0)
		{
			if (sprites != null && sprites[6] != null)
			{
				sprites[6].setPalette(0);
			}
			if (sprites != null && sprites[6] != null)
			{
				// Negative page states pick a special key graphic, -1 means no key, and any other
				// value is a string id drawn as text.
				if (pageLeftState != -1)
				{
					if (pageLeftState == -2)
					{
						if (currentState == 15 && sprites != null && sprites[10] != null)
						{
							sprites[10].drawFrame(MathUtil.graphics, 0, 0, 240, 160, 0);
						}
					}
					else if (pageLeftState == -4)
					{
						hud.drawButton(MathUtil.graphics, 12);
					}
					else if (pageLeftState == -5)
					{
						sprites[11].drawFrame(MathUtil.graphics, 72, 0, 320, 0);
					}
					else if (pageLeftState == -3)
					{
						sprites[10].drawFrame(MathUtil.graphics, 30, 480, 320, 0);
					}
					else if (pageLeftState == 6)
					{
						hud.setKey(12, 76);
						hud.drawButton(MathUtil.graphics, 12);
					}
					else
					{
						// Anchor 36 places the text by its bottom-left corner, 2 pixels in from
						// the lower-left screen corner.
						sprites[6].drawString(MathUtil.graphics, getText(pageLeftState), 2, MathUtil.getScreenHeight() - 2, 36);
					}
				}
				// During a cutscene in state 15 with the actors frozen, the right key is reserved
				// for skip and pageRightState is ignored.
				if (currentDialog != null && actorsFrozen && currentState == 15)
				{
					if (currentDialog.skipRequested && currentState == 15)
					{
						hud.setKey(13, 78);
						hud.drawButton(MathUtil.graphics, 13);
					}
				}
				else if (pageRightState != -1)
				{
					if (pageRightState != -2)
					{
						if (pageRightState == -4)
						{
							sprites[11].drawFrame(MathUtil.graphics, 76, 480, 320, 0);
						}
						else if (pageRightState == -5)
						{
							if (currentState == 21)
							{
								hud.setKey(13, 74);
							}
							else
							{
								hud.setKey(13, 72);
							}
						}
						else if (pageRightState == -3)
						{
							// The action key shows only when the player can act, is not busy and
							// no overlay box is open.
							if (player.canAct() && !player.isBusy() && overlay == null)
							{
								sprites[10].drawFrame(MathUtil.graphics, 30, 480, 320, 0);
							}
						}
						else if (pageRightState == -6)
						{
							hud.setKey(13, 106);
						}
						else if (pageRightState == 7)
						{
							hud.setKey(13, 106);
						}
						else
						{
							String label = getText(pageRightState);
							// Anchor 40 places the text by its bottom-right corner, 2 pixels in
							// from the lower-right screen corner.
							sprites[6].drawString(MathUtil.graphics, label, MathUtil.getScreenWidth() - 2 - 0, MathUtil.getScreenHeight() - 2, 40);
						}
					}
					// Every right state except -2 ends by drawing soft key 13, including those
					// that only set its label above.
					hud.drawButton(MathUtil.graphics, 13);
				}
			}
		}
	}

	/**
	 * Each option flips a flag and shows its name in debugMessage for 30 ticks, with " disable"
	 * added when the flag turns off. Options 0, 8 and 9 do nothing outside state 15.
	 */
	static void toggleDebugOption(int option)
	{
		switch (option)
		{
			case 0:
				if (currentState == 15)
				{
					debugPlayerControl = !debugPlayerControl;
					// Turning manual control off puts the player back in a neutral state: it
					// stops, returns to layer 20 and drops any carry links so no stale entity
					// references remain.
					if (!debugPlayerControl)
					{
						player.velX = 0;
						player.velY = 0;
						player.setState(1);
						player.layer = 20;
						player.resetBoundsA();
						player.carrier = null;
						player.carried = null;
						attachedEntity = null;
					}
					debugMessage = debugOptionNames[option];
					if (!debugPlayerControl)
					{
						debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
					}
					debugMessageTimer = 30;
				}
				break;
			case 1:
				debugShowInfo = !debugShowInfo;
				debugMessage = debugOptionNames[option];
				if (!debugShowInfo)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 2:
				debugShowStats = !debugShowStats;
				debugMessage = debugOptionNames[option];
				if (!debugShowStats)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 3:
				debugShowBounds = !debugShowBounds;
				debugMessage = debugOptionNames[option];
				if (!debugShowBounds)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 4:
				debugShowLayers = !debugShowLayers;
				debugMessage = debugOptionNames[option];
				if (!debugShowLayers)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 5:
				debugShowExtra = !debugShowExtra;
				debugMessage = debugOptionNames[option];
				if (!debugShowExtra)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 6:
				debugViewMode = !debugViewMode;
				if (debugViewMode)
				{
					MathUtil.enableDebugView();
				}
				else
				{
					MathUtil.disableDebugView();
				}
				debugMessage = debugOptionNames[option];
				if (!debugViewMode)
				{
					debugMessage = new StringBuffer().append(debugMessage).append(" disable").toString();
				}
				debugMessageTimer = 30;
				break;
			case 7:
				debugMessage = debugOptionNames[option];
				debugMessageTimer = 30;
				progressOverride = true;
				// The progress value is captured at the moment the option is chosen.
				savedProgress = levelCount();
				break;
			case 8:
				if (currentState == 15)
				{
					debugMessage = debugOptionNames[option];
					debugMessageTimer = 30;
					showLoading();
				}
				break;
			case 9:
				if (currentState == 15)
				{
					debugMessage = debugOptionNames[option];
					debugMessageTimer = 30;
					openChoiceScreen();
				}
				break;
			default:
				break;
		}
	}

	// state handlers: phase 0 enters the state, 1 updates it, 2 draws it, 3 leaves it
	public void updateBootState(int phase)
	{
		if (phase == 0)
		{
			MathUtil.loadTextPack("/1", 0, 1);
			MathUtil.setTextEncoding("UTF8");
			sprites = new SpriteSheet[16];

			primaryToggle = false;
			extraToggle = false;
			systemEventFlag = false;

			// Picks the first of the 15 language codes contained in "EN"; if none matches,
			// languageIndex keeps its previous value.
			for ( int idx = 0; idx < 15; ++idx )
			{
				if ( "EN".indexOf(languageCodeAt(idx)) >= 0 )
				{
					languageIndex = idx;
					break;
				}
			}

			MathUtil.initEffects();
			MathUtil.initDisplaySettings(30, 15, 0xffffff, false, false);
			InGamePromo.initialize(GameScreen.instance, GameScreen.scene, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
		}

		if (phase == 1) setState(2);

		if (phase == 4) systemEventFlag = false;

		if (phase == 5) systemEventFlag = true;
	}

	public void updateLogoState(int phase)
	{
		if (phase == 0)
		{
			// The background pack is opened only once and kept until the logo state is left.
			if (sprites[0] == null)
			{
				MathUtil.openPack("/4");
				sprites[0] = loadSprite(0, 1, true, true);
				MathUtil.closePack();
			}
			MathUtil.openPack("/5");
			SpriteSheet logo = loadSprite(0, 1, false, false);
			MathUtil.closePack();
			logoSprite = new Sprite(logo, 0, 0);
			logoSprite.setAnimation(56, -1);
			logoSprite.setPosition(240, 0);
			needsRedraw = true;
			MathUtil.loadTextPack("/1", 0, 1);
			currentLevel = 0;
			logoPhase = 0;
			progress = 0;
			progressMax = 0;
		}

		// The logo stays up for at least 5000 ms of elapsed time, then passes through the loading
		// state (4) into state 3.
		if (phase == 1 && stateTime > 5000)
		{
			targetState = 3;
			cacheMode = 0;
			setState(4);
		}

		if (phase == 2)
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
			sprites[0].drawFrame(MathUtil.graphics, 0, 0, 240, 160, 0);
			sprites[0].drawFrame(MathUtil.graphics, 2, 0, 240, 160, 0);
			drawSoftKeys();
		}

		if (phase == 3)
		{
			progress = 0;
			// The logo images are dropped here so their memory can be reclaimed before the next
			// state loads.
			sprites[0] = null;
			logoSprite = null;
			currentLevel = 0;
			logoPhase = 1;
			loadOptionsData();
		}
	}

	public void updateLoadingState(int phase)
	{
		if (phase == 0)
		{
			loadingPaused = false;
			MathUtil.closePack();
			setSoftKeys(-1, -1, false);
			tipExpanded = false;
			if (targetState == 15)
			{
				// The spinner sprite must exist before phase 1 runs for target 15, because update
				// is called on it without a null check.
				loadingSprite = new Sprite(sprites[9], 192, 226);
				loadingSprite.setAnimation(6, -1);
			}
			prepareLoading();
			stopSfx(0);
			if (targetState == 15)
			{
				setMode(7);
				tipLineOffset = 0;
				tipFirstLine = 0;
				tipLastLine = 0;
				tipScrollDone = false;
				tipScrollable = false;
				screenText = getText(currentLevel + 81);
				textLines = sprites[6].wrapText(screenText, 150, 0);
			}
		}

		if (phase == 3)
		{
			loadingIcon = null;
			loadingOverlay = null;
			loadingSprite = null;
			cacheMode = 3;
			clearInputState();
		}

		if (phase == 1)
		{
			switch (cacheMode)
			{
				default:
				{
					if (targetState == 15)
					{
						loadingSprite.update(MathUtil.frameDelta);
						// Once loading is done, key 32768 bypasses the tip handling for this
						// frame.
						if (!loadingDone || !isKeyPressed(32768))
						{
							if (loadingDone && !tipExpanded && isKeyPressed(16416))
							{
								tipExpanded = true;
								tipLineOffset = 0;
								tipScrollable = true;
								tipScrollDone = false;
								// textLines[0] holds the wrapped line count. The window shows 8
								// lines ending at the last one, so 12 lines start the window at
								// line 4; fewer than 8 start it at 0.
								tipLastLine = textLines[0] - 1;
								tipFirstLine = textLines[0] - 8;
								if (tipFirstLine < 0)
								{
									tipFirstLine = 0;
								}
								textDirty = true;
							}
							else if (tipScrollable && isKeyQuickPressed(1028))
							{
								tipFirstLine--;
								if (tipFirstLine < 0)
								{
									tipFirstLine = 0;
								}
							}
							else if (tipScrollable && isKeyQuickPressed(2304) && textLines[0] - tipFirstLine > 8)
							{
								tipFirstLine++;
							}
						}
						// For target 15, loading only advances once the draw phase has set
						// loadingMode to 4, so at least one frame is drawn before loading begins.
						if (loadingMode == 4)
						{
							advanceLoading();
						}
					}
					else
					{
						advanceLoading();
					}
					updateTransition();
					break;
				}
			}
		}

		if (phase == 2)
		{
			MathUtil.setColor(0);
			MathUtil.fillRect(0, 0, 480, 320);
			// progressMax must be above zero here or the division throws. The bar is 360 pixels
			// wide and is clamped in case progress passes the maximum; progress 50 of 200 gives
			// 90.
			int barWidth = progress * 360 / progressMax;
			int clampedWidth = barWidth > 360 ? 360 : barWidth;
			if (cacheMode != 0)
			{
				drawBackBuffer();
			}
			if (sprites[7] != null)
			{
				if (targetState == 15)
				{
					if (targetState == 15)
					{
						loadingMode = 4;
					}
					drawFrameAt(currentLevel + 81, 13, 1, 0, 0, true);
					if (loadingDone && isBlinkOn())
					{
						drawFrameAt(16, 13, 2, 0, 0, true);
					}
					drawLayer(13, 3, 0, 0);
					drawFrameAt(14, 13, 4, 0, 0, true);
				}
				else if (getText(14) != null && !loadingDone)
				{
					sprites[6].drawString(MathUtil.graphics, getText(14), 240, 260, 3);
				}
			}
			if (targetState != -1)
			{
				if (cacheMode == 0)
				{
					if (!loadingDone)
					{
						MathUtil.setColor(0xFFFFFF);
						MathUtil.drawRect(MathUtil.graphics, 60, 280, 360, 6);
						MathUtil.setColor(0x900000);
						MathUtil.fillRect(61, 281, clampedWidth - 1, 5);
					}
				}
				else
				{
					int[] rect = getElementRect(clipRect, 13, 7);
					// The bar graphic is revealed by clipping its width in proportion to progress;
					// the clip is then reset to the full 480 by 320 screen.
					MathUtil.setClip(rect[0], rect[1], rect[2] * progress / progressMax, rect[3]);
					drawLayer(13, 6, 0, 0);
					MathUtil.setClip(0, 0, 480, 320);
				}
			}
		}
	}

	public void updateMainMenuState(int phase)
	{
		if (phase == 0)
		{
			mainMenuShown = true;
			overwritePrompt = false;
			menuLocked = false;
			if (promoViewed)
			{
				promoMissing = false;
			}
			mainMenuEntered = true;
			if (InGamePromo.isAvailable())
			{
				readPromoData();
				if (igpData != null)
				{
					applyPromoData();
				}
				else
				{
					promoViewed = false;
					promoMissing = true;
				}
				if (InGamePromo.isAltLayout())
				{
					// The alternate layout swaps in the second promo item, id 48, at the end of
					// the list.
					rowSeqB[5] = 104;
					rowSeqB[6] = 48;
				}
				setItems(0, rowSeqB, 11);
			}
			else
			{
				setItems(0, rowSeqA, 11);
			}
			// Without a save the cursor starts on item 65; with one it starts on item 63, which
			// continues the saved game.
			if (!hasSaveGame)
			{
				removeItem(65, true);
			}
			else
			{
				removeItem(63, true);
			}
			if (InGamePromo.isAvailable())
			{
				if (InGamePromo.isAltLayout())
				{
					loadMenuItems(0, menuItemIds, 21);
				}
				else
				{
					loadMenuItems(0, menuItemIds, 20);
				}
			}
			else
			{
				loadMenuItems(0, menuItemIds, 6);
			}
			setSoftKeys(-6, -1, false);
			animPhase = 1;
			elapsedMs = 0L;
			needsRedraw = true;
			setMode(itemCount);
			// Centres the menu vertically on a 320 pixel screen: a height of 200 puts its top at
			// 60.
			menuTop = 160 - (menuHeight >> 1);
			playSound(8, 0);
			moreGamesSelected = false;
		}

		if (phase == 3)
		{
			screenArgs[0] = selectedItem;
		}

		if (phase == 1)
		{
			if (dialogAnswered)
			{
				dialogAnswered = false;
				elapsedMs = 0L;
				animPhase = 1;
				if (dialogId == 18 && dialogChoice == 0)
				{
					// States are flushed before the app quits so pending data is written first.
					saveData(2);
					saveData(1);
					MathUtil app = MathUtil.instance;
					MathUtil.quitApp();
					return;
				}
				// Confirming the overwrite prompt starts a fresh game: the save flag is cleared
				// and state 10 is entered at once.
				if (dialogId == 21 && dialogChoice == 0)
				{
					pendingTrans = 4;
					targetState = 10;
					comboCount = 6;
					animPhase = -1;
					savedProgress = 1;
					currentLevel = 0;
					hasSaveGame = false;
					screenArgs[2] = 0;
					setState(targetState);
					saveData(2);
				}
				else
				{
					mainMenuShown = true;
					overwritePrompt = false;
					// Any other answer rebuilds the menu, and the selection is cleared so nothing
					// is picked until a new choice is made.
					selectedItem = -1;
					if (InGamePromo.isAvailable())
					{
						if (InGamePromo.isAltLayout())
						{
							loadMenuItems(0, menuItemIds, 21);
						}
						else
						{
							loadMenuItems(0, menuItemIds, 20);
						}
					}
					else
					{
						loadMenuItems(0, menuItemIds, 6);
					}
				}
			}
			else
			{
				updatePhysics();
				handleVerticalMenuKeys();
				if (isKeyPressed(49184) && selectedItem > -1)
				{
					playSound(12);
					selectionMade = true;
					// Starting a new game over an existing save asks for confirmation (dialog 21)
					// first; with no save the new game starts at once.
					if ((menuItemIds[selectedItem] & 0xfffffff) == 44)
					{
						if (hasSaveGame)
						{
							overwritePrompt = true;
							pendingTrans = 2;
							startDialog(21, 1, true);
						}
						else
						{
							pendingTrans = 4;
							targetState = 10;
							comboCount = 6;
							animPhase = 0;
							currentLevel = 0;
							screenArgs[2] = 0;
						}
						continueSelected = false;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 63)
					{
						pendingTrans = 1;
						targetState = 15;
						cacheMode = 1;
						continueSelected = true;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 64)
					{
						pendingTrans = 4;
						targetState = 7;
						comboCount = 6;
						continueSelected = false;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 65)
					{
						pendingTrans = 1;
						targetState = 15;
						cacheMode = 1;
						continueSelected = false;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 50)
					{
						pendingTrans = 4;
						targetState = 8;
						comboCount = 6;
						screenArgs[3] = 0;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 51)
					{
						pendingTrans = 4;
						targetState = 13;
						comboCount = 6;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 53)
					{
						pendingTrans = 4;
						targetState = 16;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 104)
					{
						promoViewed = true;
						startPromo();
						resetPromo();
						moreGamesSelected = false;
						pendingTrans = 4;
						targetState = 23;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 48)
					{
						moreGamesSelected = true;
						pendingTrans = 4;
						targetState = 23;
					}
				}
				else if (isKeyPressed(65536))
				{
					mainMenuShown = false;
					playSound(12);
					pendingTrans = 2;
					startDialog(18, 1, true);
				}
			}
			updateTransition(true);
		}

		if (phase == 2 && (needsRedraw || MathUtil.fullRedraw) && nextState == -1)
		{
			drawBackBuffer();
			if (dialogActive)
			{
				drawDialog(dialogId, -1);
			}
			else
			{
				drawMainMenu();
				// blinking promo marker
				if (InGamePromo.isAvailable() && !promoViewed && MathUtil.frameCounter % 15 < 10)
				{
					if (InGamePromo.isAltLayout())
					{
						sprites[11].drawFrame(MathUtil.graphics, 133, 250, 280, 0);
					}
					else if (promoVariant == 1)
					{
						sprites[11].drawFrame(MathUtil.graphics, 145, 430, 215, 0);
					}
					else if (promoVariant == 2)
					{
						sprites[11].drawFrame(MathUtil.graphics, 146, 430, 215, 0);
					}
					else if (promoVariant == 3)
					{
						sprites[11].drawFrame(MathUtil.graphics, 147, 430, 215, 0);
					}
					else if (promoVariant == 4)
					{
						sprites[11].drawFrame(MathUtil.graphics, 148, 430, 215, 0);
					}
					else if (promoVariant != 5 && promoVariant != 6)
					{
						sprites[11].drawFrame(MathUtil.graphics, 133, 430, 215, 0);
					}
					else
					{
						sprites[11].drawFrame(MathUtil.graphics, 149, 430, 215, 0);
					}
				}
			}
		}
	}

	public void updatePauseMenuState(int phase)
	{
		if (phase == 0)
		{
			menuSprite.setAnimation(37, -1);
			if (InGamePromo.isAvailable() && InGamePromo.isAltLayout())
			{
				setItems(3, playerActionIds, 11);
			}
			else
			{
				setItems(3, enemyActionIds, 11);
			}
			pressKey(8);
			if (InGamePromo.isAvailable() && InGamePromo.isAltLayout())
			{
				loadMenuItems(3, menuItemIds, 22);
			}
			else
			{
				loadMenuItems(3, menuItemIds, 9);
			}
			setSoftKeys(-5, -1, false);
			animPhase = 1;
			elapsedMs = 0L;
			needsRedraw = true;
			pauseHighlight = -1;
		}

		if (phase == 3)
		{
			screenArgs[3] = selectedItem;
		}

		if (phase == 1)
		{
			if (dialogAnswered)
			{
				dialogAnswered = false;
				elapsedMs = 0L;
				animPhase = 1;
				if (dialogId == 59 && dialogChoice == 0)
				{
					resetProgress();
					showToast(60);
				}
				if (InGamePromo.isAvailable() && InGamePromo.isAltLayout())
				{
					loadMenuItems(3, menuItemIds, 22);
				}
				else
				{
					loadMenuItems(3, menuItemIds, 9);
				}
			}
			else
			{
				handleVerticalMenuKeys();
				// Input is ignored until the menu reports it is ready, and the begin and end calls
				// below are skipped with it.
				if (!updatePhysics())
				{
					return;
				}
				handleToggleKey();
				if (isKeyPressed(49184) && selectedItem > -1)
				{
					// Toggle rows 10 and 11 give no click sound on selection.
					if ((menuItemIds[selectedItem] & 0xfffffff) != 10 && (menuItemIds[selectedItem] & 0xfffffff) != 11)
					{
						playSound(12);
					}
					selectionMade = true;
					if ((menuItemIds[selectedItem] & 0xfffffff) == 56)
					{
						pendingTrans = 2;
						startDialog(59, 1, true);
						selectedItem = -1;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 36)
					{
						pendingTrans = 4;
						targetState = 10;
						comboCount = 8;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 53)
					{
						pendingTrans = 4;
						targetState = 16;
						comboCount = 8;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 51)
					{
						pendingTrans = 4;
						targetState = 13;
						comboCount = 8;
					}
					else if ((menuItemIds[selectedItem] & 0xfffffff) == 108)
					{
						updateLayout();
					}
				}
				else if (isKeyReleased(65536))
				{
					playSound(12);
					selectionMade = true;
					pendingTrans = 4;
					targetState = 6;
				}
				endMenuInput();
			}
			updateTransition(true);
		}

		if (phase == 2 && (needsRedraw || MathUtil.fullRedraw))
		{
			drawBackBuffer();
			if (dialogActive)
			{
				drawDialog(dialogId, -1);
			}
			else
			{
				drawPauseMenu(pauseHighlight);
			}
		}
	}

	public void updateTextScreenState(int phase)
	{
		if (phase == 0)
		{
			setSoftKeys(-5, -1, false);
			textScrollable = false;
			scrollState = 0;
			int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing();
			short areaHeight = layerTilesA[14][0][6];
			short areaWidth = layerTilesA[14][0][5];
			screenText = getText(72);
			textLines = sprites[6].wrapText(screenText, areaWidth - 0, areaHeight);
			// Scrolling is needed only when the text is taller than the box; the spacing after the
			// last line does not count.
			if (textLines[0] * lineHeight - sprites[6].getLineSpacing() > areaHeight)
			{
				textScrollable = true;
				scrollState = 1;
				scrollTop = layerTilesA[14][0][3];
				// scrollBottom is the lowest start y, where the last line meets the box bottom. A
				// 100-pixel box at y 40 holding 300 pixels of text gives 100 + 40 - 300 = -160.
				scrollBottom = areaHeight + scrollTop - (lineHeight * textLines[0] - sprites[6].getLineSpacing());
				progress = scrollTop;
				scrollSpeed = 10;
			}
			animPhase = 1;
			elapsedMs = 0L;
			needsRedraw = true;
		}

		if (phase == 1)
		{
			if (isKeyReleased(65536))
			{
				playSound(12);
				selectionMade = true;
				setState(comboCount);
			}
			// scroll state: 1 at the start, 2 at the end, 3 to 5 in between
			if (textScrollable)
			{
				// Any state other than the two ends is reset to 5 each frame and becomes 3 or 4
				// only while a key is held.
				if (scrollState != 2 && scrollState != 1)
				{
					scrollState = 5;
				}
				if (isKeyHeld(2304))
				{
					if (scrollState != 2)
					{
						// Holding down moves the text up 10 pixels per frame until scrollBottom is
						// reached.
						progress -= scrollSpeed;
						scrollState = 4;
						if (progress < scrollBottom)
						{
							progress = scrollBottom;
							scrollState = 2;
						}
					}
				}
				else if (isKeyHeld(1028) && scrollState != 1)
				{
					progress += scrollSpeed;
					scrollState = 3;
					if (progress > scrollTop)
					{
						progress = scrollTop;
						scrollState = 1;
					}
				}
			}
			updateTransition(true);
		}

		if (phase == 2 && (needsRedraw || MathUtil.fullRedraw))
		{
			drawBackBuffer();
			short boxX = layerTilesA[14][0][2];
			short boxY = layerTilesA[14][0][3];
			short boxWidth = layerTilesA[14][0][5];
			short boxHeight = layerTilesA[14][0][6];
			int top = boxY - 8;
			int height = boxHeight + 16;
			// A translucent panel extends 8 pixels above and below the text box so the scrolled
			// text has margins.
			MathUtil.setAlphaColor(1627389951);
			MathUtil.fillAlphaRect(MathUtil.graphics, boxX, top, boxWidth, height);
			drawLayer(14, 1, 0, 0);
			drawFrameAt(51, 14, 2, 0, 0, false);
			if (textScrollable)
			{
				SpriteSheet arrows = sprites[11];
				int color = MathUtil.graphics.getColor();
				switch (scrollState)
				{
					case 1:
						hud.drawButton(MathUtil.graphics, 8);
						break;
					case 2:
						hud.drawButton(MathUtil.graphics, 2);
						break;
					case 3:
					case 4:
					case 5:
						hud.drawButton(MathUtil.graphics, 2);
						hud.drawButton(MathUtil.graphics, 8);
						break;
					default:
						break;
				}
				MathUtil.graphics.setColor(color);
				// The text is clipped to the panel while it scrolls, then the clip is reset to the
				// full screen.
				MathUtil.setClip(boxX, top, boxWidth, height);
				sprites[6].drawWrappedText(MathUtil.graphics, screenText, textLines, 240, progress, 0, -1, 17);
				MathUtil.setClip(0, 0, 480, 320);
			}
			else
			{
				drawFrameAt(72, 14, 0, 0, 0, true);
			}
		}
	}

    // Screen handlers for the promo, message, help, menu, options, ghost prompt and gameplay
    // screens, together with the shared frame drawing and the menu slide animation.
    static boolean inMenuTransition;
    public static int focusTop;
    public static int[] valueTable;
    public static int characterId;
    public static Sprite activeEffect;
    public static boolean exiting2;
    public static int activeCount;
    public static int scrollMin;
    public static boolean dialogShown;
    public static boolean dirty;
    public static int menuWidth;
    public static boolean pressed;
    public static int physicsMode;
    public static boolean edgeReached;
    public static Sprite menuSprite;
    public static int textResId;
    public static boolean thirdChoiceEnabled;
    public static ScriptRunner currentDialog;
    public static Sprite animationSet;
    static byte[][] dataTable = new byte[0][];
    static byte[] byteCache = new byte[0];
    static byte[] byteScratch = new byte[0];
    static boolean initialized = true;
    static int lastActionId = 0;
    static int[] sliderLimits = new int[4];
    public static boolean cameraFollows = true;
    public static int tickCount = 0;
    public static boolean isPaused = false;
    public static String pendingMessage = "";
    public static boolean dialogFinished = false;
    public static int stageIndex = -1;
    public static boolean introSeen = false;
    public static boolean promoDismissed = false;
    public static int flashTimer = 0;
    public static byte[] ghostData = null;
    public static int[][] physicsState;
    public static boolean skipActorUpdate;
    public static boolean hasHud;
    public static boolean ghostPromptShown;
    public static int moveStep;
    public static TextScroller loadingScreen;
    public static boolean busy;
    public static long startTime2;
    public static long nowTime;
    public static int savedChoice;
    public static boolean ghostEnabled;
    public static boolean ghostPending;
    /** Set by Actor's pass when an actor owns a dialogue box; the render draws the effect pool then. */
    public static boolean drawingActors;
    public static final int[] levelOrder;

    public void handleSoftKey(int event)
    {
        if(event == 0)
        {
            hideHud();
            if(!promoDismissed && InGamePromo.isAvailable())
            {
                InGamePromo.enterIgp(getText(14), languageIndex);
            }
            else if(promoDismissed && InGamePromo.isAltLayout())
            {
                InGamePromo.openPromoRequest();
            }
        }
        if(event == 1 && InGamePromo.isAvailable())
        {
            // Folds the held key masks into one code to test against the promo. The checks run in
            // order and the first match wins; if nothing matches the code is 0.
            int unifiedKey = isKeyPressed(1028) ? 21 : isKeyPressed(2304) ? 32 : isKeyPressed(4112) ? 23 : isKeyPressed(8256) ? 24 : isKeyReleased(65536) ? 26 : (isKeyPressed(49184) || isKeyPressed(16416)) ? 25 : 0;
            if(InGamePromo.updateState(unifiedKey))
            {
                setState(6);
            }
        }
        if(event == 2 && InGamePromo.isAvailable())
        {
            InGamePromo.paint(MathUtil.graphics);
            if(InGamePromo.getState() == 4)
            {
            }
        }
        if(event == 5)
        {
            InGamePromo.setEnabled(true);
        }
        if(event == 4)
        {
            InGamePromo.setEnabled(false);
        }
    }

    public void runMainMenu(int event)
    {
        if(event == 0)
        {
            setItems(-1, bossActionIds, 11);
            if(!thirdChoiceEnabled)
            {
                removeItem(39, false);
                // Without the third choice only indexes 0 and 1 are valid; any other saved index
                // falls back to 1.
                if(difficulty < 0 || difficulty > 1)
                {
                    difficulty = 1;
                }
            }
            else if(difficulty < 0 || difficulty > 2)
            {
                difficulty = 1;
            }
            pressKey(10);
            loadMenuItems(-1, itemQueue, 12);
            selectedItem = difficulty;
            setSoftKeys(-5, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            setMode(cellWidth);
        }
        if(event == 1)
        {
            handleVerticalMenuKeys();
            if(!updatePhysics())
            {
                return;
            }
            if(isKeyPressed(49184) && selectedItem > -1)
            {
                animPhase = -1;
                pressed = true;
                difficulty = selectedItem;
                playSound(12);
                pendingTrans = 4;
                // If comboCount is not 8, it switches to a fresh run: comboCount becomes 10 and
                // cacheMode becomes 1.
                if(comboCount == 8)
                {
                    targetState = 8;
                }
                else
                {
                    pendingTrans = 4;
                    targetState = 15;
                    cacheMode = 1;
                    comboCount = 10;
                }
                saveData(1);
            }
            else if(isKeyReleased(65536))
            {
                playSound(12);
                pressed = true;
                pendingTrans = 4;
                targetState = comboCount;
            }
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawBackBuffer();
                drawFrames();
            }
        }
    }

    public void runItemScreen(int event)
    {
        if(event == 0)
        {
            setItems(5, menuIdsMain, 11);
            pressKey(11);
            loadMenuItems(5, itemQueue, 10);
            setSoftKeys(-1, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            setMode(cellWidth);
            hideHud();
        }
        if(event == 3)
        {
            screenArgs[5] = selectedItem;
        }
        if(event == 1)
        {
            // dialogAnswered marks a closed dialog; its id and choice decide the action, and choice 0 means
            // the player confirmed.
            if(dialogAnswered)
            {
                dialogAnswered = false;
                elapsedMs = 0;
                animPhase = -1;
                if(dialogId == 69 && dialogChoice == 0)
                {
                    cacheMode = 2;
                    targetState = 6;
                    exiting = true;
                    setState(4);
                    return;
                }
                if(dialogId == 70 && dialogChoice == 0)
                {
                    startTime2 = System.currentTimeMillis();
                    timedOut = false;
                    resetGame(true);
                    setState(15);
                    return;
                }
                if(dialogId == 18 && dialogChoice == 0)
                {
                    saveData(2);
                    stopMusic();
                    GameScreen.instance.quit(true);
                    return;
                }
                // A cancelled or unhandled dialog clears the selection and rebuilds the item list.
                selectedItem = -1;
                loadMenuItems(5, itemQueue, 10);
            }
            else
            {
                handleVerticalMenuKeys();
                updatePhysics();
                if(isKeyPressed(49184) && selectedItem > -1)
                {
                    playSound(12);
                    pressed = true;
                    // The top four bits of an item entry are masked off, so flags stored there do
                    // not change which id matches.
                    if((itemQueue[selectedItem] & 0xFFFFFFF) == 66)
                    {
                        pendingTrans = 4;
                        pageRightState++;
                        targetState = 15;
                    }
                    else if((itemQueue[selectedItem] & 0xFFFFFFF) == 67)
                    {
                        pendingTrans = 2;
                        startDialog(70, 1, true);
                    }
                    else if((itemQueue[selectedItem] & 0xFFFFFFF) == 50)
                    {
                        pendingTrans = 4;
                        targetState = 12;
                    }
                    else if((itemQueue[selectedItem] & 0xFFFFFFF) == 51)
                    {
                        pendingTrans = 4;
                        targetState = 14;
                        comboCount = 11;
                    }
                    else if((itemQueue[selectedItem] & 0xFFFFFFF) == 43)
                    {
                        pendingTrans = 2;
                        startDialog(69, 1, true);
                    }
                    else if((itemQueue[selectedItem] & 0xFFFFFFF) == 55)
                    {
                        pendingTrans = 2;
                        startDialog(18, 1, true);
                    }
                }
                else if(isKeyReleased(65536))
                {
                    playSound(12);
                    pendingTrans = 2;
                    startDialog(69, 1, true);
                }
                else if(isKeyPressed(32768))
                {
                    pendingTrans = 4;
                    pageRightState++;
                    targetState = 15;
                }
                updateTransition(true);
            }
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawFrame();
                setPaint(Integer.MIN_VALUE);
                fillAlphaRect(MathUtil.graphics, 0, 0, 480, 320);
                if(dialogActive)
                {
                    drawDialog(dialogId, -1);
                }
                else if(nextState == -1)
                {
                    drawFrames();
                }
            }
        }
    }

    public void runVersionScreen(int event)
    {
        if(event == 0)
        {
            if(musicOption)
            {
                hideHud();
            }
            musicOption = false;
            if(busy)
            {
                setSoftKeys(-1, -4, false);
            }
            else
            {
                setSoftKeys(-5, -1, false);
            }
            currentText = getText(74);
            currentText = MathUtil.replaceToken(currentText, MathUtil.activity.getLocalizedString("MIDlet-Version"));
            loadingScreen = new TextScroller(currentText, sprites[6]);
        }
        if(event == 1)
        {
            needsRedraw = true;
            // When busy (the screen came from the message screen), only key 32768 closes it;
            // otherwise only 65536 does.
            if(isKeyReleased(65536) && !busy || isKeyPressed(32768) && busy)
            {
                playSound(12);
                setState(comboCount);
            }
            else
            {
                if(isKeyHeld(2304))
                {
                    moveStep = 4;
                }
                else
                {
                    moveStep = 2;
                }
            }
            loadingScreen.scroll(moveStep);
        }
        if(event == 2)
        {
            loadingScreen.paintText(MathUtil.graphics, 0, 20);
            setFillColor(0);
            clearRect(0, 300, 480, 20);
            clearRect(0, 0, 480, 40);
            drawTextBox(getText(53), 0, 0, 480, 40, 1, 1, 0, 2, false);
        }
        if(event == 3)
        {
            // Sound on (soundOption) turns the music (musicOption) on, so leaving this screen resumes it.
            if(soundOption)
            {
                musicOption = true;
            }
            if(musicOption)
            {
                if(currentState == 8)
                {
                    beginTransition(8);
                }
                else
                {
                    playSfx(12);
                }
            }
            loadingScreen.destroy();
            loadingScreen = null;
            busy = false;
        }
    }

    public void runMessageScreen(int event)
    {
        if(event == 0)
        {
            setSoftKeys(-1, -1, false);
            currentText = getText(textResId);
            busy = true;
        }
        if(event == 1)
        {
            needsRedraw = true;
            if(isKeyPressed(32))
            {
                playSound(12);
                if(InGamePromo.isAvailable())
                {
                    comboCount = 18;
                }
                else
                {
                    comboCount = 6;
                }
                // Records where to return after the next screen: 18 when a promo is available,
                // otherwise 6.
                setState(16);
            }
        }
        if(event == 2)
        {
            drawBackBuffer();
            shortTable = sprites[6].wrapText(currentText, getScreenWidth() - 20, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrappedText(MathUtil.graphics, currentText, shortTable, 240, 160, 0, -1, 3);
            if(isBlinkOn())
            {
                drawFrameAt(16, 13, 2, 0, 0, true);
            }
        }
    }

    public void runHelpScreen(int event)
    {
        if(event == 0)
        {
            setSoftKeys(-1, -4, false);
            currentText = getText(107);
        }
        if(event == 1)
        {
            needsRedraw = true;
            if(isKeyPressed(32))
            {
                playSound(12);
                introSeen = true;
                startPromo();
                resetPromo();
                promoDismissed = false;
                if(InGamePromo.isAltLayout())
                {
                    // Passes screenArgs[0] to state 23: 4 when the promo is open, 5 otherwise.
                    screenArgs[0] = 4;
                }
                else
                {
                    screenArgs[0] = 5;
                }
                setState(23);
            }
        }
        if(event == 2)
        {
            drawBackBuffer();
            shortTable = sprites[6].wrapText(currentText, getScreenWidth() - 20, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrappedText(MathUtil.graphics, currentText, shortTable, 240, 160, 0, -1, 3);
            if(isBlinkOn())
            {
                drawFrameAt(16, 13, 2, 0, 0, true);
            }
        }
    }

    void drawFrame()
    {
        setClip(0, 0, getScreenWidth(), getScreenHeight());
        if(1 != 0)
        {
            MathUtil.beginSection("DrawMap");
        }
        try
        {
            // Exceptions from drawMap are swallowed so the actors and HUD are still drawn this
            // frame.
            drawMap();
        }
        catch(Exception ke)
        {
        }
        if(1 != 0)
        {
            MathUtil.endSection("DrawMap");
        }
        if(1 != 0)
        {
            MathUtil.beginSection("ActorLists_DrawAll");
        }
        // drawingActors is cleared before drawActorLists, so the effect pool below is drawn only
        // if the actor pass sets it again.
        drawingActors = false;
        drawEffects();
        if(1 != 0)
        {
            MathUtil.endSection("ActorLists_DrawAll");
        }
        if(1 != 0)
        {
            MathUtil.beginSection("Draw Other");
        }
        if(hasHud)
        {
            drawVisibleTiles();
        }
        // The gameplay layers are drawn only when the previous state was 15 and actor updates are
        // not skipped.
        if(!skipActorUpdate && currentState == 15)
        {
            if(blockCount <= 0 && drawDepth == 0 && overlay == null)
            {
                drawHud(MathUtil.graphics);
            }
            if(drawingActors)
            {
                for(int idx = 0; idx < effectCount; idx++)
                {
                    if(effectPool[idx].animator != null)
                    {
                        effectPool[idx].animator.draw();
                    }
                }
            }
            if(flashTimer > 0)
            {
                drawBorder(0xFF0000);
                // flashTimer counts frames, so a red border shows for that many drawn frames.
                flashTimer--;
            }
            drawFade(MathUtil.graphics);
            drawClosingBars();
            drawLetterbox(MathUtil.graphics);
            if(overlay != null)
            {
                overlay.draw();
            }
        }
        drawGauge();
        drawCurrentText(MathUtil.graphics);
        hud.drawButton(MathUtil.graphics, 12);
        if(nextState != 11 && (drawDepth == 0 || isFadeOutDone()))
        {
            paintHud(MathUtil.graphics);
            if(player.state == 73)
            {
                hud.drawButton(MathUtil.graphics, 4);
                hud.drawButton(MathUtil.graphics, 6);
            }
        }
        if(currentDialog != null)
        {
            currentDialog.drawMenu(MathUtil.graphics);
        }
        if(1 != 0)
        {
            MathUtil.endSection("Draw Other");
        }
    }

    public void runGameplay(int event)
    {
        if(event == 0)
        {
            exiting2 = false;
            setSoftKeys(-1, -2, false);
            cacheMode = 3;
            // With a live arrow and no dialog open, key 7 is used and no level is loaded. A resume
            // sends key 7 twice, once here and once below.
            if(currentDialog == null && arrowObject != null && arrowObject.isAlive())
            {
                if(resumePending)
                {
                    playSound(7, 10);
                    resumePending = false;
                }
                else
                {
                    queueEvent(7);
                }
                playSound(7, 10);
            }
            else
            {
                playSound(levelOrder[currentLevel], 10);
                resumePending = false;
            }
            startTime2 = System.currentTimeMillis();
        }
        if(event == 1)
        {
            nowTime = System.currentTimeMillis();
            // timedOut is set once 3000 ms have passed since entering gameplay.
            if(nowTime - startTime2 >= 3000)
            {
                timedOut = true;
            }
            bossAnim.update(MathUtil.frameDelta);
            updatePendingEvent(0);
            if(1 != 0)
            {
                MathUtil.beginSection("GameUpdate");
            }
            updateGame();
            if(1 != 0)
            {
                MathUtil.endSection("GameUpdate");
            }
            // && binds tighter than ||, so exiting2 only guards the forceRedraw case.
            if(isKeyPressed(32768) || isLoaded || MathUtil.forceRedraw && !exiting2)
            {
                screenArgs[5] = 0;
                showHud();
                playSound(12);
                exiting2 = true;
                setState(11);
                isLoaded = false;
            }
            // cameraBounds[3] adds up the elapsed frame time while in gameplay.
            cameraBounds[3] += MathUtil.frameDelta;
        }
        if(event == 2)
        {
            // While frameSkip is positive, drawing is skipped for that many frames; leaving the
            // state (event 3) resets it.
            if(frameSkip > 0)
            {
                frameSkip--;
                return;
            }
            if(1 != 0)
            {
                MathUtil.beginSection("GameDraw");
            }
            drawFrame();
            if(1 != 0)
            {
                MathUtil.endSection("GameDraw");
            }
        }
        if(event == 3)
        {
            frameSkip = 0;
        }
        if(event == 4)
        {
            exiting2 = false;
        }
        if(event == 5)
        {
            exiting2 = true;
        }
    }

    public void runGhostScreen(int event)
    {
        if(event == 0)
        {
            ghostPromptShown = false;
            MathUtil.logPhase("Ghost5");
            if(hasSavedGhost)
            {
                boolean ghost;
                // A saved ghost turns sound and music on without reading the record.
                soundOption = ghost = true;
                musicOption = ghost;
                playSound(8, 0);
            }
            else
            {
                boolean ghost;
                // Otherwise sound and music are on only when flag 1 in the Ghost5 record equals 1.
                soundOption = ghost = MathUtil.readFlag(optionsData, 1) == 1;
                musicOption = ghost;
                if(soundOption)
                {
                    playSound(8, 0);
                }
            }
            setSoftKeys(-1, -1, false);
            startDialog(9, 0, false);
            dialogActive = false;
            animPhase = 1;
            elapsedMs = 0;
            setMode(2);
        }
        if(event == 1)
        {
            if(dialogAnswered)
            {
                dialogAnswered = false;
                if(dialogId == 9)
                {
                    if(dialogChoice == 0)
                    {
                        boolean ghost;
                        soundOption = ghost = true;
                        musicOption = ghost;
                        playSound(8, 0);
                    }
                    else
                    {
                        boolean ghost;
                        soundOption = ghost = false;
                        musicOption = ghost;
                    }
                }
            }
            if(isKeyPressed(16416))
            {
                setState(6);
            }
        }
        if(event == 2)
        {
            if(dialogActive)
            {
                drawBackBuffer();
            }
            else
            {
                drawFrameRow(3);
            }
            if(dialogActive)
            {
                drawDialog(dialogId, -1);
            }
            else
            {
                MathUtil.setClip(0, 0, 480, 320);
                drawLayoutText(17, 3, 2, 0, -50);
                if(isBlinkOn())
                {
                    drawLayoutText(16, 3, 1, 0, -50);
                }
            }
        }
    }

    public void runStageSelect(int event)
    {
        if(event == 0)
        {
            menuSprite.setAnimation(37, -1);
            setItems(4, menuIdsConfirm, 11);
            pressKey(12);
            loadMenuItems(4, itemQueue, 11);
            setSoftKeys(-5, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            setMode(cellWidth);
            stageIndex = -1;
        }
        if(event == 3)
        {
            screenArgs[4] = selectedItem;
        }
        if(event == 1)
        {
            handleVerticalMenuKeys();
            if(!updatePhysics())
            {
                return;
            }
            handleToggleKey();
            if(isKeyPressed(49184) && selectedItem > -1)
            {
                // Items 10 and 11 skip the sound that the other items play when chosen.
                if((itemQueue[selectedItem] & 0xFFFFFFF) != 10 && (itemQueue[selectedItem] & 0xFFFFFFF) != 11)
                {
                    playSound(12);
                }
                pressed = true;
            }
            else if(isKeyReleased(65536))
            {
                playSound(12);
                pressed = true;
                pendingTrans = 4;
                targetState = 11;
            }
            updateActionPrompt();
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawFrame();
                setPaint(Integer.MIN_VALUE);
                fillAlphaRect(MathUtil.graphics, 0, 0, 480, 320);
                showMessage(stageIndex);
            }
        }
    }

    public void runOptionsScreen(int event)
    {
        if(event == 0)
        {
            pressKey(7);
            setTileIndexes(1, menuIdsLevels, 4);
            startIndex = highestLevel;
            setSoftKeys(-1, -1, false);
            animPhase = 1;
            elapsedMs = 0;
            needsRedraw = true;
            // Centres the menu on x = 160. For example, a menuWidth of 100 gives menuX = 110.
            menuX = 160 - (menuWidth >> 1);
            playSound(8, 0);
            setPanelFrame(8, 0, 35, -1);
            setPanelFrame(8, 1, 37, -1);
        }
        if(event == 3)
        {
            screenArgs[1] = 0;
            scrollOffset = 0;
        }
        if(event == 1)
        {
            // Input is ignored until the slide animation has settled.
            if(!updatePhysics())
            {
                return;
            }
            setSoftKeys(-5, -1, false);
            // scrollOffset is taken before updateCursor so a change in the selected option can
            // start a slide.
            int prevScroll = scrollOffset;
            handleHorizontalMenuKeys();
            if(prevScroll != scrollOffset)
            {
                physicsSettled = false;
                // The slide starts away from rest, in proportion to the step size and to how far
                // the selection moved. The velocity is minus one seventh of that offset, so
                // without clamping it would reach zero in about seven ticks.
                physicsState[2][0] = physicsState[2][4] * (prevScroll - scrollOffset);
                physicsState[2][1] = physicsState[2][5] * (prevScroll - scrollOffset);
                physicsState[2][2] = -physicsState[2][0] / 7;
                physicsState[2][3] = -physicsState[2][1] / 7;
            }
            if(isKeyPressed(49184))
            {
                pressed = true;
                pendingTrans = 1;
                targetState = 15;
                cacheMode = 1;
                comboCount = 6;
                // The chosen scroll position becomes the difficulty that runGameplay uses to index
                // levelOrder.
                currentLevel = scrollOffset;
            }
            else if(isKeyReleased(65536))
            {
                pressed = true;
                setState(6);
            }
            updateTransition(true);
        }
        if(event == 2)
        {
            if(needsRedraw || MathUtil.forceRedraw)
            {
                drawBackBuffer();
                drawPanels();
            }
        }
    }

    // Steps the menu slide animation; returns true once every row has come to rest.
    public boolean updatePhysics()
    {
        if(physicsSettled)
        {
            return true;
        }
        // Stays false unless some row moved this tick, and only that sets physicsSettled at the
        // end.
        boolean moving = false;
        switch(physicsMode)
        {
        default:
            break;
        case 1:
            for(int row = 0; row < 11; row++)
            {
                int prevVel = physicsState[row][2];
                if(physicsState[row][0] < 0)
                {
                    physicsState[row][2] += physicsState[row][4];
                    physicsState[row][0] += physicsState[row][2];
                    moving = true;
                }
                // This test has an empty body and changes nothing; the clamp below is the only
                // effect.
                if((prevVel > 0 && physicsState[row][2] < 0) || prevVel >= 0 || physicsState[row][2] > 0)
                {
                }
                // Snaps the offset to zero once it overshoots past zero, when the row had no speed
                // at the start of the tick, or when the speed changed sign during the tick.
                if(physicsState[row][0] > 0 || prevVel == 0 || (prevVel > 0 && physicsState[row][2] < 0) || (prevVel < 0 && physicsState[row][2] > 0))
                {
                    physicsState[row][0] = 0;
                }
            }
            break;
        case 2:
            for(int row = 0; row < 11; row++)
            {
                // In mode 2 rows 0 and 1 slide back first; the other rows start only once
                // edgeReached is set.
                if(row == 0 || row == 1)
                {
                    if(physicsState[row][1] > 0)
                    {
                        physicsState[row][3] += physicsState[row][5];
                        physicsState[row][1] += physicsState[row][3];
                        moving = true;
                    }
                    if(physicsState[row][1] < 0)
                    {
                        physicsState[row][1] = 0;
                    }
                    // moving is shared by every row in the loop, so edgeReached is set only when
                    // neither row 0 nor row 1 moved.
                    if(!moving)
                    {
                        edgeReached = true;
                    }
                }
                else if(edgeReached)
                {
                    if(physicsState[row][1] < 0)
                    {
                        physicsState[row][3] += physicsState[row][5];
                        physicsState[row][1] += physicsState[row][3];
                        moving = true;
                    }
                    if(physicsState[row][1] > 0)
                    {
                        physicsState[row][1] = 0;
                    }
                }
            }
            break;
        // Mode 3 acts like mode 2 for rows 0 and 1, but the later rows move on the horizontal pair
        // ([0] position, [2] speed, [4] step) and not the vertical one.
        case 3:
            for(int row = 0; row < 11; row++)
            {
                if(row == 0 || row == 1)
                {
                    if(physicsState[row][1] > 0)
                    {
                        physicsState[row][3] += physicsState[row][5];
                        physicsState[row][1] += physicsState[row][3];
                        moving = true;
                    }
                    if(physicsState[row][1] < 0)
                    {
                        // An overshoot by a leading row also releases the later rows, even while
                        // the other leading row is still moving.
                        edgeReached = true;
                        physicsState[row][1] = 0;
                    }
                    if(!moving)
                    {
                        edgeReached = true;
                    }
                }
                else if(edgeReached)
                {
                    if(physicsState[row][0] > 0)
                    {
                        physicsState[row][2] += physicsState[row][4];
                        physicsState[row][0] += physicsState[row][2];
                        moving = true;
                    }
                    if(physicsState[row][0] < 0)
                    {
                        physicsState[row][0] = 0;
                    }
                }
            }
            break;
        case 4:
            // lastEvent picks the stage of a three-step sequence: any other value drains row 2,
            // then 1 slides rows 0 and 1, then 2 eases row 2 back to zero.
            if(lastEvent == 2)
            {
                // Row 2 moves only while its speed points back toward zero; if the speed points
                // away from zero, the row is reset to zero.
                if((physicsState[2][0] < 0 && physicsState[2][2] > 0) || (physicsState[2][0] > 0 && physicsState[2][2] < 0))
                {
                    physicsState[2][0] += physicsState[2][2];
                    physicsState[2][1] += physicsState[2][3];
                    moving = true;
                }
                if((physicsState[2][0] < 0 && physicsState[2][2] < 0) || (physicsState[2][0] > 0 && physicsState[2][2] > 0))
                {
                    physicsState[2][0] = 0;
                    physicsState[2][1] = 0;
                }
            }
            else if(lastEvent == 1)
            {
                if(physicsState[0][0] < 0)
                {
                    physicsState[0][2] += physicsState[0][4];
                    physicsState[0][0] += physicsState[0][2];
                    moving = true;
                }
                if(physicsState[0][0] > 0)
                {
                    physicsState[0][0] = 0;
                }
                if(physicsState[1][0] > 0)
                {
                    physicsState[1][2] += physicsState[1][4];
                    physicsState[1][0] += physicsState[1][2];
                    moving = true;
                }
                if(physicsState[1][0] < 0)
                {
                    physicsState[1][0] = 0;
                    // Row 1 overshooting zero is what moves the sequence on to stage 2.
                    lastEvent = 2;
                }
            }
            else
            {
                if(physicsState[2][0] > 0)
                {
                    physicsState[2][0] += physicsState[2][2];
                    physicsState[2][1] += physicsState[2][3];
                    moving = true;
                }
                if(physicsState[2][0] < 0)
                {
                    physicsState[2][0] = 0;
                }
                // When row 2 reaches zero, stage 1 is set up. Its step values come from the tile
                // deltas, shifted left by 8 bits: a 30 pixel difference gives a step of 7680.
                if(physicsState[2][0] == 0)
                {
                    lastEvent = 1;
                    short fromX = layerTilesA[7][3][2];
                    short fromY = layerTilesA[7][3][3];
                    short toX = layerTilesA[7][2][2];
                    short toY = layerTilesA[7][2][3];
                    // Both offsets are cleared so stage 1 starts from rest.
                    physicsState[2][0] = 0;
                    physicsState[2][1] = 0;
                    // The shift binds weaker than the minus, so this is (fromX - toX) << 8.
                    physicsState[2][4] = fromX - toX << 8;
                    physicsState[2][5] = fromY - toY << 8;
                    moving = true;
                }
            }
            break;
        }
        // physicsSettled is set only after a tick in which no row moved.
        if(!moving)
        {
            physicsSettled = true;
        }
        return physicsSettled;
    }

    public static Sprite interfaceSprite;
    public static int previousState;
    public static int currentState;
    public static boolean stateChangeRequested;
    public static boolean stateInitPending;
    public static int stateFrames;
    public static int stateTime;
    public static int totalScore;
    public static int soundId;
    public static int menuEntry;
    public static int menuCounter;
    public static int inputState;
    public static String displayText;
    public static int menuInputMode;
    public static int levelCursor;
    public static int worldIndex;
    public static boolean needsRepaint;
    public static int buttonCount;
    public static int columnCount;
    public static int selectedColumn;
    public static boolean dialogBlocksTouch;
    public static boolean menuMoved;
    public static boolean slideOutDone;
    public static boolean campaignComplete;
    public static int resultTextId;
    public static boolean bonusUnlocked;
    public static int revealedChars;
    static Sprite playerSprite;
    static Sprite overlaySprite;
    public static Sprite targetSprite;
    static byte[][] spriteTables = new byte[0][];
    static byte[][] animTables = new byte[0][];
    static byte[][] soundPairs = {{21, 40}};
    static byte[] unlockFlags = new byte[0];
    static int[] viewRect = new int[4];
    public static boolean soundEnabled = true;
    public static int recordTime = 0;
    public static int recordMisses = 0;
    public static int[] levelStats = cameraBounds;
    public static int pendingSound = -1;
    public static boolean vibrateOn = false;
    public static boolean demoMode = false;
    public static int introPhase = 1;
    public static int introStep = 1;
    public static boolean autoFire = false;
    public static boolean autoAim = false;
    public static boolean pausedDuringReady = false;
    public static boolean suppressBackKey = false;
    public static int pendingState = -1;
    public static int pendingSubState = -1;
    public static int menuIdleFrames = 0;
    public static final int[] menuTextIds = {65, 63, 44, 64, 50, 51};
    public static int[] extendedMenuTextIds = {65, 63, 44, 64, 50, 51, 104};
    public static final int[] optionTextIds = {37, 38, 39};
    public static int[][] slideState;
    public static int[][] slideTargets;
    public static boolean freeCamera;
    public static boolean exitConfirmShown;
    public static boolean mainMenuActive;
    public static boolean topMenuActive;
    public static boolean subMenuOpen;
    public static int lastKey;
    private static int cameraLock;
    public static int fadeStep;
    public static Image scoreImage;
    public static int cachedHits;
    public static Image weaponImage;
    public static int cachedWeaponId;
    public static int unlockedLevels;
    public static int tipIndex;
    public static String timeText;
    static int[][] stateTable;
    static int stateParam;
    int blurColor = 0;
    boolean blurDone = false;

    @Override
    public void onPointerPressed(int x, int y) {
        // Touches are ignored only when a dialog is open and that dialog blocks touch. Drags are
        // always forwarded.
        if (!dialogActive || !dialogBlocksTouch) {
            hud.onPointerDown(x, y);
        }
    }

    public void drawCurrentWeapon(Graphics graphics, int x, int y) {
        int weaponId = player.getStatRow();
        if (weaponId != 0) {
            weaponId += 0;
            setPanelFrame(2, 7, weaponId - 1, -1);
            placeLayerCell(2, 6, x, y);
            placeLayerCell(2, 7, x, y);
        }
    }

    public void updateScreenFade() {
        fadeLevel += fadeStep;
        // Only the upper bound is clamped. A negative fadeStep can take fadeLevel below 0, and
        // then no refresh is done.
        if (fadeLevel > 0) {
            if (fadeLevel >= 20) {
                fadeLevel = 20;
            }
            MathUtil.beginEffect(0);
        }
    }

    public void drawWeaponPanel() {
        int weaponId = player.getStatRow();
        if (weaponId != 0) {
            int panelX = 480 - HudLayout.weaponPanelWidth;
            // the panel is rendered into a cached image whenever the weapon changes
            if (cachedWeaponId != weaponId) {
                cachedWeaponId = weaponId;
                weaponImage = createImage(HudLayout.weaponPanelWidth, HudLayout.weaponPanelHeight);
                MathUtil.setCurrentGraphics(weaponImage.getGraphics());
                if (0 != 0) {
                    drawSecondaryWeapon(MathUtil.currentGraphics, -panelX, 320 - HudLayout.weaponPanelHeight);
                    drawCurrentWeapon(MathUtil.currentGraphics, -panelX, 320 - HudLayout.weaponPanelHeight);
                } else {
                    drawSecondaryWeapon(MathUtil.currentGraphics, -panelX, 0);
                    drawCurrentWeapon(MathUtil.currentGraphics, -panelX, 0);
                }
                MathUtil.setCurrentGraphics(MathUtil.getScreenGraphics());
                weaponImage = finishImage(weaponImage);
            }
            if (0 != 0) {
                MathUtil.currentGraphics.drawImage(weaponImage, 320 - HudLayout.weaponPanelHeight, panelX, 0);
            } else {
                MathUtil.currentGraphics.drawImage(weaponImage, panelX, 0, 0);
            }
            int ammo = player.getAmmo();
            int maxAmmo = player.getMaxAmmo();
            if (!hasFlag21() && !isMenuOpen()) {
                // 50000 stands for an unlimited reserve
                if (maxAmmo != 50000) {
                    drawTextAt(new StringBuffer().append("").append(ammo).append("/").append(maxAmmo).toString(), 2, 10, 0, 0);
                } else {
                    placeLayerCell(2, 8, 0, 0);
                    drawTextAt(new StringBuffer().append("").append(ammo).append("/").toString(), 2, 10, 0, 0);
                }
            } else {
                placeLayerCell(2, 8, 0, 0);
            }
        }
    }

    public void stateLevelEnd(int phase) {
        if (phase == 0) {
            // This integer division truncates. For example, 37 of 50 (stats[2] of stats[1]) gives
            // 74.
            levelStats[1] = player.params[2] * 100 / player.params[1];
            clearTouchState();
            setSoftKeys(-1, -1, false);
            currentLevel++;
            // highestLevel only ever grows, and it is capped at the level count.
            if (currentLevel >= highestLevel) {
                highestLevel = currentLevel + 1;
                if (highestLevel > levelCount()) {
                    highestLevel = levelCount();
                }
            }
            // After the last level, currentLevel wraps to 0 and the campaign is marked complete.
            // Result text 106 is shown only the first time this happens on difficulty 1; after
            // that, 75 is shown.
            if (currentLevel >= levelCount()) {
                hasSaveGame = false;
                if (difficulty == 1) {
                    if (!bonusUnlocked) {
                        bonusUnlocked = true;
                        resultTextId = 106;
                    } else {
                        resultTextId = 75;
                    }
                } else {
                    resultTextId = 75;
                }
                currentLevel = 0;
                campaignComplete = true;
            } else {
                hasSaveGame = true;
                campaignComplete = false;
            }
            saveData(2);
        }
        // alpha = stateFrames * 10 passes 255 at frame 26. The fade to black in phase 2 has then
        // saturated, and the state moves on to 21.
        if (phase == 1 && stateFrames * 10 > 255) {
            setState(21);
        }
        if (phase == 2) {
            drawBackBuffer();
            int alpha = stateFrames * 10;
            // Alpha is clamped to 255 before being shifted into the top byte. A larger value would
            // spill past bit 31 and produce the wrong colour.
            MathUtil.setColor((alpha > 255 ? 255 : alpha) << 24);
            MathUtil.fillRect(MathUtil.currentGraphics, 0, 0, 480, 320);
        }
    }

    public void stateBriefing(int phase) {
        if (phase == 0) {
            resetBlur();
            setSoftKeys(-1, -1, false);
            menuCounter = 0;
            revealedChars = 0;
            menuEntry = MathUtil.random(0, 20);
            beginTransition(1);
        }
        if (phase == 1) {
            updatePendingEvent(1);
            updateBlur();
            if (blurDone) {
                setSoftKeys(7, 6, false);
                // Input is only read once the overlay has finished darkening (blurDone), so a key
                // press during the fade is ignored.
                if (!isKeyPressed(32768) && lastKey != 4) {
                    if (isKeyPressed(65536)) {
                        playSound(12);
                        cacheMode = 2;
                        targetState = 6;
                        setState(4);
                    }
                } else {
                    stopMusic();
                    playSound(12);
                    stopMusic();
                    resetGame(false);
                    setState(15);
                    lastKey = -100;
                }
            }
        }
        if (phase == 2) {
            drawBlur();
            if (blurDone) {
                drawBackBuffer();
                MathUtil.fillRect(MathUtil.currentGraphics, 0, 0, 480, 320);
                displayText = getText(78);
                // Each frame the reveal moves at least one character, then runs on to the next
                // space, comma, period or dash. The text therefore grows a whole word at a time.
                revealedChars++;
                sprites[6].setPalette(0);
                if (revealedChars < displayText.length()) {
                    // reveal the text up to the end of the current word
                    while (revealedChars < displayText.length() && displayText.charAt(revealedChars) != ' '
                            && displayText.charAt(revealedChars) != ',' && displayText.charAt(revealedChars) != '.'
                            && displayText.charAt(revealedChars) != '-') {
                        revealedChars++;
                    }
                    displayText = displayText.substring(0, revealedChars);
                    textLines = sprites[6].wrapText(displayText, 460, 0);
                    sprites[6].drawWrappedText(MathUtil.currentGraphics, displayText, textLines, 10, 100, 0, 100, 20);
                } else {
                    revealedChars = displayText.length();
                    textLines = sprites[6].wrapText(displayText, 460, 0);
                    sprites[6].drawWrappedText(MathUtil.currentGraphics, displayText, textLines, 240, 100, 0, 100, 17);
                    displayText = getText(68);
                    textLines = sprites[6].wrapText(displayText, 460, 0);
                    sprites[6].drawWrappedText(MathUtil.currentGraphics, displayText, textLines, 240, 210, 0, 100, 3);
                }
            }
        }
    }

    public void stateResults(int phase) {
        if (phase == 0) {
            playSound(0);
            clearTouchState();
            if (campaignComplete) {
                setSoftKeys(-1, -4, false);
            } else {
                setSoftKeys(-5, -4, false);
            }
            tipIndex = MathUtil.random(0, 20);
            revealedChars = 0;
            // This divides levelStats[3] in place, so phase 0 must run only once per entry.
            // Running it again would divide the time a second time.
            levelStats[3] = levelStats[3] / 1000;
            totalScore = score;
            // Every second under the level's target time is worth 10 points. For example, a target
            // of 120 and a time of 100 gives 200. Being over the target gives a negative value,
            // which is ignored rather than subtracted.
            // stateLevelEnd has already moved currentLevel on (or wrapped it to 0 after the last
            // level), so the level played is the one before it.
            int timeBonus = (levelStats[3] - UiTables.delays[campaignComplete ? levelCount() - 1 : currentLevel - 1]) * -10;
            if (timeBonus > 0) {
                totalScore = timeBonus + totalScore;
            }
            // The miss bonus is 100 - 50 * misses: 0 misses gives 100, 1 gives 50, and 2 or more
            // give nothing.
            int missBonus = levelStats[4] * -50 + 100;
            if (missBonus > 0) {
                totalScore = missBonus + totalScore;
            }
            totalScore += levelStats[1] * 100;
            timeText = formatTime(levelStats[3]);
        }
        if (phase == 1) {
            // Either key 32768 or a back release recorded in lastKey (see onKeyReleased)
            // continues. lastKey is reset to -100 so the same release does not fire again.
            if (!isKeyPressed(32768) && lastKey != 4) {
                if (!campaignComplete && isKeyPressed(65536)) {
                    playSound(12);
                    targetState = 6;
                    cacheMode = 2;
                    menuEntry = 3;
                    setState(4);
                    stopMusic();
                }
            } else {
                playSound(12);
                if (campaignComplete) {
                    clearTouchState();
                    resetGame();
                    setState(17);
                } else {
                    targetState = 15;
                    cacheMode = 1;
                    setState(4);
                }
                lastKey = -100;
            }
        }
        if (phase == 2) {
            drawBackBuffer();
            drawFrameRow(18);
            drawLayoutText(93, 18, 2, 0, 0);
            drawLayoutText(94, 18, 5, 0, 0);
            drawLayoutText(95, 18, 8, 0, 0);
            drawLayoutText(96, 18, 11, 0, 0);
            drawLayoutText(97, 18, 14, 0, 0);
            drawLayoutText(98, 18, 17, 0, 0);
            drawLayoutText(99, 18, 3, 0, 0);
            drawTextAt(formatThousands(new StringBuffer().append("").append(levelStats[0]).toString()), 18, 6, 0, 0);
            drawTextAt(formatThousands(new StringBuffer().append("").append(levelStats[1]).toString()), 18, 9, 0, 0);
            drawTextAt(formatThousands(new StringBuffer().append("").append(levelStats[2]).toString()), 18, 12, 0, 0);
            drawTextAt(timeText, 18, 15, 0, 0);
            drawTextAt(formatThousands(new StringBuffer().append("").append(levelStats[4]).toString()), 18, 18, 0, 0);
            drawTextAt(formatThousands(new StringBuffer().append("").append(totalScore).toString()), 18, 4, 0, 0);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (!dialogActive || !dialogBlocksTouch) {
            hud.onPointerUp(x, y);
        }
    }

    protected final void registerKeyPress(int keyCode, boolean isRepeat) {
        heldKeys |= keyToMask(keyCode);
        // A press sets the latched and held bits as well. Held stays set until registerKeyRelease
        // clears it, and latched until the flags are cleared.
        lastKeys |= heldKeys;
        currentKeys |= heldKeys;
    }

    public void drawSecondaryWeapon(Graphics graphics, int x, int y) {
        // The player has two slots, so this picks whichever slot is not active.
        int otherSlot = (player.weaponSlot + 1) % 2;
        int weaponId = player.getWeaponInSlot(otherSlot);
        if (weaponId != 0) {
            // Secondary weapon frames follow the current weapon frames, offset by 6. Weapon id 1
            // uses frame 6 here and frame 0 in drawCurrentWeapon.
            weaponId += 6;
            setPanelFrame(2, 5, weaponId - 1, -1);
            placeLayerCell(2, 4, x, y);
            placeLayerCell(2, 5, x, y);
        }
    }

    void resetBlur() {
        blurColor = 0;
        blurDone = false;
    }

    void updateBlur() {
        if (!blurDone) {
            // raises the overlay alpha by 5 each frame
            blurColor += 83886080;
            MathUtil.log(new StringBuffer().append("++++++blur color = ").append(blurColor >> 24 & 0xff).toString());
            // Once it is signed, the int goes negative as soon as alpha passes 127. That is why
            // the target alpha of 160 appears as a negative constant.
            if (blurColor == -1610612736) {
                blurDone = true;
            }
        }
    }

    void drawBlur() {
        if (!blurDone) {
            MathUtil.setColor(blurColor);
            MathUtil.fillRect(MathUtil.currentGraphics, 0, 0, 480, 320);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        hud.onPointerDrag(x, y);
    }

    protected final void registerKeyRelease(int keyCode, boolean isRepeat) {
        ignoredMask |= keyToMask(keyCode);
        // Released bits are removed from held. Any other held keys stay set.
        currentKeys &= ~ignoredMask;
    }

    /**
     * Phases used by callers: 0 init, 1 update, 2 draw, 3 exit, 4 pause, 5 resume. Any exception
     * thrown by a state handler is swallowed here, so one failing frame does not stop the loop.
     */
    public void runState(int phase) {
        try {
            switch (currentState) {
                case 1:
                    updateBootState(phase);
                    break;
                case 2:
                    updateLogoState(phase);
                    break;
                case 3:
                    runGhostScreen(phase);
                    break;
                case 4:
                    updateLoadingState(phase);
                    break;
                case 6:
                    updateMainMenuState(phase);
                    break;
                case 7:
                    runOptionsScreen(phase);
                    break;
                case 8:
                    updatePauseMenuState(phase);
                    break;
                case 10:
                    runMainMenu(phase);
                    break;
                case 11:
                    runItemScreen(phase);
                    break;
                case 12:
                    runStageSelect(phase);
                    break;
                case 13:
                    updateTextScreenState(phase);
                    break;
                case 14:
                    updateTextScreenState(phase);
                    break;
                case 15:
                    runGameplay(phase);
                    break;
                case 16:
                    runVersionScreen(phase);
                    break;
                case 17:
                    runMessageScreen(phase);
                    break;
                case 18:
                    runHelpScreen(phase);
                    break;
                case 19:
                    stateLevelEnd(phase);
                    break;
                case 20:
                    stateBriefing(phase);
                    break;
                case 21:
                    stateResults(phase);
                    break;
                case 23:
                    handleSoftKey(phase);
                    break;
                default:
                    break;
            }
            // This runs after the state's init, so every state starts with no selected item,
            // whatever its init set.
            if (phase == 0) {
                selectedItem = -1;
            }
            if (phase == 2) {
                hud.paint(MathUtil.currentGraphics);
            }
        } catch (Exception ignored) {}
    }

    public void drawHud(Graphics graphics) {
        // stats[15] counts down the weapon swap. stats[15] / 5 is the fraction passed to
        // interpolate, so a value of 5 means the start of the path.
        if (player.params[15] <= 0) {
            drawWeaponPanel();
        } else {
            // weapon swap animation: both weapons slide between their layout positions
            short startX = layerTilesA[2][4][2];
            short startY = layerTilesA[2][4][3];
            MathUtil.interpolate(startX, startY, layerTilesA[2][2][2], layerTilesA[2][2][3], layerTilesA[2][3][2], layerTilesA[2][3][3], player.params[15] * MathUtil.interpolationScale / 5);
            drawSecondaryWeapon(graphics, MathUtil.interpolatedX - startX, MathUtil.interpolatedY - startY);
            short currentX = layerTilesA[2][6][2];
            short currentY = layerTilesA[2][6][3];
            MathUtil.interpolate(currentX, currentY, layerTilesA[2][0][2], layerTilesA[2][0][3], layerTilesA[2][1][2], layerTilesA[2][1][3], player.params[15] * MathUtil.interpolationScale / 5);
            drawCurrentWeapon(graphics, MathUtil.interpolatedX - currentX, MathUtil.interpolatedY - currentY);
        }
        // The score panel image is only rebuilt when the hit count changes. The score number
        // itself is drawn over it every frame.
        if (cachedHits != player.params[2]) {
            cachedHits = player.params[2];
            scoreImage = createImage(HudLayout.scorePanelWidth, HudLayout.scorePanelHeight);
            MathUtil.setCurrentGraphics(scoreImage.getGraphics());
            drawAt(0, 0);
            if (0 != 0) {
                drawScorePanel(-HudLayout.scorePanelX, 320 - HudLayout.scorePanelHeight);
            } else {
                drawScorePanel(-HudLayout.scorePanelX, 0);
            }
            MathUtil.setCurrentGraphics(MathUtil.getScreenGraphics());
            scoreImage = finishImage(scoreImage);
        }
        if (0 != 0) {
            graphics.drawImage(scoreImage, 320 - HudLayout.scorePanelHeight, HudLayout.scorePanelX, 0);
        } else {
            graphics.drawImage(scoreImage, HudLayout.scorePanelX, 0, 0);
        }
        drawAt(0, 2);
        drawTextAt(formatThousands(new StringBuffer().append("").append(score).toString()), 0, 3, 0, 0);
        if (overlaySprite != null && currentDialog == null) {
            overlaySprite.draw();
        }
    }

    public void onCommand(int command) {}

    public void updateFrame() {
        // The order matters. The old state gets its exit phase (3) while currentState still names
        // it. Only then does the switch happen, and the new state's init runs before its first
        // update in the same frame.
        if (stateChangeRequested) {
            runState(3);
            stateChangeRequested = false;
            stateInitPending = true;
            previousState = currentState;
            currentState = nextState;
            nextState = -1;
        }
        if (stateInitPending) {
            stateInitPending = false;
            // The per-state counters and table are cleared before init (phase 0) runs. Init code
            // can then rely on stateFrames == 0 and stateParam == -1.
            stateFrames = 0;
            stateTime = 0;
            stateParam = -1;
            stateTable = null;
            runState(0);
        }
        if (hud != null) {
            hud.update();
        }
        updateInputState();
        updateCheatInput();
        // While a dialog is open, the state's update phase is skipped. On the frame the dialog
        // closes, the state still gets one update, so that frame's input is not lost.
        if (dialogActive) {
            updateConfirmDialog();
            if (!dialogActive) {
                runState(1);
            }
        } else {
            runState(1);
        }
        stateFrames++;
        stateTime += MathUtil.frameTime;
        // Key flags are cleared after the state update. A press is therefore visible to exactly
        // one update.
        updatePendingEvent(0);
        Sprite.ensureWorker();
    }

    public void render() {
        if (dialogActive) {
            // While a dialog is open, the scene and dialog are drawn only when a repaint is
            // pending.
            if (needsRepaint || MathUtil.repaintRequested) {
                runState(2);
                drawDialog(dialogId, -1);
                needsRepaint = true;
            }
        } else {
            runState(2);
            // State 23 is drawn without soft keys.
            if (currentState != 23) {
                drawSoftKeys();
            }
            needsRepaint = true;
        }
    }

    void updateGame() {
        if (overlay != null) {
            overlay.update();
            // Skipping is allowed only when the emitter is active and skippable. The video is
            // freed and the intro moves on one step in the same frame.
            if (isKeyPressed(65536) && currentDialog != null && currentDialog.paused && currentDialog.skipRequested) {
                playSound(12);
                currentDialog.unpause();
                currentDialog.busy = true;
                overlay.free();
                overlay = null;
                introStep++;
                return;
            }
            if (!overlay.isVisible()) {
                overlay = null;
                introStep++;
            }
        }
        if (freeCamera) {
            // positions are fixed point with 8 fractional bits
            if (isKeyHeld(1028)) {
                cameraY -= 30;
                cameraTargetY = cameraY;
                if (player != null) {
                    player.posY -= 7680;
                }
            } else if (isKeyHeld(2304)) {
                cameraY += 30;
                cameraTargetY = cameraY;
                if (player != null) {
                    player.posY += 7680;
                }
            } else if (isKeyHeld(4112)) {
                cameraX -= 30;
                cameraTargetX = cameraX;
                if (player != null) {
                    player.posX -= 7680;
                }
            } else if (isKeyHeld(8256)) {
                cameraX += 30;
                cameraTargetX = cameraX;
                if (player != null) {
                    player.posX += 7680;
                }
            }
            if (player != null) {
                // The player is kept inside the 480 x 320 view. The shift binds after the
                // addition, so the bound is (cameraX + 480) << 8.
                player.posX = clamp(player.posX, cameraX << 8, cameraX + 480 << 8);
                player.posY = clamp(player.posY, cameraY << 8, cameraY + 320 << 8);
            }
            // The camera lock is cleared only for this update and then restored, so free camera
            // movement is not held back by it.
            int savedLock = cameraLock;
            cameraLock = 0;
            updateCamera();
            updateAllLists();
            cameraLock = savedLock;
        } else {
            if (shakeX != 0 || shakeY != 0) {
                updateShake();
            }
            updateCamera();
            updateWorld();
            updateBoost();
            updateFade();
        }
    }

    @Override
    void onPaint() {
        render();
        flushGraphics();
    }

    @Override
    public void onTick() {
        tickCount++;
        updateFrame();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopMusic();
        clearInputState();
        MathUtil.clearTouchState();
        runState(5);
    }

    @Override
    public void onPause() {
        if (currentState == 16) {
            stopMusic();
        }
        stopMusic();
        suppressBackKey = true;
        // A pause during state 15 is remembered in pausedDuringReady. The next back release after
        // a pause is swallowed through suppressBackKey.
        if (currentState == 15) {
            pausedDuringReady = true;
        }
        super.onPause();
        runState(4);
        if (currentState == 16 || currentState == 6 || currentState == 7 || currentState == 8 || currentState == 10 || currentState == 13 || currentState == 3) {
            beginTransition(8);
        }
    }

    public void pressKey(int type) {
        physicsSettled = false;
        slideOutDone = false;
        // All 11 rows of six values are cleared, so fields left untouched by the chosen type start
        // at 0.
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 6; col++) {
                slideState[row][col] = 0;
            }
        }
        switch (type) {
            case 7:
                {
                    physicsMode = 4;
                    lastEvent = 0;
                    // Values use 8 fractional bits. -122880 is -480 px and 5120 is 20 px per step.
                    // Row 1 mirrors row 0 from the opposite side.
                    slideState[0][0] = -122880;
                    slideState[0][2] = 5120;
                    slideState[0][4] = 768;
                    slideState[1][0] = 122880;
                    slideState[1][2] = -5120;
                    slideState[1][4] = -768;
                    short endX = layerTilesA[7][3][2];
                    short endY = layerTilesA[7][3][3];
                    short startX = layerTilesA[7][2][2];
                    short startY = layerTilesA[7][2][3];
                    // Row 2 moves between two layout points. Column 4/5 hold the distance in fixed
                    // point, and column 2/3 hold a quarter of it.
                    slideState[2][4] = endX - startX << 8;
                    slideState[2][5] = endY - startY << 8;
                    slideState[2][2] = slideState[2][4] / 4;
                    slideState[2][3] = slideState[2][5] / 4;
                    slideState[2][0] = 122880;
                    // Column 1 is the y offset that lies on the same line as an x offset of 480
                    // px. For example, dx = 100 and dy = 50 give 61440.
                    slideState[2][1] = (endY - startY) * slideState[2][0] / (endX - startX);
                    break;
                }
            case 8:
                physicsMode = 2;
                for (int row = 0; row < 11; row++) {
                    if (row == 0) {
                        slideState[row][1] = slideTargets[0][1] << 8;
                        slideState[row][3] = -7680;
                        slideState[row][5] = 0;
                    } else if (row == 1) {
                        slideState[row][1] = slideTargets[1][1] << 8;
                        slideState[row][3] = -7680;
                        slideState[row][5] = 0;
                    } else {
                        // All rows but the first two start 320 px up (-81920) and fall at 25 px
                        // per step. Rows 0 and 1 start at their target y and move at -30 px per
                        // step.
                        slideState[row][1] = -81920;
                        slideState[row][3] = 6400;
                        slideState[row][5] = 0;
                    }
                }
                break;
            case 11:
                physicsMode = 1;
                for (int row = 0; row < 11; row++) {
                    if (row == 0) {
                        slideState[row][0] = -61440;
                        slideState[row][2] = 256;
                        slideState[row][4] = -512;
                    } else if (row == 1) {
                        slideState[row][0] = -61440;
                        slideState[row][2] = 256;
                        slideState[row][4] = -256;
                    } else {
                        // Each later row starts a further 30 px out, which staggers the entries
                        // one after another.
                        slideState[row][0] = -61440 + (row - 2) * -7680;
                        slideState[row][2] = 15360;
                        slideState[row][4] = -512;
                    }
                }
                break;
            default:
                physicsMode = 0;
                break;
        }
    }

    public boolean stepColumn(int index) {
        boolean moving;
        // A negative offset means the element is still off its resting place. The speed (column 2)
        // is increased by the acceleration (column 4), then added to the offset. A single
        // overshoot past 0 is clamped back to 0.
        if (slideState[index][0] < 0) {
            slideState[index][2] += slideState[index][4];
            slideState[index][0] += slideState[index][2];
            moving = true;
        } else {
            moving = false;
        }
        if (slideState[index][0] > 0) {
            slideState[index][0] = 0;
        }
        return moving;
    }

    public void handleVerticalMenuKeys() {
        if (menuInputMode != -1 && menuInputMode == 0) {
            if (isKeyPressed(1028) || currentState == 6 && isKeyPressed(4112)) {
                menuMoved = true;
                menuIdleFrames = 0;
                playSound(13);
                // entries with the top bit set are disabled and skipped
                do {
                    selectedItem--;
                    if (selectedItem < gridHeight) {
                        gridHeight--;
                    }
                    if (selectedItem < 0) {
                        selectedItem = cellWidth - 1;
                        gridHeight = cellWidth - cellHeight < 0 ? 0 : cellWidth - cellHeight;
                    }
                } while ((menuItems[selectedItem] & 0x80000000) == Integer.MIN_VALUE);
                needsRepaint = true;
            }
            if (isKeyPressed(2304) || currentState == 6 && isKeyPressed(8256)) {
                menuMoved = true;
                menuIdleFrames = 0;
                playSound(13);
                do {
                    selectedItem++;
                    if (selectedItem > gridHeight + cellHeight - 1) {
                        gridHeight++;
                    }
                    // Going down past the end wraps to the first item and resets the scroll
                    // window.
                    if (selectedItem == cellWidth) {
                        selectedItem = 0;
                        gridHeight = 0;
                    }
                } while ((menuItems[selectedItem] & 0x80000000) == Integer.MIN_VALUE);
                needsRepaint = true;
            }
        }
    }

    @Override
    protected final void onKeyPressed(int keyCode) {
        // key 4 is the back key
        if (keyCode == 4) {
            // In states 20 and 21, the back press is not registered at all. Those states react
            // only to the release, through lastKey.
            if (currentState != 20 && currentState != 21) {
                if (currentState != 1 && currentState != 2 && currentState != 5 && currentState != 3) {
                    if (currentState == 4 && mainMenuActive) {
                        MathUtil.activity.exitApp();
                    } else if (currentState == 6 && topMenuActive && !subMenuOpen) {
                        MathUtil.activity.exitApp();
                    } else if (suppressBackKey) {
                        suppressBackKey = false;
                    } else {
                        // Outside state 15, back is registered as -7. In state 15 it keeps its own
                        // code.
                        registerKeyPress(currentState != 15 ? -7 : keyCode, false);
                    }
                } else {
                    MathUtil.activity.exitApp();
                }
            }
        } else {
            registerKeyPress(keyCode, false);
        }
    }

    public void handleHorizontalMenuKeys() {
        if (menuInputMode != -1) {
            // Unlike vertical movement, this uses held keys and stops at the ends instead of
            // wrapping.
            if (isKeyHeld(4112) && scrollOffset > 0) {
                menuMoved = true;
                menuIdleFrames = 0;
                playSound(13);
                scrollOffset--;
            }
            if (isKeyHeld(8256) && scrollOffset < startIndex - 1) {
                menuMoved = true;
                menuIdleFrames = 0;
                playSound(13);
                scrollOffset++;
            }
        }
    }

    @Override
    protected final void onKeyReleased(int keyCode) {
        // key 4 is the back key, 82 the menu key
        if (keyCode == 4) {
            if (currentState == 20 || currentState == 21) {
                lastKey = keyCode;
                return;
            }
            if (suppressBackKey) {
                suppressBackKey = false;
                return;
            }
            if (currentState == 15) {
                setState(11);
            } else if (currentState == 11 && !dialogActive) {
                // In gameplay, the first back release opens confirm dialog 69. A second release,
                // with the flag still set, is passed on as -7.
                if (!exitConfirmShown) {
                    dialogType = 2;
                    startDialog(69, 1, true);
                    exitConfirmShown = true;
                } else {
                    exitConfirmShown = false;
                    keyCode = -7;
                }
            } else if (currentState == 11 || currentState == 8 || currentState == 7 || currentState == 10 || currentState == 16 || currentState == 13 || currentState == 23 || currentState == 6 && (!topMenuActive || subMenuOpen)
                    || currentState == 12 || currentState == 14) {
                keyCode = -7;
            }
        } else if (keyCode == 82) {
            // The menu key in gameplay only records dialog type 4 and moves introStep on. It does
            // not open a dialog here.
            if (currentState == 11 && !dialogActive) {
                dialogType = 4;
                introStep++;
                targetState = 15;
            } else if (currentState == 15) {
                setState(11);
            }
        }
        registerKeyRelease(keyCode, false);
    }

    // The start: the options record, then the boot state (1) on the first frame.
    static void init() {
        loadOptionsData();
        setState(1);
    }

    // Text id of the loaded language pack (loadStrings).
    public static String getText(int id) {
        return strings[id];
    }

    // Soft-key labels drawSoftKeys shows: -1 none, other negatives a key graphic, else a text id.
    public static void setSoftKeys(int left, int right, boolean visible) {
        // Stored crosswise: the first
        // argument is the right key's (-6 and 7 are right-key codes), the second the left key's.
        pageLeftState = right;
        pageRightState = left;
        softKeysVisible = visible;
    }

    // Writes the options record "Ghost5" (layout in loadOptionsData). Case 0 writes everything
    // but byte 4, case 1 the toggles and difficulty, cases 2 and 3 the difficulty, vibration,
    // levels and the game to continue.
    static void saveData(int which) {
        switch (which) {
            case 0:
                MathUtil.writeByte(optionsData, 0, (byte) 1);
                MathUtil.writeShort(optionsData, 6, (short) currentLevel);
                MathUtil.writeShort(optionsData, 8, (short) highestLevel);
                MathUtil.writeByte(optionsData, 1, (byte) (soundOption ? 1 : 0));
                MathUtil.writeByte(optionsData, 5, (byte) (credits ? 1 : 0));
                MathUtil.writeByte(optionsData, 2, (byte) difficulty);
                MathUtil.writeByte(optionsData, 3, (byte) (hasSaveGame ? 1 : 0));
                break;
            case 1:
                MathUtil.writeByte(optionsData, 1, (byte) (soundOption ? 1 : 0));
                MathUtil.writeByte(optionsData, 5, (byte) (credits ? 1 : 0));
                MathUtil.writeByte(optionsData, 2, (byte) difficulty);
                MathUtil.writeByte(optionsData, 4, (byte) (vibrationEnabled ? 1 : 0));
                break;
            default:
                MathUtil.writeByte(optionsData, 2, (byte) difficulty);
                MathUtil.writeByte(optionsData, 4, (byte) (vibrationEnabled ? 1 : 0));
                MathUtil.writeShort(optionsData, 6, (short) currentLevel);
                MathUtil.writeShort(optionsData, 8, (short) highestLevel);
                MathUtil.writeByte(optionsData, 3, (byte) (hasSaveGame ? 1 : 0));
                break;
        }
        try {
            MathUtil.saveRecord("Ghost5", optionsData);
        } catch (Exception e) {
        }
    }

    // Bit of a key code, for registerKeyPress and registerKeyRelease.
    static int keyToMask(int keyCode) {
        // Numeric key codes map to bits 1024 up to 131072, digit characters '0' to '9' (48 to 57)
        // map to bits 1 to 512 in order, and '*' and '#' map to the two highest bits; any other code
        // yields 0. For example '5' (53) gives 32, or 1 << 5.
        int flag;
        switch(keyCode) {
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

    // Plays sound or music id with a loop count: ids 0 to 8 (music)
    // play only with the music option (item 11) on, ids 9 to 43 only with the sound option (item 10).
    public static void playSound(int sound, int loops) {
        if ((sound < 0 || sound > 8 || musicOption) && (sound < 9 || sound > 43 || soundOption)) {
            SoundManager.playSound(sound, loops);
        }
    }

    // Box (x, y, width, height: fields 2, 3, 5, 6) of a type-209 layout record, into out when
    // given; other records give null.
    static int[] getElementRect(int[] out, int layer, int item) {
        if (layerTilesA[layer][item][0] == 209) {
            int[] result = out == null ? new int[4] : out;
            result[0] = layerTilesA[layer][item][2];
            result[1] = layerTilesA[layer][item][3];
            result[2] = layerTilesA[layer][item][5];
            result[3] = layerTilesA[layer][item][6];
            return result;
        }
        return null;
    }

    // Language code of slot index; outside the table "EN".
    public static String languageCodeAt(int index) {
        return index >= 0 && index < languageCodes.length ? languageCodes[index] : "EN";
    }

    // The loading state's start (state 4, phase 0): the step counter restarts and the step count
    // follows cacheMode, 21 steps for the menus (0), 63 for a level (1), 4 back to the menus (2).
    static void prepareLoading() {
        loadingDone = false;
        loadingPaused = true;
        progress = 0;
        switch (cacheMode) {
            case 0:
                progressMax = 21;
                break;
            case 1:
                progressMax = 63;
                break;
            case 2:
                progressMax = 4;
        }
    }

    // Leaves the loading state once its steps are done: to targetState, and for gameplay (15)
    // only after a key press.
    static boolean updateTransition() {
        if (loadingPaused && loadingDone) {
            if (targetState != 15) {
                setState(targetState);
                targetState = -1;
                loadingPaused = false;
                return true;
            }
            if (isKeyPressed(16416)) {
                setState(targetState);
                targetState = -1;
                loadingPaused = false;
                return true;
            }
        }
        return false;
    }

    // One loading step a call: cacheMode 0 loads the texts, fonts, menu
    // sheets and the menu layouts, 1 a level (tiles, assets, layers, the 44 game sheets, palettes),
    // 2 frees the level and reloads the menu sheets. A failing step is skipped.
    static void advanceLoading() {
        try {
            if (cacheMode == 0) {
                switch (progress) {
                    case 0:
                        loadStrings("/" + languageCodeAt(languageIndex), 0);
                        break;
                    case 1:
                        MathUtil.openPack("/FONT");
                        break;
                    case 2:
                        sprites[7] = loadSprite(1, 7, false, false);
                        sprites[6] = loadSprite(2, 7, false, false);
                        break;
                    case 3:
                        short[] fontMap = (short[]) MathUtil.loadPackObject(0);
                        sprites[6].setFontMap(fontMap);
                        sprites[7].setFontMap(fontMap);
                        break;
                    case 4:
                        MathUtil.closePack();
                        break;
                    case 5:
                        MathUtil.openPack("/4");
                        break;
                    case 7:
                        sprites[3] = loadSprite(1, 1, true, true);
                        break;
                    case 10:
                        sprites[9] = loadSprite(2, 1, true, true);
                        break;
                    case 11:
                        sprites[10] = loadPalettedSprite(4, 1, 0, -1, true, true, false);
                        break;
                    case 13:
                        sprites[14] = loadPalettedSprite(3, 7, 0, -1, true, true, false);
                        break;
                    case 14:
                        sprites[11] = loadPalettedSprite(5, 3, 2, -1, true, false, false);
                        menuSprite = new Sprite(sprites[11], 0, 0);
                        sprites[11].cacheFrames(0, 0, 46, -1);
                        sprites[11].cacheFrames(0, 74, 79, -1);
                        sprites[11].cacheFrames(0, 106, 107, -1);
                        break;
                    case 16:
                        MathUtil.closePack();
                        break;
                    case 17:
                        SoundManager.loadSoundSystem();
                        SoundManager.loadSoundData();
                        break;
                    case 19:
                        initTables();
                        MathUtil.openPack("/20");
                        for (int i = 0; i < 20; i++) {
                            loadLevelIfNeeded(i, false);
                        }
                        if (InGamePromo.isAvailable()) {
                            loadLevelIfNeeded(20, false);
                            if (InGamePromo.isAltLayout()) {
                                loadLevelIfNeeded(21, false);
                                layerTilesA[21][10][6] = 139;
                                layerTilesB[21][10][6] = 139;
                                layerTilesA[21][10][7] = 141;
                                layerTilesB[21][10][7] = 141;
                                layerTilesA[21][10][8] = 140;
                                layerTilesB[21][10][8] = 140;
                                layerTilesA[21][12][6] = 142;
                                layerTilesB[21][12][6] = 142;
                                layerTilesA[21][12][7] = 144;
                                layerTilesB[21][12][7] = 144;
                                layerTilesA[21][12][8] = 143;
                                layerTilesB[21][12][8] = 143;
                                loadLevelIfNeeded(22, false);
                            }
                        }
                        break;
                    case 20:
                        MathUtil.closePack();
                        break;
                    default:
                        break;
                }
            } else if (cacheMode == 1) {
                switch (progress) {
                    case 0:
                        // The menu sheets 14, 8 and 3 are freed before the level packs open.
                        resetAll(true);
                        if (sprites != null) {
                            if (sprites[14] != null) {
                                sprites[14].unloadImages();
                                sprites[14] = null;
                            }
                            if (sprites[8] != null) {
                                sprites[8].unloadImages();
                                sprites[8] = null;
                            }
                            if (sprites[3] != null) {
                                sprites[3].unloadImages();
                                sprites[3] = null;
                                byte poolIndex = findIndexByFirstByte(primaryGroups, (byte) 1);
                                if (poolIndex != -1) {
                                    SpriteSheet.freePool(poolIndex);
                                }
                            }
                        }
                        MathUtil.collectGarbage();
                        break;
                    case 1:
                        reloadLevelTexts();
                        break;
                    case 2:
                        MathUtil.openPack(levelGoalLabels[currentLevel << 1]);
                        break;
                    case 3:
                        loadDialogSprites(levelModes[currentLevel]);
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
                        MathUtil.openPack(levelGoalLabels[(currentLevel << 1) + 1]);
                        loadCachedTables(levelModes[currentLevel]);
                        break;
                    case 9:
                        buildHudTables(levelModes[currentLevel]);
                        break;
                    case 10:
                        MathUtil.closePack();
                        break;
                    case 11:
                        buildSpriteFlags();
                        break;
                    case 12:
                        MathUtil.openPack("/5");
                        if (modelPool == null) {
                            modelPool = new SpriteSheet[44];
                        }
                        break;
                    case 57:
                        MathUtil.closePack();
                        break;
                    case 58:
                        MathUtil.openPack("/19");
                        break;
                    case 59:
                        for (int i = 0; i < actorAnimations.length; i++) {
                            if (modelPool[actorAnimations[i][0]] != null) {
                                modelPool[actorAnimations[i][0]].setPalette(actorAnimations[i][1], MathUtil.loadPalette(actorAnimations[i][2]));
                            }
                        }
                        drawTable(modelPool[0], stateResources, 0);
                        break;
                    case 60:
                        MathUtil.closePack();
                        break;
                    case 61:
                        // The level's actor records (pack entry 0, read at step 2) make the actors
                        // and the player.
                        if (levelBytes != null) {
                            loadObjects(levelBytes);
                            sortActors(0);
                        }
                        updateAllLists();
                        resetGame(!continueSelected);
                        centerCameraOnPlayer();
                        break;
                    default:
                        // Steps 13 to 56 load the game sheets 0 to 43, one a step.
                        if (progress >= 13 && progress < 57) {
                            loadModel(progress - 13);
                        }
                }
            } else if (cacheMode == 2) {
                switch (progress) {
                    case 0:
                        resetAll(true);
                        releaseActors();
                        for (int i = 0; i < 1000; i++) {
                            Actor.entities[i] = null;
                            Actor.entityCount = 0;
                        }
                        resetAll(true);
                        break;
                    case 1:
                        if (modelPool != null) {
                            for (int i = 0; i < 44; i++) {
                                if (modelPool[i] != null) {
                                    modelPool[i].dispose();
                                    modelPool[i] = null;
                                    byte poolIndex = findIndexByFirstByte(tertiaryGroups, (byte) i);
                                    if (poolIndex != -1) {
                                        SpriteSheet.freePool(poolIndex + primaryGroups.length + secondaryGroups.length);
                                    }
                                }
                            }
                        }
                        modelPool = null;
                        break;
                    case 2:
                        resetScene();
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
        } catch (Exception e) {
        }
        if (!loadingDone) {
            ++progress;
            if (progress >= progressMax) {
                loadingDone = true;
            }
        }
    }

    // Reloads the menu sheets a level freed.
    static void loadMenuAssets() {
        MathUtil.openPack("/4");
        if (sprites[14] == null) {
            sprites[14] = loadPalettedSprite(3, 7, 0, -1, true, true, false);
        }
        if (sprites[3] == null) {
            sprites[3] = loadSprite(1, 1, true, true);
        }
        MathUtil.closePack();
    }

    // Puts the back buffer on the screen.
    static void drawBackBuffer() {
        MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
    }

    // World x (8 fractional bits) to screen x: the pixel less layer 1's scroll.
    public static int toScreenX(int fixedX) {
        return (fixedX >> 8) - Sprite.getScrollX(1);
    }

    public static int toScreenY(int fixedY) {
        return (fixedY >> 8) - Sprite.getScrollY(1);
    }

    // Screen x to world x with 8 fractional bits.
    public static int screenToWorldX(int x) {
        return (x + Sprite.getScrollX(1)) << 8;
    }

    public static int screenToWorldY(int y) {
        return (y + Sprite.getScrollY(1)) << 8;
    }

    // Tile position outside the map (mapInfo[0] x mapInfo[1] tiles); the top row is not applied.
    public static boolean isOutOfMap(int x, int y) {
        return x < 0 || x >= mapInfo[0] || y < 0 || y >= mapInfo[1];
    }

    // Map byte plus 1 at a tile position; 2 off the map or above its top row (as getCellAt does
    // for a pixel position).
    public static int getTileLevel(int x, int y) {
        int result;
        if (x < 0 || x >= mapInfo[0] || y < 0 || y >= mapInfo[1]) {
            result = 2;
        } else {
            y = y - getMapTopRow(currentLevel);
            result = y < 0 ? 2 : mapCells[x + y * mapInfo[0]] + 1;
        }
        return result;
    }

    // First map row of a level: no level map is shifted down in this build's data format, so a row
    // is its tile row.
    static int getMapTopRow(int level) {
        return 0;
    }

    // The actor a kind-104 trigger looked up, shared by all actors (Actor caches it).
    static Actor sprS;

    // Half the distance, limited to maxStep either way; while a boost runs the limit is first divided
    // by its factor.
    static int clampStep(int delta, int maxStep) {
        if (halfSpeed) {
            maxStep /= scaleDivisor;
        }
        delta /= 2;
        if (delta > maxStep) {
            return maxStep;
        }
        if (delta < -maxStep) {
            return -maxStep;
        } else {
            return delta;
        }
    }

    // Puts the camera (cameraX2/Y2) and its target (originX/Y) at one point; cameraX/Y hold the
    // fade colour and alpha.
    public static void setOrigin(int x, int y) {
        cameraX2 = x;
        originX = x;
        originY = y;
        cameraY2 = y;
    }

    // Vibrates for duration ms when the vibration option (item 57, options byte 5) is on.
    public static void vibrateIfEnabled(int duration) {
        if (credits) {
            MathUtil.vibrate(duration);
        }
    }

    // The open dialog over the menus: mode 5, the dialog's text id at layout 5 item 1, then the
    // two answer tabs.
    public static void drawDialog(int id, int delay) {
        setMode(5);
        drawFrameAt(id, 5, 1, 0, 0, true);
        drawOverlay();
    }

    // Letterbox bars closing in from the top and bottom, fadeStep pixels a call, each at most 26
    // pixels of the 320-pixel height.
    void drawClosingBars() {
        fadeLevel += fadeStep;
        if (fadeLevel > 0) {
            if (fadeLevel >= 26) {
                fadeLevel = 26;
            }
            MathUtil.setColor(0);
            MathUtil.fillRect(0, 0, 480, fadeLevel);
            MathUtil.fillRect(0, 320 - fadeLevel, 480, fadeLevel);
        }
    }

    // Plays the options menu's animation on.
    static void updateActionPrompt() {
        menuSprite.update(MathUtil.frameTime);
    }

    // Layout element item of layer at its own position (drawHud draws the HUD panels with it).
    static void drawAt(int layer, int item) {
        drawLayer(layer, item, 0, 0);
    }

    // Spawns an actor of the given kind with the given health from a five-entry record (kind, id
    // -1, 0, 0, health), as for the difficulty's extra actors.
    static void adjustParam(int kind, int health) {
        short[] record = new short[5];
        record[0] = (short) kind;
        record[1] = -1;
        record[4] = (short) health;
        Actor.createFromType(kind, record);
    }

    // Layout record type 205.
    static int readRecord205(byte[] animDataRaw, int i, short[] animData) {
        int j = readPackedShorts(animDataRaw, i, animData);
        // The eight bytes are masked to 0 to 255, so they are stored unsigned, while the four
        // shorts are stored as read.
        int k = MathUtil.readByte(animDataRaw, j++);
        animData[5] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[6] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[7] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[8] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[9] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[10] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[11] = (short)(k & 0xff);
        k = MathUtil.readByte(animDataRaw, j++);
        animData[12] = (short)(k & 0xff);
        animData[13] = MathUtil.readShort(animDataRaw, j);
        j += 2;
        animData[14] = MathUtil.readShort(animDataRaw, j);
        j += 2;
        animData[15] = MathUtil.readShort(animDataRaw, j);
        j += 2;
        animData[16] = MathUtil.readShort(animDataRaw, j);
        // Slot 17 is not read from the data; it is always set to -1.
        animData[17] = -1;
        return j + 4;
    }

    // Layout record type 206.
    static int readRecord206(byte[] srcData, int srcOffset, short[] spriteData) {
        int retVal = readPackedShorts(srcData, srcOffset, spriteData);
        int i = 0;
        // Bytes are masked to 0 to 255, and the two shorts are stored as read.
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[5] = (short)(i & 0xff);
        spriteData[6] = MathUtil.readShort(srcData, retVal);
        retVal += 2;
        spriteData[7] = MathUtil.readShort(srcData, retVal);
        retVal += 2;
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[8] = (short)(i & 0xff);
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[9] = (short)(i & 0xff);
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[10] = (short)(i & 0xff);
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[11] = (short)(i & 0xff);
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[12] = (short)(i & 0xff);
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[13] = (short)(i & 0xff);
        i = MathUtil.readByte(srcData, retVal++);
        spriteData[14] = (short)(i & 0xff);
        return retVal;
    }

    // Layout record type 207.
    static int readRecord207(byte[] srcBytes, int pos, short[] outBytes) {
        int i = readPackedShorts(srcBytes, pos, outBytes);
        // Unlike the other readers, these bytes are not masked, so negative values keep their sign
        // in slots 5 to 17.
        int k = MathUtil.readByte(srcBytes, i++);
        outBytes[5] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[6] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[7] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[8] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[9] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[10] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[11] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[12] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[13] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[14] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[15] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[16] = (short)k;
        k = MathUtil.readByte(srcBytes, i++);
        outBytes[17] = (short)k;
        return i;
    }

    // Layout record type 208.
    static int readRecord208(byte[] srcData, int offset, short[] dest) {
        int i = readPackedShorts(srcData, offset, dest);
        int value = MathUtil.readByte(srcData, i++);
        // The single byte is masked to 0 to 255 and stored in slot 5.
        dest[5] = (short)(value & 0xff);
        return i;
    }

    // Layout record type 209.
    static int readRecord209(byte[] srcData, int ptr, short[] dest) {
        final int i = readPackedShorts(srcData, ptr, dest);
        int value;
        value = MathUtil.readShort(srcData, i + 0);
        dest[5] = (short)(value & 0xffff);
        value = MathUtil.readShort(srcData, i + 2);
        dest[6] = (short)(value & 0xffff);
        return i + 4;
    }

    // The push a moving platform gives the script's actors, in whole units (Actor sets both from a
    // platform's params 5 and 6, script command 14 clears them).
    static int counterU;
    static int counterV;

    // Script opcode 106: a positive value makes scripts and the camera step only every value-th
    // frame, zero or less ends that.
    static void setScale(int which) {
        if (which <= 0) {
            scaleDivisor = 1;
            halfSpeed = false;
        } else {
            scaleDivisor = which;
            halfSpeed = true;
        }
    }

    // Starts the bonus popup drawn by updateLoadingIcon for duration frames, unless one still runs;
    // types 0 to 3 pick animations 125, 127, 126 and 157. The popup is made
    // from game sheet 4 on first use.
    static void playLoadingIcon(int duration, int animType) {
        if (loadingIcon == null) {
            loadingIcon = new Sprite(modelPool[4], 0, 0);
        }
        if (loadingTimer <= 0 && duration > 0) {
            loadingTimer = duration;
            if (animType == 0) {
                loadingIcon.setAnimation(125, -1);
            } else if (animType == 1) {
                loadingIcon.setAnimation(127, -1);
            } else if (animType == 2) {
                loadingIcon.setAnimation(126, -1);
            } else if (animType == 3) {
                loadingIcon.setAnimation(157, -1);
            }
        }
    }

    // A copy of a layout record placed at x, y: the cell sequences of a
    // level's grid are built from it.
    static short[] buildCellSequence(int level, int slot, short x, short y, short[] record) {
        short[] frame = copyShorts(record);
        frame[2] = x;
        frame[3] = y;
        return frame;
    }

    // Script command 25: the kind-22 follower is one at a time, so the old ones go; the new one
    // starts on path node fromId and heads for a random point within two 30-pixel tiles of node
    // toId, facing that point.
    static Actor createTargetEntity(int fromId, int toId) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].kind == 22) {
                actors[i].kill();
            }
        }
        PathNode fromNode = Actor.findEntity(fromId);
        PathNode toNode = Actor.findEntity(toId);
        int fromX = fromNode.x;
        int fromY = fromNode.y;
        int spread = 30 << 1 << 8;
        int targetX = MathUtil.randomRange(toNode.x - spread, toNode.x + spread);
        int targetY = MathUtil.randomRange(toNode.y - spread, toNode.y + spread);
        return createActor(22, fromX, fromY, 0, 0, 0, 30, 0, 0, fromX < targetX ? AngleConstants.angle0 : AngleConstants.angle180, targetX, targetY);
    }

    // Set by script command 4.
    static int countEq;
    static int countEr;

    // Appends an actor to the object list that updateActors steps, while it has fewer than 599.
    static void addToObjectList(Actor actor) {
        if (effectCount < 599) {
            insertActorAt(bulletPool, actor, effectCount, effectCount);
            effectCount++;
        }
    }

    // Script command 11 with 1: the screen is covered with colour at alpha (drawn while the alpha
    // is positive; clearFadeColor clears it).
    static void setFadeColor(int color, int alpha) {
        cameraX = color;
        cameraY = alpha;
    }

    // Every slot below actorCount holds an actor once resetListSlots has compacted the array.
    static boolean isActorActive(Actor actor) {
        return actor != null;
    }

    // The main menu's layout and its item list.
    static void drawMainMenu() {
        drawFrameRow(levelIndex);
        drawFrames();
    }

    // Phase of the border flash: 50, 40, 30, 20, 10, 60, ... percent of full alpha.
    static int borderPhase;

    // A 5-pixel frame around the screen in color, its alpha stepping down each drawn frame while
    // flashTimer runs.
    static void drawBorder(int color) {
        borderPhase -= 10;
        if (borderPhase <= 0) {
            borderPhase = 60;
        }
        int alpha = borderPhase * 255 / 100 << 24;
        MathUtil.setAlphaColor(alpha | (color & 0xFFFFFF));
        MathUtil.fillAlphaRect(MathUtil.graphics, 5, 0, 470, 5);
        MathUtil.fillAlphaRect(MathUtil.graphics, 5, 315, 470, 5);
        MathUtil.fillAlphaRect(MathUtil.graphics, 0, 0, 5, 320);
        MathUtil.fillAlphaRect(MathUtil.graphics, 475, 0, 5, 320);
    }

    // Leaving the results screen ends the screen fade, and the frame no longer goes through the
    // off-screen buffer.
    static void resetGame() {
        MathUtil.stopEffect(0);
        MathUtil.clearBufferedEffects();
    }

    // A mutable image for a cached HUD panel, filled with the transparent colour magenta (which
    // isTransparentColor also matches as 0xF800F8, the value RGB_565 keeps of it), so that
    // finishImage clears what the panel leaves undrawn.
    static Image createImage(int width, int height) {
        Image image = Image.createEmpty(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, width, height);
        return image;
    }

    // The HUD panels drawWeaponPanel and drawHud cache in images. Where the layout places their cells
    // is in the level data, so each panel image covers the whole 480 x 320 screen.
    static class HudLayout {
        static final int weaponPanelWidth = 480;
        static final int weaponPanelHeight = 320;
        static final int scorePanelX = 0;
        static final int scorePanelWidth = 480;
        static final int scorePanelHeight = 320;
    }

    // The player's health bar: element 1 of layout
    // 1, the bar (element 2, or 3 below a third of the maximum) clipped to the health fraction of
    // layout 1's rectangle, then the full-screen clip again and the outline, element 1 of layout 0.
    static void drawScorePanel(int posX, int posY) {
        drawLayer(1, 1, posX, posY);
        int[] box = readActorRect(clipRect, 1, 0);
        box[2] = box[2] * player.params[2] / player.params[1];
        MathUtil.setClip(box[0] + posX, box[1] + posY, box[2], box[3]);
        if (player.params[2] < player.params[1] / 3) {
            drawLayer(1, 3, posX, posY);
        } else {
            drawLayer(1, 2, posX, posY);
        }
        MathUtil.setClip(0, 0, 480, 320);
        drawLayer(0, 1, posX, posY);
    }

    // Set and read by Actor: the actor whose edge limits the player, the bar drawn over the
    // frame-51 actor (its level and colour), and the two script-start guards.
    static Actor hudRight;
    static int barLevel;
    static int barColor;
    static boolean choiceMin = true;
    static boolean choiceMax;

    // Starts a quick-time event of the given type at x, y: type 1 asks for three random digit
    // keys, type 2 is key mashing, type 3 one random key of UiTables.sizes, each shown by a sprite of game sheet 4; the
    // progress starts at 50 and updateQte runs it.
    static void showHint(int type, int x, int y) {
        qteSprites = null;
        qteType = type;
        switch (qteType) {
            case 1:
                qteSprites = new Sprite[3];
                for (int i = 0; i < qteKeys.length; i++) {
                    qteKeys[i] = MathUtil.randomRange(0, 9);
                    qteSprites[i] = new Sprite(modelPool[4], x, y);
                    qteSprites[i].setAnimation(qteKeys[i] + 92, -1);
                }
                break;
            case 2:
                qteSprites = new Sprite[1];
                qteSprites[0] = new Sprite(modelPool[4], x, y);
                qteSprites[0].setAnimation(162, -1);
                break;
            case 3: {
                qteSprites = new Sprite[1];
                int index = MathUtil.randomRange(0, UiTables.sizes.length);
                qteKeys[0] = UiTables.sizes[index];
                qteSprites[0] = new Sprite(modelPool[4], x, y);
                qteSprites[0].setAnimation(UiTables.yCoords[index], -1);
                break;
            }
            default:
                break;
        }
        qteStep = 0;
        qteX = x;
        qteY = y;
        qteActive = true;
        qteProgress = 50;
    }

    // The camera's x shift while the player pulls (PlayerCharacter sets it; the camera adds
    // g_cameraShiftX to its position).
    static void setCameraPos(int x) {
        g_cameraShiftX = x;
    }

    // How many frames the slow-motion mode setScale starts lasts; updateBoost counts it down to
    // endBoost (Actor's kind-26 trigger sets both).
    static void setBoostTimer(int frames) {
        boostTimer = frames;
    }

    // Bits Actor sets for the trigger groups it has passed, and the debug
    // overlay flag Actor tests (off).
    static int levelCodes;
    static boolean debugOverlay;
}
