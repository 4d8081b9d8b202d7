/*
 * Runs a game canvas on an 800x480 screen whose behaviour is chosen by levelIndex, with one
 * handler per screen number that is called in phases. onTick calls updateGame, which finishes any
 * pending screen switch (phase 3 on the old screen, then phase 0 on the new one), reads input and
 * runs phase 1. paintFrame renders through phase 2, and pause and suspend send phases 5 and 4. Key
 * events are remapped and OR'd into bit masks that isPressed and isHeld read. Almost all state is
 * static and shared across screens, so the handler for screen 19 fills results and picks the
 * next-level flags, and the handler for screen 21 then reads them.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

// Main game canvas: screen dispatch, input handling, camera updates and HUD drawing.
public final class GameEngine extends MathUtil {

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
    static GameObject focusObject;
    static boolean pendingReset;
    static GameObject menuObject;
    static GameObject heroObject;
    public static Popup activeDialog;
    public static boolean dialogShown;
    public static GameObject labelObject;
    public static GameObject markerObject;
    /**
     * menuIndex is the screen to switch to, menuOffset gets the screen being left, and levelIndex
     * is the screen that is running now; updateGame applies these when pendingSwitch is set.
     */
    public static GameObject nextObject;
    public static int menuOffset;
    public static int levelIndex;
    public static int menuIndex;
    public static boolean pendingSwitch;
    /**
     * Although named isSaving, this flag requests a phase-0 enter call on the next updateGame;
     * updateGame clears it and resets the per-screen counters.
     */
    public static boolean isSaving;
    /**
     * tickCounter is reset to 0 when a screen is entered and incremented once per updateGame after
     * phase 1, so screen fades can be timed from it.
     */
    public static int tickCounter;
    public static int scoreValue;
    public static int levelFlags;
    public static int bonusVar;
    public static HudRenderer hudRenderer;
    public static int sceneId;
    public static int cachedSceneId;
    public static int timerIdx;
    /**
     * hudScrollEnd (below) doubles as the word-by-word reveal position in screen 20 and is reset
     * by screens 20 and 21 on entry.
     */
    public static int introTicks;
    public static int itemCursor;
    public static int[] slotValues;
    public static boolean hintsShown;
    public static GameFont[] fontLayers;
    public static SoundManager soundManager;
    public static GameFont[] smallFonts;
    public static String textBuffer;
    public static int navMode;
    public static short[] textWidth;
    public static boolean musicEnabled;
    public static int cursorX;
    public static int cursorY;
    public static boolean sceneReady;
    public static String statusText;
    public static int keyRepeatTimer;
    public static boolean dataLoaded;
    public static int listOffset;
    public static int scrollLimit;
    public static int cursorIndex;
    public static int listSize;
    public static int visibleRows;
    public static int actionCode;
    public static boolean dialogClosed;
    public static boolean backPressed;
    public static int bonusCount;
    /**
     * keysDown, keysHeld and prevKeysHeld gain a key's bit on press through dispatchKey.
     * releasedMask collects released bits, which releaseKeys removes from prevKeysHeld.
     */
    static int keysDown;
    static int prevKeysHeld;
    static int keysHeld;
    static int releasedMask;
    public static boolean canSpawn;
    public static int physicsMode;
    public static int physicsPhase;
    public static boolean physicsDone;
    public static boolean physicsStarted;
    public static int cameraX;
    public static int cameraY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static boolean levelContinues;
    public static int timePaused;
    public static boolean extraSceneShown;
    public static boolean leveledUp;
    public static boolean textHidden;
    public static GameScreen currentScreen;
    public static int hudScrollEnd;
    static Player player;
    static GameObject shadowObject;
    static GameObject cameraObject;
    static GameObject weaponObject;
    public static GameObject zoneObject;
    static byte[][] noEntries = new byte[0][];
    static byte[][] introEntries = {{1, 30}, {2, 30}};
    static byte[][] eventEntries = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] eventDelays = {30, 21};
    public static boolean wideMenu = false;
    public static int pendingIndex = -1;
    static boolean firstRun = true;
    static int[] rect = new int[4];
    public static boolean soundOn = true;
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Slot 1 holds a percentage set on screen 19, slot 3 holds a time value and slot 4 a count.
     * Screen 21 turns both into bonus points and shows slots 0 to 2 and 4 as text.
     */
    public static int[] results = new int[5];
    public static int selectedOption = -1;
    public static boolean tutorialShown = false;
    public static boolean vibrationOn = true;
    public static int menuDepth = 1;
    public static int dialogStep = 1;
    public static boolean paused = false;
    public static boolean showHud = true;
    public static int frameCounter2 = 0;
    public static long startTime = System.currentTimeMillis();
    public static int selectedIndexA = -1;
    public static boolean gameOver = false;
    /**
     * A set top bit (0x80000000) in an entry marks that list row as one that handleVerticalNav
     * must skip.
     */
    public static int[] itemBuffer = new int[20];
    public static int highlightIndex = -1;
    public static int lockCount = 0;
    private static int loadStep = 0;
    /**
     * motion holds 11 objects of 6 ints each in 8-bit fixed point. clampVelocity shows that index
     * 4 is added to index 2 and index 2 is added to index 0 on every step.
     */
    public static int[][] motion;
    public static int[][] backdropSprite;
    public static int scrollX;
    public static boolean touchActive;
    public static boolean inputBusy;
    public static int levelScore;
    public static int levelPause;
    /**
     * cameraMode, shakeX and shakeY are private; updateFrame forces cameraMode to 0 for the free
     * camera and then restores it.
     */
    private static int cameraMode;
    private static int shakeX;
    private static int shakeY;
    /**
     * fadeHeight grows by fadeStep on each advanceFade call and is capped at 40. It has no lower
     * bound.
     */
    public static int fadeHeight;
    public static int fadeStep;
    public static int levelPaused;
    public static int resultTimer;
    public static String ghostBonus;
    static short[][][] animData;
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
            levelScore++;
            // levelPaused tracks one past the furthest level reached, capped at getLevelCount().
            // With 10 levels, finishing so that levelScore becomes 9 sets levelPaused to 10.
            if (levelScore >= levelPaused) {
                levelPaused = levelScore + 1;
                if (levelPaused > getLevelCount()) {
                    levelPaused = getLevelCount();
                }
            }
            // After the last level, levelScore wraps to 0 and leveledUp is set, which screen 21
            // uses to pick its exit route. The first pass with levelPause == 1 picks 106 for
            // timePaused, and every other case picks 75.
            if (levelScore >= getLevelCount()) {
                levelContinues = false;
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
                levelScore = 0;                             // reset to beginning
                leveledUp = true;
            } else {
                levelContinues = true;
                leveledUp = false;
            }
            storeProgress(2);
        }
        // State 1: leave once the fade has finished
        if (state == STATE_MAIN && tickCounter * 10 > 0xFF) {
            changeScene(21);
        }
        // State 2: render
        if (state == STATE_RENDER) {
            MathUtil.screenGraphics.drawImage(MathUtil.getBackBuffer(), 0, 0, 0);
            int alpha = tickCounter * 10;
            if (alpha > 0xFF) {
                alpha = 0xFF;
            }
            // The alpha in the high byte with zero colour bits gives a black layer over the back
            // buffer that darkens by 10 per tick.
            MathUtil.setArgbColor(alpha << 24);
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
            timerIdx = MathUtil.randomInt(0, 20);
            advanceMenu(1);
        }
        // State 1: handle confirm/back
        if (state == STATE_MAIN) {
            updateMenu(1);
            updateMenuTimers();
            if (!textHidden) {
                // setTargetIndex only runs while the text is visible; when textHidden is set, both
                // the confirm and back keys are also ignored.
                setTargetIndex(7, 6, false);
                if (isPressed(32768)) {
                    // The confirm path stops sound on both sides of the select sound and then
                    // calls pauseSound(false) before moving to screen 15.
                    stopSound();
                    playSound(12);                          // select sound
                    stopSound();
                    pauseSound(false);
                    changeScene(15);
                } else if (isPressed(65536)) {
                    playSound(12);                          // select sound
                    // This sceneId/cachedSceneId pair followed by changeScene(4) is the same
                    // routing that screen 21 uses for its back key.
                    sceneId = 2;
                    cachedSceneId = 6;
                    changeScene(4);
                }
            }
        }
        // State 2: render, revealing the text word by word
        if (state == STATE_RENDER) {
            renderOverlay(MathUtil.screenGraphics);
            if (!textHidden) {
                MathUtil.screenGraphics.drawImage(MathUtil.getBackBuffer(), 0, 0, 0);
                // As an int, -1610612736 is 0xA0000000, which is black with alpha 0xA0 in the same
                // ARGB form used in handleScreen19.
                MathUtil.setArgbColor(-1610612736);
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
                    textWidth = fontLayers[6].wrapLines(textBuffer, 780, 0);
                    fontLayers[6].drawLines(MathUtil.screenGraphics, textBuffer, textWidth, 10, 100, 0, 100, 20);
                } else {
                    hudScrollEnd = textBuffer.length();
                    textWidth = fontLayers[6].wrapLines(textBuffer, 780, 0);
                    fontLayers[6].drawLines(MathUtil.screenGraphics, textBuffer, textWidth, 400, 100, 0, 100, 17);
                    textBuffer = getText(68);
                    textWidth = fontLayers[6].wrapLines(textBuffer, 780, 0);
                    fontLayers[6].drawLines(MathUtil.screenGraphics, textBuffer, textWidth, 400, 210, 0, 100, 3);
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
            resultTimer = MathUtil.randomInt(0, 20);
            hudScrollEnd = 0;
            // Integer division by 1000 makes the time that is compared against
            // PlayerCharacter.levelTimes for the current levelScore.
            results[3] = results[3] / 1000;
            bonusVar = levelFlags;
            // Time bonus against the level's reference time
            int bonus = (results[3] - PlayerCharacter.levelTimes[levelScore]) * -10;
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
            computeResults();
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
                    confirmSelection();
                    changeScene(17);
                } else {
                    cachedSceneId = 15;
                    sceneId = 1;
                    changeScene(4);
                }
            }
            if (!leveledUp && isPressed(65536)) {
                playSound(12);                      // select sound
                cachedSceneId = 6;
                sceneId = 2;
                timerIdx = 3;
                changeScene(4);
                stopSound();
            }
        }
        if (state == STATE_RENDER) {
            // Each value is drawn in the slot just after its label in row 18 (5→6, 8→9, 11→12,
            // 14→15, 17→18, 3→4). The label in slot 2 has no value.
            clearLabels();
            clearRow(18);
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
        keysDown |= keyBitFor(n);
        keysHeld |= keysDown;
        prevKeysHeld |= keysDown;
    }

    public void drawStatsHud(final GameGraphics graphics, final int n, final int n2) {
        int n3 = player.getSlotType();
        // A slot type of 0 draws nothing; any other type selects icon index type-1.
        if (n3 != 0) {
            n3 += 0;
            this.drawSlotIcon(2, 7, n3 - 1, -1);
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

    public void advanceFade() {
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
        releasedMask |= keyBitFor(n);
        prevKeysHeld &= ~releasedMask;
        clearInput();
    }

    public void drawSideHud(final GameGraphics graphics, final int n, final int n2) {
        // This picks the slot that is not active: 0 becomes 1 and 1 becomes 0.
        final int n3 = (player.activeSlot + 1) % 2;
        final int slotKind = player.getSlotKind(n3);
        if (slotKind != 0) {
            // Side icons use index slotKind+5, which keeps them separate from the icons that
            // drawStatsHud picks with type-1.
            final int n4 = slotKind + 6;
            this.drawSlotIcon(2, 5, n4 - 1, -1);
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
                    this.handleScreen1(n);
                    break;
                }
                case 2: {
                    this.handleScreen2(n);
                    break;
                }
                case 3: {
                    this.handleScreen3(n);
                    break;
                }
                case 4: {
                    this.handleScreen4(n);
                    break;
                }
                case 6: {
                    this.handleScreen6(n);
                    break;
                }
                case 7: {
                    this.handleScreen7(n);
                    break;
                }
                case 8: {
                    this.handleScreen8(n);
                    break;
                }
                case 10: {
                    this.handleScreen10(n);
                    break;
                }
                case 11: {
                    this.handleScreen11(n);
                    break;
                }
                case 12: {
                    this.handleScreen12(n);
                    break;
                }
                case 13: {
                    this.handleScreen13(n);
                    break;
                }
                case 14: {
                    this.handleScreen14(n);
                    break;
                }
                case 15: {
                    this.handleScreen15(n);
                    break;
                }
                case 16: {
                    this.handleScreen16(n);
                    break;
                }
                case 17: {
                    this.handleScreen17(n);
                    break;
                }
                case 18: {
                    this.handleScreen18(n);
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
                    this.handleScreen23(n);
                    break;
                }
            }
            // Entering any screen resets itemCursor to -1 after the handler's own phase-0 code has
            // run.
            if (n == 0) {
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
        // levelIndex moved to menuIndex, and the old value is kept in menuOffset.
        if (pendingSwitch) {
            this.dispatchScreen(3);
            pendingSwitch = false;
            isSaving = true;
            menuOffset = levelIndex;
            levelIndex = menuIndex;
            menuIndex = -1;
        }
        // Because the switch above sets isSaving, the new screen's phase 0 runs in the same tick,
        // with tickCounter and scoreValue already reset to 0.
        if (isSaving) {
            isSaving = false;
            tickCounter = 0;
            scoreValue = 0;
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
        scoreValue += MathUtil.frameDeltaMs;
        tickScheduled(0);
        SoundManager.resumeThread();
    }

    public void drawGame(final GameGraphics graphics) {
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
            MathUtil.interpolate(n, n2, animData[2][2][2], animData[2][2][3], animData[2][3][2], animData[2][3][3], player.stats[15] * MathUtil.fixedScale / 5);
            this.drawSideHud(graphics, MathUtil.interpX - n, MathUtil.interpY - n2);
            final short n3 = animData[2][6][2];
            final short n4 = animData[2][6][3];
            MathUtil.interpolate(n3, n4, animData[2][0][2], animData[2][0][3], animData[2][1][2], animData[2][1][3], player.stats[15] * MathUtil.fixedScale / 5);
            this.drawStatsHud(graphics, MathUtil.interpX - n3, MathUtil.interpY - n4);
        }
        drawIconAt(0, 0);
        drawGauge(0, 0);
        drawIconAt(0, 2);
        drawTextAt(wrapText(new StringBuffer().append("").append(levelFlags).toString()), 0, 3, 0, 0);
        // The health bar is drawn only when no GameScreen overlay is active.
        if (cameraObject != null && currentScreen == null) {
            cameraObject.paintHealthBar(graphics);
        }
    }

    public void updateState() {
        if (dialogClosed) {
            // In the dialogClosed state, the screen is redrawn only when sceneReady or forceRedraw
            // asks for it. resetFrame runs instead of endFrame.
            if (sceneReady || MathUtil.forceRedraw) {
                this.dispatchScreen(2);
                resetFrame();
                sceneReady = true;
            }
        }
        else {
            this.dispatchScreen(2);
            // Screen 23 skips endFrame after rendering.
            if (levelIndex != 23) {
                endFrame();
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
            if (isHeld(1028)) {
                cameraY -= 40;
                viewOffsetY = cameraY;
                if (player != null) {
                    player.posY -= 10240;
                }
            } else if (isHeld(2304)) {
                cameraY += 40;
                viewOffsetY = cameraY;
                if (player != null) {
                    player.posY += 10240;
                }
            } else if (isHeld(4112)) {
                cameraX -= 40;
                viewOffsetX = cameraX;
                if (player != null) {
                    player.posX -= 10240;
                }
            } else if (isHeld(8256)) {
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
            applyShake();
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
        updateTimers();
        updateEffects();
        drawFadeOverlay();
        tickCombo();
    }

    @Override
    void paintFrame() {
        // Rendering happens before updatePlayer in the paint pass.
        this.updateState();
        updatePlayer();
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
        clearAll();
        resetCooldowns();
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
        physicsDone = false;
        physicsStarted = false;
        for (int e = 0; e < 11; e++) {
            for (int i = 0; i < 6; i++) {
                motion[e][i] = 0;
            }
        }
        switch (phase) {
            case 7:
                physicsMode = 4;
                physicsPhase = 0;
                // Objects 0 and 1 start mirrored at ±204800 (800<<8) with speed ∓5120 (20<<8) and
                // acceleration ∓768 (3<<8). For object 0, one clampVelocity step gives speed 5888
                // and position -198912.
                motion[0][0] = -204800;
                motion[0][2] = 5120;
                motion[0][4] = 768;
                motion[1][0] = 204800;
                motion[1][2] = -5120;
                motion[1][4] = -768;
                short bx = animData[7][3][2];
                short by = animData[7][3][3];
                short ex = animData[7][2][2];
                short ey = animData[7][2][3];
                // Object 2's second pair is the fixed-point distance between two animData points,
                // and its speed pair is a quarter of that. Index 1 is the first start value scaled
                // by the slope between the points.
                motion[2][4] = (bx - ex) << 8;
                motion[2][5] = (by - ey) << 8;
                motion[2][2] = motion[2][4] / 4;
                motion[2][3] = motion[2][5] / 4;
                motion[2][0] = 204800;
                motion[2][1] = ((by - ey) * motion[2][0]) / (bx - ex);
                break;
            case 8:
                physicsMode = 2;
                for (int s = 0; s < 11; s++) {
                    if (s == 0) {
                        // Objects 0 and 1 start at their backdrop sprite's y and move by -7680
                        // (-30<<8). The other nine start at -122880 (-480<<8) and move by 6400
                        // (25<<8).
                        motion[s][1] = backdropSprite[0][1] << 8;
                        motion[s][3] = -7680;
                        motion[s][5] = 0;
                    } else if (s == 1) {
                        motion[s][1] = backdropSprite[1][1] << 8;
                        motion[s][3] = -7680;
                        motion[s][5] = 0;
                    } else {
                        motion[s][1] = -122880;
                        motion[s][3] = 6400;
                        motion[s][5] = 0;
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
        if (motion[obj][0] < 0) {
            motion[obj][2] += motion[obj][4];
            motion[obj][0] += motion[obj][2];
            clamped = true;
        }
        if (motion[obj][0] > 0) {
            motion[obj][0] = 0;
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
                // On screen 4, the back key is ignored unless menuOffset is 2. This return keeps
                // inputBusy set until the key is released.
                if (levelIndex == 4 && menuOffset != 2) {
                    return;
                }
                // If dialogClosed is not set, the back key goes straight to
                // GameApp.instance.onBack and is never dispatched as a key bit.
                if (!dialogClosed) {
                    inputBusy = false;
                    GameApp.instance.onBack();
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
                    actionCode = 2;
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
                actionCode = 4;
                ++dialogStep;
                cachedSceneId = 15;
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
            if (isHeld(4112) && cursorIndex > 0) {
                canSpawn = true;
                lockCount = 0;
                playSound(13);
                cursorIndex--;
            }
            if (isHeld(8256) && cursorIndex < scrollLimit - 1) {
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
}
