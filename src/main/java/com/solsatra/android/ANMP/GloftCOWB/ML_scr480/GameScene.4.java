package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public final class GameScene extends MathUtil {
    public static int lastMode;
    public static int[] mapCoords;
    public static HudLayer hud;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static boolean panelVisible;
    public static boolean panelClosing;
    public static int[] panelValues;
    public static GameState gameState;
    public static int selectedItem;
    public static boolean itemsLoaded;
    public static boolean itemsChanged;
    public static Command[] menuItems;
    public static Sprite titleSprite;
    public static Sprite fontSprite;
    public static Sprite iconSprite;
    public static Command[] modelPool;
    public static String levelName;
    public static int animPhase;
    public static long elapsedMs;
    public static short[] pathPoints;
    public static int textTimer;
    public static int startIndex;
    public static int scrollOffset;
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
    public static int lastEvent;
    public static boolean physicsSettled;
    public static int[] mapInfo;
    private static byte[] mapCells;
    private static byte[] levelBytes;
    public static Command[] commandSlots;
    public static byte[] levelHeader;
    static int[] dialogState;
    public static int cameraX2;
    public static int cameraY2;
    public static byte[][][] frameTable;
    public static short[] frameOffsets;
    public static Emitter currentDialog;
    static Sprite loadingIcon;
    static int loadingTimer;
    static Player player;
    static Actor targetActor;
    public static Actor focusActor;
    static byte[][] commonCachePool = new byte[0][];
    static byte[][] dataTableB = new byte[0][];
    static byte[][] defaultFrame = new byte[][]{new byte[]{(byte) 21, (byte) 40}};
    static byte[][] frameTableD = new byte[0][];
    static byte[] emptyBytes = new byte[0];
    static int[] cameraModes = new int[4];
    static int[] clipRect = new int[4];
    public static int[] cameraBounds = new int[5];
    public static int savedPlayerKind = -1;
    public static int savedPlayerForm = -1;
    public static boolean dialogOpen = false;
    public static boolean firstFrame = false;
    public static boolean confirmPending = false;
    public static boolean drawEnabled = true;
    public static boolean hasSavedGhost = false;
    public static String[] strings = null;
    public static String[] menuLabels = null;
    public static int hoveredSlot = -1;
    public static boolean hoverFlag = false;
    public static int[] args = new int[11];
    public static int[] itemQueue = new int[20];
    public static int[][] panelOffsets;
    public static int cameraX;
    public static int cameraY;
    public static final int[] angleTable;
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
    public static int difficulty2;
    private static final int[] levelIds;
    static String currentText;
    private static int currentMode;
    private static int shakeTimer;
    static int viewOffsetX;
    static int viewOffsetY;
    public static final int[] flagIdsB;
    public static int actorCount;
    public static Actor[] actors;
    public static int effectPoolCount;
    public static Actor[] effectPool;
    public static int effectCount;
    public static Actor[] bulletPool;
    public static boolean actorsRemoved;
    static final int[] idTable;
    public static int rowBase;
    public static int slideStep;
    static short[][][] layerTilesA;

    static void drawEffectsAll() {
        drawEffects();
    }

    static void drawFrameRow(int row) {
        for (int i = 0; i < layerTilesA[row].length; i++) {
            drawAt(row, i);
        }
    }

    static void drawEffects() {
        for (int i = 0; i < effectPoolCount; i++) {
            if ((effectPool[i].flags2 & 128) == 0) {
                if (difficulty2 == 3 && effectPool[i].kind == 0 && !timedOut) {
                    effectPool[i].flags2 = 0;
                }
                effectPool[i].paint(graphics);
                if (debugDraw) {
                    effectPool[i].updateBox(4);
                    int boxX = pixelToTileX(effectPool[i].hitBox[0]);
                    int boxY = pixelToTileY(effectPool[i].hitBox[1]);
                    setDrawColor(-1);
                    fillRect(boxX, boxY - 10, 20, 10);
                    setDrawColor(0);
                    drawString(Integer.toString(effectPool[i].groupId), boxX, boxY, 36);
                    if (effectPool[i].kind == 2 && effectPool[i].params[0] == 2) {
                        int posX = effectPool[i].posX;
                        int posY = effectPool[i].posY;
                        int offsetX = (cos(player.facingAngle) * 7680) >> 8;
                        int offsetY = (sin(player.facingAngle) * 7680) >> 8;
                        int angle = player.facingAngle;
                        int leftX = (cos(angle - LayoutConstants.layoutHeight / 2) * 630) + posX - offsetX;
                        int leftY = (sin(angle - LayoutConstants.layoutHeight / 2) * 630) + posY - offsetY;
                        int rightX = posX + (cos(LayoutConstants.layoutHeight / 2 + angle) * 630) - offsetX;
                        int rightY = (sin(LayoutConstants.layoutHeight / 2 + angle) * 630) + posY - offsetY;
                    }
                    if (effectPool[i] == player || effectPool[i] == player.carrier) {
                        setDrawColor(-1);
                        int labelX = pixelToTileX(effectPool[i].hitBox[0]);
                        int labelY = pixelToTileY(effectPool[i].hitBox[1]);
                        fillRect(labelX, labelY, 30, 20);
                        setDrawColor(0);
                        drawString(Integer.toString(effectPool[i].posX >> 8), labelX, labelY, 20);
                        drawString(Integer.toString(effectPool[i].posY >> 8), labelX, labelY + 10, 20);
                    }
                    effectPool[i].updateBox(1);
                    effectPool[i].updateBox(0);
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

    static void removeDeadActors() {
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

    public static void releaseFrameTables() {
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
            if (loadingIcon.getAnimId() == 157) {
                x = 400;
                y = 160;
            } else {
                x = 440;
                y = 213;
            }
            if (loadingIcon.getAnimId() == 125) {
                x -= 175;
            }
            int drawX = loadingIcon.getAnimId() == 126 ? x + 0 : x;
            loadingIcon.setPosition(drawX, y);
            loadingIcon.update(frameDelta);
            loadingIcon.draw();
        }
    }

    public static void startSlideIn() {
        rowBase = 0;
        slideStep = 4;
    }

    public static void setDialogSlide() {
        rowBase = 20;
        slideStep = -4;
    }

    public static void drawTitleScreen() {
        if (Animation2.isAvailable()) {
            if (Animation2.isActive()) {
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
                drawSprite(7, 4, slide1, slide2);
                line3 = 12;
                line2 = 12;
                line1 = 2;
            } else if (slide1 < 0) {
                setPanelFrame(7, 6, index4 + 12, -1);
                drawSprite(7, 6, slide1, slide2);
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
                menuItems[14].setFrame(2);
            } else {
                menuItems[14].setFrame(0);
            }
        } else if (hud.isPressed(5)) {
            menuItems[14].setFrame(2);
        } else {
            menuItems[14].setFrame(0);
        }
        drawSprite(7, 2, slide1, slide2);
        drawSprite(7, 3, slide1, slide2);
        drawSprite(7, 5, slide1, slide2);
        slide1 = panelOffsets[0][0] >> 8;
        drawSprite(7, 0, slide1, 0);
        drawTextAt(getText(64), 7, 1, slide1, 0);
        slide1 = panelOffsets[1][0] >> 8;
        drawSprite(7, 7, slide1, 0);
        // The mask keeps the low 28 bits. The top four bits of an itemQueue entry are not shown.
        drawNumberAt(itemQueue[scrollOffset] & 268435455, 7, 8, slide1, 0);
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
                drawSprite(8, 0, 0, 0);
            }
            if (scrollOffset + 1 < startIndex) {
                hud.drawButton(graphics, 6);
            } else {
                drawSprite(8, 1, 0, 0);
            }
        }
    }

    public static void redrawBackground() {
        drawFrames();
    }

    public static void showHelpPanel() {
        selectLeftSoftKey();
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
            mapInfo = new int[19];
            Sprite.initViewport(480, 320, 30, 30);
            setMode(0);
            levelBytes = getResource(0);
            loadFrames(getResource(1));
        }
    }

    public static boolean isBlinkOn() {
        // The cycle lasts 13 frames. Remainders 0..6 count as on, 7 of 13 frames.
        return frameCount % 13 <= 13 / 2;
    }

    public static void resetCamera() {
        // 16777215 is 0xFFFFFF, an out-of-range X value.
        cameraX = 16777215;
        cameraY = 0;
    }

    static void buildHudTables(int level) {
        if (hasDifficultyFlag(256) || hasDifficultyFlag(512) || hasDifficultyFlag(1024) || hasDifficultyFlag(2048)) {
            if (hasDifficultyFlag(4) || hasDifficultyFlag(1)) {
                Sprite.createLayer(0, getResource(5), getResource(3), getResource(4), commandSlots[0], 0, 16, 1, 0);
                Sprite.setLayerOffset(0, 0, 0);
            } else {
                Sprite.createLayer(0, getResource(5), getResource(3), getResource(4), commandSlots[0], 0, 16, 0, 0);
                Sprite.setLayerOffset(0, 0, 0);
            }
            if (hasDifficultyFlag(4096)) {
                Sprite.createLayer(1, getResource(8), getResource(6), getResource(7), commandSlots[1], 0, 16, 0, 0);
                Sprite.setLayerOffset(1, 0, 0);
            } else {
                Sprite.createLayer(1, getResource(8), getResource(6), getResource(7), commandSlots[1], -1, 16, 0, 0);
                Sprite.setLayerOffset(1, 0, 0);
            }
            if (hasDifficultyFlag(8)) {
                Sprite.createLayer(3, getResource(11), getResource(9), getResource(10), commandSlots[3], 0, 16, 1, 0);
                Sprite.setLayerOffset(3, 0, 0);
            }
            if (hasDifficultyFlag(32)) {
                Sprite.createLayer(4, getResource(14), getResource(12), getResource(13), commandSlots[4], -1, 16, 1, 0);
                Sprite.setLayerOffset(4, 0, 0);
            }
            if (hasDifficultyFlag(64)) {
                Sprite.createLayer(4, getResource(11), getResource(9), getResource(10), commandSlots[4], -1, 16, 1, 0);
                Sprite.setLayerOffset(4, 0, 0);
            }
            if (hasDifficultyFlag(2)) {
                Sprite.createLayer(2, getResource(11), getResource(9), getResource(10), commandSlots[2], 1, 16, 0, 0);
                Sprite.setLayerOffset(2, 0, 0);
            }
            loadLayers(level);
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
            commandSlots = new Command[5];
            commandSlots[0] = new Command();
            // The placeholder Command is replaced right away by the created sprite.
            commandSlots[0] = createSprite(0, 1, true, true);
            commandSlots[1] = new Command();
            commandSlots[1] = createSprite(1, 1, true, true);
        } else if (hasDifficultyFlag(512)) {
            commandSlots = new Command[5];
            commandSlots[0] = new Command();
            commandSlots[0] = createSprite(0, 1, true, true);
            commandSlots[2] = new Command();
            commandSlots[2] = createSpriteWithPalette(2, 1, 1, 127, true, true, false);
            commandSlots[1] = new Command();
            commandSlots[1] = createSprite(1, 1, true, true);
        } else if (hasDifficultyFlag(1024)) {
            commandSlots = new Command[5];
            commandSlots[0] = new Command();
            commandSlots[3] = new Command();
            commandSlots[1] = new Command();
            commandSlots[4] = new Command();
            commandSlots[0] = createSprite(0, 1, true, true);
            commandSlots[3] = createSprite(1, 1, true, true);
            commandSlots[1] = createSpriteWithPalette(2, 1, 4, 191, true, true, false);
            commandSlots[4] = createSprite(3, 1, true, true);
        } else if (hasDifficultyFlag(2048)) {
            commandSlots = new Command[5];
            commandSlots[0] = new Command();
            commandSlots[1] = new Command();
            commandSlots[4] = new Command();
            commandSlots[0] = createSprite(0, 1, true, true);
            commandSlots[4] = createSprite(2, 1, true, true);
            commandSlots[1] = createSprite(1, 1, true, true);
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
        currentText = getText(textId);
    }

    static void updateCheatInput() {
        int i;
        if (isKeyHeld(262144)) {
            if (cheatMenuOpen) {
                updateAction(0);
            }
        } else if (isKeyHeld(524288)) {
            if (cheatMenuOpen) {
                i = 0;
                // While the cheat menu is open, the first closeCheatKeys bit present in
                // combinedKeys picks the action. If none matches, the menu closes.
                while (i < closeCheatKeys.length) {
                    if ((combinedKeys & closeCheatKeys[i]) != 0) {
                        updateAction(i);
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
            if (currentMode == 3) {
                viewOffsetX = 0;
                viewOffsetY = 0;
            }
            currentMode = mode;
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
        if (shakeTimer > 0) {
            shakeTimer = value;
        }
    }

    public static boolean hasFlag21() {
        return hasDifficultyFlag(2097152);
    }

    public static boolean isBasicType(int type) {
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 34;
    }

    public static boolean hasFlag22() {
        return hasDifficultyFlag(4194304);
    }

    public static boolean isMenuType(int groupType) {
        switch (groupType) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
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
    static Actor findActorById(int id) {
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
            Actor.registry[i] = null;
            Actor.registryCount = 0;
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
                    Command.freePool((commonCachePool.length + index) + (dataTableB.length + defaultFrame.length));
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

    public static void drawHudLayers() {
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
        Actor.finishDraw();
    }

    public static void allocSaveBuffer() {
        if (levelHeader != null) {
            levelHeader = null;
        }
        // Every byte starts as -1, so unwritten slots read back as -1 rather than 0.
        levelHeader = new byte[27032];
        for (int i = 0; i < levelHeader.length; i++) {
            levelHeader[i] = (byte) -1;
        }
    }

    public static void drawMapHeader(int color) {
        int x = panelOffsets[0][0] >> 8;
        int y = panelOffsets[0][1] >> 8;
        setClipRect(0, 0, 480, 320);
        if (Animation2.isAvailable() && Animation2.isActive()) {
            drawSprite(22, 0, x, y);
            drawFrameAt(50, 22, 1, x, y, true);
        } else {
            drawSprite(9, 0, x, y);
            drawFrameAt(50, 9, 1, x, y, true);
        }
        int[] rect = readActorRect(clipRect, 16, 0);
        fillRectOn(graphics, 0, rect[3] - 40, 480, 320 - rect[3] + 40);
        fillBackground(15, color);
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
        savedPlayerKind = player.currentKind();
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
        fillBackground(15, id);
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
}
