package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil {
    static boolean blockInput;
    public static DialogBox dialog;
    public static boolean cameraLocked;
    public static int currentState;
    public static int nextState;
    public static boolean stateFlag;
    public static boolean updateFlag;
    public static int counter;
    public static int previousState;
    public static int stateFrame;
    public static int stateParam;
    public static int[] stateData;
    public static int menuSoundId;
    public static long startTime;
    public static Hud hud;
    public static int animFrame;
    public static int cameraSpeed;
    public static int scrollY;
    public static int menuOffset;
    public static int[] slotValues;
    public static int itemIndex;
    public static ScreenElement screenElement;
    public static int trackIndex;
    public static boolean visible;
    public static Drawable[] mapLayers;
    public static Drawable[] extraSprites;
    public static String screenText;
    public static int loadCount;
    public static long lastUpdate;
    public static short[] textLines;
    public static boolean textReady;
    public static boolean isPaused2;
    public static int cursorRow;
    public static int bonusCount;
    public static boolean menuLocked;
    public static int menuTimer;
    private static int loadCounter;
    public static int index;
    public static int currentLevel;
    public static int maxPageIndex;
    public static int screenState;
    public static int tileStride;
    public static boolean menuActive;
    public static boolean inputLocked;
    public static int[] menuItemStates;
    public static int levelIndex;
    static int frameCount;
    public static int mainProgress;
    public static boolean selectionMade;
    public static int directionMode;
    public static int slideStep;
    public static boolean slideFinished;
    public static boolean lockX;
    public static AnimatedSprite clipSprite;
    public static int listTop;
    public static boolean isEnded;
    public static int messageTextId;
    public static boolean hardModeUnlocked;
    public static boolean gameCompleted;
    public static int exitValue;
    public static int fadeTimer;
    public static boolean transitionActive;
    public static boolean isReady;
    public static int exitX;
    public static int exitY;
    public static int exitWidth;
    public static int exitHeight;
    public static Overlay overlay;
    public static AnimatedSprite animationSet;
    static Player player;
    static Sprite2 specialActor;
    static Sprite2 focusActor;
    public static Sprite2 lastActor;
    static Sprite2 linkedActor;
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
    public static int[] levelStats = new int[5];
    public static int selectedSlot = -1;
    public static boolean initialized = false;
    public static boolean debugEnabled = false;
    public static int zoom = 1;
    public static boolean introShown = false;
    public static boolean helpShown = false;
    public static int pendingSound = -1;
    public static boolean soundPending = false;
    public static int[] pageStartIndex = new int[11];
    public static int[] cooldowns = new int[20];
    public static int focusIndex = -1;
    public static boolean gameStarted = false;
    public static boolean tutorialSkipped = false;
    public static final int[] hotKeysA = {66, 67, 50, 51, 43, 55};
    public static final int[] confirmItems = {12, 13};
    public static final int[] hotKeysC = {37, 38, 39};
    public static final int[] backItems = {6, 7};
    public static final int[] hotKeysG = {10, 11, 57};
    public static final int[] hotKeysH = {25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    private static int counterMode = 0;
    public static int difficulty = 0;
    public static int shakeTimer = 0;
    public static int[][] cameraTracks;
    public static int columnCount;
    public static boolean isFrozen;
    public static boolean showDebugInfo;
    public static boolean firstPlay;
    public static int scrollSpeed;
    public static long effectCount;
    public static boolean fullscreenFlag;
    public static boolean fadeFlag;
    public static int levelNumber;
    public static int currentMode;
    public static int previousScreen;
    public static Sprite2[] effects;
    static final int[] effectIds;
    public static int hintIndex;
    public static final int[] hintIds;
    public static boolean initialized3;
    private static int shakeCount;
    public static int fadeAlpha;
    public static int transitionMode;
    public static int unlockedLevels;
    public static final int[] levelMusicIds;
    static short[][][] frameMapA;

    /**
     * Phase argument used by all update methods: 0 enter, 1 update, 2 draw, 3 leave.
     */
    public void updateMainMenu(int n2) {
        if (n2 == 0) {
            resetScreen();
            setupMenu(-1, hotKeysC, 11);
            if (!this.hardModeUnlocked) {
                setItemEnabled(39, false);
                // Without hard mode only modes 0 and 1 are valid; with it, 0 to 2. Out-of-range
                // values fall back to 1.
                if (this.currentMode < 0 || this.currentMode > 1) {
                    this.currentMode = 1;
                }
            } else if (this.currentMode < 0 || this.currentMode > 2) {
                this.currentMode = 1;
            }
            setMenuLayout(10);
            buildMenuList(-1, this.cooldowns, 12);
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
                playSound(12);
                this.screenState = 4;
                if (this.tileStride == 8) {
                    this.cameraSpeed = 8;
                } else {
                    this.screenState = 4;
                    this.cameraSpeed = 15;
                    this.animFrame = 1;
                    this.tileStride = 10;
                }
                setTransitionType(1);
            } else if (isKeyPressed(0x10000)) {
                playSound(12);
                this.selectionMade = true;
                this.screenState = 4;
                this.cameraSpeed = this.tileStride;
            }
            endMenuUpdate(true);
        }
        // Draws only while the menu is active or after an interruption, when the screen must be
        // repainted.
        if (n2 == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            drawBackground();
            drawMainMenu();
        }
    }

    public void updateGameMenu(int n2) {
        if (n2 == 0) {
            this.mapLayers[11].drawFrame(MathUtil.getFrameCounter(), 114, 0, 0, 0);
            setupMenu(5, hotKeysA, 11);
            setMenuLayout(11);
            buildMenuList(5, this.cooldowns, 10);
            setSoftKeys(-1, -1, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            this.isPaused2 = true;
            startTransition(this.maxPageIndex);
            stopMusic();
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
                    this.animFrame = 2;
                    this.cameraSpeed = 6;
                    this.initialized = true;
                    setState(4);
                    return;
                }
                if (this.levelIndex == 70 && this.cursorRow == 0) {
                    this.effectCount = System.currentTimeMillis();
                    this.fullscreenFlag = false;
                    initLevel(true);
                    setState(15);
                    return;
                }
                if (this.levelIndex == 18 && this.cursorRow == 0) {
                    releaseSounds();
                    AppMidlet.instance.quit(true);
                    return;
                }
                this.itemIndex = -1;
                buildMenuList(5, this.cooldowns, 10);
            } else {
                handleMenuScroll();
                this.advanceCameraTracks();
                if (isKeyPressed(0xC020) && this.itemIndex > -1) {
                    playSound(12);
                    this.selectionMade = true;
                    // Item entries carry flags in the top 4 bits, and only the low 28 bits
                    // identify the item. Compare masked values or flagged items will never match.
                    if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 66) {
                        this.screenState = 4;
                        this.zoom++;
                        this.cameraSpeed = 15;
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 67) {
                        this.screenState = 2;
                        showDialog(70, 0, false);
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 50) {
                        this.screenState = 4;
                        this.cameraSpeed = 12;
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 51) {
                        this.screenState = 4;
                        this.cameraSpeed = 14;
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 43) {
                        this.screenState = 2;
                        showDialog(69, 0, false);
                    } else if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) == 55) {
                        this.screenState = 2;
                        showDialog(18, 0, false);
                    }
                } else if (isKeyPressed(0x10000)) {
                    playSound(12);
                    this.selectionMade = true;
                    this.screenState = 4;
                    this.zoom++;
                    this.cameraSpeed = 15;
                }
                endMenuUpdate(true);
            }
        }
        if (n2 == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
            if (this.menuActive) {
                drawDialog(this.levelIndex, -1);
            } else if (this.nextState == -1) {
                drawGameMenu();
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
            this.screenText = getString(74);
            this.screenText = MathUtil.insertParam(this.screenText, MathUtil.midlet.getAppProperty("MIDlet-Version"));
            this.textLines = this.mapLayers[6].wrapText(this.screenText, MathUtil.getScreenWidth() - 20, 0);
            this.scrollY = MathUtil.getScreenHeight() - 32;
            this.scrollSpeed = 8;
            stopMusic();
            pauseMusic();
        }
        if (n2 == 1) {
            this.isPaused2 = true;
            // In the 18 and 6 flows, keys 32768 and 16416 leave the screen. Otherwise only 65536
            // does. Any other input just adjusts the scroll speed.
            if ((this.tileStride != 18 && this.tileStride != 6 || !isKeyPressed(32768) && !isKeyPressed(16416))
                    && (this.tileStride == 18 || this.tileStride == 6 || !isKeyPressed(65536))) {
                if (isKeyHeld(2304)) {
                    this.scrollSpeed = 16;
                } else {
                    this.scrollSpeed = 8;
                }
            } else {
                if (this.tileStride == 18) {
                    stopMusic();
                }
                playSound(12);
                releaseTextBuffers();
                if (this.tileStride == 6) {
                    this.cameraSpeed = 6;
                    this.animFrame = 2;
                    this.scrollY = 3;
                    setState(4);
                } else {
                    setState(this.tileStride);
                }
            }
            int lineHeight = this.mapLayers[6].getFontHeight() + this.mapLayers[6].getLineSpacing() + 1;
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
            drawScrollIndicator(MathUtil.graphics, -1431655766, this.scrollSpeed);
            MathUtil.fillGradient(0, 420, 427, 60, -15448996, 0, 16);
            MathUtil.fillGradient(427, 420, 427, 60, -15448996, 0, 16);
            MathUtil.fillGradient(0, 0, 427, 60, -15448996, 0, 32);
            MathUtil.fillGradient(427, 0, 427, 60, -15448996, 0, 32);
        }
        if (n2 == 3) {
            releaseTextBuffers();
        }
    }

    public void updateMessageScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            setSoftKeys(-1, -1, false);
            this.screenText = getString(this.messageTextId);
        }
        if (n2 == 1) {
            this.isPaused2 = true;
            if (isKeyPressed(32)) {
                playSound(12);
                // The return target stored in tileStride depends on platform availability, and the
                // credits screen reads it on exit.
                if (Platform.isAvailable()) {
                    this.tileStride = 18;
                } else {
                    this.tileStride = 6;
                }
                setState(16);
            }
        }
        if (n2 == 2) {
            drawBackground();
            this.textLines = this.mapLayers[6].wrapText(this.screenText, MathUtil.getScreenWidth() - 20, 0);
            this.mapLayers[6].setPalette(1);
            this.mapLayers[6].drawWrappedText(MathUtil.graphics, this.screenText, this.textLines, 427, 240, 0, -1, 3);
            if (isTouchEnabled()) {
                drawSoftKey(16, 13, 2, 0, 0, true);
            }
        }
    }

    public void updateStoryScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            setSoftKeys(-1, -4, false);
            this.screenText = getString(107);
        }
        if (n2 == 1) {
            this.isPaused2 = true;
            if (isKeyPressed(32)) {
                playSound(12);
                this.gameStarted = true;
                resetGameData();
                resetPlayerData();
                this.tutorialSkipped = false;
                if (Platform.isSupported()) {
                    this.pageStartIndex[0] = 4;
                } else {
                    this.pageStartIndex[0] = 5;
                }
                setState(23);
            }
        }
        if (n2 == 2) {
            drawBackground();
            this.textLines = this.mapLayers[6].wrapText(this.screenText, MathUtil.getScreenWidth() - 20, 0);
            this.mapLayers[6].setPalette(1);
            this.mapLayers[6].drawWrappedText(MathUtil.graphics, this.screenText, this.textLines, 427, 240, 0, -1, 3);
            if (isTouchEnabled()) {
                drawSoftKey(16, 13, 2, 0, 0, true);
            }
        }
    }

    public void updateGameplayScreen(int action) {
        if (action == 0) {
            this.visible = false;
            setSoftKeys(-1, -2, false);
            this.animFrame = 3;
            if (this.overlay == null && this.specialActor != null && this.specialActor.isActive()) {
                if (this.firstPlay) {
                    playMusic(7, 20);
                    this.firstPlay = false;
                } else {
                    loadMusic(7);
                }
                playMusic(7, 10);
            } else if (this.firstPlay) {
                playMusic(this.levelMusicIds[this.levelNumber], 20);
                this.firstPlay = false;
            } else {
                playLevelMusic(this.levelNumber);
            }
            this.effectCount = System.currentTimeMillis();
            this.fullscreenFlag = false;
        }
        if (action == 1) {
            // The fullscreen flag turns on 3000 ms after the screen was entered.
            if (System.currentTimeMillis() - this.effectCount >= 3000L) {
                this.fullscreenFlag = true;
            }
            this.animationSet.update(MathUtil.frameTime);
            updateEffects(20);
            // profiling sections are always enabled
            if (1 != 0) {
                MathUtil.beginProfile("GameUpdate");
            }
            updateGame();
            if (1 != 0) {
                MathUtil.endProfile("GameUpdate");
            }
            // Pausing happens on the pause key, or on an interruption while not already paused;
            // visible guards against entering twice.
            if (this.isKeyPressed(32768) || MathUtil.interrupted && !this.visible) {
                pageStartIndex[5] = 0;
                this.pauseMusic();
                this.playSound(12);
                this.visible = true;
                MathUtil.pausePlayback();
                this.setState(11);
                this.hintIndex = this.hintIds.length;
                this.resetHintIndex();
                this.clearTouchState();
            }
            // Play time accumulates in levelStats[3] in frame-time units.
            levelStats[3] += MathUtil.frameTime;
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
            showDialog(9, 0, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            startTransition(2);
        }
        if (n2 == 1) {
            // The pause music starts once per pause, guarded by fadeFlag.
            if (!this.fadeFlag) {
                playMusic(8, 0);
                this.fadeFlag = true;
            }
            if (isKeyPressed(16416)) {
                setState(6);
            }
        }
        if (n2 == 2) {
            if (this.menuActive) {
                drawBackground();
            } else {
                drawDimmedBackground(3);
            }
            if (this.menuActive) {
                drawDialog(levelIndex, -1);
                return;
            }
            MathUtil.setClip(0, 0, 854, 480);
            drawSoftKeyIcon(17, 3, 2, 0, 0);
            if (isTouchEnabled()) {
                drawSoftKeyIcon(16, 3, 1, 0, 0);
            }
        }
    }

    public void updateLevelMenu(int action) {
        if (action == 0) {
            clipSprite.setAnimation(37, -1);
            setupMenu(4, hotKeysG, 11);
            setMenuLayout(12);
            buildMenuList(4, this.cooldowns, 11);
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
            updateScrollBar();
            if (this.isKeyPressed(0xC020) && this.itemIndex > -1) {
                // Items 10 and 11 do not play the click sound.
                if ((this.cooldowns[this.itemIndex] & 0xFFFFFFF) != 10 && (this.cooldowns[this.itemIndex] & 0xFFFFFFF) != 11) {
                    this.playSound(12);
                }
                this.selectionMade = true;
            } else if (this.isKeyPressed(0x10000)) {
                this.playSound(12);
                this.selectionMade = true;
                this.screenState = 4;
                this.cameraSpeed = 11;
            }
            this.setTransitionType(1);
            this.updateItemHighlight();
            endMenuUpdate(true);
        }
        if (action == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getScreenBuffer(), 0, 0, 0);
            drawOptionsMenu(this.focusIndex);
        }
    }

    public void updateBonusScreen(int n2) {
        if (n2 == 0) {
            resetScreen();
            setMenuLayout(7);
            setupLevelList(1, hotKeysH, 4);
            // The selection is clamped to the level count, since unlockedLevels may exceed it.
            this.index = this.unlockedLevels < this.getLevelCount() ? this.unlockedLevels : this.getLevelCount();
            setSoftKeys(-1, -1, false);
            this.loadCount = 1;
            this.lastUpdate = 0L;
            this.isPaused2 = true;
            // The list is centred vertically on a 480-pixel screen: 240 minus half its height.
            this.listTop = 240 - (this.mainProgress >> 1);
            playMusic(8, 0);
            setMenuAnimation(8, 0, 37, -1);
            setMenuAnimation(8, 1, 39, -1);
        }
        if (n2 == 3) {
            this.pageStartIndex[1] = 0;
            this.currentLevel = 0;
        }
        if (n2 == 1) {
            if (!this.advanceCameraTracks()) return;
            setSoftKeys(-5, -1, false);
            int previousLevel = this.currentLevel;
            updateLevelSelect();
            if (previousLevel != this.currentLevel) {
                this.slideFinished = false;
                // Start row 2 one slot away per level moved. With [4]=256, moving from level 2 to
                // 3 gives x=-256.
                this.cameraTracks[2][0] = this.cameraTracks[2][4] * (previousLevel - this.currentLevel);
                int[] track = this.cameraTracks[2];
                int n3 = this.cameraTracks[2][5];
                track[1] = (previousLevel - this.currentLevel) * n3;
                // Velocity is -offset/7 under Java truncating division, so -256 gives 36. The
                // remainder is left to the snap in advanceCameraTracks step 2.
                this.cameraTracks[2][2] = -this.cameraTracks[2][0] / 7;
                this.cameraTracks[2][3] = -this.cameraTracks[2][1] / 7;
            }
            if (this.isKeyPressed(0xC020)) {
                this.selectionMade = true;
                this.screenState = 1;
                this.cameraSpeed = 15;
                this.animFrame = 1;
                this.tileStride = 6;
                this.levelNumber = this.currentLevel;
            } else if (this.isKeyPressed(0x10000)) {
                this.selectionMade = true;
                this.setState(6);
            }
            this.endMenuUpdate(true);
        }
        if (n2 == 2 && (this.isPaused2 || MathUtil.interrupted)) {
            this.drawBackground();
            this.drawLevelSelect();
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
            this.drawMap();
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
        this.drawAllActors();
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
            this.updateHud();
            this.drawHud(MathUtil.graphics);
            if (this.initialized3 || this.shakeCount > 0) {
                if (this.hasFlag(131072)) {
                    this.drawInventory(MathUtil.graphics, -1);
                } else if (this.hasFlag(262144)) {
                    this.drawTutorial(MathUtil.graphics);
                } else if (this.hasFlag(524288)) {
                    this.drawHint();
                }
            }
            this.drawStatusBar(MathUtil.graphics);
            // Touch controls are hidden during fades, while the counter is in use, and while a
            // dialog is open.
            if (this.fadeAlpha <= 0 && this.counterMode == 0 && this.dialog == null) {
                this.drawTouchControls(MathUtil.graphics);
            }
            if (this.cameraLocked) {
                int lastAlphaPos = 0;
                while (lastAlphaPos < this.previousScreen) {
                    if (this.effects[lastAlphaPos].behavior != null) {
                        this.effects[lastAlphaPos].behavior.draw();
                    }
                    ++lastAlphaPos;
                }
            }
            // Each positive difficulty value flashes the screen red for one frame and then counts
            // down.
            if (this.difficulty > 0) {
                this.flashScreen(16711680);
                --this.difficulty;
            }
            this.drawMessages(MathUtil.graphics);
            this.drawIndicators();
            this.drawNotifications(MathUtil.graphics);
            if (this.dialog != null) {
                this.dialog.draw();
            }
        }
        this.drawTransition();
        this.drawFade(MathUtil.graphics);
        this.hud.drawLayer(MathUtil.graphics, 12);
        // Soft keys are not drawn while a switch to state 11 is pending.
        if (this.nextState != 11 && (this.counterMode == 0 || this.areSoftKeysVisible())) {
            this.drawSoftKeys(MathUtil.graphics);
            if (player.state == 73) {
                this.hud.drawLayer(MathUtil.graphics, 4);
                this.hud.drawLayer(MathUtil.graphics, 6);
            }
        }
        if (this.overlay != null) {
            this.overlay.draw(MathUtil.graphics);
        }
        if (this.transitionMode != 0) {
            drawScreenTransition(MathUtil.graphics);
        }
        // The queued state is entered only after playback has finished.
        if (this.transitionActive && MathUtil.isPlaybackFinished()) {
            MathUtil.stopPlayback();
            this.setState(this.nextState);
        }
        if (1 != 0) {
            MathUtil.endProfile("Draw Other");
        }
    }

    @Override
    public void onPointerPressed(int n2, int n3) {
        // The pointer goes to the HUD unless a menu is active and input is locked.
        if (!this.menuActive || !this.inputLocked) {
            this.hud.handlePointer(n2, n3);
        }
    }

    public void exitMenu() {
        // This only runs while a transition is active and playback is still going. Without
        // transition images there is nothing to animate, so the transition ends at once.
        if (!this.transitionActive || MathUtil.isPlaybackFinished()) {
            return;
        }
        if (Drawable.transitionImage == null) {
            endTransition();
            return;
        }
        if (Drawable.transitionMask == null) {
            this.endTransition();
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
            endTransition();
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
                    isWindow = this.slideItem(0);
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
            levelStats[1] = this.player.stats[2] * 100 / this.player.stats[1];
            saveGame();
            MathUtil.stopPlayback();
            MathUtil.resetPlayback();
            setSoftKeys(-1, -1, false);
            this.levelNumber++;
            // Progress only ever grows, and it is capped at the level count.
            if (this.levelNumber >= this.unlockedLevels) {
                this.unlockedLevels = this.levelNumber + 1;
                if (this.unlockedLevels > this.getLevelCount()) {
                    this.unlockedLevels = this.getLevelCount();
                }
            }
            // Finishing the last level wraps to level 0 and marks the game completed. Hard mode is
            // unlocked the first time this happens in mode 1.
            if (this.levelNumber >= this.getLevelCount()) {
                this.isEnded = false;
                if (this.currentMode == 1) {
                    if (!this.hardModeUnlocked) {
                        this.hardModeUnlocked = true;
                        this.messageTextId = 106;
                    } else {
                        this.messageTextId = 75;
                    }
                } else {
                    this.messageTextId = 75;
                }
                this.levelNumber = 0;
                this.gameCompleted = true;
            } else {
                this.isEnded = true;
                this.gameCompleted = false;
            }
            setTransitionType(2);
        }
        if (action == 1) {
            // Leaves once the fade alpha counter*10 exceeds 255, which is from counter 26 on.
            if (this.counter * 10 > 255) {
                setState(21);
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
}
