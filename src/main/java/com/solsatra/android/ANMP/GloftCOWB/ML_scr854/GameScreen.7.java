package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil {
    public static Actor mainActor;
    public static int keyStates;
    public static int screenMode;
    public static int lastKey;
    public static boolean lastKeyAlt;
    public static boolean inputReady;
    public static int selectedIndex;
    public static int elapsedTicks;
    public static int[] slotValues;
    public static int scrollOffset;
    public static int cameraLimitY;
    public static long fpsTimestamp;
    public static LevelInfo levelInfo;
    public static int transitionPhase;
    public static int currentStage;
    public static int scrollX;
    public static int scrollMax;
    public static boolean hasPendingAction;
    public static boolean loadingDone;
    public static int hoverIndex;
    public static int firstVisible;
    public static int languageId;
    public static Sprite[] actorPool;
    public static Sprite2 overlaySprite;
    public static Sprite[] sprites;
    public static int activeItem;
    public static short[] frameIndices;
    public static int eventCounter;
    public static int itemCount;
    public static int visibleRows;
    public static int flagBits;
    public static boolean soundEnabled;
    public static int menuDepth;
    public static int counterValue;
    public static Sprite2 clipSprite;
    public static int cameraX2;
    public static int cameraY;
    public static int cameraFocusX;
    public static int cameraFocusY;
    public static int levelFlags;
    public static boolean pendingReset;
    public static boolean bonusUnlocked;
    public static int[] mapSize;
    private static byte[] gridData;
    private static byte[] pendingSaveData;
    static Sprite2 messageSprite;
    static int messageTimer;
    static Hero player;
    static Actor selectedActor;
    static Actor hoverUnit;
    public static Actor targetActor;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] initialSpawns = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[] emptyBytes = new byte[0];
    static byte[] headerBytes = {30, 21};
    static short[][] levelRowLayout = {{0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50},
            {0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50}, new short[0], new short[0], new short[0], {43, 44},
            new short[0], new short[0], new short[0], new short[0]};
    public static final String[] languageCodes = {"EN", "FR", "DE", "SP", "IT", "BR", "PT"};
    static int[] hudRect = new int[4];
    static int[] releaseTimers = new int[4];
    public static int selectedSlot = -1;
    public static int previousSlot = -1;
    public static int menuState = 0;
    public static String[] texts = null;
    public static int[] cooldowns = new int[20];
    public static int pendingCount = 0;
    public static int delay = 0;
    private static int countdownFrames = 60;
    public static int pageIndex = 0;
    public static boolean isScaled = false;
    public static int scaleDivisor = 1;
    public static int selectionValue = 0;
    public static byte[] saveBuffer = null;
    public static int[][] cameraTracks;
    public static int bgColor;
    public static int bgAlpha;
    public static boolean showDebugHeap;
    public static boolean helpShown;
    static String toastText;
    static int toastTimer;
    public static int currentLevel;
    public static int currentMode;
    private static final int[] buttonMap;
    public static final String[] stageNames;
    public static final int[][] poolMapping;
    public static final int[] actorTypes;
    public static int drawCount;
    public static Actor[] drawList;
    public static int specialCount;
    public static Actor[] extraSprites;
    public static boolean slideActive;
    public static int slideOffset;
    public static boolean slideDirection;
    public static int progress;
    public static boolean skipSpecial;
    public static boolean skipBonus;
    static short[][][] frameMapA;
    static short[][][] frameMapB;
    static short[][] cellFrames;
    static int highlightSlot;
    static int mapId;
    static int columnOffset;

    public static void updateSlide(GameEvent event) {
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
            insertActor(extraSprites, unit, specialCount, specialCount);
            specialCount++;
        }
    }

    static int readByteField(byte[] data, int pos, short[] outParams) {
        int idx = readBaseFields(data, pos, outParams);
        outParams[5] = (short) (MathUtil.readByte(data, idx) & 0xff);
        return idx + 1;
    }

    public static void resetLevel() {
        screenMode = 1;
        keyStates = -1;
        lastKey = -1;
        lastKeyAlt = false;
        inputReady = true;
        selectedIndex = 0;
        elapsedTicks = 0;
    }

    static void addToDrawList(Actor unit) {
        if (drawCount < 1500) {
            drawList[drawCount] = unit;
            drawCount++;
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
        int idx = readBaseFields(data, pos, outParams);
        outParams[5] = (short) (MathUtil.readShort(data, idx) & 0xffff);
        int next = idx + 2;
        outParams[6] = (short) (MathUtil.readShort(data, next) & 0xffff);
        return next + 2;
    }

    public static final String getLocalizedString(int index) {
        // Only language 2 goes through convertText, and every other language returns the stored
        // text unchanged.
        return languageId == 2 ? convertText(texts[index]) : texts[index];
    }

    public static boolean isTargetable(Actor unit) {
        // A unit is targetable only in specific animation frames for its type. Types 38 and 41 are
        // also never targetable while isLocked() holds. Other types are never targetable.
        if (actorTypes[unit.params[0]] == 38) {
            if (isLocked()) {
                return false;
            }
            if (unit.getCurrentFrame() == 0 || unit.getCurrentFrame() == 7 || unit.getCurrentFrame() == 2
                    || unit.getCurrentFrame() == 3 || unit.getCurrentFrame() == 4 || unit.getCurrentFrame() == 5
                    || unit.getCurrentFrame() == 9) {
                return true;
            }
        } else if (actorTypes[unit.params[0]] == 41) {
            if (isLocked()) {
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
        return (pixelX >> 8) - Sprite2.getCameraX(1) + 0;
    }

    public static void setCursor(int color, int alpha) {
        bgColor = color;
        bgAlpha = alpha;
    }

    public static int toTileY(int pixelY) {
        return (pixelY >> 8) - Sprite2.getCameraY(1) + 0;
    }

    static void spawnAt(int spawnId, int hp) {
        short[] params = new short[5];
        params[0] = (short) spawnId;
        params[1] = -1;
        params[4] = (short) hp;
        Actor.load(spawnId, params);
    }

    public static int toPixelX(int tileX) {
        // + binds tighter than <<, so the camera offset is added before the shift back to fixed
        // point.
        return tileX - 0 + Sprite2.getCameraX(1) << 8;
    }

    public static void setScroll(int x, int y) {
        cameraFocusX = cameraX2 = x;
        cameraFocusY = cameraY = y;
    }

    public static int toPixelY(int tileY) {
        return tileY - 0 + Sprite2.getCameraY(1) << 8;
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
            if (actorPool != null && actorPool[6] != null && actorPool[6].getImage() != null) {
                MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                MathUtil.setColor(-16777216);
                MathUtil.graphics.fillRect(0, 0, MathUtil.getScreenWidth() / 2, 20);
                MathUtil.setColor(16711680);
                MathUtil.graphics.drawString("HEAP = " + (totalKb - freeKb) + "K / " + totalKb + "K", 5, 0 + 5, 20);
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

            if (actorPool != null && actorPool[6] != null && actorPool[6].getImage() != null) {
                MathUtil.setClip(0, 0, MathUtil.getScreenWidth(), MathUtil.getScreenHeight());
                MathUtil.setColor(-16777216);
                MathUtil.graphics.fillRect(0, 20, MathUtil.getScreenWidth() / 3, 20);
                MathUtil.setColor(16711680);
                MathUtil.graphics.drawString("FPS = " + cameraLimitY, 5, 20 + 5, 20);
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
        PathNode sNode = Actor.getNode(sourceId);
        PathNode tNode = Actor.getNode(targetId);
        int startX = sNode.x;
        int startY = sNode.y;
        int targetX = tNode.x;
        int targetY = tNode.y;
        // The landing point is random within ±20480 fixed-point units, which is ±80 whole units of
        // the target. The facing depends on whether the unit moves right or left.
        int endX = MathUtil.randomRange(targetX - 20480, targetX + 20480);
        int endY = MathUtil.randomRange(targetY - 20480, targetY + 20480);
        return spawnActor(22, startX, startY, 0, 0, 0, 30, 0, 0,
                startX < endX ? Positions.offset0 : Positions.offset180,
                endX, endY);
    }

    public static void setBonusLevel(int index) {
        pageIndex = index;
    }

    public static void drawGameFrame(int lx, int ly) {
        drawScene(lx, ly, 32, false, true, false, false);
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
            messageSprite = new Sprite2(sprites[4], 0, 0);
        }
        // A new message starts only after the current one has run out. A call while a message is
        // showing is ignored except for creating the sprite. Unknown types keep the previous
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
        scrollX = 0;
        pendingCount = 0;
        delay = 0;
        debugPrint("");
        // scrollMax is the number of steps updateState2 runs for each phase: 21 for menu load, 63
        // for level load and 4 for unload. For any other phase it keeps its previous value.
        switch (transitionPhase) {
            case 0:
                scrollMax = 21;
                break;
            case 1:
                scrollMax = 63;
                break;
            case 2:
                scrollMax = 4;
                break;
            default:
                break;
        }
    }

    public static void setSelectionValue(int value) {
        selectionValue = value;
    }

    public static void drawPanel(int px, int py) {
        drawHudPart(1, 1, px, py);
        int[] rect = getFrameRect(releaseTimers, 1, 0);
        // The bar width is scaled by current over maximum, params[2]/params[1]. For example, a 120
        // px bar at 30/90 shows 40 px. The width then switches to the low sprite below a third.
        // params[1] must not be 0.
        rect[2] = rect[2] * player.params[2] / player.params[1];
        MathUtil.setClip(rect[0] + px, rect[1] + py, rect[2], rect[3]);
        if (player.params[2] < player.params[1] / 3) {
            drawHudPart(1, 3, px, py);
        } else {
            drawHudPart(1, 2, px, py);
        }
        // The clip is reset to the full 854x480 screen before the frame part is drawn.
        MathUtil.setClip(0, 0, 854, 480);
        drawHudPart(0, 1, px, py);
    }

    public static void loadCurrentStage() {
        loadLevel(buttonMap[currentLevel]);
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

    public static void runIntroPhase(int startFrame, int loopCount) {
        prepareLoading(5);
        startTransition(startFrame, 5, 1, 0, 0, true);
        beginLoading();
    }

    /**
     * Modes write different subsets of the record, and bytes not written keep whatever saveBuffer
     * already held. A failed save is ignored.
     */
    private static void saveProfile(int mode) {
        switch (mode) {
            case 0:
                {
                    MathUtil.writeByte(saveBuffer, 0, (byte) 1);
                    MathUtil.writeShort(saveBuffer, 6, (short) currentLevel);
                    MathUtil.writeShort(saveBuffer, 8, (short) progress);
                    MathUtil.writeByte(saveBuffer, 1, (byte) (skipSpecial ? 1 : 0));
                    MathUtil.writeByte(saveBuffer, 10, (byte) (skipBonus ? 1 : 0));
                    MathUtil.writeByte(saveBuffer, 5, (byte) (soundEnabled ? 1 : 0));
                    MathUtil.writeByte(saveBuffer, 2, (byte) currentMode);
                    MathUtil.writeByte(saveBuffer, 3, (byte) (pendingReset ? 1 : 0));
                    break;
                }
            case 1:
                {
                    MathUtil.writeByte(saveBuffer, 1, (byte) (skipSpecial ? 1 : 0));
                    MathUtil.writeByte(saveBuffer, 10, (byte) (skipBonus ? 1 : 0));
                    MathUtil.writeByte(saveBuffer, 5, (byte) (soundEnabled ? 1 : 0));
                    MathUtil.writeByte(saveBuffer, 2, (byte) currentMode);
                    MathUtil.writeByte(saveBuffer, 4, (byte) (bonusUnlocked ? 1 : 0));
                    break;
                }
            case 2:
            case 3:
                {
                    MathUtil.writeByte(saveBuffer, 2, (byte) currentMode);
                    MathUtil.writeByte(saveBuffer, 4, (byte) (bonusUnlocked ? 1 : 0));
                    MathUtil.writeShort(saveBuffer, 6, (short) currentLevel);
                    MathUtil.writeShort(saveBuffer, 8, (short) progress);
                    MathUtil.writeByte(saveBuffer, 3, (byte) (pendingReset ? 1 : 0));
                    break;
                }
            default:
                break;
        }

        try {
            MathUtil.saveRecord("Ghost5", saveBuffer);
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
            if (currentStage != 15) {
                changeState(currentStage);
                currentStage = -1;
                hasPendingAction = false;
                return true;
            }
            // Stage 15 waits for a key press before switching, and every other stage switches as
            // soon as loading is done. In both cases currentStage becomes -1 and the pending flag
            // is cleared, so the switch happens once.
            if (isKeyPressed(16416)) {
                changeState(currentStage);
                currentStage = -1;
                hasPendingAction = false;
                return true;
            }
        }
        return false;
    }

    // Runs one loading step per call; the phase picks menu load, level load or level unload.
    public static void updateState2() {
        try {
            if (transitionPhase == 0) {
                // In the menu load, packs must be opened before the sprites inside them are read
                // and closed before the next pack opens. Step numbers without a case, such as 6,
                // 8, 9 and 12, are idle steps that only advance the counter.
                switch (scrollX) {
                    case 0:
                        {
                            new StringBuffer().append("/").append(GameScreen2.screen.getLanguageDir(languageId)).toString();
                            loadStrings();
                            break;
                        }
                    case 1:
                        MathUtil.openPack("/FONT");
                        break;
                    case 2:
                        actorPool[7] = loadSprite(1, 7, false, false);
                        actorPool[6] = loadSprite(2, 7, false, false);
                        break;
                    case 3:
                        {
                            // Both font sprites share one frame mapping, so step 3 must come after
                            // both are loaded in step 2.
                            short[] mapping = (short[]) MathUtil.loadResource(0);
                            actorPool[6].setFrameMapping(mapping);
                            actorPool[7].setFrameMapping(mapping);
                            break;
                        }
                    case 4:
                        MathUtil.closePack();
                        break;
                    case 5:
                        MathUtil.openPack("/4");
                        break;
                    case 7:
                        actorPool[3] = loadSprite(1, 1, true, true);
                        break;
                    case 10:
                        actorPool[9] = loadSprite(2, 1, true, true);
                        break;
                    case 11:
                        actorPool[10] = loadSpriteModules(4, 1, 0, -1, true, true, false);
                        break;
                    case 13:
                        debugPrint("LOAD MENU LEVEL BG ---");
                        actorPool[14] = loadSpriteModules(3, 7, 0, -1, true, true, false);
                        break;
                    case 14:
                        actorPool[11] = loadSpriteModules(5, 3, 2, -1, true, false, false);
                        clipSprite = new Sprite2(actorPool[11], 0, 0);
                        actorPool[11].cacheFrames(0, 0, 46, -1);
                        actorPool[11].cacheFrames(0, 74, 79, -1);
                        actorPool[11].cacheFrames(0, 106, 107, -1);
                        break;
                    case 16:
                        MathUtil.closePack();
                        break;
                    case 17:
                        refreshMenus();
                        break;
                    case 19:
                        prepareAnimations();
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
                        if (ExtraContent.isAvailable()) {
                            loadAnimationSet(20, false);
                            if (ExtraContent.hasSecondPack()) {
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
            } else if (transitionPhase == 1) {
                switch (scrollX) {
                    // Level load starts by freeing the menu sprites so there is memory for the
                    // level. Pool 3 also releases its shared pool when findPoolIndex finds id 1.
                    case 0:
                        releaseCaches(true);
                        if (actorPool != null) {
                            if (actorPool[14] != null) {
                                actorPool[14].free();
                                actorPool[14] = null;
                            }
                            if (actorPool[8] != null) {
                                actorPool[8].free();
                                actorPool[8] = null;
                            }
                            if (actorPool[3] != null) {
                                actorPool[3].free();
                                actorPool[3] = null;
                                byte poolId = findPoolIndex(emptyRows, (byte) 1);
                                if (poolId != -1) {
                                    Sprite.freePool(poolId);
                                }
                            }
                        }
                        MathUtil.collectGarbage();
                        break;
                    case 1:
                        releaseMenuResources();
                        break;
                    case 2:
                        // Each level has two packs in stageNames: index level*2 holds the map and
                        // level*2+1 holds the level data. For example, level 3 uses entries 6 and
                        // 7.
                        MathUtil.openPack(stageNames[currentLevel << 1]);
                        break;
                    case 3:
                        loadLevelMap(buttonMap[currentLevel]);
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
                        loadLevelData(buttonMap[currentLevel]);
                        break;
                    case 9:
                        initLevelData(buttonMap[currentLevel]);
                        break;
                    case 10:
                        MathUtil.closePack();
                        break;
                    case 11:
                        setupLevel();
                        break;
                    case 12:
                        MathUtil.openPack("/5");
                        // The sprites array must exist before steps 13..56 fill slots 0..43
                        // through loadGameSprite(scrollX - 13).
                        if (sprites == null) {
                            sprites = new Sprite[44];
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
                            if (sprites[poolMapping[k][0]] != null) {
                                sprites[poolMapping[k][0]].setPalette(poolMapping[k][1], MathUtil.getPaletteData(poolMapping[k][2]));
                            }
                        }

                        applyRowLayout(sprites[0], rowLayout, 0);
                        if (currentLevel == 0) {
                            applyRowLayout(sprites[20], levelRowLayout, 0);
                        } else if (currentLevel == 5 || currentLevel == 8) {
                            applyRowLayout(sprites[20], levelRowLayout, 0);
                            applyRowLayout(sprites[20], levelRowLayout, 1);
                        }

                        if (currentLevel == 2 || currentLevel == 3 || currentLevel == 6 || currentLevel == 7 || currentLevel == 8) {
                            cacheAnimation(sprites[16], 59, 1, true);
                            cacheAnimation(sprites[16], 59, 2, true);
                            cacheAnimation(sprites[16], 59, 3, true);
                        }

                        cacheAnimation(sprites[16], 59, 0, true);
                        if (currentLevel != 0) {
                            if (currentLevel == 2) {
                                cacheAnimation(sprites[19], 34, 1, true);
                            }
                            cacheAnimation(sprites[19], 34, 0, true);
                        }

                        if (currentLevel != 1 && currentLevel != 5 && currentLevel != 6 && currentLevel != 8 && currentLevel != 9) {
                            cacheAnimation(sprites[37], 26, 0, true);
                        }
                        break;
                    case 60:
                        MathUtil.closePack();
                        break;
                    case 61:
                        // A pending save is applied before the HUD is built and the level starts,
                        // so the restored state is what the level begins with.
                        if (pendingSaveData != null) {
                            applySaveData(pendingSaveData);
                            restoreState(0);
                        }
                        initHud();
                        startLevel();
                        break;
                    default:
                        // Steps 13..56 load the level's sprites one by one.
                        if (scrollX >= 13 && scrollX < 57) {
                            loadGameSprite(scrollX - 13);
                        }
                        break;
                }
            } else if (transitionPhase == 2) {
                switch (scrollX) {
                    case 0:
                        releaseCaches(true);
                        clearLevel();
                        // All 1000 entity slots are cleared, and the count is reset to 0 on each
                        // pass.
                        for (int k = 0; k < 1000; k++) {
                            Actor.entities[k] = null;
                            Actor.entityCount = 0;
                        }
                        resetEffects(true);
                        break;
                    case 1:
                        if (sprites != null) {
                            for (int k = 0; k < 44; k++) {
                                if (sprites[k] != null) {
                                    sprites[k].release();
                                    sprites[k] = null;
                                    // Game pools are numbered after the menu and spawn pools, so
                                    // the dropTable index is shifted by emptyRows.length +
                                    // initialSpawns.length before it is freed.
                                    byte poolId = findPoolIndex(dropTable, (byte) k);
                                    if (poolId != -1) {
                                        MathUtil.log("++++ free game _poolID :" + (emptyRows.length + poolId + initialSpawns.length));
                                        Sprite.freePool(poolId + emptyRows.length + initialSpawns.length);
                                    }
                                }
                            }
                        }
                        sprites = null;
                        break;
                    case 2:
                        freeLevelData();
                        MathUtil.collectGarbage();
                        break;
                    case 3:
                        cleanupLevel();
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
            scrollX++;
            if (scrollX >= scrollMax) {
                loadingDone = true;
            }
        }
    }

    public static void playSoundIfEnabled(int soundId) {
        if (soundEnabled) {
            MathUtil.playSound(soundId);
        }
    }

    // Ids 0..8 play only with skipBonus set, ids 9..44 only with skipSpecial set.
    public static void dispatchKey(int soundId, int mode) {
        // A sound id plays unless its range's flag is off: ids 0..8 need skipBonus and ids 9..44
        // need skipSpecial. Ids outside both ranges always play.
        if ((soundId < 0 || soundId > 8 || skipBonus) && (soundId < 9 || soundId > 44 || skipSpecial)) {
            SoundPlayer.playSound(soundId, mode);
        }
    }

    public static void refreshMenus() {
        SoundPlayer.loadSounds();
        SoundPlayer.loadSoundData();
    }

    static void placeUnit(int idx, int xState) {
        drawHudPart(idx, xState, 0, 0);
    }

    public static void ensureMenuSprites() {
        MathUtil.openPack("/4");
        if (actorPool[14] == null) {
            actorPool[14] = loadSpriteModules(3, 7, 0, -1, true, true, false);
        }
        if (actorPool[3] == null) {
            actorPool[3] = loadSprite(1, 1, true, true);
        }
        MathUtil.closePack();
    }

    // Draws the visible rows of the option list; the top bit of an entry marks it as disabled.
    static void drawRing(int gx, int gy) {
        int[] items = cooldowns;
        int frameSet = mapId;
        int column = columnOffset;
        int hovered = hoverIndex;
        int count = itemCount;
        int first = firstVisible;
        int rows = visibleRows;
        for (int row = 0; row < MathUtil.min(count, rows); row++) {
            // Rows wrap around the list through the modulo, so count must be greater than 0. Each
            // row is drawn 40 px below the previous one from the cameraTracks entry starting at
            // index 2.
            int idx = (first + row) % count;
            int rowHeight = 20 + 20;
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
            int trackX = cameraTracks[row + 2][0] >> 8;
            int trackY = cameraTracks[row + 2][1] >> 8;
            drawFrame(frameSet, cellFrames[frameId], 0, scrollY + 0 + trackY);
            // The highlighted slot draws its frame without a label. Entries 10, 11 and 57 also
            // show an on/off label, 12 or 13, from their flag.
            if (highlightSlot != idx) {
                // The low 28 bits hold the text id, with the flag bits masked off.
                if ((items[idx] & 0xfffffff) == 10) {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], -40, scrollY + 0 + trackY);
                    drawLabel(skipSpecial ? 12 : 13, frameSet, cellFrames[textId], 80, scrollY + 0 + trackY);
                } else if ((items[idx] & 0xfffffff) == 11) {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], -60, scrollY + 0 + trackY);
                    drawLabel(skipBonus ? 12 : 13, frameSet, cellFrames[textId], 80, scrollY + 0 + trackY);
                } else if ((items[idx] & 0xfffffff) == 57) {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], -78, scrollY + 0 + trackY);
                    drawLabel(soundEnabled ? 12 : 13, frameSet, cellFrames[textId], 118, scrollY + 0 + trackY);
                } else {
                    drawLabel(items[idx] & 0xfffffff, frameSet, cellFrames[textId], 0, scrollY + 0 + trackY);
                }
            }
        }
    }
}
