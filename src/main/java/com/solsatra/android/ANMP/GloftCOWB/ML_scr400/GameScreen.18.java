package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.util.Random;

public final class GameScreen extends GameCanvas implements Runnable, ScreenConstants, CameraConstants, GameState, PositionConstants {
    private static int menuIndex;
    public static int stage;
    private static int screenMode;
    private static boolean isLoadingAssets;
    private static boolean sceneChanging;
    private static int comboCounter;
    private static int elapsedMs;
    private static int lineCount;
    public static int currentSection;
    private static int frameCounter;
    public static int menuVisibleCount;
    private static int layoutMode;
    public static boolean fullRedraw;
    private static boolean actionPending;
    private static int[] pointBuffer;
    private static int transitionType;
    private static boolean needsRedraw;
    private static menuTextA hudPanel;
    private static int frameStep;
    static int keyState;
    private static int keyPressedBits;
    private static int keyEdgeBits;
    static int keysHeldBits;
    private static int pressFrames;
    private static int keyReleasedBits;
    private static int softKeyBits;
    private static int keyHoldTime;
    public static int actionCode;
    public static int battleDelay;
    private static boolean musicOn;
    private static int nextSceneId;
    private static int pendingCount;
    static int fadeStep2;
    private static long lastPaintTime;
    private static int paintAccum;
    static int frameCount;
    private static byte[] keyState2;
    private static byte[] keyStateOld;
    private static int frameCounter2;
    private static Random random;
    static boolean initialized;
    private static int selectedIndex;
    private static long currentTime;
    private static boolean forceRedraw;
    private static GameActivity focusOwner;
    private static boolean painting;
    private static GameMidlet midlet;
    private static int colorA2;
    private static int colorB2;
    private static boolean fpsVisible;
    private static boolean fpsDirty;
    private static long fpsAccum;
    private static long fpsLastTick;
    private static boolean profilerFrozen;
    private static byte[][] packEntries;
    private static boolean isProfiling;
    private static int profileCount;
    private static long[][] profileData;
    private static String[] profileNames;
    private static int profileUsed;
    private static int profilerY;
    private static Animator fxLayer;
    private static int transitionPhase;
    private static int scrollY;
    private static int scrollX;
    static Actor leadActor;
    static Actor secondActor;
    static Actor thirdActor;
    public static ClipTarget screenPainter = null;
    private static ClipTarget currentTarget = null;
    private static ClipTarget renderTarget = null;
    private static int screenWidth = 400;
    private static int screenHeight = 240;
    private static int hudHeight = 76;
    private static int tileSize = 24;
    static final int unitScale;
    private static boolean ready;
    private static boolean offscreenBlit;
    private static int[][] effectParams;
    private static BackBuffer offscreenSprite;
    private static ClipTarget offscreenGraphics;
    private static int loadingFlag;
    private static byte[][] animFrames;
    private static byte[][] animTables;
    private static byte[] boolSpritesF;
    static int[] valueTable;
    public static int[] counters;
    public static boolean bossMode;
    private static int deathCount;
    private static int tickCount;
    private static String[] labels;
    private static int currentStage;
    private static byte[] saveData;
    private static byte[] saveBuffer;
    private static int[] cheatCodes;
    private static int[] cheatMasks;
    private static boolean cheatArmed;
    private static boolean cheatOpen;
    private static String currentText2;
    private static int statusTimer;
    private static int keyPressLock;
    private static int maxLevelReached;
    private static int bonusAwarded;
    private static boolean exitReady;
    private static int endTimer;
    private static int pendingTarget;
    private static boolean pendingActive;
    private static int pendingDelay;
    static int[][] cellIndex;
    static int currentFrame;
    private long lastTickTime;

    // fixed point with 8 fractional bits
    private static int fixedMultiply(int left, int right) {
        // Rounded product: adding half of unitScale before the 8-bit shift rounds to nearest
        // instead of truncating, e.g. 384*384 = 147456, plus 128, shifted right 8 gives 576
        // (1.5*1.5 = 2.25). Only a positive overflow past Integer.MAX_VALUE is reported; the cast
        // still truncates afterwards.
        long product = ((long) left * (long) right + (long) (unitScale >> 1)) >> 8;
        if (product > 2147483647L) {
            assertMath(false, "Math_FixedPoint_Multiply(): Multiplication Integer Overflow");
        }
        return (int) product;
    }

