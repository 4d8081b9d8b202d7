package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public final class GameScreen extends MathUtil
{
    static boolean blocked;
    static Actor focusObject;
    public static int cameraX;
    public static int animFrame;
    public static int cameraSpeed;
    public static boolean dirtyFlag;
    public static int[] colorPalette;
    public static Sprite[] mapLayers;
    public static Sprite2 primaryRenderer;
    public static Sprite2 midLayer;
    public static Sprite2 bottomLayer;
    public static short[] shortBuffer;
    public static int savedCount;
    public static int activeTimer;
    public static int pendingOpen;
    private static int loadStage;
    public static int maxPageIndex;
    static int keyState;
    public static boolean soundEnabled;
    public static int gameMode;
    public static int cameraX2;
    public static int cameraY;
    public static int cameraFocusX;
    public static int cameraFocusY;
    public static int marginLeft;
    public static int marginTop;
    public static int[] mapSize;
    private static byte[] saveBuffer;
    public static Sprite[] effectSprites;
    static int[][] cellValues;
    static Sprite currentMap;
    public static ScriptTask activeCutscene;
    static int elapsedTicks;
    public static boolean gameOverFlag;
    static Hero player;
    static Actor bufferSprite;
    static Actor playerShadow;
    static byte[][] emptyRows = new byte[0][];
    static byte[][] initialSpawns = { { 1, 30 }, { 2, 30 } };
    static byte[][] dropTable = { { 0, 60 }, { 4, 5 }, { 6, 5 }, { 39, 30 }, { 41, 30 }, { 18, 5 }, { 35, 30 }, { 27, 10 }, { 16, 50 }, { 19, 50 }, { 20, 40 } };
    static byte[] emptyBytes = new byte[0];
    static short[][] rowLayout = { { 0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50 }, { 0, 1, 2, 3, 4, 5, 6, 42, 43, 48, 14, 15, 18, 8, 50 }, new short[0], new short[0], new short[0], { 43, 44 }, new short[0], new short[0], new short[0], new short[0] };
    public static final String[] languageCodes = { "EN", "FR", "DE", "SP", "IT", "BR", "PT" };
    public static int[] recentScores = new int[5];
    public static boolean initialized = false;
    public static boolean initialized2 = true;
    public static boolean isPaused = false;
    public static boolean redrawFlag = false;
    public static boolean visibleFlag = true;
    public static String pendingText = "";
    public static String[] helpLines = null;
    public static boolean statusFlag = false;
    public static int coinCount = 0;
    static int selectionIndex = 0;
    public static boolean transitioning = false;
    public static byte[] pixelData = null;
    public static int clipIndex = 0;
    public static boolean fullscreenFlag;
    public static boolean fadeFlag;
    public static int currentLevel;
    private static final int[] buttonMap;
    static final int[] xOffsets;
    static final int[] yOffsets;
    private static int cameraState;
    public static int[] alignments;
    private static int paddingLeft;
    private static int paddingTop;
    static int anchorX1;
    static int anchorY1;
    static int anchorX2;
    static int anchorY2;
    public static int effectCount;
    public static Actor[] effectSprites2;
    private static boolean parsingActive;
    private static int parseCount;
    public static boolean overlayVisible;
    public static int overlayAlpha;
    static int[] pixelBuffer;
    static int[] pixelBackBuffer;
    static int horizonY;
    public static int pendingActionId;
    public static boolean actionPending;
    public static int actionDelay;
    static short[][][] frameMapA;
    static short[][] cellFrames;
    static int highlightSlot;

    // Draws the actor's current frame with its lower rows blended into the given pixel pattern.
    public static void drawBlendedSprite(Graphics g, Actor a, int[] array1, final int index, final int n, final int n2, final int n3, final int n4) {
        if (a == null || a.sprite2 == null) {
            return;
        }
        final int frameIndexAt = a.sprite2.getFrameSet().frameIndexAt(a.getCurrentFrame(), a.getLastFrame());
        final int frameWidth = a.sprite2.getFrameSet().frameWidth(frameIndexAt);
        final int frameHeight = a.sprite2.getFrameSet().frameHeight(frameIndexAt);
        int n6 = a.sprite2.getFrameSet().frameOffsetX(a.getCurrentFrame(), a.getLastFrame());
        int n7 = a.sprite2.getFrameSet().frameOffsetY(a.getCurrentFrame(), a.getLastFrame());
        if ((a.sprite2.transformFlags & 0x1) != 0x0) {
            n6 = -n6;
        }
        if ((a.sprite2.transformFlags & 0x2) != 0x0) {
            n7 = -n7;
        }
        int n8 = a.sprite2.getFrameSet().frameOriginX(frameIndexAt);
        int n9 = a.sprite2.getFrameSet().frameOriginY(frameIndexAt);
        if ((a.sprite2.transformFlags & 0x1) != 0x0) {
            n8 = -n8 - frameWidth;
        }
        if ((a.sprite2.transformFlags & 0x2) != 0x0) {
            n9 = -n9 - frameHeight;
        }
        // The buffer is reused when it can hold the frame, and is first refilled from
        // pixelBackBuffer in 1024-int chunks. The last partial chunk is copied separately, so
        // pixelBackBuffer must hold at least 1024 ints.
        if (GameScreen.pixelBuffer != null && GameScreen.pixelBuffer.length >= frameWidth * frameHeight) {
            int length;
            for (length = 0; length + 1024 < GameScreen.pixelBuffer.length; length += 1024) {
                System.arraycopy(GameScreen.pixelBackBuffer, 0, GameScreen.pixelBuffer, length, 1024);
            }
            System.arraycopy(GameScreen.pixelBackBuffer, 0, GameScreen.pixelBuffer, length, GameScreen.pixelBuffer.length - length);
        }
        else {
            // When the buffer is too small it is grown to exactly width*height, and the refill
            // from pixelBackBuffer is skipped.
            GameScreen.pixelBuffer = new int[frameWidth * frameHeight];
        }
        // Copies pixelBuffer.length ints, so the array returned by transformPixels must be at
        // least as long as the buffer, which can be larger than the frame.
        System.arraycopy(Sprite.transformPixels(a.sprite2.getFrameSet().readFramePixels(frameIndexAt, GameScreen.pixelBuffer), frameWidth, frameHeight, a.sprite2.transformFlags), 0, GameScreen.pixelBuffer, 0, GameScreen.pixelBuffer.length);
        // The pattern index starts at row n of a pattern n2 ints wide, and n3 * n2 is the length
        // after which it wraps back to zero.
        int n10 = n * n2;
        int n11 = n3 * n2;
        // n4 is a percentage of the frame height to blend, counted from the bottom. For example,
        // 64 rows at n4 = 25 gives 16 rows.
        final int n12 = frameHeight * n4 / 100;
        // Below 100 percent, every 0x7F007F key-colour pixel in the whole frame is cleared first,
        // so the unblended top part also loses it. At 100 the bottom loop below covers every row.
        if (n4 < 100) {
            int n13 = 0;
            for (int i = 0; i < frameHeight; ++i) {
                for (int j = 0; j < frameWidth; ++j) {
                    if ((GameScreen.pixelBuffer[n13] & 0xFFFFFF) == 0x7F007F) {
                        final int[] pixelBuffer = GameScreen.pixelBuffer;
                        final int n14 = n13;
                        pixelBuffer[n14] &= 0x0;
                    }
                    ++n13;
                }
            }
        }
        // Walks the pixels backwards from the last one, so row k counts upward from the bottom
        // edge of the frame.
        int n15 = frameWidth * frameHeight - 1;
        for (int k = 0; k < n12; ++k) {
            for (int l = 0; l < frameWidth; ++l) {
                if ((GameScreen.pixelBuffer[n15] & 0xFFFFFF) == 0x7F007F) {
                    final int[] pixelBuffer2 = GameScreen.pixelBuffer;
                    final int n16 = n15;
                    pixelBuffer2[n16] &= 0x0;
                }
                // Only pixels with nonzero alpha are blended. Fully transparent pixels stay as
                // they are.
                if ((GameScreen.pixelBuffer[n15] & 0xFF000000) != 0x0) {
                    // The new alpha is taken from the pixel's red channel.
                    int n17 = (GameScreen.pixelBuffer[n15] & 0xFF0000) << 8;
                    // Rows n to n+9 from the bottom, and five rows from horizonY, get half the
                    // inverse of that red value as alpha. These bands are drawn more or less
                    // opaque than the rest.
                    if (k >= n && k < n + 10) {
                        n17 = (0xFF000000 - ((GameScreen.pixelBuffer[n15] & 0xFF0000) << 8) >> 1);
                    }
                    if (k >= GameScreen.horizonY && k < GameScreen.horizonY + 5) {
                        n17 = (0xFF000000 - ((GameScreen.pixelBuffer[n15] & 0xFF0000) << 8) >> 1);
                    }
                    // The colour is the per-channel average of the sprite pixel and the pattern
                    // pixel. Halving each value before the sum keeps every channel within 8 bits.
                    GameScreen.pixelBuffer[n15] = (n17 | (GameScreen.pixelBuffer[n15] >> 1 & 0x7F7F7F) + (array1[n10] >> 1 & 0x7F7F7F));
                }
                --n15;
                ++n10;
                if (n10 >= n11) {
                    n10 = 0;
                }
            }
            // Moves the pattern index to the same column on the next pattern row. It resets to
            // zero when a full row would run past n11.
            n10 = n2 - frameWidth + n10;
            if (n10 + frameWidth >= n11) {
                n10 = 0;
            }
        }
        // posX and posY are 8.8 fixed point, so shifting right by 8 gives pixels. The camera
        // offset turns world coordinates into screen coordinates.
        g.drawRgb(GameScreen.pixelBuffer, 0, frameWidth, (a.posX >> 8) + n6 + n8 - GameScreen.cameraX2, (a.posY >> 8) + n7 + n9 - GameScreen.cameraY, frameWidth, frameHeight, true);
    }

    /**
     * Holds at most 100 effects. Once effectCount reaches 100, further actors are dropped without
     * notice.
     */
    public static void addEntry(final Actor actor) {
        if (GameScreen.effectCount <= 99) {
            insertEntry(GameScreen.effectSprites2, actor, GameScreen.effectCount, GameScreen.effectCount);
            ++GameScreen.effectCount;
        }
    }

    /**
     * Keeps a copy of every layer's pixels in cellValues before finishLoad runs, so the original
     * values outlive whatever finishLoad does to the map.
     */
    static void setCurrentMap(Sprite currentMap) {
        GameScreen.currentMap = currentMap;
        final int layerCount = currentMap.layerCount;
        GameScreen.cellValues = new int[currentMap.layerCount][];
        for (int i = 0; i < layerCount; ++i) {
            final int length = currentMap.layerPixels[i].length;
            GameScreen.cellValues[i] = new int[currentMap.layerPixels[i].length];
            System.arraycopy(currentMap.layerPixels[i], 0, GameScreen.cellValues[i], 0, length);
        }
        currentMap.finishLoad();
    }

    public static void recolorLayer(final Sprite sprite, final int n, final int color) {
        recolorLayerRows(sprite, n, color, false);
    }

    /**
     * Sets alpha n3 on every pixel of layer n whose RGB equals n2, keeping the RGB bits. Nothing
     * happens when the sprite has no layer pixels.
     */
    public static void recolorSpriteFrame(final Sprite sprite, final int n, final int n2, final int n3) {
        if (sprite.layerPixels != null) {
            final int[] array = sprite.layerPixels[n];
            for (int i = 0; i < array.length; ++i) {
                if ((array[i] & 0xFFFFFF) == n2) {
                    array[i] = (n3 << 24 | (array[i] & 0xFFFFFF));
                }
            }
        }
    }


    /**
     * Sets palette n2 for every frame slot of entry n. When b is true, the palette region is also
     * set for the same slot.
     */
    public static void recolorLayerRows(final Sprite sprite, final int n, final int n2, final boolean b) {
        for (int frameCount = sprite.frameCount(n), i = 0; i < frameCount; ++i) {
            final int slotAt = sprite.slotAt(n, i);
            sprite.setPaletteEntry(n2, slotAt, slotAt);
            if (b) {
                sprite.setPaletteRegion(-1, -1, n2, slotAt, slotAt);
            }
        }
    }

    /**
     * Runs only when animFrame is 1. Certain entries are recoloured on layer -1, and some of them
     * again on layer 0, depending on which table is passed and on the current level.
     */
    public static void applyRowEffects(final Sprite sprite, final short[][] array, final int n) {
        if (GameScreen.animFrame == 1) {
            for (int i = 0; i < array[GameScreen.currentLevel].length; ++i) {
                if (array == GameScreen.rowLayoutAlt && (GameScreen.currentLevel == 0 || GameScreen.currentLevel == 1)) {
                    sprite.setLayer(-1);
                    recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    if (array[GameScreen.currentLevel][i] == 3 || array[GameScreen.currentLevel][i] == 21 || array[GameScreen.currentLevel][i] == 26) {
                        sprite.setLayer(0);
                        recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    }
                }
                else if (array == GameScreen.rowLayout && GameScreen.currentLevel == 5) {
                    sprite.setLayer(-1);
                    recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    if (array[GameScreen.currentLevel][i] == 43 || array[GameScreen.currentLevel][i] == 44) {
                        sprite.setLayer(0);
                        recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                    }
                }
                else {
                    recolorLayer(sprite, array[GameScreen.currentLevel][i], n);
                }
            }
        }
    }
    public static void setPendingText(final String pendingText) {
        GameScreen.pendingText = pendingText;
    }

    /**
     * The stream holds a count, then one cumulative end offset per string, then the UTF-8 bytes.
     * The last offset is the total byte length. A count of zero makes array[int1 - 1] throw.
     */
    public static void loadTextTable(final String s, int streamVersion) {
        MathUtil.openStream(s);
        MathUtil.setStreamVersion(streamVersion);
        MathUtil.readHeader();
        final int int1 = MathUtil.readInt();
        MathUtil.debugPrint("textCount=" + int1);
        GameScreen.helpLines = new String[int1];
        final int[] array = new int[int1];
        for (streamVersion = 0; streamVersion < int1; ++streamVersion) {
            array[streamVersion] = MathUtil.readInt();
        }
        final int n = array[int1 - 1];
        final byte[] array2 = new byte[n];
        MathUtil.readBytes(array2, 0, n);
        MathUtil.closeStream();
        int i = 0;
        while (i < int1) {
            try {
                if (i == 0) {
                    GameScreen.helpLines[i] = new String(array2, 0, array[i], "UTF-8");
                    ++i;
                }
                else {
                    // String i covers the bytes from the end of i-1 up to offset i. For example,
                    // offsets {3, 8} give lengths 3 and 5.
                    GameScreen.helpLines[i] = new String(array2, array[i - 1], array[i] - array[i - 1], "UTF-8");
                    ++i;
                }
            }
            catch (Exception ex) {
                break;
            }
        }
    }

    static void drawTextAt(final String s, final int n, final int n2, final int n3, final int n4) {
        drawTextWithStats(s, n, GameScreen.frameMapA[n][n2], n3, n4, -1, false);
    }

    /**
     * n5 picks the vertical anchor (0 top, 1 centre, 2 bottom) and n6 the horizontal one (0 left,
     * 1 centre, 2 right). The box position is shifted to match the chosen anchor point. Any other
     * value puts that coordinate at zero with no anchor bit.
     */
    static void drawTextBox(final String s, int n, int n2, final int n3, final int n4, final int n5, final int n6, final int n7, int setAlignment, final boolean b) {
        final int n8 = (n7 == 0) ? 6 : 7;
        int n9 = 0;
        final int n10 = 0;
        switch (n5) {
            default: {
                n2 = n10;
                n9 = 0;
                break;
            }
            case 0: {
                n9 = 16;
                break;
            }
            case 1: {
                n2 += n4 >> 1;
                n9 = 2;
                break;
            }
            case 2: {
                n2 += n4;
                n9 = 32;
                break;
            }
        }
        switch (n6) {
            default: {
                n = 0;
                break;
            }
            case 0: {
                n9 |= 0x4;
                break;
            }
            case 1: {
                n += n3 >> 1;
                n9 |= 0x1;
                break;
            }
            case 2: {
                n += n3;
                n9 |= 0x8;
                break;
            }
        }
        // The font's anchor is saved before any change and restored at the end, so an alignment
        // override lasts for this call only.
        final int anchor = GameScreen.mapLayers[n8].getAnchor();
        if (setAlignment >= 0) {
            GameScreen.mapLayers[n8].setAlignment(setAlignment);
        }
        // A null string draws a solid red box in place of text.
        if (s == null) {
            MathUtil.setFillColor(16711680);
            MathUtil.fillRect(MathUtil.screenGraphics, n, n2 + 1, n3, n4);
        }
        else if (b) {
            final short[] measureText = GameScreen.mapLayers[n8].measureText(s, n3, n4);
            GameScreen.mapLayers[n8].drawText(MathUtil.screenGraphics, s, measureText, n, n2, 0, -1, n9);
        }
        else {
            GameScreen.mapLayers[n8].drawText(MathUtil.screenGraphics, s, n, n2, n9);
        }
        GameScreen.mapLayers[n8].setAlignment(anchor);
    }

    static void drawTextWithStats(final String s, final int n, final short[] array, int n2, int n3, final int n4, final boolean b) {
        final short n5 = array[12];
        final short n6 = array[13];
        final short n7 = array[14];
        // Slides the element in and out using a 400-tick timeline. Only the array[12] offset, and
        // the array[13] and array[14] distances, shape the motion.
        if (GameScreen.gameMode == 0 || GameScreen.gameMode == 2 || GameScreen.elapsedTicks == 0) {
            final int n8 = 400 - GameScreen.elapsedTicks - n5;
            final int n9 = -(n6 * 5) / 100;
            final int n10 = -(n7 * 5) / 100;
            // n11 is the remaining time in twentieths of a second. For example, 200 ticks left
            // gives 10. Weighting by triangular sums (1..20 is 210) makes the slide ease rather
            // than move linearly.
            final int n11 = n8 * 50 / 1000;
            if (n11 >= 0) {
                int n12 = 0;
                int n13 = 0;
                for (int i = 1; i <= 20; ++i) {
                    n12 += i;
                    if (i >= n11) {
                        n13 += i;
                    }
                }
                n2 = n9 + n2 + (n12 - n13) * n6 / n12;
                n3 = n10 + n3 + (n12 - n13) * n7 / n12;
            }
            else {
                // Once the timeline has passed, the offset of 5 percent of the distance eases back
                // in over 5 steps, with a weight sum of 15.
                int n14 = 0;
                int n15 = 0;
                for (int j = 1; j <= 5; ++j) {
                    n14 += j;
                    if (j >= -n11) {
                        n15 += j;
                    }
                }
                n2 = n9 * n15 / n14 + n2;
                n3 = n10 * n15 / n14 + n3;
            }
        }
        final short n16 = array[9];
        drawTextBox(s, n2 + array[2], n3 + array[3], array[5], array[6], array[10], n16, array[7], (n4 < 0) ? array[8] : n4, b);
    }

    /**
     * b true forces a fresh start from the script, with no save data. b false also counts one more
     * entry in recentScores[4], and loads the save when one exists.
     */
    public static void resetGame(final boolean b) {
        GameScreen.initialized = true;
        resetCounter();
        resetActors();
        GameScreen.gameOverFlag = false;
        resetState(false);
        if (GameScreen.activeCutscene != null) {
            GameScreen.activeCutscene.release();
        }
        GameScreen.activeCutscene = null;
        loadCurrentStage();
        if (!b) {
            final int[] recentScores = GameScreen.recentScores;
            final int n = 4;
            ++recentScores[n];
        }
        if (!b && hasSaveData()) {
            readSave();
        }
        else {
            GameScreen.transitioning = false;
            GameScreen.initialized2 = true;
            clearCounters(false);
            // Clears all 1000 entity slots before the script recreates them.
            for (int i = 0; i < 1000; ++i) {
                Actor.entities[i] = null;
                Actor.entityCount = 0;
            }
            allocSaveBuffer();
            loadScript(GameScreen.saveBuffer);
            sortEntities(0);
            if (GameScreen.player != null) {
                GameScreen.player.resetPlayer();
                setCameraState(0);
            }
        }
    }

    public static void setOverlay(final boolean overlayVisible, final int overlayAlpha) {
        GameScreen.overlayVisible = overlayVisible;
        GameScreen.overlayAlpha = overlayAlpha;
        if (GameScreen.overlayVisible) {
            refreshOverlay();
        }
    }

    // Each record is a count byte followed by that many little-endian shorts.
    static void loadScript(final byte[] array) {
        // Each actor record is a count byte followed by that many little-endian shorts, and short
        // 0 is the actor kind. Any exception, such as a truncated record, ends parsing without
        // notice and keeps the actors already loaded.
        GameScreen.loadStage = 2;
        resetCounter();
        GameScreen.parsingActive = true;
        GameScreen.parseCount = 0;
        int n = 0;
        try {
            while (n < array.length) {
                final int n2 = array[n] & 0xFF;
                final short[] array2 = new short[n2];
                // The read position is cast to short, so this format only holds buffers up to
                // 32767 bytes.
                n = (short)(n + 1);
                for (int i = 0; i < n2; ++i) {
                    array2[i] = (short)(((array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8));
                    n += 2;
                    n = (short)n;
                }
                final Actor load = Actor.load(array2[0], array2);
                // Kind 0 is kept as the player and kind 37 as bufferSprite. Kind 22 is kept as
                // playerShadow only when params[2] is positive, and a later match replaces an
                // earlier one.
                if (load.kind == 0) {
                    GameScreen.player = (Hero)load;
                }
                else if (load.kind == 37) {
                    GameScreen.bufferSprite = load;
                }
                else if (load.kind == 22 && load.params[2] > 0) {
                    GameScreen.playerShadow = load;
                }
                Actor.endParse();
            }
        }
        catch (Exception ex) {}
    }

    public static void clearFourSlots(final int[] array) {
        array[0] = 0;
        array[2] = 0;
        array[1] = 0;
        array[3] = 0;
    }

    /**
     * Each cell i uses frame pair 2i and 2i+1. The top bit of array[i] marks a state with its own
     * frames, and the low 28 bits give the value drawn.
     */
    static void updateCells(final int[] array, final int n, final int n2, final int n3) {
        for (int i = 0; i < n3; ++i) {
            final int n4 = i * 2;
            final int n5 = i * 2 + 1;
            if (GameScreen.cellFrames[n4] != null) {
                short n8;
                short n9;
                if (n2 == i) {
                    final short n6 = GameScreen.frameMapA[n][i * 2 + 1][10];
                    final short n7 = GameScreen.frameMapA[n][i * 2 + 1][15];
                    n9 = n7;
                    n8 = n6;
                }
                else if ((array[i] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    n8 = GameScreen.frameMapA[n][i * 2 + 1][11];
                    n9 = GameScreen.frameMapA[n][i * 2 + 1][16];
                }
                else {
                    // In the plain state only the overlay frame is replaced. Setting n8 to -1
                    // keeps the base frame as it is.
                    n9 = (n8 = GameScreen.frameMapA[n][i * 2 + 1][14]);
                    n8 = -1;
                }
                // Frames are copied before array[8] is changed, so the shared cellFrames templates
                // are not modified.
                final short[] array2 = new short[GameScreen.cellFrames[n4].length];
                for (int j = 0; j < GameScreen.cellFrames[n4].length; ++j) {
                    array2[j] = GameScreen.cellFrames[n4][j];
                }
                if (n8 > -1) {
                    array2[8] = n8;
                }
                drawSpriteEntry(n, array2, 0, 0);
                if (GameScreen.highlightSlot != i) {
                    final short[] array3 = new short[GameScreen.cellFrames[n5].length];
                    for (int k = 0; k < GameScreen.cellFrames[n5].length; ++k) {
                        array3[k] = GameScreen.cellFrames[n5][k];
                    }
                    if (n9 > -1) {
                        array3[8] = n9;
                    }
                    drawSpriteAt(array[i] & 0xFFFFFFF, n, array3, 0, 0);
                }
            }
        }
    }

    /**
     * Cells wrap around modulo n4, starting from column n5. The frame rows are grouped as 0-2 for
     * the base frame and 4-6 for the overlay: normal, selected, then flagged.
     */
    static void updateRowCells(final int[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final short n7 = GameScreen.frameMapA[n][n2][9];
        final short n8 = GameScreen.frameMapA[n][n2][10];
        for (int i = 0; i < MathUtil.countTiles(n4, n6); ++i) {
            final int n9 = (n5 + i) % n4;
            final int n10 = -((n7 + n8) * n5);
            int n11;
            int n12;
            if (n3 == n9) {
                n11 = n4 * 1 + n9;
                n12 = n4 * 5 + n9;
            }
            else if ((array[n9] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                n11 = n4 * 2 + n9;
                n12 = n4 * 6 + n9;
            }
            else {
                n11 = n4 * 0 + n9;
                n12 = n4 * 4 + n9;
            }
            drawSpriteEntry(n, GameScreen.cellFrames[n11], 0, n10);
            if (GameScreen.highlightSlot != n9) {
                drawSpriteAt(array[n9] & 0xFFFFFFF, n, GameScreen.cellFrames[n12], 0, n10);
            }
        }
    }

    /**
     * Shifts entries n through n2-1 up by one and puts the actor at n. The caller must make sure
     * n2 is less than array.length.
     */
    static void insertEntry(final Actor[] array, final Actor actor, final int n, int n2) {
        if (n >= 0) {
            if (n < array.length) {
                while (n2 > n) {
                    array[n2] = array[n2 - 1];
                    --n2;
                }
                array[n] = actor;
            }
        }
    }

    public static boolean isBossState() {
        return GameScreen.player.state == 63 || GameScreen.player.state == 64 || GameScreen.player.state == 66 || GameScreen.player.state == 67;
    }

    public static boolean isSpecialState(final int n) {
        return n == 31 || n == 30 || n == 29 || n == 28 || GameScreen.gameOverFlag;
    }

    public static boolean isInRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return isBetween(n, n3, n5) && isBetween(n2, n4, n6);
    }

    /**
     * Cheap checks rule out points that lie entirely to one side before the full rectOverlap test
     * runs.
     */
    public static boolean overlapsRect(int n, int n2, int n3, int n4, final int n5, final int n6, final int n7, final int n8) {
        return !(n < n5 && n3 < n5) && !(n2 < n6 && n4 < n6) && !(n2 > n6 + n8 && n4 > n6 + n8) && !(n > n5 + n7 && n3 > n5 + n7) && MathUtil.rectOverlap(n, n2, n3, n4, n5, n6, n7, n8) != 0;
    }

    public static boolean isInBounds(final int n, final int n2, final int[] array) {
        return isBetween(n, array[0], array[2]) && isBetween(n2, array[1], array[3]);
    }

    /**
     * Only kind 2, which uses a params-based position and posX/posY, and kind 20, which uses
     * aimPoint, can overlap. Kind 20 with a zero aimPoint[2] and aimPoint[3] never does. The
     * bounds array is min/max corners, turned here into an origin and a size.
     */
    public static boolean overlapsObject(final Actor actor, final int[] array) {
        if (actor == null || array == null) {
            return false;
        }
        int n;
        int n2;
        int n3;
        int n4;
        if (actor.kind == 2 || actor.kind == 20) {
            if (actor.kind == 2) {
                n = actor.params[1] << 8;
                n2 = actor.params[2] << 8;
                n3 = actor.posX;
                n4 = actor.posY;
            }
            else {
                n = actor.aimPoint[0];
                n2 = actor.aimPoint[1];
                n3 = actor.aimPoint[2];
                n4 = actor.aimPoint[3];
                if (n3 == 0 && n4 == 0) {
                    return false;
                }
            }
        }
        else {
            return false;
        }
        return overlapsRect(n, n2, n3, n4, array[0], array[1], array[2] - array[0], array[3] - array[1]);
    }

    public static boolean containsByte(final byte[] array, final int n) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == n) {
                return true;
            }
        }
        return false;
    }

    public static boolean rectsOverlap(final int[] array, final int[] array2) {
        // An all-zero rectangle means none, and never overlaps anything. Edges that touch count as
        // an overlap.
        return (array[0] != 0 || array[2] != 0 || array[1] != 0 || array[3] != 0) && (array2[0] != 0 || array2[2] != 0 || array2[1] != 0 || array2[3] != 0) && array[0] <= array2[2] && array[2] >= array2[0] && array[1] <= array2[3] && array[3] >= array2[1];
    }

    static int[] readRect(int[] array, final int n, final int n2) {
        // Only entries whose type is 209 hold a rectangle. Other types return null, and the array
        // passed in is left unchanged.
        if (GameScreen.frameMapA[n][n2][0] == 209) {
            if (array == null) {
                array = new int[4];
            }
            array[0] = GameScreen.frameMapA[n][n2][2];
            array[1] = GameScreen.frameMapA[n][n2][3];
            array[2] = GameScreen.frameMapA[n][n2][5];
            array[3] = GameScreen.frameMapA[n][n2][6];
            return array;
        }
        return null;
    }

    public static int[] computeBounds(final short[] array) {
        final int[] array2 = new int[4];
        final short n = array[5];
        final short n2 = array[6];
        final short n3 = array[2];
        final short n4 = array[3];
        final Sprite sprite = GameScreen.mapLayers[GameData.skipIds[n]];
        // Frames with a bounds slot give x, y, width and height. Otherwise the computed corners
        // are turned into width and height.
        if (sprite.frameLength(n2) > 0) {
            final int[] array3 = new int[4];
            sprite.readBoundsSlot(n2, 0, array3, 0);
            array2[0] = array3[0] + n3;
            array2[1] = array3[1] + n4;
            array2[2] = array3[2];
            array2[3] = array3[3];
        }
        else {
            final int[] array4 = new int[4];
            sprite.readBoundsAt(array4, n2, n3, n4, 0);
            array2[0] = array4[0];
            array2[1] = array4[1];
            array2[2] = array4[2] - array4[0];
            array2[3] = array4[3] - array4[1];
        }
        return array2;
    }

    /**
     * Header: type 205, id, position and parameter count. It is followed by fields copied from the
     * source record, fixed defaults and a -1 terminator. headerSize plus paramCount(205) must
     * leave room for all 18 writes.
     */
    static short[] buildSpawnRecord(final int n, final int n2, final int n3, final int n4, final short[] array) {
        final int headerLength = headerSize();
        final int paramLength = paramCount(205);
        final short[] array2 = new short[headerLength + paramLength];
        int n5 = 0;
        final int n6 = n5 + 1;
        array2[n5] = 205;
        final int n7 = n6 + 1;
        array2[n6] = (short)n;
        final int n8 = n7 + 1;
        array2[n7] = (short)n3;
        final int n9 = n8 + 1;
        array2[n8] = (short)n4;
        final int n10 = n9 + 1;
        array2[n9] = (short)paramLength;
        final int n11 = n10 + 1;
        array2[n10] = array[5];
        final int n12 = n11 + 1;
        array2[n11] = array[6];
        final int n13 = n12 + 1;
        array2[n12] = array[7];
        final int n14 = n13 + 1;
        array2[n13] = array[9];
        final int n15 = n14 + 1;
        array2[n14] = 1;
        final int n16 = n15 + 1;
        array2[n15] = 1;
        final int n17 = n16 + 1;
        array2[n16] = 0;
        final int n18 = n17 + 1;
        array2[n17] = 0;
        final int n19 = n18 + 1;
        array2[n18] = 0;
        final int n20 = n19 + 1;
        array2[n19] = 0;
        final int n21 = n20 + 1;
        array2[n20] = 0;
        final int n22 = n21 + 1;
        array2[n21] = 0;
        final int n23 = n22 + 1;
        array2[n22] = -1;
        return array2;
    }

    private static void layoutAnchors() {
        GameScreen.anchorX1 = GameScreen.mapSize[7];
        GameScreen.anchorY1 = GameScreen.mapSize[9];
        GameScreen.anchorX2 = GameScreen.mapSize[8];
        GameScreen.anchorY2 = GameScreen.mapSize[10];
        // In camera states 2 and 5 the alignment overrides are ignored and the map limits apply. A
        // zero alignment means no override.
        if (GameScreen.cameraState != 2 && GameScreen.cameraState != 5) {
            if (GameScreen.alignments[0] != 0) {
                GameScreen.anchorX1 = clampInt(GameScreen.alignments[0], GameScreen.mapSize[7], GameScreen.mapSize[8]);
            }
            if (GameScreen.alignments[1] != 0) {
                GameScreen.anchorY1 = clampInt(GameScreen.alignments[1], GameScreen.mapSize[9], GameScreen.mapSize[10]);
            }
            if (GameScreen.alignments[2] != 0) {
                GameScreen.anchorX2 = clampInt(GameScreen.alignments[2], GameScreen.mapSize[7], GameScreen.mapSize[8]);
            }
            if (GameScreen.alignments[3] != 0) {
                GameScreen.anchorY2 = clampInt(GameScreen.alignments[3], GameScreen.mapSize[9], GameScreen.mapSize[10]);
            }
        }
        // Margins and padding are added after clamping, so the final focus can lie outside the
        // anchor range.
        GameScreen.cameraFocusX = clampInt(GameScreen.cameraFocusX, GameScreen.anchorX1, GameScreen.anchorX2) + GameScreen.marginLeft + GameScreen.paddingLeft;
        GameScreen.cameraFocusY = clampInt(GameScreen.cameraFocusY, GameScreen.anchorY1, GameScreen.anchorY2) + GameScreen.marginTop + GameScreen.paddingTop;
    }

    public static void startTransition(final int n) {
        clearPending();
        GameScreen.pendingActionId = n;
        GameScreen.actionPending = true;
        // The action fires on the fifth tickAction call after this one.
        GameScreen.actionDelay = 5;
    }

    public static void centerView() {
        setScroll((GameScreen.player.posX >> 8) - 320, (GameScreen.player.posY >> 8) - 360);
    }

    public static void tickAction(final int n) {
        if (GameScreen.actionPending) {
            GameScreen.actionDelay -= 1;
            if (GameScreen.actionDelay == 0) {
                dispatchKey(GameScreen.pendingActionId, n);
                GameScreen.actionPending = false;
                GameScreen.pendingActionId = -1;
                GameScreen.actionDelay = -1;
            }
        }
    }

    public static void updateViewCenter() {
        if (GameScreen.player.isFlipped()) {
            // When the player is flipped, the view is offset by 533 pixels instead of 320, giving
            // more room in the facing direction.
            GameScreen.cameraFocusX = (GameScreen.player.posX >> 8) - 533;
            GameScreen.cameraFocusY = (GameScreen.player.posY >> 8) - 360;
        }
        else {
            GameScreen.cameraFocusX = (GameScreen.player.posX >> 8) - 320;
            GameScreen.cameraFocusY = (GameScreen.player.posY >> 8) - 360;
        }
    }

    public static void setMusicTrack(final int n) {
        SoundPlayer.playSound(n, 1);
    }
}
