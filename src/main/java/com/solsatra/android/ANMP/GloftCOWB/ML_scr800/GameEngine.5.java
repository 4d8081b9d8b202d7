/*
 * Holds the game's shared static state and the per-frame helpers that act on it: key bitmask
 * bookkeeping, camera and tile-map setup, the entity list, screen flash and fade transitions,
 * palette fading, and a fixed-size save record. Nearly every method reads or writes the static
 * fields directly, so call order matters. loadTileGraphics fills tileLayers before loadTileLayers
 * builds the layers and fills mapInfo, and unloadTiles later nulls both. sortEntities must run
 * after ids change, because findEntityById relies on that order. updateInput folds the queued key
 * bits into the per-frame masks once per frame.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

public final class GameEngine extends MathUtil {
    public static int levelNumber;
    public static int gameMode;
    public static int currentScreen;
    public static int loadingStep;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static int[] scoreTable;
    public static int menuIndex;
    public static int[] savedUnitFlags;
    public static EngineData engineData;
    public static int bonusCount;
    public static boolean paused;
    public static boolean dialogOpen;
    public static EventHandler2[] uiSprites;
    public static SoundManager primaryMap;
    public static SoundManager secondaryMap;
    public static SoundManager overlayMap;
    public static EventHandler2[] actorSprites;
    public static String statusMessage;
    public static int statusTimer;
    public static long startTime;
    public static short[] unitStats;
    public static boolean autoSave;
    public static int warningTimer;
    public static int backgroundId;
    /**
     * Key state is kept as bitmasks. The two queue fields collect presses and releases between
     * frames, and updateInput turns them into keysPressed, keysReleased and keysHeld.
     */
    static int keysPressed;
    static int keysPressedQueue;
    static int keysTyped;
    static int keysHeld;
    static int keysHeldPrev;
    static int holdFrames;
    static int keysReleased;
    static int keysReleasedQueue;
    static int lastKey;
    static int lastKeyFrames;
    public static int cameraX;
    public static int cameraY;
    public static int cameraMode;
    /**
     * After loadTileLayers: [0] and [1] are the map size in 40-pixel tiles, [2] and [3] are the
     * pixel size of layer 1, and [4] is the tile count. [5] and [6] are the pixel size of layer 0.
     * [7] to [10] hold 0 and the size minus the 800x480 view. setScrollX and setScrollY write [16]
     * and [18]. It is null after unloadTiles, so those setters need it reloaded.
     */
    public static int[] mapInfo;
    private static byte[] tileFlags;
    public static EventHandler2[] tileLayers;
    public static byte[] saveBuffer;
    static int[] textState;
    public static int flashDuration;
    public static int fadeTick;
    public static boolean messageDone;
    public static boolean messageShown;
    public static int shakeAmount;
    /**
     * restorePalette copies these arrays back into fadingSprite.palettes, and applyPaletteFade
     * scales their colours into it. fadeLevel is the last percentage used, and 100 means unscaled.
     */
    static int[][] paletteBackup;
    static EventHandler2 fadingSprite;
    static int fadeLevel;
    public static byte[][][] mapRows;
    public static short[] mapFlags;
    public static ScriptRunner currentScript;
    static Player player;
    static Actor cameraObject;
    static byte[][] commonCache = new byte[0][];
    /**
     * Only the lengths of commonCache, dataPairs and dropTable are used here: unloadTiles adds
     * them to a row index to form a pool id.
     */
    static byte[][] dataPairs = {{1, 30}, {2, 30}};
    static byte[][] dropTable = {{0, 60}, {4, 5}, {6, 5}, {39, 30}, {41, 30}, {18, 5}, {35, 30}, {27, 10}, {16, 50}, {19, 50},
            {20, 40}};
    static byte[][] rowTable = new byte[0][];
    static byte[] emptyBytes = new byte[0];
    /**
     * Passed to layoutRect in drawSelectMenu, which reads index 3 of the returned array.
     */
    static int[] sizeBuf = new int[4];
    /**
     * saveGameState stores slots 0, 2 and 3. Slots 1 and 4 are not written to the save record.
     */
    public static int[] counters = new int[5];
    /**
     * Stays -1 until saveGameState copies the player's limits into both fields.
     */
    public static int levelTimeLimit = -1;
    public static int levelScoreLimit = -1;
    public static boolean gameOver2 = false;
    public static boolean bossDefeated = false;
    public static boolean menuPaused = false;
    public static boolean inputEnabled = true;
    public static String playerNameText = "";
    public static String[] menuLabels = null;
    public static String[] menuHelp = null;
    public static int selectedIndexA = -1;
    public static int selectedIndexB = -1;
    public static boolean hasTarget = false;
    public static int[] charWidths = new int[11];
    /**
     * Entries are fixed-point values with 8 fractional bits, so drawSelectMenu shifts them right
     * by 8 to get pixels.
     */
    public static int[][] cursorPos;
    public static int backgroundColor;
    public static int backgroundAlpha;
    public static boolean showObjectLabels;
    public static boolean gameOver3;
    public static int difficulty2;
    private static final int[] itemCount;
    static String pendingText;
    private static int phase;
    private static int delayTimer;
    static int scrollDx;
    static int scrollDy;
    public static final int[] typeIds;
    public static int numEntities;
    /**
     * findEntityById expects ids in ascending order with id -1 entries at the end, which
     * sortEntities produces and removeDeadEntities preserves.
     */
    public static Actor[] entities;
    public static int numObjects;
    public static Actor[] objects;
    public static int numHudObjects;
    public static Actor[] hudObjects;
    /**
     * removeDeadEntities compacts the list only when this is true, and always clears it
     * afterwards.
     */
    public static boolean entitiesDirty;
    /**
     * lookupIndex subtracts 100 before indexing, so it only accepts ids from 100 upward.
     */
    static final int[] indexTable;
    public static boolean flashActive;
    public static boolean fadeActive;
    public static int transitionFrame;
    public static int fadeColorMask;
    public static boolean clipActive;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    /**
     * The fade lasts one frame per entry of this array. Each entry is ANDed with fadeColorMask
     * before it is drawn.
     */
    public static final int[] fadeColors;
    static byte[] blurTable;
    static int[] tileCache;

    /**
     * Draws every object whose 0x80 flag is clear, in array order. When showObjectLabels is set,
     * it also prints each object's id above its bounds, the pixel position of the player and its
     * partner, and a red (0xFF0000) dot at the anchor point.
     */
    static void renderObjects() {
        for (int i = 0; i < numObjects; i++) {
            if ((objects[i].flags & 0x80) == 0) {
                // With difficulty2 at 3 and gameOver3 false, each kind-0 object has all its flags
                // cleared just before it is drawn, on every frame that it passes the 0x80 check.
                if (difficulty2 == 3 && objects[i].kind == 0 && !gameOver3) {
                    objects[i].flags = 0;
                }
                objects[i].render(MathUtil.graphics);
                // debug overlay: ids, positions and anchor points
                if (showObjectLabels) {
                    objects[i].loadBounds(4);
                    int screenX = toScreenX(objects[i].bounds[0]);
                    int screenY = toScreenY(objects[i].bounds[1]);
                    MathUtil.setDrawColor(-1);
                    MathUtil.fillRect(screenX, screenY - 10, 20, 10);
                    MathUtil.setDrawColor(0);
                    MathUtil.drawString(Integer.toString(objects[i].id), screenX, screenY, 36);
                    if (objects[i].kind == 2 && objects[i].params[0] == 2) {
                        int posX = objects[i].posX;
                        int posY = objects[i].posY;
                        int offsetX = MathUtil.cos(player.angle) * 7680 >> 8;
                        int offsetY = MathUtil.sin(player.angle) * 7680 >> 8;
                        int angle = player.angle;
                        int leftX = MathUtil.cos(angle - TrigTable.sASinus / 2) * 830 + posX - offsetX;
                        int leftY = MathUtil.sin(angle - TrigTable.sASinus / 2) * 830 + posY - offsetY;
                        int rightX = posX + MathUtil.cos(TrigTable.sASinus / 2 + angle) * 830 - offsetX;
                        int rightY = MathUtil.sin(TrigTable.sASinus / 2 + angle) * 830 + posY - offsetY;
                    }
                    if (objects[i] == player || objects[i] == player.partner) {
                        MathUtil.setDrawColor(-1);
                        int labelX = toScreenX(objects[i].bounds[0]);
                        int labelY = toScreenY(objects[i].bounds[1]);
                        MathUtil.fillRect(labelX, labelY, 30, 20);
                        MathUtil.setDrawColor(0);
                        // Positions carry 8 fractional bits, so shifting right by 8 prints whole
                        // pixels.
                        MathUtil.drawString(Integer.toString(objects[i].posX >> 8), labelX, labelY, 20);
                        MathUtil.drawString(Integer.toString(objects[i].posY >> 8), labelX, labelY + 10, 20);
                    }
                    // The anchor drawn below is read after bounds sets 1 and then 0 are loaded.
                    objects[i].loadBounds(1);
                    objects[i].loadBounds(0);
                    MathUtil.graphics.setColor(16711680);
                    MathUtil.fillRectOn(MathUtil.graphics, objects[i].anchorX, objects[i].anchorY + 1, 1, 1);
                }
            }
        }
        clearBackground();
    }

    static void resetObjects() {
        clearEntities();
    }

    /**
     * Each entity releases its references before its slot is nulled, so the array keeps no stale
     * actors, and the count returns to zero.
     */
    static void clearEntities() {
        for (int i = 0; i < numEntities; i++) {
            entities[i].releaseRefs();
            entities[i] = null;
        }
        numEntities = 0;
    }

    /**
     * Removes entities with flag 0x8000 by compacting the survivors to the front in their original
     * order, so the id order survives. Example: [A, B(dead), C] becomes [A, C] with numEntities 2,
     * and the old slot 2 is nulled.
     */
    static void removeDeadEntities() {
        if (entitiesDirty) {
            int kept = 0;
            for (int i = 0; i < numEntities; i++) {
                if ((entities[i].flags & 0x8000) != 0) {
                    entities[i].releaseRefs();
                    entities[i] = null;
                } else {
                    if (kept != i) {
                        entities[kept] = entities[i];
                        entities[i] = null;
                    }
                    kept++;
                }
            }
            numEntities = kept;
        }
        entitiesDirty = false;
    }

    public static void releaseMapData() {
        mapRows = null;
        mapFlags = null;
        currentScript = null;
    }

    public static void stopTransitionA() {
        MathUtil.setMode(0);
        MathUtil.resetMode();
        flashActive = false;
    }

    public static void setFullViewport() {
        setViewport(0, 0, 800, 480);
    }

    public static void stopTransitionB() {
        MathUtil.setMode(4);
        MathUtil.resetMode();
        fadeActive = false;
        transitionFrame = 0;
    }

    /**
     * The screen image is blitted only while a flash or a fade runs. stopTransitionA and
     * stopTransitionB clear those flags.
     */
    public static void drawFadeOverlay() {
        if (flashActive || fadeActive) {
            MathUtil.blitImage(MathUtil.screenImage);
        }
    }

    /**
     * A fade takes priority over a flash and a flash over clipping, though the flash effect itself
     * is applied whenever flashActive is set. transitionFrame is incremented before it is used as
     * an index. With four fade colours, indices 1, 2 and 3 are drawn, and the fourth call stops
     * both transitions.
     */
    public static void updateTransitions() {
        if (flashActive) {
            MathUtil.applyFlash(MathUtil.graphics);
        }
        if (fadeActive) {
            transitionFrame++;
            if (transitionFrame >= fadeColors.length) {
                stopTransitionB();
                stopTransitionA();
            } else {
                MathUtil.drawFade(MathUtil.graphics, fadeColors[transitionFrame] & fadeColorMask);
            }
        } else if (flashActive) {
            // A flash without a fade ends after flashDuration calls, counted on the same
            // transitionFrame field.
            transitionFrame++;
            if (transitionFrame >= flashDuration) {
                stopTransitionA();
            }
        } else if (clipActive) {
            MathUtil.setClipRect(clipX, clipY, clipW, clipH);
            MathUtil.applyClip(MathUtil.graphics);
        }
    }

    public static void resetMessageState() {
        blurTable = null;
        fadeTick = 0;
        messageShown = false;
        messageDone = false;
    }

    /**
     * Always leaves fadingSprite null and fadeLevel at 100, even without a backup. The saved
     * arrays are put back by reference and then applied to the sprite.
     */
    static void restorePalette() {
        ScriptRunner.inSequence = false;
        fadeLevel = 100;
        if (paletteBackup != null && fadingSprite != null) {
            for (int i = 0; i < paletteBackup.length; i++) {
                fadingSprite.palettes[i] = paletteBackup[i];
            }
            fadingSprite.applyPalettes();
        }
        fadingSprite = null;
    }

    /**
     * Points MathUtil.graphics at the buffer's graphics so screen 19 is drawn off-screen, then
     * restores the caller's graphics.
     */
    public static void drawPauseMenu() {
        Graphics g = MathUtil.graphics;
        MathUtil.graphics = MathUtil.getBufferGraphics();
        showScreen(19);
        MathUtil.graphics = g;
    }

    /**
     * Does nothing unless one of flags 256, 512, 1024 or 2048 is set. It expects tileLayers from
     * loadTileGraphics, because each SoundManager.setLayer call reads the matching slot, and it
     * expects mapInfo to be allocated. The argument is only passed on to buildLayers.
     */
    static void loadTileLayers(int i) {
        if (hasFlag(256) || hasFlag(512) || hasFlag(1024) || hasFlag(2048)) {
            // Flag 4 or flag 1 changes only the eighth setLayer argument of layer 0, from 0 to 1.
            if (hasFlag(4) || hasFlag(1)) {
                SoundManager.setLayer(0, MathUtil.loadChunk(5), MathUtil.loadChunk(3), MathUtil.loadChunk(4), tileLayers[0], 0, 16, 1, 0);
                SoundManager.setScroll(0, 0, 0);
            } else {
                SoundManager.setLayer(0, MathUtil.loadChunk(5), MathUtil.loadChunk(3), MathUtil.loadChunk(4), tileLayers[0], 0, 16, 0, 0);
                SoundManager.setScroll(0, 0, 0);
            }
            if (hasFlag(4096)) {
                SoundManager.setLayer(1, MathUtil.loadChunk(8), MathUtil.loadChunk(6), MathUtil.loadChunk(7), tileLayers[1], 0, 16, 0, 0);
                SoundManager.setScroll(1, 0, 0);
            } else {
                SoundManager.setLayer(1, MathUtil.loadChunk(8), MathUtil.loadChunk(6), MathUtil.loadChunk(7), tileLayers[1], -1, 16, 0, 0);
                SoundManager.setScroll(1, 0, 0);
            }
            if (hasFlag(8)) {
                SoundManager.setLayer(3, MathUtil.loadChunk(11), MathUtil.loadChunk(9), MathUtil.loadChunk(10), tileLayers[3], 0, 16, 1, 0);
                SoundManager.setScroll(3, 0, 0);
            }
            if (hasFlag(32)) {
                SoundManager.setLayer(4, MathUtil.loadChunk(14), MathUtil.loadChunk(12), MathUtil.loadChunk(13), tileLayers[4], -1, 16, 1, 0);
                SoundManager.setScroll(4, 0, 0);
            }
            // When both 32 and 64 are set, this second setup of slot 4 replaces the one above.
            if (hasFlag(64)) {
                SoundManager.setLayer(4, MathUtil.loadChunk(11), MathUtil.loadChunk(9), MathUtil.loadChunk(10), tileLayers[4], -1, 16, 1, 0);
                SoundManager.setScroll(4, 0, 0);
            }
            if (hasFlag(2)) {
                SoundManager.setLayer(2, MathUtil.loadChunk(11), MathUtil.loadChunk(9), MathUtil.loadChunk(10), tileLayers[2], 1, 16, 0, 0);
                SoundManager.setScroll(2, 0, 0);
            }
            buildLayers(i);
            mapInfo[2] = SoundManager.getPixelWidth(1);
            mapInfo[3] = SoundManager.getPixelHeight(1);
            mapInfo[5] = SoundManager.getPixelWidth(0);
            mapInfo[6] = SoundManager.getPixelHeight(0);
            // Example: a layer-1 width of 3200 pixels gives 80 tiles in [0] and 2400 in [8].
            mapInfo[0] = mapInfo[2] / 40;
            mapInfo[1] = mapInfo[3] / 40;
            mapInfo[4] = mapInfo[0] * mapInfo[1];
            mapInfo[7] = mapInfo[9] = 0;
            mapInfo[8] = mapInfo[2] - 800;
            mapInfo[10] = mapInfo[3] - 480;
            mapInfo[11] = mapInfo[12] = mapInfo[13] = mapInfo[14] = 0;
            tileFlags = MathUtil.loadChunk(2);
        }
    }

    public static void drawOptionsMenu() {
        Graphics g = MathUtil.graphics;
        MathUtil.graphics = MathUtil.getBufferGraphics();
        showScreen(4);
        MathUtil.graphics = g;
    }

    /**
     * The flag checks run in priority order 256, 512, 1024, 2048. They fill slots 0 and 1, then 0
     * to 2, then 0, 1, 3 and 4, then 0, 1 and 4. With none of these flags set, tileLayers stays
     * null.
     */
    static void loadTileGraphics(int i) {
        if (tileLayers != null) {
            tileLayers = null;
        }
        if (hasFlag(256)) {
            tileLayers = new EventHandler2[5];
            tileLayers[0] = new EventHandler2();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[1] = new EventHandler2();
            tileLayers[1] = loadSpriteSimple(1, 1, true, true);
        } else if (hasFlag(512)) {
            tileLayers = new EventHandler2[5];
            tileLayers[0] = new EventHandler2();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[2] = new EventHandler2();
            tileLayers[2] = loadSpritePool(2, 1, 1, 127, true, true, false);
            tileLayers[1] = new EventHandler2();
            tileLayers[1] = loadSpriteSimple(1, 1, true, true);
        } else if (hasFlag(1024)) {
            tileLayers = new EventHandler2[5];
            tileLayers[0] = new EventHandler2();
            tileLayers[3] = new EventHandler2();
            tileLayers[1] = new EventHandler2();
            tileLayers[4] = new EventHandler2();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[3] = loadSpriteSimple(1, 1, true, true);
            tileLayers[1] = loadSpritePool(2, 1, 4, 191, true, true, false);
            tileLayers[4] = loadSpriteSimple(3, 1, true, true);
        } else if (hasFlag(2048)) {
            tileLayers = new EventHandler2[5];
            tileLayers[0] = new EventHandler2();
            tileLayers[1] = new EventHandler2();
            tileLayers[4] = new EventHandler2();
            tileLayers[0] = loadSpriteSimple(0, 1, true, true);
            tileLayers[4] = loadSpriteSimple(2, 1, true, true);
            tileLayers[1] = loadSpriteSimple(1, 1, true, true);
        }
    }

    public static void clearScreen() {
        MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
    }

    /**
     * A negative index clears the pending text. Otherwise it records the index, the length of
     * levelName, 0 in slot 2 and 100 in slot 4. When an existing array of six or more ints is
     * reused, slots 3 and 5 keep their old values.
     */
    public static void setStatusText(int i) {
        if (i < 0) {
            clearPendingText();
        } else {
            if (textState == null || (textState != null && textState.length < 6)) {
                textState = null;
                textState = new int[6];
            }
            textState[0] = i;
            textState[1] = levelName(i).length();
            textState[2] = 0;
            textState[4] = 100;
            pendingText = levelName(i);
        }
    }

    public static void clearBuffer() {
        MathUtil.graphics.drawImage(MathUtil.getBufferImage(), 0, 0, 0);
    }

    // draws the 40x40 tiles covering the 800x480 view around the camera
    private static void drawOverlay() {
        // Example: cameraX 100 gives columns 2 to 22, with the first drawn at x = 80 - 100 = -20.
        // The inclusive bounds add a partly visible column and row at each edge. Tiles are indexed
        // row-major as row * mapInfo[0] + column.
        int n = (cameraX + 0) / 40;
        int n2 = (cameraY + 0) / 40;
        int n3 = (cameraX + 800 + 0) / 40;
        int n4 = (cameraY + 480 + 0) / 40;
        int kr = n * 40 - cameraX;
        for (int i = n; i <= n3; i++) {
            int ks = n2 * 40 - cameraY;
            for (int j = n2; j <= n4; j++) {
                drawTileAt(mapInfo[0] * j + i, kr, ks);
                ks += 40;
            }
            kr += 40;
        }
    }

    public static void setScrollX(int i) {
        mapInfo[16] = i;
    }

    public static void setScrollY(int i) {
        mapInfo[18] = i;
    }

    /**
     * Values of 9 and above are ignored. Whenever the current phase is 3, both scroll deltas are
     * zeroed before the new phase is stored.
     */
    public static void setPhase(int i) {
        if (i < 9) {
            if (phase == 3) {
                scrollDx = 0;
                scrollDy = 0;
            }
            phase = i;
        }
    }

    /**
     * Only overwrites the timer while it is still positive, so once it reaches zero this call
     * leaves it there.
     */
    public static void setDelayTimer(int i) {
        if (delayTimer > 0) {
            delayTimer = i;
        }
    }

    /**
     * Frames 0 to 8 of every 16 give true and frames 9 to 15 give false, so the blink is on for 9
     * frames out of 16.
     */
    public static boolean isBlinkOn() {
        return MathUtil.frameCounter % 16 <= 16 / 2;
    }

    public static void resetColors() {
        // 16777215 is 0xFFFFFF, which is white.
        backgroundColor = 16777215;
        backgroundAlpha = 0;
    }

    public static boolean isMenuKey2(int key) {
        return key == 0 || key == 1 || key == 2 || key == 3 || key == 34;
    }

    /**
     * Call once per frame. lastKey is taken from keysPressed before it is recomputed, so it
     * records the press from the previous call. A key pressed and released within the same frame
     * never appears in keysPressed.
     */
    public static void updateInput() {
        if (MathUtil.inputReset) {
            clearInput();
        }
        if (keysPressed != 0) {
            lastKey = keysPressed;
            lastKeyFrames = 0;
        }
        lastKeyFrames += 1;
        // holdFrames counts frames since the held set last changed. When a key goes from not held
        // to held, it becomes -1 and is not incremented, then reads 0, 1, 2 on the following
        // calls. Any change in the held set starts it again.
        if (keysHeldPrev != keysHeld) {
            holdFrames = -1;
        }
        if (keysHeldPrev != 0) {
            holdFrames += 1;
        }
        keysHeldPrev = keysHeld;
        keysPressed = keysPressedQueue & ~keysReleasedQueue;
        keysReleased = keysReleasedQueue;
        // Keys released this frame are dropped from keysHeld only after keysHeldPrev has taken the
        // old mask.
        keysHeld &= ~keysReleasedQueue;
        keysPressedQueue = 0;
        keysReleasedQueue = 0;
    }

    /**
     * Returns true only for the listed key codes. Code 0 and any unlisted code give false.
     */
    public static boolean isActionKey(int key) {
        boolean result;
        switch (key) {
            case 0:
            default:
                result = false;
                break;
            case 6:
            case 8:
            case 1:
            case 2:
            case 7:
            case 3:
            case 5:
            case 4:
            case 9:
            case 10:
            case 43:
            case 13:
            case 11:
            case 12:
            case 31:
            case 27:
                result = true;
                break;
        }
        return result;
    }

    /**
     * lastKey and the frame counters are not reset, so they survive an input reset.
     */
    public static void clearInput() {
        keysHeld = 0;
        keysHeldPrev = 0;
        keysPressed = 0;
        keysReleased = 0;
        keysPressedQueue = 0;
        keysReleasedQueue = 0;
        keysTyped = 0;
    }

    public static boolean isReservedKey(int key) {
        return false;
    }

    /**
     * Linear search that returns the first matching position, or -1 when the id is absent.
     */
    public static int indexOfTypeId(int id) {
        for (int i = 0; i < typeIds.length; i++) {
            if (id == typeIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 2097152, 4194304 and 8388608 are single bits 21, 22 and 23 tested through hasFlag.
     */
    public static boolean hasBonusFlag() {
        return hasFlag(2097152);
    }

    /**
     * Linear search over the HUD objects. Negative ids return null immediately, and the first
     * match wins.
     */
    static Actor findHudObject(int i) {
        if (i < 0) {
            return null;
        }
        for (int j = 0; j < numHudObjects; j++) {
            if (hudObjects[j].id == i) {
                return hudObjects[j];
            }
        }
        return null;
    }

    public static boolean hasTimerFlag() {
        return hasFlag(4194304);
    }

    // binary search over the entities, which are kept sorted by id
    static Actor findEntityById(int wantedId) {
        if (wantedId < 0) {
            return null;
        }
        // The upper bound is capped at wantedId because, with distinct non-negative sorted ids, id
        // n cannot sit past index n. Example: ids [0, 2, 3, 7, -1] searched for 3 give hi = 3,
        // then mid 1 (id 2) moves lo to 2, and mid 2 matches.
        int hi = MathUtil.min(numEntities - 1, wantedId);
        int lo = 0;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            int midId = entities[mid].id;
            // Id -1 entries sit at the end, so they are treated as larger than any wanted id.
            if (midId == -1 || midId > wantedId) {
                hi = mid - 1;
            } else if (midId < wantedId) {
                lo = mid + 1;
            } else {
                return entities[mid];
            }
        }
        return null;
    }

    public static boolean hasSoundFlag() {
        return hasFlag(8388608);
    }

    // moves entities without an id to the end, then sorts the rest by id
    public static void sortEntities(int i) {
        // Entries before index i are left alone. The first pass swaps each negative id with the
        // last non-negative one behind it, counting swaps in i2. The second pass is a quadratic
        // exchange sort that ignores negative ids. Example from 0: [5, -1, 2] becomes [5, 2, -1],
        // then [2, 5, -1].
        int i2 = 0;
        for (int i3 = i; i3 < numEntities - i2; i3++) {
            if (entities[i3].id < 0) {
                for (int i4 = (numEntities - 1) - i2; i4 > i3; i4--) {
                    if (entities[i4].id >= 0) {
                        Actor obj = entities[i3];
                        entities[i3] = entities[i4];
                        entities[i4] = obj;
                        i2++;
                        break;
                    }
                }
            }
        }
        for (int i5 = i; i5 < numEntities; i5++) {
            for (int i6 = i5; i6 < numEntities; i6++) {
                if (entities[i5].id > entities[i6].id && entities[i5].id >= 0 && entities[i6].id >= 0) {
                    Actor obj2 = entities[i5];
                    entities[i5] = entities[i6];
                    entities[i6] = obj2;
                }
            }
        }
    }

    public static boolean hasFlag2048() {
        return hasFlag(2048);
    }

    public static int getTableSize() {
        return itemCount.length;
    }

    /**
     * Example: id 103 reads indexTable[3]. Ids below 100 give a negative index and throw
     * ArrayIndexOutOfBoundsException.
     */
    static int lookupIndex(int i) {
        return indexTable[i - 100];
    }

    /**
     * Teardown order: entities are released first, then tiles, then the first 1000 slots of
     * Actor.entityPool are nulled, then the 44 actor sprites are released, then tile layers are
     * unloaded and garbage is collected. The loops assume the pool has at least 1000 slots and
     * actorSprites at least 44.
     */
    static void resetGame() {
        resetObjects();
        releaseTiles(true);
        for (int i = 0; i < 1000; i++) {
            Actor.entityPool[i] = null;
            Actor.entityCount = 0;
        }
        if (actorSprites != null) {
            for (int i2 = 0; i2 < 44; i2++) {
                if (actorSprites[i2] != null) {
                    actorSprites[i2].release();
                    actorSprites[i2] = null;
                }
            }
        }
        actorSprites = null;
        unloadTiles();
        MathUtil.collectGarbage();
    }

    public static void showViewport(int i) {
        drawFrame(i, 100, 0, 0, 800, 480);
    }

    /**
     * Resets the SoundManager layer slots by flag, then drops tileFlags, mapInfo, the layer
     * sprites and tileCache. After this, any method that reads mapInfo needs the map loaded again.
     */
    static void unloadTiles() {
        if (hasFlag(256) || hasFlag(512) || hasFlag(2048)) {
            SoundManager.resetLayer(0);
            SoundManager.resetLayer(1);
        } else if (hasFlag(1024)) {
            SoundManager.resetLayer(0);
            SoundManager.resetLayer(3);
            SoundManager.resetLayer(1);
            SoundManager.resetLayer(4);
        }
        tileFlags = null;
        mapInfo = null;
        if (tileLayers != null) {
            for (int i = 0; i < tileLayers.length; i++) {
                if (tileLayers[i] != null) {
                    tileLayers[i] = null;
                }
                byte index = findRowIndex(rowTable, (byte) i);
                if (index != -1) {
                    // The pool id is the row index offset by three table lengths. With the initial
                    // sizes 0, 2 and 11, row index 1 gives 14.
                    MathUtil.log("++++ free tile _poolID :" + (commonCache.length + index + dataPairs.length + dropTable.length));
                    EventHandler2.freePool(index + commonCache.length + dataPairs.length + dropTable.length);
                }
            }
        }
        tileLayers = null;
        tileCache = null;
        MathUtil.collectGarbage();
    }

    // scales the RGB channels of the saved palettes by level percent, keeping alpha
    static void applyPaletteFade(int i) {
        fadeLevel = i;
        for (int j = 0; j < paletteBackup.length; j++) {
            int[] localI = paletteBackup[j];
            int[] localI2 = fadingSprite.palettes[j];
            for (int k = 0; k < localI.length; k++) {
                localI2[k] = (((localI[k] >> 24) & 255) << 24) + (((((localI[k] >> 16) & 255) * i) / 100) << 16) + (((((localI[k] >> 8) & 255) * i) / 100) << 8) + (((((localI[k] >> 0) & 255) * i) / 100) << 0);
            }
        }
    }

    /**
     * Layer 0 is painted first, and is skipped for flag 1024 without 4096. The actor queue is
     * flushed and drawn. Layer 1 is painted only with flag 4096, between the two drawQueued calls,
     * and endQueue closes the queue.
     */
    public static void drawLogo() {
        if (hasFlag(4096)) {
            SoundManager.paintLayer(null, 0);
        } else if (!hasFlag(1024)) {
            SoundManager.paintLayer(MathUtil.graphics, 0);
        }
        Actor.flushQueue();
        Actor.drawQueued(-100, -60, 0);
        if (hasFlag(4096)) {
            if (hasFlag(2)) {
                SoundManager.paintLayer(null, 1);
            } else {
                SoundManager.paintLayer(MathUtil.graphics, 1);
            }
        }
        Actor.drawQueued(-60, 150, 0);
        Actor.endQueue();
    }

    public static void drawSelectMenu(int i) {
        // The cursor position is fixed-point, and the shift by 8 turns it into screen pixels.
        int i2 = cursorPos[0][0] >> 8;
        int i3 = cursorPos[0][1] >> 8;
        MathUtil.clipRect(0, 0, 0 + 800, 0 + 480);
        // Backdrop and table 22 are used only when Sys reports both available and ready, otherwise
        // 9.
        if (Sys.isAvailable() && Sys.isReady()) {
            drawBackdrop(22, 0, i2, i3);
            spawnFromTable(50, 22, 1, i2, i3, true);
        } else {
            drawBackdrop(9, 0, i2, i3);
            spawnFromTable(50, 9, 1, i2, i3, true);
        }
        int[] i4 = layoutRect(sizeBuf, 16, 0);
        // Clears from the y in slot 3 of the layout result down to the bottom of the 480-pixel
        // screen. Example: y 400 clears a strip 80 pixels tall.
        MathUtil.clearRect(MathUtil.graphics, 0, i4[3] - 0, 800, 480 - i4[3] + 0);
        drawCounter(15, i);
    }

    /**
     * Every byte starts at -1 (0xFF). 27032 bytes hold the 32-byte header plus exactly 1500 entity
     * records of 18 bytes.
     */
    public static void allocateSaveBuffer() {
        if (saveBuffer != null) {
            saveBuffer = null;
        }
        saveBuffer = new byte[27032];
        for (int i = 0; i < saveBuffer.length; i++) {
            saveBuffer[i] = -1;
        }
    }

    public static void showMessage(int i) {
        drawCounter(15, i);
    }

    // record layout: 32-byte header, then 18 bytes per entity
    public static void saveGameState() {
        // Header: camera x and y at 0 and 2, level at 4, counters[0], [2] and [3] at 8, 16 and 20,
        // time and score limits at 26 and 28, entity count at 30. Bytes 6, 12 to 15 and 24 keep
        // earlier contents. Values cast to short keep only their low 16 bits.
        if (saveBuffer == null || (saveBuffer != null && saveBuffer.length != 27032)) {
            allocateSaveBuffer();
        }
        MathUtil.writeShort(saveBuffer, 0, (short) cameraX);
        MathUtil.writeShort(saveBuffer, 2, (short) cameraY);
        MathUtil.writeShort(saveBuffer, 4, (short) levelNumber);
        MathUtil.writeInt(saveBuffer, 8, counters[0]);
        MathUtil.writeInt(saveBuffer, 16, counters[2]);
        MathUtil.writeInt(saveBuffer, 20, counters[3]);
        // The player's unit flags are copied into savedUnitFlags in memory only, not into the
        // buffer.
        int localBall = player.unitFlags.length;
        savedUnitFlags = new int[localBall];
        System.arraycopy(player.unitFlags, 0, savedUnitFlags, 0, localBall);
        levelTimeLimit = player.getTimeLimit();
        levelScoreLimit = player.scoreLimit;
        MathUtil.writeShort(saveBuffer, 26, (short) levelTimeLimit);
        MathUtil.writeShort(saveBuffer, 28, (short) levelScoreLimit);
        // The count includes skipped entities. Their records keep whatever bytes the slot already
        // held, which is the -1 fill on a new buffer.
        MathUtil.writeShort(saveBuffer, 30, (short) numEntities);
        for (int i = 0; i < numEntities; i++) {
            int m = (i * 18) + 32;
            if (entities[i] != null && entities[i].id != -1 && (entities[i].flags & 0x8000) == 0) {
                MathUtil.writeShort(saveBuffer, m + 0, (short) entities[i].id);
                // Saving changes the live entity: a kind-1 entity in action 10 is set back to
                // action 0 before its action is written.
                if (entities[i].kind == 1 && entities[i].action == 10) {
                    entities[i].action = 0;
                }
                // Positions are stored as whole pixels, so the 8 fractional bits are lost.
                int localBall2 = entities[i].posX >> 8;
                int localBall3 = entities[i].posY >> 8;
                MathUtil.writeShort(saveBuffer, m + 2, (short) localBall2);
                MathUtil.writeShort(saveBuffer, m + 4, (short) localBall3);
                MathUtil.writeShort(saveBuffer, m + 6, (short) entities[i].getFrame());
                MathUtil.writeShort(saveBuffer, m + 8, (short) entities[i].action);
                // Flags take four bytes at offsets 10 to 13, which is why life starts at 14.
                MathUtil.writeInt(saveBuffer, m + 10, entities[i].flags);
                MathUtil.writeShort(saveBuffer, m + 14, (short) entities[i].life);
                MathUtil.writeShort(saveBuffer, m + 16, (short) entities[i].ownerId);
            }
        }
    }

    /**
     * True only for a buffer of the exact save size whose entity count at offset 30 is positive. A
     * buffer still holding the -1 fill there counts as having no save.
     */
    public static boolean hasSaveData() {
        if (saveBuffer != null && saveBuffer.length == 27032) {
            return MathUtil.readShort(saveBuffer, 30) > 0;
        }
        return false;
    }
}
