package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public final class GameScene extends MathUtil {
    static Sprite2 titleSprite;
    public static VideoPlayer movie;
    public static boolean vibrationEnabled;
    public static Sprite2 interfaceSprite;
    public static Sprite2 cursorSprite;
    public static Sprite2 iconSprite;
    public static int previousState;
    public static int currentState;
    public static int nextState;
    public static boolean stateChangeRequested;
    public static boolean stateInitPending;
    public static int stateFrames;
    public static int stateTime;
    public static int score;
    public static int totalScore;
    public static int soundId;
    public static TouchControls touchControls;
    public static int menuType;
    public static int menuPage;
    public static int menuEntry;
    public static int menuCounter;
    public static int inputState;
    public static boolean resumePending;
    public static BitmapFont[] fonts;
    public static Animator leftAnimator;
    public static Animator rightAnimator;
    public static String displayText;
    public static int menuInputMode;
    public static short[] textLines;
    public static boolean loadingDone;
    public static int loadingStep;
    public static int levelCursor;
    public static int worldIndex;
    public static boolean needsRepaint;
    public static int buttonCount;
    public static int selectedItem;
    public static int firstVisibleItem;
    public static int columnCount;
    public static int selectedColumn;
    public static int itemCount;
    public static int visibleItemCount;
    public static int dialogType;
    public static boolean dialogOpen;
    public static boolean dialogBlocksTouch;
    static int keysPressed;
    static int keysHeld;
    static int keysLatched;
    static int keysReleased;
    public static boolean menuMoved;
    public static int slideMode;
    public static int slideStep;
    public static boolean slideInDone;
    public static boolean slideOutDone;
    public static Animator cursorAnimator;
    public static boolean campaignComplete;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static boolean hasNextLevel;
    public static int resultTextId;
    public static boolean bonusUnlocked;
    public static KeyEmitter emitter;
    public static int revealedChars;
    static Player2 player;
    static Sprite2 playerSprite;
    static Sprite2 overlaySprite;
    static Sprite2 effectSprite;
    public static Sprite2 targetSprite;
    static Sprite2 backgroundSprite;
    static byte[][] spriteTables = new byte[0][];
    static byte[][] animTables = new byte[0][];
    static byte[][] soundPairs = {{21, 40}};
    static byte[] levelFlags = new byte[0];
    static byte[] unlockFlags = new byte[0];
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static boolean firstRun = true;
    static int loadStep = 0;
    static int[] clipRect = new int[4];
    static int[] viewRect = new int[4];
    public static boolean soundEnabled = true;
    public static int recordTime = 0;
    public static int recordMisses = 0;
    public static int[] levelStats = new int[5];
    public static int pendingSound = -1;
    public static boolean vibrateOn = false;
    public static boolean demoMode = false;
    public static boolean musicOn = true;
    public static int introPhase = 1;
    public static int introStep = 1;
    public static boolean autoFire = false;
    public static boolean autoAim = false;
    public static int tickCount = 0;
    public static boolean pausedDuringReady = false;
    public static boolean suppressBackKey = false;
    public static String inputText = "";
    public static int pendingState = -1;
    public static int pendingSubState = -1;
    public static int[] menuItems = new int[20];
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
    public static int levelIndex;
    public static int difficulty;
    private static int cameraLock;
    private static int scrollOffset;
    private static int scrollActive;
    public static int fadeLevel;
    public static int fadeStep;
    public static GameImage scoreImage;
    public static int cachedHits;
    public static GameImage weaponImage;
    public static int cachedWeaponId;
    public static int unlockedLevels;
    public static int tipIndex;
    public static String timeText;
    static short[][][] layouts;
    static int[][] stateTable;
    static int stateParam;
    int blurColor = 0;
    boolean blurDone = false;

    @Override
    public void onPointerPressed(int x, int y) {
        // Touches are ignored only when a dialog is open and that dialog blocks touch. Drags are
        // always forwarded.
        if (!dialogOpen || !dialogBlocksTouch) {
            touchControls.onPress(x, y);
        }
    }

    public void drawCurrentWeapon(GameGraphics graphics, int x, int y) {
        int weaponId = player.getWeaponId();
        if (weaponId != 0) {
            weaponId += 0;
            setElementFrame(2, 7, weaponId - 1, -1);
            drawLayoutElement(2, 6, x, y);
            drawLayoutElement(2, 7, x, y);
        }
    }

    public void updateFade() {
        fadeLevel += fadeStep;
        // Only the upper bound is clamped. A negative fadeStep can take fadeLevel below 0, and
        // then no refresh is done.
        if (fadeLevel > 0) {
            if (fadeLevel >= 20) {
                fadeLevel = 20;
            }
            MathUtil.refreshDisplay(0);
        }
    }

    public void drawWeaponPanel() {
        int weaponId = player.getWeaponId();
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
            if (!isReloading() && !isOutOfAmmo()) {
                // 50000 stands for an unlimited reserve
                if (maxAmmo != 50000) {
                    drawLayoutString(new StringBuffer().append("").append(ammo).append("/").append(maxAmmo).toString(), 2, 10, 0, 0);
                } else {
                    drawLayoutElement(2, 8, 0, 0);
                    drawLayoutString(new StringBuffer().append("").append(ammo).append("/").toString(), 2, 10, 0, 0);
                }
            } else {
                drawLayoutElement(2, 8, 0, 0);
            }
        }
    }

    public void stateLevelEnd(int phase) {
        if (phase == 0) {
            // This integer division truncates. For example, 37 of 50 (stats[2] of stats[1]) gives
            // 74.
            levelStats[1] = player.stats[2] * 100 / player.stats[1];
            resetSounds();
            setSoftKeys(-1, -1, false);
            levelIndex++;
            // unlockedLevels only ever grows, and it is capped at the level count.
            if (levelIndex >= unlockedLevels) {
                unlockedLevels = levelIndex + 1;
                if (unlockedLevels > getLevelCount()) {
                    unlockedLevels = getLevelCount();
                }
            }
            // After the last level, levelIndex wraps to 0 and the campaign is marked complete.
            // Result text 106 is shown only the first time this happens on difficulty 1; after
            // that, 75 is shown.
            if (levelIndex >= getLevelCount()) {
                hasNextLevel = false;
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
                levelIndex = 0;
                campaignComplete = true;
            } else {
                hasNextLevel = true;
                campaignComplete = false;
            }
            saveProgress(2);
        }
        // alpha = stateFrames * 10 passes 255 at frame 26. The fade to black in phase 2 has then
        // saturated, and the state moves on to 21.
        if (phase == 1 && stateFrames * 10 > 255) {
            changeState(21);
        }
        if (phase == 2) {
            drawBackground();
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
            advanceTransition(1);
            updateBlur();
            if (blurDone) {
                setSoftKeys(7, 6, false);
                // Input is only read once the overlay has finished darkening (blurDone), so a key
                // press during the fade is ignored.
                if (!isKeyPressed(32768) && lastKey != 4) {
                    if (isKeyPressed(65536)) {
                        playSound(12);
                        menuType = 2;
                        menuPage = 6;
                        changeState(4);
                    }
                } else {
                    stopMusic();
                    playSound(12);
                    stopMusic();
                    setPaused(false);
                    changeState(15);
                    lastKey = -100;
                }
            }
        }
        if (phase == 2) {
            drawBlur();
            if (blurDone) {
                drawBackground();
                MathUtil.fillRect(MathUtil.currentGraphics, 0, 0, 480, 320);
                displayText = getText(78);
                // Each frame the reveal moves at least one character, then runs on to the next
                // space, comma, period or dash. The text therefore grows a whole word at a time.
                revealedChars++;
                fonts[6].setPalette(0);
                if (revealedChars < displayText.length()) {
                    // reveal the text up to the end of the current word
                    while (revealedChars < displayText.length() && displayText.charAt(revealedChars) != ' '
                            && displayText.charAt(revealedChars) != ',' && displayText.charAt(revealedChars) != '.'
                            && displayText.charAt(revealedChars) != '-') {
                        revealedChars++;
                    }
                    displayText = displayText.substring(0, revealedChars);
                    textLines = fonts[6].wrapText(displayText, 460, 0);
                    fonts[6].drawText(MathUtil.currentGraphics, displayText, textLines, 10, 100, 0, 100, 20);
                } else {
                    revealedChars = displayText.length();
                    textLines = fonts[6].wrapText(displayText, 460, 0);
                    fonts[6].drawText(MathUtil.currentGraphics, displayText, textLines, 240, 100, 0, 100, 17);
                    displayText = getText(68);
                    textLines = fonts[6].wrapText(displayText, 460, 0);
                    fonts[6].drawText(MathUtil.currentGraphics, displayText, textLines, 240, 210, 0, 100, 3);
                }
            }
        }
    }

    public void stateResults(int phase) {
        if (phase == 0) {
            playSound(0);
            resetSounds();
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
            int timeBonus = (levelStats[3] - LevelTable.targetTimes[levelIndex]) * -10;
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
                    menuPage = 6;
                    menuType = 2;
                    menuEntry = 3;
                    changeState(4);
                    stopMusic();
                }
            } else {
                playSound(12);
                if (campaignComplete) {
                    resetSounds();
                    resetGame();
                    changeState(17);
                } else {
                    menuPage = 15;
                    menuType = 1;
                    changeState(4);
                }
                lastKey = -100;
            }
        }
        if (phase == 2) {
            drawMenuBackground();
            drawLayout(18);
            drawLayoutText(93, 18, 2, 0, 0);
            drawLayoutText(94, 18, 5, 0, 0);
            drawLayoutText(95, 18, 8, 0, 0);
            drawLayoutText(96, 18, 11, 0, 0);
            drawLayoutText(97, 18, 14, 0, 0);
            drawLayoutText(98, 18, 17, 0, 0);
            drawLayoutText(99, 18, 3, 0, 0);
            drawLayoutString(formatNumber(new StringBuffer().append("").append(levelStats[0]).toString()), 18, 6, 0, 0);
            drawLayoutString(formatNumber(new StringBuffer().append("").append(levelStats[1]).toString()), 18, 9, 0, 0);
            drawLayoutString(formatNumber(new StringBuffer().append("").append(levelStats[2]).toString()), 18, 12, 0, 0);
            drawLayoutString(timeText, 18, 15, 0, 0);
            drawLayoutString(formatNumber(new StringBuffer().append("").append(levelStats[4]).toString()), 18, 18, 0, 0);
            drawLayoutString(formatNumber(new StringBuffer().append("").append(totalScore).toString()), 18, 4, 0, 0);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (!dialogOpen || !dialogBlocksTouch) {
            touchControls.onRelease(x, y);
        }
    }

    protected final void registerKeyPress(int keyCode, boolean isRepeat) {
        keysPressed |= keyToMask(keyCode);
        // A press sets the latched and held bits as well. Held stays set until registerKeyRelease
        // clears it, and latched until the flags are cleared.
        keysLatched |= keysPressed;
        keysHeld |= keysPressed;
    }

    public void drawSecondaryWeapon(GameGraphics graphics, int x, int y) {
        // The player has two slots, so this picks whichever slot is not active.
        int otherSlot = (player.weaponSlot + 1) % 2;
        int weaponId = player.getWeaponInSlot(otherSlot);
        if (weaponId != 0) {
            // Secondary weapon frames follow the current weapon frames, offset by 6. Weapon id 1
            // uses frame 6 here and frame 0 in drawCurrentWeapon.
            weaponId += 6;
            setElementFrame(2, 5, weaponId - 1, -1);
            drawLayoutElement(2, 4, x, y);
            drawLayoutElement(2, 5, x, y);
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
        touchControls.onDrag(x, y);
    }

    protected final void registerKeyRelease(int keyCode, boolean isRepeat) {
        keysReleased |= keyToMask(keyCode);
        // Released bits are removed from held. Any other held keys stay set.
        keysHeld &= ~keysReleased;
    }

    /**
     * Phases used by callers: 0 init, 1 update, 2 draw, 3 exit, 4 pause, 5 resume. Any exception
     * thrown by a state handler is swallowed here, so one failing frame does not stop the loop.
     */
    public void runState(int phase) {
        try {
            switch (currentState) {
                case 1:
                    stateSplash(phase);
                    break;
                case 2:
                    stateLogo(phase);
                    break;
                case 3:
                    stateTitle(phase);
                    break;
                case 4:
                    stateMainMenu(phase);
                    break;
                case 6:
                    stateSubMenu(phase);
                    break;
                case 7:
                    stateHelp(phase);
                    break;
                case 8:
                    stateCredits(phase);
                    break;
                case 10:
                    stateHighScores(phase);
                    break;
                case 11:
                    stateGameplay(phase);
                    break;
                case 12:
                    stateLoading(phase);
                    break;
                case 13:
                    stateLevelSelect(phase);
                    break;
                case 14:
                    stateConfirm(phase);
                    break;
                case 15:
                    stateReady(phase);
                    break;
                case 16:
                    stateCutscene(phase);
                    break;
                case 17:
                    stateEnding(phase);
                    break;
                case 18:
                    stateGameOver(phase);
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
                    stateExit(phase);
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
                touchControls.draw(MathUtil.currentGraphics);
            }
        } catch (Exception ignored) {}
    }

    public void drawHud(GameGraphics graphics) {
        // stats[15] counts down the weapon swap. stats[15] / 5 is the fraction passed to
        // interpolate, so a value of 5 means the start of the path.
        if (player.stats[15] <= 0) {
            drawWeaponPanel();
        } else {
            // weapon swap animation: both weapons slide between their layout positions
            short startX = layouts[2][4][2];
            short startY = layouts[2][4][3];
            MathUtil.interpolate(startX, startY, layouts[2][2][2], layouts[2][2][3], layouts[2][3][2], layouts[2][3][3], player.stats[15] * MathUtil.interpolationScale / 5);
            drawSecondaryWeapon(graphics, MathUtil.interpolatedX - startX, MathUtil.interpolatedY - startY);
            short currentX = layouts[2][6][2];
            short currentY = layouts[2][6][3];
            MathUtil.interpolate(currentX, currentY, layouts[2][0][2], layouts[2][0][3], layouts[2][1][2], layouts[2][1][3], player.stats[15] * MathUtil.interpolationScale / 5);
            drawCurrentWeapon(graphics, MathUtil.interpolatedX - currentX, MathUtil.interpolatedY - currentY);
        }
        // The score panel image is only rebuilt when the hit count changes. The score number
        // itself is drawn over it every frame.
        if (cachedHits != player.stats[2]) {
            cachedHits = player.stats[2];
            scoreImage = createImage(HudLayout.scorePanelWidth, HudLayout.scorePanelHeight);
            MathUtil.setCurrentGraphics(scoreImage.getGraphics());
            drawPanel(0, 0);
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
        drawPanel(0, 2);
        drawLayoutString(formatNumber(new StringBuffer().append("").append(score).toString()), 0, 3, 0, 0);
        if (overlaySprite != null && emitter == null) {
            overlaySprite.draw(graphics);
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
        if (touchControls != null) {
            touchControls.update();
        }
        pollInput();
        updateVibration();
        // While a dialog is open, the state's update phase is skipped. On the frame the dialog
        // closes, the state still gets one update, so that frame's input is not lost.
        if (dialogOpen) {
            updateDialog();
            if (!dialogOpen) {
                runState(1);
            }
        } else {
            runState(1);
        }
        stateFrames++;
        stateTime += MathUtil.frameTime;
        // Key flags are cleared after the state update. A press is therefore visible to exactly
        // one update.
        clearKeyFlags(0);
        Animator.updateAll();
    }

    public void render() {
        if (dialogOpen) {
            // While a dialog is open, the scene and dialog are drawn only when a repaint is
            // pending.
            if (needsRepaint || MathUtil.repaintRequested) {
                runState(2);
                drawDialog();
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
        if (movie != null) {
            movie.update();
            // Skipping is allowed only when the emitter is active and skippable. The video is
            // freed and the intro moves on one step in the same frame.
            if (isKeyPressed(65536) && emitter != null && emitter.active && emitter.skippable) {
                playSound(12);
                emitter.skip();
                emitter.skipped = true;
                movie.free();
                movie = null;
                introStep++;
                return;
            }
            if (!movie.isPlaying()) {
                movie = null;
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
            updateDebugView();
            cameraLock = savedLock;
        } else {
            if (scrollOffset != 0 || scrollActive != 0) {
                scrollCamera();
            }
            updateCamera();
            updateEntities();
            updatePlayer();
            updateEffects();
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
        reloadImages();
        reloadSounds();
        runState(5);
    }

    @Override
    public void onPause() {
        if (currentState == 16) {
            stopMusic();
        }
        stopAllSounds();
        suppressBackKey = true;
        // A pause during state 15 is remembered in pausedDuringReady. The next back release after
        // a pause is swallowed through suppressBackKey.
        if (currentState == 15) {
            pausedDuringReady = true;
        }
        super.onPause();
        runState(4);
        if (currentState == 16 || currentState == 6 || currentState == 7 || currentState == 8 || currentState == 10 || currentState == 13 || currentState == 3) {
            scheduleRefresh(8);
        }
    }

    public void initSlideAnimation(int type) {
        slideInDone = false;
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
                    slideMode = 4;
                    slideStep = 0;
                    // Values use 8 fractional bits. -122880 is -480 px and 5120 is 20 px per step.
                    // Row 1 mirrors row 0 from the opposite side.
                    slideState[0][0] = -122880;
                    slideState[0][2] = 5120;
                    slideState[0][4] = 768;
                    slideState[1][0] = 122880;
                    slideState[1][2] = -5120;
                    slideState[1][4] = -768;
                    short endX = layouts[7][3][2];
                    short endY = layouts[7][3][3];
                    short startX = layouts[7][2][2];
                    short startY = layouts[7][2][3];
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
                slideMode = 2;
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
                slideMode = 1;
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
                slideMode = 0;
                break;
        }
    }

    public boolean stepSlide(int index) {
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
                    if (selectedItem < firstVisibleItem) {
                        firstVisibleItem--;
                    }
                    if (selectedItem < 0) {
                        selectedItem = itemCount - 1;
                        firstVisibleItem = itemCount - visibleItemCount < 0 ? 0 : itemCount - visibleItemCount;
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
                    if (selectedItem > firstVisibleItem + visibleItemCount - 1) {
                        firstVisibleItem++;
                    }
                    // Going down past the end wraps to the first item and resets the scroll
                    // window.
                    if (selectedItem == itemCount) {
                        selectedItem = 0;
                        firstVisibleItem = 0;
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
                        Sys.activity.quit();
                    } else if (currentState == 6 && topMenuActive && !subMenuOpen) {
                        Sys.activity.quit();
                    } else if (suppressBackKey) {
                        suppressBackKey = false;
                    } else {
                        // Outside state 15, back is registered as -7. In state 15 it keeps its own
                        // code.
                        registerKeyPress(currentState != 15 ? -7 : keyCode, false);
                    }
                } else {
                    Sys.activity.quit();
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
            if (isKeyHeld(4112) && selectedColumn > 0) {
                menuMoved = true;
                menuIdleFrames = 0;
                playSound(13);
                selectedColumn--;
            }
            if (isKeyHeld(8256) && selectedColumn < columnCount - 1) {
                menuMoved = true;
                menuIdleFrames = 0;
                playSound(13);
                selectedColumn++;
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
                changeState(11);
            } else if (currentState == 11 && !dialogOpen) {
                // In gameplay, the first back release opens confirm dialog 69. A second release,
                // with the flag still set, is passed on as -7.
                if (!exitConfirmShown) {
                    dialogType = 2;
                    openDialog(69, 1, true);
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
            if (currentState == 11 && !dialogOpen) {
                dialogType = 4;
                introStep++;
                menuPage = 15;
            } else if (currentState == 15) {
                changeState(11);
            }
        }
        registerKeyRelease(keyCode, false);
    }
}