    private static void saveCowboyData() {
        try {
            // Open or create the "CowboyIGP" store; record 1 is added first when the store is
            // empty so the write below has a record to overwrite. Any failure is swallowed and the
            // save is skipped.
            RecordStore store = RecordStore.a("CowboyIGP", true);
            if (store.bw() < 1) {
                store.c(null, 0, 0);
            }
            store.b(1, saveData, 0, saveData.length);
            store.bv();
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

    private static int fixedDivide(int dividend, int divisor) {
        if (divisor == 0) {
            assertMath(false, "Math_FixedPoint_Divide(): Division by Zero");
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
        if (!fullRedraw || !actionPending)
            hudPanel.pointerPressed(x, y);
    }

    protected final void initState() {
        // Runs only once while selectedIndex is negative; setting it to 0 below marks the loop as
        // started, and a fatal error sets it back to -1.
        if (selectedIndex >= 0)
            return;
        screenWidth = 400;
        screenHeight = 240;
        keyState2 = new byte[tileSize];
        keyStateOld = new byte[tileSize];
        long now = System.currentTimeMillis();
        if (random == null)
            random = new Random(now);
        else
            random.setSeed(now);
        selectedIndex = 0;
        if (focusOwner != null)
            focusOwner.callSerially((Runnable) this);
    }

    protected final void resumeTiming() {
        // Resuming after a pause resets all time bases to now so the first frame does not see a
        // huge delta, and stale keys are dropped.
        if (initialized) {
            currentTime = System.currentTimeMillis();
            lastPaintTime = currentTime;
            lastTickTime = currentTime;
            initialized = false;
            claimFocus();
            forceRedraw = true;
            if (!painting)
                refresh();
            clearKeyBuffers();
        }
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        if (!fullRedraw || !actionPending)
            hudPanel.pointerReleased(x, y);
    }

    @Override
    public final void render(ClipTarget target) {
        if (fpsDirty)
            profileStart("RENDER");
        renderTarget = target;
        // Skip while paused or when a paint is already in progress; renderTarget is still updated.
        if (initialized || painting)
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
        scrollY = 0;
        scrollX = 0;
        currentTime = System.currentTimeMillis();
        fadeStep2 = (int) (currentTime - lastPaintTime);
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
                screenPainter = currentTarget = offscreenGraphics;
            } else {
                screenPainter = currentTarget = target;
            }
            updateLayout();
            if (ready && offscreenBlit) {
                // Slot [1][4] flags that the offscreen image was already shown; it is consumed
                // here so the blit happens at most once per flag.
                boolean alreadyDrawn = effectParams[1][4] != 0;
                effectParams[1][4] = 0;
                if (isBusy()) {
                    if (!alreadyDrawn) {
                        screenPainter = currentTarget = target;
                        drawOverlay(target, offscreenSprite, 0, 0, 20);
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
                drawString(new StringBuffer().append("Cur FPS ").append(profileData[0][10]).toString(), 10, 5, 20);
            }
        }
    }

    @Override
    public final void onPointerDragged(int x, int y) {
        if (!fullRedraw || !actionPending)
            hudPanel.pointerDragged(x, y);
    }

    @Override
    public final void onFocusLost() {
        SoundController.releaseChannel(0);
        resetInputs();
        ensureLoaded();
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
            queueAction(11);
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
                if (!fullRedraw) {
                    keyPressLock = 0;
                    cManager.m_instance.onBackKey();
                    return;
                }
                keyCode = 53;
                actionCode = 0;
            } else if (stage == 15) {
                keyCode = -6;
            } else if (stage == 11) {
                if (!fullRedraw) {
                    layoutMode = 2;
                    queueActionEx(69, 1, true);
                } else {
                    keyCode = 53;
                    actionCode = 0;
                }
            } else {
                keyCode = stage == 20 ? -6 : -7;
            }
            onKeyPressed2Helper(keyCode);
        } else if (keyCode == 82) {
            if (stage == 11 && !fullRedraw) {
                layoutMode = 4;
                deathCount++;
                frameStep = 15;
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
                if (!initialized) {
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
                            comboCounter = 0;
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
                        if (fullRedraw) {
                            if (fullRedraw && layoutMode != 3) {
                                if (transitionType == 1) {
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
                                if (transitionType == 1 && musicOn && isKeyDown(65536)) {
                                    playSound(12, 1);
                                    actionCode = 1;
                                    actionPending = true;
                                    layoutMode = 3;
                                }
                            }
                            updateFade(true);
                            // updateFade may end the full redraw; the normal state update then
                            // runs in the same tick.
                            if (!fullRedraw) {
                                runState(1);
                            }
                        } else {
                            runState(1);
                        }
                        comboCounter++;
                        elapsedMs += fadeStep2;
                        // A delayed bonus sound plays once when endTimer reaches zero, then the
                        // fields reset to their idle values.
                        if (exitReady && --endTimer == 0) {
                            playSound(bonusAwarded, 0);
                            exitReady = false;
                            bonusAwarded = -1;
                            endTimer = -1;
                        }
                        Animator.updateAll();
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
                focusOwner.callSerially((Runnable) this);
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
}
