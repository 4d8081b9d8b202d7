/*
 * Keeps the game's shared state in static fields and runs the screens through per-screen event
 * handlers that all take one code: 0 on entering, 1 on each update, 2 to paint and 3 on leaving,
 * with the gameplay handler also taking 4 and 5. Handlers move between screens with changeState,
 * or record an actionCode and startDelay and let the menu finish its exit first. Menu screens blit
 * a cached menu image and repaint only when redrawNeeded or MathUtil.interrupted is set.
 * updatePhysics steps the slide animations held in cursorPos and blocks menu input until they
 * settle, and drawWorld builds the in-game frame in layers.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * Every field is static, so all instances and handlers read and write one shared state.
 */
public final class GameEngine extends MathUtil {
    static Actor targetActor;
    static boolean inputLocked;
    public static DialogBox activeDialog;
    public static boolean drawingActors;
    public static int gameState;
    public static int menuState;
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static int cameraX;
    public static int cameraY;
    public static int targetX;
    public static int targetY;
    public static int frameCounter;
    public static HudRenderer hudRenderer;
    public static int currentStage;
    public static int startDelay;
    public static int scrollY;
    public static int[] savedValues;
    public static int itemCursor;
    public static int[] menuItems;
    public static int menuOffset;
    public static boolean pauseHandled;
    public static EventHandler2[] sprites;
    public static AnimPlayer backgroundAnim;
    public static String titleText;
    public static int selectedOption;
    public static long startTime2;
    public static short[] objectBuffer;
    public static boolean redrawNeeded;
    public static int dialogChoice;
    public static int dialogParam;
    public static boolean dialogPending;
    private static int loadStep;
    public static int levelCount;
    public static int cursorIndex;
    public static int menuCursor;
    public static int actionCode;
    public static int levelIndex;
    public static boolean dialogActive;
    public static boolean dialogDone;
    public static int dialogId;
    static int mapColumns;
    static int mapRows;
    public static int touchState;
    public static boolean actionPressed;
    public static int physicsMode;
    public static int physicsPhase;
    public static boolean physicsSettled;
    public static boolean scrollFinished;
    public static AnimPlayer menuAnim;
    public static int scrollBase;
    public static int messageId;
    public static int fadeAlpha;
    public static int fadeTick;
    public static boolean messageDone;
    public static boolean messageShown;
    public static int fadeStart;
    public static int fadeEnd;
    public static int fadeMidpoint;
    public static int fadeLength;
    public static ChoiceScreen currentScreen;
    public static AnimPlayer statusAnim;
    static Player player;
    static Actor leaderActor;
    static Actor cameraObject;
    static Actor followActor;
    public static Actor focusedActor;
    static byte[][] noWeights = new byte[0][];
    static byte[][] bonusWeights = {{1, 30}, {2, 30}};
    static byte[][] eventWeights = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] emptyBytes = new byte[0];
    static byte[] timingBytes = {30, 21};
    public static boolean backButtonTouched = false;
    static int spawnCounter = 0;
    public static boolean firstRun = true;
    public static int cameraOffsetX = 0;
    public static int cameraOffsetY = 0;
    public static int[] counters = new int[5];
    public static int lastSelected = -1;
    public static boolean returnToGame = false;
    public static boolean resumeFlag = false;
    public static int selectedIndexB = 1;
    public static boolean hudHidden = false;
    public static boolean showHints = true;
    public static String[] textLines = null;
    public static int highlightIndex = -1;
    /**
     * One saved cursor per menu slot: the main menu keeps its cursor in slot 5 and options in slot
     * 4; level select clears slot 1, the store sets slot 0, and pausing clears slot 5 so the pause
     * menu starts on its first row.
     */
    public static int[] savedCursors = new int[11];
    /**
     * Filled by fillMenuItems; each entry is masked with 268435455 before being compared with a
     * row id, so only the masked part picks the action.
     */
    public static int[] itemBuffer = new int[20];
    public static int infoIndex = -1;
    public static boolean isDirty = false;
    public static boolean isLocked = false;
    /**
     * Row ids shown on the pause menu.
     */
    public static int[] pauseItems = {65, 63, 44, 64, 50, 51, 104};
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
     * Must be zero, or the combo must be empty, for drawWorld to draw the cursor and the on-screen
     * controls.
     */
    private static int comboState = 0;
    /**
     * Frames left of the screen flash; drawWorld lowers it by one each frame it draws.
     */
    public static int flashTicks = 0;
    /**
     * One row per animated element, at least 11 rows: [0],[1] are the x,y offset from the rest
     * place, [2],[3] the x,y speed and [4],[5] the x,y acceleration, added speed-first each step
     * by updatePhysics.
     */
    public static int[][] cursorPos;
    public static boolean isClosing;
    public static boolean overlayPending;
    public static boolean needsReload;
    public static int scrollStep;
    public static long lastFrameTime;
    public static boolean gameOver3;
    public static int difficulty2;
    public static int objectCount;
    public static Actor[] objects;
    static final int[] levelIds;
    public static int transitionFrame;
    public static final int[] flashColors;
    public static boolean hasFlash;
    private static int rainCount;
    public static int shakeTimer;
    public static int effectTimer;
    public static int unlockedLevels;
    public static final int[] levelTable;
    static short[][][] animData;

    // Main menu screen: 0 enters, 1 updates, 2 paints, 3 leaves.
    public void handleIntroEvent(int arg) {
        // Entry renders sprite 11 into the menu buffer, which later paints blit as the background,
        // then builds the rows and puts the cursor back on menuCursor.
        if (arg == 0) {
            sprites[11].renderFrame(MathUtil.getMenuBuffer(), 114, 0, 0, 0);
            loadMenuRows(5, rowIdsA, 11);
            setMenuType(11);
            fillMenuItems(5, itemBuffer, 10);
            setSoftKeys(-1, -1, false);
            selectedOption = 1;
            startTime2 = 0L;
            redrawNeeded = true;
            setCursor(menuCursor);
            stopMusic();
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
                if (dialogId == 69 && dialogChoice == 0) {
                    currentStage = 2;
                    startDelay = 6;
                    returnToGame = true;
                    changeState(4);
                    return;
                }
                // Dialog 70 comes from row 67: confirming starts a fresh game and goes to state
                // 15, with the 3000 ms gameOver3 timer restarted.
                if (dialogId == 70 && dialogChoice == 0) {
                    lastFrameTime = System.currentTimeMillis();
                    gameOver3 = false;
                    prepareGame(true);
                    changeState(15);
                    return;
                }
                // Dialog 18 comes from row 55: confirming leaves the menu and re-enables
                // Platform.instance.
                if (dialogId == 18 && dialogChoice == 0) {
                    leaveMenu();
                    Platform.instance.setEnabled(true);
                    return;
                }
                // Any other answer, including a refusal, clears the cursor and rebuilds the rows
                // so the menu shows again.
                itemCursor = -1;
                fillMenuItems(5, itemBuffer, 10);
            } else {
                updateInput();
                updatePhysics();
                // itemCursor of -1 means no row is highlighted, and then the select key does
                // nothing.
                if (isPressed(49184) && itemCursor > -1) {
                    playSound(12);
                    actionPressed = true;
                    // actionCode 4 with a startDelay leaves the menu after its exit; actionCode 2
                    // only opens a dialog whose answer is handled in the dialogDone branch.
                    if ((itemBuffer[itemCursor] & 268435455) == 66) {
                        actionCode = 4;
                        selectedIndexB++;
                        startDelay = 15;
                    } else if ((itemBuffer[itemCursor] & 268435455) == 67) {
                        actionCode = 2;
                        showDialog(70, 1, true);
                    } else if ((itemBuffer[itemCursor] & 268435455) == 50) {
                        actionCode = 4;
                        startDelay = 12;
                    } else if ((itemBuffer[itemCursor] & 268435455) == 51) {
                        actionCode = 4;
                        startDelay = 14;
                    } else if ((itemBuffer[itemCursor] & 268435455) == 43) {
                        actionCode = 2;
                        showDialog(69, 1, true);
                    } else if ((itemBuffer[itemCursor] & 268435455) == 55) {
                        actionCode = 2;
                        showDialog(18, 1, true);
                    }
                } else if (isPressed(65536)) {
                    playSound(12);
                    actionPressed = true;
                    actionCode = 4;
                    selectedIndexB++;
                    startDelay = 15;
                }
                refreshMenu(true);
            }
        }
        // Painting is skipped unless something changed or the app was interrupted, since the last
        // frame is still on screen.
        if (arg == 2 && (redrawNeeded || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getMenuImage(), 0, 0, 0);
            if (dialogActive) {
                drawDialog(dialogId, -1);
            } else if (menuState == -1) {
                drawMainMenu();
            }
        }
    }

    // About screen with scrolling credits text.
    public void handleAboutEvent(int arg) {
        // Entry fills version text 74 with the MIDlet-Version app property, wraps it to the screen
        // width less 20, and starts the scroll 32 px above the bottom edge.
        if (arg == 0) {
            resetMenu();
            // levelIndex 18 or 6 is set by handleConnectEvent; those two cases get their own soft
            // keys and exit keys.
            if (levelIndex != 18 && levelIndex != 6) {
                setSoftKeys(-5, -1, false);
            } else {
                setSoftKeys(-1, -4, false);
            }
            titleText = getText(74);
            titleText = MathUtil.formatText(titleText, MathUtil.midlet.getAppProperty("MIDlet-Version"));
            objectBuffer = sprites[6].wrapText(titleText, MathUtil.getWidth() - 20, 0);
            scrollY = MathUtil.getHeight() - 32;
            scrollStep = 8;
            stopMusic();
            pauseMusic();
        }
        if (arg == 1) {
            redrawNeeded = true;
            // When levelIndex is 18 or 6 the text stays until 32768 or 16416 is pressed; otherwise
            // it stays until 65536 is pressed; while it stays, holding 2304 doubles the scroll
            // speed from 8 to 16.
            if ((levelIndex != 18 && levelIndex != 6 || !isPressed(32768) && !isPressed(16416)) && (levelIndex == 18 || levelIndex == 6 || !isPressed(65536))) {
                if (isHeld(2304)) {
                    scrollStep = 16;
                } else {
                    scrollStep = 8;
                }
            } else {
                // On exit, 18 also stops music, 6 goes back into gameplay at stage 2, and any
                // other value is used as the state to return to.
                if (levelIndex == 18) {
                    stopMusic();
                }
                playSound(12);
                restoreMenu();
                if (levelIndex == 6) {
                    startDelay = 6;
                    currentStage = 2;
                    scrollY = 3;
                    changeState(4);
                } else {
                    changeState(levelIndex);
                }
            }
            // Pixel height of one wrapped line, with one extra pixel of spacing.
            int lineHeight = sprites[6].getLineHeight() + sprites[6].getLineSpacing() + 1;
            // Scroll up until the whole text has passed, then restart from the bottom.
            if (scrollY > -lineHeight * objectBuffer[0] + 0) {
                scrollY -= scrollStep;
            } else {
                scrollY = MathUtil.getHeight() - 32;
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
            restoreMenu();
        }
    }

    /**
     * Shows message messageId; the 32 key stores 18 or 6 in levelIndex, depending on
     * Sys.isAvailable(), and goes to state 16.
     */
    public void handleConnectEvent(int arg) {
        if (arg == 0) {
            resetMenu();
            setSoftKeys(-1, -1, false);
            titleText = getText(messageId);
        }
        if (arg == 1) {
            redrawNeeded = true;
            if (isPressed(32)) {
                playSound(12);
                if (Sys.isAvailable()) {
                    levelIndex = 18;
                } else {
                    levelIndex = 6;
                }
                changeState(16);
            }
        }
        if (arg == 2) {
            clearScreen();
            objectBuffer = sprites[6].wrapText(titleText, MathUtil.getWidth() - 20, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrapped(MathUtil.graphics, titleText, objectBuffer, 400, 240, 0, -1, 3);
            if (isBlinkOn()) {
                drawSoftKey(16, 13, 2, 0, 0, true);
            }
        }
    }

    /**
     * Shows text 107; the 32 key rebuilds the save data, writes it, unlocks, and goes to state 23
     * with savedCursors[0] set from Sys.no().
     */
    public void handleStoreEvent(int arg) {
        if (arg == 0) {
            resetMenu();
            setSoftKeys(-1, -4, false);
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
                if (Sys.no()) {
                    savedCursors[0] = 4;
                } else {
                    savedCursors[0] = 5;
                }
                changeState(23);
            }
        }
        if (arg == 2) {
            clearScreen();
            objectBuffer = sprites[6].wrapText(titleText, MathUtil.getWidth() - 20, 0);
            sprites[6].setPalette(1);
            sprites[6].drawWrapped(MathUtil.graphics, titleText, objectBuffer, 400, 240, 0, -1, 3);
            if (isBlinkOn()) {
                drawSoftKey(16, 13, 2, 0, 0, true);
            }
        }
    }

    // In-game state: 4 and 5 clear and set the pause latch.
    public void handleGameplayEvent(int arg) {
        if (arg == 0) {
            pauseHandled = false;
            setSoftKeys(-1, -2, false);
            currentStage = 3;
            // Music depends on the scene: with no choice screen and an active cameraObject track 7
            // is used, otherwise the level's entry in levelTable; needsReload restarts only the
            // music, while its absence loads the whole level.
            if (currentScreen == null && cameraObject != null && cameraObject.isActive()) {
                if (needsReload) {
                    playMusic(7, 20);
                    needsReload = false;
                } else {
                    loadLevel(7);
                }
            } else if (needsReload) {
                playMusic(levelTable[difficulty2], 20);
                needsReload = false;
            } else {
                loadLevel(difficulty2);
            }
            // Starts the 3000 ms timer that sets gameOver3 in updates.
            lastFrameTime = System.currentTimeMillis();
            gameOver3 = false;
        }
        if (arg == 1) {
            // On the last level, track 7 is requested every update until flag 0 is set.
            if (difficulty2 == getTableSize() - 1 && !Draw.checkFlag(0)) {
                playMusic(7, 20);
            }
            if (System.currentTimeMillis() - lastFrameTime >= 3000L) {
                gameOver3 = true;
            }
            statusAnim.advance(MathUtil.frameTime);
            updateHud(20);
            if (1 != 0) {
                MathUtil.beginProfile("GameUpdate");
            }
            updateGame();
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
                initPauseMenu();
                resetPauseMenu();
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
            resetMenu();
            setSoftKeys(-1, -1, false);
            showDialog(9, 0, false);
            selectedOption = 1;
            startTime2 = 0L;
            setCursor(2);
        }
        if (arg == 1) {
            playMusic(8, 0);
            if (isPressed(16416)) {
                changeState(6);
            }
        }
        if (arg == 2) {
            // Under an open dialog the screen is cleared; otherwise background 3 is drawn with
            // prompt 17 and a blinking prompt 16.
            if (dialogActive) {
                clearScreen();
            } else {
                drawBackground(3);
            }
            if (dialogActive) {
                drawDialog(dialogId, -1);
            } else {
                MathUtil.setClip(0, 0, 800, 480);
                drawPrompt(17, 3, 2, 0, 0);
                if (isBlinkOn()) {
                    drawPrompt(16, 3, 1, 0, 0);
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
            menuAnim.setAnim(37, -1);
            loadMenuRows(4, rowIdsB, 11);
            setMenuType(12);
            fillMenuItems(4, itemBuffer, 11);
            setSoftKeys(-5, -1, false);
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
            updateInput();
            // Input is ignored until the slide animations have settled.
            if (!updatePhysics()) {
                return;
            }
            toggleOption();
            if (isPressed(49184) && itemCursor > -1) {
                // Rows 10 and 11 are pressed without the click sound used by the other rows.
                if ((itemBuffer[itemCursor] & 268435455) != 10 && (itemBuffer[itemCursor] & 268435455) != 11) {
                    playSound(12);
                }
                actionPressed = true;
            } else if (isPressed(65536)) {
                playSound(12);
                actionPressed = true;
                actionCode = 4;
                startDelay = 11;
            }
            scrollOptions(1);
            updateOptions();
            refreshMenu(true);
        }
        if (arg == 2 && (redrawNeeded || MathUtil.interrupted)) {
            MathUtil.graphics.drawImage(MathUtil.getMenuImage(), 0, 0, 0);
            // infoIndex stays -1 after entry until something sets it.
            showMessage(infoIndex);
        }
    }

    public void handleLevelSelectEvent(int arg) {
        if (arg == 0) {
            resetMenu();
            setMenuType(7);
            loadLevelRows(1, rowIdsC, 4);
            // Only levels that are both unlocked and in the table can be chosen: with 12 unlocked
            // and 8 in the table, levelCount is 8.
            levelCount = unlockedLevels < getTableSize() ? unlockedLevels : getTableSize();
            setSoftKeys(-1, -1, false);
            selectedOption = 1;
            startTime2 = 0L;
            redrawNeeded = true;
            // Starts the list half of touchState above y 240, so touchState 100 gives 190.
            scrollBase = 240 - (touchState >> 1);
            playMusic(8, 0);
            setMenuAnim(8, 0, 37, -1);
            setMenuAnim(8, 1, 39, -1);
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
            setSoftKeys(-5, -1, false);
            int previousIndex = cursorIndex;
            updateLevelCursor();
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
            // Confirming stores the chosen level in difficulty2, which the gameplay entry then
            // loads, and leaves after a delay of 15.
            if (isPressed(49184)) {
                actionPressed = true;
                actionCode = 1;
                startDelay = 15;
                currentStage = 1;
                levelIndex = 6;
                difficulty2 = cursorIndex;
            } else if (isPressed(65536)) {
                // The back key is honoured only if the last drag ended in the corner region tested
                // in onPointerDrag.
                if (!backButtonTouched) {
                    return;
                }
                actionPressed = true;
                changeState(6);
            }
            refreshMenu(true);
        }
        if (arg == 2 && (redrawNeeded || MathUtil.interrupted)) {
            clearScreen();
            drawLevelSelect();
        }
    }

    /**
     * Draws the map, then actors and overlay, then the scene layers only in state 15 while not
     * closing, and always ends with the HUD and controls on top.
     */
    void drawWorld() {
        MathUtil.setClip(0, 0, MathUtil.getWidth(), MathUtil.getHeight());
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
        drawActors();
        if (1 != 0) {
            MathUtil.endProfile("ActorLists_DrawAll");
        }
        if (1 != 0) {
            MathUtil.beginProfile("Draw Other");
        }
        if (overlayPending) {
            drawOverlay();
        }
        if (!isClosing && gameState == 15) {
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
                    drawParticleEffect();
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
            drawIndicators(MathUtil.graphics);
            drawPopups();
            drawStatus(MathUtil.graphics);
            if (activeDialog != null) {
                activeDialog.draw();
            }
        }
        drawHudOverlay();
        drawHud(MathUtil.graphics);
        hudRenderer.drawButton(MathUtil.graphics, 12);
        // Controls are hidden in menuState 11 and during a combo that still has entries; player
        // state 73 adds buttons 4 and 6.
        if (menuState != 11 && (comboState == 0 || isComboEmpty())) {
            drawControls(MathUtil.graphics);
            if (player.state == 73) {
                hudRenderer.drawButton(MathUtil.graphics, 4);
                hudRenderer.drawButton(MathUtil.graphics, 6);
            }
        }
        if (currentScreen != null) {
            currentScreen.drawChoices(MathUtil.graphics);
        }
        if (effectTimer != 0) {
            drawEffect(MathUtil.graphics);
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
    public void onPointerDrag(int x, int y) {
        // Bottom-right corner of the level select screen acts as the back button.
        if (gameState == 7 && x > 644 && y > 390) {
            backButtonTouched = true;
        } else {
            backButtonTouched = false;
        }
        // The HUD gets the touch unless a dialog is both active and done.
        if (!dialogActive || !dialogDone) {
            hudRenderer.touchDown(x, y);
        }
    }

    public void updateFade() {
        // Runs only while a message is up and no resume is pending; a missing active or overlay
        // sprite ends the message at once.
        if (messageDone && !MathUtil.isResumeRequested()) {
            if (EventHandler2.activeSprite == null) {
                resetMessageState();
            } else if (EventHandler2.overlaySprite == null) {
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
                        moving = advanceSlide(0);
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
}
