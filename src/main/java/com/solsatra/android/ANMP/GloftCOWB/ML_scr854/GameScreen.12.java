package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends GameCanvas {
    static Actor targetActor;
    public static TextBubble dialog;
    public static boolean optionFlag;
    public static Actor primaryActor;
    public static Actor secondaryActor;
    public static Actor tertiaryActor;
    public static int previousState;
    public static int currentState;
    public static int nextState;
    public static boolean paused;
    public static boolean stateChanged;
    public static int cameraX;
    public static int elapsedTime;
    public static int baseScore;
    public static int scoreValue;
    public static int pendingAction;
    public static MenuButton activeScript;
    public static int loadingMode;
    public static int loadingTarget;
    public static int loadingParam;
    public static int frameCount;
    public static int itemIndex;
    public static int cursorIndex;
    public static SoundChannel musicChannel;
    public static Sprite[] mapLayers;
    public static Engine engine;
    public static String currentText;
    public static int loadCount;
    public static short[] shortBuffer;
    public static boolean redrawFlag;
    public static int cursorCol;
    public static int selectedRow;
    public static int selectedCol;
    public static boolean isPaused2;
    public static int cursorRow;
    public static int pointerState;
    public static int count;
    public static int index;
    public static int maxPageIndex;
    public static int pageRows;
    public static int screenState;
    public static boolean menuActive;
    public static boolean inputLocked;
    public static String statusText;
    static int pressedNow;
    static int keyState;
    static int flagsHeld;
    static int consumedKeys;
    public static boolean transitionPending;
    public static int lastEvent;
    public static int directionMode;
    public static boolean cameraDone;
    public static boolean cameraStarted;
    public static int cameraX2;
    public static int cameraY;
    public static int cameraFocusX;
    public static int cameraFocusY;
    public static boolean canContinue;
    public static boolean exiting;
    public static ScriptTask activeCutscene;
    public static int textOffset;
    static Player player;
    static Actor playerShadow;
    static Actor hoverUnit;
    public static Actor buttonSprite;
    static Actor heldItem;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] initialSpawns = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] codeList = {30, 21};
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static int pendingFlags = 0;
    static int[] counters = new int[4];
    static int[] pressedCounts = new int[4];
    public static boolean firstFrame = true;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int[] counters2 = new int[5];
    public static int selectedSlot = -1;
    public static boolean hudHidden = false;
    public static boolean hudVisible = true;
    public static int zoomStep = 1;
    public static int zoomLimit = 1;
    public static boolean cameraLocked = false;
    public static boolean cameraLocked2 = false;
    public static int tick = 0;
    public static int[] pageStartIndex = new int[11];
    public static int[] cooldowns = new int[20];
    public static boolean letterboxOn = false;
    public static int idleTimer = 0;
    private static int counterMode = 0;
    public static int[][] cameraTracks;
    public static int[][] cameraPoints;
    public static int cameraMode;
    public static boolean isFrozen;
    public static boolean keyBusy;
    public static int currentLevel;
    private static int cameraState;
    private static int paddingLeft;
    private static int paddingTop;
    public static int fadeAlpha;
    public static int fadeStep;
    public static int endTimer;
    public static String scoreText;
    static short[][][] frameMapA;
    static int[][] cellCache;
    static int selectedCell;

    public void updateMenuState(int phase) {
        if (phase == 0) {
            setSoftKeys(-1, -1, false);
            frameCount = 0;
            textOffset = 0;
            loadingParam = GameCanvas.randomInt(0, 20);
            startTransition(1);
        }

        if (phase == 1) {
            tickAction(1);
            this.updateTouchInput();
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
                    loadingMode = 2;
                    loadingTarget = 6;
                    setScene(4);
                }
            }
        }

        if (phase == 2 && !exiting) {
            GameCanvas.graphics.drawImage(GameCanvas.getScreenBuffer(), 0, 0, 0);
            GameCanvas.setTranslucentColor(-1610612736);
            GameCanvas.fillTranslucentRect(GameCanvas.graphics, 0, 0, 854, 480);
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
                mapLayers[6].drawWrappedText(GameCanvas.graphics, currentText, shortBuffer, 10, 100, 0, 100, 20);
            } else {
                textOffset = currentText.length();
                shortBuffer = mapLayers[6].wrapText(currentText, 834, 0);
                mapLayers[6].drawWrappedText(GameCanvas.graphics, currentText, shortBuffer, 427, 100, 0, 100, 17);
                currentText = getLocalizedString(68);
                shortBuffer = mapLayers[6].wrapText(currentText, 834, 0);
                mapLayers[6].drawWrappedText(GameCanvas.graphics, currentText, shortBuffer, 427, 210, 0, 100, 3);
            }
        }

    }

    public void updateResultState(int phase) {
        if (phase == 0) {
            startScroll(0);
            unloadWorld();
            GameCanvas.stopMusic();
            GameCanvas.stopSounds();
            if (canContinue) {
                setSoftKeys(-1, -4, false);
            } else {
                setSoftKeys(-5, -4, false);
            }

            endTimer = GameCanvas.randomInt(0, 20);
            textOffset = 0;
            // Running this phase twice would divide the value by 1000 again, so it must run once
            // per entry into the state.
            counters2[3] = counters2[3] / 1000;
            scoreValue = baseScore;
            // counters2[3] is now whole seconds (divided by 1000 above). Finishing under the
            // level's limit earns 10 points per spare second, e.g. 20 s under gives 200; going
            // over gives a negative value, which is dropped.
            int timeBonus = (counters2[3] - LevelData.timeLimits[currentLevel]) * -10;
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
            renderScene();
        }

        if (phase == 1) {
            if (isKeyPressed(32768)) {
                startScroll(12);
                if (canContinue) {
                    unloadWorld();
                    ensureMenuSprites();
                    setScene(17);
                } else {
                    loadingTarget = 15;
                    loadingMode = 1;
                    setScene(4);
                }
            }

            if (!canContinue && isKeyPressed(65536)) {
                startScroll(12);
                loadingTarget = 6;
                loadingMode = 2;
                loadingParam = 3;
                setScene(4);
                resetKeys();
            }
        }

        if (phase == 2) {
            clearScreen();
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
        pressedNow |= readFlags(keyCode);
        flagsHeld |= pressedNow;
        keyState |= pressedNow;
    }

    public void paintPlayerStats(Graphics g, int offsetX, int offsetY) {
        int weaponIcon = player.getWeaponIcon();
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

            GameCanvas.setColor(0);
            GameCanvas.fillRect(0, 0, 854, fadeAlpha + 0);
            GameCanvas.fillRect(0, 480 - (fadeAlpha + 0), 854, fadeAlpha + 0);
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
        consumedKeys |= readFlags(keyCode);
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
                    this.updateSplashState(phase);
                    break;
                case 2:
                    this.updateTitleState(phase);
                    break;
                case 3:
                    this.updateOptionsState(phase);
                    break;
                case 4:
                    this.updateLoadingState(phase);
                    break;
                case 6:
                    this.updateMainMenuState(phase);
                    break;
                case 7:
                    this.updateLevelSelectState(phase);
                    break;
                case 8:
                    this.updateHelpState(phase);
                    break;
                case 10:
                    this.updateAboutState(phase);
                    break;
                case 11:
                    this.updateGameplayState(phase);
                    break;
                case 12:
                    this.updateCreditsState(phase);
                    break;
                case 13:
                    this.updateSettingsState(phase);
                    break;
                case 14:
                    this.updateConfirmState(phase);
                    break;
                case 15:
                    this.updateIngameMenuState(phase);
                    break;
                case 16:
                    this.updateGameOverState(phase);
                    break;
                case 17:
                    this.updateLevelEndState(phase);
                    break;
                case 18:
                    this.updateStatsState(phase);
                    break;
                case 19:
                    this.updateCutsceneState(phase);
                    break;
                case 20:
                    this.updateMenuState(phase);
                    break;
                case 21:
                    this.updateResultState(phase);
                    break;
                case 23:
                    this.updateTransitionState(phase);
                    break;
                default:
                    break;
            }

            // Every state entry clears the selection to -1, after the handler has run.
            if (phase == 0) {
                itemIndex = -1;
            }

            if (phase == 2) {
                activeScript.paint(GameCanvas.graphics);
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
        if (player.effectTimers[15] > 0) {
            short livesX = frameMapA[2][4][2];
            short livesY = frameMapA[2][4][3];
            GameCanvas.interpolate(livesX, livesY, frameMapA[2][2][2], frameMapA[2][2][3], frameMapA[2][3][2], frameMapA[2][3][3], player.effectTimers[15] * GameCanvas.fixedOne / 5);
            this.paintLives(g, GameCanvas.interpolatedX - livesX, GameCanvas.interpolatedY - livesY);
            short statsX = frameMapA[2][6][2];
            short statsY = frameMapA[2][6][3];
            GameCanvas.interpolate(statsX, statsY, frameMapA[2][0][2], frameMapA[2][0][3], frameMapA[2][1][2], frameMapA[2][1][3], player.effectTimers[15] * GameCanvas.fixedOne / 5);
            this.paintPlayerStats(g, GameCanvas.interpolatedX - statsX, GameCanvas.interpolatedY - statsY);
        } else {
            this.paintLives(g, 0, 0);
            this.paintPlayerStats(g, 0, 0);
        }

        updateFlags(0, 0);
        drawHudPanel(0, 0);
        updateFlags(0, 2);
        drawTextAt(formatThousands("" + baseScore), 0, 3, 0, 0);
        if (playerShadow != null && activeCutscene == null) {
            playerShadow.draw(g);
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
            currentState = nextState;
            nextState = -1;
        }

        if (stateChanged) {
            stateChanged = false;
            cameraX = 0;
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

        ++cameraX;
        elapsedTime += GameCanvas.frameTime;
        tickEvent(0);
        Engine.endFrame();
    }

    public void updateInput() {
        if (menuActive) {
            if (isPaused2 || GameCanvas.fullRepaint) {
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
            if (isKeyPressed(65536) && activeCutscene != null && activeCutscene.skippable && activeCutscene.waiting) {
                startScroll(12);
                activeCutscene.unpause();
                activeCutscene.skipRequested = true;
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
            if (isKeyHeld(1028)) {
                cameraY -= 40;
                cameraFocusY = cameraY;
                if (player != null) {
                    player.posY -= 10240;
                }
            } else if (isKeyHeld(2304)) {
                cameraY += 40;
                cameraFocusY = cameraY;
                if (player != null) {
                    player.posY += 10240;
                }
            } else if (isKeyHeld(4112)) {
                cameraX2 -= 40;
                cameraFocusX = cameraX2;
                if (player != null) {
                    player.posX -= 10240;
                }
            } else if (isKeyHeld(8256)) {
                cameraX2 += 40;
                cameraFocusX = cameraX2;
                if (player != null) {
                    player.posX += 10240;
                }
            }

            if (player != null) {
                player.posX = clampValue(player.posX, cameraX2 << 8, (cameraX2 + 854) << 8);
                player.posY = clampValue(player.posY, cameraY << 8, (cameraY + 480) << 8);
            }

            // Camera and actors update with cameraState forced to 0, and the saved value is
            // restored afterwards.
            int savedCameraState = cameraState;
            cameraState = 0;
            updateCamera2();
            updateAllActors();
            cameraState = savedCameraState;
        } else {
            if (paddingLeft != 0 || paddingTop != 0) {
                updateShake();
            }

            updateCamera2();
            updateFrame();
            updateEnemies();
            updateProjectiles();
            updateEffects();
            drawFade();
            updateHud();
        }

    }

    @Override
    void updateAll() {
        this.updateInput();
        finishPaint();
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
        resetPointer();
        resetTouch();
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
            dispatchKey(8, 0);
        }

    }

    public void initCameraTracks(int mode) {
        cameraDone = false;
        cameraStarted = false;
        for (int track = 0; track < 11; ++track) {
            for (int component = 0; component < 6; ++component) {
                cameraTracks[track][component] = 0;
            }
        }

        switch(mode) {
            case 7: {
                lastEvent = 4;
                directionMode = 0;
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
                lastEvent = 2;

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
                lastEvent = 0;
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

    public void handleSelectMove() {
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
                            showPopup(69, 0, false);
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
                        GameMidlet.instance.requestExit();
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
                    loadingTarget = 15;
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
            if (isKeyHeld(4112) && index > 0) {
                transitionPending = true;
                idleTimer = 0;
                startScroll(13);
                --index;
            }

            if (isKeyHeld(8256) && index < count - 1) {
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
}
